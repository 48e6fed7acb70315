package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import branobex.connector.ConnectorException;
import branobex.connector.SchemaNotDefinedException;
import branobex.object.Attributes;
import branobex.object.Schema;

public class SAPGRCRFCServiceProvider implements SAPGRCFMServiceProvider {
	private static ConnectorLogger log = ConnectorLogger.getLogger(SAPGRCRFCServiceProvider.class);
	private SAPGRCConnectorService sapGRCConnectorService;
	private Schema schema;
	private JCoDestination jcoDestination;
	private boolean isSNCAttrPresent;
	private boolean isFuncAreaAttrPresent;
	private boolean isFunctionAttrPresent;
	private boolean isUserGroupsAttrPresent;
	private boolean isAdditionAttrPresent;
	private String customBAPIName;
	private int customBAPIErrorMessageCount;
	private boolean isAliasAttrPresent;
	private boolean isLogonLangAttrPresent;
	private boolean isParameterAttrPresent;
	private boolean isPersonnelNoAttrPresent;
	private boolean isCompanyAttrPresent;
	
	
	/**
	 * This method parses the '#'-separated rows and adds their attributes to the role details map,
	 * keyed by "connector group/role name".
	 * @param roleDetails
	 * @param userRows
	 * @param fieldNamesByOrder
	 * @return
	 */
	private Map<String, Attributes<String, Object>> createMapOfAdditionalAttrs(
			Map<String, Attributes<String, Object>> roleDetails, 
			List<String> userRows, Map<String, Integer> fieldNamesByOrder) {
		int indexOfBPROC = fieldNamesByOrder.get("BPROC").intValue();
		int indexOfBSUBPROC  = fieldNamesByOrder.get("BSUBPROC").intValue();
		int indexOfRoleStatus   = fieldNamesByOrder.get("ROLE_STATUS").intValue();
		int indexOfRoleId  = fieldNamesByOrder.get("ROLEID").intValue();
		int indexOfConnGRP   = fieldNamesByOrder.get("CONNECTOR_GRP").intValue();
		int indexOfRoleName = fieldNamesByOrder.get("ROLE_NAME").intValue();
		userRows.stream().filter(userRow -> userRow.contains("#")).
					forEach(result -> {
							String [] strAttr = result.split("#");
							int length = strAttr.length;
							Attributes<String, Object> resourceObjMap =	new Attributes<>();
							resourceObjMap.put("Business Process", strAttr[indexOfBPROC].trim());
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfBSUBPROC)) {
								resourceObjMap.put("Sub Process", strAttr[indexOfBSUBPROC].trim());
							}
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfRoleStatus)) {
								resourceObjMap.put("Role Status", strAttr[indexOfRoleStatus].trim());
							}
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfRoleId)) {
								resourceObjMap.put("Role UUID", strAttr[indexOfRoleId].trim());
							}
							String landscape = null;
							String rolename = null;
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfConnGRP)) {
								landscape = strAttr[indexOfConnGRP].trim();
							}
							if (doesArrayContainValidValueForAttribute(strAttr, indexOfRoleName)) {
								rolename = strAttr[indexOfRoleName].trim();
							}
							String rolekey = landscape+"/"+rolename;
							roleDetails.put(rolekey, resourceObjMap);
					});	
					return roleDetails;
	}
	
	/**
	 * Returns map of user-multiple details from additonal BAPI
	 */
	public Map<String, Map<String, Object>> getUserDetailsFromBAPI(String userID) {
		Map<String, Map<String, Object>> userAdditionalDetails = new HashMap<>();
		try {
			JCoFunction getDetail = sapGRCConnectorService.getFunction(this.jcoDestination, customBAPIName);
			getDetail.getImportParameterList().setValue("USER_ID", userID);
			Instant start = Instant.now();
			sapGRCConnectorService.executeFunction(jcoDestination, getDetail);
			log.debug(()-> "Time taken to execute custom BAPI + " + customBAPIName + " is "
					+ sapGRCConnectorService.getTimeDiff(start) + " ms.");
			JCoTable userDetails = getDetail.getExportParameterList().getTable("Z_USER_DETAILS_TABLE");
			Map<String, Object> userAdditionalAttr = readUserDetailsStructure(userDetails);
			if (!Util.isEmpty(userAdditionalAttr)) {
				userAdditionalDetails.put(userID, userAdditionalAttr);
			}
			getDetail.getExportParameterList().getTable("ET_MESSAGE");
		} catch (ConnectorException e) {
			String message = e.getMessage();
			// Missing RFC authorization is not logged; other errors are logged at most three times
			if((!Util.isNotNullOrEmpty(message) || !message.contains("No RFC authorization")) && customBAPIErrorMessageCount++ < 3) {
				log.error(()->"Exception occured while reading user additional details.", e);
			}
		}
		return userAdditionalDetails;
	}
	
	/**
	 * This method reads the user details stucture of the table.
	 * @param userDetails
	 */
	private Map<String, Object> readUserDetailsStructure(JCoTable userDetails) {
		Attributes<String, Object> userAdditionalAttr = new Attributes<>();
		for(int row=0;row<userDetails.getNumRows(); row++) {
			userDetails.setRow(row);
			JCoStructure userSystemDetails = userDetails.getStructure("Z_GRAC_S_USER_DETAIL");
			if (isUserGroupsAttrPresent) {
				List<String> userGroups = readGroupsData(userSystemDetails, userDetails.getString("SYSTEM"));
				if (!Util.isEmpty(userGroups)) {
					if (userAdditionalAttr.containsKey("User Group Assignments")) {
						userGroups.addAll((List<String>)userAdditionalAttr.get("User Group Assignments"));
					}
					userAdditionalAttr.put("User Group Assignments", userGroups);
				}
			}
			if (isSNCAttrPresent) {
				String sncName = readDataFromUserDetailsStructure(userSystemDetails, "SNC", "PNAME");
				if (!Util.isEmpty(sncName)) {
					userAdditionalAttr.put("SNC Name", sncName); 
				}
			}
			if (isFuncAreaAttrPresent) {
				String funcArea = readDataFromUserDetailsStructure(userSystemDetails, "IS_ADDITIONAL_DATA", "FUNCTIONAL_AREA");
				if (!Util.isEmpty(funcArea)) {
					userAdditionalAttr.put("Functional Area", funcArea); 
				}
			}
			if (isFunctionAttrPresent) {
				String function = readDataFromUserDetailsStructure(userSystemDetails, "ADDRESS", "FUNCTION");
				if (!Util.isEmpty(function)) {
					userAdditionalAttr.put("Function", function); 
				}
			}
			if (isAliasAttrPresent) {
				String alias = readDataFromUserDetailsStructure(userSystemDetails, "ALIAS0", "USERALIAS");
				if (!Util.isEmpty(alias)) {
					userAdditionalAttr.put("Alias", alias); 
				}
			}
			if (isLogonLangAttrPresent) {
				String logonLang = readDataFromUserDetailsStructure(userSystemDetails, "DEFAULTS", "LANGU");
				if (!Util.isEmpty(logonLang)) {
					userAdditionalAttr.put("Logon Language", logonLang); 
				}
			}
			if (isParameterAttrPresent) {
				List<String>  parameters = readParametersData(userSystemDetails);
				if (!Util.isEmpty(parameters)) {
					userAdditionalAttr.put("Parameters", parameters); 
				}
			}
			if (isPersonnelNoAttrPresent) {
				String personnelNo = readDataFromUserDetailsStructure(userSystemDetails, "ADDRESS", "PERS_NO");
				if (!Util.isEmpty(personnelNo)) {
					userAdditionalAttr.put("Personnel Number", personnelNo); 
				}
			}
			if (isCompanyAttrPresent) {
				String company = readDataFromUserDetailsStructure(userSystemDetails, "COMPANY", "COMPANY");
				if (!Util.isEmpty(company)) {
					userAdditionalAttr.put("Company", company); 
				}
			}
		}
		return userAdditionalAttr;
	}
	
	
	/**
	 * This method reads the parameters data
	 * @param userDetails
	 * @return
	 */
	private List<String> readParametersData(JCoStructure userDetails) {
		List<String> parameter1 = null;
		JCoTable parameterTab = userDetails.getTable("PARAMETER1");
		if (null != parameterTab) {
			parameter1 =  new ArrayList<>();
			for(int row=0; row<parameterTab.getNumRows(); row++) {
				parameterTab.setRow(row);
				parameter1.add(parameterTab.getString("PARID") + "=" + parameterTab.getString("PARVA"));
			}
		}
		return parameter1;
	}
	
	
	/**
	 * This method checks whether additional attributes are configured.
	 * @throws SchemaNotDefinedException
	 */
	private void checkAdditionalAttributeConfiguration() throws SchemaNotDefinedException {
		Schema schema = sapGRCConnectorService.getSchema("account");
		if (null != schema) {
			this.isSNCAttrPresent = null != schema.getAttributeDefinition("SNC Name");
			this.isFuncAreaAttrPresent = null != schema.getAttributeDefinition("Functional Area");
			this.isFunctionAttrPresent = null != schema.getAttributeDefinition("Function");
			this.isUserGroupsAttrPresent = null != schema.getAttributeDefinition("User Group Assignments");
			this.isAliasAttrPresent = null != schema.getAttributeDefinition("Alias");
			this.isLogonLangAttrPresent = null != schema.getAttributeDefinition("Logon Language");
			this.isParameterAttrPresent = null != schema.getAttributeDefinition("Parameters");
			this.isPersonnelNoAttrPresent = null != schema.getAttributeDefinition("Personnel Number");
			this.isCompanyAttrPresent = null != schema.getAttributeDefinition("Company");
			this.isAdditionAttrPresent = (isSNCAttrPresent || isFuncAreaAttrPresent || isFunctionAttrPresent || 
					isUserGroupsAttrPresent || isAliasAttrPresent || isLogonLangAttrPresent || 
					isParameterAttrPresent || isPersonnelNoAttrPresent || isCompanyAttrPresent);
		}
		
	}
	
	/**
	 * Returns groups data
	 * @param userDetails
	 * @param system
	 * @return
	 */
	public List<String> readGroupsData(JCoStructure userDetails, String system) {
		List<String> userGroups = null;
		JCoTable groupData = userDetails.getTable("GROUPS");
		if (null != groupData) {
			userGroups = new ArrayList<>();
			for(int row=0; row<groupData.getNumRows(); row++) {
				groupData.setRow(row);
				userGroups.add(system + "/" + groupData.getString("USER_GROUP"));
			}
		}
		return userGroups;
	}
	
	/**
	 * Returns structure field value 
	 * @param userDetails
	 * @param structureName
	 * @param fieldName
	 * @return
	 */
	private String readDataFromUserDetailsStructure(JCoStructure userDetails, String structureName, String fieldName) {
		String fieldValue = null;
		JCoStructure fieldStructure = userDetails.getStructure(structureName);
		fieldValue = fieldStructure.getString(fieldName);
		return fieldValue;
	}
}
