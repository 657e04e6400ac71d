package app.listeners;

import android.app.Dialog;
import android.os.CountDownTimer;

import app.util.DialogCallback;
import watch.kino.activity.ActivateActivity;

/**
 * Waits for the device-code reply while the progress dialog shows. With no reply in 30 s the
 * dialog closes and the error offers a retry.
 */
public final class DeviceCodePoller extends CountDownTimer implements DialogCallback {
    public final ActivateActivity activity;
    public final Dialog dialog;

    public DeviceCodePoller(ActivateActivity activity, Dialog dialog) {
        super(30000L, 1000L);
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.countDownTimer = null;
        if (!activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
        activity.showError("Время подключения превышено", this);
    }

    @Override
    public void onConfirmed() {
        activity.startActivation();
    }

    @Override
    public void onCancelled() {
        activity.finish();
    }
}
