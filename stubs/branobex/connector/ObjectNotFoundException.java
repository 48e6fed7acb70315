// Stand-in for the branobex host's object-not-found exception (branobex.connector.ObjectNotFoundException).
package branobex.connector;

public class ObjectNotFoundException extends ConnectorException {

    public ObjectNotFoundException() {
    }

    public ObjectNotFoundException(String message) {
        super(message);
    }
}
