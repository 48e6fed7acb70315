// Stand-in for the branobex host's object schema (branobex.object.Schema).
package branobex.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an object type's identity, display and instance attribute names, and its attribute
 * definitions in insertion order; getAttributeDefinition scans that list and gives the first
 * definition with an equal name, or null, and getAttributes returns the live list, so a caller's
 * additions change the schema.
 */
public class Schema {

    private String objectType;
    private String nativeObjectType;
    private String identityAttribute;
    private String displayAttribute;
    private String instanceAttribute;
    private boolean includePermissions;
    private List<AttributeDefinition> attributes = new ArrayList<AttributeDefinition>();

    public Schema(String objectType, String nativeObjectType) {
        this.objectType = objectType;
        this.nativeObjectType = nativeObjectType;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getIdentityAttribute() {
        return identityAttribute;
    }

    public void setIdentityAttribute(String identityAttribute) {
        this.identityAttribute = identityAttribute;
    }

    public String getDisplayAttribute() {
        return displayAttribute;
    }

    public void setDisplayAttribute(String displayAttribute) {
        this.displayAttribute = displayAttribute;
    }

    public String getInstanceAttribute() {
        return instanceAttribute;
    }

    public void setInstanceAttribute(String instanceAttribute) {
        this.instanceAttribute = instanceAttribute;
    }

    public boolean includePermissions() {
        return includePermissions;
    }

    public void setIncludePermissions(boolean includePermissions) {
        this.includePermissions = includePermissions;
    }

    public void addAttributeDefinition(AttributeDefinition def) {
        attributes.add(def);
    }

    public void addAttributeDefinition(String name, String type) {
        addAttributeDefinition(new AttributeDefinition(name, type));
    }

    public void addAttributeDefinition(String name, String type, String description) {
        addAttributeDefinition(new AttributeDefinition(name, type, description));
    }

    public void addMultiValuedAttributeDefinition(String name, String type, String description) {
        AttributeDefinition def = new AttributeDefinition(name, type, description);
        def.setMultiValued(true);
        addAttributeDefinition(def);
    }

    public AttributeDefinition getAttributeDefinition(String name) {
        for (AttributeDefinition def : attributes)
            if (def.getName().equals(name))
                return def;
        return null;
    }

    public List<AttributeDefinition> getAttributes() {
        return attributes;
    }

    public List<String> getAttributeNames() {
        List<String> names = new ArrayList<String>();
        for (AttributeDefinition def : attributes)
            names.add(def.getName());
        return names;
    }

    public List<String> getAttributeInternalOrNames() {
        List<String> names = new ArrayList<String>();
        for (AttributeDefinition def : attributes)
            names.add(def.getInternalOrName());
        return names;
    }

    @Override
    public String toString() {
        return objectType + " (native " + nativeObjectType + ", identity " + identityAttribute + ", display "
            + displayAttribute + "): " + attributes;
    }
}
