/*
 * Describes one simulation of a risk analysis: text fields, a one-character exclude flag and a
 * nested list of simulated object ids, written in setter-call order.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * A simulation of a risk analysis request (GRAC_S_WS_SIMULATION).
 */
public class GracSWsSimulation extends GracBean {

    public void setConnector(functions.rfc.sap.document.sap_com.String value) {
        put("Connector", value);
    }

    public void setSimuobtype(functions.rfc.sap.document.sap_com.String value) {
        put("Simuobtype", value);
    }

    public void setExcludesimu(functions.rfc.sap.document.sap_com.Char1 value) {
        put("Excludesimu", value);
    }

    public void setSimuobjidLst(GracTSimobjLst value) {
        put("SimuobjidLst", value);
    }
}
