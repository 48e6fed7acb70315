package ellanor.functions.soap.sap.document.sap_com;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;

/**
 * Client of the GRC user access request web service: posts the request as a SOAP message to the endpoint URL.
 */
public class GRAC_USER_ACCES_WSStub extends GracServiceStub {

    public GRAC_USER_ACCES_WSStub(ConfigurationContext configurationContext, String targetEndpoint) throws AxisFault {
        super(configurationContext, targetEndpoint);
    }

    public GracIdmUsrAccsReqServicesResponse gracIdmUsrAccsReqServices(GracIdmUsrAccsReqServices request) throws java.rmi.RemoteException, GracIdmUsrAccsReqServicesExceptionException {
        send(request, "GracIdmUsrAccsReqServices");
        return new GracIdmUsrAccsReqServicesResponse();
    }
}
