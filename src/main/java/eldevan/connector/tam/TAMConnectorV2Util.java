/*
 * Builds the endpoint configuration for each administration call of the REST facade. Every public
 * method picks a request body from the shared provider and hands it, with a display name, to
 * endpoint, which sets POST, the JSON headers and the URL. The caller then runs the returned
 * EndpointConfig. Apart from the provider, no state is kept between calls, so the methods can be
 * called in any order.
 */
package eldevan.connector.tam;

import connector.sdk.webservices.EndpointConfig;
import connector.sdk.webservices.WebServicesSdkConstants.HTTP_METHOD;
import connector.sdk.webservices.builder.EndpointConfigBuilder;

import java.util.HashMap;
import java.util.Map;

import eldevan.ConnectorConfig;

/**
 * Endpoints of the TAM REST administration interface: each POSTs a request of TAMConnectorV2RequestProvider
 * (the administrator's credentials are filled in from $application.admin_name$ and $application.admin_password$)
 * to the URL in the config attribute tamRestUrl; the response is {"result": "<command>\n<lines>"}.
 */
public class TAMConnectorV2Util {

    /**
     * Config attribute holding the URL of the REST administration interface.
     */
    public static final String CONFIG_REST_URL = "tamRestUrl";

    /**
     * A single provider, created when the class loads, serves every request; the config and the
     * arguments of each call are passed to it.
     */
    private static final TAMConnectorV2RequestProvider requests = new TAMConnectorV2RequestProvider();

    /**
     * The class has only static methods and is never instantiated.
     */
    private TAMConnectorV2Util() {
    }

    /**
     * operation is used both in the name "TAM " + operation and as the builder's second argument.
     * body is sent as its toString text, so a null body throws NullPointerException before
     * anything is built. The URL is read from tamRestUrl on every call.
     */
    private static EndpointConfig endpoint(ConnectorConfig config, String operation, Object body) {
        // Each endpoint gets a new header map.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // For example, the operation "Get Object" gives the name "TAM Get Object".
        return new EndpointConfigBuilder("TAM " + operation, operation).httpMethod(HTTP_METHOD.POST)
                .url(config.getString(CONFIG_REST_URL)).headers(headers).body(body.toString()).build();
    }

    public static EndpointConfig getTestConnectionEndpoint(ConnectorConfig config) {
        return endpoint(config, "Test Connection", requests.testConnReq(config));
    }

    /**
     * Account aggregation without a filter delegates with a null filter and passes the limit
     * through unchanged.
     */
    public static EndpointConfig getActAggrEndpoint(ConnectorConfig config, String limit) {
        return getActAggrEndpoint(config, null, limit);
    }

    public static EndpointConfig getActAggrEndpoint(ConnectorConfig config, String filter, String limit) {
        return endpoint(config, "Account Aggregation", requests.actAggrRequest(config, filter, limit));
    }

    /**
     * The show-user, connected-groups and GSO credential reads share the operation "Get Object"
     * and differ only in the request body.
     */
    public static EndpointConfig getShowUserEndpoint(ConnectorConfig config, String user) {
        return endpoint(config, "Get Object", requests.getShowUserRequest(config, user));
    }

    public static EndpointConfig getUserConnectedGroupsEndpoint(ConnectorConfig config, String user) {
        return endpoint(config, "Get Object", requests.userConnectedGroupRequest(config, user));
    }

    public static EndpointConfig getGSOCredEndpoint(ConnectorConfig config, String user) {
        return endpoint(config, "Get Object", requests.getGsoCredRequest(config, user));
    }

    /**
     * The provider takes resource before user, which is the reverse of this method's parameter
     * order.
     */
    public static EndpointConfig getWebCredDetailsEndpoint(ConnectorConfig config, String user, String resource) {
        return endpoint(config, "Get Object", requests.getWebCredRequest(config, resource, user));
    }

    public static EndpointConfig getGroupCredDetailsEndpoint(ConnectorConfig config, String user, String resource) {
        return endpoint(config, "Get Object", requests.getGroupCredRequest(config, resource, user));
    }

    /**
     * Unlike account aggregation, group aggregation takes no filter, only a limit.
     */
    public static EndpointConfig getGrpAggrEndpoint(ConnectorConfig config, String limit) {
        return endpoint(config, "Group Aggregation", requests.grpAggrRequest(config, limit));
    }

    public static EndpointConfig getShowGroupEndpoint(ConnectorConfig config, String group) {
        return endpoint(config, "Get Object", requests.getShowGroupRequest(config, group));
    }

    public static EndpointConfig getShowGroupMembershipEndpoint(ConnectorConfig config, String group) {
        return endpoint(config, "Get Object", requests.getShowGroupMembershipRequest(config, group));
    }

    /**
     * A command of the operation (e.g. "Create Account", "Pass-through Authentication").
     */
    public static EndpointConfig getcommandEndpoint(ConnectorConfig config, StringBuilder command, String operation) {
        // Only the exact, case-sensitive name "Pass-through Authentication" selects the
        // authentication request. Every other operation, such as "Create Account", goes through
        // commandRequest.
        return endpoint(config, operation, "Pass-through Authentication".equals(operation)
                ? requests.authenticateAccountRequest(config, command) : requests.commandRequest(config, command));
    }

    /**
     * A password change uses its own request and the fixed name "Change Password" instead of going
     * through getcommandEndpoint.
     */
    public static EndpointConfig getSetPswEndpoint(ConnectorConfig config, StringBuilder command) {
        return endpoint(config, "Change Password", requests.setPswRequest(config, command));
    }
}
