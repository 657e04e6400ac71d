/*
 * Extends the default track selector with app-specific audio and subtitle choices that are set
 * through public fields. For audio, it can prefer a mono or stereo track, then match a preferred
 * label by normalised track id. Among matching groups it picks one by ordinal, and inside a group
 * it picks the track with the most channels. If nothing matches, it returns the default choice and
 * records the missed label once. For text, it tries an exact id match, then a match without the "
 * #n" suffix, then a specific forced track, then optionally any supported track, and finally the
 * default. When no id match exists, it also records the wanted subtitle id once.
 */
package watch.kino.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PreferredTrackSelector extends DefaultTrackSelector {

    public volatile boolean allowAnyTextTrack;
    /**
     * The value "disabled" turns subtitles off. Other values are compared with track ids after
     * optional " #n" stripping.
     */
    public volatile String preferredTextLanguage;
    /**
     * A zero-based position among the audio groups that contain a track matching
     * preferredAudioLabel. If no group has that position, the first matching group is used.
     */
    public int preferredAudioIndex;
    @Nullable public String preferredAudioLabel;
    public boolean preferStereoAudio;
    /**
     * Written once, guarded by subtitleIdLocked, when no text track matches the preferred id. Any
     * "sub:" prefix is removed.
     */
    public volatile String selectedSubtitleId;
    public boolean subtitleIdLocked;
    /**
     * Set to the normalised preferred label the first time no audio group matches it.
     * fallbackAudioRecorded keeps later misses from overwriting it.
     */
    public volatile String fallbackAudioLanguage;
    public boolean fallbackAudioRecorded;

    public PreferredTrackSelector(
            Context context,
            ExoTrackSelection.Factory trackSelectionFactory) {
        super(context, trackSelectionFactory);
    }

    @Override
    @Nullable
    public Pair<ExoTrackSelection.Definition, Integer> selectAudioTrack(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
            int[][][] rendererFormatSupports,
            int[] mixedMimeTypeAdaptationSupports,
            Parameters params) throws ExoPlaybackException {

        // The default choice is computed first. It is the result whenever the custom rules find
        // nothing, and its first track supplies the name to match in stereo mode when no label is
        // set.
        Pair<ExoTrackSelection.Definition, Integer> defaultResult =
                super.selectAudioTrack(mappedTrackInfo, rendererFormatSupports,
                        mixedMimeTypeAdaptationSupports, params);

        // Stereo mode takes the first supported track with one or two channels. It upgrades only
        // to a track whose normalised id equals the preferred base, because scores must be
        // strictly higher to replace. If no such track exists, the label matching below runs as
        // usual.
        if (preferStereoAudio) {
            String preferredBase = "";
            if (!TextUtils.isEmpty(preferredAudioLabel)) {
                preferredBase = normalizeTrackName(preferredAudioLabel);
            } else if (defaultResult != null) {
                Format defaultFormat = defaultResult.first.group.getFormat(defaultResult.first.tracks[0]);
                preferredBase = normalizeTrackName(defaultFormat.id);
            }

            int bestRendererIndex = C.INDEX_UNSET;
            TrackGroup bestGroup = null;
            int bestTrackIndex = C.INDEX_UNSET;
            int highestScore = 0;

            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_AUDIO) {
                    continue;
                }
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup group = trackGroups.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        Format fmt = group.getFormat(trackIndex);
                        int ch = fmt.channelCount;

                        if (ch == 1 || ch == 2) {
                            int support = rendererFormatSupports[rendererIndex][groupIndex][trackIndex];
                            if (isSupported(support, false)) {
                                int score = 1;
                                // The preferred base can be empty when there is no label and no
                                // default selection. In that case only tracks whose id normalises
                                // to "" score 2.
                                if (preferredBase.equals(normalizeTrackName(fmt.id))) {
                                    score = 2;
                                }

                                if (score > highestScore) {
                                    highestScore = score;
                                    bestRendererIndex = rendererIndex;
                                    bestGroup = group;
                                    bestTrackIndex = trackIndex;
                                }
                            }
                        }
                    }
                }
            }

            if (bestGroup != null) {
                return Pair.create(
                        new ExoTrackSelection.Definition(bestGroup, bestTrackIndex),
                        bestRendererIndex);
            }
        }

        if (TextUtils.isEmpty(preferredAudioLabel)) {
            return defaultResult;
        }

        String preferredBase = normalizeTrackName(preferredAudioLabel);

        int matchCount = 0;
        int bestRendererIndex = C.INDEX_UNSET;
        int bestGroupIndex = C.INDEX_UNSET;
        int bestTrackIndex = C.INDEX_UNSET;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup group = trackGroups.get(groupIndex);
                // Within each group, the matching supported track with the largest channel count
                // wins. The count is parsed from the id prefix: "audio6:English" gives "audio6",
                // then "6", so 6 channels. A prefix that does not parse counts as 1 channel.
                int bestInGroup = C.INDEX_UNSET;
                int bestChCount = 0;

                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format fmt = group.getFormat(trackIndex);
                    if (preferredBase.equals(normalizeTrackName(fmt.id))) {
                        int support = rendererFormatSupports[rendererIndex][groupIndex][trackIndex];
                        if (isSupported(support, false)) {
                            String idPrefix = fmt.id.split(":")[0].replace("audio", "");
                            int chCount = 1;
                            try {
                                chCount = Integer.parseInt(idPrefix);
                            } catch (NumberFormatException ignored) {}

                            if (chCount > bestChCount) {
                                bestChCount = chCount;
                                bestInGroup = trackIndex;
                            }
                        }
                    }
                }

                if (bestInGroup != C.INDEX_UNSET) {
                    // The first matching group is kept until the group whose ordinal equals
                    // preferredAudioIndex replaces it. Example: with an index of 1 and matches in
                    // groups A, B and C, A is taken first, B replaces it, and C is ignored.
                    boolean isMatch = (matchCount == preferredAudioIndex);
                    if (bestGroupIndex == C.INDEX_UNSET || isMatch) {
                        bestRendererIndex = rendererIndex;
                        bestGroupIndex = groupIndex;
                        bestTrackIndex = bestInGroup;
                    }
                    matchCount++;
                }
            }
        }

        // No group matched the label, so the default selection stands. The missed name is stored
        // only on the first such miss.
        if (bestGroupIndex == C.INDEX_UNSET) {
            if (!fallbackAudioRecorded) {
                fallbackAudioRecorded = true;
                fallbackAudioLanguage = preferredBase;
            }
            return defaultResult;
        }

        TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(bestRendererIndex).get(bestGroupIndex);

        // Collects every supported track in the chosen group, not only the ones whose ids match
        // the label.
        List<Integer> allCompatibleTrackIndices = new ArrayList<>();
        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
            if (isSupported(rendererFormatSupports[bestRendererIndex][bestGroupIndex][trackIndex], false)) {
                allCompatibleTrackIndices.add(trackIndex);
            }
        }

        // Returns an adaptive selection over all supported tracks when neither bitrate override is
        // set and more than one track is usable. Otherwise only the best-matching track is
        // returned.
        boolean finallyIncludeAllTracks = !params.forceHighestSupportedBitrate
                && !params.forceLowestBitrate
                && allCompatibleTrackIndices.size() > 1
                && allCompatibleTrackIndices.contains(bestTrackIndex);

        if (finallyIncludeAllTracks) {
            int[] finalTrackIndices = new int[allCompatibleTrackIndices.size()];
            for (int i = 0; i < finalTrackIndices.length; i++) {
                finalTrackIndices[i] = allCompatibleTrackIndices.get(i);
            }
            return Pair.create(
                    new ExoTrackSelection.Definition(trackGroup, finalTrackIndices),
                    bestRendererIndex);
        } else {
            return Pair.create(
                    new ExoTrackSelection.Definition(trackGroup, bestTrackIndex),
                    bestRendererIndex);
        }
    }

    @Override
    @Nullable
    public Pair<ExoTrackSelection.Definition, Integer> selectTextTrack(
            final MappingTrackSelector.MappedTrackInfo t,
            final int[][][] fs,
            final Parameters p,
            @Nullable final String selectedAudioLanguage) throws ExoPlaybackException {

        // Returning null here selects no text track at all, and the default selector is skipped.
        if ("disabled".equals(preferredTextLanguage)) {
            return null;
        }

        if (!"disabled".equals(preferredTextLanguage)) {
            // A preferred value such as "en #2" gives "en". That form is later stored as the
            // subtitle id when no track matches.
            @Nullable String fallbackLang = !TextUtils.isEmpty(preferredTextLanguage)
                    ? stripTrackNumber(preferredTextLanguage) : null;

            int fallbackGroup = C.INDEX_UNSET;
            int fallbackTrack = C.INDEX_UNSET;
            int fallbackRenderer = C.INDEX_UNSET;

            int preferredAnyRenderer = C.INDEX_UNSET;
            int preferredAnyGroup = C.INDEX_UNSET;
            int preferredAnyTrack = C.INDEX_UNSET;

            for (int rendererIndex = 0; rendererIndex < t.getRendererCount(); rendererIndex++) {
                if (t.getRendererType(rendererIndex) != C.TRACK_TYPE_TEXT) {
                    continue;
                }
                TrackGroupArray groups = t.getTrackGroups(rendererIndex);
                for (int g = 0; g < groups.length; g++) {
                    TrackGroup group = groups.get(g);
                    for (int i = 0; i < group.length; i++) {
                        if (!isSupported(fs[rendererIndex][g][i], p.exceedRendererCapabilitiesIfNecessary)) {
                            continue;
                        }
                        Format format = group.getFormat(i);
                        int matchScore = getTextTrackMatchScore(preferredTextLanguage, format);
                        // The first exact match returns at once. Only the first partial match is
                        // kept, and it is used only if no exact match appears later in the scan.
                        if (matchScore == 2) {
                            return Pair.create(new ExoTrackSelection.Definition(group, i), rendererIndex);
                        } else if (matchScore == 1 && fallbackGroup == C.INDEX_UNSET) {
                            fallbackRenderer = rendererIndex;
                            fallbackGroup = g;
                            fallbackTrack = i;
                        }
                        if (preferredAnyGroup == C.INDEX_UNSET) {
                            // The forced candidate is the first supported track that is flagged
                            // forced (after removing ignored flags) or labelled FORCED in any
                            // case. Its label must also start with "RUS".
                            if ((format.selectionFlags & ~p.ignoredTextSelectionFlags & C.SELECTION_FLAG_FORCED) != 0
                                    || (format.label != null && format.label.toUpperCase(Locale.ROOT).contains("FORCED"))) {
                                if (format.label != null && format.label.startsWith("RUS")) {
                                    preferredAnyRenderer = rendererIndex;
                                    preferredAnyGroup = g;
                                    preferredAnyTrack = i;
                                }
                            }
                        }
                    }
                }
            }

            if (fallbackGroup != C.INDEX_UNSET) {
                TrackGroup group = t.getTrackGroups(fallbackRenderer).get(fallbackGroup);
                return Pair.create(new ExoTrackSelection.Definition(group, fallbackTrack), fallbackRenderer);
            }

            // This runs only when no exact or partial match was found, and before the forced or
            // any-track fallbacks. For example, "sub:en #2" is stored as "en".
            if (fallbackLang != null && !subtitleIdLocked) {
                subtitleIdLocked = true;
                selectedSubtitleId = fallbackLang.startsWith("sub:") ? fallbackLang.substring(4) : fallbackLang;
            }

            if (preferredAnyGroup != C.INDEX_UNSET) {
                TrackGroup group = t.getTrackGroups(preferredAnyRenderer).get(preferredAnyGroup);
                return Pair.create(new ExoTrackSelection.Definition(group, preferredAnyTrack), preferredAnyRenderer);
            }

            // When allowed, takes the first supported text track in renderer, group and track
            // order.
            if (allowAnyTextTrack) {
                for (int rendererIndex = 0; rendererIndex < t.getRendererCount(); rendererIndex++) {
                    if (t.getRendererType(rendererIndex) != C.TRACK_TYPE_TEXT) {
                        continue;
                    }
                    TrackGroupArray groups = t.getTrackGroups(rendererIndex);
                    for (int g = 0; g < groups.length; g++) {
                        TrackGroup group = groups.get(g);
                        for (int i = 0; i < group.length; i++) {
                            if (isSupported(fs[rendererIndex][g][i], p.exceedRendererCapabilitiesIfNecessary)) {
                                return Pair.create(new ExoTrackSelection.Definition(group, i), rendererIndex);
                            }
                        }
                    }
                }
            }
        }

        return super.selectTextTrack(t, fs, p, selectedAudioLanguage);
    }

    // 2 for an exact id match, 1 for a match apart from the " #n" suffix, 0 otherwise;
    // forced and non-forced tracks never match each other.
    private static int getTextTrackMatchScore(String preferred, Format format) {
        if (format.id == null || TextUtils.isEmpty(preferred) || "disabled".equals(preferred)) {
            return 0;
        }
        // A preference counts as forced if its text contains FORCED. A track counts as forced by
        // its flag, id or label. The flag check here ignores ignoredTextSelectionFlags.
        boolean preferForced = preferred.toUpperCase(Locale.ROOT).contains("FORCED");
        boolean isForced = (format.selectionFlags & C.SELECTION_FLAG_FORCED) != 0
                || format.id.toUpperCase(Locale.ROOT).contains("FORCED")
                || (format.label != null && format.label.toUpperCase(Locale.ROOT).contains("FORCED"));
        if (preferForced != isForced) {
            return 0;
        }
        if (preferred.equals(format.id)) {
            return 2;
        }
        return stripTrackNumber(preferred).equals(stripTrackNumber(format.id)) ? 1 : 0;
    }

    @NonNull
    public static String normalizeTrackName(@Nullable String trackName) {
        if (trackName == null) return "";
        int idx = trackName.indexOf(':');
        if (idx >= 0) trackName = trackName.substring(idx + 1);
        return trackName.replaceFirst("^\\s*\\d+\\.\\s*", "").trim();
    }

    @NonNull
    public static String stripTrackNumber(@NonNull String value) {
        // Removes the first " #digits" anywhere in the value, then trims. For example, "English #2
        // SDH" becomes "English SDH".
        return value.replaceFirst(" #\\d+", "").trim();
    }
}
