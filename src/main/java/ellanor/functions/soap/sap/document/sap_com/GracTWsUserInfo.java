package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsApiUserInfo items (GRAC_T_WS_USER_INFO).
 */
public class GracTWsUserInfo extends GracBean {

    public void addItem(GracSWsApiUserInfo item) {
        put("item", item);
    }
}
