package ellanor.functions.soap.sap.document.sap_com;

/**
 * A user group of an access request (GRAC_S_WS_UA_IP_USER_GROUP).
 */
public class GracSWsUaIpUserGroup extends GracBean {

    public void setUserGroup(functions.rfc.sap.document.sap_com.String value) {
        put("UserGroup", value);
    }

    public void setUserGroupDesc(functions.rfc.sap.document.sap_com.String value) {
        put("UserGroupDesc", value);
    }
}
