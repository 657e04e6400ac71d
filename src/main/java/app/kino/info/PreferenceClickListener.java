/*
 * Confirming writes "4k" as true through an asynchronous apply on the given preferences;
 * cancelling writes nothing, so any earlier value stays as it was.
 */
package app.kino.info;

import android.content.SharedPreferences;

import app.util.DialogCallback;

/**
 * The 4K prompt: confirming turns on the "4k" preference; cancelling leaves it off.
 */
public final class PreferenceClickListener implements DialogCallback {

    public final SharedPreferences preferences;

    public PreferenceClickListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onConfirmed() {
        preferences.edit().putBoolean("4k", true).apply();
    }

    @Override
    public void onCancelled() {
    }
}
