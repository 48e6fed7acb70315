package branobex.connector.sap;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * This class processes the BAPI for aggregation
 *
 */
public class BAPIProcessor{

	private static Log log = LogFactory.getLog(BAPIProcessor.class);
	
	//BAPI input parameter mandatory input map.
	public Map <String,Object> mandatoryInputMap;
	//BAPI configurable attributes from application account's xml
	public Map <String,Object> metadataMap;
	//BAPI additional input parameter map.
	public Map <String,Object> additionalInputParamMap;
	
	BAPIExecute execObj ;
	ResourceObject _resourceObject;
	Schema _schema;

	/*
	 * constructor
	 */
	public BAPIProcessor() {
			
		super();
		mandatoryInputMap = new HashMap<String,Object>();
		metadataMap= new HashMap<String,Object>();
		additionalInputParamMap= new HashMap<String,Object>();
		execObj = null;
		_resourceObject=null;
		_schema=null;
		execObj = new BAPIExecute();
			
	}
	
	/*
	 * Splits the config map into mandatory input, metadata and additional input maps.
	 */
	public void createInputForBAPI(Map <String, Object> paramMap) throws ConnectorException {
		
		
		String tempKey="";
		
		for(Map.Entry <String,Object> mapValues : paramMap.entrySet()){
			
			//segregate the mandatory input parameters from config map
			if((mapValues.getKey()).contains("mandatoryInputParams_")){					
				tempKey =  (mapValues.getKey()).replace("mandatoryInputParams_","");
				mandatoryInputMap.put(tempKey,mapValues.getValue());
				
				if(log.isDebugEnabled())
					log.debug("Value for input map :"+ tempKey+"-"+mapValues.getValue());
			}
			
			//segregate the metadata params from config map
			if((mapValues.getKey()).contains("metadata_")){					
				tempKey =  (mapValues.getKey()).replace("metadata_","");
				metadataMap.put(tempKey,mapValues.getValue());
				
				if(log.isDebugEnabled()){
					log.debug("Value for config map :"+ tempKey+"-"+mapValues.getValue());
				}
			}
			
			//segregate the additional input parameters from config map
			if((mapValues.getKey()).contains("additionalInputParams_")){
				tempKey =  (mapValues.getKey()).replace("additionalInputParams_","");
				additionalInputParamMap.put(tempKey,mapValues.getValue());
				
				if(log.isDebugEnabled())
					log.debug("Value for additional attribute map :"+ tempKey+"-"+mapValues.getValue());
			}
			
			if(((mapValues.getKey()).equals("ResourceObject"))){
				_resourceObject=(ResourceObject)mapValues.getValue();
			}
			if(((mapValues.getKey()).equals("schema"))){
				_schema=(Schema)mapValues.getValue();
			}
		}
		
		readAdditionalAttributes(mandatoryInputMap, additionalInputParamMap);
		
	}
	
	/**
	 * Method to read additional attribute from aggregation config(account xml)
	 * 
	 */
	private void readAdditionalAttributes(Map<String,Object>mandatoryInputMap,
			Map<String, Object> additionalInputParamMap) {
		Map<String,Object>additionalAttrMap = new HashMap<String,Object>();
		for(Map.Entry <String,Object> attributes : additionalInputParamMap.entrySet()){
			additionalAttrMap=(Map<String,Object>)attributes.getValue();
			for(Map.Entry <String,Object> inputAttr : additionalAttrMap.entrySet()){
				if(inputAttr.getKey().contains("schema.")){
					getValueForSchema(inputAttr.getKey(),(String)inputAttr.getValue());
				}else{
					mandatoryInputMap.put(inputAttr.getKey(), inputAttr.getValue());
				}
			}
		}

	}

	/**
	 * Method gets the value from application schema
	 * 
	 */
	private void getValueForSchema(String key, String actualParamName) {
		int delimiterIndex=key.lastIndexOf(".");
		String schemaAttributeName =key.substring(delimiterIndex+1, key.length());
		boolean isExists=checkIfSchemaAttributeExists(schemaAttributeName);
		if(isExists){
			if(null !=_resourceObject){
				mandatoryInputMap.put(actualParamName, _resourceObject.get(schemaAttributeName)) ;
			}else{
				log.debug("Could not get value for "+schemaAttributeName);
			}
		}else{
			log.debug("Schema attribute " +schemaAttributeName+" does not exist");
		}
		
	}

	/**
	 * Method to check if schema attributes exists or not
	 * 
	 */
	private boolean checkIfSchemaAttributeExists(String schemaAttribute) {
		boolean isExists=false;
		if(_schema.getAttributeNames().contains(schemaAttribute)){
			isExists=true;
		}
		return isExists;
	}

	/*
	 * Method to call execute BAPI from execute BAPI class
	 */
	public JCoTable executeBAPI(List<String> mandatoryInputListForBAPI) throws ConnectorException, JCoException {
		
		JCoTable usermanagement_data = null;
				
		if (log.isDebugEnabled()) {
			if (null != mandatoryInputMap.get("EMPLOYEE_STATUS")) {
				log.debug("input Map for aggregate filter BAPI for status "
						+ mandatoryInputMap.get("EMPLOYEE_STATUS") + ":"
						+ mandatoryInputMap);
			} else {
				log.debug("input Map for additional attribute BAPI " + metadataMap.get("bapiName") + ":" + mandatoryInputMap);
			}

			for (Map.Entry<String, Object> attributes : mandatoryInputMap
					.entrySet()) {
				log.debug(attributes.getKey() + ":" + attributes.getValue());
			}
		}
		//Call to build strucures and execute BAPi.
		usermanagement_data=execObj.buildStructureAndExecuteFunction(mandatoryInputMap,metadataMap,mandatoryInputListForBAPI);
		
		//clear map's data of current executed bapi for not mixing it up with next executing bapi inputs/metadatas.
		clearMapData();
		
		return usermanagement_data;
		
	}
	/**
	 * Method clears the map's data after bapi execution.
	 * 
	 */
	private void clearMapData(){
		if(!Util.isEmpty(mandatoryInputMap))
			mandatoryInputMap.clear();
		
		if(!Util.isEmpty(metadataMap))
			metadataMap.clear();
		
		if(!Util.isEmpty(additionalInputParamMap))
			additionalInputParamMap.clear();
	}
	
	}//class close
