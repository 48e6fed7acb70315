/*
 * Tests run the SAP direct connector's read jobs on account, role and profile objects through
 * ConnectorHost. The helpers ids and find turn a job's result list into ordered identities or a
 * single object; SapProvisioningJobsTest imports them statically along with APP. Apart from
 * deltaAggregation, each test loads its own host, so provisioning in one test does not affect
 * another.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ObjectNotFoundException;
import branobex.object.ResourceObject;

/** The SAP direct connector's read jobs, through ConnectorHost on the in-memory SAP system. */
class SapConnectorJobsTest {

    /**
     * Package-visible because SapProvisioningJobsTest imports it statically.
     */
    static final String APP = "example/apps/sap.json";

    /**
     * Keeps the order of the list, so comparisons with List.of also check the order the connector
     * returned.
     */
    static List<String> ids(Object objects) {
        return ((List<?>) objects).stream().map(o -> ((ResourceObject) o).getIdentity()).collect(Collectors.toList());
    }

    static ResourceObject find(Object objects, String id) {
        // Optional.get throws NoSuchElementException when the identity is absent, so a missing
        // object fails the test there; the match is case-sensitive.
        return ((List<?>) objects).stream().map(o -> (ResourceObject) o).filter(o -> id.equals(o.getIdentity())).findFirst().get();
    }

    @Test
    void describe() throws Exception {
        Map<?, ?> d = (Map<?, ?>) ConnectorHost.load(APP).run("describe");
        assertEquals("SAP Connector", d.get("type"));
        assertTrue(d.get("features").toString().contains("PROVISIONING"));
        // Two schemas are described.
        assertEquals(2, ((List<?>) d.get("schemas")).size());
    }

    @Test
    void testConfiguration() throws Exception {
        assertEquals("Test configuration succeeded", ConnectorHost.load(APP).run("test"));
        // The wrong-password app still loads; the failure only shows when test connects.
        ConnectorHost wrong = ConnectorHost.load("example/apps/sap-wrong-password.json");
        assertThrows(ConnectionFailedException.class, () -> wrong.run("test"));
    }

    @Test
    void accountAggregation() throws Exception {
        Object all = ConnectorHost.load(APP).run("iterate", "account");
        assertEquals(List.of("ALICE", "BOB", "CAROL", "DAVE", "IDMADMIN", "NORA"), ids(all));
        ResourceObject alice = find(all, "ALICE");
        assertEquals(List.of("Z_FI_MANAGER", "Z_SALES_REP"), alice.get("Roles"));
        // Each entry has the form role#start#end, with dates as yyyy-MM-dd.
        assertEquals(List.of("Z_FI_MANAGER#2026-01-01#9999-12-31", "Z_SALES_REP#2025-01-01#2025-12-31"), alice.get("Role Details"));
        assertEquals("mySAP Professional User", alice.get("Contractual User Type ID"));
        assertEquals(List.of("Z_PRINT (Printing)"), alice.get("Profiles"));
        // BOB is disabled and CAROL is locked; both flags are Boolean true, not strings.
        assertEquals(true, find(all, "BOB").get("IIQDisabled"));
        assertEquals(true, find(all, "CAROL").get("IIQLocked"));
    }

    @Test
    void partitionedAggregation() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        // Without a count argument the connector picks two partitions.
        assertEquals(2, ((List<?>) host.run("partitions", "account")).size());
        // The six accounts split three and three, each half in identity order.
        assertEquals(List.of("ALICE", "BOB", "CAROL"), ids(host.run("iterate-partition", "account", "0")));
        assertEquals(List.of("DAVE", "IDMADMIN", "NORA"), ids(host.run("iterate-partition", "account", "1")));
    }

    @Test
    void deltaAggregation() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        // A full iteration first, so the delta after the plan holds only what the plan changed.
        host.run("iterate", "account");
        host.run("provision", "src/test/resources/sap/plan-delta.json");
        Object changed = host.run("iterate-delta", "account");
        // The delta's order is not relied on, so the identities are sorted before comparing.
        assertEquals(List.of("DAVE", "NORA"), ids(changed).stream().sorted().collect(Collectors.toList()));
        assertEquals(true, find(changed, "DAVE").get("IIQDisabled"));
        // The deleted account NORA is reported with delete=true rather than left out of the delta.
        assertTrue(find(changed, "NORA").toString().contains("delete=true"));
        // A second delta with no changes in between comes back empty.
        assertEquals(List.of(), host.run("iterate-delta", "account"));
    }

    @Test
    void roleAndProfileAggregation() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        Object roles = host.run("iterate", "role");
        assertEquals(List.of("Z_FI_CLERK", "Z_FI_MANAGER", "Z_HR_VIEW", "Z_SALES_REP"), ids(roles));
        assertEquals(List.of("Z_FI_CLERK", "Z_HR_VIEW"), find(roles, "Z_FI_MANAGER").get("Child Roles"));
        assertEquals(List.of("FB01", "FB03"), find(roles, "Z_FI_CLERK").get("TCodes"));
        Object profiles = host.run("iterate", "profile");
        // Six profiles, single and composite together.
        assertEquals(6, ((List<?>) profiles).size());
        assertEquals("Composite", find(profiles, "Z_BASIS_ALL (Basis everything)").get("Type"));
    }

    @Test
    void cuaAggregation() throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/sap-cua.json");
        ResourceObject erin = find(host.run("iterate", "account"), "ERIN");
        // Under CUA, roles and contractual user types are prefixed with the child system and a
        // backslash, e.g. ERPCLNT100\Z_FI_MANAGER.
        assertEquals(List.of("ERPCLNT100\\Z_FI_MANAGER", "HCMCLNT200\\Z_HR_VIEW"), erin.get("Roles"));
        assertEquals(List.of("ERPCLNT100\\mySAP Professional User", "HCMCLNT200\\Limited Professional"),
            erin.get("Contractual User Type ID"));
        assertEquals(3, ((List<?>) host.run("iterate", "role")).size());
        Object profiles = host.run("iterate", "profile");
        // CUA profile identities also carry the system prefix, and have no description in
        // parentheses.
        assertEquals("Composite", find(profiles, "HCMCLNT200\\Z_BASIS_ALL").get("Type"));
    }

    @Test
    void getObjects() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        // The lowercase id "alice" still finds the account aggregated as ALICE.
        assertEquals("Finance", ((ResourceObject) host.run("get", "account", "alice")).get("Department"));
        assertEquals("Composite", ((ResourceObject) host.run("get", "role", "Z_FI_MANAGER")).get("Type"));
        // Child profiles are named as "NAME (description)", while a get by profile id uses the
        // bare name.
        assertEquals(List.of("S_A.SYSTEM (System administrator)", "Z_PRINT (Printing)"),
            ((ResourceObject) host.run("get", "profile", "Z_BASIS_ALL")).get("Child Profiles"));
        assertEquals("Single", ((ResourceObject) host.run("get", "profile", "Z_PRINT")).get("Type"));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "NOBODY"));
    }

    @Test
    void customReadTableModule() throws Exception {
        ConnectorHost rfc = ConnectorHost.load(APP), fm = ConnectorHost.load("example/apps/sap-fm.json");
        // Objects are compared by their toString, so each attribute must match in both value and
        // order.
        assertEquals(rfc.run("iterate", "account").toString(), fm.run("iterate", "account").toString());
        assertEquals(rfc.run("get", "account", "ALICE").toString(), fm.run("get", "account", "ALICE").toString());
        assertEquals(rfc.run("iterate", "role").toString(), fm.run("iterate", "role").toString());
    }
}
