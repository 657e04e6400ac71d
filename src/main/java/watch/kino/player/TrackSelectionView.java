/*
 * Lists the tracks of one renderer as checkable rows under two fixed rows, "off" and "auto", and
 * writes the chosen state back to the track selector's parameters. buildTrackViews reads the
 * selector's mapped track info and parameters for rendererIndex, then filters or sorts the tracks
 * into rows. updateViewStates sets each row's checkmark from the selection override, the player's
 * current selection or the per-movie stored preferences. updateParameters pushes rendererDisabled
 * and selectionOverride back into the selector. trackSelector, player and rendererIndex must be
 * set before buildTrackViews runs; mediaInfo is optional.
 */
package watch.kino.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelection;
import androidx.media3.ui.TrackNameProvider;

import app.controls.ControlClickListener;
import watch.kino.R;
import watch.kino.model.MediaItem3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

@OptIn(markerClass = UnstableApi.class) @SuppressLint("PrivateResource")
public class TrackSelectionView extends LinearLayout {
	/**
	 * Compared with a track index, so a divider goes before each group's track 0.
	 */
	public final static int NO_INDEX = 0;
	public final LayoutInflater inflater;
	/**
	 * disableOption and defaultOption are children 0 and 2, with a divider at 1; buildTrackViews
	 * keeps exactly these three.
	 */
	public final CheckedTextView defaultOption, disableOption;
	public final ControlClickListener clickListener;
	/**
	 * rendererDisabled and defaultAllowed are overwritten from the selector parameters on each
	 * successful build; allowAdaptiveSelections only triggers a rebuild.
	 */
	public boolean allowAdaptiveSelections, rendererDisabled = true, defaultAllowed = true;
	/**
	 * Indexed [group][track]; entries stay null for filtered-out tracks, which is why
	 * updateViewStates skips nulls.
	 */
	public CheckedTextView[][] trackViews;
	public MediaItem3 mediaInfo;
	public AlertDialog dialog;
	public TrackNameProvider trackNameProvider;
	public ExoPlayer player;
	public PreferredTrackSelector trackSelector;
	public TrackGroupArray trackGroups;
	public DefaultTrackSelector.SelectionOverride selectionOverride;
	public int rendererIndex;

	public TrackSelectionView(Context c, @Nullable AttributeSet a) {
		super(c, a, 0);
		inflater = LayoutInflater.from(c);
		clickListener = new ControlClickListener(this, 1);
		trackNameProvider = new TrackNameFormatter(getResources());
		// Both fixed rows start disabled and are enabled only once buildTrackViews finds mapped
		// track info; the off row also starts hidden.
		disableOption = createTrackView();
		disableOption.setText(R.string.track_off);
		disableOption.setEnabled(false);
		disableOption.setFocusable(true);
		disableOption.setOnClickListener(clickListener);
		disableOption.setVisibility(GONE);
		addView(disableOption);
		addView(inflater.inflate(R.layout.list_divider, this, false));
		defaultOption = createTrackView();
		defaultOption.setText(R.string.menu_auto);
		defaultOption.setEnabled(false);
		defaultOption.setFocusable(true);
		defaultOption.setOnClickListener(clickListener);
		addView(defaultOption);
	}

	/** Sort rank of a track: 0 for the preferred id, 1 for English, German, Ukrainian or Russian, 2 otherwise. */
	public static int getTrackPriority(Format format, String preferredId) {
		// An exact id match with the preferred id ranks first, before any language test.
		if (preferredId != null && preferredId.equals(format.id)) return 0;
		// Underscores become hyphens and only the part before the first hyphen is compared, e.g.
		// "en_US" becomes "en-us", then "en", which ranks 1.
		String lang = (format.language == null) ? "" : format.language.toLowerCase(Locale.ROOT).replace('_', '-');
		String base = lang.split("-", 2)[0];
		if (base.equals("en") || base.equals("eng") || base.equals("de") || base.equals("ger") || base.equals("deu")
			|| base.equals("get") || base.equals("uk") || base.equals("ukr") || base.equals("urk") || base.equals("ru")
			|| base.equals("rus")) return 1;
		// Label checks are substring matches, so short tokens such as "eng" match anywhere in the
		// label, e.g. "English (SDH)" ranks 1.
		String label = (format.label == null) ? "" : format.label.toLowerCase(Locale.ROOT);
		if (label.contains("english") || label.contains("\u0430\u043d\u0433\u043b") || label.contains("eng")
			|| label.contains("german") || label.contains("deutsch")
			|| label.contains("\u043d\u0435\u043c\u0435\u0446") || label.contains("ger") || label.contains("deu")
			|| label.contains("get") || label.contains("ukrain")
			|| label.contains("\u0443\u043a\u0440\u0430\u0438\u043d") || label.contains("ukr")
			|| label.contains("urk") || label.contains("russian") || label.contains("\u0440\u0443\u0441\u0441\u043a")
			|| label.contains("rus")) return 1;
		// For example, language "fr" with label "French" matches nothing and ranks 2.
		return 2;
	}

	public final void addTrackView(int g, int track, Format f, boolean divider) {
		if (divider) addView(inflater.inflate(R.layout.list_divider, this, false));
		CheckedTextView trackView = createTrackView();
		trackView.setText(trackNameProvider.getTrackName(f));
		trackView.setFocusable(true);
		trackView.setClickable(true);
		// The (group, track) pair in the tag lets the click listener find the row's position;
		// trackViews[g] must already be allocated with room for track.
		trackView.setTag(Pair.create(g, track));
		trackView.setOnClickListener(clickListener);
		trackViews[g][track] = trackView;
		addView(trackView);
	}

	public final void updateParameters() {
		// Starting from the current parameters keeps other renderers' settings; only this
		// renderer's disabled flag and override are replaced.
		DefaultTrackSelector.Parameters.Builder pb = trackSelector.getParameters().buildUpon();
		pb.setRendererDisabled(rendererIndex, rendererDisabled);
		// The override is keyed by trackGroups, so trackGroups must be the groups whose indices
		// the override uses.
		if (selectionOverride != null) pb.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
		else pb.clearSelectionOverrides(rendererIndex);
		trackSelector.setParameters(pb);
	}

	public final CheckedTextView createTrackView() {
		CheckedTextView v = (CheckedTextView)inflater.inflate(R.layout.list_item, this, false);
		// Padding is read before the background is set and restored afterwards, because a
		// background drawable can replace the view's padding with its own.
		int leftPadding = v.getPaddingLeft(), topPadding = v.getPaddingTop(), rightPadding = v.getPaddingRight(), bottomPadding = v.getPaddingBottom();
		v.setBackgroundResource(R.drawable.background_card_selectable);
		v.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		v.setCheckMarkDrawable(null);
		return v;
	}

	public final void updateViewStates() {
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		// Without mapped info the type is unknown, so every renderer-type flag is false, no auto
		// matching runs and the auto row stays unchecked.
		int rendererType = (mappedTrackInfo != null) ? mappedTrackInfo.getRendererType(rendererIndex) : C.TRACK_TYPE_UNKNOWN;
		boolean isAudioRenderer = rendererType == C.TRACK_TYPE_AUDIO;
		boolean isTextRenderer = rendererType == C.TRACK_TYPE_TEXT;
		boolean customTrackSelection = isAudioRenderer || isTextRenderer;
		boolean isVideoRenderer = rendererType == C.TRACK_TYPE_VIDEO;
		TrackSelection sel = player.getCurrentTrackSelections().get(rendererIndex);
		// The selection may be null or of another TrackSelection type; both leave exoSel null.
		ExoTrackSelection exoSel = (sel instanceof ExoTrackSelection) ? (ExoTrackSelection)sel : null;
		Format ap = null;
		if (isAudioRenderer) {
			// The format the player is actually playing wins over the selection's selected format.
			if (player.getAudioFormat() != null) ap = player.getAudioFormat();
			else if (exoSel != null) ap = exoSel.getSelectedFormat();
		}
		// Stored preferences are per movie id; "audio" is read only for an audio renderer and "cc"
		// only for a text renderer.
		SharedPreferences prefs = (mediaInfo == null) ? null : CaptionSettings.getMovieTracksPrefs(getContext(), mediaInfo.getId());
		String prefAudio = (isAudioRenderer && prefs != null) ? prefs.getString("audio", null) : null;
		String prefCc = (isTextRenderer && prefs != null) ? prefs.getString("cc", null) : null;

		// Only suppress prefs when the Exo selection is actually from our current trackGroups
		boolean hasCurrentExoSelection = false;
		if (exoSel != null && customTrackSelection) {
			for (int i = 0; i < trackGroups.length; i++) {
				// Groups are compared by identity, so a selection from an older set of groups does
				// not count and the fallback matching below still applies.
				if (exoSel.getTrackGroup() == trackGroups.get(i)) {
					hasCurrentExoSelection = true;
					break;
				}
			}
		}

		boolean hasAnyAuto = false, anyOverride = false;
		for (int i = 0; i < trackViews.length; i++) {
			if (trackViews[i] == null) continue;
			for (int j = 0; j < trackViews[i].length; j++) {
				if (trackViews[i][j] == null) continue;
				TrackGroup group = trackGroups.get(i);
				Format format = group.getFormat(j);
				boolean trackAutoByParams = false;
				// Auto matching runs only with no override and the renderer enabled; several rows
				// can end up checked because each track is tested on its own.
				if (selectionOverride == null && !rendererDisabled) {
					// Tracks in the player's current selection of this group count as auto-selected
					if (exoSel != null && customTrackSelection && exoSel.getTrackGroup() == group && exoSel.indexOf(j) != C.INDEX_UNSET) {
						trackAutoByParams = true;
					} else if (isAudioRenderer && !hasCurrentExoSelection) {
						// When ids differ, the parts from the first ':' onward are compared, e.g.
						// "audio2:eng" and "audio1:eng" both give ":eng" and match.
						if (ap != null && format.id != null && ap.id != null) {
							if (format.id.equals(ap.id)) trackAutoByParams = true;
							else if (format.id.contains(":") && ap.id.contains(":") && format.id.substring(format.id.indexOf(':')).equals(ap.id.substring(ap.id.indexOf(':')))) trackAutoByParams = true;
						}
						if (!trackAutoByParams && ap != null) {
							// Fallback on attributes: MIME type, channel count, label and language
							// must all agree, with two nulls counting as equal.
							if (TextUtils.equals(format.sampleMimeType, ap.sampleMimeType) && format.channelCount == ap.channelCount && TextUtils.equals(format.label, ap.label) && TextUtils.equals(format.language, ap.language)) trackAutoByParams = true;
						}
						if (!trackAutoByParams && prefAudio != null && !prefAudio.isEmpty()) {
							// The stored audio id matches either exactly or after both ids go
							// through PreferredTrackSelector.normalizeTrackName.
							if (format.id != null && (format.id.equals(prefAudio) || PreferredTrackSelector.normalizeTrackName(format.id).equals(PreferredTrackSelector.normalizeTrackName(prefAudio))))
								trackAutoByParams = true;
						}
					} else if (isTextRenderer && !hasCurrentExoSelection && prefCc != null && !prefCc.isEmpty()) {
						// Captions use only an exact id match with the stored "cc" value.
						if (format.id != null && format.id.equals(prefCc)) trackAutoByParams = true;
					}
				}
				if (trackAutoByParams) hasAnyAuto = true;

				boolean trackSelectedByOverride = !rendererDisabled && selectionOverride != null &&
					selectionOverride.groupIndex == i && selectionOverride.containsTrack(j);
				if (trackSelectedByOverride) anyOverride = true;

				// A disabled renderer unchecks every track row whatever the override or auto
				// state.
				trackViews[i][j].setChecked(!rendererDisabled && (trackSelectedByOverride || trackAutoByParams));
			}
		}
		disableOption.setChecked(rendererDisabled);
		// The auto row is checked only for a video renderer, when no row is checked by override or
		// auto matching and the build allowed defaults.
		boolean defaultChecked = defaultAllowed && !rendererDisabled && !anyOverride && !hasAnyAuto && isVideoRenderer && !anyOverride;
		defaultOption.setChecked(defaultChecked);
	}

	public final void buildTrackViews() {
		// Removes every child from index 3 on, keeping the off row, divider and auto row.
		for (int i = getChildCount() - 1; i >= 3; i--) removeViewAt(i);
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = (trackSelector == null) ? null : trackSelector.getCurrentMappedTrackInfo();
		// In this early return trackGroups and trackViews keep their previous values and no view
		// states are refreshed.
		if (trackSelector == null || mappedTrackInfo == null) {
			disableOption.setEnabled(false);
			defaultOption.setEnabled(false);
			return;
		}
		disableOption.setEnabled(true);
		defaultOption.setEnabled(true);
		trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
		DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
		rendererDisabled = parameters.getRendererDisabled(rendererIndex);
		selectionOverride = parameters.getSelectionOverride(rendererIndex, trackGroups);
		// The auto row can only be checked when, at build time, there was no override and the
		// renderer was enabled.
		defaultAllowed = (selectionOverride == null) && !rendererDisabled;
		trackViews = new CheckedTextView[trackGroups.length][];

		// Pick exactly ONE preferred AUDIO id (max N among all audios, prefix e.g., "audioN")
		String preferredAudioIdPrefix = "";
		// Finds the highest N among audio ids shaped like "audioN:...", e.g. "audio1:a" and
		// "audio3:b" give "audio3"; ids that fail to parse are skipped, and since maxAudio starts
		// at 0, "audio0" alone leaves the prefix empty.
		int maxAudio = 0;
		for (int g = 0; g < trackGroups.length; g++) {
			TrackGroup grp = trackGroups.get(g);
			trackViews[g] = new CheckedTextView[grp.length];
			for (int t = 0; t < grp.length; t++) {
				if (!MimeTypes.isAudio(grp.getFormat(t).sampleMimeType)) continue;
				Format f = grp.getFormat(t);
				if (f.id == null || !f.id.startsWith("audio")) continue;
				try {
					String pfx = f.id.split(":")[0]; // audioN
					int num = Integer.parseInt(pfx.replace("audio", ""));
					if (num > maxAudio) {
						maxAudio = num;
						preferredAudioIdPrefix = pfx;
					}
				} catch (Exception ignore) {
				}
			}
		}

		int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
		boolean isTextRenderer = (rendererType == C.TRACK_TYPE_TEXT);

		ArrayList<TrackEntry> tracks = new ArrayList<>();
		// Pull persisted preferred CC id
		SharedPreferences prefs = (mediaInfo == null) ? null : CaptionSettings.getMovieTracksPrefs(getContext(), mediaInfo.getId());
		String prefCc = (prefs == null) ? null : prefs.getString("cc", null);

		// After sorting, a divider still goes before each group's track 0 wherever it lands, so
		// dividers need not mark group boundaries.
		if (isTextRenderer) {
			// For text, list all tracks sorted with the stored caption preference
			for (int g = 0; g < trackGroups.length; g++) {
				TrackGroup grp = trackGroups.get(g);
				trackViews[g] = new CheckedTextView[grp.length];
				for (int t = 0; t < grp.length; t++) {
					tracks.add(new TrackEntry(g, t, grp.getFormat(t)));
				}
			}
			// Ordering comes from SeekCandidateComparator built from the stored caption id.
			Collections.sort(tracks, new SeekCandidateComparator(prefCc, 1));
			for (TrackEntry e : tracks) addTrackView(e.groupIndex, e.trackIndex, e.format, (e.trackIndex == NO_INDEX));
		} else {
			// For other renderers, skip duplicate tracks
			HashSet<String> seen = new HashSet<>();
			for (int g = 0; g < trackGroups.length; g++) {
				TrackGroup grp = trackGroups.get(g);
				trackViews[g] = new CheckedTextView[grp.length];
				for (int t = 0; t < grp.length; t++) {
					boolean isAudio = MimeTypes.isAudio(grp.getFormat(t).sampleMimeType);
					Format f = grp.getFormat(t);
					// Only audios belonging to the preferred audio group should appear here
					if (isAudio && !preferredAudioIdPrefix.isEmpty() && (f.id == null || !f.id.startsWith(preferredAudioIdPrefix))) continue;

					boolean include = true;
					// Never show trick-play tracks
					if ((f.roleFlags & C.ROLE_FLAG_TRICK_PLAY) != 0) include = false;
					else if (isAudio) {
						String key = "a:" + trackNameProvider.getTrackName(f);
						include = seen.add(key);
					} else if (f.width > 0 && f.height > 0) {
						String key = "v:" + f.width + "x" + f.height;
						include = seen.add(key);
					}
					if (!include) continue;
					// If a group's track 0 is skipped, that group gets no divider.
					addTrackView(g, t, f, (t == NO_INDEX));
				}
			}
		}
		// Rows are rebuilt without checked state, so they must be refreshed here.
		updateViewStates();
	}

	public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
		// Rebuilds only when the value changes, so repeated calls cost nothing.
		if (this.allowAdaptiveSelections != allowAdaptiveSelections) {
			this.allowAdaptiveSelections = allowAdaptiveSelections;
			buildTrackViews();
		}
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void setShowDefaultOption(boolean showDefaultOption) {
		defaultOption.setVisibility(showDefaultOption ? VISIBLE : GONE);
	}

	public void setShowDisableOption(boolean showDisableOption) {
		disableOption.setVisibility(showDisableOption ? VISIBLE : GONE);
	}

	public void setTrackNameProvider(TrackNameProvider trackNameProvider) {
		// A null provider throws; the rebuild redraws every row name with the new provider.
		this.trackNameProvider = Assertions.checkNotNull(trackNameProvider);
		buildTrackViews();
	}
}
