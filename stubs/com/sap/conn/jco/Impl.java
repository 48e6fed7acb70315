// Stand-in for the SAP Java Connector (JCo) runtime: records, tables, parameter lists, functions and
// destinations kept in memory; function calls and logons are answered by sapsystem.SapSystem.
package com.sap.conn.jco;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import sapsystem.SapSystem;

/**
 * Field specs (see sapsystem.SapSystem): space-separated tokens NAME (CHAR), NAME:D (DATE, kept as
 * yyyyMMdd), NAME:T (TIME, kept as HHmmss), NAME:I (INT), NAME@TYPE (structure), NAME*TYPE (table);
 * an empty TYPE after @ or * means the type named like the field.
 */
final class Impl {
    /**
     * Keeps records, tables and parameter lists as maps of text values, and answers function
     * calls, logons and type lookups through sapsystem.SapSystem instead of a connection to an SAP
     * system. It also accepts some field names that JCo would reject (see meta below), and it
     * knows only the CHAR, DATE, TIME, INT, structure and table kinds.
     */
    private Impl() {
    }

    static final class Meta {
        final String name;
        final char kind; // C D T I S A
        final String type;

        Meta(String name, char kind, String type) {
            this.name = name;
            this.kind = kind;
            this.type = type;
        }
    }

    static LinkedHashMap<String, Meta> parse(String spec, boolean tables) {
        LinkedHashMap<String, Meta> out = new LinkedHashMap<>();
        for (String tok : spec.trim().split("\\s+")) {
            if (tok.isEmpty()) {
                continue;
            }
            int at = tok.indexOf('@'), star = tok.indexOf('*'), colon = tok.indexOf(':');
            Meta m;
            if (at > 0) {
                m = new Meta(tok.substring(0, at), 'S', at + 1 < tok.length() ? tok.substring(at + 1) : tok.substring(0, at));
            } else if (star > 0 || tables) {
                int p = star > 0 ? star : tok.length();
                m = new Meta(tok.substring(0, p), 'A', p + 1 < tok.length() ? tok.substring(p + 1) : tok.substring(0, p));
            } else if (colon > 0) {
                m = new Meta(tok.substring(0, colon), tok.charAt(colon + 1), null);
            } else {
                m = new Meta(tok, 'C', null);
            }
            out.put(m.name, m);
        }
        return out;
    }

    /** The fields of a dictionary type, or null when the type is not defined (a free record). */
    static LinkedHashMap<String, Meta> type(String name) {
        String spec = SapSystem.typeSpec(name);
        return spec == null ? null : parse(spec, false);
    }

    static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern).format(d);
    }

    static Date date(String pattern, String s) {
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            throw new ConversionException(s);
        }
    }

    /** Converts a value to the internal string form of a field kind. */
    static String internal(Meta m, Object v) {
        String s = v == null ? "" : (v instanceof Date ? null : String.valueOf(v).trim());
        switch (m.kind) {
            case 'D':
                if (v instanceof Date) {
                    return fmt("yyyyMMdd", (Date) v);
                }
                if (s.isEmpty() || s.equals("0000-00-00") || s.equals("00000000")) {
                    return "00000000";
                }
                if (s.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    return s.replace("-", "");
                }
                if (s.matches("\\d{8}")) {
                    return s;
                }
                throw new ConversionException("Cannot convert '" + s + "' to DATE field " + m.name);
            case 'T':
                if (v instanceof Date) {
                    return fmt("HHmmss", (Date) v);
                }
                if (s.isEmpty()) {
                    return "000000";
                }
                if (s.matches("\\d{2}:\\d{2}:\\d{2}")) {
                    return s.replace(":", "");
                }
                if (s.matches("\\d{6}")) {
                    return s;
                }
                throw new ConversionException("Cannot convert '" + s + "' to TIME field " + m.name);
            case 'I':
                if (v instanceof Number) {
                    return String.valueOf(((Number) v).intValue());
                }
                try {
                    return s.isEmpty() ? "0" : String.valueOf(Integer.parseInt(s));
                } catch (NumberFormatException e) {
                    throw new ConversionException("Cannot convert '" + s + "' to INT field " + m.name);
                }
            case 'S':
            case 'A':
                throw new ConversionException("Field " + m.name + " is not elementary");
            default:
                return v instanceof Date ? fmt("yyyyMMdd", (Date) v) : s;
        }
    }

    /** Common record behaviour; target() is the record the field operations act on. */
    abstract static class Base implements JCoRecord {
        final LinkedHashMap<String, Meta> metas; // null: free record, fields made as they are set
        final boolean grow;

        Base(LinkedHashMap<String, Meta> metas, boolean grow) {
            this.metas = metas;
            this.grow = grow;
        }

        abstract Rec target();

        String label() {
            return "record";
        }

        Meta meta(String name, boolean set) {
            String n = name.toUpperCase();
            Rec r = target();
            Meta m = metas != null ? metas.get(n) : null;
            if (m == null && r.extra != null) {
                m = r.extra.get(n);
            }
            // JCo throws JCoRuntimeException for any field name that is not in the metadata. Here,
            // in a record with no defined type, or in a growing record such as an import list,
            // setting an unknown name adds a CHAR field to the record. Reading an unknown name
            // from a record with no defined type returns an empty CHAR field instead of throwing.
            if (m == null && (metas == null || (set && grow))) {
                if (!set && metas == null) {
                    return new Meta(n, 'C', null);
                }
                m = new Meta(n, 'C', null);
                if (r.extra == null) {
                    r.extra = new LinkedHashMap<>();
                }
                r.extra.put(n, m);
            }
            if (m == null) {
                throw new JCoRuntimeException("Field " + n + " is not a member of " + label());
            }
            return m;
        }

        List<Meta> fields() {
            List<Meta> out = new ArrayList<>();
            if (metas != null) {
                out.addAll(metas.values());
            }
            Rec r = metas == null || grow ? target() : null;
            if (r != null && r.extra != null) {
                out.addAll(r.extra.values());
            }
            return out;
        }

        public String getString(String name) {
            Meta m = meta(name, false);
            if (m.kind == 'S' || m.kind == 'A') {
                return "";
            }
            String v = target().raw(m);
            switch (m.kind) {
                case 'D':
                    return v.substring(0, 4) + "-" + v.substring(4, 6) + "-" + v.substring(6, 8);
                case 'T':
                    return v.substring(0, 2) + ":" + v.substring(2, 4) + ":" + v.substring(4, 6);
                default:
                    return v;
            }
        }

        public Object getValue(String name) {
            Meta m = meta(name, false);
            Rec r = target();
            switch (m.kind) {
                case 'S':
                    return r.child(m);
                case 'A':
                    return r.child(m);
                case 'D':
                    return r.raw(m).equals("00000000") ? null : date("yyyyMMdd", r.raw(m));
                case 'T':
                    return date("HHmmss", r.raw(m));
                case 'I':
                    return Integer.valueOf(r.raw(m));
                default:
                    return r.raw(m);
            }
        }

        public void setValue(String name, Object value) {
            Meta m = meta(name, true);
            target().vals.put(m.name, internal(m, value));
        }

        public void setValue(int index, Object value) {
            List<Meta> f = fields();
            if (index < 0 || index >= f.size()) {
                throw new JCoRuntimeException("Field index " + index + " out of range in " + label());
            }
            setValue(f.get(index).name, value);
        }

        public JCoStructure getStructure(String name) {
            Meta m = meta(name, false);
            if (m.kind != 'S') {
                throw new JCoRuntimeException("Field " + m.name + " is not a structure");
            }
            return (JCoStructure) target().child(m);
        }

        public JCoTable getTable(String name) {
            Meta m = meta(name, false);
            if (m.kind != 'A') {
                throw new JCoRuntimeException("Field " + m.name + " is not a table");
            }
            return (JCoTable) target().child(m);
        }

        public JCoRecordFieldIterator getRecordFieldIterator() {
            return new FieldIt(this, fields());
        }

        public JCoFieldIterator getFieldIterator() {
            return getRecordFieldIterator();
        }
    }

    /** A structure, a table row or a parameter list. */
    static class Rec extends Base implements JCoStructure, JCoParameterList {
        final Map<String, Object> vals = new HashMap<>();
        LinkedHashMap<String, Meta> extra;
        final String name;

        Rec(String name, LinkedHashMap<String, Meta> metas, boolean grow) {
            super(metas, grow);
            this.name = name;
        }

        Rec target() {
            return this;
        }

        String label() {
            return name;
        }

        String raw(Meta m) {
            Object v = vals.get(m.name);
            return v instanceof String ? (String) v : internal(m, null);
        }

        Object child(Meta m) {
            Object v = vals.get(m.name);
            if (v == null) {
                LinkedHashMap<String, Meta> t = type(m.type);
                v = m.kind == 'S' ? new Rec(m.name, t, t == null) : new Tab(m.name, t);
                vals.put(m.name, v);
            }
            return v;
        }

        public void clear() {
            for (Map.Entry<String, Object> e : new ArrayList<>(vals.entrySet())) {
                if (e.getValue() instanceof JCoRecord) {
                    ((JCoRecord) e.getValue()).clear();
                } else {
                    vals.remove(e.getKey());
                }
            }
        }

        public void setActive(String name, boolean active) {
            // The active flag is ignored and only the name is checked. JCo uses setActive(name,
            // false) to leave an optional parameter out of the call; here every parameter takes
            // part whatever the flag says.
            meta(name, false);
        }

        public JCoParameterFieldIterator getParameterFieldIterator() {
            return new FieldIt(this, fields());
        }
    }

    static final class Tab extends Base implements JCoTable {
        final List<Rec> rows = new ArrayList<>();
        final String name;
        int cur = -1;

        Tab(String name, LinkedHashMap<String, Meta> metas) {
            super(metas, metas == null);
            this.name = name;
        }

        String label() {
            return name;
        }

        Rec target() {
            if (cur < 0 || cur >= rows.size()) {
                throw new JCoRuntimeException("Row " + cur + " out of range in table " + name + " (" + rows.size() + " rows)");
            }
            return rows.get(cur);
        }

        public void appendRow() {
            rows.add(new Rec(name, metas, metas == null));
            cur = rows.size() - 1;
        }

        public void setRow(int row) {
            cur = row;
        }

        public int getNumRows() {
            return rows.size();
        }

        public void firstRow() {
            cur = 0;
        }

        public boolean nextRow() {
            if (cur + 1 < rows.size()) {
                cur++;
                return true;
            }
            return false;
        }

        public boolean isEmpty() {
            return rows.isEmpty();
        }

        public void clear() {
            rows.clear();
            cur = -1;
        }

        List<Meta> fields() {
            return metas != null || rows.isEmpty() ? super.fields() : rowFields();
        }

        private List<Meta> rowFields() {
            Rec r = cur >= 0 && cur < rows.size() ? rows.get(cur) : rows.get(0);
            return r.extra == null ? new ArrayList<>() : new ArrayList<>(r.extra.values());
        }
    }

    static final class Fld implements JCoRecordField, JCoParameterField {
        final Base owner;
        final Meta m;

        Fld(Base owner, Meta m) {
            this.owner = owner;
            this.m = m;
        }

        public String getName() {
            return m.name;
        }

        public String getString() {
            return owner.getString(m.name);
        }

        public Object getValue() {
            return owner.getValue(m.name);
        }

        public void setValue(Object value) {
            owner.setValue(m.name, value);
        }

        public int getType() {
            // These codes match JCo's constants for the six kinds kept here. Any other kind
            // letter, given in a spec as NAME:X, reads as 0 (CHAR), so JCo's other types such as
            // NUM, BCD, FLOAT and STRING are never reported.
            return m.kind == 'D' ? 1 : m.kind == 'T' ? 3 : m.kind == 'I' ? 8 : m.kind == 'S' ? 17 : m.kind == 'A' ? 99 : 0;
        }

        public String getTypeAsString() {
            return m.kind == 'D' ? "DATE" : m.kind == 'T' ? "TIME" : m.kind == 'I' ? "INT" : m.kind == 'S' ? "STRUCTURE" : m.kind == 'A' ? "TABLE" : "CHAR";
        }
    }

    static final class FieldIt implements JCoRecordFieldIterator, JCoParameterFieldIterator {
        final Iterator<Meta> it;
        final Base owner;

        FieldIt(Base owner, List<Meta> fields) {
            this.owner = owner;
            this.it = fields.iterator();
        }

        public boolean hasNextField() {
            return it.hasNext();
        }

        public JCoField nextField() {
            return new Fld(owner, it.next());
        }

        public JCoRecordField nextRecordField() {
            return new Fld(owner, it.next());
        }

        public JCoParameterField nextParameterField() {
            return new Fld(owner, it.next());
        }
    }

    static final class Fn implements JCoFunction {
        final String name;
        final Rec imports, exports, tables;

        Fn(String name, String signature) {
            this.name = name;
            Map<Character, String> sec = new HashMap<>();
            for (String part : signature.split(";")) {
                part = part.trim();
                if (part.length() > 1 && part.charAt(1) == ':') {
                    sec.put(part.charAt(0), part.substring(2));
                }
            }
            // The import list is built to grow, so any parameter name can be set on it without
            // error. In JCo, setting a name that is not in the function's interface throws.
            imports = new Rec(name + " import", parse(sec.getOrDefault('I', ""), false), true);
            exports = new Rec(name + " export", parse(sec.getOrDefault('E', ""), false), false);
            tables = new Rec(name + " tables", parse(sec.getOrDefault('T', ""), true), false);
        }

        public String getName() {
            return name;
        }

        public JCoParameterList getImportParameterList() {
            return imports;
        }

        public JCoParameterList getExportParameterList() {
            return exports;
        }

        public JCoParameterList getTableParameterList() {
            return tables;
        }

        public void execute(JCoDestination destination) throws JCoException {
            Dest d = (Dest) destination;
            d.logon();
            exports.clear();
            SapSystem.execute(this, d.user);
        }
    }

    static final class Dest implements JCoDestination, JCoRepository, JCoAttributes {
        final String name;
        final Properties props;
        String user;

        Dest(String name, Properties props) {
            this.name = name;
            this.props = props;
        }

        void logon() throws JCoException {
            if (user == null) {
                user = SapSystem.logon(props);
            }
        }

        public JCoRepository getRepository() throws JCoException {
            logon();
            return this;
        }

        public void ping() throws JCoException {
            logon();
        }

        public JCoAttributes getAttributes() throws JCoException {
            logon();
            return this;
        }

        public JCoFunction getFunction(String fm) throws JCoException {
            String sig = SapSystem.signature(fm);
            return sig == null ? null : new Fn(fm.toUpperCase(), sig);
        }

        public String getPartnerRelease() {
            return SapSystem.get().release();
        }
    }
}
