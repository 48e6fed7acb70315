// Stand-in for the branobex host's invalid-configuration exception (branobex.connector.InvalidConfigurationException).
package branobex.connector;

import branobex.tools.Message;

public class InvalidConfigurationException extends ConnectorException {

    public InvalidConfigurationException() {
    }

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(Message message) {
        super(message);
    }
}
