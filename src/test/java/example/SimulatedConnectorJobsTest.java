/*
 * Exercises the simulated connector end to end: each test loads a host from a JSON app file with
 * ConnectorHost.load and calls operations by name through run, then checks the returned values,
 * provisioning results or saved attributes. A second app file, simulated-failing.json, sets up
 * failures, so the same operations can also be checked for thrown ConnectorException and Failed
 * results. The watermark test needs two test runs on one host before it reads the attribute back.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import eldevan.ConnectorException;
import eldevan.Plan;
import eldevan.Request;
import eldevan.Result;

/** The SimulatedConnector jobs, through ConnectorHost (app file -> connector by class name -> operation). */
class SimulatedConnectorJobsTest {

    @Test
    void testConnectionAndRead() throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/simulated.json");
        assertEquals("Test connection succeeded", host.run("test"));
        // A get of account u1 is expected to yield null rather than an object or an exception.
        assertNull(host.run("get", "account", "u1"));
    }

    @Test
    void iterate() throws Exception {
        // Index 1 is the second object in iteration order, so this check depends on the simulated
        // data keeping its order.
        List<?> objects = (List<?>) ConnectorHost.load("example/apps/simulated.json").run("iterate", "account");
        assertEquals("Bob Beech", ((Map<?, ?>) objects.get(1)).get("name"));
        // With the failing app file, iterate itself must throw, and the message is compared word
        // for word.
        ConnectorException e = assertThrows(ConnectorException.class,
            () -> ConnectorHost.load("example/apps/simulated-failing.json").run("iterate", "account"));
        assertEquals("Simulated iteration failure", e.getMessage());
    }

    @Test
    void provision() throws Exception {
        // The plan as a whole is Committed while each request keeps its own result: the first
        // (create) is Queued with per-item results, and the second (update) carries an item marked
        // Retry.
        Plan plan = (Plan) ConnectorHost.load("example/apps/simulated.json").run("provision", "simulated-plan.json");
        assertEquals(Result.Status.Committed, plan.getResult().getStatus());
        Request create = plan.getRequests().get(0), update = plan.getRequests().get(1);
        assertEquals(Result.Status.Queued, create.getResult().getStatus());
        assertEquals("Cal Cedar", create.getResult().getObject().get("name"));
        assertEquals("token-u3-name", create.getItems().get(0).getResult().getToken());
        // The create request's second item is expected to carry no result at all, not an empty
        // one.
        assertNull(create.getItems().get(1).getResult());
        assertEquals("provisioned", update.getResult().getObject().get("status"));
        assertEquals(Result.Status.Retry, update.getItems().get(0).getResult().getStatus());

        // A different plan file makes the plan-level result Queued and puts the object on the
        // plan's result, while the first item's result has no object.
        Plan queued = (Plan) ConnectorHost.load("example/apps/simulated.json").run("provision", "simulated-plan-queued.json");
        assertEquals(Result.Status.Queued, queued.getResult().getStatus());
        assertEquals("provisioned", queued.getResult().getObject().get("status"));
        assertNull(queued.getRequests().get(0).getItems().get(0).getResult().getObject());

        ConnectorHost failing = ConnectorHost.load("example/apps/simulated-failing.json");
        // This covers both failure paths: a failure reported in the result comes back as a Failed
        // status with its message, while simulated-plan-exception.json makes run throw instead.
        Result failed = ((Plan) failing.run("provision", "simulated-plan.json")).getResult();
        assertEquals(List.of("Simulated provisioning failure"), failed.getMessages());
        assertEquals(Result.Status.Failed, failed.getStatus());
        assertThrows(ConnectorException.class, () -> failing.run("provision", "simulated-plan-exception.json"));
    }

    @Test
    void closeAdvancesWatermarks() throws Exception {
        // After two test runs on one host, simulated.json reports the watermark as the string "2"
        // inside the deltaAggregationState map. The failing file reports it as the integer 2 under
        // its own attribute, so the two files keep this state in different shapes.
        ConnectorHost delta = ConnectorHost.load("example/apps/simulated.json");
        delta.run("test");
        delta.run("test");
        assertEquals("2", ((Map<?, ?>) delta.run("attribute", "deltaAggregationState")).get("watermark"));
        ConnectorHost state = ConnectorHost.load("example/apps/simulated-failing.json");
        state.run("test");
        state.run("test");
        assertEquals(2, state.run("attribute", "watermark"));
    }
}
