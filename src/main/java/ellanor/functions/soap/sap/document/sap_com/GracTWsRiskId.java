package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsRiskId items (GRAC_T_WS_RISKID).
 */
public class GracTWsRiskId extends GracBean {

    public void addItem(GracSWsRiskId item) {
        put("item", item);
    }
}
