package eldevan.connector.tam;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.Item;
import eldevan.Partition;
import eldevan.Result;

/**
 * Base of the access manager facades: TAMConnector creates one per operation and hands the host call to it.
 * TAMConnectorFacadeV1 works through the Java administration API, TAMConnectorFacadeV2 through the REST
 * administration interface.
 */
public abstract class TAMConnectorFacade {

    public abstract void testConnection();

    public abstract Map<String, Object> read(String nativeIdentifier);

    public abstract Iterator<Map<String, Object>> iterate(Filter filter);

    public abstract Iterator<Map<String, Object>> iterate(Partition partition);

    public abstract List<Partition> getIteratorPartitions(int suggestedPartitionCount, Filter filter,
            Map<String, Object> op);

    public abstract Result create(String nativeIdentifier, List<Item> items);

    public abstract Result update(String nativeIdentifier, List<Item> items);

    public abstract Result delete(String nativeIdentifier, Map<String, Object> options);

    public abstract Result enable(String nativeIdentifier, Map<String, Object> options);

    public abstract Result disable(String nativeIdentifier, Map<String, Object> options);

    public abstract Result setPassword(String nativeIdentifier, String newPassword, String currentPassword,
            Date expiration, Map<String, Object> options);

    public abstract Map<String, Object> authenticate(String identity, String password);

    /**
     * The next page of objects of the iteration; an empty page ends it.
     */
    public abstract Iterator<Map<String, Object>> IterateNextPage(Filter filter) throws Exception;

    /**
     * Iterates page after page: when a page is used up, the next one comes from IterateNextPage.
     */
    protected class PagingIterator implements Iterator<Map<String, Object>> {

        private Iterator<Map<String, Object>> page;

        protected PagingIterator(Iterator<Map<String, Object>> firstPage) {
            page = firstPage;
        }

        @Override
        public boolean hasNext() {
            try {
                if (!page.hasNext()) {
                    page = IterateNextPage(null);
                }
                return page.hasNext();
            } catch (ConnectorException e) {
                throw e;
            } catch (Exception e) {
                throw new ConnectorException("Failed to Aggregate; please check network or Application attributes " + e, e);
            }
        }

        @Override
        public Map<String, Object> next() {
            return page.next();
        }
    }

    /**
     * Releases what the facade holds; nothing by default.
     */
    public void close() {
    }

    /**
     * The characters from firstVal to lastVal, for a partition statement "a-c".
     */
    public ArrayList<Character> formCharArray(char firstVal, char lastVal) {
        if (firstVal > lastVal) {
            throw new ConnectorException("The limits " + firstVal + "-" + lastVal
                    + " specified in partition is not in correct order.");
        }
        ArrayList<Character> initials = new ArrayList<Character>();
        for (char c = firstVal; c <= lastVal; c++) {
            initials.add(c);
        }
        return initials;
    }

    /**
     * The numbers from firstVal to lastVal, for a partition statement "1-3" or "100-199".
     */
    public ArrayList<Integer> formStringArray(String firstVal, String lastVal) {
        int first = Integer.parseInt(firstVal);
        int last = Integer.parseInt(lastVal);
        if (first > last) {
            throw new ConnectorException("The limits " + first + "-" + last
                    + " specified in partition is not in correct order.");
        }
        ArrayList<Integer> numbers = new ArrayList<Integer>();
        for (int i = first; i <= last; i++) {
            numbers.add(i);
        }
        return numbers;
    }
}
