/*
 * Holds the fixed text and numbers of a connector to an access-request web service. This includes
 * SOAP 1.1 request templates with numbered {n} placeholders, XPath expressions for reading
 * replies, key names for configuration and attributes, table and column names, and request codes.
 * The create-request templates are pieces to be joined in order: CREATE_XML_HEADER, the filled
 * CREATE_REQUEST_HEDER_DATA, the line items, the UserInfo block, then CREATE_XML_END_TAG. Nearly
 * every field is a String or int set from literals, so it is a compile-time constant copied into
 * the classes that read it, and changing a value means recompiling those classes too.
 */
package branobex.connector.sapgrc;

public class SAPGRCConnectorConstants {

	/**
	 * Every placeholder here is {0}, so one value fills each header, line-item and user field at
	 * once. Only RequestReason and Bproc carry fixed text. Both Email elements, the one in
	 * RequestHeaderData and the one in UserInfo, therefore get the same value.
	 */
	public final static String TEST_CONN_REQUEST_XML_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/><soapenv:Body><urn:GracIdmUsrAccsReqServices><RequestHeaderData>"
			+ "<Reqtype>{0}</Reqtype><Priority>{0}</Priority><ReqInitSystem>{0}</ReqInitSystem><Requestorid>{0}</Requestorid><Email>{0}</Email><RequestReason>Testing from Connector</RequestReason><Bproc>Basis</Bproc></RequestHeaderData>"
			+ "<RequestedLineItem><item><ItemName>{0}</ItemName><Connector>{0}</Connector><ProvItemType>{0}</ProvItemType><ProvAction>{0}</ProvAction><RoleType>{0}</RoleType></item></RequestedLineItem>"
			+ "<UserInfo><item>"
			+ "<Userid>{0}</Userid><Fname>{0}</Fname><Lname>{0}</Lname><Email>{0}</Email>" 
			+ "</item></UserInfo></urn:GracIdmUsrAccsReqServices></soapenv:Body> </soapenv:Envelope>";
	
	/**
	 * Takes one value, {0}, placed in RoleType, and names no role or system.
	 * SINLE_ROLE_XML_ENVELOPE calls the same GracIdmRoleSearchServices operation with RoleName and
	 * System instead.
	 */
	public final static String ROLE_AGGREGATION_XML_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/><soapenv:Body><urn:GracIdmRoleSearchServices><RoleType>{0}</RoleType></urn:GracIdmRoleSearchServices></soapenv:Body> </soapenv:Envelope>";
	
	/**
	 * {0} fills Landscape and {1} fills ObjectName. The spaces around those elements are
	 * whitespace inside the operation element and carry no data.
	 */
	public static final String ROLE_DETAILS_XML_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/><soapenv:Body><urn:GracIdmRoleDetails> <Landscape>{0}</Landscape> <ObjectName>{1}</ObjectName></urn:GracIdmRoleDetails></soapenv:Body> </soapenv:Envelope>";
	
	/**
	 * {0} is the role name and {1} the system. RoleType is absent here, unlike
	 * ROLE_AGGREGATION_XML_ENVELOPE.
	 */
	public final static String SINLE_ROLE_XML_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/><soapenv:Body><urn:GracIdmRoleSearchServices><RoleName>{0}</RoleName><System>{1}</System></urn:GracIdmRoleSearchServices></soapenv:Body> </soapenv:Envelope>";

	/**
	 * Every envelope here declares the SOAP 1.1 envelope namespace, and SOAP 1.1 messages are sent
	 * with the text/xml content type.
	 */
	public static final String HEADER_VALUE_CONTENT_TYPE_TEXT_XML = "text/xml";


	public static final String EMPTY = "";

	public static final String CONFIG_USER = "user";
	public static final String CONFIG_PASSWORD = "password";
	public static final String GRC_APP_USER_ACCESS_URL = "grc_user_access_url";
	public static final String GRC_APP_REQUEST_DETAILS_URL = "grc_request_detail_url";
	public static final String GRC_APP_ROLE_SEARCH_URL = "grc_search_roles";
	/**
	 * Declared as Object rather than String, so it is not a compile-time constant. Code that needs
	 * a String must cast it or call toString, though equals against a String key still compares
	 * the text.
	 */
	public static final Object GRC_APP_ROLE_DETAILS_URL = "grc_role_details";
	
    public static final String GRC_ACCESS_MANAGEMENT = "Access Management";
	
	public static final String CONFIG_MODE = "integrationMode";
	public static final String GRC_APP_USERID = "grc_user_id";
	public static final String GRC_APP_PASSWORD = "grc_password";
	/**
	 * These are XPath expressions: a leading // matches the element at any depth, so the reply's
	 * envelope and body wrappers need not be spelled out.
	 */
	public static final String ROOT_PATH = "//MsgReturn";
	public static final String ROOT_ROLE_PATH = "//RolesList/item";
	public static final String ROOT_DETAILS_PATH = "//ObjectAttributes";
	/**
	 * Display names of schema attributes. The upper-case GRC_TABLE_FIELD_* column names below sit
	 * beside them, e.g. User ID beside USER_ID.
	 */
	public static final String GRC_SCHEMA_ATTR_USER_ID = "User ID";
	public static final String GRC_SCHEMA_ATTR_FIRST_NAME = "First Name";
	public static final String GRC_SCHEMA_ATTR_LAST_NAME = "Last Name";
	public static final String GRC_SCHEMA_ATTR_MANAGER_ID = "Manager ID";
	public static final String GRC_SCHEMA_ATTR_DEPARTMENT = "Department";
	public static final String GRC_SCHEMA_ATTR_USER_GROUP = "User Group";
	public static final String GRC_SCHEMA_ATTR_VALID_TO = "Valid To";
	public static final String GRC_SCHEMA_ATTR_VALID_FROM = "Valid From";
	public static final String GRC_SCHEMA_ATTR_USER_STATUS = "Status";
	public static final String GRC_SCHEMA_ATTR_USER_SYSTEM = "System";
	public static final String GRC_SCHEMA_ATTR_USER_ROLES = "Roles";
	public static final String GRC_SCHEMA_ATTR_USER_TYPE = "User Type";
	public static final String GRC_SCHEMA_ATTR_USER_EMAIL = "Email";
	public static final String GRC_SCHEMA_ATTR_USER_PHONE = "Phone";
    public static final String GRC_TABLE_FIELD_USER_ID = "USER_ID";
	public static final String GRC_TABLE_FIELD_FIRST_NAME = "FIRST_NAME";
	public static final String GRC_TABLE_FIELD_LAST_NAME = "LAST_NAME";
	public static final String GRC_TABLE_FIELD_MANAGER_ID = "MANAGER_ID";
	public static final String GRC_TABLE_FIELD_DEPARTMENT = "DEPARTMENT";
	public static final String GRC_TABLE_FIELD_USER_GROUP = "USER_GROUP";
	public static final String GRC_TABLE_FIELD_VALID_TO = "VALID_TO";
	public static final String GRC_TABLE_FIELD_VALID_FROM = "VALID_FROM";
	/**
	 * Upper-case INACTIVE differs from GRC_ATTR_USER_STATUS_INACTIVE further down, which is
	 * Inactive. String.equals is case-sensitive, so the two never compare equal.
	 */
	public static final String GRC_TABLE_FIELD_USER_STATUS_INACTIVE = "INACTIVE";
	public static final String GRC_TABLE_FIELD_USER_SYSTEM = "CONNECTOR";
	public static final String GRC_TABLE_FIELD_ROLE_ID = "ROLE_ID";
	public static final String GRC_TABLE_FIELD_USER_TYPE = "USER_TYPE";
	public static final String GRC_TABLE_FIELD_USER_PHONE = "PHONE";
	public static final String GRC_TABLE_FIELD_USER_EMAIL = "EMAIL";
	public static final String GRC_TABLE_FIELD_PERSONNELNO = "PERSONNELNO";
	public static final String GRC_TABLE_FIELD_USER_PROFILE = "PROFILE";
	public static final String GRC_TABLE_FIELD_BUSINESS_ROLE_ID = "BUS_ROLEID";
    public static final String GRC_TABLE_FIELD_ROLENAME = "ROLE_NAME";
    public static final String GRCROLE_TABLE_FIELD_ROLEID = "ROLEID";
    public static final String GRCROLE_TABLE_FIELD_ROLETYPE= "ROLE_TYPE";
    public static final String GRC_TABLE_FIELD_AC_REF_ROLE_ID = "AC_REF_ROLE_ID";
    public static final String GRC_TABLE_FIELD_COMP_ROLEID = "COMP_ROLEID";
    public static final String GRCROLE_TABLE_FIELD_CHILD_ROLEID= "CHILD_ROLEID";
    public static final String GRCROLE_TABLE_FIELD_ROLEID1= "ROLEID1";
    public static final String GRCROLE_TABLE_FIELD_ROLEID2 = "ROLEID2";
    public static final String GRC_TABLE_FIELD_CONNECTORGRP = "CONNECTOR_GRP";
    public static final String GRCROLE_TABLE_FIELD_RELAT_TYPE = "RELAT_TYPE";
    public static final String BUSINESS_TO_BUSINESS_RELATION = "BB";
    public static final String BUSINESS_TO_PROFILE_RELATION = "BP";
    public static final String BUSINESS_TO_OTHER_RELATION = "BO";
    public static final String GRC_TABLE_GRACUSER = "GRACUSER";
    public static final String GRC_TABLE_GRACUSERROLE = "GRACUSERROLE";
    public static final String GRC_TABLE_GRACUSERPROFILE = "GRACUSERPROFILE";
    public static final String GRC_TABLE_GRACUSERCONN = "GRACUSERCONN";
    public static final String GRC_TABLE_GRACRLCOMPRL = "GRACRLCOMPRL";
    public static final String GRC_TABLE_GRACRLCUARELAT = "GRACRLCUARELAT";
    public static final String GRC_TABLE_GRACROLERELAT  = "GRACROLERELAT";
    
    public static final String GRC_RFC_DELIMITER = "/";
    public static final String GRC_ROLE_DELIMITER = ":";
    /**
     * The plain character, for joining names or searching with indexOf. Split must use
     * GRC_TECHNICAL_ROLE_SEPERATOR instead, because split takes a regular expression.
     */
    public static final String GRC_TECHNICAL_ROLE_DELIMITER = "$";
    /**
     * The Java text here is a backslash then $, so as a regex it matches a literal dollar sign.
     * "A$B".split("\\$") gives A and B, while split("$") treats $ as end-of-input and returns the
     * whole string unsplit.
     */
    public static final String GRC_TECHNICAL_ROLE_SEPERATOR = "\\$";
    public static final String GRC_RFC_DATA = "DATA";
    
    /**
     * Opens the envelope and the operation element but closes neither. CREATE_XML_END_TAG closes
     * both, so the two must always be used as a pair around the body pieces.
     */
    public static final String CREATE_XML_HEADER = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/><soapenv:Body><urn:GracIdmUsrAccsReqServices>";

	public static final String CREATE_XML_END_TAG = "</urn:GracIdmUsrAccsReqServices></soapenv:Body> </soapenv:Envelope>";

	/**
	 * Placeholders {0} to {6} each fill one named element. {7} is a bare slot with no tag around
	 * it, so whatever is passed there must already be complete XML elements, or empty.
	 */
	public static final String CREATE_REQUEST_HEDER_DATA = "<RequestHeaderData>" + 
			"  <Reqtype>{0}</Reqtype>" + 
			"  <Priority>{1}</Priority>" + 
			"  <ReqInitSystem>{2}</ReqInitSystem>" + 
			"  <Requestorid>{3}</Requestorid>" + 
			"  <Email>{4}</Email>" + 
			"  <RequestReason>{5}</RequestReason>" + 
			"  <Bproc>{6}</Bproc>" + 
			"  {7} " + 
			"</RequestHeaderData>";

	/**
	 * Wraps exactly one item in its own RequestedLineItem element. {0} appears twice, so ItemName
	 * and Connector always get the same value. {1} to {4} fill the type, the two dates and the
	 * action.
	 */
	public static final String CREATE_REQUEST_LINE_ITEM = "<RequestedLineItem>" + "  <item>" + "   <ItemName>{0}</ItemName>" + "   <Connector>{0}</Connector>"
			+ "   <ProvItemType>{1}</ProvItemType>" + "   <ValidFrom>{2}</ValidFrom>" + "   <ValidTo>{3}</ValidTo>" + "   <ProvAction>{4}</ProvAction>" + "  </item>"
			+ " </RequestedLineItem>";

	/**
	 * Same layout as CREATE_REQUEST_LINE_ITEM but without the RequestedLineItem wrapper. This lets
	 * several items sit between CREATE_REQUEST_LINE_ITEM_START_TAG and
	 * CREATE_REQUEST_LINE_ITEM_END_TAG.
	 */
	public static final String CREATE_REQUEST_SYSTEM_LINE_ITEM = "<item>" + "   <ItemName>{0}</ItemName>" + "   <Connector>{0}</Connector>"
			+ "   <ProvItemType>{1}</ProvItemType>" + "   <ValidFrom>{2}</ValidFrom>" + "   <ValidTo>{3}</ValidTo>" + "   <ProvAction>{4}</ProvAction>"
			+ "  </item>";

	public static final String CREATE_REQUEST_LINE_ITEM_START_TAG = "<RequestedLineItem>";
	/**
	 * Unlike the system item, ItemName {0} and Connector {1} are separate values here, and a
	 * seventh slot, {6}, fills RoleType. Seven arguments are needed in all.
	 */
	public static final String CREATE_REQUEST_ROLE_LINE_ITEM = "<item>" + 
			   "   <ItemName>{0}</ItemName>" + 
			   "   <Connector>{1}</Connector>" + 
			   "   <ProvItemType>{2}</ProvItemType>" + 
			   "   <ValidFrom>{3}</ValidFrom>" + 
			   "   <ValidTo>{4}</ValidTo>" + 
			   "   <ProvAction>{5}</ProvAction>" + 
			   "   <RoleType>{6}</RoleType>" + 
			   "  </item>";
	
	public static final String CREATE_REQUEST_LINE_ITEM_END_TAG = "</RequestedLineItem>";

	/**
	 * Opens UserInfo and its single item. Each user field is then added with XML_ATTRIBUTE_TAG,
	 * and CREATE_USER_INFO_SUFFIX closes both.
	 */
	public static final String CREATE_USER_INFO_PREFIX = "<UserInfo>  <item>";	
	/**
	 * {0} is used twice, as the opening and closing tag name. With {0}=Fname and {1}=Ann it gives
	 * <Fname>Ann</Fname>.
	 */
	public static final String XML_ATTRIBUTE_TAG = "<{0}>{1}</{0}>";
	public static final String CREATE_USER_INFO_SUFFIX = "</item> </UserInfo>";
	
	public static final String CREATE_USER_GROUP_PREFIX = 		"<UserGroup> ";
	/**
	 * Opens an item but leaves it unclosed. XML_USER_GROUP_DESC or XML_USER_GROUP_DESC_FOR_LOGON
	 * supplies the closing </item>, so one of them must follow.
	 */
	public static final String XML_USER_GROUP_ATTRIBUTE = "<item><UserGroup>{0}</UserGroup>";
	public static final String XML_USER_GROUP_DESC_FOR_LOGON = "<UserGroupDesc>LOGON-{0}</UserGroupDesc></item>";
	/**
	 * Prefixes the value with LOGON-: {0}=FIN gives <UserGroup>LOGON-FIN</UserGroup>. Unlike
	 * XML_USER_GROUP_ATTRIBUTE, it opens no item.
	 */
	public static final String XML_USER_GROUP_ATTRIBUTE_FOR_LOGON = "<UserGroup>LOGON-{0}</UserGroup>";
	public static final String XML_USER_GROUP_DESC = "<UserGroupDesc>{0}</UserGroupDesc></item>";
	public static final String CREATE_USER_GROUP_SUFFIX = " </UserGroup>";
	
	/**
	 * A complete envelope with one slot, {0}, for the request number.
	 */
	public static final String REQ_DETAILS_XML_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/><soapenv:Body><urn:GracIdmReqDetailsServices>"
			+ "<RequestNumber>{0}</RequestNumber></urn:GracIdmReqDetailsServices></soapenv:Body> </soapenv:Envelope>";
	
	
	/**
	 * {0} comes first and {1} after "from". Filling it with Create and SAPGRC gives "Create user
	 * request from SAPGRC".
	 */
	public static final String REQUEST_REASON_TEXT = "{0} user request from {1}";
	public static final String REQUEST_ID = "requestId";

	/**
	 * These values match element names inside CREATE_REQUEST_HEDER_DATA exactly, including the
	 * lower-case i in Requestorid.
	 */
	public static final String REQUEST_INITIATION_SYSTEM = "ReqInitSystem";
	public static final String REQUESTOR_ID = "Requestorid";
	public static final String REQUEST_REASON = "RequestReason";
	public static final String BUSINESS_PROCESS = "Bproc";

	/**
	 * Kept as strings so the leading zeros survive. As an int, 001 would become 1.
	 */
	public static final String CREATE_REQUEST_ID = "001";
	public static final String MODIFY_REQUEST_ID = "002";
	public static final String DISABLE_REQUEST_TYPE_ID = "004";
	public static final String ENABLE_REQUEST_TYPE_ID = "005";
	public static final String PROV_REQ_ID_ROLE_NAME = "roleName";
	public static final String PROV_REQ_ID_ROLE_SYSTEM = "roleSystem";

	public static final String ACCESS_REQUEST_TYPE_MAPPING = "access_request_type_mapping";
	public static final String PROV_ACTION_MAPPING_FOR_ROLE = "prov_actions_mapping_for_role";
	public static final String PROV_ACTION_MAPPING_FOR_SYSTEM = "prov_actions_mapping_for_system";
	public static final String ACCESS_REQUEST_PRIORITY = "access_request_priority";
	
	public static final String ACCESS_REQUEST_FUN_AREA = "function_area";
	
	/**
	 * Same text as DEFAULT_ROLE_ASSIGN_CODE, but the two are separate constants, so changing one
	 * leaves the other as it is.
	 */
	public static final String DEFAULT_REQUEST_PRIORITY = "006";

	public static final String CREATE_ACCOUNT = "Create Account";
	public static final String MODIFY_ACCOUNT = "Modify Account";
	public static final String ENABLE_ACCOUNT = "Enable Account";
	public static final String DISABLE_ACCOUNT = "Disable Account";
	public static final String DELETE_ACCOUNT = "Delete Account";

	public static final String CREATE_USER = "Create User";
	public static final String MODIFY_USER = "Modify User";
	public static final String ENABLE_USER = "Enable User";
	public static final String DISABLE_USER = "Disable User";
	
	public static final String ROLE_ACTION_ASSIGN = "Assign";
	public static final String ROLE_ACTION_REMOVE = "Remove";
	
	public static final String DEFAULT_ROLE_ASSIGN_CODE = "006";
	public static final String DEFAULT_ROLE_REMOVE_CODE = "009";
	/**
	 * These values match element names used in the templates, such as Userid, Fname, Lname and
	 * Email. That lets them serve as {0} of XML_ATTRIBUTE_TAG.
	 */
	public static final String API_FIELD_FIRST_NAME = "Fname";
	public static final String API_FIELD_LAST_NAME = "Lname";
	public static final String API_FIELD_EMAIL = "Email";
	public static final String API_FIELD_PHONE = "Telnumber";
	public static final String API_FIELD_USER_ID = "Userid";
	public static final String API_FIELD_VALID_TO = "ValidTo";
	public static final String API_FIELD_VALID_FROM = "ValidFrom";
	public static final String API_FIELD_DEPARTMENT = "Department";
	public static final String API_FIELD_USER_TYPE = "UserType";
	public static final String API_FIELD_USER_GROUP = "UserGroup";
	public static final String API_FIELD_USER_GROUPS = "UserGroups";
	public static final String API_FIELD_USER_MANAGER = "Manager";
	public static final String API_FIELD_SNC_NAME = "SncName";
	public static final String API_FIELD_USER_FUNCTION = "Function";
	/**
	 * Set at class initialisation from the running platform: \n on Unix-like systems and \r\n on
	 * Windows. Because it is not a compile-time constant, callers read it at run time rather than
	 * holding a copied literal.
	 */
	public static final String LINE_SEPERATOR = System.lineSeparator();
	
	/**
	 * These three values equal the names of REQUEST_STATUS constants, so REQUEST_STATUS.valueOf
	 * accepts each of them. FAILED and PENDING have no string constant here.
	 */
	public static final String REQ_STATUS_OK = "OK";
	public static final String REQ_STATUS_PARTIAL_OK = "PARTIAL_OK";
	public static final String REQ_STATUS_ABORTED = "ABORTED";
	public static final String MESSAGE_TYPE_ERROR = "ERROR";
	public static final String API_FIELD_ITEM_DESCR = "ItemDesc";
	public static final String API_FIELD_ITEM_CONNECTOR = "Connector";
	public static final String ERROR_NOT_AUTHORIZED = "NOT_AUTHORIZED";
	/**
	 * These three paths share the //MsgReturn root also held in ROOT_PATH, and the *_KEY names
	 * below line up one to one with them.
	 */
	public static final String MESSAGE_TYPE_MAPPING = "//MsgReturn/MsgType";
	public static final String MESSAGE_STATEMENT_MAPPING = "//MsgReturn/MsgStatement";
	public static final String MESSAGE_NO_MAPPING = "//MsgReturn/MsgNo";
	public static final String REQUEST_NO_MAPPING = "//RequestNo";
	public static final String REQUEST_STATUS_MAPPING = "//RequestDetails/RequestStatus";
	/**
	 * XPath positions start at 1, so item[1] picks only the first UserInfo item, even when a reply
	 * lists several.
	 */
	public static final String REQUEST_USER_ID_MAPPING = "//RequestDetails/UserInfo/item[1]/Userid";
	/**
	 * The * step selects every child element of RequestedItems, whatever its name.
	 */
	public static final String REQUESTDETAILS_REQUESTEDITEMS_MAPPING = "//RequestDetails/RequestedItems/*";
	public static final String MESSAGE_TYPE_KEY = "msgType";
	public static final String MESSAGE_STATEMENT_KEY = "msgStatement";
	public static final String MESSAGE_NO_KEY = "msgNo";
	public static final String REQ_NO_KEY = "reqNo";
	public static final String REQ_STATUS_KEY = "reqStatus";
	public static final String ROLE_TABLE = "GRACROLE";
	public static final String ROLE_CONN_TABLE = "GRACRLCONN";
	public static final String GRACPROFILE_TABLE = "GRACPROFILE";
	/**
	 * Padded with spaces so a column name and a value can be joined straight around it. For
	 * example, "ROLEID" + EQUALS_OP + value reads ROLEID = value.
	 */
	public static final String EQUALS_OP = " = ";
	public static final String ATTR_ROLES_TO_REMOVE = "RolesToRemove";
	public static final String ATTR_ROLE_NAME = "Role Name";
	public static final String ATTR_LANDSCAPE = "Landscape";
	public static final String ATTR_SYSTEM = "System";
	public static final String ATTR_ROLE_TYPE = "Role Type";
	public static final String ATTR_ROLE_DESC = "Role Desc";
	public static final String ATTR_ROLE_OWNER = "Role Owner";
	public static final String ATTR_ROLE_UUID = "Role UUID";
	public static final String ATTR_ROLE_TYPE_DESC = "Role Type Desc";
	public static final String ATTR_BUSINESS_PROCESS = "Business Process";
	public static final String ATTR_SUB_PROCESS = "Sub Process";
	public static final String ATTR_ROLE_STATUS = "Role Status";
	public static final String ATTR_REQUESTER_ID = "requesterId";

	public static final String ATTR_REQUESTER_EMAIL = "requesterEmail";
	public static final String GRC_BUSINESS_PROCESS = "businessProcess";
		
	public static final String ROLE_TYPE_BUSINESS = "BUS";
	public static final String ROLE_TYPE_COMPOSITE = "COM";
	public static final String ROLE_TYPE_PROFILE = "PRF";
	public static final String ROLE_TYPE_PDPROF = "PDP";
	public static final String ROLE_UUID = "UUID";
	
	public static final String PARSE_ERROR = "error has occurred while parsing a dynamic entry";
	public static final String SYSTEM_ERROR = "Errors in Entity";

	public static final String SAPGRC = "SAPGRC";
	/**
	 * Written in the SAP_DATE_FORMATTER pattern: year 9999, month 12, day 31.
	 */
	public static final String DEFAULT_VALID_TO_DATE = "99991231";
	
	/**
	 * Pattern letters are case-sensitive. yyyy is the year, MM the month and dd the day, while
	 * lower-case mm would mean minutes.
	 */
	public static final String SAP_DATE_FORMATTER = "yyyyMMdd";
	public static final String VALIDITY_DATES = "ValidityDates";
	public static final String INCLAUSE = " IN ";
	
	public static final String DEBUG_PROFILE_FILTER = "debugProfileFilter";
	
	/**
	 * Mixed-case values, unlike GRC_TABLE_FIELD_USER_STATUS_INACTIVE. Any match across the two
	 * sets needs equalsIgnoreCase.
	 */
	public static final String GRC_ATTR_USER_STATUS_ACTIVE = "Active";
	public static final String GRC_ATTR_USER_STATUS_INACTIVE = "Inactive";
	public static final String DUMMY_TC = "DUMMYTC";
	
	public static final String DEBUG_SKIP_BLANKAC_REF_ID_ROLEFLAG = "skipBlankAcRefIdRoles";
	public static final String ATTR_ASSOCIATED_CHILD_ROLES = "Associated Child Roles";
	
	public static final String GRAC_BUSINESS_PROCESS = "BPROC";
	public static final String GRAC_SUB_PROCESS = "BSUBPROC";
	public static final String ATTR_USER_GROUPS = "User Group Assignments";
	
	public static final String ATTR_SNC = "SNC Name";
	/**
	 * Same text as GRC_SCHEMA_ATTR_FUNCTION and API_FIELD_USER_FUNCTION, just as ATTR_SYSTEM
	 * equals GRC_SCHEMA_ATTR_USER_SYSTEM. A map keyed by these values cannot tell such pairs
	 * apart.
	 */
	public static final String ATTR_FUNCTION = "Function";
	public static final String ATTR_FUNCTIONAL_AREA = "Functional Area";
	
	public static final String GRC_FIELD_SYSTEM = "SYSTEM";
	public static final String GRC_FIELD_GROUPS = "GROUPS";
	public static final String GRC_FIELD_SNC_PNAME = "PNAME";
	public static final String GRC_FIELD_FUNCTION = "FUNCTION";
	public static final String GRC_FIELD_FUNCTIONAL_AREA = "FUNCTIONAL_AREA";
	
	public static final String GRC_STRUCTURE_ADDRESS = "ADDRESS";
	public static final String GRC_STRUCTURE_USER_ADDITIONAL_DETAILS = "IS_ADDITIONAL_DATA";
	public static final String GRC_STRUCTURE_SNC = "SNC";
	
	public static final String BAPI_KEY = "customBapiName";	
	
	public static final String BAPI_USER_DETAILS_OUTPUT_PARAM = "Z_USER_DETAILS_TABLE";
	public static final String BAPI_USER_DETAILS_ERROR_PARAM = "ET_MESSAGE";	
	public static final String BAPI_USER_DETAILS_CUSTOM_STRUCTURE = "Z_GRAC_S_USER_DETAIL";	
	
	
	
	public static final String BAPI_ERROR_AUTHORISATION_ERROR = "No RFC authorization";
	
	public static final String GRC_STRUCTURE_ALIAS0 = "ALIAS0";
	public static final String GRC_FIELD_USERALIAS = "USERALIAS";
	
	public static final String GRC_STRUCTURE_DEFAULTS = "DEFAULTS";
	public static final String GRC_FIELD_LANGU = "LANGU";
	
	public static final String GRC_STRUCTURE_PARAMETER1 = "PARAMETER1";
	public static final String GRC_FIELD_PARID = "PARID";
	public static final String GRC_FIELD_PARVA = "PARVA";
	
	public static final String GRC_FIELD_PERS_NO = "PERS_NO";
	public static final String GRC_FIELD_COMPANY = "COMPANY";
	public static final String PREFIX_BUS_CONNECTED_ROLE_PREFIX = "B-";
	public static final String ATTR_SET_USER_GROUP_IN_USER_INFO = "setUserGroupInUserInfo";
	
	public static final int GRC_RFC_CONDITIONSIZE = 100;
	public final static String API_TIMEOUT = "apiTimeout";
	/**
	 * Multiplying gives SIXTY_SECONDS * ONE_THOUSAND_MILLISECONDS = 60000 ms, one minute. A
	 * timeout in seconds multiplied by 1000 gives the milliseconds that Java timeout setters take.
	 */
	public final static int ONE_THOUSAND_MILLISECONDS = 1000;
	public final static int SIXTY_SECONDS = 60;
	
	public static final String ROLE_TYPE_FILTER = "roleTypeFilter";
	public static final String BUSINESS_PROCESS_FILTER = "businessProcessFilter";
	public static final String SUB_PROCESS_FILTER = "subProcessFilter";
	/**
	 * A comma, which is not a regex metacharacter. "BUS,COM".split(",") yields BUS and COM, but
	 * spaces are kept, so "BUS, COM" yields BUS and " COM" unless each part is trimmed.
	 */
	public static final String ROLE_TYPE_SEPARATOR = ",";
	public final static String HEADER_TYPE_ACCEPT_LANGUAGE = "Accept-language";
	public final static String DEFAULT_LANGUAGE = "EN";
	
	public static final String SKIP_SYSTEM_ITEM = "skipSystemItem"; 
	
	public static final String ROLE_STATUS = "ROLE_STATUS"; 
	
	/**
	 * Two different spellings of the error text. A check that must catch either needs to test both
	 * constants.
	 */
	public static final String ERROR_INVALID_REQUEST_NUMBER = "Invalid Request Number"; 
	public static final String ERROR_INVALID_REQUEST_NO = "Invalid Request No";
	
	public static final String ATTR_NUMBER_OF_RETRIES = "numberOfRetries";
	public static final String ATTR_RETRY_WAIT_TIME = "retryWaitTime";
	
	public static final String PARTITION = "partition";
	
	public static final String END_OBJECT = "endObject";
	public static final String START_OBJECT = "startObject";
	public static final String ENABLE_DISABLE_USER_ON_ALL_SYSTEMS = "enableDisableUserOnAllSystems";
	
	public static final String GRC_SCHEMA_ATTR_TITLE = "Title";
	public static final String GRC_SCHEMA_ATTR_UNSECSNC = "UnsecSnc";
	public static final String GRC_SCHEMA_ATTR_ACCNO = "Account Number";
	public static final String GRC_TABLE_FIELD_ACCNO = "Accno";
	public static final String GRC_SCHEMA_ATTR_EMP_POSITION = "Employee Position";
	public static final String GRC_TABLE_FIELD_EMP_POSITION = "Empposition";
	public static final String GRC_SCHEMA_ATTR_EMP_JOB = "Employee Job";
	public static final String GRC_TABLE_FIELD_EMP_JOB = "Empjob";
	public static final String GRC_SCHEMA_ATTR_PER_NO = "Personnel Number";
	public static final String GRC_TABLE_FIELD_PER_NO = "Personnelno";
	public static final String GRC_SCHEMA_ATTR_PER_AREA = "Personnel Area";
	public static final String GRC_TABLE_FIELD_PER_AREA = "Personnelarea";
	public static final String GRC_SCHEMA_ATTR_COMM_METHOD = "Communication Method";
	public static final String GRC_TABLE_FIELD_COMM_METHOD = "CommMethod";
	public static final String GRC_SCHEMA_ATTR_FAX = "Fax";
	public static final String GRC_SCHEMA_ATTR_COMPANY = "Company";
	public static final String GRC_SCHEMA_ATTR_LOCATION = "Location";
	public static final String GRC_SCHEMA_ATTR_COST_CENTER = "Cost Center";
	public static final String GRC_TABLE_FIELD_COST_CENTER = "Costcenter";
	public static final String GRC_SCHEMA_ATTR_PRINTER = "Printer";
	public static final String GRC_SCHEMA_ATTR_ORG_UNIT = "Org Unit";
	public static final String GRC_TABLE_FIELD_ORG_UNIT = "Orgunit";
	public static final String GRC_SCHEMA_ATTR_EMP_TYPE = "Employee Type";
	public static final String GRC_TABLE_FIELD_EMP_TYPE = "Emptype";
	public static final String GRC_SCHEMA_ATTR_MANAGER_EMAIL = "Manager Email";
	public static final String GRC_TABLE_FIELD_MANAGER_EMAIL = "ManagerEmail"; 
	public static final String GRC_SCHEMA_ATTR_MANAGER_FIRST_NAME = "Manager First Name";
	public static final String GRC_TABLE_FIELD_MANAGER_FIRST_NAME = "ManagerFirstname";
	public static final String GRC_SCHEMA_ATTR_MANAGER_LAST_NAME = "Manager Last Name";
	public static final String GRC_TABLE_FIELD_MANAGER_LAST_NAME = "ManagerLastname";
	public static final String GRC_SCHEMA_ATTR_START_MENU = "Start Menu";
	public static final String GRC_TABLE_FIELD_START_MENU = "StartMenu";
	public static final String GRC_SCHEMA_ATTR_LOGON_LANG = "Logon Language";
	public static final String GRC_TABLE_FIELD_LOGON_LANG = "LogonLang";
	public static final String GRC_SCHEMA_ATTR_DEC_NOTATION = "DecNotation";
	public static final String GRC_SCHEMA_ATTR_ALIAS = "Alias";
	public static final String GRC_SCHEMA_ATTR_FUNCTION = "Function";
	public static final String GRC_SCHEMA_ATTR_PARAMETERS = "Parameters";
	public static final String GRC_PARAMETERS_DELIMITER = "=";
	/**
	 * The wrapper and each item's first child are both named Parameter.
	 * CREATE_REQUEST_PARAMETER_LINE_ITEM fills {0} to {2} per entry, and
	 * CREATE_REQUEST_PARAMETER_END_TAG closes the wrapper.
	 */
	public static final String CREATE_REQUEST_PARAMETER_START_TAG = "<Parameter>";
	public static final String CREATE_REQUEST_PARAMETER_LINE_ITEM = "<item>" +
		   "   <Parameter>{0}</Parameter>" +
		   "   <ParameterValue>{1}</ParameterValue>" +
		   "   <ParameterDesc>{2}</ParameterDesc>" +
		   "  </item>";	
	public static final String CREATE_REQUEST_PARAMETER_END_TAG = "</Parameter>";
	
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";
	
	public static final String SYSTEM_REQUEST = "systemRequest";
	
	/**
	 * Has no access modifier, so only classes in this package can use it. Being a member enum, it
	 * is implicitly static.
	 */
	enum REQUEST_STATUS {
		
		FAILED, OK, PENDING, ABORTED, PARTIAL_OK;
	}

}
