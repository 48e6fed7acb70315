package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import connector.common.Util;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.object.Attributes;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

@SuppressWarnings("serial")
public class SAPHRInternalConnector extends SAPInternalConnector {

    /**
     * Logging
     */
    private static Log log;

    /**
     * Date formatter.
     */
    private final DateFormat _dateFormatter;

    /**
     * 
     * Schema account attributes to SAP property mapping.
     * 
     */
    public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;

    /**
     * SAP destination used for provisioning and queries.
     */
    protected JCoDestination _destination;

    /**
     * Server Date.
     */
    private Date _serverDate;

    /**
     * Map used to store Action Code and Action Text relation
     */
    private HashMap<String, String> _actionCodeActionTextMap;

    /**
     * Client number
     */
    private String _clientNumber;

    /**
     * SAP RFC_READ_TABLE function.
     */
    public JCoFunction _read_table;

    /**
     * Language
     */
    private StringBuilder _sprsl;
    
    /**
     * Client number
     */
    private StringBuilder _mandt;
    
    /**
     * Name of the SP BAPI used for table queries.
     */
    private String spBapiName; 


	/* (non-Javadoc)
 * @see branobex.connector.SAPInternalConnector#provision(branobex.object.ProvisioningPlan)
 */
    @Override
    public ProvisioningResult provision(ProvisioningPlan plan)
		    throws GeneralException {
		    	setisSAPUpgradedFeatureFlagValue();
		    	 
		 
		        ProvisioningResult result = new ProvisioningResult();
		        Schema schema = null;
		        String operationOption = getStringAttribute("provisionRule");
		        String provisioningRule = getStringAttribute("saphrProvisionRule");
		        boolean isGlobal = false,isOperationRule = false;
		        if(log.isDebugEnabled()) log.debug("RULE TYPE IS "+operationOption);
		        if(!Util.isNullOrEmpty(operationOption))
		        {
		            isGlobal= "globalRule".compareTo(operationOption) == 0;
		            isOperationRule = "operationRule".compareTo(operationOption) == 0;
		        }else
		        {
		            isGlobal=true;
		        }
		       
		        if (plan != null)
		        {
		            if(log.isDebugEnabled())log.debug("Provisioning plan1: "
		                        + getLoggingPlan(plan).toXml());
		            List<ProvisioningPlan.AbstractRequest> requests = plan.getAllRequests();
		            if (Util.size(requests) > 0)
		            {
		                if(log.isDebugEnabled())log.debug(" Account size is  "+Util.size(requests));
		                try
		                {		                	
		                    upgrade();
		                    if (isGlobal)
		                    {
		                        if(log.isDebugEnabled())log.debug(" Executing Global Rule :-  "+provisioningRule);
		                        result = handleSapHrOperations(provisioningRule,schema, plan, null);
		                    }else if (isOperationRule)
		                    {		                	
		                        for (ProvisioningPlan.AbstractRequest req : requests)
		                        {
		                            schema = schemaForRequest(req);
		                            result =handleSapHrObjectRequest(schema, plan,req);
		                            req.setResult(result);
		                        }
		                    }
		                    else
		                    {
		                        if(log.isDebugEnabled()) log.debug(" Provisioning rule is not specified");
		                    }     
		                 
		                } catch (GeneralException e)
		                {
		                    result.addError(e.getMessage());                    
		                }
		                catch (Exception e)
		                {
		                    result.addError(e.getMessage());
		                }
		            
		            }
		           if(log.isDebugEnabled()) log.debug("Final Provisioning plan: "
		                        + getLoggingPlan(plan).toXml());
		        }
		        return result;
    }
    
    
    /**
     * This is used to populate STAT2 Next data from PA0000 table with the help of SPBAPI.
     * @param destination The destination passed by the caller
     * @param schema The Schema object
     * @param attrs Attributes with current values of account
     * @param employee Employee object
     * @param dispNameStat2Next Attribute name receiving the STAT2 Next status
     * @param stat2NextStartDate Attribute name receiving the STAT2 Next start date
     * @throws ConnectorException
     */
    @SuppressWarnings("unchecked")
	public void populateStat2NextWithSPBAPI(JCoDestination destination, Schema schema, Attributes<String, Object> attrs ,
    		Employee employee, String dispNameStat2Next, String stat2NextStartDate) throws ConnectorException 
    {    	
    	final String id = employee.getEmployeeId();		
		StringBuilder logmsg = new StringBuilder("Building STAT2Next data");
		logApplicationNameAndEmployeeId(id, logmsg);
		String futureActionStartDate = employee.getActionEndDate();

		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
    	StringBuffer queryField = new StringBuffer();
    	List<String> fields = new ArrayList<String>();
    	fields.add("STAT2");
		fields.add("BEGDA");
		listQuery.append("?? eq && and ?? gt &&");
		queryField.append("PERNR/BEGDA");
		queryFieldValues.add(Collections.singletonList(id));
		queryFieldValues.add(Collections.singletonList(futureActionStartDate));
    	List<String> stat2NextInfoDetailsResult = querySAPTableWithSPBAPI(_destination, "PA0000",queryFieldValues,fields, "#",
					spBapiName, listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());
    	if (!Util.isEmpty(stat2NextInfoDetailsResult))
		{
			if (log.isDebugEnabled())
				log.debug("Data received for Stat2Next is " + stat2NextInfoDetailsResult);

			for (String stat2nextInfoRow : stat2NextInfoDetailsResult)
			{
				String[] stat2NextArray = stat2nextInfoRow.split("#");
				if (stat2NextArray.length == 2)
				{
					String stat2Next = stat2NextArray[0];
					String stat2NextStartDt = stat2NextArray[1];
					try
					{
						Date startDate = _dateFormatter.parse(stat2NextStartDt);
						if (startDate.after(_serverDate))
						{
							if (Util.nullSafeCaseInsensitiveEq(stat2Next, "3"))
							{
								attrs.put(dispNameStat2Next, "Active");
							}
							else
							{
								attrs.put(dispNameStat2Next, "Inactive");
							}
							attrs.put(stat2NextStartDate, getFormattedDate(stat2NextStartDt));
							break;
						}
					}
					catch (ParseException e)
					{
						log.warn("Exception for Stat2Next start date value   " + stat2NextInfoDetailsResult);
					}
				}
			}
		} 		
    }
    
    /**
     * Returns the schema matching the request: the group schema of the request type
     * (or the default group schema) for group requests, the account schema otherwise.
     * @param request
     *            The request
     * @return Schema schema
     * @throws SchemaNotDefinedException
     */
    private Schema schemaForRequest(ProvisioningPlan.AbstractRequest request) throws SchemaNotDefinedException
    {
        Schema schema;
        if (request.isGroupRequest())
        {
            schema = getSchema(request.getType(), false);
            if (schema == null)
                schema = getSchema("group");
        }
        else
        {
            schema = getSchema("account");
        }
        return schema;
    }

   

   /**
    * @param schema
    * @param plan
    * @param abstrReq
    * @throws Exception
    */
   private ProvisioningResult handleSapHrObjectRequest(Schema schema, ProvisioningPlan plan, ProvisioningPlan.AbstractRequest abstrReq) throws Exception{
   		ProvisioningResult result=null;   		
   		ProvisioningPlan.ObjectOperation op = abstrReq.getOp();		
		LoggerUtil.setOperation(op.toString());
		String objectType = schema.getObjectType();
    	if (Util.isNotNullOrEmpty(objectType))
    		LoggerUtil.setObjectType(objectType);
    	
    	String provisionigOperationRule = null;
    	switch (op)
		{
			case Create:
				provisionigOperationRule = getStringAttribute("saphrCreateProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				} 	
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);    			
				break;
			case Delete:
				provisionigOperationRule = getStringAttribute("saphrDeleteProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;
			case Modify:
				provisionigOperationRule = getStringAttribute("saphrModifyProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;			
			case Enable:
				provisionigOperationRule = getStringAttribute("saphrEnableProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;                     
 
			case Disable:
				provisionigOperationRule = getStringAttribute("saphrDisableProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;
			case Unlock:
				provisionigOperationRule = getStringAttribute("saphrUnlockProvisioningRule");
				if (log.isDebugEnabled()) {
					log.debug(" Provisioning rule is " + provisionigOperationRule);
				}
				result = handleSapHrOperations(provisionigOperationRule, schema, plan, abstrReq);
				break;
			default:
				if (log.isDebugEnabled()) {
					log.debug("Case not handled for operation " + op);
				}
				break;
		}
    	
    	return result;
   }
   
   
   
   /**
    * This will perform Provisioning operations according provisioning rule value selected.
	 * @param provisionigOperationRule
	 *            The rule to be executed
    * @param schema
    * @param plan
    * @param request
    * @throws Exception 
    */
    private ProvisioningResult handleSapHrOperations(String provisionigOperationRule, Schema schema, ProvisioningPlan plan, ProvisioningPlan.AbstractRequest request) throws Exception {		
		JCoDestination destination = null;
		ProvisioningResult result = new ProvisioningResult();
		if (Util.isNullOrEmpty(provisionigOperationRule))
		{
			log.info("ProvisioningRule must be specified.");
			result.setStatus("failed");
			result.addError(new Message("error_message_custom_provisioning_configuration", new Object[0]));
			return result;
		}else{
			try
			{
				_destination = connect();
				initializeServerDate(_destination);
				_read_table = getFunction(_destination, "RFC_READ_TABLE");
				Map ruleContext = new HashMap();
				ruleContext.put("application", getApplication());
				ruleContext.put("destination", _destination);
				ruleContext.put("schema", schema);
				ruleContext.put("plan", plan);
				ruleContext.put("connector", this);
				if (request != null)
					ruleContext.put("request", request);
				Object ruleResult = runRule(provisionigOperationRule, ruleContext);
				if (ruleResult instanceof ProvisioningResult)
				{
					result = (ProvisioningResult) ruleResult;
				}
				else 
				{
					result.setStatus("committed");
					log.info("ProvisioningRule must return a ProvisioningResult.");
				}
			}
			catch (Exception e)
			{
				result.setStatus("failed");
				result.addError(e.getMessage());
			}			
		}
	
		return result;
	}

    /* (non-Javadoc)
     * @see branobex.connector.Connector#resolveDisplayName(java.lang.String)
     */
    @Override
    public String resolveDisplayName(String name)
    {
        String displayName = ATTRIBUTE_MAPPER.getDisplayName(name);
        if (Util.getString(displayName) == null)
        {
            displayName = name;
            if (log.isDebugEnabled())
                log.debug("Could not find mapping for [" + name + "]");
        }
        return displayName;
    }
   
    /**
     * Initialize parameters value which are requires on mulitple places
     */
    public void initializeOptionValues(){
        _sprsl.append("SPRSL = '");
        _sprsl.append(getLanguage());
        _sprsl.append("'");

        _mandt.append("MANDT = '");
        _mandt.append(_clientNumber);
        _mandt.append("'");
    }

    /**
	 * This is used to populate Action Code and Action Text data from the T529T
	 * table using RFC_READ_TABLE.
	 * @param destination The destination to connect with R/3
	 * @param actionCodeList The list of Action Code available
	 * @throws ConnectorException
	 */
	private void populateActionCodeAndActionTextData(JCoDestination destination, List<String> actionCodeList) throws ConnectorException {
		_actionCodeActionTextMap = new HashMap<String, String>();
		List<String> fields = new ArrayList<String>();
		
		fields.add("MASSN");
		fields.add("MNTXT");
		
		if (!actionCodeList.isEmpty()) 
		{
			List<String> actionCodeListModified = prepareQueryInClauseCondition(actionCodeList, "MASSN");
			try
			{
				for (String actionCode: actionCodeListModified)
				{
					List<String> options = new ArrayList<String>();
					options.add(_sprsl.toString());
					options.add(actionCode);
					JCoFunction readTable = initiliazeParams(destination, "T529T", options, fields, "#");
					executeFunction(destination, readTable);
					
					Map fieldsTable= returnFieldMap(readTable);	
					List<String> actionCodeandActionTextResultData = getColumnValues(readTable, "DATA", "WA","RFC_READ_TABLE");
	
					if (!Util.isEmpty(actionCodeandActionTextResultData))
					{
						if (log.isDebugEnabled())
							log.debug("Data received for Action Code " + actionCode +" is - "+ actionCodeandActionTextResultData);
	
						for (String action : actionCodeandActionTextResultData)
						{
							if (Util.isNotNullOrEmpty(action))
							{
								try 
								{
									if (action.contains("#"))
									{		
										String[] actionValues = action.split("#");
										String actionTextName = actionValues[((Integer)fieldsTable.get("MNTXT")).intValue()];
										String actionCodeValue = actionValues[((Integer)fieldsTable.get("MASSN")).intValue()];
											
										if (Util.isNotNullOrEmpty(actionCodeValue) && (Util.isNotNullOrEmpty(actionTextName))) 
										{										
											_actionCodeActionTextMap.put(actionCodeValue, actionTextName);
										}	
									}
								}
								catch (Exception exception)
								{
									if(log.isWarnEnabled())
										log.warn("Exception occured while populating ActionCodeAndActionTextMap " + exception);
								}							 
							}
						}
					}
				}
				if (log.isDebugEnabled())
					log.debug("Map populated for Action Code and Action Name is " + _actionCodeActionTextMap);
			}
			catch (ConnectorException e)
			{
				log.warn("SAP query 'IN Clause' doesn't work with range "+ getQueryInClauseRange());
				if (handleSapInClauseException(e))
					populateActionCodeAndActionTextData(destination, actionCodeList);
			}
		}
		else
		{
			if (log.isInfoEnabled())
				log.info("Action Code List is null");
		}
	}
	
}
