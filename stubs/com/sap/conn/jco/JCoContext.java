// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make; backed by the in-memory SAP system in package sapsystem.
package com.sap.conn.jco;

/**
 * Stateful sessions on a destination. The in-memory SAP system runs every call of a process in one session, so a
 * begun context has no connection to hold.
 */
public final class JCoContext {
    private JCoContext() {
    }

    public static void begin(JCoDestination destination) {
    }

    public static void end(JCoDestination destination) throws JCoException {
    }
}
