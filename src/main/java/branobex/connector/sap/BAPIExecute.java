/*
 * Looks up an SAP function through a JCo destination, copies matching values from an input map
 * into one import structure, runs the function, checks its RETURN table for error rows and hands
 * back a named output table. buildStructureAndExecuteFunction drives the flow: getFunction
 * resolves the function, the field loop fills values, executeFunction runs it and calls
 * checkForErrors, which relies on isErrorType to classify each row. Lookup failures, missing
 * inputs and error rows surface as ConnectorException carrying message keys and arguments.
 */
package branobex.connector.sap;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;

public class BAPIExecute {

	/**	logger object */
	private static Log log = LogFactory.getLog(BAPIExecute.class);
	
	
	
    /**
     * metadataMap must supply bapiName, structureName, tableName and destination. The caller's
     * mandatory list is changed in place: each filled field name is removed. For example, with
     * [PERNR, BEGDA] and only PERNR in inputMap, the list ends as [BEGDA] and the call throws.
     */
    public  JCoTable buildStructureAndExecuteFunction(final Map<String,Object>inputMap,final Map<String,Object> metadataMap
    		, final List<String> mandatoryInputListForBAPI) throws ConnectorException,JCoException{
    	String nameOfBAPI = (String)metadataMap.get("bapiName");
    	String structureName = (String)metadataMap.get("structureName");
    	String outputTableName = (String)metadataMap.get("tableName"); 
    	JCoDestination destination = (JCoDestination)metadataMap.get("destination");
    	JCoTable table = null;
    	try {
			JCoFunction function = getFunction(destination, nameOfBAPI);
			JCoStructure structure =  function.getImportParameterList().getStructure(structureName);
			
			// When the structure is absent, no values are set and the mandatory check is skipped,
			// so the function runs without inputs.
			if (structure != null) { 
				JCoRecordFieldIterator fieldIterator = structure.getRecordFieldIterator();
				if (null != fieldIterator) {				
					while ( fieldIterator.hasNextField() ) {
					    JCoRecordField field = fieldIterator.nextRecordField();
					    String fieldname = field.getName();
					    Object value = inputMap.get(fieldname);
					    // A null map value leaves the field as it is and keeps its name on the
					    // mandatory list.
					    if (null != value) {
					    	field.setValue(value);
					    	mandatoryInputListForBAPI.remove(fieldname);
					    }
					}
					// Only names the loop did not fill remain, so any leftover entry means
					// required input was missing.
					if (mandatoryInputListForBAPI.size() > 0 ){
						log.error("Input parameters missing in the BAPI "+  nameOfBAPI +" structure :" + mandatoryInputListForBAPI );						
						ConnectorException ire = new ConnectorException(new Exception(), "SP102629");
								ire.setDetailedError("aggregate_saphr_invalid_structure_input_error", new Object[]{structureName, nameOfBAPI});
								ire.setPossibleSuggestion("aggregate_saphr_invalid_structure_input_suggestion", new Object[]{nameOfBAPI, mandatoryInputListForBAPI});
							throw ire;
					}	
				}
			}			
			table = executeFunction(destination, function, outputTableName);
		} catch (Exception e) {
			// An exception whose message contains "is not a member of INPUT" is rewrapped with a
			// suggestion naming the BAPI. Others, including the missing-input exception thrown
			// above, are rethrown as they are.
			if(e.getMessage().contains("is not a member of INPUT")) 	
			{
				ConnectorException ce=new ConnectorException(e, "SP102629");
				ce.setDetailedError(e.getMessage(),new Object[]{});
				ce.setPossibleSuggestion("aggregate_saphr_invalid_input_parameter_suggestion",new Object[]{nameOfBAPI});
				throw ce;
			}
			else
				throw e;
		}
    	
		return table;    	
	}
    
    /**
	 * Utility method to execute BAPI and return table.
	 * @param destination Destination
	 * @param function Function
	 * @param outputTableName Table Name.
	 * @return JCoTable
	 * @throws JCoException
	 * @throws ConnectorException
	 */
	public JCoTable executeFunction(JCoDestination destination, JCoFunction function, String outputTableName)throws JCoException, ConnectorException {
		// The stopwatch exists only when debug logging is on, and the same check guards stop().
		StopWatch sw = null;
		if(log.isDebugEnabled()){
			sw = new StopWatch();
			sw.start();
		}
		function.execute(destination);
		
		if(log.isDebugEnabled()){
			sw.stop();
			log.debug("Time taken to execute BAPI " + function.getName() +" is " + sw.getTime() + " MiliSeconds");
		}
		
		// Errors are checked before the output table is read, so an error row means no table is
		// returned.
		checkForErrors(function);
		
		return function.getTableParameterList().getTable(outputTableName);
	}
	
	
	/**
	 * Method  checks for exception/ errors in the response. If any there will exception 
	 * @param function
	 * @throws ConnectorException
	 */
	private void checkForErrors(JCoFunction function) throws ConnectorException{
		boolean isError = false;		
		JCoTable returnTable = function.getTableParameterList().getTable("RETURN");
		List<String> exceptionList = new ArrayList<String>();
		// An absent or empty RETURN table counts as success. firstRow() is needed because the
		// do-while reads the current row before advancing.
		if(returnTable != null && !returnTable.isEmpty()) {
			returnTable.firstRow();
			do {
				String  msg = returnTable.getString("MESSAGE");
				String returnType = returnTable.getString("TYPE");
				// Every error message is collected, so the thrown exception lists all of them and
				// not just the first.
				if (isErrorType(returnType)){
					isError = true;
					log.error("Exception executing function[" + function.getName() + "] Msg [" + msg +
								"]");
					exceptionList.add(msg);
				} 
				else {
					if (Util.getString(msg) != null) {
						if(returnType.equals("W")) {
							if (log.isWarnEnabled()) {
								log.warn("Warning from SAP while executing function [" + function.getName() +
										"]" + msg);
							}							
						}
					}
					
				}
			} while (returnTable.nextRow() );
			
			if (isError) {
				ConnectorException ire = new ConnectorException(new Exception(), "SP102628");
				ire.setPossibleSuggestion("aggregate_saphr_invalid_response_suggestion",new Object[]{});
				ire.setDetailedError("aggregate_saphr_invalid_response_detailed_error", new Object[]{exceptionList});
				throw ire;//There is error
			}
		 }
	}

	/**
	 * Method to get the function object from the BAPI name
	 * @param destination
	 * @param nameOfBAPI
	 * @return JCoFunction Object for the specified BAPI name
	 * @throws ConnectorException
	 */
	private JCoFunction getFunction(JCoDestination destination,String nameOfBAPI) throws ConnectorException {
		JCoFunction function = null;
		try {
			function = destination.getRepository().getFunction(nameOfBAPI);
		} catch (JCoException e) {
			// The JCo error text is appended to the message, because the cause itself is not
			// passed on.
			throw new ConnectorException("Error getting function [" + nameOfBAPI + "]."+ e.toString());
		}
		
		// A name that the repository does not know yields null here and is reported with its own
		// error code.
		if(function == null)
		{
				ConnectorException e = new ConnectorException(new Exception(),
										"SP102627");
				e.setDetailedError("aggregate_saphr_invalid_function_exception",new Object[]{nameOfBAPI});
				e.setPossibleSuggestion("aggregate_saphr_invalid_function_name_exception_suggestion",new Object[]{});
				throw e;				
		}
		
		return function;
	}
	
	protected boolean isErrorType(String returnType) {
		boolean isError = false;
		if (Util.isNotNullOrEmpty(returnType)) {
			if (!returnType.equals("S") && !returnType.equals("W") && !returnType.equals("I")) {
				isError = true;
			}
		}
		return isError;
	}
	
}
