package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import branobex.connector.ConnectorException;
import branobex.connector.sap.tables.conditions.SimpleConditionQueryForSPBAPI;
import branobex.connector.sapgrc.dto.Role;

/*
 * SPBAPI logic implementation to fetch the data from SAP GRC system
 */
public class SAPGRCSPBAPIServiceProvider implements SAPGRCFMServiceProvider {

private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCSPBAPIServiceProvider.class);

	private SAPGRCConnectorService sapGRCConnectorService;
	
	private JCoDestination jcoDestination;
	
	private int chunkNum;
	
	/**
	 * roleListInExecution : hold the role IDs which are being fetched in current execution from SAP
	 */
	private List<String> roleListInExecution;
	
	/**
	 * businessRoleListInExecution : hold the business role IDs which are being fetched in current execution from SAP
	 */
	private List<String> businessRoleListInExecution;
	
	private String grcDelimiter;
	/**
	 * Method is used to get details of role name
	 * 
	 * @param identity :- role UUID, or system and role UUID joined by the GRC delimiter
	 * @param jcoDestination the destination to query
	 *
	 * @return Map containing details role
	 * 
	 *@throws ConnectorException
	 */
	@Override
	public Map<String, Object> getRoleNameFromUUID(String identity, JCoDestination jcoDestination) throws ConnectorException {
		
		Map<String, Object> roleMap = new HashMap<String, Object>();
		List<String> fields= new ArrayList<String>();
		String uuid = null;		
		List<List<String>> conditionsPartitioned = new ArrayList<List<String>>(); 
		fields.add("ROLE_NAME");
		List<String> conditions = new ArrayList<String>();
		String listQuery="?? in &&";
		String[] str = identity.split(grcDelimiter);
		if(str.length == 1) {
			uuid = str[0];
			conditions.add(uuid);	
			conditionsPartitioned.add(conditions);
			String listConditionField="ROLEID";
			
			Instant start = Instant.now();
			List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACROLE", conditionsPartitioned, fields, grcDelimiter, sapGRCConnectorService.getSpBapiName(), listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());
			log.debug(() -> "Time taken to fetch role name from UUID is: " + sapGRCConnectorService.getTimeDiff(start) + "ms");
			if(!Util.isEmpty(results)) {
				roleMap.put("ROLE_NAME", results.get(0));
			}
		}else if(str.length >1) {
				String system =str[0];
				uuid = str[1];
				conditions.add(uuid);
				conditionsPartitioned.add(conditions);
				String listConditionField="ROLE_ID";
			List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACRLCONN", conditionsPartitioned, fields, "#", sapGRCConnectorService.getSpBapiName(), listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());
			if(!Util.isEmpty(results)) {
				roleMap.put("ROLE_NAME", results.get(0));
			}else{
				// No name found: the UUID is used as the role name
				roleMap.put("ROLE_NAME", uuid);
			}
				roleMap.put("System", system);	
		}

		roleMap.put("UUID", uuid);
		
		return roleMap;	
	}
	
	/**
	 * Method is used to populate other details of role details
	 * 
	 * @param roleDetails role details
	 * 
	 *@throws ConnectorException
	 */

	public void populateRoleOtherDetails(Map<String, Role> roleDetails) throws ConnectorException {
		
		List<String> fields= new ArrayList<String>();
		List<String> conditions = new ArrayList<String>();
		fields.add("ROLEID");
		fields.add("ROLE_TYPE");
		fields.add("BPROC");
		fields.add("BSUBPROC");
		String listQuery="?? in &&";
		String listConditionField="ROLEID";
		
		roleDetails.forEach((k, v) -> {
			conditions.add(v.getRoleAccRefId());
		});
		List<List<String>> conditionsBucket = Util.partition(conditions, 300);  // query in partitions of 300 ids
		for(List<String> conditionsPartitioned: conditionsBucket) {
			List<List<String>> conditionsPartitionedNew = new ArrayList<List<String>>();
			conditionsPartitionedNew.add(conditionsPartitioned);
			
			Instant start = Instant.now();
			List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACROLE", conditionsPartitionedNew, fields, grcDelimiter, sapGRCConnectorService.getSpBapiName(), listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());
			if(this.chunkNum == 1)
				log.debug(() ->"Time taken to fetch role other details is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
			if(!Util.isEmpty(results)) {
				for(String str: results) {
					if(!Util.isEmpty(str)) {
						String[] arr= str.split(grcDelimiter);
						if(!Util.isEmpty(arr) && arr.length >1 && sapGRCConnectorService.getAcRefRoleIdMapping()!= null) {
							String roleId = sapGRCConnectorService.getAcRefRoleIdMapping().get(arr[0]);
							if(!Util.isEmpty(roleDetails)) {
								Role role = roleDetails.get(roleId);
								if(null != role) {
									role.setType(arr[1]);
									if(arr.length >2) {
										
										role.setBusinessProcess(arr[2].trim());
										if(arr.length >3)
										role.setSubProcess(arr[3].trim());
									}
								}else {
									log.debug(() ->" Skipping role with role id " + roleId + " as the role value is null");
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Method is used to populate other details of Business role details
	 * 
	 * @param roleDetails business role details
	 * @throws ConnectorException
	 */
	public void populateBUSRoleOtherDetails(Map<String, Role> roleDetails)  throws ConnectorException {

		List<String> fields= new ArrayList<String>();
		List<String> conditions = new ArrayList<String>();

		fields.add("ROLEID");
		fields.add("ROLE_TYPE");
		fields.add("BPROC");
		fields.add("BSUBPROC");

		String listQuery="?? in &&";
		String listConditionField="ROLEID";

		businessRoleListInExecution.forEach(roleId -> {
			conditions.add(roleId);
		});

		List<List<String>> conditionsBucket = Util.partition(conditions, 300);  // query in partitions of 300 ids
		for(List<String> data: conditionsBucket) {
			List<List<String>> condition = new ArrayList<List<String>>();
			condition.add(data);
			
			Instant start = Instant.now();
			List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACROLE",condition,fields, grcDelimiter, sapGRCConnectorService.getSpBapiName(), listQuery,listConditionField, new SimpleConditionQueryForSPBAPI());
			if(this.chunkNum == 1)
				log.debug(() -> "Time taken to fetch role other details is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
			if(!Util.isEmpty(results)) {
				for(String result: results) {
					String[] arr= result.split(grcDelimiter);
					if(arr.length >1) {
						Role role= new Role(arr[0], null);
						role.setType(arr[1]);
						if(arr.length > 2) {
							role.setBusinessProcess(arr[2].trim());
							if(arr.length > 3)
								role.setSubProcess(arr[3].trim());
						}
						roleDetails.put(arr[0],role);
					}
				}
			}
		}

	}
	/**
	 * Method is used to populate Account Role reference id and role id mapping 
	 * This method will only populate mapping between role id and reference role id of those roles which are requested for current execution
	 * 
	 * @throws ConnectorException
	 */
	public void populateAccountRoleRefIdMapping() throws ConnectorException {

		List<String> fields= new ArrayList<String>();
		fields.add("ROLE_ID");
		fields.add("AC_REF_ROLE_ID");
		List<String> conditions = null;
		String uuid = null;
		String listQuery="?? in &&";
		String listConditionField="ROLE_ID";

		List<List<String>> roleBucket = Util.partition(roleListInExecution, 300);  // query in partitions of 300 ids
		for(List<String> roleList: roleBucket) {
			conditions = new ArrayList<String>();
			for(String role : roleList)	{
				String[] str = role.split(grcDelimiter);
				if (str.length > 1) {
					uuid = str[1];
					conditions.add(uuid);					
				} else {
					conditions.add(role);
				}
			}
			if (!conditions.isEmpty()) {
				List<List<String>> conditionsPartitioned = new ArrayList<List<String>>();
				conditionsPartitioned.add(conditions);
				
				Instant start = Instant.now();
				List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACRLCONN", conditionsPartitioned, fields, grcDelimiter, sapGRCConnectorService.getSpBapiName(), listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());
				if(this.chunkNum == 1)
					log.debug(() ->"Time taken to fetch account reference role ids is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");

				if(!Util.isEmpty(results)) {
					for(String row : results) {
						String[] valueColumnArray = row.split(grcDelimiter);
						
						//fetch the account ref and role id values
						if(valueColumnArray.length > 1 && !Util.isEmpty(valueColumnArray[0]) && !Util.isEmpty(valueColumnArray[1])) {
							sapGRCConnectorService.addToRoleDetails(valueColumnArray[0], new Role(valueColumnArray[0], null, valueColumnArray[1]));
							sapGRCConnectorService.addToAcRefRoleIdMapping(valueColumnArray[1], valueColumnArray[0]);
						}
					}
				}
			}
		}
		// Resetting roleListInExecution to prevent repetitive data addition.
		roleListInExecution.clear();
	}

	/**
	 * Method is used to get the UUID for given role
	 * 
	 * @param roleMap role attributes
	 * @param jcoDestination the destination to query
	 * @return UUID for given role
	 * 
	 *@throws ConnectorException
	 */
	@Override
	public String getRoleUUID(Map<String, Object> roleMap, JCoDestination jcoDestination) throws ConnectorException
	{
		String uuid = null;
		String roleType = (String) roleMap.get("Role Type");
		String roleName = (String) roleMap.get("Role Name");
		String system = (String) roleMap.get("System");
		String landscape = (String)roleMap.get("Landscape");
		String roleID= (String) roleMap.get("Role UUID");
		List<String> conditions = new ArrayList<String>();
		List<String> fields= new ArrayList<String>();
		String listConditionField;

		try {


			if ("BUS".equals(roleType)) {
				if(Util.isNotNullOrEmpty(roleID)) {
					uuid=roleID;
				}else {
					fields.add("ROLEID");
					listConditionField="CONNECTOR_GRP#" + landscape ;
					conditions.add(roleName);
					uuid = querySAPTableForRoleUUID(jcoDestination,conditions,fields,"GRACROLE", listConditionField);
				}
			}
			else if (!("PRF".equals(roleType) || "PDP".equals(roleType))) {

				fields.add("ROLE_ID");
				listConditionField = "CONNECTOR#" + system;
				conditions.add(roleName);
				uuid = querySAPTableForRoleUUID(jcoDestination,conditions,fields,"GRACRLCONN", listConditionField);
			}

		}catch (ConnectorException e) {
			log.warn(() -> "Exception while fetching UUID for role " + roleName, e);
			// Only authorization failures are rethrown
			if (null != e.getMessage() && e.getMessage().contains("NOT_AUTHORIZED"))
				throw e;
		}
		return uuid;



	}
	/**
	 * Method is used to get the list of child roles or profiles for business role.
	 * 
	 * @param roleID :- Get details of source business role with this role id
	 * @return This method will return list of child roles whose details are populated.
	 * @throws ConnectorException
	 */
	@Override
	public List<String> getBUSHierarchy(String roleID,JCoDestination jcoDestination) throws ConnectorException{
		List<String> associatedChildRoles =null;
		try {
			Map <String, List<String>> associatedChildRoleMap= getBusinessRoleRelation( roleID, jcoDestination);

			if(!Util.isEmpty(associatedChildRoleMap)) {
				associatedChildRoles= new ArrayList<String>();
				if(null != associatedChildRoleMap.get("BB") ) {
					List<String> childBUSRoles= associatedChildRoleMap.get("BB");
					List<String> businessRoleDetails =getAssociatedBusinessRoleDetails(childBUSRoles);
	
					if(!Util.isEmpty(businessRoleDetails)){
						associatedChildRoles.addAll(businessRoleDetails);			
					}
				}
	
				if(null != associatedChildRoleMap.get("BP")) {
					List<String> childProfiles= associatedChildRoleMap.get("BP");
					List<String> profileDetails= getAssociatedProfileDetails(childProfiles);
	
					if(!Util.isEmpty(profileDetails)){
						associatedChildRoles.addAll(profileDetails);			
					}
				}
	
				if(null != associatedChildRoleMap.get("BO")) {
					List<String> childRoles= associatedChildRoleMap.get("BO");
					List<String> roleDetails= getChildRoleDetails(childRoles);
	
					if(!Util.isEmpty(roleDetails)){
						associatedChildRoles.addAll(roleDetails);			
					}
				}			
			}
		}catch (ConnectorException e) {		
			log.warn(()-> "Exception occured while getting business role hierarchy.");
			throw e;
		}
			return associatedChildRoles;
	}	
}
