// Part of the Firebase Realtime Database stand-in (not the real SDK): the in-memory tree, the conversion of
// written values (POJOs via getters/public fields, maps, lists, arrays, primitives) and the listener events.
// Nodes are TreeMaps in Firebase key order (integer keys first, numerically; then strings); leaves are String,
// Long, Double or Boolean. Events are computed under the lock and posted on the main Looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MemoryStore {
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null)
                return ia.compareTo(ib);
            if (ia != null || ib != null)
                return ia != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<List<String>> listenerPaths = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();
    private Object root;

    synchronized void update(List<String> path, Map<String, Object> children, Object value) {
        Object before = copy(root);
        if (children == null) {
            root = put(root, path, 0, toTree(value));
        } else {
            for (Map.Entry<String, Object> e : children.entrySet()) {
                List<String> childPath = new ArrayList<>(path);
                for (String segment : e.getKey().split("/"))
                    if (!segment.isEmpty())
                        childPath.add(segment);
                root = put(root, childPath, 0, toTree(e.getValue()));
            }
        }
        for (int i = 0; i < listeners.size(); i++)
            fire(listenerPaths.get(i), listeners.get(i), get(before, listenerPaths.get(i)), get(root, listenerPaths.get(i)), false);
    }

    synchronized void addListener(List<String> path, Object listener) {
        listenerPaths.add(path);
        listeners.add(listener);
        fire(path, listener, null, get(root, path), true);
    }

    synchronized void removeListener(Object listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                listenerPaths.remove(i);
            }
        }
    }

    synchronized Object read(List<String> path) {
        return copy(get(root, path));
    }

    /** Queues the events that turn 'before' into 'after' at path for one listener (initial: it was just added). */
    private void fire(List<String> path, final Object listener, Object before, Object after, boolean initial) {
        if (!initial && (before == null ? after == null : before.equals(after)))
            return;
        final String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (listener instanceof ValueEventListener) {
            final DataSnapshot snapshot = new DataSnapshot(key, copy(after));
            main.post(new Runnable() {
                @Override
                public void run() {
                    ((ValueEventListener) listener).onDataChange(snapshot);
                }
            });
            return;
        }
        final ChildEventListener childListener = (ChildEventListener) listener;
        Map<String, Object> old = children(before), now = children(after);
        for (final String k : old.keySet()) {
            if (!now.containsKey(k)) {
                final DataSnapshot snapshot = new DataSnapshot(k, copy(old.get(k)));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        childListener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        String previous = null;
        for (String k : now.keySet()) {
            final DataSnapshot snapshot = new DataSnapshot(k, copy(now.get(k)));
            final String previousKey = previous;
            if (!old.containsKey(k)) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        childListener.onChildAdded(snapshot, previousKey);
                    }
                });
            } else if (!old.get(k).equals(now.get(k))) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        childListener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            previous = k;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
    }

    private static Object get(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size())
            return value;
        Map<String, Object> map = node instanceof Map ? children(node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null)
            map.remove(path.get(i));
        else
            map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : children(node).entrySet())
            copy.put(e.getKey(), copy(e.getValue()));
        return copy;
    }

    /** Converts a written value to tree form; null (or an empty map/list) means "nothing here". */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Float || value instanceof Double)
            return ((Number) value).doubleValue();
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Character || value instanceof Enum)
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        // Keys of any type become child names through String.valueOf; the real SDK refuses a map
        // whose keys are not strings and throws a DatabaseException.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                putChild(map, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value)
                putChild(map, String.valueOf(i++), item);
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++)
                putChild(map, String.valueOf(i), Array.get(value, i));
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                            || m.getDeclaringClass() == Object.class)
                        continue;
                    if (name.startsWith("get") && name.length() > 3)
                        putChild(map, propertyName(name.substring(3)), m.invoke(value));
                    else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class)
                        putChild(map, propertyName(name.substring(2)), m.invoke(value));
                }
                for (Field f : value.getClass().getFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()))
                        putChild(map, f.getName(), f.get(value));
            } catch (Exception e) {
                throw new RuntimeException("Could not serialize " + value.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null)
            map.put(key, child);
    }

    /** Property name of a getter/setter without its prefix: leading capitals lowered ("TimeStamp" -> "timeStamp"). */
    static String propertyName(String withoutPrefix) {
        char[] chars = withoutPrefix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++)
            chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})"))
            return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }
}
