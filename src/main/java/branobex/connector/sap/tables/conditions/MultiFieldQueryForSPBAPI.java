/*
 * Appends one LIST_CONDITIONS row per field, each holding the comma-joined values of the list at
 * the same position.
 */
package branobex.connector.sap.tables.conditions;

import java.util.List;

import com.sap.conn.jco.JCoTable;

import branobex.connector.SPBAPIConstants;

/**
 * Fields given as "F1/F2/...": placeholder i gets field i and the values of list i.
 */
public class MultiFieldQueryForSPBAPI implements ConditionQueryStrategyForSPBAPI {

    @Override
    public void setConditionQuerySPBAPI(List<List<String>> values, String fields, JCoTable listConditions) {
        if (values == null || fields == null) {
            return;
        }
        String[] names = fields.split(SPBAPIConstants.DELIMITER_SLASH);
        // The shorter side bounds the loop: fields A/B with values [[1,2]] give only (A, "1,2").
        // Null values or fields add no row.
        for (int i = 0; i < names.length && i < values.size(); i++) {
            listConditions.appendRow();
            listConditions.setValue(SPBAPIConstants.FIELD, names[i]);
            listConditions.setValue(SPBAPIConstants.VALUE, String.join(",", values.get(i)));
        }
    }
}
