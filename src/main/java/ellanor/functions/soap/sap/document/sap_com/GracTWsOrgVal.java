package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsOrgVal items (GRAC_T_WS_ORG_VAL).
 */
public class GracTWsOrgVal extends GracBean {

    public void addItem(GracSWsOrgVal item) {
        put("item", item);
    }
}
