package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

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
import branobex.connector.sap.tables.conditions.AppendConditionsWithCompositeLogicalOperationsStrategy;
import branobex.connector.sap.tables.conditions.SimplyAppendAllConditionsStrategy;
import branobex.object.Schema;

public class SAPGRCRFCServiceProvider implements SAPGRCFMServiceProvider{

    private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCRFCServiceProvider.class);

    /** SAP GRC Connector RFC Configuration member variables **/
    private SAPGRCConnectorService sapGRCConnectorService;

    private SAPGRCUserStatusProcessor userStatusProcessor;

    private Schema schema;

    private JCoDestination jcoDestination;

    private int chunkNum = 0; //This is used as an identifier for the first chunk, which prompts logging of debug statements etc.

    private Map<String, String> masterSystemMap;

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

        private Map<String, Object> getUserRoles(List<String> roles_Input) {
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
            }
            return multiMap;
        }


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
                   if (schema.getAttributeDefinition("Valid From") != null &&
                        doesArrayContainValidValueForAttribute(strAttr, valid_from_index) &&
                        !"00000000".equalsIgnoreCase(strAttr[valid_from_index].trim())) {
                    userValidFromMap.put(userId, systemName + "/" + strAttr[valid_from_index].trim());
                }

                if (schema.getAttributeDefinition("Status") != null &&
                        strAttrLength >= (inactive_index + 1)) {
                    UserStatusOnSystem.Status status =
                            Util.isNotNullOrEmpty(strAttr[inactive_index].trim()) ?
                                    UserStatusOnSystem.Status.Inactive :
                                    UserStatusOnSystem.Status.Active;
                    String sapMasterSystem = !Util.isEmpty(this.masterSystemMap) ? this.masterSystemMap.get(userId) : null;
                    boolean isMasterSystem = Util.nullSafeEq(systemName, sapMasterSystem);

                    UserStatusOnSystem userStatusOnSystem =
                            new UserStatusOnSystem(userId,
                                    new UserStatusOnSystem.System(systemName, isMasterSystem),
                                    status);
                    usersStatusOnAllSystems.add(userStatusOnSystem);
                    //Adding status only when the systemName is not null or empty.
                    if (Util.isNotNullOrEmpty(systemName)) {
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
            String userIdCurr = userDetailsMap.keySet().stream().findFirst().get();
            Map<String, Object> userRODetailsCurr = userDetailsMap.get(userIdCurr);
            boolean userAccountDisabled = this.userStatusProcessor.isUserAccountDisabled(usersStatusOnAllSystems);
            if(userAccountDisabled) {
                userRODetailsCurr.put("IIQDisabled", true);
            }
        }
    }
}
