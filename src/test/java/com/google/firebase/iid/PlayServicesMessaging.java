package com.google.firebase.iid;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Host side of Google Play services' messaging registration (not on the Robolectric device): a registration leaves
 * the app's token in the served instance-id library's store, where FirebaseInstanceId reads it.
 */
public final class PlayServicesMessaging {

    private PlayServicesMessaging() {
    }

    public static void register(Context app, String token) {
        new Store(app).saveToken("", Metadata.getDefaultSenderId(FirebaseApp.getInstance()), "*", token, new Metadata(app).getAppVersionCode());
    }
}
