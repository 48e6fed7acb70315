/*
 * Collects requested line items by passing each to the inherited put under item.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsUaIpReqlineitem items (GRAC_T_WS_UA_IP_REQLINEITEM).
 */
public class GracTWsUaIpReqlineitem extends GracBean {

    public void addItem(GracSWsUaIpReqlineitem item) {
        put("item", item);
    }
}
