// Stand-in for the access-manager policy server and its user registry: users (TAM users and registry entries not
// yet imported), groups with their members, GSO resource credentials and ACL entries, held in memory and seeded
// from a JSON file. The Java administration API stand-in (com.tivoli.pd.*) and the REST server stand-in
// (standin.tam.TAMRestServer) both work on it. Failures are PDExceptions carrying one message with its code.
package standin.tam;

import com.google.gson.Gson;
import com.tivoli.pd.jutil.PDException;

import java.io.File;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Registry {

    /** Codes that the connector reacts to. */
    public static final int SERVER_UNREACHABLE = 813334644, NOT_FOUND = 348132082, GROUP_EXISTS = 348132088,
            BAD_GROUP = 348132396;
    /** Codes of this stand-in. */
    public static final int USER_EXISTS = 1, LOGIN_FAILED = 2, PASSWORD_POLICY = 3, CRED_EXISTS = 4;

    /** A registry entry; it is a TAM user once it has an id. */
    public static class User {
        public String id, dn, cn, sn, description, password;
        public boolean ssoUser, passwordValid = true, accountValid = true;
    }

    public static class Group {
        public String id, dn, description;
        public Set<String> members = new LinkedHashSet<>();
    }

    public static class Cred {
        public String user, resource, type, resourceUser, password;
    }

    public static class Acl {
        public Map<String, String> users = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
    }

    /** The seed file: lists of users, groups, creds, a map of ACLs by id, the minimum password length. */
    static class Seed {
        List<User> users = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Cred> creds = new ArrayList<>();
        Map<String, Acl> acls = new LinkedHashMap<>();
        int passwordMinLength;
    }

    private static Registry current;
    private static String currentKey;

    private final List<User> entries;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Cred> creds;
    private final Map<String, Acl> acls;
    private final int passwordMinLength;

    private Registry(Seed seed) {
        entries = seed.users;
        entries.stream().filter(u -> u.id != null).forEach(u -> users.put(u.id, u));
        seed.groups.forEach(g -> groups.put(g.id, g));
        creds = seed.creds;
        acls = seed.acls;
        passwordMinLength = seed.passwordMinLength;
    }

    /**
     * The registry seeded from the file; rebuilt when the file or the system property standin.generation changes.
     * An unreadable file counts as a server that cannot be contacted.
     */
    public static synchronized Registry of(File seed) throws PDException {
        String key = seed.getAbsolutePath() + "#" + System.getProperty("standin.generation");
        if (!key.equals(currentKey)) {
            try (Reader reader = Files.newBufferedReader(seed.toPath())) {
                current = new Registry(new Gson().fromJson(reader, Seed.class));
            } catch (Exception e) {
                throw new PDException(SERVER_UNREACHABLE, "The server cannot be contacted: " + seed + ": " + e);
            }
            currentKey = key;
        }
        return current;
    }

    /** The registry named by a configuration URL; "file:///" before a relative path is read as that relative path. */
    public static Registry of(URL config) throws PDException {
        File file = new File(config.getPath());
        return of(file.exists() || config.getPath().length() < 2 ? file : new File(config.getPath().substring(1)));
    }

    static PDException fail(int code, String text) {
        return new PDException(code, text);
    }

    private static boolean matches(String glob, String value) {
        String regex = ("\\Q" + glob + "\\E").replace("*", "\\E.*\\Q");
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(value).matches();
    }

    private static ArrayList<String> list(Set<String> ids, String glob, int max) {
        ArrayList<String> list = new ArrayList<>();
        for (String id : ids) {
            if (matches(glob, id) && (max <= 0 || list.size() < max)) {
                list.add(id);
            }
        }
        return list;
    }

    public ArrayList<String> listUsers(String glob, int max) {
        return list(users.keySet(), glob, max);
    }

    public ArrayList<String> listGroups(String glob, int max) {
        return list(groups.keySet(), glob, max);
    }

    public User user(String id) throws PDException {
        User user = users.get(id);
        if (user == null) {
            throw fail(NOT_FOUND, "The user \"" + id + "\" was not found.");
        }
        return user;
    }

    public Group group(String id) throws PDException {
        Group group = groups.get(id);
        if (group == null) {
            throw fail(BAD_GROUP, "The group \"" + id + "\" was not found.");
        }
        return group;
    }

    public ArrayList<String> groupsOf(String userId) {
        ArrayList<String> list = new ArrayList<>();
        groups.values().stream().filter(g -> g.members.contains(userId)).forEach(g -> list.add(g.id));
        return list;
    }

    private User entry(String dn) {
        return entries.stream().filter(u -> u.dn != null && u.dn.equalsIgnoreCase(dn)).findFirst().orElse(null);
    }

    public void createUser(String id, String dn, String cn, String sn, String description, String password,
            List<String> groupIds, boolean ssoUser, boolean noPasswordPolicy) throws PDException {
        if (users.containsKey(id) || entry(dn) != null) {
            throw fail(USER_EXISTS, "The user \"" + id + "\" or the entry \"" + dn + "\" already exists.");
        }
        checkPassword(password, noPasswordPolicy);
        User user = new User();
        user.id = id;
        user.dn = dn;
        user.cn = cn;
        user.sn = sn;
        user.description = description;
        user.password = password;
        user.ssoUser = ssoUser;
        entries.add(user);
        users.put(id, user);
        join(groupIds, id);
    }

    private void checkPassword(String password, boolean noPasswordPolicy) throws PDException {
        // This stub checks only the minimum length. The access manager's password policy has
        // further rules, such as a minimum number of alphabetic and non-alphabetic characters and
        // a maximum number of repeated characters, and none of them are applied here.
        if (!noPasswordPolicy && (password == null || password.length() < passwordMinLength)) {
            throw fail(PASSWORD_POLICY, "The password does not have the minimum length " + passwordMinLength + ".");
        }
    }

    /** Makes a TAM user of the registry entry with this DN. */
    public void importUser(String id, String dn, String groupId, boolean ssoUser) throws PDException {
        User user = entry(dn);
        if (user == null) {
            throw fail(NOT_FOUND, "The registry entry \"" + dn + "\" was not found.");
        }
        if (user.id != null || users.containsKey(id)) {
            throw fail(USER_EXISTS, "The user \"" + id + "\" already exists.");
        }
        user.id = id;
        user.ssoUser = ssoUser;
        users.put(id, user);
        if (groupId != null) {
            join(List.of(groupId), id);
        }
    }

    /** Deletes the TAM user with its memberships, credentials and ACL entries; the registry entry too if asked. */
    public void deleteUser(String id, boolean fromRegistry) throws PDException {
        User user = user(id);
        users.remove(id);
        user.id = null;
        if (fromRegistry) {
            entries.remove(user);
        }
        groups.values().forEach(g -> g.members.remove(id));
        creds.removeIf(c -> c.user.equals(id));
        acls.values().forEach(a -> a.users.remove(id));
    }

    public void setPassword(String id, String password) throws PDException {
        checkPassword(password, false);
        user(id).password = password;
    }

    public void createGroup(String id, String dn, String description) throws PDException {
        if (groups.containsKey(id)) {
            throw fail(GROUP_EXISTS, "The group \"" + id + "\" already exists.");
        }
        Group group = new Group();
        group.id = id;
        group.dn = dn;
        group.description = description;
        groups.put(id, group);
    }

    public void deleteGroup(String id) throws PDException {
        group(id);
        groups.remove(id);
        acls.values().forEach(a -> a.groups.remove(id));
    }

    /** Adds each user to the group; both must exist. */
    public void addMembers(String groupId, List<String> userIds) throws PDException {
        Group group = group(groupId);
        for (String userId : userIds) {
            group.members.add(user(userId).id);
        }
    }

    private void join(List<String> groupIds, String userId) throws PDException {
        for (String groupId : groupIds == null ? List.<String>of() : groupIds) {
            addMembers(groupId, List.of(userId));
        }
    }

    public void removeMembers(String groupId, List<String> userIds) throws PDException {
        Group group = group(groupId);
        for (String userId : userIds) {
            if (!group.members.remove(userId)) {
                throw fail(NOT_FOUND, "The user \"" + userId + "\" is not a member of \"" + groupId + "\".");
            }
        }
    }

    public List<Cred> creds(String userId) throws PDException {
        user(userId);
        List<Cred> list = new ArrayList<>();
        creds.stream().filter(c -> c.user.equals(userId)).forEach(list::add);
        return list;
    }

    private Cred cred(String userId, String resource, String type) {
        return creds.stream().filter(c -> c.user.equals(userId) && c.resource.equals(resource)
                && c.type.equalsIgnoreCase(type)).findFirst().orElse(null);
    }

    /** The credential of the user for the resource; not found is an error. */
    public Cred showCred(String userId, String resource, String type) throws PDException {
        Cred cred = cred(user(userId).id, resource, type);
        if (cred == null) {
            throw fail(NOT_FOUND, "The credential \"" + resource + "\" (" + type + ") of \"" + userId + "\" was not found.");
        }
        return cred;
    }

    public void createCred(String userId, String resource, String type, String resourceUser, String password)
            throws PDException {
        if (cred(user(userId).id, resource, type) != null) {
            throw fail(CRED_EXISTS, "The credential \"" + resource + "\" of \"" + userId + "\" already exists.");
        }
        Cred cred = new Cred();
        cred.user = userId;
        cred.resource = resource;
        cred.type = type;
        cred.resourceUser = resourceUser;
        cred.password = password;
        creds.add(cred);
    }

    /** Replaces the resource user and password of an existing credential. */
    public void setCred(String userId, String resource, String type, String resourceUser, String password)
            throws PDException {
        Cred cred = showCred(userId, resource, type);
        cred.resourceUser = resourceUser;
        cred.password = password;
    }

    public void deleteCred(String userId, String resource, String type) throws PDException {
        creds.remove(showCred(userId, resource, type));
    }

    public Acl acl(String id) throws PDException {
        Acl acl = acls.get(id);
        if (acl == null) {
            throw fail(NOT_FOUND, "The ACL \"" + id + "\" was not found.");
        }
        return acl;
    }

    /** Checks a user's password and that the account is valid. */
    public User login(String id, String password) throws PDException {
        User user = users.get(id);
        if (user == null || password == null || !password.equals(user.password)) {
            throw fail(LOGIN_FAILED, "Authentication failed for \"" + id + "\": wrong user id or password.");
        }
        if (!user.accountValid) {
            throw fail(LOGIN_FAILED, "Authentication failed for \"" + id + "\": the account is not valid.");
        }
        return user;
    }
}
