package eldevan.connector.tam;

/**
 * Constants of the TAM REST facade.
 */
public class TAMConnectorConstant {

    /**
     * Separates the resource name, the resource user and the password in a GSO credential value.
     */
    public static final String GSO_FLD_SEPERATOR = ":";

    private TAMConnectorConstant() {
    }
}
