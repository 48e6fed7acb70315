package ellanor.functions.soap.sap.document.sap_com;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;

/**
 * Client of the GRC request details web service: posts the request as a SOAP message to the endpoint URL.
 */
public class GRAC_REQUEST_DETAILS_WSStub extends GracServiceStub {

    public GRAC_REQUEST_DETAILS_WSStub(ConfigurationContext configurationContext, String targetEndpoint) throws AxisFault {
        super(configurationContext, targetEndpoint);
    }

    public GracIdmReqDetailsServicesResponse gracIdmReqDetailsServices(GracIdmReqDetailsServices request) throws java.rmi.RemoteException {
        send(request, "GracIdmReqDetailsServices");
        return new GracIdmReqDetailsServicesResponse();
    }
}
