/*
 * Flattens all buckets into one list and writes a single LIST_CONDITIONS row for the one field.
 */
package branobex.connector.sap.tables.conditions;

import java.util.ArrayList;
import java.util.List;

import com.sap.conn.jco.JCoTable;

import branobex.connector.SPBAPIConstants;

/**
 * One field in one IN placeholder: the values of all lists (buckets) joined into one row.
 */
public class SimpleConditionQueryForSPBAPI implements ConditionQueryStrategyForSPBAPI {

    @Override
    public void setConditionQuerySPBAPI(List<List<String>> values, String fields, JCoTable listConditions) {
        if (values == null || fields == null) {
            return;
        }
        // Bucket order is kept and duplicates stay: [[a,b],[c]] gives VALUE a,b,c. An empty outer
        // list still appends a row, with an empty VALUE.
        List<String> all = new ArrayList<>();
        for (List<String> bucket : values) {
            all.addAll(bucket);
        }
        listConditions.appendRow();
        listConditions.setValue(SPBAPIConstants.FIELD, fields);
        listConditions.setValue(SPBAPIConstants.VALUE, String.join(",", all));
    }
}
