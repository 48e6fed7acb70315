// Stand-in for the web-services SDK's constants (connector.sdk.webservices.WebServicesSdkConstants):
// the HTTP method of an endpoint.
package connector.sdk.webservices;

public class WebServicesSdkConstants {

    public enum HTTP_METHOD {
        POST
    }

    private WebServicesSdkConstants() {
    }
}
