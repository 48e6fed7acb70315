package branobex.connector.sap.tables.conditions;

import java.util.List;

import com.sap.conn.jco.JCoTable;

/**
 * One OPTIONS row per condition; every condition after the first is joined with " OR " when it is
 * an IN condition and with " AND " otherwise.
 */
public class AppendConditionsWithCompositeLogicalOperationsStrategy implements OptionsTableConditionSettingStrategy {

    @Override
    public void setConditionsOnOptionsTable(List<String> conditions, JCoTable options) {
        if (conditions == null) {
            return;
        }
        for (int i = 0; i < conditions.size(); i++) {
            String condition = conditions.get(i);
            options.appendRow();
            if (i > 0) {
                condition = (condition.contains(" IN ") ? " OR " : " AND ") + condition;
            }
            options.setValue("TEXT", condition);
        }
    }
}
