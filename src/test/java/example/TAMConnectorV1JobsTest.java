package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import eldevan.AuthenticationFailedException;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.ObjectNotFoundException;
import eldevan.Result;
import standin.tam.Registry;

/** The TAM connector jobs with the V1 facade (Java administration API), through ConnectorHost. */
class TAMConnectorV1JobsTest {

    static final String APP = "example/apps/tam-v1.json";

    static ConnectorHost withAttribute(String app, String name, Object value) throws Exception {
        ConnectorHost host = ConnectorHost.load(app);
        Field config = ConnectorHost.class.getDeclaredField("config");
        config.setAccessible(true);
        ((ConnectorConfig) config.get(host)).setAttribute(name, value);
        return host;
    }

    static Set<Object> ids(Object objects, String attribute) {
        return ((List<?>) objects).stream().map(o -> ((Map<?, ?>) o).get(attribute)).collect(Collectors.toSet());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> get(ConnectorHost host, String type, String id) throws Exception {
        return (Map<String, Object>) host.run("get", type, id);
    }

    @Test
    void testConnection() throws Exception {
        assertEquals("Test connection succeeded", ConnectorHost.load(APP).run("test"));
        ConnectorHost wrong = withAttribute(APP, "admin_password", "wrong");
        assertThrows(ConnectorException.class, () -> wrong.run("test"));
    }

    @Test
    void iterate() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        List<?> accounts = (List<?>) host.run("iterate", "account");
        assertEquals(Set.of("sec_master", "alice", "bob", "carol", "1001", "1002"), ids(accounts, "userid"));
        Map<?, ?> alice = (Map<?, ?>) accounts.stream().filter(a -> "alice".equals(((Map<?, ?>) a).get("userid"))).findFirst().get();
        assertEquals(List.of("staff", "finance"), alice.get("groups"));
        assertEquals(List.of("ledger:alice_l"), alice.get("gsoGroupCreds"));
        assertEquals(Set.of("staff", "finance", "auditors"), ids(host.run("iterate", "group"), "name"));
    }

    @Test
    void iteratePartitions() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        assertEquals(3, ((List<?>) host.run("partitions", "account")).size());
        assertEquals(Set.of("alice", "bob"), ids(host.run("iterate-partition", "account", "0"), "userid"));
        assertEquals(Set.of("1001", "1002"), ids(host.run("iterate-partition", "account", "1"), "userid"));
        assertEquals(Set.of("carol"), ids(host.run("iterate-partition", "account", "2"), "userid"));
    }

    @Test
    void read() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        assertEquals(true, get(host, "account", "carol").get("*disabled*"));
        assertEquals("All staff", get(host, "group", "staff").get("description"));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "nobody"));
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "group", "nobody"));
    }

    @Test
    void create() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        Map<String, Object> dave = ((Result) host.run("create", "account", "dave", "tam-create-account.json")).getObject();
        assertEquals(List.of("staff", "finance"), dave.get("groups"));
        assertEquals(List.of("intranet:ddean"), dave.get("gsoWebCreds"));
        assertEquals(List.of(true, false, "New hire"), List.of(dave.get("ssoUser"), dave.get("passwordvalid"), dave.get("description")));
        host.run("create", "group", "ops", "tam-create-group.json");
        assertEquals("Operations", get(host, "group", "ops").get("description"));
    }

    @Test
    void updateAccount() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        host.run("update", "account", "alice", "tam-update-account.json");
        Map<String, Object> alice = get(host, "account", "alice");
        assertEquals(List.of("staff", "auditors"), alice.get("groups"));
        assertEquals(List.of("portal:aa"), alice.get("gsoWebCreds"));
        assertEquals(List.of("ledger:alice_new"), alice.get("gsoGroupCreds"));
        assertEquals(List.of(false, false, "Finance lead"), List.of(alice.get("ssoUser"), alice.get("passwordvalid"), alice.get("description")));
        assertEquals("alice", ((Map<?, ?>) host.run("authenticate", "alice", "NewAlice123")).get("userid"));
    }

    @Test
    void updateGroup() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        host.run("update", "group", "staff", "tam-update-group.json");
        host.run("update", "group", "staff", "tam-update-group-acl.json");
        assertEquals("Every member of staff", get(host, "group", "staff").get("description"));
        assertEquals(List.of("staff", "auditors"), get(host, "account", "carol").get("groups"));
        assertEquals("Tr", Registry.of(new java.io.File("example/apps/tam-seed.json")).acl("default-webseal").groups.get("staff"));
    }

    @Test
    void delete() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        host.run("delete", "account", "carol");
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "carol"));
        host.run("create", "account", "carol", "tam-import-account.json");
        ConnectorHost fromRegistry = withAttribute(APP, "DeleteFromRegistry", true);
        fromRegistry.run("delete", "account", "carol");
        assertThrows(ConnectorException.class, () -> fromRegistry.run("create", "account", "carol", "tam-import-account.json"));
        fromRegistry.run("delete", "group", "auditors");
        assertThrows(ObjectNotFoundException.class, () -> fromRegistry.run("get", "group", "auditors"));
    }

    @Test
    void enableAndDisable() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        host.run("enable", "account", "carol");
        assertEquals(true, get(host, "account", "carol").get("accountValid"));
        host.run("disable", "account", "carol");
        assertEquals(true, get(host, "account", "carol").get("*disabled*"));
    }

    @Test
    void setPasswordAndAuthenticate() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        assertEquals("Bob", ((Map<?, ?>) host.run("authenticate", "bob", "Bob12345")).get("first_name"));
        host.run("password", "bob", "Bob99999");
        assertThrows(AuthenticationFailedException.class, () -> host.run("authenticate", "bob", "Bob12345"));
        assertTrue(((Map<?, ?>) host.run("authenticate", "bob", "Bob99999")).containsKey("userid"));
    }
}
