// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make; backed by the in-memory SAP system in package sapsystem.
package com.sap.conn.jco;

/** Rows of one record type with a cursor; the record methods act on the current row. */
public interface JCoTable extends JCoRecord {
    void appendRow();
    void setRow(int row);
    int getNumRows();
    void firstRow();
    boolean nextRow();
    boolean isEmpty();
}
