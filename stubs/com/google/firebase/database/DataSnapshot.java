// Stand-in for Firebase Realtime Database's DataSnapshot (not the real SDK): an immutable copy of one location.
// getValue(Class) maps a stored map onto a class with a no-arg constructor through its setters or fields.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversion failures here surface as plain RuntimeException or ClassCastException, unlike
 * Firebase, which throws DatabaseException.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Long, Double, Boolean, Map<String,Object> or (for keys 0..n-1) List<Object>; null if absent. */
    public Object getValue() {
        return plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return children;
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<?, ?> map = (Map<?, ?>) node;
        boolean isList = true;
        int i = 0;
        for (Object k : map.keySet())
            isList &= k.equals(String.valueOf(i++));
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object v : map.values())
                list.add(plain(v));
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet())
            result.put((String) e.getKey(), plain(e.getValue()));
        return result;
    }

    private static Object convert(Object node, Type type) {
        if (node == null)
            return null;
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (!(node instanceof Map))
                throw new RuntimeException("Can't convert " + node + " to " + type);
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (Object v : ((Map<?, ?>) node).values())
                    list.add(convert(v, args[0]));
                return list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
                    map.put((String) e.getKey(), convert(e.getValue(), args[1]));
                return map;
            }
            type = raw;
        }
        if (!(type instanceof Class) || type == Object.class)
            return plain(node);
        Class<?> c = (Class<?>) type;
        if (c == String.class) {
            if (node instanceof Map)
                throw new RuntimeException("Can't convert a map to String");
            // Any value that is not a map, such as a Long, becomes its text here, where Firebase
            // refuses to convert a number to String.
            return node.toString();
        }
        if (c == Boolean.class || c == boolean.class)
            return (Boolean) node;
        if (Number.class.isAssignableFrom(c) || (c.isPrimitive() && c != char.class)) {
            Number n = (Number) node;
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            if (c == Short.class || c == short.class) return n.shortValue();
            if (c == Byte.class || c == byte.class) return n.byteValue();
            return n;
        }
        if (c.isEnum())
            return enumValue(c, node.toString());
        if (Map.class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c))
            return plain(node);
        if (!(node instanceof Map))
            throw new RuntimeException("Can't convert " + node + " to " + c.getName());
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
                setProperty(bean, (String) e.getKey(), e.getValue());
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + c.getName() + " needs a no-arg constructor", e);
        }
    }

    /** Sets one stored property through its setter, else through a field of that name; unknown keys are skipped. */
    private static void setProperty(Object bean, String name, Object node) throws ReflectiveOperationException {
        for (Method m : bean.getClass().getMethods()) {
            // Only setter and field names are matched. Annotations such as @PropertyName or
            // @Exclude, which Firebase honours, are not consulted.
            if (m.getName().startsWith("set") && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
                    && MemoryStore.propertyName(m.getName().substring(3)).equals(name)) {
                m.invoke(bean, convert(node, m.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (Modifier.isStatic(f.getModifiers()))
                    return;
                f.setAccessible(true);
                f.set(bean, convert(node, f.getGenericType()));
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class c, String name) {
        return Enum.valueOf(c, name);
    }
}
