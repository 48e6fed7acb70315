/*
 * Provisions SAP user accounts from a ProvisioningPlan by turning each account request into calls
 * to SAP BAPI function modules over a JCo destination. provision walks every request in the plan,
 * hands it to handleObjectRequest, and writes a per-request ProvisioningResult back onto the
 * request. handleObjectRequest picks the operation and sends it to create, modify,
 * alterAccountStatus or unlockAccount, passing any failure to the SAP Direct exception handler.
 * The class keeps per-call state in instance fields. provision sets _selfService and
 * _prodPasswordValue, and handleObjectRequest sets _isCUASystem and _currOpType before the
 * operation methods read them. Which of these sets is used decides between the global BAPIs and
 * the local (LOC) BAPIs.
 */
package branobex.connector;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.sap.sapdirect.service.ISAPDirectExceptionHandlerService;
import branobex.object.Attributes;
import branobex.object.Identity;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.tools.Message;

/**
 * SAP Internal Connector
 *
 */
public class SAPInternalConnector extends AbstractConnector {
	
    /**
     * static log variable
     */
    static Log log;

    /**
     * Static SAPConnector.AttributeMapper variable which maps the SAP component
     * attributes to BranoBex Schema attributes.
     */
    public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;

    /**
     * Read again from the IsCUASystem attribute for every request in handleObjectRequest. In
     * create it decides whether roles and profiles go to the LOC assignment BAPIs and whether the
     * license is set in a separate BAPI_USER_CHANGE call after the user exists.
     */
    public boolean _isCUASystem;
    /**
     * Read in create on the non-CUA license path: when false, a create that carries a Contractual
     * User Type ID fails before any BAPI runs.
     */
    public boolean _validLicence;
    /**
     * Value written to the SELF_REGISTER import parameter of BAPI_USER_CREATE1 when a create asks
     * for self-registration. It is set at the start of each provision call.
     */
    public String _prodPasswordValue;
    
    /**
     * True when the plan's native identity matches a requester, meaning a user is acting on their
     * own account. Enable requests consult it when self-service enabling is turned off.
     */
    public boolean _selfService;

    /**
     * Collects the license entries returned by checkLicenseExist during create. For CUA systems it
     * is later handed to setLicenseData.
     */
    List<String> licenseList;
    
    /**
     * Receives every exception thrown inside the operation switch of handleObjectRequest, together
     * with the account name and the current operation type.
     */
    private ISAPDirectExceptionHandlerService sapDirectExceptionHandlerService;
    /**
     * Last operation type chosen in handleObjectRequest, passed to the exception handler so it
     * knows which kind of operation failed.
     */
    private ISAPDirectExceptionHandlerService.ExceptionOperationTypes _currOpType;
    
    /**
	 * Map which holds supported attributes for provisioning operations
	 */
    private Map<String, List<String>> supportedProvisioningAttrMap;


    /**
     * <p>
     * Method which provisions the account with the request present in
     * {@link ProvisioningPlan} and returns {@link ProvisioningResult}
     * with post information for each Account Request.
     * </p>
     *
     * @param  plan {@link ProvisioningPlan} containing provisioning request
     *         information.
     *
     * @return {@link ProvisioningResult} with provisioning request results
     *         information contain result for each Account Request provisioned.
     */
    public ProvisioningResult provision(ProvisioningPlan plan) throws ConnectorException, branobex.tools.GeneralException {
    	// Runs first, so whatever it sets is in place before any request in the plan is handled.
    	setisSAPUpgradedFeatureFlagValue();
        Attributes attributes = new Attributes();
        // The field lives on the instance, so it is cleared here; otherwise a self-service flag
        // found for an earlier plan would carry over into this one.
        _selfService = false;
        ProvisioningResult result = new ProvisioningResult();
        // The overall result only reports whether the plan as a whole was processed. Each
        // request's own outcome is attached to that request further down.
        result.setStatus(ProvisioningResult.STATUS_COMMITTED);

        if ( log.isDebugEnabled() ) {
            log.debug("Provisioning started.");
        }
        
        // A null plan is rejected with a GeneralException in the else branch instead of returning
        // a result.
        if (plan != null) {

            try {

                String prodPwdvalue = null;
                // Falls back to "X" when the productivePasswordValue application attribute is not
                // set. If it is set, that value is used as is.
                _prodPasswordValue =
                    ((prodPwdvalue = getStringAttribute("productivePasswordValue")) != null) ?
                        prodPwdvalue : "X";

                if ( log.isDebugEnabled() ) {
                    log.debug("Provisioning plan: ");
                    log.debug(getLoggingPlan(plan).toXml());
                }
                
                /* SAP Direct Self Service enhancement. 
                 * 
                 *  if the nativeIdentity matches a requester name, 
                 *  it indicates that it is a self service request.
                 *  
                 */
                
                List<Identity> requesters = plan.getRequesters();
                String nativeIdentity = plan.getNativeIdentity();
                
                // A request counts as self-service when the plan's native identity equals the name
                // of any non-null requester Identity. The loop stops at the first match.
                if (Util.isNotNullOrEmpty(nativeIdentity)) {
                	for (Identity reqtr : Util.iterate(requesters)) {
                		if (reqtr != null && nativeIdentity.equals(reqtr.getName())) {
                			_selfService = true;
                			break;
                		}
                	}
                	// The plan arguments are checked only when there are no requester Identities.
                	// In that case a "requester" argument equal to the native identity also marks
                	// the plan as self-service.
                	if (Util.isEmpty(requesters)) { 
                		attributes = plan.getArguments();    
                		if (!Util.isEmpty(attributes)) {
                			String requester = attributes.getString("requester");
                			if (Util.isNotNullOrEmpty(requester) && nativeIdentity.equals(requester)) {
                				_selfService = true;
                			}
                		}
                	}
                }
                
                List requests = plan.getAllRequests();

                // With an empty or null request list the loop is skipped and the committed overall
                // result is returned.
                if ( Util.size(requests) > 0 ) {

                    ProvisioningResult accountresult = null;

                    // Every request gets its own result. A failure in one request is recorded on
                    // that request and the loop goes on to the next.
                    for (ProvisioningPlan.AbstractRequest req : (List<ProvisioningPlan.AbstractRequest>)requests) {

                        try {

                            // Starts as committed. It only changes to failed in the catch block
                            // below.
                            accountresult = new ProvisioningResult();
                            accountresult.setStatus(ProvisioningResult.STATUS_COMMITTED);

                                handleObjectRequest(req);

                        }
                        catch (Exception e) {

                            accountresult.setStatus(ProvisioningResult.STATUS_FAILED);

                            if ( log.isErrorEnabled() ) {
                            	log.error("\nException occured in handling Object Request. ", e);
                            }
                            // Lets the retry logic look at the exception and adjust this request's
                            // result before the error text is added.
                            shouldRetry(e, null, accountresult);
                            if ( log.isErrorEnabled() ) {
                                log.error("Set status retry");
                            }
                            accountresult.addError(e.getMessage());

                            // req.setResult below replaces whatever result the request already
                            // carries. Warnings and errors recorded on it during
                            // handleObjectRequest are copied over first so they are not lost.
                            ProvisioningResult provisioningResult = req.getResult();

                            if (null != provisioningResult) {

                                /* Adding all warnings */
                                if (!Util.isEmpty(provisioningResult.getWarnings())) {
                                    for (Message m : provisioningResult.getWarnings()) {
                                        accountresult.addWarning(m.getMessage());
                                    }
                                }

                                /* Adding all errors */
                                if (!Util.isEmpty(provisioningResult.getErrors())) {
                                    for (Message m : provisioningResult.getErrors()) {
                                        accountresult.addError(m.getMessage());
                                    }
                                }
                            }

                            req.setResult(accountresult);
                            // A failed request skips the account read-back below.
                            continue;
                        }

                        // On success only warnings are carried over from the request's existing
                        // result. Its errors are not copied.
                        ProvisioningResult provisioningResult = req.getResult();

                        if (null != provisioningResult && !Util.isEmpty(provisioningResult.getWarnings())) {
                            for (Message warnMsg : provisioningResult.getWarnings()) {
                                accountresult.addWarning(warnMsg.getMessage());
                            }
                        }

                        // After a successful non-delete operation, the account or group is read
                        // back by its native identity and attached to the result. A deleted
                        // account has nothing left to read. Because this call sits outside the
                        // per-request try, an exception here goes to the outer catch and stops the
                        // remaining requests.
                        if (accountresult.getStatus().equals(ProvisioningResult.STATUS_COMMITTED) &&
                            ! req.getOp().equals(ProvisioningPlan.ObjectOperation.Delete)) {
                            String objectType = "account";
                            if ( req.isGroupRequest() ) {
                                objectType = "group";
                            }
                            accountresult.setObject(getObject(objectType, req.getNativeIdentity(), null));
                        }
                        /* Set result */
                        req.setResult(accountresult);

                    }
                }

                if ( log.isDebugEnabled() ) {
                    log.debug("Final Provisioning plan: ");
                    log.debug(getLoggingPlan(plan).toXml());
                }
            }
            catch (Exception e) {

                if ( log.isErrorEnabled() ) {
                	log.error("\nException occured in handling Object Request. ", e);
                }

                result.addError(e.getMessage());
                result.setStatus(ProvisioningResult.STATUS_FAILED);

            	// The error is wrapped in a GeneralException and thrown, so the caller gets the
            	// exception and not the failed result built just above.
            	throw new branobex.tools.GeneralException(e);

            }

            if ( log.isDebugEnabled() ) {
                log.debug("Provisioning completed.");
            }

            return (result);
        }
        else {
            throw new branobex.tools.GeneralException("No plan found for requested operation");
        }

    }

    /**
     * <p>
     * Method which parses the account request and performs Create, Modify,
     * Delete, Disable, Unlock and Enable of the account. 
     * This method is called from the provision method for all kinds of operation.
     * </p>
     * @param objectReq
     *            an {@link ProvisioningPlan.AbstractRequest} object.
     *
     * @throws Exception
     */
    private void handleObjectRequest(ProvisioningPlan.AbstractRequest objectReq) throws Exception {
      
        if ( log.isDebugEnabled() ) {
            log.debug("handleObjectRequest");
        }
        
        if (null != objectReq) {

        	// Read for each request, so the create path and the license handling follow the
        	// current IsCUASystem setting.
        	_isCUASystem = getBooleanAttribute("IsCUASystem");
        	ProvisioningPlan.ObjectOperation op = objectReq.getOp();
        	LoggerUtil.setOperation(op.toString());
        	
        	//Throw exception if UR/Profile being Created,Modified or Deleted in provisioning request.
        	if ((objectReq.isGroupRequest()
        			|| (Util.isNotNullOrEmpty(objectReq.getType()) && 
        					"group".equals(objectReq.getType())
        			)) 
        			&& 
        			(op.equals(ProvisioningPlan.ObjectOperation.Create)
        					|| op.equals(ProvisioningPlan.ObjectOperation.Modify) 
        					|| op.equals(ProvisioningPlan.ObjectOperation.Delete))) {
        		throw new ConnectorException(op.toString() + " operation NOT supported for SAP Roles and/or Profiles");
        	}

        	// Every exception from the switch, including the unknown-operation one, is handed to
        	// sapDirectExceptionHandlerService rather than thrown directly. What reaches provision
        	// depends on that handler.
        	try {
        		
	            switch (op) {
	
	                case Create:
	                	// The operation type is set before the work is done, so the handler at the
	                	// end of the method reports the operation that actually failed.
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.CREATE;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Create Request");
	                    }
	                    create(objectReq);
	                    break;
	
	                case Modify:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.MODIFY;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Update Request");
	                    }
	                    modify(objectReq);
	                    break;
	
	                case Delete:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.DELETE;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Delete Request");
	                    }
						// Delete is carried out through the shared status helper with
						// BAPI_USER_DELETE.
						alterAccountStatus(objectReq.getNativeIdentity(), "BAPI_USER_DELETE", objectReq);
	                    break;
	                    
	                case Enable:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.ENABLE;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Enable Request");
	                    }
	                    
	                    /*  SAP Direct Self Service enhancement. 
	                     */
	                    Boolean enableSelfService = getBooleanAttribute("enableSelfService");
	                    // When enableSelfService is on, every enable request unlocks the account.
	                    // When it is off, a self-service request is refused with the
	                    // sap_self_service_enable_error message, and any other request still
	                    // unlocks.
	                    if (enableSelfService) {
	                    	alterAccountStatus(objectReq.getNativeIdentity(), "BAPI_USER_UNLOCK", objectReq);
	                    } else {
	                    	if (_selfService) {
	                    		Message msg = new Message("sap_self_service_enable_error");
	                    		throw new ConnectorException(msg);                   		
	                    	} else {
	                    		alterAccountStatus(objectReq.getNativeIdentity(), "BAPI_USER_UNLOCK", objectReq);
	                    	}
	                    }
	                    
	                    // Attribute changes that come with an Enable, Disable or Unlock are
	                    // applied by modify after the status change, and only when there are any.
	                    if (!Util.isEmpty(objectReq.getAttributeRequests())) {
                            if ( log.isDebugEnabled() ) {
                                log.debug("Account Update Request");
                            }
                            modify(objectReq);
                        }
	                    
	                    break;
	
	                case Disable:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.DISABLE;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Disable Request");
	                    }
						alterAccountStatus(objectReq.getNativeIdentity(), "BAPI_USER_LOCK", objectReq);
	
	                    if (!Util.isEmpty(objectReq.getAttributeRequests())) {
                            if ( log.isDebugEnabled() ) {
                                log.debug("Account Update Request");
                            }
                            modify(objectReq);
                        }
	                    break;
	
	                case Unlock:
	                	_currOpType = ISAPDirectExceptionHandlerService.ExceptionOperationTypes.UNLOCK;
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Account Unlock Request");
	                    }
	                    
	                    // Unlock opens its own destination and passes it in, unlike Delete, Enable
	                    // and Disable, which go through alterAccountStatus with a BAPI name.
	                    JCoDestination destination = connect();
	                    unlockAccount(objectReq, destination);
	                    
	                    if (!Util.isEmpty(objectReq.getAttributeRequests())) {
                            if ( log.isDebugEnabled() ) {
                                log.debug("Account Update Request");
                            }
                            modify(objectReq);
                        }
	                    
	                    break;
	                    
	                default:
	                    if ( log.isDebugEnabled() ) {
	                        log.debug("Unknown operation");
	                    }
	                    // Any other operation type ends up here. The exception is then caught at
	                    // the end of the method and sent to the handler.
	                    throw new ConnectorException("Cannot determine operation");
	            } 
        	} catch (Exception exception) {
        		// The request's native identity and the operation type chosen above go with the
        		// exception, so the handler can tell which account and which operation failed.
        		sapDirectExceptionHandlerService.handleException(exception, objectReq.getNativeIdentity(), _currOpType);
        	}

        }
    }
    
    /**
	 * @ignore
	 * Method which creates an account by setting all attributes as part of AccountRequest in the SAP System to which connector
	 * is connected. 
	 * 
	 * @param accountReq
	 *            An {@link ProvisioningPlan.AbstractRequest} containing details about the account.
	 */
    public void create(final ProvisioningPlan.AbstractRequest accountReq) throws
    ObjectNotFoundException, ConnectionFailedException, ConnectorException {
		
    	String username = accountReq.getNativeIdentity();
		// A create cannot go ahead without a user name, so this check runs before any connection
		// is opened.
		if(Util.isNullOrEmpty(username)) {
			throw new ConnectorException("MissingNativeIdentity");
		}

		JCoDestination destination = connect();
        boolean setCUALicFromCreate = false;
        
        JCoFunction userData = getFunction(destination, "BAPI_USER_CREATE1");
        // User names are cut to 12 characters and uppercased, and the request's native identity is
        // overwritten. For example, "abcdefghijklmnop" becomes "ABCDEFGHIJKL". Every later BAPI
        // call in this method, and the object read-back in provision, uses the shortened name.
        if(username.length()>12)
        	username = username.substring(0,12);
        accountReq.setNativeIdentity(username.toUpperCase());
        userData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());

        List attrRequests = accountReq.getAttributeRequests();
        if (!Util.isEmpty(attrRequests)) {

	        // Each structure gets a fresh iterator over the same attribute requests.
	        // buildStructureFromAttributes walks an iterator to the end, so reusing one would
	        // leave the next structure with nothing to read.
	        ListIterator<ProvisioningPlan.AttributeRequest> attrIterator = attrRequests.listIterator();
	        //populate LOGONDATA struct
			JCoStructure logonData = getImportStructure(userData, "LOGONDATA", false);
	        buildStructureFromAttributes(logonData, attrIterator);

		attrIterator = attrRequests.listIterator();
        JCoStructure password = getImportStructure(userData, "PASSWORD", false);
		buildStructureFromAttributes(password, attrIterator);

		attrIterator = attrRequests.listIterator();
		JCoStructure defaults = getImportStructure(userData, "DEFAULTS", false);
		buildStructureFromAttributes(defaults, attrIterator);

		attrIterator = attrRequests.listIterator();
		JCoStructure addressData = getImportStructure(userData, "ADDRESS", false);
		buildStructureFromAttributes(addressData, attrIterator);

		attrIterator = attrRequests.listIterator();		
		JCoStructure company = getImportStructure(userData, "COMPANY", false);  
		buildStructureFromAttributes(company, attrIterator);
		
		attrIterator = attrRequests.listIterator();		
		JCoStructure snc = getImportStructure(userData, "SNC", false);
		buildStructureFromAttributes(snc, attrIterator);
		
		attrIterator = attrRequests.listIterator();		
		JCoStructure refUser = getImportStructure(userData, "REF_USER", false);
		buildStructureFromAttributes(refUser, attrIterator);
		
		attrIterator = attrRequests.listIterator();		
		JCoStructure alias = getImportStructure(userData, "ALIAS", false);
		buildStructureFromAttributes(alias, attrIterator);
		
		
		// The SELF_REGISTER parameter is only filled when the function has it. The first attribute
		// request whose name matches the mapped SELF_REGISTER display name and whose value reads
		// "true" (ignoring case) sets it to _prodPasswordValue.
		String selfRegister = getImportString(userData, "SELF_REGISTER", false);
		if (selfRegister != null) {
			attrIterator = attrRequests.listIterator();
			ProvisioningPlan.AttributeRequest attrReq = null;
			while(attrIterator.hasNext()) {
				attrReq = attrIterator.next();
				if(null != attrReq && attrReq.getName().equals(ATTRIBUTE_MAPPER.getDisplayName("SELF_REGISTER"))) {
					if (attrReq.getValue().toString().equalsIgnoreCase("true")) {
						if ( log.isDebugEnabled() ) {
							log.debug("Create user request with password productive mode with value "+_prodPasswordValue);
						}
						userData.getImportParameterList().setValue("SELF_REGISTER", _prodPasswordValue);
						break;
					} 
				}
			}
		}

		String attrName = null;
		attrIterator = attrRequests.listIterator();
		while(attrIterator.hasNext()) {

			ProvisioningPlan.AttributeRequest attr = attrIterator.next();
			// Attribute names arrive as display names and are turned back into SAP keys through
			// ATTRIBUTE_MAPPER. The checks below compare against those keys.
			attrName = attr.getName();

			/*
			 * User class is mapped to the UCLASS structure and the same is used to set user class in case of
			 * non-CUA enabled systems. For CUA systems the license is set after the user is created.
			 */
			attrName = ATTRIBUTE_MAPPER.getKeyFromValue(attrName);
			// License handling runs only for the Contractual User Type ID key. Any license entries
			// found are added to licenseList.
			if("Contractual User Type ID".equals(attrName)){
                            if(!Util.isEmpty(checkLicenseExist(destination, attr, null))){
                                licenseList.addAll(checkLicenseExist(destination, attr, null));
                            }
                            // On a CUA system the license is only noted here and applied after the
                            // user exists. On other systems it goes into the UCLASS structure of
                            // the create call itself.
                            if (_isCUASystem) {
					setCUALicFromCreate = true;
				} else {
                                    if ( log.isDebugEnabled() ) {
                                        log.debug("set license NON_CUA from create");
                                    }
                                    accountReq.getAttributeRequests("Contractual User Type ID");
                                    // When _validLicence is false the create stops here, before
                                    // BAPI_USER_CREATE1 is executed.
                                    if (!_validLicence) {
                                        throw new ConnectorException("Provided license name is not active or valid one.");
                                    }
                                    JCoStructure uclass = getImportStructure(userData, "UCLASS", false);
                                    buildStructureFromAttributes(uclass, attrRequests.listIterator());
                                }
			}
			/*
			 * Attributes listed in supportedProvisioningAttrMap are set to the table of the same name.
			 */
			if (supportedProvisioningAttrMap.containsKey(attrName)) {
				Object attrVal = attr.getValue();
				if (null != attrVal) {
					List attrValList = new ArrayList();
					if (attrVal instanceof String) {
						attrValList.add((String) attrVal);
					} else if (attrVal instanceof List) {
						attrValList.addAll((List) attrVal);
					}

					if (Util.size(attrValList) > 0) {
						JCoTable table = getTable(userData, attrName);
						Iterator listIterator = attrValList.iterator();
						buildTableFromAttributes(table, attrName, listIterator);
					}
				}
			}
			attrName = null;
		}

		// The GROUPS table belongs to the create function itself, so user groups are sent together
		// with BAPI_USER_CREATE1.
		JCoTable userGroups = getTable(userData, "GROUPS");

		// Global and local assignment functions are both prepared up front for the new user name.
		// Later, only the pair that matches _isCUASystem is executed.
		JCoFunction profileData = getFunction(destination, "BAPI_USER_PROFILES_ASSIGN");
		profileData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
		JCoTable profiles = getTable(profileData, "PROFILES");

		JCoFunction roleData = getFunction(destination, "BAPI_USER_ACTGROUPS_ASSIGN");
		roleData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
		JCoTable roles = getTable(roleData, "ACTIVITYGROUPS");

		JCoFunction locProfileData = getFunction(destination, "BAPI_USER_LOCPROFILES_ASSIGN");
		locProfileData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
		JCoTable locProfiles = getTable(locProfileData, "PROFILES");

		JCoFunction locRoleData = getFunction(destination, "BAPI_USER_LOCACTGROUPS_ASSIGN");
		locRoleData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity());
		JCoTable locRoles = getTable(locRoleData, "ACTIVITYGROUPS");



		attrIterator = attrRequests.listIterator();
		JCoTable table = null;
		while(attrIterator.hasNext()) {

			ProvisioningPlan.AttributeRequest attr = attrIterator.next();
			attrName = attr.getName();

			// Only User Groups, Roles, Profiles, LocalRoles and LocalProfiles are handled by this
			// second pass. The names are compared ignoring case and are not run through the
			// mapper.
			if ("User Groups".equalsIgnoreCase(attrName) || "Roles".equalsIgnoreCase(attrName) ||
					"Profiles".equalsIgnoreCase(attrName) || "LocalRoles".equalsIgnoreCase(attrName) ||
					"LocalProfiles".equalsIgnoreCase(attrName)) {
				Object attrVal = attr.getValue();
				if (null != attrVal) {
					List attrValList = new ArrayList();
					if (attrVal instanceof String) {
						attrValList.add((String) attrVal);
					} else if (attrVal instanceof List) {
						attrValList.addAll((List)attrVal);
					}

					if (Util.size(attrValList) > 0) {
						if ("User Groups".equalsIgnoreCase(attrName)) {
							table = userGroups;
						} else if ("Roles".equalsIgnoreCase(attrName)) {
							// Replace the requested role values with their values including dates
							List requestedRoleWithDateValues = new ArrayList();
							// The requested role values are swapped for the values handleRoleDates
							// returns, which include validity dates, before the rows are built.
							requestedRoleWithDateValues = handleRoleDates(attr, attrValList);
							attrValList.clear();
							attrValList.addAll(requestedRoleWithDateValues);
							//table handler
							if (_isCUASystem) {
								table = locRoles;
							} else if (!_isCUASystem) {
								table = roles;
							}
						} else if ("Profiles".equalsIgnoreCase(attrName)) {
							if (_isCUASystem) {
								table = locProfiles;
							} else if (!_isCUASystem) {
								table = profiles;
							}
						}
						Iterator listIterator = attrValList.iterator();
						buildTableFromAttributes(table, attrName, listIterator);
					}
				}
			}
			attrName = null;
		}

		/**
		 * execute user creation
		 */
		executeFunctionForTable(destination, userData, accountReq);
		
		if (!_isCUASystem) {
			if (roles.getNumRows() >= 1) {
				executeFunctionForTable(destination, roleData, accountReq);
			}
			if (profiles.getNumRows() >= 1) {
				executeFunctionForTable(destination, profileData, accountReq);
			}
		} else if (_isCUASystem) {
			if (locRoles.getNumRows() >= 1) {
				executeFunctionForTable(destination, locRoleData, accountReq);
			}
			if (locProfiles.getNumRows() >= 1) {
				executeFunctionForTable(destination, locProfileData, accountReq);
			}

			/**
			 * Set license for CUA system using BAPI_USER_CHANGE
			 */
			if(setCUALicFromCreate){
			
				userData = getFunction(destination, "BAPI_USER_CHANGE");
				userData.getImportParameterList().setValue("USERNAME", accountReq.getNativeIdentity().toUpperCase());
				accountReq.getAttributeRequest("Contractual User Type ID");
				List<ProvisioningPlan.AttributeRequest> attrReqs = (List<ProvisioningPlan.AttributeRequest>) accountReq.getAttributeRequests("Contractual User Type ID");
				setLicenseData(licenseList,userData,ProvisioningPlan.ObjectOperation.Modify, destination,attrReqs.listIterator());
				
				setUCLASSX(attrRequests, userData);
				executeFunctionForTable(destination, userData, accountReq);
			}
     }
    }
	}
    
	/**
	 * @ignore
	 * Method which returns the list of SAP assigned active CUA roles with start and end dates.
	 * 
	 * @param destination
	 *           {@link JCoDestination} to read from.
	 * @param id
	 *           the SAP UserID
	 * @return list of assigned CUA roles with start and end dates.
	 *
	 *
	 * @throws ConnectorException
	 *             on SAP errors
	 */

	private List<String> getCUARolesWithDates(JCoDestination destination, String id) throws ConnectorException {

		// The table is read only after BAPI_USER_LOCACTGROUPS_READ has run, so it holds the roles
		// SAP currently returns for the user.
		JCoFunction localRolesRead = getFunction(destination, "BAPI_USER_LOCACTGROUPS_READ");
		localRolesRead.getImportParameterList().setValue("USERNAME", id);
		executeFunction(destination,localRolesRead);
		JCoTable table = getTable(localRolesRead, "ACTIVITYGROUPS");
		List locRoleList = new ArrayList();
		int rows = table.getNumRows();
		for(int i=0; i<rows; i++) {
			table.setRow(i);
			// Rows with a non-empty ORG_FLAG are skipped. Only rows where that flag is empty end
			// up in the list.
			String assignmentType = Util.getString(table.getString("ORG_FLAG"));
			if(Util.isNullOrEmpty(assignmentType)) {
				String subSystem = Util.getString(table.getString("SUBSYSTEM"));
				String roleName = Util.getString(table.getString("AGR_NAME"));
				String startDate = Util.getString(table.getString("FROM_DAT"));
				String toDate = Util.getString(table.getString("TO_DAT"));
				// Each entry joins subsystem, role, start and end date with backslashes. For
				// example, subsystem S1, role R1, FROM_DAT f and TO_DAT t give "S1\R1\f\t".
				locRoleList.add(subSystem+"\\"+roleName+"\\"+startDate+"\\"+toDate);
			}

		} 
		return locRoleList;

	}
}
