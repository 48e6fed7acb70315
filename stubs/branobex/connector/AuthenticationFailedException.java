// Stand-in for the branobex host's failed-authentication exception (branobex.connector.AuthenticationFailedException).
package branobex.connector;

public class AuthenticationFailedException extends ConnectorException {

    public AuthenticationFailedException() {
    }

    public AuthenticationFailedException(String message) {
        super(message);
    }
}
