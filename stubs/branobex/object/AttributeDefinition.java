// Stand-in for the branobex host's schema attribute (branobex.object.AttributeDefinition).
package branobex.object;

public class AttributeDefinition {

    private String name;
    private String type;
    private String description;
    private boolean required;
    private Object defaultValue;
    private boolean multi;
    private boolean group;
    private boolean entitlement;
    private String internalName;

    public AttributeDefinition(String name, String type) {
        this(name, type, null);
    }

    public AttributeDefinition(String name, String type, String description) {
        this(name, type, description, false);
    }

    public AttributeDefinition(String name, String type, String description, boolean required) {
        this(name, type, description, required, null);
    }

    public AttributeDefinition(String name, String type, String description, boolean required, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getInternalOrName() {
        return internalName != null ? internalName : name;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public boolean isMultiValued() {
        return multi;
    }

    public void setMultiValued(boolean multi) {
        this.multi = multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setEntitlement(boolean entitlement) {
        this.entitlement = entitlement;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public String toString() {
        return name + " (" + type + (multi ? ", multi" : "") + (entitlement ? ", entitlement" : "")
            + (group ? ", group" : "") + (required ? ", required" : "")
            + (defaultValue != null ? ", default " + defaultValue : "") + (description != null ? ": " + description : "") + ")";
    }
}
