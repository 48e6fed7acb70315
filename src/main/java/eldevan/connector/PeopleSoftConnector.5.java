package eldevan.connector;

import connector.common.Util;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.FilteredIterator;
import eldevan.Partition;
import eldevan.connector.peoplesoft.PeopleSoft;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionHandler;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionOpTypes;

public class PeopleSoftConnector extends AbstractConnector {
	
	// PeopleSoft API class
	private Class<?> _oAPI;
	
	private HashMap<String, Object>      _partitionMap;
	private PeopleSoft.ComponentInterface _ci;
    private PeopleSoft.ComponentInterface _routeControlCI;
	private final PeopleSoftDirectExceptionHandler _exceptionHandlerService;
	private PeopleSoftDirectExceptionOpTypes _exceptionOperationTypes;
	private boolean _serverConnected;
    public Set<String> _rolesNativeIds;
    private String _ciName;
    private Map<String, String> _routeControlWithDescp;
    private String _ciNameRouteControl;
    private boolean _partitionEnabled;
    PsftOperations _psftOpr;

	
	private enum PsftOperations {
		GET, ITERATE;
	}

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
	            	 _routeControlCI = getValidatedCI(_ciNameRouteControl, !isMandatory, "Roles_RouteControls.componentInterface");
	                 ciName = config.getString("group.componentInterface");
	             }
		    	 if(Util.isNotNullOrEmpty(ciName)) {
		    		 initializeCI(method,ciName);
		    	 }
            }

        } catch (ConnectorException cex) {
        	throw cex;
        } catch (Exception ex) {
            throw new ConnectorException(ex);
        }
    }
	
    public Iterator<Map<String, Object>> iterate(Filter filter) throws ConnectorException, UnsupportedOperationException {
        _exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.ITERATE;
        Set<String> ids = new HashSet<String>();
        Set<String> rcIds = new HashSet<String>();
        _psftOpr = PsftOperations.ITERATE;
        try {
            initializeAllCI();
            if(!_serverConnected){
                throw new ConnectorException("Connection to server not established.");
            }
            if (_partitionEnabled && null!=_partitionMap) {    
                ids = getIdsFromPartition();
            }
            else {
	       	     if("group".equals(objectType)){
			     	 ids = getIdsFromView(filter,ids);
			         String routeControlCIName = config.getString("Roles_RouteControls.componentInterface");
			    	 if(routeControlCIName!=null){
			    		  _rolesNativeIds = ids;
			             if(_routeControlCI!=null) {
			            	 rcIds = getIdsFromViewForRC(filter);
			                 ids = createRoleAndRouteCntrlSet(rcIds);
			             }
			         }
	             }  else if("account".equals(objectType)){
	            	 ids = getIdsFromView(filter,ids);
	             }
             
                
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
        	resetCI();
        }
        TreeSet<String> sortedIds = new TreeSet<String>(ids);
        FilteredIterator filteredItr = new FilteredIterator(new PeopleSoftIterator(sortedIds.iterator(), objectType), filter);

        return filteredItr;
    }
    
    public Set<String> createRoleAndRouteCntrlSet(Set<String> rcIds) throws ConnectorException{
    	Set<String> ids = null;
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
    	 Partition partition = null;
         Set<String> ids = new HashSet<String>();
       
         partition = (Partition) _partitionMap.get("partition");
         if (log.isDebugEnabled()) {
         	log.debug("Partition is enabled for this particular application. Partition is " + partition);
         }
         if (null != partition){
         	
         	
         	String partitionStmt = (String)partition.getAttribute("partitionStatement");
         	if (null == partitionStmt) {
         		throw new ConnectorException(
         				"A partition configured during iteration, but the partition did not contain a statement to execute.");
                 }
         	
            if (log.isInfoEnabled()) {
            	
                log.info("Partition is enabled for this particular application. Partition is :" +partition+ ". Partition statememnt is " +partitionStmt );
            }
             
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
    	    PeopleSoft.DataCollection objects = null;
    		setFindKeys(filter);
    		 try {
               objects = _ci.find();
               if (null != objects && objects.getCount() > 0) {
                   PeopleSoft.Item currentObject = objects.getItem(1);
                   String nativeId = (String) currentObject.getPropertyByName(schema.getIdentityAttribute());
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
                      _ci.get();		              
                      String id = _ci.getIds(delimiter);
                      if(Util.isNotNullOrEmpty(id)){
                   	   ids = convertStringToSet(id,delimiter);
                      }
                 } catch(Exception e1) {
                      if(e1 instanceof NoSuchMethodException){
                           log.warn("No improved User aggregation, because - " + e1.getMessage());
                      }
                           
                      if (log.isWarnEnabled()) {
                           log.warn("No improved User aggregation, because - " + e1.getMessage(),e1);
                       }
                 }
              }
              catch(Exception e){
                      _exceptionHandlerService.handleException(e, null, _exceptionOperationTypes);
              } finally {
                 resetCI();
              }
    
    	return ids;
    }
    
    private Set<String> getIdsFromViewForRC(Filter filter) throws ConnectorException{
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
	                String routeControlsSeparator = rcNameAndDescSeparator+rcNameAndDescSeparator;
                _routeControlCI.get();
 	               String routeControlIds = _routeControlCI.getIds(rcNameAndDescSeparator);
	               if(log.isDebugEnabled())
	                   log.debug("routeControlIds" + routeControlIds);
	               if (Util.isNotNullOrEmpty(routeControlIds)){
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
              _exceptionHandlerService.handleException(e, null, _exceptionOperationTypes);
      } finally {
         resetCI(_routeControlCI);
      }
	return rcIds;
    }

    private Set<String> convertStringToSet(String value, String delimiter){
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
        String objectType = partition.getObjectType();
        Filter filter = null;
        if (objectType == null) objectType = "account";
        _partitionMap = new HashMap<String, Object>();
        _partitionMap.put("partition", partition);
        Iterator<Map<String, Object>> iter = iterate(filter);
        return iter;
    }
	
	public List<Partition> getIteratorPartitions(int suggestedPartitionCount,
			Filter filter, Map<String, Object> ops) throws ConnectorException {

		List<Partition> partitions = new ArrayList<Partition>();
		List<String> partitionValues = null;
		if(log.isInfoEnabled())
				log.info("PeopleSoftConnector: partition enabled in getIteratorPartitions is " + _partitionEnabled);

		if ( null == this._oAPI) {
			this.initializeAllCI();
		}
		if (_partitionEnabled) {
			int numPartitions = 0;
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

}
