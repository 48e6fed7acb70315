package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections4.map.MultiValueMap;
import branobex.connector.ConnectorException;
import branobex.connector.sap.tables.conditions.SimplyAppendAllConditionsStrategy;
import branobex.connector.sapgrc.dto.Role;

@Getter
@Setter
public class SAPGRCRFCServiceProvider implements SAPGRCFMServiceProvider{
	
	private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCRFCServiceProvider.class);
	
	private SAPGRCConnectorService sapGRCConnectorService;
	private JCoDestination jcoDestination;
	
	private String pattern;
	private int chunkNum;
	private List<String> roleListInExecution;
	private List<String> businessRoleListInExecution;

	

	private Map<String, Object> buildUserProfilesMap(final List<String> userDetails, final Map<String, Integer> fieldNamesByOrder)
	{
	

		final Map<String, Object> userDetailsMap = new MultiValueMap<>();
		final int indexOfUserId = fieldNamesByOrder.get("USER_ID");
		final int indexOfUserSystem = fieldNamesByOrder.get("CONNECTOR");
		final int indexOfUserProfile = fieldNamesByOrder.get("PROFILE");

		if(!Util.isEmpty(userDetails)) {
			userDetails.stream().filter(userRow -> userRow.contains("/"))
			.forEach(user -> {

				final String[] strAttr = user.split("/");
				String userId = null, userSystem = null, userProfile = null;
				final int length = strAttr.length;
				if(length >= 3) {
					if(doesArrayContainValidValueForAttribute(strAttr, indexOfUserId))
						userId = strAttr[indexOfUserId].trim();
					if(doesArrayContainValidValueForAttribute(strAttr, indexOfUserSystem))
						userSystem = strAttr[indexOfUserSystem].trim();
					if(doesArrayContainValidValueForAttribute(strAttr, indexOfUserProfile))
						userProfile = strAttr[indexOfUserProfile].trim();
				}	
				if(length >= 4 && Util.isNotNullOrEmpty(userSystem) && Util.isNotNullOrEmpty(userProfile)) {
					userDetailsMap.put(userId, "B-" + userProfile);
					roleListInExecution.add(userProfile);
					if(!userDetailsMap.containsKey(userId) || !((List<?>) userDetailsMap.get(userId)).contains((String.valueOf(strAttr[3].trim())))) {
						userDetailsMap.put(userId, String.valueOf(strAttr[3].trim()));
						businessRoleListInExecution.add(String.valueOf(strAttr[3].trim()));
					}
				}
				else if(length == 3 && Util.isNotNullOrEmpty(userSystem) && Util.isNotNullOrEmpty(userProfile) && !Pattern.matches(pattern, userProfile)) {
					final String roleId = userSystem + "/" + userProfile;
					userDetailsMap.put(userId, roleId);
					roleListInExecution.add(roleId);
				}
			});

		}
		return userDetailsMap;
	}

	protected String querySAPTableForRoleUUID(JCoDestination destination, List<String> conditions,
			List<String> fields, String tablename) throws ConnectorException {
		
		String qUUIDRole = null;
		List<String> roleDetails = querySAPTableToFetchRoleDetails(destination, tablename, conditions, fields,"DATA","#");
		if (!Util.isEmpty(roleDetails)) {
			qUUIDRole = roleDetails.get(0);
		}
		return qUUIDRole;
	}

	public List<String> querySAPTableToFetchRoleDetails(JCoDestination destination, String tableName,
			List<String> conditions, Collection<String> fields, String resultName, String delimiter) throws ConnectorException
	{
		JCoFunction function = sapGRCConnectorService.getFunction(destination, "RFC_READ_TABLE");
		List<String> result = null;
		try {
			function.getImportParameterList().setValue("QUERY_TABLE", tableName);
			if (Util.isNotNullOrEmpty(delimiter)) {
				function.getImportParameterList().setValue("DELIMITER", delimiter);
			}
			if (!Util.isEmpty(conditions)) {
				setOptionsTable(conditions, function);
			}
			if (!Util.isEmpty(fields)) {
				JCoTable fieldsTable = function.getTableParameterList().getTable("FIELDS");
				for (String field : fields) {
					fieldsTable.appendRow();
					fieldsTable.setValue("FIELDNAME", field);
				}
			}
			sapGRCConnectorService.executeFunction(destination, function);
			result = sapGRCConnectorService.getColumnValues(function, resultName, "WA", "RFC_READ_TABLE");

		} catch (Exception e) {
			if(e.getMessage() != null && e.getMessage().contains("error has occurred while parsing a dynamic entry"))
				log.warn(() -> new StringBuilder("Parsing error while fetching role details from ").append(tableName).toString(), e);
			else
				throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
		}

		return Util.isEmpty(result) ? null : result;
	}


	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	private void setOptionsTable(List<String> conditions, JCoFunction function) 
	{
		JCoTable options = function.getTableParameterList().getTable("OPTIONS");
		for (int i = 0; i < conditions.size(); i++) {
			String oq_text;
			String query = conditions.get(i);
			options.appendRow();
			if (i > 0) {
				// Split the condition across two option rows
				if (query.contains(" IN ")) {
					int lastIndex = query.lastIndexOf(" ");
					String part1 = query.substring(0, lastIndex);
					String part2 = query.substring(lastIndex);
					oq_text = " OR " + part1;
					options.setValue("TEXT", oq_text);
					options.appendRow();
					oq_text = part2;
				}
				else {
					String[] arrOfStr = query.split(" = ");
					oq_text = " AND " + arrOfStr[0];
					options.setValue("TEXT", oq_text);
					options.appendRow();
					oq_text = " = " + arrOfStr[1];
				}
			}
			else {
				oq_text = query;
			}
			options.setValue("TEXT", oq_text);
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getRoleNameFromUUID(String identity, JCoDestination jcoDestination)
			throws ConnectorException {
		Map<String, Object> roleMap = new HashMap<>();
		List<String> fields = new ArrayList<>();
		String uuid=null;
		fields.add("ROLE_NAME");
		List<String> conditions = new ArrayList<>();
		String[] identityParts = identity.split("/");
		if(identityParts.length == 1) {
			uuid = identityParts[0];
			conditions.add("ROLEID = '" + escapeLiteral(uuid) + "'");			
			List<String> roleNameResp = sapGRCConnectorService.querySAPTable(jcoDestination, "GRACROLE", conditions, fields, "DATA", "#");
			if(!Util.isEmpty(roleNameResp)) {
				roleMap.put("ROLE_NAME", roleNameResp.get(0));
			}

		}else if(identityParts.length > 1) {
			String system = identityParts[0];
			uuid = identityParts[1];
			conditions.add("ROLE_ID = '" + escapeLiteral(uuid) + "'");
			List<String> deployedRoleNameResp = sapGRCConnectorService.querySAPTable(jcoDestination, "GRACRLCONN", conditions, fields, "DATA", "#");
			if(! Util.isEmpty(deployedRoleNameResp)) {
				roleMap.put("ROLE_NAME", deployedRoleNameResp.get(0));
			}else {
				roleMap.put("ROLE_NAME", uuid);
			}
			roleMap.put("System", system);
		}
		roleMap.put("UUID", uuid);
		return roleMap;
	}
	
	public void populateRoleOtherDetails(Map<String, Role> roleDetails) throws ConnectorException
	{
		List<String> fields = new ArrayList<>();
		List<String> conditions = new ArrayList<>();
		fields.add("ROLEID");
		fields.add("ROLE_TYPE");
		fields.add("BPROC");
		fields.add("BSUBPROC");
		
		String newCondition=null;
		roleDetails.forEach((k, v)->
		conditions.add("ROLEID = '"+escapeLiteral(v.getRoleAccRefId())+"' OR")
				); 
		
		List<List<String>> buckets = Util.partition(conditions, 100);
		JCoFunction readTable = null ;
		for(List<String> bucket: buckets) {
			// Drop the trailing " OR" from the last condition of the chunk
			newCondition = bucket.get(bucket.size()-1);
			String modifiedCondition = newCondition.substring(0, newCondition.length() - 3);
			bucket.set(bucket.size()-1, modifiedCondition);
			final Instant start =  Instant.now();
			readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACROLE", bucket, fields, "/", new SimplyAppendAllConditionsStrategy());
			sapGRCConnectorService.executeFunction(jcoDestination,readTable);
			Map<String, Integer> fieldNamesByOrder=sapGRCConnectorService.returnFieldMap(readTable);
			List<String> results = sapGRCConnectorService.getColumnValues(readTable,"DATA","WA","RFC_READ_TABLE");
			final int indexOfRoleId = fieldNamesByOrder.get("ROLEID");
			final int indexOfRoleType = fieldNamesByOrder.get("ROLE_TYPE");
			final int indexOfBusProcess = fieldNamesByOrder.get("BPROC");
			final int indexOfSubProcess= fieldNamesByOrder.get("BSUBPROC");
			if(chunkNum==1) {
				log.debug(()-> "Time taken to fetch role other details is : "+sapGRCConnectorService.getTimeDiff(start)+ "ms");
			}
			if(!Util.isEmpty(results)) {
				for(String result: results) {
					if(!Util.isEmpty(result)) {
						String[] arr=result.split("/");
						if(doesArrayContainValidValueForAttribute(arr, indexOfRoleId) && sapGRCConnectorService.getAcRefRoleIdMapping() != null) {
							String val = (String) sapGRCConnectorService.getAcRefRoleIdMapping().get(arr[indexOfRoleId]);
							if(!Util.isEmpty(roleDetails)) {
								Role role= roleDetails.get(val);
								if(null != role) {
									role.setType(arr[indexOfRoleType]);
									if(arr.length > indexOfBusProcess) {
										role.setBusinessProcess(arr[indexOfBusProcess].trim());

										if(arr.length > indexOfSubProcess)
											role.setSubProcess(arr[indexOfSubProcess].trim());
									}
								}
								else {
									log.debug(()-> new StringBuilder(" ").append("Skipping role with role id ").append(val).append(" as the role value is null").toString());
								}
							}
						}
					}
				}

			}
		}

	}
}
