/*
 * Streams target objects as maps through a paging iterator. Its hasNext replaces the outer class's
 * shared it field with the page from IterateNextPage(null) whenever the current page runs out,
 * unless a filter is set, in which case one page is the whole result. next reads that same shared
 * field and removes each entry after reading it, so each call should follow a hasNext that has
 * refreshed the page.
 */
package eldevan.connector;
import java.util.Iterator;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Filter;

/**
* This class is inherited from the AbstractConnector and is used to connect to BMC Remedy ITSM.
* The class consists of methods that performs various operations on the target such as check-if-exists,
* create, update and enable and disable objects of the target.
 */

public class RemedyITSMConnector extends AbstractConnector {

    private Filter _filter;

    /**
     * Current page iterator, which PagingIterator reads and replaces; it must be set before the
     * first hasNext call, or that call dereferences null.
     */
    Iterator<Map<String, Object>> it;

    /**
     * Iterates over the current page of results and, when no filter is set,
     * fetches the next page once the current one is exhausted.
     */
    private class PagingIterator implements Iterator<Map<String, Object>> {
        private Iterator<Map<String, Object>> itc;
        Map<String, Object> obj;

        public PagingIterator(Iterator<Map<String, Object>> it1) {
            itc = RemedyITSMConnector.this.it;
        }

        @Override
        public boolean hasNext() {
            try {
                if (!RemedyITSMConnector.this.it.hasNext()) {
                    // With a filter set, only one page is ever read, and an exhausted page ends
                    // the iteration.
                    if (RemedyITSMConnector.this._filter != null) {
                        return false;
                    }
                    RemedyITSMConnector.this.it = RemedyITSMConnector.this.IterateNextPage(null);
                    boolean hasNext = RemedyITSMConnector.this.it.hasNext();
                    return hasNext;
                }
                return RemedyITSMConnector.this.it.hasNext();
            } catch (Exception e) {
                // Uses the cause's text when there is a cause, and otherwise falls back to the
                // exception's own message.
                String errorMsg = "";
                if (e.getCause() != null)
                    errorMsg = e.getCause().toString();

                if (errorMsg.isEmpty())
                    errorMsg = e.getMessage();
                throw new ConnectorException("Failed to Aggregate " + errorMsg, e);
            }
        }

        @Override
        public Map<String, Object> next() {
            obj = RemedyITSMConnector.this.it.next();
            // drop the returned entry from the current page
            if (obj != null) {
                remove();
            }
            return obj;
        }

        @Override
        public void remove() {
            RemedyITSMConnector.this.it.remove();
        }
    }

}
