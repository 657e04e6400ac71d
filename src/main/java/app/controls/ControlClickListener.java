/*
 * Handles clicks for two kinds of targets, chosen by kind. Kind 0 forwards a back press to the
 * player activity of a ControlsController; any other kind treats the target as a
 * TrackSelectionView and applies the clicked option. A track click updates the view's selection
 * fields and, for a text renderer, the PreferredTrackSelector's text preference. When media info
 * is present the choice is also stored in per-media SharedPreferences. Every track-view click ends
 * by refreshing the view, pushing parameters and dismissing the dialog if one is open.
 */
package app.controls;

import android.content.SharedPreferences;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import watch.kino.player.CaptionSettings;
import watch.kino.player.PreferredTrackSelector;
import watch.kino.player.TrackSelectionView;

public final class ControlClickListener implements View.OnClickListener {

    /**
     * Cast in onClick according to kind, so the target must match the kind it was built with or
     * the cast throws ClassCastException.
     */
    public final Object target;
    public final int kind;

    public ControlClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((ControlsController) this.target).playerActivity.onBackPressed();
                return;
            default: 
                TrackSelectionView trackSelectionView = (TrackSelectionView) this.target;
                // Stays null unless media info exists, and that is what gates every preference
                // write below.
                SharedPreferences preferences = null;
                String ccKey = "cc";
                // Disable option switches the renderer off and drops any override. For a text
                // renderer the preferred language becomes "disabled", and that value is also
                // stored under the "cc" key. If no mapped track info is available yet, only the
                // three view fields change and nothing is stored.
                if (view == trackSelectionView.disableOption) {
                    trackSelectionView.rendererDisabled = true;
                    trackSelectionView.selectionOverride = null;
                    trackSelectionView.defaultAllowed = false;
                    MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = trackSelectionView.trackSelector.getCurrentMappedTrackInfo();
                    if (currentMappedTrackInfo != null) {
                        int rendererType = currentMappedTrackInfo.getRendererType(trackSelectionView.rendererIndex);
                        if (rendererType == C.TRACK_TYPE_TEXT) {
                            PreferredTrackSelector preferredTrackSelector = trackSelectionView.trackSelector;
                            preferredTrackSelector.preferredTextLanguage = "disabled";
                            preferredTrackSelector.subtitleIdLocked = false;
                            preferredTrackSelector.selectedSubtitleId = null;
                        }
                        if (trackSelectionView.mediaInfo != null) {
                            preferences = CaptionSettings.getMovieTracksPrefs(trackSelectionView.getContext(), trackSelectionView.mediaInfo.getId());
                        }
                        if (rendererType == C.TRACK_TYPE_TEXT && preferences != null) {
                            preferences.edit().putString(ccKey, "disabled").apply();
                        }
                    }
                } else if (view == trackSelectionView.defaultOption) {
                    trackSelectionView.rendererDisabled = false;
                    trackSelectionView.selectionOverride = null;
                    trackSelectionView.defaultAllowed = true;
                } else {
                    trackSelectionView.rendererDisabled = false;
                    trackSelectionView.defaultAllowed = false;
                    // Each track row carries a (groupIndex, trackIndex) Pair tag; with a null tag
                    // the earlier selectionOverride is kept while both flags are still cleared.
                    Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
                    if (tag != null) {
                        int groupIndex = tag.first;
                        int trackIndex = tag.second;
                        trackSelectionView.selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
                        MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = trackSelectionView.trackSelector.getCurrentMappedTrackInfo();
                        if (currentMappedTrackInfo != null) {
                            int rendererType = currentMappedTrackInfo.getRendererType(trackSelectionView.rendererIndex);
                            TrackGroupArray trackGroups = currentMappedTrackInfo.getTrackGroups(trackSelectionView.rendererIndex);
                            int group = groupIndex;
                            TrackGroup determinedGroup = trackGroups.get(group);
                            String id = determinedGroup.getFormat(trackIndex).id;
                            if (rendererType == C.TRACK_TYPE_TEXT) {
                                PreferredTrackSelector preferredTrackSelector = trackSelectionView.trackSelector;
                                // The chosen text track's format id becomes the preferred text
                                // language, with a null id mapped to the empty string.
                                preferredTrackSelector.preferredTextLanguage = id != null ? id : "";
                                preferredTrackSelector.subtitleIdLocked = false;
                                preferredTrackSelector.selectedSubtitleId = null;
                            }
                            // Audio selections are widened to every track of the group: for a
                            // group of length 3 the override becomes tracks {0, 1, 2}, replacing
                            // the single-track override made above.
                            if (rendererType == C.TRACK_TYPE_AUDIO) {
                                int[] tracks = new int[determinedGroup.length];
                                for (int i = 0; i < determinedGroup.length; i++) {
                                    tracks[i] = i;
                                }
                                trackSelectionView.selectionOverride = new DefaultTrackSelector.SelectionOverride(group, tracks);
                            }
                            if (trackSelectionView.mediaInfo != null) {
                                preferences = CaptionSettings.getMovieTracksPrefs(trackSelectionView.getContext(), trackSelectionView.mediaInfo.getId());
                            }
                            // Only audio and text choices are persisted, audio under "audio" and
                            // text under the "cc" key, both holding the raw format id.
                            if (preferences != null && (rendererType == C.TRACK_TYPE_AUDIO || rendererType == C.TRACK_TYPE_TEXT)) {
                                String settingsKey = "audio";
                                if (rendererType != C.TRACK_TYPE_AUDIO) {
                                    settingsKey = ccKey;
                                }
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(settingsKey, id);
                                if (rendererType == C.TRACK_TYPE_AUDIO) {
                                    // counts earlier groups with the same normalized name
                                    String name = PreferredTrackSelector.normalizeTrackName(trackGroups.get(group).getFormat(0).id);
                                    // With normalized names en, fr, en and group 2 clicked, the
                                    // loop compares groups 0 and 1 and stores occurrence 1; the
                                    // first group with any given name stores 0.
                                    int occurrence = 0;
                                    for (int i = 0; i < group; i++) {
                                        String otherName = PreferredTrackSelector.normalizeTrackName(trackGroups.get(i).getFormat(0).id);
                                        if (name.equals(otherName)) {
                                            occurrence++;
                                        }
                                    }
                                    editor.putInt("audio_occurrence", occurrence);
                                }
                                editor.apply();
                            }
                        }
                    }
                }
                // Every track-view branch reaches this point, including those that stored nothing,
                // so the view and the selector parameters reflect the fields set above before the
                // dialog closes.
                trackSelectionView.updateViewStates();
                trackSelectionView.updateParameters();
                AppCompatDialog dialog = trackSelectionView.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
        }
    }
    
}
