// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make.
package com.sap.conn.jco.ext;

/** Told by a destination data provider when a destination's properties change or go away. */
public interface DestinationDataEventListener {
    void updated(String destinationName);

    void deleted(String destinationName);
}
