/*
 * Stand-in for the PeopleSoft client's entry class: creates sessions on the in-memory application
 * server (Store) that the stand-in seed file describes.
 */
package psft.pt8.joa;

public final class API {

    private API() {
    }

    public static Session createSession() {
        return new Store.SessionImpl();
    }
}
