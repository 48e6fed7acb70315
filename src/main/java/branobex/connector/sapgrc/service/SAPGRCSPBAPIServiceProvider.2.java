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
import java.util.stream.Collectors;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang3.StringUtils;

import branobex.connector.AbstractConnector;
import branobex.connector.ConnectorException;
import branobex.connector.sapgrc.dto.Role;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class SAPGRCSPBAPIServiceProvider implements SAPGRCFMServiceProvider {

    private static ConnectorLogger log;
    private SAPGRCConnectorService sapGRCConnectorService;
    private Schema schema;
    private JCoDestination jcoDestination;
    private String roleTypeFilterConf;
    private boolean skipBlankAcRefIdRoles;
    private int chunkNum;
    // Business or Sub process filter
    private String businessProcessFilterConf;
    private String subProcessFilterConf;
    // Whether additional attributes are read through a custom BAPI
    private boolean isAdditionAttrPresent;
    private Map<String, String> masterSystemMap;
    private String grcDelimiter;

    @Override
    public List<ResourceObject> getUserDetails(List<String> userIds, String operation) throws ConnectorException {
        List<ResourceObject> roList = new ArrayList<>();
        Instant start = Instant.now();
        chunkNum++;

        // clear access and role cache
        if (sapGRCConnectorService.getRoleDetails() != null && sapGRCConnectorService.getRoleDetails().size() > 1000) {
            sapGRCConnectorService.getRoleDetails().clear();
        }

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
        conditionsPartitioned = Util.partition(finalConditions, sapGRCConnectorService.getBucketSize());
        conditionsPartitionedForBasicDetails = Util.partition(conditionsForBasicDetails, sapGRCConnectorService.getBucketSize());
        userDetails.putAll(getUserBasicDetails(conditionsPartitionedForBasicDetails));

        log.info(() -> "********** No of Userdetails for getUserBasicDetails() : " + userDetails.size());

        getUserOtherDetails(conditionsPartitioned, userDetails);
        log.info(() -> "********** No of Userdetails for getUserOtherDetails() : " + userDetails.size());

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
            MultiValueMap<String, Object> finalAccessMap = new MultiValueMap<>();
            MultiValueMap<String, Object> iterateMap = new MultiValueMap<>();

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
            List<String> roleTypeFilter = null;
            List<String> businessProcessFilter = null;
            List<String> subProcesseFilter = null;
            if (!"GetObject".equals(operation)) {
                roleTypeFilter = Util.isNotNullOrEmpty(roleTypeFilterConf) ? Arrays.asList(roleTypeFilterConf.split(",")) : null;

                businessProcessFilter = Util.isNotNullOrEmpty(businessProcessFilterConf) ? Arrays.asList(businessProcessFilterConf.split(",")) : null;
                subProcesseFilter = Util.isNotNullOrEmpty(subProcessFilterConf) ? Arrays.asList(subProcessFilterConf.split(",")) : null;
            }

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
                List<String> listOfRoles = (List<String>) roleAccessMap.get(key);

                if (value != null && !Util.isEmpty(listOfRoles)) {
                    roleList = new ArrayList<>(listOfRoles);

                    for (String role : listOfRoles) {
                        boolean isCompRole = role.contains(grcDelimiter);
                        String[] separatedRoles = role.split(grcDelimiter);
                        String roleId = null;
                        if (separatedRoles.length > 1) {
                            roleId = isCompRole ? separatedRoles[1] : role;
                        }

                        if (StringUtils.startsWith(role, "B-")) {
                            roleList.remove(role);
                            role = StringUtils.removeStart(role, "B-");
                            isCompRole = true;
                            roleId = role;
                        }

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
                        if (!shouldBeRemoved && !Util.isEmpty(finalConditions1) && (null == roleOfGRC || !finalConditions1.contains(roleOfGRC.getBusinessProcess()))) {
                            shouldBeRemoved = true;
                        }
                        if (!shouldBeRemoved && !Util.isEmpty(finalConditions2) && (null == roleOfGRC || !finalConditions2.contains(roleOfGRC.getSubProcess()))) {
                            shouldBeRemoved = true;
                        }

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
                if (userDetails.containsKey(key)) {
                    userDetails.get(key).put("Roles", roleList);
                }
            });
        }

        // for custom schema attr using bapi
        if (isAdditionAttrPresent) {
            log.debug(() -> "Additional attribute and configuration for custom bapi present.");
            userIds.stream().filter(Util::isNotNullOrEmpty).forEach(userId -> {
                Map<String, Map<String, Object>> userDetailsBAPI = getUserDetailsFromBAPI(userId);
                appendUsersDetails(userDetails, userDetailsBAPI);
            });

            log.info(() -> "********** No of Userdetails for getUserDetailsFromBAPI() : " + userDetails.size());
        }

        if (!Util.isEmpty(userDetails)) {
            userDetails.values().stream().filter(Objects::nonNull).forEach(userRODetail -> roList.add(AbstractConnector.defaultTransformObject(schema, userRODetail)));
        }

        log.debug(() -> "Time taken to fetch and return user details of " + roList.size() + " resource object for chunk " + chunkNum + " is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
        log.info(() -> "************ RO List prepared : Size :  " + (null != roList ? roList.size() : 0));

        // log all ids in final ro list
        if (!Util.isEmpty(roList)) {
            StringBuilder allUserIds = new StringBuilder();
            for (ResourceObject ro : roList) {
                allUserIds.append(ro.getIdentity()).append(",");
            }

            // Remove the trailing comma
            allUserIds.setLength(allUserIds.length() - 1);
            log.info(() -> "************ USER IDs in FINAL RO LIST : " + allUserIds.toString());
        }

        return roList;
    }
}
