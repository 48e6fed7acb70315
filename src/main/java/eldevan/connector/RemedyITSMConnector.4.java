/*
 * Reads entries from an AR System server one page at a time and turns each entry into a map of
 * field ID strings to values, keyed by native ID, for either accounts or groups depending on
 * objectType. On the first call, getObjectsMap chooses the form and qualifier field from the
 * templateApplication setting. Every call then builds a qualification, fetches one page, and
 * refills _accounts or _groups. The paging position carries over between calls in _cnt, end and
 * endId, so calls must come in order for a single object type.
 */
package eldevan.connector;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.OutputInteger;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.Value;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;

public class RemedyITSMConnector extends AbstractConnector {

	private ARServerUser _arServer;
	/**
	 * Used both as the maximum number of entries per fetch and as the step added to _cnt and end
	 * after each page.
	 */
	private int _pageSize;
	private boolean useAccIDBasedQualifier;
	private boolean useGrpIDBasedQualifier;
	private String customAccQualifier;
	private String customGrpQualifier;
	private String _appType;
	/**
	 * Field ID placed in the default match-all qualifier.
	 */
	private int _id;
	private String _form;
	private QualifierInfo _qualInfo;
	private List<Entry> _listPriFormEntries;
	private OutputInteger _nMatches;
	private String _strQualification;
	private int[] _ids;
	/**
	 * Start offset passed to getListEntryObjects. It grows by _pageSize after every fetch and is
	 * reset to 0 whenever an ID-range qualifier is used.
	 */
	private int _cnt;
	/**
	 * Upper bound of the previous ID range, which becomes the lower bound of the next one.
	 */
	String endId;
	long end;
	private static ConnectorLogger log;
	boolean _first;
	private Map<String, Map<String, Object>> _accounts;
	private Map<String, Map<String, Object>> _groups;

	/**
	 * Returns the connector's own map field, which is cleared and refilled on every later call, so
	 * a caller must copy it before asking for the next page. Returns null when objectType is
	 * neither "account" nor "group".
	 */
	private Map<String, Map<String, Object>> getObjectsMap() throws Exception {
		Map result = null;
		String nativeID = "";

		if (_first) {

			log.debug(() -> {
				return "After _first";
			});

			init();
			String pageSize = config.getString("pageSize");
			if (pageSize != null) {
				// A non-numeric setting throws NumberFormatException. When the setting is absent,
				// _pageSize keeps whatever value it already had.
				_pageSize = Integer.parseInt(config.getString("pageSize"));
			}
			_appType = config.getString("templateApplication");
			if ("account".equals(objectType)) {

				log.debug(() -> {
					return "Object type - Account";
				});

				// A missing templateApplication setting leaves _appType null, and this call then
				// throws NullPointerException.
				if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
					_id = 4;
					_form = "CTM:People";
					endId = "PPL000000000000";
				} else {
					_id = 101;
					_form = "User";
				}
				_nMatches = new OutputInteger();
				getIDs();
				getAccountsMap();
				// _first is cleared only after the first page loads without an exception, so a
				// failed first call repeats the setup next time.
				_first = false;
				result = _accounts;
			} else if ("group".equals(objectType)) {
				log.debug(() -> {
					return "Object Type - Group";
				});

				if (_appType.equalsIgnoreCase("BMC ITSM - Direct")) {
					_id = 1;
					_form = "CTM:Support Group";
					endId = "SGP000000000000";
				} else {
					_id = 1;
					_form = "Group";
				}
				_nMatches = new OutputInteger();
				getIDs();
				getGroupsMap();
				_first = false;
				result = _groups;
			}
		} else {

			log.debug(() -> {
				return "_first=false";
			});

			if ("account".equals(objectType)) {
				// The previous page is dropped so the returned map holds only the entries fetched
				// by this call.
				_accounts.clear();
				getAccountsMap();
				result = _accounts;
			} else if ("group".equals(objectType)) {
				_groups.clear();
				getGroupsMap();
				result = _groups;
			}
		}

		return result;
	}

	/**
	 * Sets _strQualification, which both map builders parse before fetching.
	 */
	private void generateQualifier() {
		String qualifier = "('" + _id + "' LIKE \"%\" )";
		String sample = null;
		String beginId = null;
		boolean useIDBasedQualifier = false;
		if ("account".equals(objectType)) {
			sample = "PPL000000000000";
			beginId = "PPL000000000000";
			useIDBasedQualifier = useAccIDBasedQualifier;
		} else if ("group".equals(objectType)) {
			sample = "SGP000000000000";
			beginId = "SGP000000000000";
			useIDBasedQualifier = useGrpIDBasedQualifier;
		}
		// end grows on every call, even when the ID-range branch is not taken.
		end = end + _pageSize;
		if (!isBMCRemedyApp(_appType) && useIDBasedQualifier
				&& Util.isNotNullOrEmpty(sample)
				&& Util.isNotNullOrEmpty(beginId)) {
			// Example with _pageSize 100, end starting at 0 and endId "PPL000000000000": end
			// becomes 100, 12 characters of the sample are kept, and the new endId is
			// "PPL000000000100". The range therefore covers IDs from PPL000000000000 up to, but
			// not including, PPL000000000100.
			beginId = endId;
			endId = end + "";
			endId = sample.substring(0, sample.length() - endId.length())
					+ endId;
			qualifier = "('1' >= \"" + beginId + "\" AND '1' < \"" + endId
					+ "\" )";
			_cnt = 0;
		} else {
			// Custom qualifiers replace the default only outside ID-range mode, and each one
			// applies only to its own object type.
			qualifier = "account".equals(objectType)
					&& Util.isNotNullOrEmpty(customAccQualifier)
							? customAccQualifier
							: qualifier;
			qualifier = "group".equals(objectType)
					&& Util.isNotNullOrEmpty(customGrpQualifier)
							? customGrpQualifier
							: qualifier;
		}
		_strQualification = qualifier;

		String logMsg = "Qualifier - " + _strQualification;
		log.info(() -> {
			return logMsg;
		});

	}

	private void getGroupsMap() throws ARException {

		Map attributes = new HashMap();
		String nativeID = "";
		String key = null;
		String value = null;

		/**
		 * Get the data.
		 */
		log.debug(() -> {
			return "Before getListEntryObjects";
		});

		generateQualifier();
		_qualInfo = _arServer.parseQualification(_form, _strQualification);

		_listPriFormEntries = _arServer.getListEntryObjects(_form, _qualInfo,
				_cnt, _pageSize, null, _ids, true, _nMatches);

		log.debug(() -> {
			return "_cnt - " + _cnt;
		});
		// The offset always advances by the full page size, whatever number of entries actually
		// came back.
		_cnt += _pageSize;
		log.debug(() -> {
			return "_cnt - " + _cnt;
		});
		Iterator entryIter = null;
		Iterator fieldIdIter = null;
		int listPriFormEntriesLen = _listPriFormEntries.size();
		if (listPriFormEntriesLen > 0) {

			log.debug(() -> {
				return "Inside if(listPriFormEntriesLen > 0)";
			});

			entryIter = _listPriFormEntries.iterator();
			while (entryIter.hasNext()) {
				Entry priFormEntry = (Entry) entryIter.next();
				if (priFormEntry == null) {
					continue;
				}
				attributes = new HashMap();
				fieldIdIter = priFormEntry.entrySet().iterator();
				while (fieldIdIter.hasNext()) {

					Map.Entry fieldIdVal = (Map.Entry) fieldIdIter.next();
					key = ((Integer) fieldIdVal.getKey()).toString();
					value = ((Value) fieldIdVal.getValue()).toString();
					// For these fields, the numeric codes are replaced by labels. A value outside
					// the listed codes is not stored, so that key is missing from the attributes.
					if (key.equalsIgnoreCase("1000003745")) {
						if (value.equalsIgnoreCase("0")) {
							attributes.put(key, "Yes");
						} else {
							if (value.equalsIgnoreCase("1"))
								attributes.put(key, "No");
						}
					} else if (key.equalsIgnoreCase("1000000902")) {
						if (value.equalsIgnoreCase("0")) {
							attributes.put(key, "Yes");
						} else {
							if (value.equalsIgnoreCase("1"))
								attributes.put(key, "No");
						}
					} else if (key.equalsIgnoreCase("107")) {
						if (value.equalsIgnoreCase("0")) {
							attributes.put(key, "None");
						} else {
							if (value.equalsIgnoreCase("1")) {
								attributes.put(key, "View");
							} else if (value.equalsIgnoreCase("2"))
								attributes.put(key, "Change");
						}
					} else if (key.equalsIgnoreCase("120")) {
						if (value.equalsIgnoreCase("0")) {
							attributes.put(key, "Regular");
						} else {
							if (value.equalsIgnoreCase("1")) {
								attributes.put(key, "Dynamic");
							} else if (value.equalsIgnoreCase("2"))
								attributes.put(key, "Computed");
						}
					} else if (((Integer) fieldIdVal.getKey()).intValue() == 1) {
						nativeID = value;
						attributes.put(key, value);
					} else {
						attributes.put(key, value);
					}
				}
				String id = nativeID;
				log.debug(() -> {
					return "nativeID - " + id;
				});
				_groups.put(nativeID, attributes);
			}
		}
	}
	
	/**
	 * Pages through entries the same way as getGroupsMap, but hands each entry to getAccount.
	 * getAccount fills the attributes and returns the native ID.
	 */
	private void getAccountsMap() throws ARException {

		Map attributes = new HashMap();
		String nativeID = "";

		/**
		 * Get the data.
		 */

		generateQualifier();
		_qualInfo = _arServer.parseQualification(_form, _strQualification);
		_listPriFormEntries = _arServer.getListEntryObjects(_form, _qualInfo,
				_cnt, _pageSize, null, _ids, true, _nMatches);

		log.debug(() -> {
			return "_cnt - " + _cnt;
		});
		_cnt += _pageSize;
		log.debug(() -> {
			return "_cnt - " + _cnt;
		});
		Iterator entryIter = null;
		int listPriFormEntriesLen = _listPriFormEntries.size();
		if (listPriFormEntriesLen > 0) {

			log.debug(() -> {
				return "Inside if(listPriFormEntriesLen > 0)";
			});

			entryIter = _listPriFormEntries.iterator();
			while (entryIter.hasNext()) {
				Entry priFormEntry = (Entry) entryIter.next();
				if (priFormEntry == null) {
					continue;
				}
				attributes = new HashMap();
				nativeID = getAccount(attributes, priFormEntry);
				String id = nativeID;
				log.debug(() -> {
					return "nativeID - " + id;
				});
				// Two entries with the same native ID in one page keep only the later entry's
				// attributes.
				_accounts.put(nativeID, attributes);
			}
		}
	}

}
