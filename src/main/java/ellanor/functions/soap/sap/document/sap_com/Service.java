package ellanor.functions.soap.sap.document.sap_com;

import java.rmi.RemoteException;

public interface Service {


    GracIdmRiskWoutNoServicesResponse gracIdmRiskWoutNoServices(GracIdmRiskWoutNoServices gracIdmRiskServices) throws RemoteException;

    /**
     * Asynchronous invocation; the outcome is delivered to the callback.
     */
    void startgracIdmRiskWoutNoServices(GracIdmRiskWoutNoServices gracIdmRiskServices, ServiceCallbackHandler aCallback) throws RemoteException;


}
