/*
 * Implements a Media3 LoadControl that the player queries for four decisions: whether to keep
 * loading media, whether playback may start or resume, how large the allocator's byte target is,
 * and how much played media to keep behind the position. onTracksSelected records three facts:
 * whether video is selected, whether the first video selection is pinned to one of several
 * qualities, and whether all sized formats fit 1080p. It then sums per-type byte sizes into
 * botTargetBufferSize. shouldContinueLoading combines those flags with the size stored by
 * updateVideoFormat to pick its duration bounds. It also stores the buffered duration that
 * getBackBufferDurationUs later scales against. The prepare, stop and release callbacks clear this
 * per-item state through reset.
 */
package watch.kino.player;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

import app.logging.DebugLog;

/**
 * Управляет буферизацией плеера: решает, подгружать ли ещё данные и можно ли
 * стартовать или возобновлять воспроизведение, задаёт целевой размер буфера по
 * выбранным трекам и длительность заднего буфера в зависимости от битрейта и
 * заполненности буфера.
 */
public final class BufferLoadControl implements LoadControl {

    public static final int DEFAULT_PRIORITY = 0;

    /**
     * Задний буфер при битрейте до 4 Мбит/с.
     */
    public static final long LOW_BITRATE_BACK_BUFFER_US = C.msToUs(30000L);

    /**
     * Задний буфер при большем или неизвестном битрейте.
     */
    public static final long HIGH_BITRATE_BACK_BUFFER_US = C.msToUs(10000L);

    /**
     * Заполненность буфера, начиная с которой задний буфер держится целиком;
     * ниже неё он уменьшается пропорционально, до {@link #LOW_BUFFER_THRESHOLD_US}.
     */
    public static final long HIGH_BUFFER_THRESHOLD_US = C.msToUs(50000L);
    public static final long LOW_BUFFER_THRESHOLD_US = C.msToUs(15000L);

    /**
     * Целевой размер буфера в байтах, -1 для вычисления по набору треков.
     */
    private static final int DEFAULT_TARGET_BUFFER_BYTES = -1;

    /**
     * Сколько буфера нужно для старта воспроизведения и для возобновления
     * после ребуфера.
     */
    private static final int MIN_BUFFER_PLAYBACK_MS = 1000;
    private static final int MIN_BUFFER_REBUFFER_MS = 2000;

    /**
     * Zero here makes backBufferDurationUs zero. getBackBufferDurationUs then uses the bitrate-
     * and buffer-based value, unless backBufferFromBitrate is off, in which case no back buffer is
     * kept.
     */
    private static final int BACK_BUFFER_DURATION_MS = 0;

    // Размеры буфера по типам треков, в байтах.
    private static final int MUXED_BUFFER_SIZE = 134742016;
    private static final int AUDIO_BUFFER_SIZE = 3538944;
    private static final int VIDEO_BUFFER_SIZE = 131072000;
    private static final int TEXT_BUFFER_SIZE = 131072;

    /**
     * Если false — задний буфер не зависит от битрейта и заполненности буфера.
     */
    public volatile boolean backBufferFromBitrate = true;

    public final DefaultAllocator allocator;
    public final long minAudioBufferUs;
    public final long minVideoBufferUs;
    public final long maxBufferUs;
    public final long minPlaybackStartUs;
    public final long minRebufferUs;
    /**
     * Fixed at -1, which equals C.LENGTH_UNSET and makes onTracksSelected sum per-track sizes
     * instead.
     */
    public final int fixedTargetBufferSize;
    public final long backBufferDurationUs;
    /**
     * Byte target handed to the allocator. It is zero after reset until tracks are selected, and
     * while it is zero any allocation meets the byte checks in shouldContinueLoading and
     * shouldStartPlayback.
     */
    public int botTargetBufferSize;
    /**
     * Upper cap applied to the summed target; Integer.MAX_VALUE leaves the sum unchanged.
     */
    public int maxTargetBufferSize = Integer.MAX_VALUE;

    /**
     * Last loading decision. shouldContinueLoading leaves it unchanged while the buffer lies
     * between its floor and ceiling, which gives hysteresis.
     */
    public boolean continuingLoad;
    /**
     * Copy of that decision, read by describe().
     */
    public volatile boolean loading;

    public int videoWidth = -1;
    public int videoHeight = -1;

    /**
     * Bitrate of the last video format, -1 when unknown; getBackBufferDurationUs treats unknown or
     * above 4,000,000 as high bitrate.
     */
    public volatile int currentBitrate = -1;
    /**
     * Buffered media duration from the last shouldContinueLoading call. It is -1 before the first
     * call, which getBackBufferDurationUs treats as an empty buffer.
     */
    public volatile long bufferedDurationUs = -1;

    public boolean hasVideoTrack;
    /**
     * True only when every sized format of every group fits 1920x1080 and at least one of them
     * passes isSmallVideo.
     */
    public boolean allVideoWithinHd;
    /**
     * True when the first selected video track is held at one quality out of a group offering
     * several.
     */
    public boolean hasVideoRenditionChoice;

    public BufferLoadControl(
            DefaultAllocator defaultAllocator,
            int minAudioBufferMs,
            int minVideoBufferMs,
            int maxBufferMs
    ) {
        // Each check throws IllegalArgumentException through Assertions.checkArgument. The audio
        // and video minimums must cover both the 1000 ms start and 2000 ms rebuffer thresholds,
        // and maxBufferMs must cover both minimums; for example, minAudioBufferMs 1500 fails the
        // rebuffer check.
        checkMinimum(MIN_BUFFER_PLAYBACK_MS, 0, "bufferForPlaybackMs", "0");
        checkMinimum(MIN_BUFFER_REBUFFER_MS, 0, "bufferForPlaybackAfterRebufferMs", "0");
        checkMinimum(minAudioBufferMs, MIN_BUFFER_PLAYBACK_MS,
                "minBufferAudioMs", "bufferForPlaybackMs");
        checkMinimum(minVideoBufferMs, MIN_BUFFER_PLAYBACK_MS,
                "minBufferVideoMs", "bufferForPlaybackMs");
        checkMinimum(minAudioBufferMs, MIN_BUFFER_REBUFFER_MS,
                "minBufferAudioMs", "bufferForPlaybackAfterRebufferMs");
        checkMinimum(minVideoBufferMs, MIN_BUFFER_REBUFFER_MS,
                "minBufferVideoMs", "bufferForPlaybackAfterRebufferMs");
        checkMinimum(maxBufferMs, minAudioBufferMs,
                "maxBufferMs", "minBufferAudioMs");
        checkMinimum(maxBufferMs, minVideoBufferMs,
                "maxBufferMs", "minBufferVideoMs");
        checkMinimum(BACK_BUFFER_DURATION_MS, 0, "backBufferDurationMs", "0");
        this.allocator = defaultAllocator;
        // Durations are kept in microseconds, the unit of LoadControl.Parameters.
        this.minAudioBufferUs = C.msToUs(minAudioBufferMs);
        this.minVideoBufferUs = C.msToUs(minVideoBufferMs);
        this.maxBufferUs = C.msToUs(maxBufferMs);
        this.minPlaybackStartUs = C.msToUs(MIN_BUFFER_PLAYBACK_MS);
        this.minRebufferUs = C.msToUs(MIN_BUFFER_REBUFFER_MS);
        this.fixedTargetBufferSize = DEFAULT_TARGET_BUFFER_BYTES;
        this.backBufferDurationUs = C.msToUs(BACK_BUFFER_DURATION_MS);
    }

    public static void checkMinimum(
            int value, int minimum, String parameterName, String referenceParameterName
    ) {
        Assertions.checkArgument(
                value >= minimum, parameterName + " cannot be less than " + referenceParameterName);
    }

    /**
     * Проверяет, что разрешение близко к 1080p, но не превышает его
     * (в любой ориентации).
     */
    public static boolean isSmallVideo(int width, int height) {
        // Non-positive, unknown sizes never count as small video.
        if (width <= 0 || height <= 0) {
            return false;
        }
        int max = Math.max(width, height);
        int min = Math.min(width, height);
        // The test ignores orientation: 1920x1080, 1080x1920 and 1440x1080 pass, 1280x720 fails
        // both closeness tests, and 2560x1440 exceeds the bounds.
        return max <= 1920
                && min <= 1080
                && (max >= 1900 || min >= 1000);
    }

    public final String describe() {
        // Allocated bytes and the target are shown in whole MiB by integer division, so anything
        // under 1 MiB shows as 0.
        return "буфер " + (bufferedDurationUs < 0 ? -1 : bufferedDurationUs / 1000) + " мс, " +
                       "загрузка " +
                       (loading ? "разрешена" : "остановлена") + ", " +
                       "память " + allocator.getTotalBytesAllocated() / (1024 * 1024) +
                       " из " + botTargetBufferSize / (1024 * 1024) + " МиБ";
    }

    /**
     * Запоминает битрейт и размеры текущего видеоформата; при смене высоты пишет их в лог.
     */
    public final void updateVideoFormat(Format videoFormat) {
        if (videoFormat == null) {
            return;
        }
        // Formats with neither dimension known leave all stored state untouched.
        if (videoFormat.width <= 0 && videoFormat.height <= 0) return;

        // The bitrate is updated on every call, even when the height is unchanged and nothing is
        // logged.
        currentBitrate = videoFormat.bitrate;

        // Only a height change counts as a size change, so a width-only change updates the fields
        // without logging.
        boolean sizeChanged = videoHeight != videoFormat.height;
        videoWidth = videoFormat.width;
        videoHeight = videoFormat.height;
        if (!sizeChanged) return;

        // Ширина до 1280 и высота до 720 (или ширина до 1280 при неизвестной высоте).
        final boolean hdLowResLowBitrate =
                videoFormat.width <= 1280 &&
                        (videoFormat.height > 0 && videoFormat.height <= 720 ||
                                videoFormat.width > 0 && videoFormat.width <= 1280 &&
                                        videoFormat.height <= 0);
        // Известный размер меньше 3200x1600.
        final boolean screenHd = videoFormat.width < 3200 &&
                videoFormat.height < 1600 &&
                (videoFormat.width > 0 || videoFormat.height > 0);

        // Both flags above only feed this log entry and affect no buffering decision.
        DebugLog.log(new Object[]{
                videoWidth,
                videoHeight,
                hdLowResLowBitrate,
                screenHd
        });
    }

    /**
     * Сброс состояния при prepare/stop/release; при {@code resetAllocator}
     * очищается и аллокатор.
     */
    public final void reset(boolean resetAllocator) {
        // A zero target means any allocation meets the byte target until onTracksSelected sets a
        // new one. hasVideoTrack, currentBitrate and bufferedDurationUs are kept.
        botTargetBufferSize = 0;
        continuingLoad = false;
        videoWidth = -1;
        videoHeight = -1;
        allVideoWithinHd = false;
        hasVideoRenditionChoice = false;
        if (resetAllocator) {
            allocator.reset();
        }
    }

    // LoadControl

    @Override
    public final Allocator getAllocator(PlayerId playerId) {
        return allocator;
    }

    @Override
    public final boolean shouldContinueLoading(LoadControl.Parameters parameters) {
        long bufferedDurationUs = parameters.bufferedDurationUs;
        float playbackSpeed = parameters.playbackSpeed;
        // Both conditions are required, so a full byte budget with under 5 s buffered does not
        // stop loading.
        boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= botTargetBufferSize &&
                bufferedDurationUs >= 5_000_000; // цель по памяти засчитывается только при запасе не меньше 5 с
        // The floor depends on whether any video track is selected.
        long minBufferDurationUs = hasVideoTrack ? minVideoBufferUs : minAudioBufferUs;
        long maxBufferDurationUs = maxBufferUs;

        // True when all formats fit 1080p and the current video is near 1080p; in that case the 20
        // s cap below is skipped.
        boolean isOneTimeDrm = allVideoWithinHd && isSmallVideo(videoWidth, videoHeight);
        if (hasVideoTrack) {
            // Known-size video below 3200x1600 that is neither in the all-1080p case nor pinned to
            // one of several qualities gets its ceiling capped at 20 s, with the floor lowered to
            // match. For example, a 50 s maxBufferUs and a 25 s floor both become 20 s.
            if (videoWidth < 3200 && videoHeight < 1600 &&
                    (videoWidth > 0 || videoHeight > 0) &&
                    !isOneTimeDrm && !hasVideoRenditionChoice) {
                maxBufferDurationUs = Math.min(maxBufferUs, C.msToUs(20_000L));
                minBufferDurationUs = Math.min(minBufferDurationUs, maxBufferDurationUs);
            }
        }

        // Above normal speed the floor is scaled to media time, so a 10 s floor at 2x becomes 20
        // s, though never above the ceiling.
        if (playbackSpeed > 1) {
            minBufferDurationUs = Math.min(
                    Util.getMediaDurationForPlayoutDuration(minBufferDurationUs, playbackSpeed),
                    maxBufferDurationUs);
        }

        // Below the floor, loading continues unless the byte target is met. At or above the
        // ceiling, or once the byte target is met, loading stops; in between, the previous
        // decision stands. With a 15 s floor and a 20 s ceiling, loading that started at 14 s
        // continues through 18 s and stops at 20 s.
        if (bufferedDurationUs < minBufferDurationUs) {
            continuingLoad = !targetBufferSizeReached;
        } else if (bufferedDurationUs >= maxBufferDurationUs || targetBufferSizeReached) {
            continuingLoad = false;
        }

        // Stored for getBackBufferDurationUs and describe.
        this.bufferedDurationUs = bufferedDurationUs;
        loading = continuingLoad;
        return continuingLoad;
    }

    @Override
    public final boolean shouldStartPlayback(LoadControl.Parameters parameters) {
        // Buffered media time is converted to playout time, so at 2x a 3 s buffer counts as 1.5 s.
        long bufferedDurationUs =
                Util.getPlayoutDurationForMediaDuration(parameters.bufferedDurationUs, parameters.playbackSpeed);
        long minStartDurationUs = parameters.rebuffering ? minRebufferUs : minPlaybackStartUs;
        // Any one condition suffices, so reaching the byte target starts playback even with less
        // than the duration threshold buffered.
        return minStartDurationUs <= 0
                || bufferedDurationUs >= minStartDurationUs
                || allocator.getTotalBytesAllocated() >= botTargetBufferSize;
    }

    /**
     * Запоминает состав выбранных треков и задаёт аллокатору целевой размер буфера.
     */
    @Override
    public void onTracksSelected(LoadControl.Parameters parameters, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        DebugLog.log(new Object[0]);

        boolean hasVideo = false;
        for (TrackSelection trackSelection : trackSelections) {
            if (trackSelection != null && trackSelection.getTrackGroup().type == C.TRACK_TYPE_VIDEO) {
                hasVideo = true;
                break;
            }
        }
        this.hasVideoTrack = hasVideo;

        // Учитывается только первый выбранный видеотрек.
        boolean rendition = false;
        // Only the first video selection is inspected. One selected track from a group holding
        // more than one marks a pinned quality.
        for (TrackSelection trackSelection : trackSelections) {
            if (trackSelection != null && trackSelection.getTrackGroup().type == C.TRACK_TYPE_VIDEO) {
                boolean single = trackSelection.length() == 1;
                boolean multiQuality = trackSelection.getTrackGroup().length > 1;
                rendition = single && multiQuality;
                break;
            }
        }
        this.hasVideoRenditionChoice = rendition;

        boolean screenHd = false;
        outer:
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            for (int formatIndex = 0; formatIndex < group.length; formatIndex++) {
                Format format = group.getFormat(formatIndex);
                boolean format5g = format.width <= 0 && format.height <= 0 &&
                                           !MimeTypes.isVideo(format.sampleMimeType) &&
                                           MimeTypes.getVideoMediaMimeType(format.codecs) == null;
                if (format5g) {
                    continue;
                }
                if (format.width <= 0 || format.height <= 0 ||
                        Math.max(format.width, format.height) > 1920 ||
                        Math.min(format.width, format.height) > 1080) {
                    screenHd = false;
                    break outer;
                }
                // At least one near-1080p format is needed, so only 1280x720 formats leave this
                // false.
                screenHd |= isSmallVideo(format.width, format.height);
            }
        }
        allVideoWithinHd = screenHd;

        int targetBufferSize = fixedTargetBufferSize;
        // Each non-null selection adds its per-type size; video plus audio gives 131072000 +
        // 3538944 = 134610944 bytes.
        if (targetBufferSize == C.LENGTH_UNSET) {
            targetBufferSize = 0;
            for (int i = 0; i < trackSelections.length; i++) {
                TrackSelection selection = trackSelections[i];
                if (selection != null) {
                    targetBufferSize += getDefaultBufferSize(selection.getTrackGroup().type);
                }
            }
        }
        // The capped total is both stored and given to the allocator.
        botTargetBufferSize = Math.min(targetBufferSize, maxTargetBufferSize);
        allocator.setTargetBufferSize(botTargetBufferSize);
    }

    private static int getDefaultBufferSize(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_NONE:
                return 0;
            case C.TRACK_TYPE_DEFAULT:
                return MUXED_BUFFER_SIZE;
            case C.TRACK_TYPE_AUDIO:
                return AUDIO_BUFFER_SIZE;
            case C.TRACK_TYPE_VIDEO:
                return VIDEO_BUFFER_SIZE;
            case C.TRACK_TYPE_TEXT:
            case C.TRACK_TYPE_METADATA:
            case C.TRACK_TYPE_CAMERA_MOTION:
                return TEXT_BUFFER_SIZE;
            // Track types not listed here throw IllegalArgumentException, which propagates out of
            // onTracksSelected.
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final long getBackBufferDurationUs() {
        // With a positive fixed duration or the bitrate mode off, the fixed value is returned,
        // which is zero here.
        if (backBufferDurationUs > 0 || !backBufferFromBitrate) {
            return backBufferDurationUs;
        }
        int bitrate = currentBitrate;
        // Bitrates from 1 to 4,000,000 get the long base; -1 or higher rates get the short one.
        long baseUs = bitrate > 0 && bitrate <= 4_000_000
                ? LOW_BITRATE_BACK_BUFFER_US
                : HIGH_BITRATE_BACK_BUFFER_US;
        long bufferedUs = bufferedDurationUs;
        if (bufferedUs >= HIGH_BUFFER_THRESHOLD_US) return baseUs;
        // At or below 15 s, including -1 before the first load decision, the fixed zero applies.
        // Between the thresholds the base ramps linearly: at 3 Mbit/s with 32.5 s buffered, 30 s *
        // (32.5 - 15) / (50 - 15) gives 15 s.
        if (bufferedUs <= LOW_BUFFER_THRESHOLD_US) return backBufferDurationUs;
        return baseUs * (bufferedUs - LOW_BUFFER_THRESHOLD_US) /
                (HIGH_BUFFER_THRESHOLD_US - LOW_BUFFER_THRESHOLD_US);
    }

    /**
     * The back buffer is kept from the exact position rather than from the preceding keyframe.
     */
    @Override
    public final boolean retainBackBufferFromKeyframe() { return false; }

    /**
     * Prepare keeps the allocator's memory, while stop and release also reset it.
     */
    @Override public final void onPrepared() { DebugLog.log(new Object[0]); reset(false); }
    @Override public final void onReleased() { DebugLog.log(new Object[0]); reset(true); }
    @Override public final void onStopped() { DebugLog.log(new Object[0]); reset(true); }
}
