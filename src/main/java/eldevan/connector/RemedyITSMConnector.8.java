/*
 * Keeps an account's support-group links in the Remedy form "CTM:Support Group Association" in
 * line with a request, using one ARServerUser session. handleConnectionRequest scans the items
 * named Groups. It runs removals at once and gathers Set and Add values into one list, which it
 * passes to addITSMConnection or setITSMConnection. setITSMConnection reads the account's current
 * links page by page, compares them with the requested names, adds what is missing and removes
 * what was not asked for. If any step throws, rollBackSetITSM deletes the account's current links
 * and re-adds the names read before the change.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Item;
import eldevan.Result;

public class RemedyITSMConnector extends AbstractConnector {

    /**
     * Session used for every qualification parse, list and delete call here; it must be set before
     * any of these methods run.
     */
    private ARServerUser _arServer;    
    
    private static ConnectorLogger log;

    /**
     * Returns Committed when items is null or holds no Groups item; otherwise the result comes
     * from the last group call made.
     */
    private Result handleConnectionRequest(String nativeIdentifier, List<Item> items) throws ARException 
    {
        Result result = new Result(Result.Status.Committed);

        if ( items != null )
        {
            String attributeName = null;
            Object attributeValue = null;
            Item.Operation attributeOperation = null;
            Item.Operation itsmOperation = null;
            // Values from Set and Add items go into this one list. For example, an Add item [A]
            // followed by a Set item [B] sends [A, B] to setITSMConnection.
            List attributeValueList = new ArrayList();

            for ( Item i : items )
            {

                attributeName = i.getName();
                attributeValue = i.getValue();
                attributeOperation = i.getOperation();

                // Only items named Groups (any case) are handled; every other attribute is
                // skipped.
                if ( attributeName.equalsIgnoreCase("Groups") )
                {
                    switch (attributeOperation) {
                        case Set:
                            // Each Set or Add item overwrites the chosen operation, so the last
                            // one seen decides which method gets the combined list.
                            itsmOperation = Item.Operation.Set;
                            if ( attributeValue instanceof List )
                            {
                                final String msg = "Multivalued Attribute " + attributeName + " values :" + attributeValue;
                                log.debug(() -> msg);
                                attributeValueList.addAll((List) attributeValue);
                            }
                            else
                            {
                                attributeValueList.add(attributeValue);
                            }
                            break;
                        case Add:
                            itsmOperation = Item.Operation.Add;
                            if ( attributeValue instanceof List )
                            {
                                final String msg = "Multivalued Attribute " + attributeName + " values :" + attributeValue;
                                log.debug(() -> msg);
                                attributeValueList.addAll((List) attributeValue);
                            }
                            else
                            {
                                attributeValueList.add(attributeValue);
                            }
                            break;
                        case Remove:
                            // Removals run at once for each item. A later Add or Set replaces this
                            // result, so a removal's status survives only if no Add or Set
                            // follows.
                            result = removeConnection(nativeIdentifier, i.getValue());
                            break;
                    }
                }

            }
            // Runs after the loop so that all gathered values go out in a single add or set call.
            if (itsmOperation != null) 
            {
                if (itsmOperation.equals(Item.Operation.Add)) 
                {
                    result = addITSMConnection(nativeIdentifier, attributeValueList, items);
                }
                if (itsmOperation.equals(Item.Operation.Set)) 
                {
                    result = setITSMConnection(nativeIdentifier, attributeValueList, items);
                }
            }
        }

        return result;
    }

    /**
     * Doubles each double quote so the value cannot close the double-quoted literal in a
     * qualification. For example, ab"c becomes ab""c.
     */
    private static String quoteQualificationValue(String value)
    {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Builds a map from field 1 to field 1000000079 for the account's current links. It then works
     * out which names to add and which links to remove, adds first and removes after. The results
     * of those calls are not checked, so status becomes Failed only when an exception is caught.
     */
    private Result setITSMConnection(String nativeIdentifier, List groupList, List<Item> items) throws ARException
    {
        Result result = new Result(Result.Status.Committed);
        // Declared outside the try so the catch can pass to the rollback whatever had been read
        // before the failure; a failure during reading leaves it partial.
        Map<String, String> connectedITSMGroups = new HashMap<>();
        try {

            String strQualification = "(\'1000000080\' = \"" + quoteQualificationValue(nativeIdentifier) + "\" )";
            QualifierInfo qualInfo = _arServer.parseQualification("CTM:Support Group Association", strQualification);
            OutputInteger nMatches = new OutputInteger();
            int[] fieldIds = { 1, 1000000079 };

            
            int init = 0;
            // Page size. Each call fetches up to 1000 entries from offset init. With 2500 matches
            // the pages hold 1000, 1000 and 500, and the loop stops after the third because 500 <
            // 1000.
            int max = 1000;
            String instanceId, supportGroupName;

            List listAssociationFormEntries = null;
            int listAssociationFormEntriesLen = 0;
            // Read the existing associations page by page
            do {

                final String msgBEFORE_listAssociationFormEntries = "Before listAssociationFormEntries";
                log.debug(() -> msgBEFORE_listAssociationFormEntries);

                listAssociationFormEntries = _arServer.getListEntryObjects("CTM:Support Group Association",
                        qualInfo, init, max, null, fieldIds, true, nMatches);

                init = init + max;

                final String msginit = "init - " + init;
                log.debug(() -> msginit);

                instanceId = "";
                supportGroupName = "";

                listAssociationFormEntriesLen = listAssociationFormEntries.size();
                if (listAssociationFormEntriesLen > 0) {

                    final String msgAfter_listAssociationFormEntries = "After if(listAssociationFormEntriesLen > 0)";
                    log.debug(() -> msgAfter_listAssociationFormEntries);

                    if (listAssociationFormEntries != null) {
                        
                    for (Object listAssociationForm : listAssociationFormEntries) {
                        instanceId = "";
                        supportGroupName = "";

                        for (Map.Entry<Integer, Value> fieldIdVal : ((Entry) listAssociationForm).entrySet()) {
                        
                            if (fieldIdVal.getKey() == 1) {
                                instanceId = fieldIdVal.getValue().toString();
                            }
                            if (fieldIdVal.getKey() == 1000000079) {
                                supportGroupName = fieldIdVal.getValue().toString();
                            }
                            // An entry is stored only after both fields have turned up non-empty;
                            // entries missing either field are left out.
                            if (!instanceId.equalsIgnoreCase("") && !supportGroupName.equalsIgnoreCase("")) {
                                connectedITSMGroups.put(instanceId, supportGroupName);
                            }
                        }

                    }
                }
                }
            } while (listAssociationFormEntriesLen >= max);

            List removeITSMGroupsArray = new ArrayList();
                    
            boolean isGroupRemovedForPrimaryAccount = true;

            // An existing link is marked for removal when its group name matches none of the
            // requested names, ignoring case.
            for (Map.Entry<String, String> groupsForAPrimaryAccount : connectedITSMGroups.entrySet()) 
            {
                isGroupRemovedForPrimaryAccount = true;

                for (int i = 0, groupListLen = groupList.size(); i < groupListLen; i++) 
                {
                    if (groupsForAPrimaryAccount.getValue().equalsIgnoreCase((String) groupList.get(i))) 
                    {
                        isGroupRemovedForPrimaryAccount = false;
                        break;
                    }
                }

                if (isGroupRemovedForPrimaryAccount) 
                {
                    // Stores the entry's field 1 value, not the group name; removeConnection
                    // receives these values.
                    removeITSMGroupsArray.add(groupsForAPrimaryAccount.getKey());
                }
            }

            List addITSMGroupsArray = new ArrayList();
            // A requested name is queued for adding only if it is not already a value in the map.
            // For example, with existing {id1:A, id2:B} and a request of [B, C], C is added and
            // id1 is removed.
            for (int i = 0, groupListLen = groupList.size(); i < groupListLen; i++) 
            {
                if (!connectedITSMGroups.containsValue(groupList.get(i))) 
                {
                    addITSMGroupsArray.add((String) groupList.get(i));
                }
            }

            // The add runs before the removals. If either step throws, the catch below starts the
            // rollback.
            addITSMConnection(nativeIdentifier, addITSMGroupsArray, items);
    
            for (int i = 0, removeITSMGroupsArrayLen = removeITSMGroupsArray.size(); i < removeITSMGroupsArrayLen; i++) 
            {
                removeConnection(nativeIdentifier, removeITSMGroupsArray.get(i));
            }
        } 
        catch (Exception ex) {

            log.error(() -> "ITSM Connection request failed with exception - " , ex);
            log.error(() -> "Rollback initaited");
            // If the rollback itself throws, that exception leaves this method and the Failed
            // status below is never set.
            rollBackSetITSM(nativeIdentifier, connectedITSMGroups, items);
            result.setStatus(Result.Status.Failed);

        }
        return result;
    }

    /**
     * Restores the links captured before a set operation. It deletes every link the account has
     * now, then re-adds the saved group names. Any failure is rethrown as a ConnectorException.
     */
    private void rollBackSetITSM(String nativeIdentifier, Map<String, String> connectedITSMGroups, List<Item> items) throws ConnectorException 
    {
        try {

            String strQualification = "(\'1000000080\' = \"" + quoteQualificationValue(nativeIdentifier) + "\" )";
            QualifierInfo qualInfo = _arServer.parseQualification("CTM:Support Group Association", strQualification);
            OutputInteger nMatches = new OutputInteger();
            int[] fieldIds = { 1, 1000000079 };
            
            int init = 0;
            int max = 1000;
            String instanceId;

            List listAssociationFormEntries = null;
            // All field 1 values are collected across every page before any delete runs. This
            // keeps deletions from shifting the offsets used while paging.
            List associationFormIdsToBeDeleted = new ArrayList();
            int listAssociationFormEntriesLen = 0;
            do {

                final String msgBeforeFor = "Before listAssociationFormEntries";
                log.debug(() -> msgBeforeFor);

                listAssociationFormEntries = _arServer.getListEntryObjects("CTM:Support Group Association",
                        qualInfo, init, max, null, fieldIds, true, nMatches);

                init = init + max;

                final String msgInit = "init - " + init;
                log.debug(() -> msgInit);

                instanceId = "";
               
                listAssociationFormEntriesLen = listAssociationFormEntries.size();
                if (listAssociationFormEntriesLen > 0) {

                    final String msgAfter_listAssociationFormEntries = "After if(listAssociationFormEntriesLen > 0)";
                    log.debug(() -> msgAfter_listAssociationFormEntries);

                    if (listAssociationFormEntries != null) {
                        
                    for (Object listAssociationForm : listAssociationFormEntries) {
                        
                        instanceId = "";

                        for (Map.Entry<Integer, Value> fieldIdVal : ((Entry) listAssociationForm).entrySet()) {
                        
                            if (fieldIdVal.getKey() == 1) {
                                instanceId = fieldIdVal.getValue().toString();
                                associationFormIdsToBeDeleted.add(instanceId);
                            }

                        }

                    }
                }
                }
            } while (listAssociationFormEntriesLen >= max);
            
            for (int i = 0, associationFormIdsToBeDeletedLen = associationFormIdsToBeDeleted.size(); i < associationFormIdsToBeDeletedLen; i++) 
            {

                // Deletes each collected entry by its field 1 value, with option 0.
                _arServer.deleteEntry("CTM:Support Group Association", (String) associationFormIdsToBeDeleted.get(i), 0);
            }

            List connectedITSMGroupsList = new ArrayList();


            for ( Map.Entry<String, String> connectedITSMGroup : connectedITSMGroups.entrySet() )
            {
                // Skips empty group names so that only real names are passed back to
                // addITSMConnection.
                if (!connectedITSMGroup.getValue().equalsIgnoreCase("")) 
                {
                    connectedITSMGroupsList.add(connectedITSMGroup.getValue());
                }
            }

            // Re-adds the pre-change names through the same method that forward adds use.
            addITSMConnection(nativeIdentifier, connectedITSMGroupsList, items);
        } 
        catch (Exception ex) {
            String errMsg = "";
            // The message uses the cause's text when there is one and falls back to the
            // exception's own message otherwise.
            if (ex.getCause() != null) {
                errMsg = ex.getCause().toString();
            }
            if (errMsg.isEmpty()) {
                errMsg = ex.getMessage();
            }

            final String errorMessage = errMsg;
            log.error(() -> "Roll back of set connection failed with exception  - " + errorMessage, ex);
            
            throw new ConnectorException("Exception occurred :" + errMsg, ex);
        }
    }
}
