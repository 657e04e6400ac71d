/*
 * Runs one of two tasks on the player activity, chosen by mode. Mode 0 fades out the left and
 * right double-tap indicators over 150 ms, and SeekGestureController reposts it 700 ms after each
 * tap. Any other mode turns subtitles off after they fail on the server. It lists the selected
 * text tracks for the log, disables the text renderers, clears the track selector's subtitle
 * choice and tells the user which tracks were dropped.
 */
package app.controls;

import watch.kino.R;
import app.logging.DebugLog;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

import android.text.TextUtils;
import android.content.SharedPreferences;

import com.google.common.collect.UnmodifiableListIterator;

import java.util.LinkedHashSet;
import java.util.Set;

import app.logging.LogHolder;
import app.player.PlaybackErrorHandler;
import app.player.PlayerState;
import app.session.SessionHolder;
import app.kino.ui.ViewRunnable;

import watch.kino.activity.PlayerActivity;
import watch.kino.model.MediaItem3;
import watch.kino.model.ShowState;
import watch.kino.player.CaptionSettings;
import watch.kino.player.PreferredTrackSelector;

public final class PlayerRunnable implements Runnable {
    public final int mode;
    public final PlayerActivity activity;

    public PlayerRunnable(PlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = 0;
        switch (mode) {
            case 0:
                int[] ids = {R.id.tap_left, R.id.tap_right};
                for (; i < 2; i++) {
                    int id = ids[i];
                    View view = activity.findViewById(id);
                    // Cancels any running animation before starting the fade, so only this fade's
                    // end action runs.
                    view.animate().cancel();
                    view.animate()
                            .alpha(0f)
                            .setDuration(150L)
                            .withEndAction(new ViewRunnable(view, 3))
                            .start();
                }
                break;
            default:
                PlayerActivity playerActivity = this.activity;
                boolean resumeFlag = playerActivity.resumeHelper.hasTrailer();
                PlaybackErrorHandler errorHandler = playerActivity.errorPresenter;
                PlayerState state = errorHandler.state;
                // seekPending is set before any other work, so a second run is skipped; a missing
                // player or track selector also skips it.
                if (state.seekPending || state.player == null || state.trackSelector == null) {
                    break;
                }
                state.seekPending = true;
                // A LinkedHashSet drops duplicate labels and keeps track order for the toast.
                Set labels = new LinkedHashSet<>();
                Tracks tracks = state.player.getCurrentTracks();
                UnmodifiableListIterator iterator = tracks.getGroups().listIterator(0);
                while (iterator.hasNext()) {
                    Tracks.Group group = (Tracks.Group) iterator.next();
                    // Type 3 is C.TRACK_TYPE_TEXT, so only selected subtitle tracks are listed.
                    if (group.getType() != 3) continue;
                    for (int k = 0; k < group.length; k++) {
                        if (group.isTrackSelected(k)) {
                            Format format = group.getTrackFormat(k);
                            // Each track is named by its label, else its language, else its id; a
                            // track with all three empty is left out.
                            String label = !TextUtils.isEmpty(format.label) ? format.label
                                    : !TextUtils.isEmpty(format.language) ? format.language : format.id;
                            if (!TextUtils.isEmpty(label)) labels.add(label);
                        }
                    }
                }
                Object[] logArgs = {labels};
                LogHolder.DebugLog.getClass();
                DebugLog.logWarning(logArgs);
                errorHandler.disableTextRenderers();
                PreferredTrackSelector effectiveTrackSelect = state.trackSelector;
                // The selector's preferred language becomes "disabled", and any locked subtitle id
                // is released.
                effectiveTrackSelect.preferredTextLanguage = "disabled";
                effectiveTrackSelect.subtitleIdLocked = false;
                effectiveTrackSelect.selectedSubtitleId = null;
                MediaItem3 showItem = null;
                // The per-title preference is written only outside trailers and when a
                // selected item exists. Otherwise only this session's selector changes.
                if (!resumeFlag) {
                    SessionHolder holder = state.mediaSessionHelper;
                    ShowState showState = holder != null ? holder.showState : null;
                    if (showState != null) showItem = showState.getSelectedItem();
                }
                PlayerActivity context = errorHandler.owner;
                // Writes "disabled" under key "cc" in the track preferences for the selected
                // item's id.
                SharedPreferences prefs = showItem != null
                        ? CaptionSettings.getMovieTracksPrefs(context, showItem.getId()) : null;
                if (prefs != null) prefs.edit().putString("cc", "disabled").apply();
                // With labels English and Русский the toast ends ": English, Русский"; with no
                // labels it has no list.
                String msg = labels.isEmpty()
                        ? "Субтитры недоступны на сервере и отключены"
                        : "Субтитры недоступны на сервере и отключены: " + TextUtils.join(", ", labels);
                errorHandler.activity.showToast(context, msg);
                break;
        }
    }
}
