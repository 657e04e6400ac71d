package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (not served): events and the user id are kept in memory and
 * sent nowhere.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public final List<String> events = new ArrayList<>();
    public String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Keeps only the name and drops params, which Firebase Analytics logs with the event.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(name);
        }
    }

    public void setUserId(String id) {
        userId = id;
    }
}
