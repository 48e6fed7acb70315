// Stand-in for an SAP application server reached over RFC: an in-memory SAP system behind the JCo
// stand-in (com.sap.conn.jco). It holds tables (named lists of rows, field -> string value), a
// system clock, a change log and per-module state, seeded from the JSON file named by the system
// property standin.seed and rebuilt whenever (standin.seed, standin.generation) changes.
package sapsystem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.rfc.exceptions.RfcException;

/**
 * Extension API (used by BasisModules, ReadTableModules and the HR/GRC module classes):
 * <ul>
 * <li>{@link #register(String, String, Module)}: a function module by name, with its signature
 * "I: imports; E: exports; T: tables" in the field-spec grammar of the JCo stand-in (NAME, NAME:D,
 * NAME:T, NAME:I, NAME@TYPE structure, NAME*TYPE table; an empty TYPE means the type named like the
 * parameter; every parameter of the T section is a table).</li>
 * <li>{@link #type(String, String)}: the fields of a structure or table type (same grammar).</li>
 * <li>{@link #view(String, View)}: a table computed from other state (read by the read-table modules).</li>
 * <li>{@link #loader(String, Loader)}: reads one top-level section of the seed file when the state is built.</li>
 * <li>{@link #logonCheck(Logon)}: the user check done at logon.</li>
 * </ul>
 * Module classes are named in MODULE_CLASSES and install themselves through a static install();
 * a class that is not on the class path is skipped.
 */
public final class SapSystem {

    /** A function module: reads the function's import and table parameters, fills exports and tables. */
    public interface Module {
        void run(JCoFunction function, SapSystem sys, String user) throws JCoException;
    }

    /** Reads one section of the seed file into the state. */
    public interface Loader {
        void load(SapSystem sys, JsonElement section);
    }

    /** A table computed from state. */
    public interface View {
        List<Map<String, String>> rows(SapSystem sys);
    }

    /** Checks a logon; returns the user name or throws a JCoException. */
    public interface Logon {
        String check(SapSystem sys, String user, String password) throws JCoException;
    }

    private static final String[] MODULE_CLASSES = {"sapsystem.ReadTableModules", "sapsystem.BasisModules",
            "sapsystem.HrModules", "sapsystem.GrcModules"};

    private static final Map<String, String> SIGNATURES = new HashMap<>();
    private static final Map<String, Module> MODULES = new HashMap<>();
    private static final Map<String, String> TYPES = new HashMap<>();
    private static final Map<String, View> VIEWS = new HashMap<>();
    private static final Map<String, Loader> LOADERS = new LinkedHashMap<>();
    private static Logon logon;
    private static boolean installed;
    private static SapSystem current;
    private static String currentKey;

    // ---------------------------------------------------------------- registry

    public static synchronized void register(String name, String signature, Module module) {
        SIGNATURES.put(name.toUpperCase(), signature);
        MODULES.put(name.toUpperCase(), module);
    }

    public static synchronized void type(String name, String fieldSpec) {
        TYPES.put(name.toUpperCase(), fieldSpec);
    }

    public static synchronized void view(String table, View view) {
        VIEWS.put(table.toUpperCase(), view);
    }

    public static synchronized void loader(String section, Loader loader) {
        LOADERS.put(section, loader);
    }

    public static synchronized void logonCheck(Logon check) {
        logon = check;
    }

    private static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        for (String c : MODULE_CLASSES) {
            try {
                Class.forName(c).getMethod("install").invoke(null);
            } catch (ClassNotFoundException e) {
                // that module set is not part of this build
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot install " + c, e);
            }
        }
    }

    public static synchronized String signature(String function) {
        install();
        return SIGNATURES.get(function.toUpperCase());
    }

    public static synchronized String typeSpec(String name) {
        install();
        return TYPES.get(name.toUpperCase());
    }

    /** Runs a function module against the current state; every call moves the clock on by one second. */
    public static void execute(JCoFunction function, String user) throws JCoException {
        SapSystem sys = get();
        Module m;
        synchronized (SapSystem.class) {
            m = MODULES.get(function.getName().toUpperCase());
        }
        synchronized (sys) {
            sys.tick();
            m.run(function, sys, user);
        }
    }

    /** The logon of a destination: host and client of this system, then the user check. */
    public static String logon(Properties p) throws JCoException {
        SapSystem sys = get();
        String host = p.getProperty("jco.client.ashost", p.getProperty("jco.client.mshost", ""));
        if (!host.equals("127.0.0.1") && !host.equalsIgnoreCase("localhost")) {
            throw new JCoException(102, "JCO_ERROR_COMMUNICATION", "Connect to SAP gateway failed: partner '" + host + "' not reached");
        }
        String client = p.getProperty("jco.client.client", "");
        if (!client.equals(sys.setting("client", client))) {
            throw logonFailure("Client " + client + " is not available in this system", "");
        }
        String user = p.getProperty("jco.client.user", "").toUpperCase();
        synchronized (sys) {
            return logon == null ? user : logon.check(sys, user, p.getProperty("jco.client.passwd", ""));
        }
    }

    /** A logon failure as the RFC layer reports it: JCoException group 103 over the RfcException chain. */
    public static JCoException logonFailure(String text, String messageNumber, String... parameters) {
        RfcException inner = new RfcException(text, messageNumber, parameters, null);
        RfcException outer = new RfcException(text, "", new String[0], inner);
        return new JCoException(103, "JCO_ERROR_LOGON_FAILURE", text, new Exception(text, outer));
    }

    // ---------------------------------------------------------------- state

    /** The state of the current (standin.seed, standin.generation); rebuilt when either changes. */
    public static synchronized SapSystem get() {
        install();
        String key = System.getProperty("standin.seed", "") + "#" + System.getProperty("standin.generation", "");
        if (current == null || !Objects.equals(key, currentKey)) {
            current = new SapSystem(System.getProperty("standin.seed"));
            currentKey = key;
        }
        return current;
    }

    private final Map<String, List<Map<String, String>>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Object> moduleState = new HashMap<>();
    private final JsonObject settings;
    private final Calendar clock = Calendar.getInstance();

    private SapSystem(String seedFile) {
        JsonObject seed = new JsonObject();
        if (seedFile != null && !seedFile.isEmpty()) {
            try {
                seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read SAP stand-in seed " + seedFile, e);
            }
        }
        settings = seed.has("system") ? seed.getAsJsonObject("system") : new JsonObject();
        setClock(setting("date", new SimpleDateFormat("yyyyMMdd").format(new Date())),
                setting("time", "080000"));
        if (seed.has("tables")) {
            for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject("tables").entrySet()) {
                List<Map<String, String>> rows = table(t.getKey());
                for (JsonElement r : t.getValue().getAsJsonArray()) {
                    rows.add(strings(r.getAsJsonObject()));
                }
            }
        }
        Map<String, Loader> loaders;
        synchronized (SapSystem.class) {
            loaders = new LinkedHashMap<>(LOADERS);
        }
        for (Map.Entry<String, Loader> l : loaders.entrySet()) {
            if (seed.has(l.getKey())) {
                l.getValue().load(this, seed.get(l.getKey()));
            }
        }
    }

    /** A JSON object of scalars as a row (field names upper-cased). */
    public static Map<String, String> strings(JsonObject o) {
        Map<String, String> row = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                row.put(e.getKey().toUpperCase(), e.getValue().getAsString());
            }
        }
        return row;
    }

    /** A value of the seed's "system" section, e.g. client, release, date, time. */
    public String setting(String name, String dflt) {
        return settings.has(name) ? settings.get(name).getAsString() : dflt;
    }

    public boolean settingContains(String name, String value) {
        if (!settings.has(name)) {
            return false;
        }
        for (JsonElement e : settings.getAsJsonArray(name)) {
            if (e.getAsString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    public String release() {
        return setting("release", "750");
    }

    /** The stored rows of a table; an absent table is created empty. */
    public List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows of a stored or computed table, or null when the system has no such table. */
    public List<Map<String, String>> rows(String name) {
        View v;
        synchronized (SapSystem.class) {
            v = VIEWS.get(name.toUpperCase());
        }
        if (v != null) {
            return v.rows(this);
        }
        if (tables.containsKey(name)) {
            return tables.get(name);
        }
        return typeSpec(name) != null ? table(name) : null;
    }

    /** The columns of a table: its type's fields, else the fields its rows carry. */
    public List<String> columns(String name) {
        Set<String> cols = new LinkedHashSet<>();
        String spec = typeSpec(name);
        if (spec != null) {
            for (String tok : spec.trim().split("\\s+")) {
                cols.add(tok.replaceAll("[:@*].*$", ""));
            }
        }
        List<Map<String, String>> rows = rows(name);
        if (rows != null) {
            for (Map<String, String> r : rows) {
                cols.addAll(r.keySet());
            }
        }
        return new ArrayList<>(cols);
    }

    /** Per-module state, created on first use and dropped with the state. */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> init) {
        return (T) moduleState.computeIfAbsent(key, k -> init.get());
    }

    // ---------------------------------------------------------------- clock and change log

    public void setClock(String date, String time) {
        try {
            clock.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(date.replace("-", "") + time.replace(":", "")));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad clock " + date + " " + time, e);
        }
    }

    void tick() {
        clock.add(Calendar.SECOND, 1);
    }

    /** System date, yyyyMMdd. */
    public String date() {
        return new SimpleDateFormat("yyyyMMdd").format(clock.getTime());
    }

    /** System time, HHmmss. */
    public String time() {
        return new SimpleDateFormat("HHmmss").format(clock.getTime());
    }

    /** Records a change of a user (kind USER, ROLE, PROFILE, DELETE ...) at the current clock in table USR_CHANGELOG. */
    public void changed(String user, String kind) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("BNAME", user.toUpperCase());
        row.put("UDATE", date());
        row.put("UTIME", time());
        row.put("KIND", kind);
        table("USR_CHANGELOG").add(row);
    }

    // ---------------------------------------------------------------- helpers for modules

    /** All rows of a JCo table as maps (field -> string value as getString gives it). */
    public static List<Map<String, String>> read(JCoTable t) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < t.getNumRows(); i++) {
            t.setRow(i);
            out.add(read((JCoRecord) t));
        }
        return out;
    }

    /** The fields of a structure or of a table's current row. */
    public static Map<String, String> read(JCoRecord r) {
        Map<String, String> out = new LinkedHashMap<>();
        JCoRecordFieldIterator it = r.getRecordFieldIterator();
        while (it.hasNextField()) {
            JCoRecordField f = it.nextRecordField();
            out.put(f.getName(), f.getString());
        }
        return out;
    }

    /** Sets the given values on a record, skipping names the record does not have. */
    public static void fill(JCoRecord r, Map<String, ?> values) {
        for (Map.Entry<String, ?> e : values.entrySet()) {
            if (!(e.getValue() instanceof String)) {
                continue;
            }
            try {
                r.setValue(e.getKey(), e.getValue());
            } catch (JCoRuntimeException ignored) {
                // not a field of this record
            }
        }
    }

    /** Appends one row with the given values. */
    public static void append(JCoTable t, Map<String, ?> values) {
        t.appendRow();
        fill(t, values);
    }

    /** The string value of an import parameter, "" when it is not set or not defined. */
    public static String in(JCoFunction f, String name) {
        try {
            return f.getImportParameterList().getString(name).trim();
        } catch (JCoRuntimeException e) {
            return "";
        }
    }
}
