package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsOrgRule items (GRAC_T_WS_ORG_RULE).
 */
public class GracTWsOrgRule extends GracBean {

    public void addItem(GracSWsOrgRule item) {
        put("item", item);
    }
}
