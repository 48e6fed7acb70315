package ellanor.functions.soap.sap.document.sap_com;

/**
 * An item of a risk analysis request (GRAC_S_WS_ORG_RULE).
 */
public class GracSWsOrgRule extends GracBean {

    public void setOrgRule(functions.rfc.sap.document.sap_com.String value) {
        put("OrgRule", value);
    }
}
