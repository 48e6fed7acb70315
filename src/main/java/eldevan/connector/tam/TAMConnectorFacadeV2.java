/*
 * Connects a provisioning framework to a directory server by sending administrator command strings
 * to configured REST endpoints and reading back the plain-text result of each command. Reads drop
 * the echoed first line of a result and turn its "Key: value" lines into a map, which prepareRO or
 * readGroup maps onto schema attributes. For aggregation, getIteratorPartitions builds partitions
 * and a shared user-to-group cache, getPartitionStatements turns a partition statement into
 * strArray or searchValue, and each page call drains up to pageSize names from a list fetched once
 * into a field. Writes build a single-quoted command with double-quoted words, reject passwords
 * containing double quotes, escape them, and register both forms as sensitive before sending.
 */
package eldevan.connector.tam;

import connector.common.Util;
import connector.common.http.exception.HttpException;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.LogContext;
import connector.common.logging.SensitiveTraceReturn;
import connector.common.logging.TraceAllMethods;
import connector.sdk.webservices.EndpointConfig;
import connector.sdk.webservices.ExecutionMediator;
import connector.sdk.webservices.resource.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import eldevan.AuthenticationFailedException;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.FilteredIterator;
import eldevan.InvalidConfigurationException;
import eldevan.InvalidRequestException;
import eldevan.InvalidResponseException;
import eldevan.Item;
import eldevan.ObjectNotFoundException;
import eldevan.Partition;
import eldevan.Result;
import eldevan.Schema;

/**
 * Overrides the inherited facade operations and keeps paging state in instance fields, so one
 * instance serves one aggregation run of one object type.
 */
@TraceAllMethods
public class TAMConnectorFacadeV2   extends TAMConnectorFacade
{
	/**
	 * Account names still to be read; filled once on the first account page and shrunk as
	 * getRestAccounts processes names, so each later page continues where the last one stopped.
	 */
	ArrayList<Object> accntList = new ArrayList<Object>();
	/**
	 * Holds the name list returned for one partition search value just before it is appended to
	 * accntList.
	 */
	ArrayList<Object> tempActlist;
	/**
	 * Iterator over the values of the current page, replaced by each IterateNextPage call.
	 */
	private Iterator<Map<String, Object>> it;
	/**
	 * Becomes true once accntList has been filled, so later page calls reuse the stored list
	 * instead of running the listing command again.
	 */
	private boolean userAggrinProgress = false;
    /**
     * Logger.
     */
	private static final  ConnectorLogger log = ConnectorLogger.getLogger(TAMConnectorFacadeV2.class);

	/**
	 * The connector configuration.
	 */
	ConnectorConfig config;

	/**
	 * Object type of the partitions.
	 */
	private String objectType;

	/**
	 * Single value to search for when the partition statement is not a range.
	 */
	String searchValue;

	/**
	 * For aggregation into partitions
	 */
	private HashMap<String, Object> partitionMap;

	/**
	 * Patterns to check the value.
	 */
	String pattern = "[0-9]";
	/**
	 * Matches any string holding at least one ASCII letter, for example "a1" or "zz", but not
	 * "100".
	 */
	String checkPattern = ".*[a-zA-Z].*";

	/**
	 * Values of the partition range.
	 */
	ArrayList strArray;

	/**
	 * Stores the users connected to group so that you need not run the query again
	 * and again
	 */
	private Map<String, List<String>> usersConnectedTogroup;

	/**
	 * Groups still to be read by the group aggregation, and whether it has listed them.
	 */
	private List<String> grpList;
	private boolean groupAggrinProgress = false;

	/**
	 * Constructor.
	 */
	public TAMConnectorFacadeV2(ConnectorConfig config, String objectType) {
		this.config = config;
		this.objectType = objectType;
	}

	@Override
	public void testConnection() {
		// Checked outside the try, so missing settings surface as InvalidConfigurationException
		// rather than being wrapped in the test-connection message.
		validateConfigAttribute();
		try {
			executeEndpoint(TAMConnectorV2Util.getTestConnectionEndpoint(config), null);
		} catch (RuntimeException e) {
			// Any runtime failure of the request, including an HTTP error status, is reported with
			// its message quoted inside the connection-test message.
			throw new ConnectorException("Test Connection failed with message : \"" + e.getMessage() + "\".", null, e);
		}
	}

	@Override
	public Iterator<Map<String, Object>> iterate(Filter filter) {
		validateConfigAttribute();
		// Must run before IterateNextPage, because the first account page decides between a full
		// listing, a range search or a single search from the strArray and searchValue it sets.
		getPartitionStatements();
		try {
			// Only the first page is fetched here; the iterator below is built from it.
			it = IterateNextPage(filter);
		} catch (ConnectorException e) {
			throw e;
		} catch (Exception e) {
			throw new ConnectorException("Aggregation failed with error " + e.getMessage(), null, e);
		}
		// The page iterator is handed to PagingIterator, and that result is wrapped with the
		// caller's filter before it is returned.
		return new FilteredIterator(new PagingIterator(it), filter);
	}

	@Override
	public Iterator<Map<String, Object>> iterate(Partition partition) {
		// A fresh map per partition, read back by getPartitionStatements during the delegated
		// iterate call.
		partitionMap = new HashMap<String, Object>();
		partitionMap.put("partition", partition);
		// Takes the user-to-group map that getIteratorPartitions stored on the partition, letting
		// prepareRO fill groups without one membership query per user.
		usersConnectedTogroup = (Map<String, List<String>>) partition.getAttribute("usersConnectedTogroup");
		return iterate((Filter) null);
	}

	@Override
	public Map<String, Object> read(String nativeIdentifier) {
		validateConfigAttribute();
		try {
			// Any object type other than "group" is read as an account with "user show".
			if ("group".equals(objectType)) {
				return readGroup(nativeIdentifier, config.getSchema("group").getAttributeNames());
			}
			EndpointConfig showUserEp = TAMConnectorV2Util.getShowUserEndpoint(config, nativeIdentifier);
			// The details map is keyed by the text before the first colon of each result line,
			// which prepareRO then maps onto the account schema.
			return prepareRO(nativeIdentifier, details(executeEndpoint(showUserEp, null)),
					config.getSchema("account").getAttributeNames());
		} catch (RuntimeException e) {
			// The request layer wraps HTTP errors as the cause of a runtime exception; a 404
			// becomes ObjectNotFoundException, and every other failure is rethrown unchanged.
			if (e.getCause() instanceof HttpException && ((HttpException) e.getCause()).getErrorCode() == 404) {
				throw new ObjectNotFoundException(nativeIdentifier);
			}
			throw e;
		}
	}

	@Override
	public Result create(String nativeIdentifier, List<Item> items) {
		validateConfigAttribute();
		Map<String, Object> attrMap = new HashMap<String, Object>();
		List<String> groupList = new ArrayList<String>();
		// Items named "groups" are collected into groupList, whether given as a list or as a
		// single string; every other item goes into attrMap by name, so a later item with the same
		// name replaces an earlier one.
		for (Item item : items) {
			if (!"groups".equals(item.getName())) {
				attrMap.put(item.getName(), item.getValue());
			} else if (item.getValue() instanceof List) {
				groupList.addAll((List<String>) item.getValue());
			} else {
				groupList.add((String) item.getValue());
			}
		}
		try {
			if ("account".equals(objectType)) {
				// The user is created first, because the credential commands that follow name an
				// existing user; updateGSOCreds does nothing when the attribute is absent.
				createAccount(nativeIdentifier, attrMap, groupList);
				updateGSOCreds(nativeIdentifier, "web", attrMap.get("gsoWebCreds"));
				updateGSOCreds(nativeIdentifier, "group", attrMap.get("gsoGroupCreds"));
			} else {
				// Any object type other than "account" is created as a group.
				createGroup(nativeIdentifier, attrMap);
			}
		} catch (ConnectorException e) {
			// Connector exceptions pass through unchanged; anything else is wrapped with the
			// object type and identifier.
			throw e;
		} catch (Exception e) {
			throw new ConnectorException("Failed to create the " + objectType + " '" + nativeIdentifier + "'. "
					+ e.getMessage(), null, e);
		}
		Result result = new Result(Result.Status.Committed);
		// The object is read back, so the result carries what the server reports rather than the
		// request values; a failing read makes create throw even though the commands ran.
		result.setObject(read(nativeIdentifier));
		return result;
	}

	/**
	 * One page of groups: the group list is read on the first call, each group with "group show".
	 */
	private Map<String, Map<String, Object>> getRestGroups(Schema objSchema) {
		// On the first call the full group list is fetched with the configured groupLimit; later
		// calls work through what is left of grpList.
		if (!groupAggrinProgress) {
			grpList = lines(executeEndpoint(TAMConnectorV2Util.getGrpAggrEndpoint(config, config.getString("groupLimit")), null));
			groupAggrinProgress = true;
		}
		String configPageSize = config.getString("pageSize");
		// Defaults to 250 when pageSize is not set; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		int pageSize = Util.isNotNullOrEmpty(configPageSize) ? Integer.parseInt(configPageSize) : 250;
		Map<String, Map<String, Object>> groups = new HashMap<String, Map<String, Object>>();
		Iterator<String> itr = grpList.iterator();
		// Each group costs one "group show" request. For example, 600 listed groups with a page
		// size of 250 give pages of 250, 250 and 100, then an empty page once grpList is drained.
		while (itr.hasNext() && groups.size() < pageSize) {
			String name = itr.next();
			groups.put(name, readGroup(name, objSchema.getAttributeNames()));
			// Removing each read name keeps grpList as the remaining work for the next page call.
			itr.remove();
		}
		return groups;
	}

	private Map<String, Object> readGroup(String name, List<String> groupSchemaAttributes) {
		Map<String, String> groupDetails = details(executeEndpoint(TAMConnectorV2Util.getShowGroupEndpoint(config, name), null));
		Map<String, Object> group = new HashMap<String, Object>();
		// "name" and "registryUID" are put whenever the schema asks for them, even if the key is
		// missing from the output; description is set only when non-empty.
		if (groupSchemaAttributes.contains("name")) {
			group.put("name", groupDetails.get("Group ID"));
		}
		if (groupSchemaAttributes.contains("registryUID")) {
			group.put("registryUID", groupDetails.get("LDAP DN"));
		}
		if (groupSchemaAttributes.contains("description") && Util.isNotNullOrEmpty(groupDetails.get("Description"))) {
			group.put("description", groupDetails.get("Description"));
		}
		return group;
	}

	/**
	 * The lines of the command's result after the first (the command itself).
	 */
	private static List<String> lines(List<Resource> resources) {
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
		// echoed first line is removed.
		List<String> lines = new ArrayList<String>(Arrays.asList(((String) resources.get(0).get("result")).split("\n")));
		lines.remove(0);
		return lines;
	}

	/**
	 * The "Key: value" lines of the command's result as a map.
	 */
	private static Map<String, String> details(List<Resource> resources) {
		Map<String, String> details = new HashMap<String, String>();
		for (String line : lines(resources)) {
			// Splitting at the first colon only keeps colons inside values: "LDAP DN: cn=a,o=b"
			// gives key "LDAP DN" and value "cn=a,o=b". A line without a colon maps to an empty
			// value, keys are not trimmed, and a repeated key keeps its last value.
			String[] keyAndValue = line.split(":", 2);
			details.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1].trim() : "");
		}
		return details;
	}

	/**
	 * Users mapped to their groups, from the members of every group.
	 */
	private void createUserConnectedGroupCache() {
		// Runs one group listing plus one membership command per group, then inverts the result:
		// if g1 has members a and b and g2 has member a, the map becomes a → [g1, g2] and b →
		// [g1].
		usersConnectedTogroup = new HashMap<String, List<String>>();
		for (String group : lines(executeEndpoint(TAMConnectorV2Util.getGrpAggrEndpoint(config, config.getString("groupLimit")), null))) {
			for (String user : lines(executeEndpoint(TAMConnectorV2Util.getShowGroupMembershipEndpoint(config, group), null))) {
				usersConnectedTogroup.computeIfAbsent(user, u -> new ArrayList<String>()).add(group);
			}
		}
	}

	/**
	 * Checks that the REST URL and the administrator's name and password are configured.
	 */
	private void validateConfigAttribute() {
		// The settings are checked in this order, and the first empty or missing one is named in
		// the exception.
		for (String name : Arrays.asList(TAMConnectorV2Util.CONFIG_REST_URL, "admin_name", "admin_password")) {
			if (Util.isNullOrEmpty(config.getString(name))) {
				throw new InvalidConfigurationException("The TAM connector configuration has no value for " + name + ".");
			}
		}
	}

	/**
	 * Adds, replaces or removes the GSO credentials of items named gsoWebCreds… or gsoGroupCreds….
	 */
	private void assignNewGsoCred(String nativeIdentifier, Map<String, Item> gsoItemMap) {
		for (Item item : gsoItemMap.values()) {
			// Callers only put items whose names start with gsoWebCreds or gsoGroupCreds, so
			// anything without the web prefix is treated as a group credential.
			String type = item.getName().startsWith("gsoWebCreds") ? "web" : "group";
			try {
				if (item.getOperation() == Item.Operation.Remove) {
					removeGSOCred(nativeIdentifier, type, item.getValue());
				} else {
					updateGSOCreds(nativeIdentifier, type, item.getValue());
				}
			} catch (Exception e) {
				// A failure is recorded on that item alone and the loop goes on, so one bad
				// credential does not stop the others or fail the whole update.
				log.warn(() -> "Updating " + item.getName() + " for user " + nativeIdentifier + " failed.", e);
				Result itemResult = new Result(Result.Status.Failed);
				itemResult.setMessages(new ArrayList<String>(Arrays.asList(e.getMessage())));
				item.setResult(itemResult);
			}
		}
	}

	/**
	 * Sends the endpoint's request; an HTTP error status is thrown as a RuntimeException.
	 */
	private List<Resource> executeEndpoint(EndpointConfig endpoint, Map<String, Object> context) {
		// A new mediator is built for every request and closed by try-with-resources when the call
		// returns or throws.
		try (ExecutionMediator mediator = new ExecutionMediator(config.getConfig())) {
			return mediator.processEndpoint(endpoint, context, null);
		} catch (CloneNotSupportedException e) {
			// The checked clone failure from the mediator is turned into an unchecked
			// ConnectorException, so callers only deal with runtime exceptions.
			throw new ConnectorException(e);
		}
	}

		
	/**
	 * Returns one page of accounts keyed by name. The first call builds accntList by a full
	 * listing, one search per range value, or a single search; each call then reads up to pageSize
	 * users one by one and removes the names it has finished with.
	 */
	public Map<String, Map<String, Object>> getRestAccounts(final Schema objSchema)
	{
		Map<String,Map<String,Object>> accounts = new HashMap<String,Map<String,Object>>();
		List<String> accountSchemaAttributes=null;
		if(objSchema != null)
		{
			accountSchemaAttributes = objSchema.getAttributeNames();
		}
		// userLimit is passed to every listing command, continueOnError set to "true" skips users
		// that fail to read, and userDescription, when set, restricts which users are returned.
		String limit = config.getString("userLimit");
		String continueOnError = config.getString("continueOnError");
		String userDescription = config.getString("userDescription");
		if(!userAggrinProgress)
		{
			// With no partition statement, getPartitionStatements leaves both fields null, so the
			// whole user list is fetched.
			if(searchValue == null && strArray == null )
			{
				accntList = aggregateAccountNormalAggr(limit);
				final ArrayList accntListDebug = accntList ;
			  	log.debug(new Callable<String>(){		// debug logging
					public String call()
					{
						return ("User list response with normal aggregation "+accntListDebug);
					}					
				});
				userAggrinProgress = true;
			}
			else if (strArray != null )
			{
				for(Object str: strArray)
				{
					// Each range value becomes a prefix pattern: a value of "a" searches "a*". A
					// strArray of [a, b, c] runs three searches, and their results are
					// concatenated into accntList.
					str = str+"*";
					final Object finalStr = str;
					log.debug(new Callable<String>(){		// debug logging
						public String call()
						{
							return ("Aggregation accounts with range partitioning "+finalStr);
						}					
					});
					
					tempActlist = aggregateAccountPartitionedStatement(str.toString(),limit);
					
					final ArrayList finalList = tempActlist ;
				  	log.debug(new Callable<String>(){		// debug logging
						public String call()
						{
							return ("User list response with range partitioned "+finalList);
						}					
					});
					accntList.addAll(tempActlist);
					userAggrinProgress = true;
				}
			}
			else
			{
				// A statement without '-' is passed as-is, with no "*" appended.
				tempActlist = aggregateAccountPartitionedStatement(searchValue,limit);
				
				final ArrayList finalList = tempActlist ;
			  	log.debug(new Callable<String>(){		// debug logging
					public String call()
					{
						return ("User list response with partitioned "+finalList);
					}					
				});
				accntList.addAll(tempActlist);
				userAggrinProgress = true;
			}	
		}
		
		// Once every listed name has been consumed, the page comes back empty and only the
		// completion message is logged.
		if(!Util.isEmpty(accntList))
		{
			Iterator itr = accntList.iterator();
			int count = 0;
			// Defaults to 250 users per page unless pageSize is configured.
			int pageSize = 250;
			String configPageSize =config.getString("pageSize");
			if (Util.isNotNullOrEmpty(configPageSize))
			{
				pageSize = Integer.parseInt(configPageSize);
			}
				// count grows only for users actually put on the page, so users skipped by the
				// description filter or by errors do not use up page slots.
				while (itr.hasNext() && count< pageSize)
				{
					Map<String, Object> user = new HashMap<String, Object>();
					String username = itr.next().toString();
					final String usernameDebug = username;
	
					log.debug(new Callable<String>() // debug logging
					{
						
						@Override
						public String call() {
							
							return "Aggregating user " + usernameDebug;
						}
						
					});
					
			    	try {
			    		EndpointConfig getUserEdp = TAMConnectorV2Util.getShowUserEndpoint(this.config, username);
						List<Resource> resource = executeEndpoint(getUserEdp,null);
						// The same parsing as lines() and details(): drop the echoed first line,
						// then split each remaining line at its first colon.
						String str = (String) resource.get(0).get("result");
					    ArrayList<String> userDetails = new ArrayList<String>(Arrays.asList(str.split("\n")));
			       		 userDetails.remove(0);
			       		
			       		 final  List<String> userdetailsDebug = userDetails;
			       		 log.debug(new Callable<String>(){		// debug logging
								public String call(){
								return ("User " + usernameDebug + " Details -> "+userdetailsDebug );
								}
								});
			       		 
						Map<String, String> userDetailsMap = new HashMap<String, String>();;  
						for (Object details : userDetails) {
							if (details != null) {
								String[] splitString = details.toString().split(":", 2);
								userDetailsMap.put(splitString[0], splitString.length > 1 ? splitString[1].trim() : "");
							}
						}
						
						// Skip users whose description does not contain the configured userDescription
						if(Util.isNotNullOrEmpty(userDescription) && (userDetailsMap.get("Description") == null || !userDetailsMap.get("Description").contains(userDescription)))
						{
							log.debug(new Callable<String>(){		// debug logging
								public String call(){
								return ("Skipping user " + usernameDebug);
								}
								});
							
							continue;
					    }
					
						// prepareRO may issue further requests for group membership and GSO
						// credentials before the user is counted.
						user = prepareRO(username,userDetailsMap , accountSchemaAttributes);
						count++;
						accounts.put(username, user);
						
				 } catch (Exception e) {
					// Only the exact string "true" enables skipping; any other value turns the
					// failure into a ConnectorException that ends the whole aggregation.
					if("true".equals(continueOnError))
            		{
						 final  Map <String, Object>  finalUser = user;
		            		log.warn(new Callable<String>(){		// debug logging
		    					public String call()
		    					{
		    						return ("Skipping account " + usernameDebug + "  " + finalUser);
		    					}
            		    	});
		            		
		            		continue;
            		}
						else
						{
							final ConnectorException ex = new ConnectorException("Account Aggregation failed with error "+ e.getMessage(),null,e);
							log.error(new Callable<String>()
							{
    							public String call() { return ex.getMessage();}
    	    	        	}, ex);
							throw ex;
						}	
					}	
				// Drops the processed name so the next page call does not read that user again.
				itr.remove();
		    }// End of While loop
		}
		else
		{
			log.debug(new Callable<String>(){		// debug logging
					public String call(){
					return ("Account aggregation completed");
					}
					});
		}
		return accounts;
	}
	
	/**
	 * Runs the listing command with the configured limit and returns the names after the echoed
	 * first line; a null result throws InvalidResponseException instead of returning an empty
	 * list.
	 */
	private ArrayList<Object> aggregateAccountNormalAggr(String limit) 
	{
		ArrayList accountList= new ArrayList();
			
	    log.debug(new Callable<String>(){
			@Override
			public String call() {									
				return "Aggregating user with normal account aggregation.";
			}
		});
	    
		 	EndpointConfig actAggrEdp = TAMConnectorV2Util.getActAggrEndpoint(this.config, limit);

			List<Resource> rlst = executeEndpoint(actAggrEdp,null);
			 if(rlst.get(0).get("result") != null)
			 {
				 String str = (String) rlst.get(0).get("result");
			     String arr[] = str.split("\n");
				 accountList= new ArrayList<String>(Arrays.asList(arr));
				 accountList.remove(0);
				 
				 ArrayList finalAccountList = accountList;
					final  ArrayList accntListDebug     =  finalAccountList;
					log.debug(new Callable<String>(){		// debug logging
			                public String call() 
			                {
			                	return("User list in normal aggregation " +accntListDebug.size()+" "+accntListDebug) ;
			                }
			            });
					return accountList;
			 }
			 else
			 {
				 throw new InvalidResponseException("Empty response received from TAM server while aggregating account with normal aggregation.",null,null);
			 }
	}

	/**
	 * The searchValue parameter shadows the field of the same name, so callers decide whether a
	 * range prefix such as "a*" or the raw statement is searched.
	 */
	private ArrayList<Object> aggregateAccountPartitionedStatement(String searchValue, String limit) 
	{
		ArrayList actList = new ArrayList();
		
					log.debug(new Callable<String>(){
						public String call() {
							return "Aggregation user with partition statement "+ searchValue ;
						}
					});
			 	EndpointConfig actAggrEdp = TAMConnectorV2Util.getActAggrEndpoint(this.config, searchValue, limit);
			 	
				List<Resource> rlst = executeEndpoint(actAggrEdp,null);
				 if(rlst.get(0).get("result") != null)
				 {
				     String result = (String) rlst.get(0).get("result");
					  String arr[] = result.split("\n");
					  actList= new ArrayList<String>(Arrays.asList(arr));
					  actList.remove(0);
					  return actList;
				 }
				 else
				 {
					 throw new InvalidResponseException("Empty response received from TAM server while aggreagting account with partitioned statement "+searchValue,null,null);
				 }
	}
	
	public Iterator<Map<String, Object>> IterateNextPage(Filter filter) throws Exception {
		
		log.debug(new Callable<String>(){		// debug logging
			public String call()
			{
				return "Entering IterateNextPage";
			}
		});
		
		// Any object type other than "account" pages through groups.
		if ("account".equals(objectType)) {
			// Only the map values are kept, and because they come from a HashMap, users within a
			// page are not in the order the server listed them.
			it = getRestAccounts(config.getSchema("account")).values().iterator();
		} else {
			it = getRestGroups(config.getSchema("group")).values().iterator();
		}

		log.debug(new Callable<String>(){		// debug logging
			public String call()
			{
				return "Exiting IterateNextPage";
			}
		});
		
	return it;
	}
		
	/**
	 * Each attribute is set only when the schema lists it and the server line is non-empty. Login
	 * ID maps to userid, LDAP DN to registryUID, LDAP CN to first_name and LDAP SN to last_name.
	 */
	private Map<String, Object> prepareRO(final String nativeIdentifier, final Map<String, String> userDetails, final List<String> accountSchemaAttributes) 
    {
		Map<String,Object> user = new HashMap<String,Object>();
		
        if (accountSchemaAttributes.contains("userid") && Util.isNotNullOrEmpty(userDetails.get("Login ID"))) {
            user.put("userid",userDetails.get("Login ID"));}		
            
        if (accountSchemaAttributes.contains("registryUID") && Util.isNotNullOrEmpty(userDetails.get("LDAP DN"))) {
			user.put("registryUID", userDetails.get("LDAP DN"));}			
            
        if (accountSchemaAttributes.contains("first_name") && Util.isNotNullOrEmpty(userDetails.get("LDAP CN"))) {
              user.put("first_name",userDetails.get("LDAP CN")); }
            
        if (accountSchemaAttributes.contains("last_name") && Util.isNotNullOrEmpty(userDetails.get("LDAP SN"))) {
            user.put("last_name",userDetails.get("LDAP SN")); }
            
        if (accountSchemaAttributes.contains("description") && Util.isNotNullOrEmpty(userDetails.get("Description"))) {
            user.put("description", userDetails.get("Description")); }
            
        if (accountSchemaAttributes.contains("ssoUser") && Util.isNotNullOrEmpty(userDetails.get("Is GSO user"))) {
           String ssoUser =userDetails.get("Is GSO user");
            // Any value other than "Yes" (compared ignoring case and after trimming) becomes
            // false.
            Boolean booleanValue = ssoUser.trim().equalsIgnoreCase("Yes");
            user.put("ssoUser", booleanValue);
        }
            
        if (accountSchemaAttributes.contains("passwordvalid") && Util.isNotNullOrEmpty(userDetails.get("Password valid"))){
            String pswValid = userDetails.get("Password valid");
            Boolean booleanValue = pswValid.trim().equalsIgnoreCase("Yes");
            user.put("passwordvalid", booleanValue);
        }
         
        if (accountSchemaAttributes.contains("accountValid") && Util.isNotNullOrEmpty(userDetails.get("Account valid"))) {
           String actValid = userDetails.get("Account valid");
            Boolean booleanValue = actValid.trim().equalsIgnoreCase("Yes");
            user.put("accountValid", booleanValue);
            // The account is marked disabled as the inverse of account validity: "Account valid:
            // No" gives accountValid false and *disabled* true.
            user.put("*disabled*", !booleanValue);
        }
            
        if (accountSchemaAttributes.contains("groups")) {
            // The cache is used when it is enabled and non-empty; otherwise one membership query
            // is run for this user.
            if (!skipGroupCache() && !Util.isEmpty(usersConnectedTogroup)) {
                  user.put("groups",usersConnectedTogroup.get(nativeIdentifier)); // for getting groups assign to the user from cache
                  // The entry is taken out once it has been used, so the cache shrinks as
                  // aggregation goes on.
                  usersConnectedTogroup.remove(nativeIdentifier);
           } else {
                user = getUserConnectedGroup(nativeIdentifier,user);
            }
        }
            
        // Credentials come last and may add several more requests per user when the schema
        // includes a GSO attribute.
        user = getCredetailsDetails(nativeIdentifier, accountSchemaAttributes ,user);

    return user;
    
}

	/*
	 * Whether building the user-to-group cache is skipped.
	 */
	private boolean skipGroupCache() {
		// Reads the skipGroupCache application setting through Util.otob; when it yields true,
		// getIteratorPartitions builds no cache and prepareRO queries each user's groups.
		return Util.otob(config.getAttribute("skipGroupCache"));
	}

	/**
	 * Whether the value contains a double quote, which a quoted word of a command cannot hold.
	 */
	private static boolean containsQuote(String value) {
		return value != null && value.indexOf('"') >= 0;
	}

	/**
	 * The value escaped for the single-quoted request string that carries the command.
	 */
	private static String escape(String value) {
		// Backslashes are doubled before quotes are escaped; for a\'b this gives a\\'b and then
		// a\\\'b. The other order would double the backslash just added for the quote.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private Map<String, Object> getUserConnectedGroup(String nativeIdentifier, Map<String, Object> user) {

		// Runs one request for this user's groups; the lines after the echoed command are taken as
		// group names.
		EndpointConfig userConnectedGroups = TAMConnectorV2Util.getUserConnectedGroupsEndpoint(config, nativeIdentifier);
		List<Resource> resources = this.executeEndpoint(userConnectedGroups, null);
		String groupsOutput = (String) resources.get(0).get("result");
		ArrayList<String> userConnectedGroup = new ArrayList<>(Arrays.asList(groupsOutput.split("\n")));
		userConnectedGroup.remove(0);
		log.debug(() -> "Groups connected to user " + userConnectedGroup);
		// The given map is changed in place and returned, so callers can pass either an empty map
		// or a partly built user.
		user.put("groups", userConnectedGroup);
		return user;

	}

	public Map<String, Object> getCredetailsDetails(String nativeIdentifier, List<String> accountSchemaAttributes,
			Map<String, Object> user) {
		// Nothing is requested unless the schema holds at least one GSO credential attribute.
		if (accountSchemaAttributes.contains("gsoGroupCreds")
				|| accountSchemaAttributes.contains("gsoWebCreds")) {

			log.debug(() -> "Getting gso credentials for user " + nativeIdentifier);

			EndpointConfig gsoCredEp = TAMConnectorV2Util.getGSOCredEndpoint(config, nativeIdentifier);
			List<Resource> resources = this.executeEndpoint(gsoCredEp, null);

			String result = (String) resources.get(0).get("result");

			ArrayList<String> credList = new ArrayList<>(Arrays.asList(result.split("\n")));

			// The remaining output comes in pairs of lines: a "Resource name:" line and a line
			// naming its kind.
			credList.remove(0);
			log.debug(() -> "All credentials connected to user " + nativeIdentifier + " is: " + credList);

			final int increment = 2;
			Map<String, String> allcred = new HashMap<String, String>();
			// Each pair maps the resource name to its kind line, so a resource listed twice is
			// kept only once.
			for (int i = 0; i < credList.size(); i = i + increment) {
				if (credList.get(i) == null || credList.get(i + 1) == null) {
					continue;
				} else
					allcred.put(credList.get(i).toString().replaceFirst("Resource name:", "").trim(),
							credList.get(i + 1).toString());
			}
			List<String> webCredLst = new ArrayList<String>();
			List<String> grpCredLst = new ArrayList<String>();
			for (Map.Entry<String, String> entry : allcred.entrySet()) {
				// Only kind lines containing "Web Resource" or "Resource Group" are kept;
				// resources of any other kind are ignored.
				if (entry.getValue().contains("Web Resource")) {
					webCredLst.add((entry.getKey().trim()));
				} else if (entry.getValue().contains("Resource Group")) {
					grpCredLst.add((entry.getKey()).trim());
				}
			}

			if (accountSchemaAttributes.contains("gsoWebCreds")) {
				List<String> gsoWebCredList = getGSOWebCredDetails(webCredLst, nativeIdentifier);
				// An attribute is left out, rather than set to an empty list, when no credential
				// of that kind exists.
				if (!Util.isEmpty(gsoWebCredList))
					user.put("gsoWebCreds", gsoWebCredList);
			}
			if (accountSchemaAttributes.contains("gsoGroupCreds")) {
				List<String> gsoGroupCredList = getGSOGroupCredDetails(grpCredLst, nativeIdentifier);
				if (!Util.isEmpty(gsoGroupCredList))
					user.put("gsoGroupCreds", gsoGroupCredList);
			}
		}
		return user;

	}

	private List<String> getGSOWebCredDetails(List<String> webCredLst, String username) {

		List<String> allcred = new ArrayList<String>();
		for (String webcredname : webCredLst) {
			// One request per web resource, so a user with n web credentials costs n extra
			// requests.
			EndpointConfig webCredEp = TAMConnectorV2Util.getWebCredDetailsEndpoint(config, username, webcredname);
			List<Resource> webResource = this.executeEndpoint(webCredEp, null);
			String webcred = (String) webResource.get(0).get("result");

			ArrayList<String> usrWebCred = new ArrayList<>(Arrays.asList(webcred.split("\n")));
			usrWebCred.remove(0);

			log.debug(() -> "Web credentials " + usrWebCred);
			final int increment = 3;
			// Details come in groups of three lines; the first holds "Resource name:", the third
			// "Resource user id:", and the middle line is not used. Each credential becomes the
			// name and user id joined by GSO_FLD_SEPERATOR, the same form addGSOCred and
			// getCredentialKeys split.
			for (int i = 0; i < usrWebCred.size(); i = i + increment) {
				if (usrWebCred.get(i) == null || usrWebCred.get(i + 2) == null) {
					continue;
				} else
					allcred.add(usrWebCred.get(i).toString().replaceFirst("Resource name:", "").trim()
							+ TAMConnectorConstant.GSO_FLD_SEPERATOR
							+ usrWebCred.get(i + 2).toString().replaceFirst("Resource user id:", "").trim());
			}
		}
		return allcred;

	}

	private List<String> getGSOGroupCredDetails(List<String> grpCredLst, String username) {

		List<String> allcred = new ArrayList<String>();
		for (String grpcredname : grpCredLst) {
			EndpointConfig grpCredEp = TAMConnectorV2Util.getGroupCredDetailsEndpoint(config, username, grpcredname);
			List<Resource> webResource = this.executeEndpoint(grpCredEp, null);
			String grpcred = (String) webResource.get(0).get("result");

			ArrayList<String> usrGrpCred = new ArrayList<>(Arrays.asList(grpcred.split("\n")));
			usrGrpCred.remove(0);

			log.debug(() -> "Group credentials " + usrGrpCred);
			final int increment = 3;
			// Same three-line grouping as the web variant, taking the resource name and user id
			// from the first and third lines of each group.
			for (int i = 0; i < usrGrpCred.size(); i = i + increment) {
				allcred.add(usrGrpCred.get(i).toString().replaceFirst("Resource name:", "").trim()
						+ TAMConnectorConstant.GSO_FLD_SEPERATOR
						+ usrGrpCred.get(i + 2).toString().replaceFirst("Resource user id:", "").trim());
			}
		}
		return allcred;

	}

	@Override
	public List<Partition> getIteratorPartitions(int suggestedPartitionCount, Filter filter, Map<String, Object> op) {

		List<Partition> partitions = new ArrayList<Partition>();
		int sizeOfList = 0;
		List<String> listPartitionStatment = null;

		// Partitioning needs a list of statements; any other value, including a missing one, is
		// rejected.
		Object stmtAttrib = config.getAttribute("partitionStatements");
		if (stmtAttrib instanceof List) {
			listPartitionStatment = (List<String>) stmtAttrib;
		} else {
			throw new ConnectorException(
					"Partitioning was enabled on the application, but there are no configured statements.");
		}

		if (!listPartitionStatment.isEmpty()) {

			// Null entries are dropped before the count is taken, so partition names number only
			// real statements.
			listPartitionStatment = filterNullStatements(listPartitionStatment);

			sizeOfList = listPartitionStatment.size();

			// The account schema decides whether the cache is built even when the object type is
			// group.
			Schema schema = config.getSchema("account");
			List<String> accountSchemaAttributes = schema.getAttributeNames();
			if (accountSchemaAttributes.contains("groups") && !(skipGroupCache())) {
				// Built once here and shared by reference with every partition, so all partitions
				// draw from and shrink the same map.
				createUserConnectedGroupCache();
			}
			if (!listPartitionStatment.isEmpty()) {
				for (int i = 0; i < sizeOfList; i++) {
					// build partition
					String statement = listPartitionStatment.get(i);
					Partition partition = new Partition();
					// For three statements the first name is " partition 1 of 3. Statement = "
					// followed by that statement.
					partition.setName(getPartitionName(objectType, i, sizeOfList, statement));
					partition.setAttribute("partitionStatement", statement);
					partition.setObjectType(objectType);
					partition.setAttribute("usersConnectedTogroup", usersConnectedTogroup);
					partitions.add(partition);

				}
			}
		}

		// Returns null rather than an empty list when every configured statement was null or the
		// list was empty.
		return (!partitions.isEmpty()) ? partitions : null;
	}

	/**
	 * Filter out null statements
	 * 
	 * @param listPartitionStatment the configured partition statements
	 * 
	 * @return filteredList
	 */
	private List<String> filterNullStatements(List<String> listPartitionStatment) {

		List<String> filteredList = new ArrayList<String>();

		if (listPartitionStatment != null) {
			for (String list : listPartitionStatment) {
				if (null == list) {
					log.warn(() -> "Found null partition statement in TAMConnector configuration for this app skipping invalid parition...");
					continue;
				} else
					filteredList.add(list);
			}
		}
		return filteredList;
	}

	/**
	 * Returns the partition name.
	 *
	 * @param objectClass            the object type (not used in the name)
	 * @param currentPartitionNumber the current partition number
	 * @param partitionCount         the total number of partitions
	 * @param PartitionStmt          the partition statement
	 * @return the partition name
	 */
	private String getPartitionName(String objectClass, int currentPartitionNumber, int partitionCount,
			String PartitionStmt) {
		// Numbers are shown from 1, so index 0 of 3 gives " partition 1 of 3. Statement = a-c".
		return " partition " + (currentPartitionNumber + 1) + " of " + partitionCount + ". Statement = "
				+ PartitionStmt;
	}

	protected void getPartitionStatements() {
		Partition partition = null;
		String partitionStatement;
		// Without a stored partition, iteration is unpartitioned and neither strArray nor
		// searchValue is set.
		if (null != this.partitionMap) {
			partition = (Partition) this.partitionMap.get("partition");
			Partition finalPartition = partition;
			log.info(() -> "TAMConnector: Partitions are " + finalPartition);
			if (null != partition) {

				partitionStatement = (String) partition.getAttribute("partitionStatement");
				if (null == partitionStatement) {
					throw new ConnectorException(
							"A partition configured during iteration, but the partition did not contain a statement to execute.");
				}
				log.info(() -> "TAMConnector: Partition statememnt is " + partitionStatement);
				char lastValue = partitionStatement.charAt(partitionStatement.length() - 1);
				char intialValue = partitionStatement.charAt(0);
				// A leading or trailing '-' would leave one side of the range empty, so such
				// statements are rejected.
				if (lastValue == '-' || intialValue == '-') {
					throw new ConnectorException(
							"TAMConnector: Partition is not in a valid format remove initial and last value '-' "
									+ partitionStatement);
				}
				if (partitionStatement.contains("-")) {
					// Only the first two parts are used; text after a second '-' is ignored.
					String[] startAndEnd = partitionStatement.split("-");
					String firstString = startAndEnd[0];
					String lastString = startAndEnd[1];
					// A three-character statement with '-' in the middle, such as "0-9" or "a-f",
					// is a one-character range. Two single digits go to formStringArray; any other
					// pair goes to formCharArray using the first character of each side.
					if (partitionStatement.length() == 3 && partitionStatement.charAt(1) == '-') {
						if (firstString.matches(pattern) && lastString.matches(pattern)) {
							strArray = formStringArray(firstString, lastString);
						} else {
							char firstVal = firstString.charAt(0);
							char lastVal = lastString.charAt(0);
							strArray = formCharArray(firstVal, lastVal);
						}
					} else {
						// Longer ranges are refused only when both sides hold a letter: "aa-ac" is
						// rejected, while "1-20" or "a-20" go to formStringArray.
						if (firstString.matches(checkPattern) && lastString.matches(checkPattern)) {
							log.info(() -> "We can't search between two string range or alphanumric range-"
									+ firstString + " and " + lastString);
							throw new ConnectorException(
									"TAMConnector: Partition is invalid format, we can't search between two string range or alphanumeric range.");
						}
						strArray = formStringArray(firstString, lastString);
					}
				} else {
					// A statement without '-' becomes one search value used unchanged by
					// getRestAccounts.
					searchValue = partitionStatement;
				}

			}
		}

	}


    @SensitiveTraceReturn
    public void createAccount(String nativeID, Map<String, Object> attrMap, List<String> groupList)
    {
        boolean importFrmRegistry = false;
        // Only a value whose text is "true", ignoring case, selects import; anything else, or a
        // missing attribute, creates the user in the registry.
        if (null != attrMap.get("importFromRegistry"))
            importFrmRegistry = new Boolean(attrMap.get("importFromRegistry").toString());
        if (importFrmRegistry)
        {
            // import from registry
        	createUserImport(attrMap, nativeID, groupList);
        }
        else
        {
            // create in registry
        	createAccountDetails(groupList, nativeID, attrMap);
        }

        // Description and the validity flags are separate modify commands sent after the user
        // exists, because the create and import commands built here take no such fields.
        if (attrMap.get("description") != null)
        {
            StringBuilder descCmd = new StringBuilder();
            descCmd.append("'" + "user modify \"" + nativeID + "\" description \"" + attrMap.get("description")
                    + "\"" + "'");
            EndpointConfig userDescEp = TAMConnectorV2Util.getcommandEndpoint(config, descCmd,
                    "Create Account");
            executeEndpoint(userDescEp, null);
        }
        // account-valid attribute
        if (attrMap.get("accountValid") != null)
        {
            StringBuilder actValid = new StringBuilder();
            String acValid = "no";
            // Util.otob turns the attribute into a boolean, which the command needs as "yes" or
            // "no".
            if (Util.otob(attrMap.get("accountValid")))
            {
                acValid = "yes";
            }
            actValid.append("'" + "user modify \"" + nativeID + "\" account-valid \"" + acValid + "\"" + "'");
            EndpointConfig actValidEp = TAMConnectorV2Util.getcommandEndpoint(config, actValid,
                    "Create Account");
            executeEndpoint(actValidEp, null);
        }

        // password-valid attribute
        if (attrMap.get("passwordvalid") != null)
        {
            StringBuilder actValid = new StringBuilder();
            String pswValid = "no";
            if (Util.otob(attrMap.get("passwordvalid")))
            {
                pswValid = "yes";
            }
            actValid.append("'" + "user modify \"" + nativeID + "\" password-valid \"" + pswValid + "\"" + "'");
            EndpointConfig actValidEp = TAMConnectorV2Util.getcommandEndpoint(config, actValid,
                    "Create Account");
            executeEndpoint(actValidEp, null);
        }
    }

    private void createAccountDetails( List<String> groupList, String nativeID, Map<String, Object> attrMap) {
        StringBuilder groupString = new StringBuilder();
        // Each group name is trimmed and double-quoted, followed by a space: [" admins", "ops"]
        // becomes "admins" "ops" with a trailing space.
        for (String grpName : groupList)
        {
            groupString.append("\"" +grpName.trim() + "\"");
            groupString.append(" ");
        }

       
        // The command reads 'user create "id" [-gsouser] [-no-password-policy] "registryUID"
        // "first_name" "last_name" "password" ("g1" "g2" )', with the optional flags present only
        // when their attributes are true.
        StringBuilder createUserCommand = new StringBuilder();
        createUserCommand.append("'" + "user create " ); 
        		createUserCommand.append("\"" + nativeID + "\"");
        		if(Util.otob(attrMap.get("ssoUser"))) {
        			createUserCommand.append(" -gsouser ");
        		} 
                if(Util.otob(attrMap.get("noPwdPolicy"))) {
        			createUserCommand.append(" -no-password-policy ");
        		}
        		createUserCommand.append(" \"" + attrMap.get("registryUID") + "\"");
        		createUserCommand.append(" \"" + attrMap.get("first_name") + "\"");
        		createUserCommand.append(" \"" + attrMap.get("last_name") + "\"");
        		if (attrMap.get("*password*") != null)
        		{
        			// The raw and escaped passwords are both registered as sensitive before they
        			// go into the command, so either form is masked in logs; a password with a
        			// double quote is refused before any request.
        			LogContext.addSensitiveValue(attrMap.get("*password*"));
        			if (containsQuote(attrMap.get("*password*").toString())) {
        				throw new InvalidRequestException("The password contains a double quote character, which is not supported.", null, null);
        			}
        			LogContext.addSensitiveValue(escape(attrMap.get("*password*").toString()));
        		}
        		 // Without a password, an empty quoted word keeps the position of every following
        		 // argument.
        		 createUserCommand.append(" \"" + (attrMap.get("*password*") != null ? escape(attrMap.get("*password*").toString()) : "") + "\"");
        		// The group list and its parentheses are added only when at least one group was
        		// given; otherwise the command's single quote is closed at once.
        		if (Util.isNotNullOrEmpty(String.valueOf(groupString))) {
        			createUserCommand.append(" (" + groupString + ")" + "'");
        		} else {
        			createUserCommand.append("'");
        		}
        		
        EndpointConfig createUserEp = TAMConnectorV2Util.getcommandEndpoint(config, createUserCommand,
                "Create Account");
        executeEndpoint(createUserEp, null);
    }

    private void createUserImport(Map<String, Object> attrMap,String nativeID,List<String> groupList) {
        log.debug(() -> "Importing user " + nativeID);
        StringBuilder importUserCommand = new StringBuilder();
        // The import command takes only the flag, the identifier and the registry UID, so groups
        // are added one by one afterwards with "group modify".
        importUserCommand.append("'" + "user import ");
        if(Util.otob(attrMap.get("ssoUser"))) {
			importUserCommand.append(" -gsouser ");
		}
        importUserCommand.append("\"" + nativeID + "\"");
        importUserCommand.append(" \"" + attrMap.get("registryUID") + "\"" + "'");
        EndpointConfig importUserEp = TAMConnectorV2Util.getcommandEndpoint(config, importUserCommand,
                "Create Account");
        executeEndpoint(importUserEp, null);
        for (String grpName : groupList)
        {
            log.debug(() -> "Assigning group " + grpName + " to user " + nativeID);
            // A failing group assignment throws out of create; groups earlier in the list stay
            // assigned.
            addEntitlement(nativeID, grpName);
        }
		
	}

    private void updateGSOCreds(String nativeID, String type, Object credentials) {
    	List<String> newCredentials = new ArrayList<String>();
        if (credentials != null)
        {

            // Accepts one credential string or a list of them; null adds nothing.
            if (credentials instanceof String)
            {
                newCredentials.add(credentials.toString());
            }
            else
            {
            	newCredentials = new ArrayList<String>((List<String>) credentials);
            }

            if (newCredentials != null && !newCredentials.isEmpty())
            {   List<String> creds = new ArrayList<String>(newCredentials);
                for (String cred :creds)
                {
                    if(Util.isNotNullOrEmpty(cred)) {
                    	addGSOCred(nativeID, type, cred);
                    	newCredentials.remove(cred);
                    }
                }    
            }
        }
    }
    
    List<String> getCredentialKeys(List<String> creds)
    {
        List<String> credentialKeys = new ArrayList<String>();
        if (creds != null)
        {

            for (String strCredential : creds)
            {
                // StringTokenizer treats each character of the separator as a delimiter and skips
                // empty tokens; only credentials with at least two tokens yield a key, their first
                // token, so "portal" joined with "alice" gives "portal".
                StringTokenizer tok = new StringTokenizer(strCredential, TAMConnectorConstant.GSO_FLD_SEPERATOR,
                        false);
                if (tok != null && tok.countTokens() > 1)
                {
                    credentialKeys.add(tok.nextToken());
                }

            }
        }
        return credentialKeys;
    }
    
    void addGSOCred(String uid, String type, String cred)
    {
        String resName = null;
        String resUser = null;
        String resPassword = null;

        StringTokenizer tok = new StringTokenizer(cred, TAMConnectorConstant.GSO_FLD_SEPERATOR, false);

        // Name and user come from the first two tokens and the password from the third if present;
        // any further tokens are ignored.
        if (tok != null && tok.countTokens() > 1)
        {
            resName = tok.nextToken();
            resUser = tok.nextToken();
            if (tok.hasMoreTokens())
            {
                resPassword = tok.nextToken();
            }
        }
        // Registered before validation so the password is masked even in the error paths below.
        LogContext.addSensitiveValue(resPassword);
        if (Util.isNullOrEmpty(resName))
        {
            throw new InvalidRequestException("Resource name is not provided wih gso credentials in proper format.",
                    null, null);
        }
        if (Util.isNullOrEmpty(resUser))
        {
            throw new InvalidRequestException("Resource user is not provided wih gso credentials in proper format.",
                    null, null);
        }

        if (Util.isNullOrEmpty(resPassword))
        {
            throw new InvalidRequestException("Password is not provided wih gso credentials.", null, null);

        }
        
        if (containsQuote(resPassword))
        {
            throw new InvalidRequestException("The gso credential password contains a double quote character, which is not supported.", null, null);
        }
        String password = escape(resPassword);
        LogContext.addSensitiveValue(password);
        
        StringBuilder assignGsoCred = new StringBuilder();
        assignGsoCred.append("'" + "rsrccred create ");
        // The quote left open here is closed by the next append, giving 'rsrccred create "name"
        // rsrcuser "user" rsrcpwd "password" rsrctype "type" user "uid"'.
        assignGsoCred.append("\"" + resName + ""); // rsrcname
        assignGsoCred.append("\" rsrcuser \"" + resUser + ""); // rsrcuser
        assignGsoCred.append("\" rsrcpwd \"" + password + ""); // rsrcpwd
        assignGsoCred.append("\" rsrctype \"" + type + ""); // rsrctype
        assignGsoCred.append("\" user \"" + uid + "\"" + "'");

        EndpointConfig assignGsoCredEP = TAMConnectorV2Util.getcommandEndpoint(config, assignGsoCred,
                "Create Account");
        executeEndpoint(assignGsoCredEP, null);

    }
    private void createGroup(String nativeIdentifier, Map<String, Object> attrMap) {
    	StringBuilder createGroupCommand = new StringBuilder();
        	createGroupCommand.append("'" + "group create ");
        	// The identifier is sent both as the group name and as the last argument, with the
        	// registry UID in between.
        	createGroupCommand.append("\"" + nativeIdentifier + "\"");
        	createGroupCommand.append(" \"" + attrMap.get("registryUID") + "\"");
        	createGroupCommand.append(" \"" + nativeIdentifier + "\"" + "'");
        	EndpointConfig createGroupEp = TAMConnectorV2Util.getcommandEndpoint(config, createGroupCommand,
        		"Create Group");
        	executeEndpoint(createGroupEp, null);

        	// The description needs a second command sent after the group exists.
        	if (attrMap.get("description") != null)
        	{
        		StringBuilder descCmd = new StringBuilder();
        		descCmd.append("'" + "group modify \"" + nativeIdentifier + "\" description \"" + attrMap.get("description")
        		+ "\"" + "'");
        		EndpointConfig setGroupDescEp = TAMConnectorV2Util.getcommandEndpoint(config, descCmd,
        		"Create Group");
        		executeEndpoint(setGroupDescEp, null);
        	}
    }

    @Override
    public Result update(String nativeIdentifier, List<Item> items) {
        Result result = new Result(Result.Status.Committed);
        List additionalGroups = new ArrayList();
        validateConfigAttribute();
        // Account items are handled in order; group and credential changes run immediately per
        // item, while other attributes and prefixed GSO items are collected and applied after the
        // loop.
        if ("account".equals(objectType) && items != null) {
            List updateActItems = new ArrayList();
            String attName = null;
            Object value = null;
            Map gsoItemMap = new HashMap();

            for(Item item : items) {
                attName = item.getName();
                value = item.getValue();
                Item.Operation op = item.getOperation();
                switch (op) {
                    case Add:
                        if (attName.equals("groups")) {
                            List group = new ArrayList();
                            if (value instanceof String) {
                                group.add(value);
                            } else {
                                // A list value is used directly, and each element is cast to
                                // String when it is sent.
                                group = ( List)value;
                            }
                            List finalGroup1 = group;
                            log.debug(() -> "Group/s - " + finalGroup1);
                            // Each group is added separately; a failure marks the item failed and
                            // the loop moves on to the next group.
                            for(int i = 0; i < group.size(); i++) {
                                try {
                                    addEntitlement(nativeIdentifier, (String)group.get(i));
                                } catch (Exception e) {
                                    String finalGroupName = (String)group.get(i);
                                    log.warn(() -> "Add group " + finalGroupName + " for user " + nativeIdentifier + " failed.", e);
                                    Result itemResult = new Result(Result.Status.Failed);
                                    itemResult.add(e.getMessage());
                                    itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                    item.setResult(itemResult);
                                }
                            }
                        } else if (attName.equals("gsoWebCreds")) {
                            try {
                                updateGSOCreds(nativeIdentifier, "web", value);
                            } catch (Exception e) {
                                Object finalValue1 = value;
                                log.warn(() -> "Add gsoWebCreds " + finalValue1 + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.equals("gsoGroupCreds")) {
                            try {
                                updateGSOCreds(nativeIdentifier, "group", value);
                            } catch (Exception e) {
                                Object finalValue1 = value;
                                log.warn(() -> "Add gsoGroupCreds " + finalValue1 + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.startsWith("gsoWebCreds")) {
                            gsoItemMap.put(attName, item);
                        } else if (attName.startsWith("gsoGroupCreds")) {
                            gsoItemMap.put(attName, item);
                        } else {
                            // Collected for updateAccount, which supports only a few attribute
                            // names and marks the rest as failed.
                            updateActItems.add(item);
                        }
                        break;
                    case Set:
                        if (attName.equals("groups")) {
                            if (value instanceof String) {
                                additionalGroups.add(value);
                            } else {
                                additionalGroups.addAll( ( List)value);
                            }
                            // Set only adds what is missing: with [a, b] requested and [b, c]
                            // current, a is added and c stays assigned.
                            Map user = new HashMap();
                            user = getUserConnectedGroup(nativeIdentifier, user);
                            List groups = ( List)user.get("groups");
                            additionalGroups.removeAll(groups);
                            for(int i = 0; i < additionalGroups.size(); i++) {
                                try {
                                    addEntitlement(nativeIdentifier, (String)additionalGroups.get(i));
                                } catch (Exception e) {
                                    String finalGroupName = (String)additionalGroups.get(i);
                                    log.warn(() -> "Add group " + finalGroupName + " for user " + nativeIdentifier + " failed.", e);
                                    Result itemResult = new Result(Result.Status.Failed);
                                    itemResult.add(e.getMessage());
                                    itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                    item.setResult(itemResult);
                                }
                            }
                        } else if(attName.equalsIgnoreCase("password")){
                            StringBuilder setpsw = new StringBuilder();
                            LogContext.addSensitiveValue(value);
                            if (containsQuote(String.valueOf(value))) {
                                // Unlike the other items, a password failure is not recorded on
                                // the item; the exception ends the whole update.
                                throw new InvalidRequestException("The new password contains a double quote character, which is not supported.", null, null);
                            }
                            LogContext.addSensitiveValue(escape(String.valueOf(value)));
                            setpsw.append("'user modify \"" + nativeIdentifier + "\" password \"" + escape(String.valueOf(value)) + "\"'");
                            EndpointConfig setPswEp = TAMConnectorV2Util.getSetPswEndpoint(config, setpsw);
                            executeEndpoint(setPswEp, null);
                        } else if (attName.equals("gsoWebCreds")) {
                            try {
                                // All current web credentials are deleted before the new ones are
                                // added, so Set replaces rather than merges; if deletion fails,
                                // nothing is added and the item is marked failed.
                                removeExistingGSOWebCred(nativeIdentifier);
                                updateGSOCreds(nativeIdentifier, "web", value);
                            } catch (Exception e) {
                                Object finalValue = value;
                                log.warn(() -> "Add gsoWebCreds " + finalValue + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.equals("gsoGroupCreds")) {
                            try {
                                removeExistingGSOGroupCred(nativeIdentifier);
                                updateGSOCreds(nativeIdentifier, "group", value);
                            } catch (Exception e) {
                                Object finalValue = value;
                                log.warn(() -> "Add gsoWebCreds " + finalValue + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.startsWith("gsoWebCreds")) {
                            gsoItemMap.put(attName, item);
                        } else if (attName.startsWith("gsoGroupCreds")) {
                            gsoItemMap.put(attName, item);
                        } else {
                            updateActItems.add(item);
                        }
                        break;
                    case Remove:
                        // Remove recognises groups, the two GSO attributes and their prefixed
                        // variants; any other attribute under Remove is ignored.
                        if (attName.equals("groups")) {
                            List group = new ArrayList();
                            if (value instanceof String) {
                                group.add(value);
                            } else {
                                group = ( List)value;
                            }
                            List finalGroup = group;
                            log.debug(() -> "Group/s - " + finalGroup);
                            for(int i = 0; i < group.size(); i++) {
                                try {
                                    removeEntitlement(nativeIdentifier, (String)group.get(i));
                                } catch (Exception e) {
                                    String finalGroupName = (String)group.get(i);
                                    log.warn(() -> "Add group " + finalGroupName + " for user " + nativeIdentifier + " failed.", e);
                                    Result itemResult = new Result(Result.Status.Failed);
                                    itemResult.add(e.getMessage());
                                    itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                    item.setResult(itemResult);
                                }
                            }
                        } else if (attName.equals("gsoWebCreds")) {
                            try {
                                removeGSOCred(nativeIdentifier, "web", value);
                            } catch (Exception e) {
                                Object finalValue1 = value;
                                log.warn(() -> "Remove gsoWebCreds " + finalValue1 + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.equals("gsoGroupCreds")) {
                            try {
                                removeGSOCred(nativeIdentifier, "group", value);
                            } catch (Exception e) {
                                Object finalValue1 = value;
                                log.warn(() -> "Remove gsoGroupCreds " + finalValue1 + " for user " + nativeIdentifier + " failed.", e);
                                Result itemResult = new Result(Result.Status.Failed);
                                itemResult.add(e.getMessage());
                                itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                item.setResult(itemResult);
                            }
                        } else if (attName.startsWith("gsoWebCreds")) {
                            gsoItemMap.put(attName, item);
                        } else if (attName.startsWith("gsoGroupCreds")) {
                            gsoItemMap.put(attName, item);
                        }
                        log.debug(() -> "remove gso cred " + gsoItemMap.entrySet());
                        break;
                    default:
                        // Any operation other than Add, Set or Remove aborts the update, leaving
                        // earlier items already applied.
                        throw new InvalidRequestException("Unknown operation: " + op, "Ensure the provisioning plan is configured with correct operation code.",  null);
                }
            }
            // Attribute updates and prefixed credential changes run after all group and credential
            // items of the loop.
            if (!Util.isEmpty(updateActItems)) {
                updateAccount(nativeIdentifier, updateActItems);
            }
            if (!Util.isEmpty(gsoItemMap)) {
                assignNewGsoCred(nativeIdentifier, gsoItemMap);
            }
        }
        if ("group".equals(objectType) && items != null) {
            Map upGrpAttrMap = new HashMap();
            Object value = null;
            for(Item item : items) {
                value = item.getValue();
                Item.Operation op = item.getOperation();
                switch (op) {
                    case Add:
                        // For groups the arguments are the other way round from the account case:
                        // the item's users are added to this group.
                        if (item.getName().equals("members")) {
                            List users = new ArrayList();
                            if (item.getValue() instanceof String) {
                                users.add(item.getValue());
                            } else {
                                users = ( List)item.getValue();
                            }
                            List finalUsers = users;
                            log.debug(() -> "Users/s - " + finalUsers);
                            for(int i = 0; i < users.size(); i++) {
                                try {
                                    addEntitlement((String)users.get(i), nativeIdentifier);
                                } catch (Exception e) {
                                    Object finalValue = value;
                                    log.warn(() -> "Add user  " + finalValue + " to group " + nativeIdentifier + " failed.", e);
                                    Result itemResult = new Result(Result.Status.Failed);
                                    itemResult.add(e.getMessage());
                                    itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                    item.setResult(itemResult);
                                }
                            }
                        }
                        break;
                    case Set:
                        // Set values are collected by name; updateGroup acts only on description.
                        upGrpAttrMap.put(item.getName(), item.getValue());
                        break;
                    case Remove:
                        if (item.getName().equals("members")) {
                            List users = new ArrayList();
                            if (item.getValue() instanceof String) {
                                users.add(item.getValue());
                            } else {
                                users = ( List)item.getValue();
                            }
                            for(int i = 0; i < users.size(); i++) {
                                try {
                                    removeEntitlement((String)users.get(i), nativeIdentifier);
                                } catch (Exception e) {
                                    Object finalValue = value;
                                    log.warn(() -> "Remove user " + finalValue + " from group " + nativeIdentifier + " failed.", e);
                                    Result itemResult = new Result(Result.Status.Failed);
                                    itemResult.add(e.getMessage());
                                    itemResult.setMessages(new ArrayList<>(Arrays.asList(e.getMessage())));
                                    item.setResult(itemResult);
                                }
                            }
                            // The break sits inside the members branch, so a Remove of any other
                            // group attribute continues into default and throws.
                            break;
                        }
                        // any other Remove falls through to default
                    default:
                        throw new InvalidRequestException("Unknown operation: " + op, "Ensure the provisioning plan is configured with correct operation code.", null);
                }
                if (!Util.isEmpty(upGrpAttrMap)) {
                    updateGroup(nativeIdentifier, upGrpAttrMap);
                }
            }
        }

        // The object is read back so the result reflects the server; a missing object makes read
        // throw ObjectNotFoundException.
        if (Util.isNotNullOrEmpty(nativeIdentifier)) {
            Map resultMap = read(nativeIdentifier);
            if (!Util.isEmpty(resultMap)) {
                result.setObject(resultMap);
            }
        }
        return result;
    }
    
    /**
     * This method is to add entitlements directly to the user
     * 
     */
    private void addEntitlement(String nativeIdentifier, String grpName) {
        // Builds 'group modify "group" Add "user"' with both names trimmed; any failure propagates
        // to the caller, which records it on the item.
        StringBuilder addMemberCommand = new StringBuilder();
        addMemberCommand.append("'group modify ");
        addMemberCommand.append("\""+ grpName.trim()+ "\"");
        addMemberCommand.append(" Add ");
        addMemberCommand.append("\""+ nativeIdentifier.trim()+ "\""+"'");             
        EndpointConfig addGroupUser = TAMConnectorV2Util.getcommandEndpoint(config,addMemberCommand,"Add Entitlement");
        executeEndpoint(addGroupUser, null);
            
    }

    /**
     * This method is to remove the existing direct entitlements from the user
     * 
     */
    private void removeEntitlement(String nativeIdentifier, String grpName) {
        // Same shape as addEntitlement, using Remove.
        StringBuilder removeGroupCommand = new StringBuilder();
        removeGroupCommand.append("'group modify ");
        removeGroupCommand.append("\""+ grpName.trim()+ "\"");
        removeGroupCommand.append(" Remove ");
        removeGroupCommand.append("\""+ nativeIdentifier.trim()+ "\""+"'");
        EndpointConfig removeGroupUser = TAMConnectorV2Util.getcommandEndpoint(config,removeGroupCommand,"Remove Entitlement");
        executeEndpoint(removeGroupUser, null);
    }
    
    /**
     * This method is to remove the existing GSO credentials for user
     * 
     */
    private void removeGSOCred(String nativeIdentifier,String type, Object credentials) {
        List<String> credsToDelete=new ArrayList<String>();
        // One string or a list of credentials; each is reduced to its resource name by
        // getCredentialKeys, and one delete command is sent per name.
        if (credentials instanceof String) {
            credsToDelete.add(credentials.toString());
        } else {
            credsToDelete = (ArrayList<String>) credentials;
        }
        // Credentials without a separator produce no key and are silently not deleted.
        List<String> deleteCredKeys = getCredentialKeys(credsToDelete);
        for (String creds : deleteCredKeys) {
            StringBuilder removeGsoCred = new StringBuilder();
            removeGsoCred.append("'rsrccred delete ");
            removeGsoCred.append("\""+ creds+ "\"");
            removeGsoCred.append(" rsrctype ");
            removeGsoCred.append("\""+ type+ "\"");
            removeGsoCred.append(" user ");
            removeGsoCred.append("\""+ nativeIdentifier+ "\""+"'");
            EndpointConfig removeGsoCredEP = TAMConnectorV2Util.getcommandEndpoint(config,removeGsoCred,"Remove Entitlement");
            executeEndpoint(removeGsoCredEP, null);

        }

    }
    /**
     * This method is to remove the existing GSO web credentials for user
     * 
     */
       private void removeExistingGSOWebCred(String nativeIdentifier) {
        // Current credentials are read through getCredetailsDetails with the account schema, so
        // nothing is removed when that schema has no gsoWebCreds attribute.
        Map<String,Object> user =new HashMap<String, Object>();
        Schema schema = config.getSchema("account");
        List<String> accountSchemaAttributes = schema.getAttributeNames();
        user = getCredetailsDetails(nativeIdentifier,accountSchemaAttributes,user);
        List<String> gsoGrpCred =(List<String>)user.get("gsoWebCreds");
        if(!Util.isEmpty(gsoGrpCred)){
            removeGSOCred(nativeIdentifier,"web",gsoGrpCred);
        }        
        }
    
    /**
    * This method is to remove the existing GSO group credentials for user
     * 
     */
    private void removeExistingGSOGroupCred(String nativeIdentifier) {
        // Same as the web variant, but reading and deleting group-type credentials.
        Map<String,Object> user =new HashMap<String, Object>();
        Schema schema = config.getSchema("account");
        List<String> accountSchemaAttributes = schema.getAttributeNames();
        user = getCredetailsDetails(nativeIdentifier,accountSchemaAttributes,user);
        List<String> gsoGrpCred =(List<String>)user.get("gsoGroupCreds");
        if(!Util.isEmpty(gsoGrpCred)){
            removeGSOCred(nativeIdentifier,"group",gsoGrpCred); 
        }               
    }


    /**
    *Method for updating account attribute
    */
    private void updateAccount(String nativeID, List<Item> attrList) {

        // Supports description, ssoUser, passwordvalid and accountValid, matched ignoring case;
        // each is a separate command whose failure is recorded on its item without stopping the
        // others.
        Object description;
        Object passwordValid;
        Object accountValid;
        Object ssoUserVal;
        String updatedFiled;
        EndpointConfig updateUserprops;
        for (Item item: attrList) {
            final String attrName = item.getName();
            Object value = item.getValue();
            if("description".equalsIgnoreCase(attrName)) { 
                description = value;
                try
                {               
                    StringBuilder descCmd = new StringBuilder();
                    descCmd.append("'user modify "+"\""+nativeID+"\""+" description "+"\""+description+"\""+"'");
                    updateUserprops = TAMConnectorV2Util.getcommandEndpoint(config, descCmd,"Update Account");
                    executeEndpoint(updateUserprops, null);
                }catch(Exception e)
                {
                    final Object finalValue =  value; 
                    log.warn(() -> "Failed to update " + attrName + " for user " + nativeID, e);
                    Result itemResult = new Result(Result.Status.Failed);
                    itemResult.add(e.getMessage());
                    itemResult.setMessages(new ArrayList<String>(Arrays.asList(e.getMessage())));
                    item.setResult(itemResult);
                }  
            }               
            else if("ssoUser".equalsIgnoreCase(attrName)) {
                ssoUserVal = value;
                StringBuilder ssoUser = new StringBuilder();
                try {
                    // Util.otob turns the item value into a boolean, sent as "yes" or "no".
                    updatedFiled = "no";
                    if(Util.otob(ssoUserVal)) {
                        updatedFiled = "yes";
                    }
                    ssoUser.append("'user modify "+"\""+nativeID+"\""+" gsouser "+"\""+updatedFiled+"\""+"'");
                    updateUserprops = TAMConnectorV2Util.getcommandEndpoint(config,ssoUser, "Update Account");
                    executeEndpoint(updateUserprops, null);
                }
                catch (Exception e) {
                    final Object finalValue =  value; 
                    log.warn(() -> "Failed to update " + attrName + " for user " + nativeID, e);
                    Result itemResult = new Result(Result.Status.Failed);
                    itemResult.add(e.getMessage());
                    itemResult.setMessages(new ArrayList<String>(Arrays.asList(e.getMessage())));
                    item.setResult(itemResult);
                }
            }
            else if("passwordvalid".equalsIgnoreCase(attrName)) {
                passwordValid = value;
                try {
                    StringBuilder actValid = new StringBuilder();
                    updatedFiled = "no";
                    if(Util.otob(passwordValid)) {
                        updatedFiled = "yes";
                    }
                    actValid.append("'user modify "+ "\""+nativeID+"\""+" password-valid" +" \""+updatedFiled+"\""+"'");
                    updateUserprops = TAMConnectorV2Util.getcommandEndpoint(config,actValid, "Update Account");
                    executeEndpoint(updateUserprops, null);
                }catch (Exception e) { 
                    final Object finalValue =  value; 
                    log.warn(() -> "Failed to update " + attrName + " for user " + nativeID, e);
                    Result itemResult = new Result(Result.Status.Failed);
                    itemResult.add(e.getMessage());
                    itemResult.setMessages(new ArrayList<String>(Arrays.asList(e.getMessage())));
                    item.setResult(itemResult);
                }

            }
            else if("accountValid".equalsIgnoreCase(attrName))  {
                accountValid = value;
                try {
                    StringBuilder actValid = new StringBuilder();
                    updatedFiled = "no";
                    if(Util.otob(accountValid)) {
                        updatedFiled = "yes";
                    }
                    actValid.append("'user modify "+ "\""+nativeID+"\""+" account-valid" +" \""+updatedFiled+"\""+"'");
                    updateUserprops = TAMConnectorV2Util.getcommandEndpoint(config,actValid, "Update Account");
                    executeEndpoint(updateUserprops, null);
                }catch (Exception e) { final Object finalValue =  value; 
                    log.warn(() -> "Failed to update " + attrName + " for user " + nativeID, e);
                    Result itemResult = new Result(Result.Status.Failed);
                    itemResult.add(e.getMessage());
                    itemResult.setMessages(new ArrayList<String>(Arrays.asList(e.getMessage())));
                    item.setResult(itemResult);
                }

            } else {
                // Unsupported names are marked failed without sending any command.
                log.warn(() -> "Updating the field " + attrName + " is not supported");
                Result itemResult = new Result(Result.Status.Failed);
                itemResult.setMessages(new ArrayList<String>(Arrays.asList("Updating the field " + attrName + " is not supported")));
                item.setResult(itemResult); }
        }            

    }
    
      /**
         * Method for updating group attributes
         */
     private void updateGroup(String nativeID, Map<String, Object> attrMap) {

         EndpointConfig updateGrpprops;
         // Only description is applied; other collected group attributes produce no command.
         if(null != attrMap.get("description")) 
         {
             StringBuilder descCmd = new StringBuilder();
             descCmd.append("'group modify "+"\""+nativeID+"\""+" description "+"\""+attrMap.get("description")+"\""+"'");
             updateGrpprops = TAMConnectorV2Util.getcommandEndpoint(config,descCmd,"Update Group");
             executeEndpoint(updateGrpprops, null);
         }
     }

    
    /**
     * Triggers when set password endpoint is called with the details from account fields
     */
    @Override
    @SensitiveTraceReturn
    public Result setPassword(String nativeIdentifier, String newPassword, String currentPassword, Date expiration, Map<String, Object> options) {
        Result result = new Result(Result.Status.Committed);
        validateConfigAttribute();
        try {
            StringBuilder setpsw = new StringBuilder();               
            // Both the raw and the escaped password are registered as sensitive before the command
            // is built; a password with a double quote is refused before any request.
            LogContext.addSensitiveValue( newPassword);
            if (containsQuote(newPassword)) {
                throw new InvalidRequestException("The new password contains a double quote character, which is not supported.", null, null);
            }
            LogContext.addSensitiveValue(escape(newPassword));
            setpsw.append("'user modify " + "\""+nativeIdentifier+"\""+" password" + " "+ "\""+escape(newPassword)+"\""+"'");
            EndpointConfig setPswEp = TAMConnectorV2Util.getSetPswEndpoint(config,setpsw); 
            executeEndpoint(setPswEp, null);

        } catch (ConnectorException e) {
            log.error(() -> "Failed to set the password for the account '" + nativeIdentifier + "'. ", e);
            throw e;
        } catch (Exception e) {
            ConnectorException ex = new ConnectorException("Failed to set the password for the account '" + nativeIdentifier + "'. " + e.getMessage(), null, e);
            log.error(() -> "Failed to set the password for the account '" + nativeIdentifier + "'. ", ex);
            throw ex;
        }
        return result;
    }


	
	/**
	 * Delete the Native Object from the Target System
	 *
	 */
	@Override
	public Result delete(String nativeIdentitifer, Map<String,Object> options) {
		Result result = new Result(Result.Status.Committed);
		EndpointConfig deleteEp;
		// Check if delete from registry is required
		boolean deleteFromRegistry = config.getBoolean("DeleteFromRegistry");
		//Delete command
		StringBuilder deleteCmd=new StringBuilder();
		validateConfigAttribute();

		try {
			if("account".equals(objectType))
			{
				// The DeleteFromRegistry setting adds -registry, for accounts and groups alike.
				if(deleteFromRegistry)
				{
					deleteCmd.append("'user delete -registry \""+nativeIdentitifer+"\"'");
				} else {
					deleteCmd.append("'user delete \""+nativeIdentitifer+"\"'");
				}
			} else if("group".equals(objectType)){
				if(deleteFromRegistry)
				{
					deleteCmd.append("'group delete -registry \""+nativeIdentitifer+"\"'");
				} else {
					deleteCmd.append("'group delete \""+nativeIdentitifer+"\"'");
				}
			}
			deleteEp = TAMConnectorV2Util.getcommandEndpoint(config,deleteCmd,"Delete Account");
			executeEndpoint(deleteEp,null);
		} catch(ConnectorException e) {
			log.error( () -> "Failed to delete the " + objectType + " '" + nativeIdentitifer + "'. ", e );
			throw e;
		} catch(Exception e) {
			ConnectorException ce = new ConnectorException("Failed to delete the " + objectType + " '" + nativeIdentitifer + "'. " + e.getMessage(), null, e);
			log.error( () -> "Failed to delete the " + objectType + " '" + nativeIdentitifer + "'. ", ce );
			throw ce;
		}
		return result;
	}

	/**
	 * Enable the Native Object on the Target System
	 *
	 */
	@Override
	public Result enable(String nativeIdentifier,  Map<String,Object> options) {
		Result result = new Result(Result.Status.Committed);
		validateConfigAttribute();

		try {
			// Enabling sets account-valid to "yes"; disable uses the same helper with "no".
			setAccountStatus(nativeIdentifier,"yes", "Enable Account");

		} catch(ConnectorException e) {
			log.error( () -> "Failed to enable the account '" + nativeIdentifier + "'. ", e );
			throw e;
		} catch(Exception e) {
			ConnectorException ce = new ConnectorException("Failed to enable the account '" + nativeIdentifier + "'. " + e.getMessage(), null, e);
			log.error( () -> "Failed to enable the account '" + nativeIdentifier + "'. ", ce );
			throw ce;
		}
		return result;
	}

	/**
	 * Set the account-valid status of the account on the Target System
	 *
	 */
	private void setAccountStatus(String nativeIdentifier,String acValid,String operation) {
		EndpointConfig accountStatusEp;

		//Modify account command
		StringBuilder accountValidCmd=new StringBuilder();

		// Produces 'user modify "id" account-valid "yes"' or the "no" variant; the operation label
		// is passed to the endpoint builder along with the command.
		accountValidCmd.append("'user modify \""+nativeIdentifier+"\" account-valid \""+acValid+"\"'");
		accountStatusEp = TAMConnectorV2Util.getcommandEndpoint(config,accountValidCmd,operation);
		executeEndpoint(accountStatusEp,null);

	}

	/**
	 * Disable the Native Object on the Target System
	 *
	 */
	@Override
	public Result disable(String nativeIdentifier,  Map<String,Object> options) {
		Result result = new Result(Result.Status.Committed);
		validateConfigAttribute();

		try {
			setAccountStatus(nativeIdentifier,"no", "Disable Account");

		} catch(ConnectorException e) {
			log.error( () -> "Failed to disable the account '" + nativeIdentifier + "'. ", e );
			throw e;
		} catch(Exception e) {
			ConnectorException ce = new ConnectorException("Failed to disable the account '" + nativeIdentifier + "'. " + e.getMessage(), null, e);
			log.error( () -> "Failed to disable the account '" + nativeIdentifier + "'. ", ce );
			throw ce;
		}
		return result;
	}

	/**
	 * Pass-through Authentication
	 *
	 */
	@Override
	@SensitiveTraceReturn
	public Map<String,Object> authenticate(String identity, String password) {
		Map<String,Object> result = null;
		EndpointConfig loginEp;
		LogContext.addSensitiveValue(password);

		try {

			//Login command
			StringBuilder loginCmd=new StringBuilder();
			// Both identity and password are checked, because each goes into a double-quoted word
			// of the login command.
			if (containsQuote(identity) || containsQuote(password)) {
				throw new AuthenticationFailedException("Authentication failed for the account '" + identity + "'. Double quote characters are not supported.", null, null);
			}
			LogContext.addSensitiveValue(escape(password));
			loginCmd.append("'login -a \""+escape(identity)+"\" -p \""+escape(password)+"\"'");
			loginEp = TAMConnectorV2Util.getcommandEndpoint(config,loginCmd,"Pass-through Authentication");
			// The login counts as successful when the request raises no error; the account is then
			// read so the caller gets its attributes.
			executeEndpoint(loginEp,null);
			result = read(identity);

		} catch(ConnectorException e) {
			log.error( () -> "Authentication failed for the account '" + identity + "'. ", e );
			throw e;
		} catch(Exception e) {
			// Failures that are not connector exceptions are reported as authentication failures
			// rather than generic errors.
			AuthenticationFailedException ce = new AuthenticationFailedException("Authentication failed for the account '" + identity + "'. " + e.getMessage(), null, e);
			log.error( () -> "Authentication failed for the account '" + identity + "'. ", ce );
			throw ce;
		}
		return result;
	}

}
