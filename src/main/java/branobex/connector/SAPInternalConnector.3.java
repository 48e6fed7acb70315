/*
 * Connects to an SAP system through JCo to test connectivity, aggregate accounts and groups, split
 * aggregation into username-range partitions, and authenticate users. getIteratorPartitions turns
 * configured statements into Partition objects. iterateObjects(Partition) passes one back through
 * the options map to iterateObjects, which stores it in _partition so that
 * setLimitsToBapiUserGetList can later add a USERNAME range to the user list BAPI. authenticate
 * fills _authUser and _authPasswd and raises _isAuthReq before connectForAuth, and always lowers
 * the flag again on exit. Table reads go through querySAPTableWithSPBAPI when isSpFMPresent()
 * holds, and otherwise through querySAPTable with text conditions.
 */
package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import branobex.connector.sap.sapdirect.service.ISAPDirectExceptionHandlerService;
import branobex.connector.sap.tables.conditions.SingleFieldConditionQueryForSPBAPI;
import branobex.object.Application;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;
import branobex.tools.Message;

/**
 * Connector based on JCO, using an SAP Destination Provider to manage
 * connections.
 */
public class SAPInternalConnector extends AbstractConnector {

    /** Logger. */
    static Log log;

    /**
     * Partition of the current aggregation. It is taken from the options of iterateObjects and
     * read by setLimitsToBapiUserGetList, and it is null when the run is not partitioned.
     */
    public Partition _partition;

    /**
     * True when a partition was passed and the schema's partitionMode setting is on. Together with
     * _isDeltaAggregation it makes iterateObjects throw.
     */
    public boolean _enabled;

    public boolean _isDeltaAggregation = false;

    /**
     * Raised by authenticate for the duration of the call and cleared in its finally block;
     * testConfiguration also clears it before connecting.
     */
    public boolean _isAuthReq = false;

    /**
     * Upper-cased user name from authenticate; testConfiguration resets it to null.
     */
    public String _authUser;

    public String _authPasswd;

    // Character limit used to split auth object values
    private int charLimitToSplitAuthObjects;

    /**
     * Static, so every connector instance shares one value. authenticate clears it at entry and
     * sets it only on its authorization-failure path.
     */
    public static ResourceObject _object;

    enum OperationTypes {
        UNKNOWN, TESTCONFIGURATION, ITERATEOBJECT, GETOBJECT
    }
    
    // Reference to sapDirectExceptionHandlerService
    private ISAPDirectExceptionHandlerService sapDirectExceptionHandlerService;

    /**
     * Set to ITERATEOBJECT by iterateObjects; nothing here assigns any other value.
     */
    OperationTypes _operationType;

    /**
     * Function name passed to querySAPTableWithSPBAPI whenever isSpFMPresent() is true.
     */
    private String sailFMName;

    /**
     * Iterate over the user/group objects on the target, optionally restricted
     * to the partition passed in the options by
     * {@link #iterateObjects(Partition) iterateObjects}.
     * 
     */
    @Override
    public CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter,
            Map<String, Object> options) throws ConnectorException {
    	// Called first by every public entry point in this class, before any other work.
    	setisSAPUpgradedFeatureFlagValue();
        SAPJCOIterator iterator = null;
        log.debug("Starting aggregation in connector.");

        // On IdentityNow the two delta flags are only logged; they do not change the flow below.
        if (Util.isIdentityNow()) {
            boolean supportsDeltaAgg = this.getApplication().getBooleanAttributeValue("supportsDeltaAgg");
            boolean deltaAggregationEnabled = this.getApplication()
                    .getBooleanAttributeValue("deltaAggregationEnabled");

            log.warn("supportsDeltaAgg is " + supportsDeltaAgg + ", deltaAggregationEnabled is "
                    + deltaAggregationEnabled);
        }

        Schema schema = getSchema(objectType);
        initObjectType(schema);
        _operationType = OperationTypes.ITERATEOBJECT;

        try {
            // initialize all instance variables
            initObjectType(schema);
            // With no options, the partition and delta fields are not touched by this call.
            if (!Util.isEmpty(options)) {
                /* Retrieve the Partition. */
                this._partition = (Partition) options.get("partition");
                // partitionMode is looked up only when a partition was supplied.
                if (null != _partition)
                    this._enabled = Util.otob(getSchemaConfig(schema, "partitionMode", isAccount(schema)));
                this._isDeltaAggregation = Util.otob(options.get("deltaAggregation"));
                log.debug(" Delta aggregation  " + _isDeltaAggregation);
                log.debug(" partition   " + _enabled);
                // Example: a partitioned run whose options also hold deltaAggregation=true stops
                // here with a ConnectorException, before any SAP call.
                if (_enabled && _isDeltaAggregation)
                    throw new ConnectorException("Delta aggregation and Partition cannot be enabled at same time ");
            }

            // Need to configure SAPJCOAccountIterator containing of user in
            // this object to
            // return iterator for iterating through all users
            if (isAccount(schema))
                iterator = new SAPJCOAccountIterator(schema);
            else
                iterator = new SAPJCOGroupIterator(schema);

            // isAccount(schema) decides between the account and group iterators, and the chosen
            // one is initialised before it is returned.
            iterator.init();

        } catch (Exception e) {
            // Any failure, including the delta/partition conflict above, goes to the exception
            // handler with the ITERATE type instead of propagating directly.
            sapDirectExceptionHandlerService.handleException(e, null,
                    ISAPDirectExceptionHandlerService.ExceptionOperationTypes.ITERATE);
            }

        return iterator;
    }

    /**
     * Returns the threshold limit used to split auth object values. It is read
     * from the application attribute; a non-positive configured value falls
     * back to 10000.
     * 
     * @return The threshold limit
     */
    public int getCharLimitToSplitAuthObjects() {
        // Example: a value of "500" is stored and returned as 500, while "0" is replaced by 10000.
        // When the attribute is missing or empty, the field's earlier value is returned unchanged.
        String charSize = getStringAttribute("charLimitToSplitAuthObjectValues");
        if (Util.isNotNullOrEmpty(charSize)) {
            this.charLimitToSplitAuthObjects = Util.otoi(charSize);
            if (this.charLimitToSplitAuthObjects <= 0) {
                this.charLimitToSplitAuthObjects = 10000;
            }
        }
        return this.charLimitToSplitAuthObjects;
    }

    /**
     * @param destination
     * @throws ConnectorException
     */
    private void populateActiveLicenses(JCoDestination destination) throws ConnectorException {
        // Query TUTYPA table to fetch the active license type list
        List<String> fields = new ArrayList<String>(1);
        // Only the USERTYP column of TUTYPA is read.
        fields.add("USERTYP");
        List<String> licenseTypes = null;
        try {
            // Both branches select TUTYPA rows whose ACTIVE field is X. The first passes the
            // field, value and query template to the SP function; the second passes a text
            // condition and reads the DATA table. An empty result skips getLicenseDescription.
            if (isSpFMPresent()) {
				String listQuery = "?? EQ &&";
	        	String listConditionField = "ACTIVE";
	        	List<Object> listConditionValue = new ArrayList<Object>();
	        	listConditionValue.add(Collections.singletonList("X"));
                licenseTypes = querySAPTableWithSPBAPI(destination, "TUTYPA", listConditionValue,
                        fields, null, sailFMName, listQuery, listConditionField, new SingleFieldConditionQueryForSPBAPI());
            } else {
            List<String> conditions = new ArrayList<String>(1);
            conditions.add("ACTIVE = 'X'");
            licenseTypes = querySAPTable(destination, "TUTYPA", conditions, fields, "DATA");
            }
            // Call getLicenseDescription to get the name and type value of
            // active licenses
            if (!Util.isEmpty(licenseTypes))
                getLicenseDescription(destination, licenseTypes);

            if (log.isDebugEnabled())
                log.debug("Active license type list :" + licenseTypes);
        } catch (ConnectorException e) {
            // Error code 126: the service user has no access to the TUTYPA
            // table, so license descriptions are fetched without the active
            // license list
            if (!Util.isEmpty(e.getErrorCode())) {
                // Only error code 126 is handled: a warning names the account schema's configured
                // user, and getLicenseDescription runs with a null type list. An exception without
                // an error code is rethrown.
                if (e.getErrorCode().equals(String.valueOf(126))) {
                    Schema accountSchema = getSchema("account");

                    // Get user name to print in log message
                    String user = (String) getRequiredSchemaConfig(accountSchema, "user");
                    if (log.isWarnEnabled())
                        log.warn("Service user does not have acccess to TUTYPA table. User:" + user);

                    getLicenseDescription(destination, null);
                }
            } else
                throw e;
        }
    }

    @Override
    public CloseableIterator<ResourceObject> iterateObjects(Partition partition) throws ConnectorException {
    	setisSAPUpgradedFeatureFlagValue();
        // A partition without an object type is treated as an account partition.
        String objectType = partition.getObjectType();
        if (Util.isNullOrEmpty(objectType))
            objectType = "account";

        Map<String, Object> ops = new HashMap<String, Object>();
        // The partition travels in the options map under "partition", where iterateObjects stores
        // it in _partition.
        ops.put("partition", partition);

        return iterateObjects(objectType, null, ops);
    }

    @Override
    public List<Partition> getIteratorPartitions(String objectType, int suggestedPartitionCount, Filter filter,
            Map<String, Object> ops) throws ConnectorException {

        if (log.isDebugEnabled())
            log.debug("Inside getIterator Partition");
        
    	setisSAPUpgradedFeatureFlagValue();


        // Use list since there can be multiple partition statements
        List<Partition> partitions = new ArrayList<Partition>();

        Schema schema = getSchema(objectType);
        // Partitioning is read from the schema config. When it is off, the method returns null
        // rather than an empty list.
        boolean enabled = Util.otob(getSchemaConfig(schema, "partitionMode", isAccount(schema)));
        if (enabled) {
            List<String> statementList = Util.asList(getSchemaConfig(schema, "partitionStatements", isAccount(schema)));
            // Filter out the null statements.
            if (Util.size(statementList) <= 0)
                throw new ConnectorException(
                        "Partitioning was enabled on the application, but there are no configured statements.");
            // If statements are configured but all are blank, they pass the size check above and
            // then produce no partitions, so null is returned.
            List<String> filtered = filterNullStatements(statementList);
            if (Util.size(filtered) > 0) {

                for (int i = 0; i < filtered.size(); ++i) {
                    String statement = filtered.get(i);
                    Partition p = new Partition();
                    // currentPartition is zero-based and printed one-based. Example: statements
                    // "A-M" and "N-Z" give names ending "partition 1 of 2. Statement = A-M" and
                    // "partition 2 of 2. Statement = N-Z".
                    p.setName(getPartitionName(objectType, i, filtered.size(), statement));
                    // Stored under partitionStatement, the key that setLimitsToBapiUserGetList
                    // reads back.
                    p.setAttribute("partitionStatement", statement);
                    p.setObjectType(objectType);
                    partitions.add(p);
                }
            }
        }
        return partitions.size() > 0 ? partitions : null;
    }

    /**
     * Adds a USERNAME range, built from the current partition statement, to the
     * SELECTION_EXP table of the user list BAPI.
     * 
     * @param getUserList
     *            BAPI function instance.
     * @param schema
     *            Schema of the iterated object type.
     * 
     * @throws ConnectorException
     *             Throws
     */
    public void setLimitsToBapiUserGetList(JCoFunction getUserList, Schema schema) throws ConnectorException {

        // ------------------------------------------------------
        // The statement should be in the form
        // "<startRange> - <EndRange>"
        // ------------------------------------------------------
        try {
            // Requires iterateObjects to have stored a partition first. Without one the call
            // fails, and the catch below wraps that exception again.
            if (null == _partition) {
                throw new ConnectorException(
                        "Partitioning was enabled on the application, but there are no configured statements.");
            }

            if (log.isDebugEnabled())
                log.debug("Partition is " + _partition);
            String partitionStmt = (String) _partition.getAttribute("partitionStatement");

            if (log.isDebugEnabled())
                log.debug("Partition statement is " + partitionStmt);
            if (!Util.isNotNullOrEmpty(partitionStmt)) {
                throw new ConnectorException(
                        "A partition configured during iteration, but the partition did not contain a statement to execute.");
            }
            // If validatePartition rejects the statement, SELECTION_EXP is left untouched and the
            // BAPI runs without a username range.
            if (!validatePartition(partitionStmt))
                return;

            JCoField field;
            JCoFieldIterator it = null;
            JCoTable selection_exp = null;

            int partitionLength = partitionStmt.trim().length();
            // The last character of the statement is replaced by its successor, so names that only
            // start with the upper bound still fall inside the range. Example "AA-AC": the length
            // is 5 and C becomes D, firstVal is "AA", the middle part is "A", so lastVal is "AD"
            // and "ACME" is included.
            String lastChar = String.valueOf((char) ((int) (partitionStmt.charAt(partitionLength - 1)) + 1));
            // The statement is split at its first hyphen, so the low value cannot itself contain a
            // hyphen.
            int firstVal_length = (partitionStmt.indexOf('-'));

            String firstVal = partitionStmt.substring(0, firstVal_length).trim();
            String lastVal = partitionStmt.substring(partitionStmt.indexOf('-') + 1, partitionLength - 1).trim()
                    + lastChar;
            if (log.isDebugEnabled())
                log.debug("first val is " + firstVal + " lastVal is " + lastVal);

            // One row is appended and filled through its field iterator, matching field names
            // case-insensitively; any other fields of the row are left as they are.
            selection_exp = getTable(getUserList, "SELECTION_EXP");
            if (null != selection_exp) {
                selection_exp.appendRow();
                it = selection_exp.getFieldIterator();
            }

            if (null != it) {
                while (it.hasNextField()) {
                    field = it.nextField();
                    if (field.getName().equalsIgnoreCase("PARAMETER")) {
                        field.setValue("USERNAME");
                    }
                    if (field.getName().equalsIgnoreCase("OPTION")) {
                        field.setValue("BT");
                    }
                    if (field.getName().equalsIgnoreCase("LOW")) {
                        field.setValue(firstVal);
                    }
                    if (field.getName().equalsIgnoreCase("HIGH")) {
                        field.setValue(lastVal);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including the ConnectorExceptions raised above, is rewrapped in a new
            // ConnectorException.
            throw new ConnectorException(e);
        }
    }

    /**
     * Builds the partition name from the object type, the partition position
     * and its statement.
     */
    private String getPartitionName(String type, int currentPartition, int total, String statement) {
        return Util.capitalize(type) + " partition " + (currentPartition + 1) + " of " + total + ". Statement = "
                + statement;
    }

    private List<String> filterNullStatements(List<String> statements) {
        List<String> filteredList = new ArrayList<String>();

        if (!Util.isEmpty(statements)) {
            for (String statement : statements) {
                // Entries that Util.isNothing reports are dropped with a warning; the remaining
                // statements keep their order.
                if (Util.isNothing(statement)) {
                    log.warn("Found null partition statement in JDBC configuration for app '"
                            + getApplication().getName() + "' skipping invalid parition...");
                } else {
                    filteredList.add(statement);
                }
            }
        }
        return filteredList;
    }

    /**
     * Try to connect to the target application to verify the connection
     * settings.
     */
    @Override
    public void testConfiguration() throws ConnectionFailedException, ConnectorException {
    	setisSAPUpgradedFeatureFlagValue();
        JCoDestination destination = null;
        try {
            // The LoggerUtil context gets the application name, type and test operation before
            // connecting.
            LoggerUtil.setApplication(getApplication().getName());
            LoggerUtil.setAppType(getApplication().getType());
            LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);

            // Reinitialize at connection settings
            this._isAuthReq = false;
            // Clearing the auth fields removes anything an earlier authenticate call left on this
            // instance before connect() runs.
            this._authUser = null;
            this._authPasswd = null;

            destination = connect();// Connect method to get the JCO
                                    // JCoDestination object
            if (destination != null)
                destination.ping();
            else
                throw new ConnectorException(
                        new Message("error_message_sap_destination_get_failed", new Object[0]));

        } catch (JCoException e) {
            // JCo errors surface as ConnectionFailedException; every other exception goes to the
            // handler with the TESTCONNECTION type.
            throw new ConnectionFailedException("Problem connecting to SAP.", e);
        } catch (Exception e) {
        	sapDirectExceptionHandlerService.handleException(e, null,
                    ISAPDirectExceptionHandlerService.ExceptionOperationTypes.TESTCONNECTION);
        }
    }
    
    @Override
    public ResourceObject authenticate(String userName, String password)
            throws ConnectorException, ObjectNotFoundException, AuthenticationFailedException, ExpiredPasswordException {
        try {
            if (log.isInfoEnabled())
                log.info("Inside authenticate  for user " + userName);

            if (null != _object)
                _object = null;

            // Set for the whole call; the finally block resets it even when the call fails.
            _isAuthReq = true;

            JCoDestination desti = null;
            if (!(Util.isNotNullOrEmpty(userName) && Util.isNotNullOrEmpty(password)))
                throw new AuthenticationFailedException("Username and password is required");

            if (log.isDebugEnabled())
                log.debug("userName " + userName);
            // The name is upper-cased before it is used for the connection and for the USR02 and
            // account lookups.
            _authUser = userName.toUpperCase();
            _authPasswd = password;

            try {
                connectForAuth();
            } catch (ConnectorException ce) {
                // If authorization error occurred the
                // AuthenticationFailedException.
                boolean customError = false;
                // An ExpiredPasswordException thrown by connectForAuth is passed on unchanged.
                if (((Object) ce) instanceof ExpiredPasswordException)
                    throw ce;

                String errorMsg = ce.getMessage();
                // Only a message containing "Authorization failed." is examined further; any other
                // ConnectorException is reported as a wrong user name or password.
                if (Util.isNotNullOrEmpty(errorMsg) && errorMsg.contains("Authorization failed.")) {
                    customError = true;
                }
                if (customError) {
                    Application app = getApplication();

                    Attributes attrs = app.getAttributes();

                    Properties properties = getProperties(attrs);
                    getProvider().setApplicationAttributes(app, properties);
                    // A second destination is built from the application attributes through the
                    // provider, and newUser checks USR02 on it for the authenticating user.
                    desti = getProvider().connectByDestinationProvider(app.getName(), true);

                    if (newUser(desti, _authUser)) {
                        _object = getObject("account", _authUser, null);
                        // For a user still in an initial password state, the account is fetched
                        // first so the exception carries it; the catch below sets it again from
                        // _object.
                        throw new ExpiredPasswordException(_authUser, _object);
                    }

                    // Otherwise the account object is loaded if it is not already present, and it
                    // becomes the result.
                    if (null == _object)
                        _object = getObject("account", _authUser, null);
                } else
                    throw new AuthenticationFailedException("Username or password is not correct.");
            }
        } catch (ObjectNotFoundException ex) {
            throw ex;

        } catch (ExpiredPasswordException ex) {
            ex.setResourceObject(_object);
            throw ex;

        } catch (AuthenticationFailedException e) {
            throw e;

        } catch (ConnectorException e) {
            // Other ConnectorExceptions and any unexpected exception are wrapped in a new
            // ConnectorException; the three typed exceptions above pass through as they are.
            throw new ConnectorException(e);

        } catch (Exception e) {
        	throw new ConnectorException(e);
            
        } finally {
            _isAuthReq = false;
        }
        // This method fills _object only on the authorization-failure branch.
        return _object;
    }

    /**
     * This method tells if the user is new on the system or not in case of new
     * user it will return true otherwise false
     * 
     * @param destination
     * @param identity
     * @return boolean "true" if the user exists on the system as new otherwise
     *         false
     * @throws ConnectorException
     */
    public boolean newUser(JCoDestination destination, String identity) throws ConnectorException {
        // Reads LTIME and PWDSTATE for the user from USR02, as one comma-delimited string per row.
        boolean newUserFound = false;
        List<String> fields = new ArrayList<String>();
        List<String> names = null;
        fields.add("LTIME");
        fields.add("PWDSTATE");
        String delimiter = ",";
        if (isSpFMPresent()) {
            String listQuery = "?? EQ &&";
            String listConditionField = "BNAME";
            List<Object> listConditionValue = new ArrayList<Object>();
            // The user name goes in as a single-element list for the single-field condition.
            listConditionValue.add(Collections.singletonList(identity));
            if (log.isDebugEnabled())
                log.debug("Executing " + sailFMName + " call to USR02 table");
            names = querySAPTableWithSPBAPI(destination, "USR02", listConditionValue,
                    fields, delimiter, sailFMName, listQuery, listConditionField, new SingleFieldConditionQueryForSPBAPI());
        } else {
        if (log.isDebugEnabled())
            log.debug("Executing RFC_READ_TABLE call to USR02 table");
        ArrayList<String> conditions = new ArrayList<String>();
        // Single quotes are doubled so the value stays inside the literal
        conditions.add("BNAME = '" + String.valueOf(identity).replace("'", "''") + "'");
        // The "," delimiter joins the two requested columns, the format the loop below splits.
        names = querySAPTable(destination, "USR02", conditions, fields, "DATA", delimiter);
        }
        if (!Util.isEmpty(names)) {
            for (String value : names) {
                if (Util.isNotNullOrEmpty(value)) {
                    // Each row is split at its first comma. Example: "000000,1" gives ltime
                    // "000000" and pwdstate "1", which marks the user as new. Any other LTIME, or
                    // a PWDSTATE outside 1 to 3, leaves the result false.
                    String ltime = value.substring(0, value.indexOf(","));
                    String pwdstate = value.substring(value.indexOf(",") + 1, value.length());
                    pwdstate = pwdstate.trim();
                    if (ltime.equalsIgnoreCase("000000")
                            && (pwdstate.equals(new String("1")) || pwdstate.equals(new String("2"))
                                    || pwdstate.equals(new String("3")))) {
                        // One matching row is enough; the loop continues, but the flag never
                        // returns to false.
                        newUserFound = true;
                    }
                }
            }
        }
        return newUserFound;
    }

}
