/*
 * Reads Remedy form entries into account maps with readable values and disables accounts through
 * the AR System API. getAccount walks one entry's fields, turning coded values into words,
 * handling the status field 7 by app type, resolving group ids through the Group form and, for
 * "BMC ITSM - Direct", gathering groups from CTM:Support Group Association with paging. disable
 * resets the password first and then writes a single status value to CTM:People or User. Both
 * methods share _arServer and the app type, and getAccount needs _appType and _arServer set before
 * it runs.
 */
package eldevan.connector;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.OutputInteger;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.Value;
import connector.common.logging.ConnectorLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.ObjectNotFoundException;
import eldevan.Result;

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
public class RemedyITSMConnector extends AbstractConnector {

	// Members.
	private ARServerUser      	 _arServer;    
	/**
	 * Compared against "BMC ITSM - Direct" to pick the ITSM forms and status codes; getAccount
	 * calls equalsIgnoreCase on it, so it must be non-null first.
	 */
	private String			  	 _appType; 	 
	private static ConnectorLogger log = ConnectorLogger.getLogger(RemedyITSMConnector.class);
	/**
	 * Set to "UPDATE" by disable.
	 */
	private String				 operation;						 
   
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
			
			// A "0" here becomes "Yes"; any other non-null value passes through unchanged.
			if(Integer.toString(key).equalsIgnoreCase("124")){
				if(value != null)
			{
					
							if(value.equalsIgnoreCase("0"))
								value ="Yes";
					
			}
			else{
					value ="No";
				}
			}
			// Codes 0, 1 and 2 become Read, Fixed and Floating; any other code is kept as is.
			if(key == 109  && value != null){
				if(value.equalsIgnoreCase("0"))
					value ="Read";
				else if(value.equalsIgnoreCase("1"))
					value ="Fixed";
				else if(value.equalsIgnoreCase("2"))
					value ="Floating";
				
			}
			// Two-way mapping: "0" gives Sensitive and every other value Standard.
			if(key == 1000000027  && value != null){
				if(value.equalsIgnoreCase("0"))
					value ="Sensitive";
				else
					value ="Standard";
			}
			
			// Same three-code pattern as field 109, but "0" maps to None.
			if(key == 110  && value != null){
				if(value.equalsIgnoreCase("0"))
					value ="None";
				else if(value.equalsIgnoreCase("1"))
					value ="Fixed";
				else if(value.equalsIgnoreCase("2"))
					value ="Floating";
			}
			// Multiples of 1000 map to names, e.g. "5000" becomes "Contractor" and "10000"
			// "Vendor"; unmatched values stay raw.
			if(key == 1000000022  && value != null){
				if(value.equalsIgnoreCase("1000"))
					value ="Operating Company Menu";
				else if(value.equalsIgnoreCase("2000"))
					value ="Office-Based Employee";
				else if(value.equalsIgnoreCase("3000"))
					value ="Field-Based Employee";
				else if(value.equalsIgnoreCase("4000"))
					value ="Home-Based Employee";
				else if(value.equalsIgnoreCase("5000"))
					value ="Contractor";
				else if(value.equalsIgnoreCase("6000"))
					value ="Customer Menu";
				else if(value.equalsIgnoreCase("7000"))
					value ="Customer";
				else if(value.equalsIgnoreCase("8000"))
					value ="Prospect";
				else if(value.equalsIgnoreCase("9000"))
					value ="Vendor Menu";
				else if(value.equalsIgnoreCase("10000"))
					value ="Vendor";
				
			}
			// Two-way mapping: "0" gives Yes, anything else No.
			if(key == 1000000025  && value != null){
				if(value.equalsIgnoreCase("0"))
					value ="Yes";
				else
					value ="No";
			}
			// Handled like field 124: only "0" is rewritten, to "Yes".
			if(key == 1000003975 )
			{
					if(value != null)
				{
						
							if(value.equalsIgnoreCase("0"))
								value ="Yes";
						
				}
				else{
						value ="No";
					}
			}
			// No null check here, so value must be non-null; "0" gives Yes, else No.
			if(key == 1000000026 )
			{
							if(value.equalsIgnoreCase("0"))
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
			if (key ==  7 ) {
				if(_appType.equalsIgnoreCase("BMC ITSM - Direct")){
					if(!value.equalsIgnoreCase("1"))
					{
						String id = nativeID;
						log.debug(() -> id + " is disabled");
						account.put("*disabled*", true);
					}
				if(value.equalsIgnoreCase("0"))
					{
						String id = nativeID;
						log.debug(() -> id + " is proposed");
						account.put(Integer.toString(7), "Proposed");
					}
					
				else if(value.equalsIgnoreCase("4"))
					{
						String id = nativeID;
						log.debug(() -> id + " is archived");
						account.put(Integer.toString(7), "Archive");
					}
					
				else if(value.equalsIgnoreCase("2"))
					{
					String id = nativeID;
					log.debug(() -> id + " is offline");
					account.put(Integer.toString(7), "Offline");
					}
					
				else if(value.equalsIgnoreCase("3"))
					{
						String id = nativeID;
						log.debug(() -> id + " is obsolete");
						account.put(Integer.toString(7), "Obsolete");
					}
					
				else if(value.equalsIgnoreCase("1"))
					{
						String id = nativeID;
						log.debug(() -> id + " is enabled");
						account.put(Integer.toString(7), "Enabled");
					}
					
				else if(value.equalsIgnoreCase("5"))
					{
						String id = nativeID;
						log.debug(() -> id + " is deleted");
						account.put(Integer.toString(7), "Delete");
					}
				}
				else{
					if(value.equalsIgnoreCase("1"))
					{
						String id = nativeID;
						log.debug(() -> id + " is disabled");
						account.put("*disabled*", true);
					}
				}
				
				
			}
			else if (key ==  104  && isBMCRemedyApp(_appType) 	) {
				if(value !=null)
				{	
				// The value is a semicolon list; empty tokens are skipped, so ";12;15;" runs two
				// Group queries, for 12 and 15.
				tokens   = value.split(";");
				groupList = new ArrayList();
				int grpkey = 1;
				int[] fieldIds ={1,106} ;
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
				account.put(Integer.toString(104), groupList);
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
			
			int[] fieldIds ={1000000079} ;
			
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
							
							if(key == 1000000079)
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
		// Committed is returned whenever no exception is thrown, including when options is null or
		// ResetPassword is empty and nothing changes.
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
								key = "3";
								form = "CTM:People";
							}
							else
							{
								key = "1";
								form = "User";
							}
							// Run against the same form and id just before the write.
							checkIfExists(form,nativeIdentifier);
							formAllFields = new Hashtable<Integer, Value>();
							String statusKey = key;	
							formAllFields.put(7, new Value(statusKey));
							
								// Convert the entries in hashtable to an entry object. 
								Entry entry = new Entry();
				
								// Only field 7 goes into the entry, so setEntry changes no other
								// field.
								entry.put(7, (Value)formAllFields.get(7));
							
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
						}
						
			}
		return result;
	}

}
