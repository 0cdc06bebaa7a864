// Stand-in for TrueTime (instacart, not served; NTP is a server): the device clock answers in place of the NTP host.
package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

public class TrueTime {

    private static final String TAG = "TrueTime";
    private static final String CACHE_NAME = "com.instacart.library.truetime.shared_preferences";
    private static final String KEY_SYNCED_AT = "synced_at";
    private static final TrueTime INSTANCE = new TrueTime();

    private static boolean initialized;
    private static SharedPreferences cache;
    private String ntpHost;
    private boolean loggingEnabled;

    public static TrueTime build() {
        return INSTANCE;
    }

    public TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    public TrueTime withLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    /** No connection is made, so there is nothing to time out. */
    public TrueTime withConnectionTimeout(int timeoutInMillis) {
        return this;
    }

    /** Keeps the sync moment in shared preferences, so isInitialized holds across restarts once the cache is set again. */
    public TrueTime withSharedPreferencesCache(Context context) {
        cache = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        return this;
    }

    public void initialize() throws IOException {
        long now = System.currentTimeMillis();
        initialized = true;
        if (cache != null) cache.edit().putLong(KEY_SYNCED_AT, now).apply();
        if (loggingEnabled) Log.i(TAG, "device clock stands in for " + ntpHost + ": " + new Date(now));
    }

    public static boolean isInitialized() {
        return initialized || (cache != null && cache.contains(KEY_SYNCED_AT));
    }

    public static Date now() {
        if (!isInitialized()) throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        return new Date();
    }
}
