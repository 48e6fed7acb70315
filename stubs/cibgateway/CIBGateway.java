// Stand-in for the cloud gateway that the CIB client talks to: an embedded Jetty servlet on 127.0.0.1:18083 that
// parses every POST with the project's request objects (/iiq/... with IIQRequestObject, /scim/... with
// SCIMRequestObject) and answers from an in-memory target of users and groups seeded from the file that the system
// property standin.seed names: {"gateway":{"user":..,"password":..},"users":[{"id":..,"password":..,"expired":..,
// <attributes>}],"groups":[...]}. A request without the gateway's user and password as Basic credentials gets 401.
// Iterate filters match the attributes of the object as it is answered (not password or expired).
// Objects go back in the ResourceObject map form; failures as a non-200 status with the JSON exception form that
// CIBExceptionBuilder rebuilds (an expired password's ResourceObject as its JSON text, so that it survives the
// client's Map.toString of the body with its quoting).
package cibgateway;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import branobex.connector.AuthenticationFailedException;
import branobex.connector.ExpiredPasswordException;
import branobex.connector.ObjectNotFoundException;
import branobex.connector.cib.request.IIQRequestObject;
import branobex.connector.cib.request.RequestObject;
import branobex.connector.cib.request.SCIMRequestObject;
import branobex.object.Filter;
import branobex.search.MapMatcher;
import connector.common.JsonUtil;

/**
 * start runs the Jetty server once, and later calls return at once; target() parses the seed again
 * only when the seed path or the generation property has changed, and nothing here writes to it.
 * doPost takes the first path segment as the flavor, uses the request's resource id or else the
 * nativeId header, checks the credentials, then authenticates, fetches one object or pages through
 * matches. Paging counts only matching entries: when getPageNo gives 2 and getBlockSize 2, matches
 * a to e give c and d. ObjectNotFoundException answers 404, AuthenticationFailedException 401, any
 * other exception 500, each error carrying the first stack frame.
 */
public class CIBGateway extends HttpServlet {

    public static final int PORT = 18083;
    private static Server server;
    private static String loaded;
    private static Map<String, List<Map<String, Object>>> target;

    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(PORT);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new CIBGateway()), "/*");
        server.setHandler(context);
        server.start();
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, List<Map<String, Object>>> target() throws IOException {
        String key = System.getProperty("standin.seed") + "#" + System.getProperty("standin.generation");
        if (!key.equals(loaded)) {
            target = (Map<String, List<Map<String, Object>>>) JsonUtil.parseJson(
                new String(Files.readAllBytes(Paths.get(System.getProperty("standin.seed"))), "UTF-8"));
            loaded = key;
        }
        return target;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
        List<String> path = new ArrayList<String>(Arrays.asList(req.getRequestURI().substring(1).split("/")));
        String flavor = path.remove(0);
        RequestObject request = "scim".equals(flavor) ? new SCIMRequestObject(req, res, path) : new IIQRequestObject(req, res, path);
        String id = request.getResourceID() != null ? request.getResourceID() : req.getHeader("nativeId");
        Object answer;
        try {
            Map<?, ?> gateway = (Map<?, ?>) (Object) target().get("gateway");
            if (!("Basic " + Base64.getEncoder().encodeToString((gateway.get("user") + ":" + gateway.get("password"))
                .getBytes(StandardCharsets.UTF_8))).equals(req.getHeader("Authorization")))
                throw new AuthenticationFailedException("The gateway's user name or password is not correct");
            String sub = request.getSubResource();
            if (RequestObject.RESOURCE_AUTHENTICATE.equals(sub)) {
                Map<String, Object> auth = JsonUtil.toMap(req.getParameter("authMap"));
                answer = authenticate(id, (String) auth.get(RequestObject.PARAMETER_PASSWORD));
            } else {
                String type = RequestObject.RESOURCE_GROUPS.equals(sub) ? "groups" : "users";
                Map<String, Object> options = request.getOptions();
                List<?> names = (List<?>) options.get("attributeNames");
                answer = id != null ? toObject(find(type, id), type, names) : iterate(type, request, options, names);
            }
            res.setStatus(200);
        } catch (Exception e) {
            Map<String, Object> error = new LinkedHashMap<String, Object>();
            error.put("ExceptionType", e.getClass().getName());
            error.put("LocalizedMessage", e.getMessage());
            if (e instanceof ExpiredPasswordException)
                error.put("ResourceObject", JsonUtil.toJson(expiredObject(id)));
            List<String> stack = new ArrayList<String>();
            for (StackTraceElement el : Arrays.copyOf(e.getStackTrace(), 1))
                stack.add(el.toString());
            error.put("StackTrace", stack);
            answer = error;
            res.setStatus(e instanceof ObjectNotFoundException ? 404 : e instanceof AuthenticationFailedException ? 401 : 500);
        }
        res.setContentType("application/json");
        res.getWriter().write(JsonUtil.toJson(answer));
    }

    private Map<String, Object> find(String type, String id) throws Exception {
        for (Map<String, Object> entry : target().get(type))
            if (id.equals(entry.get("id")))
                return entry;
        throw new ObjectNotFoundException("Object " + id + " was not found");
    }

    private Map<String, Object> expiredObject(String id) {
        try {
            return toObject(find("users", id), "users", null);
        } catch (Exception e) {
            return null;
        }
    }

    private List<Object> iterate(String type, RequestObject request, Map<String, Object> options, List<?> names) throws Exception {
        int start = request.getPageNo(options);
        int count = request.getBlockSize(options);
        Filter filter = request.getFilter(options);
        List<Object> page = new ArrayList<Object>();
        int seen = 0;
        for (Map<String, Object> entry : target().get(type)) {
            if (filter != null && !new MapMatcher(filter).matches((Map<String, Object>) toObject(entry, type, null).get("attributes")))
                continue;
            if (seen++ >= start && page.size() < count)
                page.add(toObject(entry, type, names));
        }
        return page;
    }

    private Map<String, Object> authenticate(String id, String password) throws Exception {
        Map<String, Object> user = find("users", id);
        if (!user.get("password").equals(password))
            throw new AuthenticationFailedException("Password was invalid for user: " + id);
        if (Boolean.TRUE.equals(user.get("expired")))
            throw new ExpiredPasswordException("Password of user " + id + " has expired");
        return toObject(user, "users", null);
    }

    private Map<String, Object> toObject(Map<String, Object> entry, String type, List<?> names) {
        Map<String, Object> attributes = new LinkedHashMap<String, Object>(entry);
        attributes.keySet().removeAll(Arrays.asList("password", "expired"));
        if (names != null)
            attributes.keySet().retainAll(names);
        Map<String, Object> object = new LinkedHashMap<String, Object>();
        object.put("identity", entry.get("id"));
        object.put("displayName", entry.get("name"));
        object.put("objectType", "groups".equals(type) ? "group" : "account");
        object.put("attributes", attributes);
        return object;
    }
}
