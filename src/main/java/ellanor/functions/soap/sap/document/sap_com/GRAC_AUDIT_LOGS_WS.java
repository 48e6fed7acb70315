/*
 * Declares the calls to the inbound audit logs operation: a blocking one that returns the
 * response, and an asynchronous one whose outcome goes to a callback handler.
 */
package ellanor.functions.soap.sap.document.sap_com;

import java.rmi.RemoteException;

public interface GRAC_AUDIT_LOGS_WS {

    /**
     * Blocks until the response arrives; transport failures surface as RemoteException.
     */
    public GracIdmInboundAuditLogsResponse gracIdmInboundAuditLogs(GracIdmInboundAuditLogs inboundaudit) throws RemoteException;

    /**
     * Asynchronous invocation; the outcome is delivered to the callback.
     */
    public void startgracIdmInboundAuditLogs(GracIdmInboundAuditLogs inboundaudit, GRAC_AUDIT_LOGS_WSCallbackHandler aCallback) throws RemoteException;


}
