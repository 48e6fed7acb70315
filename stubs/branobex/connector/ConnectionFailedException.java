// Stand-in for the branobex host's connection-failure exception (branobex.connector.ConnectionFailedException).
package branobex.connector;

public class ConnectionFailedException extends ConnectorException {

    public ConnectionFailedException() {
    }

    public ConnectionFailedException(String message) {
        super(message);
    }

    public ConnectionFailedException(Throwable cause) {
        super(cause);
    }

    public ConnectionFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
