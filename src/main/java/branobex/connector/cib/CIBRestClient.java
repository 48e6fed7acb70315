/*
 * Builds gateway URLs from the configured base URL and sends GET, PUT and DELETE requests through
 * the nested HttpClient, turning each reply into a parsed JSON value or an error. configure must
 * run before any request, because url reads _baseUrl and every request method uses _client.
 * HttpClient keeps the body of the last response, and answer reads it right after send returns.
 * The URL builder and that body are instance state that every call reuses.
 */
package branobex.connector.cib;

import connector.common.JsonUtil;
import connector.common.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * REST client of the CIB connectors: holds the gateway's base URL and the HTTP client that sends the
 * requests. configure reads the base URL and the credentials from the connector arguments.
 */
public class CIBRestClient {

  public static final String ARG_URL = "url";
  public static final String ARG_USER = "user";
  public static final String ARG_PASSWORD = "password";

  protected String _baseUrl;
  /**
   * Reused by url for every request and reset at the start of each build.
   */
  protected StringBuilder _builder = new StringBuilder();
  protected HttpClient _client;

  public CIBRestClient() {
  }

  public void configure(Map args) throws Exception {
    _baseUrl = Util.otos(args.get(ARG_URL));
    _client = new HttpClient(Util.otos(args.get(ARG_USER)), Util.otos(args.get(ARG_PASSWORD)));
  }

  private String url(String resource, String identity, String params) throws Exception {
    _builder.setLength(0);
    // A slash is added only when the base lacks one: base api/v1 and resource users give
    // api/v1/users. The identity is URL-encoded as one path segment, so a/b becomes a%2Fb. params
    // is appended as given, so the caller must already have encoded it.
    _builder.append(_baseUrl).append(_baseUrl.endsWith("/") ? "" : "/").append(resource);
    if (identity != null) {
      _builder.append("/").append(URLEncoder.encode(identity, "UTF-8"));
    }
    if (params != null) {
      _builder.append("?").append(params);
    }
    return _builder.toString();
  }

  private Object answer(int rc) throws Exception {
    // Only 200 counts as success. Any other status, 201 and 204 included, passes the code and the
    // parsed error body to CIBExceptionBuilder.throwHttpException.
    if (rc != 200) {
      CIBExceptionBuilder.throwHttpException(rc, Util.otos(JsonUtil.parse(_client.getBody())));
    }
    return JsonUtil.parseJson(_client.getBody());
  }

  public Object get(String resource) throws Exception {
    return get(resource, null, null);
  }

  public Object get(String resource, String identity) throws Exception {
    return get(resource, identity, null);
  }

  public Object get(String resource, String identity, String arg, String value) throws Exception {
    // Only the value is form-encoded: arg id with value "a b" gives params id=a+b, and the name is
    // used as given.
    return get(resource, identity, arg + "=" + URLEncoder.encode(value, "UTF-8"));
  }

  public Object get(String resource, String identity, String params) throws Exception {
    return answer(_client.send("GET", url(resource, identity, params), null, null));
  }

  public Object get(Map headers) throws Exception {
    // Targets the base URL itself with an empty resource, so base api/v1 becomes api/v1/.
    return answer(_client.send("GET", url("", null, null), headers, null));
  }

  public Object put(String url, String body) throws Exception {
    return put(url, body, null);
  }

  public Object put(String url, String body, Map headers) throws Exception {
    // The url argument is treated as a resource path and joined to the base URL. No Content-Type
    // is set here, only what headers supplies.
    return answer(_client.send("PUT", url(url, null, null), headers, body));
  }

  public Object delete(String resource) throws Exception {
    return delete(resource, null);
  }

  public Object delete(String resource, String identity) throws Exception {
    return delete(resource, identity, null);
  }

  public Object delete(String resource, String identity, Map headers) throws Exception {
    return delete(resource, identity, headers, null);
  }

  public Object delete(String resource, String identity, Map headers, Object payLoad) throws Exception {
    // A payload is sent as text from JsonUtil.toStringOrJson; without a payload the DELETE has no
    // body.
    String body = payLoad == null ? null : JsonUtil.toStringOrJson(payLoad);
    return answer(_client.send("DELETE", url(resource, identity, null), headers, body));
  }

  /**
   * HTTP client over HttpURLConnection. post sends the parameters form-encoded (values that are not
   * strings as JSON) and keeps the status and the body of the last response.
   */
  public static class HttpClient {
    private final String _authorization;
    private String _body;

    public HttpClient(String user, String password) {
      // Credentials are encoded once, as Base64 of user:password in UTF-8. With no user, no
      // Authorization header is sent.
      _authorization = user == null ? null
          : "Basic " + Base64.getEncoder().encodeToString((user + ":" + Util.otos(password)).getBytes(StandardCharsets.UTF_8));
    }

    public int post(String url, Map headers, Map parameters) throws Exception {
      StringBuilder form = new StringBuilder();
      for (Object o : parameters.entrySet()) {
        Map.Entry e = (Map.Entry) o;
        // Strings are sent as they are and other values as their JSON text. Keys and values are
        // form-encoded and joined with & in the map's iteration order, e.g. a="x y" and b=1 give
        // a=x+y&b=1.
        Object v = e.getValue() instanceof String ? e.getValue() : JsonUtil.toJson(e.getValue());
        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"))
            .append("=").append(URLEncoder.encode(Util.otos(v), "UTF-8"));
      }
      return send("POST", url, headers, form.toString());
    }

    public int send(String method, String url, Map headers, String body) throws Exception {
      HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
      con.setRequestMethod(method);
      if (_authorization != null) {
        con.setRequestProperty("Authorization", _authorization);
      }
      if (headers != null) {
        for (Object o : headers.entrySet()) {
          Map.Entry e = (Map.Entry) o;
          con.setRequestProperty(String.valueOf(e.getKey()), Util.otos(e.getValue()));
        }
      }
      if (body != null) {
        con.setDoOutput(true);
        // Only POST gets the form content type; PUT and DELETE bodies depend on the caller's
        // headers.
        if ("POST".equals(method)) {
          con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
        try (OutputStream out = con.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      int rc = con.getResponseCode();
      // From 400 upward the error stream is read, which can be null; in that case the stored body
      // is an empty string, not null.
      InputStream in = rc < 400 ? con.getInputStream() : con.getErrorStream();
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      if (in != null) {
        try {
          in.transferTo(buf);
        } finally {
          in.close();
        }
      }
      // Overwrites the previous body, so getBody reflects only the last send.
      _body = buf.toString(StandardCharsets.UTF_8);
      return rc;
    }

    public String getBody() {
      return _body;
    }
  }
}
