package eldevan.connector.tam;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.sdk.webservices.EndpointConfig;
import connector.sdk.webservices.resource.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.InvalidResponseException;
import eldevan.Schema;

public class TAMConnectorFacadeV2   extends TAMConnectorFacade
{
	String searchValue;
	ArrayList<Object> accntList;
	ArrayList<Object> tempActlist;
	private Iterator<Map<String, Object>> it;
	ArrayList strArray;
	private Map<String, List<String>> usersConnectedTogroup;
	private boolean userAggrinProgress = false;
	private static final  ConnectorLogger log = ConnectorLogger.getLogger(TAMConnectorFacadeV2.class);
	ConnectorConfig config;
	private  String objectType;

		
	public Map<String, Map<String, Object>> getRestAccounts(final Schema objSchema)
	{
		Map<String,Map<String,Object>> accounts = new HashMap<String,Map<String,Object>>();
		List<String> accountSchemaAttributes=null;
		if(objSchema != null)
		{
			accountSchemaAttributes = objSchema.getAttributeNames();
		}
		String limit = config.getString("userLimit");
		String continueOnError = config.getString("continueOnError");
		String userDescription = config.getString("userDescription");
		if(!userAggrinProgress)
		{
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
		
		if(!Util.isEmpty(accntList))
		{
			Iterator itr = accntList.iterator();
			int count = 0;
			int pageSize = 250;
			String configPageSize =config.getString("pageSize");
			if (Util.isNotNullOrEmpty(configPageSize))
			{
				pageSize = Integer.parseInt(configPageSize);
			}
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
								String[] splitString = details.toString().split(":");
								userDetailsMap.put(splitString[0], splitString[1].trim());
							}
						}
						
						// Skip users whose description does not contain the configured userDescription
						if(Util.isNotNullOrEmpty(userDescription) && !userDetailsMap.get("Description").contains(userDescription))
						{
							log.debug(new Callable<String>(){		// debug logging
								public String call(){
								return ("Skipping user " + usernameDebug);
								}
								});
							
							continue;
					    }
					
						user = prepareRO(username,userDetailsMap , accountSchemaAttributes);
						count++;
						accounts.put(username, user);
						
				 } catch (Exception e) {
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
		
		if ("account".equals(objectType)) {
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
            user.put("*disabled*", !booleanValue);
        }
            
        if (accountSchemaAttributes.contains("groups")) {
            if (!skipGroupCache() && !Util.isEmpty(usersConnectedTogroup)) {
                  user.put("groups",usersConnectedTogroup.get(nativeIdentifier)); // for getting groups assign to the user from cache
                  usersConnectedTogroup.remove(nativeIdentifier);
           } else {
                user = getUserConnectedGroup(nativeIdentifier,user);
            }
        }
            
        user = getCredetailsDetails(nativeIdentifier, accountSchemaAttributes ,user);

    return user;
    
}
}
