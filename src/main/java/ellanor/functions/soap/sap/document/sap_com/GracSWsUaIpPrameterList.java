/*
 * Holds one user parameter of an access request: the parameter name, its value and its
 * description, each passed to the inherited put under a key named like its setter.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * A user parameter of an access request (GRAC_S_WS_UA_IP_PRAMETER_LIST).
 */
public class GracSWsUaIpPrameterList extends GracBean {

    public void setParameter(functions.rfc.sap.document.sap_com.String value) {
        put("Parameter", value);
    }

    public void setParameterValue(functions.rfc.sap.document.sap_com.String value) {
        put("ParameterValue", value);
    }

    public void setParameterDesc(functions.rfc.sap.document.sap_com.String value) {
        put("ParameterDesc", value);
    }
}
