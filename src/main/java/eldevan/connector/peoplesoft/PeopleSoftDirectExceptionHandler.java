package eldevan.connector.peoplesoft;

import connector.common.Util;

import eldevan.ConnectorException;
import eldevan.InsufficientPermissionException;
import eldevan.InvalidConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Performs error identification and exception handling for
 * {@link eldevan.connector.peoplesoft.PeopleSoftDirectConnector}
 * operations. Enables the connector operations to identify and log the
 * potential cause of the errors with information from the stack trace
 * of the original exceptions.
 */
public class PeopleSoftDirectExceptionHandler {
    /**
     * Logging.
     */
    private static Log log = LogFactory.getLog(PeopleSoftDirectExceptionHandler.class);

    /**
     * PeopleSoft JOA exception will contain this string in stack trace when
     * the psjoa jar file is missing
     * <br>Value: java.lang.ClassNotFoundException: psft.pt8.joa.API
     */
    private static final String EX_JAVA_LANG_CLASSNOTFOUNDEXCEPTION_PSJOA = "java.lang.ClassNotFoundException"
            + ": psft.pt8.joa.API";

    /**
     * In case when Component interface authorization is missing in PeopleSoft,
     * PeopleSoft JOA exception will have this string in stack trace
     * <br>Value: Caused by: psft.pt8.joa.JOAException:
     */
    private static final String EX_PSFT_PT8_JOA_JOAEXCEPTION = "Caused by: psft.pt8.joa.JOAException:";

    /**
     * In case when Component interface authorization is missing in PeopleSoft,
     * PeopleSoft JOA exception will contain this string in stack trace
     * <br>Value: (1,4)
     */
    private static final String ERROR_CODE_WHEN_CI_PERMISSION_MISSING = "(1,4)";

    /**
     * This method identifies the specific error from the original runtime exceptions encountered
     * in various PeopleSoftDirectConnector operations. Moreover, this method also performs exception
     * handling by transitioning the PeopleSoft runtime exceptions into appropriate eldevan
     * exceptions bearing user friendly keys that are localized to display user readable messages
     * in the UI. As a result when errors occur in UI for any operation in
     * {@link eldevan.connector.peoplesoft.PeopleSoftDirectConnector}, end users will be able to
     * recognize the actual cause of the error or the potential suggestions to resolve the respective error.
     * It is a generic error handling method which is first called for PeopleSoftDirectConnector operations
     * so that it can filter the execution flow of operations into specific operation type, to transition
     * the PeopleSoft runtime exception into specific eldevan exception.
     * @param ex - Runtime exception raise upon the execution of any instruction in respective
     *             operation of {@link eldevan.connector.peoplesoft.PeopleSoftDirectConnector}
     * @param nativeIdentity - Native identity of peooplesoft account (optional, can be null),
     * mainly to include this information in the final output of error, if account identity is
     * identified and available.
     * @param opType - Operation type, ordinarily any of the implemented operations in
     * {@link eldevan.connector.peoplesoft.PeopleSoftDirectConnector}
     * @throws ConnectorException - Specific subclass of connector exception or the generic
     * connector exception, depending upon the transition to the appropriate error type.
     * <br>A connector exception that already carries a detailed error is wrapped and rethrown
     * immediately, without attempting any operational flow for the exception handling.
     */
    public void handleException(Exception ex, String nativeIdentity,
            final PeopleSoftDirectExceptionOpTypes opType) throws ConnectorException{
        if (ex instanceof ConnectorException
                && ((ConnectorException) ex).getDetailedError() != null) {
            throw new ConnectorException(ex);
        }

        String opTypeAsString = opType.toString();

        /* Default method call to handleClassNotFoundException, for all
         * various/different operation types in this connector, PeopleSoft JOA
         * exception containing ClassNotFoundException means psft.pt8.joa.API
         * class which is provided by psjoa.jar file is missing in jar folder
         */
        handleClassNotFoundException(ex, opTypeAsString);

        /* Generic processing of both test connection and iterate operations.
         * For both of these operations we need all of the below:
         * 1. Probe for common errors
         * 2. Build exception to be returned to UI
         * 3. Logging the error for development/support purpose
         */
        switch (opType) {
        case TESTCONNECTION:
        case ITERATE:
            handleIterateExceptions(ex, opTypeAsString);

            break;

        /* In case of operation types, other than test connection and iterate operation,
         * return the generic error, procide generic suggestions (nothing) and localize
         * it in UI with generic error suggestion keys
         */
        default:
            String defaultErrorMessageKey = "con_error_default_peoplesoft";
            buildAndThrowException(ex, ConnectorException.class, defaultErrorMessageKey,
                                    opTypeAsString, null, nativeIdentity);
            break;

        }
    }

    /**
     * PeopleSoft JOA exceptions for the operations "test connection" and
     * "iterate" have additional common trace params that needs to be processed.
     * This method performs the generic preprocessing of the JOA exception
     * for these two operations before doing the mapping to individual connector
     * exceptions
     * @param  ex Source of the exception
     * @param  opType Operation type in PeopleSoft
     */
	private void handleIterateExceptions(Exception ex, String opType)
	        throws ConnectorException {

		/* Check if the JOA exception is due to missing component interface permission */
        handleExceptionWhenFindPermissionMissing(ex, opType);

        String defaultErrorMessageKey = "con_error_default_peoplesoft";
		buildAndThrowException(ex, ConnectorException.class, defaultErrorMessageKey,
		                       opType, null, null);
	}

    /**
     * Method that throws an InsufficientPermissionException when the stack
     * trace shows a JOA exception with the error code of a missing
     * component interface permission.
     * @param  ex Source of the exception
     * @param  opType Operation type in PeopleSoft
     */
    public void handleExceptionWhenFindPermissionMissing(Exception ex, String opType)
            throws InsufficientPermissionException {

        String errorStackTrace = Util.stackToString(ex);
        if (errorStackTrace.contains(EX_PSFT_PT8_JOA_JOAEXCEPTION)
                && errorStackTrace.contains(ERROR_CODE_WHEN_CI_PERMISSION_MISSING)) {
            String errorMessageKey = "con_error_component_interface_perm_missing";
            String suggestionKey = "con_error_component_interface_perm_missing_suggestion";
            buildAndThrowException(ex, InsufficientPermissionException.class, errorMessageKey,
                    opType, suggestionKey, null);
        }
    }

    /**
     * Method that processes
     * handleClassNotFoundException containing psft.pt8.joa.API class
     * @throws ConnectorException - Specific subclass of connector exception or the generic
     * connector exception, depending upon the transition to the appropriate error type
     * @note Method can throw {@link eldevan.InvalidConfigurationException}
     * as well.
     */
    private void handleClassNotFoundException(Exception ex, String opType)
            throws ConnectorException {
        String errorStackTrace = Util.stackToString(ex);
        if (errorStackTrace.indexOf(EX_JAVA_LANG_CLASSNOTFOUNDEXCEPTION_PSJOA) != -1) {
            String errorMessageKey = "con_error_classnotfoundexception_psjoa_jar";
            String suggestionKey = "con_error_classnotfoundexception_psjoa_jar_suggestion";
            buildAndThrowException(ex, InvalidConfigurationException.class, errorMessageKey,
                    opType, suggestionKey, null);
        }
    }

    /**
     * Build and throw PeoplesoftDirect connector exception
     * for the recognized peopesoft exception patterns
     * @param  rootException Source exception from which the new connector exception
     * must be generated
     * @param  identifiedExClassType Connector exception type which matches the matched
     * exception pattern
     * @param  errorMessageKey Key of the message rendered to the user
     * for the peoplesoft error
     * @param  exOperationType Peoplesoft operation type
     * @param  suggestionMessageKey Identified connector exception type specific
     * suggestion for the user
     * @param  nativeIdentity Native identity of the account, included in the log if not null
     * @throws Connector exception of the matched type encapsulating
     * itself the user readable message and the above suggestion message
     */
    private <T extends ConnectorException> void buildAndThrowException(Exception rootException,
                                               Class<T> identifiedExClassType,
                                               String errorMessageKey,
                                               String exOperationType,
                                               String suggestionMessageKey,
                                               String nativeIdentity)
            throws T, ConnectorException {

        //Instantiate the identified exception type reflectively
        ConnectorException connectorException = null;
        try {
            connectorException = identifiedExClassType.newInstance();
            connectorException.initCause(rootException);

            if (errorMessageKey != null) {
                if(exOperationType != null) {
                    //operation type is considered only when passed
                    connectorException.setDetailedError(errorMessageKey,
                                                        new Object[]{exOperationType,
                                                        rootException.getMessage()});
                }
                else {
                    //if operation type is null, then no need to set
                    //that as a mesage parameter
                    connectorException.setDetailedError(errorMessageKey,
                                                        new Object[]{rootException.getMessage()});
                }
            }

            if(suggestionMessageKey != null) {
                connectorException.setPossibleSuggestion(suggestionMessageKey, new Object[0]);
            }

        }
        catch(InstantiationException | IllegalAccessException objCreateEx) {
            connectorException = new ConnectorException("Failed to instantiate exception object."
                                    + objCreateEx.getMessage(), null, objCreateEx);
            throw connectorException;
        }

        if(log.isErrorEnabled()) {
            if(nativeIdentity != null) {
                log.error("Error occurred in " + exOperationType + " operation. Native identity: "
                          + nativeIdentity + ". " + connectorException.getMessage(),
                          connectorException);
            }
            else {
                log.error("Error occurred in " + exOperationType + ". "
                          + connectorException.getMessage(),
                          connectorException);
            }
        }

        throw connectorException;
    }
}
