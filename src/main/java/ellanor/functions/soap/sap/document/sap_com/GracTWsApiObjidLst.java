package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsApiObjidLst items (GRAC_T_WS_API_OBJID_LST).
 */
public class GracTWsApiObjidLst extends GracBean {

    public void addItem(GracSWsApiObjidLst item) {
        put("item", item);
    }
}
