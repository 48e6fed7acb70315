/*
 * Enables accounts on a BMC Remedy AR System server and resets their passwords, choosing the form
 * and field ids from the configured templateApplication. enable requires a ResetPassword option
 * and calls setPassword before it writes the status field, so the account status is unchanged if
 * the password write throws. Both methods call init() and checkIfExists() before writing through
 * the shared _arServer session, and both map ARException into connector exceptions.
 */
package eldevan.connector;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.StatusInfo;
import com.bmc.arsys.api.Value;
import connector.common.logging.ConnectorLogger;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.ObjectNotFoundException;
import eldevan.Result;

/**
 * The two methods below pick one of two layouts: "BMC ITSM - Direct" (matched case-insensitively)
 * targets the CTM:People form, and any other value targets the User form.
 */
public class RemedyITSMConnector extends AbstractConnector{

	/**
	 * setEntry calls in both methods write through this session, and it is used directly after
	 * init().
	 */
	private ARServerUser _arServer;
	private String _serverName;
	private int _port;
	private String _appType;
	private static ConnectorLogger log;
	private String operation;

    public Result enable (String nativeIdentifier, Map<String, Object> options) throws ConnectorException, ObjectNotFoundException {

        Result result = new Result(Result.Status.Committed);
        
        operation="UPDATE";
        
        // A null options map ends the call with a Committed result, and nothing is written.
        if(!(options!=null)){
        	return result;
            }
        else if(!options.containsKey("ResetPassword")){
        	// A present but null or empty ResetPassword value is not treated as missing. It
        	// returns Committed further down, without enabling.
        	log.error(() -> "Password to be reset not provided.");
            throw new ConnectorException("Password to be reset not provided");
            }
        else{
        	
        	String password = (String)options.get("ResetPassword");
        if(password==null || password.equalsIgnoreCase("")){
        	return result;
        }
        
        else{
        // setPassword receives null options, so no expire flag is written, and a null
        // currentPassword, so no login check runs.
        setPassword(nativeIdentifier,password,null,null,null);
        
        try {
            init();
            
            String templateApplication = config.getString("templateApplication");
            String fieldId="";
	        String objectType="";
	        // For example, "bmc itsm - direct" writes "1" to CTM:People, while any other template
	        // writes "0" to User.
	        if(templateApplication.equalsIgnoreCase("BMC ITSM - Direct")){
		        fieldId="1";
		        objectType="CTM:People";
	        }
	        else{
	        	fieldId="0";
	        	objectType="User";
	        }
	        
            checkIfExists(objectType,nativeIdentifier);
	          	         	            	            	
            // Field 7 holds the status value written to the form
            Hashtable field = new Hashtable();
            field.put(7, new Value(fieldId));
	        Entry entry = new Entry();
            entry.put(7,(Value)field.get(7));
            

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
        }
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
		        fieldId="1000005507"; 
		        objectType="CTM:People";
	        }
	       else{
	        	fieldId="102";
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
			            field.put("124",new Value("Yes"));//Password Expire Flag
		            }
		            else{
			            field.put("124",new Value("No"));//Password Expire Flag 
		            }
	            }
	            else{
		            field.put("124",new Value("No"));//Password Expire Flag
	            }
            }
            
            // Verify the current password by logging in as the user
            if (!isNullOrEmpty(currentPassword)) {
            	
                // The login name is read from key "4" or "101" depending on _appType rather than
                // templateApplication.
                Map account = read(nativeIdentifier);
                String userName="";
                if (_appType.equalsIgnoreCase("BMC ITSM - Direct"))
	        	    userName = (String) account.get(Integer.toString(4));//Login Name
	            else
	        	    userName = (String) account.get(Integer.toString(101));//Login Name
                // A separate session is built from _serverName, the optional port and the user's
                // own credentials, so a successful login shows that currentPassword is accepted.
                ARServerUser server = new ARServerUser();
                server.setServer(_serverName);

                String port = config.getString("port");
                if(port != null){
                   _port = Integer.parseInt(port);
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
	    			if(((StatusInfo)info.get(i)).getMessageNum() == 59){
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
        	// password".
        	List info = e.getLastStatus();
        	if(info != null){
	    		int infoLen = info.size();
	    		for(int i=0; i < infoLen; i++){
	    			if(((StatusInfo)info.get(i)).getMessageNum() == 623){
	    				log.debug(() -> "Incorrect current password");
	    				throw new ConnectorException("Incorrect current password",e);
	    			}//if
	    		}//for
        	}//if
        	// Every other ARException, including a failed setEntry, is reported as
        	// ObjectNotFoundException.
        	throw new ObjectNotFoundException();
        }
		
        return result;
    }

}
