package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang3.StringUtils;

import branobex.connector.AbstractConnector;
import branobex.connector.ConnectorException;
import branobex.connector.sapgrc.dto.Role;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * This class used for fetching the user details from RFC function modules of SAP
 */
public class SAPGRCRFCServiceProvider implements SAPGRCFMServiceProvider {
	
	private static ConnectorLogger log;
	
	private SAPGRCConnectorService sapGRCConnectorService;
	
	private Schema schema;
	
	private JCoDestination jcoDestination;
	
	private String roleTypeFilterConf;
	
	private boolean skipBlankAcRefIdRoles;
	
	private int chunkNum;
	
	private String businessProcessFilterConf;
	
	private String subProcessFilterConf;
	
	private boolean isAdditionAttrPresent;
	
	private Map<String, String> masterSystemMap;
	
	private List<String> roleListInExecution;
	
	private List<String> businessRoleListInExecution;
	
	/**
	 * This method organizes the user details in a List
	 * 
	 * @param userIds
	 *            List of user ids
	 * @param operation
	 *            String representing the operation
	 * @return List of ResourceObject
	 * @throws ConnectorException 
	 */
	@Override
	public List<ResourceObject> getUserDetails(List<String> userIds, String operation)
			throws ConnectorException {
		
		log.debug(() -> "Fetching details using RFC Read Table FM");

		List<ResourceObject> roList = new ArrayList<>();
		
		Instant start = Instant.now();
		
		chunkNum++;
		
		if (sapGRCConnectorService.getRoleDetails() != null && sapGRCConnectorService.getRoleDetails().size() > 1000) {
			sapGRCConnectorService.getRoleDetails().clear();
		}

		if (sapGRCConnectorService.getAcRefRoleIdMapping() != null
				&& sapGRCConnectorService.getAcRefRoleIdMapping().size() > 2000) {
			sapGRCConnectorService.getAcRefRoleIdMapping().clear();
		}

		Map<String, Map<String, Object>> userDetails = new HashMap<>();

		List<String> conditionsForRole = new ArrayList<>();
		
		List<String> conditions = new ArrayList<>();
		
		try {
			if (sapGRCConnectorService.getServerDateTS() == null) {
				sapGRCConnectorService.getServerDateTime(jcoDestination);
			}			
		} catch (ConnectorException e) {
			log.error(() -> "Error while getting server timestamp. Terminating aggregation. ",e );
			throw e;
		}
		
		userIds.stream().filter(Util::isNotNullOrEmpty).forEach(userId -> {
			if (userId.contains("'"))
				userId = userId.replace("'", "''");
			conditions.add("USER_ID IN ('" + userId +"')");
			conditionsForRole.add("OR USER_ID IN ('" + userId +"') AND");
			conditionsForRole.add("VALID_FROM LE '" + sapGRCConnectorService.getServerDateTS() + "' AND " + "VALID_TO GE '" + sapGRCConnectorService.getServerDateTS() + "'");
		});

		//Remove OR
		conditionsForRole.set(0, conditionsForRole.get(0).replaceFirst("OR ", ""));		
		

		/** Fetching basic details */
		userDetails.putAll(getUserBasicDetails(conditions));
		getUserOtherDetails(conditions, userDetails);
		if (null != masterSystemMap) {
			masterSystemMap.clear();
		}
		
		if(schema.getAttributeDefinition("Department") != null || schema.getAttributeDefinition("Manager ID") != null) {
			appendUsersDetails(userDetails, getManagerDeptDetails(conditions));
		}
		if(schema.getAttributeDefinition("Roles") != null) {
			Map<String, Object> userAccessDetails = new MultiValueMap<String, String>();		
			final Map<String, Object> userAccessDetailsForIterate = new MultiValueMap<String, String>();	
			Map<String, Object> userRoles = getUserRoles(new ArrayList<>(conditionsForRole));	
			if (!Util.isEmpty(userRoles)) {
				userAccessDetails.putAll(userRoles);
			}
			
			/** Fetching user profile details */
			Map<String, Object> profileDetails = getUserProfiles(new ArrayList<>(conditions));
			
			if(!Util.isEmpty(profileDetails)) {
				userAccessDetails.putAll(profileDetails);
			}
			
			/** Preparing & applying role type , business proces & sub process filter */
			List<String> roleTypeFilter = null;
			List<String> businessProcessFilter = null;
			List<String> subProcesseFilter = null;
			if(!"GetObject".equals(operation)) {
				roleTypeFilter = Util.isNotNullOrEmpty(roleTypeFilterConf) ? Arrays.asList(roleTypeFilterConf.split(",")) : null;			
				businessProcessFilter = Util.isNotNullOrEmpty(businessProcessFilterConf) ? Arrays.asList(businessProcessFilterConf.split(",")) : null;
				subProcesseFilter = Util.isNotNullOrEmpty(subProcessFilterConf) ? Arrays.asList(subProcessFilterConf.split(",")) : null;
			}
					
			// build role details
			buildRoleDetails();		
			if (!Util.isEmpty(userAccessDetails)) {
				userAccessDetailsForIterate.putAll(userAccessDetails);
			}

			final List<String> roleTypeFilterForLambda = roleTypeFilter;
			final List<String> busProcessFilterLambda = businessProcessFilter;
			final List<String> subProcessFilterLambda = subProcesseFilter;
			userAccessDetailsForIterate.forEach((key, value) -> {
				List<String> roleListFinal = null;
				List<String> invalidRoleList = new ArrayList<String>();
				List<String> userAllRoles = (List<String>) userRoles.get(key);
				
				if (value != null && !Util.isEmpty(userAllRoles)) {
					roleListFinal = new ArrayList<>(userAllRoles);					
					for (String role : userAllRoles) {
						boolean isBusinessRole = role.contains("/");
						String roleId = isBusinessRole ? role.split("/")[1] : role;
						
						if (StringUtils.startsWith(role, "B-")) {
							roleListFinal.remove(role);
							role = StringUtils.removeStart(role, "B-");
							isBusinessRole = true;
							roleId = role;
						}
						
						if (!isBusinessRole || !sapGRCConnectorService.getRoleDetails().containsKey(roleId)) {
							if (isBusinessRole && skipBlankAcRefIdRoles) {
								roleListFinal.remove(role);
								invalidRoleList.add(role);
							}
						} else {					
							String type = sapGRCConnectorService.getRoleDetails().get(roleId).getType();
							if (Util.isNotNullOrEmpty(type) && type.equalsIgnoreCase("COM")) {
								List<String> childRoles = sapGRCConnectorService.getRoleDetails().get(roleId).getChildRoles();
								for (String child : childRoles) {
									roleListFinal.removeIf(n -> n.contains(child));
								}
							}
						}
						boolean isRoleFilter = false;
						if (Util.isEmpty(roleTypeFilterForLambda)
								|| (sapGRCConnectorService.getRoleDetails().get(roleId) == null && roleTypeFilterForLambda.contains("BUS"))
								|| (sapGRCConnectorService.getRoleDetails().get(roleId) != null
								&& roleTypeFilterForLambda.contains(sapGRCConnectorService.getRoleDetails().get(roleId).getType()))) {
							isRoleFilter = true;
						}
						Role roleDetails = sapGRCConnectorService.getRoleDetails().get(roleId);
						if (isRoleFilter && (!Util.isEmpty(busProcessFilterLambda)
								&& (null == roleDetails || !busProcessFilterLambda.contains(roleDetails.getBusinessProcess())))) {
							isRoleFilter = false;
						}
						
						if (isRoleFilter && (!Util.isEmpty(subProcessFilterLambda) && (null == roleDetails
								|| !subProcessFilterLambda.contains(roleDetails.getSubProcess())))) {
							isRoleFilter = false;
						}
						// Remove roles if filter not matched.
						if (!isRoleFilter) {
							roleListFinal.remove(role);
						}	
					}
					if (!Util.isEmpty(invalidRoleList)) {
						log.debug(() -> "Skipping roles due to invalid data."
								+ "Skipped role ids: " + invalidRoleList + " for user id "
								+ key);
					}
					
				}
				
				if (!Util.isEmpty(profileDetails)) {
					List<String> prfList = (List<String>) profileDetails.get(key);
					if (!Util.isEmpty(prfList) && ((Util.isEmpty(roleTypeFilterForLambda)) || (!Util.isEmpty(roleTypeFilterForLambda) && roleTypeFilterForLambda.contains("PRF")))) {						
						if(null == roleListFinal) {
							roleListFinal = new ArrayList<>();
						}
						roleListFinal.addAll(prfList);
					}
				}
				userAccessDetails.remove(key);				
				userAccessDetails.put(key, roleListFinal);
				if (userDetails.containsKey(key)) {
					userDetails.get(key).put("Roles", roleListFinal);
				}
			});
		}		

		if (isAdditionAttrPresent) { 
			userIds.stream().filter(Util::isNotNullOrEmpty).forEach(userId ->
					appendUsersDetails(userDetails, getUserDetailsFromBAPI(userId)));
		}
		
		if (!Util.isEmpty(userDetails)) {
			userDetails.values().stream()
					.filter(Objects::nonNull)
					.forEach(userRODetail -> roList.add(AbstractConnector.defaultTransformObject(schema, userRODetail)));
		}
	
		log.debug(() -> "Time taken to fetch and return user details of " + roList.size() + " resource object for chunk " + chunkNum + " is : "
					+ sapGRCConnectorService.getTimeDiff(start) + "ms");		
		
		return roList;

	}
	/**
	 * This method is responsible for building role details 
	 * @throws ConnectorException
	 */
	private void buildRoleDetails() throws ConnectorException {
		excludeCachedRoleFromRoleList(sapGRCConnectorService.getRoleDetails());
		populateAccountRoleRefIdMapping();	
		populateRoleOtherDetails(sapGRCConnectorService.getRoleDetails());
		populateBUSRoleOtherDetails(sapGRCConnectorService.getRoleDetails());
		populateChildRolesComposite(sapGRCConnectorService.getRoleDetails());
		populateChildRolesCompositeCUA(sapGRCConnectorService.getRoleDetails());
	}
	
	/**
	 * This method removes role already present from current execution list
	 * @param roleDetails
	 */
	private void excludeCachedRoleFromRoleList(Map<String, Role> roleDetails) {		
		roleListInExecution.removeIf(e -> roleDetails.containsKey(e));
		businessRoleListInExecution.removeIf(e -> roleDetails.containsKey(e));
	} 
	
}
