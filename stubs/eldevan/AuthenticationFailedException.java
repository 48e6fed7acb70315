// Stand-in for the eldevan host's failed-authentication exception (eldevan.AuthenticationFailedException).
package eldevan;

public class AuthenticationFailedException extends ConnectorException {

    public AuthenticationFailedException(String message) {
        super(message);
    }

    public AuthenticationFailedException(String message, String possibleSuggestion, Throwable cause) {
        super(message, possibleSuggestion, cause);
    }
}
