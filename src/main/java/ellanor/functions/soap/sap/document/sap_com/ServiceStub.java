package ellanor.functions.soap.sap.document.sap_com;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;

/**
 * Client of the GRC risk analysis web service: posts the request as a SOAP message to the endpoint URL.
 */
public class ServiceStub extends GracServiceStub {

    public ServiceStub(ConfigurationContext configurationContext, String targetEndpoint) throws AxisFault {
        super(configurationContext, targetEndpoint);
    }

    public GracIdmRiskWoutNoServicesResponse gracIdmRiskWoutNoServices(GracIdmRiskWoutNoServices request) throws java.rmi.RemoteException {
        send(request, "GracIdmRiskWoutNoServices");
        return new GracIdmRiskWoutNoServicesResponse();
    }
}
