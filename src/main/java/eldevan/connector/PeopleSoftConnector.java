package eldevan.connector;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eldevan.AbstractConnector;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.InvalidConfigurationException;
import eldevan.Log;
import eldevan.connector.peoplesoft.JavaReflection;
import eldevan.connector.peoplesoft.PeopleSoft;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionHandler;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionOpTypes;

/**
 * Connector for PeopleSoft that works on component interfaces through
 * reflection.
 * 
 */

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
    private String KEY_RTE_CNTL_USER_VIEW = "RolesAndRouteControls";

    /** The key for the route control profile */
    private String KEY_RTE_CNTL_PROFILE = "RTE_CNTL_PROFILE";

    /**
     * The interface that will be used to establish conenction to Application
     * server using the given credentials
     */
    private Class<?> _oAPI;

    /** The session object that will be used throughout the session */
    private Class<?> _oSession;

    /** A session stub that will be used throughout the session */
    private Object _sessObject;

    /** The map of partitions and the associated descriptions */
    private HashMap<String, Object> _partitionMap;

    /** Peoplesoft version */
    private String _peopleSoftVersion;

    /** Object of PeopleSoftDirectExceptionHandler used for handling PS Exception */
    private final PeopleSoftDirectExceptionHandler _exceptionHandlerService;

    /** Operation type passed to the exception handler */
    private PeopleSoftDirectExceptionOpTypes _exceptionOperationTypes;

    /** Maps error codes to the names of the exceptions they stand for */
    private Map<String, String> mapErrCodesException;

    /** Output Holder for the given operation */
    private Map<String, Object> mapAttVal;

    /** Native identifiers of the roles */
    public Set<String> _rolesNativeIds;

    /** All possible route control identifiers in the domain **/
    private Map<String, String> _routeControlWithDescp;

    /** Name of the route control component interface */
    private String _ciNameRouteControl;

    /** The Component interface name */
    private String _ciName;

    /** The Connection status */
    private boolean _serverConnected;

    /** A stub used for reflection */
    private JavaReflection _stub;

    /** Empty parameter types for reflective calls without arguments */
    private Class<?>[] _emptyParams;

    /** Empty parameter values for reflective calls without arguments */
    private Object[] _emptyParamsValue;

    /** The component interface used for provisioning the operations */
    private PeopleSoft.ComponentInterface _ci;

    /** The component interface used for retrieving the partitions and route control */
    private PeopleSoft.ComponentInterface _routeControlCI;

    /** The CI methods and properties keys used for the get operation */
    private Map<String, List<String>> _ciGetKeys;

    /** The CI methods and properties keys used for the find operation */
    private Map<String, List<String>> _ciFindKeys;

    /** The Methods and attributes cache for retrieval purposes */
    private Map<String, HashMap<String, PeopleSoft.PropertyInfo>> _methodsCacheMap;

    /** Collection of Account Properties Information As Specified in the CI */
    private PeopleSoft.PropertyInfoCollection _accntPropInfoCol;

    /** Collection of User Group Properties Information As Specified in the CI */
    private PeopleSoft.PropertyInfoCollection _grpPropInfoCol;

    /** Collection of Route Control Properties Info Under Route Control Heading */
    private PeopleSoft.PropertyInfoCollection _routeControlUnderRCPropInfoCol;

    /** Flag to indicate weather partition is enabled or not */
    private boolean _partitionEnabled;

    /** Flag to check if error was caused due to network issue */
    private boolean _isNetworkError;

    /** HashMap to Cache Mapping of Role NativeIDs and AttributeValues */
    private Map<String, Map<String, Object>> _cachedRoleObjectMap;

    /** The Operations Provided by the connecector on the object type */
    PsftOperations _psftOpr;

    /**
     * Instantiates a new peoplesoft connector.
     */
    public PeopleSoftConnector() {
        super();

        mapErrCodesException = new HashMap<String, String>();

        mapErrCodesException.put("(91,49)", "ObjectAlreadyExistsException");
        mapErrCodesException.put("(91,50)", "ObjectNotFoundException");

        // Initialize a stub that will be used throughout the session for reflection
        _stub = new JavaReflection();
        _emptyParams = new Class[0];
        _emptyParamsValue = new Object[0];

        _ciGetKeys = new HashMap<String, List<String>>();
        _ciFindKeys = new HashMap<String, List<String>>();
        _methodsCacheMap = new HashMap<String, HashMap<String, PeopleSoft.PropertyInfo>>();
        _validatedMap = new HashMap<String, List<String>>();
        _cachedRoleObjectMap = new HashMap<String, Map<String, Object>>();
        _routeControlWithDescp = new HashMap<String, String>();
        _rolesNativeIds = new HashSet<String>();
        _partitionMap = null;
        mapAttVal = new HashMap<String, Object>();
        _exceptionHandlerService = new PeopleSoftDirectExceptionHandler();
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
        super(config, log);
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
            final boolean partEnable = config.getBoolean("partitionMode");
            if (partEnable) {
                _partitionEnabled = true;
            }

            if ((connConfig != null)) {
                final String psftDomainConnPswd = config.getString("domainConnPassword");
                final boolean psftDomainPassEnable = config.getBoolean("domainPassMode");
                if (psftDomainPassEnable) {
                    if (isNothing(psftDomainConnPswd)) {
                        throw new InvalidConfigurationException(
                                "Domain Connection Password has not been entered.");
                    }
                }
                _oAPI = Class.forName("psft.pt8.joa.API");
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
        final boolean isNothing = isNullOrEmpty(str) || "null".equals(str) || " ".equals(str);
        return isNothing;
    }

    /**
     * Checks if is null or empty.
     * 
     * @param str
     *            the str
     * @return true, if is null or empty
     */
    private boolean isNullOrEmpty(final String str) {
        final boolean st = (str == null || str.trim().length() == 0) ? true : false;
        return st;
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

        final Class[] sessionParams = new Class[] { long.class, String.class, String.class,
                String.class, byte[].class };
        final Object[] sessionValues = new Object[] { one.longValue(), psftAppServerPath,
                psftUserName, psftUserPassword, arr };

        final Class[] sessionParamsWithDomainPwd = new Class[] { long.class, String.class,
                String.class, String.class, byte[].class, String.class };
        final Object[] sessionValuesWithDomainPwd = new Object[] { one.longValue(),
                psftAppServerPath, psftUserName, psftUserPassword, arr, psftDomainConnPswd };

        try {

            method = _oAPI.getMethod("createSession", _emptyParams);
            _sessObject = method.invoke(null, _emptyParamsValue);

            _oSession = _sessObject.getClass().getInterfaces()[0];
            resetCI();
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
            errorHandler();
        }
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
        _ciName = ciName;

        final Class[] params = new Class[] { String.class };
        final Object[] paramsVal = new Object[] { _ciName };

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
            errorHandler();
        }

    }

    
}
