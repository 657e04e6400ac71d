package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (not served): the user id and custom keys are kept in memory
 * and sent nowhere.
 */
public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final Map<String, String> keys = new HashMap<>();
    public String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    /**
     * log and recordException drop their input; Crashlytics records both for upload.
     */
    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }
}
