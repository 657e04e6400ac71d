package f1;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.internal.measurement.F0_2;

/**
 * Stand-in for gms-measurement's event service: m is its scion, n its manager (N() checks the
 * thread, o is the store of main-event parameters).
 */
public class b {
    public Object m;
    public Manager n = new Manager();

    public static class Manager {
        public Store o = new Store();

        public void N() {
        }
    }

    public static class Store {
        public Object m;

        public void P0() {
        }

        public void Q0() {
        }

        public SQLiteDatabase h1() {
            return SQLiteDatabase.create(null);
        }

        public void X0(String appId, Long eventId, long count, F0_2 event) {
        }
    }
}
