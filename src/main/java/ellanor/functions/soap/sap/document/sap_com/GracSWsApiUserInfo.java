/*
 * Holds a user's fields for an access request, each a text value under a fixed element name.
 * Calling a setter again replaces its value and moves its element to the end, so the XML order
 * follows the latest call of each setter. A null argument still writes an empty element rather
 * than omitting it.
 */
package ellanor.functions.soap.sap.document.sap_com;

/**
 * User data of an access request (GRAC_S_WS_API_USER_INFO).
 */
public class GracSWsApiUserInfo extends GracBean {

    /**
     * Nothing here sorts the fields. Userid comes first in the message only if it is set first.
     */
    public void setUserid(functions.rfc.sap.document.sap_com.String value) {
        put("Userid", value);
    }

    public void setFname(functions.rfc.sap.document.sap_com.String value) {
        put("Fname", value);
    }

    public void setLname(functions.rfc.sap.document.sap_com.String value) {
        put("Lname", value);
    }

    public void setEmail(functions.rfc.sap.document.sap_com.String value) {
        put("Email", value);
    }

    /**
     * Manager, ManagerEmail, ManagerFirstname and ManagerLastname are separate elements; setting
     * one fills none of the others.
     */
    public void setManager(functions.rfc.sap.document.sap_com.String value) {
        put("Manager", value);
    }

    public void setTitle(functions.rfc.sap.document.sap_com.String value) {
        put("Title", value);
    }

    /**
     * SncName and UnsecSnc are stored exactly as given, and nothing here checks one against the
     * other.
     */
    public void setSncName(functions.rfc.sap.document.sap_com.String value) {
        put("SncName", value);
    }

    public void setUnsecSnc(functions.rfc.sap.document.sap_com.String value) {
        put("UnsecSnc", value);
    }

    public void setAccno(functions.rfc.sap.document.sap_com.String value) {
        put("Accno", value);
    }

    /**
     * This UserGroup is plain text and lives inside this bean. The request's own UserGroup is a
     * structure under a different parent, so neither overwrites the other.
     */
    public void setUserGroup(functions.rfc.sap.document.sap_com.String value) {
        put("UserGroup", value);
    }

    /**
     * ValidFrom and ValidTo are passed through as text. Their format, and whether the start
     * precedes the end, is not checked here.
     */
    public void setValidFrom(functions.rfc.sap.document.sap_com.String value) {
        put("ValidFrom", value);
    }

    public void setValidTo(functions.rfc.sap.document.sap_com.String value) {
        put("ValidTo", value);
    }

    public void setEmpposition(functions.rfc.sap.document.sap_com.String value) {
        put("Empposition", value);
    }

    public void setEmpjob(functions.rfc.sap.document.sap_com.String value) {
        put("Empjob", value);
    }

    public void setPersonnelno(functions.rfc.sap.document.sap_com.String value) {
        put("Personnelno", value);
    }

    public void setPersonnelarea(functions.rfc.sap.document.sap_com.String value) {
        put("Personnelarea", value);
    }

    /**
     * CommMethod, Fax and Telnumber are independent. Setting a method does not require the
     * matching number to be set.
     */
    public void setCommMethod(functions.rfc.sap.document.sap_com.String value) {
        put("CommMethod", value);
    }

    public void setFax(functions.rfc.sap.document.sap_com.String value) {
        put("Fax", value);
    }

    public void setTelnumber(functions.rfc.sap.document.sap_com.String value) {
        put("Telnumber", value);
    }

    public void setDepartment(functions.rfc.sap.document.sap_com.String value) {
        put("Department", value);
    }

    public void setCompany(functions.rfc.sap.document.sap_com.String value) {
        put("Company", value);
    }

    public void setLocation(functions.rfc.sap.document.sap_com.String value) {
        put("Location", value);
    }

    public void setCostcenter(functions.rfc.sap.document.sap_com.String value) {
        put("Costcenter", value);
    }

    public void setPrinter(functions.rfc.sap.document.sap_com.String value) {
        put("Printer", value);
    }

    public void setOrgunit(functions.rfc.sap.document.sap_com.String value) {
        put("Orgunit", value);
    }

    public void setEmptype(functions.rfc.sap.document.sap_com.String value) {
        put("Emptype", value);
    }

    /**
     * The manager's email is its own element, separate from Email.
     */
    public void setManagerEmail(functions.rfc.sap.document.sap_com.String value) {
        put("ManagerEmail", value);
    }

    public void setManagerFirstname(functions.rfc.sap.document.sap_com.String value) {
        put("ManagerFirstname", value);
    }

    public void setManagerLastname(functions.rfc.sap.document.sap_com.String value) {
        put("ManagerLastname", value);
    }

    public void setStartMenu(functions.rfc.sap.document.sap_com.String value) {
        put("StartMenu", value);
    }

    public void setLogonLang(functions.rfc.sap.document.sap_com.String value) {
        put("LogonLang", value);
    }

    public void setDecNotation(functions.rfc.sap.document.sap_com.String value) {
        put("DecNotation", value);
    }

    /**
     * DateFormat and DecNotation are written as given, with no check of their values.
     */
    public void setDateFormat(functions.rfc.sap.document.sap_com.String value) {
        put("DateFormat", value);
    }

    public void setAlias(functions.rfc.sap.document.sap_com.String value) {
        put("Alias", value);
    }

    /**
     * UserType also appears in the risk analysis request, but that is a different bean, so the two
     * values never mix.
     */
    public void setUserType(functions.rfc.sap.document.sap_com.String value) {
        put("UserType", value);
    }
}
