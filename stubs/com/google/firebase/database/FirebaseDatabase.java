// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one in-memory
// tree, seeded from firebase-database-seed.json on the class path.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The tree holds nodes (maps of child key to data) and values: Boolean, Long for whole numbers,
 * Double, String. As in Firebase, a node without children does not exist. Reads get a copy, so a
 * snapshot never changes afterwards.
 *
 * <p>Test hooks: {@link #setValueForTest(String, Object)} replaces the data at a path and
 * {@link #resetForTest()} goes back to the seed.
 */
public class FirebaseDatabase {
    static final String SEED_RESOURCE = "firebase-database-seed.json";

    private static FirebaseDatabase instance;

    private Map<String, Object> root;

    private FirebaseDatabase() {
        root = loadSeed();
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /**
     * The location at a path from the root ("a" or "a/b").
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, splitPath(path));
    }

    /**
     * Test hook: replaces the data at a path ("maintenance/status", "notice/n1", …) with the value,
     * which may be a Boolean, a number, a String, a Map of such values, or null to remove it.
     * Later reads see the new data.
     */
    public synchronized void setValueForTest(String path, Object value) {
        List<String> segments = splitPath(path);
        Object data = normalize(value);
        if (segments.isEmpty()) {
            root = data instanceof Map ? castNode(data) : new HashMap<>();
            return;
        }
        List<Map<String, Object>> nodes = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < segments.size() - 1; i++) {
            nodes.add(node);
            Object next = node.get(segments.get(i));
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                node.put(segments.get(i), next);
            }
            node = castNode(next);
        }
        nodes.add(node);
        String last = segments.get(segments.size() - 1);
        if (data == null) {
            node.remove(last);
        } else {
            node.put(last, data);
        }
        // Nodes left without children disappear, as in Firebase.
        for (int i = nodes.size() - 1; i > 0; i--) {
            if (nodes.get(i).isEmpty()) {
                nodes.get(i - 1).remove(segments.get(i - 1));
            }
        }
    }

    /**
     * Test hook: puts the tree back to the seed file's content.
     */
    public synchronized void resetForTest() {
        root = loadSeed();
    }

    synchronized Object copyOfNode(List<String> path) {
        Object node = root;
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return copy(node);
    }

    private static Object copy(Object data) {
        if (!(data instanceof Map)) {
            return data;
        }
        Map<String, Object> node = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
            node.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return node;
    }

    static List<String> splitPath(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /**
     * Turns a value into the tree's form: whole numbers become Long, other numbers Double, maps
     * nodes (empty ones and null children dropped), lists nodes keyed by index.
     */
    static Object normalize(Object value) {
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && Math.abs(number) <= Long.MAX_VALUE) {
                return (long) number;
            }
            return number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            Map<String, Object> node = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                node.put(String.valueOf(i), list.get(i));
            }
            return normalize(node);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castNode(Object node) {
        return (Map<String, Object>) node;
    }

    private static Map<String, Object> loadSeed() {
        try (InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " is not on the class path");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            Object seed = normalize(fromJson(new JSONTokener(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).nextValue()));
            return seed instanceof Map ? castNode(seed) : new HashMap<>();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + SEED_RESOURCE, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
