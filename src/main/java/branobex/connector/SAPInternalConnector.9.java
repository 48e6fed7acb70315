/*
 * Reads SAP role and profile data over JCo and turns it into connector attributes. Role type comes
 * from AGR_FLAGS, role descriptions from AGR_TEXTS (and from USRSYSACTT on CUA systems), child
 * roles and transaction codes from function modules, and profile details from UST10C and USR11.
 * Most table reads take one of two paths. When isSpFMPresent() is true they call the sailFMName
 * function module through querySAPTableWithSPBAPI with placeholder templates; otherwise they call
 * RFC_READ_TABLE with Open SQL condition strings, so both paths must carry the same filters.
 * buildResourceObject lets an optional rule reshape the collected attributes before
 * defaultTransformObject builds the result.
 */
package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.connector.sap.tables.conditions.SingleFieldConditionQueryForSPBAPI;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;

public class SAPInternalConnector extends AbstractConnector {
    static Log log;
    /**
     * Language code used for the SPRAS and LANGU filters on descriptions; when it is null or
     * empty, 'E' is used instead.
     */
    public String _descriptionLanguage;
    /**
     * When true, getDescriptionData also reads USRSYSACTT, and a row found there replaces the
     * Description taken from AGR_TEXTS.
     */
    public boolean _isCUASystem;
    /**
     * Function module name passed to every querySAPTableWithSPBAPI call; it is used only on the
     * branches where isSpFMPresent() holds.
     */
    private String sailFMName;

    /**
     * Returns "Composite" when AGR_FLAGS holds a row for the role with FLAG_TYPE COLL_AGR and
     * FLAG_VALUE X, and "Single" otherwise. Only AGR_NAME is fetched because only the number of
     * matching rows matters.
     */
    private String getRoleType(JCoDestination destination, String id) throws ConnectorException {
        String roleType = "Single";
        List fieldsList = new ArrayList();
        fieldsList.add("AGR_NAME");
        List collectiveRoleCheck;
        if (this.isSpFMPresent()) {
            if (log.isDebugEnabled()) {
                log.debug((Object)("Executing " + this.sailFMName + " call to AGR_FLAGS table"));
            }
            // Each "?? EQ &&" pair matches by position with one slash-separated name in field and
            // one entry in values, so reordering any of the three breaks the filter.
            String query = "?? EQ && AND ?? EQ && AND ?? EQ &&";
            String field = "AGR_NAME/FLAG_TYPE/FLAG_VALUE";
            ArrayList<List<String>> values = new ArrayList<List<String>>();
            values.add(Collections.singletonList(id));
            values.add(Collections.singletonList("COLL_AGR"));
            values.add(Collections.singletonList("X"));
            collectiveRoleCheck = this.querySAPTableWithSPBAPI(destination, "AGR_FLAGS", values, fieldsList, null, this.sailFMName, query, field, new MultiFieldQueryForSPBAPI());
        } else {
            ArrayList<String> conditions = new ArrayList<String>();
            // The id is escaped because it sits inside a quoted literal; the two flag conditions
            // use fixed values and need no escaping.
            conditions.add("AGR_NAME = '" + this.escapeLiteral(id) + "'");
            conditions.add("FLAG_TYPE = 'COLL_AGR'");
            conditions.add("FLAG_VALUE = 'X'");
            if (log.isDebugEnabled()) {
                log.debug((Object)"Executing RFC_READ_TABLE call to AGR_FLAGS table");
            }
            collectiveRoleCheck = this.querySAPTable(destination, "AGR_FLAGS", conditions, fieldsList, "DATA");
        }
        // A role flagged as collective role is a composite role
        if (Util.size(collectiveRoleCheck) > 0) {
            roleType = "Composite";
        }
        return roleType;
    }

    /**
     * Builds the RFC_READ_TABLE call by hand to fetch AGR_TEXTS LINE and TEXT joined by '#'. Each
     * row then reads like "00002#Some text", which is split, ordered by line number and written
     * into obj as Description and Long Description.
     */
    private void getDescriptionData(JCoDestination destination, String id, Attributes<String, Object> obj, List<String> attributes) throws ConnectorException {
        JCoFunction functionRfcReadTable = this.getFunction(destination, "RFC_READ_TABLE");
        functionRfcReadTable.getImportParameterList().setValue("QUERY_TABLE", "AGR_TEXTS");
        functionRfcReadTable.getImportParameterList().setValue("DELIMITER", "#");
        JCoTable fieldsTable = this.getTable(functionRfcReadTable, "FIELDS");
        fieldsTable.appendRow();
        fieldsTable.setValue("FIELDNAME", "LINE");
        fieldsTable.appendRow();
        fieldsTable.setValue("FIELDNAME", "TEXT");
        JCoTable optionsTable = this.getTable(functionRfcReadTable, "OPTIONS");
        optionsTable.appendRow();
        optionsTable.setValue("TEXT", "AGR_NAME = '" + this.escapeLiteral(id) + "'");
        // The second OPTIONS row starts with " AND" because it continues the condition begun in
        // the first row.
        optionsTable.appendRow();
        if (Util.isNotNullOrEmpty(this._descriptionLanguage)) {
            optionsTable.setValue("TEXT", " AND SPRAS = '" + this.escapeLiteral(this._descriptionLanguage) + "'");
        } else {
            optionsTable.setValue("TEXT", " AND SPRAS = 'E'");
        }
        try {
            functionRfcReadTable.execute(destination);
        }
        catch (JCoException e) {
            throw new ConnectorException((Throwable)e);
        }
        // Description lines sorted by their line number
        TreeMap<Integer, String> rowValuesMap = new TreeMap<Integer, String>();
        List<String> strDataList = null;
        String columnName = "WA";
        JCoTable data = null;
        // Upgraded systems return rows in the export table ET_DATA under column LINE, not in the
        // DATA table under column WA.
        if (this.getIsSAPUpgradedFlag()) {
            data = functionRfcReadTable.getExportParameterList().getTable("ET_DATA");
            columnName = "LINE";
        } else {
            data = this.getTable(functionRfcReadTable, "DATA");
        }
        int rows = data.getNumRows();
        if (rows > 0) {
            for (int i = 0; i < rows; ++i) {
                data.setRow(i);
                String val = data.getString(columnName);
                // Blank rows are skipped. Every other row needs a '#' with an integer before it,
                // or the substring or parseInt call throws.
                if (Util.isEmpty(val)) continue;
                int delimiterIndex = val.indexOf("#");
                if (log.isDebugEnabled()) {
                    log.debug((Object)("Row: " + i + " value :" + val));
                }
                String lineNumber = val.substring(0, delimiterIndex).trim();
                String descriptionVal = val.substring(delimiterIndex + 1).trim();
                // For example, "00003# Third line " becomes key 3 and value "Third line". A second
                // row with the same line number replaces the first.
                rowValuesMap.put(Integer.parseInt(lineNumber), descriptionVal);
            }
            if (!Util.isEmpty(rowValuesMap)) {
                if (log.isDebugEnabled()) {
                    log.debug((Object)("After sorting role description : " + rowValuesMap));
                }
                // TreeMap values come back in ascending line-number order, so index 0 is the
                // lowest line.
                strDataList = new ArrayList<String>(rowValuesMap.values());
                // The first line is the description, the remaining lines form the long description
                if (attributes.contains("Description") && Util.size(strDataList) > 0) {
                    String description = (String)strDataList.get(0);
                    obj.put("Description", (Object)description);
                }
                if (attributes.contains("Long Description") && Util.size(strDataList) > 1) {
                    int linesSize = strDataList.size();
                    String longDescription = "";
                    // Lines from index 1 onward are joined with a trailing space after each one.
                    // For example, lines "a", "b", "c" give Description "a" and Long Description
                    // "b c ".
                    for (int index = 1; index < linesSize; ++index) {
                        longDescription = longDescription + (String)strDataList.get(index) + " ";
                    }
                    if (Util.isNotNullOrEmpty(longDescription)) {
                        obj.put("Long Description", (Object)longDescription);
                    }
                }
            }
        }
        // This CUA lookup runs even when Description was not requested. Its first returned TEXT
        // overwrites any Description set above.
        if (this._isCUASystem) {
            String description = "";
            String subSystem = obj.getString("Subsystem");
            ArrayList condition = new ArrayList();
            condition.add("AGR_NAME = '" + this.escapeLiteral(id) + "'");
            if (Util.isNotNullOrEmpty(this._descriptionLanguage)) {
                condition.add("LANGU = '" + this.escapeLiteral(this._descriptionLanguage) + "'");
            } else {
                condition.add("LANGU = 'E'");
            }
            // The subsystem filter applies only when obj already holds a Subsystem value, so the
            // caller must populate it before this call to narrow the match.
            if (Util.isNotNullOrEmpty(subSystem)) {
                condition.add("SUBSYSTEM = '" + this.escapeLiteral(subSystem) + "'");
            }
            List fieldsList = new ArrayList();
            fieldsList.add("TEXT");
            List<String> descriptionList = null;
            if (log.isDebugEnabled()) {
                log.debug((Object)"Executing RFC_READ_TABLE call to USRSYSACTT table");
            }
            descriptionList = this.querySAPTable(destination, "USRSYSACTT", condition, fieldsList, "DATA", "#");
            if (!Util.isEmpty(descriptionList)) {
                description = descriptionList.get(0);
                obj.put("Description", (Object)description);
            }
        }
    }

    /**
     * Returns child with every entry found in direct removed, keeping order and duplicates. For
     * example, direct [A, B] and child [B, C] give [C]. If either list is empty, child itself is
     * returned, which may be null.
     */
    private List<String> filterDirectAssignedCodes(List<String> direct, List<String> child) {
        List<String> tCodeWithOutMapped = child;
        if (!Util.isEmpty(direct) && !Util.isEmpty(child)) {
            tCodeWithOutMapped = new ArrayList<String>();
            for (String tcode : child) {
                if (direct.contains(tcode)) continue;
                tCodeWithOutMapped.add(tcode);
            }
        }
        return tCodeWithOutMapped;
    }

    /**
     * True only when the Type attribute is exactly "Composite", the value getRoleType produces for
     * collective roles.
     */
    private boolean isCompositeRole(Attributes<String, Object> obj) {
        boolean isComposite = "Composite".equals(obj.getString("Type")) ? true : false;
        return isComposite;
    }

    /**
     * Fills attrs for a profile and returns the same map, writing only the keys listed in
     * attributes. An id without the SINGLE# prefix is treated as a composite profile, and its
     * sub-profiles are then read from UST10C.
     */
    public Attributes<String, Object> populateProfileObject(JCoDestination destination, String id, Attributes<String, Object> attrs, List<String> attributes) throws ConnectorException {
        List<String> conditions = new ArrayList<String>();
        List<String> fieldsList = new ArrayList<String>();
        boolean isSingleProfile = false;
        // Single profiles carry the SINGLE# prefix in their id
        int pos = id.indexOf("SINGLE#");
        if (pos != -1) {
            // The prefix length is cut from the front. For example, "SINGLE#ABC" becomes "ABC" and
            // is marked Single.
            id = id.substring("SINGLE#".length());
            isSingleProfile = true;
        }
        // This conditions list is reused later for the USR11 description query, which appends a
        // LANGU condition to it.
        conditions.add("PROFN = '" + this.escapeLiteral(id) + "'");
        if (attributes.contains("Name")) {
            attrs.put("Name", id);
        }
        if (attributes.contains("Type")) {
            if (isSingleProfile) {
                attrs.put("Type", "Single");
            } else {
                attrs.put("Type", "Composite");
                if (attributes.contains("Child Profiles")) {
                    List<String> profileData;
                    // fieldsList is shared across queries in this method and is cleared before
                    // each one so that earlier columns do not leak in.
                    fieldsList.clear();
                    fieldsList.add("SUBPROF");
                    String query = "?? EQ &&";
                    String field = "PROFN";
                    ArrayList<List<String>> values = new ArrayList<List<String>>();
                    values.add(Collections.singletonList(id));
                    if (this.isSpFMPresent()) {
                        if (log.isDebugEnabled()) {
                            log.debug((Object)("Executing " + this.sailFMName + " call to UST10C table"));
                        }
                        profileData = this.querySAPTableWithSPBAPI(destination, "UST10C", values, fieldsList, "#", this.sailFMName, query, field, new SingleFieldConditionQueryForSPBAPI());
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug((Object)"Executing RFC_READ_TABLE call to UST10C table");
                        }
                        profileData = this.querySAPTable(destination, "UST10C", conditions, fieldsList, "DATA", "#");
                    }
                    // Each child is listed as "PROF (text)" when USR11 has a non-empty text and as
                    // the bare name otherwise. The child texts always use language 'E', not
                    // _descriptionLanguage.
                    ArrayList<String> childProfiles = new ArrayList<String>();
                    if (!Util.isEmpty(profileData)) {
                        for (String prof : profileData) {
                            String descr = null;
                            ArrayList<String> subDescriptions = new ArrayList<String>();
                            ArrayList<String> subFields = new ArrayList<String>();
                            subFields.add("PTEXT");
                            subDescriptions.add("PROFN = '" + this.escapeLiteral(prof) + "'");
                            subDescriptions.add("LANGU = 'E'");
                            // query, field and values are reassigned for every child. The UST10C
                            // call that used the earlier values has already run.
                            query = "?? EQ && AND ?? EQ &&";
                            field = "PROFN/LANGU";
                            values = new ArrayList();
                            values.add(Collections.singletonList(prof));
                            values.add(Collections.singletonList("E"));
                            List descList;
                            if (this.isSpFMPresent()) {
                                if (log.isDebugEnabled()) {
                                    log.debug((Object)("Executing " + this.sailFMName + " call to USR11 table"));
                                }
                                descList = this.querySAPTableWithSPBAPI(destination, "USR11", values, subFields, "#", this.sailFMName, query, field, new MultiFieldQueryForSPBAPI());
                            } else {
                                if (log.isDebugEnabled()) {
                                    log.debug((Object)"Executing RFC_READ_TABLE call to USR11 table");
                                }
                                descList = this.querySAPTable(destination, "USR11", subDescriptions, subFields, "DATA", "#");
                            }
                            if (!Util.isEmpty(descList)) {
                                descr = (String)descList.get(0);
                                if (Util.isNotNullOrEmpty(descr)) {
                                    childProfiles.add(prof + " (" + descr + ")");
                                    continue;
                                }
                                childProfiles.add(prof);
                                continue;
                            }
                            childProfiles.add(prof);
                        }
                        // Child Profiles is set only when UST10C returned rows, so a composite
                        // profile without sub-profiles leaves the key absent.
                        attrs.put("Child Profiles", (Object)childProfiles);
                    }
                }
            }
        }
        String description = null;
        if (attributes.contains("Description")) {
            List descList;
            fieldsList.clear();
            fieldsList.add("PTEXT");
            String query = "?? EQ && AND ?? EQ &&";
            String field = "PROFN/LANGU";
            ArrayList<List<String>> values = new ArrayList<List<String>>();
            values.add(Collections.singletonList(id));
            if (Util.isNotNullOrEmpty(this._descriptionLanguage)) {
                conditions.add("LANGU = '" + this.escapeLiteral(this._descriptionLanguage) + "'");
                values.add(Collections.singletonList(this._descriptionLanguage));
            } else {
                conditions.add("LANGU = 'E'");
                values.add(Collections.singletonList("E"));
            }
            if (this.isSpFMPresent()) {
                if (log.isDebugEnabled()) {
                    log.debug((Object)("Executing " + this.sailFMName + " call to USR11 table"));
                }
                descList = this.querySAPTableWithSPBAPI(destination, "USR11", values, fieldsList, "#", this.sailFMName, query, field, new MultiFieldQueryForSPBAPI());
            } else {
                if (log.isDebugEnabled()) {
                    log.debug((Object)"Executing RFC_READ_TABLE call to USR11 table");
                }
                descList = this.querySAPTable(destination, "USR11", conditions, fieldsList, "DATA", "#");
            }
            if (!Util.isEmpty(descList)) {
                description = (String)descList.get(0);
            }
            // Description is stored even when null, so a requested but missing text still appears
            // as a key.
            attrs.put("Description", (Object)description);
        }
        // description is non-null only when Description was requested and found. For example, id
        // "ABC" with text "Admin" gives "ABC (Admin)", and without a text the ID is just "ABC".
        if (attributes.contains("ID")) {
            String profileName = id;
            if (Util.isNotNullOrEmpty(description)) {
                profileName = id + " (" + description + ")";
            }
            attrs.put("ID", (Object)profileName);
        }
        return attrs;
    }

    /**
     * Runs the buildMapRule rule, if one is configured, with the application, connector,
     * destination, schema, attributes and state in its context. A Map result replaces attrs; any
     * other result keeps the original attributes. GeneralException from the rule is rethrown as
     * ConnectorException.
     */
    public ResourceObject buildResourceObject(JCoDestination destination, Schema schema, Attributes<String, Object> attrs, Map<String, Object> state) throws ConnectorException {
        Map<String, Object> buildMap = null;
        String buildRule = this.getStringAttribute("buildMapRule");
        // An optional rule may replace the attributes before the transformation
        if (Util.isNotNullOrEmpty(buildRule)) {
            HashMap<String, Object> ruleContext = new HashMap<String, Object>();
            ruleContext.put("application", this.getApplication());
            ruleContext.put("connector", this);
            ruleContext.put("destination", destination);
            ruleContext.put("schema", schema);
            ruleContext.put("object", attrs);
            ruleContext.put("state", state);
            try {
                Object map = this.runRule(buildRule, ruleContext);
                if (map != null && map instanceof Map) {
                    buildMap = (Map<String, Object>)map;
                    attrs = new Attributes<String, Object>(buildMap);
                }
            }
            catch (GeneralException e) {
                throw new ConnectorException(e);
            }
        }
        ResourceObject resourceObject = defaultTransformObject(schema, attrs, true, null);
        return resourceObject;
    }

    /**
     * Reads the direct child roles of a collective role from COLL_ACTGROUPS_GET_ACTGROUPS, column
     * CHILD_AGR of ACTIVITY_GROUPS_ATTR.
     */
    protected List<String> getChildRoles(JCoDestination destination, String id) throws ConnectorException {
        List<String> childRoles = null;
        try {
            JCoFunction getChildrenRoles = this.getFunction(destination, "COLL_ACTGROUPS_GET_ACTGROUPS");
            getChildrenRoles.getImportParameterList().setValue("ACTIVITY_GROUP", id);
            // A blank flag is the ABAP convention for "not set", so no texts are requested.
            getChildrenRoles.getImportParameterList().setValue("READ_TEXTS", " ");
            getChildrenRoles.execute(destination);
            this.checkForExceptions(getChildrenRoles);
            childRoles = this.getColumnValues(getChildrenRoles, "ACTIVITY_GROUPS_ATTR", "CHILD_AGR", "COLL_ACTGROUPS_GET_ACTGROUPS");
        }
        catch (JCoException e) {
            throw new ConnectorException((Throwable)e);
        }
        // An empty result becomes null, so callers only need to test for null.
        if (Util.isEmpty(childRoles)) {
            childRoles = null;
        }
        return childRoles;
    }

    /**
     * Returns the transaction codes of a role's menu from MENU_AGR_TREE_READ_HIERARCHY, or null
     * when there are none.
     */
    protected List<String> getTcodes(JCoDestination destination, String id) throws ConnectorException {
        JCoFunction function = this.getFunction(destination, "MENU_AGR_TREE_READ_HIERARCHY");
        function.getImportParameterList().setValue("ACTIVITY_GROUP", id);
        // Only the TCODES table is needed
        JCoParameterList exportParameters = function.getTableParameterList();
        if (exportParameters != null) {
            // JCo does not transfer inactive table parameters, so turning off the unused tables
            // keeps the call's result small.
            exportParameters.setActive("URLS", false);
            exportParameters.setActive("TEXTS", false);
            exportParameters.setActive("ADD_DETAILS", false);
            exportParameters.setActive("NODES", false);
        }
        this.executeFunction(destination, function);
        List<String> tCodes = this.getColumnValues(function, "TCODES", "TCODE", "MENU_AGR_TREE_READ_HIERARCHY");
        List<String> listToReturn = Util.isEmpty(tCodes) ? null : tCodes;
        return listToReturn;
    }

    // Doubles single quotes so the value stays inside an Open SQL string literal
    private String escapeLiteral(String value) {
        // For example, "O'Neil" becomes "O''Neil". A null value stays null.
        return value == null ? null : value.replace("'", "''");
    }
}
