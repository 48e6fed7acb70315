package eldevan.connector;

import connector.common.Util;
import java.util.Iterator;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.LoggerUtil;
import eldevan.ObjectNotFoundException;

/**
 * A connector that is used to talk to PeopleSoft.
 * 
 */

public class PeopleSoftConnector extends AbstractConnector {

	private enum PsftOperations {
		GET, ITERATE
	}

	private class PeopleSoftIterator implements Iterator<Map<String, Object>> {

		private Iterator<String> nativeIdsIterator;
		private Map<String, Object> iteratedObject = null;
		protected String _objectType;

		public PeopleSoftIterator(Iterator<String> idIterator,
				String objectType) {
			this.nativeIdsIterator = idIterator;
			_objectType = objectType;
		}

		public boolean hasNext() {

			boolean foundNextObject = false;

			LoggerUtil.unsetNativeIdentity();

			try {
				foundNextObject = populateObject(foundNextObject);
			} catch (Exception e) {
				if (log.isErrorEnabled())
					log.error("Aggregation failed with exception", e);
				throw new ConnectorException(e);
			}

			return foundNextObject;
		}

		private boolean populateObject(boolean validObject) {

			String nativeIdentifier;

			while (!validObject) {
				try {
					validObject = this.nativeIdsIterator.hasNext();

					if (validObject) {
						nativeIdentifier = this.nativeIdsIterator.next();
						LoggerUtil.setNativeIdentity(nativeIdentifier);

						this.iteratedObject = PeopleSoftConnector.this
								.read(nativeIdentifier);

						if (Util.isEmpty(this.iteratedObject)) {
							if (log.isWarnEnabled())
								log.warn(_objectType + " : " + nativeIdentifier
										+ " does not exist ");
							throw new ObjectNotFoundException(_objectType
									+ " does not exist " + nativeIdentifier);
						}
					} else {
						log.info("All objects aggregated. Breaking the loop");
						break;
					}
				} catch (ObjectNotFoundException onf) {
					// The object was not found, keep the loop moving
					validObject = false;
				} catch (Exception e) {
					throw new ConnectorException(e);
				}
			}

			return validObject;
		}

		public Map<String, Object> next() {
			if (iteratedObject != null) {
				if (log.isDebugEnabled())
					log.debug(_objectType
							+ " aggregated : "
							+ iteratedObject
									.get(PeopleSoftConnector.this
											.getIdentityAttribute()));
				return iteratedObject;
			} else {
				throw new RuntimeException("Null object received.. ");
			}
		}

		public void remove() {
			throw new UnsupportedOperationException(
					"Remove not implemented.");
		}
	}

}
