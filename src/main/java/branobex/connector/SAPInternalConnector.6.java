/*
 * Maps SAP user-provisioning requests onto JCo function parameters for both CUA and non-CUA
 * systems. Contractual license values are checked in checkLicenseExist, which splits CUA values
 * into system and name, looks each name up in _licenseMap through checkLicenseIsActive, and
 * collects IDs through updateLicIdData. The resulting ID list is later written by setLicenseData
 * into the UCLASSSYS table or UCLASS structure. The instance flags _isCUASystem, _validLicence and
 * _isCUASetEmpty are shared by these methods and steer their branches, so they must be set before
 * the checks run. Role lists, duplicate-removal warnings and password-change unlocking are also
 * handled here.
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
import org.apache.commons.logging.LogFactory;
import branobex.object.Attributes;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.tools.Message;

public class SAPInternalConnector extends AbstractConnector {
	
	static Log log = LogFactory.getLog(SAPInternalConnector.class);
	/**
	 * Chooses between the CUA format "system\value" and the plain non-CUA format in license and
	 * role handling.
	 */
	public boolean _isCUASystem = false;
	/**
	 * Cleared when a license lookup fails and set when a Set request carries an empty license
	 * value.
	 */
	public boolean _validLicence = false;
	// set when a CUA Set request carries an empty license value
	public boolean _isCUASetEmpty=false;
	/**
	 * Keyed by license ID; checkLicenseIsActive compares each entry's value against the plan value
	 * and returns the matching key.
	 */
	private HashMap<String, String> _licenseMap = new HashMap<String, String>();
	List<String> licenseList;
	
	@Traceable
	public boolean checkDuplicateRolesProfiles(Object attributeList,
			List<String> roleProfileList, List<Message> warnList,
			String attributeName) {

		List<String> attributeValueList = new ArrayList<String>();
		boolean alreadyRemoved = false;
		boolean roleProfilePresent = false;
		StringBuffer removedRolesProfiles = new StringBuffer();

		if (Util.isEmpty(roleProfileList)) {
			roleProfileList = new ArrayList<String>();
		}

		// A single String value is wrapped so that the loop below handles one value and a list the
		// same way.
		if (attributeList instanceof String) {
			attributeValueList.add(attributeList.toString());
		} else {
			attributeValueList = (List) attributeList;
		}

		for (String attributeValue : attributeValueList) {

			if (!roleProfileList.contains(attributeValue)) {
				alreadyRemoved = true;
				if (Util.isNullOrEmpty(removedRolesProfiles.toString())) {
					removedRolesProfiles.append(attributeValue);
				} else {
					removedRolesProfiles.append(",").append(attributeValue);
				}

			}
		}

		if (alreadyRemoved) {
			log.warn(attributeName + " " + removedRolesProfiles.toString()
					+ " is already removed");
			warnList
					.add(new Message(attributeName + " "
							+ removedRolesProfiles.toString()
							+ " is already removed", new Object[] {}));
			// roleProfilePresent is always false here, so this flips it to true.
			roleProfilePresent = !roleProfilePresent;
		}
		return roleProfilePresent;
	}

	/**
	 * @description : sets UCLASSX stucture for cua and non-cua at the time of modify operation
	 * @param attrRequests
	 * @param userData
	 * @throws ConnectorException
	 */
	@Traceable
	public void setUCLASSX(List<AttributeRequest> attrRequests, 
			JCoFunction userData) throws ConnectorException {
				// UCLASSX is filled from every attribute request, whatever their names.
				JCoStructure licenseName = getImportStructure(userData, "UCLASSX", false);
				buildStructureFromAttributes(licenseName, attrRequests.listIterator());
				if (log.isDebugEnabled())
					log.debug("Set value for UCLASSX stucture for cua and non-cua at the time of modify operation");
	}
	/**
	 * @description: If license is present in plan and the operation is Modify, sets the license data
	 * @param licenseList
	 * @param userData
	 * @param operation
	 * @param destination
	 * @param attrIterator
	 * @throws ConnectorException
	 */
	@Traceable
	private void setLicenseData(List<String> licenseList,
			JCoFunction userData, ObjectOperation operation, JCoDestination destination,
			ListIterator<AttributeRequest> attrIterator) throws ConnectorException {
		// Non-Modify operations and an empty or null list leave userData untouched.
		if (!Util.isEmpty(licenseList)) {
			if (operation == ObjectOperation.Modify)
				setLicenseFromModify(licenseList, userData, attrIterator);

		}
	}

	/**
	 * @description : Checks the licenseId is present in plan and validate the License.
	 * 				  And returns the license IDs, or null if a license is invalid
	 * @param destination
	 * @param attr
	 * @param userLicenseList
	 * @return
	 * @throws ConnectorException
	 */
	@Traceable
	private List<String> checkLicenseExist(JCoDestination destination,
			AttributeRequest attr, List<String> userLicenseList)
			throws ConnectorException {
		if (log.isDebugEnabled())
			log.debug("Into checkLicenseExist");
		List<String> licenseList = new ArrayList<String>();
		List<String> licenseIDList = new ArrayList<String>();
		List<String> systemNameList = new ArrayList<String>();
		String[] tokenizedAttrEntry = null;
		String systemName = null;
		String licenseID = null;
		ProvisioningResult licenseReqresult = new ProvisioningResult();
		licenseReqresult.setStatus("committed");
		StringBuffer error;
		// Runs once per call, before any value is checked.
		populateActiveLicenses(destination);
		Object attrVal = attr.getValue();
		if (attrVal != null) {
			if (attrVal instanceof String) {
				licenseList.add((String) attrVal);
			} else if (attrVal instanceof List) {
				// Values of any other type are ignored, so an empty list is returned.
				licenseList.addAll((List<String>) attrVal);
			}

			for (String licenseVal : licenseList) {
				error = new StringBuffer();
				// An empty CUA value never reaches checkCUALicenseValid, so it cannot produce a
				// format error.
				if (_isCUASystem) {
					if (!Util.isEmpty(licenseVal)) {
						tokenizedAttrEntry = checkCUALicenseValid(licenseVal,
								systemNameList, error);
						if (Util.isEmpty(error.toString())) {
							String licenseName = tokenizedAttrEntry[1];
							systemName = tokenizedAttrEntry[0];
							licenseID = checkLicenseIsActive(licenseName, error);
						}
					}
					// empty license value on a CUA Set: return the list collected so far
					else{
						if(attr.getOperation() == Operation.Set) {
							// The flag is an instance field and is never reset in this method, so
							// it stays true for later calls on the same instance.
							_isCUASetEmpty = true;
							return licenseIDList;
						}
					}
				} else {
					if (log.isDebugEnabled())
						log.debug("licenseList for provisioning " + licenseList);
					// The check runs inside the loop, so a non-CUA request with two or more values
					// throws on the first pass before any lookup.
					if (licenseList.size() > 1) { 
						throw new ConnectorException(
								"Assigning multiple contractual license id is not allowed");
					}
					licenseID = checkLicenseIsActive(licenseVal, error);
				}
				// Runs even when the lookup failed, because an empty value on a Set is turned back
				// into a valid blank entry there.
				updateLicIdData(systemName, attr, userLicenseList, licenseVal,
						licenseIDList, licenseID, error);

				if (!Util.isEmpty(error.toString())) {
					licenseReqresult.setStatus("failed");
					licenseReqresult.addError(error.toString());
					attr.setResult(licenseReqresult);
					if (log.isErrorEnabled())
						log.error(error);
					licenseIDList = null;
					break;
				}
			}
		}
		return licenseIDList;
	}
	/**
	 * @description : checks the given licenseValue is active
	 * @param licenseValue
	 * @param error
	 * @return null if license id invalid
	 * @throws ConnectorException
	 */
	@Traceable
	private String checkLicenseIsActive(String licenseValue, StringBuffer error) throws ConnectorException {
		if (log.isDebugEnabled())
			log.debug("check the License Id is invalid or inactive");
		String licenseID = null;
		if (!Util.isEmpty(licenseValue)) {
			Iterator it = _licenseMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				String key = (String) pair.getValue();
				if (key.equals(licenseValue)) {
					licenseID = (String) pair.getKey();
					break;
				}
			}
		}
		if (Util.isNullOrEmpty(licenseID)) {
			error.append("Contractual User Type ID '" + licenseValue
					+ "' is inactive or invalid");
			_validLicence = false;
		}
		return licenseID;
	}
	
	/**
	 * @param systemName
	 * @param attr
	 * @param userLicenseList
	 * @param licenseValue
	 * @param licenseIDList
	 * @param licenseID 
	 * @param error
	 * @throws ConnectorException
	 */
	@Traceable
	private void updateLicIdData(String systemName, AttributeRequest attr,
			List<String> userLicenseList, String licenseValue,
			List<String> licenseIDList, String licenseID, StringBuffer error)
			throws ConnectorException {
		if (Util.isNotNullOrEmpty(licenseID)) {
			// On Remove the license must already be assigned; when it is, the ID is replaced by a
			// single space, so a blank entry is sent rather than the ID itself. An empty
			// userLicenseList skips this check.
			if (attr.getOperation() == Operation.Remove
					&& !Util.isEmpty(userLicenseList)) {
				if (!userLicenseList.contains(licenseValue)) {
					error.append("License '" + licenseValue + "' is not assigned to user");
				} else {
					licenseID = " ";
				}
			}
			if (_isCUASystem) {
				licenseIDList.add(systemName + "\\" + licenseID);
			} else
				licenseIDList.add(licenseID);
		} else if (attr.getOperation() == Operation.Set && Util.isEmpty(licenseValue)) {
				licenseID = " ";
				licenseIDList.add(licenseID);
				error.setLength(0);
				_validLicence = true;
		}
	}
	/**
	 * @description : checks the CUA license value validation on format
	 * @param licenseVal
	 * @param systemNameList
	 * @param error
	 * @return String array of systemName and license name
	 * @throws ConnectorException
	 */
	@Traceable
	private String[] checkCUALicenseValid(String licenseVal,
			List<String> systemNameList, StringBuffer error)
			throws ConnectorException {
		if (log.isDebugEnabled())
			log.debug("check the License Id format for CUA system");
		String[] tokenizedAttrEntry = null;
		tokenizedAttrEntry = SplitUsingTokenizer(licenseVal, "\\");

		if (tokenizedAttrEntry.length == 2) {
			String systemName = tokenizedAttrEntry[0];
			// The first system name is recorded; a later value for that same system throws instead
			// of adding an error.
			if (Util.isEmpty(systemNameList)) {
				systemNameList.add(systemName);
			}
			else if(systemNameList.contains(systemName)){
				throw new ConnectorException("Assigning multiple contractual license id is not allowed for same system");
			}
				
		} else {
			error.append("Invalid License Format: " + licenseVal
					+ " . Format should be systemName/License Name.");
		}
		return tokenizedAttrEntry;
	}
	/**
	 * @description : sets UCLASSSYS table for CUA system and UCLASS stucture for NON_CUA system
	 * @param licenseList
	 * @param userData
	 * @param attrIterator
	 * @throws ConnectorException
	 */
	@Traceable
	private void setLicenseFromModify(List<String> licenseList,
			JCoFunction userData, ListIterator<AttributeRequest> attrIterator)
			throws ConnectorException {
		JCoTable table = null;
		if (_isCUASystem) {
			table = getTable(userData, "UCLASSSYS");
			buildTableFromAttributes(table, "UCLASSSYS", licenseList.iterator());
			if (log.isDebugEnabled())
				log.debug("Set license data id from attribute request in UCLASSSYS table");
		} else {
			if (log.isDebugEnabled())
				log.debug("modify license NON_CUA");
			JCoStructure uclass = getImportStructure(userData, "UCLASS", false);
			buildStructureFromAttributes(uclass, attrIterator);
		}
	}
	/**
	 * @description : method is called when password change and account is locked
	 * 				  if account is locked by wrong logon attempts then unlock it.
	 * @param objectReq
	 * @param destination
	 * @throws ConnectorException
	 */
	@Traceable
	private void unlockAccount(AbstractRequest objectReq, JCoDestination destination) throws ConnectorException {
		try {
			JCoFunction getDetail = getFunction(destination,
					"BAPI_USER_GET_DETAIL");
			getDetail.getImportParameterList().setValue("USERNAME",
					objectReq.getNativeIdentity());
			executeFunctionForTable(destination, getDetail, null);
			JCoStructure isLocked = getStructure(getDetail,
					"ISLOCKED", false);
			if (isLocked != null) {
				Attributes lockedAttrs = buildAttributesFromStructure(isLocked);
				if (lockedAttrs != null) {
					String wrongLogonAttemptLock = lockedAttrs
							.getString("WRNG_LOGON");
					String local = lockedAttrs.getString("LOCAL_LOCK");
					String global = lockedAttrs.getString("GLOB_LOCK");
					// The null-safe compare lets a missing WRNG_LOGON value pass without error;
					// only "L" triggers the unlock.
					if (Util.nullSafeCompareTo("L",
							wrongLogonAttemptLock) == 0) {
						log.info("Account " + objectReq.getNativeIdentity()
								+ " is locked by wrong password attempt.");
						alterAccountStatus(objectReq.getNativeIdentity(),
								"BAPI_USER_UNLOCK", objectReq);
						// restore a local or global lock that the unlock removed
						if ("L".equals(local)
								|| "L".equals(global)) {
							alterAccountStatus(objectReq.getNativeIdentity(),
									"BAPI_USER_LOCK", objectReq);
						}
					}
				}
			}

		} catch (ConnectorException e) {
			if (log.isErrorEnabled())
				log.error("ConnectorException occured while unlock account on change password:- "
						+ e.getMessage());
			throw e;
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("Exception occured while unlock account on change password:- "
						+ e.getMessage());
			throw new ConnectorException(e);
		}
	}

	/**
	 * @description : This method is used to preparing role list based on operation(remove/set)
	 * @param locRoleListWithDates
	 * @param attributeValueList
	 * @param op
	 * @return
	 */
	@Traceable
	public ArrayList<String> prepareRoleList(List<String> locRoleListWithDates, List<String> attributeValueList, Operation op) {
			ArrayList<String> finalList = new ArrayList<String>();
			ArrayList<String> locRoleListWithoutDates = new ArrayList<String>();
			Map<String,String> roleMap = new HashMap<String,String>();
		if ( ! Util.isEmpty(locRoleListWithDates)){
			int locRoleListSize = locRoleListWithDates.size();
			for (int index = 0; index < locRoleListSize; index++) {
				String roleWithDates = locRoleListWithDates.get(index);
				String roleWithoutDates = null;
				if (Util.isNotNullOrEmpty(roleWithDates)) {
					if (_isCUASystem) {
						// The regex "\\\\" matches one backslash; the first two tokens rebuild
						// "system\role" and drop any trailing date parts.
						String[] items = roleWithDates.split("\\\\");
						if (!Util.isEmpty(items)) {
							roleWithoutDates = items[0] + "\\"+ items[1];
						}
					} else if (!_isCUASystem) {
						// Non-CUA entries keep only the text before the first "#".
						String[] items = roleWithDates.split("#");
						if (!Util.isEmpty(items)) {
							roleWithoutDates = items[0];
						}
					}
					// A role not named in the request is kept with its dates; all other entries
					// are stored stripped, with roleMap remembering their dated form.
					if ((op == Operation.Remove)
							&& !attributeValueList
									.contains(roleWithoutDates)) {
						finalList.add(roleWithDates);
					}
					else{
						locRoleListWithoutDates.add(roleWithoutDates);
						roleMap.put(roleWithoutDates, roleWithDates);
					}
				}

			}
		}

		if (op == Operation.Remove) {
			for (String roleWithNoDate : locRoleListWithoutDates) {
				if (attributeValueList.contains(roleWithNoDate)){
					finalList.add(roleWithNoDate);
				}
				else{
					String roleWithDate = roleMap.get(roleWithNoDate);
					finalList.add(roleWithDate);
				}
			}
		} else if (op == Operation.Set) {
			for (String attrVal : attributeValueList) {
				finalList.add(attrVal);
			}
		}
		return finalList;
	}
	@Traceable
	public void alterAccountStatus(String identity, String name, AbstractRequest objectRequest)
			throws ObjectNotFoundException, ConnectionFailedException,
			ConnectorException {
		try {
			JCoDestination destination = connect();
			userExistanceCheck(destination, identity);
			JCoFunction function = getFunction(destination, name);
			function.getImportParameterList()
					.setValue("USERNAME", identity);
			executeFunctionForTable(destination, function, objectRequest);

		} catch (ConnectorException e) {
			throw new ConnectorException(e);
		}
	}

}
