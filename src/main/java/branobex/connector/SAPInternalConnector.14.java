/*
 * Maps SAP user data onto JCo tables and opens the SAP connections this connector uses.
 * buildTableFromAttributeIterator fills the fields of one table row from the tokens of a single
 * attribute entry; the layout depends on the attribute name and on whether the system is CUA.
 * connect() builds a destination from the application attributes and retries failures whose
 * message mentions a connection reset, keeping its counters in instance fields. connectForAuth()
 * swaps the authenticating user's credentials into the application and opens a destination with
 * them, then restores the application's own credentials. On success it loads that user's account
 * into the shared static _object.
 */
package branobex.connector;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import connector.common.Util;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import branobex.object.Application;
import branobex.object.Attributes;
import branobex.object.ResourceObject;

/**
 * Shared connector state: connectForAuth() reads the _auth fields, the table builder reads
 * _isCUASystem, and connect() keeps the retry counters between its recursive calls.
 */
public class SAPInternalConnector extends AbstractConnector {
	/**
	 * Static and used without a null check, so it must be assigned before any method that logs
	 * runs.
	 */
	static Log log;

	/**
	 * connectForAuth() sets this back to false in its finally block, whether authentication
	 * succeeds or fails.
	 */
	public boolean _isAuthReq;
	/**
	 * connectForAuth() places these credentials into the application's "user" and "password"
	 * attributes while it opens the authenticating destination.
	 */
	public String _authUser;
	public String _authPasswd;
	/**
	 * Selects the Roles and Profiles row layout: CUA entries carry a leading subsystem token, and
	 * UCLASSSYS rows are filled only when this is true.
	 */
	public boolean _isCUASystem; 

	/**
	 * Seconds to wait before the next retry; retryForConnectionReset() adds 3 after each wait.
	 */
	private long retryInterval;
	/**
	 * Java starts this at zero, so until connect() has succeeded once, the first connection-reset
	 * failure only sets the counters to 3 and does not retry.
	 */
	private int retryCount;
	/**
	 * Counts retries made so far; connect() increments it and prints it in its retry log line.
	 */
	private int currentRetryCount;

	/**
	 * Latest resource object handed back to the caller, e.g. the
	 * authenticating user's account fetched in connectForAuth().
	 */
	public static ResourceObject _object;

	/**
	 * Walks every field of the table's current row and sets the fields that the attribute named by
	 * attrName maps to, in token order. Example: "ADDPAG" with tokens {"1", "555"} sets
	 * PAGER_TYPE=1 and PAGER=555. Fields not named for that attribute are left as they are. The
	 * token-count check runs once per field. When it fails, the first non-CONSNUMBER field ends
	 * the whole loop with break, so no later field of the row is set.
	 */
	public void buildTableFromAttributeIterator(JCoTable table,
			String attrName, String[] attrEntryStringTokens)
			throws ConnectorException {

		String lic_type = null;
		JCoRecordFieldIterator fieldIterator = table.getRecordFieldIterator();

		// A null iterator leaves the row untouched and the method returns without an error.
		if (fieldIterator != null) {
			while (fieldIterator.hasNextField()) {
				JCoRecordField currentField = fieldIterator.nextRecordField();
				String fieldName = currentField.getName();
				
				if (Util.isNotNullOrEmpty(fieldName)) {
					// CONSNUMBER is set to "000" in every row, before any attribute check. A row
					// for an unknown attribute or a short entry still gets it if that field comes
					// before the break.
					if (fieldName.equals("CONSNUMBER")) {
						String consnumber = "000";
						currentField.setValue(consnumber);
					} else {
						if ("ADDCOMREM".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("COMM_NOTES")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if ("ADDFAX".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("FAX")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if ("ADDPAG".equals(attrName)) {
							// Pager entries need two tokens: the type first, then the number.
							if (attrEntryStringTokens.length >= 2) {
								if (fieldName.equals("PAGER_TYPE")) {
									currentField.setValue(attrEntryStringTokens[0]);
								} else if (fieldName.equals("PAGER")) {
									currentField.setValue(attrEntryStringTokens[1]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDPRT".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("PRINT_DEST")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDRFC".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("LOG_DEST")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDRML".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("R_MAIL")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDSMTP".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("E_MAIL")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDSSF".equals(attrName)) {
							// SSF rows need four tokens, in the order RFCDEST, SSFIDSHORT, SSF_NS,
							// SSF_PROF. With three tokens the first non-CONSNUMBER field triggers
							// the break.
							if (attrEntryStringTokens.length >= 4) {
								if (fieldName.equals("RFCDEST")) {
									currentField.setValue(attrEntryStringTokens[0]);
								} else if (fieldName.equals("SSFIDSHORT")) {
									currentField.setValue(attrEntryStringTokens[1]);
								} else if (fieldName.equals("SSF_NS")) {
									currentField.setValue(attrEntryStringTokens[2]);
								} else if (fieldName.equals("SSF_PROF")) {
									currentField.setValue(attrEntryStringTokens[3]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (4) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDTEL".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("TELEPHONE")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDTLX".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("TELEX_NO")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDTTX".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("TELETEX")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDURI".equals(attrName)) {
							if (attrEntryStringTokens.length >= 2) {
								if (fieldName.equals("URI_TYPE")) {
									currentField.setValue(attrEntryStringTokens[0]);
								} else if (fieldName.equals("URI")) {
									currentField.setValue(attrEntryStringTokens[1]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("ADDX400".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("ORGANIZATN")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("PARAMETER1".equals(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("PARID")) {
									currentField.setValue(attrEntryStringTokens[0]);
								} else if (fieldName.equals("PARVA")) {
									// One token is enough for PARAMETER1: PARID takes it and PARVA
									// stays unset. A second token, when present, goes to PARVA.
									if(attrEntryStringTokens.length != 1) {
										currentField.setValue(attrEntryStringTokens[1]);
									}
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("User Groups".equalsIgnoreCase(attrName)) {
							if (attrEntryStringTokens.length >= 1) {
								if (fieldName.equals("USERGROUP")) {
									currentField.setValue(attrEntryStringTokens[0]);
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("Skipping entry ["
											+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
											+ attrName + " table.....");
								}
								break;
							}
						} else if("Roles".equalsIgnoreCase(attrName)) {
							// CUA role entries read subsystem, role, optional start date, optional
							// end date. For example {"SYS1", "Z_ROLE", "noStartDate", "20301231"}
							// leaves FROM_DAT unset and passes "20301231" to
							// setJCoRecordFieldValue for TO_DAT.
							if (_isCUASystem) {
								if (attrEntryStringTokens.length >= 2) {
									if (fieldName.equals("SUBSYSTEM")) {
										currentField.setValue(attrEntryStringTokens[0]);
									} else if (fieldName.equals("AGR_NAME")) {
										currentField.setValue(attrEntryStringTokens[1]);
									} else if (fieldName.equals("FROM_DAT")) {
										if(attrEntryStringTokens.length > 2) {
											if(!attrEntryStringTokens[2].equals("noStartDate")) {
												setJCoRecordFieldValue(currentField,attrEntryStringTokens[2]);
											}
										}
									} else if (fieldName.equals("TO_DAT")) {
										if(attrEntryStringTokens.length > 3) {
											if(!attrEntryStringTokens[3].equals("noEndDate")) {
												setJCoRecordFieldValue(currentField,attrEntryStringTokens[3]);
											}
										}
									}
								}  else {
									if (log.isDebugEnabled()) {
										log.debug("Skipping entry ["
												+ attrEntryStringTokens	+ "] as it does not contain minimum fields (2) required for "
												+ attrName + " table.....");
									}
									break;
								}
							} else {
								// Non-CUA role entries have no subsystem token, so every index
								// shifts down by one: role, optional start date, optional end
								// date.
								if (!_isCUASystem) {
									if (attrEntryStringTokens.length >= 1) {
										if (fieldName.equals("AGR_NAME")) {
											currentField.setValue(attrEntryStringTokens[0]);
										} 
										else if (fieldName.equals("FROM_DAT")) {
											if(attrEntryStringTokens.length > 1) {
												if(!attrEntryStringTokens[1].equals("noStartDate")) {
													setJCoRecordFieldValue(currentField,attrEntryStringTokens[1]);
												}
											}
										} else if (fieldName.equals("TO_DAT")) {
											if(attrEntryStringTokens.length > 2) {
												if(!attrEntryStringTokens[2].equals("noEndDate")) {
													setJCoRecordFieldValue(currentField,attrEntryStringTokens[2]);
												}
											}
										}
									} else {
										if (log.isDebugEnabled()) {
											log.debug("Skipping entry ["
													+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
													+ attrName + " table.....");
										}
										break;
									}
								}
							}
						} else if("Profiles".equalsIgnoreCase(attrName)) {
							// Profiles use SUBSYSTEM and PROFILE on CUA systems and a single
							// BAPIPROF token otherwise.
							if (_isCUASystem) {
								if (attrEntryStringTokens.length >= 2) {
									if (fieldName.equals("SUBSYSTEM")) {
										currentField.setValue(attrEntryStringTokens[0]);
									} else if (fieldName.equals("PROFILE")) {
										currentField.setValue(attrEntryStringTokens[1]);
									}
								} else {
									if (log.isDebugEnabled()) {
										log.debug("Skipping entry ["
												+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
												+ attrName + " table.....");
									}
									break;
								}
							} else {
								if (!_isCUASystem) {
									if (attrEntryStringTokens.length >= 1) {
										if (fieldName.equals("BAPIPROF")) {
											currentField.setValue(attrEntryStringTokens[0]);
										}
									} else {
										if (log.isDebugEnabled()) {
											log.debug("Skipping entry ["
													+ attrEntryStringTokens + "] as it does not contain minimum fields (1) required for "
													+ attrName + " table.....");
										}
										break;
									}
								}
							}
						} else if("UCLASSSYS".equalsIgnoreCase(attrName)) {
							// When _isCUASystem is false, UCLASSSYS rows get no field set and the
							// loop keeps running without a break. LIC_TYPE is set only when a
							// second token exists.
							if(_isCUASystem) {
								if(attrEntryStringTokens.length >= 1) {
									if (fieldName.equals("RCVSYSTEM")) {
										currentField.setValue(attrEntryStringTokens[0]);
									} else if (fieldName.equals("LIC_TYPE")) {
										if(attrEntryStringTokens.length != 1) {
											currentField.setValue(attrEntryStringTokens[1]);
										}
									}
								} else {
									if (log.isDebugEnabled()) {
										log.debug("Skipping entry ["
												+ attrEntryStringTokens + "] as it does not contain minimum fields (2) required for "
												+ attrName + " table.....");
									}
									break;
								}
							}
						} else {
							// An attribute name matching no branch stops filling the row at its
							// first non-CONSNUMBER field.
							if (log.isDebugEnabled()) {
								log.debug("Invalid Attribute ["+attrName+"]");
							}
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Runs BAPI_USER_EXISTENCE_CHECK for the identity and throws ObjectNotFoundException unless
	 * the RETURN structure's NUMBER is "088". If getStructure returns null, no exception is
	 * thrown. JCo failures are wrapped in ConnectorException.
	 */
	private void userExistanceCheck(JCoDestination destination, String identity)
			throws ConnectorException, ObjectNotFoundException {

		JCoFunction function;
		try {
			function = this
					.getFunction(destination, "BAPI_USER_EXISTENCE_CHECK");
			JCoParameterList importParams = function.getImportParameterList();

			importParams.setValue("USERNAME", identity);

			function.execute(destination);
			JCoStructure returnStructure = this.getStructure(function, "RETURN", false);
			if (returnStructure != null) {
				String num = returnStructure.getString("NUMBER");
				// any message number other than 088 means the user does not exist
				if ("088".compareTo(num) != 0)
					throw new ObjectNotFoundException("Object not found "+ identity +" ");
			}
		} catch (JCoException e) {
			throw new ConnectorException(e);
		}
	}

	/**
	 * Connects to the SAP system and initializes the destination connection.
	 * 
	 * @throws ConnectorException General Exception
	 *                           
	 * @return JCoDestination A connection to the SAP system
	 */
	public JCoDestination connect() throws ConnectorException {
		JCoDestination destination = null;
		// Checked on every call, including each recursive retry.
		validateSAPJcoJar();
		try {

			Application app = this.getApplication();
			Attributes attrs = app.getAttributes();

			Properties properties = getProperties(attrs);

			// The provider must receive the current properties before connectByDestinationProvider
			// is called, because the destination is built from them under the application's name.
			getProvider().setApplicationAttributes(app, properties);
			// We now have a provider initialized with the app credentials
			// passed in. Now, we need to connect and get a JCO Destination
			// handle back.

			destination = getProvider().connectByDestinationProvider(
					app.getName(), true);
			
			// After a success the counters go back to 3 tries and a 3-second first wait, so the
			// next run of resets starts fresh.
			retryCount = 3;
			retryInterval = 3L;	
		} catch (JCoException e) {
			int group = e.getGroup();

			// This call also sleeps and advances the counters when it returns true. Trace of
			// repeated resets from 3 tries: waits of 3, 6 and 9 seconds, then the fourth reset
			// finds the count at 0, sets both counters back to 3, and returns false.
			boolean shouldRetry = retryForConnectionReset(e.getMessage());
			if (!shouldRetry) {
				// The JCo error group picks the message for non-retried failures; any group other
				// than 109 or 102 is wrapped without a custom message.
				if (109 == group) {
					throw new ConnectionFailedException(
							"Bad username or password.\n", e);
				} else if (102 == group) {
					throw new ConnectionFailedException(
							"Server is DOWN or Connection parameters are incorrect.\n",
							e);
				} else {
					throw new ConnectionFailedException(e);
				}
			} else {
				// retryInterval has already been raised by 3, so subtracting 3 prints the wait
				// that was just completed.
				log.info("Retrying for method connect() due to connection reset. Current retry count is "
						+ currentRetryCount + " and retry interval is " + (retryInterval - 3L) + " second");
				currentRetryCount++;
				// The recursive call's own exceptions leave this catch block directly; sibling
				// catch clauses do not rewrap them.
				destination = this.connect();
			}

		} catch (Exception e) {
			// Non-JCo failures, such as problems reading attributes, are not retried.
			throw new ConnectorException(e);
		}
		return destination;
	}

	/**
	 * Decides whether a failed connection should be retried because of a
	 * connection reset. Waits before a retry; the wait grows by three seconds
	 * per retry, and the counters are reset once no retries are left.
	 */
	private boolean retryForConnectionReset(String errorMessage) throws ConnectorException {
		boolean shouldRetry = false;
		// Only messages containing "connection reset" count, compared case-insensitively; a null
		// message is never retried and does not touch the counters.
		if (null != errorMessage && errorMessage.toLowerCase().contains("connection reset")) {
			if (retryCount > 0) {
				shouldRetry = true;
				try {
					// The calling thread blocks here; an interrupt ends the retry with a
					// ConnectorException instead.
					TimeUnit.SECONDS.sleep(retryInterval);
				} catch (InterruptedException exception) {
					log.error("Exception occurend while delaying execution for connecetion reset issue.", exception);
					throw new ConnectorException(exception);
				}
				retryCount--;
				retryInterval += 3L;
			} else {
				// With no tries left, the counters are rearmed so a later reset sequence starts
				// again at 3 tries and a 3-second wait.
				retryCount = 3;
				retryInterval = 3L;
			}
		}
		return shouldRetry;
	}

	/**
	 * Handles a connection request made for authentication. Creates a
	 * destination with the credentials being authenticated and one with the
	 * application's own credentials, restores the application's credentials,
	 * and processes any failures along the way. When authentication succeeds
	 * the account of the authenticating user is fetched into _object.
	 * _isAuthReq is reset to false when done.
	 * 
	 * @throws ConnectionFailedException Could not connect to the SAP system
	 *                           
	 * @throws ExpiredPasswordException Thrown when password for the user has expired
	 *                           
	 * @throws AuthenticationFailedException When the authentication has failed
	 *                           
	 * @throws ConnectorException General Exception
	 *                           
	 * @throws ObjectNotFoundException When the resource object cannot be found
	 */
	public void connectForAuth() throws ConnectorException,
			AuthenticationFailedException, ExpiredPasswordException,
			ConnectionFailedException {

		// destination is opened with the authenticating user's credentials. originalDestination is
		// opened with the application's own credentials and is what newUser() is given in the
		// finally block.
		JCoDestination destination = null;
		JCoDestination originalDestination = null;
		String appUser = null;
		String appPassword = null;
		Application app = null;
		// Set by every catch branch so the finally block fetches the account only after a clean
		// run.
		boolean inException = false;
		Attributes attrs = null;
		Properties properties = null;
		try {
			app = this.getApplication();
			// The application's credentials are saved first so they can be put back on both the
			// success and the JCo failure paths.
			Object appUserObj = app.getAttributeValue("user");
			if(null != appUserObj) {
				appUser = (String) appUserObj;
			}
			Object appPasswordObj = (String) app.getAttributeValue("password");
			if(null != appPasswordObj) {
				appPassword =  (String) appPasswordObj;
			}
			app.setAttribute("user", _authUser);
			app.setAttribute("password", _authPasswd);
			attrs = app.getAttributes();
			properties = getProperties(attrs);
			getProvider().setApplicationAttributes(app, properties);
			// Opening this destination is the credential check itself: bad credentials raise
			// JCoException here, before the application's credentials are restored on the normal
			// path.
			destination = getProvider().connectByDestinationProvider(
					app.getName(), true);
			// Putting the application's credentials back and pushing them to the provider keeps
			// later connections from running as the authenticating user.
			app.setAttribute("user", appUser);
			app.setAttribute("password", appPassword);
			attrs = app.getAttributes();
			properties = getProperties(attrs);
			getProvider().setApplicationAttributes(app, properties);
			originalDestination = getProvider().connectByDestinationProvider(
					app.getName(), false);
		} catch (JCoException e) {
			inException = true;
			app.setAttribute("user", appUser);
			app.setAttribute("password", appPassword);
			// The restore is attempted even after a JCo failure, and errors here are only logged
			// so the original JCoException still decides what is thrown.
			try {
				attrs = app.getAttributes();
				properties = getProperties(attrs);
				getProvider().setApplicationAttributes(app, properties);
				originalDestination = getProvider().connectByDestinationProvider(
						app.getName(), false);
			}catch (Exception en){
				if (log.isWarnEnabled()) {
					log.warn("Exception in destination init. " + en.getMessage());
				}
			}
			// Group 103 goes to handleException(); 102 and all other groups become
			// ConnectionFailedException.
			int group = e.getGroup();
			if (103 == group) {
				this.handleException(e);
			} else if (102 == group) {
				throw new ConnectionFailedException(
						"Server is DOWN or Connection parameters are incorrect.\n",
						e);
			} else {
				throw new ConnectionFailedException(e);
			}
		} catch (ObjectNotFoundException e) {
			inException = true;
			throw e;
		} catch (ExpiredPasswordException e) {
			inException = true;
			// Whatever _object holds at this point is attached, which may be an account from an
			// earlier call because the field is static.
			e.setResourceObject(_object);
			throw e;
		} catch (AuthenticationFailedException e) {
			inException = true;
			throw e;
		} catch (ConnectorException e) {
			inException = true;
			// Rewrapping a ConnectorException turns it into a plain ConnectorException, so callers
			// see ConnectorException and not the original subtype.
			throw new ConnectorException(e);
		} catch (Exception e) {
			inException = true;
			throw new ConnectorException(e);
		} finally {
			// Runs only when authentication succeeded and no account is cached in the static
			// _object; a value already there is kept and not refreshed.
			if (_object == null && !inException) {
				// When newUser() returns true, the account is loaded and ExpiredPasswordException
				// is thrown from the finally block, so the caller gets that exception even though
				// the connection succeeded.
				if (newUser(originalDestination, _authUser)) {
					_object = this.getObject("account", _authUser, null);
					throw new ExpiredPasswordException(_authUser, _object);
				} else if (_object == null) {
					_object = this.getObject("account", _authUser, null);
				}
			}
			// Always reached, so the authentication mode is cleared even when an exception leaves
			// the method.
			_isAuthReq = false;
		}
	}

}
