package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import connector.common.logging.ConnectorTracingAspect;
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
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import branobex.connector.sap.BAPIProcessor;
import branobex.connector.sap.saphr.service.ISAPHRExceptionHandlerService;
import branobex.connector.sap.saphr.serviceimpl.SAPHRExceptionHandlerService;
import branobex.connector.saphr.SAPHRServiceProvider;
import branobex.object.Application;

public class SAPHRInternalConnector extends SAPInternalConnector
{

	enum ManagerRelationshipModel
	{
		SS,
		OOSP,
		CUSTOMRULE
	}

	private static Log log;
	private final DateFormat _dateFormatter;
	private final DateFormat _serverDateFormatter;
	boolean isNativeIdentityCP;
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
	public boolean _getAllTerminatedFlag;
	public boolean getFutureHiresWithinTheOffset;
	public boolean getAllFutureHires;
	private String _managerRelationshipModel;
	protected JCoDestination _destination;
	private boolean _isPartitionAggregation;
	private boolean _isSingleGet;
	public String _parentOrg;
	private HashMap<String, String> _supervisorCache;
	private HashMap<String, String> _supervisorJSONDataCache;
	private HashMap<String, String> _organizationCache;
	private HashMap<String, String> _positionCache;
	private HashMap<String, String> _jobCache;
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
	private String _applicationName;
	private Date _serverDate;
	private String _dateForRangeTermination;
	private String _dateForRangeFutureHiring;
	public HashMap<String, String> _employmentStatusMap;
	public HashMap<String, String> _tableColumnAttributeMap;
	public HashMap<String, Object> _ruleState;
	private HashMap<String, String> _actionCodeActionTextMap;
	private HashMap<String, Object> _actionCodesActionReasonMap;
	private String _dateForAggregationBapi;
	private String _clientNumber;
	private List<String> _supportedActionList;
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
	private boolean _isdisablePersData;
	private boolean _isdisableOrgData;
	private boolean isOrgDataFromTable;
	private boolean _isdisableCommData;
	private boolean _isdisableAddrsData;
	private boolean _isdisableCmpnyData;
	public boolean _isGetPartitionIds;
	public boolean _skipTerminatedEmployeesInDelta;
	public StringBuilder _supervisorsInJSONFormat;
	public JCoFunction _get_data_function;
	public JCoFunction _get_addrs_function;
	public JCoFunction _get_perns_data_getlist_function;
	public JCoFunction _get_perns_data_getdetail_function;
	public JCoFunction _get_comm_detail;
	public JCoFunction _read_table;
	public JCoFunction _get_cmpny_detail;
	public Date _intervalLow;
	public Date _intervalHigh;
	public Set<String> _errorSet;
	public String _displayNameForSupervisor;
	private String _displayNameForPosition;
	private String _dispNameStat2Current;
	private String _dispNameStat2Next;
	private String _stat2NextStartDate;
	private String _attrEffectiveDates;
	private String _actionType400;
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
	boolean skipPersonExternalIdAPICall;
	List<String> empIdsWithoutExternalId;
	List<String> cpIdsWithoutExternalId;
	Set<Object> finalEmplIds;
	private StringBuilder _sprsl;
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
		ajc$preClinit();
		ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance = ConnectorTracingAspect.ajc$createAspectInstance("branobex.connector.SAPHRInternalConnector");
		try {
			log = LogFactory.getLog(branobex.connector.SAPHRInternalConnector.class);
			ATTRIBUTE_MAPPER = new SAPHRConnector.HRAttributeMapper();
		} catch (Throwable e) {
			if (e instanceof ExceptionInInitializerError) {
				throw (ExceptionInInitializerError) e;
			}
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(SAPHRInternalConnector.ajc$tjp_135);
			throw e;
		}
		ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(SAPHRInternalConnector.ajc$tjp_135);
	}

	public SAPHRIterator getSaphrIterator() {
		JoinPoint jp = Factory.makeJP(ajc$tjp_0, this, this);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(jp);
			SAPHRIterator iterator = this.saphrIterator;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(jp, iterator);
			return iterator;
		} catch (Throwable ex) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(jp, ex);
			throw ex;
		}
	}

	public void setSaphrIterator(SAPHRInternalConnector.SAPHRIterator saphrIterator) {
		JoinPoint jp = Factory.makeJP(ajc$tjp_1, this, this, saphrIterator);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(jp);
			this.saphrIterator = saphrIterator;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(jp, null);
		} catch (Throwable ex) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(jp, ex);
			throw ex;
		}
	}

	SAPHRIterator saphrIterator;
	private ISAPHRExceptionHandlerService saphrExceptionHandlerService;
	private SAPHRServiceProvider saphrServiceProvider;
	private int bucketSize;
	private String spBapiName;

	public SAPHRInternalConnector(Application app)
	{
		super(app);
		JoinPoint jp = Factory.makeJP(ajc$tjp_2, this, this, app);
		try{
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(jp);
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
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(jp);
		}catch(Throwable ex){
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(jp, ex);
			throw ex;
		}
	}

	private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_46;
	private static JoinPoint.StaticPart ajc$tjp_47;
	private static JoinPoint.StaticPart ajc$tjp_48;
	private static JoinPoint.StaticPart ajc$tjp_49;
	private static JoinPoint.StaticPart ajc$tjp_50;
	private static JoinPoint.StaticPart ajc$tjp_51;
	private static JoinPoint.StaticPart ajc$tjp_52;
	private static JoinPoint.StaticPart ajc$tjp_53;
	private static JoinPoint.StaticPart ajc$tjp_54;
	private static JoinPoint.StaticPart ajc$tjp_55;
	private static JoinPoint.StaticPart ajc$tjp_56;
	private static JoinPoint.StaticPart ajc$tjp_57;
	private static JoinPoint.StaticPart ajc$tjp_58;
	private static JoinPoint.StaticPart ajc$tjp_59;
	private static JoinPoint.StaticPart ajc$tjp_60;
	private static JoinPoint.StaticPart ajc$tjp_61;
	private static JoinPoint.StaticPart ajc$tjp_62;
	private static JoinPoint.StaticPart ajc$tjp_63;
	private static JoinPoint.StaticPart ajc$tjp_64;
	private static JoinPoint.StaticPart ajc$tjp_65;
	private static JoinPoint.StaticPart ajc$tjp_66;
	private static JoinPoint.StaticPart ajc$tjp_67;
	private static JoinPoint.StaticPart ajc$tjp_68;
	private static JoinPoint.StaticPart ajc$tjp_69;
	private static JoinPoint.StaticPart ajc$tjp_70;
	private static JoinPoint.StaticPart ajc$tjp_71;
	private static JoinPoint.StaticPart ajc$tjp_72;
	private static JoinPoint.StaticPart ajc$tjp_73;
	private static JoinPoint.StaticPart ajc$tjp_74;
	private static JoinPoint.StaticPart ajc$tjp_75;
	private static JoinPoint.StaticPart ajc$tjp_76;
	private static JoinPoint.StaticPart ajc$tjp_77;
	private static JoinPoint.StaticPart ajc$tjp_78;
	private static JoinPoint.StaticPart ajc$tjp_79;
	private static JoinPoint.StaticPart ajc$tjp_80;
	private static JoinPoint.StaticPart ajc$tjp_81;
	private static JoinPoint.StaticPart ajc$tjp_82;
	private static JoinPoint.StaticPart ajc$tjp_83;
	private static JoinPoint.StaticPart ajc$tjp_84;
	private static JoinPoint.StaticPart ajc$tjp_85;
	private static JoinPoint.StaticPart ajc$tjp_86;
	private static JoinPoint.StaticPart ajc$tjp_87;
	private static JoinPoint.StaticPart ajc$tjp_88;
	private static JoinPoint.StaticPart ajc$tjp_89;
	private static JoinPoint.StaticPart ajc$tjp_90;
	private static JoinPoint.StaticPart ajc$tjp_91;
	private static JoinPoint.StaticPart ajc$tjp_92;
	private static JoinPoint.StaticPart ajc$tjp_93;
	private static JoinPoint.StaticPart ajc$tjp_94;
	private static JoinPoint.StaticPart ajc$tjp_95;
	private static JoinPoint.StaticPart ajc$tjp_96;
	private static JoinPoint.StaticPart ajc$tjp_97;
	private static JoinPoint.StaticPart ajc$tjp_98;
	private static JoinPoint.StaticPart ajc$tjp_99;
	private static JoinPoint.StaticPart ajc$tjp_100;
	private static JoinPoint.StaticPart ajc$tjp_101;
	private static JoinPoint.StaticPart ajc$tjp_102;
	private static JoinPoint.StaticPart ajc$tjp_103;
	private static JoinPoint.StaticPart ajc$tjp_104;
	private static JoinPoint.StaticPart ajc$tjp_105;
	private static JoinPoint.StaticPart ajc$tjp_106;
	private static JoinPoint.StaticPart ajc$tjp_107;
	private static JoinPoint.StaticPart ajc$tjp_108;
	private static JoinPoint.StaticPart ajc$tjp_109;
	private static JoinPoint.StaticPart ajc$tjp_110;
	private static JoinPoint.StaticPart ajc$tjp_111;
	private static JoinPoint.StaticPart ajc$tjp_112;
	private static JoinPoint.StaticPart ajc$tjp_113;
	private static JoinPoint.StaticPart ajc$tjp_114;
	private static JoinPoint.StaticPart ajc$tjp_115;
	private static JoinPoint.StaticPart ajc$tjp_116;
	private static JoinPoint.StaticPart ajc$tjp_117;
	private static JoinPoint.StaticPart ajc$tjp_118;
	private static JoinPoint.StaticPart ajc$tjp_119;
	private static JoinPoint.StaticPart ajc$tjp_120;
	private static JoinPoint.StaticPart ajc$tjp_121;
	private static JoinPoint.StaticPart ajc$tjp_122;
	private static JoinPoint.StaticPart ajc$tjp_123;
	private static JoinPoint.StaticPart ajc$tjp_124;
	private static JoinPoint.StaticPart ajc$tjp_125;
	private static JoinPoint.StaticPart ajc$tjp_126;
	private static JoinPoint.StaticPart ajc$tjp_127;
	private static JoinPoint.StaticPart ajc$tjp_128;
	private static JoinPoint.StaticPart ajc$tjp_129;
	private static JoinPoint.StaticPart ajc$tjp_130;
	private static JoinPoint.StaticPart ajc$tjp_131;
	private static JoinPoint.StaticPart ajc$tjp_132;
	private static JoinPoint.StaticPart ajc$tjp_133;
	private static JoinPoint.StaticPart ajc$tjp_134;
	private static JoinPoint.StaticPart ajc$tjp_135;
}
