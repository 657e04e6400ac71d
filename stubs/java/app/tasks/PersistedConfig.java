package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the gms-measurement SharedPreferences config. */
public class PersistedConfig {

    public final Object core = new MeasurementCore();
    private final SharedPreferences preferences;

    public PersistedConfig(Context context) {
        preferences = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
    }

    public SharedPreferences preferences() {
        return preferences;
    }
}
