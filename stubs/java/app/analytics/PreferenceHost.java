package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import app.kino.util.ActivityContainer;

/**
 * Stand-in for the gms-measurement holder of its SharedPreferences.
 */
public class PreferenceHost {

    public final Object container = new ActivityContainer();
    private final SharedPreferences preferences;

    public PreferenceHost(Context context) {
        preferences = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
    }

    public void prepare() {
    }

    public SharedPreferences preferences() {
        return preferences;
    }
}
