package eldevan.connector;

import connector.common.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.Item;
import eldevan.Request;

public class PeopleSoftConnector extends AbstractConnector {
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
        List<String> modifiedAddList = new ArrayList<String>();

        if (!Util.isEmpty(addRoleList) && !Util.isEmpty(setRoleList)) {
            modifiedAddList.addAll(addRoleList);
            modifiedAddList.addAll(setRoleList);
        } else if (!Util.isEmpty(addRoleList)) {
            modifiedAddList.addAll(addRoleList);
        }

        return modifiedAddList;
    }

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

        String error = null;

        if (!Util.isEmpty(addRoleList)) {
            for (Iterator it = addRoleList.iterator(); it.hasNext(); ) {
                String addRole = (String) it.next();
                if (!addRole.contains("::")) {
                    String addRolesString = addRoleList.toString();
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
        log.info("Classloader name is: " + Thread.currentThread().getContextClassLoader().getClass().getName());
    }

    private void logJarPathsForApplication(ConnectorConfig connectorConfig) {
        String jar_location = connectorConfig.getString("jar_locations");

        if (null != jar_location) {
            log.info("Configuration 'jar_location' configured  to value: '" + jar_location + "'");
        }

        List connectorClassPath = Util.otolForNonCSVList(connectorConfig.getAttribute("connector-classpath"));

        if (null != connectorClassPath) {
            log.info("Configuration 'connector-classpath' configured  to value: '" + connectorClassPath + "'");
        }
    }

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
        Map map = null;

        if ((null != items) && !items.isEmpty()) {
            map = new HashMap();
            for (Item item : items) {
                String attrName = item.getName();
                Object value = item.getValue();

                // Map *password* to password
                if (attrName.equalsIgnoreCase("*password*")) {
                    attrName = "password";
                }

                if (map.get(attrName) == null) {
                    map.put(attrName, value);
                } else {
                    // attribute seen before: collect the existing values and the new one into a list
                    List tempMap = new ArrayList();
                    Object tempAllValue = map.get(attrName);
                    List valueFromMap = asList(tempAllValue);
                    for (Object eachValue : valueFromMap) {
                        if (eachValue instanceof List) {
                            ArrayList eachValueArray = (ArrayList) eachValue;
                            for (Object singleValue : eachValueArray) {
                                tempMap.add((String) singleValue);
                            }
                        } else {
                            tempMap.add((String) eachValue);
                        }
                    }
                    tempMap.add(value);
                    map.put(attrName, tempMap);
                }
                // now determine which operation to use
                Item.Operation operation = mapOperation(item);
                HashMap mapForSingleEntity = new HashMap();

                if (log.isDebugEnabled()) {
                    if (value == null) {
                        log.debug("Item name <" + attrName + "> for native identity <" + nativeId + ">... doesn't have value and will be set to blank for single valued attribute");
                    }
                }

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

}
