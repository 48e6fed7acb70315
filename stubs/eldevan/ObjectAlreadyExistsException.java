// Stand-in for the eldevan host's object-already-exists exception (eldevan.ObjectAlreadyExistsException).
package eldevan;

public class ObjectAlreadyExistsException extends ConnectorException {

    public ObjectAlreadyExistsException(String message) {
        super(message);
    }
}
