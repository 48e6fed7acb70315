package branobex.connector.sapgrc.service;

import com.sap.conn.jco.JCoDestination;

import connector.sdk.webservices.resource.Resource;

import java.util.List;
import java.util.Map;

import branobex.connector.ConnectorException;
import branobex.object.Attributes;
import branobex.object.ResourceObject;

/**
 * Service interface for FMs
 *
 */
public interface SAPGRCFMServiceProvider {
    /**
     * This function will get the user details and role details of all user
     * @param systemIds userIds to filter
     * @param systemName Name of the system
     * @return List of resource objects
     */
    public List<ResourceObject> getUserDetails(List<String> systemIds, String systemName) throws ConnectorException;
    
    /**
     * Service method for mapping role uuid to role name
     *
     * @param rolesUUIDs role uuid
     * @param ndest destination for the JCo operation
     * @return role uuid to name mapping
     * @throws ConnectorException
     */
    public Map<String, Object> getRoleNameFromUUID(String rolesUUIDs, JCoDestination ndest) throws ConnectorException;
    
    /**
     * This method will get role attributes for aggregation
     *
     * @param roles List of role uuid objects needs to aggregate
     * @return role attributes per role
     * @throws ConnectorException
     */
    public Map<String, Attributes<String, Object>> getAdditionalRoleDetails(List<connector.sdk.webservices.resource.Resource> roles) throws ConnectorException;
    
    /**
     * This method will get the role uuid
     * @param statementAttrs input attributes
     * @param ndest destination for the JCo operation
     * @return role uuid
     * @throws ConnectorException
     */
    public String getRoleUUID(Map<String, Object> statementAttrs, JCoDestination ndest) throws ConnectorException ;
    /**
     * This method will get child business hierarchy objects
     * @param BUS parent business hierarchy object
     * @param ndest destination for the JCo operation
     * @return child hierarchy objects
     * @throws ConnectorException
     */
    public List<String> getBUSHierarchy(String BUS, JCoDestination ndest) throws ConnectorException ;
    
    /**
     * This method will get child hierarchy objects
     * @param COM parent hierarchy object
     * @param ndest destination for the JCo operation
     * @return child hierarchy objects
     * @throws ConnectorException
     */
    public List<String> getCOMHierarchy(String COM, JCoDestination ndest) throws ConnectorException;
}
