/*
 * Runs the RemedyITSMConnector jobs through ConnectorHost for the remedy-itsm and remedy app
 * files, and checks both templates from the same test code. Helpers pick what differs between
 * them: entry id format, group numbering and field names. Results may come back as a Result or as
 * a plain map, and object unwraps both. Variants of an app are written to a temporary folder with
 * one text replaced, next to a copy of its seed.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import eldevan.AuthenticationFailedException;
import eldevan.ConnectorException;
import eldevan.ExpiredPasswordException;
import eldevan.ObjectNotFoundException;
import eldevan.Plan;
import eldevan.Result;

/** The RemedyITSMConnector jobs for both templates, through ConnectorHost on the AR System stand-in. */
class RemedyITSMConnectorJobsTest {

    @TempDir
    Path tmp;

    /**
     * Only remedy-itsm selects the first template; remedy, and any other name, selects the second.
     */
    private static boolean itsm(String app) {
        return app.equals("remedy-itsm");
    }

    /** Entry id n of the account (People/User) or group (Support Group/Group) form. */
    private static String id(String app, boolean account, int n) {
        // ITSM ids are PPL or SGP plus 12 digits, the other template's are 15 bare digits:
        // id("remedy-itsm", true, 3) is PPL000000000003 and id("remedy", false, 2) is
        // 000000000000002.
        return String.format("%s%0" + (itsm(app) ? 12 : 15) + "d", itsm(app) ? account ? "PPL" : "SGP" : "", n);
    }

    /**
     * Unwraps a Result to its object; any other result is cast to a map directly.
     */
    private static Map<?, ?> object(Object result) {
        return result instanceof Result ? ((Result) result).getObject() : (Map<?, ?>) result;
    }

    private static Object groups(String app, Object account) {
        // Group membership is the Groups attribute in ITSM and field 104 in the other template.
        return object(account).get(itsm(app) ? "Groups" : "104");
    }

    /** The app with one text replaced, in a temporary folder next to a copy of its seed. */
    private ConnectorHost variant(String app, String from, String to) throws Exception {
        Path dir = Path.of("example/apps"), file = tmp.resolve(app + ".json");
        // replace changes every occurrence, and the seed is copied because the app copy is loaded
        // from the temporary folder.
        Files.writeString(file, Files.readString(dir.resolve(app + ".json")).replace(from, to));
        Files.copy(dir.resolve(app + "-seed.json"), tmp.resolve(app + "-seed.json"));
        return ConnectorHost.load(file.toString());
    }

    @Test
    void testConnection() throws Exception {
        assertEquals("Test connection succeeded", ConnectorHost.load("example/apps/remedy.json").run("test"));
        ConnectorException e = assertThrows(ConnectorException.class,
            () -> variant("remedy", "\"Demo\"", "\"nobody\"").run("test"));
        // Replacing the quoted Demo text makes the connection test fail with a message ending in
        // No such user exists.
        assertTrue(e.getMessage().endsWith("No such user exists."));
    }

    @ParameterizedTest
    @ValueSource(strings = { "remedy-itsm", "remedy" })
    void iterate(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/" + app + ".json");
        List<?> accounts = (List<?>) host.run("iterate", "account");
        assertEquals(5, accounts.size());
        assertEquals(itsm(app) ? 3 : 4, ((List<?>) host.run("iterate", "group")).size());
        // Finds asmith by any attribute value, since the login sits in a different field in each
        // template.
        Object asmith = accounts.stream().filter(a -> ((Map<?, ?>) a).containsValue("asmith")).findAny().get();
        // Group numbers run one higher in the second template: ITSM expects 1 and 2, the other 2
        // and 3.
        assertEquals(List.of(id(app, false, itsm(app) ? 1 : 2), id(app, false, itsm(app) ? 2 : 3)), groups(app, asmith));
    }

    @ParameterizedTest
    @ValueSource(strings = { "remedy-itsm", "remedy" })
    void read(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/" + app + ".json");
        // An account can be read by login or by entry id, and field 1 holds the entry id either
        // way.
        assertEquals(id(app, true, itsm(app) ? 1 : 2), object(host.run("get", "account", "asmith")).get("1"));
        assertEquals(id(app, true, 3), object(host.run("get", "account", id(app, true, 3))).get("1"));
        assertEquals(id(app, false, 2), object(host.run("get", "group", id(app, false, 2))).get("1"));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "nobody"));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "group", "nothing"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "remedy-itsm", "remedy" })
    void create(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/" + app + ".json");
        // The identity x is passed, but the account is then found as fnew with the next entry id,
        // 6.
        Object created = host.run("create", "account", "x", app + "-account.json");
        assertEquals(List.of(id(app, false, itsm(app) ? 1 : 2), id(app, false, itsm(app) ? 3 : 4)), groups(app, created));
        assertEquals(id(app, true, 6), object(host.run("get", "account", "fnew")).get("1"));
        // The new group's field 1 is its entry id, which is the next free number in each template.
        Object group = object(host.run("create", "group", "x", app + "-group.json")).get("1");
        assertEquals(id(app, false, itsm(app) ? 4 : 5), object(host.run("get", "group", (String) group)).get("1"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "remedy-itsm", "remedy" })
    void update(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/" + app + ".json");
        String asmith = id(app, true, itsm(app) ? 1 : 2), kept = id(app, false, itsm(app) ? 2 : 3);
        Map<?, ?> updated = object(host.run("update", "account", asmith, app + "-update.json"));
        // The update sets field 1000000026 to Yes in ITSM and field 109 to Read in the other, and
        // adds a group while keeping kept.
        assertEquals(itsm(app) ? "Yes" : "Read", updated.get(itsm(app) ? "1000000026" : "109"));
        assertEquals(List.of(kept, id(app, false, itsm(app) ? 3 : 4)), groups(app, updated));
        Object set = host.run("update", "account", asmith, app + "-set.json");
        // The set file replaces the groups, and the order in the result is part of the check.
        assertEquals(List.of(id(app, false, itsm(app) ? 3 : 1), id(app, false, itsm(app) ? 1 : 4)), groups(app, set));
        host.run("update", "group", id(app, false, 2), app + "-group.json");
        assertEquals(itsm(app) ? "Yes" : "View",
            object(host.run("get", "group", id(app, false, 2))).get(itsm(app) ? "1000000902" : "107"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "remedy-itsm", "remedy" })
    void delete(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/" + app + ".json");
        // Deleting one of five accounts, failing on the unknown id 9, then deleting two more
        // leaves 2.
        host.run("delete", "account", id(app, true, 5));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", id(app, true, 5)));
        host.run("delete", "group", id(app, false, 3));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "group", id(app, false, 3)));
        assertThrows(ObjectNotFoundException.class, () -> host.run("delete", "account", id(app, true, 9)));
        host.run("delete", "account", id(app, true, 2));
        host.run("delete", "account", id(app, true, 3));
        assertEquals(2, ((List<?>) host.run("iterate", "account")).size());
    }

    @ParameterizedTest
    @ValueSource(strings = { "remedy-itsm", "remedy" })
    void enableAndDisable(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/" + app + ".json");
        // The plan's first request ends with a disabled account and its second with an enabled
        // one, whose *disabled* flag is absent; afterwards cmiller logs in with cm-new.
        Plan plan = (Plan) host.run("provision", app + "-plan.json");
        String disabled = plan.getRequests().get(0).getIdentity(), enabled = plan.getRequests().get(1).getIdentity();
        assertEquals(true, object(host.run("get", "account", disabled)).get("*disabled*"));
        assertEquals(null, object(host.run("get", "account", enabled)).get("*disabled*"));
        assertEquals(id(app, true, itsm(app) ? 3 : 4), object(host.run("authenticate", "cmiller", "cm-new")).get("1"));
        // Enabling the account the plan disabled throws a ConnectorException.
        assertThrows(ConnectorException.class, () -> host.run("enable", "account", disabled));
        Files.writeString(tmp.resolve("plan.json"), Files.readString(Path.of("example/apps/" + app + "-plan.json"))
            .replaceAll("\"ResetPassword\": \"[^\"]*\"", "\"ResetPassword\": \"\""));
        ConnectorHost withoutReset = ConnectorHost.load("example/apps/" + app + ".json");
        withoutReset.run("provision", tmp.resolve("plan.json").toString());
        assertEquals(true, object(withoutReset.run("get", "account", disabled)).get("*disabled*"));
        assertEquals(null, object(withoutReset.run("get", "account", enabled)).get("*disabled*"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "remedy-itsm", "remedy" })
    void setPassword(String app) throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/" + app + ".json");
        String id = id(app, true, 5);
        // The first call sets the password without a current one; the second passes one as the
        // current password.
        host.run("password", id, "one");
        host.run("password", id, "two", "one");
        // After the change, one is no longer the current password, so the check fails with this
        // exact message.
        ConnectorException e = assertThrows(ConnectorException.class, () -> host.run("password", id, "x", "one"));
        assertEquals("Incorrect current password", e.getMessage());
        // The account with entry id 5 logs in as egreen in ITSM and as dlee in the other template.
        assertEquals(id, object(host.run("authenticate", itsm(app) ? "egreen" : "dlee", "two")).get("1"));
    }

    @Test
    void authenticate() throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/remedy.json");
        assertEquals("000000000000005", object(host.run("authenticate", "dlee", "dl-pw")).get("1"));
        assertThrows(AuthenticationFailedException.class, () -> host.run("authenticate", "dlee", "wrong"));
        // Each failure has its own outcome: a wrong password, an expired password, a disabled
        // account and an unknown user.
        assertThrows(ExpiredPasswordException.class, () -> host.run("authenticate", "bjones", "bj-pw"));
        assertEquals("Disabled Account",
            assertThrows(ConnectorException.class, () -> host.run("authenticate", "cmiller", "cm-pw")).getMessage());
        assertEquals("No such user exists",
            assertThrows(ConnectorException.class, () -> host.run("authenticate", "nobody", "x")).getMessage());
        // Inserts a port setting holding a single space before pageSize.
        ConnectorHost blankPort = variant("remedy", "\"pageSize\"", "\"port\": \" \", \"pageSize\"");
        Path seed = tmp.resolve("remedy-seed.json");
        // Edits the seed copy after the host is loaded, turning field 124 from No into 0 wherever
        // it follows "110": "1".
        Files.writeString(seed, Files.readString(seed).replace("\"110\": \"1\", \"124\": \"No\"", "\"110\": \"1\", \"124\": \"0\""));
        blankPort.run("password", "000000000000005", "one", "dl-pw");
        assertEquals("000000000000005", object(blankPort.run("authenticate", "dlee", "one")).get("1"));
        // asmith still logs in with the blank port, and its field 124 is expected to read No.
        assertEquals("No", object(blankPort.run("authenticate", "asmith", "as-pw")).get("124"));
    }

    @Test
    void customQualifiersPerObjectType() throws Exception {
        // The JSON escapes make the account qualifier ('7' = "1"); the two qualifiers narrow
        // accounts to 1 and groups to 2.
        ConnectorHost host = variant("remedy", "\"pageSize\"",
            "\"customAccountQualifier\": \"('7' = \\\"1\\\")\", \"customGroupQualifier\": \"('107' = 2)\", \"pageSize\"");
        assertEquals(1, ((List<?>) host.run("iterate", "account")).size());
        assertEquals(2, ((List<?>) host.run("iterate", "group")).size());
    }
}
