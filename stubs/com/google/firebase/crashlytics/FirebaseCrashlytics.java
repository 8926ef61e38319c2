// Stand-in for Firebase Crashlytics: logs, keys and exceptions go to android.util.Log and stay in memory; nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> keys = Collections.synchronizedMap(new HashMap<>());
    public final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    /**
     * Only the String form; Crashlytics also has boolean, int, long, float and double forms.
     */
    public void setCustomKey(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, key + " = " + value);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
