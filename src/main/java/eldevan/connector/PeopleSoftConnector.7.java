package eldevan.connector;

import connector.common.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Item;
import eldevan.LoggerUtil;
import eldevan.ObjectNotFoundException;
import eldevan.Request;
import eldevan.Result;
import eldevan.connector.peoplesoft.PeopleSoft;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionOpTypes;

public class PeopleSoftConnector extends AbstractConnector {
    private Map<String, List<String>> _validatedMap;

    private String KEY_RTE_CNTL_USER_VIEW;

    /*
     * This attr just used to hold the value of instantiated class so that its not
     * required to initiated each and every time
     */
    private Class<?> _oAPI;

    /*
     * Component interface used by the current operation
     */
    private PeopleSoft.ComponentInterface _ci;

    private PeopleSoftDirectExceptionOpTypes _exceptionOperationTypes;
    private Map<String, Object> mapAttVal;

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

        if (null == replaceMap || replaceMap.isEmpty()) {
            throw new ConnectorException("No Data (Attribute - value pairs) for updating user profile");
        }

        expandSimplifiedAttributes(replaceMap, optionsMap);

        try {
            mapAttVal.putAll(replaceMap);
            String identityAttribute = this.schema.getIdentityAttribute();
            // extract the value of identity attribute from replaceMap parameter
            String identityAttributeValue = (String) replaceMap.get(identityAttribute);
            if (identityAttributeValue == null) {
                throw new ConnectorException("Native Identity for update is not specified");
            }
            if (null != _ci ) {
                this._ci.setPropertyByName(identityAttribute, identityAttributeValue);
            }
            setGetKeys(replaceMap);
            boolean userExists = false;
            if (null != _ci) {
                userExists = this._ci.get();
            }
            if (!userExists){
                errorHandler();
            } else {
                Boolean addAttributes = modAttributesValue(replaceMap,optionsMap, Request.Operation.Update, id);
                if(!addAttributes){
                    return null;
                }
            }
        } catch (ConnectorException e) {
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
        Boolean resultOper = false;
        boolean foundRolesInRequest = false;

        if (attrValueMap == null) {
            throw new ConnectorException("Data for Add/Update is empty");
        }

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
                    if (null != optionsMap) {
                        for (Map.Entry<String, HashMap<String, Item.Operation>> optionTmp : optionsMap.entrySet()) {
                            HashMap<String, Item.Operation> tmpMap = optionTmp.getValue();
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

                    if (opr.equals(Item.Operation.Set) || opr.equals(Item.Operation.Add)) {
                        setAttributeValue(this._ci, entryAttName, entryAttValue, propInfo);
                    } else if (opr.equals(Item.Operation.Remove)) {
                        // replace with blank;
                        this.setAttributeValue(this._ci, entryAttName, "", propInfo);
                    } else {
                        throw new ConnectorException("Unhandled operation: " + opr);
                    }
                } else {
                    List<Object> valuesList = asList(entryAttValue);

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
                            if(oper == Request.Operation.Create) {
                                addOrSetValue(this._ci, entryAttName, addAttributes);
                            } else {
                                updateValue(this._ci, entryAttName, addAttributes);
                            }
                            if (log.isDebugEnabled()) {
                                log.debug("Added items to Collection attribute : " + entryAttName);
                            }
                        }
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

        List<String> removeRoleAndRoutersList = _validatedMap.get("removeRoleList");
        if (log.isDebugEnabled()) {
            log.debug("remove role and routeControl " + removeRoleAndRoutersList);
        }

        PeopleSoft.DataCollection collection = ci.getCollectionPropertyByName("Roles");

        try {
            /* Delete operation */
            if (!Util.isEmpty(removeRoleAndRoutersList)) {
                List<Map<String, List<String>>> removeRolesMap = processRolesAndRouteControl(removeRoleAndRoutersList);
                List<Long> roleIndexToBeDeleted = new ArrayList<Long>();
                for (Map<String, List<String>> removeRole : removeRolesMap) {
                    // below method expect the roles name and its routecontrol name
                    removeRolesAndRouteControl(collection, removeRole, roleIndexToBeDeleted);
                }

                /* After removing the RouteControl item from collection reseting the ci */
                saveCIAndGetHandle(ci, id);
                deleteRoleORRouteControlItems(roleIndexToBeDeleted, collection);

                /* save and reset the ci after the roles have been deleted */
                saveCIAndGetHandle(ci, id);
            }

            /* Modify operation */
            List<String> modifyRoleAndRouters = _validatedMap.get("modifyRoleList");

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
            throw new ConnectorException(e);
        }
    }

    // method process for each role and config
    private void modifyRolesAndRouteControl(PeopleSoft.DataCollection collection, Map<String, List<String>> modifyRoleMap,
        eldevan.Request.Operation opr, String id) {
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
                            deleteRole = isRemoveRoleWithRouteControl(oldRolesList, roleName, routeControlNames);
                            getRouteControlItemToRemove(routeControlColl, routeControlNames, indexOfItemsToBeDeleted);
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

}
