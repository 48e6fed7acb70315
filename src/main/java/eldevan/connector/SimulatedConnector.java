package eldevan.connector;

import connector.common.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eldevan.AbstractConnector;
import eldevan.Connector;
import eldevan.ConnectorConfig;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.Item;
import eldevan.Log;
import eldevan.ObjectNotFoundException;
import eldevan.Plan;
import eldevan.Request;
import eldevan.Result;

/**
 * The SimulatedConnector is like a mock connector that is controlled by various
 * configuration and plan options. The rules are simple: if any configuration
 * attributes start with 'simulate', the connector will simulate certain
 * behaviors based on the other attributes present in the system
 * configuration. If the options are in the plan they are used at various points
 * during execution of the provisioner test. See comments in code for specifc
 * examples.
 */
public class SimulatedConnector extends AbstractConnector {

    public static final String ATT_TRACE = "trace";
    public static final String ATT_ITERATION_OBJECTS = "iterationObjects";
    public static final String ATT_ITERATION_ERROR = "iterationError";
    public static final String ATT_SIMULATE_DELTA = "simulateDeltaAggregation";
    public static final String ATT_SIMULATE_CONNECTOR_STATE = "simulateConnectorState";
    public static final String ATT_RESULT_STATUS = "resultStatus";
    public static final String ATT_RESULT_OBJECT = "resultObject";
    public static final String ATT_RESULT_TOKEN = "resultToken";
    public static final String ATT_PROVISIONING_ERROR = "provisioningError";
    public static final String ATT_PROVISIONING_EXCEPTION = "provisioningException";

    // HACK: should be local attributes
    static List<Plan> _plans;
    static List<Map> _objects;
    
    // When set, plans are printed to stdout before and after provisioning.
    boolean _trace;
    
    /**
     * Constructor.
     */
    public SimulatedConnector() {
    }

    /**
     * Constructor.
     * 
     * @param config
     *            The ConnectorConfig.
     * @param log
     *            The Log.
     */
    public SimulatedConnector(ConnectorConfig config, Log log) {
        super(config, log);
    }

    /**
     * Configure the connector.
     * 
     * @param config
     *            The ConnectorConfig.
     * @param log
     *            The Log.
     */
    @Override
    public void configure(ConnectorConfig config, Log log) {
        super.configure(config, log);
        _trace = config.getBoolean(ATT_TRACE);
    }
    
    static void println(Object o) {
        System.out.println(o);
    }

    /**
     * Close the connector. Simulates room for delta aggregation to run over.
     */
    public void close() {
        // If the delta aggregation flag is set, will set a watermark in the
        // deltaAggregationState hashmap, which can later be used to
        // test that the state was persisted in the provisioner
        final String STATE_KEY = "watermark";

        if (config.getBoolean(ATT_SIMULATE_DELTA)) {
            Map state = (Map) config.getAttribute("deltaAggregationState");
            if (state == null) {
                state = new HashMap();
                config.setAttribute("deltaAggregationState", state);
            }
            int mark = Util.otoi(state.get(STATE_KEY));
            state.put(STATE_KEY, Util.itoa(mark+1));
        }
        
        // same thing exactly for connector state if the flag is set
        else if (config.getBoolean(ATT_SIMULATE_CONNECTOR_STATE)) {
            int mark = Util.otoi(config.getAttribute(STATE_KEY));
            setConnectorState(STATE_KEY, mark+1);
            saveConnectorState();
        }
    }
    
    /**
     * Test the connection to the backend system. Just a no-op.
     */
    public void testConnection() {
    }

    /**
     * Get the features supported by this connector. Returns all Feature values.
     */
    public List<Connector.Feature> getSupportedFeatures(String objectType) {
        return Arrays.asList(Connector.Feature.values());
    }
    
    /**
     * Get the object types supported by this connector.
     */
    @Override
    public List<String> getSupportedObjectTypes() {
        List<String> types = super.getSupportedObjectTypes();
        types.add("group");
        return types;
    }
    
    //
    // Listing, Iterating, Reading
    //
    
    /**
     * Simulated connector always returns null.
     */
    public Map<String,Object> read(String id) throws ConnectorException, ObjectNotFoundException, UnsupportedOperationException {
        return null;
    }

    /**
     * Iterate over a list of objects generated for the test.
     * If config.iterationError is set, that value will be thrown as a ConnectorException.
     * If config.iterationObjects is set, that value will be returned as the
     * list of objects. In this case, the response is not filtered at all.
     */
    public Iterator<Map<String,Object>> iterate(Filter filter) throws ConnectorException {
        String err = config.getString(ATT_ITERATION_ERROR);
        if (err != null)
            throw new ConnectorException(err);
        List<Map<String,Object>> objects = (List)config.getAttribute(ATT_ITERATION_OBJECTS);
        if (objects == null)
            objects = new ArrayList<Map<String,Object>>();
        return objects.iterator();
    }

    //
    // Provisioning
    //

    // A simulation option set in the plan takes precedence over the one
    // in the config
    private String getOption(Plan plan, String name) {
        String option = plan.getString(name);
        if (option == null)
            option = config.getString(name);
        return option;
    }
    
    /**
     * Convert a string to a status value. Used to convert plan and config options to status values.
     * 
     * @param status
     *            The status.
     * @return The value.
     */
    private Result.Status getStatus(String status) {
        Result.Status value = null;
        if (status != null) 
            value = Result.Status.valueOf(status);
        return value;
    }

    /**
     * Simulated provision method with result object, status, and token.
     * 
     * @param plan
     *            The plan.
     * @throws ConnectorException
     */
    public void provision(Plan plan) throws ConnectorException {
        if (_trace) {
            println("SimulatedConnector: evaluating plan");
            println(plan.toJson());
        }
        if (_plans == null)
            _plans = new ArrayList<Plan>();
        _plans.add(plan);

        // Get simulated values
        Result.Status resultStatus = getStatus(getOption(plan, ATT_RESULT_STATUS));
        Object resultObject = config.getAttribute(ATT_RESULT_OBJECT);
        String simulatedError = getOption(plan, ATT_PROVISIONING_ERROR);
        String simulatedThrow = getOption(plan, ATT_PROVISIONING_EXCEPTION);
        if (simulatedThrow != null)
            throw new ConnectorException(simulatedThrow);

        Result result = new Result();
        plan.setResult(result);

        if (simulatedError != null) {
            result.setStatus(Result.Status.Failed);
            result.add(simulatedError);
        }
        else {
            
            // If status was specified, use it, otherwise default to queued. This can
            // also be specified on the request or items.
            if (resultStatus != null)
                result.setStatus(resultStatus);
            else
                result.setStatus(Result.Status.Queued);

            // Set the status and result object on the requests.  Both
            // can be set as an argument on the request or item.
            List<Request> requests = plan.getRequests();
            Result planResult = result;
            if (requests != null) {
                for (Request req : requests) {
                    result = planResult;
                    
                    Result.Status status = getStatus(req.getString(ATT_RESULT_STATUS));
                    if (status == null)
                        status = resultStatus;
                    
                    if (status != null) {
                        result = new Result();
                        result.setStatus(status);
                        req.setResult(result);
                    }

                    Object resobj = req.getArgument(ATT_RESULT_OBJECT);
                    if (resobj == null)
                        resobj = resultObject;
                    result.setObject((Map)resobj);
                    
                    List<Item> items = req.getItems();
                    if (items != null) {
                        for (Item item : items) {
                            status = getStatus((String)item.getArgument(ATT_RESULT_STATUS));
                            if (status != null) {
                                result = new Result();
                                result.setStatus(status);
                                item.setResult(result);
                                // Lets tests exercise handling of the
                                // provisioning token
                                result.setToken((String)item.getArgument(ATT_RESULT_TOKEN));
                            }
                        }
                    }
                }
            }
        }
        
        if (_trace) {
            println("SimulatedConector: result plan");
            println(plan.toJson());
        }

    }
}
