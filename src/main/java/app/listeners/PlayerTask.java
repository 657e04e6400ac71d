/*
 * Runs one of thirteen player actions on the legacy player activity, picked by the kind passed at
 * construction. The actions cover the speed picker, fit-mode cycling, the settings menu and
 * statistics-mode cycling. They also hide overlays, controls and stats, apply a pending seek,
 * reset the UI, move to earlier items and seek 10 seconds either way. Each action reads and writes
 * the activity's fields and views directly, so it must run on the UI thread.
 */
package app.listeners;

import android.view.View;
import watch.kino.R;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;


import stats.StatisticsMode;


import app.prefs.ControlsPreferences;

import com.google.android.exoplayer2.ExoPlayer;

import com.google.android.exoplayer2.Timeline;

import watch.kino.activity.LegacyPlayerActivity;

import watch.kino.player.CaptionSettings;

public final class PlayerTask implements Runnable {
    public final int kind;

    public PlayerTask(LegacyPlayerActivity legacyPlayerActivity, int i) {
        this.kind = i;
        this.activity = legacyPlayerActivity;
    }

    @Override
    public final void run() {
        LegacyPlayerActivity legacyPlayerActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = 0;
                float[] fArr = LegacyPlayerActivity.speedSteps;
                legacyPlayerActivity.getClass();
                // Eight labels come from labelIds, and the activity's speedIndex is the
                // preselected row.
                String[] strArr = new String[8];
                for (int i2 = 0; i2 < 8; i2++) {
                    strArr[i2] = legacyPlayerActivity.getString(LegacyPlayerActivity.labelIds[i2]);
                }
                new AlertDialog.Builder(legacyPlayerActivity).setTitle(R.string.player_speed).setSingleChoiceItems(strArr, legacyPlayerActivity.speedIndex, new PlayerDialogClickListener(legacyPlayerActivity, i)).setOnDismissListener(new PlayerDismissListener(legacyPlayerActivity, 0)).show();
                break;
            case 1:
                // Cycles 0, 1, 2 and back to 0; for example, fitMode 2 becomes (2 + 1) % 3 = 0.
                // The mode is applied before the layout is refreshed, and then a hint names the
                // new mode.
                legacyPlayerActivity.fitMode = (legacyPlayerActivity.fitMode + 1) % 3;
                legacyPlayerActivity.updateFitMode();
                legacyPlayerActivity.updateLayout();
                int i3 = legacyPlayerActivity.fitMode;
                legacyPlayerActivity.showHint(i3 == 0 ? "Впис" + "ать" : i3 == 1 ? "Растя" + "нуть" : "Запо" + "лнить", false);
                break;
            case 2:
                float[] fArr2 = LegacyPlayerActivity.speedSteps;
                legacyPlayerActivity.getClass();
                // A fresh ControlsPreferences is handed to MenuClickListener, which edits the
                // toggle preferences through it.
                ControlsPreferences playbackSettings = new ControlsPreferences(legacyPlayerActivity);
                MappingTrackSelector.MappedTrackInfo mediaLoadCallback = legacyPlayerActivity.trackSelector.getCurrentMappedTrackInfo();
                // Parallel lists of row labels and action codes for MenuClickListener; they are
                // always appended together so that index i matches in both.
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                int i4 = 0;
                boolean z = false;
                // Subtitle options are offered only when a text renderer has tracks
                while (true) {
                    // A null mapped track info, meaning no tracks yet, leaves z false, so the
                    // subtitle delay row is left out.
                    if (mediaLoadCallback == null || i4 >= mediaLoadCallback.getRendererCount()) {
                        break;
                    }
                    if (mediaLoadCallback.getRendererType(i4) == 3 && mediaLoadCallback.getTrackGroups(i4).length > 0) {
                        z = true;
                        break;
                    }
                    i4++;
                }
                // The caption style row, code 3, is always first.
                arrayList.add(legacyPlayerActivity.getString(R.string.player_caption_style));
                arrayList2.add(3);
                if (z) {
                    arrayList.add(CaptionSettings.buildLabelSpan(legacyPlayerActivity, legacyPlayerActivity.getString(R.string.player_subtitle_delay), legacyPlayerActivity.getDelayLabel()));
                    arrayList2.add(4);
                }
                // Shows the stored timeout, default 3; a value of 0 or below displays the never
                // string.
                int i5 = PreferenceManager.getDefaultSharedPreferences(playbackSettings.context).getInt("controls_timeout_s", 3);
                arrayList.add(CaptionSettings.buildLabelSpan(legacyPlayerActivity, legacyPlayerActivity.getString(R.string.player_controls_timeout), i5 > 0 ? legacyPlayerActivity.getString(R.string.player_seconds, Integer.valueOf(i5)) : legacyPlayerActivity.getString(R.string.player_never)));
                arrayList2.add(7);
                // The code 6 row shows the skip-intro-button state, which MenuClickListener
                // toggles for code 6.
                arrayList.add(CaptionSettings.buildLabelSpan(legacyPlayerActivity, legacyPlayerActivity.getString(R.string.player_repeat), legacyPlayerActivity.getString(playbackSettings.isSkipIntroButtonEnabled() ? R.string.player_on : R.string.player_off)));
                arrayList2.add(6);
                arrayList.add(CaptionSettings.buildLabelSpan(legacyPlayerActivity, legacyPlayerActivity.getString(R.string.player_autoplay), legacyPlayerActivity.getString(playbackSettings.isSkipIntroEnabled() ? R.string.player_on : R.string.player_off)));
                arrayList2.add(5);
                // Rows mix plain strings with spans, hence the CharSequence array.
                new AlertDialog.Builder(legacyPlayerActivity).setItems((CharSequence[]) arrayList.toArray(new CharSequence[0]), new MenuClickListener(legacyPlayerActivity, arrayList2, playbackSettings)).setOnDismissListener(new PlayerDismissListener(legacyPlayerActivity, 2)).show();
                break;
            case 3:
                // The next mode depends on the current one and on statistic_always; it is stored
                // as a string through toPreferenceValue.
                int resolve = StatisticsMode.nextMode(legacyPlayerActivity.statisticMode, PreferenceManager.getDefaultSharedPreferences(legacyPlayerActivity).getBoolean("statistic_always", false));
                legacyPlayerActivity.statisticMode = resolve;
                PreferenceManager.getDefaultSharedPreferences(legacyPlayerActivity).edit().putString("statistic_mode", StatisticsMode.toPreferenceValue(resolve)).apply();
                // Stats are hidden and any pending hide task is removed first, so an old timer
                // cannot hide a view shown for the new mode.
                legacyPlayerActivity.statsShown = false;
                legacyPlayerActivity.statsView.setVisibility(View.GONE);
                Handler handler = legacyPlayerActivity.handler;
                Runnable runnable = legacyPlayerActivity.hideStatsTask;
                handler.removeCallbacks(runnable);
                // Mode 3 shows the stats and schedules hideStatsTask for 2500 ms later.
                if (legacyPlayerActivity.statisticMode == 3) {
                    legacyPlayerActivity.statsView.setVisibility(View.VISIBLE);
                    handler.postDelayed(runnable, 2500L);
                }
                // Clears the stats start time before refreshStats recomputes the display.
                legacyPlayerActivity.statsStartMs = 0L;
                legacyPlayerActivity.refreshStats();
                break;
            case 4:
                legacyPlayerActivity.topOverlay.setVisibility(View.GONE);
                legacyPlayerActivity.bottomOverlay.setVisibility(View.GONE);
                break;
            case 5:
                float[] fArr3 = LegacyPlayerActivity.speedSteps;
                legacyPlayerActivity.hideControls();
                break;
            case 6:
                legacyPlayerActivity.statsView.setVisibility(View.GONE);
                break;
            case 7:
                ExoPlayer baseValue = legacyPlayerActivity.player;
                if (baseValue != null) {
                    long j = legacyPlayerActivity.pendingSeekMs;
                    // -9223372036854775807L is ExoPlayer's C.TIME_UNSET, meaning no seek is
                    // pending. The field is reset afterwards either way, so a null player drops
                    // the pending seek.
                    if (j != -9223372036854775807L) {
                        baseValue.seekTo(j);
                    }
                }
                legacyPlayerActivity.pendingSeekMs = -9223372036854775807L;
                legacyPlayerActivity.seekPending = false;
                legacyPlayerActivity.showHint(null, false);
                break;
            case 8:
                float[] fArr4 = LegacyPlayerActivity.speedSteps;
                legacyPlayerActivity.resetUi();
                break;
            case 9:
                ExoPlayer playerEngine = legacyPlayerActivity.player;
                Timeline timeline = playerEngine.getCurrentTimeline();
                // An empty timeline leaves i6 at -1, which forces a restart at 0.
                boolean isEmpty = timeline.isEmpty();
                int i6 = -1;
                if (!isEmpty) {
                    int currentWindowIndex = playerEngine.getCurrentMediaItemIndex();
                    playerEngine.getRepeatMode();
                    playerEngine.getShuffleModeEnabled();
                    // The lookup uses repeat mode 0 and shuffle off, so the first item has no
                    // previous window.
                    i6 = timeline.getPreviousWindowIndex(currentWindowIndex, 0, false);
                }
                // Within the first 3000 ms of the item and with a target window, jumps to it with an
                // unset position; otherwise restarts the current window at 0.
                if (i6 != -1 && legacyPlayerActivity.player.getCurrentPosition() <= 3000) {
                    legacyPlayerActivity.player.seekTo(i6, -9223372036854775807L);
                    break;
                } else {
                    ExoPlayer playerEngine2 = legacyPlayerActivity.player;
                    playerEngine2.seekTo(playerEngine2.getCurrentMediaItemIndex(), 0L);
                    break;
                }
            case 10:
                ExoPlayer playerEngine3 = legacyPlayerActivity.player;
                // getPreviousMediaItemIndex follows the player's own repeat and shuffle modes,
                // unlike the fixed lookup in kind 9.
                int previousWindowIndex = playerEngine3.getPreviousMediaItemIndex();
                // Does nothing when there is no previous item (-1).
                if (previousWindowIndex != -1) {
                    playerEngine3.seekTo(previousWindowIndex, -9223372036854775807L);
                    break;
                }
                break;
            case 11:
                float[] fArr5 = LegacyPlayerActivity.speedSteps;
                // Seeks 10 seconds back; the default branch seeks 10 seconds forward for kind 12
                // and any other value.
                legacyPlayerActivity.seekBy(-10000L);
                break;
            default:
                float[] fArr6 = LegacyPlayerActivity.speedSteps;
                legacyPlayerActivity.seekBy(10000L);
                break;
        }
    }

    public final LegacyPlayerActivity activity;
}
