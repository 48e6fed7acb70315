package branobex.connector.sap.saphr.service;

import branobex.connector.ConnectorException;

/**
* This is the centralized exception handler interface which will be used to handler all the exceptions thrown from various operations
*
*/
public interface ISAPHRExceptionHandlerService {
	
	
	
	 public enum ExceptionOperationTypes
	    {
	        TESTCONNECTION("test configuration"), 
	        ITERATE("iterate"), 
	        CREATE("create"), 
	        MODIFY("modify"), 
	        DELETE("Delete"),
	        DISABLE("disable"),
	        ENABLE("enable"),
	        UNLOCK("unlock"),
	        UNKNOWN("Unknown"),
	        GETOBJECT("get object");
	        
	        private final String exceptionOpType;
	        private ExceptionOperationTypes(String operation)
	        {
	            this.exceptionOpType = operation;
	        }
	        public String toString()
	        {
	            return this.exceptionOpType;
	        }
	    }
	    
	    public static final String REMOTE_JCO_EXCEPTION_MESSAGE = "cannot be used for 'remote' calls";
	    public static final String INSUFFICIENT_PERMISSION_ERROR = "No RFC authorization for function module";
	    public static final String INSUFFICIENT_PERMISSION_JCO_ERROR_CODE = "103";
	    public static final String INSUFFICIENT_PERMISSION_JCO_ERROR_CODE_AGGR = "104";
	    public static final String INSUFFICIENT_PERMISSION_JCO_ERROR_CODE_SPFM_AGGR = "126";
	    public static final String JCO_INVALID_OUTPUT_PARAMETER = "JCO_ERROR_FIELD_NOT_FOUND";
	    public static final String INVALID_CLIENTID_ERROR = "Invalid Client Number was found in application configuration";
	    public static final String TIMEOUT_EXCEPTION_ERROR = "Timeout waiting for response to message";
	    public static final String CONNECTION_TIMEOUT_EXCEPTION_ERROR = "Connection timed out";
	    public static final String JAR_NOT_FOUND_ERROR = "Destination Listener not initialized";
	    public static final String JAR_NOT_FOUND_RUNTIME_ERROR = "Could not initialize class";
	    public static final String INVALID_INPUT_BAPI = "SYNTAX_ERROR";
	    
	    public static final String OP_PARAM_EXCEPTION_ERROR_CODE = "SP102625";
	    public static final String OP_MULTIPLE_PARAM_EXCEPTION_CODE = "SP102626";
	    public static final String INVALID_BAPI_FUNCTION_ERROR_CODE = "SP102627";
	    public static final String INVALID_RESPONSE_ERROR_CODE = "SP102628";
	    public static final String INVALID_INPUT_ERROR_CODE = "SP102629";
	    
	    /**
	     * This is the uniform exception handler service, all the operation from the connector are suppose to use this service to throw only ConnectorException
	     * 
	     * @param ex root exception
	     * @param nativeIdentity native identity causing this exception
	     * @param opType exception occurred on this operation given by {@code ExceptionOperationTypes}
	     * @throws ConnectorException
	     *             throws a subtype of {@code ConnectorException} based on the root exception and the operation occurred
	     */
	    void handleException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType) throws ConnectorException;
	

}
