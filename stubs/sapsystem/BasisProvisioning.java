// Stand-in for the SAP system's user maintenance BAPIs (create, change, delete, lock, unlock and the
// role/profile assignments, central user administration included): they change the in-memory user
// master of BasisModules and write the change log that delta aggregation reads.
package sapsystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;

import sapsystem.BasisModules.User;

final class BasisProvisioning {
    private BasisProvisioning() {
    }

    static void install(String tabs) {
        String structs = "LOGONDATA@ DEFAULTS@ ADDRESS@ COMPANY@ SNC@ REF_USER@ ALIAS@ UCLASS@ PASSWORD@";
        SapSystem.register("BAPI_USER_CREATE1", "I: USERNAME SELF_REGISTER " + structs + "; T: " + tabs,
                BasisProvisioning::create);
        SapSystem.register("BAPI_USER_CHANGE", "I: USERNAME PRODUCTIVE_PWD " + structs + " "
                + structs.replace("@", "X@") + " UCLASSX@ PARAMETERX@ ADDCOMX@ GROUPSX@; T: " + tabs + " UCLASSSYS",
                BasisProvisioning::change);
        SapSystem.register("BAPI_USER_DELETE", "I: USERNAME; T: RETURN*BAPIRET2", (f, sys, u) -> status(f, sys, "DELETE"));
        SapSystem.register("BAPI_USER_LOCK", "I: USERNAME; T: RETURN*BAPIRET2", (f, sys, u) -> status(f, sys, "LOCK"));
        SapSystem.register("BAPI_USER_UNLOCK", "I: USERNAME; T: RETURN*BAPIRET2", (f, sys, u) -> status(f, sys, "UNLOCK"));
        SapSystem.register("BAPI_USER_ACTGROUPS_ASSIGN", "I: USERNAME; T: ACTIVITYGROUPS RETURN*BAPIRET2",
                (f, sys, u) -> assign(f, sys, "ACTIVITYGROUPS", "ACTIVITYGROUPS"));
        SapSystem.register("BAPI_USER_PROFILES_ASSIGN", "I: USERNAME; T: PROFILES RETURN*BAPIRET2",
                (f, sys, u) -> assign(f, sys, "PROFILES", "PROFILES"));
        SapSystem.register("BAPI_USER_LOCACTGROUPS_ASSIGN", "I: USERNAME; T: ACTIVITYGROUPS*LOCACTGROUPS RETURN*BAPIRET2",
                (f, sys, u) -> assign(f, sys, "ACTIVITYGROUPS", "LOCACTGROUPS"));
        SapSystem.register("BAPI_USER_LOCPROFILES_ASSIGN", "I: USERNAME; T: PROFILES*LOCPROFILES RETURN*BAPIRET2",
                (f, sys, u) -> assign(f, sys, "PROFILES", "LOCPROFILES"));
    }

    /** The non-blank fields of an import structure, dates and times in internal form. */
    static Map<String, String> given(JCoParameterList in, String struct) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : SapSystem.read(in.getStructure(struct)).entrySet()) {
            String v = e.getValue().trim();
            if (!v.isEmpty() && !v.equals("0000-00-00") && !v.equals("00:00:00")) {
                out.put(e.getKey(), v.matches("\\d{4}-\\d{2}-\\d{2}") ? v.replace("-", "") : v.replace(":", ""));
            }
        }
        return out;
    }

    static List<Map<String, String>> rows(JCoFunction f, String table) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : SapSystem.read(f.getTableParameterList().getTable(table))) {
            Map<String, String> c = new LinkedHashMap<>();
            r.forEach((k, v) -> c.put(k, v.trim().matches("\\d{4}-\\d{2}-\\d{2}") ? v.trim().replace("-", "") : v.trim()));
            out.add(c);
        }
        return out;
    }

    /** A licence type must be an active user type (TUTYPA). */
    static boolean badLicence(JCoFunction f, SapSystem sys, String type) {
        if (type.isEmpty() || !BasisModules.column(sys.table("TUTYPA"), "USERTYP", type, "ACTIVE").isEmpty()) {
            return false;
        }
        BasisModules.ret(f, "E", "870", "Contractual user type " + type + " does not exist");
        return true;
    }

    static void setPassword(User usr, String password, boolean productive) {
        usr.password = password;
        usr.pwdState = productive ? "productive" : "initial";
        if (!productive) {
            usr.lastTime = "000000";
        }
    }

    static void create(JCoFunction f, SapSystem sys, String u) {
        String name = BasisModules.user(f);
        Map<String, User> users = BasisModules.users(sys);
        f.getTableParameterList().getTable("RETURN").clear();
        JCoParameterList in = f.getImportParameterList();
        if (name.isEmpty() || users.containsKey(name)) {
            BasisModules.ret(f, "E", "224", name.isEmpty() ? "Enter a user name" : "User " + name + " already exists");
            return;
        }
        if (badLicence(f, sys, given(in, "UCLASS").getOrDefault("LIC_TYPE", ""))) {
            return;
        }
        User usr = new User();
        usr.name = name;
        for (String s : BasisModules.STRUCTS) {
            usr.struct(s).putAll(given(in, s));
        }
        usr.struct("LOGONDATA").putIfAbsent("USTYP", "A");
        String pwd = in.getStructure("PASSWORD").getString("BAPIPWD");
        setPassword(usr, pwd, SapSystem.in(f, "SELF_REGISTER").equals("X"));
        for (String t : BasisModules.ADDTABS) {
            usr.tables.put(t, rows(f, t));
        }
        usr.tables.put("PARAMETER1", rows(f, "PARAMETER1"));
        usr.tables.put("GROUPS", rows(f, "GROUPS"));
        users.put(name, usr);
        sys.changed(name, "USER");
        BasisModules.ret(f, "S", "102", "User " + name + " created");
    }

    static void change(JCoFunction f, SapSystem sys, String u) {
        String name = BasisModules.user(f);
        User usr = BasisModules.users(sys).get(name);
        f.getTableParameterList().getTable("RETURN").clear();
        if (usr == null) {
            BasisModules.ret(f, "E", "124", "User " + name + " does not exist");
            return;
        }
        JCoParameterList in = f.getImportParameterList();
        Map<String, String> ux = BasisModules.row();
        ux.putAll(SapSystem.read(in.getStructure("UCLASSX")));
        if (ux.get("UCLASS").equals("X") && badLicence(f, sys, given(in, "UCLASS").getOrDefault("LIC_TYPE", ""))) {
            return;
        }
        for (String s : BasisModules.STRUCTS) {
            Map<String, String> x = SapSystem.read(in.getStructure(s.equals("UCLASS") ? "UCLASSX" : s + "X"));
            Map<String, String> v = SapSystem.read(in.getStructure(s));
            for (Map.Entry<String, String> e : x.entrySet()) {
                if (e.getValue().equals("X") && v.containsKey(e.getKey())) {
                    usr.struct(s).put(e.getKey(), given(in, s).getOrDefault(e.getKey(), ""));
                } else if (s.equals("UCLASS") && e.getKey().equals("UCLASS") && e.getValue().equals("X")) {
                    v.keySet().forEach(k -> usr.struct(s).put(k, given(in, s).getOrDefault(k, "")));
                }
            }
        }
        if (in.getStructure("PASSWORDX").getString("BAPIPWD").equals("X")) {
            setPassword(usr, in.getStructure("PASSWORD").getString("BAPIPWD"), SapSystem.in(f, "PRODUCTIVE_PWD").equals("X"));
        }
        if (in.getStructure("PARAMETERX").getString("PARID").equals("X")) {
            usr.tables.put("PARAMETER1", rows(f, "PARAMETER1"));
        }
        if (in.getStructure("GROUPSX").getString("USERGROUP").equals("X")) {
            usr.tables.put("GROUPS", rows(f, "GROUPS"));
        }
        for (String t : BasisModules.ADDTABS) {
            if (in.getStructure("ADDCOMX").getString(t.substring(0, 1) + t.substring(2)).equals("X")) {
                usr.tables.put(t, rows(f, t));
            }
        }
        String sysMode = ux.get("UCLASSSYS");
        if (sysMode.equals("R") || sysMode.equals("S")) {
            List<Map<String, String>> lic = sysMode.equals("R") ? new ArrayList<>() : usr.table("UCLASSSYS");
            for (Map<String, String> r : rows(f, "UCLASSSYS")) {
                if (badLicence(f, sys, r.get("LIC_TYPE"))) {
                    return;
                }
                lic.removeIf(o -> o.get("RCVSYSTEM").equals(r.get("RCVSYSTEM")));
                if (!r.get("LIC_TYPE").isEmpty()) {
                    lic.add(r);
                }
            }
            usr.tables.put("UCLASSSYS", lic);
        }
        sys.changed(name, "USER");
        BasisModules.ret(f, "S", "039", "User " + name + " changed");
    }

    static void status(JCoFunction f, SapSystem sys, String action) {
        String name = BasisModules.user(f);
        User usr = BasisModules.users(sys).get(name);
        f.getTableParameterList().getTable("RETURN").clear();
        if (usr == null) {
            BasisModules.ret(f, "E", "124", "User " + name + " does not exist");
            return;
        }
        switch (action) {
            case "DELETE":
                BasisModules.users(sys).remove(name);
                break;
            case "LOCK":
                usr.localLock = true;
                break;
            default:
                usr.localLock = false;
                usr.globalLock = false;
                usr.wrongLogons = 0;
        }
        sys.changed(name, "USER");
        BasisModules.ret(f, "S", "000", "User " + name + (action.equals("DELETE") ? " deleted" : action.equals("LOCK") ? " locked" : " unlocked"));
    }

    /**
     * Replaces the whole assignment list. Roles and profiles must exist (CUA: in the child
     * system); blank role dates become today and 9999-12-31.
     */
    static void assign(JCoFunction f, SapSystem sys, String param, String userTable) throws JCoException {
        String name = BasisModules.user(f);
        User usr = BasisModules.users(sys).get(name);
        f.getTableParameterList().getTable("RETURN").clear();
        if (usr == null) {
            BasisModules.ret(f, "E", "124", "User " + name + " does not exist");
            return;
        }
        List<Map<String, String>> next = new ArrayList<>();
        for (Map<String, String> r : rows(f, param)) {
            String item = r.getOrDefault("AGR_NAME", r.getOrDefault("BAPIPROF", r.get("PROFILE")));
            boolean exists;
            switch (userTable) {
                case "ACTIVITYGROUPS":
                    exists = !BasisModules.column(sys.table("AGR_DEFINE"), "AGR_NAME", item, "AGR_NAME").isEmpty();
                    break;
                case "PROFILES":
                    exists = !BasisModules.column(sys.table("UST10S"), "PROFN", item, "PROFN").isEmpty()
                            || !BasisModules.column(sys.table("UST10C"), "PROFN", item, "PROFN").isEmpty();
                    break;
                case "LOCACTGROUPS":
                    exists = childSystemHas(sys, "USRSYSACT", "AGR_NAME", r.get("SUBSYSTEM"), item);
                    break;
                default:
                    exists = childSystemHas(sys, "USRSYSPRF", "PROFN", r.get("SUBSYSTEM"), item);
            }
            if (!exists) {
                BasisModules.ret(f, "E", "410", (userTable.contains("ACT") ? "Role " : "Profile ") + item + " does not exist");
                return;
            }
            if (r.containsKey("FROM_DAT")) {
                r.put("FROM_DAT", r.get("FROM_DAT").isEmpty() || r.get("FROM_DAT").equals("00000000") ? sys.date() : r.get("FROM_DAT"));
                r.put("TO_DAT", r.get("TO_DAT").isEmpty() || r.get("TO_DAT").equals("00000000") ? BasisModules.HIGH_DATE : r.get("TO_DAT"));
            }
            next.add(r);
        }
        usr.tables.put(userTable, next);
        sys.changed(name, userTable.contains("ACT") ? "ROLE" : "USER");
        BasisModules.ret(f, "S", "048", "Assignments of user " + name + " saved");
    }

    static boolean childSystemHas(SapSystem sys, String table, String col, String subsystem, String item) {
        for (Map<String, String> r : sys.table(table)) {
            if (item.equals(r.get(col)) && r.getOrDefault("SUBSYSTEM", "").equals(subsystem)) {
                return true;
            }
        }
        return false;
    }
}
