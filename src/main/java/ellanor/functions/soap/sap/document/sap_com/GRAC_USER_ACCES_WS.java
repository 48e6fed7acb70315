/*
 * Declares the calls to the user access request operation: a blocking call and an asynchronous one
 * that reports through a callback handler. Only the blocking call declares the operation-specific
 * checked exception.
 */
package ellanor.functions.soap.sap.document.sap_com;

import java.rmi.RemoteException;

public interface GRAC_USER_ACCES_WS {

                /**
                 * Callers must handle two checked exceptions: RemoteException for transport
                 * failures and GracIdmUsrAccsReqServicesExceptionException for the operation's
                 * fault.
                 */
                GracIdmUsrAccsReqServicesResponse gracIdmUsrAccsReqServices(
                                                                            GracIdmUsrAccsReqServices gracIdmUserDetails)
                                throws java.rmi.RemoteException,

                                GracIdmUsrAccsReqServicesExceptionException;

                /**
                 * Asynchronous invocation; the outcome is delivered to the callback.
                 */
                public void startgracIdmUsrAccsReqServices(
                                                           GracIdmUsrAccsReqServices gracIdmUserDetails,
                                                           final GRAC_USER_ACCES_WSCallbackHandler callback)
                                throws java.rmi.RemoteException;


}
