package app.network;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.log.DebugLog;
import u4.A_2;
import u4.B_2;
import u4.K_2;
import u4.O;

import watch.kino.App;

/**
 * Logs the duration of each API call
 *
 * Enabled by SharedPreference api_timing_log = true
 */
public final class ApiTimingInterceptor implements B_2 {
    // Last 1000 timing lines
    public final static ArrayList<String> recentLogs = new ArrayList<>();

    /**
     * Static synchronized, so the lock is ApiTimingInterceptor.class. Readers of recentLogs need
     * the same lock for a consistent view.
     */
    public static synchronized void addLog(final String str) {
        recentLogs.add(str);
        // The cap is 1000. remove(0) shifts every remaining element, so each trim costs O(n).
        if (recentLogs.size() > 1000) {
            recentLogs.remove(0);
        }
    }

    @Override
    @NonNull
    public O intercept(@NonNull final A_2 rawChain) throws IOException {
        // Enabled gate refreshed each call so toggling takes effect without restart.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
        if (!prefs.getBoolean("api_timing_log", false))
            return ((z4.d_2) rawChain).b(((z4.d_2) rawChain).e);

        final z4.d_2 chain = (z4.d_2) rawChain;
        final K_2 request = chain.e;
        final long startNs = System.nanoTime();
        // A new formatter per call because SimpleDateFormat is not thread-safe. The stamp marks
        // the start of the call, not its end.
        final String ts = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        try {
            final O response = chain.b(request);
            // Integer division truncates, e.g. 1,999,999 ns logs as 1 ms.
            final String line = ts + " " + request.b + " " + request.a.b()
                    + " -> " + response.p + " in " + ((System.nanoTime() - startNs) / 1_000_000) + " ms";
            addLog(line);
            DebugLog.logVerbose(new Object[]{line});
            return response;
        } catch (final IOException e) {
            final String line = ts + " " + request.b + " " + request.a.b()
                    + " -> " + e.getClass().getSimpleName() + " in " + ((System.nanoTime() - startNs) / 1_000_000) + " ms";
            addLog(line);
            DebugLog.logVerbose(new Object[]{line});
            throw e;
        }
    }
}
