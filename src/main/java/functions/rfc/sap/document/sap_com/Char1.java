package functions.rfc.sap.document.sap_com;

/**
 * The SAP one-character type (CHAR1) of the GRC web services; its text is the element content.
 */
public class Char1 {

    private java.lang.String char1;

    public void setChar1(java.lang.String char1) {
        this.char1 = char1;
    }

    @Override
    public java.lang.String toString() {
        return null == char1 ? "" : char1;
    }
}
