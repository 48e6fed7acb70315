/*
 * Fills SAP JCo records for user provisioning requests, choosing CUA or non-CUA formats through
 * the shared _isCUASystem flag. For license records it always marks UCLASS, then sets either a
 * UCLASSSYS action code or a LIC_TYPE taken from licenseList. For change calls it maps a
 * structure's fields by resolved display name and puts "X" in each field that a provisioning
 * request names. Multi-valued attributes are split on a delimiter chosen from the attribute name
 * and the system type, and one table row is appended for each value.
 */
package branobex.connector;

import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import branobex.object.ProvisioningPlan;

public class SAPInternalConnector extends AbstractConnector
{
  /**
   * Only fields found in listicRecord are written; missing keys are skipped. In CUA mode, Set
   * writes "R" and Add or Remove writes "S" to UCLASSSYS, and any other operation leaves it
   * unchanged.
   */
  private void setFieldValueForLic(HashMap<String, JCoRecordField> listicRecord, ProvisioningPlan.AttributeRequest attrReq)
  {
    if (listicRecord.get("UCLASS") != null)
    {
      // always set UCLASS to an X
      listicRecord.get("UCLASS").setValue("X");
      if (log.isDebugEnabled())
      {
        log.debug("Set UCLASS field value " + "X" + " for CUA and NON_CUA");
      }
    }
    
    if (_isCUASystem)
    {
      if (listicRecord.get("UCLASSSYS") != null)
      {
        String actionVal;
        if (attrReq.getOperation() == ProvisioningPlan.Operation.Set)
        {
          actionVal = "R";
          listicRecord.get("UCLASSSYS").setValue(actionVal);
           
          if (log.isDebugEnabled())
          {
            log.debug("Set UCLASSYS field value " + actionVal + " for CUA ");
          }
          
        }
        else if (attrReq.getOperation() == ProvisioningPlan.Operation.Add || attrReq.getOperation() == ProvisioningPlan.Operation.Remove)
        {
          actionVal = "S";
          listicRecord.get("UCLASSSYS").setValue(actionVal);
          
          if (log.isDebugEnabled())
          {
            log.debug("Set UCLASSYS field value " + actionVal + " for CUA ");
          }
          
        }
      }
    }
    else
    {
      // For NON_CUA system we need to set the licence type value
      if (listicRecord.get("LIC_TYPE") != null && !Util.isEmpty(licenseList))
      {
        // Only the first license in licenseList is used, so a list holding ["A","B"] writes "A" to
        // LIC_TYPE.
        listicRecord.get("LIC_TYPE").setValue(licenseList.get(0));
      }
      
      if (log.isDebugEnabled())
      {
        log.debug("Set license data for Create " + "opertaion will be introduced is not yet supported");
      }
    }
    
  }
  
  /**
   * 
   * buildXStructureFromAttributes
   * 
   * Builds X Structure using the JCoStructure as a base(BAPI DISPLAY Return Structure)
   * The Attributes list is also passed along which uses to set the values in the in input
   * parameters structure that will be used for the CHANGE BAPI call
   * 
   * @param setXStructure JCoStructure structure that is the base
   * @param attrReqIterator list list iterator of attributes that is used to
   * set the X Values in the structure
   */
  public void buildXStructureFromAttributes (JCoStructure setXStructure,
          ListIterator<ProvisioningPlan.AttributeRequest> attrReqIterator)
  {
    HashMap<String, JCoRecordField> fieldMap = null;
    JCoRecordFieldIterator contigFieldIter =null;
    
    if(null != setXStructure)
    {
      contigFieldIter = setXStructure.getRecordFieldIterator();
      
      if(null != contigFieldIter )
      {
        fieldMap = new HashMap<String, JCoRecordField>();
        JCoRecordField tmp= null;
        // Keys use the resolved display name when there is one, so they match the names that
        // buildXStructureFromAttributeIterator resolves. If two fields resolve to the same key,
        // the later field replaces the earlier one in the map.
        while (contigFieldIter.hasNextField())
        {
          tmp =contigFieldIter.nextRecordField();
          String displayName = resolveDisplayName(tmp.getName());
          if(Util.isNotNullOrEmpty(displayName))
          {
            fieldMap.put(displayName, tmp);
          }
          else
          {
            fieldMap.put(tmp.getName(),tmp);
          }
        }// while
        // Marking is skipped when no iterator is given, and the field map is then discarded.
        if (null != attrReqIterator)
          buildXStructureFromAttributeIterator(fieldMap,attrReqIterator);
      }
    }// structure != null
  }
   
  /**
   * buildXStructureFromAttributeIterator gets a hashmap of the fields present in the X structure
   * and a list iterator of API attribute names, goes through each of them and sets the corresponding X 
   * field in SAP specific format that is used to capture action on the structure .
   * @param fieldMap It holds a hashmap created from input structure
   * @param attrReqIterator list iterator of API attribute names
   */
  public void buildXStructureFromAttributeIterator(HashMap<String, JCoRecordField> fieldMap, 
    ListIterator<ProvisioningPlan.AttributeRequest> attrReqIterator)
  {
    ProvisioningPlan.AttributeRequest attributeRequest = null;
    String attrName = null;
    String tmpDiaply = null;
    JCoRecordField tmpField = null;
    // The iterator is consumed to its end. A request whose name, after resolution, has no entry in
    // the map is ignored rather than treated as an error.
    if(!Util.isEmpty(fieldMap))
    {
      while (attrReqIterator.hasNext())
      {
        attributeRequest = attrReqIterator.next();
        if (null != attributeRequest )
        {
          attrName = attributeRequest.getName();
          if (Util.isNotNullOrEmpty(attrName))
          {
            tmpDiaply=resolveDisplayName(attrName);
            if(Util.isNotNullOrEmpty(tmpDiaply))
              attrName = tmpDiaply;
            tmpField = fieldMap.get(attrName);
            if (tmpField != null)
            {
              tmpField.setValue("X");
            }
          }
        }
      }// while has more attributes
    }// map != null
      
  }

  /**
   * 
   * SplitUsingTokenizer split a string to token using a delimiter. The Delimiter
   * is optional
   * 
   * @param tokStr
   *          String to be split into tokens
   * @param delimiter
   *          delimter used to split the string
   * @return String[] containing the tokens
   */
  public String[] SplitUsingTokenizer(String tokStr, String delimiter)
  {
    // StringTokenizer treats each character of the delimiter as a separate separator and merges
    // adjacent separators. For example, "SAP_ALL (Full)" split on " (" gives ["SAP_ALL", "Full)"].
    StringTokenizer st = new StringTokenizer(tokStr, delimiter);
    ArrayList<String> list = new ArrayList<String>(tokStr.length());
    if (Util.isNotNullOrEmpty(delimiter))
    {
      while (st.hasMoreTokens())
        list.add(st.nextToken());
    }
    else
    {
      // With a null or empty delimiter the whole input becomes one token, even when it is empty.
      // With a delimiter, an empty input gives no tokens.
      list.add(tokStr);
    }
    return list.toArray(new String[0]);
  }
  
  /**
   * buildTableFromAttributes gets a list iterator of attributes and builds rows of the input table with those attributes
   * the format of the values are the same as provided from the IIQ provisioning request. 
   * @param table The JCo table whose rows are built.
   * @param attrName Name of the attributes passed in.
   * @param listIterator The iterator holding the attribute values to be set.
   * @throws ConnectorException 
   */
  public void buildTableFromAttributes(JCoTable table, String attrName, Iterator<String> listIterator)
    throws ConnectorException
  {
    if (table != null)
    {
      String delimiter=null;
      String[] stringTokens = null;
      String attrValue=null;
      // The delimiter is chosen per value from attrName and _isCUASystem. CUA Roles, Profiles and
      // UCLASSSYS use a backslash, non-CUA Roles and unlisted attributes use "#", non-CUA Profiles
      // use " (", and PARAMETER1 uses "=".
      while (listIterator.hasNext())
      {
        attrValue = listIterator.next(); 
        
        if ("Roles".equalsIgnoreCase(attrName))
        {
          if (_isCUASystem)
          {
            if (attrValue.contains("\\"))
              delimiter ="\\";
            else if (log.isDebugEnabled())
              log.debug("Skipping entry [" + attrValue + "] as it does not contain a valid " +
                      "delimiter (\\)" + ".....");
          }
          else if (!_isCUASystem)
          {
            if (attrValue.contains("#"))
              delimiter ="#";
          }
        }// if Roles
        else if ("Profiles".equalsIgnoreCase(attrName))
        {
          if (_isCUASystem)
          {
            if (attrValue.contains("\\"))
              delimiter ="\\";
            else if (log.isDebugEnabled())
              log.debug("Skipping entry [" + attrValue + "] as it does not contain a valid " +
                  "delimiter (\\)" + ".....");
          }
          else if (!_isCUASystem)
          {
            if (attrValue.contains("("))
              delimiter =" (";
            else if(log.isDebugEnabled())
              log.debug("Skipping entry [" + attrValue + "] as it does not contain a valid " +
                  "delimiter (()" + ".....");
          }
        }// if Profiles
        else if ("PARAMETER1".equals(attrName))
        {
          attrName = "PARAMETER1";
          
          if (attrValue.contains("="))
            delimiter ="=";
          else if(log.isDebugEnabled())
            log.debug("Skipping entry [" + attrValue + "] as it does not contain a valid " +
                  "delimiter (=)" + ".....");
        }// if Parameter1
        else if ("UCLASSSYS".equalsIgnoreCase(attrName))
        {
          if (_isCUASystem)
          {
            if (attrValue.contains("\\"))
              delimiter ="\\";
            else
            {
              if(log.isDebugEnabled())
                log.debug("Contractual User Type ID value [" + attrValue + "] as it does " +
                    "not contain a valid Format like systemName\\LicenseType");
              // This break leaves the while loop, so the values still left in listIterator are not
              // processed and no further rows are appended.
              break;
            }
          }
        }// UCLASSSYS
        else
        {
          if (attrValue.contains("#"))
            delimiter = "#";
        }
        
        // For example, the CUA role "PRD\\Z_ROLE" with a backslash delimiter yields ["PRD",
        // "Z_ROLE"], and those two tokens fill the new row.
        stringTokens = SplitUsingTokenizer(attrValue,delimiter);
        if (stringTokens.length > 0 )
        {
          // The row is appended before buildTableFromAttributeIterator runs, so that method writes
          // into the newly added current row.
          table.appendRow();
          buildTableFromAttributeIterator(table,attrName,stringTokens);
        }
        else if (log.isDebugEnabled())
          log.debug("Skipping invalid " + "entry [" + attrValue + "].....");
      }// while table has more rows
    }// if table != null
  }

    /**
     * Shared by every instance. Calls to log.debug are guarded by isDebugEnabled, which avoids
     * building the message strings when debug logging is off.
     */
    static Log log;
    
   /**
    * Chooses between the CUA and non-CUA paths in both setFieldValueForLic and
    * buildTableFromAttributes, so it must be set before either is called.
    */
   public boolean _isCUASystem;
   
    /**
     * Read only by the non-CUA branch of setFieldValueForLic. A null or empty list leaves LIC_TYPE
     * unset.
     */
    List<String> licenseList;  
}
