// Stand-in for the branobex host's application definition (branobex.object.Application): name, type,
// a live attribute map, the schemas, the owner and the rules (rule name -> Java class name).
package branobex.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Application {

    public enum Feature {
        AUTHENTICATE, DIRECT_PERMISSIONS, ENABLE, MANAGER_LOOKUP, NO_AGGREGATION, NO_RANDOM_ACCESS,
        PASSWORD, PROVISIONING, SEARCH, UNLOCK
    }

    private String name;
    private String type;
    private Attributes<String, Object> attributes = new Attributes<String, Object>();
    private List<Schema> schemas = new ArrayList<Schema>();
    private Map<String, String> rules = new HashMap<String, String>();
    private Identity owner;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Attributes<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttribute(String name, Object value) {
        if (value == null)
            attributes.remove(name);
        else
            attributes.put(name, value);
    }

    public Object getAttributeValue(String name) {
        return attributes.get(name);
    }

    public String getStringAttributeValue(String name) {
        return attributes.getString(name);
    }

    public boolean getBooleanAttributeValue(String name) {
        return attributes.getBoolean(name);
    }

    public Identity getOwner() {
        return owner;
    }

    public void setOwner(Identity owner) {
        this.owner = owner;
    }

    public List<Schema> getSchemas() {
        return schemas;
    }

    public Schema getSchema(String objectType) {
        for (Schema schema : schemas)
            if (schema.getObjectType().equals(objectType))
                return schema;
        return null;
    }

    public Map<String, String> getRules() {
        return rules;
    }
}
