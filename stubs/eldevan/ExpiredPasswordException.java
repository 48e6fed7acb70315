// Stand-in for the eldevan host's expired-password exception (eldevan.ExpiredPasswordException).
package eldevan;

public class ExpiredPasswordException extends ConnectorException {

    public ExpiredPasswordException(String message) {
        super(message);
    }
}
