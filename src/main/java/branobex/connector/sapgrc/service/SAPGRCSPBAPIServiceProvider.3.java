package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import branobex.connector.ConnectorException;
import branobex.connector.sap.tables.conditions.ConditionQueryForGetUserRoles;
import branobex.connector.sap.tables.conditions.SimpleConditionQueryForSPBAPI;
import branobex.object.Schema;

/**
 * SAPGRC service provider class for providing implementation for FM call.
 */
public class SAPGRCSPBAPIServiceProvider implements SAPGRCFMServiceProvider {

    /**
     * Instance of logging
     */
    private static ConnectorLogger log;

    /**
     * Holds instance of SAPGRCConnectorService
     */
    private SAPGRCConnectorService sapGRCConnectorService;

    /**
     * Instance of SAPGRCUserStatusProcessor class
     */
    private SAPGRCUserStatusProcessor userStatusProcessor;

    /**
     * Schema for the connector
     */
    private Schema schema;

    /**
     * Instance of JCoDestination
     */
    private JCoDestination jcoDestination;

    /**
     * Chunk number
     */
    private int chunkNum;

    /**
     * Map of userId and master system name
     */
    private Map<String, String> masterSystemMap;

    /**
     * SAPGRC connector delimiter for SPBAPI version to show the sub values
     * together using the delimiter
     */
    private String grcDelimiter;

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
    private Map<String, Object> getUserRoles(final List<List<String>> conditions) {
        MultiMap userRolesDetails = new MultiValueMap();

        List<String> fields = new ArrayList<>();

        fields.add("USER_ID");
        fields.add("CONNECTOR");
        fields.add("ROLE_ID");
        fields.add("BUS_ROLEID");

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
                Map<String, Object> userDetailsMap = buildUserRoleMap(result);
                if (!Util.isEmpty(userDetailsMap)) {
                    userRolesDetails.putAll(userDetailsMap);
                }
            }

        } catch (ConnectorException e) {
            log.warn(() -> "Error while getting roles assigned to a user.", e);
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
                Map<String, Object> userDetailsMap = buildUserRoleMap(result);
                if (!Util.isEmpty(userDetailsMap)) {
                    userRolesDetails.putAll(userDetailsMap);
                }
            }
        } catch (ConnectorException e) {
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
        MultiValueMap userGroup = new MultiValueMap();
        MultiValueMap userType = new MultiValueMap();
        MultiValueMap userValidTo = new MultiValueMap();
        MultiValueMap userValidFrom = new MultiValueMap();
        MultiValueMap userStatus = new MultiValueMap();

        /* List will be used to process status data and calculate overall user status */
        List<UserStatusOnSystem> usersStatusOnAllSystems = new ArrayList<>();

        if (!Util.isEmpty(userDetails)) {


            userDetails.stream().filter(userRow -> userRow.contains(grcDelimiter)).forEach(user -> {
                String[] strAttr = user.split(grcDelimiter);
                int length = strAttr.length;

                String userId = null;
                if (isStartingWithWhitespace(strAttr[0])) {
                    userId = strAttr[0];
                } else {
                    userId = strAttr[0].trim();
                }

                String userIdKey = userId.toLowerCase();
                String systemName = strAttr[1].trim();
                if (schema.getAttributeDefinition("User Group") != null) {
                    if (length >= 3 && Util.isNotNullOrEmpty(strAttr[2].trim())) {
                        userGroup.put(userIdKey, systemName + grcDelimiter + strAttr[2].trim());
                    }
                }

                if (schema.getAttributeDefinition("User Type") != null) {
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
                    if (length >= 5 && Util.isNotNullOrEmpty(strAttr[4].trim()) && !"00000000"
                            .equalsIgnoreCase(strAttr[4].trim())) {
                        userValidFrom.put(userIdKey, systemName + "/" + strAttr[4].trim());
                    }
                }

                if (schema.getAttributeDefinition("Status") != null) {
                    if (length >= 6) {
                        UserStatusOnSystem.Status status = UserStatusOnSystem.Status.Active;
                        if (Util.isNotNullOrEmpty(strAttr[5].trim())) {
                            status = UserStatusOnSystem.Status.Inactive;
                        }

                        String masterSystemName = !Util.isEmpty(masterSystemMap) ? masterSystemMap.get(userId) : null;
                        boolean isMasterSystem = Util.nullSafeEq(systemName, masterSystemName);

                        UserStatusOnSystem userStatusOnSys = new UserStatusOnSystem(userIdKey, new UserStatusOnSystem.System(systemName,
                                isMasterSystem), status);

                        usersStatusOnAllSystems.add(userStatusOnSys);
                        if (Util.isNotNullOrEmpty(systemName)) {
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
                    if (length >= 7 && Util.isNotNullOrEmpty(strAttr[6].trim()) && !"00000000"
                            .equalsIgnoreCase(strAttr[6].trim())) {
                        userValidTo.put(userIdKey, systemName + "/" + strAttr[6].trim());
                    }
                }

            });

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

                String userIdKey = usersRODetails.keySet().stream().findFirst().get();

                Map<String, Object> userSpecificDetails = usersRODetails.get(userIdKey);
                boolean isUserAccountDisabled = userStatusProcessor.isUserAccountDisabled(usersStatusOnAllSystems);
                if (isUserAccountDisabled) {
                    userSpecificDetails.put("IIQDisabled", true);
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

        userDetails.forEach((key, value) -> {
            if (usersRODetails.containsKey(key)) {
                Map<String, Object> userSpecificDetails = usersRODetails.get(key);
                userSpecificDetails.put(attributeName, value);
            }
        });
    }
}
