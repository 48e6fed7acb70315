package ellanor.functions.soap.sap.document.sap_com;

public abstract class GRAC_REQUEST_DETAILS_WSCallbackHandler {
    protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the
     * NonBlocking Web service call is finished and appropriate method of this
     * CallBack is called.
     * 
     * @param clientData
     *        Object mechanism by which the user can pass in user data
     *        that will be avilable at the time this callback is called.
     */
    public GRAC_REQUEST_DETAILS_WSCallbackHandler(Object clientData) {
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public GRAC_REQUEST_DETAILS_WSCallbackHandler() {
        this.clientData = null;
    }

    /**
     * Get the client data
     */

    public Object getClientData() {
        return clientData;
    }

    public void receiveResultgracIdmReqDetailsServices(GracIdmReqDetailsServicesResponse result) {
    }

    /**
     * override this method for handling error response from
     * gracIdmReqDetailsServices operation
     */
    public void receiveErrorgracIdmReqDetailsServices(Exception e) {
    }

}
