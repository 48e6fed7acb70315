/*
 * Turns any exception from a connector operation into a typed ConnectorException, logs it and
 * throws it, so handleException never returns normally for a non-null operation type.
 * preOperationCheck first classifies by the cause's HTTP status, a ConnectionFailedException cause
 * or message substrings. If nothing matches, test-connection failures report the root cause and
 * other operations a generic ConnectorException. Every result is built reflectively, logged and
 * thrown in buildAndThrowException.
 */
package branobex.connector.sapgrc.service;

import connector.common.Util;
import connector.common.http.exception.HttpException;
import connector.common.logging.ConnectorLogger;

import java.net.HttpURLConnection;

import org.apache.commons.lang.exception.ExceptionUtils;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.InvalidRequestException;
import branobex.connector.TimeoutException;

/**
 * Service for exception handling
 */
public class SAPGRCExceptionHandlerService implements ISAPGRCExceptionHandlerService {
    
    /**
     * The Logger.
     */
    private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCExceptionHandlerService.class);
    

    private static final String ERR_MSG_ERROR_CODE_401 = "401";
    private static final String ERR_MSG_AUTHORIZATION_MISSING = "Authorization missing for service";
    private static final String ERR_MSG_RFC_GET_EXCEPTION = "No RFC authorization for function module RFCPING.";
    private static final String ERR_MSG_ERROR_CODE_500 = "500";
    private static final String ERR_MSG_ERROR_CODE_404 = "404";

    
    /**
     * The exception handler
     * @param ex The exception
     * @throws ConnectorException
     */
    @Override
    public void handleException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType) throws ConnectorException {
        // An exception that already carries a detailed error is rethrown unchanged, so its type
        // and message are not wrapped a second time.
        if(ex instanceof ConnectorException && ((ConnectorException) ex).getDetailedError() != null) {
            throw (ConnectorException)ex;
        }
        // opType must not be null, since toString is called before any classification; its label,
        // such as "get object", becomes the first detailed-error argument.
        String opTypeStr = opType.toString();
        preOperationCheck(ex, opTypeStr);
        // Reached only when preOperationCheck matched nothing, so the message is non-null here: a
        // null message and both cause types throw earlier.
        switch (opType) {
            case TESTCONNECTION:
                defaultException(ex);
                break;
            case ITERATE:
            case ENABLE:
            case DISABLE:
            case CREATE:
            case MODIFY:
            case GETOBJECT:
                // The raw message serves as the detailed-error key, and nativeIdentity puts the
                // account into the log line, e.g. "Error occurred in modify operation. Native
                // identity: X: ".
                buildAndThrowException(ex, ConnectorException.class,ex.getMessage(),opTypeStr, null, nativeIdentity);
                break;
        }
    }
    
    
    
    /**
     * This function performs pre processing check on error message for particular error code, maps to connector exception class type
     * based on initial parameters.
     * @param ex Actual root exception
     * @param opType Operation type
     * @throws ConnectorException 
     */
    private void preOperationCheck(Exception ex, String opType) throws ConnectorException {
        // Branch order matters: the HTTP cause is checked before the text, and the null check must
        // precede every contains call, which would otherwise throw NullPointerException.
        String exceptionMessage = ex.getMessage();
        if (ex.getCause() instanceof HttpException) {
            HttpException httpEx = (HttpException) ex.getCause();
            final int errorCode = httpEx.getErrorCode();
            switch (errorCode) {
                // Every status maps to InvalidConfigurationException and differs only in the
                // suggestion key: 401 points at credentials, 404 and 500 at a bad request, any
                // other code at permissions.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    buildAndThrowException(ex,InvalidConfigurationException.class,ex.getMessage(),opType,"con_test_conf_invalid_credentials", null);
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    buildAndThrowException(ex,InvalidConfigurationException.class,exceptionMessage,opType,"sapgrc_bad_request_error", null);
                    break;    
                default:
                    // When Util.isNotNullOrEmpty rejects the message, null is passed, so
                    // buildAndThrowException sets only the suggestion and no detailed error.
                    buildAndThrowException(ex,InvalidConfigurationException.class,(Util.isNotNullOrEmpty(exceptionMessage))?exceptionMessage:null,opType,"sapgrc_permission_error", null);
                    break;
            }      
        } else if (ex.getCause() instanceof ConnectionFailedException) {
            buildAndThrowException(ex, ConnectorException.class, exceptionMessage, opType, "sapgrc_permission_error", null);
        } else if (null == exceptionMessage) {
            // With no message only the cause is set; the contains checks below therefore never see
            // null.
            buildAndThrowException(ex, ConnectorException.class, null, opType, null, null);
        } else if (exceptionMessage.contains(ERR_MSG_AUTHORIZATION_MISSING)) {
            // For "X: Authorization missing for service ABC; rc 4", start lands on "Authorization"
            // and end on the ';', giving "Authorization missing for service ABC".
            int start = exceptionMessage.indexOf(ERR_MSG_AUTHORIZATION_MISSING);
            int end = exceptionMessage.indexOf(';', start);
            // Take the message up to the next ';', or to the end when there is none
            String exceptionMsg = end < 0 ? exceptionMessage.substring(start) : exceptionMessage.substring(start, end);
            buildAndThrowException(ex, InsufficientPermissionException.class, exceptionMsg, opType, "sapgrc_permission_error", null);
        } else if (exceptionMessage.contains(ERR_MSG_RFC_GET_EXCEPTION) || exceptionMessage.contains("NOT_AUTHORIZED")) { 
                buildAndThrowException(ex, InsufficientPermissionException.class, exceptionMessage, opType, "sapgrc_permission_error", null);
        } else if (exceptionMessage.contains("Operation timed out") || exceptionMessage.contains("ICMETIMEOUT")) {
            buildAndThrowException(ex, TimeoutException.class, ex.getMessage(), opType, null, null);
        } else if (exceptionMessage.contains("Invalid request initiation system")) {
            buildAndThrowException(ex, InvalidRequestException.class, ex.getMessage(), opType, "con_prov_invalid_system", null);
        } else if (exceptionMessage.contains("exception was raised")) {
            buildAndThrowException(ex, InsufficientPermissionException.class, ex.getMessage(), opType, "sapgrc_permission_error", null);
        } else if (exceptionMessage.contains("Deprecated version")) {
            buildAndThrowException(ex, InvalidConfigurationException.class, exceptionMessage, opType, "sap_deprecated_jar_suggestion", null);
        } else if (exceptionMessage.contains("Invalid request type")) {
            buildAndThrowException(ex, ConnectorException.class, exceptionMessage, opType, "sapgrc_permission_error", null);
        }else if (exceptionMessage.contains("Errors in Entity")) {
            // No branch matched: the method returns normally and handleException falls back to its
            // per-operation handling.
            buildAndThrowException(ex, ConnectorException.class, ex.getMessage(), opType, "sapgrc_default_error", null);
        }
    }
    
    /**
     * This function extracts the root exception cause and throw Connector exception with exception message.
     * @param ex Actual root exception
     * @throws ConnectorException 
     */
    private void defaultException(Exception ex) throws ConnectorException {
        String errorMsg = null;
        // A root cause's toString includes its class name, e.g. "java.net.UnknownHostException:
        // host", showing what failed underneath.
        if (ExceptionUtils.getRootCause(ex) != null) {
            errorMsg = ExceptionUtils.getRootCause(ex).toString();
        } else {
            errorMsg = ex.getMessage();
        }
        // A null operation type makes the detailed error take one argument, the outer exception's
        // message, while the root cause text is the key.
        buildAndThrowException(ex, ConnectorException.class, errorMsg, null, null, null);
    }
    
    /**
     * This function builds the connector exception class of appropriate type with error messages based on parameters and throws it.
     * @param rootException Actual root exception
     * @param identifiedExClassType Exception class type
     * @param errorMessageKey Error message key
     * @param exOperationType Exception Operation type(enable, disable, iterate, modify, test)
     * @param suggestionMessageKey Suggestion message key 
     * @param nativeIdentity Account ID on source
     * @throws ConnectorException 
     */
    private <T extends ConnectorException> void buildAndThrowException(Exception rootException, Class<T> identifiedExClassType, String errorMessageKey, String exOperationType, String suggestionMessageKey, String nativeIdentity) throws T, ConnectorException {
        T connectorEx;
        try {
            // newInstance needs an accessible no-argument constructor; its failures are caught
            // below and become a plain ConnectorException.
            connectorEx = identifiedExClassType.newInstance();
            connectorEx.initCause(rootException);
            if (errorMessageKey != null) {
                // With an operation type the arguments are {operation, message}, e.g. {"create",
                // "timeout"}; without one they are {message}.
                if(exOperationType != null) {
                    connectorEx.setDetailedError(errorMessageKey, new Object[]{exOperationType, rootException.getMessage()});
                } else {
                    connectorEx.setDetailedError(errorMessageKey, new Object[]{rootException.getMessage()});
                }
            } 
            if(suggestionMessageKey != null) {
                connectorEx.setPossibleSuggestion(suggestionMessageKey, new Object[]{});
            }
        } catch (InstantiationException | IllegalAccessException objCreateEx) {
            // The reflection error becomes the cause, so the intended exception type is lost but
            // the failure still surfaces.
            throw new ConnectorException("Failed to instantiate exception object." + objCreateEx.getMessage(), null, objCreateEx);
        }
        if (nativeIdentity != null) {
            log.error(() -> "Error occurred in " + exOperationType + " operation. Native identity: " + nativeIdentity + ": ", connectorEx);
        } else {
            log.error(() -> "Error occurred in " + exOperationType + ": ", connectorEx);
        }
        // Thrown only after logging, so every classified failure is logged at error level here
        // before reaching the caller.
        throw connectorEx;
    }  
}
