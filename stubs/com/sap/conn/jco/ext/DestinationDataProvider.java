// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make.
package com.sap.conn.jco.ext;

import java.util.Properties;

/** Supplies the logon properties of a destination by its name. */
public interface DestinationDataProvider {
    Properties getDestinationProperties(String destinationName);

    boolean supportsEvents();

    void setDestinationDataEventListener(DestinationDataEventListener listener);
}
