package branobex.connector.cib.request;

import connector.common.logging.ConnectorTracingAspect;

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
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import branobex.connector.cib.CIBFilterVisitor;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.tools.GeneralException;

public abstract class AbstractRequestObject implements RequestObject {
	
	private static Log log = null;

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
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;

	static {
		ajc$preClinit();
		ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance = ConnectorTracingAspect.ajc$createAspectInstance("branobex.connector.cib.request.AbstractRequestObject");
		try {
			log = LogFactory.getLog(AbstractRequestObject.class);
		} catch(Throwable _aroundInit) {
			if (_aroundInit instanceof ExceptionInInitializerError) {
				throw (ExceptionInInitializerError) _aroundInit;
			}
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(ajc$tjp_33);
			throw _aroundInit;
		}
		ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(ajc$tjp_33);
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

	protected String _resource;
	protected String _targetSystem;
	protected String _subResource;
	protected String _resourceID;
	protected String _queryParam;
	
	protected boolean _isTargetedRequest;
	
	protected String _objectType;
	protected Map<String,Object> _options;
	protected Filter _filter;
	protected int _blockSize;
	protected int _pageNo;

	public AbstractRequestObject() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_0, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(thisJoinPoint);
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(thisJoinPoint);
		} catch(Throwable _aroundConstructor) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(thisJoinPoint, _aroundConstructor);
			throw _aroundConstructor;
		} 
	}
	
	public void setFilter(Filter flt) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_1, this, this, flt);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			_filter = flt;
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 
		
	}
	
	@Override
	public int getSuggestedPartitionCount() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_2, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			int _aroundBlockResult = _suggestedPartitionCount;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, Conversions.intObject(_aroundBlockResult));
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	@Override
	public void setSuggestedPartitionCount(int count) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_3, this, this, Conversions.intObject(count));
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			_suggestedPartitionCount = count;
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 
	}

	/**
	 * This method extracts the information out of the Http Request
	 * and sets its various fields based on the actual values of the request.
	 */
	@Override
	public void buildRequestInfo(HttpServletRequest req, HttpServletResponse res, List path) {	
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] {req, res, path});
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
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
					
					if(resourceIDSupported(_subResource)) {
						if(path.size() > pathOffset) {
							_resourceID = getElementFromPath(path, pathOffset);
							_resourceID = getDecodedValue(_resourceID);
							pathOffset++;
						}				
					}
				} 
			}
			
			_queryParam = getDecodedValue(req.getQueryString());
			
			_options = buildOptionMapFromString(_queryParam);
			
			if (log.isDebugEnabled()) {
				log.debug(this.toString());
			}
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 	
	}
	
	private boolean subResourceSupported(String resource) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_5, this, this, resource);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			boolean result = false;
			if(RESOURCE_TARGETS.equals(resource)) {
				result = true;
			} else {
				result = false;
			} 
			
			boolean _aroundBlockResult = result;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, Conversions.booleanObject(_aroundBlockResult));
			
			return _aroundBlockResult;
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	private boolean resourceIDSupported(String resource) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_6, this, this, resource);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			boolean result = false;
			
			if(RESOURCE_USERS.equals(resource) || 
					RESOURCE_GROUPS.equals(resource) || 
					RESOURCE_AUTHENTICATE.equals(resource)) {
				result = true;
			} 
			
			boolean _aroundBlockResult = result;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, Conversions.booleanObject(_aroundBlockResult));
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	private String getElementFromPath(List path, int offset) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_7, this, this, path, Conversions.intObject(offset));
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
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
			
			String _aroundBlockResult = result;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	private String getDecodedValue(String str) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_8, this, this, str);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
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
			
			String _aroundBlockResult = returnStr;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	@Override
	public void setResource(String resource) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_9, this, this, resource);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			_resource = resource;
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 
	}

	@Override
	public String getResource() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_10, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String _aroundBlockResult = _resource;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	@Override
	public void setTargetSystem(String targetSystem) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_11, this, this, targetSystem);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			_targetSystem = targetSystem;
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 
	}

	@Override
	public String getTargetSystem() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_12, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String _aroundBlockResult = _targetSystem;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
		
	@Override
	public void setSubResource(String subResource) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_13, this, this, subResource);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			_subResource = subResource;
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 		
	}
	
	@Override
	public String getSubResource() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_14, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String _aroundBlockResult = _subResource;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	@Override
	public void setResourceID(String resourceID) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_15, this, this, resourceID);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			_resourceID = resourceID;
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 		
	}

	@Override
	public String getResourceID() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_16, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String _aroundBlockResult = _resourceID;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	@Override
	public void setQueryParam(String queryParam) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_17, this, this, queryParam);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			_queryParam = queryParam;
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 	
	}

	@Override
	public String getQueryParam() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_18, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String _aroundBlockResult = _queryParam;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	@Override
	public boolean isTargetedRequest() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_19, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			boolean _aroundBlockResult = _isTargetedRequest;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, Conversions.booleanObject(_aroundBlockResult));
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	private void setTargetedRequest(boolean isTargetedRequest) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_20, this, this, Conversions.booleanObject(isTargetedRequest));
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			_isTargetedRequest = isTargetedRequest;
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 	
	}
	
	@Override
	public void setObjectType(String objType) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_21, this, this, objType);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			_objectType = objType;
			
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, null);
		}  catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		} 		
	}

	@Override
	public String getObjectType() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_22, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String _aroundBlockResult = _objectType;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	@Override
	public Map<String, Object> getOptions() {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_23, this, this);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			if(_options == null) {
				_options = buildOptionMapFromString(getQueryParam());
			}
			
			Map _aroundBlockResult = _options;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	protected Object buildMapEntry(String source) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_24, this, this, source);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			Object retVal = null;
			
			if(source != null) {
				source.trim();
				if(source.charAt(0) == '[' && source.charAt(source.length() - 1) == ']') {
					String tempStr = source.substring(1, source.length() - 1);
					String[] subParts = tempStr.split(",");
					List<String> subList = new ArrayList<String>();
					for(String str : subParts){
						subList.add(str.trim());
					}
					retVal = subList;
				} else if(source.charAt(0) == '{' && source.charAt(source.length() - 1) == '}') {
					String tempStr = source.substring(1, source.length() - 1);
					String[] subParts = tempStr.split(",");
					Map<String,String> subMap = new HashMap<String,String>();
					for(String str : subParts){
						String[] subMapParts = str.trim().split("=");
						subMap.put(subMapParts[0], subMapParts[1]);
					}
					retVal = subMap;
				} else {
					retVal = source.trim();
				}
			} 
			
			Object _aroundBlockResult = retVal;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}

	/**
	 * If there is a filter query parameter in the map
	 * then this method returns a  filter object after 
	 * building it from the string.
	 */
	@Override
	public Filter getFilter(Map<String,Object> map) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_25, this, this, map);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String filterStr = null;
			
			filterStr = (String)this.getParamFromQuery(map, "filter", true);
			
			Filter _aroundBlockResult = this.buildFilterFromString(filterStr);
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	
	/**
	 * If there is a count query parameter in the map
	 * then this method returns the integer form of the value
	 * otherwise it returns 10.
	 */
	@Override
	public int getBlockSize(Map<String, Object> map) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_26, this, this, map);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String retCount = null;
			int blockSize = 10;
			
			retCount = (String)this.getParamFromQuery(map, "count", true);
			if(retCount != null) {
				blockSize = Integer.parseInt(retCount);
			}
			
			int _aroundBlockResult = blockSize;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, Conversions.intObject(_aroundBlockResult));
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	
	/**
	 * If there is startIndex(pageNo) query parameter in the map
	 * then this method returns the integer form of the value
	 * otherwise it returns 0.
	 */
	@Override
	public int getPageNo(Map<String,Object> map) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_27, this, this, map);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String page = null;
			int pageNo = 0;
			
			page = (String)this.getParamFromQuery(map, "startIndex", true);
			
			if(page != null) {
				pageNo = Integer.parseInt(page);
			}
			
			int _aroundBlockResult = pageNo;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, Conversions.intObject(_aroundBlockResult));
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	
	/**
	 * This method returns the value of a query parameter
	 * specified by its name and if the remove flag is true
	 * then the query parameter is removed from the map
	 */
	@Override
	public Object getParamFromQuery(Map<String,Object> map, String param, boolean remove) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_28, this, this, new Object[] {map, param, Conversions.booleanObject(remove)});
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			Object val = null;
			val = map.get(param);
			if(remove) {
				map.remove(param);
			}
			
			Object _aroundBlockResult = val;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, val);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}
	
	
	/**
	 * This method builds the string from a map and each
	 * value in the map should have the toString implementation.
	 */
	@Override
	public String buildStringFromOptionMap(Map<String,Object> optionMap) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_29, this, this, optionMap);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			StringBuilder builder = new StringBuilder();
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
		    
		    String _aroundBlockResult = builder.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}

	
	/**
	 * This method parses the query string and creates
	 * a map out of the query parameters
	 */
	@Override
	public Map<String, Object> buildOptionMapFromString(String queryParams) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_30, this, this, queryParams);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			Map<String, Object> retMap = new HashMap<String, Object>();
			if(queryParams != null) {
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
		    
		    Map _aroundBlockResult = retMap;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}

	
	/**
	 * This method builds a filter string from a filter object
	 */
	@Override
	public String buildStringFromFilter(Filter filter) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_31, this, this, filter);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			String filterStr = null;
			
			if(filter != null) {
		    	CIBFilterVisitor fltVisitor = new CIBFilterVisitor();
		    	
		    	try {
					filter.accept(fltVisitor);
				} catch (GeneralException e) {
					if(log.isInfoEnabled()) {
						log.info("Error occured while creating filter string");
						e.printStackTrace();
					}
				}
		    	filterStr = fltVisitor.getStringValue();
		    	
		    }
		    
			String _aroundBlockResult = filterStr;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, _aroundBlockResult);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
	}

	
	/**
	 * This method compiles a filter object from a filter string,
	 * translating the query operators into filter syntax
	 */
	@Override
	public Filter buildFilterFromString(String filterStr) {
		JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_32, this, this, filterStr);
		
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJoinPoint);
			
			Filter filter = null;
			
			if(filterStr != null) {
				
				filterStr = filterStr.replaceAll(" and ", " && ");
				filterStr = filterStr.replaceAll(" or ", " || ");
				filterStr = filterStr.replaceAll(" not ", " ! ");
				
				filterStr = filterStr.replaceAll(" eq ", " == ");
				filterStr = filterStr.replaceAll(" nq ", " != ");
				filterStr = filterStr.replaceAll(" lt ", " < ");
				filterStr = filterStr.replaceAll(" gt ", " > ");
				filterStr = filterStr.replaceAll(" le ", " <= ");
				filterStr = filterStr.replaceAll(" ge ", " >= ");
				filterStr = filterStr.replaceAll(" sw ", " startsWith ");
				
				filterStr = filterStr.replaceAll(" pr ", " notNull ");
				filterStr = filterStr.replaceAll(" em ", " isNull ");
				
				filter = Filter.compile(filterStr);
		     	
		     }
		    
			Filter _aroundBlockResult = filter;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJoinPoint, filter);
			
			return _aroundBlockResult;
		} catch(Throwable _aroundBlock) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJoinPoint, _aroundBlock);
			throw _aroundBlock;
		}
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
			if(_queryParam.contains("password")) {
				requestInfo.append(" QueryParam:" + "***");
			} else {
				requestInfo.append(" QueryParam:" + _queryParam);
			}
		}
		
		if(_objectType != null) {
			requestInfo.append(" ObjectType:" + _objectType);
		}
		
		return requestInfo.toString();
	}

	public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
		return ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("AbstractRequestObject.java", AbstractRequestObject.class);
		ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.cib.request.AbstractRequestObject", "", "", ""), 21);
		ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setFilter", "branobex.connector.cib.request.AbstractRequestObject", "branobex.object.Filter", "_filter", "", "void"), 61);
		ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getResource", "branobex.connector.cib.request.AbstractRequestObject", "", "", "", "java.lang.String"), 165);
		ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setTargetSystem", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "targetSystem", "", "void"), 170);
		ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTargetSystem", "branobex.connector.cib.request.AbstractRequestObject", "", "", "", "java.lang.String"), 175);
		ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubResource", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "subResource", "", "void"), 180);
		ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubResource", "branobex.connector.cib.request.AbstractRequestObject", "", "", "", "java.lang.String"), 185);
		ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setResourceID", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "resourceID", "", "void"), 190);
		ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getResourceID", "branobex.connector.cib.request.AbstractRequestObject", "", "", "", "java.lang.String"), 195);
		ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setQueryParam", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "queryParam", "", "void"), 200);
		ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getQueryParam", "branobex.connector.cib.request.AbstractRequestObject", "", "", "", "java.lang.String"), 205);
		ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isTargetedRequest", "branobex.connector.cib.request.AbstractRequestObject", "", "", "", "boolean"), 210);
		ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSuggestedPartitionCount", "branobex.connector.cib.request.AbstractRequestObject", "", "", "", "int"), 65);
		ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "setTargetedRequest", "branobex.connector.cib.request.AbstractRequestObject", "boolean", "targetRequest", "", "void"), 214);
		ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setObjectType", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "objectType", "", "void"), 219);
		ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectType", "branobex.connector.cib.request.AbstractRequestObject", "", "", "", "java.lang.String"), 224);
		ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOptions", "branobex.connector.cib.request.AbstractRequestObject", "", "", "", "java.util.Map"), 229);
		ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "buildMapEntry", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "value", "", "java.lang.Object"), 237);
		ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFilter", "branobex.connector.cib.request.AbstractRequestObject", "java.util.Map", "options", "", "branobex.object.Filter"), 267);
		ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getBlockSize", "branobex.connector.cib.request.AbstractRequestObject", "java.util.Map", "options", "", "int"), 273);
		ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPageNo", "branobex.connector.cib.request.AbstractRequestObject", "java.util.Map", "options", "", "int"), 283);
		ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getParamFromQuery", "branobex.connector.cib.request.AbstractRequestObject", "java.util.Map:java.lang.String:boolean", "map:paramName:removeFromMap", "", "java.lang.Object"), 293);
		ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "buildStringFromOptionMap", "branobex.connector.cib.request.AbstractRequestObject", "java.util.Map", "map", "", "java.lang.String"), 301);
		ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSuggestedPartitionCount", "branobex.connector.cib.request.AbstractRequestObject", "int", "suggestedPartitionCount", "", "void"), 69);
		ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "buildOptionMapFromString", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "input", "", "java.util.Map"), 323);
		ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "buildStringFromFilter", "branobex.connector.cib.request.AbstractRequestObject", "branobex.object.Filter", "filter", "", "java.lang.String"), 343);
		ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "buildFilterFromString", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "filterString", "", "branobex.object.Filter"), 366);
		ajc$tjp_33 = factory.makeSJP("staticinitialization", factory.makeInitializerSig("8", "branobex.connector.cib.request.AbstractRequestObject"), 22);
		ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "buildRequestInfo", "branobex.connector.cib.request.AbstractRequestObject", "javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse:java.util.List", "req:res:path", "", "void"), 73);
		ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "subResourceSupported", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "Resource", "", "boolean"), 116);
		ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "resourceIDSupported", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "Resource", "", "boolean"), 123);
		ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getElementFromPath", "branobex.connector.cib.request.AbstractRequestObject", "java.util.List:int", "path:index", "", "java.lang.String"), 135);
		ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDecodedValue", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "input", "", "java.lang.String"), 148);
		ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setResource", "branobex.connector.cib.request.AbstractRequestObject", "java.lang.String", "Resource", "", "void"), 160);
	}
}
