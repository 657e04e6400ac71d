/*
 * Runs one of several small deferred actions against a target object with a single int value, so
 * one Runnable class can be posted for several screens and helpers. The action is chosen by kind.
 * Each branch casts target to the type it expects, so whoever builds the runnable must pair kind
 * and target correctly, or run throws ClassCastException. Most branches just pass value to one
 * call. Kind 9 removes Android TV Watch Next rows for a content id, and kind 10 builds a player
 * queue and starts it.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.GridView;

import androidx.core.content.res.ResourcesCompat;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ShuffleOrder;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.content.ListState;
import app.controls.PlayerErrorHandler;
import app.logging.LogHolder;
import app.player.PlaybackController;
import app.player.PlayerState;
import app.ui.CallbackHandler;
import app.util.AppUtils;
import app.video.EventDispatcher;
import watch.kino.activity.ActivateActivity;
import watch.kino.activity.ISeeActivity;
import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.activity.PlayerActivity;
import watch.kino.activity.RootActivity;
import watch.kino.model.MediaEntry;
import watch.kino.model.PlaybackQueue;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run. Kinds 0 through 10 have their own cases, and every other number
     * falls to the ProgressDialog branch.
     */
    public final int kind;
    /**
     * Cast in run to whatever the chosen branch needs: an activity, listener, behavior, Context,
     * controller or dialog.
     */
    public final Object target;
    /**
     * The one int argument each branch passes on, such as a position, a state, an id or a request
     * number.
     */
    public final int value;

    /**
     * The arguments arrive as target, value, kind, which is not the order of the fields.
     */
    public DispatchRunnable(Object obj, int i, int kind) {
        this.kind = kind;
        this.target = obj;
        this.value = i;
    }

    @Override
    public final void run() {
        int i = this.value;
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int classInit = ActivateActivity.classInit;
                ((ActivateActivity) obj).showState(i);
                return;

            case 1:
                // The grid in the binding may be absent, so the selection only moves when the grid
                // exists.
                GridView gridView = (GridView) ((ISeeActivity) obj).binding.gridView;
                if (gridView != null) {
                    gridView.setSelection(i);
                    return;
                }
                return;

            case 2:
                LegacyPlayerActivity legacyPlayerActivity = (LegacyPlayerActivity) obj;
                // Acts only while a reconnect dialog is set. The dialog is shown with one less
                // than value, so 3 becomes 2.
                if (legacyPlayerActivity.reconnectDialog != null) {
                    legacyPlayerActivity.showReconnectDialog(i - 1);
                    return;
                }
                return;

            case 3:
                RootActivity rootActivity = (RootActivity) obj;
                ListState rootState = rootActivity.rootState;
                // The stored state is set before loading so it matches the section being loaded.
                // The position is reset to the top, and the load also starts at 0.
                rootState.selectedMenuId = i;
                rootState.positionIndex = 0;
                rootActivity.presenter.loadSection(i, 0);
                return;

            case 4:
                ((EventDispatcher) obj).listener.onEvent(i);
                return;

            case 5:
                PlayerErrorHandler playerErrorHandler = (PlayerErrorHandler) obj;
                if (playerErrorHandler.dialog != null) {
                    // Same rule as kind 2: this runs only while the handler's dialog is set, and
                    // it passes value minus one.
                    playerErrorHandler.showReconnectDialog(i - 1);
                    return;
                }
                return;

            case 6:
                ((ResourcesCompat.FontCallback) obj).onFontRetrievalFailed(i);
                return;

            case 7:
                ((AudioRendererEventListener.EventDispatcher) obj).audioSessionIdChanged(i);
                return;

            case 8:
                ((SideSheetBehavior) obj).setState(i);
                return;

            case 9:
                // Kind 9 removes the Watch Next programs tied to the content id held in value.
                Context context = (Context) obj;
                Cursor cursor = null;
                try {
                    try {
                        // Reads the Watch Next program rows from the TV provider. A null cursor or
                        // an empty result means there is nothing to delete.
                        Cursor query = context.getContentResolver().query(TvContractCompat.WatchNextPrograms.CONTENT_URI, WatchNextProgram.PROJECTION, null, null, null);
                        cursor = query;
                        if (query != null) {
                            if (query.moveToFirst()) {
                                // Ids are compared as text because the program's ids are strings.
                                // A value of 42 matches a row whose internal provider id or
                                // content id is "42".
                                String idText = String.valueOf(i);
                                do {
                                    WatchNextProgram program = WatchNextProgram.fromCursor(query);
                                    if (idText.equals(program.getInternalProviderId()) || idText.equals(program.getContentId())) {
                                        // Each match is deleted through its own row URI, so every
                                        // row carrying the id is removed in one pass.
                                        context.getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(program.getId()), null, null);
                                        Object[] deletedArgs = {program.getId(), Integer.valueOf(i)};
                                        LogHolder.DebugLog.getClass();
                                        CallbackHandler.logVerbose(deletedArgs);
                                    }
                                } while (query.moveToNext());
                            }
                        }
                        // The cursor is closed on every exit: here on success, in the catch after
                        // logging, and in the outer handler before a Throwable is rethrown.
                        if (cursor != null) {
                            cursor.close();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        // A failed query or delete is logged with the id and then swallowed, so
                        // the caller never sees it.
                        Object[] failedArgs = {Integer.valueOf(i)};
                        LogHolder.DebugLog.getClass();
                        CallbackHandler.logEvent(failedArgs);
                        if (cursor != null) {
                            cursor.close();
                            return;
                        }
                        return;
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }

            case 10:
                // Kind 10 starts playback of the current queue when the controller's pending
                // request fires.
                PlaybackController playbackController = (PlaybackController) obj;
                // The pending reference is cleared first, even when the request turns out stale,
                // so the controller no longer holds this runnable.
                playbackController.pendingRunnable = null;
                // value holds the request number from when this was posted. If requestCounter has
                // moved on, a newer request owns playback and this one does nothing.
                if (i != playbackController.requestCounter) {
                    return;
                }
                PlayerState playerState = playbackController.globals.playerState;
                if (playerState.player != null) {
                    PlayerActivity playerActivity = playbackController.activity;
                    if (playerActivity.isFinishing()) {
                        return;
                    }
                    PlaybackQueue playbackQueue;
                    try {
                        playbackQueue = playerState.mediaSessionHelper.showState.getSettings().getNetwork();
                    } catch (Exception e) {
                        // Playback is still started when the queue can't be loaded
                        playerState.player.setPlayWhenReady(true);
                        return;
                    }
                    PlayerActivity playerActivity2 = playbackController.activity;
                    try {
                        // With no queue there is nothing to play, so the screen is left through
                        // back.
                        if (playbackQueue == null) {
                            Object[] emptyArgs = new Object[0];
                            LogHolder.DebugLog.getClass();
                            CallbackHandler.logVerbose(emptyArgs);
                            playerActivity2.onBackPressed();
                            return;
                        }
                        MediaEntry mediaEntry = (MediaEntry) playbackQueue.getEntries().get(playbackQueue.getCurrentIndex());
                        long positionMs = playerState.contentPosition;
                        // -1 means no known position. A trailer starts at 0; otherwise the saved
                        // position is looked up from the entry's id and duration.
                        if (positionMs == -1) {
                            if (playerActivity2.resumeHelper.hasTrailer()) {
                                positionMs = 0;
                            } else {
                                positionMs = AppUtils.resolvePlaybackPosition(playerActivity, mediaEntry.getId(), mediaEntry.getDurationMs());
                            }
                        }
                        playerState.lastPosition = positionMs;
                        // For example, a windowIndex of 7 with 3 entries is capped below to min(7,
                        // 2) = 2.
                        int startIndex = playerState.windowIndex;
                        // -1 means no explicit start, so the queue's own current index is used.
                        // Otherwise the start is capped at the last entry.
                        playerState.currentIndex = startIndex != -1 ? Math.min(startIndex, playbackQueue.getEntries().size() - 1) : playbackQueue.getCurrentIndex();
                        int size = playbackQueue.getEntries().size();
                        // One source is built per entry, in queue order, so the player's window
                        // index equals the queue index that seekTo uses.
                        MediaSource[] mediaSourceArr = new MediaSource[size];
                        for (int index = 0; index < playbackQueue.getEntries().size(); index++) {
                            MediaEntry mediaEntry2 = (MediaEntry) playbackQueue.getEntries().get(index);
                            String url = mediaEntry2.getUrl();
                            // Only the starting entry has its index, position and URL logged. If
                            // its URL is empty, the screen is left instead of playing.
                            if (index == playerState.currentIndex) {
                                Object[] startArgs = {Integer.valueOf(playerState.currentIndex), Long.valueOf(playerState.lastPosition), url};
                                LogHolder.DebugLog.getClass();
                                CallbackHandler.logVerbose(startArgs);
                                if (TextUtils.isEmpty(url)) {
                                    CallbackHandler.logWarning();
                                    playerActivity2.onBackPressed();
                                    return;
                                }
                            }
                            mediaSourceArr[index] = playbackController.createMediaSource(Uri.parse(url), mediaEntry2.getStreamKeys());
                        }
                        // A single entry is used directly. Several entries are wrapped in a
                        // ConcatenatingMediaSource that is not atomic and prepares its children
                        // lazily.
                        MediaSource mediaSource = size == 1 ? mediaSourceArr[0] : new ConcatenatingMediaSource(false, true, new ShuffleOrder.DefaultShuffleOrder(0), mediaSourceArr);
                        // The position is reset only when starting from 0. Either way, the seekTo
                        // after prepare moves to the chosen entry and position.
                        playerState.player.setMediaSource(mediaSource, playerState.lastPosition == 0);
                        playerState.player.prepare();
                        playerState.player.seekTo(playerState.currentIndex, playerState.lastPosition);
                    } catch (Exception e) {
                        // Failures while preparing are ignored; playback is still started
                    }
                    // Reached after success and after any swallowed failure, so playback is
                    // requested whenever a player exists and the activity is not finishing.
                    playerState.player.setPlayWhenReady(true);
                    return;
                }
                return;

            default:
                ((ProgressDialog) obj).setProgress(i);
                return;
        }
    }
}
