package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.logging.Log;
import branobex.object.Attributes;
import branobex.object.Schema;
import branobex.tools.GeneralException;

public class SAPHRInternalConnector extends SAPInternalConnector {
    private static Log log;
    private final DateFormat _dateFormatter;

    private String _managerRelationshipModel;
    private String _applicationName;
    private Date _serverDate;
    public HashMap<String,String> _tableColumnAttributeMap;
    public HashMap<String,Object> _ruleState;
    private String _dateForAggregationBapi;
    ManagerRelationshipModel managerRelationshipModel; 
    private boolean _isdisableCmpnyData;
    
    public JCoFunction _get_data_function;
    public  JCoFunction _get_comm_detail;
    public Date _intervalLow,_intervalHigh;
    public String _sapHRManagerRule;
    
    
    Map<String, Set<String>> empOrgDetailsMap;
    private Map<String, String> COMMUNICATION_MAP;
   
    
    enum EmploymentStatus {
        ACTIVE("3"),
        INACTIVE("1"),
        WITHDRAWN("0"),
        RETIREE("2"),
        FUTURE("3");

        public String stat2Code;

        EmploymentStatus(String code) {
            this.stat2Code = code;
        }

        @Override
        public String toString() {
            return String.valueOf(this.stat2Code);
        }
    }
	
	 
    /**
     * @param destination : JCo Destination  
     * @param attrs : Attributes
     * @param e : Employee Object
     * @return : true/false for valid/invalid Employee
     * @throws ConnectorException
     */
    private boolean getOrgData_InternalData(JCoDestination destination, Attributes<String, Object> attrs, Employee e)
            throws ConnectorException {

        JCoParameterList exportParameters;
        JCoStructure returnStructure;
        String returnType;
        JCoTable orgTable;

        String id = e.getEmployeeId();
        _get_data_function.getImportParameterList().setValue("EMPLOYEE_ID", id);

        StringBuilder logmsg = new StringBuilder("Building organization data");
        logApplicationNameAndEmployeeId(id, logmsg);
         EmploymentStatus empstatus = e.getStatusCode();
       
        		if (!(Util.nullSafeEq(empstatus, EmploymentStatus.INACTIVE)
                        || Util.nullSafeEq(empstatus, EmploymentStatus.RETIREE)
                        || Util.nullSafeEq(empstatus, EmploymentStatus.WITHDRAWN))) {
        	//If the employment status is neither Inactive, Retiree nor Withdrawn then execute the GET_DATA
            
            if ((Util.nullSafeEq(e.getStatus(), "FUTURE"))) {
                _get_data_function.getImportParameterList().setValue("DATE", e.getActionStartDate());
                if (log.isDebugEnabled())
                    log.debug("Date used for executing the BAPI " + _get_data_function.getName() + " is: " +e.getActionStartDate()+e.toString());
            } else {
                _get_data_function.getImportParameterList().setValue("DATE", _dateForAggregationBapi);
                if (log.isDebugEnabled()) {
                    log.debug("Date used for executing the BAPI " + _get_data_function.getName() + " is: " +_dateForAggregationBapi+e.toString());
                }
            }
            exportParameters = _get_data_function.getTableParameterList();
               if(exportParameters==null) {
                  exportParameters.setActive("PERSONAL_DATA", false);
                  exportParameters.setActive("INTERNAL_CONTROL", false);
                  exportParameters.setActive("COMMUNICATION", false);
                  exportParameters.setActive("ARCHIVELINK", false);
               }
              
                exportParameters.clear();
            try {
                executeAndComputeTime(destination, _get_data_function,true,null);

                returnStructure = getStructure(_get_data_function, "RETURN", false);
                returnType = returnStructure.getString("TYPE");
                if (returnType.compareTo("I") == 0) {
                    String code = returnStructure.getString("CODE");
                    if (Util.nullSafeEq(code, "PG251") || Util.nullSafeEq(code, "PG252")) {
                        StringBuilder msg = new StringBuilder("No organization data set so employee is skipped");
                        logApplicationNameAndEmployeeId(id, msg);
                        return false;
                    }
                }
                returnStructure.clear();

            } catch (JCoException jcoe) {
                if (log.isDebugEnabled())
                    log.debug("Error Executing[" + _get_data_function.getName() + "] for application: "
                            + _applicationName + " Exception: " + jcoe+e.toString());
                throw new ConnectorException("Error Executing[" + _get_data_function.getName()
                        + "] for application: " + _applicationName + " Exception: " + jcoe.getMessage());
            }

            StringBuilder logmssg = new StringBuilder("Building organization data with ORG_ASSIGNMENT");
            logApplicationNameAndEmployeeId(id, logmssg);

            // Now read the data from table ORG_ASSIGNMENT
            orgTable = getTable(_get_data_function, "ORG_ASSIGNMENT");
            if (!orgTable.isEmpty()) {
                // set attributes from table
                Attributes<String, Object> orgAttrs = buildAttributesFromTable(orgTable);
                if (!Util.isEmpty(orgAttrs)) {
                    // Fetch the company details using BAPI
                    if (orgAttrs.get(_tableColumnAttributeMap.get("BUKRS")) != null && !_isdisableCmpnyData) {
                        getCompanyData(orgAttrs.get(_tableColumnAttributeMap.get("BUKRS")).toString(), orgAttrs,
                                destination);
                    }

                    attrs.putAll(orgAttrs);
                }
            }
            orgTable.clear();
        }
             	
        else {
        	//Inactive, Retiree and Withdrawn employees are read with a table read
	        StringBuilder logmssg = new StringBuilder("Building organization data with table read");
	        logApplicationNameAndEmployeeId(id, logmssg);
	        if(isSPBAPINamePresent()) {
            Set<String> recordList = empOrgDetailsMap.remove(id);
	        attrs.put(_tableColumnAttributeMap.get("PERID"), id);
	        if (!Util.isEmpty(recordList)) {
	            List<String> empList = recordList.stream().collect(Collectors.toCollection(ArrayList::new));
	            if (!Util.isEmpty(empList)) {
	                String latestRecord = getLatestRecord(empList, null);
	        		fillAttribute(attrs, latestRecord, getOrgUnitFields(), destination, null);
	            }
	        }
         }
            else {
           		String todayDate = _dateFormatter.format(_serverDate);
	     		getOrgUnitDetail(id, attrs, todayDate, destination);
           	}
        }

        return true;

    }

    /**
     * Used to fetch the org unit data; active, inactive, retiree and withdrawn employees use a table read
     * @param destination : JCoDestination  
     * @param attrs : Attributes
     * @param e : Employee Object
     * @return false if the employee is to be skipped, otherwise true
     * @throws ConnectorException
     */
    private boolean getOrgDataUsingTable(JCoDestination destination, Attributes<String, Object> attrs, Employee e)
            throws ConnectorException {

        JCoParameterList exportParameters;
        JCoStructure returnStructure;
        String returnType;
        JCoTable orgTable;

        String id = e.getEmployeeId();
        _get_data_function.getImportParameterList().setValue("EMPLOYEE_ID", id);

        StringBuilder logmsg = new StringBuilder("Building organization data");
        logApplicationNameAndEmployeeId(id, logmsg);
        EmploymentStatus empstatus = e.getStatusCode();
		
		 if (!(Util.nullSafeEq(empstatus, EmploymentStatus.INACTIVE) ||
		 Util.nullSafeEq(empstatus, EmploymentStatus.RETIREE) ||
		 Util.nullSafeEq(empstatus, EmploymentStatus.WITHDRAWN) ||
		 Util.nullSafeEq(empstatus, EmploymentStatus.ACTIVE))) {
		  
		if (Util.nullSafeEq(e.getStatus(), "FUTURE")) {
            _get_data_function.getImportParameterList().setValue("DATE", e.getActionStartDate());
            if (log.isDebugEnabled())
                log.debug("Date used for executing the BAPI " + _get_data_function.getName() + " is: " +e.getActionStartDate()+e.toString());
        }
        exportParameters = _get_data_function.getTableParameterList();
           if(exportParameters==null) {
              exportParameters.setActive("PERSONAL_DATA", false);
              exportParameters.setActive("INTERNAL_CONTROL", false);
              exportParameters.setActive("COMMUNICATION", false);
              exportParameters.setActive("ARCHIVELINK", false);
           }
          
            exportParameters.clear();
        try {
            executeAndComputeTime(destination, _get_data_function,true,null);
            
            returnStructure = getStructure(_get_data_function, "RETURN", false);
            returnType = returnStructure.getString("TYPE");
            if (returnType.compareTo("I") == 0) {
                String code = returnStructure.getString("CODE");
                if (Util.nullSafeEq(code, "PG251") || Util.nullSafeEq(code, "PG252")) {
                    StringBuilder msg = new StringBuilder("No organization data set so employee is skipped");
                    logApplicationNameAndEmployeeId(id, msg);
                    return false;
                }
            }
            returnStructure.clear();

        } catch (JCoException jcoe) {
            if (log.isDebugEnabled())
                log.debug("Error Executing[" + _get_data_function.getName() + "] for application: "
                        + _applicationName + " Exception: " + jcoe+e.toString());
            throw new ConnectorException("Error Executing[" + _get_data_function.getName()
                    + "] for application: " + _applicationName + " Exception: " + jcoe.getMessage());
        }

        StringBuilder logmssg = new StringBuilder("Building organization data with ORG_ASSIGNMENT");
        logApplicationNameAndEmployeeId(id, logmssg);

        // Now read the data from table ORG_ASSIGNMENT
        orgTable = getTable(_get_data_function, "ORG_ASSIGNMENT");
        if (!orgTable.isEmpty()) {
            // set attributes from table
            Attributes<String, Object> orgAttrs = buildAttributesFromTable(orgTable);
            if (!Util.isEmpty(orgAttrs)) {
                // Fetch the company details using BAPI
                if (orgAttrs.get(_tableColumnAttributeMap.get("BUKRS")) != null && !_isdisableCmpnyData) {
                    getCompanyData(orgAttrs.get(_tableColumnAttributeMap.get("BUKRS")).toString(), orgAttrs,
                            destination);
                }

                attrs.putAll(orgAttrs);
            }
        }
        orgTable.clear();
       }
      else {
		/*
		 * Table read of the organizational assignment for Active, Inactive,
		 * Retiree and Withdrawn Employees
		 */
	        StringBuilder logmssg1 = new StringBuilder("Building organization data with table read for active and inactive employees");
	        logApplicationNameAndEmployeeId(id, logmssg1);
	        if(isSPBAPINamePresent()) {
            Set<String> recordList = empOrgDetailsMap.remove(id);
	        attrs.put(_tableColumnAttributeMap.get("PERID"), id);
	        if (!Util.isEmpty(recordList)) {
	            List<String> empList = recordList.stream().collect(Collectors.toCollection(ArrayList::new));
	            if (!Util.isEmpty(empList)) {
	                String latestRecord = getLatestRecord(empList, null);
	        		fillAttribute(attrs, latestRecord, getOrgUnitFields(), destination, null);
	            }
	        }
	        //Active employees without organization records are skipped
	        if(Util.isEmpty(recordList) && Util.nullSafeEq(empstatus, EmploymentStatus.ACTIVE)) {
	        	return false;
	        }
         }
        }

        return true;

    }
    /**
     * 
     * @return List of organizational assignment fields
     */
    private List<String> getOrgUnitFields(){
    	List<String> orgUnitField=new ArrayList<String>();
    	 orgUnitField.add("ORGEH");
         orgUnitField.add("VDSK1");
         orgUnitField.add("ABKRS");
         orgUnitField.add("SACHA");
         orgUnitField.add("SACHP");
         orgUnitField.add("WERKS");
         orgUnitField.add("PLANS");
         orgUnitField.add("GSBER");
         orgUnitField.add("BUKRS");
         orgUnitField.add("KOSTL");
         orgUnitField.add("PERSG");
         orgUnitField.add("PERSK");
         orgUnitField.add("STELL");
         orgUnitField.add("JUPER");
         orgUnitField.add("ENAME");
         orgUnitField.add("BTRTL");
         orgUnitField.add("ANSVH");
         orgUnitField.add("SACHZ");
         orgUnitField.add("SBMOD");
         orgUnitField.add("KOKRS");
         orgUnitField.add("BEGDA");
         orgUnitField.add("ENDDA");
         return orgUnitField;
    }
    

    /**
     * @param function : Jco function
     * @param e : Employee object
     * @throws ConnectorException
     */
    private void setIntervals(JCoFunction function, Employee e) throws ConnectorException {
        Object intervalLow = _intervalLow;
        Object intervalHigh = _intervalHigh;
        // Check if the status is future and the action dates are present
        if (Util.nullSafeEq(e.getStatus(), "FUTURE")
                && Util.isNotNullOrEmpty(e.getActionStartDate())
                && Util.isNotNullOrEmpty(e.getActionEndDate())){
            // set intervals from the employee action dates
        	intervalLow = e.getActionStartDate();
        	intervalHigh = e.getActionEndDate();
        }
        	function.getImportParameterList().setValue("TIMEINTERVALHIGH", intervalHigh);
            function.getImportParameterList().setValue("TIMEINTERVALLOW", intervalLow);
            if (log.isDebugEnabled())
                log.debug("Executing BAPI " + function.getName() + " with interval:" + intervalLow + " - "
                                + intervalHigh+e.toString());
    }



    /**
     * @param destination : JCo Destination
     * @param attrs : Attributes
     * @param e : Employee Object
     * @param allow : Errors allowed while executing the BAPI
     */
    private void getCommData(JCoDestination destination,Attributes<String, Object> attrs, Employee e, List<String> allow)  {
        String id = e.getEmployeeId();

        StringBuilder logmsg = new StringBuilder("Building Communication data");
        logApplicationNameAndEmployeeId(id, logmsg);
        _get_comm_detail.getImportParameterList().setValue("EMPLOYEENUMBER", id);

        try {
            setIntervals(_get_comm_detail, e);
            executeAndComputeTime(destination, _get_comm_detail,false,allow);

            JCoTable commTable = getTable(_get_comm_detail, "COMMUNICATION");
            if (!commTable.isEmpty()) {
                // set attributes from table
                Attributes<String, Object> commAttrs = new Attributes<>();
                int rows = commTable.getNumRows();
                for (int i = 0; i < rows; i++) {
                    commTable.setRow(i);

                    // First try with subtype value from COMMUNICATION_MAP
                    String subtypeCode = Util.getString(commTable.getString("SUBTYPE"));
                    String commType = COMMUNICATION_MAP.containsKey(subtypeCode)
                            ? COMMUNICATION_MAP.get(subtypeCode)
                            : Util.getString(commTable.getString("NAMEOFCOMMTYPE"));

                    String returnId = Util.getString(commTable.getString("ID"));
                    if (Util.isNotNullOrEmpty(returnId)) {
                        // Also log the value of commType
                        StringBuilder logmssg = new StringBuilder("commType [" + commType + "]");
                        logApplicationNameAndEmployeeId(id, logmssg);

                        String diaplayCommType = resolveDisplayName(commType);
                        if (!commAttrs.containsKey(diaplayCommType)) {
                            commAttrs.put(diaplayCommType, returnId);
                        }
                    }
                }
                if (!commAttrs.isEmpty()) {
                    attrs.putAll(commAttrs);
                }
            }
            commTable.clear();

        } catch (Exception e2) {
            if (log.isWarnEnabled())
                log.warn("Getting exception while reading communication data for employee " + e+". Exception: " + e2.getMessage(), e2);
        }
    }
    
    

    /**
     * @param destination : JCo Destination
     * @param id : Employee Id
     * @param position : Position
     * @param schema : Object schema
     * @return : Supervisor Id for the employee
     * @throws Exception
     */
    private String getSupervisor(JCoDestination destination, String id, String position,Schema schema) throws Exception {
        String supervisorId=null;
        switch(managerRelationshipModel) {
        case SS:
            supervisorId = getSupervisorBySSModel(destination, id,position);
            break;
        case OOSP:
            supervisorId = getSupervisorByOOSPModel(destination, id,position);
            break;
        case CUSTOMRULE:
            supervisorId = getSupervisorByCustomModel(destination, id,schema,position);
            break;   
        }

        if (log.isDebugEnabled())
            log.debug(" Supervisor id : " + supervisorId+" Employee id : "+id+" Position id : "+position);

        return supervisorId;
    }
    
  
    
    public String getSupervisorByCustomModel(JCoDestination destination,String id,Schema schema,String position) throws ConnectorException {
        String supervisorId=null;
        Map ruleContext=new HashMap();
        Object o=null;
        if (log.isDebugEnabled())
            log.debug("SAP_HR_CUSTOM_MODE is selected for employee id:- "+id+" and application name is :-"+this.getApplication().getName());
        
        String objectType=schema.getObjectType();
        if (_managerRelationshipModel.equals(ManagerRelationshipModel.CUSTOMRULE.name())) {
            ruleContext.put("application",this.getApplication());
            ruleContext.put("destination",destination);
            ruleContext.put("schema",schema);
            ruleContext.put("state", _ruleState);
            ruleContext.put("connector",this);
            ruleContext.put("employeeID",id);
            ruleContext.put("position",position);
            ruleContext.put("objectType",objectType);
        }
        try {
            o=runRule(_sapHRManagerRule,ruleContext);
        }catch(GeneralException ge) {
            if (log.isWarnEnabled())
                log.warn("Exception occurred while populating supervisor in custom manager model"+ge);
        }
        supervisorId = Util.otos(o);
        return supervisorId;
        
    }
}
