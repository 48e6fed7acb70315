// Stand-in for the branobex host's resource object (branobex.object.ResourceObject): one object read from
// an application. Its map form uses the keys identity, displayName, objectType, instance, delete, attributes.
package branobex.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ResourceObject {

    private String identity;
    private String displayName;
    private String objectType;
    private String instance;
    private boolean delete;
    private Attributes<String, Object> attributes = new Attributes<String, Object>();

    public ResourceObject() {
    }

    public ResourceObject(String identity, String displayName, String objectType) {
        this.identity = identity;
        this.displayName = displayName;
        this.objectType = objectType;
    }

    @SuppressWarnings("unchecked")
    public ResourceObject(Map<String, Object> map) {
        this((String) map.get("identity"), (String) map.get("displayName"), (String) map.get("objectType"));
        instance = (String) map.get("instance");
        Object del = map.get("delete");
        delete = del != null && Boolean.parseBoolean(del.toString());
        if (map.get("attributes") instanceof Map)
            attributes.putAll((Map<String, Object>) map.get("attributes"));
    }

    public Object get(String attr) {
        return attributes.get(attr);
    }

    public List<String> getStringList(String attr) {
        Object value = attributes.get(attr);
        if (value == null)
            return null;
        List<String> list = new ArrayList<String>();
        for (Object v : value instanceof Collection ? (Collection<?>) value : Arrays.asList(value))
            list.add(v == null ? null : v.toString());
        return list;
    }

    public Attributes<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes<String, Object> attributes) {
        this.attributes = attributes;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    @Override
    public String toString() {
        return "{identity=" + identity + ", displayName=" + displayName + ", objectType=" + objectType
            + (instance != null ? ", instance=" + instance : "") + (delete ? ", delete=true" : "")
            + ", attributes=" + attributes + "}";
    }
}
