package eldevan.connector;

import connector.common.Util;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.Connector;
import eldevan.ConnectorException;
import eldevan.LoggerUtil;
import eldevan.ObjectAlreadyExistsException;
import eldevan.ObjectNotFoundException;
import eldevan.connector.peoplesoft.JavaReflection;
import eldevan.connector.peoplesoft.PeopleSoft;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionOpTypes;

/**
 * The Class PeopleSoftConnector.
 * Purpose of this class is to support CRUD operation directly against PeopleSoft system
 * using the Application Designer defined Component Interfaces exposed through the API
 *
 */
public class PeopleSoftConnector extends AbstractConnector
{

    /*peopleSoft com.psoft.* JARs */
    private Class<?> _oAPI;
    private Class<?> _oSession;

    /*Handle to peopleSoft Session object */
    private Object _sessObject;
    private String _peopleSoftVersion;

    /*Empty parameters Object, as API calls are so much via reflection parameters are empty */
    private Class<?>[] _emptyParams = {};
    private Object[] _emptyParamsValue = {};

    private PeopleSoft.ComponentInterface _ci;
    private JavaReflection _stub;
    private PeopleSoftDirectExceptionOpTypes _exceptionOperationTypes;

    /*Flag to indicate whether connection to server has been established */
    private boolean _serverConnected;


    // Map to contain the error code and its corresponding exception. To be used while thorwing exceptions
    private Map<String,String> mapErrCodesException;
    //Map to contain Attribute vs value. To be used for appropriately throwing exceptions
    private Map<String,Object>  mapAttVal;

    /* Name of the Component Interface*/
    private String _ciName;
    private Map<String ,List<String>> _ciGetKeys;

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
        errorHandler(null);
    }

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
        if(null != _oSession)
        {
            try {
                Method method = _oSession.getMethod("getErrorPending", _emptyParams);
                Boolean returnObject = (Boolean) method.invoke(_sessObject, _emptyParamsValue);
                returnValue1 = returnObject.booleanValue();

                method = _oSession.getMethod("getWarningPending", _emptyParams);
                returnObject = (Boolean) method.invoke(_sessObject, _emptyParamsValue);
                returnValue2 = returnObject.booleanValue();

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

                    Class[] itemParamTypes = { long.class };
                    Method itemMethod = mesgColClass.getMethod("item",
                            itemParamTypes);

                    for (int i = 0; i < total; i++) {
                        Object[] itemParamValues = { i };
                        Object psMessageObj = itemMethod.invoke(
                                messageCollection, itemParamValues);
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
            catch (Exception e1)
            {
                if (log.isErrorEnabled()) log.error("in the catch block of ErrorHandler Exception .....",e1);
                throw new ConnectorException(e1);
            }
        }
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
            Class versionClass = Class.forName("psft.pt8.net.ND");
            extractPeopleToolVersion(versionClass);
        } catch (Exception e) {
            if (log.isErrorEnabled())
                log.error("Exception while finding out PeopleTool version : "
                        + e, e);
            throw new ConnectorException(e);
        }
    }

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
        this._exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.TESTCONNECTION;
        String ciName = null;
        boolean isMandatory = true;
        try
        {
            LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
            this.configure("account", this.config);
            this.connectToServer();

            if (this._serverConnected) {

                ciName = this.config.getTypedAttribute("componentInterface", this.objectType);
                this.getValidatedCI(ciName, isMandatory, "account.componentInterface");

                ciName = this.config.getString("group.componentInterface");
                this.getValidatedCI(ciName, isMandatory, "group.componentInterface");

                ciName = this.config.getString("Roles_RouteControls.componentInterface");
                this.getValidatedCI(ciName, !isMandatory, "Roles_RouteControls.componentInterface");
            }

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
        	this.resetCI();
            //Invoke diconnect and set the handles as null
            if(null != this._sessObject)
            {
                Method method = this._oSession.getMethod("disconnect", this._emptyParams);
                Boolean closed = (Boolean) method.invoke(this._sessObject, this._emptyParamsValue);
                if(!closed)
                {
                    this.errorHandler();
                }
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

}
