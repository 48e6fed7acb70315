// Stand-in for the eldevan host's connector exception (eldevan.ConnectorException): unchecked, with the
// detailed error and possible suggestion (message key + parameters) the connectors set.
package eldevan;

import java.text.MessageFormat;

public class ConnectorException extends RuntimeException {

    private String detailedError;
    private String possibleSuggestion;

    public ConnectorException() {
    }

    public ConnectorException(String message) {
        super(message);
    }

    public ConnectorException(Throwable cause) {
        super(cause);
    }

    public ConnectorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectorException(String message, String possibleSuggestion, Throwable cause) {
        super(message, cause);
        this.possibleSuggestion = possibleSuggestion;
    }

    public String getDetailedError() {
        return detailedError;
    }

    public void setDetailedError(String key, Object[] params) {
        detailedError = MessageFormat.format(key, params);
    }

    public String getPossibleSuggestion() {
        return possibleSuggestion;
    }

    public void setPossibleSuggestion(String key, Object[] params) {
        possibleSuggestion = MessageFormat.format(key, params);
    }
}
