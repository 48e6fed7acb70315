package ellanor.functions.soap.sap.document.sap_com;

/**
 * An item of a risk analysis request (GRAC_S_WS_API_CONNECTOR_LST).
 */
public class GracSWsApiConnectorLst extends GracBean {

    public void setConnector(functions.rfc.sap.document.sap_com.String value) {
        put("Connector", value);
    }
}
