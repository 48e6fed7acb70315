package eldevan.connector.peoplesoft;

/**
 * Constants of the PeopleSoft connector.
 */
public final class PeopleSoftConstants {

    /**
     * Characters appended, one at a time, to the native identity filter when a
     * find returns the search limit of rows, to split the search.
     */
    public static final char[] SEARCH_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    private PeopleSoftConstants() {
    }
}
