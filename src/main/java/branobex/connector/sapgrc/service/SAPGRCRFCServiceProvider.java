/*
 * Builds SAP GRC account objects and answers role lookups by reading GRC tables over RFC. Each
 * read goes through the connector service, and its rows come back as delimited strings that are
 * split by column position. getUserDetails handles one chunk of user ids in order: per-user rows,
 * per-system rows, manager and department, role and profile assignments, role metadata from
 * buildRoleDetails, the configured role filters and an optional custom BAPI. The role and profile
 * parsers fill roleListInExecution and businessRoleListInExecution, which buildRoleDetails turns
 * into entries of the service's shared role cache. The other public methods resolve role UUIDs,
 * names, business and composite hierarchies and extra role attributes.
 */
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
import com.sap.conn.jco.JCoFunction;
import branobex.connector.sap.tables.conditions.AppendConditionsWithCompositeLogicalOperationsStrategy;
import branobex.connector.sap.tables.conditions.SimplyAppendAllConditionsStrategy;
import branobex.object.Attributes;
import org.apache.commons.collections4.MultiMap;
import com.sap.conn.jco.JCoTable;
import java.util.Collection;
import java.util.regex.Pattern;
import lombok.Getter;
import lombok.Setter;
import connector.common.logging.TraceLog;
import connector.sdk.webservices.resource.Resource;
import java.util.stream.Collectors;
import com.sap.conn.jco.JCoStructure;
import branobex.connector.SchemaNotDefinedException;

/**
 * This class used for fetching the user details from RFC function modules of SAP
 */

/**
 * Service Provider for RFC layer of SAPGRC connector
 *
 */
@Getter
@Setter
@TraceLog
public class SAPGRCRFCServiceProvider implements SAPGRCFMServiceProvider {
	
	
	/**
	 * Holds the state that outlives one call: the role cache from getRoleDetails, the AC reference
	 * id mapping and the server timestamp. Every RFC function used here is obtained and run
	 * through it.
	 */
	private SAPGRCConnectorService sapGRCConnectorService;
	
	/**
	 * Account schema that decides which attributes are read and mapped. The checks for Roles,
	 * Department and Manager ID also decide whether whole table reads run at all.
	 */
	private Schema schema;
	
	/**
	 * Default destination for RFC calls. Methods that take their own jcoDestination parameter use
	 * that parameter wherever it shadows this field.
	 */
	private JCoDestination jcoDestination;
	
	/**
	 * Comma-separated role types from roleTypeFilter. getUserDetails splits this text without
	 * trimming and ignores it for the GetObject operation.
	 */
	private String roleTypeFilterConf;
	
	/**
	 * When true, a role in system/role or B- form that has no entry in the role cache is dropped
	 * from the user's Roles and listed in a debug log line.
	 */
	private boolean skipBlankAcRefIdRoles;
	
	
	/**
	 * Comma-separated business processes, matched against the business process stored on each
	 * cached Role.
	 */
	private String businessProcessFilterConf;
	
	/**
	 * Comma-separated sub processes, matched against the sub process stored on each cached Role.
	 */
	private String subProcessFilterConf;
	
	/**
	 * True only when the account schema defines at least one attribute served by the custom BAPI
	 * and customBapiName is configured. It turns on one BAPI call per user id in getUserDetails.
	 */
	private boolean isAdditionAttrPresent;
	
	/**
	 * Maps a user id to the CONNECTOR value of that user's GRACUSER row. createBasicUserDetails
	 * fills it, the status parsing reads it to mark the master system, and getUserDetails clears
	 * it after the per-system details are built.
	 */
	private Map<String, String> masterSystemMap;
	
	/**
	 * Role ids collected while parsing role and profile rows of the current chunk, in system/role
	 * or plain form. populateAccountRoleRefIdMapping looks them up in GRACRLCONN and then clears
	 * the list.
	 */
	private List<String> roleListInExecution;
	
	/**
	 * Business role ids collected from the same rows. populateBUSRoleOtherDetails reads their
	 * GRACROLE data, and at the start of the next build excludeCachedRoleFromRoleList removes
	 * every id that has since been cached.
	 */
	private List<String> businessRoleListInExecution;

	/**
	 * Reads the role filters, the debug profile pattern and the custom BAPI
	 * settings of the application.
	 */
	public SAPGRCRFCServiceProvider(Schema schema, SAPGRCConnectorService sapGRCConnectorService, JCoDestination jcoDestination) {
		this.schema = schema;
		this.sapGRCConnectorService = sapGRCConnectorService;
		this.jcoDestination = jcoDestination;
		// The three filter lists are read once here, so the per-chunk code reuses these strings
		// for every later call.
		this.roleTypeFilterConf = sapGRCConnectorService.getStringAttribute("roleTypeFilter");
		this.businessProcessFilterConf = sapGRCConnectorService.getStringAttribute("businessProcessFilter");
		this.subProcessFilterConf = sapGRCConnectorService.getStringAttribute("subProcessFilter");
		this.skipBlankAcRefIdRoles = sapGRCConnectorService.getBooleanAttribute("skipBlankAcRefIdRoles");
		// A missing debugProfileFilter becomes the empty pattern. Pattern.matches accepts the
		// empty pattern only for an empty string, so no non-empty role or profile id is excluded.
		this.pattern = Util.otos(sapGRCConnectorService.getStringAttribute("debugProfileFilter"));
		this.pattern = null == this.pattern ? "" : this.pattern;
		this.roleListInExecution = new ArrayList<>();
		this.businessRoleListInExecution = new ArrayList<>();
		this.masterSystemMap = new HashMap<>();
		this.userStatusProcessor = new SAPGRCUserStatusProcessor();
		// Runs last because it reads the account schema and customBapiName through the service
		// assigned above, and it may switch isAdditionAttrPresent off.
		prepareCustomBAPIAttributes();
	}

	/**
	 * Checks the additional attribute configuration and reads the custom BAPI name when additional
	 * attributes are present.
	 */
	private void prepareCustomBAPIAttributes() {
		// A failed schema lookup is only logged. Construction carries on, and the BAPI step
		// depends on whatever flag values were set before the failure.
		try {
			checkAdditionalAttributeConfiguration();
		} catch (SchemaNotDefinedException e) {
			log.error(() -> "Error while gettting schme attribute defintion.", e);
		}
		// An empty customBapiName turns the whole feature off, because getUserDetailsFromBAPI
		// would have no function name to request.
		if (isAdditionAttrPresent) {
			customBAPIName = this.sapGRCConnectorService.getStringAttribute("customBapiName");
			if (Util.isEmpty(customBAPIName)) {
				log.warn(() -> "Custom BAPI key customBapiName is not configured.");
				isAdditionAttrPresent = false;
			}
		}
	}

	/**
	 * Merges each inner map of the second argument into the matching user's details. Ids that were
	 * not returned by the GRACUSER read are ignored, and attributes with the same name are
	 * overwritten.
	 */
	private void appendUsersDetails(Map<String, Map<String, Object>> userDetails,
			Map<String, Map<String, Object>> currentUserDetails) {
		currentUserDetails.forEach((key, value) -> {
			if (userDetails.containsKey(key)) {
				userDetails.get(key).putAll(value);
			}
		});
	}
	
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
		
		// chunkNum starts at 0, so the first call sees 1. Only that first call writes the
		// per-table timing logs guarded by chunkNum == 1.
		chunkNum++;
		
		// The shared role cache is emptied once it holds more than 1000 roles, and the AC
		// reference mapping once it holds more than 2000 entries. buildRoleDetails then refills
		// both from the ids this chunk collects.
		if (sapGRCConnectorService.getRoleDetails() != null && sapGRCConnectorService.getRoleDetails().size() > 1000) {
			sapGRCConnectorService.getRoleDetails().clear();
		}

		if (sapGRCConnectorService.getAcRefRoleIdMapping() != null
				&& sapGRCConnectorService.getAcRefRoleIdMapping().size() > 2000) {
			sapGRCConnectorService.getAcRefRoleIdMapping().clear();
		}

		// User id to attribute map. Its keys come only from GRACUSER rows, and every later step
		// adds to users already present rather than creating new ones.
		Map<String, Map<String, Object>> userDetails = new HashMap<>();

		List<String> conditionsForRole = new ArrayList<>();
		
		List<String> conditions = new ArrayList<>();
		
		try {
			// The server timestamp is fetched only on the first call that finds it unset, and it
			// is reused for every later chunk. It bounds the role validity window below, so a
			// failure to fetch it ends the call.
			if (sapGRCConnectorService.getServerDateTS() == null) {
				sapGRCConnectorService.getServerDateTime(jcoDestination);
			}			
		} catch (ConnectorException e) {
			log.error(() -> "Error while getting server timestamp. Terminating aggregation. ",e );
			throw e;
		}
		
		// Each non-empty id has its quotes doubled and gets two kinds of condition: a plain
		// USER_ID IN condition, and a pair of role conditions that limit assignments to those
		// valid at the server time. For ids A and B and time T the role list is OR USER_ID IN
		// ('A') AND, then VALID_FROM LE 'T' AND VALID_TO GE 'T', and the same pair for B. The
		// leading OR is then cut from the first entry, so the code needs at least one non-empty
		// id.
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
		// Must follow the GRACUSER read, because it writes only into users found there. Its User
		// Type and master-system checks also read the System value and masterSystemMap that the
		// GRACUSER read filled.
		getUserOtherDetails(conditions, userDetails);
		// masterSystemMap is only needed while the per-system rows are parsed, so it is emptied
		// here and rebuilt by the next chunk's GRACUSER read.
		if (null != masterSystemMap) {
			masterSystemMap.clear();
		}
		
		// GRACUSER is read a second time, for manager and department, only when the schema defines
		// either attribute.
		if(schema.getAttributeDefinition("Department") != null || schema.getAttributeDefinition("Manager ID") != null) {
			appendUsersDetails(userDetails, getManagerDeptDetails(conditions));
		}
		if(schema.getAttributeDefinition("Roles") != null) {
			// A MultiValueMap collects several values per key. Putting in the role map and then
			// the profile map leaves one combined collection per user.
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
			// Filters apply to every operation except GetObject, so a single-object fetch keeps
			// all roles. Entries are not trimmed: the text "BUS, COM" yields "BUS" and " COM", and
			// the second never equals a stored type.
			if(!"GetObject".equals(operation)) {
				roleTypeFilter = Util.isNotNullOrEmpty(roleTypeFilterConf) ? Arrays.asList(roleTypeFilterConf.split(",")) : null;			
				businessProcessFilter = Util.isNotNullOrEmpty(businessProcessFilterConf) ? Arrays.asList(businessProcessFilterConf.split(",")) : null;
				subProcesseFilter = Util.isNotNullOrEmpty(subProcessFilterConf) ? Arrays.asList(subProcessFilterConf.split(",")) : null;
			}
					
			// build role details
			buildRoleDetails();		
			// By this point buildRoleDetails has filled the shared role cache from the ids
			// collected by getUserRoles and getUserProfiles. The loop below walks this separate
			// copy so that userAccessDetails can have entries removed and put back inside the
			// loop.
			if (!Util.isEmpty(userAccessDetails)) {
				userAccessDetailsForIterate.putAll(userAccessDetails);
			}

			final List<String> roleTypeFilterForLambda = roleTypeFilter;
			final List<String> busProcessFilterLambda = businessProcessFilter;
			final List<String> subProcessFilterLambda = subProcesseFilter;
			// Visits each user with at least one role or profile. The roles from userRoles are
			// filtered; profiles are appended afterwards without the process filters. Users in
			// neither map never get a Roles attribute.
			userAccessDetailsForIterate.forEach((key, value) -> {
				List<String> roleListFinal = null;
				List<String> invalidRoleList = new ArrayList<String>();
				List<String> userAllRoles = (List<String>) userRoles.get(key);
				
				if (value != null && !Util.isEmpty(userAllRoles)) {
					roleListFinal = new ArrayList<>(userAllRoles);					
					for (String role : userAllRoles) {
						// Role strings take three forms. With SYS/R1 the flag is true and the id
						// is R1. With B-R1 the entry is taken out of the result, the flag is set
						// and the id is R1. A plain business role id such as BR1 keeps the flag
						// false and uses BR1 itself as the id.
						boolean isBusinessRole = role.contains("/");
						String roleId = isBusinessRole ? role.split("/")[1] : role;
						
						if (StringUtils.startsWith(role, "B-")) {
							roleListFinal.remove(role);
							role = StringUtils.removeStart(role, "B-");
							isBusinessRole = true;
							roleId = role;
						}
						
						// A role whose id is not cached, or one without the flag, only matters
						// here when skipBlankAcRefIdRoles is on and the flag is set. For a cached
						// flagged role of type COM, its child roles are removed from the result.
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
									// Matching is by substring: every remaining entry whose text
									// contains the child id is removed. Child R2 removes SYS/R2,
									// and it also removes any other entry that includes the text
									// R2.
									roleListFinal.removeIf(n -> n.contains(child));
								}
							}
						}
						boolean isRoleFilter = false;
						// The type filter passes when no filter is set; when the role is not
						// cached and BUS is listed; or when the cached role's type is listed. For
						// example, with filter COM a cached role of type BUS fails, and an
						// uncached role fails too because BUS is not listed.
						if (Util.isEmpty(roleTypeFilterForLambda)
								|| (sapGRCConnectorService.getRoleDetails().get(roleId) == null && roleTypeFilterForLambda.contains("BUS"))
								|| (sapGRCConnectorService.getRoleDetails().get(roleId) != null
								&& roleTypeFilterForLambda.contains(sapGRCConnectorService.getRoleDetails().get(roleId).getType()))) {
							isRoleFilter = true;
						}
						Role roleDetails = sapGRCConnectorService.getRoleDetails().get(roleId);
						// A business process filter can only be met by a cached role whose
						// business process is listed. An uncached role fails as soon as this
						// filter is set.
						if (isRoleFilter && (!Util.isEmpty(busProcessFilterLambda)
								&& (null == roleDetails || !busProcessFilterLambda.contains(roleDetails.getBusinessProcess())))) {
							isRoleFilter = false;
						}
						
						// The sub process filter works the same way, against the cached role's sub
						// process.
						if (isRoleFilter && (!Util.isEmpty(subProcessFilterLambda) && (null == roleDetails
								|| !subProcessFilterLambda.contains(roleDetails.getSubProcess())))) {
							isRoleFilter = false;
						}
						// Remove roles if filter not matched.
						if (!isRoleFilter) {
							// remove(Object) takes out only the first entry equal to the current
							// text. For a B- role this text has already been stripped to the bare
							// id.
							roleListFinal.remove(role);
						}	
					}
					if (!Util.isEmpty(invalidRoleList)) {
						log.debug(() -> "Skipping roles due to invalid data."
								+ "Skipped role ids: " + invalidRoleList + " for user id "
								+ key);
					}
					
				}
				
				// Profiles are appended only when no type filter is set or PRF is listed. A user
				// with profiles but no roles gets a new list here instead of null.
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
				// Users that were visited but kept nothing end with a null Roles value rather than
				// an empty list.
				userAccessDetails.put(key, roleListFinal);
				if (userDetails.containsKey(key)) {
					userDetails.get(key).put("Roles", roleListFinal);
				}
			});
		}		

		// Makes one BAPI call per non-empty id. Each result is merged only into a user the
		// GRACUSER read returned, and a failing call adds nothing for that user.
		if (isAdditionAttrPresent) { 
			userIds.stream().filter(Util::isNotNullOrEmpty).forEach(userId ->
					appendUsersDetails(userDetails, getUserDetailsFromBAPI(userId)));
		}
		
		// Each user's attribute map becomes one ResourceObject through
		// AbstractConnector.defaultTransformObject, using this provider's schema.
		if (!Util.isEmpty(userDetails)) {
			userDetails.values().stream()
					.filter(Objects::nonNull)
					.forEach(userRODetail -> roList.add(AbstractConnector.defaultTransformObject(schema, userRODetail)));
		}
	
		// Unlike the per-table timings, this summary is logged on every call.
		log.debug(() -> "Time taken to fetch and return user details of " + roList.size() + " resource object for chunk " + chunkNum + " is : "
					+ sapGRCConnectorService.getTimeDiff(start) + "ms");		
		
		return roList;

	}
	/**
	 * This method is responsible for building role details 
	 * @throws ConnectorException
	 */
	private void buildRoleDetails() throws ConnectorException {
		// Order matters. Cached ids are dropped first. GRACRLCONN then adds cache entries and AC
		// reference ids. GRACROLE sets types and processes through that mapping, and business
		// roles are added next. The two composite lookups run last because they select roles whose
		// type is already COM.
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
		// Removes any collected entry whose exact text is already a key of the cache, so the
		// following lookups skip it.
		roleListInExecution.removeIf(e -> roleDetails.containsKey(e));
		businessRoleListInExecution.removeIf(e -> roleDetails.containsKey(e));
	} 
	




    /**
     * For every cached role of type COM, reads GRACRLCUARELAT in chunks of 100 conditions and
     * appends each ROLEID2 to the child list of the role named by ROLEID1. Failures are only
     * logged.
     */
    private void populateChildRolesCompositeCUA(Map<String, Role> roleDetails) {

        List<String> conditions = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        fields.add("ROLEID1");
        fields.add("ROLEID2");

        roleDetails.forEach((k,v) -> {
            if(null != v) {
                String type = v.getType();
                if(Util.isNotNullOrEmpty(type) && type.equalsIgnoreCase("COM")) {
                    conditions.add("ROLEID1 EQ '" + v.getRoleId() + "' OR");
                }
            }
        });

        if(!Util.isEmpty(conditions)) {
            try {
                List<List<String>> conditionsBucket = Util.partition(conditions, 100);
                String lastCondition = null;

                for(List<String> chunk : conditionsBucket) {
                    // remove OR from last condition
                    lastCondition = chunk.get(chunk.size() - 1);
                    // The last condition loses its final three characters, the " OR" suffix, so
                    // each chunk ends with a complete condition: ROLEID1 EQ 'R1' OR becomes
                    // ROLEID1 EQ 'R1'.
                    chunk.set(chunk.size() - 1, lastCondition.substring(0, lastCondition.length() - 3));
                    Instant start = Instant.now();
                    JCoFunction readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACRLCUARELAT", chunk, fields, "/", new SimplyAppendAllConditionsStrategy());
                    sapGRCConnectorService.executeFunction(jcoDestination, readTable);

                    Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(readTable);
                    List<String> childRolesCompositeCUA = sapGRCConnectorService.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

                    final int indexOfRoleId1 = fieldNamesByOrder.get("ROLEID1");
                    final int indexOfRoleId2 = fieldNamesByOrder.get("ROLEID2");

                    // Timings are logged only for the first chunk.
                    if(chunkNum == 1) {
                        log.debug(() -> "Time taken to fetch child roles of compposite CUA role is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
                    }

                    if(!Util.isEmpty(childRolesCompositeCUA))
                        for(String row : childRolesCompositeCUA) {
                            String[] valueColumnArray = row.split("/");
                            // Each row is split on the slash delimiter. The ROLEID1 value picks
                            // the cached role, and the ROLEID2 value is appended to its child
                            // list, which accumulates across calls while the role stays cached.
                            roleDetails.get(valueColumnArray[indexOfRoleId1]).getChildRoles().add(valueColumnArray[indexOfRoleId2]);
                        }
                }
            } catch (ConnectorException e) {
                // On failure no children are added from this table, so the COM removal loop in
                // getUserDetails finds fewer child roles to take out.
                log.warn(() -> "Error while getting child role mappings for composite CUA roles.", e);
            }
        }
    }

    /**
     * Same approach as the CUA lookup, but against GRACRLCOMPRL with COMP_ROLEID and CHILD_ROLEID.
     * Both lookups append to the same child list of a composite role.
     */
    private void populateChildRolesComposite(Map<String, Role> roleDetails) {

        List<String> fields = new ArrayList<>();
        fields.add("COMP_ROLEID");
        fields.add("CHILD_ROLEID");

        String lastCondition = null;
        List<String> conditions = new ArrayList<>();
        roleDetails.forEach ((key,value) -> {
            if(null != value) {
                String type = value.getType();
                if(Util.isNotNullOrEmpty(type) && type.equalsIgnoreCase("COM")) {
                    conditions.add("COMP_ROLEID EQ '" + value.getRoleId() + "' OR");
                }
            }
        });

        if(!Util.isEmpty(conditions)) {
            try {
                List<List<String>> conditionsBucket = Util.partition(conditions, 100);
                for(List<String> chunk : conditionsBucket) {
                    // remove OR from last condition
                    lastCondition = chunk.get(chunk.size() - 1);
                    chunk.set(chunk.size() - 1, lastCondition.substring(0, lastCondition.length() - 3));
                    Instant start = Instant.now();
                    JCoFunction readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACRLCOMPRL", chunk, fields, "/", new SimplyAppendAllConditionsStrategy());
                    sapGRCConnectorService.executeFunction(jcoDestination, readTable);

                    Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(readTable);
                    List<String> childRolesComposite = sapGRCConnectorService.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

                    int indexOfCompRoleId = fieldNamesByOrder.get("COMP_ROLEID");
                    int indexOfChildRoleId = fieldNamesByOrder.get("CHILD_ROLEID");

                    if(chunkNum == 1){
                        log.debug(() -> "Time taken to fetch child roles of composite role is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
                    }

                    if(!Util.isEmpty(childRolesComposite))
                        for(String str : childRolesComposite) {
                            String[] strarr = str.split("/");
                            roleDetails.get(strarr[indexOfCompRoleId]).getChildRoles().add(strarr[indexOfChildRoleId]);
                        }
                }
            } catch (ConnectorException e) {
                log.warn(() -> "Error while getting child role mappings for composite roles.", e);
            }
        }
    }

    /**
     * This method is used to fetch user basic details from SAP GRC Access Control application.
     * @param conditions GRC where conditions for user filters
     * @return Map of user info
     */
    private Map<String, Attributes<String, Object>> getUserBasicDetails(List<String> conditions) throws ConnectorException {
        // Reads GRACUSER for the chunk's user ids and returns one attribute map per user id.
        // Unlike the other user reads, a failure here is rethrown and ends getUserDetails.
        Map<String, Attributes<String, Object>> userBasicDetails = new HashMap<>();

        List<String> fields = new ArrayList<>();
        fields.add("USER_ID");
        fields.add("CONNECTOR");
        fields.add("FIRST_NAME");
        fields.add("LAST_NAME");
        fields.add("EMAIL");
        fields.add("PHONE");

        try {
            Instant start = Instant.now();
            // This condition strategy receives the plain USER_ID IN conditions, which carry no OR
            // or AND text of their own.
            JCoFunction readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACUSER", conditions, fields, "/", new AppendConditionsWithCompositeLogicalOperationsStrategy());
            sapGRCConnectorService.executeFunction(jcoDestination, readTable);

            Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(readTable);
            List<String> usersBasicDetails = sapGRCConnectorService.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

            if(chunkNum == 1){
                log.debug(() -> "Time taken to fetch basic user details is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }
            if(!Util.isEmpty(usersBasicDetails)) {

                // Null rows are removed before parsing because buildUserDetails calls contains on
                // each row.
                usersBasicDetails.removeIf(user -> user == null);
                userBasicDetails.putAll(buildUserDetails(usersBasicDetails, fieldNamesByOrder));
            }
        }catch(ConnectorException e) {
            log.warn(() -> "Error while getting user basic details.", e);
            throw e;
        }

        return userBasicDetails;
    }

    /**
     * This method is used to fetch other user details from SAP GRC which may not be present at the time of user
     * creation. i.e; details would be nullable
     * @param conditions GRC where conditions for user filters
     * @param usersRODetails To hold details of users along with Roles and OrganizationalUnits
     */
    private void getUserOtherDetails(List<String> conditions, Map<String, Map<String, Object>> usersRODetails) {

        // Reads GRACUSERCONN for user group, type, validity and inactive flag per system. A
        // failure is only logged, so those attributes are simply missing for the chunk.
        List<String> fields = new ArrayList<>();
        fields.add("USER_ID");
        fields.add("CONNECTOR");
        fields.add("USER_GROUP");
        fields.add("USER_TYPE");
        fields.add("VALID_FROM");
        fields.add("INACTIVE");
        fields.add("VALID_TO");

        try {
            Instant start = Instant.now();
            JCoFunction readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACUSERCONN", conditions, fields, "/", new AppendConditionsWithCompositeLogicalOperationsStrategy());
            sapGRCConnectorService.executeFunction(jcoDestination, readTable);

            Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(readTable);
            List<String> userOtherDetails = sapGRCConnectorService.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
            if(chunkNum == 1){
                log.debug(() -> "Time taken to fetch user other details is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }
            if(!Util.isEmpty(userOtherDetails)) {

                userOtherDetails.removeIf(user -> user == null);
                buildUserOtherDetailsMap(userOtherDetails, usersRODetails, fieldNamesByOrder);
            }
        }catch(ConnectorException e) {
            log.warn(() -> "Error while getting user other details.", e);
        }

    }



    private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCRFCServiceProvider.class);

    /** SAP GRC Connector RFC Configuration member variables **/

    private SAPGRCUserStatusProcessor userStatusProcessor;



    /**
     * Never reset, so it also numbers chunks in the timing summary logged at the end of
     * getUserDetails.
     */
    private int chunkNum = 0; //This is used as an identifier for the first chunk, which prompts logging of debug statements etc.


        /**
         * A failed read is only logged and yields an empty map, so manager and department are left
         * unset.
         */
        private Map<String, Map<String, Object>> getManagerDeptDetails(List<String> conditions) {
            Map<String, Map<String, Object>> userManagerDeptDetails = new HashMap<>();
            List<String> fields = new ArrayList<>();
            fields.add("USER_ID");
            fields.add("MANAGER_ID");
            fields.add("DEPARTMENT");
            try {

                Instant start = Instant.now();

                JCoFunction function = sapGRCConnectorService.initializeParamsSAPGRC(this.jcoDestination, "GRACUSER", conditions, fields, "/", new AppendConditionsWithCompositeLogicalOperationsStrategy());
                sapGRCConnectorService.executeFunction(this.jcoDestination, function);

                Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(function);
                List<String> managerDeptDetails = sapGRCConnectorService.getColumnValues(function, "DATA", "WA", "RFC_READ_TABLE");

                if(chunkNum == 1)
                    log.debug(() -> "Time taken to fetch user manager details is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
                if (!Util.isEmpty(managerDeptDetails)) {
                    userManagerDeptDetails.putAll(buildDepartmentManagerMap(managerDeptDetails, fieldNamesByOrder));
                }

            } catch (ConnectorException e) {
                log.warn(() -> "Error while getting user Department/Manager details.", e);
            }
            return userManagerDeptDetails;
        }

        /**
         * Reads GRACUSERROLE with conditions that already carry their own OR and AND text, which
         * is why they are simply appended. A failure is logged and rethrown. The MultiValueMap
         * result can hold several role entries per user.
         */
        private Map<String, Object> getUserRoles(List<String> roles_Input) throws ConnectorException {
            MultiMap multiMap = new MultiValueMap();
            List fields = new ArrayList();
            fields.add("USER_ID");
            fields.add("CONNECTOR");
            fields.add("ROLE_ID");
            fields.add("BUS_ROLEID");
            try {

                Instant start1 = Instant.now();

                JCoFunction function = sapGRCConnectorService.initializeParamsSAPGRC(this.jcoDestination, "GRACUSERROLE", roles_Input, fields, "/", new SimplyAppendAllConditionsStrategy());
                sapGRCConnectorService.executeFunction(this.jcoDestination, function);

                Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(function);
                List<String> userRoleDetails = sapGRCConnectorService.getColumnValues(function, "DATA", "WA", "RFC_READ_TABLE");

                if(chunkNum == 1)
                    log.debug(() -> "Time taken to fetch user roles details is : " + sapGRCConnectorService.getTimeDiff(start1) + "ms");
                if (!Util.isEmpty(userRoleDetails)) {
                    Map<String,Object> userDetailsMap = buildUserRoleMap(userRoleDetails,fieldNamesByOrder);
                    if(!Util.isEmpty(userDetailsMap)) {
                        multiMap.putAll(userDetailsMap);
                    }
                }

            } catch (ConnectorException e) {
                log.warn(() -> "Error while getting roles assigned to a user.", e);
                throw e;
            }
            return multiMap;
        }


        /**
         * Reads GRACUSERPROFILE with the plain USER_ID IN conditions. A failure is only logged and
         * returns an empty map, so profiles are missing while roles still appear.
         */
        private Map<String,Object> getUserProfiles(List<String> profiles_Input) {
            MultiMap multiMap = new MultiValueMap();
            List fields = new ArrayList();
            fields.add("USER_ID");
            fields.add("CONNECTOR");
            fields.add("PROFILE");
            try {
                Instant start2 = Instant.now();

                JCoFunction function = sapGRCConnectorService.initializeParamsSAPGRC(this.jcoDestination, "GRACUSERPROFILE", profiles_Input, fields,"/",new AppendConditionsWithCompositeLogicalOperationsStrategy());
                sapGRCConnectorService.executeFunction(this.jcoDestination, function);

                Map<String,Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(function);
                List<String> userProfileDetails = sapGRCConnectorService.getColumnValues(function, "DATA", "WA", "RFC_READ_TABLE");

               if(chunkNum == 1) //Logged for the first chunk only
               {
                   log.debug(()-> "Time taken to fetch user profile details is : " + sapGRCConnectorService.getTimeDiff(start2) + "ms");

               }

                if (!Util.isEmpty(userProfileDetails)) {
                    Map<String,Object> userDetailsMap = buildUserProfilesMap(userProfileDetails,fieldNamesByOrder);
                    if (!Util.isEmpty(userDetailsMap)) {
                        multiMap.putAll(userDetailsMap);
                    }
                }

            } catch (ConnectorException e) {
                log.warn(() -> "Error while getting profiles assigned to a user.", e);
            }
            return multiMap;
        }


/**The user will have a different group in different system;
 * If user belongs to Unix&Windows, he will have group in both the systems.
 * Similarly valid from, valid to and status
 * so we need to name the usergroup attribute like unix/user_group as userGroup -unix , userGroup - windows (part of multi-valued attribute)
 * Similarly, validfrom, validto and status
 * **/
        private void buildUserOtherDetailsMap(List<String> tableData, Map<String,Map<String,Object>>  userDetailsMap, Map<String, Integer> fieldNamesByOrder) {
            // Each requested column must appear in fieldNamesByOrder, because its Integer index is
            // unboxed into an int. The MultiMaps gather one value per user and system row.
            MultiMap userGroupMap = new MultiValueMap();
            MultiMap userTypeMap = new MultiValueMap();
            MultiMap userValidToMap = new MultiValueMap();
            MultiMap userValidFromMap = new MultiValueMap();
            MultiMap userStatusMap = new MultiValueMap();
            List<UserStatusOnSystem> usersStatusOnAllSystems = new ArrayList<>();
            int user_idIndex = fieldNamesByOrder.get("USER_ID");
            int systemIndex = fieldNamesByOrder.get("CONNECTOR");
            int user_group_index = fieldNamesByOrder.get("USER_GROUP");
            int user_type_index = fieldNamesByOrder.get("USER_TYPE");
            int valid_from_index = fieldNamesByOrder.get("VALID_FROM");
            int inactive_index = fieldNamesByOrder.get("INACTIVE");
            int valid_to_index = fieldNamesByOrder.get("VALID_TO");

            if(!Util.isEmpty(tableData)) {
                // Only rows that contain a slash are parsed. String.split drops trailing empty
                // strings: the row U1/SYS/G1// gives three parts. This is why each later index is
                // bounds-checked.
                tableData.stream().filter(row -> row.contains("/")).forEach(user -> {
                String[] strAttr = user.split("/");
                int strAttrLength = strAttr.length;
                String userId = strAttr[user_idIndex].trim();
                String systemName = strAttr[systemIndex].trim();
                if (schema.getAttributeDefinition("User Group") != null &&
                        doesArrayContainValidValueForAttribute(strAttr, user_group_index)) {
                    userGroupMap.put(userId, systemName + "/" + strAttr[user_group_index].trim());
                }

//     userType is taken only from the row whose system matches the "System" entry already in the user details map.

                if (schema.getAttributeDefinition("User Type") != null &&
                        userDetailsMap.get(userId)!=null &&
                        userDetailsMap.get(userId).get("System")!=null &&
                        userDetailsMap.get(userId).get("System").toString().equalsIgnoreCase(systemName) &&

                        doesArrayContainValidValueForAttribute(strAttr, user_type_index)) {
                    userTypeMap.put(userId, strAttr[user_type_index].trim());
                }
                   // Rows whose VALID_FROM is "00000000" are left out of the attribute. VALID_TO
                   // below is handled the same way.
                   if (schema.getAttributeDefinition("Valid From") != null &&
                        doesArrayContainValidValueForAttribute(strAttr, valid_from_index) &&
                        !"00000000".equalsIgnoreCase(strAttr[valid_from_index].trim())) {
                    userValidFromMap.put(userId, systemName + "/" + strAttr[valid_from_index].trim());
                }

                // Status needs the row to reach the INACTIVE column. When INACTIVE and every later
                // column are blank, split drops them and the row adds no status. Any non-blank
                // INACTIVE text counts as Inactive.
                if (schema.getAttributeDefinition("Status") != null &&
                        strAttrLength >= (inactive_index + 1)) {
                    UserStatusOnSystem.Status status =
                            Util.isNotNullOrEmpty(strAttr[inactive_index].trim()) ?
                                    UserStatusOnSystem.Status.Inactive :
                                    UserStatusOnSystem.Status.Active;
                    // The row is marked as the master system when its CONNECTOR equals the system
                    // recorded from the user's GRACUSER row.
                    String sapMasterSystem = !Util.isEmpty(this.masterSystemMap) ? this.masterSystemMap.get(userId) : null;
                    boolean isMasterSystem = Util.nullSafeEq(systemName, sapMasterSystem);

                    UserStatusOnSystem userStatusOnSystem =
                            new UserStatusOnSystem(userId,
                                    new UserStatusOnSystem.System(systemName, isMasterSystem),
                                    status);
                    // Every status row is kept for the disabled check, even one with an empty
                    // system name. Only rows with a system name reach the Status attribute.
                    usersStatusOnAllSystems.add(userStatusOnSystem);
                    //Adding status only when the systemName is not null or empty.
                    if (Util.isNotNullOrEmpty(systemName)) {
                        // Each value pairs the system and the status, for example SYS/Inactive.
                        userStatusMap.put(userId, userStatusOnSystem.getSystem().getName() + "/" + userStatusOnSystem.getStatus().toString());
                    }
                    else{ //If system name is null or empty, prepare a log warning for this scenario, and do not prepare the status for it.
                        UserStatusOnSystem.Status finalStatus = status;
                        log.warn(() -> String.format("Null or empty system name: %s found for userId %s: whose status is %s. " +
                                        "Not adding this invalid system name to the status attribute though using it for status calculation since the provisioning request has been acted upon. " +
                                        "Master system for user is %s: ",
                                systemName, userId, finalStatus, sapMasterSystem));
                    }
                }

                if (schema.getAttributeDefinition("Valid To") != null &&
                        doesArrayContainValidValueForAttribute(strAttr, valid_to_index) &&
                        !"00000000".equalsIgnoreCase(strAttr[valid_to_index].trim())) {
                    userValidToMap.put(userId, systemName + "/" + strAttr[valid_to_index].trim());
                }

            });
        }
        // Each attribute is written only when at least one row produced a value, and only for
        // users already in the details map.
        if (!Util.isEmpty(userGroupMap)) {
            prepareMultiValuedAttributes(userGroupMap, userDetailsMap, "User Group");
        }
        if (!Util.isEmpty(userTypeMap)) {
            prepareMultiValuedAttributes(userTypeMap, userDetailsMap, "User Type");
        }
        if (!Util.isEmpty(userValidFromMap)) {
            prepareMultiValuedAttributes(userValidFromMap, userDetailsMap, "Valid From");
        }
        if (!Util.isEmpty(userValidToMap)) {
            prepareMultiValuedAttributes(userValidToMap, userDetailsMap, "Valid To");
        }
        if (!Util.isEmpty(userStatusMap)) {
            prepareMultiValuedAttributes(userStatusMap, userDetailsMap, "Status");
            //For disabled users
            for (String userIdCurr : userDetailsMap.keySet()) {
            Map<String, Object> userRODetailsCurr = userDetailsMap.get(userIdCurr);
            // Each user's per-system statuses are passed to the status processor. IIQDisabled is
            // only ever set to true, never to false, and only when some Status value was found in
            // this chunk.
            boolean userAccountDisabled = this.userStatusProcessor.isUserAccountDisabled(usersStatusOnAllSystems.stream()
                    .filter(userStatus -> userStatus.getUserId().equals(userIdCurr)).collect(Collectors.toList()));
            if(userAccountDisabled) {
                userRODetailsCurr.put("IIQDisabled", true);
            }
            }
        }
    }

	
	
	
	/**
	 * Regular expression from debugProfileFilter. Direct role and profile ids that match it in
	 * full are left out of the role lists.
	 */
	private String pattern;

	

	/**
	 * Builds a user-to-values map from GRACUSERPROFILE rows. The values are system/profile
	 * entries, or, for rows with a fourth column, a B- entry plus the id in that column. Every id
	 * used is also recorded for buildRoleDetails.
	 */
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
				// Parts are read only when the row has at least three columns. A blank part stays
				// null, which blocks both branches below.
				if(length >= 3) {
					if(doesArrayContainValidValueForAttribute(strAttr, indexOfUserId))
						userId = strAttr[indexOfUserId].trim();
					if(doesArrayContainValidValueForAttribute(strAttr, indexOfUserSystem))
						userSystem = strAttr[indexOfUserSystem].trim();
					if(doesArrayContainValidValueForAttribute(strAttr, indexOfUserProfile))
						userProfile = strAttr[indexOfUserProfile].trim();
				}	
				if(length >= 4 && Util.isNotNullOrEmpty(userSystem) && Util.isNotNullOrEmpty(userProfile)) {
					// Rows with four or more columns add B-profile and record the bare profile.
					// The fourth column is added as a business role once per user. The debug
					// pattern is not applied in this branch.
					userDetailsMap.put(userId, "B-" + userProfile);
					roleListInExecution.add(userProfile);
					if(!userDetailsMap.containsKey(userId) || !((List<?>) userDetailsMap.get(userId)).contains((String.valueOf(strAttr[3].trim())))) {
						userDetailsMap.put(userId, String.valueOf(strAttr[3].trim()));
						businessRoleListInExecution.add(String.valueOf(strAttr[3].trim()));
					}
				}
				else if(length == 3 && Util.isNotNullOrEmpty(userSystem) && Util.isNotNullOrEmpty(userProfile) && !Pattern.matches(pattern, userProfile)) {
					// Rows with exactly three columns add SYS/PROFILE, unless the profile matches
					// the debug pattern in full.
					final String roleId = userSystem + "/" + userProfile;
					userDetailsMap.put(userId, roleId);
					roleListInExecution.add(roleId);
				}
			});

		}
		return userDetailsMap;
	}

	/**
	 * Runs the table query with a # delimiter and returns only the first row, or null when nothing
	 * matches.
	 */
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
		// Builds RFC_READ_TABLE by hand: the table name, the optional delimiter, OPTIONS rows from
		// setOptionsTable, and one FIELDS row per requested column.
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
			// Only a dynamic-entry parsing error is logged and swallowed, which leaves the result
			// null. Any other failure is rethrown as a ConnectorException with the table name
			// appended.
			if(e.getMessage() != null && e.getMessage().contains("error has occurred while parsing a dynamic entry"))
				log.warn(() -> new StringBuilder("Parsing error while fetching role details from ").append(tableName).toString(), e);
			else
				throw new ConnectorException(e.getMessage() + " SAP_QUERY_TABLE_NAME:" + tableName, e);
		}

		// An empty result is returned as null, so callers test for null rather than for size zero.
		return Util.isEmpty(result) ? null : result;
	}


	private static String escapeLiteral(String value)
	{
		// Doubles each single quote so the value can sit inside a quoted literal: O'Neil becomes
		// O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	private void setOptionsTable(List<String> conditions, JCoFunction function) 
	{
		// The first condition becomes one OPTIONS row. Each later condition is split over two
		// rows: IN conditions are cut at the last space and joined with OR, and other conditions
		// are cut at " = " and joined with AND. For example, CONNECTOR_GRP = 'L' and ROLE_NAME =
		// 'R' give the rows CONNECTOR_GRP = 'L', then AND ROLE_NAME, then = 'R'. Every later
		// condition must contain " IN " or " = ".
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
		// Returns ROLE_NAME, UUID and, for system/uuid identities, System. UUID is always put,
		// possibly null.
		Map<String, Object> roleMap = new HashMap<>();
		List<String> fields = new ArrayList<>();
		String uuid=null;
		fields.add("ROLE_NAME");
		List<String> conditions = new ArrayList<>();
		String[] identityParts = identity.split("/");
		// A bare UUID is looked up by ROLEID in GRACROLE, and ROLE_NAME is set only when a row
		// comes back. A system/uuid identity is looked up by ROLE_ID in GRACRLCONN and falls back
		// to the UUID itself as the name. Only the first two slash-separated parts are used.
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
		// Builds one condition per cached role, using its AC reference id. Every cached role is
		// queried again, not only the ones added in this chunk.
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
						// GRACROLE returns AC reference ids. The service's mapping turns each one
						// back into the role id that keys the cache, and the type and processes
						// are then set on that cached Role.
						if(doesArrayContainValidValueForAttribute(arr, indexOfRoleId) && sapGRCConnectorService.getAcRefRoleIdMapping() != null) {
							String val = sapGRCConnectorService.getAcRefRoleIdMapping().get(arr[indexOfRoleId]);
							if(!Util.isEmpty(roleDetails)) {
								Role role= roleDetails.get(val);
								if(null != role) {
									role.setType(arr[indexOfRoleType]);
									// The process columns are only read when the split row reaches
									// them, because blank trailing columns are dropped by split.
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



    /**
     * Reads GRACROLE for the collected business role ids, 100 conditions per chunk. Each row with
     * id and type creates a new Role with its business process and sub process, so the type
     * filters in getUserDetails can find business roles.
     */
    public void populateBUSRoleOtherDetails(Map<String, Role> roleDetails) throws ConnectorException {
        JCoFunction readTable;
        String lastCondition = null;
        List<String> fields = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        fields.add("ROLEID");
        fields.add("ROLE_TYPE");
        fields.add("BPROC");
        fields.add("BSUBPROC");

        businessRoleListInExecution.forEach(roleId -> {
            conditions.add("ROLEID = '" + roleId + "' OR");
        });

        List<List<String>> conditionsBucket = Util.partition(conditions, 100);
        for(List<String> chunk : conditionsBucket)
        {
            lastCondition = chunk.get(chunk.size() - 1);
            chunk.set(chunk.size() - 1, lastCondition.substring(0, lastCondition.length() - 3));
            Instant start = Instant.now();

            readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACROLE", chunk, fields, "/", new SimplyAppendAllConditionsStrategy());
            sapGRCConnectorService.executeFunction(jcoDestination, readTable);
            final Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(readTable);


            List<String> results = sapGRCConnectorService.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
            if (chunkNum==1) {
                log.debug(() -> "Time taken to fetch role other details is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }

            final int indexOfRoleId = fieldNamesByOrder.get("ROLEID");
            final int indexOfRoleType = fieldNamesByOrder.get("ROLE_TYPE");
            final int indexOfBusProcess = fieldNamesByOrder.get("BPROC");
            final int indexOfSubProcess = fieldNamesByOrder.get("BSUBPROC");

            if (!Util.isEmpty(results)) {
                for (String str: results) {
                    Role role;
                    String[] arr = str.split("/");
                    if (arr.length > indexOfRoleId && arr.length > indexOfRoleType) {
                        role = new Role(arr[indexOfRoleId], null);
                        role.setType(arr[indexOfRoleType]);
                        if (arr.length > indexOfBusProcess) {
                            role.setBusinessProcess(arr[indexOfBusProcess].trim());

                            if (arr.length > indexOfSubProcess) {
                                role.setSubProcess(arr[indexOfSubProcess].trim());
                            }
                        }
                        // Put replaces any existing cache entry for the same id, so a business
                        // role's data is refreshed each time the role is collected again.
                        roleDetails.put(arr[indexOfRoleId], role);
                    }
                }
            }
        }
    }

    /**
     * This method will fetch and add the mapping for all the roles needed in this chunk of execution
     *
     * @throws ConnectorException
     */
    public void populateAccountRoleRefIdMapping() throws ConnectorException {
        // For each collected role, reads GRACRLCONN and records the role id with its AC reference
        // id in the service's cache and mapping. populateRoleOtherDetails relies on this mapping
        // to match GRACROLE rows.
        List<String> fields = new ArrayList<>();
        String uuid = null;
        fields.add("ROLE_ID");
        fields.add("AC_REF_ROLE_ID");
        List<String> conditions = null;
        List<List<String>> roleListBucket = Util.partition(roleListInExecution, 100);
        // Iterate over role bucket
        for (List<String> roleList : roleListBucket) {
            JCoFunction readTable;
            String lastCondition;
            conditions = new ArrayList<>();
            // Iterate over role ids in the bucket
            for (final String role : roleList) {
                // For an entry like SYS/R1 the part after the slash is queried; a plain entry such
                // as R1, collected for a B- role, is queried as it is.
                String[] str = role.split("/");
                if (str.length > 1) {
                    uuid = str[1];
                    conditions.add("ROLE_ID = '" + uuid + "' OR");
                } else {
                    conditions.add("ROLE_ID = '" + role + "' OR");
                }
            }
            // Execute the query for a bucket of role ids and get all the desired column values
            if (!conditions.isEmpty()) {

                lastCondition = conditions.get(conditions.size() - 1);
                conditions.set(conditions.size() - 1, lastCondition.substring(0, lastCondition.length() - 3));
                Instant start = Instant.now();

                readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACRLCONN", conditions, fields, "/", new SimplyAppendAllConditionsStrategy());
                sapGRCConnectorService.executeFunction(jcoDestination, readTable);
                final Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(readTable);
                List<String> results = sapGRCConnectorService.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

                if (chunkNum == 1) {
                    log.debug(() -> "Time taken to fetch account reference role ids is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
                }

                final int indexOfRoleId = fieldNamesByOrder.get("ROLE_ID");
                final int indexOfRefRoleId = fieldNamesByOrder.get("AC_REF_ROLE_ID");

                // populate the data of role ids in the map
                if (!Util.isEmpty(results)) {
                    for (String result : results) {
                        String[] valueColumnArray = result.split("/");
                        // Only rows with both a role id and an AC reference id are cached, so a
                        // role with a blank AC reference id never reaches the cache. This is the
                        // case skipBlankAcRefIdRoles acts on.
                        if (valueColumnArray.length > 1  && !Util.isEmpty(valueColumnArray[indexOfRoleId]) && !Util.isEmpty(valueColumnArray[indexOfRefRoleId])) {
                            sapGRCConnectorService.addToRoleDetails(valueColumnArray[indexOfRoleId], new Role(valueColumnArray[indexOfRoleId], null, valueColumnArray[indexOfRefRoleId]));
                            sapGRCConnectorService.addToAcRefRoleIdMapping(valueColumnArray[indexOfRefRoleId],valueColumnArray[indexOfRoleId]);
                        }
                    }
                }
            }
        }
        // Clearing here means the next chunk collects its own role ids from scratch. Business role
        // ids are instead pruned against the cache on the next build.
        roleListInExecution.clear();
    }

    @Override
    public String getRoleUUID(Map<String, Object> roleMap, JCoDestination jcoDestination) throws ConnectorException {
        // Role Type selects the lookup. BUS uses Role UUID when it is given, and otherwise looks
        // in GRACROLE by landscape and name. PRF and PDP return null without a query. Every other
        // type looks in GRACRLCONN by system and name.
        String roleType = (String) roleMap.get("Role Type");
        String roleName = (String) roleMap.get("Role Name");
        String system = (String) roleMap.get("System");
        String landscape = (String) roleMap.get("Landscape");
        String roleID = (String) roleMap.get("Role UUID");
        String uuid = null;
        List<String> conditions = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        // escape single quotes in values placed into the table query
        String escapedRoleName = roleName == null ? null : roleName.replace("'", "''");
        String escapedSystem = system == null ? null : system.replace("'", "''");
        String escapedLandscape = landscape == null ? null : landscape.replace("'", "''");

        try {
            if ("BUS".equals(roleType)) {
                if (Util.isNotNullOrEmpty(roleID)) {
                    uuid = roleID;
                } else {
                    fields.add("ROLEID");
                    conditions.add("CONNECTOR_GRP = '" + escapedLandscape + "'");
                    conditions.add("ROLE_NAME = '" + escapedRoleName + "'");
                    uuid = querySAPTableForRoleUUID(jcoDestination, conditions, fields, "GRACROLE");
                }
            } else if (!"PRF".equals(roleType) && !"PDP".equals(roleType)) {
                fields.add("ROLE_ID");
                conditions.add("CONNECTOR = '" + escapedSystem + "'");
                conditions.add("ROLE_NAME = '" + escapedRoleName + "'");
                uuid = querySAPTableForRoleUUID(jcoDestination, conditions, fields, "GRACRLCONN");
            }
        }
        catch (ConnectorException e) {
            log.warn(() -> "Exception while fetching UUID for role " + roleName, e);
            // Only NOT_AUTHORIZED failures are rethrown. Other failures are logged and the method
            // returns null, as it does when nothing is found.
            if(null!=e.getMessage() && e.getMessage().contains("NOT_AUTHORIZED")) {
                throw e;
            }
        }

        return uuid;
    }

    @Override
    public List<String> getBUSHierarchy(String roleID, JCoDestination jcoDestination) throws ConnectorException {

        List<String> associatedChildRoles = null;

        try {
            // Groups relations by type and resolves each group separately. BB entries become
            // business role names, BP entries become system/profile pairs, and the others become
            // system/role pairs, added in that order. The result is null when there are no
            // relations, and empty when relations exist but none resolve.
            Map<String, List<String>> associatedChildRoleMap = getBusinessRoleRelation(roleID, jcoDestination);

            if (!Util.isEmpty(associatedChildRoleMap)) {
                associatedChildRoles = new ArrayList<>();

                if (null!=associatedChildRoleMap.get("BB")) {
                    List<String> childBUSRoles = associatedChildRoleMap.get("BB");
                    List<String> businessRoleDetails = getAssociatedBusinessRoleDetails(childBUSRoles);
                    if (!Util.isEmpty(businessRoleDetails)) {
                        associatedChildRoles.addAll(businessRoleDetails);
                    }
                }

                if (null!=associatedChildRoleMap.get("BP")) {
                    List<String> childProfiles = associatedChildRoleMap.get("BP");
                    List<String> profileDetails = getAssociatedProfileDetails(childProfiles);
                    if (!Util.isEmpty(profileDetails)) {
                        associatedChildRoles.addAll(profileDetails);
                    }
                }

                if (null!=associatedChildRoleMap.get("BO")) {
                    List<String> childRoles = associatedChildRoleMap.get("BO");
                    List<String> roleDetails = getChildRoleDetails(childRoles);
                    if (!Util.isEmpty(roleDetails)) {
                        associatedChildRoles.addAll(roleDetails);
                    }
                }
            }
        } catch (ConnectorException e) {
            log.warn(() -> "Exception occured while getting business role hierarchy.");
            throw e;
        }
        return associatedChildRoles;
    }

    private List<String> getAssociatedBusinessRoleDetails(List<String> businessRoleIds) throws ConnectorException {
        List<String> businessRolesDetails = null;
        List<String> conditions = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        if (!Util.isEmpty(businessRoleIds)) {
            // Ids are quote-escaped and turned into ROLEID IN conditions. With ROLE_NAME the only
            // requested column, each trimmed row is a role name.
            businessRoleIds.stream().filter(Objects::nonNull).forEach(
                    roleUUID -> {
                        //escape single quote
                        if(roleUUID.contains("'"))
                        {
                            roleUUID = roleUUID.replace("'", "''");
                        }
                        conditions.add("ROLEID IN " + "(\'" + roleUUID + "\')");
                    }
            );

            fields.add("ROLE_NAME");
            List<String> resultSet = sapGRCConnectorService.querySAPTableForLicense(jcoDestination, "GRACROLE", conditions, fields, "DATA", "$");
            if (!Util.isEmpty(resultSet)) {
                businessRolesDetails = new ArrayList<>();
                for (String row : resultSet) {
                    businessRolesDetails.add(row.trim());
                }
            }
        }
        return businessRolesDetails;
    }

    /**
     * Looks up profiles by AC reference id in GRACPROFILE, with $ as the column delimiter.
     */
    private List<String> getAssociatedProfileDetails(List<String> profileRoleIds) throws ConnectorException {
        List<String> profileDetails = null;
        List<String> conditions = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        if (!Util.isEmpty(profileRoleIds)) {
            profileRoleIds.stream().filter(Objects::nonNull).forEach(
                    roleUUID -> {
                        //escape single quote
                        if(roleUUID.contains("'"))
                        {
                            roleUUID = roleUUID.replace("'", "''");
                        }
                        conditions.add("AC_REF_ROLE_ID IN " + "(\'" + roleUUID + "\')");
                    }
            );

            JCoFunction readTable = null;

            fields.add("PROFILE");
            fields.add("CONNECTOR");
            readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACPROFILE", conditions, fields, "$", new AppendConditionsWithCompositeLogicalOperationsStrategy());
            sapGRCConnectorService.executeFunction(jcoDestination, readTable);
            final Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(readTable);
            List<String> resultSet = sapGRCConnectorService.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");
            final int indexOfUserProfile = fieldNamesByOrder.get("PROFILE");
            final int indexOfUserSystem = fieldNamesByOrder.get("CONNECTOR");
            if (!Util.isEmpty(resultSet)) {
                profileDetails = new ArrayList<>();
                for (String row : resultSet) {
                    // The delimiter is escaped because $ is an end-of-input anchor in a regular
                    // expression. A row with two or more parts becomes SYS/PROFILE; a single-part
                    // row keeps only the profile, if one is present at its index.
                    String[] valueColumnArray = row.split("\\$");
                    if (valueColumnArray.length > 1) {
                        profileDetails.add(valueColumnArray[indexOfUserSystem].trim() + "/" + valueColumnArray[indexOfUserProfile].trim());
                    } else if (doesArrayContainValidValueForAttribute(valueColumnArray, indexOfUserProfile)) {
                        profileDetails.add(valueColumnArray[indexOfUserProfile].trim());
                    }
                }
            }
        }
        return profileDetails;
    }



    /**
     * Logger object.
     */



   /**
    * This API returns a list of child role details(role name and backend system pair) for the given role UUIDs
    * @param compositeRoleUUID : UUIDs of the roles for which role details needs to be fetched
    * @return list of child role details, or null if none were found
    * @throws ConnectorException : Exception thrown by RFC
    */
    private List<String> getChildRoleDetails(List<String> compositeRoleUUID) throws ConnectorException {

        // Returns system/role name pairs from GRACRLCONN for the given AC reference ids. The
        // result is null when no ids are given or no rows come back.
        List<String> associatedRolesName = null;
        List<String> conditions = new ArrayList<>();
        List<String> fields = new ArrayList<>();

        if(!Util.isEmpty(compositeRoleUUID)) {
            compositeRoleUUID.stream()
                    .filter(Objects::nonNull)
                    .forEach(roleUUID -> {
                        if (roleUUID.contains("'")) {
                            roleUUID = roleUUID.replace("'", "''");
                        }
                        conditions.add("AC_REF_ROLE_ID IN ('" + roleUUID + "')");
                    });
            fields.add("ROLE_NAME");
            fields.add("CONNECTOR");
            JCoFunction function_rfcReadTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination,"GRACRLCONN", conditions, fields, "$", new AppendConditionsWithCompositeLogicalOperationsStrategy());
            sapGRCConnectorService.executeFunction(jcoDestination, function_rfcReadTable);
            Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(function_rfcReadTable);
            List<String> resultSet = sapGRCConnectorService.getColumnValues(function_rfcReadTable, "DATA", "WA", "RFC_READ_TABLE");
            int indexOfRoleName = fieldNamesByOrder.get("ROLE_NAME");
            int indexOfUserSystem = fieldNamesByOrder.get("CONNECTOR");


            if(!Util.isEmpty(resultSet)){
                associatedRolesName = new ArrayList<>();
                for (String roleRelation : resultSet) {
                    String[] valueColumnArray = roleRelation.split("\\$");
                    if (valueColumnArray.length > 1) {
                        associatedRolesName.add(valueColumnArray[indexOfUserSystem].trim() + "/" + valueColumnArray[indexOfRoleName].trim());
                    } else if (doesArrayContainValidValueForAttribute(valueColumnArray, indexOfRoleName)){
                        associatedRolesName.add(valueColumnArray[indexOfRoleName].trim());
                    }
                }
            }
        }

        return associatedRolesName;
    }

    /**
     * This method gets business role relations based on the business role ID that is passed in.
     * @param businessRoleID : ID of business role for which we want child or parent role relations
     * @param jcoDestination : JCo Destination
     * @return a map containing all the role relations to business role
     * @throws ConnectorException : any exception thrown by the RFC API
     */
    private Map getBusinessRoleRelation(String businessRoleID, JCoDestination jcoDestination) throws ConnectorException {


        // Reads GRACROLERELAT for rows whose ROLEID1 is the given role, and groups ROLEID2 values
        // by relation type in a MultiValueMap. The result is null when there are no rows.
        List<String> conditions = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        fields.add("ROLEID1");
        fields.add("ROLEID2");
        fields.add("RELAT_TYPE");
        MultiValueMap<String, String> assocaitedRoleMap = null;

        if (businessRoleID.contains("'")) {
            businessRoleID = businessRoleID.replace("'", "''");
        }
        conditions.add("ROLEID1 = '" + businessRoleID + "'");

        JCoFunction function_rfcReadTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACROLERELAT", conditions, fields, "$", new SimplyAppendAllConditionsStrategy());
        sapGRCConnectorService.executeFunction(jcoDestination, function_rfcReadTable);

        Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(function_rfcReadTable);
        List<String> busRoleRelation = sapGRCConnectorService.getColumnValues(function_rfcReadTable, "DATA", "WA", "RFC_READ_TABLE");
        int indexOfRoleId2 = fieldNamesByOrder.get("ROLEID2");
        int indexOfRelatType = fieldNamesByOrder.get("RELAT_TYPE");
        if(!Util.isEmpty(busRoleRelation)){
            assocaitedRoleMap = new MultiValueMap<>();
            for (String roleRelation : busRoleRelation) {
                String roleTypeRelation = "";
                String[] valueColumnArray = roleRelation.split("\\$");
                // RELAT_TYPE is read only from rows with three or more parts. B1$R2$BP files R2
                // under BP. B1$R3$ splits into two parts, so its type stays empty and R3 is filed
                // under BO.
                if (valueColumnArray.length > 1) {
                    if (valueColumnArray.length > 2) {
                        roleTypeRelation = valueColumnArray[indexOfRelatType];
                    }
                    if ("BB".equalsIgnoreCase(roleTypeRelation) || "BP".equalsIgnoreCase(roleTypeRelation)) {
                        assocaitedRoleMap.put(valueColumnArray[indexOfRelatType], valueColumnArray[indexOfRoleId2]);
                    } else if(doesArrayContainValidValueForAttribute(valueColumnArray, indexOfRoleId2)){
                        assocaitedRoleMap.put("BO", valueColumnArray[indexOfRoleId2]);
                    }
                }

            }
        }
        return assocaitedRoleMap;
    }

    /**
     * This method gets composite role hierarchy for the composite role ID that is passed in.
     * If no composite role hierarchy exists, then we return null
     * If roles are found, then it creates a list of entries of form backEndSystem/childRoleName and returns it
     *
     * @param compositeRoleID : Composite role whose hierarchy needs to be fetched
     * @param jcoDestination :  JCo RFC Destination
     * @return : Returns the list of child roles
     * @throws ConnectorException : any exception thrown by the SAP GRC RFC query
     */
    @Override
    public List<String> getCOMHierarchy(String compositeRoleID, JCoDestination jcoDestination) throws ConnectorException {
        // Child ids come from GRACRLCOMPRL and are then resolved by ROLE_ID in GRACRLCONN. This
        // returns an empty list, not null, when children exist but none of them resolve.
        List<String> associatedChildRoles = null;
        List<String> associatedRolesUUID = getCompositeRoleRelation(compositeRoleID, jcoDestination);
        if (!Util.isEmpty(associatedRolesUUID)) {
            List<String> conditions = new ArrayList<>();
            List<String> fields = new ArrayList<>();
            associatedChildRoles = new ArrayList<>();
            associatedRolesUUID.stream()
                    .filter(Objects::nonNull)
                    .forEach(roleUUID -> {
                        if (roleUUID.contains("'")) {
                            roleUUID = roleUUID.replace("'", "''");
                        }
                        conditions.add("ROLE_ID IN ('" + roleUUID + "')");
                    });
            fields.add("ROLE_NAME");
            fields.add("CONNECTOR");
            JCoFunction function_rfcReadTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACRLCONN", conditions, fields, "$", new AppendConditionsWithCompositeLogicalOperationsStrategy());
            sapGRCConnectorService.executeFunction(jcoDestination, function_rfcReadTable);
            Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(function_rfcReadTable);
            List<String> resultSet = sapGRCConnectorService.getColumnValues(function_rfcReadTable, "DATA", "WA", "RFC_READ_TABLE");
            int indexOfRoleName = fieldNamesByOrder.get("ROLE_NAME");
            int indexOfUserSystem = fieldNamesByOrder.get("CONNECTOR");

            if(!Util.isEmpty(resultSet)){
                for (String roleRelation : resultSet) {
                    String[] valueColumnArray = roleRelation.split("\\$");
                    if (valueColumnArray.length > 1) {
                        associatedChildRoles.add(valueColumnArray[indexOfUserSystem].trim() + "/" + valueColumnArray[indexOfRoleName].trim());
                    } else if (doesArrayContainValidValueForAttribute(valueColumnArray, indexOfRoleName)){
                        associatedChildRoles.add(valueColumnArray[indexOfRoleName].trim());
                    }
                }
            }
        }

        return associatedChildRoles;
    }

    /**
     * This method gets composite role relation from GRC GRACRLCOMPRL table
     * If no relation exist, then we return null
     * If relations are found, then it returns a list of child role IDs
     *
     * @param compositeRoleID : Composite role ID whose hierarchy needs to be fetched
     * @param jcoDestination : JCo RFC destination
     * @return : returns a list of child role IDs
     * @throws ConnectorException : any exception thrown by the SAP GRC RFC query
     */
    private List<String> getCompositeRoleRelation(String compositeRoleID, JCoDestination jcoDestination) throws ConnectorException {

        // A single quoted condition on COMP_ROLEID is appended as written. Only rows long enough
        // to reach the CHILD_ROLEID column contribute.
        List<String> conditions = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        List<String> associatedRolesUUID = null;
        if (compositeRoleID.contains("'")) {
            compositeRoleID = compositeRoleID.replace("'", "''");
        }
        conditions.add("COMP_ROLEID = '" + compositeRoleID + "'");
        fields.add("COMP_ROLEID");
        fields.add("CHILD_ROLEID");

        JCoFunction function_rfcReadTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACRLCOMPRL", conditions, fields, "$", new SimplyAppendAllConditionsStrategy());
        sapGRCConnectorService.executeFunction(jcoDestination, function_rfcReadTable);

        Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(function_rfcReadTable);
        List<String> compositeRoleRelation = sapGRCConnectorService.getColumnValues(function_rfcReadTable, "DATA", "WA", "RFC_READ_TABLE");
        int indexOfChildRoleId = fieldNamesByOrder.get("CHILD_ROLEID");

        if(!Util.isEmpty(compositeRoleRelation)){
            associatedRolesUUID = new ArrayList<>();
            for (String row : compositeRoleRelation) {
                String[] values = row.split("\\$");
                if(values.length > indexOfChildRoleId) {
                    associatedRolesUUID.add(values[indexOfChildRoleId]);
                }
            }
        }
        return associatedRolesUUID;
    }


    /**
     * This API returns a map of attributes which contains additional role attributes
     * @param roleList role for which additional attribute needs to be fetched
     * @return map containing additional role attributes
     * @throws ConnectorException : any exception thrown by the SAP GRC RFC query
     */
    @Override
    public Map<String, Attributes<String, Object>> getAdditionalRoleDetails(List<Resource> roleList) throws ConnectorException {
        // Roles without a Role Name entry are skipped. The lambda variable userId holds a role
        // name. One ROLE_NAME IN condition is built per name and read from GRACROLE with a #
        // delimiter.
        Map<String, Attributes<String, Object>> roleDetails = new HashMap<>();
        List<String> conditions = new ArrayList<>();
        try {
            List<String> roleName = roleList.stream().filter(resource -> resource.containsKey("Role Name")).map(resource -> (String) resource.get("Role Name")).collect(Collectors.toList());
            roleName.stream().filter(Util::isNotNullOrEmpty).forEach(userId -> {
                if (userId.contains("'")) {
                    userId = userId.replace("'", "''");
                }
                conditions.add("ROLE_NAME IN ('" + userId + "')");
            });
            List<String> fields = new ArrayList<>();
            fields.add("BPROC");
            fields.add("BSUBPROC");
            fields.add("ROLE_STATUS");
            fields.add("ROLEID");
            fields.add("CONNECTOR_GRP");
            fields.add("ROLE_NAME");

            Instant start = Instant.now();
            JCoFunction function_rfcReadTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination,"GRACROLE", conditions, fields, "#", new AppendConditionsWithCompositeLogicalOperationsStrategy());
            try {
               sapGRCConnectorService.executeFunction(jcoDestination, function_rfcReadTable);
            } catch (ConnectorException ex) {
                // OPTION_NOT_VALID is replaced by a message about query length. The outer catch
                // rethrows that message, like NOT_AUTHORIZED, while other failures are logged and
                // an empty or partial map is returned.
                if (ex.getMessage().contains("OPTION_NOT_VALID")) {
                    throw new ConnectorException("RFC query exceeds allowed character length while execution. Please use BranoBex's function module '/SAILPOIN/SAIL_READ_TABLE'. Please refer documentation for more information.", ex);
                } else {
                    throw ex;
                }
            }
            Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(function_rfcReadTable);
            List<String> results = sapGRCConnectorService.getColumnValues(function_rfcReadTable,"DATA","WA", "RFC_READ_TABLE");
            log.debug(() -> "Time taken to fetch additional role details is: " + sapGRCConnectorService.getTimeDiff(start) + "ms" );
            if(!Util.isEmpty(results)){
                createMapOfAdditionalAttrs(roleDetails, results, fieldNamesByOrder);
            }
        }catch(ConnectorException e){
            log.warn(() -> "Exception while getting attribute details for roles", e);
            if (null != e.getMessage()) {
                if (e.getMessage().contains("NOT_AUTHORIZED") || e.getMessage().contains("RFC query exceeds allowed character length")) {
                    throw e;
                }
            }
        }
        return roleDetails;
    }


	/**
	 * Set by checkAdditionalAttributeConfiguration from the account schema.
	 * readUserDetailsStructure reads each BAPI attribute only when its flag is true.
	 */
	private boolean isSNCAttrPresent;
	private boolean isFuncAreaAttrPresent;
	private boolean isFunctionAttrPresent;
	private boolean isUserGroupsAttrPresent;
	/**
	 * Name of the custom function module, read only when some BAPI attribute is defined in the
	 * schema.
	 */
	private String customBAPIName;
	/**
	 * Counts the logged BAPI errors for the life of this provider, which caps the logging at three
	 * errors.
	 */
	private int customBAPIErrorMessageCount;
	private boolean isAliasAttrPresent;
	private boolean isLogonLangAttrPresent;
	private boolean isParameterAttrPresent;
	private boolean isPersonnelNoAttrPresent;
	private boolean isCompanyAttrPresent;
	
	
	/**
	 * This method parses the '#'-separated rows and adds their attributes to the role details map,
	 * keyed by "connector group/role name".
	 * @param roleDetails
	 * @param userRows
	 * @param fieldNamesByOrder
	 * @return
	 */
	private Map<String, Attributes<String, Object>> createMapOfAdditionalAttrs(
			Map<String, Attributes<String, Object>> roleDetails, 
			List<String> userRows, Map<String, Integer> fieldNamesByOrder) {
		// Indexes come from the field map, so the column order of the response does not matter.
		// Rows without a # are skipped.
		int indexOfBPROC = fieldNamesByOrder.get("BPROC").intValue();
		int indexOfBSUBPROC  = fieldNamesByOrder.get("BSUBPROC").intValue();
		int indexOfRoleStatus   = fieldNamesByOrder.get("ROLE_STATUS").intValue();
		int indexOfRoleId  = fieldNamesByOrder.get("ROLEID").intValue();
		int indexOfConnGRP   = fieldNamesByOrder.get("CONNECTOR_GRP").intValue();
		int indexOfRoleName = fieldNamesByOrder.get("ROLE_NAME").intValue();
		userRows.stream().filter(userRow -> userRow.contains("#")).
					forEach(result -> {
							String [] strAttr = result.split("#");
							int length = strAttr.length;
							Attributes<String, Object> resourceObjMap =	new Attributes<>();
							// Business Process is put on every parsed row. The other attributes
							// are put only when non-blank.
							resourceObjMap.put("Business Process", strAttr[indexOfBPROC].trim());
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfBSUBPROC)) {
								resourceObjMap.put("Sub Process", strAttr[indexOfBSUBPROC].trim());
							}
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfRoleStatus)) {
								resourceObjMap.put("Role Status", strAttr[indexOfRoleStatus].trim());
							}
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfRoleId)) {
								resourceObjMap.put("Role UUID", strAttr[indexOfRoleId].trim());
							}
							String landscape = null;
							String rolename = null;
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfConnGRP)) {
								landscape = strAttr[indexOfConnGRP].trim();
							}
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfRoleName)) {
								rolename = strAttr[indexOfRoleName].trim();
							}
							// Key is landscape/role name. A missing part appears as the text null,
							// as in null/R1, following Java string concatenation.
							String rolekey = landscape+"/"+rolename;
							roleDetails.put(rolekey, resourceObjMap);
					});	
					return roleDetails;
	}
	
	/**
	 * Returns map of user-multiple details from additonal BAPI
	 */
	public Map<String, Map<String, Object>> getUserDetailsFromBAPI(String userID) {
		// Calls the custom BAPI for one user and returns a one-entry map, or an empty map when
		// there are no attributes or the call fails.
		Map<String, Map<String, Object>> userAdditionalDetails = new HashMap<>();
		try {
			JCoFunction getDetail = sapGRCConnectorService.getFunction(this.jcoDestination, customBAPIName);
			getDetail.getImportParameterList().setValue("USER_ID", userID);
			Instant start = Instant.now();
			sapGRCConnectorService.executeFunction(jcoDestination, getDetail);
			log.debug(()-> "Time taken to execute custom BAPI + " + customBAPIName + " is "
					+ sapGRCConnectorService.getTimeDiff(start) + " ms.");
			JCoTable userDetails = getDetail.getExportParameterList().getTable("Z_USER_DETAILS_TABLE");
			Map<String, Object> userAdditionalAttr = readUserDetailsStructure(userDetails);
			if (!Util.isEmpty(userAdditionalAttr)) {
				userAdditionalDetails.put(userID, userAdditionalAttr);
			}
			getDetail.getExportParameterList().getTable("ET_MESSAGE");
		} catch (ConnectorException e) {
			String message = e.getMessage();
			// Missing RFC authorization is not logged; other errors are logged at most three times
			if((!Util.isNotNullOrEmpty(message) || !message.contains("No RFC authorization")) && customBAPIErrorMessageCount++ < 3) {
				log.error(()->"Exception occured while reading user additional details.", e);
			}
		}
		return userAdditionalDetails;
	}
	
	/**
	 * This method reads the user details stucture of the table.
	 * @param userDetails
	 */
	private Map<String, Object> readUserDetailsStructure(JCoTable userDetails) {
		// Each table row carries one system's detail structure. Group assignments accumulate over
		// all rows, with the newer row's groups first. Single-valued attributes and Parameters are
		// overwritten by later rows.
		Attributes<String, Object> userAdditionalAttr = new Attributes<>();
		for(int row=0;row<userDetails.getNumRows(); row++) {
			userDetails.setRow(row);
			JCoStructure userSystemDetails = userDetails.getStructure("Z_GRAC_S_USER_DETAIL");
			if (isUserGroupsAttrPresent) {
				List<String> userGroups = readGroupsData(userSystemDetails, userDetails.getString("SYSTEM"));
				if (!Util.isEmpty(userGroups)) {
					// The earlier rows' groups are appended to the current row's list before it is
					// stored, so the stored list holds every row seen so far.
					if (userAdditionalAttr.containsKey("User Group Assignments")) {
						userGroups.addAll((List<String>)userAdditionalAttr.get("User Group Assignments"));
					}
					userAdditionalAttr.put("User Group Assignments", userGroups);
				}
			}
			if (isSNCAttrPresent) {
				String sncName = readDataFromUserDetailsStructure(userSystemDetails, "SNC", "PNAME");
				if (!Util.isEmpty(sncName)) {
					userAdditionalAttr.put("SNC Name", sncName); 
				}
			}
			if (isFuncAreaAttrPresent) {
				String funcArea = readDataFromUserDetailsStructure(userSystemDetails, "IS_ADDITIONAL_DATA", "FUNCTIONAL_AREA");
				if (!Util.isEmpty(funcArea)) {
					userAdditionalAttr.put("Functional Area", funcArea); 
				}
			}
			if (isFunctionAttrPresent) {
				String function = readDataFromUserDetailsStructure(userSystemDetails, "ADDRESS", "FUNCTION");
				if (!Util.isEmpty(function)) {
					userAdditionalAttr.put("Function", function); 
				}
			}
			if (isAliasAttrPresent) {
				String alias = readDataFromUserDetailsStructure(userSystemDetails, "ALIAS0", "USERALIAS");
				if (!Util.isEmpty(alias)) {
					userAdditionalAttr.put("Alias", alias); 
				}
			}
			if (isLogonLangAttrPresent) {
				String logonLang = readDataFromUserDetailsStructure(userSystemDetails, "DEFAULTS", "LANGU");
				if (!Util.isEmpty(logonLang)) {
					userAdditionalAttr.put("Logon Language", logonLang); 
				}
			}
			if (isParameterAttrPresent) {
				List<String>  parameters = readParametersData(userSystemDetails);
				if (!Util.isEmpty(parameters)) {
					userAdditionalAttr.put("Parameters", parameters); 
				}
			}
			if (isPersonnelNoAttrPresent) {
				String personnelNo = readDataFromUserDetailsStructure(userSystemDetails, "ADDRESS", "PERS_NO");
				if (!Util.isEmpty(personnelNo)) {
					userAdditionalAttr.put("Personnel Number", personnelNo); 
				}
			}
			if (isCompanyAttrPresent) {
				String company = readDataFromUserDetailsStructure(userSystemDetails, "COMPANY", "COMPANY");
				if (!Util.isEmpty(company)) {
					userAdditionalAttr.put("Company", company); 
				}
			}
		}
		return userAdditionalAttr;
	}
	
	
	/**
	 * This method reads the parameters data
	 * @param userDetails
	 * @return
	 */
	private List<String> readParametersData(JCoStructure userDetails) {
		// Each PARAMETER1 row becomes PARID=PARVA, for example X=Y. The result is an empty list
		// when the table has no rows, and null only when the table itself is null.
		List<String> parameter1 = null;
		JCoTable parameterTab = userDetails.getTable("PARAMETER1");
		if (null != parameterTab) {
			parameter1 =  new ArrayList<>();
			for(int row=0; row<parameterTab.getNumRows(); row++) {
				parameterTab.setRow(row);
				parameter1.add(parameterTab.getString("PARID") + "=" + parameterTab.getString("PARVA"));
			}
		}
		return parameter1;
	}
	
	
	/**
	 * This method checks whether additional attributes are configured.
	 * @throws SchemaNotDefinedException
	 */
	private void checkAdditionalAttributeConfiguration() throws SchemaNotDefinedException {
		// Uses the account schema fetched from the service, not the schema field. When that lookup
		// returns null, every flag keeps its false default.
		Schema schema = sapGRCConnectorService.getSchema("account");
		if (null != schema) {
			this.isSNCAttrPresent = null != schema.getAttributeDefinition("SNC Name");
			this.isFuncAreaAttrPresent = null != schema.getAttributeDefinition("Functional Area");
			this.isFunctionAttrPresent = null != schema.getAttributeDefinition("Function");
			this.isUserGroupsAttrPresent = null != schema.getAttributeDefinition("User Group Assignments");
			this.isAliasAttrPresent = null != schema.getAttributeDefinition("Alias");
			this.isLogonLangAttrPresent = null != schema.getAttributeDefinition("Logon Language");
			this.isParameterAttrPresent = null != schema.getAttributeDefinition("Parameters");
			this.isPersonnelNoAttrPresent = null != schema.getAttributeDefinition("Personnel Number");
			this.isCompanyAttrPresent = null != schema.getAttributeDefinition("Company");
			this.isAdditionAttrPresent = (isSNCAttrPresent || isFuncAreaAttrPresent || isFunctionAttrPresent || 
					isUserGroupsAttrPresent || isAliasAttrPresent || isLogonLangAttrPresent || 
					isParameterAttrPresent || isPersonnelNoAttrPresent || isCompanyAttrPresent);
		}
		
	}
	
	/**
	 * Returns groups data
	 * @param userDetails
	 * @param system
	 * @return
	 */
	public List<String> readGroupsData(JCoStructure userDetails, String system) {
		// Each GROUPS row becomes system/group, so groups from several systems stay apart in one
		// list.
		List<String> userGroups = null;
		JCoTable groupData = userDetails.getTable("GROUPS");
		if (null != groupData) {
			userGroups = new ArrayList<>();
			for(int row=0; row<groupData.getNumRows(); row++) {
				groupData.setRow(row);
				userGroups.add(system + "/" + groupData.getString("USER_GROUP"));
			}
		}
		return userGroups;
	}
	
	/**
	 * Returns structure field value 
	 * @param userDetails
	 * @param structureName
	 * @param fieldName
	 * @return
	 */
	private String readDataFromUserDetailsStructure(JCoStructure userDetails, String structureName, String fieldName) {
		// Reads one field of a named substructure of the per-system detail structure.
		String fieldValue = null;
		JCoStructure fieldStructure = userDetails.getStructure(structureName);
		fieldValue = fieldStructure.getString(fieldName);
		return fieldValue;
	}

	/**
	 * Puts each user's value of a multi-valued attribute into the user's details.
	 */
	private void prepareMultiValuedAttributes(final Map<String, Object> userDetails, final Map<String, Map<String, Object>> usersRODetails,
			final String attributeName) {
		// Stores the whole value collection under the attribute name, for users already in the
		// details map. Other ids are ignored.
		userDetails.forEach((key, value) -> {
			if (usersRODetails.containsKey(key)) {
				usersRODetails.get(key).put(attributeName, value);
			}
		});
	}

	/**
	 * Builds the basic details of each GRACUSER row, keyed by the trimmed user id.
	 */
	private Map<String, Attributes<String, Object>> buildUserDetails(List<String> userDetails, Map<String, Integer> fieldNamesByOrder) {
		// Rows without a slash or a usable user id are dropped. A later row for the same trimmed
		// id replaces the earlier one.
		Map<String, Attributes<String, Object>> usersRODetails = new HashMap<>();
		if (!Util.isEmpty(userDetails)) {
			userDetails.stream().filter(userRow -> userRow.contains("/")).forEach(user -> {
				Attributes<String, Object> userDetailsMap = createBasicUserDetails(fieldNamesByOrder, user);
				if (userDetailsMap.get("User ID") != null) {
					usersRODetails.put((String) userDetailsMap.get("User ID"), userDetailsMap);
				}
			});
		}
		return usersRODetails;
	}

	/**
	 * Reads user id, system, name, email and phone from one GRACUSER row and
	 * notes the system as the user's master system.
	 */
	private Attributes<String, Object> createBasicUserDetails(Map<String, Integer> fieldNamesByOrder, String user) {
		// Attributes missing from the schema are skipped, and a missing column index is tolerated
		// here. USER_ID is unboxed directly, so it must be in the field map.
		String[] strAttr = user.split("/");
		Attributes<String, Object> userDetailsMap = new Attributes<>();
		String[][] columns = { { "CONNECTOR", "System" }, { "FIRST_NAME", "First Name" }, { "LAST_NAME", "Last Name" },
				{ "EMAIL", "Email" }, { "PHONE", "Phone" } };
		for (String[] column : columns) {
			Integer index = fieldNamesByOrder.get(column[0]);
			if (null != index && schema.getAttributeDefinition(column[1]) != null
					&& doesArrayContainValidValueForAttribute(strAttr, index)) {
				userDetailsMap.put(column[1], strAttr[index].trim());
			}
		}
		int indexOfUserId = fieldNamesByOrder.get("USER_ID");
		if (doesArrayContainValidValueForAttribute(strAttr, indexOfUserId)) {
			String userId = strAttr[indexOfUserId].trim();
			userDetailsMap.put("User ID", userId);
			int indexOfSystem = fieldNamesByOrder.get("CONNECTOR");
			if (doesArrayContainValidValueForAttribute(strAttr, indexOfSystem)) {
				// The system is recorded as the master system even when the schema has no System
				// attribute. The User Type check in buildUserOtherDetailsMap, however, needs
				// System in the details.
				masterSystemMap.put(userId, strAttr[indexOfSystem].trim());
			}
		}
		return userDetailsMap;
	}

	private boolean doesArrayContainValidValueForAttribute(String[] attributeValues, int indexOfAttributeValue) {
		// True only when the index is inside the split array and the trimmed value is non-empty.
		// Every parser uses it to tolerate the trailing blanks that split drops.
		return attributeValues.length > indexOfAttributeValue && Util.isNotNullOrEmpty(attributeValues[indexOfAttributeValue].trim());
	}

	/**
	 * Builds user id -> Manager ID and Department.
	 */
	private Map<String, Attributes<String, Object>> buildDepartmentManagerMap(List<String> userDetails, Map<String, Integer> fieldNamesByOrder) {
		// Rows without a usable user id are skipped. A user with neither value still gets an empty
		// map, which adds nothing when it is merged.
		Map<String, Attributes<String, Object>> usersRODetails = new HashMap<>();
		final int indexOfUserId = fieldNamesByOrder.get("USER_ID");
		final int indexOfManagerId = fieldNamesByOrder.get("MANAGER_ID");
		final int indexOfDepartment = fieldNamesByOrder.get("DEPARTMENT");
		userDetails.stream().filter(userRow -> userRow.contains("/")).forEach(user -> {
			String[] strAttr = user.split("/");
			if (!doesArrayContainValidValueForAttribute(strAttr, indexOfUserId)) {
				return;
			}
			Attributes<String, Object> userDetailsMap = new Attributes<>();
			if (doesArrayContainValidValueForAttribute(strAttr, indexOfManagerId)) {
				userDetailsMap.put("Manager ID", strAttr[indexOfManagerId].trim());
			}
			if (doesArrayContainValidValueForAttribute(strAttr, indexOfDepartment)) {
				userDetailsMap.put("Department", strAttr[indexOfDepartment].trim());
			}
			usersRODetails.put(strAttr[indexOfUserId].trim(), userDetailsMap);
		});
		return usersRODetails;
	}

	/**
	 * Builds user id -> roles: "system/role" for a direct role; for a role
	 * given through a business role, "B-role" and the business role id.
	 */
	private Map<String, Object> buildUserRoleMap(List<String> userDetails, Map<String, Integer> fieldNamesByOrder) {
		// Rows missing a user, system or role are skipped. If the columns come back in the
		// requested order, U1/SYS/R1/B1 gives U1 the entries B-R1 and B1, records R1 and B1 for
		// buildRoleDetails, and adds B1 only once per user. U1/SYS/R2/ loses its empty last part
		// and gives SYS/R2.
		Map<String, Object> userDetailsMap = new MultiValueMap<String, Object>();
		final int indexOfUserId = fieldNamesByOrder.get("USER_ID");
		final int indexOfUserSystem = fieldNamesByOrder.get("CONNECTOR");
		final int indexOfRoleId = fieldNamesByOrder.get("ROLE_ID");
		final int indexOfBusinessRoleId = fieldNamesByOrder.get("BUS_ROLEID");
		userDetails.stream().filter(userRow -> userRow.contains("/")).forEach(user -> {
			String[] strAttr = user.split("/");
			if (!doesArrayContainValidValueForAttribute(strAttr, indexOfUserId)
					|| !doesArrayContainValidValueForAttribute(strAttr, indexOfUserSystem)
					|| !doesArrayContainValidValueForAttribute(strAttr, indexOfRoleId)) {
				return;
			}
			String userId = strAttr[indexOfUserId].trim();
			String roleId = strAttr[indexOfRoleId].trim();
			if (doesArrayContainValidValueForAttribute(strAttr, indexOfBusinessRoleId)) {
				String businessRoleId = strAttr[indexOfBusinessRoleId].trim();
				userDetailsMap.put(userId, "B-" + roleId);
				roleListInExecution.add(roleId);
				if (!((List<?>) userDetailsMap.get(userId)).contains(businessRoleId)) {
					userDetailsMap.put(userId, businessRoleId);
					businessRoleListInExecution.add(businessRoleId);
				}
			} else if (!Pattern.matches(pattern, roleId)) {
				String role = strAttr[indexOfUserSystem].trim() + "/" + roleId;
				userDetailsMap.put(userId, role);
				roleListInExecution.add(role);
			}
		});
		return userDetailsMap;
	}
}
