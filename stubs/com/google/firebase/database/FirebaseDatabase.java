// Replacement for the Firebase Realtime Database client, which is not served here: one tree of
// JSON data per process, kept in memory, that stores, queries, removes and notifies. Beans are
// stored as plain data and built back with Gson; listeners hear of changes on the main thread, as
// the real client's do, until they are removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Gson gson = new Gson();
    private final JsonObject root = new JsonObject();
    private final List<Listening> listenings = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized void write(List<String> path, JsonElement value) {
        if (path.isEmpty()) {
            for (String key : new ArrayList<>(root.keySet())) {
                root.remove(key);
            }
            if (value != null) {
                for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                    root.add(entry.getKey(), entry.getValue());
                }
            }
        } else {
            List<JsonObject> parents = new ArrayList<>();
            JsonObject node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                JsonElement next = node.get(key);
                if (next == null || !next.isJsonObject()) {
                    next = new JsonObject();
                    node.add(key, next);
                }
                node = next.getAsJsonObject();
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                node.remove(last);
                // as in Firebase, a node left with no children no longer exists
                for (int i = parents.size() - 1; i >= 0 && node.size() == 0; i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            } else {
                node.add(last, value);
            }
        }
        for (Listening listening : listenings) {
            listening.update();
        }
    }

    synchronized void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
        Listening listening = new Listening(query, valueListener, childListener);
        listenings.add(listening);
        listening.update();
    }

    /** As in Firebase, a listener removed at a place is removed from every query there. */
    synchronized void unlisten(Query query, Object listener) {
        for (Listening listening : new ArrayList<>(listenings)) {
            if (listening.query.path.equals(query.path)
                    && (listening.valueListener == listener || listening.childListener == listener)) {
                listenings.remove(listening);
            }
        }
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node == null ? null : node.deepCopy();
    }

    /** One listener on one query, with the data it last heard of. */
    private class Listening {
        private final Query query;
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private JsonElement lastValue;
        private boolean heard;
        private TreeMap<String, JsonElement> lastChildren = new TreeMap<>();

        Listening(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void update() {
            final JsonElement value = read(query.path);
            final String key = query.path.isEmpty() ? null : query.path.get(query.path.size() - 1);
            if (valueListener != null) {
                if (!heard || (value == null ? lastValue != null : !value.equals(lastValue))) {
                    heard = true;
                    lastValue = value;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            valueListener.onDataChange(new DataSnapshot(gson, key, value));
                        }
                    });
                }
                return;
            }
            // previousChildName follows plain String key order here. Firebase puts integer-like
            // keys first in numeric order, so "9" precedes "10" there but not here.
            TreeMap<String, JsonElement> children = new TreeMap<>();
            if (value != null && value.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                    if (query.equalTo == null || query.equalTo.equals(entry.getKey())) {
                        children.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            for (final String removed : lastChildren.keySet()) {
                if (!children.containsKey(removed)) {
                    final JsonElement old = lastChildren.get(removed);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(new DataSnapshot(gson, removed, old));
                        }
                    });
                }
            }
            String previous = null;
            for (final Map.Entry<String, JsonElement> entry : children.entrySet()) {
                final String previousKey = previous;
                final DataSnapshot snapshot = new DataSnapshot(gson, entry.getKey(), entry.getValue());
                if (!lastChildren.containsKey(entry.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildAdded(snapshot, previousKey);
                        }
                    });
                } else if (!lastChildren.get(entry.getKey()).equals(entry.getValue())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildChanged(snapshot, previousKey);
                        }
                    });
                }
                previous = entry.getKey();
            }
            lastChildren = children;
        }
    }
}
