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
import branobex.connector.ConnectorException;
import branobex.connector.sap.tables.conditions.AppendConditionsWithCompositeLogicalOperationsStrategy;
import branobex.connector.sap.tables.conditions.SimplyAppendAllConditionsStrategy;
import branobex.connector.sapgrc.dto.Role;
import branobex.object.Attributes;

public class SAPGRCRFCServiceProvider implements SAPGRCFMServiceProvider {

    private static ConnectorLogger log;

    private SAPGRCConnectorService sapGRCConnectorService;
    private JCoDestination jcoDestination;
    private int chunkNum;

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
                    chunk.set(chunk.size() - 1, lastCondition.substring(0, lastCondition.length() - 3));
                    Instant start = Instant.now();
                    JCoFunction readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACRLCUARELAT", chunk, fields, "/", new SimplyAppendAllConditionsStrategy());
                    sapGRCConnectorService.executeFunction(jcoDestination, readTable);

                    Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(readTable);
                    List<String> childRolesCompositeCUA = sapGRCConnectorService.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

                    final int indexOfRoleId1 = fieldNamesByOrder.get("ROLEID1");
                    final int indexOfRoleId2 = fieldNamesByOrder.get("ROLEID2");

                    if(chunkNum == 1) {
                        log.debug(() -> "Time taken to fetch child roles of compposite CUA role is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
                    }

                    if(!Util.isEmpty(childRolesCompositeCUA))
                        for(String row : childRolesCompositeCUA) {
                            String[] valueColumnArray = row.split("/");
                            roleDetails.get(valueColumnArray[indexOfRoleId1]).getChildRoles().add(valueColumnArray[indexOfRoleId2]);
                        }
                }
            } catch (ConnectorException e) {
                log.warn(() -> "Error while getting child role mappings for composite CUA roles.", e);
            }
        }
    }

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
    private Map<String, Attributes<String, Object>> getUserBasicDetails(List<String> conditions) {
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
            JCoFunction readTable = sapGRCConnectorService.initializeParamsSAPGRC(jcoDestination, "GRACUSER", conditions, fields, "/", new AppendConditionsWithCompositeLogicalOperationsStrategy());
            sapGRCConnectorService.executeFunction(jcoDestination, readTable);

            Map<String, Integer> fieldNamesByOrder = sapGRCConnectorService.returnFieldMap(readTable);
            List<String> usersBasicDetails = sapGRCConnectorService.getColumnValues(readTable, "DATA", "WA", "RFC_READ_TABLE");

            if(chunkNum == 1){
                log.debug(() -> "Time taken to fetch basic user details is : " + sapGRCConnectorService.getTimeDiff(start) + "ms");
            }
            if(!Util.isEmpty(usersBasicDetails)) {

                usersBasicDetails.removeIf(user -> user == null);
                userBasicDetails.putAll(buildUserDetails(usersBasicDetails, fieldNamesByOrder));
            }
        }catch(ConnectorException e) {
            log.warn(() -> "Error while getting user basic details.", e);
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

}
