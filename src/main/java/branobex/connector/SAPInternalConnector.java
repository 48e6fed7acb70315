/*
 * Holds the settings and per-instance state of an SAP connector, and decides which table-reading
 * function module it calls. The static initializer sets up the logger, the shared attribute
 * mapper, the object-type names and the attribute names kept out of traces. The function module name is resolved lazily: getSailFMName
 * fills it through setSailFMName on first use, and isSpFMPresent is built on that getter. Retry
 * interval, retry count, server timestamp and IN-clause range are plain fields exposed through
 * accessors.
 */
package branobex.connector;


import connector.common.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.sap.SAPJCODestinationProvider;
import branobex.connector.sap.sapdirect.service.ISAPDirectExceptionHandlerService;
import branobex.object.Partition;
import branobex.object.ResourceObject;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import java.util.Collections;
import branobex.connector.sap.sapdirect.serviceimpl.SAPDirectExceptionHandlerService;
import branobex.connector.sap.tables.conditions.SingleFieldConditionQueryForSPBAPI;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Schema;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;
import java.util.Properties;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.tools.CloseableIterator;
import branobex.tools.Message;
import com.sap.conn.jco.JCoStructure;
import java.util.Iterator;
import java.util.ListIterator;
import branobex.object.Identity;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import connector.common.JsonUtil;
import java.text.ParseException;
import java.util.Date;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import com.sap.conn.jco.JCoParameterList;
import java.util.TreeMap;
import branobex.tools.GeneralException;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import connector.common.logging.Untraced;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import com.sap.conn.rfc.exceptions.RfcException;
import branobex.connector.sap.tables.conditions.ConditionQueryStrategyForSPBAPI;
import com.sap.conn.jco.ConversionException;
import java.util.HashSet;
import java.util.Set;
import branobex.connector.sap.tables.conditions.OptionsTableConditionSettingStrategy;
import com.sap.conn.jco.rt.JCoRuntimeFactory;
import java.util.Arrays;
import branobex.connector.sap.tables.conditions.SimpleConditionQueryForSPBAPI;
import java.util.Stack;
import connector.common.logging.Traceable;

/**
 * Extends AbstractConnector, which supplies getApplication(); setSailFMName reads the function
 * module setting from there. Most configuration fields are public and mutable, so other classes in
 * the connector can set them directly without going through a setter.
 */
public class SAPInternalConnector extends AbstractConnector {
    /**
     * Assigned once in the static initializer to a logger for this class; setSailFMName uses it to
     * record which function module was chosen.
     */
    static Log log;
    /**
     * Holds the same object as SAPConnector.ATTRIBUTE_MAPPER, not a copy, so both classes always
     * share one mapper.
     */
    public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;
    public Partition _partition = null;
    public boolean _enabled = false;
    public boolean _isDeltaAggregation = false;
    public boolean _isDeltaEnable;
    public boolean _isAuthReq = false;
    public String _authUser;
    public String _authPasswd;
    public String _descriptionLanguage;
    public boolean _isCUASystem = false;
    public boolean _skipLicenseData;
    public boolean _isEntityExisting;
    public boolean _skipInactiveRoles = false;
    public boolean _validLicence = true;
    public String _aggrDate;
    public String _aggrTime;
    public String _prodPasswordValue;
    public boolean _isCUASetEmpty = false;
    public String tableForAuthorizations;
    private int queryInClauseRange = 64;
    private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DateFormat serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat serverTimeFormatter = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat df = new SimpleDateFormat(licenseDateFormatString);
    private DateFormat licenseDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private DateFormat dateFormatterTS = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Static, so one value is shared by every instance of this connector; the static initializer
     * sets it to null when the class loads.
     */
    public static ResourceObject _object;
    public static final String DELIMITER = "#";
    public static final String USERTYP = "USERTYP";
    public static final String TUTYPA = "TUTYPA";
    public static final String UTYPLONGTEXT = "UTYPLONGTEXT";
    public static final String UTYPTEXT = "UTYPTEXT";
    public static final String TUTYP = "TUTYP";
    private static final String UCLASSSYS = "UCLASSSYS";
    private static final String UCLASS = "UCLASS";
    private static final String UCLASSX = "UCLASSX";
    private static final String LIC_TYPE = "LIC_TYPE";
    private static final String RCVSYSTEM = "RCVSYSTEM";
    /**
     * The Java literal here is a single backslash character, not two.
     */
    private static final String DELIMITER_FOR_CUA_SYSTEM = "\\";
    private static final String FROM_DATE = "FROM_DAT";
    private static final String TO_DATE = "TO_DAT";
    private static final String AGR_NAME = "AGR_NAME";
    private static final String AGR_TCODES = "AGR_TCODES";
    private static final String END_DATE_NOT_PRESENT = "noEndDate";
    private static final String START_DATE_NOT_PRESENT = "noStartDate";
    private static final String ACTIVITYGROUPS = "ACTIVITYGROUPS";
    private static final String ASSIGNMENT_TYPE = "ORG_FLAG";
    private static final String SUBSYSTEM = "SUBSYSTEM";
    private static final String X = "X";
    private static final String ADDLICENSE = "S";
    private static final String SETLICENSE = "R";
    private static final String ERROR_CODE_NO_AUTHORITY = "341";
    private static final String MSG_NO_AUTHORITY = "RFC_NO_AUTHORITY";
    private static final int AUTH_ERROR_CODE = 103;
    private static final int SERVER_DOWN_ERROR_CODE = 102;
    private HashMap<String, String> _licenseMap = new HashMap<String, String>();
    /**
     * Static, so every connector instance in the same class loader shares one provider.
     */
    protected static SAPJCODestinationProvider _provider = null;
    private ObjectType _currentObjectType = ObjectType.UNKNOWN;
    public boolean _isSAPUpgraded = false;
    /**
     * These three names are static but not final; the static initializer gives them "role",
     * "profile" and "group", and nothing else in this class assigns them.
     */
    private static String ROLE_OBJECT;
    private static String PROFILE_OBJECT;
    private static String DEPRECATED_GROUP_OBJECT;
    List<String> licenseList = new ArrayList<String>();
    /**
     * Starts as OperationTypes.UNKNOWN until it is assigned.
     */
    OperationTypes _operationType = OperationTypes.UNKNOWN;
    List<String> roleWithoutAuthorizationList;
    /**
     * Filled in the static initializer with an anonymous ArrayList subclass. It is a plain mutable
     * list, so later additions affect every instance.
     */
    static List<String> excludeFromTraceList;
    Map<String, SAPAuthObject> mapOfOrganizationFields;
    private ISAPDirectExceptionHandlerService sapDirectExceptionHandlerService;
    private ISAPDirectExceptionHandlerService.ExceptionOperationTypes _currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.UNKNOWN;
    private static final String DCPFM_SUBSTITUTE_FOR_SPACE = "*";
    private static final String DCPFM_DISPLAY_VALUE_FOR_SPACE = "1.234.567,89";
    private Map<String, List<String>> supportedProvisioningAttrMap = new HashMap<String, List<String>>();
    private String sailFMName = null;
    public boolean skipWhenSAPOnCloud = false;

    static {
        SAPInternalConnector.log = LogFactory.getLog( SAPInternalConnector.class );
        ATTRIBUTE_MAPPER = SAPConnector.ATTRIBUTE_MAPPER;
        // This assignment comes before the field's declaration further down. It compiles
        // because of the qualified name, and the value survives because that declaration has
        // no initializer to reset it.
        SAPInternalConnector.licenseDateFormatString = "yyyyMMdd";
        SAPInternalConnector._object = null;
        SAPInternalConnector.ROLE_OBJECT = "role";
        SAPInternalConnector.PROFILE_OBJECT = "profile";
        SAPInternalConnector.DEPRECATED_GROUP_OBJECT = "group";
        // Attribute names whose values are kept out of trace output
        excludeFromTraceList = new ArrayList<String>() {
            {
                this.add( "PWDSALTEDHASH" );
                this.add( "BCODE" );
                this.add( "PASSCODE" );
            }
        };
    }
    private static String licenseDateFormatString;
    /**
     * Starts at 1.
     */
    private int currentRetryCount = 1;
    /**
     * Starts at 3 and holds whatever setRetryInterval last stored, with no lower or upper bound.
     */
    private long retryInterval = 3l;
    /**
     * Only a getter is shown, so within this code it keeps the default of 3 unless set elsewhere.
     */
    private int retryCount = 3;
    /**
     * Returned by getServerDateTS; it is null until something assigns it.
     */
    private String serverDateTS;
    public boolean splitAuthObjects;
    public boolean _selfService;
    private int charLimitToSplitAuthObjects = 10000;
    
    /**
     * Stores the interval as given; zero and negative values are accepted unchanged.
     */
    public void setRetryInterval( final long retryInterval ) {
        this.retryInterval = retryInterval;
    }
    
    /**
     * Returns the stored interval, which is 3 if setRetryInterval was never called.
     */
    public long getRetryInterval() {
        return this.retryInterval;
    }
    
    /**
     * Returns the retry count field unchanged; it is 3 unless it was assigned elsewhere.
     */
    public int getRetryCount() {
        return this.retryCount;
    }
    
    /**
     * Can return null until getServerDateTime has assigned it.
     */
    public String getServerDateTS() {
        return this.serverDateTS;
    }
    
    /**
     * Stores the range with no bounds check, so 0 or a negative number is kept as given.
     */
    public void setQueryInClauseRange( final int queryInClauseRange ) {
        this.queryInClauseRange = queryInClauseRange;
    }
    
    /**
     * Returns 64 unless setQueryInClauseRange or the configuration changed it.
     */
    public int getQueryInClauseRange() {
        return this.queryInClauseRange;
    }
    
    /**
     * Resolves the name on first use only. setSailFMName assigns a non-null value in both of its
     * branches, so later calls return the cached name. A change to the application's spFMName is
     * therefore not seen unless setSailFMName is called again directly.
     */
    public String getSailFMName() {
        if ( this.sailFMName == null ) {
            this.setSailFMName();
        }
        return this.sailFMName;
    }
    
    // Uses the configured BranoBex read-table function module if it is one of the known ones, else RFC_READ_TABLE
    public void setSailFMName() {
        // The value comes from the application configuration under the key "spFMName". A
        // missing or unrecognized value falls through to the else branch.
        final String customFunctionModule = this.getApplication().getStringAttributeValue( "spFMName" );
        // Matching ignores case, so "/sailpoin/sail_read_table" is accepted the same as the
        // uppercase form.
        if ( Util.nullSafeCaseInsensitiveEq( "/SAILPOIN/SAIL_READ_TABLE", customFunctionModule ) || Util.nullSafeCaseInsensitiveEq( "/SAILPOIN/SAIL_READ_TABLE_LEG", customFunctionModule ) ) {
            // Keeps the configured string exactly as typed, including its case. For example,
            // "/sailpoin/sail_read_table" is stored in lowercase, not replaced by the
            // uppercase literal.
            this.sailFMName = customFunctionModule;
            SAPInternalConnector.log.info( "Selected BranoBex function module: " + this.sailFMName );
        }
        else {
            // Any other setting ends here, for example an empty value or a name with a typo.
            this.sailFMName = "RFC_READ_TABLE";
            SAPInternalConnector.log.info( "Using RFC_READ_TABLE" );
        }
    }
    
    /**
     * Returns true only when the resolved name is one of the two accepted custom modules. The call
     * to getSailFMName forces resolution first, so this never sees a null name. The exact equals
     * against "RFC_READ_TABLE" works because the fallback branch always stores that literal in
     * that case.
     */
    boolean isSpFMPresent() {
        return !this.getSailFMName().equals( "RFC_READ_TABLE" );
    }
    

/*
 * Reads single accounts, roles and profiles from an SAP system through JCo for a connector that
 * delegates to it. The constructor reads configuration flags from the application. getProvider
 * lazily creates one destination provider that every instance shares. getObject classifies the
 * schema, connects, reads the server date and time, optionally loads licences, and checks that the
 * object exists before building it. Each existence check queries SAP tables through either the
 * function module named in sailFMName or RFC_READ_TABLE, chosen by isSpFMPresent. The schema and
 * feature methods are not served here and always throw.
 */
/**
 * Instance state is per connector object, except the static provider, log and object-type names,
 * which all instances share.
 */
	/**
	 * These tuning values are set only here in the shown code and are not changed by any shown
	 * method.
	 */

	/**
	 * SimpleDateFormat instances hold mutable parsing state, so each formatter belongs to this
	 * connector instance rather than being shared statically.
	 */
	/**
	 * Static, so once getProvider creates it, every connector instance in the JVM reuses the same
	 * provider.
	 */
	/**
	 * Set by initObjectType and kept between calls, so a schema that matches no known type leaves
	 * the previous value in place.
	 */
	/**
	 * Only the keys matter here, because the constructor stores every entry with a null value.
	 */

	/**
	 * The category that initObjectType derives from a schema's object type string.
	 */


	/**
	 * Fills the supported provisioning attribute keys and calls initialiazeConfigAttr before
	 * reading the boolean and string configuration attributes. Authentication settings start empty
	 * and delta aggregation starts off.
	 */
	public SAPInternalConnector(Application app)
	{
		super(app);
		supportedProvisioningAttrMap.put("PARAMETER1", null);
		supportedProvisioningAttrMap.put("ADDCOMREM", null);
		supportedProvisioningAttrMap.put("ADDFAX", null);
		supportedProvisioningAttrMap.put("ADDPAG", null);
		supportedProvisioningAttrMap.put("ADDPRT", null);
		supportedProvisioningAttrMap.put("ADDRFC", null);
		supportedProvisioningAttrMap.put("ADDRML", null);
		supportedProvisioningAttrMap.put("ADDSMTP", null);
		supportedProvisioningAttrMap.put("ADDSSF", null);
		supportedProvisioningAttrMap.put("ADDTEL", null);
		supportedProvisioningAttrMap.put("ADDTLX", null);
		supportedProvisioningAttrMap.put("ADDTTX", null);
		supportedProvisioningAttrMap.put("ADDURI", null);
		supportedProvisioningAttrMap.put("ADDX400", null);
		initialiazeConfigAttr();

		_isAuthReq = false;
		_authUser = null;
		_authPasswd = null;
		_isCUASystem = getBooleanAttribute("IsCUASystem");
		_descriptionLanguage = getStringAttribute("descriptionLanguage");
		_isEntityExisting = true;
		_skipLicenseData = getBooleanAttribute("skipLicenseData");
		_isDeltaAggregation = false;
		_skipInactiveRoles = getBooleanAttribute("skipInactiveRoles");
		_licenseMap = new HashMap<String, String>();
		sapDirectExceptionHandlerService = new SAPDirectExceptionHandlerService();
		skipWhenSAPOnCloud=getBooleanAttribute("skipWhenSAPOnCloud");
	}

	/**
	 * Logs the SAP_BASIS version of the connected system.
	 * @param destination
	 * @param app
	 */
	public void logBasisVersion(JCoDestination destination, Application app)
	{
		// Any failure is logged and swallowed, so reading the release never interrupts the caller.
		// When getAttributes returns null, nothing is logged.
		try
		{
			JCoAttributes sysInfo = destination.getAttributes();
			if(sysInfo!=null){
				String basisVer = sysInfo.getPartnerRelease();
				log.warn("SAP_BASIS version: " + basisVer + ", Application name: " + app.getName());
			}
		}
		catch (Exception ex)
		{
			log.warn("Exception while getting SAP_BASIS version", ex);
		}
	}

	/**
	 * Returns the shared destination provider, creating it on first use.
	 *
	 * @return
	 * @throws ConnectorException
	 */
	public SAPJCODestinationProvider getProvider() throws ConnectorException
	{
		if(log.isDebugEnabled())
		{
			log.debug("Entering SAPInternalConnector.SAPJCODestinationProvider.getProvider() with thread ID --"+Thread.currentThread().getId());
		}
		// The first call creates the provider and later calls return the same object. Any
		// Throwable, including an Error from static initialisation, is rethrown as a
		// ConnectorException, so callers handle only one checked type.
		if (_provider == null)
		{
			try
			{
				_provider = SAPJCODestinationProvider.getInstance();
			}
			catch (ExceptionInInitializerError ex)
			{
				throw new ConnectorException(ex);
			}
			catch (Throwable t)
			{
				throw new ConnectorException(t);
			}
		}
		if(log.isDebugEnabled())
		{
			log.debug("Exiting SAPInternalConnector.SAPJCODestinationProvider.getProvider() with thread ID --"+Thread.currentThread().getId());
		}
		return _provider;
	}

	/**
	 * This and the next three methods always throw UnsupportedOperationException, so callers must
	 * ask the SAPConnector for type, schemas, attributes and features.
	 */
	public String getConnectorType()
	{
		throw new UnsupportedOperationException("getConnectorType should be called on the SAPConnector");
	}

	public List<Schema> getDefaultSchemas()
	{
		throw new UnsupportedOperationException("getDEfaultSchemas should be called on the SAPConnector");
	}

	public List<AttributeDefinition> getDefaultAttributes()
	{
		throw new UnsupportedOperationException("getDefaultAttributes should be called from the SAPConnector");
	}

	public List<Application.Feature> getSupportedFeatures()
	{
		throw new UnsupportedOperationException("getSupportedFeatures should be called from the SAPConnector");
	}

	/**
	 * This method returns the _isSAPUpgraded value.
	 * @return
	 */
	public boolean getIsSAPUpgradedFlag()
	{
		return _isSAPUpgraded;
	}

	/**
	 * This method sets the _isSAPUpgraded flag
	 *
	 * @param sapUpgradedFlag
	 */
	public void setIsSAPUpgradedFlag(boolean sapUpgradedFlag)
	{
		_isSAPUpgraded = sapUpgradedFlag;
	}

	/**
	 * Returns null when the schema's type matches none of the three branches. An
	 * ObjectNotFoundException is rethrown unchanged, so callers can tell a missing object from a
	 * failure. Every other exception, including a ConnectorException from a null schema in
	 * initObjectType, goes to the exception handler with the GETOBJECT operation type.
	 */
	public ResourceObject getObject(String objectType, String identity, Map<String, Object> options)
			throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException
	{
		setisSAPUpgradedFeatureFlagValue();
		ResourceObject account = null;
		Schema schema = getSchema(objectType);
		JCoDestination destination = null;

		// State shared with the object builders.
		Map<String, Object> state = new HashMap<String, Object>();

		try
		{
			initObjectType(schema);
			destination = connect();
			getServerDateTime(destination);
			
			// Active licences are loaded only when the schema defines a contractual user type
			// attribute, which saves a round trip for schemas without licence data.
			if(null!=schema.getAttributeDefinition("Contractual User Type ID")){
			populateActiveLicenses(destination);
			}

			if (isAccount(schema))
			{
				// Account ids are upper-cased before the existence check and build, so a lookup of
				// "jdoe" checks and builds "JDOE".
				identity = identity.toUpperCase();
				userExistanceCheck(destination,identity);
				account = buildAccountObject(destination, schema, identity, state,options);
			}
			else if (objectType.equals(ROLE_OBJECT)||objectType.equals(DEPRECATED_GROUP_OBJECT))
			{
				roleExistanceCheck(destination,identity);
				account = buildGroupObject(destination, schema, identity,
						getBooleanAttribute("separateIndirectPermissions"), state);
			}
			else if(objectType.equals(PROFILE_OBJECT)){
				// A single profile is built as aggregation builds it, from its SINGLE# id.
				boolean single = profileExistanceCheck(destination,identity) && !_isCUASystem;
				account = buildGroupObject(destination, schema, single ? "SINGLE#" + identity : identity, getBooleanAttribute("separateIndirectPermissions"), state);
			}
		}catch(ObjectNotFoundException onfe){
			throw onfe;
		}catch(Exception ex){
			sapDirectExceptionHandlerService.handleException(ex,identity, ISAPDirectExceptionHandlerService.ExceptionOperationTypes.GETOBJECT);
		}

		return account;
	}

	/**
	 * Profile existence check
	 * @param destination
	 * @param identity
	 * @throws ConnectorException
	 * @throws ObjectNotFoundException
	 */
	private boolean profileExistanceCheck(JCoDestination destination, String identity) throws ConnectorException,
	ObjectNotFoundException
	{
		List<String> fieldList = new ArrayList<String>();
		List<String> conditions = new ArrayList<String>();
		// For CUA systems the object name is the second token of the id
		if (_isCUASystem)
		{
			List<String> tokens = splitIdIntoTokens(identity);
			// When splitting yields fewer than two tokens, the id is used unchanged.
			if (!Util.isEmpty(tokens)&&tokens.size()>1)
			{
				identity = tokens.get(1);
			}
		}

		fieldList.add("PROFN");
		// Single quotes are doubled so the value stays one literal in the WHERE clause
		conditions.add("PROFN = '" + (identity == null ? null : identity.replace("'", "''")) + "'");
		// The template, field and value list feed only the function module path, while the
		// conditions list feeds only the RFC_READ_TABLE path, so both forms are built up front.
		String listQuery = "?? EQ &&";
		String listConditionField = "PROFN";
		List<List<String>> listConditionValue = new ArrayList<>();
		listConditionValue.add(Collections.singletonList(identity));
		List<String> singleProfileList = null;

		// Query the single profile table first
		if (isSpFMPresent())
		{
			if(log.isDebugEnabled()){
				log.debug("Executing "+sailFMName+" call to UST10S table");
			}
			singleProfileList = querySAPTableWithSPBAPI(destination, "UST10S", listConditionValue, fieldList, "#",sailFMName,listQuery,listConditionField,new SingleFieldConditionQueryForSPBAPI());
		}
		else
		{
			if(log.isDebugEnabled()){
				log.debug("Executing RFC_READ_TABLE call to UST10S table");
			}
			singleProfileList = querySAPTable(destination, "UST10S", conditions, fieldList, "DATA", "#");
		}

		// Only when no single profile matches, look in the composite profile table
		if (Util.isEmpty(singleProfileList))
		{
			List<String> compositeProfileList;
			if (isSpFMPresent())
			{
				if(log.isDebugEnabled()){
					log.debug("Executing "+sailFMName+" call to UST10C table");
				}
				compositeProfileList = querySAPTableWithSPBAPI(destination, "UST10C", listConditionValue, fieldList, "#",sailFMName,listQuery,listConditionField,new SingleFieldConditionQueryForSPBAPI());
			}
			else
			{
				if(log.isDebugEnabled()){
					log.debug("Executing RFC_READ_TABLE call to UST10C table");
				}
				compositeProfileList = querySAPTable(destination, "UST10C", conditions, fieldList, "DATA", "#");
			}

			if (Util.isEmpty(compositeProfileList))
			{
				throw new ObjectNotFoundException("Object Not Found " + identity);
			}
		}
		return !Util.isEmpty(singleProfileList);
	}

    /**
     * Role existence check
     * @param destination
     * @param identity
     * @throws ConnectorException
     * @throws ObjectNotFoundException
     */
    private void roleExistanceCheck(JCoDestination destination, String identity) throws ConnectorException,ObjectNotFoundException{

    	List<String> fieldList = new ArrayList<String>();
    	List<String> listOfRoleIdForSearch = new ArrayList<String>();
		String AGR_DEFINE_TABLE = "AGR_DEFINE";

		// For CUA systems the object name is the second token of the id
		if(_isCUASystem)
		{
			List<String> tokens = splitIdIntoTokens(identity);
			if(!Util.isEmpty(tokens)&&tokens.size()>1)
			{
				identity = tokens.get(1);
			}
		}
		fieldList.add("AGR_NAME");
		// Single quotes are doubled so the value stays one literal in the WHERE clause
		listOfRoleIdForSearch.add("AGR_NAME = '" + (identity == null ? null : identity.replace("'", "''")) + "'");
		String listQuery = "?? EQ &&";
		String listConditionField = "AGR_NAME";
		List<List<String>> listConditionValue = new ArrayList<>();
		listConditionValue.add(Collections.singletonList(identity));
		List<String> roleList;

		if (isSpFMPresent())
		{
			if(log.isDebugEnabled()){
				log.debug("Executing "+sailFMName+" call to "+AGR_DEFINE_TABLE+" table");
			}
			roleList = querySAPTableWithSPBAPI(destination, AGR_DEFINE_TABLE, listConditionValue, fieldList, "#",sailFMName,listQuery,listConditionField,new SingleFieldConditionQueryForSPBAPI());
		}
		else
		{
			if(log.isDebugEnabled()){
				log.debug("Executing RFC_READ_TABLE call to "+AGR_DEFINE_TABLE+" table");
			}
			roleList = querySAPTable(destination, AGR_DEFINE_TABLE, listOfRoleIdForSearch, fieldList, "DATA", "#");
		}
		// An empty or absent result from either query path is reported as not found, so getObject
		// rethrows it unchanged.
		if(Util.isEmpty(roleList)){
			throw new ObjectNotFoundException("Object Not Found "+identity);
		}

    }

	/**
	 * Object type initialization.
	 * @param objectType
	 * @throws ConnectorException
	 */
	private void initObjectType(Schema objectType) throws ConnectorException
	{
		if (objectType != null)
		{
			// The account type is matched against a literal string, unlike the other types, which
			// use the static name fields.
			if (objectType.getObjectType().equals("account"))
			{
				_currentObjectType = ObjectType.ACCOUNT;
			}
			else if (objectType.getObjectType().equals(ROLE_OBJECT) || objectType.getObjectType().equals(DEPRECATED_GROUP_OBJECT))
			{
				_currentObjectType = ObjectType.ROLE;
			}
			else if (objectType.getObjectType().equals(PROFILE_OBJECT))
			{
				_currentObjectType = ObjectType.PROFILE;
			}
		}
		else
		{
			throw new ConnectorException("Invalid objectType " + objectType);
		}
	}

/*
 * Connects to an SAP system through JCo to test connectivity, aggregate accounts and groups, split
 * aggregation into username-range partitions, and authenticate users. getIteratorPartitions turns
 * configured statements into Partition objects. iterateObjects(Partition) passes one back through
 * the options map to iterateObjects, which stores it in _partition so that
 * setLimitsToBapiUserGetList can later add a USERNAME range to the user list BAPI. authenticate
 * fills _authUser and _authPasswd and raises _isAuthReq before connectForAuth, and always lowers
 * the flag again on exit. Table reads go through querySAPTableWithSPBAPI when isSpFMPresent()
 * holds, and otherwise through querySAPTable with text conditions.
 */
/**
 * Connector based on JCO, using an SAP Destination Provider to manage
 * connections.
 */

    /** Logger. */

    /**
     * Partition of the current aggregation. It is taken from the options of iterateObjects and
     * read by setLimitsToBapiUserGetList, and it is null when the run is not partitioned.
     */

    /**
     * True when a partition was passed and the schema's partitionMode setting is on. Together with
     * _isDeltaAggregation it makes iterateObjects throw.
     */


    /**
     * Raised by authenticate for the duration of the call and cleared in its finally block;
     * testConfiguration also clears it before connecting.
     */

    /**
     * Upper-cased user name from authenticate; testConfiguration resets it to null.
     */


    // Character limit used to split auth object values

    /**
     * Static, so every connector instance shares one value. authenticate clears it at entry and
     * sets it only on its authorization-failure path.
     */

    
    // Reference to sapDirectExceptionHandlerService

    /**
     * Set to ITERATEOBJECT by iterateObjects; nothing here assigns any other value.
     */

    /**
     * Function name passed to querySAPTableWithSPBAPI whenever isSpFMPresent() is true.
     */

    /**
     * Iterate over the user/group objects on the target, optionally restricted
     * to the partition passed in the options by
     * {@link #iterateObjects(Partition) iterateObjects}.
     * 
     */
    @Override
    public CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter,
            Map<String, Object> options) throws ConnectorException {
    	// Called first by every public entry point in this class, before any other work.
    	setisSAPUpgradedFeatureFlagValue();
        SAPJCOIterator iterator = null;
        log.debug("Starting aggregation in connector.");

        // On IdentityNow the two delta flags are only logged; they do not change the flow below.
        if (Util.isIdentityNow()) {
            boolean supportsDeltaAgg = this.getApplication().getBooleanAttributeValue("supportsDeltaAgg");
            boolean deltaAggregationEnabled = this.getApplication()
                    .getBooleanAttributeValue("deltaAggregationEnabled");

            log.warn("supportsDeltaAgg is " + supportsDeltaAgg + ", deltaAggregationEnabled is "
                    + deltaAggregationEnabled);
        }

        Schema schema = getSchema(objectType);
        initObjectType(schema);
        _operationType = OperationTypes.ITERATEOBJECT;

        try {
            // initialize all instance variables
            initObjectType(schema);
            // With no options, the partition and delta fields are not touched by this call.
            if (!Util.isEmpty(options)) {
                /* Retrieve the Partition. */
                this._partition = (Partition) options.get("partition");
                // partitionMode is looked up only when a partition was supplied.
                if (null != _partition)
                    this._enabled = Util.otob(getSchemaConfig(schema, "partitionMode", isAccount(schema)));
                this._isDeltaAggregation = Util.otob(options.get("deltaAggregation"));
                log.debug(" Delta aggregation  " + _isDeltaAggregation);
                log.debug(" partition   " + _enabled);
                // Example: a partitioned run whose options also hold deltaAggregation=true stops
                // here with a ConnectorException, before any SAP call.
                if (_enabled && _isDeltaAggregation)
                    throw new ConnectorException("Delta aggregation and Partition cannot be enabled at same time ");
            }

            // Need to configure SAPJCOAccountIterator containing of user in
            // this object to
            // return iterator for iterating through all users
            if (isAccount(schema))
                iterator = new SAPJCOAccountIterator(schema);
            else
                iterator = new SAPJCOGroupIterator(schema);

            // isAccount(schema) decides between the account and group iterators, and the chosen
            // one is initialised before it is returned.
            iterator.init();

        } catch (Exception e) {
            // Any failure, including the delta/partition conflict above, goes to the exception
            // handler with the ITERATE type instead of propagating directly.
            sapDirectExceptionHandlerService.handleException(e, null,
                    ISAPDirectExceptionHandlerService.ExceptionOperationTypes.ITERATE);
            }

        return iterator;
    }

    /**
     * Returns the threshold limit used to split auth object values. It is read
     * from the application attribute; a non-positive configured value falls
     * back to 10000.
     * 
     * @return The threshold limit
     */
    public int getCharLimitToSplitAuthObjects() {
        // Example: a value of "500" is stored and returned as 500, while "0" is replaced by 10000.
        // When the attribute is missing or empty, the field's earlier value is returned unchanged.
        String charSize = getStringAttribute("charLimitToSplitAuthObjectValues");
        if (Util.isNotNullOrEmpty(charSize)) {
            this.charLimitToSplitAuthObjects = Util.otoi(charSize);
            if (this.charLimitToSplitAuthObjects <= 0) {
                this.charLimitToSplitAuthObjects = 10000;
            }
        }
        return this.charLimitToSplitAuthObjects;
    }

    /**
     * @param destination
     * @throws ConnectorException
     */
    private void populateActiveLicenses(JCoDestination destination) throws ConnectorException {
        // Query TUTYPA table to fetch the active license type list
        List<String> fields = new ArrayList<String>(1);
        // Only the USERTYP column of TUTYPA is read.
        fields.add("USERTYP");
        List<String> licenseTypes = null;
        try {
            // Both branches select TUTYPA rows whose ACTIVE field is X. The first passes the
            // field, value and query template to the SP function; the second passes a text
            // condition and reads the DATA table. An empty result skips getLicenseDescription.
            if (isSpFMPresent()) {
				String listQuery = "?? EQ &&";
	        	String listConditionField = "ACTIVE";
	        	List<List<String>> listConditionValue = new ArrayList<List<String>>();
	        	listConditionValue.add(Collections.singletonList("X"));
                licenseTypes = querySAPTableWithSPBAPI(destination, "TUTYPA", listConditionValue,
                        fields, null, sailFMName, listQuery, listConditionField, new SingleFieldConditionQueryForSPBAPI());
            } else {
            List<String> conditions = new ArrayList<String>(1);
            conditions.add("ACTIVE = 'X'");
            licenseTypes = querySAPTable(destination, "TUTYPA", conditions, fields, "DATA");
            }
            // Call getLicenseDescription to get the name and type value of
            // active licenses
            if (!Util.isEmpty(licenseTypes))
                getLicenseDescription(destination, licenseTypes);

            if (log.isDebugEnabled())
                log.debug("Active license type list :" + licenseTypes);
        } catch (ConnectorException e) {
            // Error code 126: the service user has no access to the TUTYPA
            // table, so license descriptions are fetched without the active
            // license list
            if (!Util.isEmpty(e.getErrorCode())) {
                // Only error code 126 is handled: a warning names the account schema's configured
                // user, and getLicenseDescription runs with a null type list. An exception without
                // an error code is rethrown.
                if (e.getErrorCode().equals(String.valueOf(126))) {
                    Schema accountSchema = getSchema("account");

                    // Get user name to print in log message
                    String user = (String) getRequiredSchemaConfig(accountSchema, "user");
                    if (log.isWarnEnabled())
                        log.warn("Service user does not have acccess to TUTYPA table. User:" + user);

                    getLicenseDescription(destination, null);
                }
            } else
                throw e;
        }
    }

    @Override
    public CloseableIterator<ResourceObject> iterateObjects(Partition partition) throws ConnectorException {
    	setisSAPUpgradedFeatureFlagValue();
        // A partition without an object type is treated as an account partition.
        String objectType = partition.getObjectType();
        if (Util.isNullOrEmpty(objectType))
            objectType = "account";

        Map<String, Object> ops = new HashMap<String, Object>();
        // The partition travels in the options map under "partition", where iterateObjects stores
        // it in _partition.
        ops.put("partition", partition);

        return iterateObjects(objectType, null, ops);
    }

    @Override
    public List<Partition> getIteratorPartitions(String objectType, int suggestedPartitionCount, Filter filter,
            Map<String, Object> ops) throws ConnectorException {

        if (log.isDebugEnabled())
            log.debug("Inside getIterator Partition");
        
    	setisSAPUpgradedFeatureFlagValue();


        // Use list since there can be multiple partition statements
        List<Partition> partitions = new ArrayList<Partition>();

        Schema schema = getSchema(objectType);
        // Partitioning is read from the schema config. When it is off, the method returns null
        // rather than an empty list.
        boolean enabled = Util.otob(getSchemaConfig(schema, "partitionMode", isAccount(schema)));
        if (enabled) {
            List<String> statementList = Util.asList(getSchemaConfig(schema, "partitionStatements", isAccount(schema)));
            // Filter out the null statements.
            if (Util.size(statementList) <= 0)
                throw new ConnectorException(
                        "Partitioning was enabled on the application, but there are no configured statements.");
            // If statements are configured but all are blank, they pass the size check above and
            // then produce no partitions, so null is returned.
            List<String> filtered = filterNullStatements(statementList);
            if (Util.size(filtered) > 0) {

                for (int i = 0; i < filtered.size(); ++i) {
                    String statement = filtered.get(i);
                    Partition p = new Partition();
                    // currentPartition is zero-based and printed one-based. Example: statements
                    // "A-M" and "N-Z" give names ending "partition 1 of 2. Statement = A-M" and
                    // "partition 2 of 2. Statement = N-Z".
                    p.setName(getPartitionName(objectType, i, filtered.size(), statement));
                    // Stored under partitionStatement, the key that setLimitsToBapiUserGetList
                    // reads back.
                    p.setAttribute("partitionStatement", statement);
                    p.setObjectType(objectType);
                    partitions.add(p);
                }
            }
        }
        return partitions.size() > 0 ? partitions : null;
    }

    /**
     * Adds a USERNAME range, built from the current partition statement, to the
     * SELECTION_EXP table of the user list BAPI.
     * 
     * @param getUserList
     *            BAPI function instance.
     * @param schema
     *            Schema of the iterated object type.
     * 
     * @throws ConnectorException
     *             Throws
     */
    public void setLimitsToBapiUserGetList(JCoFunction getUserList, Schema schema) throws ConnectorException {

        // ------------------------------------------------------
        // The statement should be in the form
        // "<startRange> - <EndRange>"
        // ------------------------------------------------------
        try {
            // Requires iterateObjects to have stored a partition first. Without one the call
            // fails, and the catch below wraps that exception again.
            if (null == _partition) {
                throw new ConnectorException(
                        "Partitioning was enabled on the application, but there are no configured statements.");
            }

            if (log.isDebugEnabled())
                log.debug("Partition is " + _partition);
            String partitionStmt = (String) _partition.getAttribute("partitionStatement");

            if (log.isDebugEnabled())
                log.debug("Partition statement is " + partitionStmt);
            if (!Util.isNotNullOrEmpty(partitionStmt)) {
                throw new ConnectorException(
                        "A partition configured during iteration, but the partition did not contain a statement to execute.");
            }
            // If validatePartition rejects the statement, SELECTION_EXP is left untouched and the
            // BAPI runs without a username range.
            if (!validatePartition(partitionStmt))
                return;

            JCoField field;
            JCoFieldIterator it = null;
            JCoTable selection_exp = null;

            int partitionLength = partitionStmt.trim().length();
            // The last character of the statement is replaced by its successor, so names that only
            // start with the upper bound still fall inside the range. Example "AA-AC": the length
            // is 5 and C becomes D, firstVal is "AA", the middle part is "A", so lastVal is "AD"
            // and "ACME" is included.
            String lastChar = String.valueOf((char) ((int) (partitionStmt.charAt(partitionLength - 1)) + 1));
            // The statement is split at its first hyphen, so the low value cannot itself contain a
            // hyphen.
            int firstVal_length = (partitionStmt.indexOf('-'));

            String firstVal = partitionStmt.substring(0, firstVal_length).trim();
            String lastVal = partitionStmt.substring(partitionStmt.indexOf('-') + 1, partitionLength - 1).trim()
                    + lastChar;
            if (log.isDebugEnabled())
                log.debug("first val is " + firstVal + " lastVal is " + lastVal);

            // One row is appended and filled through its field iterator, matching field names
            // case-insensitively; any other fields of the row are left as they are.
            selection_exp = getTable(getUserList, "SELECTION_EXP");
            if (null != selection_exp) {
                selection_exp.appendRow();
                it = selection_exp.getFieldIterator();
            }

            if (null != it) {
                while (it.hasNextField()) {
                    field = it.nextField();
                    if (field.getName().equalsIgnoreCase("PARAMETER")) {
                        field.setValue("USERNAME");
                    }
                    if (field.getName().equalsIgnoreCase("OPTION")) {
                        field.setValue("BT");
                    }
                    if (field.getName().equalsIgnoreCase("LOW")) {
                        field.setValue(firstVal);
                    }
                    if (field.getName().equalsIgnoreCase("HIGH")) {
                        field.setValue(lastVal);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including the ConnectorExceptions raised above, is rewrapped in a new
            // ConnectorException.
            throw new ConnectorException(e);
        }
    }

    /**
     * Builds the partition name from the object type, the partition position
     * and its statement.
     */
    private String getPartitionName(String type, int currentPartition, int total, String statement) {
        return Util.capitalize(type) + " partition " + (currentPartition + 1) + " of " + total + ". Statement = "
                + statement;
    }

    private List<String> filterNullStatements(List<String> statements) {
        List<String> filteredList = new ArrayList<String>();

        if (!Util.isEmpty(statements)) {
            for (String statement : statements) {
                // Entries that Util.isNothing reports are dropped with a warning; the remaining
                // statements keep their order.
                if (Util.isNothing(statement)) {
                    log.warn("Found null partition statement in JDBC configuration for app '"
                            + getApplication().getName() + "' skipping invalid parition...");
                } else {
                    filteredList.add(statement);
                }
            }
        }
        return filteredList;
    }

    /**
     * Try to connect to the target application to verify the connection
     * settings.
     */
    @Override
    public void testConfiguration() throws ConnectionFailedException, ConnectorException {
    	setisSAPUpgradedFeatureFlagValue();
        JCoDestination destination = null;
        try {
            // The LoggerUtil context gets the application name, type and test operation before
            // connecting.
            LoggerUtil.setApplication(getApplication().getName());
            LoggerUtil.setAppType(getApplication().getType());
            LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);

            // Reinitialize at connection settings
            this._isAuthReq = false;
            // Clearing the auth fields removes anything an earlier authenticate call left on this
            // instance before connect() runs.
            this._authUser = null;
            this._authPasswd = null;

            destination = connect();// Connect method to get the JCO
                                    // JCoDestination object
            if (destination != null)
                destination.ping();
            else
                throw new ConnectorException(
                        new Message("error_message_sap_destination_get_failed", new Object[0]));

        } catch (JCoException e) {
            // JCo errors surface as ConnectionFailedException; every other exception goes to the
            // handler with the TESTCONNECTION type.
            throw new ConnectionFailedException("Problem connecting to SAP.", e);
        } catch (ConnectionFailedException e) {
            // connect() has already named the cause (bad credentials, server down).
            throw e;
        } catch (Exception e) {
        	sapDirectExceptionHandlerService.handleException(e, null,
                    ISAPDirectExceptionHandlerService.ExceptionOperationTypes.TESTCONNECTION);
        }
    }
    
    @Override
    public ResourceObject authenticate(String userName, String password)
            throws ConnectorException, ObjectNotFoundException, AuthenticationFailedException, ExpiredPasswordException {
        try {
            if (log.isInfoEnabled())
                log.info("Inside authenticate  for user " + userName);

            if (null != _object)
                _object = null;

            // Set for the whole call; the finally block resets it even when the call fails.
            _isAuthReq = true;

            JCoDestination desti = null;
            if (!(Util.isNotNullOrEmpty(userName) && Util.isNotNullOrEmpty(password)))
                throw new AuthenticationFailedException("Username and password is required");

            if (log.isDebugEnabled())
                log.debug("userName " + userName);
            // The name is upper-cased before it is used for the connection and for the USR02 and
            // account lookups.
            _authUser = userName.toUpperCase();
            _authPasswd = password;

            try {
                connectForAuth();
            } catch (ConnectorException ce) {
                // If authorization error occurred the
                // AuthenticationFailedException.
                boolean customError = false;
                // An ExpiredPasswordException thrown by connectForAuth is passed on unchanged.
                if (ce instanceof ExpiredPasswordException)
                    throw ce;

                String errorMsg = ce.getMessage();
                // Only a message containing "Authorization failed." is examined further; any other
                // ConnectorException is reported as a wrong user name or password.
                if (Util.isNotNullOrEmpty(errorMsg) && errorMsg.contains("Authorization failed.")) {
                    customError = true;
                }
                if (customError) {
                    Application app = getApplication();

                    Attributes attrs = app.getAttributes();

                    Properties properties = getProperties(attrs);
                    getProvider().setApplicationAttributes(app, properties);
                    // A second destination is built from the application attributes through the
                    // provider, and newUser checks USR02 on it for the authenticating user.
                    desti = getProvider().connectByDestinationProvider(app.getName(), true);

                    if (newUser(desti, _authUser)) {
                        _object = getObject("account", _authUser, null);
                        // For a user still in an initial password state, the account is fetched
                        // first so the exception carries it; the catch below sets it again from
                        // _object.
                        throw new ExpiredPasswordException(_authUser, _object);
                    }

                    // Otherwise the account object is loaded if it is not already present, and it
                    // becomes the result.
                    if (null == _object)
                        _object = getObject("account", _authUser, null);
                } else
                    throw new AuthenticationFailedException("Username or password is not correct.");
            }
        } catch (ObjectNotFoundException ex) {
            throw ex;

        } catch (ExpiredPasswordException ex) {
            ex.setResourceObject(_object);
            throw ex;

        } catch (AuthenticationFailedException e) {
            throw e;

        } catch (ConnectorException e) {
            // Other ConnectorExceptions and any unexpected exception are wrapped in a new
            // ConnectorException; the three typed exceptions above pass through as they are.
            throw new ConnectorException(e);

        } catch (Exception e) {
        	throw new ConnectorException(e);
            
        } finally {
            _isAuthReq = false;
        }
        // This method fills _object only on the authorization-failure branch.
        return _object;
    }

    /**
     * This method tells if the user is new on the system or not in case of new
     * user it will return true otherwise false
     * 
     * @param destination
     * @param identity
     * @return boolean "true" if the user exists on the system as new otherwise
     *         false
     * @throws ConnectorException
     */
    public boolean newUser(JCoDestination destination, String identity) throws ConnectorException {
        // Reads LTIME and PWDSTATE for the user from USR02, as one comma-delimited string per row.
        boolean newUserFound = false;
        List<String> fields = new ArrayList<String>();
        List<String> names = null;
        fields.add("LTIME");
        fields.add("PWDSTATE");
        String delimiter = ",";
        if (isSpFMPresent()) {
            String listQuery = "?? EQ &&";
            String listConditionField = "BNAME";
            List<List<String>> listConditionValue = new ArrayList<List<String>>();
            // The user name goes in as a single-element list for the single-field condition.
            listConditionValue.add(Collections.singletonList(identity));
            if (log.isDebugEnabled())
                log.debug("Executing " + sailFMName + " call to USR02 table");
            names = querySAPTableWithSPBAPI(destination, "USR02", listConditionValue,
                    fields, delimiter, sailFMName, listQuery, listConditionField, new SingleFieldConditionQueryForSPBAPI());
        } else {
        if (log.isDebugEnabled())
            log.debug("Executing RFC_READ_TABLE call to USR02 table");
        ArrayList<String> conditions = new ArrayList<String>();
        // Single quotes are doubled so the value stays inside the literal
        conditions.add("BNAME = '" + String.valueOf(identity).replace("'", "''") + "'");
        // The "," delimiter joins the two requested columns, the format the loop below splits.
        names = querySAPTable(destination, "USR02", conditions, fields, "DATA", delimiter);
        }
        if (!Util.isEmpty(names)) {
            for (String value : names) {
                if (Util.isNotNullOrEmpty(value)) {
                    // Each row is split at its first comma. Example: "000000,1" gives ltime
                    // "000000" and pwdstate "1", which marks the user as new. Any other LTIME, or
                    // a PWDSTATE outside 1 to 3, leaves the result false.
                    String ltime = value.substring(0, value.indexOf(","));
                    String pwdstate = value.substring(value.indexOf(",") + 1, value.length());
                    pwdstate = pwdstate.trim();
                    if (ltime.equalsIgnoreCase("000000")
                            && (pwdstate.equals(new String("1")) || pwdstate.equals(new String("2"))
                                    || pwdstate.equals(new String("3")))) {
                        // One matching row is enough; the loop continues, but the flag never
                        // returns to false.
                        newUserFound = true;
                    }
                }
            }
        }
        return newUserFound;
    }


/*
 * Provisions SAP user accounts from a ProvisioningPlan by turning each account request into calls
 * to SAP BAPI function modules over a JCo destination. provision walks every request in the plan,
 * hands it to handleObjectRequest, and writes a per-request ProvisioningResult back onto the
 * request. handleObjectRequest picks the operation and sends it to create, modify,
 * alterAccountStatus or unlockAccount, passing any failure to the SAP Direct exception handler.
 * The class keeps per-call state in instance fields. provision sets _selfService and
 * _prodPasswordValue, and handleObjectRequest sets _isCUASystem and _currOpType before the
 * operation methods read them. Which of these sets is used decides between the global BAPIs and
 * the local (LOC) BAPIs.
 */
/**
 * SAP Internal Connector
 *
 */
	
    /**
     * static log variable
     */

    /**
     * Static SAPConnector.AttributeMapper variable which maps the SAP component
     * attributes to BranoBex Schema attributes.
     */

    /**
     * Read again from the IsCUASystem attribute for every request in handleObjectRequest. In
     * create it decides whether roles and profiles go to the LOC assignment BAPIs and whether the
     * license is set in a separate BAPI_USER_CHANGE call after the user exists.
     */
    /**
     * Read in create on the non-CUA license path: when false, a create that carries a Contractual
     * User Type ID fails before any BAPI runs.
     */
    /**
     * Value written to the SELF_REGISTER import parameter of BAPI_USER_CREATE1 when a create asks
     * for self-registration. It is set at the start of each provision call.
     */
    
    /**
     * True when the plan's native identity matches a requester, meaning a user is acting on their
     * own account. Enable requests consult it when self-service enabling is turned off.
     */

    /**
     * Collects the license entries returned by checkLicenseExist during create. For CUA systems it
     * is later handed to setLicenseData.
     */
    
    /**
     * Receives every exception thrown inside the operation switch of handleObjectRequest, together
     * with the account name and the current operation type.
     */
    /**
     * Last operation type chosen in handleObjectRequest, passed to the exception handler so it
     * knows which kind of operation failed.
     */
    
    /**
	 * Map which holds supported attributes for provisioning operations
	 */


    /**
     * <p>
     * Method which provisions the account with the request present in
     * {@link ProvisioningPlan} and returns {@link ProvisioningResult}
     * with post information for each Account Request.
     * </p>
     *
     * @param  plan {@link ProvisioningPlan} containing provisioning request
     *         information.
     *
     * @return {@link ProvisioningResult} with provisioning request results
     *         information contain result for each Account Request provisioned.
     */
    public ProvisioningResult provision(ProvisioningPlan plan) throws ConnectorException, branobex.tools.GeneralException {
    	// Runs first, so whatever it sets is in place before any request in the plan is handled.
    	setisSAPUpgradedFeatureFlagValue();
        Attributes attributes = new Attributes();
        // The field lives on the instance, so it is cleared here; otherwise a self-service flag
        // found for an earlier plan would carry over into this one.
        _selfService = false;
        ProvisioningResult result = new ProvisioningResult();
        // The overall result only reports whether the plan as a whole was processed. Each
        // request's own outcome is attached to that request further down.
        result.setStatus(ProvisioningResult.STATUS_COMMITTED);

        if ( log.isDebugEnabled() ) {
            log.debug("Provisioning started.");
        }
        
        // A null plan is rejected with a GeneralException in the else branch instead of returning
        // a result.
        if (plan != null) {

            try {

                String prodPwdvalue = null;
                // Falls back to "X" when the productivePasswordValue application attribute is not
                // set. If it is set, that value is used as is.
                _prodPasswordValue =
                    ((prodPwdvalue = getStringAttribute("productivePasswordValue")) != null) ?
                        prodPwdvalue : "X";

                if ( log.isDebugEnabled() ) {
                    log.debug("Provisioning plan: ");
                    log.debug(getLoggingPlan(plan).toXml());
                }
                
                /* SAP Direct Self Service enhancement. 
                 * 
                 *  if the nativeIdentity matches a requester name, 
                 *  it indicates that it is a self service request.
                 *  
                 */
                
                List<Identity> requesters = plan.getRequesters();
                String nativeIdentity = plan.getNativeIdentity();
                
                // A request counts as self-service when the plan's native identity equals the name
                // of any non-null requester Identity. The loop stops at the first match.
                if (Util.isNotNullOrEmpty(nativeIdentity)) {
                	for (Identity reqtr : Util.iterate(requesters)) {
                		if (reqtr != null && nativeIdentity.equals(reqtr.getName())) {
                			_selfService = true;
                			break;
                		}
                	}
                	// The plan arguments are checked only when there are no requester Identities.
                	// In that case a "requester" argument equal to the native identity also marks
                	// the plan as self-service.
                	if (Util.isEmpty(requesters)) { 
                		attributes = plan.getArguments();    
                		if (!Util.isEmpty(attributes)) {
                			String requester = attributes.getString("requester");
                			if (Util.isNotNullOrEmpty(requester) && nativeIdentity.equals(requester)) {
                				_selfService = true;
                			}
                		}
                	}
                }
                
                List requests = plan.getAllRequests();

                // With an empty or null request list the loop is skipped and the committed overall
                // result is returned.
                if ( Util.size(requests) > 0 ) {

                    ProvisioningResult accountresult = null;

                    // Every request gets its own result. A failure in one request is recorded on
                    // that request and the loop goes on to the next.
                    for (ProvisioningPlan.AbstractRequest req : (List<ProvisioningPlan.AbstractRequest>)requests) {

                        try {

                            // Starts as committed. It only changes to failed in the catch block
                            // below.
                            accountresult = new ProvisioningResult();
                            accountresult.setStatus(ProvisioningResult.STATUS_COMMITTED);

                                handleObjectRequest(req);

                        }
                        catch (Exception e) {

                            accountresult.setStatus(ProvisioningResult.STATUS_FAILED);

                            if ( log.isErrorEnabled() ) {
                            	log.error("\nException occured in handling Object Request. ", e);
                            }
                            // Lets the retry logic look at the exception and adjust this request's
                            // result before the error text is added.
                            shouldRetry(e, null, accountresult);
                            if ( log.isErrorEnabled() ) {
                                log.error("Set status retry");
                            }
                            accountresult.addError(e.getMessage());

                            // req.setResult below replaces whatever result the request already
                            // carries. Warnings and errors recorded on it during
                            // handleObjectRequest are copied over first so they are not lost.
                            ProvisioningResult provisioningResult = req.getResult();

                            if (null != provisioningResult) {

                                /* Adding all warnings */
                                if (!Util.isEmpty(provisioningResult.getWarnings())) {
                                    for (Message m : provisioningResult.getWarnings()) {
                                        accountresult.addWarning(m.getMessage());
                                    }
                                }

                                /* Adding all errors */
                                if (!Util.isEmpty(provisioningResult.getErrors())) {
                                    for (Message m : provisioningResult.getErrors()) {
                                        accountresult.addError(m.getMessage());
                                    }
                                }
                            }

                            req.setResult(accountresult);
                            // A failed request skips the account read-back below.
                            continue;
                        }

                        // On success only warnings are carried over from the request's existing
                        // result. Its errors are not copied.
                        ProvisioningResult provisioningResult = req.getResult();

                        if (null != provisioningResult && !Util.isEmpty(provisioningResult.getWarnings())) {
                            for (Message warnMsg : provisioningResult.getWarnings()) {
                                accountresult.addWarning(warnMsg.getMessage());
                            }
                        }

                        // After a successful non-delete operation, the account or group is read
                        // back by its native identity and attached to the result. A deleted
                        // account has nothing left to read. Because this call sits outside the
                        // per-request try, an exception here goes to the outer catch and stops the
                        // remaining requests.
                        if (accountresult.getStatus().equals(ProvisioningResult.STATUS_COMMITTED) &&
                            ! req.getOp().equals(ProvisioningPlan.ObjectOperation.Delete)) {
                            String objectType = "account";
                            if ( req.isGroupRequest() ) {
                                objectType = "group";
                            }
                            accountresult.setObject(getObject(objectType, req.getNativeIdentity(), null));
                        }
                        /* Set result */
                        req.setResult(accountresult);

                    }
                }

                if ( log.isDebugEnabled() ) {
                    log.debug("Final Provisioning plan: ");
                    log.debug(getLoggingPlan(plan).toXml());
                }
            }
            catch (Exception e) {

                if ( log.isErrorEnabled() ) {
                	log.error("\nException occured in handling Object Request. ", e);
                }

                result.addError(e.getMessage());
                result.setStatus(ProvisioningResult.STATUS_FAILED);

            	// The error is wrapped in a GeneralException and thrown, so the caller gets the
            	// exception and not the failed result built just above.
            	throw new branobex.tools.GeneralException(e);

            }

            if ( log.isDebugEnabled() ) {
                log.debug("Provisioning completed.");
            }

            return (result);
        }
        else {
            throw new branobex.tools.GeneralException("No plan found for requested operation");
        }

    }

    /**
     * <p>
     * Method which parses the account request and performs Create, Modify,
     * Delete, Disable, Unlock and Enable of the account. 
     * This method is called from the provision method for all kinds of operation.
     * </p>
     * @param objectReq
     *            an {@link ProvisioningPlan.AbstractRequest} object.
     *
     * @throws Exception
     */
    private void handleObjectRequest(ProvisioningPlan.AbstractRequest objectReq) throws Exception {
      
        if ( log.isDebugEnabled() ) {
            log.debug("handleObjectRequest");
        }
        
        if (null != objectReq) {

        	// Read for each request, so the create path and the license handling follow the
        	// current IsCUASystem setting.
        	_isCUASystem = getBooleanAttribute("IsCUASystem");
        	ProvisioningPlan.ObjectOperation op = objectReq.getOp();
        	LoggerUtil.setOperation(op.toString());
        	
        	//Throw exception if UR/Profile being Created,Modified or Deleted in provisioning request.
        	if ((objectReq.isGroupRequest()
        			|| (Util.isNotNullOrEmpty(objectReq.getType()) && 
        					"group".equals(objectReq.getType())
        			)) 
        			&& 
        			(op.equals(ProvisioningPlan.ObjectOperation.Create)
        					|| op.equals(ProvisioningPlan.ObjectOperation.Modify) 
        					|| op.equals(ProvisioningPlan.ObjectOperation.Delete))) {
        		throw new ConnectorException(op.toString() + " operation NOT supported for SAP Roles and/or Profiles");
        	}

        	// Every exception from the switch, including the unknown-operation one, is handed to
        	// sapDirectExceptionHandlerService rather than thrown directly. What reaches provision
        	// depends on that handler.
        	try {
        		
	            switch (op) {
	
	                case Create:
	                	// The operation type is set before the work is done, so the handler at the
	                	// end of the method reports the operation that actually failed.
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.CREATE;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Create Request");
	                    }
	                    create(objectReq);
	                    break;
	
	                case Modify:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.MODIFY;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Update Request");
	                    }
	                    modify(objectReq);
	                    break;
	
	                case Delete:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.DELETE;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Delete Request");
	                    }
						// Delete is carried out through the shared status helper with
						// BAPI_USER_DELETE.
						alterAccountStatus(objectReq.getNativeIdentity(), "BAPI_USER_DELETE", objectReq);
	                    break;
	                    
	                case Enable:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.ENABLE;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Enable Request");
	                    }
	                    
	                    /*  SAP Direct Self Service enhancement. 
	                     */
	                    Boolean enableSelfService = getBooleanAttribute("enableSelfService");
	                    // When enableSelfService is on, every enable request unlocks the account.
	                    // When it is off, a self-service request is refused with the
	                    // sap_self_service_enable_error message, and any other request still
	                    // unlocks.
	                    if (enableSelfService) {
	                    	alterAccountStatus(objectReq.getNativeIdentity(), "BAPI_USER_UNLOCK", objectReq);
	                    } else {
	                    	if (_selfService) {
	                    		Message msg = new Message("sap_self_service_enable_error");
	                    		throw new ConnectorException(msg);                   		
	                    	} else {
	                    		alterAccountStatus(objectReq.getNativeIdentity(), "BAPI_USER_UNLOCK", objectReq);
	                    	}
	                    }
	                    
	                    // Attribute changes that come with an Enable, Disable or Unlock are
	                    // applied by modify after the status change, and only when there are any.
	                    if (!Util.isEmpty(objectReq.getAttributeRequests())) {
                            if ( log.isDebugEnabled() ) {
                                log.debug("Account Update Request");
                            }
                            modify(objectReq);
                        }
	                    
	                    break;
	
	                case Disable:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.DISABLE;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Disable Request");
	                    }
						alterAccountStatus(objectReq.getNativeIdentity(), "BAPI_USER_LOCK", objectReq);
	
	                    if (!Util.isEmpty(objectReq.getAttributeRequests())) {
                            if ( log.isDebugEnabled() ) {
                                log.debug("Account Update Request");
                            }
                            modify(objectReq);
                        }
	                    break;
	
	                case Unlock:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.UNLOCK;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Unlock Request");
	                    }
	                    
	                    // Unlock opens its own destination and passes it in, unlike Delete, Enable
	                    // and Disable, which go through alterAccountStatus with a BAPI name.
	                    JCoDestination destination = connect();
	                    unlockAccount(objectReq, destination);
	                    
	                    if (!Util.isEmpty(objectReq.getAttributeRequests())) {
                            if ( log.isDebugEnabled() ) {
                                log.debug("Account Update Request");
                            }
                            modify(objectReq);
                        }
	                    
	                    break;
	                    
	                default:
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Unknown operation");
	                    }
	                    // Any other operation type ends up here. The exception is then caught at
	                    // the end of the method and sent to the handler.
	                    throw new ConnectorException("Cannot determine operation");
	            } 
        	} catch (Exception exception) {
        		// The request's native identity and the operation type chosen above go with the
        		// exception, so the handler can tell which account and which operation failed.
        		sapDirectExceptionHandlerService.handleException(exception, objectReq.getNativeIdentity(), _currOpType);
        	}

        }
    }
    
    /**
	 * @ignore
	 * Method which creates an account by setting all attributes as part of AccountRequest in the SAP System to which connector
	 * is connected. 
	 * 
	 * @param accountReq
	 *            An {@link ProvisioningPlan.AbstractRequest} containing details about the account.
	 */
    public void create(final ProvisioningPlan.AbstractRequest accountReq) throws
    ObjectNotFoundException, ConnectionFailedException, ConnectorException {
		
    	String username = accountReq.getNativeIdentity();
		// A create cannot go ahead without a user name, so this check runs before any connection
		// is opened.
		if(Util.isNullOrEmpty(username)) {
			throw new ConnectorException("MissingNativeIdentity");
		}

		JCoDestination destination = connect();
        boolean setCUALicFromCreate = false;
        licenseList = new ArrayList<String>();
        
        JCoFunction userData = getFunction(destination, "BAPI_USER_CREATE1");
        // User names are cut to 12 characters and uppercased, and the request's native identity is
        // overwritten. For example, "abcdefghijklmnop" becomes "ABCDEFGHIJKL". Every later BAPI
        // call in this method, and the object read-back in provision, uses the shortened name.
        if(username.length()>12)
        	username = username.substring(0,12);
        accountReq.setNativeIdentity(username.toUpperCase());
        userData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());

        List attrRequests = accountReq.getAttributeRequests();
        if (!Util.isEmpty(attrRequests)) {

	        // Each structure gets a fresh iterator over the same attribute requests.
	        // buildStructureFromAttributes walks an iterator to the end, so reusing one would
	        // leave the next structure with nothing to read.
	        ListIterator<ProvisioningPlan.AttributeRequest> attrIterator = attrRequests.listIterator();
	        //populate LOGONDATA struct
			JCoStructure logonData = getImportStructure(userData, "LOGONDATA", false);
	        buildStructureFromAttributes(logonData, attrIterator);

		attrIterator = attrRequests.listIterator();
        JCoStructure password = getImportStructure(userData, "PASSWORD", false);
		buildStructureFromAttributes(password, attrIterator);

		attrIterator = attrRequests.listIterator();
		JCoStructure defaults = getImportStructure(userData, "DEFAULTS", false);
		buildStructureFromAttributes(defaults, attrIterator);

		attrIterator = attrRequests.listIterator();
		JCoStructure addressData = getImportStructure(userData, "ADDRESS", false);
		buildStructureFromAttributes(addressData, attrIterator);

		attrIterator = attrRequests.listIterator();		
		JCoStructure company = getImportStructure(userData, "COMPANY", false);  
		buildStructureFromAttributes(company, attrIterator);
		
		attrIterator = attrRequests.listIterator();		
		JCoStructure snc = getImportStructure(userData, "SNC", false);
		buildStructureFromAttributes(snc, attrIterator);
		
		attrIterator = attrRequests.listIterator();		
		JCoStructure refUser = getImportStructure(userData, "REF_USER", false);
		buildStructureFromAttributes(refUser, attrIterator);
		
		attrIterator = attrRequests.listIterator();		
		JCoStructure alias = getImportStructure(userData, "ALIAS", false);
		buildStructureFromAttributes(alias, attrIterator);
		
		
		// The SELF_REGISTER parameter is only filled when the function has it. The first attribute
		// request whose name matches the mapped SELF_REGISTER display name and whose value reads
		// "true" (ignoring case) sets it to _prodPasswordValue.
		String selfRegister = getImportString(userData, "SELF_REGISTER", false);
		if (selfRegister != null) {
			attrIterator = attrRequests.listIterator();
			ProvisioningPlan.AttributeRequest attrReq = null;
			while(attrIterator.hasNext()) {
				attrReq = attrIterator.next();
				if(null != attrReq && attrReq.getName().equals(ATTRIBUTE_MAPPER.getDisplayName("SELF_REGISTER"))) {
					if (attrReq.getValue().toString().equalsIgnoreCase("true")) {
						if ( log.isDebugEnabled() ) {
							log.debug("Create user request with password productive mode with value "+_prodPasswordValue);
						}
						userData.getImportParameterList().setValue("SELF_REGISTER", _prodPasswordValue);
						break;
					} 
				}
			}
		}

		String attrName = null;
		attrIterator = attrRequests.listIterator();
		while(attrIterator.hasNext()) {

			ProvisioningPlan.AttributeRequest attr = attrIterator.next();
			// Attribute names arrive as display names and are turned back into SAP keys through
			// ATTRIBUTE_MAPPER. The checks below compare against those keys.
			attrName = attr.getName();

			/*
			 * User class is mapped to the UCLASS structure and the same is used to set user class in case of
			 * non-CUA enabled systems. For CUA systems the license is set after the user is created.
			 */
			attrName = ATTRIBUTE_MAPPER.getKeyFromValue(attrName);
			// License handling runs only for the Contractual User Type ID key. Any license entries
			// found are added to licenseList.
			if("Contractual User Type ID".equals(attrName)){
                            if(!Util.isEmpty(checkLicenseExist(destination, attr, null))){
                                licenseList.addAll(checkLicenseExist(destination, attr, null));
                            }
                            // On a CUA system the license is only noted here and applied after the
                            // user exists. On other systems it goes into the UCLASS structure of
                            // the create call itself.
                            if (_isCUASystem) {
					setCUALicFromCreate = true;
				} else {
                                    if ( log.isDebugEnabled() ) {
                                        log.debug("set license NON_CUA from create");
                                    }
                                    accountReq.getAttributeRequests("Contractual User Type ID");
                                    // When _validLicence is false the create stops here, before
                                    // BAPI_USER_CREATE1 is executed.
                                    if (!_validLicence) {
                                        throw new ConnectorException("Provided license name is not active or valid one.");
                                    }
                                    JCoStructure uclass = getImportStructure(userData, "UCLASS", false);
                                    buildStructureFromAttributes(uclass, attrRequests.listIterator());
                                }
			}
			/*
			 * Attributes listed in supportedProvisioningAttrMap are set to the table of the same name.
			 */
			if (supportedProvisioningAttrMap.containsKey(attrName)) {
				Object attrVal = attr.getValue();
				if (null != attrVal) {
					List attrValList = new ArrayList();
					if (attrVal instanceof String) {
						attrValList.add((String) attrVal);
					} else if (attrVal instanceof List) {
						attrValList.addAll((List) attrVal);
					}

					if (Util.size(attrValList) > 0) {
						JCoTable table = getTable(userData, attrName);
						Iterator listIterator = attrValList.iterator();
						buildTableFromAttributes(table, attrName, listIterator);
					}
				}
			}
			attrName = null;
		}

		// The GROUPS table belongs to the create function itself, so user groups are sent together
		// with BAPI_USER_CREATE1.
		JCoTable userGroups = getTable(userData, "GROUPS");

		// Global and local assignment functions are both prepared up front for the new user name.
		// Later, only the pair that matches _isCUASystem is executed.
		JCoFunction profileData = getFunction(destination, "BAPI_USER_PROFILES_ASSIGN");
		profileData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
		JCoTable profiles = getTable(profileData, "PROFILES");

		JCoFunction roleData = getFunction(destination, "BAPI_USER_ACTGROUPS_ASSIGN");
		roleData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
		JCoTable roles = getTable(roleData, "ACTIVITYGROUPS");

		JCoFunction locProfileData = getFunction(destination, "BAPI_USER_LOCPROFILES_ASSIGN");
		locProfileData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
		JCoTable locProfiles = getTable(locProfileData, "PROFILES");

		JCoFunction locRoleData = getFunction(destination, "BAPI_USER_LOCACTGROUPS_ASSIGN");
		locRoleData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
		JCoTable locRoles = getTable(locRoleData, "ACTIVITYGROUPS");



		attrIterator = attrRequests.listIterator();
		JCoTable table = null;
		while(attrIterator.hasNext()) {

			ProvisioningPlan.AttributeRequest attr = attrIterator.next();
			attrName = attr.getName();

			// Only User Groups, Roles, Profiles, LocalRoles and LocalProfiles are handled by this
			// second pass. The names are compared ignoring case and are not run through the
			// mapper.
			if ("User Groups".equalsIgnoreCase(attrName) || "Roles".equalsIgnoreCase(attrName) ||
					"Profiles".equalsIgnoreCase(attrName) || "LocalRoles".equalsIgnoreCase(attrName) ||
					"LocalProfiles".equalsIgnoreCase(attrName)) {
				Object attrVal = attr.getValue();
				if (null != attrVal) {
					List attrValList = new ArrayList();
					if (attrVal instanceof String) {
						attrValList.add((String) attrVal);
					} else if (attrVal instanceof List) {
						attrValList.addAll((List)attrVal);
					}

					if (Util.size(attrValList) > 0) {
						if ("User Groups".equalsIgnoreCase(attrName)) {
							table = userGroups;
						} else if ("Roles".equalsIgnoreCase(attrName)) {
							// Replace the requested role values with their values including dates
							List requestedRoleWithDateValues = new ArrayList();
							// The requested role values are swapped for the values handleRoleDates
							// returns, which include validity dates, before the rows are built.
							requestedRoleWithDateValues = handleRoleDates(attr, attrValList);
							attrValList.clear();
							attrValList.addAll(requestedRoleWithDateValues);
							//table handler
							if (_isCUASystem) {
								table = locRoles;
							} else if (!_isCUASystem) {
								table = roles;
							}
						} else if ("Profiles".equalsIgnoreCase(attrName)) {
							if (_isCUASystem) {
								table = locProfiles;
							} else if (!_isCUASystem) {
								table = profiles;
							}
						}
						Iterator listIterator = attrValList.iterator();
						buildTableFromAttributes(table, attrName, listIterator);
					}
				}
			}
			attrName = null;
		}

		/**
		 * execute user creation
		 */
		executeFunctionForTable(destination, userData, accountReq);
		
		if (!_isCUASystem) {
			if (roles.getNumRows() >= 1) {
				executeFunctionForTable(destination, roleData, accountReq);
			}
			if (profiles.getNumRows() >= 1) {
				executeFunctionForTable(destination, profileData, accountReq);
			}
		} else if (_isCUASystem) {
			if (locRoles.getNumRows() >= 1) {
				executeFunctionForTable(destination, locRoleData, accountReq);
			}
			if (locProfiles.getNumRows() >= 1) {
				executeFunctionForTable(destination, locProfileData, accountReq);
			}

			/**
			 * Set license for CUA system using BAPI_USER_CHANGE
			 */
			if(setCUALicFromCreate){
			
				userData = getFunction(destination, "BAPI_USER_CHANGE");
				userData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity().toUpperCase());
				accountReq.getAttributeRequest("Contractual User Type ID");
				List<ProvisioningPlan.AttributeRequest> attrReqs = (List<ProvisioningPlan.AttributeRequest>) accountReq.getAttributeRequests("Contractual User Type ID");
				setLicenseData(licenseList,userData,ProvisioningPlan.ObjectOperation.Modify, destination,attrReqs.listIterator());
				
				setUCLASSX(attrRequests, userData);
				executeFunctionForTable(destination, userData, accountReq);
			}
     }
    }
	}
    
	/**
	 * @ignore
	 * Method which returns the list of SAP assigned active CUA roles with start and end dates.
	 * 
	 * @param destination
	 *           {@link JCoDestination} to read from.
	 * @param id
	 *           the SAP UserID
	 * @return list of assigned CUA roles with start and end dates.
	 *
	 *
	 * @throws ConnectorException
	 *             on SAP errors
	 */

	private List<String> getCUARolesWithDates(JCoDestination destination, String id) throws ConnectorException {

		// The table is read only after BAPI_USER_LOCACTGROUPS_READ has run, so it holds the roles
		// SAP currently returns for the user.
		JCoFunction localRolesRead = getFunction(destination, "BAPI_USER_LOCACTGROUPS_READ");
		localRolesRead.getImportParameterList().setValue("USERNAME", id);
		executeFunction(destination,localRolesRead);
		JCoTable table = getTable(localRolesRead, "ACTIVITYGROUPS");
		List locRoleList = new ArrayList();
		int rows = table.getNumRows();
		for(int i=0; i<rows; i++) {
			table.setRow(i);
			// Rows with a non-empty ORG_FLAG are skipped. Only rows where that flag is empty end
			// up in the list.
			String assignmentType = Util.getString(table.getString("ORG_FLAG"));
			if(Util.isNullOrEmpty(assignmentType)) {
				String subSystem = Util.getString(table.getString("SUBSYSTEM"));
				String roleName = Util.getString(table.getString("AGR_NAME"));
				String startDate = Util.getString(table.getString("FROM_DAT"));
				String toDate = Util.getString(table.getString("TO_DAT"));
				// Each entry joins subsystem, role, start and end date with backslashes. For
				// example, subsystem S1, role R1, FROM_DAT f and TO_DAT t give "S1\R1\f\t".
				locRoleList.add(subSystem+"\\"+roleName+"\\"+startDate+"\\"+toDate);
			}

		} 
		return locRoleList;

	}

/*
 * Applies a provisioning modify request to an existing SAP user account over a JCo connection. It
 * first reads the account's current state with getObject and records the current values of groups,
 * roles, profiles, licenses and the directly provisionable tables. It then fills the
 * BAPI_USER_CHANGE import structures and decides the productive password mode. Requested values
 * are merged into the current lists through buildSourceListToAssign, and the merged lists are
 * written into the user, role and profile assignment tables. The fields _isCUASystem,
 * _validLicence, _prodPasswordValue, _isCUASetEmpty and supportedProvisioningAttrMap are read here
 * and must be set before modify runs; supportedProvisioningAttrMap must be non-null.
 */
/**
 * SAP Connector class to provide capabilities for SAP operations.
 *
 */
    
    /** Logging object for this class */

    /** The attribute mapper for this connector */

    /**
     * Chooses the central-user-administration path: roles come from getCUARolesWithDates, and role
     * and profile changes go to the local assignment functions instead of
     * BAPI_USER_ACTGROUPS_ASSIGN and BAPI_USER_PROFILES_ASSIGN.
     */
    /**
     * Must be true for a license request to reach setLicenseData; otherwise only setUCLASSX may
     * run, and only when _isCUASetEmpty is true.
     */
    
    /**
     * Written to PRODUCTIVE_PWD whenever a password change is not treated as a reset.
     */
    
    /**
     * Lets setUCLASSX run for a license request even when the license is not valid or
     * checkLicenseExist returned nothing.
     */
    
    /**
     * Overwritten by checkLicenseExist for every license attribute request, so it holds only the
     * result of the last one.
     */
    
    /**
     * Maps the SAP tables of the direct provisionable attributes to the
     * values the account currently holds for them.
     */
    
    /**
     * Modifies the SAP account named by the request's native identity.
     */
    public void modify(ProvisioningPlan.AbstractRequest accountReq)
            throws ObjectNotFoundException,  ConnectionFailedException,
            ConnectorException {
        // The check runs before connect, so a request without an identity never opens a
        // connection.
        if (Util.isNullOrEmpty(accountReq.getNativeIdentity())) {
            // The message key is passed as the exception text.
            throw new ConnectorException("MissingNativeIdentity");
        }
        
        // This single destination is reused for every function and helper call below.
        final JCoDestination destination = connect();
        {
        	// Any of these lists may stay null, depending on the CUA branch and on what getObject
        	// returned; the merge code below replaces empty lists with new ones before use.
        	List userGroupList = null; 
        	List roleList = null;
        	List profileList = null;
        	List locRoleList = null;
        	List locProfileList = null;
        	List roleDetailList = null;
        	List userLicenseList = null;
        	// These flags record which assignment functions receive a filled table, and only those
        	// functions are executed at the end.
        	boolean roleFound = false;
        	boolean profileFound = false;
        	boolean localRoleFound = false;
        	boolean localProfileFound = false;
        	boolean userGroupFound = false;
            // The result is attached to the request only when warnings were collected.
            final ProvisioningResult result = new ProvisioningResult();
            // Collects the role and profile deassignment warnings built near the end of the
            // method.
            List warnList = new ArrayList();
            
            /* helpful objects for Role and Role details retrieval */
        	Map roleType = new HashMap();
        	// The keys are preset to null, and the "Child Roles" entry is read back after
        	// getObject. If it stays null or empty, no child roles are removed from the role list.
        	roleType.put("Child Roles",null);
        	roleType.put("Roles",null);
        	
        	// The lookup uses the upper-cased identity. The CUA role lookup and the assignment
        	// functions below use the identity as given.
        	ResourceObject object = getObject("account", accountReq.getNativeIdentity().toUpperCase(), roleType);
        	// This is the current group list, which the requested groups are later merged into.
        	userGroupList = object.getStringList("User Groups");
        	// These are the current license values, which checkLicenseExist compares with the
        	// requested license.
        	userLicenseList = object.getStringList("Contractual User Type ID");
        	
        	/* initializing the provisionable parameters values */
        	supportedProvisioningAttrMap.put("PARAMETER1", object.getStringList("Parameters"));
        	// Each key is both an attribute key returned by getKeyFromValue and the name of a
        	// BAPI_USER_CHANGE table. Each value is the account's current list for that table,
        	// which the merge step builds on. Because the map is a field, these entries are
        	// replaced on every call.
        	supportedProvisioningAttrMap.put("ADDCOMREM", object.getStringList("Remote Communication List"));
        	supportedProvisioningAttrMap.put("ADDFAX", object.getStringList("Fax List"));
        	supportedProvisioningAttrMap.put("ADDPAG", object.getStringList("Pager SMS List"));
        	supportedProvisioningAttrMap.put("ADDPRT", object.getStringList("Printer List"));
        	supportedProvisioningAttrMap.put("ADDRFC", object.getStringList("Remote Function Call List"));
        	supportedProvisioningAttrMap.put("ADDRML", object.getStringList("Remote Mail List"));
        	supportedProvisioningAttrMap.put("ADDSMTP", object.getStringList("E-Mail List"));
        	supportedProvisioningAttrMap.put("ADDSSF", object.getStringList("Secure Store and Forward List"));
        	supportedProvisioningAttrMap.put("ADDTEL", object.getStringList("Telephone List"));
        	supportedProvisioningAttrMap.put("ADDTLX", object.getStringList("Telex List"));
        	supportedProvisioningAttrMap.put("ADDTTX", object.getStringList("Teletex List"));
        	supportedProvisioningAttrMap.put("ADDURI", object.getStringList("URL Homepage List"));
        	supportedProvisioningAttrMap.put("ADDX400", object.getStringList("X.400 List"));
        	
        	// Only one branch runs. In the CUA branch roleList, roleDetailList and profileList
        	// stay null, and in the other branch locRoleList and locProfileList stay null.
        	if (_isCUASystem) {
        		String id = accountReq.getNativeIdentity();
        		// In the CUA branch, roles are taken from the system through getCUARolesWithDates
        		// rather than from the fetched account object.
        		locRoleList = getCUARolesWithDates(destination, id);
        		locProfileList = object.getStringList("Profiles");
        	}
        	else if(!_isCUASystem) {
        		// roleList is used only for the duplicate check on role removal. roleDetailList is
        		// the list that is merged and sent.
        		roleList = object.getStringList("Roles");
        		roleDetailList = object.getStringList("Role Details");
        		List childRoles = (List)roleType.get("Child Roles");
        		// Child roles are removed only when both lists are non-empty, so the duplicate
        		// check sees just the roles that are not listed as child roles.
        		if(!Util.isEmpty(childRoles) && !Util.isEmpty(roleList)) {
        			roleList.removeAll(childRoles);
        		}
        		profileList = object.getStringList("Profiles");
            }
            // The user name is upper-cased for BAPI_USER_CHANGE, matching the lookup in getObject.
            final JCoFunction userData = getFunction(destination, "BAPI_USER_CHANGE");
            userData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity().toUpperCase());
            // With no attribute requests nothing is sent to SAP; only the warning handling below
            // runs, and its list is then empty.
            final List attrRequests = accountReq.getAttributeRequests();
            
            if (!Util.isEmpty(attrRequests)) {
                // building structures
                ListIterator attrIterator = attrRequests.listIterator();
                // Each data structure is paired with its X structure, which flags the fields that
                // change. A fresh iterator is taken before every builder so each one sees the
                // whole request list from the start.
                final JCoStructure logonData = getImportStructure(userData, "LOGONDATA", false);
                buildStructureFromAttributes(logonData, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure logonDataX = getImportStructure(userData, "LOGONDATAX", false);
                buildXStructureFromAttributes(logonDataX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure defaults = getImportStructure(userData, "DEFAULTS", false);
                buildStructureFromAttributes(defaults, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure defaultsX = getImportStructure(userData, "DEFAULTSX", false);
                buildXStructureFromAttributes(defaultsX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure addressData = getImportStructure(userData, "ADDRESS", false);
                buildStructureFromAttributes(addressData, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure addressDataX = getImportStructure(userData, "ADDRESSX", false);
                buildXStructureFromAttributes(addressDataX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure company = getImportStructure(userData, "COMPANY", false);
                buildStructureFromAttributes(company, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure companyX = getImportStructure(userData, "COMPANYX", false);
                buildXStructureFromAttributes(companyX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure snc = getImportStructure(userData, "SNC", false);
                buildStructureFromAttributes(snc, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure sncX = getImportStructure(userData, "SNCX", false);
                buildXStructureFromAttributes(sncX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure password = getImportStructure(userData, "PASSWORD", false);
                buildStructureFromAttributes(password, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure passwordX = getImportStructure(userData, "PASSWORDX", false);
                buildXStructureFromAttributes(passwordX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure refUser = getImportStructure(userData, "REF_USER", false);
                buildStructureFromAttributes(refUser, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure refUserX = getImportStructure(userData, "REF_USERX", false);
                buildXStructureFromAttributes(refUserX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure alias = getImportStructure(userData, "ALIAS", false);
                buildStructureFromAttributes(alias, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure aliasX = getImportStructure(userData, "ALIASX", false);
                buildXStructureFromAttributes(aliasX, attrIterator);
                // The branch below depends on whether getImportString returns null for
                // PRODUCTIVE_PWD. In the null case only the unlock option is handled.
                final String prodPass = getImportString(userData, "PRODUCTIVE_PWD", false);
            	// When this option is true, a password change also unlocks the account.
            	boolean isUnlockOnChgPwd = getBooleanAttribute("unlockOnChangePassword");
                
                if (prodPass == null) {
                	attrIterator = attrRequests.listIterator();
                	while (attrIterator.hasNext()) {
                		final ProvisioningPlan.AttributeRequest attrReq = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                		if (null != attrReq) {
                			String attrName = attrReq.getName();
                			// The loop stops at the first password request, so unlockAccount runs
                			// at most once.
                			if (attrName.equals(ATTRIBUTE_MAPPER.getDisplayName("BAPIPWD"))) {
							/* Unlock the account on a password change when configured to do so. */
                				if (isUnlockOnChgPwd) {
                					unlockAccount(accountReq, destination);
								}
                				break;
                			}
                		}	
                	}
                } else { // (prodPass != null)
                	// Determine whether the changed password is set as productive or reset
                	attrIterator = attrRequests.listIterator();
                	// These flags are set from all requests before any decision is made, so the
                	// order of the password and SELF_REGISTER requests does not matter.
                	ProvisioningPlan.AttributeRequest attrReq = null;
                	boolean isPreExpire = false;
                	boolean isProdPwd = false;
                	boolean isChangePassword = false;
                	
                	while (attrIterator.hasNext()) {
                		attrReq = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                		if (null != attrReq) {
                			if (log.isDebugEnabled()) {
                				log.debug("inside attribute request change password for user " + accountReq.getNativeIdentity().toUpperCase());
                			}
							String attrName = attrReq.getName();
							Attributes attrAgrument = attrReq.getArguments();
                			// A password request counts as pre-expired only when its arguments
                			// contain preExpire with a value that reads "true", ignoring case.
                			if (attrName.equals(ATTRIBUTE_MAPPER.getDisplayName("BAPIPWD"))) {
                				if (log.isDebugEnabled()) {
                					log.debug("This is a Change password request");
                				}
								isChangePassword = true;
                				if (null != attrAgrument
                						&& attrAgrument.containsKey("preExpire")
                						&& attrAgrument.get("preExpire").toString()
                						.equalsIgnoreCase("true")) {
                					if (log.isDebugEnabled()) {
                						log.debug("Change password request sent by admin ,preExpire found " );
                					}
                					isPreExpire = true;
                				}
                			} else if (attrName.equals(ATTRIBUTE_MAPPER.getDisplayName("SELF_REGISTER"))
									&& attrReq.getValue().toString().equalsIgnoreCase("true")) {
								if (log.isDebugEnabled()) {
									log.debug("Change password request with productive flag value as true" );
                				}
                				isProdPwd = true;
                			}
                		}
					}
                	// PRODUCTIVE_PWD is changed only when a password request is present; otherwise
                	// the structures built above are sent unchanged.
                	if(isChangePassword){
                		String appConfigProdPassword = getStringAttribute("productivePasswordValue");
                		// A configured productivePasswordValue turns a pre-expired change into a
                		// productive one. For example, preExpire true with a non-empty setting
                		// gives productive mode. preExpire true with an empty setting and no
                		// SELF_REGISTER request gives reset mode. preExpire false always gives
                		// productive mode.
                		if (!Util.isEmpty(appConfigProdPassword) && isPreExpire) {
                			isProdPwd = true;
						}
						// While password change if admin has provided pre-expire as true and productive flag is not set then reset password set by admin
						if (isPreExpire && !isProdPwd) {
							if (log.isDebugEnabled()) {
								log.debug("Change password request of account " + accountReq.getNativeIdentity() + " with reset mode");
							}
						    // An empty PRODUCTIVE_PWD is the reset mode, which keeps the password
						    // set by the administrator.
						    userData.getImportParameterList().setValue("PRODUCTIVE_PWD", "");
                		}
                		else {
							if (log.isDebugEnabled()) {
								log.debug("Change password request with productive mode with value " + _prodPasswordValue);
                			}
							userData.getImportParameterList().setValue("PRODUCTIVE_PWD", _prodPasswordValue);
						}
						// The unlock runs after PRODUCTIVE_PWD is chosen and before any function
						// executes.
						if (isUnlockOnChgPwd) {
							unlockAccount(accountReq, destination);
						}
                	}
                
                }
				// Update values of direct provisionable parameters 
                attrIterator = attrRequests.listIterator();
                // setList is shared by every buildSourceListToAssign call in this method, for both
                // the parameter tables and the group, role and profile lists.
                ProvisioningPlan.AttributeRequest attr = null;
                String attrName = null;
                List sourceList = null;
                List setList = new ArrayList();
                while (attrIterator.hasNext()) {
                	attr = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                	// The display name is mapped back to its key so it can be compared with the
                	// license key and the table names used in supportedProvisioningAttrMap.
                	attrName = ATTRIBUTE_MAPPER.getKeyFromValue(attr.getName());
                	/* this is for license data */
                	if("Contractual User Type ID".equals(attrName)) {
                		// The result replaces the licenseList field and decides below whether
                		// license data is written.
                		licenseList = checkLicenseExist(destination, attr, userLicenseList);
                		if(_validLicence && !Util.isEmpty(licenseList)) {
                			// setLicenseData gets its own fresh iterator over all requests, so the
                			// loop's iterator position is not disturbed.
                			setLicenseData(licenseList, userData, ProvisioningPlan.ObjectOperation.Modify, destination, attrRequests.listIterator());
                			setUCLASSX(attrRequests, userData);                			
                		}
                		else if(_isCUASetEmpty) {
                			setUCLASSX(attrRequests, userData);                			
                		}
                	}
                	
                	/* this is for provisionable parameters */
                	if(supportedProvisioningAttrMap.containsKey(attrName)) {
	                   	Object attrVal = attr.getValue();
	                   	// A String value becomes a one-element list and a List is copied. Any
	                   	// other value type gives an empty list, and the attribute is skipped.
	                   	if(attrVal != null) {
	                        List attrValList = new ArrayList();
	                        if(attrVal instanceof String) {
	                            attrValList.add((String)attrVal);
	                        } else if(attrVal instanceof List) {
	                            attrValList.addAll((List)attrVal);
	                        }
	                        if (Util.size(attrValList) > 0) {
	                            // When the account has no current values, a new list is used. The
	                            // merge then works on that list, or on the stored current list
	                            // itself.
	                            sourceList = Util.isEmpty(supportedProvisioningAttrMap.get(attrName)) ? new ArrayList() : supportedProvisioningAttrMap.get(attrName);
	                            buildSourceListToAssign(sourceList, attrValList, attr, setList);
	                            supportedProvisioningAttrMap.put(attrName, sourceList);
                        	}
	                    }
                	}
                }
                // A second pass writes each merged parameter or address list into its
                // BAPI_USER_CHANGE table.
                attrIterator = attrRequests.listIterator();
            	JCoTable table = null;
                while (attrIterator.hasNext()) {
                	attr = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                	attrName = ATTRIBUTE_MAPPER.getKeyFromValue(attr.getName());
                	if(supportedProvisioningAttrMap.containsKey(attrName)) {
                		table = getTable(userData, attrName);
                		// The list merged for this attribute in the loop above.
                		sourceList = Util.isEmpty(supportedProvisioningAttrMap.get(attrName)) ? new ArrayList() : supportedProvisioningAttrMap.get(attrName);
                		Iterator sourceListIterator = sourceList.iterator();
                		if(sourceList.iterator().hasNext()) {
                			buildTableFromAttributes(table, attrName, sourceListIterator);
                		}
                		else {
                			// When there is nothing to send, an empty String array is passed, so
                			// the table is still built for this attribute.
                			buildTableFromAttributeIterator(table, attrName, new String[0]);
                		}
                		if(!sourceList.isEmpty()) {
                			// Clearing empties the list that supportedProvisioningAttrMap may also
                			// hold, because sourceList can be that same list.
                			sourceList.clear();
	                    }
                		if("PARAMETER1".equals(attrName)) {
                			// Parameter changes are flagged on both the PARID and PARVA columns of
                			// PARAMETERX.
                			setColumnValue(userData, "PARAMETERX", "PARID");
                			setColumnValue(userData, "PARAMETERX", "PARVA");
                		}
                		else {
	                    	StringBuilder sb = new StringBuilder(attrName);
	                        // The ADDCOMX column name is the table name without its second
	                        // character. For example, "ADDFAX" becomes "ADFAX" and "ADDSMTP"
	                        // becomes "ADSMTP".
	                        sb.deleteCharAt(1);
	                    	setColumnValue(userData, "ADDCOMX", sb.toString());
                		}
                	}
                }
                // GROUPS belongs to BAPI_USER_CHANGE, so group changes are sent with the user
                // data. Roles and profiles each go to their own function.
                final JCoTable userGroups = getTable(userData, "GROUPS");
                final JCoFunction profileData = getFunction(destination, "BAPI_USER_PROFILES_ASSIGN");
                // Unlike BAPI_USER_CHANGE, the assignment functions receive the identity without
                // upper-casing.
                profileData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
                final JCoTable profiles = getTable(profileData, "PROFILES");
                final JCoFunction roleData = getFunction(destination, "BAPI_USER_ACTGROUPS_ASSIGN");
                roleData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
                final JCoTable roles = getTable(roleData, "ACTIVITYGROUPS");
                final JCoFunction locRoleData = getFunction(destination, "BAPI_USER_LOCACTGROUPS_ASSIGN");
                locRoleData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
                final JCoTable locRoles = getTable(locRoleData, "ACTIVITYGROUPS");
                final JCoFunction locProfileData = getFunction(destination, "BAPI_USER_LOCPROFILES_ASSIGN");
                locProfileData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
                final JCoTable locProfiles = getTable(locProfileData, "PROFILES"); 
                // This third pass merges requested groups, roles and profiles into the current
                // lists.
                attrIterator = attrRequests.listIterator();
                attr = null;
                attrName = null;
                sourceList = null;
    			// Each flag is set by the last removal request of its kind, and each produces at
    			// most one summary warning.
    			boolean roleWarnPresent = false;
    			boolean profileWarnPresent = false;
                while (attrIterator.hasNext()) {
                	attr = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                	attrName = attr.getName();
                	// Names are matched ignoring case. LocalRoles and LocalProfiles pass this
                	// check but match none of the branches below.
                	if ("User Groups".equalsIgnoreCase(attrName)
							|| "Roles".equalsIgnoreCase(attrName)
							|| "Profiles".equalsIgnoreCase(attrName)
							|| "LocalRoles".equalsIgnoreCase(attrName)
							|| "LocalProfiles".equalsIgnoreCase(attrName)) {
	                   	Object attrVal = attr.getValue();
	                   	if(attrVal != null) {
	                	   List attrValList = new ArrayList();
	                	   if(attrVal instanceof String) {
	                		   attrValList.add((String)attrVal);
	                	   } else if(attrVal instanceof List) {
	                			attrValList.addAll((List)attrVal);
	                		}
	                	   // An empty value list, such as a value of an unsupported type, leaves
	                	   // the current lists untouched.
	                	   if (Util.size(attrValList) > 0) {
	                		   if ("User Groups".equalsIgnoreCase(attrName)) {
	                			   if(Util.isEmpty(userGroupList)) {
	                				   userGroupList = new ArrayList();
	                			   }
	                			   // The requested groups are merged into the current group list.
	                			   sourceList = userGroupList;   
	                		   }
	                		   else if("Roles".equalsIgnoreCase(attrName)) {
	                			   // In CUA mode a removal replaces the contents of locRoleList in
	                			   // place with the list prepareRoleList returns, and the
	                			   // duplicate check then runs on the result. A Set instead
	                			   // replaces the requested values with that list before the
	                			   // merge.
	                			   if (_isCUASystem) {
	                				   ArrayList finalList = new ArrayList();
	                				   if(attr.getOp() == ProvisioningPlan.Operation.Remove) {
	                					   finalList.addAll(prepareRoleList(locRoleList, attrValList, ProvisioningPlan.Operation.Remove));
	                					   locRoleList.clear();
	                					   locRoleList.addAll(finalList);
	                					   roleWarnPresent = checkDuplicateRolesProfiles(attrVal, locRoleList, warnList, "Role");
	                				   }
	                				   else if(attr.getOp() == ProvisioningPlan.Operation.Set) {
	                					   finalList.addAll(prepareRoleList(locRoleList, attrValList, ProvisioningPlan.Operation.Set));
	                					   attrValList.clear();
	                					   attrValList.addAll(finalList);
	                				   }
	                				   if(Util.isEmpty(locRoleList)) {
	                					   locRoleList = new ArrayList();
	                				   }
	                				   sourceList = locRoleList;
	                			   }
	                			   else if (!_isCUASystem) {
	                				   ArrayList finalList = new ArrayList();
	                				   // Outside CUA mode a removal replaces roleDetailList with a
	                				   // new list built from prepareRoleList. The duplicate check
	                				   // uses roleList, which still holds the role list without
	                				   // child roles.
	                				   if(attr.getOp() == ProvisioningPlan.Operation.Remove) {
	                					   finalList.addAll(prepareRoleList(roleDetailList, attrValList, ProvisioningPlan.Operation.Remove));
	                					   roleDetailList = new ArrayList();
	                					   roleDetailList.addAll(finalList);
	                					   roleWarnPresent = checkDuplicateRolesProfiles(attrVal, roleList, warnList, "Role");
	                				   }
	                				   else if(attr.getOp() == ProvisioningPlan.Operation.Set) {
	                					   // For Set, the requested values are swapped for the
	                					   // prepared list, so the merge below works on that list
	                					   // instead of the raw request.
	                					   finalList.addAll(prepareRoleList(roleDetailList, attrValList, ProvisioningPlan.Operation.Set));
	                					   attrValList.clear();
	                					   attrValList.addAll(finalList);
	                				   }
	                				   if(Util.isEmpty(roleDetailList)) {
	                					   roleDetailList = new ArrayList();
	                				   }
	                				   sourceList = roleDetailList;   
	                		   	   }
	                			
	                		   }
	                		   else if("Profiles".equalsIgnoreCase(attrName)) {
	                			   // Profiles are merged as requested. The only extra step is a
	                			   // duplicate check on removal, which may raise the profile
	                			   // warning.
	                			   if (_isCUASystem) {
	                				   if(Util.isEmpty(locProfileList)) {
	                					   locProfileList = new ArrayList();
	                				   }
	                				   sourceList = locProfileList;   
	                				   if(attr.getOp() == ProvisioningPlan.Operation.Remove) {
	                					   profileWarnPresent = checkDuplicateRolesProfiles(attrVal, locProfileList, warnList, "Profile");
	                				   }
	                		   	   }
	                			   else if (!_isCUASystem) {
	                				   if(Util.isEmpty(profileList)) {
	                					   profileList = new ArrayList();
	                				   }
	                				   sourceList = profileList; 
	                				   if(attr.getOp() == ProvisioningPlan.Operation.Remove) {
	                					   profileWarnPresent = checkDuplicateRolesProfiles(attrVal, profileList, warnList, "Profile");
	                				   }
	                		   	   }
	                		   }
	                		   // This merges the requested values into the chosen current list
	                		   // according to the request operation, sharing setList with the
	                		   // earlier merges.
	                		   buildSourceListToAssign(sourceList, attrValList, attr, setList);
	                        // Resetting sourceList keeps the next request from reusing this list.
	                        sourceList = null;
	                	   }
	                   }
                   }
                	attrName = null;
                }
                // Each warning is built once from the identity, whatever the number of removal
                // requests behind it.
                if(profileWarnPresent) {
                	warnList.add(new Message("Profile deassignment to user " +  accountReq.getNativeIdentity() + " was not completely executed"));
    			}
    			if(roleWarnPresent) {
    				warnList.add(new Message("Role deassignment to user " +  accountReq.getNativeIdentity() + " not executed completely"));
    			}
                // The final pass picks the target table and merged list for each group, role or
                // profile request. It also records which assignment functions need to run.
                attrIterator = attrRequests.listIterator();
                attr = null;
                attrName = null;
                table = null;
                sourceList = null;
                while (attrIterator.hasNext()) {
                	attr = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                	attrName = attr.getName();
                	if ("User Groups".equalsIgnoreCase(attrName)) {
                		userGroupFound = true;
                		table = userGroups;
                		sourceList = userGroupList;
                	}
                	else if("Roles".equalsIgnoreCase(attrName)) {
                		if (_isCUASystem) {
                			localRoleFound = true;
                			table = locRoles;
                			sourceList = locRoleList;
                		}
                		else if(!_isCUASystem) {
                			roleFound = true;
                			table = roles;
                			sourceList = roleDetailList;
                		}
                	}	
                	else if("Profiles".equalsIgnoreCase(attrName)) {
                		if (_isCUASystem) {
                			localProfileFound = true;
                			table = locProfiles;
                			sourceList = locProfileList;
                		}
                		else if(!_isCUASystem) {
                			profileFound = true;
                			table = profiles;
                			sourceList = profileList;
                		}
                	}
                	// Fill the user group, role or profile table
                	if(!Util.isEmpty(sourceList)) {
	                	Iterator sourceListIterator = sourceList.iterator();
						buildTableFromAttributes(table, attrName, sourceListIterator);
	                	if(!sourceList.isEmpty()) {
	                		sourceList.clear();
	                    }
	                	sourceList = null;
                	}
					attrName = null;
                }
                
                // Group changes are flagged in GROUPSX.USERGROUP, so BAPI_USER_CHANGE applies the
                // GROUPS table.
                if (userGroupFound) setColumnValue(userData,"GROUPSX", "USERGROUP");
                // BAPI_USER_CHANGE always runs first. The role, profile, local role and local
                // profile functions then follow in that order, each only if a matching request
                // filled its table.
                executeFunctionForTable(destination, userData, accountReq);
                if (roleFound) 	executeFunctionForTable(destination, roleData, accountReq);
                if (profileFound) executeFunctionForTable(destination, profileData, accountReq);
                if (localRoleFound) executeFunctionForTable(destination, locRoleData, accountReq);
                if (localProfileFound) executeFunctionForTable(destination, locProfileData, accountReq);
            }
            // Existing warnings on the request's result are kept. When there are any, that same
            // list object is extended with the new messages.
            if (!Util.isEmpty(warnList)) {
           	 java.util.List warningList = new ArrayList();
           	
           	 if (null != accountReq.getResult() && !Util.isEmpty(accountReq.getResult().getWarnings())){
           		warningList = accountReq.getResult().getWarnings();
           	 }
           	 
           	 Iterator it = warnList.iterator();
           	 while (it.hasNext()) {
           		 Message msg = (Message) it.next();
  		 		 warningList.add(msg);
           	 }
           	// The combined list goes to addWarning on a new result, which then replaces the
           	// request's existing result.
           	result.addWarning(warningList);
				accountReq.setResult(result);
       	}
        }
    }

/*
 * Maps SAP user-provisioning requests onto JCo function parameters for both CUA and non-CUA
 * systems. Contractual license values are checked in checkLicenseExist, which splits CUA values
 * into system and name, looks each name up in _licenseMap through checkLicenseIsActive, and
 * collects IDs through updateLicIdData. The resulting ID list is later written by setLicenseData
 * into the UCLASSSYS table or UCLASS structure. The instance flags _isCUASystem, _validLicence and
 * _isCUASetEmpty are shared by these methods and steer their branches, so they must be set before
 * the checks run. Role lists, duplicate-removal warnings and password-change unlocking are also
 * handled here.
 */
	
	/**
	 * Chooses between the CUA format "system\value" and the plain non-CUA format in license and
	 * role handling.
	 */
	/**
	 * Cleared when a license lookup fails and set when a Set request carries an empty license
	 * value.
	 */
	// set when a CUA Set request carries an empty license value
	/**
	 * Keyed by license ID; checkLicenseIsActive compares each entry's value against the plan value
	 * and returns the matching key.
	 */
	
	@Traceable
	public boolean checkDuplicateRolesProfiles(Object attributeList,
			List<String> roleProfileList, List<Message> warnList,
			String attributeName) {

		List<String> attributeValueList = new ArrayList<String>();
		boolean alreadyRemoved = false;
		boolean roleProfilePresent = false;
		StringBuffer removedRolesProfiles = new StringBuffer();

		if (Util.isEmpty(roleProfileList)) {
			roleProfileList = new ArrayList<String>();
		}

		// A single String value is wrapped so that the loop below handles one value and a list the
		// same way.
		if (attributeList instanceof String) {
			attributeValueList.add(attributeList.toString());
		} else {
			attributeValueList = (List) attributeList;
		}

		for (String attributeValue : attributeValueList) {

			if (!roleProfileList.contains(attributeValue)) {
				alreadyRemoved = true;
				if (Util.isNullOrEmpty(removedRolesProfiles.toString())) {
					removedRolesProfiles.append(attributeValue);
				} else {
					removedRolesProfiles.append(",").append(attributeValue);
				}

			}
		}

		if (alreadyRemoved) {
			log.warn(attributeName + " " + removedRolesProfiles.toString()
					+ " is already removed");
			warnList
					.add(new Message(attributeName + " "
							+ removedRolesProfiles.toString()
							+ " is already removed", new Object[] {}));
			// roleProfilePresent is always false here, so this flips it to true.
			roleProfilePresent = !roleProfilePresent;
		}
		return roleProfilePresent;
	}

	/**
	 * @description : sets UCLASSX stucture for cua and non-cua at the time of modify operation
	 * @param attrRequests
	 * @param userData
	 * @throws ConnectorException
	 */
	@Traceable
	public void setUCLASSX(List<AttributeRequest> attrRequests, 
			JCoFunction userData) throws ConnectorException {
				// UCLASSX is filled from every attribute request, whatever their names.
				JCoStructure licenseName = getImportStructure(userData, "UCLASSX", false);
				buildStructureFromAttributes(licenseName, attrRequests.listIterator());
				if (log.isDebugEnabled())
					log.debug("Set value for UCLASSX stucture for cua and non-cua at the time of modify operation");
	}
	/**
	 * @description: If license is present in plan and the operation is Modify, sets the license data
	 * @param licenseList
	 * @param userData
	 * @param operation
	 * @param destination
	 * @param attrIterator
	 * @throws ConnectorException
	 */
	@Traceable
	private void setLicenseData(List<String> licenseList,
			JCoFunction userData, ObjectOperation operation, JCoDestination destination,
			ListIterator<AttributeRequest> attrIterator) throws ConnectorException {
		// Non-Modify operations and an empty or null list leave userData untouched.
		if (!Util.isEmpty(licenseList)) {
			if (operation == ObjectOperation.Modify)
				setLicenseFromModify(licenseList, userData, attrIterator);

		}
	}

	/**
	 * @description : Checks the licenseId is present in plan and validate the License.
	 * 				  And returns the license IDs, or null if a license is invalid
	 * @param destination
	 * @param attr
	 * @param userLicenseList
	 * @return
	 * @throws ConnectorException
	 */
	@Traceable
	private List<String> checkLicenseExist(JCoDestination destination,
			AttributeRequest attr, List<String> userLicenseList)
			throws ConnectorException {
		if (log.isDebugEnabled())
			log.debug("Into checkLicenseExist");
		List<String> licenseList = new ArrayList<String>();
		List<String> licenseIDList = new ArrayList<String>();
		List<String> systemNameList = new ArrayList<String>();
		String[] tokenizedAttrEntry = null;
		String systemName = null;
		String licenseID = null;
		ProvisioningResult licenseReqresult = new ProvisioningResult();
		licenseReqresult.setStatus("committed");
		StringBuffer error;
		// Runs once per call, before any value is checked.
		populateActiveLicenses(destination);
		// Each request's licences are judged afresh, so an earlier invalid one does not fail it.
		_validLicence = true;
		_isCUASetEmpty = false;
		Object attrVal = attr.getValue();
		if (attrVal != null) {
			if (attrVal instanceof String) {
				licenseList.add((String) attrVal);
			} else if (attrVal instanceof List) {
				// Values of any other type are ignored, so an empty list is returned.
				licenseList.addAll((List<String>) attrVal);
			}

			for (String licenseVal : licenseList) {
				error = new StringBuffer();
				// An empty CUA value never reaches checkCUALicenseValid, so it cannot produce a
				// format error.
				if (_isCUASystem) {
					if (!Util.isEmpty(licenseVal)) {
						tokenizedAttrEntry = checkCUALicenseValid(licenseVal,
								systemNameList, error);
						if (Util.isEmpty(error.toString())) {
							String licenseName = tokenizedAttrEntry[1];
							systemName = tokenizedAttrEntry[0];
							licenseID = checkLicenseIsActive(licenseName, error);
						}
					}
					// empty license value on a CUA Set: return the list collected so far
					else{
						if(attr.getOperation() == Operation.Set) {
							// The flag is an instance field; it is reset at the start of this
							// method, so it holds for this request only.
							_isCUASetEmpty = true;
							return licenseIDList;
						}
					}
				} else {
					if (log.isDebugEnabled())
						log.debug("licenseList for provisioning " + licenseList);
					// The check runs inside the loop, so a non-CUA request with two or more values
					// throws on the first pass before any lookup.
					if (licenseList.size() > 1) { 
						throw new ConnectorException(
								"Assigning multiple contractual license id is not allowed");
					}
					licenseID = checkLicenseIsActive(licenseVal, error);
				}
				// Runs even when the lookup failed, because an empty value on a Set is turned back
				// into a valid blank entry there.
				updateLicIdData(systemName, attr, userLicenseList, licenseVal,
						licenseIDList, licenseID, error);

				if (!Util.isEmpty(error.toString())) {
					licenseReqresult.setStatus("failed");
					licenseReqresult.addError(error.toString());
					attr.setResult(licenseReqresult);
					if (log.isErrorEnabled())
						log.error(error);
					licenseIDList = null;
					break;
				}
			}
		}
		return licenseIDList;
	}
	/**
	 * @description : checks the given licenseValue is active
	 * @param licenseValue
	 * @param error
	 * @return null if license id invalid
	 * @throws ConnectorException
	 */
	@Traceable
	private String checkLicenseIsActive(String licenseValue, StringBuffer error) throws ConnectorException {
		if (log.isDebugEnabled())
			log.debug("check the License Id is invalid or inactive");
		String licenseID = null;
		if (!Util.isEmpty(licenseValue)) {
			Iterator it = _licenseMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				String key = (String) pair.getValue();
				if (key.equals(licenseValue)) {
					licenseID = (String) pair.getKey();
					break;
				}
			}
		}
		if (Util.isNullOrEmpty(licenseID)) {
			error.append("Contractual User Type ID '" + licenseValue
					+ "' is inactive or invalid");
			_validLicence = false;
		}
		return licenseID;
	}
	
	/**
	 * @param systemName
	 * @param attr
	 * @param userLicenseList
	 * @param licenseValue
	 * @param licenseIDList
	 * @param licenseID 
	 * @param error
	 * @throws ConnectorException
	 */
	@Traceable
	private void updateLicIdData(String systemName, AttributeRequest attr,
			List<String> userLicenseList, String licenseValue,
			List<String> licenseIDList, String licenseID, StringBuffer error)
			throws ConnectorException {
		if (Util.isNotNullOrEmpty(licenseID)) {
			// On Remove the license must already be assigned; when it is, the ID is replaced by a
			// single space, so a blank entry is sent rather than the ID itself. An empty
			// userLicenseList skips this check.
			if (attr.getOperation() == Operation.Remove
					&& !Util.isEmpty(userLicenseList)) {
				if (!userLicenseList.contains(licenseValue)) {
					error.append("License '" + licenseValue + "' is not assigned to user");
				} else {
					licenseID = " ";
				}
			}
			if (_isCUASystem) {
				licenseIDList.add(systemName + "\\" + licenseID);
			} else
				licenseIDList.add(licenseID);
		} else if (attr.getOperation() == Operation.Set && Util.isEmpty(licenseValue)) {
				licenseID = " ";
				licenseIDList.add(licenseID);
				error.setLength(0);
				_validLicence = true;
		}
	}
	/**
	 * @description : checks the CUA license value validation on format
	 * @param licenseVal
	 * @param systemNameList
	 * @param error
	 * @return String array of systemName and license name
	 * @throws ConnectorException
	 */
	@Traceable
	private String[] checkCUALicenseValid(String licenseVal,
			List<String> systemNameList, StringBuffer error)
			throws ConnectorException {
		if (log.isDebugEnabled())
			log.debug("check the License Id format for CUA system");
		String[] tokenizedAttrEntry = null;
		tokenizedAttrEntry = SplitUsingTokenizer(licenseVal, "\\");

		if (tokenizedAttrEntry.length == 2) {
			String systemName = tokenizedAttrEntry[0];
			// The first system name is recorded; a later value for that same system throws instead
			// of adding an error.
			if (Util.isEmpty(systemNameList)) {
				systemNameList.add(systemName);
			}
			else if(systemNameList.contains(systemName)){
				throw new ConnectorException("Assigning multiple contractual license id is not allowed for same system");
			}
				
		} else {
			error.append("Invalid License Format: " + licenseVal
					+ " . Format should be systemName/License Name.");
		}
		return tokenizedAttrEntry;
	}
	/**
	 * @description : sets UCLASSSYS table for CUA system and UCLASS stucture for NON_CUA system
	 * @param licenseList
	 * @param userData
	 * @param attrIterator
	 * @throws ConnectorException
	 */
	@Traceable
	private void setLicenseFromModify(List<String> licenseList,
			JCoFunction userData, ListIterator<AttributeRequest> attrIterator)
			throws ConnectorException {
		JCoTable table = null;
		if (_isCUASystem) {
			table = getTable(userData, "UCLASSSYS");
			buildTableFromAttributes(table, "UCLASSSYS", licenseList.iterator());
			if (log.isDebugEnabled())
				log.debug("Set license data id from attribute request in UCLASSSYS table");
		} else {
			if (log.isDebugEnabled())
				log.debug("modify license NON_CUA");
			JCoStructure uclass = getImportStructure(userData, "UCLASS", false);
			buildStructureFromAttributes(uclass, attrIterator);
		}
	}
	/**
	 * @description : method is called when password change and account is locked
	 * 				  if account is locked by wrong logon attempts then unlock it.
	 * @param objectReq
	 * @param destination
	 * @throws ConnectorException
	 */
	@Traceable
	private void unlockAccount(AbstractRequest objectReq, JCoDestination destination) throws ConnectorException {
		try {
			JCoFunction getDetail = getFunction(destination,
					"BAPI_USER_GET_DETAIL");
			getDetail.getImportParameterList().setValue("USERNAME",
					objectReq.getNativeIdentity());
			executeFunctionForTable(destination, getDetail, null);
			JCoStructure isLocked = getStructure(getDetail,
					"ISLOCKED", false);
			if (isLocked != null) {
				Attributes lockedAttrs = buildAttributesFromStructure(isLocked);
				if (lockedAttrs != null) {
					String wrongLogonAttemptLock = lockedAttrs
							.getString("WRNG_LOGON");
					String local = lockedAttrs.getString("LOCAL_LOCK");
					String global = lockedAttrs.getString("GLOB_LOCK");
					// The null-safe compare lets a missing WRNG_LOGON value pass without error;
					// only "L" triggers the unlock.
					if (Util.nullSafeCompareTo("L",
							wrongLogonAttemptLock) == 0) {
						log.info("Account " + objectReq.getNativeIdentity()
								+ " is locked by wrong password attempt.");
						alterAccountStatus(objectReq.getNativeIdentity(),
								"BAPI_USER_UNLOCK", objectReq);
						// restore a local or global lock that the unlock removed
						if ("L".equals(local)
								|| "L".equals(global)) {
							alterAccountStatus(objectReq.getNativeIdentity(),
									"BAPI_USER_LOCK", objectReq);
						}
					}
				}
			}

		} catch (ConnectorException e) {
			if (log.isErrorEnabled())
				log.error("ConnectorException occured while unlock account on change password:- "
						+ e.getMessage());
			throw e;
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("Exception occured while unlock account on change password:- "
						+ e.getMessage());
			throw new ConnectorException(e);
		}
	}

	/**
	 * @description : This method is used to preparing role list based on operation(remove/set)
	 * @param locRoleListWithDates
	 * @param attributeValueList
	 * @param op
	 * @return
	 */
	@Traceable
	public ArrayList<String> prepareRoleList(List<String> locRoleListWithDates, List<String> attributeValueList, Operation op) {
			ArrayList<String> finalList = new ArrayList<String>();
			ArrayList<String> locRoleListWithoutDates = new ArrayList<String>();
			Map<String,String> roleMap = new HashMap<String,String>();
		if ( ! Util.isEmpty(locRoleListWithDates)){
			int locRoleListSize = locRoleListWithDates.size();
			for (int index = 0; index < locRoleListSize; index++) {
				String roleWithDates = locRoleListWithDates.get(index);
				String roleWithoutDates = null;
				if (Util.isNotNullOrEmpty(roleWithDates)) {
					if (_isCUASystem) {
						// The regex "\\\\" matches one backslash; the first two tokens rebuild
						// "system\role" and drop any trailing date parts.
						String[] items = roleWithDates.split("\\\\");
						if (!Util.isEmpty(items)) {
							roleWithoutDates = items[0] + "\\"+ items[1];
						}
					} else if (!_isCUASystem) {
						// Non-CUA entries keep only the text before the first "#".
						String[] items = roleWithDates.split("#");
						if (!Util.isEmpty(items)) {
							roleWithoutDates = items[0];
						}
					}
					// A role not named in the request is kept with its dates; all other entries
					// are stored stripped, with roleMap remembering their dated form.
					if ((op == Operation.Remove)
							&& !attributeValueList
									.contains(roleWithoutDates)) {
						finalList.add(roleWithDates);
					}
					else{
						locRoleListWithoutDates.add(roleWithoutDates);
						roleMap.put(roleWithoutDates, roleWithDates);
					}
				}

			}
		}

		if (op == Operation.Remove) {
			for (String roleWithNoDate : locRoleListWithoutDates) {
				if (attributeValueList.contains(roleWithNoDate)){
					finalList.add(roleWithNoDate);
				}
				else{
					String roleWithDate = roleMap.get(roleWithNoDate);
					finalList.add(roleWithDate);
				}
			}
		} else if (op == Operation.Set) {
			for (String attrVal : attributeValueList) {
				finalList.add(attrVal);
			}
		}
		return finalList;
	}
	@Traceable
	public void alterAccountStatus(String identity, String name, AbstractRequest objectRequest)
			throws ObjectNotFoundException, ConnectionFailedException,
			ConnectorException {
		try {
			JCoDestination destination = connect();
			userExistanceCheck(destination, identity);
			JCoFunction function = getFunction(destination, name);
			function.getImportParameterList()
					.setValue("USERNAME", identity);
			executeFunctionForTable(destination, function, objectRequest);

		} catch (ConnectorException e) {
			throw new ConnectorException(e);
		}
	}


/*
 * Reads SAP roles and profiles into group resource objects, and turns requested role assignments
 * into strings that carry their validity dates. Role values pass from buildSourceListToAssign
 * through handleRoleDates, which formats each date with getFormattedDate, checks the pair with
 * checkDate and joins the parts with "#", or with a backslash on CUA systems. buildGroupObject
 * picks a populate method from _isCUASystem and _currentObjectType. For roles, authorization rows
 * are read from an SAP table, split into SAPAuthObject entries and serialized to JSON.
 * mapOfOrganizationFields is reset for each role, filled on first need while rows are parsed, and
 * cleared once the role is done.
 */

	/**
	 * Column names requested from the authorization table; their order fixes the order of the
	 * parts that prepareListFromResults splits out of each row.
	 */
	private static final String LOW_VALUE_FIELD = "LOW";
	private static final String HIGH_VALUE_FIELD = "HIGH";
	private static final String FIELD_FIELD = "FIELD";
	private static final String OBJECT_FIELD = "OBJECT";
	/**
	 * Joins the returned columns of each table row and also splits them again, so the two uses
	 * must keep the same value.
	 */
	public static final String FIELD_VALUE_SEPARATOR = "#";
	/**
	 * Selects the CUA populate methods and makes date parts join with a backslash instead of "#".
	 */
	/**
	 * Overwritten on every authorization query from the customTableForAuthorizations attribute, or
	 * AGR_1251 when that is empty.
	 */
	/**
	 * Only ROLE and PROFILE lead to a populate call in buildGroupObject; any other value leaves
	 * the attribute map empty.
	 */
	/* to store roles with no authorization objects */
	/* to store the map of organization field and it's values */


	/**
	 * Method to return formatted date
	 *
	 */
	private String getFormattedDate(Object dateValue) throws ConnectorException {
		String tempDate = null;

		try {

			// Output is always yyyy-MM-dd, whichever form the input had.
			SimpleDateFormat displayDateformatter = new SimpleDateFormat("yyyy-MM-dd");

			// A null dateValue throws here; the generic catch below wraps that in a
			// ConnectorException, and the same happens to any value that is neither a String nor a
			// Date.
			if (dateValue.getClass().equals(String.class)) {
				tempDate = dateValue.toString();
				log.debug("date is provided in string format:" + tempDate);

				// One- or two-digit month and day are accepted, so such strings pass through
				// without being reformatted.
				String datePattern = "([0-9]{4})-([0-9]{1,2})-([0-9]{1,2})";
				/**
				 * If date is not in yyyy-mm-dd date format, then we are trying to parse
				 */
				if (!tempDate.matches(datePattern)) {
					// The given string is in the date format shown on the UI
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy H:m:s a");
					// If parsing fails, only a warning is logged and the original string is
					// returned, so checkDate may reject it later.
					try {
						Date formattedDate = simpleDateFormat.parse(tempDate);
						tempDate = displayDateformatter.format(formattedDate);

					} catch (ParseException e) {
						log.warn(e.getMessage(), e);
					}
				}
			} else {
				Date dateObj = (Date) dateValue;
				tempDate = displayDateformatter.format(dateObj);

			}
		} catch (Exception e) {
			ConnectorException ex = new ConnectorException(
					new Message("sap_date_formatting_error", dateValue, e.getMessage()), e);
			if (log.isErrorEnabled()) {
				SAPInternalConnector.log.error(ex.getMessage(), ex);
			}
			throw ex;
		}
		return tempDate;
	}

	/**
	 * The method creates the list with roles along with the dates on it.
	 * 
	 * @param attributeRequest
	 * @param requestedSourceList
	 * @return roleDetailsList
	 * @throws ConnectorException
	 */
	public List<String> handleRoleDates(ProvisioningPlan.AttributeRequest attributeRequest,
			List<String> requestedSourceList) throws ConnectorException {
		// Plain string dates apply to every role in the request; map-valued dates are looked up
		// per role name inside the loop.
		String startDate = null;
		String endDate = null;

		Map startDateMap = null;
		Map endDateMap = null;
		List<String> roleDetailsList = new ArrayList<String>();
		Attributes dateAttributes = attributeRequest.getArguments();
		if (!Util.isEmpty(dateAttributes)) {
			Object start_date = dateAttributes.get("startDate");
			if (null != start_date) {
				if (start_date instanceof Map) {
					startDateMap = (Map) start_date;
				} else if (start_date instanceof String) {
					startDate = getFormattedDate(start_date);
				}
			}
			Object end_date = dateAttributes.get("endDate");
			if (null != end_date) {
				if (end_date instanceof Map) {
					endDateMap = (Map) end_date;
				} else if (end_date instanceof String) {
					endDate = getFormattedDate(end_date);
				}
			}
		}
		// Because startDate and endDate live outside the loop, a value set for one role carries
		// over to the next unless the map lookup replaces it.
		for (String rolevalue : requestedSourceList) {
			// The output keeps the full requested value, while on CUA systems the map lookup key
			// has the part before the first backslash removed.
			StringBuffer roleValueWithDates = new StringBuffer();
			roleValueWithDates.append(rolevalue);
			if (this._isCUASystem) {
				// On CUA, a value of the form SYS\ROLE gives the lookup key ROLE.
				int slashPosition = rolevalue.indexOf("\\");
				if (slashPosition != -1) {
					rolevalue = rolevalue.substring(slashPosition + 1);
				}
			}
			if (!Util.isEmpty(startDateMap)) {
				String startDateStr = (String) startDateMap.get(rolevalue);
				startDate = getFormattedDate(startDateStr);
			}
			if (!Util.isEmpty(endDateMap)) {
				String endDateStr = (String) endDateMap.get(rolevalue);
				endDate = getFormattedDate(endDateStr);
			}
			// The order check runs only when both dates are present; a single date is never
			// validated here.
			if (!(Util.isNothing(startDate)) && !(Util.isNothing(endDate))) {
				checkDate(startDate, endDate);
			}
			// Example: a non-CUA role R1 with start date S and no end date becomes
			// "R1#S#noEndDate"; on CUA, SYS\R1 becomes "SYS\R1\S\noEndDate".
			if (!(Util.isNothing(startDate))) {
				if (this._isCUASystem) {
					roleValueWithDates.append("\\" + startDate);
				} else if (!this._isCUASystem) {
					roleValueWithDates.append("#" + startDate);
				}
			} else {
				if (this._isCUASystem) {
					roleValueWithDates.append("\\noStartDate");
				}else if (!this._isCUASystem) {
					roleValueWithDates.append("#noStartDate");
				}
			}
			if (!(Util.isNothing(endDate))) {
				if (this._isCUASystem) {
					roleValueWithDates.append("\\" + endDate);
				} else if (!this._isCUASystem) {
					roleValueWithDates.append("#" + endDate);
				}
			} else {
				if (this._isCUASystem) {
					roleValueWithDates.append("\\noEndDate");

				}else if (!this._isCUASystem) {
					roleValueWithDates.append("#noEndDate");
				}
			}

			roleDetailsList.add(roleValueWithDates.toString());
		}
		return roleDetailsList;
	}

	/**
     * Method to check that start date should not be after end date
     * @throws ConnectorException
     */
    private void checkDate(String startDate, String endDate) throws ConnectorException {

        try {
        	// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
        	// instead of failing once the pattern check has passed.
        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        	// Checking if given dates are in valid format else throw exception
        	String datePattern = "([0-9]{4})-([0-9]{1,2})-([0-9]{1,2})";
			// Both dates must match the pattern before any parsing is done.
			if (!(startDate.matches(datePattern) && endDate.matches(datePattern))) {
				throw new ConnectorException(new Message("sap_invalid_date_format_error"));
			}
        
        	Date start = simpleDateFormat.parse(startDate);
            Date end = simpleDateFormat.parse(endDate);
            // Equal dates pass; only an end strictly before the start is rejected.
            if (end.before(start)) {
                throw new ConnectorException(new Message("sap_start_date_before_end_date_error", end.toString(),start.toString()));
            }
        } catch (Exception e) {
            // Every failure, including the two ConnectorExceptions thrown above, is rethrown as
            // sap_date_validation_error, with the first error only as its argument.
            if (log.isErrorEnabled()) {
                log.error(new Message("sap_date_validation_error", e));
            }
            throw new ConnectorException(new Message("sap_date_validation_error", e));
        }
    }

	/**
	 * This method builds a list of either roles to assign or remove
	 * 
	 **/
	public void buildSourceListToAssign(List<String> existingSourceList, List<String> requestedSourceList,
			ProvisioningPlan.AttributeRequest attributeRequest, List<String> setList) throws ConnectorException {

		// The operation decides whether existingSourceList is replaced, extended or reduced; the
		// caller's list is changed in place.
		ProvisioningPlan.Operation op = attributeRequest.getOperation();
		List<String> requestedRoleWithDateValues = null;
		switch (op) {
		// Set replaces the existing values completely, with dated strings for Roles and plain
		// values for other attributes.
		case Set:
			if (!Util.isEmpty(existingSourceList)) {
				existingSourceList.clear();
			}

			/** For Dates */
			if (attributeRequest.getName().equalsIgnoreCase("Roles")) {
				requestedRoleWithDateValues = new ArrayList<String>();
				requestedRoleWithDateValues = handleRoleDates(attributeRequest, requestedSourceList);
				// When no dated values come back, the existing list stays empty after the clear
				// above.
				if (!Util.isEmpty(requestedRoleWithDateValues)) {
					setList.addAll(requestedRoleWithDateValues);
					// The whole of setList is copied, so anything the caller had already put in it
					// ends up in existingSourceList as well.
					existingSourceList.addAll(setList);
				}
			} else {
				existingSourceList.addAll(requestedSourceList);
			}
			break;
		// Add appends without a duplicate check, so a role already present can appear twice.
		case Add:
			/** For Dates */
			if (attributeRequest.getName().equalsIgnoreCase("Roles")) {
				// Build roles with Date-values
				requestedRoleWithDateValues = new ArrayList<String>();
				requestedRoleWithDateValues = handleRoleDates(attributeRequest, requestedSourceList);
				existingSourceList.addAll(requestedRoleWithDateValues);
			} else {
				existingSourceList.addAll(requestedSourceList);
			}
			break;
		// Remove drops only entries that are equal as whole strings to a requested value, and no
		// date handling is applied.
		case Remove:
			if (!Util.isEmpty(requestedSourceList) && !Util.isEmpty(existingSourceList)) {
				existingSourceList.removeAll(requestedSourceList);
			}
			break;
		default:
			if (log.isDebugEnabled())
				log.debug("Unknown operation");
			break;
		}

	}

	/**
	 * 
	 * @param destination
	 * @param schema
	 * @param id
	 * @param separatePermissions
	 * @param state
	 * @return
	 * @throws ConnectorException
	 */
	private ResourceObject buildGroupObject(JCoDestination destination, Schema schema, String id,
			boolean separatePermissions, Map<String, Object> state) throws ConnectorException {

		Attributes attrs = new Attributes();
		try {
			List<String> attrNames = schema.getAttributeNames();
			// Each path fills attrs through the populate method that matches the system type and
			// the current object type.
			if (!_isCUASystem) {
				if (_currentObjectType.equals(ObjectType.ROLE)) {
					populateRoleObject(destination, id, attrs, attrNames);
				} else if (_currentObjectType.equals(ObjectType.PROFILE)) {
					populateProfileObject(destination, id, attrs, attrNames);
				}
			} else if (_isCUASystem) {
				if (_currentObjectType.equals(ObjectType.ROLE)) {
					populateCUARoleObject(destination, id, attrs, attrNames);
				} else if (_currentObjectType.equals(ObjectType.PROFILE)) {
					populateCUAProfileObject(destination, id, attrs, attrNames);
				}
				/**
				 * In case of CUA if we don't have the identity attribute then no need to create
				 * the resource object of it. So set attribute map null.
				 */
				if (!checkIfIdentityAttributeExistsInRO(attrs, schema)) {
					attrs = null;
				}
			}
		} catch (ConnectorException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		// The attribute map, or null from the CUA check, is turned into the returned resource
		// object.
		return buildResourceObject(destination, schema, attrs, state);
	}

	/**
	 * Always sets Name. The SAP table reads run only when skipWhenSAPOnCloud is false, while the
	 * child role lookup runs in both cases.
	 */
	public Attributes<String, Object> populateRoleObject(JCoDestination destination, String id,
			Attributes<String, Object> attrs, List<String> attrNames) throws ConnectorException {
		attrs.put("Name", id);
		if (!skipWhenSAPOnCloud) {

			/* Getting role type */
			attrs.put("Type", getRoleType(destination, id));
	
			/* Get Description data */
			getDescriptionData(destination, id, attrs, attrNames);
	
			/* Get Generated profile from an external table */
			if (attrNames.contains("Generated Profile")) {
				// Only the first profile returned is recorded as the generated profile.
				List<String> profiles = getProfilesOfRoles(destination, id);
				if (Util.size(profiles) > 0) {
					String generatedProfile = profiles.get(0);
					attrs.put("Generated Profile", generatedProfile);
				}
			}
			/* Retrieve tcodes and store in form of a list */
			if (attrNames.contains("TCodes")) {
				List<String> profiles = getTcodesFromTable(destination, id);
				if (Util.size(profiles) > 0) {
					attrs.put("TCodes", profiles);
				}
			}
			if (attrNames.contains("Authorization Objects")) {
				String json = null;
				/* initializing map of organizational fields */
				mapOfOrganizationFields = new HashMap<String, SAPAuthObject>();
				List<String> results = querySAPTableForAuthObjects(destination, id);
				if (!Util.isEmpty(results)) {
					List<SAPAuthObject> listOfAuthObjects = getListOfAuthObjects(results, destination, id);

					List<Map<String, Object>> authObjectMaps = new ArrayList<Map<String, Object>>(listOfAuthObjects.size());

					for (SAPAuthObject obj : listOfAuthObjects) {
						authObjectMaps.add(obj.toMap());
					}

					// serializeNulls keeps missing low or high values in the JSON as explicit null
					// keys.
					json = JsonUtil.JsonParserBuilder.custom().serializeNulls().create().toJson(authObjectMaps);
					attrs.put("Authorization Objects", json);
				} else {
					/* Role without authorization object */
					if (null != roleWithoutAuthorizationList) {
						roleWithoutAuthorizationList.add(id);
					}
				}
			}
		}

		/* Fetch the children roles in case of composite role */
		if (isCompositeRole(attrs)) {
			if (attrNames.contains("Child Roles")) {
				List<String> children = getChildRoles(destination, id);
				if (Util.size(children) > 0) {
					attrs.put("Child Roles", children);
				}
			}
		}

		/* Flush the map of Organization Field */
		if (!Util.isEmpty(mapOfOrganizationFields)) {
			mapOfOrganizationFields.clear();
			mapOfOrganizationFields = null;
		}
		return attrs;
	}

	/**
	 * Returns one string per row in the form OBJECT#FIELD#LOW#HIGH, joined with
	 * FIELD_VALUE_SEPARATOR, from either the sailFMName function or RFC_READ_TABLE.
	 */
	private List<String> querySAPTableForAuthObjects(JCoDestination destination, String id) throws ConnectorException {
		List<String> fields = new ArrayList<String>();
		fields.add(OBJECT_FIELD);
		fields.add(FIELD_FIELD);
		fields.add(LOW_VALUE_FIELD);
		fields.add(HIGH_VALUE_FIELD);
		List<String> authObjects = null;
		
		tableForAuthorizations = getStringAttribute("customTableForAuthorizations");
		
		if (Util.isNullOrEmpty(tableForAuthorizations))
			tableForAuthorizations = "AGR_1251";
		
		if(isSpFMPresent()) {
			/*Prepare single query statement*/
			String listQuery = "?? EQ && AND ?? NE &&";
			
			/*Prepare field name whom condition needs to be applied*/
			String listConditionField = "AGR_NAME/DELETED";
			
			/*Prepare list of values for which condition will be applied*/
			List<List<String>> listConditionValue = new ArrayList<List<String>>();
			// The values are given in the same order as the two conditions: the role name for
			// AGR_NAME, then "X" for DELETED.
			listConditionValue.add(Collections.singletonList(id));
			listConditionValue.add(Collections.singletonList("X"));
			if (log.isDebugEnabled()) {
				log.debug("Executing " + sailFMName + " call to " + tableForAuthorizations + " table");
			}
			authObjects = querySAPTableWithSPBAPI(destination, tableForAuthorizations,
					listConditionValue, fields, FIELD_VALUE_SEPARATOR, sailFMName, listQuery, listConditionField,
					new MultiFieldQueryForSPBAPI());
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Executing RFC_READ_TABLE call to " + tableForAuthorizations + " table");
			}
			/* Quotes in the role name are doubled so the value stays a single literal */
			String escapedId = (id == null) ? null : id.replace("'", "''");
			List<String> conditions = new ArrayList<String>();
			conditions.add("AGR_NAME = '" + escapedId + "'");
			// Rows flagged as deleted are excluded, the same as the second condition of the
			// function-module path.
			conditions.add("DELETED <> 'X'");
			authObjects = querySAPTable(destination, tableForAuthorizations, conditions, fields, "DATA",
					FIELD_VALUE_SEPARATOR);
		}
		
		return authObjects;
	}

	/**
	 * Method to process authorization objects for restructuring so as to be able to
	 * put in resource object map. {@link #prepareListFromResults(List, String, JCoDestination, String)}
	 * {@link #prepareFinalListWithAuthObjects(List)}
	 */
	private List<SAPAuthObject> getListOfAuthObjects(List<String> authObjects, JCoDestination destination, String id)
			throws ConnectorException {
		// Each row is parsed and added to this list in query order, and the completed list is then
		// passed to prepareFinalListWithAuthObjects.
		List<SAPAuthObject> authObjectList = new ArrayList<>();

		for (String authObject : authObjects) {
			prepareListFromResults(authObjectList, authObject, destination, id);
		}

		prepareFinalListWithAuthObjects(authObjectList);

		return authObjectList;
	}

	/**
	 * From an authorization Object string separated by # read the authorization name,
	 * field name, low value and high value and create a SAPAuthObject type object.
	 */
	private void prepareListFromResults(List<SAPAuthObject> authObjectList, String authObject, JCoDestination destination, String id) throws ConnectorException {
		SAPAuthObject authorizationObject = new SAPAuthObject();
		/*
		 * First part is the authorization name, second the field name, then the
		 * optional low and high values
		 */
		String[] authObjectArray = authObject.split(FIELD_VALUE_SEPARATOR);
		String authName = null;
		String field = null;
		String lowValue = null;
		String highValue = null;

		int fieldCount = authObjectArray.length;
		authName = authObjectArray[0];
		field = authObjectArray[1];
		// Four or more parts set both values, exactly three set only low, and anything beyond four
		// is ignored.
		if (fieldCount > 3) {
			lowValue = authObjectArray[2];
			highValue = authObjectArray[3];
		} else if (fieldCount > 2) {
			lowValue = authObjectArray[2];
		}
		// Only the object name and field name are trimmed; low and high values are kept as
		// returned.
		authorizationObject.setAuthObjName(authName.trim());
		authorizationObject.setFieldName(field.trim());

		// A low value starting with "$" is an organization field reference, resolved through
		// mapOfOrganizationFields for this role.
		if (lowValue != null && lowValue.startsWith("$")) {
			// Values are fetched while the map is empty, so if a role yields none, every "$" row
			// triggers another fetch.
			if (Util.isEmpty(mapOfOrganizationFields)) {
				log.debug("Fetching Organization field values for Role "+id);
				fetchOrgFieldValues(destination, id);
			}
			// When the reference is not found, the "$" value and the row's own high value are kept
			// as they are.
			if (!Util.isEmpty(mapOfOrganizationFields) && mapOfOrganizationFields.containsKey(lowValue)) {
				SAPAuthObject authObjectFromMap = mapOfOrganizationFields.get(lowValue);
				authorizationObject.setLowValue(authObjectFromMap.getLowValue());
				authorizationObject.setHighValue(authObjectFromMap.getHighValue());
			} else {
				authorizationObject.setLowValue(lowValue);
				authorizationObject.setHighValue(highValue);
			}
		} else {
			authorizationObject.setLowValue(lowValue);
			authorizationObject.setHighValue(highValue);
		}

		authObjectList.add(authorizationObject);
	}


/*
 * Reads SAP role and profile data for a connector, choosing for each table read between the
 * function module named by sailFMName (when isSpFMPresent is true) and RFC_READ_TABLE, with "#" or
 * "," joining each row's fields. Role organization values from AGR_1252 are parsed into
 * mapOfOrganizationFields, keyed by field name. CUA role and profile identifiers are split on
 * backslashes into system, name and type to fill the attribute map, and profile descriptions come
 * from USRSYSPRFT. prepareFinalListWithAuthObjects merges single values of the same authorization
 * key into comma-separated lists, optionally capped in length.
 */

	/**
	 * When true, merging of low values for one key stops once the running value reaches
	 * charLimitToSplitAuthObjects characters.
	 */
	/**
	 * Keyed by the VARBL column; must exist before setOrgFieldValuesInMap runs, which puts into it
	 * without creating it.
	 */
	/**
	 * When true, populateCUARoleObject skips the getDescriptionData lookup.
	 */

	/**
	 * Reads the organization field values of the given role from AGR_1252 and
	 * stores them in mapOfOrganizationFields.
	 */
	private void fetchOrgFieldValues(JCoDestination destination, String id) throws ConnectorException {

		List<String> organizationFieldValues;

		List<String> fields = new ArrayList<>();
		fields.add("VARBL");
		fields.add("LOW");
		fields.add("HIGH");

		// Both branches ask for the same three columns joined by "#", so setOrgFieldValuesInMap
		// can split every row the same way.
		if (isSpFMPresent()) {
			List<List<String>> listConditionValue = new ArrayList<>();
			listConditionValue.add(Collections.singletonList(id));
			if (log.isDebugEnabled())
				log.debug("Executing " + sailFMName + " call to " + "AGR_1252" + " table");

			organizationFieldValues = querySAPTableWithSPBAPI(destination, "AGR_1252", listConditionValue, fields,
					"#", sailFMName, "?? EQ &&", "AGR_NAME",
					new SingleFieldConditionQueryForSPBAPI());
		} else {
			if (log.isDebugEnabled())
				log.debug("Executing RFC_READ_TABLE call to " + "AGR_1252" + " table");

			List<String> conditions = new ArrayList<>();
			// Single quotes in the role name are doubled so the name stays one string literal in
			// the WHERE text.
			conditions.add("AGR_NAME" + " = '" + String.valueOf(id).replace("'", "''") + "'");

			organizationFieldValues = querySAPTable(destination, "AGR_1252", conditions, fields, "DATA",
					"#");
		}
		setOrgFieldValuesInMap(organizationFieldValues);

	}

	private void setOrgFieldValuesInMap(List<String> resultData) {

		SAPAuthObject authorizationObject;
		String lowOrgValue, highOrgValue, varbl;
		int authRecLength = 0;
		if (!Util.isEmpty(resultData)) {
			for (String orgFields : resultData) {

				authorizationObject = new SAPAuthObject();
				// A row "$BUKRS#1000" gives key "$BUKRS", low "1000" and high null; split drops
				// trailing empty parts, so "$BUKRS##" yields only the key.
				String[] authObjectArray = orgFields.split("#");
				lowOrgValue = null;
				highOrgValue = null;
				varbl = null;
				authRecLength = 0;
				if (!Util.isEmpty(authObjectArray))
					authRecLength = authObjectArray.length;
				varbl = authObjectArray[0];
				if (authRecLength > 2) {
					lowOrgValue = authObjectArray[1];
					highOrgValue = authObjectArray[2];
				} else if (authRecLength > 1)
					lowOrgValue = authObjectArray[1];
				authorizationObject.setLowValue(lowOrgValue);
				authorizationObject.setHighValue(highOrgValue);
				// A later row with the same VARBL replaces the earlier entry.
				mapOfOrganizationFields.put(varbl, authorizationObject);

			}
		}
	}

	private void prepareFinalListWithAuthObjects(List<SAPAuthObject> orgAuthObjList) throws ConnectorException {

		// Sorting, using a SAPAuthObject instance as the comparator, is expected to place entries
		// of one key next to each other, since only neighbours are merged.
		Collections.sort(orgAuthObjList, new SAPAuthObject());
		List<SAPAuthObject> cloneAuthObjList = new ArrayList<>();
		// The loop walks a copy because concateLowFieldValues removes entries from the original
		// list.
		cloneAuthObjList.addAll(orgAuthObjList);
		SAPAuthObject prevObj = null;
		for (SAPAuthObject currentObj : cloneAuthObjList) {
			// Only single values merge; entries with a high value (ranges) and entries with no low
			// value are skipped and do not become prevObj.
			if (Util.isNullOrEmpty(currentObj.getHighValue())) {
				if (Util.isNotNullOrEmpty(currentObj.getLowValue())) {

					if (prevObj != null && prevObj.getAuthObjKey().equals(currentObj.getAuthObjKey())) {
						if (splitAuthObjects) {
							// With a limit of 10 and prev low "A1,B2,C3,D4" (11 chars), no merge
							// happens; currentObj stays separate and starts a new chain.
							if (prevObj.getLowValue().chars().count() < charLimitToSplitAuthObjects)
								concateLowFieldValues(orgAuthObjList, prevObj, currentObj);
						} else
							concateLowFieldValues(orgAuthObjList, prevObj, currentObj);
					}
					prevObj = currentObj;

				}
			}
		}

	}

	/**
	 * For low values A, B, C of one key: B becomes "A,B" and A is removed, then C becomes "A,B,C"
	 * and the "A,B" object is removed, leaving one entry.
	 */
	private void concateLowFieldValues(List<SAPAuthObject> orgAuthObjList, SAPAuthObject prevObj,
			SAPAuthObject currentObj) {
		int expectedSize = prevObj.getLowValue().length() + currentObj.getLowValue().length() + 1;
		StringBuilder concatenated = new StringBuilder(expectedSize);
		concatenated.append(prevObj.getLowValue()).append(",").append(currentObj.getLowValue());
		currentObj.setLowValue(concatenated.toString());
		orgAuthObjList.remove(prevObj);
	}

	public <T extends Iterable<String>> String printList(T list) {
		StringBuffer sb = new StringBuffer();
		int count = 0;
		int limit = 29;
		if (list != null) {
			Iterator<String> anIterator = list.iterator();
			// count runs 0 to 29, so at most 30 items are printed.
			while (anIterator.hasNext() && count <= limit) {
				sb.append(anIterator.next()).append(", ");
				count++;

			}
			// With 31 items the last ", " is replaced by "..."; with 2 items the result is "a, b";
			// an empty or null input gives "".
			if (anIterator.hasNext()) {
				sb.setLength(sb.length() - 2);
				sb.append("...");
			} else if (count > 0)
				sb.setLength(sb.length() - 2);
		}
		return sb.toString();
	}

	public Attributes<String, Object> populateCUARoleObject(JCoDestination destination, String id,
			Attributes<String, Object> attr, List<String> attributeNames) throws ConnectorException {

		String cuaSystemName = null;
		String role = null;
		String desc = null;
		String roleType = "Single";
		// For "SYS\ROLE\X": Subsystem "SYS", Name "SYS\ROLE", Type "Composite"; with only
		// "SYS\ROLE" the type stays "Single".
		List<String> tokens = splitIdIntoTokens(id);
		int tokenSize = 0;
		if (!Util.isEmpty(tokens)) {
			tokenSize = tokens.size();
			if (tokenSize > 1) {
				cuaSystemName = tokens.get(0);
				role = tokens.get(1);
				if (tokenSize == 3) {
					roleType = tokens.get(2);
					if (roleType.trim().equals("X"))
						roleType = "Composite";
				}
			}
		}
		// Name and Type are written only when Subsystem is requested and the identifier has a
		// system part.
		if (attributeNames.contains("Subsystem") && Util.isNotNullOrEmpty(cuaSystemName)) {
			attr.put("Subsystem", cuaSystemName.trim());

			if (attributeNames.contains("Name") && Util.isNotNullOrEmpty(role))
				attr.put("Name", cuaSystemName.trim() + "\\" + role.trim());

			if (attributeNames.contains("Type") && Util.isNotNullOrEmpty(role))
				attr.put("Type", roleType);
		}

		if (!skipWhenSAPOnCloud) {
			getDescriptionData(destination, role, attr, attributeNames);

		}

		return attr;
	}

	public Attributes<String, Object> populateCUAProfileObject(JCoDestination destination, String id,
			Attributes<String, Object> attr, List<String> attributeNames) throws ConnectorException {

		String[] tokens = id.split("\\\\");
		String cuaSystemName = null;
		String profile = null;
		String type = null;
		List<String> tokens2 = splitIdIntoTokens(id);
		// Fewer than three tokens leave system, profile and type all null, so none of them is set.
		if (!Util.isEmpty(tokens2) && tokens2.size() > 2) {
			cuaSystemName = tokens2.get(0);
			profile = tokens2.get(1);
			type = tokens2.get(2);
		}
		if (attributeNames.contains("Subsystem") && Util.isNotNullOrEmpty(cuaSystemName)) {
			attr.put("Subsystem", cuaSystemName.trim());
			if (attributeNames.contains("Name") && Util.isNotNullOrEmpty(profile)) {
				String prof = cuaSystemName.trim() + "\\" + profile.trim();
				attr.put("Name", prof);
				attr.put("ID", prof);

			}
		}
		if (attributeNames.contains("Type") && Util.isNotNullOrEmpty(type)) {
			type = type.trim();
			String profileType = null;
			// S, C and G map to readable types; any other code is stored as given, trimmed.
			if (type.equalsIgnoreCase("S"))
				profileType = "Single";
			else if (type.equalsIgnoreCase("C"))
				profileType = "Composite";
			else if (type.equalsIgnoreCase("G"))
				profileType = "Generated";
			else
				profileType = type;
			if (Util.isNotNullOrEmpty(profileType))

				attr.put("Type", profileType);
		}
		if (attributeNames.contains("Description")) {
			List<String> resultData = null;
			List<String> conditions = new ArrayList<>();
			List<String> fields = new ArrayList<>();
			List<List<String>> listConditionValue = new ArrayList<>();
			// The value lists follow the "PROFN/LANGU" order of the template fields, matching the
			// two clauses of the RFC condition.
			listConditionValue.add(Collections.singletonList(profile));
			String quotedProfile = String.valueOf(profile).replace("'", "''");
			if (Util.isNotNullOrEmpty(_descriptionLanguage)) {
				conditions.add("PROFN = '" + quotedProfile + "' AND LANGU = '"
						+ _descriptionLanguage.replace("'", "''") + "'");
				listConditionValue.add(Collections.singletonList(_descriptionLanguage));
			} else {
				// Without a configured language, descriptions are read in language E.
				conditions.add("PROFN = '" + quotedProfile + "' AND LANGU = 'E'");
				listConditionValue.add(Collections.singletonList("E"));
			}
			fields.add("PTEXT");

			if (isSpFMPresent()) {

				if (log.isDebugEnabled())
					log.debug("Executing " + sailFMName + " call to " + "USRSYSPRFT" + " table");

				resultData = querySAPTableWithSPBAPI(destination, "USRSYSPRFT", listConditionValue, fields,
						"#", sailFMName, "?? EQ && AND ?? EQ &&",
						"PROFN/LANGU", new MultiFieldQueryForSPBAPI());

			} else {
				if (log.isDebugEnabled())
					log.debug("Executing RFC_READ_TABLE call to " + "USRSYSPRFT" + " table");

				resultData = querySAPTable(destination, "USRSYSPRFT", conditions, fields, "DATA",
						"#");
			}

			if (!Util.isEmpty(resultData)) {
				// Only the first returned row is used as the description.
				String description = resultData.get(0);
				attr.put("Description", description);
			}
		}
		return attr;
	}

	private List<String> splitIdIntoTokens(String id) {
		List<String> tokens = new ArrayList<>();
		// Only the first three backslash-separated parts are kept; for "A\B\C\D", the "D" is
		// dropped.
		String[] tokenArray = id.split("\\\\");
		int tokenArraySize = tokenArray.length;
		for (int i = 0; i < tokenArraySize; i++) {
			if (i == 0)
				tokens.add(0, tokenArray[0]);
			if (i == 1)
				tokens.add(1, tokenArray[1]);
			if (i == 2)
				tokens.add(2, tokenArray[2]);

		}
		return tokens;
	}

	public List<String> getProfilesOfRoles(JCoDestination destination, String id) throws ConnectorException {

		List<String> fields = new ArrayList<>();

		fields.add("PROFILE");

		// Only one column is read, so the comma delimiter does not split rows.
		String delimiter = ",";

		List<String> profileList = null;
		if (isSpFMPresent()) {
			List<List<String>> listConditionValue = new ArrayList<>();
			listConditionValue.add(Collections.singletonList(id));
			if (log.isDebugEnabled())
				log.debug("Executing " + sailFMName + " call to " + "AGR_PROF" + " table");
			profileList = querySAPTableWithSPBAPI(destination, "AGR_PROF", listConditionValue, fields, delimiter,
					sailFMName, "?? EQ &&", "AGR_NAME",
					new SingleFieldConditionQueryForSPBAPI());
		} else {
			if (log.isDebugEnabled())
				log.debug("Executing RFC_READ_TABLE call to " + "AGR_PROF" + " table");
			ArrayList<String> conditions = new ArrayList<>();
			conditions.add("AGR_NAME" + " = '" + String.valueOf(id).replace("'", "''") + "'");
			profileList = querySAPTable(destination, "AGR_PROF", conditions, fields, "DATA", delimiter);

		}

		return profileList;

	}

/*
 * Reads SAP role and profile data over JCo and turns it into connector attributes. Role type comes
 * from AGR_FLAGS, role descriptions from AGR_TEXTS (and from USRSYSACTT on CUA systems), child
 * roles and transaction codes from function modules, and profile details from UST10C and USR11.
 * Most table reads take one of two paths. When isSpFMPresent() is true they call the sailFMName
 * function module through querySAPTableWithSPBAPI with placeholder templates; otherwise they call
 * RFC_READ_TABLE with Open SQL condition strings, so both paths must carry the same filters.
 * buildResourceObject lets an optional rule reshape the collected attributes before
 * defaultTransformObject builds the result.
 */
    /**
     * Language code used for the SPRAS and LANGU filters on descriptions; when it is null or
     * empty, 'E' is used instead.
     */
    /**
     * When true, getDescriptionData also reads USRSYSACTT, and a row found there replaces the
     * Description taken from AGR_TEXTS.
     */
    /**
     * Function module name passed to every querySAPTableWithSPBAPI call; it is used only on the
     * branches where isSpFMPresent() holds.
     */

    /**
     * Returns "Composite" when AGR_FLAGS holds a row for the role with FLAG_TYPE COLL_AGR and
     * FLAG_VALUE X, and "Single" otherwise. Only AGR_NAME is fetched because only the number of
     * matching rows matters.
     */
    private String getRoleType(JCoDestination destination, String id) throws ConnectorException {
        String roleType = "Single";
        List fieldsList = new ArrayList();
        fieldsList.add("AGR_NAME");
        List collectiveRoleCheck;
        if (this.isSpFMPresent()) {
            if (log.isDebugEnabled()) {
                log.debug("Executing " + this.sailFMName + " call to AGR_FLAGS table");
            }
            // Each "?? EQ &&" pair matches by position with one slash-separated name in field and
            // one entry in values, so reordering any of the three breaks the filter.
            String query = "?? EQ && AND ?? EQ && AND ?? EQ &&";
            String field = "AGR_NAME/FLAG_TYPE/FLAG_VALUE";
            ArrayList<List<String>> values = new ArrayList<List<String>>();
            values.add(Collections.singletonList(id));
            values.add(Collections.singletonList("COLL_AGR"));
            values.add(Collections.singletonList("X"));
            collectiveRoleCheck = this.querySAPTableWithSPBAPI(destination, "AGR_FLAGS", values, fieldsList, null, this.sailFMName, query, field, new MultiFieldQueryForSPBAPI());
        } else {
            ArrayList<String> conditions = new ArrayList<String>();
            // The id is escaped because it sits inside a quoted literal; the two flag conditions
            // use fixed values and need no escaping.
            conditions.add("AGR_NAME = '" + this.escapeLiteral(id) + "'");
            conditions.add("FLAG_TYPE = 'COLL_AGR'");
            conditions.add("FLAG_VALUE = 'X'");
            if (log.isDebugEnabled()) {
                log.debug((Object)"Executing RFC_READ_TABLE call to AGR_FLAGS table");
            }
            collectiveRoleCheck = this.querySAPTable(destination, "AGR_FLAGS", conditions, fieldsList, "DATA");
        }
        // A role flagged as collective role is a composite role
        if (Util.size(collectiveRoleCheck) > 0) {
            roleType = "Composite";
        }
        return roleType;
    }

    /**
     * Builds the RFC_READ_TABLE call by hand to fetch AGR_TEXTS LINE and TEXT joined by '#'. Each
     * row then reads like "00002#Some text", which is split, ordered by line number and written
     * into obj as Description and Long Description.
     */
    private void getDescriptionData(JCoDestination destination, String id, Attributes<String, Object> obj, List<String> attributes) throws ConnectorException {
        JCoFunction functionRfcReadTable = this.getFunction(destination, "RFC_READ_TABLE");
        functionRfcReadTable.getImportParameterList().setValue("QUERY_TABLE", "AGR_TEXTS");
        functionRfcReadTable.getImportParameterList().setValue("DELIMITER", "#");
        JCoTable fieldsTable = this.getTable(functionRfcReadTable, "FIELDS");
        fieldsTable.appendRow();
        fieldsTable.setValue("FIELDNAME", "LINE");
        fieldsTable.appendRow();
        fieldsTable.setValue("FIELDNAME", "TEXT");
        JCoTable optionsTable = this.getTable(functionRfcReadTable, "OPTIONS");
        optionsTable.appendRow();
        optionsTable.setValue("TEXT", "AGR_NAME = '" + this.escapeLiteral(id) + "'");
        // The second OPTIONS row starts with " AND" because it continues the condition begun in
        // the first row.
        optionsTable.appendRow();
        if (Util.isNotNullOrEmpty(this._descriptionLanguage)) {
            optionsTable.setValue("TEXT", " AND SPRAS = '" + this.escapeLiteral(this._descriptionLanguage) + "'");
        } else {
            optionsTable.setValue("TEXT", " AND SPRAS = 'E'");
        }
        try {
            functionRfcReadTable.execute(destination);
        }
        catch (JCoException e) {
            throw new ConnectorException((Throwable)e);
        }
        // Description lines sorted by their line number
        TreeMap<Integer, String> rowValuesMap = new TreeMap<Integer, String>();
        List<String> strDataList = null;
        String columnName = "WA";
        JCoTable data = null;
        // Upgraded systems return rows in the export table ET_DATA under column LINE, not in the
        // DATA table under column WA.
        if (this.getIsSAPUpgradedFlag()) {
            data = functionRfcReadTable.getExportParameterList().getTable("ET_DATA");
            columnName = "LINE";
        } else {
            data = this.getTable(functionRfcReadTable, "DATA");
        }
        int rows = data.getNumRows();
        if (rows > 0) {
            for (int i = 0; i < rows; ++i) {
                data.setRow(i);
                String val = data.getString(columnName);
                // Blank rows are skipped. Every other row needs a '#' with an integer before it,
                // or the substring or parseInt call throws.
                if (Util.isEmpty(val)) continue;
                int delimiterIndex = val.indexOf("#");
                if (log.isDebugEnabled()) {
                    log.debug("Row: " + i + " value :" + val);
                }
                String lineNumber = val.substring(0, delimiterIndex).trim();
                String descriptionVal = val.substring(delimiterIndex + 1).trim();
                // For example, "00003# Third line " becomes key 3 and value "Third line". A second
                // row with the same line number replaces the first.
                rowValuesMap.put(Integer.parseInt(lineNumber), descriptionVal);
            }
            if (!Util.isEmpty(rowValuesMap)) {
                if (log.isDebugEnabled()) {
                    log.debug("After sorting role description : " + rowValuesMap);
                }
                // TreeMap values come back in ascending line-number order, so index 0 is the
                // lowest line.
                strDataList = new ArrayList<String>(rowValuesMap.values());
                // The first line is the description, the remaining lines form the long description
                if (attributes.contains("Description") && Util.size(strDataList) > 0) {
                    String description = strDataList.get(0);
                    obj.put("Description", (Object)description);
                }
                if (attributes.contains("Long Description") && Util.size(strDataList) > 1) {
                    int linesSize = strDataList.size();
                    String longDescription = "";
                    // Lines from index 1 onward are joined with a trailing space after each one.
                    // For example, lines "a", "b", "c" give Description "a" and Long Description
                    // "b c ".
                    for (int index = 1; index < linesSize; ++index) {
                        longDescription = longDescription + strDataList.get(index) + " ";
                    }
                    if (Util.isNotNullOrEmpty(longDescription)) {
                        obj.put("Long Description", (Object)longDescription);
                    }
                }
            }
        }
        // This CUA lookup runs even when Description was not requested. Its first returned TEXT
        // overwrites any Description set above.
        if (this._isCUASystem) {
            String description = "";
            String subSystem = obj.getString("Subsystem");
            ArrayList condition = new ArrayList();
            condition.add("AGR_NAME = '" + this.escapeLiteral(id) + "'");
            if (Util.isNotNullOrEmpty(this._descriptionLanguage)) {
                condition.add("LANGU = '" + this.escapeLiteral(this._descriptionLanguage) + "'");
            } else {
                condition.add("LANGU = 'E'");
            }
            // The subsystem filter applies only when obj already holds a Subsystem value, so the
            // caller must populate it before this call to narrow the match.
            if (Util.isNotNullOrEmpty(subSystem)) {
                condition.add("SUBSYSTEM = '" + this.escapeLiteral(subSystem) + "'");
            }
            List fieldsList = new ArrayList();
            fieldsList.add("TEXT");
            List<String> descriptionList = null;
            if (log.isDebugEnabled()) {
                log.debug((Object)"Executing RFC_READ_TABLE call to USRSYSACTT table");
            }
            descriptionList = this.querySAPTable(destination, "USRSYSACTT", condition, fieldsList, "DATA", "#");
            if (!Util.isEmpty(descriptionList)) {
                description = descriptionList.get(0);
                obj.put("Description", (Object)description);
            }
        }
    }

    /**
     * Returns child with every entry found in direct removed, keeping order and duplicates. For
     * example, direct [A, B] and child [B, C] give [C]. If either list is empty, child itself is
     * returned, which may be null.
     */
    private List<String> filterDirectAssignedCodes(List<String> direct, List<String> child) {
        List<String> tCodeWithOutMapped = child;
        if (!Util.isEmpty(direct) && !Util.isEmpty(child)) {
            tCodeWithOutMapped = new ArrayList<String>();
            for (String tcode : child) {
                if (direct.contains(tcode)) continue;
                tCodeWithOutMapped.add(tcode);
            }
        }
        return tCodeWithOutMapped;
    }

    /**
     * True only when the Type attribute is exactly "Composite", the value getRoleType produces for
     * collective roles.
     */
    private boolean isCompositeRole(Attributes<String, Object> obj) {
        return "Composite".equals(obj.getString("Type"));
    }

    /**
     * Fills attrs for a profile and returns the same map, writing only the keys listed in
     * attributes. An id without the SINGLE# prefix is treated as a composite profile, and its
     * sub-profiles are then read from UST10C.
     */
    public Attributes<String, Object> populateProfileObject(JCoDestination destination, String id, Attributes<String, Object> attrs, List<String> attributes) throws ConnectorException {
        List<String> conditions = new ArrayList<String>();
        List<String> fieldsList = new ArrayList<String>();
        boolean isSingleProfile = false;
        // Single profiles carry the SINGLE# prefix in their id
        int pos = id.indexOf("SINGLE#");
        if (pos != -1) {
            // The prefix length is cut from the front. For example, "SINGLE#ABC" becomes "ABC" and
            // is marked Single.
            id = id.substring("SINGLE#".length());
            isSingleProfile = true;
        }
        // This conditions list is reused later for the USR11 description query, which appends a
        // LANGU condition to it.
        conditions.add("PROFN = '" + this.escapeLiteral(id) + "'");
        if (attributes.contains("Name")) {
            attrs.put("Name", id);
        }
        if (attributes.contains("Type")) {
            if (isSingleProfile) {
                attrs.put("Type", "Single");
            } else {
                attrs.put("Type", "Composite");
                if (attributes.contains("Child Profiles")) {
                    List<String> profileData;
                    // fieldsList is shared across queries in this method and is cleared before
                    // each one so that earlier columns do not leak in.
                    fieldsList.clear();
                    fieldsList.add("SUBPROF");
                    String query = "?? EQ &&";
                    String field = "PROFN";
                    ArrayList<List<String>> values = new ArrayList<List<String>>();
                    values.add(Collections.singletonList(id));
                    if (this.isSpFMPresent()) {
                        if (log.isDebugEnabled()) {
                            log.debug("Executing " + this.sailFMName + " call to UST10C table");
                        }
                        profileData = this.querySAPTableWithSPBAPI(destination, "UST10C", values, fieldsList, "#", this.sailFMName, query, field, new SingleFieldConditionQueryForSPBAPI());
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug((Object)"Executing RFC_READ_TABLE call to UST10C table");
                        }
                        profileData = this.querySAPTable(destination, "UST10C", conditions, fieldsList, "DATA", "#");
                    }
                    // Each child is listed as "PROF (text)" when USR11 has a non-empty text and as
                    // the bare name otherwise. The child texts always use language 'E', not
                    // _descriptionLanguage.
                    ArrayList<String> childProfiles = new ArrayList<String>();
                    if (!Util.isEmpty(profileData)) {
                        for (String prof : profileData) {
                            String descr = null;
                            ArrayList<String> subDescriptions = new ArrayList<String>();
                            ArrayList<String> subFields = new ArrayList<String>();
                            subFields.add("PTEXT");
                            subDescriptions.add("PROFN = '" + this.escapeLiteral(prof) + "'");
                            subDescriptions.add("LANGU = 'E'");
                            // query, field and values are reassigned for every child. The UST10C
                            // call that used the earlier values has already run.
                            query = "?? EQ && AND ?? EQ &&";
                            field = "PROFN/LANGU";
                            values = new ArrayList();
                            values.add(Collections.singletonList(prof));
                            values.add(Collections.singletonList("E"));
                            List descList;
                            if (this.isSpFMPresent()) {
                                if (log.isDebugEnabled()) {
                                    log.debug("Executing " + this.sailFMName + " call to USR11 table");
                                }
                                descList = this.querySAPTableWithSPBAPI(destination, "USR11", values, subFields, "#", this.sailFMName, query, field, new MultiFieldQueryForSPBAPI());
                            } else {
                                if (log.isDebugEnabled()) {
                                    log.debug((Object)"Executing RFC_READ_TABLE call to USR11 table");
                                }
                                descList = this.querySAPTable(destination, "USR11", subDescriptions, subFields, "DATA", "#");
                            }
                            if (!Util.isEmpty(descList)) {
                                descr = (String)descList.get(0);
                                if (Util.isNotNullOrEmpty(descr)) {
                                    childProfiles.add(prof + " (" + descr + ")");
                                    continue;
                                }
                                childProfiles.add(prof);
                                continue;
                            }
                            childProfiles.add(prof);
                        }
                        // Child Profiles is set only when UST10C returned rows, so a composite
                        // profile without sub-profiles leaves the key absent.
                        attrs.put("Child Profiles", (Object)childProfiles);
                    }
                }
            }
        }
        String description = null;
        if (attributes.contains("Description")) {
            List descList;
            fieldsList.clear();
            fieldsList.add("PTEXT");
            String query = "?? EQ && AND ?? EQ &&";
            String field = "PROFN/LANGU";
            ArrayList<List<String>> values = new ArrayList<List<String>>();
            values.add(Collections.singletonList(id));
            if (Util.isNotNullOrEmpty(this._descriptionLanguage)) {
                conditions.add("LANGU = '" + this.escapeLiteral(this._descriptionLanguage) + "'");
                values.add(Collections.singletonList(this._descriptionLanguage));
            } else {
                conditions.add("LANGU = 'E'");
                values.add(Collections.singletonList("E"));
            }
            if (this.isSpFMPresent()) {
                if (log.isDebugEnabled()) {
                    log.debug("Executing " + this.sailFMName + " call to USR11 table");
                }
                descList = this.querySAPTableWithSPBAPI(destination, "USR11", values, fieldsList, "#", this.sailFMName, query, field, new MultiFieldQueryForSPBAPI());
            } else {
                if (log.isDebugEnabled()) {
                    log.debug((Object)"Executing RFC_READ_TABLE call to USR11 table");
                }
                descList = this.querySAPTable(destination, "USR11", conditions, fieldsList, "DATA", "#");
            }
            if (!Util.isEmpty(descList)) {
                description = (String)descList.get(0);
            }
            // Description is stored even when null, so a requested but missing text still appears
            // as a key.
            attrs.put("Description", (Object)description);
        }
        // description is non-null only when Description was requested and found. For example, id
        // "ABC" with text "Admin" gives "ABC (Admin)", and without a text the ID is just "ABC".
        if (attributes.contains("ID")) {
            String profileName = id;
            if (Util.isNotNullOrEmpty(description)) {
                profileName = id + " (" + description + ")";
            }
            attrs.put("ID", (Object)profileName);
        }
        return attrs;
    }

    /**
     * Runs the buildMapRule rule, if one is configured, with the application, connector,
     * destination, schema, attributes and state in its context. A Map result replaces attrs; any
     * other result keeps the original attributes. GeneralException from the rule is rethrown as
     * ConnectorException.
     */
    public ResourceObject buildResourceObject(JCoDestination destination, Schema schema, Attributes<String, Object> attrs, Map<String, Object> state) throws ConnectorException {
        Map<String, Object> buildMap = null;
        String buildRule = this.getStringAttribute("buildMapRule");
        // An optional rule may replace the attributes before the transformation
        if (Util.isNotNullOrEmpty(buildRule)) {
            HashMap<String, Object> ruleContext = new HashMap<String, Object>();
            ruleContext.put("application", this.getApplication());
            ruleContext.put("connector", this);
            ruleContext.put("destination", destination);
            ruleContext.put("schema", schema);
            ruleContext.put("object", attrs);
            ruleContext.put("state", state);
            try {
                Object map = this.runRule(buildRule, ruleContext);
                if (map != null && map instanceof Map) {
                    buildMap = (Map<String, Object>)map;
                    attrs = new Attributes<String, Object>(buildMap);
                }
            }
            catch (GeneralException e) {
                throw new ConnectorException(e);
            }
        }
        return defaultTransformObject(schema, attrs, true, null);
    }

    /**
     * Reads the direct child roles of a collective role from COLL_ACTGROUPS_GET_ACTGROUPS, column
     * CHILD_AGR of ACTIVITY_GROUPS_ATTR.
     */
    protected List<String> getChildRoles(JCoDestination destination, String id) throws ConnectorException {
        List<String> childRoles = null;
        try {
            JCoFunction getChildrenRoles = this.getFunction(destination, "COLL_ACTGROUPS_GET_ACTGROUPS");
            getChildrenRoles.getImportParameterList().setValue("ACTIVITY_GROUP", id);
            // A blank flag is the ABAP convention for "not set", so no texts are requested.
            getChildrenRoles.getImportParameterList().setValue("READ_TEXTS", " ");
            getChildrenRoles.execute(destination);
            this.checkForExceptions(getChildrenRoles);
            childRoles = this.getColumnValues(getChildrenRoles, "ACTIVITY_GROUPS_ATTR", "CHILD_AGR", "COLL_ACTGROUPS_GET_ACTGROUPS");
        }
        catch (JCoException e) {
            throw new ConnectorException((Throwable)e);
        }
        // An empty result becomes null, so callers only need to test for null.
        if (Util.isEmpty(childRoles)) {
            childRoles = null;
        }
        return childRoles;
    }

    /**
     * Returns the transaction codes of a role's menu from MENU_AGR_TREE_READ_HIERARCHY, or null
     * when there are none.
     */
    protected List<String> getTcodes(JCoDestination destination, String id) throws ConnectorException {
        JCoFunction function = this.getFunction(destination, "MENU_AGR_TREE_READ_HIERARCHY");
        function.getImportParameterList().setValue("ACTIVITY_GROUP", id);
        // Only the TCODES table is needed
        JCoParameterList exportParameters = function.getTableParameterList();
        if (exportParameters != null) {
            // JCo does not transfer inactive table parameters, so turning off the unused tables
            // keeps the call's result small.
            exportParameters.setActive("URLS", false);
            exportParameters.setActive("TEXTS", false);
            exportParameters.setActive("ADD_DETAILS", false);
            exportParameters.setActive("NODES", false);
        }
        this.executeFunction(destination, function);
        List<String> tCodes = this.getColumnValues(function, "TCODES", "TCODE", "MENU_AGR_TREE_READ_HIERARCHY");
        return Util.isEmpty(tCodes) ? null : tCodes;
    }

    // Doubles single quotes so the value stays inside an Open SQL string literal
    private String escapeLiteral(String value) {
        // For example, "O'Neil" becomes "O''Neil". A null value stays null.
        return value == null ? null : value.replace("'", "''");
    }

/*
 * Builds one SAP user account record. It runs BAPI_USER_GET_DETAIL for the user, turns each
 * returned structure and table into attributes, and rewrites single-letter or single-digit codes
 * as readable text. It also reads extra rows from SAP tables and hands the merged attributes to
 * buildResourceObject. Every table read takes one of two paths: querySAPTableWithSPBAPI with
 * sailFMName when isSpFMPresent() is true, otherwise querySAPTable with a quoted WHERE clause.
 * Callers share the _isEntityExisting flag with buildAccountObject, which clears its one-shot
 * meaning after each use, and the df and licenseDateFormat fields, which are replaced on every
 * date read.
 */
    /**
     * Turns SAP field names such as "LANGU_P" or "USTYP" into the attribute keys used in the
     * account. Every lookup, put and remove below goes through it, so SAP field values and derived
     * text share one key per field.
     */
    /**
     * When true, buildAccountObject may report a user as deleted instead of building it; see the
     * check after the detail call.
     */
    /**
     * Language code put into the USR11 description lookup for profiles; when null or empty, "E" is
     * used.
     */
    /**
     * Switches role, profile and system reading to the three-call path: the
     * BAPI_USER_LOCACTGROUPS_READ and BAPI_USER_LOCPROFILES_READ functions plus the SYSTEMS table.
     * It is also passed to the license data read.
     */
    /**
     * When true, license attributes are never fetched, even if the schema defines "Contractual
     * User Type ID".
     */
    /**
     * Pattern used to parse the raw USR02 TRDAT value before it is reformatted as dd.MM.yyyy.
     */
    /**
     * Rebuilt from licenseDateFormatString on every date read, so its previous value is never
     * reused.
     */
    /**
     * Name of the function passed to querySAPTableWithSPBAPI on the isSpFMPresent() path; it also
     * appears in the debug messages.
     */
    /**
     * When true, the non-CUA branch skips building the "Profiles" list and its per-profile USR11
     * description queries.
     */
    /**
     * One-shot flag read by buildAccountObject. When false, a failed detail call becomes
     * ObjectNotFoundException, and in delta mode even a successful call yields a delete marker.
     * Both outcomes set it back to true, so a caller must clear it before each call it wants
     * handled this way.
     */

    /**
     * Reads the TCODE column of AGR_TCODES for rows whose AGR_NAME equals attrName. Returns null
     * rather than an empty list when nothing comes back, so callers must check for null.
     */
    protected List<String> getTcodesFromTable(JCoDestination destination, String attrName) throws ConnectorException {
        List<String> tcodeList = new ArrayList<>();
        String tableName = "AGR_TCODES";
        List<String> fields = new ArrayList<>();
        fields.add("TCODE");

        List<String> tables;
        if (isSpFMPresent()) {
            // Template for the SPBAPI path: placeholders paired with the field named in
            // listConditionField and the single value list that follows, so the filter is AGR_NAME
            // equal to attrName.
            String listQuery = "?? EQ &&";
            String listConditionField = "AGR_NAME";
            List<List<String>> listConditionValue = new ArrayList<>();
            listConditionValue.add(Collections.singletonList(attrName));
            if (log.isDebugEnabled()) {
                log.debug("Executing " + sailFMName + " call to " + tableName + " table");
            }
            // The delimiter argument is null here because only one column, TCODE, is requested.
            tables = querySAPTableWithSPBAPI(destination, tableName, listConditionValue, fields, null, sailFMName, listQuery, listConditionField, new SingleFieldConditionQueryForSPBAPI());
        }
        else {
            List<String> conditions = new ArrayList<>();
            // The value is embedded in a literal WHERE clause, so its quotes are doubled first; a
            // role name holding a quote would otherwise end the string early.
            conditions.add("AGR_NAME = '" + escapeQuotes(attrName) + "'");
            if (log.isDebugEnabled()) {
                log.debug("Executing RFC_READ_TABLE call to " + tableName + " table");
            }
            tables = querySAPTable(destination, tableName, conditions, fields, "DATA", null);
        }

        // An empty or null result is normalised to null; a non-empty list is returned as is.
        if (Util.isEmpty(tables)) {
            tcodeList = null;
        }
        else {
            tcodeList = tables;
        }

        return tcodeList;
    }


    /**
     * Doubles each single quote for use inside a quoted SAP condition; for example O'NEIL becomes
     * O''NEIL. Null passes through as null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Returns the "clientLanguage" connector attribute, or "EN" when that attribute is missing or
     * empty.
     */
    protected String getLanguage() {
        String language = getStringAttribute("clientLanguage");
        if (Util.isNullOrEmpty(language)) {
            language = "EN";
        }
        return language;
    }


    /**
     * Builds the ResourceObject for user name. It fetches the user's details once, then merges
     * attributes in a fixed order: address, license data, user name, logon data, parameters,
     * defaults, SNC, reference user, communication lists, alias, company, groups, admin or USR02
     * date, lock flags, then roles and profiles. Because putAll runs in that order, a key in a
     * later structure replaces the same key from an earlier one. May return a delete-marker object
     * in delta mode, or throw ObjectNotFoundException when the user is missing and
     * _isEntityExisting was false.
     */
    private ResourceObject buildAccountObject(JCoDestination destination, Schema schema, String name, Map<String, Object> currentValues, Map<String, Object> requestState) throws ConnectorException {
        List<String> schemaFields = schema.getAttributeNames();
        Attributes accountAttributes = null;

        // This single call supplies every structure and table read below, except the CUA role and
        // profile reads and the table queries.
        JCoFunction userDetails = getFunction(destination, "BAPI_USER_GET_DETAIL");  //BAPI to fetch details of one user

        JCoParameterList imports = userDetails.getImportParameterList();
        imports.setValue("USERNAME", name);

        JCoParameterList exports = userDetails.getExportParameterList();
        // LASTMODIFIED is marked inactive before execution, so it is not requested from SAP.
        exports.setActive("LASTMODIFIED", false);
        

        accountAttributes = new Attributes();
        boolean exists = true;

        // A ConnectorException from this call means either a real failure or an absent user;
        // _isEntityExisting decides which it is.
        try {
            executeFunctionForTable(destination, userDetails, null);

            // In delta aggregation an entity not flagged as existing is reported as deleted
            if(_isDeltaAggregation && !_isEntityExisting)   {
				// The delete marker carries only the identity and the delete flag. No attributes
				// are read, and the flag is set back to true before returning.
				ResourceObject resourceObject = new ResourceObject();
				resourceObject.setIdentity(name);
				resourceObject.setDelete(true);
				_isEntityExisting = true;
				return resourceObject;
			}

        }
        catch (ConnectorException cex) {
            // With the flag true, any failure of the detail call is passed on unchanged to the
            // caller.
            if (_isEntityExisting) {
                throw cex;
            }
            if (log.isDebugEnabled()) {
                log.debug("Entity does not exist " + name);
            }
            // The flag is reset here as well, so only the first failed lookup after clearing it is
            // turned into a not-found.
            exists = false;
            _isEntityExisting = true;
        }
        // ObjectNotFoundException is used here rather than the original exception, so callers can
        // tell a missing user from a connector error.
        if (!exists) {
            throw new ObjectNotFoundException("Object Not Found " + name);
        }

		// User Personal Data
		JCoStructure address = userDetails.getExportParameterList().getStructure("ADDRESS");
		Attributes userAttributes = null;
		if (address != null) {
			// The address structure becomes the personal data attributes; its language code is
			// rewritten before they are merged.
			userAttributes = buildAttributesFromStructure(address);
			// LANGU_P holds a one-character language code that the chain below turns into a name;
			// for example "D" becomes "German" and "1" becomes "Chinese". Case matters: "a" and
			// "A" map to different languages. A code not listed is kept unchanged.
			String languageValue = userAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("LANGU_P"));

			if (Util.isNotNullOrEmpty(languageValue)) {
                if (languageValue.equals("a")) {
                    languageValue = "Afrikaans";
                }
                else if (languageValue.equals("A")) {
                    languageValue = "Arabic";
                }
                else if (languageValue.equals("W")) {
                    languageValue = "Bulgarian";
                }
                else if (languageValue.equals("c")) {
                    languageValue = "Catalan";
                }
                else if (languageValue.equals("1")) {
                    languageValue = "Chinese";
                }
                else if (languageValue.equals("M")) {
                    languageValue = "Chinese traditional";
                }
                else if (languageValue.equals("6")) {
                    languageValue = "Croatian";
                }
                else if (languageValue.equals("Z")) {
                    languageValue = "Customer reserve";
                }
                else if (languageValue.equals("C")) {
                    languageValue = "Czech";
                }
                else if (languageValue.equals("K")) {
                    languageValue = "Danish";
                }
                else if (languageValue.equals("N")) {
                    languageValue = "Dutch";
                }
                else if (languageValue.equals("E")) {
                    languageValue = "English";
                }
                else if (languageValue.equals("9")) {
                    languageValue = "Estonian";
                }
                else if (languageValue.equals("U")) {
                    languageValue = "Finnish";
                }
                else if (languageValue.equals("F")) {
                    languageValue = "French";
                }
                else if (languageValue.equals("D")) {
                    languageValue = "German";
                }
                else if (languageValue.equals("G")) {
                    languageValue = "Greek";
                }
                else if (languageValue.equals("B")) {
                    languageValue = "Hebrew";
                }
                else if (languageValue.equals("H")) {
                    languageValue = "Hungarian";
                }
                else if (languageValue.equals("b")) {
                    languageValue = "Icelandic";
                }
                else if (languageValue.equals("i")) {
                    languageValue = "Indonesian";
                }
                else if (languageValue.equals("I")) {
                    languageValue = "Italian";
                }
                else if (languageValue.equals("J")) {
                    languageValue = "Japanese";
                }
                else if (languageValue.equals("3")) {
                    languageValue = "Korean";
                }
                else if (languageValue.equals("Y")) {
                    languageValue = "Latvian";
                }
                else if (languageValue.equals("X")) {
                    languageValue = "Lithuanian";
                }
                else if (languageValue.equals("7")) {
                    languageValue = "Malay";
                }
                else if (languageValue.equals("O")) {
                    languageValue = "Norwegian";
                }
                else if (languageValue.equals("L")) {
                    languageValue = "Polish";
                }
                else if (languageValue.equals("P")) {
                    languageValue = "Portugese";
                }
                else if (languageValue.equals("4")) {
                    languageValue = "Romanian";
                }
                else if (languageValue.equals("R")) {
                    languageValue = "Russian";
                }
                else if (languageValue.equals("0")) {
                    languageValue = "Serbian";
                }
                else if (languageValue.equals("d")) {
                    languageValue = "Serbian (Latin)";
                }
                else if (languageValue.equals("Q")) {
                    languageValue = "Slovak";
                }
                else if (languageValue.equals("5")) {
                    languageValue = "Slovenian";
                }
                else if (languageValue.equals("S")) {
                    languageValue = "Spanish";
                }
                else if (languageValue.equals("V")) {
                    languageValue = "Swedish";
                }
                else if (languageValue.equals("2")) {
                    languageValue = "Thai";
                }
                else if (languageValue.equals("T")) {
                    languageValue = "Turkish";
                }
                else if (languageValue.equals("8")) {
                    languageValue = "Ukrainian";
                }
				// Written back under the same mapped key, so the readable name replaces the code.
				userAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("LANGU_P"), languageValue);
			}
			else {
			    // An empty or missing code removes the key rather than storing an empty value.
			    userAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("LANGU_P"));
            }

			//Above data added in the userAttributes as these are sub attributes of User Personal Data Object
			accountAttributes.putAll(userAttributes);
		}

		// Contractual User Type ID
		if (!_skipLicenseData && (schema.getAttributeDefinition("Contractual User Type ID") != null)) {
            // The escaped name is used only for the license lookup; the detail call above used the
            // raw name.
            String tempName = escapeSpecialCharactor(name);

            // Reading license data is an extra round trip per user, which is why it is guarded by
            // _skipLicenseData and by the schema test.
            Attributes licenseAttributes = getLicenseDataOfUser(destination, tempName, _isCUASystem, userDetails);

			accountAttributes.putAll(licenseAttributes);
		}

		// Put after the address and license merges so that neither of them can replace it. The
		// logon and later structures are merged after this point and could still replace it.
		accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("USERNAME"), name);

        // Logon data
        JCoStructure logonData = exports.getStructure("LOGONDATA");
        // Logon data supplies USTYP, the user type code; for example "A" becomes "Dialog" and "L"
        // becomes "Reference (Logon not possible)". Other codes are stored unchanged.
        if (logonData != null) {
            Attributes defaultAttributes = null;
            defaultAttributes = buildAttributesFromStructure(logonData);
            String userType = null;

            //user type
            userType = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("USTYP"));
            if (Util.isNotNullOrEmpty(userType)) {
                //getting value of Icon - user type
                String iconUserType = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("USTYP"));

                //Comparing value of Icon User Type and placing equivalents attributes corresponding to the Value of user type attribute.
                if (iconUserType.equals("A") ) {
                    iconUserType = "Dialog";
                }
                else if (iconUserType.equals("B")) {
                    iconUserType = "System";
                }
                else if (iconUserType.equals("C") ) {
                    iconUserType = "Communications Data";
                }
                else if (iconUserType.equals("L")) {
                    iconUserType = "Reference (Logon not possible)";
                }
                else if (iconUserType.equals("S")) {
                    iconUserType = "Service";
                }
                //Replacing User Type attribute value with equivalent values in the LogonData Attributes.
                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("USTYP"), iconUserType);
            }
            else {
                // An empty user type is dropped rather than kept as an empty string.
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("USTYP"));
            }
            //logon data added in the accountAttributes
            accountAttributes.putAll(defaultAttributes);
        }

        // Parameter IDs
        if (schemaFields.contains("Parameters")) {
            // PARAMETER1 is read only when the schema asks for "Parameters", and the key is set
            // only when at least one value comes back.
            JCoTable parameters = getTable(userDetails, "PARAMETER1");

            List<String> parameterList = getParametersList(parameters);
            if (Util.size(parameterList) > 0) {
                accountAttributes.put("Parameters", parameterList);
            }
        }

        // The DEFAULTS structure is mapped field by field. CATTKENNZ "X"/"*" becomes Yes/No, DATFM
        // code "1" becomes "DD.MM.YYYY", and DCPFM "X" becomes "1,234,567.89". Each empty field is
        // removed before the merge.
        JCoStructure defaults = exports.getStructure("DEFAULTS");

        if (defaults != null) {
            Attributes defaultAttributes = null;
            defaultAttributes = buildAttributesFromStructure(defaults);
            String value = null;

            //Check box indicator - CATTKENNZ
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("CATTKENNZ"));

            //Comparing value of Icon - Check box indicator and placing equivalents boolean values corresponding to the Value of CATTKENNZ attribute.
            if (Util.isNotNullOrEmpty(value)) {
                // Values other than "X" and "*" pass through unchanged.
                if (value.equals("X")) {
                    value = "Yes";
                }
                else if (value.equals("*")) {
                    value = "No";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("CATTKENNZ"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("CATTKENNZ"));
            }

            //date format - DATFM

            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("DATFM"));
            if (Util.isNotNullOrEmpty(value)) {
                // DATFM codes "1" to "9" and "A" to "C" map to pattern descriptions; any other
                // code is stored as is.
                if (value.equals("1")) {
                    value = "DD.MM.YYYY";
                }
                else if (value.equals("2")) {
                    value = "MM/DD/YYYY";
                }
                else if (value.equals("3")) {
                    value = "MM-DD-YYYY";
                }
                else if (value.equals("4")){
                    value = "YYYY.MM.DD";
                }
                else if (value.equals("5")) {
                    value = "YYYY/MM/DD";
                }
                else if (value.equals("6")) {
                    value =  "YYYY-MM-DD";
                }
                else if (value.equals("7")) {
                    value = "GYY.MM.DD (Japanese Date)";
                }
                else if (value.equals("8")) {
                    value = "GYY/MM/DD (Japanese Date)";
                }
                else if (value.equals("9")) {
                    value = "GYY-MM-DD (Japanese Date)";
                }

                else if (value.equals("A")) {
                    value = "YYYY/MM/DD (Islamic Date 1)";
                }
                else if (value.equals("B")) {
                    value = "YYYY/MM/DD (Islamic Date 2)";
                }
                else if (value.equals("C")) {
                    value = "YYYY/MM/DD (Iranian Date)";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("DATFM"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("DATFM"));
            }

            //decimal notation - DCPFM
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("DCPFM"));
            if (Util.isNotNullOrEmpty(value)) {
                // "*", "X" and "Y" name the three decimal notations by example; for instance "Y"
                // becomes "1 234 567,89".
                if (value.equals("*")) {
                    value = "1.234.567,89";
                }
                else if (value.equals("X")) {
                    value = "1,234,567.89";
                }
                else if (value.equals("Y")) {
                    value = "1 234 567,89";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("DCPFM"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("DCPFM"));
            }

            //logon language - LANGU

            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("LANGU"));
            // The logon language uses the same code-to-name table as LANGU_P above. A change to
            // one chain has to be repeated in the other to keep the two attributes consistent.
            if (Util.isNotNullOrEmpty(value)) {
                //the following code block similar to Language mappings in personal data
                if (value.equals("a")) {
                    value = "Afrikaans";
                }
                else if (value.equals("A")) {
                    value = "Arabic";
                }
                else if (value.equals("W")) {
                    value = "Bulgarian";
                }
                else if (value.equals("c")) {
                    value = "Catalan";
                }
                else if (value.equals("1")) {
                    value = "Chinese";
                }
                else if (value.equals("M")) {
                    value = "Chinese traditional";
                }
                else if (value.equals("6")) {
                    value = "Croatian";
                }
                else if (value.equals("Z")) {
                    value = "Customer reserve";
                }
                else if (value.equals("C")) {
                    value = "Czech";
                }
                else if (value.equals("K")) {
                    value = "Danish";
                }
                else if (value.equals("N")) {
                    value = "Dutch";
                }
                else if (value.equals("E")) {
                    value = "English";
                }
                else if (value.equals("9")) {
                    value = "Estonian";
                }
                else if (value.equals("U")) {
                    value = "Finnish";
                }
                else if (value.equals("F")) {
                    value = "French";
                }
                else if (value.equals("D")) {
                    value = "German";
                }
                else if (value.equals("G")) {
                    value =  "Greek";
                }
                else if (value.equals("B")) {
                    value = "Hebrew";
                }
                else if (value.equals("H")) {
                    value =  "Hungarian";
                }
                else if (value.equals("b")) {
                    value =  "Icelandic";
                }
                else if (value.equals("i")) {
                    value =  "Indonesian";
                }
                else if (value.equals("I")) {
                    value =  "Italian";
                }
                else if (value.equals("J")) {
                    value =  "Japanese";
                }
                else if (value.equals("3")) {
                    value =   "Korean";
                }
                else if (value.equals("Y")) {
                    value =  "Latvian";
                }
                else if (value.equals("X")) {
                    value =  "Lithuanian";
                }
                else if (value.equals("7")) {
                    value =  "Malay";
                }
                else if (value.equals("O")) {
                    value =  "Norwegian";
                }
                else if (value.equals("L")) {
                    value =  "Polish";
                }
                else if (value.equals("P")) {
                    value =   "Portugese";
                }
                else if (value.equals("4")) {
                    value =  "Romanian";
                }
                else if (value.equals("R")) {
                    value =  "Russian";
                }
                else if (value.equals("0")) {
                    value =  "Serbian";
                }
                else if (value.equals("d")) {
                    value =   "Serbian (Latin)";
                }
                else if (value.equals("Q")) {
                    value =   "Slovak";
                }
                else if (value.equals("5")) {
                    value =  "Slovenian";
                }
                else if (value.equals("S")) {
                    value =  "Spanish";
                }
                else if (value.equals("V")) {
                    value =   "Swedish";
                }
                else if (value.equals("2")) {
                    value =   "Thai";
                }
                else if (value.equals("T")) {
                    value =  "Turkish";
                }
                else if (value.equals("8")) {
                    value =  "Ukrainian";
                }
                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("LANGU"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("LANGU"));
                // Also removed from accountAttributes, so a value already merged under the LANGU
                // key does not survive when the logon language is empty.
                accountAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("LANGU"));
            }

            //spool parameters
            //value of spool parameters: Delete After Output
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("SPDA"));
            if (Util.isNotNullOrEmpty(value)) {
                // SPDA uses "D" for Yes and "K" for No; SPDB below uses "G" for Yes and "H" for
                // No. Any other letter is kept.
                if (value.equals("D")) {
                    value = "Yes";
                }
                else if (value.equals("K")) {
                    value = "No";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("SPDA"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("SPDA"));
            }

            //Value of spool parameters for Print Immediately.
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("SPDB"));
            if (Util.isNotNullOrEmpty(value)) {
                if (value.equals("G")) {
                    value = "Yes";
                }
                else if (value.equals("H")) {
                    value = "No";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("SPDB"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("SPDB"));
            }

            //time format - TIMEFM
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("TIMEFM"));
            if (Util.isNotNullOrEmpty(value)) {
                // TIMEFM "0" to "4" become descriptions with an example time; for instance "1"
                // becomes the 12-hour PM form.
                if (value.equals("0")) {
                    value = "24 Hour Format (Example: 12:05:10)";
                }
                else if (value.equals("1")) {
                    value = "12 Hour Format (Example:12:05:10 PM)";
                }
                else if (value.equals("2")) {
                    value = "12 Hour Format (Example: 12:05:10 pm)";
                }
                else if (value.equals("3")) {
                    value ="Hours from 0 to 11 (Example:00:05:10 PM)";
                }
                else if (value.equals("4")) {
                    value = "Hours from 0 to 11 (Example: 00:05:10 pm)";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("TIMEFM"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("TIMEFM"));
            }

            // Defaults are merged after the logon data, so a key present in both takes the
            // defaults value.
            accountAttributes.putAll(defaultAttributes);
        }

        // getStructure is called with false for the optional structures (SNC, REF_USER, ADMINDATA,
        // ISLOCKED); each is handled only when it returns non-null.
        JCoStructure snc = getStructure(userDetails, "SNC", false);

        if (snc != null) {
            Attributes sncAttributes = buildAttributesFromStructure(snc);
            String value = null;
            value = sncAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("PNAME"));

            // A non-empty PNAME is written back unchanged; only the empty case changes the map, by
            // removing the key.
            if (Util.isNotNullOrEmpty(value)) {

                value = sncAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("PNAME"));

                sncAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("PNAME"), value);
            }
            else {
                sncAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("PNAME"));
            }

            //GUI Support
            value = sncAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"));
            // GUIFLAG "X" stores Boolean true directly in accountAttributes before the SNC
            // attributes are merged under their keys.
            if (Util.isNotNullOrEmpty(value)) {
                value = sncAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"));

                if (value.equals("X")) {
                    accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"), new Boolean(true));
                }
                else if (value.equals("")) {
                    accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"), new Boolean(false));
                }

            }
            else {
                sncAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"));
            }

            // Merged after the GUIFLAG handling, so a GUIFLAG entry left in sncAttributes is
            // written over the Boolean placed just above.
            accountAttributes.putAll(sncAttributes);
        }

        // REF_USER is copied across with its empty entry removed; a non-empty value is left as it
        // is.
        JCoStructure refUser = getStructure(userDetails, "REF_USER", false);
        Attributes refUserAttr = null;


        if (refUser != null) {
            refUserAttr = buildAttributesFromStructure(refUser);
            String value = null;
            value = refUserAttr.getString(ATTRIBUTE_MAPPER.getDisplayName("REF_USER"));

            if (Util.isNotNullOrEmpty(value)) {
                value = refUserAttr.getString(ATTRIBUTE_MAPPER.getDisplayName("REF_USER"));
                refUserAttr.put(ATTRIBUTE_MAPPER.getDisplayName("REF_USER"), value);
            }
            else {
                refUserAttr.remove(ATTRIBUTE_MAPPER.getDisplayName("REF_USER"));
            }

            accountAttributes.putAll(refUserAttr);
        }

        // Communication Data

        if (schemaFields.contains("Remote Communication List")) {
            // Each communication list is read only when its attribute name is in the schema, using
            // getColumnValues on one table and column. The key is set only when the list is
            // non-empty, so an account with no entries lacks the key rather than holding an empty
            // list.
            List<String> notesList = getColumnValues(userDetails, "ADDCOMREM", "COMM_NOTES", "BAPI_USER_GET_DETAIL");
            if (Util.size(notesList) > 0) {
                accountAttributes.put("Remote Communication List", notesList);
            }
        }

        if (schemaFields.contains("Fax List")) {
            List<String> faxList = getColumnValues(userDetails, "ADDFAX", "FAX", "BAPI_USER_GET_DETAIL");
            if (Util.size(faxList) > 0) {
                accountAttributes.put("Fax List", faxList);
            }
        }

        if (schemaFields.contains("Pager SMS List")) {
            JCoTable pageTable = getTable(userDetails, "ADDPAG");

            // The pager table becomes strings of type and number joined by "#"; for example type
            // "SMS" and number "12345" give "SMS#12345".
            if (pageTable != null) {
            	List<String> pagerList = new ArrayList<>();

                for (int i = 0; i < pageTable.getNumRows(); i++) {
                    pageTable.setRow(i);

                    String pagerTypeVal =  pageTable.getString("PAGER_TYPE");
                    String pagerVal = pageTable.getString("PAGER");

                    // A row missing either part is skipped, so no entry ever has an empty side of
                    // the "#".
                    if (Util.isNotNullOrEmpty(pagerTypeVal) && Util.isNotNullOrEmpty(pagerVal)) {
                        pagerList.add(pagerTypeVal + "#" + pagerVal);
                    }
                }
                if (Util.size(pagerList) > 0) {
                    accountAttributes.put("Pager SMS List", pagerList);
                }
            }
        }

        if (schemaFields.contains("Printer List")) {
            List<String> printList = getColumnValues(userDetails, "ADDPRT", "PRINT_DEST", "BAPI_USER_GET_DETAIL");
            if (Util.size(printList) > 0) {
                accountAttributes.put("Printer List", printList);
            }
        }

        if (schemaFields.contains("Remote Function Call List")) {
           List<String> rfcList = getColumnValues(userDetails, "ADDRFC", "LOG_DEST", "BAPI_USER_GET_DETAIL");
   			if (Util.size(rfcList) > 0) {
               accountAttributes.put("Remote Function Call List", rfcList);
   			}
        }

        if (schemaFields.contains("Remote Mail List")) {
           List<String> mailList = getColumnValues(userDetails, "ADDRML", "R_MAIL", "BAPI_USER_GET_DETAIL");
   			if (Util.size(mailList) > 0) {
               accountAttributes.put("Remote Mail List", mailList);
   			}
        }

        if (schemaFields.contains("E-Mail List")) {
            List<String> smtpList = getColumnValues(userDetails, "ADDSMTP", "E_MAIL", "BAPI_USER_GET_DETAIL");
            if (Util.size(smtpList) > 0) {
                accountAttributes.put("E-Mail List", smtpList);
            }
        }

        if (schemaFields.contains("Telephone List")) {
           List<String> telList = getColumnValues(userDetails, "ADDTEL", "TELEPHONE", "BAPI_USER_GET_DETAIL");
   			if (Util.size(telList) > 0) {
               accountAttributes.put("Telephone List", telList);
   			}
        }

        if (schemaFields.contains("Telex List")) {
           List<String> telexList = getColumnValues(userDetails, "ADDTLX", "TELEX_NO", "BAPI_USER_GET_DETAIL");
   			if (Util.size(telexList) > 0) {
               accountAttributes.put("Telex List", telexList);
   			}
        }

        if (schemaFields.contains("Teletex List")) {
            List<String> ttxList = getColumnValues(userDetails, "ADDTTX", "TELETEX", "BAPI_USER_GET_DETAIL");

            if (Util.size(ttxList) > 0) {
                accountAttributes.put("Teletex List", ttxList);
            }
        }

        if (schemaFields.contains("URL Homepage List")) {
            JCoTable uriTable = getTable(userDetails, "ADDURI");

            // The same type#value joining as for pagers, built from the URI_TYPE and URI columns.
            if (uriTable != null) {
                List<String> uriList = new ArrayList<>();

                for (int i = 0; i < uriTable.getNumRows(); i++) {
                    uriTable.setRow(i);

                    String uriTypeVal =  uriTable.getString("URI_TYPE");
                    String uriVal = uriTable.getString("URI");

                    if (Util.isNotNullOrEmpty(uriTypeVal) && Util.isNotNullOrEmpty(uriVal)) {
                        uriList.add(uriTypeVal + "#" + uriVal);
                    }
                }

                if (Util.size(uriList) > 0) {
                    accountAttributes.put("URL Homepage List", uriList);
                }
            }
        }

        if (schemaFields.contains("X.400 List")) {
            List<String> x400List = getColumnValues(userDetails, "ADDX400", "ORGANIZATN", "BAPI_USER_GET_DETAIL");

            if (Util.size(x400List) > 0) {
                accountAttributes.put("X.400 List", x400List);
            }
        }

        //adding complex attributes
        //User Alias
        if (schemaFields.contains(ATTRIBUTE_MAPPER.getDisplayName("USERALIAS"))) {
            // The alias and company structures are read only when the schema contains their mapped
            // display names. Their fields are merged as they come back, without any code mapping.
            JCoStructure aliasStructure = userDetails.getExportParameterList().getStructure("ALIAS");
            Attributes aliasAttr = buildAttributesFromStructure(aliasStructure);
            accountAttributes.putAll(aliasAttr);
        }
        //Company data
        if(schemaFields.contains(ATTRIBUTE_MAPPER.getDisplayName("COMPANY"))) {
            JCoStructure aliasStructure = userDetails.getExportParameterList().getStructure("COMPANY");
            Attributes aliasAttr = buildAttributesFromStructure(aliasStructure);
            accountAttributes.putAll(aliasAttr);
        }


        // User Groups
        if (schemaFields.contains("User Groups")) {
            // The USERGROUP column of GROUPS becomes "User Groups" only when at least one group is
            // returned.
            List<String> userGroupsList = getColumnValues(userDetails, "GROUPS", "USERGROUP", "BAPI_USER_GET_DETAIL");

            if (Util.size(userGroupsList) > 0) {
                accountAttributes.put("User Groups", userGroupsList);
            }
        }

        // When ADMINDATA comes back, its fields are merged directly. Otherwise the TRDAT date is
        // read from USR02 by user name.
        JCoStructure adminData = getStructure(userDetails, "ADMINDATA", false);
        if(adminData != null){
            Attributes accAttr = buildAttributesFromStructure(adminData);
            accountAttributes.putAll(accAttr);
        } else if (adminData == null) {
            //no ADMINDATA structure: read the last logon date from table USR02
            List<String> conditions = new ArrayList<>();
            // The name is escaped with escapeSpecialCharactor before it goes into the BNAME
            // condition and the SPBAPI value list.
            String tempName = escapeSpecialCharactor(name);

            conditions.add("BNAME = '" + tempName + "'");
            List<String> trdat = new ArrayList<String>();
            String _field = "TRDAT";
            trdat.add(_field);
            List<String> tables = null;
            // The same two query paths as elsewhere: a single BNAME condition through SPBAPI, or a
            // quoted WHERE clause through querySAPTable.
            if (isSpFMPresent()) {
                String listQuery = "?? EQ &&";
                String listConditionField = "BNAME";
                List<List<String>> listConditionValue = new ArrayList<>();
                listConditionValue.add(Collections.singletonList(tempName));
                if (log.isDebugEnabled()) {
                    log.debug("Executing " + sailFMName + " call to USR02 table");
                }
                tables = querySAPTableWithSPBAPI(destination, "USR02", listConditionValue, trdat, null, sailFMName, listQuery, listConditionField, new SingleFieldConditionQueryForSPBAPI());
            }
            else {
                if (log.isDebugEnabled()) {
                    log.debug("Executing RFC_READ_TABLE call to USR02 table");
                }
                tables = querySAPTable(destination, "USR02", conditions, trdat, "DATA");
            }
            // Every returned row is written to the same TRDAT key, so when several rows come back
            // the last one wins.
            if (!Util.isEmpty(tables)){
                for (String licdate : tables) {
                    String licStrDate = licdate;
                    if (Util.isNotNullOrEmpty(licStrDate)) {
                        // df and licenseDateFormat are fields reassigned here on each row, so this
                        // method changes shared instance state while formatting.
                        df = new SimpleDateFormat(licenseDateFormatString);
                        Date strDate ;
                        try{
                        licenseDateFormat = new SimpleDateFormat ("dd.MM.yyyy");
                        // An all-zero date cannot be parsed, so it is stored as the literal
                        // "00.00.0000" instead.
                        if (licStrDate.equalsIgnoreCase("00000000")) {
                            licStrDate = "00.00.0000";
                            accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("TRDAT"), licStrDate);
                        }else {
                            // Parsed with licenseDateFormatString and written again as dd.MM.yyyy.
                            strDate = df.parse(licStrDate);
                            accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("TRDAT"), licenseDateFormat.format(strDate));
                        }
                        } catch (ParseException pe) {
                            // A value that fails to parse is logged, and TRDAT is left unset for
                            // that row; reading the account goes on.
                            if (log.isErrorEnabled()) {
                                log.error("\nException occured. ",pe);
                            }
                        }
                    }

                }
            }
        }

        //locked data
        JCoStructure isLocked = getStructure(userDetails, "ISLOCKED", false);
        // Lock flags come as "L" markers in ISLOCKED. nullSafeCompareTo lets a missing field count
        // as not set instead of throwing.
        if(isLocked != null){
            Attributes attrData = buildAttributesFromStructure(isLocked);
            boolean isDisabled = false;
            boolean isLocked2 = false;
            if(attrData != null) {
                String lockedState = attrData.getString("LOCAL_LOCK");
                // Either a local or a global lock marks the account disabled; both set the same
                // single flag.
                if (Util.nullSafeCompareTo("L", lockedState) == 0)
                    isDisabled = true;
                String globalLockedState = attrData.getString("GLOB_LOCK");
                if (Util.nullSafeCompareTo("L", globalLockedState) == 0)
                    isDisabled = true;
                // IIQDisabled is put only when true, so an enabled account has no such key rather
                // than false.
                if (isDisabled)
                    accountAttributes.put("IIQDisabled", new Boolean(true));

                // A lock from wrong logon attempts is reported separately, as IIQLocked, and also
                // only when true.
                String wrngLoginState = attrData.getString("WRNG_LOGON");
                if (Util.nullSafeCompareTo("L", wrngLoginState) == 0)
                    isLocked2 = true;
                // NO_USER_PW "L" sets true under the CODVN mapped key.
                String noPwState = attrData.getString("NO_USER_PW");
                if (Util.nullSafeCompareTo("L", noPwState) == 0)
                    accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("CODVN"), new Boolean(true));

                if (isLocked2)
                    accountAttributes.put("IIQLocked", new Boolean(true));
            }
        }

        // CUA systems read roles and profiles through two more function calls per user. Other
        // systems take roles from the detail call's ACTIVITYGROUPS table and profiles from its
        // PROFILES table.
        if (_isCUASystem) {
            //System assignement
            if (schemaFields.contains("Systems")) {
                List<String> systemList = getColumnValues(userDetails, "SYSTEMS", "SUBSYSTEM", "BAPI_USER_GET_DETAIL");

                if (Util.size(systemList) > 0) {
                    accountAttributes.put("Systems", systemList);
                }
            }

            //Reading role assignment of the users.
            if (schemaFields.contains("Roles")) {
                // A second function execution, made only when the schema has "Roles"; its
                // ACTIVITYGROUPS table feeds both the role names and the role details.
                JCoFunction roleDetails = getFunction(destination, "BAPI_USER_LOCACTGROUPS_READ");

                JCoParameterList imports_roles = roleDetails.getImportParameterList();
                imports_roles.setValue("USERNAME", name);

                executeFunction(destination, roleDetails);

                // "Roles" and "Role Details" are set independently, each only when its result is
                // not empty.
                List<String> roleNames = buildCUARoleNames(roleDetails, "ACTIVITYGROUPS");
                if (Util.size(roleNames) > 0) {
                    accountAttributes.put("Roles", roleNames);
                }
                List<?> details = getRoleDetails(roleDetails, "ACTIVITYGROUPS", requestState);
                if (!Util.isEmpty(details)) {
                    accountAttributes.put("Role Details", details);
                }
            }

            if (schemaFields.contains("Profiles")) {
                // Profiles on CUA come from their own call and are used without looking up
                // descriptions.
                JCoFunction profileDetails = getFunction(destination, "BAPI_USER_LOCPROFILES_READ");

                JCoParameterList imports_profile = profileDetails.getImportParameterList();
                imports_profile.setValue("USERNAME", name);

                executeFunction(destination, profileDetails);

                List<String> profileNames = buildCUAProfileNames(profileDetails, "PROFILES");
                if (Util.size(profileNames) > 0) {
                    accountAttributes.put("Profiles", profileNames);
                }
            }
        } else {
            if (schemaFields.contains("Roles")) {
                // Role names come from the AGR_NAME column, with ORG_FLAG also passed to
                // getDirectRoles.
                List<String> roleNames = getDirectRoles(userDetails, "ACTIVITYGROUPS", "AGR_NAME", "ORG_FLAG");

                if (Util.size(roleNames) > 0) {
                    accountAttributes.put("Roles", roleNames);
                }

                // requestState is passed to getRoleDetails here and in the CUA branch, so role
                // details may rely on state kept across calls.
                List<?> details = getRoleDetails(userDetails, "ACTIVITYGROUPS", requestState);
                if (Util.size(details) > 0) {
                    accountAttributes.put("Role Details", details);
                }

                // Runs only when the caller put a "Child Roles" entry into requestState. The
                // call's return value is unused, so any result reaches the caller through
                // requestState alone.
                if (!Util.isEmpty(requestState) && requestState.containsKey("Child Roles")) {
                    getMultiColumnValues(userDetails, "ACTIVITYGROUPS", "AGR_NAME", "ORG_FLAG", requestState);
                }
            }

            // Profile text lookups cost one table query per profile, and setting
            // skipWhenSAPOnCloud removes the whole step.
            if (!skipWhenSAPOnCloud) {
                JCoTable profileTable = getTable(userDetails, "PROFILES");
                if (profileTable != null) {
                    List<String> profileList = new ArrayList<>();

                    for (int i = 0; i < profileTable.getNumRows(); i++) {
                        profileTable.setRow(i);

                        String type = profileTable.getString("BAPITYPE");
                        if (Util.isNotNullOrEmpty(type)) {
                            // Rows with an empty type or type "G" (in any case) are left out of
                            // the profile list entirely.
                            if (!type.equalsIgnoreCase("G")) {
                                List<String> descriptionList = new ArrayList<>();
                                List<String> conditionList = new ArrayList<>();
                                String description = null;
                                String profileValue = profileTable.getString("BAPIPROF");

                                String field = "PTEXT";
                                descriptionList.add(field);
                                // Profile name and language make a two-part filter. The RFC path
                                // uses two quoted conditions; the SPBAPI path uses a template with
                                // two placeholders, fields "PROFN/LANGU", and value lists in that
                                // same order.
                                String profileCondition = "PROFN = '" + escapeQuotes(profileValue) + "'";
                                String listQuery = "?? EQ && AND ?? EQ &&";
                                String listConditionField = "PROFN/LANGU";
                                List<List<String>> listConditionValue = new ArrayList<>();
                                listConditionValue.add(Collections.singletonList(profileValue));
                                conditionList.add(profileCondition);

                                // The language value must be added after the profile value so the
                                // second value list pairs with LANGU.
                                if (Util.isNotNullOrEmpty(_descriptionLanguage)) {
                                    String languageCondition = "LANGU = '" + _descriptionLanguage + "'";
                                    conditionList.add(languageCondition);
                                    listConditionValue.add(Collections.singletonList(_descriptionLanguage));
                                } else {
                                    String languageCondition = "LANGU = 'E'";
                                    conditionList.add(languageCondition);
                                    listConditionValue.add(Collections.singletonList("E"));
                                }

                                List<String> tables = null;
                                if (isSpFMPresent()) {
                                    if(log.isDebugEnabled()) {
                                        log.debug("Executing " + sailFMName + " call to USR11 table");
                                    }
                                    // The multi-field condition builder is used here because the
                                    // filter spans two fields; the single-field builder elsewhere
                                    // handles one.
                                    tables = querySAPTableWithSPBAPI(destination, "USR11", listConditionValue, descriptionList, "#", sailFMName, listQuery, listConditionField, new MultiFieldQueryForSPBAPI());
                                }
                                else {
                                    if(log.isDebugEnabled()) {
                                        log.debug("Executing RFC_READ_TABLE call to USR11 table");
                                    }
                                    tables = querySAPTable(destination, "USR11", conditionList, descriptionList, "DATA", "#");
                                }

                                // Only the first returned PTEXT row is used as the description.
                                if (!Util.isEmpty(tables)) {
                                    description = tables.get(0);
                                }
                                if (log.isDebugEnabled()) {
                                    log.debug("Description of profile " + profileValue + " is " + description);
                                }

                                // A description is appended in brackets; for example profile
                                // "Z_PROF" with text "Basis" becomes "Z_PROF (Basis)". With no
                                // description the bare name is kept.
                                if (Util.isNotNullOrEmpty(description)) {
                                    profileValue = profileValue + " (" + description + ")";
                                }
                                if (Util.isNotNullOrEmpty(profileValue)) {
                                    profileList.add(profileValue);
                                }
                            }
                        }
                        // The list is put inside the row loop, so the key always refers to the
                        // same growing list, and it is never set when no row qualifies.
                        if (Util.size(profileList) > 0) {
                            accountAttributes.put("Profiles", profileList);
                        }
                    }
                }
            }
        }
        // Final assembly is left to buildResourceObject, which receives the schema and
        // currentValues along with the merged attributes.
        return buildResourceObject(destination, schema, accountAttributes, currentValues);
    }


/*
 * Reads SAP user and license data through JCo and turns SAP record fields into display-named
 * attribute maps, and display names back into structure fields. License handling runs in two steps
 * that share _licenseMap: getLicenseDescription fills it from the TUTYP table, and
 * getLicenseDataOfUser then uses it to turn a user's license type codes into descriptions. TUTYP
 * lookups can be split into several length-limited IN clauses. When SAP rejects a query with an
 * error code containing "104", handleSapInClauseException shrinks queryInClauseRange so the caller
 * can rebuild the clauses and retry. initialiazeConfigAttr must run before any IN clause is built,
 * because it loads the range and the auth-object split settings.
 */
    /**
     * Translates SAP field names such as LIC_TYPE to the display names used as attribute keys;
     * resolveDisplayName falls back to the raw name when it has no entry.
     */

    /**
     * Upper bound on the length of one generated IN clause string; the value 1 means one value per
     * clause. It is set from config and lowered step by step by adjustInClauseRange.
     */

    /**
     * Only loaded when splitAuthObjects is true, so it keeps its default of 0 otherwise.
     */

    /**
     * License type code to description, filled by getLicenseDescription and read by
     * getLicenseDataOfUser; codes missing here are left out of a user's license data.
     */
    /**
     * Field names whose values are never written to the trace log in
     * buildAttributesFromFieldIterator.
     */

    /**
     * Function module name passed to querySAPTableWithSPBAPI and shown in debug logs when
     * isSpFMPresent() is true.
     */

    /**
     * Doubles every single quote so the value can sit inside a quoted SAP condition, e.g. O'Neil
     * becomes O''Neil; a value without quotes is returned unchanged. name must not be null.
     */
    public static String escapeSpecialCharactor(String name) {
        String modifiedVal = null;
        String originalString = name;
        if (name.indexOf("\'") > -1) {
            modifiedVal = name.replace("\'", "''");
            originalString = modifiedVal;
        }
        return originalString;
    }

    private Attributes<String, Object> getLicenseDataOfUser(JCoDestination destination, String identity,
            boolean _isCUASystem, JCoFunction getDetail) throws ConnectorException {
        Attributes licenseAttrs = new Attributes();
        List<String> license = new ArrayList<String>();
        String systemName = null;
        String licenseType = null;

        // A CUA system keeps one license per receiving system in the UCLASSSYS table, so each
        // entry is prefixed with its system name; a non-CUA system has a single UCLASS structure.
        if (_isCUASystem) {
            if (log.isDebugEnabled()) {
                log.debug("Fetching the license data from CUA system for user " + identity);
            }
            JCoTable ucalsssysTable = getTable(getDetail, "UCLASSSYS");
            if (ucalsssysTable != null) {
                int rows = ucalsssysTable.getNumRows();
                for (int i = 0; i < rows; i++) {
                    ucalsssysTable.setRow(i);
                    systemName = ucalsssysTable.getString("RCVSYSTEM");
                    licenseType = ucalsssysTable.getString("LIC_TYPE");
                    if (_licenseMap.containsKey(licenseType)) {
                        // With map entry A -> Desc A, a row (SYS1, A) yields "SYS1\Desc A"; rows
                        // whose type has no map entry are skipped.
                        license.add(systemName + "\\" + _licenseMap.get(licenseType));
                    }
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Fetching the license data from NON-CUA system for user " + identity);
            }
            JCoStructure ucalssStructure = getDetail.getExportParameterList().getStructure("UCLASS");
            // buildAttributesFromStructure keys values by display name, which is why LIC_TYPE is
            // looked up through ATTRIBUTE_MAPPER rather than by its raw field name.
            Attributes uclassAttrs = buildAttributesFromStructure(ucalssStructure);
            if (!Util.isEmpty(uclassAttrs)) {
                licenseType = (String) uclassAttrs.getString(ATTRIBUTE_MAPPER.getDisplayName("LIC_TYPE"));
                if (_licenseMap.containsKey(licenseType)) {
                    license.add(_licenseMap.get(licenseType));
                }
            }
        }
        // No entry is added when nothing matched. One license is stored as a plain string and
        // several as a list, so readers must accept both forms.
        if (!license.isEmpty()) {
            String cuaFlag = ATTRIBUTE_MAPPER.getDisplayName("Contractual User Type ID");
            licenseAttrs.put(cuaFlag,
                    license.size() == 1 ? license.get(0) : license);
        }
        if (log.isDebugEnabled()) {
            log.debug("Attribute [" + "Contractual User Type ID" + "] " + "USER[" + identity + "] License["
                    + license + "].");
        }
        return licenseAttrs;

    }

    /**
     * Packs quoted values into as many "condition IN (...)" strings as needed to keep each one
     * within queryInClauseRange. Example with condition USERTYP, range 20 and values A, BB:
     * "USERTYP IN ('A'," is 16 long, adding "'BB'," makes 21, so it is cut back to "USERTYP IN
     * ('A')" and BB starts a new clause, which ends as "USERTYP IN ('BB')".
     */
    public List<String> prepareQueryInClauseCondition(Collection<String> inputValues, String condition) {

        List<String> actionCodeListModified = new ArrayList<String>();
        StringBuilder stbAuthObjField = new StringBuilder();
        stbAuthObjField.append(condition + " IN (");

        for (String authCode : inputValues) {
            if (queryInClauseRange != 1) {
                stbAuthObjField.append("'" + authCode + "'").append(",");

                if (stbAuthObjField.length() > queryInClauseRange) {
                    // Removes the value just added plus the comma left by the previous value: two
                    // quotes and two commas around the value, hence length + 4.
                    stbAuthObjField.setLength(stbAuthObjField.length() - (authCode.length() + 4));
                    actionCodeListModified.add(stbAuthObjField.append(")").toString());
                    stbAuthObjField = new StringBuilder(condition + " IN (");
                    stbAuthObjField.append("'" + authCode + "'").append(",");
                }
            } else {
                stbAuthObjField.append("'" + authCode + "'").append(")");
                actionCodeListModified.add(stbAuthObjField.toString());
                stbAuthObjField = new StringBuilder(condition).append(" IN (");

            }
        }

        // Closes the last open clause by replacing its trailing comma with ")"; in range-1 mode
        // every clause is already closed inside the loop.
        if (queryInClauseRange != 1) {
            stbAuthObjField.setLength(stbAuthObjField.length() - 1);
            actionCodeListModified.add(stbAuthObjField.append(")").toString());
        }
        return actionCodeListModified;
    }

    /**
     * Lowers the range in steps of 10 while it is above 44, then drops straight to 1, e.g. 60 ->
     * 50 -> 40 -> 1. Returns false only when the range is already 1, meaning there is nothing left
     * to shrink.
     */
    public boolean adjustInClauseRange() {
        boolean isRangeValid = false;
        if (queryInClauseRange > 44) {
            queryInClauseRange -= 10;
            isRangeValid = true;
        } else if (queryInClauseRange != 1) {
            queryInClauseRange = 1;
            isRangeValid = true;
        }
        return isRangeValid;
    }

    private void setisSAPUpgradedFeatureFlagValue() {
        // In IdentityNow the value comes from a feature flag that defaults to false; otherwise it
        // comes from the isSAPUpgraded config attribute.
        if (Util.isIdentityNow()) {
            boolean isSAPUpgradedFlag = Util
                    .otob(getFeatureFlagValue("CON_SAPDIRECT_IS_SAP_UPGRADED", false));
            setIsSAPUpgradedFlag(isSAPUpgradedFlag);
            log.warn("CON_SAPDIRECT_IS_SAP_UPGRADED" + " value : " + isSAPUpgradedFlag);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("IsSAPUpgradedFlag flag value is set as " + getBooleanAttribute("isSAPUpgraded"));
            }
            setIsSAPUpgradedFlag(getBooleanAttribute("isSAPUpgraded"));
        }
    }

    public void initialiazeConfigAttr() {
        String rangeSupported = getStringAttribute("queryInClauseRange");
        if (!Util.isEmpty(rangeSupported)) {
            // Integer.parseInt throws NumberFormatException for a non-numeric value; an empty
            // value keeps the current range.
            queryInClauseRange = Integer.parseInt(rangeSupported);
        }

        splitAuthObjects = getBooleanAttribute("splitAuthObjectValues");

        if (splitAuthObjects) {
            charLimitToSplitAuthObjects = getCharLimitToSplitAuthObjects();
        }
    }

    /**
     * Loads descriptions for the given license type codes from TUTYP in the client language and
     * stores them in _licenseMap. Each result row holds USERTYP, UTYPLONGTEXT and UTYPTEXT joined
     * by "#".
     */
    private void getLicenseDescription(JCoDestination destination, List<String> licenseTypes)
            throws ConnectorException {
        List<String> conditions = new ArrayList<String>();
        List<String> fields = new ArrayList<>(1);
        List<String> names = new ArrayList<String>();
        boolean useClientLanguageForLicense = getBooleanAttribute("useClientLanguageForLicense");
        fields.add("USERTYP");
        fields.add("UTYPLONGTEXT");
        fields.add("UTYPTEXT");
        if (!Util.isEmpty(licenseTypes)) {

            List listConditionValue = null;
            String listQuery = null;
            String listConditionField = null;

            List<String> licenseTypeArr = null;

            // Builds the positional values for the "?? IN && AND ?? EQ &&" template: the type list
            // fills the USERTYP slot and the language fills the LANGU slot. The list is copied so
            // that changing its last element leaves the caller's collection untouched.
            if (isSpFMPresent()) {
                listConditionValue = new ArrayList<List<String>>();

                listQuery = "?? IN && AND ?? EQ &&";
                listConditionField = "USERTYP/LANGU";

                licenseTypeArr = new ArrayList<String>(licenseTypes);
                // licenseTypes is known not to be empty here, so the index of the last element is
                // at least 0.
                int sizeLicenseTypeArr = licenseTypeArr.size() - 1;
                String lastItemInLicenseTypeArr = licenseTypeArr.get(sizeLicenseTypeArr);
                licenseTypeArr.set(sizeLicenseTypeArr, lastItemInLicenseTypeArr + ",");
                listConditionValue.add(licenseTypeArr);

                listConditionValue.add(Collections.singletonList(getLanguage()));
            }

            // Without client-language batching, all types go into one IN condition and everything
            // is sent in one query.
            if (!useClientLanguageForLicense) {

                // One IN over all types, so that the LANGU condition applies to each of them.
                conditions.add("USERTYP IN ('" + String.join("','", licenseTypes) + "')");
                conditions.add("LANGU = '" + getLanguage() + "'");

                if (isSpFMPresent()) {

                    if (log.isDebugEnabled()) {
                        log.debug("Executing " + sailFMName + " call to TUTYP table");
                    }
                    MultiFieldQueryForSPBAPI multiFieldQueryForSPBAPI = new MultiFieldQueryForSPBAPI();
                    names = querySAPTableWithSPBAPI(destination, "TUTYP", listConditionValue, fields, "#", sailFMName,
                            listQuery, listConditionField, multiFieldQueryForSPBAPI);
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Executing RFC_READ_TABLE call to TUTYP table");
                    }
                    names = querySAPTableForLicense(destination, "TUTYP", conditions, fields, "DATA", "#");
                }
            } else {
                // Otherwise the types are grouped into length-limited IN clauses and one query is
                // run per clause, with the results collected in names.
                List<String> licenseTypesModified = prepareQueryInClauseCondition(licenseTypes, "USERTYP");
                for (String licenseType : licenseTypesModified) {
                    conditions = new ArrayList<String>();
                    conditions.add(licenseType);
                    conditions.add("LANGU = '" + getLanguage() + "'");
                    List<String> licenseNames = new ArrayList<String>();

                    if (isSpFMPresent()) {
                        if (log.isDebugEnabled()) {
                            log.debug("Executing " + sailFMName + " call to TUTYP table");
                        }
                        MultiFieldQueryForSPBAPI multiFieldQueryForSPBAPI = new MultiFieldQueryForSPBAPI();
                        licenseNames = querySAPTableWithSPBAPI(destination, "TUTYP", listConditionValue, fields, "#",
                                sailFMName, listQuery, listConditionField, multiFieldQueryForSPBAPI);
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Executing RFC_READ_TABLE call to TUTYP table");
                        }
                        licenseNames = querySAPTableForLicense(destination, "TUTYP", conditions, fields, "DATA", "#");
                    }

                    if (!Util.isEmpty(licenseNames)) {
                        names.addAll(licenseNames);
                    } else if (log.isDebugEnabled()) {
                        log.debug("No License data found in TUTYP table");
                    }
                }
            }

        }

        // Rows without "#" are ignored. Example: "A#Long text#Short" maps A to "Long text", and
        // "A##Short" maps A to "Short". For "A#", split drops the trailing empty part, so A maps
        // to itself.
        if (!Util.isEmpty(names)) {
            for (String name : names) {
                if (name.contains("#")) {
                    String[] licenseInfo = name.split("#");
                    String licenceType = null, licLongDescription = null, licDescription = null;
                    int currentArray = 0;
                    if (!Util.isEmpty(licenseInfo)) {
                        for (String currentLicenseInfo : licenseInfo) {
                            if (currentArray == 0) {
                                licenceType = currentLicenseInfo;
                            }
                            if (currentArray == 1) {
                                licLongDescription = currentLicenseInfo;
                            }
                            if (currentArray == 2) {
                                licDescription = currentLicenseInfo;
                            }
                            currentArray++;
                        }
                        if (!Util.isEmpty(licLongDescription)) {
                            _licenseMap.put(licenceType, licLongDescription.trim());
                        } else if (!Util.isEmpty(licDescription)) {
                            _licenseMap.put(licenceType, licDescription.trim());
                        } else {
                            _licenseMap.put(licenceType, licenceType);
                        }
                    }
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("LicenseMap :" + _licenseMap);
        }

    }

    /**
     * Returns false only for a "104" error once the range is already 1; other errors, and "104"
     * errors while the range can still shrink, return true.
     */
    public boolean handleSapInClauseException(ConnectorException e) {
        boolean handleException = true;
        if (e.getErrorCode().contains("104")) {
            if (!adjustInClauseRange()) {
                handleException = false;
            }
        }
        return handleException;
    }

    /**
     * A null structure gives an empty map rather than null.
     */
    @Untraced
    public Attributes<String, Object> buildAttributesFromStructure(JCoStructure data) {
        Attributes<String, Object> map = new Attributes<String, Object>();
        if (data != null) {
            JCoRecordFieldIterator fields = data.getRecordFieldIterator();
            map = buildAttributesFromFieldIterator(fields);
        }
        return map;
    }

    public Attributes<String, Object> buildAttributesFromTable(JCoTable table) throws ConnectorException {
        Attributes<String, Object> map = new Attributes<String, Object>();
        // Only the first row is read; firstRow positions the table so the field iterator reads
        // that row's values.
        if (table != null && !table.isEmpty()) {
            JCoRecordFieldIterator fields = table.getRecordFieldIterator();
            table.firstRow();
            map.putAll(buildAttributesFromFieldIterator(fields));
        }
        return map;
    }

    @Untraced
    public Attributes<String, Object> buildAttributesFromFieldIterator(JCoRecordFieldIterator fields) {
        Attributes<String, Object> map = new Attributes<String, Object>();
        if (fields != null) {
            // -- Loop through each field in the attributes structure --
            while (fields.hasNextField()) {
                // -- Get the next field --
                JCoRecordField field = fields.nextRecordField();

                // -- Get all the details out of the SAP field --
                String name = field.getName();
                String type = field.getTypeAsString();
                // Util.getString turns the field value into a String; empty values are mostly
                // dropped below.
                String val = Util.getString(field.getString());

                if (log.isTraceEnabled() && !excludeFromTraceList.contains(name)) {
                    log.trace("Attribute " + "[" + name + "] " + "Type[" + type + "] val[" + val + "].");
                }

                // -- Lookup the display name for the attribute --
                if (Util.isNotNullOrEmpty(name) && Util.isNotNullOrEmpty(val)) {
                    String displayName = resolveDisplayName(name);
                    if (Util.isNotNullOrEmpty(displayName)) {
                        // Empty dates are reported as "0000-00-00" and are left out so they don't
                        // appear as real values.
                        if (val.compareTo("0000-00-00") != 0) {
                            map.put(displayName, val);
                        }
                    } else if (log.isTraceEnabled()) {
                        log.trace("Could not find mapping for " + "[" + name + "]");
                    }
                } else if (Util.isNullOrEmpty(val) && Util.isNotNullOrEmpty(name) && name.equals("DCPFM")) {
                    String displayName = resolveDisplayName(name);
                    if (Util.isNotNullOrEmpty(displayName)) {
                        map.put(displayName, "*");
                    } else if (log.isTraceEnabled()) {
                        log.trace("Could not find mapping for " + "[" + name + "]");
                    }
                }
            }
        }
        return map;
    }

    /**
     * Never returns an empty display name for a non-empty input: an unmapped name comes back
     * unchanged and is logged at debug level.
     */
    public String resolveDisplayName(String name) {
        String displayName = ATTRIBUTE_MAPPER.getDisplayName(name);
        if (Util.isNullOrEmpty(displayName)) {
            displayName = name;
            if (log.isDebugEnabled()) {
                log.debug("Could not find mapping for " + "[" + name + "]");
            }
        }
        return displayName;
    }

    public void buildStructureFromAttributes(JCoStructure data,
            ListIterator<ProvisioningPlan.AttributeRequest> attrIterator) throws ConnectorException {

        if (data != null) {
            // Get the field iterator of the structure
            JCoRecordFieldIterator fieldIterator = data.getRecordFieldIterator();
            if (null != fieldIterator) {
                // Indexes each structure field by display name so attribute requests that use
                // display names can be matched to SAP fields; if two fields share a display name,
                // the later one wins.
                HashMap<String, JCoRecordField> map = new HashMap<String, JCoRecordField>();
                // Map each field by its display name, or by its own name
                while (fieldIterator.hasNextField()) {
                    JCoRecordField field = fieldIterator.nextRecordField();
                    String dispName = resolveDisplayName(field.getName());

                    if (Util.isNotNullOrEmpty(dispName)) {
                        map.put(dispName, field);
                    } else {
                        map.put(field.getName(), field);
                    }
                }

                // Filling field values is left to buildStructureFromAttributeIterator; a null
                // iterator leaves the structure unchanged.
                if (null != attrIterator) {
                    buildStructureFromAttributeIterator(map, attrIterator);
                }
            }
        }
    }


/*
 * Copies the values of provisioning attribute requests into a map of SAP record fields keyed by
 * attribute name, converting readable display values into the short codes those fields hold. Each
 * request's name is first resolved through resolveDisplayName. The resolved name is then used to
 * look up its record field in the map and to choose a conversion table, by comparing it with
 * display names from the shared ATTRIBUTE_MAPPER. The contractual user type request is handed to
 * setFieldValueForLic instead of the generic path. Converted values are written with
 * setJCoRecordFieldValue, and each step is logged at debug level with passwords masked.
 */
/**
 * Only static state is declared here, so every connector instance uses the same logger and
 * attribute mapper.
 */

	/**
	 * Logger for the per-attribute debug lines; every call below is guarded by isDebugEnabled, so
	 * message strings are only built when debug output is on.
	 */

	/**
	 * For a SAP field name such as CODVN or TZONE, gives the display name that the conversion
	 * chain compares the resolved request name against; a display name that equals no request name
	 * leaves that table unused.
	 */


	// ///////////////////////////////////////////////////////////////////////
	//
	// PROVISIONING METHODS
	//
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * Set the values of the given attribute requests on the matching
	 * record fields, translating display values to their SAP codes.
	 * </p>
	 *
	 */
	public void buildStructureFromAttributeIterator(
			HashMap<String, JCoRecordField> sapObject,
			ListIterator<AttributeRequest> iterator) throws ConnectorException {
		// Nothing can be written when the field map is empty, so the method returns before reading
		// the iterator, leaving it unconsumed for the caller.
		if (Util.isEmpty(sapObject)) {
			return;
		}
		// Set each requested attribute on its matching record field
		AttributeRequest attr = null;
		// Held outside the loop and reassigned for every request, so each branch below must set it
		// explicitly; otherwise a request could be written into the previous request's field.
		JCoRecordField cAttInfo = null;
		// Drains the iterator to its end and applies requests in iterator order, so when two
		// requests resolve to the same field, the later one is written after the earlier one.
		while (iterator.hasNext()) {
			attr = iterator.next();
			// Null entries in the request list are skipped silently, without any log line.
			if (null != attr) {
				String name = attr.getName();
				// A non-empty result from resolveDisplayName replaces the request name; otherwise
				// the original name is kept. The chosen name is the key for the map lookup and for
				// every comparison below, so the map keys must use the same naming.
				String temp = resolveDisplayName(name);
				if (Util.isNotNullOrEmpty(temp)) {
					name = temp;
				}

				// License data is set on its own fields
				if (name.equals("Contractual User Type ID")) {
					setFieldValueForLic(sapObject, attr);
					cAttInfo = null;
				} else {
					// A name with no entry in the map yields null and falls through to the skip
					// log at the end.
					cAttInfo = sapObject.get(name);
				}
				if (cAttInfo != null) {
					// Util.otos gives the string form of the request value; a null or empty result
					// is normalised to the empty string, so the conversions below and the field
					// write never receive null.
					String val = Util.otos(attr.getValue());
					if (Util.isNullOrEmpty(val))
						val = "";
					// At most one of the following branches runs per request: the first whose
					// display name equals the resolved name, compared case-sensitively. Inside a
					// branch the value match ignores case. A value found in no table is written
					// unchanged, so a TZONE value of "Mars" stays "Mars".
					if (val != null) {
						//	Convert String Boolean values to SAP format
						if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("CODVN"))||name.equals(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"))){
							if(val.equalsIgnoreCase("true")){
								val = "X";
							}else if(val.equalsIgnoreCase("false")){
								// Because a missing value was already turned into the empty
								// string, a false flag and an absent value end up as the same
								// field content.
								val = "";
							}
						}
						//	Translate CATTKENNZ Yes/No to its SAP flag
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("CATTKENNZ"))){
							if(val.equalsIgnoreCase("No")){
								val = "*";
							}else if(val.equalsIgnoreCase("Yes")){
								val = "X";
							}
						}
						//	Translate COMM_TYPE display values to communication method codes
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("COMM_TYPE"))){
							if(val.equalsIgnoreCase("E-Mail") ){
								val = "INT";
							}else if(val.equalsIgnoreCase("Fax")){
								val = "FAX";
							}else if(val.equalsIgnoreCase("Pager/SMS")){
								val = "PAG";
							}else if(val.equalsIgnoreCase("Post (letter)")){
								val = "LET";
							}else if(val.equalsIgnoreCase("Printer")){
								val = "PRT";
							}else if(val.equalsIgnoreCase("Remote Function Call")){
								val = "RFC";
							}else if(val.equalsIgnoreCase("Remote Mail")){
								val = "RML";
							}else if(val.equalsIgnoreCase("Sales call")){
								val = "VIS";
							}else if(val.equalsIgnoreCase("Secure Store and Forward")){
								val = "SSF";
							}else if(val.equalsIgnoreCase("Telephone")){
								val = "TEL";
							}else if(val.equalsIgnoreCase("Telex")){
								val = "TLX";
							}else if(val.equalsIgnoreCase("Teletex")){
								val = "TTX";
							}else if(val.equalsIgnoreCase("URL (Homepage)")){
								val = "URI";
							}else if(val.equalsIgnoreCase("X.400")){
								val = "X40";
							}
						}
						//	Convert String format display values to SAPFORMAT
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("DATFM"))){
							if(val.equalsIgnoreCase("DD.MM.YYYY") ){
								val = "1";
							}else if(val.equalsIgnoreCase("MM/DD/YYYY")){
								val = "2";
							}else if(val.equalsIgnoreCase("MM-DD-YYYY")){
								val = "3";
							}else if(val.equalsIgnoreCase("YYYY.MM.DD")){
								val = "4";
							}else if(val.equalsIgnoreCase("YYYY/MM/DD")){
								val = "5";
							}else if(val.equalsIgnoreCase("YYYY-MM-DD")){
								val = "6";
							}else if(val.equalsIgnoreCase("GYY.MM.DD (Japanese Date)")){
								val = "7";
							}else if(val.equalsIgnoreCase("GYY/MM/DD (Japanese Date)")){
								val = "8";
							}else if(val.equalsIgnoreCase("GYY-MM-DD (Japanese Date)")){
								val = "9";
							}else if(val.equalsIgnoreCase("YYYY/MM/DD (Islamic Date 1)")){
								val = "A";
							}else if(val.equalsIgnoreCase("YYYY/MM/DD (Islamic Date 2)")){
								val = "B";
							}else if(val.equalsIgnoreCase("YYYY/MM/DD (Iranian Date)")){
								val = "C";
							}
						}
						//	Convert Decimal format display values to DCPF Code
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("DCPFM"))){
							// "1.234.567,89" and the literal "*" both become a single space, not
							// an empty string, so the field receives a blank character;
							// "1,234,567.89" gives "X".
							if(val.equalsIgnoreCase("1.234.567,89") || val.equals("*")){
								val = " ";
							}else if(val.equalsIgnoreCase("1,234,567.89")){
								val = "X";
							}else if(val.equalsIgnoreCase("1 234 567,89")){
								val = "Y";
							}
						}

						//	Convert String format LANGUAGE VALUES to Language codes both LANGU AND LANGP
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("LANGU"))||name.equals(ATTRIBUTE_MAPPER.getDisplayName("LANGU_P"))){
							if (val.equalsIgnoreCase("Afrikaans")){
								val = "a";
							} else if (val.equalsIgnoreCase("Arabic")){
								val = "A";
							} else if (val.equalsIgnoreCase("Bulgarian")){
								val = "W";
							} else if (val.equalsIgnoreCase("Catalan")){
								val = "c";
							} else if (val.equalsIgnoreCase("Chinese")){
								val = "1";
							} else if (val.equalsIgnoreCase("Chinese traditional")){
								val = "M";
							} else if (val.equalsIgnoreCase("Croatian")){
								val = "6";
							} else if (val.equalsIgnoreCase("Customer reserve")){
								val = "Z";
							} else if (val.equalsIgnoreCase("Czech")){
								val = "C";
							} else if (val.equalsIgnoreCase("Danish")){
								val = "K";
							} else if (val.equalsIgnoreCase("Dutch")){
								val = "N";
							} else if (val.equalsIgnoreCase("English")){
								val = "E";
							} else if (val.equalsIgnoreCase("Estonian")){
								val = "9";
							} else if (val.equalsIgnoreCase("Finnish")){
								val = "U";
							} else if (val.equalsIgnoreCase("French")){
								val = "F";
							} else if (val.equalsIgnoreCase("German")){
								val = "D";
							} else if (val.equalsIgnoreCase("Greek")){
								val = "G";
							} else if (val.equalsIgnoreCase("Hebrew")){
								val = "B";
							} else if (val.equalsIgnoreCase("Hungarian")){
								val = "H";
							} else if (val.equalsIgnoreCase("Icelandic")){
								val = "b";
							} else if (val.equalsIgnoreCase("Indonesian")){
								val = "i";
							} else if (val.equalsIgnoreCase("Italian")){
								val = "I";
							} else if (val.equalsIgnoreCase("Japanese")){
								val = "J";
							} else if (val.equalsIgnoreCase("Korean")){
								val = "3";
							} else if (val.equalsIgnoreCase("Latvian")){
								val = "Y";
							} else if (val.equalsIgnoreCase("Lithuanian")){
								val = "X";
							} else if (val.equalsIgnoreCase("Malay")){
								val = "7";
							} else if (val.equalsIgnoreCase("Norwegian")){
								val = "O";
							} else if (val.equalsIgnoreCase("Polish")){
								val = "L";
							} else if (val.equalsIgnoreCase("Portugese")){
								val = "P";
							} else if (val.equalsIgnoreCase("Romanian")){
								val = "4";
							} else if (val.equalsIgnoreCase("Russian")){
								val = "R";
							} else if (val.equalsIgnoreCase("Serbian")){
								val = "0";
							} else if (val.equalsIgnoreCase("Serbian (Latin)")){
								val = "d";
							} else if (val.equalsIgnoreCase("Slovak")){
								val = "Q";
							} else if (val.equalsIgnoreCase("Slovenian")){
								val = "5";
							} else if (val.equalsIgnoreCase("Spanish")){
								val = "S";
							} else if (val.equalsIgnoreCase("Swedish")){
								val = "V";
							} else if (val.equalsIgnoreCase("Thai")){
								val = "2";
							} else if (val.equalsIgnoreCase("Turkish")){
								val = "T";
							} else if (val.equalsIgnoreCase("Ukrainian")){
								val = "8";
							}

						}
						//	Convert String format LANGUAGE VALUES to Language ISO codes
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("LANGUP_ISO"))){
							if (val.equalsIgnoreCase("Afrikaans")) {
								val = "AF";
							} else if (val.equalsIgnoreCase("Arabic")) {
								val = "AR";
							} else if (val.equalsIgnoreCase("Bulgarian")) {
								val = "BG";
							} else if (val.equalsIgnoreCase("Catalan")) {
								val = "CA";
							} else if (val.equalsIgnoreCase("Chinese")) {
								val = "ZH";
							} else if (val.equalsIgnoreCase("Chinese traditional")) {
								val = "ZF";
							} else if (val.equalsIgnoreCase("Croatian")) {
								val = "HR";
							} else if (val.equalsIgnoreCase("Customer reserve")) {
								val = "Z1";
							} else if (val.equalsIgnoreCase("Czech")) {
								val = "CS";
							} else if (val.equalsIgnoreCase("Danish")) {
								val = "DA";
							} else if (val.equalsIgnoreCase("Dutch")) {
								val = "NL";
							} else if (val.equalsIgnoreCase("English")) {
								val = "EN";
							} else if (val.equalsIgnoreCase("Estonian")) {
								val = "ET";
							} else if (val.equalsIgnoreCase("Finnish")) {
								val = "FI";
							} else if (val.equalsIgnoreCase("French")) {
								val = "FR";
							} else if (val.equalsIgnoreCase("German")) {
								val = "DE";
							} else if (val.equalsIgnoreCase("Greek")) {
								val = "EL";
							} else if (val.equalsIgnoreCase("Hebrew")) {
								val = "HE";
							} else if (val.equalsIgnoreCase("Hungarian")) {
								val = "HU";
							} else if (val.equalsIgnoreCase("Icelandic")) {
								val = "IS";
							} else if (val.equalsIgnoreCase("Indonesian")) {
								val = "ID";
							} else if (val.equalsIgnoreCase("Italian")) {
								val = "IT";
							} else if (val.equalsIgnoreCase("Japanese")) {
								val = "JA";
							} else if (val.equalsIgnoreCase("Korean")) {
								val = "KO";
							} else if (val.equalsIgnoreCase("Latvian")) {
								val = "LV";
							} else if (val.equalsIgnoreCase("Lithuanian")) {
								val = "LT";
							} else if (val.equalsIgnoreCase("Malay")) {
								val = "MS";
							} else if (val.equalsIgnoreCase("Norwegian")) {
								val = "NO";
							} else if (val.equalsIgnoreCase("Polish")) {
								val = "PL";
							} else if (val.equalsIgnoreCase("Portugese")) {
								val = "PT";
							} else if (val.equalsIgnoreCase("Romanian")) {
								val = "RO";
							} else if (val.equalsIgnoreCase("Russian")) {
								val = "RU";
							} else if (val.equalsIgnoreCase("Serbian")) {
								val = "SR";
							} else if (val.equalsIgnoreCase("Serbian (Latin)")) {
								val = "SH";
							} else if (val.equalsIgnoreCase("Slovak")) {
								val = "SK";
							} else if (val.equalsIgnoreCase("Slovenian")) {
								val = "SL";
							} else if (val.equalsIgnoreCase("Spanish")) {
								val = "ES";
							} else if (val.equalsIgnoreCase("Swedish")) {
								val = "SV";
							} else if (val.equalsIgnoreCase("Thai")) {
								val = "TH";
							} else if (val.equalsIgnoreCase("Turkish")) {
								val = "TR";
							} else if (val.equalsIgnoreCase("Ukrainian")) {
								val = "UK";
							}
						}

						//	Convert SPDA Yes/No to its SAP code
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("SPDA"))){
							if(val.equalsIgnoreCase("No")){
								val = "K";
							}else if(val.equalsIgnoreCase("Yes")){
								val = "D";
							}
						}
						// Convert SPDB Yes/No to its SAP code
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("SPDB"))){
							if(val.equalsIgnoreCase("No")){
								val = "H";
							}else if(val.equalsIgnoreCase("Yes")){
								val = "G";
							}
						}
						//	CONVERT 'STRING TIME VALUE' FOR TIMEFM FIELD TO "0 TO 4" VALUE
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("TIMEFM"))){
							if(val.equalsIgnoreCase("24 Hour Format (Example: 12:05:10)")){
								val = "0";
							}else if(val.equalsIgnoreCase("12 Hour Format (Example:12:05:10 PM)")){
								val = "1";
							}else if(val.equalsIgnoreCase("12 Hour Format (Example: 12:05:10 pm)")){
								val = "2";
							}else if(val.equalsIgnoreCase("Hours from 0 to 11 (Example:00:05:10 PM)")){
								val = "3";
							}else if(val.equalsIgnoreCase("Hours from 0 to 11 (Example: 00:05:10 pm)")){
								val = "4";
							}
						}
						//	CONVERT 'STRING TIME ZONE' VALUE TO SAP TIME ZONE CODE
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("TZONE"))){
							// TZONE labels map to zone codes. UTC offsets drop the leading zero
							// and turn a half hour into a trailing 3: "UTC-01" gives "UTC-1",
							// "UTC+05:30" gives "UTC+53", "UTC-08:30" gives "UTC-83", and "UTC+0"
							// gives "UTC". A few labels such as "VERM02" map to themselves.
							if(val.equalsIgnoreCase("Afghanistan"))	{	val = "AFGHAN";	}
							else if(val.equalsIgnoreCase("Alaska (Aleutian)"))	{	val = "ALAW" ;	}
							else if(val.equalsIgnoreCase("Alaska (Anchorage)"))	{	val = "ALA"	;	}
							else if(val.equalsIgnoreCase("Atlantic Time (Halifax)"))	{	val = "AST";	}
							else if(val.equalsIgnoreCase("Australia Capital Territories"))	{	val = "AUSACT";	}
							else if(val.equalsIgnoreCase("Australia Lord Howe Island"))	{	val = "AUSLHI";	}
							else if(val.equalsIgnoreCase("Australia New South Wales"))	{	val = "AUSNSW";	}
							else if(val.equalsIgnoreCase("Australia Northern Territories"))	{	val = "AUSNT";	}
							else if(val.equalsIgnoreCase("Australia Queensland"))	{	val = "AUSQLD";	}
							else if(val.equalsIgnoreCase("Australia South Australia"))	{	val = "AUSSA";	}
							else if(val.equalsIgnoreCase("Australia Tasmania"))	{	val = "AUSTAS";	}
							else if(val.equalsIgnoreCase("Australia Victoria"))	{	val = "AUSVIC";	}
							else if(val.equalsIgnoreCase("Australia Western Australia"))	{	val = "AUSWA";	}
							else if(val.equalsIgnoreCase("Brazil"))	{	val = "BRAZIL";	}
							else if(val.equalsIgnoreCase("Brazil Andes"))	{	val = "BRZLAN";	}
							else if(val.equalsIgnoreCase("Brazil East"))	{	val =	"BRZLEA";	}
							else if(val.equalsIgnoreCase("Brazil West"))	{	val =	"BRZLWE";	}
							else if(val.equalsIgnoreCase("Central Africa"))	{	val =	"CAT";	}
							else if(val.equalsIgnoreCase("Central Europe"))	{	val =	"CET";	}
							else if(val.equalsIgnoreCase("Central Time (Dallas)"))	{	val =	"CST";	}
							else if(val.equalsIgnoreCase("Central Time No DST"))		{	val =	"CSTNO";	}
							else if(val.equalsIgnoreCase("Chile"))	    {	val =	"CHILE";	}
							else if(val.equalsIgnoreCase("Chile Easter Island"))	    {	val =	"CHILEE";	}
							else if(val.equalsIgnoreCase("Cyprus"))	{	val =	"CYPRUS";	}
							else if(val.equalsIgnoreCase("Eastern Europe"))	{	val =	"EET";	}
							else if(val.equalsIgnoreCase("Eastern Greenland"))	{	val =	"GSTE";	}
							else if(val.equalsIgnoreCase("Eastern Time (Indianapolis)"))	{	val =	"ESTNO";	}
							else if(val.equalsIgnoreCase("Eastern Time (Montreal)"))	{	val =	"EST_";	}
							else if(val.equalsIgnoreCase("Eastern Time (New York)"))	{	val =	"EST";	}
							else if(val.equalsIgnoreCase("England, Ireland, Scotland"))	{	val =	"UK";	}
							else if(val.equalsIgnoreCase("Egypt"))	{	val =	"EGYPT";	}
							else if(val.equalsIgnoreCase("Europe Azores"))	{	val =	"AZOREN";	}
							else if(val.equalsIgnoreCase("Falkland Islands"))	{	val =	"FLKLND";	}
							else if(val.equalsIgnoreCase("Greenland"))	{	val =	"GST";	}
							else if(val.equalsIgnoreCase("Greenwich UK with DST"))	{	val =	"GMTUK";	}
							else if(val.equalsIgnoreCase("Hawaii"))	{	val =	"HAW";	}
							else if(val.equalsIgnoreCase("India"))	{	val =	"INDIA";	}
							else if(val.equalsIgnoreCase("Iran"))	{	val =	"IRAN";	}
							else if(val.equalsIgnoreCase("Iraq"))	{	val =	"IRAQ";	}
							else if(val.equalsIgnoreCase("Israel"))	{	val =	"ISRAEL";	}
							else if(val.equalsIgnoreCase("Japan"))	{	val =	"JAPAN";	}
							else if(val.equalsIgnoreCase("Jordan"))	{	val =	"JORDAN";	}
							else if(val.equalsIgnoreCase("Lebanon"))	{	val =	"LBANON";	}
							else if(val.equalsIgnoreCase("Mountain Time (Denver)"))	{	val =	"MST";	}
							else if(val.equalsIgnoreCase("Mountain Time (Phoenix)"))	{	val =	"MSTNO";	}
							else if(val.equalsIgnoreCase("Nepal"))	{	val =	"NEPAL";	}
							else if(val.equalsIgnoreCase("Newfoundland"))	{	val =	"NFDL";	}
							else if(val.equalsIgnoreCase("Newfoundland USA"))	{	val =	"NST";	}
							else if(val.equalsIgnoreCase("New Zealand Chatham Isnalds"))	{	val =	"NZCHA";	}
							else if(val.equalsIgnoreCase("New Zealand"))	{	val =	"NZST";	}
							else if(val.equalsIgnoreCase("Norfolk Islands"))	{	val =	"NORFLK";	}
							else if(val.equalsIgnoreCase("Pacific Time (Los Angeles)"))	{	val =	"PST";	}
							else if(val.equalsIgnoreCase("Paraguay"))	{	val =	"PARAGY";	}
							else if(val.equalsIgnoreCase("Russia (Moscow) (UTC+03)"))	{	val =	"RUS03";	}
							else if(val.equalsIgnoreCase("Russia (UTC+04)"))	{	val =	"RUS04";	}
							else if(val.equalsIgnoreCase("Russia (UTC+05)"))	{	val =	"RUS05";	}
							else if(val.equalsIgnoreCase("Russia (UTC+06)"))	{	val =	"RUS06";	}
							else if(val.equalsIgnoreCase("Russia (UTC+07)")){val = "RUS07";	}
							else if(val.equalsIgnoreCase("Russia (UTC+08)")){val = "RUS08";	}
							else if(val.equalsIgnoreCase("Russia (UTC+09)")){val = "RUS09";	}
							else if(val.equalsIgnoreCase("Russia (UTC+10)")){val = "RUS10";	}
							else if(val.equalsIgnoreCase("Russia (UTC+11)")){val = "RUS11";	}
							else if(val.equalsIgnoreCase("Russia (UTC+12)")){val = "RUS12";	}
							else if(val.equalsIgnoreCase("Russia (UTC+13)")){val = "RUS13";	}
							else if(val.equalsIgnoreCase("Russia (UTC+14)")){val = "RUS14";	}
							else if(val.equalsIgnoreCase("St Pierre and Miquelon")){val = "PIERRE";	}
							else if(val.equalsIgnoreCase("Syria")){val = "SYRIA";	}
							else if(val.equalsIgnoreCase("UTC-01")){val = "UTC-1";	}
							else if(val.equalsIgnoreCase("UTC-10")){val = "UTC-10";	}
							else if(val.equalsIgnoreCase("UTC-11")){val = "UTC-11";	}
							else if(val.equalsIgnoreCase("UTC-12")){val = "UTC-12";	}
							else if(val.equalsIgnoreCase("UTC-02")){val = "UTC-2";	}
							else if(val.equalsIgnoreCase("UTC-03")){val = "UTC-3";	}
							else if(val.equalsIgnoreCase("UTC-04")){val = "UTC-4";	}
							else if(val.equalsIgnoreCase("UTC-05")){val = "UTC-5";	}
							else if(val.equalsIgnoreCase("UTC-06")){val = "UTC-6";	}
							else if(val.equalsIgnoreCase("UTC-07")){val = "UTC-7";	}
							else if(val.equalsIgnoreCase("UTC-08")){val = "UTC-8";	}
							else if(val.equalsIgnoreCase("UTC-08:30")){val = "UTC-83";	}
							else if(val.equalsIgnoreCase("UTC-09")){val = "UTC-9";	}
							else if(val.equalsIgnoreCase("UTC+0")){val = "UTC";	}
							else if(val.equalsIgnoreCase("UTC+01")){val = "UTC+1";	}
							else if(val.equalsIgnoreCase("UTC+10")){val = "UTC+10";	}
							else if(val.equalsIgnoreCase("UTC+11")){val = "UTC+11";	}
							else if(val.equalsIgnoreCase("UTC+12")){val = "UTC+12";	}
							else if(val.equalsIgnoreCase("UTC+13")){val = "UTC+13";	}
							else if(val.equalsIgnoreCase("UTC+14")){val = "UTC+14";	}
							else if(val.equalsIgnoreCase("UTC+02")){val = "UTC+2";	}
							else if(val.equalsIgnoreCase("UTC+03")){val = "UTC+3";	}
							else if(val.equalsIgnoreCase("UTC+04")){val = "UTC+4";	}
							else if(val.equalsIgnoreCase("UTC+05")){val = "UTC+5";	}
							else if(val.equalsIgnoreCase("UTC+05:30")){val = "UTC+53";	}
							else if(val.equalsIgnoreCase("UTC+06")){val = "UTC+6";	}
							else if(val.equalsIgnoreCase("UTC+06:30")){val = "UTC+63";	}
							else if(val.equalsIgnoreCase("UTC+07")){val = "UTC+7";	}
							else if(val.equalsIgnoreCase("UTC+08")){val = "UTC+8";	}
							else if(val.equalsIgnoreCase("UTC+09")){val = "UTC+9";	}
							else if(val.equalsIgnoreCase("VERM02")){val = "VERM02";	}
							else if(val.equalsIgnoreCase("VERM10")){val = "VERM10";	}
							else if(val.equalsIgnoreCase("VERP02")){val = "VERP02";	}
							else if(val.equalsIgnoreCase("VERP10")){val = "VERP10";	}
							else if(val.equalsIgnoreCase("Walldorf Time")){val = "WDFT";	}
							else if(val.equalsIgnoreCase("Western Africa")){val = "WAT";	}
							else if(val.equalsIgnoreCase("Western Europe")){val = "WET";	}
							else if(val.equalsIgnoreCase("Western Greenland"))	{	val =	"GSTW";	}
						}
						//	CONVERT 'STRING USER TYPE DESCRIPTION' VALUE TO USER TYPE CODE
						else if(name.equals(ATTRIBUTE_MAPPER.getDisplayName("USTYP"))){
							// USTYP labels become one-letter user type codes; for example,
							// "Reference (Logon not possible)" gives "L" and "Service" gives "S".
							if(val.equalsIgnoreCase("Dialog"))	{	val = "A";	}
							else if(val.equalsIgnoreCase("System"))	{	val = "B";	}
							else if(val.equalsIgnoreCase("Communications Data"))	{	val = "C";	}
							else if(val.equalsIgnoreCase("Reference (Logon not possible)")) {	val = "L";	}
							else if(val.equalsIgnoreCase("Service")) {	val = "S";	}
						}

						// Writes the converted value even when it is the empty string from a false
						// flag or a missing value, so such requests still write an empty string
						// into the field.
						setJCoRecordFieldValue(cAttInfo, val);
						// The check uses the resolved name without regard to case, so a field
						// named "Password" is also masked; values are shown only for other names.
						if (log.isDebugEnabled() && name.equalsIgnoreCase("password")) {
							log.debug(" Set Attribute [" + name + "] Value [*******].");
						} else {
							if (log.isDebugEnabled() && !name.equalsIgnoreCase("password")) {
								log.debug(" Set Attribute [" + name + "] Value [" + val + "].");
							}
						}
					} else {
						if (log.isDebugEnabled()) {
							log.debug("No value specified for attribute ["
									+ name + "], so skipping.");
						}
					}
				} else {
					// Reached both for names absent from the map and for the contractual user type
					// request, whose fields setFieldValueForLic has already set.
					if (log.isDebugEnabled()) {
						log.debug("Skipped Attribute [" + name + "].");
					}
				}
			}
		}
	}


/*
 * Fills SAP JCo records for user provisioning requests, choosing CUA or non-CUA formats through
 * the shared _isCUASystem flag. For license records it always marks UCLASS, then sets either a
 * UCLASSSYS action code or a LIC_TYPE taken from licenseList. For change calls it maps a
 * structure's fields by resolved display name and puts "X" in each field that a provisioning
 * request names. Multi-valued attributes are split on a delimiter chosen from the attribute name
 * and the system type, and one table row is appended for each value.
 */
  /**
   * Only fields found in listicRecord are written; missing keys are skipped. In CUA mode, Set
   * writes "R" and Add or Remove writes "S" to UCLASSSYS, and any other operation leaves it
   * unchanged.
   */
  private void setFieldValueForLic(HashMap<String, JCoRecordField> listicRecord, ProvisioningPlan.AttributeRequest attrReq)
  {
    if (listicRecord.get("UCLASS") != null)
    {
      // always set UCLASS to an X
      listicRecord.get("UCLASS").setValue("X");
      if (log.isDebugEnabled())
      {
        log.debug("Set UCLASS field value " + "X" + " for CUA and NON_CUA");
      }
    }
    
    if (_isCUASystem)
    {
      if (listicRecord.get("UCLASSSYS") != null)
      {
        String actionVal;
        if (attrReq.getOperation() == ProvisioningPlan.Operation.Set)
        {
          actionVal = "R";
          listicRecord.get("UCLASSSYS").setValue(actionVal);
           
          if (log.isDebugEnabled())
          {
            log.debug("Set UCLASSYS field value " + actionVal + " for CUA ");
          }
          
        }
        else if (attrReq.getOperation() == ProvisioningPlan.Operation.Add || attrReq.getOperation() == ProvisioningPlan.Operation.Remove)
        {
          actionVal = "S";
          listicRecord.get("UCLASSSYS").setValue(actionVal);
          
          if (log.isDebugEnabled())
          {
            log.debug("Set UCLASSYS field value " + actionVal + " for CUA ");
          }
          
        }
      }
    }
    else
    {
      // For NON_CUA system we need to set the licence type value
      if (listicRecord.get("LIC_TYPE") != null && !Util.isEmpty(licenseList))
      {
        // Only the first license in licenseList is used, so a list holding ["A","B"] writes "A" to
        // LIC_TYPE.
        listicRecord.get("LIC_TYPE").setValue(licenseList.get(0));
      }
      
      if (log.isDebugEnabled())
      {
        log.debug("Set license data for Create " + "opertaion will be introduced is not yet supported");
      }
    }
    
  }
  
  /**
   * 
   * buildXStructureFromAttributes
   * 
   * Builds X Structure using the JCoStructure as a base(BAPI DISPLAY Return Structure)
   * The Attributes list is also passed along which uses to set the values in the in input
   * parameters structure that will be used for the CHANGE BAPI call
   * 
   * @param setXStructure JCoStructure structure that is the base
   * @param attrReqIterator list list iterator of attributes that is used to
   * set the X Values in the structure
   */
  public void buildXStructureFromAttributes (JCoStructure setXStructure,
          ListIterator<ProvisioningPlan.AttributeRequest> attrReqIterator)
  {
    HashMap<String, JCoRecordField> fieldMap = null;
    JCoRecordFieldIterator contigFieldIter =null;
    
    if(null != setXStructure)
    {
      contigFieldIter = setXStructure.getRecordFieldIterator();
      
      if(null != contigFieldIter )
      {
        fieldMap = new HashMap<String, JCoRecordField>();
        JCoRecordField tmp= null;
        // Keys use the resolved display name when there is one, so they match the names that
        // buildXStructureFromAttributeIterator resolves. If two fields resolve to the same key,
        // the later field replaces the earlier one in the map.
        while (contigFieldIter.hasNextField())
        {
          tmp =contigFieldIter.nextRecordField();
          String displayName = resolveDisplayName(tmp.getName());
          if(Util.isNotNullOrEmpty(displayName))
          {
            fieldMap.put(displayName, tmp);
          }
          else
          {
            fieldMap.put(tmp.getName(),tmp);
          }
        }// while
        // Marking is skipped when no iterator is given, and the field map is then discarded.
        if (null != attrReqIterator)
          buildXStructureFromAttributeIterator(fieldMap,attrReqIterator);
      }
    }// structure != null
  }
   
  /**
   * buildXStructureFromAttributeIterator gets a hashmap of the fields present in the X structure
   * and a list iterator of API attribute names, goes through each of them and sets the corresponding X 
   * field in SAP specific format that is used to capture action on the structure .
   * @param fieldMap It holds a hashmap created from input structure
   * @param attrReqIterator list iterator of API attribute names
   */
  public void buildXStructureFromAttributeIterator(HashMap<String, JCoRecordField> fieldMap, 
    ListIterator<ProvisioningPlan.AttributeRequest> attrReqIterator)
  {
    ProvisioningPlan.AttributeRequest attributeRequest = null;
    String attrName = null;
    String tmpDiaply = null;
    JCoRecordField tmpField = null;
    // The iterator is consumed to its end. A request whose name, after resolution, has no entry in
    // the map is ignored rather than treated as an error.
    if(!Util.isEmpty(fieldMap))
    {
      while (attrReqIterator.hasNext())
      {
        attributeRequest = attrReqIterator.next();
        if (null != attributeRequest )
        {
          attrName = attributeRequest.getName();
          if (Util.isNotNullOrEmpty(attrName))
          {
            tmpDiaply=resolveDisplayName(attrName);
            if(Util.isNotNullOrEmpty(tmpDiaply))
              attrName = tmpDiaply;
            tmpField = fieldMap.get(attrName);
            if (tmpField != null)
            {
              tmpField.setValue("X");
            }
          }
        }
      }// while has more attributes
    }// map != null
      
  }

  /**
   * 
   * SplitUsingTokenizer split a string to token using a delimiter. The Delimiter
   * is optional
   * 
   * @param tokStr
   *          String to be split into tokens
   * @param delimiter
   *          delimter used to split the string
   * @return String[] containing the tokens
   */
  public String[] SplitUsingTokenizer(String tokStr, String delimiter)
  {
    // StringTokenizer treats each character of the delimiter as a separate separator and merges
    // adjacent separators. For example, "SAP_ALL (Full)" split on " (" gives ["SAP_ALL", "Full)"].
    StringTokenizer st = new StringTokenizer(tokStr, delimiter);
    ArrayList<String> list = new ArrayList<String>(tokStr.length());
    if (Util.isNotNullOrEmpty(delimiter))
    {
      while (st.hasMoreTokens())
        list.add(st.nextToken());
    }
    else
    {
      // With a null or empty delimiter the whole input becomes one token, even when it is empty.
      // With a delimiter, an empty input gives no tokens.
      list.add(tokStr);
    }
    return list.toArray(new String[0]);
  }
  
  /**
   * buildTableFromAttributes gets a list iterator of attributes and builds rows of the input table with those attributes
   * the format of the values are the same as provided from the IIQ provisioning request. 
   * @param table The JCo table whose rows are built.
   * @param attrName Name of the attributes passed in.
   * @param listIterator The iterator holding the attribute values to be set.
   * @throws ConnectorException 
   */
  public void buildTableFromAttributes(JCoTable table, String attrName, Iterator<String> listIterator)
    throws ConnectorException
  {
    if (table != null)
    {
      String delimiter=null;
      String[] stringTokens = null;
      String attrValue=null;
      // The delimiter is chosen per value from attrName and _isCUASystem. CUA Roles, Profiles and
      // UCLASSSYS use a backslash, non-CUA Roles and unlisted attributes use "#", non-CUA Profiles
      // use " (", and PARAMETER1 uses "=".
      while (listIterator.hasNext())
      {
        attrValue = listIterator.next(); 
        
        if ("Roles".equalsIgnoreCase(attrName))
        {
          if (_isCUASystem)
          {
            if (attrValue.contains("\\"))
              delimiter ="\\";
            else if (log.isDebugEnabled())
              log.debug("Skipping entry [" + attrValue + "] as it does not contain a valid " +
                      "delimiter (\\)" + ".....");
          }
          else if (!_isCUASystem)
          {
            if (attrValue.contains("#"))
              delimiter ="#";
          }
        }// if Roles
        else if ("Profiles".equalsIgnoreCase(attrName))
        {
          if (_isCUASystem)
          {
            if (attrValue.contains("\\"))
              delimiter ="\\";
            else if (log.isDebugEnabled())
              log.debug("Skipping entry [" + attrValue + "] as it does not contain a valid " +
                  "delimiter (\\)" + ".....");
          }
          else if (!_isCUASystem)
          {
            if (attrValue.contains("("))
              delimiter =" (";
            else if(log.isDebugEnabled())
              log.debug("Skipping entry [" + attrValue + "] as it does not contain a valid " +
                  "delimiter (()" + ".....");
          }
        }// if Profiles
        else if ("PARAMETER1".equals(attrName))
        {
          attrName = "PARAMETER1";
          
          if (attrValue.contains("="))
            delimiter ="=";
          else if(log.isDebugEnabled())
            log.debug("Skipping entry [" + attrValue + "] as it does not contain a valid " +
                  "delimiter (=)" + ".....");
        }// if Parameter1
        else if ("UCLASSSYS".equalsIgnoreCase(attrName))
        {
          if (_isCUASystem)
          {
            if (attrValue.contains("\\"))
              delimiter ="\\";
            else
            {
              if(log.isDebugEnabled())
                log.debug("Contractual User Type ID value [" + attrValue + "] as it does " +
                    "not contain a valid Format like systemName\\LicenseType");
              // This break leaves the while loop, so the values still left in listIterator are not
              // processed and no further rows are appended.
              break;
            }
          }
        }// UCLASSSYS
        else
        {
          if (attrValue.contains("#"))
            delimiter = "#";
        }
        
        // For example, the CUA role "PRD\\Z_ROLE" with a backslash delimiter yields ["PRD",
        // "Z_ROLE"], and those two tokens fill the new row.
        stringTokens = SplitUsingTokenizer(attrValue,delimiter);
        if (stringTokens.length > 0 )
        {
          // The row is appended before buildTableFromAttributeIterator runs, so that method writes
          // into the newly added current row.
          table.appendRow();
          buildTableFromAttributeIterator(table,attrName,stringTokens);
        }
        else if (log.isDebugEnabled())
          log.debug("Skipping invalid " + "entry [" + attrValue + "].....");
      }// while table has more rows
    }// if table != null
  }

    /**
     * Shared by every instance. Calls to log.debug are guarded by isDebugEnabled, which avoids
     * building the message strings when debug logging is off.
     */
    
   /**
    * Chooses between the CUA and non-CUA paths in both setFieldValueForLic and
    * buildTableFromAttributes, so it must be set before either is called.
    */
   
    /**
     * Read only by the non-CUA branch of setFieldValueForLic. A null or empty list leaves LIC_TYPE
     * unset.
     */

/*
 * Maps SAP user data onto JCo tables and opens the SAP connections this connector uses.
 * buildTableFromAttributeIterator fills the fields of one table row from the tokens of a single
 * attribute entry; the layout depends on the attribute name and on whether the system is CUA.
 * connect() builds a destination from the application attributes and retries failures whose
 * message mentions a connection reset, keeping its counters in instance fields. connectForAuth()
 * swaps the authenticating user's credentials into the application and opens a destination with
 * them, then restores the application's own credentials. On success it loads that user's account
 * into the shared static _object.
 */
/**
 * Shared connector state: connectForAuth() reads the _auth fields, the table builder reads
 * _isCUASystem, and connect() keeps the retry counters between its recursive calls.
 */
	/**
	 * Static and used without a null check, so it must be assigned before any method that logs
	 * runs.
	 */

	/**
	 * connectForAuth() sets this back to false in its finally block, whether authentication
	 * succeeds or fails.
	 */
	/**
	 * connectForAuth() places these credentials into the application's "user" and "password"
	 * attributes while it opens the authenticating destination.
	 */
	/**
	 * Selects the Roles and Profiles row layout: CUA entries carry a leading subsystem token, and
	 * UCLASSSYS rows are filled only when this is true.
	 */

	/**
	 * Seconds to wait before the next retry; retryForConnectionReset() adds 3 after each wait.
	 */
	/**
	 * Java starts this at zero, so until connect() has succeeded once, the first connection-reset
	 * failure only sets the counters to 3 and does not retry.
	 */
	/**
	 * Counts retries made so far; connect() increments it and prints it in its retry log line.
	 */

	/**
	 * Latest resource object handed back to the caller, e.g. the
	 * authenticating user's account fetched in connectForAuth().
	 */

	/**
	 * Walks every field of the table's current row and sets the fields that the attribute named by
	 * attrName maps to, in token order. Example: "ADDPAG" with tokens {"1", "555"} sets
	 * PAGER_TYPE=1 and PAGER=555. Fields not named for that attribute are left as they are. The
	 * token-count check runs once per field. When it fails, the first non-CONSNUMBER field ends
	 * the whole loop with break, so no later field of the row is set.
	 */
	public void buildTableFromAttributeIterator(JCoTable table,
			String attrName, String[] attrEntryStringTokens)
			throws ConnectorException {

		String lic_type = null;
		JCoRecordFieldIterator fieldIterator = table.getRecordFieldIterator();

		// A null iterator leaves the row untouched and the method returns without an error.
		if (fieldIterator != null) {
			while (fieldIterator.hasNextField()) {
				JCoRecordField currentField = fieldIterator.nextRecordField();
				String fieldName = currentField.getName();
				
				if (Util.isNotNullOrEmpty(fieldName)) {
					// CONSNUMBER is set to "000" in every row, before any attribute check. A row
					// for an unknown attribute or a short entry still gets it if that field comes
					// before the break.
					if (fieldName.equals("CONSNUMBER")) {
						String consnumber = "000";
						currentField.setValue(consnumber);
					} else {
						if ("ADDCOMREM".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("COMM_NOTES")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if ("ADDFAX".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("FAX")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if ("ADDPAG".equals(attrName)) {
							// Pager entries need two tokens: the type first, then the number.
							if (attrEntryStringTokens.length >= 2) {
								if (fieldName.equals("PAGER_TYPE")) {
									currentField.setValue(attrEntryStringTokens[0]);
								} else if (fieldName.equals("PAGER")) {
									currentField.setValue(attrEntryStringTokens[1]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDPRT".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("PRINT_DEST")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDRFC".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("LOG_DEST")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDRML".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("R_MAIL")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDSMTP".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("E_MAIL")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDSSF".equals(attrName)) {
							// SSF rows need four tokens, in the order RFCDEST, SSFIDSHORT, SSF_NS,
							// SSF_PROF. With three tokens the first non-CONSNUMBER field triggers
							// the break.
							if (attrEntryStringTokens.length >= 4) {
								if (fieldName.equals("RFCDEST")) {
									currentField.setValue(attrEntryStringTokens[0]);
								} else if (fieldName.equals("SSFIDSHORT")) {
									currentField.setValue(attrEntryStringTokens[1]);
								} else if (fieldName.equals("SSF_NS")) {
									currentField.setValue(attrEntryStringTokens[2]);
								} else if (fieldName.equals("SSF_PROF")) {
									currentField.setValue(attrEntryStringTokens[3]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (4) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDTEL".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("TELEPHONE")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDTLX".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("TELEX_NO")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDTTX".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("TELETEX")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDURI".equals(attrName)) {
							if (attrEntryStringTokens.length >= 2) {
								if (fieldName.equals("URI_TYPE")) {
									currentField.setValue(attrEntryStringTokens[0]);
								} else if (fieldName.equals("URI")) {
									currentField.setValue(attrEntryStringTokens[1]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDX400".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("ORGANIZATN")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("PARAMETER1".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("PARID")) {
									currentField.setValue(attrEntryStringTokens[0]);
								} else if (fieldName.equals("PARVA")) {
									// One token is enough for PARAMETER1: PARID takes it and PARVA
									// stays unset. A second token, when present, goes to PARVA.
									if(attrEntryStringTokens.length != 1) {
										currentField.setValue(attrEntryStringTokens[1]);
									}
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("User Groups".equalsIgnoreCase(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("USERGROUP")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("Roles".equalsIgnoreCase(attrName)) {
							// CUA role entries read subsystem, role, optional start date, optional
							// end date. For example {"SYS1", "Z_ROLE", "noStartDate", "20301231"}
							// leaves FROM_DAT unset and passes "20301231" to
							// setJCoRecordFieldValue for TO_DAT.
							if (_isCUASystem) {
								if (attrEntryStringTokens.length >= 2) {
									if (fieldName.equals("SUBSYSTEM")) {
										currentField.setValue(attrEntryStringTokens[0]);
									} else if (fieldName.equals("AGR_NAME")) {
										currentField.setValue(attrEntryStringTokens[1]);
									} else if (fieldName.equals("FROM_DAT")) {
										if(attrEntryStringTokens.length > 2) {
											if(!attrEntryStringTokens[2].equals("noStartDate")) {
												setJCoRecordFieldValue(currentField,attrEntryStringTokens[2]);
											}
										}
									} else if (fieldName.equals("TO_DAT")) {
										if(attrEntryStringTokens.length > 3) {
											if(!attrEntryStringTokens[3].equals("noEndDate")) {
												setJCoRecordFieldValue(currentField,attrEntryStringTokens[3]);
											}
										}
									}
								}  else {
									if (log.isDebugEnabled()) {
										log.debug("Skipping entry ["
												+ attrEntryStringTokens	+ "] as it does not contain minimum fields (2) required for "
												+ attrName + " table.....");
									}
									break;
								}
							} else {
								// Non-CUA role entries have no subsystem token, so every index
								// shifts down by one: role, optional start date, optional end
								// date.
								if (!_isCUASystem) {
									if (attrEntryStringTokens.length >= 1) {
										if (fieldName.equals("AGR_NAME")) {
											currentField.setValue(attrEntryStringTokens[0]);
										} 
										else if (fieldName.equals("FROM_DAT")) {
											if(attrEntryStringTokens.length > 1) {
												if(!attrEntryStringTokens[1].equals("noStartDate")) {
													setJCoRecordFieldValue(currentField,attrEntryStringTokens[1]);
												}
											}
										} else if (fieldName.equals("TO_DAT")) {
											if(attrEntryStringTokens.length > 2) {
												if(!attrEntryStringTokens[2].equals("noEndDate")) {
													setJCoRecordFieldValue(currentField,attrEntryStringTokens[2]);
												}
											}
										}
									} else {
										if (log.isDebugEnabled()) {
											log.debug("Skipping entry ["
													+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
													+ attrName + " table.....");
										}
										break;
									}
								}
							}
						} else if("Profiles".equalsIgnoreCase(attrName)) {
							// Profiles use SUBSYSTEM and PROFILE on CUA systems and a single
							// BAPIPROF token otherwise.
							if (_isCUASystem) {
								if (attrEntryStringTokens.length >= 2) {
									if (fieldName.equals("SUBSYSTEM")) {
										currentField.setValue(attrEntryStringTokens[0]);
									} else if (fieldName.equals("PROFILE")) {
										currentField.setValue(attrEntryStringTokens[1]);
									}
								} else {
									if (log.isDebugEnabled()) {
										log.debug("Skipping entry ["
												+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
												+ attrName + " table.....");
									}
									break;
								}
							} else {
								if (!_isCUASystem) {
									if (attrEntryStringTokens.length >= 1) {
										if (fieldName.equals("BAPIPROF")) {
											currentField.setValue(attrEntryStringTokens[0]);
										}
									} else {
										if (log.isDebugEnabled()) {
											log.debug("Skipping entry ["
													+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
													+ attrName + " table.....");
										}
										break;
									}
								}
							}
						} else if("UCLASSSYS".equalsIgnoreCase(attrName)) {
							// When _isCUASystem is false, UCLASSSYS rows get no field set and the
							// loop keeps running without a break. LIC_TYPE is set only when a
							// second token exists.
							if(_isCUASystem) {
								if(attrEntryStringTokens.length >= 1) {
									if (fieldName.equals("RCVSYSTEM")) {
										currentField.setValue(attrEntryStringTokens[0]);
									} else if (fieldName.equals("LIC_TYPE")) {
										if(attrEntryStringTokens.length != 1) {
											currentField.setValue(attrEntryStringTokens[1]);
										}
									}
								} else {
									if (log.isDebugEnabled()) {
										log.debug("Skipping entry ["
												+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
												+ attrName + " table.....");
									}
									break;
								}
							}
						} else {
							// An attribute name matching no branch stops filling the row at its
							// first non-CONSNUMBER field.
							if (log.isDebugEnabled()) {
								log.debug("Invalid Attribute ["+attrName+"]");
							}
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Runs BAPI_USER_EXISTENCE_CHECK for the identity and throws ObjectNotFoundException unless
	 * the RETURN structure's NUMBER is "088". If getStructure returns null, no exception is
	 * thrown. JCo failures are wrapped in ConnectorException.
	 */
	private void userExistanceCheck(JCoDestination destination, String identity)
			throws ConnectorException, ObjectNotFoundException {

		JCoFunction function;
		try {
			function = this
					.getFunction(destination, "BAPI_USER_EXISTENCE_CHECK");
			JCoParameterList importParams = function.getImportParameterList();

			importParams.setValue("USERNAME", identity);

			function.execute(destination);
			JCoStructure returnStructure = this.getStructure(function, "RETURN", false);
			if (returnStructure != null) {
				String num = returnStructure.getString("NUMBER");
				// any message number other than 088 means the user does not exist
				if ("088".compareTo(num) != 0)
					throw new ObjectNotFoundException("Object not found "+ identity +" ");
			}
		} catch (JCoException e) {
			throw new ConnectorException(e);
		}
	}

	/**
	 * Connects to the SAP system and initializes the destination connection.
	 * 
	 * @throws ConnectorException General Exception
	 *                           
	 * @return JCoDestination A connection to the SAP system
	 */
	public JCoDestination connect() throws ConnectorException {
		JCoDestination destination = null;
		// Checked on every call, including each recursive retry.
		validateSAPJcoJar();
		try {

			Application app = this.getApplication();
			Attributes attrs = app.getAttributes();

			Properties properties = getProperties(attrs);

			// The provider must receive the current properties before connectByDestinationProvider
			// is called, because the destination is built from them under the application's name.
			getProvider().setApplicationAttributes(app, properties);
			// We now have a provider initialized with the app credentials
			// passed in. Now, we need to connect and get a JCO Destination
			// handle back.

			destination = getProvider().connectByDestinationProvider(
					app.getName(), true);
			
			// After a success the counters go back to 3 tries and a 3-second first wait, so the
			// next run of resets starts fresh.
			retryCount = 3;
			retryInterval = 3L;	
		} catch (JCoException e) {
			int group = e.getGroup();

			// This call also sleeps and advances the counters when it returns true. Trace of
			// repeated resets from 3 tries: waits of 3, 6 and 9 seconds, then the fourth reset
			// finds the count at 0, sets both counters back to 3, and returns false.
			boolean shouldRetry = retryForConnectionReset(e.getMessage());
			if (!shouldRetry) {
				// The JCo error group picks the message for non-retried failures; any group other
				// than 109 or 102 is wrapped without a custom message.
				if (109 == group) {
					throw new ConnectionFailedException(
							"Bad username or password.\n", e);
				} else if (SERVER_DOWN_ERROR_CODE == group) {
					throw new ConnectionFailedException(
							"Server is DOWN or Connection parameters are incorrect.\n",
							e);
				} else {
					throw new ConnectionFailedException(e);
				}
			} else {
				// retryInterval has already been raised by 3, so subtracting 3 prints the wait
				// that was just completed.
				log.info("Retrying for method connect() due to connection reset. Current retry count is "
						+ currentRetryCount + " and retry interval is " + (retryInterval - 3L) + " second");
				currentRetryCount++;
				// The recursive call's own exceptions leave this catch block directly; sibling
				// catch clauses do not rewrap them.
				destination = this.connect();
			}

		} catch (Exception e) {
			// Non-JCo failures, such as problems reading attributes, are not retried.
			throw new ConnectorException(e);
		}
		return destination;
	}

	/**
	 * Decides whether a failed connection should be retried because of a
	 * connection reset. Waits before a retry; the wait grows by three seconds
	 * per retry, and the counters are reset once no retries are left.
	 */
	private boolean retryForConnectionReset(String errorMessage) throws ConnectorException {
		boolean shouldRetry = false;
		// Only messages containing "connection reset" count, compared case-insensitively; a null
		// message is never retried and does not touch the counters.
		if (null != errorMessage && errorMessage.toLowerCase().contains("connection reset")) {
			if (retryCount > 0) {
				shouldRetry = true;
				try {
					// The calling thread blocks here; an interrupt ends the retry with a
					// ConnectorException instead.
					TimeUnit.SECONDS.sleep(retryInterval);
				} catch (InterruptedException exception) {
					log.error("Exception occurend while delaying execution for connecetion reset issue.", exception);
					throw new ConnectorException(exception);
				}
				retryCount--;
				retryInterval += 3L;
			} else {
				// With no tries left, the counters are rearmed so a later reset sequence starts
				// again at 3 tries and a 3-second wait.
				retryCount = 3;
				retryInterval = 3L;
			}
		}
		return shouldRetry;
	}

	/**
	 * Handles a connection request made for authentication. Creates a
	 * destination with the credentials being authenticated and one with the
	 * application's own credentials, restores the application's credentials,
	 * and processes any failures along the way. When authentication succeeds
	 * the account of the authenticating user is fetched into _object.
	 * _isAuthReq is reset to false when done.
	 * 
	 * @throws ConnectionFailedException Could not connect to the SAP system
	 *                           
	 * @throws ExpiredPasswordException Thrown when password for the user has expired
	 *                           
	 * @throws AuthenticationFailedException When the authentication has failed
	 *                           
	 * @throws ConnectorException General Exception
	 *                           
	 * @throws ObjectNotFoundException When the resource object cannot be found
	 */
	public void connectForAuth() throws ConnectorException,
			AuthenticationFailedException, ExpiredPasswordException,
			ConnectionFailedException {

		// destination is opened with the authenticating user's credentials. originalDestination is
		// opened with the application's own credentials and is what newUser() is given in the
		// finally block.
		JCoDestination destination = null;
		JCoDestination originalDestination = null;
		String appUser = null;
		String appPassword = null;
		Application app = null;
		// Set by every catch branch so the finally block fetches the account only after a clean
		// run.
		boolean inException = false;
		Attributes attrs = null;
		Properties properties = null;
		try {
			app = this.getApplication();
			// The application's credentials are saved first so they can be put back on both the
			// success and the JCo failure paths.
			Object appUserObj = app.getAttributeValue("user");
			if(null != appUserObj) {
				appUser = (String) appUserObj;
			}
			Object appPasswordObj = (String) app.getAttributeValue("password");
			if(null != appPasswordObj) {
				appPassword =  (String) appPasswordObj;
			}
			app.setAttribute("user", _authUser);
			app.setAttribute("password", _authPasswd);
			attrs = app.getAttributes();
			properties = getProperties(attrs);
			getProvider().setApplicationAttributes(app, properties);
			// Opening this destination is the credential check itself: bad credentials raise
			// JCoException here, before the application's credentials are restored on the normal
			// path.
			destination = getProvider().connectByDestinationProvider(
					app.getName(), true);
			// Putting the application's credentials back and pushing them to the provider keeps
			// later connections from running as the authenticating user.
			app.setAttribute("user", appUser);
			app.setAttribute("password", appPassword);
			attrs = app.getAttributes();
			properties = getProperties(attrs);
			getProvider().setApplicationAttributes(app, properties);
			originalDestination = getProvider().connectByDestinationProvider(
					app.getName(), false);
		} catch (JCoException e) {
			inException = true;
			app.setAttribute("user", appUser);
			app.setAttribute("password", appPassword);
			// The restore is attempted even after a JCo failure, and errors here are only logged
			// so the original JCoException still decides what is thrown.
			try {
				attrs = app.getAttributes();
				properties = getProperties(attrs);
				getProvider().setApplicationAttributes(app, properties);
				originalDestination = getProvider().connectByDestinationProvider(
						app.getName(), false);
			}catch (Exception en){
				if (log.isWarnEnabled()) {
					log.warn("Exception in destination init. " + en.getMessage());
				}
			}
			// Group 103 goes to handleException(); 102 and all other groups become
			// ConnectionFailedException.
			int group = e.getGroup();
			if (AUTH_ERROR_CODE == group) {
				this.handleException(e);
			} else if (SERVER_DOWN_ERROR_CODE == group) {
				throw new ConnectionFailedException(
						"Server is DOWN or Connection parameters are incorrect.\n",
						e);
			} else {
				throw new ConnectionFailedException(e);
			}
		} catch (ObjectNotFoundException e) {
			inException = true;
			throw e;
		} catch (ExpiredPasswordException e) {
			inException = true;
			// Whatever _object holds at this point is attached, which may be an account from an
			// earlier call because the field is static.
			e.setResourceObject(_object);
			throw e;
		} catch (AuthenticationFailedException e) {
			inException = true;
			throw e;
		} catch (ConnectorException e) {
			inException = true;
			// Rewrapping a ConnectorException turns it into a plain ConnectorException, so callers
			// see ConnectorException and not the original subtype.
			throw new ConnectorException(e);
		} catch (Exception e) {
			inException = true;
			throw new ConnectorException(e);
		} finally {
			// Runs only when authentication succeeded and no account is cached in the static
			// _object; a value already there is kept and not refreshed.
			if (_object == null && !inException) {
				// When newUser() returns true, the account is loaded and ExpiredPasswordException
				// is thrown from the finally block, so the caller gets that exception even though
				// the connection succeeded.
				if (newUser(originalDestination, _authUser)) {
					_object = this.getObject("account", _authUser, null);
					throw new ExpiredPasswordException(_authUser, _object);
				} else if (_object == null) {
					_object = this.getObject("account", _authUser, null);
				}
			}
			// Always reached, so the authentication mode is cleared even when an exception leaves
			// the method.
			_isAuthReq = false;
		}
	}


/*
 * Turns the outcome of SAP JCo function calls into connector exceptions and provisioning results,
 * and reads JCo parameters and tables into string lists. After a call, checkForExceptions reads a
 * single RETURN structure, while checkForExceptionsInTable walks a RETURN table row by row; both
 * use isErrorType to sort TYPE codes, and the table variant uses getCustomizeMessage to turn
 * certain errors into a fixed message. The list builders go through table rows by index, add an
 * optional subsystem prefix to names, and skip rows based on flags or dates. Instance fields carry
 * state across calls: _isEntityExisting is cleared by one kind of return row, and
 * _skipInactiveRoles with _aggrDate control the role date filter.
 */
    /**
     * Set to false by checkForExceptionsInTable when a RETURN row has NUMBER 124; no code in this
     * class sets it back to true.
     */
    /**
     * When true, buildCUARoleNames drops roles whose FROM_DAT..TO_DAT window does not include
     * _aggrDate.
     */
    /**
     * Parsed as yyyy-MM-dd in buildCUARoleNames; if it does not parse, the parse exception is
     * caught for every row and no role is filtered out.
     */

    /**
     * Reassigned with a new yyyy-MM-dd formatter on each filtered row in buildCUARoleNames, so it
     * holds no state between rows.
     */

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Exception handlers
    //
    // ///////////////////////////////////////////////////////////////////////////

    public void handleException(JCoException e) throws ObjectNotFoundException, AuthenticationFailedException, ExpiredPasswordException, ConnectorException {
        // Looks at up to three levels of causes below e and throws in only three cases: message
        // number 341 with no parameters, 341 with first parameter RFC_NO_AUTHORITY, or a null or
        // empty message number. Every other case returns normally, so a caller must treat a normal
        // return as an unmapped exception.
        Throwable cause = null;

        if (null != (cause = e.getCause())) {

            if (log.isDebugEnabled()) {
                log.debug("Inside cause1 " + cause);
            }

            Throwable cause2;

            if (null != (cause2 = cause.getCause()) && cause2 instanceof RfcException) {

                if (log.isDebugEnabled()) {
                    log.debug("Inside cause2 " + cause2);
                }

                RfcException rf = null;

                // The message number and parameters come from the cause one level below cause2,
                // not from cause2 itself.
                if (null != (rf = (RfcException) cause2.getCause())) {

                    String errorMsgNum = rf.getMessageNumber();

                    if (Util.isNotNullOrEmpty(errorMsgNum)) {

                        log.debug("Got rfcException messageNumber  " + errorMsgNum);

                        if (errorMsgNum.equalsIgnoreCase(ERROR_CODE_NO_AUTHORITY)) {

                            String[] msgParams = rf.getMessageParameters();

                            // With no parameters there is nothing to compare, so the original JCo
                            // exception is wrapped whole.
                            if (Util.isEmpty(msgParams)) {

                                throw new ConnectorException(e);

                            }

                            if (msgParams[0].equalsIgnoreCase("RFC_NO_AUTHORITY")) {

                                throw new ConnectorException("Authorization failed.");

                            }

                        }
                    } else {

                        // Reached when the RfcException has a null or empty message number.
                        throw new AuthenticationFailedException();

                    }
                }
            }
        }
    }

    /**
     * Reads the RETURN export structure after a call. getStructure is called with failIfNotExists
     * false, so a function with no RETURN structure gets null and this method returns quietly.
     */
    public void checkForExceptions(JCoFunction function) throws ConnectorException {

        JCoStructure returnStructure;

        if ((returnStructure = getStructure(function, "RETURN", false)) != null) {

            String returnType = returnStructure.getString("TYPE");

            if (isErrorType(returnType)) {

                throw new ConnectorException("Exception executing function[" + function.getName() + "] Message [" + returnStructure.getString("MESSAGE") + "]");
            }

            // Reached only for TYPE S, W, I, or null or empty; only a non-empty W message is
            // logged.
            String msg = returnStructure.getString("MESSAGE");
            if (Util.isNotNullOrEmpty(msg) && returnType.equals("W") && log.isWarnEnabled()) {

                log.warn("Warning from SAP while executing function [" + function.getName() + " ] " + msg);
            }
        }
    }

    /**
     * Check for an exception, throwing a ConnectorException if one exists.
     * 
     * @param function
     * @throws ConnectorException
     */

    private void checkForExceptionsInTable(JCoFunction function, ProvisioningPlan.AbstractRequest request) throws ConnectorException {

        // Handles every row of a RETURN table. Warning rows are collected, error rows are recorded
        // on the request's result, and a BV license error is thrown at once with its custom
        // message. Any recorded error causes a final throw once the loop ends.
        JCoTable returnTable;

        if ((returnTable = getTable(function, "RETURN")) != null && !returnTable.isEmpty()) {

            ProvisioningResult result = new ProvisioningResult();

            List warnList = new ArrayList();

            // The table is known to be non-empty, so the cursor is moved to row 0 and the do/while
            // handles that row before nextRow moves it on.
            returnTable.firstRow();

            do {
                String returnType = returnTable.getString("TYPE");

                if (!isErrorType(returnType)) {

                    String msg = returnTable.getString("MESSAGE");

                    if (Util.isNotNullOrEmpty(msg) && returnType.equals("W")) {

                        if (log.isWarnEnabled()) {

                            log.warn("Warning from SAP while executing function [" + function.getName() + "]" + msg);

                        }
                        warnList.add(new Message(msg));
                    }

                } else {

                    String messNum = returnTable.getString("NUMBER");
                    String msg = returnTable.getString("MESSAGE");

                    if (Util.isNotNullOrEmpty(messNum) && messNum.equals("124")) {

                        _isEntityExisting = false;

                        if (log.isErrorEnabled()) {

                            log.error("Exception " + returnTable.getString("MESSAGE"));

                        }
                    }

                    // Errors whose text contains "entry is ignored" or "entry ignored" are not
                    // recorded, so on their own they do not cause the final throw.
                    if (null != request && Util.isNotNullOrEmpty(msg) && !Util.getString(msg).contains("entry is ignored") && !Util.getString(msg).contains("entry ignored")) {

                        result.addError(msg);

                        // The result is attached to the request right away, so the recorded errors
                        // stay on the request even if the custom-message throw below ends the
                        // method early.
                        request.setResult(result);
                    }

                    // Non-null only for ID BV with number 256, 258 or 261; that throw stops
                    // processing of any later rows.
                    String customizeMessage = getCustomizeMessage(returnTable, messNum);

                    if (Util.isNotNullOrEmpty(customizeMessage)) {

                        throw new ConnectorException(customizeMessage);
                    }
                }

            } while (returnTable.nextRow());

            if (null != warnList) {

                // append to the existing warnings in the request(if any)
                List warningList = new ArrayList();

                // setResult below replaces the request's result object, so warnings already on the
                // old result are copied into the new list first, ahead of the warnings from this
                // call.
                if (null != request && null != request.getResult() && !Util.isEmpty(request.getResult().getWarnings())) {

                    warningList = request.getResult().getWarnings();

                }

                warningList.addAll(warnList);

                result.addWarning(warningList);
            }

            // Code to add error/warning to request
            if (null != request) {

                // Stores the combined errors and warnings even when no error follows, so callers
                // can see warnings on a successful call.
                request.setResult(result);

            }

            // Rethrow if any error is logged
            if (!Util.isEmpty(result.getErrors())) {

                // The message text is read from the row the cursor is on after the loop, which is
                // the last row, not necessarily the row that recorded the error.
                throw new ConnectorException("Exception executing function[" + function.getName() + "] Message [" + returnTable.getString("MESSAGE") + "]");
            }
        }
    }

    /**
     * Builds a message for license assignments that need additional metadata,
     * which provisioning does not support.
     * 
     * @param returnTable
     * @param messNum
     * @return
     */
    private String getCustomizeMessage(JCoTable returnTable, String messNum) {

        // Maps BV license messages to a contract user type name. For example, ID "BV" with number
        // "256" gives "Substitute" and returns the "…'Substitute' required additional meta data…"
        // text, while any other ID or number returns null, so the caller goes on without throwing.
        String customizeMessage = null;
        String licName = null;

        String messID = returnTable.getString("ID");

        if (Util.isNotNullOrEmpty(messID) && messID.equals("BV") && Util.isNotNullOrEmpty(messNum)) {

            if (messNum.equals("261")) {

                licName = "Multi-Client/System User";

            }

            if (messNum.equals("256") || messNum.equals("258")) {

                licName = "Substitute";

            }

            if (!Util.isEmpty(licName)) {

                if (log.isDebugEnabled()) {

                    log.debug("Exception while assignment of license data with associated metadata :" + returnTable.getString("MESSAGE"));
                }

                customizeMessage = "Requested Contractual User Type ID '" + licName + "' required additional meta data , for which provisioning is not supported.";
            }
        }

        return customizeMessage;
    }

    /**
     * examines the provided message type for an error based on type.
     * 
     * @param returnType
     * @return
     */
    protected boolean isErrorType(String returnType) {

        boolean isError = false;

        if (Util.isNotNullOrEmpty(returnType) && !(returnType.equals("S") || returnType.equals("W") || returnType.equals("I"))) {

            isError = true;
        }

        return isError;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Helper methods for JCO
    //
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Helper method to get an export structure from the current JCO call.
     * 
     * @param structureName
     * @param failIfNotExists
     * @return
     */
    public JCoStructure getStructure(JCoFunction function, String structureName, boolean failIfNotExists) throws ConnectorException {

        // Any Throwable from the lookup, such as an unknown structure name, is swallowed and gives
        // null when failIfNotExists is false; otherwise it is wrapped in a ConnectorException.
        JCoStructure structure = null;

        try {

            structure = function.getExportParameterList().getStructure(structureName);
        } catch (Throwable t) {

            if (failIfNotExists) {

                throw new ConnectorException(t);
            }
        }

        return structure;
    }

    /**
     * Helper method to get an import structure from the current JCO call.
     * 
     * @param structureName
     * @param failIfNotExists
     * @return
     */
    public JCoStructure getImportStructure(JCoFunction function, String structureName, boolean failIfNotExists) throws ConnectorException {

        // Same lookup-and-fallback rule as getStructure, but it reads the import parameter list.
        JCoStructure structure = null;

        try {

            structure = function.getImportParameterList().getStructure(structureName);
        } catch (Throwable t) {

            if (failIfNotExists) {

                throw new ConnectorException(t);
            }
        }

        return structure;

    }

    /**
     * Retrieves the import string value from the import parameter list.
     * 
     * @param function
     * @param stringName
     * @param failIfNotExists
     * @return
     */

    public String getImportString(JCoFunction function, String stringName, boolean failIfNotExists) throws ConnectorException {

        // Follows the same failIfNotExists rule: a failed lookup gives null unless the caller asks
        // for an exception.
        String str = null;

        try {

            str = function.getImportParameterList().getString(stringName);
        } catch (Throwable t) {

            if (failIfNotExists) {

                throw new ConnectorException(t);
            }
        }

        return str;

    }

    /**
     * Builds the list of role names from the provided table read from SAP.
     * 
     * @param tableKey Name of the table on which to build the role list.
     * @return List of role names.
     */

    public List<String> buildCUARoleNames(JCoFunction function, String tableKey) throws ConnectorException {

        // Returns role names in table row order. A subsystem prefix is added when SUBSYSTEM is
        // set, and only rows with an empty ORG_FLAG are kept. The table from getTable is used
        // without a null check.
        List values = new ArrayList();
        JCoTable table = getTable(function, tableKey);

        int rows = table.getNumRows();

        for (int i = 0; i < rows; i++) {

            // The JCo table is read through a cursor, so the row has to be selected before each
            // column read.
            table.setRow(i);
            String server = Util.getString(table.getString("SUBSYSTEM"));
            String roleName = Util.getString(table.getString("AGR_NAME"));
            String assignmentType = Util.getString(table.getString("ORG_FLAG"));

            // Filter for inactive roles if skipInactiveRoles attribute is set
            String toDate = Util.getString(table.getString("TO_DAT"));
            String fromDate = Util.getString(table.getString("FROM_DAT"));
            if (_skipInactiveRoles) {

                try {

                    serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date endDate = serverDateFormatter.parse(toDate);
                    Date startDate = serverDateFormatter.parse(fromDate);
                    Date serverDate = serverDateFormatter.parse(_aggrDate);

                    // Both bounds are inclusive. A role is kept when FROM_DAT ≤ _aggrDate ≤
                    // TO_DAT, and skipped if it ended before _aggrDate or starts after it.
                    if (endDate.compareTo(serverDate) < 0 || startDate.compareTo(serverDate) > 0) {

                        continue;
                    }

                } catch (Exception e) {

                    // Any parse failure, such as a blank or malformed date, only logs, and the
                    // role is kept.
                    if (log.isDebugEnabled()) {

                        log.debug("Exception occured while parsing date for getting role : " + roleName + e);
                    }

                }
            }

            String formatedRoleName = roleName;

            if (Util.isNotNullOrEmpty(server)) {

                // For example, SUBSYSTEM "PRD100" and AGR_NAME "Z_ROLE" give "PRD100\Z_ROLE", with
                // one backslash, and an empty subsystem leaves "Z_ROLE".
                formatedRoleName = server + "\\" + roleName;
            }

            if (Util.isNullOrEmpty(assignmentType)) {

                values.add(formatedRoleName);
            }

        }

        return values;
    }

    /**
     * Builds the list of profile names from the provided table read from SAP.
     * 
     * @param tableKey Name of the table on which to build the profile list.
     * @return List of profile names.
     */

    public List<String> buildCUAProfileNames(JCoFunction function, String tableKey) throws ConnectorException {

        // Uses the same subsystem\profile formatting as buildCUARoleNames, but with no date or
        // flag filtering and no duplicate check.
        List values = new ArrayList();
        JCoTable table = getTable(function, tableKey);

        int rows = table.getNumRows();

        for (int i = 0; i < rows; i++) {

            table.setRow(i);
            String server = Util.getString(table.getString("SUBSYSTEM"));
            String profile = Util.getString(table.getString("PROFILE"));
            String formatedProfileName = profile;

            if (Util.isNotNullOrEmpty(server)) {

                formatedProfileName = server + "\\" + profile;
            }

            values.add(formatedProfileName);
        }
        return values;
    }

    /**
     * Builds a list of column values from the provided table.
     * 
     * @param function
     * @param tableKey
     * @param functionModuleName
     * @return
     * @throws ConnectorException
     */

    public List<String> getColumnValues(JCoFunction function, String tableKey, String rowKey, String functionModuleName) throws ConnectorException {

        // Passes null for the extra keys, so only the rowKey column is read and each distinct
        // non-empty value is added once.
        return getColumnValues(function, tableKey, rowKey, null, null, null, null, functionModuleName);
    }

    /**
     * Builds a list of column values from the provided table.
     * 
     * @param function
     * @param tableKey
     * @param rowKey1
     * @param rowKey2
     * @param rowKey3
     * @param rowKey4
     * @param rowKey5
     * @param functionModuleName
     * @return
     * @throws ConnectorException
     */

    public List<String> getColumnValues(JCoFunction function, String tableKey, String rowKey1, String rowKey2, String rowKey3, String rowKey4, String rowKey5, String functionModuleName) throws ConnectorException {

        // Collects the distinct non-empty values of rowKey1. When rowKey2 is given, a row is added
        // only if its rowKey2 column is empty, and it is stored as a '#'-joined composite. A
        // missing table raises a ConnectorException.
        List columnValues = new ArrayList();
        JCoTable ags;

        // For an upgraded system calling RFC_READ_TABLE, data comes from the ET_DATA export
        // table's LINE column, whatever tableKey and rowKey1 were passed in.
        if (getIsSAPUpgradedFlag() && "RFC_READ_TABLE".equalsIgnoreCase(functionModuleName)) {

            if (log.isDebugEnabled()) {
                log.debug("IsSAPUpgradedFlag flag value is " + getIsSAPUpgradedFlag());
            }

            ags = function.getExportParameterList().getTable("ET_DATA");
            rowKey1 = "LINE";
        } else {

            ags = function.getTableParameterList().getTable(tableKey);
        }

        if (ags != null) {

            int rows = ags.getNumRows();
            for (int i = 0; i < rows; i++) {

                ags.setRow(i);
                String val = Util.getString(ags.getString(rowKey1));

                if (Util.isNotNullOrEmpty(val)) {

                    // don't add duplicate values
                    if (!columnValues.contains(val)) {

                        if (Util.isNotNullOrEmpty(rowKey2)) {

                            String val2 = Util.getString(ags.getString(rowKey2));
                            if (Util.isNullOrEmpty(val2)) {
                                // For example, rowKey1 "A", an empty rowKey2, rowKey3 "B" and
                                // rowKey4 "C" give "A#B#C".
                                columnValues.add(val + "#" + Util.getString(ags.getString(rowKey3)) + "#" + Util.getString(ags.getString(rowKey4)));
                            }
                        } else {

                            columnValues.add(val);
                        }
                    }
                }
            }
        } else {

            // Thrown when the chosen table is null; the message names tableKey even on the ET_DATA
            // path.
            throw new ConnectorException("Unable to find table[" + tableKey + "]");
        }

        return columnValues;
    }

    /**
     * Calls the eight-argument getColumnValuesForSPBAPI with the four extra column keys set to
     * null.
     */
    public List<String> getColumnValuesForSPBAPI(JCoFunction function, String tableKey, String rowKey, String functionModuleName) throws ConnectorException {

        return getColumnValuesForSPBAPI(function, tableKey, rowKey, null, null, null, null, functionModuleName);
    }


/*
 * Turns the rows and structures of SAP JCo function calls into plain Java values for the
 * connector, and wraps function lookup and execution with a retry when the connection is reset.
 * Callers get a function through getFunction, fill its imports (for example with setColumnValue),
 * run it with executeFunction or executeFunctionForTable, and then read result rows with the
 * column and role readers, which mostly find their tables through getTable. Each reader walks a
 * table by moving its row cursor with setRow and reading named columns of the current row. The
 * role readers share the _isCUASystem, _skipInactiveRoles and _aggrDate settings, which decide the
 * role string format and whether rows dated outside the aggregation date are dropped. The retry
 * fields are instance state shared by all three JCo calls.
 */

    /**
     * When true, getRoleDetails prefixes each role string with the SUBSYSTEM value and separates
     * its parts with backslashes instead of #.
     */

    /**
     * When true, getDirectRoles and getRoleDetails drop rows whose FROM_DAT to TO_DAT window does
     * not cover _aggrDate; getRoleDetails does this only when its options lack a Roles key.
     */
   
    /**
     * Must parse as yyyy-MM-dd; if it or a row's dates fail to parse, that row is kept rather than
     * skipped.
     */
    //Aggregation date (yyyy-MM-dd) used to skip inactive roles

    /**
     * Set to 3 after every successful getFunction, executeFunction or executeFunctionForTable
     * call; the retry log prints retryInterval minus 3 as the interval in seconds.
     */
    /**
     * Incremented before each recursive retry and printed in the retry log message.
     */
    /**
     * Replaced by a new yyyy-MM-dd formatter each time a row's dates are checked.
     */
    
    /**
     * Gets a List of values from a Table within a JCO function.
     * 
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   rowKey1             The row key for the first column.
     * @param   rowKey2             The row key for the second column.
     * @param   rowKey3             The row key for the third column.
     * @param   rowKey4             The row key for the fourth column.
     * @param   rowKey5             The row key for the fifth column.
     * @param   functionModuleName  The module name.
     *
     * @return  The list of values for the row.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    public List<String> getColumnValuesForSPBAPI(JCoFunction function, String tableKey, String rowKey1, String rowKey2, String rowKey3, String rowKey4, String rowKey5, String functionModuleName)
    throws ConnectorException {
        List<String> columnValues = new ArrayList<String>();
        String val;
        String val2;

        // Reads from the export parameter list, unlike getColumnValues, which finds its table in
        // the table parameter list through getTable.
        JCoTable ags = function.getExportParameterList().getTable(tableKey);
        // A missing table becomes a ConnectorException naming the key.
        if (ags == null) {
            throw new ConnectorException("Unable to find table[" + tableKey + "]");
        }

        // Go through all rows now.
        int rows = ags.getNumRows();
        for (int i = 0; i < rows; i++) {
            // setRow moves the table cursor, so every getString below reads row i.
            ags.setRow(i);
            val = Util.getString(ags.getString(rowKey1));
            if (Util.isNotNullOrEmpty(val)) {
                // The duplicate check tests the bare first-column value against the values
                // collected so far.
                if (!columnValues.contains(val)) {
                    // With rowKey2 given, a row counts only when its rowKey2 column is empty, and
                    // the entry joins three columns with #: first-column value R1 with rowKey3
                    // value A and rowKey4 value B gives R1#A#B.
                    if (Util.isNotNullOrEmpty(rowKey2)) {
                        val2 = Util.getString(ags.getString(rowKey2));
                        if (Util.isNullOrEmpty(val2)) {
                            columnValues.add(val + "#" + Util.getString(ags.getString(rowKey3)) + "#" + Util.getString(ags.getString(rowKey4)));
                        }
                    } else {
                        // Without rowKey2 the plain first-column value is kept, so a column
                        // holding R1, R1, R2 yields [R1, R2].
                        columnValues.add(val);
                    }
                }
            }
        }
        
        return columnValues;
    }
    
    /**
     * Gets a List of values from a Table within a JCO function.
     * 
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   rowKey              The row key.
     *
     * @return  The list of values for the row.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    @Deprecated
    public List<String> getColumnValues(JCoFunction function, String tableKey, String rowKey)
    throws ConnectorException {
        // Passes nulls for the extra keys, so the seven-argument overload takes its single-column
        // path and returns the distinct non-empty values of rowKey.
        return getColumnValues(function, tableKey, rowKey, null, null, null, null);
    }
    
    /**
     * Gets a List of values from a Table within a JCO function.
     *
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   rowKey1             The row key for the first column.
     * @param   rowKey2             The row key for the second column.
     * @param   rowKey3             The row key for the third column.
     * @param   rowKey4             The row key for the fourth column.
     * @param   rowKey5             The row key for the fifth column.
     *
     * @return  The list of values for the row.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    @Deprecated
    public List<String> getColumnValues(JCoFunction function, String tableKey, String rowKey1, String rowKey2, String rowKey3, String rowKey4, String rowKey5)
    throws ConnectorException {
        List<String> columnValues = new ArrayList<String>();
        String val;
        String val2;

        // getTable throws instead of returning null, so the loop can use the table directly.
        JCoTable ags = getTable(function, tableKey);

        // Go through all of the table rows now.
        int rows = ags.getNumRows();
        for (int i = 0; i < rows; i++) {
            ags.setRow(i);
            val = Util.getString(ags.getString(rowKey1));
            if (Util.isNotNullOrEmpty(val)) {
                if (!columnValues.contains(val)) {
                    // Same row rules as getColumnValuesForSPBAPI: rows with a non-empty rowKey2
                    // column are dropped, the others yield value#rowKey3#rowKey4.
                    if (Util.isNotNullOrEmpty(rowKey2)) {
                        val2 = Util.getString(ags.getString(rowKey2));
                        if (Util.isNullOrEmpty(val2)) {
                            columnValues.add(val + "#" + Util.getString(ags.getString(rowKey3)) + "#" + Util.getString(ags.getString(rowKey4)));
                        }
                    } else {
                        columnValues.add(val);
                    }
                }
            }
        }

        return columnValues;
    }
    
    /**
     * Gets a List of values i.e. Direct Roles from a Table within a JCO function.
     * 
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   rowKey1             The Role key.
     * @param   orgFlag             The Direct Role key.
     *
     * @return  The list of Roles for the user.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    public List<String> getDirectRoles(JCoFunction function, String tableKey, String rowKey1, String orgFlag)
    throws ConnectorException {
        List<String> roleValues = new ArrayList<String>();
        String val;
        String val2;
        
        String toDate;
        String fromDate;
        
        JCoTable ags = getTable(function, tableKey);

        int rows = ags.getNumRows();

        for (int i = 0; i < rows; i++) {            
            ags.setRow(i);
            // Both dates are read for every row so each row is judged on its own validity window.
            toDate = Util.getString(ags.getString("TO_DAT"));
            fromDate = Util.getString(ags.getString("FROM_DAT"));
            // Example: with _aggrDate D, a row whose TO_DAT is before D or whose FROM_DAT is after
            // D is skipped; a row whose window includes D, including one that starts or ends on D,
            // is kept.
            if (_skipInactiveRoles) {  
                try {
                    serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date endDate = serverDateFormatter.parse(toDate);
                    Date startDate = serverDateFormatter.parse(fromDate);
                    Date serverDate = serverDateFormatter.parse(_aggrDate);
                    if (endDate.compareTo(serverDate) < 0 || startDate.compareTo(serverDate) > 0) {
                        continue;
                    }
                } catch (Exception e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Exception occured while parsing date for getting role : " + e);
                    }
                }
            }
            val = Util.getString(ags.getString(rowKey1));
            if (Util.isNotNullOrEmpty(val)) {
                if (!roleValues.contains(val)) {
                    // Only rows whose orgFlag column is empty count as direct roles; if orgFlag
                    // itself is null or empty, no row is added and the list comes back empty.
                    if (Util.isNotNullOrEmpty(orgFlag)) {
                        val2 = Util.getString(ags.getString(orgFlag));
                        if (Util.isNullOrEmpty(val2)) {
                            roleValues.add(val);
                        }
                    }
                }
            }
        }
        
        return roleValues;
    }
    
    /**
     * Gets a List of Roles and Role Assignment details for the role(s) assigned to the user.
     * 
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   options             Map of options.
     *
     * @return  The list of Roles and Role Assignment details for the role.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    public List<String> getRoleDetails(JCoFunction function, String tableKey, Map<String, Object> options)
    throws ConnectorException {
        List<String> roleDetails = new ArrayList<String>();
        String roleName;
        String subSystem = null;
        String assignmentType;
        String toDate = null;
        String fromDate = null;
        
        JCoTable ags = getTable(function, tableKey);
        if (ags == null) {
            throw new ConnectorException("Unable to find table[" + tableKey + "]");
        }

        int rows = ags.getNumRows();
        for (int i = 0; i < rows; i++) {            
            ags.setRow(i);
            StringBuilder roleDetailsString = new StringBuilder();
            // In a CUA system the role string starts with the SUBSYSTEM value and a backslash,
            // when that value is present.
            if (_isCUASystem) {
                subSystem = Util.getString(ags.getString("SUBSYSTEM"));
                if (Util.isNotNullOrEmpty(subSystem)) {
                    roleDetailsString.append(subSystem);
                    roleDetailsString.append("\\");
                }
            }
            roleName = Util.getString(ags.getString("AGR_NAME"));
            // Rows with an empty AGR_NAME produce no entry at all.
            if (Util.isNotNullOrEmpty(roleName)) {
                roleDetailsString.append(roleName);
                toDate = Util.getString(ags.getString("TO_DAT"));
                fromDate = Util.getString(ags.getString("FROM_DAT"));
                // Passing a Roles key in options turns off inactive-role filtering for this call,
                // even when _skipInactiveRoles is set.
                if ((Util.isEmpty(options) || !options.containsKey("Roles"))) {
                    if (_skipInactiveRoles) {  
                        try {
                            serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                            Date endDate = serverDateFormatter.parse(toDate);
                            Date startDate = serverDateFormatter.parse(fromDate);
                            Date serverDate = serverDateFormatter.parse(_aggrDate);
                            if (endDate.compareTo(serverDate) < 0 || startDate.compareTo(serverDate) > 0) {
                                // continue drops the row before anything is added; its partly
                                // built string is discarded because each row gets a new builder.
                                continue;
                            }
                        } catch (Exception e) {
                            // A parse failure is logged at error level with the role name and the
                            // row is kept.
                            if (log.isErrorEnabled()) {
                                log.error("Exception occured while parsing date for getting role : " + roleName + e);
                            }
                        }
                    }
                }
                assignmentType = Util.getString(ags.getString("ORG_FLAG"));
                // Only rows with an empty ORG_FLAG are returned.
                if (Util.isNullOrEmpty(assignmentType)) {
                    // Example: subsystem S, role R, FROM_DAT F and TO_DAT T give S\R\F\T in a CUA
                    // system and R#F#T otherwise.
                    if (_isCUASystem) {
                        roleDetailsString.append("\\");
                        roleDetailsString.append(fromDate);
                        roleDetailsString.append("\\");
                        roleDetailsString.append(toDate);
                    } else {
                        roleDetailsString.append("#");
                        roleDetailsString.append(fromDate);
                        roleDetailsString.append("#");
                        roleDetailsString.append(toDate);
                    }
                    roleDetails.add(roleDetailsString.toString());
                }
            }
        }
        return roleDetails;
    }
    
    /**
     * Gets values for multiple row keys.
     * 
     * @param   function        The function that provides the table.
     * @param   tableKey        The table key.
     * @param   rowKey1         The first row key.
     * @param   rowKey2         The second row key.
     * @param   columnValues    Map that will be populated with the column values.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    public void getMultiColumnValues(JCoFunction function, String tableKey, String rowKey1, String rowKey2,
                 Map<String, Object> columnValues) throws ConnectorException {
        // Collects values of rowKey1 whose rowKey2 column equals C in any letter case, skipping
        // empty values and duplicates.
        List<String> childRoles = new ArrayList<String>();
        String val1, val2;
        JCoTable ags = getTable(function, tableKey);

        int rows = ags.getNumRows();
        for (int i = 0; i < rows; i++) {
            ags.setRow(i);
            val1 = Util.getString(ags.getString(rowKey1));
            if (Util.isNotNullOrEmpty(val1)) {
                if (!childRoles.contains(val1)) {
                    val2 = Util.getString(ags.getString(rowKey2));
                    if (Util.isNotNullOrEmpty(val2) && val2.equalsIgnoreCase("C"))
                        childRoles.add(val1);
                }
            }
        }
        // The Child Roles key is written only when at least one child role was found, so otherwise
        // any existing entry in columnValues stays as it was.
        if (!Util.isEmpty(childRoles)) {
            columnValues.put("Child Roles", childRoles);
        }
    }
    
    /**
     * Validates the format of a partition statement.
     * 
     * @param   partitionStmt   valid partition statement.
     * @return  True if a valid partition statement was given, false if it is null or empty.
     * @throws  ConnectorException  If the partition statement is not in a valid format.
     */    
    public boolean validatePartition(String partitionStmt) throws ConnectorException {
        boolean partitionValidated = false;
        // A null or empty statement is not an error; the method simply returns false.
        if (Util.isNotNullOrEmpty(partitionStmt)) {
            // The last character of the trimmed statement is cut off before looking for a dash, so
            // A-M passes because A- contains a dash, while AM and AM- both throw; a single
            // character fails the length check and throws.
            if (partitionStmt.length() >= 2 && 
                    partitionStmt.substring(0, partitionStmt.trim().length()-1).trim().contains("-")) {
                partitionValidated = true;
            } else {
                throw new ConnectorException("Partition is not in valid format " + partitionStmt);
            }
        }
        
        return partitionValidated;     
    }
    
    /**
     * Sets the given column of a function import structure to "X".
     *  
     * @param   function   JCoFunction object.
     * @param   structKey  Function import structure.
     * @param columnKey	   Column key.
     * @throws  ConnectorException  If the import structure could not be found.
     */
    public void setColumnValue(JCoFunction function, String structKey, String columnKey) throws ConnectorException {
                
        //Import parameter structure of the function
        JCoStructure structure = function.getImportParameterList().getStructure(structKey);
        if (structure == null) {
            throw new ConnectorException("Unable to find structure [" + structKey + "]");
        }
        // X is the ABAP convention for a set flag in an import structure.
        structure.setValue(columnKey, "X");
    }
    
    
    /**
     * Gets a table from a JCO function.
     *
     * @param   function    The function that contains the table.
     * @param   tableName   The name of the table to retrieve.
     *
     * @return  The JCoTable.
     *
     * @throws ConnectorException  If there is an error retrieving the table or
     *      if the table could not be found.
     */
    public JCoTable getTable(JCoFunction function, String tableName)
    throws ConnectorException {
        JCoTable table;
        try {
            // Looks only in the table parameter list, which is why getColumnValuesForSPBAPI reads
            // its export table itself.
            table = function.getTableParameterList().getTable(tableName);
            if (table == null) {
                throw new ConnectorException("Table [" + tableName + "] could not be found.");
            }
        } catch (ConnectorException ce) {
            // Rethrow and prevent wrapping again.
            throw ce;
        } catch (Exception e) {
            // Any other failure, including runtime exceptions from the JCo lookup, is wrapped with
            // the table name.
            throw new ConnectorException("Error getting table [" + tableName + "].", e);
        }
        
        return table;
    }
    
    /**
     * Gets a JCO function.
     * 
     * @param   destination    The destination for the function.
     * @param   name           The name of the function to retrieve.
     * 
     * @return  The JCoFunction.
     * 
     * @throws  ConnectorException     if the function could not be retrieved.
     */
    public JCoFunction getFunction(JCoDestination destination, String name)
    throws ConnectorException {
        JCoFunction function = null;

        try {
            // The repository lookup can throw JCoException, which is the only failure this method
            // may retry.
            function = destination.getRepository().getFunction(name);
            // Success restores the retry settings to 3 for the next call.
            retryCount = 3;
            retryInterval = 3L;
        } catch (JCoException jce) {
            // Retry when the connection was reset.
            if (retryForConnectionReset(jce.getMessage())) {
                // The logged interval is retryInterval minus 3 seconds, computed from the field at
                // the time of the retry.
                log.info("Retrying for method getFunction() due to connection reset. Current retry count is " + currentRetryCount + " and retry interval is " + (retryInterval - 3L) + " second");
                currentRetryCount++;
                // Retries by calling itself with the same arguments; a further JCoException
                // follows the same path, and the retried result replaces the null function.
                function = getFunction(destination, name);
            } else {
                throw new ConnectorException("Error getting function [" + name + "].", jce);
            }
        }

        // A lookup that returns null without throwing is reported as not found.
        if (null == function) {
            throw new ConnectorException("Function [" + name + "] was not found.");
        }
        return function;
    }
    
    /**
     * Executes a JCO function.
     * 
     * @param   destination The destination pool.
     * @param   function    The function to execute.
     * 
     * @throws  ConnectorException     if the function could not be executed.
     */
    public void executeFunction(JCoDestination destination, JCoFunction function)
    throws ConnectorException {

        try {
            function.execute(destination);
            retryCount = 3;
            retryInterval = 3L;
            // Only JCoException is caught below, so other exceptions from execute or
            // checkForExceptions propagate unchanged, and the check runs only after the retry
            // settings are restored.
            checkForExceptions(function);
        } catch (JCoException jce) {
            // Retry when the connection was reset.
            if (retryForConnectionReset(jce.getMessage())) {
                log.info("Retrying for method executeFunction() due to connection reset. Current retry count is " + currentRetryCount + " and retry interval is " + (retryInterval - 3L) + " second");
                currentRetryCount++;
                // The retry re-executes the same function object with the import values it already
                // holds.
                executeFunction(destination, function);
            } else if ("ASSIGN_TYPE_CONFLICT".equalsIgnoreCase(jce.getMessageText())) {
                // A JCo message text of ASSIGN_TYPE_CONFLICT is raised as an unchecked
                // RuntimeException instead of a ConnectorException.
                throw new RuntimeException();
            } else {
                // Other failures are flattened into one message carrying the exception class,
                // group, message, message number, message class, type and text.
                throw new ConnectorException("Caused by " + jce.getClass() + ": (" + jce.getGroup() + ") " + jce.getMessage() + ": " + "Message " + jce.getMessageNumber() + " of class " + jce.getMessageClass() + " type " + jce.getMessageType() + ": " + jce.getMessageText() + ". ");
            }
        }
    }
    
    /**
     * Executes a JCO function and checks its returned table for errors
     * of the given request.
     * 
     * @param   destination The destination pool.
     * @param   function    The function to execute.
     * @param   req         The request the function is executed for.
     * 
     * @throws  ConnectorException     if the function could not be executed.
     */
    public void executeFunctionForTable(JCoDestination destination, JCoFunction function,ProvisioningPlan.AbstractRequest req)
    throws ConnectorException {

        try {
            function.execute(destination);
            retryCount = 3;
            retryInterval = 3L;
            // checkForExceptionsInTable receives the request along with the executed function.
            checkForExceptionsInTable(function,req);
        } catch (JCoException jce) {
            // Retry when the connection was reset.
            if (retryForConnectionReset(jce.getMessage())) {
                log.info("Retrying for method executeFunctionForTable() due to connection reset. Current retry count is " + currentRetryCount + " and retry interval is " + (retryInterval - 3L) + " second");
                currentRetryCount++;
                executeFunctionForTable(destination, function, req);
            } else {
                // JCo failures that are not retried are wrapped directly, without the detailed
                // message or the ASSIGN_TYPE_CONFLICT case of executeFunction.
                throw new ConnectorException(jce);
            }
        }
    }

/*
 * Runs SAP table reads over JCo for the connector: each method gets a function from the
 * destination, fills its import parameters and tables, executes it and turns one result table into
 * a list of strings. Two families exist: a configurable function named by the caller that uses
 * IM_TAB_DTLS, SEL_COLUMN, LIST_QUERY and LIST_CONDITIONS and returns SAIL_DATA, and the fixed
 * RFC_READ_TABLE and RFC_GET_TABLE_ENTRIES calls. Parameters must be filled before
 * executeFunction, because the call sends whatever the function holds at that moment. Every method
 * turns an empty result into null, so callers must check for null rather than for an empty list.
 */
/**
 * Holds no per-call state; each method builds and uses its own JCoFunction, so calls do not share
 * parameter tables.
 */

    /**
     * Static logger shared by all instances; the methods use it for a debug trace and for error
     * dumps before they rethrow.
     */

    /**
     * Table name, delimiter, query text and columns are each sent only when non-empty, so the
     * function's own defaults apply to any that are omitted. Conditions are written by the given
     * strategy, which receives the LIST_CONDITIONS table directly; with a null strategy no
     * conditions are sent. The rows come from SAIL_DATA, column LINE.
     */
    public List<String> querySAPTableWithSPBAPI(JCoDestination destination, String tableName, List<List<String>> listConditionValue, Collection<String> selColumn, String delimiter, String spBapiName, String listQuery, String listConditionField, ConditionQueryStrategyForSPBAPI conditionSettingStrategy) throws ConnectorException {

        List<String> results = null;
        // The function is fetched outside the try, so a failure here propagates as thrown instead
        // of gaining the table and query context added below.
        JCoFunction readTable = getFunction(destination, spBapiName);

        try {
            if (!Util.isNullOrEmpty(tableName)) {
                JCoStructure listTables = readTable.getImportParameterList().getStructure("IM_TAB_DTLS");
                listTables.setValue("IM_TABLENAM", tableName);
            }

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isNullOrEmpty(listQuery)) {
                // LIST_QUERY gets one row holding the whole query string. Splitting or formatting
                // is left to the caller.
                JCoTable queries = readTable.getImportParameterList().getTable("LIST_QUERY");
                queries.appendRow();
                queries.setValue("LINE", listQuery);

            }

            if (!Util.isEmpty(selColumn)) {
                JCoTable selColumns = readTable.getImportParameterList().getTable("SEL_COLUMN");

                // Each requested column becomes its own row, written by column index 0 rather than
                // by name.
                for (String field : selColumn) {
                    selColumns.appendRow();
                    selColumns.setValue(0, field);
                }
            }

            log.debug("Table being queried: " + tableName + ", LIST_QUERY: " + listQuery);


            if (conditionSettingStrategy != null) {
                // The strategy runs last, after the other inputs are set. It only writes into the
                // table handed to it and must finish before execution.
                conditionSettingStrategy.setConditionQuerySPBAPI(listConditionValue, listConditionField, readTable.getImportParameterList().getTable("LIST_CONDITIONS"));
            }

            executeFunction(destination, readTable);

            // The BAPI name is passed along with the table and column names so the reader can act
            // on the function that produced the rows.
            results = getColumnValuesForSPBAPI(readTable, "SAIL_DATA", "LINE", spBapiName);
        } catch (RuntimeException e) {
            // This catch comes before the general one, so unchecked failures are logged here and
            // rethrown unchecked, while checked ones fall through to the ConnectorException path.
            log.error("=========== tableName : " + tableName + " :: listConditionField : " + listConditionField + " :: LIST_QUERY: " + listQuery + " :: delimiter : " + delimiter + " :: BAPI Name : " + spBapiName);
            StringBuilder conditionValue = new StringBuilder();
            if (!Util.isEmpty(listConditionValue)) {

                // The builder is not cleared between inner lists, so each log line holds all
                // values so far: [[a],[b]] logs "a --- " and then "a --- b --- ".
                for (List<String> obj : listConditionValue) {
                    for (String cv : obj) {
                        conditionValue.append(cv).append(" --- ");
                    }
                    log.error("=========== listConditionValue : " + conditionValue.toString());
                }
            }
            conditionValue = new StringBuilder();
            if (selColumn != null) {
                for (String cv : selColumn) {
                    conditionValue.append(cv).append(" --- ");
                }
            }
            log.error("=========== setColumns : " + conditionValue.toString());


            // Builds a comma list with a trailing separator, e.g. [BNAME, GLTGV] gives "BNAME,
            // GLTGV, ", passed as an argument of the localized message.
            StringBuffer fieldsList = new StringBuffer();
            if (selColumn != null) {
                for (String field : selColumn) {
                    fieldsList.append(field);
                    fieldsList.append(", ");
                }
            }

            String msg = new Message("sapgrc_assign_type_conflict_message", new Object[]{"ASSIGN_TYPE_CONFLICT", tableName, fieldsList, "/SAILPOIN/CONF"}).toString();
            // The original exception is kept as the cause so its stack trace survives the message
            // rewrite.
            throw new RuntimeException(msg, e);


        } catch (Exception e) {
            log.error("=========== tableName : " + tableName + " :: listConditionField : " + listConditionField + " :: LIST_QUERY: " + listQuery + " :: delimiter : " + delimiter + " :: BAPI Name : " + spBapiName);
            StringBuilder conditionValue = new StringBuilder();
            if (!Util.isEmpty(listConditionValue)) {

                for (List<String> obj : listConditionValue) {
                    for (String cv : obj) {
                        conditionValue.append(cv).append(" --- ");
                    }
                    log.error("=========== listConditionValue : " + conditionValue.toString());
                }
            }
            conditionValue = new StringBuilder();
            if (selColumn != null) {
                for (String cv : selColumn) {
                    conditionValue.append(cv).append(" --- ");
                }
            }
            log.error("=========== setColumns : " + conditionValue.toString());

            // The ConnectorException message adds the table name and query text to the original
            // message. The same condition and column dump as above is logged first.
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName + " LIST_QUERY: " + listQuery, e);
        }

        // An empty list is returned as null, so callers see null both for no rows and for no
        // result table.
        return Util.isEmpty(results) ? null : results;
    }
    
    /**
     * A paged read through the named function: PAGE_SIZE is always sent, while ROWSKIPS is sent
     * only when it is non-zero. With pageSize 100 and rowSkips 200, one call asks for the third
     * page. No conditions or query text are sent, so the whole table is paged.
     */
    public List<String> getUserIdsWithSPBAPI(JCoDestination destination, String tableName, Collection<String> fields, String delimiter, String spBapiName,int pageSize, int rowSkips			) throws ConnectorException {

		List<String> results = null;
		JCoFunction readTable = getFunction(destination, spBapiName);

		try {
			if (!Util.isNullOrEmpty(tableName)) {
				JCoStructure listTables = readTable.getImportParameterList().getStructure("IM_TAB_DTLS");
				listTables.setValue("IM_TABLENAM", tableName);
			}

			readTable.getImportParameterList().setValue("PAGE_SIZE", pageSize);
			// A zero skip leaves ROWSKIPS at whatever the function defaults to rather than writing
			// 0 explicitly.
			if(rowSkips!=0){
				readTable.getImportParameterList().setValue("ROWSKIPS", rowSkips);
			}

			if(Util.isNotNullOrEmpty(delimiter)) {
				readTable.getImportParameterList().setValue("DELIMITER", delimiter);
			}

			if (!Util.isEmpty(fields)) {
				JCoTable selColumns = readTable.getImportParameterList().getTable("SEL_COLUMN");

				for (String field : fields) {
					selColumns.appendRow();
					selColumns.setValue(0, field);
				}
			}

			executeFunction(destination, readTable);

			results = getColumnValuesForSPBAPI(readTable, "SAIL_DATA", "LINE",spBapiName);

		} catch (Exception e) {
			// The table name is joined with no space before the label, unlike the other methods'
			// messages.
			throw new ConnectorException(e.getMessage() + "SAP TABLE QUERIED:" + tableName, e);
		}

		return Util.isEmpty(results) ? null : results;
	}


    /**
     * Reads through RFC_READ_TABLE and joins the conditions into OPTIONS rows, choosing the
     * connector per condition. The result table is named by the caller, and its rows are read from
     * column WA.
     */
    public List<String> querySAPTableForLicense(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String resultName, String delimiter) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        try {

            readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(conditions)) {
                JCoTable jcoConditions = getTable(readTable, "OPTIONS");

                for (int i = 0; i < conditions.size(); i++) {
                    String condition = conditions.get(i);
                    jcoConditions.appendRow();
                    String t_condition = null;
                    // The first condition has no connector. A later one is prefixed " OR " if its
                    // text contains the uppercase substring IN, and " AND " otherwise. For
                    // example, ["A = 'X'", "B IN ('1')", "C = 'Y'"] gives rows "A = 'X'", " OR B
                    // IN ('1')", " AND C = 'Y'".
                    if (i > 0) {
                        if (condition.contains("IN"))
                            t_condition = " OR " + condition;
                        else
                            t_condition = " AND " + condition;
                    } else {
                        t_condition = condition;
                    }
                    jcoConditions.setValue("TEXT", t_condition);
                }
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    // FIELDS rows are set by the FIELDNAME column name, unlike the index-based
                    // SEL_COLUMN writes above.
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, resultName, "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }


    /**
     * Unlike the other RFC_READ_TABLE methods, conditions are sent verbatim, one per OPTIONS row,
     * so the caller must include any AND or OR between them. The result table is fixed to DATA.
     */
    public List<String> querySAPTableUsingConditionList(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String delimiter) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        try {

            readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(conditions)) {
                JCoTable jcoConditions = getTable(readTable, "OPTIONS");

                for (int i = 0; i < conditions.size(); i++) {
                    String condition = conditions.get(i);
                    jcoConditions.appendRow();
                    // No connector is added, so ["A = 'X'", "AND B = 'Y'"] must already carry its
                    // own AND to form a valid clause.
                    jcoConditions.setValue("TEXT", condition);
                }
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }

    /**
     * Query SAP Table Using Pagination
     */
    public List<String> querySAPTableWithPagination(JCoDestination destination, String tableName, Collection<String> fields, String resultName, String delimiter, int pageSize, int rowSkips) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        try {

            readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

            readTable.getImportParameterList().setValue("ROWCOUNT", pageSize);

            // ROWSKIPS is always set here, including 0, unlike getUserIdsWithSPBAPI, which omits a
            // zero skip.
            readTable.getImportParameterList().setValue("ROWSKIPS", rowSkips);

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, resultName, "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }

    /**
     * Query SAP Table
     */
    public List<String> querySAPTable(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String resultName, String delimiter) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        try {

            readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }

            if (!Util.isEmpty(conditions)) {
                JCoTable jcoConditions = getTable(readTable, "OPTIONS");

                for (int i = 0; i < conditions.size(); i++) {
                    String condition = conditions.get(i);
                    jcoConditions.appendRow();
                    String t_condition = null;
                    if (i > 0) {
                        t_condition = " AND " + condition;
                    } else {
                        t_condition = condition;
                    }
                    jcoConditions.setValue("TEXT", t_condition);
                }
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, resultName, "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }

    /**
     * Query SAP Table without a delimiter. The table name is set before
     * the guarded block, so a failure there is not wrapped.
     */
    public List<String> querySAPTable(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String resultName) throws ConnectorException {
        List<String> results = null;
        JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");

        // QUERY_TABLE must be set before execution. Its position here only changes which failures
        // are wrapped.
        readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);

        try {

            if (!Util.isEmpty(conditions)) {
                JCoTable jcoConditions = getTable(readTable, "OPTIONS");

                for (int i = 0; i < conditions.size(); i++) {
                    String condition = conditions.get(i);
                    jcoConditions.appendRow();
                    String t_condition = null;
                    if (i > 0) {
                        t_condition = " AND " + condition;
                    } else {
                        t_condition = condition;
                    }
                    jcoConditions.setValue("TEXT", t_condition);
                }
            }

            if (!Util.isEmpty(fields)) {
                JCoTable selColumns = getTable(readTable, "FIELDS");

                for (String field : fields) {
                    selColumns.appendRow();
                    selColumns.setValue("FIELDNAME", field);
                }
            }

            executeFunction(destination, readTable);

            results = getColumnValues(readTable, resultName, "WA", "RFC_READ_TABLE");

        } catch (Exception e) {
            throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
        }

        return Util.isEmpty(results) ? null : results;
    }

    /**
     * Return a null list in the event that the result from the query was blank.
     */
    public List<String> getSAPTableEntries(JCoDestination destination, String tableName, String resultKey) throws ConnectorException {
        List<String> results = null;
        JCoFunction getTableEntries = getFunction(destination, "RFC_GET_TABLE_ENTRIES");

        getTableEntries.getImportParameterList().setValue("TABLE_NAME", tableName);

        // Not wrapped in a try, so any failure from fetching or executing the function reaches the
        // caller without the table-name context the other methods add.
        executeFunction(destination, getTableEntries);

        results = getColumnValues(getTableEntries, resultKey, "WA", "RFC_GET_TABLE_ENTRIES");

        return Util.isEmpty(results) ? null : results;
    }


/*
 * Wraps SAP JCo remote function calls for the connector. It builds JCo client properties from the
 * application's attributes, reads the SAP server's date and time, and prepares RFC_READ_TABLE
 * calls whose DELIMITER, FIELDS and OPTIONS inputs choose the separator, the columns and the rows
 * returned. CUA role and profile IDs are read either through the function module named by
 * sailFMName, when isSpFMPresent is true, or through plain RFC_READ_TABLE, and both paths feed a
 * set of returned strings. Profile IDs can also come from BAPI_HELPVALUES_GET. _aggrDate and
 * _aggrTime hold values only after getServerDateTime has run, and the _auth fields, when filled,
 * take precedence over the configured credentials in getProperties.
 */
    /**
     * When this flag is true and both _authUser and _authPasswd are non-empty, getProperties sends
     * these two values instead of the configured user and password.
     */
    /**
     * Server date as yyyy-MM-dd, assigned by getServerDateTime; it keeps its previous value when
     * that call finds no function.
     */
    /**
     * Server time as HH:mm:ss, assigned in the same call as _aggrDate.
     */
    /**
     * Same server date as _aggrDate, but formatted with dateFormatterTS rather than the yyyy-MM-dd
     * pattern.
     */
    /**
     * Function module name passed to querySAPTableWithSPBAPI whenever isSpFMPresent is true.
     */
    
    
    /**
	 * Common function to retrieve server date and time
	 * 
	 * @param destination
	 * @throws ConnectorException
	 */
	public void getServerDateTime(JCoDestination destination) throws ConnectorException {
		JCoFunction bapiExtractFunction = null;
		// The assignment and null test share one condition; when no function is returned, nothing
		// is executed and none of the date and time fields change.
		if (null != (bapiExtractFunction = getFunction(destination, "MSS_GET_SY_DATE_TIME"))) {
			executeFunction(destination, bapiExtractFunction);
			serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			// The cast requires JCo to deliver SAPDATE as a java.util.Date; any other type raises
			// ClassCastException out of this method.
			Date date = (Date) bapiExtractFunction.getExportParameterList().getValue("SAPDATE");
			this._aggrDate = serverDateFormatter.format(date);
			serverDateTS = dateFormatterTS.format(date);
			if (log.isDebugEnabled())
				log.debug("Server's aggregation Date is " + _aggrDate);
			// SAPTIME is kept as Object and passed to DateFormat.format(Object), which accepts a
			// Date or a Number; a server time of 14:05:09 becomes "14:05:09".
			Object time = bapiExtractFunction.getExportParameterList().getValue("SAPTIME");
			serverTimeFormatter = new SimpleDateFormat("HH:mm:ss");
			_aggrTime = serverTimeFormatter.format(time);
			if (log.isDebugEnabled())
				log.debug("Server's aggregation time is " + this._aggrTime);
		}
	}
    
    /**
	 * Initializes parameters for RFC_READ_TABLE function
	 * 
	 * @param destination
	 *            JCoDestination
	 * @param tableName
	 *            Name of SAP table which will be read through RFC_READ_TABLE
	 * @param conditions
	 *            Query conditions for RFC_READ_TABLE
	 * @param fields
	 *            Important columns to be read from SAP table
	 * @param delimiter
	 *            For a particular query, multiple columns can be joined
	 *            together during retrieval so as to make one string from it,
	 *            hence need of delimiter arises to divide the concatenated
	 *            result
	 * 
	 * @return Initialized RFC_READ_TABLE JCoFunction
	 * @throws ConnectorException
	 */
    public JCoFunction initiliazeParams(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String delimiter) throws ConnectorException 
    {
	    JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");
    	// Any exception while filling parameters is rethrown as ConnectorException with the table
    	// name appended, e.g. "... SAP_QUERY_TABLE_NAME:USRSYSACT".
    	try 
	    {
	        readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);
	        //Set SAP delimiter used to concatenate the output into one string in "DATA" field of "DATA" Tables
	        if (Util.isNotNullOrEmpty(delimiter))
	        {
	        	readTable.getImportParameterList().setValue("DELIMITER", delimiter);
	        }
	        //Set FIELDS
	        if (!Util.isEmpty(fields))
	        {
	            // One FIELDS row per column, in the collection's iteration order; that row
	            // position is the index returnFieldMap later reports for the column.
	            JCoTable fieldsTable = readTable.getTableParameterList().getTable("FIELDS");
	            for (String field : fields)
	            {
	                fieldsTable.appendRow();
	                fieldsTable.setValue("FIELDNAME", field);
	            }
	        }
	        //Set OPTIONS
	        if(!Util.isEmpty(conditions))
	        {
	            JCoTable optionsTable = readTable.getTableParameterList().getTable("OPTIONS");
	            String fqQuery = null;
	            // Each condition gets its own OPTIONS row, and every row after the first is
	            // prefixed with " AND ", so the rows join into one WHERE clause. Example: ["A =
	            // 'X'", "B = 'Y'"] gives rows "A = 'X'" and " AND B = 'Y'". A null or empty list
	            // leaves OPTIONS empty and applies no row filter.
	            for (int i = 0; i < conditions.size(); i++) 
	            {
	            	String query = conditions.get(i);
	            	optionsTable.appendRow();
	        		if(i > 0)
	        			fqQuery = " AND " + query;
	        		else
	        			fqQuery = query;
	        		optionsTable.setValue("TEXT", fqQuery);
	        	}
	        }
	    }catch(Exception e)
	    {
	    	throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
	    }
	    
	    return readTable;
	}

    /**
	 * Initializes parameters for RFC_READ_TABLE function, the conditions are
	 * set on the OPTIONS table by the given strategy
	 * 
	 * @param destination
	 *            JCoDestination
	 * @param tableName
	 *            Name of SAP table which will be read through RFC_READ_TABLE
	 * @param conditions
	 *            Query conditions for RFC_READ_TABLE
	 * @param fields
	 *            Important columns to be read from SAP table
	 * @param delimiter
	 *            Delimiter dividing the concatenated columns of the result
	 * @param conditionSettingStrategy
	 *            Strategy that writes the conditions into the OPTIONS table
	 * 
	 * @return Initialized RFC_READ_TABLE JCoFunction
	 * @throws ConnectorException
	 */
    public JCoFunction initializeParamsSAPGRC(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String delimiter, OptionsTableConditionSettingStrategy conditionSettingStrategy) throws ConnectorException 
    {
	    JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");
    	try 
	    {
	        readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);
	        //Set SAP delimiter used to concatenate the output into one string in "DATA" field of "DATA" Tables
	        if (Util.isNotNullOrEmpty(delimiter))
	        {
	        	readTable.getImportParameterList().setValue("DELIMITER", delimiter);
	        }
	        //Set FIELDS
	        if (!Util.isEmpty(fields))
	        {
	            JCoTable fieldsTable = readTable.getTableParameterList().getTable("FIELDS");
	            for (String field : fields)
	            {
	                fieldsTable.appendRow();
	                fieldsTable.setValue("FIELDNAME", field);
	            }
	        }
	        //Set OPTIONS
	        conditionSettingStrategy.setConditionsOnOptionsTable(conditions, readTable.getTableParameterList().getTable("OPTIONS"));
	    }catch(Exception e)
	    {
	    	throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
	    }
	    
	    return readTable;
	}
    
    /**
	 * Returns Mapping of Field and its index in "FIELDS" Table result. 
	 * Used to identify field in output of RFC_READ_TABLE 
	 * output DATA table and to find its index in DATA result table
	 * 
	 * @param readTable
	 * @return Map with key as field name and index in result in value against
	 * the key
	 */
	public Map returnFieldMap(JCoFunction readTable) throws ConnectorException 
	{
	    JCoTable fieldTable = readTable.getTableParameterList().getTable("FIELDS");
	    Map fieldsMap = new HashMap();
	    // Maps each FIELDNAME to its row index, e.g. rows SUBSYSTEM, AGR_NAME, COL_AGR give
	    // {SUBSYSTEM=0, AGR_NAME=1, COL_AGR=2}; a name listed twice keeps its last index.
	    int rowCount = fieldTable.getNumRows();	    
		for (int i = 0; i < rowCount; i++)
		{
			// setRow moves the table cursor, and getString reads from the current row, so the move
			// must come first.
			fieldTable.setRow(i);
			fieldsMap.put(fieldTable.getString("FIELDNAME"), i);	
		}
	    
	    return fieldsMap;
	}
	
	 /**
	    * This method fetches the CUA RoleIDs
	    * 
	    * @param destination
	    *            JCoDestination
	    * @return Collection of Role IDs
	    * @throws ConnectorException
	    */
	    private Set<String> getCUARoleIds(JCoDestination destination) throws ConnectorException {
	
		   // The list stays empty, so the RFC_READ_TABLE branch reads every USRSYSACT row without
		   // a filter.
		   List<String> conditions = new ArrayList<String>();
	       Set<String> ids = new HashSet<String>();
	       List<String> fields = new ArrayList<String>();
	      fields.add("SUBSYSTEM");
		   fields.add("AGR_NAME");
		   fields.add("COL_AGR");
		   // The Java literal is one backslash character, used as the column separator in the
		   // returned strings.
		   String delimiter="\\";
		   List<String> result = null;
		   if(isSpFMPresent()){	
			   if (log.isDebugEnabled())
					log.debug("Executing " + sailFMName + " call to USRSYSACT table");
			   // The function module path receives no conditions, query template, field list or
			   // strategy, so it is not filtered either.
			   result = querySAPTableWithSPBAPI(destination, "USRSYSACT", null, fields, delimiter, sailFMName, null, null,null);
		   }
		   else{
			   if (log.isDebugEnabled())
					log.debug("Executing RFC_READ_TABLE call to USRSYSACT table");		   
			   result = querySAPTable(destination, "USRSYSACT", conditions, fields, "DATA", delimiter);
		   }
		   // Each returned string is added as one ID; identical strings collapse in the set, and a
		   // null or empty result yields an empty set.
		   if(!Util.isEmpty(result)){
			   ids.addAll(result);
		   }
		   return ids; 
		   }
	    
	    /**
	     * This method fetches the CUA Profile IDs of single and composite profiles
	     * 
	     * @param destination
	     *            JCoDestination
	     * @return Collection of Profile IDs
	     * @throws ConnectorException
	     */
	     private Set<String> getCUAProfileIds(JCoDestination destination) throws ConnectorException {
	         
	        Set<String> ids= new HashSet<String>();
	        List<String> fields = new ArrayList<String>();
	        fields.add("SUBSYSTEM");
	        fields.add("PROFN");
	        fields.add("TYP");
	        String delimiter="\\";
	        List<String> result = null;
	                 
	         if(isSpFMPresent())
	         {
	       	  	// The two single-element lists carry S and C, the same two TYP values that the
	       	  	// RFC_READ_TABLE branch filters on, and are paired in order with this template and
	       	  	// the TYP/TYP field list.
	       	  	String listQuery ="?? EQ && OR ?? EQ &&";
	       	  	String listConditionField="TYP/TYP";
	       	  	List<List<String>> listConditionValue= new ArrayList<List<String>>();       	  	
	       	  	listConditionValue.add(Collections.singletonList("S"));
	       	  	listConditionValue.add(Collections.singletonList("C"));
	       	  	if (log.isDebugEnabled())
	  					log.debug("Executing RFC_READ_TABLE call to USRSYSPRF table");
	       	  	
	       	  	result = querySAPTableWithSPBAPI(destination, "USRSYSPRF", listConditionValue, fields, delimiter, sailFMName, listQuery, listConditionField,new MultiFieldQueryForSPBAPI());
	         }
	         else
	         {
	        	 if (log.isDebugEnabled())
 					log.debug("Executing RFC_READ_TABLE call to USRSYSACT table");
	        	 List<String> conditions = new ArrayList<String>();
	             // A single condition fills one OPTIONS row, so no " AND " prefix is added.
	             conditions.add("TYP = 'S' OR TYP = 'C'");      
	        	 result = querySAPTable(destination, "USRSYSPRF", conditions, fields, "DATA", delimiter);
	         }	  
			   // Duplicates across subsystems or rows collapse in the set; an empty result returns
			   // an empty set.
			   if(!Util.isEmpty(result)){
				   ids.addAll(result);
			   }
	         return ids; 
	         } 
    /**
	 * This method gets list of IDs of profile object for single profiles or composite profiles
	 * 
	 * @param destination
	 * @param isSingleProfile
	 *            true for single profiles, false for composite
	 * @return List of profile IDs, single profiles prefixed with "SINGLE#"
	 * @throws ConnectorException
	 */
	private List<String> getProfileIds(JCoDestination destination, boolean isSingleProfile) throws ConnectorException 
	{
		List< String> list_profileID = new ArrayList<String>();
		if (log.isDebugEnabled())
			log.debug("Getting list of IDs of profile object, isSingleProfile = " + isSingleProfile);
		// Asks for the value help of the PROFILES parameter of the USER object's GETDETAIL method.
		JCoFunction functionHelpValuesGet = getFunction(destination, "BAPI_HELPVALUES_GET");
		functionHelpValuesGet.getImportParameterList().setValue("OBJTYPE", "USER");
		functionHelpValuesGet.getImportParameterList().setValue("METHOD", "GETDETAIL");
		functionHelpValuesGet.getImportParameterList().setValue("PARAMETER", "PROFILES");
		
		JCoStructure returnStructure = getImportStructure(functionHelpValuesGet, "EXPLICIT_SHLP", false);
		
		// The search help name chooses single or composite active profiles to match
		// isSingleProfile.
		if (isSingleProfile)
			returnStructure.setValue("SHLPNAME", "PROFILES_SINGLE_ACTIVE");
		else
			returnStructure.setValue("SHLPNAME", "PROFILES_COMPOSITE_ACTIVE");
		returnStructure.setValue("SHLPTYPE", "SH");
		
		// One selection row, SELECT_FLD TYP, SIGN I, OPTION EQ and LOW S or C, limits the values
		// to the same profile kind as the search help.
		JCoTable optionsTable = getTable(functionHelpValuesGet, "SELECTION_FOR_HELPVALUES");
		optionsTable.appendRow();
		optionsTable.setValue("SELECT_FLD", "TYP");
		optionsTable.setValue("SIGN", "I");
		optionsTable.setValue("OPTION", "EQ");
		if (isSingleProfile)
			optionsTable.setValue("LOW", "S");
		else
			optionsTable.setValue("LOW", "C");
		
		executeFunction(destination, functionHelpValuesGet);
		
		JCoTable table = getTable(functionHelpValuesGet, "HELPVALUES");
		int tableSize = table.getNumRows();
		if (log.isDebugEnabled())
			log.debug("BAPI executed, now extracing ID of profiles, List size is : " + tableSize);
		for (int i = 0; i < tableSize; i++) 
		{
			table.setRow(i);
			// Each HELPVALUES row is a text line whose first space-separated token is taken as the
			// profile name, e.g. "PROF_A text" yields PROF_A, or SINGLE#PROF_A for single
			// profiles; a line that starts with a space gives an empty first token, which is still
			// added.
			String id = table.getString("HELPVALUES");
			if (Util.isNotNullOrEmpty(id))
			{
				if (log.isDebugEnabled())
					log.debug("Fetching Profile : " + id);
				String[] ids = id.split(" ");
				if (!Util.isEmpty(ids)) 
				{
					String profile = ids[0];
					if (log.isDebugEnabled())
						log.debug("Profile name extracted : " + profile);
					if (isSingleProfile) 
						profile = "SINGLE#" + profile;						
					list_profileID.add(profile);
				}
			}
		}
		
		return list_profileID;
	}

	/**
	 * Get Properties out of which ManageConnector would have to be initialized
	 * @param attrs
	 * @return
	 * @throws ConnectorException 
	 */
	private Properties getProperties(Attributes<String, Object> attrs) throws ConnectorException {

	    // With null attrs the returned Properties are empty.
	    Properties props = new Properties();
	    if (attrs != null) {
            String host = null;

            boolean isLoadBalancerModeON = attrs.getBoolean("loadBalancerMode");
            if(log.isDebugEnabled()){
            	log.debug("isLoadBalancerModeON : " + isLoadBalancerModeON);    		
            }
            // In load balancer mode no jco.client.ashost is set, so connection settings for that
            // mode can only come through the jco.* loop below.
            if(!isLoadBalancerModeON) {
            	host = getRequiredStringAttributeFromAttrs("host", attrs);
            	props.setProperty("jco.client.ashost", host);        	
            }

            // User and password are only set when no X.509 certificate is configured
            String x509cert = getStringAttributeFromAttrs("jco.client.x509cert", attrs);
            
            // With an X.509 certificate configured, neither user nor password is set here.
            if(Util.isNullOrEmpty(x509cert)){

            	// Credentials held on the connector take precedence; otherwise user is optional
            	// while password is required and is decrypted before use, with GeneralException
            	// wrapped as ConnectorException.
            	if(_isAuthReq && Util.isNotNullOrEmpty(_authUser) && Util.isNotNullOrEmpty(_authPasswd)){
            		props.setProperty("jco.client.user", _authUser);
            		props.setProperty("jco.client.passwd", _authPasswd);
            	}
            	else{
            		String user =  getStringAttributeFromAttrs("user", attrs);
            		props.setProperty("jco.client.user", user);
            		String password = getRequiredStringAttributeFromAttrs("password", attrs);
            		String decryptedPassword = "";
            		try {
            			decryptedPassword = getDecryptedAttributeValue(password);

            		} catch (GeneralException e) {
            			throw new ConnectorException(e);
            		}
            		props.setProperty("jco.client.passwd", decryptedPassword);
            	}
            }
	        // The boolean trace attribute maps to "1" when true and "0" otherwise.
	        boolean isTraceOn = attrs.getBoolean("trace");
	        if(isTraceOn){
	        	props.setProperty("jco.client.trace","1");
	        }
	        else{
	        	props.setProperty("jco.client.trace","0");
	        }
	        // clientNumber and systemID are required; a missing or empty value throws
	        // ConnectorException from getRequiredStringAttributeFromAttrs.
	        String clientNumber = getRequiredStringAttributeFromAttrs("clientNumber", attrs);
	        props.setProperty("jco.client.client", clientNumber);
	
	        String systemNumber = getRequiredStringAttributeFromAttrs("systemID", attrs);
	        props.setProperty("jco.client.sysnr", systemNumber);
	
	        String lang = getStringAttributeFromAttrs("clientLanguage", attrs);
	        // A missing or empty clientLanguage falls back to EN.
	        if (Util.isNullOrEmpty(lang)){
	          lang = "EN";
	        }
	        props.setProperty("jco.client.lang", lang);
	        
	        String router = getStringAttributeFromAttrs("router", attrs);
	        if (Util.isNotNullOrEmpty(router)){
	        	props.setProperty("jco.client.saprouter", router);
	        }
	
	        // Any JCO properties the client put in to the config go through here
	        for (Iterator keys = attrs.keySet().iterator(); keys.hasNext();){
	            String key = (String) keys.next();
	            if (key.startsWith("jco.")){
	                String val = attrs.getString(key);
	                if (Util.isNotNullOrEmpty(val)){
	                    props.setProperty(key, val);
	                }
	            }
	        }
	    }
	    return props;
	}

	/**
	 * Wraps getStringAttributeFromAttrs and turns a null result, which also covers an empty value,
	 * into a ConnectorException naming the attribute.
	 */
	@Untraced
	public String getRequiredStringAttributeFromAttrs(String name, Attributes<String, Object> attrs) throws ConnectorException {
		String value =getStringAttributeFromAttrs(name, attrs);
		if(Util.isNullOrEmpty(value)) {
			throw new ConnectorException("Required String attribute : " +name +" value was null. It must have a valid value.");      		
		}
		return value;
	}
	
	@Untraced
	public String getStringAttributeFromAttrs(String name, Attributes<String, Object> attrs) {
	    // Returns null for null or empty attrs and for an empty value, so callers only ever see
	    // null or a non-empty string.
	    String result = null;
	    if (!Util.isEmpty(attrs)) {
	        String val = attrs.getString(name);
	        if (Util.isNotNullOrEmpty(val)  && val.length() > 0 )
	            result = val;
	    }
	    return result;
	}
	
	/**
	 * Sets value on JCoRecordField
	 * 
	 * @param field
	 * @param value
	 * @throws ConnectorException
	 */
	private void setJCoRecordFieldValue(JCoRecordField field, Object value) throws ConnectorException 
	{
		// Only ConversionException is translated; any other runtime exception from setValue passes
		// through unchanged.
		try 
		{
			field.setValue(value);
		} catch (ConversionException conversionException) 
		{
			log.debug("Field Type :"+field.getType()+" Field Name :"+field.getName());
			ConnectorException connectorException;
			// A field whose type name is DATE, or whose type code is 1, gets a message starting
			// with "JcoDateConversionException"; other fields wrap the original exception as it
			// is.
			if ("DATE".equalsIgnoreCase(field.getTypeAsString())
					|| (field.getType() == 1)) {					
				connectorException = new ConnectorException(
						"JcoDateConversionException" + conversionException.getMessage(),
						conversionException);				
			} else {
				connectorException = new ConnectorException(conversionException);
			}
			throw connectorException;
		}
	}
	
	/**
	 * Returns list of parameters as a list of strings in format "PARAMETER NAME=PARAMETER VALUE",
	 * or only "PARAMETER NAME" when the value is empty
	 * 
	 * @param parameters
	 * @return
	 */
	public List<String> getParametersList(JCoTable parameters) throws ConnectorException
    {
		// A null table gives an empty list; rows with an empty PARID are skipped, e.g. PARID ABC
		// with PARVA 1 gives "ABC=1", and with an empty PARVA gives "ABC".
		List<String> parameterList = new ArrayList<String>();
		if (parameters != null)
		{
			for (int i=0; i < parameters.getNumRows(); i++)
			{
				parameters.setRow(i);
				String name = parameters.getString("PARID");
				String value = parameters.getString("PARVA");
				if(Util.isNotNullOrEmpty(name))
				{
					if(Util.isEmpty(value))
						parameterList.add(name);						
					else
						parameterList.add(name + "=" + value);
				}
			}
		}
		return parameterList;
    }

/*
 * Connector helpers for an SAP system reached over JCo. They check that the JCo runtime is at
 * least version 3.1, and they turn a raw attribute map into a ResourceObject shaped by a Schema.
 * Three methods read SAP tables through a named function module: two log product and component
 * version rows, and one returns a table's row count. The only shared state is the static log,
 * which both the static transform and the instance methods write to.
 */

    
    /**
     * Reads the runtime version string and compares only its first three characters as a number.
     * For example, "3.0.20" becomes 3.0, which is below 3.1 and throws; "3.1.4" becomes 3.1 and
     * passes. Only an ExceptionInInitializerError from loading the runtime is wrapped into a
     * ConnectorException.
     */
    private void validateSAPJcoJar() throws ConnectorException {
        
        String currentSAPJarVersion = null;
        
        try {
            
            currentSAPJarVersion = JCoRuntimeFactory.getRuntime().getVersion();
            
        } catch (ExceptionInInitializerError e) {
            
            throw new ConnectorException(e);
        }
        
        log.debug("sap jar version currently in use : " + currentSAPJarVersion);
        double currentSAPJarVersionDouble = Double.parseDouble(currentSAPJarVersion.substring(0,3));
        double minimumSAPJarVersionRequired = 3.1;
        
        if(minimumSAPJarVersionRequired > currentSAPJarVersionDouble) {
            
            String errorMsg = new Message("sap_deprecated_jar_error", new Object[]{currentSAPJarVersion}).getMessage();
            
            throw new ConnectorException(errorMsg);
        }
    }
  
    /**
     * Returns true only when the schema is non-null, names a non-empty identity attribute, and
     * that key is present in the map. A null schema returns false without logging anything.
     */
    private boolean checkIfIdentityAttributeExistsInRO(Attributes<String, Object> ro, Schema schema) {
        String identityAttributeName = null;
        if(schema != null) {
            identityAttributeName = schema.getIdentityAttribute();
            if(!Util.isEmpty(identityAttributeName) && ro.containsKey(identityAttributeName)){
                return true;
            }
            log.debug("Native identity attribute ["+identityAttributeName+"] is not present in RO, this ResourceObject will be skipped. Attributes: " 
            		+ ro);    
        }        
        return false;        
    }
    
    /**
     * Returns null for a null source map. Otherwise it builds the object from the schema's
     * identity, display and instance attributes, then copies every named schema attribute. A
     * missing identity value is the one input that aborts, with a RuntimeException.
     */
    @SuppressWarnings({ "deprecation", "unchecked" })
	public static ResourceObject defaultTransformObject( Schema targetSchema, Map<String,Object> src,
            boolean multiValueAttrAsList, List<String> multiValueAttrsException)
	{
		ResourceObject returnTarget = null;
		
		if ( src != null )
		{
			if ( multiValueAttrsException == null )
				multiValueAttrsException = new ArrayList<String>();

			String unstructureObjTyp = targetSchema.getObjectType();
			// The identity, display and instance values are all coerced through a throwaway string
			// definition, so each ends up as a String or null before the casts.
			String unstructureIdentityAttr = getEffectiveAttribute( targetSchema, targetSchema.getIdentityAttribute() );

			AttributeDefinition tempAttrDef = new AttributeDefinition( "identifier", "string" );
			Object unstructureObjIdValue = src.get( unstructureIdentityAttr );
			unstructureObjIdValue = coerceValue( tempAttrDef, unstructureObjIdValue );
			String unstructureObjId = (String)unstructureObjIdValue;

			if ( unstructureObjId == null )
			{
				log.error("Identity attribute [" + unstructureIdentityAttr + "] was not found.");
				throw new RuntimeException("Identity attribute [" + unstructureIdentityAttr + "] was not found.");
			}

			String unstructurDisplayAttr = getEffectiveAttribute( targetSchema, targetSchema.getDisplayAttribute() );
			String unstructureObjDisplayValue = null;

			if ( unstructurDisplayAttr != null )
			{
				Object displayObj = src.get( unstructurDisplayAttr );
				unstructureObjDisplayValue = (String)coerceValue( tempAttrDef, displayObj );
			}

			// Display and instance attributes are optional, and either value may be null on the
			// object.
			String unstructureObjInstance = getEffectiveAttribute( targetSchema, targetSchema.getInstanceAttribute() );
			String unstructureObjInstanceValue = null;

			if ( unstructureObjInstance != null )
			{
				Object instanceObj = src.get( unstructureObjInstance );
				unstructureObjInstanceValue = (String)coerceValue( tempAttrDef, instanceObj );
			}

			ResourceObject transformedObj = new ResourceObject( unstructureObjId, unstructureObjDisplayValue, unstructureObjTyp );
			transformedObj.setInstance( unstructureObjInstanceValue );

			if (log.isDebugEnabled()) {
				log.debug("Started coercion for identity : "+ unstructureObjId +" of Type : "+unstructureObjTyp+" with display name: "+unstructureObjDisplayValue);
			}

			Attributes<String, Object> unstructuredAttrs = new Attributes<String, Object>();
			List<AttributeDefinition> attributeList = targetSchema.getAttributes();

			for ( AttributeDefinition attributeDef : attributeList )
			{
				// The internal name is both the key read from the source and the key written to
				// the result, so values keep the naming used by the source map.
				String attrName = attributeDef.getInternalOrName();

				if ( attrName != null )
				{
					Object attributeValue = src.get( attrName );

					// For a list, each element is coerced on its own and nulls are dropped. A list
					// that ends up empty becomes null, so an empty multi-value is stored the same
					// way as an absent one.
					if ( attributeValue instanceof List )
					{
						List<Object> newList = new ArrayList<Object>();
						for ( Object mvValue : (List<Object>)attributeValue )
						{
							mvValue = AbstractConnector.coerceValue( attributeDef, mvValue );

							if ( mvValue != null )
								newList.add( mvValue );
						}

						attributeValue = newList;

						if ( Util.size( (List)attributeValue ) == 0 )
							attributeValue = null;
					}
					else
					{
						attributeValue = AbstractConnector.coerceValue( attributeDef, attributeValue );

						// A single value on a multi-valued attribute is turned into a list.
						// Attributes named in the exception list always get false as the
						// buildStringList flag, whatever multiValueAttrAsList says.
						if ( attributeDef.isMultiValued() )
						{
							if ( attributeValue instanceof String )
							{
								if ( multiValueAttrsException.contains( attrName ) )
									attributeValue = AbstractConnector.buildStringList( (String)attributeValue, false );
								else
									attributeValue = AbstractConnector.buildStringList( (String)attributeValue, multiValueAttrAsList );
							}
							else
								attributeValue = AbstractConnector.buildList( attributeValue );

							if ( Util.size( (List)attributeValue ) == 0 )
								attributeValue = null;
						}
					}
					// The key is written even when the value is null, so every named schema
					// attribute appears in the result. This also keeps the prefix copy below from
					// replacing it.
					unstructuredAttrs.put( attrName, attributeValue );
				}
			}
			
			if (log.isDebugEnabled()) {
				log.debug("Finshed coercion for identity : "+ unstructureObjId +" of Type : "+unstructureObjTyp+" with display name: "+unstructureObjDisplayValue);
			}

			// Direct permissions are copied unchanged, without coercion, and only when the schema
			// includes permissions and the source has a non-null value.
			if ( targetSchema.includePermissions() )
			{
				Object permissions = src.get( "directPermissions" );
				if ( permissions != null )
					unstructuredAttrs.put( "directPermissions", permissions );
			}

			// Carry over IIQ/CIQ prefixed attributes that the schema does not define
			Iterator<String> attributeKeyItr = src.keySet().iterator();
			while(attributeKeyItr.hasNext())
			{
				String key = attributeKeyItr.next();
				if(key != null)
				{
					// The containsKey check lets schema-defined attributes win over raw source
					// values with the same prefixed name.
					if((key.startsWith("IIQ") || key.startsWith("CIQ")) && !unstructuredAttrs.containsKey(key) )
					{
						Object value = src.get(key);
						unstructuredAttrs.put(key, value);
					}
				}
			}
			
			transformedObj.setAttributes( unstructuredAttrs );
			returnTarget = transformedObj;
		}

		return returnTarget;
	}
    
    /**
     * Reads NAME, VERSION and VENDOR from PRDVERS with no conditions. Each returned row is one
     * string whose fields are joined by "/", and each row is logged at warn level.
     */
    @SuppressWarnings("unchecked")
    public void logSystemInfoFromPrdvers(JCoDestination destination, String spFmName) throws ConnectorException {
        List<String> fields = new ArrayList<String>();
        fields.add("NAME");
        fields.add("VERSION"); 
        fields.add("VENDOR");
        
        List result = querySAPTableWithSPBAPI(destination, "PRDVERS", null, fields, "/", spFmName, null, 
                null, null);
        String name = null;
        String version = null;
        String vendor = null;
        
        if(!Util.isEmpty(result)) {
            
            log.warn("Info from table PRDVERS:-");
            
            for(String item:(List<String>) result) {

                // String.split drops trailing empty fields. So "X/1.0" and "X/1.0/" both give
                // length 2, and vendor is logged as null.
                String[] resultList = item.split("/");
                
                if(resultList.length>0) {
                    name = resultList[0];
                    
                    if(resultList.length>1) {
                        version = resultList[1];        
                        
                        if(resultList.length>2) {
                            vendor = resultList[2];
                        }
                    }
                }
                
                log.warn("Name: "+name+", Version: "+version+", Vendor: "+vendor);
                // The values are reset after each row, so a short row never shows a value left
                // over from the row before it.
                name = null;
                version = null;
                vendor = null;
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    public void logSystemInfoFromCvers(JCoDestination destination, String spFmName) throws ConnectorException {
        List<String> fields = new ArrayList<String>();
        fields.add("COMPONENT");
        fields.add("RELEASE"); 
        fields.add("EXTRELEASE");
        
        // The single nested list holds the component names that go with the list query and the
        // COMPONENT condition field. They are handed to the query together with a
        // SimpleConditionQueryForSPBAPI.
        String listQuery =  "?? in &&" ;
        String listConditionField = "COMPONENT";
        List listConditionValue = new ArrayList();
        listConditionValue.add(Arrays.asList(new String[]{"SAP_BASIS", "SAP_ABA", "SAILPOIN", "GRCFND_A"}));    
        
        List result = querySAPTableWithSPBAPI(destination, "CVERS", listConditionValue , fields, "/", spFmName, 
                listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());
        String component = null;
        String release = null;
        String extrelease = null;
        
        if(!Util.isEmpty(result)) {
            
            log.warn("Info from table CVERS:-");
            
            for(String item:(List<String>) result) {

                // The same "/" split and per-row reset as the PRDVERS method apply, so missing
                // trailing fields are logged as null.
                String[] resultList = item.split("/");
                
                if(resultList.length>0) {
                    component = resultList[0];
                    
                    if(resultList.length>1) {
                        release = resultList[1];        
                        
                        if(resultList.length>2) {
                            extrelease = resultList[2];
                        }
                    }
                }
                
                log.warn("Component: "+component+", Release: "+release+", Extrelease: "+extrelease);
                component = null;
                release = null;
                extrelease = null;
            }
        }
    }
    
    /**
     * A null or empty table name throws IllegalArgumentException before any function lookup.
     * Failures from getFunction are outside the try and pass through unwrapped.
     */
    public int getCountOfTableEntriesWithSPBAPI(JCoDestination destination, String tableName, String spBapiName) throws ConnectorException {

        if (Util.isNullOrEmpty(tableName)) {
            
            throw new IllegalArgumentException("Table name is required");
        }
        
        JCoFunction readTableFunction = getFunction(destination, spBapiName);
        
        try {
            
            JCoStructure imTabDtlsStruct = readTableFunction.getImportParameterList().getStructure("IM_TAB_DTLS");
            imTabDtlsStruct.setValue("IM_TABLENAM", tableName);
            
            // The GETCOUNT flag asks the function for a count, which the code then reads from the
            // RESULT_COUNT export.
            readTableFunction.getImportParameterList().setValue("GETCOUNT", "X");                
            
            executeFunction(destination, readTableFunction);
            
            // Any failure in the try is rethrown as a ConnectorException with the table name
            // appended to its message. That covers a value that is not an Integer, and a null
            // value that fails on unboxing.
            return (Integer)readTableFunction.getExportParameterList().getValue("RESULT_COUNT");
            
        } catch(Exception e) {
            
            throw new ConnectorException(e.getMessage()+" SAP_QUERY_TABLE_NAME:"+tableName, e);
        }
    }

/*
 * Enumerates SAP role or profile ids and turns each into a group resource object through the
 * nested iterator. getObjectIds reads the IsCUASystem attribute and the current object type, which
 * must be set beforehand. For plain systems it calls an RFC for roles or merges single and
 * composite profile ids. For CUA systems it collects ids through the CUA helpers. getNextObject
 * then pulls each id from _objectNames and builds it with buildGroupObject, sending any failure to
 * the exception handler service.
 */
    /**
     * Overwritten from the IsCUASystem attribute on every getObjectIds call and decides between
     * the CUA lookups and the direct RFC lookups.
     */
    /**
     * Must be non-null before getObjectIds runs, since equals is called on it; UNKNOWN or ACCOUNT
     * matches no branch and yields no ids.
     */
    /**
     * Replaced with a fresh empty list each time a group iterator is constructed.
     */


    // Iterates over SAP roles or profiles (plain or CUA system) and builds a group object for each id.
    protected class SAPJCOGroupIterator
    extends SAPJCOIterator {
        /**
         * Read once at construction and passed unchanged to every buildGroupObject call.
         */
        private boolean _separatePermissions;

        public SAPJCOGroupIterator(Schema schema) {
            super(schema);
            this._separatePermissions = SAPInternalConnector.this.getBooleanAttribute("separateIndirectPermissions");
            SAPInternalConnector.this.roleWithoutAuthorizationList = new ArrayList<String>();
        }

        public Iterator<Object> getObjectIds() throws ConnectorException {
            // A Stack's iterator walks from the bottom, so ids come out in push order rather than
            // LIFO order.
            Stack<Object> groupIds = new Stack<Object>();
            SAPInternalConnector.this._isCUASystem = SAPInternalConnector.this.getBooleanAttribute("IsCUASystem");
            if (!SAPInternalConnector.this._isCUASystem) {
                if (SAPInternalConnector.this._currentObjectType.equals(ObjectType.ROLE)) {
                    JCoFunction getRoles = SAPInternalConnector.this.getFunction(this._destination, "PRGN_ACTIVITY_GROUPS_LOAD_RFC");
                    getRoles.getImportParameterList().setValue("SELECT_TEXTS", ' ');
                    // The wildcard range parameter is sent unless this attribute is true.
                    boolean disableRangesParameter = SAPInternalConnector.this.getBooleanAttribute("disableRangesParameterForRoles");
                    if (!disableRangesParameter) {
                        getRoles.getImportParameterList().setValue("RANGES_PARAMETER_FOR_SELECT", "*");
                    }
                    SAPInternalConnector.this.executeFunction(this._destination, getRoles);
                    JCoTable table = SAPInternalConnector.this.getTable(getRoles, "ACTIVITY_GROUPS_TEXTS");
                    for (int i = 0; i < table.getNumRows(); ++i) {
                        table.setRow(i);
                        String id = table.getString("AGR_NAME");
                        // Null or empty role names are skipped; duplicates are kept here, unlike
                        // in the set-based branches below.
                        if (!Util.isNotNullOrEmpty(id)) continue;
                        groupIds.push(id);
                    }
                } else if (SAPInternalConnector.this._currentObjectType.equals(ObjectType.PROFILE)) {
                    // The same helper is called twice with the flag flipped: true fetches single
                    // profiles, false fetches composite ones.
                    boolean isSingleProfile = true;
                    List<String> singleProfileIds = SAPInternalConnector.this.getProfileIds(this._destination, isSingleProfile);
                    List<String> compositeProfileIds = SAPInternalConnector.this.getProfileIds(this._destination, !isSingleProfile);
                    // The set merges ids found in both lists, e.g. single [A,B] and composite
                    // [B,C] give {A,B,C} in hash order.
                    HashSet<String> allProfiles = new HashSet<String>();
                    if (!Util.isEmpty(singleProfileIds) && !Util.isEmpty(singleProfileIds)) {
                        allProfiles.addAll(singleProfileIds);
                    }
                    if (!Util.isEmpty(compositeProfileIds) && !Util.isEmpty(compositeProfileIds)) {
                        allProfiles.addAll(compositeProfileIds);
                    }
                    groupIds.addAll(allProfiles);
                }
            } else if (SAPInternalConnector.this._isCUASystem) {
                Set<String> listOfIds = new HashSet<String>();
                if (SAPInternalConnector.this._currentObjectType.equals(ObjectType.ROLE)) {
                    listOfIds.addAll(SAPInternalConnector.this.getCUARoleIds(this._destination));
                } else if (SAPInternalConnector.this._currentObjectType.equals(ObjectType.PROFILE)) {
                    listOfIds.addAll(SAPInternalConnector.this.getCUAProfileIds(this._destination));
                }
                groupIds.addAll(listOfIds);
            }
            // Returns null rather than an empty iterator when no ids were found.
            return !Util.isEmpty(groupIds) ? groupIds.iterator() : null;
        }

        public ResourceObject getNextObject() throws ConnectorException {
            ResourceObject object = null;
            try {
                String id = this._objectNames.next().toString();
                object = SAPInternalConnector.this.buildGroupObject(this._destination, this._schema, id, this._separatePermissions, this.getRuleState());
            }
            catch (Exception e) {
                // If the handler returns instead of throwing, object is still null and null is
                // returned for this id.
                SAPInternalConnector.this.sapDirectExceptionHandlerService.handleException(e, null, ISAPDirectExceptionHandlerService.ExceptionOperationTypes.ITERATE);
            }
            return object;
        }
    }

/*
 * Lists the SAP user ids to aggregate, either every user from BAPI_USER_GETLIST or only users
 * changed since a stored date and time, and builds one account per id as the iteration proceeds.
 * getObjectIds chooses the id source from _isDeltaAggregation. getNextObject turns each id into a
 * ResourceObject through buildAccountObject. close saves queryInClauseRange to the connector state
 * and writes _aggrDate and _aggrTime back onto the application under "deltaAggregation", where the
 * next delta run reads them as its start point.
 */

    /**
     * When true, getAggregationIds applies setLimitsToBapiUserGetList before running
     * BAPI_USER_GETLIST; when false, the call runs without those limits.
     */

    /**
     * Picks the id source in getObjectIds, and lets close skip its own getServerDateTime call
     * because the delta path has already made one.
     */

    /**
     * The end of the delta window is formed with _aggrTime, and close stores both on the
     * application as the next run's start.
     */


    /**
     * Only written to the connector state in close, as a string.
     */

    /**
     * Replaced by a new non-lenient formatter on every validateDate call, so no parse settings
     * carry over between calls.
     */


    /**
     * Provides access to SAP Users
     * 
     * Note: This only stores the user id and requires you to go to getNextObject
     * to get the details for the user id via the buildAccountObject.
     */
    protected class SAPJCOAccountIterator extends SAPJCOIterator
    {
        public SAPJCOAccountIterator(Schema schema)
        {
            super(schema);
        }

        @Override
        public ResourceObject getNextObject() throws ConnectorException
        {
            ResourceObject ro = null;
            // Assumes getObjectIds returned a non-null iterator with a next element; the empty
            // full-aggregation case returns null.
            String id = _objectNames.next().toString();
            LoggerUtil.setNativeIdentity(id);
            try
            {
                ro = buildAccountObject(_destination, _schema, id, getRuleState(), null);
            }
            catch (Exception e)
            {
                // If the handler returns without throwing, this id yields null instead of an
                // account.
                sapDirectExceptionHandlerService.handleException(e, null,
                        ISAPDirectExceptionHandlerService.ExceptionOperationTypes.ITERATE);
            }
            return ro;
        }

        @Override
        public Iterator<Object> getObjectIds() throws ConnectorException
        {
            if (_isDeltaAggregation)
            {
                return getDeltaAggregationIds();
            }
            else
            {
                return getAggregationIds();
            }
        }

        private Iterator<Object> getDeltaAggregationIds() throws ConnectorException
        {
            Object attrObject = null;
            String lastAggrDate = null;
            String lastAggrTime = null;
            Map attrMap = null;

            // Only the first list element is read, and only if it is a Map; any other shape leaves
            // the date null, which raises the exception below.
            List attrList = getListAttribute("deltaAggregation");

            if (!Util.isEmpty(attrList)) {
                attrObject = attrList.get(0);
                if (null != attrObject && attrObject instanceof Map) {
                    attrMap = (Map) attrObject;
                    lastAggrDate = Util.getString(attrMap, "lastAggregationDate");
                    lastAggrTime = Util.getString(attrMap, "lastAggregationTime");
                }
                if (log.isDebugEnabled()) {
                    log.debug("last agg date is  " + lastAggrDate + "Last Agg time is " + lastAggrTime);
                }
            }
            if (Util.isNothing(lastAggrDate))
                throw new ConnectorException(" Last aggregation date needs to be set in configuration");
            // A missing time defaults to midnight, so the window starts at the beginning of the
            // stored day.
            if (Util.isNothing(lastAggrTime))
                lastAggrTime = "00:00:00";

            String completeDate = lastAggrDate + " " + lastAggrTime;

            // The check joins date and time as "yyyy-MM-dd HH:mm:ss", so a stored date in any
            // other layout stops the run before any SAP call is made.
            if (!validateDate(completeDate)) {
                throw new ConnectorException("Unparsable date " + completeDate);
            }

            // A HashSet merges users found by both the user and role change queries, so each
            // account is built once; iteration order is unspecified.
            Set userIds = new HashSet();
            buildDeltaData(userIds, lastAggrDate, lastAggrTime);
            buildRoleDeltaData(userIds, lastAggrDate, lastAggrTime);

            return userIds.iterator();
        }

        private boolean validateDate(String completeDate) {
            boolean status = true;
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormatter.setLenient(false); // prevent 30th February parsing

            try {
                dateFormatter.parse(completeDate);
            } catch (Exception e) {
                status = false;
                log.error("Parse error for date ", e);
            }
            return status;
        }

        private void buildDeltaData(Set<Object> userIds, String lastAggrDate, String lastAggrTime) throws ConnectorException {
            // Called before _aggrDate and _aggrTime are passed as the end of the window, so the
            // query spans from the stored start up to the server time just read.
            getServerDateTime(_destination);

            JCoFunction userData = getFunction(_destination, "/SAILPOIN/USR_CHANGE_DOC_USERS");
            userData.getImportParameterList().setValue("IV_FDATE", lastAggrDate);
            userData.getImportParameterList().setValue("IV_TDATE", _aggrDate);

            userData.getImportParameterList().setValue("IV_FTIME", lastAggrTime);
            userData.getImportParameterList().setValue("IV_TTIME", _aggrTime);

            // Every change-category flag is passed as "X" and IV_VIEW as "C"; the values are sent
            // as they are and are not interpreted here.
            userData.getImportParameterList().setValue("IV_USER_CRT", "X");
            userData.getImportParameterList().setValue("IV_USER_DEL", "X");
            userData.getImportParameterList().setValue("IV_PASS", "X");
            userData.getImportParameterList().setValue("IV_TYPE", "X");
            userData.getImportParameterList().setValue("IV_ALOCK_S", "X");
            userData.getImportParameterList().setValue("IV_ALOCK_D", "X");
            userData.getImportParameterList().setValue("IV_FLOCK_S", "X");
            userData.getImportParameterList().setValue("IV_FLOCK_D", "X");
            userData.getImportParameterList().setValue("IV_TVAL", "X");
            userData.getImportParameterList().setValue("IV_ACCNT", "X");
            userData.getImportParameterList().setValue("IV_GROUP", "X");
            userData.getImportParameterList().setValue("IV_PROF_ASS", "X");
            userData.getImportParameterList().setValue("IV_PROF_DEL", "X");
            userData.getImportParameterList().setValue("IV_VIEW", "C");
            userData.getImportParameterList().setValue("IV_ARCHIVE", "X");

            executeFunction(_destination, userData);

            Object output = userData.getExportParameterList().getValue("ET_CDRED_OUTPUT");

            // If the export is not a JCoTable, no ids are added and the set keeps what the other
            // query found.
            if (output instanceof JCoTable) {
                JCoTable tab = (JCoTable) output;
                for (int i = 0; i < tab.getNumRows(); i++) {
                    tab.setRow(i);
                    userIds.add(tab.getString("BNAME"));
                }
            }
            log.debug(" Delta Ids  " + userIds);
        }

        private void buildRoleDeltaData(Set<Object> userIds, String lastAggrDate, String lastAggrTime) throws ConnectorException {
            // Fetched again so the role query uses its own end point, which may differ slightly
            // from the one the user query used.
            getServerDateTime(_destination);

            JCoFunction userData = getFunction(_destination, "/SAILPOIN/USR_CHANGE_DOC_ROLES");
            userData.getImportParameterList().setValue("IV_FDATE", lastAggrDate);
            userData.getImportParameterList().setValue("IV_TDATE", _aggrDate);

            userData.getImportParameterList().setValue("IV_FTIME", lastAggrTime);
            userData.getImportParameterList().setValue("IV_TTIME", _aggrTime);

            // Only the IV_ROLE and IV_ARCHIVE flags are set, so this call reports role assignment
            // changes; the results are merged into the same set via BNAME.
            userData.getImportParameterList().setValue("IV_ROLE", "X");
            userData.getImportParameterList().setValue("IV_ARCHIVE", "X");

            executeFunction(_destination, userData);

            Object output = userData.getExportParameterList().getValue("ET_CDRED_OUTPUT");
            if (output instanceof JCoTable) {
                JCoTable tab = (JCoTable) output;
                for (int i = 0; i < tab.getNumRows(); i++) {
                    tab.setRow(i);
                    userIds.add(tab.getString("BNAME"));
                }
            }
            log.debug(" Delta Ids for roles " + userIds);
        }

        private Iterator<Object> getAggregationIds() throws ConnectorException
        {
            // Iterating a Stack walks from bottom to top, so ids come out in the same row order as
            // USERLIST.
            Stack userIds = new Stack();

            JCoFunction getUserList = getFunction(_destination, "BAPI_USER_GETLIST");

            logBasisVersion(_destination, getApplication());

            if (_enabled) {
                setLimitsToBapiUserGetList(getUserList, _schema);
            }

            executeFunction(_destination, getUserList);
            JCoTable table = getTable(getUserList, "USERLIST");

            for (int i = 0; i < table.getNumRows(); i++)
            {
                table.setRow(i);
                String uid = table.getString("USERNAME");
                // Rows with a null or empty USERNAME are skipped.
                if (Util.isNotNullOrEmpty(uid))
                {
                    userIds.push(uid);
                }
            }
            if (log.isDebugEnabled())
                log.debug("USERIDS: " + userIds.size() + "[" + Util.listToCsv(new ArrayList(userIds)));

            if (userIds.size() > 0)
            {
                return userIds.iterator();
            }
            else
            {
                // An empty user list returns null rather than an empty iterator, so callers must
                // check for null before iterating.
                return null;
            }
        }

        @Override
        public void close() {
            try {
                // The state is saved before the date is stored, so queryInClauseRange persists
                // even if the later steps fail.
                setConnectorState("queryInClauseRange", String.valueOf(queryInClauseRange));
                saveConnectorState();

                // delta aggregation has already fetched the server date and time
                if (!_isDeltaAggregation) {
                    getServerDateTime(_destination);
                }

                // store the last aggregation date and time on the application
                Application app = getApplication();
                Map attrMap = new HashMap();
                Attributes applicationAttributes = null;
                // After a full run these values come from the getServerDateTime call just above;
                // after a delta run they come from the calls made while building the id set.
                attrMap.put("lastAggregationDate", _aggrDate);
                attrMap.put("lastAggregationTime", _aggrTime);
                // Stored as a one-element list: getDeltaAggregationIds reads it with getListAttribute.
                app.setAttribute("deltaAggregation", Collections.singletonList(attrMap));

                if (log.isDebugEnabled()) {

                    applicationAttributes = app.getAttributes();
                    if (null != applicationAttributes) {
                        log.debug(" Delta Aggregation Date and Time Details = " + applicationAttributes.getMap().get("deltaAggregation"));
                    }
                }
            }
            catch (Exception e) {
                // Failures are only logged, so a close that goes wrong leaves the previous delta
                // start point in place without raising an error.
                log.error("Exception during close method ", e);
            }
        }
    }


/*
 * Defines an SAP connector whose inner abstract iterator walks a list of object identifiers and
 * builds one ResourceObject per step through subclass hooks. Callers must run init before
 * iterating: it stores the result of connect(), fetches the identifiers, optionally loads licenses
 * and reads the server date and time. hasNext only consults the identifier iterator, next
 * delegates to getNextObject, and close discards the rule state. Iterators share the enclosing
 * connector's roleWithoutAuthorizationList and the static log.
 */

    /**
     * Held on the enclosing connector instance, so every iterator it creates reads and clears the
     * same list in close.
     */
    
    /**
     * Internal enum for indicating what type of connector operation
     * is being performed.
     */
    
    /**
     * Enum of the entity types the connector operates on.
     */

    /**
     * Abstract iterator over SAP objects. Subclasses supply the object
     * identifiers to iterate over and build each ResourceObject.
     */
    protected abstract class SAPJCOIterator
            implements
                CloseableIterator<ResourceObject> {

        /**
         * Stays null until init assigns the result of connect().
         */
        protected JCoDestination _destination;

        // This is the schema assigned to the application.
        Schema _schema;

        /**
         * Created fresh for each iterator and handed out by getRuleState; it becomes null once
         * close runs.
         */
        Map<String,Object> _ruleState;

        /**
         * Null before init, which makes hasNext return false until init has run.
         */
        protected Iterator<Object> _objectNames;
        
        /**
         * Stores the schema and creates an empty rule state.
         * 
         * @param schema
         *            This is the schema the defines the application.
         */
        public SAPJCOIterator(Schema schema) {
            _schema = schema;
            _ruleState = new HashMap<String,Object>();
        }

        /**
         * This initialization method will get the destination, setup the
         * required list of object identifiers, load the active licenses when
         * the schema asks for them and read the server date and time.
         */
        public void init() throws ConnectorException {
            // Connect to the application.
            _destination = connect();

            // Assigned after _destination, so a getObjectIds implementation can already use the
            // destination.
            _objectNames = getObjectIds();
            
            // Check if license read-in is necessary
            if (_schema.getAttributeDefinition("Contractual User Type ID") != null){
                // Runs only when the application schema defines the "Contractual User Type ID"
                // attribute.
                populateActiveLicenses(_destination);
            }
            getServerDateTime(_destination);
        }

        /**
         * Check to see if there is more data to process.
         */
        public boolean hasNext() {
		/* Clear the native identity before checking for the next object */
		LoggerUtil.unsetNativeIdentity();
		boolean result = false;
        // The null check covers hasNext calls made before init.
        if ( null != _objectNames && _objectNames.hasNext() ) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

        /**
         * Get the next object from getNextObject(). A ConnectorException is
         * rethrown wrapped in a RuntimeException.
         * 
         * @return ResourceObject returned by getNextObject()
         */
        @Override
        public ResourceObject next() {
                
            /* This is a forwarding method. We will forward the call to the 
             * correct method to retrieve the information needed.*/

            ResourceObject obj = null;
            // Iterator.next cannot declare checked exceptions, so a ConnectorException is wrapped
            // in a RuntimeException that keeps it as the cause.
            try {
                obj = getNextObject();
            } catch (ConnectorException e) {
                throw new RuntimeException(e);
            }
            return obj;
        }

        /**
         * Each implementation of this class needs to implement this method,
         * which returns the identifiers of the objects to iterate over.
         */
        public abstract Iterator<Object> getObjectIds() throws ConnectorException;

        /**
         * Get the next object.
         */
        public abstract ResourceObject getNextObject() throws ConnectorException;

        /**
         * Get the current Rule State object.
         */
        public Map<String,Object> getRuleState() {
            return _ruleState;
        }

        /**
         * Clears the rule state and logs, then clears, the list of roles
         * without authorization objects.
         */
        public void close() {
            // After this, getRuleState returns null for this iterator.
            _ruleState = null;
            // The list is logged and dropped only when it holds entries; clearing it affects the
            // enclosing connector, not just this iterator.
            if (!Util.isEmpty(roleWithoutAuthorizationList)) {
				log.debug("List of Roles without any authorization objects assigned to them--->" + printList(roleWithoutAuthorizationList));
				roleWithoutAuthorizationList = null;
			}
        }
    }


    /**
     * Package-private; the _operationType field holds one of these values.
     */
    enum OperationTypes
    {
        UNKNOWN, 
        TESTCONFIGURATION, 
        ITERATEOBJECT, 
        GETOBJECT;
    }
    
    /**
     * Package-private; the private _currentObjectType field holds one of these values. It starts
     * as UNKNOWN until it is assigned.
     */
    enum ObjectType
    {
        UNKNOWN, 
        /** SAP user accounts. */
        ACCOUNT, 
        /** SAP user profiles. */
        PROFILE, 
        /** SAP roles. */
        ROLE;
    }
}
