/*
 * Reads SAP role and profile data for a connector, choosing for each table read between the
 * function module named by sailFMName (when isSpFMPresent is true) and RFC_READ_TABLE, with "#" or
 * "," joining each row's fields. Role organization values from AGR_1252 are parsed into
 * mapOfOrganizationFields, keyed by field name. CUA role and profile identifiers are split on
 * backslashes into system, name and type to fill the attribute map, and profile descriptions come
 * from USRSYSPRFT. prepareFinalListWithAuthObjects merges single values of the same authorization
 * key into comma-separated lists, optionally capped in length.
 */
package branobex.connector;
import com.sap.conn.jco.JCoDestination;
import connector.common.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.MultiFieldQueryForSPBAPI;
import branobex.connector.sap.tables.conditions.SingleFieldConditionQueryForSPBAPI;
import branobex.object.Attributes;

public class SAPInternalConnector extends AbstractConnector {

	static Log log;
	public String _descriptionLanguage;
	/**
	 * When true, merging of low values for one key stops once the running value reaches
	 * charLimitToSplitAuthObjects characters.
	 */
	public boolean splitAuthObjects;
	private int charLimitToSplitAuthObjects;
	/**
	 * Keyed by the VARBL column; must exist before setOrgFieldValuesInMap runs, which puts into it
	 * without creating it.
	 */
	Map<String, SAPAuthObject> mapOfOrganizationFields;
	private String sailFMName;
	/**
	 * When true, populateCUARoleObject skips the getDescriptionData lookup.
	 */
	public boolean skipWhenSAPOnCloud;

	/**
	 * Reads the organization field values of the given role from AGR_1252 and
	 * stores them in mapOfOrganizationFields.
	 */
	private void fetchOrgFieldValues(JCoDestination destination, String id) throws ConnectorException {

		List<String> organizationFieldValues;

		List<String> fields = new ArrayList<>();
		fields.add("VARBL");
		fields.add("LOW");
		fields.add("HIGH");

		// Both branches ask for the same three columns joined by "#", so setOrgFieldValuesInMap
		// can split every row the same way.
		if (isSpFMPresent()) {
			List<List<String>> listConditionValue = new ArrayList<>();
			listConditionValue.add(Collections.singletonList(id));
			if (log.isDebugEnabled())
				log.debug("Executing " + sailFMName + " call to " + "AGR_1252" + " table");

			organizationFieldValues = querySAPTableWithSPBAPI(destination, "AGR_1252", listConditionValue, fields,
					"#", sailFMName, "?? EQ &&", "AGR_NAME",
					new SingleFieldConditionQueryForSPBAPI());
		} else {
			if (log.isDebugEnabled())
				log.debug("Executing RFC_READ_TABLE call to " + "AGR_1252" + " table");

			List<String> conditions = new ArrayList<>();
			// Single quotes in the role name are doubled so the name stays one string literal in
			// the WHERE text.
			conditions.add("AGR_NAME" + " = '" + String.valueOf(id).replace("'", "''") + "'");

			organizationFieldValues = querySAPTable(destination, "AGR_1252", conditions, fields, "DATA",
					"#");
		}
		setOrgFieldValuesInMap(organizationFieldValues);

	}

	private void setOrgFieldValuesInMap(List<String> resultData) {

		SAPAuthObject authorizationObject;
		String lowOrgValue, highOrgValue, varbl;
		int authRecLength = 0;
		if (!Util.isEmpty(resultData)) {
			for (String orgFields : resultData) {

				authorizationObject = new SAPAuthObject();
				// A row "$BUKRS#1000" gives key "$BUKRS", low "1000" and high null; split drops
				// trailing empty parts, so "$BUKRS##" yields only the key.
				String[] authObjectArray = orgFields.split("#");
				lowOrgValue = null;
				highOrgValue = null;
				varbl = null;
				authRecLength = 0;
				if (!Util.isEmpty(authObjectArray))
					authRecLength = authObjectArray.length;
				varbl = authObjectArray[0];
				if (authRecLength > 2) {
					lowOrgValue = authObjectArray[1];
					highOrgValue = authObjectArray[2];
				} else if (authRecLength > 1)
					lowOrgValue = authObjectArray[1];
				authorizationObject.setLowValue(lowOrgValue);
				authorizationObject.setHighValue(highOrgValue);
				// A later row with the same VARBL replaces the earlier entry.
				mapOfOrganizationFields.put(varbl, authorizationObject);

			}
		}
	}

	private void prepareFinalListWithAuthObjects(List<SAPAuthObject> orgAuthObjList) throws ConnectorException {

		// Sorting, using a SAPAuthObject instance as the comparator, is expected to place entries
		// of one key next to each other, since only neighbours are merged.
		Collections.sort(orgAuthObjList, new SAPAuthObject());
		List<SAPAuthObject> cloneAuthObjList = new ArrayList<>();
		// The loop walks a copy because concateLowFieldValues removes entries from the original
		// list.
		cloneAuthObjList.addAll(orgAuthObjList);
		SAPAuthObject prevObj = null;
		for (SAPAuthObject currentObj : cloneAuthObjList) {
			// Only single values merge; entries with a high value (ranges) and entries with no low
			// value are skipped and do not become prevObj.
			if (Util.isNullOrEmpty(currentObj.getHighValue())) {
				if (Util.isNotNullOrEmpty(currentObj.getLowValue())) {

					if (prevObj != null && prevObj.getAuthObjKey().equals(currentObj.getAuthObjKey())) {
						if (splitAuthObjects) {
							// With a limit of 10 and prev low "A1,B2,C3,D4" (11 chars), no merge
							// happens; currentObj stays separate and starts a new chain.
							if (prevObj.getLowValue().chars().count() < charLimitToSplitAuthObjects)
								concateLowFieldValues(orgAuthObjList, prevObj, currentObj);
						} else
							concateLowFieldValues(orgAuthObjList, prevObj, currentObj);
					}
					prevObj = currentObj;

				}
			}
		}

	}

	/**
	 * For low values A, B, C of one key: B becomes "A,B" and A is removed, then C becomes "A,B,C"
	 * and the "A,B" object is removed, leaving one entry.
	 */
	private void concateLowFieldValues(List<SAPAuthObject> orgAuthObjList, SAPAuthObject prevObj,
			SAPAuthObject currentObj) {
		int expectedSize = prevObj.getLowValue().length() + currentObj.getLowValue().length() + 1;
		StringBuilder concatenated = new StringBuilder(expectedSize);
		concatenated.append(prevObj.getLowValue()).append(",").append(currentObj.getLowValue());
		currentObj.setLowValue(concatenated.toString());
		orgAuthObjList.remove(prevObj);
	}

	public <T extends Iterable<String>> String printList(T list) {
		StringBuffer sb = new StringBuffer();
		int count = 0;
		int limit = 29;
		if (list != null) {
			Iterator<String> anIterator = list.iterator();
			// count runs 0 to 29, so at most 30 items are printed.
			while (anIterator.hasNext() && count <= limit) {
				sb.append(anIterator.next()).append(", ");
				count++;

			}
			// With 31 items the last ", " is replaced by "..."; with 2 items the result is "a, b";
			// an empty or null input gives "".
			if (anIterator.hasNext()) {
				sb.setLength(sb.length() - 2);
				sb.append("...");
			} else if (count > 0)
				sb.setLength(sb.length() - 2);
		}
		return sb.toString();
	}

	public Attributes<String, Object> populateCUARoleObject(JCoDestination destination, String id,
			Attributes<String, Object> attr, List<String> attributeNames) throws ConnectorException {

		String cuaSystemName = null;
		String role = null;
		String desc = null;
		String roleType = "Single";
		// For "SYS\ROLE\X": Subsystem "SYS", Name "SYS\ROLE", Type "Composite"; with only
		// "SYS\ROLE" the type stays "Single".
		List<String> tokens = splitIdIntoTokens(id);
		int tokenSize = 0;
		if (!Util.isEmpty(tokens)) {
			tokenSize = tokens.size();
			if (tokenSize > 1) {
				cuaSystemName = tokens.get(0);
				role = tokens.get(1);
				if (tokenSize == 3) {
					roleType = tokens.get(2);
					if (roleType.trim().equals("X"))
						roleType = "Composite";
				}
			}
		}
		// Name and Type are written only when Subsystem is requested and the identifier has a
		// system part.
		if (attributeNames.contains("Subsystem") && Util.isNotNullOrEmpty(cuaSystemName)) {
			attr.put("Subsystem", cuaSystemName.trim());

			if (attributeNames.contains("Name") && Util.isNotNullOrEmpty(role))
				attr.put("Name", cuaSystemName.trim() + "\\" + role.trim());

			if (attributeNames.contains("Type") && Util.isNotNullOrEmpty(role))
				attr.put("Type", roleType);
		}

		if (!skipWhenSAPOnCloud) {
			getDescriptionData(destination, role, attr, attributeNames);

		}

		return attr;
	}

	public Attributes<String, Object> populateCUAProfileObject(JCoDestination destination, String id,
			Attributes<String, Object> attr, List<String> attributeNames) throws ConnectorException {

		String[] tokens = id.split("\\\\");
		String cuaSystemName = null;
		String profile = null;
		String type = null;
		List<String> tokens2 = splitIdIntoTokens(id);
		// Fewer than three tokens leave system, profile and type all null, so none of them is set.
		if (!Util.isEmpty(tokens2) && tokens2.size() > 2) {
			cuaSystemName = tokens2.get(0);
			profile = tokens2.get(1);
			type = tokens2.get(2);
		}
		if (attributeNames.contains("Subsystem") && Util.isNotNullOrEmpty(cuaSystemName)) {
			attr.put("Subsystem", cuaSystemName.trim());
			if (attributeNames.contains("Name") && Util.isNotNullOrEmpty(profile)) {
				String prof = cuaSystemName.trim() + "\\" + profile.trim();
				attr.put("Name", prof);
				attr.put("ID", prof);

			}
		}
		if (attributeNames.contains("Type") && Util.isNotNullOrEmpty(type)) {
			type = type.trim();
			String profileType = null;
			// S, C and G map to readable types; any other code is stored as given, trimmed.
			if (type.equalsIgnoreCase("S"))
				profileType = "Single";
			else if (type.equalsIgnoreCase("C"))
				profileType = "Composite";
			else if (type.equalsIgnoreCase("G"))
				profileType = "Generated";
			else
				profileType = type;
			if (Util.isNotNullOrEmpty(profileType))

				attr.put("Type", profileType);
		}
		if (attributeNames.contains("Description")) {
			List<String> resultData = null;
			List<String> conditions = new ArrayList<>();
			List<String> fields = new ArrayList<>();
			List<List<String>> listConditionValue = new ArrayList<>();
			// The value lists follow the "PROFN/LANGU" order of the template fields, matching the
			// two clauses of the RFC condition.
			listConditionValue.add(Collections.singletonList(profile));
			String quotedProfile = String.valueOf(profile).replace("'", "''");
			if (Util.isNotNullOrEmpty(_descriptionLanguage)) {
				conditions.add("PROFN = '" + quotedProfile + "' AND LANGU = '"
						+ _descriptionLanguage.replace("'", "''") + "'");
				listConditionValue.add(Collections.singletonList(_descriptionLanguage));
			} else {
				// Without a configured language, descriptions are read in language E.
				conditions.add("PROFN = '" + quotedProfile + "' AND LANGU = 'E'");
				listConditionValue.add(Collections.singletonList("E"));
			}
			fields.add("PTEXT");

			if (isSpFMPresent()) {

				if (log.isDebugEnabled())
					log.debug("Executing " + sailFMName + " call to " + "USRSYSPRFT" + " table");

				resultData = querySAPTableWithSPBAPI(destination, "USRSYSPRFT", listConditionValue, fields,
						"#", sailFMName, "?? EQ && AND ?? EQ &&",
						"PROFN/LANGU", new MultiFieldQueryForSPBAPI());

			} else {
				if (log.isDebugEnabled())
					log.debug("Executing RFC_READ_TABLE call to " + "USRSYSPRFT" + " table");

				resultData = querySAPTable(destination, "USRSYSPRFT", conditions, fields, "DATA",
						"#");
			}

			if (!Util.isEmpty(resultData)) {
				// Only the first returned row is used as the description.
				String description = resultData.get(0);
				attr.put("Description", description);
			}
		}
		return attr;
	}

	private List<String> splitIdIntoTokens(String id) {
		List<String> tokens = new ArrayList<>();
		// Only the first three backslash-separated parts are kept; for "A\B\C\D", the "D" is
		// dropped.
		String[] tokenArray = id.split("\\\\");
		int tokenArraySize = tokenArray.length;
		for (int i = 0; i < tokenArraySize; i++) {
			if (i == 0)
				tokens.add(0, tokenArray[0]);
			if (i == 1)
				tokens.add(1, tokenArray[1]);
			if (i == 2)
				tokens.add(2, tokenArray[2]);

		}
		return tokens;
	}

	public List<String> getProfilesOfRoles(JCoDestination destination, String id) throws ConnectorException {

		List<String> fields = new ArrayList<>();

		fields.add("PROFILE");

		// Only one column is read, so the comma delimiter does not split rows.
		String delimiter = ",";

		List<String> profileList = null;
		if (isSpFMPresent()) {
			List<List<String>> listConditionValue = new ArrayList<>();
			listConditionValue.add(Collections.singletonList(id));
			if (log.isDebugEnabled())
				log.debug("Executing " + sailFMName + " call to " + "AGR_PROF" + " table");
			profileList = querySAPTableWithSPBAPI(destination, "AGR_PROF", listConditionValue, fields, delimiter,
					sailFMName, "?? EQ &&", "AGR_NAME",
					new SingleFieldConditionQueryForSPBAPI());
		} else {
			if (log.isDebugEnabled())
				log.debug("Executing RFC_READ_TABLE call to " + "AGR_PROF" + " table");
			ArrayList<String> conditions = new ArrayList<>();
			conditions.add("AGR_NAME" + " = '" + String.valueOf(id).replace("'", "''") + "'");
			profileList = querySAPTable(destination, "AGR_PROF", conditions, fields, "DATA", delimiter);

		}

		return profileList;

	}
}
