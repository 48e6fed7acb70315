/*
 * Runs each PeopleSoft job through ConnectorHost, loaded from example/apps/peoplesoft.json or from
 * an edited copy in a temporary folder. Operations go in as a name followed by string arguments,
 * and results come back as maps keyed by attribute names such as UserID and ROLENAME. Tests that
 * change data read the change back through the same host they changed it with. Failures are
 * checked by exception type, or by a text that the ConnectorException message must contain.
 */
package eldevan.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldevan.ConnectorException;
import eldevan.ObjectAlreadyExistsException;
import eldevan.ObjectNotFoundException;
import eldevan.Schema;
import example.ConnectorHost;

/** The PeopleSoft jobs as the host runs them, on the PeopleSoft stand-in. */
class PeopleSoftConnectorTest {

    @TempDir
    Path dir;

    /**
     * Loads the app anew on each call, so reads in one test that use separate hosts share no host
     * object.
     */
    private static ConnectorHost host() throws Exception {
        return ConnectorHost.load("example/apps/peoplesoft.json");
    }

    /** The app with one text replaced, loaded from a copy next to a copy of its seed. */
    private ConnectorHost host(String from, String to) throws Exception {
        Path apps = Path.of("example/apps");
        Files.copy(apps.resolve("peoplesoft-seed.json"), dir.resolve("peoplesoft-seed.json"));
        // String.replace changes every occurrence of the text, so the text to replace has to be
        // specific enough to hit only the setting meant.
        Files.writeString(dir.resolve("app.json"), Files.readString(apps.resolve("peoplesoft.json")).replace(from, to));
        return ConnectorHost.load(dir.resolve("app.json").toString());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> get(ConnectorHost host, String type, String id) throws Exception {
        return (Map<String, Object>) host.run("get", type, id);
    }

    /**
     * op[0] is the operation and the rest are its arguments; for example ids(host, "UserID",
     * "iterate", "account") runs iterate with account and keeps each result's UserID.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> ids(ConnectorHost host, String id, String... op) throws Exception {
        return ((List<Map<String, Object>>) host.run(op[0], List.of(op).subList(1, op.length).toArray(new String[0])))
            .stream().map(o -> o.get(id)).collect(Collectors.toList());
    }

    /**
     * Splits op like ids does and returns the message of the ConnectorException, or of a subclass,
     * that the run must throw.
     */
    private static String failure(ConnectorHost host, String... op) {
        return assertThrows(ConnectorException.class, () -> host.run(op[0], List.of(op).subList(1, op.length)
            .toArray(new String[0]))).getMessage();
    }

    @Test
    void testConnection() throws Exception {
        assertEquals("Test connection succeeded", host().run("test"));
    }

    @Test
    void testConnectionWithWrongPasswordFails() throws Exception {
        // Replacing the configured password text makes the connection test fail, and the message
        // must contain (1,3).
        assertTrue(failure(host("\"PS-admin-1\"", "\"wrong\""), "test").contains("(1,3)"));
    }

    @Test
    void testConnectionWithUnknownComponentInterfaceFails() throws Exception {
        // The same works for the component interface name: an unknown one yields a message
        // containing (91,2).
        assertTrue(failure(host("\"ROLE_MAINT\"", "\"NO_SUCH_CI\""), "test").contains("(91,2)"));
    }

    @Test
    void discoverSchema() throws Exception {
        assertTrue(((Schema) host().run("discover", "account")).getAttributeNames().contains("EmailAddresses"));
    }

    @Test
    void iterateAccounts() throws Exception {
        assertEquals(314, ids(host(), "UserID", "iterate", "account").size());
    }

    @Test
    void iterateAccountsWithFilter() throws Exception {
        assertEquals(List.of("MLEE"), ids(host(), "UserID", "iterate", "account", "UserDescription startsWith Mei"));
    }

    @Test
    void iteratePartition() throws Exception {
        // Partition 1 holds exactly these two accounts, in this order.
        assertEquals(List.of("JSMITH", "MLEE"), ids(host(), "UserID", "iterate-partition", "account", "1"));
    }

    @Test
    void iteratePartitionPastSearchLimit() throws Exception {
        ConnectorHost host = host();
        // Creates one more account from the create file; partition 0 is then expected to list 312
        // ids, among them BULK and BULK310.
        host.run("create", "account", "BULK", "peoplesoft-create.json");
        List<Object> ids = ids(host, "UserID", "iterate-partition", "account", "0");
        assertEquals(312, ids.size());
        assertTrue(ids.containsAll(List.of("BULK", "BULK310")));
    }

    @Test
    void iterateWithFilterPastSearchLimitWithoutGetIds() throws Exception {
        Path apps = Path.of("example/apps");
        // Removes the text , "getIds" from the seed copy before the app is copied next to it; the
        // filter must still find all 310 Batch accounts.
        Files.writeString(dir.resolve("peoplesoft-seed.json"),
            Files.readString(apps.resolve("peoplesoft-seed.json")).replace(", \"getIds\"", ""));
        Files.copy(apps.resolve("peoplesoft.json"), dir.resolve("app.json"));
        ConnectorHost host = ConnectorHost.load(dir.resolve("app.json").toString());
        assertEquals(310, ids(host, "UserID", "iterate", "account", "UserDescription startsWith Batch").size());
    }

    @Test
    void iterateRolesWithRouteControls() throws Exception {
        List<Object> ids = ids(host(), "ROLENAME", "iterate", "group");
        assertEquals(16, ids.size());
        // Role ids can carry a route control after a double colon, as in MANAGER::RC_US_EAST.
        assertTrue(ids.containsAll(List.of("EMPLOYEE", "MANAGER::RC_US_EAST")));
    }

    @Test
    void readAccount() throws Exception {
        Map<String, Object> account = get(host(), "account", "AJONES");
        // Set.copyOf drops the order, so only which roles are present is checked here.
        assertEquals(Set.of("EMPLOYEE", "MANAGER::RC_US_EAST"), Set.copyOf((List<?>) account.get("roleNames")));
        assertEquals("alice.jones@example.com", account.get("PrimaryEmailAddress"));
        // Map equality needs the exact key set, so MLEE's single IDType entry must have no
        // Attributes key.
        assertEquals(List.of(Map.of("IDType", "NON")), get(host(), "account", "MLEE").get("IDTypes"));
    }

    @Test
    void readRoleWithRouteControl() throws Exception {
        Map<String, Object> role = get(host(), "group", "MANAGER::RC_US_EAST");
        assertEquals("Approvals for the US east", role.get("RouteControlDescription"));
        assertEquals(List.of("HCCPMSS1000"), role.get("RolePermissionLists"));
    }

    @Test
    void readUnknownFails() throws Exception {
        ConnectorHost host = host();
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "NOBODY"));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "group", "MANAGER::RC_NONE"));
    }

    @Test
    void createAccount() throws Exception {
        ConnectorHost host = host();
        host.run("create", "account", "NNGUYEN", "peoplesoft-create.json");
        Map<String, Object> account = get(host, "account", "NNGUYEN");
        // List.of keeps order, so the created roles must come back in this order.
        assertEquals(List.of("EMPLOYEE", "MANAGER::RC_US_WEST"), account.get("roleNames"));
        assertEquals("nora.nguyen@example.com", account.get("PrimaryEmailAddress"));
        assertEquals(2, ((List<?>) account.get("EmailAddresses")).size());
        // The EMP entry must hold exactly IDType and one EmplID attribute, with no other keys.
        assertEquals(List.of(Map.of("IDType", "EMP", "Attributes", List.of(Map.of("AttributeName", "EmplID", "AttributeValue", "K0G002")))),
            account.get("IDTypes"));
    }

    @Test
    void createExistingAccountFails() throws Exception {
        ConnectorHost host = host();
        assertThrows(ObjectAlreadyExistsException.class,
            () -> host.run("create", "account", "AJONES", "peoplesoft-create.json"));
    }

    @Test
    void updateAttributesEmailsAndRoles() throws Exception {
        ConnectorHost host = host();
        host.run("update", "account", "JSMITH", "peoplesoft-update.json");
        Map<String, Object> account = get(host, "account", "JSMITH");
        assertEquals("John A. Smith", account.get("UserDescription"));
        assertEquals(2, ((List<?>) account.get("EmailAddresses")).size());
        assertTrue(((List<?>) account.get("roleNames")).containsAll(List.of("EMPLOYEE", "PAYROLL_CLERK", "MANAGER::RC_EMEA")));
        host.run("update", "account", "PS", "peoplesoft-update.json");
        assertEquals("john@home.example.org", get(host, "account", "PS").get("PrimaryEmailAddress"));
    }

    @Test
    void updateRemovesOnlyItsOwnAttribute() throws Exception {
        ConnectorHost host = host();
        // Files.writeString returns the path it wrote, so the item list goes in as a file; both
        // items carry the value ENG, but the Remove must clear only LanguageCode.
        host.run("update", "account", "MLEE", Files.writeString(dir.resolve("items.json"), "[{\"name\": \"UserDescription\", "
            + "\"value\": \"ENG\"}, {\"name\": \"LanguageCode\", \"op\": \"Remove\", \"value\": \"ENG\"}]").toString());
        Map<String, Object> account = get(host, "account", "MLEE");
        assertEquals("ENG", account.get("UserDescription"));
        assertEquals(null, account.get("LanguageCode"));
    }

    @Test
    void updateRouteControlsAndRemoveRoles() throws Exception {
        ConnectorHost host = host();
        host.run("update", "account", "JSMITH", "peoplesoft-update.json");
        // The roles file is applied after the general update, and the account is left with a
        // single route-controlled role and one email address.
        host.run("update", "account", "JSMITH", "peoplesoft-update-roles.json");
        Map<String, Object> account = get(host, "account", "JSMITH");
        assertEquals(List.of("EMPLOYEE::RC_US_EAST"), account.get("roleNames"));
        assertEquals(1, ((List<?>) account.get("EmailAddresses")).size());
    }

    @Test
    void updateSetRoles() throws Exception {
        ConnectorHost host = host();
        // The set file replaces the roles instead of adding to them, leaving exactly these two.
        host.run("update", "account", "JSMITH", "peoplesoft-update-set.json");
        assertEquals(Set.of("HR_ADMIN", "MANAGER::RC_US_WEST"), Set.copyOf((List<?>) get(host, "account", "JSMITH").get("roleNames")));
    }

    @Test
    void deleteAccount() throws Exception {
        ConnectorHost host = host();
        host.run("delete", "account", "JSMITH");
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "JSMITH"));
        // Deleting an account that no longer exists is reported as not found, not ignored.
        assertThrows(ObjectNotFoundException.class, () -> host.run("delete", "account", "JSMITH"));
    }

    @Test
    void disableAccount() throws Exception {
        ConnectorHost host = host();
        host.run("disable", "account", "AJONES");
        assertEquals(true, get(host, "account", "AJONES").get("IIQDisabled"));
    }

    @Test
    void enableAccount() throws Exception {
        ConnectorHost host = host();
        host.run("enable", "account", "MLEE");
        // AccountLocked comes back as a Long, so the expected value is 0L; comparing with 0 would
        // fail.
        assertEquals(0L, get(host, "account", "MLEE").get("AccountLocked"));
    }

    @Test
    void unlockAccount() throws Exception {
        ConnectorHost host = host();
        host.run("unlock", "account", "MLEE");
        assertEquals(0L, get(host, "account", "MLEE").get("AccountLocked"));
    }

    @Test
    void setPasswordChangesTheLogon() throws Exception {
        ConnectorHost host = host();
        // Changing the password of PS breaks the next connection test with (1,3), the same as the
        // wrong password above.
        host.run("password", "PS", "New-Pass-9");
        assertTrue(failure(host, "test").contains("(1,3)"));
        // Passing a current password as well is not supported; a fresh host is used so the changed
        // logon does not interfere.
        assertThrows(UnsupportedOperationException.class, () -> host().run("password", "MLEE", "New-Pass-9", "Old-Pass-9"));
    }
}
