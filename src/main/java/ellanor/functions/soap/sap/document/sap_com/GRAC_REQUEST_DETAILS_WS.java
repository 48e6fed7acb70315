/*
 * Declares the calls to the request details operation: a blocking one that returns the response,
 * and an asynchronous one that reports through a callback handler.
 */
package ellanor.functions.soap.sap.document.sap_com;

import java.rmi.RemoteException;

public interface GRAC_REQUEST_DETAILS_WS {


    /**
     * Blocks until the response arrives; transport failures surface as RemoteException.
     */
    GracIdmReqDetailsServicesResponse gracIdmReqDetailsServices(GracIdmReqDetailsServices gracReqDetails) throws RemoteException;

    /**
     * Asynchronous invocation; the outcome is delivered to the callback.
     */
    void startgracIdmReqDetailsServices(GracIdmReqDetailsServices gracReqDetails, GRAC_REQUEST_DETAILS_WSCallbackHandler aCallback) throws RemoteException;

}
