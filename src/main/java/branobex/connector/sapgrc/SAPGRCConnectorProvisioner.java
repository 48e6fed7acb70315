/*
 * Builds SAP GRC user access requests as XML from provisioning account requests, posts them
 * through the SDK service, and later polls GRC for the outcome of each request. Every create,
 * modify, disable or enable call runs getAttributeMap, which checks and renames the attributes and
 * fills missing fields from the existing account. It then runs getXmlBodyForUserAccess, whose
 * builders each read and then remove their own keys, so that only plain user fields are left for
 * the UserInfo section. Per-request state lives on the instance: grcSystem from the header,
 * systemMap of per-system validity dates, and the user group flags. setGrcSDKService must be
 * called before any request or status check, and checkStatus reads the request numbers that
 * setRequestResult stores on the account and its role requests.
 */
package branobex.connector.sapgrc;
import connector.common.Util;
import connector.common.logging.Trace;
import connector.common.logging.Traceable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.map.MultiValueMap;

import branobex.connector.ConnectorException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.sapgrc.service.SAPGRCConnectorService;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.Message;
import connector.common.logging.ConnectorLogger;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.commons.lang.StringEscapeUtils;
import branobex.object.Application;
import branobex.object.Identity;
import connector.common.JsonUtil;
import connector.common.XmlUtil;
import connector.sdk.webservices.EndpointConfig;
import connector.sdk.webservices.resource.Resource;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import branobex.connector.sapgrc.service.SAPGRCSDKService;
import java.text.ParseException;
import branobex.object.Attributes;
import branobex.object.ProvisioningPlan;
import java.time.Instant;
import branobex.connector.sapgrc.service.ISAPGRCExceptionHandlerService.ExceptionOperationTypes;
import branobex.connector.sapgrc.service.SAPGRCExceptionHandlerService;

/**
 * Connector class to implement below provisioning features
 * 1.	Create account
 * 2.	Modify account
 * 3.	Disable account
 * 4.	Enable account
 * 5.	Assign role
 * 6.	Remove role
 */

@Traceable
public class SAPGRCConnectorProvisioner {
	/***
	 * SAP GRC webservices service details
	 */
	private SAPGRCConnectorService grcService;
	/**
	 * Maps provisioning attribute names to GRC element names. getAttributeMap uses it both to
	 * accept an attribute and to rename it, and each renamed key that is still in the map at the
	 * end becomes a UserInfo element.
	 */
	private Map<String, String> attributeReqMapper;
	/**
	 * A MultiValueMap from system name to its validity dates, so each put appends to that system's
	 * list instead of replacing it. It is cleared at the start of every getAttributeMap, so dates
	 * from an earlier request never leak into the next one.
	 */
	Map<String,Object> systemMap;
	/**
	 * The master system of the current request, set while the header is built. Later steps read
	 * it: the parameter descriptions, roles given without a system, and role results that carry no
	 * system.
	 */
	private String grcSystem;
	/**
	 * Separator between a system name and its value, as in status, dates, roles and user groups.
	 * contains treats it literally, but String.split treats it as a regular expression.
	 */
	private String grcDelimiter;

	/**
	 * Creates the provisioner of a GRC application: sets the GRC value delimiter and reads the
	 * attribute mapping and the request type and action code mappings.
	 * 
	 * @param app
	 * @param grcService
	 */
	public SAPGRCConnectorProvisioner(Application app, SAPGRCConnectorService grcService) {
		// The application must be set before the populate methods below, since each of them reads
		// its mapping from an application attribute.
		this.app = app;
		this.grcService = grcService;
		// A MultiValueMap is used so that a ValidFrom and a ValidTo for the same system collect
		// into one ordered [from, to] list.
		this.systemMap = new MultiValueMap<>();
		this.grcDelimiter = SAPGRCConnectorConstants.GRC_RFC_DELIMITER;
		// Shared formatter for today's date in the system and enable or disable items. Some other
		// methods build their own yyyyMMdd formatter instead of this one.
		this.displayDateformatter = new SimpleDateFormat(SAPGRCConnectorConstants.SAP_DATE_FORMATTER);
		this.userGroupList = new ArrayList<>();
		// The attribute mapper must exist before any request is built, because getAttributeMap
		// rejects every attribute name that is not one of its keys.
		buildAttributeMapper();
		populateAccessRequestMapping();
		populateActionCodesForRole();
		populateActionCodesForSystem();
	}

	/**
	 * The constructor does not set this service. Every request submission and every checkStatus
	 * call uses it, so this setter must be called first.
	 */
	public void setGrcSDKService(SAPGRCSDKService grcSDKService) {
		this.grcSDKService = grcSDKService;
	}

	/**
	 * Sends a GRC access request that creates the account.
	 */
	@Trace
	public ProvisioningResult createUser(AccountRequest accountReq) throws ConnectorException {
		// The ExceptionOperationTypes value picks how SAPGRCExceptionHandlerService reports a
		// failed post. The ObjectOperation value picks the request type and the line items.
		return submitUserAccessRequest(accountReq, ObjectOperation.Create, ExceptionOperationTypes.CREATE);
	}

	/**
	 * Sends a GRC access request that modifies the account.
	 */
	@Trace
	public ProvisioningResult modifyUser(AccountRequest accountReq) throws ConnectorException {
		return submitUserAccessRequest(accountReq, ObjectOperation.Modify, ExceptionOperationTypes.MODIFY);
	}

	/**
	 * Sends a GRC access request that disables the account.
	 */
	@Trace
	public ProvisioningResult disableUser(AccountRequest accountReq) throws ConnectorException {
		return submitUserAccessRequest(accountReq, ObjectOperation.Disable, ExceptionOperationTypes.DISABLE);
	}

	/**
	 * Sends a GRC access request that enables the account.
	 */
	@Trace
	public ProvisioningResult enableUser(AccountRequest accountReq) throws ConnectorException {
		return submitUserAccessRequest(accountReq, ObjectOperation.Enable, ExceptionOperationTypes.ENABLE);
	}

	/**
	 * Runs the full pipeline: attributes are mapped and completed, turned into the XML body,
	 * wrapped in an endpoint, posted, and the first response is turned into the result. Roles on
	 * the request also get their own per-role status here.
	 */
	private ProvisioningResult submitUserAccessRequest(AccountRequest accountReq, ObjectOperation operation,
			ExceptionOperationTypes opType) throws ConnectorException {
		ProvisioningResult result = new ProvisioningResult();
		Map<String, Object> attributeMap = getAttributeMap(accountReq);
		log.debug(() -> "Attribute map of the " + operation + " request: " + attributeMap);
		String finalXmlBody = getXmlBodyForUserAccess(attributeMap, operation);
		log.debug(() -> "Access request sent to SAP GRC: " + finalXmlBody);
		EndpointConfig endpointConfig = grcSDKService.createEndpointForUserAccess(finalXmlBody);
		List<Resource> resources = executeEndpointAndHandleException(opType, accountReq.getNativeIdentity(), endpointConfig);
		setRequestResult(resources, result, accountReq);
		log.debug(() -> "Access request processed.");
		return result;
	}

	/**
	 * Posts the endpoint; a failure goes to the exception handler of the operation.
	 */
	private List<Resource> executeEndpointAndHandleException(ExceptionOperationTypes operation, String nativeIdentity,
			EndpointConfig endpointConfig) throws ConnectorException {
		List<Resource> resources = null;
		Instant start = Instant.now();
		try {
			resources = grcSDKService.executeEndPoint(endpointConfig);
		} catch (Exception e) {
			// If the handler returns without throwing, resources stays null. setRequestResult then
			// marks the request failed with "No response from SAP GRC."
			new SAPGRCExceptionHandlerService().handleException(e, nativeIdentity, operation);
		}
		log.debug(() -> "Time taken by the " + operation + " request: " + grcService.getTimeDiff(start) + "ms");
		return resources;
	}

	/**
	 * Sets the result of an access request: queued under the GRC request number,
	 * or failed with the message GRC returned.
	 */
	public void setRequestResult(List<Resource> resources, ProvisioningResult result, AccountRequest accountReq) {
		// Only the first returned resource is read. An empty or null list counts as no response at
		// all.
		Resource response = Util.isEmpty(resources) ? null : resources.get(0);
		if (null == response || "ERROR".equalsIgnoreCase(Util.otos(response.get("msgType")))) {
			result.setStatus(ProvisioningResult.STATUS_FAILED);
			result.addError(null == response ? "No response from SAP GRC." : Util.otos(response.get("msgStatement")));
			return;
		}
		// reqNo becomes the request ID of the account result, and checkStatus later uses it to
		// poll GRC.
		String reqId = Util.otos(response.get("reqNo"));
		log.info(() -> "SAP GRC access request number: " + reqId);
		result.setStatus(ProvisioningResult.STATUS_QUEUED);
		result.setRequestID(reqId);
		// Roles are only tracked one by one when GRC accepted the request. A failed request
		// returns early above, so its role requests get no result.
		setAttributeLevelStatus(accountReq, reqId);
	}

	/**
	 * Gives each requested role its own attribute request whose result carries
	 * the request number with the role name and system, for checkStatus.
	 */
	private void setAttributeLevelStatus(AccountRequest accountReq, String requestNo) {
		// New per-role requests are collected here and added to the account request only after
		// every Roles request has been visited.
		List<AttributeRequest> roleAttributeReqList = new ArrayList<>();
		accountReq.getAttributeRequests("Roles").forEach(attrReq -> {
			List<String> roles = Util.asList(attrReq.getValue());
			StringBuilder roleCount = new StringBuilder();
			// A request carrying two or more roles is removed and replaced by one request per
			// role, each with a copy of the original arguments. A request with one role keeps its
			// place and gets the result directly.
			if (null != roles && roles.size() > 1) {
				accountReq.getAttributeRequests().remove(attrReq);
			}
			Util.iterate(roles).forEach(role -> {
				AttributeRequest roleReq = attrReq;
				if (roles.size() > 1) {
					roleReq = new AttributeRequest(attrReq.getName(), attrReq.getOp(), role);
					roleReq.getArguments().putAll(attrReq.getArguments());
					roleAttributeReqList.add(roleReq);
				}
				roleCount.append(role);
				// The split limit of 2 keeps any further delimiters inside the role name. A role
				// without the delimiter is tracked under grcSystem, the master system that the
				// header step stored.
				String[] roleWithSystem = role.split(grcDelimiter, 2);
				Map<String, Object> requestDetails = new HashMap<>();
				requestDetails.put("requestId", requestNo);
				requestDetails.put("roleName", roleWithSystem.length > 1 ? roleWithSystem[1] : role);
				requestDetails.put("roleSystem", roleWithSystem.length > 1 ? roleWithSystem[0] : grcSystem);
				ProvisioningResult roleResult = new ProvisioningResult();
				roleResult.setStatus(ProvisioningResult.STATUS_QUEUED);
				// The request ID is the JSON of requestId, roleName and roleSystem. checkStatus
				// spots it by its "{" and uses roleName plus roleSystem to find the item's
				// approval status.
				roleResult.setRequestID(JsonUtil.toJson(requestDetails));
				roleReq.setResult(roleResult);
			});
			log.debug(() -> "Request " + requestNo + " carries the roles " + roleCount);
		});
		roleAttributeReqList.forEach(accountReq::add);
	}

	/**
	 * Builds the whole GRC user access request. The header reads the system
	 * before the line items remove it; user groups are read before UserInfo.
	 */
	public String getXmlBodyForUserAccess(Map<String, Object> attributeMap, ObjectOperation operation)
			throws ConnectorException {
		// The order is required. The header must read System and set grcSystem before the line
		// items remove System. Each builder then strips the keys it used, so getUserInfo, which
		// runs last, sees only user fields.
		String headerData = getRequestHeaderData(attributeMap, operation);
		String requestLineItems = getRequestLineItem(attributeMap, operation);
		String userGroups = prepareUserGroupsReq(attributeMap);
		String parameters = prepareParameterMap(attributeMap);
		return SAPGRCConnectorConstants.CREATE_XML_HEADER + headerData + requestLineItems + userGroups + parameters
				+ getUserInfo(attributeMap) + SAPGRCConnectorConstants.CREATE_XML_END_TAG;
	}

	/**
	 * This method will prepare list of parameters line item object to be used as
	 * xml request to be part of SAP GRC User Creation/ Modification
	 * 
	 * @param attributeMap
	 * @return String
	 */
	@Trace
	private String prepareParameterMap(Map<String, Object> attributeMap) {
		// Emits nothing unless the map has a Parameters key. If the key is there, a <Parameter>
		// wrapper is written even when no value is usable.
		StringBuilder parameterLineItems = new StringBuilder();

		if(attributeMap.containsKey("Parameters")) {
			parameterLineItems.append("<Parameter>");
			Map<String, Object> parameterMap = new MultiValueMap<>();
			Object parameters = attributeMap.get("Parameters");
			if (null != parameters) {
				if (parameters instanceof List) {
					((List<?>) parameters).stream()
							.filter(Objects::nonNull)
							.filter(parameter -> parameter.toString().contains("="))
							.forEach(para -> {
								// Each value is split on every "=", and only the first two parts
								// are used. For example "P1=10=x" gives the name P1 and the value
								// 10.
								String[] params = para.toString().split("=");
								parameterMap.put(params[0], params[1]);
							});
				} else if(parameters instanceof String) {
					if(parameters.toString().contains("=")) {
						String[] parameter = parameters.toString().split("=");
						parameterMap.put(parameter[0], parameter[1]);
					}
					
				}
			}

			// parameterMap is a MultiValueMap, so each value is a list and only its first entry is
			// written. For example ["P1=10", "P1=20"] gives one item with P1 and 10. The
			// description of every item is grcSystem.
			parameterMap.forEach((key, value) -> {
				List<?> validityDates = (List<?>) value;
				parameterLineItems.append(MessageFormat.format("<item>   <Parameter>{0}</Parameter>" + "   <ParameterValue>{1}</ParameterValue>"
						+ "   <ParameterDesc>{2}</ParameterDesc>" + "  </item>", escapeXml(key), escapeXml(validityDates.get(0)),
						escapeXml(grcSystem)));

			});
			// Removed so that the parameters do not also show up as a UserInfo element.
			attributeMap.remove("Parameters");
			parameterLineItems.append("</Parameter>");
		}
		return parameterLineItems.toString();
	}

	/**
	 * Encodes a value as XML character data.
	 * 
	 * @param value
	 * @return String
	 */
	private static String escapeXml(Object value) {
		// Escapes the five XML special characters one by one. For example a&b<c becomes
		// a&amp;b&lt;c. A null value gives a null result, not an empty string.
		if (value == null) {
			return null;
		}
		String text = value.toString();
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&apos;");
				break;
			default:
				escaped.append(c);
				break;
			}
		}
		return escaped.toString();
	}

	/***
	 * 
	 * This method will be used to prepare the request parameter key and their
	 * values. Which will also include key mapping against GRC
	 * 
	 * @return attributeMap
	 * @throws ConnectorException 
	 */
	@Trace
	public Map<String, Object> getAttributeMap(AccountRequest accountReq) throws ConnectorException {
		// Returns the GRC-named attributes of the request. Names with no mapping throw
		// InvalidConfigurationException, except access_request_priority and function_area, which
		// are kept under their own names for the header. Requests with a null value are skipped.
		// Bad Status values or unsupported role operations mark only that attribute request as
		// failed.
		Map<String, Object> attributeMap = new HashMap<>();
		List<String> roles = new ArrayList<>();
		List<String> rolesToRemove = new ArrayList<>();
		String nativeIdentity = accountReq.getNativeIdentity();

		if (!Util.isEmpty(nativeIdentity)) {
			attributeMap.put("Userid", nativeIdentity);
		}

		List<AttributeRequest> attributeRequests = accountReq.getAttributeRequests();
		// Stays true while only Roles and Status requests are seen. Any other mapped attribute
		// sets it to false, which makes a Modify also work out the system validity dates.
		Boolean isRequestOnlyForRoles = true;
		if (!Util.isEmpty(attributeRequests)) {
			for (AttributeRequest attrReq : attributeRequests) {
				if(!attributeReqMapper.containsKey(attrReq.getName())) {
					if(attrReq.getName().equalsIgnoreCase("access_request_priority")
					|| attrReq.getName().equalsIgnoreCase("function_area")) {
						attributeMap.put(attrReq.getName(), attrReq.getValue());
					} else {
						throw new InvalidConfigurationException(new Message("sapgrc_invalid_attribute", attrReq.getName()));
					}
				}
				if (null != attrReq.getValue() && attributeReqMapper.containsKey(attrReq.getName())) {
					if ("Roles".equalsIgnoreCase(attrReq.getName())) {
						Object value = attrReq.getValue();
						attrReq.getDisplayValue();
						Operation op = attrReq.getOp();
						List<String> attrValList = new ArrayList<>();
						if (op != null) {
							switch (op) {
							case Add:
								if (value instanceof List) {
									// roles is shared by every Roles request of the account
									// request, so two Add requests add up into the one Roles list
									// stored in the map.
									roles.addAll((List<String>) value);
								} else {
									roles.add((String) value);
								}

								attributeMap.put(attributeReqMapper.get(attrReq.getName()), roles);

								if (value instanceof String) {
									attrValList.add((String) value);
								} else if (value instanceof List) {
									attrValList.addAll((List<String>) value);
								}

								if (!Util.isEmpty(attrValList)) {
									// Per-role start and end dates from the request arguments are
									// stored in the map as role#startDate and role#endDate keys,
									// which getRequestLineItemForRoles picks up.
									handleRoleDates(attrReq, attrValList, attributeMap);
								}
								break;
							case Remove:
								if (value instanceof List) {
									rolesToRemove.addAll((List<String>) value);
								} else {
									rolesToRemove.add((String) value);
								}
								attributeMap.put("RolesToRemove", rolesToRemove);
								break;
							// Operations other than Add and Remove fail just this attribute
							// request. The rest of the account request is still built and sent.
							default:
								ProvisioningResult result = new ProvisioningResult();
								result.setStatus(ProvisioningResult.STATUS_FAILED);
								result.addError(new Message("sapgrc_invalid_operation", op.toString()));
								attrReq.setResult(result);
								break;
							}
						}
					} else if ("Status".equalsIgnoreCase(attrReq.getName())) {
						Object status = attrReq.getValue();
						if(null != status) {
							try {
								// A Status list is checked entry by entry, and one bad entry drops
								// the whole Status request. For example PRD, the delimiter, then
								// Active passes, while PRD alone or PRD, the delimiter, then
								// Locked fails.
								if(status instanceof List<?>) {
									List<String> listOfStatus = (List<String>) status;
									for (String seprateStatus : listOfStatus) {
										validateStatusAttribute(seprateStatus);
									}
								} else {
									validateStatusAttribute(status.toString());
								}
								attributeMap.put(attrReq.getName(), status);
							} catch (Exception e) {
								ProvisioningResult result = new ProvisioningResult();
								result.setStatus(ProvisioningResult.STATUS_FAILED);
								result.addError(e);
								attrReq.setResult(result);
							}
						} else {
							ProvisioningResult result = new ProvisioningResult();
							result.setStatus(ProvisioningResult.STATUS_FAILED);
							result.addError(new Message("sapgrc_invalid_input_error", status, attrReq.getName()));
							attrReq.setResult(result);
						}
					} else {
						attributeMap.put(attributeReqMapper.get(attrReq.getName()), attrReq.getValue());
						isRequestOnlyForRoles = false;
					}
				}

			}
		}
		// Clears dates left over from the previous request, because the line item builders below
		// read systemMap.
		if(!systemMap.isEmpty()) {
			systemMap.clear();
		}
		// Every operation except Create reads the existing account from GRC to fill in fields the
		// request leaves out.
		if (!ObjectOperation.Create.equals(accountReq.getOp())) {
			ResourceObject resourceObj = grcService.getObject(accountReq.getNativeIdentity(),
					"account");
			if (ObjectOperation.Modify.equals(accountReq.getOp())) {
				populateRequiredRequestFieldsForModify(attributeMap, resourceObj, isRequestOnlyForRoles);
				// Marks that System was asked for explicitly. createOrModifySystemRequestLineItem
				// only adds the master system item when this flag is "true".
				if(!Util.isEmpty(accountReq.getAttributeRequests("System"))) {
					attributeMap.put("systemRequest", "true");
				}
			} else {
				//Operations other than Create and Modify
				populateMandatoryFields(attributeMap, resourceObj);
				// For disable and enable, the account's Status list supplies the systems that are
				// switched when all systems are configured.
				if(null == attributeMap.get("Status")) {
					List<String> statusDetails = Util.otol(resourceObj.get("Status"));
					attributeMap.put("Status", statusDetails);
				}
			}
		}
		return attributeMap;
	}


	/**
	 * Checks that a status value holds the delimiter and is Active or Inactive
	 * after it.
	 * 
	 * @param rawStatus
	 * @throws ConnectorException
	 */
	@Trace
	private void validateStatusAttribute(String rawStatus) throws ConnectorException {

		// Only the part after the first delimiter is checked, case-insensitively, and any further
		// parts are ignored.
		if(!rawStatus.contains(grcDelimiter)) {
			throw new ConnectorException(new Message("sapgrc_invalid_input_error", rawStatus, "Status").getMessage());
		} else {
			String[] statusWithSystem = rawStatus.split(grcDelimiter);
			if(!"Active".equalsIgnoreCase(statusWithSystem[1]) && !"Inactive".equalsIgnoreCase(statusWithSystem[1])) {
				throw new ConnectorException(new Message("sapgrc_invalid_input_error", rawStatus, "Status").getMessage());									
			}
		}	
	}

	/**
	 * This method will help us to populate the required request fields for SAP
	 * GRC, as it will be mandatory parameters
	 * 
	 * @param attributeMap
	 * @param resourceObj
	 * @throws ConnectorException 
	 */
	@Trace
	private void populateRequiredRequestFieldsForModify(Map<String, Object> attributeMap, ResourceObject resourceObj,
			Boolean isRequestOnlyForRoles) throws ConnectorException {
		// Checked before populateMandatoryFields, because that call fills System from the account,
		// and a filled-in System would look as if the request had asked for one.
		Boolean isSystemRequested = false;
		if(Util.isNotNullOrEmpty((String)attributeMap.get("System"))) {
			isSystemRequested = true;
		}
		populateMandatoryFields(attributeMap, resourceObj);
		// A roles-only Modify sends no system dates. A request with other attributes and no dates
		// gets ValidityDates from the account for the master system.
		if (!isRequestOnlyForRoles) {
			if (null == attributeMap.get("ValidFrom") && null == attributeMap.get("ValidTo")) {
				getSystemDatesOfUser(attributeMap, resourceObj);
			} else if (isSystemRequested) {
				prepareSystemValidityMap(attributeMap);
				getSystemDatesOfUser(attributeMap, resourceObj);
				if(!systemMap.isEmpty()) {
					systemMap.clear();
				}
			}
		}
	}


	/**
	 * Fills system, first name, last name and email from the existing account
	 * where the request does not carry them.
	 * 
	 * @param attributeMap
	 * @param resourceObj
	 */
	@Trace
	private void populateMandatoryFields(Map<String, Object> attributeMap, ResourceObject resourceObj) {
		// System is taken from the account only when the account has a non-empty one. The name
		// fields and Email are copied whenever the map value is empty, even if the account value
		// is null.
		if(Util.isNullOrEmpty((String)attributeMap.get("System")) 
				&& Util.isNotNullOrEmpty(Util.otos(resourceObj.get("System")))) {
			attributeMap.put("System", (String)resourceObj.get("System"));
		}
		if(Util.isNullOrEmpty((String)attributeMap.get("Fname"))) {
			attributeMap.put("Fname",(String)resourceObj.get("First Name"));
		}
		if(Util.isNullOrEmpty((String)attributeMap.get("Lname"))) {
			attributeMap.put("Lname",(String)resourceObj.get("Last Name"));
		}
		if(Util.isNullOrEmpty((String)attributeMap.get("Email"))) {
			attributeMap.put("Email",(String)resourceObj.get("Email"));
		}
	}

	/**
	 * Get validity dates of the user for existing roles and put as parameter in
	 * request
	 * 
	 * @param attributeMap
	 * @return void
	 */
	@Trace
	private void getSystemDatesOfUser(Map<String, Object> attributeMap, ResourceObject resourceObj) {
		// Does nothing when systemMap already holds dates for the requested system.
		String systemRequested = (String) attributeMap.get("System");
		if (!systemMap.containsKey(systemRequested)) {
			Map<String, Object> datesMap = new HashMap<>();
			datesMap.put("ValidTo", (List<String>) resourceObj.get("Valid To"));
			datesMap.put("ValidFrom", (List<String>) resourceObj.get("Valid From"));
			// A non-empty systemMap is replaced rather than added to, so the account's dates do
			// not merge into dates that came from the request.
			if (!systemMap.isEmpty()) {
				systemMap = new MultiValueMap<>();
			}
			prepareSystemValidityMap(datesMap);

			// ValidityDates becomes the account's [from, to] for that system, or null when the
			// user has no dates there. createOrModifySystemRequestLineItem reads a null as a
			// system to create and a list as one to modify.
			if (systemMap.containsKey(systemRequested)) {
				List<String> validityDates = (List<String>) systemMap.get(systemRequested);
				attributeMap.put("ValidityDates", validityDates);
			} else {
				attributeMap.put("ValidityDates", null);
			}
		}
		
	}

	/**
	 * This method will help us with mapping between provisioning attributes to GRC
	 * attributes
	 */
	@Trace
	public void buildAttributeMapper() {
		// Keys are the provisioning attribute names that getAttributeMap accepts. Values are the
		// GRC element names that the rest of the class works with.
		attributeReqMapper = new HashMap<>();
		attributeReqMapper.put("First Name","Fname");
		attributeReqMapper.put("Last Name","Lname");
		attributeReqMapper.put("Email","Email");
		attributeReqMapper.put("Phone","Telnumber");
		attributeReqMapper.put("System", "System");
		attributeReqMapper.put("User ID", "Userid");
		attributeReqMapper.put("Valid From", "ValidFrom");
		attributeReqMapper.put("Valid To", "ValidTo");
		attributeReqMapper.put("User Type", "UserType");
		attributeReqMapper.put("User Group", "UserGroup");
		attributeReqMapper.put("User Group Assignments", "UserGroups");
		attributeReqMapper.put("Department", "Department");
		attributeReqMapper.put("Roles", "Roles");
		attributeReqMapper.put("Manager ID", "Manager");
		attributeReqMapper.put("Status", "Status");
		attributeReqMapper.put("SNC Name", "SncName");
		attributeReqMapper.put("Function", "Function");
		// Adds the names that only feed the UserInfo section, which getUserInfo writes as element
		// names.
		buildUserInfoAttributeMapper();
	}

	/**
	 * This method will populate the all the attributes of UserInfo section
	 */
	@Trace
	private void buildUserInfoAttributeMapper() {
		// These names are mapped to themselves or to short GRC names. Parameters and the user
		// group keys are taken out by their own builders before UserInfo is written.
		attributeReqMapper.put("Title", "Title");
		attributeReqMapper.put("UnsecSnc", "UnsecSnc");
		attributeReqMapper.put("Employee Position", "Empposition");
		attributeReqMapper.put("Employee Job", "Empjob");
		attributeReqMapper.put("Personnel Number", "Personnelno");
		attributeReqMapper.put("Personnel Area", "Personnelarea");
		attributeReqMapper.put("Account Number", "Accno");
		attributeReqMapper.put("Communication Method", "CommMethod");
		attributeReqMapper.put("Fax", "Fax");
		attributeReqMapper.put("Company", "Company");
		attributeReqMapper.put("Location", "Location");
		attributeReqMapper.put("Cost Center", "Costcenter");
		attributeReqMapper.put("Printer", "Printer");
		attributeReqMapper.put("Org Unit", "Orgunit");
		attributeReqMapper.put("Employee Type", "Emptype");
		attributeReqMapper.put("Manager Email", "ManagerEmail");
		attributeReqMapper.put("Manager First Name", "ManagerFirstname");
		attributeReqMapper.put("Manager Last Name", "ManagerLastname");
		attributeReqMapper.put("Start Menu", "StartMenu");
		attributeReqMapper.put("Logon Language", "LogonLang");
		attributeReqMapper.put("DecNotation", "DecNotation");
		attributeReqMapper.put("Alias", "Alias");
		attributeReqMapper.put("Function", "Function");
		attributeReqMapper.put("Parameters", "Parameters");
	} 

    
    /**
     * Read for the owner, the requester details, the business process and the flags that control
     * line items and user groups.
     */
    private Application app;
    /**
     * Set on every header build, from the businessProcess attribute or "basis" when that is empty.
     */
    private String grcBusinessProc;
    private SimpleDateFormat displayDateformatter;
    /**
     * Request type per account operation, keyed by Create Account, Modify Account, Enable Account
     * and Disable Account, with defaults filled in by populateAccessRequestMapping.
     */
    Map<String, String> accessRequestMapping;
    /**
     * Provisioning action per system item, keyed by Create User, Modify User, Enable User and
     * Disable User.
     */
    Map<String, String> systemActionsMapping;
    /**
     * Read from the application on each Create. When true, no master system item is added.
     */
    boolean skipSystemItem;

    private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCConnectorProvisioner.class);

    /**
     * Builds RequestHeaderData. It also sets grcSystem and removes the header-only keys, so they
     * are not written again as UserInfo elements.
     */
    private String getRequestHeaderData(Map<String, Object> attributeMap, ObjectOperation operation)throws ConnectorException{
     
        String requesterId = null;
        String requesterEmail = null;
        // An owner's name and email win over the requesterId and requesterEmail attributes. An
        // owner without an email fails at once.
        Identity appOwner = app.getOwner();
       
        if (null != appOwner) {
            requesterId = appOwner.getName();
            requesterEmail = appOwner.getEmail();
            if (Util.isEmpty(requesterEmail)){
                throw new ConnectorException("Application owner email is mandatory.");
            }
        } else {
            requesterId = (String) app.getStringAttributeValue("requesterId");
            requesterEmail = (String) app.getStringAttributeValue("requesterEmail");
        }
        // Priority comes from the request, then from the application, then defaults to 006. Only a
        // request-level value is removed from the map.
        String requestPriority = Util.otos(attributeMap.get("access_request_priority"));
        if(Util.isNullOrEmpty(requestPriority)) {
            requestPriority = (String) app.getStringAttributeValue("access_request_priority");
            if(Util.isNullOrEmpty(requestPriority)) {
                log.debug(() -> "Using the default access request priority:" + "006");
                requestPriority = "006";
            }else {
                 log.debug(() -> "Access request priority is defined at the application/source level: " + (String) app.getStringAttributeValue("access_request_priority"));
            }
                
        }else {
            log.debug(() -> "Access request priority is defined at the request level: " + attributeMap.get("access_request_priority"));
            attributeMap.remove("access_request_priority");
        }
        
        // Function area is an optional element. When the request does not give one, the {7} slot
        // is left empty.
        String requestFunctionArea = Util.otos(attributeMap.get("function_area"));
        if(Util.isNotNullOrEmpty(requestFunctionArea)) {
            log.debug(() -> "Access request function area is defined at the request level: " + attributeMap.get("function_area"));
            requestFunctionArea = "<Funcarea>"+StringEscapeUtils.escapeXml(requestFunctionArea)+"</Funcarea>";
            attributeMap.remove("function_area");
        }else {
            requestFunctionArea = "";
        }
        
        // Both requester fields must be non-null. Otherwise the request stops with a
        // ConnectorException before anything is sent.
        if(null != requesterEmail && null != requesterId){
            
            if (!Util.isEmpty((String) app.getStringAttributeValue("businessProcess"))){
                grcBusinessProc = (String) app.getStringAttributeValue("businessProcess");
            } else {
                grcBusinessProc = "basis";
            }
            
            String requestID = null;
            String branobexProduct = null;
            
            if(Util.isIdentityNow()){
                branobexProduct = "IdentityNOW";
            } else {
                branobexProduct = "identityIQ";
            }
            
            // For example a Create on a platform that is not IdentityNow gives "Create user
            // request from identityIQ".
            String rqstReason = MessageFormat.format("{0} user request from {1}", operation.toString(), branobexProduct);
            if (ObjectOperation.Create.equals(operation)) {
                requestID = accessRequestMapping.get("Create Account");
            } else if (ObjectOperation.Modify.equals(operation)) {
                requestID = accessRequestMapping.get("Modify Account");
            } else if (ObjectOperation.Disable.equals(operation)) {
                requestID = accessRequestMapping.get("Disable Account");
            } else if (ObjectOperation.Enable.equals(operation)) {
                requestID = accessRequestMapping.get("Enable Account");
            }
            // Must run before the line items are built, because getRequestLineItem removes System
            // from the map.
            grcSystem = Util.otos(attributeMap.get("System"));
            String headerData = MessageFormat.format("<RequestHeaderData>" +
                                                        "  <Reqtype>{0}</Reqtype>" +
                                                        "  <Priority>{1}</Priority>" +
                                                        "  <ReqInitSystem>{2}</ReqInitSystem>" +
                                                        "  <Requestorid>{3}</Requestorid>" +
                                                        "  <Email>{4}</Email>" +
                                                        "  <RequestReason>{5}</RequestReason>" +
                                                        "  <Bproc>{6}</Bproc>" +
                                                        "  {7} " +
                                                      "</RequestHeaderData>",
                                                      requestID, StringEscapeUtils.escapeXml(requestPriority),
                                                      StringEscapeUtils.escapeXml(Util.otos(attributeMap.get("System"))),
                                                      StringEscapeUtils.escapeXml(requesterId), StringEscapeUtils.escapeXml(requesterEmail),
                                                      rqstReason, grcBusinessProc, requestFunctionArea);
            
            return headerData;
        } else {
            throw new ConnectorException("User ID and Email of Requester is mandatory.");
        }
    }

    /**
     * Builds RequestedLineItem from system items, enable or disable items, role assignments and
     * role removals. The keys it uses are removed at the end so they do not reach UserInfo.
     */
    private String getRequestLineItem(Map<String, Object> attributeMap, ObjectOperation operation)throws ConnectorException{
        
        StringBuilder requestedLineItems = new StringBuilder();
        // This local yyyyMMdd formatter shadows the field and dates only the default role start
        // date below.
        SimpleDateFormat displayDateformatter = new SimpleDateFormat("yyyyMMdd");
        
        requestedLineItems.append("<RequestedLineItem>");
        
        if (ObjectOperation.Create.equals(operation)) {
            
            // Requested dates or a UserType make one Create User item per system found in the
            // ValidFrom and ValidTo values.
            if ((null != attributeMap.get("ValidFrom")) ||(null != attributeMap.get("ValidTo")) || (null != attributeMap.get("UserType"))) {
                prepareSystemValidityMap(attributeMap);
                requestedLineItems.append(prepareSystemRequestLineItem(systemActionsMapping.get("Create User")));
            }
            skipSystemItem = (boolean) app.getBooleanAttributeValue("skipSystemItem");
            // The master system gets its own item only if the date items did not already cover it.
            // For example a ValidFrom for PRD with System PRD gives a single PRD item.
            if(!skipSystemItem && !systemMap.containsKey(attributeMap.get("System"))) {
                getLineItemRequestForSystem(attributeMap, requestedLineItems, systemActionsMapping.get("Create User"));
            }
        } else if (ObjectOperation.Disable == operation || ObjectOperation.Enable == operation) {
           requestedLineItems.append(getReqLineItemToEnableDisableUser(attributeMap,  operation));
           attributeMap.remove("Status");
        } else if (ObjectOperation.Modify.equals(operation)){
            createOrModifySystemRequestLineItem(attributeMap, requestedLineItems);           
        }
        
        // Assigned roles default to today through 99991231. Per-role dates stored by
        // handleRoleDates replace these defaults role by role.
        if (attributeMap.containsKey("Roles")) {
            attributeMap.put("Valid From",displayDateformatter.format(new Date()));
            attributeMap.put("Valid To","99991231");
            requestedLineItems.append(prepareRoleRequestLineItem(attributeMap));
        }
        // Removals run after assignments and overwrite the default dates with empty strings.
        if (attributeMap.containsKey("RolesToRemove")) {
            attributeMap.put("Valid From","");
            attributeMap.put("Valid To","");
            requestedLineItems.append(prepareRequestLineItemForRoleRemoval(attributeMap));
        }

        // The temporary date keys, System and the systemRequest flag are removed here, so that
        // getUserInfo only sees user fields.
        requestedLineItems.append("</RequestedLineItem>");
        attributeMap.remove("Valid From");
        attributeMap.remove("Valid To");
        attributeMap.remove("ValidFrom");
        attributeMap.remove("ValidTo");
        attributeMap.remove("System");
        attributeMap.remove("systemRequest");
        log.debug(() -> "Request Line Item : " + requestedLineItems);
        return requestedLineItems.toString();
    }
    
    private String getReqLineItemToEnableDisableUser(Map<String, Object> attributeMap, ObjectOperation operation) {
        // The application flag decides the scope: every system in the Status list, or only the
        // master system in System.
        boolean enableDisableUserOnAllSystems = app.getBooleanAttributeValue("enableDisableUserOnAllSystems");
        if(enableDisableUserOnAllSystems) {
            log.info(() -> "Application/Source configured to Enable/Disable users on all the systems connected to GRC.");
            return getReqLineItemToEnableDisableUserOnAllSystems(attributeMap, operation);
        } else {
            log.info(() -> "Application/Source not configured to Enable/Disable users on all the systems connected to GRC. Perform the operation only on the master system.");
            String masterSystemName = (String) attributeMap.get("System");
            return  prepapreEnableDisableRequestLineItem(masterSystemName, operation);
        }
    }

    private String getReqLineItemToEnableDisableUserOnAllSystems(Map<String, Object> attributeMap, ObjectOperation operation) {
        StringBuilder lineItemsForEnableDisable = new StringBuilder();
        // Status entries from the request or, when none were requested, from the existing account
        // list every system the user has.
        List systems = Util.otol(attributeMap.get("Status"));
        for (String system: (List<String>) Util.otol(systems)) {
            // The system name is the first grcDelimiter-separated field of each status entry.
            String[] systemInfo = system.split(grcDelimiter);
            String systemName = systemInfo[0];
            lineItemsForEnableDisable.append(prepapreEnableDisableRequestLineItem(systemName, operation));
        }
        return lineItemsForEnableDisable.toString();
    }

    /**
     * The system name fills both ItemName and Connector. The item is dated from today, with the
     * field formatter, to 99991231.
     */
    private String prepapreEnableDisableRequestLineItem(String systemName, ObjectOperation operation) {
        StringBuilder systemRequestLineItem = new StringBuilder();
        String requestType;
        // Any operation other than Disable gets the Enable User action.
        if (ObjectOperation.Disable == operation) {
            requestType = systemActionsMapping.get("Disable User");
        } else {
            requestType = systemActionsMapping.get("Enable User");
        }
        systemRequestLineItem.append(MessageFormat.format("<item>" +
                                                          "   <ItemName>{0}</ItemName>" +
                                                          "   <Connector>{0}</Connector>" +
                                                          "   <ProvItemType>{1}</ProvItemType>" +
                                                          "   <ValidFrom>{2}</ValidFrom>" + 
                                                          "   <ValidTo>{3}</ValidTo>" +
                                                          "   <ProvAction>{4}</ProvAction>" +
                                                          "  </item>",
                                                          StringEscapeUtils.escapeXml(systemName), "SYS", displayDateformatter.format(new Date()),
                                                          "99991231", requestType));
        
        return systemRequestLineItem.toString();
    }


    private void createOrModifySystemRequestLineItem(Map<String, Object> attributeMap, StringBuilder requestedLineItems) {
        // ValidityDates is only present when getSystemDatesOfUser ran. A non-empty list means the
        // user already has the system, so it is modified; a null or empty list means it is
        // created.
        if (attributeMap.containsKey("ValidityDates") && "true".equals(Util.otos(attributeMap.get("systemRequest")))) {
            if (!Util.isEmpty((List<String>) attributeMap.get("ValidityDates"))) {
                getLineItemRequestForSystem(attributeMap, requestedLineItems, systemActionsMapping.get("Modify User"));
            } else {
                getLineItemRequestForSystem(attributeMap, requestedLineItems, systemActionsMapping.get("Create User"));
            }
        }else {
            log.debug(() -> "System is not requested in the access request.");
        }
        // Removed whatever happened above, so the dates do not reach UserInfo.
        attributeMap.remove("ValidityDates");
        // Requested dates or a UserType add one Modify User item per system in systemMap. System
        // is then removed so the master system is not written again.
        if ((null != attributeMap.get("ValidFrom")) || (null != attributeMap.get("ValidTo")) || (null != attributeMap.get("UserType"))){
            prepareSystemValidityMap(attributeMap);
            requestedLineItems.append(prepareSystemRequestLineItem(systemActionsMapping.get("Modify User")));
            attributeMap.remove("System");
        }
        // Each Status entry becomes its own enable or disable item. For example entries for PRD as
        // Inactive and QAS as Active disable PRD and enable QAS.
        if (attributeMap.containsKey("Status")) {
            Object status = attributeMap.get("Status");

            if (status instanceof List) {
                ((List<String>) status).forEach(individualStatus -> prepareRequestLineItemForStatus(individualStatus, requestedLineItems));
            } else {
                prepareRequestLineItemForStatus(status.toString(), requestedLineItems);
            }
            attributeMap.remove("Status");
        }
    }

    /**
     * Adds an enable or disable item for a "system/status" value.
     */
    private void prepareRequestLineItemForStatus(String rawStatus, StringBuilder requestedLineItems) {
        // For example PRD, the delimiter, then Inactive gives a Disable User item on PRD. Any
        // other second part gives an Enable User item.
        String[] statusWithSystem = rawStatus.split(grcDelimiter);
        ObjectOperation operation = "Inactive".equalsIgnoreCase(statusWithSystem[1]) ? ObjectOperation.Disable : ObjectOperation.Enable;
        requestedLineItems.append(prepapreEnableDisableRequestLineItem(statusWithSystem[0], operation));
    }

    /**
     * Adds the item of the requested system with the user's validity dates,
     * today to 99991231 when there are none.
     */
    private void getLineItemRequestForSystem(Map<String, Object> attributeMap, StringBuilder requestedLineItems, String provAction) {
        // With no master system, no item is added.
        String system = Util.otos(attributeMap.get("System"));
        if (Util.isNullOrEmpty(system)) {
            return;
        }
        List<?> validityDates = Util.asList(attributeMap.get("ValidityDates"));
        requestedLineItems.append(systemLineItem(system, validityDates, provAction));
    }

    private String systemLineItem(String system, List<?> validityDates, String provAction) {
        // The first entry is the start date and the second the end date. For example [20240101]
        // gives 20240101 to 99991231, and no dates give today to 99991231.
        String validFrom = !Util.isEmpty(validityDates) ? Util.otos(validityDates.get(0)) : displayDateformatter.format(new Date());
        String validTo = !Util.isEmpty(validityDates) && validityDates.size() > 1 ? Util.otos(validityDates.get(1)) : "99991231";
        return MessageFormat.format(SAPGRCConnectorConstants.CREATE_REQUEST_SYSTEM_LINE_ITEM,
                StringEscapeUtils.escapeXml(system), "SYS", StringEscapeUtils.escapeXml(validFrom),
                StringEscapeUtils.escapeXml(validTo), provAction);
    }

    /**
     * One system item per system of systemMap with its validity dates.
     */
    private String prepareSystemRequestLineItem(String provAction) {
        // The values in systemMap are lists built by prepareSystemValidityMap in insertion order,
        // so the first entry is the start date and the second the end date.
        StringBuilder systemRequestLineItem = new StringBuilder();
        systemMap.forEach((key, value) -> systemRequestLineItem.append(systemLineItem(key, Util.asList(value), provAction)));
        return systemRequestLineItem.toString();
    }

    /**
     * Fills systemMap with system -> [valid from, valid to] from the
     * "system/date" values of ValidFrom and ValidTo.
     */
    private void prepareSystemValidityMap(Map<String, Object> attributeMap) {
        // Values without the delimiter are skipped. For example PRD, the delimiter, then 20240101
        // in ValidFrom stores PRD with [20240101].
        List<?> validFromList = Util.asList(attributeMap.get("ValidFrom"));
        if (!Util.isEmpty(validFromList)) {
            validFromList.stream().filter(dateRow -> null != dateRow && dateRow.toString().contains(grcDelimiter))
                    .forEach(validFrom -> {
                        String[] dates = validFrom.toString().split(grcDelimiter);
                        systemMap.put(dates[0], dates[1]);
                    });
        }
        // A ValidTo for a system with no ValidFrom first stores today's date, so the list is still
        // [from, to]. For example a ValidTo for QAS of 20241231 alone gives QAS with [today,
        // 20241231].
        String defaultValidfromDate = displayDateformatter.format(new Date());
        List<?> validToList = Util.asList(attributeMap.get("ValidTo"));
        if (!Util.isEmpty(validToList)) {
            validToList.stream().filter(dateRow -> null != dateRow && dateRow.toString().contains(grcDelimiter))
                    .forEach(validTo -> {
                        String[] dates = validTo.toString().split(grcDelimiter);
                        if (!systemMap.containsKey(dates[0])) {
                            systemMap.put(dates[0], defaultValidfromDate);
                        }
                        systemMap.put(dates[0], dates[1]);
                    });
        }
    }

    private String prepareRoleRequestLineItem(Map<String, Object> attributeMap) {
        StringBuilder roleRequestLineItem = new StringBuilder();
        // Roles is removed while it is read, so the list never reaches UserInfo. The action is the
        // configured Assign code.
        getRequestLineItemForRoles(attributeMap, Util.asList(attributeMap.remove("Roles")), roleRequestLineItem, roleActionsMapping.get("Assign"));
        return roleRequestLineItem.toString();
    }

    private String prepareRequestLineItemForRoleRemoval(Map<String, Object> attributeMap) {
        StringBuilder roleRequestLineItem = new StringBuilder();
        // Removals use the configured Remove code and read from RolesToRemove in the same way.
        getRequestLineItemForRoles(attributeMap, Util.asList(attributeMap.remove("RolesToRemove")), roleRequestLineItem, roleActionsMapping.get("Remove"));
        return roleRequestLineItem.toString();
    }

    /**
     * One role item per "system/role" value; the role's own dates (from
     * handleRoleDates) win over the request's "Valid From"/"Valid To".
     */
    private void getRequestLineItemForRoles(Map<String, Object> attributeMap, List<String> roles, StringBuilder roleRequestLineItem, String provAction) {
        if (Util.isEmpty(roles)) {
            return;
        }
        roles.forEach(role -> {
            // Per-role date keys are removed as they are used, so they are never written as
            // UserInfo elements.
            Object startDate = attributeMap.remove(role + "#startDate");
            Object endDate = attributeMap.remove(role + "#endDate");
            // The limit of 2 keeps later delimiters inside the role name. For example PRD, the
            // delimiter, then a role name that itself contains the delimiter keeps the whole name
            // after PRD.
            String[] roleWithSystem = role.split(grcDelimiter, 2);
            if (roleWithSystem.length < 2) {
                log.warn(() -> "Role " + role + " is not in the format system" + grcDelimiter + "role; it is requested on " + grcSystem);
            }
            String roleName = roleWithSystem.length > 1 ? roleWithSystem[1] : role;
            String system = roleWithSystem.length > 1 ? roleWithSystem[0] : grcSystem;
            roleRequestLineItem.append(MessageFormat.format(SAPGRCConnectorConstants.CREATE_REQUEST_ROLE_LINE_ITEM,
                    StringEscapeUtils.escapeXml(roleName), StringEscapeUtils.escapeXml(system), "ROL",
                    StringEscapeUtils.escapeXml(Util.otos(null != startDate ? startDate : attributeMap.get("Valid From"))),
                    StringEscapeUtils.escapeXml(Util.otos(null != endDate ? endDate : attributeMap.get("Valid To"))), provAction, ""));
        });
    }

  /**
   * Set through setGrcSDKService, and used for every request post and every status check.
   */
  private SAPGRCSDKService grcSDKService;

  /**
   * Set while UserGroup assignments are written, and read then reset by getUserInfo within the
   * same request build.
   */
  private boolean setUserGroupInUserInfo;
  /**
   * Group names written into UserInfo as LOGON- elements. getUserInfo empties it after use.
   */
  private ArrayList<String> userGroupList;
  /**
   * Counts retries during one checkStatus call chain. Every call sets it back to zero before
   * returning.
   */
  int retryCount;
  /**
   * Both values default to zero and are only updated when the application sets them, so by default
   * an unknown request number is not retried.
   */
  int numberOfRetries;
  int retryWaitTime;
  /**
   * Builds the UserInfo XML fragment of a GRC request from the given attributes.
   * Values holding the delimiter are reduced to the part after it.
   *
   * @param attributeMap Field names and their values as key-value pairs.
   *
   * @return UserInfo XML fragment.
   *
   */

  private String getUserInfo(Map<String, Object> attributeMap) {
    StringBuilder userInfoXml = new StringBuilder();
    userInfoXml.append("<UserInfo>  <item>");
    // Each key that is left in the map becomes an element name. The mapper's GRC names are what
    // make these keys valid element names.
    attributeMap.forEach((key, value) -> {
      // Values are cast to String, so the earlier builders must already have removed the
      // list-valued keys they used. A value holding the delimiter keeps only its second part; for
      // example PRD, the delimiter, then DEPT1 gives DEPT1.
      if (Util.isNotNullOrEmpty((String) value)
        && value.toString().contains(grcDelimiter)) {
        String[] attrbuteValue = value.toString().split(grcDelimiter);
        if (attrbuteValue.length > 1) {
          value = attrbuteValue[1];
        }
      }
      // Null values become empty elements instead of being left out.
      value = null == value ? "" : value;
      userInfoXml.append(MessageFormat.format("<{0}>{1}</{0}>",
        key, StringEscapeUtils.escapeXml((String) value)));
    });
    if (setUserGroupInUserInfo) {
      for (String logonUserGroup : userGroupList) {
        userInfoXml.append(MessageFormat.format
          ("<UserGroup>LOGON-{0}</UserGroup>", logonUserGroup.trim()));
      }
      // Reset so that logon groups from this request are not written into the next one.
      setUserGroupInUserInfo = false;
      userGroupList.clear();
    }

    userInfoXml.append("</item> </UserInfo>");
    return userInfoXml.toString();
  }

  private String prepareUserGroupsReq(Map<String, Object> attributeMap)
    throws ConnectorException {
    List<String> userGroups;
    StringBuilder userGroupXml = new StringBuilder();
    // UserGroup and UserGroups items go into one shared <UserGroup> wrapper. Only the UserGroup
    // values carry the LOGON- description and feed UserInfo.
    if (attributeMap.containsKey("UserGroup") || attributeMap.containsKey("UserGroups")) {
      userGroupXml.append("<UserGroup> ");
      if (null != attributeMap.get("UserGroup")) {
        userGroups = Util.asList(attributeMap.get("UserGroup"));
        prepareUserGroupItems(userGroupXml, userGroups, true);
        attributeMap.remove("UserGroup");
      }

      if (null != attributeMap.get("UserGroups")) {
        userGroups = Util.asList(attributeMap.get("UserGroups"));
        prepareUserGroupItems(userGroupXml, userGroups, false);
        attributeMap.remove("UserGroups");
      }
      userGroupXml.append(" </UserGroup>");
    }
    return userGroupXml.toString();
  }

  /**
   * Appends one item per system and group value to the given builder, and returns the builder's
   * full content.
   */
  private String prepareUserGroupItems(StringBuilder userGroupXml,
                                       List<String> userGroups,
                                       boolean appendLogonInfo)
    throws ConnectorException {
    for (String userGroup : userGroups) {
      // A value without the delimiter, or with nothing after it, throws and stops the whole
      // request. For example PRD followed by the delimiter alone splits into one part and fails.
      if (userGroup.contains(grcDelimiter)) {
        String[] userGroupsArr = userGroup.split(grcDelimiter);
        if (userGroupsArr.length > 1) {
          String system = StringEscapeUtils.escapeXml(userGroupsArr[0]);
          String userGroupName = StringEscapeUtils.escapeXml(userGroupsArr[1]);
          userGroupXml.append(MessageFormat.format
            ("<item><UserGroup>{0}</UserGroup>", userGroupName));
          if (appendLogonInfo) {
            userGroupXml.append(MessageFormat.format
              ("<UserGroupDesc>LOGON-{0}</UserGroupDesc></item>", system));
            // The application flag is read again for each logon group, and the name is kept for
            // getUserInfo.
            setUserGroupInUserInfo = app.getBooleanAttributeValue("setUserGroupInUserInfo");
            userGroupList.add(userGroupName);
          } else {
            userGroupXml.append(MessageFormat.format
              ("<UserGroupDesc>{0}</UserGroupDesc></item>", system));
          }
        } else {
          throw new ConnectorException("User Group/Groups value "
            + "doesn't contain userGroup or system name");
        }
      } else {
        throw new ConnectorException("User Group/Groups should "
          + "be in correct format. Example: systemName" + grcDelimiter + "userGroupName");
      }
    }
    return userGroupXml.toString();
  }
  /**
   * Checks the provisioning status of a GRC request.
   * An unknown request number is retried after a wait, up to the configured number of retries.
   * @param id the request id, or a JSON map holding requestId, roleName and roleSystem.
   * @return provisioning result object.
   */
  public ProvisioningResult checkStatus(String id) throws Exception {
    Map<String, String> requestDetails = new HashMap<>();
    // The retry settings are read again on every call, so changed application attributes apply to
    // the next poll.
    if (Util.isNotNullOrEmpty(app.getStringAttributeValue("numberOfRetries"))) {
      numberOfRetries = Util.atoi(app.getStringAttributeValue("numberOfRetries"));
    }
    if (Util.isNotNullOrEmpty(app.getStringAttributeValue("retryWaitTime"))) {
      retryWaitTime = Util.atoi(app.getStringAttributeValue("retryWaitTime"));
    }
    String originalId = id;
    // A JSON ID comes from setAttributeLevelStatus for a single role. Its requestId is what is
    // polled, and its role fields are used for PARTIAL_OK.
    if (id.contains("{")) {
      requestDetails = (Map) JsonUtil.toMap(id);
      id = requestDetails.get("requestId");
    }
    String finalXmlBody = MessageFormat.format("<soapenv:Envelope "
      + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
      + "xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/>"
      + "<soapenv:Body><urn:GracIdmReqDetailsServices><RequestNumber>{0}</RequestNumber></urn"
      + ":GracIdmReqDetailsServices></soapenv:Body> </soapenv:Envelope>", id);
    // QUEUED is kept when GRC returns nothing or an unrecognised reqStatus.
    ProvisioningResult result = new ProvisioningResult();
    result.setStatus(ProvisioningResult.STATUS_QUEUED);
    result.setRequestID(id);
    EndpointConfig tcEndPoint = grcSDKService.createEndpointForRequestDetails(finalXmlBody);
    List<Resource> resources = grcSDKService.executeEndPoint(tcEndPoint);
    if (!Util.isEmpty(resources)) {
      log.debug(() -> "Request details: " + resources);
      String messageType = (String) resources.get(0).get("msgType");
      if ("ERROR".equalsIgnoreCase(messageType)) {
        String errorMessage = (String) resources.get(0).get("msgStatement");
        // GRC may not know a new request number yet. With numberOfRetries at 2, the first call and
        // the first retry each wait and try again, and the third call fails, so there are three
        // calls in all.
        if (Util.isNotNullOrEmpty(errorMessage)
          && ("Invalid Request Number".equalsIgnoreCase(errorMessage)
          || "Invalid Request No".equalsIgnoreCase(errorMessage))
          && retryCount < numberOfRetries) {
          log.warn(() -> "An exception has occurred" + errorMessage);
          log.debug(() -> "Waiting for " + retryWaitTime + "seconds before retrying");
          retryCount++;
          TimeUnit.SECONDS.sleep(retryWaitTime);
          log.debug(() -> "Retrying checkStatus for " + retryCount + "time");
          // originalId is passed on so that a role-level JSON ID is parsed again in the retry.
          result = checkStatus(originalId);
        } else {
          result.setStatus(ProvisioningResult.STATUS_FAILED);
          result.addError(errorMessage);
          log.error(() ->  "Error while creating user access request in grc : " + errorMessage);
        }
      } else {
        // The user ID reported by GRC is used to read the account again when the request succeeds.
        String userId = (String) resources.get(0).get("User ID");
        String requestStatus = (String) resources.get(0).get("reqStatus");
        String requestId = id;
        log.debug(() -> "Current status for GRC request ID " + requestId + " is " + requestStatus);
        if (SAPGRCConnectorConstants.REQUEST_STATUS.FAILED.toString()
          .equalsIgnoreCase(requestStatus)) {
          result.setStatus(ProvisioningResult.STATUS_FAILED);
          result.addError("A request: " + id + " either rejected or "
            + "failed while provisioning into SAP GRC.");
        } else if (SAPGRCConnectorConstants.REQUEST_STATUS.ABORTED.toString()
          .equalsIgnoreCase(requestStatus)) {
          result.setStatus(ProvisioningResult.STATUS_FAILED);
          result.addError("A request: " + id + " is either cancelled "
            + "or aborted while provisioning into SAP GRC.");
        } else if (SAPGRCConnectorConstants.REQUEST_STATUS.OK.toString()
          .equalsIgnoreCase(requestStatus)) {
          // On full success, the committed result carries the account as GRC now reports it.
          result.setObject(grcService.getObject(userId, "account"));
          result.setStatus(ProvisioningResult.STATUS_COMMITTED);
        } else if (SAPGRCConnectorConstants.REQUEST_STATUS.PARTIAL_OK.toString()
          .equalsIgnoreCase(requestStatus)) {
          // A partial success commits the request, but a single role's result fails when GRC marks
          // that role's item as rejected.
          result.setStatus(ProvisioningResult.STATUS_COMMITTED);
          Map<String, String> requestedItemDetails =
            getRequestedItemDetails(tcEndPoint.getRawResponse().getResponse());
          // The key joins role name and system with no separator, matching
          // getRequestedItemDetails. For example the role Z_ROLE on PRD gives Z_ROLEPRD.
          String roleNameKey = requestDetails.get("roleName")
            + requestDetails.get("roleSystem");
          if (requestedItemDetails.containsKey(roleNameKey)) {
            // "RE" marks a requested item rejected by the GRC admin
            if (requestedItemDetails.get(roleNameKey).equalsIgnoreCase("RE")) {
              result.setStatus(ProvisioningResult.STATUS_FAILED);
              result.addWarning("Role " + requestDetails.get("roleName")
                + " is rejected by SAP GRC Admin.");
            }
          }
          result.setObject(grcService.getObject(userId, "account"));
        }
      }
    }
    // Runs on every return path, including the retry that ends the chain, so the next checkStatus
    // starts counting from zero.
    retryCount = 0;
    return result;
  }

  /**
   * Retrieves the status of the requested items .
   * @param element The response as String.
   * @return Map containing item description and status.
   */
  private Map<String, String> getRequestedItemDetails(String element)
    throws IOException, XPathExpressionException, SAXException, ParserConfigurationException {
    // Reads the raw SOAP response of the status call, not the parsed resources.
    Map<String, String> requestedItemDetails = new HashMap<>();
    Document doc = XmlUtil.getDocument(element, false);
    // Selects each child element of RequestedItems. Each one must have Connector, ItemDesc and
    // ApprovalStatus children.
    XPathExpression expr = XmlUtil.getXpathExpression("//RequestDetails/RequestedItems/*", null);
    NodeList nodeList = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node item = nodeList.item(i);
      if (item.getNodeType() == Node.ELEMENT_NODE) {
        Element elementItem = (Element) item;
        String roleSystem = elementItem.getElementsByTagName("Connector").item(0).getTextContent();
        String roleName = elementItem.getElementsByTagName("ItemDesc").item(0).getTextContent();
        // The key is the item description followed by the connector, with the approval status as
        // value. For example ItemDesc Z_ROLE and Connector PRD give Z_ROLEPRD.
        requestedItemDetails.put(roleName + roleSystem, elementItem.getElementsByTagName
                ("ApprovalStatus").item(0).getTextContent());
      }
    }
    return requestedItemDetails;

  }

	

    /**
     * Action codes for role items, keyed by Assign and Remove, with defaults filled in by
     * populateActionCodesForRole.
     */
    Map<String,String> roleActionsMapping;
       
    /**
    *Retrieves configured access request type mapping and fills in default request ids.
    */
    void populateAccessRequestMapping(){
    		
    	// The configured map is used as it is, and defaults are added into it only for keys that
    	// are missing or empty.
    	accessRequestMapping = (Map<String,String>)app.getAttributeValue("access_request_type_mapping");
				
		log.info(()->"Access request type mapping defined: " + accessRequestMapping);
		
		if(null == accessRequestMapping) {
			accessRequestMapping = new HashMap<String, String>();
		}
		
		// An empty configured value counts as missing. For example a Create Account mapped to ""
		// is replaced by 001.
		String createRequestId =Util.otos(accessRequestMapping.get("Create Account"));
		if(Util.isEmpty(createRequestId)) {
			accessRequestMapping.put("Create Account", "001");
		}
			
		String modifyRequestId	=Util.otos(accessRequestMapping.get("Modify Account"));
		if(Util.isEmpty(modifyRequestId)) {
			accessRequestMapping.put("Modify Account", "002");
		}
		
		String enableRequestId	=Util.otos(accessRequestMapping.get("Enable Account"));
		if(Util.isEmpty(enableRequestId)) {
			accessRequestMapping.put("Enable Account", "005");
		}
					
		String disableRequestId =Util.otos(accessRequestMapping.get("Disable Account"));
		if(Util.isEmpty(disableRequestId)) {
			accessRequestMapping.put("Disable Account", "004");
		}
		
		log.debug(() -> "Access request type mapping prepared by the connector: " + accessRequestMapping);
    }
    
    
    /**
    *Retrieves configured Role Actions mapping and fills in default action codes.
    */
    void populateActionCodesForRole(){
    		
    		// Works like populateAccessRequestMapping, but for the role actions used by the assign
    		// and remove line items.
    		roleActionsMapping = (Map<String,String>)app.getAttributeValue("prov_actions_mapping_for_role");
				
		log.info(()->"Role actions and its action code mapping defined: " + roleActionsMapping);
		
		if(null == roleActionsMapping) {
			roleActionsMapping = new HashMap<String,String>();
		}
			
		// Assign defaults to 006 and Remove to 009 when they are missing or empty.
		String assignActionCode =Util.otos(roleActionsMapping.get("Assign"));
		if(Util.isEmpty(assignActionCode)) {
			roleActionsMapping.put("Assign", "006");
		}
		
		String removeActionCode =Util.otos(roleActionsMapping.get("Remove"));
		if(Util.isEmpty(removeActionCode)) {
			roleActionsMapping.put("Remove", "009");
		}

		log.debug(()-> "Role actions mapping prepared by the connector: " + roleActionsMapping);
	}
    
   
    /**
    *Retrieves configured system action codes and their mapping values.
    */
    void populateActionCodesForSystem() {

    	// Works like the other populate methods. The codes here become ProvAction on system items.
    	systemActionsMapping = (Map<String,String>)app.getAttributeValue("prov_actions_mapping_for_system");

	log.info(()->"System actions and its action code mapping defined: " + systemActionsMapping);

	if(null == systemActionsMapping) {
		systemActionsMapping = new HashMap<String,String>();
	}

	// Each of the four system actions gets its default only when it is missing or empty.
	String createRequestId =Util.otos(systemActionsMapping.get("Create User"));
	if(Util.isEmpty(createRequestId)) {
		systemActionsMapping.put("Create User", "001");
	}

	String modifyRequestId	=Util.otos(systemActionsMapping.get("Modify User"));
	if(Util.isEmpty(modifyRequestId)) {
		systemActionsMapping.put("Modify User", "002");
	}

	String enableRequestId	=Util.otos(systemActionsMapping.get("Enable User"));
	if(Util.isEmpty(enableRequestId)) {
		systemActionsMapping.put("Enable User", "005");
	}
				
	String disableRequestId =Util.otos(systemActionsMapping.get("Disable User"));
	if(Util.isEmpty(disableRequestId)) {
		systemActionsMapping.put("Disable User", "004");
	}

	log.debug(() -> "System actions mapping prepared by the connector: " + systemActionsMapping);

    }
    
    
	/**
	 * Converts list of strings with delimiter "=" to HashMap
	 * @param listOfValues
	 * @return
	 */
	public static Map<String,String> listToMap(List<String> listOfValues) {
		// Keys and values are trimmed. For example " a = b " gives a mapped to b, while "a=b=c",
		// "a=" and "=b" are skipped. A later duplicate key overwrites an earlier one.
		Map<String,String> result=new HashMap<String,String>();
		if(null!=listOfValues) {
			for(String listOfValue:listOfValues) {
				String[] part=listOfValue.trim().split("=");
				if(part.length==2) {
					String key=part[0].trim();
					String val=part[1].trim();
					if(key.length()>0 && val.length()>0)
						result.put(key, val);
				}
			}
		}
		return result;
	}


/**
 * Reads the role request's startDate and endDate arguments. Each one is either a single string
 * that applies to every role, or a map from role value to its own date.
 */
private List<String> handleRoleDates(ProvisioningPlan.AttributeRequest attributeRequest, List<String> requestedSourceList,
			Map<String, Object> attributeMap) throws ConnectorException {
		
		String startDate = null;
		String endDate = null;
		Map startDateMap = null;
		Map endDateMap = null;
		List roleDetailsList = new ArrayList();
		Attributes dateAttributes = attributeRequest.getArguments();
		if(!Util.isEmpty(dateAttributes)) {
			Object start_date = dateAttributes.get("startDate");
			if(null != start_date) {
				// A date in map form is looked up per role inside the loop. A date in string form
				// is formatted once here and reused for every role.
				if(start_date instanceof Map) {
					startDateMap = (Map)start_date;
				} else if(start_date instanceof String) {
					startDate = getFormattedDate(start_date);
				}
			} 
			
			Object end_date = dateAttributes.get("endDate");
			if(null != end_date) {
				if(end_date instanceof Map) {
					endDateMap = (Map)end_date;
				} else if(end_date instanceof String) {
					endDate = getFormattedDate(end_date);
				}
			}
		}
			
			for(String rolevalue : requestedSourceList) {
				StringBuffer roleValueWithStartDate = new StringBuffer(rolevalue);
				StringBuffer roleValueWithEndDate = new StringBuffer(rolevalue);
				
				// With a date map, a role that is missing from the map gets no date. Its role item
				// then uses the request defaults set in getRequestLineItem.
				if(!Util.isEmpty(startDateMap)) {
					String startDateStr = (String)startDateMap.get(rolevalue);
					startDate = null == startDateStr ? null : getFormattedDate(startDateStr);
				}
				
				if(!Util.isEmpty(endDateMap)) {					
					String endDateStr = (String)endDateMap.get(rolevalue);
					endDate = null == endDateStr ? null : getFormattedDate(endDateStr);
				}
				
				// Start and end are only compared when both are known for the role.
				if(!Util.isNothing(startDate) && !Util.isNothing(endDate)) {
					checkDate(startDate,endDate);
				}				
				
				// Stored under keys such as PRD, the delimiter, a role name, then #startDate.
				// getRequestLineItemForRoles looks the dates up by the exact role value.
				if(!Util.isNothing(startDate)) {
					roleValueWithStartDate.append("#startDate");
					attributeMap.put(roleValueWithStartDate.toString(), startDate);
				}
				
				if(!Util.isNothing(endDate)) {
					roleValueWithEndDate.append("#endDate");
					attributeMap.put(roleValueWithEndDate.toString(), endDate);
				}
			}

		return roleDetailsList;
	}

	/**
	 * Normalises a date to yyyyMMdd. A String is kept as it is or reparsed, a Date is formatted,
	 * and any other type fails the cast and is thrown as a sap_date_formatting_error.
	 */
	private String getFormattedDate(Object dateValue) throws ConnectorException {
		String tempDate = null;
		try {
			SimpleDateFormat displayDateformatter = new SimpleDateFormat("yyyyMMdd");
			
			if(dateValue.getClass().equals(String.class)) {

				tempDate = dateValue.toString();
				log.debug(() -> "date is provided in string format:"+dateValue.toString());
				
				// A date not in yyyyMMdd pattern, e.g. "Sep 23, 2014 12:00:00 AM",
				// is reformatted to yyyyMMdd pattern
				String datePattern = "([0-9]{4})([0-9]{1,2})([0-9]{1,2})";
				// Four digits followed by two groups of one or two digits count as already
				// formatted. For example 20240105 is kept as it is.
				boolean datefound = tempDate.matches(datePattern);

				if(!datefound) {
					SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("MMM dd, yyyy H:m:s a");
					try {
						Date formattedDate = simpleDateFormat.parse(tempDate);
						tempDate = displayDateformatter.format(formattedDate);
					} catch(ParseException e) {
						// An unparseable string is only logged. The original text is returned, and
						// checkDate may reject it later.
						log.warn(() -> e.getMessage(), e);
					}
				}
			} else {
				Date dateObj = (Date)dateValue;
				tempDate = displayDateformatter.format(dateObj);
			}				
			
		}catch(Exception e) {
			ConnectorException ex =  new ConnectorException(new Message("sap_date_formatting_error", 
					new Object[] { dateValue, e.getMessage()}),e); 
			throw ex;
		}
		
		return tempDate;
	}
	
	/**
	 * Both dates must match the numeric pattern, and an end before the start fails. The same day
	 * for both passes; for example a start of 20240201 with an end of 20240101 fails.
	 */
	private void checkDate(String startDate, String endDate) throws ConnectorException {
		
		try {
			SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyyMMdd");
			String datePattern = "([0-9]{4})([0-9]{1,2})([0-9]{1,2})";
			boolean startDateFound = startDate.matches(datePattern);
			boolean endDateFound = endDate.matches(datePattern);
			if(!startDateFound || !endDateFound) {
				throw new ConnectorException(new Message("sap_invalid_date_format_error"));
			}
			
			Date start = simpleDateFormat.parse(startDate);
			Date end = simpleDateFormat.parse(endDate);
			
			if(end.before(start)) {
				throw new ConnectorException(new Message("sap_start_date_before_end_date_error", new Object[] { end.toString(), start.toString()}));
			}
			
		} catch(Exception e) {		
			// Every failure, including the pattern and order errors thrown above, is logged and
			// thrown again as sap_date_validation_error.
			log.error(()->new Message("sap_date_validation_error", new Object[] { e}));
			throw new ConnectorException(new Message("sap_date_validation_error", new Object[] {e }));
		}
	}

}
