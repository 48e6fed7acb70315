/*
 * Collects user parameter entries by passing each to the inherited put under item.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsUaIpPrameterList items (GRAC_T_WS_UA_IP_PRAMETER_LIST).
 */
public class GracTWsUaIpPrameterList extends GracBean {

    public void addItem(GracSWsUaIpPrameterList item) {
        put("item", item);
    }
}
