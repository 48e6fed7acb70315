package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.object.Attributes;
import branobex.object.Schema;

public class SAPHRInternalConnector extends SAPInternalConnector
{
    
    private static Log log =LogFactory.getLog(SAPHRInternalConnector.class);

    /***
     * Formatter used to parse SAP dates.
     */
    private final DateFormat _dateFormatter ;
   
    /**
     * If true, the native identity is the central person ID and 'Central Person ID'
     * is taken from the employee's central person ID.
     */
    boolean isNativeIdentityCP;
    
    /**
     * The Constant  ATTRIBUTE_MAPPER.
     */

    public final static SAPConnector.AttributeMapper ATTRIBUTE_MAPPER = new SAPConnector.AttributeMapper();

    private HashMap<String, String> _supervisorJSONDataCache;

    private Date _serverDate;

    /**
     * If true, personal data is not read.
     */
    private boolean _isdisablePersData;


    /**
     * If true, organizational data is not read.
     */
    private boolean _isdisableOrgData;
    
    /**
     * If true, communication data is not read.
     */
    private boolean _isdisableCommData;

    /**
     * If true, address data is not read.
     */
    private boolean _isdisableAddrsData;

    /**
     * Supervisor changes in JSON format
     */
    public StringBuilder _supervisorsInJSONFormat;

    /**
     * Display name of the supervisor attribute
     */
    public String _displayNameForSupervisor;


    private String _displayNameForPosition;


    private String _dispNameStat2Current;


    private String _dispNameStat2Next;


    private String _stat2NextStartDate;

    private String _attrEffectiveDates;

    private String _actionType400;

    private String _actionType0000JSON;

    private String _orgTxt;

    private String _personExternalId;

    private String _orgUnit;

    private String _jobTxt;

    private String _jobId;

    private String _attrSupervisor;

    private String _posTxt;

    private String _posId;
    
    private String _attrLastName;
    
    /**
     * If true, the person external ID is not fetched.
     */
    boolean skipPersonExternalIdAPICall;
    
    /**
     * Central person IDs for which no person external ID was found.
     */
    List<String> cpIdsWithoutExternalId;
    
    private int emplCount;
    
    /**
     * Reads additional attribute values from the table and adds them to "attributes".
     * 
     * @param outputTable output table
     * @param schema schema
     * @param attrs the populated attributes for the object.
     * @throws ConnectorException the connector exception
     */
    private void readAdditionalAttributesFromTable(JCoTable outputTable, Schema schema, Attributes<String, Object> attrs)
        throws ConnectorException
    {
        /* Traversing the fields of the record */
        if (outputTable != null && !outputTable.isEmpty())
        {   

            JCoRecordFieldIterator fields = outputTable.getRecordFieldIterator();
            outputTable.firstRow();
            if (fields != null)
            {
                while (fields.hasNextField())
                {
                    JCoRecordField field = fields.nextRecordField();
                    String name = field.getName();
                    String type = field.getTypeAsString();
                    String val =
                            Util.getString(field
                                    .getString());
                    if (log.isDebugEnabled()) 
                    {
                        log
                                .debug("Attribute [" + name
                                        + "] Type[" + type
                                        + "] val[" + val + "].");
                    }

                    if (Util.isNotNullOrEmpty(name) && Util.isNotNullOrEmpty(val))
                    {
                        String displayName = resolveDisplayName(name);            

                        if (Util.isNotNullOrEmpty(displayName))
                        {
                            // SAP initial date means no value
                            if(val.compareTo("0000-00-00") == 0)
                            {
                                continue;
                            }
                            if (schema.getAttributeNames().contains(displayName)) 
                            {                                            
                                attrs.put(displayName, val);
                            }
                            else 
                            {
                                if (log.isDebugEnabled()) 
                                {
                                    log.debug("schema does not contain "+displayName+" attribute");
                                }
                            }
                        }                        
                        else
                        {
                            if (log.isDebugEnabled()) 
                            {
                                log.debug("Could not find mapping for ["
                                        + name + "]");
                            }
                        }
                    }
                }
            }
        }
        outputTable.clear();
    }


	/**
     * Utitility method for logging with application and/or employee id.
     * @param id - Employee ID
     * @param logMsg - Log Msg
     */
    public void logApplicationNameAndEmployeeId(String id, StringBuilder logMsg)
    {
        if (log.isTraceEnabled())
        {
            log.trace("Application : " + getApplication().getName() + ", Id : " + id + ", message : " + logMsg);
        }
    }
    

    /**
     * Creates the query condition string.
     *
     * @param strCondition
     *            the str condition
     * @param object
     *            the object
     * @return the string
     */
    private String createQueryString(String strCondition, String object)
    {
        StringBuilder strSB = new StringBuilder();
        strSB.append(strCondition);
        strSB.append(object);
        strSB.append("'");
        if (log.isDebugEnabled()) 
        {
            log.debug("Data received for string to set condition for query is - "+strCondition +" "+object);
        }
        return strSB.toString();
    }
    /***
     * Resolves the display names of the mapped attributes.
     */
    public void initializeAttrMapperDisName()
    {
        _displayNameForSupervisor = ATTRIBUTE_MAPPER.getDisplayName("SUPERVISOR");
        _displayNameForPosition = ATTRIBUTE_MAPPER.getDisplayName("POSITION");
        _dispNameStat2Current = ATTRIBUTE_MAPPER.getDisplayName("STAT2_CURRENT");
        _dispNameStat2Next = ATTRIBUTE_MAPPER.getDisplayName("STAT2_NEXT");
        _stat2NextStartDate = ATTRIBUTE_MAPPER.getDisplayName("STAT2_NEXT_START_DATE");
        _attrEffectiveDates = ATTRIBUTE_MAPPER.getDisplayName("EFFECTIVE_DATES");
        _actionType400 = ATTRIBUTE_MAPPER.getDisplayName("Infotype0000");
        _actionType0000JSON = ATTRIBUTE_MAPPER.getDisplayName("Infotype0000JSON");
        _orgTxt=ATTRIBUTE_MAPPER.getDisplayName("ORGTXT");
        _attrSupervisor = ATTRIBUTE_MAPPER.getDisplayName("SUPERVISOR");
        _attrLastName = ATTRIBUTE_MAPPER.getDisplayName("LASTNAME");
        _orgUnit = ATTRIBUTE_MAPPER.getDisplayName("ORG_UNIT");
        _jobTxt = ATTRIBUTE_MAPPER.getDisplayName("JOBTXT");
        _jobId = ATTRIBUTE_MAPPER.getDisplayName("JOB");
        _posTxt = ATTRIBUTE_MAPPER.getDisplayName("POSTXT");
        _posId = ATTRIBUTE_MAPPER.getDisplayName("POSITION");
        _personExternalId = ATTRIBUTE_MAPPER.getDisplayName("PERSON_EXTERNAL_ID");        
    }
    
    /**
     * Gets Employee details like Address, Org data etc.
     *
     * @param employee
     *            the employee
     * @param attrs
     *            the attrs
     * @param destination
     *            the destination
     * @param schema
     *            the schema
     * @param allow
     *            the allow
     * @return true, if successful
     */
    public boolean employeeDetails(Employee employee, Attributes<String, Object> attrs, JCoDestination destination, Schema schema, List<String> allow)
    {
        StringBuilder jsonString = new StringBuilder();
        ++emplCount;
        String personExternalId = "";
        String centralPersonId = "";
        boolean success = false;                      
        try
        {
            String id = employee.getEmployeeId();

            if (log.isDebugEnabled())
            {
                log.debug("Getting other details for employee " + id);
            }
            if (_isdisableOrgData || getOrgData_InternalData(destination, attrs, employee))
            {
                if (isNativeIdentityCP)
                {                    
                    centralPersonId = employee.getCentralPersonID().trim();
                    attrs.put("Central Person ID",centralPersonId);                      
                }
                else if(schema.getAttributeDefinition("Central Person ID")!= null)
                {
                    Set empIdsSet = new HashSet();
                    empIdsSet.add(employee.getEmployeeId());                    
                    SAPHRIterator sapHrIterator = new SAPHRIterator(schema);
                    Set centralPersonIDsSet = sapHrIterator.getCPIdsfromPersonnelIds(empIdsSet,destination);
                    String centralPersonID = null;
                    for (Iterator iterator = centralPersonIDsSet.iterator(); iterator.hasNext();)
                    {
                        centralPersonID = (String)iterator.next();                
                    }
                    if (!Util.isEmpty(centralPersonID))
                    {
                        attrs.put("Central Person ID", centralPersonID);
                    }
                }
                
                if(!Util.isEmpty(employee.getFutureEmployeeIds()) && isNativeIdentityCP)
                {
                    List futureEmpIdsList = employee.getFutureEmployeeIds();
                    if(schema.getAttributeDefinition(_actionType0000JSON)!= null)
                    {
                        futureEmpIdsList.add(0,employee.getEmployeeId());
                        List actionDataOfEmployee = getActionDataOfEmployees(futureEmpIdsList,destination,schema);
                        if(!Util.isEmpty(actionDataOfEmployee))
                        {
                            attrs.put(_actionType0000JSON, actionDataOfEmployee);
                        }
                    }
                }
                else
                {
                    getActionData(id, attrs, destination, schema);
                }
                if (!_isdisableAddrsData)
                {
                    getAddressData(employee, attrs, destination, allow);
                }                
                
                String employeeId= (String)attrs.getString("Employee Number");
                
                if(Util.getString(employeeId) ==  null)
                {
                	attrs.put("Employee Number",id);
                }               
                
                if(null != schema.getAttributeDefinition(_personExternalId) && !skipPersonExternalIdAPICall)
                {
                    personExternalId = getPersonExternalId(id,destination);                    
                    attrs.put(_personExternalId,personExternalId);
                    if (Util.isEmpty(personExternalId))
                    {
                        cpIdsWithoutExternalId.add(centralPersonId);                    
                    }
                }
                
                if (!_isdisablePersData)
                {
                    getPersonalInformation(destination, schema, attrs, employee, allow);
                    if(schema.getAttributeDefinition(_attrEffectiveDates) != null )
                    {
                        prepareHeader("LastNameChanges", jsonString);            
                        populateFutureLastNames(destination, id, jsonString);                          
                        if(jsonString.toString().endsWith(","))
                        {
                            jsonString.deleteCharAt(jsonString.length() - 1);
                        }
                        jsonString.append(" ] , ");
                    }   
                    
                }
                if(!_isdisableCommData)
                {
                    getCommData(destination, attrs, employee, allow);
                }

                if (schema.getAttributeDefinition(_dispNameStat2Current) != null)
                {
                    if (Util.nullSafeCaseInsensitiveEq("Active", employee.getStatus()))
                    {
                        attrs.put(_dispNameStat2Current, "Active");
                    }
                    else
                    {
                        attrs.put(_dispNameStat2Current, "Inactive");
                    }
                }
                if (schema.getAttributeDefinition(_dispNameStat2Next) != null)
                {
                    if (Util.nullSafeCaseInsensitiveEq("FUTURE",
                            employee.getStatus()))
                    {
                        attrs.put(_dispNameStat2Next, "Active");
                        attrs.put(_stat2NextStartDate, getFormattedDate(employee.getActionStartDate()));
                            
                    }
                    else
                    {
                        populateStat2Next(destination, schema, attrs, employee, _dispNameStat2Next, _stat2NextStartDate);
                    }
                }
                
                if (schema.getAttributeDefinition(_displayNameForSupervisor) != null)
                {
                    String position = attrs.getString(_displayNameForPosition);
                    if(Util.isNotNullOrEmpty(position))
                    {                
                        String supervisor = getSupervisor(destination, id, position, schema);
                        if (Util.isNotNullOrEmpty(Util.getString(supervisor)))
                        {
                            attrs.put(_displayNameForSupervisor, supervisor);
                        }
                        jsonString.append(" \"SupervisorChanges\" : [");
                        if(null != _supervisorsInJSONFormat)
                        {
                            jsonString.append(_supervisorsInJSONFormat);
                            if(null != _supervisorJSONDataCache)
                            {
                                _supervisorJSONDataCache.put(position, _supervisorsInJSONFormat.toString());
                            }
                        }
                        else
                        {
                            if(!Util.isEmpty(_supervisorJSONDataCache) && _supervisorJSONDataCache.containsKey(position) )
                            {
                             
                                String jsonDataSupervisor = _supervisorJSONDataCache.get(position);
                                if (log.isDebugEnabled())
                                {
                                    log.debug("Used cached copy of supervisor data in JSON format "+jsonDataSupervisor+" for id "+id);
                                }
                                jsonString.append(jsonDataSupervisor);
                            }
                            else
                            {
                                if (log.isDebugEnabled())
                                {
                                    log.debug("Supervisor data in JSON format not found in cache for id "+id);
                                }
                            }
                        }                        
                        prepareFooter(jsonString);
                        _supervisorsInJSONFormat = null;
                    }
                }

                if (schema.getAttributeDefinition(_orgTxt) != null)
                {                   
                    
                    String orgId = (String)attrs.getString(_orgUnit);                        
                    
                    if (orgId != null) 
                    {
                        String description = getFullOrgDescription(destination,orgId); 
                        if (Util.getString(description) != null)
                        {
                            attrs.put(_orgTxt, description);
                        }
                    }
                }
                
                if (schema.getAttributeDefinition(_jobTxt) != null)
                {
                    String jobId = (String)attrs.getString(_jobId);
                    if (jobId != null) 
                    {
                        String description = getFullJobDescription(destination,jobId);
                        if (Util.getString(description) != null)
                        {
                            attrs.put(_jobTxt, description);
                        }
                    }
                }
                
                if (schema.getAttributeDefinition(_posTxt) != null)
                {
                    String positionId = (String)attrs.getString(_posId);
                    if (positionId != null)
                    {
                        String description = getFullPositionDescription(destination,positionId);
                        if (Util.getString(description) != null)
                        {
                            attrs.put(_posTxt, description);
                        }
                    }                   
                }
                
                if (Util.isNotNullOrEmpty(jsonString.toString()))
                {
                    if (log.isDebugEnabled())
                    {
                        String logMessage = "Effective data for employee ";
                        logMessage = logMessage.concat(id);
                        logMessage = logMessage.concat(" is: ");
                        logMessage = logMessage.concat(jsonString.toString());
                        log.debug(logMessage);
                    }
                    attrs.put(_attrEffectiveDates, jsonString);
                }
                success = true;
                
            }
        }
        catch (Exception e)
        {
            if (log.isWarnEnabled())
            {
                log.warn("Exception found while getting details for employee " + employee.getEmployeeId() + "Exception: " + e);
            }
            success = true;
        }
        return success;
    }
    
    


    /**
     * Populate future data manager for SS model.
     *
     * @param supervisorList
     *            the supervisor list
     * @param fieldsTable
     *            column positions of the record fields
     * @return the list
     * @throws ConnectorException
     *             the connector exception
     */
    public List<String> populateFutureDataManagerForSSModel(List<String> supervisorList,Map fieldsTable) throws ConnectorException
    {
        List listOfSuperVisor = new ArrayList();
        String supervisor = null;
        String startDate = null;
        try
        {
            if (!Util.isEmpty(supervisorList))
            {
                for (Iterator iterator = supervisorList.iterator(); iterator.hasNext();)
                {
                    String supervisors = (String)iterator.next();
                    
                    String[] supervisorDetails = supervisors.split("#");
                    if(Util.isEmpty(fieldsTable))
                    {
                        supervisor = supervisorDetails[0].trim();
                        startDate = supervisorDetails[1].trim();
                    }
                    else
                    {
                        supervisor = supervisorDetails[(Integer)fieldsTable.get("SOBID")].trim(); 
                        startDate = supervisorDetails[(Integer)fieldsTable.get("BEGDA")].trim(); 
                    }

                    if (Util.isNotNullOrEmpty(startDate)) 
                    {
                        Date beginDate = _dateFormatter.parse(startDate);
                        if (_serverDate.after(beginDate) || _serverDate.equals(beginDate))
                        {                            
                                listOfSuperVisor.add(supervisor);
                        }   
                    }
                    populateSupervisorForFutureData(supervisor,startDate);

                }
            }
        }
        catch (Exception e)
        {
            if (log.isErrorEnabled())
            {
                log.error("Getting exception while populating future data manager : " + e);
            }
            throw new ConnectorException("Getting exception while populating future data manager : "+e);
        }
    return listOfSuperVisor;
    }

    /**
     * Appends a supervisor change to the supervisor JSON data.
     *
     * @param supervisor the supervisor
     * @param startDate the date the supervisor becomes effective
     */
    public void populateSupervisorForFutureData(String supervisor,String startDate)
    {
        try
        {
            if (Util.isNotNullOrEmpty(supervisor) && Util.isNotNullOrEmpty(startDate))
            {
                if(null == _supervisorsInJSONFormat)
                {
                    _supervisorsInJSONFormat= new StringBuilder();
                }  
                
                _supervisorsInJSONFormat.append("{ \"EffectiveDate\" : \"");
                _supervisorsInJSONFormat.append(getFormattedDate(startDate));
                
                _supervisorsInJSONFormat.append("\" , \"");
                _supervisorsInJSONFormat.append(_attrSupervisor);
                _supervisorsInJSONFormat.append("\" :\"");
                _supervisorsInJSONFormat.append(supervisor.trim());
                _supervisorsInJSONFormat.append("\" } ,");
            }
        }
        
        catch (Exception e)
        {
            if (log.isWarnEnabled())
            {
                log.warn("Getting exception while populating managers. Exception : " + e);
            }
        }
    }
    
    /**
     * Appends the last name changes of the employee to the JSON data.
     *
     * @param destination the destination
     * @param id the personnel number
     * @param jsonString the JSON data
     */
    public void populateFutureLastNames(JCoDestination destination, String id, StringBuilder jsonString)
    {
        List<String> fields = new ArrayList<String>();
        List<String> options = new ArrayList<String>();
        fields.add("NACHN");
        fields.add("BEGDA");
        options.add(createQueryString("PERNR = '", id.trim()));
        try
        {
            JCoFunction readTable = initiliazeParams(destination, "PA0002", options, fields, "#");
            executeFunction(destination, readTable);
            Map fieldsTable= returnFieldMap(readTable);                    
            List recordList = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");             
            if(!Util.isEmpty(recordList)){
                for(Iterator iterator = recordList.iterator(); iterator.hasNext();) {
                    String record = (String)iterator.next();
                    String[] recordDetails = record.split("#");
                    String lastName = recordDetails[(Integer)fieldsTable.get("NACHN")];
                    String beginDate = recordDetails[(Integer)fieldsTable.get("BEGDA")];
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
        catch (Exception e)
        {
            log.warn("Exception occurred while getting last names changes. Exception: "+e);
        }
    }
}
