/*
 * Foreground service that runs the device-authorization polling loop on one worker thread. It
 * reports progress through the static state field and the activation screen. Each start command
 * replaces any running worker, so only the newest code is polled. A success writes the tokens into
 * the shared account. Every outcome other than polling posts to the main thread, which updates the
 * screen (or, on success with no screen, opens RootActivity) and then stops the service.
 */
package watch.kino.activation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

import app.listeners.DispatchRunnable;
import app.network.ApiClientFactory;
import retrofit2.Response;
import watch.kino.App;
import watch.kino.activity.ActivateActivity;
import watch.kino.activity.RootActivity;
import watch.kino.model.PlaybackSession;
import watch.kino.model.TokenResponse;

/**
 * Polls the device-token endpoint with the code ActivateActivity shows until the user enters it,
 * the code expires or the service is stopped. Tokens go to the account (App.getRepository).
 */
public class ActivationService extends Service {
    /**
     * Values of state; ActivateActivity.showState switches on the same numbers.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_POLLING = 2;
    public static final int STATE_EXPIRED = 3;
    public static final int STATE_FAILED = 4;
    private static final String CHANNEL_ID = "kino_watch_activation";
    /**
     * Cap in ms for the doubled poll wait after 429 replies; from 5000 the wait grows 10000,
     * 20000, 40000, then stays at 56000.
     */
    private static final long MAX_INTERVAL = 56000L;

    /**
     * Written on the worker thread and read elsewhere, hence volatile. It changes before the
     * main-thread post runs, so readers can see a new state before the screen does.
     */
    public static volatile int state = STATE_IDLE;
    /**
     * The activation screen while it exists; it receives the state changes.
     */
    public static ActivateActivity screen;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, including one with a null intent, so the foreground requirement
        // is met before any early stop.
        startForeground(1203, buildNotification());
        // A newer start replaces the running poll: the old thread is interrupted, and the worker
        // identity check in poll makes it quit if it misses the interrupt.
        if (worker != null) {
            worker.interrupt();
        }
        // Without an intent there is no code to poll, so the service stops at once.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String code = intent.getStringExtra("code");
        String user = intent.getStringExtra("user");
        // Defaults when the extras are missing: a 600 s code lifetime and a 5 s interval, both in
        // seconds.
        long expires = intent.getLongExtra("expires", 600L);
        long interval = intent.getLongExtra("interval", 5L);
        worker = new Thread(() -> poll(code, user, expires, interval), "activation");
        worker.start();
        return START_NOT_STICKY;
    }

    /**
     * The channel is created on every build; creating a channel with an existing id does not add a
     * second one.
     */
    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Активация", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Активация устройства")
                .setContentText("Ожидание ввода кода")
                .setOngoing(true)
                .build();
    }

    /**
     * Runs on the worker thread. Expiry and interval are the server's seconds; a 429 reply waits
     * for Retry-After (or the interval) and doubles the interval up to 56 s.
     */
    private void poll(String code, String user, long expires, long interval) {
        // Deadline in wall-clock ms; for example, expires 600 gives now + 600,000.
        long deadline = System.currentTimeMillis() + expires * 1000L;
        // At least 1 s passes between requests, so an interval of 0 still waits 1000 ms.
        long wait = Math.max(1000L, interval * 1000L);
        report(STATE_POLLING);
        while (System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                return;
            }
            // This catches a thread that woke without being interrupted after worker was replaced,
            // or cleared in onDestroy.
            if (Thread.currentThread() != worker) {
                return;
            }
            Response<TokenResponse> response;
            try {
                // Each request carries the current time in seconds. An IO or runtime failure skips
                // to the next pass, so polling continues until the deadline.
                response = ApiClientFactory.getApi().getDeviceToken(code, user, System.currentTimeMillis() / 1000L).execute();
            } catch (IOException | RuntimeException e) {
                continue;
            }
            TokenResponse token = response.body();
            // A 2xx reply with a non-empty access token ends the loop. A 2xx reply without a
            // token, or any error other than expired_token or 429, simply waits and polls again.
            if (response.isSuccessful() && token != null && token.getAccessToken() != null
                    && !token.getAccessToken().isEmpty()) {
                PlaybackSession account = App.getRepository(this);
                account.setTitle(token.getAccessToken());
                account.setUrl(token.getRefreshToken() == null ? "" : token.getRefreshToken());
                long expiresIn = token.getExpiresIn() == null ? 0L : token.getExpiresIn();
                // Expiry becomes an absolute epoch-ms time: expires_in 3600 gives now + 3,600,000,
                // and a missing value gives now.
                account.setPosition(System.currentTimeMillis() + expiresIn * 1000L);
                // Called only after all three fields are set, and before STATE_DONE is reported.
                account.stop(this);
                report(STATE_DONE);
                return;
            }
            // An expired code ends the loop at once and is reported as STATE_EXPIRED, the same as
            // running past the deadline.
            if (isExpired(response)) {
                break;
            }
            if (response.code() == 429) {
                long retry = -1L;
                // Only the seconds form of Retry-After is parsed. An HTTP-date or other
                // non-numeric value throws NumberFormatException and leaves retry at -1, so only
                // the doubled wait applies.
                try {
                    String after = response.headers().get("Retry-After");
                    if (after != null) {
                        retry = Long.parseLong(after.trim()) * 1000L;
                    }
                } catch (NumberFormatException ignored) {
                }
                // Each 429 doubles the regular wait and also sleeps for Retry-After when given.
                // For example, wait 5000 with Retry-After 10 sleeps 10 s now, then 10 s more at
                // the top of the loop before the next request.
                wait = Math.min(wait * 2L, MAX_INTERVAL);
                if (retry > 0L) {
                    try {
                        Thread.sleep(retry);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
        report(STATE_EXPIRED);
    }

    /**
     * The device flow answers an expired or unknown code with error "expired_token".
     */
    private static boolean isExpired(Response<?> response) {
        // Successful replies and replies without an error body never count as expired. The error
        // body is consumed by this read.
        if (response.isSuccessful() || response.errorBody() == null) {
            return false;
        }
        try {
            return response.errorBody().string().contains("expired_token");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * state changes immediately on the worker thread; the screen update, the activity launch and
     * the service stop run later on the main thread.
     */
    private void report(int newState) {
        state = newState;
        mainHandler.post(() -> {
            ActivateActivity activity = screen;
            // A live, non-finishing screen handles every state through DispatchRunnable kind 0.
            // Without one, only success acts, by starting RootActivity in a fresh task; NEW_TASK
            // is required when starting an activity from a service.
            if (activity != null && !activity.isFinishing()) {
                new DispatchRunnable(activity, newState, 0).run();
            } else if (newState == STATE_DONE) {
                startActivity(new Intent(this, RootActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
            // Any final state removes the notification and stops the service; STATE_POLLING keeps
            // both running.
            if (newState != STATE_POLLING) {
                stopForeground(true);
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The interrupt wakes the worker from its sleep so it returns, and clearing worker makes a
        // still-running thread fail the identity check.
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
