/*
 * Builds SOAP request configurations for a GRC web service and runs them through the SDK's
 * ExecutionMediator. The constructor reads the application attributes once, works out the HTTP
 * timeout and keeps the group schema. Each createEndpointFor method then puts together the same
 * headers, basic authentication and timeout options, adds a URL taken from the attributes, a
 * request body and an XPath attribute mapping. A caller builds an endpoint and passes it to
 * executeEndPoint. getAdditionalRoleAttrs does both steps for role details, and only when the
 * group schema asks for those attributes.
 */
package branobex.connector.sapgrc.service;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.sdk.webservices.EndpointConfig;
import connector.sdk.webservices.ExecutionMediator;
import connector.sdk.webservices.WebServicesSdkConstants.HTTP_METHOD;
import connector.sdk.webservices.auth.impl.BasicAuthentication;
import connector.sdk.webservices.builder.EndpointConfigBuilder;
import connector.sdk.webservices.resource.Resource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import branobex.connector.sapgrc.SAPGRCConnectorConstants;
import branobex.object.Application;
import branobex.object.Schema;

public class SAPGRCSDKService {

    /**
     * Supplies the URLs, credentials, language and timeout, and is also handed whole to every
     * ExecutionMediator that executeEndPoint opens.
     */
    private final Map<String, Object> applicationAttributes;
    private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCSDKService.class);
	
    /**
     * Looked up once at construction; getAdditionalRoleAttrs reads it without a null check, so
     * that path needs the application to define a "group" schema.
     */
    private Schema groupSchema;
    
	/**
	 * Held in seconds; prepareSSLOptionsMap turns it into milliseconds.
	 */
	private int httpTimeOut;
	
	public SAPGRCSDKService(Application app) {
		// The default is set first so it still holds when apiTimeout is absent or blank, since
		// initializeHTTPTimeout then leaves the field untouched.
		httpTimeOut = SAPGRCConnectorConstants.SIXTY_SECONDS;
		this.applicationAttributes = app.getAttributes();
		this.groupSchema = app.getSchema("group");
		// Must run after applicationAttributes is assigned, because it reads apiTimeout from that
		// map.
		initializeHTTPTimeout();
	}
	
	private String getLanguage() {
		String language = Util.otos((this.applicationAttributes.get("clientLanguage")));
		// Falls back to "EN" when clientLanguage is missing or empty, so the Accept-language
		// header always carries a value.
		if (Util.isNullOrEmpty(language))
        	language = "EN";
		return language;
	}

	// apiTimeout is configured in minutes; stored here in seconds
	private void initializeHTTPTimeout(){
        try{
            if(null != this.applicationAttributes.get("apiTimeout")) {
                String applicationTimeout = (String)this.applicationAttributes.get("apiTimeout");
                if(!Util.isEmpty(applicationTimeout)){
                    // Example: "3" becomes 3 * SIXTY_SECONDS, while "0" or "-2" fall back to
                    // SIXTY_SECONDS.
                    this.httpTimeOut = Integer.parseInt(applicationTimeout);
                    this.httpTimeOut = this.httpTimeOut > 0 ? this.httpTimeOut * SAPGRCConnectorConstants.SIXTY_SECONDS : SAPGRCConnectorConstants.SIXTY_SECONDS;
                }
            }
        }catch(NumberFormatException ignore) {
            // Reached for input such as "abc"; parseInt has thrown before any assignment, and this
            // keeps the default explicit.
            this.httpTimeOut = SAPGRCConnectorConstants.SIXTY_SECONDS;
        }
	}
	
	private Map<String, Object> prepareSSLOptionsMap(){
		Map<String, Object> sslOptions = new HashMap<String, Object>();
		// Socket and connection timeouts share the same value, so a slow response and a slow
		// connect give up after the same time.
		sslOptions.put("http.socket.timeout", SAPGRCConnectorConstants.ONE_THOUSAND_MILLISECONDS*httpTimeOut);
		sslOptions.put("http.connection.timeout", SAPGRCConnectorConstants.ONE_THOUSAND_MILLISECONDS*httpTimeOut);
		return sslOptions;
	}
	
	/**
	 * Sends a user access request with every field empty and maps only the message type, which is
	 * enough to tell whether the URL and credentials work.
	 */
	public EndpointConfig createEndpointForTestConnection() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml");
		headers.put("Accept-language", this.getLanguage());
		
		// Create request body after injecting values into template
		MessageFormat form = new MessageFormat("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/><soapenv:Body><urn:GracIdmUsrAccsReqServices><RequestHeaderData><Reqtype>{0}</Reqtype><Priority>{0}</Priority><ReqInitSystem>{0}</ReqInitSystem><Requestorid>{0}</Requestorid><Email>{0}</Email><RequestReason>Testing from Connector</RequestReason><Bproc>Basis</Bproc></RequestHeaderData><RequestedLineItem><item><ItemName>{0}</ItemName><Connector>{0}</Connector><ProvItemType>{0}</ProvItemType><ProvAction>{0}</ProvAction><RoleType>{0}</RoleType></item></RequestedLineItem><UserInfo><item><Userid>{0}</Userid><Fname>{0}</Fname><Lname>{0}</Lname><Email>{0}</Email></item></UserInfo></urn:GracIdmUsrAccsReqServices></soapenv:Body> </soapenv:Envelope>");
		// Every placeholder in the template is {0}, so a single empty argument blanks all of them;
		// MessageFormat treats single quotes specially, and the template contains none.
		String format = form.format(new String[]{""});
		
		Map<String, String> attributeMapping = new HashMap<String, String>();
        // MsgType is a relative path, read under the //MsgReturn root path set below.
        attributeMapping.put("msgType", "MsgType");
		
        EndpointConfig endPoint = new EndpointConfigBuilder("SAPGRCTest Connection", "Test Connection")
        							.httpMethod(HTTP_METHOD.POST)
        							.url((String) this.applicationAttributes.get("grc_user_access_url"))
        							.headers(headers)
        							.sslOptions(this.prepareSSLOptionsMap())
        							.body(format)
        							.authenticationProvider(new BasicAuthentication(
        									(String) this.applicationAttributes.get("user"),
        									(String) this.applicationAttributes.get("password")))
        							.attributeMapping(attributeMapping)
        							.rootPath("//MsgReturn")
        							.build();
		return endPoint;
	}
	
	/**
	 * The caller's body is sent exactly as given, with no XML escaping here; without a root path,
	 * the mapping uses absolute XPaths.
	 */
	public EndpointConfig createEndpointForUserAccess(String xmlBody) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml");
		headers.put("Accept-language", this.getLanguage());
		
		EndpointConfig endPoint = new EndpointConfigBuilder("SAPGRCCreate Account", "Create Account")
									.httpMethod(HTTP_METHOD.POST)
									.url((String) this.applicationAttributes.get("grc_user_access_url"))
									.headers(headers)
									.sslOptions(this.prepareSSLOptionsMap())
									.body(xmlBody)
									.authenticationProvider(new BasicAuthentication(
        									(String) this.applicationAttributes.get("user"),
        									(String) this.applicationAttributes.get("password")))
									.attributeMapping(this.getAttribuetMappingForUserAccess())
									.build();
		return endPoint;
	}
	
	/**
	 * Built like createEndpointForUserAccess, but posts to grc_request_detail_url and maps the
	 * request status.
	 */
	public EndpointConfig createEndpointForRequestDetails(String xmlBody) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml");
		headers.put("Accept-language", this.getLanguage());
		
		EndpointConfig endPoint = new EndpointConfigBuilder("SAPGRCCreate Account", "Create Account")
									.httpMethod(HTTP_METHOD.POST)
									.url((String) this.applicationAttributes.get("grc_request_detail_url"))
									.headers(headers)
									.sslOptions(this.prepareSSLOptionsMap())
									.body(xmlBody)
									.authenticationProvider(new BasicAuthentication(
											(String) this.applicationAttributes.get("user"),
											(String) this.applicationAttributes.get("password")))
									.attributeMapping(this.getAttribuetMappingForRequestDetails())
									.build();
		return endPoint;
	}
	
	private Map<String, String> getAttribuetMappingForUserAccess(){
		Map<String, String> attributeMapping = new HashMap<String, String>();
        attributeMapping.put("msgType", "//MsgReturn/MsgType");
        attributeMapping.put("msgStatement", "//MsgReturn/MsgStatement");
        attributeMapping.put("msgNo", "//MsgReturn/MsgNo");
        // reqNo is read from anywhere in the response, not under MsgReturn.
        attributeMapping.put("reqNo", "//RequestNo");
        return attributeMapping;
	}
	
	private Map<String, String> getAttribuetMappingForRequestDetails(){
		Map<String, String> attributeMapping = new HashMap<String, String>();
        attributeMapping.put("msgType", "//MsgReturn/MsgType");
        attributeMapping.put("msgStatement", "//MsgReturn/MsgStatement");
        attributeMapping.put("msgNo", "//MsgReturn/MsgNo");
        attributeMapping.put("reqStatus", "//RequestDetails/RequestStatus");
		// item[1] takes only the first user listed in the request details.
		attributeMapping.put("User ID", "//RequestDetails/UserInfo/item[1]/Userid");
		return attributeMapping;
	}

	/**
	 * A new mediator is opened for each call and closed by try-with-resources when the call
	 * returns or throws.
	 */
	public List<Resource> executeEndPoint(EndpointConfig endPoint) throws CloneNotSupportedException {
		try (ExecutionMediator execMediator = new ExecutionMediator(applicationAttributes )) {
			return execMediator.processEndpoint(endPoint, null, null);
		}
	}
	
	/**
	 * The caller supplies the search body; under the //RolesList/item root, each role entry is
	 * read with the relative paths from getAttributeMapping.
	 */
	public EndpointConfig createEndpointForRoleAggregation(String body) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml");
		headers.put("Accept-language", this.getLanguage());
		
		EndpointConfig endPoint = new EndpointConfigBuilder("SAPGRCGroup Aggregation", "Group Aggregation")
									.httpMethod(HTTP_METHOD.POST)
									.url((String) this.applicationAttributes.get("grc_search_roles"))
									.headers(headers)
									.sslOptions(this.prepareSSLOptionsMap())
									.body(body)
									.authenticationProvider(new BasicAuthentication(
											(String) this.applicationAttributes.get("user"),
											(String) this.applicationAttributes.get("password")))
									.attributeMapping(this.getAttributeMapping())
									.rootPath("//RolesList/item")
									.build();
		return endPoint;
	}
	
	public EndpointConfig createEndpointForRoleDetails(String landscape, String rolename) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml");
		headers.put("Accept-language", this.getLanguage());
		
		// Create request body after injecting values into template
		MessageFormat form = new MessageFormat("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/><soapenv:Body><urn:GracIdmRoleDetails> <Landscape>{0}</Landscape> <ObjectName>{1}</ObjectName></urn:GracIdmRoleDetails></soapenv:Body> </soapenv:Envelope>");
		// Both values are XML-escaped before substitution, so "R&D" is sent as "R&amp;D" and
		// cannot break the envelope.
		String format = form.format(new String[]{StringEscapeUtils.escapeXml(landscape), StringEscapeUtils.escapeXml(rolename)});
		
		EndpointConfig endPoint = new EndpointConfigBuilder("SAPGRCGroup Aggregation", "Group Aggregation")
									.httpMethod(HTTP_METHOD.POST)
									.url((String) this.applicationAttributes.get(SAPGRCConnectorConstants.GRC_APP_ROLE_DETAILS_URL))
									.headers(headers)
									.sslOptions(this.prepareSSLOptionsMap())
									.body(format)
									.authenticationProvider(new BasicAuthentication(
											(String) this.applicationAttributes.get("user"),
											(String) this.applicationAttributes.get("password")))
									.attributeMapping(this.getAttributeMappingForRoleDetails())
									.rootPath("//ObjectAttributes")
									.build();
		return endPoint;
	}
	
	public EndpointConfig createEndpointForSingleRoleDetails(String roleName, String system) {
		
		// A null system becomes "", because escapeXml(null) returns null and MessageFormat would
		// then write the text "null" into the System element.
		if(Util.isNullOrEmpty(system))
			system="";
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml");
		headers.put("Accept-language", this.getLanguage());
		
		// Create request body after injecting values into template
		MessageFormat form = new MessageFormat("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/><soapenv:Body><urn:GracIdmRoleSearchServices><RoleName>{0}</RoleName><System>{1}</System></urn:GracIdmRoleSearchServices></soapenv:Body> </soapenv:Envelope>");
		String format = form.format(new String[]{StringEscapeUtils.escapeXml(roleName), StringEscapeUtils.escapeXml(system)});
		// Uses the same URL, root path and mapping as role aggregation, so a lookup of a single
		// role returns resources in the same shape.
		EndpointConfig endPoint = new EndpointConfigBuilder("SAPGRCGet Object-Group", "Get Object-Group")
									.httpMethod(HTTP_METHOD.POST)
									.url((String) this.applicationAttributes.get("grc_search_roles"))
									.headers(headers)
									.sslOptions(this.prepareSSLOptionsMap())
									.body(format)
									.authenticationProvider(new BasicAuthentication(
											(String) this.applicationAttributes.get("user"),
											(String) this.applicationAttributes.get("password")))
									.attributeMapping(this.getAttributeMapping())
									.rootPath("//RolesList/item")
									.build();
		return endPoint;
		
	}
	
	/**
	 * "Role Name" and "Landscape" are the keys getAdditionalRoleAttrs reads from roleMap, so
	 * renaming them here breaks the role details lookup.
	 */
	private Map<String, String> getAttributeMapping(){
		Map<String, String> attributeMapping = new HashMap<String, String>();
        attributeMapping.put("Role Name", "RoleName");
        attributeMapping.put("System", "System");
        attributeMapping.put("Role Type", "RoleType");
        attributeMapping.put("Role Type Desc", "RoleTypeDesc");
        attributeMapping.put("Role Desc", "RoleDesc");
        attributeMapping.put("Landscape", "Landscape");
        attributeMapping.put("Role Owner", "RoleOwner");
        
        return attributeMapping;
	}
	
	/**
	 * The keys match the three schema attribute names checked in getAdditionalRoleAttrs; "Role
	 * Status" is read from the ObjectStatus element.
	 */
	private Map<String, String> getAttributeMappingForRoleDetails(){
		Map<String, String> attributeMapping = new HashMap<String, String>();
		attributeMapping.put("Business Process", "BusinessProcess");
        attributeMapping.put("Sub Process", "SubProcess");
        attributeMapping.put("Role Status", "ObjectStatus");
        
        return attributeMapping;
	}

	// Fetches role details only when the group schema defines one of the detail attributes
	public List<Resource> getAdditionalRoleAttrs(Map<String, Object> roleMap) throws CloneNotSupportedException {
		// Stays null when the schema defines none of the detail attributes, so callers must tell
		// null apart from an empty result.
		List<Resource> list = null;
		if(groupSchema.getAttributeDefinition("Business Process") != null ||
				groupSchema.getAttributeDefinition("Sub Process") != null||
			groupSchema.getAttributeDefinition("Role Status") != null){
			
			String rolename = (String) roleMap.get("Role Name");
			
			// If either value is missing it comes through as null and is sent as the text "null",
			// for the same reason described for createEndpointForSingleRoleDetails.
			String landscape = (String) roleMap.get("Landscape");
			
			EndpointConfig endPoint = createEndpointForRoleDetails(landscape,rolename);
			
			list = executeEndPoint(endPoint);
		}
		return list;
		
	}
	
}
