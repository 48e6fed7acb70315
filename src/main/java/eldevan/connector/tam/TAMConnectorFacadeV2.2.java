package eldevan.connector.tam;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.sdk.webservices.EndpointConfig;
import connector.sdk.webservices.resource.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.Partition;
import eldevan.Schema;

public class TAMConnectorFacadeV2 extends TAMConnectorFacade {

	private static final ConnectorLogger log;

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
	String pattern;
	String checkPattern;

	/**
	 * Values of the partition range.
	 */
	ArrayList strArray;

	/**
	 * Stores the users connected to group so that you need not run the query again
	 * and again
	 */
	private Map<String, List<String>> usersConnectedTogroup;

	/*
	 * Whether building the user-to-group cache is skipped.
	 */
	private boolean skipGroupCache() {
		return Util.otob(config.getAttribute("skipGroupCache"));
	}

	private Map<String, Object> getUserConnectedGroup(String nativeIdentifier, Map<String, Object> user) {

		EndpointConfig userConnectedGroups = TAMConnectorV2Util.getUserConnectedGroupsEndpoint(config, nativeIdentifier);
		List<Resource> resources = this.executeEndpoint(userConnectedGroups, null);
		String restest = (String) resources.get(0).get("result");
		ArrayList<String> userConnectedGroup = new ArrayList<>(Arrays.asList(restest.split("\n")));
		userConnectedGroup.remove(0);
		log.debug(() -> "Groups connected to user " + userConnectedGroup);
		user.put("groups", userConnectedGroup);
		return user;

	}

	public Map<String, Object> getCredetailsDetails(String nativeIdentifier, List<String> accountSchemaAttributes,
			Map<String, Object> user) {
		if (accountSchemaAttributes.contains("gsoGroupCreds")
				|| accountSchemaAttributes.contains("gsoWebCreds")) {

			log.debug(() -> "Getting gso credentials for user " + nativeIdentifier);

			EndpointConfig gsoCredEp = TAMConnectorV2Util.getGSOCredEndpoint(config, nativeIdentifier);
			List<Resource> resources = this.executeEndpoint(gsoCredEp, null);

			String result = (String) resources.get(0).get("result");

			ArrayList<String> credList = new ArrayList<>(Arrays.asList(result.split("\n")));

			credList.remove(0);
			log.debug(() -> "All credentials connected to user " + nativeIdentifier + " is: " + credList);

			final int increment = 2;
			Map<String, String> allcred = new HashMap<String, String>();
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
				if (entry.getValue().contains("Web Resource")) {
					webCredLst.add((entry.getKey().trim()));
				} else if (entry.getValue().contains("Resource Group")) {
					grpCredLst.add((entry.getKey()).trim());
				}
			}

			if (accountSchemaAttributes.contains("gsoWebCreds")) {
				List<String> gsoWebCredList = getGSOWebCredDetails(webCredLst, nativeIdentifier);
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
			EndpointConfig webCredEp = TAMConnectorV2Util.getWebCredDetailsEndpoint(config, username, webcredname);
			List<Resource> webResource = this.executeEndpoint(webCredEp, null);
			String webcred = (String) webResource.get(0).get("result");

			ArrayList<String> usrWebCred = new ArrayList<>(Arrays.asList(webcred.split("\n")));
			usrWebCred.remove(0);

			log.debug(() -> "Web credentials " + usrWebCred);
			final int increment = 3;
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

		Object stmtAttrib = config.getAttribute("partitionStatements");
		if (stmtAttrib instanceof List) {
			listPartitionStatment = (List<String>) stmtAttrib;
		} else {
			throw new ConnectorException(
					"Partitioning was enabled on the application, but there are no configured statements.");
		}

		if (!listPartitionStatment.isEmpty()) {

			listPartitionStatment = filterNullStatements(listPartitionStatment);

			sizeOfList = listPartitionStatment.size();

			Schema schema = config.getSchema("account");
			List<String> accountSchemaAttributes = schema.getAttributeNames();
			if (accountSchemaAttributes.contains("groups") && !(skipGroupCache())) {
				createUserConnectedGroupCache();
			}
			if (!listPartitionStatment.isEmpty()) {
				for (int i = 0; i < sizeOfList; i++) {
					// build partition
					String statement = listPartitionStatment.get(i);
					Partition partition = new Partition();
					partition.setName(getPartitionName(objectType, i, sizeOfList, statement));
					partition.setAttribute("partitionStatement", statement);
					partition.setObjectType(objectType);
					partition.setAttribute("usersConnectedTogroup", usersConnectedTogroup);
					partitions.add(partition);

				}
			}
		}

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
		return " partition " + (currentPartitionNumber + 1) + " of " + partitionCount + ". Statement = "
				+ PartitionStmt;
	}

	protected void getPartitionStatements() {
		Partition partition = null;
		String partitionStatement;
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
				if (lastValue == '-' || intialValue == '-') {
					throw new ConnectorException(
							"TAMConnector: Partition is not in a valid format remove initial and last value '-' "
									+ partitionStatement);
				}
				if (partitionStatement.contains("-")) {
					String[] startAndEnd = partitionStatement.split("-");
					String firstString = startAndEnd[0];
					String lastString = startAndEnd[1];
					if (partitionStatement.length() == 3 && partitionStatement.charAt(1) == '-') {
						if (firstString.matches(pattern) && lastString.matches(pattern)) {
							strArray = formStringArray(firstString, lastString);
						} else {
							char firstVal = firstString.charAt(0);
							char lastVal = lastString.charAt(0);
							strArray = formCharArray(firstVal, lastVal);
						}
					} else {
						if (firstString.matches(checkPattern) && lastString.matches(checkPattern)) {
							log.info(() -> "We can't search between two string range or alphanumric range-"
									+ firstString + " and " + lastString);
							throw new ConnectorException(
									"TAMConnector: Partition is invalid format, we can't search between two string range or alphanumeric range.");
						}
						strArray = formStringArray(firstString, lastString);
					}
				} else {
					searchValue = partitionStatement;
				}

			}
		}

	}

}
