package ellanor.functions.soap.sap.document.sap_com;

/**
 * An item of a risk analysis request (GRAC_S_WS_ADDLATTRIB).
 */
public class GracSWsAddlAttrib extends GracBean {

    public void setAddlAttrib(functions.rfc.sap.document.sap_com.String value) {
        put("AddlAttrib", value);
    }
}
