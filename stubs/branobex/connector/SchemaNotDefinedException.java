// Stand-in for the branobex host's missing-schema exception (branobex.connector.SchemaNotDefinedException).
package branobex.connector;

public class SchemaNotDefinedException extends ConnectorException {

    public SchemaNotDefinedException() {
    }

    public SchemaNotDefinedException(String message) {
        super(message);
    }
}
