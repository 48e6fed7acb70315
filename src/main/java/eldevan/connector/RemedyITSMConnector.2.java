/*
 * Looks up Remedy AR accounts by login name through an admin session on an AR server. Both
 * constructors only set defaults. init reads the server, port, admin credentials and qualifier
 * flags from the config, then logs in. testConnection simply runs init. getByLoginName picks a
 * form and a field ID from the configured application type. It builds and parses a qualification,
 * fetches at most one entry and maps it through getAccount. The lookup keeps its state in instance
 * fields that each call overwrites, so init must have created and logged in _arServer before any
 * lookup, and close logs that session out.
 */
package eldevan.connector;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.OutputInteger;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.QuerySourceValues;
import com.bmc.arsys.api.StatusInfo;
import connector.common.logging.ConnectorLogger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.Connector;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.Log;
import eldevan.ObjectNotFoundException;

/**
 * Connector for accounts and groups of a remedy application
 *
 */
public class RemedyITSMConnector extends AbstractConnector {

    /**
     * Created and logged in by init, and used by every query and by close; it stays null until
     * init runs, which is why close checks for null.
     */
    private ARServerUser _arServer;
    private String _serverName; // The server name or TCP/IP address
    private String _admin; //Admin username
    private String _password; //Admin password
    /**
     * Both constructors set this to 500, but the shown lookup never reads it because it asks for
     * at most one entry.
     */
    private int _pageSize; //Batch size
    private int _port; //Port number

    // Used to Determine whether BMC ITSM- Direct or Service Desk
    private String _appType;

    /**
     * Set on every lookup, to 4 for "BMC ITSM - Direct" and to 101 otherwise; it is the field
     * compared in the qualification.
     */
    private int _id; //Field IDs
    private String _form; //Form name in remedy

    private Filter _filter; //Provisioning screen filters
    private QualifierInfo _qualInfo; //Server qualifier
    private List<Entry> _listPriFormEntries; //Entry fetched from remedy
    private List<QuerySourceValues> _querySourceValues; //Entry
    private OutputInteger _nMatches; //Entry matches
    private String _strQualification; //Searching criteria
    private int[] _ids; //Field IDs
    /**
     * Both flags stay true unless the config holds the key, as decided in init.
     */
    private boolean useAccIDBasedQualifier = true; //Use Account ID field based Qualifier
    private boolean useGrpIDBasedQualifier = true; //Use Group ID field based Qualifier
    private String customAccQualifier; //Custom Construct Qualifier
    private String customGrpQualifier; //Custom Construct Qualifier
    private int _cnt; //Count
    String endId = "PPL000000000000"; //Initial End id of results retrieved
    long end=0;
    Iterator<Map<String, Object>> it=null; // Iterator over retrieved remedy objects.

    boolean _first = true; //Flag to indicate first page of retrieve

    private Map<String, Map<String, Object>> _accounts = new HashMap<String, Map<String, Object>>(); // Cached accounts

    private Map<String, Map<String, Object>> _groups = new HashMap<String, Map<String, Object>>(); // Cached groups

    /**
     * Only the value "AUTHENTICATE" makes getByLoginName reject a disabled account; with this
     * default of "UPDATE", a disabled account is returned like any other.
     */
    private String operation = "UPDATE";

    /**
     * The logger.
     */
    private static ConnectorLogger log = ConnectorLogger.getLogger(RemedyITSMConnector.class);

    public RemedyITSMConnector() throws Exception  {
        super();
        _serverName = null;
        _admin = null;
        _password = null;
        // A port of 0 means none has been configured yet; init replaces it only when the config's
        // port value is non-blank.
        _pageSize = 500;
        _port = 0;
        _appType = null;
        _id = 0;
        _form = null;
        _filter = null;
        _qualInfo = null;
        _listPriFormEntries = null;
        _querySourceValues = null;
        _nMatches = null;
        _strQualification = null;
        log.debug(() -> "inside default constructor of RemedyITSMConnector");
    }

    /**
     * Creates a new instance of the RemedyITSMConnector.
     *
     * @param config
     *            The configuration
     */
    public RemedyITSMConnector(ConnectorConfig config, Log log) throws Exception {
        // Uses the same defaults as the no-argument constructor; the AR session is created later,
        // by init, not here.
        super(config, log);
        _serverName = null;
        _admin = null;
        _password = null;
        _pageSize = 500;
        _port = 0;
        _appType = null;
        _id = 0;
        _form = null;
        _filter = null;
        _qualInfo = null;
        _listPriFormEntries = null;
        _querySourceValues = null;
        _nMatches = null;
        _strQualification = null;
        // Here log is the Log parameter, which shadows the static ConnectorLogger field inside
        // this constructor.
        log.debug("Inside parameterised constructor of RemedyITSMConnector");
    }

    public void close()
    {
        // Without a session from init there is nothing to log out of, so close does nothing.
        if (_arServer != null)
        {
            log.debug(()-> "Before logout");
            _arServer.logout();
            log.debug(()-> "After logout");
        }
    }

    /**
     * The connector services supported by this connector.
     *
     * @param objectType
     *            The object type.
     *
     * @return A List of Connector.Feature values describing the supported
     *         features.
     */
    public List<Connector.Feature> getSupportedFeatures(String objectType)
    {
        // Every Feature value is returned whatever objectType is, so groups and accounts report
        // the same list.
        return Arrays.asList(Connector.Feature.values());
    }

    /*
     * (non-Javadoc)
     *
     * @see eldevan.AbstractConnector#getSupportedObjectTypes()
     */
    @Override
    public List<String> getSupportedObjectTypes() {
        // The result holds the superclass's types with "group" and "account" appended to that same
        // list.
        List<String> types = super.getSupportedObjectTypes();
        types.add("group");
        types.add("account");
        return types;
    }


    private void init() {
        String portstr=null;
        // The port string is trimmed before parsing, so " 2000 " becomes 2000; a non-numeric value
        // makes parseInt throw NumberFormatException, which is raised before the try block and so
        // is not wrapped as a ConnectorException.
        _serverName = config.getString("serverName");
        if (config.getString("port")!=null)
            portstr = config.getString("port").trim();
        if(portstr !=null && !portstr.isEmpty())
            _port = Integer.parseInt(portstr);
        _admin = config.getString("admin");
        _password = config.getString("password");
        // Each call to init replaces any earlier ARServerUser with a new, unlogged one.
        _arServer = new ARServerUser();
        // The containsKey test means that an absent key gives true rather than whatever getBoolean
        // would return for a missing key.
        this.useAccIDBasedQualifier = config.getConfig().containsKey("useAccIDBasedQualifier")?config.getBoolean("useAccIDBasedQualifier"):true;
        this.useGrpIDBasedQualifier = config.getConfig().containsKey("useGrpIDBasedQualifier")?config.getBoolean("useGrpIDBasedQualifier"):true;
        this.customAccQualifier = config.getString("customAccountQualifier");
        this.customGrpQualifier = config.getString("customAccountQualifier");
        log.debug(() -> "serverName - " + _serverName);
        log.debug(() -> "_admin - " + _admin);
        try {
            _arServer.setServer(_serverName);
            if (portstr!=null)
                _arServer.setPort(_port);
            _arServer.setUser(_admin);
            _arServer.setPassword(_password);
            _arServer.login();
            log.debug(() -> "Login successful");
            List<StatusInfo> status;
            // A login that returns without an exception does not end the check; a status entry
            // with message number 59 still fails init.
            status = _arServer.getLastStatus();
            if (status != null) {
                int statusLen = status.size();
                for (int i = 0; i < statusLen; i++) {
                    // Message 59: no such user
                    if (status.get(i).getMessageNum() == 59) {
                        log.debug(() -> "User name is incorrect, no such user exists");
                        throw new ConnectorException("No such user exists.");
                    }
                }
            }
        } catch (ARException e) {
            // Only ARException is wrapped here; the ConnectorException thrown by the status loop
            // passes through unchanged.
            throw new ConnectorException("Exception Occurred in init "+e.getMessage(),e);
        }

    }

    public void testConnection() throws ConnectorException {
        try {
            // Any exception from init, the port parse failure included, is logged and wrapped, so
            // callers always see a ConnectorException whose message starts with "Test Connection
            // failed with exception - ".
            init();
        } catch (Exception e) {
            log.error(() -> "Test Connection failed "+e.getMessage(),e);
            throw new ConnectorException(
                    "Test Connection failed with exception - "
                            + e.getMessage(), e);
        }
    }

    // ################################################################
    //
    // Supporting function that looks up an account by its login name.
    //
    // ################################################################
    private Map<String, Object> getByLoginName(String nativeIdentifier) throws ARException, ConnectorException, ObjectNotFoundException {
        // The map starts empty and only getAccount fills it, so a result list holding only null
        // entries still returns this empty map.
        Map<String, Object> account = new HashMap<String, Object>();
        Entry entry;
        int i;
        // ###################################################################################
        //   Application type is extracted from the configuration
        // ###################################################################################
        if (_appType == null)
            _appType = config.getString("templateApplication");

        // ###################################################################################
        //   The form and the field ID to search depend on the application type
        // ###################################################################################

        if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
            // BMC ITSM - Direct: field ID 4 on the form CTM:People
            _id = 4;
            // _form and _id must agree, because the qualification is parsed against this form and
            // names the field by its ID.
            _form="CTM:People";
        }
        else {
            // Otherwise: field ID 101 on the form User
            _id = 101;
            // Any templateApplication value other than "BMC ITSM - Direct", compared without
            // regard to case, takes this branch.
            _form="User";
        }

        // ##########################################################################################################
        //   The general format of a qualification would be ('<Field ID> OPERATOR "<Field value>" )
        //   Double quotes in the value are doubled to keep it inside the string literal
        // ##########################################################################################################
        _strQualification = "('" + _id + "' = \""
                + (nativeIdentifier == null ? null : nativeIdentifier.replace("\"", "\"\"")) + "\" )";
        // For example, the login ab"c under "BMC ITSM - Direct" gives ('4' = "ab""c" ), which the
        // server reads as the value ab"c in field 4.
        log.debug(() -> "_strQualification - " + _strQualification);

        // ###################################################################################
        //   The qualification is parsed for the form
        // ###################################################################################
        _qualInfo = _arServer.parseQualification(_form, _strQualification);
        // A fresh holder on each call receives the total number of entries that match, not just
        // the number returned.
        _nMatches = new OutputInteger();

        // ###################################################################################
        //   The field IDs to retrieve are determined
        // ###################################################################################
        getIDs();

        // ###################################################################################
        //   The search is performed here
        // ###################################################################################
        _listPriFormEntries = _arServer.getListEntryObjects(_form, _qualInfo, 0, 1, null, _ids, true,
                _nMatches);
        // ###################################################################################
        //   The results are stored in a List of Entries
        // ###################################################################################
        if (_nMatches.toString().equalsIgnoreCase("1")) {
            // Only exactly one match counts as found, because the search asks for entries from
            // offset 0 with a maximum of 1; zero matches and several matches both lead to
            // ObjectNotFoundException.
            for (i = 0; i < _listPriFormEntries.size(); i++) {

                entry = _listPriFormEntries.get(i);
                if (entry != null) {
                    // getAccount copies the entry's fields into the shared account map that this
                    // method returns.
                    getAccount(account, entry);
                    // A disabled account fails only during authentication; other operations still
                    // get the map with its "*disabled*" key.
                    if(account.containsKey("*disabled*") && "AUTHENTICATE".equalsIgnoreCase(operation)) {
                        log.debug(()-> "Account is disbaled.  Cannot login");
                        throw new ConnectorException("Disabled Account");
                    }
                }

            }
            return account;
        } else {
            log.debug(()-> "getByLoginName failed with exception - ObjectNotFound" );
            // The exception carries no message, so callers can tell from its type alone that no
            // single entry matched.
            throw new ObjectNotFoundException();
        }
    }

}
