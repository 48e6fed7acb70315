package ellanor.functions.soap.sap.document.sap_com;

/**
 * Fault detail of the GRC user access request service.
 */
public class GracIdmUsrAccsReqServicesException {
}
