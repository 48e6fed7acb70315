// Stand-in for the eldevan host's iteration partition (eldevan.Partition).
package eldevan;

import java.util.HashMap;
import java.util.Map;

public class Partition {

    private String name;
    private String objectType;
    private Map<String, Object> attributes = new HashMap<String, Object>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public String toString() {
        return "Partition " + name + " (" + objectType + ") " + attributes;
    }
}
