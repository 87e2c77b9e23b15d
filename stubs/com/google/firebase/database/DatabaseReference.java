// Part of the in-memory replacement for the Firebase Realtime Database client (see
// FirebaseDatabase): a path in the tree that can be written and removed.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Any text becomes path keys here; Firebase throws on keys containing '.', '#', '$', '['
        // or ']'.
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(database, childPath);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.write(path, value == null ? null : database.gson.toJsonTree(value));
        if (listener != null) {
            database.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    public void removeValue() {
        setValue(null);
    }
}
