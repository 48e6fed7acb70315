package branobex.connector.sapgrc;

import connector.common.JsonUtil;
import connector.common.Util;
import connector.common.XmlUtil;
import connector.common.logging.ConnectorLogger;
import connector.sdk.webservices.EndpointConfig;
import connector.sdk.webservices.resource.Resource;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import branobex.connector.ConnectorException;
import branobex.connector.sapgrc.service.SAPGRCConnectorService;
import branobex.connector.sapgrc.service.SAPGRCSDKService;
import branobex.object.Application;
import branobex.object.ProvisioningResult;

public class SAPGRCConnectorProvisioner {
  private Application app;
  private SAPGRCConnectorService grcService;
  private SAPGRCSDKService grcSDKService;
  private static ConnectorLogger log;

  private boolean setUserGroupInUserInfo;
  private ArrayList<String> userGroupList;
  private String grcDelimiter;
  int retryCount;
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
    attributeMap.forEach((key, value) -> {
      if (Util.isNotNullOrEmpty((String) value)
        && value.toString().contains(grcDelimiter)) {
        String[] attrbuteValue = value.toString().split(grcDelimiter);
        if (attrbuteValue.length > 1) {
          value = attrbuteValue[1];
        }
      }
      value = null == value ? "" : value;
      userInfoXml.append(MessageFormat.format("<{0}>{1}</{0}>",
        key, StringEscapeUtils.escapeXml((String) value)));
    });
    if (setUserGroupInUserInfo) {
      for (String logonUserGroup : userGroupList) {
        userInfoXml.append(MessageFormat.format
          ("<UserGroup>LOGON-{0}</UserGroup>", logonUserGroup.trim()));
      }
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

  private String prepareUserGroupItems(StringBuilder userGroupXml,
                                       List<String> userGroups,
                                       boolean appendLogonInfo)
    throws ConnectorException {
    for (String userGroup : userGroups) {
      if (userGroup.contains(grcDelimiter)) {
        String[] userGroupsArr = userGroup.split(grcDelimiter);
        if (userGroupsArr.length > 1) {
          String system = userGroupsArr[0];
          String userGroupName = StringEscapeUtils.escapeXml(userGroupsArr[1]);
          userGroupXml.append(MessageFormat.format
            ("<item><UserGroup>{0}</UserGroup>", userGroupName));
          if (appendLogonInfo) {
            userGroupXml.append(MessageFormat.format
              ("<UserGroupDesc>LOGON-{0}</UserGroupDesc></item>", system));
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
    if (Util.isNotNullOrEmpty(app.getStringAttributeValue("numberOfRetries"))) {
      numberOfRetries = Util.atoi(app.getStringAttributeValue("numberOfRetries"));
    }
    if (Util.isNotNullOrEmpty(app.getStringAttributeValue("retryWaitTime"))) {
      retryWaitTime = Util.atoi(app.getStringAttributeValue("retryWaitTime"));
    }
    if (id.contains("{")) {
      requestDetails = JsonUtil.toMap(id);
      id = requestDetails.get("requestId");
    }
    String finalXmlBody = MessageFormat.format("<soapenv:Envelope "
      + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
      + "xmlns:urn=\"urn:sap-com:document:sap:soap:functions:mc-style\"><soapenv:Header/>"
      + "<soapenv:Body><urn:GracIdmReqDetailsServices><RequestNumber>{0}</RequestNumber></urn"
      + ":GracIdmReqDetailsServices></soapenv:Body> </soapenv:Envelope>", id);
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
        if (Util.isNotNullOrEmpty(errorMessage)
          && ("Invalid Request Number".equalsIgnoreCase(errorMessage)
          || "Invalid Request No".equalsIgnoreCase(errorMessage))
          && retryCount < numberOfRetries) {
          log.warn(() -> "An exception has occurred" + errorMessage);
          log.debug(() -> "Waiting for " + retryWaitTime + "seconds before retrying");
          retryCount++;
          TimeUnit.SECONDS.sleep(retryWaitTime);
          log.debug(() -> "Retrying checkStatus for " + retryCount + "time");
          result = checkStatus(id);
        } else {
          result.setStatus(ProvisioningResult.STATUS_FAILED);
          result.addError(errorMessage);
          log.error(() ->  "Error while creating user access request in grc : " + errorMessage);
        }
      } else {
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
          result.setObject(grcService.getObject(userId, "account"));
          result.setStatus(ProvisioningResult.STATUS_COMMITTED);
        } else if (SAPGRCConnectorConstants.REQUEST_STATUS.PARTIAL_OK.toString()
          .equalsIgnoreCase(requestStatus)) {
          result.setStatus(ProvisioningResult.STATUS_COMMITTED);
          Map<String, String> requestedItemDetails =
            getRequestedItemDetails(tcEndPoint.getRawResponse().getResponse());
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
    return result;
  }

  /**
   * Retrieves the status of the requested items .
   * @param element The response as String.
   * @return Map containing item description and status.
   */
  private Map<String, String> getRequestedItemDetails(String element)
    throws IOException, XPathExpressionException, SAXException, ParserConfigurationException {
    Map<String, String> requestedItemDetails = new HashMap<>();
    Document doc = XmlUtil.getDocument(element, false);
    XPathExpression expr = XmlUtil.getXpathExpression("//RequestDetails/RequestedItems/*", null);
    NodeList nodeList = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node item = nodeList.item(i);
      if (item.getNodeType() == Node.ELEMENT_NODE) {
        Element elementItem = (Element) item;
        String roleSystem = elementItem.getElementsByTagName("Connector").item(0).getTextContent();
        String roleName = elementItem.getElementsByTagName("ItemDesc").item(0).getTextContent();
        requestedItemDetails.put(roleName + roleSystem, elementItem.getElementsByTagName
                ("ApprovalStatus").item(0).getTextContent());
      }
    }
    return requestedItemDetails;

  }
}
