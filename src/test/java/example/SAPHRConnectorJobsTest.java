/*
 * Tests run the SAP HR connector's jobs (describe, test, iterate, iterate-partition,
 * iterate-delta, get and provision) through ConnectorHost, using app configurations under
 * example/apps. Each job's result is cast back to a list of ResourceObject or a map, then reduced
 * to sorted identity-keyed maps so that whole results can be checked with a single toString
 * comparison. Tests that read a delta or read after provisioning keep one host for every step,
 * because state carries between runs on that host. Most other calls load a new host each time.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ObjectNotFoundException;
import branobex.object.Partition;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;

/** The SAP HR connector jobs, through ConnectorHost on the in-memory SAP system (example/apps/saphr*.json). */
class SAPHRConnectorJobsTest {

    /**
     * Default app used by most tests; the variants beside it change a single aspect, such as the
     * password, the manager model, central person identity or the read module.
     */
    private static final String APP = "example/apps/saphr.json";

    /**
     * Loads a new host for every call, so nothing carries over between two calls made through this
     * helper.
     */
    private static Object run(String app, String op, String... args) throws Exception {
        return ConnectorHost.load(app).run(op, args);
    }

    /** identity -> attribute value of each account. */
    private static Map<String, Object> byId(Object accounts, String attr) {
        // TreeMap keeps the identities sorted, so toString gives a fixed order that the string
        // assertions can rely on; if an identity repeats, its later account overwrites the earlier
        // one.
        Map<String, Object> m = new TreeMap<>();
        // Fails with ClassCastException unless the job returned a List of ResourceObject.
        for (Object o : (List<?>) accounts)
            m.put(((ResourceObject) o).getIdentity(), ((ResourceObject) o).get(attr));
        return m;
    }

    @Test
    void describe() throws Exception {
        Map<?, ?> d = (Map<?, ?>) run(APP, "describe");
        assertEquals("SAP HR Connector", d.get("type"));
        assertTrue(d.get("schemas").toString().contains("identity Employee Number, display Name"));
    }

    @Test
    void testConfiguration() throws Exception {
        assertEquals("Test configuration succeeded", run(APP, "test"));
        assertThrows(ConnectionFailedException.class, () -> run("example/apps/saphr-wrong-password.json", "test"));
    }

    @Test
    void aggregation() throws Exception {
        Object accounts = run(APP, "iterate", "account");
        // active, rehired, concurrent and future (within futureOffset) employments, and those inactive,
        // retired or withdrawn within terminationOffset; not the far future hire nor the old leaver
        assertEquals("{00001001=Active, 00001002=Active, 00001003=Active, 00001004=Inactive, 00001005=Inactive, "
            + "00001006=Inactive, 00001007=Inactive, 00001008=Active, 00001009=Active, 00001010=Active, 00001011=Inactive}",
            byId(accounts, "STAT2_Current").toString());
        // A null value means that account has no supervisor; the keys are the same eleven accounts
        // as above.
        assertEquals("{00001001=null, 00001002=00001001, 00001003=00001002, 00001004=00001002, 00001005=null, "
            + "00001006=null, 00001007=null, 00001008=null, 00001009=00001002, 00001010=null, 00001011=null}",
            byId(accounts, "Supervisor").toString());
        // Optional.get throws NoSuchElementException if no account has this identity, which fails
        // the test.
        ResourceObject carol = (ResourceObject) ((List<?>) accounts).stream()
            .filter(o -> ((ResourceObject) o).getIdentity().equals("00001003")).findFirst().get();
        assertEquals("Coder", carol.get("LastName"));
        assertEquals("carol.coder@example.com", carol.get("Email"));
        assertEquals("IT Department", carol.get("Organization Description"));
        assertEquals("Software Developer", carol.get("Position Description"));
        assertEquals("Branobex Demo Inc.", carol.get("Company Name"));
        assertEquals("90001003", carol.get("Central Person ID"));
        // Structured attributes are checked only as substrings of their string form.
        assertTrue(carol.get("Infotype0000").toString().contains("ActionTypeName=Organizational reassignment"));
        assertTrue(carol.get("Effective Dates").toString().contains("\"LastName\" :\"Miller\""));
        // 00001004 is Inactive in STAT2_Current above but Active in STAT2_Next.
        assertEquals("Active", byId(accounts, "STAT2_Next").get("00001004"));
    }

    @Test
    void aggregationOrgStructureManagerModel() throws Exception {
        // Same seed data as APP but with the saphr-oosp app, which changes how Supervisor is
        // derived.
        Map<String, Object> sup = byId(run("example/apps/saphr-oosp.json", "iterate", "account"), "Supervisor");
        // the HR chief position is vacant: the chief of the parent org unit manages the HR clerk
        assertEquals("00001001", sup.get("00001008"));
        assertEquals("00001001", sup.get("00001002"));
        assertEquals("00001002", sup.get("00001003"));
    }

    @Test
    void partitions() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        // The last argument asks for three partitions, and exactly three come back.
        List<?> parts = (List<?>) host.run("partitions", "account", "3");
        assertEquals(3, parts.size());
        TreeSet<String> all = new TreeSet<>();
        for (int i = 0; i < parts.size(); i++) {
            // Each partition is read by its index together with the same count of 3; its share
            // must hold as many accounts as its Partition reports.
            Map<String, Object> share = byId(host.run("iterate-partition", "account", String.valueOf(i), "3"), "Name");
            assertEquals(((Partition) parts.get(i)).getSize(), share.size());
            all.addAll(share.keySet());
        }
        // The union of all shares must equal the set from a full iteration. The TreeSet merges
        // duplicates, so this checks that every account is covered; the size checks tie each share
        // to its own partition.
        assertEquals(byId(host.run("iterate", "account"), "Name").keySet(), all);
    }

    @Test
    void get() throws Exception {
        ResourceObject dave = (ResourceObject) run(APP, "get", "account", "00001004");
        assertEquals("Dave Dawn", dave.getDisplayName());
        assertEquals("Active", dave.get("STAT2_Next"));
        assertEquals("00001002", dave.get("Supervisor"));
        // An unknown personnel number throws ObjectNotFoundException rather than returning null.
        assertThrows(ObjectNotFoundException.class, () -> run(APP, "get", "account", "00009999"));
    }

    /** identity -> attributes of each account. */
    private static Map<String, Object> accounts(Object list) {
        // Unlike byId, this keeps each account's full attribute map, so equality compares every
        // attribute of every account.
        Map<String, Object> m = new TreeMap<>();
        for (Object o : (List<?>) list)
            m.put(((ResourceObject) o).getIdentity(), ((ResourceObject) o).getAttributes());
        return m;
    }

    @Test
    void centralPersonIdentity() throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/saphr-cp.json");
        // Under saphr-cp the identities are central person IDs (90001xxx), and Employee Number
        // holds the personnel number chosen for that person.
        Map<String, Object> persons = byId(host.run("iterate", "account"), "Employee Number");
        // Bob Baker's two concurrent employments (and a future one) make one account: the later hire
        assertEquals("{90001001=00001001, 90001002=00001010, 90001003=00001003, 90001004=00001004, 90001005=00001005, "
            + "90001006=00001006, 90001007=00001007, 90001008=00001008, 90001009=00001009}", persons.toString());
        // A get by central person ID returns the same personnel number that the iteration chose.
        assertEquals("00001010", ((ResourceObject) host.run("get", "account", "90001002")).get("Employee Number"));
        // a person whose only personnel number has no PA0000 record is not found
        assertThrows(ObjectNotFoundException.class, () -> host.run("get", "account", "90001014"));
        // read-table module, one id per IN bucket: the delta finds the person of each changed employee
        ConnectorHost fm = ConnectorHost.load("example/apps/saphr-cp.json").set("spFMName", "/SAILPOIN/SAIL_READ_TABLE")
            .set("spFMQueryInClauseRange", "1");
        // A full iteration runs first on the same host, as in deltaAggregation, before the delta
        // is read.
        fm.run("iterate", "account");
        assertEquals("[90001001, 90001002]", byId(fm.run("iterate-delta", "account"), "Name").keySet().toString());
        assertThrows(ObjectNotFoundException.class, () -> fm.run("get", "account", "90001014"));
    }

    @Test
    void readTableModule() throws Exception {
        // Two hosts over the same data, one using the read-table module from saphr-fm and one with
        // APP's default read; the results must match.
        ConnectorHost fm = ConnectorHost.load("example/apps/saphr-fm.json"), rfc = ConnectorHost.load(APP);
        assertEquals(accounts(rfc.run("iterate", "account")), accounts(fm.run("iterate", "account")));
        assertEquals(((ResourceObject) rfc.run("get", "account", "00001003")).getAttributes(),
            ((ResourceObject) fm.run("get", "account", "00001003")).getAttributes());
        assertThrows(ObjectNotFoundException.class, () -> fm.run("get", "account", "00009999"));
        // fm has already been iterated by the comparison above, so this delta runs on the same
        // host after a full read.
        assertEquals("[00001001, 00001002]", byId(fm.run("iterate-delta", "account"), "Name").keySet().toString());
    }

    @Test
    void deltaAggregation() throws Exception {
        ConnectorHost host = ConnectorHost.load(APP);
        // A full iteration comes before the first delta on this host.
        host.run("iterate", "account");
        // the seed re-records Alice's holder relationship today: she and the holder below her position
        assertEquals("[00001001, 00001002]", byId(host.run("iterate-delta", "account"), "Name").keySet().toString());
        // The plan changes Carol's e-mail; the committed status shows the change was written
        // before the next delta.
        assertEquals("committed", ((ProvisioningResult) host.run("provision", "src/test/resources/saphr/plan-modify-email.json")).getStatus());
        Map<String, Object> changed = byId(host.run("iterate-delta", "account"), "Email");
        // The second delta still lists 00001001 and 00001002, now together with 00001003.
        assertEquals("[00001001, 00001002, 00001003]", changed.keySet().toString());
        assertEquals("carol.coder@corp.example.com", changed.get("00001003"));
    }

    @Test
    void provisionWithOperationRules() throws Exception {
        ConnectorHost host = ConnectorHost.load("example/apps/saphr-operation-rules.json");
        // The plan holds seven requests, and one result comes back for each, in plan order.
        List<?> results = (List<?>) host.run("provision", "src/test/resources/saphr/plan-operations.json");
        // The first six requests commit and the last one fails.
        assertEquals("[committed, committed, committed, committed, committed, committed, failed]",
            results.stream().map(r -> ((ProvisioningResult) r).getStatus()).toList().toString());
        assertEquals("bob.baker@hr.example.com", ((ResourceObject) host.run("get", "account", "00001010")).get("Email"));
        assertEquals("+1 512 555 2003", ((ResourceObject) host.run("get", "account", "00001003")).get("Telephone"));
        // After provisioning, 00001008 has no SY-UNAME value while 00001009 has one.
        assertEquals(null, ((ResourceObject) host.run("get", "account", "00001008")).get("System user name (SY-UNAME)"));
        assertEquals("IVERS2", ((ResourceObject) host.run("get", "account", "00001009")).get("System user name (SY-UNAME)"));
        assertEquals(null, ((ResourceObject) host.run("get", "account", "00001007")).get("Email"));
    }

    @Test
    void customFilterAndAttributeModules() throws Exception {
        // The custom-bapi app adds a filter module and modules that supply ORG_PATH and HIRE_DATE.
        Object accounts = run("example/apps/saphr-custom-bapi.json", "iterate", "account");
        // the filter module keeps company code 2000: the HR clerk employment of Bob Baker and the retiree
        assertEquals("{00001006=Inactive, 00001010=Active}", byId(accounts, "STAT2_Current").toString());
        // ORG_PATH joins the org units with " / ", from the top unit down to the employee's unit.
        assertEquals("Executive Board / HR Department", byId(accounts, "ORG_PATH").get("00001010"));
        assertEquals("2021-01-01", byId(accounts, "HIRE_DATE").get("00001010"));
    }
}
