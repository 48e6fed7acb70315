// Stand-in for the SAP HR part of an SAP system: the HR infotype and org-management tables (PA0000, PA0001,
// PA0002, PA0006, PA0105, PA0709, HRP1000, HRP1001, T529T, T530T, T001 and their text tables) and the HR
// BAPIs the SAP HR connector calls, each answer computed from those tables.
package sapsystem;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

/**
 * HR function modules. Dates in the tables are yyyyMMdd; an infotype record is valid on a day when
 * BEGDA <= day <= ENDDA. "No data" answers RETURN TYPE E, NUMBER 009 as the PA BAPIs do.
 */
public final class HrModules {
    private HrModules() {
    }

    static final String LOW = "18000101", HIGH = "99991231";

    /** The customer's filter and additional-attribute modules (config aggregateFilterBAPI, additionalAttrBAPI). */
    static final String FILTER_MODULE = "Z_HR_AGGREGATION_FILTER", ATTRIBUTE_MODULE = "Z_HR_ADDITIONAL_ATTRIBUTES";

    public static void install() {
        SapSystem.loader("hrTables", HrModules::loadTables);
        SapSystem.type("BAPIRETURN", "TYPE CODE MESSAGE LOG_NO LOG_MSG_NO MESSAGE_V1 MESSAGE_V2 MESSAGE_V3 MESSAGE_V4");
        SapSystem.type("BAPIRETURN1", "TYPE ID NUMBER MESSAGE LOG_NO LOG_MSG_NO MESSAGE_V1 MESSAGE_V2 MESSAGE_V3 MESSAGE_V4");
        SapSystem.type("BAPIP0001B", "PERNO TO_DATE:D FROM_DATE:D COMP_CODE PERS_AREA EGROUP ESUBGROUP ORG_KEY BUS_AREA"
                + " P_SUBAREA LEG_PERSON PAYAREA CONTRACT COSTCENTER ORG_UNIT POSITION JOB PAYR_ADMIN PERS_ADMIN TIME_ADMIN"
                + " ADMINGROUP NAME CO_AREA");
        SapSystem.type("BAPI0002_2", "COMP_CODE COMP_NAME CITY COUNTRY CURRENCY LANGU");
        SapSystem.type("BAPIP0006B", "EMPLOYEENO SUBTYPE VALIDEND:D VALIDBEGIN:D ADDRESSTYPE NAMEOFADDRESSTYPE CONAME"
                + " STREETANDHOUSENO SCNDADDRESSLINE CITY DISTRICT POSTALCODECITY STATE NAMEOFSTATE COUNTRY NAMEOFCOUNTRY"
                + " TELEPHONENUMBER");
        SapSystem.type("BAPIPAKEY", "EMPLOYEENO SUBTYPE OBJECTID LOCKINDIC VALIDEND:D VALIDBEGIN:D RECORDNR");
        SapSystem.type("BAPIP0105B", "EMPLOYEENO SUBTYPE OBJECTID LOCKINDIC VALIDEND:D VALIDBEGIN:D RECORDNR"
                + " NAMEOFCOMMTYPE ID");
        SapSystem.register("BAPI_EMPLOYEE_GETDATA", "I: EMPLOYEE_ID DATE:D; E: RETURN@BAPIRETURN;"
                + " T: ORG_ASSIGNMENT*BAPIP0001B PERSONAL_DATA INTERNAL_CONTROL COMMUNICATION ARCHIVELINK", HrModules::employeeGetData);
        SapSystem.register("BAPI_COMPANYCODE_GETDETAIL", "I: COMPANYCODEID; E: COMPANYCODE_DETAIL@BAPI0002_2 RETURN@BAPIRETURN",
                HrModules::companyCodeGetDetail);
        SapSystem.register("BAPI_ADDRESSEMPGETDETAILEDLIST", "I: EMPLOYEENUMBER SUBTYPE TIMEINTERVALLOW:D TIMEINTERVALHIGH:D;"
                + " E: RETURN@BAPIRETURN1; T: ADDRESS*BAPIP0006B", HrModules::addressList);
        SapSystem.register("BAPI_PERSDATA_GETLIST", "I: EMPLOYEENUMBER TIMEINTERVALLOW:D TIMEINTERVALHIGH:D;"
                + " E: RETURN@BAPIRETURN1; T: PERSONALDATAKEY*BAPIPAKEY", HrModules::persDataList);
        SapSystem.register("BAPI_PERSDATA_GETDETAIL", "I: EMPLOYEENUMBER SUBTYPE OBJECTID LOCKINDIC VALIDITYBEGIN:D"
                + " VALIDITYEND:D RECORDNUMBER; E: RETURN@BAPIRETURN1 FORMOFADDRESS NAMEOFFORMOFADDRESS LASTNAME FIRSTNAME"
                + " MIDDLENAME SECONDNAME NAMEATBIRTH FULLNAME KNOWNAS INITIALS ACADEMICGRADE SECONDACADGRADE"
                + " ARISTROCRATICTITLE SURNAMEPREFIX SECONDNAMEPREFIX GENDER NAMEOFGENDER DATEOFBIRTH:D BIRTHPLACE"
                + " STATEOFBIRTH NAMEOFSTATEOFBIRTH COUNTRYOFBIRTH NAMEOFCOUNTRYOFBIRTH MARITALSTATUS NAMEOFMARITALSTATUS"
                + " MARITALSTATUSSINCE:D NUMBEROFCHILDREN RELIGION NAMEOFRELIGION LANGUAGE LANGUAGE_ISO NAMEOFLANGUAGE"
                + " NATIONALITY NAMEOFNATIONALITY SECONDNATIONALITY NAMEOFSECONDNATIONALITY THIRDNATIONALITY"
                + " NAMEOFTHIRDNATIONALITY IDNUMBER NAME_FORMAT_INDICATOR", HrModules::persDataDetail);
        SapSystem.register("BAPI_EMPLCOMM_GETDETAILEDLIST", "I: EMPLOYEENUMBER SUBTYPE TIMEINTERVALLOW:D TIMEINTERVALHIGH:D;"
                + " E: RETURN@BAPIRETURN1; T: COMMUNICATION*BAPIP0105B", HrModules::commList);
        SapSystem.type("AGGREGATION_FILTER", "AGGREGATION_MODE EMPLOYEE_STATUS INACTIVE_OFFSET FUTURE_HIRE_OFFSET COMP_CODE");
        SapSystem.type("AGGREGATION_FILTERED_LIST", "PERNR BEGDA:D ENDDA:D STAT2");
        SapSystem.type("EMPLOYEE_DETAILS", "PERNR ORG_UNIT");
        SapSystem.type("ADDITIONAL_ATTRIBUTE_LIST", "HIRE_DATE:D ORG_PATH");
        SapSystem.register(FILTER_MODULE, "I: AGGREGATION_FILTER@; T: AGGREGATION_FILTERED_LIST RETURN*BAPIRET2",
                HrModules::aggregationFilter);
        SapSystem.register(ATTRIBUTE_MODULE, "I: EMPLOYEE_DETAILS@; T: ADDITIONAL_ATTRIBUTE_LIST RETURN*BAPIRET2",
                HrModules::additionalAttributes);
        SapSystem.register("BAPI_EMPLOYEE_ENQUEUE", "I: NUMBER; E: RETURN@BAPIRETURN1", HrModules::enqueue);
        SapSystem.register("BAPI_EMPLOYEE_DEQUEUE", "I: NUMBER; E: RETURN@BAPIRETURN1", HrModules::dequeue);
        SapSystem.register("BAPI_EMPLCOMM_CREATE", "I: EMPLOYEENUMBER SUBTYPE VALIDITYBEGIN:D VALIDITYEND:D"
                + " COMMUNICATIONID NOCOMMIT; E: RETURN@BAPIRETURN1 EMPLOYEENUMBER SUBTYPE VALIDITYBEGIN:D VALIDITYEND:D",
                HrModules::commCreate);
        SapSystem.register("BAPI_EMPLCOMM_DELIMIT", "I: EMPLOYEENUMBER SUBTYPE DELIMITDATE:D NOCOMMIT; E: RETURN@BAPIRETURN1",
                HrModules::commDelimit);
    }

    /**
     * Seed section "hrTables": table name -> rows. A date written T, T+n or T-n is the system date
     * plus or minus n days, so that future hires and recent leavers stay so whatever the day.
     */
    static void loadTables(SapSystem sys, JsonElement section) {
        for (Map.Entry<String, JsonElement> t : section.getAsJsonObject().entrySet()) {
            for (JsonElement e : t.getValue().getAsJsonArray()) {
                Map<String, String> row = SapSystem.strings(e.getAsJsonObject());
                for (Map.Entry<String, String> c : row.entrySet()) {
                    Matcher m = RELATIVE.matcher(c.getValue());
                    if (m.matches()) {
                        c.setValue(shift(sys.date(), m.group(1) == null ? 0 : Integer.parseInt(m.group(1))));
                    }
                }
                sys.table(t.getKey()).add(row);
            }
        }
    }

    static final Pattern RELATIVE = Pattern.compile("T([+-]\\d+)?");

    // ---- helpers over the tables ----

    /** An import date as yyyyMMdd, or the default when it is initial. */
    static String day(JCoParameterList im, String name, String dflt) {
        String s = im.getString(name).replace("-", "");
        return s.isEmpty() || s.equals("00000000") ? dflt : s;
    }

    static String v(Map<String, String> row, String col) {
        String s = row.get(col);
        return s == null ? "" : s;
    }

    /** The records of one personnel number overlapping [low, high], in BEGDA order. */
    static List<Map<String, String>> records(SapSystem sys, String table, String pernr, String low, String high) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : sys.rows(table)) {
            if (v(r, "PERNR").equals(pernr) && v(r, "BEGDA").compareTo(high) <= 0 && v(r, "ENDDA").compareTo(low) >= 0) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing(r -> v(r, "BEGDA")));
        return out;
    }

    /** The first row of a (text) table whose columns hold the given values, or null. */
    static Map<String, String> lookup(SapSystem sys, String table, String... colValues) {
        for (Map<String, String> r : sys.rows(table)) {
            boolean ok = true;
            for (int i = 0; ok && i < colValues.length; i += 2) {
                ok = v(r, colValues[i]).equals(colValues[i + 1]);
            }
            if (ok) {
                return r;
            }
        }
        return null;
    }

    static String text(SapSystem sys, String table, String textCol, String... colValues) {
        Map<String, String> r = lookup(sys, table, colValues);
        return r == null ? "" : v(r, textCol);
    }

    static void noData(JCoFunction f, String what) {
        JCoStructure ret = f.getExportParameterList().getStructure("RETURN");
        ret.setValue("TYPE", "E");
        ret.setValue("ID", "PG");
        ret.setValue("NUMBER", "009");
        ret.setValue("MESSAGE", "No data stored for " + what + " in the selected period");
    }

    static void validity(JCoTable t, String pernr, Map<String, String> r) {
        t.setValue("EMPLOYEENO", pernr);
        t.setValue("SUBTYPE", v(r, "SUBTY"));
        t.setValue("VALIDBEGIN", v(r, "BEGDA"));
        t.setValue("VALIDEND", v(r, "ENDDA"));
    }

    // ---- the modules ----

    /** Org assignment (PA0001) valid on DATE; none gives RETURN TYPE I, CODE PG251. */
    static void employeeGetData(JCoFunction f, SapSystem sys, String user) {
        JCoParameterList im = f.getImportParameterList();
        String pernr = im.getString("EMPLOYEE_ID");
        String date = day(im, "DATE", sys.date());
        List<Map<String, String>> org = records(sys, "PA0001", pernr, date, date);
        JCoTable t = f.getTableParameterList().getTable("ORG_ASSIGNMENT");
        if (org.isEmpty()) {
            JCoStructure ret = f.getExportParameterList().getStructure("RETURN");
            ret.setValue("TYPE", "I");
            ret.setValue("CODE", "PG251");
            ret.setValue("MESSAGE", "No organizational assignment for employee " + pernr + " on " + date);
            return;
        }
        // Only ORG_ASSIGNMENT is filled, from the first PA0001 record valid on DATE, and the
        // employee is found by EMPLOYEE_ID alone. PERSONAL_DATA, INTERNAL_CONTROL, COMMUNICATION
        // and ARCHIVELINK always stay empty in this stub. The SAP BAPI also returns the employee's
        // personal and communication data in those tables.
        Map<String, String> r = org.get(0);
        t.appendRow();
        t.setValue("PERNO", pernr);
        t.setValue("FROM_DATE", v(r, "BEGDA"));
        t.setValue("TO_DATE", v(r, "ENDDA"));
        String[] map = {"COMP_CODE", "BUKRS", "PERS_AREA", "WERKS", "EGROUP", "PERSG", "ESUBGROUP", "PERSK", "ORG_KEY", "VDSK1",
            "BUS_AREA", "GSBER", "P_SUBAREA", "BTRTL", "LEG_PERSON", "JUPER", "PAYAREA", "ABKRS", "CONTRACT", "ANSVH",
            "COSTCENTER", "KOSTL", "ORG_UNIT", "ORGEH", "POSITION", "PLANS", "JOB", "STELL", "PAYR_ADMIN", "SACHA",
            "PERS_ADMIN", "SACHP", "TIME_ADMIN", "SACHZ", "ADMINGROUP", "SBMOD", "NAME", "ENAME", "CO_AREA", "KOKRS"};
        for (int i = 0; i < map.length; i += 2) {
            t.setValue(map[i], v(r, map[i + 1]));
        }
    }

    /** Company code details from T001. */
    static void companyCodeGetDetail(JCoFunction f, SapSystem sys, String user) {
        String bukrs = f.getImportParameterList().getString("COMPANYCODEID");
        Map<String, String> r = lookup(sys, "T001", "BUKRS", bukrs);
        if (r == null) {
            JCoStructure ret = f.getExportParameterList().getStructure("RETURN");
            ret.setValue("TYPE", "E");
            ret.setValue("MESSAGE", "Company code " + bukrs + " does not exist");
            return;
        }
        JCoStructure d = f.getExportParameterList().getStructure("COMPANYCODE_DETAIL");
        d.setValue("COMP_CODE", bukrs);
        d.setValue("COMP_NAME", v(r, "BUTXT"));
        d.setValue("CITY", v(r, "ORT01"));
        d.setValue("COUNTRY", v(r, "LAND1"));
        d.setValue("CURRENCY", v(r, "WAERS"));
        d.setValue("LANGU", v(r, "SPRAS"));
    }

    /** Addresses (PA0006) in the time interval. */
    static void addressList(JCoFunction f, SapSystem sys, String user) {
        JCoParameterList im = f.getImportParameterList();
        String pernr = im.getString("EMPLOYEENUMBER");
        List<Map<String, String>> recs = records(sys, "PA0006", pernr, day(im, "TIMEINTERVALLOW", LOW), day(im, "TIMEINTERVALHIGH", HIGH));
        if (recs.isEmpty()) {
            noData(f, "infotype 0006");
            return;
        }
        JCoTable t = f.getTableParameterList().getTable("ADDRESS");
        for (Map<String, String> r : recs) {
            t.appendRow();
            validity(t, pernr, r);
            t.setValue("ADDRESSTYPE", v(r, "ANSSA"));
            t.setValue("NAMEOFADDRESSTYPE", text(sys, "T591S", "STEXT", "INFTY", "0006", "SUBTY", v(r, "ANSSA")));
            t.setValue("CONAME", v(r, "NAME2"));
            t.setValue("STREETANDHOUSENO", v(r, "STRAS"));
            t.setValue("SCNDADDRESSLINE", v(r, "LOCAT"));
            t.setValue("CITY", v(r, "ORT01"));
            t.setValue("DISTRICT", v(r, "ORT02"));
            t.setValue("POSTALCODECITY", v(r, "PSTLZ"));
            t.setValue("STATE", v(r, "STATE"));
            t.setValue("COUNTRY", v(r, "LAND1"));
            t.setValue("NAMEOFCOUNTRY", text(sys, "T005T", "LANDX", "LAND1", v(r, "LAND1")));
            t.setValue("TELEPHONENUMBER", v(r, "TELNR"));
        }
    }

    /** Keys of the personal data records (PA0002) in the time interval. */
    static void persDataList(JCoFunction f, SapSystem sys, String user) {
        JCoParameterList im = f.getImportParameterList();
        String pernr = im.getString("EMPLOYEENUMBER");
        List<Map<String, String>> recs = records(sys, "PA0002", pernr, day(im, "TIMEINTERVALLOW", LOW), day(im, "TIMEINTERVALHIGH", HIGH));
        if (recs.isEmpty()) {
            noData(f, "infotype 0002");
            return;
        }
        JCoTable t = f.getTableParameterList().getTable("PERSONALDATAKEY");
        for (Map<String, String> r : recs) {
            t.appendRow();
            validity(t, pernr, r);
            // RECORDNR is always 000, and OBJECTID and LOCKINDIC are never set. SAP reports each
            // record's own key values in these fields.
            t.setValue("RECORDNR", "000");
        }
    }

    /** The personal data record (PA0002) with the given validity, else the one valid on the begin date. */
    static void persDataDetail(JCoFunction f, SapSystem sys, String user) {
        JCoParameterList im = f.getImportParameterList();
        String pernr = im.getString("EMPLOYEENUMBER");
        String begin = day(im, "VALIDITYBEGIN", sys.date());
        String end = day(im, "VALIDITYEND", begin);
        Map<String, String> r = null;
        // SUBTYPE, OBJECTID, LOCKINDIC and RECORDNUMBER are ignored here, and the record is chosen
        // by its validity dates alone. SAP uses the full record key to pick the record.
        for (Map<String, String> c : records(sys, "PA0002", pernr, begin, begin)) {
            if (r == null || (v(c, "BEGDA").equals(begin) && v(c, "ENDDA").equals(end))) {
                r = c;
            }
        }
        if (r == null) {
            noData(f, "infotype 0002");
            return;
        }
        JCoParameterList ex = f.getExportParameterList();
        String[] map = {"FORMOFADDRESS", "ANRED", "LASTNAME", "NACHN", "FIRSTNAME", "VORNA", "MIDDLENAME", "MIDNM",
            "SECONDNAME", "NACH2", "NAMEATBIRTH", "NAME2", "KNOWNAS", "RUFNM", "INITIALS", "INITS", "ACADEMICGRADE", "TITEL",
            "SECONDACADGRADE", "TITL2", "SURNAMEPREFIX", "VORSW", "GENDER", "GESCH", "DATEOFBIRTH", "GBDAT", "BIRTHPLACE", "GBORT",
            "STATEOFBIRTH", "GBDEP", "COUNTRYOFBIRTH", "GBLND", "MARITALSTATUS", "FAMST", "MARITALSTATUSSINCE", "FAMDT",
            "NUMBEROFCHILDREN", "ANZKD", "RELIGION", "KONFE", "LANGUAGE", "SPRSL", "NATIONALITY", "NATIO",
            "SECONDNATIONALITY", "NATI2", "THIRDNATIONALITY", "NATI3", "IDNUMBER", "PERID", "NAME_FORMAT_INDICATOR", "KNZNM"};
        for (int i = 0; i < map.length; i += 2) {
            ex.setValue(map[i], v(r, map[i + 1]));
        }
        ex.setValue("FULLNAME", (v(r, "VORNA") + " " + v(r, "NACHN")).trim());
        ex.setValue("NAMEOFFORMOFADDRESS", text(sys, "T522T", "ATEXT", "ANRED", v(r, "ANRED")));
        // The gender names are fixed English words. SAP reads these texts from the domain's fixed
        // values in the logon language.
        ex.setValue("NAMEOFGENDER", v(r, "GESCH").equals("1") ? "Male" : v(r, "GESCH").equals("2") ? "Female" : "");
        ex.setValue("NAMEOFCOUNTRYOFBIRTH", text(sys, "T005T", "LANDX", "LAND1", v(r, "GBLND")));
        ex.setValue("NAMEOFNATIONALITY", text(sys, "T005T", "NATIO", "LAND1", v(r, "NATIO")));
        ex.setValue("NAMEOFSECONDNATIONALITY", text(sys, "T005T", "NATIO", "LAND1", v(r, "NATI2")));
        ex.setValue("NAMEOFTHIRDNATIONALITY", text(sys, "T005T", "NATIO", "LAND1", v(r, "NATI3")));
        // The one-character SAP language key is copied unchanged. SAP converts it to the
        // two-letter ISO code for LANGUAGE_ISO.
        ex.setValue("LANGUAGE_ISO", v(r, "SPRSL"));
    }

    /** Communication records (PA0105) in the time interval. */
    static void commList(JCoFunction f, SapSystem sys, String user) {
        JCoParameterList im = f.getImportParameterList();
        String pernr = im.getString("EMPLOYEENUMBER");
        List<Map<String, String>> recs = records(sys, "PA0105", pernr, day(im, "TIMEINTERVALLOW", LOW), day(im, "TIMEINTERVALHIGH", HIGH));
        if (recs.isEmpty()) {
            noData(f, "infotype 0105");
            return;
        }
        JCoTable t = f.getTableParameterList().getTable("COMMUNICATION");
        for (Map<String, String> r : recs) {
            t.appendRow();
            validity(t, pernr, r);
            t.setValue("NAMEOFCOMMTYPE", text(sys, "T591S", "STEXT", "INFTY", "0105", "SUBTY", v(r, "SUBTY")));
            t.setValue("ID", v(r, "USRID"));
        }
    }

    // ---- maintaining communication data (infotype 0105) ----

    static void error(JCoFunction f, String number, String message) {
        JCoStructure ret = f.getExportParameterList().getStructure("RETURN");
        ret.setValue("TYPE", "E");
        ret.setValue("ID", "PG");
        ret.setValue("NUMBER", number);
        ret.setValue("MESSAGE", message);
    }

    /** Employee locks: personnel number -> user holding the lock. */
    static Map<String, String> locks(SapSystem sys) {
        return sys.state("hr.locks", HashMap::new);
    }

    /** Checks that the employee exists and is locked by the user; else fills RETURN and answers false. */
    static boolean lockedBy(JCoFunction f, SapSystem sys, String pernr, String user) {
        if (records(sys, "PA0000", pernr, LOW, HIGH).isEmpty()) {
            error(f, "001", "Personnel number " + pernr + " does not exist");
            return false;
        }
        if (!user.equals(locks(sys).get(pernr))) {
            error(f, "002", "Personnel number " + pernr + " is not locked by " + user);
            return false;
        }
        return true;
    }

    static void enqueue(JCoFunction f, SapSystem sys, String user) {
        String pernr = f.getImportParameterList().getString("NUMBER");
        String holder = locks(sys).get(pernr);
        if (records(sys, "PA0000", pernr, LOW, HIGH).isEmpty()) {
            error(f, "001", "Personnel number " + pernr + " does not exist");
        } else if (holder != null && !holder.equals(user)) {
            error(f, "003", "Personnel number " + pernr + " is locked by " + holder);
        } else {
            locks(sys).put(pernr, user);
        }
    }

    static void dequeue(JCoFunction f, SapSystem sys, String user) {
        // The lock is removed whoever holds it, even for a personnel number that does not exist,
        // and RETURN is never filled. In SAP, a dequeue releases only the caller's own lock.
        locks(sys).remove(f.getImportParameterList().getString("NUMBER"));
    }

    /**
     * A new record of a subtype with time constraint 1: records of the subtype that overlap it are
     * delimited to the day before (or dropped when they start later), changed today.
     */
    static void commCreate(JCoFunction f, SapSystem sys, String user) {
        JCoParameterList im = f.getImportParameterList();
        String pernr = im.getString("EMPLOYEENUMBER"), subty = im.getString("SUBTYPE");
        if (!lockedBy(f, sys, pernr, user)) {
            return;
        }
        String begin = day(im, "VALIDITYBEGIN", sys.date()), end = day(im, "VALIDITYEND", HIGH);
        List<Map<String, String>> table = sys.table("PA0105");
        // Every subtype is handled with time constraint 1, and NOCOMMIT is ignored, so the change
        // is stored at once. SAP takes the time constraint from the subtype's customizing, and
        // when NOCOMMIT is set it leaves the commit to the caller.
        for (Map<String, String> r : records(sys, "PA0105", pernr, begin, end)) {
            if (v(r, "SUBTY").equals(subty)) {
                if (v(r, "BEGDA").compareTo(begin) >= 0) {
                    table.remove(r);
                } else {
                    r.put("ENDDA", shift(begin, -1));
                    r.put("AEDTM", sys.date());
                }
            }
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("PERNR", pernr);
        row.put("SUBTY", subty);
        row.put("BEGDA", begin);
        row.put("ENDDA", end);
        row.put("AEDTM", sys.date());
        row.put("USRTY", subty);
        row.put("USRID", im.getString("COMMUNICATIONID"));
        table.add(row);
        JCoParameterList ex = f.getExportParameterList();
        ex.setValue("EMPLOYEENUMBER", pernr);
        ex.setValue("SUBTYPE", subty);
        ex.setValue("VALIDITYBEGIN", begin);
        ex.setValue("VALIDITYEND", end);
    }

    /** Ends the record of a subtype that is valid on DELIMITDATE on that day. */
    static void commDelimit(JCoFunction f, SapSystem sys, String user) {
        JCoParameterList im = f.getImportParameterList();
        String pernr = im.getString("EMPLOYEENUMBER"), subty = im.getString("SUBTYPE");
        if (!lockedBy(f, sys, pernr, user)) {
            return;
        }
        String date = day(im, "DELIMITDATE", sys.date());
        // NOCOMMIT is ignored here as well, so the delimitation takes effect at once rather than
        // waiting for the caller's commit as in SAP.
        for (Map<String, String> r : records(sys, "PA0105", pernr, date, date)) {
            if (v(r, "SUBTY").equals(subty)) {
                r.put("ENDDA", date);
                r.put("AEDTM", sys.date());
                return;
            }
        }
        noData(f, "infotype 0105 subtype " + subty);
    }

    static String shift(String day, int days) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(f.parse(day, new ParsePosition(0)));
        cal.add(Calendar.DATE, days);
        return f.format(cal.getTime());
    }

    // ---- the customer's modules behind aggregateFilterBAPI and additionalAttrBAPI ----

    static void returnRow(JCoFunction f, String type, String message) {
        JCoTable ret = f.getTableParameterList().getTable("RETURN");
        ret.appendRow();
        ret.setValue("TYPE", type);
        ret.setValue("MESSAGE", message);
    }

    static int offset(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /**
     * The employees of one status (PA0000 record valid today; FUTURE: starting within FUTURE_HIRE_OFFSET days,
     * terminated ones: since at most INACTIVE_OFFSET days; -1 = any), of company code COMP_CODE when given.
     */
    static void aggregationFilter(JCoFunction f, SapSystem sys, String user) {
        JCoStructure in = f.getImportParameterList().getStructure("AGGREGATION_FILTER");
        String status = in.getString("EMPLOYEE_STATUS"), today = sys.date(), bukrs = in.getString("COMP_CODE");
        String stat2 = Map.of("ACTIVE", "3", "FUTURE", "3", "INACTIVE", "1", "RETIREE", "2", "WITHDRAWN", "0").get(status);
        if (stat2 == null) {
            returnRow(f, "E", "Employee status " + status + " is not known");
            return;
        }
        int future = offset(in.getString("FUTURE_HIRE_OFFSET")), inactive = offset(in.getString("INACTIVE_OFFSET"));
        JCoTable out = f.getTableParameterList().getTable("AGGREGATION_FILTERED_LIST");
        for (Map<String, String> r : sys.rows("PA0000")) {
            String begda = v(r, "BEGDA");
            boolean match = v(r, "STAT2").equals(stat2) && (status.equals("FUTURE")
                    ? begda.compareTo(today) > 0 && (future < 0 || begda.compareTo(shift(today, future)) <= 0)
                    : begda.compareTo(today) <= 0 && v(r, "ENDDA").compareTo(today) >= 0
                        && (status.equals("ACTIVE") || inactive < 0 || begda.compareTo(shift(today, -inactive)) >= 0));
            String day = begda.compareTo(today) > 0 ? begda : today;
            if (match && (bukrs.isEmpty() || records(sys, "PA0001", v(r, "PERNR"), day, day).stream()
                    .anyMatch(o -> v(o, "BUKRS").equals(bukrs)))) {
                out.appendRow();
                out.setValue("PERNR", v(r, "PERNR"));
                out.setValue("BEGDA", begda);
                out.setValue("ENDDA", v(r, "ENDDA"));
                out.setValue("STAT2", stat2);
            }
        }
    }

    /** The first hire date (PA0000) and the path of names from the top org unit down to ORG_UNIT (HRP1001, HRP1000). */
    static void additionalAttributes(JCoFunction f, SapSystem sys, String user) {
        JCoStructure in = f.getImportParameterList().getStructure("EMPLOYEE_DETAILS");
        List<Map<String, String>> actions = records(sys, "PA0000", in.getString("PERNR"), LOW, HIGH);
        if (actions.isEmpty()) {
            returnRow(f, "E", "Personnel number " + in.getString("PERNR") + " does not exist");
            return;
        }
        String today = sys.date(), path = "";
        for (String org = in.getString("ORG_UNIT"); !org.isEmpty(); ) {
            path = text(sys, "HRP1000", "STEXT", "OTYPE", "O", "OBJID", org) + (path.isEmpty() ? "" : " / " + path);
            String parent = "";
            for (Map<String, String> r : sys.rows("HRP1001")) {
                if (v(r, "OTYPE").equals("O") && v(r, "OBJID").equals(org) && v(r, "SUBTY").equals("A002")
                        && v(r, "BEGDA").compareTo(today) <= 0 && v(r, "ENDDA").compareTo(today) >= 0) {
                    parent = v(r, "SOBID");
                }
            }
            org = parent;
        }
        JCoTable out = f.getTableParameterList().getTable("ADDITIONAL_ATTRIBUTE_LIST");
        out.appendRow();
        out.setValue("HIRE_DATE", v(actions.get(0), "BEGDA"));
        out.setValue("ORG_PATH", path);
    }
}
