package ellanor.functions.soap.sap.document.sap_com;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContext;

/**
 * Common part of the GRC web service clients: a service client bound to the
 * endpoint URL that sends a request structure as the SOAP body and waits for
 * the answer. Transport and SOAP faults come back as AxisFault.
 */
public abstract class GracServiceStub extends Stub {

    static final String NAMESPACE = "urn:sap-com:document:sap:soap:functions:mc-style";

    protected GracServiceStub(ConfigurationContext configurationContext, String targetEndpoint) throws AxisFault {
        _serviceClient = new ServiceClient(configurationContext, null);
        _serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));
    }

    protected void send(GracBean request, String elementName) throws AxisFault {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        try {
            _serviceClient.sendReceive(request.toOMElement(factory, elementName, factory.createOMNamespace(NAMESPACE, "urn")));
        } finally {
            _serviceClient.cleanupTransport();
        }
    }
}
