/*
 * Provisions and aggregates PeopleSoft accounts and roles (the "group" object type) by driving
 * component interfaces through reflection on the PeopleSoft session API. When _oAPI is null, a
 * call first runs configure and connectToServer. It then obtains component interfaces whose get,
 * find, create and save calls are steered by key values set from request maps, and readItem turns
 * read results into nested maps. Failures flow into errorHandler, which turns pending session
 * messages into typed exceptions. The CI in _ci and the key, property and role caches are shared
 * between calls, so _ci is cancelled after each operation, and most public operations close the
 * session in finally. Role assignments with route controls travel as "role::routecontrol" strings.
 */
package eldevan.connector;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import connector.common.Util;
import connector.common.logging.Untraced;
import eldevan.AbstractConnector;
import eldevan.Connector;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.FilteredIterator;
import eldevan.InvalidConfigurationException;
import eldevan.Item;
import eldevan.Log;
import eldevan.LoggerUtil;
import eldevan.ObjectAlreadyExistsException;
import eldevan.ObjectNotFoundException;
import eldevan.Partition;
import eldevan.Request;
import eldevan.Result;
import eldevan.Schema;
import eldevan.connector.peoplesoft.JavaReflection;
import eldevan.connector.peoplesoft.PeopleSoft;
import eldevan.connector.peoplesoft.PeopleSoftConstants;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionHandler;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionOpTypes;

/**
 * Connector for PeopleSoft that works on component interfaces through
 * reflection.
 * 
 * The Class PeopleSoftConnector.
 * Purpose of this class is to support CRUD operation directly against PeopleSoft system
 * using the Application Designer defined Component Interfaces exposed through the API
 *
 * This class exposes the Connector interface required by EldeVan to
 * connect to PeopleSoft directly.
 * Implements Connector for Peoplesoft Connector using PeopleSoft API.
 * 
 * A connector that is used to talk to PeopleSoft.
 * 
 */

@SuppressWarnings({"unchecked","unused"})
public class PeopleSoftConnector extends AbstractConnector {

    /** The enumeration constants. */
    private enum PsftOperations {
        /** The get operation. */
        GET,
        /** The iterate operation. */
        ITERATE
    }

    /**
     * The validated get and iterate attributes for the object type being
     * provisioned along with the type of attribute
     **/
    private Map<String, List<String>> _validatedMap;

    /** The key for the roles and route controls user view */
	/** Key for role default route control*/
    private String KEY_RTE_CNTL_USER_VIEW = "RolesAndRouteControls";

    /** The key for the route control profile */
    private String KEY_RTE_CNTL_PROFILE = "RTE_CNTL_PROFILE";

    /**
     * The interface that will be used to establish conenction to Application
     * server using the given credentials
     */
    /*peopleSoft com.psoft.* JARs */
	// PeopleSoft API class
    /**
     * The PeopleSoft object reference.
     */
    /*
     * This attr just used to hold the value of instantiated class so that its not
     * required to initiated each and every time
     */
    private Class<?> _oAPI;

    /** The session object that will be used throughout the session */
    private Class<?> _oSession;

    /** A session stub that will be used throughout the session */
    /*Handle to peopleSoft Session object */
    private Object _sessObject;

    /** The map of partitions and the associated descriptions */
    private HashMap<String, Object> _partitionMap;

    /** Peoplesoft version */
    private String _peopleSoftVersion;

    /** Object of PeopleSoftDirectExceptionHandler used for handling PS Exception */
    /**
     * The delegate object for managing Direct Connect connection exception
     * handling.
     */
    private final PeopleSoftDirectExceptionHandler _exceptionHandlerService;

    /** Operation type passed to the exception handler */
    /** Operation Types. */
    private PeopleSoftDirectExceptionOpTypes _exceptionOperationTypes;

    /** Maps error codes to the names of the exceptions they stand for */
    // Map to contain the error code and its corresponding exception. To be used while thorwing exceptions
    private Map<String, String> mapErrCodesException;

    /** Output Holder for the given operation */
    //Map to contain Attribute vs value. To be used for appropriately throwing exceptions
	// Attribute values used for the lookup in the read operation
	/**
	 *  Attribute-value pairs which are set for the CI
	 */
    private Map<String, Object> mapAttVal;

    /** Native identifiers of the roles */
    public Set<String> _rolesNativeIds;

    /** All possible route control identifiers in the domain **/
	// Stores the Route Control names with their descriptions
    private Map<String, String> _routeControlWithDescp;

    /** Name of the route control component interface */
	// Name of compInt to call for retrieving Route Control value.
	/** for Group Role CI for getting role and route control */
    private String _ciNameRouteControl;

    /** The Component interface name */
    /* Name of the Component Interface*/
	/** Name of the CI */
    /**
     * The name of the Component Interface service against which the connection
     * is being made.
     */
    private String _ciName;

    /** The Connection status */
    /*Flag to indicate whether connection to server has been established */
	// Whether the connection to the server has been established.
    private boolean _serverConnected;

    /** A stub used for reflection */
    private JavaReflection _stub;

    /** Empty parameter types for reflective calls without arguments */
    /*Empty parameters Object, as API calls are so much via reflection parameters are empty */
    private Class<?>[] _emptyParams = {};

    /** Empty parameter values for reflective calls without arguments */
    private Object[] _emptyParamsValue = {};

    /** The component interface used for provisioning the operations */
	/**
	 * _ci needs to be an instance variable rather than being local to operations such as read(). The reason is that
	 * ComponentInterface NEEDS (init)initialization at the beginning of running a sequence of read, create, etc, and
	 * conversely it needs to be CLOSED at the end to avoid memory leaks. This has the side effect that we will take a
	 * performance hit if init(), which is expensive, is called multiple times so optimizing the sequences leads to
	 * bridging them together.
	 * 
	 * NOTE: Any new uses should init and close _ci appropriately to avoid memory leaks!!!
	 * 
	 * NOTE2: cant close _ci on our errorHandler since code may not have completed at the point of calling
	 * errorHandler()
	 */
	/** PeopleSoft Component Interface */
    /**
     * The PeopleSoft component API reference.
     */
    /*
     * Component interface used by the current operation
     */
    private PeopleSoft.ComponentInterface _ci;

    /** The component interface used for retrieving the partitions and route control */
	/** RouteControl CI used to check if the RouteControl exists on the server **/
    private PeopleSoft.ComponentInterface _routeControlCI;

    /** The CI methods and properties keys used for the get operation */
	// Stores CI and the respective list of GET keys.
	/** Get key names per CI name */
    private Map<String, List<String>> _ciGetKeys;

    /** The CI methods and properties keys used for the find operation */
    private Map<String, List<String>> _ciFindKeys;

    /** The Methods and attributes cache for retrieval purposes */
	/** A cache for the properties used to read CI items, per CI name */
    private Map<String, HashMap<String, PeopleSoft.PropertyInfo>> _methodsCacheMap;

    /** Collection of Account Properties Information As Specified in the CI */
	/** The cached Account PropertyInfoCollection */
    private PeopleSoft.PropertyInfoCollection _accntPropInfoCol;

    /** Collection of User Group Properties Information As Specified in the CI */
	/** The cached Group PropertyInfoCollection */
    private PeopleSoft.PropertyInfoCollection _grpPropInfoCol;

    /** Collection of Route Control Properties Info Under Route Control Heading */
	/**
	 * This PropertyInfoCollection will be used for get keys of role route
	 * control
	 */
    private PeopleSoft.PropertyInfoCollection _routeControlUnderRCPropInfoCol;

    /** Flag to indicate weather partition is enabled or not */
    private boolean _partitionEnabled;

    /** Flag to check if error was caused due to network issue */
	// Flag to check if the Network Error has Occurred.
    /**
     * Flag to see if there was any problem with network connection.
     */
    private boolean _isNetworkError;

    /** HashMap to Cache Mapping of Role NativeIDs and AttributeValues */
	// Cache Role Map Object
    private Map<String, Map<String, Object>> _cachedRoleObjectMap;

    /** The Operations Provided by the connecector on the object type */
    PsftOperations _psftOpr;

    /**
     * Instantiates a new peoplesoft connector.
     */
    public PeopleSoftConnector() {
        // Both constructors fill the same caches and error table. This one takes no config or log;
        // setLog and the inherited setters supply them later, and setLog also hands the log on to
        // the reflection stub.
        super();

        mapErrCodesException = new HashMap<String, String>();

        // Keys use the "(set,number)" form that errorHandler builds from each pending session
        // message, so throwException can map a message such as "(91,50)" to
        // ObjectNotFoundException by a plain lookup. Codes absent from this table end in a generic
        // ConnectorException that lists all messages.
        mapErrCodesException.put("(91,49)", "ObjectAlreadyExistsException");
        mapErrCodesException.put("(91,50)", "ObjectNotFoundException");

        // Initialize a stub that will be used throughout the session for reflection
        _stub = new JavaReflection();
        // These zero-length type and value arrays are the argument lists for every no-argument
        // reflective call, such as createSession, getErrorPending, getPSMessages and disconnect.
        _emptyParams = new Class[0];
        _emptyParamsValue = new Object[0];

        _ciGetKeys = new HashMap<String, List<String>>();
        _ciFindKeys = new HashMap<String, List<String>>();
        // These are per-CI caches of get-key names, find-key names and property infos. They are
        // keyed by CI name, or by a CI name followed by nested collection names, so the costly key
        // and property discovery runs once per key for the life of the instance.
        _methodsCacheMap = new HashMap<String, HashMap<String, PeopleSoft.PropertyInfo>>();
        _validatedMap = new HashMap<String, List<String>>();
        // This cache holds at most one role's attribute map at a time, because
        // getRolesRouteControl replaces the whole map on a cache miss.
        _cachedRoleObjectMap = new HashMap<String, Map<String, Object>>();
        _routeControlWithDescp = new HashMap<String, String>();
        _rolesNativeIds = new HashSet<String>();
        // _partitionMap stays null until iterate(Partition) stores the partition. iterate(Filter)
        // takes the partition path only when this is set and partition mode is on.
        _partitionMap = null;
        // mapAttVal collects every attribute set during get, update, create and delete, so
        // throwException can name the object through getNativeIdentifier when it raises a
        // not-found or already-exists error.
        mapAttVal = new HashMap<String, Object>();
        _exceptionHandlerService = new PeopleSoftDirectExceptionHandler();
        // UNKNOWN lets read() tell a standalone read from one made inside create or update,
        // because read swaps in READ only while the type is still UNKNOWN.
        _exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.UNKNOWN;

    }

    /**
     * Sets the log.
     * 
     * @param log
     *            the new log
     * @see eldevan.AbstractConnector#setLog(eldevan.Log)
     */
    @Override
    public void setLog(final Log log) {
        super.setLog(log);
        // The reflection stub logs on its own, so it is given the same log as the connector.
        _stub.setLog(log);
    }

    /**
     * Constructor which accepts ConnectorConfig and Log objects.
     * 
     * @param config
     *            the config
     * @param log
     *            the log
     */
    public PeopleSoftConnector(final ConnectorConfig config, final Log log) {
        // This is the same setup as the no-argument constructor, except that the log is handed to
        // the stub here at once and _partitionMap keeps its default null.
        super(config, log);
        mapErrCodesException = new HashMap<String, String>();
        mapErrCodesException.put("(91,49)", "ObjectAlreadyExistsException");
        mapErrCodesException.put("(91,50)", "ObjectNotFoundException");
        _stub = new JavaReflection();
        _stub.setLog(log);
        _ciGetKeys = new HashMap<String, List<String>>();
        _ciFindKeys = new HashMap<String, List<String>>();
        _methodsCacheMap = new HashMap<String, HashMap<String, PeopleSoft.PropertyInfo>>();
        _validatedMap = new HashMap<String, List<String>>();
        _cachedRoleObjectMap = new HashMap<String, Map<String, Object>>();
        _routeControlWithDescp = new HashMap<String, String>();
        _rolesNativeIds = new HashSet<String>();
        mapAttVal = new HashMap<String, Object>();
        _exceptionHandlerService = new PeopleSoftDirectExceptionHandler();
        _exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.UNKNOWN;
    }

    /**
     * Set the object type associated with this instance.
     * 
     * @param objectType
     *            the new object type
     * @see eldevan.AbstractConnector#setObjectType(java.lang.String)
     */
    @Override
    public void setObjectType(final String objectType) {
        // The superclass stores the type first because the debug line reads this.objectType. The
        // jar-path logging reads the inherited config field.
        super.setObjectType(objectType);
        logClassLoaderName();
        logJarPathsForApplication(config);
        if (log.isDebugEnabled()) {
            log.debug("Current objectType " + this.objectType);
        }
    }

    /**
     * Configure.
     * 
     * @param objectType
     *            the object type
     * @param connConfig
     *            the conn config
     * @throws ConnectorException
     *             the connector exception
     */
    public void configure(final String objectType, final ConnectorConfig connConfig)
    throws ConnectorException {

        try {
            _stub.setLog(log);
            // Partition mode is latched: a true value sets _partitionEnabled, while a false value
            // leaves an earlier true in place.
            final boolean partEnable = config.getBoolean("partitionMode");
            if (partEnable) {
                _partitionEnabled = true;
            }

            if ((connConfig != null)) {
                final String psftDomainConnPswd = config.getString("domainConnPassword");
                final boolean psftDomainPassEnable = config.getBoolean("domainPassMode");
                // With domainPassMode on, a blank, whitespace-only or literal "null" password is
                // rejected here, before connectS would be called with it.
                if (psftDomainPassEnable) {
                    if (isNothing(psftDomainConnPswd)) {
                        throw new InvalidConfigurationException(
                                "Domain Connection Password has not been entered.");
                    }
                }
                // Loading the API class is what marks the connector as configured. Operations test
                // _oAPI for null to decide whether to configure and connect again, and close()
                // sets it back to null.
                _oAPI = Class.forName("psft.pt8.joa.API");
                // The tools version read here is later split in setPassword to choose which
                // password properties to set.
                findPeopleToolVersionInternalJar();
            }
        } catch (final ConnectorException ex) {
            if (log.isErrorEnabled()) {
                log.error("Exception while configuring Peoplesoft", ex);
            }
            throw ex;
        } catch (final Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("Exception while configuring Peoplesoft", ex);
            }
            _exceptionHandlerService.handleException(ex, null, _exceptionOperationTypes);
        }

    }

    /**
     * Checks if is nothing.
     * 
     * @param str
     *            the str
     * @return true, if is nothing
     */
    private boolean isNothing(final String str) {
        // Null, empty, whitespace-only and the literal text "null" all count as absent. For
        // example, "  " trims to empty and "null" matches exactly, so both count as nothing.
        return isNullOrEmpty(str) || "null".equals(str) || " ".equals(str);
    }

    /**
     * Checks if is null or empty.
     * 
     * @param str
     *            the str
     * @return true, if is null or empty
     */
    private boolean isNullOrEmpty(final String str) {
        // Whitespace-only input counts as empty because the length is taken after trim.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Establishes the connection with the Peoplesoft servers using the given
     * credentials provided as part of the application configuration.
     * 
     * @return the method
     * @throws ConnectorException
     *             the connector exception
     */
    private Method connectToServer() throws ConnectorException {

        // Host and port are joined as "host:port". For example, host "ps1" and port "9000" give
        // "ps1:9000", the address passed to connect.
        final String psftHostName = (String) config.getString("host");
        final String psftHostPort = (String) config.getString("port");

        final String psftAppServerPath = psftHostName + ":" + psftHostPort;

        final String psftUserName = (String) config.getString("user");
        final String psftUserPassword = (String) config.getString("password");

        final String psftDomainConnPswd = (String) config.getString("domainConnPassword");
        final boolean psftDomainPassEnable = config.getBoolean("domainPassMode");

        Method method = null;
        final Long one = new Long(1);

        byte[] arr = null;

        // The parameter types must match the session interface signatures exactly for getMethod to
        // find them. connect takes a long, the address, user, password and a byte array; connectS
        // takes the same plus the domain connection password. In both value lists the long is 1
        // and the byte array is null.
        final Class[] sessionParams = new Class[] { long.class, String.class, String.class,
                String.class, byte[].class };
        final Object[] sessionValues = new Object[] { one.longValue(), psftAppServerPath,
                psftUserName, psftUserPassword, arr };

        final Class[] sessionParamsWithDomainPwd = new Class[] { long.class, String.class,
                String.class, String.class, byte[].class, String.class };
        final Object[] sessionValuesWithDomainPwd = new Object[] { one.longValue(),
                psftAppServerPath, psftUserName, psftUserPassword, arr, psftDomainConnPswd };

        try {

            // createSession is static, so it is invoked with a null target. The returned session
            // object is the target of every later session call.
            method = _oAPI.getMethod("createSession", _emptyParams);
            _sessObject = method.invoke(null, _emptyParamsValue);

            // Methods are looked up on the first interface the session implementation declares, so
            // getMethod resolves against that interface rather than the implementation class.
            _oSession = _sessObject.getClass().getInterfaces()[0];
            // Any component interface still held from an earlier session is cancelled before
            // connecting.
            resetCI();
            // connectS is used only when domain password mode is on and the password is non-blank.
            // Otherwise plain connect is used, even if a domain password is configured.
            if ((psftDomainPassEnable) && null != psftDomainConnPswd
                    && psftDomainConnPswd.trim().length() > 0) {
                log.info("User has entered Domain Connection Password");
                method = _oSession.getMethod("connectS", sessionParamsWithDomainPwd);
                _serverConnected = (Boolean) method.invoke(_sessObject,
                        sessionValuesWithDomainPwd);
            } else {
                method = _oSession.getMethod("connect", sessionParams);
                _serverConnected = (Boolean) method.invoke(_sessObject, sessionValues);
            }

            // A false connect goes to errorHandler, which throws when the session has pending
            // messages. When it has none, this method returns normally with _serverConnected
            // false, and callers such as testConnection and iterate check that flag.
            if (!(_serverConnected)) {
                if (log.isFatalEnabled()) {
                    log.fatal("Connection to the server could not be established...");
                }
                errorHandler();
            }
        } catch (final Exception e) {
            if (log.isErrorEnabled()) {
                log.error("Exception " + e.getMessage(), e);
            }
            // Reflective calls wrap PeopleSoft failures in InvocationTargetException, so the cause
            // is unwrapped to keep the real error as the wrapped exception's cause.
            errorHandler(new ConnectorException(e instanceof InvocationTargetException ? e.getCause() : e));
        }
        // Callers pass the returned Method to initializeCI, which looks up getCompIntfc afresh
        // before using it.
        return method;
    }

    /**
     * This method is called to initialize a component interface which is used to
     * perform the operations on the Peoplesoft server.
     * 
     * @param method
     *            the method
     * @param ciName
     *            the ci name
     * @throws Exception
     *             the exception
     */
    public void initializeCI(Method method, final String ciName) throws Exception {
        // _ciName becomes the cache key for get keys, find keys and property infos, so it is set
        // before the lookup, even if the handle turns out to be null.
        _ciName = ciName;

        final Class[] params = new Class[] { String.class };
        final Object[] paramsVal = new Object[] { _ciName };

        // getCompIntfc returns a raw handle, or null, for the named CI. The PeopleSoft helper then
        // wraps the handle so later calls go through the reflection stub.
        method = _oSession.getMethod("getCompIntfc", params);
        final Object objCI = method.invoke(_sessObject, paramsVal);

        if (log.isDebugEnabled()) {
            log.debug("PeopleSoftConnector :: configure() : Component Interface detected is : "
                    + _ciName);
        }

        // After retrieving the object, initialize the CI
        if (objCI != null) {
            final PeopleSoft psft = new PeopleSoft(_stub);
            _ci = psft.getComponentInterface(objCI);
            if (log.isDebugEnabled()) {
                log.debug("PeopleSoftConnector :: configure() : Component Interface creation is successful: "
                        + _ciName);
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Unable to get the handle to CI " + _ciName);
            }
            // A null handle leaves _ci as it was. errorHandler throws only when the session has a
            // pending message explaining the failure.
            errorHandler();
        }

    }

    
    // Returns a wrapped handle for the named CI, or null when the CI is optional and no name is
    // configured. A mandatory CI with a blank name ends in createErrorForMandatoryAttribute, and a
    // configured name whose handle is null goes to errorHandler. Unlike initializeCI, this method
    // does not touch _ci or _ciName, so testConnection can probe several CIs without changing the
    // working one.
    private PeopleSoft.ComponentInterface getValidatedCI(String ciName,boolean isMandatory, String configAttrName) throws Exception {
        PeopleSoft.ComponentInterface ci = null;
        if(isMandatory || Util.isNotNullOrEmpty(ciName))
        {
            if(Util.isNullOrEmpty(ciName))
            {
                this.createErrorForMandatoryAttribute(configAttrName);
            }
            else
            {
                Class[] params = { String.class};
                Object[] paramsVals = {ciName};
                Method method = _oSession.getMethod("getCompIntfc", params);
                //obtain the handle to the named component interface
                Object objCI = method.invoke(_sessObject, paramsVals);
                if(objCI != null)
                {
                    PeopleSoft psft = new PeopleSoft(_stub);
                    ci = psft.getComponentInterface(objCI);
                }
                else
                {
                    if (log.isDebugEnabled()) log.debug("Unable to get the handle to CI " + _ciName);
                    errorHandler();
                }
            }
        }
        return ci;

    }

    // Builds a message tailored to the configuration attribute. With a blank attribute name
    // nothing is thrown, and getValidatedCI then returns null.
    private void createErrorForMandatoryAttribute(String configAttrName) throws ConnectorException {
        if(Util.isNotNullOrEmpty(configAttrName))
        {
            if(configAttrName.equals("account.componentInterface"))
            {
                throw new ConnectorException("User Component interface is mandatory");
            }
            else if(configAttrName.equals("group.componentInterface"))
            {
                throw new ConnectorException("Group Component Interface is mandatory");
            }
            else
            {
                throw new ConnectorException(configAttrName + "Component interface is mandatory");
            }

        }
    }

    /**
     * This method is used to handle all the errors returned by peopleSoft CI methods.
     * @throws ConnectorException - if error map has entries.
     */
    private void errorHandler() throws ConnectorException
    {
        // Used after a PeopleSoft call reports failure by returning false, where only the
        // session's pending messages can say why.
        errorHandler(null);
    }

    // Collects every pending error or warning message into a map keyed "(set,number)" and hands it
    // to throwException, which always throws when the map is not empty. With no messages, the
    // given exception is rethrown, or the method returns normally if none was given, so callers
    // may continue after a false result without messages. Example: a pending message with set 91
    // and number 49 becomes key "(91,49)" and raises ObjectAlreadyExistsException.
    private void errorHandler(ConnectorException e) throws ConnectorException
    {
        if(null != e && log.isErrorEnabled())
        {
            log.error("Handling exception",e);
        }

        boolean returnValue1, returnValue2;
        String error;
        Long setNumber, mesgNumber;
        Map errorMap = new HashMap<String, String>();
        // Without a session there are no messages to read, so only the given exception, if any, is
        // thrown.
        if(null != _oSession)
        {
            try {
                Method method = _oSession.getMethod("getErrorPending", _emptyParams);
                Boolean returnObject = (Boolean) method.invoke(_sessObject, _emptyParamsValue);
                returnValue1 = returnObject.booleanValue();

                method = _oSession.getMethod("getWarningPending", _emptyParams);
                returnObject = (Boolean) method.invoke(_sessObject, _emptyParamsValue);
                returnValue2 = returnObject.booleanValue();

                // Warnings are gathered along with errors, so a pending warning alone also makes
                // this method throw.
                if (returnValue1 || returnValue2)
                {
                    method = _oSession.getMethod("getPSMessages", _emptyParams);
                    Object messageCollection = method.invoke(_sessObject,
                            _emptyParamsValue);
                    Class mesgColClass = messageCollection.getClass()
                            .getInterfaces()[0];

                    method = mesgColClass.getMethod("getCount", _emptyParams);
                    Long count = (Long) method.invoke(messageCollection,
                            _emptyParamsValue);
                    int total = count.intValue();

                    // The item accessor takes a long. Method.invoke widens the boxed int loop
                    // index, so passing it works.
                    Class[] itemParamTypes = { long.class };
                    Method itemMethod = mesgColClass.getMethod("item",
                            itemParamTypes);

                    for (int i = 0; i < total; i++) {
                        Object[] itemParamValues = { i };
                        Object psMessageObj = itemMethod.invoke(
                                messageCollection, itemParamValues);
                        // Each message's methods are resolved on its first interface, the same way
                        // as the session's.
                        Class psmessageClass = psMessageObj.getClass()
                                .getInterfaces()[0];

                        if(null != psmessageClass)
                        {
                            method = psmessageClass.getMethod("getText",
                                    _emptyParams);
                            error = (String) method.invoke(psMessageObj,
                                    _emptyParamsValue);
                            method = psmessageClass.getMethod(
                                    "getMessageSetNumber", _emptyParams);
                            setNumber = (Long) method.invoke(psMessageObj,
                                    _emptyParamsValue);
                            method = psmessageClass.getMethod(
                                    "getMessageNumber", _emptyParams);
                            mesgNumber = (Long) method.invoke(psMessageObj,
                                    _emptyParamsValue);
                            // Two messages with the same set and number share a key, so only the
                            // later text is kept.
                            errorMap.put("(" + setNumber + "," + mesgNumber
                                    + ")", error);
                            log.debug("setNumber " + setNumber + " mesgNumber "
                                    + mesgNumber + " error " + error);
                        }
                    }
                }
                if(!errorMap.isEmpty())
                {
                    throwException(errorMap);
                }
            }
            catch (ConnectorException e1)
            {
                // Typed exceptions from throwException pass through, while reflection failures
                // during message reading are wrapped.
                throw e1;
            }
            catch (Exception e1)
            {
                if (log.isErrorEnabled()) log.error("in the catch block of ErrorHandler Exception .....",e1);
                throw new ConnectorException(e1);
            }
        }
        // This is reached only when no message was pending, because a non-empty map has already
        // thrown.
        if(null != e)
        {
            throw e;
        }
    }

    /**
     * In case of Error, entry of Error Codes and Errors found in PeopleSoft are done into a HashMap.
     * This method is used to iterate the map and to throw exceptions based on the error Code
     * @param errorsMap
     * @throws ConnectorException
     * @throws ObjectAlreadyExistsException
     * @throws ObjectNotFoundException
     * @throws UnsupportedOperationException
     */
    private void throwException (Map<String,String> errorsMap) throws ConnectorException
    {
        // Walks the messages, appending each to one summary, and throws at the first whose code
        // maps to a known exception name. HashMap order decides which message comes first when
        // several map. If none maps, a ConnectorException carries every message as "ERROR
        // (set,number) : text" lines. A null map only logs and returns.
        if(errorsMap != null)
        {
            String errorCode = null;
            String errorMsg = null;
            String exception = null;
            String completeErrorMessage = "";
            for(Map.Entry<String,String> entry : errorsMap.entrySet())
            {
                errorCode = entry.getKey();
                errorMsg = entry.getValue();

                completeErrorMessage += "ERROR " + errorCode + " : " + errorMsg + " \n";
                exception = mapErrCodesException.get(errorCode);
                if(exception != null && 0 != exception.length())
                {
                    if(exception.equalsIgnoreCase("ObjectNotFoundException"))
                    {
                        if (log.isErrorEnabled()) log.error("ObjectNotFoundException : " + errorMsg);
                        // The object is named from mapAttVal, which holds the identity set by the
                        // operation that led here.
                        throw new ObjectNotFoundException(this.getNativeIdentifier(mapAttVal));
                    }
                    else if(exception.equalsIgnoreCase("UnsupportedOperationException"))
                    {
                        if (log.isErrorEnabled()) log.error("UnsupportedOperationException : " + errorMsg);
                        throw new UnsupportedOperationException(errorMsg);
                    }
                    else if(exception.equalsIgnoreCase("ObjectAlreadyExistsException"))
                    {
                        if (log.isErrorEnabled()) log.error("ObjectAlreadyExistsException : " + errorMsg);
                        throw new ObjectAlreadyExistsException(this.getNativeIdentifier(mapAttVal));
                    }
                }

            }
            // Codes without a mapping end up here together, one line per message.
            if (log.isErrorEnabled()) log.error("completeErrorMessage "+ completeErrorMessage);
            throw new ConnectorException(completeErrorMessage);
        }
        else
        {
            if (log.isDebugEnabled()) log.debug("error Map is null");
        }
    }

    private void findPeopleToolVersionInternalJar() throws ConnectorException {
        try {
            // The version is read from a class inside the PeopleSoft jar, so a missing jar
            // surfaces here as a ConnectorException during configure.
            Class versionClass = Class.forName("psft.pt8.net.ND");
            extractPeopleToolVersion(versionClass);
        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("Exception while finding out PeopleTool version : "
                        + e, e);
            throw new ConnectorException(e);
        }
    }

    // Scans the declared fields for TOOLS_REL and reads it as a static value; setAccessible allows
    // reading a non-public field. If no such field exists, _peopleSoftVersion keeps its earlier
    // value.
    private void extractPeopleToolVersion(Class<?>  versionClass) throws ConnectorException
    {
        try {
            String name;
            Field[] fields = versionClass.getDeclaredFields();
            int fieldsLength = fields.length;
            for (int i=0; i < fieldsLength; i++) {
                fields[i].setAccessible(true);
                name = fields[i].getName();
                if (name.equals("TOOLS_REL")) {
                    this._peopleSoftVersion = (String)fields[i].get(null);
                    if (log.isInfoEnabled()) {
                        log.info("PeopleToolVersion is  " + this._peopleSoftVersion + " for version class: " + versionClass);
                    }
                }
            }

        } catch(Exception e) {
            throw new ConnectorException(e);
        }

    }

    /**
     * Tests whether the connection to PeopleSoft system is up and the authentication credentials
     * configured and usage of one of the configured Components Interface is allowed
     *
     * @throws ConnectorException Thrown for any errors.
     * @see AbstractConnector#testConnection()
     */
    public void testConnection() throws ConnectorException
    {
        // The operation type is set first, so the exception handler classifies any failure below
        // as a connection test.
        this._exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.TESTCONNECTION;
        String ciName = null;
        boolean isMandatory = true;
        try
        {
            LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
            this.configure("account", this.config);
            this.connectToServer();

            if (this._serverConnected) {

                // The account and group CIs are mandatory, so a blank name for either throws. The
                // route control CI is probed only when a name is configured. The handles are only
                // checked, not kept.
                ciName = this.config.getTypedAttribute("componentInterface", this.objectType);
                this.getValidatedCI(ciName, isMandatory, "account.componentInterface");

                ciName = this.config.getString("group.componentInterface");
                this.getValidatedCI(ciName, isMandatory, "group.componentInterface");

                ciName = this.config.getString("Roles_RouteControls.componentInterface");
                this.getValidatedCI(ciName, !isMandatory, "Roles_RouteControls.componentInterface");
            }

            // This covers a failed connect without pending messages, which connectToServer lets
            // through without throwing.
            if(!this._serverConnected)
            {
                throw new ConnectorException("Connection to server not established.");
            }
        }
        catch (ConnectorException e)
        {
            if (log.isErrorEnabled()) log.error("Exception in Test connection", e);
            throw e;
        }
        catch (Exception exception)
        {
            if (log.isErrorEnabled()) log.error("Exception in Test connection", exception);

            // Before a connection exists there is no session to ask for messages, so the exception
            // is wrapped directly. Once connected, errorHandler prefers the session's messages.
            if(!this._serverConnected)
            {
                throw new ConnectorException(exception);
            }
            else
            {
                errorHandler(new ConnectorException(exception));
            }
        }
        finally
        {
        	// The session is closed even on success, so a test leaves _oAPI null and the next
        	// operation reconnects.
        	this.close();
        }
    }

    /**
     * Perform necessary clean-up once the Agent is done using the connector
     * Method cleans the cached resources established for the connection
     *
     * @throws ConnectorException {@inheritDoc}
     */
    @Override
    public void close() throws ConnectorException
    {
        try
        {
        	// The CI is cancelled before disconnecting, while the session it belongs to is still
        	// open.
        	this.resetCI();
            //Invoke diconnect and set the handles as null
            if(null != this._sessObject)
            {
                Method method = this._oSession.getMethod("disconnect", this._emptyParams);
                Boolean closed = (Boolean) method.invoke(this._sessObject, this._emptyParamsValue);
                // A false disconnect goes to errorHandler. Any exception from errorHandler is
                // wrapped below, and the handles are then left set.
                if(!closed)
                {
                    this.errorHandler();
                }
                // Clearing _sessObject and _oAPI makes the next operation configure and connect
                // again. _ci and the caches are kept, but _ci is replaced when a CI is initialized
                // again.
                this._sessObject = null;
                this._serverConnected = false;
                this._oAPI = null;
            }
            else
            {
                if(log.isInfoEnabled())
                {
                    log.info("Session object null");
                }
            }
        }
        catch (Exception e) {
            // Every failure, ConnectorException included, is wrapped in a new ConnectorException.
            throw new ConnectorException(e);
        }
    }

    /**
     * Purpose: To reset Component Interface
     */
    private void resetCI()
    {
        //Release the CI objects
        if(null != this._ci)
        {
            try
            {
                if (log.isDebugEnabled()) log.debug("Calling Cancel of Component interface..");
                // cancel drops the data loaded by the last get, find or create, so the next call
                // starts from an empty CI. Failures are only logged, so cleanup in finally blocks
                // cannot hide the original exception.
                this._ci.cancel();
            }
            catch (Exception e) {
                if (log.isErrorEnabled()) log.error("Caught exception trying to cancel component interface.", e);
            }
        }
    }

    private void resetCI(PeopleSoft.ComponentInterface ci)
    {
        //Release the CI objects
        if(null != ci)
        {
            try
            {
                if (log.isDebugEnabled()) log.debug("Calling Cancel of Component interface..");
                // This works the same as resetCI(), but for a CI other than _ci, such as the route
                // control CI.
                ci.cancel();
            }
            catch (Exception e) {
                if (log.isErrorEnabled()) log.error("Caught exception trying to cancel component interface.", e);
            }
        }
    }

    /**
     * Purpose: To save CI and get the handle to that object
     *
     * @param ci -component interface to be saves
     * @param id - handle of the object that needs to be fetched after saving CI
     * @throws ConnectorException
     */
    private void saveCIAndGetHandle(PeopleSoft.ComponentInterface ci, String id) throws ConnectorException
    {
        // saveCI already saves, cancels and re-gets, and the extra cancel and get here leave a
        // freshly loaded object again. Callers re-read any collection handle afterwards, because
        // handles obtained before the save belong to the cancelled data.
        this.saveCI(ci,id);
        this.resetCI(ci);
        this.getCI(ci,id);
    }

    /**
     * Purpose: To save the cached CI
     * @throws ConnectorException
     */
    private void saveCI() throws ConnectorException
    {
        // Saves whatever has been set on _ci. A false result goes to errorHandler, which throws
        // when the session holds a message.
        boolean resultOper = this._ci.save();
        if (!resultOper)
        {
            this.errorHandler();
        }
    }

    /**
     * Purpose: To save CI and get the handle to that object
     *
     * @param ci -component interface to be saves
     * @param id - handle of the object that needs to be fetched after saving CI
     * @throws ConnectorException
     */
    private void saveCI(PeopleSoft.ComponentInterface ci, String id) throws ConnectorException
    {
        // After the save, the CI is cancelled and the same object fetched again, so later changes
        // work on the saved state.
        boolean resultOper = ci.save();

        if (!resultOper)
        {
            this.errorHandler();
        }

        this.resetCI(ci);
        this.getCI(ci, id);
    }

    /**
     * Sets the cached get keys for the given identity and fetches the object
     * through the cached component interface.
     * @param ci -componant interface object
     * @param id - identity value of the object to fetch
     * @throws ConnectorException
     */
    public void getCI(PeopleSoft.ComponentInterface ci,
            String id) throws ConnectorException {
        // The get always runs on _ci, whatever CI is passed in, using the get-key list cached
        // under the configured CI name. That list must already exist from an earlier setGetKeys.
        // Keys other than the identity attribute are set to null, because the data map holds only
        // the identity.
        Map dataMap = new HashMap<String, Object>();
        // prepare the data map used to set the get keys
        dataMap.put(this.getIdentityAttribute(), id);
        String ciName = this.config.getTypedAttribute("componentInterface",this.objectType);
        List<String> lstGetKeys = this._ciGetKeys.get(ciName);
        this.setCachedGetKeys(dataMap, lstGetKeys);
        ci =this._ci;
        ci.get();
    }

    public List<Connector.Feature> getSupportedFeatures(String objectType) {
        // The same feature list is declared for every object type.
        List<Connector.Feature> features = new ArrayList<Connector.Feature>();
        features.add(Connector.Feature.CREATE);
        features.add(Connector.Feature.GET);
        features.add(Connector.Feature.ITERATE);
        features.add(Connector.Feature.DELETE);
        features.add(Connector.Feature.UPDATE);
        features.add(Connector.Feature.SET_PASSWORD);
        features.add(Connector.Feature.ENABLE);
        features.add(Connector.Feature.DISCOVER_SCHEMA);
        return features;
    }

	public Schema discoverSchema() throws ConnectorException {
		try {

			// A connection is made lazily, only when a configuration exists and no session API is
			// loaded. A connection left open by an earlier call is reused.
			if (null != config && null == _oAPI) {
				initializeAllCI();
			}

			// initializeAllCI can return without a connection, so the flag is checked before _ci
			// is used.
			if (!_serverConnected) {
				if (log.isErrorEnabled()) {
					log.error("Connection to the server could not be established...");
				}
				throw new ConnectorException(
						"Connection to the server could not be established...");
			}

			Schema schema = new Schema();
			// The schema comes from the main CI only; for the group type, the route control CI is
			// not included.
			PeopleSoft.PropertyInfoCollection propInfoCollection = _ci
					.getPropertyInfoCollection();
			schema = getPSSchema(propInfoCollection, schema);

			return schema;

		} catch (ConnectorException e) {
			// errorHandler rethrows the exception, preferring the session's messages, so the
			// return below is not reached after a failure.
			errorHandler(e);
		} finally {
			// The CI is cancelled on every path, so property discovery leaves no data in _ci.
			resetCI();
		}

		return schema;
	}

	/**
	 * 
	 * getPSSchema retrieves the actual attributes of the ComponentInterface and adds them to the given Schema.
	 * 
	 * @param propInfoCollection
	 * @param schema
	 * @return IIQ Schema Object
	 * @throws ConnectorException
	 * 
	 * NOTE: _ci is not closed in getPSSchema but in caller
	 */
	private Schema getPSSchema(PeopleSoft.PropertyInfoCollection propInfoCollection,
			Schema schema) throws ConnectorException {

		try {
			// A CI without properties is treated as an error, since it would give an empty schema.
			long attCount = propInfoCollection.getCount();

			if (attCount == 0) {
				throw new ConnectorException("No attributes found for the "
						+ "Component Interface Specified");
			}

			for (long l = 0; l < attCount; l++) {

				PeopleSoft.PropertyInfo propInfo = propInfoCollection.item(l);

				String attName = propInfo.getName();

				long dataType = propInfo.getType();
				// Unknown property types are handled as STRING.

				Schema.Type type = null;
				// Property type codes map to schema types: 0 and 1 to STRING, 2 and 3 to LONG, 4
				// to DATE, 5 to TIME and 6 to DATETIME, with any other code falling back to
				// STRING. setAttributeValue relies on the same codes 0, 2 and 4 when converting
				// values.
				switch ((int) dataType) {
				case 0:
					type = Schema.Type.STRING;
					break;

				case 1:
					type = Schema.Type.STRING;
					break;

				case 2:
					type = Schema.Type.LONG;
					break;

				case 3:
					type = Schema.Type.LONG;
					break;

				case 4:
					type = Schema.Type.DATE;
					break;

				case 5:
					type = Schema.Type.TIME;
					break;

				case 6:
					type = Schema.Type.DATETIME;
					break;

				default:
					type = Schema.Type.STRING;
					break;
				}
				// Every property, collections included, is added under its own name, so a
				// collection appears as one attribute of the type chosen above.
				schema.addAttribute(attName, type);

				// handle complex types
				boolean recurse = false;
				// Because recurse is false, the nested properties of collections are not added.
				if (recurse) {
					boolean attIsCollection = propInfo.isCollection();
					if (attIsCollection) {
						PeopleSoft.PropertyInfoCollection complexCollection = propInfo
								.getPropertyInfoCollection();
						getPSSchema(complexCollection, schema);
					}
				}

			} // for end
		} catch (ConnectorException e) {
			// errorHandler rethrows, so a failure here reaches discoverSchema's catch.
			errorHandler(e);
		}
		return schema;
	}

	/**
	 * Removes the Empty IDTypesIDType and IDTypesAttributes if found empty in the HashMap passed.
	 * 
	 * We do not want an empty IDTYPES attribute in the Map called in the read operation.
	 * 
	 * @param mapForIDTypes
	 *            map read from the Peoplesoft Server.
	 * @return Map with empty IDTYPES Attribute removed.
	 * 
	 */
	public Map<String, Object> processMapForIDTypesAttribute(
			Map<String, Object> mapForIDTypes) {
		// Cleans the IDTypes value read from PeopleSoft, which is a list of ID type maps.
		// Examples: [{}] drops IDTypes; [{IDType:"T1", Attributes:[{}]}] keeps the type but drops
		// its Attributes; [{IDType:"", Attributes:[{}]}] drops IDTypes. Only the first entry is
		// inspected.
		List mapList = (List) mapForIDTypes.get("IDTypes");
		if (!Util.isEmpty(mapList)) {
			// Handle case of newly added account having an empty IDTYPES field
			if (Util.isEmpty((Map) mapList.get(0))) {
				mapForIDTypes.remove("IDTypes");
			} else {
				Iterator hashMapItr = mapList.iterator();
				// Only the first IDType is checked
				if (hashMapItr.hasNext()) {
					Map mapForIDType = (Map) hashMapItr.next();
					List mapListAttributes = (List) mapForIDType
							.get("Attributes");
					// An empty first attribute map means the type has no attribute values. Whether
					// the type name is blank then decides how much is removed.
					if (Util.isEmpty((Map) mapListAttributes.get(0))) {
						if (log.isDebugEnabled()) {
							log
									.debug(" Removing the empty attribute values of IDType attribute.");
						}
						// If the IDType is empty remove the whole attribute,
						// otherwise remove the Attributes only
						if (Util
								.isNullOrEmpty((String) mapForIDType.get("IDType"))) {
							mapForIDTypes.remove("IDTypes");
						} else {
							mapForIDType.remove("Attributes");
						}
					}
				}
			}
		}

		return mapForIDTypes;
	}

	/**
	 * Retrieve the account from PeopleSoft
	 * 
	 * @param identity
	 *            user the account attributes to retrieve
	 * @return AccountAttributes found
	 */
	public Map<String,Object> read(String identity) throws ConnectorException,
			ObjectNotFoundException, UnsupportedOperationException {
		
		Map<String,Object> map = null;
		
		// read also runs inside create and update. Keeping their operation type lets the exception
		// handler classify failures of that inner read as part of the outer operation.
		_exceptionOperationTypes = _exceptionOperationTypes == PeopleSoftDirectExceptionOpTypes.UNKNOWN
				? PeopleSoftDirectExceptionOpTypes.READ : _exceptionOperationTypes;

		LoggerUtil.setNativeIdentity(identity);

		// A null identity is a caller error. It is thrown unwrapped as IllegalArgumentException,
		// outside the ConnectorException handling below.
		if (null == identity) {
			throw new IllegalArgumentException("nativeIdentitifier is required");
		}

		if (log.isDebugEnabled()) {
			log.debug(" read() on Native ID :" + identity);
		}
		try {

			// During iteration, the connection and CI opened by iterate are reused. iterate sets
			// _psftOpr and nothing in this class resets it, so later reads on the same instance
			// also skip this call and rely on getIdentity to configure when _oAPI is null.
			if (_psftOpr != PsftOperations.ITERATE) {
				initializeAllCI();
			}

			// Group identities may carry a route control after "::", so they go through
			// getRolesRouteControl. Accounts and blank group identities use a plain CI get.
			if ("group".equals(objectType) && Util.isNotNullOrEmpty(identity)) {
				map = getRolesRouteControl(identity);
			} else {
				map = getIdentity(identity);
			}

		} catch (ObjectNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("Exception while reading account", e);
			}
			throw e;

		} catch (ConnectorException e) {
			if (log.isErrorEnabled()) {
				log.error("Exception while reading account", e);
			}
			// parseException marks session, network and timeout failures. Those are rethrown
			// directly, because asking a broken session for messages in errorHandler would fail as
			// well.
			parseException(e);

			if (_isNetworkError) {
				throw e;
			}

			errorHandler(e);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Exception while read for nativeIdentity "
						+ identity, e);
			}
			// Unexpected exceptions are wrapped without consulting the session.
			throw new ConnectorException(e);
		} finally {
			// The CI is cancelled on every path, so each read starts from an empty CI.
			resetCI();
		}
		return map;
	}

	/**
	 * Fetches the route control from the PSFT server and caches its description.
	 * 
	 * @param id
	 * @throws ObjectNotFoundException
	 */
	private void fetctRouteControlObject(String id)
			throws ObjectNotFoundException {
		// Looks up one route control on the route control CI and caches its description in
		// _routeControlWithDescp, so later identities with the same route control need no server
		// call. A missing route control ends in ObjectNotFoundException.
		Map routeControlMap = null;
		Map dataMap = new HashMap();

		dataMap.put("RouteControl", id);
		// The three-argument setGetKeys caches the key names under the route control CI name
		// instead of _ciName.
		setGetKeys(_routeControlCI, dataMap, _ciNameRouteControl);
		// Process the GET request
		boolean found = _routeControlCI.get();

		if (found) {
			log.debug("Native ID :" + id + " found");
			routeControlMap = readItemForRouteControl(_routeControlCI);
		}

		if (Util.isEmpty(routeControlMap)) {
			throw new ObjectNotFoundException(objectType + " : " + id
					+ " does not exist ");
		} else {
			// Only a result holding both the name and its description is cached. Otherwise the
			// caller finds no entry and builds the identity without route control details.
			if (routeControlMap.containsKey("RouteControl")
					&& routeControlMap.containsKey("RouteControlDescription")) {
				_routeControlWithDescp.put((String) routeControlMap
						.get("RouteControl"), (String) routeControlMap
						.get("RouteControlDescription"));
			}
		}
		// The route control CI is cancelled once its values are copied out, so the next lookup
		// starts empty.
		resetCI(_routeControlCI);
	}

	/**
	 * To fetch the Roles and the RouteControls route control name and description
	 * 
	 * @param identity :
	 *            role name OR role name and Route Control name separated by "::"
	 * 
	 * @return ResourceObjectMap
	 * @throws ConnectorException
	 * @throws ObjectNotFoundException
	 * @throws UnsupportedOperationException
	 */
	private Map<String, Object> getRolesRouteControl(String identity)
			throws ConnectorException, ObjectNotFoundException,
			UnsupportedOperationException {

		// Builds the map for a group identity, which is either a plain role name or
		// "role::routecontrol". The role part comes from a one-entry cache or a CI get, the route
		// control part from _routeControlWithDescp or the server, and the two are merged. Example:
		// "R1::RC1" reads role R1, adds RouteControl RC1 with its description, and sets the
		// identity attribute to "R1::RC1".
		Map map = null;
		
		if (log.isDebugEnabled())
			log
					.debug("PeopleSoftConnector :: getRolesRouteControl(): START \n"
							+ " getRolesRouteControl() on Native ID :"
							+ identity);
		try {
			String roleName = identity;
			String routeControlName = null;
			Map roleObjectMap;

			Map routeControlObjectMap = null;

			// Splits at the first "::": "R1::RC1" gives role "R1" and route control "RC1". Any
			// text after a second "::" stays in the route control name.
			if (identity.indexOf("::") > -1) {
				roleName = identity.substring(0, identity.indexOf("::"));
				routeControlName = identity.substring(
						identity.indexOf("::") + 2, identity.length());

				// On a cache miss the server is asked, and a route control that does not exist
				// throws ObjectNotFoundException out of this method.
				if (!_routeControlWithDescp.containsKey(routeControlName)) {
					fetctRouteControlObject(routeControlName);
				}
				if (_routeControlWithDescp.containsKey(routeControlName)) {
					routeControlObjectMap = new HashMap();
					routeControlObjectMap.put("RouteControl", routeControlName);

					routeControlObjectMap.put("RouteControlDescription",
							_routeControlWithDescp.get(routeControlName));
				}
			}

			roleObjectMap = new HashMap();

			// If the role specified role name exist in the cache, use that to merge the route controls.
			// Otherwise call CI to get the role's basic info.
			// Remove all earlier Cached objects, if present.
			if (_cachedRoleObjectMap.containsKey(roleName)) {
				roleObjectMap = _cachedRoleObjectMap.get(roleName);
			} else {
				roleObjectMap = getIdentity(roleName);
				_cachedRoleObjectMap = new HashMap();
				_cachedRoleObjectMap.put(roleName, roleObjectMap);
			}

			// The merge copies into a new map, so adding the identity below does not change the
			// cached role map.
			map = mergeRolesAndRouteControlsMap(roleObjectMap,
					routeControlObjectMap);

			// An empty merge means the role was not found or its map lacked ROLENAME.
			if (Util.isEmpty(map)) {
				throw new ObjectNotFoundException(objectType + " : " + identity
						+ " does not exist ");
			} else {
				// The identity is the full requested string, route control included, so each role
				// and route control pair is a separate object.
				map.put(schema.getIdentityAttribute(), identity);
			}
		} catch (ObjectNotFoundException e) {
			throw e;
		} catch (ConnectorException e) {
			// Handled as in read(): network failures are rethrown directly, and others go through
			// errorHandler, which rethrows.
			parseException(e);

			if (_isNetworkError) {
				throw e;
			}

			errorHandler(e);
		} finally {
			resetCI();
		}
		return map;
	}

	/**
	 * Merges the role object map and Route control map.
	 * 
	 * @param roleObjectMap
	 * @param routeControlObjectMap
	 * @return merged map, or null if the role map has no ROLENAME
	 */
	private Map<String, Object> mergeRolesAndRouteControlsMap(
			Map<String, Object> roleObjectMap,
			Map<String, Object> routeControlObjectMap) {
		// Returns null unless the role map has ROLENAME, which the caller treats as not found.
		// Role entries are copied first and route control entries second, so a route control key
		// with the same name as a role key wins.
		Map resourceObjectMap = null;
		if (!Util.isEmpty(roleObjectMap)) {
			if (roleObjectMap.containsKey("ROLENAME")) {
				resourceObjectMap = new HashMap();
				resourceObjectMap.putAll(roleObjectMap);
				if (log.isDebugEnabled()) {
					log.debug("Role details populated ");
				}
				// Add route control details to the result map if the role name
				// and route control details exist.
				if (!Util.isEmpty(routeControlObjectMap)) {
					resourceObjectMap.putAll(routeControlObjectMap);
					if (log.isDebugEnabled()) {
						log.debug("Route Control details populated ");
					}
				}
			}
		}
		return resourceObjectMap;
	}

	/**
	 * Reads the object with the given identity through the ComponentInterface.
	 * 
	 * @param identity
	 *            user identity string
	 * @return AccountAttributes found
	 * @throws UnsupportedOperationException
	 * @throws ObjectNotFoundException
	 * @throws ConnectorException
	 */
	private Map<String, Object> getIdentity(String identity)
			throws ConnectorException, ObjectNotFoundException,
			UnsupportedOperationException {

		Map map = null;
		
		// Reads one object through _ci: sets the get keys from the identity, runs get, converts
		// the loaded item into a map, and tidies it for the object type.
		if (null == identity) {
			throw new IllegalArgumentException("nativeIdentitifier is required");
		}

		if (log.isDebugEnabled()) {
			log.debug(" readIdentity() on Native ID :" + identity);
		}

		try {

			// When no session exists, configure and connect run here but no CI is initialized, so
			// _ci must already hold a handle from an earlier initialization.
			if (null == _oAPI) {
				configure(objectType, config);
				connectToServer();
			}

			// Set all mandatory fields
			Map dataMap = new HashMap();
			// Only the identity attribute is supplied, so any other get key is set to null.
			dataMap.put(getIdentityAttribute(), identity);

			// The identity is recorded so throwException can name the object if the get fails with
			// a mapped error.
			mapAttVal.putAll(dataMap);

			List lstGetKeys = _ciGetKeys.get(_ciName);

			// The first read for a CI discovers its get keys from the CI and caches their names.
			// Later reads set the cached names directly and skip that discovery.
			if (null == lstGetKeys) {
				setGetKeys(dataMap);
			} else {
				setCachedGetKeys(dataMap, lstGetKeys);
			}

			// Process the GET request
			boolean gotUser = _ci.get();

			// A false get with no exception is treated as the object not existing.
			if (!gotUser) {
				throw new ObjectNotFoundException(" Entity does not exist "
						+ identity);
			}

			if (log.isDebugEnabled()) {
				log.debug(objectType + " ID :" + identity + " found");
			}

			// readItem returns every non-blank property, with nested collections as lists of maps,
			// and empty IDTypes entries are then pruned.
			map = processMapForIDTypesAttribute(readItem(_ci));

			// Object-type-specific derived attributes are added and password fields removed before
			// the map leaves the connector.
			buildResourceObjects(map, objectType);

			// The schema identity attribute is stamped with the requested identity, so callers see
			// the same key they asked for.
			if (null != map && !map.isEmpty()) {
				map.put(schema.getIdentityAttribute(), identity);
			}

		} catch (ObjectNotFoundException e) {
			throw new ObjectNotFoundException(" Entity does not exist "
					+ identity);

		} catch (ConnectorException e) {
			parseException(e);

			if (_isNetworkError) {
				throw e;
			}

			errorHandler(e);
		} finally {
			resetCI();
		}
		return map;
	}

	/**
	 * Removes the password and formats the primary email address field for the AccountAttriubtes which is the part of
	 * the original map retrieved from PeopleSoft.
	 * 
	 * @param map
	 *            AccountAttributes
	 * @param objectType
	 *            object type
	 */
	private void buildResourceObjects(Map<String, Object> map,
			String objectType) {
		// The account branch and the first group branch test the field this.objectType, while the
		// last branch tests the parameter. The last branch therefore runs only when the field is
		// neither account nor group and the parameter is group.
		if ("account".equals(this.objectType)) {
			// remove the password & confirm password
			map.remove("Password");
			map.remove("ConfirmPassword");

			// determine primary email
			Object emailsObj = map.get("EmailAddresses");

			if (null != emailsObj) {
				List emails = asList(emailsObj);

				if (!emails.isEmpty()) {
					// by default the primary is the only value
					String primary = null;

					for (Iterator i = emails.iterator(); i.hasNext();) {
						Object emailObj = i.next();

						// Each entry is expected to be a map read from the EmailAddresses
						// collection.
						Map emailMap = (Map) emailObj;
						String address = (String) emailMap
								.get("EmailAddress");
						String primaryStr = (String) emailMap
								.get("PrimaryEmail");
						boolean isPrimary = "Y".equals(primaryStr);

						if (null != address
								&& (isPrimary || 1 == emails.size())) {
							primary = address;
							break;
						}
					}

					map.put("PrimaryEmailAddress", primary);
				}
			}

			Object acctLock = map.get("AccountLocked");

			// AccountLocked is compared by its text, so both the number 1 and the string "1" mark
			// the account disabled. Any other value leaves IIQDisabled unset rather than false.
			if (null != acctLock && "1".equals(acctLock.toString())) {
				map.put("IIQDisabled", new Boolean(true));
			}

			if (map.get("Roles") != null) {
				// Roles are flattened into roleNames, with route controls appearing as
				// "role::profile" entries where present.
				copyRoleNamesList(map, "Roles", "RoleName_1", "roleNames");
			}
		} else if ("group".equals(this.objectType)) {
			// Role maps get flat name lists derived from their collections. For example, the
			// CLASSID values of the PSROLECLASS items become RolePermissionLists.
			copyNamesList(map, "PSROLECLASS", "CLASSID", "RolePermissionLists");
			copyNamesList(map, "PSROLECANGRANT", "GRANTROLENAME",
					"Roles that can be granted");
			copyNamesList(map, "PSROLEGRANTORVW", "GRANTROLENAME_1",
					"Roles that can grant");
		} else if ("group".equals(objectType)) {
			copyNamesList(map, "PSROLECLASS", "CLASSID", "RolePermissionLists");
		}
	}

	/**
	 * Marks a network error when the stack trace shows an invalid session, a network error or a timeout.
	 * 
	 * @param e
	 *            exception to inspect
	 */
	public void parseException(Exception e) {
		// Searches the printed stack trace, causes included, for "Invalid Session", "Network
		// Error" or "Timeout Error". Any match sets _isNetworkError to true; this method does not
		// set it back to false.
		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);
		e.printStackTrace(pWriter);
		String strStackTrace = sWriter.toString();

		if (strStackTrace.indexOf("Invalid Session") == -1
				&& strStackTrace.indexOf("Network Error") == -1
				&& strStackTrace.indexOf("Timeout Error") == -1) {
			if (log.isInfoEnabled()) {
				log.info("parseException():: Exception is ", e);
			}
		} else {
			_isNetworkError = true;
		}
	}

	/**
	 * 
	 * setGetKeys will determine the keys and values for the ComponentInterface and will update the CI with these values.
	 * 
	 * @param dataMap
	 *            map of keys and values
	 * @throws ConnectorException
	 *             thrown if the setting of the values fails
	 */

	private void setGetKeys(Map<String, Object> dataMap) throws ConnectorException {
		
		// Uses the get keys of _ci, allowing null values and leaving the data map unchanged. The
		// key names are cached under _ciName for later reads.
		PeopleSoft.PropertyInfoCollection getKeys = _ci
				.getGetKeyInfoCollection();
		setKeyValues(getKeys, dataMap, true, false);
		
	}

	/**
	 * Sets the CI Level GEt key.
	 * 
	 * @param ci
	 * @param dataMap
	 * @throws ConnectorException
	 */
	private void setGetKeys(PeopleSoft.ComponentInterface ci,
			Map<String, Object> dataMap) throws ConnectorException {
		
		// The key names are cached under _ciName even though the keys come from the given CI,
		// because the five-argument setKeyValues uses _ciName.
		PeopleSoft.PropertyInfoCollection getKeys = ci.getGetKeyInfoCollection();
		setKeyValues(getKeys, dataMap, true, false, ci);
		
	}

	
    private void setGetKeys(PeopleSoft.ComponentInterface ci, Map<String, Object> data, String ciName)
                                                                            throws ConnectorException {


        // The key names are cached under the given CI name, which keeps the route control CI's
        // keys apart from those of _ci.
        PeopleSoft.PropertyInfoCollection getKeys = ci.getGetKeyInfoCollection();

        setKeyValues(getKeys, data, true, false, ci, ciName);
        
    }

	private void setKeyValues(PeopleSoft.PropertyInfoCollection keys, Map<String, Object> obj,
                                boolean allowNullValue, boolean removeFromObj)	throws ConnectorException {

        // Passing a null CI makes the five-argument form fall back to _ci.
        setKeyValues(keys, obj, allowNullValue, removeFromObj, null);
        
    }

	// Sets every key in the collection on the CI from the map entry of the same name. With
	// allowNullValue false, a missing value throws "key 'NAME' not specified". With removeFromObj
	// true, the key is taken out of the map so later attribute setting does not set it again. The
	// names are then cached as get keys under _ciName, whatever kind of keys were passed.
	private void setKeyValues(PeopleSoft.PropertyInfoCollection keys, Map<String, Object> obj, boolean allowNullValue, 
									boolean removeFromObj, PeopleSoft.ComponentInterface ci)	throws ConnectorException {
		if (null == obj) {
			throw new ConnectorException("Object is required for setting keys.");
		}
		if (keys == null) {
			throw new ConnectorException(
					"Keys on Component Interface are not specified");
		}
		ci = (null != ci) ? ci : _ci;
		
		long noOfKeys = keys.getCount();

		if (log.isDebugEnabled())
			log.debug("No of keys on Component Interface : " + noOfKeys);

		// Contains key names
		List<String> keyList = new ArrayList<String>();
		
		for (long i = 0; i < noOfKeys; i++) {
			PeopleSoft.PropertyInfo item = keys.item(i);
			String name = item.getName();
			// Lookup uses the exact key name, so a map entry that differs only in case counts as
			// missing.
			Object value = obj.get(name);

			if (log.isDebugEnabled())
				log.debug("key name : " + name + " ,key value : " + value);

			if (!allowNullValue && null == value)
				throw new ConnectorException("key '" + name + "' not specified");

			ci.setPropertyByName(name, value);
			// Not removing key in case of get
			if (removeFromObj) {
				obj.remove(name);
			}
			keyList.add(name);
		}

		if (!keyList.isEmpty()) {
			// Create keys passed from createMap are cached here as get keys too.
			_ciGetKeys.put(_ciName, keyList);
			if (log.isInfoEnabled())
				log.info("Initializing the get keys for ci " + _ciName);
		}
    }

	// This is the same as the five-argument form, except that the key names are cached under
	// ciName.
	private void setKeyValues(PeopleSoft.PropertyInfoCollection keys, Map<String, Object> obj,
                                boolean allowNullValue, boolean removeFromObj, PeopleSoft.ComponentInterface ci, 
                                String ciName)	throws ConnectorException {

		if (null == obj) {
			throw new ConnectorException("Object is required for setting keys.");
		}
		if (keys == null) {
			throw new ConnectorException(
					"Keys on Component Interface are not specified");
		}
		ci = (null != ci) ? ci : _ci;
		
		long noOfKeys = keys.getCount();

		if (log.isDebugEnabled())
			log.debug("No of keys on Component Interface : " + noOfKeys);

		// Contains key names
		List<String> keyList = new ArrayList<String>();
		
		for (long i = 0; i < noOfKeys; i++) {
			PeopleSoft.PropertyInfo item = keys.item(i);
			String name = item.getName();
			Object value = obj.get(name);

			if (log.isDebugEnabled())
				log.debug("key name : " + name + " ,key value : " + value);

			if (!allowNullValue && null == value)
				throw new ConnectorException("key '" + name + "' not specified");

			ci.setPropertyByName(name, value);
			// Not removing key in case of get
			if (removeFromObj) {
				obj.remove(name);
			}
			keyList.add(name);
		}

		if (!keyList.isEmpty()) {
			_ciGetKeys.put(ciName, keyList);
			if (log.isInfoEnabled())
				log.info("Initializing the get keys for ci " + ciName);
		}
	}

    // Sets each cached key from the data map, setting keys not in the map to null. Needs a
    // non-null key list, which callers take from _ciGetKeys after setGetKeys has filled it.
    private void setCachedGetKeys(Map<String, Object> dataMap, List<String> keys)
                                                                    throws ConnectorException {

        for (String key : keys) {
            Object value = dataMap.get(key);
            _ci.setPropertyByName(key, value);
        }
    }
	

	
	
    private Map<String, Object> readItem(PeopleSoft.Item item) throws ConnectorException {

        // The property info collection is fetched once per kind, one for accounts and one shared
        // by every other type, and reused for later items.
        if (objectType.equals("account")) {
            if (null == _accntPropInfoCol) {
                _accntPropInfoCol = item.getPropertyInfoCollection();
            }
            return readItem(item, _accntPropInfoCol, null);
        } else {
            if (null == _grpPropInfoCol) {
                _grpPropInfoCol = item.getPropertyInfoCollection();
            }

            return readItem(item, _grpPropInfoCol,null);
        }

    }
    
    
    /**
     * For getting keys on child CI of group
     */
    private Map<String, Object> readItemForRouteControl(PeopleSoft.Item item) throws ConnectorException {
    	// Unlike readItem(item), the collection is fetched anew on each call. Passing the route
    	// control CI name selects the branch of readItem that keys nested collections by the route
    	// control CI.
    	_routeControlUnderRCPropInfoCol = null;
    	_routeControlUnderRCPropInfoCol = item.getPropertyInfoCollection();
        return readItem(item, _routeControlUnderRCPropInfoCol, _ciNameRouteControl);

    }

		
	// Converts an item to a map of property name to value, leaving out blank strings. The first
	// call for a cache key walks propInfoCol and stores each PropertyInfo by name in
	// _methodsCacheMap. Later calls for that key read the stored properties and ignore
	// propInfoCol. A null ciName means _ciName.
	private Map<String, Object> readItem(PeopleSoft.Item item, PeopleSoft.PropertyInfoCollection propInfoCol, String ciName) throws ConnectorException	{
		if(null == item)
			throw new IllegalArgumentException("No item specified");

		if(null == ciName)
			ciName = _ciName;
		
		Map<String, Object> values = new HashMap<String, Object>();

		// Nested collections use keys built from the parent key plus the property name. For
		// example, CI "C1" with collection "Roles" gives "C1Roles", so each level gets its own
		// property cache.
		HashMap<String, PeopleSoft.PropertyInfo> tempMap =  _methodsCacheMap.get(ciName);

		if(null == tempMap) {

			tempMap = new HashMap<String, PeopleSoft.PropertyInfo>();
			PeopleSoft.PropertyInfo propInfo = null;

			long propCount = propInfoCol.getCount();
			// Items read under the route control CI name use the four-argument readValue, which
			// keys nested collections by this ciName. Other items key them by _ciName.
			if(_ciNameRouteControl!=null && ciName.equalsIgnoreCase(_ciNameRouteControl))
			{
				for(long i = 0; i < propCount; i++) {
	
					propInfo = propInfoCol.item(i);
					String propName = propInfo.getName();
	
					tempMap.put(propName, propInfo);
					Object value = readValue(ciName, item, propInfo, propName);
	                
	                // Empty and whitespace-only strings are dropped, so a blank property is absent
	                // from the map, while non-string values, even zero, are kept.
	                if (! ((value instanceof String) && isNullOrEmpty(value.toString()) ) ) {
	                    values.put(propName, value);
	                }
				}
			}else
			{
				for(long i = 0; i < propCount; i++) {
	
					propInfo = propInfoCol.item(i);
					String propName = propInfo.getName();
	
					tempMap.put(propName, propInfo);
					Object value = readValue(item, propInfo, propName);
	                
	                if (! ((value instanceof String) && isNullOrEmpty(value.toString()) ) ) {
	                    values.put(propName, value);
	                }
				}
			}
			_methodsCacheMap.put(ciName, tempMap);
			if(log.isDebugEnabled())
				log.debug("Caching method for key " + ciName);
		} else {

			// Cached reads use the three-argument readValue for every CI, so nested collections
			// below this level are keyed from _ciName.
			Iterator<String> iter = tempMap.keySet().iterator();

			while(iter.hasNext()) {

				String key = iter.next();
				PeopleSoft.PropertyInfo val = tempMap.get(key);
				Object value = readValue(item, val, key);
	            
	            if (! ((value instanceof String) && isNullOrEmpty(value.toString()) )) {
	            	values.put(key, value);					
	            }
			}
		}

		return values;
	}	
	
	// Copies one sub-attribute of each map in a list attribute into a flat name list. Example:
	// PSROLECLASS [{CLASSID:"A"},{CLASSID:"B"}] stores RolePermissionLists ["A","B"].
	private void copyNamesList(Map<String, Object> obj, String attrName, String subAttrName, String roAttrName) {

		Object attrValObj = obj.get(attrName);

		// Add the roles list only if it is not empty
		if(null != attrValObj) {

			List<?> primaryList = asList(attrValObj);

			if(!primaryList.isEmpty()) {

				List<String> names = new ArrayList<String>();
				// The list is stored before it is filled, so if no map has the sub-attribute the
				// result is an empty list rather than no attribute.
				obj.put(roAttrName, names);

				Iterator<?> iter = primaryList.iterator();

				while(iter.hasNext()) {

					@SuppressWarnings("unchecked")
					Map<String, Object> tmpMap = (Map<String, Object>) iter.next();
					String nameResult = (String)tmpMap.get(subAttrName);
					if(nameResult != null)
						names.add(nameResult);
				}
			}																						
		}
	}
	
	private void copyRoleNamesList(Map<String, Object> obj, String attrName, String subAttrName, String roAttrName) {

		Object attrValObj = obj.get(attrName);

		// Add the roles list only if the attribute is present
		if(null != attrValObj) {

			addRoleNameAndRoleAndRoutecontrol(obj, attrValObj, subAttrName, roAttrName);

		} 
	}
	
	// Turns the account's Roles collection into roleNames. A role with route control rows gives
	// one "role::profile" per non-blank profile when a route control CI is configured, and
	// otherwise its bare name; a role without rows gives its name. Example with the CI configured:
	// R1 with profiles P1 and P2, and R2 with none, give ["R2", "R1::P1", "R1::P2"], with plain
	// names first and the rest in HashSet order.
	private void addRoleNameAndRoleAndRoutecontrol(Map<String, Object> obj, Object attrValObj, String subAttrName,
			String roAttrName) {

		List<?> primaryList = asList(attrValObj);

		// Add the roles list only if it is not empty
		if(!primaryList.isEmpty()) {

			List<String> names = new ArrayList<String>();
			Set<String> rolesAndRouteControl = new HashSet<String>();
			obj.put(roAttrName, names);

			// Without a route control CI configured, route control rows collapse to the bare role
			// name, and the HashSet keeps one copy per role.
			String routeControlCIName = (String) this.config.getString("Roles_RouteControls.componentInterface");
			boolean isRCCIFound = Util.isNotNullOrEmpty(routeControlCIName);
			Iterator<?> iter = primaryList.iterator();

			while(iter.hasNext()) {

				@SuppressWarnings("unchecked")
				Map<String, Object> tmpMap = (Map<String, Object>) iter.next();
				String nameResult = (String)tmpMap.get(subAttrName);
				Object rtControlObject = tmpMap.get(KEY_RTE_CNTL_USER_VIEW);

				if(log.isDebugEnabled()) {
						log.debug("Route control object is " + rtControlObject);
				}

				// The rows are read as a list of maps, the form readCollection returns for nested
				// collections.
				List<?> rtControlList = null!=rtControlObject ?(List)rtControlObject : null;

				if(Util.isNotNullOrEmpty(nameResult) && ! Util.isEmpty(rtControlList)){
					for(Map<String, Object> rtControlMap : (List<Map<String, Object>>)rtControlList){
						String rtControlProfile = (String)rtControlMap.get(KEY_RTE_CNTL_PROFILE);

						if(Util.isNotNullOrEmpty(rtControlProfile) && isRCCIFound){
							rolesAndRouteControl.add(nameResult + "::" + rtControlProfile);
						} else {
							rolesAndRouteControl.add(nameResult);
						}
					}
				} else {
					if(nameResult != null){
						names.add(nameResult);
					}
				}
			}
			// Route control entries are appended after the plain names, and the set removes
			// duplicates such as a role repeated once per row.
			if (!Util.isEmpty(rolesAndRouteControl)) {
				names.addAll(rolesAndRouteControl);
			}											

		}
	}
	
    // Collection properties become a list of maps via readCollection, and other properties are
    // returned as the CI gives them.
    private Object readValue(PeopleSoft.Item item, PeopleSoft.PropertyInfo propInfo, String propName)
            throws ConnectorException {

        Object value = null;

        boolean isCollection = propInfo.isCollection();
        if (isCollection) {
            PeopleSoft.DataCollection dc =item.getCollectionPropertyByName(propName);
            value = readCollection(dc, propInfo, propName);

        } else {
            value =item.getPropertyByName(propName);

        }
        return value;
    }
	
	// Reads every item of the collection, indexes 0 to count-1, with the collection's own property
	// info. The cache key is _ciName plus the property name.
	private List<Map<String, Object>> readCollection(
			PeopleSoft.DataCollection perCollection, PeopleSoft.PropertyInfo propInfo,
			String propInfoName) throws ConnectorException {
		                 List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		long perCount = perCollection.getCount();
		// String collection name
		String itemCollectionRoleName = _ciName + propInfoName;
		for (long k = 0; k < perCount; k++) {
			PeopleSoft.Item permitItem = perCollection.getItem(k);
			result.add(readItem(permitItem, propInfo.getPropertyInfoCollection(),itemCollectionRoleName));
		}

		return result;
	}
	
	// This variant is used below the route control CI, where nested collections carry the given
	// name chain instead of _ciName.
	private Object readValue(String collectionRoleName, PeopleSoft.Item role,
			PeopleSoft.PropertyInfo propInfo, String propInfoName) throws ConnectorException {
		Object value = null;
		
		boolean isItemACollection = propInfo.isCollection();
		if (! isItemACollection) {
				value = role.getPropertyByName(propInfoName);
		}
		else {
			PeopleSoft.DataCollection perCollection = role
					.getCollectionPropertyByName(propInfoName);
			value = readCollection(collectionRoleName, perCollection, propInfo, propInfoName);
		}
		
		return value;
	}
	
	// Each nested level appends the property name to the chain; for example, "RCCI" becomes
	// "RCCIRoute" for a collection named Route.
	private List<Map<String, Object>> readCollection(String collectionRoleName,
			PeopleSoft.DataCollection perCollection,
			PeopleSoft.PropertyInfo propInfo, String propInfoName) throws ConnectorException {
		                 List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		long perCount = perCollection.getCount();
		for (long k = 0; k < perCount; k++) {
			PeopleSoft.Item permitItem = perCollection.getItem(k);
			String itemCollectionRoleName = collectionRoleName + propInfoName;
			result.add(readItem(permitItem, propInfo
					.getPropertyInfoCollection(), itemCollectionRoleName));
		}

		return result;
	}
	
	/**
	 * Configures the connector, connects to the server and initializes
	 * the component interfaces for the object type.
	 */
    private void initializeAllCI() throws ConnectorException {
        // Does nothing while a session API is loaded, so repeated calls within one session are
        // cheap. Otherwise it configures, connects and initializes the CI for the object type. The
        // account CI comes from the typed componentInterface attribute. For group, the optional
        // route control CI is fetched first and then the group CI name is read. Other object types
        // connect but get no CI.
        try {
            if (null == this._oAPI) {
                 configure(objectType, config);
           	     Method method = connectToServer();
	   	    	 String ciName = null;
	   	         boolean isMandatory = true;
	   	         if("account".equals(objectType))
	                 ciName = config.getTypedAttribute("componentInterface", objectType);
	             else if("group".equals(objectType)){
	                 _ciNameRouteControl = config.getString("Roles_RouteControls.componentInterface");
	            	 // The route control CI is not mandatory: with no name configured this stays
	            	 // null, and iterate then skips route control aggregation.
	            	 _routeControlCI = getValidatedCI(_ciNameRouteControl, !isMandatory, "Roles_RouteControls.componentInterface");
	                 ciName = config.getString("group.componentInterface");
	             }
		    	 // A blank name leaves _ci as it was, so later operations work on whatever CI it
		    	 // held.
		    	 if(Util.isNotNullOrEmpty(ciName)) {
		    		 initializeCI(method,ciName);
		    	 }
            }

        } catch (ConnectorException cex) {
        	throw cex;
        } catch (Exception ex) {
            // Reflection and other failures are wrapped, so callers see only ConnectorException.
            throw new ConnectorException(ex);
        }
    }
	
    public Iterator<Map<String, Object>> iterate(Filter filter) throws ConnectorException, UnsupportedOperationException {
        // Collects all matching identities first, then returns an iterator that reads each one
        // lazily. IDs come from partitions, from the bulk id list of a CI, or from find searches
        // that split themselves into narrower prefixes.
        _exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.ITERATE;
        Set<String> ids = new HashSet<String>();
        Set<String> rcIds = new HashSet<String>();
        // Marks iteration, so read() does not try to initialize again for each identity.
        _psftOpr = PsftOperations.ITERATE;
        try {
            initializeAllCI();
            if(!_serverConnected){
                throw new ConnectorException("Connection to server not established.");
            }
            // The partition path needs both partition mode and a partition stored by
            // iterate(Partition). The identity search then uses the partition statement instead of
            // the filter.
            if (_partitionEnabled && null!=_partitionMap) {    
                ids = getIdsFromPartition();
            }
            else {
	       	     if("group".equals(objectType)){
			     	 // Role ids come from the bulk id list of the group CI.
			     	 ids = getIdsFromView(filter,ids);
			         String routeControlCIName = config.getString("Roles_RouteControls.componentInterface");
			    	 if(routeControlCIName!=null){
			    		  // The role ids are kept so createRoleAndRouteCntrlSet can pair each role
			    		  // with every route control.
			    		  _rolesNativeIds = ids;
			             if(_routeControlCI!=null) {
			            	 // When route controls exist, every role is listed both alone and once
			            	 // per route control. With none, ids becomes null and the find search
			            	 // below rebuilds the role list.
			            	 rcIds = getIdsFromViewForRC(filter);
			                 ids = createRoleAndRouteCntrlSet(rcIds);
			             }
			         }
	             }  else if("account".equals(objectType)){
	            	 ids = getIdsFromView(filter,ids);
	             }
             
                
                // A missing or empty bulk list falls back to find searches, which split into
                // narrower prefixes when a search returns 300 or more items.
                if (Util.isEmpty(ids))  {
                    ids = new HashSet<String>();
                    getNativeIdentifiers(filter,ids);
                }
                
            }
        } catch (ConnectorException ce) {
	        if (log.isErrorEnabled()) {
	        	log.error("Exception while aggregation", ce);
	        }
	        throw ce;
        } finally {
        	// _ci is cancelled before the iterator starts calling read.
        	resetCI();
        }
        // Sorting puts each role right before its "role::routecontrol" entries (for example, "R1"
        // < "R1::RC1" < "R2"), which lets getRolesRouteControl reuse its single cached role.
        TreeSet<String> sortedIds = new TreeSet<String>(ids);

        // Reading is deferred to PeopleSoftIterator.hasNext, and the FilteredIterator receives the
        // same filter.
        return new FilteredIterator(new PeopleSoftIterator(sortedIds.iterator(), objectType), filter);
    }
    
    public Set<String> createRoleAndRouteCntrlSet(Set<String> rcIds) throws ConnectorException{
    	Set<String> ids = null;
    	// Every role is paired with every route control and is also listed alone. Example: roles
    	// {R1, R2} and route controls {X} give {R1::X, R1, R2::X, R2}. Empty route controls give
    	// null.
    	if(!Util.isEmpty(rcIds)){
    		ids = new HashSet<String>();
    		for(String roleId: _rolesNativeIds){
    			for (String routeControlId: rcIds){
    				ids.add(roleId +"::"+routeControlId);
    			}
    			ids.add(roleId);
    		}
    	}
    	return ids;
    }
    
    public Set<String> getIdsFromPartition() throws ConnectorException{
    	 // Splits the identity space by first character. A statement such as "A-C" is checked by
    	 // validatePartition and expanded by formCharArray to A, B and C. Each character becomes a
    	 // STARTS_WITH filter on the identity attribute, and the results are added to one set.
    	 Partition partition = null;
         Set<String> ids = new HashSet<String>();
       
         partition = (Partition) _partitionMap.get("partition");
         if (log.isDebugEnabled()) {
         	log.debug("Partition is enabled for this particular application. Partition is " + partition);
         }
         if (null != partition){
         	
         	
         	String partitionStmt = (String)partition.getAttribute("partitionStatement");
         	// A partition without its statement cannot be scanned, so it is rejected rather than
         	// returning an empty set.
         	if (null == partitionStmt) {
         		throw new ConnectorException(
         				"A partition configured during iteration, but the partition did not contain a statement to execute.");
                 }
         	
            if (log.isInfoEnabled()) {
            	
                log.info("Partition is enabled for this particular application. Partition is :" +partition+ ". Partition statememnt is " +partitionStmt );
            }
             
             // validatePartition throws on a malformed statement, so false here can only mean a
             // null statement, which is already excluded above.
             if (validatePartition(partitionStmt)) {
             	char firstVal = partitionStmt.charAt(0);
 	            char lastVal = partitionStmt.charAt(partitionStmt.length()-1);
 	           char[] arr = formCharArray (firstVal,lastVal);
               for (char ch : arr) {
              	 Filter newFilter = new Filter();
                  if (log.isInfoEnabled()) {
                  	
                  	log.info("Character under scan " +ch );
                  }
                  newFilter.add(getIdentityAttribute(), Filter.Operator.STARTS_WITH, Character.toString(ch));
              
                  getNativeIdentifiers(newFilter,ids);
                             	
 		       }
               if (log.isDebugEnabled()) {
               	log.debug("Native Ids fetched till now is " +ids);
               }
             	
             }
            
         }
         return ids;
    }

    private Set<String> getIdsFromView(Filter filter,Set<String> ids) throws ConnectorException{
    	    // Uses the CI's bulk id list. A find with the filter loads the first match, whose
    	    // identity is set as the get key; after get, getIds returns all identities as one
    	    // delimited string, which is split into the set. A failure in the bulk step is only
    	    // logged and the set is returned as passed in, letting iterate fall back to find
    	    // searches.
    	    PeopleSoft.DataCollection objects = null;
    		// Find keys are set on _ci before find, and a filter key that is not a find key throws
    		// before any server call.
    		setFindKeys(filter);
    		 try {
               objects = _ci.find();
               if (null != objects && objects.getCount() > 0) {
                   PeopleSoft.Item currentObject = objects.getItem(0);
                   String nativeId = (String) currentObject.getPropertyByName(schema.getIdentityAttribute());
                   // The CI is cancelled after reading the first match, so the get keys can be set
                   // on a clean CI.
                   resetCI();
                   if(Util.isNotNullOrEmpty(nativeId)) {
                   	Map<String,Object> dataMap = new HashMap<String,Object>();
                   	dataMap.put(getIdentityAttribute(),nativeId);
                   	setGetKeys(dataMap);
                   }
               }
                  try{
	                    String delimiter = config.getString("delimiter");
	                    if(Util.isNullOrEmpty(delimiter))
	                        delimiter = "$@!l";
                      // When find returned nothing, get runs with whatever keys are currently set
                      // on _ci.
                      _ci.get();		              
                      String id = _ci.getIds(delimiter);
                      if(Util.isNotNullOrEmpty(id)){
                   	   ids = convertStringToSet(id,delimiter);
                      }
                 } catch(Exception e1) {
                      // A NoSuchMethodException means the CI does not offer the bulk id method.
                      // The warnings are logged and ids stays as passed in.
                      if(e1 instanceof NoSuchMethodException){
                           log.warn("No improved User aggregation, because - " + e1.getMessage());
                      }
                           
                      if (log.isWarnEnabled()) {
                           log.warn("No improved User aggregation, because - " + e1.getMessage(),e1);
                       }
                 }
              }
              catch(Exception e){
                      // Failures of the find itself go to the exception handler with the ITERATE
                      // operation type.
                      _exceptionHandlerService.handleException(e, null, _exceptionOperationTypes);
              } finally {
                 // The CI is cancelled after the bulk list, so the next call on _ci starts empty.
                 resetCI();
              }
    
    	return ids;
    }
    
    private Set<String> getIdsFromViewForRC(Filter filter) throws ConnectorException{
	    // This is the route control counterpart of getIdsFromView, run on the route control CI and
	    // keyed by RouteControl. Besides the names, it fills _routeControlWithDescp with
	    // descriptions, so later reads of "role::routecontrol" identities need no server lookup.
	    PeopleSoft.DataCollection objects = null;
	    Set<String> rcIds = new HashSet<String>();
		setFindKeys(_ciNameRouteControl,filter);
		 try {
          objects = _routeControlCI.find();
          if (null != objects && objects.getCount() > 0) {
              PeopleSoft.Item currentObject = objects.getItem(0);
              String nativeId = (String) currentObject.getPropertyByName("RouteControl");
              resetCI(_routeControlCI);
              if(Util.isNotNullOrEmpty(nativeId)) {
              	Map<String,Object> dataMap = new HashMap<String,Object>();
              	dataMap.put("RouteControl",nativeId);
              	setGetKeys(_routeControlCI,dataMap,_ciNameRouteControl);
              }
          }
             try{
	                String rcNameAndDescSeparator = config.getString("delimiter");
	                if(Util.isNullOrEmpty(rcNameAndDescSeparator))
	                	rcNameAndDescSeparator = "$@!l";
	                // Records are separated by the delimiter doubled, and a name from its
	                // description by the single delimiter. Example with "|": "RC1|D1||RC2|D2"
	                // splits into "RC1|D1" and "RC2|D2", giving RC1 with D1 and RC2 with D2. A
	                // record without a description gets an empty one.
	                String routeControlsSeparator = rcNameAndDescSeparator+rcNameAndDescSeparator;
                _routeControlCI.get();
 	               String routeControlIds = _routeControlCI.getIds(rcNameAndDescSeparator);
	               if(log.isDebugEnabled())
	                   log.debug("routeControlIds" + routeControlIds);
	               if (Util.isNotNullOrEmpty(routeControlIds)){
		   					// Pattern.quote makes the delimiter match as literal text, so regex
		   					// characters in it are taken as plain characters.
		   					String[]  routeControls =  routeControlIds.split(Pattern.quote(routeControlsSeparator));
		   						for(String routeCs : routeControls){
		   							String[] rcWithDescp = routeCs.split(Pattern.quote(rcNameAndDescSeparator));
		   							if(rcWithDescp.length >1)
		   								_routeControlWithDescp.put(rcWithDescp[0], rcWithDescp[1]);
		   							else if(rcWithDescp.length ==1)
		   								_routeControlWithDescp.put(rcWithDescp[0], "");
		   							rcIds.add(rcWithDescp[0]);
		   						}
	   					}
            } catch(Exception e1) {
                 if(e1 instanceof NoSuchMethodException){
                      log.warn("No improved User aggregation, because - " + e1.getMessage());
                 }
                      
                 if (log.isWarnEnabled()) {
                      log.warn("No improved Route Control aggregation, because - " + e1.getMessage(),e1);
                  }
            }
      }
      catch(Exception e){
              // Failures of the find go to the exception handler with the current operation type.
              _exceptionHandlerService.handleException(e, null, _exceptionOperationTypes);
      } finally {
         resetCI(_routeControlCI);
      }
	return rcIds;
    }

    private Set<String> convertStringToSet(String value, String delimiter){
   	 // Splits on the delimiter as literal text, trims each part and drops blanks, and the set
   	 // merges duplicates. Example with ",": " A, B,,A" gives {A, B}.
   	 Set<String> list = new HashSet<String>();
 	   if(null!=Util.getString(value)){
 			String[] values = value.split(Pattern.quote(delimiter));
 			if(values.length>0){
 				for(int i=0; i< values.length; i++){
                       String val = values[i].trim();
                       if(val.length()>0)
                    	   list.add(val);
                   }
               }
          }
        return list;
    }
    
    public Iterator<Map<String, Object>> iterate(Partition partition) throws ConnectorException, UnsupportedOperationException { 
        // The partition is stored for iterate(Filter), which reads it from _partitionMap, and the
        // map stays set on this instance after the call. The filter passed on is null, so only the
        // partition statement restricts the search.
        String objectType = partition.getObjectType();
        Filter filter = null;
        if (objectType == null) objectType = "account";
        _partitionMap = new HashMap<String, Object>();
        _partitionMap.put("partition", partition);
        return iterate(filter);
    }
	
	public List<Partition> getIteratorPartitions(int suggestedPartitionCount,
			Filter filter, Map<String, Object> ops) throws ConnectorException {

		// When partition mode is on, builds one partition per non-null statement in
		// partitionStatements. Returns null instead of an empty list when there are none.
		List<Partition> partitions = new ArrayList<Partition>();
		List<String> partitionValues = null;
		if(log.isInfoEnabled())
				log.info("PeopleSoftConnector: partition enabled in getIteratorPartitions is " + _partitionEnabled);

		// Connecting here runs configure, which sets _partitionEnabled from the configuration.
		if ( null == this._oAPI) {
			this.initializeAllCI();
		}
		if (_partitionEnabled) {
			int numPartitions = 0;
			// The statements must be a List; any other value, including a missing attribute,
			// throws.
			Object partitionValueObject = config.getAttribute("partitionStatements");
			if (partitionValueObject instanceof List)
				partitionValues = (List<String>) partitionValueObject;
			else
				throw new ConnectorException(
						"Partitioning was enabled on the application, but there are no configured statements.");
			
			if((null != partitionValues && !partitionValues.isEmpty())){
		        	List<String> filteredList = filterNullStatements(partitionValues);
		            numPartitions = filteredList.size();
		        	if((null != filteredList && !filteredList.isEmpty())) {
    				    for (int i = 0; i < numPartitions; i++) {
				           	String statement = filteredList.get(i);
    				        Partition partition = new Partition();
    				        // Names count from 1. For example, two statements for type "account"
    				        // give "Account partition 1 of 2. Statement = A-M".
    				        partition.setName(getPartitionName(objectType, i, numPartitions, statement));
    				        partition.setAttribute("partitionStatement", statement);
    				        partition.setObjectType(objectType);
    				        partitions.add(partition);
    				    }
    			    }
			    }
			}
		return (!partitions.isEmpty()) ? partitions : null;
	}

    /**
     * Private method that divides up a collection into null and non-null
     * records.  It returns a list of the non-null records.
     *
     * @param  listToFilter    List of statements to be filtered
     * @return List of non-null statements
     */
    private List<String> filterNullStatements(List<String> listToFilter) {
        // Null entries are logged and skipped, so the partition count reflects only usable
        // statements.
        List<String> returnList = new ArrayList<String>();

        if (listToFilter != null)
            for (String statement : listToFilter) {
                if (null == statement) {
                    if (log.isWarnEnabled())
                        log.warn("Found null partition statement in "
                                + "Peoplesoft configuration for this app "
                                + "skipping invalid parition...");
                } else
                    returnList.add(statement);
            }

        return returnList;
    }
    
    /**
     * Private helper method to produce a formatted partition name.  For
     * example: "Users partition 1 of 2. Statement = A"
     * 
     * @param partitionType - The type of partition (users or groups)
     * @param statementIndex - The zero-based index number of the partition
     * @param total - The total number of partitions
     * @param statement - The partition statement
     * @return A formatted partition name.
     */
    private String getPartitionName(String partitionType,
                                    int statementIndex, int total,
                                    String statement) {

        // statementIndex is zero-based, so 1 is added for display.
        String partitionName =
            (capitalize(partitionType) + " partition " +
             (statementIndex + 1) + " of " + total +
             ". Statement = " + statement);

        return partitionName;
    }

    /**
     * Method to capitalize the first letter of a string.
     *
     * @param   str - The string for which the first letter is to be capitalized
     * @return Capitalized string
     */
    public static String capitalize(String str) {
        // charAt(0) needs a non-empty string; an empty one throws StringIndexOutOfBoundsException.
        // Only a lowercase first letter is changed.
        char firstChar = str.charAt(0);

        if (Character.isLowerCase(firstChar))
            str = Character.toUpperCase(firstChar) + str.substring(1);

        return str;
    }

    /**
     * Form an array of characters for the specified range (This should be valid
     * only for Compound Partition Statement)
     */
    public char[] formCharArray(char fromChar, char endChar) {
        // Lists every character from fromChar to endChar inclusive: 'A' and 'D' give "ABCD", and
        // equal limits give one character. The first pass adds fromChar itself, and later passes
        // add the loop counter cast back to char.
        String identityInitials = null;

        if(fromChar > endChar)
            throw new ConnectorException("The limits "+fromChar +"-"
             +endChar +" specified in partition is not in correct order.");

        for (int counter = fromChar; counter <= endChar; counter++) {
            if (null == identityInitials)
                identityInitials = ""+fromChar;
            else
                identityInitials += (char)counter;
        }

        return identityInitials.toCharArray();
    }

    /**
     * Validates Partition statement
     *
     * @param partitionStmt
     * @return
     * @throws ConnectorException
     */
    public boolean validatePartition(String partitionStmt )
            throws ConnectorException {
        // A valid statement has exactly three characters with '-' in the middle, such as "A-F".
        // "AB-F" throws, and null returns false.
        boolean validatePartition = false;
        
        if (null != partitionStmt) {
            if (partitionStmt.length() != 3 || partitionStmt.charAt(1) != '-')
                throw new ConnectorException("PeopleSoftConnector: Partition"+
                      " is not in a valid format " + partitionStmt);
            else
                validatePartition = true;
        }

        return validatePartition;
    }

    /**
     * Collects the native identifiers matching the given filter.  If the
     * find returns 300 or more items, the search is split up by appending
     * each search character to the native identity filter.
     *
     * @throws ConnectorException
     */
    private void getNativeIdentifiers(Filter f, Set<String> nativeIdentifiers) {
        // Adds identities matching f to the set, splitting large searches. A find returning fewer
        // than 300 items adds each item's identity. Otherwise the search repeats once per search
        // character, with that character appended to the identity prefix, and the prefix itself is
        // then fetched by an exact get, because longer prefixes cannot match it. Example: prefix
        // "A" with 300 or more hits becomes one search per appended character, plus a get for "A".
        PeopleSoft.DataCollection objects = null;
        // -1 marks a failed find; with objects null, the search is then split further.
        long numObjects = -1;

        setFindKeys(f);
        
        try {
            objects = _ci.find();
            numObjects = objects.getCount();
        } catch (ConnectorException e) {
            if (log.isErrorEnabled())
                log.error("Calling find threw: " + e.getMessage() +
                          " - going to search more granularly.");
            // A network failure aborts the whole search, since each sub-search would fail the same
            // way.
            parseException(e);
            if(_isNetworkError) {
                throw new ConnectorException("Network not reachable");
            }
            // Other find failures go to a handler for missing find permissions. If the handler
            // returns, objects is null and the search is split into narrower prefixes.
            _exceptionHandlerService.handleExceptionWhenFindPermissionMissing(
                    e, _exceptionOperationTypes.toString());
        }

        // If we have objects and there were less than 300, add the identity
        // attributes to the result set.
        if ((null != objects) && (numObjects < 300)) {
            if (log.isDebugEnabled())
                log.debug("Find returned less than 300 items (" + numObjects +
                          ") - adding IDs to result.");

            for (long counter = 0; counter < numObjects; counter++) {
                PeopleSoft.Item item = objects.getItem(counter);
                if (item != null) {
                    String nativeIdentifier =
                            (String)item.getPropertyByName
                                               (schema.getIdentityAttribute());
                    // The set merges identities found by overlapping searches.
                    nativeIdentifiers.add(nativeIdentifier);
                } else {
                    if (log.isErrorEnabled())
                        log.error("Count not get item handle (pointer) having "
                                      + "index " + counter +
                                      " in result list");
                }
            }
            resetCI();
        } else {
            // Otherwise, search more granularly
            if (log.isDebugEnabled())
                log.debug("Find returned >= 300 items, searching more " +
                          "granularly.");
            for (char searchChar : PeopleSoftConstants.SEARCH_CHARS) {
                if (log.isDebugEnabled())
                    log.debug("Appending '" + searchChar +
                              "' to native identity filter and performing " +
                              "sub-search.");
                // The CI is cancelled before each sub-search, so the previous find keys are
                // cleared.
                resetCI();
                getNativeIdentifiers(
                        appendToNativeIdentifierFilter(f, searchChar),
                        nativeIdentifiers);
            }
            addExactNativeIdentifier(f, nativeIdentifiers);
        }
    }

    /**
     * Adds the identity that equals the native identity prefix of the
     * filter, which the sub-searches do not return.
     */
    private void addExactNativeIdentifier(Filter f, Set<String> nativeIdentifiers) {
        // Only the direct children of f that filter on the identity attribute are fetched, each by
        // an exact get that uses the filter value as the key. A get that fails adds nothing.
        if ((null == f) || (null == f.getFilters())) {
            return;
        }
        for (Filter child : f.getFilters()) {
            if (schema.getIdentityAttribute().equalsIgnoreCase(child.getProperty())
                    && (null != child.getValue())) {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put(getIdentityAttribute(), child.getValue().toString());
                resetCI();
                setGetKeys(dataMap);
                if (_ci.get()) {
                    nativeIdentifiers.add((String) _ci.getPropertyByName(schema.getIdentityAttribute()));
                }
                resetCI();
            }
        }
    }

    /**
     * This api use CIFindKey to set and filter to PeopleSoft.
     */
    private void setFindKeys(Filter filter) throws ConnectorException{

        // If a filter was provided, add it.
        if((filter != null) && (null != filter.getFilters())) {
            // Find keys can be combined only with AND, so other conjuncts are rejected. A null
            // filter sets no keys.
            if(!Filter.Conjunct.AND.equals(filter.getConjunct())) {
                throw new ConnectorException("PeopleSoft only supports AND "
                        + "queries: " + filter.getConjunct());
            }
            // The find keys of a CI are read once and cached under _ciName.
            List<String> listKeys = _ciFindKeys.get(_ciName);
            if (null == listKeys) {
                listKeys = getFindKeys(_ci);
                _ciFindKeys.put(_ciName,listKeys);
                if (log.isInfoEnabled())
                    log.info("Intializing the find keys for " + _ciName);
            }

            for (Filter subfilter : filter.getFilters()) {
                String key = subfilter.getProperty();
                // Filter properties are matched against the find keys ignoring case, but each
                // property is set on the CI with the filter's own spelling.
                if(!containsIgnoreCase(listKeys,key))
                    throw new ConnectorException("KEY : "+key +"is not find key");
                _ci.setPropertyByName(key,getSearchValue(subfilter));
            }
        }
    }

    private void setFindKeys(String ciName, Filter filter) throws ConnectorException{

        // If a filter was provided, add it.
        if((filter != null) && (null != filter.getFilters())) {
            // This is the same as setFindKeys(Filter), but for the route control CI, caching its
            // find keys under the given CI name.
            if(!Filter.Conjunct.AND.equals(filter.getConjunct())) {
                throw new ConnectorException("PeopleSoft only supports AND "
                        + "queries: " + filter.getConjunct());
            }
            List<String> listKeys = _ciFindKeys.get(ciName);
            if (null == listKeys) {
                listKeys = getFindKeys(_routeControlCI);
                _ciFindKeys.put(ciName,listKeys);
                if (log.isInfoEnabled())
                    log.info("Intializing the find keys for " + ciName);
            }

            for (Filter subfilter : filter.getFilters()) {
                String key = subfilter.getProperty();
                if(!containsIgnoreCase(listKeys,key))
                    throw new ConnectorException("KEY : "+key +"is not find key");
                _routeControlCI.setPropertyByName(key,getSearchValue(subfilter));
            }
        }
    }

    /**
     * This api collect CI Find keys
     */
    private List<String> getFindKeys(PeopleSoft.ComponentInterface ci) throws ConnectorException{
        // Lists the CI's find-key names in their collection order.
        List<String> listFindKeys = new LinkedList<String>();
        PeopleSoft.PropertyInfoCollection findKeys = ci.getFindKeyInfoCollection();
        long countFindKeys = findKeys.getCount();
        if (log.isDebugEnabled())
            log.debug("Number of KEYS :" + countFindKeys);
        for (long keyCount = 0; keyCount < countFindKeys; keyCount++) {
            PeopleSoft.PropertyInfo propInfo = findKeys.item(keyCount);
            String findKeyName = propInfo.getName();
            if (log.isDebugEnabled())
                log.debug(" ---------- KEY " + keyCount + " :" +findKeyName);
            listFindKeys.add(findKeyName);
        }

        return listFindKeys;
    }

    /**
     * Helper method to append the given character to the value of the native
     * identity filter.
     *
     * @param f    The filter to which to append the character
     * @param c    The character to append
     *
     * @return The existing Filter or a filter for the specified native
     *         identity value.
     *
     * @throws ConnectorException  If an invalid filter is found or the native
     *                             identity filter has an invalid operator
     */
    private Filter appendToNativeIdentifierFilter(Filter f, char c)
            throws ConnectorException {
        // Returns a copy of f with c appended to its identity STARTS_WITH value, or with a new
        // STARTS_WITH c condition when f has none. Example: [dept EQ "X", id STARTS_WITH "AB"]
        // with 'C' gives [dept EQ "X", id STARTS_WITH "ABC"]. OR filters and non-prefix identity
        // conditions cannot be narrowed this way and throw. Negation flags are copied.
        Filter newFilter = null;
        String identityAttr = schema.getIdentityAttribute();

        if (null != f) {
            if (Filter.Conjunct.OR.equals(f.getConjunct())) {
                throw new ConnectorException("Cannot filter more than 300 " +
                                             "results with an OR filter.");
            }

            newFilter = new Filter(f.getConjunct());
            boolean identityFound = false;
            for (Filter child : f.getFilters()) {
                String property = child.getProperty();
                Filter.Operator op = child.getOp();
                Object value = child.getValue();
                boolean negate = child.isNegate();

                if (identityAttr.equalsIgnoreCase(property)) {
                    // Verify that this is a STARTS_WITH filter
                    if (!Filter.Operator.STARTS_WITH.equals(op)) {
                        throw new ConnectorException("Cannot filter more " +
                         "than 300 results with a non-STARTS_WITH native " +
                         "identity filter.");
                    } else {
                        value = value.toString() + c;
                        identityFound = true;
                    }
                }

                newFilter.add(property, op, value, negate);
            }
            if (!identityFound) {
                newFilter.add(identityAttr, Filter.Operator.STARTS_WITH,
                              Character.toString(c));
            }
        }
        else {
            newFilter = new Filter();
            newFilter.add(identityAttr, Filter.Operator.STARTS_WITH,
                          Character.toString(c));
        }

        return newFilter;
    }

    /**
     * Method to check for presence of String in the collection of Strings
     * in a case-insensitive manner
     *
     * @param listAttributes - The list of attributes
     * @param value - The string value to search for in the attributes.
     * @return Boolean - Indicates whether or not a value is contained in the
     *                   list of attributes.
     */
    private boolean containsIgnoreCase(Collection<String> listAttributes,
                                       String value) {
        // A null value throws, and a null list gives false.
        boolean contains = false;

        if (value == null)
            throw new IllegalArgumentException("containsIgnoreCase() : "+
                     "value is NULL");

        if (null != listAttributes)
            for (String attr : listAttributes) {
                if (attr.equalsIgnoreCase(value))
                    contains = true;
            }

        return contains;
    }

    /**
     * This is an internal helper method that derives the actual value
     * to use in the search based on the operator.  Uses '%' as the wildcard
     * character.
     *
     * @param f    The filter for the current search
     *
     * @return The value to use for the specified search
     *
     * @throws ConnectorException  If an invalid filter is found or if the
     *                             operator is not supported
     */
    private Object getSearchValue(Filter f) throws ConnectorException{
        // Only string values are changed. GT, GE, LT, LE and NULL throw; EQ and STARTS_WITH pass
        // the string as it is; ENDS_WITH and SUBSTRING add '%' wildcards, so SUBSTRING "ab" gives
        // "%ab%". Other operators and non-string values pass through unchanged.
        Object value = f.getValue();
        Filter.Operator op = f.getOp();

        if (value instanceof String) {
            String searchStr = (String)value;
            if ((Filter.Operator.GT.equals(op)) ||
                (Filter.Operator.GE.equals(op)) ||
                (Filter.Operator.LT.equals(op)) ||
                (Filter.Operator.LE.equals(op)) ||
                (Filter.Operator.NULL.equals(op)) ) {
                throw new ConnectorException("Unsupported search operator: " +
                                             op);
            } else if ((Filter.Operator.EQ.equals(op)) ||
                       (Filter.Operator.STARTS_WITH.equals(op)) ) {
                value = searchStr;
            } else if (Filter.Operator.ENDS_WITH.equals(op)) {
                value = "%" + searchStr;
            } else if (Filter.Operator.SUBSTRING.equals(op)) {
                value = "%" + searchStr + "%";
            }
        }

        return value;
    }

    /**
     * Unlock the enterprise user Id that have been disabled and already
     * locked.
     *
     * @param  id       The id of the enterprise user to be unlocked.
     * @param  options  A Map of options.
     *
     * @return Result   The result of the operation.
     * @throws ConnectorException
     */
    public Result unlock(String id, Map<String, Object> options)
    throws ConnectorException {
        // Unlock reuses enable by setting AccountLocked to 0. The result is marked Failed before
        // the exception is rethrown, so callers see the exception, not the Failed result.
        Result result;

        _exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.UNLOCK;
        result =  new Result(Result.Status.Committed);
        try {
        	if(null == _oAPI) {
           	 initializeAllCI();
           }
            // Work with Enable Disable User ID option.
            this.enableDisable(id, true);
        } catch (ConnectorException e) {
            if (log.isErrorEnabled())
                log.error("Error while unlocking user " + e, e);
            result.setStatus(Result.Status.Failed);
            throw e;
        } catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error("Error while unlocking user " + ex, ex);
            result.setStatus(Result.Status.Failed);
            throw new ConnectorException(ex);
        } finally {
            // The session is closed after every unlock, so the next operation reconnects.
            this.close();
        }
        return result;
    }

    /**
     * Enable the enterprise user Id that have been disabled and already
     * locked.
     *
     * @param  id       The id of the enterprise user to be enabled.
     * @param  options  A Map of options.
     *
     * @return Result   The result of the operation.
     * @throws ConnectorException, ObjectNotFoundException,
     * UnsupportedOperationException
     */
    public Result enable(String id, Map<String, Object> options)
            throws ConnectorException, ObjectNotFoundException,
            UnsupportedOperationException {
        Result result = null;
        // Failures that shouldRetry accepts become a Retry result instead of an exception, and
        // others are rethrown. The session is closed in every case.
        _exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.ENABLE;

        try {
            if ((null != config) && (null == _oAPI)) {
                initializeAllCI();
            }
            LoggerUtil.setOperation(LoggerUtil.opEnable);
            result = new Result(Result.Status.Committed);
            this.enableDisable(id, true);
        } catch (ObjectNotFoundException ex) {
            if (log.isErrorEnabled())
                log.error("Error while enabling user " + ex, ex);
            if (shouldRetry(ex, null)) {
                result = new Result(Result.Status.Retry);
            } else {
                throw ex;
            }
        } catch (ConnectorException e) {
            if (log.isErrorEnabled())
                log.error("Error while enabling user " + e, e);
            if (shouldRetry(e, null)) {
                result = new Result(Result.Status.Retry);
            } else {
                throw e;
            }
        } catch (UnsupportedOperationException ue) {
            if (log.isErrorEnabled())
                log.error("Error while enabling user " + ue, ue);
            if (shouldRetry(ue, null)) {
                result = new Result(Result.Status.Retry);
            } else {
                throw ue;
            }
        } finally {
            this.close();
        }

        return result;
    }
    /**
     * Disable an object on the PeopleSoft system.
     *
     * @param id      The unique identifier of the object
     * @param options Map of options for the operation.
     * @return <code>Result<code> of the operation
     */
    @Override
    public Result disable(String id, Map<String, Object> options) throws ConnectorException, ObjectNotFoundException,
    UnsupportedOperationException {

        Result r = null;
        // This follows the same flow as enable, with AccountLocked set to 1.
        _exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.DISABLE;
        try {
            if (null != this.config && null == this._oAPI) {
                initializeAllCI();
            }
            LoggerUtil.setOperation(LoggerUtil.opDisable);
            r = new Result(Result.Status.Committed);
            enableDisable(id, false);
        } catch (ObjectNotFoundException ex) {
            if(log.isErrorEnabled()) {
                log.error("Error while disabling user " + ex, ex);
            }
            if (this.shouldRetry(ex, null)) {
                r = new Result(Result.Status.Retry);
            } else {
                throw ex;
            }
        } catch (ConnectorException ex) {
            if(log.isErrorEnabled()) {
                log.error("Error while disabling user " + ex, ex);
            }
            if (this.shouldRetry(ex, null)) {
                r = new Result(Result.Status.Retry);
            } else {
                throw ex;
            }
        } catch (UnsupportedOperationException ex) {
            if(log.isErrorEnabled()) {
                log.error("Error while disabling user " + ex, ex);
            }
            if (this.shouldRetry(ex, null)) {
                r = new Result(Result.Status.Retry);
            } else {
                throw ex;
            }
        } finally {
            close();
        }
        return r;
    }

    private void enableDisable(String nativeIdentifier, boolean enable) throws ConnectorException, ObjectNotFoundException {
        // Both directions are an update of AccountLocked, where 0 enables and 1 disables. The
        // Integer reaches the CI unchanged, because setAttributeValue converts only booleans and
        // date-typed values.
        if (null == nativeIdentifier) {
            throw new IllegalArgumentException("Native ID is null");
        }
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put(this.getIdentityAttribute(), nativeIdentifier);
        // AccountLocked: 0 when enabling, 1 when disabling
        dataMap.put("AccountLocked", (enable) ? 0 : 1);
        this.updateMap(dataMap, null, nativeIdentifier);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> updateMap(Map<String, Object> replaceMap, Map<String, HashMap<String, Item.Operation>> optionsMap, String id)
        throws ObjectNotFoundException, ConnectorException {

        // Updates an existing object: expands shorthand attributes, sets the get keys from the
        // map, gets the object, then applies and saves the attributes through modAttributesValue.
        // A missing object goes to errorHandler. Returns mapAttVal, the accumulated attributes, or
        // null when modAttributesValue reports false.
        if (null == replaceMap || replaceMap.isEmpty()) {
            throw new ConnectorException("No Data (Attribute - value pairs) for updating user profile");
        }

        // Expansion rewrites the map in place before any key lookups, turning roleNames into Roles
        // maps and EmailAddresses_* keys into an EmailAddresses list.
        expandSimplifiedAttributes(replaceMap, optionsMap);

        try {
            mapAttVal.putAll(replaceMap);
            String identityAttribute = this.schema.getIdentityAttribute();
            // extract the value of identity attribute from replaceMap parameter
            String identityAttributeValue = (String) replaceMap.get(identityAttribute);
            // The identity must be in the map itself; the id argument is used only to re-get the
            // object while roles are saved.
            if (identityAttributeValue == null) {
                throw new ConnectorException("Native Identity for update is not specified");
            }
            if (null != _ci ) {
                this._ci.setPropertyByName(identityAttribute, identityAttributeValue);
            }
            // All get keys are taken from the map, and keys absent from it are set to null.
            setGetKeys(replaceMap);
            boolean userExists = false;
            if (null != _ci) {
                userExists = this._ci.get();
            }
            if (!userExists){
                // errorHandler throws when the session reports why the get failed. Without
                // messages, the method goes on to return mapAttVal.
                errorHandler();
            } else {
                Boolean addAttributes = modAttributesValue(replaceMap,optionsMap, Request.Operation.Update, id);
                if(!addAttributes){
                    return null;
                }
            }
        } catch (ConnectorException e) {
            // errorHandler always rethrows here, preferring typed exceptions built from session
            // messages.
            errorHandler(e);
        } finally {
            // reset the component interface after every update
            resetCI();
        }
        return mapAttVal;
    }

    @SuppressWarnings("unchecked")
    private Boolean modAttributesValue(Map<String, Object> attrValueMap, Map<String, HashMap<String, Item.Operation>> optionsMap, Request.Operation oper, String id)
        throws ConnectorException {
        // Applies every attribute in the map to _ci, defers roles to setRolesAndRouteControl,
        // calls SetPassword when available, and saves. A single value uses the option matching it,
        // defaulting to Set, and Remove writes a blank. Collection values are split into additions
        // (Set or Add, the default) and removals per item map. On create, additions insert new
        // collection items; on update, they update items in place.
        Boolean resultOper = false;
        boolean foundRolesInRequest = false;

        if (attrValueMap == null) {
            throw new ConnectorException("Data for Add/Update is empty");
        }

        // "password" is the name attributesToMap gives the *password* attribute. It is removed
        // here so it is not treated as a CI property.
        String password = (String) attrValueMap.remove("password");

        // Without SetPassword support, use the Password/ConfirmPassword properties.
        if((null != password) && !this._ci.supportsSetPassword()) {
            if (log.isInfoEnabled()) {
                log.info("Component interface does not support SetPassword function - setting password properties.");
            }
            attrValueMap.put("Password", password);
            attrValueMap.put("ConfirmPassword", password);
        }

        // Iterate through all the attributes
        for (Map.Entry<String, Object> entry : attrValueMap.entrySet()) {
            // get attribute name
            String entryAttName = entry.getKey();
            // get attribute value
            Object entryAttValue = entry.getValue();
            PeopleSoft.PropertyInfo propInfo ;

            // The roles-and-route-controls key has no property of its own, so the Roles property
            // info decides how its value is handled.
            if (entryAttName.equals(KEY_RTE_CNTL_USER_VIEW)) {
                propInfo = _ci.getPropertyInfoByName("Roles");
            } else {
                propInfo = _ci.getPropertyInfoByName(entryAttName);
            }

            // need to validate the property Name
            if (propInfo != null) {
                // get whether it is single valued or Multi-valued
                boolean attrIsCollection = propInfo.isCollection();
                if (!attrIsCollection) {
                    //TO Get the Operation for the current Attribute
                    Item.Operation opr = null;
                    // Options map an attribute name to value text and then to an operation, and
                    // the value's text is matched ignoring case. Example: options {AccountLocked:
                    // {"1": Set}} with value 1 select Set.
                    if (null != optionsMap) {
                        HashMap<String, Item.Operation> tmpMap = optionsMap.get(entryAttName);
                        if (null != tmpMap) {
                            for (String key : tmpMap.keySet()) {
                                if (null != entryAttValue && key.equalsIgnoreCase(entryAttValue.toString())) {
                                    opr = tmpMap.get(key);
                                }
                            }
                        }
                    }
                    /*
                     * default operation is Set
                     */
                    opr = (null != opr) ? opr : Item.Operation.Set;

                    // Add on a single value behaves like Set.
                    if (opr.equals(Item.Operation.Set) || opr.equals(Item.Operation.Add)) {
                        setAttributeValue(this._ci, entryAttName, entryAttValue, propInfo);
                    } else if (opr.equals(Item.Operation.Remove)) {
                        // replace with blank;
                        this.setAttributeValue(this._ci, entryAttName, "", propInfo);
                    } else {
                        throw new ConnectorException("Unhandled operation: " + opr);
                    }
                } else {
                    // A single map is wrapped into a one-element list, so one item and many items
                    // take the same path.
                    List<Object> valuesList = asList(entryAttValue);

                    // Roles are not set here; they are applied after all other attributes, with
                    // saves between the steps.
                    if (!"Roles".equals(entryAttName)) {

                        List<Map<String, Object>> addAttributes = new ArrayList<Map<String, Object>>();
                        List<Map<String, Object>> removes = new ArrayList<Map<String, Object>>();

                        for (Object obj : valuesList) {
                            @SuppressWarnings("unchecked")
                                Map<String, Object> attrValue = (Map<String, Object>) obj;
                            Item.Operation operation = null;
                            if (null != optionsMap) {
                                for (Map.Entry<String, HashMap<String, Item.Operation>> optionTmp : optionsMap.entrySet()) {
                                    HashMap<String, Item.Operation> tmpMap = optionTmp.getValue();
                                    for (String key : tmpMap.keySet()) {
                                        // An item's operation is found by text: its map values,
                                        // joined like "v1, v2" in HashMap order with the brackets
                                        // removed, must occur inside an option key. A match under
                                        // any attribute in the options counts, and the last match
                                        // wins.
                                        if (key.contains(attrValue.values().toString().replaceAll("[\\[\\]]", ""))) {
                                            operation = tmpMap.get(key);
                                        }
                                    }
                                }
                            }
                            /*
                             * default operation is ADD
                             */
                            operation = (null != operation) ? operation : Item.Operation.Add;
                            // Set and Add both add, so the whole collection is never replaced.
                            switch (operation) {
                                case Set:
                                case Add:
                                    addAttributes.add(attrValue);
                                    break;
                                case Remove:
                                    removes.add(attrValue);
                                    break;
                                default:
                                    throw new ConnectorException("Unhandled operation: " + operation);
                            }
                        }

                        if (!addAttributes.isEmpty()) {
                            // New objects have empty collections, so items are inserted. Existing
                            // objects are updated by updateValue, which matches email items by
                            // type.
                            if(oper == Request.Operation.Create) {
                                addOrSetValue(this._ci, entryAttName, addAttributes);
                            } else {
                                updateValue(this._ci, entryAttName, addAttributes);
                            }
                            if (log.isDebugEnabled()) {
                                log.debug("Added items to Collection attribute : " + entryAttName);
                            }
                        }
                        // Removals are matched by field values in deleteItems and deleted by
                        // index.
                        if (!removes.isEmpty()) {
                            PeopleSoft.DataCollection collection = this._ci.getCollectionPropertyByName(entryAttName);
                            deleteItems(collection, removes);
                            if (log.isDebugEnabled()) {
                                log.debug("Deleted items from Collection attribute : " + entryAttName);
                            }
                        }
                    } else {
                        foundRolesInRequest = true;
                    }
                }
            } else {
                if (log.isErrorEnabled()) {
                    log.error("Invalid Attribute Name :" + entryAttName);
                }
            }
        }

        /*
         * roles are handled together after all other attributes have been set
         */
        if (foundRolesInRequest) {
            // The role lists come from _validatedMap, which getValidatedRoleList filled during
            // attributesToMap for this request.
            setRolesAndRouteControl(_ci, oper, id);
        }

        // Finish things off by calling SetPassword, if available.
        if((null != password) && this._ci.supportsSetPassword()) {
            if (log.isInfoEnabled()) {
                log.info("Component interface supports SetPassword function - calling it.");
            }
            if (!this._ci.setPassword(password)) {
                errorHandler();
            }
        }

        // save the ci
        saveCI();
        return resultOper;
    }

    // pass the collection obj, remove/mod/add operation and map contain
    // roles(key) and routecontrol(value)
    @SuppressWarnings("rawtypes")
    private void setRolesAndRouteControl(PeopleSoft.ComponentInterface ci, Request.Operation opr, String id)
        throws ConnectorException {

        // Applies the validated role lists in the order remove, modify, add. The object is saved
        // and re-fetched between steps so each step sees the saved state, and id is the identity
        // used for those re-gets.
        List<String> removeRoleAndRoutersList = _validatedMap.get("removeRoleList");
        if (log.isDebugEnabled()) {
            log.debug("remove role and routeControl " + removeRoleAndRoutersList);
        }

        PeopleSoft.DataCollection collection = ci.getCollectionPropertyByName("Roles");

        try {
            /* Delete operation */
            if (!Util.isEmpty(removeRoleAndRoutersList)) {
                // Entries are grouped per role; for example, ["R1::P1", "R1::P2", "R2"] gives
                // [{R1:[P1,P2]}, {R2:[]}].
                List<Map<String, List<String>>> removeRolesMap = processRolesAndRouteControl(removeRoleAndRoutersList);
                List<Long> roleIndexToBeDeleted = new ArrayList<Long>();
                for (Map<String, List<String>> removeRole : removeRolesMap) {
                    // below method expect the roles name and its routecontrol name
                    removeRolesAndRouteControl(collection, removeRole, roleIndexToBeDeleted);
                }

                /* After removing the RouteControl item from collection reseting the ci */
                saveCIAndGetHandle(ci, id);
                // The collection is re-read after each save because the old handle belongs to the
                // cancelled data. Roles are deleted only after their route control rows are saved,
                // highest index first.
                collection = ci.getCollectionPropertyByName("Roles");
                deleteRoleORRouteControlItems(roleIndexToBeDeleted, collection);

                /* save and reset the ci after the roles have been deleted */
                saveCIAndGetHandle(ci, id);
                collection = ci.getCollectionPropertyByName("Roles");
            }

            /* Modify operation */
            List<String> modifyRoleAndRouters = _validatedMap.get("modifyRoleList");

            // Modify entries add route controls to roles the user already has, as found by
            // createModifyRoleList.
            if (!Util.isEmpty(modifyRoleAndRouters)) {
                List<Map<String, List<String>>> modifyRolesMap = processRolesAndRouteControl(modifyRoleAndRouters);
                for (Map<String, List<String>> modifyRole : modifyRolesMap) {
                    // calling this method for each role and config
                    modifyRolesAndRouteControl(collection, modifyRole, opr, id);
                }
                // after modify request execution need to save the component
                saveCIAndGetHandle(ci, id);
            }

            /* Add operation */
            List<String> addRoleAndRouters = _validatedMap.get("addRoleList");
            // Set entries join the add list, so Set adds the requested roles after createRoleLists
            // has put the old roles on the remove list. The list stored in _validatedMap is
            // extended in place.
            List<String> setRoleAndRouters = _validatedMap.get("setRoleList");

            //for PeopleSoft, the SET option is treated as ADD
            if (!Util.isEmpty(setRoleAndRouters) && null != addRoleAndRouters) {
                addRoleAndRouters.addAll(setRoleAndRouters);
            }

            if (log.isDebugEnabled()) {
                log.debug("add role list= " + addRoleAndRouters);
                log.debug("set role list= " + setRoleAndRouters);
            }

            if (!Util.isEmpty(addRoleAndRouters)) {
                if (log.isDebugEnabled()) {
                    log.debug("add role and routeControl " + addRoleAndRouters);
                }
                /*
                 * Re-initialize the collection so it reflects the data saved by the
                 * remove and modify operations
                 */
                if (!Util.isEmpty(modifyRoleAndRouters) || !Util.isEmpty(removeRoleAndRoutersList)) {
                    collection = ci.getCollectionPropertyByName("Roles");
                }

                List<Map<String, List<String>>> addRolesMap = processRolesAndRouteControl(addRoleAndRouters);
                // Each role is inserted and saved on its own, and addRolesAndRouteControl re-reads
                // the collection after every insert.
                for (Map<String, List<String>> addRole : addRolesMap) {
                    //calling this method for each role and config
                    addRolesAndRouteControl(collection, addRole, opr, ci, id);
                    // after add request execution need to save the component
                    saveCIAndGetHandle(ci, id);
                }
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("Excepiton in provisioning request " + e.getMessage());
            }
            // All failures, typed ones included, are wrapped in a plain ConnectorException.
            throw new ConnectorException(e);
        }
    }

    // method process for each role and config
    private void modifyRolesAndRouteControl(PeopleSoft.DataCollection collection, Map<String, List<String>> modifyRoleMap,
        eldevan.Request.Operation opr, String id) {
        // For each role in the map, every item of the Roles collection whose RoleName_1 equals
        // that role gets the requested route controls inserted.
        String roleName = null;
        List<String> routeControlNames = null;

        if (log.isDebugEnabled()) {
            log.debug("Role with routeControl list which is requested " + modifyRoleMap);
        }

        for (Map.Entry<String, List<String>> roleMap : modifyRoleMap.entrySet()) {
            roleName = roleMap.getKey();
            routeControlNames = roleMap.getValue();
            if (!Util.isEmpty(roleName)) {
                long roleCount = collection.getCount();
                // look for the requested role among the roles assigned to the user
                for (int i = 0; i < roleCount; i++) {
                    PeopleSoft.Item roleItem = collection.getItem(i);
                    String roleAttrName = (String) roleItem.getPropertyByName("RoleName_1");
                    if (log.isDebugEnabled()) {
                        log.debug("Role assigned to user" + roleAttrName);
                    }
                    if (roleName.equals(roleAttrName)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Role assigned to user which is requested" + roleAttrName);
                        }
                        // add the requested route controls to the role
                        addRouteControlToUser(routeControlNames, roleItem);
                    }
                }
            }
        }
    }

    private void removeRolesAndRouteControl(PeopleSoft.DataCollection collection, Map<String, List<String>> currentMap,
        List<Long> roleIndexToBeDeleted) {
        // Finds the user's items for each requested role. When route controls are requested, the
        // matching route control rows are deleted at once, and the role's index is recorded only
        // when isRemoveRoleWithRouteControl says the role loses all of them. A bare role name
        // records the index directly. The caller deletes the recorded roles after saving.
        String roleName = null;
        List<String> routeControlNames = null;

        if (log.isDebugEnabled()) {
            log.debug("Role with routeControl list which is requested " + currentMap);
        }

        for (Map.Entry<String, List<String>> roleMap : currentMap.entrySet()) {
            roleName = roleMap.getKey();
            routeControlNames = roleMap.getValue();
            if (!Util.isEmpty(roleName)) {
                long roleCount = collection.getCount();
                // checking the every role assigned to user whether its should be remove
                for (long i = 0; i < roleCount; i++) {
                    boolean deleteRole = false;
                    PeopleSoft.Item roleItem = collection.getItem(i);
                    String roleAttrName = (String) roleItem.getPropertyByName("RoleName_1");
                    if (log.isDebugEnabled()) {
                        log.debug("Role assigned to user" + roleAttrName);
                    }
                    if (roleName.equals(roleAttrName)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Role assigned to user which is requested" + roleAttrName);
                        }
                        // route controls requested: remove them, and the role too if required
                        if (!Util.isEmpty(routeControlNames)) {
                            List<Long> indexOfItemsToBeDeleted = new ArrayList<Long>();
                            PeopleSoft.DataCollection routeControlColl = roleItem
                                .getCollectionPropertyByName(KEY_RTE_CNTL_USER_VIEW);
                            List<String> oldRolesList = _validatedMap.get("existRoleList");
                            // Example: the user holds R1::P1 and R1::P2. Removing both records R1
                            // for deletion, while removing only P1 keeps R1.
                            deleteRole = isRemoveRoleWithRouteControl(oldRolesList, roleName, routeControlNames);
                            getRouteControlItemToRemove(routeControlColl, routeControlNames, indexOfItemsToBeDeleted);
                            // Route control rows are deleted highest index first, inside this
                            // role's own collection.
                            deleteRoleORRouteControlItems(indexOfItemsToBeDeleted, routeControlColl);
                            if (deleteRole) {
                                roleIndexToBeDeleted.add(i);
                            }
                        } else {
                            // role name only, so add the role item to the list
                            roleIndexToBeDeleted.add(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Add roles with their route controls to user.
     * @param collection   role collection
     * @param addRoleMap   role names mapped to their route control names
     * @param opType       requested operation
     * @param ci           component interface the roles belong to
     * @param id           userId
     */
    @SuppressWarnings("rawtypes")
    private void addRolesAndRouteControl(PeopleSoft.DataCollection collection, Map<String, List<String>> addRoleMap, Request.Operation opType, PeopleSoft.ComponentInterface ci, String id) {
        // Each role is inserted at position 0 with its RoleName_1 and saved. The collection is
        // then re-read, and modifyRolesAndRouteControl adds the role's route controls to the new
        // item. Each map from processRolesAndRouteControl holds one role.
        String roleName  = null; List<String> routeControlNames = null;
        if(log.isDebugEnabled())
            log.debug("Role with routeControl list which is requested "+addRoleMap);
        /*
         *  Steps for adding a role to user
         * - call insertItem on the role collection which will return a new ci item (which will correspond to the new role)
         * - set the role name on this item.
         * - save the ci
         * - refetch the role collection, it should now have the added role
         * - add the route controls of the requested roles
         */
        for(Map.Entry<String, List<String>> roleMap : addRoleMap.entrySet()) {
            roleName = roleMap.getKey();
            routeControlNames = roleMap.getValue();
            // we will add this only if roleName is not empty or null.
            if(Util.isNotNullOrEmpty(roleName)){
                // insert new item at first position for new add
                PeopleSoft.Item newItem = collection.insertItem(0L);
                // The object is saved and re-fetched right after the insert, so the new role
                // exists before route control rows are added to it.
                newItem.setPropertyByName("RoleName_1", roleName);
                // NOTE: we are saving CI here.
                saveCIAndGetHandle(ci, id);
                collection = ci.getCollectionPropertyByName("Roles");
                if(log.isDebugEnabled())
                    log.debug("added new role" +roleName);
                // we should add route control value to this new role.
                modifyRolesAndRouteControl(collection, addRoleMap, opType, id);
            }
        }
    }

    /**
     * Add Route Control data to user.
     * @param routeControlNames
     * @param roleItem
     */
    private void addRouteControlToUser(List<String> routeControlNames, PeopleSoft.Item roleItem) {
        // Inserts the route controls at positions 0, 1, 2 and so on, keeping the requested order
        // at the front of the role's route control collection: [P1, P2] puts P1 at 0 and P2 at 1.
        int counter = 0;
        if(!Util.isEmpty(routeControlNames)) {
            PeopleSoft.DataCollection attrs = roleItem.getCollectionPropertyByName(KEY_RTE_CNTL_USER_VIEW);
            for( String routeControlName : routeControlNames) {
                PeopleSoft.Item routeAttr = attrs.insertItem(counter);
                routeAttr.setPropertyByName(KEY_RTE_CNTL_PROFILE, routeControlName);
                counter = counter + 1;
                if(log.isDebugEnabled())
                    log.debug("Added Route Control " +routeControlName);
            }
        }
    }

    /**
     * Remove an item from collection.
     * @param collection
     * @param removes
     * @return the result of the last deletion, or true if nothing was deleted
     * @throws ConnectorException
     */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private boolean deleteItems(PeopleSoft.DataCollection collection, List<Map<String, Object>> removes) throws ConnectorException {
    // For each removal map and each of its keys, marks for deletion the first item whose property
    // equals the value and is not yet marked. Collection-valued keys recurse into the item's
    // nested collection instead. The marked indexes are then deleted. Returns the result of the
    // last deletion, or true when nothing was marked.
    if (null == collection) {
      throw new IllegalArgumentException("Collection is required.");
    }
    if (null == removes) {
      throw new IllegalArgumentException("List of removals is required.");
    }
    Boolean deleteItem = true;
    List<Long> indexOfItemsToBeDeleted = new ArrayList<Long>();
    long countPropColl = collection.getCount();
    if (log.isDebugEnabled())
      log.debug("deleteItems() : Number of items already exist :" + countPropColl);
    for (Map<String, Object> paramRemove : removes) {
      for (Map.Entry<String, Object> entry : paramRemove.entrySet()) {
        String key = entry.getKey();
        if (log.isDebugEnabled()) {
          log.debug("Deleting Field :" + key);
        }
        for (long count = 0L; count < countPropColl; count++) {
          PeopleSoft.Item item = collection.getItem(count);
          Object keyValue = paramRemove.get(key);
          PeopleSoft.PropertyInfo info = item.getPropertyInfoByName(key);
          boolean propIsCollection = info.isCollection();
          if (propIsCollection) {
            if (log.isDebugEnabled())
              log.debug("Field : " + key + "is a collection");
            List childList = asList(keyValue);
            boolean isItemDeleted = deleteItems(item.getCollectionPropertyByName(key), childList);
            if (isItemDeleted)
              break;
          } else {
            Object itemProperty = item.getPropertyByName(key);
            // Skipping indexes that are already marked lets two identical removal maps delete two
            // identical items instead of the same one twice.
            if (itemProperty.equals(keyValue) && !indexOfItemsToBeDeleted.contains(Long.valueOf(count))) {
              if (log.isDebugEnabled())
                log.debug("Key :" + key + " to be deleted found on index " + count);
              indexOfItemsToBeDeleted.add(Long.valueOf(count));
              break;
            }
          }
        }
      }
    }
    if (!indexOfItemsToBeDeleted.isEmpty()) {
      // remove the largest index first
      Collections.sort(indexOfItemsToBeDeleted);
      Collections.reverse(indexOfItemsToBeDeleted);
      for (Long index : indexOfItemsToBeDeleted) {
        deleteItem = collection.deleteItem(index.longValue());
        if (deleteItem) {
          if (log.isDebugEnabled())
            log.debug("Item number " + index + " is deleted");
        } else {
          // A failed delete goes to errorHandler, which throws when the session has a message.
          errorHandler();
        }
      }
    } else if (log.isDebugEnabled()) {
      log.debug("Items to be deleted were not found in collection " + collection);
    }
    return deleteItem.booleanValue();
  }

    /**
     * Collects the indexes of the route control items whose profile matches one of the given names.
     */
    private void getRouteControlItemToRemove(
            PeopleSoft.DataCollection collection,
            List<String> routeControlNames,
            List<Long> indexOfItemsToBeDeleted
            ) {
        // Records every index whose RTE_CNTL_PROFILE equals a requested name, comparing names
        // case-sensitively.
        long countPropColl = collection.getCount();
        for ( String routeControlName :  routeControlNames ){
            for (long index = 0L; index < countPropColl; index++) {
            PeopleSoft.Item item = collection.getItem(index);
            String rcName = (String) item.getPropertyByName(KEY_RTE_CNTL_PROFILE);
            if ( routeControlName.equals(rcName) )
                indexOfItemsToBeDeleted.add(Long.valueOf(index));
            }
        }
    }
     
	private boolean isRemoveRoleWithRouteControl(
			List<String> oldRolesList, 
			String roleName, 
			List<String> routeControlNames) {
		// Decides whether removing these route controls empties the role. The user's existing
		// entries are grouped per role. If the role's existing route controls equal the requested
		// ones, the role is deleted too, unless the modify list still holds a "role::" entry for
		// it. Both lists are sorted in place before the comparison.
		List<Map<String, List<String>>> removeRolesMaps;
		List<String> modifyRolesList = _validatedMap.get("modifyRoleList");
		boolean deleteRole = false;
        if( !Util.isEmpty(oldRolesList) ) {
            removeRolesMaps = processRolesAndRouteControl(oldRolesList);
		for (Map<String, List<String>> removeRolesMap : removeRolesMaps ){
			List<String> routeControlList = removeRolesMap.get(roleName);
			if ( !Util.isEmpty(routeControlList) ) {				
				Collections.sort(routeControlList); Collections.sort(routeControlNames); 
				// Example: existing [P1, P2] and requested [P2, P1] compare equal after sorting,
				// so the role is removed unless it is being modified.
				if ( routeControlList.equals(routeControlNames) ) { // Role is deleted with Route Control
					// check if this role is also updated
					deleteRole = !Util.isEmpty(modifyRolesList) ? (!modifyRolesList.toString().contains(roleName+"::"))
																					: 		true ;														
					if(log.isDebugEnabled())
						log.debug("The role " + " " + roleName + " which is deleted with route control.");
				}
			}
        }
        }
		return deleteRole;
	}

    /**  function to delete Roles or Route Controls
     * @param  indexOfItemsToBeDeleted
     * @param  collection
     *
     */
    private void deleteRoleORRouteControlItems(
      List<Long> indexOfItemsToBeDeleted, PeopleSoft.DataCollection collection)
    {
      // Deletes by index from the highest down, so earlier deletions do not shift later ones, and
      // the list is reordered in place. A false delete goes to errorHandler.
      if(!indexOfItemsToBeDeleted.isEmpty())
      {
        // we want to remove in reverse order, we want to remove the largest index first.
        Collections.sort(indexOfItemsToBeDeleted);
        Collections.reverse(indexOfItemsToBeDeleted);
        for(Long indx: indexOfItemsToBeDeleted){
          boolean deleteItem = collection.deleteItem(indx);
          if(deleteItem){
            if(log.isDebugEnabled()) log.debug("Item number "+indx+" is deleted");
          } else {
            errorHandler();
          }
        }
	  }
    }

    /**
     * Adds a value to a collection attribute or sets a non collection attribute.
     * @param ci
     * @param attrName
     * @param val
     * @throws ConnectorException
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void addOrSetValue(PeopleSoft.Item ci, String attrName, Object val) throws ConnectorException {
        // For a collection attribute, each map becomes a new item inserted at position 0 whose
        // entries are set recursively, so maps [a, b] end up in the order b, a. IDTypes maps go to
        // setIdentityType. Other attributes go to setAttributeValue for type conversion.
        PeopleSoft.PropertyInfo info = ci.getPropertyInfoByName(attrName);
        if(info.isCollection()) {
            List vals = asList(val);
            PeopleSoft.DataCollection collection = ci.getCollectionPropertyByName(attrName);
            for(Object current : vals) {
                Map<String, Object> currentMap = (Map<String, Object>) current;
                if("IDTypes".equals(attrName)) {
                    setIdentityType(collection.insertItem(0L), currentMap);
                    continue;
                }
                PeopleSoft.Item newItem = collection.insertItem(0L);
                for(Map.Entry<String, Object> entry : currentMap.entrySet()) {
                    String name = entry.getKey();
                    Object value = entry.getValue();
                    addOrSetValue(newItem, name, value);
                }
            }
        } else {
            setAttributeValue(ci, attrName, val, info);
        }
    }

    /**
     * Updates a value of a collection attribute or sets a non collection attribute.
     * Email addresses are matched by their email type.
     * @param ci
     * @param attrName
     * @param val
     * @throws ConnectorException
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void updateValue(PeopleSoft.Item ci, String attrName, Object val) throws ConnectorException {
        // Updates collections in place. IDTypes maps update the first existing item.
        // EmailAddresses maps are matched by EmailType: an item with a blank type makes the map be
        // added as a new item, an item of the same type has its address and primary flag updated,
        // and a type the user did not have is inserted as a new item. Only EmailType keys trigger
        // changes, so other collections are unchanged. Non-collections go to setAttributeValue.
        List<String> types = new ArrayList<String>();
        PeopleSoft.PropertyInfo info = ci.getPropertyInfoByName(attrName);
        if(info.isCollection()) {
            List vals = asList(val);
            PeopleSoft.DataCollection collection = ci.getCollectionPropertyByName(attrName);
            // remember the email types the user already has
            if("EmailAddresses".equals(attrName)) {
                for(int i = 0; i < collection.getCount(); i++) {
                    PeopleSoft.Item emailItem = collection.getItem(i);
                    String currentType = (String) emailItem.getPropertyByName("EmailType");
                    types.add(currentType);
                }
            }
            for(Object current : vals) {
                Map<String, Object> currentMap = (Map<String, Object>) current;
                // Item 0 is the target for IDTypes updates; the email path scans the collection
                // itself.
                PeopleSoft.Item newItem = collection.getItem(0L);
                if("IDTypes".equals(attrName)) {
                    setIdentityType(newItem, currentMap);
                    continue;
                }
                for(Map.Entry<String, Object> entry : currentMap.entrySet()) {
                    String name = entry.getKey();
                    if(null != name && name.equals("EmailType")) {
                        Object value = entry.getValue();
                        for(int i = 0; i < collection.getCount(); i++) {
                            PeopleSoft.Item emailItem = collection.getItem(i);
                            String currentType = (String) emailItem.getPropertyByName("EmailType");
                            if(null != currentType) {
                                if(currentType.isEmpty()) {
                                    addOrSetValue(ci, attrName, currentMap);
                                    break;
                                }
                                // Example: with existing types [T1], a map with type T1 updates
                                // that item, while a map with type T2 inserts a new item at index
                                // 0 holding its address, flag and type.
                                if(currentType.equals(value)) {
                                    Object email = currentMap.get("EmailAddress");
                                    Object primaryEmail = currentMap.get("PrimaryEmail");
                                    updateValue(emailItem, "EmailAddress", email);
                                    updateValue(emailItem, "PrimaryEmail", primaryEmail);
                                } else if(!types.contains(value)) {
                                    // new email type, insert it
                                    PeopleSoft.Item itemToInsert = collection.insertItem(i);
                                    Object emailValue = currentMap.get("EmailAddress");
                                    Object primaryEmailValue = currentMap.get("PrimaryEmail");
                                    addOrSetValue(itemToInsert, "EmailAddress", emailValue);
                                    addOrSetValue(itemToInsert, "PrimaryEmail", primaryEmailValue);
                                    addOrSetValue(itemToInsert, "EmailType", value);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            setAttributeValue(ci, attrName, val, info);
        }
    }

    /**
     * Sets the id type and the values of its attributes on the given item.
     * @param idTypeItem
     * @param idType
     * @throws ConnectorException
     */
    @SuppressWarnings("unchecked")
    private void setIdentityType(PeopleSoft.Item idTypeItem, Map<String, Object> idType) throws ConnectorException {
        // Sets IDType, then for each attribute map writes AttributeValue into the existing item
        // whose AttributeName matches. No attribute item is created, so names the type does not
        // define are only logged.
        String type = (String) idType.get("IDType");
        idTypeItem.setPropertyByName("IDType", type);
        PeopleSoft.DataCollection attrs = idTypeItem.getCollectionPropertyByName("Attributes");
        List<Map<String, Object>> attributesList = (List<Map<String, Object>>) idType.get("Attributes");
        if(null != attributesList) {
            for(Map<String, Object> attributesMap : attributesList) {
                String attrName = (String) attributesMap.get("AttributeName");
                String attrValue = (String) attributesMap.get("AttributeValue");
                if(attrName == null) {
                    if(log.isErrorEnabled())
                        log.error("ATTRNAME for ID TYPE " + type + " not specified");
                    continue;
                }
                boolean attrFieldNameFound = false;
                long fieldSetCount = attrs.getCount();
                for(int i = 0; i < fieldSetCount; i++) {
                    PeopleSoft.Item currentAttr = attrs.getItem(i);
                    String currentAttrName = (String) currentAttr.getPropertyByName("AttributeName");
                    if(attrName.equals(currentAttrName)) {
                        attrFieldNameFound = true;
                        currentAttr.setPropertyByName("AttributeValue", attrValue);
                        break;
                    }
                }
                if(!attrFieldNameFound && log.isErrorEnabled())
                    log.error("ATTRNAME " + attrName + " not found for ID TYPE " + idType);
            }
        }
    }

    /**
     * Sets a non collection attribute, converting booleans and dates to the format of the property type.
     * @param item
     * @param attrName
     * @param attrVal
     * @param propInfo
     * @throws ConnectorException if a date string can not be parsed
     */
    @Untraced
    private void setAttributeValue(PeopleSoft.Item item, String attrName, Object attrVal,
            PeopleSoft.PropertyInfo propInfo) throws ConnectorException {
        // Converts the value by property type code before setting it. A Boolean becomes "Y"/"N"
        // for type 0 and 1/0 for type 2. For type 4, a Date, or a string in either accepted
        // format, is written as MM/dd/yyyy. Other values are set unchanged.
        long attrType = propInfo.getType();
        if(attrVal instanceof Boolean) {
            boolean booleanVal = (Boolean) attrVal;
            if(0L == attrType) {
                if(log.isInfoEnabled())
                    log.info("Converting boolean to Y/N for attribute " + attrName);
                attrVal = booleanVal ? "Y" : "N";
            } else if(2L == attrType) {
                if(log.isInfoEnabled())
                    log.info("Converting boolean to 0/1 for attribute " + attrName);
                attrVal = booleanVal ? 1 : 0;
            }
        }
        if(4L == attrType) {
            // The first pattern reads full date-time text. If that fails, MM/dd/yyyy is tried, and
            // a string matching neither throws.
            final String JSON_DATE_FORMAT = "M/d/y H:m:s a z";
            final String TO_DATE_FORMAT = "MM/dd/yyyy";
            Date dateVal = null;
            if(attrVal instanceof Date) {
                dateVal = (Date) attrVal;
            } else if(attrVal instanceof String) {
                SimpleDateFormat fromDateFormat = new SimpleDateFormat(JSON_DATE_FORMAT);
                try {
                    dateVal = fromDateFormat.parse((String) attrVal);
                } catch(ParseException pe) {
                    fromDateFormat = new SimpleDateFormat(TO_DATE_FORMAT);
                    try {
                        dateVal = fromDateFormat.parse((String) attrVal);
                    } catch(ParseException pe2) {
                        throw new ConnectorException("Cound not parse date string '" + attrVal + "' using "
                                + JSON_DATE_FORMAT + " or " + TO_DATE_FORMAT);
                    }
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat(TO_DATE_FORMAT);
            // A value that is neither a Date nor a String keeps its original form.
            attrVal = (null != dateVal) ? sdf.format(dateVal) : attrVal;
            if(log.isDebugEnabled())
                log.debug("Converted date to: " + attrVal);
        }
        item.setPropertyByName(attrName, attrVal);
        if(log.isDebugEnabled()) {
            // never log password values
            if(!attrName.equalsIgnoreCase("Password") && !attrName.equalsIgnoreCase("ConfirmPassword"))
                log.debug("Setting Non collection Attribute : " + attrName + " to " + attrVal);
            else
                log.debug("Setting Non collection Attribute : " + attrName + " to ********");
        }
    }
    private void expandSimplifiedAttributes(final Map<String, Object> obj, final Map<String, HashMap<String, Item.Operation>> ops)
    {
        // The order matters: roles are expanded first, then ID types and emails, and each step
        // removes the shorthand keys it handled.
        expandSimplifiedRolesAndRouteControl(obj, ops);

        expandSimplifiedIds(obj, ops);

        expandSimplifiedEmails(obj, ops);
    }

    private void expandSimplifiedRoles(final Map<String, Object> obj, final Map<String, HashMap<String, Item.Operation>> ops)
    {
        // Replaces roleNames with a Roles list holding one {RoleName_1: name} map per listed
        // value, which modAttributesValue passes on to the role handling.
        Object rolesObj = obj.remove("roleNames");
        if (null != rolesObj)
        {
            List roles = asList(rolesObj);

            if (log.isInfoEnabled())
            {
                log.info("Found roles - expanding: " + roles);
            }

            List newRoles = new ArrayList<Map<String, String>>();

            for (Object roleNames : roles)
            {
                Map roleMap = new HashMap<String, String>();
                if (roleNames instanceof List)
                {
                    ArrayList rolesArray = (ArrayList) roleNames;
                    for (Object role : rolesArray)
                    {
                        roleMap.put("RoleName_1", (String) role);
                    }
                }
                else
                {
                    roleMap.put("RoleName_1", (String) roleNames);
                }

                newRoles.add(roleMap);
            }

            if (log.isInfoEnabled())
            {
                log.info("Roles expanded to " + newRoles);
            }

            obj.put("Roles", newRoles);
        }
    }

    private void expandSimplifiedRolesAndRouteControl(final Map<String, Object> obj,
            final Map<String, HashMap<String, Item.Operation>> ops)
    {
        // When RolesAndRouteControls is present, the role names are merged into it as bare names,
        // the list is validated and sorted, each entry becomes a {RTE_CNTL_PROFILE: entry} map,
        // and roleNames is dropped. Without that key, plain role expansion runs instead. roleNames
        // is only read here, so that fallback can still find it.
        Object rolesObj = obj.get("roleNames");
        List previousRoleList = null;
        if (null != rolesObj)
        {
            List roles = asList(rolesObj);

            if (log.isInfoEnabled())
            {
                log.info("Found roles - expanding: " + roles);
            }

            if (!Util.isEmpty(roles))
            {
                previousRoleList = new ArrayList<String>();
            }

            for (Object roleName : roles)
            {

                if (roleName instanceof List)
                {
                    ArrayList role = (ArrayList) roleName;
                    for (Object roleSingle : role)
                    {
                        previousRoleList.add((String) roleSingle);
                    }
                }
                else
                {
                    previousRoleList.add((String) roleName);
                }
            }
        }

        Object rolesAndRtCntlObj = obj.remove(KEY_RTE_CNTL_USER_VIEW);

        if (null != rolesAndRtCntlObj)
        {
            obj.remove("roleNames");
            List rolesAndRouteControlList = asList(rolesAndRtCntlObj);

            // Validation runs before the bare role names are merged in, so only the route control
            // entries themselves are checked.
            validateRouteControlRequest(rolesAndRouteControlList);

            if (!Util.isEmpty(previousRoleList))
            {
                // The list is extended in place, because asList returns the request's own list
                // object when the value is already a list.
                rolesAndRouteControlList.addAll(previousRoleList);
            }

            Collections.sort(rolesAndRouteControlList);

            if (log.isInfoEnabled())
            {
                log.info("Found roles and routeControl - expanding: " + rolesAndRouteControlList);
            }

            List newRoles = new ArrayList<Map<String, String>>();

            for (String rolesAndRouteControl : (List<String>) rolesAndRouteControlList)
            {

                Map roleMap = new HashMap<String, String>();
                roleMap.put(KEY_RTE_CNTL_PROFILE, rolesAndRouteControl);
                newRoles.add(roleMap);
            }
            obj.put(KEY_RTE_CNTL_USER_VIEW, newRoles);
        }
        else
        {
            expandSimplifiedRoles(obj, ops);
        }
    }

    private void validateRouteControlRequest(List<String> rolesAndRouteControlList)
    {
        // Rejects an exact duplicate entry, and also a role given both bare and with a route
        // control. Examples: ["R1::P1", "R1::P1"] fails the first check, and ["R1", "R1::P1"]
        // fails the second.
        List roleNameWithOutRCList = new ArrayList<String>();
        List roleNameWithRCList = new ArrayList<String>();
        List roleAndRouteControlList = new ArrayList<String>();
        for (String rolesAndRouteControl : rolesAndRouteControlList)
        {
            if (roleAndRouteControlList.contains(rolesAndRouteControl))
            {
                String errorMessage = "Error: Invalid Request: Duplicate assignments are found. Possible Causes:"
                        + "You are trying to assign the same '" + rolesAndRouteControl + "'"
                        + " RoleAndRouteControl more than once. "
                        + "Possible Solution: Please remove one of the duplicate role:route control assignment";
                throw new ConnectorException(errorMessage);
            }
            roleAndRouteControlList.add(rolesAndRouteControl);

            String roleName = null;
            if (!Util.isEmpty(rolesAndRouteControl))
            {
                if (rolesAndRouteControl.indexOf("::") > -1)
                {
                    roleName = rolesAndRouteControl.substring(0, rolesAndRouteControl.indexOf("::"));
                    if (Util.isNotNullOrEmpty(roleName))
                    {
                        roleNameWithRCList.add(roleName);
                        if (log.isInfoEnabled())
                        {
                            log.info("roleNameWithRCList: " + roleNameWithRCList);
                        }

                    }
                }
                else
                {
                    roleName = rolesAndRouteControl;

                    if (Util.isNotNullOrEmpty(roleName))
                    {
                        roleNameWithOutRCList.add(roleName);
                        if (log.isInfoEnabled())
                        {
                            log.info("roleNameWithOutRCList: " + roleNameWithOutRCList);
                        }

                    }
                }
            }
        }

        for (String roleNameWithOutRC : (List<String>) roleNameWithOutRCList)
        {
            if (roleNameWithRCList.contains(roleNameWithOutRC))
            {
                String errorMessage = "Error: Invalid Request: Duplicate assignments are found."
                        + "Possible Causes: You are trying to assign role and role:route control, "
                        + "which includes common role. Possible Solution: If you want to assign only role "
                        + "you can choose entitlement type role. if you want to assign role along with route "
                        + "control you can use entitlement type role:routecontrol";
                throw new ConnectorException(errorMessage);
            }
        }
    }

    public List<Map<String, List<String>>> processRolesAndRouteControl(final List<String> rolesAndRouteControlList)
    {
        // Sorts the entries in place and groups consecutive ones by role into one map per role,
        // with the route controls in a list; a bare role gives an empty list. Example: ["B::Y",
        // "A::X", "A"] sorts to ["A", "A::X", "B::Y"] and gives [{A:[X]}, {B:[Y]}].
        List<Map<String, List<String>>> newRoles = new ArrayList<Map<String, List<String>>>();
        if (log.isDebugEnabled())
        {
            log.debug("List is " + rolesAndRouteControlList);
        }

        Map<String, List<String>> mergedMap = new HashMap<String, List<String>>();
        List<String> routeControlList = null;
        String previousRole = null;
        if (!Util.isEmpty(rolesAndRouteControlList))
        {
            Collections.sort(rolesAndRouteControlList);
            for (int i = 0, sizeOfList = rolesAndRouteControlList.size(); i < sizeOfList; i++)
            {
                String rolesAndRouteControlNames = rolesAndRouteControlList.get(i);
                String roleName = null;
                String routeControlName = null;
                if (rolesAndRouteControlNames.indexOf("::") > -1)
                {
                    roleName = rolesAndRouteControlNames.substring(0, rolesAndRouteControlNames.indexOf("::"));
                    routeControlName = rolesAndRouteControlNames.substring(rolesAndRouteControlNames.indexOf("::") + 2,
                            rolesAndRouteControlNames.length());
                }
                else
                {
                    roleName = rolesAndRouteControlNames;
                }

                // On a role change, the finished group is stored and i is stepped back, so the
                // same entry is processed again as the first of the new role. previousRole already
                // holds the new role by then, so the else branch runs.
                if (previousRole != null && !previousRole.equals(roleName))
                {
                    // Role changed: store the merged entry and revisit this element for the new role.
                    Map<String, List<String>> tempHoldMap = new HashMap<String, List<String>>();
                    if (!Util.isEmpty(mergedMap))
                    {
                        i--;
                        tempHoldMap.putAll(mergedMap);
                        mergedMap.clear();
                        mergedMap = null;
                        routeControlList = null;
                    }

                    newRoles = populateList(newRoles, tempHoldMap);
                }
                else
                {
                    routeControlList = createRouteControlList(routeControlName, routeControlList);
                    mergedMap = createMergedList(mergedMap, roleName, routeControlName, routeControlList);
                    // The last entry flushes its group here, since no later role change will do
                    // it.
                    if (i == sizeOfList - 1)
                    {
                        newRoles = populateList(newRoles, mergedMap);
                    }

                }
                previousRole = roleName;
            }
        }
        if (log.isInfoEnabled())
        {
            log.info("newRoles: " + newRoles);
        }

        return newRoles;
    }

    private List<String> getFormattedRouteControls(List<Map<String, Object>> rolesAndRouteControlList)
    {
        // Extracts the RTE_CNTL_PROFILE values; null input or an empty list gives null.
        List formattedRouteControlList = null;
        if (!Util.isEmpty(rolesAndRouteControlList))
        {
            formattedRouteControlList = new ArrayList<String>();
            for (Map routeControlsMap : rolesAndRouteControlList)
            {
                formattedRouteControlList.add((String) routeControlsMap.get(KEY_RTE_CNTL_PROFILE));
            }
        }
        return formattedRouteControlList;
    }

    private List<Map<String, List<String>>> populateList(List<Map<String, List<String>>> newList, Map<String, List<String>> finalRoleMap)
    {
        // An empty list is replaced by a new one, so callers use the returned list.
        if (Util.isEmpty(newList))
        {
            newList = new ArrayList<Map<String, List<String>>>();
        }
        newList.add(finalRoleMap);
        return newList;
    }

    public Map<String, List<String>> createMergedList(Map<String, List<String>> roleMap, String roleName, String routeControlName,
            List<String> routeControlList)
    {
        // A null map is created here, which starts a new group after a role change has set
        // mergedMap to null.
        if (null == roleMap)
        {
            roleMap = new HashMap();
        }
        roleMap.put(roleName, routeControlList);
        return roleMap;
    }

    private List<String> createRouteControlList(String routeControlName, List<String> routeControlList)
    {
        // Blank route control names are not added, so a bare role keeps an empty list.
        if (null == routeControlList)
        {
            routeControlList = new ArrayList<String>();
        }
        if (!Util.isEmpty(routeControlName))
        {
            routeControlList.add(routeControlName);
        }
        return routeControlList;
    }

    /**
     * If the given object is not a list, create one and add the object to the list. If the object is
     * null, return null.
     */
    @SuppressWarnings("unchecked")
    private static List asList(final Object o)
    {
        // A List is returned as the same object, so changes to it affect the caller's value, and
        // null stays null.
        List list = null;
        if (null != o)
        {
            if (o instanceof List)
            {
                list = (List) o;
            }
            else
            {
                list = new ArrayList();
                list.add(o);
            }
        }
        return list;
    }

    /**
     * Expand all simplified ID type fields.
     */
    private void expandSimplifiedIds(Map<String, Object> obj, Map<String, HashMap<String, Item.Operation>> ops)
    {
        // Turns shorthand keys into IDTypes maps. "IDTypes_T1" = true declares type T1, and
        // "IDTypes_T1_A1" = "v" adds attribute A1 with value "v", giving [{IDType:T1,
        // Attributes:[{AttributeName:A1, AttributeValue:v}]}]. A type key with a value other than
        // "true" is dropped.
        final String PREFIX = "IDTypes";
        final String FIELD_IDTYPE = "IDType";
        final String FIELD_ATTRS = "Attributes";

        /* First find types. Key is type name, value is the ID object map. */
        Map idsByType = new HashMap();
        List toRemove = new ArrayList();

        for (Map.Entry entry : obj.entrySet())
        {
            String key = (String) entry.getKey();
            if (key.startsWith(PREFIX) && key.contains("_"))
            {
                String[] parts = key.split("_");
                // Only two or three parts are allowed, so a type or attribute name containing '_'
                // is rejected.
                if (2 != parts.length && 3 != parts.length)
                {
                    throw new ConnectorException("Incorrect format for IDTypes: " + key);
                }

                String idType = parts[1];
                String attrName = null;
                if (parts.length > 2)
                {
                    attrName = parts[2];
                }
                Object attrVal = entry.getValue();
                // A null type value is treated like true and declares the type.
                if (null == attrName && null != attrVal && !"true".equalsIgnoreCase(attrVal.toString()))
                {
                    if (log.isInfoEnabled())
                    {
                        log.info("Found ID type " + idType + " without attribute/value set to false - ignoring.");
                    }

                    toRemove.add(key);
                }
                else
                {
                    if (log.isInfoEnabled())
                    {
                        log.info("Expanding ID - " + key + " = " + attrVal);
                    }

                    Map idObj = (Map) idsByType.get(idType);
                    if (null == idObj)
                    {
                        idObj = new HashMap();
                        idObj.put(FIELD_IDTYPE, idType);
                        idsByType.put(idType, idObj);
                    }

                    if (null != attrName)
                    {
                        List oprAliasField = (List) idObj.get(FIELD_ATTRS);
                        if (null == oprAliasField)
                        {
                            oprAliasField = new ArrayList();
                            idObj.put(FIELD_ATTRS, oprAliasField);
                        }
                        Map keyVal = new HashMap();
                        keyVal.put("AttributeName", attrName);
                        keyVal.put("AttributeValue", attrVal);
                        oprAliasField.add(keyVal);
                    }
                    toRemove.add(key);
                }
            }
        }

        if (!idsByType.isEmpty())
        {
            List operalias = new ArrayList();
            obj.put("IDTypes", operalias);
            for (Object object : idsByType.values())
            {
                Map idObj = (Map) object;
                operalias.add(idObj);
            }

            log.info("IDTypes expanded to " + operalias);
        }

        // Keys are removed after the loop, so the map is not changed while its entry set is being
        // iterated.
        for (Object remove : toRemove)
        {
            obj.remove(remove);
        }
    }

    /**
     * Expand all simplified email address fields.
     */
    private void expandSimplifiedEmails(Map<String, Object> obj, Map<String, HashMap<String, Item.Operation>> ops)

    {
        // Turns shorthand keys into EmailAddresses maps. "EmailAddresses_T1" holds an address of
        // type T1, and "EmailAddresses_T1_primary" holds either a Boolean primary flag for type T1
        // or an address that is itself primary. Example: {EmailAddresses_T1: "v1",
        // EmailAddresses_T1_primary: true} gives [{EmailAddress:v1, EmailType:T1,
        // PrimaryEmail:true}].
        final String PREFIX = "EmailAddresses";
        final String PRIMARY = "primary";

        Map primaryByAddr = new HashMap();
        Map primaryByType = new HashMap();
        Map typeByAddr = new HashMap();
        List toRemove = new ArrayList();

        for (Map.Entry entry : obj.entrySet())
        {
            String key = (String) entry.getKey();
            if (key.startsWith(PREFIX) && key.contains("_"))
            {
                String[] parts = key.split("_");
                if (2 != parts.length && 3 != parts.length)
                {
                    throw new ConnectorException("Incorrect format for EmailAddresses: " + key);
                }

                String emailType = parts[1];
                boolean hasPrimarySuffix = false;
                if (parts.length > 2)
                {
                    String primary = parts[2];
                    if (!PRIMARY.equals(primary))
                    {
                        throw new ConnectorException("Incorrect value for primary: " + primary);
                    }
                    else
                    {
                        hasPrimarySuffix = true;
                    }
                }
                Object attrVal = entry.getValue();

                if (log.isInfoEnabled())
                {
                    log.info("Expanding email address - " + key + " = " + attrVal);
                }

                if (attrVal instanceof Boolean)
                {
                    if (!hasPrimarySuffix)
                    {
                        throw new ConnectorException("Unexpected boolean value for non-primary field: " + key);
                    }

                    // Only one Boolean flag is allowed per type.
                    Object current = primaryByType.get(emailType);
                    if (null != current)
                    {
                        throw new ConnectorException("Can only specify primary=true/false for one email address per-type:" + key);
                    }

                    if (log.isInfoEnabled())
                    {
                        log.info("Found primary flag for type " + emailType);
                    }

                    primaryByType.put(emailType, (Boolean) attrVal);
                }
                else if (null != attrVal)
                {
                    String email = (String) attrVal;

                    /* An address given with a primary suffix is marked primary. */
                    if (hasPrimarySuffix)
                    {
                        if (log.isInfoEnabled())
                        {
                            log.info("Found primary suffix for email " + email);
                        }

                        primaryByAddr.put(email, hasPrimarySuffix);
                    }

                    // Addresses are keyed by their text, so an address given under two types keeps
                    // the type seen last.
                    typeByAddr.put(email, emailType);
                }
                toRemove.add(key);
            }
        }

        /* Now build up the list of email addresses using the type info we have found. */
        if (!typeByAddr.isEmpty())
        {
            List emailAddresses = new ArrayList();
            obj.put("EmailAddresses", emailAddresses);

            for (Object obje : typeByAddr.entrySet())
            {
                Map.Entry addrAndType = (Map.Entry) obje;
                String email = (String) addrAndType.getKey();
                String type = (String) addrAndType.getValue();
                boolean primary = false;
                // An address-level primary mark takes precedence over the type flag. With neither,
                // the address is not primary.
                Boolean addrIsPrimary = (Boolean) primaryByAddr.get(email);
                if (null != addrIsPrimary)
                {
                    primary = addrIsPrimary;
                }
                else
                {
                    Boolean typeIsPrimary = (Boolean) primaryByType.get(type);
                    if (null != typeIsPrimary)
                    {
                        primary = typeIsPrimary;
                    }
                }

                Map emailObj = new HashMap();
                emailObj.put("EmailAddress", email);
                emailObj.put("EmailType", type);
                emailObj.put("PrimaryEmail", primary);
                emailAddresses.add(emailObj);
            }

            if (log.isInfoEnabled())
            {
                log.info("EmailAddresses expanded to " + emailAddresses);
            }
        }

        for (Object remove : toRemove)
        {
            obj.remove(remove);
        }
    }

	/**
	 * Create a user in PeopleSoft
	 */
	public Result create(String accountID, List<Item> items) throws ConnectorException, ObjectAlreadyExistsException,
	UnsupportedOperationException {
		
		// Creates an account: connects if needed, converts the items to an attribute map while
		// validating role lists, creates and fills the object through createMap, then reads it
		// back for the result. Only the account type is supported, and the session is closed at
		// the end.
		_exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.CREATE;
		Result result = new Result(Result.Status.Committed);	

		Map<String, Object> mapObj = null;
		// role assignment options
		HashMap<String, HashMap <String, Item.Operation>> options = new HashMap<String, HashMap <String, Item.Operation>>();
		List<String> oldRoleList = null;
		try {
			if (!"account".equals(getObjectType())) {
				throw new ConnectorException(
						"Group Provisioning operation is not supported ");
			}
			
			if (null == _oAPI) {
				configure(objectType, this.config);
				Method pingMethod = this.connectToServer();
				// A fresh session needs the account CI initialized here, because configure and
				// connect do not do it.
				this.initializeCI(pingMethod, this.config.getTypedAttribute("componentInterface", this.objectType));
			}
			LoggerUtil.setOperation(LoggerUtil.opCreate);
			
			if (items != null) {
				String identityAttribute = schema.getIdentityAttribute();
				// Change the list of items to map
				Map<String, Object> mapInput = attributesToMap(items, options, identityAttribute, accountID, oldRoleList, Request.Operation.Create);
				mapObj = this.createMap(mapInput, accountID);
			}	
			
			// The read-back runs with CREATE still set as the operation type.
			mapObj = read(accountID);
			if (null != mapObj) {
				result.setObject(mapObj);
				if (log.isDebugEnabled()) {
					log.debug("Refreshing identity done " + accountID );
				}
			}
		}
		catch (ConnectorException cEx) {
			if (log.isErrorEnabled()) log.error("Create Operation failed due to exception", cEx);
			throw cEx;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("Create Operation failed due to exception", ex);
			// Exceptions other than ConnectorException may become a Retry result. Unretryable ones
			// go through errorHandler, which rethrows.
			if (shouldRetry(ex,null)) {
                return new Result( Result.Status.Retry );
            } 
			this.errorHandler (new ConnectorException(ex));
		}
		finally {
			// close the session
			this.close();
		}
		return result;
	}
	
	/*
	 * Delete a user in PeopleSoft
	 */
	public Result delete(String nativeIdentitifier , Map<String, Object> attributes) throws ConnectorException, ObjectAlreadyExistsException,UnsupportedOperationException {

		// Deletes through deleteMap. A null identity commits without any delete call.
		_exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.DELETE;
		Result result = new Result(Result.Status.Committed);
		try {
			if (null == _oAPI) {
				configure(objectType, this.config);
				Method pingMethod = this.connectToServer();
				this.initializeCI(pingMethod, this.config.getTypedAttribute("componentInterface", this.objectType));
			}
			LoggerUtil.setOperation(LoggerUtil.opDelete);
			if ((nativeIdentitifier != null) ) {
				this.deleteMap(nativeIdentitifier) ;
			}	
		}
		catch (ConnectorException cEx) {
			if (log.isErrorEnabled()) log.error("Delete User Failed due to exception", cEx);
			throw cEx;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("Delete User Failed due to exception", ex);
			// Retryable failures return Retry, and others are wrapped.
			if (shouldRetry(ex,null)) {
                return new Result( Result.Status.Retry );
            } 
			throw new ConnectorException(ex);
		}
		finally {
			this.close();
		}
		return result;
	}
	
	/*
	 * Deletes the user from PeopleSoft
	 */
	
	public void deleteMap(String nativeIdentitifer) throws ConnectorException, ObjectNotFoundException {
		
		// Deletes through a separate CI named by deleteComponentInterface, falling back to _ci
		// when that CI's handle cannot be obtained. The delete CI is loaded by identity and then
		// saved, and a missing object or a failed save goes to errorHandler.
		if(log.isDebugEnabled()){ 
			log.debug("delete(): nativeIdentitifer " + nativeIdentitifer);
		}
		boolean throwExceptionDirectly = false;
		
		if ( null == nativeIdentitifer) 
				throw new IllegalArgumentException( "nativeIdentitifier is null");
				
		PeopleSoft.ComponentInterface deleteCI = null;
		String deleteCIName = this.config.getTypedAttribute("deleteComponentInterface", this.objectType);
		
        // Without a configured delete CI, the request fails before any session call.
        if ( null == deleteCIName )
            { 
                throwExceptionDirectly = true;
                throw new ConnectorException("specify deleteCIName for delete operation.");
            }
        
		if (null != deleteCIName) {
			PeopleSoft psft = new PeopleSoft(_stub);
			Object objParams[] = { deleteCIName };
			Class clsParams[] = { String.class };
			try {
				Method getCIMethod = _oSession.getMethod("getCompIntfc", clsParams);
				Object objCI = getCIMethod.invoke(_sessObject, objParams);
				if (log.isInfoEnabled()) log.info("CI " + objCI);
				if (objCI != null) {
					if (log.isDebugEnabled())
						log.debug("got the handle to  " + objCI);
					deleteCI = psft.getComponentInterface(objCI);
				} else {
					// using default CI
					deleteCI = _ci;
					if(log.isDebugEnabled())
						log.debug("did not get the handle using the default 1 " + deleteCI);
				}
			} catch (Exception ex) {
				// called in the same try .. catch blocks like delete();
				if (log.isErrorEnabled()) log.error("Delete Component Interface Failed due to exception", ex);
				throw new ConnectorException(ex);
			}
		}	
		try {
			
			Map<String, Object> attrMap = new HashMap<String, Object>();
			attrMap.put(this.getIdentityAttribute(), nativeIdentitifer);
			mapAttVal.putAll(attrMap);
			// The get keys are cached under _ciName, as with setGetKeys(ci, map).
			setGetKeys (deleteCI, attrMap );
		
			
			boolean getDelUser = deleteCI.get();
			if ( getDelUser ) {
				if (log.isDebugEnabled())
					{
					log.debug("deleting the user :" + nativeIdentitifer);
					}
				// The delete CI is saved once the object is loaded.
				boolean b = deleteCI.save();
				if (!b)
					{
					this.errorHandler();
					} else {
						if (log.isDebugEnabled())
							log.debug("User account with Native ID :" + nativeIdentitifer + " deleted successfully");
					}
			} else {
				if (log.isErrorEnabled()) log.error("User to be deleted with nativeID : " + nativeIdentitifer + " doesn't exist");
				this.errorHandler ();

			}
		}catch (ConnectorException peoplesoftExp) {
			
			if ( throwExceptionDirectly ) {
                    throw peoplesoftExp;
                } else {	
				this.errorHandler(peoplesoftExp);
                }
		}
		finally {
			this.resetCI();
		}
	}
	
	
	/*
	 * Update Operation for user in PeopleSoft
	 */
	
	public Result update(String nativeID, List<Item> attributes) throws ConnectorException,
    ObjectAlreadyExistsException, UnsupportedOperationException {
		
		Map<String, Object> attsCIMap = null;
		// Reads the object first to learn its current roleNames, which drive role validation and
		// the split into add, modify and remove. It then updates and reads again for the result.
		_exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.UPDATE;
		Result result = new Result(Result.Status.Committed);
		
		// role assignment options
		HashMap<String, HashMap <String, Item.Operation>> options = new HashMap<String, HashMap <String, Item.Operation>>();
		List<String> oldRoleList = null;
		try {
			if (null == _oAPI) {
				configure(objectType, this.config);
				Method pingMethod = this.connectToServer();
				this.initializeCI(pingMethod, this.config.getTypedAttribute("componentInterface", this.objectType));
			}
			
			LoggerUtil.setOperation(LoggerUtil.opModify);

			// existing roles of the user
			attsCIMap = read(nativeID);
			// roleNames comes from buildResourceObjects and may hold "role::profile" entries.
			Object objroleList = attsCIMap.get("roleNames");
			if ((null != objroleList) && (objroleList instanceof List<?>))
			{
				oldRoleList = new ArrayList<String> ();
				oldRoleList = (List)objroleList;
			}
			if (attributes != null) {
				String identityAttribute = schema.getIdentityAttribute();
				Map<String, Object> mapInput = attributesToMap(attributes, options, identityAttribute, nativeID, oldRoleList, Request.Operation.Update);
				updateMap(mapInput, options, nativeID);
			}
			attsCIMap = read(nativeID);
			if (null != attsCIMap) {
				result.setObject(attsCIMap);
				if (log.isDebugEnabled()) log.debug("Refreshing identity done" + nativeID );
			}
		}
		catch (ConnectorException cEx) {
			if (log.isErrorEnabled()) log.error("User to be updated with nativeID : " + nativeID + " caught exception", cEx);
			// Unlike create, a retryable ConnectorException here also returns Retry.
			if (shouldRetry(cEx,null)) {
                return new Result( Result.Status.Retry );
            } 
			throw cEx;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("User to be updated with nativeID : " + nativeID + " caught exception", ex);
			if (shouldRetry(ex,null)) {
                return new Result( Result.Status.Retry );
            } 
			this.errorHandler(new ConnectorException(ex));
		}
		finally {
			this.close();
		}
		return result;
	}
	
	
	public Result setPassword(String nativeIdentitifier, String newPassword,
	        String oldPassword, Date expireDate, Map<String, Object> options)
	        throws ConnectorException, ObjectNotFoundException, UnsupportedOperationException {
		
		// Only an administrator reset is supported, so a non-empty old password is rejected before
		// connecting.
		_exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.SET_PASSWORD;
		Result result = new Result(Result.Status.Committed);
		// Only an administrator's set, without the current password, is made
		if (null != oldPassword && !oldPassword.isEmpty())
			throw new UnsupportedOperationException("A password change with the current password is not supported");
		try {
			Method pingMethod = null;
			
			if (null == _oAPI) {
				configure(objectType, this.config);
				pingMethod = connectToServer();
				initializeCI(pingMethod, this.config.getTypedAttribute("componentInterface", this.objectType));
			}
			
			// Password is blank for a administrator to set the password for an employee
			if (null == oldPassword || oldPassword.isEmpty()) {
				
				String identityAttribute = schema.getIdentityAttribute();
				Map splPasswordMap = new HashMap();
				splPasswordMap.put(identityAttribute, nativeIdentitifier);
				
				// base PeopleTools version, e.g. 8.55
				String[] versionArray = _peopleSoftVersion.split("\\.");
				double peopletoolVersion = 0;
				if (!Util.isEmpty(versionArray))
				{
					String peopleSoftBaseVersion = versionArray[0] + "." + versionArray[1];             
					peopletoolVersion = Double.parseDouble(peopleSoftBaseVersion);       
				}
				/* PeopleSoft administrator can set the password directly for any user*/
				if (peopletoolVersion >= 8.55 && null != _ci)
				{
					/* CHANGE_PWD_BTN property exists only in PeopleSoft version 8.55 and above*/             
					try
					{
						// Probes for the property. If it is missing, the thrown message holds
						// "Could not find property info for:" and ChangePassword is used instead;
						// any other failure aborts.
						_ci.getPropertyInfoByName("CHANGE_PWD_BTN");
						splPasswordMap.put("CHANGE_PWD_BTN", "Y");
						if(log.isDebugEnabled())
							log.debug("Set Password operation is using CHANGE_PWD_BTN property for user: " + nativeIdentitifier);
					}
					// Without CHANGE_PWD_BTN the ChangePassword property
					// is set before the Password property
					catch (ConnectorException ex)
					{
						if(ex.toString().contains("Could not find property info for:") == true)
						{
							_ci.getPropertyInfoByName("ChangePassword");
							splPasswordMap.put("ChangePassword", "Y");
							if(log.isDebugEnabled())
								log.debug("Set Password operation is using ChangePassword property for user: " + nativeIdentitifier);
						}
						else
						{
							if (log.isErrorEnabled()) 
								log.error("User to be password set with nativeID : " + nativeIdentitifier + " caught exception", ex);
							throw new ConnectorException("Set Password operation for user: " + nativeIdentitifier +" fails with exception " + ex.getMessage());
						}
					}
				} // end Peoplesoft Tools version 8.55
				
				// The password goes in as the Password and ConfirmPassword properties, not under
				// "password". modAttributesValue therefore sets them as plain properties and does
				// not call SetPassword.
				splPasswordMap.put("Password", newPassword);
				splPasswordMap.put("ConfirmPassword", newPassword);
				Map<String, HashMap <String, Item.Operation>> options1=null;
				updateMap(splPasswordMap, options1, nativeIdentitifier);
				
			}
		} catch (ConnectorException cEx) { 
			if (log.isErrorEnabled()) log.error("Error while setting password with nativeID : " + nativeIdentitifier, cEx);
			if (shouldRetry(cEx,null)) { 
                return new Result( Result.Status.Retry );
            } 
			throw cEx;
		}catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("User to be password set with nativeID : " + nativeIdentitifier + " caught exception", ex);
			if (shouldRetry(ex,null)) {
                return new Result( Result.Status.Retry );
            } 
			throw new ConnectorException("Set Password operation for user: " + nativeIdentitifier +" fails with exception " + ex.getMessage());
		} finally {
			this.close();
		}
		return result;
    	
	}
	
	/*
	 * Creates the user in PeopleSoft from the attribute-value pairs
	 */
	
	private Map<String, Object> createMap (Map<String, Object> attsCIMap, String ConnectorUser) throws ObjectAlreadyExistsException , ConnectorException{
		// Creates the object on _ci: expands shorthand attributes, enables interactive mode and
		// history access, sets the create keys, and calls create. It then sets the remaining
		// attributes and saves through modAttributesValue. A failed create goes to errorHandler.
		if(null==attsCIMap) throw new ConnectorException("No Data (Attribute - value pairs) for creating user profile");
		
		expandSimplifiedAttributes(attsCIMap,null);
		
		try {
			mapAttVal.putAll(attsCIMap);
			
			_ci.setInteractiveMode( true );
			_ci.setGetHistoryItems( true );
			_ci.setEditHistoryItems( true );
			
			// set the create key values
			PeopleSoft.PropertyInfoCollection createKeys = _ci.getCreateKeyInfoCollection();
			// Create keys must be present, since a null value throws. They are removed from the
			// map so they are not set a second time as ordinary attributes.
			setKeyValues (createKeys, attsCIMap, false, true);
			
			boolean created = _ci.create();
			if (!created)
				this.errorHandler();
			
			// Create mode makes collection values be inserted as new items.
			Boolean setAttr = modAttributesValue(attsCIMap, null,Request.Operation.Create, ConnectorUser) ;
			if ((setAttr == null) || (! setAttr.booleanValue()))
				return null;
				
			
		}
		catch (ConnectorException psSpecEx) {
			this.errorHandler(psSpecEx);
		}
		finally {
			this.resetCI();
		}
		return mapAttVal;
	}
	
	private Map<String, List<String>> getValidatedRoleList(List<Item> attributes, List<String> oldRoleList, Request.Operation opr ) 
	{
		// Builds the add, remove, set, modify and existing role lists from the request items,
		// validates them, and stores all five in _validatedMap for setRolesAndRouteControl.
		// Example: existing ["R1::P1"] and add ["R1::P2"] move R1::P2 from the add list to the
		// modify list, so P2 is added to the role the user already has.
		List<String> addRoleList =new ArrayList<String> ();
		List<String> removeRoleList =new ArrayList<String> ();
		List<String> modifyRoleList =new ArrayList<String> ();
		List<String> setRoleList =new ArrayList<String> ();
		List<String> addListToValidate = null;
		if (null == oldRoleList)
			oldRoleList = new ArrayList<String> ();
		createRoleLists (attributes, addRoleList, removeRoleList, oldRoleList, setRoleList, opr);
		if (log.isDebugEnabled())
		{
			log.debug ("Role lists before validation.......");
			log.debug ("Add role list is " + addRoleList);
			log.debug ("Remove role list is " + removeRoleList);
			log.debug ("Old role list is " + oldRoleList);
			log.debug ("set role list is " + setRoleList);
			log.debug ("modify role list is " + modifyRoleList);
		}
		// Validation checks additions and set entries together against removals and existing
		// roles.
		addListToValidate = getModifiedAddList(addRoleList,setRoleList);
		validateRoleLists (addListToValidate, removeRoleList,oldRoleList);
		if (log.isDebugEnabled())
		{
			log.debug ("Role lists after validation.......");
			log.debug ("Add role lis is " + addRoleList);
			log.debug ("Remove role lis is " + removeRoleList);
			log.debug ("Old role list is " + oldRoleList);
			log.debug ("set role list is " + setRoleList);
			log.debug ("modify role list is " + modifyRoleList);
		}
		createModifyRoleList(addRoleList, modifyRoleList,oldRoleList);
		_validatedMap.put("addRoleList", addRoleList);
		_validatedMap.put("removeRoleList", removeRoleList);
		_validatedMap.put("existRoleList", oldRoleList);
		_validatedMap.put("modifyRoleList", modifyRoleList);
		_validatedMap.put("setRoleList", setRoleList);
		return _validatedMap;
	}

	
    /**
     * This method identifies the addlist from given input.
     *
     *
     * @param addRoleList refers all role list
     * @param setRoleList refers roles which are to be added when set roles present in the input
     * @return rolelist refers list of roles to be added
     *
     **/
    public List<String> getModifiedAddList(List<String> addRoleList, List<String> setRoleList) {
        // Joins the add and set entries. When the add list is empty, the result is empty even if
        // set entries exist.
        List<String> modifiedAddList = new ArrayList<String>();

        if (!Util.isEmpty(addRoleList) && !Util.isEmpty(setRoleList)) {
            modifiedAddList.addAll(addRoleList);
            modifiedAddList.addAll(setRoleList);
        } else if (!Util.isEmpty(addRoleList)) {
            modifiedAddList.addAll(addRoleList);
        }

        return modifiedAddList;
    }

    // Moves each added entry whose role part is already assigned into the modify list. Example:
    // existing ["R1::P1"] and add ["R1::P2", "R2"] give modify ["R1::P2"] and add ["R2"].
    public void createModifyRoleList(List<String> addRoleList, List<String> modifyRoleList, List<String> oldRoleList) {
        String roleValueInRequest, roleOrRouteName, roleOrRouteNameInOldRoleList;

        if (!Util.isEmpty(oldRoleList) && !Util.isEmpty(addRoleList)) {
            for (Iterator it = addRoleList.iterator(); it.hasNext(); ) {
                roleValueInRequest = (String) it.next();
                roleOrRouteName = getRoleNameFromValue(roleValueInRequest);

                for (Iterator oldIt = oldRoleList.iterator(); oldIt.hasNext(); ) {
                    roleOrRouteNameInOldRoleList = getRoleNameFromValue((String) oldIt.next());

                    if (roleOrRouteName.equals(roleOrRouteNameInOldRoleList)) {
                        modifyRoleList.add(roleValueInRequest);
                        break;
                    }
                }
            }

            if (!Util.isEmpty(modifyRoleList)) {
                addRoleList.removeAll(modifyRoleList);
            }

        }

    }

    /**
     *  If role value is role_name::routecontrol_id then after removal of ::routecontrol_id returns role name for a given roleRouteControl
     *
     * @param roleRouteControlName  refers role value's like roleName or roleName::routeControlName.
     *
     **/
    public String getRoleNameFromValue(String roleRouteControlName) {
        // Returns the text before the first "::", or the whole value: "R1::P1" gives "R1".
        String roleName = roleRouteControlName;

        if (roleName.contains("::")) {
            roleName = roleName.substring(0, roleName.indexOf("::"));
        }

        return roleName;

    }

    /**
     *  Validate role or routecontrol role add, remove and duplicate assignments
     *
     **/
    private void validateRoleLists(List<String> addRoleList, List<String> removeRoleList, List<String> oldRoleList)
            throws ConnectorException {

        // Checks all additions and removals and throws one ConnectorException carrying the last
        // problem found. The problems are a bare role next to its "role::" form, a role already
        // assigned, adding what is removed in the same request, or removing what the user does not
        // have.
        String error = null;

        if (!Util.isEmpty(addRoleList)) {
            for (Iterator it = addRoleList.iterator(); it.hasNext(); ) {
                String addRole = (String) it.next();
                if (!addRole.contains("::")) {
                    String addRolesString = addRoleList.toString();
                    // The check runs on the list's text, so "R1" is flagged when that text
                    // contains "R1::".
                    if (addRolesString.contains(addRole + "::")) {
                        error = "Error: Invalid Request: Duplicate assignments." + "\n" + "Possible Causes: You are trying to assign role and role::route control, which includes common role." + "\n" + "Possible Solution: If you want to assign only role you can choose only role from entitlements or if you want to assign role along with route control you can use role::routecontrol from entitlements.";
                    }
                }

                if (!Util.isEmpty(oldRoleList)) {
                    if (oldRoleList.contains(addRole)) {
                        error = "Error: Invalid Request: Duplicate assignments." + "\n" + "Possible Causes: You are trying to assign role or role::routecontrol which is already assigned to user." + "\n" + "Possible Solution: Check your request and assign appropriate role or role::routecontrol.";
                    } else if (oldRoleList.toString().contains(addRole + "::")) {
                        error = "Error: Invalid Request: Duplicate assignments." + "\n" + "Possible Causes: You are trying to assign role or role::routecontrol which is already assigned to user." + "\n" + "Possible Solution: Check your request and assign appropriate role or role::routecontrol.";
                    }
                }

                if (!Util.isEmpty(removeRoleList)) {
                    if (removeRoleList.contains(addRole)) {
                        error = "Error: Invalid Request" + "\n" + "Possible Causes: You are trying to assign and remove same role or role::routecontrol in single request." + "\n" + "Possible Solution: Check your request and update assignments.";
                    } else if (removeRoleList.toString().contains(addRole + "::")) {
                        error = "Error: Invalid Request" + "\n" + "Possible Causes: You are trying to assign or remove same role or role::routecontrol in single request." + "\n" + "Possible Solution: Check your request and update assignments.";
                    } else if (addRole.contains("::")) {
                        for (Iterator itRem = removeRoleList.iterator(); itRem.hasNext(); ) {
                            String removeRole = (String) itRem.next();
                            if (!removeRole.contains("::")) {
                                if (removeRole.toString().contains(addRole.substring(0, addRole.indexOf("::")))) {
                                    error = "Error: Invalid Request" + "\n" + "Possible Causes: You are trying to assign or remove same role or role::routecontrol in single request." + "\n" + "Possible Solution: Check your request and update assignments.";
                                }
                            }
                        }
                    }
                }

            }
        }

        if (!Util.isEmpty(removeRoleList) && !Util.isEmpty(oldRoleList)) {
            for (Iterator it = removeRoleList.iterator(); it.hasNext(); ) {
                String removeRole = (String) it.next();

                // A removal that matches no existing entry exactly is rejected.
                if (!oldRoleList.contains(removeRole)) {
                    error = "Error: Invalid Request" + "\n" + "Possible Causes: You are trying to remove role or role::routecontrol which is not assigned to user." + "\n" + "Possible Solution: Check your request and update assignments.";
                }

            }

        }

        if (Util.isNotNullOrEmpty(error)) {
            throw new ConnectorException(error);
        }
    }

    private void logClassLoaderName() {
        // Logs the context class loader, so the log shows which loader supplies the PeopleSoft
        // classes.
        log.info("Classloader name is: " + Thread.currentThread().getContextClassLoader().getClass().getName());
    }

    private void logJarPathsForApplication(ConnectorConfig connectorConfig) {
        // Logs the configured jar locations and connector class path, when set, to show which
        // PeopleSoft jars are in use.
        String jar_location = connectorConfig.getString("jar_locations");

        if (null != jar_location) {
            log.info("Configuration 'jar_location' configured  to value: '" + jar_location + "'");
        }

        List connectorClassPath = Util.otolForNonCSVList(connectorConfig.getAttribute("connector-classpath"));

        if (null != connectorClassPath) {
            log.info("Configuration 'connector-classpath' configured  to value: '" + connectorClassPath + "'");
        }
    }

    // Sorts roleNames items by operation. Add values go to the add list and Remove values to the
    // remove list. Set values go to the set list, after all existing roles have been put on the
    // remove list once. Add and Set on roleNames in one request throw, as do add plus remove on
    // create. Other attributes are ignored.
    private Map<String, Object> createRoleLists(List<Item> items, List<String> addRoleList,
                                                List<String> removeRoleList, List<String> oldRoleList,
                                                List<String> setRoleList, Request.Operation opr) {

        // initialize variables
        int sizeOfItems = (null != items) ? items.size() : 0, count = 0;
        Map<String,Object> roleMap = new HashMap<String,Object>();
        boolean isAddAttribute = false;
        boolean isSetAttribute = false;

        if (null != items && sizeOfItems > 0) {
            for (Item item : items) {
                Item.Operation op = item.getOperation();
                Object value = item.getValue();
                String attributeName = item.getName();

                if (attributeName.equals("roleNames")) {
                    switch (op) {
                        case Add:
                            if (isSetAttribute) {
                                throw new ConnectorException("Set and Add request for same attribute not supported.");
                            } else {
                                isAddAttribute = true;
                            }
                            populateList(addRoleList, value);
                            break;
                        case Remove:
                            populateList(removeRoleList, value);

                            break;
                        case Set:
                            if (isAddAttribute) {
                                throw new ConnectorException("Set and Add request for same attribute not supported.");
                            } else {
                                isSetAttribute = true;
                            }

                            // The count guard copies the existing roles only for the first Set
                            // item.
                            if (count < 1) {
                                if (!Util.isEmpty(oldRoleList)) {
                                    removeRoleList.addAll(oldRoleList);
                                }
                                count++;
                            }

                            populateList(setRoleList, value);


                            break;
                        default:
                            throw new ConnectorException("Unknown operation for " + item.getName() + ": " + item.getOperation());
                    }
                }
            }
        }

        // Validate add and remove operation for same attribute for create request
        if (opr == Request.Operation.Create && (!Util.isEmpty(addRoleList) && !Util.isEmpty(removeRoleList))) {
            throw new ConnectorException("Add and remove operation for same attribute is not suppororted for create operation.");
        }

        if (!Util.isEmpty(addRoleList)) {
            roleMap.put("addRoleList", addRoleList);
        }

        if (!Util.isEmpty(removeRoleList)) {
            roleMap.put("removeRoleList", removeRoleList);
        }

        return roleMap;
    }

    // Appends a String or every element of a List; null and other types add nothing.
    private void populateList(List<String> list, Object value) {
        List tempList = new ArrayList();

        if (null != value) {

            if (value instanceof String) {
                tempList.add((String) value);
            } else if (value instanceof List) {
                tempList.addAll((List) value);
            }

            if (log.isDebugEnabled()) { log.debug("Temporary list to add is " + tempList); }

            list.addAll(tempList);

            if (log.isDebugEnabled()) { log.debug("Finally the list to be returned is " + list); }
        }
    }

    private Map<String, Object> attributesToMap(List<Item> items, HashMap<String, HashMap<String, Item.Operation>> options, String identityAttr, String nativeId, List<String> oldRoleList,
                                                Request.Operation opr)
            throws ConnectorException {
        // Builds the attribute map and the per-value options from the request items, then
        // validates the role lists. Repeated names merge their values into one list and their
        // options into one map keyed by value text. Example: roleNames Add "A" and Add "B" give
        // map roleNames ["A","B"] and options roleNames {A:Add, B:Add}. Returns null when there
        // are no items.
        Map map = null;

        if ((null != items) && !items.isEmpty()) {
            map = new HashMap();
            for (Item item : items) {
                String attrName = item.getName();
                Object value = item.getValue();

                // Map *password* to password
                if (attrName.equalsIgnoreCase("*password*")) {
                    // The *password* item becomes "password", the key modAttributesValue looks
                    // for.
                    attrName = "password";
                }

                // A first value of null counts as absent, so the next item with that name replaces
                // it.
                if (map.get(attrName) == null) {
                    map.put(attrName, value);
                } else {
                    // attribute seen before: collect the existing values and the new one into a list
                    List combinedValues = new ArrayList();
                    Object tempAllValue = map.get(attrName);
                    List valueFromMap = asList(tempAllValue);
                    for (Object eachValue : valueFromMap) {
                        if (eachValue instanceof List) {
                            ArrayList eachValueArray = (ArrayList) eachValue;
                            for (Object singleValue : eachValueArray) {
                                combinedValues.add((String) singleValue);
                            }
                        } else {
                            combinedValues.add((String) eachValue);
                        }
                    }
                    combinedValues.add(value);
                    map.put(attrName, combinedValues);
                }
                // now determine which operation to use
                Item.Operation operation = mapOperation(item);
                HashMap mapForSingleEntity = new HashMap();

                if (log.isDebugEnabled()) {
                    if (value == null) {
                        log.debug("Item name <" + attrName + "> for native identity <" + nativeId + ">... doesn't have value and will be set to blank for single valued attribute");
                    }
                }

                // A null value is keyed by "", matching the blank written for a Remove.
                mapForSingleEntity.put((value != null) ? value.toString() : "", operation);

                if (options.get(attrName) == null) {
                    options.put(attrName, mapForSingleEntity);
                } else {
                    HashMap mapForMultipleEntity = new HashMap();
                    mapForMultipleEntity.putAll(options.get(attrName));
                    mapForMultipleEntity.put(value.toString(), operation);
                    options.put(attrName, mapForMultipleEntity);
                }
            }

            // When the items do not carry the identity attribute, it is added from nativeId so get
            // keys can be set. A differing value only produces a warning.
            String existing = (String) map.get(identityAttr);
            if (null != existing) {
                if (!existing.equals(nativeId)) {
                    if (log.isWarnEnabled()) {
                        log.warn("Native identity in plan (" + nativeId + ") does not match attribute (" + existing + ")");
                    }
                }
            } else {
                // not included in values
                map.put(identityAttr, nativeId);
                setOperation(identityAttr, nativeId, Item.Operation.Set);
            }
        }

        // validate the role assignments of the request
        getValidatedRoleList(items, oldRoleList, opr);
        // Role validation runs even without items, so _validatedMap holds empty lists rather than
        // lists left over from an earlier request.
        return map;
    }

    public Item.Operation getOperation(String attrName, Object value) {
        Object[] valueOp = getValueOp(attrName, value, false);
        return ((null != valueOp) ? (Item.Operation) valueOp[1] : null);
    }

    public void setOperation(String attrName, Object value, Item.Operation op) {
        // Note true for "create" means we'll create the attr/value and set
        // op accordingly
        getValueOp(attrName, value, true)[1] = op;
    }

    /**
     * Returns the operation to be carried for "attrName" "attrValue" pair.
     * Creates the pair and sets Operation.Set by default if it doesn't exist
     * and 'create' is true.
     *
     * @param attrName the attribute name
     * @param value    the attribute value
     * @param create   indicates whether a missing Object[value, operation]
     * pair should be created
     * @return the Object[value, operation] pair
     */
    private Object[] getValueOp(String attrName, Object value, boolean create) {
        Object[] valueOp = null;

        Map opsMap = null;

        if ((null == opsMap) && create) {
            opsMap = new HashMap();
        }

        if (null != opsMap) {
            List attrOps = (List) opsMap.get(attrName);

            if ((null == attrOps) && create) {
                attrOps = new ArrayList();

                opsMap.put(attrName, attrOps);
            }

            if (null != attrOps) {
                for (Iterator it = attrOps.iterator(); it.hasNext(); ) {
                    Object[] attrOp = (Object[]) it.next();

                    if (attrOp[0].equals(value)) {
                        valueOp = attrOp;

                        break;
                    }
                }

                if ((null == valueOp) && create) {
                    valueOp = new Object[2];
                    valueOp[0] = value;
                    valueOp[1] = Item.Operation.Set;

                    attrOps.add(valueOp);
                }
            }
        }

        return valueOp;
    }
    
    private Item.Operation mapOperation(Item attrReq)
            throws ConnectorException {
        // Maps each request operation to the same item operation, and any other operation throws.
        // The Set default only seeds the error message.
        Item.Operation updateOp = Item.Operation.Set;

        Item.Operation op = attrReq.getOperation();

        switch (op) {
            case Add:
                updateOp = Item.Operation.Add;

                break;
            case Remove:
                updateOp = Item.Operation.Remove;

                break;
            case Set:
                updateOp = Item.Operation.Set;

                break;
            default:
                throw new ConnectorException("Unknown operation for " + attrReq.getName() + ": " + updateOp);
        }

        return updateOp;
    }

	// Reads identities one at a time. hasNext reads the next identity that exists and holds its
	// map until next hands it out, so repeated hasNext calls read nothing more.
	private class PeopleSoftIterator implements Iterator<Map<String, Object>> {

		private Iterator<String> nativeIdsIterator;
		private Map<String, Object> iteratedObject = null;
		protected String _objectType;

		public PeopleSoftIterator(Iterator<String> idIterator,
				String objectType) {
			this.nativeIdsIterator = idIterator;
			_objectType = objectType;
		}

		public boolean hasNext() {

			if (!Util.isEmpty(this.iteratedObject)) {
				return true;
			}

			boolean foundNextObject = false;

			// Clears the identity shown in log lines before moving on to the next one.
			LoggerUtil.unsetNativeIdentity();

			try {
				foundNextObject = populateObject(foundNextObject);
			} catch (Exception e) {
				if (log.isErrorEnabled())
					log.error("Aggregation failed with exception", e);
				// Any failure while reading ends the iteration with a ConnectorException.
				throw new ConnectorException(e);
			}

			return foundNextObject;
		}

		private boolean populateObject(boolean validObject) {

			String nativeIdentifier;

			// Loops until an identity reads as a non-empty map or the ids run out. Not-found
			// identities and empty results are skipped, with a warning for empty ones.
			while (!validObject) {
				try {
					validObject = this.nativeIdsIterator.hasNext();

					if (validObject) {
						nativeIdentifier = this.nativeIdsIterator.next();
						LoggerUtil.setNativeIdentity(nativeIdentifier);

						// Reading goes through the outer read, so group identities with "::" take
						// the route control path.
						this.iteratedObject = PeopleSoftConnector.this
								.read(nativeIdentifier);

						if (Util.isEmpty(this.iteratedObject)) {
							if (log.isWarnEnabled())
								log.warn(_objectType + " : " + nativeIdentifier
										+ " does not exist ");
							throw new ObjectNotFoundException(_objectType
									+ " does not exist " + nativeIdentifier);
						}
					} else {
						log.info("All objects aggregated. Breaking the loop");
						break;
					}
				} catch (ObjectNotFoundException onf) {
					// The object was not found, keep the loop moving
					validObject = false;
				} catch (Exception e) {
					// Other failures, such as network errors, stop the loop and are wrapped.
					throw new ConnectorException(e);
				}
			}

			return validObject;
		}

		public Map<String, Object> next() {
			// Calling next without a successful hasNext first finds no object and throws.
			if (iteratedObject != null) {
				if (log.isDebugEnabled())
					log.debug(_objectType
							+ " aggregated : "
							+ iteratedObject
									.get(PeopleSoftConnector.this
											.getIdentityAttribute()));
				Map<String, Object> current = iteratedObject;
				iteratedObject = null;
				return current;
			} else {
				throw new RuntimeException("Null object received.. ");
			}
		}

		/**
		 * Removal is not supported, because the ids are a snapshot taken before iteration.
		 */
		public void remove() {
			throw new UnsupportedOperationException(
					"Remove not implemented.");
		}
	}

}
