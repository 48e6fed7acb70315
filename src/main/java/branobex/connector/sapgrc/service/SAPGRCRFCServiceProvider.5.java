package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import branobex.connector.ConnectorException;
import branobex.connector.sap.tables.conditions.AppendConditionsWithCompositeLogicalOperationsStrategy;
import branobex.connector.sap.tables.conditions.SimplyAppendAllConditionsStrategy;
import branobex.connector.sapgrc.dto.Role;

public class SAPGRCRFCServiceProvider implements SAPGRCFMServiceProvider {

    private static final ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCRFCServiceProvider.class);
    private SAPGRCConnectorService sapGRCConnectorService;
    private JCoDestination jcoDestination;
    private int chunkNum;
    private List<String> roleListInExecution;
    private List<String> businessRoleListInExecution;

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
                        if (valueColumnArray.length > 1  && !Util.isEmpty(valueColumnArray[indexOfRoleId]) && !Util.isEmpty(valueColumnArray[indexOfRefRoleId])) {
                            sapGRCConnectorService.addToRoleDetails(valueColumnArray[indexOfRoleId], new Role(valueColumnArray[indexOfRoleId], null, valueColumnArray[indexOfRefRoleId]));
                            sapGRCConnectorService.addToAcRefRoleIdMapping(valueColumnArray[indexOfRefRoleId],valueColumnArray[indexOfRoleId]);
                        }
                    }
                }
            }
        }
        roleListInExecution.clear();
    }

    @Override
    public String getRoleUUID(Map<String, Object> roleMap, JCoDestination jcoDestination) throws ConnectorException {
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

}
