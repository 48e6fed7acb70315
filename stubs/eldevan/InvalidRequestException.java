// Stand-in for the eldevan host's invalid-request exception (eldevan.InvalidRequestException).
package eldevan;

public class InvalidRequestException extends ConnectorException {

    public InvalidRequestException(String message, String possibleSuggestion, Throwable cause) {
        super(message, possibleSuggestion, cause);
    }
}
