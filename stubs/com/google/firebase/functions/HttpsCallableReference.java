// Stand-in for Cloud Functions for Firebase (not served): calls a function by name, off the main thread.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpsCallableReference {
    private static final Executor CALLS = Executors.newCachedThreadPool();

    private final FirebaseFunctions functions;
    private final String name;

    HttpsCallableReference(FirebaseFunctions functions, String name) {
        this.functions = functions;
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        return Tasks.call(CALLS, () -> {
            if ("aiChatMessageResponse".equals(name)) {
                return new HttpsCallableResult(AiChatMessageResponse.respond(data, functions.aiChatUsage));
            }
            throw new IllegalArgumentException("NOT_FOUND: no function " + name);
        });
    }
}
