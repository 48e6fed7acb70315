package branobex.connector.sapgrc;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringEscapeUtils;

import branobex.connector.ConnectorException;
import branobex.object.Application;
import branobex.object.Identity;
import branobex.object.ProvisioningPlan.ObjectOperation;

public class SAPGRCConnectorProvisioner {
    
    private Application app;
    private String grcBusinessProc;
    private SimpleDateFormat displayDateformatter;
    Map<String, Object> systemMap;
    Map<String, String> accessRequestMapping;
    Map<String, String> systemActionsMapping;
    boolean skipSystemItem;
    private String grcSystem;
    private String grcDelimiter;

    private static ConnectorLogger log;

    private String getRequestHeaderData(Map<String, Object> attributeMap, ObjectOperation operation)throws ConnectorException{
     
        String requesterId = null;
        String requesterEmail = null;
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
        
        String requestFunctionArea = Util.otos(attributeMap.get("function_area"));
        if(Util.isNotNullOrEmpty(requestFunctionArea)) {
            log.debug(() -> "Access request function area is defined at the request level: " + attributeMap.get("function_area"));
            requestFunctionArea = "<Funcarea>"+StringEscapeUtils.escapeXml(requestFunctionArea)+"</Funcarea>";
            attributeMap.remove("function_area");
        }else {
            requestFunctionArea = "";
        }
        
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
            
            String rqstReason = MessageFormat.format("{0} user request from {1}", operation.toString(), branobexProduct);
            if (ObjectOperation.Create.equals(operation)) {
                requestID = (String) accessRequestMapping.get("Create Account");
            } else if (ObjectOperation.Modify.equals(operation)) {
                requestID = (String) accessRequestMapping.get("Modify Account");
            } else if (ObjectOperation.Disable.equals(operation)) {
                requestID = (String) accessRequestMapping.get("Disable Account");
            } else if (ObjectOperation.Enable.equals(operation)) {
                requestID = (String) accessRequestMapping.get("Enable Account");
            }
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

    private String getRequestLineItem(Map<String, Object> attributeMap, ObjectOperation operation)throws ConnectorException{
        
        StringBuilder requestedLineItems = new StringBuilder();
        SimpleDateFormat displayDateformatter = new SimpleDateFormat("yyyyMMdd");
        
        requestedLineItems.append("<RequestedLineItem>");
        
        if (ObjectOperation.Create.equals(operation)) {
            
            if ((null != attributeMap.get("ValidFrom")) ||(null != attributeMap.get("ValidTo")) || (null != attributeMap.get("UserType"))) {
                prepareSystemValidityMap(attributeMap);
                requestedLineItems.append(prepareSystemRequestLineItem((String) systemActionsMapping.get("Create User")));
            }
            skipSystemItem = (boolean) app.getBooleanAttributeValue("skipSystemItem");
            if(!skipSystemItem && !systemMap.containsKey(attributeMap.get("System"))) {
                getLineItemRequestForSystem(attributeMap, requestedLineItems, (String) systemActionsMapping.get("Create User"));
            }
        } else if (ObjectOperation.Disable == operation || ObjectOperation.Enable == operation) {
           requestedLineItems.append(getReqLineItemToEnableDisableUser(attributeMap,  operation));
           attributeMap.remove("Status");
        } else if (ObjectOperation.Modify.equals(operation)){
            createOrModifySystemRequestLineItem(attributeMap, requestedLineItems);           
        }
        
        if (attributeMap.containsKey("Roles")) {
            attributeMap.put("Valid From",displayDateformatter.format(new Date()));
            attributeMap.put("Valid To","99991231");
            requestedLineItems.append(prepareRoleRequestLineItem(attributeMap));
        }
        if (attributeMap.containsKey("RolesToRemove")) {
            attributeMap.put("Valid From","");
            attributeMap.put("Valid To","");
            requestedLineItems.append(prepareRequestLineItemForRoleRemoval(attributeMap));
        }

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
        List systems = Util.otol(attributeMap.get("Status"));
        for (String system: (List<String>) Util.otol(systems)) {
            // The system name is the first grcDelimiter-separated field of each status entry.
            String[] systemInfo = system.split(grcDelimiter);
            String systemName = systemInfo[0];
            lineItemsForEnableDisable.append(prepapreEnableDisableRequestLineItem(systemName, operation));
        }
        return lineItemsForEnableDisable.toString();
    }

    private String prepapreEnableDisableRequestLineItem(String systemName, ObjectOperation operation) {
        StringBuilder systemRequestLineItem = new StringBuilder();
        String requestType;
        if (ObjectOperation.Disable == operation) {
            requestType = (String) systemActionsMapping.get("Disable User");
        } else {
            requestType = (String) systemActionsMapping.get("Enable User");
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
        if (attributeMap.containsKey("ValidityDates") && "true".equals(Util.otos(attributeMap.get("systemRequest")))) {
            if (!Util.isEmpty((List<String>) attributeMap.get("ValidityDates"))) {
                getLineItemRequestForSystem(attributeMap, requestedLineItems, systemActionsMapping.get("Modify User"));
            } else {
                getLineItemRequestForSystem(attributeMap, requestedLineItems, systemActionsMapping.get("Create User"));
            }
        }else {
            log.debug(() -> "System is not requested in the access request.");
        }
        attributeMap.remove("ValidityDates");
        if ((null != attributeMap.get("ValidFrom")) || (null != attributeMap.get("ValidTo")) || (null != attributeMap.get("UserType"))){
            prepareSystemValidityMap(attributeMap);
            requestedLineItems.append(prepareSystemRequestLineItem(systemActionsMapping.get("Modify User")));
            attributeMap.remove("System");
        }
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
}
