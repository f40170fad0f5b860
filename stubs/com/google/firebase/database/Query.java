// Stand-in for Firebase Realtime Database's Query (com.google.firebase.database): ordered and filtered
// reads of a node's children in the local tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Children are ordered by the value of one of their children (orderByChild) or, by default, by
 * key, in Firebase's order: missing, false, true, numbers, strings, objects; ties by key. startAt
 * and equalTo keep the children whose ordering value is at least, or equal to, the given value;
 * limitToLast then keeps the last ones. A query never changes; each call returns a new one.
 */
public class Query {
    private static final int NO_LIMIT = -1;

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final Object startAt;
    private final Object equalTo;
    private final int limitToLast;
    private final boolean filtered;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, null, null, null, NO_LIMIT, false);
    }

    private Query(FirebaseDatabase database, List<String> path, String orderByChild, Object startAt,
                  Object equalTo, int limitToLast, boolean filtered) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.startAt = startAt;
        this.equalTo = equalTo;
        this.limitToLast = limitToLast;
        this.filtered = filtered;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, childPath, startAt, equalTo, limitToLast, true);
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, orderByChild, startAt, value, limitToLast, true);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderByChild, FirebaseDatabase.normalize(value), equalTo, limitToLast, true);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, orderByChild, startAt, equalTo, limit, true);
    }

    /**
     * Reads the data once; the listener is called on the main thread with the data as it is then.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(read()));
    }

    private DataSnapshot read() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object node = database.copyOfNode(path);
        if (!filtered) {
            return new DataSnapshot(key, node);
        }
        if (!(node instanceof Map)) {
            return new DataSnapshot(key, null);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> children = (Map<String, Object>) node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(children.entrySet());
        Collections.sort(entries, (a, b) -> {
            int byValue = compareValues(orderingValue(a), orderingValue(b));
            return byValue != 0 ? byValue : compareKeys(a.getKey(), b.getKey());
        });
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> entry : entries) {
            Object value = orderingValue(entry);
            if (startAt != null && compareValues(value, startAt) < 0) {
                continue;
            }
            if (equalTo != null && compareValues(value, equalTo) != 0) {
                continue;
            }
            kept.add(entry);
        }
        if (limitToLast != NO_LIMIT && kept.size() > limitToLast) {
            kept = kept.subList(kept.size() - limitToLast, kept.size());
        }
        if (kept.isEmpty()) {
            return new DataSnapshot(key, null);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : kept) {
            result.put(entry.getKey(), entry.getValue());
        }
        return new DataSnapshot(key, result, true);
    }

    private Object orderingValue(Map.Entry<String, Object> entry) {
        if (orderByChild == null) {
            return entry.getKey();
        }
        Object value = entry.getValue();
        for (String segment : FirebaseDatabase.splitPath(orderByChild)) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (rankA == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (rankA == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    /**
     * Keys that are 32-bit integers come first, in numeric order, then the others as strings.
     */
    static int compareKeys(String a, String b) {
        Integer intA = asInt(a);
        Integer intB = asInt(b);
        if (intA != null && intB != null) {
            return Integer.compare(intA, intB);
        }
        if (intA != null) {
            return -1;
        }
        if (intB != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    static Integer asInt(String key) {
        try {
            Integer value = Integer.valueOf(key);
            return value.toString().equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
