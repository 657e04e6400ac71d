/*
 * Shows two kinds of playback failure dialogs on the player activity. showReconnectDialog runs a
 * countdown: it builds the dialog on the first call, rewrites its message on later calls, and
 * posts a DispatchRunnable carrying the current count one second later. At zero it dismisses the
 * dialog and starts the reload itself. showPlaybackError builds a diagnostic report from the
 * player state and passes it to DialogUtils with retry, exit and copy actions. The dialog field is
 * shared with DialogButtonListener, which clears it on retry.
 */
package app.controls;

import app.logging.DebugLog;
import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import actions.DialogAction;
import callbacks.ReportCallback;
import app.download.CancelListener;
import app.listeners.DispatchRunnable;
import app.logging.LogHolder;
import app.player.AppGlobals;
import app.player.PlaybackErrorHandler;
import app.player.PlayerState;
import app.util.AppUtils;
import app.util.DialogUtils;

import watch.kino.activity.PlayerActivity;
import watch.kino.model.MediaItem3;
import watch.kino.player.BufferLoadControl;

public final class PlayerErrorHandler {
    /**
     * Holds the reconnect dialog once it is built; null makes the next showReconnectDialog call
     * build a new one.
     */
    public AlertDialog dialog;
    public final PlayerActivity activity;
    public final AppGlobals session;
    public final PlayerActivity playerActivity;

    public PlayerErrorHandler(PlayerActivity activity, AppGlobals session, PlayerActivity playerActivity) {
        this.activity = activity;
        this.session = session;
        this.playerActivity = playerActivity;
    }

    public static String buildTimeoutMessage(int i) {
        return "Сервер временно не отдаёт это видео. Попробуем ещё раз через " + i + " с.";
    }

    public final void showReconnectDialog(int i) {
        Activity activity = this.activity;
        // No dialog can be shown on a finishing or destroyed activity, so the countdown stops here
        // without scheduling another tick.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog dialog = this.dialog;
        if (dialog == null) {
            this.dialog = new AlertDialog.Builder(activity)
                    .setTitle("Сервер видео не отвечает")
                    .setMessage(buildTimeoutMessage(i))
                    .setCancelable(true)
                    .setPositiveButton("Повторить", new DialogButtonListener(this, 0))
                    .setNegativeButton("Выйти", new DialogButtonListener(this, 1))
                    .setOnCancelListener(new CancelListener(this, 1))
                    .show();
        } else {
            // An existing dialog only gets its text updated, so repeated ticks don't stack
            // dialogs.
            dialog.setMessage(buildTimeoutMessage(i));
        }
        // At zero or below the wait is over: the dialog is closed, the reference is cleared, and a
        // reload starts with the same argument the retry button uses.
        if (i <= 0) {
            this.dialog.dismiss();
            this.dialog = null;
            PlayerActivity activity2 = this.playerActivity;
            activity2.sessionHelper.loadItemDetails(3);
            return;
        }
        // Schedules the next tick 1000 ms later on the shared session handler, carrying i; a call
        // with i of 3 shows "3 с." and posts once.
        this.session.playerState.sessionHelper.postDelayed(new DispatchRunnable(this, i, 5), 1000L);
    }

    public final void showPlaybackError(ExoPlaybackException error, String message) {
        PlayerActivity current = this.playerActivity;
        PlayerState state = this.session.playerState;
        PlayerActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String report;
        try {
            String sourceMsg = null;
            // Type 0 is ExoPlaybackException.TYPE_SOURCE. Only source errors are searched for a
            // ParserException anywhere in the cause chain, and a match replaces the caller's
            // message with a hint about a damaged fragment.
            if (error.type == 0) {
                for (Throwable cause = error.getSourceException(); cause != null; cause = cause.getCause()) {
                    if (cause instanceof ParserException) {
                        sourceMsg = "Повреждён фрагмент видео. Нажмите «Повторить» или выберите другое качество.";
                        break;
                    }
                }
            }
            String actual = sourceMsg != null ? sourceMsg : message;

            String movieTitle = current.buildTitle();
            PlaybackErrorHandler presenter = current.errorPresenter;
            presenter.getClass();
            String selectedItem;
            // The selected item lookup follows several references; any runtime failure there just
            // leaves the item title out of the report.
            try {
                MediaItem3 item = presenter.state.mediaSessionHelper.showState.getSelectedItem();
                selectedItem = item != null ? item.getTitle() : null;
            } catch (RuntimeException e) {
                selectedItem = null;
            }

            Player mp = state.player;
            // Each player read falls back to 0 or null when there is no player, so a report can
            // still be built after release.
            long position = mp != null ? mp.getContentPosition() : 0L;
            ExoPlayer exo = state.player;
            Format videoFormat = exo != null ? exo.getVideoFormat() : null;
            ExoPlayer exo2 = state.player;
            Format audioFormat = exo2 != null ? exo2.getAudioFormat() : null;
            String url = state.url;
            String title = state.title;
            BufferLoadControl subState = state.subtitleState;
            String subInfo = subState != null ? subState.describe() : null;
            report = AppUtils.buildErrorReport(
                    activity, actual, movieTitle, selectedItem, position,
                    error, videoFormat, audioFormat, url, title, subInfo);
        } catch (RuntimeException e) {
            Object[] args = new Object[0];
            LogHolder.DebugLog.getClass();
            DebugLog.info(args);
            report = message;
        }
        // The same report string is shown in the dialog and passed to ReportCallback together with
        // the error and the original message.
        DialogUtils.showDialog(activity,
                "Ошибка воспроизведения",
                report,
                "Повторить",
                "Выйти",
                "Скопировать",
                true,
                new DialogAction(this, 8),
                new ReportCallback(this, report, error, message, 1));
    }
}
