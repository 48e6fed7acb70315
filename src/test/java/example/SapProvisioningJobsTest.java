/*
 * Tests run the SAP direct connector's provisioning and authenticate jobs through ConnectorHost,
 * reusing APP, find and ids from SapConnectorJobsTest. Each test loads a fresh host, provisions a
 * plan from PLANS, and then reads the results back with get or iterate on that same host. The
 * authenticate job returns the account on success and throws AuthenticationFailedException or
 * ExpiredPasswordException otherwise.
 */
package example;

import static example.SapConnectorJobsTest.APP;
import static example.SapConnectorJobsTest.find;
import static example.SapConnectorJobsTest.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import branobex.connector.AuthenticationFailedException;
import branobex.connector.ExpiredPasswordException;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;

/** The SAP direct connector's provisioning and authentication jobs, through ConnectorHost. */
class SapProvisioningJobsTest {

    /**
     * Relative to the working directory, and combined with plan file names by concatenation, so it
     * ends with a slash.
     */
    static final String PLANS = "src/test/resources/sap/";

    /**
     * Casts the get result; an unknown id throws out of run instead of returning null.
     */
    static ResourceObject get(ConnectorHost host, String id) throws Exception {
        return (ResourceObject) host.run("get", "account", id);
    }

    @Test
    void create() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        host.run("provision", PLANS + "plan-create.json");
        ResourceObject grace = get(host, "GRACE");
        assertEquals("Treasury", grace.get("Department"));
        // Parameters are listed as KEY=VALUE entries in key order.
        assertEquals(List.of("BUK=2000", "SPA=X1"), grace.get("Parameters"));
        assertEquals(List.of("Z_FI_CLERK#2026-12-15#2027-12-31", "Z_HR_VIEW#2026-12-01#9999-12-31"), grace.get("Role Details"));
        assertEquals(List.of("Z_PRINT (Printing)"), grace.get("Profiles"));
        assertEquals("mySAP Professional User", grace.get("Contractual User Type ID"));
        assertEquals(List.of("grace.green@example.com"), grace.get("E-Mail List"));
        // The same plan also creates HEIDI, with a different contractual user type.
        assertEquals("Test", get(host, "HEIDI").get("Contractual User Type ID"));
    }

    @Test
    void modify() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        host.run("provision", PLANS + "plan-modify.json");
        ResourceObject alice = get(host, "ALICE");
        assertEquals("Controlling", alice.get("Department"));
        assertEquals(List.of("Z_FI_MANAGER", "Z_HR_VIEW"), alice.get("Roles"));
        assertEquals(List.of("Z_PRINT (Printing)", "Z_BASIS_ALL (Basis everything)"), alice.get("Profiles"));
        assertEquals(List.of("BUK=1000", "GJR=2026", "SPA=S1"), alice.get("Parameters"));
        // The modify plan removes the contractual user type, so the attribute reads as null.
        assertEquals(null, alice.get("Contractual User Type ID"));
        assertEquals(List.of("Z_FI_CLERK", "Z_HR_VIEW"), get(host, "BOB").get("Roles"));
        // The new password set by the plan is accepted right away.
        assertEquals("Alice", ((ResourceObject) host.run("authenticate", "ALICE", "Alice#2027")).get("First name"));
        // CAROL's new password is reported as expired.
        assertThrows(ExpiredPasswordException.class, () -> host.run("authenticate", "CAROL", "Temp#1234"));
    }

    @Test
    void statusChanges() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        host.run("provision", PLANS + "plan-status.json");
        Object all = host.run("iterate", "account");
        // DAVE is gone from the iteration after the status plan, and the other accounts stay in
        // identity order.
        assertEquals(List.of("ALICE", "BOB", "CAROL", "IDMADMIN", "NORA"), ids(all));
        assertEquals(true, find(all, "ALICE").get("IIQDisabled"));
        // The plan unlocks and enables accounts, which clears the flags to null instead of setting
        // false.
        assertEquals(null, find(all, "BOB").get("IIQDisabled"));
        assertEquals(null, find(all, "CAROL").get("IIQLocked"));
    }

    @Test
    void cuaCreateAndRoleChange() throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/sap-cua.json");
        host.run("provision", PLANS + "plan-cua.json");
        ResourceObject hank = get(host, "HANK");
        assertEquals(List.of("ERPCLNT100\\Z_FI_CLERK", "HCMCLNT200\\Z_HR_VIEW"), hank.get("Roles"));
        assertEquals(List.of("ERPCLNT100\\Z_PRINT"), hank.get("Profiles"));
        assertEquals("ERPCLNT100\\mySAP Professional User", hank.get("Contractual User Type ID"));
        // ERIN's existing role is kept and the new one is appended after it.
        assertEquals(List.of("ERPCLNT100\\Z_FI_MANAGER", "ERPCLNT100\\Z_FI_CLERK"), get(host, "ERIN").get("Roles"));
    }

    @Test
    void authenticate() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        assertEquals("ALICE", ((ResourceObject) host.run("authenticate", "ALICE", "Alice#2026")).getIdentity());
        assertThrows(AuthenticationFailedException.class, () -> host.run("authenticate", "ALICE", "wrong"));
        ExpiredPasswordException expired = assertThrows(ExpiredPasswordException.class,
            () -> host.run("authenticate", "DAVE", "Welcome1"));
        // The exception carries the account it was raised for.
        assertEquals("DAVE", expired.getResourceObject().getIdentity());
    }

    @Test
    void failedRequest() throws Exception {
        // The plan holds a request with a bad license followed by a valid one.
        List<?> results = (List<?>) ConnectorHost.load(APP).run("provision", PLANS + "plan-badlic.json");
        ProvisioningResult result = (ProvisioningResult) results.get(0);
        assertEquals("failed", result.getStatus());
        assertEquals("sapdirect_exception_default_error: Provided license name is not active or valid one.",
            result.getErrors().get(0).getMessage());
        // The failed first request does not stop the second from committing.
        assertEquals("committed", ((ProvisioningResult) results.get(1)).getStatus());
    }
}
