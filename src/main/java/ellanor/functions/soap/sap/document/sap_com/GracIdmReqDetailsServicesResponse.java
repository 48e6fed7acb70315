package ellanor.functions.soap.sap.document.sap_com;

/**
 * Answer of the GRC request details service; the connector reads nothing from it.
 */
public class GracIdmReqDetailsServicesResponse {
}
