/*
 * Stand-in for the PeopleSoft client's session interface (the first interface of the session object,
 * which the connector calls by reflection) and its message collection.
 */
package psft.pt8.joa;

public interface Session {

    boolean connect(long version, String server, String user, String password, byte[] extra);

    boolean connectS(long version, String server, String user, String password, byte[] extra, String domainPassword);

    /** The named component interface, or null (with a pending message) when the server has none of that name. */
    Object getCompIntfc(String name);

    boolean getErrorPending();

    boolean getWarningPending();

    Messages getPSMessages();

    boolean disconnect();

    /** The messages of the last call. */
    interface Messages {
        long getCount();

        Message item(long index);
    }

    interface Message {
        String getText();

        long getMessageSetNumber();

        long getMessageNumber();
    }
}
