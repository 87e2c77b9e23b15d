// Part of the in-memory replacement for the Firebase Realtime Database client (see
// FirebaseDatabase): a place in the tree, narrowed to one child key by equalTo.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String equalTo) {
        this.database = database;
        this.path = path;
        this.equalTo = equalTo;
    }

    /** The tree keeps children in key order already. */
    public Query orderByKey() {
        return this;
    }

    public Query equalTo(String key) {
        return new Query(database, path, key);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(this, listener);
    }
}
