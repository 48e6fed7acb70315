package eldevan.connector;

import connector.common.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.LoggerUtil;
import eldevan.ObjectNotFoundException;
import eldevan.Schema;
import eldevan.connector.peoplesoft.PeopleSoft;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionOpTypes;

public class PeopleSoftConnector extends AbstractConnector {

	private Class<?> _oAPI;

	/**
	 * _ci needs to be an instance variable rather than being local to operations such as read(). The reason is that
	 * ComponentInterface NEEDS (init)initialization at the beginning of running a sequence of read, create, etc, and
	 * conversely it needs to be CLOSED at the end to avoid memory leaks. This has the side effect that we will take a
	 * performance hit if init(), which is expensive, is called multiple times so optimizing the sequences leads to
	 * bridging them together.
	 * 
	 * NOTE: Any new uses should init and close _ci appropriately to avoid memory leaks!!!
	 * 
	 * NOTE2: cant close _ci on our errorHandler since code may not have completed at the point of calling
	 * errorHandler()
	 */
	private PeopleSoft.ComponentInterface _ci;

	/** RouteControl CI used to check if the RouteControl exists on the server **/
	private PeopleSoft.ComponentInterface _routeControlCI;

	private PeopleSoftDirectExceptionOpTypes _exceptionOperationTypes;

	// Whether the connection to the server has been established.
	private boolean _serverConnected;

	// Attribute values used for the lookup in the read operation
	private Map<String, Object> mapAttVal;

	private String _ciName;

	// Stores the Route Control names with their descriptions
	private Map<String, String> _routeControlWithDescp;

	// Name of compInt to call for retrieving Route Control value.
	private String _ciNameRouteControl;

	// Stores CI and the respective list of GET keys.
	private Map<String, List<String>> _ciGetKeys;

	// Flag to check if the Network Error has Occurred.
	private boolean _isNetworkError;

	// Cache Role Map Object
	private Map<String, Map<String, Object>> _cachedRoleObjectMap;

	PsftOperations _psftOpr;

	private static enum PsftOperations {
		GET, ITERATE
	};

	public Schema discoverSchema() throws ConnectorException {
		try {

			if (null != config && null == _oAPI) {
				initializeAllCI();
			}

			if (!_serverConnected) {
				if (log.isErrorEnabled()) {
					log.error("Connection to the server could not be established...");
				}
				throw new ConnectorException(
						"Connection to the server could not be established...");
			}

			Schema schema = new Schema();
			PeopleSoft.PropertyInfoCollection propInfoCollection = _ci
					.getPropertyInfoCollection();
			schema = getPSSchema(propInfoCollection, schema);

			return schema;

		} catch (ConnectorException e) {
			errorHandler(e);
		} finally {
			resetCI();
		}

		return schema;
	}

	/**
	 * 
	 * getPSSchema retrieves the actual attributes of the ComponentInterface and adds them to the given Schema.
	 * 
	 * @param propInfoCollection
	 * @param schema
	 * @return IIQ Schema Object
	 * @throws ConnectorException
	 * 
	 * NOTE: _ci is not closed in getPSSchema but in caller
	 */
	private Schema getPSSchema(PeopleSoft.PropertyInfoCollection propInfoCollection,
			Schema schema) throws ConnectorException {

		try {
			long attCount = propInfoCollection.getCount();

			if (attCount == 0) {
				throw new ConnectorException("No attributes found for the "
						+ "Component Interface Specified");
			}

			for (long l = 0; l < attCount; l++) {

				PeopleSoft.PropertyInfo propInfo = propInfoCollection.item(l);

				String attName = propInfo.getName();

				long dataType = propInfo.getType();
				// Unknown property types are handled as STRING.

				Schema.Type type = null;
				switch ((int) dataType) {
				case 0:
					type = Schema.Type.STRING;
					break;

				case 1:
					type = Schema.Type.STRING;
					break;

				case 2:
					type = Schema.Type.LONG;
					break;

				case 3:
					type = Schema.Type.LONG;
					break;

				case 4:
					type = Schema.Type.DATE;
					break;

				case 5:
					type = Schema.Type.TIME;
					break;

				case 6:
					type = Schema.Type.DATETIME;
					break;

				default:
					type = Schema.Type.STRING;
					break;
				}
				schema.addAttribute(attName, type);

				// handle complex types
				boolean recurse = false;
				if (recurse) {
					boolean attIsCollection = propInfo.isCollection();
					if (attIsCollection) {
						PeopleSoft.PropertyInfoCollection complexCollection = propInfo
								.getPropertyInfoCollection();
						getPSSchema(complexCollection, schema);
					}
				}

			} // for end
		} catch (ConnectorException e) {
			errorHandler(e);
		}
		return schema;
	}

	/**
	 * Removes the Empty IDTypesIDType and IDTypesAttributes if found empty in the HashMap passed.
	 * 
	 * We do not want an empty IDTYPES attribute in the Map called in the read operation.
	 * 
	 * @param mapForIDTypes
	 *            map read from the Peoplesoft Server.
	 * @return Map with empty IDTYPES Attribute removed.
	 * 
	 */
	public Map<String, Object> processMapForIDTypesAttribute(
			Map<String, Object> mapForIDTypes) {
		List mapList = (List) mapForIDTypes.get("IDTypes");
		if (!Util.isEmpty(mapList)) {
			// Handle case of newly added account having an empty IDTYPES field
			if (Util.isEmpty((Map) mapList.get(0))) {
				mapForIDTypes.remove("IDTypes");
			} else {
				Iterator hashMapItr = mapList.iterator();
				// Only the first IDType is checked
				if (hashMapItr.hasNext()) {
					Map mapForIDType = (Map) hashMapItr.next();
					List mapListAttributes = (List) mapForIDType
							.get("Attributes");
					if (Util.isEmpty((Map) mapListAttributes.get(0))) {
						if (log.isDebugEnabled()) {
							log
									.debug(" Removing the empty attribute values of IDType attribute.");
						}
						// If the IDType is empty remove the whole attribute,
						// otherwise remove the Attributes only
						if (Util
								.isNullOrEmpty((String) mapForIDType.get("IDType"))) {
							mapForIDTypes.remove("IDTypes");
						} else {
							mapForIDType.remove("Attributes");
						}
					}
				}
			}
		}

		return mapForIDTypes;
	}

	/**
	 * Retrieve the account from PeopleSoft
	 * 
	 * @param identity
	 *            user the account attributes to retrieve
	 * @return AccountAttributes found
	 */
	public Map<String,Object> read(String identity) throws ConnectorException,
			ObjectNotFoundException, UnsupportedOperationException {
		
		Map<String,Object> map = null;
		
		_exceptionOperationTypes = _exceptionOperationTypes == PeopleSoftDirectExceptionOpTypes.UNKNOWN
				? PeopleSoftDirectExceptionOpTypes.READ : _exceptionOperationTypes;

		LoggerUtil.setNativeIdentity(identity);

		if (null == identity) {
			throw new IllegalArgumentException("nativeIdentitifier is required");
		}

		if (log.isDebugEnabled()) {
			log.debug(" read() on Native ID :" + identity);
		}
		try {

			if (_psftOpr != PsftOperations.ITERATE) {
				initializeAllCI();
			}

			if ("group".equals(objectType) && Util.isNotNullOrEmpty(identity)) {
				map = getRolesRouteControl(identity);
			} else {
				map = getIdentity(identity);
			}

		} catch (ObjectNotFoundException e) {
			if (log.isErrorEnabled()) {
				log.error("Exception while reading account", e);
			}
			throw e;

		} catch (ConnectorException e) {
			if (log.isErrorEnabled()) {
				log.error("Exception while reading account", e);
			}
			parseException(e);

			if (_isNetworkError) {
				throw e;
			}

			errorHandler(e);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Exception while read for nativeIdentity "
						+ identity, e);
			}
		} finally {
			resetCI();
		}
		return map;
	}

	/**
	 * Fetches the route control from the PSFT server and caches its description.
	 * 
	 * @param id
	 * @throws ObjectNotFoundException
	 */
	private void fetctRouteControlObject(String id)
			throws ObjectNotFoundException {
		Map routeControlMap = null;
		Map dataMap = new HashMap();

		dataMap.put("RouteControl", id);
		setGetKeys(_routeControlCI, dataMap, _ciNameRouteControl);
		// Process the GET request
		boolean roleId = _routeControlCI.get();

		if (roleId) {
			log.debug("Native ID :" + id + " found");
			routeControlMap = readItemForRouteControl(_routeControlCI);
		}

		if (Util.isEmpty(routeControlMap)) {
			throw new ObjectNotFoundException(objectType + " : " + id
					+ " does not exist ");
		} else {
			if (routeControlMap.containsKey("RouteControl")
					&& routeControlMap.containsKey("RouteControlDescription")) {
				_routeControlWithDescp.put((String) routeControlMap
						.get("RouteControl"), (String) routeControlMap
						.get("RouteControlDescription"));
			}
		}
		resetCI(_routeControlCI);
	}

	/**
	 * To fetch the Roles and the RouteControls route control name and description
	 * 
	 * @param identity :
	 *            role name OR role name and Route Control name separated by "::"
	 * 
	 * @return ResourceObjectMap
	 * @throws ConnectorException
	 * @throws ObjectNotFoundException
	 * @throws UnsupportedOperationException
	 */
	private Map<String, Object> getRolesRouteControl(String identity)
			throws ConnectorException, ObjectNotFoundException,
			UnsupportedOperationException {

		Map map = null;
		
		if (log.isDebugEnabled())
			log
					.debug("PeopleSoftConnector :: getRolesRouteControl(): START \n"
							+ " getRolesRouteControl() on Native ID :"
							+ identity);
		try {
			String roleName = identity;
			String routeControlName = null;
			Map roleObjectMap;

			Map routeControlObjectMap = null;

			if (identity.indexOf("::") > -1) {
				roleName = identity.substring(0, identity.indexOf("::"));
				routeControlName = identity.substring(
						identity.indexOf("::") + 2, identity.length());

				if (Util.isEmpty(_routeControlWithDescp)) {
					fetctRouteControlObject(routeControlName);
				}
				if (_routeControlWithDescp.containsKey(routeControlName)) {
					routeControlObjectMap = new HashMap();
					routeControlObjectMap.put("RouteControl", routeControlName);

					routeControlObjectMap.put("RouteControlDescription",
							(String) _routeControlWithDescp.get(routeControlName));
				}
			}

			roleObjectMap = new HashMap();

			// If the role specified role name exist in the cache, use that to merge the route controls.
			// Otherwise call CI to get the role's basic info.
			// Remove all earlier Cached objects, if present.
			if (_cachedRoleObjectMap.containsKey(roleName)) {
				roleObjectMap = _cachedRoleObjectMap.get(roleName);
			} else {
				roleObjectMap = getIdentity(roleName);
				_cachedRoleObjectMap = new HashMap();
				_cachedRoleObjectMap.put(roleName, roleObjectMap);
			}

			map = mergeRolesAndRouteControlsMap(roleObjectMap,
					routeControlObjectMap);

			if (Util.isEmpty(map)) {
				throw new ObjectNotFoundException(objectType + " : " + identity
						+ " does not exist ");
			} else {
				map.put(schema.getIdentityAttribute(), identity);
			}
		} catch (ObjectNotFoundException e) {
			throw e;
		} catch (ConnectorException e) {
			parseException(e);

			if (_isNetworkError) {
				throw e;
			}

			errorHandler(e);
		} finally {
			resetCI();
		}
		return map;
	}

	/**
	 * Merges the role object map and Route control map.
	 * 
	 * @param roleObjectMap
	 * @param routeControlObjectMap
	 * @return merged map, or null if the role map has no ROLENAME
	 */
	private Map<String, Object> mergeRolesAndRouteControlsMap(
			Map<String, Object> roleObjectMap,
			Map<String, Object> routeControlObjectMap) {
		Map resourceObjectMap = null;
		if (!Util.isEmpty(roleObjectMap)) {
			if (roleObjectMap.containsKey("ROLENAME")) {
				resourceObjectMap = new HashMap();
				resourceObjectMap.putAll(roleObjectMap);
				if (log.isDebugEnabled()) {
					log.debug("Role details populated ");
				}
				// Add route control details to the result map if the role name
				// and route control details exist.
				if (!Util.isEmpty(routeControlObjectMap)) {
					resourceObjectMap.putAll(routeControlObjectMap);
					if (log.isDebugEnabled()) {
						log.debug("Route Control details populated ");
					}
				}
			}
		}
		return resourceObjectMap;
	}

	/**
	 * Reads the object with the given identity through the ComponentInterface.
	 * 
	 * @param identity
	 *            user identity string
	 * @return AccountAttributes found
	 * @throws UnsupportedOperationException
	 * @throws ObjectNotFoundException
	 * @throws ConnectorException
	 */
	private Map<String, Object> getIdentity(String identity)
			throws ConnectorException, ObjectNotFoundException,
			UnsupportedOperationException {

		Map map = null;
		
		if (null == identity) {
			throw new IllegalArgumentException("nativeIdentitifier is required");
		}

		if (log.isDebugEnabled()) {
			log.debug(" readIdentity() on Native ID :" + identity);
		}

		try {

			if (null == _oAPI) {
				configure(objectType, config);
				connectToServer();
			}

			// Set all mandatory fields
			Map dataMap = new HashMap();
			dataMap.put(getIdentityAttribute(), identity);

			mapAttVal.putAll(dataMap);

			List lstGetKeys = _ciGetKeys.get(_ciName);

			if (null == lstGetKeys) {
				setGetKeys(dataMap);
			} else {
				setCachedGetKeys(dataMap, lstGetKeys);
			}

			// Process the GET request
			boolean gotUser = _ci.get();

			if (!gotUser) {
				throw new ObjectNotFoundException(" Entity does not exist "
						+ identity);
			}

			if (log.isDebugEnabled()) {
				log.debug(objectType + " ID :" + identity + " found");
			}

			map = processMapForIDTypesAttribute(readItem(_ci));

			buildResourceObjects(map, objectType);

			if (null != map && !map.isEmpty()) {
				map.put(schema.getIdentityAttribute(), identity);
			}

		} catch (ObjectNotFoundException e) {
			throw new ObjectNotFoundException(" Entity does not exist "
					+ identity);

		} catch (ConnectorException e) {
			parseException(e);

			if (_isNetworkError) {
				throw e;
			}

			errorHandler(e);
		} finally {
			resetCI();
		}
		return map;
	}

	/**
	 * Removes the password and formats the primary email address field for the AccountAttriubtes which is the part of
	 * the original map retrieved from PeopleSoft.
	 * 
	 * @param map
	 *            AccountAttributes
	 * @param objectType
	 *            object type
	 */
	private void buildResourceObjects(Map<String, Object> map,
			String objectType) {
		if ("account".equals(this.objectType)) {
			// remove the password & confirm password
			map.remove("Password");
			map.remove("ConfirmPassword");

			// determine primary email
			Object emailsObj = map.get("EmailAddresses");

			if (null != emailsObj) {
				List emails = asList(emailsObj);

				if (!emails.isEmpty()) {
					// by default the primary is the only value
					String primary = null;

					for (Iterator i = emails.iterator(); i.hasNext();) {
						Object emailObj = i.next();

						Map emailMap = (Map) emailObj;
						String address = (String) emailMap
								.get("EmailAddress");
						String primaryStr = (String) emailMap
								.get("PrimaryEmail");
						boolean isPrimary = "Y".equals(primaryStr);

						if (null != address
								&& (isPrimary || 1 == emails.size())) {
							primary = address;
							break;
						}
					}

					map.put("PrimaryEmailAddress", primary);
				}
			}

			Object acctLock = map.get("AccountLocked");

			if (null != acctLock && "1".equals(acctLock.toString())) {
				map.put("IIQDisabled", new Boolean(true));
			}

			if (map.get("Roles") != null) {
				copyRoleNamesList(map, "Roles", "RoleName_1", "roleNames");
			}
		} else if ("group".equals(this.objectType)) {
			copyNamesList(map, "PSROLECLASS", "CLASSID", "RolePermissionLists");
			copyNamesList(map, "PSROLECANGRANT", "GRANTROLENAME",
					"Roles that can be granted");
			copyNamesList(map, "PSROLEGRANTORVW", "GRANTROLENAME_1",
					"Roles that can grant");
		} else if ("group".equals(objectType)) {
			copyNamesList(map, "PSROLECLASS", "CLASSID", "RolePermissionLists");
		}
	}

	/**
	 * Marks a network error when the stack trace shows an invalid session, a network error or a timeout.
	 * 
	 * @param e
	 *            exception to inspect
	 */
	public void parseException(Exception e) {
		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);
		e.printStackTrace(pWriter);
		String strStackTrace = sWriter.toString();

		if (strStackTrace.indexOf("Invalid Session") == -1
				&& strStackTrace.indexOf("Network Error") == -1
				&& strStackTrace.indexOf("Timeout Error") == -1) {
			if (log.isInfoEnabled()) {
				log.info("parseException():: Exception is ", e);
			}
		} else {
			_isNetworkError = true;
		}
	}

	/**
	 * 
	 * setGetKeys will determine the keys and values for the ComponentInterface and will update the CI with these values.
	 * 
	 * @param dataMap
	 *            map of keys and values
	 * @throws ConnectorException
	 *             thrown if the setting of the values fails
	 */

	private void setGetKeys(Map<String, Object> dataMap) throws ConnectorException {
		
		PeopleSoft.PropertyInfoCollection getKeys = _ci
				.getGetKeyInfoCollection();
		setKeyValues(getKeys, dataMap, true, false);
		
	}

	/**
	 * Sets the CI Level GEt key.
	 * 
	 * @param ci
	 * @param dataMap
	 * @throws ConnectorException
	 */
	private void setGetKeys(PeopleSoft.ComponentInterface ci,
			Map<String, Object> dataMap) throws ConnectorException {
		
		PeopleSoft.PropertyInfoCollection getKeys = ci.getGetKeyInfoCollection();
		setKeyValues(getKeys, dataMap, true, false, ci);
		
	}

	
}
