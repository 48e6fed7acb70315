package ellanor.functions.soap.sap.document.sap_com;

/**
 * Request of the GRC audit logs service (GracIdmInboundAuditLogs).
 */
public class GracIdmInboundAuditLogs extends GracBean {

    public void setRequestNumber(functions.rfc.sap.document.sap_com.String value) {
        put("RequestNumber", value);
    }
}
