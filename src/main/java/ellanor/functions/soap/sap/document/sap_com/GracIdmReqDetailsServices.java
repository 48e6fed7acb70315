package ellanor.functions.soap.sap.document.sap_com;

/**
 * Request of the GRC request details service (GracIdmReqDetailsServices).
 */
public class GracIdmReqDetailsServices extends GracBean {

    public void setLanguage(functions.rfc.sap.document.sap_com.String value) {
        put("Language", value);
    }

    public void setRequestNumber(functions.rfc.sap.document.sap_com.String value) {
        put("RequestNumber", value);
    }
}
