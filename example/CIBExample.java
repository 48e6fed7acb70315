/*
 * Builds one client and one query-string builder from the app's attributes, then each public
 * method turns its arguments into a resource path under the target and, where needed, a query
 * string, passes them to client.post, and wraps the returned maps as ResourceObject. main runs a
 * single command, prints the result, and exits with status 1 on any exception.
 */
package example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import branobex.connector.ExpiredPasswordException;
import branobex.connector.cib.LoadBalancedCIBRestClient;
import branobex.connector.cib.request.IIQRequestObject;
import branobex.connector.cib.request.RequestObject;
import branobex.connector.cib.request.SCIMRequestObject;
import branobex.object.Filter;
import branobex.object.ResourceObject;

/**
 * Calls the CIB client library as a connector would, against the gateway that the app file names:
 * {@code CIBExample <app.json> get <type> <id> [attr,..] | iterate <type> [filter] | authenticate <user> <pw>}.
 * The app's attributes url, user and password configure the client, target names the target system; a url
 * ending in /scim builds the query strings with SCIMRequestObject, any other with IIQRequestObject.
 */
public class CIBExample {

    private final LoadBalancedCIBRestClient client;
    private final String target;
    private final RequestObject request;

    public CIBExample(String appFile) throws Exception {
        ConnectorHost host = ConnectorHost.load(appFile);
        Map<String, Object> args = new HashMap<String, Object>();
        // The "attribute" op only reads the loaded app's current attribute and creates no
        // connector.
        for (String key : new String[] { "url", "user", "password" })
            args.put(key, host.run("attribute", key));
        client = new LoadBalancedCIBRestClient(args);
        target = (String) host.run("attribute", "target");
        request = ((String) args.get("url")).endsWith("/scim") ? new SCIMRequestObject() : new IIQRequestObject();
    }

    private String resource(String type) {
        // Every type other than "group", for example "account", maps to the users resource.
        return "Targets/" + target + "/" + ("group".equals(type) ? RequestObject.RESOURCE_GROUPS : RequestObject.RESOURCE_USERS);
    }

    @SuppressWarnings("unchecked")
    public ResourceObject get(String type, String id, List<String> attributeNames) throws Exception {
        Map<String, Object> options = new HashMap<String, Object>();
        if (attributeNames != null)
            options.put("attributeNames", attributeNames);
        // The query stays null unless attribute names were given.
        String query = options.isEmpty() ? null : request.buildStringFromOptionMap(options);
        return new ResourceObject((Map<String, Object>) client.post(resource(type), id, query, null, null));
    }

    @SuppressWarnings("unchecked")
    public List<ResourceObject> iterate(String type, String filter, int startIndex, int count) throws Exception {
        // A LinkedHashMap keeps the filter, page number and block size in insertion order for the
        // builder.
        Map<String, Object> options = new LinkedHashMap<String, Object>();
        if (filter != null)
            options.put(IIQRequestObject.QUERY_PARAM_FILTER, request.buildStringFromFilter(Filter.compile(filter)));
        options.put(IIQRequestObject.QUERY_PARAM_PAGENO, startIndex);
        options.put(IIQRequestObject.QUERY_PARAM_BLOCKSIZE, count);
        List<ResourceObject> objects = new ArrayList<ResourceObject>();
        // The reply is cast to a list, and each element, a map, becomes one ResourceObject.
        for (Object o : (List<Object>) client.post(resource(type), request.buildStringFromOptionMap(options), null, null))
            objects.add(new ResourceObject((Map<String, Object>) o));
        return objects;
    }

    @SuppressWarnings("unchecked")
    public ResourceObject authenticate(String user, String password) throws Exception {
        Map<String, Object> auth = new HashMap<String, Object>();
        auth.put(RequestObject.PARAMETER_USER, user);
        auth.put(RequestObject.PARAMETER_PASSWORD, password);
        Map<String, Object> params = new HashMap<String, Object>();
        // The credentials are nested under AUTH_MAP and passed as the last post argument, with the
        // user also given as the id.
        params.put(LoadBalancedCIBRestClient.AUTH_MAP, auth);
        return new ResourceObject((Map<String, Object>) client.post("Targets/" + target + "/" + RequestObject.RESOURCE_AUTHENTICATE, user, null, null, params));
    }

    public static void main(String[] args) throws Exception {
        int status = 0;
        try {
            CIBExample example = new CIBExample(args[0]);
            // Any command other than get or iterate falls through to authenticate; too few
            // arguments throw an index exception, which the catch below reports.
            if (args[1].equals("get"))
                System.out.println(example.get(args[2], args[3], args.length > 4 ? List.of(args[4].split(",")) : null));
            else if (args[1].equals("iterate"))
                for (ResourceObject o : example.iterate(args[2], args.length > 3 ? args[3] : null, 0, 100))
                    System.out.println(o);
            else
                System.out.println(example.authenticate(args[2], args[3]));
        } catch (Exception e) {
            System.out.println(e);
            // An expired password also prints the resource object carried by the exception.
            if (e instanceof ExpiredPasswordException)
                System.out.println(((ExpiredPasswordException) e).getResourceObject());
            status = 1;
        }
        System.exit(status);
    }
}
