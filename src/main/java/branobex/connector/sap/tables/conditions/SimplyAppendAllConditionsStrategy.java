package branobex.connector.sap.tables.conditions;

import java.util.List;

import com.sap.conn.jco.JCoTable;

/**
 * One OPTIONS row per condition, as given: the conditions already carry their AND/OR.
 */
public class SimplyAppendAllConditionsStrategy implements OptionsTableConditionSettingStrategy {

    @Override
    public void setConditionsOnOptionsTable(List<String> conditions, JCoTable options) {
        if (conditions == null) {
            return;
        }
        for (String condition : conditions) {
            options.appendRow();
            options.setValue("TEXT", condition);
        }
    }
}
