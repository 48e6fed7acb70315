// Stand-in for the eldevan host's connector base class (eldevan.AbstractConnector): the config, log, object
// type and schema of the connector, connector state (saved into the config's attributes), and a default for
// every operation: provision(Plan) runs each request through create/update/delete/enable/disable/unlock,
// the other operations are unsupported unless the connector implements them.
package eldevan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractConnector implements Connector {

    protected ConnectorConfig config;
    protected Log log;
    protected String objectType;
    protected Schema schema;

    private final Map<String, Object> connectorState = new HashMap<String, Object>();

    public AbstractConnector() {
    }

    public AbstractConnector(ConnectorConfig config, Log log) {
        this.config = config;
        this.log = log;
    }

    public void configure(ConnectorConfig config, Log log) {
        this.config = config;
        this.log = log;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    public String getObjectType() {
        return objectType;
    }

    /** Sets the object type the next operations work on, and its schema from the config. */
    public void setObjectType(String objectType) {
        this.objectType = objectType;
        schema = config == null ? null : config.getSchema(objectType);
    }

    /** The object types that have a schema in the config (a new list each call). */
    public List<String> getSupportedObjectTypes() {
        return config == null ? new ArrayList<String>() : new ArrayList<String>(config.getSchemas().keySet());
    }

    public String getIdentityAttribute() {
        return schema == null ? null : schema.getIdentityAttribute();
    }

    public String getNativeIdentifier(Map<String, Object> object) {
        Object id = object == null ? null : object.get(getIdentityAttribute());
        return id == null ? null : id.toString();
    }

    /**
     * Whether the failed operation should be retried: true when the exception's text contains one of the
     * retryable errors (the given list, else the config attribute "retryableErrors").
     */
    public boolean shouldRetry(Exception e, List<String> retryableErrors) {
        Object errors = retryableErrors != null ? retryableErrors : config.getAttribute("retryableErrors");
        if (errors instanceof String)
            errors = java.util.Arrays.asList(((String) errors).split(","));
        if (errors instanceof List)
            for (Object error : (List<?>) errors)
                if (error != null && !error.toString().trim().isEmpty() && String.valueOf(e).contains(error.toString().trim()))
                    return true;
        return false;
    }

    public void setConnectorState(String key, Object value) {
        connectorState.put(key, value);
    }

    public void saveConnectorState() {
        for (Map.Entry<String, Object> e : connectorState.entrySet())
            config.setAttribute(e.getKey(), e.getValue());
        connectorState.clear();
    }

    /* ---------- defaults of the operations ---------- */

    public List<Feature> getSupportedFeatures(String objectType) {
        return new ArrayList<Feature>();
    }

    public void testConnection() {
        throw unsupported("testConnection");
    }

    public void close() {
    }

    public Schema discoverSchema() {
        throw unsupported("discoverSchema");
    }

    public Map<String, Object> authenticate(String identity, String password) {
        throw unsupported("authenticate");
    }

    public Map<String, Object> read(String nativeIdentifier) {
        throw unsupported("read");
    }

    public Iterator<Map<String, Object>> iterate(Filter filter) {
        throw unsupported("iterate");
    }

    public Iterator<Map<String, Object>> iterate(Partition partition) {
        throw unsupported("iterate(Partition)");
    }

    public List<Partition> getIteratorPartitions(int suggestedPartitionCount, Filter filter, Map<String, Object> ops) {
        throw unsupported("getIteratorPartitions");
    }

    public Result create(String nativeIdentifier, List<Item> items) {
        throw unsupported("create");
    }

    public Result update(String nativeIdentifier, List<Item> items) {
        throw unsupported("update");
    }

    public Result delete(String nativeIdentifier, Map<String, Object> options) {
        throw unsupported("delete");
    }

    public Result enable(String nativeIdentifier, Map<String, Object> options) {
        throw unsupported("enable");
    }

    public Result disable(String nativeIdentifier, Map<String, Object> options) {
        throw unsupported("disable");
    }

    public Result unlock(String nativeIdentifier, Map<String, Object> options) {
        throw unsupported("unlock");
    }

    public Result setPassword(String nativeIdentifier, String newPassword, String currentPassword, Date expiration,
        Map<String, Object> options) {
        throw unsupported("setPassword");
    }

    public void provision(Plan plan) {
        for (Request req : plan.getRequests()) {
            setObjectType(req.getObjectType());
            String id = req.getIdentity();
            Map<String, Object> args = req.getArguments();
            switch (req.getOperation()) {
                case Create: req.setResult(create(id, req.getItems())); break;
                case Update: req.setResult(update(id, req.getItems())); break;
                case Delete: req.setResult(delete(id, args)); break;
                case Enable: req.setResult(enable(id, args)); break;
                case Disable: req.setResult(disable(id, args)); break;
                default: req.setResult(unlock(id, args));
            }
        }
    }

    private UnsupportedOperationException unsupported(String op) {
        return new UnsupportedOperationException(getClass().getSimpleName() + " does not support " + op);
    }
}
