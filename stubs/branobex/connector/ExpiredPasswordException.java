// Stand-in for the branobex host's expired-password exception (branobex.connector.ExpiredPasswordException),
// which carries the account's object.
package branobex.connector;

import branobex.object.ResourceObject;

public class ExpiredPasswordException extends ConnectorException {

    private ResourceObject object;

    public ExpiredPasswordException() {
    }

    public ExpiredPasswordException(String message) {
        super(message);
    }

    public ExpiredPasswordException(String user, ResourceObject object) {
        super("Password expired for user: " + user);
        this.object = object;
    }

    public void setResourceObject(ResourceObject object) {
        this.object = object;
    }

    public ResourceObject getResourceObject() {
        return object;
    }
}
