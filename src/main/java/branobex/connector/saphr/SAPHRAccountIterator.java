/*
 * Turns buckets of employee records into a stream of resource objects. hasNext reads the next
 * bucket only once the pending list is drained, passes it with the rule state of the connector's
 * SAPHR iterator to a new SAPHRServiceProvider, and queues the non-null accounts; next takes them
 * from the front, and close closes that SAPHR iterator.
 */
package branobex.connector.saphr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import com.sap.conn.jco.JCoDestination;

import branobex.connector.ConnectorException;
import branobex.connector.SAPHRInternalConnector;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;

/**
 * Iterates the SAP HR accounts read through the custom read-table function module: each bucket of
 * employees is read at once by SAPHRServiceProvider, and the accounts it builds are handed out in order.
 */
public class SAPHRAccountIterator implements CloseableIterator<ResourceObject> {

	private final Schema schema;
	private final SAPHRInternalConnector connector;
	/**
	 * Raw iterator taken from the constructor; each element is one bucket, passed whole to
	 * getUserDetails.
	 */
	private final Iterator<List<Object>> buckets;
	private final JCoDestination destination;
	private final List<ResourceObject> pending = new ArrayList<ResourceObject>();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SAPHRAccountIterator(Schema schema, SAPHRInternalConnector connector, Iterator buckets,
			JCoDestination destination) {
		this.schema = schema;
		this.connector = connector;
		this.buckets = buckets;
		this.destination = destination;
	}

	@Override
	public boolean hasNext() {
		// Loops rather than reading a single bucket, so a bucket that yields no non-null account
		// is skipped, and false comes only once every bucket is used up.
		while (pending.isEmpty() && buckets.hasNext()) {
			try {
				for (ResourceObject ro : new SAPHRServiceProvider(schema, connector).getUserDetails(buckets.next(),
						"iterateObjects", connector.getSaphrIterator().getRuleState(), destination)) {
					if (ro != null) {
						pending.add(ro);
					}
				}
			} catch (ConnectorException e) {
				// Iterator methods cannot throw checked exceptions, so the read failure leaves as
				// an unchecked exception with the ConnectorException as its cause.
				throw new RuntimeException(e);
			}
		}
		return !pending.isEmpty();
	}

	@Override
	public ResourceObject next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return pending.remove(0);
	}

	@Override
	public void close() {
		connector.getSaphrIterator().close();
	}
}
