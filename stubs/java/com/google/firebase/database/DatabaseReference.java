// Stand-in for Firebase's DatabaseReference (the real one needs Google's servers): a path in the
// in-memory tree of FirebaseDatabase. A Map value becomes a subtree; getValue reads a node back.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final Map<String, Object> root;
    private final String path;

    DatabaseReference(Map<String, Object> root, String path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(root, (path + "/" + childPath).replaceAll("^/+|/+$", "").replaceAll("/+", "/"));
    }

    public Task<Void> setValue(Object value) {
        synchronized (root) {
            String[] keys = path.split("/");
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.get(keys[i]) instanceof Map)) {
                    node.put(keys[i], new HashMap<String, Object>());
                }
                node = (Map<String, Object>) node.get(keys[i]);
            }
            if (value == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], copy(value));
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Each key is written in turn through its own setValue, so a reader may see some paths updated
     * before others, unlike Firebase, which applies all paths of one update atomically.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Firebase's DatabaseReference has no getValue; there data is read back through a
     * DataSnapshot.
     */
    public Object getValue() {
        synchronized (root) {
            Object node = root;
            for (String key : path.split("/")) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            return node;
        }
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> tree = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            tree.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return tree;
    }
}
