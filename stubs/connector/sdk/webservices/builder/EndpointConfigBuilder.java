// Stand-in for the web-services SDK's fluent endpoint builder (connector.sdk.webservices.builder.EndpointConfigBuilder).
package connector.sdk.webservices.builder;

import java.util.Map;

import connector.sdk.webservices.EndpointConfig;
import connector.sdk.webservices.WebServicesSdkConstants.HTTP_METHOD;
import connector.sdk.webservices.auth.impl.BasicAuthentication;

public class EndpointConfigBuilder {

    private final EndpointConfig endpoint;

    public EndpointConfigBuilder(String name, String operation) {
        endpoint = new EndpointConfig(name, operation);
    }

    public EndpointConfigBuilder httpMethod(HTTP_METHOD httpMethod) {
        endpoint.setHttpMethod(httpMethod);
        return this;
    }

    public EndpointConfigBuilder url(String url) {
        endpoint.setUrl(url);
        return this;
    }

    public EndpointConfigBuilder headers(Map<String, String> headers) {
        endpoint.setHeaders(headers);
        return this;
    }

    /** Keys "http.connection.timeout" and "http.socket.timeout", in milliseconds. */
    public EndpointConfigBuilder sslOptions(Map<String, Object> sslOptions) {
        endpoint.setSslOptions(sslOptions);
        return this;
    }

    public EndpointConfigBuilder body(String body) {
        endpoint.setBody(body);
        return this;
    }

    public EndpointConfigBuilder authenticationProvider(BasicAuthentication authentication) {
        endpoint.setAuthenticationProvider(authentication);
        return this;
    }

    /** Resource attribute name -> XPath (XML) or JSONPath (JSON), relative to the root path. */
    public EndpointConfigBuilder attributeMapping(Map<String, String> attributeMapping) {
        endpoint.setAttributeMapping(attributeMapping);
        return this;
    }

    /** XPath (XML) or JSONPath (JSON) of the records; without it the whole response is one record. */
    public EndpointConfigBuilder rootPath(String rootPath) {
        endpoint.setRootPath(rootPath);
        return this;
    }

    public EndpointConfig build() {
        return endpoint;
    }
}
