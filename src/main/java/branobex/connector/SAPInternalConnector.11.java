/*
 * Reads SAP user and license data through JCo and turns SAP record fields into display-named
 * attribute maps, and display names back into structure fields. License handling runs in two steps
 * that share _licenseMap: getLicenseDescription fills it from the TUTYP table, and
 * getLicenseDataOfUser then uses it to turn a user's license type codes into descriptions. TUTYP
 * lookups can be split into several length-limited IN clauses. When SAP rejects a query with an
 * error code containing "104", handleSapInClauseException shrinks queryInClauseRange so the caller
 * can rebuild the clauses and retry. initialiazeConfigAttr must run before any IN clause is built,
 * because it loads the range and the auth-object split settings.
 */
package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import connector.common.logging.Untraced;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.object.Attributes;
import branobex.object.ProvisioningPlan;

public class SAPInternalConnector extends AbstractConnector {
    static Log log;
    /**
     * Translates SAP field names such as LIC_TYPE to the display names used as attribute keys;
     * resolveDisplayName falls back to the raw name when it has no entry.
     */
    public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;
    public boolean splitAuthObjects;

    /**
     * Upper bound on the length of one generated IN clause string; the value 1 means one value per
     * clause. It is set from config and lowered step by step by adjustInClauseRange.
     */
    private int queryInClauseRange;

    /**
     * Only loaded when splitAuthObjects is true, so it keeps its default of 0 otherwise.
     */
    private int charLimitToSplitAuthObjects;

    /**
     * License type code to description, filled by getLicenseDescription and read by
     * getLicenseDataOfUser; codes missing here are left out of a user's license data.
     */
    private HashMap<String, String> _licenseMap;
    /**
     * Field names whose values are never written to the trace log in
     * buildAttributesFromFieldIterator.
     */
    static List<String> excludeFromTraceList;

    /**
     * Function module name passed to querySAPTableWithSPBAPI and shown in debug logs when
     * isSpFMPresent() is true.
     */
    private String sailFMName;

    /**
     * Doubles every single quote so the value can sit inside a quoted SAP condition, e.g. O'Neil
     * becomes O''Neil; a value without quotes is returned unchanged. name must not be null.
     */
    public static String escapeSpecialCharactor(String name) {
        String modifiedVal = null;
        String originalString = name;
        if (name.indexOf("\'") > -1) {
            modifiedVal = name.replace("\'", "''");
            originalString = modifiedVal;
        }
        return originalString;
    }

    private Attributes<String, Object> getLicenseDataOfUser(JCoDestination destination, String identity,
            boolean _isCUASystem, JCoFunction getDetail) throws ConnectorException {
        Attributes licenseAttrs = new Attributes();
        List<String> license = new ArrayList<String>();
        String systemName = null;
        String licenseType = null;

        // A CUA system keeps one license per receiving system in the UCLASSSYS table, so each
        // entry is prefixed with its system name; a non-CUA system has a single UCLASS structure.
        if (_isCUASystem) {
            if (log.isDebugEnabled()) {
                log.debug("Fetching the license data from CUA system for user " + identity);
            }
            JCoTable ucalsssysTable = getTable(getDetail, "UCLASSSYS");
            if (ucalsssysTable != null) {
                int rows = ucalsssysTable.getNumRows();
                for (int i = 0; i < rows; i++) {
                    ucalsssysTable.setRow(i);
                    systemName = ucalsssysTable.getString("RCVSYSTEM");
                    licenseType = ucalsssysTable.getString("LIC_TYPE");
                    if (_licenseMap.containsKey(licenseType)) {
                        // With map entry A -> Desc A, a row (SYS1, A) yields "SYS1\Desc A"; rows
                        // whose type has no map entry are skipped.
                        license.add(systemName + "\\" + _licenseMap.get(licenseType));
                    }
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Fetching the license data from NON-CUA system for user " + identity);
            }
            JCoStructure ucalssStructure = getDetail.getExportParameterList().getStructure("UCLASS");
            // buildAttributesFromStructure keys values by display name, which is why LIC_TYPE is
            // looked up through ATTRIBUTE_MAPPER rather than by its raw field name.
            Attributes uclassAttrs = buildAttributesFromStructure(ucalssStructure);
            if (!Util.isEmpty(uclassAttrs)) {
                licenseType = (String) uclassAttrs.getString(ATTRIBUTE_MAPPER.getDisplayName("LIC_TYPE"));
                if (_licenseMap.containsKey(licenseType)) {
                    license.add(_licenseMap.get(licenseType));
                }
            }
        }
        // No entry is added when nothing matched. One license is stored as a plain string and
        // several as a list, so readers must accept both forms.
        if (!license.isEmpty()) {
            String cuaFlag = ATTRIBUTE_MAPPER.getDisplayName("Contractual User Type ID");
            licenseAttrs.put(cuaFlag,
                    (Object) (license.size() == 1 ? license.get(0) : license));
        }
        if (log.isDebugEnabled()) {
            log.debug("Attribute [" + "Contractual User Type ID" + "] " + "USER[" + identity + "] License["
                    + license + "].");
        }
        return licenseAttrs;

    }

    /**
     * Packs quoted values into as many "condition IN (...)" strings as needed to keep each one
     * within queryInClauseRange. Example with condition USERTYP, range 20 and values A, BB:
     * "USERTYP IN ('A'," is 16 long, adding "'BB'," makes 21, so it is cut back to "USERTYP IN
     * ('A')" and BB starts a new clause, which ends as "USERTYP IN ('BB')".
     */
    public List<String> prepareQueryInClauseCondition(Collection<String> inputValues, String condition) {

        List<String> actionCodeListModified = new ArrayList<String>();
        StringBuilder stbAuthObjField = new StringBuilder();
        stbAuthObjField.append(condition + " IN (");

        for (String authCode : inputValues) {
            if (queryInClauseRange != 1) {
                stbAuthObjField.append("'" + authCode + "'").append(",");

                if (stbAuthObjField.length() > queryInClauseRange) {
                    // Removes the value just added plus the comma left by the previous value: two
                    // quotes and two commas around the value, hence length + 4.
                    stbAuthObjField.setLength(stbAuthObjField.length() - (authCode.length() + 4));
                    actionCodeListModified.add(stbAuthObjField.append(")").toString());
                    stbAuthObjField = new StringBuilder(condition + " IN (");
                    stbAuthObjField.append("'" + authCode + "'").append(",");
                }
            } else {
                stbAuthObjField.append("'" + authCode + "'").append(")");
                actionCodeListModified.add(stbAuthObjField.toString());
                stbAuthObjField = new StringBuilder(condition).append(" IN (");

            }
        }

        // Closes the last open clause by replacing its trailing comma with ")"; in range-1 mode
        // every clause is already closed inside the loop.
        if (queryInClauseRange != 1) {
            stbAuthObjField.setLength(stbAuthObjField.length() - 1);
            actionCodeListModified.add(stbAuthObjField.append(")").toString());
        }
        return actionCodeListModified;
    }

    /**
     * Lowers the range in steps of 10 while it is above 44, then drops straight to 1, e.g. 60 ->
     * 50 -> 40 -> 1. Returns false only when the range is already 1, meaning there is nothing left
     * to shrink.
     */
    public boolean adjustInClauseRange() {
        boolean isRangeValid = false;
        if (queryInClauseRange > 44) {
            queryInClauseRange -= 10;
            isRangeValid = true;
        } else if (queryInClauseRange != 1) {
            queryInClauseRange = 1;
            isRangeValid = true;
        }
        return isRangeValid;
    }

    private void setisSAPUpgradedFeatureFlagValue() {
        // In IdentityNow the value comes from a feature flag that defaults to false; otherwise it
        // comes from the isSAPUpgraded config attribute.
        if (Util.isIdentityNow()) {
            boolean isSAPUpgradedFlag = Util
                    .otob(getFeatureFlagValue("CON_SAPDIRECT_IS_SAP_UPGRADED", false));
            setIsSAPUpgradedFlag(isSAPUpgradedFlag);
            log.warn("CON_SAPDIRECT_IS_SAP_UPGRADED" + " value : " + isSAPUpgradedFlag);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("IsSAPUpgradedFlag flag value is set as " + getBooleanAttribute("isSAPUpgraded"));
            }
            setIsSAPUpgradedFlag(getBooleanAttribute("isSAPUpgraded"));
        }
    }

    public void initialiazeConfigAttr() {
        String rangeSupported = getStringAttribute("queryInClauseRange");
        if (!Util.isEmpty(rangeSupported)) {
            // Integer.parseInt throws NumberFormatException for a non-numeric value; an empty
            // value keeps the current range.
            queryInClauseRange = Integer.parseInt(rangeSupported);
        }

        splitAuthObjects = getBooleanAttribute("splitAuthObjectValues");

        if (splitAuthObjects) {
            charLimitToSplitAuthObjects = getCharLimitToSplitAuthObjects();
        }
    }

    /**
     * Loads descriptions for the given license type codes from TUTYP in the client language and
     * stores them in _licenseMap. Each result row holds USERTYP, UTYPLONGTEXT and UTYPTEXT joined
     * by "#".
     */
    private void getLicenseDescription(JCoDestination destination, List<String> licenseTypes)
            throws ConnectorException {
        List<String> conditions = new ArrayList<String>();
        List<String> fields = new ArrayList<>(1);
        List<String> names = new ArrayList<String>();
        boolean useClientLanguageForLicense = getBooleanAttribute("useClientLanguageForLicense");
        fields.add("USERTYP");
        fields.add("UTYPLONGTEXT");
        fields.add("UTYPTEXT");
        if (!Util.isEmpty(licenseTypes)) {

            List listConditionValue = null;
            String listQuery = null;
            String listConditionField = null;

            List<String> licenseTypeArr = null;

            // Builds the positional values for the "?? IN && AND ?? EQ &&" template: the type list
            // fills the USERTYP slot and the language fills the LANGU slot. The list is copied so
            // that changing its last element leaves the caller's collection untouched.
            if (isSpFMPresent()) {
                listConditionValue = new ArrayList<List<String>>();

                listQuery = "?? IN && AND ?? EQ &&";
                listConditionField = "USERTYP/LANGU";

                licenseTypeArr = new ArrayList<String>(licenseTypes);
                // licenseTypes is known not to be empty here, so the index of the last element is
                // at least 0.
                int sizeLicenseTypeArr = licenseTypeArr.size() - 1;
                String lastItemInLicenseTypeArr = licenseTypeArr.get(sizeLicenseTypeArr);
                licenseTypeArr.set(sizeLicenseTypeArr, lastItemInLicenseTypeArr + ",");
                listConditionValue.add(licenseTypeArr);

                listConditionValue.add(Collections.singletonList(getLanguage()));
            }

            // Without client-language batching, every type gets its own single-value IN condition
            // and everything is sent in one query.
            if (!useClientLanguageForLicense) {

                for (String licenseType : licenseTypes) {
                    conditions.add("USERTYP IN ('" + licenseType + "')");
                }
                conditions.add("LANGU = '" + getLanguage() + "'");

                if (isSpFMPresent()) {

                    if (log.isDebugEnabled()) {
                        log.debug("Executing " + sailFMName + " call to TUTYP table");
                    }
                    MultiFieldQueryForSPBAPI multiFieldQueryForSPBAPI = new MultiFieldQueryForSPBAPI();
                    names = querySAPTableWithSPBAPI(destination, "TUTYP", listConditionValue, fields, "#", sailFMName,
                            listQuery, listConditionField, multiFieldQueryForSPBAPI);
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Executing RFC_READ_TABLE call to TUTYP table");
                    }
                    names = querySAPTableForLicense(destination, "TUTYP", conditions, fields, "DATA", "#");
                }
            } else {
                // Otherwise the types are grouped into length-limited IN clauses and one query is
                // run per clause, with the results collected in names.
                List<String> licenseTypesModified = prepareQueryInClauseCondition(licenseTypes, "USERTYP");
                for (String licenseType : licenseTypesModified) {
                    conditions = new ArrayList<String>();
                    conditions.add(licenseType);
                    conditions.add("LANGU = '" + getLanguage() + "'");
                    List<String> licenseNames = new ArrayList<String>();

                    if (isSpFMPresent()) {
                        if (log.isDebugEnabled()) {
                            log.debug("Executing " + sailFMName + " call to TUTYP table");
                        }
                        MultiFieldQueryForSPBAPI multiFieldQueryForSPBAPI = new MultiFieldQueryForSPBAPI();
                        licenseNames = querySAPTableWithSPBAPI(destination, "TUTYP", listConditionValue, fields, "#",
                                sailFMName, listQuery, listConditionField, multiFieldQueryForSPBAPI);
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Executing RFC_READ_TABLE call to TUTYP table");
                        }
                        licenseNames = querySAPTableForLicense(destination, "TUTYP", conditions, fields, "DATA", "#");
                    }

                    if (!Util.isEmpty(licenseNames)) {
                        names.addAll(licenseNames);
                    } else if (log.isDebugEnabled()) {
                        log.debug("No License data found in TUTYP table");
                    }
                }
            }

        }

        // Rows without "#" are ignored. Example: "A#Long text#Short" maps A to "Long text", and
        // "A##Short" maps A to "Short". For "A#", split drops the trailing empty part, so A maps
        // to itself.
        if (!Util.isEmpty(names)) {
            for (String name : names) {
                if (name.contains("#")) {
                    String[] licenseInfo = name.split("#");
                    String licenceType = null, licLongDescription = null, licDescription = null;
                    int currentArray = 0;
                    if (!Util.isEmpty(licenseInfo)) {
                        for (String currentLicenseInfo : licenseInfo) {
                            if (currentArray == 0) {
                                licenceType = currentLicenseInfo;
                            }
                            if (currentArray == 1) {
                                licLongDescription = currentLicenseInfo;
                            }
                            if (currentArray == 2) {
                                licDescription = currentLicenseInfo;
                            }
                            currentArray++;
                        }
                        if (!Util.isEmpty(licLongDescription)) {
                            _licenseMap.put(licenceType, licLongDescription.trim());
                        } else if (!Util.isEmpty(licDescription)) {
                            _licenseMap.put(licenceType, licDescription.trim());
                        } else {
                            _licenseMap.put(licenceType, licenceType);
                        }
                    }
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("LicenseMap :" + _licenseMap);
        }

    }

    /**
     * Returns false only for a "104" error once the range is already 1; other errors, and "104"
     * errors while the range can still shrink, return true.
     */
    public boolean handleSapInClauseException(ConnectorException e) {
        boolean handleException = true;
        if (e.getErrorCode().contains("104")) {
            if (!adjustInClauseRange()) {
                handleException = false;
            }
        }
        return handleException;
    }

    /**
     * A null structure gives an empty map rather than null.
     */
    @Untraced
    public Attributes<String, Object> buildAttributesFromStructure(JCoStructure data) {
        Attributes<String, Object> map = new Attributes<String, Object>();
        if (data != null) {
            JCoRecordFieldIterator fields = data.getRecordFieldIterator();
            map = buildAttributesFromFieldIterator(fields);
        }
        return map;
    }

    public Attributes<String, Object> buildAttributesFromTable(JCoTable table) throws ConnectorException {
        Attributes<String, Object> map = new Attributes<String, Object>();
        // Only the first row is read; firstRow positions the table so the field iterator reads
        // that row's values.
        if (table != null && !table.isEmpty()) {
            JCoRecordFieldIterator fields = table.getRecordFieldIterator();
            table.firstRow();
            map.putAll(buildAttributesFromFieldIterator(fields));
        }
        return map;
    }

    @Untraced
    public Attributes<String, Object> buildAttributesFromFieldIterator(JCoRecordFieldIterator fields) {
        Attributes<String, Object> map = new Attributes<String, Object>();
        if (fields != null) {
            // -- Loop through each field in the attributes structure --
            while (fields.hasNextField()) {
                // -- Get the next field --
                JCoRecordField field = fields.nextRecordField();

                // -- Get all the details out of the SAP field --
                String name = field.getName();
                String type = field.getTypeAsString();
                // Util.getString turns the field value into a String; empty values are mostly
                // dropped below.
                String val = Util.getString(field.getString());

                if (log.isTraceEnabled() && !excludeFromTraceList.contains(name)) {
                    log.trace("Attribute " + "[" + name + "] " + "Type[" + type + "] val[" + val + "].");
                }

                // -- Lookup the display name for the attribute --
                if (Util.isNotNullOrEmpty(name) && Util.isNotNullOrEmpty(val)) {
                    String displayName = resolveDisplayName(name);
                    if (Util.isNotNullOrEmpty(displayName)) {
                        // Empty dates are reported as "0000-00-00" and are left out so they don't
                        // appear as real values.
                        if (val.compareTo("0000-00-00") != 0) {
                            map.put(displayName, val);
                        }
                    } else if (log.isTraceEnabled()) {
                        log.trace("Could not find mapping for " + "[" + name + "]");
                    }
                } else if (Util.isNullOrEmpty(val) && Util.isNotNullOrEmpty(name) && name.equals("DCPFM")) {
                    String displayName = resolveDisplayName(name);
                    if (Util.isNotNullOrEmpty(displayName)) {
                        map.put(displayName, "*");
                    } else if (log.isTraceEnabled()) {
                        log.trace("Could not find mapping for " + "[" + name + "]");
                    }
                }
            }
        }
        return map;
    }

    /**
     * Never returns an empty display name for a non-empty input: an unmapped name comes back
     * unchanged and is logged at debug level.
     */
    public String resolveDisplayName(String name) {
        String displayName = ATTRIBUTE_MAPPER.getDisplayName(name);
        if (Util.isNullOrEmpty(displayName)) {
            displayName = name;
            if (log.isDebugEnabled()) {
                log.debug("Could not find mapping for " + "[" + name + "]");
            }
        }
        return displayName;
    }

    public void buildStructureFromAttributes(JCoStructure data,
            ListIterator<ProvisioningPlan.AttributeRequest> attrIterator) throws ConnectorException {

        if (data != null) {
            // Get the field iterator of the structure
            JCoRecordFieldIterator fieldIterator = data.getRecordFieldIterator();
            if (null != fieldIterator) {
                // Indexes each structure field by display name so attribute requests that use
                // display names can be matched to SAP fields; if two fields share a display name,
                // the later one wins.
                HashMap<String, JCoRecordField> map = new HashMap<String, JCoRecordField>();
                // Map each field by its display name, or by its own name
                while (fieldIterator.hasNextField()) {
                    JCoRecordField field = fieldIterator.nextRecordField();
                    String dispName = resolveDisplayName(field.getName());

                    if (Util.isNotNullOrEmpty(dispName)) {
                        map.put(dispName, field);
                    } else {
                        map.put(field.getName(), field);
                    }
                }

                // Filling field values is left to buildStructureFromAttributeIterator; a null
                // iterator leaves the structure unchanged.
                if (null != attrIterator) {
                    buildStructureFromAttributeIterator(map, attrIterator);
                }
            }
        }
    }

}
