// Stands in for the Firebase Realtime Database server and client: one tree of values in memory,
// shared by the whole process.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    // A node is a map of child key to node, or a plain value. Key "" holds the root node.
    private final Map<String, Object> tree = new TreeMap<>();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    // Paths are kept as "/a/b"; the root is "".
    static String normalise(String path) {
        return String.join("/", keys(path));
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        keys.add("");
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    DataSnapshot snapshot(String path) {
        Object node = tree;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(copy(node));
    }

    @SuppressWarnings("unchecked")
    void setValue(String path, Object value) {
        List<String> keys = keys(path);
        Map<String, Object> node = tree;
        for (String key : keys.subList(0, keys.size() - 1)) {
            if (!(node.get(key) instanceof Map)) {
                node.put(key, new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(key);
        }
        node.put(keys.get(keys.size() - 1), toNode(value));
        // Every listener whose value changed (at, above or below the path) gets a fresh snapshot.
        for (Map.Entry<String, ValueEventListener> listener : new ArrayList<>(listeners)) {
            String at = listener.getKey();
            if (path.equals(at) || path.startsWith(at + "/") || at.startsWith(path + "/")) {
                // Listeners run at once, inside setValue on the caller's thread; Firebase calls
                // them later on the main thread.
                listener.getValue().onDataChange(snapshot(at));
            }
        }
    }

    void addValueEventListener(String path, ValueEventListener listener) {
        listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        listener.onDataChange(snapshot(path));
    }

    // A record is stored as a map of its field names to their values; null fields are left out.
    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // A record with only null fields stays an empty map here; in Firebase it reads back as
        // null.
        Map<String, Object> node = new TreeMap<>();
        try {
            for (Field field : value.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (field.get(value) != null) {
                        node.put(field.getName(), toNode(field.get(value)));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return node;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) child.getKey(), copy(child.getValue()));
        }
        return copy;
    }
}
