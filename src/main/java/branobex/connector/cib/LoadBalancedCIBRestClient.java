/*
 * Builds request URLs from a configured base URL and sends only POST requests through the
 * inherited HTTP client, returning the parsed JSON body or raising an exception built from the
 * error body. The seven-argument post does the work, while the two shorter post overloads forward
 * to it with nulls for the parts they lack. formatUrl writes into the inherited _builder, so calls
 * on one instance share that buffer. Every GET, PUT and DELETE override throws
 * UnsupportedOperationException.
 */
package branobex.connector.cib;

import connector.common.JsonUtil;
import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;


/**
 * REST client used by the CIB connectors that only sends POST requests.
 * GET, PUT and DELETE calls throw an UnsupportedOperationException.
 */
public class LoadBalancedCIBRestClient extends CIBRestClient {

  private static final ConnectorLogger log;
  /**
   * Same key as the literal header name that post adds for a non-empty native identity.
   */
  public static final String NATIVE_ID = "nativeId";
  public static final String PLAN = "plan";
  public static final String AUTH_MAP = "authMap";

  public LoadBalancedCIBRestClient() {
  }

  /**
   * A null map skips configure, leaving the instance as the no-argument constructor would.
   */
  public LoadBalancedCIBRestClient(Map args) throws Exception {
    if (args != null) {
      this.configure(args);
    }
  }

  /**
   * Joins base, resource, encoded identity and query parts; e.g. base "svc", resource "users",
   * identity "a b", paramName "q", paramValue "x" gives "svc/users/a+b?q=x".
   */
  private String formatUrl(final String resource, final String identity, final String paramName, final String paramValue,
          final String queryString) {
    // The builder is reused across calls, so earlier contents must be cleared first.
    _builder.setLength(0);
    if (_baseUrl != null) {
      _builder.append(_baseUrl);
    }
    // Adds a separator only when the base lacks one; with a null base the URL starts directly with
    // the resource.
    if (_baseUrl != null && !_baseUrl.endsWith("/")) {
      _builder.append("/");
    }
    _builder.append(resource);
    if (identity != null) {
      _builder.append("/");
      try {
        _builder.append(URLEncoder.encode(identity, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        log.info(() -> "Using native encoding as UTF-8 is not supported ");
        _builder.append(URLEncoder.encode(identity));
      }
    }
    if (queryString != null) {
      _builder.append("?");
      _builder.append(queryString);
    }
    // The parameter is appended only when both name and value are non-null.
    if (paramName != null && paramValue != null) {
      _builder.append("?");
      _builder.append(paramName);
      _builder.append("=");
      try {
        _builder.append(URLEncoder.encode(paramValue, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        log.info(() -> "Using native encoding as UTF-8 is not supported ");
        _builder.append(URLEncoder.encode(paramValue));
      }
    }
    return _builder.toString();
  }

  /**
   * Empty or null header and parameter maps are replaced with new maps; a non-empty caller map is
   * written to directly when the nativeId header is added.
   */
  public Object post(final String url, final String nativeIdentity, Map headers, Map parameters, final String arg,
          final String value, final String paramString) throws Exception {
    Object ret = null;
    if (Util.isEmpty(headers)) {
      headers = new HashMap();
    }
    if (Util.isEmpty(parameters)) {
      parameters = new HashMap();
    }
    // The same identity is also URL-encoded into the path by formatUrl.
    if (Util.isNotNullOrEmpty(nativeIdentity)) {
      headers.put("nativeId", nativeIdentity);
    }
    String formedUrl = this.formatUrl(url, nativeIdentity, arg, value, paramString);
    // Copies exist because headers and parameters are reassigned above and cannot be captured by
    // the logging lambda.
    Map finalHeaders = headers;
    Map finalParameters = parameters;
    log.debug(() -> "Firing HTTP POST request : URL : " + formedUrl + " : headers : " + finalHeaders + " : " + finalParameters);
    int rc = _client.post(formedUrl, headers, parameters);
    // Any status other than 200, including other 2xx codes, goes to the exception builder with the
    // parsed error body as a string.
    if (rc != 200) {
      CIBExceptionBuilder.throwHttpException(rc, Util.otos(JsonUtil.parse(_client.getBody())));
    } else {
      String jstr = _client.getBody();
      ret = JsonUtil.parseJson(jstr);
    }
    return ret;
  }

  /**
   * paramString is appended as a raw query string after '?', with no identity segment.
   */
  public Object post(final String url, final String paramString, final Map headers, final Map parameters) throws Exception {
    return this.post(url, null, headers, parameters, null, null, paramString);
  }

  /**
   * Adds the identity as a path segment and header, and appends queryParam raw as the query
   * string.
   */
  public Object post(final String url, final String nativeIdentity, final String queryParam, final Map headers, final Map parameters)
          throws Exception {
    return this.post(url, nativeIdentity, headers, parameters, null, null, queryParam);
  }

  /**
   * Each read, update and delete override throws instead of calling the parent implementation.
   */
  @Override
  public Object get(final String resource) throws Exception {
    throw new UnsupportedOperationException("GET method is not supported");
  }

  @Override
  public Object get(final String resource, final String identity) throws Exception {
    throw new UnsupportedOperationException("GET method is not supported");
  }

  @Override
  public Object get(final String resource, final String identity, final String arg, final String value) throws Exception {
    throw new UnsupportedOperationException("GET method is not supported");
  }

  @Override
  public Object get(final String resource, final String identity, final String params) throws Exception {
    throw new UnsupportedOperationException("GET method is not supported");
  }

  @Override
  public Object get(final Map headers) throws Exception {
    throw new UnsupportedOperationException("GET method is not supported");
  }

  @Override
  public Object put(final String url, final String body) throws Exception {
    throw new UnsupportedOperationException("PUT method is not supported");
  }

  @Override
  public Object put(final String url, final String body, final Map headers) throws Exception {
    throw new UnsupportedOperationException("PUT method is not supported");
  }

  @Override
  public Object delete(final String resource) throws Exception {
    throw new UnsupportedOperationException("DELETE method is not supported");
  }

  @Override
  public Object delete(final String resource, final String identity) throws Exception {
    throw new UnsupportedOperationException("DELETE method is not supported");
  }

  @Override
  public Object delete(final String resource, final String identity, final Map _headers) throws Exception {
    throw new UnsupportedOperationException("DELETE method is not supported");
  }

  @Override
  public Object delete(final String resource, final String identity, final Map _headers, final Object payLoad) throws Exception {
    throw new UnsupportedOperationException("DELETE method is not supported");
  }

  
  

  static {
    // Logger is created once when the class loads.
    log = ConnectorLogger.getLogger(LoadBalancedCIBRestClient.class);
  }

  
}
