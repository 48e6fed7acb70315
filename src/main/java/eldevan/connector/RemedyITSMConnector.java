/*
 * Declares a connector built on AbstractConnector that keeps its server connection, credentials,
 * paging and qualifier settings, and per-query state in instance fields, alongside a large table
 * of form names, field identifiers and option codes. The one method here, IterateNextPage, asks
 * getObjectsMap for the current set of objects and returns an iterator over that map's values. It
 * also remembers that iterator in the shared field it. Any Exception raised while building the map
 * is logged and rethrown as a ConnectorException, so callers see one exception type.
 */
package eldevan.connector;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.OutputInteger;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.QuerySourceValues;
import com.bmc.arsys.api.StatusInfo;
import com.bmc.arsys.api.Value;
import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.AuthenticationFailedException;
import eldevan.Connector;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.ExpiredPasswordException;
import eldevan.Filter;
import eldevan.Item;
import eldevan.Log;
import eldevan.ObjectAlreadyExistsException;
import eldevan.ObjectNotFoundException;
import eldevan.Result;
import eldevan.Schema;

/**
 * Connector for accounts and groups of a remedy application
 *
 */
/**
 * Connector for BMC Remedy ITSM.  The application type from the configuration selects between the
 * direct ITSM forms ("BMC ITSM - Direct") and the standard AR forms.
 */
/**
 * 	RemedyITSM implementation of the Connector interface.
 *
 *  <p>The template application type selects the Remedy forms that are used:</p>
 *  <ul>
 *  <li><code>User</code><br>
 *   The Remedy User form.</li>
 *  <li><code>BMC ITSM - Direct</code><br>
 *   The Remedy CTM:People/CTM:Support Group Association forms.</li>
 *  </ul>
 *
 *  @see AbstractConnector
 */
/**
 * The two methods below pick one of two layouts: "BMC ITSM - Direct" (matched case-insensitively)
 * targets the CTM:People form, and any other value targets the User form.
 */
/**
 * Connector for Remedy ITSM group connections.
 *
 * <p>For "BMC ITSM - Direct" the connections go to the CTM:Support Group Association form,
 * otherwise the group list of the User form is maintained.
 */
/**
 * The RemedyITSMConnector uses Remedy AR Java Api functions to authenticate to and provision to
 * a BMC Remedy or a BMC ITSM server. For authentication, the connector logs in to the server
 * using the provided identity and password. For provisioning, it creates a new entry in the
 * CTM:People or User form (accounts) or in the CTM:Support Group or Group form (groups).
 *
 */
/**
* This class is inherited from the AbstractConnector and is used to connect to BMC Remedy ITSM.
* The class consists of methods that performs various operations on the target such as check-if-exists,
* create, update and enable and disable objects of the target.
 */
@SuppressWarnings("unchecked")
public class RemedyITSMConnector extends AbstractConnector {


	/* *****************
	   Member Variables
	***************** */
    // ARS server 
	// Members.
	/**
	 * setEntry calls in both methods write through this session, and it is used directly after
	 * init().
	 */
    /**
     * Session used for every qualification parse, list and delete call here; it must be set before
     * any of these methods run.
     */
  /**
   * Session for every AR call below; it is used without a null check, so it has to be set before
   * either connection method runs.
   */
    /**
     * Session behind every get, set and delete call in this class; delete runs init() before its
     * first use.
     */
      /**
       * Server session shared by authenticate and create; authenticate resets its server, port and
       * credentials before logging in.
       */
    /**
     * Created and logged in by init, and used by every query and by close; it stays null until
     * init runs, which is why close checks for null.
     */
    private ARServerUser _arServer;
    private String _serverName; // The server name or TCP/IP address
    private String _admin; //Admin username
    private String _password; //Admin password
	/**
	 * Used both as the maximum number of entries per fetch and as the step added to _cnt and end
	 * after each page.
	 */
    /**
     * Both constructors set this to 500, but the shown lookup never reads it because it asks for
     * at most one entry.
     */
    private int _pageSize; //Batch size
      /**
       * Only set when the port setting is present; otherwise the session keeps whatever port it
       * already has.
       */
    private int _port; //Port number

    /* general info */
    // Application type from the "templateApplication" setting
	/**
	 * Compared against "BMC ITSM - Direct" to pick the ITSM forms and status codes; getAccount
	 * calls equalsIgnoreCase on it, so it must be non-null first.
	 */
  /**
   * Read from the templateApplication setting on the first removeConnection call and kept
   * afterwards; it chooses between the association form and the User form, compared ignoring case.
   */
    /**
     * Filled from the templateApplication setting in delete; a case-insensitive match of "BMC ITSM
     * - Direct" selects the CTM forms, and any other value selects the User and Group forms.
     */
      /**
       * Compared case-insensitively against the Remedy and ITSM - Direct names; create loads it
       * from templateApplication, and it must be non-null wherever it is compared, since
       * equalsIgnoreCase is called on it.
       */
    // Used to Determine whether BMC ITSM- Direct or Service Desk
    private String _appType;

    // AR schema id, set when reading accounts
	/**
	 * Field ID placed in the default match-all qualifier.
	 */
    /**
     * Set on every lookup, to 4 for "BMC ITSM - Direct" and to 101 otherwise; it is the field
     * compared in the qualification.
     */
    private int _id; //Field IDs
    // AR form name: the people or user form for accounts, the support group or group form for groups
    private String _form; //Form name in remedy

    // Filter applied by the call to iterate 
    private Filter _filter; //Provisioning screen filters
    private QualifierInfo _qualInfo; //Server qualifier
    private List<Entry> _listPriFormEntries; //Entry fetched from remedy
    private List<QuerySourceValues> _querySourceValues; //Entry
    private OutputInteger _nMatches; //Entry matches
    private String _strQualification; //Searching criteria
    // Contains the AR fields ids for the AR form
    private int[] _ids; //Field IDs
    /**
     * Boolean and string settings whose names mirror the key constants USE_ID_BASED_QUALIFIER_ACC,
     * USE_ID_BASED_QUALIFIER_GRP, CUSTOM_ACC_QUALIFIER and CUSTOM_GRP_QUALIFIER.
     */
    /**
     * Both flags stay true unless the config holds the key, as decided in init.
     */
    private boolean useAccIDBasedQualifier = true; //Use Account ID field based Qualifier
    private boolean useGrpIDBasedQualifier = true; //Use Group ID field based Qualifier
    private String customAccQualifier; //Custom Construct Qualifier
    private String customGrpQualifier; //Custom Construct Qualifier
	/**
	 * Start offset passed to getListEntryObjects. It grows by _pageSize after every fetch and is
	 * reset to 0 whenever an ID-range qualifier is used.
	 */
    private int _cnt; //Count
	/**
	 * Upper bound of the previous ID range, which becomes the lower bound of the next one.
	 */
    String endId = "PPL000000000000"; //Initial End id of results retrieved
    long end=0;
    /**
     * Iterator most recently returned by IterateNextPage; each successful call replaces it, while
     * a failed call leaves the previous iterator in place.
     */
	// Iterator over the objects returned by iterate
    /**
     * Current page iterator, which PagingIterator reads and replaces; it must be set before the
     * first hasNext call, or that call dereferences null.
     */
    Iterator<Map<String, Object>> it=null; // Iterator over retrieved remedy objects.

    boolean _first = true; //Flag to indicate first page of retrieve

    private Map<String, Map<String, Object>> _accounts = new HashMap<String, Map<String, Object>>(); // Cached accounts

    private Map<String, Map<String, Object>> _groups = new HashMap<String, Map<String, Object>>(); // Cached groups

	/**
	 * Set to "UPDATE" by disable.
	 */
	/**
	 * Set to CONN_OPERATION_UPDATE by update just before init() runs.
	 */
    /**
     * Set to "DELETE" by delete.
     */
      /**
       * Holds the name of the current operation, assigned in each entry point before init() runs.
       */
    /**
     * Only the value "AUTHENTICATE" makes getByLoginName reject a disabled account; with this
     * default of "UPDATE", a disabled account is returned like any other.
     */
    private String operation = "UPDATE";

	/**
	 * Static, so one logger is shared by every connector instance.
	 */
    // Logging variable
  /**
   * The logger.
   */
    /**
     * The logger.
     */
    private static ConnectorLogger log = ConnectorLogger.getLogger(RemedyITSMConnector.class);

    private final static String ITSM_APP = "BMC ITSM - Direct";
    private final static String REMEDY_APP = "BMC Remedy - Direct";
    private final static String BMC_REMEDY_APP = "BMC Remedy";
    private final static String ITSM_PEOPLE = "CTM:People";
    private final static String ITSM_GROUP = "CTM:Support Group";
    private final static String ITSM_SGP_ASSOCIATION = "CTM:Support Group Association";
    private final static String REMEDY_USER = "User";
    private final static String REMEDY_GROUP = "Group";
    private final static String ITSM_GROUPS = "Groups";
    private final static int GUEST_USER = 59;
    private final static int AUTH_FAILURE = 623;

    /**
     * Some identifier constants are Strings and others are ints, e.g. GROUP_TYPE is "107" but
     * LICENSE_TYPE is 109, so the two styles cannot be compared or swapped without conversion.
     */
    private final static String VENDOR_GROUP = "1000003745";
    private final static String VENDOR = "0";
    private final static String NOT_VENDOR = "1";
    private final static String ON_CALL_GROUP = "1000000902";
    private final static String ON_CALL = "0";
    private final static String NOT_ON_CALL = "1";
    private final static String GROUP_TYPE = "107";
    private final static String GROUP_TYPE_NONE = "0";
    private final static String GROUP_TYPE_VIEW = "1";
    private final static String GROUP_TYPE_CHANGE = "2";
    private final static String GROUP_CATEGORY = "120";
    private final static String GROUP_CATEGORY_REGULAR = "0";
    private final static String GROUP_CATEGORY_DYNAMIC = "1";
    private final static String GROUP_CATEGORY_COMPUTED = "2";
    private final static int NO_SUCH_USER_EXISTS = 302;
    private final static int GROUP_ID = 1;
    private final static int ITSM_REMEDY_LOGIN_ID = 4;
    private final static int REMEDY_LOGIN_ID = 101;
    private final static int STATUS = 7;
    private final static String ATTR_VAL_ITSM_ENABLED = "Enabled";
    private final static String ATTR_VAL_ITSM_PROPOSED = "Proposed";
    private final static String ATTR_VAL_ITSM_OFFLINE = "Offline";
    private final static String ATTR_VAL_ITSM_OBSOLETE = "Obsolete";
    private final static String ATTR_VAL_ITSM_ARCHIVE = "Archive";
    private final static String ATTR_VAL_ITSM_DELETE = "Delete";
    private final static String ITSM_ENABLED = "1";
    private final static String ITSM_PROPOSED = "0";
    private final static String ITSM_OFFLINE = "2";
    private final static String ITSM_OBSOLETE = "3";
    private final static String ITSM_ARCHIVE = "4";
    private final static String REMEDY_ENABLED = "0";
    private final static String ITSM_DISABLED = "3";
    private final static String REMEDY_DISABLED = "1";
    private final static String ITSM_DELETE = "5";
    private final static int REMEDY_GROUP_LIST = 104;
    private final static int REMEDY_GROUP_ID = 106;
    private final static int ACCOUNT_ID = 1;
    private final static int SGP_PERSON_ID = 1000000080;
    private final static int SGP_SUPPORT_GROUP_ID = 1000000079;
    private final static int SGP_ID = 1;
    private final static String ITSM_PASSWORD = "1000005507";
    private final static String REMEDY_PASSWORD = "102";
    private final static String FORCE_PASSWORD_CHANGE_ON_NEXT_LOGIN = "124";
    private final static String FORCE_PASSWORD_CHANGE_ZERO = "0"; // 0: No
    private final static String FORCE_PASSWORD_CHANGE_YES = "Yes";
    private final static String FORCE_PASSWORD_CHANGE_NO = "No";
    private final static String FORCE_PASSWORD_CHANGE_ONE = "1"; // 1: Yes
    private final static String ADMIN = "2";
    /**
     * Fixed value of 500, kept separate from the per-instance _pageSize field.
     */
    private final static int PAGE_SIZE = 500;

    //License
    private final static int LICENSE_TYPE = 109;
    private final static String LICENSE_TYPE_READ = "0";
    private final static String LICENSE_TYPE_FIXED = "1";
    private final static String LICENSE_TYPE_FLOATING = "2";
    private final static int CLIENT_SENSITIVITY = 1000000027;
    private final static String CLIENT_SENSITIVITY_SENSITIVE = "0";
    private final static String CLIENT_SENSITIVITY_STANDARD = "1";
    private final static int CLIENT_TYPE = 1000000022;
    private final static String CLIENT_TYPE_OCM = "1000"; //Service Management User
    private final static String CLIENT_TYPE_OBE = "2000"; //Supporter User
    private final static String CLIENT_TYPE_FBE = "3000"; //Service Management User
    private final static String CLIENT_TYPE_HBE = "4000"; //Supporter User
    private final static String CLIENT_TYPE_CONTRACTOR = "5000"; //Supporter User
    private final static String CLIENT_TYPE_CM = "6000"; //Change Foundation User
    private final static String CLIENT_TYPE_CUSTOMER = "7000"; //Customer User
    private final static String CLIENT_TYPE_PROSPECT = "8000"; //Customer User
    private final static String CLIENT_TYPE_VM = "9000"; //Vendor Management Admin User
    private final static String CLIENT_TYPE_VENDOR = "10000"; //Vendor Contact
    private final static int FULL_TEXT_LICENSE_TYPE = 110;
    private final static String FULL_TEXT_LICENSE_TYPE_NONE = "0";
    private final static String FULL_TEXT_LICENSE_TYPE_FIXED = "1";
    private final static String FULL_TEXT_LICENSE_TYPE_FLOATING = "2";

    //VIP
    private final static int SUPPORT_STAFF = 1000000025;
    private final static String SUPPORT_STAFF_YES = "0";
    private final static String SUPPORT_STAFF_NO = "1";
    private final static int ASSIGNMENT_AVAILABILITY = 1000000346;
    private final static int UNRESTRICTED_ACCESS = 1000003975;
    private final static String UNRESTRICTED_ACCESS_YES = "0";
    private final static int VIP = 1000000026;
    private final static String VIP_YES = "0";
    private final static String VIP_NO = "1";

    private final static String GROUP_SEPARATOR = ";";

    /**
     * The internal name is the same string as REMEDY_PASSWORD, "102", so both constants name the
     * same value.
     */
    private final static String TEMPLATE_ATTR_PASSWORD_DISPLAY_NAME = "Password";
    private final static String TEMPLATE_ATTR_PASSWORD_INTERNAL_NAME = "102";
    
    /**
     * The first two key strings match the boolean field names exactly, while CUSTOM_ACC_QUALIFIER
     * and CUSTOM_GRP_QUALIFIER spell out "Account" and "Group" where the fields use
     * customAccQualifier and customGrpQualifier.
     */
    private final static String USE_ID_BASED_QUALIFIER_ACC = "useAccIDBasedQualifier";
    private final static String USE_ID_BASED_QUALIFIER_GRP = "useGrpIDBasedQualifier";
    private final static String CUSTOM_ACC_QUALIFIER = "customAccountQualifier";
    private final static String CUSTOM_GRP_QUALIFIER = "customGroupQualifier";


    /**
     * Walks only the values of the map from getObjectsMap, so its keys are dropped and the
     * per-object attribute maps come back in the map's own iteration order.
     */
    public Iterator<Map<String,Object>> IterateNextPage(Filter filter) {
        try {
			it = getObjectsMap().values().iterator();
		} catch (Exception e) {
			// Prefers the cause's toString because it carries the cause's class name and text,
			// e.g. a wrapped IOException yields "java.io.IOException: timeout"; with no cause, ex
			// stays empty and the outer message is used instead.
			String ex = "";
			if (e.getCause() != null) {
				ex = e.getCause().toString();
			}
			if (ex.isEmpty()) {
				ex = e.getMessage();
			}
			// ex is reassigned above, so it is not effectively final and cannot be captured by the
			// lambda; this final copy can.
			final String errMsg = ex;
			// The supplier builds the text only when it is invoked, appending errMsg with no
			// separator, e.g. "IterateNextPage failed with exceptionjava.io.IOException: timeout".
			log.error(()->{return "IterateNextPage failed with exception"+errMsg;}, e);
			// The caught exception is passed along as the cause so its stack trace stays attached;
			// if getMessage returned null, string concatenation renders it as "Exception occurred
			// null".
			throw new ConnectorException("Exception occurred " + ex, e);
        }
        // Reached only when getObjectsMap succeeded, so the returned iterator is always the one
        // just assigned.
        return it;
    }

/*
 * Looks up Remedy AR accounts by login name through an admin session on an AR server. Both
 * constructors only set defaults. init reads the server, port, admin credentials and qualifier
 * flags from the config, then logs in. testConnection simply runs init. getByLoginName picks a
 * form and a field ID from the configured application type. It builds and parses a qualification,
 * fetches at most one entry and maps it through getAccount. The lookup keeps its state in instance
 * fields that each call overwrites, so init must have created and logged in _arServer before any
 * lookup, and close logs that session out.
 */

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
        this.customGrpQualifier = config.getString("customGroupQualifier");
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
                    if (status.get(i).getMessageNum() == GUEST_USER) {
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
            _id = ITSM_REMEDY_LOGIN_ID;
            // _form and _id must agree, because the qualification is parsed against this form and
            // names the field by its ID.
            _form="CTM:People";
        }
        else {
            // Otherwise: field ID 101 on the form User
            _id = REMEDY_LOGIN_ID;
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


/*
 * Reads single accounts or groups from an AR server and gives iteration over listed objects,
 * picking form names from the configured application type. read sets the shared fields _appType,
 * _form, _id and _ids, which getIDs and the lookup helpers then use, so they must be set before
 * any getEntry call. getIDs turns the schema's attribute names into the numeric field ids
 * requested from the server, and read stores each returned field as a string keyed by its field
 * id. AR errors carrying status message 302 become ObjectNotFoundException; other AR errors become
 * ConnectorException.
 */

    /*
     * 
     * read
     * 
     */
    public Map<String, Object> read(String nativeIdentifier)
            throws ConnectorException, ObjectNotFoundException,
            UnsupportedOperationException {
		Map<String, Object> objects = new HashMap<String, Object>();
		// Reread on every call so the form choice below follows the current configuration; getIDs
		// also depends on _appType being set.
		_appType = config.getString("templateApplication");
		log.debug(() -> "Application type is - " + _appType);
        try {
			init();
			if ("account".equals(objectType)) {
				log.debug(() -> "Object Type - Account");
				// The comparison ignores case; any other value selects the standard AR forms.
				if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
					_id = ITSM_REMEDY_LOGIN_ID;
					_form = "CTM:People";
				} else {
					_id = REMEDY_LOGIN_ID;
					_form = "User";
				}
				try {
					objects = getByLoginName(nativeIdentifier);
				} catch (Exception e) {					
					// A "Disabled Account" message is rethrown at once with no fallback; any other
					// failure falls through to a lookup that treats nativeIdentifier as the entry
					// id.
					if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("Disabled Account")) {
						throw new ConnectorException("Disabled Account");
					}
					
					log.error(() -> "Exception in getByLoginName.  Try to find user by identityAttribute");
				    // try to find by identityAttribute
					log.debug(() -> "Before getEntry");
			        // An ARException here reaches the outer catch, so a missing entry still ends
			        // as ObjectNotFoundException.
			        Entry entry = _arServer.getEntry(_form, nativeIdentifier, _ids);
			        log.debug(() -> "After getEntry");
			        getAccount(objects, entry);
				}

			} else if ("group".equals(objectType)) {
				log.debug(() -> "Object Type - Group");
				if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
					_form = "CTM:Support Group";
				} else {
					_form = "Group";
				}
				// Field ids are loaded after _form is chosen and before getEntry, because getEntry
				// returns only the fields listed in _ids.
				getIDs();				
				log.debug(() -> "Before getEntry");
				Entry entry = _arServer.getEntry(_form, nativeIdentifier, _ids);
				log.debug(() -> "After getEntry");
				
				String fieldId = null;
				String fieldValue = null;
				
				// Keys are the numeric field ids as strings, the same text as the schema attribute
				// names parsed in getIDs.
				for (Map.Entry<Integer, Value> entrySet : entry.entrySet()) {
					fieldId = entrySet.getKey().toString();
					fieldValue = entrySet.getValue().toString();
					
					// Coded fields are turned into labels: for example field 120 with value "1" is
					// stored as "Dynamic". A value outside the listed codes is not stored, so that
					// key is absent from the result.
					if (fieldId.equalsIgnoreCase(VENDOR_GROUP)) {
						if (fieldValue.equalsIgnoreCase(VENDOR)) {
							objects.put(fieldId, "Yes");
						} else if (fieldValue.equalsIgnoreCase(NOT_VENDOR)) {
							objects.put(fieldId, "No");
						}
					} else if (fieldId.equalsIgnoreCase(ON_CALL_GROUP)) {
						if (fieldValue.equalsIgnoreCase(ON_CALL)) {
							objects.put(fieldId, "Yes");
						} else if (fieldValue.equalsIgnoreCase(NOT_ON_CALL)) {
							objects.put(fieldId, "No");
						}
					} else if (fieldId.equalsIgnoreCase(GROUP_TYPE)) {
						if (fieldValue.equalsIgnoreCase(GROUP_TYPE_NONE)) {
							objects.put(fieldId, "None");
						} else if (fieldValue.equalsIgnoreCase(GROUP_TYPE_VIEW)) {
							objects.put(fieldId, "View");
						} else if (fieldValue.equalsIgnoreCase(GROUP_TYPE_CHANGE)) {
							objects.put(fieldId, "Change");
						}
					} else if (fieldId.equalsIgnoreCase(GROUP_CATEGORY)) {
						if (fieldValue.equalsIgnoreCase(GROUP_CATEGORY_REGULAR)) {
							objects.put(fieldId, "Regular");
						} else if (fieldValue.equalsIgnoreCase(GROUP_CATEGORY_DYNAMIC)) {
							objects.put(fieldId, "Dynamic");
						} else if (fieldValue.equalsIgnoreCase(GROUP_CATEGORY_COMPUTED)) {
							objects.put(fieldId, "Computed");
						}
					} else {				
						objects.put(fieldId, fieldValue);
					}
				}
			}		
        } catch (ARException e) {
        	// Prefers the cause's text and falls back to the exception's own message when there is
        	// no cause or its text is empty.
        	String errorMsg = "";
        
        	if (e.getCause() != null) {
        		errorMsg = e.getCause().toString();
        	}
        	
        	if (errorMsg.isEmpty()) {
        		errorMsg = e.getMessage();
        	}
        	
			// Copied into an effectively final local so the logging lambda can capture it.
			String errMsg = errorMsg;
			log.error(() -> "Read failed with exception " + errMsg, e);

            // Any status entry with message number 302 ends the read with ObjectNotFoundException,
            // before the generic ConnectorException below is reached.
            List info = e.getLastStatus();
             
            if(info !=null){
            	
                for (int i = 0; i < info.size(); i++) {
                    if (((StatusInfo) info.get(i)).getMessageNum() == NO_SUCH_USER_EXISTS) {               	
                        log.debug(() -> "No such user exists");
                        throw new ObjectNotFoundException();
                    } 
                }            
            } 
                
        	throw new ConnectorException("Exception occurred in read " + errMsg, e);
        }
      
        // Stays empty when objectType is neither "account" nor "group".
        return objects;

    }

    
    /*
     * 
     * iterate
     * 
     */
    public Iterator<Map<String, Object>> iterate(Filter filter) {    	
        // Kept in _filter for the listing step; the returned iterator walks a new list copied from
        // the map's values, so later changes to the map do not reach it.
        this._filter = filter;
        
        try {
            it = new ArrayList<Map<String, Object>>(getObjectsMap().values()).iterator();
        } catch (Exception e) {
            // Any failure is wrapped because iterate declares no checked exceptions.
            throw new ConnectorException(e);
        }
        
        return new PagingIterator(it);
    }

    
    /*
     * 
     * getIDs
     * 
     */
    private void getIDs() {
		// Any objectType other than "account" uses the group schema.
		if (objectType.equalsIgnoreCase("account")) {
			schema = config.getSchema("account");
		} else {
			schema = config.getSchema("group");
		}
		
        if (_appType == null) {
        	_appType = config.getString("templateApplication");
        }
		        
		List listAttribute = schema.getAttributes();
		
		int listLen = listAttribute.size();
		log.debug(() -> "listAttribute.size() - " + listLen);
		
		// The direct account schema gets one slot fewer: with five attributes, one of them Groups,
		// _ids holds four ids.
		if (_appType.equalsIgnoreCase("BMC ITSM - Direct") && objectType.equalsIgnoreCase("account")) {
			_ids = new int[listLen-1]; // direct account schema has a `Groups` attribute that is not an AR field id
		} else {
			_ids = new int[listLen];
		}
		
		int i = 0;	
		for (Iterator iterator = listAttribute.iterator(); iterator.hasNext();) {
			Schema.Attribute attr = (Schema.Attribute) iterator.next();
			if (!attr.getName().equalsIgnoreCase("Groups")) {
				// Every attribute other than Groups must be a numeric field id; a name such as
				// "Login" throws NumberFormatException.
				_ids[i] = Integer.parseInt(attr.getName());
				i++;
			}
		}
    }

    
    /*
     * 
     * checkIfExists
     * 
     */
    private void checkIfExists(String form, String nativeIdentifier) throws ARException {
    	// Reloads _ids for the current objectType; the entry is discarded, and absence shows only
    	// as an ARException passed to the caller.
    	getIDs();
    	log.debug(() -> "Before getEntry");
        _arServer.getEntry(form, nativeIdentifier, _ids);
        log.debug(() -> "After getEntry");        
    }   

/*
 * Reads entries from an AR System server one page at a time and turns each entry into a map of
 * field ID strings to values, keyed by native ID, for either accounts or groups depending on
 * objectType. On the first call, getObjectsMap chooses the form and qualifier field from the
 * templateApplication setting. Every call then builds a qualification, fetches one page, and
 * refills _accounts or _groups. The paging position carries over between calls in _cnt, end and
 * endId, so calls must come in order for a single object type.
 */

	/**
	 * Returns the connector's own map field, which is cleared and refilled on every later call, so
	 * a caller must copy it before asking for the next page. Returns null when objectType is
	 * neither "account" nor "group".
	 */
	private Map<String, Map<String, Object>> getObjectsMap() throws Exception {
		Map result = null;
		String nativeID = "";

		if (_first) {

			log.debug(() -> {
				return "After _first";
			});

			init();
			String pageSize = config.getString("pageSize");
			if (pageSize != null) {
				// A non-numeric setting throws NumberFormatException. When the setting is absent,
				// _pageSize keeps whatever value it already had.
				_pageSize = Integer.parseInt(config.getString("pageSize"));
			}
			_appType = config.getString("templateApplication");
			if ("account".equals(objectType)) {

				log.debug(() -> {
					return "Object type - Account";
				});

				// A missing templateApplication setting leaves _appType null, and this call then
				// throws NullPointerException.
				if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
					_id = ITSM_REMEDY_LOGIN_ID;
					_form = "CTM:People";
					endId = "PPL000000000000";
				} else {
					_id = REMEDY_LOGIN_ID;
					_form = "User";
				}
				_nMatches = new OutputInteger();
				getIDs();
				getAccountsMap();
				// _first is cleared only after the first page loads without an exception, so a
				// failed first call repeats the setup next time.
				_first = false;
				result = _accounts;
			} else if ("group".equals(objectType)) {
				log.debug(() -> {
					return "Object Type - Group";
				});

				if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
					_id = 1;
					_form = "CTM:Support Group";
					endId = "SGP000000000000";
				} else {
					_id = 1;
					_form = "Group";
				}
				_nMatches = new OutputInteger();
				getIDs();
				getGroupsMap();
				_first = false;
				result = _groups;
			}
		} else {

			log.debug(() -> {
				return "_first=false";
			});

			if ("account".equals(objectType)) {
				// The previous page is dropped so the returned map holds only the entries fetched
				// by this call.
				_accounts.clear();
				getAccountsMap();
				result = _accounts;
			} else if ("group".equals(objectType)) {
				_groups.clear();
				getGroupsMap();
				result = _groups;
			}
		}

		return result;
	}

	/**
	 * Sets _strQualification, which both map builders parse before fetching.
	 */
	private void generateQualifier() {
		String qualifier = "('" + _id + "' LIKE \"%\" )";
		String sample = null;
		String beginId = null;
		boolean useIDBasedQualifier = false;
		if ("account".equals(objectType)) {
			sample = "PPL000000000000";
			beginId = "PPL000000000000";
			useIDBasedQualifier = useAccIDBasedQualifier;
		} else if ("group".equals(objectType)) {
			sample = "SGP000000000000";
			beginId = "SGP000000000000";
			useIDBasedQualifier = useGrpIDBasedQualifier;
		}
		// end grows on every call, even when the ID-range branch is not taken.
		end = end + _pageSize;
		if (!isBMCRemedyApp(_appType) && useIDBasedQualifier
				&& Util.isNotNullOrEmpty(sample)
				&& Util.isNotNullOrEmpty(beginId)) {
			// Example with _pageSize 100, end starting at 0 and endId "PPL000000000000": end
			// becomes 100, 12 characters of the sample are kept, and the new endId is
			// "PPL000000000100". The range therefore covers IDs from PPL000000000000 up to, but
			// not including, PPL000000000100.
			beginId = endId;
			endId = end + "";
			endId = sample.substring(0, sample.length() - endId.length())
					+ endId;
			qualifier = "('1' >= \"" + beginId + "\" AND '1' < \"" + endId
					+ "\" )";
			_cnt = 0;
		} else {
			// Custom qualifiers replace the default only outside ID-range mode, and each one
			// applies only to its own object type.
			qualifier = "account".equals(objectType)
					&& Util.isNotNullOrEmpty(customAccQualifier)
							? customAccQualifier
							: qualifier;
			qualifier = "group".equals(objectType)
					&& Util.isNotNullOrEmpty(customGrpQualifier)
							? customGrpQualifier
							: qualifier;
		}
		_strQualification = qualifier;

		String logMsg = "Qualifier - " + _strQualification;
		log.info(() -> {
			return logMsg;
		});

	}

	private void getGroupsMap() throws ARException {

		Map attributes = new HashMap();
		String nativeID = "";
		String key = null;
		String value = null;

		/**
		 * Get the data.
		 */
		log.debug(() -> {
			return "Before getListEntryObjects";
		});

		generateQualifier();
		_qualInfo = _arServer.parseQualification(_form, _strQualification);

		_listPriFormEntries = _arServer.getListEntryObjects(_form, _qualInfo,
				_cnt, _pageSize, null, _ids, true, _nMatches);

		log.debug(() -> {
			return "_cnt - " + _cnt;
		});
		// The offset always advances by the full page size, whatever number of entries actually
		// came back.
		_cnt += _pageSize;
		log.debug(() -> {
			return "_cnt - " + _cnt;
		});
		Iterator entryIter = null;
		Iterator fieldIdIter = null;
		int listPriFormEntriesLen = _listPriFormEntries.size();
		if (listPriFormEntriesLen > 0) {

			log.debug(() -> {
				return "Inside if(listPriFormEntriesLen > 0)";
			});

			entryIter = _listPriFormEntries.iterator();
			while (entryIter.hasNext()) {
				Entry priFormEntry = (Entry) entryIter.next();
				if (priFormEntry == null) {
					continue;
				}
				attributes = new HashMap();
				fieldIdIter = priFormEntry.entrySet().iterator();
				while (fieldIdIter.hasNext()) {

					Map.Entry fieldIdVal = (Map.Entry) fieldIdIter.next();
					key = ((Integer) fieldIdVal.getKey()).toString();
					value = ((Value) fieldIdVal.getValue()).toString();
					// For these fields, the numeric codes are replaced by labels. A value outside
					// the listed codes is not stored, so that key is missing from the attributes.
					if (key.equalsIgnoreCase(VENDOR_GROUP)) {
						if (value.equalsIgnoreCase(VENDOR)) {
							attributes.put(key, "Yes");
						} else {
							if (value.equalsIgnoreCase(NOT_VENDOR))
								attributes.put(key, "No");
						}
					} else if (key.equalsIgnoreCase(ON_CALL_GROUP)) {
						if (value.equalsIgnoreCase(ON_CALL)) {
							attributes.put(key, "Yes");
						} else {
							if (value.equalsIgnoreCase(NOT_ON_CALL))
								attributes.put(key, "No");
						}
					} else if (key.equalsIgnoreCase(GROUP_TYPE)) {
						if (value.equalsIgnoreCase(GROUP_TYPE_NONE)) {
							attributes.put(key, "None");
						} else {
							if (value.equalsIgnoreCase(GROUP_TYPE_VIEW)) {
								attributes.put(key, "View");
							} else if (value.equalsIgnoreCase(GROUP_TYPE_CHANGE))
								attributes.put(key, "Change");
						}
					} else if (key.equalsIgnoreCase(GROUP_CATEGORY)) {
						if (value.equalsIgnoreCase(GROUP_CATEGORY_REGULAR)) {
							attributes.put(key, "Regular");
						} else {
							if (value.equalsIgnoreCase(GROUP_CATEGORY_DYNAMIC)) {
								attributes.put(key, "Dynamic");
							} else if (value.equalsIgnoreCase(GROUP_CATEGORY_COMPUTED))
								attributes.put(key, "Computed");
						}
					} else if (((Integer) fieldIdVal.getKey()).intValue() == 1) {
						nativeID = value;
						attributes.put(key, value);
					} else {
						attributes.put(key, value);
					}
				}
				String id = nativeID;
				log.debug(() -> {
					return "nativeID - " + id;
				});
				_groups.put(nativeID, attributes);
			}
		}
	}
	
	/**
	 * Pages through entries the same way as getGroupsMap, but hands each entry to getAccount.
	 * getAccount fills the attributes and returns the native ID.
	 */
	private void getAccountsMap() throws ARException {

		Map attributes = new HashMap();
		String nativeID = "";

		/**
		 * Get the data.
		 */

		generateQualifier();
		_qualInfo = _arServer.parseQualification(_form, _strQualification);
		_listPriFormEntries = _arServer.getListEntryObjects(_form, _qualInfo,
				_cnt, _pageSize, null, _ids, true, _nMatches);

		log.debug(() -> {
			return "_cnt - " + _cnt;
		});
		_cnt += _pageSize;
		log.debug(() -> {
			return "_cnt - " + _cnt;
		});
		Iterator entryIter = null;
		int listPriFormEntriesLen = _listPriFormEntries.size();
		if (listPriFormEntriesLen > 0) {

			log.debug(() -> {
				return "Inside if(listPriFormEntriesLen > 0)";
			});

			entryIter = _listPriFormEntries.iterator();
			while (entryIter.hasNext()) {
				Entry priFormEntry = (Entry) entryIter.next();
				if (priFormEntry == null) {
					continue;
				}
				attributes = new HashMap();
				nativeID = getAccount(attributes, priFormEntry);
				String id = nativeID;
				log.debug(() -> {
					return "nativeID - " + id;
				});
				// Two entries with the same native ID in one page keep only the later entry's
				// attributes.
				_accounts.put(nativeID, attributes);
			}
		}
	}

/*
 * Reads Remedy form entries into account maps with readable values and disables accounts through
 * the AR System API. getAccount walks one entry's fields, turning coded values into words,
 * handling the status field 7 by app type, resolving group ids through the Group form and, for
 * "BMC ITSM - Direct", gathering groups from CTM:Support Group Association with paging. disable
 * resets the password first when ResetPassword holds one and then writes a single status value to
 * CTM:People or User. Both methods share _arServer and the app type, and getAccount needs _appType
 * and _arServer set before it runs.
 */

	/**
	 * Copy the values from the given entry into the account map, translating
	 * coded field values into readable ones.
	 *
	 * @param account   			Map receiving the profile of a user.
	 * @param entry     			Entry object read from the form.
	 * @return Native identifier of the user.
	 * @throws ARException		if an error is encountered.
	 *
	 */
	private String getAccount(Map<String,Object> account, Entry entry)
	throws ARException {
		// Stays "" if the entry has no field 1; the key 7 branch logs whatever has been assigned
		// so far, so its messages show the id only if field 1 was visited first.
		String nativeID = "";
		String strQualification = "";
		String value = "";
		int key = 0;
		String[] tokens = null;
		List groupList = null; 
		List listGroupFormEntries = null;
		
		// Each field is translated, then stored under its id as a string key unless key 7 or, for
		// accepted app types, key 104 takes it; translated fields still reach the final else.
		for (Map.Entry fieldIdVal : entry.entrySet() )
		{
			key   =  (int)fieldIdVal.getKey();
			value = ((Value)fieldIdVal.getValue()).toString();
			
			// A "1" here becomes "Yes" and a "0" "No"; any other non-null value passes through unchanged.
			if(Integer.toString(key).equalsIgnoreCase(FORCE_PASSWORD_CHANGE_ON_NEXT_LOGIN)){
				if(value != null)
			{
					
							if(value.equalsIgnoreCase(FORCE_PASSWORD_CHANGE_ONE))
								value =FORCE_PASSWORD_CHANGE_YES;
							else if(value.equalsIgnoreCase(FORCE_PASSWORD_CHANGE_ZERO))
								value =FORCE_PASSWORD_CHANGE_NO;
					
			}
			else{
					value ="No";
				}
			}
			// Codes 0, 1 and 2 become Read, Fixed and Floating; any other code is kept as is.
			if(key == LICENSE_TYPE  && value != null){
				if(value.equalsIgnoreCase(LICENSE_TYPE_READ))
					value ="Read";
				else if(value.equalsIgnoreCase(LICENSE_TYPE_FIXED))
					value ="Fixed";
				else if(value.equalsIgnoreCase(LICENSE_TYPE_FLOATING))
					value ="Floating";
				
			}
			// Two-way mapping: "0" gives Sensitive and every other value Standard.
			if(key == CLIENT_SENSITIVITY  && value != null){
				if(value.equalsIgnoreCase(CLIENT_SENSITIVITY_SENSITIVE))
					value ="Sensitive";
				else
					value ="Standard";
			}
			
			// Same three-code pattern as field 109, but "0" maps to None.
			if(key == FULL_TEXT_LICENSE_TYPE  && value != null){
				if(value.equalsIgnoreCase(FULL_TEXT_LICENSE_TYPE_NONE))
					value ="None";
				else if(value.equalsIgnoreCase(FULL_TEXT_LICENSE_TYPE_FIXED))
					value ="Fixed";
				else if(value.equalsIgnoreCase(FULL_TEXT_LICENSE_TYPE_FLOATING))
					value ="Floating";
			}
			// Multiples of 1000 map to names, e.g. "5000" becomes "Contractor" and "10000"
			// "Vendor"; unmatched values stay raw.
			if(key == CLIENT_TYPE  && value != null){
				if(value.equalsIgnoreCase(CLIENT_TYPE_OCM))
					value ="Operating Company Menu";
				else if(value.equalsIgnoreCase(CLIENT_TYPE_OBE))
					value ="Office-Based Employee";
				else if(value.equalsIgnoreCase(CLIENT_TYPE_FBE))
					value ="Field-Based Employee";
				else if(value.equalsIgnoreCase(CLIENT_TYPE_HBE))
					value ="Home-Based Employee";
				else if(value.equalsIgnoreCase(CLIENT_TYPE_CONTRACTOR))
					value ="Contractor";
				else if(value.equalsIgnoreCase(CLIENT_TYPE_CM))
					value ="Customer Menu";
				else if(value.equalsIgnoreCase(CLIENT_TYPE_CUSTOMER))
					value ="Customer";
				else if(value.equalsIgnoreCase(CLIENT_TYPE_PROSPECT))
					value ="Prospect";
				else if(value.equalsIgnoreCase(CLIENT_TYPE_VM))
					value ="Vendor Menu";
				else if(value.equalsIgnoreCase(CLIENT_TYPE_VENDOR))
					value ="Vendor";
				
			}
			// Two-way mapping: "0" gives Yes, anything else No.
			if(key == SUPPORT_STAFF  && value != null){
				if(value.equalsIgnoreCase(SUPPORT_STAFF_YES))
					value ="Yes";
				else
					value ="No";
			}
			// Only "0" is rewritten, to "Yes"; a null value becomes "No".
			if(key == UNRESTRICTED_ACCESS )
			{
					if(value != null)
				{
						
							if(value.equalsIgnoreCase(UNRESTRICTED_ACCESS_YES))
								value ="Yes";
						
				}
				else{
						value ="No";
					}
			}
			// No null check here, so value must be non-null; "0" gives Yes, else No.
			if(key == VIP )
			{
							if(value.equalsIgnoreCase(VIP_YES))
								value ="Yes";
						else
							value ="No";
							
				
			}
			// Field 1 becomes the returned id and is also stored in the map through the final
			// else.
			if (key ==  1) {
				nativeID = value;
			}
			
			// The meaning of "1" is inverted by app type: for ITSM "1" is Enabled and anything
			// else sets *disabled*, e.g. "4" sets *disabled* and stores "Archive" under "7";
			// otherwise "1" sets *disabled* and the raw status is never stored.
			if (key ==  STATUS ) {
				if(_appType.equalsIgnoreCase("BMC ITSM - Direct")){
					if(!value.equalsIgnoreCase(ITSM_ENABLED))
					{
						String id = nativeID;
						log.debug(() -> id + " is disabled");
						account.put("*disabled*", true);
					}
				if(value.equalsIgnoreCase(ITSM_PROPOSED))
					{
						String id = nativeID;
						log.debug(() -> id + " is proposed");
						account.put(Integer.toString(STATUS), "Proposed");
					}
					
				else if(value.equalsIgnoreCase(ITSM_ARCHIVE))
					{
						String id = nativeID;
						log.debug(() -> id + " is archived");
						account.put(Integer.toString(STATUS), "Archive");
					}
					
				else if(value.equalsIgnoreCase(ITSM_OFFLINE))
					{
					String id = nativeID;
					log.debug(() -> id + " is offline");
					account.put(Integer.toString(STATUS), "Offline");
					}
					
				else if(value.equalsIgnoreCase(ITSM_OBSOLETE))
					{
						String id = nativeID;
						log.debug(() -> id + " is obsolete");
						account.put(Integer.toString(STATUS), "Obsolete");
					}
					
				else if(value.equalsIgnoreCase(ITSM_ENABLED))
					{
						String id = nativeID;
						log.debug(() -> id + " is enabled");
						account.put(Integer.toString(STATUS), "Enabled");
					}
					
				else if(value.equalsIgnoreCase(ITSM_DELETE))
					{
						String id = nativeID;
						log.debug(() -> id + " is deleted");
						account.put(Integer.toString(STATUS), "Delete");
					}
				}
				else{
					if(value.equalsIgnoreCase(REMEDY_DISABLED))
					{
						String id = nativeID;
						log.debug(() -> id + " is disabled");
						account.put("*disabled*", true);
					}
				}
				
				
			}
			else if (key ==  REMEDY_GROUP_LIST  && isBMCRemedyApp(_appType) 	) {
				if(value !=null)
				{	
				// The value is a semicolon list; empty tokens are skipped, so ";12;15;" runs two
				// Group queries, for 12 and 15.
				tokens   = value.split(";");
				groupList = new ArrayList();
				int grpkey = 1;
				int[] fieldIds ={1,REMEDY_GROUP_ID} ;
				// Each token is a group id (field 106); field 1 of the matching Group entry is collected.
				for(int i=0,tokensLen=tokens.length; i<tokensLen; i++) {
					if(!tokens[i].equalsIgnoreCase("")){
					// Builds ('106' = token) with the token unquoted, matching the Group entry
					// whose field 106 equals it.
					strQualification = "('106'" + " = "+ tokens[i]+ ")";
					QualifierInfo qualInfo 		= _arServer.parseQualification("Group", strQualification);
					OutputInteger nMatches      = new OutputInteger();
					
					//Getting group entries for each group id.
					listGroupFormEntries = _arServer.getListEntryObjects("Group", qualInfo, 0, 1000, null, fieldIds, true, nMatches);
					for(Iterator<Entry> it = listGroupFormEntries.iterator(); it.hasNext(); ){
						Entry groupEntry        = it.next();
						for (Map.Entry fieldVal : groupEntry.entrySet() )
						{
							
							int groupKey         =  (int)fieldVal.getKey();
							if(groupKey == grpkey)
							groupList.add(((Value)fieldVal.getValue()).toString());
							
						}
					}
				}
				}
				//Adding all the groups associated with the user to the account map.
				account.put(Integer.toString(REMEDY_GROUP_LIST), groupList);
				}
			}
			else   {
				account.put(((Integer)fieldIdVal.getKey()).toString(), value);}
		}

		if(_appType.equalsIgnoreCase("BMC ITSM - Direct")){
			// Association rows are matched by field 1000000080 equal to the quoted native id, and
			// field 1000000079 is collected.
			strQualification = "('1000000080'" + " = \"" + nativeID + "\" )";
			
			QualifierInfo qualInfo 		= _arServer.parseQualification("CTM:Support Group Association", strQualification);
			OutputInteger nMatches      = new OutputInteger();
			
			int[] fieldIds ={SGP_SUPPORT_GROUP_ID} ;
			
			// Paging: init moves by max each pass and the loop repeats while a page is full, e.g.
			// 2500 matches give pages of 1000, 1000 and 500; exactly 1000 costs one extra empty
			// fetch.
			int init = 0;
			int max = 1000;
			List listAssociationFormEntries =null;
			List groups = new ArrayList();
			int listAssociationFormEntriesLen = 0;
			do
			{
			log.debug(() -> "Before getListEntryObjects for ITSM connections");
			listAssociationFormEntries = _arServer.getListEntryObjects("CTM:Support Group Association", qualInfo, init, max, null, fieldIds, true, nMatches);
			init += max;
			listAssociationFormEntriesLen=listAssociationFormEntries.size();
			
			//Getting group details associated with a user
					if(listAssociationFormEntries.size()>0) {
					for(Iterator<Entry> it = listAssociationFormEntries.iterator(); it.hasNext(); ){
						Entry priAssociationEntry	 = it.next();
						for (Map.Entry fieldIdVal : priAssociationEntry.entrySet() )
						{
							
							key         =  (int)fieldIdVal.getKey();
							
							if(key == SGP_SUPPORT_GROUP_ID)
							groups.add(((Value)fieldIdVal.getValue()).toString());
							
						}
					}
					}
				}while( listAssociationFormEntriesLen >= max );
			
				// Stored under "Groups" even when empty, so ITSM accounts always carry this key.
				account.put("Groups",groups);
		}
		// The returned id is "" if the entry had no field 1.
		return nativeID;
	}
	
/**
	 * Disable user's account.
	 *
	 * @param nativeIdentifier  		Object native identifier.
	 * @param options  	Map of action options.
	 * @return <code>Result</code> object.
	 * @throws ConnectorException		if an error occurs.
	 * @throws ObjectNotFoundException 	if the object is not found.
	 *
	 */
public Result disable(String nativeIdentifier, Map<String,Object> options)
		throws ConnectorException, ObjectNotFoundException {
		// Committed is returned whenever no exception is thrown; a null options map or an empty
		// ResetPassword disables the account without a password reset.
		Result result = new Result(Result.Status.Committed);
		operation = "UPDATE";
		Hashtable<Integer,Value> formAllFields = null;
		String form = "";
		if(options != null)
		{
			// A non-null options map must carry ResetPassword; without it the call fails before
			// anything is written.
			if(!options.containsKey("ResetPassword"))
			{
				log.error(() -> "Password to be reset not provided.");
				throw new ConnectorException("Password to be reset not provided");
			}
			String statusPassword = (String)options.get("ResetPassword");
						
						if(statusPassword != null && !statusPassword.equalsIgnoreCase("")){
							// The password is set before the status write, so if the status update
							// later fails the new password stays in place.
							this.setPassword(nativeIdentifier, statusPassword, null, null, null);
						}
		}
							try
							 { 
								// init() runs before config and _arServer are used here.
								init();	
							String appType = config.getString("templateApplication");
							String key = "";
							// ITSM writes "3" to CTM:People, which getAccount reads as Obsolete
							// and disabled; other types write "1" to User, which getAccount treats
							// as disabled.
							if (appType.equalsIgnoreCase("BMC ITSM - Direct")){
								key = ITSM_DISABLED;
								form = "CTM:People";
							}
							else
							{
								key = REMEDY_DISABLED;
								form = "User";
							}
							// Run against the same form and id just before the write.
							checkIfExists(form,nativeIdentifier);
							formAllFields = new Hashtable<Integer, Value>();
							String statusKey = key;	
							formAllFields.put(STATUS, new Value(statusKey));
							
								// Convert the entries in hashtable to an entry object. 
								Entry entry = new Entry();
				
								// Only field 7 goes into the entry, so setEntry changes no other
								// field.
								entry.put(STATUS, formAllFields.get(STATUS));
							
						log.debug(() -> "Before setEntry");
						_arServer.setEntry(form,nativeIdentifier, entry, null, 0); 
						log.debug(() -> "After setEntry");
					
							 }catch (ARException e) {
								
								// The cause's text is used when present, otherwise the exception's
								// own message.
								String errorMsg = "";
								if (e.getCause() != null)
									errorMsg = e.getCause().toString();
								if (errorMsg.isEmpty())
									errorMsg = e.getMessage();
								
								String errMsg = errorMsg;
								log.error(() -> "Disable failed with exception " + errMsg, e);
								throw new ConnectorException("Disable failed with exception " + errorMsg, e);
							}
		return result;
	}

/*
 * Enables accounts on a BMC Remedy AR System server and resets their passwords, choosing the form
 * and field ids from the configured templateApplication. enable requires a ResetPassword key in a
 * non-null options map and, when it holds a password, calls setPassword before it writes the
 * status field, so the account status is unchanged if the password write throws. Both methods
 * call init() and checkIfExists() before writing through the shared _arServer session, and both
 * map ARException into connector exceptions.
 */

    public Result enable (String nativeIdentifier, Map<String, Object> options) throws ConnectorException, ObjectNotFoundException {

        Result result = new Result(Result.Status.Committed);
        
        operation="UPDATE";
        
        // A null options map enables the account without a password reset.
        if(options!=null && !options.containsKey("ResetPassword")){
        	// A present but null or empty ResetPassword value is not treated as missing. It
        	// enables the account without a password reset.
        	log.error(() -> "Password to be reset not provided.");
            throw new ConnectorException("Password to be reset not provided");
            }
        else if(options!=null){
        	
        	String password = (String)options.get("ResetPassword");
        // setPassword receives null options, so no expire flag is written, and a null
        // currentPassword, so no login check runs.
        if(password!=null && !password.equalsIgnoreCase("")){
        setPassword(nativeIdentifier,password,null,null,null);
        }
        }
        
        try {
            init();
            
            String templateApplication = config.getString("templateApplication");
            String fieldId="";
	        String objectType="";
	        // For example, "bmc itsm - direct" writes "1" to CTM:People, while any other template
	        // writes "0" to User.
	        if(templateApplication.equalsIgnoreCase("BMC ITSM - Direct")){
		        fieldId=ITSM_ENABLED;
		        objectType="CTM:People";
	        }
	        else{
	        	fieldId=REMEDY_ENABLED;
	        	objectType="User";
	        }
	        
            checkIfExists(objectType,nativeIdentifier);
	          	         	            	            	
            // Field 7 holds the status value written to the form
            Hashtable field = new Hashtable();
            field.put(STATUS, new Value(fieldId));
	        Entry entry = new Entry();
            entry.put(STATUS,(Value)field.get(STATUS));
            

            log.debug(() -> "Before setEntry");

            _arServer.setEntry(objectType, nativeIdentifier, entry, null, 0);
            log.debug(() -> "After setEntry");
            	
	        }
        catch (ARException e) {
        	// The message comes from the cause's toString when there is a cause; otherwise it
        	// falls back to the exception's own message.
        	String errorMsg = "";
        	if(e.getCause() != null){
	        	errorMsg = e.getCause().toString();
        	}
            if (errorMsg.isEmpty()){
            	errorMsg = e.getMessage();
            }
            final String errMsg = errorMsg;
            log.error(() -> "Enable failed with exception " + errMsg, e);
            throw new ConnectorException("Enable failed with exception :" + errorMsg, e);
              
        }
		
        return result;
    }
 
    /**
     * A whitespace-only string counts as empty, so a currentPassword of "  " skips the login
     * check.
     */
    private static boolean isNullOrEmpty(String value) {
        return ((value == null) || (value.trim().length() == 0));
    }

public Result setPassword(String nativeIdentifier,
            String password,
            String currentPassword,
            Date expiration,
            Map<String, Object> options) throws ConnectorException, ObjectNotFoundException {

        Result result = new Result(Result.Status.Committed);
        operation="UPDATE";

        try {
            init();
            String templateApplication = config.getString("templateApplication");
	        String fieldId="";
	        String objectType="";
	        if(templateApplication.equalsIgnoreCase("BMC ITSM - Direct")){
		        fieldId=ITSM_PASSWORD; 
		        objectType="CTM:People";
	        }
	       else{
	        	fieldId=REMEDY_PASSWORD;
	        	objectType="User";
	        }
	        
            checkIfExists(objectType,nativeIdentifier);
	          	   
            
            Hashtable field = new Hashtable();
            field.put(fieldId, new Value(password));//Password
            // The flag is set only when options is non-null and isBMCRemedyApp accepts the
            // template. A preExpire of Boolean.TRUE gives "Yes", and any other value or an absent
            // key gives "No".
            if(options!=null && isBMCRemedyApp(templateApplication)){
	            if(options.containsKey("preExpire")){
		            if(options.get("preExpire").equals(Boolean.TRUE)){
			            field.put(FORCE_PASSWORD_CHANGE_ON_NEXT_LOGIN,new Value("Yes"));//Password Expire Flag
		            }
		            else{
			            field.put(FORCE_PASSWORD_CHANGE_ON_NEXT_LOGIN,new Value("No"));//Password Expire Flag 
		            }
	            }
	            else{
		            field.put(FORCE_PASSWORD_CHANGE_ON_NEXT_LOGIN,new Value("No"));//Password Expire Flag
	            }
            }
            
            // Verify the current password by logging in as the user
            if (!isNullOrEmpty(currentPassword)) {
            	
                // The login name is read from key "4" or "101" depending on _appType rather than
                // templateApplication.
                Map account = read(nativeIdentifier);
                String userName="";
                if (_appType.equalsIgnoreCase("BMC ITSM - Direct"))
	        	    userName = (String) account.get(Integer.toString(ITSM_REMEDY_LOGIN_ID));//Login Name
	            else
	        	    userName = (String) account.get(Integer.toString(REMEDY_LOGIN_ID));//Login Name
                // A separate session is built from _serverName, the optional port and the user's
                // own credentials, so a successful login shows that currentPassword is accepted.
                ARServerUser server = new ARServerUser();
                server.setServer(_serverName);

                String port = config.getString("port");
                if(port != null && !port.trim().isEmpty()){
                   _port = Integer.parseInt(port.trim());
                   server.setPort(_port);
                }

                server.setUser(userName);
                server.setPassword(currentPassword);
               
                log.debug(() -> "Before login");
                server.login();
                List info = server.getLastStatus();
                if(info != null){
	    		int infoLen = info.size();
	    		for(int i=0; i < infoLen; i++){
	    			// The code treats status message 59 after login as a missing user and aborts
	    			// before any write.
	    			if(((StatusInfo)info.get(i)).getMessageNum() == GUEST_USER){
	    				log.debug(() -> "User name is incorrect, no such user exists");
	    				server.logout();
	    	            throw new ConnectorException("No such user exists");
	    			}//if
	    		}//for
    	}//if
            }
             
            Entry entry = new Entry();
            String strKey = "";
            // The Hashtable keys here are Strings and are converted to Integer field ids for the
            // Entry. Insertion order does not matter because each id maps to one value.
            for (Enumeration e = field.keys(); e.hasMoreElements();) {
            	strKey = (String)e.nextElement();
            	entry.put(Integer.valueOf(strKey), (Value)field.get(strKey));	
            }
            
            

            log.debug(() -> "Before setEntry");

            _arServer.setEntry(objectType, nativeIdentifier, entry, null, 0);
            log.debug(() -> "After setEntry");
            	
        } catch (ARException e) {
        	// Only the cause is used here. With no cause, errMsg stays empty in the log line.
        	String errorMsg = "";
        	if(e.getCause() != null){
	        	errorMsg = e.getCause().toString();
        	}
        	final String errMsg = errorMsg;
            log.error(() -> "Set Password failed with exception " + errMsg, e);
        	// A login rejected with status 623 reaches this handler and becomes "Incorrect current
        	// password", and a missing entry (302) ObjectNotFoundException.
        	List info = e.getLastStatus();
        	if(info != null){
	    		int infoLen = info.size();
	    		for(int i=0; i < infoLen; i++){
	    			if(((StatusInfo)info.get(i)).getMessageNum() == AUTH_FAILURE){
	    				log.debug(() -> "Incorrect current password");
	    				throw new ConnectorException("Incorrect current password",e);
	    			}//if
	    			if(((StatusInfo)info.get(i)).getMessageNum() == NO_SUCH_USER_EXISTS)
	    				throw new ObjectNotFoundException();
	    		}//for
        	}//if
        	// Every other ARException, including a failed setEntry, is reported with its message.
        	throw new ConnectorException("Set Password failed with exception " + e.getMessage(), e);
        }
		
        return result;
    }

/*
 * Applies an update request to an existing Remedy account or group entry and then reads the object
 * back into the returned Result. The configured template application decides the form: "BMC ITSM -
 * Direct" uses the CTM forms, and anything else uses the plain User and Group forms. For ITSM
 * accounts, group-type items and plain attribute items are split into separate lists and handled
 * in that order. For plain Remedy accounts, each item is applied as soon as it is read. Any
 * exception on the main path becomes a ConnectorException that carries the cause's text.
 */
	static final String CONN_OPERATION_UPDATE = "UPDATE";
	// Field id of the Remedy user's group list
	private final static int REMEDYGROUP = 104;
	private static final String APP_ITSM_DIRECT = "BMC ITSM - Direct";

	public Result update(final String nativeIdentifier, final List<Item> items) throws ConnectorException,
			ObjectNotFoundException {
		Result result = new Result(Result.Status.Committed);
		// Read again on every call, so the form choice always follows the current configuration.
		this._appType = config.getString("templateApplication");
		this.operation = CONN_OPERATION_UPDATE;
		init();
		try {
			// An objectType that is neither "account" nor "group" writes nothing, but the object
			// is still read back at the end.
			if ("account".equals(objectType)) {
				String form = "";
				if (_appType.equalsIgnoreCase(APP_ITSM_DIRECT))
					form = "CTM:People";
				else
					form = "User";
				checkIfExists(form, nativeIdentifier);
				if (items != null) {
					String name = "";
					Object value = null;
					Item.Operation op = null;
					List<String> groupList = new ArrayList<String>();
					boolean itsmGroups = false;
					boolean remedySet = false;
					List<Item> groups = null;
					List<Item> updateAttributes = null;
					if (_appType.equalsIgnoreCase(APP_ITSM_DIRECT)) {
						// Items named "Groups" or starting with "AC_" go to the group list, and
						// ResetPassword is dropped; every other item is treated as an attribute
						// update.
						for (Item item : items) {
							if (item.getName().equalsIgnoreCase("Groups")) {
								if (groups == null)
									groups = new ArrayList<Item>();
								log.debug(() -> "Request contains Groups");
								groups.add(item);
								itsmGroups = true;
							} else if (item.getName().startsWith("AC_")) {
								if (groups == null)
									groups = new ArrayList<Item>();
								log.debug(() -> "Request contains Groups");
								groups.add(item);
								itsmGroups = true;
							} else if (item.getName().equalsIgnoreCase("ResetPassword")) {
								// A request made only of ResetPassword returns null and skips the
								// read-back; when other items come with it, the reset item is
								// ignored.
								if (items.size() == 1) {
									log.debug(() -> "Inside items.size == 1");
									return null;
								}
							} else {
								if (updateAttributes == null)
									updateAttributes = new ArrayList<Item>();
								updateAttributes.add(item);
							}
						}
						// Groups are handled before attributes, so when both lists exist, the
						// Result from updateITSMUser replaces the group Result unless the group
						// change failed.
						if (itsmGroups) {
							result = handleConnectionRequest(nativeIdentifier, groups);
						}
						if (updateAttributes != null) {
							Result attributesResult = updateITSMUser(nativeIdentifier, updateAttributes);
							if (result.getStatus() != Result.Status.Failed)
								result = attributesResult;
						}
					} else {
						for (Item item : items) {
							name = item.getName();
							value = item.getValue();
							op = item.getOperation();
							if (name.equalsIgnoreCase("ResetPassword")) {
								if (items.size() == 1) {
									log.debug(() -> "Inside items.size == 1");
									return null;
								}
							} else {
								// The group field is matched as the string "104", so the item name
								// must be exactly that number.
								if (name.equalsIgnoreCase(Integer.toString(REMEDYGROUP))) {
									switch (op) {
									case Remove:
										result = removeConnection(nativeIdentifier, item.getValue());
										break;
									case Set:
										// Set values build up in groupList across items; for
										// example, Set ["A","B"] followed by Set "C" passes [A, B,
										// C] on the second call.
										remedySet = true;

										if (value instanceof List) {
											final Object val = value;
											log.debug(() -> "Multivalued Group Attribute with values :" + val);
											List<String> temp = (List<String>) value;
											groupList.addAll(temp);
										} else
											groupList.add((String) value);

										break;
									case Add:
										result = addRemedyConnection(nativeIdentifier, item.getValue());
										break;
									default:
										break;
									}
									if (remedySet)
										result = setRemedyConnection(nativeIdentifier, groupList);
								} else {
									log.debug(() -> "Update Remedy user");
									// Each attribute item gets its own one-entry table and its own
									// setEntry on the "User" form. A name that is not an integer
									// fails in Integer.valueOf and ends in a ConnectorException.
									Hashtable<String, Value> formFields = new Hashtable<String, Value>();
									formFields.put(name, new Value((String) item.getValue()));
									Entry entry = new Entry();
									String strKey = "";
									Enumeration e = formFields.keys();
									while (e.hasMoreElements()) {
										strKey = (String) e.nextElement();
										entry.put(Integer.valueOf(strKey), formFields.get(strKey));
									}
									log.debug(() -> "Before setEntry");
									_arServer.setEntry("User", nativeIdentifier, entry, null, 0);
									log.debug(() -> "After setEntry");
								}
							}
						}
					}

				}

			} else if ("group".equals(objectType)) {
				log.debug(() -> "Update Group");
				String form = "";
				if (_appType.equalsIgnoreCase(APP_ITSM_DIRECT))
					form = "CTM:Support Group";
				else
					form = "Group";
				checkIfExists(form, nativeIdentifier);
				String name = null;
				Object value = null;
				// All items merge into one entry and one setEntry call; if a field name repeats,
				// the last value wins.
				Hashtable<String, Value> formFields = new Hashtable<String, Value>();
				for (Item item : items) {
					name = item.getName();
					value = item.getValue();
					formFields.put(name, new Value(value.toString()));
				}
				Entry entry = new Entry();
				String strKey = "";
				Enumeration e = formFields.keys();
				while (e.hasMoreElements()) {
					strKey = (String) e.nextElement();
					entry.put(Integer.valueOf(strKey), formFields.get(strKey));
				}
				log.debug(() -> "Before setEntry");
				_arServer.setEntry(form, nativeIdentifier, entry, null, 0);
				log.debug(() -> "After setEntry");

			}
		} catch (Exception e) {
			// The message uses the cause's toString when there is one and falls back to the
			// exception's own message.
			String errorMsg = "";
			if (e.getCause() != null)
				errorMsg = e.getCause().toString();
			if (errorMsg.isEmpty())
				errorMsg = e.getMessage();
			final String errMsg = errorMsg;
			log.error(()-> "Update failed with exception " + errMsg , e);
			throw new ConnectorException("Update failed with exception " + errorMsg, e);
		}

		log.debug(() -> "Exiting update");
		// Runs only when no exception was thrown, so the returned object shows the entry after the
		// write.
		result.setObject(read(nativeIdentifier));
		return result;
	}

	/**
	 * Writes to the CTM:People form only; errors do not propagate but set the Result status to
	 * Failed.
	 */
	private Result updateITSMUser(final String nativeIdentifier, final List<Item> items) {
		Result result = new Result(Result.Status.Committed);
		log.debug(() -> "Update ITSM user");
		try {
			Hashtable<String, Value> formFields = new Hashtable<String, Value>();
			for (Item item : items) {
				// Only numeric field ids are written to the form
				if (Character.isDigit(item.getName().charAt(0)))
					formFields.put(item.getName(), new Value((String) item.getValue()));
			}
			Entry entry = new Entry();
			String strKey = "";
			Enumeration e = formFields.keys();
			while (e.hasMoreElements()) {
				strKey = (String) e.nextElement();
				// A name that starts with a digit but is not all digits, such as "5x", throws here
				// and leads to the Failed status.
				entry.put(Integer.valueOf(strKey), formFields.get(strKey));
			}
			log.debug(() -> "Before setEntry");
			_arServer.setEntry("CTM:People", nativeIdentifier, entry, null, 0);
		} catch (Exception e) {
			String errorMsg = "";
			if (e.getCause() != null)
				errorMsg = e.getCause().toString();
			if (errorMsg.isEmpty())
				errorMsg = e.getMessage();
			final String errMsg = errorMsg;
			log.error(()-> "Update ITSM User failed with exception " + errMsg , e);
			result.setStatus(Result.Status.Failed);
		}

		// Runs on both success and failure, so every item gets the final status.
		updateItemsResult(items, result);
		log.debug(() -> "After setEntry");

		return result;
	}

	/**
	 * The same Result instance is attached to every item, so a later status change shows on all of
	 * them.
	 */
	private void updateItemsResult(final List<Item> items, final Result result) {
		for (Item item : items)
			item.setResult(result);
	}

/*
 * Keeps an account's support-group links in the Remedy form "CTM:Support Group Association" in
 * line with a request, using one ARServerUser session. handleConnectionRequest scans the items
 * named Groups. It runs removals at once and gathers Set and Add values into one list, which it
 * passes to addITSMConnection or setITSMConnection. setITSMConnection reads the account's current
 * links page by page, compares them with the requested names, adds what is missing and removes
 * what was not asked for. If any step throws, rollBackSetITSM deletes the account's current links
 * and re-adds the names read before the change.
 */

    /**
     * Returns Committed when items is null or holds no Groups item; otherwise the result comes
     * from the last group call made.
     */
    private Result handleConnectionRequest(String nativeIdentifier, List<Item> items) throws ARException 
    {
        Result result = new Result(Result.Status.Committed);

        if ( items != null )
        {
            String attributeName = null;
            Object attributeValue = null;
            Item.Operation attributeOperation = null;
            Item.Operation itsmOperation = null;
            // Values from Set and Add items go into this one list. For example, an Add item [A]
            // followed by a Set item [B] sends [A, B] to setITSMConnection.
            List attributeValueList = new ArrayList();

            for ( Item i : items )
            {

                attributeName = i.getName();
                attributeValue = i.getValue();
                attributeOperation = i.getOperation();

                // Only items named Groups (any case) are handled; every other attribute is
                // skipped.
                if ( attributeName.equalsIgnoreCase("Groups") )
                {
                    switch (attributeOperation) {
                        case Set:
                            // Each Set or Add item overwrites the chosen operation, so the last
                            // one seen decides which method gets the combined list.
                            itsmOperation = Item.Operation.Set;
                            if ( attributeValue instanceof List )
                            {
                                final String msg = "Multivalued Attribute " + attributeName + " values :" + attributeValue;
                                log.debug(() -> msg);
                                attributeValueList.addAll((List) attributeValue);
                            }
                            else
                            {
                                attributeValueList.add(attributeValue);
                            }
                            break;
                        case Add:
                            itsmOperation = Item.Operation.Add;
                            if ( attributeValue instanceof List )
                            {
                                final String msg = "Multivalued Attribute " + attributeName + " values :" + attributeValue;
                                log.debug(() -> msg);
                                attributeValueList.addAll((List) attributeValue);
                            }
                            else
                            {
                                attributeValueList.add(attributeValue);
                            }
                            break;
                        case Remove:
                            // Removals run at once for each item. A later Add or Set replaces this
                            // result, so a removal's status survives only if no Add or Set
                            // follows.
                            result = removeConnection(nativeIdentifier, i.getValue());
                            break;
                    }
                }

            }
            // Runs after the loop so that all gathered values go out in a single add or set call.
            if (itsmOperation != null) 
            {
                if (itsmOperation.equals(Item.Operation.Add)) 
                {
                    result = addITSMConnection(nativeIdentifier, attributeValueList, items);
                }
                if (itsmOperation.equals(Item.Operation.Set)) 
                {
                    result = setITSMConnection(nativeIdentifier, attributeValueList, items);
                }
            }
        }

        return result;
    }

    /**
     * Doubles each double quote so the value cannot close the double-quoted literal in a
     * qualification. For example, ab"c becomes ab""c.
     */
    private static String quoteQualificationValue(String value)
    {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Builds a map from field 1 to field 1000000079 for the account's current links. It then works
     * out which names to add and which links to remove, adds first and removes after. The results
     * of those calls are not checked, so status becomes Failed only when an exception is caught.
     */
    private Result setITSMConnection(String nativeIdentifier, List groupList, List<Item> items) throws ARException
    {
        Result result = new Result(Result.Status.Committed);
        // Declared outside the try so the catch can pass to the rollback whatever had been read
        // before the failure; a failure during reading leaves it partial.
        Map<String, String> connectedITSMGroups = new HashMap<>();
        try {

            String strQualification = "(\'1000000080\' = \"" + quoteQualificationValue(nativeIdentifier) + "\" )";
            QualifierInfo qualInfo = _arServer.parseQualification("CTM:Support Group Association", strQualification);
            OutputInteger nMatches = new OutputInteger();
            int[] fieldIds = { 1, SGP_SUPPORT_GROUP_ID };

            
            int init = 0;
            // Page size. Each call fetches up to 1000 entries from offset init. With 2500 matches
            // the pages hold 1000, 1000 and 500, and the loop stops after the third because 500 <
            // 1000.
            int max = 1000;
            String instanceId, supportGroupName;

            List listAssociationFormEntries = null;
            int listAssociationFormEntriesLen = 0;
            // Read the existing associations page by page
            do {

                log.debug(() -> "Before listAssociationFormEntries");

                listAssociationFormEntries = _arServer.getListEntryObjects("CTM:Support Group Association",
                        qualInfo, init, max, null, fieldIds, true, nMatches);

                init = init + max;

                final String msginit = "init - " + init;
                log.debug(() -> msginit);

                instanceId = "";
                supportGroupName = "";

                listAssociationFormEntriesLen = listAssociationFormEntries.size();
                if (listAssociationFormEntriesLen > 0) {

                    log.debug(() -> "After if(listAssociationFormEntriesLen > 0)");

                    if (listAssociationFormEntries != null) {
                        
                    for (Object listAssociationForm : listAssociationFormEntries) {
                        instanceId = "";
                        supportGroupName = "";

                        for (Map.Entry<Integer, Value> fieldIdVal : ((Entry) listAssociationForm).entrySet()) {
                        
                            if (fieldIdVal.getKey() == 1) {
                                instanceId = fieldIdVal.getValue().toString();
                            }
                            if (fieldIdVal.getKey() == SGP_SUPPORT_GROUP_ID) {
                                supportGroupName = fieldIdVal.getValue().toString();
                            }
                            // An entry is stored only after both fields have turned up non-empty;
                            // entries missing either field are left out.
                            if (!instanceId.equalsIgnoreCase("") && !supportGroupName.equalsIgnoreCase("")) {
                                connectedITSMGroups.put(instanceId, supportGroupName);
                            }
                        }

                    }
                }
                }
            } while (listAssociationFormEntriesLen >= max);

            List removeITSMGroupsArray = new ArrayList();
                    
            boolean isGroupRemovedForPrimaryAccount = true;

            // An existing link is marked for removal when its group name matches none of the
            // requested names, ignoring case.
            for (Map.Entry<String, String> groupsForAPrimaryAccount : connectedITSMGroups.entrySet()) 
            {
                isGroupRemovedForPrimaryAccount = true;

                for (int i = 0, groupListLen = groupList.size(); i < groupListLen; i++) 
                {
                    if (groupsForAPrimaryAccount.getValue().equalsIgnoreCase((String) groupList.get(i))) 
                    {
                        isGroupRemovedForPrimaryAccount = false;
                        break;
                    }
                }

                if (isGroupRemovedForPrimaryAccount) 
                {
                    // Stores the group (field 1000000079), the value removeConnection matches
                    // the association on.
                    removeITSMGroupsArray.add(groupsForAPrimaryAccount.getValue());
                }
            }

            List addITSMGroupsArray = new ArrayList();
            // A requested name is queued for adding only if it is not already a value in the map.
            // For example, with existing {id1:A, id2:B} and a request of [B, C], C is added and
            // id1 is removed.
            for (int i = 0, groupListLen = groupList.size(); i < groupListLen; i++) 
            {
                if (!connectedITSMGroups.containsValue(groupList.get(i))) 
                {
                    addITSMGroupsArray.add((String) groupList.get(i));
                }
            }

            // The add runs before the removals. If either step throws, the catch below starts the
            // rollback.
            addITSMConnection(nativeIdentifier, addITSMGroupsArray, items);
    
            for (int i = 0, removeITSMGroupsArrayLen = removeITSMGroupsArray.size(); i < removeITSMGroupsArrayLen; i++) 
            {
                removeConnection(nativeIdentifier, removeITSMGroupsArray.get(i));
            }
        } 
        catch (Exception ex) {

            log.error(() -> "ITSM Connection request failed with exception - " , ex);
            log.error(() -> "Rollback initaited");
            // If the rollback itself throws, that exception leaves this method and the Failed
            // status below is never set.
            rollBackSetITSM(nativeIdentifier, connectedITSMGroups, items);
            result.setStatus(Result.Status.Failed);

        }
        return result;
    }

    /**
     * Restores the links captured before a set operation. It deletes every link the account has
     * now, then re-adds the saved group names. Any failure is rethrown as a ConnectorException.
     */
    private void rollBackSetITSM(String nativeIdentifier, Map<String, String> connectedITSMGroups, List<Item> items) throws ConnectorException 
    {
        try {

            String strQualification = "(\'1000000080\' = \"" + quoteQualificationValue(nativeIdentifier) + "\" )";
            QualifierInfo qualInfo = _arServer.parseQualification("CTM:Support Group Association", strQualification);
            OutputInteger nMatches = new OutputInteger();
            int[] fieldIds = { 1, SGP_SUPPORT_GROUP_ID };
            
            int init = 0;
            int max = 1000;
            String instanceId;

            List listAssociationFormEntries = null;
            // All field 1 values are collected across every page before any delete runs. This
            // keeps deletions from shifting the offsets used while paging.
            List associationFormIdsToBeDeleted = new ArrayList();
            int listAssociationFormEntriesLen = 0;
            do {

                log.debug(() -> "Before listAssociationFormEntries");

                listAssociationFormEntries = _arServer.getListEntryObjects("CTM:Support Group Association",
                        qualInfo, init, max, null, fieldIds, true, nMatches);

                init = init + max;

                final String msgInit = "init - " + init;
                log.debug(() -> msgInit);

                instanceId = "";
               
                listAssociationFormEntriesLen = listAssociationFormEntries.size();
                if (listAssociationFormEntriesLen > 0) {

                    log.debug(() -> "After if(listAssociationFormEntriesLen > 0)");

                    if (listAssociationFormEntries != null) {
                        
                    for (Object listAssociationForm : listAssociationFormEntries) {
                        
                        instanceId = "";

                        for (Map.Entry<Integer, Value> fieldIdVal : ((Entry) listAssociationForm).entrySet()) {
                        
                            if (fieldIdVal.getKey() == 1) {
                                instanceId = fieldIdVal.getValue().toString();
                                associationFormIdsToBeDeleted.add(instanceId);
                            }

                        }

                    }
                }
                }
            } while (listAssociationFormEntriesLen >= max);
            
            for (int i = 0, associationFormIdsToBeDeletedLen = associationFormIdsToBeDeleted.size(); i < associationFormIdsToBeDeletedLen; i++) 
            {

                // Deletes each collected entry by its field 1 value, with option 0.
                _arServer.deleteEntry("CTM:Support Group Association", (String) associationFormIdsToBeDeleted.get(i), 0);
            }

            List connectedITSMGroupsList = new ArrayList();


            for ( Map.Entry<String, String> connectedITSMGroup : connectedITSMGroups.entrySet() )
            {
                // Skips empty group names so that only real names are passed back to
                // addITSMConnection.
                if (!connectedITSMGroup.getValue().equalsIgnoreCase("")) 
                {
                    connectedITSMGroupsList.add(connectedITSMGroup.getValue());
                }
            }

            // Re-adds the pre-change names through the same method that forward adds use.
            addITSMConnection(nativeIdentifier, connectedITSMGroupsList, items);
        } 
        catch (Exception ex) {
            String errMsg = "";
            // The message uses the cause's text when there is one and falls back to the
            // exception's own message otherwise.
            if (ex.getCause() != null) {
                errMsg = ex.getCause().toString();
            }
            if (errMsg.isEmpty()) {
                errMsg = ex.getMessage();
            }

            final String errorMessage = errMsg;
            log.error(() -> "Roll back of set connection failed with exception  - " + errorMessage, ex);
            
            throw new ConnectorException("Exception occurred :" + errMsg, ex);
        }
    }

/*
 * Replaces a Remedy user's field 104 with a semicolon-joined list of the field 106 values read
 * from the requested Group entries. If any step fails, it writes back the value field 104 held
 * before. Every read and write goes through the shared _arServer session.
 */

	private Result setRemedyConnection(String nativeIdentifier, List groupList) throws ARException {
		log.debug(() -> "Inside setRemedyConnection");
		// Status stays Committed unless the catch block runs, which sets it to Failed.
		Result result = new Result(Result.Status.Committed);
		// Stays empty when field 104 was empty or when the read fails, so a rollback then writes
		// an empty string.
		String currentWindowGroups = "";
		try {
			int[] groupIDLookUpFields = { REMEDY_GROUP_LIST };
			Entry entry;
			log.debug(() -> "Before getEntry");
			entry = _arServer.getEntry("User", nativeIdentifier, groupIDLookUpFields);
			log.debug(() -> "After getEntry");
			Value dlgValue = null;
			for (Map.Entry fieldVal : entry.entrySet()) {
				if (((Integer) fieldVal.getKey()).intValue() == REMEDY_GROUP_LIST) {
					dlgValue = (Value) fieldVal.getValue();
					Value zero = new Value();
					// Remember the current value of field 104 unless it is empty, for the rollback
					if (!dlgValue.equals(zero))
						currentWindowGroups = ((Value) fieldVal.getValue()).toString();
				}
			}
			// Read field 106 of each requested group entry
			int[] groupNameFieldID = { REMEDY_GROUP_ID };
			List<String> groupIDs = new ArrayList<String>();
			Iterator entryItr = null;
			Entry entryInList = null;
			String groupID = null;
			List entryList = null;
			int sizeOfInputGroupIdList = groupList.size();
			// Each element of groupList is passed as a Group entry id, and only field 106 is
			// fetched for each returned entry.
			entryList = _arServer.getListEntryObjects("Group", groupList, groupNameFieldID);
			entryItr = entryList.iterator();
			while (entryItr.hasNext()) {
				entryInList = (Entry) entryItr.next();
				Iterator it = entryInList.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry fieldVal = (Map.Entry) it.next();
					if (((Integer) fieldVal.getKey()).intValue() == REMEDY_GROUP_ID) {
						Value groupIDVal = (Value) fieldVal.getValue();
						groupID = groupIDVal.toString();
						break;
					}
				}
				groupIDs.add(groupID);
			}
			// The lambda needs an effectively final copy, so only the last group id read is
			// logged, not the whole list.
			String gId = groupID;
			log.debug(() -> "The groupIDs are - " + gId);
			StringBuffer groupBuffer = new StringBuffer();
			int groupIDLen = groupIDs.size();
			// Group ids "1" and "5" become "1;5;", each one followed by a semicolon, including the
			// last.
			for (int i = 0; i < groupIDLen; i++) {
				groupBuffer.append(groupIDs.get(i)).append(";");
			}
			log.debug(() -> "The groupBuffer is - " + groupBuffer);
			String groupString = new String(groupBuffer);
			Entry newGroup = new Entry();
			newGroup.put(REMEDY_GROUP_LIST, new Value(groupString));
			log.debug(() -> "Before setEntry");
			// Overwrites field 104 as a whole, so any groups the user already had and that are not
			// in groupList are dropped.
			_arServer.setEntry("User", nativeIdentifier, newGroup, null, 0);
			log.debug(() -> "After setEntry");
		} catch (Exception e) {
			log.error(() -> "Set Remedy Connection failed - " + e.getMessage(), e);
			log.error(() -> "Rollback initiated");
			Entry old = new Entry();
			old.put(REMEDY_GROUP_LIST, new Value(currentWindowGroups));
			log.debug(() -> "Before setEntry");
			// If this rollback write throws an ARException, the exception leaves the method and no
			// Result is returned.
			_arServer.setEntry("User", nativeIdentifier, old, null, 0);
			log.debug(() -> "After setEntry");
			log.error(() -> "Rollback completed");
			result.setStatus(Result.Status.Failed);
		}
		log.debug(() -> "Exiting setRemedyConnection");
		return result;
	}

/*
 * Maintains a Remedy user's group connections on an AR server, choosing where they are stored from
 * the configured templateApplication. For "BMC ITSM - Direct", removeConnection finds and deletes
 * one CTM:Support Group Association entry per group, matched on fields 1000000080 (user) and
 * 1000000079 (group), and addITSMConnection creates one such entry per group from the item values.
 * Otherwise removeConnection rewrites the semicolon-separated group list held in field 104 of the
 * User form. Both paths share the _arServer session and turn any ARException into a
 * ConnectorException carrying the cause text.
 */

  /**
   * Removes the connections of a user to the given groups.
   *
   * @param native_identifier the ID of the user
   * @param item              the group or the list of groups
   * @return the result of removing the connections
   * @throws ConnectorException if the AR server reports an error
   */
  private Result removeConnection(String native_identifier, Object item) {

    Result result = new Result(Result.Status.Committed);
    new HashMap<String, Object>();

    if (_appType == null)
      _appType = config.getString("templateApplication");

    // Accepts either one group name or a List of them, so both branches below just iterate a list;
    // any other type fails the String cast with a ClassCastException.
    List groupList = new ArrayList();
    if (item instanceof java.util.List) {
      groupList.addAll((List<String>) item);
    } else {
      groupList.add((String) item);
    }

    try {
      if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
        for (final String itemValue : (List<String>) groupList) {
          String sgpID = "";
          // For user jdoe and group SG1 this builds ('1000000080' = "jdoe" and '1000000079' =
          // "SG1"), quoting both values through qualifierLiteral so that a quote inside them
          // cannot end the literal.
          final String strQualification = "('1000000080' = \"" + qualifierLiteral(native_identifier) + "\" and '"
              + SGP_SUPPORT_GROUP_ID + "' = \"" + qualifierLiteral(itemValue) + "\")";

          log.debug(() -> new StringBuilder().append("strQualification - ").append(strQualification).toString());

          QualifierInfo qualInfo = _arServer.parseQualification("CTM:Support Group Association", strQualification);

          OutputInteger nMatches = new OutputInteger();
          int[] fieldIds = new int[] { SGP_SUPPORT_GROUP_ID, 1 };
          log.debug(() -> new StringBuilder().append("Before listGroupFormEntries").toString());
          // The arguments 0 and 1 ask for at most one match, starting from the first, reading only
          // the group field and field 1.
          List<Entry> listGroupFormEntries = _arServer.getListEntryObjects(
              "CTM:Support Group Association", qualInfo, 0, 1, null,
              fieldIds, true, nMatches);

          int i;
          List<String> listSgpID = new ArrayList<String>();

          if (listGroupFormEntries.size() > 0) {
            for (Entry priGroupEntry : listGroupFormEntries) {
              if (priGroupEntry != null) {
                Iterator it2 = priGroupEntry.entrySet().iterator();

                while (it2.hasNext()) {
                  Map.Entry groupFieldID = (Map.Entry) it2.next();
                  i = ((Integer) groupFieldID.getKey()).intValue();
                  // field 1 holds the entry ID of the association
                  if (i == 1) {
                    sgpID = ((Value) groupFieldID.getValue()).toString();
                    final String groupFormId = sgpID;
                    log.debug(() -> new StringBuilder().append("sgaID - ")
                        .append(groupFormId).toString());
                    break;
                  }
                }

              }
            }
          }

          // An empty sgpID means no association exists for this group, so nothing is deleted and
          // the loop goes on; because at most one match is fetched, only that one entry is
          // removed.
          if (!sgpID.equalsIgnoreCase("")) {
            log.debug(() -> new StringBuilder().append("Before deleteEntry").toString());
            _arServer.deleteEntry("CTM:Support Group Association", sgpID, 0);
            log.debug(() -> new StringBuilder().append("After deleteEntry").toString());
          }
        }
      } else {

        int[] ids = new int[] { REMEDY_GROUP_LIST };

        String[] groupArray = null;

        log.debug(() -> new StringBuilder().append("Before getEntry").toString());
        // Reads only field 104, the user's group list, from the User entry whose ID is
        // native_identifier.
        Entry entry = _arServer.getEntry("User", native_identifier, ids);
        log.debug(() -> new StringBuilder().append("After getEntry").toString());

        Iterator it1 = entry.entrySet().iterator();
        int i;

        Value groupListVal = null;
        Value tempGroupListVal = null;
        while (it1.hasNext()) {
          Map.Entry groupFieldID = (Map.Entry) it1.next();
          i = ((Integer) groupFieldID.getKey()).intValue();
          if (i == REMEDY_GROUP_LIST) {
            groupListVal = (Value) groupFieldID.getValue();
            tempGroupListVal = new Value();
            // A value equal to an empty Value means the user has no groups; groupArray then stays
            // null and the user's list ends up empty.
            if (!(groupListVal.equals(tempGroupListVal))) {
              groupArray = ((Value) groupFieldID.getValue()).toString().split(";");
            }
          }

        }

        int j;
        int k;
        List groupListOfUser = new ArrayList();
        if (groupArray != null) {
          for (k = 0; k < groupArray.length; k++) {
            // Drops empty pieces, such as those left by a leading ';' or by ';;' in the stored
            // list.
            if (!(groupArray[k].equalsIgnoreCase("")))
              groupListOfUser.add(groupArray[k]);
          }
        }

        log.debug(() -> new StringBuilder().append("groupList of User - ").append(groupListOfUser).toString());

        int[] id = new int[] { REMEDY_GROUP_ID };
        String groupID = "";
        List<Entry> entryList = null;
        List<String> listGroupID = new ArrayList<String>();

        log.debug(() -> new StringBuilder().append("Before getEntry").toString());
        // Fetches the Group entries whose entry IDs are the given group names and reads field 106
        // of each, since that value is what the user's list stores.
        entryList = (List<Entry>) _arServer.getListEntryObjects("Group", groupList, id);
        for (final Entry listValue : entryList) {

          Iterator groupListIter = listValue.entrySet().iterator();
          while (groupListIter.hasNext()) {
            Map.Entry groupListFieldID = (Map.Entry) groupListIter.next();
            j = ((Integer) groupListFieldID.getKey()).intValue();
            if (j == REMEDY_GROUP_ID) {
              groupID = ((Value) groupListFieldID.getValue()).toString();
              break;
            }
          }
          listGroupID.add(groupID);

        }

        final List<String> listGrpId = listGroupID;
        log.debug(() -> new StringBuilder().append("groupID - ").append(listGrpId).toString());

        // Removal uses exact String equality: the list [1, 5, 7] minus [5] gives [1, 7], which is
        // later written back as "1;7;".
        groupListOfUser.removeAll(listGroupID);

        StringBuffer tempGroupList = new StringBuffer();

        final int groupListLen = groupListOfUser.size();
        for (k = 0; k < groupListLen; k++) {
          tempGroupList.append(groupListOfUser.get(k)).append(";");
        }

        // Every kept group is followed by ';'; with none left, an empty string is written and the
        // field is cleared.
        final String groups1 = new String(tempGroupList);
        entry = new Entry();
        entry.put(REMEDY_GROUP_LIST, new Value(groups1));

        log.debug(() -> new StringBuilder().append("Before setEntry").toString());
        // Writes only field 104 back, replacing the whole stored list rather than merging with it.
        _arServer.setEntry("User", native_identifier, entry, null, 0);
        log.debug(() -> new StringBuilder().append("After setEntry").toString());

      }

    } catch (ARException arEx) {
      // The message uses the cause's text, or an empty string when the ARException has no cause.
      final String errorMsg = arEx.getCause() != null ? arEx.getCause().toString() : "";
      log.error(() -> new StringBuilder().append("removeConnection failed with exception - ").append(errorMsg).toString(), arEx);
      throw new ConnectorException("removeConnection failed with exception " + errorMsg, arEx);
    }

    return result;

  }

  /**
   * Add an ITSM connection of groups to the person
   *
   * @param native_identifier the ID of the person
   * @param groupList         the groups in list form
   * @param items             the items whose names carry the form field IDs
   * @return the result of each connection to the group list
   */

  private Result addITSMConnection(String native_identifier, List groupList, List<Item> items) {

    // Always Committed on return, because any failure leaves the method by exception instead.
    Result result = new Result(Result.Status.Committed);

    String name = "";
    Object value = null;
    Hashtable formFields = null;
    String sgpID;
    Entry entry = null;
    String temp = null;

    formFields = new Hashtable();
    for (Item it : items) {
      name = it.getName();
      if (name.equalsIgnoreCase("Groups"))
        continue;
      // Items whose names start with a digit are skipped; the others lose their first three
      // characters, and the remainder is later parsed by Integer.valueOf as a field ID, so a
      // non-numeric remainder throws a NumberFormatException.
      if (!(Character.isDigit(name.charAt(0)))) {
        temp = name.substring(3);
        formFields.put(temp, new Value((String) it.getValue()));
      }
    }
    // The user field is set once and shared by every entry created below.
    formFields.put(Integer.toString(SGP_PERSON_ID), new Value(native_identifier));

    int groupListLen = groupList.size();
    for (int i = 0; i < groupListLen; i++) {
      // Overwrites the group field on each pass, so each new entry differs from the previous one
      // only in its group.
      formFields.put(Integer.toString(SGP_SUPPORT_GROUP_ID), new Value((String) groupList.get(i)));

      entry = new Entry();
      String strKey = "";
      Enumeration e = formFields.keys();
      // Copies the current fields into a fresh Entry, converting each String key back into an int
      // field ID.
      while (e.hasMoreElements()) {
        strKey = (String) e.nextElement();
        entry.put(Integer.valueOf(strKey), (Value) formFields.get(strKey));
      }

      try {
        log.debug(() -> new StringBuilder().append("Before createEntry").toString());
        // Each group is created separately, so a failure on one group leaves in place the entries
        // already created for earlier groups.
        sgpID = _arServer.createEntry("CTM:Support Group Association", entry);
        final String sgaId = sgpID;
        log.debug(() -> new StringBuilder().append("After createEntry.  The SupportGroupID is - ").append(sgaId).toString());
      } catch (ARException arEx) {
        final String errorMsg = arEx.getCause() != null ? arEx.getCause().toString() : "";
        log.error(() -> new StringBuilder().append("addITSMConnection failed with exception - ").append(errorMsg).toString(), arEx);
        throw new ConnectorException("addITSMConnection failed with exception -" + errorMsg, arEx);
      }

      formFields.remove(Integer.valueOf(SGP_SUPPORT_GROUP_ID));
    }

    return result;
  }

  /**
   * Doubles the double quotes of a value so that it stays one string literal in an AR qualification.
   *
   * @param value the value to place between double quotes
   * @return the value with every double quote doubled
   */
  private static String qualifierLiteral(String value) {
    // String.valueOf turns null into "null" instead of failing; for example, a"b becomes a""b.
    return String.valueOf(value).replace("\"", "\"\"");
  }

/*
 * Connects to a BMC Remedy AR server through the ARServerUser API to manage User and Group
 * entries. addRemedyConnection reads a user's semicolon-separated field 104, resolves the
 * requested Group entries to their field 106 values, and writes the combined list back. delete
 * calls init(), reads the templateApplication setting, and picks the form from that setting and
 * objectType. When the setting is "BMC ITSM - Direct", a CTM:People entry has field 7 set to "5"
 * before it is deleted.
 */

    /**
     * Appends the given groups to the group list (field 104) of the Remedy user.
     *
     * @param nativeIdentifier
     * @param item
     * @return Result
     */
    private Result addRemedyConnection(String nativeIdentifier, Object item) {
        Result result = new Result(Result.Status.Committed);
        new HashMap<>();
        String groupStr = "";
        int[] fields_User = {REMEDY_GROUP_LIST};
        Entry entry = null;
        Value val = null;
        Value tempVal = null;
        String[] tokenizer = null;
        try {
            log.debug(()->"Before getEntry");
            // Fetches only field 104 of the User entry whose ID is nativeIdentifier.
            entry = _arServer.getEntry("User", nativeIdentifier, fields_User);
            log.debug(()->"After getEntry");
            for (Map.Entry<Integer, Value> pair : entry.entrySet()) {
                if (pair.getKey() == REMEDY_GROUP_LIST) {
                    val = pair.getValue();
                    tempVal = new Value();
                    // An unset field equals an empty Value, so tokenizer stays null and the user
                    // starts with no groups.
                    if (!val.equals(tempVal)) {
                        tokenizer = pair.getValue().toString().split(";");
                    }
                }
            }
            List groupList = new ArrayList();
            if (tokenizer != null) {
                for (int i = 0; i < tokenizer.length; i++) {
                    // Splitting ";10;;20;" gives "", "10", "", "20"; the empty tokens are dropped,
                    // keeping "10" and "20".
                    if (!tokenizer[i].equalsIgnoreCase("")) {
                        groupList.add(tokenizer[i]);
                    }
                }
            }
            log.debug(()->"groupList - " + groupList);
            String groupID = "";
            List groupIds = new ArrayList();
            List itemList = new ArrayList();
            int[] fields_group = {REMEDY_GROUP_ID};
            // item may be one String or a List; any other type fails the cast with an uncaught
            // ClassCastException.
            if (item instanceof List) {
                log.debug(()->"Multivalued Group Attribute with values :" + item);
                itemList = (List) item;
            } else {
                itemList.add((String) item);
            }
            entry = null;
            entry = new Entry();
            // Treats each item as a Group entry ID and fetches only field 106 for each match.
            List entryList = _arServer.getListEntryObjects("Group", itemList, fields_group);
            for (Iterator iEntry = entryList.iterator(); iEntry.hasNext(); ) {
                entry = (Entry) iEntry.next();
                for (Map.Entry<Integer, Value> pair : entry.entrySet()) {
                    if (pair.getKey() == REMEDY_GROUP_ID) {
                        groupID = pair.getValue().toString();
                    }
                }
                // One value is added per returned entry; if an entry has no field 106, the value
                // from the previous entry (or "") is added again.
                groupIds.add(groupID);
            }
            // New IDs go after the existing ones, and duplicates are kept: existing "1;2;" plus ID
            // 3 gives "1;2;3;".
            groupList.addAll(groupIds);
            log.debug(()->"groupList - " + groupList);
            StringBuffer buf = new StringBuffer();
            int groupListLen = groupList.size();
            // Every element gets a trailing ";", so an empty list writes "" to field 104.
            for (int i = 0; i < groupListLen; i++) {
                buf.append(groupList.get(i)).append(";");
            }
            groupStr = new String(buf);
            entry = null;
            entry = new Entry();
            // The entry holds only field 104, so setEntry changes the group list and leaves the
            // user's other fields alone.
            entry.put(REMEDY_GROUP_LIST, new Value(groupStr));
            log.debug(()->"Before setEntry");
            _arServer.setEntry("User", nativeIdentifier, entry, null, 0);
            log.debug(()->"After setEntry");
        } catch (ARException e) {
            String errorMsg = "";
            if (e.getCause() != null) {
                errorMsg = e.getCause().toString();
            }
            String errMsg = errorMsg;
            log.error(()->"addRemedyConnection failed with exception - " + errMsg, e);
            throw new ConnectorException("addRemedyConnection failed with exception -" + errorMsg, e);
        }
        return result;
    }

    /**
     * Delete Remedy Object.
     *
     * @param nativeIdentifier
     * @param options
     * @return Result
     */
    public Result delete(String nativeIdentifier, Map<String, Object> options) throws ConnectorException, ObjectNotFoundException {
        Result result = new Result(Result.Status.Committed);
        this.operation = "DELETE";
        String form = "";

        try {
            // Runs before config is read or _arServer is used.
            init();
            _appType = config.getString("templateApplication");
            if ("account".equals(objectType)) {
                if(_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
                    form = "CTM:People";
                    checkIfExists(form, nativeIdentifier);
                    Hashtable<String, Value> attrMap;
                    Entry entry = null;
                    Enumeration e;
                    Object key;
                    String strKey = null;
                    Hashtable<String, Value> fieldMap = new Hashtable<String, Value>();
                    attrMap = fieldMap;
                    // Set the people status field (7) before the entry is deleted
                    fieldMap.put(Integer.toString(STATUS), new Value(ITSM_DELETE));
                    entry = new Entry();
                    e = attrMap.keys();
                    // Keys are field IDs stored as strings and turned back into Integers; here
                    // only field 7 is copied.
                    while (e.hasMoreElements()) {
                        key = e.nextElement();
                        strKey = (String) key;
                        entry.put(Integer.valueOf(strKey), attrMap.get(key));
                    }
                    log.debug(()->"Before setEntry");
                    // The status update is committed in its own call before deleteEntry removes
                    // the same CTM:People entry.
                    _arServer.setEntry("CTM:People", nativeIdentifier, entry, null, 0);
                    log.debug(()->"After setEntry");
                }
                else{
                    form = "User";
                }

                log.debug(()->"Before deleteEntry");
                _arServer.deleteEntry(form, nativeIdentifier, 0);
                log.debug(()->"After deleteEntry");
            } else if ("group".equals(objectType)) {
                if(_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
                    form = "CTM:Support Group";
                }
                else{
                    form = "Group";
                }
                log.debug(()->"Before deleteEntry");
                _arServer.deleteEntry(form, nativeIdentifier, 0);
                log.debug(()->"After deleteEntry");
            }
        } catch (ARException e) {
            String errorMsg = "";
            if (e.getCause() != null) {
                errorMsg = e.getCause().toString();
            }
            String errMsg = errorMsg;
            log.error(()->"ARException - " + errMsg, e);
            List info = e.getLastStatus();
            if(info!=null){
                int infoLen = info.size();
                for (int i = 0; i < infoLen; i++) {
                    // Message number 302 in the last status list becomes ObjectNotFoundException,
                    // for groups too; any other status, or a null list, ends in
                    // ConnectorException.
                    if (((StatusInfo) info.get(i)).getMessageNum() == NO_SUCH_USER_EXISTS) {
                        log.error(()-> "No such user exists");
                        throw new ObjectNotFoundException();
                    }
                }
            }
            throw new ConnectorException("Delete failed with exception " + errorMsg, e);
        }
        return result;
    }

/*
 * Authenticates users against, and creates accounts and groups on, a Remedy or ITSM server through
 * the AR Java API. Both public entry points record the operation name, call init(), and then work
 * through the shared _arServer session. Creation chooses the form from the templateApplication
 * setting and returns the record that read() finds for the new entry. Account attributes arrive as
 * Items whose names are numeric field IDs or a few named keys. They are sorted into entry fields,
 * group names to connect after creation, and values held back for a second update.
 */

      /**
        * Authenticates with the Remedy application server such as BMCRemedy or BMCITSM.
        * Returns a map containing all the account attributes
        *
        * @param nativeIdentifier The name of the account.
        * @param password The password on the account.
        * @return Attributes Map<String, Object> Map of account attributes.
        */
      @Override
      public Map<String, Object> authenticate(String nativeIdentifier, String password)
                      throws ConnectorException, ObjectNotFoundException, AuthenticationFailedException, ExpiredPasswordException
      {
          try {
              operation = "AUTHENTICATE";
              init();

              log.debug(()->"Before logout");
              // Ends any existing session first so the login below runs with the identity being
              // checked rather than the previous one.
              _arServer.logout();

              log.debug(()->"After logout");

              _arServer.setServer(_serverName);
              // A non-numeric port setting throws NumberFormatException, which the ARException
              // handler below does not catch; a blank one is skipped, as in init.
              String sport = config.getString("port");
              if ( sport != null && !sport.trim().isEmpty())
              {
                  _port = Integer.parseInt(sport.trim());
                  _arServer.setPort(_port);
              }

              _arServer.setUser(nativeIdentifier);
              _arServer.setPassword(password);

              log.debug(()->"Before login");

              _arServer.login();
              // login() can return without throwing, so the status list is scanned and message
              // number 59 is turned into a ConnectorException.
              List status = _arServer.getLastStatus();
              if (status != null) {
                  int len = status.size();
                  for (int i=0;i<len;i++)
                  {
                      // message 59: unknown user
                      if (((StatusInfo)status.get(i)).getMessageNum() == GUEST_USER)
                      {
                         log.debug(()->"User name is incorrect, no such user exists");
                         throw new ConnectorException("No such user exists");
                      }
                  }
              }

              // Reads the account back through read(); the map is keyed by field ID strings and is
              // also the return value.
              Map account = read(nativeIdentifier);
              if (isBMCRemedyApp(_appType)) {
                  // Only on the Remedy application types, a value of Yes in field 124, in any
                  // letter case, makes the login count as an expired password; ITSM - Direct skips
                  // this check.
                  if (account.containsKey("124")) {
                      String chgPasswd = (String)account.get("124");
                      if ( (! isNullOrEmpty(chgPasswd)) && (chgPasswd.equalsIgnoreCase("Yes")))
                      {
                          log.debug(()->"Change password on next login");
                          throw new ExpiredPasswordException(nativeIdentifier);
                      }
                  }
              }
              if (_appType.equalsIgnoreCase("BMC ITSM - Direct"))
                 nativeIdentifier = (String)account.get(Integer.toString(ITSM_REMEDY_LOGIN_ID));
              else
                 nativeIdentifier = (String)account.get(Integer.toString(REMEDY_LOGIN_ID));

              return account;
          }
          catch (ARException ex)
          {
              // AR errors from logout, login or the status call are wrapped in ConnectorException,
              // a rejected password (623) in AuthenticationFailedException; the other exceptions
              // thrown above pass through unchanged.
              log.error(()->"Authentication failed with exception - " + ex.getMessage() + ex);
              if (ex.getLastStatus() != null)
                  for (StatusInfo info : ex.getLastStatus())
                      if (info.getMessageNum() == AUTH_FAILURE)
                          throw new AuthenticationFailedException("Authentication failed with exception - " + ex.getMessage(), null, ex);
              throw new ConnectorException("Authentication failed with exception - " + ex.getMessage(), ex);
          }
     }

     /** Creates an account or a group in the Remedy server as per attributes specified in items list
      *
      * @param nativeIdentifier  unique identifier for the object
      * @param items             the list of attributes for the object
      * @return result holding the object read back after creation
      */
     @Override
     public Result create(String nativeIdentifier, List<Item> items)
                  throws ConnectorException, ObjectAlreadyExistsException
     {
          // The status is never changed here; failures surface only as exceptions.
          Result result = new Result(Result.Status.Committed);
          String oid = "";
          operation = "CREATE";
          init();

          // Reread on every create, so the form choice follows the current templateApplication
          // setting.
          _appType = config.getString("templateApplication");

          try {
              // Object types other than account and group create nothing.
              if ("account".equals(objectType)) {
                  oid = createAccount(nativeIdentifier, items);
              } else if ("group".equals(objectType)) {
                  oid = createGroup(nativeIdentifier, items);
              }
          } catch (Exception e) {
              log.error( ()-> "Create failed with ARException - " + e.getMessage(), e);
              throw new ConnectorException("Create failed with ARException :" + e.getMessage(), e);
          }

          // The returned object is what read() finds for the new entry ID, not the submitted
          // items.
          result.setObject(read(oid));
          return result;

       }

    /**
     * Builds one entry on CTM:People for ITSM - Direct or User otherwise and returns its entry ID.
     * Example on a Remedy type: items 101=jdoe, Password=pw, Groups=[G1, G2] become fields 101 and
     * 102 plus field 2 set to _admin, and after creation addRemedyConnection runs once for G1 and
     * once for G2.
     */
    private String createAccount(String nativeIdentifier, List<Item> values)
                   throws ARException, Exception
    {
           String attName = "";
           Value attValue = null;
           Hashtable newEntryFields = new Hashtable();
           String strKey = "";
           String form = "";
           if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
               form = "CTM:People";
           } else {
               form = "User";
           }
           boolean updITSMUser = false;
           String assignmentAvailability = "";

           // Group names from field 104 and from Groups land in this one list, in item order.
           List supportGroups = new ArrayList();

           for (Item val : values) {
               attName = val.getName();
               // Names starting with a digit are treated as field IDs; an empty name throws here.
               if (Character.isDigit(attName.charAt(0))) {

                      if (attName.equalsIgnoreCase(Integer.toString(REMEDY_GROUP_LIST))) {
                          if (val.getValue() instanceof List) {
                              log.debug(()->"Remedy : Multivalued Group Attribute");
                              Iterator itr = ((List)val.getValue()).iterator();
                              while (itr.hasNext()) {
                                  String grpname = (String)itr.next();
                                  supportGroups.add( grpname);
                              }
                          }
                          else
                             supportGroups.add((String)val.getValue());
                          continue;
                      }
                      else if ((_appType.equalsIgnoreCase("BMC ITSM - Direct")) && (attName.equalsIgnoreCase(Integer.toString(ASSIGNMENT_AVAILABILITY)))){
                          assignmentAvailability = val.getValue().toString();
                          continue;
                      }
                      else if (isBMCRemedyApp(_appType) && (attName.equalsIgnoreCase(FORCE_PASSWORD_CHANGE_ON_NEXT_LOGIN))) {
                          if (val.getValue().toString().equalsIgnoreCase("Yes")) {
                              newEntryFields.put(attName, new Value((String)val.getValue()));
                          }
                          continue;
                      }
                      else if ((_appType.equalsIgnoreCase("BMC ITSM - Direct"))
                              && (attName.equalsIgnoreCase(Integer.toString(SUPPORT_STAFF))))
                      {
                          // created as "No" first, updated after the groups are connected
                          if (val.getValue().toString().equalsIgnoreCase("Yes"))
                             updITSMUser = true;
                          newEntryFields.put(attName, new Value("No"));
                          continue;
                      }

                      newEntryFields.put(attName, new Value((String)val.getValue()));
               }
               else {
                      // Among non-numeric names only Groups and, on Remedy types, Password are
                      // used; every other named item is ignored.
                      if (attName.equalsIgnoreCase("Groups")) {
                          if (val.getValue() instanceof List) {
                              log.debug(()->"ITSM : Multivalued Group Attribute");
                              Iterator itr = ((List)val.getValue()).iterator();
                              while (itr.hasNext()) {
                                  String grpname = (String)itr.next();
                                  supportGroups.add( grpname);
                              }
                          }
                          else
                              supportGroups.add((String)val.getValue());
                          continue;
                      }
                      else if (isBMCRemedyApp(_appType) && ("Password".equalsIgnoreCase(attName)))
                         newEntryFields.put(REMEDY_PASSWORD, new Value((String)val.getValue()));
               }
           }

           // Put after the loop, so _admin always replaces any item named 2.
           newEntryFields.put("2", new Value(_admin));

           Entry en = new Entry();
           // Every key must parse as a whole integer, or Integer.valueOf throws.
           Enumeration keys = newEntryFields.keys();
           strKey = "";
           while(keys.hasMoreElements())
           {
               strKey = (String)keys.nextElement();
               en.put(Integer.valueOf(strKey), (Value)newEntryFields.get(strKey));
           }

           log.debug(()->"Before createEntry");
           String entryID = _arServer.createEntry(form, en);
           log.debug(()->"After createEntry.  EntryID - " + entryID);

           // Groups are connected only after createEntry, once the new entry ID exists; Remedy
           // types connect each non-empty name with a separate call.
           if (isBMCRemedyApp(_appType)) {
               if (!supportGroups.isEmpty()) {
                   int len = supportGroups.size();
                   for (int i=0;i<len;i++)
                   {
                      if ( ! ((String)supportGroups.get(i)).equalsIgnoreCase(""))
                          addRemedyConnection(entryID, supportGroups.get(i));
                   }
               }
           }
           else {
               // ITSM passes the whole list at once, together with the original items, and checks
               // only that the first name is non-empty.
               if ((!supportGroups.isEmpty()) && ( ! ((String)supportGroups.get(0)).equalsIgnoreCase("")))
                   addITSMConnection(entryID, supportGroups, values);
           }

           // Runs only when field 1000000025 was Yes; field 1000000346 gets the held-back value,
           // or an empty string if none came in, and 1000000025 is set to 0.
           if (updITSMUser) {
              log.debug(()->"Update ITSM user");
              newEntryFields.clear();
              newEntryFields.put(Integer.toString(ASSIGNMENT_AVAILABILITY), new Value(assignmentAvailability));
              newEntryFields.put(Integer.toString(SUPPORT_STAFF), new Value(SUPPORT_STAFF_YES));
              strKey = "";
              keys = newEntryFields.keys();
              // Clearing the reused Entry means only these two fields are sent in the update.
              en.clear();
              while(keys.hasMoreElements())
              {
                 strKey = (String)keys.nextElement();
                 en.put(Integer.valueOf(strKey), (Value)newEntryFields.get(strKey));
              }
              log.debug(()->"Before setEntry");
              _arServer.setEntry("CTM:People", entryID, en, null, 0);
              log.debug(()->"After setEntry");
          }

          return entryID;
    }

     /**
      * Creates a CTM:Support Group or Group entry from every item unchanged, so each item name
      * must be a numeric field ID and each value a String; field 2 is again forced to _admin after
      * the items are added.
      */
     private String createGroup(String nativeIdentifier, List<Item> values)
                   throws ARException, Exception
     {
           String attName = "";
           Value attValue = null;
           Hashtable newEntryFields = new Hashtable();
           String strKey = "";
           String form = "";
           if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
               form = "CTM:Support Group";
           } else {
               form = "Group";
           }
           Iterator iter = values.iterator();
           for (; iter.hasNext();)
           {
              Item val = (Item)iter.next();
              newEntryFields.put(val.getName(), new Value((String)val.getValue()));
           }

           newEntryFields.put("2", new Value(_admin));

           Entry en = new Entry();
           Enumeration keys = newEntryFields.keys();
           strKey = "";
           while(keys.hasMoreElements())
           {
               strKey = (String)keys.nextElement();
               en.put(Integer.valueOf(strKey), (Value)newEntryFields.get(strKey));
           }

           log.debug(()->"Before createEntry");
           String entryID = _arServer.createEntry(form, en);
           log.debug(()->"After createEntry.  EntryID - " + entryID);

           return entryID;
     }

     /**
      * In ID-range paging, whether the form holds an entry at or past the end of the last range.
      */
     private boolean entriesPastRange() throws ARException
     {
         if (isBMCRemedyApp(_appType)
                 || !("account".equals(objectType) ? useAccIDBasedQualifier : useGrpIDBasedQualifier))
             return false;
         // Up to the highest id that a range can reach, e.g. PPL999999999999
         String qualifier = "('1' >= \"" + endId + "\" AND '1' <= \"" + endId.replaceAll("\\d", "9") + "\" )";
         return !_arServer.getListEntryObjects(_form, _arServer.parseQualification(_form, qualifier),
                 0, 1, null, _ids, true, null).isEmpty();
     }

     /**
      * Case-insensitive match on the two Remedy names; a null appType throws NullPointerException.
      */
     private boolean isBMCRemedyApp(String appType)
     {
         return (appType.equalsIgnoreCase("BMC Remedy - Direct") ||
                 (appType.equalsIgnoreCase("BMC Remedy")));
     }

/*
 * Streams target objects as maps through a paging iterator. Its hasNext replaces the outer class's
 * shared it field with the page from IterateNextPage(null) whenever the current page runs out,
 * unless a filter is set, in which case one page is the whole result; in ID-range paging it goes
 * on past empty ranges while entries remain beyond them. next reads that same shared
 * field and removes each entry after reading it, so each call should follow a hasNext that has
 * refreshed the page.
 */

    /**
     * Iterates over the current page of results and, when no filter is set,
     * fetches the next page once the current one is exhausted.
     */
    private class PagingIterator implements Iterator<Map<String, Object>> {
        private Iterator<Map<String, Object>> itc;
        Map<String, Object> obj;

        public PagingIterator(Iterator<Map<String, Object>> it1) {
            itc = RemedyITSMConnector.this.it;
        }

        @Override
        public boolean hasNext() {
            try {
                if (!RemedyITSMConnector.this.it.hasNext()) {
                    // With a filter set, only one page is ever read, and an exhausted page ends
                    // the iteration.
                    if (RemedyITSMConnector.this._filter != null) {
                        return false;
                    }
                    RemedyITSMConnector.this.it = RemedyITSMConnector.this.IterateNextPage(null);
                    // An empty ID range ends the iteration only when no entry lies past it.
                    while (!RemedyITSMConnector.this.it.hasNext()
                            && RemedyITSMConnector.this.entriesPastRange())
                        RemedyITSMConnector.this.it = RemedyITSMConnector.this.IterateNextPage(null);
                    return RemedyITSMConnector.this.it.hasNext();
                }
                return RemedyITSMConnector.this.it.hasNext();
            } catch (Exception e) {
                // Uses the cause's text when there is a cause, and otherwise falls back to the
                // exception's own message.
                String errorMsg = "";
                if (e.getCause() != null)
                    errorMsg = e.getCause().toString();

                if (errorMsg.isEmpty())
                    errorMsg = e.getMessage();
                throw new ConnectorException("Failed to Aggregate " + errorMsg, e);
            }
        }

        @Override
        public Map<String, Object> next() {
            obj = RemedyITSMConnector.this.it.next();
            // drop the returned entry from the current page
            if (obj != null) {
                remove();
            }
            return obj;
        }

        @Override
        public void remove() {
            RemedyITSMConnector.this.it.remove();
        }
    }

}
