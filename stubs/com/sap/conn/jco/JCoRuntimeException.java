// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make; backed by the in-memory SAP system in package sapsystem.
package com.sap.conn.jco;

/** Misuse of the API: unknown field or parameter name, row out of range. */
public class JCoRuntimeException extends RuntimeException {
    public JCoRuntimeException(String message) {
        super(message);
    }
}
