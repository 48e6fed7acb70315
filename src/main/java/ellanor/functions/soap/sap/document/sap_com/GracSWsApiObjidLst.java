package ellanor.functions.soap.sap.document.sap_com;

/**
 * An item of a risk analysis request (GRAC_S_WS_API_OBJID_LST).
 */
public class GracSWsApiObjidLst extends GracBean {

    public void setObjid(functions.rfc.sap.document.sap_com.String value) {
        put("Objid", value);
    }
}
