/*
 * Builds the player's track selections. Definitions with one track get a fixed selection, and
 * those with several get an adaptive selection whose bandwidth tracker is given the summed bitrate
 * of all fixed tracks. Adaptive selections whose first format has neither width nor height are
 * linked to the last adaptive selection that has dimensions, and that selection is also stored in
 * the listener's playerRef. When there is more than one adaptive selection, updateSelectedTracks
 * builds a step table across all of them and hands each tracker its own rows.
 */
package watch.kino.player;

import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.FixedTrackSelection;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import app.info.BandwidthTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AdaptiveTrackSelectionFactory implements ExoTrackSelection.Factory {
    public final long minDurationUs;
    public final Clock clock;
    public final BandwidthListener controller;

    public AdaptiveTrackSelectionFactory(long minDurationUs, Clock clock, BandwidthListener controller) {
        this.minDurationUs = minDurationUs;
        this.clock = clock;
        this.controller = controller;
    }

    @Override
    public ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] definitions, BandwidthMeter bandwidthMeter, MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {
        ExoTrackSelection[] selections = new ExoTrackSelection[definitions.length];

        // Create fixed selections for single-track definitions first
        int totalFixedBitrate = 0;
        for (int i = 0; i < definitions.length; i++) {
            ExoTrackSelection.Definition def = definitions[i];
            // Null definitions and multi-track ones are skipped here. An unknown bitrate
            // (NO_VALUE) adds nothing, so fixed tracks of 128000 and NO_VALUE give a total of
            // 128000.
            if (def == null || def.tracks.length != 1) continue;
            selections[i] = new FixedTrackSelection(def.group, def.tracks[0], def.type);
            int bitrate = def.group.getFormat(def.tracks[0]).bitrate;
            if (bitrate != Format.NO_VALUE) totalFixedBitrate += bitrate;
        }

        // Create adaptive selections for multi-track definitions
        List<BandwidthAdaptiveTrackSelection> adaptiveSelections = new ArrayList<>();
        List<BandwidthAdaptiveTrackSelection> asChild = new ArrayList<>();
        BandwidthAdaptiveTrackSelection asParent = null;

        for (int i = 0; i < definitions.length; i++) {
            ExoTrackSelection.Definition def = definitions[i];
            if (def == null || def.tracks.length <= 1) continue;

            // Each tracker receives the fixed-track total, so the first loop must finish before
            // this one starts.
            var selection = new BandwidthAdaptiveTrackSelection(
                    def.group, def.tracks, new BandwidthTracker(bandwidthMeter, totalFixedBitrate),
                    12_000, 25_000, minDurationUs, clock, controller);
            adaptiveSelections.add(selection);
            selections[i] = selection;
            Format first = def.group.getFormat(def.tracks[0]);
            if (first.width == Format.NO_VALUE && first.height == Format.NO_VALUE) {
                asChild.add(selection);
            } else {
                // If several definitions have dimensions, the last one becomes the parent.
                asParent = selection;
            }
        }

        // Link selections without video dimensions to the last video selection
        if (asParent != null) {
            for (BandwidthAdaptiveTrackSelection selection : asChild) {
                selection.parentSelection = asParent;
            }
            controller.playerRef = new WeakReference<>(asParent);
        }

        // With zero or one adaptive selection, no tracker state is assigned here.
        if (adaptiveSelections.size() > 1) updateSelectedTracks(adaptiveSelections);

        return selections;
    }

    private void updateSelectedTracks(List<? extends BandwidthAdaptiveTrackSelection> adaptiveSelections) {
        // Compute bitrates (highest first) and their logarithms.

        long[][] bitrates = new long[adaptiveSelections.size()][];
        for (int i = 0; i < adaptiveSelections.size(); i++) {
            BandwidthAdaptiveTrackSelection selection = adaptiveSelections.get(i);
            bitrates[i] = new long[selection.length()];
            for (int j = 0; j < selection.length(); j++) {
                // Formats are read from the last index down, so column 0 holds the format at index
                // length-1.
                Format format = selection.getFormat(selection.length() - j - 1);
                bitrates[i][j] = selection.getEffectiveBitrate(format);
            }
        }
        double[][] logBitrates = new double[bitrates.length][];
        for (int i = 0; i < logBitrates.length; i++) {
            logBitrates[i] = new double[bitrates[i].length];
            for (int j = 0; j < bitrates[i].length; j++) {
                // An unknown bitrate maps to 0 instead of the log of a negative number, which
                // would be NaN.
                logBitrates[i][j] = bitrates[i][j] == Format.NO_VALUE ? 0 : Math.log(bitrates[i][j]);
            }
        }

        // Cost of each step: midpoint of two neighbouring log-bitrates, normalized to the full log-bitrate range
        double[][] intersectionChunkSizeCosts = new double[bitrates.length][];
        for (int i = 0; i < intersectionChunkSizeCosts.length; i++) {
            intersectionChunkSizeCosts[i] = new double[logBitrates[i].length - 1];
            if (intersectionChunkSizeCosts[i].length == 0) continue;
            // For example, logs 10, 11 and 12 give a range of 2 and step costs (10.5-10)/2 = 0.25
            // and (11.5-10)/2 = 0.75. A zero range makes every step cost 1, and a single-format
            // selection gets an empty cost array and is never advanced.
            double fullLineAspectRatio = logBitrates[i][logBitrates[i].length - 1] - logBitrates[i][0];
            for (int j = 0; j < logBitrates[i].length - 1; j++) {
                double currentLineAspectRatio = (logBitrates[i][j] + logBitrates[i][j + 1]) / 2 - logBitrates[i][0];
                intersectionChunkSizeCosts[i][j] = fullLineAspectRatio == 0 ? 1 : currentLineAspectRatio / fullLineAspectRatio;
            }
        }
        // Compute preferred line index for each stream.
        int totalSegmentsCount = 0;
        for (double[] costs : intersectionChunkSizeCosts) totalSegmentsCount += costs.length;
        // There is one row per step plus three. Row 1 holds the starting pointers, rows 2 to
        // totalSegmentsCount+1 hold one row per step, and the last row is filled by the doubling
        // below.
        long[][][] booleanLineChunks = new long[bitrates.length][totalSegmentsCount + 3][2];
        int[] linePointers = new int[bitrates.length];
        BandwidthAdaptiveTrackSelection.accumulateChunkSizes(booleanLineChunks, 1, bitrates, linePointers);
        // Each pass advances exactly one pointer, so after totalSegmentsCount passes every pointer
        // sits on its last format. The strict < sends ties to the lower selection index.
        for (int i = 2; i < totalSegmentsCount + 2; i++) {
            // Find and select the least costly line
            double minMoveCost = Double.MAX_VALUE;
            int minMoveTrackIndex = 0;
            for (int j = 0; j < linePointers.length; j++) {
                // A pointer already at its last format has no further step to take.
                if (linePointers[j] + 1 == logBitrates[j].length) continue;
                if (intersectionChunkSizeCosts[j][linePointers[j]] < minMoveCost) {
                    minMoveCost = intersectionChunkSizeCosts[j][linePointers[j]];
                    minMoveTrackIndex = j;
                }
            }
            linePointers[minMoveTrackIndex]++;

            // Update accumulated sum.
            BandwidthAdaptiveTrackSelection.accumulateChunkSizes(booleanLineChunks, i, bitrates, linePointers);
        }

        // The last line is twice the one before it.
        for (long[][] ssbChunks : booleanLineChunks) {
            // Both values of the final row are twice those of the row before it.
            ssbChunks[totalSegmentsCount + 2][0] = ssbChunks[totalSegmentsCount + 1][0] * 2;
            ssbChunks[totalSegmentsCount + 2][1] = ssbChunks[totalSegmentsCount + 1][1] * 2;
        }

        for (int i = 0; i < adaptiveSelections.size(); i++) {
            BandwidthAdaptiveTrackSelection selection = adaptiveSelections.get(i);
            long[][] chunks = booleanLineChunks[i];
            BandwidthTracker tracker = selection.bandwidthMeter;
            // Rows number totalSegmentsCount + 3, which is at least 3, so this check always
            // passes.
            Assertions.checkArgument(chunks.length >= 2);
            // Each tracker gets its own slice of the shared array by reference, without a copy.
            tracker.state = chunks;
        }
    }
}
