/*
 * Gathers the shared constants used when calling remote function modules and reading remote
 * tables. These include parameter and field names, table and column names, delimiters, and query
 * templates with placeholder markers. It also names software components and version fields. Every
 * member is static and final, so callers refer to the values through the class name without
 * creating an instance.
 */
package branobex.connector;

public class SPBAPIConstants {

    public static final String spFMName = "spFMName";

    /**
     * Nine nines, which still fits in an int whose maximum is 2147483647; it sits beside the
     * pagesize key and the PAGE_SIZE input field name.
     */
    public static final int pageSizeVal = 999999999;
    public static final String pagesize = "pagesize";
    public static final String INPUT_FIELD_PAGE_SIZE = "PAGE_SIZE";

    public static final String spFMQueryInClauseRange = "spFMQueryInClauseRange";

    public static final String ROWSKIPS = "ROWSKIPS";

    public static final String DELIMITER = "DELIMITER";

    public static final String SAIL_DATA = "SAIL_DATA";

    public static final String TABLE_NAME = "IM_TAB_DTLS";
    public static final String SAP_TABLE_QUERIED = "SAP TABLE QUERIED:";
    public static final String SEL_COLUMN = "SEL_COLUMN";

    public static final String LIST_CONDITIONS = "LIST_CONDITIONS";
    public static final String LIST_QUERY = "LIST_QUERY";
    public static final String FIELD = "FIELD";
    public static final String VALUE = "VALUE";

    public static final String USER_ID = "USER_ID";

    /**
     * Query templates use "??" and "&&" as paired markers, one pair per condition; the templates
     * below join two or three such conditions with AND.
     */
    public static final String SIMPLE_IN_QUERY = "?? in &&";
    public static final String SIMPLE_EQ_QUERY = "?? EQ &&";
    /**
     * Three conditions in a fixed order: in, then LE, then GE, so values must be supplied in that
     * same order.
     */
    public static final String CONDITION_QUERY_FOR_GETUSERROLES = "?? in && AND ?? LE && AND ?? GE &&";
    public static final String VALID_FROM = "VALID_FROM";
    public static final String VALID_TO = "VALID_TO";
    public static final String ROLEID1 = "ROLEID1";
    public static final String COMP_ROLEID = "COMP_ROLEID";

    public static final String ROLEID = "ROLEID";
    public static final String ROLE_ID = "ROLE_ID";

    /**
     * LINE and COLUMN_DATA_RETURN hold the same string "LINE", so either name can be used when
     * reading that column.
     */
    public static final String LINE = "LINE";
    public static final String AC_REF_ROLE_ID = "AC_REF_ROLE_ID";
    public static final String COLUMN_DATA_RETURN = "LINE";

    public static final String DELIMITER_HASH = "#";

    public static final String GRC_DELIMITER = "grc_delimiter";

    public static final String DELIMITER_SLASH = "/";
    public static final String IM_TABLENAM = "IM_TABLENAM";
    public static final String DELIMITER_EQUAL_TO = "=";

    public static final int CONDITION_SIZE = 300;

    public static final String ROLE_NAME = "ROLE_NAME";
    /**
     * Two EQ conditions joined by AND, in the same marker format as SIMPLE_EQ_QUERY.
     */
    public static final String CONDITION_QUERY_ROLEUUID = "?? EQ && AND ?? EQ &&";
    public static final String CONNECTOR_GRP = "CONNECTOR_GRP";
    public static final String CONNECTOR = "CONNECTOR";
    public static final String PRDVERS = "PRDVERS";
    public static final String CVERS = "CVERS";
    public static final String NAME = "NAME";
    public static final String VERSION = "VERSION";
    public static final String VENDOR = "VENDOR";
    public static final String COMPONENT = "COMPONENT";
    public static final String RELEASE = "RELEASE";
    public static final String EXTRELEASE = "EXTRELEASE";
    public static final String SAP_BASIS = "SAP_BASIS";
    public static final String SAP_ABA = "SAP_ABA";
    public static final String SAILPOIN = "SAILPOIN";
    public static final String GRCFND_A = "GRCFND_A";

    public static final String ASSIGN_TYPE_CONFLICT = "ASSIGN_TYPE_CONFLICT";
    public static final String OPTION_NOT_VALID = "OPTION_NOT_VALID";

    /**
     * These names all begin with the same "/SAILPOIN/" prefix; the two read-table names differ
     * only by the _LEG suffix.
     */
    public static final String SAILPOIN_CONF = "/SAILPOIN/CONF";

    public static final String SAIL_READ_TABLE = "/SAILPOIN/SAIL_READ_TABLE";
    public static final String SAIL_READ_TABLE_LEG = "/SAILPOIN/SAIL_READ_TABLE_LEG";

    /**
     * The class has only static members, so an instance holds no state of its own.
     */
    public SPBAPIConstants() {
    }

}
