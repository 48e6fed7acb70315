/*
 * Holds one authorization entry: an object name, a field name and a low/high value range. The
 * range setters normalise their input before storing it. getAuthObjKey and toMap give a joined key
 * and a map view with fixed key names. The class is also a Comparator that orders entries by
 * object name, then field name.
 */
package branobex.connector;

import connector.common.Util;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SAPAuthObject implements Comparator<SAPAuthObject> {

    private static final String CONSTANT_KEY_AUTH_OBJECT = "AuthorizationObject";

    private static final String CONSTANT_KEY_FIELD_NAME = "FieldName";

    private static final String CONSTANT_KEY_VALUE_TO = "ValueTo";

    private static final String CONSTANT_KEY_VALUE_FROM = "ValueFrom";

    String authObject;

    String field;

    String valueFrom;

    String valueTo;

    public SAPAuthObject() {
    }

    public void setAuthObjName(final String authName) {
        this.authObject = authName;
    }

    public String getAuthObjName() {
        return authObject;
    }

    public void setFieldName(final String field) {
        this.field = field;
    }

    public String getFieldName() {
        return field;
    }

    /**
     * When Util.isNotNullOrEmpty accepts the input it is stored trimmed, e.g. " 01 " becomes "01";
     * otherwise the field is set to null, so getLowValue returns null rather than an empty string.
     */
    public void setLowValue(final String valueFrom) {
        if (Util.isNotNullOrEmpty(valueFrom)) {
            this.valueFrom = valueFrom.trim();
        }
        else {
            this.valueFrom = null;
        }
    }

    public String getLowValue() {
        return valueFrom;
    }

    /**
     * Same rule as setLowValue, applied to the upper bound of the range.
     */
    public void setHighValue(final String valueTo) {
        if (Util.isNotNullOrEmpty(valueTo)) {
            this.valueTo = valueTo.trim();
        }
        else {
            this.valueTo = null;
        }
    }

    public String getHighValue() {
        return valueTo;
    }

    /**
     * Joins name and field with "+", e.g. "OBJ" and "FLD" give "OBJ+FLD"; a null part appears as
     * the text "null".
     */
    public String getAuthObjKey() {
        return authObject + "+" + field;
    }

    /**
     * Uses only the object and field names, so entries that differ only in their value range
     * compare as equal. Both names must be non-null on both arguments, since compareTo is called
     * on them directly.
     */
    @Override
    public int compare(final SAPAuthObject o1, final SAPAuthObject o2) {
        /*
         * Compares two SAPAuthObject objects or instances
         */
        int c = o1.getAuthObjName().compareTo(o2.getAuthObjName());

        if (c == 0) {
            c = o1.getFieldName().compareTo(o2.getFieldName());
        }

        return c;
    }

    public Map<String, Object> toMap() {
        /*
         * Operation : Adds AuthObjName, FieldName, ValueFrom, ValueTo to map
         */
        Map<String, Object> tempMap = new LinkedHashMap<String, Object>();
        tempMap.put(CONSTANT_KEY_AUTH_OBJECT, this.authObject);
        tempMap.put(CONSTANT_KEY_FIELD_NAME, this.field);
        tempMap.put(CONSTANT_KEY_VALUE_FROM, this.valueFrom);
        tempMap.put(CONSTANT_KEY_VALUE_TO, this.valueTo);
        return tempMap;
    }
}
