package branobex.connector.sap;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import branobex.object.Application;

/**
 * The JVM's one JCo destination data provider: it registers itself with the JCo environment once
 * and serves the client properties of each application under the application's name.
 */
public class SAPJCODestinationProvider implements DestinationDataProvider {

    private static SAPJCODestinationProvider instance;

    private final Map<String, Properties> destinations = new HashMap<String, Properties>();
    private DestinationDataEventListener listener;

    public static synchronized SAPJCODestinationProvider getInstance() {
        if (instance == null) {
            SAPJCODestinationProvider provider = new SAPJCODestinationProvider();
            Environment.registerDestinationDataProvider(provider);
            instance = provider;
        }
        return instance;
    }

    /**
     * Stores or replaces the client properties of the application's destination; a change tells
     * JCo to drop what it holds for that destination.
     */
    public void setApplicationAttributes(Application app, Properties props) {
        String name = app.getName();
        Properties old;
        synchronized (destinations) {
            old = destinations.put(name, props);
        }
        if (old != null && !old.equals(props) && listener != null) {
            listener.updated(name);
        }
    }

    /**
     * The destination of the given name; with checkLogon the logon is made at once, so wrong
     * credentials raise the JCoException here.
     */
    public JCoDestination connectByDestinationProvider(String destinationName, boolean checkLogon) throws JCoException {
        JCoDestination destination = JCoDestinationManager.getDestination(destinationName);
        if (checkLogon) {
            destination.ping();
        }
        return destination;
    }

    @Override
    public Properties getDestinationProperties(String destinationName) {
        synchronized (destinations) {
            return destinations.get(destinationName);
        }
    }

    @Override
    public boolean supportsEvents() {
        return true;
    }

    @Override
    public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
        this.listener = eventListener;
    }
}
