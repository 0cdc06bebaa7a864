// Stand-in for Cloud Functions for Firebase (not served): callables run in this process.
package com.google.firebase.functions;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFunctions {
    private static FirebaseFunctions instance;

    /** The AI chat replies each user had, by user and day, against the daily free allowance. */
    final Map<String, Integer> aiChatUsage = new HashMap<>();

    private FirebaseFunctions() {
    }

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            instance = new FirebaseFunctions();
        }
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }
}
