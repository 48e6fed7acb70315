package ellanor.functions.soap.sap.document.sap_com;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;

/**
 * Client of the GRC audit logs web service: posts the request as a SOAP message to the endpoint URL.
 */
public class GRAC_AUDIT_LOGS_WSStub extends GracServiceStub {

    public GRAC_AUDIT_LOGS_WSStub(ConfigurationContext configurationContext, String targetEndpoint) throws AxisFault {
        super(configurationContext, targetEndpoint);
    }

    public GracIdmInboundAuditLogsResponse gracIdmInboundAuditLogs(GracIdmInboundAuditLogs request) throws java.rmi.RemoteException {
        send(request, "GracIdmInboundAuditLogs");
        return new GracIdmInboundAuditLogsResponse();
    }
}
