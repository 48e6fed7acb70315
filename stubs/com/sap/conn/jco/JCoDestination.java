// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make; backed by the in-memory SAP system in package sapsystem.
package com.sap.conn.jco;

public interface JCoDestination {
    JCoRepository getRepository() throws JCoException;
    void ping() throws JCoException;
    JCoAttributes getAttributes() throws JCoException;
}
