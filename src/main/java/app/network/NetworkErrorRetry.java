/*
 * Clicks an error dialog's positive button on the user's behalf to retry after a network failure.
 * scheduleRetryOnNetworkError posts one instance to the main looper 3 seconds later when the
 * message contains a known connection-error phrase. run does nothing once the dialog is hidden or
 * the 10-minute deadline has passed. Until resolved is set, run hands off to a SwitchRunnable on
 * the DNS executor; after that it clicks if a slot is free. Clicks across all instances share one
 * window of three per two minutes.
 */
package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayDeque;

import app.tasks.SwitchRunnable;
import app.ui.CallbackHandler;

/**
 * Автоповтор при сетевой ошибке: если текст ошибки похож на сетевой сбой, через 3 секунды нажимается
 * положительная кнопка диалога, пока он показан.
 *
 * Ограничения: дедлайн 10 минут и не более 3 автонажатий за 2 минуты.
 */
public final class NetworkErrorRetry implements Runnable {
    private static final long DEADLINE_MS = 600000L;
    private static final int MAX_ATTEMPTS = 3;
    private static final long WINDOW_MS = 120000L;
    public static final ArrayDeque<Long> recentAttempts = new ArrayDeque<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Context context;
    public final AlertDialog dialog;
    public final long deadline = (System.nanoTime() / 1000000) + DEADLINE_MS;
    public volatile boolean resolved;

    public NetworkErrorRetry(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * Sliding window: with clicks at 0, 10000 and 20000 ms, a fourth at 60000 is refused. At
     * 120000 the first expires, since 120000 minus 0 is at least 120000, and the slot is granted.
     */
    public static boolean tryAcquireSlot(long now) {
        synchronized (recentAttempts) {
            while (!recentAttempts.isEmpty() && now - recentAttempts.peekFirst() >= WINDOW_MS) {
                recentAttempts.pollFirst();
            }
            if (recentAttempts.size() >= MAX_ATTEMPTS) {
                return false;
            }
            recentAttempts.addLast(now);
            return true;
        }
    }

    public static void scheduleRetryOnNetworkError(Context context, AlertDialog dialog, String message) {
        if (message != null) {
            String str = message.toString();
            if (str.contains("Соединение потеряно")
                    || str.contains("Ошибка соединения с сервером")
                    // вариант с латинской «O»
                    || str.contains("Oшибка соединения с сервером")
                    || str.contains("Время подключения превышено")
                    || str.contains("неизвестное имя сервера")
                    || str.contains("Проверьте соединение")
                    || str.contains("Отсутствует интернет")) {
                NetworkErrorRetry task = new NetworkErrorRetry(context.getApplicationContext(), dialog);
                // run does not post itself again, so each matching message gets one delayed check.
                task.handler.postDelayed(task, 3000L);
                Object[] objArr = new Object[0];
                CallbackHandler.logDebug(objArr);
            }
        }
    }

    @Override
    public void run() {
        try {
            if (!this.dialog.isShowing()) {
            } else if (System.nanoTime() / 1_000_000 > this.deadline)
                ;
            else {
                if (!this.resolved) {
                    DnsResolver.DEFAULT.executor
                            .execute(new SwitchRunnable(this, 9));
                    return;
                }
                View okButton = this.dialog.getButton(-1);
                // -1 is the positive button and 0 is VISIBLE. tryAcquireSlot is tested last, so a
                // slot is used only when a visible button will be clicked.
                if (okButton != null && okButton.getVisibility() == 0 && tryAcquireSlot(System.nanoTime() / 1_000_000)) {
                    Object[] objArr = new Object[0];
                    CallbackHandler.logDebug(objArr);
                    okButton.performClick();
                }
            }
        } catch (RuntimeException e) {
            Object[] objArr2 = new Object[0];
            CallbackHandler.logInfo(objArr2);
        }
    }

}
