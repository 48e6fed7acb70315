package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;

import branobex.connector.sap.BAPIProcessor;
import branobex.connector.saphr.SAPHRServiceProvider;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;

@SuppressWarnings("unchecked")
public class SAPHRInternalConnector extends SAPInternalConnector {
  	
	private static Log log;

	boolean isNativeIdentityCP;
	
	protected JCoDestination _destination;
	
	public String _infotype0000;
	public String _additionalAttrBAPI;
	
	private BAPIProcessor _bapiProcessorObject;
	private List<String> _mandatoryListForAddAttrBAPI;
	private List<String> _listOfExceptionsToIgnore;
	private String _applicationName;
	
	private HashMap<String,String> _actionCodeActionTextMap;    
	private HashMap<String,Object> _actionCodesActionReasonMap;
	private String _clientNumber;
	private List<String> _supportedActionList;  
	private SAPHRServiceProvider saphrServiceProvider;
    
	/* 
	 * Function to prepare action reason Map
	 */
	@SuppressWarnings("rawtypes")
	private MultiMap prepareMapFromResultString(final List<String> symptomList, final Map fieldTableMapping) {
		MultiMap symptomMap = new MultiValueMap();
		String symptomReason = "";
		String symptomStartDate = "";
		String symptomEndDate = "";
		String symptomCode = "";
		String[] symptomToMap = null;
		for (String symptoms:symptomList){
			symptomToMap = symptoms.split("#");
			symptomCode = symptomToMap[(int)fieldTableMapping.get("MASSN")];
			try{
				symptomReason = symptomToMap[(int)fieldTableMapping.get("MASSG")];
			}catch(ArrayIndexOutOfBoundsException e) {
				log.warn("No action type reason for action type - "+ symptomCode);
			}
			try{
				symptomStartDate = symptomToMap[(int)fieldTableMapping.get("BEGDA")];
			}catch(ArrayIndexOutOfBoundsException e) {
				log.warn("No action start date  for action type - "+ symptomCode);
			}
			try{
				symptomEndDate = symptomToMap[(int)fieldTableMapping.get("ENDDA")];
			}catch(ArrayIndexOutOfBoundsException e) {
				log.warn("No action end date  for action type - "+ symptomCode);
			}
			symptomMap.put(symptomCode, "#"+symptomReason + "#" + symptomStartDate +"#" + symptomEndDate);
		}
		return symptomMap;
	}
		
	
	/** Populate the hashMap to map the symptoms received from the table */
	
	public void populateActionMaps (JCoDestination destination, String id) throws ConnectorException {
		String infotype0000 = getStringAttribute("actionToSupport");

		try {
			StringBuilder logmsg = new StringBuilder("Building Action Details List");
			logApplicationNameAndEmployeeId(id, logmsg);

			if(Util.isNotNullOrEmpty(infotype0000)) {
				if(log.isDebugEnabled()){
					log.debug("Supported Action codes received from Application are - "+ infotype0000);
				}
				//populate Action codes, action codes text
				if (Util.isEmpty(_actionCodeActionTextMap)) {
					_supportedActionList = Util.csvToList(_infotype0000);
					_clientNumber = getStringAttribute("clientNumber");
					populateActionCodeAndActionTextData(destination ,_supportedActionList);
					populateActionCodesWithActionReasonData(destination, _supportedActionList);	    		
				}
			}              
		} catch(Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while populating the action maps for employee " + id +" in the application " + _applicationName + ". Exception: " + e);
			}
		}		
	}
	
	
	/** Populate the hashMap to map the symptoms received from the table */
	
	public void populateActionMapsWithSPBAPI (JCoDestination destination, String id) throws ConnectorException {
		String infotype0000 = getStringAttribute("actionToSupport");
		
		try {
			StringBuilder logmsg = new StringBuilder("Building Action Details List");
			logApplicationNameAndEmployeeId(id, logmsg);

			if(Util.isNotNullOrEmpty(infotype0000)) {
				//populate Action codes, action codes text
				if (Util.isEmpty(_actionCodeActionTextMap)) {
					_actionCodeActionTextMap = new HashMap<String,String>();
					_actionCodesActionReasonMap = new HashMap<String,Object>();
					_supportedActionList = Util.csvToList(_infotype0000);
					_clientNumber = getStringAttribute("clientNumber");
					saphrServiceProvider.populateActionCodeAndActionTextData(destination ,_supportedActionList, getLanguage(), _actionCodeActionTextMap);
					saphrServiceProvider.populateActionCodesWithActionReasonData(destination, _supportedActionList, getLanguage(), _actionCodesActionReasonMap);
				}
		    }              
		} catch(Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while populating the action maps for employee " + id +" in the application " + _applicationName + ". Exception: " + e);
			}
		}		
	}
	
	/** Function to prepare JSON header for JSON string */
	private void prepareHeader(final String jsonAttributeName, final StringBuilder stringBuilder) {
		stringBuilder.append(" { \""); 
		stringBuilder.append(jsonAttributeName);
		stringBuilder.append("\": [");	
	}

	/** Function to prepare JSON footer for JSON string */
	private void prepareFooter(StringBuilder stringBuilder) throws ConnectorException {
		try {
			if (stringBuilder.toString().endsWith(",")) {
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}
		stringBuilder.append(" ] } ");	
		} catch (Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while preparing JSON footer. Exception " + e);
			}	
		}
	}

	/** Function to prepare symptom text values for JSONString */
	private void prepareActionJSONData(String actionList, StringBuilder symptomJsonStr, String globalEmpNo, Map fieldTableofMapping) throws ConnectorException {
		String actionCodevalue = null;
		String actionReasonvalue  = null;
		String actionName = null; 
		String reasonName = null;
		String sDate = null;
		String eDate = null;
		
		try{
			String[] symptomActionInfo = actionList.split("#");
			actionCodevalue = symptomActionInfo[0].trim();
			actionReasonvalue = symptomActionInfo[1].trim();

			if(Util.isNotNullOrEmpty(actionCodevalue)) {
				actionName = _actionCodeActionTextMap.get(actionCodevalue);
	    		HashMap  getActionReasonFromMap = new HashMap<String,String>();
	    		getActionReasonFromMap = (HashMap<String, String>) _actionCodesActionReasonMap.get(actionCodevalue);
	    		if(Util.isNotNullOrEmpty(actionReasonvalue) && !Util.isEmpty(getActionReasonFromMap)) {
	    			reasonName = (String) getActionReasonFromMap.get(actionReasonvalue);
	    		}
				symptomJsonStr.append("{ \"ActionTypeCode\" : \"");
				symptomJsonStr.append(Util.isNotNullOrEmpty(actionCodevalue) ? actionCodevalue : "");
				symptomJsonStr.append("\", \"ActionTypeName\": \"");
				symptomJsonStr.append(Util.isNotNullOrEmpty(actionName) ? actionName : "");
			}
			symptomJsonStr.append("\", \"ReasonCode\" : \"");
			symptomJsonStr.append(Util.isNotNullOrEmpty(actionReasonvalue) ? actionReasonvalue : "");
			symptomJsonStr.append("\", \"ReasonTypeText\": \"");
			symptomJsonStr.append(Util.isNotNullOrEmpty(reasonName) ? reasonName : "");
			symptomJsonStr.append("\", \"ActionStartDate\" : \"");
			sDate = symptomActionInfo[2].trim();
			symptomJsonStr.append(Util.isNotNullOrEmpty(sDate) ? getFormattedDate(sDate) : "");
			symptomJsonStr.append("\", \"ActionEndDate\" : \"");
			eDate = symptomActionInfo[3].trim();
			symptomJsonStr.append(Util.isNotNullOrEmpty(eDate) ? getFormattedDate(eDate) : "");
			if(isNativeIdentityCP) {
				symptomJsonStr.append("\", \"EmployeeNumber\" : \"");
				symptomJsonStr.append(globalEmpNo);
			}
			symptomJsonStr.append("\" } ,");
		} catch (Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while preparing JSON data. Exception " + e);
			}			
		}		
	}

	/** Function to prepare symptom text values for CSV string */
	private String prepareActionCSVData(String actionList) throws ConnectorException {
		String actionCodevalue = null;
		String actionReasonvalue  = null;
		String actionName = null; 
		String reasonName = null;
		String sDate = null;
		String eDate = null;
		StringTokenizer symptomActionInfo = null;
		StringBuilder actionInfo = null;

		try {
			actionInfo = new StringBuilder();
			symptomActionInfo = new StringTokenizer(actionList, "#");
			actionCodevalue = symptomActionInfo.nextToken();
			actionReasonvalue = symptomActionInfo.nextToken();

			if(Util.isNotNullOrEmpty(actionCodevalue)) {
				actionName = _actionCodeActionTextMap.get(actionCodevalue);
				HashMap  getActionReasonFromMap = new HashMap<String,String>();
				getActionReasonFromMap = (HashMap) _actionCodesActionReasonMap.get(actionCodevalue);
				if(Util.isNotNullOrEmpty(actionReasonvalue) && !Util.isEmpty(getActionReasonFromMap)) {
					reasonName = (String) getActionReasonFromMap.get(actionReasonvalue);
				}
				actionInfo.append("ActionTypeCode=");
				actionInfo.append(Util.isNotNullOrEmpty(actionCodevalue) ? actionCodevalue : "Null");
				actionInfo.append(", ActionTypeName=");
				actionInfo.append(Util.isNotNullOrEmpty(actionName) ? actionName : "Null");
			}
			actionInfo.append(", ReasonCode=");
			actionInfo.append(Util.isNotNullOrEmpty(actionReasonvalue) ? actionReasonvalue : "Null");
			actionInfo.append(", ReasonTypeText=");
			actionInfo.append(Util.isNotNullOrEmpty(reasonName) ? reasonName : "Null");
			actionInfo.append(", ActionStartDate=");
			sDate = symptomActionInfo.nextToken();
			actionInfo.append(Util.isNotNullOrEmpty(sDate) ? getFormattedDate(sDate) : "Null");
			actionInfo.append(", ActionEndDate=");
			eDate =  symptomActionInfo.nextToken();
			actionInfo.append(Util.isNotNullOrEmpty(eDate) ? getFormattedDate(eDate) : "Null");
		} catch (Exception e) {
			if(log.isWarnEnabled()) {
				log.warn("Exception found while preparing CSV action data. Exception " + e);
			}			
		}
		return actionInfo.toString();		
	}
	
	/**
	 * Build a single account object from the given Employee; do not add to
	 * the context list.
	 * 
	 * @param schema
	 *            The schema of the resource object to build.
	 * @param emp
	 *            The utility class to help with employee informations.
	 * @return An ResourceObject representation of the given Employee.
	 */
	protected ResourceObject buildAccountObject(JCoDestination destination, Schema schema, Employee emp, Map<String, Object> state) throws ConnectorException, JCoException {
		ResourceObject obj = null;
		StopWatch stopwatch = null;
		Attributes<String, Object> map = new Attributes<String, Object>();
		Attributes<String, Object> additionalAttributes = null;
		try {
			if(log.isDebugEnabled()) { 
				log.debug("Building Account: " + emp.toString());
				stopwatch = new StopWatch();
				stopwatch.start();
			}
			Boolean isValid = false;
			List<String> infotypesList = new ArrayList<String>();
            infotypesList.add(new String("009"));
			isValid = employeeDetails(emp, map, destination, schema, infotypesList);
			if (isValid) {
				StringBuilder logmsg = new StringBuilder("Populating Resource Object");
				logApplicationNameAndEmployeeId(emp.getEmployeeId(), logmsg);
				obj = buildResourceObject(destination, schema, map, state);
			}
			//Fetch attributes from the additional attribute BAPI and add them to the object
			if (null != obj) {
				map = obj.getAttributes();
				if (_additionalAttrBAPI != null) {
					if (log.isDebugEnabled()) {
						log.debug("Custom BAPI " + _additionalAttrBAPI + " to fetch additional attributes is detected during connection" +
								".Fetching additional attributes for account " + emp.toString());
					}
					additionalAttributes = fetchAdditionalAttributes(schema, emp, obj);
					if (null != additionalAttributes) {
						map.putAll(additionalAttributes);
						obj.setAttributes(map);
					}
				} 
    		}
			if (log.isDebugEnabled()) {
				stopwatch.stop();
				log.debug("Time taken to build account object for Employee Id: " + emp.toString() + " : " + stopwatch.getTime() + " MiliSeconds");
			}
		} catch (Exception e){
			if(checkExceptionToIgnore(e) == false) {
				if (log.isErrorEnabled()) {
					log.error("Exception while building resource object " + e);	
				}
				throw e;
			}
		}
		return obj;
	}
	
	/** Below method checks the exception message received while doing aggregation and skip the account (if the account is exception causing account),
	 * continue with aggregation. (if the account is not exception causing account )
	 *  */
	private boolean checkExceptionToIgnore(final Exception e) {
		boolean result = false;
		
		String errorMsg = e.getMessage();
		if(Util.isNotNullOrEmpty(errorMsg) && !Util.isEmpty(_listOfExceptionsToIgnore)) {
			for (String exceptionToIgnore : _listOfExceptionsToIgnore) {
				if(errorMsg.contains(exceptionToIgnore)) {
					if(log.isErrorEnabled()) {
						log.error("Skipping error message " + errorMsg + " and continuing with the aggregation");	
					}
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/** 
	 * This method gets additional attributes from the SAP system by calling the configured additional attribute BAPI.
	 * This method will return Attributes<String, Object> objects which will be added in map to create resource object
	 * */
	public Attributes<String, Object> fetchAdditionalAttributes(Schema schema, Employee emp, ResourceObject obj) throws ConnectorException, JCoException {

		JCoTable table = null;
		Attributes<String, Object> additionalAttributes = new Attributes<String, Object>();
		Map<String, Object> inputAttributesMap = new HashMap<String, Object>();
        
		inputAttributesMap.put("metadata_bapiName", _additionalAttrBAPI);
		inputAttributesMap.put("mandatoryInputParams_PERNR", emp.getEmployeeId());
		if (getAttribute("customParameterForAdditionalAttrBAPI") != null)
			inputAttributesMap.put("additionalInputParams_BAPIAdditionalAttributes", getAttribute("customParameterForAdditionalAttrBAPI"));
		inputAttributesMap.put("metadata_destination", _destination);
		inputAttributesMap.put("metadata_structureName", "EMPLOYEE_DETAILS");
		inputAttributesMap.put("metadata_tableName", "ADDITIONAL_ATTRIBUTE_LIST");
		inputAttributesMap.put("ResourceObject", obj);
		inputAttributesMap.put("schema", schema);
		
		_bapiProcessorObject.createInputForBAPI(inputAttributesMap);
		table = _bapiProcessorObject.executeBAPI(_mandatoryListForAddAttrBAPI);
		readAdditionalAttributesFromTable(table, schema, additionalAttributes);

		return additionalAttributes;
	}//fetchAdditionalAttributes
	
}
