package ellanor.functions.soap.sap.document.sap_com;

/**
 * An item of a risk analysis request (GRAC_S_WS_RISKID).
 */
public class GracSWsRiskId extends GracBean {

    public void setRiskId(functions.rfc.sap.document.sap_com.String value) {
        put("RiskId", value);
    }
}
