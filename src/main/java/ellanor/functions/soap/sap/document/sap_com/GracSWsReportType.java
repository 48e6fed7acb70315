package ellanor.functions.soap.sap.document.sap_com;

/**
 * An item of a risk analysis request (GRAC_S_WS_REPORT_TYPE).
 */
public class GracSWsReportType extends GracBean {

    public void setReportType(functions.rfc.sap.document.sap_com.String value) {
        put("ReportType", value);
    }
}
