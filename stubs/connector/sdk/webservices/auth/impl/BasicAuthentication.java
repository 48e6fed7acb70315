// Stand-in for the web-services SDK's basic authentication (connector.sdk.webservices.auth.impl.BasicAuthentication):
// the user and password that ExecutionMediator sends in an HTTP Basic Authorization header.
package connector.sdk.webservices.auth.impl;

public class BasicAuthentication {

    private final String user;
    private final String password;

    public BasicAuthentication(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
