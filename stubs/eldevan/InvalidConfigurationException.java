// Stand-in for the eldevan host's invalid-configuration exception (eldevan.InvalidConfigurationException).
package eldevan;

public class InvalidConfigurationException extends ConnectorException {

    public InvalidConfigurationException() {
    }

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
