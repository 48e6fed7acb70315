package branobex.connector.sap.saphr.serviceimpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.InvalidResponseException;
import branobex.connector.TimeoutException;
import branobex.connector.sap.saphr.service.ISAPHRExceptionHandlerService;

/**
 * This is the implementation of {@link ISAPHRExceptionHandlerService}
 * this is central exception handler and all exception from all operation
 * across connector will be sent here to business specific exception
 *
 */
public class SAPHRExceptionHandlerService implements
		ISAPHRExceptionHandlerService {

	private static Log log = LogFactory.getLog(SAPHRExceptionHandlerService.class);
	
	
	@Override
	public void handleException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType) throws ConnectorException
	{
		if (opType == null)
		{
			opType = ISAPHRExceptionHandlerService.ExceptionOperationTypes.UNKNOWN;
		}
		switch(opType)
		{
			case TESTCONNECTION:
			case ITERATE:
			case GETOBJECT:
				this.preOperationExceptionCheck(ex, opType);
				break;
			default:
				this.buildAndThrowException(ex, ConnectorException.class, "saphr_exception_default_error", opType.toString(), null, nativeIdentity);				
				break;
		}
	}
	
	/**
	 * This method is to take case of the exceptions thrown on operations Iteration, testConnection and getObject
	 * This method is used by handleException to process exception and decide the type of the exception which should actually be thrown from an operation
	 * the same type of exception are thrown from connector across operations
	 * 
	 * @param ex Exception which occurred during the connector operation
	 * @param opType exception occurred during this operation 
	 * @throws ConnectorException
	 */
	private void preOperationExceptionCheck(Exception ex, ExceptionOperationTypes opType) throws ConnectorException
	{
		String opTypeStr = opType.toString();
		String exceptionMessage = ((ex.getMessage()!=null)?ex.getMessage():"");
		if (exceptionMessage.contains(ISAPHRExceptionHandlerService.REMOTE_JCO_EXCEPTION_MESSAGE))
		{
			this.buildAndThrowException(ex, InvalidConfigurationException.class, ex.getMessage(), opTypeStr, "aggregate_saphr_bapi_not_remotely_enables", null);
		}
		else if(exceptionMessage.contains(ISAPHRExceptionHandlerService.INVALID_INPUT_BAPI))
		{
			this.buildAndThrowException(ex, InvalidConfigurationException.class, ex.getMessage(), opTypeStr, "saphr_sp_fm_suggestion", null);
		}
		else if (exceptionMessage.contains(ISAPHRExceptionHandlerService.INSUFFICIENT_PERMISSION_JCO_ERROR_CODE_SPFM_AGGR))
		{
			this.buildAndThrowException(ex, InsufficientPermissionException.class, ex.getMessage(), opType.toString(), "aggregate_saphr_insufficient_permission_suggestion_fm", null);
		}
		else if (exceptionMessage.contains(ISAPHRExceptionHandlerService.INSUFFICIENT_PERMISSION_ERROR)
		|| exceptionMessage.contains(ISAPHRExceptionHandlerService.INSUFFICIENT_PERMISSION_JCO_ERROR_CODE)
		|| exceptionMessage.contains(ISAPHRExceptionHandlerService.INSUFFICIENT_PERMISSION_JCO_ERROR_CODE_AGGR)) 
		{
			this.buildAndThrowException(ex, InsufficientPermissionException.class, ex.getMessage(), opTypeStr, "aggregate_saphr_insufficient_permission_suggestion", null);
		}
		else if (exceptionMessage.contains(ISAPHRExceptionHandlerService.JCO_INVALID_OUTPUT_PARAMETER))
		{
			this.buildAndThrowException(ex, InvalidConfigurationException.class, ex.getMessage(), opTypeStr, "aggregate_saphr_insufficient_permission_suggestion", null);
		}
		else if (exceptionMessage.contains(ISAPHRExceptionHandlerService.INVALID_CLIENTID_ERROR))
		{
			this.buildAndThrowException(ex, InvalidConfigurationException.class, ex.getMessage(), opTypeStr, "test_connection_saphr_invalid_clientID_suggestion", null);
		}
		else if (exceptionMessage.contains(ISAPHRExceptionHandlerService.TIMEOUT_EXCEPTION_ERROR)
		|| exceptionMessage.contains(ISAPHRExceptionHandlerService.CONNECTION_TIMEOUT_EXCEPTION_ERROR))
		{
			this.buildAndThrowException(ex, TimeoutException.class, ex.getMessage(), opTypeStr, "test_connection_saphr_timeout_error_suggestion", null);
		}
		else if (exceptionMessage.contains(ISAPHRExceptionHandlerService.JAR_NOT_FOUND_ERROR) 
		|| exceptionMessage.contains(ISAPHRExceptionHandlerService.JAR_NOT_FOUND_RUNTIME_ERROR))
		{
			this.buildAndThrowException(ex, InvalidConfigurationException.class, ex.getMessage(), opTypeStr, "test_connection_saphr_jar_files_abscent_in_classpath_suggestion", null);
		}
		else if (exceptionMessage.contains("Deprecated version"))
		{
			this.buildAndThrowException(ex, InvalidConfigurationException.class, ex.getMessage(), opTypeStr, "sap_deprecated_jar_suggestion", null);
		}
		else if (ex instanceof ConnectorException)
		{
			ConnectorException connEx = (ConnectorException)ex;
			if (connEx.getErrorCode() != null && connEx.getErrorCode().equals(ISAPHRExceptionHandlerService.OP_PARAM_EXCEPTION_ERROR_CODE))
			{
				this.buildAndThrowException(connEx, InvalidConfigurationException.class, connEx.getDetailedError().toString(), opTypeStr, connEx.getPossibleSuggestion().toString(), null);
			}
			else if (connEx.getErrorCode() != null && connEx.getErrorCode().equals(ISAPHRExceptionHandlerService.OP_MULTIPLE_PARAM_EXCEPTION_CODE))
			{
				this.buildAndThrowException(connEx, InvalidResponseException.class,connEx.getDetailedError().toString(), opTypeStr, connEx.getPossibleSuggestion().toString(), null);
			}
			else if (connEx.getErrorCode() != null && connEx.getErrorCode().equals(ISAPHRExceptionHandlerService.INVALID_BAPI_FUNCTION_ERROR_CODE))
			{
				this.buildAndThrowException(connEx, InvalidConfigurationException.class, connEx.getDetailedError().toString(), opTypeStr, connEx.getPossibleSuggestion().toString(), null);
			}
			else if (connEx.getErrorCode() != null && connEx.getErrorCode().equals(ISAPHRExceptionHandlerService.INVALID_RESPONSE_ERROR_CODE))
			{
				this.buildAndThrowException(connEx, InvalidResponseException.class, connEx.getDetailedError().toString(), opTypeStr, connEx.getPossibleSuggestion().toString(), null);
			}
			else if (connEx.getErrorCode() != null && connEx.getErrorCode().equals(ISAPHRExceptionHandlerService.INVALID_INPUT_ERROR_CODE))
			{
				this.buildAndThrowException(connEx, InvalidConfigurationException.class, connEx.getDetailedError().toString(), opTypeStr, connEx.getPossibleSuggestion().toString(), null);
			}
			else
			{
				this.buildAndThrowException(ex, ConnectorException.class, "saphr_exception_default_error", opTypeStr, null, null);
			}
		}
		else
		{
			this.buildAndThrowException(ex, ConnectorException.class, "saphr_exception_default_error", opTypeStr, null, null);
		}
	}
	
	/**
	 * Builds the appropriate exception to be thrown from connector methods
	 * @param rootException the root exception which is thrown from code before the handler
	 * @param identifiedExClassType the Class type of the Exception to be thrown like InvalidConnectorException, TimeoutException etc
	 * @param errorMessageKey key for the error message, based on the type of exception it may accept an argument or not
	 * @param exOperationType This is the exception operation type. exceptionOpType given by {@code ExceptionOperationTypes}
	 * @param suggestionMessageKey this is message key for possible suggestion to fix the error, it will accept either one or 0 argument
	 * @throws T throws the exception of specified type T
	 * @throws ConnectorException throws if the exception creation fails
	 */
	private <T extends ConnectorException> void buildAndThrowException(Exception rootException, Class<T> identifiedExClassType, 
	String errorMessageKey, String exOperationType, String suggestionMessageKey, String nativeIdentity) throws T,ConnectorException
	{
		ConnectorException connectorException;
		try 
		{
			connectorException = identifiedExClassType.newInstance();
			connectorException.initCause(rootException);
			if (errorMessageKey != null)
			{
				if (exOperationType != null)
				{
					connectorException.setDetailedError(errorMessageKey, exOperationType, rootException.getMessage());
				}
				else 
				{
					if (connectorException instanceof ConnectorException)
					{
						connectorException.setDetailedError(errorMessageKey);
					}
					else
					{
						connectorException.setDetailedError(errorMessageKey, rootException.getMessage());
					}
				}
			}
			if (suggestionMessageKey != null)
			{
				connectorException.setPossibleSuggestion(suggestionMessageKey);
			}
		} 
		catch (InstantiationException | IllegalAccessException objCreateEx) 
		{
			throw new ConnectorException("Failed to instantiate exception object."+objCreateEx.getMessage(), null, objCreateEx);
		}
		if (log.isErrorEnabled())
		{
			if (nativeIdentity != null)
			{
				log.error("Error occurred in "+exOperationType+" operation. Native identity: "+nativeIdentity+". "+connectorException.getMessage(), connectorException);
			}
			else
			{
				log.error("Error occurred in "+exOperationType+". "+connectorException.getMessage(), connectorException);
			}
		}
		throw connectorException;
	}
}
