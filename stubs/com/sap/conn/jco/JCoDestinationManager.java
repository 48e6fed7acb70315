// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make; backed by the in-memory SAP system in package sapsystem.
package com.sap.conn.jco;

import java.util.Properties;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

/** Destinations by name, built from the properties of the registered destination data provider. */
public final class JCoDestinationManager {
    private JCoDestinationManager() {
    }

    public static JCoDestination getDestination(String name) throws JCoException {
        DestinationDataProvider provider = Environment.destinationDataProvider();
        Properties props = provider == null ? null : provider.getDestinationProperties(name);
        if (props == null) {
            throw new JCoException(106, "JCO_ERROR_RESOURCE", "Destination " + name + " does not exist");
        }
        return new Impl.Dest(name, props);
    }
}
