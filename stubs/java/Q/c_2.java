package Q;

import android.content.Context;

/** Stand-in for datatransport's JobInfoScheduler under its shrunk name Q.c_2. */
public class c_2 {
    /**
     * Keeps nothing, whereas datatransport's JobInfoScheduler stores these to schedule uploads
     * through JobScheduler.
     */
    public c_2(Context context, R.d_2 store, a config) {
    }
}
