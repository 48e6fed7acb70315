/*
 * Converts request options between a map and a URL-encoded query string for SCIM-style requests.
 * The attributeNames option is renamed to the SCIM attributes parameter when a string is built,
 * and renamed back when one is parsed. The constructors either reset the inherited fields or fill
 * them through buildRequestInfo. Because the class is concrete, the filter conversions and the
 * remaining interface methods come from AbstractRequestObject.
 */
package branobex.connector.cib.request;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request object for SCIM style requests
 */
public class SCIMRequestObject extends AbstractRequestObject 
{
    private static Log log = LogFactory.getLog(SCIMRequestObject.class);

    public SCIMRequestObject() { 
    	super(); 
        _resource = null;
        _targetSystem = null;
        _subResource = null;
        _resourceID = null;
        _queryParam = null;
        _isTargetedRequest = false;
        _options = null;
        _filter = null;
        _blockSize = 0;
        _pageNo = 0;
	}

    public SCIMRequestObject(HttpServletRequest req, HttpServletResponse res, List path) {
    	buildRequestInfo(req, res, path);
	}

	public String buildStringFromOptionMap(Map<String, Object> options) {
		StringBuilder sb = new StringBuilder();
		// Pairs appear in the map's key iteration order, which a HashMap does not fix.
		for(String key : options.keySet()) {
			if(sb.length() > 0) {
				sb.append("&");
			}
			
			Object valueObj = options.get(key);
			try {
				// the "attributeNames" option is sent as the SCIM "attributes" parameter
				key = (("attributeNames".equals(key)) ? URLEncoder.encode("attributes", "UTF-8") : (key != null ? URLEncoder.encode(key, "UTF-8") : ""));
				String value = (valueObj != null ? URLEncoder.encode(valueObj.toString(), "UTF-8") : "");
				
				sb.append(key).append("=").append(value);
			} catch (UnsupportedEncodingException e) {
				// Java platforms are required to support UTF-8, so this branch is not expected to
				// run.
				throw new RuntimeException("This method requires UTF-8 encoding support", e);
			}
		}
			
		return sb.toString();
	}

	public Map<String, Object> buildOptionMapFromString(String query) {
		Map<String, Object> result = new HashMap<>();
		// A null query yields an empty map rather than null.
		if(query != null) {
			String[] splits = query.split("&");
			for (String querySplit : splits) {
				// Only pairs that split into exactly two parts are kept. For example, a and a=
				// give one part and a=b=c gives three, so all are dropped. A repeated key
				// overwrites the earlier value.
				String[] keyValueSplit = querySplit.split("=");
				try {
					if (keyValueSplit != null && keyValueSplit.length == 2 ) {
						String key = URLDecoder.decode(keyValueSplit[0], "UTF-8");
						key = "attributes".equals(key) ? "attributeNames" : key;
						String value = URLDecoder.decode(keyValueSplit[1], "UTF-8");
						result.put(key, buildMapEntry(value));
					}
				} catch (UnsupportedEncodingException e) {
			        throw new RuntimeException("This method requires UTF-8 encoding support", e);
				}
			}
		}
		return result;
	}
	
}
