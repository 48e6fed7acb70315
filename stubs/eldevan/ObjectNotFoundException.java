// Stand-in for the eldevan host's object-not-found exception (eldevan.ObjectNotFoundException).
package eldevan;

public class ObjectNotFoundException extends ConnectorException {

    public ObjectNotFoundException() {
    }

    public ObjectNotFoundException(String message) {
        super(message);
    }
}
