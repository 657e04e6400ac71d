package app.listeners;

import app.callbacks.BooleanCallback;
import app.ui.CallbackHandler;

/**
 * Обработчик результата для DeviceCodePoller.
 * kind 0 — при успехе снимает флаг остановки отсчёта, при отказе закрывает активити;
 * kind 1 — при отказе закрывает активити, успех ничего не делает.
 */
public final class ResultCallback implements BooleanCallback {
    public final int kind;
    public final CallbackHandler owner;

    public ResultCallback(CallbackHandler owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean allOk) {
        // Every kind other than 0 behaves like kind 1: it finishes on failure and does nothing on
        // success.
        switch (kind) {
            case 0: {
    DeviceCodePoller activity = (DeviceCodePoller)owner.target;
    if (!allOk) {
        activity.activity.finish();
    } else {
        activity.activity.stopped = false;
    }
    break;
}
            default: {
    CallbackHandler owner2 = owner;
    if (!allOk) {
        DeviceCodePoller activity2 = (DeviceCodePoller)owner2.target;
        activity2.activity.finish();
    }
}
        }
    }
}
