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

@Traceable
public class SAPGRCConnectorProvisioner {
	/***
	 * SAP GRC webservices service details
	 */
	private SAPGRCConnectorService grcService;
	private Map<String, String> attributeReqMapper;
	Map<String,Object> systemMap;
	private String grcSystem;
	private String grcDelimiter;

	/**
	 * This method will prepare list of parameters line item object to be used as
	 * xml request to be part of SAP GRC User Creation/ Modification
	 * 
	 * @param attributeMap
	 * @return String
	 */
	@Trace
	private String prepareParameterMap(Map<String, Object> attributeMap) {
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

			parameterMap.forEach((key, value) -> {
				List<?> validityDates = (List<?>) value;
				parameterLineItems.append(MessageFormat.format("<item>   <Parameter>{0}</Parameter>" + "   <ParameterValue>{1}</ParameterValue>"
						+ "   <ParameterDesc>{2}</ParameterDesc>" + "  </item>", escapeXml(key), escapeXml(validityDates.get(0)),
						escapeXml(grcSystem)));

			});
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
		Map<String, Object> attributeMap = new HashMap<>();
		List<String> roles = new ArrayList<>();
		List<String> rolesToRemove = new ArrayList<>();
		String nativeIdentity = accountReq.getNativeIdentity();

		if (!Util.isEmpty(nativeIdentity)) {
			attributeMap.put("Userid", nativeIdentity);
		}

		List<AttributeRequest> attributeRequests = accountReq.getAttributeRequests();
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
		if (!ObjectOperation.Create.equals(accountReq.getOp())) {
			if(!systemMap.isEmpty()) {
				systemMap.clear();
			}
			ResourceObject resourceObj = grcService.getObject(accountReq.getNativeIdentity(),
					"account");
			if (ObjectOperation.Modify.equals(accountReq.getOp())) {
				populateRequiredRequestFieldsForModify(attributeMap, resourceObj, isRequestOnlyForRoles);
				if(!Util.isEmpty(accountReq.getAttributeRequests("System"))) {
					attributeMap.put("systemRequest", "true");
				}
			} else {
				//Operations other than Create and Modify
				populateMandatoryFields(attributeMap, resourceObj);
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
		Boolean isSystemRequested = false;
		if(Util.isNotNullOrEmpty((String)attributeMap.get("System"))) {
			isSystemRequested = true;
		}
		populateMandatoryFields(attributeMap, resourceObj);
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
		String systemRequested = (String) attributeMap.get("System");
		if (!systemMap.containsKey(systemRequested)) {
			Map<String, Object> datesMap = new HashMap<>();
			datesMap.put("ValidTo", (List<String>) resourceObj.get("Valid To"));
			datesMap.put("ValidFrom", (List<String>) resourceObj.get("Valid From"));
			if (!systemMap.isEmpty()) {
				systemMap = new MultiValueMap<>();
			}
			prepareSystemValidityMap(datesMap);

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
		buildUserInfoAttributeMapper();
	}

	/**
	 * This method will populate the all the attributes of UserInfo section
	 */
	@Trace
	private void buildUserInfoAttributeMapper() {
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
}
