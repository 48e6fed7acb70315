/*
 * Reads single accounts or groups from an AR server and gives iteration over listed objects,
 * picking form names from the configured application type. read sets the shared fields _appType,
 * _form, _id and _ids, which getIDs and the lookup helpers then use, so they must be set before
 * any getEntry call. getIDs turns the schema's attribute names into the numeric field ids
 * requested from the server, and read stores each returned field as a string keyed by its field
 * id. AR errors carrying status message 302 become ObjectNotFoundException; other AR errors become
 * ConnectorException.
 */
package eldevan.connector;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.StatusInfo;
import com.bmc.arsys.api.Value;
import connector.common.logging.ConnectorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.ObjectNotFoundException;
import eldevan.Schema;

/**
 * Connector for BMC Remedy ITSM.  The application type from the configuration selects between the
 * direct ITSM forms ("BMC ITSM - Direct") and the standard AR forms.
 */
public class RemedyITSMConnector extends AbstractConnector {

	/* *****************
	   Member Variables
	***************** */
    
    // ARS server 
    private ARServerUser _arServer;

    // Application type from the "templateApplication" setting
    private String _appType;
    
    // AR schema id, set when reading accounts
    private int _id;

    // AR form name: the people or user form for accounts, the support group or group form for groups
    private String _form; 
      
    // Filter applied by the call to iterate 
    private Filter _filter;
    
    // Contains the AR fields ids for the AR form
    private int[] _ids;
    
    // Logging variable
    private static ConnectorLogger log;

	// Iterator over the objects returned by iterate
    Iterator<Map<String, Object>> it;
    
    /*
     * 
     * read
     * 
     */
    public Map<String, Object> read(String nativeIdentifier)
            throws ConnectorException, ObjectNotFoundException,
            UnsupportedOperationException {
		Map<String, Object> objects = new HashMap<String, Object>();
		// Reread on every call so the form choice below follows the current configuration; getIDs
		// also depends on _appType being set.
		_appType = config.getString("templateApplication");
		log.debug(() -> "Application type is - " + _appType);
        try {
			init();
			if ("account".equals(objectType)) {
				log.debug(() -> "Object Type - Account");
				// The comparison ignores case; any other value selects the standard AR forms.
				if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
					_id = 4;
					_form = "CTM:People";
				} else {
					_id = 101;
					_form = "User";
				}
				try {
					objects = getByLoginName(nativeIdentifier);
				} catch (Exception e) {					
					// A "Disabled Account" message is rethrown at once with no fallback; any other
					// failure falls through to a lookup that treats nativeIdentifier as the entry
					// id.
					if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("Disabled Account")) {
						throw new ConnectorException("Disabled Account");
					}
					
					log.error(() -> "Exception in getByLoginName.  Try to find user by identityAttribute");
				    // try to find by identityAttribute
					log.debug(() -> "Before getEntry");
			        // An ARException here reaches the outer catch, so a missing entry still ends
			        // as ObjectNotFoundException.
			        Entry entry = _arServer.getEntry(_form, nativeIdentifier, _ids);
			        log.debug(() -> "After getEntry");
			        getAccount(objects, entry);
				}

			} else if ("group".equals(objectType)) {
				log.debug(() -> "Object Type - Group");
				if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
					_form = "CTM:Support Group";
				} else {
					_form = "Group";
				}
				// Field ids are loaded after _form is chosen and before getEntry, because getEntry
				// returns only the fields listed in _ids.
				getIDs();				
				log.debug(() -> "Before getEntry");
				Entry entry = _arServer.getEntry(_form, nativeIdentifier, _ids);
				log.debug(() -> "After getEntry");
				
				String fieldId = null;
				String fieldValue = null;
				
				// Keys are the numeric field ids as strings, the same text as the schema attribute
				// names parsed in getIDs.
				for (Map.Entry<Integer, Value> entrySet : entry.entrySet()) {
					fieldId = entrySet.getKey().toString();
					fieldValue = entrySet.getValue().toString();
					
					// Coded fields are turned into labels: for example field 120 with value "1" is
					// stored as "Dynamic". A value outside the listed codes is not stored, so that
					// key is absent from the result.
					if (fieldId.equalsIgnoreCase("1000003745")) {
						if (fieldValue.equalsIgnoreCase("0")) {
							objects.put(fieldId, "Yes");
						} else if (fieldValue.equalsIgnoreCase("1")) {
							objects.put(fieldId, "No");
						}
					} else if (fieldId.equalsIgnoreCase("1000000902")) {
						if (fieldValue.equalsIgnoreCase("0")) {
							objects.put(fieldId, "Yes");
						} else if (fieldValue.equalsIgnoreCase("1")) {
							objects.put(fieldId, "No");
						}
					} else if (fieldId.equalsIgnoreCase("107")) {
						if (fieldValue.equalsIgnoreCase("0")) {
							objects.put(fieldId, "None");
						} else if (fieldValue.equalsIgnoreCase("1")) {
							objects.put(fieldId, "View");
						} else if (fieldValue.equalsIgnoreCase("2")) {
							objects.put(fieldId, "Change");
						}
					} else if (fieldId.equalsIgnoreCase("120")) {
						if (fieldValue.equalsIgnoreCase("0")) {
							objects.put(fieldId, "Regular");
						} else if (fieldValue.equalsIgnoreCase("1")) {
							objects.put(fieldId, "Dynamic");
						} else if (fieldValue.equalsIgnoreCase("2")) {
							objects.put(fieldId, "Computed");
						}
					} else {				
						objects.put(fieldId, fieldValue);
					}
				}
			}		
        } catch (ARException e) {
        	// Prefers the cause's text and falls back to the exception's own message when there is
        	// no cause or its text is empty.
        	String errorMsg = "";
        
        	if (e.getCause() != null) {
        		errorMsg = e.getCause().toString();
        	}
        	
        	if (errorMsg.isEmpty()) {
        		errorMsg = e.getMessage();
        	}
        	
			// Copied into an effectively final local so the logging lambda can capture it.
			String errMsg = errorMsg;
			log.error(() -> "Read failed with exception " + errMsg, e);

            // Any status entry with message number 302 ends the read with ObjectNotFoundException,
            // before the generic ConnectorException below is reached.
            List info = e.getLastStatus();
             
            if(info !=null){
            	
                for (int i = 0; i < info.size(); i++) {
                    if (((StatusInfo) info.get(i)).getMessageNum() == 302) {               	
                        log.debug(() -> "No such user exists");
                        throw new ObjectNotFoundException();
                    } 
                }            
            } 
                
        	throw new ConnectorException("Exception occurred in read " + errMsg, e);
        }
      
        // Stays empty when objectType is neither "account" nor "group".
        return objects;

    }

    
    /*
     * 
     * iterate
     * 
     */
    public Iterator<Map<String, Object>> iterate(Filter filter) {    	
        // Kept in _filter for the listing step; the returned iterator walks a new list copied from
        // the map's values, so later changes to the map do not reach it.
        this._filter = filter;
        
        try {
            it = new ArrayList<Map<String, Object>>(getObjectsMap().values()).iterator();
        } catch (Exception e) {
            // Any failure is wrapped because iterate declares no checked exceptions.
            throw new ConnectorException(e);
        }
        
        return new PagingIterator(it);
    }

    
    /*
     * 
     * getIDs
     * 
     */
    private void getIDs() {
		// Any objectType other than "account" uses the group schema.
		if (objectType.equalsIgnoreCase("account")) {
			schema = config.getSchema("account");
		} else {
			schema = config.getSchema("group");
		}
		
        if (_appType == null) {
        	_appType = config.getString("templateApplication");
        }
		        
		List listAttribute = schema.getAttributes();
		
		int listLen = listAttribute.size();
		log.debug(() -> "listAttribute.size() - " + listLen);
		
		// The direct account schema gets one slot fewer: with five attributes, one of them Groups,
		// _ids holds four ids.
		if (_appType.equalsIgnoreCase("BMC ITSM - Direct") && objectType.equalsIgnoreCase("account")) {
			_ids = new int[listLen-1]; // direct account schema has a `Groups` attribute that is not an AR field id
		} else {
			_ids = new int[listLen];
		}
		
		int i = 0;	
		for (Iterator iterator = listAttribute.iterator(); iterator.hasNext();) {
			Schema.Attribute attr = (Schema.Attribute) iterator.next();
			if (!attr.getName().equalsIgnoreCase("Groups")) {
				// Every attribute other than Groups must be a numeric field id; a name such as
				// "Login" throws NumberFormatException.
				_ids[i] = Integer.parseInt(attr.getName());
				i++;
			}
		}
    }

    
    /*
     * 
     * checkIfExists
     * 
     */
    private void checkIfExists(String form, String nativeIdentifier) throws ARException {
    	// Reloads _ids for the current objectType; the entry is discarded, and absence shows only
    	// as an ARException passed to the caller.
    	getIDs();
    	log.debug(() -> "Before getEntry");
        _arServer.getEntry(form, nativeIdentifier, _ids);
        log.debug(() -> "After getEntry");        
    }   
    
}
