package f1;

import android.os.Bundle;

/**
 * Stand-in for gms-measurement's parcelable event parameters.
 */
public class q_2 {
    public final Bundle bundle;

    public q_2(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle b() {
        return new Bundle(bundle);
    }
}
