package eldevan.connector;

import connector.common.Util;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Item;
import eldevan.LoggerUtil;
import eldevan.ObjectAlreadyExistsException;
import eldevan.ObjectNotFoundException;
import eldevan.Request;
import eldevan.Result;
import eldevan.connector.peoplesoft.JavaReflection;
import eldevan.connector.peoplesoft.PeopleSoft;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionOpTypes;

/**
 * Implements Connector for Peoplesoft Connector using PeopleSoft API.
 * 
 */

public class PeopleSoftConnector extends AbstractConnector {

	private Map<String, List<String>> _validatedMap;
	private Class<?> _oAPI, _oSession;
	private Object _sessObject;
	private String _peopleSoftVersion;
	private PeopleSoft.ComponentInterface _ci;
	
	private JavaReflection _stub;
	private PeopleSoftDirectExceptionOpTypes _exceptionOperationTypes; 
	/**
	 *  Attribute-value pairs which are set for the CI
	 */
	private Map<String, Object> mapAttVal;
    
	/**
	 * Create a user in PeopleSoft
	 */

	public Result create(String accountID, List<Item> items) throws ConnectorException, ObjectAlreadyExistsException,
	UnsupportedOperationException {
		
		_exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.CREATE;
		Result result = new Result(Result.Status.Committed);	

		Map<String, Object> mapObj = null;
		// role assignment options
		HashMap<String, HashMap <String, Item.Operation>> options = new HashMap<String, HashMap <String, Item.Operation>>();
		List<String> oldRoleList = null;
		try {
			if (!"account".equals(getObjectType())) {
				throw new ConnectorException(
						"Group Provisioning operation is not supported ");
			}
			
			if (null == _oAPI) {
				configure(objectType, this.config);
				Method pingMethod = this.connectToServer();
				this.initializeCI(pingMethod, this.config.getTypedAttribute("componentInterface", this.objectType));
			}
			LoggerUtil.setOperation(LoggerUtil.opCreate);
			
			if (items != null) {
				String identityAttribute = schema.getIdentityAttribute();
				// Change the list of items to map
				Map<String, Object> mapInput = attributesToMap(items, options, identityAttribute, accountID, oldRoleList, Request.Operation.Create);
				mapObj = this.createMap(mapInput, accountID);
			}	
			
			mapObj = read(accountID);
			if (null != mapObj) {
				result.setObject(mapObj);
				if (log.isDebugEnabled()) {
					log.debug("Refreshing identity done " + accountID );
				}
			}
		}
		catch (ConnectorException cEx) {
			if (log.isErrorEnabled()) log.error("Create Operation failed due to exception", cEx);
			throw cEx;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("Create Operation failed due to exception", ex);
			if (shouldRetry(ex,null)) {
                return new Result( Result.Status.Retry );
            } 
			this.errorHandler (new ConnectorException(ex));
		}
		finally {
			// close the session
			this.close();
		}
		return result;
	}
	
	/*
	 * Delete a user in PeopleSoft
	 */
	public Result delete(String nativeIdentitifier , Map<String, Object> attributes) throws ConnectorException, ObjectAlreadyExistsException,UnsupportedOperationException {

		_exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.DELETE;
		Result result = new Result(Result.Status.Committed);
		try {
			if (null == _oAPI) {
				configure(objectType, this.config);
				Method pingMethod = this.connectToServer();
				this.initializeCI(pingMethod, this.config.getTypedAttribute("componentInterface", this.objectType));
			}
			LoggerUtil.setOperation(LoggerUtil.opDelete);
			if ((nativeIdentitifier != null) ) {
				this.deleteMap(nativeIdentitifier) ;
			}	
		}
		catch (ConnectorException cEx) {
			if (log.isErrorEnabled()) log.error("Delete User Failed due to exception", cEx);
			throw cEx;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("Delete User Failed due to exception", ex);
			if (shouldRetry(ex,null)) {
                return new Result( Result.Status.Retry );
            } 
			throw new ConnectorException(ex);
		}
		finally {
			this.close();
		}
		return result;
	}
	
	/*
	 * Deletes the user from PeopleSoft
	 */
	
	public void deleteMap(String nativeIdentitifer) throws ConnectorException, ObjectNotFoundException {
		
		if(log.isDebugEnabled()){ 
			log.debug("delete(): nativeIdentitifer " + nativeIdentitifer);
		}
		boolean throwExceptionDirectly = false;
		
		if ( null == nativeIdentitifer) 
				throw new IllegalArgumentException( "nativeIdentitifier is null");
				
		PeopleSoft.ComponentInterface deleteCI = null;
		String deleteCIName = this.config.getTypedAttribute("deleteComponentInterface", this.objectType);
		
        if ( null == deleteCIName )
            { 
                throwExceptionDirectly = true;
                throw new ConnectorException("specify deleteCIName for delete operation.");
            }
        
		if (null != deleteCIName) {
			PeopleSoft psft = new PeopleSoft(_stub);
			Object objParams[] = { deleteCIName };
			Class clsParams[] = { String.class };
			try {
				Method getCIMethod = _oSession.getMethod("getCompIntfc", clsParams);
				Object objCI = getCIMethod.invoke(_sessObject, objParams);
				if (log.isInfoEnabled()) log.info("CI " + objCI);
				if (objCI != null) {
					if (log.isDebugEnabled())
						log.debug("got the handle to  " + objCI);
					deleteCI = psft.getComponentInterface(objCI);
				} else {
					// using default CI
					deleteCI = _ci;
					if(log.isDebugEnabled())
						log.debug("did not get the handle using the default 1 " + deleteCI);
				}
			} catch (Exception ex) {
				// called in the same try .. catch blocks like delete();
				if (log.isErrorEnabled()) log.error("Delete Component Interface Failed due to exception", ex);
				throw new ConnectorException(ex);
			}
		}	
		try {
			
			Map<String, Object> attrMap = new HashMap<String, Object>();
			attrMap.put(this.getIdentityAttribute(), nativeIdentitifer);
			mapAttVal.putAll(attrMap);
			setGetKeys (deleteCI, attrMap );
		
			
			boolean getDelUser = deleteCI.get();
			if ( getDelUser ) {
				if (log.isDebugEnabled())
					{
					log.debug("deleting the user :" + nativeIdentitifer);
					}
				boolean b = deleteCI.save();
				if (!b)
					{
					this.errorHandler();
					} else {
						if (log.isDebugEnabled())
							log.debug("User account with Native ID :" + nativeIdentitifer + " deleted successfully");
					}
			} else {
				if (log.isErrorEnabled()) log.error("User to be deleted with nativeID : " + nativeIdentitifer + " doesn't exist");
				this.errorHandler ();

			}
		}catch (ConnectorException peoplesoftExp) {
			
			if ( throwExceptionDirectly ) {
                    throw peoplesoftExp;
                } else {	
				this.errorHandler(peoplesoftExp);
                }
		}
		finally {
			this.resetCI();
		}
	}
	
	
	/*
	 * Update Operation for user in PeopleSoft
	 */
	
	public Result update(String nativeID, List<Item> attributes) throws ConnectorException,
    ObjectAlreadyExistsException, UnsupportedOperationException {
		
		Map<String, Object> attsCIMap = null;
		_exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.UPDATE;
		Result result = new Result(Result.Status.Committed);
		
		// role assignment options
		HashMap<String, HashMap <String, Item.Operation>> options = new HashMap<String, HashMap <String, Item.Operation>>();
		List<String> oldRoleList = null;
		try {
			if (null == _oAPI) {
				configure(objectType, this.config);
				Method pingMethod = this.connectToServer();
				this.initializeCI(pingMethod, this.config.getTypedAttribute("componentInterface", this.objectType));
			}
			
			LoggerUtil.setOperation(LoggerUtil.opModify);

			// existing roles of the user
			attsCIMap = read(nativeID);
			Object objroleList = attsCIMap.get("roleNames");
			if ((null != objroleList) && (objroleList instanceof List<?>))
			{
				oldRoleList = new ArrayList<String> ();
				oldRoleList = (List)objroleList;
			}
			if (attributes != null) {
				String identityAttribute = schema.getIdentityAttribute();
				Map<String, Object> mapInput = attributesToMap(attributes, options, identityAttribute, nativeID, oldRoleList, Request.Operation.Update);
				updateMap(mapInput, options, nativeID);
			}
			attsCIMap = read(nativeID);
			if (null != attsCIMap) {
				result.setObject(attsCIMap);
				if (log.isDebugEnabled()) log.debug("Refreshing identity done" + nativeID );
			}
		}
		catch (ConnectorException cEx) {
			if (log.isErrorEnabled()) log.error("User to be updated with nativeID : " + nativeID + " caught exception", cEx);
			if (shouldRetry(cEx,null)) {
                return new Result( Result.Status.Retry );
            } 
			throw cEx;
		} catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("User to be updated with nativeID : " + nativeID + " caught exception", ex);
			if (shouldRetry(ex,null)) {
                return new Result( Result.Status.Retry );
            } 
			this.errorHandler(new ConnectorException(ex));
		}
		finally {
			this.close();
		}
		return result;
	}
	
	
	public Result setPassword(String nativeIdentitifier, String newPassword,
	        String oldPassword, Date expireDate, Map<String, Object> options)
	        throws ConnectorException, ObjectNotFoundException, UnsupportedOperationException {
		
		_exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.SET_PASSWORD;
		Result result = new Result(Result.Status.Committed);
		try {
			Method pingMethod = null;
			
			if (null == _oAPI) {
				configure(objectType, this.config);
				pingMethod = connectToServer();
				initializeCI(pingMethod, this.config.getTypedAttribute("componentInterface", this.objectType));
			}
			
			// Password is blank for a administrator to set the password for an employee
			if (null == oldPassword || oldPassword.isEmpty()) {
				
				String identityAttribute = schema.getIdentityAttribute();
				Map splPasswordMap = new HashMap();
				splPasswordMap.put(identityAttribute, nativeIdentitifier);
				
				// base PeopleTools version, e.g. 8.55
				String[] versionArray = _peopleSoftVersion.split("\\.");
				double peopletoolVersion = 0;
				if (!Util.isEmpty(versionArray))
				{
					String peopleSoftBaseVersion = versionArray[0] + "." + versionArray[1];             
					peopletoolVersion = Double.parseDouble(peopleSoftBaseVersion);       
				}
				/* PeopleSoft administrator can set the password directly for any user*/
				if (peopletoolVersion >= 8.55 && null != _ci)
				{
					/* CHANGE_PWD_BTN property exists only in PeopleSoft version 8.55 and above*/             
					try
					{
						_ci.getPropertyInfoByName("CHANGE_PWD_BTN");
						splPasswordMap.put("CHANGE_PWD_BTN", "Y");
						if(log.isDebugEnabled())
							log.debug("Set Password operation is using CHANGE_PWD_BTN property for user: " + nativeIdentitifier);
					}
					// Without CHANGE_PWD_BTN the ChangePassword property
					// is set before the Password property
					catch (ConnectorException ex)
					{
						if(ex.toString().contains("Could not find property info for:") == true)
						{
							_ci.getPropertyInfoByName("ChangePassword");
							splPasswordMap.put("ChangePassword", "Y");
							if(log.isDebugEnabled())
								log.debug("Set Password operation is using ChangePassword property for user: " + nativeIdentitifier);
						}
						else
						{
							if (log.isErrorEnabled()) 
								log.error("User to be password set with nativeID : " + nativeIdentitifier + " caught exception", ex);
							throw new ConnectorException("Set Password operation for user: " + nativeIdentitifier +" fails with exception " + ex.getMessage());
						}
					}
				} // end Peoplesoft Tools version 8.55
				
				splPasswordMap.put("Password", newPassword);
				splPasswordMap.put("ConfirmPassword", newPassword);
				Map<String, HashMap <String, Item.Operation>> options1=null;
				updateMap(splPasswordMap, options1, nativeIdentitifier);
				
			}
		} catch (ConnectorException cEx) { 
			if (log.isErrorEnabled()) log.error("Error while setting password with nativeID : " + nativeIdentitifier, cEx);
			if (shouldRetry(cEx,null)) { 
                return new Result( Result.Status.Retry );
            } 
			throw cEx;
		}catch (Exception ex) {
			if (log.isErrorEnabled()) log.error("User to be password set with nativeID : " + nativeIdentitifier + " caught exception", ex);
			if (shouldRetry(ex,null)) {
                return new Result( Result.Status.Retry );
            } 
			throw new ConnectorException("Set Password operation for user: " + nativeIdentitifier +" fails with exception " + ex.getMessage());
		} finally {
			this.close();
		}
		return result;
    	
	}
	
	/*
	 * Creates the user in PeopleSoft from the attribute-value pairs
	 */
	
	private Map<String, Object> createMap (Map<String, Object> attsCIMap, String ConnectorUser) throws ObjectAlreadyExistsException , ConnectorException{
		if(null==attsCIMap) throw new ConnectorException("No Data (Attribute - value pairs) for creating user profile");
		
		expandSimplifiedAttributes(attsCIMap,null);
		
		try {
			mapAttVal.putAll(attsCIMap);
			
			_ci.setInteractiveMode( true );
			_ci.setGetHistoryItems( true );
			_ci.setEditHistoryItems( true );
			
			// set the create key values
			PeopleSoft.PropertyInfoCollection createKeys = _ci.getCreateKeyInfoCollection();
			setKeyValues (createKeys, attsCIMap, false, true);
			
			boolean bApprovedValue = _ci.create();
			if (!bApprovedValue)
				this.errorHandler();
			
			Boolean setAttr = modAttributesValue(attsCIMap, null,Request.Operation.Create, ConnectorUser) ;
			if ((setAttr == null) || (! setAttr.booleanValue()))
				return null;
				
			
		}
		catch (ConnectorException psSpecEx) {
			this.errorHandler(psSpecEx);
		}
		finally {
			this.resetCI();
		}
		return mapAttVal;
	}
	
	private Map<String, List<String>> getValidatedRoleList(List<Item> attributes, List<String> oldRoleList, Request.Operation opr ) 
	{
		List<String> addRoleList =new ArrayList<String> ();
		List<String> removeRoleList =new ArrayList<String> ();
		List<String> modifyRoleList =new ArrayList<String> ();
		List<String> setRoleList =new ArrayList<String> ();
		List<String> addListToValidate = null;
		if (null == oldRoleList)
			oldRoleList = new ArrayList<String> ();
		createRoleLists (attributes, addRoleList, removeRoleList, oldRoleList, setRoleList, opr);
		if (log.isDebugEnabled())
		{
			log.debug ("Role lists before validation.......");
			log.debug ("Add role list is " + addRoleList);
			log.debug ("Remove role list is " + removeRoleList);
			log.debug ("Old role list is " + oldRoleList);
			log.debug ("set role list is " + setRoleList);
			log.debug ("modify role list is " + modifyRoleList);
		}
		addListToValidate = getModifiedAddList(addRoleList,setRoleList);
		validateRoleLists (addListToValidate, removeRoleList,oldRoleList);
		if (log.isDebugEnabled())
		{
			log.debug ("Role lists after validation.......");
			log.debug ("Add role lis is " + addRoleList);
			log.debug ("Remove role lis is " + removeRoleList);
			log.debug ("Old role list is " + oldRoleList);
			log.debug ("set role list is " + setRoleList);
			log.debug ("modify role list is " + modifyRoleList);
		}
		createModifyRoleList(addRoleList, modifyRoleList,oldRoleList);
		_validatedMap.put("addRoleList", addRoleList);
		_validatedMap.put("removeRoleList", removeRoleList);
		_validatedMap.put("existRoleList", oldRoleList);
		_validatedMap.put("modifyRoleList", modifyRoleList);
		_validatedMap.put("setRoleList", setRoleList);
		return _validatedMap;
	}

	
}
