// Stand-in for the Firebase Realtime Database (not served): in-process tree store kept in a file of the app's data folder.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Repo repo;

    private FirebaseDatabase(Repo repo) {
        this.repo = repo;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            File dataDir = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
            instance = new FirebaseDatabase(new Repo(new File(dataDir, "firebase-database.json")));
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(repo, Repo.normalize(path));
    }

    /**
     * The store always keeps its file; there is no separate offline cache to switch.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }
}
