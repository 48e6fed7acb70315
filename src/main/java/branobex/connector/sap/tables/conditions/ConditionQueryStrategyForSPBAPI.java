package branobex.connector.sap.tables.conditions;

import java.util.List;

import com.sap.conn.jco.JCoTable;

/**
 * Fills LIST_CONDITIONS of the custom read-table function module: one row (FIELD, VALUE) per
 * "??" placeholder of LIST_QUERY, in order; the values of an IN condition are joined with ",".
 */
public interface ConditionQueryStrategyForSPBAPI {

    void setConditionQuerySPBAPI(List<List<String>> values, String fields, JCoTable listConditions);
}
