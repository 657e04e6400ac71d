/*
 * Holds an activity and a kind number, both fixed at construction, for listeners to read. It has
 * no behaviour of its own.
 */
package app.callback;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Carries the activity that the download list's click listeners act on (kind 24: DownloadsActivity).
 */
public final class ActivityCallback {
    public final AppCompatActivity activity;
    public final int kind;

    public ActivityCallback(AppCompatActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }
}
