/*
 * Contract for a parsed connector request. The constants name the resources, credential parameters
 * and object types a request can address. The methods read and set the parts of a request, such as
 * resource, target system, sub-resource, ID and query. They also convert options and filters to
 * and from query strings. buildRequestInfo fills an object from a servlet request and a path list.
 * The options map is then passed into getFilter, getBlockSize, getPageNo and getParamFromQuery.
 */
package branobex.connector.cib.request;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import branobex.object.Filter;

/**
 * Interface for RequestObject
 */
public interface RequestObject
{
    /**
     * Fields declared in an interface are implicitly public, static and final, so these names are
     * constants even without the final modifier.
     */
    public static String RESOURCE_TARGETS = "Targets";

    public static String RESOURCE_PING = "Ping";

    public static String RESOURCE_AUTHENTICATE = "Authenticate";

    public static String RESOURCE_USERS = "Users";

    public static String RESOURCE_GROUPS = "Groups";

    public static String RESOURCE_SERVICEPROVIDER_CONFIG = "ServiceProviderConfigs";

    public static String RESOURCE_SCHEMA = "Schemas";

    public static String RESOURCE_DISCOVER_SCHEMA = "DiscoverSchema";

    public static String RESOURCE_BULK = "Bulk";
    
    public static String RESOURCE_TargetDef = "TargetDefinition";
    
    public static String RESOURCE_RULE = "RuleDefinition";
    
    public static String RESOURCE_System_Cfg = "SystemConfig";

    public static String PARAMETER_USER = "userName";

    public static String PARAMETER_PASSWORD = "password";

    public static String PARAMETER_PASSCODE = "passcode";

    public static String RESOURCE_GET_USER_OBJECT = "GetUserObject";
    
    public static String RESOURCE_GET_GROUP_OBJECT = "GetGroupObject";
    
    public static String RESOURCE_GET_PARTITIONS = "GetPartitions";
    
    public static String RESOURCE_ITERATE_PARTITIONS = "IteratePartitions";

    public static String RESOURCE_GET_VERSION = "GetVersion";

    /**
     * These object types are passed to setObjectType; as the trailing comments note, they are not
     * SCIM resource names.
     */
    public static String OBJECT_TYPE_ACCOUNT = "account";  // not SCIM Resource

    public static String OBJECT_TYPE_GROUP = "group";      // not SCIM Resource

    public int getSuggestedPartitionCount();

    public void setSuggestedPartitionCount(int partitionCount);
    
	public void setResource(String res);
	
	public String getResource();
	
    public void setTargetSystem(String ts);
    
    public String getTargetSystem();
    
    public void setSubResource(String res);
    
    public String getSubResource();

	public void setResourceID(String id);
	
	public String getResourceID();
	
	public void setQueryParam(String qp);
	
	public String getQueryParam();
	
	/**
	 * Unlike the other request parts, the targeted flag has only a getter here, so implementations
	 * decide how it is set.
	 */
	public boolean isTargetedRequest();
	
    public void setObjectType(String type);

    public String getObjectType();

    public Map<String, Object> getOptions();

    public Filter getFilter(Map<String, Object> options);

    public int getBlockSize(Map<String, Object> options);

    public int getPageNo(Map<String, Object> options);

    public Object getParamFromQuery(Map<String, Object> options, String name, boolean remove);
	
	public void buildRequestInfo(HttpServletRequest req, HttpServletResponse res, List path);
	
	/**
	 * Paired conversions between an options map or Filter and a query string. In SCIMRequestObject
	 * the map pair renames attributeNames to attributes on the way out and back again on the way
	 * in.
	 */
	public String buildStringFromOptionMap(Map<String, Object> options);
	
	public Map<String, Object> buildOptionMapFromString(String query);

	public String buildStringFromFilter(Filter filter);

	public Filter buildFilterFromString(String query);
}
