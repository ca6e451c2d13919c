// Stand-in for Firebase's realtime database client (the real one needs Google's servers):
// the database is an in-memory tree of nested maps kept in the process.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(root, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
