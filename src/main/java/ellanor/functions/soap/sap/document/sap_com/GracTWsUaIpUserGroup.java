package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsUaIpUserGroup items (GRAC_T_WS_UA_IP_USER_GROUP).
 */
public class GracTWsUaIpUserGroup extends GracBean {

    public void addItem(GracSWsUaIpUserGroup item) {
        put("item", item);
    }
}
