/*
 * Keeps an estimate of how far the device clock is from network time, and sets up TLS trust for an
 * OkHttp client. syncClock asks each NTP server in turn and stores the first offset it gets, both
 * in volatile static fields and in the clock_sync preferences. It then calls notifyClockSynced,
 * which posts a task on the app's main handler when isTimeSynced holds. loadClockState reads the
 * stored offset and trust flag at most once per process, so the values survive restarts.
 * installTrustManager works separately, building the trust chain for a client builder.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import app.lifecycle.ActivityCallback;
import app.logging.DebugLog;
import app.tasks.AppTask;

import watch.kino.App;
import watch.kino.api.ExtraInterface;

public abstract class ClockSync {
    /**
     * Queried in this order; the first server that returns a positive time wins.
     */
    public static final String[] ntpServers = {"time.google.com", "time.cloudflare.com", "pool.ntp.org"};
    /**
     * Milliseconds to add to local time to get network time; the value is positive when the device
     * clock is behind.
     */
    public static volatile long clockOffsetMs = 0;
    public static volatile boolean clockTrusted = false;
    public static volatile boolean clockTrustedOverride = false;
    public static volatile boolean clockSynced = false;
    public static volatile boolean clockStateLoaded = false;
    public static volatile ActivityCallback clockSyncListener;
    public static ExtraInterface extraInterface;

    public static final int[] encodedValuesA = new int[64];
    public static final int[] encodedValuesB = new int[7];


    // Installs an SSLSocketFactory that trusts the system X509TrustManager,
    // combined with NetworkHelper.sslTrustManager when one is set, and
    // wrapped in a FallbackTrustManager.
    public static void installTrustManager(@NonNull final OkHttpClient.Builder builder) {
        // Any failure here is logged and swallowed, which leaves the builder's socket factory
        // unchanged.
        try {
            X509TrustManager system = findSystemTrustManager();
            // Without a platform X509 manager, nothing is installed.
            if (system == null) return;

            X509TrustManager custom = NetworkHelper.sslTrustManager;
            X509TrustManager chained = (custom == null)
                    ? system : new CompositeTrustManager(system, custom);
            X509TrustManager manager = new FallbackTrustManager(chained);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { manager }, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), manager);
        } catch (Exception e) {
            DebugLog.logEvent(new Object[0]);
        }
    }

    public static X509TrustManager findSystemTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store. The first
        // X509TrustManager found is returned, or null if there is none.
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers())
            if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
        return null;
    }

    public static boolean isTimeSynced() {
        loadClockState();
        // True when the override is set, or when the clock is trusted and the offset's magnitude
        // exceeds 300,000 ms. An offset of -400,000 gives true and an offset of 1,000 gives false.
        return clockTrustedOverride || (clockTrusted && Math.abs(clockOffsetMs) > 300_000L);
    }

    public static void loadClockState() {
        if (clockStateLoaded) return;
        // The flag is set before reading, so the load runs only once even when App.instance is
        // null; later calls never retry.
        clockStateLoaded = true;
        Context context = App.instance;
        SharedPreferences prefs = (context == null) ? null : context.getSharedPreferences("clock_sync", Context.MODE_PRIVATE);
        if (prefs == null) return;
        clockOffsetMs = prefs.getLong("offset_ms", 0);
        clockTrusted = prefs.getBoolean("trusted", false);
    }

    // Posts a task on the app's main handler when isTimeSynced() holds
    public static void notifyClockSynced() {
        if (!isTimeSynced()) return;
        ActivityCallback listener = clockSyncListener;
        if (listener != null) {
            // The listener's owner must be the App, or this cast throws ClassCastException.
            App app = (App) listener.owner;
            app.mainHandler.post(new AppTask(app, 0));
        }
    }

    public static String sha256Hex(@NonNull final byte[] data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(data);
        // Each byte becomes two uppercase hex digits, so a 32-byte digest gives 64 characters.
        // %02X formats negative bytes as unsigned, so -1 becomes FF.
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) sb.append(String.format(Locale.US, "%02X", b));
        return sb.toString();
    }


    /**
     * Synchronized so concurrent callers query the servers one at a time; once a server has
     * answered, every later call returns at once.
     */
    public static synchronized void syncClock() {

        if (clockSynced) return;
        loadClockState();
        // NTP check
        for (String ntp : ntpServers) {
            long ntpTime = NetworkHelper.queryNtpTime(ntp);
            if (ntpTime > 0) {
                long localTime = System.currentTimeMillis();
                // Example: an NTP time of 1,000,500 and a local time of 1,000,000 give an offset
                // of 500 ms.
                clockOffsetMs = ntpTime - localTime;
                clockTrusted = true;
                clockSynced = true;
                Context context = App.instance;
                SharedPreferences prefs = (context == null) ? null : context.getSharedPreferences("clock_sync", Context.MODE_PRIVATE);
                if (prefs != null) {
                    // apply writes in the background, while readers in this process use the
                    // volatile fields.
                    prefs.edit()
                            .putLong("offset_ms", clockOffsetMs)
                            .putBoolean("trusted", clockTrusted)
                            .apply();
                }
                Object[] debugString = {ntp, clockOffsetMs};
                DebugLog.logVerbose(debugString);
                notifyClockSynced();
                return;
            }
        }

        // No server answered. clockSynced stays false so a later call tries again, and the logged
        // offset and flag are whatever was loaded or set before.
        Object[] debugString = {clockOffsetMs, clockTrusted};
        DebugLog.logWarning(debugString);
        notifyClockSynced();
    }
}
