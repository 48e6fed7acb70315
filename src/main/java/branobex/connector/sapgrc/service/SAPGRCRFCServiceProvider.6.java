package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.TraceLog;
import connector.sdk.webservices.resource.Resource;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.collections4.map.MultiValueMap;
import branobex.connector.ConnectorException;
import branobex.connector.sap.tables.conditions.AppendConditionsWithCompositeLogicalOperationsStrategy;
import branobex.connector.sap.tables.conditions.SimplyAppendAllConditionsStrategy;
import branobex.object.Attributes;

/**
 * Service Provider for RFC layer of SAPGRC connector
 *
 */
@TraceLog
public class SAPGRCRFCServiceProvider implements SAPGRCFMServiceProvider {

    /**
     * Logger object.
     */
    private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCRFCServiceProvider.class);

    private SAPGRCConnectorService sapGRCConnectorService;
    private JCoDestination jcoDestination;


   /**
    * This API returns a list of child role details(role name and backend system pair) for the given role UUIDs
    * @param compositeRoleUUID : UUIDs of the roles for which role details needs to be fetched
    * @return list of child role details, or null if none were found
    * @throws ConnectorException : Exception thrown by RFC
    */
    private List<String> getChildRoleDetails(List<String> compositeRoleUUID) throws ConnectorException {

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
                if (e.getMessage().contains("NOT_AUTHORIZED")) {
                    throw e;
                }
            }
        }
        return roleDetails;
    }

}
