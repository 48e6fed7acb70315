package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsSimulation items (GRAC_T_WS_SIMULATION).
 */
public class GracTWsSimulation extends GracBean {

    public void addItem(GracSWsSimulation item) {
        put("item", item);
    }
}
