package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.ConditionQueryStrategyForSPBAPI;
import branobex.connector.saphr.SAPHRServiceProvider;
import branobex.object.Attributes;
import branobex.object.Schema;
import branobex.tools.Message;

public class SAPHRInternalConnector extends SAPInternalConnector
{
    private static Log log;
    private final DateFormat _dateFormatter;
    boolean isNativeIdentityCP;
    
    private HashMap<String, String> _supervisorJSONDataCache;
    private Date _serverDate;

    private boolean _isdisablePersData;
    private boolean _isdisableOrgData;
    private boolean isOrgDataFromTable;
    private boolean _isdisableCommData;
    private boolean _isdisableAddrsData;
    public StringBuilder _supervisorsInJSONFormat;
    public String _displayNameForSupervisor;
    private String _displayNameForPosition;
    private String _dispNameStat2Current;
    private String _dispNameStat2Next;
    private String _stat2NextStartDate;
    private String _attrEffectiveDates;
    private String _actionType0000JSON;
    private String _orgTxt;
    private String _personExternalId;
    private String _orgUnit;
    private String _jobTxt;
    private String _jobId;
    private String _posTxt;
    private String _posId;
    private String _attrLastName;
    
    enum EmploymentStatus {
        ACTIVE("3"),INACTIVE("1"),WITHDRAWN("0"),RETIREE("2"),FUTURE("3");
        public String stat2Code;
        
        EmploymentStatus(String stat2Code) {
            this.stat2Code = stat2Code;
        }
        
        @Override
        public String toString() {
            return String.valueOf(stat2Code);
        }
    }
    

    boolean skipPersonExternalIdAPICall;
    List<String> empIdsWithoutExternalId;
    List<String> cpIdsWithoutExternalId;
    Map<String, String> empidCPMap;
    Map<String, Set<String>> empLastNamesMap;
    Map<String,Set<String>> empOrgDetailsMap;
    Map<String, Set<String>> empExtIdMap;
    private int emplCount;
    private SAPHRServiceProvider saphrServiceProvider;
     
    // This method populates all the other required details for an employee
    public boolean getEmployeeDetails(Employee employee, List<Object> outPutEmployeeList, Attributes<String, Object> attributes, final JCoDestination destination, Schema schema, List<String> arrayFieldList) {
        final StringBuilder jsonString = new StringBuilder();
        String emplyePersExtId = "";
        String centralPersonID="";
        emplCount++;
        try {
            String employee_Id=employee.getEmployeeId();
            if (log.isDebugEnabled()) {
                log.debug("Getting other details for employee " + employee_Id);
            }
            
            if(!isOrgDataFromTable && !_isdisableOrgData) {
                if(!getOrgData_InternalData(destination, attributes, employee)){
                    getSaphrIterator()._skippedEmployeeIds.add(employee_Id);
                    getSaphrIterator().skippedCentralPersonIds.add(employee.getCentralPersonID());
                    return false;
                }
            }
            else {
                if (isOrgDataFromTable && !_isdisableOrgData) {
                    if(!getOrgDataUsingTable(destination, attributes, employee)){
                        getSaphrIterator()._skippedEmployeeIds.add(employee_Id);
                        getSaphrIterator().skippedCentralPersonIds.add(employee.getCentralPersonID());
                        return false;
                    }
                }
            }
            
            if (isNativeIdentityCP(schema)) {
            	centralPersonID=employee.getCentralPersonID().trim();    
                attributes.put("Central Person ID", centralPersonID);
            } else if(schema.getAttributeDefinition("Central Person ID") != null){
            	attributes.put("Central Person ID", empidCPMap.remove(employee_Id));
            }
            if (!Util.isEmpty(employee.getFutureEmployeeIds()) && isNativeIdentityCP) {
	            List<String> futureEmpIdsList = employee.getFutureEmployeeIds();
	            if (schema.getAttributeDefinition(_actionType0000JSON) != null ) {
	                futureEmpIdsList.add(0,employee.getEmployeeId());      	             	    
                    List<String> actionDataOfEmployee = getActionDataOfEmployees(futureEmpIdsList, destination, schema);
                    
                    if (!Util.isEmpty(actionDataOfEmployee)) {
                        attributes.put(_actionType0000JSON, actionDataOfEmployee);
                    }
	            }
            } else {

	            getActionDataWithSPBAPI(employee_Id, attributes, destination, schema);
            }
            
            if(!_isdisableAddrsData)
                getAddressData(employee, attributes, destination, arrayFieldList);
            //Populate employee number
            
            String employeeNumber = attributes.getString("Employee Number");
            if (Util.getString(employeeNumber) == null) {
                attributes.put ("Employee Number" ,employee_Id);
            }
            
            if (null != schema.getAttributeDefinition(_personExternalId)) {
                Set<String> recordList = empExtIdMap.get(employee_Id);
                if (!Util.isEmpty(recordList)) {
                    emplyePersExtId = recordList.stream().findFirst().get();
                    attributes.put(_personExternalId, emplyePersExtId);
                    if(Util.isEmpty(emplyePersExtId)) {
                    	cpIdsWithoutExternalId.add(centralPersonID);
                    	empIdsWithoutExternalId.add(employee_Id);
                    }
                }
            }
            
            if(!_isdisablePersData) {
                getPersonalInformation(destination, schema, attributes, employee, arrayFieldList);
                
	            if (schema.getAttributeDefinition(_attrEffectiveDates) != null) {
	                prepareHeader("LastNameChanges", jsonString);
	                if (!Util.isEmpty(empLastNamesMap)) {
	                    Set<String> recordList = empLastNamesMap.remove(employee_Id);
	                    if (!Util.isEmpty(recordList)) {
	                        formJSONString(jsonString, recordList);
	                    }
	                }
	                if(jsonString.toString().endsWith(",")) {
                		jsonString.deleteCharAt(jsonString.length() - 1);
                	}
                	jsonString.append(" ] , ");
	                
	            }
            }
            if(!_isdisableCommData)
                getCommData(destination, attributes, employee, arrayFieldList);
            if(schema.getAttributeDefinition(_dispNameStat2Current) != null){
                if(Util.nullSafeCaseInsensitiveEq("Active",employee.getStatus()))
                    attributes.put(_dispNameStat2Current, "Active");  
                else
                    attributes.put(_dispNameStat2Current, "Inactive");
            }
            if(schema.getAttributeDefinition(_dispNameStat2Next) != null) {
            	if(Util.nullSafeCaseInsensitiveEq("FUTURE",employee.getStatus())){
        			attributes.put(_dispNameStat2Next, "Active");
        			attributes.put(_stat2NextStartDate, getFormattedDate(employee.getActionStartDate()));
        		} else {
        			populateStat2NextWithSPBAPI(destination, schema, attributes, employee, _dispNameStat2Next, _stat2NextStartDate);
        		}
            }

            if (schema.getAttributeDefinition(_displayNameForSupervisor) != null) {
                String position = attributes.getString(_displayNameForPosition);
                if (Util.isNotNullOrEmpty(position)) {
                    String supervisor = getSupervisor(destination, employee_Id, position, schema);
                    if(Util.isNotNullOrEmpty(Util.getString(supervisor))) {
                    	attributes.put(_displayNameForSupervisor, supervisor);
                    }
                    jsonString.append(" \"SupervisorChanges\" : [");
                    if (null != _supervisorsInJSONFormat) {
                        jsonString.append(_supervisorsInJSONFormat);
                        // Store the supervisor details for reuse
                        if (_supervisorJSONDataCache != null) {
                            _supervisorJSONDataCache.put(position, _supervisorsInJSONFormat.toString());
                        }
                    } else {
                        if (!Util.isEmpty(_supervisorJSONDataCache) && _supervisorJSONDataCache.containsKey(position)) {
                            String jsonDataSupervisor = _supervisorJSONDataCache.get(position);
                            if (log.isDebugEnabled()) {
                                log.debug("Used cached copy of supervisor data in JSON format " + jsonDataSupervisor + " for id " + employee_Id);
                            }
                            jsonString.append(jsonDataSupervisor);
                        } else { 
                            if (log.isDebugEnabled()) {
                                log.debug("Supervisor data in JSON format not found in cache for id " + employee_Id );
                            }
                        }
                    }
                    prepareFooter(jsonString);
                    _supervisorsInJSONFormat = null;
                }
            }
            
            if(schema.getAttributeDefinition(_orgTxt) != null){
                    String orgId = attributes.getString(_orgUnit);
                    if(orgId != null) {
                        String description=getFullOrgDescriptionWithSPBAPI(destination, orgId, getTodaysDateFormatted(), getLanguage());
                        if(Util.getString(description)!= null)
                            attributes.put(_orgTxt,description);
                    }
            }
            
            if(schema.getAttributeDefinition(_jobTxt) !=null){
                String jobId = attributes.getString(_jobId);
                if(jobId != null) {
                String description=getFullJobDescriptionWithSPBAPI(destination, jobId, getTodaysDateFormatted(), getLanguage());
                if(Util.getString(description)!= null)
                    attributes.put(_jobTxt, description);
                }
            }
            
            if(schema.getAttributeDefinition(_posTxt) !=null){
                String positionId = attributes.getString(_posId);
                if(positionId != null) {
                    String description=getFullPositionDescriptionWithSPBAPI(destination, positionId, getTodaysDateFormatted(), getLanguage());
                    if(Util.getString(description)!= null)
                        attributes.put(_posTxt, description);
                }
            }
            
			if (Util.isNotNullOrEmpty(jsonString.toString())) {
				if (log.isDebugEnabled()) {
					String logMessage = "Effective data for employee ";
					logMessage = logMessage.concat(employee_Id);
					logMessage = logMessage.concat(" is: ");
					logMessage = logMessage.concat(jsonString.toString());
					log.debug(logMessage);
				}
				attributes.put(_attrEffectiveDates, jsonString);
			}
			  
        }
        
        catch (Exception e) {
            if (log.isWarnEnabled()) {
                log.warn("Exception found while getting details for employee " + employee.getEmployeeId() + "Exception: " + e);
            }
        }
        
        return true;
    }
    
    // Returns the ids of the employees whose status is inactive, retiree, withdrawn or active
    private List<String> getListOfInactiveAndActiveEmployees(List<Object> bucketList) {
        final List<String> emplIdList = new ArrayList<>();
        for (final Object emp : bucketList) {
            final Employee empl = (Employee) emp;
            final EmploymentStatus empstatus = empl.getStatusCode();
            final String empId = empl.getEmployeeId();
            if (   Util.nullSafeEq( empstatus,EmploymentStatus.INACTIVE   )
                    || Util.nullSafeEq( empstatus,EmploymentStatus.RETIREE    )
                    || Util.nullSafeEq( empstatus,EmploymentStatus.WITHDRAWN  )
                    || Util.nullSafeEq( empstatus,EmploymentStatus.ACTIVE ) )
            {
                emplIdList.add(empId);
            }
        }
        return emplIdList;
    }
    
    public void prepareDataForEmployees(final List<Object> bucketList,final JCoDestination destination, Schema schema) throws ConnectorException {
    	List<String> emplIdList = getIdsFromEmployeeList(bucketList);
    	empidCPMap = new HashMap<>();
		empLastNamesMap = new HashMap<>();
		empExtIdMap = new HashMap<>();
		empOrgDetailsMap = new HashMap<>();
    	if (schema.getAttributeDefinition("Central Person ID") != null) {
    		empidCPMap = saphrServiceProvider.getCPIdsfromPersonnelIds(emplIdList, destination);
		}
        if (!_isdisableOrgData) {
            List<String> inactiveAndActiveEmpList = getListOfInactiveAndActiveEmployees(bucketList);
            String todayDate = _dateFormatter.format(_serverDate);
            if(!Util.isEmpty(inactiveAndActiveEmpList)) {
            	empOrgDetailsMap = saphrServiceProvider.getOrgUnitDetailWithSPBAPI(inactiveAndActiveEmpList,todayDate,destination);  
            }
        }
        
        if(!_isdisablePersData){
            empLastNamesMap = saphrServiceProvider.populateFutureLastNamesWithSPBAPI(destination, emplIdList);  
        }
        try {
        	if (null != schema.getAttributeDefinition(_personExternalId) && !skipPersonExternalIdAPICall) {
            	empExtIdMap = saphrServiceProvider.getPersonExternalIdWithSPBAPI(emplIdList, destination);          
            }
        } catch (ConnectorException e) {
        	if (e.getMessage().contains("NOT_AUTHORIZED") || e.getMessage().contains("ASSIGN_TYPE_CONFLICT")) {
        		skipPersonExternalIdAPICall=true;
        		if (log.isWarnEnabled()) {
            		log.warn("InsufficientPermissionException while populating person external Id attribute. ", new InsufficientPermissionException(e));
        		}
        	} 
        }
    } 
    
    private void formJSONString(StringBuilder jsonString, Set<String> recordList) throws ConnectorException{
        if (!Util.isEmpty(recordList)) {
            for(String record: recordList){
            	String[] recordDetails = record.split("#");
               	String lastName = recordDetails[0];
               	String beginDate = recordDetails[1];
	           	jsonString.append("{ \"EffectiveDate\" : \"");
	            jsonString.append(getFormattedDate(beginDate));
	            jsonString.append("\" , \"");
	            jsonString.append(_attrLastName);
	            jsonString.append("\" :\"");
	            jsonString.append(lastName.trim());
	            jsonString.append("\" } ,");
            }    
        }
    }
    
     // This method returns the List of IDS from an employeeList
     private List<String> getIdsFromEmployeeList(final List<Object> emplList) {
        final List<String> empidList = new ArrayList<>();
        for (final Object emp : emplList) {
            final Employee empl = (Employee) emp;
            final String id = empl.getEmployeeId();
            empidList.add(id);
        }
        return empidList;
    }
     
     
     // Maps employee ids to employees; a repeated id replaces the earlier entry only when that entry is a future one
     public Map<String, SAPHRInternalConnector.Employee> getEmployeeIdMap(Set<Object> employeeList) {
        Map<String, SAPHRInternalConnector.Employee> employeeIdsMap = new HashMap<>();

        for (final Object emp : employeeList) {
            SAPHRInternalConnector.Employee empl = (SAPHRInternalConnector.Employee) emp;
            if (employeeIdsMap.containsKey(empl.getEmployeeId())
                    && !(EmploymentStatus.valueOf("FUTURE").name().equalsIgnoreCase(employeeIdsMap.get(empl.getEmployeeId()).getStatus()))) {
                continue;
            }
            employeeIdsMap.put(empl.getEmployeeId(), empl);
        }
        return employeeIdsMap;
    }
     
    @Override
    public List<String> querySAPTableWithSPBAPI(final JCoDestination destination, final String tableName, final List<List<String>> listConditionValue, final Collection<String> selColumn, final String delimiter, final String spBapiName,  String listQuery, final String listConditionField, ConditionQueryStrategyForSPBAPI conditionSettingStrategy) throws ConnectorException {
        final JCoFunction readTable = this.getFunction(destination, spBapiName);
        List<String> results = null;
        try {
            if (!Util.isNullOrEmpty(tableName)) {
                final JCoStructure imTabDtls = readTable.getImportParameterList().getStructure("IM_TAB_DTLS");
                imTabDtls.setValue("IM_TABLENAM", tableName);
            }
            if (Util.isNotNullOrEmpty(delimiter)) {
                readTable.getImportParameterList().setValue("DELIMITER", delimiter);
            }
            
            if (!Util.isNullOrEmpty(listQuery)) {
            	JCoTable listQueryTable = readTable.getImportParameterList().getTable("LIST_QUERY");
                listQueryTable.appendRow();
                listQueryTable.setValue("LINE", listQuery);
            }

            if (!Util.isEmpty(selColumn)) {
                final JCoTable fieldsTable = readTable.getImportParameterList().getTable("SEL_COLUMN");
                for (final String field : selColumn) {
                    fieldsTable.appendRow();
                    fieldsTable.setValue(0, field);
                }
            }
            log.debug("Table being queried: " + tableName  + ", LIST_QUERY: "+ listQuery+ " QUERY FEILDS:" + listConditionField + " FIELDS:" + selColumn);

            if(conditionSettingStrategy != null) {
            	conditionSettingStrategy.setConditionQuerySPBAPI(listConditionValue, listConditionField, readTable.getImportParameterList().getTable("LIST_CONDITIONS"));	
            }

            this.executeFunction(destination, readTable);
            results = this.getColumnValuesForSPBAPI(readTable, "SAIL_DATA", "LINE", spBapiName);
        }
        catch (final RuntimeException e) {
            StringBuffer fields = new StringBuffer();
            for (final String colName : selColumn) {
                fields.append(colName);
                fields.append(", ");
            }
            throw new RuntimeException(new Message("saphr_assign_type_conflict_message", new Object[] { "ASSIGN_TYPE_CONFLICT", tableName, fields, "/SAILPOIN/CONF" }).toString(), e);
        }
        catch (final Exception e2) {
            throw new ConnectorException(e2.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName  + " QUERY FEILDS:" + listConditionField + " FIELDS:" + selColumn, e2);
        }
        if (!Util.isEmpty(results)) {
            return results;
        }
        return null;
    }
    
}
