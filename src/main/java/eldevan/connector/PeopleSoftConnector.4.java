package eldevan.connector;

import connector.common.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.connector.peoplesoft.PeopleSoft;

public class PeopleSoftConnector extends AbstractConnector {

	private String KEY_RTE_CNTL_PROFILE;

	/** Key for role default route control*/
	private String KEY_RTE_CNTL_USER_VIEW;
	
	/** PeopleSoft Component Interface */
	private PeopleSoft.ComponentInterface _ci;

	/** Name of the CI */
	private String _ciName;
	
	/** for Group Role CI for getting role and route control */
	private String _ciNameRouteControl;

	/** Get key names per CI name */
	private Map<String, List<String>> _ciGetKeys;

	/** A cache for the properties used to read CI items, per CI name */
	private Map<String, HashMap<String, PeopleSoft.PropertyInfo>> _methodsCacheMap;

	/** The cached Account PropertyInfoCollection */
	private PeopleSoft.PropertyInfoCollection _accntPropInfoCol;

	/** The cached Group PropertyInfoCollection */
	private PeopleSoft.PropertyInfoCollection _grpPropInfoCol;
	
	/**
	 * This PropertyInfoCollection will be used for get keys of role route
	 * control
	 */
	private PeopleSoft.PropertyInfoCollection _routeControlUnderRCPropInfoCol;
	
    private void setGetKeys(PeopleSoft.ComponentInterface ci, Map<String, Object> data, String ciName)
                                                                            throws ConnectorException {


        PeopleSoft.PropertyInfoCollection getKeys = ci.getGetKeyInfoCollection();

        setKeyValues(getKeys, data, true, false, ci, ciName);
        
    }

	private void setKeyValues(PeopleSoft.PropertyInfoCollection keys, Map<String, Object> obj,
                                boolean allowNullValue, boolean removeFromObj)	throws ConnectorException {

        setKeyValues(keys, obj, allowNullValue, removeFromObj, null);
        
    }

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
			_ciGetKeys.put(_ciName, keyList);
			if (log.isInfoEnabled())
				log.info("Initializing the get keys for ci " + _ciName);
		}
    }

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

    private void setCachedGetKeys(Map<String, Object> dataMap, List<String> keys)
                                                                    throws ConnectorException {

        for (String key : keys) {
            Object value = dataMap.get(key);
            _ci.setPropertyByName(key, value);
        }
    }
	

	
	
    private Map<String, Object> readItem(PeopleSoft.Item item) throws ConnectorException {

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
    	_routeControlUnderRCPropInfoCol = null;
    	_routeControlUnderRCPropInfoCol = item.getPropertyInfoCollection();
        return readItem(item, _routeControlUnderRCPropInfoCol, _ciNameRouteControl);

    }

		
	private Map<String, Object> readItem(PeopleSoft.Item item, PeopleSoft.PropertyInfoCollection propInfoCol, String ciName) throws ConnectorException	{
		if(null == item)
			throw new IllegalArgumentException("No item specified");

		if(null == ciName)
			ciName = _ciName;
		
		Map<String, Object> values = new HashMap<String, Object>();

		HashMap<String, PeopleSoft.PropertyInfo> tempMap =  _methodsCacheMap.get(ciName);

		if(null == tempMap) {

			tempMap = new HashMap<String, PeopleSoft.PropertyInfo>();
			PeopleSoft.PropertyInfo propInfo = null;

			long propCount = propInfoCol.getCount();
			if(_ciNameRouteControl!=null && ciName.equalsIgnoreCase(_ciNameRouteControl))
			{
				for(long i = 0; i < propCount; i++) {
	
					propInfo = propInfoCol.item(i);
					String propName = propInfo.getName();
	
					tempMap.put(propName, propInfo);
					Object value = readValue(ciName, item, propInfo, propName);
	                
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
	
	private void copyNamesList(Map<String, Object> obj, String attrName, String subAttrName, String roAttrName) {

		Object attrValObj = obj.get(attrName);

		// Add the roles list only if it is not empty
		if(null != attrValObj) {

			List<?> primaryList = asList(attrValObj);

			if(!primaryList.isEmpty()) {

				List<String> names = new ArrayList<String>();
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
	
	private void addRoleNameAndRoleAndRoutecontrol(Map<String, Object> obj, Object attrValObj, String subAttrName,
			String roAttrName) {

		List<?> primaryList = asList(attrValObj);

		// Add the roles list only if it is not empty
		if(!primaryList.isEmpty()) {

			List<String> names = new ArrayList<String>();
			Set<String> rolesAndRouteControl = new HashSet<String>();
			obj.put(roAttrName, names);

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
			if (!Util.isEmpty(rolesAndRouteControl)) {
				names.addAll(rolesAndRouteControl);
			}											

		}
	}
	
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
	
}
