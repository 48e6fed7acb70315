/*
 * Builds the access request: a language text plus nested header, parameter, custom field, user
 * group, line item and user info structures. Each is written in the order of its latest setter
 * call.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * Request of the GRC user access request service (GracIdmUsrAccsReqServices).
 */
public class GracIdmUsrAccsReqServices extends GracBean {

    public void setLanguage(functions.rfc.sap.document.sap_com.String value) {
        put("Language", value);
    }

    public void setRequestHeaderData(GracSWsReqhdr value) {
        put("RequestHeaderData", value);
    }

    public void setParameter(GracTWsUaIpPrameterList value) {
        put("Parameter", value);
    }

    public void setCustomFieldsVal(GracTWsUaIpCustfldVal value) {
        put("CustomFieldsVal", value);
    }

    /**
     * UserGroup here is a nested structure, unlike the text UserGroup of GracSWsApiUserInfo.
     */
    public void setUserGroup(GracTWsUaIpUserGroup value) {
        put("UserGroup", value);
    }

    public void setRequestedLineItem(GracTWsUaIpReqlineitem value) {
        put("RequestedLineItem", value);
    }

    public void setUserInfo(GracTWsUserInfo value) {
        put("UserInfo", value);
    }
}
