/*
 * Describes one requested item of an access request, such as its name, connector, provisioning
 * type, action and status, role type, validity, owner and comments. Each setter passes its value
 * to the inherited put under a key named like the setter, so the bean is filled field by field
 * before it is sent.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * A requested line item of an access request (GRAC_S_WS_UA_IP_REQLINEITEM).
 */
public class GracSWsUaIpReqlineitem extends GracBean {

    public void setItemName(functions.rfc.sap.document.sap_com.String value) {
        put("ItemName", value);
    }

    public void setConnector(functions.rfc.sap.document.sap_com.String value) {
        put("Connector", value);
    }

    public void setProvItemType(functions.rfc.sap.document.sap_com.String value) {
        put("ProvItemType", value);
    }

    public void setProvType(functions.rfc.sap.document.sap_com.String value) {
        put("ProvType", value);
    }

    public void setProvStatus(functions.rfc.sap.document.sap_com.String value) {
        put("ProvStatus", value);
    }

    public void setAssignmentType(functions.rfc.sap.document.sap_com.String value) {
        put("AssignmentType", value);
    }

    public void setProvAction(functions.rfc.sap.document.sap_com.String value) {
        put("ProvAction", value);
    }

    public void setRoleType(functions.rfc.sap.document.sap_com.String value) {
        put("RoleType", value);
    }

    /**
     * The validity dates take the SAP string wrapper, not a date type, so the caller has to format
     * the date text itself.
     */
    public void setValidFrom(functions.rfc.sap.document.sap_com.String value) {
        put("ValidFrom", value);
    }

    public void setValidTo(functions.rfc.sap.document.sap_com.String value) {
        put("ValidTo", value);
    }

    public void setFfOwner(functions.rfc.sap.document.sap_com.String value) {
        put("FfOwner", value);
    }

    public void setComments(functions.rfc.sap.document.sap_com.String value) {
        put("Comments", value);
    }
}
