/*
 * Reads single accounts, roles and profiles from an SAP system through JCo for a connector that
 * delegates to it. The constructor reads configuration flags from the application. getProvider
 * lazily creates one destination provider that every instance shares. getObject classifies the
 * schema, connects, reads the server date and time, optionally loads licences, and checks that the
 * object exists before building it. Each existence check queries SAP tables through either the
 * function module named in sailFMName or RFC_READ_TABLE, chosen by isSpFMPresent. The schema and
 * feature methods are not served here and always throw.
 */
package branobex.connector;
import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import connector.common.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

import branobex.connector.sap.SAPJCODestinationProvider;
import branobex.connector.sap.sapdirect.service.ISAPDirectExceptionHandlerService;
import branobex.connector.sap.sapdirect.serviceimpl.SAPDirectExceptionHandlerService;
import branobex.connector.sap.tables.conditions.SingleFieldConditionQueryForSPBAPI;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Partition;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * Instance state is per connector object, except the static provider, log and object-type names,
 * which all instances share.
 */
public class SAPInternalConnector extends AbstractConnector
{
	static Log log;
	public Partition _partition = null;
	public boolean _enabled = false;
	public boolean _isDeltaAggregation;
	public boolean _isAuthReq;
	public String _authUser;
	public String _authPasswd;
	public String _descriptionLanguage;
	public boolean _isCUASystem;
	public boolean _skipLicenseData;
	public boolean _isEntityExisting;
	public boolean _skipInactiveRoles;
	public boolean _validLicence = true;
	public boolean _isCUASetEmpty = false;
	/**
	 * These tuning values are set only here in the shown code and are not changed by any shown
	 * method.
	 */
	private long retryInterval = 3l;
	private int retryCount = 3;
	private int currentRetryCount = 1;
	private int queryInClauseRange = 64;
	private int charLimitToSplitAuthObjects = 10000;

	/**
	 * SimpleDateFormat instances hold mutable parsing state, so each formatter belongs to this
	 * connector instance rather than being shared statically.
	 */
	private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private DateFormat serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	private DateFormat serverTimeFormatter = new SimpleDateFormat("HH:mm:ss");
	private static String licenseDateFormatString;
	private SimpleDateFormat df = new SimpleDateFormat(licenseDateFormatString);
	private DateFormat licenseDateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private DateFormat dateFormatterTS = new SimpleDateFormat("yyyyMMddHHmmss");
	private HashMap<String, String> _licenseMap;
	/**
	 * Static, so once getProvider creates it, every connector instance in the JVM reuses the same
	 * provider.
	 */
	protected static SAPJCODestinationProvider _provider = null;
	/**
	 * Set by initObjectType and kept between calls, so a schema that matches no known type leaves
	 * the previous value in place.
	 */
	private ObjectType _currentObjectType = ObjectType.UNKNOWN;
	public boolean _isSAPUpgraded = false;
	private  static String ROLE_OBJECT;
	private  static String PROFILE_OBJECT;
	private  static String DEPRECATED_GROUP_OBJECT;
	List<String> licenseList = new ArrayList<String>();
	OperationTypes _operationType = OperationTypes.UNKNOWN;
	private ISAPDirectExceptionHandlerService sapDirectExceptionHandlerService;
	private ISAPDirectExceptionHandlerService.ExceptionOperationTypes _currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.UNKNOWN;
	/**
	 * Only the keys matter here, because the constructor stores every entry with a null value.
	 */
	private Map<String, List<String>> supportedProvisioningAttrMap = new HashMap<String, List<String>>();
	private String sailFMName = null;
	public boolean skipWhenSAPOnCloud;

	/**
	 * The category that initObjectType derives from a schema's object type string.
	 */
	enum ObjectType
	{
		UNKNOWN,
		ACCOUNT,
		PROFILE,
		ROLE
	}

	enum OperationTypes{
		UNKNOWN, TESTCONFIGURATION, ITERATEOBJECT, GETOBJECT
	}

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
				profileExistanceCheck(destination,identity);
				account = buildGroupObject(destination, schema, identity, getBooleanAttribute("separateIndirectPermissions"), state);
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
	private void profileExistanceCheck(JCoDestination destination, String identity) throws ConnectorException,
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
}
