// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make; backed by the in-memory SAP system in package sapsystem.
package com.sap.conn.jco;

/** A failed call or logon; the group tells the kind (102 partner not reached, 103 logon failure, 126 exception raised by the function module). */
public class JCoException extends Exception {
    private final int group;
    private final String key;
    private String messageClass = "";
    private String messageNumber = "";
    private char messageType = 'E';

    public JCoException(int group, String key, String message) {
        this(group, key, message, null);
    }

    public JCoException(int group, String key, String message, Throwable cause) {
        super(message, cause);
        this.group = group;
        this.key = key;
    }

    public JCoException(int group, String key, String message, char type, String cls, String number, Throwable cause) {
        this(group, key, message, cause);
        this.messageType = type;
        this.messageClass = cls;
        this.messageNumber = number;
    }

    public int getGroup() { return group; }
    public String getKey() { return key; }
    public String getMessageText() { return super.getMessage(); }
    public String getMessageClass() { return messageClass; }
    public String getMessageNumber() { return messageNumber; }
    public char getMessageType() { return messageType; }

    @Override
    public String getMessage() {
        return "(" + group + ") " + key + ": " + super.getMessage();
    }
}
