// Stands in for the Firebase Realtime Database server and client: a path in FirebaseDatabase's tree.
package com.google.firebase.database;

import java.util.UUID;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = FirebaseDatabase.normalise(path);
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path + "/" + key);
    }

    // A child under a new unique key.
    public DatabaseReference push() {
        // Random UUID keys sort randomly, unlike Firebase push keys, which sort by creation time.
        return child(UUID.randomUUID().toString());
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        database.setValue(path, value);
    }

    // The listener gets the current value once.
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(database.snapshot(path));
    }

    // The listener gets the current value at once and again after every change.
    public void addValueEventListener(ValueEventListener listener) {
        database.addValueEventListener(path, listener);
    }
}
