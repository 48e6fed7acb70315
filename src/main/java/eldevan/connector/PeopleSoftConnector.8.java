package eldevan.connector;

import connector.common.Util;
import connector.common.logging.Untraced;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Request;
import eldevan.connector.peoplesoft.PeopleSoft;

public class PeopleSoftConnector extends AbstractConnector {

    private Map<String, List<String>> _validatedMap;
    private String KEY_RTE_CNTL_USER_VIEW;
    private String KEY_RTE_CNTL_PROFILE;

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
        String key = (String) entry.getKey();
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
            boolean isItemDeleted = deleteItems(item.toDataCollection(), childList);
            if (isItemDeleted)
              break;
          } else {
            Object itemProperty = item.getPropertyByName(key);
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
		List<Map<String, List<String>>> removeRolesMaps;
		List<String> modifyRolesList = _validatedMap.get("modifyRoleList");
		boolean deleteRole = false;
        if( !Util.isEmpty(oldRolesList) ) {
            removeRolesMaps = processRolesAndRouteControl(oldRolesList);
		for (Map<String, List<String>> removeRolesMap : removeRolesMaps ){
			List<String> routeControlList = removeRolesMap.get(roleName);
			if ( !Util.isEmpty(routeControlList) ) {				
				Collections.sort(routeControlList); Collections.sort(routeControlNames); 
				if ( routeControlList.equals(routeControlNames) ) { // Role is deleted with Route Control
					// check if this role is also updated
					deleteRole = !Util.isEmpty(modifyRolesList) ? ((roleName+"::").contains(modifyRolesList.toString()))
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
            attrVal = sdf.format(dateVal);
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
}
