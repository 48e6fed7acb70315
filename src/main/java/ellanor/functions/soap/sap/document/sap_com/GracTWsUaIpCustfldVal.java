package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsUaIpCustfldVal items (GRAC_T_WS_UA_IP_CUSTFLD_VAL).
 */
public class GracTWsUaIpCustfldVal extends GracBean {

    public void addItem(GracSWsUaIpCustfldVal item) {
        put("item", item);
    }
}
