// Stand-in for the Firebase Realtime Database (not served): an unchanging copy of a node at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * The node as plain Java values: String, Long, Double, Boolean, Map or List.
     */
    public Object getValue() {
        return Repo.toPlain(value);
    }

    /**
     * The node mapped onto the given class by Gson (beans by field name).
     */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : Repo.GSON.fromJson(Repo.toJson(value), valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Repo.valueAt(value, Repo.normalize(path)));
    }

    public boolean hasChild(String path) {
        return Repo.valueAt(value, Repo.normalize(path)) != null;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
