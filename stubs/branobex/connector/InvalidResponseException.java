// Stand-in for the branobex host's invalid-response exception (branobex.connector.InvalidResponseException).
package branobex.connector;

public class InvalidResponseException extends ConnectorException {

    public InvalidResponseException() {
    }

    public InvalidResponseException(String message) {
        super(message);
    }
}
