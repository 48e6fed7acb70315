/*
 * Holds the header of an access request as text elements. Each setter replaces only its own
 * element, and the whole header is written as one child where setRequestHeaderData places it.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * Header of an access request (GRAC_S_WS_REQHDR).
 */
public class GracSWsReqhdr extends GracBean {

    public void setReqtype(functions.rfc.sap.document.sap_com.String value) {
        put("Reqtype", value);
    }

    public void setPriority(functions.rfc.sap.document.sap_com.String value) {
        put("Priority", value);
    }

    public void setReqInitSystem(functions.rfc.sap.document.sap_com.String value) {
        put("ReqInitSystem", value);
    }

    public void setRequestorid(functions.rfc.sap.document.sap_com.String value) {
        put("Requestorid", value);
    }

    /**
     * The header's Email is separate from the Email in GracSWsApiUserInfo. Setting one leaves the
     * other unset.
     */
    public void setEmail(functions.rfc.sap.document.sap_com.String value) {
        put("Email", value);
    }

    public void setRequestReason(functions.rfc.sap.document.sap_com.String value) {
        put("RequestReason", value);
    }

    /**
     * ReqDueDate is text and is passed through unchanged; no date check happens here.
     */
    public void setReqDueDate(functions.rfc.sap.document.sap_com.String value) {
        put("ReqDueDate", value);
    }

    public void setFuncarea(functions.rfc.sap.document.sap_com.String value) {
        put("Funcarea", value);
    }

    public void setBproc(functions.rfc.sap.document.sap_com.String value) {
        put("Bproc", value);
    }
}
