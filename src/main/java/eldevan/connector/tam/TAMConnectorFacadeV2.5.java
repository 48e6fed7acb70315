package eldevan.connector.tam;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.LogContext;
import connector.common.logging.SensitiveTraceReturn;
import connector.common.logging.TraceAllMethods;
import connector.sdk.webservices.EndpointConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.Item;
import eldevan.Result;
import eldevan.Schema;

@TraceAllMethods
public class TAMConnectorFacadeV2 extends TAMConnectorFacade
{

    private final static ConnectorLogger log = ConnectorLogger.getLogger(TAMConnectorFacadeV2.class);
    
    ConnectorConfig config;
    
    /**
     * This method is to add entitlements directly to the user
     * 
     */
    private void addEntitlement(String nativeIdentifier, String grpName) {
        StringBuilder createGroupCommand = new StringBuilder();
        createGroupCommand.append("'group modify ");
        createGroupCommand.append("\""+ grpName.trim()+ "\"");
        createGroupCommand.append(" Add ");
        createGroupCommand.append("\""+ nativeIdentifier.trim()+ "\""+"'");             
        EndpointConfig addGroupUser = TAMConnectorV2Util.getcommandEndpoint(config,createGroupCommand,"Add Entitlement");
        executeEndpoint(addGroupUser, null);
            
    }

    /**
     * This method is to remove the existing direct entitlements from the user
     * 
     */
    private void removeEntitlement(String nativeIdentifier, String grpName) {
        StringBuilder removeGroupCommand = new StringBuilder();
        removeGroupCommand.append("'group modify ");
        removeGroupCommand.append("\""+ grpName.trim()+ "\"");
        removeGroupCommand.append(" Remove ");
        removeGroupCommand.append("\""+ nativeIdentifier.trim()+ "\""+"'");
        EndpointConfig removeGroupUser = TAMConnectorV2Util.getcommandEndpoint(config,removeGroupCommand,"Remove Entitlement");
        executeEndpoint(removeGroupUser, null);
    }
    
    /**
     * This method is to remove the existing GSO credentials for user
     * 
     */
    private void removeGSOCred(String nativeIdentifier,String type, Object credentials) {
        List<String> credsToDelete=new ArrayList<String>();
        if (credentials instanceof String) {
            credsToDelete.add(credentials.toString());
        } else {
            credsToDelete = (ArrayList<String>) credentials;
        }
        List<String> deleteCredKeys = getCredentialKeys(credsToDelete);
        for (String creds : deleteCredKeys) {
            StringBuilder removeGsoCred = new StringBuilder();
            removeGsoCred.append("'rsrccred delete ");
            removeGsoCred.append("\""+ creds+ "\"");
            removeGsoCred.append(" rsrctype ");
            removeGsoCred.append("\""+ type+ "\"");
            removeGsoCred.append(" user ");
            removeGsoCred.append("\""+ nativeIdentifier+ "\""+"'");
            EndpointConfig removeGsoCredEP = TAMConnectorV2Util.getcommandEndpoint(config,removeGsoCred,"Remove Entitlement");
            executeEndpoint(removeGsoCredEP, null);

        }

    }
    /**
     * This method is to remove the existing GSO web credentials for user
     * 
     */
       private void removeExistingGSOWebCred(String nativeIdentifier) {
        Map<String,Object> user =new HashMap<String, Object>();
        Schema schema = config.getSchema("account");
        List<String> accountSchemaAttributes = schema.getAttributeNames();
        user = getCredetailsDetails(nativeIdentifier,accountSchemaAttributes,user);
        List<String> gsoGrpCred =(List<String>)user.get("gsoWebCreds");
        if(!Util.isEmpty(gsoGrpCred)){
            removeGSOCred(nativeIdentifier,"web",gsoGrpCred);
        }        
        }
    
    /**
    * This method is to remove the existing GSO group credentials for user
     * 
     */
    private void removeExistingGSOGroupCred(String nativeIdentifier) {
        Map<String,Object> user =new HashMap<String, Object>();
        Schema schema = config.getSchema("account");
        List<String> accountSchemaAttributes = schema.getAttributeNames();
        user = getCredetailsDetails(nativeIdentifier,accountSchemaAttributes,user);
        List<String> gsoGrpCred =(List<String>)user.get("gsoGroupCreds");
        if(!Util.isEmpty(gsoGrpCred)){
            removeGSOCred(nativeIdentifier,"group",gsoGrpCred); 
        }               
    }


    /**
    *Method for updating account attribute
    */
    private void updateAccount(String nativeID, List<Item> attrList) {

        Object description;
        Object passwordValid;
        Object accountValid;
        Object ssoUserVal;
        String updatedFiled;
        EndpointConfig updateUserprops;
        for (Item item: attrList) {
            final String attrName = item.getName();
            Object value = item.getValue();
            if("description".equalsIgnoreCase(attrName)) { 
                description = value;
                try
                {               
                    StringBuilder descCmd = new StringBuilder();
                    descCmd.append("'user modify "+"\""+nativeID+"\""+" description "+"\""+description+"\""+"'");
                    updateUserprops = TAMConnectorV2Util.getcommandEndpoint(config, descCmd,"Update Account");
                    executeEndpoint(updateUserprops, null);
                }catch(Exception e)
                {
                    final Object finalValue =  value; 
                    log.warn(() -> "Failed to update " + attrName + " for user " + nativeID, e);
                    Result itemResult = new Result(Result.Status.Failed);
                    itemResult.add(e.getMessage());
                    itemResult.setMessages(new ArrayList<String>(Arrays.asList(e.getMessage())));
                    item.setResult(itemResult);
                }  
            }               
            else if("ssoUser".equalsIgnoreCase(attrName)) {
                ssoUserVal = value;
                StringBuilder ssoUser = new StringBuilder();
                try {
                    updatedFiled = "no";
                    if(Util.otob(ssoUserVal)) {
                        updatedFiled = "yes";
                    }
                    ssoUser.append("'user modify "+"\""+nativeID+"\""+" gsouser "+"\""+updatedFiled+"\""+"'");
                    updateUserprops = TAMConnectorV2Util.getcommandEndpoint(config,ssoUser, "Update Account");
                    executeEndpoint(updateUserprops, null);
                }
                catch (Exception e) {
                    final Object finalValue =  value; 
                    log.warn(() -> "Failed to update " + attrName + " for user " + nativeID, e);
                    Result itemResult = new Result(Result.Status.Failed);
                    itemResult.add(e.getMessage());
                    itemResult.setMessages(new ArrayList<String>(Arrays.asList(e.getMessage())));
                    item.setResult(itemResult);
                }
            }
            else if("passwordvalid".equalsIgnoreCase(attrName)) {
                passwordValid = value;
                try {
                    StringBuilder actValid = new StringBuilder();
                    updatedFiled = "no";
                    if(Util.otob(passwordValid)) {
                        updatedFiled = "yes";
                    }
                    actValid.append("'user modify "+ "\""+nativeID+"\""+" password-valid" +" \""+updatedFiled+"\""+"'");
                    updateUserprops = TAMConnectorV2Util.getcommandEndpoint(config,actValid, "Update Account");
                    executeEndpoint(updateUserprops, null);
                }catch (Exception e) { 
                    final Object finalValue =  value; 
                    log.warn(() -> "Failed to update " + attrName + " for user " + nativeID, e);
                    Result itemResult = new Result(Result.Status.Failed);
                    itemResult.add(e.getMessage());
                    itemResult.setMessages(new ArrayList<String>(Arrays.asList(e.getMessage())));
                    item.setResult(itemResult);
                }

            }
            else if("accountValid".equalsIgnoreCase(attrName))  {
                accountValid = value;
                try {
                    StringBuilder actValid = new StringBuilder();
                    updatedFiled = "no";
                    if(Util.otob(accountValid)) {
                        updatedFiled = "yes";
                    }
                    actValid.append("'user modify "+ "\""+nativeID+"\""+" account-valid" +" \""+updatedFiled+"\""+"'");
                    updateUserprops = TAMConnectorV2Util.getcommandEndpoint(config,actValid, "Update Account");
                    executeEndpoint(updateUserprops, null);
                }catch (Exception e) { final Object finalValue =  value; 
                    log.warn(() -> "Failed to update " + attrName + " for user " + nativeID, e);
                    Result itemResult = new Result(Result.Status.Failed);
                    itemResult.add(e.getMessage());
                    itemResult.setMessages(new ArrayList<String>(Arrays.asList(e.getMessage())));
                    item.setResult(itemResult);
                }

            } else {
                log.warn(() -> "Updating the field " + attrName + " is not supported");
                Result itemResult = new Result(Result.Status.Failed);
                itemResult.setMessages(new ArrayList<String>(Arrays.asList("Updating the field " + attrName + " is not supported")));
                item.setResult(itemResult); }
        }            

    }
    
      /**
         * Method for updating group attributes
         */
     private void updateGroup(String nativeID, Map<String, Object> attrMap) {

         EndpointConfig updateGrpprops;
         if(null != attrMap.get("description")) 
         {
             StringBuilder descCmd = new StringBuilder();
             descCmd.append("'group modify "+"\""+nativeID+"\""+" description "+"\""+attrMap.get("description")+"\""+"'");
             updateGrpprops = TAMConnectorV2Util.getcommandEndpoint(config,descCmd,"Update Group");
             executeEndpoint(updateGrpprops, null);
         }
     }

    
    /**
     * Triggers when set password endpoint is called with the details from account fields
     */
    @Override
    @SensitiveTraceReturn
    public Result setPassword(String nativeIdentifier, String newPassword, String currentPassword, Date expiration, Map<String, Object> options) {
        Result result = new Result(Result.Status.Committed);
        validateConfigAttribute();
        try {
            StringBuilder setpsw = new StringBuilder();               
            LogContext.addSensitiveValue( newPassword);
            setpsw.append("'user modify " + "\""+nativeIdentifier+"\""+" password" + " "+ "\""+newPassword+"\""+"'");
            EndpointConfig setPswEp = TAMConnectorV2Util.getSetPswEndpoint(config,setpsw); 
            executeEndpoint(setPswEp, null);

        } catch (ConnectorException e) {
            log.error(() -> "Failed to set the password for the account '" + nativeIdentifier + "'. ", e);
            throw e;
        } catch (Exception e) {
            ConnectorException ex = new ConnectorException("Failed to set the password for the account '" + nativeIdentifier + "'. " + e.getMessage(), null, e);
            log.error(() -> "Failed to set the password for the account '" + nativeIdentifier + "'. ", ex);
            throw ex;
        }
        return result;
    }

}
