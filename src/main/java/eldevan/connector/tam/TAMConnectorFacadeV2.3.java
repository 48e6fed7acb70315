package eldevan.connector.tam;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.LogContext;
import connector.common.logging.SensitiveTraceReturn;
import connector.sdk.webservices.EndpointConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import eldevan.ConnectorConfig;
import eldevan.InvalidRequestException;

public class TAMConnectorFacadeV2 extends TAMConnectorFacade
{
    private static final ConnectorLogger log;
    ConnectorConfig config;

    @SensitiveTraceReturn
    public void createAccount(String nativeID, Map<String, Object> attrMap, List<String> groupList)
    {
        boolean importFrmRegistry = false;
        if (null != attrMap.get("importFromRegistry"))
            importFrmRegistry = new Boolean(attrMap.get("importFromRegistry").toString());
        if (importFrmRegistry)
        {
            // import from registry
        	createUserImport(attrMap, nativeID, groupList);
        }
        else
        {
            // create in registry
        	createAccountDetails(groupList, nativeID, attrMap);
        }

        if (attrMap.get("description") != null)
        {
            StringBuilder descCmd = new StringBuilder();
            descCmd.append("'" + "user modify \"" + nativeID + "\" description \"" + attrMap.get("description")
                    + "\"" + "'");
            EndpointConfig userDescEp = TAMConnectorV2Util.getcommandEndpoint(config, descCmd,
                    "Create Account");
            executeEndpoint(userDescEp, null);
        }
        // account-valid attribute
        if (attrMap.get("accountValid") != null)
        {
            StringBuilder actValid = new StringBuilder();
            String acValid = "no";
            if (Util.otob(attrMap.get("accountValid")))
            {
                acValid = "yes";
            }
            actValid.append("'" + "user modify \"" + nativeID + "\" account-valid \"" + acValid + "\"" + "'");
            EndpointConfig actValidEp = TAMConnectorV2Util.getcommandEndpoint(config, actValid,
                    "Create Account");
            executeEndpoint(actValidEp, null);
        }

        // password-valid attribute
        if (attrMap.get("passwordvalid") != null)
        {
            StringBuilder actValid = new StringBuilder();
            String pswValid = "no";
            if (Util.otob(attrMap.get("passwordvalid")))
            {
                pswValid = "yes";
            }
            actValid.append("'" + "user modify \"" + nativeID + "\" password-valid \"" + pswValid + "\"" + "'");
            EndpointConfig actValidEp = TAMConnectorV2Util.getcommandEndpoint(config, actValid,
                    "Create Account");
            executeEndpoint(actValidEp, null);
        }
    }

    private void createAccountDetails( List<String> groupList, String nativeID, Map<String, Object> attrMap) {
        StringBuilder groupString = new StringBuilder();
        for (String grpName : groupList)
        {
            groupString.append("\"" +grpName.trim() + "\"");
            groupString.append(" ");
        }

       
        StringBuilder createUserCommand = new StringBuilder();
        createUserCommand.append("'" + "user create " ); 
        		createUserCommand.append("\"" + nativeID + "\"");
        		if(Util.otob(attrMap.get("ssoUser"))) {
        			createUserCommand.append(" -gsouser ");
        		} 
                if(Util.otob(attrMap.get("noPwdPolicy"))) {
        			createUserCommand.append(" -no-password-policy ");
        		}
        		createUserCommand.append(" \"" + attrMap.get("registryUID") + "\"");
        		createUserCommand.append(" \"" + attrMap.get("first_name") + "\"");
        		createUserCommand.append(" \"" + attrMap.get("last_name") + "\"");
        		if (attrMap.get("*password*") != null)
        		{
        			LogContext.addSensitiveValue(attrMap.get("*password*"));
        		}
        		 createUserCommand.append(" \"" + attrMap.get("*password*") + "\"");
        		if (Util.isNotNullOrEmpty(String.valueOf(groupString))) {
        			createUserCommand.append(" (" + groupString + ")" + "'");
        		} else {
        			createUserCommand.append("'");
        		}
        		
        EndpointConfig createUserEp = TAMConnectorV2Util.getcommandEndpoint(config, createUserCommand,
                "Create Account");
        executeEndpoint(createUserEp, null);
    }

    private void createUserImport(Map<String, Object> attrMap,String nativeID,List<String> groupList) {
        log.debug(() -> "Importing user " + nativeID);
        StringBuilder importUserCommand = new StringBuilder();
        importUserCommand.append("'" + "user import ");
        if(Util.otob(attrMap.get("ssoUser"))) {
			importUserCommand.append(" -gsouser ");
		}
        importUserCommand.append("\"" + nativeID + "\"");
        importUserCommand.append(" \"" + attrMap.get("registryUID") + "\"" + "'");
        EndpointConfig importUserEp = TAMConnectorV2Util.getcommandEndpoint(config, importUserCommand,
                "Create Account");
        executeEndpoint(importUserEp, null);
        for (String grpName : groupList)
        {
            log.debug(() -> "Assigning group " + grpName + " to user " + nativeID);
            addEntitlement(nativeID, grpName);
        }
		
	}

    private void updateGSOCreds(String nativeID, String type, Object credentials) {
    	List<String> newCredentials = new ArrayList<String>();
        if (credentials != null)
        {

            if (credentials instanceof String)
            {
                newCredentials.add(credentials.toString());
            }
            else
            {
            	newCredentials = (ArrayList<String>) credentials;
            }

            if (newCredentials != null && !newCredentials.isEmpty())
            {   List<String> creds = new ArrayList<String>(newCredentials);
                for (String cred :creds)
                {
                    if(Util.isNotNullOrEmpty(cred)) {
                    	addGSOCred(nativeID, type, cred);
                    	newCredentials.remove(cred);
                    }
                }    
            }
        }
    }
    
    List<String> getCredentialKeys(List<String> creds)
    {
        List<String> credentialKeys = new ArrayList<String>();
        if (creds != null)
        {

            for (String strCredential : creds)
            {
                StringTokenizer tok = new StringTokenizer(strCredential, TAMConnectorConstant.GSO_FLD_SEPERATOR,
                        false);
                if (tok != null && tok.countTokens() > 1)
                {
                    credentialKeys.add(tok.nextToken());
                }

            }
        }
        return credentialKeys;
    }
    
    void addGSOCred(String uid, String type, String cred)
    {
        String resName = null;
        String resUser = null;
        String resPassword = null;

        StringTokenizer tok = new StringTokenizer(cred, TAMConnectorConstant.GSO_FLD_SEPERATOR, false);

        if (tok != null && tok.countTokens() > 1)
        {
            resName = tok.nextToken();
            resUser = tok.nextToken();
            if (tok.hasMoreTokens())
            {
                resPassword = tok.nextToken();
            }
        }
        LogContext.addSensitiveValue(resPassword);
        if (Util.isNullOrEmpty(resName))
        {
            throw new InvalidRequestException("Resource name is not provided wih gso credentials in proper format.",
                    null, null);
        }
        if (Util.isNullOrEmpty(resUser))
        {
            throw new InvalidRequestException("Resource user is not provided wih gso credentials in proper format.",
                    null, null);
        }

        if (Util.isNullOrEmpty(resPassword))
        {
            throw new InvalidRequestException("Password is not provided wih gso credentials.", null, null);

        }
        
        String password = new String(resPassword.toCharArray());
        LogContext.addSensitiveValue(password);
        
        StringBuilder assignGsoCred = new StringBuilder();
        assignGsoCred.append("'" + "rsrccred create ");
        assignGsoCred.append("\"" + resName + ""); // rsrcname
        assignGsoCred.append("\" rsrcuser \"" + resUser + ""); // rsrcuser
        assignGsoCred.append("\" rsrcpwd \"" + password + ""); // rsrcpwd
        assignGsoCred.append("\" rsrctype \"" + type + ""); // rsrctype
        assignGsoCred.append("\" user \"" + uid + "\"" + "'");

        EndpointConfig assignGsoCredEP = TAMConnectorV2Util.getcommandEndpoint(config, assignGsoCred,
                "Create Account");
        executeEndpoint(assignGsoCredEP, null);

    }
    private void createGroup(String nativeIdentifier, Map<String, Object> attrMap) {
    	StringBuilder createGroupCommand = new StringBuilder();
        	createGroupCommand.append("'" + "group create ");
        	createGroupCommand.append("\"" + nativeIdentifier + "\"");
        	createGroupCommand.append(" \"" + attrMap.get("registryUID") + "\"");
        	createGroupCommand.append(" \"" + nativeIdentifier + "\"" + "'");
        	EndpointConfig createGroupEp = TAMConnectorV2Util.getcommandEndpoint(config, createGroupCommand,
        		"Create Group");
        	executeEndpoint(createGroupEp, null);

        	if (attrMap.get("description") != null)
        	{
        		StringBuilder descCmd = new StringBuilder();
        		descCmd.append("'" + "group modify \"" + nativeIdentifier + "\" description \"" + attrMap.get("description")
        		+ "\"" + "'");
        		EndpointConfig setGroupDescEp = TAMConnectorV2Util.getcommandEndpoint(config, descCmd,
        		"Create Group");
        		executeEndpoint(setGroupDescEp, null);
        	}
    }
}
