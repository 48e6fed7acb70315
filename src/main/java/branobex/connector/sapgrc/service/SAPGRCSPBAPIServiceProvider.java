/*
 * Reads SAP GRC users, roles and profiles through a configurable SP BAPI function module and turns
 * them into account resource objects, and also answers role lookups such as UUIDs, names and
 * business or composite hierarchies. The main path is getUserDetails. It splits the requested ids
 * into buckets and builds a map keyed by lowercased user id from GRACUSER. It then merges in
 * per-system details, manager and department, filtered roles and profiles, and custom BAPI
 * attributes, in that order. Only users returned by the basic-details query are kept, because each
 * later merge touches existing keys only. Role metadata lives in caches owned by the connector
 * service; buildUserRoleMap queues role ids into two instance lists and buildRoleDetails turns
 * those into cache entries, so the role query must run before the role filtering. The constructor
 * reads the filters and schema flags once, and the per-call counter chunkNum limits timing logs to
 * the first call.
 */
package branobex.connector.sapgrc.service;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.util.Map;
import branobex.connector.SchemaNotDefinedException;
import com.sap.conn.jco.JCoDestination;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang3.StringUtils;
import branobex.connector.AbstractConnector;
import branobex.connector.ConnectorException;
import branobex.connector.sapgrc.dto.Role;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import org.apache.commons.collections4.MultiMap;
import branobex.connector.sap.tables.conditions.ConditionQueryForGetUserRoles;
import branobex.connector.sap.tables.conditions.SimpleConditionQueryForSPBAPI;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import java.util.Collection;
import java.util.regex.Pattern;
import branobex.connector.sap.tables.conditions.ConditionQueryForRoleUUID;
import branobex.connector.sap.tables.conditions.ConditionQueryStrategyForSPBAPI;
import branobex.object.Attributes;
import com.sap.conn.jco.JCoParameterList;
import connector.sdk.webservices.resource.Resource;
import branobex.connector.sapgrc.SAPGRCConnectorConstants;

/**
 * SAPGRC service provider class for providing implementation for FM call.
 */
/**
 * This class implements <code> SAPGRCFMServiceProvider </code> to fetch the user and role details 
 * from the SAPGRC system.
 */
/*
 * SPBAPI logic implementation to fetch the data from SAP GRC system
 */

@SuppressWarnings("java:S1874")
public class SAPGRCSPBAPIServiceProvider implements SAPGRCFMServiceProvider {


  /**
   * Service that runs the table queries and function calls used here; it also owns the role
   * caches, the AC-ref mapping and the server timestamp that this provider reads and fills.
   */
  private SAPGRCConnectorService sapGRCConnectorService;
  /**
   * Name of the function module that getUserDetailsFromBAPI calls once per user.
   * prepareCustomBAPIAttributes reads it only when the account schema defines an additional
   * attribute, so otherwise it stays null unless the setter is used.
   */
  private String customBAPIName;

  /**
   * Reads the role filters, the debug profile pattern and the custom BAPI settings of the
   * application; values read through the custom function module are joined by the GRC delimiter.
   */
  public SAPGRCSPBAPIServiceProvider(Schema schema, SAPGRCConnectorService sapGRCConnectorService,
      JCoDestination jcoDestination) {
    this.schema = schema;
    this.sapGRCConnectorService = sapGRCConnectorService;
    this.jcoDestination = jcoDestination;
    // The same delimiter is used to split SP BAPI result rows and to join system and role into one
    // entry, so both sides must agree.
    this.grcDelimiter = SAPGRCConnectorConstants.GRC_RFC_DELIMITER;
    // These three filters are comma-separated lists; getUserDetails splits them for every
    // operation except GetObject.
    this.roleTypeFilterConf = sapGRCConnectorService.getStringAttribute("roleTypeFilter");
    this.businessProcessFilterConf = sapGRCConnectorService.getStringAttribute("businessProcessFilter");
    this.subProcessFilterConf = sapGRCConnectorService.getStringAttribute("subProcessFilter");
    // When true, composite-looking role entries with no cached role details are dropped from a
    // user's roles and logged as invalid.
    this.skipBlankAcRefIdRoles = sapGRCConnectorService.getBooleanAttribute("skipBlankAcRefIdRoles");
    // buildUserRoleMap hands this value to Pattern.matches, which does not accept a null regex, so
    // a missing setting is replaced on the next line.
    this.pattern = Util.otos(sapGRCConnectorService.getStringAttribute("debugProfileFilter"));
    this.pattern = null == this.pattern ? "" : this.pattern;
    // These collections are created up front so that later removeIf, clear and isEmpty calls need
    // no null checks.
    this.roleListInExecution = new ArrayList<>();
    this.businessRoleListInExecution = new ArrayList<>();
    this.masterSystemMap = new HashMap<>();
    this.userStatusProcessor = new SAPGRCUserStatusProcessor();
    // Called last because it reads the account schema through the service and may switch off the
    // custom BAPI path if no BAPI name is configured.
    prepareCustomBAPIAttributes();
  }

  public String getCustomBAPIName() {
    return customBAPIName;
  }

  public void setCustomBAPIName(String customBAPIName) {
    this.customBAPIName = customBAPIName;
  }

  public boolean isSNCAttrPresent() {
    return isSNCAttrPresent;
  }

  /**
   * The presence flags can be changed after construction; readUserDetailsStructure reads them anew
   * for each BAPI result row.
   */
  public void setSNCAttrPresent(boolean isSNCAttrPresent) {
    this.isSNCAttrPresent = isSNCAttrPresent;
  }

  public boolean isFuncAreaAttrPresent() {
    return isFuncAreaAttrPresent;
  }

  public void setFuncAreaAttrPresent(boolean isFuncAreaAttrPresent) {
    this.isFuncAreaAttrPresent = isFuncAreaAttrPresent;
  }

  public boolean isFunctionAttrPresent() {
    return isFunctionAttrPresent;
  }

  public void setFunctionAttrPresent(boolean isFunctionAttrPresent) {
    this.isFunctionAttrPresent = isFunctionAttrPresent;
  }

  public boolean isUserGroupsAttrPresent() {
    return isUserGroupsAttrPresent;
  }

  public void setUserGroupsAttrPresent(boolean isUserGroupsAttrPresent) {
    this.isUserGroupsAttrPresent = isUserGroupsAttrPresent;
  }

  /**
   * Checks the additional attribute configuration and reads the custom BAPI name when additional
   * attributes are present.
   */
  private void prepareCustomBAPIAttributes() {
    // Sets every attribute flag and isAdditionAttrPresent from the account schema before the BAPI
    // name is checked below.
    try {
      checkAdditionalAttributeConfiguration();
    } catch (SchemaNotDefinedException e) {
      // A schema failure leaves all flags at their default false, so no custom BAPI call happens
      // for any user.
      log.error(() -> "Error while gettting schme attribute defintion.", e);
    }

    // The BAPI name is read only when at least one of the nine additional attributes is in the
    // schema; clearing the flag below makes getUserDetails skip the per-user loop entirely.
    if (isAdditionAttrPresent) {
      customBAPIName = this.sapGRCConnectorService.getStringAttribute("customBapiName");
      if (Util.isEmpty(customBAPIName)) {
        // No custom BAPI name configured, so additional attributes are not fetched
        log.warn(() -> "Custom BAPI key customBapiName is not configured.");
        isAdditionAttrPresent = false;
      }
    }
  }

  /**
   * Merges only users already present in userDetails, and new values overwrite keys with the same
   * name. Example: userDetails {jdoe:{System:S1}} and current {jdoe:{Department:D1}, x:{...}} give
   * {jdoe:{System:S1, Department:D1}}, and x is dropped.
   */
  private void appendUsersDetails(Map<String, Map<String, Object>> userDetails,
      Map<String, Map<String, Object>> currentUserDetails) {
    currentUserDetails.forEach((key, value) -> {
      if (userDetails.containsKey(key)) {
        userDetails.get(key).putAll(value);
      }
    });

  }




    private Schema schema;
    private JCoDestination jcoDestination;
    private String roleTypeFilterConf;
    private boolean skipBlankAcRefIdRoles;
    /**
     * Incremented at the start of each getUserDetails call on this instance; the query helpers log
     * their timings only while it equals 1, that is, during the first chunk.
     */
    private int chunkNum;
    // Business or Sub process filter
    private String businessProcessFilterConf;
    private String subProcessFilterConf;
    // Whether additional attributes are read through a custom BAPI
    private Map<String, String> masterSystemMap;
    /**
     * Passed to String.split, so it is applied as a regular expression, and also used to join
     * system and role or group values.
     */
    private String grcDelimiter;

    @Override
    public List<ResourceObject> getUserDetails(List<String> userIds, String operation) throws ConnectorException {
        List<ResourceObject> roList = new ArrayList<>();
        Instant start = Instant.now();
        // Incremented before any query, so the first call sees 1 and its timings are logged.
        chunkNum++;

        // clear access and role cache
        if (sapGRCConnectorService.getRoleDetails() != null && sapGRCConnectorService.getRoleDetails().size() > 1000) {
            sapGRCConnectorService.getRoleDetails().clear();
        }

        // Same bound for the AC-ref-to-role mapping at 2000 entries; populateRoleOtherDetails can
        // only enrich roles whose AC ref id is found in this mapping.
        if (sapGRCConnectorService.getAcRefRoleIdMapping() != null && sapGRCConnectorService.getAcRefRoleIdMapping().size() > 2000) {
            sapGRCConnectorService.getAcRefRoleIdMapping().clear();
        }

        // Hash Map to hold User IDs and the User Details
        Map<String, Map<String, Object>> userDetails = new HashMap<>();
        List<List<String>> conditionsPartitioned = new ArrayList<>();
        List<List<String>> conditionsPartitionedForBasicDetails = new ArrayList<>();

        List<String> conditions;
        List<String> conditionsForBasicDetails;

        conditions = new ArrayList<>();
        conditionsForBasicDetails = new ArrayList<>();

        try {
            // Get server date time in TS format and store to memory
            if (sapGRCConnectorService.getServerDateTS() == null) {
                sapGRCConnectorService.getServerDateTime(jcoDestination);
            }
        } catch (ConnectorException e) {
            log.error(() -> "Error while getting server timestamp. Terminating aggregation. ", e);
            throw e;
        }

        // remove blank users from list and add user id to basic and other user details list for in query.
        userIds.stream().filter(Util::isNotNullOrEmpty).forEach(userId -> {
            conditions.add(userId);
            conditionsForBasicDetails.add(userId);
            conditions.add(userId.toUpperCase());
            conditions.add(userId.toLowerCase());
        });
        // remove duplicate user and log
        List<String> finalConditions = conditions.stream().distinct().collect(Collectors.toList());
        log.debug(() -> "Number of users sent for IN query " + finalConditions.size());
        // Both lists are split into buckets sized by the service's configured bucket size, and
        // each bucket is sent as one condition group.
        conditionsPartitioned = Util.partition(finalConditions, sapGRCConnectorService.getBucketSize());
        conditionsPartitionedForBasicDetails = Util.partition(conditionsForBasicDetails, sapGRCConnectorService.getBucketSize());
        // This map decides which users exist, because every later merge only updates keys created
        // here; an exception from this query ends the call.
        userDetails.putAll(getUserBasicDetails(conditionsPartitionedForBasicDetails));

        log.info(() -> "********** No of Userdetails for getUserBasicDetails() : " + userDetails.size());

        // Failures in this query are only logged, so users keep their basic details without
        // per-system attributes.
        getUserOtherDetails(conditionsPartitioned, userDetails);
        log.info(() -> "********** No of Userdetails for getUserOtherDetails() : " + userDetails.size());

        // Cleared once the status calculation inside getUserOtherDetails has used it;
        // buildUserDetails replaces it on the next call.
        if (null != masterSystemMap) {
            masterSystemMap.clear();
        }

        // Manager and department details are populated only if either field is available in schema
        if (schema.getAttributeDefinition("Department") != null || schema.getAttributeDefinition("Manager ID") != null) {
            Map<String, Map<String, Object>> managerMap = getManagerDeptDetails(conditionsPartitioned);
            // Append manager details to User details
            appendUsersDetails(userDetails, managerMap);
            log.info(() -> "********** No of Userdetails for appendUsersDetails() : " + userDetails.size());
        }

        // Role schema is populated only if Roles field is available in schema
        if (schema.getAttributeDefinition("Roles") != null) {
            // finalAccessMap and iterateMap receive the same role and profile entries; the loop
            // walks iterateMap while it replaces entries of finalAccessMap.
            MultiValueMap<String, Object> finalAccessMap = new MultiValueMap<>();
            MultiValueMap<String, Object> iterateMap = new MultiValueMap<>();

            // An exception from the role query propagates, unlike one from the profile query
            // below, which is only logged; each query gets its own copy of the bucket list.
            Map<String, Object> roleAccessMap = getUserRoles(new ArrayList<>(conditionsPartitioned));
            log.info(() -> "********** No of Userdetails for getUserRoles() : " + userDetails.size());

            if (!Util.isEmpty(roleAccessMap)) {
                finalAccessMap.putAll(roleAccessMap);
            }

            Map<String, Object> profileAccessMap = getUserProfiles(new ArrayList<>(conditionsPartitioned));

            if (!Util.isEmpty(profileAccessMap)) {
                finalAccessMap.putAll(profileAccessMap);
            }

            log.info(() -> "********** No of Userdetails for getUserProfiles() : " + userDetails.size());
            // The filters stay null for GetObject, so a single-account fetch returns every role
            // and profile unfiltered.
            List<String> roleTypeFilter = null;
            List<String> businessProcessFilter = null;
            List<String> subProcesseFilter = null;
            if (!"GetObject".equals(operation)) {
                // Values are split on commas without trimming, so each entry must match exactly.
                // Example: "COM,SIN" gives [COM, SIN], while "COM, SIN" gives [COM, " SIN"].
                roleTypeFilter = Util.isNotNullOrEmpty(roleTypeFilterConf) ? Arrays.asList(roleTypeFilterConf.split(",")) : null;

                businessProcessFilter = Util.isNotNullOrEmpty(businessProcessFilterConf) ? Arrays.asList(businessProcessFilterConf.split(",")) : null;
                subProcesseFilter = Util.isNotNullOrEmpty(subProcessFilterConf) ? Arrays.asList(subProcessFilterConf.split(",")) : null;
            }

            // Must follow getUserRoles, because buildUserRoleMap queued the role and business role
            // ids that this step turns into the cache entries the loop below reads.
            buildRoleDetails();
            if (!Util.isEmpty(finalAccessMap)) {
                iterateMap.putAll(finalAccessMap);
            }

            // Populate all the roles for the users to User details
            List<String> finalConditions3 = roleTypeFilter;
            List<String> finalConditions1 = businessProcessFilter;
            List<String> finalConditions2 = subProcesseFilter;

            iterateMap.forEach((key, value) -> {

                List<String> roleList = null;
                List<String> invalidRoleIdsList = new ArrayList<>();
                // Roles are read from roleAccessMap, not from the loop value, which also holds the
                // user's profiles.
                List<String> listOfRoles = (List<String>) roleAccessMap.get(key);

                if (value != null && !Util.isEmpty(listOfRoles)) {
                    // The copy is what gets edited, so removals below do not disturb the loop over
                    // listOfRoles.
                    roleList = new ArrayList<>(listOfRoles);

                    for (String role : listOfRoles) {
                        // Three-column rows were stored as system, delimiter, role name, so for
                        // those the part after the delimiter is the cache key. Example:
                        // SYS1<d>Z_ROLE gives roleId Z_ROLE; a bare business role id is kept whole
                        // and not treated as composite.
                        boolean isCompRole = role.contains(grcDelimiter);
                        String[] separatedRoles = role.split(grcDelimiter);
                        String roleId = role;
                        if (separatedRoles.length > 1) {
                            roleId = isCompRole ? separatedRoles[1] : role;
                        }

                        // A B- entry is a role reached through a business role. The prefixed form
                        // is removed from the output, and its bare name is then treated as a
                        // composite candidate. Example: B-Z_ROLE is dropped and Z_ROLE becomes
                        // roleId.
                        if (StringUtils.startsWith(role, "B-")) {
                            roleList.remove(role);
                            role = StringUtils.removeStart(role, "B-");
                            isCompRole = true;
                            roleId = role;
                        }

                        // For a cached role of type COM, every entry that contains one of its
                        // child ids as a substring is removed, so the user keeps the composite
                        // instead of its children.
                        if (isCompRole && sapGRCConnectorService.getRoleDetails().containsKey(roleId)) {
                            String roleType = sapGRCConnectorService.getRoleDetails().get(roleId).getType();
                            if (Util.isNotNullOrEmpty(roleType) && roleType.equalsIgnoreCase("COM")) {
                                List<String> cRoles = sapGRCConnectorService.getRoleDetails().get(roleId).getChildRoles();
                                for (String cRole : cRoles) {
                                    roleList.removeIf(str -> str.contains(cRole));
                                }
                            }
                        } else if (isCompRole && skipBlankAcRefIdRoles) {
                            roleList.remove(role);
                            invalidRoleIdsList.add(role);
                        }
                        boolean shouldBeRemoved = false;

                        // empty filter will have all roles so not removing.
                        // But if filter is configured that may or may not contain business role
                        if (!Util.isEmpty(finalConditions3) && ((sapGRCConnectorService.getRoleDetails().get(roleId) == null
                                && !finalConditions3.contains("BUS")) || (sapGRCConnectorService.getRoleDetails().get(roleId) != null
                                && !finalConditions3.contains(sapGRCConnectorService.getRoleDetails().get(roleId).getType())))) {

                            shouldBeRemoved = true;
                        }

                        Role roleOfGRC = sapGRCConnectorService.getRoleDetails().get(roleId);
                        // The process filters are checked only if the type filter kept the role,
                        // and an uncached role never passes a configured process filter.
                        if (!shouldBeRemoved && !Util.isEmpty(finalConditions1) && (null == roleOfGRC || !finalConditions1.contains(roleOfGRC.getBusinessProcess()))) {
                            shouldBeRemoved = true;
                        }
                        if (!shouldBeRemoved && !Util.isEmpty(finalConditions2) && (null == roleOfGRC || !finalConditions2.contains(roleOfGRC.getSubProcess()))) {
                            shouldBeRemoved = true;
                        }

                        // List.remove drops only the first equal entry from the copy.
                        if (shouldBeRemoved) roleList.remove(role);
                    }

                    if (!Util.isEmpty(invalidRoleIdsList)) {
                        log.debug(() -> "Skipping roles due to invalid data." + "Skipped role ids: "
                                + invalidRoleIdsList + " for user id " + key);
                    }

                }

                // profile
                if (!Util.isEmpty(profileAccessMap)) {
                    List<String> profiles = (List<String>) profileAccessMap.get(key);
                    if (!Util.isEmpty(profiles) && (Util.isEmpty(finalConditions3) || (!Util.isEmpty(finalConditions3) && (finalConditions3.contains("PRF"))))) {
                        if (null == roleList) {
                            roleList = new ArrayList<>();
                        }
                        roleList.addAll(profiles);
                    }
                }

                // remove existing key and replace with customized key values
                finalAccessMap.remove(key);
                finalAccessMap.put(key, roleList);
                // Roles is set only for users from the basic-details map; roleList is null when
                // the user had no kept roles and no allowed profiles.
                if (userDetails.containsKey(key)) {
                    userDetails.get(key).put("Roles", roleList);
                }
            });
        }

        // for custom schema attr using bapi
        if (isAdditionAttrPresent) {
            log.debug(() -> "Additional attribute and configuration for custom bapi present.");
            // The custom function module is called once per non-empty id as given, not per case
            // variant; it returns its result keyed by lowercased id, which matches userDetails.
            userIds.stream().filter(Util::isNotNullOrEmpty).forEach(userId -> {
                Map<String, Map<String, Object>> userDetailsBAPI = getUserDetailsFromBAPI(userId);
                appendUsersDetails(userDetails, userDetailsBAPI);
            });

            log.info(() -> "********** No of Userdetails for getUserDetailsFromBAPI() : " + userDetails.size());
        }

        if (!Util.isEmpty(userDetails)) {
            // Null entries are skipped, and each remaining attribute map becomes a ResourceObject
            // shaped by the schema.
            userDetails.values().stream().filter(Objects::nonNull).forEach(userRODetail -> roList.add(AbstractConnector.defaultTransformObject(schema, userRODetail)));
        }

        log.debug(() -> "Time taken to fetch and return user details of " + roList.size() + " resource object for chunk " + chunkNum + " is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
        log.info(() -> "************ RO List prepared : Size :  " + (null != roList ? roList.size() : 0));

        // log all ids in final ro list
        if (!Util.isEmpty(roList)) {
            // Collects every identity for one info log line.
            StringBuilder allUserIds = new StringBuilder();
            for (ResourceObject ro : roList) {
                allUserIds.append(ro.getIdentity()).append(",");
            }

            // Remove the trailing comma
            allUserIds.setLength(allUserIds.length() - 1);
            // A non-empty roList means at least one comma was appended, so the shortened length
            // never goes below zero.
            log.info(() -> "************ USER IDs in FINAL RO LIST : " + allUserIds.toString());
        }

        return roList;
    }

    /**
     * This method is responsible for building role details
     * @throws ConnectorException
     */
    private void buildRoleDetails() throws ConnectorException {
        // Order matters: ids already cached are removed from the pending lists first. Then
        // GRACRLCONN rows create roles and AC-ref mappings, GRACROLE adds types and processes to
        // those roles and then to business roles, and finally child roles are attached to every
        // COM role.
        excludeCachedRoleFromRoleList(sapGRCConnectorService.getRoleDetails());
        // Consumes roleListInExecution and clears it, so each chunk queries only its own roles.
        populateAccountRoleRefIdMapping();
        // Looks up every cached role by its AC ref id, including roles cached in earlier chunks.
        populateRoleOtherDetails(sapGRCConnectorService.getRoleDetails());
        populateBUSRoleOtherDetails(sapGRCConnectorService.getRoleDetails());
        // The two child-role passes both append to the same child lists of the cached roles.
        populateChildRolesComposite(sapGRCConnectorService.getRoleDetails());
        populateChildRolesCompositeCUA(sapGRCConnectorService.getRoleDetails());
    }

    /**
     * This method removes role already present from current execution list
     * @param roleDetails
     */
    private void excludeCachedRoleFromRoleList(Map<String, Role> roleDetails) {
        // Ids are removed only when they exactly equal a cache key, so later queries skip roles
        // fetched in earlier chunks.
        roleListInExecution.removeIf(e -> roleDetails.containsKey(e));
        businessRoleListInExecution.removeIf(e -> roleDetails.containsKey(e));
    }

    private void populateChildRolesCompositeCUA(Map<String, Role> roleDetails) {
        // Same as populateChildRolesComposite, but reads parent and child ids from the CUA
        // relation table.
        populateChildRoles(roleDetails, "GRACRLCUARELAT", "ROLEID1", "ROLEID2");
    }

    private void populateChildRolesComposite(Map<String, Role> roleDetails) {
        populateChildRoles(roleDetails, "GRACRLCOMPRL", "COMP_ROLEID", "CHILD_ROLEID");
    }

    /**
     * Adds to each composite role of the cache its child roles, read from the
     * given relation table (parent column, child column).
     */
    private void populateChildRoles(Map<String, Role> roleDetails, String tableName, String parentField, String childField) {
        // Only cached roles of type COM are queried; with none in the cache the method returns
        // without calling SAP.
        List<String> conditions = new ArrayList<>();
        roleDetails.forEach((key, value) -> {
            if (null != value && "COM".equalsIgnoreCase(value.getType())) {
                conditions.add(value.getRoleId());
            }
        });
        if (Util.isEmpty(conditions)) {
            return;
        }
        try {
            Instant start = Instant.now();
            // Each result row holds the parent id and the child id joined by the delimiter, in the
            // order of the two fields.
            List<String> childRoles = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, tableName,
                    Util.partition(conditions, sapGRCConnectorService.getBucketSize()), Arrays.asList(parentField, childField),
                    grcDelimiter, sapGRCConnectorService.getSpBapiName(), "?? in &&", parentField,
                    new SimpleConditionQueryForSPBAPI());
            if (chunkNum == 1) {
                log.debug(() -> "Time taken to fetch child roles from " + tableName + " is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }
            if (!Util.isEmpty(childRoles)) {
                for (String row : childRoles) {
                    String[] valueColumnArray = row.split(grcDelimiter);
                    // A row is used only if it has two columns and its trimmed parent is a cached
                    // role. Example: "C1<d> R1 " adds R1 to the children of C1; child ids are
                    // appended without deduplication on each call.
                    if (valueColumnArray.length > 1 && null != roleDetails.get(valueColumnArray[0].trim())) {
                        roleDetails.get(valueColumnArray[0].trim()).getChildRoles().add(valueColumnArray[1].trim());
                    }
                }
            }
        } catch (ConnectorException e) {
            // A failure is logged and leaves the child lists as they were, so aggregation
            // continues without composite pruning for this table.
            log.warn(() -> "Error while getting child role mappings from " + tableName + ".", e);
        }
    }

    /**
     * Reads the basic details of the users from GRACUSER.
     * @param conditions user ids in buckets
     * @return Map of user info
     */
    private Map<String, Attributes<String, Object>> getUserBasicDetails(List<List<String>> conditions) throws ConnectorException {
        Map<String, Attributes<String, Object>> userBasicDetails = new HashMap<>();
        try {
            Instant start = Instant.now();
            // The columns come back in the listed order, and buildUserDetails reads index 0 as the
            // user id, 1 as the system, and 2 to 6 as first name, last name, email, phone and
            // personnel number.
            List<String> usersBasicDetails = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACUSER",
                    conditions, Arrays.asList("USER_ID", "CONNECTOR", "FIRST_NAME", "LAST_NAME", "EMAIL", "PHONE", "PERSONNELNO"),
                    grcDelimiter, sapGRCConnectorService.getSpBapiName(), "?? in &&", "USER_ID", new SimpleConditionQueryForSPBAPI());
            if (chunkNum == 1) {
                log.debug(() -> "Time taken to fetch basic user details is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }
            if (!Util.isEmpty(usersBasicDetails)) {
                // Null rows are removed from the list returned by the service before parsing.
                usersBasicDetails.removeIf(user -> user == null);
                userBasicDetails.putAll(buildUserDetails(usersBasicDetails));
            } else {
                log.warn(() -> "No user basic details found.");
            }
        } catch (ConnectorException e) {
            log.warn(() -> "Error while getting user basic details.", e);
            // Rethrown because, without basic details, getUserDetails has no users to fill.
            throw e;
        }
        log.debug(() -> "User basic details: " + userBasicDetails);
        return userBasicDetails;
    }

    /**
     * Reads the per-system details of the users from GRACUSERCONN.
     * @param conditions user ids in buckets
     * @param usersRODetails details of the users, filled in place
     */
    private void getUserOtherDetails(List<List<String>> conditions, Map<String, Map<String, Object>> usersRODetails) {
        try {
            Instant start = Instant.now();
            // The column order fixes the indexes that buildUserOtherDetailsMap parses: 2 user
            // group, 3 user type, 4 valid from, 5 inactive flag, 6 valid to.
            List<String> userOtherDetails = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACUSERCONN",
                    conditions, Arrays.asList("USER_ID", "CONNECTOR", "USER_GROUP", "USER_TYPE", "VALID_FROM", "INACTIVE", "VALID_TO"),
                    grcDelimiter, sapGRCConnectorService.getSpBapiName(), "?? in &&", "USER_ID", new SimpleConditionQueryForSPBAPI());
            if (chunkNum == 1) {
                log.debug(() -> "Time taken to fetch user other details is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }
            if (!Util.isEmpty(userOtherDetails)) {
                userOtherDetails.removeIf(user -> user == null);
                // Fills usersRODetails in place and reads masterSystemMap, which buildUserDetails
                // built earlier in the same call.
                buildUserOtherDetailsMap(userOtherDetails, usersRODetails);
            }
        } catch (ConnectorException e) {
            // Logged only; callers keep basic details without group, type, validity or status.
            log.warn(() -> "Error while getting user other details.", e);
        }
    }


    /**
     * Instance of logging
     */

    /**
     * Holds instance of SAPGRCConnectorService
     */

    /**
     * Instance of SAPGRCUserStatusProcessor class
     */
    private SAPGRCUserStatusProcessor userStatusProcessor;

    /**
     * Schema for the connector
     */

    /**
     * Instance of JCoDestination
     */

    /**
     * Chunk number
     */

    /**
     * Map of userId and master system name
     */

    /**
     * SAPGRC connector delimiter for SPBAPI version to show the sub values
     * together using the delimiter
     */

    /**
     * Get user's manager, department details.
     *
     * @param conditions List of userIds
     * @return Map of user id and Map
     */
    private Map<String, Map<String, Object>> getManagerDeptDetails(final List<List<String>> conditions) {
        Map<String, Map<String, Object>> userManagerDeptDetails = new HashMap<>();

        List<String> fields = new ArrayList<>();

        fields.add("USER_ID");
        fields.add("MANAGER_ID");
        fields.add("DEPARTMENT");

        // Same bucketed list query as the basic details; result rows are user id, manager id and
        // department.
        String listQuery = "?? in &&";
        String listConditionField = "USER_ID";

        try {
            Instant start = Instant.now();
            List<String> result = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination,
                    "GRACUSER", conditions, fields, grcDelimiter, sapGRCConnectorService.getSpBapiName(),
                    listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());

            if (chunkNum == 1) {
                log.debug(() -> "Time taken to fetch user manager details is : "
                        + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }

            if (!Util.isEmpty(result)) {
                userManagerDeptDetails.putAll(buildDepartmentManagerMap(result));
            }
        } catch (ConnectorException e) {
            // A failure yields an empty map, so the users simply get no manager or department.
            log.warn(() -> "Error while getting user Department/Manager details.", e);
        }

        return userManagerDeptDetails;
    }

    /**
     * Get roles assigned to a user.
     *
     * @param conditions List of userIds
     * @return Return roles assigned to a user, Map of userId and roles
     */
    private Map<String, Object> getUserRoles(final List<List<String>> conditions) throws ConnectorException {
        MultiMap userRolesDetails = new MultiValueMap();

        List<String> fields = new ArrayList<>();

        fields.add("USER_ID");
        fields.add("CONNECTOR");
        fields.add("ROLE_ID");
        fields.add("BUS_ROLEID");

        // This query uses a three-part template, and the stored server timestamp is passed where
        // the other queries pass a column name, for ConditionQueryForGetUserRoles to use.
        String listQuery = "?? in && AND ?? LE && AND ?? GE &&";
        String listConditionField = sapGRCConnectorService.getServerDateTS();

        try {
            Instant start = Instant.now();
            List<String> result = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination,
                    "GRACUSERROLE", conditions, fields, grcDelimiter,
                    sapGRCConnectorService.getSpBapiName(), listQuery, listConditionField,
                    new ConditionQueryForGetUserRoles());

            if (chunkNum == 1) {
                log.debug(() -> "Time taken to fetch user roles details is : "
                        + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }

            if (!Util.isEmpty(result)) {
                // buildUserRoleMap also queues role and business role ids into the instance lists
                // that buildRoleDetails consumes later.
                Map<String, Object> userDetailsMap = buildUserRoleMap(result);
                if (!Util.isEmpty(userDetailsMap)) {
                    userRolesDetails.putAll(userDetailsMap);
                }
            }

        } catch (ConnectorException e) {
            log.warn(() -> "Error while getting roles assigned to a user.", e);
            // Rethrown, so a role query failure stops getUserDetails.
            throw e;
        }

        return userRolesDetails;
    }

    /**
     * Get profiles assigned to a user.
     *
     * @param conditions List of userIds
     * @return Return profiles assigned to a user
     */
    private Map<String, Object> getUserProfiles(final List<List<String>> conditions) {
        MultiMap userRolesDetails = new MultiValueMap();

        List<String> fields = new ArrayList<>();

        fields.add("USER_ID");
        fields.add("CONNECTOR");
        fields.add("PROFILE");

        String listQuery = "?? in &&";
        String listConditionField = "USER_ID";

        try {
            Instant start = Instant.now();
            List<String> result = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination,
                    "GRACUSERPROFILE", conditions, fields, grcDelimiter,
                    sapGRCConnectorService.getSpBapiName(), listQuery, listConditionField,
                    new SimpleConditionQueryForSPBAPI());

            if (chunkNum == 1) {
                log.debug(() -> "Time taken to fetch user profile details is : "
                        + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }

            if (!Util.isEmpty(result)) {
                // Profiles are parsed by the same method, so a three-column row becomes system,
                // delimiter, profile, is queued in roleListInExecution, and is also dropped if it
                // matches the debug profile pattern.
                Map<String, Object> userDetailsMap = buildUserRoleMap(result);
                if (!Util.isEmpty(userDetailsMap)) {
                    userRolesDetails.putAll(userDetailsMap);
                }
            }
        } catch (ConnectorException e) {
            // Only logged, so users keep their roles without profiles.
            log.warn(() -> "Error while getting profiles assigned to a user.", e);
        }

        return userRolesDetails;
    }

    /**
     * Construct the Map of userId and user other details
     *
     * @param userDetails      User details
     * @param usersRODetails   Map of userRoDetails
     */
    private void buildUserOtherDetailsMap(final List<String> userDetails,
                                          final Map<String, Map<String, Object>> usersRODetails) {
        // One multi-value map per attribute gathers the values from all system rows of a user,
        // keyed by the lowercased id.
        MultiValueMap userGroup = new MultiValueMap();
        MultiValueMap userType = new MultiValueMap();
        MultiValueMap userValidTo = new MultiValueMap();
        MultiValueMap userValidFrom = new MultiValueMap();
        MultiValueMap userStatus = new MultiValueMap();

        /* List will be used to process status data and calculate overall user status */
        List<UserStatusOnSystem> usersStatusOnAllSystems = new ArrayList<>();

        if (!Util.isEmpty(userDetails)) {


            // Rows without the delimiter are skipped.
            userDetails.stream().filter(userRow -> userRow.contains(grcDelimiter)).forEach(user -> {
                String[] strAttr = user.split(grcDelimiter);
                int length = strAttr.length;

                String userId = null;
                // Ids starting with whitespace keep it and others are trimmed, matching the keys
                // built in buildUserDetails.
                if (isStartingWithWhitespace(strAttr[0])) {
                    userId = strAttr[0];
                } else {
                    userId = strAttr[0].trim();
                }

                String userIdKey = userId.toLowerCase();
                // User Group is stored as system, delimiter, group, e.g. SYS1<d>ADMINS, so groups
                // from different systems stay apart.
                String systemName = strAttr[1].trim();
                if (schema.getAttributeDefinition("User Group") != null) {
                    if (length >= 3 && Util.isNotNullOrEmpty(strAttr[2].trim())) {
                        userGroup.put(userIdKey, systemName + grcDelimiter + strAttr[2].trim());
                    }
                }

                if (schema.getAttributeDefinition("User Type") != null) {
                    // User Type is taken only from the row whose system equals, ignoring case, the
                    // System attribute from GRACUSER, so it also needs System in the schema.
                    if (usersRODetails.get(userIdKey) != null
                            && usersRODetails.get(userIdKey).get("System") != null) {
                        if (usersRODetails.get(userIdKey).get("System").toString().equalsIgnoreCase(systemName)) {
                            if (length >= 4 && Util.isNotNullOrEmpty(strAttr[3].trim())) {
                                userType.put(userIdKey, strAttr[3].trim());
                            }
                        }
                    }
                }

                if (schema.getAttributeDefinition("Valid From") != null) {
                    // Valid From is stored as system/value, skipping blank values and 00000000.
                    if (length >= 5 && Util.isNotNullOrEmpty(strAttr[4].trim()) && !"00000000"
                            .equalsIgnoreCase(strAttr[4].trim())) {
                        userValidFrom.put(userIdKey, systemName + "/" + strAttr[4].trim());
                    }
                }

                if (schema.getAttributeDefinition("Status") != null) {
                    if (length >= 6) {
                        UserStatusOnSystem.Status status = UserStatusOnSystem.Status.Active;
                        // Any non-blank INACTIVE column marks that system as inactive; a blank
                        // column means active.
                        if (Util.isNotNullOrEmpty(strAttr[5].trim())) {
                            status = UserStatusOnSystem.Status.Inactive;
                        }

                        // The master system lookup uses userId rather than the lowercased key,
                        // because masterSystemMap keys keep the original case.
                        String masterSystemName = !Util.isEmpty(masterSystemMap) ? masterSystemMap.get(userId) : null;
                        boolean isMasterSystem = Util.nullSafeEq(systemName, masterSystemName);

                        UserStatusOnSystem userStatusOnSys = new UserStatusOnSystem(userIdKey, new UserStatusOnSystem.System(systemName,
                                isMasterSystem), status);

                        // Every status row joins the list for the overall decision, including rows
                        // whose system name is blank.
                        usersStatusOnAllSystems.add(userStatusOnSys);
                        if (Util.isNotNullOrEmpty(systemName)) {
                            // The displayed value is the system name and the status text joined by
                            // the delimiter.
                            userStatus.put(userIdKey, userStatusOnSys.getSystem().getName() + grcDelimiter + userStatusOnSys.getStatus().toString());
                        } else {
                            UserStatusOnSystem.Status loggableStatus = status;
                            log.warn(() -> String.format("Null or empty system name: %s found for userId %s: whose status is %s. "
                                    + "Not adding this invalid system name to the status attribute though using it for status calculation since the provisioning "
                                    + "request has been acted upon. Master system for user is %s: ", systemName, userIdKey, loggableStatus, masterSystemName));
                        }
                    }
                }

                if (schema.getAttributeDefinition("Valid To") != null) {
                    // Valid To follows the same rules as Valid From, using column 6.
                    if (length >= 7 && Util.isNotNullOrEmpty(strAttr[6].trim()) && !"00000000"
                            .equalsIgnoreCase(strAttr[6].trim())) {
                        userValidTo.put(userIdKey, systemName + "/" + strAttr[6].trim());
                    }
                }

            });

            // Each attribute is written only to users already present in usersRODetails.
            if (!Util.isEmpty(userGroup)) {
                prepareMultiValuedAttributes(userGroup, usersRODetails, "User Group");
            }

            if (!Util.isEmpty(userType)) {
                prepareMultiValuedAttributes(userType, usersRODetails, "User Type");
            }

            if (!Util.isEmpty(userValidFrom)) {
                prepareMultiValuedAttributes(userValidFrom, usersRODetails, "Valid From");
            }

            if (!Util.isEmpty(userValidTo)) {
                prepareMultiValuedAttributes(userValidTo, usersRODetails, "Valid To");
            }

            if (!Util.isEmpty(userStatus)) {
                prepareMultiValuedAttributes(userStatus, usersRODetails, "Status");

                // For every known user, the processor decides from that user's per-system statuses
                // whether the account is disabled; only a true result sets IIQDisabled, otherwise
                // the key stays absent. This runs only if at least one status value was collected.
                for (String userIdKey : usersRODetails.keySet()) {

                Map<String, Object> userSpecificDetails = usersRODetails.get(userIdKey);
                boolean isUserAccountDisabled = userStatusProcessor.isUserAccountDisabled(usersStatusOnAllSystems.stream()
                        .filter(statusOnSystem -> statusOnSystem.getUserId().equals(userIdKey)).collect(Collectors.toList()));
                if (isUserAccountDisabled) {
                    userSpecificDetails.put("IIQDisabled", true);
                }
                }
            }
        }
    }

    /**
     * Prepare multi valued attributes
     *
     * @param userDetails Map of userIds and value
     * @param usersRODetails Main Map
     * @param attributeName Multivalued attribute name
     */
    private void prepareMultiValuedAttributes(final Map<String, Object> userDetails, final Map<String, Map<String, Object>> usersRODetails,
                                              final String attributeName) {

        // The value written is the multi-value map's collection for that user, and ids missing
        // from usersRODetails are ignored.
        userDetails.forEach((key, value) -> {
            if (usersRODetails.containsKey(key)) {
                Map<String, Object> userSpecificDetails = usersRODetails.get(key);
                userSpecificDetails.put(attributeName, value);
            }
        });
    }


	/**
	 * Logger
	 */

	/**
	 * Explicit dependency on SAP GRC connector service
	 */
	
	/**
	 * Schema passed from the connector attributed to build the account object
	 */

	/**
	 * Role name pattern
	 */
	private String pattern;

	/**
	 * master system name to identify the system where the user has entitlement
	 */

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

	/**
	 * This method builds the user map which would be passed to connector framework for account aggregation
	 * @param userDetails fetched from SAP GRC
	 * @return {@code Map<String, Attributes<String, Object>>} user details
	 */
	private Map<String, Attributes<String, Object>> buildUserDetails(List<String> userDetails) {

		// Keyed by the lowercased id; each row yields a fresh attribute map.
		Map<String, Attributes<String, Object>> usersRODetails = new HashMap<>();
		if (!Util.isEmpty(userDetails)) {
			// Replaced rather than cleared on every call, so it holds only the users of the
			// current chunk.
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
				
				// Leading whitespace is kept in both key and User ID. Example: " jdoe" stays "
				// jdoe", while "JDoe " gives key jdoe and User ID JDoe.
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
		// Only the first character is checked: " ab" gives true, "ab " gives false, and null or
		// empty gives false.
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

		// A MultiValueMap, so repeated puts for one user build up a list of that user's entries.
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
					
					// A fourth column is a business role id. The role is stored with a B- prefix,
					// and its bare name is queued for the AC-ref lookup. Example:
					// jdoe<d>SYS1<d>Z_R<d>B1 gives B-Z_R and B1 for jdoe. The debug profile
					// pattern is not applied in this branch.
					userDetailsMap.put(userId,"B-"+roleName);					
				    roleListInExecution.add(roleName);
					
					// To avoid duplicate parent/business role
					if(! userDetailsMap.containsKey(userId) || 
							!((List)userDetailsMap.get(userId)).contains(strAttr[3].trim())) {
						
						// The business role id is added only once per user, and is queued for
						// populateBUSRoleOtherDetails.
						userDetailsMap.put(userId,strAttr[3].trim());
						businessRoleListInExecution.add(strAttr[3].trim());
					}
					
				} else if (length == 3 && Util.isNotNullOrEmpty(userSystem) && 
						Util.isNotNullOrEmpty(roleName) && !Pattern.matches(pattern,roleName)) { 
					// A three-column row becomes system, delimiter, role, unless the role name
					// fully matches the debug profile pattern. Example: with pattern Z_DBG.* the
					// role Z_DBG_01 is skipped.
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

		// The single condition list is wrapped as one bucket, and connectorGrp, a column name and
		// value joined by #, is passed in place of a plain condition field.
		String listQuery = "?? EQ && AND ?? EQ &&";
		
		List<List<String>> conditionPartitioned = new ArrayList<>();
		conditionPartitioned.add(conditions);

		// Uses # as the row delimiter, so the single selected column comes back unsplit.
		results = querySAPTableToFetchRoleDetails(destination, tablename, conditionPartitioned, fields, "#", listQuery,
				connectorGrp, new ConditionQueryForRoleUUID());

		// Only the first row is used; null means no match or a tolerated parsing error.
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

		// Builds the SP BAPI call here instead of through the service helper, so parsing errors
		// can be tolerated. The table name, delimiter, one LIST_QUERY line and one SEL_COLUMN row
		// per field are set before the strategy fills LIST_CONDITIONS.
		JCoFunction readTable = sapGRCConnectorService.
				getFunction(destination, sapGRCConnectorService.getSpBapiName());

		List<String> results = null;
		try {

			/*
			 * Table Name
			 *
			 */
			if (!Util.isNullOrEmpty(tablename)) {
				// The table name goes into the IM_TAB_DTLS structure, and a blank name leaves it
				// unset.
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
				// The whole template is sent as one LINE row.
				listQueryTable.appendRow();
				listQueryTable.setValue("LINE", listQuery);
			}

			/*
			 * Fields
			 *
			 */
			if (!Util.isEmpty(fields)) {
				// setValue(0, ...) writes the first column of each new row; fields are sent in
				// iteration order, which fixes the column order of the result lines.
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

			// The function is run through the service, and result lines are read from the LINE
			// column of SAIL_DATA.
			sapGRCConnectorService.executeFunction(destination, readTable);
			results = sapGRCConnectorService.getColumnValuesForSPBAPI(readTable, "SAIL_DATA", "LINE",
					sapGRCConnectorService.getSpBapiName());

		} catch (Exception e) {

			// A dynamic-entry parsing error from SAP is only logged and makes the method return
			// null; any other failure is wrapped with the table name added to the message.
			if (e.getMessage().contains("error has occurred while parsing a dynamic entry")) {
				log.warn(() -> "Parsing error while fetching role details from " + tablename, e);

			} else {
				throw new ConnectorException(e.getMessage() + "SAP TABLE QUERIED:" + tablename, e);
			}

		}
		// An empty result is returned as null, so callers test for null rather than for an empty
		// list.
		return (!Util.isEmpty(results)) ? results : null;
	}

	/**
	 * This method sets the options table
	 * 
	 * @param conditions
	 * @param readTable
	 */
	private void setOptionsTable(List<String> conditions, JCoFunction readTable) {

		// Writes condition strings into the OPTIONS table; each condition after the first is split
		// over two rows.
		JCoTable optionsTable = readTable.getTableParameterList().getTable("OPTIONS");

		for (int i = 0; i < conditions.size(); i++) {

			String query = conditions.get(i);
			optionsTable.appendRow();
			String fqQuery = null;

			if (i > 0) {

				// Example: a later condition "A IN (x)" gives the rows " OR A IN" and " (x)", and
				// "B = 1" gives " AND B" and " = 1"; the first condition is written as is.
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

	


private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCSPBAPIServiceProvider.class);

	
	
	
	/**
	 * roleListInExecution : hold the role IDs which are being fetched in current execution from SAP
	 */
	
	/**
	 * businessRoleListInExecution : hold the business role IDs which are being fetched in current execution from SAP
	 */
	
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
		// One part means a bare role id looked up in GRACROLE by ROLEID. Two or more parts mean
		// system, delimiter, id, looked up in GRACRLCONN by ROLE_ID, and the system is returned
		// too.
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
				// Only the first name is used; this branch has no fallback, so ROLE_NAME may be
				// missing from the map.
				roleMap.put("ROLE_NAME", results.get(0));
			}
		}else if(str.length >1) {
				String system =str[0];
				uuid = str[1];
				conditions.add(uuid);
				conditionsPartitioned.add(conditions);
				String listConditionField="ROLE_ID";
			// Uses # as the delimiter, unlike the first branch, and only the name column is
			// selected.
			List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACRLCONN", conditionsPartitioned, fields, "#", sapGRCConnectorService.getSpBapiName(), listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());
			if(!Util.isEmpty(results)) {
				roleMap.put("ROLE_NAME", results.get(0));
			}else{
				// No name found: the UUID is used as the role name
				roleMap.put("ROLE_NAME", uuid);
			}
				roleMap.put("System", system);	
		}

		// UUID is always put; it is null only when the split yields no parts.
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
		
		// GRACROLE is queried by the AC ref id of every cached role, not by the role id.
		roleDetails.forEach((k, v) -> {
			conditions.add(v.getRoleAccRefId());
		});
		// Fixed buckets of 300 ids, independent of the configured bucket size; each bucket is a
		// separate call.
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
							// The first column is an AC ref id, mapped back to the role id through
							// the service mapping; a role id not in the cache is only logged.
							String roleId = sapGRCConnectorService.getAcRefRoleIdMapping().get(arr[0]);
							if(!Util.isEmpty(roleDetails)) {
								Role role = roleDetails.get(roleId);
								if(null != role) {
									// The type is always set, and the process and sub-process only
									// when present. Example: R1<d>COM<d>FIN sets type COM and
									// process FIN and leaves the sub-process unchanged.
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

		// The business role ids came from buildUserRoleMap, minus those
		// excludeCachedRoleFromRoleList found cached.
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
						// A new Role is stored under its GRACROLE id, replacing any entry with
						// that id; this is how business roles enter the cache without an AC-ref
						// mapping.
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

		// Same fixed 300-id buckets as the other cache loaders.
		List<List<String>> roleBucket = Util.partition(roleListInExecution, 300);  // query in partitions of 300 ids
		for(List<String> roleList: roleBucket) {
			conditions = new ArrayList<String>();
			for(String role : roleList)	{
				String[] str = role.split(grcDelimiter);
				// Three-column entries are system, delimiter, role and contribute the role part;
				// business-path entries are already bare role names.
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


			// BUS roles use the given Role UUID if present; otherwise ROLEID is looked up in
			// GRACROLE by role name within the landscape, sent as CONNECTOR_GRP#landscape.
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
		// Null when nothing matched, when the type was PRF or PDP, or when a non-authorization
		// error was swallowed.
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
			// Reads the relations of the role grouped as BB, BP and BO, then resolves business
			// roles to names, profiles to connector, delimiter, profile, and other children to
			// connector, delimiter, role name, added in that order.
			Map <String, List<String>> associatedChildRoleMap= getBusinessRoleRelation( roleID, jcoDestination);

			// Returns null when the role has no relations, and an empty list when relations exist
			// but nothing resolves.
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
			// Logged and rethrown, so callers see the original ConnectorException.
			log.warn(()-> "Exception occured while getting business role hierarchy.");
			throw e;
		}
			return associatedChildRoles;
	}	







	private List<String> getAssociatedBusinessRoleDetails(List<String> businessRoleIds) throws ConnectorException {

		List <String> businessRolesDetails = null;
		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		final String listQuery = "?? in &&";
		final String listConditionField = "ROLEID";

		if(!Util.isEmpty(businessRoleIds)) {
			// Null ids are skipped, and the rest are queried in buckets of the configured size.
			businessRoleIds.stream().filter(Objects::nonNull).forEach(roleUUID -> {
				conditions.add(roleUUID);
			});
			fields.add("ROLE_NAME");

			final List<List<String>> conditionsPartitioned = Util.partition(conditions,this.sapGRCConnectorService.getBucketSize());
			final Instant start = Instant.now();
			// Only ROLE_NAME is selected, so each row is a name and is not split.
			final List<String> resultSet = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACROLE",
					conditionsPartitioned, fields, "$", this.sapGRCConnectorService.getSpBapiName(),
					listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());

			if(this.chunkNum==1)
				log.debug(() -> {
					return "Time taken to fetch associated business role details is : "+this.sapGRCConnectorService.getTimeDiff(start)+"ms";
				});

			if(!Util.isEmpty(resultSet)) {
				businessRolesDetails =  new ArrayList<>();
				for(final String row : resultSet) {
					businessRolesDetails.add(row.trim());
				}
			}
		}
		// Null when no ids were given or nothing was found.
		return businessRolesDetails;
	}

	private List<String> getAssociatedProfileDetails(List<String> profileRoleIds) throws ConnectorException {

		List <String> profileDetails = null;
		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		final String listQuery = "?? in &&";
		// The child ids from the relation table are matched against AC_REF_ROLE_ID in GRACPROFILE.
		final String listConditionField = "AC_REF_ROLE_ID";

		if(!Util.isEmpty(profileRoleIds)) {
			profileRoleIds.stream().filter(Objects::nonNull).forEach(roleUUID -> {
				conditions.add(roleUUID);
			});
			fields.add("PROFILE");
			fields.add("CONNECTOR");

			final List<List<String>> conditionsPartitioned = Util.partition(conditions,this.sapGRCConnectorService.getBucketSize());

			final List<String> resultSet = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACPROFILE",
					conditionsPartitioned, fields, grcDelimiter, this.sapGRCConnectorService.getSpBapiName(),
					listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());

			if(!Util.isEmpty(resultSet)) {
				profileDetails = new ArrayList<>();
				for(final String row : resultSet) {
					// Rows come back as PROFILE<delimiter>CONNECTOR; stored as CONNECTOR<delimiter>PROFILE
					final String[] valueColumnArray = row.split(grcDelimiter);
					// A one-column row is added with only its trimmed value.
					if ( valueColumnArray.length > 1)
						profileDetails.add(valueColumnArray[1].trim()+ grcDelimiter +valueColumnArray[0].trim());
					else
						profileDetails.add(valueColumnArray[0].trim());
				}
			}
		}
		return profileDetails;
	}

	private List<String> getChildRoleDetails(List<String> roleIds) throws ConnectorException {

		List <String> roleDetails = null;
		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		final String listQuery = "?? in &&";
		// Other children are matched against AC_REF_ROLE_ID in GRACRLCONN.
		final String listConditionFields = "AC_REF_ROLE_ID";

		if(!Util.isEmpty(roleIds)) {
			roleIds.stream().filter(Objects::nonNull).forEach(roleUUID -> {
				conditions.add(roleUUID);
			});
			fields.add("ROLE_NAME");
			fields.add("CONNECTOR");

			final List<List<String>> conditionsPartitioned = Util.partition(conditions,this.sapGRCConnectorService.getBucketSize());

			final List<String> resultSet = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACRLCONN",
					conditionsPartitioned, fields, "$", this.sapGRCConnectorService.getSpBapiName(),
					listQuery, listConditionFields, new SimpleConditionQueryForSPBAPI());

			if(!Util.isEmpty(resultSet)) {
				roleDetails = new ArrayList<>();
				for(final String roleRelation : resultSet) {
					// The pattern escapes $, a regex metacharacter, to match the $ delimiter
					// passed to the query; rows become connector, delimiter, role name.
					final String[]  valueColumnArray = roleRelation.split("\\$");
					if ( valueColumnArray.length > 1)
						roleDetails.add(valueColumnArray[1].trim()+ grcDelimiter +valueColumnArray[0].trim());
					else
						roleDetails.add(valueColumnArray[0].trim());
				}
			}
		}		
		return roleDetails;
	}

	@SuppressWarnings("unchecked")
	private Map getBusinessRoleRelation(String roleID, JCoDestination jcoDestination) throws ConnectorException {

		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		// Rows are parent, child and relation type joined by $.
		fields.add("ROLEID1");
		fields.add("ROLEID2");
		fields.add("RELAT_TYPE");
		final String listQuery = "?? in &&";
		final String listConditionField = "ROLEID1";
		Map<String,Object> assocaitedRoleMap = null;

		conditions.add(roleID);

		final List<List<String>> conditionsPartitioned = new ArrayList<>();
		conditionsPartitioned.add(conditions);

		final List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination,
				"GRACROLERELAT",conditionsPartitioned,fields, "$",
				this.sapGRCConnectorService.getSpBapiName(), listQuery,listConditionField,
				new SimpleConditionQueryForSPBAPI());

		if(!Util.isEmpty(results)) {
			assocaitedRoleMap	= new MultiValueMap<>();
			for(final String roleRelation : results) {
				String roleTypeRelation = "";
				final String[]  valueColumnArray = roleRelation.split("\\$");
				// Example: R1$C1$BB puts C1 under BB, and R1$C2 with no type puts C2 under BO; the
				// result is null when nothing is found.
				if ( valueColumnArray.length > 1) {
					if(valueColumnArray.length > 2)
						roleTypeRelation = valueColumnArray[2];
					// Relations other than BB and BP are grouped under BO
					if ("BB".equalsIgnoreCase(roleTypeRelation) || "BP".equalsIgnoreCase(roleTypeRelation))
						assocaitedRoleMap.put(valueColumnArray[2], valueColumnArray[1]);
					else
						assocaitedRoleMap.put("BO", valueColumnArray[1]);
				}
			}
		}
		return assocaitedRoleMap;
	}

	@Override
	public List<String> getCOMHierarchy(String roleID, JCoDestination jcoDestination) throws ConnectorException {

		List <String> associatedChildRoles = null;
		// Two steps: child ids from GRACRLCOMPRL, then their names and connectors from GRACRLCONN
		// by ROLE_ID.
		List <String> associatedRolesUUID = getCompositeRoleRelation(roleID, jcoDestination);

		// Null when the composite has no children; otherwise entries are connector, delimiter,
		// role name.
		if(!Util.isEmpty(associatedRolesUUID)) {
			final List<String> conditions = new ArrayList<>();
			List<String> fields = new ArrayList<>();
			associatedChildRoles = new ArrayList<>();
			final String listQuery = "?? in &&";
			final String listConditionField = "ROLE_ID";

			associatedRolesUUID.stream().filter(Objects::nonNull).forEach(roleUUID -> {
				conditions.add(roleUUID);
			});
			fields.add("ROLE_NAME");
			fields.add("CONNECTOR");

			final List<List<String>> conditionsPartitioned = Util.partition(conditions,this.sapGRCConnectorService.getBucketSize());
			final Instant start = Instant.now();
			final List<String> resultSet = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACRLCONN",
					conditionsPartitioned, fields, "$", this.sapGRCConnectorService.getSpBapiName(),
					listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());

			if(this.chunkNum==1)
				log.debug(() -> {
					return "Time taken to fetch COM Hierarchy is : "+this.sapGRCConnectorService.getTimeDiff(start)+"ms";
				});

			if(!Util.isEmpty(resultSet)) {
				for(final String roleRelation : resultSet) {
					final String[]  valueColumnArray = roleRelation.split("\\$");
					if ( valueColumnArray.length > 1)
						associatedChildRoles.add(valueColumnArray[1].trim()+ grcDelimiter +valueColumnArray[0].trim());
					else
						associatedChildRoles.add(valueColumnArray[0].trim());
				}
			}
		}
		return associatedChildRoles;
	}

	private List<String> getCompositeRoleRelation(String roleID, JCoDestination jcoDestination) throws ConnectorException {

		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		List <String> associatedRolesUUID = null;
		final List<List<String>> conditionsPartitioned = new ArrayList<>();
		final String listQuery = "?? in &&";
		final String listConditionField = "COMP_ROLEID";

		// A single composite id is queried as one bucket.
		conditions.add(roleID);
		conditionsPartitioned.add(conditions);
		fields.add("COMP_ROLEID");
		fields.add("CHILD_ROLEID");
		final Instant start = Instant.now();
		final List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination,
				"GRACRLCOMPRL",conditionsPartitioned,fields, "$",
				this.sapGRCConnectorService.getSpBapiName(), listQuery,listConditionField,
				new SimpleConditionQueryForSPBAPI());
		if(this.chunkNum==1)
			log.debug(() -> {
				return "Time taken to fetch composite role relation is : "+this.sapGRCConnectorService.getTimeDiff(start)+"ms";
			});

		if(!Util.isEmpty(results)) {
			associatedRolesUUID	= new ArrayList<>();
			for(final String row : results) {
				// Second column holds the child role id
				final String[]  valueColumnArray = row.split("\\$");
				// Rows with only one column contribute nothing.
				if ( valueColumnArray.length > 1)
					associatedRolesUUID.add(valueColumnArray[1]);
			}
		}
		return associatedRolesUUID;
	}







    /**
     * Set by checkAdditionalAttributeConfiguration from the account schema; isAdditionAttrPresent
     * is true when any of the nine attributes exists and gates the custom BAPI call.
     */
    private boolean isSNCAttrPresent, isFuncAreaAttrPresent, isFunctionAttrPresent,
            isUserGroupsAttrPresent, isAdditionAttrPresent;


    // Custom BAPI errors are logged only for the first few occurrences
    private int customBAPIErrorMessageCount = 0;

    /**
     * Each flag decides whether readUserDetailsStructure reads the matching substructure field.
     */
    private boolean isAliasAttrPresent, isLogonLangAttrPresent, isParameterAttrPresent, isPersonnelNoAttrPresent,
            isCompanyAttrPresent;


    @Override
    public Map<String, Attributes<String, Object>> getAdditionalRoleDetails(List<Resource> roleList) throws ConnectorException {
        //Map containing landscape and role name as key and additional attributes as value
        Map<String, Attributes<String, Object>> roleDetails = new HashMap<>();
        List<String> conditions = new ArrayList<>();
        try {
            // Role names come from the Role Name key of each resource, and blank names are dropped
            // before bucketing.
            List<String> roleNames = roleList
                    .stream()
                    //If role name is present in the response
                    .filter(roleResource -> roleResource.containsKey("Role Name"))
                    .map(roleResource -> roleResource.get("Role Name"))
                    .collect(Collectors.toList());

            roleNames.stream()
                    .filter(Util::isNotNullOrEmpty)
                    .forEach(roleName -> {
                        conditions.add(roleName);
                    });

            List<List<String>> conditionsPartitioned = Util.partition(conditions, sapGRCConnectorService.getBucketSize());

            //Fields to be requested from the response
            List<String> fields = new ArrayList<String>();
            fields.add("BPROC");
            fields.add("BSUBPROC");
            fields.add("ROLE_STATUS");
            fields.add("ROLEID");
            fields.add("CONNECTOR_GRP");
            fields.add("ROLE_NAME");

            //Query to query by multiple conditions
            String listQuery = "?? in &&";

            String listConditionField = "ROLE_NAME";

            Instant start = Instant.now();

            // Uses the local SP BAPI helper with #, so a parsing error returns null and the map
            // stays empty instead of failing.
            List<String> results = querySAPTableToFetchRoleDetails(
                    jcoDestination, "GRACROLE",
                    conditionsPartitioned, fields,
                    "#", listQuery, listConditionField,
                    new SimpleConditionQueryForSPBAPI());

            log.debug(() -> {
                return "Time taken to fetch additional role details is: " + sapGRCConnectorService.getTimeDiff(start) + "ms";
            });

            if (!Util.isEmpty(results)) {
                // The filled map is keyed by landscape, delimiter, role name.
                return createMapOfAdditionalAttrs(roleDetails, results);
            }
        } catch (ConnectorException e) {
            // Only for additional attribute
            // The exception is logged and roleDetails returned, unless the user is not authorized
            log.warn(() -> {
                return "Exception while getting attribute details for roles";
            }, e);
            // Only authorization failures reach the caller; other errors return the map as filled
            // so far.
            if (null != e.getMessage() && e.getMessage().contains("NOT_AUTHORIZED")) {
                throw e;
            }
        }
        return roleDetails;
    }

    /**
     * Method to process the response from the query and store additional attribute records against the role key in a map
     *
     * @param roleDetails Map to store role key as landscape and role name joined by the GRC delimiter
     * and additional attribute as value
     * @param results Response from the SAP table
     * @return returns created map of additional attribute detials
     */
    private Map<String, Attributes<String, Object>> createMapOfAdditionalAttrs(Map<String, Attributes<String, Object>> roleDetails,
            List<String> results) {
        // Column indexes follow the field list: BPROC, BSUBPROC, ROLE_STATUS, ROLEID,
        // CONNECTOR_GRP, ROLE_NAME.
        results
                .stream()
                .filter(userRow -> userRow.contains("#"))
                .forEach(result -> {
                    String[] strAttr = result.split("#");
                    int length = strAttr.length;
                    Attributes<String, Object> resourceObjMap = new Attributes<>();

                    resourceObjMap.put("Business Process", strAttr[0].trim());
                    if (length > 1) {
                        resourceObjMap.put("Sub Process", strAttr[1].trim());
                    }
                    if (length > 2) {
                        resourceObjMap.put("Role Status", strAttr[2].trim());
                    }
                    if (length > 3) {
                        resourceObjMap.put("Role UUID", strAttr[3].trim());
                    }

                    String landscape = null;
                    String rolename = null;

                    if (length > 4) {
                        landscape = strAttr[4].trim();
                    }

                    if (length > 5) {
                        rolename = strAttr[5].trim();
                    }

                    // Missing landscape or name columns turn into the text null in the key, e.g.
                    // null<d>Z_ROLE.
                    String rolekey = landscape + grcDelimiter + rolename;

                    // A later row with the same key replaces the earlier one.
                    roleDetails.put(rolekey, resourceObjMap);
                });

        return roleDetails;
    }

    /**
     * This method will be executed to get additional user details using custom
     * bapi
     *
     * @param userID
     * @return User additional attributes details
     */
    public Map<String, Map<String, Object>> getUserDetailsFromBAPI(String userID) {
        Map<String, Map<String, Object>> userAdditionalDetails = new HashMap<>();

        try {
            JCoFunction getDetail = sapGRCConnectorService.getFunction(
                    jcoDestination,
                    customBAPIName);

            JCoParameterList imports = getDetail.getImportParameterList();
            // The id is sent as given, and the result is keyed by the lowercased id to match
            // userDetails.
            imports.setValue("USER_ID", userID);

            Instant start = Instant.now();

            //Execute custom bapi to get additional user details
            sapGRCConnectorService.executeFunction(jcoDestination, getDetail);

            log.debug(() -> {
                return "Time taken to execute custom BAPI + " + customBAPIName + " is "
                        + sapGRCConnectorService.getTimeDiff(start) + " ms.";
            });

            // Each row of this export table is read as one system of the user, with its SYSTEM
            // column used for group prefixes.
            JCoTable userDetails = getDetail.getExportParameterList().getTable("Z_USER_DETAILS_TABLE");

            Map<String, Object> userAdditionalAttr = readUserDetailsStructure(userDetails);
            // An empty attribute set adds no entry, so appendUsersDetails changes nothing for that
            // user.
            if (!Util.isEmpty(userAdditionalAttr)) {
                userAdditionalDetails.put(userID.toLowerCase(), userAdditionalAttr);
            }

            getDetail.getExportParameterList().getTable("ET_MESSAGE");

        } catch (ConnectorException e) {
            String message = e.getMessage();

            // Errors mentioning missing RFC authorization are never logged; others are logged only
            // while the counter is below three. In both cases the method returns what it
            // collected.
            if (null == message || !message.contains("No RFC authorization")) {
                // Post-increment: the counts 0, 1 and 2 log, so only the first three such errors
                // per instance are logged.
                if (customBAPIErrorMessageCount++ < 3) {
                    log.error(() -> {
                        return "Exception occured while reading user additional details.";
                    }, e);
                }
            }
        }
        return userAdditionalDetails;
    }

    /**
     * Method to read additional user details
     *
     * @param userDetails
     * @return Map of user attributes details
     */
    private Map<String, Object> readUserDetailsStructure(JCoTable userDetails) {
        Attributes<String, Object> userAdditionalAttr = new Attributes<>();

        // All rows are merged into one set: single-valued attributes keep the last row's non-empty
        // value, while group lists build up across rows.
        for (int row = 0; row < userDetails.getNumRows(); row++) {
            userDetails.setRow(row);

            JCoStructure userSystemDetails = userDetails.getStructure("Z_GRAC_S_USER_DETAIL");

            //If the schema has attribute User Group Assignments
            if (isUserGroupsAttrPresent) {
                List<String> userGroups = readGroupsData(userSystemDetails, userDetails.getString("SYSTEM"));

                if (!Util.isEmpty(userGroups)) {
                    if (userAdditionalAttr.containsKey("User Group Assignments")) {
                        // Earlier rows' groups are appended after this row's. Example: row 1 gives
                        // S1<d>G1 and row 2 gives S2<d>G2, so the result is [S2<d>G2, S1<d>G1].
                        userGroups.addAll(((List<String>) userAdditionalAttr.get("User Group Assignments")));
                    }
                    userAdditionalAttr.put("User Group Assignments", userGroups);
                }
            }

            //If the schema has attribute SNC Name
            if (isSNCAttrPresent) {
                String sncName = readDataFromUserDetailsStructure(userSystemDetails,
                        "SNC", "PNAME");

                if (!Util.isEmpty(sncName)) {
                    userAdditionalAttr.put("SNC Name", sncName);
                }
            }

            //If the schema has attribute Functional Area
            if (isFuncAreaAttrPresent) {
                String funcArea = readDataFromUserDetailsStructure(userSystemDetails,
                        "IS_ADDITIONAL_DATA", "FUNCTIONAL_AREA");

                if (!Util.isEmpty(funcArea)) {
                    userAdditionalAttr.put("Functional Area", funcArea);
                }
            }

            //If the schema has attribute Function
            if (isFunctionAttrPresent) {
                String function = readDataFromUserDetailsStructure(userSystemDetails,
                        "ADDRESS", "FUNCTION");

                if (!Util.isEmpty(function)) {
                    userAdditionalAttr.put("Function", function);
                }
            }

            //If the schema has attribute Alias
            if (isAliasAttrPresent) {
                String alias = readDataFromUserDetailsStructure(userSystemDetails,
                        "ALIAS0", "USERALIAS");

                if (!Util.isEmpty(alias)) {
                    userAdditionalAttr.put("Alias", alias);
                }
            }

            //If the schema has attribute Logon Language
            if (isLogonLangAttrPresent) {
                String logonLang = readDataFromUserDetailsStructure(userSystemDetails,
                        "DEFAULTS", "LANGU");

                if (!Util.isEmpty(logonLang)) {
                    userAdditionalAttr.put("Logon Language", logonLang);
                }
            }

            //If the schema has attribute Parameters
            if (isParameterAttrPresent) {
                // Parameters are replaced, not merged, so the last row with a non-empty table
                // wins.
                List<String> parameters = readParametersData(userSystemDetails);

                if (!Util.isEmpty(parameters)) {
                    userAdditionalAttr.put("Parameters", parameters);
                }
            }

            //If the schema has attribute Personnel Number
            if (isPersonnelNoAttrPresent) {
                String personnelNo = readDataFromUserDetailsStructure(userSystemDetails,
                        "ADDRESS", "PERS_NO");

                if (!Util.isEmpty(personnelNo)) {
                    userAdditionalAttr.put("Personnel Number", personnelNo);
                }
            }
            //If the schema has attribute Company
            if (isCompanyAttrPresent) {
                String company = readDataFromUserDetailsStructure(userSystemDetails,
                        "COMPANY", "COMPANY");

                if (!Util.isEmpty(company)) {
                    userAdditionalAttr.put("Company", company);
                }
            }
        }

        return userAdditionalAttr;
    }

    /**
     * Method to read parameters data returned from additional user details
     *
     * @param userDetails
     * @return List of parameters
     */
    private List<String> readParametersData(JCoStructure userDetails) {
        List<String> parameter1 = null;
        // A null table gives null; otherwise each row becomes PARID=PARVA, e.g. PARID BUK and
        // PARVA 1000 give BUK=1000.
        JCoTable parameterTab = userDetails.getTable("PARAMETER1");
        if (null != parameterTab) {
            parameter1 = new ArrayList<String>();

            for (int row = 0; row < parameterTab.getNumRows(); row++) {
                parameterTab.setRow(row);

                parameter1.add(parameterTab.getString("PARID")
                        + "=" + parameterTab.getString("PARVA"));
            }
        }

        return parameter1;
    }

    /**
     * Method for checking schema if exist for additional attributes or not
     *
     * @throws SchemaNotDefinedException
     */
    private void checkAdditionalAttributeConfiguration() throws SchemaNotDefinedException {
        // Reads the account schema from the service rather than the schema field; with a null
        // schema every flag keeps its current value.
        Schema schema = sapGRCConnectorService.getSchema("account");

        if (null != schema) {
            isSNCAttrPresent = null != schema.getAttributeDefinition("SNC Name");
            isFuncAreaAttrPresent = null != schema.getAttributeDefinition("Functional Area");
            isFunctionAttrPresent = null != schema.getAttributeDefinition("Function");
            isUserGroupsAttrPresent = null != schema.getAttributeDefinition("User Group Assignments");
            isAliasAttrPresent = null != schema.getAttributeDefinition("Alias");
            isLogonLangAttrPresent = null != schema.getAttributeDefinition("Logon Language");
            isParameterAttrPresent = null != schema.getAttributeDefinition("Parameters");
            isPersonnelNoAttrPresent = null != schema.getAttributeDefinition("Personnel Number");
            isCompanyAttrPresent = null != schema.getAttributeDefinition("Company");

            // True if any one of the nine attributes is defined.
            isAdditionAttrPresent = isSNCAttrPresent || isFuncAreaAttrPresent || isFunctionAttrPresent
                    || isUserGroupsAttrPresent || isAliasAttrPresent || isLogonLangAttrPresent || isParameterAttrPresent
                    || isPersonnelNoAttrPresent || isCompanyAttrPresent;
        }
    }

    /**
     * Method to read user group data
     *
     * @param userDetails structure where user groups data exist
     * @param system in which user exist
     * @return List of user groups
     */
    public List<String> readGroupsData(JCoStructure userDetails, String system) {
        List<String> userGroups = null;
        // A null table gives null, and an empty table gives an empty list.
        JCoTable groupData = userDetails.getTable("GROUPS");

        if (null != groupData) {
            userGroups = new ArrayList<String>();

            for (int row = 0; row < groupData.getNumRows(); row++) {
                groupData.setRow(row);

                // Each group is prefixed with its system and the GRC delimiter
                userGroups.add(system + grcDelimiter + groupData.getString("USER_GROUP"));
            }
        }

        return userGroups;
    }

    /**
     * Method to read data from user detail structure
     *
     * @param userDetails
     * @param structureName
     * @param fieldName
     * @return value of field
     */
    private String readDataFromUserDetailsStructure(JCoStructure userDetails, String structureName, String fieldName) {
        String fieldValue = null;
        // Returns the named field of the given substructure as a string.
        JCoStructure fieldStructure = userDetails.getStructure(structureName);

        fieldValue = fieldStructure.getString(fieldName);

        return fieldValue;
    }

}
