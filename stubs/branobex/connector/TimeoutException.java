// Stand-in for the branobex host's time-out exception (branobex.connector.TimeoutException).
package branobex.connector;

public class TimeoutException extends ConnectorException {

    public TimeoutException() {
    }

    public TimeoutException(String message) {
        super(message);
    }
}
