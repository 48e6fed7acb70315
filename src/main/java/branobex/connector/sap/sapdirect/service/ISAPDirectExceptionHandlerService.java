/*
 * Declares the contract for turning failures from SAP operations into connector exceptions. It
 * holds marker strings that are matched against exception messages, and an enum of operation types
 * whose text label names the operation in error messages.
 */
package branobex.connector.sap.sapdirect.service;

import branobex.connector.ConnectorException;

public interface ISAPDirectExceptionHandlerService {

	public static final String INSUFFICIENT_PERMISSION_ERROR = "NOT_AUTHORIZED";
	public static final String INSUFFICIENT_PERMISSION_JCO_ERROR_CODE = "126";
	public static final String JCO_DATE_CONVERSION_EXCEPTION = "JcoDateConversionException";
	public static final String MISSING_NATIVE_IDENTITY = "MissingNativeIdentity";
	
	enum ExceptionOperationTypes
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
		
		private ExceptionOperationTypes(String exceptionOpType) {
			this.exceptionOpType = exceptionOpType; 
	    }
		
		/**
		 * Returns the readable label rather than the constant name, so DELETE yields "Delete" and
		 * TESTCONNECTION yields "test configuration".
		 */
		@Override
		public String toString() {
			return this.exceptionOpType;
        }
	}
	
	public void handleException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType) throws ConnectorException;
}
