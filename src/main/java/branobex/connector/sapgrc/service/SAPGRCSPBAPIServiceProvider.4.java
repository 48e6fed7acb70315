package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.apache.commons.collections4.map.MultiValueMap;
import branobex.connector.ConnectorException;
import branobex.connector.sap.tables.conditions.ConditionQueryForRoleUUID;
import branobex.connector.sap.tables.conditions.ConditionQueryStrategyForSPBAPI;
import branobex.object.Attributes;
import branobex.object.Schema;

/**
 * This class implements <code> SAPGRCFMServiceProvider </code> to fetch the user and role details 
 * from the SAPGRC system.
 */
public class SAPGRCSPBAPIServiceProvider implements SAPGRCFMServiceProvider {

	/**
	 * Logger
	 */
	private static ConnectorLogger log;

	/**
	 * Explicit dependency on SAP GRC connector service
	 */
	private SAPGRCConnectorService sapGRCConnectorService;
	
	/**
	 * Schema passed from the connector attributed to build the account object
	 */
	private Schema schema;

	/**
	 * Role name pattern
	 */
	private String pattern;

	/**
	 * master system name to identify the system where the user has entitlement
	 */
	private Map<String, String> masterSystemMap;

	/**
	 * List of all the Roles which are having entitlements in executing
	 * organizational level of the account aggregation
	 */
	private List<String> roleListInExecution;

	/**
	 * List of all the Parent/Business Roles which are having entitlements in
	 * executing organizational level of the account aggregation
	 */
	private List<String> businessRoleListInExecution;
	
	/**
	 * Delimiter for GRC
	 */
	private String grcDelimiter;

	/**
	 * This method builds the user map which would be passed to connector framework for account aggregation
	 * @param userDetails fetched from SAP GRC
	 * @return {@code Map<String, Attributes<String, Object>>} user details
	 */
	private Map<String, Attributes<String, Object>> buildUserDetails(List<String> userDetails) {

		Map<String, Attributes<String, Object>> usersRODetails = new HashMap<>();
		if (!Util.isEmpty(userDetails)) {
			masterSystemMap = new HashMap<>();
			
			// Add user details in the map
			userDetails.stream().filter(userRow -> userRow.contains(grcDelimiter)).forEach(user -> {
				Attributes userDetailsMap;
				String[] strAttr;
				userDetailsMap = new Attributes();
				strAttr = user.split(grcDelimiter);
				int length = strAttr.length;
				
				// Add system name to identify the system where the user is having entitlement
				String masterUserId = strAttr[0];
				if (isStartingWithWhitespace(masterUserId)) {
					masterSystemMap.put(masterUserId, strAttr[1].trim());
				} else {
					masterSystemMap.put(masterUserId.trim(), strAttr[1].trim());
				}
				
				// Add user attributes to the map of each user
				// System
				if (schema.getAttributeDefinition("System") != null) {
					userDetailsMap.put("System", strAttr[1].trim());
				}
				// First Name
				if (schema.getAttributeDefinition("First Name") != null && length>=3 && Util.isNotNullOrEmpty(strAttr[2].trim())) {
					userDetailsMap.put("First Name", strAttr[2].trim());
				}
				// Last Name
				if (schema.getAttributeDefinition("Last Name") != null && length>=4 && Util.isNotNullOrEmpty(strAttr[3].trim())){
					userDetailsMap.put("Last Name", strAttr[3].trim());
				}
				// Email
				if (schema.getAttributeDefinition("Email") != null && length>=5 && Util.isNotNullOrEmpty(strAttr[4].trim())) {
					userDetailsMap.put("Email", strAttr[4].trim());
				}
				// Phone
				if (schema.getAttributeDefinition("Phone") != null && length>=6 && Util.isNotNullOrEmpty(strAttr[5].trim())) {
					userDetailsMap.put("Phone", strAttr[5].trim());
				}
				// Personnel Number
				if (schema.getAttributeDefinition("Personnel Number") != null && Util.isNullOrEmpty(sapGRCConnectorService.getStringAttribute("customBapiName"))
						&& length>=7 && Util.isNotNullOrEmpty(strAttr[6].trim())) {
					userDetailsMap.put("Personnel Number", strAttr[6].trim());
				}
				
				// It cannot be null:
				String userId = strAttr[0]; 
				
				if (Util.isNotNullOrEmpty(userId)) { 
					// For users having leading spaces in their name
					if (isStartingWithWhitespace(userId)) {
						log.warn(() -> "User ID is having leading spaces in its name: " + userId);
						userDetailsMap.put("User ID", userId);
						usersRODetails.put(userId.toLowerCase(), userDetailsMap);						
					} else {
						userDetailsMap.put("User ID", userId.trim());
						usersRODetails.put(userId.trim().toLowerCase(), userDetailsMap);						
					}
				}
				
			});
		}
		return usersRODetails;

	}

	/**
	 * Returns true if name starts with whitespace, false otherwise
	 * @param name String
	 * @return boolean
	 */
	public static boolean isStartingWithWhitespace(String name) {
		if (Util.isNotNullOrEmpty(name)) {
			return name.substring(0, 1).trim().isEmpty();
		} else {
			return false;
		}
	}

	/**
	 * This method builds the manager and department map which would be passed to connector framework for account aggregation
	 * @param userDetails fetched from SAP GRC
	 * @return {@code Map<String, Attributes<String, Object>>}
	 */
	private Map<String, Attributes<String, Object>> buildDepartmentManagerMap(List<String> userDetails) {

		Map<String, Attributes<String, Object>> usersRODetails = new HashMap<>();
		if (!Util.isEmpty(userDetails)) {
			// Add user details in the map
			userDetails.stream().filter(userRow -> userRow.contains(grcDelimiter)).forEach(user -> {
				Attributes userDetailsMap;
				String[] strAttr;
				userDetailsMap = new Attributes();
				strAttr = user.split(grcDelimiter);
				String userId;
				int length = strAttr.length;
				// Manager ID
				if (length >= 2 && Util.isNotNullOrEmpty(strAttr[1].trim())) {
					userDetailsMap.put("Manager ID", strAttr[1].trim());
				}
				// Department
				if (length >= 3 && Util.isNotNullOrEmpty(strAttr[2].trim())) {
					userDetailsMap.put("Department", strAttr[2].trim());
				}
			
				// It cannot be null:
				userId = strAttr[0]; 
				
				// For users having leading spaces in their name
				if (isStartingWithWhitespace(userId)) {
					usersRODetails.put(userId.toLowerCase(), userDetailsMap);	
				} else{
					usersRODetails.put(userId.toLowerCase().trim(), userDetailsMap);
				}
			});
		}
		return usersRODetails;

	}
	
	/**
	 * This method builds the user details & associated roles information which would be passed to connector 
	 * framework for account aggregation.
	 * 
	 *  @param userDetails fetched from SAP GRC in the AA mode.
	 *  @return {@code Map<String, List<String>>}
	 */
	private Map<String, Object> buildUserRoleMap(List<String> userDetails) {

		Map<String, Object> userDetailsMap = new MultiValueMap<String, Object>();
		if (!Util.isEmpty(userDetails)) {
			// Add user details in the map
			userDetails.stream().filter(userRow -> userRow.contains(grcDelimiter)).forEach(user -> {
							
				String[] strAttr = user.split(grcDelimiter);
				int length = strAttr.length;
				
				String userId = null;
				String userSystem = null;
				String roleName = null;

				// User Id, System and Role Name
				if (length >= 3) {
					userId = strAttr[0];
					// For users having leading spaces in their name
					if (isStartingWithWhitespace(userId)) {
						userId = userId.toLowerCase();
					} else {
						userId = userId.trim().toLowerCase();
					}
					userSystem = strAttr[1].trim();
					roleName = strAttr[2].trim();
				}
								
				// When the Role is having parent/business role
				if (length >=4 && Util.isNotNullOrEmpty(userSystem) && 
						Util.isNotNullOrEmpty(roleName)) {				
					
					userDetailsMap.put(userId,"B-"+roleName);					
				    roleListInExecution.add(roleName);
					
					// To avoid duplicate parent/business role
					if(! userDetailsMap.containsKey(userId) || 
							!((List)userDetailsMap.get(userId)).contains(strAttr[3].trim())) {
						
						userDetailsMap.put(userId,strAttr[3].trim());
						businessRoleListInExecution.add(strAttr[3].trim());
					}
					
				} else if (length == 3 && Util.isNotNullOrEmpty(userSystem) && 
						Util.isNotNullOrEmpty(roleName) && !Pattern.matches(pattern,roleName)) { 
					roleName = userSystem+grcDelimiter+roleName;

					// When the Role is not having any parent/business role
					userDetailsMap.put(userId, roleName);
					roleListInExecution.add(roleName);
				}
			});
		}
		return userDetailsMap;
	}
	
	/**
	 * Queries the given table for the role UUID.
	 *
	 * @return the first result line, or null if nothing was found
	 */
	protected String querySAPTableForRoleUUID(JCoDestination destination, List<String> conditions, List<String> fields,
			String tablename, String connectorGrp) throws ConnectorException {

		List<String> results;

		String listQuery = "?? EQ && AND ?? EQ &&";
		
		List<List<String>> conditionPartitioned = new ArrayList<>();
		conditionPartitioned.add(conditions);

		results = querySAPTableToFetchRoleDetails(destination, tablename, conditionPartitioned, fields, "#", listQuery,
				connectorGrp, new ConditionQueryForRoleUUID());

		return !Util.isEmpty(results) ? results.get(0) : null;

	}

	/**
	 * Reads the given SAP table through the SP BAPI.
	 *
	 * @return the result lines, or null if nothing was found
	 */
	public List<String> querySAPTableToFetchRoleDetails(JCoDestination destination, String tablename,
			List<List<String>> conditions, Collection<String> fields, String delimiter, String listQuery,
			String connectorGrp, ConditionQueryStrategyForSPBAPI conditionQuery) throws ConnectorException {

		JCoFunction readTable = sapGRCConnectorService.
				getFunction(destination, sapGRCConnectorService.getSpBapiName());

		List<String> results = null;
		try {

			/*
			 * Table Name
			 *
			 */
			if (!Util.isNullOrEmpty(tablename)) {
				JCoStructure tabDtlStructure = readTable.getImportParameterList().getStructure("IM_TAB_DTLS");
				tabDtlStructure.setValue("IM_TABLENAM", tablename);
			}

			/*
			 * Delimiter
			 *
			 */
			if (Util.isNotNullOrEmpty(delimiter)) {
				readTable.getImportParameterList().setValue("DELIMITER", delimiter);
			}

			/*
			 * List Query
			 *
			 */
			if (!Util.isNullOrEmpty(listQuery)) {
				JCoTable listQueryTable = readTable.getImportParameterList().getTable("LIST_QUERY");
				listQueryTable.appendRow();
				listQueryTable.setValue("LINE", listQuery);
			}

			/*
			 * Fields
			 *
			 */
			if (!Util.isEmpty(fields)) {
				JCoTable FieldsTable = readTable.getImportParameterList().getTable("SEL_COLUMN");
				for (String field : fields) {
					FieldsTable.appendRow();
					FieldsTable.setValue(0, field);
				}
			}

			/*
			 * Condition Table
			 *
			 */
			conditionQuery.setConditionQuerySPBAPI(conditions, connectorGrp,
					readTable.getImportParameterList().getTable("LIST_CONDITIONS"));

			sapGRCConnectorService.executeFunction(destination, readTable);
			results = sapGRCConnectorService.getColumnValuesForSPBAPI(readTable, "SAIL_DATA", "LINE",
					sapGRCConnectorService.getSpBapiName());

		} catch (Exception e) {

			if (e.getMessage().contains("error has occurred while parsing a dynamic entry")) {
				log.warn(() -> "Parsing error while fetching role details from " + tablename, e);

			} else {
				throw new ConnectorException(e.getMessage() + "SAP TABLE QUERIED:" + tablename, e);
			}

		}
		return (!Util.isEmpty(results)) ? results : null;
	}

	/**
	 * This method sets the options table
	 * 
	 * @param conditions
	 * @param readTable
	 */
	private void setOptionsTable(List<String> conditions, JCoFunction readTable) {

		JCoTable optionsTable = readTable.getTableParameterList().getTable("OPTIONS");

		for (int i = 0; i < conditions.size(); i++) {

			String query = conditions.get(i);
			optionsTable.appendRow();
			String fqQuery = null;

			if (i > 0) {

				if (query.contains(" IN ")) {
					int lastIndex = query.lastIndexOf(" ");
					String first = query.substring(0, lastIndex);
					String second = query.substring(lastIndex);
					fqQuery = " OR " + first;
					optionsTable.setValue("TEXT", fqQuery);
					optionsTable.appendRow();
					fqQuery = second;
				} else {
					String[] arrOfStr = query.split(" = ");
					fqQuery = " AND " + arrOfStr[0];
					optionsTable.setValue("TEXT", fqQuery);
					optionsTable.appendRow();
					fqQuery = " = " + arrOfStr[1];
				}
			} else {
				fqQuery = query;
			}

			optionsTable.setValue("TEXT", fqQuery);
		}
	}

	
}
