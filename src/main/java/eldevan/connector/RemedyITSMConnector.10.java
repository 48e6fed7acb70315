/*
 * Maintains a Remedy user's group connections on an AR server, choosing where they are stored from
 * the configured templateApplication. For "BMC ITSM - Direct", removeConnection finds and deletes
 * one CTM:Support Group Association entry per group, matched on fields 1000000080 (user) and
 * 1000000079 (group), and addITSMConnection creates one such entry per group from the item values.
 * Otherwise removeConnection rewrites the semicolon-separated group list held in field 104 of the
 * User form. Both paths share the _arServer session and turn any ARException into a
 * ConnectorException carrying the cause text.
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Item;
import eldevan.Result;

/**
 * Connector for Remedy ITSM group connections.
 *
 * <p>For "BMC ITSM - Direct" the connections go to the CTM:Support Group Association form,
 * otherwise the group list of the User form is maintained.
 */
@SuppressWarnings("unchecked")
public class RemedyITSMConnector extends AbstractConnector {

  /**
   * Session for every AR call below; it is used without a null check, so it has to be set before
   * either connection method runs.
   */
  @SuppressWarnings("deprecation")
  private ARServerUser _arServer;
  /**
   * Read from the templateApplication setting on the first removeConnection call and kept
   * afterwards; it chooses between the association form and the User form, compared ignoring case.
   */
  private String _appType;

  /**
   * The logger.
   */
  private static ConnectorLogger log;

  /**
   * Removes the connections of a user to the given groups.
   *
   * @param native_identifier the ID of the user
   * @param item              the group or the list of groups
   * @return the result of removing the connections
   * @throws ConnectorException if the AR server reports an error
   */
  private Result removeConnection(String native_identifier, Object item) {

    Result result = new Result(Result.Status.Committed);
    new HashMap<String, Object>();

    if (_appType == null)
      _appType = config.getString("templateApplication");

    // Accepts either one group name or a List of them, so both branches below just iterate a list;
    // any other type fails the String cast with a ClassCastException.
    List groupList = new ArrayList();
    if (item instanceof java.util.List) {
      groupList.addAll((List<String>) item);
    } else {
      groupList.add((String) item);
    }

    try {
      if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
        for (final String itemValue : (List<String>) groupList) {
          String sgpID = "";
          // For user jdoe and group SG1 this builds ('1000000080' = "jdoe" and '1000000079' =
          // "SG1"), quoting both values through qualifierLiteral so that a quote inside them
          // cannot end the literal.
          final String strQualification = "('1000000080' = \"" + qualifierLiteral(native_identifier) + "\" and '"
              + 1000000079 + "' = \"" + qualifierLiteral(itemValue) + "\")";

          log.debug(() -> new StringBuilder().append("strQualification - ").append(strQualification).toString());

          QualifierInfo qualInfo = _arServer.parseQualification("CTM:Support Group Association", strQualification);

          OutputInteger nMatches = new OutputInteger();
          int[] fieldIds = new int[] { 1000000079, 1 };
          log.debug(() -> new StringBuilder().append("Before listGroupFormEntries").toString());
          // The arguments 0 and 1 ask for at most one match, starting from the first, reading only
          // the group field and field 1.
          List<Entry> listGroupFormEntries = _arServer.getListEntryObjects(
              "CTM:Support Group Association", qualInfo, 0, 1, null,
              fieldIds, true, nMatches);

          int i;
          List<String> listSgpID = new ArrayList<String>();

          if (listGroupFormEntries.size() > 0) {
            for (Entry priGroupEntry : listGroupFormEntries) {
              if (priGroupEntry != null) {
                Iterator it2 = priGroupEntry.entrySet().iterator();

                while (it2.hasNext()) {
                  Map.Entry groupFieldID = (Map.Entry) it2.next();
                  i = ((Integer) groupFieldID.getKey()).intValue();
                  // field 1 holds the entry ID of the association
                  if (i == 1) {
                    sgpID = ((Value) groupFieldID.getValue()).toString();
                    final String groupFormId = sgpID;
                    log.debug(() -> new StringBuilder().append("sgaID - ")
                        .append(groupFormId).toString());
                    break;
                  }
                }

              }
            }
          }

          // An empty sgpID means no association exists for this group, so nothing is deleted and
          // the loop goes on; because at most one match is fetched, only that one entry is
          // removed.
          if (!sgpID.equalsIgnoreCase("")) {
            log.debug(() -> new StringBuilder().append("Before deleteEntry").toString());
            _arServer.deleteEntry("CTM:Support Group Association", sgpID, 0);
            log.debug(() -> new StringBuilder().append("After deleteEntry").toString());
          }
        }
      } else {

        int[] ids = new int[] { 104 };

        String[] groupArray = null;

        log.debug(() -> new StringBuilder().append("Before getEntry").toString());
        // Reads only field 104, the user's group list, from the User entry whose ID is
        // native_identifier.
        Entry entry = _arServer.getEntry("User", native_identifier, ids);
        log.debug(() -> new StringBuilder().append("After getEntry").toString());

        Iterator it1 = entry.entrySet().iterator();
        int i;

        Value groupListVal = null;
        Value tempGroupListVal = null;
        while (it1.hasNext()) {
          Map.Entry groupFieldID = (Map.Entry) it1.next();
          i = ((Integer) groupFieldID.getKey()).intValue();
          if (i == 104) {
            groupListVal = (Value) groupFieldID.getValue();
            tempGroupListVal = new Value();
            // A value equal to an empty Value means the user has no groups; groupArray then stays
            // null and the user's list ends up empty.
            if (!(groupListVal.equals(tempGroupListVal))) {
              groupArray = ((Value) groupFieldID.getValue()).toString().split(";");
            }
          }

        }

        int j;
        int k;
        List groupListOfUser = new ArrayList();
        if (groupArray != null) {
          for (k = 0; k < groupArray.length; k++) {
            // Drops empty pieces, such as those left by a leading ';' or by ';;' in the stored
            // list.
            if (!(groupArray[k].equalsIgnoreCase("")))
              groupListOfUser.add(groupArray[k]);
          }
        }

        log.debug(() -> new StringBuilder().append("groupList of User - ").append(groupListOfUser).toString());

        int[] id = new int[] { 106 };
        String groupID = "";
        List<Entry> entryList = null;
        List<String> listGroupID = new ArrayList<String>();

        log.debug(() -> new StringBuilder().append("Before getEntry").toString());
        // Fetches the Group entries whose entry IDs are the given group names and reads field 106
        // of each, since that value is what the user's list stores.
        entryList = (List<Entry>) _arServer.getListEntryObjects("Group", groupList, id);
        for (final Entry listValue : entryList) {

          Iterator groupListIter = listValue.entrySet().iterator();
          while (groupListIter.hasNext()) {
            Map.Entry groupListFieldID = (Map.Entry) groupListIter.next();
            j = ((Integer) groupListFieldID.getKey()).intValue();
            if (j == 106) {
              groupID = ((Value) groupListFieldID.getValue()).toString();
              break;
            }
          }
          listGroupID.add(groupID);

        }

        final List<String> listGrpId = listGroupID;
        log.debug(() -> new StringBuilder().append("groupID - ").append(listGrpId).toString());

        // Removal uses exact String equality: the list [1, 5, 7] minus [5] gives [1, 7], which is
        // later written back as "1;7;".
        groupListOfUser.removeAll(listGroupID);

        StringBuffer tempGroupList = new StringBuffer();

        final int groupListLen = groupListOfUser.size();
        for (k = 0; k < groupListLen; k++) {
          tempGroupList.append(groupListOfUser.get(k)).append(";");
        }

        // Every kept group is followed by ';'; with none left, an empty string is written and the
        // field is cleared.
        final String groups1 = new String(tempGroupList);
        entry = new Entry();
        entry.put(104, new Value(groups1));

        log.debug(() -> new StringBuilder().append("Before setEntry").toString());
        // Writes only field 104 back, replacing the whole stored list rather than merging with it.
        _arServer.setEntry("User", native_identifier, entry, null, 0);
        log.debug(() -> new StringBuilder().append("After setEntry").toString());

      }

    } catch (ARException arEx) {
      // The message uses the cause's text, or an empty string when the ARException has no cause.
      final String errorMsg = arEx.getCause() != null ? arEx.getCause().toString() : "";
      log.error(() -> new StringBuilder().append("removeConnection failed with exception - ").append(errorMsg).toString(), arEx);
      throw new ConnectorException("removeConnection failed with exception " + errorMsg, arEx);
    }

    return result;

  }

  /**
   * Add an ITSM connection of groups to the person
   *
   * @param native_identifier the ID of the person
   * @param groupList         the groups in list form
   * @param items             the items whose names carry the form field IDs
   * @return the result of each connection to the group list
   */

  private Result addITSMConnection(String native_identifier, List groupList, List<Item> items) {

    // Always Committed on return, because any failure leaves the method by exception instead.
    Result result = new Result(Result.Status.Committed);

    String name = "";
    Object value = null;
    Hashtable formFields = null;
    String sgpID;
    Entry entry = null;
    String temp = null;

    formFields = new Hashtable();
    for (Item it : items) {
      name = it.getName();
      if (name.equalsIgnoreCase("Groups"))
        continue;
      // Items whose names start with a digit are skipped; the others lose their first three
      // characters, and the remainder is later parsed by Integer.valueOf as a field ID, so a
      // non-numeric remainder throws a NumberFormatException.
      if (!(Character.isDigit(name.charAt(0)))) {
        temp = name.substring(3);
        formFields.put(temp, new Value((String) it.getValue()));
      }
    }
    // The user field is set once and shared by every entry created below.
    formFields.put(Integer.toString(1000000080), new Value(native_identifier));

    int groupListLen = groupList.size();
    for (int i = 0; i < groupListLen; i++) {
      // Overwrites the group field on each pass, so each new entry differs from the previous one
      // only in its group.
      formFields.put(Integer.toString(1000000079), new Value((String) groupList.get(i)));

      entry = new Entry();
      String strKey = "";
      Enumeration e = formFields.keys();
      // Copies the current fields into a fresh Entry, converting each String key back into an int
      // field ID.
      while (e.hasMoreElements()) {
        strKey = (String) e.nextElement();
        entry.put(Integer.valueOf(strKey), (Value) formFields.get(strKey));
      }

      try {
        log.debug(() -> new StringBuilder().append("Before createEntry").toString());
        // Each group is created separately, so a failure on one group leaves in place the entries
        // already created for earlier groups.
        sgpID = _arServer.createEntry("CTM:Support Group Association", entry);
        final String sgaId = sgpID;
        log.debug(() -> new StringBuilder().append("After createEntry.  The SupportGroupID is - ").append(sgaId).toString());
      } catch (ARException arEx) {
        final String errorMsg = arEx.getCause() != null ? arEx.getCause().toString() : "";
        log.error(() -> new StringBuilder().append("addITSMConnection failed with exception - ").append(errorMsg).toString(), arEx);
        throw new ConnectorException("addITSMConnection failed with exception -" + errorMsg, arEx);
      }

      formFields.remove(Integer.valueOf(1000000079));
    }

    return result;
  }

  /**
   * Doubles the double quotes of a value so that it stays one string literal in an AR qualification.
   *
   * @param value the value to place between double quotes
   * @return the value with every double quote doubled
   */
  private static String qualifierLiteral(String value) {
    // String.valueOf turns null into "null" instead of failing; for example, a"b becomes a""b.
    return String.valueOf(value).replace("\"", "\"\"");
  }


}
