// Stand-in for the web-services SDK's result record (connector.sdk.webservices.resource.Resource): one record
// of a response, attribute name -> value; an attribute the response lacks is absent.
package connector.sdk.webservices.resource;

import java.util.HashMap;

public class Resource extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
