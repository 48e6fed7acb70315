package functions.rfc.sap.document.sap_com;

/**
 * The SAP string type of the GRC web services; its text is the element content.
 */
public class String {

    private java.lang.String string;

    public void setString(java.lang.String string) {
        this.string = string;
    }

    @Override
    public java.lang.String toString() {
        return null == string ? "" : string;
    }
}
