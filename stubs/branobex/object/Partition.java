// Stand-in for the branobex host's iteration partition (branobex.object.Partition).
package branobex.object;

public class Partition {

    private String name;
    private String objectType;
    private int size;
    private Attributes<String, Object> attributes = new Attributes<String, Object>();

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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public void setAttributes(Attributes<String, Object> attributes) {
        this.attributes = attributes;
    }

    public Object getAttribute(String name) {
        return attributes == null ? null : attributes.get(name);
    }

    @Override
    public String toString() {
        return "Partition " + name + " (" + objectType + ", size " + size + ") " + attributes;
    }
}
