// Stand-in for the branobex host's insufficient-permission exception (branobex.connector.InsufficientPermissionException).
package branobex.connector;

public class InsufficientPermissionException extends ConnectorException {

    public InsufficientPermissionException() {
    }

    public InsufficientPermissionException(String message) {
        super(message);
    }

    public InsufficientPermissionException(Throwable cause) {
        super(cause);
    }
}
