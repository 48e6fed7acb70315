package branobex.connector.sap.tables.conditions;

import java.util.List;

import com.sap.conn.jco.JCoTable;

import branobex.connector.SPBAPIConstants;

/**
 * For "?? EQ && AND ?? EQ &&": the field argument is "FIELD#value" (CONNECTOR_GRP or CONNECTOR),
 * then ROLE_NAME equal to the first value.
 */
public class ConditionQueryForRoleUUID implements ConditionQueryStrategyForSPBAPI {

    @Override
    public void setConditionQuerySPBAPI(List<List<String>> values, String fieldAndValue, JCoTable listConditions) {
        int at = fieldAndValue.indexOf(SPBAPIConstants.DELIMITER_HASH);
        listConditions.appendRow();
        listConditions.setValue(SPBAPIConstants.FIELD, fieldAndValue.substring(0, at));
        listConditions.setValue(SPBAPIConstants.VALUE, fieldAndValue.substring(at + 1));
        listConditions.appendRow();
        listConditions.setValue(SPBAPIConstants.FIELD, SPBAPIConstants.ROLE_NAME);
        listConditions.setValue(SPBAPIConstants.VALUE, values.get(0).get(0));
    }
}
