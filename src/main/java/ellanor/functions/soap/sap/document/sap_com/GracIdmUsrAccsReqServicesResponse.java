package ellanor.functions.soap.sap.document.sap_com;

/**
 * Answer of the GRC user access request service; the connector reads nothing from it.
 */
public class GracIdmUsrAccsReqServicesResponse {
}
