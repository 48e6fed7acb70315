/*
 * Declares a connector built on AbstractConnector that keeps its server connection, credentials,
 * paging and qualifier settings, and per-query state in instance fields, alongside a large table
 * of form names, field identifiers and option codes. The one method here, IterateNextPage, asks
 * getObjectsMap for the current set of objects and returns an iterator over that map's values. It
 * also remembers that iterator in the shared field it. Any Exception raised while building the map
 * is logged and rethrown as a ConnectorException, so callers see one exception type.
 */
package eldevan.connector;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.OutputInteger;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.QuerySourceValues;
import connector.common.logging.ConnectorLogger;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Filter;

public class RemedyITSMConnector extends AbstractConnector {

    private ARServerUser _arServer;
    private String _serverName;
    private String _admin;
    private String _password;
    private int _pageSize;
    private int _port;
    /**
     * Boolean and string settings whose names mirror the key constants USE_ID_BASED_QUALIFIER_ACC,
     * USE_ID_BASED_QUALIFIER_GRP, CUSTOM_ACC_QUALIFIER and CUSTOM_GRP_QUALIFIER.
     */
    private boolean useAccIDBasedQualifier;
    private boolean useGrpIDBasedQualifier;
    private String customAccQualifier;
    private String customGrpQualifier;

    /* general info */
    private String _appType;
    private int _id;
    private String _form;
    private Filter _filter;
    private QualifierInfo _qualInfo;
    private List<Entry> _listPriFormEntries;
    private List<QuerySourceValues> _querySourceValues;
    private OutputInteger _nMatches;
    private String _strQualification;
    private int _ids[];
    private int _cnt;
    String endId;

    long end;
	/**
	 * Static, so one logger is shared by every connector instance.
	 */
	private static ConnectorLogger log = ConnectorLogger.getLogger(RemedyITSMConnector.class);
    /**
     * Iterator most recently returned by IterateNextPage; each successful call replaces it, while
     * a failed call leaves the previous iterator in place.
     */
    Iterator<Map<String, Object>> it;
    boolean _first;
    private Map<String,Map<String, Object>> _accounts;
    private Map<String,Map<String, Object>> _groups;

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

    private String operation;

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

}
