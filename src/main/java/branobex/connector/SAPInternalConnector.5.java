/*
 * Applies a provisioning modify request to an existing SAP user account over a JCo connection. It
 * first reads the account's current state with getObject and records the current values of groups,
 * roles, profiles, licenses and the directly provisionable tables. It then fills the
 * BAPI_USER_CHANGE import structures and decides the productive password mode. Requested values
 * are merged into the current lists through buildSourceListToAssign, and the merged lists are
 * written into the user, role and profile assignment tables. The fields _isCUASystem,
 * _validLicence, _prodPasswordValue, _isCUASetEmpty and supportedProvisioningAttrMap are read here
 * and must be set before modify runs; supportedProvisioningAttrMap must be non-null.
 */
package branobex.connector;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.object.Attributes;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.Message;

/**
 * SAP Connector class to provide capabilities for SAP operations.
 *
 */
 
public class SAPInternalConnector extends AbstractConnector {   
    
    /** Logging object for this class */
    static Log log; 

    /** The attribute mapper for this connector */
    public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;

    /**
     * Chooses the central-user-administration path: roles come from getCUARolesWithDates, and role
     * and profile changes go to the local assignment functions instead of
     * BAPI_USER_ACTGROUPS_ASSIGN and BAPI_USER_PROFILES_ASSIGN.
     */
    public boolean _isCUASystem;
    /**
     * Must be true for a license request to reach setLicenseData; otherwise only setUCLASSX may
     * run, and only when _isCUASetEmpty is true.
     */
    public boolean _validLicence; 
    
    /**
     * Written to PRODUCTIVE_PWD whenever a password change is not treated as a reset.
     */
    public String _prodPasswordValue;
    
    /**
     * Lets setUCLASSX run for a license request even when the license is not valid or
     * checkLicenseExist returned nothing.
     */
    public boolean _isCUASetEmpty;
    
    /**
     * Overwritten by checkLicenseExist for every license attribute request, so it holds only the
     * result of the last one.
     */
    List<String> licenseList;
    
    /**
     * Maps the SAP tables of the direct provisionable attributes to the
     * values the account currently holds for them.
     */
    private Map<String, List<String>> supportedProvisioningAttrMap;
    
    /**
     * Modifies the SAP account named by the request's native identity.
     */
    public void modify(ProvisioningPlan.AbstractRequest accountReq)
            throws ObjectNotFoundException,  ConnectionFailedException,
            ConnectorException {
        // The check runs before connect, so a request without an identity never opens a
        // connection.
        if (Util.isNullOrEmpty(accountReq.getNativeIdentity())) {
            // The message key is passed as the exception text.
            throw new ConnectorException("MissingNativeIdentity");
        }
        
        // This single destination is reused for every function and helper call below.
        final JCoDestination destination = connect();
        {
        	// Any of these lists may stay null, depending on the CUA branch and on what getObject
        	// returned; the merge code below replaces empty lists with new ones before use.
        	List userGroupList = null; 
        	List roleList = null;
        	List profileList = null;
        	List locRoleList = null;
        	List locProfileList = null;
        	List roleDetailList = null;
        	List userLicenseList = null;
        	// These flags record which assignment functions receive a filled table, and only those
        	// functions are executed at the end.
        	boolean roleFound = false;
        	boolean profileFound = false;
        	boolean localRoleFound = false;
        	boolean localProfileFound = false;
        	boolean userGroupFound = false;
            // The result is attached to the request only when warnings were collected.
            final ProvisioningResult result = new ProvisioningResult();
            // Collects the role and profile deassignment warnings built near the end of the
            // method.
            List warnList = new ArrayList();
            
            /* helpful objects for Role and Role details retrieval */
        	Map roleType = new HashMap();
        	// The keys are preset to null, and the "Child Roles" entry is read back after
        	// getObject. If it stays null or empty, no child roles are removed from the role list.
        	roleType.put("Child Roles",null);
        	roleType.put("Roles",null);
        	
        	// The lookup uses the upper-cased identity. The CUA role lookup and the assignment
        	// functions below use the identity as given.
        	ResourceObject object = getObject("account", accountReq.getNativeIdentity().toUpperCase(), roleType);
        	// This is the current group list, which the requested groups are later merged into.
        	userGroupList = object.getStringList("User Groups");
        	// These are the current license values, which checkLicenseExist compares with the
        	// requested license.
        	userLicenseList = object.getStringList("Contractual User Type ID");
        	
        	/* initializing the provisionable parameters values */
        	supportedProvisioningAttrMap.put("PARAMETER1", object.getStringList("Parameters"));
        	// Each key is both an attribute key returned by getKeyFromValue and the name of a
        	// BAPI_USER_CHANGE table. Each value is the account's current list for that table,
        	// which the merge step builds on. Because the map is a field, these entries are
        	// replaced on every call.
        	supportedProvisioningAttrMap.put("ADDCOMREM", object.getStringList("Remote Communication List"));
        	supportedProvisioningAttrMap.put("ADDFAX", object.getStringList("Fax List"));
        	supportedProvisioningAttrMap.put("ADDPAG", object.getStringList("Pager SMS List"));
        	supportedProvisioningAttrMap.put("ADDPRT", object.getStringList("Printer List"));
        	supportedProvisioningAttrMap.put("ADDRFC", object.getStringList("Remote Function Call List"));
        	supportedProvisioningAttrMap.put("ADDRML", object.getStringList("Remote Mail List"));
        	supportedProvisioningAttrMap.put("ADDSMTP", object.getStringList("E-Mail List"));
        	supportedProvisioningAttrMap.put("ADDSSF", object.getStringList("Secure Store and Forward List"));
        	supportedProvisioningAttrMap.put("ADDTEL", object.getStringList("Telephone List"));
        	supportedProvisioningAttrMap.put("ADDTLX", object.getStringList("Telex List"));
        	supportedProvisioningAttrMap.put("ADDTTX", object.getStringList("Teletex List"));
        	supportedProvisioningAttrMap.put("ADDURI", object.getStringList("URL Homepage List"));
        	supportedProvisioningAttrMap.put("ADDX400", object.getStringList("X.400 List"));
        	
        	// Only one branch runs. In the CUA branch roleList, roleDetailList and profileList
        	// stay null, and in the other branch locRoleList and locProfileList stay null.
        	if (_isCUASystem) {
        		String id = accountReq.getNativeIdentity();
        		// In the CUA branch, roles are taken from the system through getCUARolesWithDates
        		// rather than from the fetched account object.
        		locRoleList = getCUARolesWithDates(destination, id);
        		locProfileList = object.getStringList("Profiles");
        	}
        	else if(!_isCUASystem) {
        		// roleList is used only for the duplicate check on role removal. roleDetailList is
        		// the list that is merged and sent.
        		roleList = object.getStringList("Roles");
        		roleDetailList = object.getStringList("Role Details");
        		List childRoles = (List)roleType.get("Child Roles");
        		// Child roles are removed only when both lists are non-empty, so the duplicate
        		// check sees just the roles that are not listed as child roles.
        		if(!Util.isEmpty(childRoles) && !Util.isEmpty(roleList)) {
        			roleList.removeAll(childRoles);
        		}
        		profileList = object.getStringList("Profiles");
            }
            // The user name is upper-cased for BAPI_USER_CHANGE, matching the lookup in getObject.
            final JCoFunction userData = getFunction(destination, "BAPI_USER_CHANGE");
            userData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity().toUpperCase());
            // With no attribute requests nothing is sent to SAP; only the warning handling below
            // runs, and its list is then empty.
            final List attrRequests = accountReq.getAttributeRequests();
            
            if (!Util.isEmpty(attrRequests)) {
                // building structures
                ListIterator attrIterator = attrRequests.listIterator();
                // Each data structure is paired with its X structure, which flags the fields that
                // change. A fresh iterator is taken before every builder so each one sees the
                // whole request list from the start.
                final JCoStructure logonData = getImportStructure(userData, "LOGONDATA", false);
                buildStructureFromAttributes(logonData, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure logonDataX = getImportStructure(userData, "LOGONDATAX", false);
                buildXStructureFromAttributes(logonDataX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure defaults = getImportStructure(userData, "DEFAULTS", false);
                buildStructureFromAttributes(defaults, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure defaultsX = getImportStructure(userData, "DEFAULTSX", false);
                buildXStructureFromAttributes(defaultsX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure addressData = getImportStructure(userData, "ADDRESS", false);
                buildStructureFromAttributes(addressData, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure addressDataX = getImportStructure(userData, "ADDRESSX", false);
                buildXStructureFromAttributes(addressDataX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure company = getImportStructure(userData, "COMPANY", false);
                buildStructureFromAttributes(company, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure companyX = getImportStructure(userData, "COMPANYX", false);
                buildXStructureFromAttributes(companyX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure snc = getImportStructure(userData, "SNC", false);
                buildStructureFromAttributes(snc, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure sncX = getImportStructure(userData, "SNCX", false);
                buildXStructureFromAttributes(sncX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure password = getImportStructure(userData, "PASSWORD", false);
                buildStructureFromAttributes(password, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure passwordX = getImportStructure(userData, "PASSWORDX", false);
                buildXStructureFromAttributes(passwordX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure refUser = getImportStructure(userData, "REF_USER", false);
                buildStructureFromAttributes(refUser, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure refUserX = getImportStructure(userData, "REF_USERX", false);
                buildXStructureFromAttributes(refUserX, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure alias = getImportStructure(userData, "ALIAS", false);
                buildStructureFromAttributes(alias, attrIterator);

                attrIterator = attrRequests.listIterator();
                final JCoStructure aliasX = getImportStructure(userData, "ALIASX", false);
                buildXStructureFromAttributes(aliasX, attrIterator);
                // The branch below depends on whether getImportString returns null for
                // PRODUCTIVE_PWD. In the null case only the unlock option is handled.
                final String prodPass = getImportString(userData, "PRODUCTIVE_PWD", false);
            	// When this option is true, a password change also unlocks the account.
            	boolean isUnlockOnChgPwd = getBooleanAttribute("unlockOnChangePassword");
                
                if (prodPass == null) {
                	attrIterator = attrRequests.listIterator();
                	while (attrIterator.hasNext()) {
                		final ProvisioningPlan.AttributeRequest attrReq = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                		if (null != attrReq) {
                			String attrName = attrReq.getName();
                			// The loop stops at the first password request, so unlockAccount runs
                			// at most once.
                			if (attrName.equals(ATTRIBUTE_MAPPER.getDisplayName("BAPIPWD"))) {
							/* Unlock the account on a password change when configured to do so. */
                				if (isUnlockOnChgPwd) {
                					unlockAccount(accountReq, destination);
								}
                				break;
                			}
                		}	
                	}
                } else { // (prodPass != null)
                	// Determine whether the changed password is set as productive or reset
                	attrIterator = attrRequests.listIterator();
                	// These flags are set from all requests before any decision is made, so the
                	// order of the password and SELF_REGISTER requests does not matter.
                	ProvisioningPlan.AttributeRequest attrReq = null;
                	boolean isPreExpire = false;
                	boolean isProdPwd = false;
                	boolean isChangePassword = false;
                	
                	while (attrIterator.hasNext()) {
                		attrReq = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                		if (null != attrReq) {
                			if (log.isDebugEnabled()) {
                				log.debug("inside attribute request change password for user " + accountReq.getNativeIdentity().toUpperCase());
                			}
							String attrName = attrReq.getName();
							Attributes attrAgrument = attrReq.getArguments();
                			// A password request counts as pre-expired only when its arguments
                			// contain preExpire with a value that reads "true", ignoring case.
                			if (attrName.equals(ATTRIBUTE_MAPPER.getDisplayName("BAPIPWD"))) {
                				if (log.isDebugEnabled()) {
                					log.debug("This is a Change password request");
                				}
								isChangePassword = true;
                				if (null != attrAgrument
                						&& attrAgrument.containsKey("preExpire")
                						&& attrAgrument.get("preExpire").toString()
                						.equalsIgnoreCase("true")) {
                					if (log.isDebugEnabled()) {
                						log.debug("Change password request sent by admin ,preExpire found " );
                					}
                					isPreExpire = true;
                				}
                			} else if (attrName.equals(ATTRIBUTE_MAPPER.getDisplayName("SELF_REGISTER"))
									&& attrReq.getValue().toString().equalsIgnoreCase("true")) {
								if (log.isDebugEnabled()) {
									log.debug("Change password request with productive flag value as true" );
                				}
                				isProdPwd = true;
                			}
                		}
					}
                	// PRODUCTIVE_PWD is changed only when a password request is present; otherwise
                	// the structures built above are sent unchanged.
                	if(isChangePassword){
                		String appConfigProdPassword = getStringAttribute("productivePasswordValue");
                		// A configured productivePasswordValue turns a pre-expired change into a
                		// productive one. For example, preExpire true with a non-empty setting
                		// gives productive mode. preExpire true with an empty setting and no
                		// SELF_REGISTER request gives reset mode. preExpire false always gives
                		// productive mode.
                		if (!Util.isEmpty(appConfigProdPassword) && isPreExpire) {
                			isProdPwd = true;
						}
						// While password change if admin has provided pre-expire as true and productive flag is not set then reset password set by admin
						if (isPreExpire && !isProdPwd) {
							if (log.isDebugEnabled()) {
								log.debug("Change password request of account " + accountReq.getNativeIdentity() + " with reset mode");
							}
						    // An empty PRODUCTIVE_PWD is the reset mode, which keeps the password
						    // set by the administrator.
						    userData.getImportParameterList().setValue("PRODUCTIVE_PWD", "");
                		}
                		else {
							if (log.isDebugEnabled()) {
								log.debug("Change password request with productive mode with value " + _prodPasswordValue);
                			}
							userData.getImportParameterList().setValue("PRODUCTIVE_PWD", _prodPasswordValue);
						}
						// The unlock runs after PRODUCTIVE_PWD is chosen and before any function
						// executes.
						if (isUnlockOnChgPwd) {
							unlockAccount(accountReq, destination);
						}
                	}
                
                }
				// Update values of direct provisionable parameters 
                attrIterator = attrRequests.listIterator();
                // setList is shared by every buildSourceListToAssign call in this method, for both
                // the parameter tables and the group, role and profile lists.
                ProvisioningPlan.AttributeRequest attr = null;
                String attrName = null;
                List sourceList = null;
                List setList = new ArrayList();
                while (attrIterator.hasNext()) {
                	attr = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                	// The display name is mapped back to its key so it can be compared with the
                	// license key and the table names used in supportedProvisioningAttrMap.
                	attrName = ATTRIBUTE_MAPPER.getKeyFromValue(attr.getName());
                	/* this is for license data */
                	if("Contractual User Type ID".equals(attrName)) {
                		// The result replaces the licenseList field and decides below whether
                		// license data is written.
                		licenseList = checkLicenseExist(destination, attr, userLicenseList);
                		if(_validLicence && !Util.isEmpty(licenseList)) {
                			// setLicenseData gets its own fresh iterator over all requests, so the
                			// loop's iterator position is not disturbed.
                			setLicenseData(licenseList, userData, ProvisioningPlan.ObjectOperation.Modify, destination, attrRequests.listIterator());
                			setUCLASSX(attrRequests, userData);                			
                		}
                		else if(_isCUASetEmpty) {
                			setUCLASSX(attrRequests, userData);                			
                		}
                	}
                	
                	/* this is for provisionable parameters */
                	if(supportedProvisioningAttrMap.containsKey(attrName)) {
	                   	Object attrVal = attr.getValue();
	                   	// A String value becomes a one-element list and a List is copied. Any
	                   	// other value type gives an empty list, and the attribute is skipped.
	                   	if(attrVal != null) {
	                        List attrValList = new ArrayList();
	                        if(attrVal instanceof String) {
	                            attrValList.add((String)attrVal);
	                        } else if(attrVal instanceof List) {
	                            attrValList.addAll((List)attrVal);
	                        }
	                        if (Util.size(attrValList) > 0) {
	                            // When the account has no current values, a new list is used. The
	                            // merge then works on that list, or on the stored current list
	                            // itself.
	                            sourceList = Util.isEmpty(supportedProvisioningAttrMap.get(attrName)) ? new ArrayList() : supportedProvisioningAttrMap.get(attrName);
	                            buildSourceListToAssign(sourceList, attrValList, attr, setList);
                        	}
	                    }
                	}
                }
                // A second pass writes each merged parameter or address list into its
                // BAPI_USER_CHANGE table.
                attrIterator = attrRequests.listIterator();
            	JCoTable table = null;
                while (attrIterator.hasNext()) {
                	attr = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                	attrName = ATTRIBUTE_MAPPER.getKeyFromValue(attr.getName());
                	if(supportedProvisioningAttrMap.containsKey(attrName)) {
                		table = getTable(userData, attrName);
                		// This uses the list that sourceList last pointed to in the loop above.
                		Iterator sourceListIterator = sourceList.iterator();
                		if(sourceList.iterator().hasNext()) {
                			buildTableFromAttributes(table, attrName, sourceListIterator);
                		}
                		else {
                			// When there is nothing to send, an empty String array is passed, so
                			// the table is still built for this attribute.
                			buildTableFromAttributeIterator(table, attrName, new String[0]);
                		}
                		if(!sourceList.isEmpty()) {
                			// Clearing empties the list that supportedProvisioningAttrMap may also
                			// hold, because sourceList can be that same list.
                			sourceList.clear();
	                    }
                		if("PARAMETER1".equals(attrName)) {
                			// Parameter changes are flagged on both the PARID and PARVA columns of
                			// PARAMETERX.
                			setColumnValue(userData, "PARAMETERX", "PARID");
                			setColumnValue(userData, "PARAMETERX", "PARVA");
                		}
                		else {
	                    	StringBuilder sb = new StringBuilder(attrName);
	                        // The ADDCOMX column name is the table name without its second
	                        // character. For example, "ADDFAX" becomes "ADFAX" and "ADDSMTP"
	                        // becomes "ADSMTP".
	                        sb.deleteCharAt(1);
	                    	setColumnValue(userData, "ADDCOMX", sb.toString());
                		}
                	}
                }
                // GROUPS belongs to BAPI_USER_CHANGE, so group changes are sent with the user
                // data. Roles and profiles each go to their own function.
                final JCoTable userGroups = getTable(userData, "GROUPS");
                final JCoFunction profileData = getFunction(destination, "BAPI_USER_PROFILES_ASSIGN");
                // Unlike BAPI_USER_CHANGE, the assignment functions receive the identity without
                // upper-casing.
                profileData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
                final JCoTable profiles = getTable(profileData, "PROFILES");
                final JCoFunction roleData = getFunction(destination, "BAPI_USER_ACTGROUPS_ASSIGN");
                roleData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
                final JCoTable roles = getTable(roleData, "ACTIVITYGROUPS");
                final JCoFunction locRoleData = getFunction(destination, "BAPI_USER_LOCACTGROUPS_ASSIGN");
                locRoleData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
                final JCoTable locRoles = getTable(locRoleData, "ACTIVITYGROUPS");
                final JCoFunction locProfileData = getFunction(destination, "BAPI_USER_LOCPROFILES_ASSIGN");
                locProfileData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
                final JCoTable locProfiles = getTable(locProfileData, "PROFILES"); 
                // This third pass merges requested groups, roles and profiles into the current
                // lists.
                attrIterator = attrRequests.listIterator();
                attr = null;
                attrName = null;
                sourceList = null;
    			// Each flag is set by the last removal request of its kind, and each produces at
    			// most one summary warning.
    			boolean roleWarnPresent = false;
    			boolean profileWarnPresent = false;
                while (attrIterator.hasNext()) {
                	attr = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                	attrName = attr.getName();
                	// Names are matched ignoring case. LocalRoles and LocalProfiles pass this
                	// check but match none of the branches below.
                	if ("User Groups".equalsIgnoreCase(attrName)
							|| "Roles".equalsIgnoreCase(attrName)
							|| "Profiles".equalsIgnoreCase(attrName)
							|| "LocalRoles".equalsIgnoreCase(attrName)
							|| "LocalProfiles".equalsIgnoreCase(attrName)) {
	                   	Object attrVal = attr.getValue();
	                   	if(attrVal != null) {
	                	   List attrValList = new ArrayList();
	                	   if(attrVal instanceof String) {
	                		   attrValList.add((String)attrVal);
	                	   } else if(attrVal instanceof List) {
	                			attrValList.addAll((List)attrVal);
	                		}
	                	   // An empty value list, such as a value of an unsupported type, leaves
	                	   // the current lists untouched.
	                	   if (Util.size(attrValList) > 0) {
	                		   if ("User Groups".equalsIgnoreCase(attrName)) {
	                			   if(Util.isEmpty(userGroupList)) {
	                				   userGroupList = new ArrayList();
	                			   }
	                			   // The requested groups are merged into the current group list.
	                			   sourceList = userGroupList;   
	                		   }
	                		   else if("Roles".equalsIgnoreCase(attrName)) {
	                			   // In CUA mode a removal replaces the contents of locRoleList in
	                			   // place with the list prepareRoleList returns, and the
	                			   // duplicate check then runs on the result. A Set instead
	                			   // replaces the requested values with that list before the
	                			   // merge.
	                			   if (_isCUASystem) {
	                				   ArrayList finalList = new ArrayList();
	                				   if(attr.getOp() == ProvisioningPlan.Operation.Remove) {
	                					   finalList.addAll(prepareRoleList(locRoleList, attrValList, ProvisioningPlan.Operation.Remove));
	                					   locRoleList.clear();
	                					   locRoleList.addAll(finalList);
	                					   roleWarnPresent = checkDuplicateRolesProfiles(attrVal, locRoleList, warnList, "Role");
	                				   }
	                				   else if(attr.getOp() == ProvisioningPlan.Operation.Set) {
	                					   finalList.addAll(prepareRoleList(locRoleList, attrValList, ProvisioningPlan.Operation.Set));
	                					   attrValList.clear();
	                					   attrValList.addAll(finalList);
	                				   }
	                				   if(Util.isEmpty(locRoleList)) {
	                					   locRoleList = new ArrayList();
	                				   }
	                				   sourceList = locRoleList;
	                			   }
	                			   else if (!_isCUASystem) {
	                				   ArrayList finalList = new ArrayList();
	                				   // Outside CUA mode a removal replaces roleDetailList with a
	                				   // new list built from prepareRoleList. The duplicate check
	                				   // uses roleList, which still holds the role list without
	                				   // child roles.
	                				   if(attr.getOp() == ProvisioningPlan.Operation.Remove) {
	                					   finalList.addAll(prepareRoleList(roleDetailList, attrValList, ProvisioningPlan.Operation.Remove));
	                					   roleDetailList = new ArrayList();
	                					   roleDetailList.addAll(finalList);
	                					   roleWarnPresent = checkDuplicateRolesProfiles(attrVal, roleList, warnList, "Role");
	                				   }
	                				   else if(attr.getOp() == ProvisioningPlan.Operation.Set) {
	                					   // For Set, the requested values are swapped for the
	                					   // prepared list, so the merge below works on that list
	                					   // instead of the raw request.
	                					   finalList.addAll(prepareRoleList(roleDetailList, attrValList, ProvisioningPlan.Operation.Set));
	                					   attrValList.clear();
	                					   attrValList.addAll(finalList);
	                				   }
	                				   if(Util.isEmpty(roleDetailList)) {
	                					   roleDetailList = new ArrayList();
	                				   }
	                				   sourceList = roleDetailList;   
	                		   	   }
	                			
	                		   }
	                		   else if("Profiles".equalsIgnoreCase(attrName)) {
	                			   // Profiles are merged as requested. The only extra step is a
	                			   // duplicate check on removal, which may raise the profile
	                			   // warning.
	                			   if (_isCUASystem) {
	                				   if(Util.isEmpty(locProfileList)) {
	                					   locProfileList = new ArrayList();
	                				   }
	                				   sourceList = locProfileList;   
	                				   if(attr.getOp() == ProvisioningPlan.Operation.Remove) {
	                					   profileWarnPresent = checkDuplicateRolesProfiles(attrVal, locProfileList, warnList, "Profile");
	                				   }
	                		   	   }
	                			   else if (!_isCUASystem) {
	                				   if(Util.isEmpty(profileList)) {
	                					   profileList = new ArrayList();
	                				   }
	                				   sourceList = profileList; 
	                				   if(attr.getOp() == ProvisioningPlan.Operation.Remove) {
	                					   profileWarnPresent = checkDuplicateRolesProfiles(attrVal, profileList, warnList, "Profile");
	                				   }
	                		   	   }
	                		   }
	                		   // This merges the requested values into the chosen current list
	                		   // according to the request operation, sharing setList with the
	                		   // earlier merges.
	                		   buildSourceListToAssign(sourceList, attrValList, attr, setList);
	                        // Resetting sourceList keeps the next request from reusing this list.
	                        sourceList = null;
	                	   }
	                   }
                   }
                	attrName = null;
                }
                // Each warning is built once from the identity, whatever the number of removal
                // requests behind it.
                if(profileWarnPresent) {
                	warnList.add(new Message("Profile deassignment to user " +  accountReq.getNativeIdentity() + " was not completely executed"));
    			}
    			if(roleWarnPresent) {
    				warnList.add(new Message("Role deassignment to user " +  accountReq.getNativeIdentity() + " not executed completely"));
    			}
                // The final pass picks the target table and merged list for each group, role or
                // profile request. It also records which assignment functions need to run.
                attrIterator = attrRequests.listIterator();
                attr = null;
                attrName = null;
                table = null;
                sourceList = null;
                while (attrIterator.hasNext()) {
                	attr = (ProvisioningPlan.AttributeRequest) attrIterator.next();
                	attrName = attr.getName();
                	if ("User Groups".equalsIgnoreCase(attrName)) {
                		userGroupFound = true;
                		table = userGroups;
                		sourceList = userGroupList;
                	}
                	else if("Roles".equalsIgnoreCase(attrName)) {
                		if (_isCUASystem) {
                			localRoleFound = true;
                			table = locRoles;
                			sourceList = locRoleList;
                		}
                		else if(!_isCUASystem) {
                			roleFound = true;
                			table = roles;
                			sourceList = roleDetailList;
                		}
                	}	
                	else if("Profiles".equalsIgnoreCase(attrName)) {
                		if (_isCUASystem) {
                			localProfileFound = true;
                			table = locProfiles;
                			sourceList = locProfileList;
                		}
                		else if(!_isCUASystem) {
                			profileFound = true;
                			table = profiles;
                			sourceList = profileList;
                		}
                	}
                	// Fill the user group, role or profile table
                	if(!Util.isEmpty(sourceList)) {
	                	Iterator sourceListIterator = sourceList.iterator();
						buildTableFromAttributes(table, attrName, sourceListIterator);
	                	if(!sourceList.isEmpty()) {
	                		sourceList.clear();
	                    }
	                	sourceList = null;
                	}
					attrName = null;
                }
                
                // Group changes are flagged in GROUPSX.USERGROUP, so BAPI_USER_CHANGE applies the
                // GROUPS table.
                if (userGroupFound) setColumnValue(userData,"GROUPSX", "USERGROUP");
                // BAPI_USER_CHANGE always runs first. The role, profile, local role and local
                // profile functions then follow in that order, each only if a matching request
                // filled its table.
                executeFunctionForTable(destination, userData, accountReq);
                if (roleFound) 	executeFunctionForTable(destination, roleData, accountReq);
                if (profileFound) executeFunctionForTable(destination, profileData, accountReq);
                if (localRoleFound) executeFunctionForTable(destination, locRoleData, accountReq);
                if (localProfileFound) executeFunctionForTable(destination, locProfileData, accountReq);
            }
            // Existing warnings on the request's result are kept. When there are any, that same
            // list object is extended with the new messages.
            if (!Util.isEmpty(warnList)) {
           	 java.util.List warningList = new ArrayList();
           	
           	 if (null != accountReq.getResult() && !Util.isEmpty(accountReq.getResult().getWarnings())){
           		warningList = accountReq.getResult().getWarnings();
           	 }
           	 
           	 Iterator it = warnList.iterator();
           	 while (it.hasNext()) {
           		 Message msg = (Message) it.next();
  		 		 warningList.add(msg);
           	 }
           	// The combined list goes to addWarning on a new result, which then replaces the
           	// request's existing result.
           	result.addWarning(warningList);
				accountReq.setResult(result);
       	}
        }
    }
}
