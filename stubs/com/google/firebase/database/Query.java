// Stand-in for the Firebase Realtime Database (not served): ordered, ranged and limited reads of a node's children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final Repo repo;
    final String path;
    private final String orderByChild;
    private final boolean orderByKey;
    private final String startAt;
    private final String endAt;
    private final int limit;
    private final boolean limitLast;

    Query(Repo repo, String path) {
        this(repo, path, null, false, null, null, 0, false);
    }

    private Query(Repo repo, String path, String orderByChild, boolean orderByKey, String startAt, String endAt,
                  int limit, boolean limitLast) {
        this.repo = repo;
        this.path = path;
        this.orderByChild = orderByChild;
        this.orderByKey = orderByKey;
        this.startAt = startAt;
        this.endAt = endAt;
        this.limit = limit;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String child) {
        return new Query(repo, path, Repo.normalize(child), false, startAt, endAt, limit, limitLast);
    }

    public Query orderByKey() {
        return new Query(repo, path, null, true, startAt, endAt, limit, limitLast);
    }

    public Query startAt(String value) {
        return new Query(repo, path, orderByChild, orderByKey, value, endAt, limit, limitLast);
    }

    public Query endAt(String value) {
        return new Query(repo, path, orderByChild, orderByKey, startAt, value, limit, limitLast);
    }

    public Query equalTo(String value) {
        return new Query(repo, path, orderByChild, orderByKey, value, value, limit, limitLast);
    }

    public Query limitToFirst(int limit) {
        return new Query(repo, path, orderByChild, orderByKey, startAt, endAt, limit, false);
    }

    public Query limitToLast(int limit) {
        return new Query(repo, path, orderByChild, orderByKey, startAt, endAt, limit, true);
    }

    /**
     * Every node is always held in memory, so there is nothing more to keep.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.addValueListener(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addValueListener(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.removeListener(this, listener);
    }

    DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    /**
     * What a value listener sees: the node itself, or for a filtered query its matching children in
     * query order (null when none match).
     */
    Object view(Object node) {
        if (orderByChild == null && !orderByKey && startAt == null && endAt == null && limit == 0) {
            return node;
        }
        Map<String, Object> window = window(node);
        return window.isEmpty() ? null : window;
    }

    /**
     * The node's children in query order, within the start/end range and the limit.
     */
    @SuppressWarnings("unchecked")
    LinkedHashMap<String, Object> window(Object node) {
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (node instanceof Map) {
            children.addAll(((Map<String, Object>) node).entrySet());
        }
        if (orderByChild != null) {
            children.sort((a, b) -> {
                int order = Repo.compareValues(Repo.valueAt(a.getValue(), orderByChild), Repo.valueAt(b.getValue(), orderByChild));
                return order != 0 ? order : Repo.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        List<Map.Entry<String, Object>> inRange = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if ((startAt == null || compareToBound(child, startAt) >= 0)
                    && (endAt == null || compareToBound(child, endAt) <= 0)) {
                inRange.add(child);
            }
        }
        if (limit > 0 && inRange.size() > limit) {
            inRange = limitLast ? inRange.subList(inRange.size() - limit, inRange.size()) : inRange.subList(0, limit);
        }
        LinkedHashMap<String, Object> window = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : inRange) {
            window.put(child.getKey(), child.getValue());
        }
        return window;
    }

    private int compareToBound(Map.Entry<String, Object> child, String bound) {
        if (orderByChild != null) {
            return Repo.compareValues(Repo.valueAt(child.getValue(), orderByChild), bound);
        }
        return Repo.KEY_ORDER.compare(child.getKey(), bound);
    }
}
