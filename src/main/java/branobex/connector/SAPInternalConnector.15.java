/*
 * Turns the outcome of SAP JCo function calls into connector exceptions and provisioning results,
 * and reads JCo parameters and tables into string lists. After a call, checkForExceptions reads a
 * single RETURN structure, while checkForExceptionsInTable walks a RETURN table row by row; both
 * use isErrorType to sort TYPE codes, and the table variant uses getCustomizeMessage to turn
 * certain errors into a fixed message. The list builders go through table rows by index, add an
 * optional subsystem prefix to names, and skip rows based on flags or dates. Instance fields carry
 * state across calls: _isEntityExisting is cleared by one kind of return row, and
 * _skipInactiveRoles with _aggrDate control the role date filter.
 */
package branobex.connector;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.rfc.exceptions.RfcException;
import connector.common.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.tools.Message;

public class SAPInternalConnector extends AbstractConnector {
    static Log                                               log;
    /**
     * Set to false by checkForExceptionsInTable when a RETURN row has NUMBER 124; no code in this
     * class sets it back to true.
     */
    public boolean                                           _isEntityExisting;
    /**
     * When true, buildCUARoleNames drops roles whose FROM_DAT..TO_DAT window does not include
     * _aggrDate.
     */
    public boolean                                           _skipInactiveRoles;
    /**
     * Parsed as yyyy-MM-dd in buildCUARoleNames; if it does not parse, the parse exception is
     * caught for every row and no role is filtered out.
     */
    public String                                            _aggrDate;

    /**
     * Reassigned with a new yyyy-MM-dd formatter on each filtered row in buildCUARoleNames, so it
     * holds no state between rows.
     */
    private DateFormat                                       serverDateFormatter;

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Exception handlers
    //
    // ///////////////////////////////////////////////////////////////////////////

    public void handleException(JCoException e) throws ObjectNotFoundException, AuthenticationFailedException, ExpiredPasswordException, ConnectorException {
        // Looks at up to three levels of causes below e and throws in only three cases: message
        // number 341 with no parameters, 341 with first parameter RFC_NO_AUTHORITY, or a null or
        // empty message number. Every other case returns normally, so a caller must treat a normal
        // return as an unmapped exception.
        Throwable cause = null;

        if (null != (cause = e.getCause())) {

            if (log.isDebugEnabled()) {
                log.debug("Inside cause1 " + cause);
            }

            Throwable cause2;

            if (null != (cause2 = cause.getCause()) && cause2 instanceof RfcException) {

                if (log.isDebugEnabled()) {
                    log.debug("Inside cause2 " + cause2);
                }

                RfcException rf = null;

                // The message number and parameters come from the cause one level below cause2,
                // not from cause2 itself.
                if (null != (rf = (RfcException) cause2.getCause())) {

                    String errorMsgNum = rf.getMessageNumber();

                    if (Util.isNotNullOrEmpty(errorMsgNum)) {

                        log.debug("Got rfcException messageNumber  " + errorMsgNum);

                        if (errorMsgNum.equalsIgnoreCase("341")) {

                            String[] msgParams = rf.getMessageParameters();

                            // With no parameters there is nothing to compare, so the original JCo
                            // exception is wrapped whole.
                            if (Util.isEmpty(msgParams)) {

                                throw new ConnectorException(e);

                            }

                            if (msgParams[0].equalsIgnoreCase("RFC_NO_AUTHORITY")) {

                                throw new ConnectorException("Authorization failed.");

                            }

                        }
                    } else {

                        // Reached when the RfcException has a null or empty message number.
                        throw new AuthenticationFailedException();

                    }
                }
            }
        }
    }

    /**
     * Reads the RETURN export structure after a call. getStructure is called with failIfNotExists
     * false, so a function with no RETURN structure gets null and this method returns quietly.
     */
    public void checkForExceptions(JCoFunction function) throws ConnectorException {

        JCoStructure returnStructure;

        if ((returnStructure = getStructure(function, "RETURN", false)) != null) {

            String returnType = returnStructure.getString("TYPE");

            if (isErrorType(returnType)) {

                throw new ConnectorException("Exception executing function[" + function.getName() + "] Message [" + returnStructure.getString("MESSAGE") + "]");
            }

            // Reached only for TYPE S, W, I, or null or empty; only a non-empty W message is
            // logged.
            String msg = returnStructure.getString("MESSAGE");
            if (Util.isNotNullOrEmpty(msg) && returnType.equals("W") && log.isWarnEnabled()) {

                log.warn("Warning from SAP while executing function [" + function.getName() + " ] " + msg);
            }
        }
    }

    /**
     * Check for an exception, throwing a ConnectorException if one exists.
     * 
     * @param function
     * @throws ConnectorException
     */

    private void checkForExceptionsInTable(JCoFunction function, ProvisioningPlan.AbstractRequest request) throws ConnectorException {

        // Handles every row of a RETURN table. Warning rows are collected, error rows are recorded
        // on the request's result, and a BV license error is thrown at once with its custom
        // message. Any recorded error causes a final throw once the loop ends.
        JCoTable returnTable;

        if ((returnTable = getTable(function, "RETURN")) != null && !returnTable.isEmpty()) {

            ProvisioningResult result = new ProvisioningResult();

            List warnList = new ArrayList();

            // The table is known to be non-empty, so the cursor is moved to row 0 and the do/while
            // handles that row before nextRow moves it on.
            returnTable.firstRow();

            do {
                String returnType = returnTable.getString("TYPE");

                if (!isErrorType(returnType)) {

                    String msg = returnTable.getString("MESSAGE");

                    if (Util.isNotNullOrEmpty(msg) && returnType.equals("W")) {

                        if (log.isWarnEnabled()) {

                            log.warn("Warning from SAP while executing function [" + function.getName() + "]" + msg);

                        }
                        warnList.add(new Message(msg));
                    }

                } else {

                    String messNum = returnTable.getString("NUMBER");
                    String msg = returnTable.getString("MESSAGE");

                    if (Util.isNotNullOrEmpty(messNum) && messNum.equals("124")) {

                        _isEntityExisting = false;

                        if (log.isErrorEnabled()) {

                            log.error("Exception " + returnTable.getString("MESSAGE"));

                        }
                    }

                    // Errors whose text contains "entry is ignored" or "entry ignored" are not
                    // recorded, so on their own they do not cause the final throw.
                    if (null != request && Util.isNotNullOrEmpty(msg) && !Util.getString(msg).contains("entry is ignored") && !Util.getString(msg).contains("entry ignored")) {

                        result.addError(msg);

                        // The result is attached to the request right away, so the recorded errors
                        // stay on the request even if the custom-message throw below ends the
                        // method early.
                        request.setResult(result);
                    }

                    // Non-null only for ID BV with number 256, 258 or 261; that throw stops
                    // processing of any later rows.
                    String customizeMessage = getCustomizeMessage(returnTable, messNum);

                    if (Util.isNotNullOrEmpty(customizeMessage)) {

                        throw new ConnectorException(customizeMessage);
                    }
                }

            } while (returnTable.nextRow());

            if (null != warnList) {

                // append to the existing warnings in the request(if any)
                List warningList = new ArrayList();

                // setResult below replaces the request's result object, so warnings already on the
                // old result are copied into the new list first, ahead of the warnings from this
                // call.
                if (null != request && null != request.getResult() && !Util.isEmpty(request.getResult().getWarnings())) {

                    warningList = request.getResult().getWarnings();

                }

                warningList.addAll(warnList);

                result.addWarning(warningList);
            }

            // Code to add error/warning to request
            if (null != request) {

                // Stores the combined errors and warnings even when no error follows, so callers
                // can see warnings on a successful call.
                request.setResult(result);

            }

            // Rethrow if any error is logged
            if (!Util.isEmpty(result.getErrors())) {

                // The message text is read from the row the cursor is on after the loop, which is
                // the last row, not necessarily the row that recorded the error.
                throw new ConnectorException("Exception executing function[" + function.getName() + "] Message [" + returnTable.getString("MESSAGE") + "]");
            }
        }
    }

    /**
     * Builds a message for license assignments that need additional metadata,
     * which provisioning does not support.
     * 
     * @param returnTable
     * @param messNum
     * @return
     */
    private String getCustomizeMessage(JCoTable returnTable, String messNum) {

        // Maps BV license messages to a contract user type name. For example, ID "BV" with number
        // "256" gives "Substitute" and returns the "…'Substitute' required additional meta data…"
        // text, while any other ID or number returns null, so the caller goes on without throwing.
        String customizeMessage = null;
        String licName = null;

        String messID = returnTable.getString("ID");

        if (Util.isNotNullOrEmpty(messID) && messID.equals("BV") && Util.isNotNullOrEmpty(messNum)) {

            if (messNum.equals("261")) {

                licName = "Multi-Client/System User";

            }

            if (messNum.equals("256") || messNum.equals("258")) {

                licName = "Substitute";

            }

            if (!Util.isEmpty(licName)) {

                if (log.isDebugEnabled()) {

                    log.debug("Exception while assignment of license data with associated metadata :" + returnTable.getString("MESSAGE"));
                }

                customizeMessage = "Requested Contractual User Type ID '" + licName + "' required additional meta data , for which provisioning is not supported.";
            }
        }

        return customizeMessage;
    }

    /**
     * examines the provided message type for an error based on type.
     * 
     * @param returnType
     * @return
     */
    protected boolean isErrorType(String returnType) {

        boolean isError = false;

        if (Util.isNotNullOrEmpty(returnType) && !(returnType.equals("S") || returnType.equals("W") || returnType.equals("I"))) {

            isError = true;
        }

        return isError;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Helper methods for JCO
    //
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Helper method to get an export structure from the current JCO call.
     * 
     * @param structureName
     * @param failIfNotExists
     * @return
     */
    public JCoStructure getStructure(JCoFunction function, String structureName, boolean failIfNotExists) throws ConnectorException {

        // Any Throwable from the lookup, such as an unknown structure name, is swallowed and gives
        // null when failIfNotExists is false; otherwise it is wrapped in a ConnectorException.
        JCoStructure structure = null;

        try {

            structure = function.getExportParameterList().getStructure(structureName);
        } catch (Throwable t) {

            if (failIfNotExists) {

                throw new ConnectorException(t);
            }
        }

        return structure;
    }

    /**
     * Helper method to get an import structure from the current JCO call.
     * 
     * @param structureName
     * @param failIfNotExists
     * @return
     */
    public JCoStructure getImportStructure(JCoFunction function, String structureName, boolean failIfNotExists) throws ConnectorException {

        // Same lookup-and-fallback rule as getStructure, but it reads the import parameter list.
        JCoStructure structure = null;

        try {

            structure = function.getImportParameterList().getStructure(structureName);
        } catch (Throwable t) {

            if (failIfNotExists) {

                throw new ConnectorException(t);
            }
        }

        return structure;

    }

    /**
     * Retrieves the import string value from the import parameter list.
     * 
     * @param function
     * @param stringName
     * @param failIfNotExists
     * @return
     */

    public String getImportString(JCoFunction function, String stringName, boolean failIfNotExists) throws ConnectorException {

        // Follows the same failIfNotExists rule: a failed lookup gives null unless the caller asks
        // for an exception.
        String str = null;

        try {

            str = function.getImportParameterList().getString(stringName);
        } catch (Throwable t) {

            if (failIfNotExists) {

                throw new ConnectorException(t);
            }
        }

        return str;

    }

    /**
     * Builds the list of role names from the provided table read from SAP.
     * 
     * @param tableKey Name of the table on which to build the role list.
     * @return List of role names.
     */

    public List<String> buildCUARoleNames(JCoFunction function, String tableKey) throws ConnectorException {

        // Returns role names in table row order. A subsystem prefix is added when SUBSYSTEM is
        // set, and only rows with an empty ORG_FLAG are kept. The table from getTable is used
        // without a null check.
        List values = new ArrayList();
        JCoTable table = getTable(function, tableKey);

        int rows = table.getNumRows();

        for (int i = 0; i < rows; i++) {

            // The JCo table is read through a cursor, so the row has to be selected before each
            // column read.
            table.setRow(i);
            String server = Util.getString(table.getString("SUBSYSTEM"));
            String roleName = Util.getString(table.getString("AGR_NAME"));
            String assignmentType = Util.getString(table.getString("ORG_FLAG"));

            // Filter for inactive roles if skipInactiveRoles attribute is set
            String toDate = Util.getString(table.getString("TO_DAT"));
            String fromDate = Util.getString(table.getString("FROM_DAT"));
            if (_skipInactiveRoles) {

                try {

                    serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date endDate = serverDateFormatter.parse(toDate);
                    Date startDate = serverDateFormatter.parse(fromDate);
                    Date serverDate = serverDateFormatter.parse(_aggrDate);

                    // Both bounds are inclusive. A role is kept when FROM_DAT ≤ _aggrDate ≤
                    // TO_DAT, and skipped if it ended before _aggrDate or starts after it.
                    if (endDate.compareTo(serverDate) < 0 || startDate.compareTo(serverDate) > 0) {

                        continue;
                    }

                } catch (Exception e) {

                    // Any parse failure, such as a blank or malformed date, only logs, and the
                    // role is kept.
                    if (log.isDebugEnabled()) {

                        log.debug("Exception occured while parsing date for getting role : " + roleName + e);
                    }

                }
            }

            String formatedRoleName = roleName;

            if (Util.isNotNullOrEmpty(server)) {

                // For example, SUBSYSTEM "PRD100" and AGR_NAME "Z_ROLE" give "PRD100\Z_ROLE", with
                // one backslash, and an empty subsystem leaves "Z_ROLE".
                formatedRoleName = server + "\\" + roleName;
            }

            if (Util.isNullOrEmpty(assignmentType)) {

                values.add(formatedRoleName);
            }

        }

        return values;
    }

    /**
     * Builds the list of profile names from the provided table read from SAP.
     * 
     * @param tableKey Name of the table on which to build the profile list.
     * @return List of profile names.
     */

    public List<String> buildCUAProfileNames(JCoFunction function, String tableKey) throws ConnectorException {

        // Uses the same subsystem\profile formatting as buildCUARoleNames, but with no date or
        // flag filtering and no duplicate check.
        List values = new ArrayList();
        JCoTable table = getTable(function, tableKey);

        int rows = table.getNumRows();

        for (int i = 0; i < rows; i++) {

            table.setRow(i);
            String server = Util.getString(table.getString("SUBSYSTEM"));
            String profile = Util.getString(table.getString("PROFILE"));
            String formatedProfileName = profile;

            if (Util.isNotNullOrEmpty(server)) {

                formatedProfileName = server + "\\" + profile;
            }

            values.add(formatedProfileName);
        }
        return values;
    }

    /**
     * Builds a list of column values from the provided table.
     * 
     * @param function
     * @param tableKey
     * @param functionModuleName
     * @return
     * @throws ConnectorException
     */

    public List<String> getColumnValues(JCoFunction function, String tableKey, String rowKey, String functionModuleName) throws ConnectorException {

        // Passes null for the extra keys, so only the rowKey column is read and each distinct
        // non-empty value is added once.
        return getColumnValues(function, tableKey, rowKey, null, null, null, null, functionModuleName);
    }

    /**
     * Builds a list of column values from the provided table.
     * 
     * @param function
     * @param tableKey
     * @param rowKey1
     * @param rowKey2
     * @param rowKey3
     * @param rowKey4
     * @param rowKey5
     * @param functionModuleName
     * @return
     * @throws ConnectorException
     */

    public List<String> getColumnValues(JCoFunction function, String tableKey, String rowKey1, String rowKey2, String rowKey3, String rowKey4, String rowKey5, String functionModuleName) throws ConnectorException {

        // Collects the distinct non-empty values of rowKey1. When rowKey2 is given, a row is added
        // only if its rowKey2 column is empty, and it is stored as a '#'-joined composite. A
        // missing table raises a ConnectorException.
        List columnValues = new ArrayList();
        JCoTable ags;

        // For an upgraded system calling RFC_READ_TABLE, data comes from the ET_DATA export
        // table's LINE column, whatever tableKey and rowKey1 were passed in.
        if (getIsSAPUpgradedFlag() && "RFC_READ_TABLE".equalsIgnoreCase(functionModuleName)) {

            if (log.isDebugEnabled()) {
                log.debug("IsSAPUpgradedFlag flag value is " + getIsSAPUpgradedFlag());
            }

            ags = function.getExportParameterList().getTable("ET_DATA");
            rowKey1 = "LINE";
        } else {

            ags = function.getTableParameterList().getTable(tableKey);
        }

        if (ags != null) {

            int rows = ags.getNumRows();
            for (int i = 0; i < rows; i++) {

                ags.setRow(i);
                String val = Util.getString(ags.getString(rowKey1));

                if (Util.isNotNullOrEmpty(val)) {

                    // don't add duplicate values
                    if (!columnValues.contains(val)) {

                        if (Util.isNotNullOrEmpty(rowKey2)) {

                            String val2 = Util.getString(ags.getString(rowKey2));
                            if (Util.isNullOrEmpty(val2)) {
                                // For example, rowKey1 "A", an empty rowKey2, rowKey3 "B" and
                                // rowKey4 "C" give "A#B#C".
                                columnValues.add(val + "#" + Util.getString(ags.getString(rowKey3)) + "#" + Util.getString(ags.getString(rowKey4)));
                            }
                        } else {

                            columnValues.add(val);
                        }
                    }
                }
            }
        } else {

            // Thrown when the chosen table is null; the message names tableKey even on the ET_DATA
            // path.
            throw new ConnectorException("Unable to find table[" + tableKey + "]");
        }

        return columnValues;
    }

    /**
     * Calls the eight-argument getColumnValuesForSPBAPI with the four extra column keys set to
     * null.
     */
    public List<String> getColumnValuesForSPBAPI(JCoFunction function, String tableKey, String rowKey, String functionModuleName) throws ConnectorException {

        return getColumnValuesForSPBAPI(function, tableKey, rowKey, null, null, null, null, functionModuleName);
    }

}
