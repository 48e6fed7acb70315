package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSSimobjLst items (GRAC_T_SIMOBJ_LST).
 */
public class GracTSimobjLst extends GracBean {

    public void addItem(GracSSimobjLst item) {
        put("item", item);
    }
}
