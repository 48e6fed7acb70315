package ellanor.functions.soap.sap.document.sap_com;

/**
 * An item of a risk analysis request (GRAC_S_WS_ORG_VAL).
 */
public class GracSWsOrgVal extends GracBean {

    public void setOrgVal(functions.rfc.sap.document.sap_com.String value) {
        put("OrgVal", value);
    }
}
