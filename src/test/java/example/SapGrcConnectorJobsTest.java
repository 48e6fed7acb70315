/*
 * Tests run the SAP GRC connector's read jobs through ConnectorHost: describe, test, iterate,
 * iterate-partition and get on accounts and on roles (object type "group"). The helpers app and
 * with load an app by short name, optionally changing one attribute, and
 * SapGrcProvisioningJobsTest reuses them. One test builds a modified seed in a temp directory to
 * check how a read-restricted table is reported.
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

import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.ObjectNotFoundException;
import branobex.object.ResourceObject;

/** The SAP GRC read jobs, through ConnectorHost on the GRC web-services and SAP stand-ins. */
class SapGrcConnectorJobsTest {

    /**
     * Resolves a short name such as sapgrc-am to example/apps/sapgrc-am.json and loads a fresh
     * host.
     */
    static ConnectorHost app(String name) throws Exception {
        return ConnectorHost.load("example/apps/" + name + ".json");
    }

    /** The app with one attribute changed, as an administrator would edit it. */
    static ConnectorHost with(String name, String attribute, Object value) throws Exception {
        // set returns the host, so the call chains and the change stays on this host only.
        return app(name).set(attribute, value);
    }

    static ResourceObject find(List<?> objects, String identity) {
        // Optional.get fails with NoSuchElementException if no object has the identity.
        return objects.stream().map(ResourceObject.class::cast).filter(o -> identity.equals(o.getIdentity())).findFirst().get();
    }

    @Test
    void describe() throws Exception {
        Map<?, ?> d = (Map<?, ?>) app("sapgrc-am").run("describe");
        // The features are checked in their exact listed order.
        assertEquals("[NO_RANDOM_ACCESS, NO_AGGREGATION]", d.get("features").toString());
        assertEquals(5, ((List<?>) d.get("attributes")).size());
    }

    @Test
    void testConfigurationRiskMode() throws Exception {
        assertEquals("Test configuration succeeded", app("sapgrc-risk").run("test"));
        // With a wrong password, test throws a ConnectorException whose message asks for correct
        // credentials.
        ConnectorException e = assertThrows(ConnectorException.class, () -> with("sapgrc-risk", "grc_password", "wrong").run("test"));
        assertTrue(e.getMessage().contains("provide correct authentication credentials"), e.getMessage());
        // A null Risk Analysis URL is rejected with a fixed message, checked in full.
        e = assertThrows(ConnectorException.class, () -> with("sapgrc-risk", "grc_risk_analysis_url", null).run("test"));
        assertEquals("Field 'Risk Analysis' should not be null, Please provide the valid value.", e.getMessage());
    }

    @Test
    void testConfigurationAccessManagementMode() throws Exception {
        assertEquals("Test configuration succeeded", app("sapgrc-am").run("test"));
    }

    @Test
    void accountAggregationThroughReadTableAndCustomModule() throws Exception {
        // The same assertions hold for both the read-table app and the custom-module app.
        for (String name : new String[] {"sapgrc-am", "sapgrc-am-spfm"}) {
            List<?> accounts = (List<?>) app(name).run("iterate", "account");
            assertEquals(3, accounts.size());
            ResourceObject jsmith = find(accounts, "JSMITH");
            assertEquals(List.of("ERP/Z_FI_AP_CLERK", "ERP/Z_FI_COMPOSITE"), jsmith.get("Roles"));
            assertEquals(List.of("ERP/Active", "CRM/Active"), jsmith.get("Status"));
            assertEquals("MBROWN", jsmith.get("Manager ID"));
            assertEquals("Finance", jsmith.get("Department"));
            assertEquals(List.of("BUS-FIN", "ERP/S_FI_DISPLAY"), find(accounts, "MBROWN").get("Roles"));
            // Setting businessProcessFilter to FIN leaves MBROWN's roles the same as without a
            // filter.
            assertEquals(List.of("BUS-FIN", "ERP/S_FI_DISPLAY"),
                find((List<?>) with(name, "businessProcessFilter", "FIN").run("iterate", "account"), "MBROWN").get("Roles"));
            assertEquals(Boolean.TRUE, find(accounts, "TJONES").get("IIQDisabled"));
            // Enabled accounts have no IIQDisabled attribute at all, instead of false.
            assertEquals(null, jsmith.get("IIQDisabled"));
        }
    }

    @Test
    void unreadableUserRolesFailTheRead() throws Exception {
        Path dir = Files.createTempDirectory("sapgrc");
        // Copies the seed with GRACUSERROLE added to the system's restrictedTables, leaving the
        // rest of the text unchanged.
        Files.writeString(dir.resolve("sapgrc-seed.json"), Files.readString(Path.of("example/apps/sapgrc-seed.json"))
            .replace("\"system\": {", "\"system\": {\"restrictedTables\": [\"GRACUSERROLE\"],"));
        // The app file goes into the same temp directory as the edited seed, and the host is
        // loaded from there.
        Files.copy(Path.of("example/apps/sapgrc-am.json"), dir.resolve("sapgrc-am.json"));
        ConnectorHost host = ConnectorHost.load(dir.resolve("sapgrc-am.json").toString());
        // A full iteration fails with some RuntimeException, while a single get must raise the
        // more specific InsufficientPermissionException.
        assertThrows(RuntimeException.class, () -> host.run("iterate", "account"));
        assertThrows(InsufficientPermissionException.class, () -> host.run("get", "account", "JSMITH"));
    }

    @Test
    void partitions() throws Exception {
        ConnectorHost host = app("sapgrc-am");
        // With two partitions, the three accounts split into two and one, and TJONES falls in the
        // second.
        assertEquals(2, ((List<?>) host.run("partitions", "account", "2")).size());
        assertEquals(2, ((List<?>) host.run("iterate-partition", "account", "0", "2")).size());
        assertEquals("TJONES", ((ResourceObject) ((List<?>) host.run("iterate-partition", "account", "1", "2")).get(0)).getIdentity());
        // All six roles land in partition 0 of 2.
        assertEquals(6, ((List<?>) host.run("iterate-partition", "group", "0", "2")).size());
    }

    @Test
    void getAccountAndRole() throws Exception {
        ConnectorHost host = app("sapgrc-am");
        assertEquals("John", ((ResourceObject) host.run("get", "account", "JSMITH")).get("First Name"));
        assertEquals(List.of("ERP/S_FI_DISPLAY", "ERP/Z_FI_AP_CLERK"),
            ((ResourceObject) host.run("get", "group", "BUS-FIN")).get("Associated Child Roles"));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "NOBODY"));
    }

    @Test
    void roleAggregation() throws Exception {
        List<?> roles = (List<?>) app("sapgrc-am").run("iterate", "group");
        assertEquals(6, roles.size());
        ResourceObject composite = find(roles, "ERP/Z_FI_COMPOSITE");
        assertEquals(List.of("ERP/Z_FI_GL"), composite.get("Associated Child Roles"));
        assertEquals("LEDGER", composite.get("Sub Process"));
        // The role search URL points at port 1 on the loopback address, so role iteration fails
        // with a ConnectorException.
        assertThrows(ConnectorException.class, () -> with("sapgrc-am", "grc_search_roles", "http://127.0.0.1:1/").run("iterate", "group"));
    }
}
