package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.apache.commons.collections4.map.MultiValueMap;
import branobex.connector.ConnectorException;
import branobex.connector.sap.tables.conditions.SimpleConditionQueryForSPBAPI;

@SuppressWarnings("java:S1874")
public class SAPGRCSPBAPIServiceProvider implements SAPGRCFMServiceProvider {

	private static ConnectorLogger log;

	private SAPGRCConnectorService sapGRCConnectorService;

	private JCoDestination jcoDestination;

	private int chunkNum;

	private String grcDelimiter;

	private List<String> getAssociatedBusinessRoleDetails(List<String> businessRoleIds) throws ConnectorException {

		List <String> businessRolesDetails = null;
		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		final String listQuery = "?? in &&";
		final String listConditionField = "ROLEID";

		if(!Util.isEmpty(businessRoleIds)) {
			businessRoleIds.stream().filter(Objects::nonNull).forEach(roleUUID -> {
				conditions.add(roleUUID);
			});
			fields.add("ROLE_NAME");

			final List<List<String>> conditionsPartitioned = Util.partition(conditions,this.sapGRCConnectorService.getBucketSize());
			final Instant start = Instant.now();
			final List<String> resultSet = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACROLE",
					conditionsPartitioned, fields, "$", this.sapGRCConnectorService.getSpBapiName(),
					listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());

			if(this.chunkNum==1)
				log.debug(() -> {
					return "Time taken to fetch associated business role details is : "+this.sapGRCConnectorService.getTimeDiff(start)+"ms";
				});

			if(!Util.isEmpty(resultSet)) {
				businessRolesDetails =  new ArrayList<>();
				for(final String row : resultSet) {
					businessRolesDetails.add(row.trim());
				}
			}
		}
		return businessRolesDetails;
	}

	private List<String> getAssociatedProfileDetails(List<String> profileRoleIds) throws ConnectorException {

		List <String> profileDetails = null;
		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		final String listQuery = "?? in &&";
		final String listConditionField = "AC_REF_ROLE_ID";

		if(!Util.isEmpty(profileRoleIds)) {
			profileRoleIds.stream().filter(Objects::nonNull).forEach(roleUUID -> {
				conditions.add(roleUUID);
			});
			fields.add("PROFILE");
			fields.add("CONNECTOR");

			final List<List<String>> conditionsPartitioned = Util.partition(conditions,this.sapGRCConnectorService.getBucketSize());

			final List<String> resultSet = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACPROFILE",
					conditionsPartitioned, fields, grcDelimiter, this.sapGRCConnectorService.getSpBapiName(),
					listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());

			if(!Util.isEmpty(resultSet)) {
				profileDetails = new ArrayList<>();
				for(final String row : resultSet) {
					// Rows come back as PROFILE$CONNECTOR; stored as CONNECTOR<delimiter>PROFILE
					final String[] valueColumnArray = row.split("\\$");
					if ( valueColumnArray.length > 1)
						profileDetails.add(valueColumnArray[1].trim()+ grcDelimiter +valueColumnArray[0].trim());
					else
						profileDetails.add(valueColumnArray[0].trim());
				}
			}
		}
		return profileDetails;
	}

	private List<String> getChildRoleDetails(List<String> roleIds) throws ConnectorException {

		List <String> roleDetails = null;
		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		final String listQuery = "?? in &&";
		final String listConditionFields = "AC_REF_ROLE_ID";

		if(!Util.isEmpty(roleIds)) {
			roleIds.stream().filter(Objects::nonNull).forEach(roleUUID -> {
				conditions.add(roleUUID);
			});
			fields.add("ROLE_NAME");
			fields.add("CONNECTOR");

			final List<List<String>> conditionsPartitioned = Util.partition(conditions,this.sapGRCConnectorService.getBucketSize());

			final List<String> resultSet = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACRLCONN",
					conditionsPartitioned, fields, "$", this.sapGRCConnectorService.getSpBapiName(),
					listQuery, listConditionFields, new SimpleConditionQueryForSPBAPI());

			if(!Util.isEmpty(resultSet)) {
				roleDetails = new ArrayList<>();
				for(final String roleRelation : resultSet) {
					final String[]  valueColumnArray = roleRelation.split("\\$");
					if ( valueColumnArray.length > 1)
						roleDetails.add(valueColumnArray[1].trim()+ grcDelimiter +valueColumnArray[0].trim());
					else
						roleDetails.add(valueColumnArray[0].trim());
				}
			}
		}		
		return roleDetails;
	}

	@SuppressWarnings("unchecked")
	private Map getBusinessRoleRelation(String roleID, JCoDestination jcoDestination) throws ConnectorException {

		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		fields.add("ROLEID1");
		fields.add("ROLEID2");
		fields.add("RELAT_TYPE");
		final String listQuery = "?? in &&";
		final String listConditionField = "ROLEID1";
		Map<String,Object> assocaitedRoleMap = null;

		conditions.add(roleID);

		final List<List<String>> conditionsPartitioned = new ArrayList<>();
		conditionsPartitioned.add(conditions);

		final List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination,
				"GRACROLERELAT",conditionsPartitioned,fields, "$",
				this.sapGRCConnectorService.getSpBapiName(), listQuery,listConditionField,
				new SimpleConditionQueryForSPBAPI());

		if(!Util.isEmpty(results)) {
			assocaitedRoleMap	= new MultiValueMap<>();
			for(final String roleRelation : results) {
				String roleTypeRelation = "";
				final String[]  valueColumnArray = roleRelation.split("\\$");
				if ( valueColumnArray.length > 1) {
					if(valueColumnArray.length > 2)
						roleTypeRelation = valueColumnArray[2];
					// Relations other than BB and BP are grouped under BO
					if ("BB".equalsIgnoreCase(roleTypeRelation) || "BP".equalsIgnoreCase(roleTypeRelation))
						assocaitedRoleMap.put(valueColumnArray[2], valueColumnArray[1]);
					else
						assocaitedRoleMap.put("BO", valueColumnArray[1]);
				}
			}
		}
		return assocaitedRoleMap;
	}

	@Override
	public List<String> getCOMHierarchy(String roleID, JCoDestination jcoDestination) throws ConnectorException {

		List <String> associatedChildRoles = null;
		List <String> associatedRolesUUID = getCompositeRoleRelation(roleID, jcoDestination);

		if(!Util.isEmpty(associatedRolesUUID)) {
			final List<String> conditions = new ArrayList<>();
			List<String> fields = new ArrayList<>();
			associatedChildRoles = new ArrayList<>();
			final String listQuery = "?? in &&";
			final String listConditionField = "ROLE_ID";

			associatedRolesUUID.stream().filter(Objects::nonNull).forEach(roleUUID -> {
				conditions.add(roleUUID);
			});
			fields.add("ROLE_NAME");
			fields.add("CONNECTOR");

			final List<List<String>> conditionsPartitioned = Util.partition(conditions,this.sapGRCConnectorService.getBucketSize());
			final Instant start = Instant.now();
			final List<String> resultSet = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination, "GRACRLCONN",
					conditionsPartitioned, fields, "$", this.sapGRCConnectorService.getSpBapiName(),
					listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());

			if(this.chunkNum==1)
				log.debug(() -> {
					return "Time taken to fetch COM Hierarchy is : "+this.sapGRCConnectorService.getTimeDiff(start)+"ms";
				});

			if(!Util.isEmpty(resultSet)) {
				for(final String roleRelation : resultSet) {
					final String[]  valueColumnArray = roleRelation.split("\\$");
					if ( valueColumnArray.length > 1)
						associatedChildRoles.add(valueColumnArray[1].trim()+ grcDelimiter +valueColumnArray[0].trim());
					else
						associatedChildRoles.add(valueColumnArray[0].trim());
				}
			}
		}
		return associatedChildRoles;
	}

	private List<String> getCompositeRoleRelation(String roleID, JCoDestination jcoDestination) throws ConnectorException {

		final List<String> conditions = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		List <String> associatedRolesUUID = null;
		final List<List<String>> conditionsPartitioned = new ArrayList<>();
		final String listQuery = "?? in &&";
		final String listConditionField = "COMP_ROLEID";

		conditions.add(roleID);
		conditionsPartitioned.add(conditions);
		fields.add("COMP_ROLEID");
		fields.add("CHILD_ROLEID");
		final Instant start = Instant.now();
		final List<String> results = sapGRCConnectorService.querySAPTableWithSPBAPI(jcoDestination,
				"GRACRLCOMPRL",conditionsPartitioned,fields, "$",
				this.sapGRCConnectorService.getSpBapiName(), listQuery,listConditionField,
				new SimpleConditionQueryForSPBAPI());
		if(this.chunkNum==1)
			log.debug(() -> {
				return "Time taken to fetch composite role relation is : "+this.sapGRCConnectorService.getTimeDiff(start)+"ms";
			});

		if(!Util.isEmpty(results)) {
			associatedRolesUUID	= new ArrayList<>();
			for(final String row : results) {
				// Second column holds the child role id
				final String[]  valueColumnArray = row.split("\\$");
				if ( valueColumnArray.length > 1)
					associatedRolesUUID.add(valueColumnArray[1]);
			}
		}
		return associatedRolesUUID;
	}

}
