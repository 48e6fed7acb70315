// Stand-in for the branobex host's connector interface (branobex.connector.Connector): the operations the
// host calls on a connector.
package branobex.connector;

import java.util.List;
import java.util.Map;

import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.Partition;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;

public interface Connector {

    String getConnectorType();

    List<Schema> getDefaultSchemas();

    List<AttributeDefinition> getDefaultAttributes();

    List<Application.Feature> getSupportedFeatures();

    void testConfiguration() throws ConnectorException;

    ResourceObject getObject(String objectType, String identity, Map<String, Object> options) throws ConnectorException;

    CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter, Map<String, Object> options)
        throws ConnectorException;

    CloseableIterator<ResourceObject> iterateObjects(Partition partition) throws ConnectorException;

    List<Partition> getIteratorPartitions(String objectType, int suggestedPartitionCount, Filter filter,
        Map<String, Object> ops) throws ConnectorException;

    ProvisioningResult provision(ProvisioningPlan plan) throws ConnectorException, GeneralException;

    ProvisioningResult checkStatus(String id) throws ConnectorException, GeneralException;

    ResourceObject authenticate(String user, String password) throws ConnectorException;
}
