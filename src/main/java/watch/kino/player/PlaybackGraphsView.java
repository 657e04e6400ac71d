/*
 * Draws four stacked graphs covering the most recent hour of a ThroughputSnapshot: video
 * resolution (mode 0), bitrate (mode 2), drop rate (mode 1) and buffer level (mode 3). setSamples
 * stores the snapshot and wraps a per-resolution time summary into summaryLines, then redraws.
 * onMeasure and onDraw both size the resolution graph from those lines. onDraw splits the height
 * and calls drawGraph once per mode. Every graph shares one Paint and two Paths, so drawGraph
 * resets the style, color and paths it relies on instead of trusting earlier state.
 */
package watch.kino.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import watch.kino.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class PlaybackGraphsView extends View {
    public final float density;
    public final Path fillPath;
    /**
     * Built from scaledDensity, so labels follow the user's font scale as 10sp.
     */
    public final float labelTextSize;
    public final Path linePath;
    public final Paint paint;
    /**
     * Wrapped summary text rebuilt by setSamples; its line count feeds measurement, layout and the
     * footer of the resolution graph.
     */
    public final ArrayList<String> summaryLines;
    public ThroughputSnapshot samples;
    /**
     * Lower bound for the resolution axis ceiling, kept non-negative by setMaximumVideoHeight.
     */
    public int maximumVideoHeight;

    public PlaybackGraphsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePath = new Path();
        fillPath = new Path();
        summaryLines = new ArrayList<>();
        density = getResources().getDisplayMetrics().density;
        labelTextSize = 10f * getResources().getDisplayMetrics().scaledDensity;
        setFocusable(false);
        setClickable(false);
    }

    /**
     * Draws one graph over the last hour; mode 0 plots the video resolution,
     * the other modes plot a metric series.
     */
    public final void drawGraph(Canvas canvas, float top, float height, int mode, int lineColor) {
        float outerPadding = 8f * density;
        // Only the resolution graph needs the wider left margin, because its axis labels are drawn
        // right-aligned to the left of the plot.
        float leftPadding = mode == 0 ? 46f * density : outerPadding;
        float rightPadding = outerPadding;
        float de = density;
        float footerGap = 3f * de;
        float plotTop = top + labelTextSize + 10f * de;
        float summaryHeight = mode == 0 ? summaryHeight() : 0f;
        // Leaves room below the plot for the footer line and, in mode 0, the summary block; the
        // max keeps the plot at least one dp tall when the slot is tiny.
        float plotBottom = Math.max(plotTop + de,
                top + height - labelTextSize - 6f * de - summaryHeight);

        int count = samples == null ? 0 :
                mode == 0 ? samples.videoTimes.length : samples.metricTimes.length;
        // The window ends at the latest timestamp of either series, so all four graphs share one
        // hour. Example: metric end 7,200,000 and video end 7,500,000 give lastTime 7,500,000 and
        // startTime 3,900,000.
        long lastTime = samples != null && samples.metricTimes.length != 0 ?
                samples.metricTimes[samples.metricTimes.length - 1] : 0L;
        if (samples != null && samples.videoTimes.length > 0) {
            lastTime = Math.max(lastTime, samples.videoTimes[samples.videoTimes.length - 1]);
        }
        long startTime = lastTime - 3_600_000L;

        // The ceiling rises to the highest standard height in any video sample, even one outside
        // the window, and falls back to 720 when nothing is known.
        int resolutionCeiling = maximumVideoHeight;
        if (mode == 0 && samples != null) {
            for (int i = 0; i < count; i++) {
                resolutionCeiling = Math.max(resolutionCeiling, CaptionSettings.matchStandardHeight(
                        samples.videoWidths[i], samples.videoHeights[i]));
            }
        }
        if (resolutionCeiling <= 0) resolutionCeiling = 720;
        // Floors keep the scale from collapsing: bitrate starts at 10, drop and buffer at 1. Mode
        // 0 takes its maximum over every sample, while the other modes only use samples inside the
        // window.
        float maxValue = mode == 0 ? resolutionToScale(resolutionCeiling) :
                mode == 2 ? 10f : 1f;
        for (int i = 0; i < count; i++) {
            if (mode == 0 || sampleTime(mode, i) >= startTime) {
                maxValue = Math.max(maxValue, sampleValue(mode, i));
            }
        }
        if (mode != 0) {
            // Rounds the maximum up to one significant digit, for example 37.2 gives magnitude 10
            // and becomes 40. The floor of 1 keeps log10 non-negative.
            float magnitude = (float) Math.pow(10d, Math.floor(Math.log10(maxValue)));
            maxValue = (float) Math.ceil(maxValue / magnitude) * magnitude;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xa0182028);
        canvas.drawRoundRect(0f, top, getWidth(), top + height, 4f * de, 4f * de, paint);
        paint.setTextSize(labelTextSize);
        paint.setColor(lineColor);
        paint.setTextAlign(Paint.Align.LEFT);
        String unit = getContext().getString(mode == 0 ? R.string.player_info_pixels :
                mode == 2 ? R.string.player_info_megabits_short : R.string.player_info_milliseconds);
        String label = getContext().getString(mode == 0 ? R.string.player_info_resolution :
                mode == 1 ? R.string.player_info_drop_pattern :
                        mode == 2 ? R.string.player_info_bitrate : R.string.player_info_buffer);
        // With no samples the index becomes -1; sampleLabel turns that into a dash instead of
        // reading the arrays.
        float currentValue = count == 0 ? 0f : sampleValue(mode, count - 1);
        String currentText = mode == 0 ? sampleLabel(count - 1) :
                String.format(Locale.getDefault(), "%.1f %s", currentValue, unit);
        if (mode == 0 && samples != null)
            currentText += getContext().getString(R.string.player_info_pixel_switches,
                    samples.resolutionSwitches);
        canvas.drawText(label + "  " + currentText, outerPadding, top + labelTextSize + footerGap, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(0xffc0c9d2);
        // The "0–max" range label is shown only for metric graphs, since the resolution graph
        // labels its grid lines instead.
        if (mode != 0) {
            canvas.drawText(String.format(Locale.getDefault(), "0–%.0f %s",
                    maxValue, unit), getWidth() - rightPadding, top + labelTextSize + footerGap, paint);
        }

        paint.setColor(0x35ffffff);
        paint.setStrokeWidth(de);
        if (mode == 0) {
            // Grid lines sit at the fixed tiers plus the ceiling. Tiers above the ceiling are
            // skipped, and the ceiling is skipped when it equals a tier. Example: ceiling 1440
            // draws 720, 1080 and 1440.
            int[] labels = {720, 1080, 2160, resolutionCeiling};
            for (int i = 0; i < labels.length; i++) {
                int height480p = labels[i];
                if (height480p > resolutionCeiling) continue;
                if (i == labels.length - 1 && (height480p == 720 || height480p == 1080 ||
                        height480p == 2160)) {
                    continue;
                }
                float y = plotBottom - resolutionToScale(height480p) * (plotBottom - plotTop) /
                        maxValue;
                paint.setColor(0x35ffffff);
                canvas.drawLine(leftPadding, y, getWidth() - rightPadding, y, paint);
                paint.setColor(0xffc0c9d2);
                // Subtracting half of ascent plus descent centers the label text vertically on its
                // grid line.
                canvas.drawText(formatResolution(height480p),
                        leftPadding - 6f * de, y - (paint.ascent() + paint.descent()) / 2f, paint);
            }
        } else {
            // Metric graphs get three evenly spaced lines: top, middle and bottom.
            for (int i = 0; i < 3; i++) {
                float y = plotTop + i * (plotBottom - plotTop) / 2f;
                canvas.drawLine(leftPadding, y, getWidth() - rightPadding, y, paint);
            }
        }

        linePath.reset();
        fillPath.reset();
        float previousX = 0f;
        float previousY = 0f;
        float firstX = 0f;
        boolean hasPoint = false;
        boolean active = false;
        // Metric samples before the window are dropped. A resolution sample before the window is
        // kept when it is the last one before startTime, because its resolution still holds at the
        // window start; its x is clamped to the left edge.
        for (int i = 0; i < count; i++) {
            if (sampleTime(mode, i) < startTime && (mode != 0 ||
                    (i + 1 < count && sampleTime(mode, i + 1) <= startTime))) {
                continue;
            }
            // Linear time mapping over the hour, so a sample 1,800,000 ms after startTime lands
            // halfway across the plot.
            previousX = leftPadding + (float) (getWidth() - rightPadding - leftPadding) *
                    (Math.max(startTime, sampleTime(mode, i)) - startTime) / 3_600_000f;
            // A zero video height marks a gap, so an open run is closed at the gap's x.
            if (mode == 0 && samples.videoHeights[i] == 0) {
                if (active) {
                    // The run is held horizontally up to the gap time before the shape closes.
                    linePath.lineTo(previousX, previousY);
                    fillPath.lineTo(previousX, previousY);
                    fillPath.lineTo(previousX, plotBottom);
                    fillPath.close();
                    active = false;
                }
                continue;
            }
            float y = plotBottom - sampleValue(mode, i) * (plotBottom - plotTop) /
                    maxValue;
            // A new run starts the line at the value and the fill at the baseline; firstX
            // remembers where the fill must return.
            if (!active) {
                linePath.moveTo(previousX, y);
                fillPath.moveTo(previousX, plotBottom);
                firstX = previousX;
                hasPoint = true;
                active = true;
            } else {
                // Resolution is drawn as steps: a horizontal segment at the old level, then a
                // vertical one. Metrics connect points with straight slopes.
                if (mode == 0) {
                    linePath.lineTo(previousX, previousY);
                    fillPath.lineTo(previousX, previousY);
                }
                linePath.lineTo(previousX, y);
            }
            fillPath.lineTo(previousX, y);
            // A dot marks each resolution change between two non-gap samples. Pixel counts are
            // compared as long so width times height cannot overflow int. A drop in pixels gets
            // its own color; a rise uses the line color.
            if (mode == 0 && i > 0 && samples.videoHeights[i - 1] > 0 &&
                    (samples.videoWidths[i] != samples.videoWidths[i - 1] ||
                            samples.videoHeights[i] != samples.videoHeights[i - 1])) {
                paint.setColor(samples.videoWidths[i] * (long) samples.videoHeights[i] <
                        samples.videoWidths[i - 1] * (long) samples.videoHeights[i - 1] ?
                        0xffff9a83 : lineColor);
                canvas.drawCircle(previousX, y, 2f * de, paint);
            }
            previousY = y;
        }

        if (hasPoint) {
            // The current resolution still applies now, so an open resolution run is extended to
            // the right edge.
            if (mode == 0 && active) {
                linePath.lineTo(getWidth() - rightPadding, previousY);
                fillPath.lineTo(getWidth() - rightPadding, previousY);
                previousX = getWidth() - rightPadding;
            }
            // Closes only the still-open run; runs ended at gaps were closed inside the loop.
            if (active) {
                fillPath.lineTo(previousX, plotBottom);
                fillPath.lineTo(firstX, plotBottom);
                fillPath.close();
            }
            // The fill reuses the line's RGB with alpha 0x30.
            paint.setColor(0x30000000 | (lineColor & 0x00ffffff));
            canvas.drawPath(fillPath, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * de);
            paint.setColor(lineColor);
            canvas.drawPath(linePath, paint);
            paint.setStyle(Paint.Style.FILL);
            if (active) canvas.drawCircle(previousX, previousY, 2f * de, paint);
        }

        paint.setColor(0xffa4afbb);
        paint.setTextAlign(Paint.Align.LEFT);
        // Footer text sits just above the summary block, which is reserved only in mode 0.
        float footerTop = top + height - footerGap - summaryHeight;
        canvas.drawText(getContext().getString(R.string.player_info_playing),
                outerPadding, footerTop, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // The centered footer value comes from the snapshot's current fields, not from the last
        // point of the series.
        String currentPlaybackText = samples == null ? "—" :
                mode == 0 ? formatResolution(CaptionSettings.matchStandardHeight(
                        samples.currentWidth, samples.currentHeight)) :
                        String.format(Locale.getDefault(), "%.1f %s",
                                mode == 2 ? samples.currentBitrate :
                                        mode == 1 ? samples.currentDropRate : samples.currentBufferLevel,
                                unit);
        canvas.drawText(getContext().getString(R.string.player_info_current_value,
                currentPlaybackText), getWidth() / 2f, footerTop, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(getContext().getString(R.string.player_info_last_hour),
                getWidth() - rightPadding, footerTop, paint);
        if (mode == 0) {
            paint.setTextAlign(Paint.Align.CENTER);
            // Summary lines stack below the footer, each one label height plus 4dp lower than the
            // previous.
            for (int i = 0; i < summaryLines.size(); i++) {
                canvas.drawText(summaryLines.get(i), getWidth() / 2f,
                        footerTop + 4f * de + (i + 1) * (labelTextSize + 4f * de),
                        paint);
            }
        }
    }

    public static String formatResolution(int height) {
        // Examples: 2160 gives "4K", 4320 gives "8K", 1080 gives "1080p", and 0 or less gives a
        // dash.
        return height <= 0 ? "—" : height == 2160 ? "4K" : height == 4320 ? "8K" : height + "p";
    }

    public final String sampleLabel(int index) {
        // Returns a dash for no snapshot, a negative index or a gap sample, and otherwise the raw
        // width×height.
        return samples == null || index < 0 || samples.videoHeights[index] == 0 ? "—" :
                samples.videoWidths[index] + "×" + samples.videoHeights[index];
    }

    public final long sampleTime(int mode, int index) {
        return mode == 0 ? samples.videoTimes[index] : samples.metricTimes[index];
    }

    public final float summaryHeight() {
        if (summaryLines.isEmpty()) return 0f;
        float padding = 4f * density;
        // Each line takes its text height plus 4dp, with one extra 4dp. Example: density 2 and
        // scaledDensity 2 with two lines gives 2 × (20 + 8) + 8 = 64px.
        return summaryLines.size() * (labelTextSize + padding) + padding;
    }

    /**
     * Piecewise linear scale that gives each tier equal height: 720→1, 1080→2, 2160→3, 4320→4. For
     * example, 1440 maps to about 2.33, and heights above 4320 keep climbing past 4.
     */
    public static float resolutionToScale(int height) {
        if (height <= 720) return Math.max(0, height) / 720f;
        if (height <= 1080) return 1f + (height - 720) / 360f;
        if (height <= 2160) return 2f + (height - 1080) / 1080f;
        return 3f + (height - 2160) / 2160f;
    }

    public final float sampleValue(int mode, int index) {
        return mode == 0 ? resolutionToScale(CaptionSettings.matchStandardHeight(
                samples.videoWidths[index], samples.videoHeights[index])) :
                mode == 1 ? samples.dropRates[index] :
                        mode == 2 ? samples.bitrates[index] : samples.bufferLevels[index];
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = 8f * density;
        float summary = summaryHeight();
        float reserved = 3f * gap;
        // Three 8dp gaps and the summary block come off the top. Resolution gets at most 104dp or
        // 40% of the rest, and the other three graphs share the remainder equally. Example:
        // density 1, height 312 and no summary give 288 available, 104 for resolution and about
        // 61.3 for each of the others.
        float available = getHeight() - reserved - summary;
        float graphHeight = Math.min(104f * density, .4f * available);
        float videoHeight = summary + graphHeight;
        float secondaryHeight = (available - graphHeight) / 3f;
        drawGraph(canvas, 0f, videoHeight, 0, 0xff83c99e);
        drawGraph(canvas, videoHeight + gap, secondaryHeight, 2, 0xff60c4d8);
        // Graphs stack top to bottom as resolution, bitrate, drop rate and buffer, each offset by
        // the heights above it plus one gap.
        drawGraph(canvas, 2f * gap + (videoHeight + secondaryHeight),
                secondaryHeight, 1, 0xffb09ce2);
        drawGraph(canvas, 2f * secondaryHeight + videoHeight + reserved,
                secondaryHeight, 3, 0xffe4c36a);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        float de = density;
        int preferredWidth = (int) (320f * de);
        // The preferred height grows with the summary lines, which is why setSamples requests
        // layout when their count changes.
        int preferredHeight = (int) (312f * de + summaryHeight());
        setMeasuredDimension(resolveSize(preferredWidth, widthSpec),
                resolveSize(preferredHeight, heightSpec));
    }

    public void setMaximumVideoHeight(int height) {
        maximumVideoHeight = Math.max(0, height);
    }

    public void setSamples(ThroughputSnapshot samples) {
        this.samples = samples;
        int previousLineCount = summaryLines.size();
        summaryLines.clear();
        // The text size must be set before measureText so wrap widths match what drawGraph draws.
        paint.setTextSize(labelTextSize);
        // Before layout the width is unknown, so 320dp stands in; 16dp comes off for the two outer
        // paddings.
        float maxWidth = getWidth() > 0 ? getWidth() : 320f * density;
        maxWidth -= 16f * density;
        // Time spent per resolution over the last hour, highest resolution first.
        ArrayList<SegmentProgress> segments = new ArrayList<>();
        long[] videoTimes = samples.videoTimes;
        if (videoTimes.length != 0) {
            long lastTime = videoTimes[videoTimes.length - 1];
            long[] metricTimes = samples.metricTimes;
            if (metricTimes.length > 0) {
                lastTime = Math.max(lastTime, metricTimes[metricTimes.length - 1]);
            }
            long startTime = lastTime - 3_600_000L;
            // Reverse key order lists the highest resolution first.
            TreeMap<Integer, long[]> totals = new TreeMap<>(Collections.reverseOrder());
            int previousHeight = 0;
            long totalDuration = 0L;
            for (int i = 0; i < videoTimes.length; i++) {
                int height = CaptionSettings.matchStandardHeight(
                        samples.videoWidths[i], samples.videoHeights[i]);
                // Each sample lasts until the next sample's time, or until lastTime for the final
                // one, clipped at the window start. Example: 1080p at start − 600,000 and 720p at
                // start + 1,200,000, with lastTime at start + 3,600,000, give 1,200,000 ms of
                // 1080p and 2,400,000 ms of 720p.
                long endTime = i + 1 < videoTimes.length ? videoTimes[i + 1] : lastTime;
                if (height > 0) {
                    long sampleStart = videoTimes[i];
                    if (sampleStart >= startTime || endTime > startTime) {
                        long duration = Math.max(0L, endTime - Math.max(startTime, sampleStart));
                        long[] total = totals.get(height);
                        if (total == null) {
                            total = new long[2];
                            totals.put(height, total);
                        }
                        // total[0] counts runs and total[1] counts milliseconds. previousHeight
                        // skips gaps, so returning to the same height after a gap does not start a
                        // new run.
                        if (height != previousHeight) {
                            total[0] += 1L;
                        }
                        total[1] += duration;
                        totalDuration += duration;
                        previousHeight = height;
                    }
                }
            }
            for (Map.Entry<Integer, long[]> entry : totals.entrySet()) {
                long[] total = entry.getValue();
                segments.add(new SegmentProgress(entry.getKey(), (int) total[0], total[1],
                        totalDuration));
            }
        }
        StringBuilder line = new StringBuilder();
        for (SegmentProgress segment : segments) {
            // Picks the segments_many string when the count's last digit is 2–4, except for 12–14.
            // So 22 picks many, while 12 and 5 pick few.
            int remainder = segment.count % 100;
            int last = segment.count % 10;
            int plural = last >= 2 && last <= 4 && (remainder < 12 || remainder > 14) ?
                    R.string.player_info_segments_many : R.string.player_info_segments_few;
            String percent = Float.isNaN(segment.percent) ? "—" :
                    String.format(Locale.getDefault(), "%.0f%%", segment.percent);
            String item = getContext().getString(R.string.player_info_resolution_segment,
                    formatResolution(segment.index), segment.count,
                    getContext().getString(plural), percent);
            // Greedy wrapping: an item joins the current line unless that would exceed maxWidth,
            // in which case the line is flushed. An item wider than maxWidth still gets a line to
            // itself.
            String candidate = line.length() == 0 ? item : line + "   ·   " + item;
            if (line.length() != 0 && paint.measureText(candidate) > maxWidth) {
                summaryLines.add(line.toString());
                line.setLength(0);
                candidate = item;
            }
            line.setLength(0);
            line.append(candidate);
        }
        if (line.length() != 0) summaryLines.add(line.toString());
        // Layout is needed only when the line count changes; otherwise the invalidate below is
        // enough.
        if (previousLineCount != summaryLines.size()) requestLayout();
        // The content description uses the last metric sample, or zeros when there are none, plus
        // the label of the last video sample.
        int index = samples.metricTimes.length - 1;
        setContentDescription(getContext().getString(R.string.content_description_playback_graph,
                index < 0 ? 0f : samples.bitrates[index], index < 0 ? 0f : samples.bufferLevels[index],
                sampleLabel(samples.videoHeights.length - 1),
                index < 0 ? 0f : samples.dropRates[index]));
        invalidate();
    }
}
