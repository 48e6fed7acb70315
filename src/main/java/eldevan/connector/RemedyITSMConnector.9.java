/*
 * Replaces a Remedy user's field 104 with a semicolon-joined list of the field 106 values read
 * from the requested Group entries. If any step fails, it writes back the value field 104 held
 * before. Every read and write goes through the shared _arServer session.
 */
package eldevan.connector;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Value;
import connector.common.logging.ConnectorLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.Result;

public class RemedyITSMConnector extends AbstractConnector {
	private ARServerUser _arServer;
	private static ConnectorLogger log;

	private Result setRemedyConnection(String nativeIdentifier, List groupList) throws ARException {
		log.debug(() -> "Inside setRemedyConnection");
		// Status stays Committed unless the catch block runs, which sets it to Failed.
		Result result = new Result(Result.Status.Committed);
		// Stays empty when field 104 was empty or when the read fails, so a rollback then writes
		// an empty string.
		String currentWindowGroups = "";
		try {
			int[] groupIDLookUpFields = { 104 };
			Entry entry;
			log.debug(() -> "Before getEntry");
			entry = _arServer.getEntry("User", nativeIdentifier, groupIDLookUpFields);
			log.debug(() -> "After getEntry");
			Value dlgValue = null;
			for (Map.Entry fieldVal : entry.entrySet()) {
				if (((Integer) fieldVal.getKey()).intValue() == 104) {
					dlgValue = (Value) fieldVal.getValue();
					Value zero = new Value();
					// Remember the current value of field 104 unless it is empty, for the rollback
					if (!dlgValue.equals(zero))
						currentWindowGroups = ((Value) fieldVal.getValue()).toString();
				}
			}
			// Read field 106 of each requested group entry
			int[] groupNameFieldID = { 106 };
			List<String> groupIDs = new ArrayList<String>();
			Iterator entryItr = null;
			Entry entryInList = null;
			String groupID = null;
			List entryList = null;
			int sizeOfInputGroupIdList = groupList.size();
			// Each element of groupList is passed as a Group entry id, and only field 106 is
			// fetched for each returned entry.
			entryList = _arServer.getListEntryObjects("Group", groupList, groupNameFieldID);
			entryItr = entryList.iterator();
			while (entryItr.hasNext()) {
				entryInList = (Entry) entryItr.next();
				Iterator it = entryInList.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry fieldVal = (Map.Entry) it.next();
					if (((Integer) fieldVal.getKey()).intValue() == 106) {
						Value groupIDVal = (Value) fieldVal.getValue();
						groupID = groupIDVal.toString();
						break;
					}
				}
				groupIDs.add(groupID);
			}
			// The lambda needs an effectively final copy, so only the last group id read is
			// logged, not the whole list.
			String gId = groupID;
			log.debug(() -> "The groupIDs are - " + gId);
			StringBuffer groupBuffer = new StringBuffer();
			int groupIDLen = groupIDs.size();
			// Group ids "1" and "5" become "1;5;", each one followed by a semicolon, including the
			// last.
			for (int i = 0; i < groupIDLen; i++) {
				groupBuffer.append(groupIDs.get(i)).append(";");
			}
			log.debug(() -> "The groupBuffer is - " + groupBuffer);
			String groupString = new String(groupBuffer);
			Entry newGroup = new Entry();
			newGroup.put(104, new Value(groupString));
			log.debug(() -> "Before setEntry");
			// Overwrites field 104 as a whole, so any groups the user already had and that are not
			// in groupList are dropped.
			_arServer.setEntry("User", nativeIdentifier, newGroup, null, 0);
			log.debug(() -> "After setEntry");
		} catch (Exception e) {
			log.error(() -> "Set Remedy Connection failed - " + e.getMessage(), e);
			log.error(() -> "Rollback initiated");
			Entry old = new Entry();
			old.put(104, new Value(currentWindowGroups));
			log.debug(() -> "Before setEntry");
			// If this rollback write throws an ARException, the exception leaves the method and no
			// Result is returned.
			_arServer.setEntry("User", nativeIdentifier, old, null, 0);
			log.debug(() -> "After setEntry");
			log.error(() -> "Rollback completed");
			result.setStatus(Result.Status.Failed);
		}
		log.debug(() -> "Exiting setRemedyConnection");
		return result;
	}


}
