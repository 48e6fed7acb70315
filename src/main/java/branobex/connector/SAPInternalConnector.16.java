/*
 * Turns the rows and structures of SAP JCo function calls into plain Java values for the
 * connector, and wraps function lookup and execution with a retry when the connection is reset.
 * Callers get a function through getFunction, fill its imports (for example with setColumnValue),
 * run it with executeFunction or executeFunctionForTable, and then read result rows with the
 * column and role readers, which mostly find their tables through getTable. Each reader walks a
 * table by moving its row cursor with setRow and reading named columns of the current row. The
 * role readers share the _isCUASystem, _skipInactiveRoles and _aggrDate settings, which decide the
 * role string format and whether rows dated outside the aggregation date are dropped. The retry
 * fields are instance state shared by all three JCo calls.
 */
package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.object.ProvisioningPlan;

public class SAPInternalConnector extends AbstractConnector
{
    static Log log = LogFactory.getLog(SAPInternalConnector.class);

    /**
     * When true, getRoleDetails prefixes each role string with the SUBSYSTEM value and separates
     * its parts with backslashes instead of #.
     */
    public boolean _isCUASystem = false;

    /**
     * When true, getDirectRoles and getRoleDetails drop rows whose FROM_DAT to TO_DAT window does
     * not cover _aggrDate; getRoleDetails does this only when its options lack a Roles key.
     */
    public boolean _skipInactiveRoles = false;
   
    /**
     * Must parse as yyyy-MM-dd; if it or a row's dates fail to parse, that row is kept rather than
     * skipped.
     */
    public String _aggrDate; //Aggregation date (yyyy-MM-dd) used to skip inactive roles

    /**
     * Set to 3 after every successful getFunction, executeFunction or executeFunctionForTable
     * call; the retry log prints retryInterval minus 3 as the interval in seconds.
     */
    private long retryInterval;
    private int retryCount;
    /**
     * Incremented before each recursive retry and printed in the retry log message.
     */
    private int currentRetryCount;
    /**
     * Replaced by a new yyyy-MM-dd formatter each time a row's dates are checked.
     */
    private DateFormat serverDateFormatter;
    
    /**
     * Gets a List of values from a Table within a JCO function.
     * 
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   rowKey1             The row key for the first column.
     * @param   rowKey2             The row key for the second column.
     * @param   rowKey3             The row key for the third column.
     * @param   rowKey4             The row key for the fourth column.
     * @param   rowKey5             The row key for the fifth column.
     * @param   functionModuleName  The module name.
     *
     * @return  The list of values for the row.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    public List<String> getColumnValuesForSPBAPI(JCoFunction function, String tableKey, String rowKey1, String rowKey2, String rowKey3, String rowKey4, String rowKey5, String functionModuleName)
    throws ConnectorException {
        List<String> columnValues = new ArrayList<String>();
        String val;
        String val2;

        // Reads from the export parameter list, unlike getColumnValues, which finds its table in
        // the table parameter list through getTable.
        JCoTable ags = function.getExportParameterList().getTable(tableKey);
        // A missing table becomes a ConnectorException naming the key.
        if (ags == null) {
            throw new ConnectorException("Unable to find table[" + tableKey + "]");
        }

        // Go through all rows now.
        int rows = ags.getNumRows();
        for (int i = 0; i < rows; i++) {
            // setRow moves the table cursor, so every getString below reads row i.
            ags.setRow(i);
            val = Util.getString(ags.getString(rowKey1));
            if (Util.isNotNullOrEmpty(val)) {
                // The duplicate check tests the bare first-column value against the values
                // collected so far.
                if (!columnValues.contains(val)) {
                    // With rowKey2 given, a row counts only when its rowKey2 column is empty, and
                    // the entry joins three columns with #: first-column value R1 with rowKey3
                    // value A and rowKey4 value B gives R1#A#B.
                    if (Util.isNotNullOrEmpty(rowKey2)) {
                        val2 = Util.getString(ags.getString(rowKey2));
                        if (Util.isNullOrEmpty(val2)) {
                            columnValues.add(val + "#" + Util.getString(ags.getString(rowKey3)) + "#" + Util.getString(ags.getString(rowKey4)));
                        }
                    } else {
                        // Without rowKey2 the plain first-column value is kept, so a column
                        // holding R1, R1, R2 yields [R1, R2].
                        columnValues.add(val);
                    }
                }
            }
        }
        
        return columnValues;
    }
    
    /**
     * Gets a List of values from a Table within a JCO function.
     * 
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   rowKey              The row key.
     *
     * @return  The list of values for the row.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    @Deprecated
    public List<String> getColumnValues(JCoFunction function, String tableKey, String rowKey)
    throws ConnectorException {
        // Passes nulls for the extra keys, so the seven-argument overload takes its single-column
        // path and returns the distinct non-empty values of rowKey.
        List<String> columnValues = getColumnValues(function, tableKey, rowKey, null, null, null, null);
        return columnValues;
    }
    
    /**
     * Gets a List of values from a Table within a JCO function.
     *
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   rowKey1             The row key for the first column.
     * @param   rowKey2             The row key for the second column.
     * @param   rowKey3             The row key for the third column.
     * @param   rowKey4             The row key for the fourth column.
     * @param   rowKey5             The row key for the fifth column.
     *
     * @return  The list of values for the row.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    @Deprecated
    public List<String> getColumnValues(JCoFunction function, String tableKey, String rowKey1, String rowKey2, String rowKey3, String rowKey4, String rowKey5)
    throws ConnectorException {
        List<String> columnValues = new ArrayList<String>();
        String val;
        String val2;

        // getTable throws instead of returning null, so the loop can use the table directly.
        JCoTable ags = getTable(function, tableKey);

        // Go through all of the table rows now.
        int rows = ags.getNumRows();
        for (int i = 0; i < rows; i++) {
            ags.setRow(i);
            val = Util.getString(ags.getString(rowKey1));
            if (Util.isNotNullOrEmpty(val)) {
                if (!columnValues.contains(val)) {
                    // Same row rules as getColumnValuesForSPBAPI: rows with a non-empty rowKey2
                    // column are dropped, the others yield value#rowKey3#rowKey4.
                    if (Util.isNotNullOrEmpty(rowKey2)) {
                        val2 = Util.getString(ags.getString(rowKey2));
                        if (Util.isNullOrEmpty(val2)) {
                            columnValues.add(val + "#" + Util.getString(ags.getString(rowKey3)) + "#" + Util.getString(ags.getString(rowKey4)));
                        }
                    } else {
                        columnValues.add(val);
                    }
                }
            }
        }

        return columnValues;
    }
    
    /**
     * Gets a List of values i.e. Direct Roles from a Table within a JCO function.
     * 
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   rowKey1             The Role key.
     * @param   orgFlag             The Direct Role key.
     *
     * @return  The list of Roles for the user.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    public List<String> getDirectRoles(JCoFunction function, String tableKey, String rowKey1, String orgFlag)
    throws ConnectorException {
        List<String> roleValues = new ArrayList<String>();
        String val;
        String val2;
        
        String toDate;
        String fromDate;
        
        JCoTable ags = getTable(function, tableKey);

        int rows = ags.getNumRows();

        for (int i = 0; i < rows; i++) {            
            ags.setRow(i);
            // Both dates are read for every row so each row is judged on its own validity window.
            toDate = Util.getString(ags.getString("TO_DAT"));
            fromDate = Util.getString(ags.getString("FROM_DAT"));
            // Example: with _aggrDate D, a row whose TO_DAT is before D or whose FROM_DAT is after
            // D is skipped; a row whose window includes D, including one that starts or ends on D,
            // is kept.
            if (_skipInactiveRoles) {  
                try {
                    serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date endDate = serverDateFormatter.parse(toDate);
                    Date startDate = serverDateFormatter.parse(fromDate);
                    Date serverDate = serverDateFormatter.parse(_aggrDate);
                    if (endDate.compareTo(serverDate) < 0 || startDate.compareTo(serverDate) > 0) {
                        continue;
                    }
                } catch (Exception e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Exception occured while parsing date for getting role : " + e);
                    }
                }
            }
            val = Util.getString(ags.getString(rowKey1));
            if (Util.isNotNullOrEmpty(val)) {
                if (!roleValues.contains(val)) {
                    // Only rows whose orgFlag column is empty count as direct roles; if orgFlag
                    // itself is null or empty, no row is added and the list comes back empty.
                    if (Util.isNotNullOrEmpty(orgFlag)) {
                        val2 = Util.getString(ags.getString(orgFlag));
                        if (Util.isNullOrEmpty(val2)) {
                            roleValues.add(val);
                        }
                    }
                }
            }
        }
        
        return roleValues;
    }
    
    /**
     * Gets a List of Roles and Role Assignment details for the role(s) assigned to the user.
     * 
     * @param   function            The function that provides the table.
     * @param   tableKey            The table key.
     * @param   options             Map of options.
     *
     * @return  The list of Roles and Role Assignment details for the role.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    public List<String> getRoleDetails(JCoFunction function, String tableKey, Map<String, Object> options)
    throws ConnectorException {
        List<String> roleDetails = new ArrayList<String>();
        String roleName;
        String subSystem = null;
        String assignmentType;
        String toDate = null;
        String fromDate = null;
        
        JCoTable ags = getTable(function, tableKey);
        if (ags == null) {
            throw new ConnectorException("Unable to find table[" + tableKey + "]");
        }

        int rows = ags.getNumRows();
        for (int i = 0; i < rows; i++) {            
            ags.setRow(i);
            StringBuilder roleDetailsString = new StringBuilder();
            // In a CUA system the role string starts with the SUBSYSTEM value and a backslash,
            // when that value is present.
            if (_isCUASystem) {
                subSystem = Util.getString(ags.getString("SUBSYSTEM"));
                if (Util.isNotNullOrEmpty(subSystem)) {
                    roleDetailsString.append(subSystem);
                    roleDetailsString.append("\\");
                }
            }
            roleName = Util.getString(ags.getString("AGR_NAME"));
            // Rows with an empty AGR_NAME produce no entry at all.
            if (Util.isNotNullOrEmpty(roleName)) {
                roleDetailsString.append(roleName);
                toDate = Util.getString(ags.getString("TO_DAT"));
                fromDate = Util.getString(ags.getString("FROM_DAT"));
                // Passing a Roles key in options turns off inactive-role filtering for this call,
                // even when _skipInactiveRoles is set.
                if ((Util.isEmpty(options) || !options.containsKey("Roles"))) {
                    if (_skipInactiveRoles) {  
                        try {
                            serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                            Date endDate = serverDateFormatter.parse(toDate);
                            Date startDate = serverDateFormatter.parse(fromDate);
                            Date serverDate = serverDateFormatter.parse(_aggrDate);
                            if (endDate.compareTo(serverDate) < 0 || startDate.compareTo(serverDate) > 0) {
                                // continue drops the row before anything is added; its partly
                                // built string is discarded because each row gets a new builder.
                                continue;
                            }
                        } catch (Exception e) {
                            // A parse failure is logged at error level with the role name and the
                            // row is kept.
                            if (log.isErrorEnabled()) {
                                log.error("Exception occured while parsing date for getting role : " + roleName + e);
                            }
                        }
                    }
                }
                assignmentType = Util.getString(ags.getString("ORG_FLAG"));
                // Only rows with an empty ORG_FLAG are returned.
                if (Util.isNullOrEmpty(assignmentType)) {
                    // Example: subsystem S, role R, FROM_DAT F and TO_DAT T give S\R\F\T in a CUA
                    // system and R#F#T otherwise.
                    if (_isCUASystem) {
                        roleDetailsString.append("\\");
                        roleDetailsString.append(fromDate);
                        roleDetailsString.append("\\");
                        roleDetailsString.append(toDate);
                    } else {
                        roleDetailsString.append("#");
                        roleDetailsString.append(fromDate);
                        roleDetailsString.append("#");
                        roleDetailsString.append(toDate);
                    }
                    roleDetails.add(roleDetailsString.toString());
                }
            }
        }
        return roleDetails;
    }
    
    /**
     * Gets values for multiple row keys.
     * 
     * @param   function        The function that provides the table.
     * @param   tableKey        The table key.
     * @param   rowKey1         The first row key.
     * @param   rowKey2         The second row key.
     * @param   columnValues    Map that will be populated with the column values.
     *
     * @throws  ConnectorException  If there are failures while retrieving rows.
     */
    public void getMultiColumnValues(JCoFunction function, String tableKey, String rowKey1, String rowKey2,
                 Map<String, Object> columnValues) throws ConnectorException {
        // Collects values of rowKey1 whose rowKey2 column equals C in any letter case, skipping
        // empty values and duplicates.
        List<String> childRoles = new ArrayList<String>();
        String val1, val2;
        JCoTable ags = getTable(function, tableKey);

        int rows = ags.getNumRows();
        for (int i = 0; i < rows; i++) {
            ags.setRow(i);
            val1 = Util.getString(ags.getString(rowKey1));
            if (Util.isNotNullOrEmpty(val1)) {
                if (!childRoles.contains(val1)) {
                    val2 = Util.getString(ags.getString(rowKey2));
                    if (Util.isNotNullOrEmpty(val2) && val2.equalsIgnoreCase("C"))
                        childRoles.add(val1);
                }
            }
        }
        // The Child Roles key is written only when at least one child role was found, so otherwise
        // any existing entry in columnValues stays as it was.
        if (!Util.isEmpty(childRoles)) {
            columnValues.put("Child Roles", childRoles);
        }
    }
    
    /**
     * Validates the format of a partition statement.
     * 
     * @param   partitionStmt   valid partition statement.
     * @return  True if a valid partition statement was given, false if it is null or empty.
     * @throws  ConnectorException  If the partition statement is not in a valid format.
     */    
    public boolean validatePartition(String partitionStmt) throws ConnectorException {
        boolean partitionValidated = false;
        // A null or empty statement is not an error; the method simply returns false.
        if (Util.isNotNullOrEmpty(partitionStmt)) {
            // The last character of the trimmed statement is cut off before looking for a dash, so
            // A-M passes because A- contains a dash, while AM and AM- both throw; a single
            // character fails the length check and throws.
            if (partitionStmt.length() >= 2 && 
                    partitionStmt.substring(0, partitionStmt.trim().length()-1).trim().contains("-")) {
                partitionValidated = true;
            } else {
                throw new ConnectorException("Partition is not in valid format " + partitionStmt);
            }
        }
        
        return partitionValidated;     
    }
    
    /**
     * Sets the given column of a function import structure to "X".
     *  
     * @param   function   JCoFunction object.
     * @param   structKey  Function import structure.
     * @param columnKey	   Column key.
     * @throws  ConnectorException  If the import structure could not be found.
     */
    public void setColumnValue(JCoFunction function, String structKey, String columnKey) throws ConnectorException {
                
        //Import parameter structure of the function
        JCoStructure structure = function.getImportParameterList().getStructure(structKey);
        if (structure == null) {
            throw new ConnectorException("Unable to find structure [" + structKey + "]");
        }
        // X is the ABAP convention for a set flag in an import structure.
        structure.setValue(columnKey, "X");
    }
    
    
    /**
     * Gets a table from a JCO function.
     *
     * @param   function    The function that contains the table.
     * @param   tableName   The name of the table to retrieve.
     *
     * @return  The JCoTable.
     *
     * @throws ConnectorException  If there is an error retrieving the table or
     *      if the table could not be found.
     */
    public JCoTable getTable(JCoFunction function, String tableName)
    throws ConnectorException {
        JCoTable table;
        try {
            // Looks only in the table parameter list, which is why getColumnValuesForSPBAPI reads
            // its export table itself.
            table = function.getTableParameterList().getTable(tableName);
            if (table == null) {
                throw new ConnectorException("Table [" + tableName + "] could not be found.");
            }
        } catch (ConnectorException ce) {
            // Rethrow and prevent wrapping again.
            throw ce;
        } catch (Exception e) {
            // Any other failure, including runtime exceptions from the JCo lookup, is wrapped with
            // the table name.
            throw new ConnectorException("Error getting table [" + tableName + "].", e);
        }
        
        return table;
    }
    
    /**
     * Gets a JCO function.
     * 
     * @param   destination    The destination for the function.
     * @param   name           The name of the function to retrieve.
     * 
     * @return  The JCoFunction.
     * 
     * @throws  ConnectorException     if the function could not be retrieved.
     */
    public JCoFunction getFunction(JCoDestination destination, String name)
    throws ConnectorException {
        JCoFunction function = null;

        try {
            // The repository lookup can throw JCoException, which is the only failure this method
            // may retry.
            function = destination.getRepository().getFunction(name);
            // Success restores the retry settings to 3 for the next call.
            retryCount = 3;
            retryInterval = 3L;
        } catch (JCoException jce) {
            // Retry when the connection was reset.
            if (retryForConnectionReset(jce.getMessage())) {
                // The logged interval is retryInterval minus 3 seconds, computed from the field at
                // the time of the retry.
                log.info("Retrying for method getFunction() due to connection reset. Current retry count is " + currentRetryCount + " and retry interval is " + (retryInterval - 3L) + " second");
                currentRetryCount++;
                // Retries by calling itself with the same arguments; a further JCoException
                // follows the same path, and the retried result replaces the null function.
                function = getFunction(destination, name);
            } else {
                throw new ConnectorException("Error getting function [" + name + "].", jce);
            }
        }

        // A lookup that returns null without throwing is reported as not found.
        if (null == function) {
            throw new ConnectorException("Function [" + name + "] was not found.");
        }
        return function;
    }
    
    /**
     * Executes a JCO function.
     * 
     * @param   destination The destination pool.
     * @param   function    The function to execute.
     * 
     * @throws  ConnectorException     if the function could not be executed.
     */
    public void executeFunction(JCoDestination destination, JCoFunction function)
    throws ConnectorException {

        try {
            function.execute(destination);
            retryCount = 3;
            retryInterval = 3L;
            // Only JCoException is caught below, so other exceptions from execute or
            // checkForExceptions propagate unchanged, and the check runs only after the retry
            // settings are restored.
            checkForExceptions(function);
        } catch (JCoException jce) {
            // Retry when the connection was reset.
            if (retryForConnectionReset(jce.getMessage())) {
                log.info("Retrying for method executeFunction() due to connection reset. Current retry count is " + currentRetryCount + " and retry interval is " + (retryInterval - 3L) + " second");
                currentRetryCount++;
                // The retry re-executes the same function object with the import values it already
                // holds.
                executeFunction(destination, function);
            } else if ("ASSIGN_TYPE_CONFLICT".equalsIgnoreCase(jce.getMessageText())) {
                // A JCo message text of ASSIGN_TYPE_CONFLICT is raised as an unchecked
                // RuntimeException instead of a ConnectorException.
                throw new RuntimeException();
            } else {
                // Other failures are flattened into one message carrying the exception class,
                // group, message, message number, message class, type and text.
                throw new ConnectorException("Caused by " + jce.getClass() + ": (" + jce.getGroup() + ") " + jce.getMessage() + ": " + "Message " + jce.getMessageNumber() + " of class " + jce.getMessageClass() + " type " + jce.getMessageType() + ": " + jce.getMessageText() + ". ");
            }
        }
    }
    
    /**
     * Executes a JCO function and checks its returned table for errors
     * of the given request.
     * 
     * @param   destination The destination pool.
     * @param   function    The function to execute.
     * @param   req         The request the function is executed for.
     * 
     * @throws  ConnectorException     if the function could not be executed.
     */
    public void executeFunctionForTable(JCoDestination destination, JCoFunction function,ProvisioningPlan.AbstractRequest req)
    throws ConnectorException {

        try {
            function.execute(destination);
            retryCount = 3;
            retryInterval = 3L;
            // checkForExceptionsInTable receives the request along with the executed function.
            checkForExceptionsInTable(function,req);
        } catch (JCoException jce) {
            // Retry when the connection was reset.
            if (retryForConnectionReset(jce.getMessage())) {
                log.info("Retrying for method executeFunctionForTable() due to connection reset. Current retry count is " + currentRetryCount + " and retry interval is " + (retryInterval - 3L) + " second");
                currentRetryCount++;
                executeFunctionForTable(destination, function, req);
            } else {
                // JCo failures that are not retried are wrapped directly, without the detailed
                // message or the ASSIGN_TYPE_CONFLICT case of executeFunction.
                throw new ConnectorException(jce);
            }
        }
    }
}
