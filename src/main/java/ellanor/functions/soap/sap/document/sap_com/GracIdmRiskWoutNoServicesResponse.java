package ellanor.functions.soap.sap.document.sap_com;

/**
 * Answer of the GRC risk analysis service; the connector reads nothing from it.
 */
public class GracIdmRiskWoutNoServicesResponse {
}
