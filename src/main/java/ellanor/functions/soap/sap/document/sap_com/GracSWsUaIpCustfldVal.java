package ellanor.functions.soap.sap.document.sap_com;

/**
 * A custom field of an access request (GRAC_S_WS_UA_IP_CUSTFLD_VAL).
 */
public class GracSWsUaIpCustfldVal extends GracBean {

    public void setFieldname(functions.rfc.sap.document.sap_com.String value) {
        put("Fieldname", value);
    }

    public void setValue(functions.rfc.sap.document.sap_com.String value) {
        put("Value", value);
    }
}
