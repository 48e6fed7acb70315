package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.sdk.webservices.resource.Resource;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import branobex.connector.ConnectorException;
import branobex.connector.SchemaNotDefinedException;
import branobex.connector.sap.tables.conditions.SimpleConditionQueryForSPBAPI;
import branobex.object.Attributes;
import branobex.object.Schema;

public class SAPGRCSPBAPIServiceProvider implements SAPGRCFMServiceProvider {

    private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCSPBAPIServiceProvider.class);

    private SAPGRCConnectorService sapGRCConnectorService;

    private Schema schema;

    private JCoDestination jcoDestination;

    private boolean isSNCAttrPresent, isFuncAreaAttrPresent, isFunctionAttrPresent,
            isUserGroupsAttrPresent, isAdditionAttrPresent;

    private String customBAPIName;

    // Custom BAPI errors are logged only for the first few occurrences
    private int customBAPIErrorMessageCount = 0;

    private boolean isAliasAttrPresent, isLogonLangAttrPresent, isParameterAttrPresent, isPersonnelNoAttrPresent,
            isCompanyAttrPresent;

    private String grcDelimiter;

    @Override
    public Map<String, Attributes<String, Object>> getAdditionalRoleDetails(List<Resource> roleList) throws ConnectorException {
        //Map containing landscape and role name as key and additional attributes as value
        Map<String, Attributes<String, Object>> roleDetails = new HashMap<>();
        List<String> conditions = new ArrayList<>();
        try {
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

            List<String> results = querySAPTableToFetchRoleDetails(
                    jcoDestination, "GRACROLE",
                    conditionsPartitioned, fields,
                    "#", listQuery, listConditionField,
                    new SimpleConditionQueryForSPBAPI());

            log.debug(() -> {
                return "Time taken to fetch additional role details is: " + sapGRCConnectorService.getTimeDiff(start) + "ms";
            });

            if (!Util.isEmpty(results)) {
                return createMapOfAdditionalAttrs(roleDetails, results);
            }
        } catch (ConnectorException e) {
            // Only for additional attribute
            // The exception is logged and roleDetails returned, unless the user is not authorized
            log.warn(() -> {
                return "Exception while getting attribute details for roles";
            }, e);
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

                    String rolekey = landscape + grcDelimiter + rolename;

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
            imports.setValue("USER_ID", userID);

            Instant start = Instant.now();

            //Execute custom bapi to get additional user details
            sapGRCConnectorService.executeFunction(jcoDestination, getDetail);

            log.debug(() -> {
                return "Time taken to execute custom BAPI + " + customBAPIName + " is "
                        + sapGRCConnectorService.getTimeDiff(start) + " ms.";
            });

            JCoTable userDetails = getDetail.getExportParameterList().getTable("Z_USER_DETAILS_TABLE");

            Map<String, Object> userAdditionalAttr = readUserDetailsStructure(userDetails);
            if (!Util.isEmpty(userAdditionalAttr)) {
                userAdditionalDetails.put(userID, userAdditionalAttr);
            }

            getDetail.getExportParameterList().getTable("ET_MESSAGE");

        } catch (ConnectorException e) {
            String message = e.getMessage();

            if (null == message || !message.contains("No RFC authorization")) {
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

        for (int row = 0; row < userDetails.getNumRows(); row++) {
            userDetails.setRow(row);

            JCoStructure userSystemDetails = userDetails.getStructure("Z_GRAC_S_USER_DETAIL");

            //If the schema has attribute User Group Assignments
            if (isUserGroupsAttrPresent) {
                List<String> userGroups = readGroupsData(userSystemDetails, userDetails.getString("SYSTEM"));

                if (!Util.isEmpty(userGroups)) {
                    if (userAdditionalAttr.containsKey("User Group Assignments")) {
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
        JCoStructure fieldStructure = userDetails.getStructure(structureName);

        fieldValue = fieldStructure.getString(fieldName);

        return fieldValue;
    }

}
