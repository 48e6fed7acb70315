// Stand-in for the SAP system's generic table-reading function modules: RFC_READ_TABLE and the
// connector's custom read-table module (named by SPBAPIConstants), computed from the in-memory tables.
package sapsystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import branobex.connector.SPBAPIConstants;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;

public final class ReadTableModules {
    private ReadTableModules() {
    }

    public static void install() {
        SapSystem.type("OPTIONS", "TEXT");
        SapSystem.type("FIELDS", "FIELDNAME OFFSET LENGTH TYPE FIELDTEXT");
        SapSystem.type("DATA", "WA");
        SapSystem.type("LINE", "LINE");
        SapSystem.type("SEL_COLUMN", "FIELDNAME");
        SapSystem.type("LIST_CONDITIONS", "FIELD VALUE");
        SapSystem.type("IM_TAB_DTLS", "IM_TABLENAM");
        SapSystem.register("RFC_READ_TABLE", "I: QUERY_TABLE DELIMITER NO_DATA ROWSKIPS:I ROWCOUNT:I; E: ET_DATA*LINE;"
                + " T: OPTIONS FIELDS DATA", ReadTableModules::rfcReadTable);
        String custom = "I: IM_TAB_DTLS@ DELIMITER PAGE_SIZE:I ROWSKIPS:I GETCOUNT LIST_QUERY*LINE SEL_COLUMN* LIST_CONDITIONS*;"
                + " E: SAIL_DATA*LINE RESULT_COUNT:I";
        SapSystem.register(SPBAPIConstants.SAIL_READ_TABLE, custom, ReadTableModules::customReadTable);
        SapSystem.register(SPBAPIConstants.SAIL_READ_TABLE_LEG, custom, ReadTableModules::customReadTable);
    }

    /** Selects rows of a table: where-text, columns (empty = all), skip and count (0 = all). */
    static List<String> select(SapSystem sys, String table, String where, List<String> fields, String delimiter,
            int skip, int count, boolean checkAuthority) throws JCoException {
        List<Map<String, String>> rows = sys.rows(table);
        if (rows == null || table.isEmpty()) {
            throw new AbapException("TABLE_NOT_AVAILABLE", "Table " + table + " is not available");
        }
        // Authority here comes only from the restrictedTables setting, not from the caller's
        // authorizations as SAP checks them.
        if (checkAuthority && sys.settingContains("restrictedTables", table)) {
            throw new AbapException("NOT_AUTHORIZED", "No authorization to read table " + table);
        }
        List<String> columns = sys.columns(table);
        for (String f : fields) {
            if (!columns.contains(f)) {
                throw new AbapException("FIELD_NOT_VALID", "Field " + f + " is not a field of " + table);
            }
        }
        Predicate<Map<String, String>> test;
        try {
            test = Where.parse(where, columns);
        } catch (IllegalArgumentException e) {
            throw new AbapException("OPTION_NOT_VALID", e.getMessage());
        }
        List<String> out = new ArrayList<>();
        int seen = 0;
        for (Map<String, String> row : new ArrayList<>(rows)) {
            if (!test.test(row) || seen++ < skip) {
                continue;
            }
            if (count > 0 && out.size() >= count) {
                break;
            }
            List<String> values = new ArrayList<>();
            for (String f : fields.isEmpty() ? columns : fields) {
                values.add(row.getOrDefault(f, ""));
            }
            // Values are joined without padding to their field widths, and no line is checked
            // against the width of DATA. So DATA_BUFFER_EXCEEDED never arises here, as it can in
            // SAP.
            out.add(String.join(delimiter, values));
        }
        return out;
    }

    private static int intIn(JCoFunction f, String name) {
        String v = SapSystem.in(f, name);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static void rfcReadTable(JCoFunction f, SapSystem sys, String user) throws JCoException {
        JCoParameterList t = f.getTableParameterList();
        String table = SapSystem.in(f, "QUERY_TABLE").toUpperCase();
        StringBuilder where = new StringBuilder();
        for (Map<String, String> r : SapSystem.read(t.getTable("OPTIONS"))) {
            where.append(r.get("TEXT")).append(' ');
        }
        JCoTable fieldsTable = t.getTable("FIELDS");
        List<String> fields = new ArrayList<>();
        for (Map<String, String> r : SapSystem.read(fieldsTable)) {
            fields.add(r.get("FIELDNAME").trim().toUpperCase());
        }
        List<String> lines = select(sys, table, where.toString(), fields, SapSystem.in(f, "DELIMITER"),
                intIn(f, "ROWSKIPS"), intIn(f, "ROWCOUNT"), true);
        if (fields.isEmpty()) {
            for (String c : sys.columns(table)) {
                // Only FIELDNAME and TYPE C are filled, and only when FIELDS came in empty. SAP
                // fills OFFSET, LENGTH, TYPE and FIELDTEXT from the dictionary for every field.
                SapSystem.append(fieldsTable, Map.of("FIELDNAME", c, "TYPE", "C"));
            }
        }
        JCoTable data = t.getTable("DATA");
        JCoTable etData = f.getExportParameterList().getTable("ET_DATA");
        data.clear();
        if (SapSystem.in(f, "NO_DATA").isEmpty()) {
            for (String l : lines) {
                SapSystem.append(data, Map.of("WA", l));
                SapSystem.append(etData, Map.of("LINE", l));
            }
        }
    }

    /**
     * LIST_QUERY holds terms "?? op &&" joined by AND/OR; the i-th LIST_CONDITIONS row gives the
     * i-th term's FIELD and VALUE (IN values joined with ","; empty values dropped).
     */
    static void customReadTable(JCoFunction f, SapSystem sys, String user) throws JCoException {
        JCoParameterList in = f.getImportParameterList();
        String table = in.getStructure("IM_TAB_DTLS").getString("IM_TABLENAM").trim().toUpperCase();
        StringBuilder query = new StringBuilder();
        for (Map<String, String> r : SapSystem.read(in.getTable("LIST_QUERY"))) {
            query.append(r.get("LINE")).append(' ');
        }
        List<Map<String, String>> conds = SapSystem.read(in.getTable("LIST_CONDITIONS"));
        StringBuilder where = new StringBuilder();
        String[] parts = query.toString().split("\\?\\?", -1);
        where.append(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            int amp = parts[i].indexOf("&&");
            if (amp < 0 || i > conds.size()) {
                throw new AbapException("OPTION_NOT_VALID", "Query term " + i + " has no condition: " + query);
            }
            String op = parts[i].substring(0, amp).trim().toUpperCase();
            Map<String, String> c = conds.get(i - 1);
            List<String> values = new ArrayList<>();
            for (String v : c.get("VALUE").split(",")) {
                if (!v.trim().isEmpty()) {
                    values.add("'" + v.trim().replace("'", "''") + "'");
                }
            }
            String field = c.get("FIELD").trim();
            if (op.equals("IN")) {
                where.append(values.isEmpty() ? "NOT " + field + " LIKE '%'" : field + " IN (" + String.join(",", values) + ")");
            } else {
                where.append(field).append(' ').append(op).append(' ').append(values.isEmpty() ? "''" : values.get(0));
            }
            where.append(parts[i].substring(amp + 2));
        }
        List<String> fields = new ArrayList<>();
        for (Map<String, String> r : SapSystem.read(in.getTable("SEL_COLUMN"))) {
            fields.add(r.get("FIELDNAME").trim().toUpperCase());
        }
        int pageSize = intIn(f, "PAGE_SIZE");
        List<String> lines = select(sys, table, where.toString(), fields, SapSystem.in(f, "DELIMITER"),
                intIn(f, "ROWSKIPS"), pageSize, false);
        JCoParameterList out = f.getExportParameterList();
        if (!SapSystem.in(f, "GETCOUNT").isEmpty()) {
            out.setValue("RESULT_COUNT", select(sys, table, where.toString(), fields, "", 0, 0, false).size());
            return;
        }
        JCoTable data = out.getTable("SAIL_DATA");
        for (String l : lines) {
            SapSystem.append(data, Map.of("LINE", l));
        }
    }
}
