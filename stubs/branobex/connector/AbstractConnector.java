// Stand-in for the branobex host's connector base class (branobex.connector.AbstractConnector): access to the
// Application and its schemas/config, connector state (saved into the application's attributes), rules (the
// app's "rules" map names a class implementing Function<Map<String,Object>,Object>), the static value helpers,
// and a default for every operation a connector does not implement.
package branobex.connector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectRequest;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;

public abstract class AbstractConnector implements Connector {

    private final Application application;
    private final Map<String, Object> connectorState = new HashMap<String, Object>();

    public AbstractConnector(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public ConnectorServices getConnectorServices() {
        return new ConnectorServices();
    }

    /* ---------- operations: defaults for what a connector does not implement ---------- */

    public String getConnectorType() {
        return application.getType();
    }

    public List<Schema> getDefaultSchemas() {
        return new ArrayList<Schema>();
    }

    public List<AttributeDefinition> getDefaultAttributes() {
        return new ArrayList<AttributeDefinition>();
    }

    public List<Application.Feature> getSupportedFeatures() {
        return new ArrayList<Application.Feature>();
    }

    public void testConfiguration() throws ConnectorException {
    }

    public ResourceObject getObject(String objectType, String identity, Map<String, Object> options)
        throws ConnectorException {
        throw unsupported("getObject");
    }

    public CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter, Map<String, Object> options)
        throws ConnectorException {
        throw unsupported("iterateObjects");
    }

    public CloseableIterator<ResourceObject> iterateObjects(Partition partition) throws ConnectorException {
        throw unsupported("iterateObjects(Partition)");
    }

    public List<Partition> getIteratorPartitions(String objectType, int suggestedPartitionCount, Filter filter,
        Map<String, Object> ops) throws ConnectorException {
        throw unsupported("getIteratorPartitions");
    }

    public ProvisioningResult provision(ProvisioningPlan plan) throws ConnectorException, GeneralException {
        throw unsupported("provision");
    }

    public ProvisioningResult checkStatus(String id) throws ConnectorException, GeneralException {
        throw unsupported("checkStatus");
    }

    public ResourceObject authenticate(String user, String password) throws ConnectorException {
        throw unsupported("authenticate");
    }

    private UnsupportedOperationException unsupported(String op) {
        return new UnsupportedOperationException(getClass().getSimpleName() + " does not support " + op);
    }

    /* ---------- schemas and configuration ---------- */

    /** The application's schema of the type, else the connector's default schema of that type. */
    public Schema getSchema(String objectType) throws SchemaNotDefinedException {
        Schema schema = getSchema(objectType, false);
        if (schema == null)
            throw new SchemaNotDefinedException("No schema defined for object type: " + objectType);
        return schema;
    }

    public Schema getSchema(String objectType, boolean throwIfMissing) {
        Schema schema = application.getSchema(objectType);
        if (schema == null)
            for (Schema s : getDefaultSchemas())
                if (s.getObjectType().equals(objectType))
                    schema = s;
        if (schema == null && throwIfMissing)
            throw new IllegalArgumentException("No schema defined for object type: " + objectType);
        return schema;
    }

    public boolean isAccount(Schema schema) {
        return schema != null && "account".equals(schema.getObjectType());
    }

    /** Account schema config is the application attribute "key"; other types read "type.key". */
    public Object getSchemaConfig(Schema schema, String key, boolean isAccount) {
        return getAttribute(isAccount ? key : schema.getObjectType() + "." + key);
    }

    public Object getRequiredSchemaConfig(Schema schema, String key) throws InvalidConfigurationException {
        Object value = getSchemaConfig(schema, key, isAccount(schema));
        if (value == null)
            throw new InvalidConfigurationException("Missing required schema configuration: " + key);
        return value;
    }

    public Object getAttribute(String name) {
        return application.getAttributeValue(name);
    }

    public String getStringAttribute(String name) {
        return application.getStringAttributeValue(name);
    }

    public boolean getBooleanAttribute(String name) {
        return application.getBooleanAttributeValue(name);
    }

    public int getIntAttribute(String name) {
        Object value = getAttribute(name);
        if (value instanceof Number)
            return ((Number) value).intValue();
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List getListAttribute(String name) {
        Object value = getAttribute(name);
        return value instanceof String ? buildStringList((String) value, true) : (List) value;
    }

    /** The stand-in application keeps secrets in clear text, so "decrypting" returns the stored value. */
    public String getEncryptedAttribute(String name) throws GeneralException {
        return getDecryptedAttributeValue(getStringAttribute(name));
    }

    public String getDecryptedAttributeValue(String encrypted) throws GeneralException {
        return encrypted;
    }

    /** A feature flag is read from the application attribute of that name. */
    public Object getFeatureFlagValue(String flag, boolean defaultValue) {
        Object value = getAttribute(flag);
        return value != null ? value : Boolean.valueOf(defaultValue);
    }

    /* ---------- connector state: saved into the application's attributes ---------- */

    public void setConnectorState(String key, Object value) {
        connectorState.put(key, value);
    }

    public void saveConnectorState() {
        saveConnectorState(connectorState);
        connectorState.clear();
    }

    public void saveConnectorState(Map<String, Object> state) {
        if (state != null)
            for (Map.Entry<String, Object> e : state.entrySet())
                application.setAttribute(e.getKey(), e.getValue());
    }

    /* ---------- host services ---------- */

    /** Creates the named connector class with this connector's Application. */
    public Connector getRealConnector(String className) throws ConnectorException {
        try {
            return (Connector) Class.forName(className).getConstructor(Application.class).newInstance(application);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof ConnectorException)
                throw (ConnectorException) e.getCause();
            throw new ConnectorException(e.getCause());
        } catch (Throwable t) {
            throw new ConnectorException(t);
        }
    }

    @SuppressWarnings("unchecked")
    public Object runRule(String ruleName, Map<String, Object> context) throws GeneralException {
        String className = application.getRules().get(ruleName);
        if (className == null)
            throw new GeneralException("Rule not found: " + ruleName);
        try {
            Function<Map<String, Object>, Object> rule = (Function<Map<String, Object>, Object>) Class.forName(className)
                .getDeclaredConstructor().newInstance();
            return rule.apply(context);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new GeneralException("Rule " + ruleName + " failed: " + e, e);
        }
    }

    /** A copy of the plan that is safe to log: values of attributes whose name holds "password" are masked. */
    public ProvisioningPlan getLoggingPlan(ProvisioningPlan plan) {
        ProvisioningPlan copy = new ProvisioningPlan();
        copy.setNativeIdentity(plan.getNativeIdentity());
        copy.getArguments().putAll(plan.getArguments());
        copy.getRequesters().addAll(plan.getRequesters());
        for (AbstractRequest req : plan.getAllRequests()) {
            AbstractRequest reqCopy = req.isGroupRequest() ? new ObjectRequest(req.getType()) : new AccountRequest();
            reqCopy.setApplication(req.getApplication());
            reqCopy.setOp(req.getOp());
            reqCopy.setNativeIdentity(req.getNativeIdentity());
            reqCopy.getArguments().putAll(req.getArguments());
            for (AttributeRequest ar : req.getAttributeRequests()) {
                boolean secret = ar.getName().toLowerCase().contains("password");
                AttributeRequest arCopy = new AttributeRequest(ar.getName(), ar.getOp(), secret ? "****" : ar.getValue());
                arCopy.getArguments().putAll(ar.getArguments());
                reqCopy.add(arCopy);
            }
            copy.add(reqCopy);
        }
        return copy;
    }

    /**
     * Whether the failed request should be retried: true when the exception's text contains one of the
     * retryable errors (the given list, else the application attribute "retryableErrors"); the result is
     * then marked "retry" and carries the error.
     */
    public boolean shouldRetry(Exception e, List<String> retryableErrors, ProvisioningResult result) {
        List errors = retryableErrors != null ? retryableErrors : getListAttribute("retryableErrors");
        String text = String.valueOf(e);
        if (errors != null)
            for (Object error : errors)
                if (error != null && text.contains(error.toString())) {
                    if (result != null) {
                        result.setStatus("retry");
                        result.addError(e);
                    }
                    return true;
                }
        return false;
    }

    /* ---------- static value helpers ---------- */

    /** Coerces a value to the definition's type: string/secret to text, int, long, boolean parsed. */
    public static Object coerceValue(AttributeDefinition def, Object value) {
        if (value == null || def == null || def.getType() == null)
            return value;
        String text = value.toString().trim();
        try {
            switch (def.getType()) {
                case "string":
                case "secret":
                    return value.toString();
                case "int":
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
                case "long":
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
                case "boolean":
                    return value instanceof Boolean ? value : Boolean.valueOf(text);
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** Splits comma-separated text; with trim, each value is trimmed and empty values are dropped. */
    public static List buildStringList(String csv, boolean trim) {
        if (csv == null)
            return null;
        List<String> list = new ArrayList<String>();
        for (String value : csv.split(","))
            if (!trim)
                list.add(value);
            else if (!value.trim().isEmpty())
                list.add(value.trim());
        return list;
    }

    public static List buildList(Object value) {
        if (value == null)
            return null;
        return value instanceof Collection ? new ArrayList<Object>((Collection<?>) value)
            : new ArrayList<Object>(Arrays.asList(value));
    }

    /** The name under which the attribute is found in native data: its internal name, else its name. */
    public static String getEffectiveAttribute(Schema schema, String attrName) {
        if (attrName == null)
            return null;
        AttributeDefinition def = schema.getAttributeDefinition(attrName);
        return def != null ? def.getInternalOrName() : attrName;
    }

    /** Builds a ResourceObject of the schema from a native map: identity, display name, coerced attributes. */
    public static ResourceObject defaultTransformObject(Schema schema, Map<String, Object> src) {
        String identity = (String) coerceValue(new AttributeDefinition("identifier", "string"),
            src.get(getEffectiveAttribute(schema, schema.getIdentityAttribute())));
        String display = schema.getDisplayAttribute() == null ? null
            : (String) coerceValue(new AttributeDefinition("display", "string"),
                src.get(getEffectiveAttribute(schema, schema.getDisplayAttribute())));
        ResourceObject object = new ResourceObject(identity, display, schema.getObjectType());
        Attributes<String, Object> attrs = new Attributes<String, Object>();
        for (AttributeDefinition def : schema.getAttributes()) {
            Object value = src.get(def.getInternalOrName());
            if (value instanceof Collection) {
                List<Object> list = new ArrayList<Object>();
                for (Object v : (Collection<?>) value)
                    list.add(coerceValue(def, v));
                value = list;
            } else if (value != null) {
                value = coerceValue(def, value);
                if (def.isMultiValued())
                    value = buildList(value);
            }
            if (value != null)
                attrs.put(def.getName(), value);
        }
        object.setAttributes(attrs);
        return object;
    }

    /** Base of the connectors' object iterators. */
    public static abstract class AbstractObjectIterator implements CloseableIterator<ResourceObject> {

        private final Schema schema;

        public AbstractObjectIterator(Schema schema) {
            this.schema = schema;
        }

        public Schema getSchema() {
            return schema;
        }
    }
}
