// Stand-in for the eldevan host's connector interface (eldevan.Connector): the operations the host calls.
package eldevan;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface Connector {

    enum Feature { CREATE, GET, ITERATE, DELETE, UPDATE, SET_PASSWORD, ENABLE, DISCOVER_SCHEMA }

    void configure(ConnectorConfig config, Log log);

    void setLog(Log log);

    String getObjectType();

    void setObjectType(String objectType);

    List<String> getSupportedObjectTypes();

    List<Feature> getSupportedFeatures(String objectType);

    void testConnection();

    void close();

    Schema discoverSchema();

    Map<String, Object> authenticate(String identity, String password);

    Map<String, Object> read(String nativeIdentifier);

    Iterator<Map<String, Object>> iterate(Filter filter);

    Iterator<Map<String, Object>> iterate(Partition partition);

    List<Partition> getIteratorPartitions(int suggestedPartitionCount, Filter filter, Map<String, Object> ops);

    Result create(String nativeIdentifier, List<Item> items);

    Result update(String nativeIdentifier, List<Item> items);

    Result delete(String nativeIdentifier, Map<String, Object> options);

    Result enable(String nativeIdentifier, Map<String, Object> options);

    Result disable(String nativeIdentifier, Map<String, Object> options);

    Result unlock(String nativeIdentifier, Map<String, Object> options);

    Result setPassword(String nativeIdentifier, String newPassword, String currentPassword, Date expiration,
        Map<String, Object> options);

    void provision(Plan plan);
}
