/*
 * Connects to a BMC Remedy AR server through the ARServerUser API to manage User and Group
 * entries. addRemedyConnection reads a user's semicolon-separated field 104, resolves the
 * requested Group entries to their field 106 values, and writes the combined list back. delete
 * calls init(), reads the templateApplication setting, and picks the form from that setting and
 * objectType. When the setting is "BMC ITSM - Direct", a CTM:People entry has field 7 set to "5"
 * before it is deleted.
 */
package eldevan.connector;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.StatusInfo;
import com.bmc.arsys.api.Value;
import connector.common.logging.ConnectorLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.ObjectNotFoundException;
import eldevan.Result;

public class RemedyITSMConnector extends AbstractConnector{
    /**
     * Session behind every get, set and delete call in this class; delete runs init() before its
     * first use.
     */
    private ARServerUser _arServer;
    /**
     * Filled from the templateApplication setting in delete; a case-insensitive match of "BMC ITSM
     * - Direct" selects the CTM forms, and any other value selects the User and Group forms.
     */
    private String _appType;
    private static ConnectorLogger log;
    /**
     * Set to "DELETE" by delete.
     */
    private String operation;

    /**
     * Appends the given groups to the group list (field 104) of the Remedy user.
     *
     * @param nativeIdentifier
     * @param item
     * @return Result
     */
    private Result addRemedyConnection(String nativeIdentifier, Object item) {
        Result result = new Result(Result.Status.Committed);
        new HashMap<>();
        String groupStr = "";
        int[] fields_User = {104};
        Entry entry = null;
        Value val = null;
        Value tempVal = null;
        String[] tokenizer = null;
        try {
            log.debug(()->"Before getEntry");
            // Fetches only field 104 of the User entry whose ID is nativeIdentifier.
            entry = _arServer.getEntry("User", nativeIdentifier, fields_User);
            log.debug(()->"After getEntry");
            for (Map.Entry<Integer, Value> pair : entry.entrySet()) {
                if (pair.getKey() == 104) {
                    val = pair.getValue();
                    tempVal = new Value();
                    // An unset field equals an empty Value, so tokenizer stays null and the user
                    // starts with no groups.
                    if (!val.equals(tempVal)) {
                        tokenizer = pair.getValue().toString().split(";");
                    }
                }
            }
            List groupList = new ArrayList();
            if (tokenizer != null) {
                for (int i = 0; i < tokenizer.length; i++) {
                    // Splitting ";10;;20;" gives "", "10", "", "20"; the empty tokens are dropped,
                    // keeping "10" and "20".
                    if (!tokenizer[i].equalsIgnoreCase("")) {
                        groupList.add(tokenizer[i]);
                    }
                }
            }
            log.debug(()->"groupList - " + groupList);
            String groupID = "";
            List groupIds = new ArrayList();
            List itemList = new ArrayList();
            int[] fields_group = {106};
            // item may be one String or a List; any other type fails the cast with an uncaught
            // ClassCastException.
            if (item instanceof List) {
                log.debug(()->"Multivalued Group Attribute with values :" + item);
                itemList = (List) item;
            } else {
                itemList.add((String) item);
            }
            entry = null;
            entry = new Entry();
            // Treats each item as a Group entry ID and fetches only field 106 for each match.
            List entryList = _arServer.getListEntryObjects("Group", itemList, fields_group);
            for (Iterator iEntry = entryList.iterator(); iEntry.hasNext(); ) {
                entry = (Entry) iEntry.next();
                for (Map.Entry<Integer, Value> pair : entry.entrySet()) {
                    if (pair.getKey() == 106) {
                        groupID = pair.getValue().toString();
                    }
                }
                // One value is added per returned entry; if an entry has no field 106, the value
                // from the previous entry (or "") is added again.
                groupIds.add(groupID);
            }
            // New IDs go after the existing ones, and duplicates are kept: existing "1;2;" plus ID
            // 3 gives "1;2;3;".
            groupList.addAll(groupIds);
            log.debug(()->"groupList - " + groupList);
            StringBuffer buf = new StringBuffer();
            int groupListLen = groupList.size();
            // Every element gets a trailing ";", so an empty list writes "" to field 104.
            for (int i = 0; i < groupListLen; i++) {
                buf.append(groupList.get(i)).append(";");
            }
            groupStr = new String(buf);
            entry = null;
            entry = new Entry();
            // The entry holds only field 104, so setEntry changes the group list and leaves the
            // user's other fields alone.
            entry.put(104, new Value(groupStr));
            log.debug(()->"Before setEntry");
            _arServer.setEntry("User", nativeIdentifier, entry, null, 0);
            log.debug(()->"After setEntry");
        } catch (ARException e) {
            String errorMsg = "";
            if (e.getCause() != null) {
                errorMsg = e.getCause().toString();
            }
            String errMsg = errorMsg;
            log.error(()->"addRemedyConnection failed with exception - " + errMsg, e);
            throw new ConnectorException("addRemedyConnection failed with exception -" + errorMsg, e);
        }
        return result;
    }

    /**
     * Delete Remedy Object.
     *
     * @param nativeIdentifier
     * @param options
     * @return Result
     */
    public Result delete(String nativeIdentifier, Map<String, Object> options) throws ConnectorException, ObjectNotFoundException {
        Result result = new Result(Result.Status.Committed);
        this.operation = "DELETE";
        String form = "";

        try {
            // Runs before config is read or _arServer is used.
            init();
            _appType = config.getString("templateApplication");
            if ("account".equals(objectType)) {
                if(_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
                    form = "CTM:People";
                    checkIfExists(form, nativeIdentifier);
                    Hashtable<String, Value> attrMap;
                    Entry entry = null;
                    Enumeration e;
                    Object key;
                    String strKey = null;
                    Hashtable<String, Value> fieldMap = new Hashtable<String, Value>();
                    attrMap = fieldMap;
                    // Set the people status field (7) before the entry is deleted
                    fieldMap.put(Integer.toString(7), new Value("5"));
                    entry = new Entry();
                    e = attrMap.keys();
                    // Keys are field IDs stored as strings and turned back into Integers; here
                    // only field 7 is copied.
                    while (e.hasMoreElements()) {
                        key = e.nextElement();
                        strKey = (String) key;
                        entry.put(Integer.valueOf(strKey), attrMap.get(key));
                    }
                    log.debug(()->"Before setEntry");
                    // The status update is committed in its own call before deleteEntry removes
                    // the same CTM:People entry.
                    _arServer.setEntry("CTM:People", nativeIdentifier, entry, null, 0);
                    log.debug(()->"After setEntry");
                }
                else{
                    form = "User";
                }

                log.debug(()->"Before deleteEntry");
                _arServer.deleteEntry(form, nativeIdentifier, 0);
                log.debug(()->"After deleteEntry");
            } else if ("group".equals(objectType)) {
                if(_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
                    form = "CTM:Support Group";
                }
                else{
                    form = "Group";
                }
                log.debug(()->"Before deleteEntry");
                _arServer.deleteEntry(form, nativeIdentifier, 0);
                log.debug(()->"After deleteEntry");
            }
        } catch (ARException e) {
            String errorMsg = "";
            if (e.getCause() != null) {
                errorMsg = e.getCause().toString();
            }
            String errMsg = errorMsg;
            log.error(()->"ARException - " + errMsg, e);
            List info = e.getLastStatus();
            if(info!=null){
                int infoLen = info.size();
                for (int i = 0; i < infoLen; i++) {
                    // Message number 302 in the last status list becomes ObjectNotFoundException,
                    // for groups too; any other status, or a null list, ends in
                    // ConnectorException.
                    if (((StatusInfo) info.get(i)).getMessageNum() == 302) {
                        log.error(()-> "No such user exists");
                        throw new ObjectNotFoundException();
                    }
                }
            }
            throw new ConnectorException("Delete failed with exception " + errorMsg, e);
        }
        return result;
    }
}
