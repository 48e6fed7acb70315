package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import branobex.object.ProvisioningPlan.AttributeRequest;

/** The SAP GRC access-request jobs (provision, checkStatus), through ConnectorHost on the stand-ins. */
class SapGrcProvisioningJobsTest {

    /**
     * The string form of a queued result for the first request number on a new host.
     */
    private static final String QUEUED = "{status=queued, requestID=9000000101}";

    /** provision gives the results of the plan's requests. */
    private static final String QUEUED_REQUEST = "[" + QUEUED + "]";

    @Test
    void createAccount() throws Exception {
        // The plan is named with no directory, unlike the other connectors' plan paths.
        assertEquals(QUEUED_REQUEST, SapGrcConnectorJobsTest.app("sapgrc-am").run("provision", "sapgrc-plan-create.json").toString());
    }

    @Test
    void twoCreatesInOnePlan() throws Exception {
        // Two creates in a single plan: AWHITE with roles and per-role start and end dates, and
        // BGREEN with a user group.
        Path plan = Files.writeString(Files.createTempFile("sapgrc-plan", ".json"), "{\"requests\": ["
            + "{\"op\": \"Create\", \"nativeIdentity\": \"AWHITE\", \"attributes\": [{\"name\": \"System\", \"op\": \"Set\", \"value\": \"ERP\"},"
            + " {\"name\": \"Valid To\", \"op\": \"Set\", \"value\": [\"ERP/20271231\"]}, {\"name\": \"Roles\", \"op\": \"Add\", \"value\": [\"ERP/Z_FI_AP_CLERK\", \"ERP/Z_FI_GL\"],"
            + " \"arguments\": {\"startDate\": {\"ERP/Z_FI_AP_CLERK\": \"20261201\"}, \"endDate\": {\"ERP/Z_FI_AP_CLERK\": \"20271231\"}}}]},"
            + " {\"op\": \"Create\", \"nativeIdentity\": \"BGREEN\", \"attributes\": [{\"name\": \"System\", \"op\": \"Set\", \"value\": \"ERP\"},"
            + " {\"name\": \"User Group\", \"op\": \"Set\", \"value\": [\"R&D/LAB\"]}]}]}");
        // Each request in the plan gets its own number, in plan order.
        assertEquals("[" + QUEUED + ", {status=queued, requestID=9000000102}]",
            SapGrcConnectorJobsTest.app("sapgrc-am").run("provision", plan.toString()).toString());
    }

    @Test
    void modifyDisableEnable() throws Exception {
        ConnectorHost host = SapGrcConnectorJobsTest.app("sapgrc-am");
        // Three plans on one host get 9000000101, 9000000102 and 9000000103, in order.
        assertEquals(QUEUED_REQUEST, host.run("provision", "sapgrc-plan-modify.json").toString());
        assertEquals("[{status=queued, requestID=9000000102}]", host.run("provision", "sapgrc-plan-disable.json").toString());
        assertEquals("[{status=queued, requestID=9000000103}]", host.run("provision", "sapgrc-plan-enable.json").toString());
    }

    @Test
    void checkStatus() throws Exception {
        ConnectorHost host = SapGrcConnectorJobsTest.app("sapgrc-am");
        host.run("provision", "sapgrc-plan-create.json");
        // The first status read still reports queued; the second read on the same number reports
        // committed with the granted roles.
        assertEquals(QUEUED, host.run("status", "9000000101").toString());
        String approved = host.run("status", "9000000101").toString();
        assertTrue(approved.startsWith("{status=committed") && approved.contains("Roles=[ERP/Z_FI_AP_CLERK]"), approved);
        // The argument can also be a JSON object naming one role of the request, which returns
        // that role's own outcome.
        String partly = host.run("status", "{\"requestId\":\"9000000101\",\"roleName\":\"Z_FI_SENSITIVE\",\"roleSystem\":\"ERP\"}").toString();
        assertTrue(partly.startsWith("{status=failed, requestID=9000000101, warnings=[Role Z_FI_SENSITIVE is rejected"), partly);
        host.run("provision", "sapgrc-plan-modify-rejected.json");
        host.run("provision", "sapgrc-plan-create-rejected.json");
        // Each new request is read once here so that the asserted read below gets its final state.
        host.run("status", "9000000102");
        host.run("status", "9000000103");
        assertTrue(host.run("status", "9000000102").toString().contains("either rejected or failed"));
        assertTrue(host.run("status", "9000000103").toString().contains("either cancelled or aborted"));
        // An unknown request number returns a failed result instead of throwing.
        assertEquals("{status=failed, requestID=4711, errors=[Invalid Request Number]}", host.run("status", "4711").toString());
    }

    @Test
    void requestRejectedByGrc() throws Exception {
        // Mapping Create Account to type 099 makes GRC reject the request, so the result is failed
        // and has no request number.
        ConnectorHost host = SapGrcConnectorJobsTest.with("sapgrc-am", "access_request_type_mapping", new HashMap<>(Map.of("Create Account", "099")));
        assertEquals("[{status=failed, errors=[Invalid request type 099]}]", host.run("provision", "sapgrc-plan-create.json").toString());
    }

    @Test
    void eachRequestedRoleGetsItsOwnRequestId() throws Exception {
        ConnectorHost host = SapGrcConnectorJobsTest.app("sapgrc-am");
        host.run("provision", "sapgrc-plan-create.json");
        // host.plan() gives the plan last provisioned on this host; the first request holds two
        // Roles attribute requests.
        List<AttributeRequest> roles = host.plan().getAllRequests().get(0).getAttributeRequests("Roles");
        assertEquals(List.of("ERP/Z_FI_AP_CLERK", "ERP/Z_FI_SENSITIVE"), roles.stream().map(AttributeRequest::getValue).toList());
        // The second role's result is a JSON string with its role name, its system and the request
        // number, in the same form the status job accepts at the checkStatus test.
        String second = roles.get(1).getResult().toString();
        assertTrue(second.contains("\"roleName\":\"Z_FI_SENSITIVE\"") && second.contains("\"roleSystem\":\"ERP\"")
            && second.contains("\"requestId\":\"9000000101\""), second);
    }
}
