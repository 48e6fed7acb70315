package ellanor.functions.soap.sap.document.sap_com;

/**
 * Answer of the GRC audit logs service; the connector reads nothing from it.
 */
public class GracIdmInboundAuditLogsResponse {
}
