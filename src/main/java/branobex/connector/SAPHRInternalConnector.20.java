package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.tools.Message;

/**
 * Description : Class for SAP HR Internal Connector.
 */

public class SAPHRInternalConnector extends SAPInternalConnector
{

	private static Log log = LogFactory.getLog(SAPHRInternalConnector.class);

	private final DateFormat _dateFormatter;
	boolean isNativeIdentityCP;
	public boolean _getAllTerminatedFlag;
	public boolean getFutureHiresWithinTheOffset;
	protected JCoDestination _destination;
	public String _aggregationFilterBapi;
	private String _applicationName;
	private Date _serverDate;
	private String _dateForRangeTermination;
	private String _dateForRangeFutureHiring;
	public boolean _isGetPartitionIds;
	Set<Object> finalEmplIds;
	public StringBuilder aggregationErrorMsg;

	/**
	 * Employment status of an employee, mapped to its SAP STAT2 code.
	 */
	enum EmploymentStatus
	{
		ACTIVE("3"),
		INACTIVE("1"),
		WITHDRAWN("0"),
		RETIREE("2"),
		FUTURE("3");

		public String stat2Code;

		EmploymentStatus(String code)
		{
			stat2Code = code;
		}

		@Override
		public String toString()
		{
			return String.valueOf(stat2Code);
		}
	}

	public class SAPHRIterator extends SAPJCOIterator
	{
		Set<Object> _employeeIdList;
		List<String> _employeeIds;		
		StringBuilder _aggregationErrorMessage;
		String _aggregationMode;

		/**
		 * Collects the employee ids of every employment status that is to be
		 * aggregated into _employeeIdList and returns an iterator over them.
		 * Terminated statuses are only read when all terminated employees are
		 * requested, future hires only when they are requested within the
		 * offset.
		 */
		@SuppressWarnings("unchecked")
		private Iterator<Object> getAggregationIds() throws ConnectorException
		{																							
			String empStatus = null;
			try
			{

				List<String> fields = new ArrayList<String>();
				fields.add("PERNR");
				fields.add("BEGDA");
				fields.add("ENDDA");
				EmploymentStatus[] statusArray = EmploymentStatus.values();
				_aggregationMode = _isDeltaAggregation ? "DELTA"
						: "FULL";
				for (EmploymentStatus status : statusArray)
				{
					empStatus = status.name();
					if (_getAllTerminatedFlag
							|| !(status.equals(EmploymentStatus.INACTIVE)
							|| status.equals(EmploymentStatus.RETIREE) || status.equals(EmploymentStatus.WITHDRAWN)))
					{
						if (getFutureHiresWithinTheOffset || !status.equals(EmploymentStatus.FUTURE))					
						{
							Collection<Object> personIds = new ArrayList<Object>();
							if (Util.isNotNullOrEmpty(_aggregationFilterBapi))
							{
								personIds = populateFilteredPersonIds(status);
							} else
							{
								personIds = populatePersonIds(status, fields);
							} 
							
							if (!Util.isEmpty(personIds))
							{
								_employeeIdList.addAll((Collection<? extends Object>) personIds);
							}
						}
					}
				} 
				if (log.isInfoEnabled()) {
					log.info("Account aggregation employee id count for application " + _applicationName + " is: " + _employeeIdList.size());
				}
			} catch (Exception e)
			{
				if (log.isErrorEnabled())
				{
					if (Util.isNotNullOrEmpty(empStatus) && empStatus.equalsIgnoreCase("ACTIVE"))
					{
						log.error("Aggregation failed for status:" + empStatus + " with following exception " + e);
						throw e;
					} else
					{						
						if (isSPBAPINamePresent() && isSPBAPIRelatedError(e)) {
							throw new ConnectorException(e);
						} else
						{
							log.error("Exception while getting employee ids " + e);
						}
					}
				}
			}			
			finalEmplIds = _employeeIdList;					
			return _employeeIdList.iterator();
		}

		/**
		 * This method is returning the employees of the given employment
		 * status, or null when there are none
		 * 
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		private List<Object> populatePersonIds(EmploymentStatus status,
				List<String> fields) throws ConnectorException
		{
			log.debug("Populating Person IDs for status " + status);
			List<Object> employeeList = new ArrayList<Object>();
			try
			{
				List<String> options = new ArrayList<String>();
				// For SPBAPI name.
				StringBuffer listQuery = new StringBuffer();
				List<List<String>> queryFieldValues = new ArrayList<List<String>>();
				StringBuffer queryField = new StringBuffer();
				if (!isNativeIdentityCP) {
					if (isSPBAPINamePresent()) {
						populateOptionMapWithSPBAPI(status, listQuery, queryFieldValues, queryField);
					} else {					
						populateOptionMap(options, status);
					}
				} else
				{				
					if (isSPBAPINamePresent()) {
						populateOptionMapForCPWIthSPBAPI(status, listQuery,
								queryFieldValues, queryField);
					} else {
					populateOptionMapForCP(options, status);
					}
				}
				if (log.isTraceEnabled()) {
					log.trace(status.name() + " employee ids are ==> ");
				}
				if (isSPBAPINamePresent()) {
					employeeList = querySAPTableWithSPBAPI(_destination,"PA0000", listQuery, queryFieldValues,queryField, fields,
							"#", new MultiFieldQueryForSPBAPI(),status);
				} else {
					employeeList = querySAPTable(_destination,"PA0000", options, fields,
						"DATA", status, "#");					
				}
			} catch (Exception e)
			{
				
				
				if (isSPBAPINamePresent() && isSPBAPIRelatedError(e)) {
					throw new ConnectorException(e);
				} else
				{ 
					if (log.isErrorEnabled())
					{							
						log.error("Exception while getting " + status.name()
							+ " employees ids " + e);
				}
					if (!Util.isNotNullOrEmpty(_aggregationErrorMessage.toString())) {
						_aggregationErrorMessage.append("Aggregation completed with errors");					
					}
					_aggregationErrorMessage.append(". Failed to retrieve ");
					_aggregationErrorMessage.append(status.name());
					_aggregationErrorMessage.append(" employees: ");
					_aggregationErrorMessage.append(e.getMessage());
					aggregationErrorMsg.append(_aggregationErrorMessage);
				}
			}
			return (!Util.isEmpty(employeeList))?employeeList : null;
		}
		
		// Tells whether the exception message points to a problem with the SPBAPI call itself.
		public boolean isSPBAPIRelatedError(Exception e) {
			boolean isError = false;
			List<String> errorList = new ArrayList<String>();
			errorList.add("SYNTAX_ERROR");
			errorList.add("ASSIGN_TYPE_CONFLICT");
			errorList.add("126");
			errorList.add("not found");
			String message = e.getMessage();
			for (String error : errorList) {
				if (message != null && message.contains(error)) {
					isError = true;
					break;
				}				
			}
			return isError;
		}
		public List<Object> querySAPTableWithSPBAPI(JCoDestination destination, String tableName,
				StringBuffer listQuery,List<List<String>> conditions, StringBuffer queryField, List<String> fields,
				String delimiter, MultiFieldQueryForSPBAPI conditionSettingStrategy, EmploymentStatus status) throws ConnectorException, ParseException {
			JCoFunction readTable = getFunction(destination, getSpBapiName());
			List<Object> results = null;
			
			try {
				if (!Util.isNullOrEmpty(tableName)) {
					JCoStructure imTabDtls = readTable.getImportParameterList().getStructure(
							"IM_TAB_DTLS");
					imTabDtls.setValue("IM_TABLENAM", tableName);
				}
				if (Util.isNotNullOrEmpty(delimiter)) {
					readTable.getImportParameterList().setValue(
							"DELIMITER", delimiter);				
				}
				if (!Util.isNullOrEmpty(listQuery.toString())) {
					JCoTable listQueryTable = readTable.getImportParameterList().getTable(
							"LIST_QUERY");
					listQueryTable.appendRow();
					listQueryTable.setValue("LINE", listQuery.toString());
				}								
				if (!Util.isEmpty(fields)) {
					JCoTable fieldsTable = readTable.getImportParameterList().getTable(
							"SEL_COLUMN");
					for (String field : fields) {
						fieldsTable.appendRow();
						fieldsTable.setValue(0, field);
			}
				}
				log.debug("Table being queried: " + tableName + ", LIST_QUERY: " + listQuery + " QUERY FEILDS:" + queryField +" FIELDS:" + fields);
				conditionSettingStrategy.setConditionQuerySPBAPI(conditions, queryField.toString(), 
						readTable.getImportParameterList().getTable("LIST_CONDITIONS"));
				executeFunction(destination, readTable);
				results = getColumnValuesWithSPBAPI(readTable, "SAIL_DATA", "LINE", status);								
			} catch (RuntimeException e) {
				StringBuffer fieldNames = new StringBuffer();
				for (String colName : fields) {
					fieldNames.append(colName);
					fieldNames.append(", ");
				}
				throw new RuntimeException(new Message("saphr_assign_type_conflict_message"
						, new Object[]{"ASSIGN_TYPE_CONFLICT", tableName, fields, "/SAILPOIN/CONF"	}
				).toString(),e);
			} catch (Exception e) {
				log.warn("Table being queried: " + tableName + ", QUERY FEILDS:" + queryField +" FIELDS:" + fields);
				throw new ConnectorException(e.getMessage()+ "SAP TABLE QUERIED:" + tableName 
						+ ", QUERY FEILDS:" + queryField +" FIELDS:" + fields, e);
			}			
			return results;
		}

		/**
		 * Reads the '#' separated employee records from the given export
		 * table of the executed function and converts them to employees,
		 * or only collects their ids when partition ids are requested.
		 * Returns null when no employee was converted.
		 * 
		 * @throws ParseException
		 */
		@SuppressWarnings("unchecked")
		public List<Object> getColumnValuesWithSPBAPI(JCoFunction function, String tableKey, String rowKey1,
				EmploymentStatus status) throws ConnectorException, ParseException		{
			List<Object> columnValues = new ArrayList<Object>();
			JCoTable ags = function.getExportParameterList().getTable(tableKey);
			for (int i = 0, rows = ags.getNumRows(); i < rows; i++) {
				ags.setRow(i);
				String employeeDetails = Util.getString(ags.getString(rowKey1));
				if (!Util.isNotNullOrEmpty(employeeDetails))
					continue;
				String[] employeeRecordArray = employeeDetails.split("#");
				String actionStart = null, actionEnd = null, stat2 = null;
				int empRecLength = employeeRecordArray.length;
				String employeeID = employeeRecordArray[0];
				if (empRecLength > 1) {
					actionStart = employeeRecordArray[1];
					actionEnd = employeeRecordArray[2];
				}
				// Without a given status, the status code is read from the record.					
				if (null == status && empRecLength == 4) {
					stat2 = employeeRecordArray[3];
				}				
				// Aggregation should take place for a single employee id only once.
				if (_employeeIds.contains(employeeID)
						&& !isNativeIdentityCP) {
					continue;
				} else { // Not a native identity CP call and partition id
							// aggregation is true.
					if (_isGetPartitionIds && !isNativeIdentityCP) {
						if(log.isTraceEnabled()) {
							log.trace(employeeID);
						}
						_employeeIds.add(employeeID);
					} else {
						columnValues.add(convertStringToEmployee(
								employeeID, status, actionStart, actionEnd, stat2));												
						Date startDate=null;
						if (Util.isNullOrEmpty(actionStart)
								|| !(startDate = _dateFormatter.parse(actionStart))
										.after(_serverDate) 
										|| null !=status) {
							_employeeIds.add(employeeID);
						} else {
							break;
						}
					}
				}
			}
			ags.clear();	
			return (!Util.isEmpty(columnValues)) ? columnValues : null ;
		}

		private void populateOptionMapWithSPBAPI(EmploymentStatus status, StringBuffer listQuery, List<List<String>> queryFieldValues, StringBuffer queryField) throws ConnectorException{			
			try {				
				// Active and terminated: BEGDA <= today <= ENDDA
				// Future: BEGDA > today
				String todayDate = _dateFormatter.format(_serverDate);
				listQuery.append("?? eq && ");
				queryFieldValues.add(Collections.singletonList(status.toString().trim()));
				queryField.append("STAT2");				
				switch (status) {
					case ACTIVE :					
						listQuery.append(" and ?? le && and ?? ge && ");
						queryFieldValues.add(Collections.singletonList(todayDate));
						queryFieldValues.add(Collections.singletonList(todayDate));
	                    queryField.append("/BEGDA/ENDDA");					
						break;
					case FUTURE :
						listQuery.append(" and ?? gt && ");
						queryFieldValues.add(Collections.singletonList(todayDate));
						queryField.append("/BEGDA");
						if (Util.isNotNullOrEmpty(_dateForRangeFutureHiring)) {
							listQuery.append(" and ?? le && ");
							queryFieldValues.add(Collections.singletonList(_dateForRangeFutureHiring));
							queryField.append("/BEGDA");
						}
						break;
					case INACTIVE :
					case RETIREE :
					case WITHDRAWN :
						if (Util.isNotNullOrEmpty(_dateForRangeTermination)) {
							listQuery.append(" and ?? ge && ");
							queryFieldValues.add(Collections.singletonList(_dateForRangeTermination));
							queryField.append("/BEGDA");
						}
						listQuery.append(" and ?? le && and ?? ge && ");
						queryFieldValues.add(Collections.singletonList(todayDate));
						queryFieldValues.add(Collections.singletonList(todayDate));
						queryField.append("/BEGDA/ENDDA");
						break;
					default :
						throw new ConnectorException("Invalid Employment Status " + status);
				}
			} catch (Exception e) {
				throw new ConnectorException("Exception in the aggregation of " + status.name()
						+ " employees " + e.getMessage());
			}
		}

	}
}
