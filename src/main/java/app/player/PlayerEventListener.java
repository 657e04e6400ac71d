/*
 * Handles Media3 player events for the playback screen. Most callbacks only call the
 * Player.Listener defaults. Real work happens in onPlayerError, onPlayerStateChanged,
 * onTracksChanged, onMediaItemTransition and the int-reason onPositionDiscontinuity. onPlayerError
 * runs its recovery checks over the error and its cause chain in a fixed order; the first one that
 * applies either returns silently, posts a restart task through sessionHelper, or rebuilds the
 * player, and only an error that passes every check reaches the error dialog. Every handler reads
 * and writes state held elsewhere: the PlaybackController, the PlayerState reached through
 * AppGlobals, and the error presenter, whose flags and counters persist from one error to the
 * next.
 */
package app.player;

import watch.kino.R;
import app.logging.DebugLog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ExoTimeoutException;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import app.controls.ControlsController;
import app.util.AppUtils;
import app.util.PlaybackUtils;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import watch.kino.activity.PlayerActivity;
import watch.kino.model.MediaEntry;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.PlayerSettings;
import watch.kino.player.CaptionSettings;
import watch.kino.player.PlaybackLoadErrorPolicy;
import watch.kino.player.PreferredTrackSelector;
import watch.kino.player.PositionListener;
import watch.kino.player.PositionTracker;

/**
 * Holds no state of its own beyond the four references below. Every effect of an event is a write
 * to the controller, the shared PlayerState, the track selector or the activity.
 */
public final class PlayerEventListener implements Player.Listener {
    /**
     * Supplies pendingSeekUs, loadInProgress, advancing, the last seen Tracks and the
     * positionTracker. Several handlers here read and reset these fields.
     */
    public final PlaybackController playbackState;
    /**
     * Used for UI work: toasts, the loading indicator, progress saving, the error dialog and the
     * errorPresenter that owns the retry state.
     */
    public final PlayerActivity activity;
    /**
     * Gives access to playerState, which holds the player, the trackSelector, the stored resume
     * index and position, and the retry counters.
     */
    public final AppGlobals playerHolder;
    /**
     * Used for the lifecycle check, the application context and string resources.
     */
    public final PlayerActivity hostActivity;

    /**
     * The argument order differs from the field order: the second argument becomes hostActivity
     * and the fourth becomes activity.
     */
    public PlayerEventListener(PlaybackController playbackController, PlayerActivity hostActivity, AppGlobals playerHolder, PlayerActivity activity) {
        this.playbackState = playbackController;
        this.hostActivity = hostActivity;
        this.playerHolder = playerHolder;
        this.activity = activity;
    }

    /**
     * This and the other one-line overrides only delegate to the interface defaults, so those
     * events trigger no behaviour here.
     */
    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public final void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    /**
     * Runs on every item change and clears the per-item controller state, so the stuck-at-end
     * check and auto-advance start fresh for the new item.
     */
    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        PlaybackController playbackController = this.playbackState;
        // C.TIME_UNSET means no playlist duration is known yet, so onPlayerError falls back to
        // player.getDuration() until READY stores a new value.
        playbackController.pendingSeekUs = -9223372036854775807L;
        // Clearing loadInProgress and advancing allows a later stuck error or discontinuity to
        // start the next advance.
        playbackController.loadInProgress = false;
        playbackController.advancing = false;
        // Analytics timing restarts at the monotonic boot clock, which wall-clock changes do not
        // affect.
        this.playerHolder.playerState.analytics.reset(SystemClock.elapsedRealtime());
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        Player.Listener.super.onPlaybackStateChanged(state);
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    /**
     * Runs an ordered series of recovery checks, each of which can end the method. The order
     * matters, because later checks only see errors that earlier ones let through. The persistent
     * flags (seekPending, preparing, inPictureInPicture, finished) and counters (state,
     * retryCount) ensure each recovery is tried only a limited number of times before the dialog
     * is shown.
     */
    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        ExoPlaybackException error;
        // Other PlaybackException types are wrapped as TYPE_UNEXPECTED, so the type 0 and type 1
        // branches below never match them.
        if (playbackException instanceof ExoPlaybackException) {
            error = (ExoPlaybackException) playbackException;
        } else {
            error = ExoPlaybackException.createForUnexpected(new RuntimeException(playbackException));
        }
        // Logged before any filtering, so errors that are ignored below still show up in the log.
        DebugLog.logError(error.getLocalizedMessage());
        // Forbidden-stream errors are dropped while details are still loading or while a dialog is
        // already on screen, so no second dialog is opened on top of it.
        if (PlaybackLoadErrorPolicy.isForbiddenStreamError(error) && (this.playerHolder.playerState.detailsLoading || this.activity.dialogHolder.dialog != null)) {
            return;
        }
        if (error.getCause() instanceof ExoTimeoutException) {
            ExoTimeoutException exoTimeoutException = (ExoTimeoutException) error.getCause();
            // Timeouts while the player is being released (TIMEOUT_OPERATION_RELEASE) are ignored
            // entirely.
            if (exoTimeoutException.timeoutOperation == 1) {
                return;
            }
        }
        // Surface-detach timeouts (TIMEOUT_OPERATION_DETACH_SURFACE) are ignored unless the host
        // activity is at least RESUMED.
        if ((error.getCause() instanceof ExoTimeoutException) && ((ExoTimeoutException) error.getCause()).timeoutOperation == 3 && !this.hostActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        // A player stuck right at the end of an item is treated as having finished it.
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            // The match uses the simple class name and the message text rather than a type check,
            // so a change to either stops the match.
            if ("StuckPlayerException".equals(cause.getClass().getSimpleName()) && (cause.getMessage() != null && cause.getMessage().contains("without ending"))) {
                PlaybackController playbackController = this.playbackState;
                Player player = playbackController.globals.playerState.player;
                // The check is skipped for trailers, live items, transitions in progress, and when
                // an advance has already started.
                if (player != null && !playbackController.loadInProgress && !playbackController.activity.resumeHelper.hasTrailer() && !playbackController.isTransitioning() && !player.isCurrentMediaItemLive()) {
                    // Despite its name, pendingSeekUs holds the playlist duration in milliseconds,
                    // which onPlayerStateChanged stores when the player becomes READY.
                    long duration = playbackController.pendingSeekUs;
                    if (duration == -9223372036854775807L) {
                        duration = player.getDuration();
                    }
                    // Example: with a duration of 3,600,000 ms, a position of 3,599,200 ms is
                    // within the 1000 ms margin and counts as finished, while 3,598,000 ms does
                    // not. A duration of zero or C.TIME_UNSET never counts as finished.
                    if (duration > 0 && player.getContentPosition() >= duration - 1000) {
                        // The flag is set before playNextItem, so another stuck error arriving
                        // during the advance cannot start a second one. onMediaItemTransition
                        // clears it.
                        playbackController.loadInProgress = true;
                        DebugLog.logVerbose(Long.valueOf(player.getContentPosition()), Long.valueOf(duration));
                        playbackController.playNextItem(true);
                        return;
                    }
                }
                // Only the first StuckPlayerException in the chain is considered. If playback is
                // not near the end, the error goes on to the later checks.
                break;
            }
        }
        Player currentPlayer = this.playerHolder.playerState.player;
        // A zero position is not stored. Otherwise the player's index and position become the
        // resume point used by later restarts, and progress is saved only when the network is
        // connected.
        if (currentPlayer != null && currentPlayer.getContentPosition() != 0) {
            this.playerHolder.playerState.contentPosition = this.playerHolder.playerState.player.getContentPosition();
            this.playerHolder.playerState.windowIndex = this.playerHolder.playerState.player.getCurrentWindowIndex();
            if (AppUtils.isNetworkConnected(this.hostActivity.getApplicationContext())) {
                this.activity.saveProgress(true);
            }
        }
        // The message is computed once and reused for the final log line and the dialog.
        String errorMessage = this.activity.errorPresenter.getErrorMessage(error);
        // getSourceException throws unless the type is TYPE_SOURCE, so this type check guards the
        // loop below.
        if (error.type == 0) {
            for (Throwable sourceException = error.getSourceException(); sourceException != null; sourceException = sourceException.getCause()) {
                if (sourceException instanceof BehindLiveWindowException) {
                    // Rebuilds the player with the stored index reset to -1 and the position set
                    // to C.TIME_UNSET, so setupPlayer receives no resume point from the failed
                    // session.
                    this.playerHolder.playerState.currentIndex = -1;
                    this.playerHolder.playerState.lastPosition = -9223372036854775807L;
                    this.playbackState.setupPlayer();
                    return;
                }
            }
        }
        // Subtitles that fail to load are dropped and playback goes on without them.
        if (!this.playerHolder.playerState.seekPending) {
            PlayerState subtitleState = this.activity.errorPresenter.state;
            ExoPlayer exoPlayer = subtitleState.player;
            if (exoPlayer != null) {
                boolean subtitleFailed = false;
                // A renderer error counts as a subtitle failure when the failing renderer is a
                // text renderer (C.TRACK_TYPE_TEXT).
                if (error.type == 1) {
                    subtitleFailed = exoPlayer.getRendererType(error.rendererIndex) == 3;
                } else if (error.type == 0 && error.getCause() instanceof HttpDataSource.HttpDataSourceException && subtitleState.player.getCurrentManifest() instanceof HlsManifest) {
                    DataSpec dataSpec = ((HttpDataSource.HttpDataSourceException) error.getCause()).dataSpec;
                    String key = dataSpec.key;
                    // A null cache key falls back to the request URI, so the contains test always
                    // has a string to search.
                    if (key == null) {
                        key = dataSpec.uri.toString();
                    }
                    for (HlsMultivariantPlaylist.Rendition rendition : ((HlsManifest) subtitleState.player.getCurrentManifest()).multivariantPlaylist.subtitles) {
                        Uri url = rendition.url;
                        if (url != null && key.contains(url.toString())) {
                            subtitleFailed = true;
                            break;
                        }
                    }
                }
                if (subtitleFailed) {
                    PlaybackErrorHandler handler = this.activity.errorPresenter;
                    PlayerState state = handler.state;
                    state.seekPending = true;
                    DebugLog.logWarning(new Object[0]);
                    handler.disableTextRenderers();
                    // Both values are clamped, so the queued task never receives a negative
                    // position or index.
                    state.contentPosition = Math.max(0L, state.player.getContentPosition());
                    state.windowIndex = Math.max(0, state.player.getCurrentWindowIndex());
                    handler.activity.showToast(handler.owner, "Субтитры не загрузились, играем без них");
                    // The restart is queued through sessionHelper with task code 6 after the text
                    // renderers are disabled and the resume point is stored.
                    state.sessionHelper.post(new PlayerActivityTask(handler, 6));
                    return;
                }
            }
        }
        PlaybackErrorHandler playbackErrorHandler = this.activity.errorPresenter;
        // Only renderer errors are handled here, and only while inPictureInPicture is unset, which
        // the stuck-video path uses to mark the software-decoder step.
        if (error.type == 1 && !playbackErrorHandler.state.inPictureInPicture) {
            // A decoder failure means either errorCode 4003 (ERROR_CODE_DECODING_FAILED) or any
            // MediaCodecDecoderException in the cause chain. The loop stops at the first hit.
            boolean decoderError = error.errorCode == 4003;
            for (Throwable cause = error.getCause(); !decoderError && cause != null; cause = cause.getCause()) {
                decoderError = cause instanceof MediaCodecDecoderException;
            }
            if (decoderError) {
                Format format = error.rendererFormat;
                // Only video decoders are handed to the activity here. Audio and text decoder
                // errors continue to the checks below.
                if (format != null && MimeTypes.isVideo(format.sampleMimeType)) {
                    this.activity.onPlaybackError(error);
                    return;
                }
            }
        }
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            String message = cause.getMessage();
            if (message == null) {
                continue;
            }
            // Lowercasing with Locale.ROOT keeps the prefix match independent of the device
            // language.
            String lowerCase = message.toLowerCase(Locale.ROOT);
            if (lowerCase.startsWith("buffer too small") || (lowerCase.startsWith("invalid to call at released state") && lowerCase.contains("executing"))) {
                // Recovery is gated by the time check. When it returns false, the break leaves the
                // loop and the error goes on to the later checks.
                if (CaptionSettings.shouldRunSpeedTest(SystemClock.elapsedRealtime())) {
                    PlaybackErrorHandler handler = this.activity.errorPresenter;
                    PlayerState playerState = handler.state;
                    // Sets the same synchronous-codec flag that the stuck-player restart reads, so a
                    // later stuck error goes directly to the software decoder step.
                    playerState.preparing = true;
                    ExoPlayer exoPlayer = playerState.player;
                    if (exoPlayer != null) {
                        playerState.contentPosition = Math.max(0L, exoPlayer.getContentPosition());
                        playerState.windowIndex = Math.max(0, playerState.player.getCurrentWindowIndex());
                    }
                    // A fallback format is only tried when the failing format was not reported as
                    // FORMAT_HANDLED (4). Otherwise selectFallbackFormat is short-circuited away.
                    boolean fallbackSelected = error.rendererFormatSupport != 4 && handler.selectFallbackFormat(error);
                    boolean qualityLowered = false;
                    Format videoFormat;
                    // Without a fallback, video larger than 720p in either dimension is capped.
                    // For example, 1920x1080 is capped, 1280x720 is left alone, and portrait
                    // 1080x1920 is also capped because its height exceeds 720.
                    if (!fallbackSelected && playerState.player != null && playerState.trackSelector != null && (videoFormat = playerState.player.getVideoFormat()) != null && (videoFormat.width > 1280 || videoFormat.height > 720)) {
                        DefaultTrackSelector trackSelector = playerState.trackSelector;
                        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSize(1280, 720));
                        qualityLowered = true;
                    }
                    // The toast names whichever of the three outcomes applied: fallback track,
                    // quality cap, or a plain restart.
                    handler.activity.showToast(handler.owner, fallbackSelected ? "Ошибка декодера. Переключаем на поддерживаемый видеотрек…" : qualityLowered ? "Ошибка декодера. Снижаем качество до 720p и перезапускаем плеер…" : "Ошибка декодера. Перезапускаем плеер…");
                    // Task code 0 performs the restart after the flag, the resume point and any
                    // new selector limits have been set.
                    playerState.sessionHelper.post(new PlayerActivityTask(handler, 0));
                    return;
                }
                break;
            }
        }
        // This repeats the decoder test for any renderer type and any inPictureInPicture value,
        // again gated by the time check.
        boolean decoderFailure = error.errorCode == 4003;
        for (Throwable cause = error.getCause(); !decoderFailure && cause != null; cause = cause.getCause()) {
            decoderFailure = cause instanceof MediaCodecDecoderException;
        }
        if (decoderFailure && CaptionSettings.shouldRunSpeedTest(SystemClock.elapsedRealtime())) {
            this.activity.onPlaybackError(error);
            return;
        }
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            String message = cause.getMessage();
            // Only messages starting with the AudioTrack write or init failure prefixes match.
            // Null messages are skipped without ending the loop.
            if (message == null || (!message.startsWith("AudioTrack write failed") && !message.startsWith("AudioTrack init failed"))) {
                continue;
            }
            // This allows at most three audio restarts. For example, the counter goes from 0 to 1,
            // 1 to 2 and 2 to 3; at 3 the break sends the error on to the later checks.
            // onPlayerStateChanged resets it to 0 on READY.
            if (this.playerHolder.playerState.state < 3) {
                PlaybackErrorHandler handler = this.activity.errorPresenter;
                PlayerState playerState = handler.state;
                int attempt = playerState.state + 1;
                playerState.state = attempt;
                DebugLog.logWarning(Integer.valueOf(attempt), 3);
                ExoPlayer exoPlayer = playerState.player;
                if (exoPlayer != null) {
                    playerState.contentPosition = Math.max(0L, exoPlayer.getContentPosition());
                    playerState.windowIndex = Math.max(0, playerState.player.getCurrentWindowIndex());
                }
                handler.activity.showToast(handler.owner, "Ошибка аудиовыхода. Перезапускаем плеер…");
                // The restart with task code 4 is delayed by 700 ms rather than posted
                // immediately.
                playerState.sessionHelper.postDelayed(new PlayerActivityTask(handler, 4), 700L);
                return;
            }
            break;
        }
        // A stuck player with multichannel audio switches to a supported stereo track when there is one.
        PlayerState stereoState = this.activity.errorPresenter.state;
        // finished limits the stereo switch to one attempt. After it is set, a later stuck error
        // goes to the decoder restart below.
        if (!stereoState.finished && stereoState.player != null && stereoState.trackSelector != null) {
            for (Throwable cause = error; cause != null; cause = cause.getCause()) {
                if ("StuckPlayerException".equals(cause.getClass().getSimpleName())) {
                    Format audioFormat = stereoState.player.getAudioFormat();
                    // Applies only when the current audio has more than two channels.
                    if (audioFormat != null && audioFormat.channelCount > 2) {
                        MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = stereoState.trackSelector.getCurrentMappedTrackInfo();
                        // Without mapped track info no stereo track can be found, so the error
                        // goes on to the decoder step.
                        if (currentMappedTrackInfo == null) {
                            break;
                        }
                        for (int rendererIndex = 0; rendererIndex < currentMappedTrackInfo.getRendererCount(); rendererIndex++) {
                            // Only audio renderers (C.TRACK_TYPE_AUDIO) are searched. The first
                            // track with one or two channels that reports C.FORMAT_HANDLED
                            // triggers the switch; Format.NO_VALUE (-1) channel counts fail the
                            // range test.
                            if (currentMappedTrackInfo.getRendererType(rendererIndex) == 1) {
                                TrackGroupArray trackGroups = currentMappedTrackInfo.getTrackGroups(rendererIndex);
                                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                                    for (int trackIndex = 0; trackIndex < trackGroups.get(groupIndex).length; trackIndex++) {
                                        int channelCount = trackGroups.get(groupIndex).getFormat(trackIndex).channelCount;
                                        if (channelCount >= 1 && channelCount <= 2 && currentMappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex) == androidx.media3.common.C.FORMAT_HANDLED) {
                                            PlaybackErrorHandler handler = this.activity.errorPresenter;
                                            PlayerState playerState = handler.state;
                                            playerState.finished = true;
                                            DebugLog.logWarning(new Object[0]);
                                            playerState.contentPosition = Math.max(0L, playerState.player.getContentPosition());
                                            playerState.windowIndex = Math.max(0, playerState.player.getCurrentWindowIndex());
                                            handler.activity.showToast(handler.owner, "Воспроизведение зависло. Переключаем на стереозвук…");
                                            // Task code 3 performs the switch, using the resume
                                            // point stored just above.
                                            playerState.sessionHelper.post(new PlayerActivityTask(handler, 3));
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Only the first StuckPlayerException is examined, whether or not a stereo
                    // track was found.
                    break;
                }
            }
        }
        // A stuck video player first restarts with a synchronous codec, then with a software decoder.
        PlayerState decoderState = this.activity.errorPresenter.state;
        ExoPlayer decoderPlayer = decoderState.player;
        // Audio-only playback has no video format and skips both decoder restarts.
        if (decoderPlayer != null && decoderPlayer.getVideoFormat() != null) {
            for (Throwable cause = error; cause != null; cause = cause.getCause()) {
                if ("StuckPlayerException".equals(cause.getClass().getSimpleName())) {
                    // When both restart steps have been used, the break passes the error on to the
                    // parser retry and the dialog.
                    if (decoderState.preparing && decoderState.inPictureInPicture) {
                        break;
                    }
                    PlaybackErrorHandler handler = this.activity.errorPresenter;
                    PlayerState playerState = handler.state;
                    if (playerState.player != null) {
                        boolean software = playerState.preparing;
                        // The first stuck error sets preparing and restarts with a synchronous
                        // codec. The second sets inPictureInPicture and restarts with the software
                        // decoder; setupPlayer reads both flags.
                        if (!software || !playerState.inPictureInPicture) {
                            if (!software) {
                                playerState.preparing = true;
                            } else {
                                playerState.inPictureInPicture = true;
                            }
                            DebugLog.logWarning(!software ? "synchronous codec" : "software video decoder");
                            playerState.contentPosition = Math.max(0L, playerState.player.getContentPosition());
                            playerState.windowIndex = Math.max(0, playerState.player.getCurrentWindowIndex());
                            handler.activity.showToast(handler.owner, !software ? "Воспроизведение зависло. Перезапускаем плеер…" : "Воспроизведение зависло. Пробуем программный видеодекодер…");
                            // Task code 2 performs the restart. Each call advances exactly one
                            // step, because only one of the two flags is set per error.
                            playerState.sessionHelper.post(new PlayerActivityTask(handler, 2));
                        }
                    }
                    // Returns after the first StuckPlayerException even if no task was posted
                    // because the player was null.
                    return;
                }
            }
        }
        if (error.type == 0) {
            for (Throwable sourceException = error.getSourceException(); sourceException != null; sourceException = sourceException.getCause()) {
                if (sourceException instanceof ParserException) {
                    PlaybackErrorHandler handler = this.activity.errorPresenter;
                    Player player = handler.state.player;
                    long contentPosition = player != null ? player.getContentPosition() : 0L;
                    // Despite its name, lastErrorTime stores the content position of the previous
                    // parser error, not a time. C.TIME_UNSET marks that there has been none yet.
                    long lastErrorTime = handler.lastErrorTime;
                    // Retries are counted again once the error happens somewhere else.
                    if (lastErrorTime == -9223372036854775807L || Math.abs(contentPosition - lastErrorTime) > 15000) {
                        handler.retryCount = 0;
                    }
                    handler.lastErrorTime = contentPosition;
                    // This allows two retries per location. Example: errors at 600,000 ms are
                    // retried twice; a third error at 605,000 ms is within 15,000 ms and goes to
                    // the dialog, while an error at 700,000 ms resets the count and is retried
                    // again.
                    if (handler.retryCount < 2) {
                        PlaybackErrorHandler retryHandler = this.activity.errorPresenter;
                        int retry = retryHandler.retryCount + 1;
                        retryHandler.retryCount = retry;
                        DebugLog.logWarning(Integer.valueOf(retry), 2);
                        PlayerState playerState = retryHandler.state;
                        Player retryPlayer = playerState.player;
                        if (retryPlayer != null) {
                            playerState.contentPosition = Math.max(0L, retryPlayer.getContentPosition());
                            playerState.windowIndex = Math.max(0, playerState.player.getCurrentWindowIndex());
                        }
                        // Task code 5 runs after a 500 ms delay.
                        playerState.sessionHelper.postDelayed(new PlayerActivityTask(retryHandler, 5), 500L);
                        return;
                    }
                    break;
                }
            }
        }
        DebugLog.logError(errorMessage);
        // When the manifest is null, the rendition matching below is skipped.
        HlsManifest hlsManifest = (HlsManifest) this.playerHolder.playerState.player.getCurrentManifest();
        int audioTrackIndex = 0;
        boolean textFailed = false;
        boolean audioFailed = false;
        // Only HTTP status failures that are the direct cause are matched, and only by cache key.
        // A null key skips all rendition checks.
        if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
            String key = ((HttpDataSource.InvalidResponseCodeException) error.getCause()).dataSpec.key;
            if (hlsManifest != null && key != null) {
                for (HlsMultivariantPlaylist.Rendition rendition : hlsManifest.multivariantPlaylist.audios) {
                    Uri uri = rendition.url;
                    // An audio rendition whose label contains "AC3" gets its own toast, and its
                    // failure is handled without the track-index choice below.
                    if (uri != null && !TextUtils.isEmpty(uri.toString()) && !TextUtils.isEmpty(key) && key.contains(rendition.url.toString()) && !TextUtils.isEmpty(rendition.format.label) && rendition.format.label.contains("AC3")) {
                        this.activity.showToast(this.hostActivity, this.hostActivity.getString(R.string.error_ac3_failed));
                        audioFailed = true;
                    }
                }
                if (!audioFailed) {
                    int position = 0;
                    for (HlsMultivariantPlaylist.Rendition rendition : hlsManifest.multivariantPlaylist.audios) {
                        Uri uri = rendition.url;
                        if (uri != null && !TextUtils.isEmpty(uri.toString()) && !TextUtils.isEmpty(key) && key.contains(rendition.url.toString())) {
                            // Falls back to the second audio track, or to the first when the second one failed.
                            audioTrackIndex = position != 1 ? 1 : 0;
                            this.activity.showToast(this.hostActivity, this.hostActivity.getString(R.string.error_audio_failed));
                            audioFailed = true;
                        }
                        position++;
                    }
                }
                // Subtitle matches are checked independently of audio, so both audioFailed and
                // textFailed can be set.
                for (HlsMultivariantPlaylist.Rendition rendition : hlsManifest.multivariantPlaylist.subtitles) {
                    Uri uri = rendition.url;
                    if (uri != null && !TextUtils.isEmpty(uri.toString()) && !TextUtils.isEmpty(key) && key.contains(rendition.url.toString())) {
                        this.activity.showToast(this.hostActivity, this.hostActivity.getString(R.string.error_subtitles_failed));
                        textFailed = true;
                    }
                }
            }
        }
        if (error.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
            MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) error.getCause();
            // A null codecInfo for audio/ac3 means no decoder was found at all. The audio override
            // then keeps track index 0.
            if (decoderInitializationException.codecInfo == null && decoderInitializationException.mimeType.equals("audio/ac3")) {
                this.activity.showToast(this.hostActivity, this.hostActivity.getString(R.string.error_no_ac3_decoder));
                audioFailed = true;
            }
        }
        PlayerState playerState = this.playerHolder.playerState;
        boolean trackChanged = false;
        if ((audioFailed || textFailed) && playerState.trackSelector.getCurrentMappedTrackInfo() != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = playerState.trackSelector.getCurrentMappedTrackInfo();
            // The loop breaks at the first audio or text renderer that matches a set flag, so at
            // most one renderer is changed even when both flags are set.
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                if (audioFailed && playerState.player.getRendererType(rendererIndex) == 1) {
                    DefaultTrackSelector.Parameters.Builder builder = playerState.trackSelector.buildUponParameters();
                    builder.setRendererDisabled(rendererIndex, false);
                    // Overrides the selection to group 0 and the chosen track index, and
                    // re-enables the renderer in case it was disabled.
                    builder.setSelectionOverride(rendererIndex, trackGroups, new DefaultTrackSelector.SelectionOverride(0, audioTrackIndex));
                    playerState.trackSelector.setParameters(builder);
                    trackChanged = true;
                    break;
                }
                if (textFailed && playerState.player.getRendererType(rendererIndex) == 3) {
                    DefaultTrackSelector.Parameters.Builder builder = playerState.trackSelector.buildUponParameters();
                    // The text renderer is only re-enabled, with no override.
                    builder.setRendererDisabled(rendererIndex, false);
                    playerState.trackSelector.setParameters(builder);
                    trackChanged = true;
                    break;
                }
            }
        }
        if (!this.activity.resumeHelper.hasTrailer()) {
            // Stored per-movie audio and caption choices are cleared, except for trailers. The selector's in-memory choices below are always cleared, so the
            // remembered tracks are not reapplied.
            SharedPreferences movieTracksPrefs = CaptionSettings.getMovieTracksPrefs(this.hostActivity, playerState.mediaSessionHelper.showState.getSelectedItem().getId());
            if (movieTracksPrefs != null) {
                // The entries are overwritten with empty strings rather than removed.
                movieTracksPrefs.edit().putString("audio", "").putString("cc", "").apply();
            }
        }
        PreferredTrackSelector trackSelector = playerState.trackSelector;
        trackSelector.preferredAudioLabel = "";
        trackSelector.preferredTextLanguage = "";
        trackSelector.fallbackAudioRecorded = false;
        trackSelector.subtitleIdLocked = false;
        // A changed selection rebuilds the player instead of showing the dialog.
        if (trackChanged) {
            this.playbackState.setupPlayer();
            return;
        }
        AppGlobals appGlobals = this.playerHolder;
        // Both values are clamped, so the stored resume point is never negative.
        appGlobals.playerState.currentIndex = Math.max(0, appGlobals.playerState.player.getCurrentWindowIndex());
        AppGlobals appGlobals2 = this.playerHolder;
        appGlobals2.playerState.lastPosition = Math.max(0L, appGlobals2.playerState.player.getContentPosition());
        this.activity.resetRetryButton();
        ControlsController.animateFade(this.activity.uiBinding.views.contentView, true);
        // The dialog receives the message computed before the recovery checks ran.
        this.activity.dialogHolder.showPlaybackError(error, errorMessage);
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    /**
     * Reacts to buffering (STATE_BUFFERING, 2), ready (3) and ended (4). Each if block below runs
     * independently, so one call can pass through more than one of them.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {
        PlayerState playerState = this.playerHolder.playerState;
        ControlsController controlsController = this.activity.uiBinding;
        // Buffering shows the loading indicator. Any other state, including IDLE and ENDED, hides
        // it, keeps the screen on (FLAG_KEEP_SCREEN_ON, 128), refreshes the overlay and saves
        // progress.
        if (state == 2) {
            playerState.player.getBufferedPosition();
            playerState.player.getBufferedPercentage();
            DebugLog.logVerbose(new Object[0]);
            this.activity.setLoadingVisible(true);
        } else {
            DebugLog.logVerbose(new Object[0]);
            controlsController.activity.getWindow().addFlags(128);
            this.activity.setLoadingVisible(false);
            this.activity.overlayController.refresh();
            this.activity.saveProgress(false);
            controlsController.updateRemainingTime();
        }
        // This runs after the else branch, so when READY arrives with playback paused, the
        // keep-screen-on flag is added and then cleared in the same call, and progress is saved
        // twice before history is recorded.
        if (!playWhenReady && state == 3) {
            DebugLog.logVerbose(new Object[0]);
            controlsController.activity.getWindow().clearFlags(128);
            this.activity.saveProgress(false);
            this.activity.recordHistory();
        }
        if (state == 4) {
            long contentPosition = playerState.player.getContentPosition();
            long duration = playerState.player.getDuration();
            DebugLog.logVerbose(Long.valueOf(contentPosition), Long.valueOf(duration));
            String str = "error";
            // Example: with a duration of 5,400,000 ms, a position of 5,400,000 ms finishes as
            // "playback_completion" and removes the item from Watch Next, while 5,399,000 ms
            // finishes as "error". A C.TIME_UNSET duration is negative and always gives "error".
            if (duration > 0 && contentPosition >= duration) {
                ControlsController.animateFade(controlsController.views.contentView, true);
                this.activity.removeFromWatchNext();
                str = "playback_completion";
            }
            DebugLog.logVerbose(str);
            this.activity.finishWithResult(str);
        }
        if (state == 3) {
            DebugLog.logVerbose(new Object[0]);
            // Resetting the audio restart counter on each READY gives a later AudioTrack failure a
            // fresh three attempts.
            playerState.state = 0;
            HlsManifest hlsManifest = (HlsManifest) this.playerHolder.playerState.player.getCurrentManifest();
            long duration2 = this.playerHolder.playerState.player.getDuration();
            PlaybackController playbackController = this.playbackState;
            if (duration2 > 0) {
                playbackController.getClass();
            }
            if (hlsManifest != null) {
                DebugLog.logVerbose();
                HlsMediaPlaylist hlsMediaPlaylist = hlsManifest.mediaPlaylist;
                if (hlsMediaPlaylist != null) {
                    long durationUs = hlsMediaPlaylist.durationUs;
                    // Converts the playlist duration from microseconds to milliseconds for the
                    // stuck-at-end check. For example, 5,400,000,000 µs becomes 5,400,000 ms.
                    if (durationUs != -9223372036854775807L) {
                        playbackController.pendingSeekUs = Util.usToMs(durationUs);
                    }
                }
            }
            // Removing before posting leaves a single pending run, 500 ms after the latest READY.
            playerState.sessionHelper.removeCallbacks(playerState.resultFuture);
            playerState.sessionHelper.postDelayed(playerState.resultFuture, 500L);
        }
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public final void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    /**
     * Runs on every track change to reset the retry button and rebuild the track menu. The
     * unsupported-track toasts and the subtitle log only run when a new Tracks object arrives.
     */
    @Override
    public final void onTracksChanged(Tracks tracks) {
        this.activity.resetRetryButton();
        this.activity.prepareTrackMenu();
        // This is a reference comparison, so the stored object, updated at the end of the block,
        // stops repeat processing of the same instance.
        if (tracks != this.playbackState.tracks) {
            MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = this.playerHolder.playerState.trackSelector.getCurrentMappedTrackInfo();
            if (currentMappedTrackInfo != null) {
                // RENDERER_SUPPORT_UNSUPPORTED_TRACKS (1) means video (type 2) or audio (type 1)
                // tracks exist but none can be played. This triggers the matching toast.
                if (currentMappedTrackInfo.getTypeSupport(2) == 1) {
                    PlayerActivity playerActivity = this.activity;
                    playerActivity.showToast(this.hostActivity, playerActivity.getString(R.string.error_video_unsupported));
                }
                if (currentMappedTrackInfo.getTypeSupport(1) == 1) {
                    PlayerActivity playerActivity2 = this.activity;
                    playerActivity2.showToast(this.hostActivity, playerActivity2.getString(R.string.error_audio_unsupported));
                }
            }
            Iterator it = tracks.getGroups().iterator();
            while (it.hasNext()) {
                Tracks.Group group = (Tracks.Group) it.next();
                // Only selected tracks of selected text groups (C.TRACK_TYPE_TEXT) are logged.
                if (group.getType() == 3 && group.isSelected()) {
                    for (int i = 0; i < group.length; i++) {
                        if (group.isTrackSelected(i)) {
                            Format trackFormat = group.getTrackFormat(i);
                            DebugLog.logVerbose(trackFormat.id, trackFormat.language, Integer.valueOf(trackFormat.selectionFlags));
                        }
                    }
                }
            }
            this.playbackState.tracks = tracks;
        }
        // Notices are suppressed for trailers, during recovery and during item transitions.
        boolean showNotices = !this.activity.resumeHelper.hasTrailer() && !this.playbackState.isRecovering() && !this.playbackState.isTransitioning();
        PreferredTrackSelector trackSelector = this.playerHolder.playerState.trackSelector;
        String str = trackSelector.fallbackAudioLanguage;
        // This is read-and-clear, so each pending notice is consumed even when suppressed and
        // shown at most once.
        trackSelector.fallbackAudioLanguage = null;
        if (str != null && showNotices) {
            PlayerActivity playerActivity3 = this.activity;
            playerActivity3.showToast(this.hostActivity, this.hostActivity.getString(R.string.player_track_notice, str));
        }
        PreferredTrackSelector trackSelector2 = this.playerHolder.playerState.trackSelector;
        String str2 = trackSelector2.selectedSubtitleId;
        // The subtitle notice follows the same read-and-clear rule as the audio notice.
        trackSelector2.selectedSubtitleId = null;
        if (str2 != null && showNotices) {
            PlayerActivity playerActivity4 = this.activity;
            playerActivity4.showToast(this.hostActivity, this.hostActivity.getString(R.string.player_subtitle_notice, str2));
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public final void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public final void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    /**
     * Reason 1 (DISCONTINUITY_REASON_SEEK) records the seek position and resets the position
     * tracker. Every reason then checks for a queue item change.
     */
    @Override
    public final void onPositionDiscontinuity(int reason) {
        DebugLog.logVerbose(Integer.valueOf(reason));
        PlaybackController playbackController = this.playbackState;
        PlayerState playerState = this.playerHolder.playerState;
        if (reason == 1) {
            ExoPlayer exoPlayer = playerState.player;
            if (exoPlayer != null) {
                playerState.lastSeekTime = 0L;
                playbackController.lastSeekPosition = exoPlayer.getCurrentPosition();
            }
            PositionTracker positionTracker = playbackController.positionTracker;
            if (positionTracker != null) {
                positionTracker.reset();
                Reference<?> reference = positionTracker.listenerRef;
                // The listener is reached through a Reference, so a cleared reference simply skips
                // the reset callback.
                PositionListener listener = reference != null ? (PositionListener) reference.get() : null;
                if (listener != null) {
                    listener.onPositionReset();
                }
            }
        }
        if (playerState.player != null) {
            int currentWindowIndex = playerState.player.getCurrentWindowIndex();
            // playerState.windowIndex is the same field that onPlayerError stores as the resume
            // index, so recovery and queue tracking share it.
            if (currentWindowIndex != playerState.windowIndex) {
                DebugLog.logVerbose(Integer.valueOf(currentWindowIndex));
                PlayerSettings settings = playerState.mediaSessionHelper.showState.getSettings();
                PlaybackQueue network = settings != null ? settings.getNetwork() : null;
                // If the queue is missing or shorter than the index, windowIndex is not
                // updated, so the same change is seen again on the next discontinuity.
                if (network != null && network.getEntries() != null && currentWindowIndex >= 0 && currentWindowIndex < network.getEntries().size()) {
                    String displayTitle = ((MediaEntry) network.getEntries().get(currentWindowIndex)).getDisplayTitle();
                    ControlsController controlsController = this.activity.uiBinding;
                    controlsController.views.titleText.setText(displayTitle);
                    // The previous entry is passed to toggleWatched only when windowIndex holds a
                    // valid queue position.
                    if (playerState.windowIndex != -1 && playerState.windowIndex < network.getEntries().size()) {
                        MediaEntry previousEntry = (MediaEntry) network.getEntries().get(playerState.windowIndex);
                        PlaybackUtils.toggleWatched(network.getId(), previousEntry, playerState.mediaSessionHelper.showState);
                    }
                    // Without shuffle, playback pauses once the queue moves on to the next item.
                    if (currentWindowIndex > playerState.windowIndex && playerState.windowIndex != -1 && !network.getShuffled() && (reason == 0 || playbackController.advancing)) {
                        playerState.player.setPlayWhenReady(false);
                        ControlsController.animateFade(controlsController.views.contentView, true);
                        controlsController.views.playerView.showController();
                        this.activity.showToast(this.hostActivity, this.hostActivity.getString(R.string.player_queue_next));
                    }
                    // Updated only inside the valid-queue branch, so the next discontinuity
                    // compares against this index.
                    playerState.windowIndex = currentWindowIndex;
                }
            }
        }
    }
}
