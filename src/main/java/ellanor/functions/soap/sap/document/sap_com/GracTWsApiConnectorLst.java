/*
 * Collects connector entries for a request by passing each to the inherited put under item.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsApiConnectorLst items (GRAC_T_WS_API_CONNECTOR_LST).
 */
public class GracTWsApiConnectorLst extends GracBean {

    public void addItem(GracSWsApiConnectorLst item) {
        put("item", item);
    }
}
