/*
 * Drives ExampleConnector through ConnectorHost with example/apps/example.json and checks each
 * job's result by its type. The results are a description map, a status string, lists of
 * ResourceObject, or single objects. Each run call loads the app again, so no state carries over
 * from one operation to the next.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import branobex.connector.AuthenticationFailedException;
import branobex.connector.ObjectNotFoundException;
import branobex.object.ResourceObject;

/** The ExampleConnector jobs, through ConnectorHost (app file -> connector by class name -> operation). */
class ExampleConnectorJobsTest {

    private static Object run(String op, String... args) throws Exception {
        return ConnectorHost.load("example/apps/example.json").run(op, args);
    }

    @Test
    void describe() throws Exception {
        Map<?, ?> d = (Map<?, ?>) run("describe");
        assertEquals("Example Connector", d.get("type"));
        // Compares the features' printed form, so the order AUTHENTICATE, SEARCH is part of the
        // check.
        assertEquals("[AUTHENTICATE, SEARCH]", d.get("features").toString());
        assertEquals(2, ((List<?>) d.get("schemas")).size());
        assertEquals(1, ((List<?>) d.get("attributes")).size());
    }

    @Test
    void testConfiguration() throws Exception {
        assertEquals("Test configuration succeeded", run("test"));
    }

    @Test
    void iterate() throws Exception {
        assertEquals(6, ((List<?>) run("iterate", "account")).size());
        assertEquals(3, ((List<?>) run("iterate", "group")).size());
        List<?> kansas = (List<?>) run("iterate", "account", "college == \"Kansas State\"");
        assertEquals(2, kansas.size());
        // The filter keeps only matching accounts: 2 of the 6, each with college Kansas State.
        assertEquals("Kansas State", ((ResourceObject) kansas.get(0)).get("college"));
    }

    @Test
    void get() throws Exception {
        // Objects are read by their email identity, while the display name is the short login.
        ResourceObject alan = (ResourceObject) run("get", "account", "Alan.Alder@team.example");
        assertEquals("aalder", alan.getDisplayName());
        assertEquals(List.of("offense"), alan.get("groups"));
        ResourceObject group = (ResourceObject) run("get", "group", "specialteams@team.example");
        assertEquals(List.of("bbirch", "ccedar", "ddune"), group.get("members"));
        assertThrows(ObjectNotFoundException.class, () -> run("get", "account", "nobody@team.example"));
    }

    @Test
    void authenticate() throws Exception {
        // The password given here is the short login aalder; any other, such as x, fails.
        assertEquals("Alan.Alder@team.example",
            ((ResourceObject) run("authenticate", "Alan.Alder@team.example", "aalder")).getIdentity());
        assertThrows(AuthenticationFailedException.class, () -> run("authenticate", "Alan.Alder@team.example", "x"));
    }
}
