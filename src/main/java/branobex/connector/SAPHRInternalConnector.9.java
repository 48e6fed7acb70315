package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import connector.common.Util;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import branobex.object.Attributes;
import branobex.object.Schema;

public class SAPHRInternalConnector extends SAPInternalConnector {

	private static Log log;
			
	// The date format used between IIQ and SAP
	private final DateFormat _dateFormatter;
	
	// Flag indicates that terminated identities should be found when
	// getObjects is called.
	public boolean _getAllTerminatedFlag;
	
	// flag to check whether we have to get future hires within the range
	public boolean getFutureHiresWithinTheOffset;
	
	public boolean getAllFutureHires;

    // SAP destination
	protected JCoDestination _destination;
	
	// Termination flag and offset
	public String _terminationOffset;
	public boolean _includeTerminate;

	public String _futureOffset;

	private String _applicationName;
	
	// Server date calculated from the current date of the Server
	private Date _serverDate;
	

	//Actual date for aggregation - calculated from server date and offset of termination applied
	private String _dateForRangeTermination; 
	//Actual date for aggregation - calculated from server date and offset of future hiring applied
	private String _dateForRangeFutureHiring; 

	
	private List<String> _supportedActionList;
	
	/*
	 * BAPI Handles 
	 * 
	 */
	public JCoFunction _get_data_function; 					// BAPI_EMPLOYEE_GETDATA
	public JCoFunction _get_addrs_function; 				// BAPI_ADDRESSEMPGETDETAILEDLIST
	public JCoFunction _get_perns_data_getlist_function; 	// BAPI_PERSDATA_GETLIST
	public JCoFunction _get_perns_data_getdetail_function; 	// BAPI_PERSDATA_GETDETAIL
	public JCoFunction _get_comm_detail; 					// BAPI_EMPLCOMM_GETDETAILEDLIST
	public JCoFunction _read_table;							// RFC_READ_TABLE
	public JCoFunction _get_cmpny_detail;					// BAPI_COMPANYCODE_GETDETAIL

	private String _actionType400;
	private String _actionType0000JSON;
	
	/**
	 * Method to populate STAT2Next
	 * @param destination
	 * @param schema
	 * @param attrs
	 * @param employee
	 * @param dispNameStat2Next
	 * @param stat2NextStartDate
	 */
	public void populateStat2Next(
			JCoDestination destination, Schema schema,
			Attributes<String, Object> attrs, Employee employee, String dispNameStat2Next, String stat2NextStartDate) throws ConnectorException
	{
	
		String id = employee.getEmployeeId();
		StringBuilder logmsg = new StringBuilder("Building STAT2Next data");
		logApplicationNameAndEmployeeId(id, logmsg);
		String futureActionStartDate = employee.getActionEndDate();
		List<String> stat2nxtFields = new ArrayList<String>();
		List<String> stat2nxtQuery = new ArrayList<String>();
		
		stat2nxtFields.add("STAT2");
		stat2nxtFields.add("BEGDA");		

		stat2nxtQuery.add(createQueryString("PERNR = '",id));
		stat2nxtQuery.add(createQueryString("BEGDA > '",futureActionStartDate));
		
		JCoFunction readTable = initiliazeParams(destination, "PA0000",	stat2nxtQuery, stat2nxtFields, "#");
		executeFunction(destination, readTable);
		
		Map fieldsTable = returnFieldMap(readTable);
		
		List<String> stat2NextInfoDetailsResult = getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
		if (!Util.isEmpty(stat2NextInfoDetailsResult))
		{	
			if (log.isDebugEnabled())
				log.debug("Data received for Stat2Next is " + stat2NextInfoDetailsResult);
				
			for (String stat2nextInfoRow : stat2NextInfoDetailsResult)
			{
				String[] stat2NextArray = stat2nextInfoRow.split("#");
				if (stat2NextArray.length == 2)
				{
					String stat2Next = stat2NextArray[(Integer) fieldsTable.get("STAT2")];
					String stat2NextStartDt = stat2NextArray[(Integer) fieldsTable.get("BEGDA")];
					try
					{	
						Date startDate = _dateFormatter.parse(stat2NextStartDt);
						if (startDate.after(_serverDate))
				        {
							if (Util.nullSafeCaseInsensitiveEq(stat2Next, "3"))
				        		attrs.put(dispNameStat2Next, "Active");
				        	else
				        		attrs.put(dispNameStat2Next, "Inactive");
				        	
				        	attrs.put(stat2NextStartDate, getFormattedDate(stat2NextStartDt));
				        	break;
				        }	
					}
					catch(ParseException e) {
						if (log.isWarnEnabled())
						{
							log.warn("Exception for Stat2Next start dates received start date value   " + stat2NextInfoDetailsResult);
						}
					}
				}
				
			}
		}
		
	}

	
	/**
	 * Initialize all the required attributes
	 * @param destination
	 * @throws ConnectorException
	 */
	public void initializeAllAttributes(JCoDestination destination)
			throws ConnectorException {
		
		if(null == _destination)
		{
			_destination = destination;
		}
		
		initializeServerDate(destination);
		initializeAllBapiHandles(destination);
		getLowInterval(destination);
		getHighInterval(destination);	
		initializeTerminationOffset();
		initializeOffset();
		initializeOptionValues();
		
		if (log.isDebugEnabled())
		{
			log.debug("Initialized all attributes and values for application " + _applicationName);
		}
		
	}
	/**
	 * Method to set terminationOffset
	 */
	public void modifyTermOffset() {

		if (_includeTerminate) {

			if (Util.isNullOrEmpty(_terminationOffset)) {
				_terminationOffset = "-1";
			}
		} else {
			_terminationOffset = "0";
		}

	}
	/**
	 * Method to initialize Termination offset
	 * @throws ConnectorException
	 */
	public void initializeTerminationOffset() throws ConnectorException {
		try {
			if (Util.isNotNullOrEmpty(_terminationOffset)) {
				if (log.isDebugEnabled()) {
					log.debug("Termination offset received from the application "
							+ _applicationName + " is: '" + _terminationOffset + "'");
				}

				if (_terminationOffset.equals("-1")) {
					// All Terminated identities have to be found
					_getAllTerminatedFlag = true;
				} else if (!_terminationOffset.equals("0")) {
					// find terminations within the range
					int terminationOffsetNumber = Util.atoi( _terminationOffset);
					if (log.isDebugEnabled()) {
						log.debug("Termination offset in the form of integer '"
								+ _terminationOffset + "' for application: "
								+ _applicationName);
					}
					if (terminationOffsetNumber > 0) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(_serverDate);
						cal.add(Calendar.DATE, -terminationOffsetNumber);
						Date effectiveDate = cal.getTime();
						_dateForRangeTermination = _dateFormatter.format(effectiveDate);
						_getAllTerminatedFlag = true;
						if (log.isDebugEnabled()) {
							log.debug("Termination Date calculated from offset is: "
											+ _dateForRangeTermination
											+ " for application: " + _applicationName);
						}
					} else {
						throw new ConnectorException(
								"Provide proper value for terminationOffset '"
										+ _terminationOffset + "'");
					}
				}

			} else {
				if (log.isDebugEnabled()) {
					log.debug("Termination offset is not present in the application "
							+ _applicationName);
				}

			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Initialization of Termination offset failed for application "
						+ _applicationName + " Exception: " + e);
			}
			throw new ConnectorException(
					"Initialization of Termination offset failed for application "
							+ _applicationName + " Exception: " + e.getMessage());

		}

	}
	/**
	 * Method to initialize offset
	 * @throws ConnectorException
	 */
	public void initializeOffset() throws ConnectorException {
		try {
			
			if (Util.isNullOrEmpty(_futureOffset))
			{
				if (log.isDebugEnabled())
				{
					log.debug("Future hiring offset is not present in the application "
							+ _applicationName + " , so modifing it to default value 30 ");
				}
				_futureOffset = "30";	
			}
			
			else if (Util.isNotNullOrEmpty(_futureOffset)) {
				if (log.isDebugEnabled()) {
					log.debug("Future hiring offset received from the application "
							+ _applicationName + " is: '" + _futureOffset + "'");
				}

				if (_futureOffset.equals("-1")) {
					// All Hire identities have to be found
					getFutureHiresWithinTheOffset = true;
					getAllFutureHires = true;
				} else if (!_futureOffset.equals("0")) {
					// find future hires within the range
					int offsetRangeNumber = Util.atoi( _futureOffset);
					if (log.isDebugEnabled()) {
						log.debug("Future hiring offset is in the form of integer '"
								+ _futureOffset + "' for application: "
								+ _applicationName);
					}
					if (offsetRangeNumber > 0) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(_serverDate);
						cal.add(Calendar.DATE, offsetRangeNumber);
						Date effectiveDate = cal.getTime();
						_dateForRangeFutureHiring = _dateFormatter.format(effectiveDate);
						getFutureHiresWithinTheOffset = true;
						if (log.isDebugEnabled()) {
							log.debug("Future hiring Date calculated from offset is: "
											+ _dateForRangeFutureHiring
											+ " for application: " + _applicationName);
						}
					} else {
						throw new ConnectorException(
								"Provide proper value for offset '" + _futureOffset + "'");
					}
				}

			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Initialization of future hiring offset failed for application "
						+ _applicationName + " Exception: " + e);
			}
			throw new ConnectorException(
					"Initialization of future hiring offset failed for application "
							+ _applicationName + " Exception: " + e.getMessage());

		}

	}
	
	/**
	 * Helper Method to Initialized all Bapi handles
	 * @param destination
	 * @throws ConnectorException
	 */
	public void initializeAllBapiHandles(JCoDestination destination)
			throws ConnectorException {

		_get_data_function = getFunction(destination, "BAPI_EMPLOYEE_GETDATA");
		_get_addrs_function = getFunction(destination, "BAPI_ADDRESSEMPGETDETAILEDLIST");
		_get_perns_data_getlist_function = getFunction(destination, "BAPI_PERSDATA_GETLIST");
		_get_perns_data_getdetail_function = getFunction(destination,
				"BAPI_PERSDATA_GETDETAIL");
		_get_comm_detail = getFunction(destination, "BAPI_EMPLCOMM_GETDETAILEDLIST");

		_read_table = getFunction(destination, "RFC_READ_TABLE");

		_get_cmpny_detail = getFunction(destination, "BAPI_COMPANYCODE_GETDETAIL");

	}
	
	/**
	 * Helper Method to clean all Bapi handles
	 * @throws ConnectorException
	 */
	public void cleanAllBapiHandles() throws ConnectorException {

		_get_data_function = null;
		_get_addrs_function = null;
		_get_perns_data_getlist_function = null;
		_get_perns_data_getdetail_function = null;
		_get_comm_detail = null;
		_read_table = null;

	}
	
	/**
	 * Method to getOrganization details
	 * @param employeeId
	 * @param attrs
	 * @param todayDate
	 * @param destination
	 */
	public void getOrgUnitDetail(String employeeId, Attributes<String, Object> attrs,
			String todayDate, JCoDestination destination) {

		StopWatch sw = null;
		List<String> orgUnitField = new ArrayList<String>();
		List<String> options = new ArrayList<String>();
		String latestRecord = null;

		try {

			if (log.isDebugEnabled()) {
				log.debug("Reading table PA0001 for employee "
						+ employeeId);
			}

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
			orgUnitField.add("PERNR");

			options.add(createQueryString("PERNR = '",employeeId));
			options.add(createQueryString("BEGDA <= '",todayDate));
			options.add(createQueryString("ENDDA >= '",todayDate));
		

			if (Util.isEmpty(orgUnitField) || Util.isEmpty(options)) {
				return;
			}

			if (log.isDebugEnabled()) {
				log.debug("Option map set for table PA0001 is "
						+ options.toString());
				sw = new StopWatch();
				sw.start();
			}

			// Initialize tables with table name and delimiter
			JCoFunction readTable = initiliazeParams(destination, "PA0001",
					options, orgUnitField, "#");

			// Calls function mentioned with parameters mentioned above
			executeFunction(destination, readTable);

			Map fieldsTable = returnFieldMap(readTable);

			List<String> personalRecordList = getColumnValues(readTable, "DATA",
					"WA", "RFC_READ_TABLE");

			if (log.isDebugEnabled()) {
				sw.stop();
				log.debug("Time taken to get oraganization record is "
						+ sw.getTime() + " MiliSeconds");
			}

			if (!Util.isEmpty(personalRecordList)) {
				latestRecord = getLatestRecord(personalRecordList, fieldsTable);

				// Fill the values of BAPI in respective Attributes
				fillAttribute(attrs, latestRecord, orgUnitField, destination,
						fieldsTable);
			}

			orgUnitField.clear();
			options.clear();

		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("Exception found in getting organizational record for "
						+ employeeId + ": Exception " + e.getMessage() + " for Application " +_applicationName);
			}
		}

	}
	
	/**
	 * Method to get action data
	 * @param id
	 * @param attrs
	 * @param destination
	 * @param schema
	 */
	public void getActionData(String id, Attributes<String, Object> attrs,JCoDestination destination,Schema schema ) {
		try
		{
			
			StringBuilder logmsg = new StringBuilder("Building ActionData");
			logApplicationNameAndEmployeeId(id, logmsg);
			populateActionMaps(destination,id);
			
			if(schema.getAttributeDefinition(_actionType400) != null)
			{	
				attrs.put(_actionType400, getActionDetailsOfUser(destination,id,_supportedActionList,false));								
			}
			
			if(schema.getAttributeDefinition(_actionType0000JSON) != null)
			{	
				attrs.put(_actionType0000JSON, getActionDetailsOfUser(destination,id,_supportedActionList,true));
			}
			
		}
		catch(Exception e)
		{
			if (log.isWarnEnabled()) {
				log.warn("Exception found while getting Action data for identity "+ id + ". Exception: " + e);
			}			
		}
	}
	/**
	 * Method to get Action data using SPBAPI
	 * @param id
	 * @param attrs
	 * @param destination
	 * @param schema
	 */
	public void getActionDataWithSPBAPI(String id, Attributes<String, Object> attrs,JCoDestination destination,Schema schema ) {
		try
		{
			
			StringBuilder logmsg = new StringBuilder("Building ActionData");
			logApplicationNameAndEmployeeId(id, logmsg);
			populateActionMapsWithSPBAPI(destination,id);
			
			if(schema.getAttributeDefinition(_actionType400) != null)
			{	
				attrs.put(_actionType400, getActionDetailsOfUserWithSPBAPI(destination,id,_supportedActionList,false));								
			}
			
			if(schema.getAttributeDefinition(_actionType0000JSON) != null)
			{	
				attrs.put(_actionType0000JSON, getActionDetailsOfUserWithSPBAPI(destination,id,_supportedActionList,true));
			}
			
		}
		catch(Exception e)
		{
			if (log.isWarnEnabled()) {
				log.warn("Exception found while getting Action data for identity "+ id + ". Exception: " + e);
			}			
		}
	}
	
}
