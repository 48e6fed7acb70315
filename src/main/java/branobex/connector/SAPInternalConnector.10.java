/*
 * Builds one SAP user account record. It runs BAPI_USER_GET_DETAIL for the user, turns each
 * returned structure and table into attributes, and rewrites single-letter or single-digit codes
 * as readable text. It also reads extra rows from SAP tables and hands the merged attributes to
 * buildResourceObject. Every table read takes one of two paths: querySAPTableWithSPBAPI with
 * sailFMName when isSpFMPresent() is true, otherwise querySAPTable with a quoted WHERE clause.
 * Callers share the _isEntityExisting flag with buildAccountObject, which clears its one-shot
 * meaning after each use, and the df and licenseDateFormat fields, which are replaced on every
 * date read.
 */
package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.connector.sap.tables.conditions.SingleFieldConditionQueryForSPBAPI;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class SAPInternalConnector extends AbstractConnector {
    static Log log;
    /**
     * Turns SAP field names such as "LANGU_P" or "USTYP" into the attribute keys used in the
     * account. Every lookup, put and remove below goes through it, so SAP field values and derived
     * text share one key per field.
     */
    public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;
    /**
     * When true, buildAccountObject may report a user as deleted instead of building it; see the
     * check after the detail call.
     */
    public  boolean _isDeltaAggregation;
    /**
     * Language code put into the USR11 description lookup for profiles; when null or empty, "E" is
     * used.
     */
    public  String _descriptionLanguage;
    /**
     * Switches role, profile and system reading to the three-call path: the
     * BAPI_USER_LOCACTGROUPS_READ and BAPI_USER_LOCPROFILES_READ functions plus the SYSTEMS table.
     * It is also passed to the license data read.
     */
    public  boolean _isCUASystem;
    /**
     * When true, license attributes are never fetched, even if the schema defines "Contractual
     * User Type ID".
     */
    public  boolean _skipLicenseData;
    /**
     * Pattern used to parse the raw USR02 TRDAT value before it is reformatted as dd.MM.yyyy.
     */
    private static String licenseDateFormatString;
    /**
     * Rebuilt from licenseDateFormatString on every date read, so its previous value is never
     * reused.
     */
    private SimpleDateFormat df;
    private DateFormat licenseDateFormat;
    /**
     * Name of the function passed to querySAPTableWithSPBAPI on the isSpFMPresent() path; it also
     * appears in the debug messages.
     */
    private String sailFMName;
    /**
     * When true, the non-CUA branch skips building the "Profiles" list and its per-profile USR11
     * description queries.
     */
    public boolean skipWhenSAPOnCloud = false;
    /**
     * One-shot flag read by buildAccountObject. When false, a failed detail call becomes
     * ObjectNotFoundException, and in delta mode even a successful call yields a delete marker.
     * Both outcomes set it back to true, so a caller must clear it before each call it wants
     * handled this way.
     */
    public  boolean _isEntityExisting;

    /**
     * Reads the TCODE column of AGR_TCODES for rows whose AGR_NAME equals attrName. Returns null
     * rather than an empty list when nothing comes back, so callers must check for null.
     */
    protected List<String> getTcodesFromTable(JCoDestination destination, String attrName) throws ConnectorException {
        List<String> tcodeList = new ArrayList<>();
        String tableName = "AGR_TCODES";
        List<String> fields = new ArrayList<>();
        fields.add("TCODE");

        List<String> tables;
        if (isSpFMPresent()) {
            // Template for the SPBAPI path: placeholders paired with the field named in
            // listConditionField and the single value list that follows, so the filter is AGR_NAME
            // equal to attrName.
            String listQuery = "?? EQ &&";
            String listConditionField = "AGR_NAME";
            List<List<String>> listConditionValue = new ArrayList<>();
            listConditionValue.add(Collections.singletonList(attrName));
            if (log.isDebugEnabled()) {
                log.debug("Executing " + sailFMName + " call to " + tableName + " table");
            }
            // The delimiter argument is null here because only one column, TCODE, is requested.
            tables = querySAPTableWithSPBAPI(destination, tableName, listConditionValue, fields, null, sailFMName, listQuery, listConditionField, new SingleFieldConditionQueryForSPBAPI());
        }
        else {
            List<String> conditions = new ArrayList<>();
            // The value is embedded in a literal WHERE clause, so its quotes are doubled first; a
            // role name holding a quote would otherwise end the string early.
            conditions.add("AGR_NAME = '" + escapeQuotes(attrName) + "'");
            if (log.isDebugEnabled()) {
                log.debug("Executing RFC_READ_TABLE call to " + tableName + " table");
            }
            tables = querySAPTable(destination, tableName, conditions, fields, "DATA", null);
        }

        // An empty or null result is normalised to null; a non-empty list is returned as is.
        if (Util.isEmpty(tables)) {
            tcodeList = null;
        }
        else {
            tcodeList = tables;
        }

        return tcodeList;
    }


    /**
     * Doubles each single quote for use inside a quoted SAP condition; for example O'NEIL becomes
     * O''NEIL. Null passes through as null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Returns the "clientLanguage" connector attribute, or "EN" when that attribute is missing or
     * empty.
     */
    protected String getLanguage() {
        String language = getStringAttribute("clientLanguage");
        if (Util.isNullOrEmpty(language)) {
            language = "EN";
        }
        return language;
    }


    /**
     * Builds the ResourceObject for user name. It fetches the user's details once, then merges
     * attributes in a fixed order: address, license data, user name, logon data, parameters,
     * defaults, SNC, reference user, communication lists, alias, company, groups, admin or USR02
     * date, lock flags, then roles and profiles. Because putAll runs in that order, a key in a
     * later structure replaces the same key from an earlier one. May return a delete-marker object
     * in delta mode, or throw ObjectNotFoundException when the user is missing and
     * _isEntityExisting was false.
     */
    private ResourceObject buildAccountObject(JCoDestination destination, Schema schema, String name, Map<String, Object> currentValues, Map<String, Object> requestState) throws ConnectorException {
        List<String> schemaFields = schema.getAttributeNames();
        Attributes accountAttributes = null;

        // This single call supplies every structure and table read below, except the CUA role and
        // profile reads and the table queries.
        JCoFunction userDetails = getFunction(destination, "BAPI_USER_GET_DETAIL");  //BAPI to fetch details of one user

        JCoParameterList imports = userDetails.getImportParameterList();
        imports.setValue("USERNAME", name);

        JCoParameterList exports = userDetails.getExportParameterList();
        // LASTMODIFIED is marked inactive before execution, so it is not requested from SAP.
        exports.setActive("LASTMODIFIED", false);
        

        accountAttributes = new Attributes();
        boolean exists = true;

        // A ConnectorException from this call means either a real failure or an absent user;
        // _isEntityExisting decides which it is.
        try {
            executeFunctionForTable(destination, userDetails, null);

            // In delta aggregation an entity not flagged as existing is reported as deleted
            if(_isDeltaAggregation && !_isEntityExisting)   {
				// The delete marker carries only the identity and the delete flag. No attributes
				// are read, and the flag is set back to true before returning.
				ResourceObject resourceObject = new ResourceObject();
				resourceObject.setIdentity(name);
				resourceObject.setDelete(true);
				_isEntityExisting = true;
				return resourceObject;
			}

        }
        catch (ConnectorException cex) {
            // With the flag true, any failure of the detail call is passed on unchanged to the
            // caller.
            if (_isEntityExisting) {
                throw cex;
            }
            if (log.isDebugEnabled()) {
                log.debug("Entity does not exist " + name);
            }
            // The flag is reset here as well, so only the first failed lookup after clearing it is
            // turned into a not-found.
            exists = false;
            _isEntityExisting = true;
        }
        // ObjectNotFoundException is used here rather than the original exception, so callers can
        // tell a missing user from a connector error.
        if (!exists) {
            throw new ObjectNotFoundException("Object Not Found " + name);
        }

		// User Personal Data
		JCoStructure address = userDetails.getExportParameterList().getStructure("ADDRESS");
		Attributes userAttributes = null;
		if (address != null) {
			// The address structure becomes the personal data attributes; its language code is
			// rewritten before they are merged.
			userAttributes = buildAttributesFromStructure(address);
			// LANGU_P holds a one-character language code that the chain below turns into a name;
			// for example "D" becomes "German" and "1" becomes "Chinese". Case matters: "a" and
			// "A" map to different languages. A code not listed is kept unchanged.
			String languageValue = userAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("LANGU_P"));

			if (Util.isNotNullOrEmpty(languageValue)) {
                if (languageValue.equals("a")) {
                    languageValue = "Afrikaans";
                }
                else if (languageValue.equals("A")) {
                    languageValue = "Arabic";
                }
                else if (languageValue.equals("W")) {
                    languageValue = "Bulgarian";
                }
                else if (languageValue.equals("c")) {
                    languageValue = "Catalan";
                }
                else if (languageValue.equals("1")) {
                    languageValue = "Chinese";
                }
                else if (languageValue.equals("M")) {
                    languageValue = "Chinese traditional";
                }
                else if (languageValue.equals("6")) {
                    languageValue = "Croatian";
                }
                else if (languageValue.equals("Z")) {
                    languageValue = "Customer reserve";
                }
                else if (languageValue.equals("C")) {
                    languageValue = "Czech";
                }
                else if (languageValue.equals("K")) {
                    languageValue = "Danish";
                }
                else if (languageValue.equals("N")) {
                    languageValue = "Dutch";
                }
                else if (languageValue.equals("E")) {
                    languageValue = "English";
                }
                else if (languageValue.equals("9")) {
                    languageValue = "Estonian";
                }
                else if (languageValue.equals("U")) {
                    languageValue = "Finnish";
                }
                else if (languageValue.equals("F")) {
                    languageValue = "French";
                }
                else if (languageValue.equals("D")) {
                    languageValue = "German";
                }
                else if (languageValue.equals("G")) {
                    languageValue = "Greek";
                }
                else if (languageValue.equals("B")) {
                    languageValue = "Hebrew";
                }
                else if (languageValue.equals("H")) {
                    languageValue = "Hungarian";
                }
                else if (languageValue.equals("b")) {
                    languageValue = "Icelandic";
                }
                else if (languageValue.equals("i")) {
                    languageValue = "Indonesian";
                }
                else if (languageValue.equals("I")) {
                    languageValue = "Italian";
                }
                else if (languageValue.equals("J")) {
                    languageValue = "Japanese";
                }
                else if (languageValue.equals("3")) {
                    languageValue = "Korean";
                }
                else if (languageValue.equals("Y")) {
                    languageValue = "Latvian";
                }
                else if (languageValue.equals("X")) {
                    languageValue = "Lithuanian";
                }
                else if (languageValue.equals("7")) {
                    languageValue = "Malay";
                }
                else if (languageValue.equals("O")) {
                    languageValue = "Norwegian";
                }
                else if (languageValue.equals("L")) {
                    languageValue = "Polish";
                }
                else if (languageValue.equals("P")) {
                    languageValue = "Portugese";
                }
                else if (languageValue.equals("4")) {
                    languageValue = "Romanian";
                }
                else if (languageValue.equals("R")) {
                    languageValue = "Russian";
                }
                else if (languageValue.equals("0")) {
                    languageValue = "Serbian";
                }
                else if (languageValue.equals("d")) {
                    languageValue = "Serbian (Latin)";
                }
                else if (languageValue.equals("Q")) {
                    languageValue = "Slovak";
                }
                else if (languageValue.equals("5")) {
                    languageValue = "Slovenian";
                }
                else if (languageValue.equals("S")) {
                    languageValue = "Spanish";
                }
                else if (languageValue.equals("V")) {
                    languageValue = "Swedish";
                }
                else if (languageValue.equals("2")) {
                    languageValue = "Thai";
                }
                else if (languageValue.equals("T")) {
                    languageValue = "Turkish";
                }
                else if (languageValue.equals("8")) {
                    languageValue = "Ukrainian";
                }
				// Written back under the same mapped key, so the readable name replaces the code.
				userAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("LANGU_P"), languageValue);
			}
			else {
			    // An empty or missing code removes the key rather than storing an empty value.
			    userAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("LANGU_P"));
            }

			//Above data added in the userAttributes as these are sub attributes of User Personal Data Object
			accountAttributes.putAll(userAttributes);
		}

		// Contractual User Type ID
		if (!_skipLicenseData && (schema.getAttributeDefinition("Contractual User Type ID") != null)) {
            // The escaped name is used only for the license lookup; the detail call above used the
            // raw name.
            String tempName = escapeSpecialCharactor(name);

            // Reading license data is an extra round trip per user, which is why it is guarded by
            // _skipLicenseData and by the schema test.
            Attributes licenseAttributes = getLicenseDataOfUser(destination, tempName, _isCUASystem, userDetails);

			accountAttributes.putAll(licenseAttributes);
		}

		// Put after the address and license merges so that neither of them can replace it. The
		// logon and later structures are merged after this point and could still replace it.
		accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("USERNAME"), name);

        // Logon data
        JCoStructure logonData = exports.getStructure("LOGONDATA");
        // Logon data supplies USTYP, the user type code; for example "A" becomes "Dialog" and "L"
        // becomes "Reference (Logon not possible)". Other codes are stored unchanged.
        if (logonData != null) {
            Attributes defaultAttributes = null;
            defaultAttributes = buildAttributesFromStructure(logonData);
            String userType = null;

            //user type
            userType = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("USTYP"));
            if (Util.isNotNullOrEmpty(userType)) {
                //getting value of Icon - user type
                String iconUserType = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("USTYP"));

                //Comparing value of Icon User Type and placing equivalents attributes corresponding to the Value of user type attribute.
                if (iconUserType.equals("A") ) {
                    iconUserType = "Dialog";
                }
                else if (iconUserType.equals("B")) {
                    iconUserType = "System";
                }
                else if (iconUserType.equals("C") ) {
                    iconUserType = "Communications Data";
                }
                else if (iconUserType.equals("L")) {
                    iconUserType = "Reference (Logon not possible)";
                }
                else if (iconUserType.equals("S")) {
                    iconUserType = "Service";
                }
                //Replacing User Type attribute value with equivalent values in the LogonData Attributes.
                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("USTYP"), iconUserType);
            }
            else {
                // An empty user type is dropped rather than kept as an empty string.
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("USTYP"));
            }
            //logon data added in the accountAttributes
            accountAttributes.putAll(defaultAttributes);
        }

        // Parameter IDs
        if (schemaFields.contains("Parameters")) {
            // PARAMETER1 is read only when the schema asks for "Parameters", and the key is set
            // only when at least one value comes back.
            JCoTable parameters = getTable(userDetails, "PARAMETER1");

            List<String> parameterList = getParametersList(parameters);
            if (Util.size(parameterList) > 0) {
                accountAttributes.put("Parameters", parameterList);
            }
        }

        // The DEFAULTS structure is mapped field by field. CATTKENNZ "X"/"*" becomes Yes/No, DATFM
        // code "1" becomes "DD.MM.YYYY", and DCPFM "X" becomes "1,234,567.89". Each empty field is
        // removed before the merge.
        JCoStructure defaults = exports.getStructure("DEFAULTS");

        if (defaults != null) {
            Attributes defaultAttributes = null;
            defaultAttributes = buildAttributesFromStructure(defaults);
            String value = null;

            //Check box indicator - CATTKENNZ
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("CATTKENNZ"));

            //Comparing value of Icon - Check box indicator and placing equivalents boolean values corresponding to the Value of CATTKENNZ attribute.
            if (Util.isNotNullOrEmpty(value)) {
                // Values other than "X" and "*" pass through unchanged.
                if (value.equals("X")) {
                    value = "Yes";
                }
                else if (value.equals("*")) {
                    value = "No";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("CATTKENNZ"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("CATTKENNZ"));
            }

            //date format - DATFM

            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("DATFM"));
            if (Util.isNotNullOrEmpty(value)) {
                // DATFM codes "1" to "9" and "A" to "C" map to pattern descriptions; any other
                // code is stored as is.
                if (value.equals("1")) {
                    value = "DD.MM.YYYY";
                }
                else if (value.equals("2")) {
                    value = "MM/DD/YYYY";
                }
                else if (value.equals("3")) {
                    value = "MM-DD-YYYY";
                }
                else if (value.equals("4")){
                    value = "YYYY.MM.DD";
                }
                else if (value.equals("5")) {
                    value = "YYYY/MM/DD";
                }
                else if (value.equals("6")) {
                    value =  "YYYY-MM-DD";
                }
                else if (value.equals("7")) {
                    value = "GYY.MM.DD (Japanese Date)";
                }
                else if (value.equals("8")) {
                    value = "GYY/MM/DD (Japanese Date)";
                }
                else if (value.equals("9")) {
                    value = "GYY-MM-DD (Japanese Date)";
                }

                else if (value.equals("A")) {
                    value = "YYYY/MM/DD (Islamic Date 1)";
                }
                else if (value.equals("B")) {
                    value = "YYYY/MM/DD (Islamic Date 2)";
                }
                else if (value.equals("C")) {
                    value = "YYYY/MM/DD (Iranian Date)";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("DATFM"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("DATFM"));
            }

            //decimal notation - DCPFM
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("DCPFM"));
            if (Util.isNotNullOrEmpty(value)) {
                // "*", "X" and "Y" name the three decimal notations by example; for instance "Y"
                // becomes "1 234 567,89".
                if (value.equals("*")) {
                    value = "1.234.567,89";
                }
                else if (value.equals("X")) {
                    value = "1,234,567.89";
                }
                else if (value.equals("Y")) {
                    value = "1 234 567,89";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("DCPFM"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("DCPFM"));
            }

            //logon language - LANGU

            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("LANGU"));
            // The logon language uses the same code-to-name table as LANGU_P above. A change to
            // one chain has to be repeated in the other to keep the two attributes consistent.
            if (Util.isNotNullOrEmpty(value)) {
                //the following code block similar to Language mappings in personal data
                if (value.equals("a")) {
                    value = "Afrikaans";
                }
                else if (value.equals("A")) {
                    value = "Arabic";
                }
                else if (value.equals("W")) {
                    value = "Bulgarian";
                }
                else if (value.equals("c")) {
                    value = "Catalan";
                }
                else if (value.equals("1")) {
                    value = "Chinese";
                }
                else if (value.equals("M")) {
                    value = "Chinese traditional";
                }
                else if (value.equals("6")) {
                    value = "Croatian";
                }
                else if (value.equals("Z")) {
                    value = "Customer reserve";
                }
                else if (value.equals("C")) {
                    value = "Czech";
                }
                else if (value.equals("K")) {
                    value = "Danish";
                }
                else if (value.equals("N")) {
                    value = "Dutch";
                }
                else if (value.equals("E")) {
                    value = "English";
                }
                else if (value.equals("9")) {
                    value = "Estonian";
                }
                else if (value.equals("U")) {
                    value = "Finnish";
                }
                else if (value.equals("F")) {
                    value = "French";
                }
                else if (value.equals("D")) {
                    value = "German";
                }
                else if (value.equals("G")) {
                    value =  "Greek";
                }
                else if (value.equals("B")) {
                    value = "Hebrew";
                }
                else if (value.equals("H")) {
                    value =  "Hungarian";
                }
                else if (value.equals("b")) {
                    value =  "Icelandic";
                }
                else if (value.equals("i")) {
                    value =  "Indonesian";
                }
                else if (value.equals("I")) {
                    value =  "Italian";
                }
                else if (value.equals("J")) {
                    value =  "Japanese";
                }
                else if (value.equals("3")) {
                    value =   "Korean";
                }
                else if (value.equals("Y")) {
                    value =  "Latvian";
                }
                else if (value.equals("X")) {
                    value =  "Lithuanian";
                }
                else if (value.equals("7")) {
                    value =  "Malay";
                }
                else if (value.equals("O")) {
                    value =  "Norwegian";
                }
                else if (value.equals("L")) {
                    value =  "Polish";
                }
                else if (value.equals("P")) {
                    value =   "Portugese";
                }
                else if (value.equals("4")) {
                    value =  "Romanian";
                }
                else if (value.equals("R")) {
                    value =  "Russian";
                }
                else if (value.equals("0")) {
                    value =  "Serbian";
                }
                else if (value.equals("d")) {
                    value =   "Serbian (Latin)";
                }
                else if (value.equals("Q")) {
                    value =   "Slovak";
                }
                else if (value.equals("5")) {
                    value =  "Slovenian";
                }
                else if (value.equals("S")) {
                    value =  "Spanish";
                }
                else if (value.equals("V")) {
                    value =   "Swedish";
                }
                else if (value.equals("2")) {
                    value =   "Thai";
                }
                else if (value.equals("T")) {
                    value =  "Turkish";
                }
                else if (value.equals("8")) {
                    value =  "Ukrainian";
                }
                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("LANGU"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("LANGU"));
                // Also removed from accountAttributes, so a value already merged under the LANGU
                // key does not survive when the logon language is empty.
                accountAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("LANGU"));
            }

            //spool parameters
            //value of spool parameters: Delete After Output
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("SPDA"));
            if (Util.isNotNullOrEmpty(value)) {
                // SPDA uses "D" for Yes and "K" for No; SPDB below uses "G" for Yes and "H" for
                // No. Any other letter is kept.
                if (value.equals("D")) {
                    value = "Yes";
                }
                else if (value.equals("K")) {
                    value = "No";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("SPDA"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("SPDA"));
            }

            //Value of spool parameters for Print Immediately.
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("SPDB"));
            if (Util.isNotNullOrEmpty(value)) {
                if (value.equals("G")) {
                    value = "Yes";
                }
                else if (value.equals("H")) {
                    value = "No";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("SPDB"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("SPDB"));
            }

            //time format - TIMEFM
            value = defaultAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("TIMEFM"));
            if (Util.isNotNullOrEmpty(value)) {
                // TIMEFM "0" to "4" become descriptions with an example time; for instance "1"
                // becomes the 12-hour PM form.
                if (value.equals("0")) {
                    value = "24 Hour Format (Example: 12:05:10)";
                }
                else if (value.equals("1")) {
                    value = "12 Hour Format (Example:12:05:10 PM)";
                }
                else if (value.equals("2")) {
                    value = "12 Hour Format (Example: 12:05:10 pm)";
                }
                else if (value.equals("3")) {
                    value ="Hours from 0 to 11 (Example:00:05:10 PM)";
                }
                else if (value.equals("4")) {
                    value = "Hours from 0 to 11 (Example: 00:05:10 pm)";
                }

                defaultAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("TIMEFM"), value);
            }
            else {
                defaultAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("TIMEFM"));
            }

            // Defaults are merged after the logon data, so a key present in both takes the
            // defaults value.
            accountAttributes.putAll(defaultAttributes);
        }

        // getStructure is called with false for the optional structures (SNC, REF_USER, ADMINDATA,
        // ISLOCKED); each is handled only when it returns non-null.
        JCoStructure snc = getStructure(userDetails, "SNC", false);

        if (snc != null) {
            Attributes sncAttributes = buildAttributesFromStructure(snc);
            String value = null;
            value = sncAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("PNAME"));

            // A non-empty PNAME is written back unchanged; only the empty case changes the map, by
            // removing the key.
            if (Util.isNotNullOrEmpty(value)) {

                value = sncAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("PNAME"));

                sncAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("PNAME"), value);
            }
            else {
                sncAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("PNAME"));
            }

            //GUI Support
            value = sncAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"));
            // GUIFLAG "X" stores Boolean true directly in accountAttributes before the SNC
            // attributes are merged under their keys.
            if (Util.isNotNullOrEmpty(value)) {
                value = sncAttributes.getString(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"));

                if (value.equals("X")) {
                    accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"), new Boolean(true));
                }
                else if (value.equals("")) {
                    accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"), new Boolean(false));
                }

            }
            else {
                sncAttributes.remove(ATTRIBUTE_MAPPER.getDisplayName("GUIFLAG"));
            }

            // Merged after the GUIFLAG handling, so a GUIFLAG entry left in sncAttributes is
            // written over the Boolean placed just above.
            accountAttributes.putAll(sncAttributes);
        }

        // REF_USER is copied across with its empty entry removed; a non-empty value is left as it
        // is.
        JCoStructure refUser = getStructure(userDetails, "REF_USER", false);
        Attributes refUserAttr = null;


        if (refUser != null) {
            refUserAttr = buildAttributesFromStructure(refUser);
            String value = null;
            value = refUserAttr.getString(ATTRIBUTE_MAPPER.getDisplayName("REF_USER"));

            if (Util.isNotNullOrEmpty(value)) {
                value = refUserAttr.getString(ATTRIBUTE_MAPPER.getDisplayName("REF_USER"));
                refUserAttr.put(ATTRIBUTE_MAPPER.getDisplayName("REF_USER"), value);
            }
            else {
                refUserAttr.remove(ATTRIBUTE_MAPPER.getDisplayName("REF_USER"));
            }

            accountAttributes.putAll(refUserAttr);
        }

        // Communication Data

        if (schemaFields.contains("Remote Communication List")) {
            // Each communication list is read only when its attribute name is in the schema, using
            // getColumnValues on one table and column. The key is set only when the list is
            // non-empty, so an account with no entries lacks the key rather than holding an empty
            // list.
            List<String> notesList = getColumnValues(userDetails, "ADDCOMREM", "COMM_NOTES", "BAPI_USER_GET_DETAIL");
            if (Util.size(notesList) > 0) {
                accountAttributes.put("Remote Communication List", notesList);
            }
        }

        if (schemaFields.contains("Fax List")) {
            List<String> faxList = getColumnValues(userDetails, "ADDFAX", "FAX", "BAPI_USER_GET_DETAIL");
            if (Util.size(faxList) > 0) {
                accountAttributes.put("Fax List", faxList);
            }
        }

        if (schemaFields.contains("Pager SMS List")) {
            JCoTable pageTable = getTable(userDetails, "ADDPAG");

            // The pager table becomes strings of type and number joined by "#"; for example type
            // "SMS" and number "12345" give "SMS#12345".
            if (pageTable != null) {
            	List<String> pagerList = new ArrayList<>();

                for (int i = 0; i < pageTable.getNumRows(); i++) {
                    pageTable.setRow(i);

                    String pagerTypeVal =  pageTable.getString("PAGER_TYPE");
                    String pagerVal = pageTable.getString("PAGER");

                    // A row missing either part is skipped, so no entry ever has an empty side of
                    // the "#".
                    if (Util.isNotNullOrEmpty(pagerTypeVal) && Util.isNotNullOrEmpty(pagerVal)) {
                        pagerList.add(pagerTypeVal + "#" + pagerVal);
                    }
                }
                if (Util.size(pagerList) > 0) {
                    accountAttributes.put("Pager SMS List", pagerList);
                }
            }
        }

        if (schemaFields.contains("Printer List")) {
            List<String> printList = getColumnValues(userDetails, "ADDPRT", "PRINT_DEST", "BAPI_USER_GET_DETAIL");
            if (Util.size(printList) > 0) {
                accountAttributes.put("Printer List", printList);
            }
        }

        if (schemaFields.contains("Remote Function Call List")) {
           List<String> rfcList = getColumnValues(userDetails, "ADDRFC", "LOG_DEST", "BAPI_USER_GET_DETAIL");
   			if (Util.size(rfcList) > 0) {
               accountAttributes.put("Remote Function Call List", rfcList);
   			}
        }

        if (schemaFields.contains("Remote Mail List")) {
           List<String> mailList = getColumnValues(userDetails, "ADDRML", "R_MAIL", "BAPI_USER_GET_DETAIL");
   			if (Util.size(mailList) > 0) {
               accountAttributes.put("Remote Mail List", mailList);
   			}
        }

        if (schemaFields.contains("E-Mail List")) {
            List<String> smtpList = getColumnValues(userDetails, "ADDSMTP", "E_MAIL", "BAPI_USER_GET_DETAIL");
            if (Util.size(smtpList) > 0) {
                accountAttributes.put("E-Mail List", smtpList);
            }
        }

        if (schemaFields.contains("Telephone List")) {
           List<String> telList = getColumnValues(userDetails, "ADDTEL", "TELEPHONE", "BAPI_USER_GET_DETAIL");
   			if (Util.size(telList) > 0) {
               accountAttributes.put("Telephone List", telList);
   			}
        }

        if (schemaFields.contains("Telex List")) {
           List<String> telexList = getColumnValues(userDetails, "ADDTLX", "TELEX_NO", "BAPI_USER_GET_DETAIL");
   			if (Util.size(telexList) > 0) {
               accountAttributes.put("Telex List", telexList);
   			}
        }

        if (schemaFields.contains("Teletex List")) {
            List<String> ttxList = getColumnValues(userDetails, "ADDTTX", "TELETEX", "BAPI_USER_GET_DETAIL");

            if (Util.size(ttxList) > 0) {
                accountAttributes.put("Teletex List", ttxList);
            }
        }

        if (schemaFields.contains("URL Homepage List")) {
            JCoTable uriTable = getTable(userDetails, "ADDURI");

            // The same type#value joining as for pagers, built from the URI_TYPE and URI columns.
            if (uriTable != null) {
                List<String> uriList = new ArrayList<>();

                for (int i = 0; i < uriTable.getNumRows(); i++) {
                    uriTable.setRow(i);

                    String uriTypeVal =  uriTable.getString("URI_TYPE");
                    String uriVal = uriTable.getString("URI");

                    if (Util.isNotNullOrEmpty(uriTypeVal) && Util.isNotNullOrEmpty(uriVal)) {
                        uriList.add(uriTypeVal + "#" + uriVal);
                    }
                }

                if (Util.size(uriList) > 0) {
                    accountAttributes.put("URL Homepage List", uriList);
                }
            }
        }

        if (schemaFields.contains("X.400 List")) {
            List<String> x400List = getColumnValues(userDetails, "ADDX400", "ORGANIZATN", "BAPI_USER_GET_DETAIL");

            if (Util.size(x400List) > 0) {
                accountAttributes.put("X.400 List", x400List);
            }
        }

        //adding complex attributes
        //User Alias
        if (schemaFields.contains(ATTRIBUTE_MAPPER.getDisplayName("USERALIAS"))) {
            // The alias and company structures are read only when the schema contains their mapped
            // display names. Their fields are merged as they come back, without any code mapping.
            JCoStructure aliasStructure = userDetails.getExportParameterList().getStructure("ALIAS");
            Attributes aliasAttr = buildAttributesFromStructure(aliasStructure);
            accountAttributes.putAll(aliasAttr);
        }
        //Company data
        if(schemaFields.contains(ATTRIBUTE_MAPPER.getDisplayName("COMPANY"))) {
            JCoStructure aliasStructure = userDetails.getExportParameterList().getStructure("COMPANY");
            Attributes aliasAttr = buildAttributesFromStructure(aliasStructure);
            accountAttributes.putAll(aliasAttr);
        }


        // User Groups
        if (schemaFields.contains("User Groups")) {
            // The USERGROUP column of GROUPS becomes "User Groups" only when at least one group is
            // returned.
            List<String> userGroupsList = getColumnValues(userDetails, "GROUPS", "USERGROUP", "BAPI_USER_GET_DETAIL");

            if (Util.size(userGroupsList) > 0) {
                accountAttributes.put("User Groups", userGroupsList);
            }
        }

        // When ADMINDATA comes back, its fields are merged directly. Otherwise the TRDAT date is
        // read from USR02 by user name.
        JCoStructure adminData = getStructure(userDetails, "ADMINDATA", false);
        if(adminData != null){
            Attributes accAttr = buildAttributesFromStructure(adminData);
            accountAttributes.putAll(accAttr);
        } else if (adminData == null) {
            //no ADMINDATA structure: read the last logon date from table USR02
            List<String> conditions = new ArrayList<>();
            // The name is escaped with escapeSpecialCharactor before it goes into the BNAME
            // condition and the SPBAPI value list.
            String tempName = escapeSpecialCharactor(name);

            conditions.add("BNAME = '" + tempName + "'");
            List<String> trdat = new ArrayList<String>();
            String _field = "TRDAT";
            trdat.add(_field);
            List<String> tables = null;
            // The same two query paths as elsewhere: a single BNAME condition through SPBAPI, or a
            // quoted WHERE clause through querySAPTable.
            if (isSpFMPresent()) {
                String listQuery = "?? EQ &&";
                String listConditionField = "BNAME";
                List<List<String>> listConditionValue = new ArrayList<>();
                listConditionValue.add(Collections.singletonList(tempName));
                if (log.isDebugEnabled()) {
                    log.debug("Executing " + sailFMName + " call to USR02 table");
                }
                tables = querySAPTableWithSPBAPI(destination, "USR02", listConditionValue, trdat, null, sailFMName, listQuery, listConditionField, new SingleFieldConditionQueryForSPBAPI());
            }
            else {
                if (log.isDebugEnabled()) {
                    log.debug("Executing RFC_READ_TABLE call to USR02 table");
                }
                tables = querySAPTable(destination, "USR02", conditions, trdat, "DATA");
            }
            // Every returned row is written to the same TRDAT key, so when several rows come back
            // the last one wins.
            if (!Util.isEmpty(tables)){
                for (String licdate : tables) {
                    String licStrDate = licdate;
                    if (Util.isNotNullOrEmpty(licStrDate)) {
                        // df and licenseDateFormat are fields reassigned here on each row, so this
                        // method changes shared instance state while formatting.
                        df = new SimpleDateFormat(licenseDateFormatString);
                        Date strDate ;
                        try{
                        licenseDateFormat = new SimpleDateFormat ("dd.MM.yyyy");
                        // An all-zero date cannot be parsed, so it is stored as the literal
                        // "00.00.0000" instead.
                        if (licStrDate.equalsIgnoreCase("00000000")) {
                            licStrDate = "00.00.0000";
                            accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("TRDAT"), licStrDate);
                        }else {
                            // Parsed with licenseDateFormatString and written again as dd.MM.yyyy.
                            strDate = df.parse(licStrDate);
                            accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("TRDAT"), licenseDateFormat.format(strDate));
                        }
                        } catch (ParseException pe) {
                            // A value that fails to parse is logged, and TRDAT is left unset for
                            // that row; reading the account goes on.
                            if (log.isErrorEnabled()) {
                                log.error("\nException occured. ",pe);
                            }
                        }
                    }

                }
            }
        }

        //locked data
        JCoStructure isLocked = getStructure(userDetails, "ISLOCKED", false);
        // Lock flags come as "L" markers in ISLOCKED. nullSafeCompareTo lets a missing field count
        // as not set instead of throwing.
        if(isLocked != null){
            Attributes attrData = buildAttributesFromStructure(isLocked);
            boolean isDisabled = false;
            boolean isLocked2 = false;
            if(attrData != null) {
                String lockedState = attrData.getString("LOCAL_LOCK");
                // Either a local or a global lock marks the account disabled; both set the same
                // single flag.
                if (Util.nullSafeCompareTo("L", lockedState) == 0)
                    isDisabled = true;
                String globalLockedState = attrData.getString("GLOB_LOCK");
                if (Util.nullSafeCompareTo("L", globalLockedState) == 0)
                    isDisabled = true;
                // IIQDisabled is put only when true, so an enabled account has no such key rather
                // than false.
                if (isDisabled)
                    accountAttributes.put("IIQDisabled", new Boolean(true));

                // A lock from wrong logon attempts is reported separately, as IIQLocked, and also
                // only when true.
                String wrngLoginState = attrData.getString("WRNG_LOGON");
                if (Util.nullSafeCompareTo("L", wrngLoginState) == 0)
                    isLocked2 = true;
                // NO_USER_PW "L" sets true under the CODVN mapped key.
                String noPwState = attrData.getString("NO_USER_PW");
                if (Util.nullSafeCompareTo("L", noPwState) == 0)
                    accountAttributes.put(ATTRIBUTE_MAPPER.getDisplayName("CODVN"), new Boolean(true));

                if (isLocked2)
                    accountAttributes.put("IIQLocked", new Boolean(true));
            }
        }

        // CUA systems read roles and profiles through two more function calls per user. Other
        // systems take roles from the detail call's ACTIVITYGROUPS table and profiles from its
        // PROFILES table.
        if (_isCUASystem) {
            //System assignement
            if (schemaFields.contains("Systems")) {
                List<String> systemList = getColumnValues(userDetails, "SYSTEMS", "SUBSYSTEM", "BAPI_USER_GET_DETAIL");

                if (Util.size(systemList) > 0) {
                    accountAttributes.put("Systems", systemList);
                }
            }

            //Reading role assignment of the users.
            if (schemaFields.contains("Roles")) {
                // A second function execution, made only when the schema has "Roles"; its
                // ACTIVITYGROUPS table feeds both the role names and the role details.
                JCoFunction roleDetails = getFunction(destination, "BAPI_USER_LOCACTGROUPS_READ");

                JCoParameterList imports_roles = roleDetails.getImportParameterList();
                imports_roles.setValue("USERNAME", name);

                executeFunction(destination, roleDetails);

                // "Roles" and "Role Details" are set independently, each only when its result is
                // not empty.
                List<String> roleNames = buildCUARoleNames(roleDetails, "ACTIVITYGROUPS");
                if (Util.size(roleNames) > 0) {
                    accountAttributes.put("Roles", roleNames);
                }
                List<?> details = getRoleDetails(roleDetails, "ACTIVITYGROUPS", requestState);
                if (!Util.isEmpty(details)) {
                    accountAttributes.put("Role Details", details);
                }
            }

            if (schemaFields.contains("Profiles")) {
                // Profiles on CUA come from their own call and are used without looking up
                // descriptions.
                JCoFunction profileDetails = getFunction(destination, "BAPI_USER_LOCPROFILES_READ");

                JCoParameterList imports_profile = profileDetails.getImportParameterList();
                imports_profile.setValue("USERNAME", name);

                executeFunction(destination, profileDetails);

                List<String> profileNames = buildCUAProfileNames(profileDetails, "PROFILES");
                if (Util.size(profileNames) > 0) {
                    accountAttributes.put("Profiles", profileNames);
                }
            }
        } else {
            if (schemaFields.contains("Roles")) {
                // Role names come from the AGR_NAME column, with ORG_FLAG also passed to
                // getDirectRoles.
                List<String> roleNames = getDirectRoles(userDetails, "ACTIVITYGROUPS", "AGR_NAME", "ORG_FLAG");

                if (Util.size(roleNames) > 0) {
                    accountAttributes.put("Roles", roleNames);
                }

                // requestState is passed to getRoleDetails here and in the CUA branch, so role
                // details may rely on state kept across calls.
                List<?> details = getRoleDetails(userDetails, "ACTIVITYGROUPS", requestState);
                if (Util.size(details) > 0) {
                    accountAttributes.put("Role Details", details);
                }

                // Runs only when the caller put a "Child Roles" entry into requestState. The
                // call's return value is unused, so any result reaches the caller through
                // requestState alone.
                if (!Util.isEmpty(requestState) && requestState.containsKey("Child Roles")) {
                    getMultiColumnValues(userDetails, "ACTIVITYGROUPS", "AGR_NAME", "ORG_FLAG", requestState);
                }
            }

            // Profile text lookups cost one table query per profile, and setting
            // skipWhenSAPOnCloud removes the whole step.
            if (!skipWhenSAPOnCloud) {
                JCoTable profileTable = getTable(userDetails, "PROFILES");
                if (profileTable != null) {
                    List<String> profileList = new ArrayList<>();

                    for (int i = 0; i < profileTable.getNumRows(); i++) {
                        profileTable.setRow(i);

                        String type = profileTable.getString("BAPITYPE");
                        if (Util.isNotNullOrEmpty(type)) {
                            // Rows with an empty type or type "G" (in any case) are left out of
                            // the profile list entirely.
                            if (!type.equalsIgnoreCase("G")) {
                                List<String> descriptionList = new ArrayList<>();
                                List<String> conditionList = new ArrayList<>();
                                String description = null;
                                String profileValue = profileTable.getString("BAPIPROF");

                                String field = "PTEXT";
                                descriptionList.add(field);
                                // Profile name and language make a two-part filter. The RFC path
                                // uses two quoted conditions; the SPBAPI path uses a template with
                                // two placeholders, fields "PROFN/LANGU", and value lists in that
                                // same order.
                                String profileCondition = "PROFN = '" + escapeQuotes(profileValue) + "'";
                                String listQuery = "?? EQ && AND ?? EQ &&";
                                String listConditionField = "PROFN/LANGU";
                                List<List<String>> listConditionValue = new ArrayList<>();
                                listConditionValue.add(Collections.singletonList(profileValue));
                                conditionList.add(profileCondition);

                                // The language value must be added after the profile value so the
                                // second value list pairs with LANGU.
                                if (Util.isNotNullOrEmpty(_descriptionLanguage)) {
                                    String languageCondition = "LANGU = '" + _descriptionLanguage + "'";
                                    conditionList.add(languageCondition);
                                    listConditionValue.add(Collections.singletonList(_descriptionLanguage));
                                } else {
                                    String languageCondition = "LANGU = 'E'";
                                    conditionList.add(languageCondition);
                                    listConditionValue.add(Collections.singletonList("E"));
                                }

                                List<String> tables = null;
                                if (isSpFMPresent()) {
                                    if(log.isDebugEnabled()) {
                                        log.debug("Executing " + sailFMName + " call to USR11 table");
                                    }
                                    // The multi-field condition builder is used here because the
                                    // filter spans two fields; the single-field builder elsewhere
                                    // handles one.
                                    tables = querySAPTableWithSPBAPI(destination, "USR11", listConditionValue, descriptionList, "#", sailFMName, listQuery, listConditionField, new MultiFieldQueryForSPBAPI());
                                }
                                else {
                                    if(log.isDebugEnabled()) {
                                        log.debug("Executing RFC_READ_TABLE call to USR11 table");
                                    }
                                    tables = querySAPTable(destination, "USR11", conditionList, descriptionList, "DATA", "#");
                                }

                                // Only the first returned PTEXT row is used as the description.
                                if (!Util.isEmpty(tables)) {
                                    description = tables.get(0);
                                }
                                if (log.isDebugEnabled()) {
                                    log.debug("Description of profile " + profileValue + " is " + description);
                                }

                                // A description is appended in brackets; for example profile
                                // "Z_PROF" with text "Basis" becomes "Z_PROF (Basis)". With no
                                // description the bare name is kept.
                                if (Util.isNotNullOrEmpty(description)) {
                                    profileValue = profileValue + " (" + description + ")";
                                }
                                if (Util.isNotNullOrEmpty(profileValue)) {
                                    profileList.add(profileValue);
                                }
                            }
                        }
                        // The list is put inside the row loop, so the key always refers to the
                        // same growing list, and it is never set when no row qualifies.
                        if (Util.size(profileList) > 0) {
                            accountAttributes.put("Profiles", profileList);
                        }
                    }
                }
            }
        }
        // Final assembly is left to buildResourceObject, which receives the schema and
        // currentValues along with the merged attributes.
        return buildResourceObject(destination, schema, accountAttributes, currentValues);
    }

}
