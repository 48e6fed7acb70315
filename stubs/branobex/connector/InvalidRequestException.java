// Stand-in for the branobex host's invalid-request exception (branobex.connector.InvalidRequestException).
package branobex.connector;

public class InvalidRequestException extends ConnectorException {

    public InvalidRequestException() {
    }

    public InvalidRequestException(String message) {
        super(message);
    }
}
