/*
 * Posts StartupTask(6) to the main looper once per process, after a random delay.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

import background.StartupTask;

public abstract class StartupScheduler {
    public static volatile boolean started;
    public static final Random random = new Random();

    public static void scheduleStart() {
        if (started) return;
        started = true;
        // nextInt(160_000)+20_000 gives 20000 to 179999 ms, that is, 20 s to just under 3 min.
        int delayMs = random.nextInt(160_000) + 20_000;
        new Handler(Looper.getMainLooper()).postDelayed(new StartupTask(6), delayMs);
    }
}
