// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make; backed by the in-memory SAP system in package sapsystem.
package com.sap.conn.jco;

public interface JCoField {
    String getName();
    String getString();
    Object getValue();
    void setValue(Object value);
    /** 0 CHAR, 1 DATE, 3 TIME, 8 INT, 17 STRUCTURE, 99 TABLE */
    int getType();
    String getTypeAsString();
}
