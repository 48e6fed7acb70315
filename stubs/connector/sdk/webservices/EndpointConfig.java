// Stand-in for the web-services SDK's endpoint definition (connector.sdk.webservices.EndpointConfig): what
// EndpointConfigBuilder sets (request, authentication, response mapping) and the raw response of the last
// execution, which ExecutionMediator stores on it.
package connector.sdk.webservices;

import java.util.HashMap;
import java.util.Map;

import connector.sdk.webservices.WebServicesSdkConstants.HTTP_METHOD;
import connector.sdk.webservices.auth.impl.BasicAuthentication;

public class EndpointConfig implements Cloneable {

    /** The body of a response as it was received. */
    public static class RawResponse {

        private final int statusCode;
        private final String response;

        public RawResponse(int statusCode, String response) {
            this.statusCode = statusCode;
            this.response = response;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getResponse() {
            return response;
        }
    }

    private final String name;
    private final String operation;
    private HTTP_METHOD httpMethod = HTTP_METHOD.POST;
    private String url;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, Object> sslOptions = new HashMap<String, Object>();
    private String body;
    private BasicAuthentication authenticationProvider;
    private Map<String, String> attributeMapping = new HashMap<String, String>();
    private String rootPath;
    private RawResponse rawResponse;

    public EndpointConfig(String name, String operation) {
        this.name = name;
        this.operation = operation;
    }

    public String getName() {
        return name;
    }

    public String getOperation() {
        return operation;
    }

    public HTTP_METHOD getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HTTP_METHOD httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, Object> getSslOptions() {
        return sslOptions;
    }

    public void setSslOptions(Map<String, Object> sslOptions) {
        this.sslOptions = sslOptions;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public BasicAuthentication getAuthenticationProvider() {
        return authenticationProvider;
    }

    public void setAuthenticationProvider(BasicAuthentication authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    public Map<String, String> getAttributeMapping() {
        return attributeMapping;
    }

    public void setAttributeMapping(Map<String, String> attributeMapping) {
        this.attributeMapping = attributeMapping;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public RawResponse getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(RawResponse rawResponse) {
        this.rawResponse = rawResponse;
    }

    @Override
    public EndpointConfig clone() throws CloneNotSupportedException {
        EndpointConfig copy = (EndpointConfig) super.clone();
        copy.headers = new HashMap<String, String>(headers);
        return copy;
    }
}
