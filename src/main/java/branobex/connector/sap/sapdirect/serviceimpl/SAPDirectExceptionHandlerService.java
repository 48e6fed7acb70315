/*
 * Maps an exception from an SAP operation onto a typed connector exception, logs it and throws it.
 * handleException chooses a path by operation type: read-style operations go to
 * preOperationExceptionCheck, provisioning operations go to handleProvisionException, and anything
 * else goes straight to a generic error. Each helper picks the exception class and the message and
 * suggestion keys by searching the original message for marker strings. It then calls
 * buildAndThrowException, which always throws, so handleException never returns normally.
 */
package branobex.connector.sap.sapdirect.serviceimpl;

import com.sap.conn.jco.ConversionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.InvalidRequestException;
import branobex.connector.sap.sapdirect.service.ISAPDirectExceptionHandlerService;
import branobex.tools.Message;

public class SAPDirectExceptionHandlerService implements ISAPDirectExceptionHandlerService {
	
	private static Log log = LogFactory.getLog(SAPDirectExceptionHandlerService.class);
	
	public SAPDirectExceptionHandlerService() {
	}
	
	public void handleException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType) throws ConnectorException {
		
		// A null type is treated as UNKNOWN, so the switch cannot fail on null and the caller
		// still gets the generic ConnectorException.
		if (opType == null){ opType = ExceptionOperationTypes.UNKNOWN; }
		switch(opType) {
			case TESTCONNECTION:
			case ITERATE:
			case GETOBJECT:
				preOperationExceptionCheck(ex, opType); // Pre operation exceptions. There is no provisioning operation in progress.
				break;
				
			case ENABLE:
			case DISABLE:
			case UNLOCK:
			case DELETE:
			case CREATE:
			case MODIFY:
				handleProvisionException(ex, nativeIdentity, opType.toString());
				break;
				
			case UNKNOWN:
			default:
				String operationName = ExceptionOperationTypes.UNKNOWN.toString();
				String connectorErrorKey = "sapdirect_exception_default_error";
				
				// Nothing can be more than generic if we do not know the exact operation that caused exception. In any case user must look into log for root error.
				// Hence we are throwing plain ConnectorException.
				buildAndThrowException(ex, ConnectorException.class, connectorErrorKey, operationName, null, nativeIdentity);
		}
	}
	
	private void preOperationExceptionCheck(Exception ex, ExceptionOperationTypes opType) throws ConnectorException {
		
		String exMessage = ex.getMessage() != null ? ex.getMessage() : "";
		String suggestionMsgKey; 
		String connectorErrorKey;
		String table;

		// Takes everything after the last colon as the table named in the suggestion: a message
		// "abc:T1" yields "T1", and a message without a colon yields an empty string.
		table = exMessage.contains(":") ? exMessage.substring(exMessage.lastIndexOf(':')+1) : "";
		
		// A ConnectorException carrying NOT_AUTHORIZED, or an exception of any class whose message
		// contains "126", is reported as a permission problem.
		if((ex instanceof ConnectorException && exMessage.contains(INSUFFICIENT_PERMISSION_ERROR)) || exMessage.contains(INSUFFICIENT_PERMISSION_JCO_ERROR_CODE))
		{
			suggestionMsgKey = new Message("aggregate_sapdirect_insufficient_permission_suggestion", new Object[] { table }).toString();
			
			// The original message itself fills the detail-key slot, and the suggestion is the
			// already formatted Message text that names the table.
			buildAndThrowException(ex, InsufficientPermissionException.class, ex.getMessage(), opType.toString(), suggestionMsgKey, null);
		}
		else if (exMessage.contains("Deprecated version"))
        {
			connectorErrorKey = "sap_deprecated_jar_suggestion";
			buildAndThrowException(ex, InvalidConfigurationException.class, exMessage, opType.toString(), connectorErrorKey, null);
        }				
		else
		{
			connectorErrorKey = "sapdirect_exception_default_error";
			buildAndThrowException(ex, ConnectorException.class, connectorErrorKey, opType.toString(), null, null);
		}
	}

	private void handleProvisionException(Exception ex, String nativeIdentity, String exceptionOpType) throws ConnectorException {
		
		String connectorErrorKey;
        // Unlike the read path, a null message is not replaced, so every test below checks for
        // null, and a null message falls through to the generic error.
        String exMessage = ex.getMessage();
        
		// A date failure needs all three conditions; the marker text is then removed from the
		// message before it is used as the detail key.
		if (exMessage != null && ex.getCause() instanceof ConversionException && exMessage.contains(JCO_DATE_CONVERSION_EXCEPTION))
        {
			connectorErrorKey = "sap_invalid_date_format_error";
			buildAndThrowException(ex, InvalidRequestException.class, exMessage.replace(JCO_DATE_CONVERSION_EXCEPTION, ""), exceptionOpType, connectorErrorKey, nativeIdentity);
        }
        else if (exMessage != null && exMessage.contains("Deprecated version"))
        {
        	connectorErrorKey = "sap_deprecated_jar_suggestion";
        	buildAndThrowException(ex, InvalidConfigurationException.class, exMessage, exceptionOpType, connectorErrorKey, null);
        }
        else if (exMessage != null && exMessage.contains(ISAPDirectExceptionHandlerService.MISSING_NATIVE_IDENTITY))
        {
        	connectorErrorKey = "sapdirect_nativeidentity_error";
        	String executionSugg = "sapdirect_nativeidentity_error_suggestion";
        	// Both the detail and the suggestion are fixed keys here, so the original message
        	// appears only through the cause and the second detail argument.
        	buildAndThrowException(ex, InvalidConfigurationException.class, connectorErrorKey, exceptionOpType, executionSugg, null);
        }  
        else
        {
            connectorErrorKey = "sapdirect_exception_default_error";
            buildAndThrowException(ex, ConnectorException.class, connectorErrorKey, exceptionOpType, null, null);
        }
	}

	/**
	 * T must have an accessible no-argument constructor; the detail gets the operation name and
	 * the root message as its two arguments.
	 */
	private <T extends ConnectorException> void buildAndThrowException(
			Exception rootException, Class<T> identifiedExClassType, 
			String errorMessageKey, String exOperationType, 
			String suggestionMessageKey, String nativeIdentity) throws T, ConnectorException
	{
		T connectorEx = null;
		
		try{
			// If reflection cannot create T, a plain ConnectorException wrapping the reflection
			// error is thrown instead, and nothing is logged.
			connectorEx = identifiedExClassType.newInstance();
			connectorEx.initCause(rootException);
			
			// Add/append our internal error code to connector specific exception message
			if(errorMessageKey != null) {
				connectorEx.setDetailedError(errorMessageKey, new Object[] {exOperationType, rootException.getMessage()});
			}
			
			// Append connector level suggestion to connector specific exception suggestion
			if (suggestionMessageKey != null)
			{
				connectorEx.setPossibleSuggestion(suggestionMessageKey, new Object[] {});
			}
		} catch (InstantiationException | IllegalAccessException e1) {
			// Something is wrong with the classes implementation and hence we are throwing ConnectorException.
			throw new ConnectorException("Failed to instantiate exception object." + e1.getMessage(), null, e1);
		}
		
        if(log.isErrorEnabled()) {
        	// Only the date-conversion branch and the unknown-operation branch pass a native
        	// identity, so only their log lines name it.
        	if (nativeIdentity != null)
        	{
        		log.error("Error occurred in " + exOperationType + " operation. Native identity: " + nativeIdentity + ". " + connectorEx.getMessage(), connectorEx);
        	}
        	else
        	{
        		log.error("Error occurred in " + exOperationType + ". " + connectorEx.getMessage(), connectorEx);
        	}
        }
		
		throw connectorEx;
	}
}
