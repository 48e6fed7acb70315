/*
 * Authenticates users against, and creates accounts and groups on, a Remedy or ITSM server through
 * the AR Java API. Both public entry points record the operation name, call init(), and then work
 * through the shared _arServer session. Creation chooses the form from the templateApplication
 * setting and returns the record that read() finds for the new entry. Account attributes arrive as
 * Items whose names are numeric field IDs or a few named keys. They are sorted into entry fields,
 * group names to connect after creation, and values held back for a second update.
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.AuthenticationFailedException;
import eldevan.ConnectorException;
import eldevan.ExpiredPasswordException;
import eldevan.Item;
import eldevan.ObjectAlreadyExistsException;
import eldevan.ObjectNotFoundException;
import eldevan.Result;

/**
 * The RemedyITSMConnector uses Remedy AR Java Api functions to authenticate to and provision to
 * a BMC Remedy or a BMC ITSM server. For authentication, the connector logs in to the server
 * using the provided identity and password. For provisioning, it creates a new entry in the
 * CTM:People or User form (accounts) or in the CTM:Support Group or Group form (groups).
 *
 */

public class RemedyITSMConnector extends AbstractConnector
{
      /**
       * Server session shared by authenticate and create; authenticate resets its server, port and
       * credentials before logging in.
       */
      private ARServerUser _arServer;
      private String _serverName;
      private String _admin;
      /**
       * Only set when the port setting is present; otherwise the session keeps whatever port it
       * already has.
       */
      private int _port;
      /**
       * Compared case-insensitively against the Remedy and ITSM - Direct names; create loads it
       * from templateApplication, and it must be non-null wherever it is compared, since
       * equalsIgnoreCase is called on it.
       */
      private String _appType;

      private static ConnectorLogger log = ConnectorLogger.getLogger(RemedyITSMConnector.class);

      /**
       * Holds the name of the current operation, assigned in each entry point before init() runs.
       */
      private String operation;

      /**
        * Authenticates with the Remedy application server such as BMCRemedy or BMCITSM.
        * Returns a map containing all the account attributes
        *
        * @param nativeIdentifier The name of the account.
        * @param password The password on the account.
        * @return Attributes Map<String, Object> Map of account attributes.
        */
      @Override
      public Map<String, Object> authenticate(String nativeIdentifier, String password)
                      throws ConnectorException, ObjectNotFoundException, AuthenticationFailedException, ExpiredPasswordException
      {
          try {
              operation = "AUTHENTICATE";
              init();

              log.debug(()->"Before logout");
              // Ends any existing session first so the login below runs with the identity being
              // checked rather than the previous one.
              _arServer.logout();

              log.debug(()->"After logout");

              _arServer.setServer(_serverName);
              // A non-numeric port setting throws NumberFormatException, which the ARException
              // handler below does not catch.
              String sport = config.getString("port");
              if ( sport != null)
              {
                  _port = Integer.parseInt(sport);
                  _arServer.setPort(_port);
              }

              _arServer.setUser(nativeIdentifier);
              _arServer.setPassword(password);

              log.debug(()->"Before login");

              _arServer.login();
              // login() can return without throwing, so the status list is scanned and message
              // number 59 is turned into a ConnectorException.
              List status = _arServer.getLastStatus();
              if (status != null) {
                  int len = status.size();
                  for (int i=0;i<len;i++)
                  {
                      // message 59: unknown user
                      if (((StatusInfo)status.get(i)).getMessageNum() == 59)
                      {
                         log.debug(()->"User name is incorrect, no such user exists");
                         throw new ConnectorException("No such user exists");
                      }
                  }
              }

              // Reads the account back through read(); the map is keyed by field ID strings and is
              // also the return value.
              Map account = read(nativeIdentifier);
              if (isBMCRemedyApp(_appType)) {
                  // Only on the Remedy application types, a value of Yes in field 124, in any
                  // letter case, makes the login count as an expired password; ITSM - Direct skips
                  // this check.
                  if (account.containsKey("124")) {
                      String chgPasswd = (String)account.get("124");
                      if ( (! isNullOrEmpty(chgPasswd)) && (chgPasswd.equalsIgnoreCase("Yes")))
                      {
                          log.debug(()->"Change password on next login");
                          throw new ExpiredPasswordException(nativeIdentifier);
                      }
                  }
              }
              if (_appType.equalsIgnoreCase("BMC ITSM - Direct"))
                 nativeIdentifier = (String)account.get(Integer.toString(4));
              else
                 nativeIdentifier = (String)account.get(Integer.toString(101));

              return account;
          }
          catch (ARException ex)
          {
              // AR errors from logout, login or the status call are wrapped in ConnectorException;
              // the other exceptions thrown above pass through unchanged.
              log.error(()->"Authentication failed with exception - " + ex.getMessage() + ex);
              throw new ConnectorException("Authentication failed with exception - " + ex.getMessage(), ex);
          }
     }

     /** Creates an account or a group in the Remedy server as per attributes specified in items list
      *
      * @param nativeIdentifier  unique identifier for the object
      * @param items             the list of attributes for the object
      * @return result holding the object read back after creation
      */
     @Override
     public Result create(String nativeIdentifier, List<Item> items)
                  throws ConnectorException, ObjectAlreadyExistsException
     {
          // The status is never changed here; failures surface only as exceptions.
          Result result = new Result(Result.Status.Committed);
          String oid = "";
          operation = "CREATE";
          init();

          // Reread on every create, so the form choice follows the current templateApplication
          // setting.
          _appType = config.getString("templateApplication");

          try {
              // Object types other than account and group create nothing.
              if ("account".equals(objectType)) {
                  oid = createAccount(nativeIdentifier, items);
              } else if ("group".equals(objectType)) {
                  oid = createGroup(nativeIdentifier, items);
              }
          } catch (Exception e) {
              log.error( ()-> "Create failed with ARException - " + e.getMessage(), e);
              throw new ConnectorException("Create failed with ARException :" + e.getMessage(), e);
          }

          // The returned object is what read() finds for the new entry ID, not the submitted
          // items.
          result.setObject(read(oid));
          return result;

       }

    /**
     * Builds one entry on CTM:People for ITSM - Direct or User otherwise and returns its entry ID.
     * Example on a Remedy type: items 101=jdoe, Password=pw, Groups=[G1, G2] become fields 101 and
     * 102 plus field 2 set to _admin, and after creation addRemedyConnection runs once for G1 and
     * once for G2.
     */
    private String createAccount(String nativeIdentifier, List<Item> values)
                   throws ARException, Exception
    {
           String attName = "";
           Value attValue = null;
           Hashtable newEntryFields = new Hashtable();
           String strKey = "";
           String form = "";
           if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
               form = "CTM:People";
           } else {
               form = "User";
           }
           boolean updITSMUser = false;
           String assignmentAvailability = "";

           // Group names from field 104 and from Groups land in this one list, in item order.
           List supportGroups = new ArrayList();

           for (Item val : values) {
               attName = val.getName();
               // Names starting with a digit are treated as field IDs; an empty name throws here.
               if (Character.isDigit(attName.charAt(0))) {

                      if (attName.equalsIgnoreCase(Integer.toString(104))) {
                          if (val.getValue() instanceof List) {
                              log.debug(()->"Remedy : Multivalued Group Attribute");
                              Iterator itr = ((List)val.getValue()).iterator();
                              while (itr.hasNext()) {
                                  String grpname = (String)itr.next();
                                  supportGroups.add( grpname);
                              }
                          }
                          else
                             supportGroups.add((String)val.getValue());
                          continue;
                      }
                      else if ((_appType.equalsIgnoreCase("BMC ITSM - Direct")) && (attName.equalsIgnoreCase(Integer.toString(1000000346)))){
                          assignmentAvailability = val.getValue().toString();
                          continue;
                      }
                      else if (isBMCRemedyApp(_appType) && (attName.equalsIgnoreCase("124"))) {
                          if (val.getValue().toString().equalsIgnoreCase("Yes")) {
                              newEntryFields.put(attName, new Value((String)val.getValue()));
                          }
                          continue;
                      }
                      else if ((_appType.equalsIgnoreCase("BMC ITSM - Direct"))
                              && (attName.equalsIgnoreCase(Integer.toString(1000000025))))
                      {
                          // created as "No" first, updated after the groups are connected
                          if (val.getValue().toString().equalsIgnoreCase("Yes"))
                             updITSMUser = true;
                          newEntryFields.put(attName, new Value("No"));
                          continue;
                      }

                      newEntryFields.put(attName, new Value((String)val.getValue()));
               }
               else {
                      // Among non-numeric names only Groups and, on Remedy types, Password are
                      // used; every other named item is ignored.
                      if (attName.equalsIgnoreCase("Groups")) {
                          if (val.getValue() instanceof List) {
                              log.debug(()->"ITSM : Multivalued Group Attribute");
                              Iterator itr = ((List)val.getValue()).iterator();
                              while (itr.hasNext()) {
                                  String grpname = (String)itr.next();
                                  supportGroups.add( grpname);
                              }
                          }
                          else
                              supportGroups.add((String)val.getValue());
                          continue;
                      }
                      else if (isBMCRemedyApp(_appType) && ("Password".equalsIgnoreCase(attName)))
                         newEntryFields.put("102", new Value((String)val.getValue()));
               }
           }

           // Put after the loop, so _admin always replaces any item named 2.
           newEntryFields.put("2", new Value(_admin));

           Entry en = new Entry();
           // Every key must parse as a whole integer, or Integer.valueOf throws.
           Enumeration keys = newEntryFields.keys();
           strKey = "";
           while(keys.hasMoreElements())
           {
               strKey = (String)keys.nextElement();
               en.put(Integer.valueOf(strKey), (Value)newEntryFields.get(strKey));
           }

           log.debug(()->"Before createEntry");
           String entryID = _arServer.createEntry(form, en);
           log.debug(()->"After createEntry.  EntryID - " + entryID);

           // Groups are connected only after createEntry, once the new entry ID exists; Remedy
           // types connect each non-empty name with a separate call.
           if (isBMCRemedyApp(_appType)) {
               if (!supportGroups.isEmpty()) {
                   int len = supportGroups.size();
                   for (int i=0;i<len;i++)
                   {
                      if ( ! ((String)supportGroups.get(i)).equalsIgnoreCase(""))
                          addRemedyConnection(entryID, supportGroups.get(i));
                   }
               }
           }
           else {
               // ITSM passes the whole list at once, together with the original items, and checks
               // only that the first name is non-empty.
               if ((!supportGroups.isEmpty()) && ( ! ((String)supportGroups.get(0)).equalsIgnoreCase("")))
                   addITSMConnection(entryID, supportGroups, values);
           }

           // Runs only when field 1000000025 was Yes; field 1000000346 gets the held-back value,
           // or an empty string if none came in, and 1000000025 is set to 0.
           if (updITSMUser) {
              log.debug(()->"Update ITSM user");
              newEntryFields.clear();
              newEntryFields.put(Integer.toString(1000000346), new Value(assignmentAvailability));
              newEntryFields.put(Integer.toString(1000000025), new Value("0"));
              strKey = "";
              keys = newEntryFields.keys();
              // Clearing the reused Entry means only these two fields are sent in the update.
              en.clear();
              while(keys.hasMoreElements())
              {
                 strKey = (String)keys.nextElement();
                 en.put(Integer.valueOf(strKey), (Value)newEntryFields.get(strKey));
              }
              log.debug(()->"Before setEntry");
              _arServer.setEntry("CTM:People", entryID, en, null, 0);
              log.debug(()->"After setEntry");
          }

          return entryID;
    }

     /**
      * Creates a CTM:Support Group or Group entry from every item unchanged, so each item name
      * must be a numeric field ID and each value a String; field 2 is again forced to _admin after
      * the items are added.
      */
     private String createGroup(String nativeIdentifier, List<Item> values)
                   throws ARException, Exception
     {
           String attName = "";
           Value attValue = null;
           Hashtable newEntryFields = new Hashtable();
           String strKey = "";
           String form = "";
           if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
               form = "CTM:Support Group";
           } else {
               form = "Group";
           }
           Iterator iter = values.iterator();
           for (; iter.hasNext();)
           {
              Item val = (Item)iter.next();
              newEntryFields.put(val.getName(), new Value((String)val.getValue()));
           }

           newEntryFields.put("2", new Value(_admin));

           Entry en = new Entry();
           Enumeration keys = newEntryFields.keys();
           strKey = "";
           while(keys.hasMoreElements())
           {
               strKey = (String)keys.nextElement();
               en.put(Integer.valueOf(strKey), (Value)newEntryFields.get(strKey));
           }

           log.debug(()->"Before createEntry");
           String entryID = _arServer.createEntry(form, en);
           log.debug(()->"After createEntry.  EntryID - " + entryID);

           return entryID;
     }

     /**
      * Case-insensitive match on the two Remedy names; a null appType throws NullPointerException.
      */
     private boolean isBMCRemedyApp(String appType)
     {
         return (appType.equalsIgnoreCase("BMC Remedy - Direct") ||
                 (appType.equalsIgnoreCase("BMC Remedy")));
     }

}
