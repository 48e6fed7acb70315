/*
 * Stand-in for the PeopleSoft application server behind the client library: an in-memory store of
 * component interfaces, seeded from the JSON file that the system property standin.seed names and
 * rebuilt whenever that file or standin.generation changes; what the sessions save is seen by later
 * sessions of the same run. Seed format:
 *   "server"          "host:port" the sessions must connect to
 *   "domainPassword"  optional domain connection password (then only connectS logs on)
 *   "logon"           {"ci", "user", "password", "locked"}: the component interface and fields that
 *                     hold the user profiles a session logs on with
 *   "idTypes"         ID type -> [attribute names]: setting the "IDType" of a row to another value
 *                     replaces the rows of its "Attributes" collection by one row per attribute name of
 *                     that ID type (in "AttributeName")
 *   "componentInterfaces"  name -> {"getKeys", "findKeys", "createKeys", "ids" (the fields getIds
 *                     joins), "methods" (user methods: SetPassword, getIds), "searchLimit" (rows a
 *                     find returns at most, default 300), "properties" (name -> type code, or
 *                     name -> {nested properties} for a collection), "records" (a record with
 *                     "repeat": n stands for n records whose first get key gets the suffix 001..n)}
 *                     or {"deletes": name}: a component interface whose get + save removes a record.
 * Every collection of a component has at least one row, a blank one when it has no data; blank rows
 * are not saved.
 */
package psft.pt8.joa;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Store {

    private static Store current;
    private static String currentKey;

    private final String server;
    private final String domainPassword;
    private final Map<String, String> logon;
    private final Map<String, Definition> cis = new HashMap<>();

    static synchronized Store get() {
        String seed = System.getProperty("standin.seed");
        if (seed == null) {
            throw new JOAException("No PeopleSoft stand-in data: the system property standin.seed is not set");
        }
        String key = seed + "#" + System.getProperty("standin.generation");
        if (!key.equals(currentKey)) {
            current = new Store(seed);
            currentKey = key;
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private Store(String seedFile) {
        Map<String, Object> seed;
        try (Reader reader = Files.newBufferedReader(Paths.get(seedFile))) {
            seed = new Gson().fromJson(reader, Map.class);
        } catch (IOException e) {
            throw new JOAException("Cannot read the PeopleSoft stand-in data " + seedFile + ": " + e);
        }
        server = (String) seed.get("server");
        domainPassword = (String) seed.get("domainPassword");
        logon = (Map<String, String>) seed.get("logon");
        Map<String, List<String>> idTypes = (Map<String, List<String>>) seed.getOrDefault("idTypes", Map.of());
        Map<String, Map<String, Object>> specs = (Map<String, Map<String, Object>>) seed.get("componentInterfaces");
        specs.forEach((name, spec) -> {
            if (!spec.containsKey("deletes")) {
                cis.put(name, new Definition(spec, idTypes));
            }
        });
        specs.forEach((name, spec) -> {
            if (spec.containsKey("deletes")) {
                cis.put(name, new Definition(cis.get((String) spec.get("deletes"))));
            }
        });
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> map.put(k, copy(v)));
            return (T) map;
        }
        if (value instanceof List) {
            return (T) ((List<Object>) value).stream().map(Store::copy).collect(Collectors.toList());
        }
        return value;
    }

    /** A component interface: its properties, keys, user methods and records. */
    private static final class Definition {
        final Level level;
        final List<String> getKeys, findKeys, createKeys, ids, methods;
        final int searchLimit;
        final List<Map<String, Object>> records;
        final boolean deletes;

        @SuppressWarnings("unchecked")
        Definition(Map<String, Object> spec, Map<String, List<String>> idTypes) {
            level = new Level((Map<String, Object>) spec.get("properties"), idTypes);
            getKeys = (List<String>) spec.getOrDefault("getKeys", List.of());
            findKeys = (List<String>) spec.getOrDefault("findKeys", getKeys);
            createKeys = (List<String>) spec.getOrDefault("createKeys", getKeys);
            ids = (List<String>) spec.getOrDefault("ids", getKeys);
            methods = (List<String>) spec.getOrDefault("methods", List.of());
            searchLimit = ((Number) spec.getOrDefault("searchLimit", 300)).intValue();
            records = new ArrayList<>();
            deletes = false;
            for (Map<String, Object> record : (List<Map<String, Object>>) spec.getOrDefault("records", List.of())) {
                Number repeat = (Number) record.remove("repeat");
                for (int i = 1; i <= (repeat == null ? 1 : repeat.intValue()); i++) {
                    Map<String, Object> one = new LinkedHashMap<>(record);
                    if (repeat != null) {
                        one.put(getKeys.get(0), record.get(getKeys.get(0)) + String.format("%03d", i));
                    }
                    records.add(level.normalize(one));
                }
            }
        }

        /** The delete component interface of the given one. */
        Definition(Definition target) {
            level = target.level;
            getKeys = target.getKeys;
            findKeys = target.findKeys;
            createKeys = target.createKeys;
            ids = target.ids;
            methods = List.of();
            searchLimit = target.searchLimit;
            records = target.records;
            deletes = true;
        }

        List<Map<String, Object>> sorted() {
            List<Map<String, Object>> rows = new ArrayList<>(records);
            rows.sort(Comparator.comparing(r -> getKeys.stream().map(k -> text(r.get(k))).collect(Collectors.joining("\0"))));
            return rows;
        }

        Map<String, Object> match(List<String> keys, Map<String, Object> values) {
            for (Map<String, Object> record : records) {
                if (keys.stream().allMatch(k -> text(record.get(k)).equals(text(values.get(k))))) {
                    return record;
                }
            }
            return null;
        }
    }

    /** The properties of one level: the component interface or the rows of a collection. */
    private static final class Level implements CompIntfc.PropertyInfos {
        final List<Info> infos = new ArrayList<>();
        final Map<String, List<String>> idTypes;

        @SuppressWarnings("unchecked")
        Level(Map<String, Object> spec, Map<String, List<String>> idTypes) {
            this.idTypes = idTypes;
            spec.forEach((name, type) -> infos.add(type instanceof Map
                    ? new Info(name, 9, new Level((Map<String, Object>) type, idTypes))
                    : new Info(name, ((Number) type).longValue(), null)));
        }

        private Level(List<Info> infos) {
            this.infos.addAll(infos);
            idTypes = Map.of();
        }

        Info info(String name) {
            for (Info info : infos) {
                if (info.name.equals(name)) {
                    return info;
                }
            }
            throw new JOAException("Invalid property name: " + name);
        }

        Level subset(List<String> names) {
            return new Level(names.stream().map(this::info).collect(Collectors.toList()));
        }

        /**
         * The record with every collection present, its blank rows dropped but one where no other is left,
         * and every value in the type of its property.
         */
        @SuppressWarnings("unchecked")
        Map<String, Object> normalize(Map<String, Object> raw) {
            raw.keySet().forEach(this::info);
            Map<String, Object> record = new LinkedHashMap<>();
            for (Info info : infos) {
                Object value = raw.get(info.name);
                if (info.children != null) {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    if (value != null) {
                        ((List<Map<String, Object>>) value).forEach(row -> rows.add(info.children.normalize(row)));
                    }
                    rows.removeIf(info.children::blank);
                    if (rows.isEmpty()) {
                        rows.add(info.children.normalize(new HashMap<>()));
                    }
                    record.put(info.name, rows);
                } else if (value != null) {
                    record.put(info.name, info.convert(value));
                }
            }
            return record;
        }

        /** Whether a normalized row holds no data: every value blank, every collection of blank rows only. */
        @SuppressWarnings("unchecked")
        boolean blank(Map<String, Object> row) {
            return infos.stream().allMatch(info -> info.children != null
                    ? ((List<Map<String, Object>>) row.get(info.name)).stream().allMatch(info.children::blank)
                    : row.get(info.name) == null || row.get(info.name).equals(info.convert(null)));
        }

        @Override
        public long getCount() {
            return infos.size();
        }

        @Override
        public CompIntfc.PropertyInfo item(long index) {
            return index >= 0 && index < infos.size() ? infos.get((int) index) : null;
        }
    }

    private static final class Info implements CompIntfc.PropertyInfo {
        final String name;
        final long type;
        final Level children;

        Info(String name, long type, Level children) {
            this.name = name;
            this.type = type;
            this.children = children;
        }

        boolean isNumber() {
            return type == 2 || type == 3;
        }

        Object convert(Object value) {
            if (!isNumber()) {
                return text(value);
            }
            if (value == null || "".equals(value)) {
                return 0L;
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? 1L : 0L;
            }
            try {
                BigDecimal number = new BigDecimal(value.toString()).stripTrailingZeros();
                return number.scale() <= 0 ? (Object) number.longValueExact() : number;
            } catch (NumberFormatException | ArithmeticException e) {
                throw new JOAException("Invalid value '" + value + "' for the number property " + name);
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getType() {
            return type;
        }

        @Override
        public boolean isCollection() {
            return children != null;
        }

        @Override
        public CompIntfc.PropertyInfos getPropertyInfoCollection() {
            return children;
        }
    }

    /** A row handle: it reaches its row through the component loaded at the time of each call. */
    private static class RowImpl implements CompIntfc.Row {
        final Supplier<Map<String, Object>> data;
        final Level level;

        RowImpl(Supplier<Map<String, Object>> data, Level level) {
            this.data = data;
            this.level = level;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object getPropertyByName(String name) {
            Info info = level.info(name);
            Object value = data.get().get(name);
            if (info.children != null) {
                return new RowsImpl(() -> (List<Map<String, Object>>) data.get().get(name), info.children);
            }
            return value != null ? value : info.convert(null);
        }

        @Override
        public void setPropertyByName(String name, Object value) {
            Info info = level.info(name);
            if (info.children != null) {
                throw new JOAException("The collection property " + name + " cannot be set");
            }
            Map<String, Object> row = data.get();
            Object old = row.put(name, info.convert(value));
            if (name.equals("IDType") && !row.get(name).equals(old)) {
                row.put("Attributes", level.idTypes.getOrDefault(row.get(name), List.of()).stream()
                        .map(attribute -> Map.<String, Object>of("AttributeName", attribute)).collect(Collectors.toList()));
                row.putAll(level.normalize(row));
            }
        }

        @Override
        public CompIntfc.PropertyInfos getPropertyInfoCollection() {
            return level;
        }
    }

    private static final class RowsImpl implements CompIntfc.Rows {
        final Supplier<List<Map<String, Object>>> rows;
        final Level level;

        RowsImpl(Supplier<List<Map<String, Object>>> rows, Level level) {
            this.rows = rows;
            this.level = level;
        }

        @Override
        public long getCount() {
            return rows.get().size();
        }

        private CompIntfc.Row row(int index) {
            return new RowImpl(() -> {
                List<Map<String, Object>> current = rows.get();
                if (index >= current.size()) {
                    throw new JOAException("The row " + index + " does not exist");
                }
                return current.get(index);
            }, level);
        }

        @Override
        public CompIntfc.Row item(long index) {
            return index >= 0 && index < getCount() ? row((int) index) : null;
        }

        @Override
        public CompIntfc.Row insertItem(long index) {
            int at = (int) Math.max(0, Math.min(index, getCount()));
            rows.get().add(at, level.normalize(new HashMap<>()));
            return row(at);
        }

        @Override
        public boolean deleteItem(long index) {
            if (index < 0 || index >= getCount()) {
                return false;
            }
            rows.get().remove((int) index);
            return true;
        }
    }

    private static final class MessageImpl implements Session.Message {
        final long set, number;
        final String text;

        MessageImpl(long set, long number, String text) {
            this.set = set;
            this.number = number;
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public long getMessageSetNumber() {
            return set;
        }

        @Override
        public long getMessageNumber() {
            return number;
        }
    }

    private static final class MessagesImpl implements Session.Messages {
        final List<MessageImpl> messages;

        MessagesImpl(List<MessageImpl> messages) {
            this.messages = new ArrayList<>(messages);
        }

        @Override
        public long getCount() {
            return messages.size();
        }

        @Override
        public Session.Message item(long index) {
            return messages.get((int) index);
        }
    }

    /** A session; its pending messages are those of its last call. */
    static final class SessionImpl implements Session {
        private final Store store = Store.get();
        private final List<MessageImpl> messages = new ArrayList<>();
        private boolean connected;

        void check() {
            if (!connected) {
                throw new JOAException("Invalid Session: not connected");
            }
        }

        /** Starts a call: the session must be connected; the messages of the previous call go. */
        void begin() {
            check();
            messages.clear();
        }

        boolean post(long set, long number, String text) {
            messages.add(new MessageImpl(set, number, text));
            return false;
        }

        @Override
        public boolean connect(long version, String server, String user, String password, byte[] extra) {
            return logon(server, user, password, null);
        }

        @Override
        public boolean connectS(long version, String server, String user, String password, byte[] extra,
                String domainPassword) {
            return logon(server, user, password, domainPassword);
        }

        private boolean logon(String address, String user, String password, String domainPw) {
            messages.clear();
            if (store.server != null && !store.server.equalsIgnoreCase(address)) {
                return post(1, 1, "Network Error: no application server at " + address);
            }
            if (store.domainPassword != null && !store.domainPassword.equals(domainPw)) {
                return post(1, 2, "The domain connection password is incorrect.");
            }
            Definition users = store.cis.get(store.logon.get("ci"));
            String userField = store.logon.get("user");
            Map<String, Object> profile = users.match(List.of(userField), Collections.singletonMap(userField, user));
            if (profile == null || !text(profile.get(store.logon.get("password"))).equals(password)) {
                return post(1, 3, "Invalid user ID or password for signon.");
            }
            if ("1".equals(text(profile.get(store.logon.get("locked"))))) {
                return post(1, 5, "The user ID " + user + " is locked.");
            }
            connected = true;
            return true;
        }

        @Override
        public Object getCompIntfc(String name) {
            begin();
            Definition definition = store.cis.get(name);
            if (definition == null) {
                post(91, 2, "The component interface " + name + " does not exist.");
                return null;
            }
            CIImpl ci = new CIImpl(this, definition);
            List<Class<?>> types = new ArrayList<>(List.of(CompIntfc.class));
            if (definition.methods.contains("SetPassword")) {
                types.add(CompIntfc.SetPasswordMethod.class);
            }
            if (definition.methods.contains("getIds")) {
                types.add(CompIntfc.GetIdsMethod.class);
            }
            return Proxy.newProxyInstance(Store.class.getClassLoader(), types.toArray(new Class<?>[0]), (p, m, args) -> {
                try {
                    return m.invoke(ci, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
        }

        @Override
        public boolean getErrorPending() {
            return !messages.isEmpty();
        }

        /**
         * Warnings are never reported in this stub, unlike PeopleSoft, where WarningPending is
         * true when the last call left a warning. Every message posted here counts as an error
         * instead.
         */
        @Override
        public boolean getWarningPending() {
            return false;
        }

        @Override
        public Session.Messages getPSMessages() {
            return new MessagesImpl(messages);
        }

        @Override
        public boolean disconnect() {
            connected = false;
            messages.clear();
            return true;
        }
    }

    /** A component interface of a session: keys set before get/create/find, then the loaded component. */
    private static final class CIImpl implements CompIntfc, CompIntfc.SetPasswordMethod, CompIntfc.GetIdsMethod {
        private final SessionImpl session;
        private final Definition definition;
        private final Map<String, Object> keys = new HashMap<>();
        private Map<String, Object> buffer;
        private Map<String, Object> stored;

        CIImpl(SessionImpl session, Definition definition) {
            this.session = session;
            this.definition = definition;
        }

        /** The loaded component as a row, or null before get/create. */
        private CompIntfc.Row row() {
            session.check();
            return buffer != null ? new RowImpl(this::loaded, definition.level) : null;
        }

        private Map<String, Object> loaded() {
            session.check();
            if (buffer == null) {
                throw new JOAException("No component is loaded");
            }
            return buffer;
        }

        @Override
        public boolean get() {
            session.begin();
            Map<String, Object> record = definition.match(definition.getKeys, keys);
            if (record == null) {
                return session.post(91, 50, "No rows exist for the specified keys " + keys + ".");
            }
            stored = record;
            buffer = copy(record);
            return true;
        }

        @Override
        public boolean create() {
            session.begin();
            for (String key : definition.createKeys) {
                if (text(keys.get(key)).isEmpty()) {
                    return session.post(91, 30, "The create key " + key + " is required.");
                }
            }
            if (definition.match(definition.createKeys, keys) != null) {
                return session.post(91, 49, "A component with the keys " + keys + " already exists.");
            }
            buffer = definition.level.normalize(new HashMap<>(keys));
            stored = null;
            return true;
        }

        @Override
        public boolean save() {
            session.begin();
            if (buffer == null) {
                return session.post(91, 31, "No component is loaded.");
            }
            if (definition.deletes) {
                definition.records.remove(stored);
                buffer = stored = null;
                return true;
            }
            Object confirm = buffer.remove("ConfirmPassword");
            if (!text(confirm).isEmpty() && !confirm.equals(buffer.get("Password"))) {
                return session.post(91, 40, "The password and the confirmation password do not match.");
            }
            if (stored == null) {
                stored = new LinkedHashMap<>();
                definition.records.add(stored);
            }
            stored.clear();
            stored.putAll(definition.level.normalize(buffer));
            return true;
        }

        @Override
        public boolean cancel() {
            session.messages.clear();
            buffer = stored = null;
            keys.clear();
            return true;
        }

        @Override
        public CompIntfc.Rows find() {
            session.begin();
            List<Pattern> patterns = new ArrayList<>();
            for (String key : definition.findKeys) {
                String value = text(keys.get(key));
                patterns.add(Pattern.compile("(?is)" + Pattern.quote(value).replace("%", "\\E.*\\Q") + ".*"));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> record : definition.sorted()) {
                boolean matches = true;
                for (int i = 0; i < patterns.size(); i++) {
                    matches &= patterns.get(i).matcher(text(record.get(definition.findKeys.get(i)))).matches();
                }
                if (matches && rows.size() < definition.searchLimit) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    definition.getKeys.forEach(k -> row.put(k, record.get(k)));
                    definition.findKeys.forEach(k -> row.put(k, record.get(k)));
                    rows.add(definition.level.normalize(row));
                }
            }
            return new RowsImpl(() -> rows, definition.level);
        }

        @Override
        public Object getPropertyByName(String name) {
            CompIntfc.Row row = row();
            if (row != null) {
                return row.getPropertyByName(name);
            }
            Info info = definition.level.info(name);
            return keys.containsKey(name) ? keys.get(name) : info.convert(null);
        }

        @Override
        public void setPropertyByName(String name, Object value) {
            CompIntfc.Row row = row();
            if (row != null) {
                row.setPropertyByName(name, value);
            } else {
                keys.put(name, definition.level.info(name).convert(value));
            }
        }

        @Override
        public CompIntfc.PropertyInfos getPropertyInfoCollection() {
            return definition.level;
        }

        @Override
        public CompIntfc.PropertyInfos getGetKeyInfoCollection() {
            return definition.level.subset(definition.getKeys);
        }

        @Override
        public CompIntfc.PropertyInfos getFindKeyInfoCollection() {
            return definition.level.subset(definition.findKeys);
        }

        @Override
        public CompIntfc.PropertyInfos getCreateKeyInfoCollection() {
            return definition.level.subset(definition.createKeys);
        }

        /**
         * This and the next two setters ignore the mode in this stub and only check that the
         * session is connected. In PeopleSoft, these settings change how the component interface
         * runs its edits and which history rows a get loads.
         */
        @Override
        public void setInteractiveMode(boolean mode) {
            row();
        }

        @Override
        public void setGetHistoryItems(boolean mode) {
            row();
        }

        @Override
        public void setEditHistoryItems(boolean mode) {
            row();
        }

        @Override
        public boolean SetPassword(String password) {
            session.begin();
            if (buffer == null) {
                return session.post(91, 31, "No component is loaded.");
            }
            buffer.put(session.store.logon.get("password"), password);
            return true;
        }

        @Override
        public String getIds(String delimiter) {
            session.begin();
            return definition.sorted().stream()
                    .map(r -> definition.ids.stream().map(k -> text(r.get(k))).collect(Collectors.joining(delimiter)))
                    .collect(Collectors.joining(delimiter + delimiter));
        }
    }
}
