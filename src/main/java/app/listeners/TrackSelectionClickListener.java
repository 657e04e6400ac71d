/*
 * Applies a track picked from a selection dialog. The clicked row maps to a group and track index
 * pair, or to null for the "off" row, and this becomes a renderer override on the activity's track
 * selector. For track types 1 and 3 the choice is also written to the activity's track
 * preferences.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Map;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.player.PreferredTrackSelector;

public final class TrackSelectionClickListener implements DialogInterface.OnClickListener {
    public final LegacyPlayerActivity activity;
    /**
     * Entries are int[] {groupIndex, trackIndex}, indexed by dialog row, or null for the row that
     * turns the track off.
     */
    public final ArrayList tracks;
    public final int trackType;
    public final TrackGroupArray trackGroups;
    public final int rendererIndex;
    public TrackSelectionClickListener(LegacyPlayerActivity activity, ArrayList tracks, int trackType, TrackGroupArray trackGroups, int rendererIndex) {
        this.activity=activity;
        this.tracks = tracks;
        this.trackType = trackType;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LegacyPlayerActivity a=activity;
        DefaultTrackSelector.Parameters.Builder overrides = a.trackSelector.buildUponParameters();
        int[] combined = (int[]) tracks.get(which);
        TrackGroupArray groupArray = combined == null ? null : this.trackGroups;
        SharedPreferences prefs = a.getTrackPreferences();
        String trackName = "";
        // Nothing is saved when preferences are unavailable. A null label is stored as the empty
        // trackName, and turning subtitles off stores "disabled".
        if (prefs != null && (this.trackType == 1 || this.trackType == 3)) {
            SharedPreferences.Editor edit = prefs.edit();
            if (this.trackType == 3) {
                String subName = combined == null ? "disabled" : groupArray.get(combined[0]).getFormat(combined[1]).label;
                edit.putString("cc", subName != null ? subName : trackName);
            } else if (combined != null) {
                // The audio label comes from format 0 of the group, not from combined[1], so it
                // names the group as a whole.
                String audioName = groupArray.get(combined[0]).getFormat(0).label;
                edit.putString("audio", audioName != null ? audioName : trackName);
                String selectedNorm = PreferredTrackSelector.normalizeTrackName(groupArray.get(combined[0]).getFormat(0).label);
                // occ counts earlier groups whose normalized label matches this one, which tells
                // apart groups sharing a name. For example, picking group 2 when groups 0 and 2
                // normalize alike stores 1.
                int occ = 0;
                for (int j = 0; j < combined[0]; j++) {
                    if (selectedNorm.equals(PreferredTrackSelector.normalizeTrackName(groupArray.get(j).getFormat(0).label))) occ++;
                }
                edit.putInt("audio_occurrence", occ);
            }
            edit.apply();
        }
        int ri=this.rendererIndex;
        // A null choice clears the overrides for type 2, leaving selection to the selector's
        // defaults, but disables the renderer for any other type.
        if (combined == null && this.trackType == 2) {
            overrides.clearSelectionOverrides(ri);
        } else if (combined == null) {
            overrides.setRendererDisabled(ri, true);
        } else {
            // The renderer is re-enabled first because an earlier "off" choice may have disabled
            // it in these parameters.
            overrides.setRendererDisabled(ri, false);
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(combined[0], combined[1]);
            overrides.setSelectionOverride(ri, groupArray, override);
        }
        // The player sees none of these changes until the rebuilt parameters are set here.
        a.trackSelector.setParameters(overrides);
    }
}
