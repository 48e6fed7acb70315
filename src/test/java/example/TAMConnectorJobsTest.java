/*
 * Runs the same job checks against two app files, V1 and V2, through ConnectorHost, so each
 * parameterized test holds both facades to identical expected results: connection tests,
 * iteration, partitions, reads, creates, updates, deletes, enable/disable and passwords. Every
 * test loads a host from an app file and drives it with run(operation, args...), where most
 * payloads are JSON files named by path. Two tests use only V1: one reads the seed registry file
 * to check an ACL change, and one points config_url at a missing file. The helpers ids and get
 * cast the loosely typed results of run.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import eldevan.AuthenticationFailedException;
import eldevan.ConnectorException;
import eldevan.ObjectNotFoundException;
import eldevan.Result;
import standin.tam.Registry;

/**
 * The TAM connector jobs through ConnectorHost, with the V1 facade (Java administration API, tam-v1.json) and
 * the V2 facade (REST, tam-v2.json).
 */
class TAMConnectorJobsTest {

    static final String V1 = "example/apps/tam-v1.json", V2 = "example/apps/tam-v2.json";

    /**
     * JUnit creates a fresh temporary directory per test; it holds a payload written at run time.
     */
    @TempDir
    Path tmp;

    /**
     * Collects one attribute of every object in an iterate result into a set, so checks ignore
     * order and duplicates; an object lacking the attribute adds null.
     */
    static Set<Object> ids(Object objects, String attribute) {
        return ((List<?>) objects).stream().map(o -> ((Map<?, ?>) o).get(attribute)).collect(Collectors.toSet());
    }

    /**
     * Casts a get result to an attribute map; the key and value types are not checked by the cast.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> get(ConnectorHost host, String type, String id) throws Exception {
        return (Map<String, Object>) host.run("get", type, id);
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void testConnection(String app) throws Exception {
        assertEquals("Test connection succeeded", ConnectorHost.load(app).run("test"));
        // With admin_password replaced by a wrong value, the connection test must throw
        // ConnectorException.
        ConnectorHost wrong = ConnectorHost.load(app).set("admin_password", "wrong");
        assertThrows(ConnectorException.class, () -> wrong.run("test"));
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void iterate(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        // The third argument is a filter expression; alice's groups and group credentials are
        // compared as ordered lists.
        List<?> accounts = (List<?>) host.run("iterate", "account", "userid == alice");
        assertEquals(List.of("staff", "finance"), ((Map<?, ?>) accounts.get(0)).get("groups"));
        assertEquals(List.of("ledger:alice_l"), ((Map<?, ?>) accounts.get(0)).get("gsoGroupCreds"));
        // The full account list includes the numeric-looking userids 1001 and 1002, which the
        // partition test expects to find in their own partition.
        assertEquals(Set.of("sec_master", "alice", "bob", "carol", "1001", "1002"), ids(host.run("iterate", "account"), "userid"));
        assertEquals(Set.of("staff", "finance", "auditors"), ids(host.run("iterate", "group"), "name"));
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void iteratePartitions(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        // Three account partitions are expected; by the checks below, partition 0 holds alice and
        // bob, 1 holds 1001 and 1002, and 2 holds carol.
        assertEquals(3, ((List<?>) host.run("partitions", "account")).size());
        List<?> letters = (List<?>) host.run("iterate-partition", "account", "0");
        assertEquals(Set.of("alice", "bob"), ids(letters, "userid"));
        // Picks bob out of partition 0 and checks that his group list is filled when reading by
        // partition too.
        assertEquals(Set.of(List.of("staff")), ids(letters.stream().filter(a -> ((Map<?, ?>) a).get("userid").equals("bob")).toList(), "groups"));
        assertEquals(Set.of("1001", "1002"), ids(host.run("iterate-partition", "account", "1"), "userid"));
        assertEquals(Set.of("carol"), ids(host.run("iterate-partition", "account", "2"), "userid"));
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void read(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        // The disabled state is reported under the key *disabled* as Boolean true.
        assertEquals(true, get(host, "account", "carol").get("*disabled*"));
        assertEquals("All staff", get(host, "group", "staff").get("description"));
        // Reads of unknown accounts and groups must throw ObjectNotFoundException rather than
        // return null.
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "nobody"));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "group", "nobody"));
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void create(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        // create returns a Result whose object is the new account, checked for groups, web
        // credentials and flags taken from tam-create-account.json.
        Map<String, Object> dave = ((Result) host.run("create", "account", "dave", "tam-create-account.json")).getObject();
        assertEquals(List.of("staff", "finance"), dave.get("groups"));
        assertEquals(List.of("intranet:ddean"), dave.get("gsoWebCreds"));
        // ssoUser, passwordvalid and description are compared in one list, so a mismatch in any of
        // them fails this single assertion.
        assertEquals(List.of(true, false, "New hire"), List.of(dave.get("ssoUser"), dave.get("passwordvalid"), dave.get("description")));
        host.run("create", "group", "ops", "tam-create-group.json");
        assertEquals("Operations", get(host, "group", "ops").get("description"));
        // fay is created from a payload without a password, so authenticating with the text "null"
        // must fail.
        host.run("create", "account", "fay", "tam-create-account-nopw.json");
        assertThrows(AuthenticationFailedException.class, () -> host.run("authenticate", "fay", "null"));
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void updateAccount(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        // The payload replaces groups and credentials and changes the password. The final
        // authenticate with NewAlice123 succeeds only if the password change was applied;
        // otherwise it throws and fails the test.
        host.run("update", "account", "alice", "tam-update-account.json");
        Map<String, Object> alice = get(host, "account", "alice");
        assertEquals(List.of("staff", "auditors"), alice.get("groups"));
        assertEquals(List.of("portal:aa"), alice.get("gsoWebCreds"));
        assertEquals(List.of("ledger:alice_new"), alice.get("gsoGroupCreds"));
        assertEquals(List.of(false, false, "Finance lead"), List.of(alice.get("ssoUser"), alice.get("passwordvalid"), alice.get("description")));
        host.run("authenticate", "alice", "NewAlice123");
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void updateGroup(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        // The staff update is checked both on the group's description and from the account side,
        // where carol's groups then read staff, auditors.
        host.run("update", "group", "staff", "tam-update-group.json");
        assertEquals("Every member of staff", get(host, "group", "staff").get("description"));
        assertEquals(List.of("staff", "auditors"), get(host, "account", "carol").get("groups"));
        // update takes its payload by path, so a Remove of member bob is written to a temp file;
        // afterwards bob's group list is empty.
        Path remove = Files.writeString(tmp.resolve("remove.json"), "[ { \"name\": \"members\", \"op\": \"Remove\", \"value\": [\"bob\"] } ]");
        host.run("update", "group", "staff", remove.toString());
        assertEquals(List.of(), get(host, "account", "bob").get("groups"));
    }

    @Test
    void updateGroupAclWithV1() throws Exception {
        // The check reads the registry from tam-seed.json after the update, so the V1 update must
        // have reached that file, where group staff then holds the value Tr.
        ConnectorHost.load(V1).run("update", "group", "staff", "tam-update-group-acl.json");
        assertEquals("Tr", Registry.of(new File("example/apps/tam-seed.json")).acl("default-webseal").groups.get("staff"));
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void delete(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        // After a plain delete, carol is unreadable but can be created again from the import
        // payload. With DeleteFromRegistry set, a second create of carol must throw
        // ConnectorException.
        host.run("delete", "account", "carol");
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "carol"));
        host.run("create", "account", "carol", "tam-import-account.json");
        ConnectorHost fromRegistry = ConnectorHost.load(app).set("DeleteFromRegistry", true);
        fromRegistry.run("delete", "account", "carol");
        assertThrows(ConnectorException.class, () -> fromRegistry.run("create", "account", "carol", "tam-import-account.json"));
        // With DeleteFromRegistry set, deleting a group also makes later reads of it throw
        // ObjectNotFoundException.
        fromRegistry.run("delete", "group", "auditors");
        assertThrows(ObjectNotFoundException.class, () -> fromRegistry.run("get", "group", "auditors"));
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void enableAndDisable(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        // Enabling shows as accountValid true, and disabling shows under the *disabled* key, the
        // same key the read test checks for carol.
        host.run("enable", "account", "carol");
        assertEquals(true, get(host, "account", "carol").get("accountValid"));
        host.run("disable", "account", "carol");
        assertEquals(true, get(host, "account", "carol").get("*disabled*"));
    }

    @ParameterizedTest
    @ValueSource(strings = { V1, V2 })
    void setPasswordAndAuthenticate(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        // After the password is set to Bob99999, the old Bob12345 must be rejected, and a
        // successful authenticate returns bob's attributes as a map.
        host.run("password", "bob", "Bob99999");
        assertThrows(AuthenticationFailedException.class, () -> host.run("authenticate", "bob", "Bob12345"));
        Map<?, ?> bob = (Map<?, ?>) host.run("authenticate", "bob", "Bob99999");
        assertEquals("Brown", bob.get("last_name"));
        // A password containing an apostrophe must be set and accepted like any other.
        host.run("password", "bob", "Bob'12345");
        assertEquals("Brown", ((Map<?, ?>) host.run("authenticate", "bob", "Bob'12345")).get("last_name"));
    }

    @Test
    void authenticateWithoutConfigFileFailsV1() throws Exception {
        // With config_url pointed at a missing file, both authenticate and get must throw
        // ConnectorException, so reads depend on that configuration as well as authentication.
        ConnectorHost host = ConnectorHost.load(V1).set("config_url", "example/apps/missing.json");
        assertThrows(ConnectorException.class, () -> host.run("authenticate", "bob", "Bob12345"));
        assertThrows(ConnectorException.class, () -> host.run("get", "account", "alice"));
    }
}
