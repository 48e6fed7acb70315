// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make; backed by the in-memory SAP system in package sapsystem.
package com.sap.conn.jco;

/** An exception raised by the called function module, identified by its key. */
public class AbapException extends JCoException {
    public AbapException(String key, String message) {
        super(126, key, message);
    }
}
