/*
 * Sign-in screen that requests a device code and hands the waiting to ActivationService, which
 * reports back through the static screen field and showState. startActivation is the single entry
 * point for the first load, the retry button and delayed retries after rate limiting. It shows a
 * blocking progress dialog and starts a DeviceCodePoller before it enqueues the code request.
 * onDestroy undoes whatever may still be pending: the delayed retry, the poller and the service's
 * reference to this screen.
 */
package watch.kino.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ActivateClickListener;
import app.listeners.DeviceCodePoller;
import app.network.ApiClientFactory;
import app.ui.CallbackHandler;
import app.util.DialogCallback;
import app.util.DialogUtils;
import watch.kino.R;
import watch.kino.activation.ActivationService;

/**
 * Device sign-in: asks the service for a device code, shows the code, the address to enter it at
 * and its QR code, and lets ActivationService poll for the token until the code expires.
 */
public class ActivateActivity extends AppCompatActivity {
    /**
     * Read by DispatchRunnable before it calls showState.
     */
    public static int classInit = 0;

    public String userCode = "";
    public String verificationUrl = "";
    public TextView urlView;
    public TextView codeView;
    public Button retryButton;
    /**
     * Wait between device-code requests; 429 replies double it up to 56 s.
     */
    public long pollInterval = 7000L;
    /**
     * Earliest time of the next device-code request after a 429 reply; 0 when none is due.
     */
    public long nextPollAt = 0L;
    /**
     * Ticks the expiry countdown once a second (DelayedTask kind 0).
     */
    public Runnable countdown;
    /**
     * Set to true on each new request, on every final state and in onDestroy.
     */
    public boolean stopped = true;
    /**
     * Timeout of the pending device-code request.
     */
    public DeviceCodePoller countDownTimer;
    /**
     * Delayed device-code request posted while a 429 wait is pending.
     */
    private final Runnable retryTask = this::startActivation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        urlView = findViewById(R.id.activate_url);
        codeView = findViewById(R.id.activate_code);
        retryButton = findViewById(R.id.retry_button);
        // Both views are made focusable so they can be reached and clicked without touch;
        // ActivateClickListener kinds 0 and 1 tell the URL and the code apart.
        urlView.setFocusable(true);
        urlView.setOnClickListener(new ActivateClickListener(this, 0));
        codeView.setFocusable(true);
        codeView.setOnClickListener(new ActivateClickListener(this, 1));
        retryButton.setOnClickListener(v -> startActivation());

        // Registered before the first request, so service reports reach this screen from then on;
        // onDestroy clears it only if it still points here.
        ActivationService.screen = this;
        startActivation();
    }

    /**
     * Requests a device code; CallbackHandler kind 16 shows it and starts ActivationService.
     */
    public void startActivation() {
        // After a 429 reply the next request waits until nextPollAt.
        retryButton.removeCallbacks(retryTask);
        // For example, a nextPollAt 10 s ahead posts the retry 10,000 ms later and returns. The
        // removeCallbacks above keeps at most one such retry pending.
        long wait = nextPollAt - System.currentTimeMillis();
        if (wait > 0L) {
            retryButton.postDelayed(retryTask, wait);
            return;
        }
        // The previous request's timeout is cancelled, so only the newest request's poller stays
        // live.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopped = true;
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Получение кода активации…");
        dialog.setCancelable(false);
        dialog.show();
        countDownTimer = new DeviceCodePoller(this, dialog);
        countDownTimer.start();
        // The request is enqueued after the poller has started, so the timeout is already running
        // when the reply can arrive.
        ApiClientFactory.getApi().getDeviceCode().enqueue(new CallbackHandler(countDownTimer, 16));
    }

    /**
     * State reported by ActivationService: 1 signed in, 2 waiting for the code to be entered,
     * 3 code expired, 4 sign-in refused.
     */
    public void showState(int state) {
        // Every state except polling sets stopped. Only success leaves the screen; polling just
        // shows a toast.
        switch (state) {
            case ActivationService.STATE_DONE:
                stopped = true;
                // CLEAR_TOP with SINGLE_TOP brings back an existing RootActivity instead of
                // stacking a new one, and then this screen finishes.
                startActivity(new Intent(this, RootActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
                break;
            case ActivationService.STATE_POLLING:
                showMessage("Ожидание ввода кода…");
                break;
            // Expiry relabels the retry button and moves focus to it, so a new code is one press
            // away.
            case ActivationService.STATE_EXPIRED:
                stopped = true;
                showMessage("Срок действия кода истёк");
                retryButton.setText("Получить новый код");
                retryButton.requestFocus();
                break;
            // Any other value, including STATE_FAILED and STATE_IDLE, shows the failure message
            // and relabels the retry button without moving focus.
            default:
                stopped = true;
                showMessage("Не удалось активировать устройство");
                retryButton.setText("Повторить");
                break;
        }
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Two-choice error dialog; what retry and exit do is left to the callback.
     */
    public void showError(String message, DialogCallback callback) {
        DialogUtils.showChoice(this, "Ошибка", message, "Повторить", "Выход", callback);
    }

    @Override
    protected void onDestroy() {
        // retryButton is null-checked because it may not be set if onCreate stopped early.
        stopped = true;
        if (retryButton != null) {
            retryButton.removeCallbacks(retryTask);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Cleared only while it still points here, so a newer ActivateActivity that registered
        // itself is not unhooked.
        if (ActivationService.screen == this) {
            ActivationService.screen = null;
        }
        super.onDestroy();
    }
}
