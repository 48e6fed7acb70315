package eldevan.connector.tam;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.SensitiveTraceReturn;

import eldevan.ConnectorConfig;

/**
 * This class will provide request messages for every CRUD operation.
 */
public class TAMConnectorV2RequestProvider {

	private static final ConnectorLogger log;

	static {
		log = ConnectorLogger.getLogger(TAMConnectorV2RequestProvider.class);
	}

	public TAMConnectorV2RequestProvider() {
	}

	protected Object testConnReq(ConnectorConfig config) {
		//Check connection to TAM
		final StringBuilder testConnReq = new StringBuilder();
		testConnReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, testConnReq);
		testConnReq.append("'commands':['user list * 1']}");

		log.debug(() -> "Test Connection request " + testConnReq);
		return testConnReq.toString();
	}
	
	/**
	 * Aggregate user
	 * 
	 * @param config
	 * @return
	 */
	protected Object actAggrRequest(ConnectorConfig config, String filter, String userLimit) {
		final StringBuilder actAggrReq = new StringBuilder();
		if(filter==null)
			filter = "*";
		if(userLimit==null)
			userLimit = "0";
		actAggrReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, actAggrReq);
		actAggrReq.append("'commands':['user list \"" + filter + "\" " + userLimit + "']}");

		log.debug(() -> "User list command " + actAggrReq);
		return actAggrReq.toString();
	}

	/**
	 * Request to show user
	 * 
	 * @param config
	 * @param username
	 * @return
	 */
	protected Object getShowUserRequest(ConnectorConfig config, String username) {
		final StringBuilder showUserReq = new StringBuilder();
		showUserReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, showUserReq);
		showUserReq.append("'commands':['user show \"" + username + "\"']}");

		log.debug(() -> "Show user request " + showUserReq);
		return showUserReq.toString();
	}

	/**
	 * Request to get the connected groups of the user
	 * 
	 * @param config
	 * @param username
	 * @return
	 */
	protected Object userConnectedGroupRequest(ConnectorConfig config, String username) {
		final StringBuilder userGroupReq = new StringBuilder();
		userGroupReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, userGroupReq);
		userGroupReq.append("'commands':['user show-group \"" + username + "\"']}");

		log.debug(() -> "user Connected group request " + userGroupReq);
		return userGroupReq.toString();
	}
	
	/**
	 * Request to list the resource credentials of the user
	 * 
	 * @param config
	 * @param username
	 * @return
	 */
	protected Object getGsoCredRequest(ConnectorConfig config, String username) {
		final StringBuilder getGsoCredReq = new StringBuilder();
		getGsoCredReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, getGsoCredReq);
		getGsoCredReq.append("'commands':['rsrccred list user \"" + username + "\"']}");

		log.debug(() -> "Get gso credentails command  " + getGsoCredReq);
		return getGsoCredReq.toString();
	}
	
	/**
	 * Request to get the details of perticular web resouces userpassword
	 * 
	 * @param config
	 * @param webcredname
	 * @param username
	 * @return
	 */
	Object getWebCredRequest(ConnectorConfig config, String webcredname, String username) {
		final StringBuilder webCredReq = new StringBuilder();
		webCredReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, webCredReq);
		webCredReq.append(
				"'commands':['rsrccred show \"" + webcredname + "\" rsrctype web user \"" + username + "\"']}");

		log.debug(() -> "Get web credentials details " + webCredReq);
		return webCredReq.toString();
	}
	
	/**
	 * Request to get detils of perticulargrp pwd
	 * @param config
	 * @param webcredname
	 * @param username
	 * @return
	 */
	protected Object getGroupCredRequest(ConnectorConfig config, String webcredname, String username) {
		final StringBuilder groupCredReq = new StringBuilder();
		groupCredReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, groupCredReq);
		groupCredReq.append(
				"'commands':['rsrccred show \"" + webcredname + "\" rsrctype group user \"" + username + "\"']}");

		log.debug(() -> "Get group  credentials details " + groupCredReq);
		return groupCredReq.toString();
	}

	/**
	 * Aggregate groups on TAM
	 * 
	 * @param config
	 * @return
	 */
	public Object grpAggrRequest(ConnectorConfig config, String limit) {
		final StringBuilder getAllGrpReq = new StringBuilder();
		if (limit == null) {
			limit = "0";
		}
		getAllGrpReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, getAllGrpReq);
		getAllGrpReq.append("'commands':['group list * " + limit + "']}");

		log.debug(() -> "List all groups " + getAllGrpReq);
		return getAllGrpReq.toString();
	}

	/**
	 * Request to get all details of group on TAM
	 * 
	 * @param config
	 * @param groupName
	 * @return
	 */
	public Object getShowGroupRequest(ConnectorConfig config, String groupName) {
		final StringBuilder showGroupReq = new StringBuilder();
		showGroupReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, showGroupReq);
		showGroupReq.append("'commands':['group show \"" + groupName + "\" ']}");

		log.debug(() -> "Show group request " + showGroupReq);
		return showGroupReq.toString();
	}

	/**
	 *  Appends the administration domain name to the request, if one is configured
	 * 
	 * @param config
	 * @param request
	 */
	private void appendDomainName(ConnectorConfig config, final StringBuilder request) {
		final String domain = config.getString("domain");
		if (Util.isNotNullOrEmpty(domain)) {
			request.append("'admin_domain': '" + domain + "',");
		}
	}

	/**
	 * Request that runs the given admin command, such as creating a web or group credential
	 * 
	 * @param config
	 * @param command
	 * @return
	 */
	public Object commandRequest(ConnectorConfig config, StringBuilder command) {
		final StringBuilder commandReq = new StringBuilder();
		commandReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, commandReq);
		commandReq.append("'commands':[" + command + "]}");

		log.debug(() -> "Command " + commandReq);
		return commandReq.toString();
	}

	/**
	 * Use to get group members
	 * 
	 * @param config
	 * @param groupName
	 * @return
	 */
	public Object getShowGroupMembershipRequest(final ConnectorConfig config, final String groupName) {
		final StringBuilder showGroupMembershipReq = new StringBuilder();
		showGroupMembershipReq.append(
				"{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, showGroupMembershipReq);
		showGroupMembershipReq.append("'commands':['group show-member \"" + groupName + "\"']}");

		log.debug(() -> "Show group membership request " + showGroupMembershipReq);
		return showGroupMembershipReq.toString();
	}

	/**
	 * Use to update web or user group credential
	 * 
	 * @param config
	 * @param command
	 * @return
	 */
	@SensitiveTraceReturn
	public Object setPswRequest(ConnectorConfig config, StringBuilder command) {
		final StringBuilder setPwdReq = new StringBuilder();
		setPwdReq.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, setPwdReq);
		setPwdReq.append("'commands':[" + command + "]}");
		return setPwdReq.toString();
	}

	/**
	 * Use to get the check password for web and group credential
	 * 
	 * @param config
	 * @param command
	 * @return
	 */
	public Object authenticateAccountRequest(ConnectorConfig config, StringBuilder command) {
		final StringBuilder authenticateReq = new StringBuilder();
		authenticateReq
				.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
		appendDomainName(config, authenticateReq);
		authenticateReq.append("'commands':[" + command + "]}");

		log.debug(() -> "Command " + authenticateReq);
		return authenticateReq.toString();
	}
	
}
