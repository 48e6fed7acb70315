/*
 * Serves accounts and roles from SAP GRC and hands provisioning to SAPGRCConnectorProvisioner.
 * Account reads take the sorted user ids of GRACUSER, then fetch the details in chunks of
 * getBucketSize through an FM service provider. That provider is built anew per call and chosen by
 * whether the configured module name is RFC_READ_TABLE. Role reads run a GRC role search through
 * SAPGRCSDKService, and buildRoles adds detail attributes, a UUID and child roles to each hit. The
 * roleDetails and acRefRoleIdMapping maps live as long as this service; the providers can reach
 * them because each receives this instance.
 */
package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.sdk.webservices.resource.Resource;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import branobex.connector.ConnectorException;
import branobex.connector.ObjectNotFoundException;
import branobex.connector.SAPInternalConnector;
import branobex.connector.sapgrc.SAPGRCConnectorConstants;
import branobex.connector.sapgrc.SAPGRCConnectorProvisioner;
import branobex.connector.sapgrc.dto.Role;
import branobex.object.Application;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;

/**
 * The SAP GRC service in Access Management mode: reads users and roles from the
 * GRAC tables over JCo (RFC_READ_TABLE or the custom read-table function module
 * named by spFMName), reads roles and sends access requests through the GRC web
 * services, and keeps the role cache the FM service providers share.
 */
public class SAPGRCConnectorService extends SAPInternalConnector {

	private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCConnectorService.class);

	/**
	 * Search attributes copied into each role's attribute map; any whose value is null are left
	 * out.
	 */
	private static final String[] ROLE_SEARCH_ATTRIBUTES = { "Role Name", "System", "Role Type", "Role Type Desc",
			"Role Desc", "Landscape", "Role Owner" };

	/**
	 * Role cache keyed by role id. This class never clears it, and the getter returns the live
	 * map.
	 */
	private final Map<String, Role> roleDetails = new HashMap<>();
	private final Map<String, String> acRefRoleIdMapping = new HashMap<>();
	private final boolean partitioned;
	private final SAPGRCSDKService grcSDKService;
	private final SAPGRCConnectorProvisioner provisioner;

	public SAPGRCConnectorService(Application app, Object connectorServices) {
		this(app, connectorServices, false);
	}

	public SAPGRCConnectorService(Application app, Object connectorServices, boolean partitioned) {
		super(app);
		this.partitioned = partitioned;
		this.grcSDKService = new SAPGRCSDKService(app);
		// The provisioner gets this service and the same SDK service instance, so both make their
		// web service calls through one SAPGRCSDKService.
		this.provisioner = new SAPGRCConnectorProvisioner(app, this);
		this.provisioner.setGrcSDKService(grcSDKService);
	}

	/**
	 * Logs on to the GRC system over JCo and sends an empty user access request
	 * to the GRC web service.
	 */
	public void testAccessManagement() throws Exception {
		// Runs first, so if it fails the web service is never called.
		testConfiguration();
		List<Resource> resources = grcSDKService.executeEndPoint(grcSDKService.createEndpointForTestConnection());
		// A null or empty answer counts as failure. Only the msgType of the first resource is
		// logged; its value is not checked.
		if (Util.isEmpty(resources)) {
			throw new ConnectorException("No answer from the SAP GRC user access web service.");
		}
		log.debug(() -> "SAP GRC user access web service answered: " + resources.get(0).get("msgType"));
	}

	public ResourceObject getObject(String identity, String objectType) throws ConnectorException {
		JCoDestination destination = connect();
		SAPGRCFMServiceProvider provider = getFMServiceProvider(destination);
		ResourceObject object = null;
		// Only the type account reads users; every other type is treated as a role and looked up
		// by its UUID.
		if ("account".equals(objectType)) {
			List<ResourceObject> objects = provider.getUserDetails(Collections.singletonList(identity), "GetObject");
			object = Util.isEmpty(objects) ? null : objects.get(0);
		} else {
			Map<String, Object> roleMap = provider.getRoleNameFromUUID(identity, destination);
			String roleName = Util.otos(roleMap.get("ROLE_NAME"));
			// A blank role name leaves object null and ends in ObjectNotFoundException. Otherwise
			// the first built role whose identity equals the requested one is kept.
			if (Util.isNotNullOrEmpty(roleName)) {
				List<ResourceObject> roles = buildRoles(provider, destination, executeEndPoint(
						grcSDKService.createEndpointForSingleRoleDetails(roleName.trim(), Util.otos(roleMap.get("System")))));
				object = roles.stream().filter(role -> identity.equals(role.getIdentity())).findFirst().orElse(null);
			}
		}
		if (null == object) {
			throw new ObjectNotFoundException(objectType + " '" + identity + "' was not found in SAP GRC.");
		}
		return object;
	}

	public CloseableIterator<ResourceObject> iterateObjects(String objectType) throws ConnectorException {
		JCoDestination destination = connect();
		SAPGRCFMServiceProvider provider = getFMServiceProvider(destination);
		if ("account".equals(objectType)) {
			return new AccountIterator(provider, getUserIds(destination));
		}
		// The aggregation body is the envelope formatted with an empty string as its one argument.
		String body = MessageFormat.format(SAPGRCConnectorConstants.ROLE_AGGREGATION_XML_ENVELOPE, "");
		try {
			return asIterator(buildRoles(provider, destination,
					executeEndPoint(grcSDKService.createEndpointForRoleAggregation(body))).iterator());
		} catch (Exception e) {
			// A failure in the search or in building the roles goes to the exception handler with
			// the ITERATE operation type.
			new SAPGRCExceptionHandlerService().handleException(e, null, ISAPGRCExceptionHandlerService.ExceptionOperationTypes.ITERATE);
			return null; // not reached: the handler throws
		}
	}

	@Override
	public CloseableIterator<ResourceObject> iterateObjects(Partition partition) throws ConnectorException {
		// Partitions of other types carry no range, so they fall back to a full read of their
		// type.
		if (!"account".equals(partition.getObjectType())) {
			return iterateObjects(partition.getObjectType());
		}
		JCoDestination destination = connect();
		String start = Util.otos(partition.getAttribute(SAPGRCConnectorConstants.START_OBJECT));
		String end = Util.otos(partition.getAttribute(SAPGRCConnectorConstants.END_OBJECT));
		// The user ids are read again, and string comparison keeps those inside the inclusive
		// start..end range. This matches the natural order getUserIds sorts by, so an id added
		// since partitioning falls into whichever range spans it.
		List<String> userIds = getUserIds(destination).stream()
				.filter(userId -> userId.compareTo(start) >= 0 && userId.compareTo(end) <= 0).collect(Collectors.toList());
		return new AccountIterator(getFMServiceProvider(destination), userIds);
	}

	/**
	 * Splits the sorted user ids into at most suggestedPartitionCount ranges of
	 * consecutive ids (startObject .. endObject). Another object type gets one
	 * partition of all its objects.
	 */
	@Override
	public List<Partition> getIteratorPartitions(String objectType, int suggestedPartitionCount, Filter filter,
			Map<String, Object> ops) throws ConnectorException {
		if (!"account".equals(objectType)) {
			Partition partition = new Partition();
			partition.setName(objectType + " partition 1 of 1");
			partition.setObjectType(objectType);
			return Collections.singletonList(partition);
		}
		List<String> userIds = getUserIds(connect());
		List<Partition> partitions = new ArrayList<>();
		// Ceiling division gives the chunk size, and a count of zero or less counts as 1. With 10
		// ids and 3 suggested, (10+2)/3 = 4 gives chunks of 4, 4 and 2. With 9 ids and 4
		// suggested, the size is 3, so only 3 partitions result.
		int size = (userIds.size() + Math.max(suggestedPartitionCount, 1) - 1) / Math.max(suggestedPartitionCount, 1);
		// No user ids give no partitions at all, not one empty partition.
		List<List<String>> ranges = userIds.isEmpty() ? new ArrayList<>() : Util.partition(userIds, Math.max(size, 1));
		for (List<String> range : ranges) {
			Partition partition = new Partition();
			partition.setName(objectType + " partition " + (partitions.size() + 1) + " of " + ranges.size());
			partition.setObjectType(objectType);
			// Only the first and last id are stored; iterateObjects(Partition) rebuilds the range
			// from them.
			partition.setAttribute(SAPGRCConnectorConstants.START_OBJECT, range.get(0));
			partition.setAttribute(SAPGRCConnectorConstants.END_OBJECT, range.get(range.size() - 1));
			partitions.add(partition);
		}
		log.debug(() -> "Partitioned: " + partitioned + ", partitions: " + partitions.size());
		return partitions;
	}

	@Override
	public ProvisioningResult provision(ProvisioningPlan plan) throws ConnectorException {
		ProvisioningResult result = new ProvisioningResult();
		// Requests are handled in order and each gets its own result, but only the last result is
		// returned; an empty plan returns a new empty result. A request that is not an
		// AccountRequest stops the loop with an exception, so later requests are not handled.
		for (ProvisioningPlan.AbstractRequest request : Util.iterate(plan.getAllRequests())) {
			if (!(request instanceof AccountRequest)) {
				throw new UnsupportedOperationException("SAP GRC provisions accounts only.");
			}
			AccountRequest accountReq = (AccountRequest) request;
			ObjectOperation op = accountReq.getOp();
			if (ObjectOperation.Create.equals(op)) {
				result = provisioner.createUser(accountReq);
			} else if (ObjectOperation.Modify.equals(op)) {
				result = provisioner.modifyUser(accountReq);
			} else if (ObjectOperation.Disable.equals(op)) {
				result = provisioner.disableUser(accountReq);
			} else if (ObjectOperation.Enable.equals(op)) {
				result = provisioner.enableUser(accountReq);
			} else {
				throw new UnsupportedOperationException(op + " is not supported by SAP GRC.");
			}
			accountReq.setResult(result);
		}
		return result;
	}

	@Override
	public ProvisioningResult checkStatus(String id) throws ConnectorException {
		try {
			return provisioner.checkStatus(id);
		} catch (ConnectorException e) {
			throw e;
		} catch (Exception e) {
			throw new ConnectorException(e);
		}
	}

	public Map<String, Role> getRoleDetails() {
		return roleDetails;
	}

	public Map<String, String> getAcRefRoleIdMapping() {
		return acRefRoleIdMapping;
	}

	public void addToRoleDetails(String roleId, Role role) {
		roleDetails.put(roleId, role);
	}

	public void addToAcRefRoleIdMapping(String acRefRoleId, String roleId) {
		acRefRoleIdMapping.put(acRefRoleId, roleId);
	}

	/**
	 * Milliseconds from start to now, negative if start lies in the future.
	 */
	public long getTimeDiff(Instant start) {
		return Duration.between(start, Instant.now()).toMillis();
	}

	public String getSpBapiName() {
		return getSailFMName();
	}

	/**
	 * Number of values in one IN condition of the custom function module (spFMQueryInClauseRange, default 500).
	 */
	public int getBucketSize() {
		int bucketSize = getIntAttribute("spFMQueryInClauseRange");
		// Any value that is not positive falls back to 500.
		return bucketSize > 0 ? bucketSize : 500;
	}

	private SAPGRCFMServiceProvider getFMServiceProvider(JCoDestination destination) throws ConnectorException {
		Schema schema = getSchema("account");
		// The name RFC_READ_TABLE picks the standard table reader; any other name picks the custom
		// function module under that name.
		if ("RFC_READ_TABLE".equals(getSpBapiName())) {
			return new SAPGRCRFCServiceProvider(schema, this, destination);
		}
		return new SAPGRCSPBAPIServiceProvider(schema, this, destination);
	}

	/**
	 * The sorted, distinct ids of the GRACUSER table.
	 */
	private List<String> getUserIds(JCoDestination destination) throws ConnectorException {
		List<String> fields = Collections.singletonList("USER_ID");
		List<String> rows = "RFC_READ_TABLE".equals(getSpBapiName())
				? querySAPTable(destination, "GRACUSER", null, fields, "DATA", "/")
				: getUserIdsWithSPBAPI(destination, "GRACUSER", fields, "/", getSpBapiName(), Integer.MAX_VALUE, 0);
		if (Util.isEmpty(rows)) {
			return new ArrayList<>();
		}
		// Rows are trimmed, blanks dropped, duplicates removed and the rest sorted in natural
		// string order, which partition ranges rely on.
		return rows.stream().map(String::trim).filter(Util::isNotNullOrEmpty).distinct().sorted()
				.collect(Collectors.toList());
	}

	private List<Resource> executeEndPoint(connector.sdk.webservices.EndpointConfig endpoint) throws ConnectorException {
		try {
			return grcSDKService.executeEndPoint(endpoint);
		} catch (CloneNotSupportedException e) {
			throw new ConnectorException(e);
		}
	}

	/**
	 * Builds the group objects of the roles a role search returned, with their
	 * details and their child roles. The identity is the role's id as accounts
	 * carry it: the role id for a business role, system/role id otherwise.
	 */
	private List<ResourceObject> buildRoles(SAPGRCFMServiceProvider provider, JCoDestination destination,
			List<Resource> resources) throws ConnectorException {
		List<ResourceObject> roles = new ArrayList<>();
		Schema groupSchema = getSchema("group");
		for (Resource resource : Util.iterate(resources)) {
			Map<String, Object> roleMap = new HashMap<>();
			for (String attribute : ROLE_SEARCH_ATTRIBUTES) {
				if (null != resource.get(attribute)) {
					roleMap.put(attribute, resource.get(attribute));
				}
			}
			// Each search hit costs one detail call plus UUID and hierarchy lookups. Only the
			// first detail resource is read, and only three of its attributes are copied, when
			// present.
			List<Resource> details = executeEndPointForDetails(roleMap);
			if (!Util.isEmpty(details)) {
				for (String attribute : new String[] { "Business Process", "Sub Process", "Role Status" }) {
					if (null != details.get(0).get(attribute)) {
						roleMap.put(attribute, details.get(0).get(attribute));
					}
				}
			}
			String roleType = Util.otos(roleMap.get("Role Type"));
			String uuid = provider.getRoleUUID(roleMap, destination);
			if (Util.isNotNullOrEmpty(uuid)) {
				uuid = uuid.trim();
				// A business role keeps the bare UUID; other roles get their system as a prefix,
				// so system S1 with UUID 42 gives S1/42. A blank UUID skips both this attribute
				// and the child lookup.
				roleMap.put("Role UUID", "BUS".equals(roleType) ? uuid : roleMap.get("System") + "/" + uuid);
				// Only BUS and COM roles have child roles looked up; every other type gets none.
				List<String> childRoles = "BUS".equals(roleType) ? provider.getBUSHierarchy(uuid, destination)
						: "COM".equals(roleType) ? provider.getCOMHierarchy(uuid, destination) : null;
				if (!Util.isEmpty(childRoles)) {
					roleMap.put(SAPGRCConnectorConstants.ATTR_ASSOCIATED_CHILD_ROLES, childRoles);
				}
			}
			roles.add(defaultTransformObject(groupSchema, roleMap));
		}
		return roles;
	}

	private List<Resource> executeEndPointForDetails(Map<String, Object> roleMap) throws ConnectorException {
		try {
			return grcSDKService.getAdditionalRoleAttrs(roleMap);
		} catch (CloneNotSupportedException e) {
			throw new ConnectorException(e);
		}
	}

	private static CloseableIterator<ResourceObject> asIterator(Iterator<ResourceObject> iterator) {
		// Wraps an iterator over a list already built in full, so every role is fetched before the
		// first next.
		return new CloseableIterator<ResourceObject>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public ResourceObject next() {
				return iterator.next();
			}

			@Override
			public void close() {
				// nothing is held open
			}
		};
	}

	/**
	 * Reads the accounts chunk by chunk through the FM service provider.
	 */
	private class AccountIterator implements CloseableIterator<ResourceObject> {
		private final SAPGRCFMServiceProvider provider;
		/**
		 * Chunks of getBucketSize ids. Each chunk costs one getUserDetails call, made only once
		 * the previous chunk is used up.
		 */
		private final Iterator<List<String>> chunks;
		private Iterator<ResourceObject> current = Collections.emptyIterator();

		AccountIterator(SAPGRCFMServiceProvider provider, List<String> userIds) {
			this.provider = provider;
			// The bucket size is read once, here at construction.
			this.chunks = userIds.isEmpty() ? Collections.emptyIterator() : Util.partition(userIds, getBucketSize()).iterator();
		}

		@Override
		public boolean hasNext() {
			// Loops because a chunk can return no details; empty chunks are skipped until one
			// yields an object or the chunks run out.
			while (!current.hasNext() && chunks.hasNext()) {
				try {
					current = provider.getUserDetails(chunks.next(), "Iterate").iterator();
				} catch (ConnectorException e) {
					// hasNext cannot throw checked exceptions, so a failed chunk read comes out as
					// a RuntimeException wrapping the ConnectorException.
					throw new RuntimeException(e);
				}
			}
			return current.hasNext();
		}

		@Override
		public ResourceObject next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return current.next();
		}

		@Override
		public void close() {
			// nothing is held open
		}
	}
}
