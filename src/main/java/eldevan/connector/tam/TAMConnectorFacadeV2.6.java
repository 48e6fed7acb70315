package eldevan.connector.tam;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.LogContext;
import connector.common.logging.SensitiveTraceReturn;
import connector.sdk.webservices.EndpointConfig;
import java.util.Map;

import eldevan.AuthenticationFailedException;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.Result;

public class TAMConnectorFacadeV2 extends TAMConnectorFacade {

	private static final ConnectorLogger log = ConnectorLogger.getLogger(TAMConnectorFacadeV2.class);

	ConnectorConfig config;

	private String objectType;

	
	/**
	 * Delete the Native Object from the Target System
	 *
	 */
	@Override
	public Result delete(String nativeIdentitifer, Map<String,Object> options) {
		Result result = new Result(Result.Status.Committed);
		EndpointConfig grouopModifyEp;
		// Check if delete from registry is required
		boolean deleteFromRegistry = config.getBoolean("DeleteFromRegistry");
		//Delete command
		StringBuilder deleteCmd=new StringBuilder();
		validateConfigAttribute();

		try {
			if("account".equals(objectType))
			{
				if(deleteFromRegistry)
				{
					deleteCmd.append("'user delete -registry \""+nativeIdentitifer+"\"'");
				} else {
					deleteCmd.append("'user delete \""+nativeIdentitifer+"\"'");
				}
			} else if("group".equals(objectType)){
				if(deleteFromRegistry)
				{
					deleteCmd.append("'group delete -registry \""+nativeIdentitifer+"\"'");
				} else {
					deleteCmd.append("'group delete \""+nativeIdentitifer+"\"'");
				}
			}
			grouopModifyEp = TAMConnectorV2Util.getcommandEndpoint(config,deleteCmd,"Delete Account");
			executeEndpoint(grouopModifyEp,null);
		} catch(ConnectorException e) {
			final java.lang.String message = "Failed to delete the " + objectType + " '" + nativeIdentitifer + "'. ";
			log.error( () -> message, e );
			throw e;
		} catch(Exception e) {
			ConnectorException ce = new ConnectorException("Failed to delete the " + objectType + " '" + nativeIdentitifer + "'. " + e.getMessage(), null, e);
			final java.lang.String message = "Failed to delete the " + objectType + " '" + nativeIdentitifer + "'. ";
			log.error( () -> message, ce );
			throw ce;
		}
		return result;
	}

	/**
	 * Enable the Native Object on the Target System
	 *
	 */
	@Override
	public Result enable(String nativeIdentifier,  Map<String,Object> options) {
		Result result = new Result(Result.Status.Committed);
		validateConfigAttribute();

		try {
			setAccountStatus(nativeIdentifier,"yes", "Enable Account");

		} catch(ConnectorException e) {
			final java.lang.String message = "Failed to enable the account '" + nativeIdentifier + "'. ";
			log.error( () -> message, e );
			throw e;
		} catch(Exception e) {
			ConnectorException ce = new ConnectorException("Failed to enable the account '" + nativeIdentifier + "'. " + e.getMessage(), null, e);
			final java.lang.String message = "Failed to enable the account '" + nativeIdentifier + "'. ";
			log.error( () -> message, ce );
			throw ce;
		}
		return result;
	}

	/**
	 * Set the account-valid status of the account on the Target System
	 *
	 */
	private void setAccountStatus(String nativeIdentifier,String acValid,String operation) {
		EndpointConfig grouopModifyEp;

		//Modify account command
		StringBuilder enableAccountCmd=new StringBuilder();

		enableAccountCmd.append("'user modify \""+nativeIdentifier+"\" account-valid \""+acValid+"\"'");
		grouopModifyEp = TAMConnectorV2Util.getcommandEndpoint(config,enableAccountCmd,operation);
		executeEndpoint(grouopModifyEp,null);

	}

	/**
	 * Disable the Native Object on the Target System
	 *
	 */
	@Override
	public Result disable(String nativeIdentifier,  Map<String,Object> options) {
		Result result = new Result(Result.Status.Committed);
		validateConfigAttribute();

		try {
			setAccountStatus(nativeIdentifier,"no", "Disable Account");

		} catch(ConnectorException e) {
			final java.lang.String message = "Failed to disable the account '" + nativeIdentifier + "'. ";
			log.error( () -> message, e );
			throw e;
		} catch(Exception e) {
			ConnectorException ce = new ConnectorException("Failed to disable the account '" + nativeIdentifier + "'. " + e.getMessage(), null, e);
			final java.lang.String message = "Failed to disable the account '" + nativeIdentifier + "'. ";
			log.error( () -> message, ce );
			throw ce;
		}
		return result;
	}

	/**
	 * Pass-through Authentication
	 *
	 */
	@Override
	@SensitiveTraceReturn
	public Map<String,Object> authenticate(String identity, String password) {
		Map<String,Object> result = null;
		EndpointConfig grouopModifyEp;
		LogContext.addSensitiveValue(password);

		try {

			//Login command
			StringBuilder loginCmd=new StringBuilder();
			loginCmd.append("'login -a \""+identity+"\" -p \""+password+"\"'");
			grouopModifyEp = TAMConnectorV2Util.getcommandEndpoint(config,loginCmd,"Pass-through Authentication");
			executeEndpoint(grouopModifyEp,null);

		} catch(ConnectorException e) {
			final java.lang.String message = "Authentication failed for the account '" + identity + "'. ";
			log.error( () -> message, e );
			throw e;
		} catch(Exception e) {
			AuthenticationFailedException ce = new AuthenticationFailedException("Authentication failed for the account '" + identity + "'. " + e.getMessage(), null, e);
			final java.lang.String message = "Authentication failed for the account '" + identity + "'. ";
			log.error( () -> message, ce );
			throw ce;
		}
		return result;
	}

}
