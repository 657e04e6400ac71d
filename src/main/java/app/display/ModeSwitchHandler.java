/*
 * Drives a display mode switch on the main looper, reacting to messages from ModeSwitcher and
 * DisplayChangeListener. Messages 4 and 5 apply targetModeId once, and message 1 finishes when the
 * current mode reaches it. Message 2 is the timeout and message 3 reports a given result.
 * Finishing means completeRequest, which tells the pending request's callback the outcome,
 * followed by cleanup, which unregisters the listeners and marks the controller idle.
 */
package app.display;

import timber.log.Timber;
import requests.ModeRequest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ModeSwitchHandler extends Handler {
    public final ModeSwitcher controller;
    public int targetModeId;
    /**
     * Request whose callback gets the outcome. Cleanup drops it, so later completions only log.
     */
    public ModeRequest pendingRequest;

    public ModeSwitchHandler(ModeSwitcher controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    /**
     * If pendingState is non-zero, this first broadcasts the overlay disable action. It then tears
     * down under the handlerBusy monitor, so unregistering and the busy reset happen as one block.
     */
    public final void cleanup() {
        if (this.controller.pendingState != 0) {
            Timber.d("display mode");
            this.controller.pendingState = 0;
            Intent disableIntent = new Intent("com.amazon.tv.notification.modeswitch_overlay.action.DISABLE");
            this.controller.activity.sendBroadcast(disableIntent);
            Timber.d("display mode");
        }

        synchronized(this.controller.handlerBusy) {
            this.removeMessages(2);
            if(this.controller.registered) {
                this.controller.displayManager.unregisterDisplayListener(this.controller.displayListener);
                try {
                    // Android throws IllegalArgumentException for a receiver that is not
                    // registered. It is caught so that registered and handlerBusy are still reset.
                    this.controller.activity.unregisterReceiver(this.controller.receiver);
                }
                catch(IllegalArgumentException ex) {
                    ex.printStackTrace();
                }

                this.controller.registered = false;
            }

            this.removeMessages(1);
            this.pendingRequest = null;
            this.controller.handlerBusy.set(false);
        }
    }

    /**
     * Success is false when both the given mode and the switcher's current mode are null, or when
     * the current mode id differs from the request's. The passed mode is used only in that null
     * check.
     */
    public final void completeRequest(DisplayMode mode) {
        boolean success = true;
        if(this.pendingRequest != null) {
            Timber.v("display mode");
            ModeRequest request = this.pendingRequest;
            if(mode == null && ((ModeSwitcher)request.switcher).getCurrentMode() == null) {
                Timber.w("display mode");
                success = false;
            }
            else if(((ModeSwitcher)request.switcher).getCurrentMode().modeId == request.modeId) {
                Timber.d("display mode");
            }
            else {
                Timber.w("display mode %s != %s", ((ModeSwitcher)request.switcher).getCurrentMode().modeId, request.modeId);
                success = false;
            }

            PlaybackCallback callback = (PlaybackCallback)request.callback;
            // The callback is cleared before it runs, so a request is reported at most once.
            request.callback = null;
            if(callback != null) {
                callback.onRefreshRateApplied(success);
            }
        }
        else {
            Timber.v("display mode");
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case 1: {
                DisplayMode current = controller.getCurrentMode();
                if(current == null) {
                    Timber.w("display mode");
                    return;
                }

                // Otherwise the change is ignored, and the switch waits for a later change or for
                // the message 2 timeout.
                if(current.modeId == this.targetModeId) {
                    Timber.d("display mode %s", this.targetModeId);
                    this.completeRequest(current);
                    this.cleanup();
                }
                else {
                    current.toString();
                    Timber.w("display mode");
                }

                break;
            }
            case 2: {
                Timber.d("display mode");
                this.completeRequest(null);
                this.cleanup();
                break;
            }
            case 3: {
                this.completeRequest(((DisplayMode)msg.obj));
                // An arg1 of 1, which setPreferredMode sends on failure, also tears down; any
                // other value only reports.
                if(msg.arg1 == 1) {
                    this.cleanup();
                }

                break;
            }
            case 4: {
                // Cases 4 and 5 differ only in log level. switchInProgress keeps the preferred
                // mode from being set again while it stays true.
                if(!this.controller.switchInProgress) {
                    Timber.d("display mode");
                    this.controller.switchInProgress = true;
                    this.controller.setPreferredMode(null, this.targetModeId);
                }

                break;
            }
            case 5: {
                if(!this.controller.switchInProgress) {
                    Timber.w("display mode");
                    this.controller.switchInProgress = true;
                    this.controller.setPreferredMode(null, this.targetModeId);
                }

                break;
            }
        }
    }
}
