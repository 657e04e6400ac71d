/*
 * Answers the playback error dialog through the handler's player activity. A confirm stops
 * playback and then retries it, and a cancel finishes the screen with the "error" result.
 */
package actions;

import app.controls.PlayerErrorHandler;
import app.util.DialogCallback;

/**
 * Buttons of the playback error dialog (kind 8): "Повторить" rebuilds the player, "Выйти" or a
 * cancel closes the player screen.
 */
public final class DialogAction implements DialogCallback {
    public final PlayerErrorHandler handler;
    public final int kind;

    public DialogAction(PlayerErrorHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onConfirmed() {
        // The stop runs before the retry, so the retry never starts while the old playback is
        // still running.
        handler.playerActivity.stopPlayback();
        handler.playerActivity.retryPlayback();
    }

    @Override
    public void onCancelled() {
        handler.playerActivity.finishWithResult("error");
    }
}
