// Stand-in for the Firebase Realtime Database (not served): the tree itself, its file, push keys and listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Nodes are String, Long, Double, Boolean or a TreeMap of children; a missing node is null and a
 * node without children is removed. A stored tree is never changed in place: each write copies the
 * maps along its path, so snapshots can share it.
 */
final class Repo {
    static final Gson GSON = new Gson();

    /**
     * Keys that are 32-bit integers come first in numeric order, then the rest as strings.
     */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer intA = asInt(a);
        Integer intB = asInt(b);
        if (intA != null && intB != null) {
            return intA.compareTo(intB);
        }
        if (intA != null || intB != null) {
            return intA != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandomChars = new int[12];
    private long lastPushTime;
    private Object root;

    Repo(File file) {
        this.file = file;
        this.root = load(file);
    }

    static String normalize(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                normalized.append(normalized.length() == 0 ? "" : "/").append(segment);
            }
        }
        return normalized.toString();
    }

    /**
     * Eight characters of the time in milliseconds, then twelve random ones; within the same
     * millisecond the random part counts up, so keys stay unique and in creation order.
     */
    synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            for (; i >= 0 && lastRandomChars[i] == 63; i--) {
                lastRandomChars[i] = 0;
            }
            lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(id);
    }

    /**
     * Applies the writes (path to value, null removes) together, saves the tree and tells the
     * listeners whose data changed.
     */
    synchronized void write(Map<String, Object> writes) throws IOException {
        Map<String, Object> trees = new LinkedHashMap<>();
        for (Map.Entry<String, Object> write : writes.entrySet()) {
            trees.put(write.getKey(), toTree(write.getValue()));
        }
        List<String> changed = new ArrayList<>(trees.keySet());
        for (Map.Entry<String, Object> write : trees.entrySet()) {
            root = setAt(root, segments(write.getKey()), 0, write.getValue());
            // As the server does: users/<uid>/stat_followersCount counts the entries under followers/<uid>.
            String[] path = segments(write.getKey());
            if (path.length > 1 && path[0].equals("followers")) {
                Object followers = valueAt(root, "followers/" + path[1]);
                String count = "users/" + path[1] + "/stat_followersCount";
                root = setAt(root, segments(count), 0, followers instanceof Map ? (long) ((Map<?, ?>) followers).size() : 0L);
                changed.add(count);
            }
        }
        for (Registration registration : registrations) {
            for (String path : changed) {
                if (related(registration.query.path, path)) {
                    registration.update();
                    break;
                }
            }
        }
        save();
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Object view = query.view(valueAt(root, query.path));
        DatabaseReference ref = query.getRef();
        mainHandler.post(() -> listener.onDataChange(new DataSnapshot(ref, view)));
        if (!once) {
            Registration registration = new Registration(query, listener, null);
            registration.lastValue = view;
            registrations.add(registration);
        }
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, null, listener);
        registrations.add(registration);
        registration.update();
    }

    synchronized void removeListener(Query query, Object listener) {
        registrations.removeIf(registration -> registration.query.path.equals(query.path)
                && (registration.valueListener == listener || registration.childListener == listener));
    }

    private final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object lastValue;
        Map<String, Object> lastChildren = new LinkedHashMap<>();

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void update() {
            Object node = valueAt(root, query.path);
            DatabaseReference ref = query.getRef();
            if (valueListener != null) {
                Object view = query.view(node);
                if (!Objects.equals(view, lastValue)) {
                    lastValue = view;
                    mainHandler.post(() -> valueListener.onDataChange(new DataSnapshot(ref, view)));
                }
                return;
            }
            Map<String, Object> children = query.window(node);
            for (Map.Entry<String, Object> old : lastChildren.entrySet()) {
                if (!children.containsKey(old.getKey())) {
                    DataSnapshot removed = new DataSnapshot(ref.child(old.getKey()), old.getValue());
                    mainHandler.post(() -> childListener.onChildRemoved(removed));
                }
            }
            String previousKey = null;
            for (Map.Entry<String, Object> child : children.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                String previous = previousKey;
                if (!lastChildren.containsKey(child.getKey())) {
                    mainHandler.post(() -> childListener.onChildAdded(snapshot, previous));
                } else if (!lastChildren.get(child.getKey()).equals(child.getValue())) {
                    mainHandler.post(() -> childListener.onChildChanged(snapshot, previous));
                }
                previousKey = child.getKey();
            }
            lastChildren = children;
        }
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, String[] path, int index, Object value) {
        if (index == path.length) {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            children.putAll((Map<String, Object>) node);
        }
        Object child = setAt(children.get(path[index]), path, index + 1, value);
        if (child == null) {
            children.remove(path[index]);
        } else {
            children.put(path[index], child);
        }
        return children.isEmpty() ? null : children;
    }

    static Object valueAt(Object node, String path) {
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /**
     * Null first, then false, true, numbers, strings and nodes with children.
     */
    @SuppressWarnings("unchecked")
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long number = Long.parseLong(key);
        return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? (int) number : null;
    }

    /**
     * Turns a written value into a node: maps and lists by entry (lists keyed 0, 1, ...), enums by
     * name, ServerValue.TIMESTAMP into the time now, other objects by their bean properties.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return toNumber((Number) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(value)) {
                return System.currentTimeMillis();
            }
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                Object child = toTree(item);
                if (child != null) {
                    children.put(String.valueOf(index), child);
                }
                index++;
            }
        } else {
            return toTree(beanProperties(value));
        }
        return children.isEmpty() ? null : children;
    }

    private static Object toNumber(Number number) {
        if (number instanceof Double || number instanceof Float) {
            double value = number.doubleValue();
            if (value == Math.rint(value) && Math.abs(value) < 9.2e18) {
                return (long) value;
            }
            return value;
        }
        return number.longValue();
    }

    /**
     * Public getters (getX, isX for booleans) and public fields, less those marked @Exclude;
     * getUserName gives "userName", getURL "url".
     */
    private static Map<String, Object> beanProperties(Object bean) {
        Map<String, Object> properties = new HashMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class || method.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                char[] chars = property.toCharArray();
                for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                    chars[i] = Character.toLowerCase(chars[i]);
                }
                properties.put(new String(chars), method.invoke(bean));
            }
            for (Field field : bean.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Exclude.class)) {
                    properties.put(field.getName(), field.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + bean.getClass().getName(), e);
        }
        return properties;
    }

    /**
     * A node with keys 0..n (at least half of them present) reads back as a list, as stored lists do.
     */
    private static boolean isList(Map<?, ?> node) {
        int max = -1;
        for (Object key : node.keySet()) {
            Integer index = asInt((String) key);
            if (index == null || index < 0) {
                return false;
            }
            max = Math.max(max, index);
        }
        return max < 2 * node.size();
    }

    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> children = (Map<?, ?>) node;
        if (isList(children)) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<?, ?> child : children.entrySet()) {
                int index = Integer.parseInt((String) child.getKey());
                while (list.size() < index) {
                    list.add(null);
                }
                list.add(toPlain(child.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> child : children.entrySet()) {
            map.put((String) child.getKey(), toPlain(child.getValue()));
        }
        return map;
    }

    static JsonElement toJson(Object node) {
        if (node == null) {
            return JsonNull.INSTANCE;
        }
        if (node instanceof String) {
            return new JsonPrimitive((String) node);
        }
        if (node instanceof Boolean) {
            return new JsonPrimitive((Boolean) node);
        }
        if (node instanceof Number) {
            return new JsonPrimitive((Number) node);
        }
        Map<?, ?> children = (Map<?, ?>) node;
        if (isList(children)) {
            JsonArray array = new JsonArray();
            for (Map.Entry<?, ?> child : children.entrySet()) {
                int index = Integer.parseInt((String) child.getKey());
                while (array.size() < index) {
                    array.add(JsonNull.INSTANCE);
                }
                array.add(toJson(child.getValue()));
            }
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<?, ?> child : children.entrySet()) {
            object.add((String) child.getKey(), toJson(child.getValue()));
        }
        return object;
    }

    private static Object fromJson(JsonElement element) {
        if (element.isJsonObject()) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, JsonElement> child : element.getAsJsonObject().entrySet()) {
                Object value = fromJson(child.getValue());
                if (value != null) {
                    children.put(child.getKey(), value);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (!element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            return number.matches("-?[0-9]+") ? (Object) Long.parseLong(number) : toNumber(Double.parseDouble(number));
        }
        return primitive.getAsString();
    }

    private static Object load(File file) {
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return fromJson(JsonParser.parseReader(reader));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private void save() throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            writer.write(toJson(root).toString());
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot replace " + file);
        }
    }
}
