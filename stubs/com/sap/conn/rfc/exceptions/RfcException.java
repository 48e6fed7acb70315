// Stand-in for the SAP RFC layer's exception (the cause chain of a JCo logon failure).
package com.sap.conn.rfc.exceptions;

public class RfcException extends Exception {
    private final String messageNumber;
    private final String[] messageParameters;

    public RfcException(String message, String messageNumber, String[] messageParameters, Throwable cause) {
        super(message, cause);
        this.messageNumber = messageNumber;
        this.messageParameters = messageParameters;
    }

    public String getMessageNumber() {
        return messageNumber;
    }

    public String[] getMessageParameters() {
        return messageParameters;
    }
}
