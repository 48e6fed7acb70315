// Stand-in for the eldevan host's insufficient-permission exception (eldevan.InsufficientPermissionException).
package eldevan;

public class InsufficientPermissionException extends ConnectorException {

    public InsufficientPermissionException() {
    }
}
