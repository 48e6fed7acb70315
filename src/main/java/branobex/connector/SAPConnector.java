/*
 * Declares the string constants an SAP connector and its callers share, including configuration
 * keys, attribute codes and labels, table and function names, and message codes. It also supplies
 * the default account and role schemas, the default configuration attributes and the supported
 * feature list. Each data operation (get, iterate, partition, test, provision, authenticate) is
 * forwarded unchanged to an internal connector that getRealConnector obtains by class name. The
 * one shared state is a static AttributeMapper built during class initialization. It translates
 * native field codes into display names, and getDefaultSchemas uses those names as account
 * attributes. The same static block sets SNC_MODE_OFF before any constructor or instance method
 * can run.
 */
package branobex.connector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.sap.sapdirect.service.ISAPDirectExceptionHandlerService;
import branobex.connector.sap.sapdirect.serviceimpl.SAPDirectExceptionHandlerService;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;

/**
 * The only per-instance state is the exception handler service. Each of the seven forwarding
 * methods calls getRealConnector, so the actual reads and writes happen in the internal connector.
 * This class fixes the names and defaults that those operations and their callers agree on.
 */
public class SAPConnector extends AbstractConnector {
    /**
     * Assigned in the static block rather than inline, so it is null only while class
     * initialization is still running.
     */
    private static Log _log;
    /**
     * One mapper shared by every instance and by any class that reads this field. It is a blank
     * final assigned once in the static block, but its map is still mutable: calling init on it
     * replaces the map for all users at once.
     */
    public static final AttributeMapper ATTRIBUTE_MAPPER;
    /**
     * getRealConnector passes the same class name as a literal instead of referencing this
     * constant, so the two must be changed together.
     */
    private static final String CONNECTOR_INTERNAL = "branobex.connector.SAPInternalConnector";
    public static final String QUERY_IN_CLAUSE_RANGE = "queryInClauseRange";
    /**
     * getConnectorType returns a literal with this same text, so keep the two equal.
     */
    public static final String CONNECTOR_TYPE = "SAP Connector";
    /**
     * getDefaultAttributes declares the clientNumber, systemID, clientLanguage, router and SNC
     * mode keys with literals equal to these constants. Renaming a value here therefore does not
     * rename the default attribute.
     */
    public static final String CONFIG_SYSNR = "systemID";
    public static final String CONFIG_TRACE_ON = "trace";
    public static final String CONFIG_CLIENT = "clientNumber";
    public static final String CONFIG_LANG = "clientLanguage";
    public static final String CONFIG_USE_TCODE_TABLE = "useTcodeTable";
    public static final String CONFIG_ROUTER = "router";
    public static final String CONFIG_X509CERT = "jco.client.x509cert";
    public static final String CONFIG_SNC_MODE = "jco.client.snc_mode";
    /**
     * Not final and not a compile-time constant. It is null until the static block sets it to "0",
     * and because it is public any code can reassign it. getDefaultAttributes reads the current
     * value on each call, so a reassignment changes the value that later calls report.
     */
    public static String SNC_MODE_OFF;
    public static final String CONFIG_ROLE_DISABLE_RANGES_PARAMETER = "disableRangesParameterForRoles";
    public static final String CONFIG_IS_CUA_SYSTEM = "IsCUASystem";
    public static final String CONFIG_IS_UNLOCK_CHG_PWD = "unlockOnChangePassword";
    public static final String CONFIG_DESCRIPTION_LANGUAGE = "descriptionLanguage";
    public static final String CONFIG_LIC_DATA = "skipLicenseData";
    public static final String OP_PARTITION = "partition";
    public static final String CONFIG_PARTITION_STATEMENTS = "partitionStatements";
    public static final String CONFIG_PARTITION_STATEMENT = "partitionStatement";
    public static final String CONFIG_PARTITION_MODE = "partitionMode";
    public static final String CONFIG_PRODUCTIVE_PWD_VALUE = "productivePasswordValue";
    public static final String CONFIG_SKIP_INACTIVE_ROLES = "skipInactiveRoles";
    /**
     * Lower-case string forms of booleans. String.equals is case-sensitive, so an equals
     * comparison against these treats "True" as a different value.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String PREEXPIRE = "preExpire";
    /**
     * COMPOSITE_PROFILES, COMPOSITE_ROLE_TYPE and COMPOSITE_PROFILE_TYPE all hold "Composite".
     * SINGLE_ROLE_TYPE and SINGLE_PROFILE_TYPE both hold "Single". A value read back cannot show
     * which constant produced it.
     */
    public static final String COMPOSITE_PROFILES = "Composite";
    public static final String RFC_READ_TABLE = "RFC_READ_TABLE";
    public static final String QUERY_TABLE = "QUERY_TABLE";
    public static final String FIELDS = "FIELDS";
    public static final String FIELDNAME = "FIELDNAME";
    public static final String RFC_READ_TABLE_DATA_RETURN = "WA";
    public static final String OPTIONS = "OPTIONS";
    public static final String TEXT = "TEXT";
    public static final String DATA = "DATA";
    public static final String INCLAUSE = "IN";
    public static final String CONFIG_LOADBALANCE_MODE = "loadBalancerMode";
    public static final String LOCKED = "L";
    public static final String CONNECTION_RESET_ERROR = "connection reset";
    public static final String BAPI_USER_GET_DETAIL = "BAPI_USER_GET_DETAIL";
    public static final String CONFIG_ENABLE_SELF_SERVICE = "enableSelfService";
    /**
     * LANGU and ATTR_LANGU hold the same code. The mapper shows it as "Logon Language", not as a
     * language name.
     */
    public static final String LANGU = "LANGU";
    public static final String ATTR_ALIAS = "USERALIAS";
    public static final String ATTR_BAPIALIAS = "BAPIALIAS";
    public static final String ATTR_ADDR_NO = "ADDR_NO";
    public static final String ATTR_ADR_NOTES = "ADR_NOTES";
    public static final String ATTR_BIRTH_NAME = "BIRTH_NAME";
    public static final String ATTR_BUILDING = "BUILDING";
    public static final String ATTR_BUILDING_P = "BUILDING_P";
    public static final String ATTR_BUILD_LONG = "BUILD_LONG";
    public static final String ATTR_CHCKSTATUS = "CHCKSTATUS";
    public static final String ATTR_CITY = "CITY";
    public static final String ATTR_CITY_NO = "CITY_NO";
    public static final String ATTR_COMPANY = "COMPANY";
    public static final String ATTR_COMM_TYPE = "COMM_TYPE";
    public static final String ATTR_COUNTRY = "COUNTRY";
    public static final String ATTR_COUNTRYISO = "COUNTRYISO";
    public static final String ATTR_C_O_NAME = "C_O_NAME";
    public static final String ATTR_DELIV_DIS = "DELIV_DIS";
    public static final String ATTR_DEPARTMENT = "DEPARTMENT";
    public static final String ATTR_DISTRCT_NO = "DISTRCT_NO";
    public static final String ATTR_DISTRICT = "DISTRICT";
    public static final String ATTR_DONT_USE_P = "DONT_USE_P";
    public static final String ATTR_DONT_USE_S = "DONT_USE_S";
    public static final String ATTR_E_MAIL = "E_MAIL";
    public static final String ATTR_FAX_EXTENS = "FAX_EXTENS";
    public static final String ATTR_FAX_NUMBER = "FAX_NUMBER";
    public static final String ATTR_FIRSTNAME = "FIRSTNAME";
    public static final String ATTR_FLOOR = "FLOOR";
    public static final String ATTR_FLOOR_P = "FLOOR_P";
    public static final String ATTR_FULLNAME = "FULLNAME";
    public static final String ATTR_FULLNAME_X = "FULLNAME_X";
    public static final String ATTR_FUNCTION = "FUNCTION";
    public static final String ATTR_HOMECITYNO = "HOMECITYNO";
    public static final String ATTR_HOME_CITY = "HOME_CITY";
    public static final String ATTR_HOUSE_NO = "HOUSE_NO";
    public static final String ATTR_HOUSE_NO2 = "HOUSE_NO2";
    public static final String ATTR_HOUSE_NO3 = "HOUSE_NO3";
    public static final String ATTR_INHOUSE_ML = "INHOUSE_ML";
    public static final String ATTR_INITIALS = "INITIALS";
    public static final String ATTR_INITS_SIG = "INITS_SIG";
    public static final String ATTR_LANGU = "LANGU";
    public static final String ATTR_LANGUCPISO = "LANGUCPISO";
    public static final String ATTR_LANGUP_ISO = "LANGUP_ISO";
    public static final String ATTR_LANGU_CR_P = "LANGU_CR_P";
    public static final String ATTR_LANGU_ISO = "LANGU_ISO";
    public static final String ATTR_LANGU_P = "LANGU_P";
    public static final String ATTR_LASTNAME = "LASTNAME";
    public static final String ATTR_LOCATION = "LOCATION";
    public static final String ATTR_MIDDLENAME = "MIDDLENAME";
    public static final String ATTR_NAMCOUNTRY = "NAMCOUNTRY";
    public static final String ATTR_NAME = "NAME";
    public static final String ATTR_NAMEFORMAT = "NAMEFORMAT";
    public static final String ATTR_NAME_2 = "NAME_2";
    public static final String ATTR_NAME_3 = "NAME_3";
    public static final String ATTR_NAME_4 = "NAME_4";
    public static final String ATTR_NICKNAME = "NICKNAME";
    public static final String ATTR_PBOXCIT_NO = "PBOXCIT_NO";
    public static final String ATTR_PCODE1_EXT = "PCODE1_EXT";
    public static final String ATTR_PCODE2_EXT = "PCODE2_EXT";
    public static final String ATTR_PCODE3_EXT = "PCODE3_EXT";
    public static final String ATTR_PERS_NO = "PERS_NO";
    public static final String ATTR_POBOX_CTRY = "POBOX_CTRY";
    public static final String ATTR_POSTL_COD1 = "POSTL_COD1";
    public static final String ATTR_POSTL_COD2 = "POSTL_COD2";
    public static final String ATTR_POSTL_COD3 = "POSTL_COD3";
    public static final String ATTR_PO_BOX = "PO_BOX";
    public static final String ATTR_PO_BOX_CIT = "PO_BOX_CIT";
    public static final String ATTR_PO_BOX_REG = "PO_BOX_REG";
    public static final String ATTR_PO_CTRYISO = "PO_CTRYISO";
    public static final String ATTR_PO_W_O_NO = "PO_W_O_NO";
    public static final String ATTR_PREFIX1 = "PREFIX1";
    public static final String ATTR_PREFIX2 = "PREFIX2";
    public static final String ATTR_REGIOGROUP = "REGIOGROUP";
    public static final String ATTR_REGION = "REGION";
    public static final String ATTR_ROOM_NO = "ROOM_NO";
    public static final String ATTR_ROOM_NO_P = "ROOM_NO_P";
    public static final String ATTR_SECONDNAME = "SECONDNAME";
    public static final String ATTR_SORT1 = "SORT1";
    public static final String ATTR_SORT1_P = "SORT1_P";
    public static final String ATTR_SORT2 = "SORT2";
    public static final String ATTR_SORT2_P = "SORT2_P";
    public static final String ATTR_STREET = "STREET";
    public static final String ATTR_STREET_NO = "STREET_NO";
    public static final String ATTR_STR_ABBR = "STR_ABBR";
    public static final String ATTR_STR_SUPPL1 = "STR_SUPPL1";
    public static final String ATTR_STR_SUPPL2 = "STR_SUPPL2";
    public static final String ATTR_STR_SUPPL3 = "STR_SUPPL3";
    public static final String ATTR_TAXJURCODE = "TAXJURCODE";
    public static final String ATTR_TEL1_EXT = "TEL1_EXT";
    public static final String ATTR_TEL1_NUMBR = "TEL1_NUMBR";
    public static final String ATTR_TIME_ZONE = "TIME_ZONE";
    public static final String ATTR_TITLE = "TITLE";
    public static final String ATTR_TITLE_ACA1 = "TITLE_ACA1";
    public static final String ATTR_TITLE_ACA2 = "TITLE_ACA2";
    public static final String ATTR_TITLE_P = "TITLE_P";
    public static final String ATTR_TITLE_SPPL = "TITLE_SPPL";
    public static final String ATTR_TRANSPZONE = "TRANSPZONE";
    public static final String ATTR_USERNAME = "USERNAME";
    /**
     * These codes do not follow the constant names: USTYP, GLTGV and GLTGB display as "User Type",
     * "User Valid From" and "User Valid To".
     */
    public static final String ATTR_USER_TYPE = "USTYP";
    public static final String ATTR_USER_VALID_FROM = "GLTGV";
    public static final String ATTR_USER_VALID_TO = "GLTGB";
    /**
     * Unlike the ATTR_ codes above, these hold display-style text with spaces and have no mapper
     * entry. getDisplayName therefore returns them unchanged, and the schema loop never adds them.
     */
    public static final String ATTR_LIC_USER_TYPE = "Contractual User Type ID";
    public static final String ATTR_CENTRAL_PERSON_ID = "Central Person ID";
    /**
     * "Roles" is the text of the one account attribute that getDefaultSchemas marks as
     * multi-valued, group and entitlement. That attribute is added by literal, not through this
     * constant.
     */
    public static final String ATTR_ROLES = "Roles";
    public static final String ATTR_ROLE = "Role";
    public static final String ATTR_GROUPS = "groups";
    public static final String ATTR_PROFILES = "Profiles";
    public static final String ATTR_PROFILE = "Profile";
    public static final String ATTR_PROFILE_ID = "ID";
    /**
     * ATTR_ROLE_NAME and ATTR_PROFILE_NAME share "Name", and ATTR_TYPE shares "Type" with
     * ATTR_ROLE_TYPE. The role schema uses "Name" as both its identity and display attribute.
     */
    public static final String ATTR_ROLE_NAME = "Name";
    public static final String ATTR_PROFILE_NAME = "Name";
    public static final String ATTR_TYPE = "Type";
    public static final String ATTR_USER_GROUPS = "User Groups";
    public static final String ATTR_DESCRIPTION = "Description";
    public static final String ATTR_SUBSYSTEM = "Subsystem";
    public static final String ATTR_TCODE = "TCodes";
    public static final String AUTH_OBJECTS = "Authorization Objects";
    public static final String ATTR_CHILD_PROFILES = "Child Profiles";
    public static final String ATTR_GENERATED_PROFILE = "Generated Profile";
    public static final String ATTR_CHILD_ROLES = "Child Roles";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String ATTR_INDIRECT_PERMISSIONS = "indirectPermissions";
    public static final String ATTR_ROLE_TYPE = "Type";
    public static final String ATTR_LONG_DESCRIPTION = "Long Description";
    /**
     * ATT_ constants hold display labels and ATTR_ constants hold native codes. The mapper links
     * PARAMETER1 to "Parameters", the same text as ATT_PARAMETERS.
     */
    public static final String ATT_PARAMETERS = "Parameters";
    public static final String ATTR_PARAMETERS = "PARAMETER1";
    public static final String ATTR_ADDCOMREM = "ADDCOMREM";
    public static final String ATTR_ADDSSF = "ADDSSF";
    public static final String ATTR_ADDTLX = "ADDTLX";
    /**
     * "LocalProfiles" is added to the account schema by literal, while "LocalRoles" appears in
     * neither schema.
     */
    public static final String ATTR_LOCAL_PROFILES = "LocalProfiles";
    public static final String ATTR_LOCAL_ROLES = "LocalRoles";
    public static final String ATTR_SYSTEMS = "Systems";
    public static final String ATTR_ROLE_DETAILS = "Role Details";
    /**
     * One-letter profile type codes. SAP_SINGLE_PROFILES shares "S" with SUCCESS, so the two are
     * indistinguishable by value.
     */
    public static final String SAP_SINGLE_PROFILES = "S";
    public static final String SAP_COMPOSITE_PROFILES = "C";
    public static final String SAP_GENERATED_PROFILES = "G";
    public static final String SINGLE_ROLE_TYPE = "Single";
    public static final String COMPOSITE_ROLE_TYPE = "Composite";
    public static final String SINGLE_PROFILE_TYPE = "Single";
    public static final String COMPOSITE_PROFILE_TYPE = "Composite";
    public static final String GENERATED_PROFILE_TYPE = "Generated";
    /**
     * The differentiator ends with the column delimiter character. Splitting such a value on "#"
     * yields "SINGLE" followed by whatever comes after the delimiter.
     */
    public static final String SINGLE_PROFILE_DIFFERENTIATOR = "SINGLE#";
    public static final String SAP_TABLE_COLUMN_DELIMITER = "#";
    public static final double SUPPORTED_SAP_JAR_VERSION = 3.1;
    public static final String DEPRECATED_VERSION_ERROR = "Deprecated version";
    public static final String ATTR_DELI_SERV_TYPE = "DELI_SERV_TYPE";
    public static final String ATTR_DELI_SERV_NUMBER = "DELI_SERV_NUMBER";
    public static final String ATTR_PO_BOX_LOBBY = "PO_BOX_LOBBY";
    public static final String ATTR_ACCNT = "ACCNT";
    public static final String ATTR_CLASS = "CLASS";
    public static final String ATTR_CODVN = "CODVN";
    public static final String ATTR_LTIME = "LTIME";
    public static final String ATTR_TZONE = "TZONE";
    public static final String ATTR_BAPIPWD = "BAPIPWD";
    public static final String ATTR_PNAME = "PNAME";
    public static final String ATTR_GUIFLAG = "GUIFLAG";
    public static final String ATTR_CATTKENNZ = "CATTKENNZ";
    public static final String ATTR_DATFM = "DATFM";
    public static final String ATTR_DCPFM = "DCPFM";
    public static final String ATTR_KOSTL = "KOSTL";
    public static final String ATTR_SPDA = "SPDA";
    public static final String ATTR_SPDB = "SPDB";
    public static final String ATTR_SPLD = "SPLD";
    public static final String ATTR_SPLG = "SPLG";
    public static final String ATTR_START_MENU = "START_MENU";
    public static final String ATTR_TIMEFM = "TIMEFM";
    public static final String ATTR_REF_USER = "REF_USER";
    public static final String ATTR_TRDAT = "TRDAT";
    public static final String ATTR_SELF_REGISTER = "SELF_REGISTER";
    public static final String ATTR_PRODUCTIVE_PWD = "PRODUCTIVE_PWD";
    /**
     * Each ATT_ label here equals the mapper's display name for the matching ATTR_ code. For
     * example, ATT_ADDTEL and the mapped value of ADDTEL are both "Telephone List", so change both
     * when a label changes.
     */
    public static final String ATT_ADDCOMREM = "Remote Communication List";
    public static final String ATT_ADDFAX = "Fax List";
    public static final String ATTR_ADDFAX = "ADDFAX";
    public static final String ATT_ADDPAG = "Pager SMS List";
    public static final String ATTR_ADDPAG = "ADDPAG";
    public static final String ATT_ADDPRT = "Printer List";
    public static final String ATTR_ADDPRT = "ADDPRT";
    public static final String ATT_ADDRFC = "Remote Function Call List";
    public static final String ATTR_ADDRFC = "ADDRFC";
    public static final String ATT_ADDRML = "Remote Mail List";
    public static final String ATTR_ADDRML = "ADDRML";
    public static final String ATT_ADDSMTP = "E-Mail List";
    public static final String ATTR_ADDSMTP = "ADDSMTP";
    public static final String ATT_ADDSSF = "Secure Store and Forward List";
    public static final String ATT_ADDTEL = "Telephone List";
    public static final String ATTR_ADDTEL = "ADDTEL";
    public static final String ATT_ADDTLX = "Telex List";
    public static final String ATT_ADDTTX = "Teletex List";
    public static final String ATTR_ADDTTX = "ADDTTX";
    public static final String ATT_ADDURI = "URL Homepage List";
    public static final String ATTR_ADDURI = "ADDURI";
    public static final String ATT_ADDX400 = "X.400 List";
    public static final String ATTR_ADDX400 = "ADDX400";
    public static final String STR_USER_DOES_NOT_EXIST = "124";
    public static final String LIC_MULTIPLE_CLIENT_ERRORCODE = "261";
    public static final String LIC_SUSTITUTE_ERRORCODE1 = "256";
    public static final String LIC_SUSTITUTE_ERRORCODE2 = "258";
    public static final String BV_APPLICATION_CLASS = "BV";
    public static final String OPTIONS_DELTA_AGGREGATION = "deltaAggregation";
    public static final String CONFIG_LAST_AGGR_DATE = "lastAggregationDate";
    public static final String CONFIG_LAST_AGGR_TIME = "lastAggregationTime";
    public static final String DELTA_AGGR_BAPI = "/SAILPOIN/USR_CHANGE_DOC_USERS";
    public static final String DELTA_AGGR_ROLES_BAPI = "/SAILPOIN/USR_CHANGE_DOC_ROLES";
    public static final String BAPI_MSS_GET_SY_DATE_TIME = "MSS_GET_SY_DATE_TIME";
    public static final String STR_ENTRY_IS_IGNORED = "entry is ignored";
    public static final String STR_ENTRY_IGNORED = "entry ignored";
    public static final String ROWCOUNT = "ROWCOUNT";
    public static final String ROWSKIPS = "ROWSKIPS";
    public static final String ERR_CODE_SAP_QUERY_FAILED = "104";
    public static final int SAP_QUERY_INCLAUSE_THRESHOLD_RANGE = 44;
    public static final String AGG_FILTER_BAPI = "aggregateFilterBAPI";
    public static final String AGG_MODE = "AGGREGATION_MODE";
    public static final String EMP_STATUS = "EMPLOYEE_STATUS";
    public static final String FUTURE_HIRE_OFFSET = "FUTURE_HIRE_OFFSET";
    public static final String INACTIVE_OFFSET = "INACTIVE_OFFSET";
    public static final String CUST_ATTR_AGG_FILTER_BAPI = "customParameterForAggregationFilterBAPI";
    public static final String EMP_STATUS_ACTIVE = "ACTIVE";
    public static final String AGG_MODE_FULL = "FULL";
    public static final String AGG_MODE_DELTA = "DELTA";
    public static final String MANDATORY_INPUT_PARAMS = "mandatoryInputParams_";
    public static final String METADATA = "metadata_";
    public static final String ADDITIONAL_INPUT_PARAMS = "additionalInputParams_";
    public static final String BAPI_NAME = "bapiName";
    public static final String DESTINATION = "destination";
    public static final String STRUCTURE_NAME = "structureName";
    public static final String TABLE_NAME = "tableName";
    public static final String BAPI_ADD_ATTR = "BAPIAdditionalAttributes";
    public static final String FILTER_BAPI_STRUCT_NAME = "AGGREGATION_FILTER";
    public static final String FILTER_BAPI_TABLE_NAME = "AGGREGATION_FILTERED_LIST";
    /**
     * A String holding "-1", not an int, so it compares equal only to that exact text.
     */
    public static final String BLANK_VALUE = "-1";
    public static final String MESSAGE = "MESSAGE";
    public static final String TYPE = "TYPE";
    public static final String RETURN_TABLE = "RETURN";
    public static final String ERROR = "E";
    public static final String WARN = "W";
    public static final String SUCCESS = "S";
    public static final String INFO = "I";
    public static final String BEGDA = "BEGDA";
    public static final String ENDDA = "ENDDA";
    public static final String STAT2 = "STAT2";
    public static final String PERNR = "PERNR";
    public static final String ADDITIONAL_ATTR_BAPI = "additionalAttrBAPI";
    public static final String ATTRIBUTES_BAPI_STRUCT_NAME = "EMPLOYEE_DETAILS";
    public static final String CUST_ADDITIONAL_ATTR_BAPI = "customParameterForAdditionalAttrBAPI";
    public static final String ATTRIBUTES_BAPI_TABLE_NAME = "ADDITIONAL_ATTRIBUTE_LIST";
    public static final String SCHEMA = "schema";
    public static final String RESOURCEOBJECT = "ResourceObject";
    /**
     * A literal dot. If passed to String.split it is read as a regex that matches any character,
     * as "+" in ADD_OPERATOR and "$" in DOLLAR are also regex metacharacters. Splitting on any of
     * them needs Pattern.quote or escaping.
     */
    public static final String DELIMITER = ".";
    public static final String COMMA_SEPARATOR = ",";
    public static final String ADD_OPERATOR = "+";
    public static final String DOLLAR = "$";
    /**
     * All-zero date text, which differs both from null and from an empty string.
     */
    public static final String EMPTY_DATE = "0000-00-00";
    public static final String EXCEPTION_TO_IGNORE = "exceptionsToIgnore";
    public static final String INVALID_INPUT = "is not a member of INPUT";
    public static final String CUSTOM_TABLE_FOR_AUTHORIZATIONS = "customTableForAuthorizations";
    public static final String TABLE_FOR_AUTHORIZATIONS = "AGR_1251";
    public static final String TABLE_FOR_ORG_FIELDS = "AGR_1252";
    public static final String OBJECT = "OBJECT";
    public static final String FIELD = "FIELD";
    public static final String LOW = "LOW";
    public static final String HIGH = "HIGH";
    public static final String VARBL = "VARBL";
    /**
     * The leading space and the trailing colon are part of the value, so text concatenated with it
     * needs no extra separators.
     */
    public static final String SAP_QUERY_TABLE_NAME = " SAP_QUERY_TABLE_NAME:";
    /**
     * Created per instance in the constructor. Because it is public and non-final, a caller can
     * replace it after construction.
     */
    public ISAPDirectExceptionHandlerService sapDirectExceptionHandlerService;
    public static final String USE_CLIENT_LANGUAGE_FOR_LICENSE = "useClientLanguageForLicense";
    public static final String SPLIT_AUTH_OBJECTS = "splitAuthObjectValues";
    public static final int DEFAULT_CHARACTERS_LIMIT = 10000;
    public static final String CHARACTERS_LIMIT = "charLimitToSplitAuthObjectValues";
    public static final String CONFIG_SKIP_WHEN_SAPONCLOUD = "skipWhenSAPOnCloud";
    public static final String CON_SAPHR_IS_SAP_UPGRADED = "CON_SAPHR_IS_SAP_UPGRADED";
    public static final String IS_SAP_UPGRADED = "isSAPUpgraded";
    public static final String CON_SAPDIRECT_IS_SAP_UPGRADED = "CON_SAPDIRECT_IS_SAP_UPGRADED";
    public static final String SAP_DIR_TAB_NAME_UST10C = "UST10C";
    public static final String SAP_DIR_TAB_NAME_USR02 = "USR02";
    public static final String SAP_DIR_TAB_NAME_USR11 = "USR11";
    public static final String SAP_DIR_TAB_NAME_USRSYSACT = "USRSYSACT";
    public static final String SAP_DIR_TAB_NAME_USRSYSPRF = "USRSYSPRF";
    public static final String CON_SAPHR_IMPROVED_CP_RELATION = "CON_SAPHR_IMPROVED_CP_RELATION";
    public static final String IMPROVED_CP_RELATION = "improvedCPRelation";
    public static final String SUPPORTS_DELTA_AGG = "supportsDeltaAgg";
    public static final String DELTA_AGG_ENABLED = "deltaAggregationEnabled";
    
    public SAPConnector(Application app) {
        // The application goes to AbstractConnector first. Then a new exception handler service is
        // built, so each connector instance owns a separate service object.
        super(app);
        this.sapDirectExceptionHandlerService = new SAPDirectExceptionHandlerService();
    }
    
    @Override
    public String getConnectorType() {
        return "SAP Connector";
    }
    
    public List<Schema> getDefaultSchemas() {
        // Builds new list and schema objects on every call, account schema first and role schema
        // second, so callers may modify the result freely.
        final List<Schema> schemaList = new ArrayList<Schema>();
        Schema userSchema = new Schema("account", "User");
        // getDisplayName("USERNAME") yields "User Name". That name is also among the mapped
        // display names, so the loop below adds the attribute that serves as identity and display.
        userSchema.setIdentityAttribute(SAPConnector.ATTRIBUTE_MAPPER.getDisplayName("USERNAME"));
        userSchema.setDisplayAttribute(SAPConnector.ATTRIBUTE_MAPPER.getDisplayName("USERNAME"));
        // A sorted copy of every mapped value with duplicates kept, so each repeated display name
        // is passed to addAttributeDefinition once per native code. "Systems" maps to itself and
        // enters the schema through this loop.
        final List<String> displayNames = SAPConnector.ATTRIBUTE_MAPPER.getDisplayNames();
        for (final String name : displayNames) {
            userSchema.addAttributeDefinition(name, "string");
        }
        // "Roles" has no mapper entry, so the loop does not add it. It is the only attribute here
        // set as multi-valued, group and entitlement together.
        final AttributeDefinition roledef = new AttributeDefinition("Roles", "string");
        roledef.setMulti(true);
        roledef.setGroup(true);
        roledef.setEntitlement(true);
        userSchema.addAttributeDefinition(roledef);
        // Profiles, LocalProfiles and User Groups are added by literal as multi-valued strings.
        // None of them is in the mapper, so none would otherwise appear.
        userSchema.addMultiValuedAttributeDefinition("Profiles", "string", "");
        userSchema.addMultiValuedAttributeDefinition("LocalProfiles", "string", "");
        userSchema.addMultiValuedAttributeDefinition("User Groups", "string", "");
        schemaList.add(userSchema);
        // The role schema is keyed and displayed by "Name". setIncludePermissions(true) is called
        // only on this schema, not on the account schema.
        Schema groupSchema = new Schema("group", "Role");
        groupSchema.setIdentityAttribute("Name");
        groupSchema.setDisplayAttribute("Name");
        groupSchema.setIncludePermissions(true);
        groupSchema.addAttributeDefinition("Name", "string");
        groupSchema.addAttributeDefinition("Type", "string", "");
        groupSchema.addAttributeDefinition("Description", "string");
        groupSchema.addMultiValuedAttributeDefinition("Child Roles", "string", "");
        groupSchema.addMultiValuedAttributeDefinition("Long Description", "string", "");
        groupSchema.addAttributeDefinition("Subsystem", "string");
        schemaList.add(groupSchema);
        return schemaList;
    }
    
    @Override
    public List<AttributeDefinition> getDefaultAttributes() {
        // Builds a new list of eight entries in fixed order on each call. The four entries that
        // pass true also pass a trailing value: "001", "00", "EN", and SNC_MODE_OFF, which reads
        // "0" after class initialization unless reassigned.
        final List<AttributeDefinition> config = new ArrayList<AttributeDefinition>();
        config.add(new AttributeDefinition("host", "string", "SAP Server", false));
        config.add(new AttributeDefinition("user", "string", "SAP Administrator", false));
        config.add(new AttributeDefinition("password", "secret", "Password for SAP Administrator", false));
        config.add(new AttributeDefinition("clientNumber", "string", "Client Number", true, "001"));
        config.add(new AttributeDefinition("systemID", "string", "System Number", true, "00"));
        config.add(new AttributeDefinition("clientLanguage", "string", "Client Language", true, "EN"));
        config.add(new AttributeDefinition("router", "string", "SAP ROUTER"));
        config.add(new AttributeDefinition("jco.client.snc_mode", "string", "SAP SNC setting is disabled", true, SAPConnector.SNC_MODE_OFF));
        return config;
    }
    
    // All connector operations are delegated to the internal SAP connector implementation.
    private Connector getRealConnector() throws ConnectorException {
        // Each forwarding method calls this, so the lookup happens on every operation. A declared
        // failure to obtain the internal connector surfaces as ConnectorException from whichever
        // method was called.
        return this.getRealConnector("branobex.connector.SAPInternalConnector");
    }
    
    @Override
    public List<Application.Feature> getSupportedFeatures() {
        // A new list of seven features is built on each call, so a caller that modifies it does
        // not affect later calls.
        final List<Application.Feature> features = new ArrayList<Application.Feature>();
        features.add(Application.Feature.DIRECT_PERMISSIONS);
        features.add(Application.Feature.ENABLE);
        features.add(Application.Feature.MANAGER_LOOKUP);
        features.add(Application.Feature.PASSWORD);
        features.add(Application.Feature.PROVISIONING);
        features.add(Application.Feature.UNLOCK);
        features.add(Application.Feature.AUTHENTICATE);
        return features;
    }
    
    @Override
    public ResourceObject getObject(final String objectType, final String identity, final Map<String, Object> options) throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException {
        // Arguments pass through unchanged. The internal connector interprets objectType, identity
        // and options and decides which of the declared exceptions to throw.
        return this.getRealConnector().getObject(objectType, identity, options);
    }
    
    @Override
    public CloseableIterator<ResourceObject> iterateObjects(final String objectType, final Filter filter, final Map<String, Object> options) throws ConnectorException {
        // The iterator the internal connector returns is passed straight back. No filtering or
        // wrapping happens here.
        return this.getRealConnector().iterateObjects(objectType, filter, options);
    }
    
    public List<Partition> getIteratorPartitions(final String objectType, final int suggestedPartitionCount, final Filter filter, final Map<String, Object> ops) throws ConnectorException {
        // suggestedPartitionCount is forwarded as given, so whether that count is honoured depends
        // on the internal connector. The Partition objects returned are the kind that
        // iterateObjects(Partition) below accepts.
        return this.getRealConnector().getIteratorPartitions(objectType, suggestedPartitionCount, filter, ops);
    }
    
    public CloseableIterator<ResourceObject> iterateObjects(final Partition partition) throws ConnectorException {
        // Forwards a single partition so it can be iterated on its own, separately from the
        // filter-based iterateObjects overload.
        return this.getRealConnector().iterateObjects(partition);
    }
    
    @Override
    public void testConfiguration() throws ConnectionFailedException, ConnectorException {
        // No local check of configuration values happens here. Any connection or configuration
        // error comes from the internal connector.
        this.getRealConnector().testConfiguration();
    }
    
    @Override
    public ProvisioningResult provision(final ProvisioningPlan plan) throws ConnectorException, GeneralException {
        // The plan goes over unchanged, and the result comes back unchanged. GeneralException is
        // declared in addition to ConnectorException because the internal call may throw either.
        return this.getRealConnector().provision(plan);
    }
    
    @Override
    public ResourceObject authenticate(final String userName, final String password) throws ConnectorException, ObjectNotFoundException, SchemaNotDefinedException, ExpiredPasswordException, AuthenticationFailedException {
        // Credentials pass through unchanged. Outcomes such as an expired password or a failed
        // authentication arrive as the declared exception types from the internal connector.
        return this.getRealConnector().authenticate(userName, password);
    }
    
    static {
        // Runs once at class initialization, before any constructor. It assigns the blank final
        // ATTRIBUTE_MAPPER exactly once, and the AttributeMapper constructor fills its map
        // immediately. It also sets SNC_MODE_OFF, which getDefaultAttributes reads at call time.
        SAPConnector._log = LogFactory.getLog(SAPConnector.class);
        ATTRIBUTE_MAPPER = new AttributeMapper();
        SAPConnector.SNC_MODE_OFF = "0";
    }
    
    /**
     * Two-way lookup over one HashMap from native codes to display names. Forward lookups are
     * direct gets, and reverse lookups scan every entry. Both return the input unchanged when
     * nothing matches, so unknown names pass through instead of failing.
     */
    public static class AttributeMapper
    {
        /**
         * Keyed by native code. Several keys can share one value, so the mapping cannot be
         * reversed without ambiguity. Being protected, a subclass can change it directly.
         */
        protected Map<String, String> _nativeToDisplay;
        
        public AttributeMapper() {
            // The map is filled during construction, so a new mapper is usable at once. A subclass
            // that overrides init has it run from this constructor, before that subclass's own
            // fields are initialized.
            this.init();
        }
        
        public List<String> getDisplayNames() {
            // Copies the values into a new list, so sorting it or changing it later leaves the map
            // untouched. Collections.sort uses case-sensitive natural String order by character
            // code. For example, "TZone" sorts before "Tax Jurisdiction  Code" because 'Z' (90)
            // precedes 'a' (97).
            final List<String> displayNames = new ArrayList<String>(this._nativeToDisplay.values());
            Collections.sort(displayNames);
            return displayNames;
        }
        
        public String getDisplayName(final String nativeName) {
            // An unmapped name falls back unchanged: "Roles" returns "Roles", while "USERNAME"
            // returns "User Name". A null argument yields null, because HashMap.get(null) finds no
            // key here.
            String disName = this._nativeToDisplay.get(nativeName);
            if (disName == null) {
                disName = nativeName;
            }
            return disName;
        }
        
        public void init() {
            // Rebuilds the map from scratch, discarding any entries a subclass or caller added
            // since. On the shared ATTRIBUTE_MAPPER this resets the map for every connector.
            this.buildNativeToDisplay();
        }
        
        public String getKeyFromValue(final String nativeName) {
            // Reverse of getDisplayName: it returns the key of the first entry whose value equals
            // the argument, so "User Name" gives "USERNAME". With no match it returns the argument
            // itself, so "Roles" stays "Roles". For a value held by two keys, such as "Productive
            // Password", the key returned depends on HashMap iteration order, which is
            // unspecified. Null yields null, because no stored value is null.
            return this._nativeToDisplay.entrySet().stream().filter(e -> e.getValue().equals(nativeName)).map(Map.Entry::getKey).findFirst().orElse(nativeName);
        }
        
        private void buildNativeToDisplay() {
            // A new HashMap each time, so entries are replaced wholesale rather than merged. Every
            // key below appears once, while a few display values repeat.
            this._nativeToDisplay = new HashMap<String, String>();
            // Both alias codes map to "Alias", so getKeyFromValue("Alias") may return either one.
            this._nativeToDisplay.put("USERALIAS", "Alias");
            this._nativeToDisplay.put("BAPIALIAS", "Alias");
            this._nativeToDisplay.put("ADDR_NO", "Addr Number");
            this._nativeToDisplay.put("ADR_NOTES", "Notes");
            this._nativeToDisplay.put("BIRTH_NAME", "Birth Name");
            // The _P codes take the plain labels ("Building", "Floor", "Room Number"), and the
            // codes without the suffix get labels ending in "2". The plain label therefore points
            // to the code that has the suffix.
            this._nativeToDisplay.put("BUILDING", "Building 2");
            this._nativeToDisplay.put("BUILDING_P", "Building");
            this._nativeToDisplay.put("BUILD_LONG", "Building Long");
            this._nativeToDisplay.put("CHCKSTATUS", "Check Status");
            this._nativeToDisplay.put("CITY", "City");
            this._nativeToDisplay.put("CITY_NO", "City Number");
            this._nativeToDisplay.put("COMM_TYPE", "Communication type");
            this._nativeToDisplay.put("COMPANY", "Company");
            this._nativeToDisplay.put("COUNTRY", "Country");
            this._nativeToDisplay.put("COUNTRYISO", "Country ISO");
            this._nativeToDisplay.put("C_O_NAME", "Care of");
            this._nativeToDisplay.put("DELIV_DIS", "Delivery District");
            this._nativeToDisplay.put("DEPARTMENT", "Department");
            this._nativeToDisplay.put("DISTRCT_NO", "District Number");
            this._nativeToDisplay.put("DISTRICT", "District");
            this._nativeToDisplay.put("E_MAIL", "E-Mail");
            this._nativeToDisplay.put("FAX_EXTENS", "Fax Extension");
            this._nativeToDisplay.put("FAX_NUMBER", "Fax");
            this._nativeToDisplay.put("FIRSTNAME", "First name");
            this._nativeToDisplay.put("FLOOR", "Floor 2");
            this._nativeToDisplay.put("FLOOR_P", "Floor");
            this._nativeToDisplay.put("FULLNAME", "FullName");
            this._nativeToDisplay.put("FULLNAME_X", "FullName2");
            this._nativeToDisplay.put("FUNCTION", "Function");
            this._nativeToDisplay.put("HOMECITYNO", "Other City Number");
            this._nativeToDisplay.put("HOME_CITY", "Other City");
            this._nativeToDisplay.put("HOUSE_NO", "House Number");
            this._nativeToDisplay.put("HOUSE_NO2", "House  Number 2");
            this._nativeToDisplay.put("HOUSE_NO3", "HouseNumber 3");
            this._nativeToDisplay.put("INHOUSE_ML", "Inhouse ML");
            this._nativeToDisplay.put("INITIALS", "Initials");
            this._nativeToDisplay.put("INITS_SIG", "Code");
            this._nativeToDisplay.put("LANGU", "Logon Language");
            this._nativeToDisplay.put("LANGUCPISO", "Language UCP ISO");
            this._nativeToDisplay.put("LANGUP_ISO", "Language UP ISO");
            this._nativeToDisplay.put("LANGU_CR_P", "Language CR P");
            this._nativeToDisplay.put("LANGU_ISO", "Language ISO");
            this._nativeToDisplay.put("LANGU_P", "Communication Language");
            this._nativeToDisplay.put("LASTNAME", "Last name");
            this._nativeToDisplay.put("LOCATION", "Location");
            this._nativeToDisplay.put("MIDDLENAME", "Middle Name");
            this._nativeToDisplay.put("NAMCOUNTRY", "Name Country");
            // NAME maps to "Company Address", and NAME_2 to NAME_4 follow as "Company Address2" to
            // "Company Address4". getKeyFromValue("Company Address") therefore gives "NAME".
            this._nativeToDisplay.put("NAME", "Company Address");
            this._nativeToDisplay.put("NAMEFORMAT", "Format");
            this._nativeToDisplay.put("NAME_2", "Company Address2");
            this._nativeToDisplay.put("NAME_3", "Company Address3");
            this._nativeToDisplay.put("NAME_4", "Company Address4");
            this._nativeToDisplay.put("NICKNAME", "Nickname");
            this._nativeToDisplay.put("PBOXCIT_NO", "Pboxcity Number");
            this._nativeToDisplay.put("PCODE1_EXT", "PCODE 1 Ext");
            this._nativeToDisplay.put("PCODE2_EXT", "PCODE 2 Ext");
            this._nativeToDisplay.put("PCODE3_EXT", "PCODE 3 Ext");
            this._nativeToDisplay.put("PERS_NO", "Employee Number");
            this._nativeToDisplay.put("POBOX_CTRY", "PO Box Country");
            this._nativeToDisplay.put("POSTL_COD1", "Postal Code");
            this._nativeToDisplay.put("POSTL_COD2", "Postal Code2");
            this._nativeToDisplay.put("POSTL_COD3", "Postal Code3");
            this._nativeToDisplay.put("PO_BOX", "PO Box");
            this._nativeToDisplay.put("PO_BOX_CIT", "PO Box City");
            this._nativeToDisplay.put("PO_BOX_REG", "PO Box Region");
            this._nativeToDisplay.put("PO_CTRYISO", "PO Box City ISO");
            this._nativeToDisplay.put("PO_W_O_NO", "PO Box Without Number");
            this._nativeToDisplay.put("PREFIX1", "Prefix 1");
            this._nativeToDisplay.put("PREFIX2", "Prefix 2");
            this._nativeToDisplay.put("REGIOGROUP", "Region Group");
            this._nativeToDisplay.put("REGION", "Region");
            this._nativeToDisplay.put("ROOM_NO", "Room Number 2");
            this._nativeToDisplay.put("ROOM_NO_P", "Room Number");
            this._nativeToDisplay.put("SECONDNAME", "Second Name");
            this._nativeToDisplay.put("SORT1", "Search Term1");
            this._nativeToDisplay.put("SORT1_P", "Search Term P");
            this._nativeToDisplay.put("SORT2", "Search Term2");
            this._nativeToDisplay.put("SORT2_P", "Searc Term2 P");
            this._nativeToDisplay.put("STREET", "Street Address");
            this._nativeToDisplay.put("STREET_NO", "Street Number");
            this._nativeToDisplay.put("STR_ABBR", "Street Abbreviation");
            this._nativeToDisplay.put("STR_SUPPL1", "Street Address2");
            this._nativeToDisplay.put("STR_SUPPL2", "Street Address3");
            this._nativeToDisplay.put("STR_SUPPL3", "Street Address4");
            this._nativeToDisplay.put("TAXJURCODE", "Tax Jurisdiction  Code");
            this._nativeToDisplay.put("TEL1_EXT", "Telephone Extension");
            this._nativeToDisplay.put("TEL1_NUMBR", "Telephone");
            this._nativeToDisplay.put("TIME_ZONE", "TimeZone");
            this._nativeToDisplay.put("TITLE", "Title");
            this._nativeToDisplay.put("TITLE_ACA1", "Academic Title");
            this._nativeToDisplay.put("TITLE_ACA2", "Academic Title 2");
            this._nativeToDisplay.put("TITLE_P", "User Title");
            this._nativeToDisplay.put("TITLE_SPPL", "Title SPPL");
            this._nativeToDisplay.put("TRANSPZONE", "Transportation Zone");
            this._nativeToDisplay.put("USERNAME", "User Name");
            this._nativeToDisplay.put("USTYP", "User Type");
            this._nativeToDisplay.put("GLTGV", "User Valid From");
            this._nativeToDisplay.put("GLTGB", "User Valid To");
            this._nativeToDisplay.put("DELI_SERV_TYPE", "Delivery Service Type");
            this._nativeToDisplay.put("DELI_SERV_NUMBER", "Delivery Service Number");
            this._nativeToDisplay.put("PO_BOX_LOBBY", "PO Box Lobby");
            this._nativeToDisplay.put("ACCNT", "Account Number");
            // CLASS displays as the singular "User Group". That is a different attribute from the
            // multi-valued "User Groups", which getDefaultSchemas adds by literal.
            this._nativeToDisplay.put("CLASS", "User Group");
            this._nativeToDisplay.put("CODVN", "Password Deactivated");
            this._nativeToDisplay.put("LTIME", "User Last Logon Time");
            this._nativeToDisplay.put("TZONE", "TZone");
            // BAPIPWD maps to lower-case "password", the same text as the first-declared password
            // key in getDefaultAttributes. It is the only mapped name starting in lower case, so
            // it sorts last in getDisplayNames.
            this._nativeToDisplay.put("BAPIPWD", "password");
            this._nativeToDisplay.put("PNAME", "SNC Name");
            this._nativeToDisplay.put("GUIFLAG", "GUI Flag");
            this._nativeToDisplay.put("CATTKENNZ", "Check Indicator");
            this._nativeToDisplay.put("DATFM", "Date Format");
            this._nativeToDisplay.put("DCPFM", "Decimal Notation");
            this._nativeToDisplay.put("KOSTL", "Cost Center");
            this._nativeToDisplay.put("SPDA", "Delete After Printing");
            this._nativeToDisplay.put("SPDB", "Print Immediately");
            this._nativeToDisplay.put("SPLD", "Output Device");
            this._nativeToDisplay.put("SPLG", "System Time Zone");
            this._nativeToDisplay.put("START_MENU", "Start Menu");
            this._nativeToDisplay.put("TIMEFM", "Time Format");
            // Maps to itself, so getDisplayName and getKeyFromValue both return "Systems"
            // unchanged.
            this._nativeToDisplay.put("Systems", "Systems");
            this._nativeToDisplay.put("REF_USER", "Reference User");
            this._nativeToDisplay.put("TRDAT", "User Last Logon Date");
            // SELF_REGISTER and PRODUCTIVE_PWD share "Productive Password", so that name appears
            // twice in getDisplayNames and has an ambiguous reverse lookup.
            this._nativeToDisplay.put("SELF_REGISTER", "Productive Password");
            this._nativeToDisplay.put("PRODUCTIVE_PWD", "Productive Password");
            // These list codes map to the same labels as their ATT_ constants. ADDCOMREM, ADDSSF
            // and ADDTLX have ATT_ labels but no entry here, so getDisplayName returns the bare
            // code for them and the account schema gets no attribute for them.
            this._nativeToDisplay.put("ADDTEL", "Telephone List");
            this._nativeToDisplay.put("PARAMETER1", "Parameters");
            this._nativeToDisplay.put("ADDSMTP", "E-Mail List");
            this._nativeToDisplay.put("ADDX400", "X.400 List");
            this._nativeToDisplay.put("ADDTTX", "Teletex List");
            this._nativeToDisplay.put("ADDFAX", "Fax List");
            this._nativeToDisplay.put("ADDPAG", "Pager SMS List");
            this._nativeToDisplay.put("ADDPRT", "Printer List");
            this._nativeToDisplay.put("ADDRFC", "Remote Function Call List");
            this._nativeToDisplay.put("ADDRML", "Remote Mail List");
            this._nativeToDisplay.put("ADDURI", "URL Homepage List");
        }
    }
}
