// Stand-in for the web-services SDK's executor (connector.sdk.webservices.ExecutionMediator): sends the endpoint's
// request over HTTP (headers, body, Basic authentication, timeouts), with each "$application.<attr>$" in url,
// headers, body and credentials replaced by that application attribute; stores the raw response on the endpoint
// and maps the response to Resources: XML through XPaths, JSON through JSONPaths (rootPath selects the records,
// attributeMapping the values; a JSON record without mapping keeps all its fields). An HTTP error status is
// thrown as a RuntimeException whose cause is connector.common.http.exception.HttpException(status).
package connector.sdk.webservices;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import connector.common.XmlUtil;
import connector.common.http.exception.HttpException;
import connector.sdk.webservices.auth.impl.BasicAuthentication;
import connector.sdk.webservices.resource.Resource;

public class ExecutionMediator implements AutoCloseable {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$application\\.([^$]+)\\$");

    private final Map<String, Object> applicationAttributes;
    private HttpClient client;

    public ExecutionMediator(Map<String, Object> applicationAttributes) {
        this.applicationAttributes = applicationAttributes == null ? new HashMap<String, Object>() : applicationAttributes;
    }

    /**
     * Executes the endpoint and returns its records. The two further arguments are not used by these callers
     * (they pass null).
     */
    public List<Resource> processEndpoint(EndpointConfig endpoint, Object previousResponse, Object context)
            throws CloneNotSupportedException {
        EndpointConfig request = endpoint.clone();
        request.setUrl(fill(request.getUrl()));
        request.setBody(fill(request.getBody()));
        Map<String, String> headers = new HashMap<String, String>();
        if (request.getHeaders() != null) {
            request.getHeaders().forEach((k, v) -> headers.put(k, fill(v)));
        }
        BasicAuthentication auth = request.getAuthenticationProvider();
        if (auth != null) {
            String credentials = fill(auth.getUser()) + ":" + fill(auth.getPassword());
            headers.put("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }

        HttpResponse<String> response = send(request, headers);
        endpoint.setRawResponse(new EndpointConfig.RawResponse(response.statusCode(), response.body()));
        if (response.statusCode() >= 400) {
            HttpException cause = new HttpException(response.statusCode(), response.body());
            throw new RuntimeException("HTTP status " + response.statusCode() + " from endpoint '"
                    + endpoint.getName() + "': " + response.body(), cause);
        }
        String body = response.body() == null ? "" : response.body().trim();
        if (body.isEmpty()) {
            return new ArrayList<Resource>();
        }
        try {
            boolean json = body.startsWith("{") || body.startsWith("[")
                    || response.headers().firstValue("Content-Type").orElse("").contains("json");
            return json ? mapJson(request, body) : mapXml(request, body);
        } catch (Exception e) {
            throw new RuntimeException("Cannot read the response of endpoint '" + endpoint.getName() + "': "
                    + e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        client = null;
    }

    private HttpResponse<String> send(EndpointConfig request, Map<String, String> headers) {
        Map<String, Object> options = request.getSslOptions() == null ? new HashMap<String, Object>()
                : request.getSslOptions();
        if (client == null) {
            HttpClient.Builder builder = HttpClient.newBuilder();
            Duration connectTimeout = millis(options.get("http.connection.timeout"));
            if (connectTimeout != null) {
                builder.connectTimeout(connectTimeout);
            }
            client = builder.build();
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.getUrl()));
        headers.forEach(builder::header);
        Duration timeout = millis(options.get("http.socket.timeout"));
        if (timeout != null) {
            builder.timeout(timeout);
        }
        builder.method(request.getHttpMethod().name(), request.getBody() == null
                ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(request.getBody(), StandardCharsets.UTF_8));
        try {
            return client.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("Cannot reach endpoint '" + request.getName() + "' at " + request.getUrl()
                    + ": " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted while calling endpoint '" + request.getName() + "'", e);
        }
    }

    private static Duration millis(Object value) {
        if (value == null) {
            return null;
        }
        long ms = Long.parseLong(value.toString().trim());
        return ms > 0 ? Duration.ofMillis(ms) : null;
    }

    /** Replaces each "$application.<attr>$" by the attribute's value; an unknown attribute stays as written. */
    private String fill(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder filled = new StringBuilder();
        while (m.find()) {
            Object value = applicationAttributes.get(m.group(1));
            m.appendReplacement(filled, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
        }
        m.appendTail(filled);
        return filled.toString();
    }

    private static List<Resource> mapXml(EndpointConfig request, String body) throws Exception {
        Node document = XmlUtil.getDocument(body, false);
        List<Node> records = new ArrayList<Node>();
        if (request.getRootPath() == null) {
            records.add(document);
        } else {
            NodeList nodes = (NodeList) XmlUtil.getXpathExpression(request.getRootPath(), null)
                    .evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                records.add(nodes.item(i));
            }
        }
        List<Resource> resources = new ArrayList<Resource>();
        for (Node record : records) {
            Resource resource = new Resource();
            for (Map.Entry<String, String> mapping : mappings(request).entrySet()) {
                Node value = (Node) XmlUtil.getXpathExpression(mapping.getValue(), null)
                        .evaluate(record, XPathConstants.NODE);
                if (value != null) {
                    resource.put(mapping.getKey(), value.getTextContent().trim());
                }
            }
            resources.add(resource);
        }
        return resources;
    }

    private static List<Resource> mapJson(EndpointConfig request, String body) {
        DocumentContext document = JsonPath.parse(body);
        Object root = document.read(request.getRootPath() == null ? "$" : request.getRootPath());
        List<?> records = root instanceof List ? (List<?>) root : Collections.singletonList(root);
        List<Resource> resources = new ArrayList<Resource>();
        for (Object record : records) {
            Resource resource = new Resource();
            if (mappings(request).isEmpty() && record instanceof Map) {
                ((Map<?, ?>) record).forEach((k, v) -> {
                    if (v != null) {
                        resource.put(k.toString(), v.toString());
                    }
                });
            }
            for (Map.Entry<String, String> mapping : mappings(request).entrySet()) {
                if (!(record instanceof Map || record instanceof List)) {
                    break;
                }
                String path = mapping.getValue().startsWith("$") ? mapping.getValue() : "$." + mapping.getValue();
                try {
                    Object value = JsonPath.parse(record).read(path);
                    if (value != null) {
                        resource.put(mapping.getKey(), value.toString());
                    }
                } catch (PathNotFoundException e) {
                    // the record lacks this attribute
                }
            }
            resources.add(resource);
        }
        return resources;
    }

    private static Map<String, String> mappings(EndpointConfig request) {
        return request.getAttributeMapping() == null ? new HashMap<String, String>() : request.getAttributeMapping();
    }
}
