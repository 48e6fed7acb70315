/*
 * Reads SAP roles and profiles into group resource objects, and turns requested role assignments
 * into strings that carry their validity dates. Role values pass from buildSourceListToAssign
 * through handleRoleDates, which formats each date with getFormattedDate, checks the pair with
 * checkDate and joins the parts with "#", or with a backslash on CUA systems. buildGroupObject
 * picks a populate method from _isCUASystem and _currentObjectType. For roles, authorization rows
 * are read from an SAP table, split into SAPAuthObject entries and serialized to JSON.
 * mapOfOrganizationFields is reset for each role, filled on first need while rows are parsed, and
 * cleared once the role is done.
 */
package branobex.connector;

import com.sap.conn.jco.JCoDestination;

import connector.common.JsonUtil;
import connector.common.Util;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.object.Attributes;
import branobex.object.ProvisioningPlan;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

public class SAPInternalConnector extends AbstractConnector {

	/**
	 * Column names requested from the authorization table; their order fixes the order of the
	 * parts that prepareListFromResults splits out of each row.
	 */
	private static final String LOW_VALUE_FIELD = "LOW";
	private static final String HIGH_VALUE_FIELD = "HIGH";
	private static final String FIELD_FIELD = "FIELD";
	private static final String OBJECT_FIELD = "OBJECT";
	static Log log;
	/**
	 * Joins the returned columns of each table row and also splits them again, so the two uses
	 * must keep the same value.
	 */
	public static final String FIELD_VALUE_SEPARATOR = "#";
	/**
	 * Selects the CUA populate methods and makes date parts join with a backslash instead of "#".
	 */
	public boolean _isCUASystem;
	/**
	 * Overwritten on every authorization query from the customTableForAuthorizations attribute, or
	 * AGR_1251 when that is empty.
	 */
	public String tableForAuthorizations;
	/**
	 * Only ROLE and PROFILE lead to a populate call in buildGroupObject; any other value leaves
	 * the attribute map empty.
	 */
	private ObjectType _currentObjectType;
	/* to store roles with no authorization objects */
	List<String> roleWithoutAuthorizationList;
	/* to store the map of organization field and it's values */
	Map<String, SAPAuthObject> mapOfOrganizationFields;
	private String sailFMName;
	public boolean skipWhenSAPOnCloud;

	enum ObjectType {
		UNKNOWN, ACCOUNT, PROFILE, ROLE;
	}

	/**
	 * Method to return formatted date
	 *
	 */
	private String getFormattedDate(Object dateValue) throws ConnectorException {
		String tempDate = null;

		try {

			// Output is always yyyy-MM-dd, whichever form the input had.
			SimpleDateFormat displayDateformatter = new SimpleDateFormat("yyyy-MM-dd");

			// A null dateValue throws here; the generic catch below wraps that in a
			// ConnectorException, and the same happens to any value that is neither a String nor a
			// Date.
			if (dateValue.getClass().equals(String.class)) {
				tempDate = dateValue.toString();
				log.debug("date is provided in string format:" + tempDate);

				// One- or two-digit month and day are accepted, so such strings pass through
				// without being reformatted.
				String datePattern = "([0-9]{4})-([0-9]{1,2})-([0-9]{1,2})";
				/**
				 * If date is not in yyyy-mm-dd date format, then we are trying to parse
				 */
				if (!tempDate.matches(datePattern)) {
					// The given string is in the date format shown on the UI
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy H:m:s a");
					// If parsing fails, only a warning is logged and the original string is
					// returned, so checkDate may reject it later.
					try {
						Date formattedDate = simpleDateFormat.parse(tempDate);
						tempDate = displayDateformatter.format(formattedDate);

					} catch (ParseException e) {
						log.warn(e.getMessage(), e);
					}
				}
			} else {
				Date dateObj = (Date) dateValue;
				tempDate = displayDateformatter.format(dateObj);

			}
		} catch (Exception e) {
			ConnectorException ex = new ConnectorException(
					new Message("sap_date_formatting_error", dateValue, e.getMessage()), e);
			if (log.isErrorEnabled()) {
				SAPInternalConnector.log.error(ex.getMessage(), ex);
			}
			throw ex;
		}
		return tempDate;
	}

	/**
	 * The method creates the list with roles along with the dates on it.
	 * 
	 * @param attributeRequest
	 * @param requestedSourceList
	 * @return roleDetailsList
	 * @throws ConnectorException
	 */
	public List<String> handleRoleDates(ProvisioningPlan.AttributeRequest attributeRequest,
			List<String> requestedSourceList) throws ConnectorException {
		// Plain string dates apply to every role in the request; map-valued dates are looked up
		// per role name inside the loop.
		String startDate = null;
		String endDate = null;

		Map startDateMap = null;
		Map endDateMap = null;
		List<String> roleDetailsList = new ArrayList<String>();
		Attributes dateAttributes = attributeRequest.getArguments();
		if (!Util.isEmpty(dateAttributes)) {
			Object start_date = dateAttributes.get("startDate");
			if (null != start_date) {
				if (start_date instanceof Map) {
					startDateMap = (Map) start_date;
				} else if (start_date instanceof String) {
					startDate = getFormattedDate(start_date);
				}
			}
			Object end_date = dateAttributes.get("endDate");
			if (null != end_date) {
				if (end_date instanceof Map) {
					endDateMap = (Map) end_date;
				} else if (end_date instanceof String) {
					endDate = getFormattedDate(end_date);
				}
			}
		}
		// Because startDate and endDate live outside the loop, a value set for one role carries
		// over to the next unless the map lookup replaces it.
		for (String rolevalue : requestedSourceList) {
			// The output keeps the full requested value, while on CUA systems the map lookup key
			// has the part before the first backslash removed.
			StringBuffer roleValueWithDates = new StringBuffer();
			roleValueWithDates.append(rolevalue);
			if (this._isCUASystem) {
				// On CUA, a value of the form SYS\ROLE gives the lookup key ROLE.
				int slashPosition = rolevalue.indexOf("\\");
				if (slashPosition != -1) {
					rolevalue = rolevalue.substring(slashPosition + 1);
				}
			}
			if (!Util.isEmpty(startDateMap)) {
				String startDateStr = (String) startDateMap.get(rolevalue);
				startDate = getFormattedDate(startDateStr);
			}
			if (!Util.isEmpty(endDateMap)) {
				String endDateStr = (String) endDateMap.get(rolevalue);
				endDate = getFormattedDate(endDateStr);
			}
			// The order check runs only when both dates are present; a single date is never
			// validated here.
			if (!(Util.isNothing(startDate)) && !(Util.isNothing(endDate))) {
				checkDate(startDate, endDate);
			}
			// Example: a non-CUA role R1 with start date S and no end date becomes
			// "R1#S#noEndDate"; on CUA, SYS\R1 becomes "SYS\R1\S\noEndDate".
			if (!(Util.isNothing(startDate))) {
				if (this._isCUASystem) {
					roleValueWithDates.append("\\" + startDate);
				} else if (!this._isCUASystem) {
					roleValueWithDates.append("#" + startDate);
				}
			} else {
				if (this._isCUASystem) {
					roleValueWithDates.append("\\noStartDate");
				}else if (!this._isCUASystem) {
					roleValueWithDates.append("#noStartDate");
				}
			}
			if (!(Util.isNothing(endDate))) {
				if (this._isCUASystem) {
					roleValueWithDates.append("\\" + endDate);
				} else if (!this._isCUASystem) {
					roleValueWithDates.append("#" + endDate);
				}
			} else {
				if (this._isCUASystem) {
					roleValueWithDates.append("\\noEndDate");

				}else if (!this._isCUASystem) {
					roleValueWithDates.append("#noEndDate");
				}
			}

			roleDetailsList.add(roleValueWithDates.toString());
		}
		return roleDetailsList;
	}

	/**
     * Method to check that start date should not be after end date
     * @throws ConnectorException
     */
    private void checkDate(String startDate, String endDate) throws ConnectorException {

        try {
        	// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
        	// instead of failing once the pattern check has passed.
        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        	// Checking if given dates are in valid format else throw exception
        	String datePattern = "([0-9]{4})-([0-9]{1,2})-([0-9]{1,2})";
			// Both dates must match the pattern before any parsing is done.
			if (!(startDate.matches(datePattern) && endDate.matches(datePattern))) {
				throw new ConnectorException(new Message("sap_invalid_date_format_error"));
			}
        
        	Date start = simpleDateFormat.parse(startDate);
            Date end = simpleDateFormat.parse(endDate);
            // Equal dates pass; only an end strictly before the start is rejected.
            if (end.before(start)) {
                throw new ConnectorException(new Message("sap_start_date_before_end_date_error", end.toString(),start.toString()));
            }
        } catch (Exception e) {
            // Every failure, including the two ConnectorExceptions thrown above, is rethrown as
            // sap_date_validation_error, with the first error only as its argument.
            if (log.isErrorEnabled()) {
                log.error(new Message("sap_date_validation_error", e));
            }
            throw new ConnectorException(new Message("sap_date_validation_error", e));
        }
    }

	/**
	 * This method builds a list of either roles to assign or remove
	 * 
	 **/
	public void buildSourceListToAssign(List<String> existingSourceList, List<String> requestedSourceList,
			ProvisioningPlan.AttributeRequest attributeRequest, List<String> setList) throws ConnectorException {

		// The operation decides whether existingSourceList is replaced, extended or reduced; the
		// caller's list is changed in place.
		ProvisioningPlan.Operation op = attributeRequest.getOperation();
		List<String> requestedRoleWithDateValues = null;
		switch (op) {
		// Set replaces the existing values completely, with dated strings for Roles and plain
		// values for other attributes.
		case Set:
			if (!Util.isEmpty(existingSourceList)) {
				existingSourceList.clear();
			}

			/** For Dates */
			if (attributeRequest.getName().equalsIgnoreCase("Roles")) {
				requestedRoleWithDateValues = new ArrayList<String>();
				requestedRoleWithDateValues = handleRoleDates(attributeRequest, requestedSourceList);
				// When no dated values come back, the existing list stays empty after the clear
				// above.
				if (!Util.isEmpty(requestedRoleWithDateValues)) {
					setList.addAll(requestedRoleWithDateValues);
					// The whole of setList is copied, so anything the caller had already put in it
					// ends up in existingSourceList as well.
					existingSourceList.addAll(setList);
				}
			} else {
				existingSourceList.addAll(requestedSourceList);
			}
			break;
		// Add appends without a duplicate check, so a role already present can appear twice.
		case Add:
			/** For Dates */
			if (attributeRequest.getName().equalsIgnoreCase("Roles")) {
				// Build roles with Date-values
				requestedRoleWithDateValues = new ArrayList<String>();
				requestedRoleWithDateValues = handleRoleDates(attributeRequest, requestedSourceList);
				existingSourceList.addAll(requestedRoleWithDateValues);
			} else {
				existingSourceList.addAll(requestedSourceList);
			}
			break;
		// Remove drops only entries that are equal as whole strings to a requested value, and no
		// date handling is applied.
		case Remove:
			if (!Util.isEmpty(requestedSourceList) && !Util.isEmpty(existingSourceList)) {
				existingSourceList.removeAll(requestedSourceList);
			}
			break;
		default:
			if (log.isDebugEnabled())
				log.debug("Unknown operation");
			break;
		}

	}

	/**
	 * 
	 * @param destination
	 * @param schema
	 * @param id
	 * @param separatePermissions
	 * @param state
	 * @return
	 * @throws ConnectorException
	 */
	private ResourceObject buildGroupObject(JCoDestination destination, Schema schema, String id,
			boolean separatePermissions, Map<String, Object> state) throws ConnectorException {

		Attributes attrs = new Attributes();
		try {
			List<String> attrNames = schema.getAttributeNames();
			// Each path fills attrs through the populate method that matches the system type and
			// the current object type.
			if (!_isCUASystem) {
				if (_currentObjectType.equals(ObjectType.ROLE)) {
					populateRoleObject(destination, id, attrs, attrNames);
				} else if (_currentObjectType.equals(ObjectType.PROFILE)) {
					populateProfileObject(destination, id, attrs, attrNames);
				}
			} else if (_isCUASystem) {
				if (_currentObjectType.equals(ObjectType.ROLE)) {
					populateCUARoleObject(destination, id, attrs, attrNames);
				} else if (_currentObjectType.equals(ObjectType.PROFILE)) {
					populateCUAProfileObject(destination, id, attrs, attrNames);
				}
				/**
				 * In case of CUA if we don't have the identity attribute then no need to create
				 * the resource object of it. So set attribute map null.
				 */
				if (!checkIfIdentityAttributeExistsInRO(attrs, schema)) {
					attrs = null;
				}
			}
		} catch (ConnectorException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		// The attribute map, or null from the CUA check, is turned into the returned resource
		// object.
		ResourceObject object = buildResourceObject(destination, schema, attrs, state);
		return object;
	}

	/**
	 * Always sets Name. The SAP table reads run only when skipWhenSAPOnCloud is false, while the
	 * child role lookup runs in both cases.
	 */
	public Attributes<String, Object> populateRoleObject(JCoDestination destination, String id,
			Attributes<String, Object> attrs, List<String> attrNames) throws ConnectorException {
		attrs.put("Name", id);
		if (!skipWhenSAPOnCloud) {

			/* Getting role type */
			attrs.put("Type", getRoleType(destination, id));
	
			/* Get Description data */
			getDescriptionData(destination, id, attrs, attrNames);
	
			/* Get Generated profile from an external table */
			if (attrNames.contains("Generated Profile")) {
				// Only the first profile returned is recorded as the generated profile.
				List<String> profiles = getProfilesOfRoles(destination, id);
				if (Util.size(profiles) > 0) {
					String generatedProfile = profiles.get(0);
					attrs.put("Generated Profile", generatedProfile);
				}
			}
			/* Retrieve tcodes and store in form of a list */
			if (attrNames.contains("TCodes")) {
				List<String> profiles = getTcodesFromTable(destination, id);
				if (Util.size(profiles) > 0) {
					attrs.put("TCodes", profiles);
				}
			}
			if (attrNames.contains("Authorization Objects")) {
				String json = null;
				/* initializing map of organizational fields */
				mapOfOrganizationFields = new HashMap<String, SAPAuthObject>();
				List<String> results = querySAPTableForAuthObjects(destination, id);
				if (!Util.isEmpty(results)) {
					List<SAPAuthObject> listOfAuthObjects = getListOfAuthObjects(results, destination, id);

					List<Map<String, Object>> jsonMap = new ArrayList<Map<String, Object>>(listOfAuthObjects.size());

					for (SAPAuthObject obj : listOfAuthObjects) {
						jsonMap.add(obj.toMap());
					}

					// serializeNulls keeps missing low or high values in the JSON as explicit null
					// keys.
					json = JsonUtil.JsonParserBuilder.custom().serializeNulls().create().toJson(jsonMap);
					attrs.put("Authorization Objects", json);
				} else {
					/* Role without authorization object */
					if (null != roleWithoutAuthorizationList) {
						roleWithoutAuthorizationList.add(id);
					}
				}
			}
		}

		/* Fetch the children roles in case of composite role */
		if (isCompositeRole(attrs)) {
			if (attrNames.contains("Child Roles")) {
				List<String> children = getChildRoles(destination, id);
				if (Util.size(children) > 0) {
					attrs.put("Child Roles", children);
				}
			}
		}

		/* Flush the map of Organization Field */
		if (!Util.isEmpty(mapOfOrganizationFields)) {
			mapOfOrganizationFields.clear();
			mapOfOrganizationFields = null;
		}
		return attrs;
	}

	/**
	 * Returns one string per row in the form OBJECT#FIELD#LOW#HIGH, joined with
	 * FIELD_VALUE_SEPARATOR, from either the sailFMName function or RFC_READ_TABLE.
	 */
	private List<String> querySAPTableForAuthObjects(JCoDestination destination, String id) throws ConnectorException {
		List<String> fields = new ArrayList<String>();
		fields.add(OBJECT_FIELD);
		fields.add(FIELD_FIELD);
		fields.add(LOW_VALUE_FIELD);
		fields.add(HIGH_VALUE_FIELD);
		List<String> authObjects = null;
		
		tableForAuthorizations = getStringAttribute("customTableForAuthorizations");
		
		if (Util.isNullOrEmpty(tableForAuthorizations))
			tableForAuthorizations = "AGR_1251";
		
		if(isSpFMPresent()) {
			/*Prepare single query statement*/
			String listQuery = "?? EQ && AND ?? NE &&";
			
			/*Prepare field name whom condition needs to be applied*/
			String listConditionField = "AGR_NAME/DELETED";
			
			/*Prepare list of values for which condition will be applied*/
			List<Object> listConditionValue = new ArrayList<Object>();
			// The values are given in the same order as the two conditions: the role name for
			// AGR_NAME, then "X" for DELETED.
			listConditionValue.add(Collections.singletonList(id));
			listConditionValue.add(Collections.singletonList("X"));
			if (log.isDebugEnabled()) {
				log.debug("Executing " + sailFMName + " call to " + tableForAuthorizations + " table");
			}
			authObjects = querySAPTableWithSPBAPI(destination, tableForAuthorizations,
					listConditionValue, fields, FIELD_VALUE_SEPARATOR, sailFMName, listQuery, listConditionField,
					new MultiFieldQueryForSPBAPI());
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Executing RFC_READ_TABLE call to " + tableForAuthorizations + " table");
			}
			/* Quotes in the role name are doubled so the value stays a single literal */
			String escapedId = (id == null) ? null : id.replace("'", "''");
			List<String> conditions = new ArrayList<String>();
			conditions.add("AGR_NAME = '" + escapedId + "'");
			// Rows flagged as deleted are excluded, the same as the second condition of the
			// function-module path.
			conditions.add("DELETED <> 'X'");
			authObjects = querySAPTable(destination, tableForAuthorizations, conditions, fields, "DATA",
					FIELD_VALUE_SEPARATOR);
		}
		
		return authObjects;
	}

	/**
	 * Method to process authorization objects for restructuring so as to be able to
	 * put in resource object map. {@link #prepareListFromResults(List, String, JCoDestination, String)}
	 * {@link #prepareFinalListWithAuthObjects(List)}
	 */
	private List<SAPAuthObject> getListOfAuthObjects(List<String> authObjects, JCoDestination destination, String id)
			throws ConnectorException {
		// Each row is parsed and added to this list in query order, and the completed list is then
		// passed to prepareFinalListWithAuthObjects.
		List<SAPAuthObject> authObjectList = new ArrayList<>();

		for (String authObject : authObjects) {
			prepareListFromResults(authObjectList, authObject, destination, id);
		}

		prepareFinalListWithAuthObjects(authObjectList);

		return authObjectList;
	}

	/**
	 * From an authorization Object string separated by # read the authorization name,
	 * field name, low value and high value and create a SAPAuthObject type object.
	 */
	private void prepareListFromResults(List<SAPAuthObject> authObjectList, String authObject, JCoDestination destination, String id) throws ConnectorException {
		SAPAuthObject authorizationObject = new SAPAuthObject();
		/*
		 * First part is the authorization name, second the field name, then the
		 * optional low and high values
		 */
		String[] authObjectArray = authObject.split(FIELD_VALUE_SEPARATOR);
		String authName = null;
		String field = null;
		String lowValue = null;
		String highValue = null;

		int fieldCount = authObjectArray.length;
		authName = authObjectArray[0];
		field = authObjectArray[1];
		// Four or more parts set both values, exactly three set only low, and anything beyond four
		// is ignored.
		if (fieldCount > 3) {
			lowValue = authObjectArray[2];
			highValue = authObjectArray[3];
		} else if (fieldCount > 2) {
			lowValue = authObjectArray[2];
		}
		// Only the object name and field name are trimmed; low and high values are kept as
		// returned.
		authorizationObject.setAuthObjName(authName.trim());
		authorizationObject.setFieldName(field.trim());

		// A low value starting with "$" is an organization field reference, resolved through
		// mapOfOrganizationFields for this role.
		if (lowValue != null && lowValue.startsWith("$")) {
			// Values are fetched while the map is empty, so if a role yields none, every "$" row
			// triggers another fetch.
			if (Util.isEmpty(mapOfOrganizationFields)) {
				log.debug("Fetching Organization field values for Role "+id);
				fetchOrgFieldValues(destination, id);
			}
			// When the reference is not found, the "$" value and the row's own high value are kept
			// as they are.
			if (!Util.isEmpty(mapOfOrganizationFields) && mapOfOrganizationFields.containsKey(lowValue)) {
				SAPAuthObject authObjectFromMap = mapOfOrganizationFields.get(lowValue);
				authorizationObject.setLowValue(authObjectFromMap.getLowValue());
				authorizationObject.setHighValue(authObjectFromMap.getHighValue());
			} else {
				authorizationObject.setLowValue(lowValue);
				authorizationObject.setHighValue(highValue);
			}
		} else {
			authorizationObject.setLowValue(lowValue);
			authorizationObject.setHighValue(highValue);
		}

		authObjectList.add(authorizationObject);
	}

}
