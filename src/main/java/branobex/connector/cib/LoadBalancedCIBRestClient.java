package branobex.connector.cib;

import connector.common.JsonUtil;
import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.ConnectorTracingAspect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * REST client used by the CIB connectors that only sends POST requests.
 * GET, PUT and DELETE calls throw an UnsupportedOperationException.
 */
public class LoadBalancedCIBRestClient extends CIBRestClient {

  private static final ConnectorLogger log;
  public static final String NATIVE_ID = "nativeId";
  public static final String PLAN = "plan";
  public static final String AUTH_MAP = "authMap";

  public LoadBalancedCIBRestClient() {
    JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(point);
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(point);
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(point, e);
      throw e;
    }
  }

  public LoadBalancedCIBRestClient(Map args) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, args);
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(point);
      if (args != null) {
        this.configure(args);
      }
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(point);
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(point, e);
      throw e;
    }
  }

  private String formatUrl(final String resource, final String identity, final String arg1, final String value1,
          final String paramString) {
    JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this,
            new Object[] {resource, identity, arg1, value1, paramString});
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      _builder.setLength(0);
      if (_baseUrl != null) {
        _builder.append(_baseUrl);
      }
      if (_baseUrl != null && !_baseUrl.endsWith("/")) {
        _builder.append("/");
      }
      _builder.append(resource);
      if (identity != null) {
        _builder.append("/");
        try {
          _builder.append(URLEncoder.encode(identity, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          log.info(() -> {
            JoinPoint lambdaPoint = Factory.makeJP(ajc$tjp_19, null, null);
            try {
              ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
              String message = "Using native encoding as UTF-8 is not supported ";
              ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
              return message;
            } catch (Throwable lambdaError) {
              ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
              throw lambdaError;
            }
          });
          _builder.append(URLEncoder.encode(identity));
        }
      }
      if (paramString != null) {
        _builder.append("?");
        _builder.append(paramString);
      }
      if (arg1 != null && value1 != null) {
        _builder.append("?");
        _builder.append(arg1);
        _builder.append("=");
        try {
          _builder.append(URLEncoder.encode(value1, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          log.info(() -> {
            JoinPoint lambdaPoint = Factory.makeJP(ajc$tjp_18, null, null);
            try {
              ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
              String message = "Using native encoding as UTF-8 is not supported ";
              ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
              return message;
            } catch (Throwable lambdaError) {
              ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
              throw lambdaError;
            }
          });
          _builder.append(URLEncoder.encode(value1));
        }
      }
      String result = _builder.toString();
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
      return result;
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  public Object post(final String url, final String nativeIdentity, Map headers, Map parameters, final String arg,
          final String value, final String paramString) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this,
            new Object[] {url, nativeIdentity, headers, parameters, arg, value, paramString});
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      Object ret = null;
      if (Util.isEmpty(headers)) {
        headers = new HashMap();
      }
      if (Util.isEmpty(parameters)) {
        parameters = new HashMap();
      }
      if (Util.isNotNullOrEmpty(nativeIdentity)) {
        headers.put("nativeId", nativeIdentity);
      }
      String formedUrl = this.formatUrl(url, nativeIdentity, arg, value, paramString);
      Map finalHeaders = headers;
      Map finalParameters = parameters;
      log.debug(() -> {
        JoinPoint lambdaPoint = Factory.makeJP(ajc$tjp_17, null, null,
                new Object[] {formedUrl, finalHeaders, finalParameters});
        try {
          ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
          String message = "Firing HTTP POST request : URL : " + formedUrl + " : headers : " + finalHeaders + " : " + finalParameters;
          ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
          return message;
        } catch (Throwable lambdaError) {
          ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
          throw lambdaError;
        }
      });
      int rc = _client.post(formedUrl, headers, parameters);
      if (rc != 200) {
        CIBExceptionBuilder.throwHttpException(rc, Util.otos(JsonUtil.parse(_client.getBody())));
      } else {
        String jstr = _client.getBody();
        ret = JsonUtil.parseJson(jstr);
      }
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, ret);
      return ret;
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  public Object post(final String url, final String paramString, final Map headers, final Map parameters) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, new Object[] {url, paramString, headers, parameters});
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      final Object ret = this.post(url, null, headers, parameters, null, null, paramString);
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, ret);
      return ret;
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  public Object post(final String url, final String nativeIdentity, final String queryParam, final Map headers, final Map parameters)
          throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this,
            new Object[] {url, nativeIdentity, queryParam, headers, parameters});
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      final Object ret = this.post(url, nativeIdentity, headers, parameters, null, null, queryParam);
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, ret);
      return ret;
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object get(final String resource) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, resource);
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("GET method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object get(final String resource, final String identity) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, resource, identity);
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("GET method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object get(final String resource, final String identity, final String arg, final String value) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {resource, identity, arg, value});
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("GET method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object get(final String resource, final String identity, final String params) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this, new Object[] {resource, identity, params});
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("GET method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object get(final Map headers) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, headers);
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("GET method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object put(final String url, final String body) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, url, body);
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("PUT method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object put(final String url, final String body, final Map headers) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, new Object[] {url, body, headers});
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("PUT method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object delete(final String resource) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, resource);
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("DELETE method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object delete(final String resource, final String identity) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, resource, identity);
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("DELETE method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object delete(final String resource, final String identity, final Map _headers) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this, new Object[] {resource, identity, _headers});
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("DELETE method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  @Override
  public Object delete(final String resource, final String identity, final Map _headers, final Object payLoad) throws Exception {
    JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, new Object[] {resource, identity, _headers, payLoad});
    try {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
      throw new UnsupportedOperationException("DELETE method is not supported");
    } catch (Throwable e) {
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
      throw e;
    }
  }

  private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
  private static JoinPoint.StaticPart ajc$tjp_0;
  private static JoinPoint.StaticPart ajc$tjp_1;
  private static JoinPoint.StaticPart ajc$tjp_2;
  private static JoinPoint.StaticPart ajc$tjp_3;
  private static JoinPoint.StaticPart ajc$tjp_4;
  private static JoinPoint.StaticPart ajc$tjp_5;
  private static JoinPoint.StaticPart ajc$tjp_6;
  private static JoinPoint.StaticPart ajc$tjp_7;
  private static JoinPoint.StaticPart ajc$tjp_8;
  private static JoinPoint.StaticPart ajc$tjp_9;
  private static JoinPoint.StaticPart ajc$tjp_10;
  private static JoinPoint.StaticPart ajc$tjp_11;
  private static JoinPoint.StaticPart ajc$tjp_12;
  private static JoinPoint.StaticPart ajc$tjp_13;
  private static JoinPoint.StaticPart ajc$tjp_14;
  private static JoinPoint.StaticPart ajc$tjp_15;
  private static JoinPoint.StaticPart ajc$tjp_16;
  private static JoinPoint.StaticPart ajc$tjp_17;
  private static JoinPoint.StaticPart ajc$tjp_18;
  private static JoinPoint.StaticPart ajc$tjp_19;
  private static JoinPoint.StaticPart ajc$tjp_20;
  
  public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
    return ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
  }
  

  static {
    ajc$preClinit();
    ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance = ConnectorTracingAspect.ajc$createAspectInstance("branobex.connector.cib.LoadBalancedCIBRestClient");
    try {
      log = ConnectorLogger.getLogger(LoadBalancedCIBRestClient.class);
    } catch (Throwable e) {
      if (e instanceof ExceptionInInitializerError) {
        throw (ExceptionInInitializerError) e;
      }
      ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(ajc$tjp_20);
      throw e;
    }
    ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(ajc$tjp_20);
  }

  private static void ajc$preClinit() {
    org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("LoadBalancedCIBRestClient.java", LoadBalancedCIBRestClient.class);
    
    ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.cib.LoadBalancedCIBRestClient", "", "", ""), 39);
    ajc$tjp_1 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.util.Map", "args", "java.lang.Exception"), 42);
    ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "formatUrl", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "resource:identity:arg1:value1:paramString", "", "java.lang.String"), 48);
    ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "post", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String:java.util.Map:java.util.Map:java.lang.String:java.lang.String:java.lang.String", "url:nativeIdentity:headers:parameters:arg:value:paramString", "java.lang.Exception", "java.lang.Object"), 105);
    ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "post", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String:java.util.Map:java.util.Map", "url:paramString:headers:parameters", "java.lang.Exception", "java.lang.Object"), 141);
    ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "post", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String:java.lang.String:java.util.Map:java.util.Map", "url:nativeIdentity:queryParam:headers:parameters", "java.lang.Exception", "java.lang.Object"), 156);
    ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "get", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String", "resource", "java.lang.Exception", "java.lang.Object"), 161);
    ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "get", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String", "resource:identity", "java.lang.Exception", "java.lang.Object"), 166);
    ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "get", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String:java.lang.String:java.lang.String", "resource:identity:arg:value", "java.lang.Exception", "java.lang.Object"), 171);
    ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "get", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String:java.lang.String", "resource:identity:params", "java.lang.Exception", "java.lang.Object"), 176);
    ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "get", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.util.Map", "headers", "java.lang.Exception", "java.lang.Object"), 181);
    ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "put", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String", "url:body", "java.lang.Exception", "java.lang.Object"), 186);
    ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "put", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String:java.util.Map", "url:body:headers", "java.lang.Exception", "java.lang.Object"), 191);
    ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "delete", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String", "resource", "java.lang.Exception", "java.lang.Object"), 196);
    ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "delete", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String", "resource:identity", "java.lang.Exception", "java.lang.Object"), 201);
    ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "delete", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String:java.util.Map", "resource:identity:_headers", "java.lang.Exception", "java.lang.Object"), 206);
    ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "delete", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.lang.String:java.util.Map:java.lang.Object", "resource:identity:_headers:payLoad", "java.lang.Exception", "java.lang.Object"), 211);
    ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("100a", "lambda$post$2", "branobex.connector.cib.LoadBalancedCIBRestClient", "java.lang.String:java.util.Map:java.util.Map", "formedUrl:finalHeaders:finalParameters", "", "java.lang.Object"), 119);
    ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("100a", "lambda$formatUrl$1", "branobex.connector.cib.LoadBalancedCIBRestClient", "", "", "", "java.lang.Object"), 81);
    ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("100a", "lambda$formatUrl$0", "branobex.connector.cib.LoadBalancedCIBRestClient", "", "", "", "java.lang.Object"), 63);
    ajc$tjp_20 = factory.makeSJP("staticinitialization", factory.makeInitializerSig("8", "branobex.connector.cib.LoadBalancedCIBRestClient"), 27);
    
  }
  
}
