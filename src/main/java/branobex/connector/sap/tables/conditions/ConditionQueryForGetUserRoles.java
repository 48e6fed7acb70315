package branobex.connector.sap.tables.conditions;

import java.util.List;

import com.sap.conn.jco.JCoTable;

import branobex.connector.SPBAPIConstants;

/**
 * For "?? in && AND ?? LE && AND ?? GE &&" on the user-role table: the user ids IN, then VALID_FROM
 * and VALID_TO against the timestamp passed in place of the field list.
 */
public class ConditionQueryForGetUserRoles implements ConditionQueryStrategyForSPBAPI {

    @Override
    public void setConditionQuerySPBAPI(List<List<String>> values, String timestamp, JCoTable listConditions) {
        new SimpleConditionQueryForSPBAPI().setConditionQuerySPBAPI(values, SPBAPIConstants.USER_ID, listConditions);
        listConditions.appendRow();
        listConditions.setValue(SPBAPIConstants.FIELD, SPBAPIConstants.VALID_FROM);
        listConditions.setValue(SPBAPIConstants.VALUE, timestamp);
        listConditions.appendRow();
        listConditions.setValue(SPBAPIConstants.FIELD, SPBAPIConstants.VALID_TO);
        listConditions.setValue(SPBAPIConstants.VALUE, timestamp);
    }
}
