package ellanor.functions.soap.sap.document.sap_com;

/**
 * An item of a risk analysis request (GRAC_S_SIMOBJ_LST).
 */
public class GracSSimobjLst extends GracBean {

    public void setSimuobjid(functions.rfc.sap.document.sap_com.String value) {
        put("Simuobjid", value);
    }
}
