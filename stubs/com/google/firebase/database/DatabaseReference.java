// Stand-in for the Firebase Realtime Database (not served): a location in the in-process tree store.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(Repo repo, String path) {
        super(repo, path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(repo, Repo.normalize(this.path + "/" + path));
    }

    /**
     * A child with a new key: unique, and later keys sort after earlier ones.
     */
    public DatabaseReference push() {
        return child(repo.nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, value));
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(Repo.normalize(path + "/" + entry.getKey()), entry.getValue());
        }
        return write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private Task<Void> write(Map<String, Object> writes) {
        try {
            repo.write(writes);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
