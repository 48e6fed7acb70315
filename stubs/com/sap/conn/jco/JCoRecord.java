// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make; backed by the in-memory SAP system in package sapsystem.
package com.sap.conn.jco;

/** Named fields; an unknown field name throws JCoRuntimeException (lists and structures of a defined type). */
public interface JCoRecord {
    String getString(String name);
    Object getValue(String name);
    void setValue(String name, Object value);
    void setValue(int index, Object value);
    JCoStructure getStructure(String name);
    JCoTable getTable(String name);
    JCoRecordFieldIterator getRecordFieldIterator();
    JCoFieldIterator getFieldIterator();
    void clear();
}
