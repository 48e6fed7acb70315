package branobex.connector.sap.tables.conditions;

import java.util.List;

import com.sap.conn.jco.JCoTable;

/**
 * Writes WHERE conditions into the OPTIONS table (column TEXT) of RFC_READ_TABLE.
 */
public interface OptionsTableConditionSettingStrategy {

    void setConditionsOnOptionsTable(List<String> conditions, JCoTable options);
}
