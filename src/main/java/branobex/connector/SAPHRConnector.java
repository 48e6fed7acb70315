/*
 * Describes an SAP HR account source and hands all of its real work to an internal connector. It
 * defines the native attribute names, their display labels, configuration keys, JSON text
 * fragments, and SAP function, table and field names. The constructor records the internal
 * connector's class name. Each operation (getObject, both iterateObjects, getIteratorPartitions,
 * testConfiguration, provision) then calls getRealConnector(), which resolves that class and
 * forwards the arguments unchanged. If the resolution fails because SAP JCo classes cannot be
 * loaded, it raises a configuration error instead. Default attributes and the schema are built
 * locally, the schema from the static ATTRIBUTE_MAPPER's display labels.
 */
package branobex.connector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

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
 * Extends SAPConnector, which supplies AttributeMapper, SNC_MODE_OFF and the class-name-based
 * getRealConnector(String). The only per-instance state declared here is the internal connector's
 * class name; every other field is static.
 */
public class SAPHRConnector extends SAPConnector {
	
	private static Log _log = LogFactory.getLog(SAPHRConnector.class);

	/**
	 * Gives the HR connector its own native-to-display table; the lookup methods used by
	 * getDefaultSchemas come from AttributeMapper and read the _nativeToDisplay map filled here.
	 */
	public static class HRAttributeMapper extends AttributeMapper {
		@Override
	    public void init() {
	        // init only rebuilds the table, so calling it twice leaves one fresh map rather than
	        // duplicated or merged entries.
	        buildNativeToDisplay();
	    }

	    private void buildNativeToDisplay() {
	        // A new HashMap replaces any earlier map, and its keys are the exact native strings,
	        // so lookups are case-sensitive and must use the ATTR_ constants verbatim.
	        _nativeToDisplay = new HashMap<String, String>();

		    // Each value becomes a schema attribute name in getDefaultSchemas, so editing a label
		    // here renames that attribute in the default account schema. Native names such as
		    // ATTR_CH_ON, ATTR_FLAG1 to ATTR_FLAG4, ATTR_SEQNO, ATTR_SUBTYPE, ATTR_VALIDBEGIN and
		    // ATTR_VALIDEND have no entry in this map.
		    _nativeToDisplay.put(ATTR_ACADEMICGRADE, "Academic Grade");
		    _nativeToDisplay.put(ATTR_ADDRESSTYPE, "Address Type Code");
		    _nativeToDisplay.put(ATTR_ADMINGROUP, "Admin Group");
		    _nativeToDisplay.put(ATTR_ARISTROCRATICTITLE, "Aristrocratic Title");
		    _nativeToDisplay.put(ATTR_BIRTHPLACE, "Birth Place");
		    _nativeToDisplay.put(ATTR_BUS_AREA, "Business Area");
		    _nativeToDisplay.put(ATTR_CITY, "City");
		    _nativeToDisplay.put(ATTR_COMP_CODE, "Comp Code");
		    _nativeToDisplay.put(ATTR_CONAME, "Care Of");
		    _nativeToDisplay.put(ATTR_CONTRACT, "Contract");
		    _nativeToDisplay.put(ATTR_COSTCENTER, "Cost Center");
		    _nativeToDisplay.put(ATTR_COUNTRY, "Country Code");
		    _nativeToDisplay.put(ATTR_COUNTRYOFBIRTH, "Country of Birth Code");
		    _nativeToDisplay.put(ATTR_CO_AREA, "Co Area");
		    _nativeToDisplay.put(ATTR_DATEOFBIRTH, "Birth Date");
		    _nativeToDisplay.put(ATTR_DISTRICT, "District");
		    _nativeToDisplay.put(ATTR_EGROUP, "E Group");
		    // ATTR_EMAIL's native value is the text "E-mail", not an upper-case field name, so
		    // this entry maps "E-mail" to "Email".
		    _nativeToDisplay.put(ATTR_EMAIL, "Email");
		    _nativeToDisplay.put(ATTR_EMPLOYEENO, "Employee Number");
		    _nativeToDisplay.put(ATTR_ESUBGROUP, "Sub E Group");
		    _nativeToDisplay.put(ATTR_FIRSTNAME, "FirstName");
		    _nativeToDisplay.put(ATTR_FORMOFADDRESS, "Form of Address");
		    _nativeToDisplay.put(ATTR_FULLNAME, "FullName");
		    _nativeToDisplay.put(ATTR_FUND, "Fund");
		    _nativeToDisplay.put(ATTR_FUNDS_CTR, "Funds Center");
		    _nativeToDisplay.put(ATTR_GENDER, "Gender Code");
		    _nativeToDisplay.put(ATTR_IDNUMBER, "Id Number");
		    _nativeToDisplay.put(ATTR_INITIALS, "Initials");
		    _nativeToDisplay.put(ATTR_JOB, "Job");
		    _nativeToDisplay.put(ATTR_JOBTXT, "Job Description");
		    _nativeToDisplay.put(ATTR_KNOWNAS, "Known As");
		    _nativeToDisplay.put(ATTR_LANGUAGE, "Language Code");
		    _nativeToDisplay.put(ATTR_LANGUAGE_ISO, "Language ISO");
		    _nativeToDisplay.put(ATTR_LASTNAME, "LastName");
		    _nativeToDisplay.put(ATTR_LEG_PERSON, "LegPerson");
		    _nativeToDisplay.put(ATTR_MARITALSTATUS, "Marital Status Code");
		    _nativeToDisplay.put(ATTR_MARITALSTATUSSINCE, "Marital Status Since");
		    _nativeToDisplay.put(ATTR_MIDDLENAME, "MiddleName");
		    _nativeToDisplay.put(ATTR_NAME, "Name");
		    _nativeToDisplay.put(ATTR_NAMEATBIRTH, "Birth Name");
		    _nativeToDisplay.put(ATTR_NAMEOFADDRESSTYPE, "Address Type");
		    _nativeToDisplay.put(ATTR_NAMEOFCOUNTRY, "Country");
		    _nativeToDisplay.put(ATTR_NAMEOFCOUNTRYOFBIRTH, "Country of Birth");
		    _nativeToDisplay.put(ATTR_NAMEOFFORMOFADDRESS, "Title");
		    _nativeToDisplay.put(ATTR_NAMEOFGENDER, "Gender");
		    _nativeToDisplay.put(ATTR_NAMEOFLANGUAGE, "Language");
		    _nativeToDisplay.put(ATTR_NAMEOFMARITALSTATUS, "MaritalStatus");
		    _nativeToDisplay.put(ATTR_NAMEOFNATIONALITY, "Nationality");
		    _nativeToDisplay.put(ATTR_NAMEOFRELIGION, "Religion");
		    _nativeToDisplay.put(ATTR_NAMEOFSECONDNATIONALITY, "Second Nationality");
		    _nativeToDisplay.put(ATTR_NAMEOFSTATE, "State");
		    _nativeToDisplay.put(ATTR_NAMEOFSTATEOFBIRTH, "Name State of Birth");
		    _nativeToDisplay.put(ATTR_NAMEOFTHIRDNATIONALITY, "Name Third Nationality");
		    _nativeToDisplay.put(ATTR_NAME_FORMAT_INDICATOR, "Name Format Indicator");
		    _nativeToDisplay.put(ATTR_NATIONALITY, "Nationality Code");
		    _nativeToDisplay.put(ATTR_NUMBEROFCHILDREN, "Number of Children");
		    _nativeToDisplay.put(ATTR_ORGTXT, "Organization Description");
		    _nativeToDisplay.put(ATTR_ORG_KEY, "Org Key");
		    _nativeToDisplay.put(ATTR_ORG_UNIT, "Org Unit");
		    _nativeToDisplay.put(ATTR_PAYAREA, "Payarea");
		    _nativeToDisplay.put(ATTR_PAYR_ADMIN, "Payrole Admin");
		    // ATTR_PERNO and ATTR_EMPLOYEENO are separate native keys with separate labels; the
		    // schema identity uses only the EMPLOYEENO label.
		    _nativeToDisplay.put(ATTR_PERNO, "Personal Number");
		    _nativeToDisplay.put(ATTR_PERS_ADMIN, "Personal Admin");
		    _nativeToDisplay.put(ATTR_PERS_AREA, "Personal Area");
		    _nativeToDisplay.put(ATTR_POSITION, "Position");
		    _nativeToDisplay.put(ATTR_POSTALCODECITY, "Zip Code");
		    _nativeToDisplay.put(ATTR_POSTXT, "Position Description");
		    _nativeToDisplay.put(ATTR_P_SUBAREA, "P subArea");
		    _nativeToDisplay.put(ATTR_REASON, "Reason Code");
		    _nativeToDisplay.put(ATTR_RELIGION, "Religion Code");
		    _nativeToDisplay.put(ATTR_SCNDADDRESSLINE, "Second Address Line");
		    _nativeToDisplay.put(ATTR_SECONDACADGRADE, "Second Academic Grade");
		    _nativeToDisplay.put(ATTR_SECONDNAME, "SecondName");
		    _nativeToDisplay.put(ATTR_SECONDNAMEPREFIX, "Second Name Prefix");
		    _nativeToDisplay.put(ATTR_SECONDNATIONALITY, "Second Nationality Code");
		    _nativeToDisplay.put(ATTR_STAT2_CURRENT, "STAT2_Current");
		    _nativeToDisplay.put(ATTR_STAT2_NEXT, "STAT2_Next");
		    _nativeToDisplay.put(ATTR_STAT2_NEXT_START_DATE, "STAT2_Next_Start_Date");
		    _nativeToDisplay.put(ATTR_EFFECTIVE_DATES, "Effective Dates");
		    _nativeToDisplay.put(ATTR_STATE, "State Abreviation");
		    _nativeToDisplay.put(ATTR_STATEOFBIRTH, "State of Birth");
		    _nativeToDisplay.put(ATTR_STREETANDHOUSENO, "Address");
		    _nativeToDisplay.put(ATTR_SUPERVISOR, "Supervisor");
		    _nativeToDisplay.put(ATTR_SURNAMEPREFIX, "Surname Prefix");
		    // This native value is itself descriptive text, so it is used as its own display label
		    // and the schema attribute is literally "System user name (SY-UNAME)".
		    _nativeToDisplay.put(ATTR_SYSTEM_USER_NAME, ATTR_SYSTEM_USER_NAME);
		    // The native key here is the phrase "First telephone number at work" rather than a
		    // field code, shown as "Telephone".
		    _nativeToDisplay.put(ATTR_TELEPHONENUMBER, "Telephone");
		    _nativeToDisplay.put(ATTR_THIRDNATIONALITY, "Third Nationality");
		    _nativeToDisplay.put(ATTR_TIME_ADMIN, "Time Admin");
		    _nativeToDisplay.put(ATTR_COMPNAME, "Company Name");
		    _nativeToDisplay.put(ATTR_PERSON_EXTERNAL_ID, "Person External ID");
		}
	}
	
	/**
	 * Native attribute names. Most values equal the upper-case constant suffix, but ATTR_EMAIL,
	 * ATTR_SYSTEM_USER_NAME and ATTR_TELEPHONENUMBER hold free text, and ATTR_COMPNAME's value is
	 * "COMP_NAME". Keys in HRAttributeMapper must match these strings exactly.
	 */
	public static final String ATTR_ACADEMICGRADE = "ACADEMICGRADE";
	public static final String ATTR_ADDRESSTYPE = "ADDRESSTYPE";
	public static final String ATTR_ADMINGROUP = "ADMINGROUP";
	public static final String ATTR_ARISTROCRATICTITLE = "ARISTROCRATICTITLE";
	public static final String ATTR_BIRTHPLACE = "BIRTHPLACE";
	public static final String ATTR_BUS_AREA = "BUS_AREA";
	public static final String ATTR_CH_ON = "CH_ON";
	public static final String ATTR_CITY = "CITY";
	public static final String ATTR_CNFRM_FLAG = "CNFRM_FLAG";
	public static final String ATTR_COMP_CODE = "COMP_CODE";
	public static final String ATTR_CONAME = "CONAME";
	public static final String ATTR_CONTRACT = "CONTRACT";
	public static final String ATTR_COSTCENTER = "COSTCENTER";
	public static final String ATTR_COUNTRY = "COUNTRY";
	public static final String ATTR_COUNTRYOFBIRTH = "COUNTRYOFBIRTH";
	public static final String ATTR_CO_AREA = "CO_AREA";
	public static final String ATTR_DATEOFBIRTH = "DATEOFBIRTH";
	public static final String ATTR_DISTRICT = "DISTRICT";
	public static final String ATTR_EGROUP = "EGROUP";
	public static final String ATTR_EMAIL = "E-mail";
	public static final String ATTR_EMPLOYEENO = "EMPLOYEENO";
	public static final String ATTR_ESUBGROUP = "ESUBGROUP";
	public static final String ATTR_FIRSTNAME = "FIRSTNAME";
	public static final String ATTR_FKBER = "FKBER";
	public static final String ATTR_FLAG1 = "FLAG1";
	public static final String ATTR_FLAG2 = "FLAG2";
	public static final String ATTR_FLAG3 = "FLAG3";
	public static final String ATTR_FLAG4 = "FLAG4";
	public static final String ATTR_FORMOFADDRESS = "FORMOFADDRESS";
	public static final String ATTR_FULLNAME = "FULLNAME";
	public static final String ATTR_FUND = "FUND";
	public static final String ATTR_FUNDS_CTR = "FUNDS_CTR";
	public static final String ATTR_GENDER = "GENDER";
	public static final String ATTR_GRANT_NBR = "GRANT_NBR";
	public static final String ATTR_HIST_FLAG = "HIST_FLAG";
	public static final String ATTR_IDNUMBER = "IDNUMBER";
	public static final String ATTR_INFOTYPE = "INFOTYPE";
	public static final String ATTR_INITIALS = "INITIALS";
	public static final String ATTR_JOB = "JOB";
	public static final String ATTR_JOBTXT = "JOBTXT";
	public static final String ATTR_KNOWNAS = "KNOWNAS";
	public static final String ATTR_LANGUAGE = "LANGUAGE";
	public static final String ATTR_LANGUAGE_ISO = "LANGUAGE_ISO";
	public static final String ATTR_LASTNAME = "LASTNAME";
	public static final String ATTR_LEG_PERSON = "LEG_PERSON";
	public static final String ATTR_LOCKINDIC = "LOCKINDIC";
	public static final String ATTR_MARITALSTATUS = "MARITALSTATUS";
	public static final String ATTR_MARITALSTATUSSINCE = "MARITALSTATUSSINCE";
	public static final String ATTR_MIDDLENAME = "MIDDLENAME";
	public static final String ATTR_NAME = "NAME";
	public static final String ATTR_NAMEATBIRTH = "NAMEATBIRTH";
	public static final String ATTR_NAMEOFADDRESSTYPE = "NAMEOFADDRESSTYPE";
	public static final String ATTR_NAMEOFCOUNTRY = "NAMEOFCOUNTRY";
	public static final String ATTR_NAMEOFCOUNTRYOFBIRTH = "NAMEOFCOUNTRYOFBIRTH";
	public static final String ATTR_NAMEOFFORMOFADDRESS = "NAMEOFFORMOFADDRESS";
	public static final String ATTR_NAMEOFGENDER = "NAMEOFGENDER";
	public static final String ATTR_NAMEOFLANGUAGE = "NAMEOFLANGUAGE";
	public static final String ATTR_NAMEOFMARITALSTATUS = "NAMEOFMARITALSTATUS";
	public static final String ATTR_NAMEOFNATIONALITY = "NAMEOFNATIONALITY";
	public static final String ATTR_NAMEOFRELIGION = "NAMEOFRELIGION";
	public static final String ATTR_NAMEOFSECONDNATIONALITY = "NAMEOFSECONDNATIONALITY";
	public static final String ATTR_NAMEOFSTATE = "NAMEOFSTATE";
	public static final String ATTR_NAMEOFSTATEOFBIRTH = "NAMEOFSTATEOFBIRTH";
	public static final String ATTR_NAMEOFTHIRDNATIONALITY = "NAMEOFTHIRDNATIONALITY";
	public static final String ATTR_NAME_FORMAT_INDICATOR = "NAME_FORMAT_INDICATOR";
	public static final String ATTR_NATIONALITY = "NATIONALITY";
	public static final String ATTR_NUMBEROFCHILDREN = "NUMBEROFCHILDREN";
	public static final String ATTR_OBJECTID = "OBJECTID";
	public static final String ATTR_OBJECTTYPE = "OBJECTTYPE";
	public static final String ATTR_ORGTXT = "ORGTXT";
	public static final String ATTR_ORG_KEY = "ORG_KEY";
	public static final String ATTR_ORG_UNIT = "ORG_UNIT";
	public static final String ATTR_PAYAREA = "PAYAREA";
	public static final String ATTR_PAYR_ADMIN = "PAYR_ADMIN";
	public static final String ATTR_PERNO = "PERNO";
	public static final String ATTR_PERS_ADMIN = "PERS_ADMIN";
	public static final String ATTR_PERS_AREA = "PERS_AREA";
	public static final String ATTR_POSITION = "POSITION";
	public static final String ATTR_POSTALCODECITY = "POSTALCODECITY";
	public static final String ATTR_POSTXT = "POSTXT";
	public static final String ATTR_P_SUBAREA = "P_SUBAREA";
	public static final String ATTR_REASON = "REASON";
	public static final String ATTR_RECORDNR = "RECORDNR";
	public static final String ATTR_REF_FLAG = "REF_FLAG";
	public static final String ATTR_RELIGION = "RELIGION";
	public static final String ATTR_RESERVED1 = "RESERVED1";
	public static final String ATTR_RESERVED2 = "RESERVED2";
	public static final String ATTR_SCNDADDRESSLINE = "SCNDADDRESSLINE";
	public static final String ATTR_SCREENCTRL = "SCREENCTRL";
	public static final String ATTR_SECONDACADGRADE = "SECONDACADGRADE";
	public static final String ATTR_SECONDNAME = "SECONDNAME";
	public static final String ATTR_SECONDNAMEPREFIX = "SECONDNAMEPREFIX";
	public static final String ATTR_SECONDNATIONALITY = "SECONDNATIONALITY";
	public static final String ATTR_SEQNO = "SEQNO";
	public static final String ATTR_SORT_NAME = "SORT_NAME";
	public static final String ATTR_STATE = "STATE";
	public static final String ATTR_STAT2_CURRENT = "STAT2_CURRENT";
	public static final String ATTR_STAT2_NEXT = "STAT2_NEXT";
	public static final String ATTR_STAT2_NEXT_START_DATE = "STAT2_NEXT_START_DATE";
	public static final String ATTR_EFFECTIVE_DATES = "EFFECTIVE_DATES";
	public static final String ATTR_STATEOFBIRTH = "STATEOFBIRTH";
	public static final String ATTR_STREETANDHOUSENO = "STREETANDHOUSENO";
	public static final String ATTR_SUBTYPE = "SUBTYPE";
	public static final String ATTR_SUPERVISOR = "SUPERVISOR";
	public static final String ATTR_SURNAMEPREFIX = "SURNAMEPREFIX";
	/**
	 * Includes spaces and parentheses, so any code that splits or matches on this name must treat
	 * it as one token.
	 */
	public static final String ATTR_SYSTEM_USER_NAME = "System user name (SY-UNAME)";
	public static final String ATTR_TELEPHONENUMBER = "First telephone number at work";
	public static final String ATTR_TEXTFLAG = "TEXTFLAG";
	public static final String ATTR_THIRDNATIONALITY = "THIRDNATIONALITY";
	public static final String ATTR_TIME_ADMIN = "TIME_ADMIN";
	public static final String ATTR_VALIDBEGIN = "VALIDBEGIN";
	public static final String ATTR_VALIDEND = "VALIDEND";
	public static final String ATTR_COMPNAME = "COMP_NAME";
	public static final String ATTR_PERSON_EXTERNAL_ID = "PERSON_EXTERNAL_ID";
	
	
	/**
	 * Returned unchanged by getConnectorType.
	 */
	public static final String CONNECTOR_TYPE = "SAP HR Connector";
	
	
	/**
	 * One mapper instance shared by all SAPHRConnector objects; getDefaultSchemas reads its
	 * display names and uses them for the identity and display attribute.
	 */
	public static final AttributeMapper ATTRIBUTE_MAPPER = new HRAttributeMapper();
	
	/**
	 * Names of configuration entries. Only CONFIG_INACTIVE_OFFSET, CONFIG_FUTURE_OFFSET and
	 * CONFIG_PAGE_SIZE are offered as default attributes in getDefaultAttributes.
	 */
	public static final String CONFIG_SEARCH = "enableSearching";
	public static final String CONFIG_SEARCH_FIELD = "searchField";
	public static final String CONFIG_SEARCH_STRINGS = "searchStrings";
	public static final String CONFIG_TIME_INTERVAL_LOW = "intervalStartDate";
	public static final String CONFIG_TIME_INTERVAL_HIGH = "intervalEndDate";
	public static final String CONFIG_DISABLE_SUPERVISOR_CACHE = "disableSupervisorCache";
	
	public static final String CONFIG_INCLUDE_TERMINATED = "includeTerminatedEmployees";
	public static final String CONFIG_WITHDRAWN_RECORDS = "noWithdrawnRecords";
	public static final String CONFIG_INACTIVE_RECORDS = "noInactiveRecords";
	public static final String CONFIG_RETIRED_RECORDS = "noRetiredRecords";
	public static final String CONFIG_MAX_NO_OF_USERS_PER_PARTITION = "maxCountOfUsersPerPartition";
	public static final String CONFIG_PARTITION_EMPLOYEES = "EmployeesPartition";
	public static final String CONFIG_SEARCH_ADDITIONAL_FIELD = "searchAdditionalField";
	public static final String CONFIG_SEARCH_ADDITIONAL_STRINGS = "searchAdditionalStrings";
	public static final String CONFIG_INACTIVE_OFFSET = "terminationOffset";
	public static final String CONFIG_INACTIVE_AGGREGATION_END_DATE = "acctAggregationEnd";
	public static final String CONFIG_SKIP_TERMINATED_EMPLOYEES_IN_DELTA = "skipTerminatedEmployeesInDelta";
	
	/**
	 * Pieces of hand-built JSON text. Each value fragment begins by closing the previous string,
	 * so the pieces only fit when concatenated in sequence with raw values between them. For
	 * example, JSON_ACTION_TYPE + "A" + JSON_ACTION_TYPE_NAME + "B" + JSON_ELEMENT_SEPARATOR
	 * yields { "ActionTypeCode" : "A", "ActionTypeName": "B" } ,.
	 */
	public static final String JSON_ACTIONS_HEADER = "Actions";
	public static final String JSON_ACTION_TYPE = "{ \"ActionTypeCode\" : \"";
	public static final String JSON_ACTION_TYPE_NAME = "\", \"ActionTypeName\": \"";
	public static final String JSON_ACTION_REASON = "\", \"ReasonCode\" : \"";
	public static final String JSON_ACTION_REASON_NAME = "\", \"ReasonTypeText\": \"";
	public static final String JSON_ACTION_START_DATE = "\", \"ActionStartDate\" : \"";
	public static final String JSON_ACTION_END_DATE = "\", \"ActionEndDate\" : \"";
	public static final String JSON_ACTION_EMPLOYEE_NUMBER = "\", \"EmployeeNumber\" : \"";
	public static final String JSON_START_TAG = " { \"";
	public static final String JSON_END_TAG = " ] } ";
	public static final String JSON_ARRAY_END_TAG = " ] , ";
	public static final String JSON_ELEMENT_SEPARATOR = "\" } ,";	
	public static final String COMMA = ",";
	/**
	 * Unlike JSON_LASTNAME_HEADER, this header already carries its quotes, the colon and the
	 * opening bracket.
	 */
	public static final String JSON_SUPERVISOR_HEADER = " \"SupervisorChanges\" : [";
	public static final String JSON_LASTNAME_HEADER = "LastNameChanges";
	public static final String JSON_EFFECTIVE_DATE = "{ \"EffectiveDate\" : \"";
	public static final String JSON_ATTRIBUTE_SEPARATOR = "\" , \"";
	public static final String JSON_SEPARATOR = "\" :\"";
	public static final String SINGLE_QUOTE = "'";
	
	public static final String CONFIG_FUTURE_OFFSET = "futureOffset";
	/**
	 * The key text is "spFMQueryInClauseRange" although the constant and its default attribute
	 * label call it page size; getDefaultAttributes gives it a default of "500".
	 */
	public static final String CONFIG_PAGE_SIZE = "spFMQueryInClauseRange";
	public static final String CONFIG_GENERIC_INCLUDE_ALL_OFFSET_VALUE = "-1";
	public static final String CONFIG_UPGRADE_INCLUDE_OFFSET_DEFAULT_VALUE = "120";
	/**
	 * Holds a real null reference, while NULL_CHARACTER holds the four-letter text "Null"; the two
	 * are not interchangeable.
	 */
	public static final String ATTR_NULL_VALUE = null;
	public static final String NULL_CHARACTER = "Null";
	
	public static final String CONFIG_GENERIC_OFFSET_DEFAULT_VALUE = "0";
	/**
	 * Shared default for both CONFIG_INACTIVE_OFFSET and CONFIG_FUTURE_OFFSET in
	 * getDefaultAttributes, so changing it changes both defaults at once.
	 */
	public static final String CONFIG_OFFSET_DEFAULT_VALUE = "30";
	public static final String CONFIG_SEARCH_CUSTOM_DATE = "searchCustomDate";
	
	public static final String CONFIG_ACTION_TYPE = "Infotype0000";
	public static final String CONFIG_ACTION_TYPE_JSON = "Infotype0000JSON";
	public static final String CONFIG_IS_DELTA = "deltaAggregation";
	
	public static final String SEARCH_LAST_NAME = "LastName";
	public static final String SEARCH_FIRST_NAME = "FirstName";
	public static final String SEARCH_ORGANIZATION = "Org Unit";
	public static final String SEARCH_JOB = "Job Description";
	public static final String SEARCH_POSITION = "Position";
	public static final String SEARCH_COSTCENTER = "Cost Center";
	public static final String SEARCH_BUILDING = "building";
	public static final String SEARCH_ROOM = "room";
	public static final String SEARCH_TEL1 = "Telephone";
	public static final String SEARCH_TEL2 = "telephone2";
	public static final String SEARCH_DATE = "Date";
	
	public static final String TABLE_DELIMITER = "DELIMITER";	
	
	// SAP Custom Connection
	public static final String CONFIG_BACKUP_DAYS = "backupDays";
	/**
	 * Three parallel groups follow: configuration keys, DEFAULT_ string values, and upper-case
	 * CONST_ names. DEFAULT_VARIANT and DEFAULT_RECEIVER_PORT carry the same text.
	 */
	public static final String CONFIG_VARIANT = "variant";
	public static final String CONFIG_RECEIVER_PORT = "receiverPort";
	public static final String CONFIG_RECEIVER_PARTNER_NUMBER = "partnerType";
	public static final String CONFIG_DO_LOG = "bapidolog";
	public static final String CONFIG_SLEEP_SECONDS = "sleep_seconds";
	public static final String CONFIG_LOGICAL_FILE = "logical_file";
	
	public static final String DEFAULT_BKK_DAYS = "10";
	public static final String DEFAULT_VARIANT = "IIQ_HR";
	public static final String DEFAULT_RECEIVER_PORT = "IIQ_HR";
	public static final String DEFAULT_PARTNER_NUMBER = "IIQ_LGSYS";
	public static final String DEFAULT_DO_LOG = "N";
	public static final String DEFAULT_SLEEP_SECONDS = "1";
	public static final String DEFAULT_LOGICAL_FILE = "/SAILPOIN/LOGICAL_FILE";
	
	public static final String CONST_LOGICAL_FILE = "LOGICAL_FILE";
	public static final String CONST_DAYS_FOR_BACKUP = "DAYS_FOR_BACKUP";
	public static final String CONST_VARIANT = "VARIANT";
	public static final String CONST_P_RCVPOR = "P_RCVPOR";
	public static final String CONST_P_RCVPRN = "P_RCVPRN";
	public static final String CONST_DO_LOG = "DO_LOG";
	public static final String CONST_SLEEP_SECONDS = "SLEEP_SECONDS";
	
	/**
	 * Upper-case SAP structure and field names, kept as the exact strings the SAP side expects.
	 */
	public static final String CONST_EMPLOYEES = "EMPLOYEES";
	public static final String CONST_FILES_TO_BCK = "FILES_TO_BCK";
	public static final String CONST_FILE = "FILE";
	public static final String CONST_PERNR = "PERNR";
	public static final String CONST_VORNA = "VORNA";
	public static final String CONST_MIDNM = "MIDNM";
	public static final String CONST_TITEL = "TITEL";
	public static final String CONST_NATIO = "NATIO";
	public static final String CONST_SPRSL = "SPRSL";
	public static final String CONST_PERID = "PERID";
	public static final String CONST_GBLND = "GBLND";
	public static final String CONST_GBDEP = "GBDEP";
	public static final String CONST_GBORT = "GBORT";
	public static final String CONST_BEGDA = "BEGDA";
	public static final String CONST_ENDDA = "ENDDA";
	public static final String CONST_NAME2 = "NAME2";
	
	
	/**
	 * ATTR_DATE and DATE hold the same text "DATE" under two names.
	 */
	public static final String ATTR_SEARCH_DATE = "SEARCH_DATE";
	public static final String ATTR_DATE = "DATE";
	public static final String ADD_DATE = "+";
    public static final String ATT_START_OBJECT = "startObject";
    public static final String ATT_END_OBJECT = "endObject";
    public static final String MINUS_DATE = "-";

    /**
     * Names of SAP function modules and tables, each followed by the parameter, structure or field
     * names associated with it in this list.
     */
    public static final String USER_ACTIONS_INFO_TABLE = "PA0000";
    public static final String DISABLE_ORG_DATA = "disableOrgData";
    public static final String DISABLE_ADDRS_DATA = "disableAddressData";
    public static final String DISABLE_PERS_DATA = "disablePersonalData";
    public static final String DISABLE_COMM_DATA = "disableCommData";
    public static final String DISABLE_CMPNY_DATA = "disableCompanyData";
    public static final String GET_ORG_DATA_FROM_TABLE = "isOrgDataFromTable";
    
    /**
     * A fixed far-future date and an all-zero date string, both in year-month-day form with
     * hyphens.
     */
    public static final String FUTURE_DATE = "9999-12-31";
    
    public static final String BAPI_EMPLOYEE_GETDATA = "BAPI_EMPLOYEE_GETDATA";
    public static final String EMPLOYEE_ID = "EMPLOYEE_ID";
    public static final String DATE = "DATE";
    public static final String RETURN = "RETURN";
    public static final String ORG_ASSIGNMENT = "ORG_ASSIGNMENT";
    
    public static final String BAPI_ADDRESSEMPGETDETAILEDLIST = "BAPI_ADDRESSEMPGETDETAILEDLIST";
    public static final String EMPLOYEENUMBER = "EMPLOYEENUMBER";
    public static final String TIMEINTERVALLOW = "TIMEINTERVALLOW";
    public static final String ADDRESS = "ADDRESS";
    public static final String PERSONALDATAKEY = "PERSONALDATAKEY";
    public static final String VALIDITYBEGIN = "VALIDITYBEGIN";
    public static final String VALIDITYEND = "VALIDITYEND";
    public static final String NO_DATE = "0000-00-00";
    public static final String GBDAT = "GBDAT";
    public static final String TIMEINTERVALHIGH = "TIMEINTERVALHIGH";
    
    public static final String NAMEOFCOMMTYPE = "NAMEOFCOMMTYPE";
    public static final String COMMUNICATION = "COMMUNICATION";
    public static final String ID = "ID";
    public static final String BAPI_PERSDATA_GETLIST = "BAPI_PERSDATA_GETLIST";
    public static final String BAPI_PERSDATA_GETDETAIL = "BAPI_PERSDATA_GETDETAIL";
    public static final String BAPI_EMPLCOMM_GETDETAILEDLIST = "BAPI_EMPLCOMM_GETDETAILEDLIST";
    public static final String BAPI_COMPANYCODE_GETDETAIL = "BAPI_COMPANYCODE_GETDETAIL";
    /**
     * Message and error identifiers compared as strings; their meaning is defined on the SAP side.
     */
    public static final String ALLOW_ERROR_009 = "009";
    public static final String ERROR_PG251 = "PG251";
    public static final String ERROR_PG252 = "PG252";
    /**
     * STAT2 codes are the strings "0" to "3", not integers, so they must be compared with equals.
     */
    public static final String STAT2 = "STAT2";
    public static final String STAT2_VAL3 = "3";
    public static final String STAT2_VAL1 = "1";
    public static final String STAT2_VAL2 = "2";
    public static final String STAT2_VAL0 = "0";
    /**
     * A ready-made condition in SAP's where-clause syntax, with the value wrapped in single quotes
     * as in SINGLE_QUOTE.
     */
    public static final String FILTER_PERSON = "SCLAS = 'P'";
    public static final String STAT2_ACTIVE = "Active";
    public static final String STAT2_INACTIVE = "Inactive";
    
   
    
    /**
     * The action date constants hold the same field names as CONST_BEGDA and CONST_ENDDA.
     */
    public static final String ACTION_START_DATE = "BEGDA"; 
    public static final String ACTION_END_DATE = "ENDDA";
    public static final String ACTION_TYPE = "MASSN";
    public static final String ACTION_TYPE_REASON = "MASSG";
    
    public static final int LENGHT_TWO = 2;
    
    
    
    public static final String  FUTURE = "FUTURE";
    
    // Infotype Objects and tables
	public static final String  LAST_NAME = "NACHN";
	public static final String  DESCRIPTION = "STEXT";
	public static final String  ORG_UNIT = "ORGEH";
	public static final String  RELATED_OBJECT_ID = "SOBID";
	public static final String  ORG_KEY = "VDSK1";
	public static final String  PAY_AREA = "ABKRS";
	public static final String  PAYROLE_ADMIN = "SACHA";
	public static final String  PERS_ADMIN = "SACHP";
	public static final String  PERS_AREA = "WERKS";
	public static final String  POSTION = "PLANS";
	public static final String  BUSINESS_AREA = "GSBER";
	public static final String  COMP_CODE =  "BUKRS";
	public static final String  COST_CENTER = "KOSTL";
	public static final String  E_GROUP = "PERSG";
	public static final String  SUB_E_GROUP = "PERSK";
	public static final String  JOB = "STELL";
	public static final String  LEG_PERSON = "JUPER";
	public static final String  ENAME = "ENAME";
	public static final String  P_SUBA_AREA = "BTRTL";
	public static final String  CONTRACT = "ANSVH";
	public static final String  TIME_ADMIN = "SACHZ";
	public static final String  CHANGED_BY = "UNAME";
	public static final String  ADMIN_GROUP = "SBMOD";
	public static final String  CONTL_AREA = "KOKRS";
	
	//Companycode_Detail
	public static final String COMPANYCODE_ID = "COMPANYCODEID";
	public static final String COMPANYCODE_DETAIL = "COMPANYCODE_DETAIL";
	public static final String COMP_NAME = "COMP_NAME";
	
	//Personal Admin Data Table
	public static final String PA0709_HR_DATA_TABLE = "PA0709";
	
	
	// Error messages
	public static final String JCO_EXCEPTION_PHRASE =   "java.lang.ClassNotFoundException: com.sap.conn.jco.JCoException";
	/**
	 * HRP1001 is a table name; the three SUBTYPE_ values are four-digit codes kept as strings so
	 * their leading zeros survive.
	 */
	public static final String HRP1001 = "HRP1001";
	public static final String SUBTYPE_EMAIL = "0010";
	public static final String SUBTYPE_PHONE = "0020";
	public static final String SUBTYPE_SY_USERNAME = "0001";
	public static final String RFC_CONDITION_SIZE = "rfcConditionSize";
	/**
	 * A single "#" character used as a delimiter.
	 */
	public static final String DELIMITER = "#";
	
    /**
     * Fully qualified class name of the internal connector, set once in the constructor and passed
     * to the inherited getRealConnector(String) on every call.
     */
    private String CONNECTOR_INTERNAL;

    
    /**
     * The superclass receives the application first; the internal class name must be set before
     * any delegating method runs, because getRealConnector() reads it.
     */
    public SAPHRConnector(Application app) {
        super(app);
        CONNECTOR_INTERNAL = "branobex.connector.SAPHRInternalConnector";
    }

    @Override
    public String getConnectorType() {
        return CONNECTOR_TYPE;
    }

    @Override
    public List<AttributeDefinition> getDefaultAttributes() {
    	// Builds a fresh list on each call, so callers may modify it freely. host, clientNumber,
    	// systemID, clientLanguage and the SNC mode pass true as the fourth argument; user,
    	// password and the three offset and page entries pass false; router uses the
    	// three-argument form. password is typed "secret"; everything else is "string", including
    	// numeric defaults such as "001", "00" and "500".
    	List<AttributeDefinition> list = new ArrayList<AttributeDefinition>();
        list.add(new AttributeDefinition("host", "string", "SAP Server", true));
        list.add(new AttributeDefinition("user", "string", "SAP Administrator", false));
        list.add(new AttributeDefinition("password", "secret", "Password for SAP Administrator", false));
        list.add(new AttributeDefinition("clientNumber", "string", "Client Number", true, "001"));
        list.add(new AttributeDefinition("systemID", "string", "System Number", true, "00"));
        list.add(new AttributeDefinition("clientLanguage", "string", "Client Language", true, "EN"));
        list.add(new AttributeDefinition("router", "string", "SAP ROUTER"));
        // The default SNC mode comes from SNC_MODE_OFF, inherited from SAPConnector.
        list.add(new AttributeDefinition("jco.client.snc_mode", "string", "SAP SNC setting is disabled",
        		true, SNC_MODE_OFF));

        // Both offsets default to CONFIG_OFFSET_DEFAULT_VALUE ("30").
        list.add(new AttributeDefinition(CONFIG_INACTIVE_OFFSET, "string", "Inactive Employees Days Offset", false, CONFIG_OFFSET_DEFAULT_VALUE));
        list.add(new AttributeDefinition(CONFIG_FUTURE_OFFSET, "string", "Offset for future data", false, CONFIG_OFFSET_DEFAULT_VALUE));
        list.add(new AttributeDefinition(CONFIG_PAGE_SIZE, "string", "Page Size", false, "500"));
        
        return list;
    }
    
	/**
	 * Resolves the internal connector on every call. On failure it inspects only the direct cause:
	 * if that cause's text contains JCO_EXCEPTION_PHRASE, the failure becomes an
	 * InvalidConfigurationException carrying the cause text and a suggestion identifier. Otherwise
	 * the original throwable propagates unchanged.
	 */
	private Connector getRealConnector() throws ConnectorException {		
		Connector connector = null; 
		try
		{
			// Catching Throwable also captures Errors such as class-loading failures, which is
			// where a missing JCo library surfaces.
			connector = getRealConnector(CONNECTOR_INTERNAL);
		}
		catch (Throwable t) {
			// A null cause skips the check, so an exception that names JCo only in its own
			// message, not its cause's, is rethrown as is.
			if ((t.getCause() != null) && (t.getCause().toString().contains(SAPHRConnector.JCO_EXCEPTION_PHRASE))) {
				// SAP JCo classes are missing from the classpath
				InvalidConfigurationException connEx = new InvalidConfigurationException();
				String causeOfError = t.getCause().toString();
				connEx.setDetailedError(causeOfError, new Object[0]);
				// The suggestion is passed as an identifier string with no arguments; its text is
				// resolved elsewhere.
				connEx.setPossibleSuggestion("test_connection_saphr_jar_files_abscent_in_classpath_suggestion", new Object[0]);
				throw connEx;
			}
			else
				throw t;	
		}
		return connector;
    }  
    
	@Override
	public ResourceObject getObject(String objectType, String identity, Map<String, Object> options)
			throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException,
			ConnectorException {
		// Any error from getRealConnector, including the JCo configuration error, reaches the
		// caller before the lookup is attempted. objectType, identity and options are forwarded
		// unchanged.
		return getRealConnector().getObject(objectType, identity, options);
	}

	@Override
	public CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter,
			Map<String, Object> options) throws ConnectorException {
		// Returns the internal connector's iterator itself, so closing it is the caller's
		// responsibility.
		return getRealConnector().iterateObjects(objectType, filter, options);
	}

	@Override
	public CloseableIterator<ResourceObject> iterateObjects(Partition partition) throws ConnectorException {
		// Iterates one partition, typically one produced by getIteratorPartitions, by forwarding
		// it to a freshly resolved internal connector.
		return getRealConnector().iterateObjects(partition);
	}

	@Override
	public List<Partition> getIteratorPartitions(String objectType, int suggestedPartitionCount, Filter filter, Map<String, Object> ops)
			throws ConnectorException {
		// The suggested count is passed through unchanged; how many partitions come back is
		// decided by the internal connector.
		return getRealConnector().getIteratorPartitions(objectType,suggestedPartitionCount, filter, ops);
	}

	@Override
	public List<Schema> getDefaultSchemas()
	{
		// Produces exactly one schema, built from static mapper data rather than the internal
		// connector, so it needs no SAP connection. Every mapped attribute is declared "string",
		// including dates and counts such as Birth Date and Number of Children.
		List<Schema> schemaList = new ArrayList<Schema>();
		Schema schema = new Schema("account", "User");
	    // Identity and display attributes are looked up by display name: with the current table,
	    // identity is "Employee Number" and display is "Name", so relabelling those entries
	    // changes the schema keys too.
	    schema.setIdentityAttribute(ATTRIBUTE_MAPPER.getDisplayName(ATTR_EMPLOYEENO));
	    schema.setDisplayAttribute(ATTRIBUTE_MAPPER.getDisplayName(ATTR_NAME));
		
	    // One definition is added per display name the mapper reports, in the order
	    // getDisplayNames returns them.
	    for (String attrName : ATTRIBUTE_MAPPER.getDisplayNames())
	    	schema.addAttributeDefinition(attrName, "string");
	    
	    schemaList.add(schema);
	    return schemaList;
	}
	
	@Override
	public void testConfiguration() throws ConnectionFailedException, ConnectorException{
		
		// Connection testing happens entirely in the internal connector; a missing JCo library
		// shows up here as the configuration error from getRealConnector.
		getRealConnector().testConfiguration();
		
	}
	
	@Override
	public ProvisioningResult provision(ProvisioningPlan plan) throws ConnectorException, GeneralException{
		
		// The plan is forwarded as is and its result returned directly, so provisioning behaviour
		// and any GeneralException come from the internal connector.
		return getRealConnector().provision(plan);
		
	}
	
};
