/*
 * Connector for the access manager that forwards every operation to a facade built for that call.
 * Each operation method first calls facade(), which closes the facade left from the previous call,
 * builds a new one for the current object type and stores it in the shared field; close() releases
 * that stored facade. The config attribute named by CONFIG_VERSION selects the REST facade for
 * "V2" in any letter case, and the Java administration API otherwise.
 */
package eldevan.connector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.Connector;
import eldevan.ConnectorConfig;
import eldevan.Filter;
import eldevan.Item;
import eldevan.Log;
import eldevan.Partition;
import eldevan.Result;
import eldevan.connector.tam.TAMConnectorFacade;
import eldevan.connector.tam.TAMConnectorFacadeV1;
import eldevan.connector.tam.TAMConnectorFacadeV2;

/**
 * The access manager connector. Every host call goes to a new facade for the current object type:
 * TAMConnectorFacadeV1 works through the Java administration API, TAMConnectorFacadeV2 (config attribute
 * tamConnectorVersion = "V2") through the REST administration interface.
 */
public class TAMConnector extends AbstractConnector {

    /**
     * Config attribute choosing the facade: "V2" for REST, anything else for the Java administration API.
     */
    public static final String CONFIG_VERSION = "tamConnectorVersion";

    /**
     * The facade of the most recent operation, or null before the first operation and after
     * close().
     */
    private TAMConnectorFacade facade;

    /**
     * Constructor.
     */
    public TAMConnector() {
    }

    /**
     * Constructor.
     *
     * @param config
     *            The ConnectorConfig.
     * @param log
     *            The Log.
     */
    public TAMConnector(ConnectorConfig config, Log log) {
        super(config, log);
    }

    /**
     * A new facade for the next operation; the facades keep paging and retry state, so none is reused.
     */
    TAMConnectorFacade facade() {
        // Closing first keeps at most one facade open per connector instance; the facade built for
        // an earlier call is closed as soon as the next call starts.
        close();
        // objectType comes from the base class; when it is unset, the facade is built for
        // accounts.
        String type = objectType != null ? objectType : "account";
        // equalsIgnoreCase on the literal gives false for a null attribute, so a missing setting
        // selects TAMConnectorFacadeV1, while "v2" or "V2" selects TAMConnectorFacadeV2.
        facade = "V2".equalsIgnoreCase(config.getString(CONFIG_VERSION)) ? new TAMConnectorFacadeV2(config, type)
                : new TAMConnectorFacadeV1(config, type);
        return facade;
    }

    @Override
    public void close() {
        if (facade != null) {
            facade.close();
            facade = null;
        }
    }

    @Override
    public List<Connector.Feature> getSupportedFeatures(String objectType) {
        List<Connector.Feature> features = new ArrayList<Connector.Feature>(Arrays.asList(Connector.Feature.CREATE,
                Connector.Feature.GET, Connector.Feature.ITERATE, Connector.Feature.DELETE, Connector.Feature.UPDATE));
        // Groups get the five basic features; any other type, null included, also gets
        // SET_PASSWORD and ENABLE, seven features in all.
        if (!"group".equals(objectType)) {
            features.addAll(Arrays.asList(Connector.Feature.SET_PASSWORD, Connector.Feature.ENABLE));
        }
        return features;
    }

    @Override
    public void testConnection() {
        // This and every operation below build a new facade through facade() and return its answer
        // unchanged.
        facade().testConnection();
    }

    @Override
    public Map<String, Object> read(String nativeIdentifier) {
        return facade().read(nativeIdentifier);
    }

    @Override
    public Iterator<Map<String, Object>> iterate(Filter filter) {
        return facade().iterate(filter);
    }

    @Override
    public Iterator<Map<String, Object>> iterate(Partition partition) {
        return facade().iterate(partition);
    }

    @Override
    public List<Partition> getIteratorPartitions(int suggestedPartitionCount, Filter filter, Map<String, Object> ops) {
        // The partitions come from one facade and are iterated later through iterate(Partition),
        // which builds another facade of the same kind.
        return facade().getIteratorPartitions(suggestedPartitionCount, filter, ops);
    }

    @Override
    public Result create(String nativeIdentifier, List<Item> items) {
        return facade().create(nativeIdentifier, items);
    }

    @Override
    public Result update(String nativeIdentifier, List<Item> items) {
        return facade().update(nativeIdentifier, items);
    }

    @Override
    public Result delete(String nativeIdentifier, Map<String, Object> options) {
        return facade().delete(nativeIdentifier, options);
    }

    @Override
    public Result enable(String nativeIdentifier, Map<String, Object> options) {
        return facade().enable(nativeIdentifier, options);
    }

    @Override
    public Result disable(String nativeIdentifier, Map<String, Object> options) {
        return facade().disable(nativeIdentifier, options);
    }

    @Override
    public Result setPassword(String nativeIdentifier, String newPassword, String currentPassword, Date expiration,
            Map<String, Object> options) {
        return facade().setPassword(nativeIdentifier, newPassword, currentPassword, expiration, options);
    }

    @Override
    public Map<String, Object> authenticate(String identity, String password) {
        return facade().authenticate(identity, password);
    }
}
