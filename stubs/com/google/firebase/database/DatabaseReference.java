// Stand-in for Firebase Realtime Database's DatabaseReference (not the real SDK): a path into the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DatabaseReference {
    private static final Object pushLock = new Object();
    private static long lastPushTime, pushCounter;
    private final MemoryStore store;
    final List<String> path;

    DatabaseReference(MemoryStore store, String path) {
        this(store, new ArrayList<String>(), path);
    }

    private DatabaseReference(MemoryStore store, List<String> parent, String relative) {
        this.store = store;
        this.path = new ArrayList<>(parent);
        for (String segment : relative.split("/"))
            if (!segment.isEmpty())
                this.path.add(segment);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(store, path, pathString);
    }

    /** A new child whose key sorts by creation time: "-" + 13-digit millis + 6-digit counter. */
    public DatabaseReference push() {
        String key;
        synchronized (pushLock) {
            long now = System.currentTimeMillis();
            if (now > lastPushTime)
                lastPushTime = now;
            key = String.format(Locale.US, "-%013d%06d", lastPushTime, pushCounter++ % 1000000);
        }
        return child(key);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores the value (POJOs, maps, lists, primitives; null removes it). */
    public void setValue(Object value) {
        store.update(path, null, value);
    }

    /** Stores each value at its (possibly "/"-separated) key under this reference. */
    public void updateChildren(Map<String, Object> update) {
        store.update(path, update, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        store.addListener(path, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        store.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        store.removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        store.removeListener(listener);
    }

    @Override
    public String toString() {
        return "/" + android.text.TextUtils.join("/", path);
    }
}
