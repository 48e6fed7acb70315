/*
 * Converts between JSON text and plain Java maps, lists, strings, booleans and narrowed numbers,
 * and reads, tests, adds or removes keys on JSON strings, using Gson for parsing and writing and
 * Jayway JsonPath for path lookups. The static methods all hand off to one shared JsonParser that
 * JsonParserBuilder builds with HTML escaping disabled. Reads go through parseJson, which decodes
 * text and narrows every number to the smallest fitting type; get then writes that structure back
 * to JSON and queries it with JsonPath under the shared conf. Writes (put, remove) parse to a map,
 * change one top-level key and serialize the whole map again.
 */
package connector.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.JsonProvider;
import com.jayway.jsonpath.spi.json.JsonSmartJsonProvider;
import com.jayway.jsonpath.spi.mapper.JsonSmartMappingProvider;
import com.jayway.jsonpath.spi.mapper.MappingProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonUtil {

    /**
     * Passed to every LoggingUtil call so entry, exit and debug records are tagged with this
     * class.
     */
    private static final Class<JsonUtil>         CLASS            = JsonUtil.class;
    /**
     * Shared parser behind every static method; it comes from the default builder, so HTML
     * characters are written literally and serializeNulls is not enabled.
     */
    private static final JsonParser              DEFAULT_INSTANCE = JsonParserBuilder.defaultJsonParser();
    /**
     * JsonPath configuration used by both get methods; assigned once in the static initializer
     * after the global defaults are registered.
     */
    private static Configuration                 conf;

    static {
        // Configuration.setDefaults is process-wide, so this json-smart provider, json-smart
        // mapper and empty option set also apply to other JsonPath users in the same JVM. With no
        // options, a missing path raises PathNotFoundException, which the get methods catch.
        Configuration.setDefaults(new Configuration.Defaults() {
            private final JsonProvider    jsonProvider    = new JsonSmartJsonProvider();
            private final MappingProvider mappingProvider = new JsonSmartMappingProvider();

            public JsonProvider jsonProvider() {
                return jsonProvider;
            }

            public Set<Option> options() {
                return EnumSet.noneOf(Option.class);
            }

            public MappingProvider mappingProvider() {
                return mappingProvider;
            }
        });

        // Taken after setDefaults so that conf carries the json-smart providers registered just
        // above.
        conf = Configuration.defaultConfiguration();
    }

    /**
     * A null argument yields null rather than the text "null".
     */
    public static String toJson(final Object first) {
        return DEFAULT_INSTANCE.toJson(first);
    }

    public static Object parseJson(final String json) {
        return DEFAULT_INSTANCE.parseJson(json);
    }

    public static Object parseJson(String json, Class<?> clazz) {
        return DEFAULT_INSTANCE.parseJson(json, clazz);
    }

    /**
     * Throws a RuntimeException when the text parses to a list or a primitive rather than an
     * object.
     */
    public static Map<String, Object> toMap(String source) {
        return DEFAULT_INSTANCE.toMap(source);
    }

    public static List<Object> toList(String jsonArraySource) {
        return DEFAULT_INSTANCE.toList(jsonArraySource);
    }

    public static Object get(String source, String key) {
        return DEFAULT_INSTANCE.get(source, key);
    }

    public static Map<String, Object> get(String source, Collection<String> keys) {
        return DEFAULT_INSTANCE.get(source, keys);
    }

    public static String getAsString(String source, String key) {
        return DEFAULT_INSTANCE.getAsString(source, key);
    }

    public static Number getAsNumber(String source, String key) {
        return DEFAULT_INSTANCE.getAsNumber(source, key);
    }

    public static List<Object> getAsList(String source, String key) {
        return DEFAULT_INSTANCE.getAsList(source, key);
    }

    public static Boolean getAsBoolean(String source, String key) {
        return DEFAULT_INSTANCE.getAsBoolean(source, key);
    }

    public static boolean containsKey(String source, String key) {
        return DEFAULT_INSTANCE.containsKey(source, key);
    }

    public static boolean isEmpty(String source, String key) {
        return DEFAULT_INSTANCE.isEmpty(source, key);
    }

    public static int length(String source) {
        return DEFAULT_INSTANCE.length(source);
    }

    public static String remove(String target, String key) {
        return DEFAULT_INSTANCE.remove(target, key);
    }

    public static String put(String target, String key, Object value) {
        return DEFAULT_INSTANCE.put(target, key, value);
    }

    /**
     * Gate for the key-based methods: when either argument is empty by Util.isEmpty, callers skip
     * parsing and return their default (null, false, true for isEmpty, or the unchanged target).
     */
    private static boolean inputValid(String source, String key) {
        LoggingUtil.entering(CLASS, "validateInput", new Object[] { source, key });

        boolean valid = true;
        if (Util.isEmpty(source) || Util.isEmpty(key)) {
            valid = false;
        }

        LoggingUtil.exiting(CLASS, "validateInput", new Object[] { source, key }, valid);

        return valid;
    }

    /**
     * Wraps one Gson instance, which is only assigned through setGson; JsonParserBuilder.create is
     * the path that sets it, and every method that serializes depends on it being set.
     */
    public static class JsonParser {

        private Gson gson;

        private void setGson(Gson gson) {
            this.gson = gson;
        }

        public String toJson(final Object first) {
            LoggingUtil.entering(CLASS, "toJson", new Object[] { first });
            String returnValue = null;
            if (null != first) {
                returnValue = gson.toJson(first);
            }
            LoggingUtil.exiting(CLASS, "toJson", new Object[] { first }, returnValue);

            return returnValue;
        }

        /**
         * Empty input returns null; text that Gson cannot parse is returned unchanged as a String,
         * so callers that cast the result must expect a String. Objects and arrays are decoded by
         * a plain Gson into Map and List, whose numbers arrive as Double, so the process methods
         * narrow them. Example: [1, 2.5, 3000000000] gives Integer 1, Float 2.5 and Long
         * 3000000000.
         */
        public Object parseJson(final String json) {
            LoggingUtil.entering(CLASS, "parseJson", new Object[] { json });
            Object returnValue = null;
            if (!Util.isEmpty(json)) {
                try {
                    JsonElement jsonElement = parseObject(json);
                    if (jsonElement.isJsonArray()) {
                        returnValue = new Gson().fromJson(jsonElement.toString(), new TypeToken<List<Object>>() {
                        }.getType());
                        returnValue = processListValues((List<Object>) returnValue);
                    } else if (jsonElement.isJsonObject()) {
                        returnValue = new Gson().fromJson(jsonElement.toString(), new TypeToken<Map<String, Object>>() {
                        }.getType());
                        returnValue = processMapValues((Map<String, Object>) returnValue);
                    } else if (!jsonElement.isJsonNull() && jsonElement.isJsonPrimitive()) {
                        JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
                        if (primitive.isBoolean()) {
                            returnValue = primitive.getAsBoolean();
                        } else if (primitive.isString()) {
                            returnValue = primitive.getAsString();
                        } else if (primitive.isNumber()) {
                            returnValue = processNumberValue(primitive.getAsNumber());
                        }
                    }
                } catch (JsonParseException jpe) {
                    LoggingUtil.debug(CLASS, "Error while parsing JSON.", null);
                    returnValue = json;
                }
            }
            LoggingUtil.exiting(CLASS, "parseJson", new Object[] { json }, returnValue);

            return returnValue;
        }

        /**
         * With a target class the configured Gson decodes directly and no number narrowing
         * happens; a null class falls back to the generic parse.
         */
        public Object parseJson(String json, Class<?> clazz) {
            return null == clazz ? parseJson(json) : gson.fromJson(json, clazz);
        }

        /**
         * Empty input gives null without error; an array, a primitive or unparseable text makes
         * the cast fail, and that failure is rethrown as a RuntimeException.
         */
        public Map<String, Object> toMap(String source) {
            LoggingUtil.entering(CLASS, "toMap", new Object[] { source });

            Map<String, Object> returnValue = null;
            try {
                returnValue = (Map<String, Object>) parseJson(source);
            } catch (Exception e) {
                throw new RuntimeException("Source JSON is not a Map. " + e.getMessage(), e);
            }

            LoggingUtil.exiting(CLASS, "toMap", new Object[] { source }, returnValue);

            return returnValue;
        }

        public List<Object> toList(String jsonArraySource) {
            LoggingUtil.entering(CLASS, "toList", new Object[] { jsonArraySource });

            List<Object> listObjects = null;
            try {
                listObjects = (List<Object>) parseJson(jsonArraySource);
            } catch (Exception e) {
                throw new RuntimeException("Unable to convert to list. " + e.getMessage(), e);
            }

            LoggingUtil.exiting(CLASS, "toList", new Object[] { jsonArraySource }, listObjects);

            return listObjects;
        }

        /**
         * Returns null when the input is invalid, the path is missing or the lookup fails; missing
         * paths are logged at debug level and other failures at warn level. Keys that are not
         * already JsonPath expressions get a "$." prefix, so "a.b" becomes "$.a.b" while "$[0]" is
         * used as is.
         */
        public Object get(String source, String key) {
            LoggingUtil.entering(CLASS, "get", new Object[] { source, key });

            Object returnValue = null;
            if (inputValid(source, key)) {
                try {
                    // The source goes through parseJson and back through Gson so JsonPath always
                    // reads JSON text produced by this parser, with numbers already narrowed.
                    DocumentContext readContext = JsonPath.using(conf).parse(gson.toJson(parseJson(source)));
                    returnValue = readContext.read(isValidJsonPathStart(key) ? key : "$." + key);
                } catch (PathNotFoundException pathNotFound) {
                    LoggingUtil.debug(CLASS, "Path ''{0}'' not found in JSON: {1}", new Object[] { key, source });
                } catch (Exception e) {
                    LoggingUtil.warn(CLASS, "Error fetching value for key ''{0}'' from JSON. Cause: {1}", new Object[] { key, e.getMessage() });
                }
            }

            LoggingUtil.exiting(CLASS, "get", new Object[] { source, key }, returnValue);

            return returnValue;
        }

        /**
         * Returns null for an empty source or key collection; otherwise the map holds only the
         * keys whose paths were found, and a repeated key simply overwrites its own entry. The
         * document is parsed once outside the loop, so a failure there propagates to the caller
         * instead of being logged per key.
         */
        public Map<String, Object> get(String source, Collection<String> keys) {
            LoggingUtil.entering(CLASS, "get", new Object[] { source, keys });

            Map<String, Object> returnMap = null;
            if (!Util.isEmpty(source) && !Util.isEmpty(keys)) {
                returnMap = new HashMap<String, Object>();

                DocumentContext readContext = JsonPath.using(conf).parse(gson.toJson(parseJson(source)));
                for (String eachKey : keys) {
                    try {
                        Object parsedObj = readContext.read(isValidJsonPathStart(eachKey) ? eachKey : "$." + eachKey);
                        // Round-tripping through toJson and parseJson turns JsonPath's result into
                        // the same Map, List and narrowed number types parseJson returns; a string
                        // "abc" becomes "\"abc\"" and then "abc" again.
                        parsedObj = toJson(parsedObj); // This is to ensure that the data is always a JSON.
                        returnMap.put(eachKey, parseJson((String) parsedObj));
                    } catch (PathNotFoundException pathNotFound) {
                        LoggingUtil.debug(CLASS, "Path ''{0}'' not found in JSON: {1}", new Object[] { eachKey, source });
                    } catch (Exception e) {
                        LoggingUtil.error(CLASS, "Unable to process JSON path ''{0}''. Error: {1}", new Object[] { eachKey, e.getMessage() });
                    }
                }
            }

            LoggingUtil.exiting(CLASS, "get", new Object[] { source, keys }, returnMap);

            return returnMap;
        }

        public String getAsString(String source, String key) {
            LoggingUtil.entering(CLASS, "getAsString", new Object[] { source, key });

            // Uses get, so any JsonPath expression or prefixed key works here; a missing path
            // reaches Util.otos as null.
            String returnValue = Util.otos(get(source, key));

            LoggingUtil.exiting(CLASS, "getAsString", new Object[] { source, key }, returnValue);

            return returnValue;
        }

        /**
         * Applies the same narrowing as processNumberValue to whatever get returns: 7.0 becomes
         * Integer 7, while 0.1 fails the float comparison and stays a Double. A missing path
         * returns null; a present value that is not a Number throws a RuntimeException.
         */
        public Number getAsNumber(String source, String key) {
            LoggingUtil.entering(CLASS, "getAsNumber", new Object[] { source, key });

            Object value = null;
            if (inputValid(source, key)) {
                value = get(source, key);
                if (null != value) {
                    if (value instanceof Number) {
                        Number number = (Number) value;
                        long longValue = number.longValue();
                        double doubleValue = number.doubleValue();

                        if (doubleValue == longValue) {
                            int intValue = number.intValue();
                            if (intValue == longValue) {
                                value = new Integer(intValue);
                            } else {
                                value = new Long(longValue);
                            }
                        } else {
                            float floatValue = number.floatValue();
                            if (floatValue == doubleValue) {
                                value = new Float(floatValue);
                            } else {
                                value = new Double(doubleValue);
                            }
                        }
                    } else {
                        throw new RuntimeException("Value associated with key '" + key + "'is not a number.");
                    }
                }
            }

            LoggingUtil.exiting(CLASS, "getAsNumber", new Object[] { source, key }, value);

            return (Number) value;
        }

        /**
         * The value found by get is turned back into text with toString and reparsed, which relies
         * on json-smart arrays printing as JSON. A scalar such as 5 reparses to an Integer, so the
         * cast fails and a RuntimeException is thrown.
         */
        public List<Object> getAsList(String source, String key) {
            LoggingUtil.entering(CLASS, "getAsList", new Object[] { source, key });

            List<Object> listObjects = null;
            if (inputValid(source, key)) {
                Object array = get(source, key);
                if (null != array) {
                    try {
                        listObjects = (List<Object>) parseJson(array.toString());
                    } catch (Exception e) {
                        throw new RuntimeException("Value associated with key '" + key + "'is not an array." + e.getMessage(), e);
                    }
                }
            }

            LoggingUtil.exiting(CLASS, "getAsList", new Object[] { source, key }, listObjects);

            return listObjects;
        }

        /**
         * Strings count as true only when they equal "true" ignoring case, so "TRUE" gives true
         * and "yes" gives false; an Integer is true only when it is 1; any other type throws. The
         * inner exception is caught by the surrounding handler and wrapped again, so its message
         * is appended to the outer one.
         */
        public Boolean getAsBoolean(String source, String key) {
            LoggingUtil.entering(CLASS, "getAsBoolean", new Object[] { source, key });

            Boolean returnValue = null;
            if (inputValid(source, key)) {
                Object value = get(source, key);
                if (null != value) {
                    try {
                        if (value instanceof String) {
                            returnValue = "true".equalsIgnoreCase((String) value);
                        } else if (value instanceof Integer) {
                            returnValue = 1 == (Integer) value;
                        } else if (value instanceof Boolean) {
                            returnValue = (Boolean) value;
                        } else {
                            throw new RuntimeException("Value associated with key '" + key + "'is not a boolean.");
                        }
                    } catch (Exception e) {
                        throw new RuntimeException("Value associated with key '" + key + "'is not a boolean. " + e.getMessage(), e);
                    }
                }
            }

            LoggingUtil.exiting(CLASS, "getAsBoolean", new Object[] { source, key }, returnValue);

            return returnValue;
        }

        /**
         * Checks only top-level keys of an object and compares the key literally, not as a path,
         * so "a.b" looks for a key spelled "a.b". An array source makes toMap throw.
         */
        public boolean containsKey(String source, String key) {
            LoggingUtil.entering(CLASS, "containsKey", new Object[] { source, key });

            boolean containsKey = false;
            if (inputValid(source, key)) {
                Map<String, Object> jsonMap = toMap(source);
                if (!Util.isEmpty(jsonMap)) {
                    containsKey = jsonMap.containsKey(key);
                }
            }

            LoggingUtil.exiting(CLASS, "containsKey", new Object[] { source, key }, containsKey);

            return containsKey;
        }

        /**
         * Starts from true, so invalid input, a missing key or a null value all count as empty.
         * Maps, collections and strings are empty by Util.isEmpty; any other present value, such
         * as a number or boolean, is not empty.
         */
        public boolean isEmpty(String source, String key) {
            LoggingUtil.entering(CLASS, "isEmpty", new Object[] { source, key });

            boolean isEmpty = true;
            if (inputValid(source, key)) {
                Map<String, Object> jsonMap = toMap(source);
                if (!Util.isEmpty(jsonMap) && (jsonMap.containsKey(key)) && (null != jsonMap.get(key))) {
                    Object value = jsonMap.get(key);
                    if (value instanceof Map) {
                        isEmpty = Util.isEmpty((Map<?, ?>) value);
                    } else if (value instanceof Collection) {
                        isEmpty = Util.isEmpty((Collection<?>) value);
                    } else if (value instanceof String) {
                        isEmpty = Util.isEmpty((String) value);
                    } else {
                        isEmpty = false;
                    }
                }
            }

            LoggingUtil.exiting(CLASS, "isEmpty", new Object[] { source, key }, isEmpty);

            return isEmpty;
        }

        /**
         * An array gives its size and an object its key count, so [1,2,3] gives 3 and {"a":1}
         * gives 1. Any other non-null result gives 1, including unparseable text, which parseJson
         * returns as a String. Empty input gives 0.
         */
        public int length(String source) {
            LoggingUtil.entering(CLASS, "length", new Object[] { source });

            int length = 0;
            try {
                Object jsonObject = parseJson(source);
                if (null != jsonObject) {
                    if (jsonObject instanceof List) {
                        length = ((List) jsonObject).size();
                    } else if (jsonObject instanceof Map) {
                        length = ((Map) jsonObject).size();
                    } else {
                        length = 1;
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }

            LoggingUtil.exiting(CLASS, "length", new Object[] { source }, length);

            return length;
        }

        /**
         * Returns the target unchanged when the input is invalid or the object is empty. Otherwise
         * the whole object is written again, so formatting changes, numbers are normalized (2.0 is
         * written as 2) and null-valued entries are dropped because serializeNulls is not enabled.
         */
        public String remove(String target, String key) {
            LoggingUtil.entering(CLASS, "remove", new Object[] { target, key });

            if (inputValid(target, key)) {
                Map<String, Object> jsonMap = toMap(target);
                if (!Util.isEmpty(jsonMap)) {
                    jsonMap.remove(key);
                    target = toJson(jsonMap);
                }
            }

            LoggingUtil.exiting(CLASS, "remove", new Object[] { target, key }, target);

            return target;
        }

        /**
         * The value is serialized by Gson as an object, so a String such as {"x":1} is stored as a
         * quoted JSON string, not as a nested object. An existing key is overwritten, and the
         * rewrite has the same number and null effects as remove.
         */
        public String put(String target, String key, Object value) {
            LoggingUtil.entering(CLASS, "put", new Object[] { target, key, value });

            if (inputValid(target, key)) {
                Map<String, Object> jsonMap = toMap(target);
                if (!Util.isEmpty(jsonMap)) {
                    jsonMap.put(key, value);
                    target = toJson(jsonMap);
                }
            }

            LoggingUtil.exiting(CLASS, "put", new Object[] { target, key, value }, target);

            return target;
        }

        /**
         * The fully qualified name is needed because the enclosing nested class is also called
         * JsonParser. Gson signals bad input with a JsonParseException subtype, which parseJson
         * catches.
         */
        private JsonElement parseObject(String json) {
            LoggingUtil.entering(CLASS, "parseObject", new Object[] { json });
            com.google.gson.JsonParser jsonParser = new com.google.gson.JsonParser();
            JsonElement returnValue = jsonParser.parse(json);
            LoggingUtil.exiting(CLASS, "parseObject", new Object[] { json }, returnValue);
            return returnValue;
        }

        /**
         * Picks the smallest exact type: a whole number becomes Integer if it fits in int, else
         * Long; a fraction becomes Float only if the float equals the double, else Double.
         * Example: 3000000000.0 equals its long, but the int cast differs, so the result is a
         * Long.
         */
        private Number processNumberValue(Number numberObj) {
            if (null != numberObj) {
                long tempLong = numberObj.longValue();
                double tempDouble = numberObj.doubleValue();

                if (tempDouble == tempLong) {
                    int tempInt = numberObj.intValue();
                    if (tempInt == tempLong) {
                        numberObj = new Integer(tempInt);
                    } else {
                        numberObj = new Long(tempLong);
                    }
                } else {
                    float tempFloat = numberObj.floatValue();
                    if (tempFloat == tempDouble) {
                        numberObj = new Float(tempFloat);
                    } else {
                        numberObj = new Double(tempDouble);
                    }
                }
            }
            return numberObj;
        }

        /**
         * Rewrites entries in place through setValue and recurses into nested lists and maps;
         * strings, booleans and nulls are left untouched, and the same map instance is returned.
         */
        private Map<String, Object> processMapValues(Map<String, Object> mapObj) {
            if (!Util.isEmpty(mapObj)) {
                mapObj.entrySet().stream().forEach(each -> {
                    if (each.getValue() instanceof List) {
                        each.setValue(processListValues((List<Object>) each.getValue()));
                    } else if (each.getValue() instanceof Map) {
                        each.setValue(processMapValues((Map) each.getValue()));
                    } else if (each.getValue() instanceof Number) {
                        each.setValue(processNumberValue((Number) each.getValue()));
                    }
                });
            }

            return mapObj;
        }

        /**
         * Builds a new list rather than setting elements in place; an empty list is returned as
         * the same instance.
         */
        private List<Object> processListValues(List<Object> listObj) {
            if (!Util.isEmpty(listObj)) {
                List<Object> newList = new ArrayList<>(listObj.size());
                for (int pos = 0; pos < listObj.size(); pos++) {
                    Object eachValue = listObj.get(pos);
                    if (eachValue instanceof List) {
                        eachValue = processListValues((List<Object>) eachValue);
                    } else if (eachValue instanceof Map) {
                        eachValue = processMapValues((Map<String, Object>) eachValue);
                    } else if (eachValue instanceof Number) {
                        eachValue = processNumberValue((Number) eachValue);
                    }
                    newList.add(eachValue);
                }
                listObj = newList;
            }
            return listObj;
        }
    }

    /**
     * Strings are returned as they are, without JSON quotes, while other objects are rendered as
     * JSON; "abc" stays abc, whereas toJson("abc") gives "\"abc\"".
     */
    public static String toStringOrJson(Object object) throws Exception {
        return null == object ? null : !(object instanceof String) ? render(object) : String.valueOf(object);
    }

    /**
     * Each builder owns its own GsonBuilder; the setters change it and return this so calls can be
     * chained before create.
     */
    public static class JsonParserBuilder {

        /**
         * The default builder is shared, so defaultJsonParser returns a new JsonParser on each
         * call, all with the same settings.
         */
        private static final JsonParserBuilder DEFAULT_JSON_BUILDER = (new JsonParserBuilder()).disableHtmlEscaping();
        private GsonBuilder                    gsonBuilder;

        public static JsonParser defaultJsonParser() {
            return DEFAULT_JSON_BUILDER.create();
        }

        public static JsonParserBuilder custom() {
            return new JsonParserBuilder();
        }

        private JsonParserBuilder() {
            gsonBuilder = new GsonBuilder();
        }

        public JsonParserBuilder serializeNulls() {
            gsonBuilder.serializeNulls();
            return this;
        }

        public JsonParserBuilder disableHtmlEscaping() {
            gsonBuilder.disableHtmlEscaping();
            return this;
        }

        /**
         * Gson is built from the settings at this moment, so later setter calls on the builder do
         * not change parsers already created.
         */
        public JsonParser create() {
            JsonParser jsonParser = new JsonParser();
            jsonParser.setGson(gsonBuilder.create());
            return jsonParser;
        }

        /**
         * The pattern is applied to this parser's Gson, which toJson and parseJson with a class
         * use.
         */
        public JsonParserBuilder setDateFormat(String pattern) {
            gsonBuilder.setDateFormat(pattern);
            return this;
        }

    }

    /**
     * Decides whether get must add the "$." prefix; for example "items[0]" is not a path start and
     * becomes "$.items[0]", while "$", "$.x", "$[0]" and "[0]" are used as given.
     */
    private static boolean isValidJsonPathStart(String key) {
        return key.equals("$") || key.startsWith("$.") || key.startsWith("$[") || key.startsWith("[");
    }

    /**
     * Use JsonUtil.toJson(Object) instead.
     */
    @Deprecated
    public static String render(Object o) throws Exception {
        return DEFAULT_INSTANCE.toJson(o);
    }

    /**
     * Use JsonUtil.parseJson(String) instead.
     */
    @Deprecated
    public static Object parse(String json) throws Exception {
        return DEFAULT_INSTANCE.parseJson(json);
    }

}
