/*
 * Provisions and aggregates accounts and groups through the PD administration API for a connector
 * framework. Each public operation opens a PDContext through CreateContext, which first stages
 * configuration files through init and setupPolicyDirector and then initializes PDAdmin. It then
 * calls PDUser, PDGroup, PDAcl or PDSSOCred and sends any PDException through AMExceptions, which
 * always throws. Aggregation keeps state in fields across calls: names are listed once into
 * accntList or grpList, getAccounts and getGroups drain them in pages of up to 250, and
 * PagingIterator refills the shared iterator it from IterateNextPage until a page comes back
 * empty. Partition statements are parsed into strArray or searchValue before listing, and GSO
 * credentials travel as strings split by GSO_FLD_SEPERATOR with the resource name first.
 */
package eldevan.connector.tam;

import com.tivoli.pd.jadmin.PDAcl;
import com.tivoli.pd.jadmin.PDAclEntryGroup;
import com.tivoli.pd.jadmin.PDAclEntryUser;
import com.tivoli.pd.jadmin.PDAdmin;
import com.tivoli.pd.jadmin.PDGroup;
import com.tivoli.pd.jadmin.PDSSOCred;
import com.tivoli.pd.jadmin.PDUser;
import com.tivoli.pd.jazn.PDAuthorizationContext;
import com.tivoli.pd.jazn.PDLoginModule;
import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessage;
import com.tivoli.pd.jutil.PDMessages;
import com.tivoli.pd.jutil.PDRgyGroupName;
import com.tivoli.pd.jutil.PDRgyUserName;

import connector.common.Util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import eldevan.AuthenticationFailedException;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.ExpiredPasswordException;
import eldevan.Filter;
import eldevan.FilteredIterator;
import eldevan.Item;
import eldevan.ObjectAlreadyExistsException;
import eldevan.ObjectNotFoundException;
import eldevan.Partition;
import eldevan.Result;
import eldevan.Schema;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance is bound to one objectType, "account" or "group", and most operations branch on
 * it. The aggregation fields below keep their values between calls, so one instance carries one
 * paged aggregation at a time.
 */
public class TAMConnectorFacadeV1 extends TAMConnectorFacade  {
    /**
     * Current page of aggregated objects. iterate sets it from the first page, and PagingIterator
     * replaces it through IterateNextPage whenever it runs out.
     */
    private Iterator<Map<String, Object>> it = null;
    private String str = "";
    private String admin;
    private String adminPassword;
    private String domain;
    private Locale locale = new Locale("ENGLISH", "US");
    /**
     * Assigned by CreateContext on every context creation to the file URL built from config_url;
     * the local variable in getAuthorizationContext shadows it.
     */
    private URL configURL = null;
    /**
     * Message buffer shared by every PD call in this class; processMsgs logs its entries and
     * clears it so that messages from one call do not reach the log of the next.
     */
    PDMessages msgs = new PDMessages();
	/**
	 * Becomes true only inside AMExceptions, for the message code it logs as an unreachable
	 * server. Once true it stays true for this instance, and create, update, delete, enable,
	 * disable and setPassword then return a Retry result instead of throwing.
	 */
	private Boolean shudRetry = false;
	/**
	 * Candidate locations for init: files are read from one of the two VA home constants below or
	 * from this directory, and the PolicyDirector folder is created here or under java.io.tmpdir.
	 */
	private static final String CCG_CUSTOM_DIR = "/opt/branobex/ccg/lib/custom/";
	private static final String POLICY_DIRECTOR = "PolicyDirector";
	private static final String JAVA_TMP_DIR = "java.io.tmpdir";
	/**
	 * System property that setupPolicyDirector sets to the folder holding the created
	 * PolicyDirector directory.
	 */
	private static final String PD_CFG_HOME = "pd.cfg.home";
	/**
	 * init prefers the longer VA home constant when that directory exists and otherwise falls back
	 * to this one; both end in a slash because file names are appended directly.
	 */
	private static final String VA_HOME_BRANOBEX = "/home/branobex/";
	private static final String VA_HOME_BRANOBEX_TAM = "/home/branobex/TAM/";

    /**
     * Source directory of the last successful setupPolicyDirector; under the Util mode check
     * CreateContext prefixes config_url with it, so it must be set by init first.
     */
    private String configFileDirectory = "";
    /**
     * With the initialize-policy-directory flag on, makes init stage files once per instance; with
     * the flag off this value is ignored and staging runs on every context creation.
     */
    private AtomicBoolean initialised = new AtomicBoolean();
    
    private static Log log  = LogFactory.getLog(TAMConnectorFacadeV1.class);

    // The config
    ConnectorConfig config;
    /**
     * "account" selects the user paths; read treats only "group" as groups, while getObjectsMap
     * treats every other value as groups.
     */
    private String objectType;
	public static final String PROGRAM_NAME = "IdentityIQ";

	public static final String ATTR_USER_ID = "userid";
    public static final String ATTR_ACL_MEMBERSHIP = "aclpermissions";
    public static final String ATTR_FIRST_NAME = "first_name";
    public static final String ATTR_LAST_NAME = "last_name";
    public static final String ATTR_REGISTRYUID = "registryUID";
    public static final String ATTR_GROUPS = "groups";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_NOPWDPOLICY =  "noPwdPolicy";
    public static final String ATTR_SYNCGSOCREDS = "syncGSOCreds";
    public static final String ATTR_SSO_USER = "ssoUser";
    public static final String ATTR_PASSWORD_VALID = "passwordvalid";
    public static final String ATTR_ACCOUNT_VALID = "accountValid";
    public static final String ATTR_GSOWEBCREDS = "gsoWebCreds";
    public static final String ATTR_GSOGROUPCREDS = "gsoGroupCreds";
    public static final String ATTR_PASSWORD = "password";
    public static final String ATTR_IMPORT_FROM_REGISTRY = "importFromRegistry";
    public static final String ATTR_DEL_FROM_REGISTRY = "deleteFromRegistry";
    
    public static final String GROUP_ATTR_NAME = "name";
    public static final String GROUP_ATTR_MEMBERS = "members";
    public static final String GROUP_ATTR_ACLMEMBERS = "ACLMembers";
    /**
     * Delimiter for GSO credential strings of the form resource, user and optional password;
     * CreateContext overwrites it with gso_field_seperator whenever that key is set.
     * StringTokenizer treats each character of it as its own delimiter.
     */
    public String GSO_FLD_SEPERATOR = ":";
    /**
     * Configuration key holding the list of partition statements that getIteratorPartitions turns
     * into Partition objects.
     */
    public static final String CONFIG_PARTITION_STATEMENTS = "partitionStatements";

    public static final String CONFIG_PARTITION_STATEMENT = "partitionStatement";

    private static final String OP_PARTITION = "partition";
    
    /**
     * Boolean configuration key read by checkPartitionEnabled.
     */
    public static final String CONFIG_PARTITION_MODE = "partitionMode";

    /**
     * Set to true by checkPartitionEnabled when partitionMode is true; nothing in this class sets
     * it back to false.
     */
    private boolean _partitionEnabled = false;
    /**
     * Created by iterate(Partition) with the partition under OP_PARTITION; iterate(Filter) parses
     * the partition only when this map is non-null.
     */
    private HashMap<String, Object> _partitionMap = null;
    /**
     * Whole partition statement when it holds no '-'; getAccounts passes it to listUsers unchanged
     * as the name pattern.
     */
    String searchValue = null;
    /**
     * Range built from a partition statement, holding Integer elements from formStringArray or
     * Character elements from formCharArray; getAccounts issues one listUsers call per element.
     */
    ArrayList strArray = null;
    /**
     * Matches any string holding at least one ASCII letter, for example "a10" but not "10"; used
     * to reject ranges whose both ends contain letters.
     */
    String checkPattern = ".*[a-zA-Z].*";
    /**
     * Matches exactly one digit, so "7" matches and "07" or "a" do not; used for the
     * three-character range form.
     */
    String pattern = "[0-9]";
    /**
     * Names still to be read in the current account aggregation; filled on the first page and
     * shrunk as each name is read successfully.
     */
    ArrayList<Object> accntList = new ArrayList<Object>();
    /**
     * Result of the most recent listUsers call, appended to accntList after each call.
     */
    ArrayList accntList2 = null;
    /**
     * Group names still to be read, replaced by the listGroups result on the first page of a group
     * aggregation.
     */
    ArrayList grpList = new ArrayList();
    /**
     * Flips to true after the first listing so later pages only drain the lists instead of listing
     * again.
     */
    private boolean userAggrinProgress = false;
    private boolean groupAggrinProgress = false;

	/**
	 * Name of the feature flag init reads to decide whether staging runs once per instance.
	 */
	private String CON_TAM_INITIALIZE_POLICY_DIRECTORY = "CON_TAM_INITIALIZE_POLICY_DIRECTORY";

    /**
     * Constructor.
     */
    public TAMConnectorFacadeV1(ConnectorConfig config, String objectType) {
        // Only stores the arguments; no context is opened until an operation runs.
        this.config = config;
        this.objectType = objectType;
    }
    
    /**
     * Holds no open context of its own, so there is nothing to release here.
     */
    public void close() {
    }

    /**
     * Reads the partition mode flag from the configuration.
     *
     * @param  objectType  The object type being processed.
     */
    public void checkPartitionEnabled(String objectType) throws ConnectorException {

        // Reads partitionMode and only a true value changes state. Any exception from the lookup,
        // such as a missing key, is logged and swallowed, leaving _partitionEnabled as it was. The
        // objectType argument does not affect the result.
        if (log.isInfoEnabled()) {
            log.info("TAMConnector :: configure() : START");
        }

        try {
            // The cast unboxes the value returned by getBoolean into a primitive.
            boolean partEnable = (boolean) config.getBoolean(CONFIG_PARTITION_MODE);
            if (partEnable) {
                this._partitionEnabled = true;
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("Exception while configuring TAM", e);
            }

        }
        if (log.isInfoEnabled()) {
            log.info("TAMConnector :: configure() : END");
        }

    }
    
    /**
     * Returns a PDAuthorizationContext built from the file named by config_url, or throws
     * ConnectorException. A missing key, a path that does not exist, a path that is a directory
     * and a failing constructor all leave ctxt null, which ends in the throw below after logging.
     */
    private PDAuthorizationContext getAuthorizationContext() {            
            
        PDAuthorizationContext ctxt = null;

        while (ctxt == null) {
    		
    		try {
        		String configFilePath = (String)config.getString("config_url");		
        		if (configFilePath != null) {
        			File cFile = new File(configFilePath);
        			if (cFile.exists()) {
        				if (cFile.isFile()) {
            				// note extra '/' in the next statement
                			URL configURL = new URL("file:///" + configFilePath);
                			ctxt = new PDAuthorizationContext(configURL);
        				} else {
        					if(log.isErrorEnabled())
        						log.error("Specified configuration file is not a file.");
        				}
        			} else {
        				if(log.isErrorEnabled())
        					log.error("Specified configuration file does not exist.");
        			}		
        		}
    		} catch (Exception e) {
    			// Any constructor failure is printed and turned into a null context so the check
    			// below reports it as a ConnectorException.
    			e.printStackTrace();
    			ctxt = null;
    		}
    		if (ctxt == null) {
    			throw new ConnectorException("The authorization context could not be created from config_url.");
    		}

        }
        return ctxt;
        
    } // End getAuthorizationContext

    /**
     * Logs each pending message code and text at debug level and then empties the shared buffer;
     * call it after every PD call whose messages should not show up in the next call's log.
     */
    void processMsgs(PDMessages msgs) {
        Iterator msgIterator = msgs.listIterator();
        PDMessage msg;
        while (msgIterator.hasNext()) {
            msg = (PDMessage) msgIterator.next();                
            log.debug("Tivoli Access Manager Message: Code="+msg.getMsgCode()+" Text="+msg.getMsgText());
        }
        msgs.clear();
    }
    
    /**
     * Order matters: init stages the PolicyDirector files and may set configFileDirectory and
     * pd.cfg.home, then the admin credentials and domain are read, PDAdmin is initialized and the
     * context is opened. Callers pair this with PDAdmin.shutdown. A PDException goes to
     * AMExceptions, which always throws, so a normal return carries an open context.
     */
    private PDContext CreateContext() throws Exception {
        
        PDContext ctxt = null;
 
          
    	// Must run before config_url is read below, because in the Util mode the path is prefixed
    	// with the configFileDirectory it sets.
    	init();
        String prog = "BranobexTAMConnector";
        admin = (String) config.getString("admin_name");
        adminPassword = (String) config.getString("admin_password");
       
        domain = (String)config.getString("domain");
        // When gso_field_seperator is set it replaces the field default for all later credential
        // parsing on this instance.
        String gsoSeperator = (String)config.getString("gso_field_seperator");
        if(null != gsoSeperator){
        	this.GSO_FLD_SEPERATOR = gsoSeperator;
        }
        // A missing domain falls back to the literal "Default".
        if (domain == null) {
            domain = new String("Default");
        }

        if (log.isDebugEnabled()) {
            log.debug("Initializing PDAdmin...\n");
        }
        
        try {
            // Initialization messages are logged and cleared right away so they are not mixed with
            // those of the context creation.
            PDAdmin.initialize(prog, msgs);
            processMsgs(msgs);

            //Get the 'config_url' and prepend 'file://' to it
            String configURLStr = new String((String) config.getString("config_url"));
            // In the Util mode the trimmed config_url is appended to the staged source directory,
            // for example "/src/" + " pd.conf " gives "/src/pd.conf"; outside it the value is used
            // as is.
            configURLStr = Util.isIdentityNow() ?  configFileDirectory+ (Util.isNotNullOrEmpty(configURLStr)? configURLStr.trim():"") : configURLStr;
            log.debug("Config File = "+ configURL);
                        
            configURL = new URL("file:///" + configURLStr);
            
            if (log.isDebugEnabled()) {
                log.debug("Creating a context...\n");
            }
            
            // The admin password is converted to a char array for the PDContext constructor,
            // together with the default JVM locale rather than the locale field.
            ctxt = new PDContext(Locale.getDefault(),
                        admin,
                        adminPassword.toCharArray(),
                        domain,
                        configURL);

            if (ctxt == null) {
              throw new Exception("PDContext creation failed. Empty context received.");
            }

            if (log.isDebugEnabled()) {
                log.debug("Created a context: " + ctxt.toString());
            }
        } catch (PDException pd) {
        	AMExceptions(pd);
        }
        
    	return ctxt;
    }

    /**
     * Passes when a context can be created and PDAdmin shut down. PDException goes to
     * AMExceptions; any other failure is logged and rethrown as a ConnectorException asking to
     * check the connection details.
     */
    @Override
    public void testConnection(){
      if (log.isDebugEnabled()) {
          log.debug("Before Testconnection");
      }
      try {
    	  CreateContext();

	  	  if (log.isDebugEnabled()) {
	          log.debug("After AppsForYourDomainClient");
	  	  }
	  	  
	  	  PDAdmin.shutdown(msgs);
	
      } catch (PDException e) {
    	  if(log.isErrorEnabled()) {
    		  log.error("Error for TestConnection", e);  		  
    	  }
    	  AMExceptions(e);
      } catch (Exception e1) {
		  if(log.isErrorEnabled()) {
      		  log.error("Error for TestConnection", e1);  		  
		  }
		  throw new ConnectorException("Test Connection failed with message : \"" + e1.getMessage() + "\".  Please check the connection details.");
      }

    } // End testConnection


   /***********************************************************
    * Get Accounts from TAM.
    ***********************************************************/
    public Map<String, Map<String, Object>> getAccounts(Schema objSchema) throws Exception {
        // Returns one page of accounts keyed by name. On the first page it lists names into
        // accntList: "*" without partitions, one pattern per strArray element with a range, or
        // searchValue as is. Each page then reads up to 250 names, maps schema attributes and
        // removes each mapped name from accntList. When accntList is empty on entry it shuts
        // PDAdmin down and returns an empty map, which PagingIterator takes as the end of the
        // data.
        PDContext ctxt = CreateContext();
        String continueOnError = (String) config.getString("continueOnError");
        Map accounts = new HashMap();
        
        try {
            if (userAggrinProgress == false) {    
                // Neither range nor search value means no partition was parsed, so every user is
                // listed.
                if (strArray == null && searchValue == null) {
                    accntList2 = PDUser.listUsers(ctxt,"*",0,false,msgs);
                    accntList.addAll(accntList2);
                } else {
                    if (strArray != null) {
                        Iterator it1 = strArray.iterator();
                        while (it1.hasNext()) {
                            Object str = it1.next();
                            // Integer elements from formStringArray are passed without a wildcard,
                            // so a range of 1 to 3 lists "1", "2" and "3". Character elements get
                            // "*" appended, so a range of a to c lists "a*", "b*" and "c*".
                            if(str instanceof Integer){
                                accntList2 = PDUser.listUsers(ctxt,str.toString(),0,false,msgs);
                                accntList.addAll(accntList2);
                            }else{    
                                String str1 = str.toString();
                                str1 = str1+"*";                                 
                                accntList2 = PDUser.listUsers(ctxt,str1,0,false,msgs);
                                accntList.addAll(accntList2);
                            }                                
                        }                            
                    } else {
                        String str = searchValue;
                        accntList2 = PDUser.listUsers(ctxt,str,0,false,msgs);
                        accntList.addAll(accntList2);
                    }                        
                }
                processMsgs(msgs);
                // From now on later pages only drain accntList.
                userAggrinProgress = true;                    
            }
                
            if (accntList.size() > 0) {
                Iterator itr = accntList.iterator();
                int count = 0;
                PDUser pduser = null;
                // count grows only after a successful read, so entries skipped under
                // continueOnError do not use up one of the 250 slots of this page.
                while(itr.hasNext() && count < 250) {
                    Map user = new HashMap();
                    String username = new String( itr.next().toString());
                    try {
                        pduser = new PDUser(ctxt, username, msgs);
                        List attrList = objSchema.getAttributes();
                        Iterator attrIterator = attrList.iterator();
                        while(attrIterator.hasNext()) {
                            Schema.Attribute attr = (Schema.Attribute)attrIterator.next();
                            String attName = attr.getName();
                            Object result = null;
                            // Text attributes are stored only when the value is non-null and
                            // non-empty, so a missing and an empty value both leave the key out;
                            // the boolean attributes further down are always stored.
                            if(ATTR_USER_ID.equals(attName) && pduser.getId() != null && !(pduser.getId().isEmpty())) {
                                user.put(ATTR_USER_ID, pduser.getId());
                            } else if(ATTR_FIRST_NAME.equals(attName) && pduser.getFirstName() != null && !(pduser.getFirstName().isEmpty())) {
                                user.put(ATTR_FIRST_NAME,pduser.getFirstName());
                            } else if(ATTR_LAST_NAME.equals(attName) && pduser.getLastName() != null && !(pduser.getLastName().isEmpty())) {
                                user.put(ATTR_LAST_NAME, pduser.getLastName());
                            } else if(ATTR_REGISTRYUID.equals(attName) && pduser.getRgyName() != null && !(pduser.getRgyName().isEmpty())) {
                                user.put(ATTR_REGISTRYUID, pduser.getRgyName());
                            } else if (ATTR_DESCRIPTION.equals(attName) && pduser.getDescription() != null && !(pduser.getDescription().isEmpty())) {
                                user.put(ATTR_DESCRIPTION,pduser.getDescription());
                            } else if(ATTR_SSO_USER.equals(attName)) {
                                user.put(ATTR_SSO_USER, pduser.isSSOUser());
                            } else if(ATTR_PASSWORD_VALID.equals(attName)) {
                                user.put(ATTR_PASSWORD_VALID, pduser.isPasswordValid());
                            } else if(ATTR_ACCOUNT_VALID.equals(attName)) {
                                user.put(ATTR_ACCOUNT_VALID, pduser.isAccountValid());
                                // "*disabled*" is stored as the inverse of accountValid whenever
                                // accountValid is in the schema; an account with isAccountValid
                                // false gets "*disabled*" true.
                                user.put("*disabled*", !pduser.isAccountValid());
                            } else if(ATTR_SSO_USER.equals(attName)) {
                                user.put(ATTR_SSO_USER,pduser.isSSOUser());
                            } else if(ATTR_GSOGROUPCREDS.equals(attName)) {                                    
                                //Map with "Web Resource" and "Resource Group" as keys and each having list of string contains Credentials
                                Map credInfo = getUserGSOCreds(ctxt,username);
                                // getUserGSOCreds always fills both list keys, so this cast and
                                // isEmpty check never meet a null; an empty list leaves the
                                // attribute out.
                                if(!((List)credInfo.get("Resource Group")).isEmpty()){
                                    user.put(ATTR_GSOGROUPCREDS, credInfo.get("Resource Group"));
                                }
                            } else if(ATTR_GSOWEBCREDS.equals(attName)) {  
                                //Map with "Web Resource" and "Resource Group" as keys and each having list of string contains Credentials
                                Map credInfo = getUserGSOCreds(ctxt, username);
                                if((credInfo.get("Web Resource") != null) && !((List)credInfo.get("Web Resource")).isEmpty()){
                                    user.put(ATTR_GSOWEBCREDS, credInfo.get("Web Resource"));
                                }
                            } else if(ATTR_GROUPS.equals(attName) && pduser.getGroups() != null && !(pduser.getGroups().isEmpty())) {
                                user.put(ATTR_GROUPS, pduser.getGroups());
                            } else {
                                if(log.isDebugEnabled()){
                                    log.debug("field "+attName+" not found");
                                }
                            }
                        }
                        
                        count++;
                        // Accounts are keyed by the listed name rather than by the id read from
                        // the server.
                        accounts.put(username, user);
                    } catch (Exception e) {
                        if(log.isErrorEnabled()){
                            log.error("Error for getAccount :" +  username, e);
                        }
                        // Only "true" in any letter case keeps going; any other value, including a
                        // missing one, stops the page with a ConnectorException.
                        if ("true".equalsIgnoreCase(continueOnError)) {                                
                            continue;
                        } else {
							throw new ConnectorException("Error for getAccount :" +  username, e);
                        }
                    }  
                    // Runs only after a successful read, shrinking accntList so the next page
                    // starts with the names not yet read.
                    itr.remove();
                }
            } else {
				if (log.isDebugEnabled()) {
					log.debug("Aggregation completed");
				}
				// An empty list at entry ends the aggregation: PDAdmin is shut down and the empty
				// map goes back to the caller.
				PDAdmin.shutdown(msgs);
				return accounts;
            }
        } catch (PDException e) {
    	  if(log.isErrorEnabled()) {
    		  log.error("Error for getAccounts", e);
    	  }
    	  // AMExceptions always throws, so this path never falls through to the return below.
    	  AMExceptions(e);
        } catch (Exception e) {
            // Generic failures, including the ConnectorException raised for a failed name, are
            // rewrapped with only their message text.
            PDAdmin.shutdown(msgs);
			log.error("Error for getAccounts", e);
			throw new ConnectorException("getAccounts failed with message : \"" + e.getMessage());
        } finally {
        	// Runs on every exit, including the early return for an empty list, so the context
        	// opened at the top is always closed here.
        	if(ctxt != null) {
        		ctxt.close();
        	}
        }
        	
	  	// Reached after a page has been read; the returned map holds at most 250 entries.
	  	PDAdmin.shutdown(msgs);  
        return accounts;
    }

   /***********************************************************
    * Get Groups from TAM.
    ***********************************************************/
    public Map<String, Map<String, Object>> getGroups(Schema objSchema) throws Exception {
        // Returns one page of groups keyed by name, paging through grpList the same way
        // getAccounts pages through accntList. Groups are always listed with "*", so partition
        // statements do not narrow them. An empty grpList at entry shuts PDAdmin down and returns
        // an empty map to end the iteration.
        PDContext ctxt = CreateContext();
        String continueOnError = (String) config.getString("continueOnError");
        Map groups = new HashMap();

        try {

            if (groupAggrinProgress == false) {    
                // The listing replaces grpList as a whole instead of appending to it.
                grpList = PDGroup.listGroups(ctxt,"*",0,false,msgs);
                processMsgs(msgs);
                groupAggrinProgress = true;
            }
            if (grpList.size() > 0) {
                Iterator itr = grpList.iterator();
                int count = 0;
                while(itr.hasNext() && count < 250) {
                    // count grows before the read, so unlike getAccounts a failed group skipped
                    // under continueOnError still uses one of the 250 slots.
                    count++;
                    String name = new String();
                    name = itr.next().toString();
                    Map group = new HashMap();
                    try {
                        log.debug("Aggregating group: "+name);
                        PDGroup pdgroup = new PDGroup(ctxt, name, msgs);
                        List attrList = objSchema.getAttributes();
                        Iterator attrIterator = attrList.iterator();
                        while(attrIterator.hasNext()) {
                            Schema.Attribute attr = (Schema.Attribute)attrIterator.next();
                            String attName = attr.getName();
                            if(GROUP_ATTR_NAME.equals(attName)) {
                                // Group values are stored even when null or empty, unlike the
                                // filtering done for account attributes.
                                group.put(GROUP_ATTR_NAME,pdgroup.getId());
                            } else if(ATTR_REGISTRYUID.equals(attName)) {
                                group.put(ATTR_REGISTRYUID, pdgroup.getRgyName());
                            } else if (ATTR_DESCRIPTION.equals(attName)) {
                                group.put(ATTR_DESCRIPTION,pdgroup.getDescription());
                            } else if(ATTR_DESCRIPTION.equals(attName)) {
                                group.put(ATTR_DESCRIPTION, pdgroup.getDescription());
                            } else {
                                if(log.isDebugEnabled()){
                                    log.debug("field "+attName+" not found");
                                }
                            }
                        }
                        // Groups are keyed by the listed name.
                        groups.put(name, group);
                    } catch (Exception e) {
                        // Same rule as for accounts: only "true" in any letter case keeps going
                        // past a failing group.
                        if ("true".equalsIgnoreCase(continueOnError)) {                                
                            if (log.isDebugEnabled()){
                                log.debug("Continuing On Error while getting group :" + name);
                            }
                            continue;
                        } else {
                            if(log.isErrorEnabled()){
                                log.error("Error for getGroups :" + name, e);
                            }
                            throw new ConnectorException("Error for getGroups :" + name, e);
                            }

                    }  
                    // Removes the group name only after a successful read, so grpList holds what
                    // later pages still have to read.
                    itr.remove();
                } // while count
            } else {
				if (log.isDebugEnabled()) {
					log.debug("Aggregation completed");
				}
				PDAdmin.shutdown(msgs);
				return groups;
            }   
        } catch (PDException e) {
    	  if(log.isErrorEnabled()) {
    		  log.error("Error for getGroups", e);
    	  }
    	  AMExceptions(e);
        } catch (Exception e1) {
			PDAdmin.shutdown(msgs);
			log.error("Error for getGroups", e1);
			throw new ConnectorException("getGroups failed with message : \"" + e1.getMessage());
        } finally {
        	if(ctxt != null) {
        		ctxt.close();
        	}
        }
        PDAdmin.shutdown(msgs);
        return groups;
    }


   /***********************************************************
    * Get GoupsAnd Accounts from TAM.
    ***********************************************************/
    private Map<String, Map<String, Object>> getObjectsMap() throws Exception {
        // Any objectType other than "account" is handled as a group aggregation with the "group"
        // schema.
        if ("account".equals(objectType)) {
            return getAccounts(config.getSchema("account"));
        } else {
            return getGroups(config.getSchema("group"));
        }
    }

   /***********************************************************
    * Insert Users into TAM.
    ***********************************************************/ 
    Map<String, Object> InsertUser(PDContext ctxt, String nativeID, Map<String, Object> attrMap) throws Exception {
    
        // Creates or imports one user from attrMap and then sets account validity, password
        // validity, description and GSO credentials in that order. The password comes from the
        // "*password*" key, not from ATTR_PASSWORD. PDAdmin is shut down on every exit, and
        // attrMap is returned unchanged. Boolean flags are parsed with new Boolean, so "true" in
        // any letter case is true and every other value is false.
        try {
        //Retrieve information from the attribute map.
        String registryID = null;
        if (null != attrMap.get(ATTR_REGISTRYUID)) {
            registryID = attrMap.get(ATTR_REGISTRYUID).toString();
        }    
          
        String desc = null;
        if (null != attrMap.get(ATTR_DESCRIPTION)) {
             desc = attrMap.get(ATTR_DESCRIPTION).toString();
        }
        
        String fname = null;
        if (null != attrMap.get(ATTR_FIRST_NAME)) {
             fname = attrMap.get(ATTR_FIRST_NAME).toString();
        }    
          
        String lname = null;
        if (null != attrMap.get(ATTR_LAST_NAME)) {
             lname = attrMap.get(ATTR_LAST_NAME).toString();
        }    
            
        String password = null;
        if (null != attrMap.get("*password*")) {
             password = attrMap.get("*password*").toString();
        }
        
        boolean isSsoUser = false;
        if (null != attrMap.get(ATTR_SSO_USER)) {
            // For example "TRUE" gives true, while "yes" or "1" gives false.
            isSsoUser = (new Boolean(attrMap.get(ATTR_SSO_USER).toString())).booleanValue();
        }
        
        boolean isPwdPolicy = false;
        if (null != attrMap.get(ATTR_NOPWDPOLICY)) {
            isPwdPolicy = (new Boolean(attrMap.get(ATTR_NOPWDPOLICY).toString())).booleanValue();
        }

        boolean importFrmRegistry = false;
        if (null != attrMap.get(ATTR_IMPORT_FROM_REGISTRY)) {
        	importFrmRegistry = (new Boolean(attrMap.get(ATTR_IMPORT_FROM_REGISTRY).toString())).booleanValue();
        }

        // Registry id and names may each be null when absent from attrMap.
        PDRgyUserName pdRgyUserName = new PDRgyUserName(registryID,fname,lname);

        /* Scalar Fields and other details */
        if(importFrmRegistry) {
        	// The import call receives no description or password, so the description is applied
        	// separately further down.
        	PDUser.importUser(ctxt, nativeID, pdRgyUserName, null, isSsoUser, msgs);
        	processMsgs(msgs);
        } else {
        	// A missing password is passed as null rather than as an empty array.
        	PDUser.createUser(ctxt,nativeID,pdRgyUserName,desc,password == null ? null : password.toCharArray(),null,isSsoUser,isPwdPolicy,msgs);
        	processMsgs(msgs);
        }
        boolean isAccntValid = true;
        // Without accountValid in attrMap the new account is made valid, and the same default
        // applies to password validity below.
        if (null != attrMap.get(ATTR_ACCOUNT_VALID)) {
        	isAccntValid = Util.atob(attrMap.get(ATTR_ACCOUNT_VALID).toString());
        }
        // Validity is set explicitly after creation so that both the create and the import path
        // end with the same state.
        PDUser.setAccountValid(ctxt,nativeID,isAccntValid,msgs);
        processMsgs(msgs);   
        boolean isPasswdValid = true;
        if (null != attrMap.get(ATTR_PASSWORD_VALID)) {
        	isPasswdValid = Util.atob(attrMap.get(ATTR_PASSWORD_VALID).toString());
        }
        PDUser.setPasswordValid(ctxt,nativeID,isPasswdValid,msgs);
        processMsgs(msgs);
        // This also covers the import path, which took no description when it linked the user.
        if(null != desc) {
            PDUser.setDescription(ctxt,nativeID,desc,msgs);
            processMsgs(msgs);
        }
        processMsgs(msgs);  
            
        // Each GSO list replaces existing credentials with the same resource key; see
        // updateGSOCreds.
        if (null != attrMap.get(ATTR_GSOWEBCREDS)) {
            updateGSOCreds(ctxt,nativeID,"Web Resource",attrMap.get(ATTR_GSOWEBCREDS));
        }
        if (null != attrMap.get(ATTR_GSOGROUPCREDS)) {
            updateGSOCreds(ctxt,nativeID,"Resource Group",attrMap.get(ATTR_GSOGROUPCREDS));
        }
        } catch (PDException e) {
            // PDAdmin is shut down before AMExceptions, because AMExceptions always throws.
            PDAdmin.shutdown(msgs);
            processMsgs(msgs);
            AMExceptions(e);
        } catch (Exception e1) {
            PDAdmin.shutdown(msgs);
            if(log.isErrorEnabled()){
                log.error("Exception in insertUser : "+e1.getMessage());
            }
            throw e1;
        }   
        PDAdmin.shutdown(msgs);
        return attrMap;
    }

   /***********************************************************
    * Insert Groups into TAM.
    ***********************************************************/
    Map<String, Object> InsertGroup(PDContext ctxt, String nativeID, Map<String, Object> attrMap) throws PDException, Exception {  
    // Creates a group from the registry name in registryUID and then sets its description.
    // registryUID must be present: a missing value makes toString fail with NullPointerException,
    // which the generic catch logs and rethrows. Like InsertUser it shuts PDAdmin down on every
    // exit and returns attrMap as received.
    try {
        //Retrieve information from the attribute map.
        PDRgyGroupName pdRgyGroupName = new PDRgyGroupName(attrMap.get(ATTR_REGISTRYUID).toString());
        String desc = null;
        if (null != attrMap.get(ATTR_DESCRIPTION)) {
             desc = attrMap.get(ATTR_DESCRIPTION).toString();
        }
        // The description is passed here and set again below when non-null.
        PDGroup.createGroup(ctxt,nativeID,pdRgyGroupName,desc,null,msgs);
        processMsgs(msgs);
        if(null != desc) {
            PDGroup.setDescription(ctxt,nativeID,desc,msgs);
            processMsgs(msgs);
        }
    } catch (PDException e) {
        PDAdmin.shutdown(msgs);
        processMsgs(msgs);            
        AMExceptions(e);            
    } catch (Exception e1) {
        PDAdmin.shutdown(msgs);            
        if(log.isErrorEnabled()){
            log.error("Exception in insertGroup : "+e1.getMessage());
        }
        throw e1;
    }    
        // The success path shuts PDAdmin down and clears the messages before returning.
        PDAdmin.shutdown(msgs);
        processMsgs(msgs);
        return attrMap;
    }


   /***********************************************************
    * Create Group or User into TAM.
    ***********************************************************/
    @Override
    public Result create(String nativeIdentifier, List<Item> items) throws ConnectorException,ObjectAlreadyExistsException {
        // Splits the items into group memberships and plain attributes. For an account it inserts
        // the user, adds the memberships and returns the account as read back through read. For a
        // group it returns the inserted attribute map. Failures become a ConnectorException, or a
        // Retry result once shudRetry is set.
        Result result = new Result(Result.Status.Committed);
        Map newGrpObj = null;
        Map newUserObj = null;
        Map<String, Object> attrMap = new HashMap<String, Object>();
        List groupList = null ;
        
        try{
        	PDContext ctxt = CreateContext();
            for (Item item : items) {
                // The "groups" name matches in any letter case here, while update compares it
                // exactly.
                if(item.getName().equalsIgnoreCase(ATTR_GROUPS)){
                    if(groupList == null){
                        groupList = new ArrayList();
                    }
                    if(item.getValue() instanceof String){
                        groupList.add((String)item.getValue());
                    }else{
                        // A List value replaces everything gathered so far, so items "a" and then
                        // ["b","c"] end with ["b","c"], while a String value is appended.
                        groupList= (List)item.getValue();
                    }
                   if(log.isDebugEnabled()){ log.debug("Group List - " + groupList);
               }
                    continue;
                }
                attrMap.put( item.getName(), item.getValue() ); 
            }
 
            // add group/s 
            if ("account".equals(objectType)) {
            	
                // InsertUser shuts PDAdmin down at its end, so PDAdmin is initialized again below
                // before the memberships are added.
                newUserObj = InsertUser(ctxt,nativeIdentifier,attrMap);
                if(groupList != null && groupList.size() > 0){
                    // Each addEntitlement uses the same context with the user id as the member and
                    // the group name as the target.
                    PDAdmin.initialize("BranobexTAMConnector", msgs);
                    processMsgs(msgs);
                    Iterator it = groupList.iterator();
                    while(it.hasNext()){
                        addEntitlement(ctxt,(String)it.next(),nativeIdentifier);
                    }
                    PDAdmin.shutdown(msgs);
                }
                /** return the account as read back from TAM */
                newUserObj = read(nativeIdentifier);
                // read calls syncUser, which creates its own context, so the returned object shows
                // the server's state after all the writes above.
                result.setObject(newUserObj);
            } else {
                newGrpObj = InsertGroup(ctxt,nativeIdentifier,attrMap);  
                result.setObject(newGrpObj);
            }
            
            return result;
        } catch (Exception e) {
            if (log.isErrorEnabled()) { 
                log.error("Exception in Insert: "+e.getMessage());
                }
            // The same catch handles both failures of the inserts and failures of the membership
            // calls.
            if(!shudRetry){
                throw new ConnectorException(e);    
            }else{
                return new Result(Result.Status.Retry);
            }
        }
    }

   /***********************************************************
    * Get Accounts from TAM.
    ***********************************************************/
    Map <String,Object> syncUser(String nativeID, Schema objSchema) throws Exception {
       
        // Reads one user and maps every schema attribute it knows, storing values even when null
        // or empty, unlike getAccounts. A PDException goes to AMExceptions, which throws
        // ObjectNotFoundException for one message code and ConnectorException otherwise. The
        // context is closed in the finally block.
        Map obj = new HashMap();
        PDContext ctxt = null;
        try {
            ctxt = CreateContext();
            PDUser pduser = new PDUser(ctxt,nativeID, msgs);
            
            List attrList = objSchema.getAttributes();
            Iterator attrIterator = attrList.iterator();
            while(attrIterator.hasNext()) {
                Schema.Attribute attr = (Schema.Attribute)attrIterator.next();
                String attName = attr.getName();
            
                // Unknown schema attributes are skipped without any log output, unlike
                // getAccounts.
                if(ATTR_USER_ID.equals(attName)) {
                    obj.put(ATTR_USER_ID, pduser.getId());
                } else if(ATTR_FIRST_NAME.equals(attName)) {
                    obj.put(ATTR_FIRST_NAME,pduser.getFirstName());
                } else if(ATTR_LAST_NAME.equals(attName)) {
                    obj.put(ATTR_LAST_NAME, pduser.getLastName());
                } else if(ATTR_REGISTRYUID.equals(attName)) {
                    obj.put(ATTR_REGISTRYUID, pduser.getRgyName());
                } else if (ATTR_DESCRIPTION.equals(attName)) {
                    obj.put(ATTR_DESCRIPTION,pduser.getDescription());
                } else if(ATTR_SSO_USER.equals(attName)) {
                    obj.put(ATTR_SSO_USER, pduser.isSSOUser());
                } else if(ATTR_PASSWORD_VALID.equals(attName)) {
                    obj.put(ATTR_PASSWORD_VALID, pduser.isPasswordValid());
                } else if(ATTR_ACCOUNT_VALID.equals(attName)) {
                    obj.put(ATTR_ACCOUNT_VALID, pduser.isAccountValid());
                    obj.put("*disabled*", !pduser.isAccountValid());
                } else if(ATTR_SSO_USER.equals(attName)) {
                    obj.put(ATTR_SSO_USER,pduser.isSSOUser());
                } else if(ATTR_GSOGROUPCREDS.equals(attName)) {                                    
                    //Map with "Web Resource" and "Resource Group" as keys and each having list of string contains Credentials
                    Map credInfo = getUserGSOCreds(ctxt,nativeID);
                    // Both lists are always present in the map from getUserGSOCreds, so the casts
                    // never meet a null; an empty list leaves the attribute out.
                    if(! ((List)credInfo.get("Resource Group")).isEmpty() ){
                        obj.put(ATTR_GSOGROUPCREDS, credInfo.get("Resource Group"));
                    }
                } else if(ATTR_GSOWEBCREDS.equals(attName)) {  
                    //Map with "Web Resource" and "Resource Group" as keys and each having list of string contains Credentials
                    Map credInfo = getUserGSOCreds(ctxt,nativeID);
                    if(! ((List)credInfo.get("Web Resource")).isEmpty() ){   
                        obj.put(ATTR_GSOWEBCREDS, credInfo.get("Web Resource"));
                    }
                } else if(ATTR_GROUPS.equals(attName)) {
                    obj.put(ATTR_GROUPS, pduser.getGroups());
                }
            }
        } catch (PDException e) {
            // PDAdmin is shut down before the conversion, because AMExceptions always throws.
            PDAdmin.shutdown(msgs);
            AMExceptions(e);
        } catch (Exception e1) {
            PDAdmin.shutdown(msgs);
            if(log.isErrorEnabled()){
                log.error("Exception in getUser : "+e1.getMessage());
            }
            throw e1;
        } finally {
            if(ctxt != null) {
                ctxt.close();
            }
        }
        PDAdmin.shutdown(msgs);
        return obj;
    }

   /***********************************************************
    * Get Goup from TAM.
    ***********************************************************/
    Map<String, Object> syncGroup(String nativeID, Schema objSchema) throws Exception {
        
        // Reads one group's name, registry name and description according to the schema. Here a
        // PDException is first checked with notfoundexcp, so a missing group surfaces as
        // ObjectNotFoundException carrying nativeID instead of the general AMExceptions handling.
        Map obj = new HashMap();
        try {
            PDContext ctxt = CreateContext();
            PDGroup pdgroup = new PDGroup(ctxt, nativeID, msgs);
            
            List attrList = objSchema.getAttributes();
            Iterator attrIterator = attrList.iterator();
            while(attrIterator.hasNext()) {
                Schema.Attribute attr = (Schema.Attribute)attrIterator.next();
                String attName = attr.getName();
            
                if(GROUP_ATTR_NAME.equals(attName)) {
                    obj.put(GROUP_ATTR_NAME,pdgroup.getId());
                } else if (ATTR_REGISTRYUID.equals(attName)) {
                    obj.put(ATTR_REGISTRYUID,pdgroup.getRgyName());
                } else if(ATTR_DESCRIPTION.equals(attName)) {
                    obj.put(ATTR_DESCRIPTION, pdgroup.getDescription());
                } 
            }
        } catch (PDException e) {
            PDAdmin.shutdown(msgs);
            // notfoundexcp checks a different message code than the one AMExceptions maps to
            // ObjectNotFoundException.
            if(notfoundexcp(e)){
                throw new ObjectNotFoundException(nativeID);    
            }else{
                AMExceptions(e);
            }            
        } catch (Exception e1) {
            PDAdmin.shutdown(msgs);            
            if(log.isErrorEnabled()){
                log.error("Exception in insertGroup : "+e1.getMessage());
            }
            throw e1;
        }
        PDAdmin.shutdown(msgs);
        return obj;
    }
    
   /***********************************************************
    * Get Goup or User from TAM.
    ***********************************************************/
    @Override
    public Map<String, Object> read(String nativeIdentifier) throws ConnectorException {
        // Dispatches on objectType to syncUser or syncGroup using the matching schema from config.
        // An objectType that is neither "account" nor "group" returns null.
        Map obj = null;
        try {
            if ("account".equals(objectType)) {
                if(log.isDebugEnabled()){
                    log.debug("After retrieve user");
                }
                obj = syncUser(nativeIdentifier, config.getSchema("account"));
            
            } else if("group".equals(objectType)) {
                obj = syncGroup(nativeIdentifier, config.getSchema("group"));
            }
        } catch(ObjectNotFoundException on) {
            // The not-found case is rethrown with the requested identifier, and every other
            // failure is wrapped as a ConnectorException.
            throw new ObjectNotFoundException(nativeIdentifier);
        } catch(Exception e) {
            if(log.isErrorEnabled()){
                log.error("Exception occured "+e.getMessage());
            } 
            throw new ConnectorException(e);
        }
        return obj;
    }

    /**
     * Loads the next page through getObjectsMap and stores its iterator in the shared field it.
     * PagingIterator calls this when the current page is used up; an empty page gives an iterator
     * with no elements, which ends the iteration. The filter argument is not applied here;
     * FilteredIterator in iterate does the filtering.
     */
    public Iterator<Map<String,Object>> IterateNextPage(Filter filter) throws Exception {
        try{
             if(log.isDebugEnabled()) {
                log.debug("IterateNextPage - Before getObjectsMap().values()");
              }
            // Iterates the values of the returned HashMap directly, so removing through this
            // iterator removes entries from that map.
            it = getObjectsMap().values().iterator();
             if(log.isDebugEnabled()) {
                log.debug("IterateNextPage - After getObjectsMap().values()");
              }
        } catch(IOException e) {
             if(log.isErrorEnabled()) {
                log.error("IOException in IterateNextPage: " + e.getMessage());
             }
             throw e;
         }
         catch(Exception e) {
             if(log.isErrorEnabled()) {
                log.error("Exception in IterateNextPage: "+ e.getMessage());
             }
             throw e;
         }
         return it;
    }

   /***********************************************************
    * Iterate User from TAM.
    ***********************************************************/
    @Override
    public Iterator<Map<String,Object>> iterate(Filter filter) throws ConnectorException,UnsupportedOperationException {
   
         // Parses the stored partition, if any, into strArray or searchValue and then loads the
         // first page. A statement without '-' becomes searchValue. A three-character range such
         // as "3-7" or "a-d" becomes an Integer or Character range. A longer range is parsed as
         // two integers. ConnectorException is rethrown with its message, while other exceptions
         // are only logged at debug level and leave it unchanged.
         if (log.isInfoEnabled()) {
            log.info("TAMConnector :: iterate() : START");
          }

         Partition partition = null;
         try {
            // Reading partitionMode here lets a change in configuration turn partitioning on
            // before each iteration.
            checkPartitionEnabled(objectType);

            // Partition parsing needs both the mode flag and a partition stored by
            // iterate(Partition); a plain iterate(Filter) call lists everything.
            if (_partitionEnabled && null != _partitionMap) {
                if (log.isInfoEnabled()) {
                   log.info("TAMConnector: Partiton is enabled for this paticular appliaction..");
                 }
                partition = (Partition) _partitionMap.get(OP_PARTITION);

                if (log.isInfoEnabled()) {
                    log.info("TAMConnector: Partition is " + partition);
                }

                if (null != partition) {
                    String partitionStmt = (String) partition.getAttribute(CONFIG_PARTITION_STATEMENT);

                    // A partition without a statement attribute is rejected before any listing.
                    if (null == partitionStmt) {
                        throw new ConnectorException("A partition configured during iteration, but the partition did not "
                               + "contain a statement to execute."); 
                        }
                    if(log.isInfoEnabled()) {
                        log.info("TAMConnector: Partition statememnt is " + partitionStmt);
                    }

                    // An empty statement makes charAt throw StringIndexOutOfBoundsException, which
                    // the generic catch below logs at debug level and swallows.
                    char _lastValue = partitionStmt.charAt(partitionStmt.length() - 1);
                    char _intialValue = partitionStmt.charAt(0);   

                    // A leading or trailing '-', as in "-5" or "a-", cannot be split into two
                    // bounds and is rejected.
                    if(_lastValue == '-' || _intialValue == '-') {
                        throw new ConnectorException("TAMConnector: Partition is not in a valid format remove initial and " +
                                      "last value '-' " +  partitionStmt);
                    }    
    
                    if(partitionStmt.contains("-")){
                        // Only the first two parts are used: "10-20" gives "10" and "20", and
                        // "1-5-9" gives "1" and "5".
                        final String[] rangeBounds = partitionStmt.split("-");
                        String rangeStart = rangeBounds[0];
                        String rangeEnd = rangeBounds[1];
                        // The short form has one character on each side of the dash, such as "3-7"
                        // or "a-d".
                        if(partitionStmt.length() == 3 && partitionStmt.charAt(1) == '-' ) {
                            // Two single digits give an Integer range, for example "3-7" gives 3,
                            // 4, 5, 6 and 7, each later passed to listUsers as an exact pattern.
                            if(rangeStart.matches(pattern) && rangeEnd.matches(pattern)){
                                strArray = formStringArray(rangeStart, rangeEnd);
                            } else {
                                // Any other pair of single characters gives a Character range over
                                // their char values, so "a-d" gives a, b, c and d, and "1-c" gives
                                // every char from '1' to 'c'.
                                char firstVal = rangeStart.charAt(0);
                                char lastVal = rangeEnd.charAt(0);
                                strArray = formCharArray(firstVal, lastVal);
                            }
                        } else { 
                            // Longer ranges with letters on both ends are rejected. If only one
                            // end has letters, formStringArray below fails in parseInt, and the
                            // generic catch swallows that failure.
                            if(rangeStart.matches(checkPattern) && rangeEnd.matches(checkPattern)) {
                                if(log.isInfoEnabled()) {
                                    log.info("We can't search between two string range or alphanumric range-"+rangeStart+ " and " +rangeEnd);
                                }
                                throw new ConnectorException("TAMConnector: Partition is invalid format, we can't search between two" +
                                              " string range or alphanumeric range.");
                            } else{
                                // For example "10-25" gives the Integers 10 to 25, each listed as
                                // an exact name pattern.
                                strArray = formStringArray(rangeStart, rangeEnd);
                            }
                        }
                    } else {      
                        // A statement without a dash, such as "adm", is used as the listUsers
                        // pattern without adding a wildcard.
                        searchValue = partitionStmt;
                    } 
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("Before getObjectsMap().values()");
            }
            // The values are copied into a new ArrayList so that the first page's iterator does
            // not depend on the returned map.
            it = (new ArrayList<Map<String,Object>>(getObjectsMap().values())).iterator();
            if (log.isDebugEnabled()) {
                log.debug("After getObjectsMap().values()");
            }
        } catch(IOException e) {
            if (log.isDebugEnabled()) {
               log.debug("IOException occured ", e);
            }
        } catch (ConnectorException e) {
            // Only the message is kept, so the cause and its stack trace are dropped.
            throw new ConnectorException(e.getMessage());
        }  catch(Exception e) {        
            if (log.isDebugEnabled()) {
               log.debug("Exception occured ", e);
            }
        }
        // FilteredIterator applies the filter to the paged stream, and PagingIterator pulls later
        // pages on demand.
        return new FilteredIterator(new PagingIterator(it), filter);
    }

   /***********************************************************
    * Iterate User from TAM.
    ***********************************************************/
    @Override
    public Iterator<Map<String, Object>> iterate(Partition partition) throws ConnectorException, UnsupportedOperationException{

        // Stores the partition in a new _partitionMap, replacing any earlier one, and delegates to
        // iterate with a null filter. The objectType local defaulted here does not change the
        // objectType field used by the rest of the class.
        String objectType = partition.getObjectType();
        Filter filter = null; 
        if (objectType == null) {
            objectType = "account";
        }     
        this._partitionMap = new HashMap<String, Object>();
        this._partitionMap.put(OP_PARTITION, partition);
        // The null filter means iterate applies no filtering of its own to partitioned results.
        return iterate(filter);
    }

   /***********************************************************
    * Get Partitions.
    ***********************************************************/
    @Override
    public List<Partition> getIteratorPartitions(int suggestedPartitionCount, 
                                                 Filter filter, 
                                                 Map<String,Object> op)throws ConnectorException {
        
         // Builds one Partition per non-null statement in partitionStatements when partitionMode
         // is true, and returns null rather than an empty list when there are none. For example
         // ["a-m", null, "n-z"] gives two partitions named " partition 1 of 2. Statement = a-m"
         // and " partition 2 of 2. Statement = n-z".
         if(log.isInfoEnabled()) {
            log.info("TAMConnector :: getIteratorPartitions() : END");
          }


        List<Partition> partitions = new ArrayList<Partition>();
        if(log.isInfoEnabled()) {
            log.info("TAMConnector: partition enabled in getIteratorPartitions is "  + _partitionEnabled);
         }
        // The mode is read here rather than trusted from the field, whose value the log line above
        // shows before this refresh.
        checkPartitionEnabled(objectType);
        if (_partitionEnabled) {
                
            int filteredListSize  = 0;
            List partitionValues = null;
            Object partitionValueObject = config.getAttribute(CONFIG_PARTITION_STATEMENTS);

            // A missing key, or a value that is not a List, counts as no configured statements and
            // throws.
            if(!(partitionValueObject instanceof List)) {
                throw new ConnectorException("Partitioning was enabled on the application, but there are no"
                    + " configured statements.");
            }
    
            partitionValues = (List) partitionValueObject;
            if(!partitionValues.isEmpty()) {
                /* Filter List and remove out null statements */
                List filtered = filterNullStatements(partitionValues);
                // The size after filtering is used both for the loop and for the "of N" part of
                // each name.
                filteredListSize = filtered.size();
                if(!filtered.isEmpty()) {
                    for (int index=0; index < filteredListSize; index++) {
                        String statement = (String) filtered.get(index);
                        Partition partition = new Partition();
                        // The type argument is passed along but does not appear in the name.
                        partition.setName(getPartitionName(objectType, index, filteredListSize, statement));
                        partition.setAttribute(CONFIG_PARTITION_STATEMENT, statement);
                        partition.setObjectType(objectType);
                        partitions.add(partition);
                    }
                }
            }
        }
        // Callers receive null, not an empty list, when partitioning is off or no usable statement
        // exists.
        return (!partitions.isEmpty()) ? partitions : null;
    }

   /***********************************************************
    * Filter Statements.
    ***********************************************************/
    private List<String> filterNullStatements(List<String> statements){

        // A null list gives an empty result, and null entries are dropped with a warning while the
        // order of the rest is kept.
        List filteredList = new ArrayList();
        if(statements != null) {
            for(String statement : statements) {
                if (null == statement) {
                      if(log.isWarnEnabled()) {
                          log.warn("Found null partition statement in TAMConnector configuration for this app skipping "
                              + "invalid parition...");
                     }
                } else {
                    filteredList.add(statement);
                }
            }
        } 
        return filteredList;
    }

   /***********************************************************
    * Retrieve Partition Name.
    ***********************************************************/
    private String getPartitionName(String type, int currentPartition, int total, String statement) {
            // The name starts with a space and counts from one, for example index 1 of 3 gives "
            // partition 2 of 3. Statement = 10-20".
            return " partition " +  (currentPartition + 1) + " of " + total + ". Statement = " + statement;
    }
 
   /***********************************************************
    * Form a Character Array.
    ***********************************************************/
    public ArrayList<Character> formCharArray(char firstVal, char lastVal) {
            // Builds an inclusive range of chars, for example 'a' and 'c' give [a, b, c] and equal
            // bounds give one element; reversed bounds throw a ConnectorException.
            ArrayList<Character> nativeIdInitials = new ArrayList<Character>();
        if(firstVal > lastVal) {
            throw new ConnectorException("The limits " + firstVal + "-" + lastVal+ " specified in partition " +
                        "is not in correct order.");
        } else {
            // The loop counts on an int so it can step through char values and convert each one
            // back to char.
            for(int i = firstVal; i <= lastVal; i++) {
                nativeIdInitials.add((char)i);
            }
        }
        return nativeIdInitials;
    }

   /***********************************************************
    * Form a Integer Array.
    ***********************************************************/
    public ArrayList<Integer> formStringArray(String firstVal, String lastVal) {
            // Builds an inclusive range of Integers, for example "08" and "10" give [8, 9, 10];
            // reversed bounds throw a ConnectorException.
            ArrayList<Integer> nativeIdInitials = new ArrayList<Integer>();
            // Non-numeric bounds make parseInt throw NumberFormatException before the order is
            // checked, and leading zeros are lost, so "08" turns into the pattern "8".
            int value1 = Integer.parseInt(firstVal);
            int value2 = Integer.parseInt(lastVal);
        if(value1 > value2) {
            throw new ConnectorException("The limits " + value1 + "-" + value2 + " specified in partition " +
                      "is not in correct order.");
        } else {
            for(int i = value1; i <= value2; i++) {
                nativeIdInitials.add(i);
            }
        }
        return nativeIdInitials;
    }
    
    /*************************************************************
     * Update Account.
    *************************************************************/
    private void updateAccount(PDContext ctxt, String nativeID, Map<String,Object> attrMap) {
                
        // Applies each collected attribute to an existing user. Keys match their handlers without
        // regard to letter case, and unrecognised keys are logged at error level and skipped.
        // Boolean values are parsed with new Boolean, so only "true" in any letter case gives
        // true. PDAdmin is shut down only after success; a PDException goes to AMExceptions and
        // any other exception is wrapped.
        try {
            PDUser pdUser = new PDUser(ctxt, nativeID, msgs);
            processMsgs(msgs);
            // The map's own iteration order decides the order in which the attributes are written.
            Set attrNames=attrMap.keySet();
            Iterator it=attrNames.iterator();
            while(it.hasNext()){
                String attrName = (String)it.next();
                Object attrValue = attrMap.get(attrName);
                // The value is looked up under the exact ATTR_DESCRIPTION key even though the name
                // match ignores letter case.
                if(ATTR_DESCRIPTION.equalsIgnoreCase(attrName)){
                    pdUser.setDescription(ctxt,attrMap.get(ATTR_DESCRIPTION).toString(), msgs);
                }else if(ATTR_SSO_USER.equalsIgnoreCase(attrName)){
                    pdUser.setSSOUser(ctxt, (new Boolean(attrMap.get(ATTR_SSO_USER).toString())).booleanValue(), msgs);  
                }else if(ATTR_PASSWORD_VALID.equalsIgnoreCase(attrName)){
                    pdUser.setPasswordValid(ctxt, (new Boolean(attrMap.get(ATTR_PASSWORD_VALID).toString())).booleanValue(), msgs);
              }else if(ATTR_ACCOUNT_VALID.equalsIgnoreCase(attrName)){
                    pdUser.setAccountValid(ctxt, (new Boolean(attrMap.get(ATTR_ACCOUNT_VALID).toString())).booleanValue(), msgs);
                } else if(ATTR_SSO_USER.equalsIgnoreCase(attrName)){  
                    pdUser.setSSOUser(ctxt, (new Boolean(attrMap.get(ATTR_SSO_USER).toString())).booleanValue(), msgs);
                } else if(ATTR_GSOGROUPCREDS.equalsIgnoreCase(attrName)){      
                    // GSO lists replace credentials that share a resource key, as in InsertUser.
                    updateGSOCreds(ctxt,nativeID,"Resource Group",attrMap.get(ATTR_GSOGROUPCREDS));
                }
                else if(ATTR_GSOWEBCREDS.equalsIgnoreCase(attrName)){    
                    updateGSOCreds(ctxt,nativeID,"Web Resource",attrMap.get(ATTR_GSOWEBCREDS));
                }else{
                    log.error("Update field"+attrName + " Not supported");
                }
            }
            // Reached only when every attribute was applied; failures leave PDAdmin to the
            // exception path.
            PDAdmin.shutdown(msgs);
        } catch (PDException e) {
            AMExceptions(e);
        } catch (Exception e1) {
            throw new ConnectorException(e1);
        }
    }
        
    /*************************************************************
     * Update Group.
    *************************************************************/
    private void updateGroup(PDContext ctxt, String nativeID, Map<String,Object> attrMap) {
                
        // Applies a Set on a group where only the description can change. When the map holds both
        // description and aclpermissions, the description is applied and no error is raised.
        try {
            PDGroup pdgroup = new PDGroup(ctxt, nativeID, msgs);
            processMsgs(msgs);
            // only description updates are supported; aclpermissions updates are rejected

            if(null != attrMap.get(ATTR_DESCRIPTION)) {
                pdgroup.setDescription(ctxt,attrMap.get(ATTR_DESCRIPTION).toString(), msgs);
                processMsgs(msgs);
            } else if(null != attrMap.get(ATTR_ACL_MEMBERSHIP)){               
                // Thrown only when no description is present, and wrapped in a ConnectorException
                // by the catch below.
                throw new Exception("Update for field aclpermissions is not supported");
            }
            PDAdmin.shutdown(msgs);
        } catch (PDException e) {
            AMExceptions(e);
        } catch (Exception e1) {
            throw new ConnectorException(e1);
        }
        
    }

   /***********************************************************
    * Update GroupsOrAccount.
    ***********************************************************/
    @Override
    public Result update(String nativeIdentifier, List<Item> items) throws ConnectorException, ObjectNotFoundException{
        // For accounts, Add and Remove of "groups" change memberships right away, GSO items go to
        // the credential helpers, and Remove items scoped "*permissions*" trim ACL entries. A Set
        // of "password" is applied right away, and other Add or Set items are gathered and written
        // once by updateAccount after the loop. For groups, members change right away and Set
        // items are gathered for updateGroup. The context is always closed in the finally block.
        Result result = new Result(Result.Status.Committed);
        PDContext ctxt = null;
        try {  
        	ctxt = CreateContext();

            // A null item list commits without any change for either object type.
            if ("account".equals(objectType) && (items != null)){

                Map upAccAttrMap = null;
                String name = null;
                Object value = null;

                for (Item item : items) {
                    name = item.getName();
                    value = item.getValue();
                    Item.Operation op = item.getOperation();
                    switch(op) {
                        case Add :{
                            // The name is compared exactly here, unlike the case-insensitive check
                            // in create.
                            if(name.equals(ATTR_GROUPS)){
                                List group = new ArrayList();
                                if(value instanceof String){
                                    group.add(value);
                                }else{
                                    // A List value is used directly as the list of group names.
                                    group = (List)value;
                                }
                                if(log.isDebugEnabled()){
                                    log.debug("Group/s - " + group);
                                }
                                for(int i=0; i<group.size(); i++){
                                    addEntitlement(ctxt,(String)group.get(i),nativeIdentifier); 
                                }
                            }else if(name.equals(ATTR_GSOWEBCREDS)){
                                // Add merges into the user's credentials, replacing only resources
                                // with the same key.
                                updateGSOCreds(ctxt,nativeIdentifier,"Web Resource", value);
                            }else if(name.equals(ATTR_GSOGROUPCREDS)){
                                updateGSOCreds(ctxt,nativeIdentifier,"Resource Group", value);
                             }else{
                                 // Other Add items are written later by updateAccount, for example
                                 // an Add of description sets the description.
                                 if(null == upAccAttrMap){
                                  upAccAttrMap = new HashMap();
                                }
                                upAccAttrMap.put(name,value);
                            }
                            break;
                    }
                               
                    // Remove items whose name matches none of these branches are only logged at
                    // debug level.
                    case Remove :{
                           
                        if(log.isDebugEnabled()){
                            log.debug("Inside Delete connection");
                        }
                        if(name.equals(ATTR_GROUPS)){
                            List group = new ArrayList();
                            if(value instanceof String){
                                group.add(value);
                            }else{
                                group = (List)value;
                            }
                            if(log.isDebugEnabled()){
                                log.debug("Group/s - " + group);
                            }
                            for(int i=0; i<group.size(); i++){
                                removeEntitlement(ctxt,(String)group.get(i),nativeIdentifier);
                            }
                        }
                        else if(name.equals(ATTR_GSOWEBCREDS)){
                            // Only entries holding a separator yield a resource key, so a plain
                            // resource name deletes nothing; see deleteGSOCred.
                            deleteGSOCred(ctxt,nativeIdentifier,"Web Resource",value);
                        }else if(name.equals(ATTR_GSOGROUPCREDS)){
                            deleteGSOCred(ctxt,nativeIdentifier,"Resource Group",value);
                        }
                        else if(item.getScope() != null && item.getScope().equalsIgnoreCase("*permissions*")){
                            // Here the item name is the ACL name and the value is the permission
                            // string to strip from this user's entry.
                            removeaclentry(ctxt,nativeIdentifier,name,value.toString());
                        }
                        if(log.isDebugEnabled()){
                            log.debug("After delete account from group");
                        }
                         break;
                    }                   
                    case Set :{
                            // The password is set right away through a fresh PDUser, outside the
                            // batched updateAccount call.
                            if(name.equalsIgnoreCase("password")){     
                                PDUser pduser = new PDUser(ctxt, nativeIdentifier, msgs);
                                pduser.setPassword(ctxt,value.toString().toCharArray(),msgs);
                                
                            }
                            else if(name.equals(ATTR_GSOWEBCREDS)){
                                // Set replaces every credential of this type through setGSOCred,
                                // while Add above merges.
                                setGSOCred(ctxt,nativeIdentifier,"Web Resource", value);
                            }else if(name.equals(ATTR_GSOGROUPCREDS)){
                                setGSOCred(ctxt,nativeIdentifier,"Resource Group",value);
                            }
                            else{ 
                                // Scalar Set items are written in one batch after the loop, so
                                // they land after any membership and GSO changes made by the same
                                // request.
                                if(null == upAccAttrMap){
                                    upAccAttrMap = new HashMap();
                                }
                                upAccAttrMap.put(name,value);
                            }
                            break;
                    }
                    // The IllegalArgumentException is caught below and becomes a
                    // ConnectorException, or a Retry result once shudRetry is set.
                    default: 
                            throw new IllegalArgumentException("Unknown operation: " + op);
                    }//Switch
                }
                // updateAccount is skipped when nothing was collected, so a request with only
                // memberships makes no extra lookups.
                if(null != upAccAttrMap){
                    updateAccount(ctxt,nativeIdentifier,upAccAttrMap);
                }
            }
            // Uses a separate if rather than else, but since objectType is fixed only one of the
            // two blocks runs.
            if ("group".equals(objectType) && (items != null)) {
                Map upGrpAttrMap = null;
                    
                String name = null;
                Object value = null;
                for (Item item : items) {
                    name = item.getName();
                    value = item.getValue();
                    Item.Operation op = item.getOperation();
                    switch(op) {
                        case Add :{
                            // Member changes on groups use the members attribute, where the
                            // account path uses groups.
                            if(item.getName().equals(GROUP_ATTR_MEMBERS)) {                  
                            	List users = new ArrayList();                 
		                        if(item.getValue() instanceof String) {
                                    users.add(item.getValue());           
		                        } else {
		                            users= (List)item.getValue();            
		                        }          
		                        if(log.isDebugEnabled()) {
		                        	log.debug("Group/s - " + users);   
		                        } 
		                        for(int i=0; i< users.size(); i++){                    
		                            // Here the group is this object and each listed user is the
		                            // member being added.
		                            addEntitlement(ctxt,nativeIdentifier,(String)users.get(i));
		                        }
                            }
                            break;
                         } //Add case
                        // Remove items that are neither permission-scoped nor members are ignored
                        // without any log output.
                        case Remove :{
                            // For groups the permission entries are keyed by the group name, as
                            // removeaclentry looks up group entries when objectType is not
                            // "account".
                            if(item.getScope() != null && item.getScope().equalsIgnoreCase("*permissions*")) {
                                if(log.isDebugEnabled()) {      
                                    log.debug("Handle group permissions");                                
                                }
                                removeaclentry(ctxt,nativeIdentifier,item.getName(),item.getValue().toString());
                            } else if(item.getName().equals(GROUP_ATTR_MEMBERS)) {
                                // Arrays.asList wraps a single String so one loop covers both
                                // single and multiple members.
                                List users = item.getValue() instanceof String ? Arrays.asList(item.getValue()) : (List)item.getValue();
                                for(int i=0; i< users.size(); i++){
                                    removeEntitlement(ctxt,nativeIdentifier,(String)users.get(i));
                                }
                            }
                            break;
                        } //Remove case   
                        // Every Set item on a group is gathered, but updateGroup acts only on
                        // description and aclpermissions.
                        case Set :{
                            if(null == upGrpAttrMap){
                                upGrpAttrMap = new HashMap();
                            }
                            upGrpAttrMap.put( item.getName(), item.getValue() ); 
                            break;
                        }
                        default: 
                            throw new IllegalArgumentException("Unknown operation: " + op);
                    }//Switch
                }//for
        
                if(null != upGrpAttrMap){
                    updateGroup(ctxt,nativeIdentifier,upGrpAttrMap);
                }
            }
            return result;
        } catch (Exception e) {
            if(log.isDebugEnabled()){
                    log.debug("Exception occured ", e);
            } 
                
            // The debug-level log above is the only record of the failure before it is rethrown.
            if(!shudRetry){
                throw new ConnectorException(e);
            }else{
                return new Result(Result.Status.Retry);
            }
        } finally {
            // Close failures are logged and not thrown, so they cannot replace the result or
            // exception already on its way out.
            if(ctxt != null) {
                try {
                    ctxt.close();
                } catch (Exception ce) {
                    log.error("Failed to close context", ce);
                }
            }
        }
    }//Result Update

   /***********************************************************
    * Remove ACEs from Access Control List.
    ***********************************************************/    
    void removeaclentry(PDContext ctxt, String userID, String aclID, String perms) throws Exception {
        // Strips a permission string from the ACL entry keyed by userID: a user entry for
        // accounts, a group entry otherwise. String.replace removes every contiguous occurrence,
        // so current "Trx" with perms "r" becomes "Tx". When nothing is left the entry itself is
        // removed. A missing entry changes nothing.
        try {   
            PDAcl pdacl = new PDAcl(ctxt, aclID, msgs);
            String curPermission = null;
            String newPermission = null;
            processMsgs(msgs);
            if("account".equals(objectType)) {
                HashMap aclUserEntries=pdacl.getPDAclEntriesUser();
                processMsgs(msgs);
                // Without an entry for this id there is nothing to trim and no error is raised.
                if (null != aclUserEntries.get(userID)) {
                    PDAclEntryUser acluser = (PDAclEntryUser) aclUserEntries.get(userID);
                    curPermission = acluser.getPermission();
                    // Letters not given as one contiguous run stay, for example perms "xT" leaves
                    // "Trx" unchanged.
                    newPermission =  curPermission.replace(perms,"");
                    // Stripping "Trx" from "Trx" leaves an empty string, so the else branch
                    // removes the whole entry instead of storing an empty permission.
                    if(newPermission != null && !newPermission.equalsIgnoreCase("")) {
                        acluser.setPermission(newPermission);
                        PDAcl.setPDAclEntryUser(ctxt, aclID, acluser, msgs);                       
                    } else {
                        pdacl.removePDAclEntryUser(ctxt,userID,msgs);
                    }
                    processMsgs(msgs);
                }
            } else {
                // Any objectType other than "account" trims group entries, keyed by the group name
                // passed as userID.
                HashMap aclGroupEntries=pdacl.getPDAclEntriesGroup();
                processMsgs(msgs);
                if (null != aclGroupEntries.get(userID)) {
                    PDAclEntryGroup aclgrp = (PDAclEntryGroup)aclGroupEntries.get(userID);
                    curPermission = aclgrp.getPermission();
                    newPermission =  curPermission.replace(perms,"");
                    if(newPermission != null && !newPermission.equalsIgnoreCase("")) {
                        aclgrp.setPermission(newPermission);
                        pdacl.setPDAclEntryGroup(ctxt, aclgrp, msgs);
                    } else {
                        pdacl.removePDAclEntryGroup(ctxt, userID, msgs);
                    }              
                    processMsgs(msgs);
                }	
            }
            processMsgs(msgs);
        } catch (PDException e) {
            PDAdmin.shutdown(msgs);            
            AMExceptions(e);
        } catch (Exception e1) {
            PDAdmin.shutdown(msgs);
            throw new ConnectorException(e1.getMessage());
        }
    }
    		
   /***********************************************************
    * Add User to a Group.
    ***********************************************************/
    void addEntitlement(PDContext ctxt, String groupName, String userID) throws Exception {

        // Adds one user to one group by wrapping the id in a list for addMembers. A PDException
        // shuts PDAdmin down and goes to AMExceptions; any other exception shuts it down and
        // throws a ConnectorException with the message only.
        try {
            PDGroup pdgroup = new PDGroup(ctxt, groupName, msgs);
            ArrayList users= new ArrayList();
            users.add(userID);
            pdgroup.addMembers(ctxt, users,msgs);
        } catch (PDException e) {
            PDAdmin.shutdown(msgs);            
            AMExceptions(e);
        } catch (Exception e1) {
            PDAdmin.shutdown(msgs);
            throw new ConnectorException(e1.getMessage());
        }
    }

   /***********************************************************
    * Remove from Group.
    ***********************************************************/
    void removeEntitlement(PDContext ctxt, String groupName, String userID) throws Exception {

        // Mirrors addEntitlement with removeMembers: one user leaves one group, with the same
        // error handling.
        try {
            PDGroup pdgroup = new PDGroup(ctxt, groupName, msgs);
            ArrayList users= new ArrayList();
            users.add(userID);              
            pdgroup.removeMembers(ctxt, users,msgs);
        } catch (PDException e) {
            PDAdmin.shutdown(msgs);
            AMExceptions(e);
        } catch (Exception e1) {
            PDAdmin.shutdown(msgs);            
            throw new ConnectorException(e1.getMessage());
        }
    }

   /**********************************************************
    * Delete Account and Group.
    ***********************************************************/
    @Override
    public Result delete(String nativeIdentitifer, Map<String, Object> options) throws ConnectorException,ObjectNotFoundException{
        
        // Deletes a user, removing it from the registry as well when the DeleteFromRegistry
        // setting is true, or deletes a group. IOException is wrapped with its cause; other
        // failures throw a ConnectorException with the message only, or return Retry once
        // shudRetry is set.
        Result result = new Result(Result.Status.Committed);
        // Read before the try block, so a failure of this lookup is not turned into a Retry
        // result.
        boolean deleteFromRegistry = config.getBoolean("DeleteFromRegistry");
        try {            
            /*
             * Read a TAM PD context
             */
            PDContext ctxt = CreateContext();
            if(log.isDebugEnabled()){
                log.debug("Before login");
            }           
            /*
             * Delete
             */
            if ("account".equals(objectType)) {
                if(log.isDebugEnabled()) {
                    log.debug("before delete user");
                }
                // PDUser.deleteUser receives the DeleteFromRegistry value directly.
                PDUser.deleteUser(ctxt,nativeIdentitifer,deleteFromRegistry,msgs);
                if(log.isDebugEnabled()){
                    log.debug("After delete user");
                }
            } else if ("group".equals(objectType)) {
                // Groups are always deleted with true, whatever DeleteFromRegistry says.
                PDGroup.deleteGroup(ctxt,nativeIdentitifer,true,msgs);
            }
            // PDAdmin is shut down only on success.
            PDAdmin.shutdown(msgs);
        } catch(IOException e) {
            if(log.isDebugEnabled()) {
                log.debug("IOException occured ", e);
            }
            throw new ConnectorException(e);
        }  catch(Exception e) {
            
            if(log.isDebugEnabled()) {
                log.debug("Exception occured ", e);
            }            
            if(!shudRetry){
                throw new ConnectorException(e.getMessage());
            }else{
                return new Result(Result.Status.Retry);
            }
        }
        return result;
    }
    
   /**********************************************************
    * Enable Account.
   ***********************************************************/    
    @Override
    public Result enable(String nativeIdentifier, Map<String, Object> options) throws ConnectorException,ObjectNotFoundException{
        // Marks the user's account valid. The call does not check objectType, and a PDException
        // goes to AMExceptions, which throws before the retry check below.
        Result result = new Result(Result.Status.Committed);
        try {
            if(log.isDebugEnabled()){
                log.debug("Before login");
            }
            PDContext ctxt = CreateContext();
            if(log.isDebugEnabled()){
                log.debug("After login, before restore user");
            }
            PDUser pduser = new PDUser(ctxt, nativeIdentifier, msgs);
            // The instance method updates the server through the given context.
            pduser.setAccountValid(ctxt,true,msgs);
            PDAdmin.shutdown(msgs);
            if(log.isDebugEnabled()){
                log.debug("After restore user");
            }
        } catch(PDException pd) {
        	AMExceptions(pd);
        } catch(Exception e) {
            if(log.isDebugEnabled()){
                log.debug("Exception occured ", e);
            }            
            if(!shudRetry){
                throw new ConnectorException(e);
            }else{
                return new Result(Result.Status.Retry);
            }
        }
        return result;        
    }

   /**********************************************************
    * Disable Account.
    ***********************************************************/    
    @Override
    public Result disable(String nativeIdentifier, Map<String, Object> options) throws ConnectorException,ObjectNotFoundException{
        // Marks the user's account invalid, with the same error handling as enable.
        Result result = new Result(Result.Status.Committed);
        try {
            
            if(log.isDebugEnabled()){
                log.debug("Before login");
            }
            PDContext ctxt = CreateContext();
            if(log.isDebugEnabled()){
                    log.debug("After login, before suspend user");
            }
            PDUser pduser = new PDUser(ctxt, nativeIdentifier, msgs);
            pduser.setAccountValid(ctxt,false,msgs);
            PDAdmin.shutdown(msgs);
            if(log.isDebugEnabled()){
                    log.debug("After suspend user");
            }
        } catch(PDException pd) {
        	AMExceptions(pd);
        } catch(Exception e) {
            if(log.isDebugEnabled()){
                log.debug("Exception occured ", e);
            }            
            if(!shudRetry){
                throw new ConnectorException(e);
            }else{
                return new Result(Result.Status.Retry);
            }
        }
        return result;
    }

   /***********************************************************
    * Set Password.
    ***********************************************************/    
    @Override
    public Result setPassword(String nativeIdentifier, String newPassword, String currentPassword, Date expiration, Map<String, Object> options) throws ConnectorException,ObjectNotFoundException{
        // Sets a new password for the user; only nativeIdentifier and newPassword reach the
        // server. A null newPassword fails in toCharArray and is handled by the generic catch.
        Result result = new Result(Result.Status.Committed);
        
        try {                        
            /*
             * Read a TAM PD context
             */
            PDContext ctxt = CreateContext();
            
            
            if(log.isDebugEnabled()){
                log.debug("Before retrieve user");
            }            
            PDUser pduser = new PDUser(ctxt, nativeIdentifier, msgs);
            if(log.isDebugEnabled()){
                log.debug("After retrieve user, before set hash function name");
            }            

            /*
             * Set the new password for the TAM user.
             */
            
            if(log.isDebugEnabled()){
                log.debug("Before set password");
            }
            
            // The new password is sent as a char array built from the String argument.
            pduser.setPassword(ctxt,newPassword.toCharArray(), msgs);
                        
            
            PDAdmin.shutdown(msgs);
            
            if(log.isDebugEnabled()){
                log.debug("After set password");
            }            
            
            
        } catch(PDException pd) {
        	AMExceptions(pd);
        } catch(Exception e) {
            if(log.isDebugEnabled()){
                log.debug("Exception occured ", e);
            }            
            if(!shudRetry){
                throw new ConnectorException(e);
            }else{
                return new Result(Result.Status.Retry);
            }
        }
        return result;
    }
         
   /***********************************************************
    * Authenticate.
    ***********************************************************/
    @Override
    public Map<String, Object> authenticate(String identity, String password) throws ConnectorException, ObjectNotFoundException, AuthenticationFailedException,ExpiredPasswordException {
        
         // Verifies a user's password through JAAS: it builds the authorization context from
         // config_url, confirms the identity exists through read, and then logs in through the
         // "pd" login configuration with the given credentials. A failed login closes the context
         // and throws AuthenticationFailedException. On success the account map from read is
         // returned.
         PDAuthorizationContext ctxt = getAuthorizationContext();

         // The handler answers the JAAS name and password callbacks with these two values.
         PDCallbackHandler handler = new PDCallbackHandler(identity, password);

         // read runs before the login, so an unknown identity fails with ObjectNotFoundException
         // and no login is attempted.
         Map obj = read(identity);
         LoginContext lc = null;
         // Name of the JAAS login configuration entry; LoginContext throws LoginException when no
         // such entry is configured, which lands in the authentication-failure path.
         String loginContextType = "pd";

         try
         {
          // set authorization context
          new PDLoginModule();
          // The authorization context is set through a static method before the LoginContext is
          // created so the login module can use it.
          PDLoginModule.setDefaultAuthorizationContext( ctxt );
          // Create a LoginContext object.
          lc = new LoginContext( loginContextType, handler );
          // Attempt authentication
          lc.login();
        
          // Logs out at once, since only the success of the login matters here.
          lc.logout();
         } catch ( LoginException e ) {
             log.error("LoginException occurred with information provided: "+ e);
             // The context is closed before the failure is reported, and a close failure is only
             // printed so that AuthenticationFailedException still goes out.
             try {
                 ctxt.close();
             } catch ( PDException pde ) {
                 pde.printStackTrace();
             }
             // Only the LoginException message is kept as the failure text.
             throw new AuthenticationFailedException( e.getMessage() );    
         } catch( Exception e) {
             log.error("Exception occured occurred with information provided: "+ e);
             throw new ConnectorException(e.getMessage(),e);
         }
         // After a successful login the context is closed and logout is called once more; failures
         // there are printed and do not affect the result.
         if ( ctxt != null ) {
            try {
                  // close context
                  ctxt.close();
                  lc.logout();                  
            } catch ( LoginException e ) {
                e.printStackTrace();
            } catch ( PDException pde ) {
                pde.printStackTrace();
            }
         }       
    return obj;
    }

   /***********************************************************
    * CallbackHandler.
    ***********************************************************/       
     class PDCallbackHandler implements CallbackHandler
    {
    // Local storage for user ID and password.
        private String userID;
        /**
         * Plain String fields; handle creates a new char array from the password on each
         * PasswordCallback.
         */
        private String password;

        /**
         * Leaves both values null, so a PasswordCallback would then fail with
         * NullPointerException.
         */
        public PDCallbackHandler ()
        {
        userID = null;
        password = null;
        }

   public PDCallbackHandler ( String userID, String password )
   {    
       this.userID = userID;
       this.password = password;
   }

   /**
    * Answers every NameCallback with the stored user id and every PasswordCallback with the stored
    * password. Any other callback type throws UnsupportedCallbackException, which LoginContext
    * reports as a failed login.
    */
   @Override
   public void handle( Callback[] callbacks )
    throws IOException, UnsupportedCallbackException
    {
        // Look through each callback passed in and respond 
        // to each possible callback type.
        for ( int i = 0; i < callbacks.length; i++ )
        {
            Callback cbk = callbacks[i];
            // Callbacks are answered in the order given, and the first unsupported type stops the
            // loop.
            if ( cbk instanceof NameCallback )
            {
                // Set the user ID
                
                NameCallback nc = (NameCallback)cbk;
                nc.setName( userID );
            }
            else if ( cbk instanceof PasswordCallback )
            {
                // Set the user password
           
                PasswordCallback pc = (PasswordCallback)cbk;
                pc.setPassword( password.toCharArray( ) );
            }
            else
            {
                // Unknown callback type.  Unexpected situation, so 
                // throw an exception.
         
                throw ( new UnsupportedCallbackException( callbacks[i], "Unrecognized Callback" ) );
            }
        }
    }
       
    } // End PDCallbackHandler


   /***********************************************************
    * Check Whether Account/Group Exists 
    ***********************************************************/    
    boolean notfoundexcp(PDException pd) throws ConnectorException{
        // Returns true as soon as any message of the exception carries the one code this method
        // checks, after logging that message; with no messages, or no matching code, it returns
        // false.
        PDMessages msgs = pd.getMessages();
        if (msgs != null) {
            int msgCode = 0;
            // get the messages
            Iterator pdi = msgs.iterator();
            PDMessage msg=null;
            while (pdi.hasNext()) {
                msg = (PDMessage) pdi.next();
                msgCode = msg.getMsgCode();
                // The same code is only logged as an invalid group id in AMExceptions, so callers
                // that need a not-found signal must check here first.
                switch (msgCode)
                {
                    case 348132396:
                        log.error("Message: " + msg.getMsgText() + "\n");
                        return true;
                }
            }
        }
        return false;
    }   
      
   /***********************************************************
    * Handle TAM Exceptions 
    ***********************************************************/    
    void AMExceptions(PDException pd) throws ConnectorException{
        
        // Always ends in an exception. Each message is logged by code, and the code logged as an
        // unreachable server also sets shudRetry. One code throws ObjectNotFoundException at once.
        // Otherwise the text of the last message becomes a ConnectorException. Without messages,
        // the cause's message, or an empty string, is used.
        PDMessages msgs = pd.getMessages();
        if (msgs != null) {
            int msgCode = 0;
            // get the messages
            Iterator pdi = msgs.iterator();
            PDMessage msg=null;
            while (pdi.hasNext()) {
                msg = (PDMessage) pdi.next();
                msgCode = msg.getMsgCode();
                switch (msgCode)
                {
                    // Codes are compared as the integers returned by getMsgCode; every case except
                    // the not-found one only logs and goes on to the next message.
                    case 813334644:
                        log.error("### The Server cannot be contacted ###");
                        log.error("Message: " + msg.getMsgText() + "\n");
                        // Setting the flag before the throw below lets callers such as create
                        // catch the ConnectorException and return a Retry result instead.
                        shudRetry = true;
                        break;                        
                    case 813334628:
                        log.error("### Invalid Context Parameter ###");
                        log.error("Message: " + msg.getMsgText() + "\n");
                        break;
                    case 813334629:
                        log.error("### Invalid PDMessage Parameter ###");
                        log.error("Message: " + msg.getMsgText() + "\n");
                        break;
                    case 348132082:
                        log.error("Message: " + msg.getMsgText() + "\n");
                        // Leaves the loop at once, so later messages are neither logged nor used.
                        throw new ObjectNotFoundException();
                    case 348132088:
                        log.error("###  The group name already exists in the registry ###");
                        log.error("Message: " + msg.getMsgText() + "\n");
                        break;
                    case 348132396:
                        log.error("###  An invalid group identification or Distinguished Name (DN) was specified. ###");
                        log.error("Message: " + msg.getMsgText() + "\n");
                        break;
                    default:
                        log.error("Message: " + msg.getMsgText() + "\n");
                        break;
                }
            }
            // msg refers to the last message the loop visited, so its text becomes the exception
            // message.
            throw new ConnectorException(msg.getMsgText());                        
        } else {
            // Without messages, the cause is reported as a context creation failure, matching how
            // CreateContext uses this method.
            Throwable t = pd.getCause();
            String message = (t != null) ? t.getMessage() : "";
            log.error("PDContext creation failed with error: " + message);
            throw new ConnectorException("PDContext creation failed with error: " + message);        
        }
       
    }
      
   /***********************************************************
    * Update GSO Credentials. 
    ***********************************************************/    
    void updateGSOCredPasswd(PDContext ctxt,String uid,String password){
        
        // Sets the same password on every GSO credential of the user, keeping each credential's
        // resource name, type and resource user. A PDException goes to AMExceptions and other
        // failures are wrapped in a ConnectorException.
        if(log.isDebugEnabled()){
            log.debug("Inside  updateGSOCredPasswd");
        }
        try {                 
        // A null list from the server leaves the user's credentials untouched.
        List creds = PDSSOCred.listAndShowSSOCreds(ctxt,uid, msgs);
        processMsgs(msgs);   
        if(null != creds){
            for(Object obj:creds){
                PDSSOCred.CredInfo credInfo = (PDSSOCred.CredInfo)obj;   
                String resName = credInfo.getResourceName();
                String resType = credInfo.getResourceType();
                String resUser = credInfo.getResourceUser();
                // A null password fails in toCharArray and is wrapped by the generic catch.
                PDSSOCred.setSSOCred(ctxt,uid,resName,resType,resUser,password.toCharArray(),msgs);
                processMsgs(msgs);
            }
        }
        } catch (PDException e) {
            AMExceptions(e);
        } catch (Exception e1) {
            throw new ConnectorException(e1);
        }
      if(log.isDebugEnabled()){
            log.debug("Exiting updateGSOCredPasswd");
        }
    }
    
   /***********************************************************
    * Update GSO Credentials. 
    ***********************************************************/    
    void updateGSOCreds(PDContext ctxt, String nativeID, String type, Object credentials) throws PDException{
        // Merges credentials of one type: existing credentials whose resource key also appears in
        // the new list are deleted, then each non-empty new credential is added. For example
        // existing ["res1:u0"] and new ["res1:u1:p1", "res2:u2:p2"] delete res1 and then create
        // res1 for u1 and res2 for u2. Existing credentials for other resources stay.
        if(log.isDebugEnabled()){
            log.debug("Inside updateGSOCreds");
        }
        List newCredentials = new ArrayList();       
        // A single String counts as a one-item list.
        if(credentials instanceof String ){
            newCredentials.add(credentials.toString());
        }else{
            // Copying keeps the caller's list unchanged when entries are removed from
            // newCredentials below.
            newCredentials = new ArrayList((List)credentials);
        }
        
        // type must be "Web Resource" or "Resource Group", the only keys getUserGSOCreds fills;
        // any other type yields a null old list, so nothing is deleted.
        Map<String,List<String>> credInfo = getUserGSOCreds(ctxt,nativeID);
        List<String> oldCreds = (ArrayList)credInfo.get(type);
         // Only new entries holding at least two tokens yield a key, so a bare resource name
         // replaces nothing.
         List<String> newCredentialKeys = getCredentialKeys(newCredentials);
        List<String> oldCredentialKeys = getCredentialKeys(oldCreds);
        //Delete credential present in old credential List and which is containing new credential Key
        if(oldCredentialKeys != null && !oldCredentialKeys.isEmpty()){
            for(String cred : oldCreds){
                // Deletion is by resource key and type, which removes the whole credential for
                // that resource before the new one is created.
                if(newCredentialKeys.contains(getCredentialKey(cred))){
                    PDSSOCred.deleteSSOCred(ctxt, getCredentialKey(cred), type, nativeID, msgs);
                    processMsgs(msgs);
                }
            }
        }
        
        // Non-String items in the list would fail the String loop below with ClassCastException.
        if(newCredentials != null && !newCredentials.isEmpty()){
            String credKey=null;
            List<String> creds = new ArrayList<String>(newCredentials);
            for(String cred: creds){                
                StringTokenizer tok = new StringTokenizer(cred,GSO_FLD_SEPERATOR,false);
                credKey=null;
                if(tok != null && tok.hasMoreTokens()){
                    credKey = tok.nextToken();
                }
                // Empty strings are skipped, and addGSOCred itself creates nothing for entries
                // without a password token.
                if(!cred.equalsIgnoreCase("")){
                   addGSOCred(ctxt,nativeID,type,cred);
                   //remove from new credentials list
                    newCredentials.remove(cred);
                }
            }
        }
    }

   /***********************************************************
    * Get Credentials Key. 
    ***********************************************************/    
    List<String> getCredentialKeys(List<String>  creds){
        // Returns the first token of each credential that has at least two tokens, in order:
        // "res1:u1" gives "res1" and "res1" alone gives nothing. A null list gives an empty list.
        // Because StringTokenizer merges consecutive delimiters, "res1::u1" still counts as two
        // tokens.
        String method = "getCredentialKeys";
        List<String> credentialKeys = new ArrayList<String>();
        if(creds != null){
            StringTokenizer tok=null;
            for(String strCredential: creds){                
                tok = new StringTokenizer(strCredential,GSO_FLD_SEPERATOR,false);
                // Entries with one token are dropped, so keys line up only with entries that name
                // both a resource and a user.
                if(tok != null && tok.countTokens() > 1){
                    credentialKeys.add(tok.nextToken());
                }
            }
        }
         return credentialKeys;
    }

   /***********************************************************
    * Get Credential Key. 
    ***********************************************************/    
    String getCredentialKey(String credential){
        
        // Single-string version of getCredentialKeys: returns the first token when there are at
        // least two tokens, and null for a one-token or null input.
        String credentialKey = null;
        if(credential != null){
            StringTokenizer tok=null;                
                tok = new StringTokenizer(credential,GSO_FLD_SEPERATOR,false);
                if(tok != null && tok.countTokens() > 1){
                    credentialKey = tok.nextToken();
                }
            }
         return credentialKey;
    }
    
   /***********************************************************
    * Add GSO Credentials. 
    ***********************************************************/        
    void addGSOCred(PDContext ctxt,String uid,String type, String cred) throws PDException{
        // Parses resource name, resource user and an optional password, then creates the
        // credential only when a password token exists. "res1:u1:p1" creates res1 for u1;
        // "res1:u1" creates nothing. Tokens after the third are ignored.
        String resName = null;
        String resUser = null;
        String resPassword = null;
        
        // The separator is the current GSO_FLD_SEPERATOR, so a configured separator changes how
        // stored strings are split.
        StringTokenizer tok = new StringTokenizer(cred,GSO_FLD_SEPERATOR,false);
        if(tok != null && tok.countTokens() > 1){
            resName = tok.nextToken();
            resUser = tok.nextToken();
            if(tok.hasMoreTokens()){
                resPassword = tok.nextToken();
            }
        }
        String masterKey = null;
            // Without a password token the method returns without a server call or any error.
            if(resPassword != null ){
                masterKey = new String();
                String strPassword = new String(resPassword.toCharArray());
                masterKey = strPassword;
                PDSSOCred.createSSOCred(ctxt,resName,type,uid,resUser,resPassword.toCharArray(),msgs);
                processMsgs(msgs);
            }
    }
    
   /***********************************************************
    * Update GSO Credentials. 
    ***********************************************************/            
    void updateGSOCred(PDContext ctxt,String uid,String type,String cred) throws PDException{
        // Overwrites an existing credential with resource name, user and password parsed like
        // addGSOCred. A missing password token sends the library's PDSSOCRED_EMPTYPASSWORD
        // constant instead of skipping the call. A string with fewer than two tokens passes null
        // name and user to the server.
        String resName = null;
        String resUser = null;
        String resPassword = null;
        
        StringTokenizer tok = new StringTokenizer(cred,GSO_FLD_SEPERATOR,false);
        if(tok != null && tok.countTokens() > 1){
            resName = tok.nextToken();
            resUser = tok.nextToken();
            if(tok.hasMoreTokens()){
                resPassword = tok.nextToken();
            }
        }
            
        if(log.isDebugEnabled()){
            log.debug("Calling PDSSOCredential.setSSOCredential()");
        }
        // Unlike addGSOCred, the absence of a password still leads to a server call.
        if(resPassword != null ){
            PDSSOCred.setSSOCred(ctxt,uid,resName,type,resUser,resPassword.toCharArray(),msgs);
            processMsgs(msgs);
         }else{
            PDSSOCred.setSSOCred(ctxt,uid,resName,type,resUser,PDSSOCred.PDSSOCRED_EMPTYPASSWORD,msgs);
            processMsgs(msgs);
        }
    }
    
   /***********************************************************
    * Set GSO Credentials. 
    ***********************************************************/            
    void setGSOCred(PDContext ctxt,String nativeID, String type,Object credentials) throws PDException{     
        // Replaces every credential of one type: it deletes each existing resource key and then
        // adds the new list through updateGSOCreds. Existing res1 and res2 with new ["res3:u3:p3"]
        // leave only res3.
        Map<String,List<String>> credInfo = getUserGSOCreds(ctxt,nativeID);
        List<String> oldCreds = (ArrayList)credInfo.get(type);
        //DELETE all present
        List<String> oldCredentialKeys = getCredentialKeys(oldCreds);
        // Keys come from the "resource:user" strings of getUserGSOCreds, which always hold two
        // tokens when both parts are non-empty.
        for(String cred :oldCredentialKeys){
            PDSSOCred.deleteSSOCred(ctxt,cred,type,nativeID,msgs);
            processMsgs(msgs);
        }
        // updateGSOCreds lists the credentials again and finds the deleted ones gone, so its own
        // deletion step has nothing left to match.
        updateGSOCreds(ctxt,nativeID,type,credentials);
    }
    
   /***********************************************************
    * Delete GSO Credentials. 
    ***********************************************************/            
    void deleteGSOCred(PDContext ctxt, String uid, String type, Object credentials) throws PDException{
        // Deletes credentials of one type by resource key. Only entries with at least two tokens
        // are used, so "res1:u1" deletes res1, while "res1" alone deletes nothing and raises no
        // error.
        List credsToDelete = new ArrayList();
        if (credentials instanceof String) {
            credsToDelete.add(credentials.toString());
        } else {
            credsToDelete = (ArrayList)credentials;
        }
       //Get KeyList
        List<String> deleteCredKeys = getCredentialKeys(credsToDelete);
        // Deletion goes by resource and type only; the user part of each entry is not checked
        // against the stored credential.
        for(String cred : deleteCredKeys){
            PDSSOCred.deleteSSOCred(ctxt,cred,type,uid,msgs); 
            processMsgs(msgs);
        }
    }
        
     /**
     * List the GSO credentials of an account, grouped by resource type.
     *uid = accountName
     *@return map with "Web Resource" and "Resource Group" keys, each holding "resource:user" strings
     */             
    Map<String,List<String>> getUserGSOCreds(PDContext ctxt,String uid) throws PDException{
        
        // Both lists hold strings made of the resource name, the separator and the resource user,
        // so the password is never part of them. The map always holds both keys, and a null
        // listing gives two empty lists.
        if(log.isDebugEnabled()){
            log.debug("Inside getUserGSOCreds");
        }           
           // The listing also fetches credential details, but only name, user and type are used.
           ArrayList gsoCredentialInfo = PDSSOCred.listAndShowSSOCreds(ctxt, uid, msgs); 
           processMsgs(msgs);
           List gsoWebCredentials = new ArrayList();
           List gsoGroupCredentials = new ArrayList();
           //Iterate through list and put resource user into a list
           if(gsoCredentialInfo != null){
               for(Object obj:gsoCredentialInfo){
                   PDSSOCred.CredInfo credInfo = (PDSSOCred.CredInfo)obj;
                   // Joining with the current separator keeps these strings parsable by
                   // getCredentialKeys with the same settings.
                   StringBuilder sb = new StringBuilder(credInfo.getResourceName());
                   sb.append(GSO_FLD_SEPERATOR);
                   sb.append(credInfo.getResourceUser());
                   // The resource type is compared without regard to letter case, and every type
                   // other than "Resource Group" lands in the web list.
                   if(credInfo.getResourceType().equalsIgnoreCase("Resource Group")){
                        gsoGroupCredentials.add(sb.toString());
                    }else{
                        gsoWebCredentials.add(sb.toString());
                    }
               }
           }
           if(log.isDebugEnabled()){
               log.debug("gsoWebCredentials = "+ gsoWebCredentials);
               log.debug("gsoGroupCredentials = "+ gsoGroupCredentials);
           }
         
        // The key strings here are the same literals the callers pass as type.
        Map credInfo = new HashMap(2);
        credInfo.put("Web Resource", gsoWebCredentials);
        credInfo.put("Resource Group", gsoGroupCredentials);
        return credInfo;
    }
    /************************************************************
     Set up the PolicyDirector configuration directory
     *************************************************************/
    private void init() {

		// Runs only under the Util mode check; otherwise CreateContext uses config_url as given.
		// It tries four source and target pairs in order and stops at the first success: a VA home
		// directory into CCG_CUSTOM_DIR, the same into java.io.tmpdir, then CCG_CUSTOM_DIR as the
		// source into each of those. When all four fail it throws a ConnectorException.
		if (Util.isIdentityNow()) {
			boolean policyDirectoyInitializer = (boolean) config.
					getBoolean(CON_TAM_INITIALIZE_POLICY_DIRECTORY);
			log.info("Feature flag CON_TAM_INITIALIZE_POLICY_DIRECTORY "+policyDirectoyInitializer);
			// With the flag off, staging repeats on every context creation and overwrites the
			// copied files each time.
			if (policyDirectoyInitializer) {
				log.info("PD initializer value :"+initialised.get());
				// A second call on the same instance skips staging and keeps the pd.cfg.home and
				// configFileDirectory from the earlier run.
				if (initialised.get()) {
					log.info("Policy directory is already initialized so returning: "+initialised.get());
					return;
				}
				initialised.set(true);
				log.info("Initialized policy directory to true: "+initialised.get());
			}

			// cloudExternalId names the per-source subfolder, so several sources in one JVM can
			// stage their files apart.
			String cloudExternalId = (String) config.getString("cloudExternalId");
			log.debug("Setting up PolicyDirector for the source: "+cloudExternalId);
			final File file = new File(VA_HOME_BRANOBEX_TAM);
			// File.exists on the longer VA home decides the source; this check happens once per
			// init call.
			String sourceDirectoryOnVA = file.exists() ? VA_HOME_BRANOBEX_TAM : VA_HOME_BRANOBEX;
			log.debug("Source Directory On VA"+sourceDirectoryOnVA);
			//attempt at /opt/branobex/ccg/lib/custom/<cloudExternalId>/PolicyDirector
			boolean isSetupSuccess = setupPolicyDirector(sourceDirectoryOnVA, CCG_CUSTOM_DIR, cloudExternalId);
			//attempt at <tmp>/<cloudExternalId>/PolicyDirector
			if (!isSetupSuccess) {
				// java.io.tmpdir is the fallback target when the CCG_CUSTOM_DIR target cannot be
				// created or written.
				isSetupSuccess = setupPolicyDirector(sourceDirectoryOnVA, System.getProperty(JAVA_TMP_DIR), cloudExternalId);
				//retry both locations with files taken from /opt/branobex/ccg/lib/custom/
				if (!isSetupSuccess) {
					// The last two tries take the files from CCG_CUSTOM_DIR itself, for when
					// neither VA home holds them.
					isSetupSuccess = setupPolicyDirector(CCG_CUSTOM_DIR, CCG_CUSTOM_DIR, cloudExternalId);
					if (!isSetupSuccess) {
						isSetupSuccess = setupPolicyDirector(CCG_CUSTOM_DIR, System.getProperty(JAVA_TMP_DIR), cloudExternalId);
					}
				}
			}
			// pd.cfg.home and configFileDirectory were set by the successful attempt only.
			if(!isSetupSuccess) {
				log.error("Failed to create PolicyDirector directory or Copy files in this directory");
				throw new ConnectorException("Failed to create PolicyDirector directory or Copy files in this directory");
			} else {
				log.info("Successfully created PolicyDirector directory and copied files in this directory");
			}
		}
    }
    
    /**
     * Create a directory and copy required files.
     * 
     * @param sourceFileDirectory
     * @param baseDirectoryForPolicyDirector
     * @return isSetupSuccess
     */
    private boolean setupPolicyDirector(String sourceFileDirectory,
			String baseDirectoryForPolicyDirector,String cloudExternalId) {
    	
    	// Creates base/id/PolicyDirector, copies the required PD.properties and PDCA.ks from the
    	// source, and copies two optional files when present. It then sets pd.cfg.home and
    	// configFileDirectory and returns true. Source "/src/", base "/tmp" and id "s1" give the
    	// folder "/tmp/s1/PolicyDirector" and pd.cfg.home "/tmp/s1". sourceFileDirectory must end
    	// in a separator, since file names are appended to it directly. Any failure returns false.
    	cloudExternalId = Util.isNullOrEmpty(cloudExternalId) ? "TAM" : cloudExternalId;
		log.debug("Source File Directory " + sourceFileDirectory + ", Base Directory For Policy Director Creation = "
				+ baseDirectoryForPolicyDirector + ", cloudExternalId="+ cloudExternalId);

    	boolean isFolderCreated = false;
    	boolean isSetupSuccess = false;
    	
    	//Policy director folder object
    	File policyDirector = null;
		//create Policy Director folder
    	try {
    		// File(parent, child) joins base, id and PolicyDirector into one path.
    		policyDirector = new File(baseDirectoryForPolicyDirector + File.separator + cloudExternalId, POLICY_DIRECTOR);
			// An existing folder is reused, and its files are overwritten by the copies below.
			if(policyDirector.exists()) {
				log.debug("PolicyDirector directory exist");
				isFolderCreated = true;
			} else {
				// mkdirs returns false when the folder cannot be created, which makes this attempt
				// fail without an exception.
				isFolderCreated = policyDirector.mkdirs();
				log.debug("PolicyDirector directory creation status = " + isFolderCreated);
			}
    	} catch(Exception exception){
			log.info("Exception Occured. Failed to create PolicyDirector directory with error = " + exception.getMessage());
			return isSetupSuccess;
		}
		
		if(!isFolderCreated) {
			log.info("Failed to create PolicyDirector directory at location: " + policyDirector.getPath());
		} else if (isFolderCreated) {
			log.info("Successfully created PolicyDirector directory at location: " + policyDirector.getPath());

			// Both mandatory files must copy, or the attempt returns false.
			String[] mandatoryFiles = new String[] {"PD.properties", "PDCA.ks"};
			String[] optionalFiles = new String[] {"PD.properties.old", "PDJlog.properties"};

			// Files may carry the id as a prefix, for example "s1_PD.properties" for id "s1".
			String fileNamePrefix = cloudExternalId + "_";
			// Only PD.properties is checked for the prefix; the choice made from it then applies
			// to all four files, and the copies drop the prefix at the target.
			File file = new File(sourceFileDirectory + fileNamePrefix + mandatoryFiles[0]);

			// if files are not present with cloudExternalId, look for files without cloudExternalId
			fileNamePrefix = file.exists() ? fileNamePrefix : "";

			//copy mandatory files from the source directory to PolicyDirector directory
			try {
				log.debug("Copying mandatory files from " + sourceFileDirectory + " to " + policyDirector.getPath());
				// The first missing mandatory file stops the loop, so an earlier file may already
				// have been copied when false is returned.
				for (String fileName : mandatoryFiles) {
					Files.copy(Paths.get(sourceFileDirectory + fileNamePrefix + fileName),
							Paths.get(policyDirector.getPath() + File.separator + fileName),
							StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (NoSuchFileException noSuchFileException) {
				// The missing file is reported through the log only; the caller moves on to the
				// next pair.
				log.info("Mandatory files " + Arrays.asList(mandatoryFiles) + " not found.");
				return isSetupSuccess;
			} catch (IOException ioException) {
				log.info("Failed to copy mandatory files from /opt/branobex/ccg/lib/custom/ to "
						+ policyDirector.getPath() + " with error =  " + ioException.getMessage());
				return isSetupSuccess;
			}

			//copy optional files from the source directory to PolicyDirector directory
			try {
				// The loop sits inside one try, so a missing first optional file also skips the
				// second.
				for (String fileName : optionalFiles) {
					Files.copy(Paths.get(sourceFileDirectory + fileNamePrefix + fileName),
							Paths.get(policyDirector.getPath() + File.separator + fileName),
							StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException ioException) {
				//no need to handle this exception, as this files are not mandatory
			}

			// System-wide JVM property, so the last successful staging decides the value every PD
			// call in the process sees.
			System.setProperty(PD_CFG_HOME, policyDirector.getParent());
			log.info("System property pd.cfg.home is set to value = " + System.getProperty(PD_CFG_HOME));
            
            //set the configFileDirectory where config files are copied
			configFileDirectory = sourceFileDirectory;
			isSetupSuccess = true;			
		}
	return isSetupSuccess;
	}


    /**
     * Inner class that provides the Iterator interface, and provides paging
     */
    private class PagingIterator implements Iterator<Map<String,Object>> {
 
        /**
         * Serves objects from the outer field it and pulls the next page through IterateNextPage
         * when it runs out; a fresh page with no elements ends the iteration. All three methods
         * work on the outer field it, and next removes each element it returns from the current
         * page. Both itc and the constructor argument go unread.
         */
        private Iterator<Map<String,Object>> itc = it;
        Map<String, Object> obj;
 
        /**
         * The argument is ignored; the iterator always follows the outer field it, which iterate
         * set just before constructing this object.
         */
        public PagingIterator(Iterator<Map<String,Object>> it1) {
            itc = it;
        }
 
        /**
         * Each call on an exhausted page reloads, so calling hasNext again after the end lists a
         * new page, which stays empty once the lists have been drained.
         */
        @Override
        public boolean hasNext() {
            try {
                // Any exception from the reload, including ConnectorException, is wrapped with the
                // text asking to check the network or the application attributes.
                if (!it.hasNext()) {
                    it = IterateNextPage(null);
                    return (it.hasNext());
                } else {
                    return (it.hasNext());
                }
            } catch(Exception e) {
                throw new ConnectorException("Failed to Aggregate; please check network or Application attributes " + e);
            }
        }
 
        /**
         * Call hasNext first: next works on the current page only and throws
         * NoSuchElementException when that page is exhausted.
         */
        @Override
        public Map<String,Object> next() {
            obj = it.next();
            if (obj != null) {
                // Removing each returned element keeps pages small; the underlying iterators come
                // from an ArrayList copy or HashMap values, and both support removal.
                remove();           
            }
            return (obj);          
        }
 
        @Override
        public void remove() {
            it.remove();
        }
    }
    
}
