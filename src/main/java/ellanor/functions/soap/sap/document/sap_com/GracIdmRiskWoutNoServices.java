/*
 * Collects the fields of a risk analysis request. Each setter stores its value under a fixed
 * element name through put. Setting a field twice keeps the last value, and that field's element
 * is written at the position of its latest call. Text fields, a number, a flag and three nested
 * structures are written together as the children of the request element.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * Request of the GRC risk analysis service (GracIdmRiskWoutNoServices).
 */
public class GracIdmRiskWoutNoServices extends GracBean {

    public void setLanguage(functions.rfc.sap.document.sap_com.String value) {
        put("Language", value);
    }

    public void setApplicationType(functions.rfc.sap.document.sap_com.String value) {
        put("ApplicationType", value);
    }

    public void setBusinessProc(functions.rfc.sap.document.sap_com.String value) {
        put("BusinessProc", value);
    }

    /**
     * The int is boxed and written as decimal text, so 25 becomes "25". Because the parameter is
     * primitive, this element is never written empty.
     */
    public void setHitCount(int value) {
        put("HitCount", value);
    }

    public void setReportFormat(functions.rfc.sap.document.sap_com.String value) {
        put("ReportFormat", value);
    }

    public void setRiskLevel(functions.rfc.sap.document.sap_com.String value) {
        put("RiskLevel", value);
    }

    public void setRoleType(functions.rfc.sap.document.sap_com.String value) {
        put("RoleType", value);
    }

    public void setRuleId(functions.rfc.sap.document.sap_com.String value) {
        put("RuleId", value);
    }

    public void setRuleSetId(functions.rfc.sap.document.sap_com.String value) {
        put("RuleSetId", value);
    }

    /**
     * Unlike most fields here, this one takes a Char1 rather than a String.
     */
    public void setSimulationRiskOnly(functions.rfc.sap.document.sap_com.Char1 value) {
        put("SimulationRiskOnly", value);
    }

    public void setUserGroup(functions.rfc.sap.document.sap_com.String value) {
        put("UserGroup", value);
    }

    public void setUserType(functions.rfc.sap.document.sap_com.String value) {
        put("UserType", value);
    }

    public void setObjectType(functions.rfc.sap.document.sap_com.String value) {
        put("ObjectType", value);
    }

    public void setOrgLevel(functions.rfc.sap.document.sap_com.String value) {
        put("OrgLevel", value);
    }

    /**
     * ConnectorId, ObjectId and Simulation take beans, which are written as nested elements whose
     * children come from those beans.
     */
    public void setConnectorId(GracTWsApiConnectorLst value) {
        put("ConnectorId", value);
    }

    public void setObjectId(GracTWsApiObjidLst value) {
        put("ObjectId", value);
    }

    public void setSimulation(GracTWsSimulation value) {
        put("Simulation", value);
    }
}
