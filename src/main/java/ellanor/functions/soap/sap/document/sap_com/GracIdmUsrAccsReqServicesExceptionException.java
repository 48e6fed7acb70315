/*
 * Checked exception for the user access request operation. Besides the usual message and cause, it
 * can carry a GracIdmUsrAccsReqServicesException fault message. That fault message is attached
 * after construction through its setter and read back through its getter.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * GracIdmUsrAccsReqServicesExceptionException Exception class
 */

public class GracIdmUsrAccsReqServicesExceptionException extends java.lang.Exception {


    /**
     * A fixed serialVersionUID keeps the serialized form's identity from depending on the default
     * value computed from the class structure.
     */
    private static final long serialVersionUID = 1439887829643L;

    /**
     * Stays null unless setFaultMessage is called, because no constructor assigns it.
     */
    private ellanor.functions.soap.sap.document.sap_com.GracIdmUsrAccsReqServicesException faultMessage;


    public GracIdmUsrAccsReqServicesExceptionException() {
        // With no arguments, the exception message is the class name.
        super("GracIdmUsrAccsReqServicesExceptionException");
    }

    /**
     * @param message
     */
    public GracIdmUsrAccsReqServicesExceptionException(String message) {
        super(message);
    }

    /**
     * @param message
     * @param cause
     */
    public GracIdmUsrAccsReqServicesExceptionException(String message,
                                                       Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause
     */
    public GracIdmUsrAccsReqServicesExceptionException(Throwable cause) {
        super(cause);
    }


    /**
     * @param msg
     */
    public void setFaultMessage(ellanor.functions.soap.sap.document.sap_com.GracIdmUsrAccsReqServicesException msg) {
        // Replaces any earlier fault message, and null is accepted.
        faultMessage = msg;
    }



    /**
     * Returns null when no fault message was ever set.
     */
    public ellanor.functions.soap.sap.document.sap_com.GracIdmUsrAccsReqServicesException getFaultMessage() {
        return faultMessage;
    }

}
