/*
 * Declares the contract for turning connector failures into ConnectorExceptions, plus an enum
 * naming the operation that failed, where each value carries a readable label.
 */
package branobex.connector.sapgrc.service;

import branobex.connector.ConnectorException;

/**
 * Service interface for exception handling
 */
public interface ISAPGRCExceptionHandlerService {

    public static final String BAPI_ERROR_AUTHORISATION_ERROR = "No RFC authorization";

    void handleException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType) throws ConnectorException;
    
    enum ExceptionOperationTypes {
    
        TESTCONNECTION("test configuration"), ITERATE("iterate"), ENABLE("enable"), DISABLE("disable"),
        CREATE("create"), MODIFY("modify"), GETOBJECT("get object");
        private final String exceptionOpType;

        ExceptionOperationTypes(String operation) {
            this.exceptionOpType = operation;
        }

        @Override
        public String toString() {
            return exceptionOpType;
        }
    }
}
