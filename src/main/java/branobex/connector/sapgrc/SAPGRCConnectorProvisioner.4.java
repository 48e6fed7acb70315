package branobex.connector.sapgrc;
import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branobex.connector.ConnectorException;
import branobex.object.Application;
import branobex.object.Attributes;
import branobex.object.ProvisioningPlan;
import branobex.tools.Message;

/**
 * Connector class to implement below provisioning features
 * 1.	Create account
 * 2.	Modify account
 * 3.	Disable account
 * 4.	Enable account
 * 5.	Assign role
 * 6.	Remove role
 */
public class SAPGRCConnectorProvisioner {
	
	private Application app;
    private static ConnectorLogger log;

    private SimpleDateFormat displayDateformatter;
    Map<String,String> accessRequestMapping;
    Map<String,String> roleActionsMapping;
    Map<String,String> systemActionsMapping;
       
    /**
    *Retrieves configured access request type mapping and fills in default request ids.
    */
    void populateAccessRequestMapping(){
    		
    	accessRequestMapping = (Map<String,String>)app.getAttributeValue("access_request_type_mapping");
				
		log.info(()->"Access request type mapping defined: " + accessRequestMapping);
		
		if(null == accessRequestMapping) {
			accessRequestMapping = new HashMap<String, String>();
		}
		
		String createRequestId =Util.otos(accessRequestMapping.get("Create Account"));
		if(Util.isEmpty(createRequestId)) {
			accessRequestMapping.put("Create Account", "001");
		}
			
		String modifyRequestId	=Util.otos(accessRequestMapping.get("Modify Account"));
		if(Util.isEmpty(modifyRequestId)) {
			accessRequestMapping.put("Modify Account", "002");
		}
		
		String enableRequestId	=Util.otos(accessRequestMapping.get("Enable Account"));
		if(Util.isEmpty(enableRequestId)) {
			accessRequestMapping.put("Enable Account", "005");
		}
					
		String disableRequestId =Util.otos(accessRequestMapping.get("Disable Account"));
		if(Util.isEmpty(disableRequestId)) {
			accessRequestMapping.put("Disable Account", "004");
		}
		
		log.debug(() -> "Access request type mapping prepared by the connector: " + accessRequestMapping);
    }
    
    
    /**
    *Retrieves configured Role Actions mapping and fills in default action codes.
    */
    void populateActionCodesForRole(){
    		
    		roleActionsMapping = (Map<String,String>)app.getAttributeValue("prov_actions_mapping_for_role");
				
		log.info(()->"Role actions and its action code mapping defined: " + roleActionsMapping);
		
		if(null == roleActionsMapping) {
			roleActionsMapping = new HashMap<String,String>();
		}
			
		String assignActionCode =Util.otos(roleActionsMapping.get("Assign"));
		if(Util.isEmpty(assignActionCode)) {
			roleActionsMapping.put("Assign", "006");
		}
		
		String removeActionCode =Util.otos(roleActionsMapping.get("Remove"));
		if(Util.isEmpty(removeActionCode)) {
			roleActionsMapping.put("Remove", "009");
		}

		log.debug(()-> "Role actions mapping prepared by the connector: " + roleActionsMapping);
	}
    
   
    /**
    *Retrieves configured system action codes and their mapping values.
    */
    void populateActionCodesForSystem() {

    	systemActionsMapping = (Map<String,String>)app.getAttributeValue("prov_actions_mapping_for_system");

	log.info(()->"System actions and its action code mapping defined: " + systemActionsMapping);

	if(null == systemActionsMapping) {
		systemActionsMapping = new HashMap<String,String>();
	}

	String createRequestId =Util.otos(systemActionsMapping.get("Create User"));
	if(Util.isEmpty(createRequestId)) {
		systemActionsMapping.put("Create User", "001");
	}

	String modifyRequestId	=Util.otos(systemActionsMapping.get("Modify User"));
	if(Util.isEmpty(modifyRequestId)) {
		systemActionsMapping.put("Modify User", "002");
	}

	String enableRequestId	=Util.otos(systemActionsMapping.get("Enable User"));
	if(Util.isEmpty(enableRequestId)) {
		systemActionsMapping.put("Enable User", "005");
	}
				
	String disableRequestId =Util.otos(systemActionsMapping.get("Disable User"));
	if(Util.isEmpty(disableRequestId)) {
		systemActionsMapping.put("Disable User", "004");
	}

	log.debug(() -> "System actions mapping prepared by the connector: " + systemActionsMapping);

    }
    
    
	/**
	 * Converts list of strings with delimiter "=" to HashMap
	 * @param listOfValues
	 * @return
	 */
	public static Map<String,String> listToMap(List<String> listOfValues) {
		Map<String,String> result=new HashMap<String,String>();
		if(null!=listOfValues) {
			for(String listOfValue:listOfValues) {
				String[] part=listOfValue.trim().split("=");
				if(part.length==2) {
					String key=part[0].trim();
					String val=part[1].trim();
					if(key.length()>0 && val.length()>0)
						result.put(key, val);
				}
			}
		}
		return result;
	}


private List<String> handleRoleDates(ProvisioningPlan.AttributeRequest attributeRequest, List<String> requestedSourceList,
			Map<String, Object> attributeMap) throws ConnectorException {
		
		String startDate = null;
		String endDate = null;
		Map startDateMap = null;
		Map endDateMap = null;
		List roleDetailsList = new ArrayList();
		Attributes dateAttributes = attributeRequest.getArguments();
		if(!Util.isEmpty(dateAttributes)) {
			Object start_date = dateAttributes.get("startDate");
			if(null != start_date) {
				if(start_date instanceof Map) {
					startDateMap = (Map)start_date;
				} else if(start_date instanceof String) {
					startDate = getFormattedDate(start_date);
				}
			} 
			
			Object end_date = dateAttributes.get("endDate");
			if(null != end_date) {
				if(end_date instanceof Map) {
					endDateMap = (Map)end_date;
				} else if(end_date instanceof String) {
					endDate = getFormattedDate(end_date);
				}
			}
		}
			
			for(String rolevalue : requestedSourceList) {
				StringBuffer roleValueWithStartDate = new StringBuffer(rolevalue);
				StringBuffer roleValueWithEndDate = new StringBuffer(rolevalue);
				
				if(!Util.isEmpty(startDateMap)) {
					String startDateStr = (String)startDateMap.get(rolevalue);
					startDate = getFormattedDate(startDateStr);
				}
				
				if(!Util.isEmpty(endDateMap)) {					
					String endDateStr = (String)endDateMap.get(rolevalue);
					endDate = getFormattedDate(endDateStr);
				}
				
				if(!Util.isNothing(startDate) && !Util.isNothing(endDate)) {
					checkDate(startDate,endDate);
				}				
				
				if(!Util.isNothing(startDate)) {
					roleValueWithStartDate.append("#startDate");
					attributeMap.put(roleValueWithStartDate.toString(), startDate);
				}
				
				if(!Util.isNothing(endDate)) {
					roleValueWithEndDate.append("#endDate");
					attributeMap.put(roleValueWithEndDate.toString(), endDate);
				}
			}

		return roleDetailsList;
	}

	private String getFormattedDate(Object dateValue) throws ConnectorException {
		String tempDate = null;
		try {
			SimpleDateFormat displayDateformatter = new SimpleDateFormat("yyyyMMdd");
			
			if(dateValue.getClass().equals(String.class)) {

				tempDate = dateValue.toString();
				log.debug(() -> "date is provided in string format:"+dateValue.toString());
				
				// A date not in yyyyMMdd pattern, e.g. "Sep 23, 2014 12:00:00 AM",
				// is reformatted to yyyyMMdd pattern
				String datePattern = "([0-9]{4})([0-9]{1,2})([0-9]{1,2})";
				boolean datefound = tempDate.matches(datePattern);

				if(!datefound) {
					SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("MMM dd, yyyy H:m:s a");
					try {
						Date formattedDate = simpleDateFormat.parse((String)tempDate);
						tempDate = displayDateformatter.format(formattedDate);
					} catch(ParseException e) {
						log.warn(() -> e.getMessage(), e);
					}
				}
			} else {
				Date dateObj = (Date)dateValue;
				tempDate = displayDateformatter.format(dateObj);
			}				
			
		}catch(Exception e) {
			ConnectorException ex =  new ConnectorException(new Message("sap_date_formatting_error", 
					new Object[] { dateValue, e.getMessage()}),e); 
			throw ex;
		}
		
		return tempDate;
	}
	
	private void checkDate(String startDate, String endDate) throws ConnectorException {
		
		try {
			SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyyMMdd");
			String datePattern = "([0-9]{4})([0-9]{1,2})([0-9]{1,2})";
			boolean startDateFound = startDate.matches(datePattern);
			boolean endDateFound = endDate.matches(datePattern);
			if(!startDateFound || !endDateFound) {
				throw new ConnectorException(new Message("sap_invalid_date_format_error"));
			}
			
			Date start = simpleDateFormat.parse(startDate);
			Date end = simpleDateFormat.parse(endDate);
			
			if(end.before(start)) {
				throw new ConnectorException(new Message("sap_start_date_before_end_date_error", new Object[] { end.toString(), start.toString()}));
			}
			
		} catch(Exception e) {		
			log.error(()->new Message("sap_date_validation_error", new Object[] { e}));
			throw new ConnectorException(new Message("sap_date_validation_error", new Object[] {e }));
		}
	}

}
