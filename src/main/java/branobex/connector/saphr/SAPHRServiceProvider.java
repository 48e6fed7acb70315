package branobex.connector.saphr;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;

import connector.common.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.SAPHRInternalConnector;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class SAPHRServiceProvider {

	private Schema schema = null;

	private SAPHRInternalConnector saphrInternalConnector = null;

	private static Log log = LogFactory.getLog(SAPHRServiceProvider.class);
	private String spBAPIName;

	public SAPHRServiceProvider(Schema schema,
			SAPHRInternalConnector saphrInternalConnector) {
		this.schema = schema;
		this.saphrInternalConnector = saphrInternalConnector;
		this.spBAPIName = saphrInternalConnector.getSpBapiName();
	}

	public List<ResourceObject> getUserDetails(List<Object> bucketList,
			String methodName, Map<String, Object> ruleState,
			JCoDestination jcoDestination) throws ConnectorException {

		log.debug("Getting user details for " + methodName + " for "
				+ bucketList.size() + " employees");

		List<ResourceObject> resourceObjList = new ArrayList<ResourceObject>();
		saphrInternalConnector.prepareDataForEmployees(bucketList,
				jcoDestination, schema);

		// iterate over employee list and build ResourceObjects
		for (Object emp : bucketList) {
			StopWatch sw = null;
			Attributes attrs = new Attributes();
			Attributes additionalAttrs = null;
			ResourceObject object = null;

			try {
				if (log.isDebugEnabled()) {
					log.debug("Building Account: " + emp.toString());
					sw = new StopWatch();
					sw.start();
				}

				List<String> allow = new ArrayList<String>();
				allow.add(new String("009"));
				SAPHRInternalConnector.Employee empl = (SAPHRInternalConnector.Employee) emp;
				if (saphrInternalConnector.getEmployeeDetails(empl, bucketList,
						attrs, jcoDestination, schema, allow)) {
					object = saphrInternalConnector.buildResourceObject(
							jcoDestination, schema, attrs, ruleState);
				}
				resourceObjList.add(object);
				if (null != object) {
					attrs = object.getAttributes();
					if (saphrInternalConnector._additionalAttrBAPI != null) {
						if (log.isDebugEnabled()) {
							log.debug("Custom BAPI "
									+ saphrInternalConnector._additionalAttrBAPI
									+ " to fetch additional attributes is detected during connection."
									+ "Fetching additional attributes for account "
									+ emp.toString());
						}
						additionalAttrs = saphrInternalConnector
								.fetchAdditionalAttributes(schema, empl, object);
						if (null != additionalAttrs) {
							attrs.putAll(additionalAttrs);
							object.setAttributes(attrs);
						}
					}
				}
				if (log.isDebugEnabled()) {
					sw.stop();
					log.debug("Time taken to build account object for Employee Id: "
							+ emp.toString()
							+ " : "
							+ sw.getTime()
							+ " MilliSeconds");
				}
			} catch (JCoException e) {
				throw new ConnectorException(e);
			} catch (Exception e) {
				throw e;
			}
		}
		return resourceObjList;
	}

	/*
	 * Method Definition : getCPIdsfromPersonnelIds
	 * 
	 * Description : This Method returns the Central Person IDs for the
	 * input List of Personnel Ids
	 * 
	 * return type : Map of Personnel Id to Central Person ID
	 * 
	 * parameters : List : List of Personnel Ids JCoDestination : SAP Connection
	 * Details
	 */

	public Map<String, String> getCPIdsfromPersonnelIds(
			List<String> emplList,
			JCoDestination destination)
			throws ConnectorException {

		List<String> resultDataList = new ArrayList<String>();
		
		List<String> fields = new ArrayList<String>();
		Map<String, String> empidcpMap = new HashMap<String, String>();
		
		fields.add("OBJID");
		fields.add("SOBID");
		try {

			StringBuffer listQuery = new StringBuffer();
			List<List<String>> queryFieldValues = new ArrayList<List<String>>();
			StringBuffer queryField = new StringBuffer();

			// Creating Query
			listQuery.append("?? eq &&");
			queryField.append("OTYPE");
			queryFieldValues.add(Collections.singletonList("P"));

			listQuery.append(" and ?? eq &&");
			queryField.append("/PLVAR");
			queryFieldValues
					.add(Collections.singletonList("01"));

			listQuery.append(" and ?? eq &&");
			queryField.append("/SUBTY");
			queryFieldValues
					.add(Collections.singletonList("A209"));

			listQuery.append(" and ?? IN &&");
			queryField.append("/OBJID");

			String personnelIdSubsetStr = String.join(",", emplList); // list
																		// of
																		// personnel
																		// Id's
			personnelIdSubsetStr = personnelIdSubsetStr + ",";
			queryFieldValues
					.add(Collections.singletonList(personnelIdSubsetStr));

			resultDataList = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
					"HRP1001", queryFieldValues, fields,
					"#", spBAPIName,
					listQuery.toString(), queryField.toString(),
					new MultiFieldQueryForSPBAPI());

		}

		catch (Exception e) {
			log.warn("Error in getting Central Person ID's from personnel Ids ",
					e);
			throw e;
		}

		if(!Util.isEmpty(resultDataList)) {
			for(String eachRow :resultDataList) {
				String[] tokens = eachRow.split("#");
				String employeeId = tokens[0];
				String centralPersonID = tokens[1];
				empidcpMap.put(employeeId, centralPersonID);
			}
		}
		return empidcpMap;
	}

	/*
	 * Method Definition : populateFutureLastNamesWithSPBAPI
	 * 
	 * Description : Returns a Map containing employee Id as Key and the
	 * last name records as value. Last Name is fetched from PA0002 table.
	 * 
	 * Parameter: JCoDestination : SAP Connection Details, List<String> : List
	 * of Personnel Ids
	 * 
	 * RETURN TYPE : Map<String, Set<String>>
	 */

	// Gathering the last name changes from PA0002 table
	public Map<String, Set<String>> populateFutureLastNamesWithSPBAPI(JCoDestination destination, List<String> emplList) {
		List<String> fields = new ArrayList<String>();
		Map<String, Set<String>> empLastNamesMap = new HashMap<String, Set<String>>();
		String personnelIdSubsetStr = null;
		
		fields.add("PERNR");
		fields.add("NACHN");
		fields.add("BEGDA");
		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();

		// Creating Query
		listQuery.append("?? IN &&");
		queryField.append("PERNR");
		personnelIdSubsetStr = String.join(",", emplList);
		personnelIdSubsetStr = personnelIdSubsetStr + ",";
		queryFieldValues
				.add(Collections.singletonList(personnelIdSubsetStr));
		List<String> recordList;
		try {
			recordList = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
					"PA0002", queryFieldValues, fields,
					"#", spBAPIName,
					listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());
			if (!Util.isEmpty(recordList)) {
				prepareMap(empLastNamesMap, recordList);
			}
		} catch (Exception e) {
			log.warn("Exception occurred while getting last names changes. Exception: "
					+ e);
		}
		return empLastNamesMap;
	}

	public void prepareMap(Map<String, Set<String>> dataMap, List<String> recordList) {
		String[] token;
		String employeeId;
		String result;
		for (String eachRow : recordList) {
			token = eachRow.split("#", 2);
			employeeId = token[0];
			result = token[1];
			
			if (dataMap.get(employeeId) == null) {
				Set<String> data = new LinkedHashSet<String>();
				data.add(result);
				dataMap.put(employeeId, data);
			} else {
				LinkedHashSet<String> existingData = (LinkedHashSet<String>) dataMap.get(employeeId);
				existingData.add(result);
				dataMap.put(employeeId, existingData);
			}
		}
	}

	/*
	 * Method Definition : getDescriptionFromHRP1000 Description : Returns a MAP
	 * containing code as key and , the Description or text for that code as
	 * value is fetched from HRP1000 table
	 * 
	 * parameters : JCoDestination : SAP Connection Details String Otype
	 * : Otype Code /object type (Eg: "AP") String : Plan Variant code (Eg:
	 * "01") String : ENddate of the requested plan (Eg: "99991231") String :
	 * Language (Eg : "EN" for English)
	 * 
	 * returns type : Map<String,Set<String>> where map: contains code vs description
	 * 
	 * error handling: Catch Exceptions
	 */

	public Map<String, Set<String>> getDescriptionFromHRP1000(JCoDestination destination, 
			String otype, String plvar,	String date, String lang) throws ConnectorException {

		List<String> resultDataList = new ArrayList<String>();
		List<String> fields = new ArrayList<String>();
		StopWatch sw = null;
		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();
		Map<String, Set<String>> dataMap = new HashMap<String, Set<String>>();
		
		fields.add("OBJID");
		fields.add("STEXT");
		listQuery.append("?? eq && and ?? eq && and ?? ge && and ?? eq &&");
		queryField.append("PLVAR/OTYPE/ENDDA/LANGU");
		queryFieldValues.add(Collections.singletonList(plvar));
		queryFieldValues.add(Collections.singletonList(otype));
		queryFieldValues.add(Collections.singletonList(date));
		queryFieldValues.add(Collections.singletonList(lang));
		
		if (log.isDebugEnabled()) {
			log.debug("Fetching description for type : " + otype);
			sw = new StopWatch();
			sw.start();
		}
		
		try {
			// Fetching code and text description
			resultDataList = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
					"HRP1000", queryFieldValues, fields,
					"#", spBAPIName,
					listQuery.toString(), queryField.toString(),
					new MultiFieldQueryForSPBAPI());
			
			if (log.isDebugEnabled()) {
				sw.stop();
				log.debug("Time taken to fetch description for type : "
						+ otype + sw.getTime() + " MilliSeconds");
			}

			if (!Util.isEmpty(resultDataList)) {
				prepareMap(dataMap, resultDataList);
			}

		} catch (Exception e) {
			log.warn(
					"Exception while fetching description for type " + otype, e);
		}
		return dataMap;
	}


	/*
	 * Method Definition : getPersonExternalIdWithSPBAPI
	 * 
	 * Description : This Method returns the PersonExternalIds for the input
	 * List of Personnel Ids
	 * 
	 * return type : Map of Personnel Id to Person ExternalIds
	 * 
	 * parameters : List : List of Personnel Ids JCoDestination : SAP Connection
	 * Details
	 */

	public Map<String, Set<String>> getPersonExternalIdWithSPBAPI(
			List<String> emplList,
			JCoDestination destination)
			throws ConnectorException {

		Map<String, Set<String>> empExtIdMap = new HashMap<String, Set<String>>();

		try {
			List<String> fields = new ArrayList<String>();
			fields.add("PERNR");
			fields.add("PERSONID_EXT");

			StringBuffer listQuery = new StringBuffer();
			List<List<String>> queryFieldValues = new ArrayList<List<String>>();
			StringBuffer queryField = new StringBuffer();

			// Creating Query
			listQuery.append("?? IN &&");
			queryField.append("PERNR");

			String personnelIdSubsetStr = String.join(",", emplList);
			personnelIdSubsetStr = personnelIdSubsetStr + ",";
			queryFieldValues
					.add(Collections.singletonList(personnelIdSubsetStr));

			List<String> recordList = saphrInternalConnector.querySAPTableWithSPBAPI(
					destination, "PA0709", queryFieldValues, fields,
					"#", spBAPIName,
					listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());
			
			if (!Util.isEmpty(recordList)) {
				prepareMap(empExtIdMap,	recordList);
			}
			
		} catch (ConnectorException e) {
			throw e;
		}

		return empExtIdMap;
	}

	/*
	 * Method Definition : getCPEmployeeRelationWithSPBAPI
	 * 
	 * Description : This Method returns Multimap of Central Person IDs and
	 * Employee ID for the input Set of Employees
	 * 
	 * return type : MultiMap Multimap of Central Person ID as Key and Employee
	 * as Values
	 * 
	 * parameters : Set<Object> : Set of Employee Objects JCoDestination : SAP
	 * Connection Details
	 */

	public MultiMap getCPEmployeeRelationWithSPBAPI(Set<Object> empList,
			JCoDestination destination)
			throws ConnectorException {

		Date startDate = new Date();
		long startTime = startDate.getTime();

		List<String> fields = new ArrayList<String>();
		List<String> resultDataList = null;
		Map<String, SAPHRInternalConnector.Employee> employeesMap = saphrInternalConnector.getEmployeeIdMap(empList);
		fields.add("OBJID");
		fields.add("SOBID");
		fields.add("BEGDA");
		fields.add("ENDDA");

		Set<String> employeeIds = employeesMap.keySet();
		MultiMap empCpMap = null;
		MultiMap finalEmpCpMap = new MultiValueMap();
		List<List<String>> conditionsBucket = Util.partition(
				new TreeSet<>(employeeIds), saphrInternalConnector.getBucketSize());
		if(!Util.isEmpty(employeeIds)) {	
			for (List<String> chunk : conditionsBucket) {
				try {
					String personnelIdSubsetStr = null;
					StringBuffer listQuery = new StringBuffer();
					List<List<String>> queryFieldValues = new ArrayList<List<String>>();
					StringBuffer queryField = new StringBuffer();
					
					// Creating Query
					listQuery.append("?? eq &&"+ " and ?? eq &&"+ " and ?? eq &&"+ " and ?? IN &&");
					queryFieldValues.add(Collections.singletonList("P"));
					queryFieldValues.add(Collections.singletonList("01"));
					queryFieldValues.add(Collections.singletonList("A209"));
					personnelIdSubsetStr = String.join(",", chunk);
					personnelIdSubsetStr = personnelIdSubsetStr + ",";
					queryFieldValues.add(Collections.singletonList(personnelIdSubsetStr));
				
					queryField.append("OTYPE/PLVAR/SUBTY/OBJID");
					 
					resultDataList = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
							"HRP1001", queryFieldValues, fields,
							"#", spBAPIName,
							listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());
				}
				catch (Exception e) {
					log.warn("Error while getting Central Person ID's");
					throw e;
				}
					empCpMap = prepareEmployeeCPMapWithSPBAPI(resultDataList,employeesMap);	
					if(!Util.isEmpty(empCpMap)) {
						finalEmpCpMap.putAll(empCpMap);
					}
				}		
		}
		
		Date endDate = new Date();
		long endTime = endDate.getTime();
		log.info("Time taken for building CP employeeId relation :- "
				+ (endTime - startTime));

		return finalEmpCpMap;
	}

	private MultiMap prepareEmployeeCPMapWithSPBAPI(List<String> resultDataList,
			Map<String, SAPHRInternalConnector.Employee> employeesMap) {
		
		MultiMap cpMap = new MultiValueMap();
		String employeeId = null;
		SAPHRInternalConnector.Employee emp = null;

		for (String eachRow : resultDataList) {
			String[] tokens = eachRow.split("#");
			employeeId = tokens[0];
			String centralPersonID = tokens[1];
			
			emp = employeesMap.get(employeeId);
			
			// Map the central person ID to the known employee
			if (null != emp) {
				emp.setCentralPersonID(centralPersonID.trim());
				cpMap.put(centralPersonID, emp);
			}
		}
		return cpMap;
	}

	/*
	 * Method Definition : getOrgUnitDetailWithSPBAPI
	 * 
	 * Description : this method will fetch organizational attributes for each
	 * employee
	 * 
	 * return type : Map of employee Id to the organization detail records of
	 * the employee
	 * 
	 * parameters : List<String> : List of employee Ids String : today's date
	 * JCoDestination : connection details
	 */
	public Map<String, Set<String>> getOrgUnitDetailWithSPBAPI(
			List<String> employeeIds, String todayDate,
			JCoDestination destination) throws ConnectorException {
		StopWatch sw = null;
		List<String>	orgUnitField = new ArrayList<String>();
		Map<String, Set<String>> empOrgDetailsMap = new HashMap<String, Set<String>>();
		String empIds = null;
		
		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();

		try {
			if (log.isDebugEnabled()) {
				log.debug("Reading table PA0001 for employees");
			}
			
			orgUnitField.add("PERNR");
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
			
			listQuery.append("?? IN && and ?? le && and ?? ge &&");
			queryField.append("PERNR/BEGDA/ENDDA");
			empIds = String.join(",", employeeIds); // list of personnel
			// Id's
			empIds = empIds + ",";
			queryFieldValues.add(Collections.singletonList(empIds));
			queryFieldValues.add(Collections.singletonList(todayDate));
			queryFieldValues.add(Collections.singletonList(todayDate));
			
			if (!Util.isEmpty(orgUnitField)) {

				
				if (log.isDebugEnabled()) {
					log.debug("fetching organizational details");
					sw = new StopWatch();
					sw.start();
				}
				
				List<String> personalRecordList = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
						"PA0001", queryFieldValues, orgUnitField,
						"#", spBAPIName,
						listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());
				
				
				if (!Util.isEmpty(personalRecordList)) {
					prepareMap(empOrgDetailsMap, personalRecordList);
				}

				if (log.isDebugEnabled()) {
					sw.stop();
					log.debug("Time taken to get organization records is "
							+ sw.getTime() + " MilliSeconds");
				}

			}
		} catch (Exception e) {
			log.error("Exception found in getting organizational records "
					+ e.getMessage());
			throw e;
		}
		return empOrgDetailsMap;
	}

	/*
	 * Method Definition : populateActionCodeAndActionTextData
	 * 
	 * Description : Populates the given map with action codes and their
	 * action texts
	 * 
	 * return type : void
	 * 
	 * parameters : JCoDestination : SAP connection details, List<String> :
	 * List of action codes to be queried, String : language,
	 * HashMap<String, String> : map of action code to action text
	 * 
	 * error handling: Catch general exception
	 */
	public void populateActionCodeAndActionTextData(JCoDestination destination, 
			List<String> actionCodeList, String lang,
			HashMap<String, String> _actionCodeActionTextMap)
			throws ConnectorException {

		List<String> actionCodeandActionTextResultData = null;
		List<String> fields = new ArrayList<String>();
		fields.add("MASSN");
		fields.add("MNTXT");
		if (!Util.isEmpty(actionCodeList)) {
		
			// partitioning List
			List<List<String>> conditionsBucket = Util.partition(actionCodeList,
			saphrInternalConnector.getBucketSize());

			// iterating over conditionsBucket
			for (List<String> chunk : conditionsBucket) {
				try {
					StringBuffer listQuery = new StringBuffer();
					String actionCodeListStr = null;
					List<List<String>> queryFieldValues = new ArrayList<List<String>>();
					StringBuffer queryField = new StringBuffer();
					listQuery.append("?? eq && and ?? IN &&");
					queryFieldValues.add(Collections.singletonList(lang));
					
					actionCodeListStr = String.join(",", chunk);

					actionCodeListStr = actionCodeListStr + ",";

					queryFieldValues.add(Collections
							.singletonList(actionCodeListStr));
					
					queryField.append("SPRSL/MASSN");
					
					actionCodeandActionTextResultData = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
							"T529T", queryFieldValues, fields,
							"#",
							spBAPIName, listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());
					

					for (String action : actionCodeandActionTextResultData) {
						if (Util.isNotNullOrEmpty(action)) {
							try {
								if (action
										.contains("#")) {
									int delimiterIndex = action
											.indexOf("#");
									String actionTextName = action.substring(
											delimiterIndex + 1, action.length());
									String actionCodeValue = action.substring(
											0, delimiterIndex);

									if (Util.isNotNullOrEmpty(actionCodeValue)
											&& Util.isNotNullOrEmpty(actionTextName)) {
										_actionCodeActionTextMap.put(
												actionCodeValue, actionTextName);
									}
								}
							} catch (Exception exception) {
								if (log.isWarnEnabled()) {
									log.warn("Exception occurred while populating ActionCodeAndActionTextMap "
											+ exception);
								}
							}

						}
					}

				} catch (Exception e) {
					log.warn("Error while getting Action code and action text",
							e);
				}
			}
		} else {
			if (log.isInfoEnabled()) {
				log.info("Action Code List is null");
			}
		}
	}

	/*
	 * Method Definition : populateActionCodesWithActionReasonData
	 * 
	 * Description : Populate Action Code and Action Reason details
	 * 
	 * return type : void
	 * 
	 * parameters : JCoDestination : SAP connection details, List<String> :
	 * List of action codes to be queried, String : language,
	 * HashMap<String, Object> :
	 * _actionCodesActionReasonMap which will contain
	 * Action code as key and value will be a map containing reason Code as Key
	 * and reasoncodeText as value.
	 * 
	 * error handling: Catch general exception
	 */

	public void populateActionCodesWithActionReasonData(JCoDestination destination, List<String> actionCodeList,
			String lang, HashMap<String, Object> _actionCodesActionReasonMap)
			throws Exception {

		List<String> fields = new ArrayList<String>();
		fields.add("MASSN");
		fields.add("MASSG");
		fields.add("MGTXT");
		if (!Util.isEmpty(actionCodeList)) {
			List<List<String>> conditionsBucket = Util.partition(actionCodeList,
			saphrInternalConnector.getBucketSize());
			// iterating over conditionsBucket
			for (List<String> chunk : conditionsBucket) {
				try {
					StringBuffer listQuery = new StringBuffer();
					String actionCodeListStr = null;
					List<List<String>> queryFieldValues = new ArrayList<List<String>>();
					StringBuffer queryField = new StringBuffer();
					// Creating new reasonTextandReasonCodeMap bucket to store
					// reasonData
					HashMap<String, Object> populateReasonTextandReasonCodeMap = new HashMap<String, Object>();

					// Temp variables to keep track of previous action type
					int actionTypeCounter = 0;
					String prevActionType = null;
					listQuery.append("?? eq && and ?? IN &&");
					queryFieldValues.add(Collections.singletonList(lang));
					
					actionCodeListStr = String.join(",", chunk);

					actionCodeListStr = actionCodeListStr + ",";
					queryFieldValues.add(Collections
							.singletonList(actionCodeListStr));
					queryField.append("SPRSL/MASSN");
					
					List<String> reasonCodeReasonTextList = saphrInternalConnector.querySAPTableWithSPBAPI(destination, "T530T", 
							queryFieldValues, fields, "#",spBAPIName,
							listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());

					for (String reasonCodeAndReasonText : reasonCodeReasonTextList) {
						String reasonOfActionName = null;
						String reasonOfActionCode = null;
						String actionType = null;
						if (Util.isNotNullOrEmpty(reasonCodeAndReasonText)) {
							try {
								if (reasonCodeAndReasonText
										.contains("#")) {
									String[] reasonCodeResults = reasonCodeAndReasonText
											.split("#");
									actionType = reasonCodeResults[0];

									// Using a temp variable to keep track of
									// old value

									if (actionTypeCounter == 0) {
										prevActionType = reasonCodeResults[0];
										actionTypeCounter++;

									}
									if (!prevActionType
											.equals(reasonCodeResults[0])) {
										prevActionType = reasonCodeResults[0];
										// Crating new map of reason Code and its
										// reason text

										populateReasonTextandReasonCodeMap = new HashMap<String, Object>();

									}
									// Populating Reason Code and Reason Text
									// from the resultset

									if (reasonCodeResults.length > 1) {
										reasonOfActionCode = reasonCodeResults[1];
									}

									if (reasonCodeResults.length > 2) {
										reasonOfActionCode = reasonCodeResults[1];
										reasonOfActionName = reasonCodeResults[2];
									}

									if (!Util.isEmpty(reasonOfActionCode)
											&& !Util.isEmpty(reasonOfActionName)) {
										populateReasonTextandReasonCodeMap.put(
												reasonOfActionCode,
												reasonOfActionName);
									}
								}
							} catch (Exception exception) {
								if (log.isErrorEnabled()) {
									log.error("Exception occurred while populating ActionCodesWithActionReasonDetailsMap "
											+ exception);
								}
							}

						}
						if (!Util.isEmpty(populateReasonTextandReasonCodeMap)) {
							_actionCodesActionReasonMap.put(actionType,
									populateReasonTextandReasonCodeMap);
						}
					}

				} catch (Exception e) {
					log.warn(
							"Error while getting action codes with action reason details",
							e);
				}
			}
		}else {
			if (log.isInfoEnabled()) {
				log.info("Action Code List is null");
			}
		}
		
		
	}

	/*
	 * Method Definition : arrangeActionTypeResult
	 * 
	 * Description : Returns the user action rows in the order of the given
	 * action codes
	 * 
	 * parameters : List<String> : list containing action codes
	 * List<String> : list of rows starting with the action code followed by
	 * "#" and the remaining data
	 * 
	 * return list : List<String> : the rows whose action code is in the given
	 * list, ordered by that list
	 */
	public List<String> arrangeActionTypeResult(List<String> actionTypes,
			List<String> userActionInfoRow) {
		List<String> arrangedUserInfoLs = new ArrayList<String>();
		MultiMap userInfoMap = prepareMapFromResultString(userActionInfoRow);

		for (String actionType : actionTypes) {
			if (userInfoMap.containsKey(actionType)) {
				List<String> valueList = (List) userInfoMap.get(actionType);
				for (String value : valueList) {
					arrangedUserInfoLs.add(actionType + value);
				}
			}
		}

		return arrangedUserInfoLs;
	}

	/*
	 * Method Definition : prepareMapFromResultString
	 * 
	 * Description : prepare a map containing actiontype Code as key and the
	 * result String
	 * 
	 * parameters : List<String> userActionInfoRow : user info fetched from PA0000
	 * table
	 * 
	 * return type: MultiMap : multimap containing ActiontypeCodeAsKey and the
	 * rest of the row starting with "#"
	 */

	public MultiMap prepareMapFromResultString(List<String> userActionInfoRow) {

		MultiMap map = new MultiValueMap();
		for (String userActionInfo : userActionInfoRow) {
			int index = userActionInfo.indexOf("#");
			String actionType = userActionInfo.substring(0, index);
			String reasonData = userActionInfo.substring(index);
			map.put(actionType, reasonData);

		}
		return map;
	}

	/*
	 * Method Definition : getActionDetailsOfUser
	 * 
	 * Description : Get the resultset containing action type and its
	 * respective action reason
	 * 
	 * parameters : String : Employee for which the info is to be fetched
	 * List<String> actionCodes : the action codes for which the info is to be
	 * fetched JCoDestination destination : SAP connection details
	 */

	public List<String> getActionDetailsOfUser(String identity,
			List<String> actionCodes, JCoDestination destination)
			throws ConnectorException {

		List<String> fields = new ArrayList<String>();
		String actionCodeListStr = null;
		fields.add("MASSN");
		fields.add("MASSG");
		fields.add("BEGDA");
		fields.add("ENDDA");

		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();

		// query for fetching user details
		listQuery.append("?? eq && and ?? IN &&");
		queryFieldValues.add(Collections.singletonList(identity));
		actionCodeListStr = String.join(",", actionCodes);
		actionCodeListStr = actionCodeListStr + ",";
		queryFieldValues.add(Collections.singletonList(actionCodeListStr));
		queryField.append("PERNR/MASSN");
				
		List<String> userActionInfoDetailsResult = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
				"PA0000", queryFieldValues,
				fields, "#", spBAPIName,
				listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());

		return userActionInfoDetailsResult;
	}

	/*
	 * Method Definition : getSupervisorPositions
	 * 
	 * Description : Get the supervisor positions of the given position
	 * 
	 * parameters : String : position : position Id, String : currentDate :
	 * Today's date, JCoDestination : SAP Connection details
	 * 
	 * return type: List<String> : supervisor positions
	 */
	public List<String> getSupervisorPositions(String position,
			String currentDate, JCoDestination destination) throws ConnectorException {

		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");
		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();
		listQuery
				.append("?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? ge && and ?? le &&");
		queryFieldValues.add(Collections.singletonList("S"));
		queryFieldValues.add(Collections.singletonList("002"));
		queryFieldValues.add(Collections.singletonList(position));
		queryFieldValues.add(Collections.singletonList("01"));
		queryFieldValues.add(Collections.singletonList("1"));
		queryFieldValues.add(Collections.singletonList("A"));
		queryFieldValues.add(Collections.singletonList(currentDate));
		queryFieldValues.add(Collections.singletonList(currentDate));

		queryField
				.append("OTYPE/RELAT/OBJID/PLVAR/ISTAT/RSIGN/ENDDA/BEGDA");
		List<String> supervisorPositions = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
				"HRP1001", queryFieldValues,
				fields, "#", spBAPIName,
				listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());

		return supervisorPositions;
	}

	/*
	 * Method Definition : getSupervisorIds
	 * 
	 * Description : Get the ids holding the given supervisor position
	 * 
	 * parameters : String : supervisorPosition : supervisor position Id,
	 * String : currentDate : Today's date, JCoDestination : SAP Connection details
	 * 
	 * return type: List<String> : supervisor ids with their begin dates
	 */
	public List<String> getSupervisorIds(String supervisorPosition,
			String currentDate, JCoDestination destination) throws ConnectorException {

		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");
		fields.add("BEGDA");

		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();
		
		listQuery.append("?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? ge &&");
		queryFieldValues.add(Collections.singletonList("S"));
		queryFieldValues.add(Collections.singletonList("008"));
		queryFieldValues.add(Collections.singletonList(supervisorPosition));
		queryFieldValues.add(Collections.singletonList("01"));
		queryFieldValues.add(Collections.singletonList("1"));
		queryFieldValues.add(Collections.singletonList("A"));
		queryFieldValues.add(Collections.singletonList(currentDate));

		queryField
				.append("OTYPE/RELAT/OBJID/PLVAR/ISTAT/RSIGN/ENDDA");

		List<String> supervisorIdList = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
				"HRP1001", queryFieldValues,
				fields, "#", spBAPIName,
				listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());

		
		return supervisorIdList;
	}

	/*
	 * Method Definition : getOrganizationOfPosition
	 * 
	 * Description : This method is used to get the organization unit of a
	 * valid position ID
	 * 
	 * parameters : JCoDestination : Sap connection destination,
	 * 				String : position : chief position Id, 
	 * 				String : id : supervisor position id 
	 * 				String : currentDate : Today's date
	 * 
	 * return type: String : Organization Unit of supervisor position Id.
	 */
	
	public String getOrganizationOfPosition(JCoDestination destination,
			String position, String id, String currentDate) throws ConnectorException {

		List<String> postionAndDateTextResultData = null;
		String orgUnitForPosition = null;
		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");
		
		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();
		listQuery.append("?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? ge &&");
		queryFieldValues.add(Collections.singletonList("S"));
		queryFieldValues.add(Collections.singletonList("01"));
		queryFieldValues.add(Collections.singletonList("003"));
		queryFieldValues.add(Collections.singletonList("O"));
		queryFieldValues.add(Collections.singletonList(position));
		queryFieldValues.add(Collections.singletonList(currentDate));

		queryField
				.append("OTYPE/PLVAR/RELAT/SCLAS/OBJID/ENDDA");

		postionAndDateTextResultData = new ArrayList<String>();
		postionAndDateTextResultData = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
				"HRP1001", queryFieldValues,
				fields, "#", spBAPIName,
				listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());

		if (!Util.isEmpty(postionAndDateTextResultData)) {
			orgUnitForPosition = postionAndDateTextResultData.get(0);
		}

		if (log.isDebugEnabled()) {
			log.debug(SAPHRInternalConnector.getEmployeeOOSPDetails(id, position, orgUnitForPosition));
		}
		return orgUnitForPosition;
	}

	/*
	 * Method Definition : getParentOrganization
	 * 
	 * Description : This method returns the parent organization Unit of current
	 * 
	 * parameters : JCoDestination : Connection details, String : currentDate :
	 * Today's date, String : orgUnit : Organization Unit of current Employee,
	 * String : position, String : id
	 * 
	 * return type: String : Parent Organization
	 */

	public String getParentOrganization(JCoDestination destination,
			String currentDate, String orgUnit, String position, String id) throws ConnectorException {

		List<String> postionTextResultData = null;
		String parentOrg = null;
		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");

		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();

		listQuery
				.append("?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? le && and ?? ge &&");
		queryFieldValues.add(Collections.singletonList("O"));
		queryFieldValues.add(Collections.singletonList("01"));
		queryFieldValues.add(Collections.singletonList("A"));
		queryFieldValues.add(Collections.singletonList("002"));
		queryFieldValues.add(Collections.singletonList("O"));
		queryFieldValues.add(Collections.singletonList(orgUnit));
		queryFieldValues.add(Collections.singletonList(currentDate));
		queryFieldValues.add(Collections.singletonList(currentDate));

		queryField
				.append("OTYPE/PLVAR/RSIGN/RELAT/SCLAS/OBJID/BEGDA/ENDDA");

		postionTextResultData = new ArrayList<String>();
		postionTextResultData = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
				"HRP1001", queryFieldValues,
				fields, "#", spBAPIName,
				listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());

		if (!Util.isEmpty(postionTextResultData)) {
			parentOrg = postionTextResultData.get(0);
		}

		if (log.isDebugEnabled()) {
			log.debug(SAPHRInternalConnector.getEmployeeOOSPDetails(id, position,orgUnit)
					+ " have a Parent Organization=" + parentOrg);
		}

		return parentOrg;
	}

	/*
	 * Method Definition : getSupervisorOfChiefPosition
	 * 
	 * Description : this method will return the supervisor of chief position
	 * 
	 * parameters : JCoDestination : Connection details, String : chiefPosition :
	 * Chief position of Organization, String : currentDate : Today's date
	 * 
	 * return type: List<String> : supervisor of the chief position
	 */

	public List<String> getSupervisorOfChiefPosition(JCoDestination destination,
			String chiefPosition, String currentDate) throws ConnectorException {

		List<String> postionTextResultData = null;
		String parentOrg = null;

		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");
		fields.add("BEGDA");

		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();

		listQuery
				.append("?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? ge &&");
		queryFieldValues.add(Collections.singletonList("S"));
		queryFieldValues.add(Collections.singletonList("01"));
		queryFieldValues.add(Collections.singletonList("008"));
		queryFieldValues.add(Collections.singletonList("P"));
		queryFieldValues.add(Collections.singletonList(chiefPosition));
		queryFieldValues.add(Collections.singletonList(currentDate));

		queryField
				.append("OTYPE/PLVAR/RELAT/SCLAS/OBJID/ENDDA");

		postionTextResultData = new ArrayList<String>();
		postionTextResultData = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
				"HRP1001", queryFieldValues,
				fields, "#", spBAPIName,
				listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());

		return postionTextResultData;
	}

	/*
	 * Method Definition : getChiefPosition
	 * 
	 * Description : This method return the chief position corresponding to the
	 * organization unit
	 * 
	 * parameters : JCoDestination : Connection details, String : orgUnit :
	 * Organization Unit, String : todayDate : Today's date
	 * 
	 * return type: List<String> : chief positions
	 */

	public List<String> getChiefPosition(JCoDestination destination, 
			String orgUnit, String todayDate) throws ConnectorException {

		List<String> postionTextResultData = null;

		List<String> fields = new ArrayList<String>();
		fields.add("SOBID");

		StringBuffer listQuery = new StringBuffer();
		List<List<String>> queryFieldValues = new ArrayList<List<String>>();
		StringBuffer queryField = new StringBuffer();
		listQuery
				.append("?? eq && and ?? eq && and ?? eq && and ?? eq && and ?? ge &&");
		
		queryFieldValues.add(Collections.singletonList("O"));
		queryFieldValues.add(Collections.singletonList("01"));
		queryFieldValues.add(Collections.singletonList("012"));
		queryFieldValues.add(Collections.singletonList(orgUnit));
		queryFieldValues.add(Collections.singletonList(todayDate));

		queryField.append("OTYPE/PLVAR/RELAT/OBJID/ENDDA");

		postionTextResultData = new ArrayList<String>();
		postionTextResultData = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
				"HRP1001", queryFieldValues,
				fields, "#", spBAPIName,
				listQuery.toString(), queryField.toString(), new MultiFieldQueryForSPBAPI());

		return postionTextResultData;

	}
	
	/*
	 * Method Definition : callSAPTableWithSPBAPIForDelta
	 * 
	 * Description : This method reads a table through the configured bapi in SAP for delta .
	 * 
	 * parameters : JCoDestination : JCO destination object, 
	 * 				String : table: Name of the table to be read, 
	 * 				List<List<String>> : queryFieldValues : condition parameters for "WHERE" clause
	 * 				List<String> : fields : fields to be included in the output,
	 * 				String : s, String : spBapiName : not used; the "#" delimiter and
	 * 				the bapi name of this provider are used instead,
	 * 				String : query : Query to be executed, 
	 * 				String : queryField : Fields to be included in query
	 * 
	 * return type: List<String> : resultset
	 */
	public List<String> callSAPTableWithSPBAPIForDelta(JCoDestination destination,
			String table,
			List<List<String>> queryFieldValues, List<String> fields, String s,
			String spBapiName, String query, String queryField) throws ConnectorException {
		List<String> resultDataList = saphrInternalConnector.querySAPTableWithSPBAPI(destination,
				table, queryFieldValues, fields,
				"#", spBAPIName,
				query, queryField, new MultiFieldQueryForSPBAPI());
		
		return resultDataList;
		
	}
}
