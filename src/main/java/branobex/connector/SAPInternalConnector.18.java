/*
 * Wraps SAP JCo remote function calls for the connector. It builds JCo client properties from the
 * application's attributes, reads the SAP server's date and time, and prepares RFC_READ_TABLE
 * calls whose DELIMITER, FIELDS and OPTIONS inputs choose the separator, the columns and the rows
 * returned. CUA role and profile IDs are read either through the function module named by
 * sailFMName, when isSpFMPresent is true, or through plain RFC_READ_TABLE, and both paths feed a
 * set of returned strings. Profile IDs can also come from BAPI_HELPVALUES_GET. _aggrDate and
 * _aggrTime hold values only after getServerDateTime has run, and the _auth fields, when filled,
 * take precedence over the configured credentials in getProperties.
 */
package branobex.connector;

import com.sap.conn.jco.ConversionException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import connector.common.logging.Untraced;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.connector.sap.tables.conditions.OptionsTableConditionSettingStrategy;
import branobex.object.Attributes;
import branobex.tools.GeneralException;

public class SAPInternalConnector extends AbstractConnector {
    static Log log;
    /**
     * When this flag is true and both _authUser and _authPasswd are non-empty, getProperties sends
     * these two values instead of the configured user and password.
     */
    public boolean _isAuthReq;
    public String _authUser;
    public String _authPasswd;
    /**
     * Server date as yyyy-MM-dd, assigned by getServerDateTime; it keeps its previous value when
     * that call finds no function.
     */
    public String _aggrDate;
    /**
     * Server time as HH:mm:ss, assigned in the same call as _aggrDate.
     */
    public String _aggrTime;
    /**
     * Same server date as _aggrDate, but formatted with dateFormatterTS rather than the yyyy-MM-dd
     * pattern.
     */
    private String serverDateTS;
	private DateFormat serverDateFormatter;
	private DateFormat serverTimeFormatter;
    private DateFormat dateFormatterTS;
    /**
     * Function module name passed to querySAPTableWithSPBAPI whenever isSpFMPresent is true.
     */
    private String sailFMName;
    
    
    /**
	 * Common function to retrieve server date and time
	 * 
	 * @param destination
	 * @throws ConnectorException
	 */
	public void getServerDateTime(JCoDestination destination) throws ConnectorException {
		JCoFunction bapiExtractFunction = null;
		// The assignment and null test share one condition; when no function is returned, nothing
		// is executed and none of the date and time fields change.
		if (null != (bapiExtractFunction = getFunction(destination, "MSS_GET_SY_DATE_TIME"))) {
			executeFunction(destination, bapiExtractFunction);
			serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			// The cast requires JCo to deliver SAPDATE as a java.util.Date; any other type raises
			// ClassCastException out of this method.
			Date date = (Date) bapiExtractFunction.getExportParameterList().getValue("SAPDATE");
			this._aggrDate = serverDateFormatter.format(date);
			serverDateTS = dateFormatterTS.format(date);
			if (log.isDebugEnabled())
				log.debug("Server's aggregation Date is " + _aggrDate);
			// SAPTIME is kept as Object and passed to DateFormat.format(Object), which accepts a
			// Date or a Number; a server time of 14:05:09 becomes "14:05:09".
			Object time = bapiExtractFunction.getExportParameterList().getValue("SAPTIME");
			serverTimeFormatter = new SimpleDateFormat("HH:mm:ss");
			_aggrTime = serverTimeFormatter.format(time);
			if (log.isDebugEnabled())
				log.debug("Server's aggregation time is " + this._aggrTime);
		}
	}
    
    /**
	 * Initializes parameters for RFC_READ_TABLE function
	 * 
	 * @param destination
	 *            JCoDestination
	 * @param tableName
	 *            Name of SAP table which will be read through RFC_READ_TABLE
	 * @param conditions
	 *            Query conditions for RFC_READ_TABLE
	 * @param fields
	 *            Important columns to be read from SAP table
	 * @param delimiter
	 *            For a particular query, multiple columns can be joined
	 *            together during retrieval so as to make one string from it,
	 *            hence need of delimiter arises to divide the concatenated
	 *            result
	 * 
	 * @return Initialized RFC_READ_TABLE JCoFunction
	 * @throws ConnectorException
	 */
    public JCoFunction initiliazeParams(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String delimiter) throws ConnectorException 
    {
	    JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");
    	// Any exception while filling parameters is rethrown as ConnectorException with the table
    	// name appended, e.g. "... SAP_QUERY_TABLE_NAME:USRSYSACT".
    	try 
	    {
	        readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);
	        //Set SAP delimiter used to concatenate the output into one string in "DATA" field of "DATA" Tables
	        if (Util.isNotNullOrEmpty(delimiter))
	        {
	        	readTable.getImportParameterList().setValue("DELIMITER", delimiter);
	        }
	        //Set FIELDS
	        if (!Util.isEmpty(fields))
	        {
	            // One FIELDS row per column, in the collection's iteration order; that row
	            // position is the index returnFieldMap later reports for the column.
	            JCoTable fieldsTable = readTable.getTableParameterList().getTable("FIELDS");
	            for (String field : fields)
	            {
	                fieldsTable.appendRow();
	                fieldsTable.setValue("FIELDNAME", field);
	            }
	        }
	        //Set OPTIONS
	        if(!Util.isEmpty(conditions))
	        {
	            JCoTable optionsTable = readTable.getTableParameterList().getTable("OPTIONS");
	            String fqQuery = null;
	            // Each condition gets its own OPTIONS row, and every row after the first is
	            // prefixed with " AND ", so the rows join into one WHERE clause. Example: ["A =
	            // 'X'", "B = 'Y'"] gives rows "A = 'X'" and " AND B = 'Y'". A null or empty list
	            // leaves OPTIONS empty and applies no row filter.
	            for (int i = 0; i < conditions.size(); i++) 
	            {
	            	String query = conditions.get(i);
	            	optionsTable.appendRow();
	        		if(i > 0)
	        			fqQuery = " AND " + query;
	        		else
	        			fqQuery = query;
	        		optionsTable.setValue("TEXT", fqQuery);
	        	}
	        }
	    }catch(Exception e)
	    {
	    	throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
	    }
	    
	    return readTable;
	}

    /**
	 * Initializes parameters for RFC_READ_TABLE function, the conditions are
	 * set on the OPTIONS table by the given strategy
	 * 
	 * @param destination
	 *            JCoDestination
	 * @param tableName
	 *            Name of SAP table which will be read through RFC_READ_TABLE
	 * @param conditions
	 *            Query conditions for RFC_READ_TABLE
	 * @param fields
	 *            Important columns to be read from SAP table
	 * @param delimiter
	 *            Delimiter dividing the concatenated columns of the result
	 * @param conditionSettingStrategy
	 *            Strategy that writes the conditions into the OPTIONS table
	 * 
	 * @return Initialized RFC_READ_TABLE JCoFunction
	 * @throws ConnectorException
	 */
    public JCoFunction initializeParamsSAPGRC(JCoDestination destination, String tableName, List<String> conditions, Collection<String> fields, String delimiter, OptionsTableConditionSettingStrategy conditionSettingStrategy) throws ConnectorException 
    {
	    JCoFunction readTable = getFunction(destination, "RFC_READ_TABLE");
    	try 
	    {
	        readTable.getImportParameterList().setValue("QUERY_TABLE", tableName);
	        //Set SAP delimiter used to concatenate the output into one string in "DATA" field of "DATA" Tables
	        if (Util.isNotNullOrEmpty(delimiter))
	        {
	        	readTable.getImportParameterList().setValue("DELIMITER", delimiter);
	        }
	        //Set FIELDS
	        if (!Util.isEmpty(fields))
	        {
	            JCoTable fieldsTable = readTable.getTableParameterList().getTable("FIELDS");
	            for (String field : fields)
	            {
	                fieldsTable.appendRow();
	                fieldsTable.setValue("FIELDNAME", field);
	            }
	        }
	        //Set OPTIONS
	        conditionSettingStrategy.setConditionsOnOptionsTable(conditions, readTable.getTableParameterList().getTable("OPTIONS"));
	    }catch(Exception e)
	    {
	    	throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
	    }
	    
	    return readTable;
	}
    
    /**
	 * Returns Mapping of Field and its index in "FIELDS" Table result. 
	 * Used to identify field in output of RFC_READ_TABLE 
	 * output DATA table and to find its index in DATA result table
	 * 
	 * @param readTable
	 * @return Map with key as field name and index in result in value against
	 * the key
	 */
	public Map returnFieldMap(JCoFunction readTable) throws ConnectorException 
	{
	    JCoTable fieldTable = readTable.getTableParameterList().getTable("FIELDS");
	    Map fieldsMap = new HashMap();
	    // Maps each FIELDNAME to its row index, e.g. rows SUBSYSTEM, AGR_NAME, COL_AGR give
	    // {SUBSYSTEM=0, AGR_NAME=1, COL_AGR=2}; a name listed twice keeps its last index.
	    int rowCount = fieldTable.getNumRows();	    
		for (int i = 0; i < rowCount; i++)
		{
			// setRow moves the table cursor, and getString reads from the current row, so the move
			// must come first.
			fieldTable.setRow(i);
			fieldsMap.put(fieldTable.getString("FIELDNAME"), i);	
		}
	    
	    return fieldsMap;
	}
	
	 /**
	    * This method fetches the CUA RoleIDs
	    * 
	    * @param destination
	    *            JCoDestination
	    * @return Collection of Role IDs
	    * @throws ConnectorException
	    */
	    private Set<String> getCUARoleIds(JCoDestination destination) throws ConnectorException {
	
		   // The list stays empty, so the RFC_READ_TABLE branch reads every USRSYSACT row without
		   // a filter.
		   List<String> conditions = new ArrayList<String>();
	       Set<String> ids = new HashSet<String>();
	       List<String> fields = new ArrayList<String>();
	      fields.add("SUBSYSTEM");
		   fields.add("AGR_NAME");
		   fields.add("COL_AGR");
		   // The Java literal is one backslash character, used as the column separator in the
		   // returned strings.
		   String delimiter="\\";
		   List<String> result = null;
		   if(isSpFMPresent()){	
			   if (log.isDebugEnabled())
					log.debug("Executing " + sailFMName + " call to USRSYSACT table");
			   // The function module path receives no conditions, query template, field list or
			   // strategy, so it is not filtered either.
			   result = querySAPTableWithSPBAPI(destination, "USRSYSACT", null, fields, delimiter, sailFMName, null, null,null);
		   }
		   else{
			   if (log.isDebugEnabled())
					log.debug("Executing RFC_READ_TABLE call to USRSYSACT table");		   
			   result = querySAPTable(destination, "USRSYSACT", conditions, fields, "DATA", delimiter);
		   }
		   // Each returned string is added as one ID; identical strings collapse in the set, and a
		   // null or empty result yields an empty set.
		   if(!Util.isEmpty(result)){
			   ids.addAll(result);
		   }
		   return ids; 
		   }
	    
	    /**
	     * This method fetches the CUA Profile IDs of single and composite profiles
	     * 
	     * @param destination
	     *            JCoDestination
	     * @return Collection of Profile IDs
	     * @throws ConnectorException
	     */
	     private Set<String> getCUAProfileIds(JCoDestination destination) throws ConnectorException {
	         
	        Set<String> ids= new HashSet<String>();
	        List<String> fields = new ArrayList<String>();
	        fields.add("SUBSYSTEM");
	        fields.add("PROFN");
	        fields.add("TYP");
	        String delimiter="\\";
	        List<String> result = null;
	                 
	         if(isSpFMPresent())
	         {
	       	  	// The two single-element lists carry S and C, the same two TYP values that the
	       	  	// RFC_READ_TABLE branch filters on, and are paired in order with this template and
	       	  	// the TYP/TYP field list.
	       	  	String listQuery ="?? EQ && OR ?? EQ &&";
	       	  	String listConditionField="TYP/TYP";
	       	  	List<List<String>> listConditionValue= new ArrayList<List<String>>();       	  	
	       	  	listConditionValue.add(Collections.singletonList("S"));
	       	  	listConditionValue.add(Collections.singletonList("C"));
	       	  	if (log.isDebugEnabled())
	  					log.debug("Executing RFC_READ_TABLE call to USRSYSPRF table");
	       	  	
	       	  	result = querySAPTableWithSPBAPI(destination, "USRSYSPRF", listConditionValue, fields, delimiter, sailFMName, listQuery, listConditionField,new MultiFieldQueryForSPBAPI());
	         }
	         else
	         {
	        	 if (log.isDebugEnabled())
 					log.debug("Executing RFC_READ_TABLE call to USRSYSACT table");
	        	 List<String> conditions = new ArrayList<String>();
	             // A single condition fills one OPTIONS row, so no " AND " prefix is added.
	             conditions.add("TYP = 'S' OR TYP = 'C'");      
	        	 result = querySAPTable(destination, "USRSYSPRF", conditions, fields, "DATA", delimiter);
	         }	  
			   // Duplicates across subsystems or rows collapse in the set; an empty result returns
			   // an empty set.
			   if(!Util.isEmpty(result)){
				   ids.addAll(result);
			   }
	         return ids; 
	         } 
    /**
	 * This method gets list of IDs of profile object for single profiles or composite profiles
	 * 
	 * @param destination
	 * @param isSingleProfile
	 *            true for single profiles, false for composite
	 * @return List of profile IDs, single profiles prefixed with "SINGLE#"
	 * @throws ConnectorException
	 */
	private List<String> getProfileIds(JCoDestination destination, boolean isSingleProfile) throws ConnectorException 
	{
		List< String> list_profileID = new ArrayList<String>();
		if (log.isDebugEnabled())
			log.debug("Getting list of IDs of profile object, isSingleProfile = " + isSingleProfile);
		// Asks for the value help of the PROFILES parameter of the USER object's GETDETAIL method.
		JCoFunction functionHelpValuesGet = getFunction(destination, "BAPI_HELPVALUES_GET");
		functionHelpValuesGet.getImportParameterList().setValue("OBJTYPE", "USER");
		functionHelpValuesGet.getImportParameterList().setValue("METHOD", "GETDETAIL");
		functionHelpValuesGet.getImportParameterList().setValue("PARAMETER", "PROFILES");
		
		JCoStructure returnStructure = getImportStructure(functionHelpValuesGet, "EXPLICIT_SHLP", false);
		
		// The search help name chooses single or composite active profiles to match
		// isSingleProfile.
		if (isSingleProfile)
			returnStructure.setValue("SHLPNAME", "PROFILES_SINGLE_ACTIVE");
		else
			returnStructure.setValue("SHLPNAME", "PROFILES_COMPOSITE_ACTIVE");
		returnStructure.setValue("SHLPTYPE", "SH");
		
		// One selection row, SELECT_FLD TYP, SIGN I, OPTION EQ and LOW S or C, limits the values
		// to the same profile kind as the search help.
		JCoTable optionsTable = getTable(functionHelpValuesGet, "SELECTION_FOR_HELPVALUES");
		optionsTable.appendRow();
		optionsTable.setValue("SELECT_FLD", "TYP");
		optionsTable.setValue("SIGN", "I");
		optionsTable.setValue("OPTION", "EQ");
		if (isSingleProfile)
			optionsTable.setValue("LOW", "S");
		else
			optionsTable.setValue("LOW", "C");
		
		executeFunction(destination, functionHelpValuesGet);
		
		JCoTable table = getTable(functionHelpValuesGet, "HELPVALUES");
		int tableSize = table.getNumRows();
		if (log.isDebugEnabled())
			log.debug("BAPI executed, now extracing ID of profiles, List size is : " + tableSize);
		for (int i = 0; i < tableSize; i++) 
		{
			table.setRow(i);
			// Each HELPVALUES row is a text line whose first space-separated token is taken as the
			// profile name, e.g. "PROF_A text" yields PROF_A, or SINGLE#PROF_A for single
			// profiles; a line that starts with a space gives an empty first token, which is still
			// added.
			String id = table.getString("HELPVALUES");
			if (Util.isNotNullOrEmpty(id))
			{
				if (log.isDebugEnabled())
					log.debug("Fetching Profile : " + id);
				String[] ids = id.split(" ");
				if (!Util.isEmpty(ids)) 
				{
					String profile = ids[0];
					if (log.isDebugEnabled())
						log.debug("Profile name extracted : " + profile);
					if (isSingleProfile) 
						profile = "SINGLE#" + profile;						
					list_profileID.add(profile);
				}
			}
		}
		
		return list_profileID;
	}

	/**
	 * Get Properties out of which ManageConnector would have to be initialized
	 * @param attrs
	 * @return
	 * @throws ConnectorException 
	 */
	private Properties getProperties(Attributes<String, Object> attrs) throws ConnectorException {

	    // With null attrs the returned Properties are empty.
	    Properties props = new Properties();
	    if (attrs != null) {
            String host = null;

            boolean isLoadBalancerModeON = attrs.getBoolean("loadBalancerMode");
            if(log.isDebugEnabled()){
            	log.debug("isLoadBalancerModeON : " + isLoadBalancerModeON);    		
            }
            // In load balancer mode no jco.client.ashost is set, so connection settings for that
            // mode can only come through the jco.* loop below.
            if(!isLoadBalancerModeON) {
            	host = getRequiredStringAttributeFromAttrs("host", attrs);
            	props.setProperty("jco.client.ashost", host);        	
            }

            // User and password are only set when no X.509 certificate is configured
            String x509cert = getStringAttributeFromAttrs("jco.client.x509cert", attrs);
            
            // With an X.509 certificate configured, neither user nor password is set here.
            if(Util.isNullOrEmpty(x509cert)){

            	// Credentials held on the connector take precedence; otherwise user is optional
            	// while password is required and is decrypted before use, with GeneralException
            	// wrapped as ConnectorException.
            	if(_isAuthReq && Util.isNotNullOrEmpty(_authUser) && Util.isNotNullOrEmpty(_authPasswd)){
            		props.setProperty("jco.client.user", _authUser);
            		props.setProperty("jco.client.passwd", _authPasswd);
            	}
            	else{
            		String user =  getStringAttributeFromAttrs("user", attrs);
            		props.setProperty("jco.client.user", user);
            		String password = getRequiredStringAttributeFromAttrs("password", attrs);
            		String decryptedPassword = "";
            		try {
            			decryptedPassword = getDecryptedAttributeValue(password);

            		} catch (GeneralException e) {
            			throw new ConnectorException(e);
            		}
            		props.setProperty("jco.client.passwd", decryptedPassword);
            	}
            }
	        // The boolean trace attribute maps to "1" when true and "0" otherwise.
	        boolean isTraceOn = attrs.getBoolean("trace");
	        if(isTraceOn){
	        	props.setProperty("jco.client.trace","1");
	        }
	        else{
	        	props.setProperty("jco.client.trace","0");
	        }
	        // clientNumber and systemID are required; a missing or empty value throws
	        // ConnectorException from getRequiredStringAttributeFromAttrs.
	        String clientNumber = getRequiredStringAttributeFromAttrs("clientNumber", attrs);
	        props.setProperty("jco.client.client", clientNumber);
	
	        String systemNumber = getRequiredStringAttributeFromAttrs("systemID", attrs);
	        props.setProperty("jco.client.sysnr", systemNumber);
	
	        String lang = getStringAttributeFromAttrs("clientLanguage", attrs);
	        // A missing or empty clientLanguage falls back to EN.
	        if (Util.isNullOrEmpty(lang)){
	          lang = "EN";
	        }
	        props.setProperty("jco.client.lang", lang);
	        
	        String router = getStringAttributeFromAttrs("router", attrs);
	        if (Util.isNotNullOrEmpty(router)){
	        	props.setProperty("jco.client.saprouter", router);
	        }
	
	        // Any JCO properties the client put in to the config go through here
	        for (Iterator keys = attrs.keySet().iterator(); keys.hasNext();){
	            String key = (String) keys.next();
	            if (key.startsWith("jco.")){
	                String val = attrs.getString(key);
	                if (Util.isNotNullOrEmpty(val)){
	                    props.setProperty(key, val);
	                }
	            }
	        }
	    }
	    return props;
	}

	/**
	 * Wraps getStringAttributeFromAttrs and turns a null result, which also covers an empty value,
	 * into a ConnectorException naming the attribute.
	 */
	@Untraced
	public String getRequiredStringAttributeFromAttrs(String name, Attributes<String, Object> attrs) throws ConnectorException {
		String value =getStringAttributeFromAttrs(name, attrs);
		if(Util.isNullOrEmpty(value)) {
			throw new ConnectorException("Required String attribute : " +name +" value was null. It must have a valid value.");      		
		}
		return value;
	}
	
	@Untraced
	public String getStringAttributeFromAttrs(String name, Attributes<String, Object> attrs) {
	    // Returns null for null or empty attrs and for an empty value, so callers only ever see
	    // null or a non-empty string.
	    String result = null;
	    if (!Util.isEmpty(attrs)) {
	        String val = attrs.getString(name);
	        if (Util.isNotNullOrEmpty(val)  && val.length() > 0 )
	            result = val;
	    }
	    return result;
	}
	
	/**
	 * Sets value on JCoRecordField
	 * 
	 * @param field
	 * @param value
	 * @throws ConnectorException
	 */
	private void setJCoRecordFieldValue(JCoRecordField field, Object value) throws ConnectorException 
	{
		// Only ConversionException is translated; any other runtime exception from setValue passes
		// through unchanged.
		try 
		{
			field.setValue(value);
		} catch (ConversionException conversionException) 
		{
			log.debug("Field Type :"+field.getType()+" Field Name :"+field.getName());
			ConnectorException connectorException;
			// A field whose type name is DATE, or whose type code is 1, gets a message starting
			// with "JcoDateConversionException"; other fields wrap the original exception as it
			// is.
			if ("DATE".equalsIgnoreCase(field.getTypeAsString())
					|| (field.getType() == 1)) {					
				connectorException = new ConnectorException(
						"JcoDateConversionException" + conversionException.getMessage(),
						conversionException);				
			} else {
				connectorException = new ConnectorException(conversionException);
			}
			throw connectorException;
		}
	}
	
	/**
	 * Returns list of parameters as a list of strings in format "PARAMETER NAME=PARAMETER VALUE",
	 * or only "PARAMETER NAME" when the value is empty
	 * 
	 * @param parameters
	 * @return
	 */
	public List<String> getParametersList(JCoTable parameters) throws ConnectorException
    {
		// A null table gives an empty list; rows with an empty PARID are skipped, e.g. PARID ABC
		// with PARVA 1 gives "ABC=1", and with an empty PARVA gives "ABC".
		List<String> parameterList = new ArrayList<String>();
		if (parameters != null)
		{
			for (int i=0; i < parameters.getNumRows(); i++)
			{
				parameters.setRow(i);
				String name = parameters.getString("PARID");
				String value = parameters.getString("PARVA");
				if(Util.isNotNullOrEmpty(name))
				{
					if(Util.isEmpty(value))
						parameterList.add(name);						
					else
						parameterList.add(name + "=" + value);
				}
			}
		}
		return parameterList;
    }
}
