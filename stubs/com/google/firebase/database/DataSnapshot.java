// Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase.database): a copy of the
// data at a location or the result of a query.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values are Boolean, Long (whole numbers), Double, String, or a node: getValue() returns a node
 * as a HashMap of its children, or as an ArrayList when its keys are the indexes 0..n (with gaps
 * of less than half). getValue(Class) fills the public fields of a new object from the node's
 * children.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;
    private final boolean childrenInOrder;

    DataSnapshot(String key, Object value) {
        this(key, value, false);
    }

    /**
     * @param childrenInOrder whether a node's children are already in the order getChildren gives;
     *                        otherwise they are given in key order
     */
    DataSnapshot(String key, Object value, boolean childrenInOrder) {
        this.key = key;
        this.value = value;
        this.childrenInOrder = childrenInOrder;
    }

    /**
     * The last part of this data's location; null for the root.
     */
    public String getKey() {
        return key;
    }

    /**
     * The data at a relative path ("a" or "a/b") below this one; its value is null when nothing is
     * there.
     */
    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String segment : FirebaseDatabase.splitPath(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            childKey = segment;
        }
        return new DataSnapshot(childKey, node);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (!(value instanceof Map)) {
            return children;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> node = (Map<String, Object>) value;
        List<String> keys = new ArrayList<>(node.keySet());
        if (!childrenInOrder) {
            Collections.sort(keys, Query::compareKeys);
        }
        for (String childKey : keys) {
            children.add(new DataSnapshot(childKey, node.get(childKey)));
        }
        return children;
    }

    public Object getValue() {
        return toPlain(value);
    }

    private static Object toPlain(Object data) {
        if (!(data instanceof Map)) {
            return data;
        }
        Map<?, ?> node = (Map<?, ?>) data;
        int maxIndex = -1;
        boolean indexes = true;
        for (Object childKey : node.keySet()) {
            Integer index = Query.asInt((String) childKey);
            if (index == null || index < 0) {
                indexes = false;
                break;
            }
            maxIndex = Math.max(maxIndex, index);
        }
        if (indexes && maxIndex < 2 * node.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(maxIndex + 1, null));
            for (Map.Entry<?, ?> entry : node.entrySet()) {
                list.set(Integer.parseInt((String) entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : node.entrySet()) {
            map.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    public <T> T getValue(Class<T> valueType) {
        @SuppressWarnings("unchecked")
        T converted = (T) convert(value, valueType);
        return converted;
    }

    private static Object convert(Object data, Class<?> type) {
        if (data == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) data).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) data).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) data).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) data).floatValue();
        }
        if (type == short.class || type == Short.class) {
            return ((Number) data).shortValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            return (Boolean) data;
        }
        if (type == String.class) {
            return (String) data;
        }
        if (!(data instanceof Map) || type.isAssignableFrom(HashMap.class) || type.isAssignableFrom(ArrayList.class)) {
            return type.cast(toPlain(data));
        }
        return toBean((Map<?, ?>) data, type);
    }

    private static Object toBean(Map<?, ?> node, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !node.containsKey(field.getName())) {
                    continue;
                }
                field.set(bean, convert(node.get(field.getName()), field.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map a node to " + type.getName(), e);
        }
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
