/*
 * Handles a button click in one of two ways, chosen by kind. Kind 0 moves a speed test on to its
 * next step: it marks the activity as not running, swaps which button is enabled and focused, and
 * cancels the in-flight call. It then starts a new test with a SpeedtestStep that will drive the
 * step after it. Other kinds wrap the runnable in a RunnableTask and pass it, with the dialog, to
 * the guard's present method.
 */
package app.listeners;

import watch.kino.R;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogActionGuard;
import app.runnables.RunnableTask;
import app.speedtest.SpeedtestStep;
import okhttp3.Call;
import watch.kino.activity.SpeedtestActivity;

/**
 * kind decides what the fields hold. For kind 0, target is a SpeedtestActivity and view and
 * component are Buttons. For any other kind, target is a DialogActionGuard, view an AlertDialog and
 * component a Runnable.
 */
public final class ButtonClickHandler implements View.OnClickListener {

    public final int kind;

    public final Object target;

    public final KeyEvent.Callback view;

    public final Object component;

    public ButtonClickHandler(Object object, KeyEvent.Callback callback, Object obj, int i) {
        this.kind = i;
        this.target = object;
        this.view = callback;
        this.component = obj;
    }

    @Override
    public void onClick(View ignored) {
        // The clicked view is ignored; everything the action needs was stored when the handler was
        // created.
        switch (this.kind) {
            case 0:
                this.ignoreSpeedTest();
                return;
            default:
                this.configureDialog();
        }
    }

    private void configureDialog() {
        RunnableTask runnableTask = new RunnableTask((Runnable) this.component, 6);
        DialogActionGuard dialogPresenter = (DialogActionGuard) this.target;
        dialogPresenter.present((AlertDialog) this.view, runnableTask);
    }

    private void ignoreSpeedTest() {
        SpeedtestActivity speedtestActivity = (SpeedtestActivity) this.target;
        Button button = (Button) this.view;
        Button button2 = (Button) this.component;
        // DiskCacheWrapper.finishDownload posts its completion task only while this flag is false,
        // so the call cancelled below still reports its end.
        speedtestActivity.running = false;
        button.setEnabled(false);
        button2.setEnabled(true);
        button2.requestFocus();
        Call taskHandle = speedtestActivity.taskHandle;
        if (taskHandle != null) {
            // A null handle means no request is outstanding, so there is nothing to cancel.
            taskHandle.cancel();
        }

        button2.setText("Следующий");
        // The progress bar and result label are looked up by id on each click, and the step object
        // receives both buttons in swapped order along with the value 1.
        speedtestActivity.startTest("ams", (ProgressBar) speedtestActivity.findViewById(R.id.speedtest_progress), (TextView) speedtestActivity.findViewById(R.id.speedtest_result), new SpeedtestStep(speedtestActivity, button2, button, 1));
    }
}
