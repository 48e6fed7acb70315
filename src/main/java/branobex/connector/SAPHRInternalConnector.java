package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.sap.BAPIProcessor;
import branobex.connector.sap.saphr.service.ISAPHRExceptionHandlerService;
import branobex.connector.sap.saphr.serviceimpl.SAPHRExceptionHandlerService;
import branobex.connector.saphr.SAPHRServiceProvider;
import branobex.object.Application;
import connector.common.Util;
import java.util.Collections;
import java.util.HashSet;
import branobex.object.Schema;
import com.sap.conn.jco.JCoException;
import java.text.ParseException;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.object.ResourceObject;
import branobex.tools.Message;
import java.util.Base64;
import branobex.connector.saphr.SAPHRAccountIterator;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.tools.CloseableIterator;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.tools.GeneralException;
import org.apache.commons.collections4.MultiMap;
import org.apache.commons.lang.time.StopWatch;
import com.sap.conn.jco.JCoTable;
import java.util.StringTokenizer;
import org.apache.commons.collections4.map.MultiValueMap;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import java.util.Iterator;
import java.util.Calendar;
import com.sap.conn.jco.JCoParameterField;
import com.sap.conn.jco.JCoParameterFieldIterator;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import java.util.stream.Collectors;
import connector.common.logging.ConnectorTraceable;
import java.util.Collection;
import java.util.Map.Entry;
import branobex.connector.sap.tables.conditions.ConditionQueryStrategyForSPBAPI;
import java.util.TreeSet;
import java.util.Arrays;
import java.io.UnsupportedEncodingException;
import org.mozilla.universalchardet.UniversalDetector;
import connector.common.logging.TracedClass;

/**
 * @Description : This class handles core issues of SAPHRConnector class
 *
 */
/**
 * SAPHRInternalConnector fetches accounts and performs various tasks related
 * to the aggregation and validation operation
 */
/**
 * This class extends SAPInternalConnector.java class which has jco process related methods.
 */
/**
 *
 * This class extends a JCo 3.0 Connector which has two "Modes" - OrgStrucure
 * and SS. This connector interface with SAP HR BAPIs to provide the Service as
 * following as part of reading users : SelfService Service ---- SS OrgStructure
 * Service ---- OrgStructure The connector can be in one of the two modes at a
 * time. The basic difference of these modes is the method in which the Manager
 * relation of an Employee is determined.
 *
 */
/**
 * Description : Class for SAP HR Internal Connector.
 */
/**
 * This is the main connector class for the SAP Human Resources connector.
 */
@TracedClass
@SuppressWarnings({"rawtypes","unchecked","unused"})
public class SAPHRInternalConnector extends SAPInternalConnector
{

	// Supported Models
	enum ManagerRelationshipModel
	{
		SS,
		OOSP,
		CUSTOMRULE
	}

    /* Initializing the log object */
    /**
     * Logging
     */
    /**
     * Commons Log instance to write the log messages.
     */
	private static Log log;
	/**
	 * Formatter for dates sent to and read from the SAP system.
	 */
    /**
     * Date formatter.
     */
    /***
     * Formatter used to parse SAP dates.
     */
	// The date format used between IIQ and SAP
    /**
     * Pattern to used to parse dates received in getCsvRecords from the data passed back
     * from the SAP_HR table.  The data format of a SAP_HR table can be configured to
     * be different than the default so we need to support that.
     *
     */
		/**
	     * Date Formatter
	     */		
    // use this consistently!
	private final DateFormat _dateFormatter;
    /**
     * Pattern to used to format dates that will be added to the Identity Object.  This is
     * the format that the server is expecting.
     *
     */
	private final DateFormat _serverDateFormatter;
    /**
     * If true, the native identity is the central person ID and 'Central Person ID'
     * is taken from the employee's central person ID.
     */
	boolean isNativeIdentityCP;
    /**
     * 
     * Schema account attributes to SAP property mapping.
     * 
     */
    /**
     * The Constant  ATTRIBUTE_MAPPER.
     */
    /**
     * Map to identify table name mapping in SCHEMA attribute.
     */
	public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;
	private static final String RESULT_HEADER = "DATA";
	private static final String ACTION_CODE_TABLE = "T529T";
	private static final String ACTION_REASON_TABLE = "T530T";
	private static final String USER_ACTIONS_INFO_TABLE = "PA0000";
	private static final String USER_PERSONAL_INFO_TABLE = "PA0002";
	private static final String USER_ORG_INFO_TABLE = "PA0001";
	private static final String USER_COMM_INFO_TABLE = "PA0105";
	private static final String USER_ADDRESS_INFO_TABLE = "PA0006";
	private static final String CONFIG_CLIENT_NUMBER = "clientNumber";
	private static final String ACTIONS_TO_SUPPORT = "actionToSupport";
	private static final String ACTION_TYPE = "MASSN";
	private static final String ACTIONS_TYPE_NAME = "MNTXT";
	private static final String ACTION_TYPE_REASON = "MASSG";
	private static final String ACTION_TYPE_REASON_NAME = "MGTXT";
	private static final String EMPTY_STRING = "";
	private static final String HRP1001_HR_DATA_TABLE = "HRP1001";
	private static final String OBJECT_TYPE_PERSON = "OTYPE = 'P'";
	private static final String SUB_TYPE_HAS_EMPLOYEE_CONTRACT = "SUBTY = 'A209'";
	// Flag indicates that terminated identities should be found when
	// getObjects is called.
	public boolean _getAllTerminatedFlag;
	// flag to check whether we have to get future hires within the range
		/**
		 * Represents whether the future hiring within the view end date range need to be fetched
		 */
	public boolean getFutureHiresWithinTheOffset;
		/**
		 * Represents whether the future hiring need to be fetched . 
		 * This flag overrides the getFutureHiresWithinTheOffset flag
		 */
	public boolean getAllFutureHires;
	private String _managerRelationshipModel;
	/**
	 * Connection with SAP System
	 */
    /**
     * SAP destination used for provisioning and queries.
     */
    // SAP destination
	protected JCoDestination _destination;
	/**
	 * Flag about aggregation operation is partition or foreground
	 */
	private boolean _isPartitionAggregation;
	/**
	 * 
	 * Flag for getObject operation specifying if this is single get operation
	 * or part of aggregation operation
	 */
    /*
     * Flag which identifies the is the aggregation type like single or full
     */
	private boolean _isSingleGet;
	public String _parentOrg;
    /**
     * Supervisor ids already found, keyed by position
     */
	private HashMap<String, String> _supervisorCache;
	private HashMap<String, String> _supervisorJSONDataCache;
	/**
	 * Description caches keyed by object id
	 */
	private HashMap<String, String> _organizationCache;
	private HashMap<String, String> _positionCache;
	private HashMap<String, String> _jobCache;
	// Termination flag and offset
	public String _terminationOffset;
	public boolean _includeTerminate;
	public String _futureOffset;
	public String _infotype0000;
	public String _lastAggregationDate;
	public String _aggregationFilterBapi;
	public String _additionalAttrBAPI;
	private BAPIProcessor _bapiProcessorObject;
	private List<String> _mandatoryListForFilterBAPI;
	private List<String> _mandatoryListForAddAttrBAPI;
	private List<String> _listOfExceptionsToIgnore;
    /**
     * Specifies the application which will be used as prefix while printing connector logs.
     */
	private String _applicationName;
	/**
	 * Server date on SAP system for being HR connector
	 */
    /**
     * Server Date.
     */
	// Server date calculated from the current date of the Server
		/**
		 * The current server date
		 */
    // the server date, kept for later use
	private Date _serverDate;
	//Actual date for aggregation - calculated from server date and offset of termination applied
	private String _dateForRangeTermination;
	//Actual date for aggregation - calculated from server date and offset of future hiring applied
		/**
		 * The maximum date upto which the future hiring users need to be fetched
		 */
	private String _dateForRangeFutureHiring;
	public HashMap<String, String> _employmentStatusMap;
    /**
     * Map for HRMD_A table and PA0709 table
     */
	public HashMap<String, String> _tableColumnAttributeMap;
	public HashMap<String, Object> _ruleState;
    /**
     * Map used to store Action Code and Action Text relation
     */
	private HashMap<String, String> _actionCodeActionTextMap;
	private HashMap<String, Object> _actionCodesActionReasonMap;
	private String _dateForAggregationBapi;
    /**
     * Client number
     */
	private String _clientNumber;
	private List<String> _supportedActionList;
    /*
     * Identifies what kind of relationship SAP has been configured for.
     */
	ManagerRelationshipModel managerRelationshipModel;
	public static final String MANAGER_RELATIONSHIP_MODEL = "managerRelationshipModel";
	private static final String MANAGER_RELATIONSHIP_SS_MODEL = "SS";
	private static final String MANAGER_RELATIONSHIP_OOSP_MODEL = "OOSP";
	private static final String MANAGER_RELATIONSHIP_CUSTOM_MODEL = "CUSTOMRULE";
	private static final String RELATED_OBJECT_ID = "SOBID";
	private static final String OBJECT_TYPE_POSITION = " OTYPE = 'S' ";
	private static final String OBJECT_TYPE_ORG_UNIT = " OTYPE = 'O' ";
	private static final String PLAN_VERSION_CURRENT = " PLVAR = '01' ";
	private static final String PLAN_SIGN_UP = " RSIGN = 'A' ";
	private static final String PLAN_SIGN_DOWN = " RSIGN = 'B' ";
	private static final String PLANING_STATUS = " ISTAT = '1' ";
	private static final String OBJECT_RELAT_HOLDER = " RELAT = '008' ";
	private static final String OBJECT_RELAT_MANAGES = " RELAT = '012' ";
	private static final String OBJECT_RELAT_BELONGS_TO = " RELAT = '003' ";
	private static final String OBJECT_RELAT_REPORTS_TO = " RELAT = '002' ";
	private static final String RELATED_OBJ_TYPE_PERS = " SCLAS = 'P' ";
	private static final String RELATED_OBJ_TYPE_ORG = " SCLAS = 'O' ";
	private static final String OBJECT_ID = "OBJID";
	private static final String CHANGED_ON_DATE = "AEDTM";
	private static final String PERSONID_EXT = "PERSONID_EXT";
	private static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";
    /**
     * If true, personal data is not read.
     */
	private boolean _isdisablePersData;
    /**
     * If true, organizational data is not read.
     */
	private boolean _isdisableOrgData;
	private boolean isOrgDataFromTable;
    /**
     * If true, communication data is not read.
     */
	private boolean _isdisableCommData;
    /**
     * If true, address data is not read.
     */
	private boolean _isdisableAddrsData;
    // flag to check if disableCompanyData Checkbox is checked
	private boolean _isdisableCmpnyData;
	public boolean _isGetPartitionIds;
    /*
     * This will keep the status of application where the delta-aggregation has to skip terminated employees.
     */
	public boolean _skipTerminatedEmployeesInDelta;
    /**
     * Supervisor changes in JSON format
     */
	public StringBuilder _supervisorsInJSONFormat;
	/*
	 * BAPI Handles 
	 * 
	 */
	public JCoFunction _get_data_function; 					// BAPI_EMPLOYEE_GETDATA
    /**
     * Functions for reading data from SAP
     */
	public JCoFunction _get_addrs_function; 				// BAPI_ADDRESSEMPGETDETAILEDLIST
	public JCoFunction _get_perns_data_getlist_function; 	// BAPI_PERSDATA_GETLIST
	public JCoFunction _get_perns_data_getdetail_function; 	// BAPI_PERSDATA_GETDETAIL
	public JCoFunction _get_comm_detail; 					// BAPI_EMPLCOMM_GETDETAILEDLIST
    /**
     * SAP RFC_READ_TABLE function.
     */
	public JCoFunction _read_table;							// RFC_READ_TABLE
	public JCoFunction _get_cmpny_detail;					// BAPI_COMPANYCODE_GETDETAIL
	public Date _intervalLow;
	public Date _intervalHigh;
	public Set<String> _errorSet;
    /**
     * Display name of the supervisor attribute
     */
	public String _displayNameForSupervisor;
	private String _displayNameForPosition;
	private String _dispNameStat2Current;
	private String _dispNameStat2Next;
	private String _stat2NextStartDate;
	private String _attrEffectiveDates;
	private String _actionType400;
    /**
     * Name of the schema attribute containing 0000 action data.
     */
	private String _actionType0000JSON;
	public String _sapHRManagerRule;
	private String _orgTxt;
	private String _personExternalId;
	private String _orgUnit;
	private String _jobTxt;
	private String _jobId;
	private String _posTxt;
	private String _posId;
	private String _attrSupervisor;
	private String _attrLastName;
	private boolean _oldApp;
    /**
     * If true, the person external ID is not fetched.
     */
	boolean skipPersonExternalIdAPICall;
	List<String> empIdsWithoutExternalId;
    /**
     * Central person IDs for which no person external ID was found.
     */
	List<String> cpIdsWithoutExternalId;
	Set<Object> finalEmplIds;
    /**
     * Language
     */
	private StringBuilder _sprsl;
    /**
     * Client number
     */
	private StringBuilder _mandt;
	private Map<String, Object> _attributeToAddMap;
	Map<String, String> empidCPMap;
	Map<String, Set<String>> empLastNamesMap;
	Map<String, Set<String>> empOrgDetailsMap;
	Map<String, Set<String>> empExtIdMap;
	Map<String, Set<String>> orgDescriptionCache;
	Map<String, Set<String>> positionDescriptionCache;
	Map<String, Set<String>> jobDescriptionCache;
	Map<String, String> compCodeAndCompNamesCache;
	public StringBuilder aggregationErrorMsg;
	private int emplCount;
	private boolean _improvedCPRelation;
	private Map<String, String> COMMUNICATION_MAP;
	public static final String COMMUNICATION_CONFIG = "commConfig";

	static
	{
		log = LogFactory.getLog(branobex.connector.SAPHRInternalConnector.class);
		ATTRIBUTE_MAPPER = new SAPHRConnector.HRAttributeMapper();
	}

	public SAPHRIterator getSaphrIterator() {
		return this.saphrIterator;
	}

	public void setSaphrIterator(SAPHRInternalConnector.SAPHRIterator saphrIterator) {
		this.saphrIterator = saphrIterator;
	}

	/**
	 * Iterator over the SAP HR employee records.
	 */
	SAPHRIterator saphrIterator;
    // Connector exceptions are handled through ISAPHRExceptionHandlerService
	private ISAPHRExceptionHandlerService saphrExceptionHandlerService;
    /**
     * Provider instance to all methods required for this connector
     */
	private SAPHRServiceProvider saphrServiceProvider;
	private int bucketSize;
    /**
     * Name of the SP BAPI used for table queries.
     */
	private String spBapiName;

	public SAPHRInternalConnector(Application app)
	{
		super(app);
		_dateFormatter = new SimpleDateFormat("yyyyMMdd");
		_serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		isNativeIdentityCP = false;
		_getAllTerminatedFlag = false;
		getFutureHiresWithinTheOffset = false;
		getAllFutureHires = false;
		_destination = null;
		_isPartitionAggregation = false;
		_isSingleGet = false;
		_parentOrg = null;
		_terminationOffset = null;
		_includeTerminate = false;
		_futureOffset = null;
		_infotype0000 = null;
		_lastAggregationDate = null;
		_dateForRangeTermination = null;
		_dateForRangeFutureHiring = null;
		_ruleState = new HashMap<String, Object>();
		_dateForAggregationBapi = null;
		_clientNumber = null;
		managerRelationshipModel = null;
		_isdisablePersData = false;
		_isdisableOrgData = false;
		isOrgDataFromTable = true;
		_isdisableCommData = false;
		_isdisableAddrsData = false;
		_isdisableCmpnyData = false;
		_isGetPartitionIds = false;
		_skipTerminatedEmployeesInDelta = false;
		_supervisorsInJSONFormat = null;
		_get_data_function = null;
		_get_addrs_function = null;
		_get_perns_data_getlist_function = null;
		_get_perns_data_getdetail_function = null;
		_get_comm_detail = null;
		_read_table = null;
		_get_cmpny_detail = null;
		_intervalLow = null;
		_intervalHigh = null;
		_errorSet = null;
		_displayNameForSupervisor = null;
		_displayNameForPosition = null;
		_dispNameStat2Current = null;
		_dispNameStat2Next = null;
		_stat2NextStartDate = null;
		_attrEffectiveDates = null;
		_actionType400 = null;
		_actionType0000JSON = null;
		_sapHRManagerRule = null;
		_orgTxt = null;
		_personExternalId = null;
		_orgUnit = null;
		_jobTxt = null;
		_jobId = null;
		_posTxt = null;
		_posId = null;
		_attrSupervisor = null;
		_attrLastName = null;
		_oldApp = false;
		empIdsWithoutExternalId = new ArrayList<String>();
		cpIdsWithoutExternalId = new ArrayList<String>();
		_sprsl = null;
		_mandt = null;
		_attributeToAddMap = null;
		emplCount = 0;
		_improvedCPRelation = false;
		COMMUNICATION_MAP = new HashMap<String, String>();
		COMMUNICATION_MAP.put("0010", "E-mail");
		COMMUNICATION_MAP.put("0020", "Telephone");
		COMMUNICATION_MAP.put("0001", "System user name (SY-UNAME)");
		_applicationName = this.getApplication().getName();
		if (log.isDebugEnabled()) { log.debug("Application name is: " + _applicationName); }
		_sprsl = new StringBuilder();
		_mandt = new StringBuilder();
		aggregationErrorMsg = new StringBuilder();
		initializeConfigAttributes();
		initializeAttributeMap();
		this.saphrExceptionHandlerService =  new SAPHRExceptionHandlerService();
	}

    public int getBucketSize() {
        return bucketSize;
    }

    public void setBucketSize() {
        if (getIntAttribute("spFMQueryInClauseRange") == 0) {
            this.bucketSize = 500;
        }
        else {
            this.bucketSize = getIntAttribute("spFMQueryInClauseRange");
        }
        if (isSPBAPINamePresent()) {
            log.warn("Page size set to " + bucketSize);
        }
    }

    public String getSpBapiName() {
        return spBapiName;
    }

    public void setSpBapiName() {
        if (isSPBAPINamePresent() && spBapiName == null) {
            spBapiName = getStringAttribute("spFMName");
            log.warn("Selected BranoBex function module: " + spBapiName);
        }
        else {
            log.warn("Using RFC_READ_TABLE");
        }
    }

    public boolean isSPBAPINamePresent() {
        String spFMName = getStringAttribute("spFMName");
        boolean isAuditrulePresent = false;
        if (Util.isNotNullOrEmpty(spFMName) && ("/SAILPOIN/SAIL_READ_TABLE".equals(spFMName) || "/SAILPOIN/SAIL_READ_TABLE_LEG".equals(spFMName))) { isAuditrulePresent = true; }
        return isAuditrulePresent;
    }

    /**
     * Method to Initialize flags which are used in the connector.
     */
    public void initializeConfigAttributes() {
        _isdisableOrgData = getBooleanAttribute("disableOrgData");
        _isdisableAddrsData = getBooleanAttribute("disableAddressData");
        _isdisablePersData = getBooleanAttribute("disablePersonalData");
        _isdisableCommData = getBooleanAttribute("disableCommData");
        _terminationOffset = getStringAttribute("terminationOffset");
        _includeTerminate = getBooleanAttribute("includeTerminatedEmployees");
        _futureOffset = getStringAttribute("futureOffset");
        _isdisableCmpnyData = getBooleanAttribute("disableCompanyData");
        isOrgDataFromTable = getBooleanAttribute("isOrgDataFromTable");
        _attributeToAddMap = new HashMap<String, Object>();
        _infotype0000 = getStringAttribute("actionToSupport");
        _clientNumber = getStringAttribute("clientNumber");
        _sapHRManagerRule = getStringAttribute("saphrCustomManagerModelRule");
        _skipTerminatedEmployeesInDelta = getBooleanAttribute("skipTerminatedEmployeesInDelta");
        orgDescriptionCache = new HashMap<String, Set<String>>();
        jobDescriptionCache = new HashMap<String, Set<String>>();
        positionDescriptionCache = new HashMap<String, Set<String>>();
        compCodeAndCompNamesCache = new HashMap<String, String>();
        //For upgraded app where new attribute is not present at configuration
        if (Util.isNullOrEmpty(_sapHRManagerRule )) {
            _sapHRManagerRule = getStringAttribute("sapHRCustomManagerRule");
        }
        _lastAggregationDate = getLastAggregationDate();
        _errorSet = new HashSet<String>();
        _aggregationFilterBapi = getStringAttribute("aggregateFilterBAPI");
        _additionalAttrBAPI = getStringAttribute("additionalAttrBAPI");
        if (Util.isNotNullOrEmpty(_additionalAttrBAPI )) { log.info("Custom BAPI " + _additionalAttrBAPI + " to fetch additional attributes is detected during connection."); }

        _listOfExceptionsToIgnore = new ArrayList<String>();
        Object exceptionsToIgnore = getAttribute("exceptionsToIgnore");

        if (null != exceptionsToIgnore && exceptionsToIgnore instanceof List) {
            List exceptionsToIgnoreList = (List) exceptionsToIgnore;
            log.info("Exceptions to Ignore :" + exceptionsToIgnoreList);
            if (!Util.isEmpty(exceptionsToIgnoreList)) {
                _listOfExceptionsToIgnore.addAll(exceptionsToIgnoreList);
            }
        }
        _bapiProcessorObject = new BAPIProcessor();
        _mandatoryListForFilterBAPI = new ArrayList<String>();
        Collections.addAll(_mandatoryListForFilterBAPI, "AGGREGATION_MODE", "EMPLOYEE_STATUS", "INACTIVE_OFFSET", "FUTURE_HIRE_OFFSET");
        _mandatoryListForAddAttrBAPI = new ArrayList<String>();
        _mandatoryListForAddAttrBAPI.add("PERNR");

        modifyTermOffset();

        setBucketSize();

        initializeAttrMapperDisName();
        updateCommunicationMap();
    }

    private void setisSAPUpgradedFeatureFlagValue() {
        if (Util.isIdentityNow()) {
            boolean isSAPUpgradedFlag = Util.otob(getFeatureFlagValue("CON_SAPHR_IS_SAP_UPGRADED", false));
            setIsSAPUpgradedFlag(isSAPUpgradedFlag);
            log.warn("CON_SAPHR_IS_SAP_UPGRADED value : " + isSAPUpgradedFlag);
        }
        else {
            if (log.isDebugEnabled()) { log.debug("IsSAPUpgradedFlag flag value is set as " + getBooleanAttribute("isSAPUpgraded")); }
            setIsSAPUpgradedFlag(getBooleanAttribute("isSAPUpgraded"));
        }
    }

    /**
     * Function that handles validation of Additional Attribute values
     *
     * @throws ConnectorException
     */
    public void validateAttribute() throws ConnectorException {
        String termOffset = getStringAttribute("terminationOffset");
        String futOffset = getStringAttribute("futureOffset");
        String messageString = null;
        if (_operationType == OperationTypes.TESTCONFIGURATION) {
            _oldApp = checkForOldApp();
        }

        if (!_oldApp) {
            try {
                if (Util.isNotNullOrEmpty(termOffset) && !(validateRange(termOffset ))) {
                    messageString = "Value '" + termOffset + "' is not proper for 'Inactive Employees Offset'";
                    _errorSet.add(messageString );
                    throw new ConnectorException(messageString );
                }
            }
            catch (ConnectorException e) {
                if (log.isErrorEnabled()) { log.error("Error in the attribute validation " + _errorSet.toString()); }
            }
        }
        if (Util.isNotNullOrEmpty(futOffset )) {
            try {
                if (!(validateRange(futOffset ))) {
                    messageString = "Value '" + futOffset + "' is not proper for 'Future Dated Hires Offset'";
                    _errorSet.add(messageString );
                    throw new ConnectorException(messageString );
                }

                if (Util.isNotNullOrEmpty(termOffset) && !(validateRange(termOffset ))) {
                    messageString = "Value '" + termOffset + "' is not proper for 'Inactive Employees Offset'";
                    _errorSet.add(messageString );
                    throw new ConnectorException(messageString );
                }
            }
            catch (ConnectorException e) {
                if (log.isErrorEnabled()) { log.error("Error in the attribute validation " + _errorSet.toString()); }
            }
        }
        else if (Util.isNullOrEmpty(_futureOffset)) {
            _futureOffset = "-1";
        }
        checkForError();
    }

    /**
     * Function for the upgrade connector app
     *
     * @throws ConnectorException
     */
    public void upgrade() throws ConnectorException {
        _oldApp = checkForOldApp();
        if (_oldApp) {
            checkForSearchAdditionalField();
            checkForTerminationOffset();
            checkForError();
            saveConnectorState(_attributeToAddMap);
        }
        validateAttribute();
    }

    /**
     * For Identifying if it is an Old App or New App.
     *
     */
    public boolean checkForOldApp() {
        boolean isOldApp = false;
        String acctAggregationEnd = getStringAttribute("acctAggregationEnd");
        String delLastAggDt = getLastAggregationDate();
        if (Util.isNullOrEmpty(acctAggregationEnd )) { isOldApp = false; }
        else if (Util.isNullOrEmpty(_futureOffset) && Util.isNullOrEmpty(delLastAggDt)) { isOldApp = true; }
        return isOldApp;
    }

    /**
     * Verify if there are errors in attributes
     *
     * @throws ConnectorException
     */
    public void checkForError() throws ConnectorException {
        if (!Util.isEmpty(_errorSet)) { throw new ConnectorException(_errorSet.toString()); }
    }

    /**
     * Returns true if schema native identity attribute is CP
     *
     * @param schema
     * @return true if schema native identity attribute is CP
     */
    public boolean isNativeIdentityCP(Schema schema) {

        boolean isNativeIdentityCP = false;
        String nativeIdentity = schema.getIdentityAttribute();

        if (nativeIdentity.equals("Central Person ID")) {
            isNativeIdentityCP = true;
        }

        return isNativeIdentityCP;
    }

    /**
     * Function used for interval checking
     */
    public void checkForSearchAdditionalField() {
        String searchAdditionalField = getStringAttribute("searchAdditionalField");
        String errorString = null;
        if (Util.isNotNullOrEmpty(searchAdditionalField)) {
            if (searchAdditionalField.equalsIgnoreCase("SEARCH_DATE" ) || searchAdditionalField.equalsIgnoreCase("DATE" ) ) {
                List searchAdditionalStrings = (List) getAttribute("searchAdditionalStrings");
                if (!Util.isEmpty(searchAdditionalStrings)) {
                    String checkForOffset = (String) searchAdditionalStrings.get(0);
                    if (Util.isNotNullOrEmpty(checkForOffset)) {
                        String firstChar = checkForOffset.substring(0, 1);
                        if (firstChar.equals("+") ) {
                            _futureOffset = checkForOffset.substring(1);
                            if (log.isDebugEnabled() ) { log.debug("Offset is " + _futureOffset); }
                            if (!(validateRange(_futureOffset ))) {
                                _futureOffset = SAPHRConnector.ATTR_NULL_VALUE;
                                errorString = "Value" + _futureOffset + " is not proper for 'Future Dated Hires Offset'";
                                _errorSet.add(errorString );
                            }
                            _attributeToAddMap.put("futureOffset", _futureOffset );
                        }
                        else {
                            _futureOffset = "120";
                            _attributeToAddMap.put("futureOffset", _futureOffset );
                        }
                    }
                }
            }
            else {
                _futureOffset = "0";
                _attributeToAddMap.put("futureOffset", _futureOffset );
            }
        }
        else {
            _futureOffset = "0";
            _attributeToAddMap.put("futureOffset", _futureOffset );
        }
    }

    /**
     * Function used to set the value for terminationoffset when upgraded
     */
    public void checkForTerminationOffset() {
        boolean includeTerminationOffset = getBooleanAttribute("includeTerminatedEmployees");
        if (log.isDebugEnabled() ) { log.debug("Value for includeTerminationOffset is " + includeTerminationOffset + " and for terminationOffset is " + _terminationOffset); }
        if (includeTerminationOffset ) {
            if (Util.isNullOrEmpty(_terminationOffset)) {
                _terminationOffset = "-1";
            }
            else if (Util.isNotNullOrEmpty(_terminationOffset) && _terminationOffset.equals("-1")) {
                _attributeToAddMap.put("terminationOffset", SAPHRConnector.ATTR_NULL_VALUE);
            }
        }
        else {
            if (Util.isNullOrEmpty(_terminationOffset)) {
                _terminationOffset = "0";
                _attributeToAddMap.put("terminationOffset", _terminationOffset );
            }
            else if (_terminationOffset.equals("0") ) {
                _terminationOffset = "0";
                _attributeToAddMap.put("includeTerminatedEmployees", false);
                _attributeToAddMap.put("terminationOffset", _terminationOffset );
            }
            else if (_terminationOffset.equals("-1") ) {
                _terminationOffset = "0";
                _attributeToAddMap.put("terminationOffset", _terminationOffset );
            }
        }
    }

    /**
     * Used for validating the range of dates
     *
     * @param intervalDate
     *        Date to only contain numbers
     * @return valid - true if the date has only numbers.
     */
    public boolean validateRange(String intervalDate) {
        String matchNumber = "[0-9]+";
        boolean valid = false;
        if (intervalDate.matches(matchNumber)) {
            valid = true;
            return valid;
        }
        if (log.isDebugEnabled() ) {
            String debugMsg = "Value " + intervalDate + " is not a proper number";
            log.debug(debugMsg);
        }
        return valid;
    }

    /**
     * To get Incremental Aggregation Last Aggregation date
     *
     * @return last aggregation date
     */
    public String getLastAggregationDate() {
        String lastAggDate = null;
        List attrDeltaList = getListAttribute("deltaAggregation");
        if (!Util.isEmpty(attrDeltaList)) {
            Object deltaObject = attrDeltaList.get(0);
            if (null != deltaObject && deltaObject instanceof Map) {
                Map deltaMap = (Map) deltaObject;
                if (!Util.isEmpty(deltaMap)) { lastAggDate = (String) deltaMap.get("lastAggregationDate"); }
            }
        }

        if (log.isDebugEnabled()) { log.debug("Last aggregation date in YYYYMMDD format is " + lastAggDate ); }

        return lastAggDate;
    }

	/**
	 * Construction of mapping between SAP field names and schema attributes.
	 */
	public void initializeAttributeMap() {
		_tableColumnAttributeMap = new HashMap<String, String>();
		_tableColumnAttributeMap.put("PERNR","Employee Number");
		_tableColumnAttributeMap.put("VORNA","FirstName");
		_tableColumnAttributeMap.put("NACHN","LastName");
		_tableColumnAttributeMap.put("MIDNM","MiddleName"); 
		_tableColumnAttributeMap.put("TITEL","Title"); 
		_tableColumnAttributeMap.put("NATIO","Nationality"); 
		_tableColumnAttributeMap.put("SPRSL","Language Code");
		_tableColumnAttributeMap.put("PERID","Personal Number");
		_tableColumnAttributeMap.put("GBDAT","Birth Date"); 
		_tableColumnAttributeMap.put("GBLND","Country of Birth Code");
		_tableColumnAttributeMap.put("GBDEP","Name State of Birth");
		_tableColumnAttributeMap.put("GBORT","GBORT"); 
		_tableColumnAttributeMap.put("BEGDA","BEGDA");
		_tableColumnAttributeMap.put("ENDDA","ENDDA"); 
		_tableColumnAttributeMap.put("NAME2","Birth Name"); 
		_tableColumnAttributeMap.put("ORGEH","Org Unit");
		_tableColumnAttributeMap.put("VDSK1","Org Key"); 
		_tableColumnAttributeMap.put("ABKRS","Payarea"); 
		_tableColumnAttributeMap.put("SACHA","Payrole Admin"); 
		_tableColumnAttributeMap.put("SACHP","Personal Admin");
		_tableColumnAttributeMap.put("WERKS","Personal Area"); 
		_tableColumnAttributeMap.put("PLANS","Position");
		_tableColumnAttributeMap.put("GSBER","Business Area");
		_tableColumnAttributeMap.put("BUKRS","Comp Code");
		_tableColumnAttributeMap.put("KOSTL","Cost Center");
		_tableColumnAttributeMap.put("PERSG","E Group");
		_tableColumnAttributeMap.put("PERSK","Sub E Group");
		_tableColumnAttributeMap.put("STELL","Job");
		_tableColumnAttributeMap.put("JUPER","LegPerson"); 
		_tableColumnAttributeMap.put("ENAME","Name");
		_tableColumnAttributeMap.put("BTRTL","P subArea"); 
		_tableColumnAttributeMap.put("ANSVH","Contract"); 
		_tableColumnAttributeMap.put("SACHZ","Time Admin"); 
		_tableColumnAttributeMap.put("SBMOD","Admin Group");
		_tableColumnAttributeMap.put("KOKRS","Co Area"); 
		_tableColumnAttributeMap.put("COMP_NAME", "Company Name"); 
	}

	
	public String getConnectorType() {
		return  null ;
	}

	/**
	 * It gets an Account from the SAP HR system based on the identity and
	 * returns it as a ResourceObject
	 * 
	 * @param objectType
	 *            (e.g., account) of the object which needs to be fetched.
	 * @param identity
	 *            which needs to be fetched
	 * @param options
	 *            configuration of the connector
	 * @return a resource object which is built upon the account object fetched
	 *         from backend
	 * @throws ConnectionFailedException
	 *             Thrown when a connection to the remote service cannot be
	 *             instantiated.
	 * @throws ObjectNotFoundException
	 *             Thrown when the given identity does not identify a valid
	 *             object.
	 * @throws ConnectorException
	 *             Thrown when some unexpected problem occurs.
	 */
	public ResourceObject getObject(String objectType, String identity,
			Map<String, Object> options) throws SchemaNotDefinedException,
			ObjectNotFoundException, ConnectionFailedException,
			ConnectorException {

		ResourceObject resourceObj = null;
		Schema IDMSchema = null;
		setisSAPUpgradedFeatureFlagValue();
		// Fetch the schema
		try {
			IDMSchema = this.getSchema(objectType);

		} catch (Exception e) {
			if (null == IDMSchema) {
				throw new SchemaNotDefinedException(
						"Schema not found in getObject");
			}

		}
		try {

			SAPHRIterator saphrIterator = new SAPHRIterator(IDMSchema);

			setSaphrIterator(saphrIterator);

			setSpBapiName();

			
			this.saphrServiceProvider = new SAPHRServiceProvider(IDMSchema,this);
			this.upgrade();

			isNativeIdentityCP = this.isNativeIdentityCP(IDMSchema);

			if (Util.isNotNullOrEmpty(identity)) {

				if (null == _destination) {

					_destination = connect();

					this.initializeAllAttributes(_destination);
					this.initializeManagerRelationshipModel(IDMSchema);

				}
				// Needs to fetch USER details based on schema type e.g.,
				// Account and Organization Unit
				
				if (isAccount(IDMSchema)) {

					if (log.isDebugEnabled()) {
						log.debug("Getting details for employee " + identity);
					}

					if (!_isSingleGet && !_isDeltaAggregation
							&& !_isPartitionAggregation) {
						_isSingleGet = true;

					}

					resourceObj = getObjectBasedOnNativeIdentity(identity,
							IDMSchema, new HashMap<String, Object>());
				}
			} else {

				// If identity is null or empty, throw an error
				// ObjectNotFoundException
				if (log.isErrorEnabled()) {
					log.error("Id : " + identity + " not found in getObject");
				}
				if (_isSingleGet) {
					throw new ObjectNotFoundException(identity);
				}
			}
		} catch (ObjectNotFoundException e) {
			throw new ObjectNotFoundException(new Message(
					"getObject_saphr_error", new Object[] { identity })
					.getLocalizedMessage());
		} catch (Exception e) {
			// Handle any exceptions occured
			saphrExceptionHandlerService.handleException(e, null,
					ISAPHRExceptionHandlerService.ExceptionOperationTypes.GETOBJECT);

		}

		// Return the ResourceObject of the resource fetched
		return resourceObj;
	}

	/**
	 * Get resource object from SAP HR/HCM system
	 * 
	 * Logic will try to find the employee records based on Identity i.e.
	 * Central Person ID or Employee ID and will build the resource object
	 * from them.
	 */
	private ResourceObject getObjectBasedOnNativeIdentity(String objIdentity,
			Schema schema, Map<String, Object> options)
			throws ConnectorException, ParseException,
			ObjectNotFoundException,JCoException {

		ResourceObject resObject = null;
		List<Object> personId = new ArrayList<Object>();
		boolean isEmpAggregate = true;

		if (isSPBAPINamePresent()) {
			if (isNativeIdentityCP) {
				personId = getPersonIdFromCPWithSPBAPI(objIdentity, schema);
			} else {
				personId = getEmpObjFromPersonIdWithSPBAPI(objIdentity, schema);
			}

		} else {

			if (isNativeIdentityCP) {
				personId = getPersonIdFromCP(objIdentity, schema);
			} else {
				personId = getEmpObjFromPersonId(objIdentity, schema);
			}
		}

		if (Util.isEmpty(personId)) {

			if (log.isWarnEnabled()) {
				log.warn("Id : " + objIdentity + " not found in getObject");
			}
			if (_isSingleGet) {
				throw new ObjectNotFoundException(objIdentity);
			}
		}

		if (!Util.isEmpty(personId)) {
			for (Object obj : personId) {
				Employee tempEmp = (Employee) obj;
				/**
				 * Set the requested cp as the central person id.
				 */
				if (isNativeIdentityCP) {
					tempEmp.setCentralPersonID(objIdentity);
				}

				if (log.isTraceEnabled()) {
					log.trace("Employee details " + tempEmp.toString());
				}

				if (_isDeltaAggregation
						&& EmploymentStatus.FUTURE.equals(tempEmp
								.getStatusCode())) {
					isEmpAggregate = false;
					if (checkForOffsetExceptions(tempEmp)) {
						isEmpAggregate = true;
					}
				} else if (_isPartitionAggregation) {
					SAPHRIterator hrObj=new SAPHRIterator(schema);
					isEmpAggregate = hrObj.checkForOffset(tempEmp);
				}

				if (isEmpAggregate) {

					if (isSPBAPINamePresent()) {
						List<Object> bucketList = new ArrayList<Object>();
						bucketList.add(tempEmp);
						List<?> roList = null;
						roList = this.saphrServiceProvider.getUserDetails(
								bucketList, "getObject", options,
								_destination);

						if (null != roList && !roList.isEmpty()) {
							resObject = (ResourceObject) roList.get(0);
						}
					} else {

						resObject = buildAccountObject(_destination, schema,
								tempEmp, options);

					}

					if (null == resObject) {

						if (log.isWarnEnabled()) {
							log.warn("Id : " + objIdentity + " not found");
						}

						if (_isSingleGet) {

							throw new ObjectNotFoundException(objIdentity);
						}
					}
				}
			}
		}

		return resObject;
	}

	/**
	 * Queries the HRP1001 table to find objid on the basis of centralPersonId.
	 * 
	 * @param centralPersonId
	 *            contains the cp
	 * @return returns the employees required
	 * @throws ObjectNotFoundException
	 *             if the HRP1001 table does not contain the cp,.
	 * @throws ConnectorException
	 * @throws ParseException
	 * @throws JCoException
	 */
	public List<Object> getPersonIdFromCPWithSPBAPI(String centralPersonId,
			Schema schema) throws ObjectNotFoundException, ConnectorException,
			ParseException, JCoException {
		List<Object> primaryEmpId = new ArrayList<Object>();
		List<String> fields = new ArrayList<String>();
		List<Employee> personIds = new ArrayList<Employee>();
		fields.add("OBJID");
		List<String> resultDataList = null;

		String query = "?? eq && and ?? eq && and ?? eq && and ?? eq &&";
		String queryField = "OTYPE/PLVAR/SUBTY/SOBID";
		List<List<String>> queryFieldValues = new ArrayList<>();
		queryFieldValues.add(Collections.singletonList("P"));
		queryFieldValues.add(Collections.singletonList("01"));
		queryFieldValues.add(Collections.singletonList("A209"));
		queryFieldValues.add(Collections.singletonList(centralPersonId));


		resultDataList = this.saphrServiceProvider
				.callSAPTableWithSPBAPIForDelta(_destination, "HRP1001",queryFieldValues, fields, "#", getSpBapiName(),query, queryField);

		if (Util.isEmpty(resultDataList) && _isSingleGet) {

			throw new ObjectNotFoundException(centralPersonId);

		}
		if (Util.isEmpty(resultDataList)) {
			log.warn("Object " + centralPersonId + " not found in SAP system.");
		} else {
			for (String identity : resultDataList) {
				List<Object> personObjectIds = getEmpObjFromPersonIdWithSPBAPI(
						identity, schema);
				/**
				 * check if the PA0000 record exists, if so then we need to add
				 * this to the personIds list [but this has to be in employee
				 * object]. Else we have to continue to the next identity.
				 */
				if (!Util.isEmpty(personObjectIds))
					personIds.add(((Employee) personObjectIds.get(0)));

			}
			Employee primaryEmployee = null;
			primaryEmployee = processEachCPInGetObjCall(personIds, schema);
			if (null != primaryEmployee)
				primaryEmpId.add(primaryEmployee);
		}

		return primaryEmpId;
	}

	/**
	 * Returns the list containing the Employees whose record is valid today,
	 * i.e. start date (BEGDA) <= current date <= end date (ENDDA). If no such
	 * entity is found, then check again for start date (BEGDA) after the
	 * current date.
	 * 
	 * @param identity
	 *            The identity whose corresponding record is to be searched in
	 *            PA0000 table (PERNR).
	 * @param schema
	 *            the schema present.
	 * @return a list containing the employee objects.
	 * @throws ConnectorException
	 * @throws ParseException
	 * @throws ObjectNotFoundException
	 */
	private List<Object> getEmpObjFromPersonIdWithSPBAPI(String identity,
			Schema schema) throws ConnectorException, ParseException,
			ObjectNotFoundException {
		List<String> fields = new ArrayList<String>();
		new SAPHRIterator(schema);
		String todayDate = _dateFormatter.format(_serverDate);
		String empid = identity.toString().trim();
		fields.add("PERNR");
		fields.add("BEGDA");
		fields.add("ENDDA");
		fields.add("STAT2");

		StringBuffer query = new StringBuffer("?? eq && and ?? le && and ?? ge &&");
		StringBuffer queryField = new StringBuffer("PERNR/BEGDA/ENDDA");
		List<List<String>> queryFieldValues = new ArrayList<>();
		queryFieldValues.add(Collections.singletonList(empid));
		queryFieldValues.add(Collections.singletonList(todayDate));
		queryFieldValues.add(Collections.singletonList(todayDate));

		List<Object> personIds = saphrIterator.querySAPTableWithSPBAPI(_destination,"PA0000", query, queryFieldValues, queryField, fields, "#", new MultiFieldQueryForSPBAPI(), null);

		/**
		 * if personIds is empty, then we have to query for future records
		 * without the end date condition.
		 */
		if(Util.isEmpty(personIds)){
			
			StringBuffer query1 = new StringBuffer("?? eq && and ?? gt &&");
			StringBuffer queryField1 = new StringBuffer("PERNR/BEGDA");
			List<List<String>> queryFieldValues1 = new ArrayList<>();
			queryFieldValues1.add(Collections.singletonList(empid));
			queryFieldValues1.add(Collections.singletonList(todayDate));
		
			personIds = saphrIterator.querySAPTableWithSPBAPI(
					_destination,
					"PA0000", query1, queryFieldValues1, queryField1, fields, "#",
					new MultiFieldQueryForSPBAPI(), null);
		}

		return personIds;
	}

	/**
	 * Returns the list containing the Employees whose record is valid today,
	 * i.e. start date (BEGDA) <= current date <= end date (ENDDA). If no such
	 * record is found, then re-query again for start date (BEGDA) after the
	 * current date.
	 * 
	 * @param identity
	 *            The identity whose corresponding record is to be searched in
	 *            PA0000 table (PERNR).
	 * @param schema
	 *            the schema present.
	 * @return a list containing the employee objects.
	 * @throws ConnectorException
	 * @throws ParseException
	 * @throws ObjectNotFoundException
	 */
	private List<Object> getEmpObjFromPersonId(String identity,Schema schema) throws ConnectorException, ParseException, ObjectNotFoundException {
		List<Object> personIds;
		List<String> opt = new ArrayList<String>();
		List<String> fields = new ArrayList<String>();
		SAPHRIterator hrObj=new SAPHRIterator(schema);
		String todayDate = _dateFormatter.format(_serverDate);
		String empid = identity.toString().trim();
		fields.add("PERNR");
		fields.add("BEGDA");
		fields.add("ENDDA");
		fields.add("STAT2");

		opt.add(createQueryString("PERNR = '", empid));
		opt.add(createQueryString("BEGDA <= '", todayDate));
		opt.add(createQueryString("ENDDA >= '", todayDate));

		personIds = hrObj.querySAPTable(_destination,"PA0000", opt, fields, "DATA", null, "#");
		/**
		 * if personIds is empty, then we have to query for future records
		 * without the end date condition.
		 */
		if(Util.isEmpty(personIds)){
			opt.clear();
			opt.add(createQueryString("PERNR = '", empid));
			opt.add(createQueryString("BEGDA > '", todayDate));
			personIds = hrObj.querySAPTable(
					_destination,
					"PA0000", opt, fields , "DATA", null, "#");
		}

		return personIds;
	}
	

	/**
	 * Gets the primary employee of a Central Person ID from SAP HR by passing
	 * the Central Person ID as parameter.
	 * 
	 * @param centralPersonId
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws ConnectorException
	 * @throws ParseException
	 * @throws JCoException
	 */
	public List<Object> getPersonIdFromCP(String centralPersonId, Schema schema)
			throws ObjectNotFoundException, ConnectorException, ParseException,
			JCoException {
		List<Object> primaryEmpId = new ArrayList<Object>();

		List<String> fields = new ArrayList<String>();
		List<Employee> personIds = new ArrayList<Employee>();
		List<String> options = new ArrayList<String>();

		// Quotes in the value are doubled so it stays a literal in the condition
		String escapedId = (centralPersonId == null) ? null : centralPersonId.replace("'", "''");

		fields.add("OBJID");
		options.add("OTYPE = 'P'");
		options.add(" PLVAR = '01' ");
		options.add("SUBTY = 'A209'");
		options.add("SOBID = '" + escapedId + "'");

		List<String> resultDataList = null;
		resultDataList = this.querySAPTable(_destination, "HRP1001", options,
				fields, "DATA");

		if (Util.isEmpty(resultDataList) && _isSingleGet) {
			throw new ObjectNotFoundException(centralPersonId);

		}
		if (Util.isEmpty(resultDataList)) {
			log.warn("Object " + centralPersonId + " not found in SAP system.");
		} else {
			for (String identity : resultDataList) {

				List<Object> personObjectIds = getEmpObjFromPersonId(identity,
						schema);
				/**
				 * check if the PA0000 record exists, if so then we need to add
				 * this to the personIds list [but this has to be in employee
				 * object]. Else we have to continue to the next identity.
				 */
				if (!Util.isEmpty(personObjectIds))
					personIds.add(((Employee) personObjectIds.get(0)));

			}
			Employee primaryEmployee = null;
			primaryEmployee = processEachCPInGetObjCall(personIds, schema);
			if (null != primaryEmployee)
				primaryEmpId.add(primaryEmployee);
		}

		return primaryEmpId;
	}

	/**
	 * returns the employee number of the first employee in a List of
	 * employees.
	 * 
	 * @param employeeNumbers
	 * @return
	 */
	public String getEmpNumberFromEmpObj(List<Object> employeeNumbers) {
		String employeeNumber = null;
		if (!Util.isEmpty(employeeNumbers)) {

			Employee employee = (Employee) employeeNumbers.get(0);

			employeeNumber = employee.getEmployeeId();
		}

		return employeeNumber;
	}

	
	/**
	 * It checks the number of employee objects present. If more, process them
	 * accordingly to find the primary employment.
	 * 
	 * @param empList
	 *            contains the employee objects
	 * @return
	 */
	protected Employee processEachCPInGetObjCall(List<Employee> empList,Schema schema) throws ConnectorException {
		Employee primaryEmployment = null;
		SAPHRIterator hrObj=new SAPHRIterator(schema);
		if (!Util.isEmpty(empList)) {
			if (empList.size() == 1) {
				primaryEmployment = empList.get(0);
			} else {
				primaryEmployment = hrObj.processMutipleAssignment(empList);
			}
		}
		return primaryEmployment;
	}
    /**
     * check for application setting "future offset in(+/-)Days"
     * The hires that are with in the offset will be treated as existing.
     * Else the future hires will be skipped.
     *
     * @param emp the employee to check
     * @return true if the employee is treated as hired
     * @throws ConnectorException
     */


	public boolean checkForOffsetExceptions(Employee emp) throws ConnectorException {
		boolean isEmpFutureHired = false;
		try {
			// check if future hired.. if yes
			if (getFutureHiresWithinTheOffset == true) {
				// check the date is in range
				if (Util.isNotNullOrEmpty(_dateForRangeFutureHiring)) {
					Date actionStartDate = _dateFormatter.parse(emp.getActionStartDate());
					Date futureOffsetStartDate = _dateFormatter.parse(_dateForRangeFutureHiring);
					boolean isActionSDLTEquals =
							actionStartDate.before(futureOffsetStartDate) || actionStartDate.equals(futureOffsetStartDate);
					boolean isActionSDGTEquals = actionStartDate.after(_serverDate) || actionStartDate.equals(_serverDate);
					if (isActionSDLTEquals && isActionSDGTEquals) {
						isEmpFutureHired = true;
					} else {
						if (log.isWarnEnabled()) {
							log.warn("Skipped the employee id : " + emp.getEmployeeId()
									+ " as based on 'Offset' employee is future hired and not in range");
						}
					}
				} else {
					isEmpFutureHired = true;
				}
			} else {
				if (log.isWarnEnabled()) {
					log.warn("Skipped the employee id : " + emp.getEmployeeId()
							+ " as based on 'Offset' employee is future hired and not in range");
				}
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Exception in check for offset " + e.getMessage() + " for id : " + emp.getEmployeeId());
			}
			throw new ConnectorException(e);
		}
		return isEmpFutureHired;

	}

    /**
     * @param objectType              {@inheritDoc}
     * @param suggestedPartitionCount {@inheritDoc}
     * @param filter                  {@inheritDoc}
     * @param ops                     {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Partition> getIteratorPartitions(String objectType, int suggestedPartitionCount, Filter filter, Map<String, Object> ops)
            throws ConnectorException {
        setisSAPUpgradedFeatureFlagValue();
        setSpBapiName();
        if(null ==saphrServiceProvider){
        final Schema schema = getSchema(objectType);
        saphrServiceProvider = new SAPHRServiceProvider(schema,this);}
        if (log.isDebugEnabled()) {
            log.debug("Inside getIterator Partition method. SuggestedPartitionCount for application " + _applicationName + " is: " + suggestedPartitionCount);
        }
        Schema schema = getSchema(objectType);
        isNativeIdentityCP = isNativeIdentityCP(schema);
        if(Util.isNullOrEmpty(_futureOffset)){
			_futureOffset="-1";
		}
        if (isNativeIdentityCP) {
        	return getIteratorPartitionsForCP(objectType, suggestedPartitionCount);
		} else {
        List<Partition> partitions = new ArrayList();
        SAPHRIterator iterator = new SAPHRIterator(schema);
        
            try {
                //BEGIN opening connection to the SAP instance
                iterator._destination = connect();
                _isGetPartitionIds = true;
                iterator.getObjectIds();

            } catch (Exception ex) {
                if (log.isErrorEnabled()) {
                    log.error("Exception while creating partitions for application " + _applicationName + ". Exception: " + ex);
                }
                throw new ConnectorException(ex);
            }
            if (log.isDebugEnabled()) {
                log.debug("Total number of employee ids are: " + iterator._employeeIds.size());
            }
            if (Util.isEmpty(iterator._employeeIds) == false) {

                double employeeidListSize = iterator._employeeIds.size();
                // get number of employeeids per partitioning
                int maxCountPerPartition = (int) Math.ceil((employeeidListSize / suggestedPartitionCount));
                if (log.isDebugEnabled()) {
                    log.debug("Number of employee ids per partitioning is: " + maxCountPerPartition);
                }
                int startInd = 0;
                int partitionNo = 0;
                List<List> splitListOfEmpObj = new ArrayList<>();
                for (int i = 0; i < employeeidListSize; i += maxCountPerPartition) {
                    splitListOfEmpObj.add(iterator._employeeIds.subList(i, (int) Math.min(i + maxCountPerPartition, (employeeidListSize))));
                }
                for (List employeeObjList : splitListOfEmpObj) {
                    Partition partition = new Partition();
                    partition.setObjectType(objectType);
                    partition.setSize(employeeObjList.size());
                    partition.setName(getPartitionName(objectType, partitionNo, suggestedPartitionCount));

                    Attributes partitionAttributes = new Attributes();
                    partitionAttributes.put("startObject", startInd);
                    //keeps track of obj on which current iteration will stop
                    partitionAttributes.put("endObject", startInd + employeeObjList.size());

                    final String employeeIdListString = Util.listToCsv(employeeObjList);
                    final String employeeIdListEncoded = Base64.getEncoder().encodeToString(employeeIdListString.getBytes());
                    partitionAttributes.put("EmployeesPartition", employeeIdListEncoded);

                    partition.setAttributes(partitionAttributes);
                    partitions.add(partition);
                    if (log.isDebugEnabled()) {
                        log.debug("Partition " + partitionNo + " has size: " + employeeObjList.size() + ". Employee object List : " +
                                employeeObjList.toString());
                    }
                    partitionNo++;
                }
            }
            iterator.close();
            return (partitions.size() > 0) ? partitions : null;
        }
    }
    
    /**
     * @param objectType              {@inheritDoc}
     * @param suggestedPartitionCount {@inheritDoc}
     * @return {@inheritDoc}
     */
    protected List<Partition> getIteratorPartitionsForCP(String objectType, int suggestedPartitionCount) throws ConnectorException {
        setisSAPUpgradedFeatureFlagValue();
        if (log.isDebugEnabled()) {
            log.debug("Inside getIterator Partition method. SuggestedPartitionCount for application " + _applicationName + " is: " + suggestedPartitionCount);
        }
        List<Partition> partitions = new ArrayList();
        Schema schema = getSchema(objectType);
        SAPHRIterator iterator = new SAPHRIterator(schema);

        try {
            //BEGIN opening connection to the SAP instance
            iterator._destination = connect();
            _isGetPartitionIds = true;
            iterator.getObjectIds();
           
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("Exception while creating partitions for application " + _applicationName + ". Exception: " + ex);
            }
            throw new ConnectorException(ex);
        }
        if (log.isDebugEnabled()) {
            log.debug("Total number of employee ids are: " + iterator._employeeIds.size());
        }
        if (Util.isEmpty(iterator._employeeIdList) == false) {

            double employeeidListSize = iterator._employeeIdList.size();
            // get number of employeeids per partitioning
            int maxCountPerPartition = (int) Math.ceil((employeeidListSize / suggestedPartitionCount));
            if (log.isDebugEnabled()) {
                log.debug("Number of employee ids per partitioning is: " + maxCountPerPartition);
            }
            int startInd = 0;
            int partitionNo = 0;
            List<List<Object>> splitListOfEmpObj = new ArrayList<>();

            List<Object> employeeList = new ArrayList<Object>(iterator._employeeIdList);

            for (int i = 0; i < employeeidListSize; i += maxCountPerPartition) {
                splitListOfEmpObj.add(employeeList.subList(i, (int) Math.min(i + maxCountPerPartition, (employeeidListSize))));
            }
            for (List employeeObjList : splitListOfEmpObj) {
                Partition partition = new Partition();
                partition.setObjectType(objectType);
                partition.setSize(employeeObjList.size());
                partition.setName(getPartitionName(objectType, partitionNo, suggestedPartitionCount));

                Attributes partitionAttributes = new Attributes();
                partitionAttributes.put("startObject", startInd);
                //keeps track of obj on which current iteration will stop
                partitionAttributes.put("endObject", startInd + employeeObjList.size());

                final String employeeIdListString = Util.listToCsv(employeeObjList);
                final String employeeIdListEncoded = Base64.getEncoder().encodeToString(employeeIdListString.getBytes());
                partitionAttributes.put("EmployeesPartition", employeeIdListEncoded);

                partition.setAttributes(partitionAttributes);
                partitions.add(partition);
                if (log.isDebugEnabled()) {
                    log.debug("Partition " + partitionNo + " has size: " + employeeObjList.size() + ". Employee object List : " +
                            employeeObjList.toString());
                }
                partitionNo++;
            }
        }
        iterator.close();
        return (partitions.size() > 0) ? partitions : null;
    }

    /**
     * @throws ConnectionFailedException when the connection test fails.
     * @throws ConnectorException        when a generic connector error occurs.
     */
    @Override
    public void testConfiguration() throws ConnectionFailedException, ConnectorException {

        try {
        	//check the featureFlag configured for the application.
        	setisSAPUpgradedFeatureFlagValue();
            //initialize logger with application, app type and operation
            LoggerUtil.setApplication(getApplication().getName());
            LoggerUtil.setAppType(getApplication().getType());
            LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
            _isAuthReq = false;
            _authUser = null;
            _authPasswd = null;
            //check client_number present
            _clientNumber = getStringAttribute("clientNumber");
            if (Util.isNullOrEmpty(_clientNumber) || _clientNumber.length() != 3) {
                throw new ConnectorException("test_connection_saphr_invalid_clientID_error");
            }
            JCoDestination jcoDestination = connect();
            if (jcoDestination == null) {
                throw new ConnectorException(new Message("error_message_sap_destination_get_failed"));
            }
            jcoDestination.ping();
            validateAttribute();
        } catch (JCoException | ConnectionFailedException ev) {
            throw new ConnectionFailedException("Problem connecting to SAP.", ev);
        } catch (Exception e) {
            saphrExceptionHandlerService.handleException(e, null, ISAPHRExceptionHandlerService.ExceptionOperationTypes.TESTCONNECTION);
        }
    }
    @Override
    public CloseableIterator<ResourceObject> iterateObjects(final Partition partition) throws ConnectorException {
        upgrade();
        setisSAPUpgradedFeatureFlagValue();
        String objectType = partition.getObjectType();
        if (objectType == null)
            objectType = "account";
        if (log.isDebugEnabled()) {
            log.debug("iterateObjects with partition processing partition: " + partition.getName());
        }
        Map<String, Object> ops = new HashMap<>();
        ops.put("partition", partition);
        return iterateObjects(objectType, null, ops);
    }
    private String getPartitionName(final String type, final int currentPartition, final int total) {
        return "" + Util.capitalize(type) + " partition " + (currentPartition + 1) + " of " +
                total;
    }
    /**
     * Creates an iterator on the list of ids fetched. This method
     * gets called by the aggregator directly if we support partitioning.
     *
     * @param filter               {@inheritDoc}
     * @param options              {@inheritDoc}
     * @param objectType           {@inheritDoc}
     * @return {@inheritDoc}
     */
    @Override
    public CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter, Map<String, Object> options)
            throws ConnectorException {
        setisSAPUpgradedFeatureFlagValue();
        _clientNumber = getStringAttribute("clientNumber");
        if (Util.isNullOrEmpty(_clientNumber) || _clientNumber.length() != 3) {
            throw new ConnectorException("test_connection_saphr_invalid_clientID_error");
        }
        upgrade();
        final Schema schema = getSchema(objectType);
        SAPHRIterator saphrIterator = new SAPHRIterator(schema);
        setSaphrIterator(saphrIterator);
        setSpBapiName();
        saphrServiceProvider = new SAPHRServiceProvider(schema,this);
        if (log.isDebugEnabled()) {
            log.debug("Build map rule name configured : " + getAttribute("buildMapRule"));
        }
        try {
			upgrade();
			initializeManagerRelationshipModel(schema);
			   if (options != null) {
					_partition = (Partition) options.get("partition");
					if (null != _partition) {
						_isPartitionAggregation = true;
						if (log.isDebugEnabled()) {
							log.debug("Iterating partition: " + _partition.getName() + " with size "
									+ _partition.getSize() + " for application " + _applicationName);
						}
					}
					_isDeltaAggregation = Util.otob(options.get("deltaAggregation"));
					if (_isPartitionAggregation == true && _isDeltaAggregation == true) {
						throw new ConnectorException("Delta aggregation and Partition cannot be enabled at same time.");
					}
				}

				saphrIterator.init();
        } catch (Exception e) {
            saphrExceptionHandlerService.handleException(e, null, ISAPHRExceptionHandlerService.ExceptionOperationTypes.ITERATE);
        }
        if (isSPBAPINamePresent()) {
            List userIdsBucket = new ArrayList<>();

           //partition the user Ids as configured count by user(application attribute)
           userIdsBucket=Util.partition(finalEmplIds, getBucketSize());
            return new SAPHRAccountIterator(getSchema("account"), this, userIdsBucket.iterator(), _destination);
        } else {
            return saphrIterator;
        }


    }
	public void initializeManagerRelationshipModel(final Schema schema) throws ConnectorException{
			_managerRelationshipModel = Util.otos(getSchemaConfig(schema, "managerRelationshipModel", isAccount(schema)));
			if (Util.isNotNullOrEmpty(_managerRelationshipModel)) {
				//initiliazing App setting : "Manager relationship model". 
				if (_managerRelationshipModel.equals("SS")) {
					managerRelationshipModel = ManagerRelationshipModel.SS;
				} else if (_managerRelationshipModel.equals("OOSP")) {
					managerRelationshipModel = ManagerRelationshipModel.OOSP;
				} else if (_managerRelationshipModel.equals("CUSTOMRULE")) {
					managerRelationshipModel = ManagerRelationshipModel.CUSTOMRULE;
				} else {
					if (log.isInfoEnabled()) {
						log.info("Invalid mode manager model ");
					}
				}
				if (log.isInfoEnabled()) {
					log.info("Manager relationship model is :- " + managerRelationshipModel);
				}
			} else {
								
				managerRelationshipModel = ManagerRelationshipModel.SS;
				if (log.isInfoEnabled()) {
					log.info("Manager relationship model is :- " + managerRelationshipModel);
				}
			}
		
	}


	/* (non-Javadoc)
 * @see branobex.connector.SAPInternalConnector#provision(branobex.object.ProvisioningPlan)
 */
    @Override
    public ProvisioningResult provision(ProvisioningPlan plan)
		    throws GeneralException {
		    	setisSAPUpgradedFeatureFlagValue();
		    	 
		 
		        ProvisioningResult result = new ProvisioningResult();
		        Schema schema = null;
		        String operationOption = getStringAttribute("provisionRule");
		        String provisioningRule = getStringAttribute("saphrProvisionRule");
		        boolean isGlobal = false,isOperationRule = false;
		        if(log.isDebugEnabled()) log.debug("RULE TYPE IS "+operationOption);
		        if(!Util.isNullOrEmpty(operationOption))
		        {
		            isGlobal= "globalRule".compareTo(operationOption) == 0;
		            isOperationRule = "operationRule".compareTo(operationOption) == 0;
		        }else
		        {
		            isGlobal=true;
		        }
		       
		        if (plan != null)
		        {
		            if(log.isDebugEnabled())log.debug("Provisioning plan1: "
		                        + getLoggingPlan(plan).toXml());
		            List<ProvisioningPlan.AbstractRequest> requests = plan.getAllRequests();
		            if (Util.size(requests) > 0)
		            {
		                if(log.isDebugEnabled())log.debug(" Account size is  "+Util.size(requests));
		                try
		                {		                	
		                    upgrade();
		                    if (isGlobal)
		                    {
		                        if(log.isDebugEnabled())log.debug(" Executing Global Rule :-  "+provisioningRule);
		                        result = handleSapHrOperations(provisioningRule,schema, plan, null);
		                    }else if (isOperationRule)
		                    {		                	
		                        for (ProvisioningPlan.AbstractRequest req : requests)
		                        {
		                            schema = schemaForRequest(req);
		                            result =handleSapHrObjectRequest(schema, plan,req);
		                            req.setResult(result);
		                        }
		                    }
		                    else
		                    {
		                        if(log.isDebugEnabled()) log.debug(" Provisioning rule is not specified");
		                    }     
		                 
		                } catch (GeneralException e)
		                {
		                    result.addError(e.getMessage());                    
		                }
		                catch (Exception e)
		                {
		                    result.addError(e.getMessage());
		                }
		            
		            }
		           if(log.isDebugEnabled()) log.debug("Final Provisioning plan: "
		                        + getLoggingPlan(plan).toXml());
		        }
		        return result;
    }
    
    
    /**
     * This is used to populate STAT2 Next data from PA0000 table with the help of SPBAPI.
     * @param destination The destination passed by the caller
     * @param schema The Schema object
     * @param attrs Attributes with current values of account
     * @param employee Employee object
     * @param dispNameStat2Next Attribute name receiving the STAT2 Next status
     * @param stat2NextStartDate Attribute name receiving the STAT2 Next start date
     * @throws ConnectorException
     */
    @SuppressWarnings("unchecked")
	public void populateStat2NextWithSPBAPI(JCoDestination destination, Schema schema, Attributes<String, Object> attrs ,
    		Employee employee, String dispNameStat2Next, String stat2NextStartDate) throws ConnectorException 
    {    	
    	final String id = employee.getEmployeeId();		
		StringBuilder logmsg = new StringBuilder("Building STAT2Next data");
		logApplicationNameAndEmployeeId(id, logmsg);
		String futureActionStartDate = employee.getActionEndDate();

		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
    	StringBuffer queryField = new StringBuffer();
    	List<String> fields = new ArrayList<String>();
    	fields.add("STAT2");
		fields.add("BEGDA");
		listQuery.append("?? eq && and ?? gt &&");
		queryField.append("PERNR/BEGDA");
		queryFieldValues.add(Collections.singletonList(id));
		queryFieldValues.add(Collections.singletonList(futureActionStartDate));
    	List<String> stat2NextInfoDetailsResult = querySAPTableWithSPBAPI(_destination, "PA0000",queryFieldValues,fields, "#",
					spBapiName, listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());
    	if (!Util.isEmpty(stat2NextInfoDetailsResult))
		{
			if (log.isDebugEnabled())
				log.debug("Data received for Stat2Next is " + stat2NextInfoDetailsResult);

			for (String stat2nextInfoRow : stat2NextInfoDetailsResult)
			{
				String[] stat2NextArray = stat2nextInfoRow.split("#");
				if (stat2NextArray.length == 2)
				{
					String stat2Next = stat2NextArray[0];
					String stat2NextStartDt = stat2NextArray[1];
					try
					{
						Date startDate = _dateFormatter.parse(stat2NextStartDt);
						if (startDate.after(_serverDate))
						{
							if (Util.nullSafeCaseInsensitiveEq(stat2Next, "3"))
							{
								attrs.put(dispNameStat2Next, "Active");
							}
							else
							{
								attrs.put(dispNameStat2Next, "Inactive");
							}
							attrs.put(stat2NextStartDate, getFormattedDate(stat2NextStartDt));
							break;
						}
					}
					catch (ParseException e)
					{
						log.warn("Exception for Stat2Next start date value   " + stat2NextInfoDetailsResult);
					}
				}
			}
		} 		
    }
    
    /**
     * Returns the schema matching the request: the group schema of the request type
     * (or the default group schema) for group requests, the account schema otherwise.
     * @param request
     *            The request
     * @return Schema schema
     * @throws SchemaNotDefinedException
     */
    private Schema schemaForRequest(ProvisioningPlan.AbstractRequest request) throws SchemaNotDefinedException
    {
        Schema schema;
        if (request.isGroupRequest())
        {
            schema = getSchema(request.getType(), false);
            if (schema == null)
                schema = getSchema("group");
        }
        else
        {
            schema = getSchema("account");
        }
        return schema;
    }

   

   /**
    * @param schema
    * @param plan
    * @param abstrReq
    * @throws Exception
    */
   private ProvisioningResult handleSapHrObjectRequest(Schema schema, ProvisioningPlan plan, ProvisioningPlan.AbstractRequest abstrReq) throws Exception{
   		ProvisioningResult result=null;   		
   		ProvisioningPlan.ObjectOperation op = abstrReq.getOp();		
		LoggerUtil.setOperation(op.toString());
		String objectType = schema.getObjectType();
    	if (Util.isNotNullOrEmpty(objectType))
    		LoggerUtil.setObjectType(objectType);
    	
    	String provisionigOperationRule = null;
    	switch (op)
		{
			case Create:
				provisionigOperationRule = getStringAttribute("saphrCreateProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				} 	
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);    			
				break;
			case Delete:
				provisionigOperationRule = getStringAttribute("saphrDeleteProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;
			case Modify:
				provisionigOperationRule = getStringAttribute("saphrModifyProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;			
			case Enable:
				provisionigOperationRule = getStringAttribute("saphrEnableProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;                     
 
			case Disable:
				provisionigOperationRule = getStringAttribute("saphrDisableProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;
			case Unlock:
				provisionigOperationRule = getStringAttribute("saphrUnlockProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;
			default:
				if (log.isDebugEnabled()) {
					log.debug("Case not handled for operation " + op);
				}
				break;
		}
    	
    	return result;
   }
   
   
   
   /**
    * This will perform Provisioning operations according provisioning rule value selected.
	 * @param provisionigOperationRule
	 *            The rule to be executed
    * @param schema
    * @param plan
    * @param request
    * @throws Exception 
    */
    private ProvisioningResult handleSapHrOperations(String provisionigOperationRule, Schema schema, ProvisioningPlan plan, ProvisioningPlan.AbstractRequest request) throws Exception {		
		JCoDestination destination = null;
		ProvisioningResult result = new ProvisioningResult();
		if (Util.isNullOrEmpty(provisionigOperationRule))
		{
			log.info("ProvisioningRule must be specified.");
			result.setStatus("failed");
			result.addError(new Message("error_message_custom_provisioning_configuration", new Object[0]));
			return result;
		}else{
			try
			{
				_destination = connect();
				initializeServerDate(_destination);
				_read_table = getFunction(_destination, "RFC_READ_TABLE");
				Map ruleContext = new HashMap();
				ruleContext.put("application", getApplication());
				ruleContext.put("destination", _destination);
				ruleContext.put("schema", schema);
				ruleContext.put("plan", plan);
				ruleContext.put("connector", this);
				if (request != null)
					ruleContext.put("request", request);
				Object ruleResult = runRule(provisionigOperationRule, ruleContext);
				if (ruleResult instanceof ProvisioningResult)
				{
					result = (ProvisioningResult) ruleResult;
				}
				else 
				{
					result.setStatus("committed");
					log.info("ProvisioningRule must return a ProvisioningResult.");
				}
			}
			catch (Exception e)
			{
				result.setStatus("failed");
				result.addError(e.getMessage());
			}			
		}
	
		return result;
	}

    /* (non-Javadoc)
     * @see branobex.connector.Connector#resolveDisplayName(java.lang.String)
     */
    @Override
    public String resolveDisplayName(String name)
    {
        String displayName = ATTRIBUTE_MAPPER.getDisplayName(name);
        if (Util.getString(displayName) == null)
        {
            displayName = name;
            if (log.isDebugEnabled())
                log.debug("Could not find mapping for [" + name + "]");
        }
        return displayName;
    }
   
    /**
     * Initialize parameters value which are requires on mulitple places
     */
    public void initializeOptionValues(){
        _sprsl.append("SPRSL = '");
        _sprsl.append(getLanguage());
        _sprsl.append("'");

        _mandt.append("MANDT = '");
        _mandt.append(_clientNumber);
        _mandt.append("'");
    }

    /**
	 * This is used to populate Action Code and Action Text data from the T529T
	 * table using RFC_READ_TABLE.
	 * @param destination The destination to connect with R/3
	 * @param actionCodeList The list of Action Code available
	 * @throws ConnectorException
	 */
	private void populateActionCodeAndActionTextData(JCoDestination destination, List<String> actionCodeList) throws ConnectorException {
		_actionCodeActionTextMap = new HashMap<String, String>();
		List<String> fields = new ArrayList<String>();
		
		fields.add("MASSN");
		fields.add("MNTXT");
		
		if (!actionCodeList.isEmpty()) 
		{
			List<String> actionCodeListModified = prepareQueryInClauseCondition(actionCodeList, "MASSN");
			try
			{
				for (String actionCode: actionCodeListModified)
				{
					List<String> options = new ArrayList<String>();
					options.add(_sprsl.toString());
					options.add(actionCode);
					JCoFunction readTable = initiliazeParams(destination, "T529T", options, fields, "#");
					executeFunction(destination, readTable);
					
					Map fieldsTable= returnFieldMap(readTable);	
					List<String> actionCodeandActionTextResultData = getColumnValues(readTable, "DATA", "WA","RFC_READ_TABLE");
	
					if (!Util.isEmpty(actionCodeandActionTextResultData))
					{
						if (log.isDebugEnabled())
							log.debug("Data received for Action Code " + actionCode +" is - "+ actionCodeandActionTextResultData);
	
						for (String action : actionCodeandActionTextResultData)
						{
							if (Util.isNotNullOrEmpty(action))
							{
								try 
								{
									if (action.contains("#"))
									{		
										String[] actionValues = action.split("#");
										String actionTextName = actionValues[((Integer)fieldsTable.get("MNTXT")).intValue()];
										String actionCodeValue = actionValues[((Integer)fieldsTable.get("MASSN")).intValue()];
											
										if (Util.isNotNullOrEmpty(actionCodeValue) && (Util.isNotNullOrEmpty(actionTextName))) 
										{										
											_actionCodeActionTextMap.put(actionCodeValue, actionTextName);
										}	
									}
								}
								catch (Exception exception)
								{
									if(log.isWarnEnabled())
										log.warn("Exception occured while populating ActionCodeAndActionTextMap " + exception);
								}							 
							}
						}
					}
				}
				if (log.isDebugEnabled())
					log.debug("Map populated for Action Code and Action Name is " + _actionCodeActionTextMap);
			}
			catch (ConnectorException e)
			{
				log.warn("SAP query 'IN Clause' doesn't work with range "+ getQueryInClauseRange());
				if (handleSapInClauseException(e))
					populateActionCodeAndActionTextData(destination, actionCodeList);
			}
		}
		else
		{
			if (log.isInfoEnabled())
				log.info("Action Code List is null");
		}
	}

	/**
	 *  Reads the reasons of the given action codes from the T530T table and maps each
	 *  action code to its reason codes and reason texts.
	 */
	private void populateActionCodesWithActionReasonData(JCoDestination destination,List<String> actionCodeList) throws ConnectorException {

		_actionCodesActionReasonMap = new HashMap<String, Object>();

		List<String> fields = new ArrayList<String>();
		fields.add("MASSN");
		fields.add("MASSG");
		fields.add("MGTXT");


		if(!Util.isEmpty(actionCodeList)){

			List<?> actionCodeListModified = prepareQueryInClauseCondition(actionCodeList,"MASSN");

			for(String actionCode : (List<String>) actionCodeListModified){

				HashMap populateReasonTextandReasonCodeMap = new HashMap<String, String>();

				if(Util.isNotNullOrEmpty(actionCode)){

					List<String> options = new ArrayList<String>();
					options.add(_sprsl.toString());
					options.add(actionCode);

					if(log.isDebugEnabled())
						log.debug("options list for Action Code "+actionCode+" is - "+options);

					int actionTypeCounter = 0;

					String prevActionType = null;

					JCoFunction readTable = initiliazeParams(destination, "T530T", options, fields,"#");

					executeFunction(destination, readTable);

					Map<String,Integer> fieldsTable = returnFieldMap(readTable);

					List<String> reasonCodeReasonTextList = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

					if(!Util.isEmpty(reasonCodeReasonTextList)) {

						if(log.isDebugEnabled())
							log.debug("Data received for Action Code "+actionCode+" is - "+reasonCodeReasonTextList);

						for(String reasonCodeandReasonText : reasonCodeReasonTextList){
							String reasonOfActionName = null;
							String reasonOfActionCode = null;
							String actionType= null;
							if(Util.isNotNullOrEmpty(reasonCodeandReasonText)){
								try{

									if(reasonCodeandReasonText.contains("#")){

										String reasonCodeResults[] = reasonCodeandReasonText.split("#");

										actionType = reasonCodeResults[fieldsTable.get("MASSN")];

										//If this is the first action found, add it in the previous action check to see diferentiate it with subsequent actions
										if(actionTypeCounter == 0){
											prevActionType = reasonCodeResults[fieldsTable.get("MASSN")];
											actionTypeCounter++;
										}

										//When we see new action code then we start populating actionID in populateReasonTextandReasonCodeMap
										//for particular actionID
										if(!prevActionType.equals(reasonCodeResults[fieldsTable.get("MASSN")])){
											prevActionType = reasonCodeResults[fieldsTable.get("MASSN")];
											populateReasonTextandReasonCodeMap = new HashMap<String, String>();
										}

										if(reasonCodeResults.length > 1 ){
											reasonOfActionCode= reasonCodeResults[fieldsTable.get("MASSG")];
										}

										if(reasonCodeResults.length > 2 ){
											reasonOfActionCode= reasonCodeResults[fieldsTable.get("MASSG")];
											reasonOfActionName= reasonCodeResults[fieldsTable.get("MGTXT")];
										}

										if(!Util.isEmpty(reasonOfActionCode) &&  !Util.isEmpty(reasonOfActionName)){
											populateReasonTextandReasonCodeMap.put(reasonOfActionCode,reasonOfActionName);
										}
									}

								}catch(Exception exception){
									if(log.isErrorEnabled())
										log.error("Exception occured while populating ActionCodesWithActionReasonDetailsMap "+exception);
								}
							}

							if(!Util.isEmpty(populateReasonTextandReasonCodeMap)){

								_actionCodesActionReasonMap.put(actionType, populateReasonTextandReasonCodeMap);
							}

						}
					}
				}
			}
			if(log.isDebugEnabled()){
				log.debug("Map populated for Action Codes and its associated Reasons is "+_actionCodesActionReasonMap);
			}

		}else{

			if(log.isInfoEnabled()){
				log.info("Action Code List is null");
			}
		}

	}

	private String getFormattedDate(String inputDate) throws ConnectorException {

		String tempDate = null;
		Date date = null;

		try {
			if(Util.isNotNullOrEmpty(inputDate)) {
				date = _dateFormatter.parse(inputDate);
				tempDate = _serverDateFormatter.format(date);
			}
		}catch(ParseException exception){
			if(log.isWarnEnabled())
				log.warn("ParseException occurred while formatting date "+exception);
		}catch(Exception exception){
			if(log.isWarnEnabled())
				log.warn("Exception occurred while formatting date"+exception);
		}

		return tempDate;
	}
	private List<String> getActionDetailsOfUser(JCoDestination destination, String identity, List<String> actionCodeList, Boolean isJSON) throws ConnectorException {

		StopWatch sw = null;

		List<String> fields = new ArrayList<String>();
		fields.add("MASSN");
		fields.add("MASSG");
		fields.add("BEGDA");
		fields.add("ENDDA");

		List <String> actionInfo0000DetailsList = new ArrayList<String>();
		StringBuilder jsonString = new StringBuilder();

		List<String> options = new ArrayList<String>();
		options.add(createQueryString("PERNR = '", identity));

		if(isJSON){
			prepareHeader("Actions",jsonString);
		}

		if(!Util.isEmpty(actionCodeList)){  

			try{
				List<?> actionCodeListModified = prepareQueryInClauseCondition(actionCodeList,"MASSN"); 

				for(String actionCode : (List<String>) actionCodeListModified){

					if(Util.isNotNullOrEmpty(actionCode)){

						options.add(actionCode);

						if(log.isDebugEnabled()){
							log.debug("options list for Action Code "+actionCode+" is - "+options);
							sw = new StopWatch();
							sw.start();
						}

						JCoFunction readTable = initiliazeParams(destination, "PA0000", options, fields,"#");

						executeFunction(destination, readTable);

						Map<String,Integer> fieldsTable = returnFieldMap(readTable);

						List<String> userActionInfoDetailsResult = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

						if(log.isDebugEnabled()){
							sw.stop();
							log.debug("Data received for Action Code "+actionCode+" is - "+userActionInfoDetailsResult+" time taken is " + sw.getTime() + " MiliSeconds");
						}

						if(!Util.isEmpty(userActionInfoDetailsResult)){

							List<String> modifieduserActionInfoDetails = arrangeActionTypeResult(actionCode, userActionInfoDetailsResult, fieldsTable);

							for(String userActionInfoRow : modifieduserActionInfoDetails){

								if(isJSON){
									prepareActionJSONData(userActionInfoRow,jsonString,identity, fieldsTable);
								}else {
									String actionCSVRow = prepareActionCSVData(userActionInfoRow);
									actionInfo0000DetailsList.add(actionCSVRow);
								}
							}
						}

						options.remove(actionCode);

					}
				}
			}catch(Exception exception){
				if(log.isErrorEnabled())
					log.error("Exception occured while getting Action information for user "+identity+ " Exception "+exception);
			}

		}else{

			if(log.isInfoEnabled())
				log.info("Action Code List is null");
		}

		if(isJSON) {

			prepareFooter(jsonString);
			actionInfo0000DetailsList.add(jsonString.toString());			
		}

		if(log.isDebugEnabled())
			log.debug("Action Details for user "+identity+" are - "+actionInfo0000DetailsList);

		return actionInfo0000DetailsList;

	}



	private List<String> getActionDetailsOfUserWithSPBAPI(JCoDestination destination, String identity, List<String> actionCodeList,Boolean isJSON) throws ConnectorException {

		StopWatch sw = null;

		List <String> actionInfo0000DetailsList = new ArrayList<String>();
		StringBuilder jsonString = new StringBuilder();

		if(isJSON){
			prepareHeader("Actions",jsonString);
		}

		if(!Util.isEmpty(actionCodeList)){  

			try{
				List<List<String>> conditionsBucket = Util.partition(actionCodeList, getBucketSize());

				for(List<String> chunk :  conditionsBucket){

					if(log.isDebugEnabled()){
						log.debug("options list for Action Code "+chunk);
						sw = new StopWatch();
						sw.start();
					}

					List<String> userActionInfoDetailsResult = saphrServiceProvider.getActionDetailsOfUser(identity, chunk, destination);

					if(log.isDebugEnabled()){
						sw.stop();
						log.debug("Data received for Action Code "+chunk+" is - "+userActionInfoDetailsResult+" time taken is " + sw.getTime() + " MilliSeconds");
					}

					if(!Util.isEmpty(userActionInfoDetailsResult)){

						List<String> modifieduserActionInfoDetails = saphrServiceProvider.arrangeActionTypeResult(chunk, userActionInfoDetailsResult);

						for(String userActionInfoRow : modifieduserActionInfoDetails){

							if(isJSON){
								prepareActionJSONData(userActionInfoRow,jsonString,identity, null);
							}else {
								String actionCSVRow = prepareActionCSVData(userActionInfoRow);
								actionInfo0000DetailsList.add(actionCSVRow);
							}
						}
					}

				}
			}catch(Exception exception){
				log.error("Exception occured while getting Action information for user "+identity+ " Exception "+exception);
			}

		}else{

			log.info("Action Code List is null");
		}

		if(isJSON) {

			prepareFooter(jsonString);
			actionInfo0000DetailsList.add(jsonString.toString());			
		}

		log.debug("Action Details for user "+identity+" are - "+actionInfo0000DetailsList);

		return actionInfo0000DetailsList;

	}


	private String getActionDetailsOfEmployees(JCoDestination destination,String identity, List<String> actionCodeList) throws ConnectorException{

		StopWatch sw = null;

		List<String> fields = new ArrayList<String>();
		fields.add("MASSN");
		fields.add("MASSG");
		fields.add("BEGDA");
		fields.add("ENDDA");

		StringBuilder jsonString = new StringBuilder();

		List<String> options = new ArrayList<String>();
		options.add(createQueryString("PERNR = '", identity));

		if(!Util.isEmpty(actionCodeList)){

			try{

				List<?> actionCodeListModified = prepareQueryInClauseCondition(actionCodeList,"MASSN");

				for(String actionCodeBucket : (List<String>) actionCodeListModified){

					if(Util.isNotNullOrEmpty(actionCodeBucket)){

						options.add(actionCodeBucket);

						if(log.isDebugEnabled()){
							log.debug("options list for Action Code "+actionCodeBucket+" is - "+options);
							sw = new StopWatch();
							sw.start();
						}

						JCoFunction readTable = initiliazeParams(destination, "PA0000", options, fields,"#");

						executeFunction(destination, readTable);

						Map<String,Integer> fieldsTable = returnFieldMap(readTable);

						List<String> userActionInfoDetailsResult = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

						if(log.isDebugEnabled()){
							sw.stop();
							log.debug("Data received for Action Code "+actionCodeBucket+" is - "+userActionInfoDetailsResult+" time taken is " + sw.getTime() + " MilliSeconds");
						}

						if(!Util.isEmpty(userActionInfoDetailsResult)){

							List<String> modifieduserActionInfoDetails = arrangeActionTypeResult(actionCodeBucket, userActionInfoDetailsResult, fieldsTable);

							for(String userActionInfoRow : modifieduserActionInfoDetails){

								prepareActionJSONData(userActionInfoRow,jsonString,identity, fieldsTable);

							}
						}

						options.remove(actionCodeBucket);

					}
				}
			}catch(Exception exception){
				if(log.isWarnEnabled())
					log.warn("Exception occurred while getting Action information for user "+identity+ " Exception ",exception);
			}

		}else{

			if(log.isDebugEnabled())
				log.debug("Action Code List is null");
		}

		if(log.isDebugEnabled())
			log.debug("Action Details for user "+identity+" are - "+jsonString.toString());

		return 	jsonString.toString();

	}

	private String getActionDetailsOfEmployeesWithSPBAPI(JCoDestination destination,String identity, List<String> actionCodeList) throws ConnectorException{

		StopWatch sw = null;

		StringBuilder jsonString = new StringBuilder();

		if(!Util.isEmpty(actionCodeList)){
			try{
				List<List<String>> conditionsBucket = Util.partition(actionCodeList, getBucketSize());

				for(List<String> chunk :  conditionsBucket){

					if(log.isDebugEnabled()){
						log.debug("options list for Action Code "+chunk);
						sw = new StopWatch();
						sw.start();
					}

					List<String> userActionInfoDetailsResult = saphrServiceProvider.getActionDetailsOfUser(identity, chunk, destination);

					if(log.isDebugEnabled()){
						sw.stop();
						log.debug("Data received for Action Code "+chunk+" is - "+userActionInfoDetailsResult+" time taken is " + sw.getTime() + " MilliSeconds");
					}

					if(!Util.isEmpty(userActionInfoDetailsResult)){

						List<String> modifieduserActionInfoDetails = saphrServiceProvider.arrangeActionTypeResult(chunk, userActionInfoDetailsResult);

						for(String userActionInfoRow : modifieduserActionInfoDetails){

							prepareActionJSONData(userActionInfoRow,jsonString,identity, null);

						}
					}

				}
			}catch(Exception exception){
				if(log.isWarnEnabled())
					log.warn("Exception occurred while getting Action information for user "+identity+ " Exception ",exception);
			}

		}else{

			if(log.isDebugEnabled())
				log.debug("Action Code List is null");
		}

		if(log.isDebugEnabled())
			log.debug("Action Details for user "+identity+" are - "+jsonString.toString());

		return 	jsonString.toString();

	}


	private List<String> arrangeActionTypeResult(String actionTypes, List<String> userActionInfoRow, Map fieldsTable) {
		// Orders the result rows by the action types of the condition, each row prefixed with its action type

		List<String> arrangedUserInfoLs = new ArrayList<String>();
		List<String> actionTypels = actionTypesToList(actionTypes);
		MultiMap userInfoMap = prepareMapFromResultString(userActionInfoRow, fieldsTable);


		for (String actionType : actionTypels) {

			if (userInfoMap.containsKey(actionType)) {

				List<String> valueList = (List<String>) userInfoMap.get(actionType);

				for (String value : valueList) {

					arrangedUserInfoLs.add(actionType + value);
				}
			}
		}
		return arrangedUserInfoLs;
	}

	// Extracts the quoted codes between the parentheses of an IN clause condition
	private List<String> actionTypesToList(String actionTypes) {
		List<String> actionTypeLs = new ArrayList<String>();
		int startIndex = actionTypes.indexOf('(');
		int endIndex = actionTypes.indexOf(')');
		String modifiedActionTypes = actionTypes.substring(startIndex + 1,endIndex);
		String actionTypesCSV = modifiedActionTypes.replace("'","");
		actionTypeLs = Util.csvToList(actionTypesCSV);

		return actionTypeLs;
	}
    
	/* 
	 * Function to prepare action reason Map
	 */
	@SuppressWarnings("rawtypes")
	private MultiMap prepareMapFromResultString(final List<String> symptomList, final Map fieldTableMapping) {
		MultiMap symptomMap = new MultiValueMap();
		String symptomReason = "";
		String symptomStartDate = "";
		String symptomEndDate = "";
		String symptomCode = "";
		String[] symptomToMap = null;
		for (String symptoms:symptomList){
			symptomToMap = symptoms.split("#");
			symptomCode = symptomToMap[(int)fieldTableMapping.get("MASSN")];
			try{
				symptomReason = symptomToMap[(int)fieldTableMapping.get("MASSG")];
			}catch(ArrayIndexOutOfBoundsException e) {
				log.warn("No action type reason for action type - "+ symptomCode);
			}
			try{
				symptomStartDate = symptomToMap[(int)fieldTableMapping.get("BEGDA")];
			}catch(ArrayIndexOutOfBoundsException e) {
				log.warn("No action start date  for action type - "+ symptomCode);
			}
			try{
				symptomEndDate = symptomToMap[(int)fieldTableMapping.get("ENDDA")];
			}catch(ArrayIndexOutOfBoundsException e) {
				log.warn("No action end date  for action type - "+ symptomCode);
			}
			symptomMap.put(symptomCode, "#"+symptomReason + "#" + symptomStartDate +"#" + symptomEndDate);
		}
		return symptomMap;
	}
		
	
	/** Populate the hashMap to map the symptoms received from the table */
	
	public void populateActionMaps (JCoDestination destination, String id) throws ConnectorException {
		String infotype0000 = getStringAttribute("actionToSupport");

		try {
			StringBuilder logmsg = new StringBuilder("Building Action Details List");
			logApplicationNameAndEmployeeId(id, logmsg);

			if(Util.isNotNullOrEmpty(infotype0000)) {
				if(log.isDebugEnabled()){
					log.debug("Supported Action codes received from Application are - "+ infotype0000);
				}
				//populate Action codes, action codes text
				if (Util.isEmpty(_actionCodeActionTextMap)) {
					_supportedActionList = Util.csvToList(_infotype0000);
					_clientNumber = getStringAttribute("clientNumber");
					populateActionCodeAndActionTextData(destination ,_supportedActionList);
					populateActionCodesWithActionReasonData(destination, _supportedActionList);	    		
				}
			}              
		} catch(Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while populating the action maps for employee " + id +" in the application " + _applicationName + ". Exception: " + e);
			}
		}		
	}
	
	
	/** Populate the hashMap to map the symptoms received from the table */
	
	public void populateActionMapsWithSPBAPI (JCoDestination destination, String id) throws ConnectorException {
		String infotype0000 = getStringAttribute("actionToSupport");
		
		try {
			StringBuilder logmsg = new StringBuilder("Building Action Details List");
			logApplicationNameAndEmployeeId(id, logmsg);

			if(Util.isNotNullOrEmpty(infotype0000)) {
				//populate Action codes, action codes text
				if (Util.isEmpty(_actionCodeActionTextMap)) {
					_actionCodeActionTextMap = new HashMap<String,String>();
					_actionCodesActionReasonMap = new HashMap<String,Object>();
					_supportedActionList = Util.csvToList(_infotype0000);
					_clientNumber = getStringAttribute("clientNumber");
					saphrServiceProvider.populateActionCodeAndActionTextData(destination ,_supportedActionList, getLanguage(), _actionCodeActionTextMap);
					saphrServiceProvider.populateActionCodesWithActionReasonData(destination, _supportedActionList, getLanguage(), _actionCodesActionReasonMap);
				}
		    }              
		} catch(Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while populating the action maps for employee " + id +" in the application " + _applicationName + ". Exception: " + e);
			}
		}		
	}
	
	/** Function to prepare JSON header for JSON string */
	private void prepareHeader(final String jsonAttributeName, final StringBuilder stringBuilder) {
		stringBuilder.append(" { \""); 
		stringBuilder.append(jsonAttributeName);
		stringBuilder.append("\": [");	
	}

	/** Function to prepare JSON footer for JSON string */
	private void prepareFooter(StringBuilder stringBuilder) throws ConnectorException {
		try {
			if (stringBuilder.toString().endsWith(",")) {
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}
		stringBuilder.append(" ] } ");	
		} catch (Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while preparing JSON footer. Exception " + e);
			}	
		}
	}

	/** Function to prepare symptom text values for JSONString */
	private void prepareActionJSONData(String actionList, StringBuilder symptomJsonStr, String globalEmpNo, Map fieldTableofMapping) throws ConnectorException {
		String actionCodevalue = null;
		String actionReasonvalue  = null;
		String actionName = null; 
		String reasonName = null;
		String sDate = null;
		String eDate = null;
		
		try{
			String[] symptomActionInfo = actionList.split("#");
			actionCodevalue = symptomActionInfo[0].trim();
			actionReasonvalue = symptomActionInfo[1].trim();

			if(Util.isNotNullOrEmpty(actionCodevalue)) {
				actionName = _actionCodeActionTextMap.get(actionCodevalue);
	    		HashMap  getActionReasonFromMap = new HashMap<String,String>();
	    		getActionReasonFromMap = (HashMap<String, String>) _actionCodesActionReasonMap.get(actionCodevalue);
	    		if(Util.isNotNullOrEmpty(actionReasonvalue) && !Util.isEmpty(getActionReasonFromMap)) {
	    			reasonName = (String) getActionReasonFromMap.get(actionReasonvalue);
	    		}
				symptomJsonStr.append("{ \"ActionTypeCode\" : \"");
				symptomJsonStr.append(Util.isNotNullOrEmpty(actionCodevalue) ? actionCodevalue : "");
				symptomJsonStr.append("\", \"ActionTypeName\": \"");
				symptomJsonStr.append(Util.isNotNullOrEmpty(actionName) ? actionName : "");
			}
			symptomJsonStr.append("\", \"ReasonCode\" : \"");
			symptomJsonStr.append(Util.isNotNullOrEmpty(actionReasonvalue) ? actionReasonvalue : "");
			symptomJsonStr.append("\", \"ReasonTypeText\": \"");
			symptomJsonStr.append(Util.isNotNullOrEmpty(reasonName) ? reasonName : "");
			symptomJsonStr.append("\", \"ActionStartDate\" : \"");
			sDate = symptomActionInfo[2].trim();
			symptomJsonStr.append(Util.isNotNullOrEmpty(sDate) ? getFormattedDate(sDate) : "");
			symptomJsonStr.append("\", \"ActionEndDate\" : \"");
			eDate = symptomActionInfo[3].trim();
			symptomJsonStr.append(Util.isNotNullOrEmpty(eDate) ? getFormattedDate(eDate) : "");
			if(isNativeIdentityCP) {
				symptomJsonStr.append("\", \"EmployeeNumber\" : \"");
				symptomJsonStr.append(globalEmpNo);
			}
			symptomJsonStr.append("\" } ,");
		} catch (Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while preparing JSON data. Exception " + e);
			}			
		}		
	}

	/** Function to prepare symptom text values for CSV string */
	private String prepareActionCSVData(String actionList) throws ConnectorException {
		String actionCodevalue = null;
		String actionReasonvalue  = null;
		String actionName = null; 
		String reasonName = null;
		String sDate = null;
		String eDate = null;
		StringTokenizer symptomActionInfo = null;
		StringBuilder actionInfo = null;

		try {
			actionInfo = new StringBuilder();
			symptomActionInfo = new StringTokenizer(actionList, "#");
			actionCodevalue = symptomActionInfo.nextToken();
			actionReasonvalue = symptomActionInfo.nextToken();

			if(Util.isNotNullOrEmpty(actionCodevalue)) {
				actionName = _actionCodeActionTextMap.get(actionCodevalue);
				HashMap  getActionReasonFromMap = new HashMap<String,String>();
				getActionReasonFromMap = (HashMap) _actionCodesActionReasonMap.get(actionCodevalue);
				if(Util.isNotNullOrEmpty(actionReasonvalue) && !Util.isEmpty(getActionReasonFromMap)) {
					reasonName = (String) getActionReasonFromMap.get(actionReasonvalue);
				}
				actionInfo.append("ActionTypeCode=");
				actionInfo.append(Util.isNotNullOrEmpty(actionCodevalue) ? actionCodevalue : "Null");
				actionInfo.append(", ActionTypeName=");
				actionInfo.append(Util.isNotNullOrEmpty(actionName) ? actionName : "Null");
			}
			actionInfo.append(", ReasonCode=");
			actionInfo.append(Util.isNotNullOrEmpty(actionReasonvalue) ? actionReasonvalue : "Null");
			actionInfo.append(", ReasonTypeText=");
			actionInfo.append(Util.isNotNullOrEmpty(reasonName) ? reasonName : "Null");
			actionInfo.append(", ActionStartDate=");
			sDate = symptomActionInfo.nextToken();
			actionInfo.append(Util.isNotNullOrEmpty(sDate) ? getFormattedDate(sDate) : "Null");
			actionInfo.append(", ActionEndDate=");
			eDate =  symptomActionInfo.nextToken();
			actionInfo.append(Util.isNotNullOrEmpty(eDate) ? getFormattedDate(eDate) : "Null");
		} catch (Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while preparing CSV action data. Exception " + e);
			}			
		}
		return actionInfo.toString();		
	}
	
	/**
	 * Build a single account object from the given Employee; do not add to
	 * the context list.
	 * 
	 * @param schema
	 *            The schema of the resource object to build.
	 * @param emp
	 *            The utility class to help with employee informations.
	 * @return An ResourceObject representation of the given Employee.
	 */
	protected ResourceObject buildAccountObject(JCoDestination destination, Schema schema, Employee emp, Map<String, Object> state) throws ConnectorException, JCoException {
		ResourceObject obj = null;
		StopWatch stopwatch = null;
		Attributes<String, Object> map = new Attributes<String, Object>();
		Attributes<String, Object> additionalAttributes = null;
		try {
			if(log.isDebugEnabled()) { 
				log.debug("Building Account: " + emp.toString());
				stopwatch = new StopWatch();
				stopwatch.start();
			}
			Boolean isValid = false;
			List<String> infotypesList = new ArrayList<String>();
            infotypesList.add(new String("009"));
			isValid = employeeDetails(emp, map, destination, schema, infotypesList);
			if (isValid) {
				StringBuilder logmsg = new StringBuilder("Populating Resource Object");
				logApplicationNameAndEmployeeId(emp.getEmployeeId(), logmsg);
				obj = buildResourceObject(destination, schema, map, state);
			}
			//Fetch attributes from the additional attribute BAPI and add them to the object
			if (null != obj) {
				map = obj.getAttributes();
				if (_additionalAttrBAPI != null) {
					if (log.isDebugEnabled()) {
						log.debug("Custom BAPI " + _additionalAttrBAPI + " to fetch additional attributes is detected during connection" +
								".Fetching additional attributes for account " + emp.toString());
					}
					additionalAttributes = fetchAdditionalAttributes(schema, emp, obj);
					if (null != additionalAttributes) {
						map.putAll(additionalAttributes);
						obj.setAttributes(map);
					}
				} 
    		}
			if (log.isDebugEnabled()) {
				stopwatch.stop();
				log.debug("Time taken to build account object for Employee Id: " + emp.toString() + " : " + stopwatch.getTime() + " MiliSeconds");
			}
		} catch (Exception e){
			if(checkExceptionToIgnore(e) == false) {
				if (log.isErrorEnabled()) {
					log.error("Exception while building resource object " + e);	
				}
				throw e;
			}
		}
		return obj;
	}
	
	/** Below method checks the exception message received while doing aggregation and skip the account (if the account is exception causing account),
	 * continue with aggregation. (if the account is not exception causing account )
	 *  */
	private boolean checkExceptionToIgnore(final Exception e) {
		boolean result = false;
		
		String errorMsg = e.getMessage();
		if(Util.isNotNullOrEmpty(errorMsg) && !Util.isEmpty(_listOfExceptionsToIgnore)) {
			for (String exceptionToIgnore : _listOfExceptionsToIgnore) {
				if(errorMsg.contains(exceptionToIgnore)) {
					if(log.isErrorEnabled()) {
						log.error("Skipping error message " + errorMsg + " and continuing with the aggregation");	
					}
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/** 
	 * This method gets additional attributes from the SAP system by calling the configured additional attribute BAPI.
	 * This method will return Attributes<String, Object> objects which will be added in map to create resource object
	 * */
	public Attributes<String, Object> fetchAdditionalAttributes(Schema schema, Employee emp, ResourceObject obj) throws ConnectorException, JCoException {

		JCoTable table = null;
		Attributes<String, Object> additionalAttributes = new Attributes<String, Object>();
		Map<String, Object> inputAttributesMap = new HashMap<String, Object>();
        
		inputAttributesMap.put("metadata_bapiName", _additionalAttrBAPI);
		inputAttributesMap.put("mandatoryInputParams_PERNR", emp.getEmployeeId());
		if (getAttribute("customParameterForAdditionalAttrBAPI") != null)
			inputAttributesMap.put("additionalInputParams_BAPIAdditionalAttributes", getAttribute("customParameterForAdditionalAttrBAPI"));
		inputAttributesMap.put("metadata_destination", _destination);
		inputAttributesMap.put("metadata_structureName", "EMPLOYEE_DETAILS");
		inputAttributesMap.put("metadata_tableName", "ADDITIONAL_ATTRIBUTE_LIST");
		inputAttributesMap.put("ResourceObject", obj);
		inputAttributesMap.put("schema", schema);
		
		_bapiProcessorObject.createInputForBAPI(inputAttributesMap);
		table = _bapiProcessorObject.executeBAPI(_mandatoryListForAddAttrBAPI);
		readAdditionalAttributesFromTable(table, schema, additionalAttributes);

		return additionalAttributes;
	}//fetchAdditionalAttributes
    
    /**
     * Reads additional attribute values from the table and adds them to "attributes".
     * 
     * @param outputTable output table
     * @param schema schema
     * @param attrs the populated attributes for the object.
     * @throws ConnectorException the connector exception
     */
    private void readAdditionalAttributesFromTable(JCoTable outputTable, Schema schema, Attributes<String, Object> attrs)
        throws ConnectorException
    {
        /* Traversing the fields of the record */
        if (outputTable != null && !outputTable.isEmpty())
        {   

            JCoRecordFieldIterator fields = outputTable.getRecordFieldIterator();
            outputTable.firstRow();
            if (fields != null)
            {
                while (fields.hasNextField())
                {
                    JCoRecordField field = fields.nextRecordField();
                    String name = field.getName();
                    String type = field.getTypeAsString();
                    String val =
                            Util.getString(field
                                    .getString());
                    if (log.isDebugEnabled()) 
                    {
                        log
                                .debug("Attribute [" + name
                                        + "] Type[" + type
                                        + "] val[" + val + "].");
                    }

                    if (Util.isNotNullOrEmpty(name) && Util.isNotNullOrEmpty(val))
                    {
                        String displayName = resolveDisplayName(name);            

                        if (Util.isNotNullOrEmpty(displayName))
                        {
                            // SAP initial date means no value
                            if(val.compareTo("0000-00-00") == 0)
                            {
                                continue;
                            }
                            if (schema.getAttributeNames().contains(displayName)) 
                            {                                            
                                attrs.put(displayName, val);
                            }
                            else 
                            {
                                if (log.isDebugEnabled()) 
                                {
                                    log.debug("schema does not contain "+displayName+" attribute");
                                }
                            }
                        }                        
                        else
                        {
                            if (log.isDebugEnabled()) 
                            {
                                log.debug("Could not find mapping for ["
                                        + name + "]");
                            }
                        }
                    }
                }
            }
        }
        outputTable.clear();
    }


	/**
     * Utitility method for logging with application and/or employee id.
     * @param id - Employee ID
     * @param logMsg - Log Msg
     */
    public void logApplicationNameAndEmployeeId(String id, StringBuilder logMsg)
    {
        if (log.isTraceEnabled())
        {
            log.trace("Application : " + getApplication().getName() + ", Id : " + id + ", message : " + logMsg);
        }
    }
    

    /**
     * Creates the query condition string.
     *
     * @param strCondition
     *            the str condition
     * @param object
     *            the object
     * @return the string
     */
    private String createQueryString(String strCondition, String object)
    {
        StringBuilder strSB = new StringBuilder();
        strSB.append(strCondition);
        strSB.append(object);
        strSB.append("'");
        if (log.isDebugEnabled()) 
        {
            log.debug("Data received for string to set condition for query is - "+strCondition +" "+object);
        }
        return strSB.toString();
    }
    /***
     * Resolves the display names of the mapped attributes.
     */
    public void initializeAttrMapperDisName()
    {
        _displayNameForSupervisor = ATTRIBUTE_MAPPER.getDisplayName("SUPERVISOR");
        _displayNameForPosition = ATTRIBUTE_MAPPER.getDisplayName("POSITION");
        _dispNameStat2Current = ATTRIBUTE_MAPPER.getDisplayName("STAT2_CURRENT");
        _dispNameStat2Next = ATTRIBUTE_MAPPER.getDisplayName("STAT2_NEXT");
        _stat2NextStartDate = ATTRIBUTE_MAPPER.getDisplayName("STAT2_NEXT_START_DATE");
        _attrEffectiveDates = ATTRIBUTE_MAPPER.getDisplayName("EFFECTIVE_DATES");
        _actionType400 = ATTRIBUTE_MAPPER.getDisplayName("Infotype0000");
        _actionType0000JSON = ATTRIBUTE_MAPPER.getDisplayName("Infotype0000JSON");
        _orgTxt=ATTRIBUTE_MAPPER.getDisplayName("ORGTXT");
        _attrSupervisor = ATTRIBUTE_MAPPER.getDisplayName("SUPERVISOR");
        _attrLastName = ATTRIBUTE_MAPPER.getDisplayName("LASTNAME");
        _orgUnit = ATTRIBUTE_MAPPER.getDisplayName("ORG_UNIT");
        _jobTxt = ATTRIBUTE_MAPPER.getDisplayName("JOBTXT");
        _jobId = ATTRIBUTE_MAPPER.getDisplayName("JOB");
        _posTxt = ATTRIBUTE_MAPPER.getDisplayName("POSTXT");
        _posId = ATTRIBUTE_MAPPER.getDisplayName("POSITION");
        _personExternalId = ATTRIBUTE_MAPPER.getDisplayName("PERSON_EXTERNAL_ID");        
    }
    
    /**
     * Gets Employee details like Address, Org data etc.
     *
     * @param employee
     *            the employee
     * @param attrs
     *            the attrs
     * @param destination
     *            the destination
     * @param schema
     *            the schema
     * @param allow
     *            the allow
     * @return true, if successful
     */
    public boolean employeeDetails(Employee employee, Attributes<String, Object> attrs, JCoDestination destination, Schema schema, List<String> allow)
    {
        StringBuilder jsonString = new StringBuilder();
        ++emplCount;
        String personExternalId = "";
        String centralPersonId = "";
        boolean success = false;                      
        try
        {
            String id = employee.getEmployeeId();

            if (log.isDebugEnabled())
            {
                log.debug("Getting other details for employee " + id);
            }
            if (_isdisableOrgData || getOrgData_InternalData(destination, attrs, employee))
            {
                if (isNativeIdentityCP)
                {                    
                    centralPersonId = employee.getCentralPersonID().trim();
                    attrs.put("Central Person ID",centralPersonId);                      
                }
                else if(schema.getAttributeDefinition("Central Person ID")!= null)
                {
                    Set empIdsSet = new HashSet();
                    empIdsSet.add(employee.getEmployeeId());                    
                    SAPHRIterator sapHrIterator = new SAPHRIterator(schema);
                    Set centralPersonIDsSet = sapHrIterator.getCPIdsfromPersonnelIds(empIdsSet,destination);
                    String centralPersonID = null;
                    for (Iterator iterator = centralPersonIDsSet.iterator(); iterator.hasNext();)
                    {
                        centralPersonID = (String)iterator.next();                
                    }
                    if (!Util.isEmpty(centralPersonID))
                    {
                        attrs.put("Central Person ID", centralPersonID);
                    }
                }
                
                if(!Util.isEmpty(employee.getFutureEmployeeIds()) && isNativeIdentityCP)
                {
                    List futureEmpIdsList = employee.getFutureEmployeeIds();
                    if(schema.getAttributeDefinition(_actionType0000JSON)!= null)
                    {
                        futureEmpIdsList.add(0,employee.getEmployeeId());
                        List actionDataOfEmployee = getActionDataOfEmployees(futureEmpIdsList,destination,schema);
                        if(!Util.isEmpty(actionDataOfEmployee))
                        {
                            attrs.put(_actionType0000JSON, actionDataOfEmployee);
                        }
                    }
                }
                else
                {
                    getActionData(id, attrs, destination, schema);
                }
                if (!_isdisableAddrsData)
                {
                    getAddressData(employee, attrs, destination, allow);
                }                
                
                String employeeId= (String)attrs.getString("Employee Number");
                
                if(Util.getString(employeeId) ==  null)
                {
                	attrs.put("Employee Number",id);
                }               
                
                if(null != schema.getAttributeDefinition(_personExternalId) && !skipPersonExternalIdAPICall)
                {
                    personExternalId = getPersonExternalId(id,destination);                    
                    attrs.put(_personExternalId,personExternalId);
                    if (Util.isEmpty(personExternalId))
                    {
                        cpIdsWithoutExternalId.add(centralPersonId);                    
                    }
                }
                
                if (!_isdisablePersData)
                {
                    getPersonalInformation(destination, schema, attrs, employee, allow);
                    if(schema.getAttributeDefinition(_attrEffectiveDates) != null )
                    {
                        prepareHeader("LastNameChanges", jsonString);            
                        populateFutureLastNames(destination, id, jsonString);                          
                        if(jsonString.toString().endsWith(","))
                        {
                            jsonString.deleteCharAt(jsonString.length() - 1);
                        }
                        jsonString.append(" ] , ");
                    }   
                    
                }
                if(!_isdisableCommData)
                {
                    getCommData(destination, attrs, employee, allow);
                }

                if (schema.getAttributeDefinition(_dispNameStat2Current) != null)
                {
                    if (Util.nullSafeCaseInsensitiveEq("Active", employee.getStatus()))
                    {
                        attrs.put(_dispNameStat2Current, "Active");
                    }
                    else
                    {
                        attrs.put(_dispNameStat2Current, "Inactive");
                    }
                }
                if (schema.getAttributeDefinition(_dispNameStat2Next) != null)
                {
                    if (Util.nullSafeCaseInsensitiveEq("FUTURE",
                            employee.getStatus()))
                    {
                        attrs.put(_dispNameStat2Next, "Active");
                        attrs.put(_stat2NextStartDate, getFormattedDate(employee.getActionStartDate()));
                            
                    }
                    else
                    {
                        populateStat2Next(destination, schema, attrs, employee, _dispNameStat2Next, _stat2NextStartDate);
                    }
                }
                
                if (schema.getAttributeDefinition(_displayNameForSupervisor) != null)
                {
                    String position = attrs.getString(_displayNameForPosition);
                    if(Util.isNotNullOrEmpty(position))
                    {                
                        String supervisor = getSupervisor(destination, id, position, schema);
                        if (Util.isNotNullOrEmpty(Util.getString(supervisor)))
                        {
                            attrs.put(_displayNameForSupervisor, supervisor);
                        }
                        jsonString.append(" \"SupervisorChanges\" : [");
                        if(null != _supervisorsInJSONFormat)
                        {
                            jsonString.append(_supervisorsInJSONFormat);
                            if(null != _supervisorJSONDataCache)
                            {
                                _supervisorJSONDataCache.put(position, _supervisorsInJSONFormat.toString());
                            }
                        }
                        else
                        {
                            if(!Util.isEmpty(_supervisorJSONDataCache) && _supervisorJSONDataCache.containsKey(position) )
                            {
                             
                                String jsonDataSupervisor = _supervisorJSONDataCache.get(position);
                                if (log.isDebugEnabled())
                                {
                                    log.debug("Used cached copy of supervisor data in JSON format "+jsonDataSupervisor+" for id "+id);
                                }
                                jsonString.append(jsonDataSupervisor);
                            }
                            else
                            {
                                if (log.isDebugEnabled())
                                {
                                    log.debug("Supervisor data in JSON format not found in cache for id "+id);
                                }
                            }
                        }                        
                        prepareFooter(jsonString);
                        _supervisorsInJSONFormat = null;
                    }
                }

                if (schema.getAttributeDefinition(_orgTxt) != null)
                {                   
                    
                    String orgId = (String)attrs.getString(_orgUnit);                        
                    
                    if (orgId != null) 
                    {
                        String description = getFullOrgDescription(destination,orgId); 
                        if (Util.getString(description) != null)
                        {
                            attrs.put(_orgTxt, description);
                        }
                    }
                }
                
                if (schema.getAttributeDefinition(_jobTxt) != null)
                {
                    String jobId = (String)attrs.getString(_jobId);
                    if (jobId != null) 
                    {
                        String description = getFullJobDescription(destination,jobId);
                        if (Util.getString(description) != null)
                        {
                            attrs.put(_jobTxt, description);
                        }
                    }
                }
                
                if (schema.getAttributeDefinition(_posTxt) != null)
                {
                    String positionId = (String)attrs.getString(_posId);
                    if (positionId != null)
                    {
                        String description = getFullPositionDescription(destination,positionId);
                        if (Util.getString(description) != null)
                        {
                            attrs.put(_posTxt, description);
                        }
                    }                   
                }
                
                if (Util.isNotNullOrEmpty(jsonString.toString()))
                {
                    if (log.isDebugEnabled())
                    {
                        String logMessage = "Effective data for employee ";
                        logMessage = logMessage.concat(id);
                        logMessage = logMessage.concat(" is: ");
                        logMessage = logMessage.concat(jsonString.toString());
                        log.debug(logMessage);
                    }
                    attrs.put(_attrEffectiveDates, jsonString);
                }
                success = true;
                
            }
        }
        catch (Exception e)
        {
            if (log.isWarnEnabled())
            {
                log.warn("Exception found while getting details for employee " + employee.getEmployeeId() + "Exception: " + e);
            }
            success = true;
        }
        return success;
    }
    
    


    /**
     * Populate future data manager for SS model.
     *
     * @param supervisorList
     *            the supervisor list
     * @param fieldsTable
     *            column positions of the record fields
     * @return the list
     * @throws ConnectorException
     *             the connector exception
     */
    public List<String> populateFutureDataManagerForSSModel(List<String> supervisorList,Map fieldsTable) throws ConnectorException
    {
        List listOfSuperVisor = new ArrayList();
        String supervisor = null;
        String startDate = null;
        try
        {
            if (!Util.isEmpty(supervisorList))
            {
                for (Iterator iterator = supervisorList.iterator(); iterator.hasNext();)
                {
                    String supervisors = (String)iterator.next();
                    
                    String[] supervisorDetails = supervisors.split("#");
                    if(Util.isEmpty(fieldsTable))
                    {
                        supervisor = supervisorDetails[0].trim();
                        startDate = supervisorDetails[1].trim();
                    }
                    else
                    {
                        supervisor = supervisorDetails[(Integer)fieldsTable.get("SOBID")].trim(); 
                        startDate = supervisorDetails[(Integer)fieldsTable.get("BEGDA")].trim(); 
                    }

                    if (Util.isNotNullOrEmpty(startDate)) 
                    {
                        Date beginDate = _dateFormatter.parse(startDate);
                        if (_serverDate.after(beginDate) || _serverDate.equals(beginDate))
                        {                            
                                listOfSuperVisor.add(supervisor);
                        }   
                    }
                    populateSupervisorForFutureData(supervisor,startDate);

                }
            }
        }
        catch (Exception e)
        {
            if (log.isErrorEnabled())
            {
                log.error("Getting exception while populating future data manager : " + e);
            }
            throw new ConnectorException("Getting exception while populating future data manager : "+e);
        }
    return listOfSuperVisor;
    }

    /**
     * Appends a supervisor change to the supervisor JSON data.
     *
     * @param supervisor the supervisor
     * @param startDate the date the supervisor becomes effective
     */
    public void populateSupervisorForFutureData(String supervisor,String startDate)
    {
        try
        {
            if (Util.isNotNullOrEmpty(supervisor) && Util.isNotNullOrEmpty(startDate))
            {
                if(null == _supervisorsInJSONFormat)
                {
                    _supervisorsInJSONFormat= new StringBuilder();
                }  
                
                _supervisorsInJSONFormat.append("{ \"EffectiveDate\" : \"");
                _supervisorsInJSONFormat.append(getFormattedDate(startDate));
                
                _supervisorsInJSONFormat.append("\" , \"");
                _supervisorsInJSONFormat.append(_attrSupervisor);
                _supervisorsInJSONFormat.append("\" :\"");
                _supervisorsInJSONFormat.append(supervisor.trim());
                _supervisorsInJSONFormat.append("\" } ,");
            }
        }
        
        catch (Exception e)
        {
            if (log.isWarnEnabled())
            {
                log.warn("Getting exception while populating managers. Exception : " + e);
            }
        }
    }
    
    /**
     * Appends the last name changes of the employee to the JSON data.
     *
     * @param destination the destination
     * @param id the personnel number
     * @param jsonString the JSON data
     */
    public void populateFutureLastNames(JCoDestination destination, String id, StringBuilder jsonString)
    {
        List<String> fields = new ArrayList<String>();
        List<String> options = new ArrayList<String>();
        fields.add("NACHN");
        fields.add("BEGDA");
        options.add(createQueryString("PERNR = '", id.trim()));
        try
        {
            JCoFunction readTable = initiliazeParams(destination, "PA0002", options, fields, "#");
            executeFunction(destination, readTable);
            Map fieldsTable= returnFieldMap(readTable);                    
            List recordList = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");             
            if(!Util.isEmpty(recordList)){
                for(Iterator iterator = recordList.iterator(); iterator.hasNext();) {
                    String record = (String)iterator.next();
                    String[] recordDetails = record.split("#");
                    String lastName = recordDetails[(Integer)fieldsTable.get("NACHN")];
                    String beginDate = recordDetails[(Integer)fieldsTable.get("BEGDA")];
                    jsonString.append("{ \"EffectiveDate\" : \"");
                    jsonString.append(getFormattedDate(beginDate));
                    jsonString.append("\" , \"");
                    jsonString.append(_attrLastName);
                    jsonString.append("\" :\"");
                    jsonString.append(lastName.trim());
                    jsonString.append("\" } ,");
                }
            }          
        }
        catch (Exception e)
        {
            log.warn("Exception occurred while getting last names changes. Exception: "+e);
        }
    }
	
	/**
	 * Method to populate STAT2Next
	 * @param destination
	 * @param schema
	 * @param attrs
	 * @param employee
	 * @param dispNameStat2Next
	 * @param stat2NextStartDate
	 */
	public void populateStat2Next(
			JCoDestination destination, Schema schema,
			Attributes<String, Object> attrs, Employee employee, String dispNameStat2Next, String stat2NextStartDate) throws ConnectorException
	{
	
		String id = employee.getEmployeeId();
		StringBuilder logmsg = new StringBuilder("Building STAT2Next data");
		logApplicationNameAndEmployeeId(id, logmsg);
		String futureActionStartDate = employee.getActionEndDate();
		List<String> stat2nxtFields = new ArrayList<String>();
		List<String> stat2nxtQuery = new ArrayList<String>();
		
		stat2nxtFields.add("STAT2");
		stat2nxtFields.add("BEGDA");		

		stat2nxtQuery.add(createQueryString("PERNR = '",id));
		stat2nxtQuery.add(createQueryString("BEGDA > '",futureActionStartDate));
		
		JCoFunction readTable = initiliazeParams(destination, "PA0000",	stat2nxtQuery, stat2nxtFields, "#");
		executeFunction(destination, readTable);
		
		Map fieldsTable = returnFieldMap(readTable);
		
		List<String> stat2NextInfoDetailsResult = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
		if (!Util.isEmpty(stat2NextInfoDetailsResult))
		{	
			if (log.isDebugEnabled())
				log.debug("Data received for Stat2Next is " + stat2NextInfoDetailsResult);
				
			for (String stat2nextInfoRow : stat2NextInfoDetailsResult)
			{
				String[] stat2NextArray = stat2nextInfoRow.split("#");
				if (stat2NextArray.length == 2)
				{
					String stat2Next = stat2NextArray[(Integer) fieldsTable.get("STAT2")];
					String stat2NextStartDt = stat2NextArray[(Integer) fieldsTable.get("BEGDA")];
					try
					{	
						Date startDate = _dateFormatter.parse(stat2NextStartDt);
						if (startDate.after(_serverDate))
				        {
							if (Util.nullSafeCaseInsensitiveEq(stat2Next, "3"))
				        		attrs.put(dispNameStat2Next, "Active");
				        	else
				        		attrs.put(dispNameStat2Next, "Inactive");
				        	
				        	attrs.put(stat2NextStartDate, getFormattedDate(stat2NextStartDt));
				        	break;
				        }	
					}
					catch(ParseException e) {
						if (log.isWarnEnabled())
						{
							log.warn("Exception for Stat2Next start dates received start date value   " + stat2NextInfoDetailsResult);
						}
					}
				}
				
			}
		}
		
	}

	
	/**
	 * Initialize all the required attributes
	 * @param destination
	 * @throws ConnectorException
	 */
	public void initializeAllAttributes(JCoDestination destination)
			throws ConnectorException {
		
		if(null == _destination)
		{
			_destination = destination;
		}
		
		initializeServerDate(destination);
		initializeAllBapiHandles(destination);
		getLowInterval(destination);
		getHighInterval(destination);	
		initializeTerminationOffset();
		initializeOffset();
		initializeOptionValues();
		
		if (log.isDebugEnabled())
		{
			log.debug("Initialized all attributes and values for application " + _applicationName);
		}
		
	}
	/**
	 * Method to set terminationOffset
	 */
	public void modifyTermOffset() {

		if (_includeTerminate) {

			if (Util.isNullOrEmpty(_terminationOffset)) {
				_terminationOffset = "-1";
			}
		} else {
			_terminationOffset = "0";
		}

	}
	/**
	 * Method to initialize Termination offset
	 * @throws ConnectorException
	 */
	public void initializeTerminationOffset() throws ConnectorException {
		try {
			if (Util.isNotNullOrEmpty(_terminationOffset)) {
				if (log.isDebugEnabled()) {
					log.debug("Termination offset received from the application "
							+ _applicationName + " is: '" + _terminationOffset + "'");
				}

				if (_terminationOffset.equals("-1")) {
					// All Terminated identities have to be found
					_getAllTerminatedFlag = true;
				} else if (!_terminationOffset.equals("0")) {
					// find terminations within the range
					int terminationOffsetNumber = Util.atoi( _terminationOffset);
					if (log.isDebugEnabled()) {
						log.debug("Termination offset in the form of integer '"
								+ _terminationOffset + "' for application: "
								+ _applicationName);
					}
					if (terminationOffsetNumber > 0) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(_serverDate);
						cal.add(Calendar.DATE, -terminationOffsetNumber);
						Date effectiveDate = cal.getTime();
						_dateForRangeTermination = _dateFormatter.format(effectiveDate);
						_getAllTerminatedFlag = true;
						if (log.isDebugEnabled()) {
							log.debug("Termination Date calculated from offset is: "
											+ _dateForRangeTermination
											+ " for application: " + _applicationName);
						}
					} else {
						throw new ConnectorException(
								"Provide proper value for terminationOffset '"
										+ _terminationOffset + "'");
					}
				}

			} else {
				if (log.isDebugEnabled()) {
					log.debug("Termination offset is not present in the application "
							+ _applicationName);
				}

			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Initialization of Termination offset failed for application "
						+ _applicationName + " Exception: " + e);
			}
			throw new ConnectorException(
					"Initialization of Termination offset failed for application "
							+ _applicationName + " Exception: " + e.getMessage());

		}

	}
	/**
	 * Method to initialize offset
	 * @throws ConnectorException
	 */
	public void initializeOffset() throws ConnectorException {
		try {
			
			if (Util.isNullOrEmpty(_futureOffset))
			{
				if (log.isDebugEnabled())
				{
					log.debug("Future hiring offset is not present in the application "
							+ _applicationName + " , so modifing it to default value 30 ");
				}
				_futureOffset = "30";	
			}
			
			else if (Util.isNotNullOrEmpty(_futureOffset)) {
				if (log.isDebugEnabled()) {
					log.debug("Future hiring offset received from the application "
							+ _applicationName + " is: '" + _futureOffset + "'");
				}

				if (_futureOffset.equals("-1")) {
					// All Hire identities have to be found
					getFutureHiresWithinTheOffset = true;
					getAllFutureHires = true;
				} else if (!_futureOffset.equals("0")) {
					// find future hires within the range
					int offsetRangeNumber = Util.atoi( _futureOffset);
					if (log.isDebugEnabled()) {
						log.debug("Future hiring offset is in the form of integer '"
								+ _futureOffset + "' for application: "
								+ _applicationName);
					}
					if (offsetRangeNumber > 0) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(_serverDate);
						cal.add(Calendar.DATE, offsetRangeNumber);
						Date effectiveDate = cal.getTime();
						_dateForRangeFutureHiring = _dateFormatter.format(effectiveDate);
						getFutureHiresWithinTheOffset = true;
						if (log.isDebugEnabled()) {
							log.debug("Future hiring Date calculated from offset is: "
											+ _dateForRangeFutureHiring
											+ " for application: " + _applicationName);
						}
					} else {
						throw new ConnectorException(
								"Provide proper value for offset '" + _futureOffset + "'");
					}
				}

			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Initialization of future hiring offset failed for application "
						+ _applicationName + " Exception: " + e);
			}
			throw new ConnectorException(
					"Initialization of future hiring offset failed for application "
							+ _applicationName + " Exception: " + e.getMessage());

		}

	}
	
	/**
	 * Helper Method to Initialized all Bapi handles
	 * @param destination
	 * @throws ConnectorException
	 */
	public void initializeAllBapiHandles(JCoDestination destination)
			throws ConnectorException {

		_get_data_function = getFunction(destination, "BAPI_EMPLOYEE_GETDATA");
		_get_addrs_function = getFunction(destination, "BAPI_ADDRESSEMPGETDETAILEDLIST");
		_get_perns_data_getlist_function = getFunction(destination, "BAPI_PERSDATA_GETLIST");
		_get_perns_data_getdetail_function = getFunction(destination,
				"BAPI_PERSDATA_GETDETAIL");
		_get_comm_detail = getFunction(destination, "BAPI_EMPLCOMM_GETDETAILEDLIST");

		_read_table = getFunction(destination, "RFC_READ_TABLE");

		_get_cmpny_detail = getFunction(destination, "BAPI_COMPANYCODE_GETDETAIL");

	}
	
	/**
	 * Helper Method to clean all Bapi handles
	 * @throws ConnectorException
	 */
	public void cleanAllBapiHandles() throws ConnectorException {

		_get_data_function = null;
		_get_addrs_function = null;
		_get_perns_data_getlist_function = null;
		_get_perns_data_getdetail_function = null;
		_get_comm_detail = null;
		_read_table = null;

	}
	
	/**
	 * Method to getOrganization details
	 * @param employeeId
	 * @param attrs
	 * @param todayDate
	 * @param destination
	 */
	public void getOrgUnitDetail(String employeeId, Attributes<String, Object> attrs,
			String todayDate, JCoDestination destination) {

		StopWatch sw = null;
		List<String> orgUnitField = new ArrayList<String>();
		List<String> options = new ArrayList<String>();
		String latestRecord = null;

		try {

			if (log.isDebugEnabled()) {
				log.debug("Reading table PA0001 for employee "
						+ employeeId);
			}

			orgUnitField.add("ORGEH");
			orgUnitField.add("VDSK1");
			orgUnitField.add("ABKRS");
			orgUnitField.add("SACHA");
			orgUnitField.add("SACHP");
			orgUnitField.add("WERKS");
			orgUnitField.add("PLANS");
			orgUnitField.add("GSBER");
			orgUnitField.add("BUKRS");
			orgUnitField.add("KOSTL");
			orgUnitField.add("PERSG");
			orgUnitField.add("PERSK");
			orgUnitField.add("STELL");
			orgUnitField.add("JUPER");
			orgUnitField.add("ENAME");
			orgUnitField.add("BTRTL");
			orgUnitField.add("ANSVH");
			orgUnitField.add("SACHZ");
			orgUnitField.add("SBMOD");
			orgUnitField.add("KOKRS");
			orgUnitField.add("BEGDA");
			orgUnitField.add("ENDDA");
			orgUnitField.add("PERNR");

			options.add(createQueryString("PERNR = '",employeeId));
			options.add(createQueryString("BEGDA <= '",todayDate));
			options.add(createQueryString("ENDDA >= '",todayDate));
		

			if (Util.isEmpty(orgUnitField) || Util.isEmpty(options)) {
				return;
			}

			if (log.isDebugEnabled()) {
				log.debug("Option map set for table PA0001 is "
						+ options.toString());
				sw = new StopWatch();
				sw.start();
			}

			// Initialize tables with table name and delimiter
			JCoFunction readTable = initiliazeParams(destination, "PA0001",
					options, orgUnitField, "#");

			// Calls function mentioned with parameters mentioned above
			executeFunction(destination, readTable);

			Map fieldsTable = returnFieldMap(readTable);

			List<String> personalRecordList = getColumnValues(readTable, "DATA",
					"WA", "RFC_READ_TABLE");

			if (log.isDebugEnabled()) {
				sw.stop();
				log.debug("Time taken to get oraganization record is "
						+ sw.getTime() + " MiliSeconds");
			}

			if (!Util.isEmpty(personalRecordList)) {
				latestRecord = getLatestRecord(personalRecordList, fieldsTable);

				// Fill the values of BAPI in respective Attributes
				fillAttribute(attrs, latestRecord, orgUnitField, destination,
						fieldsTable);
			}

			orgUnitField.clear();
			options.clear();

		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("Exception found in getting organizational record for "
						+ employeeId + ": Exception " + e.getMessage() + " for Application " +_applicationName);
			}
		}

	}
	
	/**
	 * Method to get action data
	 * @param id
	 * @param attrs
	 * @param destination
	 * @param schema
	 */
	public void getActionData(String id, Attributes<String, Object> attrs,JCoDestination destination,Schema schema ) {
		try
		{
			
			StringBuilder logmsg = new StringBuilder("Building ActionData");
			logApplicationNameAndEmployeeId(id, logmsg);
			populateActionMaps(destination,id);
			
			if(schema.getAttributeDefinition(_actionType400) != null)
			{	
				attrs.put(_actionType400, getActionDetailsOfUser(destination,id,_supportedActionList,false));								
			}
			
			if(schema.getAttributeDefinition(_actionType0000JSON) != null)
			{	
				attrs.put(_actionType0000JSON, getActionDetailsOfUser(destination,id,_supportedActionList,true));
			}
			
		}
		catch(Exception e)
		{
			if (log.isWarnEnabled()) {
				log.warn("Exception found while getting Action data for identity "+ id + ". Exception: " + e);
			}			
		}
	}
	/**
	 * Method to get Action data using SPBAPI
	 * @param id
	 * @param attrs
	 * @param destination
	 * @param schema
	 */
	public void getActionDataWithSPBAPI(String id, Attributes<String, Object> attrs,JCoDestination destination,Schema schema ) {
		try
		{
			
			StringBuilder logmsg = new StringBuilder("Building ActionData");
			logApplicationNameAndEmployeeId(id, logmsg);
			populateActionMapsWithSPBAPI(destination,id);
			
			if(schema.getAttributeDefinition(_actionType400) != null)
			{	
				attrs.put(_actionType400, getActionDetailsOfUserWithSPBAPI(destination,id,_supportedActionList,false));								
			}
			
			if(schema.getAttributeDefinition(_actionType0000JSON) != null)
			{	
				attrs.put(_actionType0000JSON, getActionDetailsOfUserWithSPBAPI(destination,id,_supportedActionList,true));
			}
			
		}
		catch(Exception e)
		{
			if (log.isWarnEnabled()) {
				log.warn("Exception found while getting Action data for identity "+ id + ". Exception: " + e);
			}			
		}
	}

    public List<String> getActionDataOfEmployees(List<String> idList, JCoDestination destination,
            Schema schema) {

        List<String> actionTypeOfUser = new ArrayList<String>();
        String identity = null;

        try {
            if (schema.getAttributeDefinition(_actionType0000JSON) == null) {
                // skip the call if nothing is in the schema.
                return actionTypeOfUser;
            }

            StringBuilder infoTypeJsonString = new StringBuilder();
            prepareHeader("Actions", infoTypeJsonString);

            // Get Action Data with all the entries
            for (String id : idList) {
                StringBuilder logmsg = new StringBuilder("Building ActionData");
                logApplicationNameAndEmployeeId(id, logmsg);
                identity = id;

                if (isSPBAPINamePresent()) {
                    populateActionMapsWithSPBAPI(destination, identity);
                    String actionDetailsOfEmployeesWithSPBAPI = getActionDetailsOfEmployeesWithSPBAPI(destination, identity, _supportedActionList);
                    infoTypeJsonString.append(actionDetailsOfEmployeesWithSPBAPI);
                    continue;
                }

                populateActionMaps(destination, identity);
                String actionDetailsOfEmployees = getActionDetailsOfEmployees(destination, identity, _supportedActionList);
                infoTypeJsonString.append(actionDetailsOfEmployees);
            }

            prepareFooter(infoTypeJsonString);

            actionTypeOfUser.add(infoTypeJsonString.toString());
        }

        catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Exception found while getting Action data for identity "
                        + identity + ". Exception: ", e);
            }
        }

        return actionTypeOfUser;
    }

    public void getAddressData(Employee employee,
            Attributes<String, Object> attrs, JCoDestination destination,
            List<String> allow) {

        try {
            StringBuilder logmsg = new StringBuilder("Building Address Data");
            String id = employee.getEmployeeId();
            logApplicationNameAndEmployeeId(id, logmsg);

            _get_addrs_function.getImportParameterList().setValue("EMPLOYEENUMBER", id);

            setIntervals(_get_addrs_function, employee);

            executeAndComputeTime(destination, _get_addrs_function, false, allow);

            JCoTable addressTable = getTable(_get_addrs_function, "ADDRESS");
            if (!addressTable.isEmpty()) {
                Attributes<String, Object> addressAttrs = buildAttributesFromTable(addressTable);
                if (!Util.isEmpty(addressAttrs))
                    attrs.putAll(addressAttrs);
            }
            addressTable.clear();
        } catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Getting exception while reading address data for employee "
                        + employee + ". Exception: " + e.getMessage());
            }
        }

    }

    private String getPersonExternalId(String personnelNumber, JCoDestination destination) {
        String personExtId = null;
        try {
            List<String> fields = new ArrayList<String>();
            List<String> queryOption = new ArrayList<String>();

            fields.add("PERSONID_EXT");
            queryOption.add("PERNR = '" + personnelNumber + "'");

            List<String> personIdInfo = querySAPTable(destination, "PA0709", queryOption, fields, "DATA", null);
            if (!Util.isEmpty(personIdInfo))
                personExtId = personIdInfo.get(0);
            else if (log.isDebugEnabled() && _isSingleGet)
                log.debug("External person ID not found for an employee: " + personnelNumber);
            else if (log.isDebugEnabled()) {
                if (Util.isEmpty(empIdsWithoutExternalId))
                    empIdsWithoutExternalId = new ArrayList<String>();
                empIdsWithoutExternalId.add(personnelNumber);
            }
        } catch (ConnectorException e) {
            if (e.getMessage().contains("NOT_AUTHORIZED")) {
                skipPersonExternalIdAPICall = true;
                if (log.isWarnEnabled())
                    log.warn("InsufficientPermissionException while populating person external Id attribute. ", new InsufficientPermissionException(e));
            }
            if (log.isWarnEnabled()) {
                log.warn("Exception while fetching person external Id for an employee: " + personnelNumber, e);
            }
        }
        return personExtId;
    }

    public void getCompanyData(String companyCode,
            Attributes<String, Object> attrs, JCoDestination destination) {
        try {
            StringBuilder logmsg = new StringBuilder("Building company Data for " + companyCode);
            logApplicationNameAndEmployeeId(companyCode, logmsg);            
            attrs.put(_tableColumnAttributeMap.get("BUKRS"), companyCode);

            String compName = compCodeAndCompNamesCache.get(companyCode);

            if (!Util.isNotNullOrEmpty(compName)) {
                _get_cmpny_detail.getImportParameterList().setValue("COMPANYCODEID", companyCode);

                executeAndComputeTime(destination, _get_cmpny_detail, true, null);
                JCoStructure companyTableStructure = getStructure(_get_cmpny_detail, "COMPANYCODE_DETAIL", false);
                if (null != companyTableStructure) {
                    String companyName = companyTableStructure.getString("COMP_NAME");
                    if (Util.isNotNullOrEmpty(companyName)) {
                        attrs.put(_tableColumnAttributeMap.get("COMP_NAME"),
                                companyName);
                        // Updating the cache for future use
                        compCodeAndCompNamesCache.put(companyCode, companyName);
                    }
                    companyTableStructure.clear();
                }
            } else {
                attrs.put(_tableColumnAttributeMap.get("COMP_NAME"), compName);
            }
        } catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Getting exception while reading company data for companyCode " + companyCode + ". Exception: " + e.getMessage());
            }
        }

    }

    public void fillAttribute(Attributes<String, Object> attrs,
            String latestRecord, List<String> fields, JCoDestination destination,
            Map fieldsTable) {
        String[] recordsArray = null;
        try {
            if (log.isDebugEnabled())
                log.debug("Filling table attribute for application "
                        + _applicationName);

            if (Util.isNotNullOrEmpty(latestRecord)) {
                recordsArray = latestRecord.split("#");
                String value = null;

                int recordLength = recordsArray.length;

                for (int i = 0; i < recordLength; i++) {
                    String key = fields.get(i);

                    // Get the index of each field from the latest record
                    if (!Util.isEmpty(fieldsTable)) {
                        value = recordsArray[((Integer) fieldsTable.get(key)).intValue()];
                    } else {
                        value = recordsArray[i];
                    }

                    // Parsing date from SAP date format to server date format.
                    if (key.equals("GBDAT")) {
                        Date dob = null;
                        dob = _dateFormatter.parse(value);
                        value = _serverDateFormatter.format(dob);
                    }

                    if (Util.isNotNullOrEmpty(key) && Util.isNotNullOrEmpty(value)) {
                        if (log.isDebugEnabled())
                            log.debug("Key : " + key + " and Value : " + value);

                        // For company fields compName is fetched and filled up
                        if (key.equals("BUKRS") && !_isdisableCmpnyData) {
                            getCompanyData(value, attrs, destination);
                        } else if (key.equals("PERNR")) {
                            attrs.put(_tableColumnAttributeMap.get("PERID"), value.trim());
                        } else {
                            attrs.put(_tableColumnAttributeMap.get(key), value.trim());
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Parsing the latest record : " + latestRecord
                        + " cause exception :" + e.getMessage());
            }
        }
    }

    public String getLatestRecord(List<String> recordList, Map fieldsTable) {
        String latestRecord = null;
        String date = null;
        String tempDate = null;

        try {
            if (log.isDebugEnabled())
                log.debug("Record list is " + recordList);

            for (String record : recordList) {
                tempDate = getDateFromRecord(record, fieldsTable);
                if (null == date) {
                    latestRecord = record;
                    date = tempDate;
                } else {
                    Date currentDate = _dateFormatter.parse(date);
                    Date changedDate = _dateFormatter.parse(tempDate);

                    if (changedDate.compareTo(currentDate) < 0) {
                        latestRecord = record;
                        date = tempDate;
                    }
                }
            }
        } catch (Exception e) {
            if (log.isDebugEnabled())
                log.debug("Exception in getting latest record " + e.getMessage());
        }
        return latestRecord;
    }

    public String getDateFromRecord(String record, Map fieldsTable) {
        String dateOfRecord = null;
        String[] recordArray = null;

        try {
            if (Util.isNotNullOrEmpty(record)) {
                recordArray = record.split("#");
                int size = recordArray.length;
                // Get the date by its field index when the field positions are known
                if (!Util.isEmpty(fieldsTable)) {
                    dateOfRecord = recordArray[((Integer) fieldsTable.get("ENDDA")).intValue()];
                } else {
                    dateOfRecord = recordArray[size - 1];
                }
            }
        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("Exception for finding date in record " + record
                        + ". Exception: " + e.getMessage());
        }
        return dateOfRecord;
    }

	private void getPersonalInformation(JCoDestination destination, Schema schema, Attributes<String, Object> attrs,
			Employee employee, List<String> allow) {
		StringBuilder logmsg = new StringBuilder("Building Personal Information");
		String id = employee.getEmployeeId();
		logApplicationNameAndEmployeeId(id, logmsg);

		_get_perns_data_getlist_function.getImportParameterList().setValue("EMPLOYEENUMBER", id);

		Date start = null;
		Date end = null;
		String validStart = null;
		String validEnd = null;

		try {
			setIntervals(_get_perns_data_getlist_function, employee);
			executeAndComputeTime(destination, _get_perns_data_getlist_function, false, allow);
			JCoTable getPersTable = getTable(_get_perns_data_getlist_function, "PERSONALDATAKEY");
			try {
				if (!getPersTable.isEmpty()) {
					JCoRecordFieldIterator fields = getPersTable.getRecordFieldIterator();
					getPersTable.firstRow();
					if (fields != null) {
						while (fields.hasNextField())
						{
							JCoRecordField field = fields.nextRecordField();
							if (Util.nullSafeCaseInsensitiveEq("VALIDBEGIN", field.getName())) {
								validStart = Util.getString(field.getString());
							}
							if (Util.nullSafeCaseInsensitiveEq("VALIDEND", field.getName())) {
								validEnd = Util.getString(field.getString());
							}
						}
					}
				}

				if (Util.isNotNullOrEmpty(validStart))
					start = _serverDateFormatter.parse(validStart);
				if (Util.isNotNullOrEmpty(validEnd))
					end = _serverDateFormatter.parse(validEnd);
			} catch (Exception e) {
				throw new ConnectorException(
						"Exception in parsing validStart : " + validStart + " and validEnd : " + validEnd + " from table PERSONALDATAKEY for BAPI_PERSDATA_GETLIST " + e.getMessage(),
						e);
			}
			getPersTable.clear();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Getting exception while reading personal data for employee " + employee + " from BAPI_PERSDATA_GETLIST. Exception: " + e.getMessage(), e);
			}
		}

		_get_perns_data_getdetail_function.getImportParameterList().setValue("EMPLOYEENUMBER", id);
		List<String> attrNames = schema.getAttributeInternalOrNames();
		JCoParameterList personDataParameters = _get_perns_data_getdetail_function.getExportParameterList();
		JCoParameterFieldIterator it = null;
		if (personDataParameters != null) {
			it = personDataParameters.getParameterFieldIterator();
			JCoParameterField field;
			if (it != null) {
				while (it.hasNextField()) {
					field = it.nextParameterField();
					if (field != null) {
						String nameString = field.getName();
						if (attrNames.contains(ATTRIBUTE_MAPPER.getDisplayName(nameString))) {
							continue;
						}
						_get_perns_data_getdetail_function.getExportParameterList().setActive(nameString, false);
					}
				}
			}
		}

		_get_perns_data_getdetail_function.getImportParameterList().setValue("VALIDITYBEGIN", start);
		_get_perns_data_getdetail_function.getImportParameterList().setValue("VALIDITYEND", end);

		try {
			executeAndComputeTime(destination, _get_perns_data_getdetail_function, false, allow);
			it = personDataParameters.getParameterFieldIterator();

			JCoParameterField field;
			if (it != null) {
				while (it.hasNextField()) {
					field = it.nextParameterField();
					if (field != null) {
						String value = field.getString();
						if (Util.nullSafeEq(value, "0000-00-00")) {
							continue;
						}
						attrs.put(ATTRIBUTE_MAPPER.getDisplayName(field.getName()), value);
					}
				}
			}
			personDataParameters.clear();
		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("Getting exception while reading personal data for employee " + employee + " from BAPI_PERSDATA_GETDETAIL. Exception: " + e.getMessage(), e);
			}
		}
	}
	
	 
    /**
     * @param destination : JCo Destination  
     * @param attrs : Attributes
     * @param e : Employee Object
     * @return : true/false for valid/invalid Employee
     * @throws ConnectorException
     */
    private boolean getOrgData_InternalData(JCoDestination destination, Attributes<String, Object> attrs, Employee e)
            throws ConnectorException {

        JCoParameterList exportParameters;
        JCoStructure returnStructure;
        String returnType;
        JCoTable orgTable;

        String id = e.getEmployeeId();
        _get_data_function.getImportParameterList().setValue("EMPLOYEE_ID", id);

        StringBuilder logmsg = new StringBuilder("Building organization data");
        logApplicationNameAndEmployeeId(id, logmsg);
         EmploymentStatus empstatus = e.getStatusCode();
       
        		if (!(Util.nullSafeEq(empstatus, EmploymentStatus.INACTIVE)
                        || Util.nullSafeEq(empstatus, EmploymentStatus.RETIREE)
                        || Util.nullSafeEq(empstatus, EmploymentStatus.WITHDRAWN))) {
        	//If the employment status is neither Inactive, Retiree nor Withdrawn then execute the GET_DATA
            
            if ((Util.nullSafeEq(e.getStatus(), "FUTURE"))) {
                _get_data_function.getImportParameterList().setValue("DATE", e.getActionStartDate());
                if (log.isDebugEnabled())
                    log.debug("Date used for executing the BAPI " + _get_data_function.getName() + " is: " +e.getActionStartDate()+e.toString());
            } else {
                _get_data_function.getImportParameterList().setValue("DATE", _dateForAggregationBapi);
                if (log.isDebugEnabled()) {
                    log.debug("Date used for executing the BAPI " + _get_data_function.getName() + " is: " +_dateForAggregationBapi+e.toString());
                }
            }
            exportParameters = _get_data_function.getTableParameterList();
               if(exportParameters==null) {
                  exportParameters.setActive("PERSONAL_DATA", false);
                  exportParameters.setActive("INTERNAL_CONTROL", false);
                  exportParameters.setActive("COMMUNICATION", false);
                  exportParameters.setActive("ARCHIVELINK", false);
               }
              
                exportParameters.clear();
            try {
                executeAndComputeTime(destination, _get_data_function,true,null);

                returnStructure = getStructure(_get_data_function, "RETURN", false);
                returnType = returnStructure.getString("TYPE");
                if (returnType.compareTo("I") == 0) {
                    String code = returnStructure.getString("CODE");
                    if (Util.nullSafeEq(code, "PG251") || Util.nullSafeEq(code, "PG252")) {
                        StringBuilder msg = new StringBuilder("No organization data set so employee is skipped");
                        logApplicationNameAndEmployeeId(id, msg);
                        return false;
                    }
                }
                returnStructure.clear();

            } catch (JCoException jcoe) {
                if (log.isDebugEnabled())
                    log.debug("Error Executing[" + _get_data_function.getName() + "] for application: "
                            + _applicationName + " Exception: " + jcoe+e.toString());
                throw new ConnectorException("Error Executing[" + _get_data_function.getName()
                        + "] for application: " + _applicationName + " Exception: " + jcoe.getMessage());
            }

            StringBuilder logmssg = new StringBuilder("Building organization data with ORG_ASSIGNMENT");
            logApplicationNameAndEmployeeId(id, logmssg);

            // Now read the data from table ORG_ASSIGNMENT
            orgTable = getTable(_get_data_function, "ORG_ASSIGNMENT");
            if (!orgTable.isEmpty()) {
                // set attributes from table
                Attributes<String, Object> orgAttrs = buildAttributesFromTable(orgTable);
                if (!Util.isEmpty(orgAttrs)) {
                    // Fetch the company details using BAPI
                    if (orgAttrs.get(_tableColumnAttributeMap.get("BUKRS")) != null && !_isdisableCmpnyData) {
                        getCompanyData(orgAttrs.get(_tableColumnAttributeMap.get("BUKRS")).toString(), orgAttrs,
                                destination);
                    }

                    attrs.putAll(orgAttrs);
                }
            }
            orgTable.clear();
        }
             	
        else {
        	//Inactive, Retiree and Withdrawn employees are read with a table read
	        StringBuilder logmssg = new StringBuilder("Building organization data with table read");
	        logApplicationNameAndEmployeeId(id, logmssg);
	        if(isSPBAPINamePresent()) {
            Set<String> recordList = empOrgDetailsMap.remove(id);
	        attrs.put(_tableColumnAttributeMap.get("PERID"), id);
	        if (!Util.isEmpty(recordList)) {
	            List<String> empList = recordList.stream().collect(Collectors.toCollection(ArrayList::new));
	            if (!Util.isEmpty(empList)) {
	                String latestRecord = getLatestRecord(empList, null);
	        		fillAttribute(attrs, latestRecord, getOrgUnitFields(), destination, null);
	            }
	        }
         }
            else {
           		String todayDate = _dateFormatter.format(_serverDate);
	     		getOrgUnitDetail(id, attrs, todayDate, destination);
           	}
        }

        return true;

    }

    /**
     * Used to fetch the org unit data; active, inactive, retiree and withdrawn employees use a table read
     * @param destination : JCoDestination  
     * @param attrs : Attributes
     * @param e : Employee Object
     * @return false if the employee is to be skipped, otherwise true
     * @throws ConnectorException
     */
    private boolean getOrgDataUsingTable(JCoDestination destination, Attributes<String, Object> attrs, Employee e)
            throws ConnectorException {

        JCoParameterList exportParameters;
        JCoStructure returnStructure;
        String returnType;
        JCoTable orgTable;

        String id = e.getEmployeeId();
        _get_data_function.getImportParameterList().setValue("EMPLOYEE_ID", id);

        StringBuilder logmsg = new StringBuilder("Building organization data");
        logApplicationNameAndEmployeeId(id, logmsg);
        EmploymentStatus empstatus = e.getStatusCode();
		
		 if (!(Util.nullSafeEq(empstatus, EmploymentStatus.INACTIVE) ||
		 Util.nullSafeEq(empstatus, EmploymentStatus.RETIREE) ||
		 Util.nullSafeEq(empstatus, EmploymentStatus.WITHDRAWN) ||
		 Util.nullSafeEq(empstatus, EmploymentStatus.ACTIVE))) {
		  
		if (Util.nullSafeEq(e.getStatus(), "FUTURE")) {
            _get_data_function.getImportParameterList().setValue("DATE", e.getActionStartDate());
            if (log.isDebugEnabled())
                log.debug("Date used for executing the BAPI " + _get_data_function.getName() + " is: " +e.getActionStartDate()+e.toString());
        }
        exportParameters = _get_data_function.getTableParameterList();
           if(exportParameters==null) {
              exportParameters.setActive("PERSONAL_DATA", false);
              exportParameters.setActive("INTERNAL_CONTROL", false);
              exportParameters.setActive("COMMUNICATION", false);
              exportParameters.setActive("ARCHIVELINK", false);
           }
          
            exportParameters.clear();
        try {
            executeAndComputeTime(destination, _get_data_function,true,null);
            
            returnStructure = getStructure(_get_data_function, "RETURN", false);
            returnType = returnStructure.getString("TYPE");
            if (returnType.compareTo("I") == 0) {
                String code = returnStructure.getString("CODE");
                if (Util.nullSafeEq(code, "PG251") || Util.nullSafeEq(code, "PG252")) {
                    StringBuilder msg = new StringBuilder("No organization data set so employee is skipped");
                    logApplicationNameAndEmployeeId(id, msg);
                    return false;
                }
            }
            returnStructure.clear();

        } catch (JCoException jcoe) {
            if (log.isDebugEnabled())
                log.debug("Error Executing[" + _get_data_function.getName() + "] for application: "
                        + _applicationName + " Exception: " + jcoe+e.toString());
            throw new ConnectorException("Error Executing[" + _get_data_function.getName()
                    + "] for application: " + _applicationName + " Exception: " + jcoe.getMessage());
        }

        StringBuilder logmssg = new StringBuilder("Building organization data with ORG_ASSIGNMENT");
        logApplicationNameAndEmployeeId(id, logmssg);

        // Now read the data from table ORG_ASSIGNMENT
        orgTable = getTable(_get_data_function, "ORG_ASSIGNMENT");
        if (!orgTable.isEmpty()) {
            // set attributes from table
            Attributes<String, Object> orgAttrs = buildAttributesFromTable(orgTable);
            if (!Util.isEmpty(orgAttrs)) {
                // Fetch the company details using BAPI
                if (orgAttrs.get(_tableColumnAttributeMap.get("BUKRS")) != null && !_isdisableCmpnyData) {
                    getCompanyData(orgAttrs.get(_tableColumnAttributeMap.get("BUKRS")).toString(), orgAttrs,
                            destination);
                }

                attrs.putAll(orgAttrs);
            }
        }
        orgTable.clear();
       }
      else {
		/*
		 * Table read of the organizational assignment for Active, Inactive,
		 * Retiree and Withdrawn Employees
		 */
	        StringBuilder logmssg1 = new StringBuilder("Building organization data with table read for active and inactive employees");
	        logApplicationNameAndEmployeeId(id, logmssg1);
	        if(isSPBAPINamePresent()) {
            Set<String> recordList = empOrgDetailsMap.remove(id);
	        attrs.put(_tableColumnAttributeMap.get("PERID"), id);
	        if (!Util.isEmpty(recordList)) {
	            List<String> empList = recordList.stream().collect(Collectors.toCollection(ArrayList::new));
	            if (!Util.isEmpty(empList)) {
	                String latestRecord = getLatestRecord(empList, null);
	        		fillAttribute(attrs, latestRecord, getOrgUnitFields(), destination, null);
	            }
	        }
	        //Active employees without organization records are skipped
	        if(Util.isEmpty(recordList) && Util.nullSafeEq(empstatus, EmploymentStatus.ACTIVE)) {
	        	return false;
	        }
         }
        }

        return true;

    }
    /**
     * 
     * @return List of organizational assignment fields
     */
    private List<String> getOrgUnitFields(){
    	List<String> orgUnitField=new ArrayList<String>();
    	 orgUnitField.add("ORGEH");
         orgUnitField.add("VDSK1");
         orgUnitField.add("ABKRS");
         orgUnitField.add("SACHA");
         orgUnitField.add("SACHP");
         orgUnitField.add("WERKS");
         orgUnitField.add("PLANS");
         orgUnitField.add("GSBER");
         orgUnitField.add("BUKRS");
         orgUnitField.add("KOSTL");
         orgUnitField.add("PERSG");
         orgUnitField.add("PERSK");
         orgUnitField.add("STELL");
         orgUnitField.add("JUPER");
         orgUnitField.add("ENAME");
         orgUnitField.add("BTRTL");
         orgUnitField.add("ANSVH");
         orgUnitField.add("SACHZ");
         orgUnitField.add("SBMOD");
         orgUnitField.add("KOKRS");
         orgUnitField.add("BEGDA");
         orgUnitField.add("ENDDA");
         return orgUnitField;
    }
    

    /**
     * @param function : Jco function
     * @param e : Employee object
     * @throws ConnectorException
     */
    private void setIntervals(JCoFunction function, Employee e) throws ConnectorException {
        Object intervalLow = _intervalLow;
        Object intervalHigh = _intervalHigh;
        // Check if the status is future and the action dates are present
        if (Util.nullSafeEq(e.getStatus(), "FUTURE")
                && Util.isNotNullOrEmpty(e.getActionStartDate())
                && Util.isNotNullOrEmpty(e.getActionEndDate())){
            // set intervals from the employee action dates
        	intervalLow = e.getActionStartDate();
        	intervalHigh = e.getActionEndDate();
        }
        	function.getImportParameterList().setValue("TIMEINTERVALHIGH", intervalHigh);
            function.getImportParameterList().setValue("TIMEINTERVALLOW", intervalLow);
            if (log.isDebugEnabled())
                log.debug("Executing BAPI " + function.getName() + " with interval:" + intervalLow + " - "
                                + intervalHigh+e.toString());
    }



    /**
     * @param destination : JCo Destination
     * @param attrs : Attributes
     * @param e : Employee Object
     * @param allow : Errors allowed while executing the BAPI
     */
    private void getCommData(JCoDestination destination,Attributes<String, Object> attrs, Employee e, List<String> allow)  {
        String id = e.getEmployeeId();

        StringBuilder logmsg = new StringBuilder("Building Communication data");
        logApplicationNameAndEmployeeId(id, logmsg);
        _get_comm_detail.getImportParameterList().setValue("EMPLOYEENUMBER", id);

        try {
            setIntervals(_get_comm_detail, e);
            executeAndComputeTime(destination, _get_comm_detail,false,allow);

            JCoTable commTable = getTable(_get_comm_detail, "COMMUNICATION");
            if (!commTable.isEmpty()) {
                // set attributes from table
                Attributes<String, Object> commAttrs = new Attributes<>();
                int rows = commTable.getNumRows();
                for (int i = 0; i < rows; i++) {
                    commTable.setRow(i);

                    // First try with subtype value from COMMUNICATION_MAP
                    String subtypeCode = Util.getString(commTable.getString("SUBTYPE"));
                    String commType = COMMUNICATION_MAP.containsKey(subtypeCode)
                            ? COMMUNICATION_MAP.get(subtypeCode)
                            : Util.getString(commTable.getString("NAMEOFCOMMTYPE"));

                    String returnId = Util.getString(commTable.getString("ID"));
                    if (Util.isNotNullOrEmpty(returnId)) {
                        // Also log the value of commType
                        StringBuilder logmssg = new StringBuilder("commType [" + commType + "]");
                        logApplicationNameAndEmployeeId(id, logmssg);

                        String diaplayCommType = resolveDisplayName(commType);
                        if (!commAttrs.containsKey(diaplayCommType)) {
                            commAttrs.put(diaplayCommType, returnId);
                        }
                    }
                }
                if (!commAttrs.isEmpty()) {
                    attrs.putAll(commAttrs);
                }
            }
            commTable.clear();

        } catch (Exception e2) {
            if (log.isWarnEnabled())
                log.warn("Getting exception while reading communication data for employee " + e+". Exception: " + e2.getMessage(), e2);
        }
    }
    
    

    /**
     * @param destination : JCo Destination
     * @param id : Employee Id
     * @param position : Position
     * @param schema : Object schema
     * @return : Supervisor Id for the employee
     * @throws Exception
     */
    private String getSupervisor(JCoDestination destination, String id, String position,Schema schema) throws Exception {
        String supervisorId=null;
        switch(managerRelationshipModel) {
        case SS:
            supervisorId = getSupervisorBySSModel(destination, id,position);
            break;
        case OOSP:
            supervisorId = getSupervisorByOOSPModel(destination, id,position);
            break;
        case CUSTOMRULE:
            supervisorId = getSupervisorByCustomModel(destination, id,schema,position);
            break;   
        }

        if (log.isDebugEnabled())
            log.debug(" Supervisor id : " + supervisorId+" Employee id : "+id+" Position id : "+position);

        return supervisorId;
    }
    
  
    
    public String getSupervisorByCustomModel(JCoDestination destination,String id,Schema schema,String position) throws ConnectorException {
        String supervisorId=null;
        Map ruleContext=new HashMap();
        Object o=null;
        if (log.isDebugEnabled())
            log.debug("SAP_HR_CUSTOM_MODE is selected for employee id:- "+id+" and application name is :-"+this.getApplication().getName());
        
        String objectType=schema.getObjectType();
        if (_managerRelationshipModel.equals(ManagerRelationshipModel.CUSTOMRULE.name())) {
            ruleContext.put("application",this.getApplication());
            ruleContext.put("destination",destination);
            ruleContext.put("schema",schema);
            ruleContext.put("state", _ruleState);
            ruleContext.put("connector",this);
            ruleContext.put("employeeID",id);
            ruleContext.put("position",position);
            ruleContext.put("objectType",objectType);
        }
        try {
            o=runRule(_sapHRManagerRule,ruleContext);
        }catch(GeneralException ge) {
            if (log.isWarnEnabled())
                log.warn("Exception occurred while populating supervisor in custom manager model"+ge);
        }
        supervisorId = Util.otos(o);
        return supervisorId;
        
    }

    /**
     * getSupervisorBySSModel : If the MODE is defined as "SS" then this method
     * is used. The supervisor of the position is taken from the cache or
     * looked up in SAP.
     */
    private String getSupervisorBySSModel(JCoDestination destination, String employeeId, String employeePositionId)
        throws ConnectorException {

        if (log.isDebugEnabled()) {
            log.debug("SAP_HR_SS_MODE is selected for employee id:- " + employeeId);
        }
        String employeeManagerId = null;
        if (Util.isNotNullOrEmpty(employeePositionId)) {

            // first look in the cache for the employee
            if (!Util.isEmpty(_supervisorCache)) {
                employeeManagerId = _supervisorCache.get(employeePositionId);
                if (employeeManagerId != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Using cached copy of supervisor id [" + employeeManagerId + "] for position[" + employeePositionId +
                                "]");
                    }
                }
            }

            // if not found in the cache, then query SAP
            if (employeeManagerId == null) {
                if (isSPBAPINamePresent()) {
                    employeeManagerId = lookupSupervisorWithSPBAPI(destination, employeeId, employeePositionId);
                }
                else {
                    employeeManagerId = lookupSupervisor(destination, employeeId, employeePositionId);
                }
            }

            // cache the value we found
            if (employeeManagerId != null && _supervisorCache != null) {
                _supervisorCache.put(employeePositionId, employeeManagerId);
            }

        }

        return employeeManagerId;
    }

    /**
     * getSupervisorByOOSPModel : If the MODE is defined as "OOSP" then this
     * method is used. The determination of Manager relation is based on reading
     * the Organizational Structure and Positions then determining the holder of
     * the chief Position.
     */
    private String getSupervisorByOOSPModel(JCoDestination destination, String employeeId, String employeePositionId)
        throws ConnectorException {

        _parentOrg = null;
        String employeeManagerId = null;
        if (!Util.isEmpty(employeePositionId)) {
            if (!Util.isEmpty(_supervisorCache) && _supervisorCache.containsKey(employeePositionId)) {
                employeeManagerId = _supervisorCache.get(employeePositionId);
                if (log.isDebugEnabled()) {
                    log.debug("Using cached copy of supervisor id [" + employeeManagerId + "] for position[" + employeePositionId +
                            "]");
                }
            }
            else {
               // holds the organizational unit of the position
                String employeeOrgStructure = null;
                if (isSPBAPINamePresent()) {
                    // Get the organisational unit of which employee is a part of
                    String todayDate = _dateFormatter.format(_serverDate);
                    employeeOrgStructure = saphrServiceProvider.getOrganizationOfPosition(destination, employeePositionId, employeeId,
                            todayDate);
                }
                else {
                    employeeOrgStructure = getOrganizationOfPosition(destination, employeePositionId, employeeId);
                }

                // get Chief position along with orgStructure
                if (Util.isNotNullOrEmpty(employeeOrgStructure)) {
                    employeeManagerId = getSupervisorOfEmployee(destination, employeePositionId, employeeOrgStructure, employeeId);
                }
                if (log.isDebugEnabled()) {
                    log.debug("Employee ID | " + employeeId + " and Supervisor(s) | " + employeeManagerId + " and application name is :-" +
                            this.getApplication().getName());
                }
                if (Util.isNullOrEmpty(employeeManagerId)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Employee ID | " + employeeId +
                                " have no supervisor and parent organization and application name is :-" +
                                this.getApplication().getName());
                    }
                }
                // cache the value in case we asked for a null too
                if (_supervisorCache != null) {
                    _supervisorCache.put(employeePositionId, employeeManagerId);
                }
            }
        }

        return employeeManagerId;
    }

    private String getSupervisorOfEmployee(JCoDestination destination, String employeePositionId, String employeeOrgStructure,
            String employeeId) throws ConnectorException {

        String managerId = null;
        // 1. Get chief associated with employee
        /*
         * temperory holds the detail of chief position
         */
        String chiefPosition = null;
        if (isSPBAPINamePresent()) {
            chiefPosition = getChiefPositionWithSPBAPI(destination, employeeOrgStructure, employeePositionId, employeeId);
        }
        else {
            chiefPosition = getChiefPosition(destination, employeeOrgStructure, employeePositionId, employeeId);
        }
        if (!Util.isNullOrEmpty(chiefPosition)) {
            if (chiefPosition.equals(employeePositionId)) {
                // Employee is chief position holder so check for his parent
                // Organization
                if (log.isDebugEnabled()) {
                    log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, employeeOrgStructure) +
                            " employee is chief of current organization. So proceeding to check parent organization. ");
                }
                if (isSPBAPINamePresent()) {
                    String currentDate = getTodaysDateFormatted();
                    _parentOrg = saphrServiceProvider.getParentOrganization(destination, currentDate, employeeOrgStructure,
                            employeePositionId, employeeId);
                }
                else {
                    _parentOrg = getParentOrganization(destination, employeeOrgStructure, employeePositionId, employeeId);
                }
                // If employee does not have a parent organization, then
                // no manager.
                if (Util.isNullOrEmpty(_parentOrg)) {
                    managerId = null;
                    if (log.isDebugEnabled()) {
                        log.debug(this.getEmployeeOOSPDetails(employeeId, chiefPosition, employeeOrgStructure) +
                                " Employee have no supervisor and parent organization and application name is :-" +
                                this.getApplication().getName());
                    }
                }
                else {
                    if (log.isDebugEnabled()) {
                        log.debug(this.getEmployeeOOSPDetails(employeeId, chiefPosition, employeeOrgStructure) +
                                " have a parent organization=" + _parentOrg);
                    }
                    // Recursively invoke for determining the supervisor in the
                    // parent organization.
                    managerId = getSupervisorOfEmployee(destination, employeePositionId, _parentOrg, employeeId);
                }
            }
            else {
                if (isSPBAPINamePresent()){
                // Employee is not chief, so get the holder position of chief
                // & get the name of holder position.
                  managerId = getEmployeePositionRelationWithSPBAPI(destination, chiefPosition,
                          employeeOrgStructure,employeePositionId,employeeId);
                }
                else{
                managerId = getEmployeePositionRelation(destination, chiefPosition,
                        employeeOrgStructure,employeePositionId, employeeId);
                }
            }
        }
        return managerId;
    }

    private String getEmployeePositionRelation(JCoDestination destination, String chiefPosition, String orgUnit,
            String employeePositionId, String id) throws ConnectorException {

        String todayDate = _dateFormatter.format(_serverDate);
        String supervisorEmployeID = null;
        List<String> activeSupervisor = new ArrayList<String>();
        List<String> fields = new ArrayList<String>();
        fields.add("SOBID");
        fields.add("BEGDA");
        List<String> options = new ArrayList<String>();
        options.add(" OTYPE = 'S' ");
        options.add(" PLVAR = '01' ");
        options.add(" RELAT = '008' ");
        options.add(" SCLAS = 'P' ");
        options.add(this.createQueryString("ENDDA >= '", todayDate));
        options.add(this.createQueryString("OBJID = '", chiefPosition));
        List<String> postionTextResultData = new ArrayList<String>();
        JCoFunction readTable;
        readTable = this.initiliazeParams(destination, "HRP1001", options, fields, "#");
        this.executeFunction(destination, readTable);
        Map<String, Integer> fieldsTable = this.returnFieldMap(readTable);
        postionTextResultData = this.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
        if (!Util.isEmpty(postionTextResultData)) {
            for (String postion : Util.iterate(postionTextResultData)) {
                if (Util.isNotNullOrEmpty(postion)) {
                    String postionDetails[] = postion.split("#");
                    String supervisor = postionDetails[fieldsTable.get("SOBID")];
                    String startDate = postionDetails[fieldsTable.get("BEGDA")];

                    this.populateSupervisorForFutureData(supervisor, startDate);
                    if (!Util.isEmpty(supervisor) && !Util.isEmpty(startDate)) {
                        if (startDate.compareTo(todayDate) > 0) {
                            if (log.isDebugEnabled()) {
                                log.debug("supervisor=" + supervisor + "#effectiveDate=" + startDate + " is future dated");
                            }
                            continue;
                        }
                        activeSupervisor.add(supervisor.trim());
                    }
                }
            }
            if (!Util.isEmpty(activeSupervisor)) {
                supervisorEmployeID = activeSupervisor.get(activeSupervisor.size() - 1);
            }
            else {
                // No active supervisor, so look in the parent organization.
                supervisorEmployeID = getSupervisorOfParentOrg(destination, orgUnit, employeePositionId, id);
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(id, employeePositionId, orgUnit) + " chiefposition [" + chiefPosition +
                        "] not holding any employee");
            }
            supervisorEmployeID = getSupervisorOfParentOrg(destination, orgUnit, employeePositionId, id);
        }
        if (log.isDebugEnabled()) {
            log.debug(this.getEmployeeOOSPDetails(id, employeePositionId, orgUnit) + "having active supervisor" + activeSupervisor);
        }
        if (log.isDebugEnabled()) {
            log.debug("Employee id=" + id + " supervisor id=" + supervisorEmployeID);
        }

        return supervisorEmployeID;
    }

    private String getEmployeePositionRelationWithSPBAPI(JCoDestination destination, String chiefPosition, String orgUnit, String employeePositionId, String id) throws ConnectorException {
        String todayDate = _dateFormatter.format(_serverDate);
        String supervisorEmployeID = null;
        List<String> activeSupervisor = new ArrayList<String>();

        //Get the supervisor for given chief position
        List<String> postionTextResultData = new ArrayList<String>();
        postionTextResultData = saphrServiceProvider.getSupervisorOfChiefPosition(destination, chiefPosition, todayDate);
        if (!Util.isEmpty(postionTextResultData)) {
            for (String postion : Util.iterate(postionTextResultData)) {
                if (Util.isNotNullOrEmpty(postion)) {
                    String postionDetails[] = postion.split("#");
                    String supervisor = postionDetails[0];
                    String startDate = postionDetails[1];

                    this.populateSupervisorForFutureData(supervisor, startDate);
                    if (!Util.isEmpty(supervisor) && !Util.isEmpty(startDate)) {
                        if (startDate.compareTo(todayDate) > 0) {
                            if (log.isDebugEnabled()) {
                                log.debug("supervisor=" + supervisor + "#effectiveDate=" + startDate + " is future dated");
                            }
                            continue;
                        }
                        activeSupervisor.add(supervisor.trim());
                    }
                }
            }
            if (!Util.isEmpty(activeSupervisor)) {
                supervisorEmployeID = activeSupervisor.get(activeSupervisor.size() - 1);
            }
            else {
                // No active supervisor, so look in the parent organization.
                supervisorEmployeID = getSupervisorOfParentOrg(destination, orgUnit, employeePositionId, id);
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(id, employeePositionId, orgUnit) + " chiefposition [" + chiefPosition +
                        "] not holding any employee");
            }
            supervisorEmployeID = getSupervisorOfParentOrg(destination, orgUnit, employeePositionId, id);
        }
        if (log.isDebugEnabled()) {
            log.debug(this.getEmployeeOOSPDetails(id, employeePositionId, orgUnit) + "having active supervisor" + activeSupervisor);
        }
        log.debug("Employee id=" + id + " supervisor id=" + supervisorEmployeID);

        return supervisorEmployeID;
    }

    private String getSupervisorOfParentOrg(JCoDestination destination, String orgUnit, String employeePositionId,
            String employeeId) throws ConnectorException {
        String parentOgrUnit = null; // for holding parent organization id
        String supervisorEmployeID = null;
        if (log.isDebugEnabled()) {
            log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                    " is having future hired supervisor need to check with parent organization.");
        }
        if (isSPBAPINamePresent()) {
                String currentDate = getTodaysDateFormatted();
                parentOgrUnit = saphrServiceProvider.getParentOrganization(destination, currentDate, orgUnit,
                        employeePositionId, employeeId);
        }
        else {
        parentOgrUnit = getParentOrganization(destination, orgUnit, employeePositionId, employeeId); }

        if (log.isDebugEnabled()) {
            log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) + " Parent Organization Id =" +
                    parentOgrUnit);
        }
        if (!Util.isNullOrEmpty(parentOgrUnit)) {
            supervisorEmployeID = getSupervisorOfEmployee(destination, employeePositionId, parentOgrUnit, employeeId);
        }
        return supervisorEmployeID;
    }

    private String getChiefPosition(JCoDestination destination, String orgUnit, String employeePositionId, String employeeId)
            throws ConnectorException {
        String todayDate = _dateFormatter.format(_serverDate);
        String chiefPosition = null;
        List<String> fields = new ArrayList<String>();
        fields.add("SOBID");
        List<String> options = new ArrayList<String>();
        options.add(" OTYPE = 'O' ");
        options.add(" PLVAR = '01' ");
        options.add(" RELAT = '012' ");
        options.add(this.createQueryString("ENDDA >= '", todayDate));
        options.add(this.createQueryString("OBJID ='", orgUnit));
        List<String> postionTextResultData = new ArrayList<String>();
        postionTextResultData = this.querySAPTable(destination, "HRP1001", options, fields, "DATA");
        if (!Util.isEmpty(postionTextResultData)) {
            chiefPosition = postionTextResultData.get(0);
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) + " have chief position =" +
                        chiefPosition);
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                        " does not have chief proceeding to parent organization.");
            }
            if (null == postionTextResultData) {
                orgUnit = this.getParentOrganization(destination, orgUnit, chiefPosition, employeeId);
                if (Util.isNullOrEmpty(orgUnit)) {
                    if (log.isDebugEnabled()) {
                        log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                                " Returning null because no organization is there.");
                    }
                    chiefPosition = null;
                }
                else {
                    chiefPosition = getChiefPosition(destination, orgUnit, employeePositionId, employeeId);
                }
            }
        }
        return chiefPosition;
    }

    public String getChiefPositionWithSPBAPI(JCoDestination destination, String orgUnit, String employeePositionId, String employeeId)
            throws ConnectorException {
        String todayDate = _dateFormatter.format(_serverDate);
        String chiefPosition = null;
        List<String> postionTextResultData = saphrServiceProvider.getChiefPosition(destination, orgUnit, todayDate);
        if (!Util.isEmpty(postionTextResultData)) {
            chiefPosition = postionTextResultData.get(0);
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) + " have chief position =" +
                        chiefPosition);
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                " does not have chief proceeding to parent organization.");
            }
            if (null == postionTextResultData) {
                String currentDate = getTodaysDateFormatted();
                orgUnit = saphrServiceProvider.getParentOrganization(destination, currentDate, orgUnit, chiefPosition, employeeId);
                if (Util.isNullOrEmpty(orgUnit)) {
                    if (log.isDebugEnabled()) {
                        log.debug(this.getEmployeeOOSPDetails(employeeId, employeePositionId, orgUnit) +
                                " Returning null because no organization is there.");
                    }
                    chiefPosition = null;
                }
                else {
                    chiefPosition = getChiefPositionWithSPBAPI(destination, orgUnit, employeePositionId, employeeId);
                }
            }
        }
        return chiefPosition;
    }

	/**
	 * This function will return the PERNR parent organization 
	 * @param destination - JCO Serverdetails
	 * @param orgUnit - Organization id 
	 * @param position - PERNR's position-id
	 * @param id - PERNR id,which we are processing
	 * @return parent organization id
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getParentOrganization(JCoDestination destination, String orgUnit, String position, String id) throws ConnectorException {

	
		String parentOrg = null; 
		// Retrieve today's date
		String currentDate = getTodaysDateFormatted();

		// Fields to be selected
		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");

		// Add condition to selecting HRP1001 table
		List<String> options = new ArrayList<String>();
		options.add(" OTYPE = 'O' ");
		options.add(" PLVAR = '01' ");
		options.add(" RSIGN = 'A' ");
		options.add(" RELAT = '002' ");
		options.add(" SCLAS = 'O' ");
		options.add(createQueryString("ENDDA >= '", currentDate));
		options.add(createQueryString("BEGDA <= '", currentDate));
		options.add(createQueryString("OBJID ='", orgUnit));

		List<String> postionTextResultData = new ArrayList<String>();

		// Execute the Query 
		postionTextResultData = querySAPTable(destination, "HRP1001", options, fields, "DATA");

		// Get the parent organization id from the result
		if (!Util.isEmpty(postionTextResultData)) {
			// Only picking the 1st since there should only be one value
			parentOrg = postionTextResultData.get(0);
		}

		if (log.isDebugEnabled()) {
			log.debug(getEmployeeOOSPDetails(id, position, orgUnit) + " have a Parent Organization=" +  parentOrg);
		}

		return parentOrg;

	}

	
	
	
	/**
	 * Returns the organization id the given position belongs to
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getOrganizationOfPosition(JCoDestination destination, String position, String id) throws ConnectorException {

		String orgUnitForPosition = null;; 

		// Retrieve today's date
		String todayDate = _dateFormatter.format(_serverDate);

		// Query HRP1001 for the position
		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");

		// Add condition to selecting HRP1001 table
		List<String> options = new ArrayList<String>();
		options.add(" OTYPE = 'S' ");
		options.add(" PLVAR = '01' ");
		options.add(" RELAT = '003' ");
		options.add(" SCLAS = 'O' ");
		options.add(createQueryString("ENDDA >= '", todayDate));
		options.add(createQueryString("OBJID = '", position));

		List<String> postionAndDateTextResultData = new ArrayList<String>();
		
		// Execute the Query 
		postionAndDateTextResultData = querySAPTable(destination, "HRP1001", options, fields, "DATA", null);

		// Get the org id from the result
		if (!Util.isEmpty(postionAndDateTextResultData)) {
			// Only picking the 1st since there should only be one value
			orgUnitForPosition = postionAndDateTextResultData.get(0);
		}

		if (log.isDebugEnabled()) {
			log.debug(getEmployeeOOSPDetails(id, position, orgUnitForPosition));
		}

		return orgUnitForPosition;

	}
	
	
	/**
	 * This function will return the Employee's mandetory fields  
	 * @param id - PERNR id,which we are processing
	 * @param position - PERNR's position-id
	 * @param orgUnit - Organization id 
	 * @return - String object
	 */
	@ConnectorTraceable
	public static String getEmployeeOOSPDetails(String id, String position, String orgUnit) {
		
		String details = null;
		
		if(Util.isNotNullOrEmpty(id) || Util.isNotNullOrEmpty(position) || Util.isNotNullOrEmpty(orgUnit)) {
			details =  "[Employee id= "+id +", Position id= "+position +", Organization id = "+orgUnit +"]";
		} else {
			details =  "[Employee id= "+id+"]";
		}
		
		return details;
	}
	
	@ConnectorTraceable(catchAndWrap=false)
	private String getPositionID(List<String> postionAndDateTextResultData) {
		
		
		String positionId = null;
		String id = null;
		String date = null;
		
		//Iterating all the retrived positions
		for (String postion : Util.iterate(postionAndDateTextResultData)) {

			if(Util.isNotNullOrEmpty(postion)) {
				try {
					
					//Parsing the position and position date to get the 
					//most recent position.
					String [] postionDetails = postion.split("#");
					id = postionDetails[0];
					String tempDate = postionDetails[1];
					
					//BEGDA is one of the mandetory fields while
					//retriving the positions,so still we are validating
					//these filed again. positionId and tempDate should not be null
					//at any point of time
					if(!Util.isEmpty(id) && !Util.isEmpty(tempDate)) {
						
						//Any Date will be in the later date when compared to null
						if(Util.isNullOrEmpty(date)) {
							date = tempDate;
							positionId = id;
							continue;
						} else {
							Date currentDate   = _dateFormatter.parse(date);
							Date changedDate   = _dateFormatter.parse(tempDate);
							if(changedDate.compareTo(currentDate) > 0) {
								date = tempDate;
								positionId = id;
							}
						}
					}
					
				} catch (Exception e) {
					if (log.isWarnEnabled()) {
						log.warn("Exception occurred while getting position id"+e);
					}
				}
			}
		}
		
		
		return positionId;
	}

	/**
	 * Gets the full description of an employees organization.
	 * <p>
	 * Tries to do a look up if no cache is specified
	 * 
	 * @return Gets the full description of an employees organization
	 * 
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullOrgDescription(JCoDestination destination, String id)
			throws ConnectorException {

		String description = null;

		if (id != null) {
			if (_organizationCache != null) {
				description = _organizationCache.get(id);
			}
			
			if (description == null) {
				description = getDescriptionFromHRP1000(destination, "O", "01", id);
			}

			if (description != null && _organizationCache != null) {
				_organizationCache.put(id, description);
			}

		}

		return description;

	}

	/**
	 * Gets the full description of an employees job type.
	 * <p>
	 * Tries to do a look up if no cache is specified
	 * 
	 * @return an employees job description
	 * 
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullJobDescription(JCoDestination destination, String id)
			throws ConnectorException {

		String description = null;

		if (id != null) {
			if (_jobCache != null) {
				description = _jobCache.get(id);
			}
			
			if (description == null) {
				description = getDescriptionFromHRP1000(destination, "C", "01", id);
			}

			if (description != null && _jobCache != null) {
				_jobCache.put(id, description);
			}

		}

		return description;

	}

	/**
	 * Gets the full description of an employees position.
	 * <p>
	 * Tries to do a look up if no cache is specified
	 * 
	 * @return an employees position description
	 * 
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullPositionDescription(JCoDestination destination, String id)
			throws ConnectorException {

		String description = null;

		if (id != null) {
			if (_positionCache != null) {
				description = _positionCache.get(id);
			}
			
			if (description == null) {
				description = getDescriptionFromHRP1000(destination, "S", "01", id);
			}

			if (description != null && _positionCache != null) {
				_positionCache.put(id, description);
			}

		}

		return description;

	}
	
	/**
	 * Query the organization's description text
	 * <p>
	 * 
	 * @return the org description text
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullOrgDescriptionWithSPBAPI(JCoDestination destination, String id,String date,String lang)
			throws ConnectorException {
		
		String description = null;
		if(Util.isEmpty(orgDescriptionCache))
			orgDescriptionCache = saphrServiceProvider.getDescriptionFromHRP1000(destination, "O", "01", date,lang);
		Set<String> descList = orgDescriptionCache.get(id);
		if(Util.size(descList)>0)
		{
			description = descList.stream().findFirst().get();
			if(Util.size(descList)>1)
			{
				if (log.isWarnEnabled())
					log.warn("More than one description found for for otype o and id:"+id);
			}
		}
		else
			if (log.isDebugEnabled())
				log.debug("Description not found for otype o and id:"+id);
	
		return description;

	}
	
	
	/**
	 * Query the job description text
	 * <p>
	 * 
	 * @return the job description text
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullJobDescriptionWithSPBAPI(JCoDestination destination, String id,String date,String lang)
			throws ConnectorException {
		
		String description = null;
		if(Util.isEmpty(jobDescriptionCache))
			jobDescriptionCache = saphrServiceProvider.getDescriptionFromHRP1000(destination, "C", "01", date,lang);
		Set<String> descList = jobDescriptionCache.get(id);
		if(Util.size(descList)>0)
		{
			description = descList.stream().findFirst().get();
			if(Util.size(descList)>1)
			{
				if (log.isWarnEnabled())
					log.warn("More than one description found for for otype C and id:"+id);
			}
		}
		else
			if (log.isDebugEnabled())
				log.debug("Description not found for otype C and id:"+id);
	
		return description;

	}
	
	
	/**
	 * Query the position description text
	 * <p>
	 * 
	 * @return the position description text
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getFullPositionDescriptionWithSPBAPI(JCoDestination destination, String id,String date,String lang)
			throws ConnectorException {
		
		String description = null;
		if(Util.isEmpty(positionDescriptionCache))
			positionDescriptionCache = saphrServiceProvider.getDescriptionFromHRP1000(destination, "S", "01", date,lang);
		Set<String> descList = positionDescriptionCache.get(id);
		if(Util.size(descList)>0)
		{
			description = descList.stream().findFirst().get();
			if(Util.size(descList)>1)
			{
				if (log.isWarnEnabled())
					log.warn("More than one description found for for otype S and id:"+id);
			}
		}
		else
			if (log.isDebugEnabled())
				log.debug("Description not found for otype S and id:"+id);
	
		return description;

	}
	
	
	
	/**
	 * Query the HRP1000 description text of the given object type and id
	 * <p>
	 * 
	 * @return the description text
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String getDescriptionFromHRP1000(JCoDestination destination, String otype,
			String plvar, String id) throws ConnectorException {

		String description = null;
		List<String> fields = new ArrayList<String>();
		fields.add("STEXT");

		List<String> conditions = new ArrayList<String>();
		conditions.add("PLVAR = '" + plvar + "'");
		conditions.add("OTYPE = '" + otype + "'");
		conditions.add("OBJID = '" + id + "'");
		conditions.add("ENDDA >= '" + getTodaysDateFormatted() + "'");
		conditions.add("LANGU = '" + getLanguage() + "'");
		
		List<String> descriptions = querySAPTable(destination, "HRP1000",
				conditions, fields, "DATA");
		
		
		if(Util.size(descriptions)>0)
		{
			//there should only be one first
			description = descriptions.get(0);
			if(Util.size(descriptions)>1)
			{
				if (log.isWarnEnabled())
					log.warn("More then one description found for for "+otype+" id:"+id);
			}
		}
		else
			if (log.isDebugEnabled())
				log.debug("Description not found for "+otype+" id:"+id);

		return description;
	}

	/**
	 * This function will lookup for the supervisor for the PERNR
	 * @param destination - JCO Destination
	 * @param id - PERNR id
	 * @param position - PERNR's position
	 * @return String -Employee supervisor
	 * @throws ConnectorException
	 */
	@ConnectorTraceable(catchAndWrap=true)
	private String lookupSupervisor(JCoDestination destination, String id, String position) throws ConnectorException {

		String supervisorId = null;
		try {

			String currentDate = getTodaysDateFormatted();

			List<String> fields = new ArrayList<String>();
			fields.add("SOBID");

			List<String> conditions = new ArrayList<String>();
			conditions.add(" OTYPE = 'S' ");
			conditions.add(" RELAT = '002' ");
			conditions.add(createQueryString("OBJID = '", position));
			conditions.add(" PLVAR = '01' ");
			conditions.add(" ISTAT = '1' ");
			conditions.add(" RSIGN = 'A' ");
			conditions.add(createQueryString("ENDDA >= '", currentDate));
			conditions.add(createQueryString("BEGDA <= '", currentDate));

			// Retrieve the supervisor Position
			List<String> supervisorPositions = querySAPTable(destination, "HRP1001", conditions, fields, "DATA");

			if(!Util.isEmpty(supervisorPositions))	{
				if(Util.size(supervisorPositions)>0) {
					String supervisorPosition = getOneValue(supervisorPositions, "supervisorPosition", id);

					if (Util.isNotNullOrEmpty(supervisorPosition)) {

						if (log.isDebugEnabled()) {
							log.debug("SupervisorPosition resolved["
									+ supervisorPosition + "]");
						}

						// Create query to retrieve supervisor from the position
						conditions.clear();
						fields.clear();
						fields.add("SOBID");
						fields.add("BEGDA");
						conditions.add(" OTYPE = 'S' ");
						conditions.add(" RELAT = '008' ");
						conditions.add(createQueryString("OBJID = '", supervisorPosition));
						conditions.add(" PLVAR = '01' ");
						conditions.add(" ISTAT = '1' ");
						conditions.add(" RSIGN = 'A' ");
						conditions.add(createQueryString("ENDDA >= '", currentDate));

						JCoFunction readTable = initiliazeParams(destination, "HRP1001", conditions, fields, "#");

						// Execute Query
						executeFunction(destination, readTable);

						Map fieldsTable = returnFieldMap(readTable);

						// Get the query output
						List<String> supervisorIdList = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
						
						//There should only one supervisor associated with the supervisor position.
						if(!Util.isEmpty(supervisorIdList))	{

							
							List<String> supervisorIds = populateFutureDataManagerForSSModel(supervisorIdList, fieldsTable);

							//Validate the returned supervisor for the supervisor position
							supervisorId = getOneValue(supervisorIds, "supervisor", supervisorPosition);

							if (!Util.isEmpty(supervisorId)) {

								if (log.isDebugEnabled()) {
									log.debug("SupervisorId resolved["
											+ supervisorId + "] for ["
											+ id + "].");
								}

							} else {
								if (log.isWarnEnabled()) {
									log.warn("SupervisorId NOT resolved["
											+ supervisorPosition
											+ "] for [" + id + "].");
								}
							}
							
						} else {
							if (log.isWarnEnabled()) {
								log.warn("Supervisor is not associated with the position id "+supervisorPosition);
							}
						}
					} else {
						if (log.isWarnEnabled()) {
							log.warn("SupervisorPosition(2) NOT resolved["
									+ supervisorPosition + "] for [" + id
									+ "].");
						}
					}

				} else {
					if (log.isWarnEnabled()) {
						log.warn("SupervisorPosition(1) NOT resolved for employee ["
								+ id + "] and position["+position+"]");
					}
				}
			} else {
				if (log.isWarnEnabled()) {
					log.warn("Supervisor Positions List is null");
				}
			}

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Getting exception while populating future data manager : "+e);
			}
			throw new ConnectorException("Getting exception while populating future data manager : "+e);
		}

		return supervisorId;

	}

    private String lookupSupervisorWithSPBAPI(JCoDestination destination, String id, String position) throws ConnectorException {
        String supervisorId = null;

        try {
            String currentDate = this.getTodaysDateFormatted();
            List<String> supervisorPositions = this.saphrServiceProvider.getSupervisorPositions(position, currentDate, destination);
            if (!Util.isEmpty(supervisorPositions)) {
                if (Util.size(supervisorPositions) > 0) {
                    String supervisorPosition = this.getOneValue(supervisorPositions, "supervisorPosition", id);
                    if (Util.isNotNullOrEmpty(supervisorPosition)) {
                        log.debug("SupervisorPosition resolved[" + supervisorPosition + "]");
                        List<String> supervisorIdList = this.saphrServiceProvider.getSupervisorIds(supervisorPosition, currentDate, destination);
                        if (!Util.isEmpty(supervisorIdList)) {
                            List<String> supervisorIds = this.populateFutureDataManagerForSSModel(supervisorIdList, null);
                            supervisorId = this.getOneValue(supervisorIds, "supervisor", supervisorPosition);
                            if (!Util.isEmpty(supervisorId)) {
                                log.debug("SupervisorId resolved[" + supervisorId + "] for [" + id + "].");
                            } else {
                                log.warn("SupervisorId NOT resolved[" + supervisorPosition + "] for [" + id + "].");
                            }
                        } else {
                            log.warn("Supervisor is not associated with the position id " + supervisorPosition);
                        }
                    } else {
                        log.warn("SupervisorPosition(2) NOT resolved[" + supervisorPosition + "] for [" + id + "].");
                    }
                } else {
                    log.warn("SupervisorPosition(1) NOT resolved for employee [" + id + "] and position[" + position + "]");
                }
            } else {
                log.warn("Supervisor Positions List is null for id " + id);
            }
        } catch (Exception e) {
            log.error("Getting exception while populating future data manager : " + e);
            throw new ConnectorException("Getting exception while populating future data manager : " + e);
        }

        return supervisorId;
    }

    private void executeFunction(JCoDestination dest, JCoFunction function, List<String> allowError) throws ConnectorException {
        try {
            function.execute(dest);
            JCoStructure returnStructure = this.getStructure(function, "RETURN", false);
            if (returnStructure != null) {
                String msg = returnStructure.getString("MESSAGE");
                String type = returnStructure.getString("TYPE");
                if (this.isErrorType(type)) {
                    String error = returnStructure.getString("NUMBER");
                    if (allowError == null || !allowError.contains(error)) {
                        throw new ConnectorException("Exception executing function[" + function.getName() + "] Msg [" + msg + "]");
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("Skipping error code [" + error + "] for function[" + function.getName() + "]");
                    }
                } else if (Util.getString(msg) != null && type.equals("W") && log.isWarnEnabled()) {
                    log.warn("Warning from SAP while executing function [" + function.getName() + "]" + msg);
                }
            }

        } catch (JCoException e) {
            throw new ConnectorException(e);
        }
    }

    private void initializeServerDate(JCoDestination destination) throws ConnectorException {
        try {
            JCoFunction getDetail = this.getFunction(destination, "MSS_GET_SY_DATE_TIME");
            if (null != getDetail) {
                this.executeFunction(destination, getDetail);
                this._serverDate = (Date)getDetail.getExportParameterList().getValue("SAPDATE");
                Object time = getDetail.getExportParameterList().getValue("SAPTIME");
                Date tempDate = (Date)time;
                this._serverDate.setHours(tempDate.getHours());
                this._serverDate.setMinutes(tempDate.getMinutes());
                this._serverDate.setSeconds(tempDate.getSeconds());
                this._dateForAggregationBapi = this._serverDateFormatter.format(this._serverDate);
                if (log.isDebugEnabled()) {
                    log.debug("Server's current Date is : " + this._dateForAggregationBapi);
                }
            }

        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("Error occurred while fetching Server's Date", e);
            }

            throw new ConnectorException("Error occurred while fetching Server's Date " + e.getLocalizedMessage(), e);
        }
    }

    private void getLowInterval(JCoDestination destination) throws ConnectorException {
        String intervalLowStr = this.getStringAttribute("intervalStartDate");
        if (intervalLowStr != null) {
            try {
                this._intervalLow = Util.stringToDate(intervalLowStr);
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Unable to parse TIMEINTERVALLOW. Defaulting to current Date." + intervalLowStr, e);
                }

                this._intervalLow = new Date();
            }
        } else {
            this._intervalLow = this._serverDate;
        }

        if (log.isDebugEnabled()) {
            log.debug("Low interval is set to " + this._intervalLow + " for application " + this._applicationName);
        }

    }

    private void getHighInterval(JCoDestination destination) throws ConnectorException {
        String intervalHighStr = this.getStringAttribute("intervalEndDate");
        if (intervalHighStr != null) {
            try {
                this._intervalHigh = Util.stringToDate(intervalHighStr);
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Unable to parse TIMEINTERVAHIGH. Defaulting to current Date." + intervalHighStr, e);
                }

                this._intervalHigh = new Date();
            }
        } else {
            this._intervalHigh = this._serverDate;
        }

        if (log.isDebugEnabled()) {
            log.debug("High interval is set to " + this._intervalHigh + " for application " + this._applicationName);
        }

    }

    private String getTodaysDateFormatted() {
        return this._dateFormatter.format(new Date());
    }

    private String getOneValue(List<String> listOfValues, String type, String id) {
        String val = null;
        if (!Util.isEmpty(listOfValues)) {
            // Drop duplicates before picking the first value
            if (listOfValues.size() > 1) {
                ArrayList<String> newList = new ArrayList<>();
                Iterator<String> iterator = listOfValues.iterator();

                while(iterator.hasNext()) {
                    String v = iterator.next();
                    if (!newList.contains(v)) {
                        newList.add(v);
                    }
                }

                listOfValues = newList;
            }

            if (listOfValues.size() > 0) {
                val = listOfValues.get(0);
            }

            if (listOfValues.size() > 1 && log.isWarnEnabled()) {
                log.warn("More than one value returned for[" + type + "] (" + Util.listToCsv(listOfValues) + ") while processing id[" + id + "]");
            }

            if (listOfValues.isEmpty() && log.isWarnEnabled()) {
                log.warn("[" + type + "] not returned for[" + id + "]");
            }
        } else if (log.isWarnEnabled()) {
            log.warn("[" + type + "] not returned for[" + id + "] was null");
        }

        return val;
    }

    private void executeAndComputeTime(JCoDestination dest, JCoFunction function, Boolean isDirectAPICall, List<String> allowError) throws ConnectorException, JCoException {
        StopWatch sw = null;
        if (log.isDebugEnabled()) {
            sw = new StopWatch();
            sw.start();
        }

        if (isDirectAPICall) {
            function.execute(dest);
        } else {
            this.executeFunction(dest, function, allowError);
        }

        if (log.isDebugEnabled()) {
            sw.stop();
            if (this.emplCount == 1) {
                log.debug("Time taken to execute BAPI " + function.getName() + " is " + sw.getTime() + " MilliSeconds");
            }
        }

    }

    private void updateCommunicationMap() {
        Map<String, String> commConfigMap = (Map)this.getAttribute("commConfig");
        if (commConfigMap != null) {
            Iterator iterator = commConfigMap.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<String, String> entry = (Entry)iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (Util.isNotNullOrEmpty(value) && this.COMMUNICATION_MAP.containsKey(key)) {
                    this.COMMUNICATION_MAP.put(key, value);
                }
            }
        }

    }

    public ResourceObject getObject(String objectType, String identity, Map<String, Object> options, Map<String, Object> state) throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException {
        ResourceObject object = null;
        Schema schema = null;
        this.setisSAPUpgradedFeatureFlagValue();

        try {
            schema = this.getSchema(objectType);
        } catch (Exception e) {
            if (null == schema) {
                throw new SchemaNotDefinedException("Schema not found in getObject");
            }
        }

        try {
            this.upgrade();
            this.isNativeIdentityCP = this.isNativeIdentityCP(schema);
            if (!Util.isNotNullOrEmpty(identity)) {
                if (log.isErrorEnabled()) {
                    log.error("Id : " + identity + " not found in getObject");
                }

                if (this._isSingleGet) {
                    throw new ObjectNotFoundException(identity);
                }
            } else {
                if (null == this._destination) {
                    this._destination = this.connect();
                    this.initializeAllAttributes(this._destination);
                    this.initializeManagerRelationshipModel(schema);
                }

                if (this.isAccount(schema)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Getting details for employee " + identity);
                    }

                    if (!this._isSingleGet && !this._isDeltaAggregation && !this._isPartitionAggregation) {
                        this._isSingleGet = true;
                    }

                    object = this.getObjectBasedOnNativeIdentity(identity, schema, state);
                }
            }
        } catch (ObjectNotFoundException e) {
            throw new ObjectNotFoundException((new Message("getObject_saphr_error", new Object[]{identity})).getLocalizedMessage());
        } catch (Exception e) {
            this.saphrExceptionHandlerService.handleException(e, (String)null, ISAPHRExceptionHandlerService.ExceptionOperationTypes.GETOBJECT);
        }

        return object;
    }

    private boolean getImprovedCPRelationFlag() {
        boolean improvedCPRelation = this.getBooleanAttribute("improvedCPRelation");
        if (!improvedCPRelation && Util.isIdentityNow()) {
            improvedCPRelation = Util.otob(this.getFeatureFlagValue("CON_SAPHR_IMPROVED_CP_RELATION", false));
        }

        log.warn("CON_SAPHR_IMPROVED_CP_RELATION Flag is : " + improvedCPRelation);
        return improvedCPRelation;
    }

    public JCoFunction initializeParamsCPRelation(JCoDestination dest, String tableName, List<String> conditionValues, List<String> conditions, Collection<String> fieldsToFetch, String delimiter, String Option) throws ConnectorException {
        JCoFunction readTableFce = this.getFunction(dest, "RFC_READ_TABLE");

        try {
            readTableFce.getImportParameterList().setValue("QUERY_TABLE", tableName);
            if (Util.isNotNullOrEmpty(delimiter)) {
                readTableFce.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(fieldsToFetch)) {
                JCoTable fieldsTable = readTableFce.getTableParameterList().getTable("FIELDS");
                Iterator<String> iterator = fieldsToFetch.iterator();

                while(iterator.hasNext()) {
                    String field = iterator.next();
                    fieldsTable.appendRow();
                    fieldsTable.setValue("FIELDNAME", field);
                }
            }

            if (!Util.isEmpty(conditionValues)) {
                JCoTable optionsTable = readTableFce.getTableParameterList().getTable("OPTIONS");
                String fieldName = null;
                StringBuilder builder = new StringBuilder();
                int i;
                String query;
                if (!Util.isEmpty(conditions)) {
                    for(i = 0; i < conditions.size(); ++i) {
                        query = conditions.get(i);
                        optionsTable.appendRow();
                        String fqQuery = null;
                        if (i > 0) {
                            fqQuery = " AND " + query;
                        } else {
                            fqQuery = query;
                        }

                        optionsTable.setValue("TEXT", fqQuery);
                    }
                }

                // Build the IN clause, writing an OPTIONS row after every four values
                int noOfCondition = 0;

                for(i = 0; i < conditionValues.size(); ++i) {
                    ++noOfCondition;
                    if (i > 0) {
                        builder.append("," + conditionValues.get(i));
                        if (i == conditionValues.size() - 1) {
                            builder.append(")");
                        }

                        if (noOfCondition == 4) {
                            optionsTable.appendRow();
                            optionsTable.setValue("TEXT", builder.toString());
                            noOfCondition = 0;
                            builder = new StringBuilder();
                        }
                    } else {
                        fieldName = " AND " + Option + " IN (" + conditionValues.get(i);
                        builder.append(fieldName);
                        if (conditionValues.size() == 1) {
                            builder.append(")");
                        }
                    }
                }

                if (Util.isNotNullOrEmpty(builder.toString())) {
                    optionsTable.appendRow();
                    optionsTable.setValue("TEXT", builder.toString());
                }
            }
        } catch (Exception e) {
            throw new ConnectorException("Error while creating OPTIONS for  SAP_QUERY_TABLE_NAME:" + tableName + " : " + e.getMessage(), e);
        }

        return readTableFce;
    }
     
    // This method populates all the other required details for an employee
    public boolean getEmployeeDetails(Employee employee, List<Object> outPutEmployeeList, Attributes<String, Object> attributes, final JCoDestination destination, Schema schema, List<String> arrayFieldList) {
        final StringBuilder jsonString = new StringBuilder();
        String emplyePersExtId = "";
        String centralPersonID="";
        emplCount++;
        try {
            String employee_Id=employee.getEmployeeId();
            if (log.isDebugEnabled()) {
                log.debug("Getting other details for employee " + employee_Id);
            }
            
            if(!isOrgDataFromTable && !_isdisableOrgData) {
                if(!getOrgData_InternalData(destination, attributes, employee)){
                    getSaphrIterator()._skippedEmployeeIds.add(employee_Id);
                    getSaphrIterator().skippedCentralPersonIds.add(employee.getCentralPersonID());
                    return false;
                }
            }
            else {
                if (isOrgDataFromTable && !_isdisableOrgData) {
                    if(!getOrgDataUsingTable(destination, attributes, employee)){
                        getSaphrIterator()._skippedEmployeeIds.add(employee_Id);
                        getSaphrIterator().skippedCentralPersonIds.add(employee.getCentralPersonID());
                        return false;
                    }
                }
            }
            
            if (isNativeIdentityCP(schema)) {
            	centralPersonID=employee.getCentralPersonID().trim();    
                attributes.put("Central Person ID", centralPersonID);
            } else if(schema.getAttributeDefinition("Central Person ID") != null){
            	attributes.put("Central Person ID", empidCPMap.remove(employee_Id));
            }
            if (!Util.isEmpty(employee.getFutureEmployeeIds()) && isNativeIdentityCP) {
	            List<String> futureEmpIdsList = employee.getFutureEmployeeIds();
	            if (schema.getAttributeDefinition(_actionType0000JSON) != null ) {
	                futureEmpIdsList.add(0,employee.getEmployeeId());      	             	    
                    List<String> actionDataOfEmployee = getActionDataOfEmployees(futureEmpIdsList, destination, schema);
                    
                    if (!Util.isEmpty(actionDataOfEmployee)) {
                        attributes.put(_actionType0000JSON, actionDataOfEmployee);
                    }
	            }
            } else {

	            getActionDataWithSPBAPI(employee_Id, attributes, destination, schema);
            }
            
            if(!_isdisableAddrsData)
                getAddressData(employee, attributes, destination, arrayFieldList);
            //Populate employee number
            
            String employeeNumber = attributes.getString("Employee Number");
            if (Util.getString(employeeNumber) == null) {
                attributes.put ("Employee Number" ,employee_Id);
            }
            
            if (null != schema.getAttributeDefinition(_personExternalId)) {
                Set<String> recordList = empExtIdMap.get(employee_Id);
                if (!Util.isEmpty(recordList)) {
                    emplyePersExtId = recordList.stream().findFirst().get();
                    attributes.put(_personExternalId, emplyePersExtId);
                    if(Util.isEmpty(emplyePersExtId)) {
                    	cpIdsWithoutExternalId.add(centralPersonID);
                    	empIdsWithoutExternalId.add(employee_Id);
                    }
                }
            }
            
            if(!_isdisablePersData) {
                getPersonalInformation(destination, schema, attributes, employee, arrayFieldList);
                
	            if (schema.getAttributeDefinition(_attrEffectiveDates) != null) {
	                prepareHeader("LastNameChanges", jsonString);
	                if (!Util.isEmpty(empLastNamesMap)) {
	                    Set<String> recordList = empLastNamesMap.remove(employee_Id);
	                    if (!Util.isEmpty(recordList)) {
	                        formJSONString(jsonString, recordList);
	                    }
	                }
	                if(jsonString.toString().endsWith(",")) {
                		jsonString.deleteCharAt(jsonString.length() - 1);
                	}
                	jsonString.append(" ] , ");
	                
	            }
            }
            if(!_isdisableCommData)
                getCommData(destination, attributes, employee, arrayFieldList);
            if(schema.getAttributeDefinition(_dispNameStat2Current) != null){
                if(Util.nullSafeCaseInsensitiveEq("Active",employee.getStatus()))
                    attributes.put(_dispNameStat2Current, "Active");  
                else
                    attributes.put(_dispNameStat2Current, "Inactive");
            }
            if(schema.getAttributeDefinition(_dispNameStat2Next) != null) {
            	if(Util.nullSafeCaseInsensitiveEq("FUTURE",employee.getStatus())){
        			attributes.put(_dispNameStat2Next, "Active");
        			attributes.put(_stat2NextStartDate, getFormattedDate(employee.getActionStartDate()));
        		} else {
        			populateStat2NextWithSPBAPI(destination, schema, attributes, employee, _dispNameStat2Next, _stat2NextStartDate);
        		}
            }

            if (schema.getAttributeDefinition(_displayNameForSupervisor) != null) {
                String position = attributes.getString(_displayNameForPosition);
                if (Util.isNotNullOrEmpty(position)) {
                    String supervisor = getSupervisor(destination, employee_Id, position, schema);
                    if(Util.isNotNullOrEmpty(Util.getString(supervisor))) {
                    	attributes.put(_displayNameForSupervisor, supervisor);
                    }
                    jsonString.append(" \"SupervisorChanges\" : [");
                    if (null != _supervisorsInJSONFormat) {
                        jsonString.append(_supervisorsInJSONFormat);
                        // Store the supervisor details for reuse
                        if (_supervisorJSONDataCache != null) {
                            _supervisorJSONDataCache.put(position, _supervisorsInJSONFormat.toString());
                        }
                    } else {
                        if (!Util.isEmpty(_supervisorJSONDataCache) && _supervisorJSONDataCache.containsKey(position)) {
                            String jsonDataSupervisor = _supervisorJSONDataCache.get(position);
                            if (log.isDebugEnabled()) {
                                log.debug("Used cached copy of supervisor data in JSON format " + jsonDataSupervisor + " for id " + employee_Id);
                            }
                            jsonString.append(jsonDataSupervisor);
                        } else { 
                            if (log.isDebugEnabled()) {
                                log.debug("Supervisor data in JSON format not found in cache for id " + employee_Id );
                            }
                        }
                    }
                    prepareFooter(jsonString);
                    _supervisorsInJSONFormat = null;
                }
            }
            
            if(schema.getAttributeDefinition(_orgTxt) != null){
                    String orgId = attributes.getString(_orgUnit);
                    if(orgId != null) {
                        String description=getFullOrgDescriptionWithSPBAPI(destination, orgId, getTodaysDateFormatted(), getLanguage());
                        if(Util.getString(description)!= null)
                            attributes.put(_orgTxt,description);
                    }
            }
            
            if(schema.getAttributeDefinition(_jobTxt) !=null){
                String jobId = attributes.getString(_jobId);
                if(jobId != null) {
                String description=getFullJobDescriptionWithSPBAPI(destination, jobId, getTodaysDateFormatted(), getLanguage());
                if(Util.getString(description)!= null)
                    attributes.put(_jobTxt, description);
                }
            }
            
            if(schema.getAttributeDefinition(_posTxt) !=null){
                String positionId = attributes.getString(_posId);
                if(positionId != null) {
                    String description=getFullPositionDescriptionWithSPBAPI(destination, positionId, getTodaysDateFormatted(), getLanguage());
                    if(Util.getString(description)!= null)
                        attributes.put(_posTxt, description);
                }
            }
            
			if (Util.isNotNullOrEmpty(jsonString.toString())) {
				if (log.isDebugEnabled()) {
					String logMessage = "Effective data for employee ";
					logMessage = logMessage.concat(employee_Id);
					logMessage = logMessage.concat(" is: ");
					logMessage = logMessage.concat(jsonString.toString());
					log.debug(logMessage);
				}
				attributes.put(_attrEffectiveDates, jsonString);
			}
			  
        }
        
        catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Exception found while getting details for employee " + employee.getEmployeeId() + "Exception: " + e);
            }
        }
        
        return true;
    }
    
    // Returns the ids of the employees whose status is inactive, retiree, withdrawn or active
    private List<String> getListOfInactiveAndActiveEmployees(List<Object> bucketList) {
        final List<String> emplIdList = new ArrayList<>();
        for (final Object emp : bucketList) {
            final Employee empl = (Employee) emp;
            final EmploymentStatus empstatus = empl.getStatusCode();
            final String empId = empl.getEmployeeId();
            if (   Util.nullSafeEq( empstatus,EmploymentStatus.INACTIVE   )
                    || Util.nullSafeEq( empstatus,EmploymentStatus.RETIREE    )
                    || Util.nullSafeEq( empstatus,EmploymentStatus.WITHDRAWN  )
                    || Util.nullSafeEq( empstatus,EmploymentStatus.ACTIVE ) )
            {
                emplIdList.add(empId);
            }
        }
        return emplIdList;
    }
    
    public void prepareDataForEmployees(final List<Object> bucketList,final JCoDestination destination, Schema schema) throws ConnectorException {
    	List<String> emplIdList = getIdsFromEmployeeList(bucketList);
    	empidCPMap = new HashMap<>();
		empLastNamesMap = new HashMap<>();
		empExtIdMap = new HashMap<>();
		empOrgDetailsMap = new HashMap<>();
    	if (schema.getAttributeDefinition("Central Person ID") != null) {
    		empidCPMap = saphrServiceProvider.getCPIdsfromPersonnelIds(emplIdList, destination);
		}
        if (!_isdisableOrgData) {
            List<String> inactiveAndActiveEmpList = getListOfInactiveAndActiveEmployees(bucketList);
            String todayDate = _dateFormatter.format(_serverDate);
            if(!Util.isEmpty(inactiveAndActiveEmpList)) {
            	empOrgDetailsMap = saphrServiceProvider.getOrgUnitDetailWithSPBAPI(inactiveAndActiveEmpList,todayDate,destination);  
            }
        }
        
        if(!_isdisablePersData){
            empLastNamesMap = saphrServiceProvider.populateFutureLastNamesWithSPBAPI(destination, emplIdList);  
        }
        try {
        	if (null != schema.getAttributeDefinition(_personExternalId) && !skipPersonExternalIdAPICall) {
            	empExtIdMap = saphrServiceProvider.getPersonExternalIdWithSPBAPI(emplIdList, destination);          
            }
        } catch (ConnectorException e) {
        	if (!e.getMessage().contains("NOT_AUTHORIZED") && !e.getMessage().contains("ASSIGN_TYPE_CONFLICT") && log.isWarnEnabled()) {
        		log.warn("Exception while populating person external Id attribute. ", e);
        	}
        	if (e.getMessage().contains("NOT_AUTHORIZED") || e.getMessage().contains("ASSIGN_TYPE_CONFLICT")) {
        		skipPersonExternalIdAPICall=true;
        		if (log.isWarnEnabled()) {
            		log.warn("InsufficientPermissionException while populating person external Id attribute. ", new InsufficientPermissionException(e));
        		}
        	} 
        }
    } 
    
    private void formJSONString(StringBuilder jsonString, Set<String> recordList) throws ConnectorException{
        if (!Util.isEmpty(recordList)) {
            for(String record: recordList){
            	String[] recordDetails = record.split("#");
               	String lastName = recordDetails[0];
               	String beginDate = recordDetails[1];
	           	jsonString.append("{ \"EffectiveDate\" : \"");
	            jsonString.append(getFormattedDate(beginDate));
	            jsonString.append("\" , \"");
	            jsonString.append(_attrLastName);
	            jsonString.append("\" :\"");
	            jsonString.append(lastName.trim());
	            jsonString.append("\" } ,");
            }    
        }
    }
    
     // This method returns the List of IDS from an employeeList
     private List<String> getIdsFromEmployeeList(final List<Object> emplList) {
        final List<String> empidList = new ArrayList<>();
        for (final Object emp : emplList) {
            final Employee empl = (Employee) emp;
            final String id = empl.getEmployeeId();
            empidList.add(id);
        }
        return empidList;
    }
     
     
     // Maps employee ids to employees; a repeated id replaces the earlier entry only when that entry is a future one
     public Map<String, SAPHRInternalConnector.Employee> getEmployeeIdMap(Set<Object> employeeList) {
        Map<String, SAPHRInternalConnector.Employee> employeeIdsMap = new HashMap<>();

        for (final Object emp : employeeList) {
            SAPHRInternalConnector.Employee empl = (SAPHRInternalConnector.Employee) emp;
            if (employeeIdsMap.containsKey(empl.getEmployeeId())
                    && !(EmploymentStatus.valueOf("FUTURE").name().equalsIgnoreCase(employeeIdsMap.get(empl.getEmployeeId()).getStatus()))) {
                continue;
            }
            employeeIdsMap.put(empl.getEmployeeId(), empl);
        }
        return employeeIdsMap;
    }
     
    @Override
    public List<String> querySAPTableWithSPBAPI(final JCoDestination destination, final String tableName, final List<List<String>> listConditionValue, final Collection<String> selColumn, final String delimiter, final String spBapiName,  String listQuery, final String listConditionField, ConditionQueryStrategyForSPBAPI conditionSettingStrategy) throws ConnectorException {
        final JCoFunction readTable = this.getFunction(destination, spBapiName);
        List<String> results = null;
        try {
            if (!Util.isNullOrEmpty(tableName)) {
                final JCoStructure imTabDtls = readTable.getImportParameterList().getStructure("IM_TAB_DTLS");
                imTabDtls.setValue("IM_TABLENAM", tableName);
            }
            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }
            
            if (!Util.isNullOrEmpty(listQuery)) {
            	JCoTable listQueryTable = readTable.getImportParameterList().getTable("LIST_QUERY");
                listQueryTable.appendRow();
                listQueryTable.setValue("LINE", listQuery);
            }

            if (!Util.isEmpty(selColumn)) {
                final JCoTable fieldsTable = readTable.getImportParameterList().getTable("SEL_COLUMN");
                for (final String field : selColumn) {
                    fieldsTable.appendRow();
                    fieldsTable.setValue(0, field);
                }
            }
            log.debug("Table being queried: " + tableName  + ", LIST_QUERY: "+ listQuery+ " QUERY FEILDS:" + listConditionField + " FIELDS:" + selColumn);

            if(conditionSettingStrategy != null) {
            	conditionSettingStrategy.setConditionQuerySPBAPI(listConditionValue, listConditionField, readTable.getImportParameterList().getTable("LIST_CONDITIONS"));	
            }

            this.executeFunction(destination, readTable);
            results = this.getColumnValuesForSPBAPI(readTable, "SAIL_DATA", "LINE", spBapiName);
        }
        catch (final RuntimeException e) {
            StringBuffer fields = new StringBuffer();
            for (final String colName : selColumn) {
                fields.append(colName);
                fields.append(", ");
            }
            throw new RuntimeException(new Message("saphr_assign_type_conflict_message", new Object[] { "ASSIGN_TYPE_CONFLICT", tableName, fields, "/SAILPOIN/CONF" }).toString(), e);
        }
        catch (final Exception e2) {
            throw new ConnectorException(e2.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName  + " QUERY FEILDS:" + listConditionField + " FIELDS:" + selColumn, e2);
        }
        if (!Util.isEmpty(results)) {
            return results;
        }
        return null;
    }

	// SAP HR Status Codes
	/**
	 * Employment status of an employee, mapped to its SAP STAT2 code.
	 */
	enum EmploymentStatus {
		ACTIVE("3"),
		INACTIVE("1"),
		WITHDRAWN("0"),
		RETIREE("2"),
		FUTURE("3");// Stat2 for future active status

		public String stat2Code = null;
		private EmploymentStatus(String _code) {
			this.stat2Code = _code;
		}
		/**
		 * Returns the STAT2 code of the status.
		 */
		@Override
		public String toString() {
			return String.valueOf(this.stat2Code);
		}
	}

    /************************************************************
     * Iterator over SAP HR records.
     */
    /**
     * SAPJCOIterator over the SAP HR accounts
     */
  /**
   * Extends the base SAPJCOIterator with functionality
   * specifically required for SAPHR.
   */
	public class SAPHRIterator extends SAPJCOIterator {


		Set<Object> _employeeIdList;

		List<String> _skippedEmployeeIds;
		List<String> _employeeIds;
		StringBuilder _aggregationErrorMessage;
		String _aggregationMode;
		List<String> activeCentralPersonIds;
		List<String> inActiveCentralPersonIds;
		List<String> futureCentralPersonIds;
		List<String> skippedCentralPersonIds;

		public SAPHRIterator(Schema schema) throws ConnectorException {
			super(schema);

			this._aggregationMode = null;
			activeCentralPersonIds = null;
			inActiveCentralPersonIds = null;
			futureCentralPersonIds = null;
			skippedCentralPersonIds = null;
			isNativeIdentityCP = isNativeIdentityCP(schema);
			boolean disableSupervisorCache = getBooleanAttribute("disableSupervisorCache");

			if(!disableSupervisorCache){
				_supervisorCache = new HashMap<String, String>();
				_supervisorJSONDataCache = new HashMap<String, String>();
				_organizationCache = new HashMap<String, String>();
				_jobCache = new HashMap<String, String>();
				_positionCache = new HashMap<String, String>();
			}
			this._employeeIdList = new HashSet<Object>();
			this._employeeIds = new ArrayList<String>();
			this._skippedEmployeeIds = new ArrayList<String>();
			this._aggregationErrorMessage = new StringBuilder();
			activeCentralPersonIds = new ArrayList<String>();
			inActiveCentralPersonIds = new ArrayList<String>();
			futureCentralPersonIds = new ArrayList<String>();
			skippedCentralPersonIds = new ArrayList<String>();
		}

		public Iterator<Object> getObjectIds() throws ConnectorException {
			if (log.isDebugEnabled()) {
				log.debug("Inside getObjectIds of application " + _applicationName);
			}

			if (Util.isNotNullOrEmpty(_aggregationFilterBapi) && log.isDebugEnabled()) {
				log.debug("Custom BAPI " + _aggregationFilterBapi
						+ " detected during connection. Bypassing connector standard behaviour.");
			}
			Iterator objectsIterator = null;
			initializeAllAttributes(this._destination);

			if (_isPartitionAggregation){
				objectsIterator = getPartitionAggregationIds();
			}
			else if (_isDeltaAggregation && Util.isNullOrEmpty(_aggregationFilterBapi) && null != _lastAggregationDate) {
				objectsIterator = getDeltaAggregationIds();
			}
			else if ( isNativeIdentityCP) {
				log.info("The native identity is Central Person ID.");
				objectsIterator = getAggregationIdsWithCPAsNativeIdentity();
			}
			else {
				objectsIterator = getAggregationIds();
			}
			log.info("IDs are fetched for further processing.");
			return objectsIterator;
		}

		private Iterator<Object> getAggregationIdsWithCPAsNativeIdentity() throws ConnectorException {

			Date startDate = new Date();
			long startTime = startDate.getTime();
			String empStatus = null;
			try {
				List<String> fields = new ArrayList<String>();
				fields.add("PERNR");
				fields.add("BEGDA");
				fields.add("ENDDA");
				EmploymentStatus[] statusArray = EmploymentStatus.values();
				List<Object> personIds;
				_aggregationMode = _isDeltaAggregation ? "DELTA" : "FULL";
				if (Util.isNotNullOrEmpty(_aggregationFilterBapi)) {

					for (EmploymentStatus status : statusArray) {
						empStatus = status.name();
						personIds = new ArrayList<Object>();
						personIds = populateFilteredPersonIds(status);
						if (!Util.isEmpty(personIds)) {
							this._employeeIdList.addAll(personIds);
						}
					}
				}
				else {
					personIds = poplatePersonIdsWithCPNativeIdentity(fields);
					if (!Util.isEmpty(personIds)) {
						this._employeeIdList.addAll(personIds);
					}
				}
				MultiMap cpEmpMap = null;
				if (isSPBAPINamePresent()) {
					cpEmpMap = saphrServiceProvider.getCPEmployeeRelationWithSPBAPI(_employeeIdList, _destination);
				} else {
					cpEmpMap = getCPEmployeeRelation(_employeeIdList);
				}
				 _employeeIdList = getModifiedEmployeeList(cpEmpMap);
				_employeeIdList = getFinalEmployeeIdsList(this._employeeIdList);
				if (_isGetPartitionIds) {
					Set employeeIds = getEmployeeIdsFromEmpObjects(this._employeeIdList);
					this._employeeIdList = getCPfromEmployeeList(cpEmpMap, employeeIds);
				}
				
				Date endDate = new Date();
				long endTime = endDate.getTime();
				if (log.isInfoEnabled()) {
					log.info(
							"Account aggregation employee id count for application " + _applicationName + " is: " + this._employeeIdList.size());
					log.info("Time taken for populating employee id list :- " + (endTime - startTime));
				}
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					if (Util.isNotNullOrEmpty(empStatus) && empStatus.equalsIgnoreCase("ACTIVE")) {
						log.error("Aggregation failed for status:" + empStatus + " with following exception ", e);
						throw new ConnectorException(e);
					} else {
						if (isSPBAPINamePresent() && isSPBAPIRelatedError(e)) {
							throw new ConnectorException(e);
						}
						log.error("Exception while getting employee ids ", e);

					}
				}
			}
			finalEmplIds = this._employeeIdList;
			
			return this._employeeIdList.iterator();
		}

		protected Set<Object> getCPfromEmployeeList(MultiMap empCPMap, Set<Object> employeeIdsList) {
			Set employeeCPList = new HashSet();
			if (null != empCPMap) {
				String employeeCP = null;
				Set cpKeySet = empCPMap.keySet();
				Iterator itr = cpKeySet.iterator();
				List empList = null;
				while (itr.hasNext()) {
					employeeCP = (String) itr.next();
					empList = (List) empCPMap.get(employeeCP);
					for (Employee employee : (List<Employee>) empList) {
						if (employeeIdsList.contains(employee.getEmployeeId().trim())) {
							employeeCPList.add(employeeCP.trim());
							break;
						}
					}
				}
			}
			return employeeCPList;
		}

		protected Set<Object> getEmployeeIdsFromEmpObjects(Collection<Object> empObjectList) {
			Set employeeIds = new HashSet();

			if (!Util.isEmpty(empObjectList)) {
				Iterator itr = empObjectList.iterator();
				Employee emp = null;
				while (itr.hasNext()) {
					emp = (Employee) itr.next();
					employeeIds.add(emp.getEmployeeId().trim());
				}
			}
			return employeeIds;
		}

		protected List<Object> poplatePersonIdsWithCPNativeIdentity(List<String> fields) throws ConnectorException {
			List finalEmpList = new ArrayList<Object>();
			EmploymentStatus status = null;
			List activeEmpIds = null;
			List effectiveTerminatedIds = null;
			List futureEmpIds = null;
			List terminatedEmpIdsWithFutureAction = null;
			List pureFutureEmpIds = null;
			List terminatedEmpEligibleForOffset = null;
			status = EmploymentStatus.ACTIVE;

			activeEmpIds = populatePersonIds(status, fields);
			if (!Util.isEmpty(activeEmpIds)) {
				finalEmpList.addAll(activeEmpIds);
			}
			status = EmploymentStatus.INACTIVE;
			effectiveTerminatedIds = populatePersonIds(status, fields);

			status = EmploymentStatus.FUTURE;
			futureEmpIds = populatePersonIds(status, fields);
			if (!Util.isEmpty(futureEmpIds)) {
				futureEmpIds = removeEmployeeList(futureEmpIds, activeEmpIds);
				futureEmpIds = removeDuplicateEmployeeRecord(futureEmpIds);
			}

			if (!Util.isEmpty(effectiveTerminatedIds) && !Util.isEmpty(futureEmpIds)) {
				terminatedEmpIdsWithFutureAction = new ArrayList<Object>(effectiveTerminatedIds);
				terminatedEmpIdsWithFutureAction = getIntersectionOfLists(terminatedEmpIdsWithFutureAction,
						futureEmpIds);
				if (!Util.isEmpty(terminatedEmpIdsWithFutureAction)) {
					finalEmpList.addAll(terminatedEmpIdsWithFutureAction);
				}
			}

			if (!Util.isEmpty(futureEmpIds)) {
				pureFutureEmpIds = new ArrayList<Object>(futureEmpIds);
				if (!Util.isEmpty(terminatedEmpIdsWithFutureAction)) {
					pureFutureEmpIds = removeEmployeeList(pureFutureEmpIds, terminatedEmpIdsWithFutureAction);
				}
				if (!Util.isEmpty(pureFutureEmpIds)) {
					finalEmpList.addAll(pureFutureEmpIds);
				}
			}

			if (!Util.isEmpty(effectiveTerminatedIds)) {
				terminatedEmpEligibleForOffset = new ArrayList<Object>(effectiveTerminatedIds);
				if (!Util.isEmpty(terminatedEmpIdsWithFutureAction)) {
					terminatedEmpEligibleForOffset = removeEmployeeList(terminatedEmpEligibleForOffset,
							terminatedEmpIdsWithFutureAction);
				}
				if (!Util.isEmpty(terminatedEmpEligibleForOffset)) {
					finalEmpList.addAll(setTerminationOffsetFlag(terminatedEmpEligibleForOffset));
				}
			}
			return finalEmpList;
		}

		protected List<Object> removeDuplicateEmployeeRecord(List<Object> employeeList) {
			List listToBeRemoved = new ArrayList();
			List listToBeReturned = new ArrayList<Object>(employeeList);
			Employee employee = null;
			Employee empToBeChecked = null;
			String employeeId = null;
			int empListSize = employeeList.size();

			for (int empOuterIndex = 0; empOuterIndex < employeeList.size(); empOuterIndex++) {
				employee = (Employee) employeeList.get(empOuterIndex);

				employeeId = employee.getEmployeeId();
				for (int empInnerIndex = empOuterIndex + 1; empInnerIndex < empListSize; empInnerIndex++) {
					empToBeChecked = (Employee) employeeList.get(empInnerIndex);
					if (employeeId.equalsIgnoreCase(empToBeChecked.getEmployeeId())) {
						listToBeRemoved.add(empToBeChecked);
					}
				}

			}
			listToBeReturned.removeAll(listToBeRemoved);
			return listToBeReturned;
		}

		protected List<Object> setTerminationOffsetFlag(List<Object> employeeList) {
			List terminatedEmpList = new ArrayList<Object>();
			Employee employee = null;
			for (Object emp : employeeList) {
				employee = (Employee) emp;
				employee.setTerminationOffset(true);
				terminatedEmpList.add(employee);
			}
			return terminatedEmpList;
		}

		protected List<Object> getIntersectionOfLists(List<Object> employeeList1, List<Object> employeeList2) {
			List intersectionLs = new ArrayList();
			Employee employmentInFirstLs = null;
			Employee employmentInSecondLs = null;
			if (!Util.isEmpty(employeeList1) && !Util.isEmpty(employeeList2)) {
				for (Object empLs1 : employeeList1) {
					employmentInFirstLs = (Employee) empLs1;
					for (Object empLs2 : employeeList2) {
						employmentInSecondLs = (Employee) empLs2;
						if (employmentInFirstLs.getEmployeeId()
								.equalsIgnoreCase(employmentInSecondLs.getEmployeeId())) {
							if (compareActionDatesWithEqual(_dateForRangeFutureHiring,
									employmentInSecondLs.getActionStartDate()) || getAllFutureHires) {
								intersectionLs.add(employmentInFirstLs);
							}
							break;
						}
					}
				}
			}
			return intersectionLs;

		}

		protected List<Object> removeEmployeeList(List<Object> employeeList1, List<Object> employeeList2) {
			List objectsToBeRemoved = new ArrayList();
			List listToBeReturned = new ArrayList<Object>(employeeList1);
			Employee employmentInFirstLs = null;
			Employee employmentInSecondLs = null;
			if (!Util.isEmpty(employeeList1) && !Util.isEmpty(employeeList2)) {
				for (Object empLs1 : employeeList1) {
					employmentInFirstLs = (Employee) empLs1;
					for (Object empLs2 : employeeList2) {
						employmentInSecondLs = (Employee) empLs2;
						if (employmentInFirstLs.getEmployeeId()
								.equalsIgnoreCase(employmentInSecondLs.getEmployeeId())) {
							objectsToBeRemoved.add(employmentInFirstLs);
							break;
						}
					}
				}
			}
			listToBeReturned.removeAll(objectsToBeRemoved);
			return listToBeReturned;
		}

		public MultiMap getCPEmployeeRelation(Set<Object> empList){
			Date startDate = new Date();
			long startTime = startDate.getTime();
			List fields = new ArrayList();
			List options = new ArrayList();
			Map fieldsTable = new HashMap();
			_improvedCPRelation = getImprovedCPRelationFlag();
			Map employeesMap = getEmployeeIdMap(empList);
			fields.add("OBJID");
			fields.add("SOBID");
			fields.add("BEGDA");
			fields.add("ENDDA");
			options.add("OTYPE = 'P'");
			options.add(" PLVAR = '01' ");
			options.add("SUBTY = 'A209'");
			Set employeeIds = employeesMap.keySet();
			Set sortedEmployeeIds = new TreeSet(getIntegerArrayList(employeeIds));
			List employeeIdsLs = new ArrayList(sortedEmployeeIds);
			sortedEmployeeIds = null;
			List resultDataList = new ArrayList();
			MultiMap finalEmpCpMap = new MultiValueMap();
			if (!Util.isEmpty(employeeIdsLs)) {
				StringBuilder employeeRange = null;
				int employeeListSize = employeeIdsLs.size();

				if (_improvedCPRelation) {
					// The employee ids are partitioned into chunks of rfcConditionSize ids,
					// so that each table read gets a bounded list of conditions
					int rfcConditionSize = 160;
					if(Util.isNotNullOrEmpty(getStringAttribute("rfcConditionSize")))
						rfcConditionSize = Util.atoi(getStringAttribute("rfcConditionSize"));
					List conditionsBucket = Util.partition(new TreeSet(employeeIds), rfcConditionSize);
					for (List chunk : (List<List>)conditionsBucket) {
						try {
							if (log.isTraceEnabled()) {
								log.trace("Fetching Central person number for chunk of employees "+chunk);
								log.trace("Condition size set is  "+rfcConditionSize);
							}
							JCoFunction readTable = initializeParamsCPRelation(_destination, "HRP1001", chunk, options, fields, "#", "OBJID");
							executeFunction(_destination, readTable);
							fieldsTable = returnFieldMap(readTable);
							List resultDataListTemp = SAPHRInternalConnector.this.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
							resultDataList.addAll(resultDataListTemp);
						} catch (Exception e) {
							log.warn("Error while getting Central Person ID's for given employee chunk "+chunk,e);
						}
					}
				} else {
					employeeRange = new StringBuilder("OBJID").append(" BETWEEN '").append(String.format("%08d", employeeIdsLs.get(0))).append("' AND '")
							.append(String.format("%08d", employeeIdsLs.get(employeeListSize - 1))).append("'");
					options.add(employeeRange.toString());
					try {
						JCoFunction readTable = initiliazeParams(_destination, "HRP1001", options, fields, "#");
						executeFunction(_destination, readTable);
						fieldsTable = returnFieldMap(readTable);
						resultDataList = SAPHRInternalConnector.this.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
					} catch (Exception e) {
						log.warn("Error while getting Central Person ID's for a given employee range "+employeeIdsLs.get(0) +"-"+employeeIdsLs.get(employeeListSize - 1),e);
					}
					options.remove(employeeRange);
				}
				MultiMap empCpMap = prepareEmployeeCPMap(resultDataList, employeesMap, fieldsTable);
				
				if (!Util.isEmpty(empCpMap)) {
					finalEmpCpMap.putAll(empCpMap);
				}
			}

			Date endDate = new Date();
			long endTime = endDate.getTime();
			log.info("Time taken for building CP employeeId relation :- "+(endTime - startTime));
			return finalEmpCpMap;
		}


		public Set<Object> getFinalEmployeeIdsList(Set<Object> employeeList) {
			Set finalEmpIdsList = new HashSet();
			Set employeeSet = (Set)employeeList;
			String centralPersonID = "";
			if (!Util.isEmpty(employeeSet)) {
				for (Employee emp : (Set<Employee>)employeeSet) {
					centralPersonID = emp.getCentralPersonID();
					if (Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.ACTIVE.name())) {
						activeCentralPersonIds.add(centralPersonID);
					} else if (Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.FUTURE.name())) {
						futureCentralPersonIds.add(centralPersonID);
					} else if (Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.INACTIVE.name())
							|| Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.WITHDRAWN.name())
							|| Util.nullSafeCaseInsensitiveEq(emp.getStatus(), EmploymentStatus.RETIREE.name())) {
						inActiveCentralPersonIds.add(centralPersonID);
					}
					if (checkForOffset(emp)) {
						finalEmpIdsList.add(emp);
					}
				}

			}
			return finalEmpIdsList;
		}

		protected List<Integer> getIntegerArrayList(Collection<String> stringArray) {
			List integerArrayList = new ArrayList();
			for (String id : stringArray) {
				integerArrayList.add(Integer.parseInt(id));
			}
			return integerArrayList;
		}



		public boolean checkForOffset(Employee emp) {
			boolean inOffsetRange = false;
			try {
				String beginDate = emp.getActionStartDate();
				String endDate = emp.getActionEndDate();
				//get the current server date
				String todayDate = _dateFormatter.format(_serverDate);
				//active employee within the action period is part of the final list
				if (compareActionDatesWithEqual(todayDate, beginDate) && compareActionDatesWithEqual(endDate, todayDate)
						&& EmploymentStatus.ACTIVE.equals(emp.getStatusCode())) {
					inOffsetRange = true;
				}else if(Util.isNotNullOrEmpty(_dateForRangeFutureHiring) && EmploymentStatus.FUTURE.equals(emp.getStatusCode())){
					// This is special case where if user has given FutureHiring range and end date for date range is greater than equal to
					// HiringDate then, user is part of final list
					if (compareActionDates(beginDate, todayDate) && compareActionDatesWithEqual(_dateForRangeFutureHiring, beginDate) && getFutureHiresWithinTheOffset) {
						inOffsetRange = true;
					}
				}else if (compareActionDates(beginDate, todayDate) && EmploymentStatus.FUTURE.equals(emp.getStatusCode())) {
					//future hires are added only when requested
					if (getFutureHiresWithinTheOffset)	inOffsetRange = true;
				}else if(Util.isNotNullOrEmpty(_dateForRangeTermination) && emp.isTerminationOffset){
					//range Offset 
					if (compareActionDatesWithEqual(beginDate, _dateForRangeTermination) && compareActionDatesWithEqual(todayDate, beginDate)
							&& compareActionDatesWithEqual(endDate, todayDate) && _getAllTerminatedFlag) {
						inOffsetRange = true;
					}

				}else {
					//Termination Offset
					if (compareActionDates(todayDate, beginDate) && compareActionDates(endDate, todayDate) && emp.isTerminationOffset) {
						if (_getAllTerminatedFlag)	inOffsetRange = true;
					} else{
						inOffsetRange = true;
					}
				}
			} catch (Exception e) {
				log.error("Error while processing offset range for employee id "+emp.getEmployeeId(), e);
			}
			return inOffsetRange;
		}

		protected Set<Object> getModifiedEmployeeList(MultiMap empCpMap) throws ConnectorException {
			Set finalEmpList = new HashSet();
			Set cpList = empCpMap.keySet();
			Iterator itrCp = cpList.iterator();
			String cp = null;
			while (itrCp.hasNext()) {
				cp = (String)itrCp.next();
				finalEmpList.addAll(processEachCP((List)empCpMap.get(cp)));
			}

			return finalEmpList;
		}
					
			/**
			 * This method returns the effective employment record for a CP
			 * 
			 * @param empList
			 *            , a list of Employees having same CP ID
			 * @return
			 * @throws ConnectorException 						 
			 */
			protected Employee processMutipleAssignment(List<Employee> empList)
					throws ConnectorException {
				Employee primaryEmp = null;
				String todayDate = _dateFormatter.format(_serverDate);
				List futureEmploymentIds = null;

				if (!Util.isEmpty(empList)) {
					try {
						futureEmploymentIds = new ArrayList();
						Employee currEmp = null;
						primaryEmp = empList.get(0);
						String primaryEmpStatus= null;
						String currEmpStatus= null;

						for (int i = 1; i < empList.size(); i++) {

							currEmp = empList.get(i);
							primaryEmpStatus=primaryEmp.getStatus();
							currEmpStatus= currEmp.getStatus();
							
							// Case A: both are active
							if (Util.nullSafeCaseInsensitiveEq(
									EmploymentStatus.ACTIVE.name(), primaryEmpStatus) && Util.nullSafeCaseInsensitiveEq(
											EmploymentStatus.ACTIVE.name(), currEmpStatus)) {
								// both have same same action start date
								if (areActionDatesEqual(
										currEmp.getActionStartDate(),
										primaryEmp.getActionStartDate())) {
									if (compareConcurrentEmployments(currEmp,
											primaryEmp)) {
										primaryEmp = currEmp;
									}
								}
								// different action start date
								else {
									if (compareActionDates(
											currEmp.getActionStartDate(),
											primaryEmp.getActionStartDate())) {
										primaryEmp = currEmp;
									}
								}
							}
							// Case B: both are terminated
							else if ((Util.nullSafeCaseInsensitiveEq(
									EmploymentStatus.INACTIVE.name(),
                                    primaryEmpStatus)
                                    || Util.nullSafeCaseInsensitiveEq(
                                    		EmploymentStatus.RETIREE.name(),
                                    		primaryEmpStatus)
									|| Util.nullSafeCaseInsensitiveEq(
											EmploymentStatus.WITHDRAWN.name(),
											primaryEmpStatus)) && 
									
									(Util.nullSafeCaseInsensitiveEq(
											EmploymentStatus.INACTIVE.name(),
									currEmpStatus)
                                    || Util.nullSafeCaseInsensitiveEq(
                                    		EmploymentStatus.RETIREE.name(),
                                    		currEmpStatus)
									|| Util.nullSafeCaseInsensitiveEq(
											EmploymentStatus.WITHDRAWN.name(),
											currEmpStatus))) {
							
								// both have same same action start date
								if (areActionDatesEqual(
										currEmp.getActionStartDate(),
										primaryEmp.getActionStartDate())) {
									if (compareConcurrentEmployments(currEmp,
											primaryEmp)) {
										primaryEmp = currEmp;
									}
								}

								// different action start date: both dates before
								// today, the later one is effective
								else if (compareActionDates(todayDate,
										currEmp.getActionStartDate())
										&& compareActionDates(todayDate,
												primaryEmp.getActionStartDate())
												&& compareActionDates(
														currEmp.getActionStartDate(),
														primaryEmp.getActionStartDate())) {

									primaryEmp = currEmp;
								}

								// current date before today and primary date after today
								else if (compareActionDates(todayDate,
										currEmp.getActionStartDate())
										&& compareActionDates(
												primaryEmp.getActionStartDate(),
												todayDate)) {
									primaryEmp = currEmp;
								}

								// both dates after today, the earlier one is effective
								else if (compareActionDates(
										currEmp.getActionStartDate(), todayDate)
										&& compareActionDates(
												primaryEmp.getActionStartDate(),
												todayDate)
												&& compareActionDates(
														primaryEmp
														.getActionStartDate(),
														currEmp.getActionStartDate())) {
									primaryEmp = currEmp;
								}
							}

							// Case C: the statuses differ
							else {
								// case when primary employment is active and
								// other is terminated: primary stays effective
								if (Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.ACTIVE.name(),
										primaryEmpStatus)
										&& (Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.INACTIVE
														.name(),
														currEmpStatus)
												|| Util.nullSafeCaseInsensitiveEq(
														EmploymentStatus.RETIREE
														.name(),
														currEmpStatus)
												|| Util.nullSafeCaseInsensitiveEq(
														EmploymentStatus.WITHDRAWN
														.name(),
														currEmpStatus))) {

								}

								// case when primary employment is terminated
								// and other is active
								else if ((Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.INACTIVE.name(),
										primaryEmpStatus)
                                        || Util.nullSafeCaseInsensitiveEq(
                                        		EmploymentStatus.RETIREE.name(),
                                        		primaryEmpStatus)
										|| Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.WITHDRAWN
														.name(),
														primaryEmpStatus))
										&& Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.ACTIVE.name(),
												currEmpStatus)) {
									primaryEmp = currEmp;
								}
								
								else if (Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.ACTIVE.name(),
										primaryEmpStatus)
										&& (Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.FUTURE.name(),
												currEmpStatus)))								
										{
									futureEmploymentIds.add(currEmp
											.getEmployeeId());
								}
								
								else if (Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.FUTURE.name(),
										primaryEmpStatus)
										&& (Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.ACTIVE.name(),
												currEmpStatus)))								
										{
									futureEmploymentIds.add(primaryEmp
											.getEmployeeId());
									primaryEmp = currEmp;									
								}

								else if ((Util.nullSafeCaseInsensitiveEq(
										EmploymentStatus.INACTIVE.name(),
										primaryEmpStatus)
                                        || Util.nullSafeCaseInsensitiveEq(
                                        		EmploymentStatus.RETIREE.name(),
                                        		primaryEmpStatus)
										|| Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.WITHDRAWN
														.name(),
														primaryEmpStatus)) &&
														
														(Util.nullSafeCaseInsensitiveEq(
																EmploymentStatus.FUTURE.name(),
																currEmpStatus)))
								{
									futureEmploymentIds.add(
                                            currEmp.getEmployeeId());
									if (compareActionDatesWithEqual(_dateForRangeFutureHiring,currEmp.getActionStartDate()) ||getAllFutureHires){
										primaryEmp.setTerminationOffset(false);
									} 
									else{
										primaryEmp.setTerminationOffset(true); 
									}
								}

								else if(Util.nullSafeCaseInsensitiveEq(primaryEmpStatus,EmploymentStatus.FUTURE.name())
									
                                                    && (Util.nullSafeCaseInsensitiveEq(currEmpStatus,
									EmploymentStatus.INACTIVE.name())
                                                    || Util.nullSafeCaseInsensitiveEq(currEmpStatus, EmploymentStatus.RETIREE.name())
                                                    ||  Util.nullSafeCaseInsensitiveEq(currEmpStatus, EmploymentStatus.WITHDRAWN.name()))

								)
								{
									futureEmploymentIds.add(primaryEmp.getEmployeeId());
									if (compareActionDatesWithEqual(_dateForRangeFutureHiring,primaryEmp.getActionStartDate()) ||getAllFutureHires){
										primaryEmp.setTerminationOffset(false);
									} 
									else{
										primaryEmp.setTerminationOffset(true);
									}
									primaryEmp = currEmp;
								}
					
								else if (Util.nullSafeCaseInsensitiveEq(EmploymentStatus.FUTURE.name(),
										primaryEmpStatus) && Util.nullSafeCaseInsensitiveEq(
												EmploymentStatus.FUTURE.name(), currEmpStatus)) {
									// both have same same action start date
									if (areActionDatesEqual(
											currEmp.getActionStartDate(), primaryEmp.getActionStartDate())) {
										
										if (compareConcurrentEmployments(currEmp,primaryEmp )) {
											futureEmploymentIds.add(primaryEmp
													.getEmployeeId());
											primaryEmp = currEmp;
										}
									}
									// different action start date
									else {
										if (!compareActionDates(
												currEmp.getActionStartDate(),
												primaryEmp.getActionStartDate())) {
											futureEmploymentIds.add(primaryEmp.getEmployeeId());
											primaryEmp = currEmp;
										}
									}
								
								} 
							}
						}

						if(!Util.isEmpty(futureEmploymentIds)) {
							log.debug("Future employment id's for CP "+primaryEmp.getCentralPersonID()+" are "+futureEmploymentIds);
							primaryEmp.setFutureEmployeeIds(futureEmploymentIds);
						}
					}
					
						catch (ConnectorException e) { 
						log.error("The error occured while processing the multiple employment. ",e);
						throw new ConnectorException(e); }

					}

				LoggerUtil.setNativeIdentity(primaryEmp.getCentralPersonID());	
				log.debug("The effective employment ID for CP "+primaryEmp.getCentralPersonID()+" is "+primaryEmp.getEmployeeId());
				return primaryEmp;
			}
			
			/**
			 * This method compares two dates
			 * 
			 * @param date1
			 * @param date2
			 * @return
			 * @throws ConnectorException 
			 */
			private boolean compareActionDates(String date1, String date2) throws ConnectorException {

				boolean isFirstDateHigher = false;
				try {
					if (Util.isEmpty(date2)) {
						isFirstDateHigher = true;
					} else if (Util.isEmpty(date1)) {
						isFirstDateHigher = false;
					} else {
						isFirstDateHigher = _dateFormatter.parse(date1).after(
								_dateFormatter.parse(date2));
					}
				} catch(Exception exception) {
					if(log.isWarnEnabled()) {
						log.warn("Exception occured while formatting date", exception);
					}
				}
				return isFirstDateHigher;
			}

			/**
			 * This method compares two action dates for equality
			 * 
			 * @param date1
			 * @param date2
			 * @return
			 */
			private boolean areActionDatesEqual(String date1, String date2) {

				boolean areDatesEqual = false;
				try {
					if (!Util.isEmpty(date1) && !Util.isEmpty(date2)
							&& date1.equals(date2)) {
						areDatesEqual = true;
					}
				} catch(Exception exception) {
					if(log.isWarnEnabled()) {
						log.warn("Exception occurred while comparing action dates for equality. ", exception);
					}
				}
				return areDatesEqual;
			}
			
			/**
			 * This method compares the effective employment among two concurrent employments
			 * @param employee1
			 * @param employee2
			 * @return
			 */
			private boolean compareConcurrentEmployments(Employee employee1, Employee employee2) {

				boolean isFirstEmploymentEffective = true;
				
				try {					
					long employeeNumber1 = Util.isNotNullOrEmpty(employee1.getEmployeeId()) ? Long.parseLong(employee1.getEmployeeId()): -1;
					long employeeNumber2 = Util.isNotNullOrEmpty(employee2.getEmployeeId()) ? Long.parseLong(employee2.getEmployeeId()): -1;
							
					if (employeeNumber1>employeeNumber2) {
						isFirstEmploymentEffective = false;
					} 
				} catch(Exception exception) {
					if(log.isWarnEnabled()) {
						log.warn("Exception occurred in calculating effective employment of concurrent employments. ", exception);
					}
				}
				return isFirstEmploymentEffective;
			}
			

			private boolean compareActionDatesWithEqual(String date1, String date2) {
				 
				boolean isFirstDateHigher = false;
				try {
					if (Util.isEmpty(date2)) {
						isFirstDateHigher = true;
					} else if (Util.isEmpty(date1)) {
						isFirstDateHigher = false;
					} else {
						isFirstDateHigher = _dateFormatter.parse(date1).after(
								_dateFormatter.parse(date2))
								|| _dateFormatter.parse(date1).equals(
										_dateFormatter.parse(date2));

					}
				} catch (Exception exception) {
					if (log.isWarnEnabled()) {
							log.warn("Exception occurred while formatting date", exception);
						}
				}
				 
				return isFirstDateHigher;
			}

			/**
			 * This method process the employee list of a particular CP ID
			 * 
			 * @param empList
			 * @return
			 * @throws ConnectorException 
			 */
			protected List<Employee> processEachCP(List<Employee> empList)
					throws ConnectorException {

				List finalEmpList = null;
				Employee emp = null;

				if (!Util.isEmpty(empList)) {
					finalEmpList = new ArrayList<Employee>();
					if (empList.size() == 1) {
						emp = empList.get(0);

						if (!skipEmployee(emp.getStatusCode(), emp)) {
							finalEmpList.add(emp);
						}
					}

					else {
						Employee primaryEmployment = processMutipleAssignment(empList);
						if (null != primaryEmployment) {
							finalEmpList.add(primaryEmployment);
						}
					}

				}
				return finalEmpList;
			}

			/**
			 * This method returns true or false depending on the terminated and
			 * future hire flags and the status of the employee
			 * 
			 * @param status
			 * @param emp
			 * @return
			 */
			protected boolean skipEmployee(EmploymentStatus status,Employee emp) {
				boolean skip = false;
				if(!_getAllTerminatedFlag && 
						emp.isTerminationOffset&&
						(EmploymentStatus.INACTIVE.equals(status)||
								EmploymentStatus.RETIREE.equals(status) || 
								EmploymentStatus.WITHDRAWN.equals(status)))
				{
					
					skip = true;}
				
				if(!getFutureHiresWithinTheOffset && !getAllFutureHires && EmploymentStatus.FUTURE.equals(status))
				{skip = true;}
				
				return skip;
			}
			
			private MultiMap prepareEmployeeCPMap(List<String> resultDataList,
					Map<String, Employee> employeesMap, Map fieldsTable) {

				MultiMap cpMap = new MultiValueMap();
				String employeeId = null;
				Employee emp = null;
				String centralPersonID = null;
				for (String eachRow : resultDataList) {

					String[] tokens = eachRow
							.split("#");
					employeeId = tokens[(Integer) fieldsTable.get("OBJID")];
					centralPersonID = tokens[(Integer) fieldsTable.get("SOBID")];
					emp = employeesMap.get(employeeId);
					if (null != emp) {
						emp.setCentralPersonID(centralPersonID.trim());
						cpMap.put(centralPersonID, emp);
					}
				}

				return cpMap;
			}	

		/**
		 * Collects the employee ids of every employment status that is to be
		 * aggregated into _employeeIdList and returns an iterator over them.
		 * Terminated statuses are only read when all terminated employees are
		 * requested, future hires only when they are requested within the
		 * offset.
		 */
		@SuppressWarnings("unchecked")
		private Iterator<Object> getAggregationIds() throws ConnectorException
		{																							
			String empStatus = null;
			try
			{

				List<String> fields = new ArrayList<String>();
				fields.add("PERNR");
				fields.add("BEGDA");
				fields.add("ENDDA");
				EmploymentStatus[] statusArray = EmploymentStatus.values();
				_aggregationMode = _isDeltaAggregation ? "DELTA"
						: "FULL";
				for (EmploymentStatus status : statusArray)
				{
					empStatus = status.name();
					if (_getAllTerminatedFlag
							|| !(status.equals(EmploymentStatus.INACTIVE)
							|| status.equals(EmploymentStatus.RETIREE) || status.equals(EmploymentStatus.WITHDRAWN)))
					{
						if (getFutureHiresWithinTheOffset || !status.equals(EmploymentStatus.FUTURE))					
						{
							Collection<Object> personIds = new ArrayList<Object>();
							if (Util.isNotNullOrEmpty(_aggregationFilterBapi))
							{
								personIds = populateFilteredPersonIds(status);
							} else
							{
								personIds = populatePersonIds(status, fields);
							} 
							
							if (!Util.isEmpty(personIds))
							{
								_employeeIdList.addAll((Collection<? extends Object>) personIds);
							}
						}
					}
				} 
				if (log.isInfoEnabled()) {
					log.info("Account aggregation employee id count for application " + _applicationName + " is: " + _employeeIdList.size());
				}
			} catch (Exception e)
			{
				if (log.isErrorEnabled())
				{
					if (Util.isNotNullOrEmpty(empStatus) && empStatus.equalsIgnoreCase("ACTIVE"))
					{
						log.error("Aggregation failed for status:" + empStatus + " with following exception " + e);
						throw e;
					} else
					{						
						if (isSPBAPINamePresent() && isSPBAPIRelatedError(e)) {
							throw new ConnectorException(e);
						} else
						{
							log.error("Exception while getting employee ids " + e);
						}
					}
				}
			}			
			finalEmplIds = _employeeIdList;					
			return _employeeIdList.iterator();
		}

		/**
		 * This method is returning the employees of the given employment
		 * status, or null when there are none
		 * 
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		private List<Object> populatePersonIds(EmploymentStatus status,
				List<String> fields) throws ConnectorException
		{
			log.debug("Populating Person IDs for status " + status);
			List<Object> employeeList = new ArrayList<Object>();
			try
			{
				List<String> options = new ArrayList<String>();
				// For SPBAPI name.
				StringBuffer listQuery = new StringBuffer();
				List<List<String>> queryFieldValues = new ArrayList<List<String>>();
				StringBuffer queryField = new StringBuffer();
				if (!isNativeIdentityCP) {
					if (isSPBAPINamePresent()) {
						populateOptionMapWithSPBAPI(status, listQuery, queryFieldValues, queryField);
					} else {					
						populateOptionMap(options, status);
					}
				} else
				{				
					if (isSPBAPINamePresent()) {
						populateOptionMapForCPWIthSPBAPI(status, listQuery,
								queryFieldValues, queryField);
					} else {
					populateOptionMapForCP(options, status);
					}
				}
				if (log.isTraceEnabled()) {
					log.trace(status.name() + " employee ids are ==> ");
				}
				if (isSPBAPINamePresent()) {
					employeeList = querySAPTableWithSPBAPI(_destination,"PA0000", listQuery, queryFieldValues,queryField, fields,
							"#", new MultiFieldQueryForSPBAPI(),status);
				} else {
					employeeList = querySAPTable(_destination,"PA0000", options, fields,
						"DATA", status, "#");					
				}
			} catch (Exception e)
			{
				
				
				if (isSPBAPINamePresent() && isSPBAPIRelatedError(e)) {
					throw new ConnectorException(e);
				} else
				{ 
					if (log.isErrorEnabled())
					{							
						log.error("Exception while getting " + status.name()
							+ " employees ids " + e);
				}
					if (!Util.isNotNullOrEmpty(_aggregationErrorMessage.toString())) {
						_aggregationErrorMessage.append("Aggregation completed with errors");					
					}
					_aggregationErrorMessage.append(". Failed to retrieve ");
					_aggregationErrorMessage.append(status.name());
					_aggregationErrorMessage.append(" employees: ");
					_aggregationErrorMessage.append(e.getMessage());
					aggregationErrorMsg.append(_aggregationErrorMessage);
				}
			}
			return (!Util.isEmpty(employeeList))?employeeList : null;
		}
		
		// Tells whether the exception message points to a problem with the SPBAPI call itself.
		public boolean isSPBAPIRelatedError(Exception e) {
			boolean isError = false;
			List<String> errorList = new ArrayList<String>();
			errorList.add("SYNTAX_ERROR");
			errorList.add("ASSIGN_TYPE_CONFLICT");
			errorList.add("126");
			errorList.add("not found");
			String message = e.getMessage();
			for (String error : errorList) {
				if (message != null && message.contains(error)) {
					isError = true;
					break;
				}				
			}
			return isError;
		}
		public List<Object> querySAPTableWithSPBAPI(JCoDestination destination, String tableName,
				StringBuffer listQuery,List<List<String>> conditions, StringBuffer queryField, List<String> fields,
				String delimiter, MultiFieldQueryForSPBAPI conditionSettingStrategy, EmploymentStatus status) throws ConnectorException, ParseException {
			JCoFunction readTable = getFunction(destination, getSpBapiName());
			List<Object> results = null;
			
			try {
				if (!Util.isNullOrEmpty(tableName)) {
					JCoStructure imTabDtls = readTable.getImportParameterList().getStructure(
							"IM_TAB_DTLS");
					imTabDtls.setValue("IM_TABLENAM", tableName);
				}
				if (Util.isNotNullOrEmpty(delimiter)) {
					readTable.getImportParameterList().setValue(
							"DELIMITER", delimiter);				
				}
				if (!Util.isNullOrEmpty(listQuery.toString())) {
					JCoTable listQueryTable = readTable.getImportParameterList().getTable(
							"LIST_QUERY");
					listQueryTable.appendRow();
					listQueryTable.setValue("LINE", listQuery.toString());
				}								
				if (!Util.isEmpty(fields)) {
					JCoTable fieldsTable = readTable.getImportParameterList().getTable(
							"SEL_COLUMN");
					for (String field : fields) {
						fieldsTable.appendRow();
						fieldsTable.setValue(0, field);
			}
				}
				log.debug("Table being queried: " + tableName + ", LIST_QUERY: " + listQuery + " QUERY FEILDS:" + queryField +" FIELDS:" + fields);
				conditionSettingStrategy.setConditionQuerySPBAPI(conditions, queryField.toString(), 
						readTable.getImportParameterList().getTable("LIST_CONDITIONS"));
				executeFunction(destination, readTable);
				results = getColumnValuesWithSPBAPI(readTable, "SAIL_DATA", "LINE", status);								
			} catch (RuntimeException e) {
				StringBuffer fieldNames = new StringBuffer();
				for (String colName : fields) {
					fieldNames.append(colName);
					fieldNames.append(", ");
				}
				throw new RuntimeException(new Message("saphr_assign_type_conflict_message"
						, new Object[]{"ASSIGN_TYPE_CONFLICT", tableName, fields, "/SAILPOIN/CONF"	}
				).toString(),e);
			} catch (Exception e) {
				log.warn("Table being queried: " + tableName + ", QUERY FEILDS:" + queryField +" FIELDS:" + fields);
				throw new ConnectorException(e.getMessage()+ "SAP TABLE QUERIED:" + tableName 
						+ ", QUERY FEILDS:" + queryField +" FIELDS:" + fields, e);
			}			
			return results;
		}

		/**
		 * Reads the '#' separated employee records from the given export
		 * table of the executed function and converts them to employees,
		 * or only collects their ids when partition ids are requested.
		 * Returns null when no employee was converted.
		 * 
		 * @throws ParseException
		 */
		@SuppressWarnings("unchecked")
		public List<Object> getColumnValuesWithSPBAPI(JCoFunction function, String tableKey, String rowKey1,
				EmploymentStatus status) throws ConnectorException, ParseException		{
			List<Object> columnValues = new ArrayList<Object>();
			JCoTable ags = function.getExportParameterList().getTable(tableKey);
			for (int i = 0, rows = ags.getNumRows(); i < rows; i++) {
				ags.setRow(i);
				String employeeDetails = Util.getString(ags.getString(rowKey1));
				if (!Util.isNotNullOrEmpty(employeeDetails))
					continue;
				String[] employeeRecordArray = employeeDetails.split("#");
				String actionStart = null, actionEnd = null, stat2 = null;
				int empRecLength = employeeRecordArray.length;
				String employeeID = employeeRecordArray[0];
				if (empRecLength > 1) {
					actionStart = employeeRecordArray[1];
					actionEnd = employeeRecordArray[2];
				}
				// Without a given status, the status code is read from the record.					
				if (null == status && empRecLength == 4) {
					stat2 = employeeRecordArray[3];
				}				
				// Aggregation should take place for a single employee id only once.
				if (_employeeIds.contains(employeeID)
						&& !isNativeIdentityCP) {
					continue;
				} else { // Not a native identity CP call and partition id
							// aggregation is true.
					if (_isGetPartitionIds && !isNativeIdentityCP) {
						if(log.isTraceEnabled()) {
							log.trace(employeeID);
						}
						_employeeIds.add(employeeID);
					} else {
						columnValues.add(convertStringToEmployee(
								employeeID, status, actionStart, actionEnd, stat2));												
						Date startDate=null;
						if (Util.isNullOrEmpty(actionStart)
								|| !(startDate = _dateFormatter.parse(actionStart))
										.after(_serverDate) 
										|| null !=status) {
							_employeeIds.add(employeeID);
						} else {
							break;
						}
					}
				}
			}
			ags.clear();	
			return (!Util.isEmpty(columnValues)) ? columnValues : null ;
		}

		private void populateOptionMapWithSPBAPI(EmploymentStatus status, StringBuffer listQuery, List<List<String>> queryFieldValues, StringBuffer queryField) throws ConnectorException{			
			try {				
				// Active and terminated: BEGDA <= today <= ENDDA
				// Future: BEGDA > today
				String todayDate = _dateFormatter.format(_serverDate);
				listQuery.append("?? eq && ");
				queryFieldValues.add(Collections.singletonList(status.toString().trim()));
				queryField.append("STAT2");				
				switch (status) {
					case ACTIVE :					
						listQuery.append(" and ?? le && and ?? ge && ");
						queryFieldValues.add(Collections.singletonList(todayDate));
						queryFieldValues.add(Collections.singletonList(todayDate));
	                    queryField.append("/BEGDA/ENDDA");					
						break;
					case FUTURE :
						listQuery.append(" and ?? gt && ");
						queryFieldValues.add(Collections.singletonList(todayDate));
						queryField.append("/BEGDA");
						if (Util.isNotNullOrEmpty(_dateForRangeFutureHiring)) {
							listQuery.append(" and ?? le && ");
							queryFieldValues.add(Collections.singletonList(_dateForRangeFutureHiring));
							queryField.append("/BEGDA");
						}
						break;
					case INACTIVE :
					case RETIREE :
					case WITHDRAWN :
						if (Util.isNotNullOrEmpty(_dateForRangeTermination)) {
							listQuery.append(" and ?? ge && ");
							queryFieldValues.add(Collections.singletonList(_dateForRangeTermination));
							queryField.append("/BEGDA");
						}
						listQuery.append(" and ?? le && and ?? ge && ");
						queryFieldValues.add(Collections.singletonList(todayDate));
						queryFieldValues.add(Collections.singletonList(todayDate));
						queryField.append("/BEGDA/ENDDA");
						break;
					default :
						throw new ConnectorException("Invalid Employment Status " + status);
				}
			} catch (Exception e) {
				throw new ConnectorException("Exception in the aggregation of " + status.name()
						+ " employees " + e.getMessage());
			}
		}

        private void populateOptionMapForCPWIthSPBAPI(EmploymentStatus status,
                StringBuffer listQuery, List<List<String>> queryFieldValues,
                StringBuffer queryField) throws ConnectorException {
            try {
                String todayDate = SAPHRInternalConnector.this._dateFormatter.format(SAPHRInternalConnector.this._serverDate);
                switch (status) {
                case ACTIVE:
                    listQuery.append("?? eq && and ?? le && and ?? ge &&");
                    queryField.append("STAT2/BEGDA/ENDDA");
                    queryFieldValues.add(Collections.singletonList(status.toString().trim()));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    break;
                case INACTIVE:
                case WITHDRAWN:
                case RETIREE:
                    String statusInStr = null;
                    List<String> statusIn = new ArrayList<String>();
                    statusIn.add(EmploymentStatus.INACTIVE.toString());
                    statusIn.add(EmploymentStatus.RETIREE.toString());
                    statusIn.add(EmploymentStatus.WITHDRAWN.toString());
                    statusInStr = String.join(",", statusIn); // 1,2,0
                    statusInStr = statusInStr+",";
                    listQuery.append("?? IN && and ?? le && and ?? ge &&");
                    queryField.append("STAT2/BEGDA/ENDDA");
                    queryFieldValues.add(Collections.singletonList(statusInStr));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    break;
                case FUTURE:
                    listQuery.append("?? eq && and ?? gt &&");
                    queryField.append("STAT2/BEGDA");
                    queryFieldValues.add(Collections.singletonList(status.toString().trim()));
                    queryFieldValues.add(Collections.singletonList(todayDate));
                    break;
                default:
                    throw new ConnectorException("Invalid Employment Status " + status);
                }
            } catch (Exception e) {
                if (log.isErrorEnabled())
                    log.error("Exception while generating option " + e);
                throw new ConnectorException("Exception in the aggregation of " + status.name() + " employees " + e.getMessage());
            }
        }

        public List<Object> populateFilteredPersonIds(EmploymentStatus status) throws ConnectorException {
            Map paramMap = new HashMap<String, Object>();
            List employeeList = new ArrayList<Object>();
            try {
                paramMap.put("mandatoryInputParams_AGGREGATION_MODE", _aggregationMode);
                paramMap.put("mandatoryInputParams_EMPLOYEE_STATUS", status.name());
                paramMap.put("mandatoryInputParams_INACTIVE_OFFSET", SAPHRInternalConnector.this._terminationOffset);
                if (Util.isNotNullOrEmpty(SAPHRInternalConnector.this._futureOffset))
                    paramMap.put("mandatoryInputParams_FUTURE_HIRE_OFFSET", SAPHRInternalConnector.this._futureOffset);
                else
                    paramMap.put("mandatoryInputParams_FUTURE_HIRE_OFFSET", "-1");
                if (SAPHRInternalConnector.this.getAttribute("aggregateFilterBAPI") != null)
                    paramMap.put("metadata_bapiName", SAPHRInternalConnector.this.getAttribute("aggregateFilterBAPI"));
                paramMap.put("metadata_destination", _destination);
                paramMap.put("metadata_structureName", "AGGREGATION_FILTER");
                paramMap.put("metadata_tableName", "AGGREGATION_FILTERED_LIST");
                if (SAPHRInternalConnector.this.getAttribute("customParameterForAggregationFilterBAPI") != null)
                    paramMap.put("additionalInputParams_BAPIAdditionalAttributes", SAPHRInternalConnector.this.getAttribute("customParameterForAggregationFilterBAPI"));
                SAPHRInternalConnector.this._bapiProcessorObject.createInputForBAPI(paramMap);
                JCoTable outputTable = SAPHRInternalConnector.this._bapiProcessorObject.executeBAPI(SAPHRInternalConnector.this._mandatoryListForFilterBAPI);
                employeeList = readDataFromTable(outputTable, status);
            } catch (ConnectorException e) {
                if (status.name().equalsIgnoreCase("ACTIVE") )
                {
                    log.error("Aggregation failed for status:"+ status.name()+
                            " with following exception "+ e);
                    throw e;
                }
                else {
                    log.error("Aggregation failed for status:"+ status.name()+
                            " with following exception "+ e);
                }
            } catch (Exception e) {
                if (status.name().equalsIgnoreCase("ACTIVE"))
                    generateCustomException(status, e);
                else {
                    log.error("Aggregation failed for status:"+ status.name()+
                            " with following exception "+ e);

                }
            }
            return employeeList;
        }

        private void generateCustomException(EmploymentStatus status, Exception e) throws ConnectorException {
            String failedOutputParam = "";
            List<String> outParams = Arrays.asList(new String[] { "PERNR", "BEGDA", "ENDDA", "STAT2" });
            for (String paramName : outParams)  {
                if (e.getMessage().contains(paramName)) {
                    failedOutputParam = paramName;
                    break;
                }
            } 
            if (status.name().equalsIgnoreCase("ACTIVE")) {
                if (e.getMessage().contains("cannot be used for 'remote' calls")) {
                    throw new ConnectorException(e);
                } else if (Util.isNotNullOrEmpty(failedOutputParam)) {
                    ConnectorException ce = new ConnectorException(e, "SP102625");
                    ce.setPossibleSuggestion("aggregate_saphr_op_param_exception_suggestion", new Object[0]);
                    ce.setDetailedError(e.getMessage(), new Object[0]);
                    throw ce;
                } else {
                    log.error("Aggregation failed for status:" + status.name() + 
                            " with following exception " + e);
                    ConnectorException ce = new ConnectorException(e, "SP102626");
                    ce.setPossibleSuggestion("aggregate_saphr_op_param_exception_suggestion", new Object[0]);
                    ce.setDetailedError("aggregate_saphr_filterbapi_activefetchfail_exception_error", new Object[] { status.name(), e.getMessage() });
                    throw ce;
                } 
            } else {
                log.error("Aggregation failed for status:" + status.name() + 
                        " with following exception " + e);
            } 
        }

        public List<Object> readDataFromTable(JCoTable table, EmploymentStatus status) throws ConnectorException {
            int rows;
            List<Object> employeeList = new ArrayList<Object>();
            if (null != table && !table.isEmpty()) {
                rows = table.getNumRows();
                if (SAPHRInternalConnector.log.isDebugEnabled())
                    SAPHRInternalConnector.log.debug(
                            "Number of  " + status.name() + " accounts fetched from BAPI :" + rows);
                for (int i = 0; i < rows; i++) {
                    table.setRow(i);
                    String pernum = table.getString("PERNR");
                    String startDate = table.getString("BEGDA");
                    String endDate = table.getString("ENDDA");
                    String stat2 = table.getString("STAT2");
                    String parsedStartDate = "";
                    String parsedEndDate = "";
                    boolean isParseError = false;
                    if (!this._employeeIds.contains(pernum)) {
                        try {
                            parsedStartDate = SAPHRInternalConnector.this._dateFormatter.format(SAPHRInternalConnector.this._serverDateFormatter.parse(startDate));
                            parsedEndDate = SAPHRInternalConnector.this._dateFormatter.format(SAPHRInternalConnector.this._serverDateFormatter.parse(endDate));
                        } catch (ParseException pe) {
                            isParseError = true;
                            if (SAPHRInternalConnector.log.isWarnEnabled())
                                SAPHRInternalConnector.log.warn(
                                        "The date returned from BAPI is in incorrect format " + pe);
                        } 
                        if (isParseError) {
                            employeeList.add(convertStringToEmployee(pernum, status, startDate, endDate, stat2));
                        } else {
                            employeeList.add(convertStringToEmployee(pernum, status, parsedStartDate, parsedEndDate, stat2));
                        } 
                        this._employeeIds.add(pernum);
                    } else if (SAPHRInternalConnector.log.isWarnEnabled()) {
                        SAPHRInternalConnector.log.warn(
                                "Skipping " + pernum + " for status " + status.name() + " as it is already processed.");
                    } 
                } 
            } 
            if (null != table)
                table.clear();
            return !Util.isEmpty(employeeList) ? employeeList : null;
        }

        public List<Object> querySAPTable(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String resultName, EmploymentStatus status, String delimiter) throws ConnectorException, ParseException {
            StopWatch sw = null;
            JCoTable optionsTable;
            SAPHRInternalConnector.this._read_table.getImportParameterList().setValue("QUERY_TABLE", tableName);
            if (Util.isNotNullOrEmpty(delimiter))
                SAPHRInternalConnector.this._read_table.getImportParameterList().setValue("DELIMITER", delimiter);
            if (!Util.isEmpty(conditions)) {
                optionsTable = null;
                optionsTable = SAPHRInternalConnector.this.getTable(SAPHRInternalConnector.this._read_table, "OPTIONS");
                optionsTable.clear();
                int conditionCount = conditions.size();
                for (int i = 0; i < conditionCount; i++) {
                    StringBuilder fqQuery = new StringBuilder();
                    String query = conditions.get(i);
                    optionsTable.appendRow();
                    if (i > 0) {
                        fqQuery.append(" AND ");
                        fqQuery.append(query);
                    } else {
                        fqQuery.append(query);
                    } 
                    if (Util.isNotNullOrEmpty(fqQuery.toString()))
                        optionsTable.setValue("TEXT", fqQuery.toString());
                } 
            } 
            if (!Util.isEmpty(fields)) {
                JCoTable fieldsTable = SAPHRInternalConnector.this.getTable(SAPHRInternalConnector.this._read_table, "FIELDS");
                fieldsTable.clear();
                for (String field : fields) {
                    fieldsTable.appendRow();
                    fieldsTable.setValue("FIELDNAME", field);
                } 
            } 
            if (SAPHRInternalConnector.log.isDebugEnabled())
            {
                sw = new StopWatch();
                sw.start();
            }
            SAPHRInternalConnector.this.executeFunction(destination, SAPHRInternalConnector.this._read_table);
            if (SAPHRInternalConnector.log.isDebugEnabled())
            {
                sw.stop();
                SAPHRInternalConnector.log.debug("Time taken to execute BAPI "
                        + SAPHRInternalConnector.this._read_table.getName() + " is " + sw.getTime()
                        + " MiliSeconds");
            }
            List results = getColumnValues(SAPHRInternalConnector.this._read_table, resultName, "WA", status);
            return !Util.isEmpty(results) ? results : null;
        }

        public List<Object> getColumnValues(JCoFunction function, String tableKey, String rowKey, EmploymentStatus status)  throws ConnectorException, ParseException {
            List<Object> columnValues = new ArrayList<Object>();
            Map fieldsMap = new HashMap<String, Object>();
            JCoTable ags;
            if (SAPHRInternalConnector.this.getIsSAPUpgradedFlag()) {
                if (SAPHRInternalConnector.log.isDebugEnabled())
                    SAPHRInternalConnector.log.debug("IsSAPUpgradedFlag flag value is " + SAPHRInternalConnector.this.getIsSAPUpgradedFlag());
                ags = function.getExportParameterList().getTable("ET_DATA");
                rowKey = "LINE";
            }
            else {
                ags = SAPHRInternalConnector.this.getTable(function, tableKey);
            } 
            if (ags == null) {
                if (SAPHRInternalConnector.log.isInfoEnabled())
                {
                    SAPHRInternalConnector.log.info(status.name() + " employee aggregation failed for application " + 
                            SAPHRInternalConnector.this.getApplication().getName() + "Unable to find table[" + tableKey + "]");
                }
                throw new ConnectorException(status.name() + " employee aggregation failed for application " + 
                        SAPHRInternalConnector.this.getApplication().getName() + "Unable to find table[" + tableKey + "]");
            } 
            JCoTable fieldTable = SAPHRInternalConnector.this.getTable(function, "FIELDS");
            int rowCount = fieldTable.getNumRows();
            for (int i = 0; i < rowCount; i++) {
                fieldTable.setRow(i);
                fieldsMap.put(fieldTable.getString("FIELDNAME"), Integer.valueOf(i));
            } 
            int rows = ags.getNumRows();
            int i;

            for (i = 0; i < rows; i++) {
                ags.setRow(i);
                String employeeDetails = Util.getString(ags.getString(rowKey));
                employeeDetails : if (Util.isNotNullOrEmpty(employeeDetails)) {
                    String[] employeeRecordArray = employeeDetails.split("#");
                    String actionStart = null;
                    String actionEnd = null;
                    String stat2 = null;
                    int empRecLength = employeeRecordArray.length;
                    String employeeID = employeeRecordArray[((Integer)fieldsMap.get("PERNR")).intValue()];
                    if (empRecLength > 1) {
                        actionStart = employeeRecordArray[((Integer)fieldsMap.get("BEGDA")).intValue()];
                        actionEnd = employeeRecordArray[((Integer)fieldsMap.get("ENDDA")).intValue()];
                    } 
                    if (null == status && empRecLength == 4) {
                        stat2 = employeeRecordArray[((Integer)fieldsMap.get("STAT2")).intValue()];
                    } 
                    if (this._employeeIds.contains(employeeID) && !SAPHRInternalConnector.this.isNativeIdentityCP)
                        break employeeDetails; 
                    if (SAPHRInternalConnector.this._isGetPartitionIds && !SAPHRInternalConnector.this.isNativeIdentityCP) {
                        if (SAPHRInternalConnector.log.isTraceEnabled())
                            SAPHRInternalConnector.log.trace(employeeID);
                        this._employeeIds.add(employeeID);
                        break employeeDetails;
                    } 
                    columnValues.add(convertStringToEmployee(employeeID, status, actionStart, actionEnd, stat2));
                    Date startDate = null;
                    if (Util.isNullOrEmpty(actionStart) || 
                            !(startDate = SAPHRInternalConnector.this._dateFormatter.parse(actionStart)).after(SAPHRInternalConnector.this._serverDate) || null != status)
                        this._employeeIds.add(employeeID); 
                    else
                        // without a status, reading stops at the first record starting after the server date
                        break;
                } 
            } 
            ags.clear();
            return !Util.isEmpty(columnValues) ? columnValues : null;
        }

		/**
		 * Function to populate the filter condition option for the query based
		 * on the employment status passed to this method e.g. if status is
		 * active then it returns the filter STAT2 = '3' && BEGDA <= DD-MMM-YYYY
		 * && ENDDA >= DD-MM-YYYY otherwise an exception is thrown to caller
		 * method.
		 * 
		 * @param options
		 * @param status
		 * @throws ConnectorException
		 */
		private void populateOptionMap(List<String> options,
				EmploymentStatus status) throws ConnectorException {
			try {
				String todayDate = _dateFormatter.format(_serverDate);
				options.add(createQueryString("STAT2 = '", status.toString()
						.trim()));
				switch (status) {
				case ACTIVE:

					// filter to pull records whose "begin date" <= todays date
					options.add(createQueryString("BEGDA <= '", todayDate));
					// filter to pull records whose "end date" >= todays date
					options.add(createQueryString("ENDDA >= '", todayDate));
					break;

				case FUTURE:
					// filter to pull records whose "begin date" is >
					// todays date
					options.add(createQueryString("BEGDA > '", todayDate));
					// date till which records are required
					if (Util.isNotNullOrEmpty(_dateForRangeFutureHiring)) {
						options.add(createQueryString(
								"BEGDA <= '",
								_dateForRangeFutureHiring));
					}
					break;

				case INACTIVE:
				case RETIREE:
				case WITHDRAWN:
					// date from which records are required
					if (Util.isNotNullOrEmpty(_dateForRangeTermination)) {
						options.add(createQueryString(
								"BEGDA >= '", _dateForRangeTermination));
					}
					// filter to pull records whose "begin date" <= todays date
					options.add(createQueryString("BEGDA <= '", todayDate));
					// filter to pull records whose "end date" >= todays date
					options.add(createQueryString("ENDDA >= '", todayDate));
					break;

				default:
					throw new ConnectorException(
							"Invalid Employment Status " + status);
				}
			} catch (Exception e) {
				log.error("Exception while generating option " + options, e);
				throw new ConnectorException(
						"Exception in the aggregation of " + status.name()
								+ " employees " + e.getMessage());
			}

			if (log.isTraceEnabled()) {
				log.trace("Options specified for " + status.name()
						+ " employees are ==> " + options);
			}
		}

		/**
		 * Function to populate the filter condition option for the query based
		 * on the employment status passed to this method
		 * 
		 * @param options
		 * @param status
		 * @throws ConnectorException
		 */
		private void populateOptionMapForCP(
				List<String> options, EmploymentStatus status)
				throws ConnectorException {
			try {
				String todayDate = _dateFormatter.format(_serverDate);
				switch (status) {
				case ACTIVE:
					options.add(createQueryString("STAT2 = '", status
							.toString().trim()));
					// filter to pull records whose "begin date" <= todays date
					options.add(createQueryString("BEGDA <= '", todayDate));
					// filter to pull records whose "end date" >= todays date
					options.add(createQueryString("ENDDA >= '", todayDate));
					break;

				case FUTURE:
					options.add(createQueryString("STAT2 = '", status
							.toString().trim()));
					// filter to pull records whose "begin date" is >
					// todays date
					options.add(createQueryString("BEGDA > '", todayDate));
					break;

				case INACTIVE:
				case RETIREE:
				case WITHDRAWN:
					StringBuilder statusIn = new StringBuilder();
					statusIn.append("STAT2 IN ( '")
							.append(EmploymentStatus.INACTIVE.toString())
							.append("' , '")
							.append(EmploymentStatus.RETIREE.toString())
							.append("' , '")
							.append(EmploymentStatus.WITHDRAWN.toString())
							.append("' )");
					options.add(statusIn.toString());
					// filter to pull records whose "begin date" <= todays date
					options.add(createQueryString("BEGDA <= '", todayDate));
					// filter to pull records whose "end date" >= todays date
					options.add(createQueryString("ENDDA >= '", todayDate));
					break;

				default:
					throw new ConnectorException(
							"Invalid Employment Status " + status);
				}
			} catch (Exception e) {
				log.error("Exception while generating option " + e);
				throw new ConnectorException(
						"Exception in the aggregation of " + status.name()
								+ " employees " + e.getMessage());
			}

			if (log.isTraceEnabled()) {
				log.trace("Options specified for " + status.name()
						+ " employees are ==> " + options);
			}
		}

		private Employee convertStringToEmployee(String employeeId,
				EmploymentStatus status, String actionStartDate,
				String actionEndDate, String stat2) throws ConnectorException {
			Employee employee = null;
			try {
				employee = new Employee(employeeId, status, actionStartDate,
						actionEndDate, stat2);
				if (log.isTraceEnabled()) {
					log.trace(employee.getEmployeeId());
				}
			} catch (ParseException e) {
				if (log.isErrorEnabled()) {
					log.error("Exception " + e.getMessage()
							+ " for id "
							+ employeeId
							+ " while creating Employee object of status "
							+ status.name());
				}
				throw new ConnectorException(
						"Exception " + e.getMessage()
								+ " for id "
								+ employeeId
								+ " while creating Employee object of status "
								+ status.name());
			}
			return employee;
		}

		/**
		 * Return the employee Ids of the current partition, decoded from the
		 * compressed "EmployeesPartition" attribute
		 * 
		 * @return
		 * @throws ConnectorException
		 */
		private Iterator<Object> getPartitionAggregationIds()
				throws ConnectorException {
			Iterator iterator = null;
			try {
				String employeeIdList = (String) _partition
						.getAttribute("EmployeesPartition");
				
				String idListDecompressed = null;
				idListDecompressed = bytesToString(Base64.getDecoder().decode(employeeIdList.getBytes()));
				 
				List idList = Util.csvToList(idListDecompressed);
				Set _employeeId = new HashSet();
				_employeeId.addAll(idList);
				_employeeIdList = _employeeId;
				
				if (log.isDebugEnabled()) {
					log.debug("Employee ids found for partition "
							+ _partition.getName() + " is: "
							+ _employeeIdList.size());
				}
					
				if (isSPBAPINamePresent()) {
					createEmpObjectFromIds();
				}
				iterator = _employeeIdList.iterator();
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error(
							"Exception while decompressing the employeeIdList list. Exception: "
									+ e);
				}
				throw new ConnectorException(e);
			}
			return iterator;
		}

		/**
		 * Return the employee Ids for Delta Aggregation, or null if none
		 * were found
		 * 
		 * @return
		 * @throws ConnectorException
		 */
		private Iterator<Object> getDeltaAggregationIds()
				throws ConnectorException {
			log.debug("Invoked getDeltaAggregationIds ");
			Iterator iterator = null;
			List<Object> _employeeId = new ArrayList<Object>();
			try {

				// check if special business API is implemented
				if (isSPBAPINamePresent()) {
					_employeeId = getDeltaIdsWithSPBAPI(_destination);

				} else {
					_employeeId = getDeltaIds(_destination);
				}
				// add to employee id list
				if (!Util.isEmpty(_employeeId)) {
					_employeeIdList.addAll(_employeeId);
					if (log.isDebugEnabled()) {
						log.debug("Employees found during delta aggr "
								+ _employeeId);
					}
					iterator = _employeeId.iterator();
					// to create Employee object from ids
					if (isSPBAPINamePresent()) {
						createEmpObjectFromIds();
					}
				}
				finalEmplIds = _employeeIdList;
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("Exception for getting delta iterator", e);
				}
				throw new ConnectorException(e);
			}
			return iterator;
		}

		/**
		 * Replaces the employee IDs with the matching employee objects.
		 * Used for partition and delta aggregation
		 * @throws ConnectorException
		 */
		@SuppressWarnings("unchecked")
		private void createEmpObjectFromIds() throws ConnectorException {

			// creating employee id list
			@SuppressWarnings("rawtypes")
			Set idList = new HashSet();
			idList.addAll(_employeeIdList);
			// clearing employee id list
			_employeeIdList.clear();

			Employee employee;
			Iterator aggregationIds = null;
			
			if(isNativeIdentityCP) {
				aggregationIds = getAggregationIdsWithCPAsNativeIdentity();
			}
			else {
				aggregationIds = getAggregationIds();
			}
			Set tempSet = new HashSet();
			while (aggregationIds.hasNext()) {
				employee =(Employee) aggregationIds.next(); 
				if ((null != employee) 
						&& (idList.contains(employee.getCentralPersonID()) )) {
					tempSet.add(employee);
				} else if ((null != employee) &&( idList.contains(employee.getEmployeeId())) ) {
					tempSet.add(employee);
				}
			}
			_employeeIdList = tempSet;			
			finalEmplIds = _employeeIdList;
		}

        /**
         * Get delta ids
         */
        public List<Object> getDeltaIds(JCoDestination destination) throws Exception {
            final List<Object> userIds = new ArrayList<Object>();
            final List<String> fields = new ArrayList<String>();
            final List<String> queryOptionList1 = new ArrayList<String>();
            final List<String> queryOptionList2 = new ArrayList<String>();
            final List<String> queryOptionList3 = new ArrayList<String>();
            final List<String> queryOptionList4 = new ArrayList<String>();
            Set<String> distinctDeltaIds = new HashSet<String>();
            final List<List<String>> queryOptionLists = new ArrayList<List<String>>();
            final List<String> tableList = new ArrayList<String>();
            List<String> tempSubOrdinates = null;
            List<String> tempUserId  = null;
            List<String> tempUserRehire = null;
            List<String> tempUserPastOffset = null;
            List<String> tempTerminatedUser = new ArrayList<String>();

            tableList.add("PA0000");
            tableList.add("PA0002");
            tableList.add("PA0001");
            tableList.add("PA0105");
            tableList.add("PA0006");

            if (null != getApplication().getSchema("account").getAttributeDefinition(_personExternalId))
                tableList.add("PA0709");

            tableList.add("HRP1001");

            String todayDate = _dateFormatter.format(_serverDate);
            fields.add("PERNR");
            String effectiveDateForDelta = todayDate;
            String lastEffectiveDateForDelta = todayDate;

            if (log.isDebugEnabled()) {
                log.debug("Application " + _applicationName + " has Offset defined = " + _futureOffset);
            }

            if (null != _futureOffset || !_futureOffset.equals("0")) {
                effectiveDateForDelta = getCalculatedDate(null, _futureOffset, false);
                lastEffectiveDateForDelta = getCalculatedDate(_lastAggregationDate, _futureOffset, false);
            }

            if (_terminationOffset.equals("-1")) {
                _skipTerminatedEmployeesInDelta = false;
            }

            /******************************************************************
             * This option will be applied to all tables
             ******************************************************************/
            queryOptionList1.add(createQueryString("AEDTM >= '", _lastAggregationDate));
            queryOptionList1.add(createQueryString("AEDTM <= '", effectiveDateForDelta));
            queryOptionList1.add(createQueryString("BEGDA >= '", _lastAggregationDate));
            queryOptionList1.add(createQueryString("BEGDA <= '", effectiveDateForDelta));

            /******************************************************************
             * Records beginning between the offset-shifted last aggregation
             * date and the effective date.
             *****************************************************************/
            queryOptionList2.add(createQueryString("BEGDA >= '", lastEffectiveDateForDelta));
            queryOptionList2.add(createQueryString("BEGDA <= '", effectiveDateForDelta));

            /******************************************************************
             * Records changed since the last aggregation date that began on or
             * before the last aggregation date, without applying the offset.
             *****************************************************************/
            queryOptionList3.add(createQueryString("AEDTM >= '", _lastAggregationDate));
            queryOptionList3.add(createQueryString("BEGDA <= '", _lastAggregationDate));

            /******************************************************************
             * Records beginning between last aggregation date & server's
             * today date.
             *****************************************************************/
            queryOptionList4.add(createQueryString("BEGDA >= '", _lastAggregationDate));
            queryOptionList4.add(createQueryString("BEGDA <= '", todayDate));

            queryOptionLists.add(queryOptionList1);
            queryOptionLists.add(queryOptionList2);
            queryOptionLists.add(queryOptionList3);
            queryOptionLists.add(queryOptionList4);

            for (String table : tableList) {
                if (table.equals("HRP1001")) {
                    fields.clear();
                    fields.add("SOBID");
                    queryOptionList1.add("SCLAS = 'P'");
                    queryOptionList2.add("SCLAS = 'P'");
                    queryOptionList3.add("SCLAS = 'P'");
                    queryOptionList4.add("SCLAS = 'P'");
                }
                for(List<String> opt : queryOptionLists)  {

                    if (log.isDebugEnabled())
                        log.debug("Application : " + _applicationName + " : " +
                                "In getDeltaIds Applying option ==> " + opt + " on table ==> " +table+ ": to get fields ==> "+fields);

                    try {
                        tempUserId = (List) SAPHRInternalConnector.this.querySAPTable(destination, table, opt, fields, "DATA", null);

                        if (log.isDebugEnabled())
                            log.debug("UserIds fetched are : " + tempUserId);

                    } catch (ConnectorException ce) {
                        /****************************************************************
                         * A missing authorization on PA0709 is tolerated; any other
                         * error is rethrown.
                         ****************************************************************/
                        if (ce.getMessage().contains("NOT_AUTHORIZED") && table.equals("PA0709")) {
                            if (log.isWarnEnabled())
                                log.warn("InsufficientPermissionException while populating delta for person external Id attribute. ");
                        }else
                            throw ce;
                    }

                    if (!Util.isEmpty(tempUserId)) {
                        distinctDeltaIds.addAll(tempUserId);
                        if (table.equals("HRP1001")) {
                            List<String> subordinateIds = null;
                            /*
                             * Collect tempSubOrdinates based on relationship
                             */
                            switch (managerRelationshipModel) {
                                case SS:
                                    for (String id : tempUserId) {
                                        tempSubOrdinates = getListOfSubOrdinatesSSPModel(destination, id);
                                        if (Util.isEmpty(subordinateIds))
                                            subordinateIds = tempSubOrdinates;
                                        else if (!Util.isEmpty(tempSubOrdinates))
                                            subordinateIds.addAll(tempSubOrdinates);
                                    }
                                    break;

                                case OOSP:
                                    //For OOSP model, SOBID contains the user id
                                    for (String id : tempUserId) {
                                        tempSubOrdinates = getListOfSubordinatesOOSPPModel(destination, id);
                                        if (Util.isEmpty(subordinateIds))
                                            subordinateIds = tempSubOrdinates;
                                        else if (!Util.isEmpty(tempSubOrdinates))
                                            subordinateIds.addAll(tempSubOrdinates);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            /*
                             * Add subordinate list to distinctDeltaIds
                             */
                            if (!Util.isEmpty(subordinateIds))
                                distinctDeltaIds.addAll(subordinateIds);
                        }
                    }
                }
            }

            if (log.isDebugEnabled())
                log.debug("UserIds fetched in delta aggregation without termination offset are : " + distinctDeltaIds);


            //Remove terminated and rehired users from application level if flag for skipping terminated users is set to true
            if(_skipTerminatedEmployeesInDelta) {
                final List<String> queryOptionList5 = new ArrayList<String>();
                queryOptionList5.add("STAT2 IN ('0', '1', '2')");

                if (Util.isNotNullOrEmpty(_dateForRangeTermination))
                    queryOptionList5.add(createQueryString("BEGDA < '", _dateForRangeTermination ));

                final List<String> fields1 = new ArrayList<String>();
                fields1.add("PERNR");

                List<String> terminatedUserList = prepareQueryInClauseCondition(distinctDeltaIds, "PERNR");

                for (String terminatedUser : terminatedUserList) {
                    if (Util.isNotNullOrEmpty(terminatedUser)) {
                        queryOptionList5.add(terminatedUser);
                        if (log.isDebugEnabled())
                            log.debug("options list for employeeids " + terminatedUser + " is - " + queryOptionList5);
                        List<String> userActionInfoDetailsResult = (List) SAPHRInternalConnector.this.querySAPTable(destination, "PA0000", queryOptionList5, fields1, "DATA", null);
                        if (!Util.isEmpty(userActionInfoDetailsResult))
                            tempTerminatedUser.addAll(userActionInfoDetailsResult);

                        queryOptionList5.remove(terminatedUser);
                    }
                }


                final List<String> queryOptionList7 = new ArrayList<String>();

                queryOptionList7.add(createQueryString("AEDTM >= '", _lastAggregationDate));
                queryOptionList7.add(createQueryString("AEDTM <= '", effectiveDateForDelta));
                queryOptionList7.add(createQueryString("BEGDA >= '", _lastAggregationDate));
                queryOptionList7.add(createQueryString("BEGDA <= '", effectiveDateForDelta));
                queryOptionList7.add(createQueryString("STAT2 = '", "3"));

                if (log.isDebugEnabled())
                    log.debug("Applying options list for  rehire is - " + queryOptionList7);

                tempUserRehire = (List) SAPHRInternalConnector.this.querySAPTable(destination, "PA0000", queryOptionList7, fields1, "DATA", null);

                //Now, remove  rehire users from list of terminated users
                if (!Util.isEmpty(tempTerminatedUser) && !Util.isEmpty(tempUserRehire))
                    tempTerminatedUser.removeAll(tempUserRehire);

                //Now, remove terminated users list from actual deltaIds list (distinctDeltaIds)
                if (!Util.isEmpty(distinctDeltaIds) && !Util.isEmpty(tempTerminatedUser))
                    distinctDeltaIds.removeAll(tempTerminatedUser);
            }

            if (log.isInfoEnabled())
                log.info("UserIds fetched in delta aggregation are " + distinctDeltaIds);

            if (isNativeIdentityCP(getApplication().getSchema("account")) && !Util.isEmpty(distinctDeltaIds)) {
                distinctDeltaIds = getCPIdsfromPersonnelIds(distinctDeltaIds, destination);
                if (log.isInfoEnabled())
                    log.info("Central Person Ids fetched in delta aggregation are " + distinctDeltaIds);
            }

            if (!Util.isEmpty(distinctDeltaIds))
                userIds.addAll(distinctDeltaIds);

            return userIds;
        }
        public List<Object> getDeltaIdsWithSPBAPI(JCoDestination mconn) throws Exception {
            List userIds = new ArrayList();
            List fields = new ArrayList();
            List newQueryOptionList1 = new ArrayList();
            List newQueryOptionList2 = new ArrayList();
            List newQueryOptionList3 = new ArrayList();
            List newQueryOptionList4 = new ArrayList();
            Set distinctDeltaIds = new HashSet();
            List userActionInfoDetailsResult = new ArrayList();
            List newQueryOptionLists = new ArrayList();
            List termField = new ArrayList();
            
            
            
            
            List tempSubOrdinates = null;
            List tempUserId = null;
            List tempUserRehire = null;
            List tempUserPastOffset = null;
            List<String> tempTerminatedUser = new ArrayList();
            termField.add("PA0000");
            termField.add("PA0002");
            termField.add("PA0001");
            termField.add("PA0105");
            termField.add("PA0006");
            
            
            
            if (null != SAPHRInternalConnector.this.getApplication().getSchema("account").getAttributeDefinition(_personExternalId)) {
                termField.add("PA0709");
            }
            
            
            termField.add("HRP1001");
            String todayDate = SAPHRInternalConnector.this._dateFormatter.format(SAPHRInternalConnector.this._serverDate);
            
            
            

            String effectiveDateForDelta;
            fields.add("PERNR");
            String lastEffectiveDateForDelta = effectiveDateForDelta = todayDate;
            if (log.isDebugEnabled()) {
                log.debug("Application " + SAPHRInternalConnector.this._applicationName + " has Offset defined = " + SAPHRInternalConnector.this._futureOffset);
            }
            if (null != SAPHRInternalConnector.this._futureOffset || !SAPHRInternalConnector.this._futureOffset.equals("0")) {
                effectiveDateForDelta = getCalculatedDate(null, SAPHRInternalConnector.this._futureOffset, false);
                lastEffectiveDateForDelta = getCalculatedDate(SAPHRInternalConnector.this._lastAggregationDate, SAPHRInternalConnector.this._futureOffset, false);
            }
            
            
            if (SAPHRInternalConnector.this._terminationOffset.equals("-1")) {
                SAPHRInternalConnector.this._skipTerminatedEmployeesInDelta = false;
            }
            newQueryOptionList1.add("?? ge && and ?? le && and ?? ge && and ?? le &&");
            newQueryOptionList1.add("AEDTM/AEDTM/BEGDA/BEGDA");
            List queryFieldValues1 = new ArrayList();
            queryFieldValues1.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            queryFieldValues1.add(Collections.singletonList(effectiveDateForDelta));
            queryFieldValues1.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            queryFieldValues1.add(Collections.singletonList(effectiveDateForDelta));
            newQueryOptionList1.add(queryFieldValues1);
            newQueryOptionList2.add("?? ge && and ?? le &&");
            newQueryOptionList2.add("BEGDA/BEGDA");
            List queryFieldValues2 = new ArrayList();
            queryFieldValues2.add(Collections.singletonList(lastEffectiveDateForDelta));
            queryFieldValues2.add(Collections.singletonList(effectiveDateForDelta));
            newQueryOptionList2.add(queryFieldValues2);
            newQueryOptionList3.add("?? ge && and ?? le &&");
            newQueryOptionList3.add("AEDTM/BEGDA");
            List queryFieldValues3 = new ArrayList();
            queryFieldValues3.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            queryFieldValues3.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            newQueryOptionList3.add(queryFieldValues3);
            newQueryOptionList4.add("?? ge && and ?? le &&");
            newQueryOptionList4.add("BEGDA/BEGDA");
            List queryFieldValues4 = new ArrayList();
            queryFieldValues4.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
            queryFieldValues4.add(Collections.singletonList(todayDate));
            newQueryOptionList4.add(queryFieldValues4);
            newQueryOptionLists.add(newQueryOptionList1);
            newQueryOptionLists.add(newQueryOptionList2);
            newQueryOptionLists.add(newQueryOptionList3);
            newQueryOptionLists.add(newQueryOptionList4);
            for (String type : (List<String>) termField) {
                List newQueryOption;
                if (type.equals("HRP1001")) {
                    fields.clear();
                    fields.add("SOBID");
                    for (List newQueryOption2 : (List<List>) newQueryOptionLists) {
                        String query1 = Util.otos(newQueryOption2.get(0));
                        query1 = query1.concat(" and ?? eq &&");
                        newQueryOption2.set(0, query1);
                        String queryField2 = Util.otos(newQueryOption2.get(1));
                        queryField2 = queryField2.concat("/SCLAS");
                        newQueryOption2.set(1, queryField2);
                        List queryFieldValues5 = (List)newQueryOption2.get(2);
                        queryFieldValues5.add(Collections.singletonList("P"));
                        newQueryOption2.set(2, queryFieldValues5);
                    }
                }
                Iterator iterator = newQueryOptionLists.iterator();
                while (iterator.hasNext()) {
                    newQueryOption = (List)iterator.next();
                    try {
                        String query2 = Util.otos(newQueryOption.get(0));
                        String queryField3 = Util.otos(newQueryOption.get(1));
                        List queryFieldValues6 = (List)newQueryOption.get(2);
                        tempUserId = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, type, queryFieldValues6, fields, "#", SAPHRInternalConnector.this.getSpBapiName(), query2, queryField3.toString());
                        if (log.isDebugEnabled()) {
                            log.debug("UserIds fetched are : " + tempUserId);
                        }
                    }
                    catch (ConnectorException ce) {
                        if ((ce.getMessage().contains("NOT_AUTHORIZED") && type.equals("PA0709")) || ce.getMessage().contains("ASSIGN_TYPE_CONFLICT")) {
                            if (log.isWarnEnabled()) {
                                log.warn((Object)"InsufficientPermissionException while populating delta for person external Id attribute. ");
                            }
                        } else {
                            throw ce;
                        }
                    }
                    if (Util.isEmpty(tempUserId)) continue;
                    distinctDeltaIds.addAll(tempUserId);
                    if (!type.equals("HRP1001")) continue;
                    List subordinateIds = null;
                    switch (managerRelationshipModel) {
                        case OOSP: {
                            for (String id : (List<String>) tempUserId) {
                                tempSubOrdinates = getListOfSubordinatesOOSPPModel(mconn, id);
                                if (Util.isEmpty(subordinateIds)) {
                                    subordinateIds = tempSubOrdinates;
                                    continue;
                                }
                                if (Util.isEmpty(tempSubOrdinates)) continue;
                                subordinateIds.addAll(tempSubOrdinates);
                            }
                            break;
                        }
                        case SS: {
                        	for (String id : (List<String>) tempUserId) {
                				tempSubOrdinates = getListOfSubOrdinatesSSPModel(mconn,id);
                				if(Util.isEmpty(subordinateIds))
                					subordinateIds= tempSubOrdinates;
                				else{
                					if(!Util.isEmpty(tempSubOrdinates))
                						subordinateIds.addAll(tempSubOrdinates);
                				}
                			}
                            break;
                        }
                    }
                    if (Util.isEmpty(subordinateIds)) continue;
                    distinctDeltaIds.addAll(subordinateIds);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("UserIds fetched in delta aggregation without termination offset are : " + distinctDeltaIds);
            }
            
            
            // Drop terminated employees from the delta unless they were rehired in the delta window
            if (SAPHRInternalConnector.this._skipTerminatedEmployeesInDelta) {
                List fields1 = new ArrayList();
                fields1.add("PERNR");
                String query3 = "?? IN &&";
                String queryField4 = "STAT2";
                List queryFieldValues7 = new ArrayList();
                queryFieldValues7.add(Collections.singletonList("0', '1', '2"));
                if (Util.isNotNullOrEmpty(SAPHRInternalConnector.this._dateForRangeTermination)) {
                    query3 = query3.concat(" and ?? lt &&");
                    queryField4 = queryField4.concat("/BEGDA");
                    queryFieldValues7.add(Collections.singletonList(SAPHRInternalConnector.this._dateForRangeTermination));
                }
                SAPHRInternalConnector.this.prepareQueryInClauseCondition(distinctDeltaIds, "PERNR");
                List conditionsBucket = Util.partition(distinctDeltaIds, SAPHRInternalConnector.this.getBucketSize());
                for (List conditionsBucketItem : (List<List>) conditionsBucket) {
                    String inQuery = query3.concat(" and ?? IN &&");
                    String inQueryField = queryField4.concat("/PERNR");
                    List queryFieldValues8 = new ArrayList(queryFieldValues7);
                    if (Util.isEmpty(conditionsBucketItem)) continue;
                    if (null != conditionsBucketItem) {
                        String values = String.join((CharSequence)",", conditionsBucketItem);
                        queryFieldValues8.add(Collections.singletonList(values + ","));
                    }
                    userActionInfoDetailsResult = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "PA0000",queryFieldValues8, fields1, "#", SAPHRInternalConnector.this.getSpBapiName(), inQuery, inQueryField);
                    if (Util.isEmpty(userActionInfoDetailsResult)) continue;
                    tempTerminatedUser.addAll(userActionInfoDetailsResult);
                }
                
                query3 = "?? ge && and ?? le && and ?? ge && and ?? le &&";
                queryField4 = "AEDTM/AEDTM/BEGDA/BEGDA";
                List newQueryOptionList7 = new ArrayList();
                newQueryOptionList7.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
                newQueryOptionList7.add(Collections.singletonList(effectiveDateForDelta));
                newQueryOptionList7.add(Collections.singletonList(SAPHRInternalConnector.this._lastAggregationDate));
                newQueryOptionList7.add(Collections.singletonList(effectiveDateForDelta));
                tempUserRehire = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "PA0000", newQueryOptionList7, fields1, "#", SAPHRInternalConnector.this.getSpBapiName(), query3, queryField4);
                if (!Util.isEmpty(tempTerminatedUser) && !Util.isEmpty(tempUserRehire)) {
                    tempTerminatedUser.removeAll(tempUserRehire);
                }
                if (!Util.isEmpty(distinctDeltaIds) && !Util.isEmpty(tempTerminatedUser)) {
                    distinctDeltaIds.removeAll(tempTerminatedUser);
                }
            }
            if (log.isInfoEnabled()) {
                log.info("UserIds fetched in delta aggregation are " + distinctDeltaIds);
            }
            
            if (SAPHRInternalConnector.this.isNativeIdentityCP(SAPHRInternalConnector.this.getApplication().getSchema("account")) && !Util.isEmpty(distinctDeltaIds)) {
				distinctDeltaIds = getCPIdsfromPersonnelIdsWithSPBAPI(distinctDeltaIds,mconn);
                if (log.isInfoEnabled()) {
                    log.info("Central Person Ids fetched in delta aggregation are " + distinctDeltaIds);
                }
                
            }
            
            
            if (!Util.isEmpty(distinctDeltaIds)) {
                userIds.addAll(distinctDeltaIds);
            }
            return userIds;
        }


		/**
		 * Gets the central person IDs for the given personnel IDs from the HRP1001 table.
		 * 
		 * @param personnelIds personnel numbers to resolve
		 * @param mconn destination to query
		 * @return central person IDs found
		 * @throws ConnectorException if the lookup fails
		 */
		private Set<String> getCPIdsfromPersonnelIdsWithSPBAPI(Set<String> personnelIds, JCoDestination mconn) throws ConnectorException {
			List fields = new ArrayList();
			Set finalIds = new HashSet();
			fields.add("SOBID");
			String query3 = "?? eq && and ?? eq && and ?? eq &&";
			String queryField4 = "OTYPE/PLVAR/SUBTY";
			List queryFieldValues7 = new ArrayList();
			queryFieldValues7.add(Collections.singletonList("P"));
			queryFieldValues7.add(Collections.singletonList("01"));
			queryFieldValues7.add(Collections.singletonList("A209"));
			List resultDataList = null;
			List personnelIdsList = Util.asList(personnelIds);
			List conditionsBucket = Util.partition(personnelIdsList, getBucketSize());
			for (List conditionsBucketItem : (List<List>) conditionsBucket) {
				String inQuery = query3.concat(" and ?? IN &&");
				String inQueryField = queryField4.concat("/OBJID");
				if (!Util.isEmpty(conditionsBucketItem)) {
					String values = String.join(",", conditionsBucketItem);
					List bucketFieldValues = new ArrayList(queryFieldValues7);
					bucketFieldValues.add(Collections.singletonList((values + ",")));
					try {
						resultDataList = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "HRP1001", bucketFieldValues, fields, "#", getSpBapiName(), inQuery, inQueryField);
					} catch (Exception e) {
						if (_isDeltaAggregation) {
							throw new ConnectorException("Error in getting Central Person ID's during delta aggregation. ", e);
						} else {
							throw new ConnectorException("Error in getting Central Person ID's from personnel Ids ", e);
						}
					}
					if (Util.isEmpty(resultDataList))
						continue;
					else
						finalIds.addAll(resultDataList);
				}
			}
			return finalIds;
		}
		
		public Set<String> getInlinePositionsWithSPBAPI(JCoDestination mconn, String id) {
			List positionList = null;
			Set positionSet = null;
			try {
				String todayDate = _dateFormatter.format(_serverDate);
				List relField = new ArrayList();
				relField.add("SOBID");
				String query3 = "?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? ge &&";
				String queryField4 = "OBJID/SCLAS/RSIGN/RELAT/ENDDA";
				List queryFieldValues7 = new ArrayList();
				queryFieldValues7.add(Collections.singletonList(id));
				queryFieldValues7.add(Collections.singletonList("S"));
				queryFieldValues7.add(Collections.singletonList("B"));
				queryFieldValues7.add(Collections.singletonList("002"));
				queryFieldValues7.add(Collections.singletonList(todayDate));

				positionList = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "HRP1001", queryFieldValues7, relField, "#", SAPHRInternalConnector.this.getSpBapiName(), query3, queryField4.toString());
				if (log.isDebugEnabled())
					log.debug("Position associate to organizationId id " + id + " are " + positionList);
			} catch (Exception e) {
				if (log.isWarnEnabled())
					log.warn("Positions for organization id : " + id + " not found because of exception " + e.getMessage());
			}
			if (!Util.isEmpty(positionList)) {
				positionSet = new HashSet();
				positionSet.addAll(positionList);
			}
			return positionSet;
		}
		
		public List<String> getSubOrdinatesWithSPBAPI(JCoDestination mconn, String id) {
			List subordinateList = null;
			try {
				String todayDate = _dateFormatter.format(_serverDate);
				List relUserField = new ArrayList();
				relUserField.add("SOBID");
				String query3 = "?? eq && and ?? eq && and ?? eq && and ?? ge &&";
				String queryField4 = "OTYPE/OBJID/SCLAS/ENDDA";
				List queryFieldValues7 = new ArrayList();
				queryFieldValues7.add(Collections.singletonList("S"));
				queryFieldValues7.add(Collections.singletonList(id));
				queryFieldValues7.add(Collections.singletonList("P"));
				queryFieldValues7.add(Collections.singletonList(todayDate));

				subordinateList = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(mconn, "HRP1001", queryFieldValues7, relUserField, "#", SAPHRInternalConnector.this.getSpBapiName(), query3, queryField4.toString());
				if (log.isDebugEnabled())
					log.debug("Person associate to position id " + id + " are " + subordinateList);
			} catch (Exception e) {
				if (log.isWarnEnabled())
					log.warn("Person for position id : " + id + " not found because of exception " + e.getMessage());
			}
			return subordinateList;
		}

        /**
         * Method to get the assigned position ids for the given organization id.
         *
         * @param destination
         * @param organizationId
         * @return the position ids for the given organization id
         */
        
        public Set<String> getPositionForEachOrganizationWithSPBAPI(JCoDestination destination,
                String organizationId) {
            List<String> positionListWithSPBAPI = null;
            Set<String> sapPositionSetWithSPBAPI = null;

            try {

                String todayDate = _dateFormatter.format(_serverDate);
                List<String> spbapiRetFieldList = new ArrayList<String>();
                List<List<String>> spbapiFieldCondnList = new ArrayList<List<String>>();
                spbapiRetFieldList.add("SOBID");
                String spapiConditions = "?? eq && and ?? eq && and ?? eq && and ?? ge &&";
                StringBuilder buildFieldsForSPBAPI = new StringBuilder().append("OTYPE/OBJID/SCLAS/ENDDA");

                spbapiFieldCondnList.add(Collections.singletonList("O")); // OTYPE
                spbapiFieldCondnList.add(Collections.singletonList(organizationId)); // OBJID
                spbapiFieldCondnList.add(Collections.singletonList("S")); // SCLAS
                spbapiFieldCondnList.add(Collections.singletonList(todayDate)); // ENDDA

                positionListWithSPBAPI = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(destination,
                        "HRP1001", spbapiFieldCondnList, spbapiRetFieldList, "#", getSpBapiName(), spapiConditions,
                        buildFieldsForSPBAPI.toString());
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to organizationId id " + organizationId + " are "
                            + positionListWithSPBAPI);
                }
            } catch (Exception e) {

                if (log.isWarnEnabled()) {
                    log.warn("Positions for organization id : " + organizationId + " not found because of exception "
                            + e.getMessage());
                }

            }

            if (!Util.isEmpty(positionListWithSPBAPI)) {
                sapPositionSetWithSPBAPI = new HashSet<String>();
                sapPositionSetWithSPBAPI.addAll(positionListWithSPBAPI);
            }
            return sapPositionSetWithSPBAPI;
        }

        /**
         * Method to get all the assigned organizations ids for the give position id
         *
         * @param destination
         * @param positionId
         * @return organization id
         */
        
        public Set<String> getAssignedOrganizationWithSPBAPI(JCoDestination destination, String positionId) {
            List<String> organizationListWithSPBAPI = null;
            Set<String> assignOrgaSetWithSPBAPI = null;

            try {

                String todayDate = _dateFormatter.format(_serverDate);

                List<String> spbapiRetFieldList = new ArrayList<String>();
                List<String> positIdList = new ArrayList<String>();
                List<List<String>> spbapiFieldCondnList = new ArrayList<List<String>>();
                spbapiRetFieldList.add("SOBID");
                String spapiConditions = "?? eq && and ?? eq && and ?? eq &&";
                StringBuilder buildFieldsForSPBAPI = new StringBuilder().append("OTYPE/OBJID/SCLAS");

                spbapiFieldCondnList.add(Collections.singletonList("S")); // OTYPE
                spbapiFieldCondnList.add(Collections.singletonList(positionId)); // OBJID
                spbapiFieldCondnList.add(Collections.singletonList("O"));

                if (managerRelationshipModel.equals(ManagerRelationshipModel.OOSP)) {
                    spapiConditions = spapiConditions.concat(" and ?? eq &&");
                    buildFieldsForSPBAPI = buildFieldsForSPBAPI.append("/RELAT"); // RELAT
                    spbapiFieldCondnList.add(Collections.singletonList("012"));
                }

                organizationListWithSPBAPI = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(destination,
                        "HRP1001", spbapiFieldCondnList, spbapiRetFieldList, "#", getSpBapiName(), spapiConditions,
                        buildFieldsForSPBAPI.toString());
                if (log.isDebugEnabled()) {
                    log.debug("Organization associate to position id " + positionId + " are "
                            + organizationListWithSPBAPI);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn(
                            "Organization for Position id : " + positionId + " not found because of exception "
                                    + e.getMessage());
                }
            }
            if (!Util.isEmpty(organizationListWithSPBAPI)) {
                assignOrgaSetWithSPBAPI = new HashSet<String>();
                assignOrgaSetWithSPBAPI.addAll(organizationListWithSPBAPI);
            }
            return assignOrgaSetWithSPBAPI;
        }

        /**
         * Method to get all the assigned position ids for the person id
         *
         * @param destination
         * @param id
         * @return the position assigned to the person
         */

        public Set<String> getAssignedPositionsWithSPBAPI(JCoDestination destination, String id) {
            List<String> positionListWithSPBAPI = null;
            Set<String> assignPositSetWithSPBAPI = null;

            try {

                /*
                 * get assigned position id
                 */
                String todayDate = _dateFormatter.format(_serverDate);

                List<String> spbapiRetFieldList = new ArrayList<String>();
                List<List<String>> spbapiFieldCondnList = new ArrayList<List<String>>();
                spbapiRetFieldList.add("SOBID");
                String spapiConditions = "?? eq && and ?? eq && and ?? eq && and ?? ge &&";
                StringBuilder buildFieldsForSPBAPI = new StringBuilder().append("OTYPE/OBJID/SCLAS/ENDDA");

                spbapiFieldCondnList.add(Collections.singletonList("P")); // OTYPE
                spbapiFieldCondnList.add(Collections.singletonList(id)); // OBJID
                spbapiFieldCondnList.add(Collections.singletonList("S")); // SCLAS
                spbapiFieldCondnList.add(Collections.singletonList(todayDate)); // ENDDA

                positionListWithSPBAPI = saphrServiceProvider.callSAPTableWithSPBAPIForDelta(destination,
                        "HRP1001", spbapiFieldCondnList, spbapiRetFieldList, "#", getSpBapiName(), spapiConditions,
                        buildFieldsForSPBAPI.toString());
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to employee id " + id + " are " + positionListWithSPBAPI);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Position for employee id : " + id + " not found because of exception " + e.getMessage());
                }
            }
            if (!Util.isEmpty(positionListWithSPBAPI)) {
                assignPositSetWithSPBAPI = new HashSet<String>();
                assignPositSetWithSPBAPI.addAll(positionListWithSPBAPI);
            }
            return assignPositSetWithSPBAPI;
        }

        /**
         * Reads the central person IDs from the HRP1001 table using personnel IDs.
         * 
         * @param cpIdsFromPersonnelids the personnel IDs
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private Set<String> getCPIdsfromPersonnelIds(Set<String> cpIdsFromPersonnelids, JCoDestination destination)
                throws ConnectorException {

            // Split the IDs into subsets, each given as an IN clause condition
            List<String> cpIdSubsetList = prepareQueryInClauseCondition(cpIdsFromPersonnelids, "OBJID");

            List<String> conditions = new ArrayList<String>();
            List<String> returnFields = new ArrayList<String>();
            Set<String> finalCPIdsFromHRP1001 = new HashSet<String>();
            returnFields.add("SOBID");
            conditions.add("OTYPE = 'P'");
            conditions.add(" PLVAR = '01' ");
            conditions.add("SUBTY = 'A209'");
            // Execute table query for each subset in the list
            List hrp1001ConnList = null;
            for (String subset : cpIdSubsetList) {

                conditions.add(subset);
                try {
                    hrp1001ConnList = SAPHRInternalConnector.this.querySAPTable(destination, "HRP1001", conditions, returnFields, "DATA");
                } catch (Exception e) {
                    if (_isDeltaAggregation) {
                        throw (new ConnectorException(
                                "Error in getting Central Person ID's during delta aggregation. ", e));
                    } else {
                        throw (new ConnectorException("Error in getting Central Person ID's from personnel Ids ", e));
                    }
                }
                if (!Util.isEmpty(hrp1001ConnList)) {
                    finalCPIdsFromHRP1001.addAll(hrp1001ConnList);
                }

                conditions.remove(subset);
            }
            return finalCPIdsFromHRP1001;
        }

        @SuppressWarnings("unchecked")
        public List<String> getListOfSubOrdinatesSSPModel(JCoDestination destination, String id) {

            List<String> subordinatesListOfSSP = null;
            Set<String> positionsSetSSP = null;

            // get assigned position(S) for Employee(P)
            if (isSPBAPINamePresent()) {
                positionsSetSSP = getAssignedPositionsWithSPBAPI(destination, id);

            } else {
                positionsSetSSP = getAssignedPositions(destination, id);
            }

            if (!Util.isEmpty(positionsSetSSP)) {
                Set<String> inlinePositsSSP = null;
                for (String positionId : positionsSetSSP) {
                    if (Util.isEmpty(inlinePositsSSP)) {
                        if (isSPBAPINamePresent()) {
                            inlinePositsSSP = getInlinePositionsWithSPBAPI(destination, positionId);
                        } else {

                            inlinePositsSSP = getInlinePositions(destination, positionId);
                        }
                    } else {
                        Set<String> tempInlinePosSet = null;
                        if (isSPBAPINamePresent()) {
                            tempInlinePosSet = getInlinePositionsWithSPBAPI(destination, positionId);
                        } else {

                            tempInlinePosSet = getInlinePositions(destination, positionId);
                        }

                        if (!Util.isEmpty(tempInlinePosSet)) {
                            inlinePositsSSP.addAll(tempInlinePosSet);
                        }
                    }
                }

                if (!Util.isEmpty(inlinePositsSSP)) {
                    for (String position : inlinePositsSSP) {

                        if (Util.isEmpty(subordinatesListOfSSP)) {
                            if (isSPBAPINamePresent()) {
                                subordinatesListOfSSP = getSubOrdinatesWithSPBAPI(destination, position);
                            } else {

                                subordinatesListOfSSP = getSubOrdinates(destination, position);
                            }
                        } else {
                            List<String> tempSubOrdinates = null;

                            if (isSPBAPINamePresent()) {
                                tempSubOrdinates = getSubOrdinatesWithSPBAPI(destination, position);
                            } else {

                                tempSubOrdinates = getSubOrdinates(destination, position);
                            }

                            if (!Util.isEmpty(tempSubOrdinates)) {
                                subordinatesListOfSSP.addAll(tempSubOrdinates);
                            }

                        }
                    }
                }

            }
            return subordinatesListOfSSP;

        }

        /**
         * This method searches HRP1001 for S to S records and obtains subordinate
         * position IDs
         *
         * @param destination the destination to query
         * @param positionId  the position id
         * @return set of related position ids, or null if none were found
         */

        @SuppressWarnings({ "unchecked", "rawtypes" })
        public Set<String> getInlinePositions(JCoDestination destination, String positionId) {
            List intOrgListWithSPBAPI = null;
            Set<String> assignInlinePositSetWithSPBAPI = null;

            try {

                String todayDate = _dateFormatter.format(_serverDate);

                List<String> returnFields = new ArrayList<String>();
                List<String> conditions = new ArrayList<String>();
                returnFields.add("SOBID");

                conditions.add(" OTYPE = 'S' ");
                conditions.add("OBJID = '" + String.valueOf(positionId).replace("'", "''") + "'");
                conditions.add("SCLAS = 'S'");
                conditions.add(" RSIGN = 'B' ");
                conditions.add(" RELAT = '002' ");
                conditions.add(createQueryString("ENDDA >= '", todayDate));

                intOrgListWithSPBAPI = SAPHRInternalConnector.this.querySAPTable(destination, "HRP1001", conditions, returnFields, "DATA", null);
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to organizationId id " + positionId + " are "
                            + intOrgListWithSPBAPI);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn(
                            "Positions for organization id : " + positionId + " not found because of exception "
                                    + e.getMessage());
                }
            }
            if (!Util.isEmpty(intOrgListWithSPBAPI)) {
                assignInlinePositSetWithSPBAPI = new HashSet<String>();
                assignInlinePositSetWithSPBAPI.addAll(intOrgListWithSPBAPI);
            }
            return assignInlinePositSetWithSPBAPI;

        }

        public List<String> getListOfSubordinatesOOSPPModel(JCoDestination destination, String id) {

            List<String> subordinatesListOfOOSP = null;
            Set<String> orgSetOOSP = null;
            Set<String> postionOfEachOrgSetOOSP = null;
            Set<String> positionsSet = null;

            // get assigned position(S) for Employee(P)
            if (isSPBAPINamePresent()) {
                positionsSet = getAssignedPositionsWithSPBAPI(destination, id);

            } else {
                positionsSet = getAssignedPositions(destination, id);

            }
            if (log.isDebugEnabled()) {
                log.debug("Position for the employee id " + id + " is " + positionsSet);
            }

            if (!Util.isEmpty(positionsSet)) {
                for (String position : positionsSet) {
                    if (Util.isEmpty(orgSetOOSP)) {

                        if (isSPBAPINamePresent()) {
                            orgSetOOSP = getAssignedOrganizationWithSPBAPI(destination, position);

                        } else {
                            orgSetOOSP = getAssignedOrganization(destination, position);

                        }
                    } else {
                        Set<String> assignOrg = null;

                        if (isSPBAPINamePresent()) {
                            assignOrg = getAssignedOrganizationWithSPBAPI(destination, position);

                        } else {
                            assignOrg = getAssignedOrganization(destination, position);

                        }
                        if (!Util.isEmpty(assignOrg)) {
                            orgSetOOSP.addAll(assignOrg);
                        }
                    }
                }

                if (log.isDebugEnabled()) {
                    log.debug("Organization Ids for the positions id " + positionsSet + " is " + orgSetOOSP);
                }

                if (!Util.isEmpty(orgSetOOSP)) {

                    for (String organizationId : orgSetOOSP) {
                        if (Util.isEmpty(postionOfEachOrgSetOOSP)) {
                            if (isSPBAPINamePresent()) {
                                postionOfEachOrgSetOOSP = getPositionForEachOrganizationWithSPBAPI(destination,
                                        organizationId);

                            } else {
                                postionOfEachOrgSetOOSP = getPositionForEachOrganization(destination, organizationId);

                            }
                        } else {
                            Set<String> posForEachOrg = null;

                            if (isSPBAPINamePresent()) {
                                posForEachOrg = getPositionForEachOrganizationWithSPBAPI(destination, organizationId);

                            } else {
                                posForEachOrg = getPositionForEachOrganization(destination, organizationId);
                            }

                            if (!Util.isEmpty(posForEachOrg)) {
                                postionOfEachOrgSetOOSP.addAll(posForEachOrg);
                            }
                        }
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("Position Id for the organization ids " + orgSetOOSP + " is "
                                + postionOfEachOrgSetOOSP);
                    }

                    if (!Util.isEmpty(postionOfEachOrgSetOOSP)) {
                        for (String eachPositionId : postionOfEachOrgSetOOSP) {

                            List<String> subordinatesList = null;

                            if (isSPBAPINamePresent()) {

                                subordinatesList = getSubOrdinatesWithSPBAPI(destination, eachPositionId);

                            } else {
                                subordinatesList = getSubOrdinates(destination, eachPositionId);

                            }

                            if (!Util.isEmpty(subordinatesList)) {
                                if (Util.isEmpty(subordinatesListOfOOSP)) {
                                    subordinatesListOfOOSP = subordinatesList;
                                } else {
                                    subordinatesListOfOOSP.addAll(subordinatesList);
                                }
                            }
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("Subordinates assigned for the Position ids " + postionOfEachOrgSetOOSP + " are "
                                    + subordinatesListOfOOSP);
                        }
                    }

                }

            }
            return subordinatesListOfOOSP;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        public List<String> getSubOrdinates(JCoDestination destination, String positionId) {
            List intSubOrdListWithSPBAPI = null;

            try {

                String todayDate = _dateFormatter.format(_serverDate);

                List<String> returnFields = new ArrayList<String>();
                List<String> conditions = new ArrayList<String>();
                returnFields.add("SOBID");
                conditions.add(" OTYPE = 'S' ");
                conditions.add("OBJID = '" + String.valueOf(positionId).replace("'", "''") + "'");
                conditions.add("SCLAS = 'P'");
                conditions.add(createQueryString("ENDDA >= '", todayDate));

                intSubOrdListWithSPBAPI = SAPHRInternalConnector.this.querySAPTable(destination, "HRP1001", conditions, returnFields, "DATA",
                        null);
                if (log.isDebugEnabled()) {
                    log.debug("Person associate to position id " + positionId + " are " + intSubOrdListWithSPBAPI);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn(
                            "Person for position id : " + positionId + " not found because of exception "
                                    + e.getMessage());
                }

            }

            return intSubOrdListWithSPBAPI;
        }

        public Set<String> getPositionForEachOrganization(JCoDestination destination, String organizationId) {

            List positionList = null;
            Set<String> positionSet = null;
            try {
                String todayDate = _dateFormatter.format(_serverDate);
                List<String> fields = new ArrayList<String>();
                List<String> queryOption = new ArrayList<String>();
                fields.add("SOBID");
                queryOption.add(" OTYPE = 'O' ");
                queryOption.add("OBJID = '" + organizationId + "'");
                queryOption.add("SCLAS = 'S'");
                //pick Position which END date is today or later
                queryOption.add(createQueryString("ENDDA >= '", todayDate));
                positionList = SAPHRInternalConnector.this.querySAPTable(destination, "HRP1001", queryOption,
                        fields, "DATA", null);
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to organizationId id " + organizationId + " are " + positionList);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Positions for organization id : " + organizationId + " not found because of exception " + e.getMessage());
                }
            }
            if (!Util.isEmpty(positionList)) {
                positionSet = new HashSet<>();
                positionSet.addAll(positionList);
            }
            return positionSet;
        }

        public Set<String> getAssignedOrganization(JCoDestination destination, String positionId) {
            List orgList = null;
            Set<String> orgSet = null;

            try {
                String todayDate = _dateFormatter.format(_serverDate);
                List<String> fields = new ArrayList<String>();
                List<String> queryOption = new ArrayList<String>();
                fields.add("SOBID");
                queryOption.add(" OTYPE = 'S' ");
                queryOption.add("OBJID = '" + positionId + "'");
                queryOption.add("SCLAS = 'O'");
                if(managerRelationshipModel.equals(ManagerRelationshipModel.OOSP)) {
                    queryOption.add(" RELAT = '012' ");
                }
                queryOption.add(createQueryString("ENDDA >= '", todayDate));
                orgList = SAPHRInternalConnector.this.querySAPTable(destination, "HRP1001", queryOption,
                        fields, "DATA", null);
                if (log.isDebugEnabled()) {
                    log.debug("Organization associate to position id " + positionId + " are " + orgList);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Organization for Position id : " + positionId + " not found because of exception " + e.getMessage());
                }
            }
            if (!Util.isEmpty(orgList)) {
                orgSet = new HashSet<>();
                orgSet.addAll(orgList);
            }
            return orgSet;
        }

        public Set<String> getAssignedPositions(JCoDestination destination, String id) {

            List positionList = null;
            Set<String> positionSet = null;
            try {
                String todayDate = _dateFormatter.format(_serverDate);
                List<String> fields = new ArrayList<String>();
                List<String> queryOption = new ArrayList<String>();
                fields.add("SOBID");
                queryOption.add("OTYPE = 'P'");
                queryOption.add("OBJID = '" + id + "'");
                queryOption.add("SCLAS = 'S'");
                //pick Position which END date is today or later
                queryOption.add(createQueryString("ENDDA >= '", todayDate));

                positionList = SAPHRInternalConnector.this.querySAPTable(destination, "HRP1001", queryOption,
                        fields, "DATA", null);
                if (log.isDebugEnabled()) {
                    log.debug("Position associate to employee id " + id + " are " + positionList);
                }
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Position for employee id : " + id + " not found because of exception " + e.getMessage());
                }
            }
            if (!Util.isEmpty(positionList)) {
                positionSet = new HashSet<>();
                positionSet.addAll(positionList);
            }
            return positionSet;
        }

        /**
         * This method generates the calculated date from the initial date as
         * provided.
         *
         * @param initialDate initial date in the connector date format, or null for the server date
         * @param offset      offset value in days
         * @param toSubtract  whether to subtract or add
         * @return calculated date
         */
        public String getCalculatedDate(String initialDate, String offset, boolean toSubtract) {

            if (log.isDebugEnabled())
                log.debug("InitialDate = " + initialDate + " offset = " + offset
                        + " toSubtract = " + toSubtract);

            Date date = null;

            try {
                Calendar cal = Calendar.getInstance();
                int iOffset = Util.atoi(offset);
                if (toSubtract)
                    iOffset = -iOffset;
                if (null == initialDate)
                    cal.setTime(_serverDate);
                else {
                    Date dt = _dateFormatter.parse(initialDate);
                    cal.setTime(dt);
                }
                cal.add(Calendar.DATE, iOffset);
                date = cal.getTime();
            } catch (Exception e) {
                if (log.isErrorEnabled())
                    log.error("Exception while getCalculatedDate : " + e);
            }
            return _dateFormatter.format(date);
        }


        /**
         * Get the next object.
         *
         * @return the SAPHR Object
         * @throws ConnectorException If an error occurs getting the next object.
         */
        @Override
        public ResourceObject getNextObject() throws ConnectorException {
            ResourceObject obj = null;
            Employee employeeObject = null;
            String objectName = "";
            try {
                /*
                 * Full aggregation iterates Employee objects and builds the account directly.
                 * Otherwise the account is fetched by its identity, which is taken from the
                 * Employee object when a filter BAPI is used outside partition aggregation.
                 */
                Object currentObj = _objectNames.next();
                if (!_isPartitionAggregation && (!_isDeltaAggregation || !Util.isNotNullOrEmpty(_lastAggregationDate))) {
                    employeeObject = ((Employee) currentObj);
                    if(isNativeIdentityCP){
                        LoggerUtil.setNativeIdentity(employeeObject.getCentralPersonID());
                    }
                    else {
                        LoggerUtil.setNativeIdentity(employeeObject.getEmployeeId());
                    }
                    obj = buildAccountObject(_destination, _schema, employeeObject, getRuleState());
                } else {
                    if (Util.isNotNullOrEmpty(_aggregationFilterBapi) && !_isPartitionAggregation) {
                        employeeObject = ((Employee) currentObj);
                        if (isNativeIdentityCP) {
                            objectName = employeeObject.getCentralPersonID();
                        } else {
                            objectName = employeeObject.getEmployeeId();
                        }
                    } else {
                        objectName = (String) currentObj;
                    }
                    LoggerUtil.setNativeIdentity(objectName);
                    obj = getObject("account", objectName, null, getRuleState());
                }

                if (null == obj) {
                    if (!_isPartitionAggregation && (!_isDeltaAggregation || !Util.isNotNullOrEmpty(_lastAggregationDate))) {
                        if (isNativeIdentityCP) {
                            skippedCentralPersonIds.add(employeeObject.getCentralPersonID());
                        }
                        _skippedEmployeeIds.add(employeeObject.getEmployeeId());
                    } else {
                        if (isNativeIdentityCP) {
                            skippedCentralPersonIds.add(objectName);
                        }
                        else {
                            _skippedEmployeeIds.add(objectName);
                        }
                    }
                }
            } catch (Exception e) {
                saphrExceptionHandlerService.handleException(e, null, ISAPHRExceptionHandlerService.ExceptionOperationTypes.ITERATE);                
            }
            return obj;
        }


        /**
         * Returns the next object in the list.
         */
        @Override
        public ResourceObject next() {
            ResourceObject obj = null;
            try {

                // skip entries that yield no object
                while (null == obj && _objectNames.hasNext()) {
                    obj = getNextObject();
                }
            } catch (ConnectorException e) {
                throw new RuntimeException(e);
            }

            return obj;
        }

        /**
         * Close the underlying cursor
         */
        @Override
        public void close() {
            try {
            	 setLastAggregationDate();
                 SAPHRInternalConnector.this.cleanAllBapiHandles();
                LoggerUtil.unsetNativeIdentity();
            } catch (ConnectorException e) {
                throw new RuntimeException("Exception in the clean bapi handles "
                        + e.getMessage() + " for application " + _applicationName);
            }
            generateAuditSummary();
            
            setConnectorState("queryInClauseRange", String.valueOf(getQueryInClauseRange()));
            saveConnectorState();
            
            try {
                if (Util.isNotNullOrEmpty(_aggregationErrorMessage.toString())) {
                    _aggregationErrorMessage.append(". Please check the logs for more details.");
                    throw new RuntimeException(_aggregationErrorMessage.toString());
                }
            } catch (RuntimeException exception) {
                throw exception;
            }
        }

        public void generateAuditSummary() {
            if(log.isDebugEnabled()) {
                if(!Util.isEmpty(empIdsWithoutExternalId)) {
                    log.debug("External person ID not found for employees: " + empIdsWithoutExternalId);
                }
                log.debug("Employee ids Skipped during aggregation of application " + _applicationName + " is: " + _skippedEmployeeIds);
            }
            if (log.isInfoEnabled()) {
                log.info("Employee ids count skipped during aggregation of application " + _applicationName + " is: " + _skippedEmployeeIds.size());
                int aggregationCount = _employeeIdList.size() - _skippedEmployeeIds.size();
                log.info("Final account aggregation count of application " + _applicationName + " is: " + aggregationCount);
            }
            if (isNativeIdentityCP) {
                if (log.isInfoEnabled()) {
                    log.info("Active Central Person ID's count of application " + _applicationName + " is: " + activeCentralPersonIds.size());
                    log.info("InActive Central Person ID's count of application " + _applicationName + " is: " + inActiveCentralPersonIds.size());
                    log.info("Future Central Person ID's count of application " + _applicationName + " is: " + futureCentralPersonIds.size());

                    log.info("Central Person ID's count skipped during aggregation of application " + _applicationName + " is: " + skippedCentralPersonIds.size());
                    int aggregationCount = _employeeIdList.size() - skippedCentralPersonIds.size();
                    log.info("Final account aggregation count of application " + _applicationName + " is: " + aggregationCount);
                }

                if (log.isDebugEnabled()) {
                    if (!Util.isEmpty(cpIdsWithoutExternalId)) {
                        log.debug("External person ID not found for Central Person Ids: " + cpIdsWithoutExternalId);
                    }
                    if (!Util.isEmpty(activeCentralPersonIds)) {
                        log.debug(" ****************** Active Central Person ID's of application " + _applicationName + " ******************");
                        log.debug(printList(activeCentralPersonIds));
                    }
                    if (!Util.isEmpty(inActiveCentralPersonIds)) {
                        log.debug(" ****************** InActive Central Person ID's of application " + _applicationName + " ******************");
                        log.debug(printList(inActiveCentralPersonIds));
                    }
                    if (!Util.isEmpty(futureCentralPersonIds)) {
                        log.debug(" ****************** Future Central Person ID's of application " + _applicationName + " ******************");
                        log.debug(printList(futureCentralPersonIds));
                    }
                    if (!Util.isEmpty(skippedCentralPersonIds)) {
                        log.debug(" ****************** Central Person ID's Skipped during aggregation of application " + _applicationName + " ****************** ");
                        log.debug(printList(skippedCentralPersonIds));
                    }
                }
            }

            if(_supervisorCache != null) {
                _supervisorCache.clear();
                _supervisorCache = null;
            }
            if(_supervisorJSONDataCache != null) {
                _supervisorJSONDataCache.clear();
                _supervisorJSONDataCache = null;
            }
        }

        public <T extends Iterable<String>> String printList(T list) {
            StringBuffer sb = new StringBuffer();
            int limit = 29;
            int count = 0;
            if (list != null) {
                for(String str : list) {
                    if (count <= limit) {
                        count++;
                        sb.append(str).append(", ");
                    } else {
                        sb.setLength(sb.length() - 2);
                        sb.append("...");
                        break;
                    }
                }
            }
            if (count > 0 && count <= limit) {
                sb.setLength(sb.length() - 2);
            }
            return sb.toString();
        }
    
    /**
     * Set the last aggregation date attribute. 
     * Also Log the resulting object.
     */
    public void setLastAggregationDate() {
      //Update the last aggregation date in the application
      try {
        Application app = SAPHRInternalConnector.this.getApplication();          
        Map attrMap = new HashMap();
        Attributes applicationAttributes = null;
        attrMap.put("lastAggregationDate",
          _dateFormatter.format(_serverDate));

        // Stored as a one-element list: getLastAggregationDate reads it with getListAttribute.
        app.setAttribute("deltaAggregation", Collections.singletonList(attrMap));
        if (log.isDebugEnabled()) {
          applicationAttributes = app.getAttributes();
          if (null != applicationAttributes)
            log.debug("Setting value for lastAggregationDate "+
              applicationAttributes.getString("deltaAggregation"));
        }
      }catch (Exception e) {
        if (log.isErrorEnabled()) 
          log.error("Exception during close method " + e);
      }
    }
    
    /**
     * Converts byte array to String object.
     * @param byteToConvert byte[] data to convert to String representation
     * @return converted value
     * @throws GeneralException if the detected charset is not supported
     */
    private String bytesToString(byte[] byteToConvert) throws GeneralException {
      String result = null;
      
      if (byteToConvert != null && byteToConvert.length > 0) {
        try {
          String commParamValue = "UTF-8";
          result = new String(byteToConvert, getDetectedCharset(byteToConvert, commParamValue));
        }
        catch (UnsupportedEncodingException ex) {
          throw new GeneralException(ex);
        }
      }
      return result;
    }
    
    /**
     * Detects the charset of the given bytes, falling back to
     * the default charset when none is detected.
     */
    private String getDetectedCharset(byte[] input, String defaultCharset) {
      UniversalDetector detector = new UniversalDetector(null);
      detector.reset();
  
      detector.handleData(input, 0, input.length);
      detector.dataEnd();
      String charset = detector.getDetectedCharset();
      
      if (Util.isNullOrEmpty(charset))
        charset = defaultCharset;
      
      return charset;
    }
	}


	/**
	 * One employment of an employee: the personnel number with the PA0000 record that decided its status.
	 */
	public class Employee {
		private String employeeId;
		private EmploymentStatus statusCode;
		private String actionStartDate;
		private String actionEndDate;
		private String centralPersonID;
		private List<String> futureEmployeeIds;
		boolean isTerminationOffset;

		/**
		 * When no status is given it is taken from the STAT2 code; an active record that starts after
		 * the server date is a future hire.
		 */
		public Employee(String employeeId, EmploymentStatus status, String actionStartDate, String actionEndDate,
				String stat2) throws ParseException {
			this.employeeId = employeeId;
			this.statusCode = status;
			this.actionStartDate = actionStartDate;
			this.actionEndDate = actionEndDate;
			if (status == null && Util.isNotNullOrEmpty(stat2)) {
				for (EmploymentStatus s : EmploymentStatus.values()) {
					if (s.stat2Code.equals(stat2.trim())) {
						this.statusCode = s;
						break;
					}
				}
				if (this.statusCode == EmploymentStatus.ACTIVE && Util.isNotNullOrEmpty(actionStartDate)
						&& _dateFormatter.parse(actionStartDate).after(_serverDate != null ? _serverDate : new Date())) {
					this.statusCode = EmploymentStatus.FUTURE;
				}
			}
		}

		public String getEmployeeId() {
			return employeeId;
		}

		public EmploymentStatus getStatusCode() {
			return statusCode;
		}

		public String getStatus() {
			return statusCode == null ? null : statusCode.name();
		}

		public String getActionStartDate() {
			return actionStartDate;
		}

		public String getActionEndDate() {
			return actionEndDate;
		}

		public String getCentralPersonID() {
			return centralPersonID;
		}

		public void setCentralPersonID(String centralPersonID) {
			this.centralPersonID = centralPersonID;
		}

		public List<String> getFutureEmployeeIds() {
			return futureEmployeeIds;
		}

		public void setFutureEmployeeIds(List<String> futureEmployeeIds) {
			this.futureEmployeeIds = futureEmployeeIds;
		}

		public void setTerminationOffset(boolean isTerminationOffset) {
			this.isTerminationOffset = isTerminationOffset;
		}

		@Override
		public String toString() {
			return "Employee [" + employeeId + ", " + getStatus() + ", " + actionStartDate + "-" + actionEndDate
					+ (centralPersonID != null ? ", CP " + centralPersonID : "") + "]";
		}
	}
}
