package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsAddlAttrib items (GRAC_T_WS_ADDLATTRIB).
 */
public class GracTWsAddlAttrib extends GracBean {

    public void addItem(GracSWsAddlAttrib item) {
        put("item", item);
    }
}
