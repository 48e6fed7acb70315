package ellanor.functions.soap.sap.document.sap_com;

/**
 * List of GracSWsReportType items (GRAC_T_WS_REPORT_TYPE).
 */
public class GracTWsReportType extends GracBean {

    public void addItem(GracSWsReportType item) {
        put("item", item);
    }
}
