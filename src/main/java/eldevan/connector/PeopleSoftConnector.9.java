package eldevan.connector;

import connector.common.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Item;

public class PeopleSoftConnector extends AbstractConnector
{
    private String KEY_RTE_CNTL_USER_VIEW;
    private String KEY_RTE_CNTL_PROFILE;

    private void expandSimplifiedAttributes(final Map<String, Object> obj, final Map<String, HashMap<String, Item.Operation>> ops)
    {
        expandSimplifiedRolesAndRouteControl(obj, ops);

        expandSimplifiedIds(obj, ops);

        expandSimplifiedEmails(obj, ops);
    }

    private void expandSimplifiedRoles(final Map<String, Object> obj, final Map<String, HashMap<String, Item.Operation>> ops)
    {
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

            validateRouteControlRequest(rolesAndRouteControlList);

            if (!Util.isEmpty(previousRoleList))
            {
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
                String rolesAndRouteControlNames = (String) rolesAndRouteControlList.get(i);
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
        if (null == roleMap)
        {
            roleMap = new HashMap();
        }
        roleMap.put(roleName, routeControlList);
        return roleMap;
    }

    private List<String> createRouteControlList(String routeControlName, List<String> routeControlList)
    {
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

}
