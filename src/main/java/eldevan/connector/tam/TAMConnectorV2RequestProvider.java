package eldevan.connector.tam;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.ConnectorTracingAspect;
import connector.common.logging.SensitiveTraceReturn;

import eldevan.ConnectorConfig;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class will provide request messages for every CRUD operation.
 */
public class TAMConnectorV2RequestProvider {

	private static final ConnectorLogger log;
	private static transient ConnectorTracingAspect tracingAspectInstance;

	// Static join points used for tracing through ConnectorTracingAspect
	private static JoinPoint.StaticPart joinPoint0;
	private static JoinPoint.StaticPart joinPoint1;
	private static JoinPoint.StaticPart joinPoint2;
	private static JoinPoint.StaticPart joinPoint3;
	private static JoinPoint.StaticPart joinPoint4;
	private static JoinPoint.StaticPart joinPoint5;
	private static JoinPoint.StaticPart joinPoint6;
	private static JoinPoint.StaticPart joinPoint7;
	private static JoinPoint.StaticPart joinPoint8;
	private static JoinPoint.StaticPart joinPoint9;
	private static JoinPoint.StaticPart joinPoint10;
	private static JoinPoint.StaticPart joinPoint11;
	private static JoinPoint.StaticPart joinPoint12;
	private static JoinPoint.StaticPart joinPoint13;
	private static JoinPoint.StaticPart joinPoint14;
	private static JoinPoint.StaticPart joinPoint15;
	private static JoinPoint.StaticPart joinPoint16;
	private static JoinPoint.StaticPart joinPoint17;
	private static JoinPoint.StaticPart joinPoint18;
	private static JoinPoint.StaticPart joinPoint19;
	private static JoinPoint.StaticPart joinPoint20;
	private static JoinPoint.StaticPart joinPoint21;
	private static JoinPoint.StaticPart joinPoint22;
	private static JoinPoint.StaticPart joinPoint23;
	private static JoinPoint.StaticPart joinPoint24;
	private static JoinPoint.StaticPart joinPoint25;
	private static JoinPoint.StaticPart joinPoint26;
	private static JoinPoint.StaticPart joinPoint27;

	static {
		initJoinPoints();
		tracingAspectInstance = ConnectorTracingAspect.ajc$createAspectInstance(
				"eldevan.connector.tam.TAMConnectorV2RequestProvider");
		try {
			log = ConnectorLogger.getLogger(TAMConnectorV2RequestProvider.class);
		} catch (Throwable e) {
			if (e instanceof ExceptionInInitializerError) {
				throw (ExceptionInInitializerError) e;
			}
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(joinPoint27);
			throw e;
		}
		ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(joinPoint27);
	}

	public TAMConnectorV2RequestProvider() {
		JoinPoint point = Factory.makeJP(joinPoint0, this, this);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(point);
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(point);
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(point, e);
			throw e;
		}
	}

	protected Object testConnReq(ConnectorConfig config) {
		JoinPoint point = Factory.makeJP(joinPoint1, this, this, config);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			//Check connection to TAM
			final StringBuilder testConnReq = new StringBuilder();
			testConnReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, testConnReq);
			testConnReq.append("'commands':['user list * 1']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint26, null, null, testConnReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "Test Connection request " + testConnReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = testConnReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}
	
	/**
	 * Aggregate user
	 * 
	 * @param config
	 * @return
	 */
	protected Object actAggrRequest(ConnectorConfig config, String filter, String userLimit) {
		JoinPoint point = Factory.makeJP(joinPoint2, this, this, new Object[] { config, filter, userLimit });
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder actAggrReq = new StringBuilder();
			if(filter==null)
				filter = "*";
			if(userLimit==null)
				userLimit = "0";
			actAggrReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, actAggrReq);
			actAggrReq.append("'commands':['user list \"" + filter + "\" " + userLimit + "']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint25, null, null, actAggrReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "User list command " + actAggrReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = actAggrReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Request to show user
	 * 
	 * @param config
	 * @param username
	 * @return
	 */
	protected Object getShowUserRequest(ConnectorConfig config, String username) {
		JoinPoint point = Factory.makeJP(joinPoint3, this, this, config, username);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder showUserReq = new StringBuilder();
			showUserReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, showUserReq);
			showUserReq.append("'commands':['user show \"" + username + "\"']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint24, null, null, showUserReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "Show user request " + showUserReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = showUserReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Request to get the connected groups of the user
	 * 
	 * @param config
	 * @param username
	 * @return
	 */
	protected Object userConnectedGroupRequest(ConnectorConfig config, String username) {
		JoinPoint point = Factory.makeJP(joinPoint4, this, this, config, username);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder userGroupReq = new StringBuilder();
			userGroupReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, userGroupReq);
			userGroupReq.append("'commands':['user show-group \"" + username + "\"']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint23, null, null, userGroupReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "user Connected group request " + userGroupReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = userGroupReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}
	
	/**
	 * Request to list the resource credentials of the user
	 * 
	 * @param config
	 * @param username
	 * @return
	 */
	protected Object getGrpCredRequest(ConnectorConfig config, String username) {
		JoinPoint point = Factory.makeJP(joinPoint5, this, this, config, username);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder getGsoCredReq = new StringBuilder();
			getGsoCredReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, getGsoCredReq);
			getGsoCredReq.append("'commands':['rsrccred list user \"" + username + "\"']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint22, null, null, getGsoCredReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "Get gso credentails command  " + getGsoCredReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = getGsoCredReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}
	
	/**
	 * Request to get the details of perticular web resouces userpassword
	 * 
	 * @param config
	 * @param webcredname
	 * @param username
	 * @return
	 */
	Object createWebCredRequest(ConnectorConfig config, String webcredname, String username) {
		JoinPoint point = Factory.makeJP(joinPoint6, this, this, new Object[] { config, webcredname, username });
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder webCredReq = new StringBuilder();
			webCredReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, webCredReq);
			webCredReq.append(
					"'commands':['rsrccred show \"" + webcredname + "\" rsrctype web user \"" + username + "\"']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint21, null, null, webCredReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "Get web credentials details " + webCredReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = webCredReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}
	
	/**
	 * Request to get detils of perticulargrp pwd
	 * @param config
	 * @param webcredname
	 * @param username
	 * @return
	 */
	protected Object getGroupCredRequest(ConnectorConfig config, String webcredname, String username) {
		JoinPoint point = Factory.makeJP(joinPoint7, this, this, new Object[] { config, webcredname, username });
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder webCredReq = new StringBuilder();
			webCredReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, webCredReq);
			webCredReq.append(
					"'commands':['rsrccred show \"" + webcredname + "\" rsrctype group user \"" + username + "\"']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint20, null, null, webCredReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "Get group  credentials details " + webCredReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = webCredReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Aggregate groups on TAM
	 * 
	 * @param config
	 * @return
	 */
	public Object grpAggrRequest(ConnectorConfig config, String limit) {
		JoinPoint point = Factory.makeJP(joinPoint8, this, this, config, limit);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder getAllGrpReq = new StringBuilder();
			if (limit == null) {
				limit = "0";
			}
			getAllGrpReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, getAllGrpReq);
			getAllGrpReq.append("'commands':['group list * " + limit + "']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint19, null, null, getAllGrpReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "List all groups " + getAllGrpReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = getAllGrpReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Request to get all details of group on TAM
	 * 
	 * @param config
	 * @param groupName
	 * @return
	 */
	public Object getShowGroupRequest(ConnectorConfig config, String groupName) {
		JoinPoint point = Factory.makeJP(joinPoint9, this, this, config, groupName);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder showGroupReq = new StringBuilder();
			showGroupReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, showGroupReq);
			showGroupReq.append("'commands':['group show \"" + groupName + "\" ']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint18, null, null, showGroupReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "Show group request " + showGroupReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = showGroupReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 *  Appends the administration domain name to the request, if one is configured
	 * 
	 * @param config
	 * @param request
	 */
	private void appendDomainName(ConnectorConfig config, final StringBuilder request) {
		JoinPoint point = Factory.makeJP(joinPoint10, this, this, config, request);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final String domain = config.getString("domain");
			if (Util.isNotNullOrEmpty(domain)) {
				request.append("'admin_domain': '" + domain + "',");
			}
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Use to create web or group credential
	 * 
	 * @param config
	 * @param command
	 * @return
	 */
	public Object createAccountRequest(ConnectorConfig config, StringBuilder command) {
		JoinPoint point = Factory.makeJP(joinPoint11, this, this, config, command);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder createActReq = new StringBuilder();
			createActReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, createActReq);
			createActReq.append("'commands':[" + command + "]}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint17, null, null, createActReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "Command " + createActReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = createActReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Use to get group members
	 * 
	 * @param config
	 * @param groupName
	 * @return
	 */
	public Object getShowGroupMembershipRequest(final ConnectorConfig config, final String groupName) {
		JoinPoint point = Factory.makeJP(joinPoint12, this, this, config, groupName);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder showGroupMembershipReq = new StringBuilder();
			showGroupMembershipReq.append(
					"{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, showGroupMembershipReq);
			showGroupMembershipReq.append("'commands':['group show-member \"" + groupName + "\"']}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint16, null, null, showGroupMembershipReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "Show group membership request " + showGroupMembershipReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = showGroupMembershipReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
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
		JoinPoint point = Factory.makeJP(joinPoint13, this, this, config, command);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder setPwdReq = new StringBuilder();
			setPwdReq.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, setPwdReq);
			setPwdReq.append("'commands':[" + command + "]}");
			String result = setPwdReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Use to get the check password for web and group credential
	 * 
	 * @param config
	 * @param command
	 * @return
	 */
	public Object authenticateAccountRequest(ConnectorConfig config, StringBuilder command) {
		JoinPoint point = Factory.makeJP(joinPoint14, this, this, config, command);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			final StringBuilder createActReq = new StringBuilder();
			createActReq
					.append("{'admin_id': '$application.admin_name$','admin_pwd':'$application.admin_password$',");
			appendDomainName(config, createActReq);
			createActReq.append("'commands':[" + command + "]}");

			log.debug(() -> {
				JoinPoint lambdaPoint = Factory.makeJP(joinPoint15, null, null, createActReq);
				try {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(lambdaPoint);
					String message = "Command " + createActReq;
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(lambdaPoint, message);
					return message;
				} catch (Throwable lambdaError) {
					ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(lambdaPoint, lambdaError);
					throw lambdaError;
				}
			});
			String result = createActReq.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
		return tracingAspectInstance;
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("TAMConnectorV2RequestProvider.java", TAMConnectorV2RequestProvider.class);
		joinPoint0 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "eldevan.connector.tam.TAMConnectorV2RequestProvider", "", "", ""),
				11);
		joinPoint1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "testConnReq", "eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig", "config", "", "java.lang.Object"), 16);
		joinPoint10 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "appendDomainName",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.StringBuilder", "config:request", "", "void"), 194);
		joinPoint11 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "createAccountRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.StringBuilder", "config:command", "", "java.lang.Object"), 201);
		joinPoint12 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getShowGroupMembershipRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.String", "config:groupName", "", "java.lang.Object"), 219);
		joinPoint13 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setPswRequest", "eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.StringBuilder", "config:command", "", "java.lang.Object"), 238);
		joinPoint14 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "authenticateAccountRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.StringBuilder", "config:command", "", "java.lang.Object"), 255);
		joinPoint15 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$authenticateAccountRequest$11",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "createActReq",
				"", "java.lang.Object"), 268);
		joinPoint16 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$getShowGroupMembershipRequest$10",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder",
				"showGroupMembershipReq", "", "java.lang.Object"), 232);
		joinPoint17 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$createAccountRequest$9",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "createActReq",
				"", "java.lang.Object"), 214);
		joinPoint18 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$getShowGroupRequest$8",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "showGroupReq",
				"", "java.lang.Object"), 184);
		joinPoint19 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$grpAggrRequest$7",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "getAllGrpReq",
				"", "java.lang.Object"), 166);
		joinPoint2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "actAggrRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.String:java.lang.String", "config:filter:userLimit", "",
				"java.lang.Object"), 33);
		joinPoint20 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$getGroupCredRequest$6",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "webCredReq",
				"", "java.lang.Object"), 145);
		joinPoint21 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$createWebCredRequest$5",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "webCredReq",
				"", "java.lang.Object"), 127);
		joinPoint22 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$getGrpCredRequest$4",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "getGsoCredReq",
				"", "java.lang.Object"), 108);
		joinPoint23 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$userConnectedGroupRequest$3",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "userGroupReq",
				"", "java.lang.Object"), 89);
		joinPoint24 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$getShowUserRequest$2",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "showUserReq",
				"", "java.lang.Object"), 71);
		joinPoint25 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$actAggrRequest$1",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "actAggrReq",
				"", "java.lang.Object"), 53);
		joinPoint26 = factory.makeSJP("method-execution",
				factory.makeMethodSig("100a", "lambda$testConnReq$0",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider", "java.lang.StringBuilder", "testConnReq",
				"", "java.lang.Object"), 28);
		joinPoint27 = factory.makeSJP("staticinitialization",
				factory.makeInitializerSig("8", "eldevan.connector.tam.TAMConnectorV2RequestProvider"), 12);
		joinPoint3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "getShowUserRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.String", "config:username", "", "java.lang.Object"), 58);
		joinPoint4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "userConnectedGroupRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.String", "config:username", "", "java.lang.Object"), 76);
		joinPoint5 = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "getGrpCredRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.String", "config:username", "", "java.lang.Object"), 94);
		joinPoint6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("0", "createWebCredRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.String:java.lang.String", "config:webcredname:username", "",
				"java.lang.Object"), 113);
		joinPoint7 = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "getGroupCredRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.String:java.lang.String", "config:webcredname:username", "",
				"java.lang.Object"), 132);
		joinPoint8 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "grpAggrRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.String", "config:limit", "", "java.lang.Object"), 150);
		joinPoint9 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getShowGroupRequest",
				"eldevan.connector.tam.TAMConnectorV2RequestProvider",
				"eldevan.ConnectorConfig:java.lang.String", "config:groupName", "", "java.lang.Object"), 171);
	}
	
}
