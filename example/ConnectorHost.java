package example;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import branobex.connector.AbstractConnector;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Identity;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningResult;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;
import eldevan.ConnectorConfig;
import eldevan.Filter;
import eldevan.Item;
import eldevan.Log;
import eldevan.Plan;
import eldevan.Request;

/**
 * The host's part for running connectors here: {@code ConnectorHost <app.json> <op> [args] [<op> [args]] ...}.
 * It loads the app file once (one Application / ConnectorConfig kept across the operations, so attribute
 * changes and saved connector state are seen by later operations), creates a NEW connector by class name for
 * each operation (branobex: {@code (Application)} constructor; eldevan: no-arg + {@code configure(config, log)},
 * {@code setObjectType(type)} where the op names a type, {@code close()} after the op) and prints each result.
 * <p>
 * Before the first connector it sets the system properties {@code standin.seed} (absolute path of the app's
 * "seed" file) and {@code standin.generation} (a new number per loaded app), and calls the static
 * {@code start()} of the app's "server" class. App file keys: connector, name, type, attributes, schemas
 * (objectType, nativeObjectType, identityAttribute, displayAttribute, instanceAttribute, includePermissions,
 * attributes: name, type, multi, entitlement, group, internalName), rules (rule name -> class implementing
 * {@code Function<Map<String,Object>,Object>}), seed, server.
 * <p>
 * Ops: {@code test}, {@code describe}, {@code iterate <type> [filter]}, {@code partitions <type> [count]},
 * {@code iterate-partition <type> <n> [count]} (n counts from 0; count, the suggested partition count, defaults to 1), {@code get <type> <id>}, {@code provision <plan.json>},
 * {@code status <id>}, {@code authenticate <user> <pw>}, {@code attribute <name>} (the app attribute now),
 * {@code iterate-delta <type>} (iterate with the option deltaAggregation=true, branobex), and
 * for eldevan {@code create|update <type> <id> <items.json>}, {@code delete|enable|disable|unlock <type> <id>},
 * {@code password <id> <new> [current]}, {@code discover <type>}. File arguments are read relative to the
 * working directory, else to the app file.
 * <p>
 * Filters: branobex takes {@code Filter.compile} text, e.g. {@code college == "Kansas State" && groups notNull}.
 * eldevan takes terms {@code <attr> <op> <value>} joined by either {@code &&} or {@code ||} (not mixed), op one
 * of {@code == != < <= > >= startsWith endsWith contains}, or {@code <attr> isNull}; values are quoted or bare.
 * <p>
 * plan.json, branobex: {@code {"nativeIdentity": s, "arguments": {..}, "requesters": [{"name": s, "email": s}],
 * "requests": [{"type": "account"|"group"|.., "application": s, "op": "Create|Modify|Delete|Enable|Disable|Unlock",
 * "nativeIdentity": s, "arguments": {..}, "attributes": [{"name": s, "op": "Set|Add|Remove", "value": v,
 * "arguments": {..}}]}]}} (type "account" makes an AccountRequest, any other type a group ObjectRequest).
 * <br>plan.json, eldevan: {@code {"options": {..}, "requests": [{"type": s, "nativeIdentity": s,
 * "op": "Create|Update|Delete|Enable|Disable|Unlock", "arguments": {..}, "items": [items]}]}}; plan options and
 * request/item arguments carry e.g. SimulatedConnector's resultStatus, resultObject, resultToken,
 * provisioningError, provisioningException.
 * <br>items.json: {@code [{"name": s, "op": "Set|Add|Remove", "value": v, "scope": s, "arguments": {..}}]}.
 * <p>
 * For tests: {@code ConnectorHost.load("example/apps/x.json").run("iterate", "account")} returns the result
 * object (a List for iterate/partitions, the object for get/read, the result for provision/create/..., the
 * plan for eldevan provision); branobex provision gives the requests' results when the connector set any, else
 * the plan's result; exceptions propagate. {@code host.set(name, value)} changes an app attribute for later ops.
 */
public class ConnectorHost {

    private static final AtomicInteger GENERATION = new AtomicInteger();
    private static final List<String> OPS = Arrays.asList("test", "describe", "iterate", "partitions",
        "iterate-partition", "get", "provision", "status", "authenticate", "attribute", "create", "update", "delete",
        "enable", "disable", "unlock", "password", "discover", "iterate-delta");
    // fewest and most arguments of each op, in the order of OPS
    private static final int[][] ARITY = { {0, 0}, {0, 0}, {1, 2}, {1, 2}, {2, 3}, {2, 2}, {1, 1}, {1, 1}, {2, 2},
        {1, 1}, {3, 3}, {3, 3}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 3}, {1, 1}, {1, 1} };

    private final File dir;
    private final Map<String, Object> app;
    private final String seed;
    private final String generation = String.valueOf(GENERATION.incrementAndGet());
    private Application application;
    private ConnectorConfig config;
    private ProvisioningPlan plan;

    @SuppressWarnings("unchecked")
    private ConnectorHost(File file) throws Exception {
        dir = file.getAbsoluteFile().getParentFile();
        app = (Map<String, Object>) json(file);
        seed = app.get("seed") == null ? null : new File(dir, (String) app.get("seed")).getAbsolutePath();
        Map<String, Object> attrs = (Map<String, Object>) app.getOrDefault("attributes", new HashMap<String, Object>());
        List<Map<String, Object>> schemas = (List<Map<String, Object>>) app.getOrDefault("schemas", new ArrayList<Object>());
        if (String.valueOf(app.get("connector")).startsWith("eldevan.")) {
            config = new ConnectorConfig(attrs);
            for (Map<String, Object> s : schemas) {
                eldevan.Schema schema = new eldevan.Schema();
                schema.setIdentityAttribute((String) s.get("identityAttribute"));
                for (Map<String, Object> a : (List<Map<String, Object>>) s.get("attributes"))
                    schema.addAttribute((String) a.get("name"), eldevanType((String) a.get("type")));
                config.getSchemas().put((String) s.get("objectType"), schema);
            }
            return;
        }
        application = new Application();
        application.setName((String) app.get("name"));
        application.setType((String) app.get("type"));
        application.getAttributes().putAll(attrs);
        application.getRules().putAll((Map<String, String>) app.getOrDefault("rules", new HashMap<String, String>()));
        for (Map<String, Object> s : schemas) {
            Schema schema = new Schema((String) s.get("objectType"), (String) s.get("nativeObjectType"));
            schema.setIdentityAttribute((String) s.get("identityAttribute"));
            schema.setDisplayAttribute((String) s.get("displayAttribute"));
            schema.setInstanceAttribute((String) s.get("instanceAttribute"));
            schema.setIncludePermissions(Boolean.TRUE.equals(s.get("includePermissions")));
            for (Map<String, Object> a : (List<Map<String, Object>>) s.get("attributes")) {
                AttributeDefinition def = new AttributeDefinition((String) a.get("name"), (String) a.get("type"));
                def.setMultiValued(Boolean.TRUE.equals(a.get("multi")));
                def.setEntitlement(Boolean.TRUE.equals(a.get("entitlement")));
                def.setGroup(Boolean.TRUE.equals(a.get("group")));
                def.setInternalName((String) a.get("internalName"));
                schema.addAttributeDefinition(def);
            }
            application.getSchemas().add(schema);
        }
    }

    /** Loads an app file, sets the stand-in properties and starts the app's stand-in server. */
    public static ConnectorHost load(String appFile) throws Exception {
        ConnectorHost host = new ConnectorHost(new File(appFile));
        host.standinProperties();
        if (host.app.get("server") != null)
            Class.forName((String) host.app.get("server")).getMethod("start").invoke(null);
        return host;
    }

    private void standinProperties() {
        if (seed != null)
            System.setProperty("standin.seed", seed);
        else
            System.clearProperty("standin.seed");
        System.setProperty("standin.generation", generation);
    }

    /** Sets an application / config attribute, as the app file's "attributes" would (e.g. for a test). */
    public ConnectorHost set(String name, Object value) {
        if (application != null)
            application.setAttribute(name, value);
        else
            config.setAttribute(name, value);
        return this;
    }

    /** The last branobex plan provisioned: its requests and attribute requests carry their results. */
    public ProvisioningPlan plan() {
        return plan;
    }

    /** Runs one operation on a new connector and returns its result. */
    public Object run(String op, String... args) throws Exception {
        standinProperties();
        if (op.equals("attribute"))
            return application != null ? application.getAttributeValue(args[0]) : config.getAttribute(args[0]);
        Class<?> cls = Class.forName((String) app.get("connector"));
        if (application != null)
            return runBranobex((AbstractConnector) cls.getConstructor(Application.class).newInstance(application), op, args);
        eldevan.Connector connector = (eldevan.Connector) cls.getConstructor().newInstance();
        connector.configure(config, new Log(cls.getName()));
        try {
            return runEldevan(connector, op, args);
        } finally {
            connector.close();
        }
    }

    private Object runBranobex(AbstractConnector c, String op, String[] a) throws Exception {
        switch (op) {
            case "test": c.testConfiguration(); return "Test configuration succeeded";
            case "describe": return describe("type", c.getConnectorType(), "features", c.getSupportedFeatures(),
                "schemas", c.getDefaultSchemas(), "attributes", c.getDefaultAttributes());
            case "iterate": return drain(c.iterateObjects(a[0], a.length > 1 ? branobex.object.Filter.compile(a[1]) : null,
                new HashMap<String, Object>()));
            case "iterate-delta": return drain(c.iterateObjects(a[0], null, new HashMap<String, Object>(Map.of("deltaAggregation", true))));
            case "partitions": return c.getIteratorPartitions(a[0], a.length > 1 ? Integer.parseInt(a[1]) : 1, null, new HashMap<String, Object>());
            case "iterate-partition": return drain(c.iterateObjects(c.getIteratorPartitions(a[0],
                a.length > 2 ? Integer.parseInt(a[2]) : 1, null, new HashMap<String, Object>()).get(Integer.parseInt(a[1]))));
            case "get": return c.getObject(a[0], a[1], new HashMap<String, Object>());
            case "provision": plan = branobexPlan(a[0]);
                ProvisioningResult result = c.provision(plan);
                List<ProvisioningResult> each = plan.getAllRequests().stream().map(AbstractRequest::getResult).toList();
                return result != null && each.stream().allMatch(r -> r == null) ? result : each;
            case "status": return c.checkStatus(a[0]);
            case "authenticate": return c.authenticate(a[0], a[1]);
            default: throw new IllegalArgumentException("Unknown operation for a branobex connector: " + op);
        }
    }

    private Object runEldevan(eldevan.Connector c, String op, String[] a) throws Exception {
        if (Arrays.asList("iterate", "partitions", "iterate-partition", "get", "create", "update", "delete", "enable",
            "disable", "unlock", "discover").contains(op))
            c.setObjectType(a[0]);
        else if (op.equals("authenticate") || op.equals("password"))
            c.setObjectType("account");
        Map<String, Object> options = new HashMap<String, Object>();
        switch (op) {
            case "test": c.testConnection(); return "Test connection succeeded";
            case "describe": Map<String, Object> features = new LinkedHashMap<String, Object>();
                for (String type : c.getSupportedObjectTypes())
                    features.put(type, c.getSupportedFeatures(type));
                return describe("objectTypes", c.getSupportedObjectTypes(), "features", features, "schemas", config.getSchemas());
            case "iterate": return drain(c.iterate(a.length > 1 ? eldevanFilter(a[1]) : null));
            case "partitions": return c.getIteratorPartitions(a.length > 1 ? Integer.parseInt(a[1]) : 1, null, options);
            case "iterate-partition": return drain(c.iterate(c.getIteratorPartitions(a.length > 2 ? Integer.parseInt(a[2]) : 1,
                null, options).get(Integer.parseInt(a[1]))));
            case "get": return c.read(a[1]);
            case "provision": Plan plan = eldevanPlan(a[0]);
                c.provision(plan);
                return plan;
            case "authenticate": return c.authenticate(a[0], a[1]);
            case "create": return c.create(a[1], items(json(file(a[2]))));
            case "update": return c.update(a[1], items(json(file(a[2]))));
            case "delete": return c.delete(a[1], options);
            case "enable": return c.enable(a[1], options);
            case "disable": return c.disable(a[1], options);
            case "unlock": return c.unlock(a[1], options);
            case "password": return c.setPassword(a[0], a[1], a.length > 2 ? a[2] : null, null, options);
            case "discover": return c.discoverSchema();
            default: throw new IllegalArgumentException("Unknown operation for an eldevan connector: " + op);
        }
    }

    private static Map<String, Object> describe(Object... keysAndValues) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            d.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return d;
    }

    private static List<Object> drain(Iterator<?> it) {
        List<Object> list = new ArrayList<Object>();
        try {
            it.forEachRemaining(list::add);
        } finally {
            if (it instanceof CloseableIterator)
                ((CloseableIterator<?>) it).close();
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private ProvisioningPlan branobexPlan(String path) throws Exception {
        Map<String, Object> p = (Map<String, Object>) json(file(path));
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.setNativeIdentity((String) p.get("nativeIdentity"));
        plan.getArguments().putAll(map(p.get("arguments")));
        for (Map<String, Object> r : list(p.get("requesters")))
            plan.getRequesters().add(new Identity((String) r.get("name"), (String) r.get("email")));
        for (Map<String, Object> r : list(p.get("requests"))) {
            String type = (String) r.getOrDefault("type", "account");
            AbstractRequest req = type.equals("account") ? new ProvisioningPlan.AccountRequest()
                : new ProvisioningPlan.ObjectRequest(type);
            req.setApplication((String) r.getOrDefault("application", application.getName()));
            req.setOp(ProvisioningPlan.ObjectOperation.valueOf((String) r.get("op")));
            req.setNativeIdentity((String) r.get("nativeIdentity"));
            req.getArguments().putAll(map(r.get("arguments")));
            for (Map<String, Object> at : list(r.get("attributes"))) {
                AttributeRequest ar = new AttributeRequest((String) at.get("name"),
                    ProvisioningPlan.Operation.valueOf((String) at.getOrDefault("op", "Set")), at.get("value"));
                ar.getArguments().putAll(map(at.get("arguments")));
                req.add(ar);
            }
            plan.add(req);
        }
        return plan;
    }

    @SuppressWarnings("unchecked")
    private Plan eldevanPlan(String path) throws Exception {
        Map<String, Object> p = (Map<String, Object>) json(file(path));
        Plan plan = new Plan();
        plan.getOptions().putAll(map(p.get("options")));
        for (Map<String, Object> r : list(p.get("requests"))) {
            Request req = new Request((String) r.getOrDefault("type", "account"), (String) r.get("nativeIdentity"),
                Request.Operation.valueOf((String) r.get("op")));
            req.getArguments().putAll(map(r.get("arguments")));
            req.getItems().addAll(items(r.get("items")));
            plan.getRequests().add(req);
        }
        return plan;
    }

    private static List<Item> items(Object json) {
        List<Item> items = new ArrayList<Item>();
        for (Map<String, Object> i : list(json)) {
            Item item = new Item((String) i.get("name"), Item.Operation.valueOf((String) i.getOrDefault("op", "Set")),
                i.get("value"));
            item.setScope((String) i.get("scope"));
            item.getArguments().putAll(map(i.get("arguments")));
            items.add(item);
        }
        return items;
    }

    private static Filter eldevanFilter(String text) {
        Filter filter = new Filter(text.contains("||") ? Filter.Conjunct.OR : Filter.Conjunct.AND);
        Pattern term = Pattern.compile("\\s*([\\w.]+)\\s+(?:isNull|(==|!=|<=|>=|<|>|startsWith|endsWith|contains)\\s+(\"[^\"]*\"|\\S+))\\s*");
        for (String t : text.split("&&|\\|\\|")) {
            Matcher m = term.matcher(t);
            if (!m.matches())
                throw new IllegalArgumentException("Invalid filter term: " + t);
            String op = m.group(2), v = m.group(3);
            Filter.Operator o = op == null ? Filter.Operator.NULL : Filter.Operator.values()[Arrays.asList("==", ">", ">=",
                "<", "<=", "", "startsWith", "endsWith", "contains").indexOf(op.equals("!=") ? "==" : op)];
            filter.add(m.group(1), o, v == null ? null : v.startsWith("\"") ? v.substring(1, v.length() - 1) : v, "!=".equals(op));
        }
        return filter;
    }

    private static eldevan.Schema.Type eldevanType(String type) {
        try {
            return eldevan.Schema.Type.valueOf(String.valueOf(type).toUpperCase());
        } catch (IllegalArgumentException e) {
            return "int".equals(type) ? eldevan.Schema.Type.LONG : eldevan.Schema.Type.STRING;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o == null ? new HashMap<String, Object>() : (Map<String, Object>) o;
    }

    private File file(String path) {
        File f = new File(path);
        return f.exists() ? f : new File(dir, path);
    }

    private static Object json(File file) throws Exception {
        try (Reader r = new FileReader(file)) {
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(r, Object.class);
        }
    }

    private static void print(Object result, String indent) {
        if (result instanceof List && !((List<?>) result).isEmpty()) {
            System.out.println();
            for (Object o : (List<?>) result) {
                System.out.print(indent + "- ");
                print(o, indent + "  ");
            }
        } else if (result instanceof Map && !(result instanceof Attributes) && !((Map<?, ?>) result).isEmpty()) {
            System.out.println();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) result).entrySet()) {
                System.out.print(indent + e.getKey() + ": ");
                print(e.getValue(), indent + "  ");
            }
        } else if (result instanceof Plan)
            print(describe("result", ((Plan) result).getResult(), "requests", ((Plan) result).getRequests()), indent);
        else
            System.out.println(result);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ConnectorHost <app.json> <op> [args] [<op> [args]] ...");
            System.exit(2);
        }
        ConnectorHost host = load(args[0]);
        boolean failed = false;
        for (int i = 1; i < args.length;) {
            String op = args[i++];
            int k = OPS.indexOf(op);
            if (k < 0)
                throw new IllegalArgumentException("Unknown operation: " + op);
            int n = ARITY[k][0];
            while (n < ARITY[k][1] && i + n < args.length && !OPS.contains(args[i + n]))
                n++;
            String[] opArgs = Arrays.copyOfRange(args, i, Math.min(i + n, args.length));
            i += n;
            if (opArgs.length < ARITY[k][0]) {
                System.err.println("usage: " + op + " takes " + ARITY[k][0] + (ARITY[k][1] > ARITY[k][0] ? " to " + ARITY[k][1] : "")
                    + " argument(s), given " + opArgs.length);
                System.exit(2);
            }
            System.out.println("> " + op + " " + String.join(" ", opArgs));
            try {
                Object result = host.run(op, opArgs);
                if (result instanceof List)
                    System.out.print(((List<?>) result).size() + " result(s):");
                print(result, "");
                if (op.equals("provision") && host.plan != null)
                    for (AbstractRequest r : host.plan.getAllRequests())
                        for (AttributeRequest ar : r.getAttributeRequests())
                            if (ar.getResult() != null)
                                System.out.println("  " + r.getNativeIdentity() + " " + ar.getName() + " " + ar.getOp() + " "
                                    + ar.getValue() + " -> " + ar.getResult());
            } catch (Exception e) {
                failed = true;
                Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("failed: " + t);
            }
        }
        System.exit(failed ? 1 : 0);
    }
}
