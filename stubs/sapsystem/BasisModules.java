// Stand-in for the SAP system's user administration (Basis): the user master, role and profile
// assignments, licences, locks, logon and the user/role change documents, with the function
// modules the SAP connector calls, all computed from the in-memory state of SapSystem.
package sapsystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoTable;

import branobex.connector.SAPConnector;

/**
 * Seed section "users": a list of users, each an object with BNAME, PASSWORD, PASSWORD_STATE
 * (productive | initial | expired), LOCKED (local | global), WRONG_LOGONS, NO_RFC_AUTHORITY,
 * LAST_LOGON_DATE/LAST_LOGON_TIME (yyyyMMdd/HHmmss), plus structures (objects: ADDRESS, LOGONDATA,
 * DEFAULTS, COMPANY, SNC, REF_USER, ALIAS, UCLASS) and tables (lists: PARAMETER1, ADDxxx, GROUPS,
 * UCLASSSYS, SYSTEMS, ACTIVITYGROUPS, PROFILES, LOCACTGROUPS, LOCPROFILES). Dates are yyyyMMdd.
 * Role and profile definitions are plain tables of the seed (AGR_DEFINE, AGR_AGRS, AGR_PROF,
 * AGR_TEXTS, UST10S, UST10C, USR11, USRSYSACT, USRSYSPRF, TUTYPA ...). USR02 is computed.
 */
public final class BasisModules {
    private BasisModules() {
    }

    static final String[] STRUCTS = {"ADDRESS", "LOGONDATA", "DEFAULTS", "COMPANY", "SNC", "REF_USER", "ALIAS", "UCLASS"};
    static final String[] ADDTABS = {"ADDTEL", "ADDFAX", "ADDTTX", "ADDTLX", "ADDSMTP", "ADDRML", "ADDX400", "ADDRFC",
            "ADDPRT", "ADDSSF", "ADDURI", "ADDPAG", "ADDCOMREM"};
    static final String HIGH_DATE = "99991231";

    /** One user of the user master. */
    static final class User {
        String name;
        String password = "";
        String pwdState = "productive";
        boolean localLock;
        boolean globalLock;
        boolean rfcAuthority = true;
        int wrongLogons;
        String lastDate = "00000000";
        String lastTime = "000000";
        final Map<String, Map<String, String>> structs = new TreeMap<>();
        final Map<String, List<Map<String, String>>> tables = new TreeMap<>();

        Map<String, String> struct(String n) {
            return structs.computeIfAbsent(n, k -> new LinkedHashMap<>());
        }

        List<Map<String, String>> table(String n) {
            return tables.computeIfAbsent(n, k -> new ArrayList<>());
        }
    }

    static Map<String, User> users(SapSystem sys) {
        return sys.state("basis.users", TreeMap::new);
    }

    public static void install() {
        SapSystem.type("BAPIRET2", "TYPE ID NUMBER MESSAGE LOG_NO LOG_MSG_NO MESSAGE_V1 MESSAGE_V2 MESSAGE_V3 MESSAGE_V4 PARAMETER ROW FIELD SYSTEM");
        SapSystem.type("ADDRESS", "FIRSTNAME LASTNAME FULLNAME TITLE_P TITLE_ACA1 TITLE_ACA2 PREFIX1 PREFIX2 TITLE_SPPL NICKNAME INITIALS"
                + " NAMEFORMAT NAMCOUNTRY LANGU_P LANGUP_ISO SORT1_P SORT2_P DEPARTMENT FUNCTION BUILDING_P FLOOR_P ROOM_NO_P"
                + " INITS_SIG INHOUSE_ML COMM_TYPE TITLE NAME NAME_2 NAME_3 NAME_4 C_O_NAME CITY DISTRICT CITY_NO DISTRCT_NO CHCKSTATUS"
                + " POSTL_COD1 POSTL_COD2 POSTL_COD3 PO_BOX PO_BOX_CIT PBOXCIT_NO DELIV_DIS TRANSPZONE STREET STREET_NO STR_ABBR"
                + " HOUSE_NO HOUSE_NO2 HOUSE_NO3 STR_SUPPL1 STR_SUPPL2 STR_SUPPL3 LOCATION BUILDING FLOOR ROOM_NO COUNTRY COUNTRYISO"
                + " LANGU LANGU_ISO REGION SORT1 SORT2 TIME_ZONE TAXJURCODE ADR_NOTES TEL1_NUMBR TEL1_EXT FAX_NUMBER FAX_EXTENS"
                + " E_MAIL ADDR_NO PERS_NO BIRTH_NAME MIDDLENAME SECONDNAME FULLNAME_X HOME_CITY HOMECITYNO REGIOGROUP PO_W_O_NO"
                + " PO_BOX_REG POBOX_CTRY PO_CTRYISO PCODE1_EXT PCODE2_EXT PCODE3_EXT LANGU_CR_P LANGUCPISO BUILD_LONG"
                + " DELI_SERV_TYPE DELI_SERV_NUMBER PO_BOX_LOBBY");
        SapSystem.type("LOGONDATA", "GLTGV:D GLTGB:D USTYP CLASS ACCNT TZONE LTIME:T CODVN SECURITY_POLICY");
        SapSystem.type("DEFAULTS", "STCOD SPLD SPLG SPDB SPDA DATFM DCPFM LANGU CATTKENNZ KOSTL START_MENU TIMEFM");
        SapSystem.type("COMPANY", "COMPANY");
        SapSystem.type("SNC", "PNAME GUIFLAG");
        SapSystem.type("REF_USER", "REF_USER");
        SapSystem.type("ALIAS", "USERALIAS");
        SapSystem.type("UCLASS", "LIC_TYPE SPEC_VERS");
        SapSystem.type("PASSWORD", "BAPIPWD");
        SapSystem.type("ISLOCKED", "WRNG_LOGON LOCAL_LOCK GLOB_LOCK NO_USER_PW");
        SapSystem.type("LASTMODIFIED", "MODDATE:D MODTIME:T");
        SapSystem.type("UCLASSX", "UCLASS UCLASSSYS");
        SapSystem.type("PARAMETERX", "PARID PARVA");
        SapSystem.type("GROUPSX", "USERGROUP");
        SapSystem.type("ADDCOMX", "ADTEL ADFAX ADTTX ADTLX ADSMTP ADRML ADX400 ADRFC ADPRT ADSSF ADURI ADPAG ADCOMREM");
        for (String s : new String[] {"ADDRESS", "LOGONDATA", "DEFAULTS", "COMPANY", "SNC", "REF_USER", "ALIAS", "PASSWORD"}) {
            SapSystem.type(s + "X", SapSystem.typeSpec(s).replaceAll(":[DTI]", ""));
        }
        SapSystem.type("PARAMETER1", "PARID PARVA PARTXT");
        SapSystem.type("ADDTEL", "COUNTRY TELEPHONE EXTENSION STD_NO CONSNUMBER");
        SapSystem.type("ADDFAX", "COUNTRY FAX EXTENSION STD_NO CONSNUMBER");
        SapSystem.type("ADDTTX", "TELETEX STD_NO CONSNUMBER");
        SapSystem.type("ADDTLX", "TELEX_NO STD_NO CONSNUMBER");
        SapSystem.type("ADDSMTP", "E_MAIL STD_NO CONSNUMBER");
        SapSystem.type("ADDRML", "R_MAIL STD_NO CONSNUMBER");
        SapSystem.type("ADDX400", "ORGANIZATN STD_NO CONSNUMBER");
        SapSystem.type("ADDRFC", "LOG_DEST STD_NO CONSNUMBER");
        SapSystem.type("ADDPRT", "PRINT_DEST STD_NO CONSNUMBER");
        SapSystem.type("ADDSSF", "RFCDEST SSFIDSHORT SSF_NS SSF_PROF STD_NO CONSNUMBER");
        SapSystem.type("ADDURI", "URI_TYPE URI STD_NO CONSNUMBER");
        SapSystem.type("ADDPAG", "PAGER_TYPE PAGER STD_NO CONSNUMBER");
        SapSystem.type("ADDCOMREM", "COMM_TYPE LANGU COMM_NOTES CONSNUMBER");
        SapSystem.type("GROUPS", "USERGROUP");
        SapSystem.type("SYSTEMS", "SUBSYSTEM");
        SapSystem.type("UCLASSSYS", "RCVSYSTEM LIC_TYPE SPEC_VERS");
        SapSystem.type("ACTIVITYGROUPS", "AGR_NAME FROM_DAT:D TO_DAT:D AGR_TEXT ORG_FLAG");
        SapSystem.type("PROFILES", "BAPIPROF BAPIPTEXT BAPITYPE BAPIAKTPS");
        SapSystem.type("LOCACTGROUPS", "SUBSYSTEM AGR_NAME FROM_DAT:D TO_DAT:D AGR_TEXT ORG_FLAG");
        SapSystem.type("LOCPROFILES", "SUBSYSTEM PROFILE");
        SapSystem.type("USERLIST", "USERNAME FIRSTNAME LASTNAME FULLNAME");
        SapSystem.type("SELECTION_EXP", "PARAMETER FIELD SIGN OPTION LOW HIGH");
        SapSystem.type("ACTIVITY_GROUPS_TEXTS", "AGR_NAME TEXT");
        SapSystem.type("ACTIVITY_GROUPS_ATTR", "CHILD_AGR TEXT ATTRIBUTES");
        SapSystem.type("EXPLICIT_SHLP", "SHLPNAME SHLPTYPE");
        SapSystem.type("SELECTION_FOR_HELPVALUES", "SELECT_FLD SIGN OPTION LOW HIGH");
        SapSystem.type("HELPVALUES", "HELPVALUES");
        SapSystem.type("CDRED", "BNAME UDATE:D UTIME:T");
        SapSystem.type("USR02", "BNAME GLTGV GLTGB USTYP CLASS LOCNT UFLAG ACCNT TRDAT LTIME PWDSTATE");

        String tabs = String.join(" ", ADDTABS) + " PARAMETER1 GROUPS RETURN*BAPIRET2";
        SapSystem.register("MSS_GET_SY_DATE_TIME", "E: SAPDATE:D SAPTIME:T", (f, sys, u) -> {
            f.getExportParameterList().setValue("SAPDATE", sys.date());
            f.getExportParameterList().setValue("SAPTIME", sys.time());
        });
        // BAPI_USER_GETLIST is registered with SELECTION_RANGE, but this stub reads only
        // SELECTION_EXP, and only the rows whose PARAMETER is USERNAME. The real BAPI also filters
        // by SELECTION_RANGE and by selection rows on other parameters, such as address or logon
        // data.
        SapSystem.register("BAPI_USER_GETLIST", "I: MAX_ROWS:I WITH_USERNAME; E: ROWS:I;"
                + " T: SELECTION_RANGE*SELECTION_EXP SELECTION_EXP USERLIST RETURN*BAPIRET2", BasisModules::getList);
        SapSystem.register("BAPI_USER_GET_DETAIL", "I: USERNAME CACHE_RESULTS; E: LOGONDATA@ DEFAULTS@ ADDRESS@ COMPANY@ SNC@"
                + " REF_USER@ ALIAS@ UCLASS@ LASTMODIFIED@ ISLOCKED@; T: " + tabs
                + " PROFILES ACTIVITYGROUPS UCLASSSYS SYSTEMS", BasisModules::getDetail);
        SapSystem.register("BAPI_USER_EXISTENCE_CHECK", "I: USERNAME; E: RETURN@BAPIRET2", (f, sys, u) -> {
            String name = user(f);
            boolean exists = users(sys).containsKey(name);
            ret(f.getExportParameterList().getStructure("RETURN"), exists ? "I" : "E", exists ? "088" : "124",
                    "User " + name + (exists ? " exists" : " does not exist"));
        });
        SapSystem.register("BAPI_USER_LOCACTGROUPS_READ", "I: USERNAME; T: ACTIVITYGROUPS*LOCACTGROUPS RETURN*BAPIRET2",
                (f, sys, u) -> readAssignments(f, sys, "LOCACTGROUPS", "ACTIVITYGROUPS"));
        SapSystem.register("BAPI_USER_LOCPROFILES_READ", "I: USERNAME; T: PROFILES*LOCPROFILES RETURN*BAPIRET2",
                (f, sys, u) -> readAssignments(f, sys, "LOCPROFILES", "PROFILES"));
        SapSystem.register("PRGN_ACTIVITY_GROUPS_LOAD_RFC", "I: SELECT_TEXTS RANGES_PARAMETER_FOR_SELECT LANGUAGE;"
                + " T: ACTIVITY_GROUPS_TEXTS", BasisModules::loadRoles);
        SapSystem.register("COLL_ACTGROUPS_GET_ACTGROUPS", "I: ACTIVITY_GROUP READ_TEXTS; T: ACTIVITY_GROUPS_ATTR",
                BasisModules::childRoles);
        SapSystem.register("BAPI_HELPVALUES_GET", "I: OBJTYPE OBJNAME METHOD PARAMETER FIELD EXPLICIT_SHLP@; E: RETURN@BAPIRET2;"
                + " T: SELECTION_FOR_HELPVALUES HELPVALUES DESCRIPTION_FOR_HELPVALUES", BasisModules::helpValues);
        String delta = "I: IV_FDATE:D IV_TDATE:D IV_FTIME:T IV_TTIME:T IV_VIEW IV_ARCHIVE; E: ET_CDRED_OUTPUT*CDRED";
        SapSystem.register(SAPConnector.DELTA_AGGR_BAPI, delta, (f, sys, u) -> changeDocs(f, sys, "USER"));
        SapSystem.register(SAPConnector.DELTA_AGGR_ROLES_BAPI, delta, (f, sys, u) -> changeDocs(f, sys, "ROLE"));
        SapSystem.view("USR02", BasisModules::usr02);
        SapSystem.loader("users", BasisModules::loadUsers);
        SapSystem.logonCheck(BasisModules::logon);
        BasisProvisioning.install(tabs);
    }

    // ---------------------------------------------------------------- seed and logon

    static void loadUsers(SapSystem sys, JsonElement section) {
        for (JsonElement e : section.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            User usr = new User();
            usr.name = o.get("BNAME").getAsString().toUpperCase();
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                String k = f.getKey().toUpperCase();
                JsonElement v = f.getValue();
                if (v.isJsonObject()) {
                    usr.structs.put(k, SapSystem.strings(v.getAsJsonObject()));
                } else if (v.isJsonArray()) {
                    for (JsonElement r : v.getAsJsonArray()) {
                        usr.table(k).add(SapSystem.strings(r.getAsJsonObject()));
                    }
                }
            }
            usr.password = str(o, "PASSWORD", "");
            usr.pwdState = str(o, "PASSWORD_STATE", "productive");
            usr.localLock = str(o, "LOCKED", "").equalsIgnoreCase("local");
            usr.globalLock = str(o, "LOCKED", "").equalsIgnoreCase("global");
            usr.wrongLogons = Integer.parseInt(str(o, "WRONG_LOGONS", "0"));
            usr.rfcAuthority = !Boolean.parseBoolean(str(o, "NO_RFC_AUTHORITY", "false"));
            usr.lastDate = str(o, "LAST_LOGON_DATE", "00000000");
            usr.lastTime = str(o, "LAST_LOGON_TIME", "000000");
            users(sys).put(usr.name, usr);
        }
    }

    private static String str(JsonObject o, String k, String d) {
        return o.has(k) ? o.get(k).getAsString() : d;
    }

    static int maxWrongLogons(SapSystem sys) {
        return Integer.parseInt(sys.setting("maxFailedLogons", "5"));
    }

    static boolean wrongLogonLocked(SapSystem sys, User usr) {
        return usr.wrongLogons >= maxWrongLogons(sys);
    }

    static String logon(SapSystem sys, String name, String password) throws JCoException {
        User usr = users(sys).get(name);
        if (usr == null || usr.localLock || usr.globalLock || wrongLogonLocked(sys, usr) || usr.password.isEmpty()) {
            throw SapSystem.logonFailure(usr != null && usr.password.length() > 0 ? "User is locked" : "Name or password is incorrect (repeat logon)", "");
        }
        if (!usr.password.equals(password)) {
            usr.wrongLogons++;
            throw SapSystem.logonFailure("Name or password is incorrect (repeat logon)", "");
        }
        usr.wrongLogons = 0;
        if (!usr.rfcAuthority) {
            throw SapSystem.logonFailure("No RFC authorization for user " + name, "341", "RFC_NO_AUTHORITY");
        }
        if (usr.pwdState.equals("productive")) {
            usr.lastDate = sys.date();
            usr.lastTime = sys.time();
        }
        return name;
    }

    /**
     * The view builds only these columns from the in-memory user master. The real USR02 table has
     * more fields than these.
     */
    static List<Map<String, String>> usr02(SapSystem sys) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (User usr : users(sys).values()) {
            Map<String, String> l = usr.struct("LOGONDATA");
            Map<String, String> r = new LinkedHashMap<>();
            r.put("BNAME", usr.name);
            r.put("GLTGV", l.getOrDefault("GLTGV", "00000000").replace("-", ""));
            r.put("GLTGB", l.getOrDefault("GLTGB", "00000000").replace("-", ""));
            r.put("USTYP", l.getOrDefault("USTYP", "A"));
            r.put("CLASS", l.getOrDefault("CLASS", ""));
            r.put("LOCNT", String.valueOf(usr.wrongLogons));
            r.put("UFLAG", String.valueOf((usr.localLock ? 64 : 0) + (usr.globalLock ? 32 : 0) + (wrongLogonLocked(sys, usr) ? 128 : 0)));
            r.put("ACCNT", l.getOrDefault("ACCNT", ""));
            r.put("TRDAT", usr.lastDate);
            r.put("LTIME", usr.pwdState.equals("productive") ? usr.lastTime : "000000");
            r.put("PWDSTATE", usr.pwdState.equals("initial") ? "1" : usr.pwdState.equals("expired") ? "2" : "0");
            rows.add(r);
        }
        return rows;
    }

    // ---------------------------------------------------------------- helpers

    static String user(JCoFunction f) {
        return SapSystem.in(f, "USERNAME").toUpperCase();
    }

    static void ret(JCoRecord r, String type, String number, String message) {
        r.setValue("TYPE", type);
        r.setValue("ID", "01");
        r.setValue("NUMBER", number);
        r.setValue("MESSAGE", message);
    }

    /** Appends a row to the TABLES RETURN of the function. */
    static void ret(JCoFunction f, String type, String number, String message) {
        JCoTable t = f.getTableParameterList().getTable("RETURN");
        t.appendRow();
        ret((JCoRecord) t, type, number, message);
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<String> column(List<Map<String, String>> rows, String key, String value, String col) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            if (key == null || value.equals(r.get(key))) {
                out.add(r.getOrDefault(col, ""));
            }
        }
        return out;
    }

    static String text(SapSystem sys, String table, String key, String value, String col) {
        List<String> t = column(sys.table(table), key, value, col);
        return t.isEmpty() ? "" : t.get(0);
    }

    // ---------------------------------------------------------------- reads

    static void getList(JCoFunction f, SapSystem sys, String u) {
        List<Map<String, String>> sel = SapSystem.read(f.getTableParameterList().getTable("SELECTION_EXP"));
        JCoTable out = f.getTableParameterList().getTable("USERLIST");
        out.clear();
        int max = SapSystem.in(f, "MAX_ROWS").isEmpty() ? 0 : Integer.parseInt(SapSystem.in(f, "MAX_ROWS"));
        for (User usr : users(sys).values()) {
            if (!selected(usr.name, sel) || (max > 0 && out.getNumRows() >= max)) {
                continue;
            }
            // The name fields are filled here whatever WITH_USERNAME holds. The real
            // BAPI_USER_GETLIST fills FIRSTNAME, LASTNAME and FULLNAME only when WITH_USERNAME is
            // X.
            Map<String, String> a = usr.struct("ADDRESS");
            SapSystem.append(out, row("USERNAME", usr.name, "FIRSTNAME", a.getOrDefault("FIRSTNAME", ""),
                    "LASTNAME", a.getOrDefault("LASTNAME", ""), "FULLNAME", a.getOrDefault("FULLNAME", "")));
        }
        f.getExportParameterList().setValue("ROWS", out.getNumRows());
        ret(f, "S", "000", out.getNumRows() + " users selected");
    }

    /** SELECTION_EXP on USERNAME: included by an I row (blank sign = I) and by no E row. */
    static boolean selected(String name, List<Map<String, String>> sel) {
        boolean anyInclude = false, included = false;
        for (Map<String, String> s : sel) {
            if (!s.get("PARAMETER").trim().equalsIgnoreCase("USERNAME")) {
                continue;
            }
            boolean exclude = s.get("SIGN").trim().equalsIgnoreCase("E");
            String lo = s.get("LOW").trim().toUpperCase(), hi = s.get("HIGH").trim().toUpperCase();
            String op = s.get("OPTION").trim().toUpperCase();
            boolean match;
            switch (op) {
                case "BT": match = name.compareTo(lo) >= 0 && name.compareTo(hi) <= 0; break;
                case "CP": match = name.matches(lo.replace("*", ".*").replace("+", ".")); break;
                case "NE": match = !name.equals(lo); break;
                case "GE": match = name.compareTo(lo) >= 0; break;
                case "LE": match = name.compareTo(lo) <= 0; break;
                default: match = name.equals(lo);
            }
            if (exclude && match) {
                return false;
            }
            anyInclude |= !exclude;
            included |= !exclude && match;
        }
        return !anyInclude || included;
    }

    /** Direct role assignments plus the children of assigned composite roles (ORG_FLAG C). */
    static List<Map<String, String>> roleRows(SapSystem sys, User usr) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : usr.table("ACTIVITYGROUPS")) {
            Map<String, String> d = new LinkedHashMap<>(r);
            d.put("AGR_TEXT", text(sys, "AGR_TEXTS", "AGR_NAME", r.get("AGR_NAME"), "TEXT"));
            d.put("ORG_FLAG", "");
            out.add(d);
            for (String child : column(sys.table("AGR_AGRS"), "AGR_NAME", r.get("AGR_NAME"), "CHILD_AGR")) {
                Map<String, String> c = new LinkedHashMap<>(d);
                c.put("AGR_NAME", child);
                c.put("AGR_TEXT", text(sys, "AGR_TEXTS", "AGR_NAME", child, "TEXT"));
                c.put("ORG_FLAG", "C");
                out.add(c);
            }
        }
        return out;
    }

    /** Direct profiles (S single, C composite) plus the generated profiles of assigned roles (G). */
    static List<Map<String, String>> profileRows(SapSystem sys, User usr) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : usr.table("PROFILES")) {
            String n = p.get("BAPIPROF");
            String type = column(sys.table("UST10C"), "PROFN", n, "PROFN").isEmpty() ? "S" : "C";
            out.add(row("BAPIPROF", n, "BAPIPTEXT", text(sys, "USR11", "PROFN", n, "PTEXT"), "BAPITYPE", type, "BAPIAKTPS", "A"));
        }
        for (Map<String, String> r : roleRows(sys, usr)) {
            for (String g : column(sys.table("AGR_PROF"), "AGR_NAME", r.get("AGR_NAME"), "PROFILE")) {
                out.add(row("BAPIPROF", g, "BAPIPTEXT", "", "BAPITYPE", "G", "BAPIAKTPS", "A"));
            }
        }
        return out;
    }

    static void getDetail(JCoFunction f, SapSystem sys, String u) {
        String name = user(f);
        User usr = users(sys).get(name);
        JCoParameterList t = f.getTableParameterList();
        for (String tab : new String[] {"PROFILES", "ACTIVITYGROUPS", "PARAMETER1", "GROUPS", "UCLASSSYS", "SYSTEMS", "RETURN"}) {
            t.getTable(tab).clear();
        }
        for (String tab : ADDTABS) {
            t.getTable(tab).clear();
        }
        if (usr == null) {
            ret(f, "E", "124", "User " + name + " does not exist");
            return;
        }
        // LASTMODIFIED is never set here, so it comes back empty. The real BAPI_USER_GET_DETAIL
        // returns the date and time of the user's last change in it.
        JCoParameterList e = f.getExportParameterList();
        for (String s : STRUCTS) {
            SapSystem.fill(e.getStructure(s), usr.struct(s));
        }
        if (usr.struct("ALIAS").isEmpty()) {
            e.getStructure("ALIAS").setValue("USERALIAS", "");
        }
        e.getStructure("ISLOCKED").setValue("LOCAL_LOCK", usr.localLock ? "L" : "U");
        e.getStructure("ISLOCKED").setValue("GLOB_LOCK", usr.globalLock ? "L" : "U");
        e.getStructure("ISLOCKED").setValue("WRNG_LOGON", wrongLogonLocked(sys, usr) ? "L" : "U");
        e.getStructure("ISLOCKED").setValue("NO_USER_PW", usr.password.isEmpty() ? "L" : "U");
        e.getStructure("LOGONDATA").setValue("LTIME", usr.lastTime);
        for (Map.Entry<String, List<Map<String, String>>> tab : usr.tables.entrySet()) {
            if (tab.getKey().startsWith("ADD") || tab.getKey().equals("PARAMETER1") || tab.getKey().equals("GROUPS")
                    || tab.getKey().equals("UCLASSSYS")) {
                for (Map<String, String> r : tab.getValue()) {
                    SapSystem.append(t.getTable(tab.getKey()), r);
                }
            }
        }
        for (Map<String, String> r : roleRows(sys, usr)) {
            SapSystem.append(t.getTable("ACTIVITYGROUPS"), r);
        }
        for (Map<String, String> r : profileRows(sys, usr)) {
            SapSystem.append(t.getTable("PROFILES"), r);
        }
        for (String s : systems(usr)) {
            SapSystem.append(t.getTable("SYSTEMS"), row("SUBSYSTEM", s));
        }
        ret(f, "S", "000", "User " + name + " read");
    }

    /** CUA: the child systems a user is distributed to. */
    static Set<String> systems(User usr) {
        Set<String> out = new LinkedHashSet<>(column(usr.table("SYSTEMS"), null, null, "SUBSYSTEM"));
        out.addAll(column(usr.table("LOCACTGROUPS"), null, null, "SUBSYSTEM"));
        out.addAll(column(usr.table("LOCPROFILES"), null, null, "SUBSYSTEM"));
        out.addAll(column(usr.table("UCLASSSYS"), null, null, "RCVSYSTEM"));
        return out;
    }

    static void readAssignments(JCoFunction f, SapSystem sys, String userTable, String param) {
        User usr = users(sys).get(user(f));
        JCoTable out = f.getTableParameterList().getTable(param);
        out.clear();
        f.getTableParameterList().getTable("RETURN").clear();
        if (usr == null) {
            ret(f, "E", "124", "User " + user(f) + " does not exist");
            return;
        }
        for (Map<String, String> r : usr.table(userTable)) {
            Map<String, String> d = new LinkedHashMap<>(r);
            d.put("ORG_FLAG", "");
            SapSystem.append(out, d);
            if (userTable.equals("LOCACTGROUPS")) {
                for (String child : column(sys.table("AGR_AGRS"), "AGR_NAME", r.get("AGR_NAME"), "CHILD_AGR")) {
                    Map<String, String> c = new LinkedHashMap<>(d);
                    c.put("AGR_NAME", child);
                    c.put("ORG_FLAG", "C");
                    SapSystem.append(out, c);
                }
            }
        }
    }

    static void loadRoles(JCoFunction f, SapSystem sys, String u) throws JCoException {
        JCoTable out = f.getTableParameterList().getTable("ACTIVITY_GROUPS_TEXTS");
        out.clear();
        String range = SapSystem.in(f, "RANGES_PARAMETER_FOR_SELECT");
        // LANGUAGE is ignored here, and each role's text is the first AGR_TEXTS row for that role,
        // whatever its language. The real module reads role texts in the requested language.
        for (String agr : column(sys.table("AGR_DEFINE"), null, null, "AGR_NAME")) {
            if (range.isEmpty() || agr.matches(range.replace("*", ".*"))) {
                SapSystem.append(out, row("AGR_NAME", agr, "TEXT", text(sys, "AGR_TEXTS", "AGR_NAME", agr, "TEXT")));
            }
        }
    }

    static void childRoles(JCoFunction f, SapSystem sys, String u) throws JCoException {
        String agr = SapSystem.in(f, "ACTIVITY_GROUP");
        if (column(sys.table("AGR_DEFINE"), "AGR_NAME", agr, "AGR_NAME").isEmpty()) {
            throw new com.sap.conn.jco.AbapException("ACTIVITY_GROUP_DOES_NOT_EXIST", "Role " + agr + " does not exist");
        }
        JCoTable out = f.getTableParameterList().getTable("ACTIVITY_GROUPS_ATTR");
        out.clear();
        for (String child : column(sys.table("AGR_AGRS"), "AGR_NAME", agr, "CHILD_AGR")) {
            SapSystem.append(out, row("CHILD_AGR", child, "TEXT", text(sys, "AGR_TEXTS", "AGR_NAME", child, "TEXT")));
        }
    }

    /** Value help for user profiles: search helps PROFILES_SINGLE_ACTIVE (UST10S) and PROFILES_COMPOSITE_ACTIVE (UST10C). */
    static void helpValues(JCoFunction f, SapSystem sys, String u) {
        // Only EXPLICIT_SHLP and a TYP row of SELECTION_FOR_HELPVALUES shape the result. OBJTYPE,
        // OBJNAME, METHOD, PARAMETER and FIELD are ignored, and DESCRIPTION_FOR_HELPVALUES is left
        // untouched. The real BAPI_HELPVALUES_GET describes the returned columns in that table.
        String shlp = f.getImportParameterList().getStructure("EXPLICIT_SHLP").getString("SHLPNAME").trim();
        JCoTable out = f.getTableParameterList().getTable("HELPVALUES");
        out.clear();
        String table = shlp.contains("COMPOSITE") ? "UST10C" : "UST10S";
        Set<String> seen = new LinkedHashSet<>(column(sys.table(table), null, null, "PROFN"));
        String typ = table.equals("UST10C") ? "C" : "S";
        for (Map<String, String> s : SapSystem.read(f.getTableParameterList().getTable("SELECTION_FOR_HELPVALUES"))) {
            if (s.get("SELECT_FLD").trim().equals("TYP") && !s.get("LOW").trim().equals(typ)) {
                seen.clear();
            }
        }
        for (String p : seen) {
            SapSystem.append(out, row("HELPVALUES", p + " " + text(sys, "USR11", "PROFN", p, "PTEXT")));
        }
        ret(f.getExportParameterList().getStructure("RETURN"), "S", "000", seen.size() + " values");
    }

    /** Users changed between (IV_FDATE, IV_FTIME) and (IV_TDATE, IV_TTIME), from the change log. */
    static void changeDocs(JCoFunction f, SapSystem sys, String kind) {
        String from = SapSystem.in(f, "IV_FDATE").replace("-", "") + SapSystem.in(f, "IV_FTIME").replace(":", "");
        String to = SapSystem.in(f, "IV_TDATE").replace("-", "") + SapSystem.in(f, "IV_TTIME").replace(":", "");
        JCoTable out = f.getExportParameterList().getTable("ET_CDRED_OUTPUT");
        Set<String> seen = new LinkedHashSet<>();
        for (Map<String, String> c : sys.table("USR_CHANGELOG")) {
            String at = c.get("UDATE") + c.get("UTIME");
            boolean roleChange = c.get("KIND").equals("ROLE");
            if (at.compareTo(from) >= 0 && at.compareTo(to) <= 0 && roleChange == kind.equals("ROLE") && seen.add(c.get("BNAME"))) {
                SapSystem.append(out, row("BNAME", c.get("BNAME"), "UDATE", c.get("UDATE"), "UTIME", c.get("UTIME")));
            }
        }
    }
}
