// Stand-in for the eldevan host's object schema (eldevan.Schema): identity attribute and typed attributes.
package eldevan;

import java.util.ArrayList;
import java.util.List;

public class Schema {

    public enum Type { STRING, LONG, DATE, TIME, DATETIME }

    public static class Attribute {

        private final String name;
        private final Type type;

        public Attribute(String name, Type type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name + " (" + type + ")";
        }
    }

    private String identityAttribute;
    private List<Attribute> attributes = new ArrayList<Attribute>();

    public String getIdentityAttribute() {
        return identityAttribute;
    }

    public void setIdentityAttribute(String identityAttribute) {
        this.identityAttribute = identityAttribute;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public List<String> getAttributeNames() {
        List<String> names = new ArrayList<String>();
        for (Attribute a : attributes)
            names.add(a.getName());
        return names;
    }

    public void addAttribute(String name, Type type) {
        attributes.add(new Attribute(name, type));
    }

    @Override
    public String toString() {
        return "identity " + identityAttribute + ": " + attributes;
    }
}
