/*
 * Parses an incoming servlet request into resource, target system, sub-resource, resource ID, raw
 * query text and an option map, and converts filters between query-string syntax and Filter
 * objects. buildRequestInfo walks the path list in order and advances an offset only when a
 * segment is present; it then fills _queryParam and _options from the query string. Option values
 * become lists, maps or trimmed strings through buildMapEntry. getFilter, getBlockSize and
 * getPageNo then take their entries out of such a map. Filter strings are rewritten into operator
 * syntax before Filter.compile, and the reverse direction uses a CIBFilterVisitor.
 */
package branobex.connector.cib.request;


import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.cib.CIBFilterVisitor;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.tools.GeneralException;

public abstract class AbstractRequestObject implements RequestObject {
	
	private static Log log = null;



	static {
		log = LogFactory.getLog(AbstractRequestObject.class);
	}
	
	public static final String RESOURCE_TARGETS = "Targets";
	public static final String RESOURCE_PING = "Ping";
	public static final String RESOURCE_AUTHENTICATE = "Authenticate";
	
	public static final String RESOURCE_USERS = "Users";
	public static final String RESOURCE_GROUPS = "Groups";
	
	public static final String RESOURCE_SERVICEPROVIDER_CONFIG = "ServiceProviderConfigs";
	public static final String RESOURCE_SCHEMA = "Schemas";
	public static final String RESOURCE_DISCOVER_SCHEMA = "DiscoverSchema";
	public static final String RESOURCE_BULK = "Bulk";
	
	public static final String RESOURCE_TargetDef = "TargetDefinition";
	public static final String RESOURCE_RULE = "RuleDefinition";
	
	public static final String RESOURCE_System_Cfg = "SystemConfig";
	
	protected List<Partition> _partitions;
	protected int _suggestedPartitionCount;
	
	public static final String QUERY_PARAM_FILTER = "filter";
	public static final String QUERY_PARAM_PAGENO = "startIndex";
	public static final String QUERY_PARAM_BLOCKSIZE = "count";
	public static final String QUERY_PARAM_STOP_AGGREGATION = "stopAggregation";

	// Matches only outside the quoted literal values ("..." or '...', with escapes such as \")
	private static final String OUTSIDE_LITERALS = "(?=(?:[^\"'\\\\]|\\\\.|\"(?:[^\"\\\\]|\\\\.)*+\"|'(?:[^'\\\\]|\\\\.)*+')*+$)";

	protected String _resource;
	protected String _targetSystem;
	protected String _subResource;
	protected String _resourceID;
	protected String _queryParam;
	
	/**
	 * Set to true by buildRequestInfo only when the first path segment decodes to Targets; the
	 * setter is private, so callers cannot change it directly.
	 */
	protected boolean _isTargetedRequest;
	
	protected String _objectType;
	protected Map<String,Object> _options;
	protected Filter _filter;
	protected int _blockSize;
	protected int _pageNo;

	public AbstractRequestObject() {
			
	}
	
	public void setFilter(Filter flt) {
			
		_filter = flt;
			
		
	}
	
	@Override
	public int getSuggestedPartitionCount() {
			
		return _suggestedPartitionCount;
	}
	
	@Override
	public void setSuggestedPartitionCount(int count) {
			
		_suggestedPartitionCount = count;
			
	}

	/**
	 * This method extracts the information out of the Http Request
	 * and sets its various fields based on the actual values of the request.
	 */
	@Override
	public void buildRequestInfo(HttpServletRequest req, HttpServletResponse res, List path) {	
			
		// The offset moves only when a segment exists, so short paths leave later fields
		// untouched. For example, [Targets, AD, Users, 42] gives target AD, sub-resource Users and
		// ID 42. [Targets, AD, Ping] stops after Ping because Ping takes no ID. [Users, 5] reads
		// only Users, since it is not a targeted request.
		int pathOffset = 0;
			
		_resource = getElementFromPath(path, pathOffset++);
		_resource = getDecodedValue(_resource);
		if(RESOURCE_TARGETS.equals(_resource)) {
			setTargetedRequest(true);
		}
			
		if(isTargetedRequest()) {
			if(path.size() > pathOffset) {
				_targetSystem = getElementFromPath(path, pathOffset);
				_targetSystem = getDecodedValue(_targetSystem);
				pathOffset++;
			}
				
			if(subResourceSupported(_resource)) {
				if(path.size() > pathOffset) {
					_subResource = getElementFromPath(path, pathOffset);
					_subResource = getDecodedValue(_subResource);
					pathOffset++;
				}
					
				// When no sub-resource segment was present, _subResource is null here and
				// resourceIDSupported returns false, so no ID is read.
				if(resourceIDSupported(_subResource)) {
					if(path.size() > pathOffset) {
						_resourceID = getElementFromPath(path, pathOffset);
						_resourceID = getDecodedValue(_resourceID);
						pathOffset++;
					}				
				}
			} 
		}
			
		// The options are built from the raw query string rather than the decoded one, so each
		// pair is decoded on its own. Decoding first would turn encoded & or = characters inside
		// values into separators.
		_queryParam = getDecodedValue(req.getQueryString());
			
		_options = buildOptionMapFromString(req.getQueryString());
			
		if (log.isDebugEnabled()) {
			log.debug(this.toString());
		}
			
		
	}
	
	/**
	 * Only the Targets resource is followed by a sub-resource segment.
	 */
	private boolean subResourceSupported(String resource) {
			
		boolean result = false;
		if(RESOURCE_TARGETS.equals(resource)) {
			result = true;
		} else {
			result = false;
		} 
			
		return result;
	}
	
	/**
	 * Only Users, Groups and Authenticate take an ID segment. Because equals is called on the
	 * constants, a null argument returns false.
	 */
	private boolean resourceIDSupported(String resource) {
			
		boolean result = false;
			
		if(RESOURCE_USERS.equals(resource) || 
				RESOURCE_GROUPS.equals(resource) || 
				RESOURCE_AUTHENTICATE.equals(resource)) {
			result = true;
		} 
			
		return result;
	}
	
	/**
	 * Returns null when the path is null, too short, or holds null at the offset. The raw list is
	 * read through toString, so elements need not be strings.
	 */
	private String getElementFromPath(List path, int offset) {
			
		String result = null;
				
		if(path != null && path.size() > offset) {
			Object retObj = path.get(offset);
			if (retObj != null) {
				result = retObj.toString();
			}
		}
			
		if (log.isTraceEnabled()) {
			log.trace("Path value at index ["+ offset + "]=" + result);
		}
			
		return result;
	}
	
	/**
	 * Null input gives null output, and on an encoding failure the input is returned as is.
	 * URLDecoder also turns + into a space.
	 */
	private String getDecodedValue(String str) {
		String returnStr = null;
		try {
			if(str !=null) {
				returnStr = URLDecoder.decode(str, "UTF-8");
			}
		} catch (UnsupportedEncodingException ueException) {
			if(log.isErrorEnabled()) {
				log.error("Error occured while decoding the string " + str);
			}
			returnStr = str;
		}
			
		return returnStr;
	}
	
	@Override
	public void setResource(String resource) {
			
		_resource = resource;
			
	}

	@Override
	public String getResource() {
			
		return _resource;
	}
	
	@Override
	public void setTargetSystem(String targetSystem) {
			
		_targetSystem = targetSystem;
			
	}

	@Override
	public String getTargetSystem() {
			
		return _targetSystem;
	}
		
	@Override
	public void setSubResource(String subResource) {
			
		_subResource = subResource;
			
	}
	
	@Override
	public String getSubResource() {
			
		return _subResource;
	}
	
	@Override
	public void setResourceID(String resourceID) {
			
		_resourceID = resourceID;
			
	}

	@Override
	public String getResourceID() {
			
		return _resourceID;
	}
	
	@Override
	public void setQueryParam(String queryParam) {
			
		_queryParam = queryParam;
			
	}

	@Override
	public String getQueryParam() {
			
		return _queryParam;
	}
	
	@Override
	public boolean isTargetedRequest() {
			
		return _isTargetedRequest;
	}
	
	private void setTargetedRequest(boolean isTargetedRequest) {
			
		_isTargetedRequest = isTargetedRequest;
			
	}
	
	@Override
	public void setObjectType(String objType) {
			
		_objectType = objType;
			
	}

	@Override
	public String getObjectType() {
			
		return _objectType;
	}
	
	/**
	 * When buildRequestInfo has not run, the map is built on first use from the stored query
	 * string. The stored instance itself is returned, so getParamFromQuery with remove set to true
	 * changes what later callers see.
	 */
	@Override
	public Map<String, Object> getOptions() {
			
		if(_options == null) {
			_options = buildOptionMapFromString(getQueryParam());
		}
			
		return _options;
	}
	
	/**
	 * Turns one option value into a List, Map or String. For example, "[a, b]" becomes the list
	 * [a, b] and "{x=1, y=2}" becomes a map x to 1 and y to 2. " abc " becomes "abc", and null
	 * stays null. "[]" gives a list holding one empty string, because splitting an empty string
	 * yields one element.
	 */
	protected Object buildMapEntry(String source) {
			
		Object retVal = null;
			
		if(source != null) {
			source = source.trim();
			if(source.startsWith("[") && source.endsWith("]")) {
				String tempStr = source.substring(1, source.length() - 1);
				String[] subParts = tempStr.split(",");
				List<String> subList = new ArrayList<String>();
				for(String str : subParts){
					subList.add(str.trim());
				}
				retVal = subList;
			} else if(source.startsWith("{") && source.endsWith("}")) {
				String tempStr = source.substring(1, source.length() - 1);
				String[] subParts = tempStr.split(",");
				Map<String,String> subMap = new HashMap<String,String>();
				for(String str : subParts){
					String[] subMapParts = str.trim().split("=");
					// Entries without = are dropped. With more than one =, as in x=1=2, only x to
					// 1 is kept.
					if(subMapParts.length >= 2) {
						subMap.put(subMapParts[0], subMapParts[1]);
					}
				}
				retVal = subMap;
			} else {
				retVal = source.trim();
			}
		} 
			
		return retVal;
	}

	/**
	 * If there is a filter query parameter in the map
	 * then this method returns a  filter object after 
	 * building it from the string.
	 */
	@Override
	public Filter getFilter(Map<String,Object> map) {
			
		String filterStr = null;
			
		// The entry is removed so that later readers of the same map do not see it. An absent
		// filter yields null, which buildFilterFromString passes through as null.
		filterStr = (String)this.getParamFromQuery(map, "filter", true);
			
		return this.buildFilterFromString(filterStr);
	}
	
	
	/**
	 * If there is a count query parameter in the map
	 * then this method returns the integer form of the value
	 * otherwise it returns 10.
	 */
	@Override
	public int getBlockSize(Map<String, Object> map) {
			
		String retCount = null;
		// Defaults to 10 when count is absent. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		int blockSize = 10;
			
		retCount = (String)this.getParamFromQuery(map, "count", true);
		if(retCount != null) {
			blockSize = Integer.parseInt(retCount);
		}
			
		return blockSize;
	}
	
	
	/**
	 * If there is startIndex(pageNo) query parameter in the map
	 * then this method returns the integer form of the value
	 * otherwise it returns 0.
	 */
	@Override
	public int getPageNo(Map<String,Object> map) {
			
		String page = null;
		// Defaults to 0 when startIndex is absent; parsing fails the same way as for count.
		int pageNo = 0;
			
		page = (String)this.getParamFromQuery(map, "startIndex", true);
			
		if(page != null) {
			pageNo = Integer.parseInt(page);
		}
			
		return pageNo;
	}
	
	
	/**
	 * This method returns the value of a query parameter
	 * specified by its name and if the remove flag is true
	 * then the query parameter is removed from the map
	 */
	@Override
	public Object getParamFromQuery(Map<String,Object> map, String param, boolean remove) {
			
		Object val = null;
		// The map must not be null. The value is read before the removal, so it is returned even
		// when remove is true.
		val = map.get(param);
		if(remove) {
			map.remove(param);
		}
			
		return val;
	}
	
	
	/**
	 * This method builds the string from a map and each
	 * value in the map should have the toString implementation.
	 */
	@Override
	public String buildStringFromOptionMap(Map<String,Object> optionMap) {
			
		StringBuilder builder = new StringBuilder();
	    // Pair order follows the map's iteration order, which a HashMap does not fix. A null key
	    // or value is written as empty text. Values go through toString, so the list [a, b] is
	    // written as "[a, b]", encoded, and buildMapEntry parses it back into a list.
	    for (String key : optionMap.keySet()) {
	        if (builder.length() > 0) {
	            builder.append("&");
	        }
	        Object val = optionMap.get(key);
	        try {
	        	builder.append(key != null ? URLEncoder.encode(key, "UTF-8") : "");
	            builder.append("=");
	            builder.append(val != null ? URLEncoder.encode(val.toString(), "UTF-8") : "");
	        } catch (UnsupportedEncodingException e) {
	            throw new RuntimeException("This method requires UTF-8 encoding support", e);
	        }
	    }
		    
	    return builder.toString();
	}

	
	/**
	 * This method parses the query string and creates
	 * a map out of the query parameters
	 */
	@Override
	public Map<String, Object> buildOptionMapFromString(String queryParams) {
			
		Map<String, Object> retMap = new HashMap<String, Object>();
		if(queryParams != null) {
		    // Each pair must split into exactly two parts on =, so "flag", "a=" and "a=b=c" are
		    // skipped. With a repeated key, the later pair wins.
		    String[] pairs = queryParams.split("&");
		    for (String pair : pairs) {
		    	String[] keyValue = pair.split("=");
	            try {
	            	if(keyValue == null || keyValue.length != 2) {
	            		continue;
	            	}
	                String key = URLDecoder.decode(keyValue[0], "UTF-8");
	                String val = URLDecoder.decode(keyValue[1], "UTF-8");
	                retMap.put(key, this.buildMapEntry(val));
	            } catch (UnsupportedEncodingException e) {
	                throw new RuntimeException("This method requires UTF-8 encoding support", e);
	            }
		    }
		}
		    
	    return retMap;
	}

	
	/**
	 * This method builds a filter string from a filter object
	 */
	@Override
	public String buildStringFromFilter(Filter filter) {
			
		String filterStr = null;
			
		if(filter != null) {
	    	// The visitor collects text while it walks the filter, and getStringValue reads it
	    	// once accept returns.
	    	CIBFilterVisitor fltVisitor = new CIBFilterVisitor();
		    	
	    	try {
				filter.accept(fltVisitor);
			} catch (GeneralException e) {
				if(log.isInfoEnabled()) {
					log.info("Error occured while creating filter string");
					e.printStackTrace();
				}
				// The stack trace is printed only when info logging is enabled, but the
				// RuntimeException is always thrown.
				throw new RuntimeException("Error occured while creating filter string", e);
			}
	    	filterStr = fltVisitor.getStringValue();
		    	
	    }
		    
		return filterStr;
	}

	
	/**
	 * This method compiles a filter object from a filter string,
	 * translating the query operators into filter syntax
	 */
	@Override
	public Filter buildFilterFromString(String filterStr) {
			
		Filter filter = null;
			
		if(filterStr != null) {
				
			// An operator is replaced only when it has one space on each side and falls outside
			// quoted literals; matching is case-sensitive. For example, name eq "x and y" and age
			// gt 5 becomes name == "x and y" && age > 5. The and inside the quotes stays, because
			// the rest of the string after it holds an unclosed quote.
			filterStr = filterStr.replaceAll(" and " + OUTSIDE_LITERALS, " && ");
			filterStr = filterStr.replaceAll(" or " + OUTSIDE_LITERALS, " || ");
			filterStr = filterStr.replaceAll(" not " + OUTSIDE_LITERALS, " ! ");
				
			filterStr = filterStr.replaceAll(" eq " + OUTSIDE_LITERALS, " == ");
			filterStr = filterStr.replaceAll(" nq " + OUTSIDE_LITERALS, " != ");
			filterStr = filterStr.replaceAll(" lt " + OUTSIDE_LITERALS, " < ");
			filterStr = filterStr.replaceAll(" gt " + OUTSIDE_LITERALS, " > ");
			filterStr = filterStr.replaceAll(" le " + OUTSIDE_LITERALS, " <= ");
			filterStr = filterStr.replaceAll(" ge " + OUTSIDE_LITERALS, " >= ");
			filterStr = filterStr.replaceAll(" sw " + OUTSIDE_LITERALS, " startsWith ");
				
			// pr and em become notNull and isNull. They also need a trailing space, so a final
			// "active pr" with nothing after it is left as is.
			filterStr = filterStr.replaceAll(" pr " + OUTSIDE_LITERALS, " notNull ");
			filterStr = filterStr.replaceAll(" em " + OUTSIDE_LITERALS, " isNull ");
				
			filter = Filter.compile(filterStr);
		     	
	     }
		    
		return filter;
	}
	
	@Override
	public String toString() {
		StringBuilder requestInfo = new StringBuilder();
		
		if(_resource != null) {
			requestInfo.append(" Resource:" + _resource);
		}
		
		if(_targetSystem != null) {
			requestInfo.append(" TargetSystem:" + _targetSystem);
		}
		
		if(_subResource != null) {
			requestInfo.append(" SubResource:" + _subResource);
		}
		
		if(_resourceID != null) {
			requestInfo.append(" ResourceID:" + _resourceID);
		}
		
		if(_queryParam != null) {
			// The whole query string is masked whenever it contains password (case-sensitive),
			// which keeps it out of the debug log written by buildRequestInfo.
			if(_queryParam.contains("password")) {
				requestInfo.append(" QueryParam:" + "***");
			} else {
				requestInfo.append(" QueryParam:" + _queryParam);
			}
		}
		
		if(_objectType != null) {
			requestInfo.append(" ObjectType:" + _objectType);
		}
		
		// Only non-null fields appear, each with a leading space, so an empty request gives an
		// empty string.
		return requestInfo.toString();
	}


}
