/*
 * Defines an SAP connector whose inner abstract iterator walks a list of object identifiers and
 * builds one ResourceObject per step through subclass hooks. Callers must run init before
 * iterating: it stores the result of connect(), fetches the identifiers, optionally loads licenses
 * and reads the server date and time. hasNext only consults the identifier iterator, next
 * delegates to getNextObject, and close discards the rule state. Iterators share the enclosing
 * connector's roleWithoutAuthorizationList and the static log.
 */
package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import connector.common.Util;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;


public class SAPInternalConnector  extends AbstractConnector {

    static Log log;
    /**
     * Held on the enclosing connector instance, so every iterator it creates reads and clears the
     * same list in close.
     */
    List<String> roleWithoutAuthorizationList;
    
    /**
     * Internal enum for indicating what type of connector operation
     * is being performed.
     */
    enum OperationTypes {
        UNKNOWN, 
        
        TESTCONFIGURATION, 
        
        ITERATEOBJECT, 
        
        GETOBJECT;
    }
    
    /**
     * Enum of the entity types the connector operates on.
     */
    enum ObjectType {
        UNKNOWN,
        
        /** SAP user accounts. */
        ACCOUNT, 
        
        /** SAP user profiles. */
        PROFILE,
        
        /** SAP roles. */
        ROLE;
    }

    /**
     * Abstract iterator over SAP objects. Subclasses supply the object
     * identifiers to iterate over and build each ResourceObject.
     */
    protected abstract class SAPJCOIterator
            implements
                CloseableIterator<ResourceObject> {

        /**
         * Stays null until init assigns the result of connect().
         */
        protected JCoDestination _destination;

        // This is the schema assigned to the application.
        Schema _schema;

        /**
         * Created fresh for each iterator and handed out by getRuleState; it becomes null once
         * close runs.
         */
        Map<String,Object> _ruleState;

        /**
         * Null before init, which makes hasNext return false until init has run.
         */
        protected Iterator<Object> _objectNames;
        
        /**
         * Stores the schema and creates an empty rule state.
         * 
         * @param schema
         *            This is the schema the defines the application.
         */
        public SAPJCOIterator(Schema schema) {
            _schema = schema;
            _ruleState = new HashMap<String,Object>();
        }

        /**
         * This initialization method will get the destination, setup the
         * required list of object identifiers, load the active licenses when
         * the schema asks for them and read the server date and time.
         */
        public void init() throws ConnectorException {
            // Connect to the application.
            _destination = connect();

            // Assigned after _destination, so a getObjectIds implementation can already use the
            // destination.
            _objectNames = getObjectIds();
            
            // Check if license read-in is necessary
            if (_schema.getAttributeDefinition("Contractual User Type ID") != null){
                // Runs only when the application schema defines the "Contractual User Type ID"
                // attribute.
                populateActiveLicenses(_destination);
            }
            getServerDateTime(_destination);
        }

        /**
         * Check to see if there is more data to process.
         */
        public boolean hasNext() {
		/* Clear the native identity before checking for the next object */
		LoggerUtil.unsetNativeIdentity();
		boolean result = false;
        // The null check covers hasNext calls made before init.
        if ( null != _objectNames && _objectNames.hasNext() ) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

        /**
         * Get the next object from getNextObject(). A ConnectorException is
         * rethrown wrapped in a RuntimeException.
         * 
         * @return ResourceObject returned by getNextObject()
         */
        @Override
        public ResourceObject next() {
                
            /* This is a forwarding method. We will forward the call to the 
             * correct method to retrieve the information needed.*/

            ResourceObject obj = null;
            // Iterator.next cannot declare checked exceptions, so a ConnectorException is wrapped
            // in a RuntimeException that keeps it as the cause.
            try {
                obj = getNextObject();
            } catch (ConnectorException e) {
                throw new RuntimeException(e);
            }
            return obj;
        }

        /**
         * Each implementation of this class needs to implement this method,
         * which returns the identifiers of the objects to iterate over.
         */
        public abstract Iterator<Object> getObjectIds() throws ConnectorException;

        /**
         * Get the next object.
         */
        public abstract ResourceObject getNextObject() throws ConnectorException;

        /**
         * Get the current Rule State object.
         */
        public Map<String,Object> getRuleState() {
            return _ruleState;
        }

        /**
         * Clears the rule state and logs, then clears, the list of roles
         * without authorization objects.
         */
        public void close() {
            // After this, getRuleState returns null for this iterator.
            _ruleState = null;
            // The list is logged and dropped only when it holds entries; clearing it affects the
            // enclosing connector, not just this iterator.
            if (!Util.isEmpty(roleWithoutAuthorizationList)) {
				log.debug("List of Roles without any authorization objects assigned to them--->" + printList(roleWithoutAuthorizationList));
				roleWithoutAuthorizationList = null;
			}
        }
    }

}
