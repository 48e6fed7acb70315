// Stand-in for the eldevan host's connector configuration (eldevan.ConnectorConfig): the live attribute map
// of an application and its schemas by object type. A typed attribute "name" of type t is read as "t.name",
// falling back to "name".
package eldevan;

import java.util.HashMap;
import java.util.Map;

public class ConnectorConfig {

    private final Map<String, Object> config;
    private final Map<String, Schema> schemas = new HashMap<String, Schema>();

    public ConnectorConfig(Map<String, Object> config) {
        this.config = config;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public Object getAttribute(String name) {
        return config.get(name);
    }

    public void setAttribute(String name, Object value) {
        config.put(name, value);
    }

    public String getString(String name) {
        Object value = config.get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = config.get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString().trim());
    }

    public String getTypedAttribute(String name, String objectType) {
        String value = objectType == null ? null : getString(objectType + "." + name);
        return value != null ? value : getString(name);
    }

    public Schema getSchema(String objectType) {
        return schemas.get(objectType);
    }

    public Map<String, Schema> getSchemas() {
        return schemas;
    }
}
