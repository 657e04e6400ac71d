/*
 * Times each HTTP call passing through an OkHttp chain while the api_timing_log preference is on.
 * It keeps the formatted lines in a bounded in-memory list and also sends them to the verbose
 * debug log. intercept reads the preference, notes the wall-clock time and a nanoTime start, then
 * builds one line for either a response or an IOException, which it rethrows.
 */
package app.network;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.logging.DebugLog;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import watch.kino.App;

/**
 * Logs the duration of each API call
 *
 * Enabled by SharedPreference api_timing_log = true
 */
public final class ApiTimingInterceptor implements Interceptor {
    // Last 1000 timing lines
    public final static ArrayList<String> recentLogs = new ArrayList<>();

    public static synchronized void addLog(final String str) {
        recentLogs.add(str);
        // Once the list passes 1000 entries the oldest is dropped, so it holds at most 1000;
        // synchronized makes the add and the trim one step.
        if (recentLogs.size() > 1000) {
            recentLogs.remove(0);
        }
    }

    @Override
    @NonNull
    public Response intercept(@NonNull final Interceptor.Chain rawChain) throws IOException {
        // Enabled gate refreshed each call so toggling takes effect without restart.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
        if (!prefs.getBoolean("api_timing_log", false))
            return rawChain.proceed(rawChain.request());

        final Interceptor.Chain chain = rawChain;
        final Request request = chain.request();
        final long startNs = System.nanoTime();
        // Wall-clock start time such as 14:03:07.250, formatted with the root locale so the digits
        // do not vary with device settings.
        final String ts = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        try {
            final Response response = chain.proceed(request);
            // Elapsed time is truncated to whole milliseconds: 1,999,999 ns gives 1 ms. An example
            // line is "14:03:07.250 GET /v1/items -> 200 in 85 ms".
            final String line = ts + " " + request.method() + " " + request.url().encodedPath()
                    + " -> " + response.code() + " in " + ((System.nanoTime() - startNs) / 1_000_000) + " ms";
            addLog(line);
            DebugLog.logVerbose(new Object[]{line});
            return response;
        } catch (final IOException e) {
            // The failure line names the exception class instead of a status code, and the
            // exception is rethrown so callers see the same failure.
            final String line = ts + " " + request.method() + " " + request.url().encodedPath()
                    + " -> " + e.getClass().getSimpleName() + " in " + ((System.nanoTime() - startNs) / 1_000_000) + " ms";
            addLog(line);
            DebugLog.logVerbose(new Object[]{line});
            throw e;
        }
    }
}
