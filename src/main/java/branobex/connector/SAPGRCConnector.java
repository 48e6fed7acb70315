/*
 * Implements an identity-platform connector for SAP GRC over Axis2 SOAP stubs, and it runs in one
 * of two modes. When Util.isIdentityNow() is true or integrationMode equals "Access Management"
 * (case-insensitive), reads, provisioning and connection tests go to a SAPGRCConnectorService that
 * is created lazily and then kept in a field. In any other mode only testConfiguration works:
 * testRiskManagement checks the application attributes, builds an authenticated stub per
 * configured URL through prepareHeader, and sends each service a request filled with empty values.
 * Each probe failure goes to errorHandler. A 401 stops the test at once, while other failures set
 * isExceptionOccurred, and one combined exception is thrown after all probes have run.
 */
package branobex.connector;

import connector.common.Util;
import connector.common.axis2.Axis2ConfigurationContextFactory;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.Untraced;
import connector.common.reflection.LibraryVersionDetector;

import functions.rfc.sap.document.sap_com.Char1;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ellanor.functions.soap.sap.document.sap_com.GRAC_AUDIT_LOGS_WSStub;
import ellanor.functions.soap.sap.document.sap_com.GRAC_REQUEST_DETAILS_WSStub;
import ellanor.functions.soap.sap.document.sap_com.GRAC_USER_ACCES_WSStub;
import ellanor.functions.soap.sap.document.sap_com.GracIdmInboundAuditLogs;
import ellanor.functions.soap.sap.document.sap_com.GracIdmReqDetailsServices;
import ellanor.functions.soap.sap.document.sap_com.GracIdmRiskWoutNoServices;
import ellanor.functions.soap.sap.document.sap_com.GracIdmUsrAccsReqServices;
import ellanor.functions.soap.sap.document.sap_com.GracIdmUsrAccsReqServicesExceptionException;
import ellanor.functions.soap.sap.document.sap_com.GracSSimobjLst;
import ellanor.functions.soap.sap.document.sap_com.GracSWsAddlAttrib;
import ellanor.functions.soap.sap.document.sap_com.GracSWsApiConnectorLst;
import ellanor.functions.soap.sap.document.sap_com.GracSWsApiObjidLst;
import ellanor.functions.soap.sap.document.sap_com.GracSWsApiUserInfo;
import ellanor.functions.soap.sap.document.sap_com.GracSWsOrgRule;
import ellanor.functions.soap.sap.document.sap_com.GracSWsOrgVal;
import ellanor.functions.soap.sap.document.sap_com.GracSWsReportType;
import ellanor.functions.soap.sap.document.sap_com.GracSWsReqhdr;
import ellanor.functions.soap.sap.document.sap_com.GracSWsRiskId;
import ellanor.functions.soap.sap.document.sap_com.GracSWsSimulation;
import ellanor.functions.soap.sap.document.sap_com.GracSWsUaIpCustfldVal;
import ellanor.functions.soap.sap.document.sap_com.GracSWsUaIpPrameterList;
import ellanor.functions.soap.sap.document.sap_com.GracSWsUaIpReqlineitem;
import ellanor.functions.soap.sap.document.sap_com.GracSWsUaIpUserGroup;
import ellanor.functions.soap.sap.document.sap_com.GracTSimobjLst;
import ellanor.functions.soap.sap.document.sap_com.GracTWsAddlAttrib;
import ellanor.functions.soap.sap.document.sap_com.GracTWsApiConnectorLst;
import ellanor.functions.soap.sap.document.sap_com.GracTWsApiObjidLst;
import ellanor.functions.soap.sap.document.sap_com.GracTWsOrgRule;
import ellanor.functions.soap.sap.document.sap_com.GracTWsOrgVal;
import ellanor.functions.soap.sap.document.sap_com.GracTWsReportType;
import ellanor.functions.soap.sap.document.sap_com.GracTWsRiskId;
import ellanor.functions.soap.sap.document.sap_com.GracTWsSimulation;
import ellanor.functions.soap.sap.document.sap_com.GracTWsUaIpCustfldVal;
import ellanor.functions.soap.sap.document.sap_com.GracTWsUaIpPrameterList;
import ellanor.functions.soap.sap.document.sap_com.GracTWsUaIpReqlineitem;
import ellanor.functions.soap.sap.document.sap_com.GracTWsUaIpUserGroup;
import ellanor.functions.soap.sap.document.sap_com.GracTWsUserInfo;
import ellanor.functions.soap.sap.document.sap_com.ServiceStub;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Stub;
import org.apache.axis2.transport.http.impl.httpclient4.HttpTransportPropertiesImpl;

import branobex.common.IdentityIQBridgeUtil;
import branobex.connector.sapgrc.service.ISAPGRCExceptionHandlerService;
import branobex.connector.sapgrc.service.SAPGRCConnectorService;
import branobex.connector.sapgrc.service.SAPGRCExceptionHandlerService;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;

/**
 * Exposes the GRC services through the AbstractConnector operations. Most operations first call
 * Util.isIdentityNow() and test integrationMode to decide whether to delegate or to throw
 * UnsupportedOperationException.
 */
public class SAPGRCConnector extends AbstractConnector {

	/**
	 * One static logger is shared by all instances, because the static prepareHeader and
	 * prepareAuthentiction methods also write to it.
	 */
	private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCConnector.class);

	/**
	 * These are the keys of the header map that prepareHeader reads. The URL must be a String and
	 * the timeout an Integer in milliseconds, because prepareHeader casts both values directly.
	 */
	public static final String HEADER_WEB_SERVICE_URL = "url";
	public static final String HEADER_USER_NAME = "username";
	public static final String HEADER_PASSWORD = "password";
	public static final String HEADER_TIMEOUT = "responseTimeout";

	/**
	 * These are the application attribute names read through getStringAttribute, or through
	 * getEncryptedAttribute for the password, when the risk management test runs.
	 */
	private static final String GRC_APP_GRC_USER_ID = "grc_user_id";
	private static final String GRC_APP_GRC_PASSWORD = "grc_password";
	private static final String GRC_APP_USER_ACCESS_URL = "grc_user_access_url";
	private static final String GRC_APP_REQUEST_DETAIL_URL = "grc_request_detail_url";
	private static final String GRC_APP_AUDIT_LOG_URL = "grc_audit_log_url";
	private static final String GRC_APP_CONNECTION_TIMEOUT = "grc_connection_timeout";
	private static final String GRC_APP_REQUEST_INITIATION_SYSTEM = "grc_request_initiation_system";
	private static final String GRC_APP_RISK_ANALYSIS_URL = "grc_risk_analysis_url";
	private static final String GRC_APP_SEARCH_ROLES = "grc_search_roles";
	private static final String GRC_APP_ROLE_DETAILS = "grc_role_details";
	// Exception types
	public static final String ERROR_UNAUTHORIZED = "401";
	public static final String ERROR_AUTH_MISSING = "Authorization missing";

	/**
	 * This default of 60000 ms is the fallback in getTimeout. DEFAULT_CONNECTION_TIMEOUT is given
	 * in minutes, so its value "1" maps to the same 60000 ms.
	 */
	public static final int TIMEOUT_IN_MILLISECONDS = 60 * 1000;
	public static final String DEFAULT_CONNECTION_TIMEOUT = "1";
	/**
	 * Code values placed in the risk analysis probe: USR is the request object type and ROL is the
	 * simulation object type. Every other field gets EMPTY.
	 */
	public static final String USR = "USR";
	public static final String ROL = "ROL";
	public static final String EMPTY = "";
	/**
	 * Field labels passed to inputValidator, so an error message names the setting the way a user
	 * sees it. The three URL labels are also the display names in getDefaultAttributes.
	 */
	public static final String APPL_USER_NAME = "Username";
	public static final String APPL_USER_ACCESS_URL = "User Access";
	public static final String APPL_REQUEST_DETAILS_URL = "Request Details";
	public static final String APPL_AUDIT_LOG_URL = "Audit Log";
	public static final String APPL_REQUEST_INITIATION_SYSTEM = "Request Initiation System";
	public static final String APPL_RISK_ANALYSIS_URL = "Risk Analysis";
	/**
	 * Attribute key for the client language. getDefaultAttributes offers it with "EN" as the final
	 * constructor argument.
	 */
	public static final String CONFIG_LANG = "clientLanguage";

	/**
	 * Set only by errorHandler, for failures that are not 401 failures. This lets
	 * testRiskManagement try every service and throw once at the end.
	 */
	private boolean isExceptionOccurred;
	/**
	 * Filled either by setGRCConnectorService or lazily by the first access-management operation
	 * to need it. After that, every operation reuses the same instance, whichever constructor
	 * built it.
	 */
	private SAPGRCConnectorService grcConnService;	
	/**
	 * Receives exceptions from the access-management paths of testConfiguration and getObject,
	 * together with the operation type that applies.
	 */
	private ISAPGRCExceptionHandlerService sapGRCExceptionHandler;
	/**
	 * Read once in the constructor. Each mode check in this class compares this cached value, not
	 * the live application attribute.
	 */
	String integrationMode;

	// Initialize operation type for exception handler
	private ISAPGRCExceptionHandlerService.ExceptionOperationTypes _currOpType;

	/**
	 * The operation type starts as TESTCONNECTION, and that is the only type testConfiguration
	 * passes to the exception handler.
	 */
	public SAPGRCConnector(Application app) throws ConnectorException {
		super(app);
		_currOpType = ISAPGRCExceptionHandlerService.ExceptionOperationTypes.TESTCONNECTION;
		this.sapGRCExceptionHandler = new SAPGRCExceptionHandlerService();
		integrationMode = getStringAttribute("integrationMode");
	}

	/**
	 * Returns a new list on each call, holding only the two feature flags NO_RANDOM_ACCESS and
	 * NO_AGGREGATION.
	 */
	@Override
	public List<Application.Feature> getSupportedFeatures() {

		List<Application.Feature> features = new ArrayList<Application.Feature>();
		features.add(Application.Feature.NO_RANDOM_ACCESS);
		features.add(Application.Feature.NO_AGGREGATION);
		return features;
	}

	/**
	 * The user access and request details URLs are always required. Search roles, role details and
	 * client language are optional unless integrationMode is "Access Management". For example,
	 * "access management" also matches, because the comparison ignores case.
	 */
	@Override
	public List<AttributeDefinition> getDefaultAttributes() {
		List<AttributeDefinition> config = new ArrayList<AttributeDefinition>();

		config.add(new AttributeDefinition(GRC_APP_USER_ACCESS_URL, "string", APPL_USER_ACCESS_URL, true,
				"https://<SAP GRC Host Name>/sap/bc/srt/rfc/sap/grac_user_acces_ws<WebService Binding URL>"));

		config.add(new AttributeDefinition(GRC_APP_REQUEST_DETAIL_URL, "string", APPL_REQUEST_DETAILS_URL, true,
				"https://<SAP GRC Host Name>/sap/bc/srt/rfc/sap/grac_request_details_ws<WebService Binding URL>"));

		AttributeDefinition searchRoles = new AttributeDefinition(GRC_APP_SEARCH_ROLES, "string", "Search Roles", false,
				"https://<SAP GRC Host Name>/sap/bc/srt/rfc/sap//GRAC_SEARCH_ROLES_WS<WebService Binding URL>");

		AttributeDefinition roleDetails = new AttributeDefinition(GRC_APP_ROLE_DETAILS, "string", "Role Details", false,
				"https://<SAP GRC Host Name>/sap/bc/srt/rfc/sap//GRAC_ROLE_DETAILS_WS<WebService Binding URL>");

		AttributeDefinition clientLangugae = new AttributeDefinition(CONFIG_LANG, "string", "Client Language", false, "EN");

		// Unlike the operation methods, this check looks only at integrationMode and not at
		// Util.isIdentityNow().
		if ("Access Management".equalsIgnoreCase(integrationMode)) {
			searchRoles.setRequired(true);
			roleDetails.setRequired(true);
			clientLangugae.setRequired(true);
		}
		config.add(searchRoles);
		config.add(roleDetails);
		config.add(clientLangugae);

		return config;
	}

	/**
	 * When a service is injected here before any operation runs, each of the later null checks is
	 * skipped and the injected instance is used.
	 */
	public void setGRCConnectorService(SAPGRCConnectorService grcConnService) {
		this.grcConnService = grcConnService;
	}

	/**
	 * Test the connection to webservices
	 */
	@Override
	public void testConfiguration() throws ConnectorException {
		// Access-management mode delegates the connection test to the service. Every other mode
		// runs the SOAP probes in testRiskManagement.
		if (Util.isIdentityNow() || "Access Management".equalsIgnoreCase(integrationMode)) {
			// AccessManagement mode
			try {
				// Lazily creates the service, which is then kept for the later operations on this
				// connector.
				if (null == grcConnService) {
					grcConnService = new SAPGRCConnectorService(getApplication(), this.getConnectorServices());
				}
				grcConnService.testAccessManagement();
			} catch (Exception e) {
				// Any exception is handed to the handler, including a failure while constructing
				// the service, with null as the second argument and the TESTCONNECTION operation
				// type.
				sapGRCExceptionHandler.handleException(e,null,_currOpType);
			}
		}else {
			//Risk management mode
			testRiskManagement();
		}
		
	
	}

	/**
	 * Test risk management connection
	 */
	public void testRiskManagement() throws ConnectorException {
		// Validate the user credentials
		String username = getStringAttribute(GRC_APP_GRC_USER_ID);
		// The username is checked first, so a missing username fails before the password is
		// decrypted or read.
		inputValidator(APPL_USER_NAME, username);

		String password = null;
		try {
			// The password is stored encrypted. A GeneralException from decryption is wrapped in a
			// ConnectorException that carries the original message.
			password = getEncryptedAttribute(GRC_APP_GRC_PASSWORD);
		} catch (GeneralException e) {
			log.error(() -> "Could not fetch password. " + e.getMessage(), e);
			throw new ConnectorException("Could not fetch password. " + e.getMessage(), e);
		}

		// A password that is null or an empty string stops the test before any stub is built.
		if (Util.isNullOrEmpty(password)) {
			log.error(() -> "Password can not be blank.");
			throw new ConnectorException("Password can not be blank.");
		}

		// Validate the respective URLs
		String user_access_url = getStringAttribute(GRC_APP_USER_ACCESS_URL);
		// The user access URL, request details URL and request initiation system must all be
		// present. The request initiation system is only checked for presence; the probes send
		// EMPTY in its place.
		inputValidator(APPL_USER_ACCESS_URL, user_access_url);
		String request_details_url = getStringAttribute(GRC_APP_REQUEST_DETAIL_URL);
		inputValidator(APPL_REQUEST_DETAILS_URL, request_details_url);
		String request_initiation_system = getStringAttribute(GRC_APP_REQUEST_INITIATION_SYSTEM);
		inputValidator(APPL_REQUEST_INITIATION_SYSTEM, request_initiation_system);

		// Get timeout value, default value: 1 minute.
		String timeout = getStringAttribute(GRC_APP_CONNECTION_TIMEOUT);
		// A missing timeout attribute becomes "1", meaning one minute.
		if (Util.isNullOrEmpty(timeout)) {
			timeout = DEFAULT_CONNECTION_TIMEOUT;
		}
		// Converts minutes to milliseconds. "5" becomes 300000, while "0", "-2" or "abc" all fall
		// back to 60000.
		int milliseconds = getTimeout(timeout);
		// The audit log URL is not validated; when it is blank the audit log probe below is
		// skipped.
		String audit_log_url = getStringAttribute(GRC_APP_AUDIT_LOG_URL);

		String risk_analysis_url = getStringAttribute(GRC_APP_RISK_ANALYSIS_URL);
		// The risk analysis URL is required in this mode, so a blank value stops the test here,
		// before any stub is built.
		inputValidator(APPL_RISK_ANALYSIS_URL, risk_analysis_url);

		// Prepare header for user access request webservice
		Map<String, Object> headerInfo = new HashMap<>();
		// One map is reused for every stub. Only the URL entry is replaced before each
		// prepareHeader call, so all services share the same credentials and timeout.
		headerInfo.put(HEADER_USER_NAME, username);
		headerInfo.put(HEADER_PASSWORD, password);
		headerInfo.put(HEADER_TIMEOUT, milliseconds);
		headerInfo.put(HEADER_WEB_SERVICE_URL, user_access_url);
		// prepareHeader returns an instance of the class it is given, so the cast matches. An
		// AxisFault while the stub is built surfaces here as a ConnectorException and ends the
		// test before any probe runs.
		GRAC_USER_ACCES_WSStub userAccessRequestServiceStub = (GRAC_USER_ACCES_WSStub) prepareHeader(GRAC_USER_ACCES_WSStub.class, headerInfo);

		// Prepare header for request details webservice
		headerInfo.put(HEADER_WEB_SERVICE_URL, request_details_url);
		// Both required stubs are built before either service is called, so a stub setup failure
		// on either URL stops the test before any request is sent.
		GRAC_REQUEST_DETAILS_WSStub requestDetailsServiceStub = (GRAC_REQUEST_DETAILS_WSStub) prepareHeader(GRAC_REQUEST_DETAILS_WSStub.class, headerInfo);

		// Add try to see if all webservice are up and running
		log.debug(() -> "Testing the connection to User Access Web Service.");
		// The request holds one list entry per table and empty strings throughout. It only checks
		// that the endpoint accepts an authenticated call.
		GracIdmUsrAccsReqServices userReq = new GracIdmUsrAccsReqServices();
		prepareUserAccessWebService(userReq);

		// Both the remote failure and the service's own exception go to errorHandler. A 401 aborts
		// the test, and any other failure is recorded so the request details probe still runs.
		try {
			userAccessRequestServiceStub.gracIdmUsrAccsReqServices(userReq);
			log.debug(() -> "Connection to User Access Request Web Service is Successful.");
		} catch (RemoteException e) {
			log.debug(() -> "Connection to User Access Request Web Service is failed.");
			errorHandler(e, user_access_url);
		} catch (GracIdmUsrAccsReqServicesExceptionException e) {
			log.debug(() -> "Connection to User Access Request Web Service is failed.");
			errorHandler(e, user_access_url);
		}

		// Prepare the parameters for request details web service
		log.debug(() -> "Testing the connection to Request Details Web Service.");
		GracIdmReqDetailsServices requestDetailsService;
		requestDetailsService = new GracIdmReqDetailsServices();
		// The language and request number are empty wrappers, not null values.
		requestDetailsService.setLanguage(getGracString(EMPTY));
		requestDetailsService.setRequestNumber(getGracString(EMPTY));
		try {
			// Only RemoteException is caught here. Any other runtime failure propagates out of the
			// test immediately.
			requestDetailsServiceStub.gracIdmReqDetailsServices(requestDetailsService);
			log.debug(() -> "Connection to Request Details Web Service is Successful.");
		} catch (RemoteException e) {
			log.debug(() -> "Connection to Request Details Web Service is failed.");
			errorHandler(e, request_details_url);
		}

		// Audit Log URL is optional
		if (Util.isNotNullOrEmpty(audit_log_url)) {

			// Prepare header for Audit log web service
			log.debug(() -> "Testing the connection to Audit Logs Web Service.");
			// The audit log stub is built only when its URL is set, and only the URL entry of the
			// shared map changes for it.
			headerInfo.put(HEADER_WEB_SERVICE_URL, audit_log_url);
			GRAC_AUDIT_LOGS_WSStub auditLogServiceStub = (GRAC_AUDIT_LOGS_WSStub) prepareHeader(GRAC_AUDIT_LOGS_WSStub.class, headerInfo);
			GracIdmInboundAuditLogs gracIdmInboundAuditLogs = new GracIdmInboundAuditLogs();
			gracIdmInboundAuditLogs.setRequestNumber(getGracString(EMPTY));
			try {
				auditLogServiceStub.gracIdmInboundAuditLogs(gracIdmInboundAuditLogs);
				log.debug(() -> "Connection to Audit Logs Web Service is Successful.");
			} catch (RemoteException e) {
				log.debug(() -> "Connection to Audit Logs Web Service is failed.");
				errorHandler(e, audit_log_url);
			}

		}
		// Unlike the earlier probes, this one catches every Exception. Any failure of the risk
		// call therefore goes through the 401 check in errorHandler.
		if (Util.isNotNullOrEmpty(risk_analysis_url)) {

			// Prepare header for Access Risk Analysis web service
			log.debug(() -> "Testing the connection to Access Risk Analysis Web Service.");
			headerInfo.put(HEADER_WEB_SERVICE_URL, risk_analysis_url);
			// Built from the same map as the earlier stubs, with only the URL entry replaced.
			ServiceStub riskAnalysisServiceStub = (ServiceStub) prepareHeader(ServiceStub.class, headerInfo);
			GracIdmRiskWoutNoServices gracIdmRiskWoutNoServices = new GracIdmRiskWoutNoServices();
			prepareRiskWebService(gracIdmRiskWoutNoServices);
			try {
				riskAnalysisServiceStub.gracIdmRiskWoutNoServices(gracIdmRiskWoutNoServices);
				log.debug(() -> "Connection to Access Risk Analysis Web Service is Successful.");
			} catch (Exception e) {
				log.debug(() -> "Connection to Access Risk Analysis Web Service is failed.");
				errorHandler(e, risk_analysis_url);
			}

		}

		// Raise the exception
		if (isExceptionOccurred) {
			// Reached only when at least one probe failed without a 401. The message is generic,
			// and the cause of each failure is in the debug log written by errorHandler.
			throw new ConnectorException(
					"Connection to one or more web service URL is failed. The issue might be related to network connection or service account permissions. Please check the logs for more details.");
		}
	}

	/**
	 * Prepare the risk analysis SOAP call
	 * 
	 * @param gracIdmRiskWoutNoServices
	 */
	private void prepareRiskWebService(GracIdmRiskWoutNoServices gracIdmRiskWoutNoServices) {
		// Fills the risk analysis request with empty wrappers. USR is the object type, and the
		// simulation entry uses ROL as its object type.
		gracIdmRiskWoutNoServices.setLanguage(getGracString(EMPTY));

		// GRAC_T_WS_ADDLATTRIB additionalAttribute
		GracTWsAddlAttrib addlAttribList = new GracTWsAddlAttrib();
		GracSWsAddlAttrib addlAttribItem = new GracSWsAddlAttrib();
		addlAttribItem.setAddlAttrib(getGracString(EMPTY));
		addlAttribList.addItem(addlAttribItem);

		gracIdmRiskWoutNoServices.setApplicationType(getGracString(EMPTY));
		gracIdmRiskWoutNoServices.setBusinessProc(getGracString(EMPTY));
		gracIdmRiskWoutNoServices.setHitCount(getIntAttribute(EMPTY));
		gracIdmRiskWoutNoServices.setReportFormat(getGracString(EMPTY));
		gracIdmRiskWoutNoServices.setRiskLevel(getGracString(EMPTY));
		gracIdmRiskWoutNoServices.setRoleType(getGracString(EMPTY));
		gracIdmRiskWoutNoServices.setRuleId(getGracString(EMPTY));
		gracIdmRiskWoutNoServices.setRuleSetId(getGracString(EMPTY));
		gracIdmRiskWoutNoServices.setSimulationRiskOnly(getGracChar(EMPTY));

		gracIdmRiskWoutNoServices.setUserGroup(getGracString(EMPTY));
		gracIdmRiskWoutNoServices.setUserType(getGracString(EMPTY));
		// USR is the only non-empty value at the top level of this request.
		gracIdmRiskWoutNoServices.setObjectType(getGracString(USR));
		gracIdmRiskWoutNoServices.setOrgLevel(getGracString(EMPTY));

		// GRAC_T_WS_API_CONNECTOR_LST connectorID
		GracTWsApiConnectorLst connectorList = new GracTWsApiConnectorLst();
		GracSWsApiConnectorLst connectorItem = new GracSWsApiConnectorLst();
		connectorItem.setConnector(getGracString(EMPTY));
		connectorList.addItem(connectorItem);
		// The connector ID list holds a single item whose connector string is empty.
		gracIdmRiskWoutNoServices.setConnectorId(connectorList);

		// GRAC_T_WS_API_OBJID_LST objectID
		GracTWsApiObjidLst objectIdList = new GracTWsApiObjidLst();
		GracSWsApiObjidLst objectIdItem = new GracSWsApiObjidLst();
		objectIdItem.setObjid(getGracString(EMPTY));
		objectIdList.addItem(objectIdItem);
		// The object ID list is built the same way: one item with an empty objid.
		gracIdmRiskWoutNoServices.setObjectId(objectIdList);

		// GRAC_T_WS_ORG_RULE_LST orgrules
		GracTWsOrgRule orgRuleList = new GracTWsOrgRule();
		GracSWsOrgRule orgRuleItem = new GracSWsOrgRule();
		orgRuleItem.setOrgRule(getGracString(EMPTY));
		orgRuleList.addItem(orgRuleItem);

		// GRAC_T_WS_ORG_VAL_LST orgvalues
		GracTWsOrgVal orgValList = new GracTWsOrgVal();
		GracSWsOrgVal orgValItem = new GracSWsOrgVal();
		orgValItem.setOrgVal(getGracString(EMPTY));
		orgValList.addItem(orgValItem);

		// GRAC_T_WS_REPORT_TYPE_LST reportTypes
		GracTWsReportType reportTypeList = new GracTWsReportType();
		GracSWsReportType reportTypeItem = new GracSWsReportType();
		reportTypeItem.setReportType(getGracString(EMPTY));
		reportTypeList.addItem(reportTypeItem);

		// GRAC_T_WS_RISKID_LST riskIds
		GracTWsRiskId riskIdList = new GracTWsRiskId();
		GracSWsRiskId riskIdItem = new GracSWsRiskId();
		riskIdItem.setRiskId(getGracString(EMPTY));
		riskIdList.addItem(riskIdItem);

		// GRAC_T_WS_SIMULATION_LST simulment
		GracTWsSimulation simulationList = new GracTWsSimulation();
		GracSWsSimulation simulationItem = new GracSWsSimulation();

		// GRAC_S_WS_SIMULATION simulmentItem
		simulationItem.setConnector(getGracString(EMPTY));
		// The simulation entry carries ROL as its object type, with an empty connector and an
		// empty exclude flag.
		simulationItem.setSimuobtype(getGracString(ROL));
		simulationItem.setExcludesimu(getGracChar(EMPTY));

		// GRAC_T_SIMOBJ_LST simuObjects
		GracTSimobjLst simulationObjectIdList = new GracTSimobjLst();
		GracSSimobjLst simulationObjectIdItem = new GracSSimobjLst();
		simulationObjectIdItem.setSimuobjid(getGracString(EMPTY));
		simulationObjectIdList.addItem(simulationObjectIdItem);

		// Nests the lists: the object ID list goes into the simulation item, the item into the
		// simulation list, and that list into the request.
		simulationItem.setSimuobjidLst(simulationObjectIdList);
		simulationList.addItem(simulationItem);
		gracIdmRiskWoutNoServices.setSimulation(simulationList);

	}

	/**
	 * Get GRAC_CHAR1 for empty value
	 *
	 * @param javaString
	 *            property of vo
	 * @return functions.rfc.sap.document.sap_com.Char1
	 */
	private Char1 getGracChar(String javaString) {
		// Wraps the Java string in the Char1 type from the RFC package. No length check is made
		// here, whatever the field's one-character name suggests.
		Char1 gracChar = new Char1();
		gracChar.setChar1(javaString);
		return gracChar;
	}

	/**
	 * Timeout in minutes, convert into milliseconds
	 *
	 * @param timeout
	 *            value
	 * @return timeout in milliseconds
	 */
	private int getTimeout(String timeout) {
		// Default timeout value
		int conectionTimeout = TIMEOUT_IN_MILLISECONDS;
		// If the timeout value is valid or not a number assign default connection
		// timeout

		if (Util.isNotNullOrEmpty(timeout) && Util.isInt(timeout)) {
			// Parsing runs only after the null, empty and Util.isInt checks. A parse failure is
			// logged as a warning and keeps the 60000 default.
			try {
				int timeInMinutes = Integer.parseInt(timeout);
				// If timeInMinutes value is > 0 then get it in milliseconds
				if (timeInMinutes > 0) {
					// Zero and negative minutes keep the default. The product is computed in int,
					// so inputs above 35791 minutes wrap around, because no bound is checked.
					conectionTimeout = timeInMinutes * 60 * 1000;
				}
			} catch (Exception e) {
				log.warn(() -> ("Error while parsing the timeout, setting default timeout as 1 minute " + e.getMessage()),e);
			}
		}
		return conectionTimeout;
	}

	/**
	 * Method used to validate the user credential
	 *
	 * @param fieldName
	 *            the name of the field
	 * @param input
	 *            the value of the credentials
	 * @throws ConnectorException
	 *             will throw the errorMessage
	 */
	private void inputValidator(String fieldName, String input) throws ConnectorException {
		// Null or empty input throws a ConnectorException that names the field by its label, such
		// as "User Access".
		if (Util.isNullOrEmpty(input)) {
			log.error(() -> "Field '" + fieldName + "' is null, Please provide the valid input");
			throw new ConnectorException("Field '" + fieldName + "' should not be null, Please provide the valid value.");
		}
	}

	/**
	 * To handle the error messages
	 *
	 * @param e
	 *            the exception thrown
	 * @param url
	 *            the respective WSDL URL
	 * @throws ConnectorException
	 *             throw the constructed errorMessage
	 */
	private void errorHandler(Exception e, String url) throws ConnectorException {

		// A null message skips the 401 check and takes the recording branch.
		String errMsg = e.getMessage();
		// This is a substring test on the message. A message containing "HTTP 401" aborts the
		// whole test at once, and so does any message that contains the digits 401 anywhere.
		if (errMsg != null && errMsg.contains(ERROR_UNAUTHORIZED)) {
			log.error(() -> {
				return "Test Connection failed. Please provide correct authentication credentials. Exception occured for "
						+ url + " " + e;
			});
			throw new ConnectorException(
					"Test Connection failed. Please provide correct authentication credentials. Exception occured for "
							+ url);
		} else {
			// Recorded failures do not throw. They are logged at debug level, and
			// testRiskManagement raises one exception after all probes have run.
			this.isExceptionOccurred = true;
			log.debug(() -> {
				return "Test Connection failed. Reason: " + e;
			});
		}
	}

	/**
	 * Preparing the authentication for the webservice
	 * 
	 * @param url
	 * @param userid
	 * @param password
	 * @throws ConnectorException
	 */
	@Untraced
	private static Object prepareAuthentiction(String url, String userid, String password) throws ConnectorException {

		// Preparing client authentication for webService.
		List<String> authSchemes = new ArrayList<>();
		// Basic is the only authentication scheme offered.
		authSchemes.add("Basic");
		Object authenticator = null;
		try {
			// Obtains an Authenticator from the newer httpclient4 class when it is available,
			// otherwise from the older nested class. The check on the class name below decides how
			// its setters are called.
			authenticator = LibraryVersionDetector.getStaticNestedClass(
					"org.apache.axis2.transport.http.impl.httpclient4.HttpTransportPropertiesImpl$Authenticator",
					"org.apache.axis2.transport.http.HttpTransportProperties$Authenticator");
		} catch (ReflectiveOperationException e) {
			log.error(() -> "Exception in reflective operation. ", e);
			throw new ConnectorException(e);
		}

		// Compares the runtime class name with the newer class name, so the direct cast is used
		// only when that class is actually present.
		if (authenticator.getClass().getName().equalsIgnoreCase(
				"org.apache.axis2.transport.http.impl.httpclient4.HttpTransportPropertiesImpl$Authenticator")) {
			// Using latest libraries
			HttpTransportPropertiesImpl.Authenticator newBasicAuthenticator = (HttpTransportPropertiesImpl.Authenticator) authenticator;
			newBasicAuthenticator.setAuthSchemes(authSchemes);
			newBasicAuthenticator.setUsername(userid);
			newBasicAuthenticator.setPassword(password);
			// Preemptive authentication sends the credentials with the first request, without
			// waiting for a 401 challenge.
			newBasicAuthenticator.setPreemptiveAuthentication(true);
			return newBasicAuthenticator;
		} else {
			// Using the old libraries, whose Authenticator the build does not hold: the same setters, by reflection.
			try {
				// getMethod needs public methods with these exact parameter types, including the
				// primitive boolean.class for the preemptive flag. If any setter is missing, a
				// ConnectorException is thrown.
				authenticator.getClass().getMethod("setAuthSchemes", List.class).invoke(authenticator, authSchemes);
				authenticator.getClass().getMethod("setUsername", String.class).invoke(authenticator, userid);
				authenticator.getClass().getMethod("setPassword", String.class).invoke(authenticator, password);
				authenticator.getClass().getMethod("setPreemptiveAuthentication", boolean.class).invoke(authenticator, true);
			} catch (ReflectiveOperationException e) {
				log.error(() -> "Exception in reflective operation. ", e);
				throw new ConnectorException(e);
			}
			return authenticator;
		}

	}

	/**
	 * Builds one of four stub classes for the map's URL, attaches Basic authentication, disables
	 * chunking and applies one timeout value to every timeout option. Any other class causes a
	 * ConnectorException. The map must hold an Integer under responseTimeout, because the unboxing
	 * cast fails on a missing value.
	 */
	@Untraced
	public static Stub prepareHeader(Class<?> clazz, Map<String, Object> headerInfo)
			throws ConnectorException {

		// A null or empty map is rejected before any cast is made.
		if (Util.isEmpty(headerInfo)) {
			throw new ConnectorException(
					"Required parameters should be provided in order to prepare the request headers.");
		}

		// Remove the password before logging
		Map<String, Object> mapToLog = new HashMap<String, Object>(headerInfo);
		// The password is removed from a copy, so the caller's map keeps it for later stubs while
		// the debug log leaves it out.
		mapToLog.remove(HEADER_PASSWORD);
		log.debug(() -> "SAP GRC Credential map : " + mapToLog);

		String url = (String) headerInfo.get(HEADER_WEB_SERVICE_URL);
		String userid = (String) headerInfo.get(HEADER_USER_NAME);
		String password = (String) headerInfo.get(HEADER_PASSWORD);
		int timeout = (Integer) headerInfo.get(HEADER_TIMEOUT);

		Stub serviceStub = null;
		// The library path is passed to the Axis2 configuration context factory for each stub
		// created below.
		String libraryPath = IdentityIQBridgeUtil.getLibraryPath();
		try {
			// Dispatches on the exact Class object, so subclasses of these stubs are not accepted.
			if (clazz == GRAC_USER_ACCES_WSStub.class) {
				serviceStub = new GRAC_USER_ACCES_WSStub(
						Axis2ConfigurationContextFactory.getConfigurationContext(null, libraryPath), url);
			} else if (clazz == GRAC_REQUEST_DETAILS_WSStub.class) {
				serviceStub = new GRAC_REQUEST_DETAILS_WSStub(
						Axis2ConfigurationContextFactory.getConfigurationContext(null, libraryPath), url);
			} else if (clazz == GRAC_AUDIT_LOGS_WSStub.class) {
				serviceStub = new GRAC_AUDIT_LOGS_WSStub(
						Axis2ConfigurationContextFactory.getConfigurationContext(null, libraryPath), url);
			} else if (clazz == ServiceStub.class) {
				serviceStub = new ServiceStub(
						Axis2ConfigurationContextFactory.getConfigurationContext(null, libraryPath), url);
			} else {
				throw new ConnectorException("Could not intialize class " + clazz.getName());
			}

			// Set the authentication header
			serviceStub._getServiceClient().getOptions().setProperty("_NTLM_DIGEST_BASIC_AUTHENTICATION_",
					prepareAuthentiction(url, userid, password));
			// Turns off chunked transfer encoding for the stub's requests.
			serviceStub._getServiceClient().getOptions().setProperty("__CHUNKED__", "false");

			// Setting all timeout paramter to user input
			log.debug(() -> "Received Timeout : " + timeout);
			// The same millisecond value is used for the connection timeout, the socket read
			// timeout and the overall operation timeout. For example, one minute sets all three to
			// 60000.
			serviceStub._getServiceClient().getOptions().setProperty("CONNECTION_TIMEOUT", new Integer(timeout));
			serviceStub._getServiceClient().getOptions().setProperty("SO_TIMEOUT", new Integer(timeout));
			serviceStub._getServiceClient().getOptions().setTimeOutInMilliSeconds(timeout);
		} catch (AxisFault e) {
			log.error(() -> "Exception occurred while preparing request header: ", e);
			// Only AxisFault is translated here, and its message is appended to the new
			// exception's message.
			throw new ConnectorException("Exception occurred while preparing request header: " + e.getMessage(), e);
		}

		return serviceStub;

	}

	/**
	 * Prepare the RFC webservice SOAP request.
	 * 
	 * @param userReq
	 */
	private void prepareUserAccessWebService(GracIdmUsrAccsReqServices userReq) {
		// Builds the request header and every list with a single item whose fields are all empty
		// wrappers. The request only exercises the service.
		userReq.setLanguage(getGracString(EMPTY));
		// Building Request Header Data - GRAC_S_WS_REQHDR
		GracSWsReqhdr header = new GracSWsReqhdr();
		header.setReqtype(getGracString(EMPTY));
		header.setPriority(getGracString(EMPTY));
		header.setReqInitSystem(getGracString(EMPTY));
		header.setRequestorid(getGracString(EMPTY));
		header.setEmail(getGracString(EMPTY));
		header.setRequestReason(getGracString(EMPTY));
		header.setReqDueDate(getGracString(EMPTY));
		header.setFuncarea(getGracString(EMPTY));
		header.setBproc(getGracString(EMPTY));
		// The header is attached before the lists. Every list below has exactly one item.
		userReq.setRequestHeaderData(header);

		// Building Parameters GRAC_T_WS_UA_IP_PRAMETER_LIST
		GracTWsUaIpPrameterList parameterList = new GracTWsUaIpPrameterList();
		GracSWsUaIpPrameterList parameterItem = new GracSWsUaIpPrameterList();
		parameterItem.setParameter(getGracString(EMPTY));
		parameterItem.setParameterValue(getGracString(EMPTY));
		parameterItem.setParameterDesc(getGracString(EMPTY));
		parameterList.addItem(parameterItem);
		userReq.setParameter(parameterList);

		// Building Custom Fields - GRAC_T_WS_UA_IP_CUSTFLD_VAL
		GracTWsUaIpCustfldVal customValList = new GracTWsUaIpCustfldVal();
		GracSWsUaIpCustfldVal customValItem = new GracSWsUaIpCustfldVal();
		customValItem.setFieldname(getGracString(EMPTY));
		customValItem.setValue(getGracString(EMPTY));
		customValList.addItem(customValItem);
		userReq.setCustomFieldsVal(customValList);

		// Building User Groups - GRAC_T_WS_UA_IP_USER_GROUP
		GracTWsUaIpUserGroup userGroupList = new GracTWsUaIpUserGroup();
		GracSWsUaIpUserGroup userGroupItem = new GracSWsUaIpUserGroup();
		userGroupItem.setUserGroup(getGracString(EMPTY));
		userGroupItem.setUserGroupDesc(getGracString(EMPTY));
		userGroupList.addItem(userGroupItem);
		userReq.setUserGroup(userGroupList);

		// Building Requested Line Item - GRAC_T_WS_UA_IP_REQLINEITEM
		GracTWsUaIpReqlineitem lineItem = new GracTWsUaIpReqlineitem();
		GracSWsUaIpReqlineitem swLineItem = new GracSWsUaIpReqlineitem();
		swLineItem.setItemName(getGracString(EMPTY));
		swLineItem.setConnector(getGracString(EMPTY));
		swLineItem.setProvItemType(getGracString(EMPTY));
		swLineItem.setProvType(getGracString(EMPTY));
		swLineItem.setProvStatus(getGracString(EMPTY));
		swLineItem.setAssignmentType(getGracString(EMPTY));
		swLineItem.setProvAction(getGracString(EMPTY));
		swLineItem.setRoleType(getGracString(EMPTY));
		swLineItem.setValidFrom(getGracString(EMPTY));
		swLineItem.setValidTo(getGracString(EMPTY));
		swLineItem.setFfOwner(getGracString(EMPTY));
		swLineItem.setComments(getGracString(EMPTY));
		lineItem.addItem(swLineItem);
		// The requested line item list holds one item, with every provisioning field left empty.
		userReq.setRequestedLineItem(lineItem);

		// Building User Info - GRAC_T_WS_USER_INFO
		GracTWsUserInfo userInfo = new GracTWsUserInfo();
		GracSWsApiUserInfo swUserInfo = new GracSWsApiUserInfo();
		swUserInfo.setUserid(getGracString(EMPTY));
		swUserInfo.setFname(getGracString(EMPTY));
		swUserInfo.setLname(getGracString(EMPTY));
		swUserInfo.setEmail(getGracString(EMPTY));
		swUserInfo.setManager(getGracString(EMPTY));
		swUserInfo.setTitle(getGracString(EMPTY));
		swUserInfo.setSncName(getGracString(EMPTY));
		swUserInfo.setUnsecSnc(getGracString(EMPTY));
		swUserInfo.setAccno(getGracString(EMPTY));
		swUserInfo.setUserGroup(getGracString(EMPTY));
		swUserInfo.setValidFrom(getGracString(EMPTY));
		swUserInfo.setValidTo(getGracString(EMPTY));
		swUserInfo.setEmpposition(getGracString(EMPTY));
		swUserInfo.setEmpjob(getGracString(EMPTY));
		swUserInfo.setPersonnelno(getGracString(EMPTY));
		swUserInfo.setPersonnelarea(getGracString(EMPTY));
		swUserInfo.setCommMethod(getGracString(EMPTY));
		swUserInfo.setFax(getGracString(EMPTY));
		swUserInfo.setTelnumber(getGracString(EMPTY));
		swUserInfo.setDepartment(getGracString(EMPTY));
		swUserInfo.setCompany(getGracString(EMPTY));
		swUserInfo.setLocation(getGracString(EMPTY));
		swUserInfo.setCostcenter(getGracString(EMPTY));
		swUserInfo.setPrinter(getGracString(EMPTY));
		swUserInfo.setPrinter(getGracString(EMPTY));
		swUserInfo.setOrgunit(getGracString(EMPTY));
		swUserInfo.setEmptype(getGracString(EMPTY));
		swUserInfo.setManagerEmail(getGracString(EMPTY));
		swUserInfo.setManagerFirstname(getGracString(EMPTY));
		swUserInfo.setManagerLastname(getGracString(EMPTY));
		swUserInfo.setStartMenu(getGracString(EMPTY));
		swUserInfo.setLogonLang(getGracString(EMPTY));
		swUserInfo.setDecNotation(getGracString(EMPTY));
		swUserInfo.setDateFormat(getGracString(EMPTY));
		swUserInfo.setAlias(getGracString(EMPTY));
		swUserInfo.setUserType(getGracString(EMPTY));
		userInfo.addItem(swUserInfo);
		// The user info list holds one item in which every attribute is an empty wrapper.
		userReq.setUserInfo(userInfo);

	}

	/**
	 * Get GRAC STRING
	 *
	 * @param javaString
	 *            property of vo
	 * @return functions.rfc.sap.document.sap_com.String
	 */
	private functions.rfc.sap.document.sap_com.String getGracString(String javaString) {
		// The return type is fully qualified because the SOAP package's String class would
		// otherwise clash with java.lang.String.
		functions.rfc.sap.document.sap_com.String gracString = new functions.rfc.sap.document.sap_com.String();
		gracString.setString(javaString);
		return gracString;
	}
	
	@Override
	public ResourceObject getObject(String objectType, String identity, Map<String, Object> options)
			throws ConnectorException {
			// Stays null if the handler returns without throwing, and in that case the method
			// returns null.
			ResourceObject resourceObject = null;
			try {
				// Outside access-management mode this throws UnsupportedOperationException, which
				// the first catch below passes on unchanged.
				if (Util.isIdentityNow() || "Access Management".equalsIgnoreCase(integrationMode)) {
					if (null == grcConnService) {
						grcConnService = new SAPGRCConnectorService(getApplication(), this.getConnectorServices());
					}
					resourceObject = grcConnService.getObject(identity, objectType);
				}else {
					throw new UnsupportedOperationException("getObject operation not supported");
				}
			} catch (ObjectNotFoundException | UnsupportedOperationException e) {
				// ObjectNotFoundException and UnsupportedOperationException reach the caller
				// untouched. Every other exception goes to the handler with the GETOBJECT
				// operation type.
				throw e;
			} catch(Exception e) {
				sapGRCExceptionHandler.handleException(e,null,ISAPGRCExceptionHandlerService.ExceptionOperationTypes.GETOBJECT);
			}

			return resourceObject;
	}
	
	/**
	 * @return iterator for all resource objects
	 */
	@Override
	public CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter,
			Map<String, Object> options) throws ConnectorException {
		// Only the object type is passed to the service. Other modes get
		// UnsupportedOperationException.
		if (Util.isIdentityNow() || "Access Management".equalsIgnoreCase(integrationMode)) {
			if (null == grcConnService) {
				grcConnService = new SAPGRCConnectorService(getApplication(), this.getConnectorServices());
			}
			return grcConnService.iterateObjects(objectType);
		}else {
			throw new UnsupportedOperationException("iterateObjects operation not supported");
		}
	}

	@Override
	public ProvisioningResult provision(ProvisioningPlan plan)
			throws ConnectorException, GeneralException {
		ProvisioningResult result = null;
		
		// The result comes entirely from the service call. Other modes throw
		// UnsupportedOperationException instead of returning a result.
		if (Util.isIdentityNow() || "Access Management".equalsIgnoreCase(integrationMode)) {
			result = new ProvisioningResult();
			if (null == grcConnService) {
				grcConnService = new SAPGRCConnectorService(getApplication(), this.getConnectorServices());
			}
			result = grcConnService.provision(plan);
		}else {
			throw new UnsupportedOperationException("Provision operation not supported");
		}

		return result;
	}

	/**
	 * check the status of given request id
	 * 
	 * @param id
	 * @return ProvisioningResult
	 * @throws ConnectorException
	 * @throws GeneralException
	 */
	@Override
	public ProvisioningResult checkStatus(String id) throws ConnectorException, GeneralException {
		// This method does not check the mode, so it creates and calls the service in any mode.
		if (null == grcConnService) {
			grcConnService = new SAPGRCConnectorService(getApplication(), this.getConnectorServices());
		}
		return grcConnService.checkStatus(id);
	}

	@Override
	public List<Partition> getIteratorPartitions(String objectType, int suggestedPartitionCount, Filter filter,
			Map<String, Object> ops) throws ConnectorException {
		// A service created here uses the three-argument constructor with true. If an earlier
		// operation already created the service, that instance is reused instead.
		if (null == grcConnService) {
			grcConnService = new SAPGRCConnectorService(getApplication(), this.getConnectorServices(), true);
		}
		return grcConnService.getIteratorPartitions(objectType, suggestedPartitionCount, filter, ops);
	}

	@Override
	public CloseableIterator<ResourceObject> iterateObjects(Partition partition) throws ConnectorException {
		// Same lazy creation as getIteratorPartitions. Whichever of these methods runs first
		// decides which constructor builds the shared service.
		if (null == grcConnService) {
			grcConnService = new SAPGRCConnectorService(getApplication(), this.getConnectorServices(), true);
		}
		return grcConnService.iterateObjects(partition);
	}
}
