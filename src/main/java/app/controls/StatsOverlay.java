/*
 * Builds the player's info overlay in the time text, QR image and graph views, with
 * playbackSettings.repeatMode choosing the layout: hidden, event log, stats page with QR code,
 * graphs, a single text line, or a detailed block of clock, resolution, bitrate, buffer and audio
 * output. refresh drives it: it records an analytics sample, stores the current clock and ETA
 * through playbackInfo.setMimeType, and calls updateOverlay at most once a second based on
 * lastRefreshMs. updateOverlay saves the stats into the shared PlaybackSettings, styles the text
 * view for the mode, decides whether the progress container is visible and only then fills the
 * views.
 */
package app.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.hls.ChunkAbortNotifier;
import androidx.media3.exoplayer.hls.HlsManifest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.listeners.ViewActionClickListener;
import app.player.AppGlobals;
import app.player.PlaybackSettings;
import app.player.PlayerState;
import app.text.Coroutines;
import app.util.AppUtils;
import app.video.EventTask;
import executor.ExecutorPools;
import watch.kino.R;
import watch.kino.activity.PlayerActivity;
import watch.kino.model.PlaybackStats;
import watch.kino.model.TimeSpan;
import watch.kino.player.BandwidthListener;
import watch.kino.player.CaptionSettings;
import watch.kino.player.CustomRenderersFactory;
import watch.kino.player.DecayingAverage;
import watch.kino.player.ThroughputSnapshot;

public final class StatsOverlay {

    /**
     * activity supplies context, strings, resources and the TV check; hostActivity is read only
     * for its playbackController position.
     */
    public final PlayerActivity hostActivity;
    public final PlayerActivity activity;
    public final AppGlobals controller;
    public final PlayerControls views;
    /**
     * Wall-clock time of the last updateOverlay pass. refresh redraws only when more than 1000 ms
     * have passed since it, and zeroes it to force the next redraw.
     */
    public long lastRefreshMs = 0;

    public int pendingCount = 0;
    public long lastBufferMs = 0;

    /**
     * Makes the stats page submit its EventTask once per instance.
     */
    public boolean reported;
    /**
     * It is volatile, so a write from any thread is visible to the reader; while it is null, the
     * stats page builds a name locally on each draw.
     */
    public volatile String deviceName;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 24-hour clock pattern used for both the current time and the ETA.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    public StatsOverlay(PlayerActivity activity, AppGlobals controller, PlayerControls views, PlayerActivity hostActivity) {
        this.activity = activity;
        this.controller = controller;
        this.views = views;
        this.hostActivity = hostActivity;
    }

    /**
     * Formats milliseconds as mm:ss after clamping negatives to 0, and lets minutes exceed 59:
     * 3,725,000 ms gives 3725 s, which is "62:05".
     */
    public static String formatTimeNs(long timeMs) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatRange(TimeSpan item) {
        // A null span shows a dash placeholder; otherwise both ends are formatted as start–end.
        if (item == null) return "\u2014";
        return formatTimeNs(item.startMs) + "\u2013" + formatTimeNs(item.endMs);
    }

    /**
     * A muted overlay stays hidden until more than 3000 ms have passed since this time.
     */
    public long lastDismissMs = 0;

    /**
     * Returns at once when timeText is missing, before lastRefreshMs is touched.
     */
    public final void updateOverlay(PlaybackStats info) {
        TextView info_view = views.timeText;
        if (info_view == null) return;

        PlaybackSettings settings = controller.playbackSettings;
        settings.playbackInfo = info;

        settings.hasStarted = info.isValid();

        View overlay = views.progressContainer;
        // Mode numbers used below: 1 hides the overlay, 5 is the stats page, 6 the graphs, 7 the
        // event log and 8 a single text line; other values use the detailed block.
        boolean showLog = settings.repeatMode == 7;
        boolean statsOnly = settings.repeatMode == 5;
        boolean graphsOnly = settings.repeatMode == 6;

        qrBlock:
        {
            ImageView qrView = views.posterView;
            if (qrView != null) {
                // playerState.language is used as the QR payload, and an empty value hides the
                // code.
                String url = controller.playerState.language;
                if (statsOnly && !url.isEmpty()) {
                    // The bitmap is regenerated only when the payload differs from lastLogoUrl. On
                    // failure lastLogoUrl keeps its old value, so the next call tries again.
                    if (!url.equals(lastLogoUrl)) {
                        Bitmap qr = AppUtils.createQrCode(url);
                        if (qr == null) {
                            // No code could be rendered: keep the view hidden
                            qrView.setVisibility(View.GONE);
                            break qrBlock;
                        } else {
                            BitmapDrawable drawable = new BitmapDrawable(qrView.getResources(), qr);
                            // Filtering is turned off so the QR modules keep sharp edges when the
                            // bitmap is scaled.
                            drawable.setFilterBitmap(false);
                            qrView.setImageDrawable(drawable);
                            lastLogoUrl = url;
                        }
                    }
                    qrView.setVisibility(View.VISIBLE);

                    // On TV the code is not clickable; elsewhere a kind-15 click listener receives
                    // the payload.
                    boolean tv = AppUtils.isTelevision(activity);
                    qrView.setClickable(!tv);
                    qrView.setOnClickListener(!tv ? new ViewActionClickListener(this, url, 15) : null);

                } else qrView.setVisibility(View.GONE);
            }
        }

        View graphs = views.graphsView;
        if (graphs != null) graphs.setVisibility(graphsOnly ? View.VISIBLE : View.GONE);

        info_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, statsOnly || showLog ? 12 : 16);
        if (activity != null) info_view.setTextColor(statsOnly || showLog ? 0xFFE0E0E0 : ContextCompat.getColor(activity, R.color.floating));
        // The stats page caps width at 328 dp, for example 984 px at density 3.
        info_view.setMaxWidth(statsOnly ? (int) (328 * info_view.getResources().getDisplayMetrics().density) : Integer.MAX_VALUE);

        long now = System.currentTimeMillis();

        if (showLog) {
            float density = info_view.getResources().getDisplayMetrics().density;
            // The log width is the smaller of 480 dp and the screen width minus 24 dp, and it
            // replaces the width set above: at density 2 on a 1080 px screen, min(960, 1032) = 960
            // px.
            int defaultAnchor = Math.round(24 * density);
            info_view.setMaxWidth(Math.min((int) (480 * density), info_view.getResources().getDisplayMetrics().widthPixels - defaultAnchor));
        }

        info_view.setMaxLines(showLog ? 24 : Integer.MAX_VALUE);
        info_view.setMaxHeight(showLog ? (int) (info_view.getResources().getDisplayMetrics().heightPixels * 0.85f) : Integer.MAX_VALUE);
        info_view.setTextAlignment(showLog ? View.TEXT_ALIGNMENT_VIEW_START : View.TEXT_ALIGNMENT_TEXT_END);
        info_view.setTypeface(showLog ? Typeface.MONOSPACE : Typeface.SANS_SERIF);

        // Stamped before the visibility return below, so the one-second throttle counts this pass
        // even when the overlay stays hidden.
        lastRefreshMs = now;

        boolean isPlaying = settings.playbackInfo.isRecentlyUpdated() || settings.playbackInfo.getRecentSwitch() != 0;
        if (settings.repeatMode == 1) {
            overlay.setVisibility(View.GONE);
        } else if (settings.muted) {
            // A muted overlay returns only while stats are active and more than 3000 ms after
            // lastDismissMs. Showing it clears muted, cancels any running fade and restores full
            // alpha.
            if (isPlaying && (now - lastDismissMs) > 3000) {
                settings.muted = false;
                overlay.animate().cancel();
                overlay.setAlpha(1f);
                overlay.setVisibility(View.VISIBLE);
            } else overlay.setVisibility(View.GONE);
        }

        // While the container is hidden, none of the views below are updated.
        if (overlay.getVisibility() != View.VISIBLE) return;

        if (graphsOnly) {
            info_view.setVisibility(View.GONE);
            var view = views.graphsView;
            if (view != null) {
                var p = controller.playerState.player;
                // Starts at 0, which remains the result when no video track or HLS variant exists;
                // every height is normalised by matchStandardHeight before the maximum is taken.
                int maxHeight = 0;
                for (var group : (p != null ? p.getCurrentTracks() : Tracks.EMPTY).getGroups()) {
                    // Only video track groups (C.TRACK_TYPE_VIDEO)
                    if (group.getType() != 2) continue;
                    for (int i = 0; i < group.length; i++) {
                        var f = group.getTrackFormat(i);
                        maxHeight = Math.max(maxHeight, CaptionSettings.matchStandardHeight(f.width, f.height));
                    }
                }
                // For HLS, all variants of the multivariant playlist are also counted, not only
                // the current tracks.
                if (p != null && p.getCurrentManifest() instanceof HlsManifest m) {
                    for (var v : m.multivariantPlaylist.variants) {
                        var f = v.format;
                        maxHeight = Math.max(maxHeight, CaptionSettings.matchStandardHeight(f.width, f.height));
                    }
                }
                view.setMaximumVideoHeight(maxHeight);
                view.setSamples(controller.playerState.analytics.snapshot());
            }

        } else if (showLog) {
            String log = Coroutines.formatEntries(activity, controller.playerState.eventLogger.snapshot());
            info_view.setVisibility(View.VISIBLE);
            // setText is skipped when the text is unchanged, which avoids a needless relayout on
            // each pass.
            if (!TextUtils.equals(info_view.getText(), log))
                info_view.setText(log);

        } else if (settings.repeatMode == 5) {
            String url = controller.playerState.url;
            String title = controller.playerState.title;
            ThroughputSnapshot s = controller.playerState.analytics.snapshot();

            String deviceName = this.deviceName;
            if (deviceName == null) {
                String manufacturer = Build.MANUFACTURER;
                String m = Build.MODEL;

                if (m != null && !m.isEmpty()) {
                    if (manufacturer != null && !manufacturer.isEmpty()) {
                        String md = manufacturer.toLowerCase(Locale.ROOT);
                        String md2 = m.toLowerCase(Locale.ROOT);

                        // The prefix check ignores case: manufacturer Maker with model M10 gives
                        // "Maker M10", while a model of "maker m10" stays as it is.
                        if (!md2.startsWith(md)) m = manufacturer + " " + m;
                    }
                    deviceName = m;
                } else if (manufacturer == null) deviceName = "\u2014";
                else deviceName = manufacturer;
            }

            if (!reported) {
                reported = true;
                final Context appCtx = activity.getApplicationContext();
                // Submitted with the application context rather than the activity.
                ExecutorPools.execute(new EventTask(this, appCtx, 24));
            }
            Context context = activity;

            if (url == null || url.isEmpty()) url = "\u2014";
            if (title == null || title.isEmpty()) title = "\u2014";

            String device;

            String model = Build.MODEL;
            String product = Build.DEVICE;

            if (model == null || model.isEmpty()) device = "\u2014";
            else device = model;

            // Build.DEVICE is appended only when it is present and differs from the model.
            if (product != null && !product.isEmpty() && !product.equals(model))
                device = device + " \u00b7 " + product;

            Object version =
                    Build.VERSION.SDK_INT;

            // Converts bits per second to Mbit/s: 4,500,000 gives 4.5.
            double speed = s.throughputBps / 1e6;
            String track_from = formatRange(controller.playerState.currentItem);
            String track_to = formatRange(controller.playerState.nextItem);

            String text = context.getString(R.string.stats_overlay, url, title,
                    deviceName, device, Build.VERSION.RELEASE, version,
                    speed, track_from, track_to);

            info_view.setVisibility(View.VISIBLE);
            if (!TextUtils.equals(info_view.getText(), text))
                info_view.setText(text);

        } else if (settings.repeatMode == 8 || statsOnly || graphsOnly || showLog) {
            info_view.setVisibility(View.VISIBLE);
            if (!TextUtils.equals(info_view.getText(), info.getMimeType()))
                info_view.setText(info.getMimeType());

        } else {

            long bufferMs = 0;
            // getTotalBufferedDuration is in milliseconds, so this yields whole seconds: 25,400 ms
            // gives 25.
            if (controller.playerState.player != null)
                bufferMs = controller.playerState.player.getTotalBufferedDuration() / 1000;

            String buffer;
            // Without a player, subtitle state or positive back-buffer duration, only the buffer
            // seconds are shown and lastSeekTime is reset to 0; otherwise the playback position
            // divided by 1000 follows after a slash.
            if (controller.playerState.player == null || controller.playerState.subtitleState == null
                        || controller.playerState.subtitleState.getBackBufferDurationUs() <= 0) {
                controller.playerState.lastSeekTime = 0;
                buffer = bufferMs + "";
            } else buffer = bufferMs + "/" + hostActivity.playbackController.getPlaybackPosition() / 1000L;

            buffer += " \u0441.";

            String source = info.getSourceProvider().toUpperCase(Locale.ROOT);

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            int mode = settings.repeatMode;
            // Mode 4 leaves out the first line, which is the clock text from refresh; modes 5 to 7
            // are handled by earlier branches.
            if (mode != 4 && mode != 5 && mode != 6 && mode != 7) ssb.append(settings.playbackInfo.getMimeType()).append("\n");
            ssb.append(info.getLanguage()).append(" ").append(String.valueOf(info.getWidth())).append("x").append(String.valueOf(info.getHeight()));

            // EXCLUSIVE_EXCLUSIVE keeps the colour on the marker only, so text appended afterwards
            // is not tinted.
            if (info.isRecentlyUpdated() && ChunkAbortNotifier.isPlaybackEstablished()) {
                int start = ssb.length();
                ssb.append(" \u2715");
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#B06868")), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // A value of 1 adds a green up arrow and −1 a red down arrow; any other value adds
            // nothing.
            int recentSwitch = info.getRecentSwitch();
            if (recentSwitch == 1) {
                int start = ssb.length();
                ssb.append(" \u2191");
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#78A07A")), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (recentSwitch == -1) {
                int start = ssb.length();
                ssb.append(" \u2193");
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#B06868")), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ssb.append(" (").append(info.getBandwidthLabel())
                    .append(" \u041c\u0431\u0438\u0442.\u0441)")
                    .append(source.isEmpty() ? "" : " " + source);

            {
                BandwidthListener inspector = controller.playerState.playbackInfo;
                long bps;
                if (inspector != null) {
                    // Due samples are flushed first so that the decaying average includes them.
                    inspector.bitrateMeter.flushIfDue(SystemClock.elapsedRealtime());
                    var estimate = inspector.speedEstimator;
                    if (estimate.hasSamples()) bps = Math.round(((DecayingAverage) estimate.state).getAverage());
                    else bps = 0;
                } else bps = 0;
                // Shown with one decimal, so 12,345,678 bps gives "12.3"; without a positive
                // estimate, the text from info.getCodec() is shown instead.
                String speedText = bps > 0 ? String.format(Locale.US, "%.1f", bps / 1e6) : info.getCodec();
                ssb.append("\n\u041a\u0430\u043d\u0430\u043b: ").append(speedText).append(" \u041c\u0431\u0438\u0442.\u0441");
            }

            ssb.append(" Буфер: ").append(buffer);

            CustomRenderersFactory sinkWrapper = controller.playerState.streamInfo;
            if (sinkWrapper != null) {
                // Output modes 1 to 3 select a label, and any other mode leaves nameRes at 0.
                int outColor = sinkWrapper.resolveOutputMode();
                int nameRes = 0;
                switch (outColor) {
                    case 1:
                        nameRes = R.string.af_stereo;
                        break;
                    case 2:
                        nameRes = R.string.af_surround;
                        break;
                    case 3:
                        nameRes = R.string.af_bitstream;
                        break;
                }

                // The boost comes from the first matching stage: a started stereo processor, then
                // an active gain processor, then a normalizing sink in output mode 2 with
                // six-channel input; otherwise it stays 0.
                float boostDb = 0f;
                var c = controller.playerState.streamInfo;
                if (c.stereoProcessor != null && c.stereoProcessor.started) {
                    boostDb = controller.playerState.streamInfo.gainDb;
                } else if (c.gainProcessor != null && c.gainProcessor.active) {
                    boostDb = c.gainDb;
                } else if (c.normalizingSink != null && c.normalizingSink.active && c.normalizingSink.outputMode == 2) {
                    var f = c.normalizingSink.inputFormat;
                    if (f != null && f.channelCount == 6) boostDb = c.gainDb;
                }

                // Rounded to whole dB, so 2.6 gives 3; only positive values are displayed.
                int boostDbInt = Math.round(boostDb);
                if (nameRes != 0) ssb.append("\n").append(activity.getString(nameRes));
                else if (boostDbInt > 0 && controller.playerState.streamInfo.resolveOutputMode() == 5) {
                    String n = controller.playerState.streamInfo.audioSinkWrapper != null
                            ? controller.playerState.streamInfo.audioSinkWrapper.getCodecDisplayName()
                            : null;
                    if (n == null) n = "";
                    ssb.append("\n").append(activity.getString(R.string.codec_passthrough, n));
                }
                if (boostDbInt > 0 && (nameRes != 0 || controller.playerState.streamInfo.resolveOutputMode() == 5))
                    ssb.append(" \u00b7 ").append(activity.getString(R.string.audio_boost, boostDbInt));
            }

            boolean es_m = controller.playbackSettings.repeatMode == 8;

            if (es_m || settings.repeatMode == 5 || graphsOnly || showLog) {
                ssb.clear();
                ssb.append(controller.playbackSettings.playbackInfo.getMimeType());
            }

            // The detailed text stays hidden unless info.isValid() was true on this call.
            info_view.setVisibility(controller.playbackSettings.hasStarted ? View.VISIBLE : View.GONE);
            if (!TextUtils.equals(info_view.getText(), ssb)) info_view.setText(ssb);
        }
    }

    /**
     * Payload of the QR bitmap currently in posterView; it is empty until one has been drawn.
     */
    public String lastLogoUrl = "";

    public final void refresh() {
        var stats = controller.playerState.analytics;
        if (controller.playerState.player != null) {
            long now = SystemClock.elapsedRealtime();
            // One sample is recorded per call whenever a player exists, before any mode check, so
            // the graphs keep their history while hidden.
            stats.recordSample(now, controller.playerState.player.getTotalBufferedDuration(), controller.playbackSettings.playbackInfo.getWidth(), controller.playbackSettings.playbackInfo.getHeight(), controller.playbackSettings.playbackInfo.getTotalBandwidth());
        }

        PlaybackSettings settings = controller.playbackSettings;

        int repeatMode = settings.repeatMode;
        // Mode 1, or mode 2 while the container is hidden and not muted, skips drawing and zeroes
        // lastRefreshMs so that the first later pass redraws at once.
        if (repeatMode == 1 || (repeatMode == 2 && views.progressContainer.getVisibility() != View.VISIBLE && !settings.muted)) {
            lastRefreshMs = 0;
            return;
        }

        PlayerState state = controller.playerState;

        if (state.player != null) {
            long pos = state.player.getCurrentPosition();
            long dur = state.player.getDuration();

            String ext = "";
            if (dur > 0) {
                long remaining = dur - pos;
                // Speed is looked up by the selected speed menu item id and defaults to 1.0 when
                // there is no entry.
                Float step = (Float) settings.speedSteps.get(settings.speedMenuItemId);
                float speed = step != null ? step : 1.0f;
                // Example: 600,000 ms left at speed 1.5 takes 400,000 ms, so the ETA is now plus 6
                // min 40 s.
                long etaTs = System.currentTimeMillis() + (int) (remaining / speed);

                // The ETA is appended only for a known duration with more than 120,000 ms (2 min)
                // remaining.
                if (remaining > 120_000) ext = "  [" + TIME_FORMAT.format(new Date(etaTs)) + "]    ";
            }
            settings.playbackInfo.setMimeType(TIME_FORMAT.format(new Date()) + ext);

            // A zeroed lastRefreshMs always passes this check.
            if (System.currentTimeMillis() - lastRefreshMs > 1000) updateOverlay(settings.playbackInfo);
        }
    }
}
