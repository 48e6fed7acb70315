// Stand-in for an AR System server: the forms and their entries, held in memory. It is built from
// the seed file named by the system property standin.seed and rebuilt whenever the pair
// (standin.seed, standin.generation) changes, so every session of one run shares one state.
// Seed (JSON): {"forms": {"<form>": {"prefix": "PPL", "entries": [{"<field id>": "<value>", ...}]}}}
// Field 1 is the entry id: the prefix and a zero-padded number, 15 characters in all; new entries
// take the next number. A value that is empty or NULL is not stored (the field is unset).
package com.bmc.arsys.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * get hands all callers the same instance while the seed key stays, and the row operations
 * synchronize on it. Rows sit in a sorted map keyed by field 1, so lists come back in id order;
 * the filtered list stores the full match count in nMatches before paging, treats a max of zero or
 * less as no limit and clamps first into range. create scans ids with the form's prefix for the
 * highest number: with PPL and PPL000000000007 present, the new id is PPL000000000008. Writes
 * never change field 1, the id list skips ids it lacks, and login lets the first row with that
 * login name decide, User before CTM:People.
 */
final class InMemoryARServer {
    private static InMemoryARServer current;
    private static String currentKey;

    private final Map<String, String> prefixes = new HashMap<>();
    private final Map<String, TreeMap<String, Map<Integer, String>>> forms = new HashMap<>();

    static synchronized InMemoryARServer get() {
        String seed = System.getProperty("standin.seed");
        String key = seed + "#" + System.getProperty("standin.generation");
        if (current == null || !key.equals(currentKey)) {
            current = new InMemoryARServer(seed);
            currentKey = key;
        }
        return current;
    }

    private InMemoryARServer(String seed) {
        if (seed == null) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(Path.of(seed))).getAsJsonObject();
            for (Map.Entry<String, JsonElement> form : root.getAsJsonObject("forms").entrySet()) {
                JsonObject def = form.getValue().getAsJsonObject();
                prefixes.put(form.getKey(), def.has("prefix") ? def.get("prefix").getAsString() : "");
                TreeMap<String, Map<Integer, String>> rows = new TreeMap<>();
                forms.put(form.getKey(), rows);
                for (JsonElement e : def.getAsJsonArray("entries")) {
                    Map<Integer, String> row = new HashMap<>();
                    for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                        row.put(Integer.valueOf(f.getKey()), f.getValue().getAsString());
                    }
                    rows.put(row.get(1), row);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private TreeMap<String, Map<Integer, String>> form(String name) throws ARException {
        TreeMap<String, Map<Integer, String>> rows = forms.get(name);
        if (rows == null) {
            throw new ARException(303, "Form does not exist on server : " + name);
        }
        return rows;
    }

    private Map<Integer, String> row(String form, String entryId) throws ARException {
        Map<Integer, String> row = form(form).get(entryId);
        if (row == null) {
            throw new ARException(302, "Entry does not exist in database : " + form + " " + entryId);
        }
        return row;
    }

    private static Entry project(Map<Integer, String> row, int[] fieldIds) {
        Entry entry = new Entry();
        for (Map.Entry<Integer, String> f : row.entrySet()) {
            if (fieldIds == null || java.util.Arrays.stream(fieldIds).anyMatch(id -> id == f.getKey())) {
                entry.put(f.getKey(), new Value(f.getValue()));
            }
        }
        return entry;
    }

    private static void write(Map<Integer, String> row, Entry values) {
        for (Map.Entry<Integer, Value> f : values.entrySet()) {
            String v = f.getValue() == null ? null : f.getValue().toString();
            if (f.getKey() == 1) {
                continue;
            } else if (v == null || v.isEmpty()) {
                row.remove(f.getKey());
            } else {
                row.put(f.getKey(), v);
            }
        }
    }

    synchronized List<Entry> list(String form, Predicate<Map<Integer, String>> test, int first, int max,
            int[] fieldIds, OutputInteger nMatches) throws ARException {
        List<Map<Integer, String>> hits = form(form).values().stream().filter(test).toList();
        if (nMatches != null) {
            nMatches.setValue(hits.size());
        }
        int from = Math.min(Math.max(first, 0), hits.size());
        int to = max > 0 ? Math.min(from + max, hits.size()) : hits.size();
        return new ArrayList<>(hits.subList(from, to).stream().map(r -> project(r, fieldIds)).toList());
    }

    synchronized List<Entry> list(String form, List<String> entryIds, int[] fieldIds) throws ARException {
        List<Entry> found = new ArrayList<>();
        for (String id : entryIds) {
            Map<Integer, String> row = form(form).get(id);
            if (row != null) {
                found.add(project(row, fieldIds));
            }
        }
        return found;
    }

    synchronized Entry get(String form, String entryId, int[] fieldIds) throws ARException {
        return project(row(form, entryId), fieldIds);
    }

    synchronized void set(String form, String entryId, Entry values) throws ARException {
        write(row(form, entryId), values);
    }

    synchronized String create(String form, Entry values) throws ARException {
        TreeMap<String, Map<Integer, String>> rows = form(form);
        String prefix = prefixes.get(form);
        long next = 1;
        for (String id : rows.keySet()) {
            if (id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+")) {
                next = Math.max(next, Long.parseLong(id.substring(prefix.length())) + 1);
            }
        }
        String number = Long.toString(next);
        String id = prefix + "0".repeat(Math.max(0, 15 - prefix.length() - number.length())) + number;
        Map<Integer, String> row = new HashMap<>();
        write(row, values);
        row.put(1, id);
        rows.put(id, row);
        return id;
    }

    synchronized void delete(String form, String entryId) throws ARException {
        row(form, entryId);
        form(form).remove(entryId);
    }

    /**
     * Checks a login against the User form (101 login, 102 password), then the people form
     * CTM:People (4 login, 1000005507 password). Returns the warnings of the login: an unknown user
     * is let in as a guest with warning 59; a wrong password is refused with error 623.
     */
    synchronized List<StatusInfo> login(String user, String password) throws ARException {
        int[][] sources = { { 101, 102 }, { 4, 1000005507 } };
        String[] sourceForms = { "User", "CTM:People" };
        for (int s = 0; s < sources.length; s++) {
            for (Map<Integer, String> row : forms.getOrDefault(sourceForms[s], new TreeMap<>()).values()) {
                if (user != null && user.equals(row.get(sources[s][0]))) {
                    if (!String.valueOf(password).equals(String.valueOf(row.get(sources[s][1])))) {
                        throw new ARException(623, "Authentication failed : " + user);
                    }
                    return List.of();
                }
            }
        }
        return List.of(new StatusInfo(StatusInfo.AR_RETURN_WARNING, 59,
                "User is currently connected as a guest user : " + user));
    }
}
