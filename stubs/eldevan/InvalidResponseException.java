// Stand-in for the eldevan host's invalid-response exception (eldevan.InvalidResponseException).
package eldevan;

public class InvalidResponseException extends ConnectorException {

    public InvalidResponseException(String message, String possibleSuggestion, Throwable cause) {
        super(message, possibleSuggestion, cause);
    }
}
