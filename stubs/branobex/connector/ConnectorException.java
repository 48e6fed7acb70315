// Stand-in for the branobex host's checked connector exception (branobex.connector.ConnectorException),
// with the error code, detailed error and possible suggestion the connectors set and read.
package branobex.connector;

import branobex.tools.GeneralException;
import branobex.tools.Message;

public class ConnectorException extends GeneralException {

    private String errorCode;
    private Message detailedError;
    private Message possibleSuggestion;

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

    public ConnectorException(Throwable cause, String errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ConnectorException(Message message) {
        super(message.getMessage());
    }

    public ConnectorException(Message message, Throwable cause) {
        super(message.getMessage(), cause);
    }

    public ConnectorException(String message, String possibleSuggestion, Throwable cause) {
        super(message, cause);
        if (possibleSuggestion != null)
            this.possibleSuggestion = new Message(possibleSuggestion);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setDetailedError(String key, Object... args) {
        detailedError = new Message(key, args);
    }

    public Message getDetailedError() {
        return detailedError;
    }

    /** Without a message of its own, the detailed error and the cause's message (as the host shows them). */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (message != null || detailedError == null)
            return message;
        return detailedError.getMessage() + (getCause() != null ? ": " + getCause().getMessage() : "");
    }

    public void setPossibleSuggestion(String key, Object... args) {
        possibleSuggestion = new Message(key, args);
    }

    public Message getPossibleSuggestion() {
        return possibleSuggestion;
    }
}
