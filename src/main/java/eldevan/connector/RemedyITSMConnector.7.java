/*
 * Applies an update request to an existing Remedy account or group entry and then reads the object
 * back into the returned Result. The configured template application decides the form: "BMC ITSM -
 * Direct" uses the CTM forms, and anything else uses the plain User and Group forms. For ITSM
 * accounts, group-type items and plain attribute items are split into separate lists and handled
 * in that order. For plain Remedy accounts, each item is applied as soon as it is read. Any
 * exception on the main path becomes a ConnectorException that carries the cause's text.
 */
package eldevan.connector;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Value;
import connector.common.logging.ConnectorLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Item;
import eldevan.ObjectNotFoundException;
import eldevan.Result;

public class RemedyITSMConnector extends AbstractConnector {
	private ARServerUser _arServer;
	private String _appType;
	private static ConnectorLogger log = ConnectorLogger.getLogger(RemedyITSMConnector.class);
	/**
	 * Set to CONN_OPERATION_UPDATE by update just before init() runs.
	 */
	private String operation;
	static final String CONN_OPERATION_UPDATE = "UPDATE";
	// Field id of the Remedy user's group list
	private final static int REMEDYGROUP = 104;
	private static final String APP_ITSM_DIRECT = "BMC ITSM - Direct";

	public Result update(final String nativeIdentifier, final List<Item> items) throws ConnectorException,
			ObjectNotFoundException {
		Result result = new Result(Result.Status.Committed);
		// Read again on every call, so the form choice always follows the current configuration.
		this._appType = config.getString("templateApplication");
		this.operation = CONN_OPERATION_UPDATE;
		init();
		try {
			// An objectType that is neither "account" nor "group" writes nothing, but the object
			// is still read back at the end.
			if ("account".equals(objectType)) {
				String form = "";
				if (_appType.equalsIgnoreCase(APP_ITSM_DIRECT))
					form = "CTM:People";
				else
					form = "User";
				checkIfExists(form, nativeIdentifier);
				if (items != null) {
					String name = "";
					Object value = null;
					Item.Operation op = null;
					List<String> groupList = new ArrayList<String>();
					boolean itsmGroups = false;
					boolean remedySet = false;
					List<Item> groups = null;
					List<Item> updateAttributes = null;
					if (_appType.equalsIgnoreCase(APP_ITSM_DIRECT)) {
						// Items named "Groups" or starting with "AC_" go to the group list, and
						// ResetPassword is dropped; every other item is treated as an attribute
						// update.
						for (Item item : items) {
							if (item.getName().equalsIgnoreCase("Groups")) {
								if (groups == null)
									groups = new ArrayList<Item>();
								log.debug(() -> "Request contains Groups");
								groups.add(item);
								itsmGroups = true;
							} else if (item.getName().startsWith("AC_")) {
								if (groups == null)
									groups = new ArrayList<Item>();
								log.debug(() -> "Request contains Groups");
								groups.add(item);
								itsmGroups = true;
							} else if (item.getName().equalsIgnoreCase("ResetPassword")) {
								// A request made only of ResetPassword returns null and skips the
								// read-back; when other items come with it, the reset item is
								// ignored.
								if (items.size() == 1) {
									log.debug(() -> "Inside items.size == 1");
									return null;
								}
							} else {
								if (updateAttributes == null)
									updateAttributes = new ArrayList<Item>();
								updateAttributes.add(item);
							}
						}
						// Groups are handled before attributes, so when both lists exist, the
						// Result from updateITSMUser replaces the group Result.
						if (itsmGroups) {
							result = handleConnectionRequest(nativeIdentifier, groups);
						}
						if (updateAttributes != null)
							result = updateITSMUser(nativeIdentifier, updateAttributes);
					} else {
						for (Item item : items) {
							name = item.getName();
							value = item.getValue();
							op = item.getOperation();
							if (name.equalsIgnoreCase("ResetPassword")) {
								if (items.size() == 1) {
									log.debug(() -> "Inside items.size == 1");
									return null;
								}
							} else {
								// The group field is matched as the string "104", so the item name
								// must be exactly that number.
								if (name.equalsIgnoreCase(Integer.toString(REMEDYGROUP))) {
									switch (op) {
									case Remove:
										result = removeConnection(nativeIdentifier, item.getValue());
										break;
									case Set:
										// Set values build up in groupList across items; for
										// example, Set ["A","B"] followed by Set "C" passes [A, B,
										// C] on the second call.
										remedySet = true;

										if (value instanceof List) {
											final Object val = value;
											log.debug(() -> "Multivalued Group Attribute with values :" + val);
											List<String> temp = (List<String>) value;
											groupList.addAll(temp);
										} else
											groupList.add((String) value);

										break;
									case Add:
										result = addRemedyConnection(nativeIdentifier, item.getValue());
										break;
									default:
										break;
									}
									if (remedySet)
										result = setRemedyConnection(nativeIdentifier, groupList);
								} else {
									log.debug(() -> "Update Remedy user");
									// Each attribute item gets its own one-entry table and its own
									// setEntry on the "User" form. A name that is not an integer
									// fails in Integer.valueOf and ends in a ConnectorException.
									Hashtable<String, Value> formFields = new Hashtable<String, Value>();
									formFields.put(name, new Value((String) item.getValue()));
									Entry entry = new Entry();
									String strKey = "";
									Enumeration e = formFields.keys();
									while (e.hasMoreElements()) {
										strKey = (String) e.nextElement();
										entry.put(Integer.valueOf(strKey), formFields.get(strKey));
									}
									log.debug(() -> "Before setEntry");
									_arServer.setEntry("User", nativeIdentifier, entry, null, 0);
									log.debug(() -> "After setEntry");
								}
							}
						}
					}

				}

			} else if ("group".equals(objectType)) {
				log.debug(() -> "Update Group");
				String form = "";
				if (_appType.equalsIgnoreCase(APP_ITSM_DIRECT))
					form = "CTM:Support Group";
				else
					form = "Group";
				checkIfExists(form, nativeIdentifier);
				String name = null;
				Object value = null;
				// All items merge into one entry and one setEntry call; if a field name repeats,
				// the last value wins.
				Hashtable<String, Value> formFields = new Hashtable<String, Value>();
				for (Item item : items) {
					name = item.getName();
					value = item.getValue();
					formFields.put(name, new Value(value.toString()));
				}
				Entry entry = new Entry();
				String strKey = "";
				Enumeration e = formFields.keys();
				while (e.hasMoreElements()) {
					strKey = (String) e.nextElement();
					entry.put(Integer.valueOf(strKey), formFields.get(strKey));
				}
				log.debug(() -> "Before setEntry");
				_arServer.setEntry(form, nativeIdentifier, entry, null, 0);
				log.debug(() -> "After setEntry");

			}
		} catch (Exception e) {
			// The message uses the cause's toString when there is one and falls back to the
			// exception's own message.
			String errorMsg = "";
			if (e.getCause() != null)
				errorMsg = e.getCause().toString();
			if (errorMsg.isEmpty())
				errorMsg = e.getMessage();
			final String errMsg = errorMsg;
			log.error(()-> "Update failed with exception " + errMsg , e);
			throw new ConnectorException("Update failed with exception " + errorMsg, e);
		}

		log.debug(() -> "Exiting update");
		// Runs only when no exception was thrown, so the returned object shows the entry after the
		// write.
		result.setObject(read(nativeIdentifier));
		return result;
	}

	/**
	 * Writes to the CTM:People form only; errors do not propagate but set the Result status to
	 * Failed.
	 */
	private Result updateITSMUser(final String nativeIdentifier, final List<Item> items) {
		Result result = new Result(Result.Status.Committed);
		log.debug(() -> "Update ITSM user");
		try {
			Hashtable<String, Value> formFields = new Hashtable<String, Value>();
			for (Item item : items) {
				// Only numeric field ids are written to the form
				if (Character.isDigit(item.getName().charAt(0)))
					formFields.put(item.getName(), new Value((String) item.getValue()));
			}
			Entry entry = new Entry();
			String strKey = "";
			Enumeration e = formFields.keys();
			while (e.hasMoreElements()) {
				strKey = (String) e.nextElement();
				// A name that starts with a digit but is not all digits, such as "5x", throws here
				// and leads to the Failed status.
				entry.put(Integer.valueOf(strKey), formFields.get(strKey));
			}
			log.debug(() -> "Before setEntry");
			_arServer.setEntry("CTM:People", nativeIdentifier, entry, null, 0);
		} catch (Exception e) {
			String errorMsg = "";
			if (e.getCause() != null)
				errorMsg = e.getCause().toString();
			if (errorMsg.isEmpty())
				errorMsg = e.getMessage();
			final String errMsg = errorMsg;
			log.error(()-> "Update ITSM User failed with exception " + errMsg , e);
			result.setStatus(Result.Status.Failed);
		}

		// Runs on both success and failure, so every item gets the final status.
		updateItemsResult(items, result);
		log.debug(() -> "After setEntry");

		return result;
	}

	/**
	 * The same Result instance is attached to every item, so a later status change shows on all of
	 * them.
	 */
	private void updateItemsResult(final List<Item> items, final Result result) {
		for (Item item : items)
			item.setResult(result);
	}

}
