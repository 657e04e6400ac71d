/*
 * Turns ExoPlayer failures into text for the user and adjusts track selection to recover from
 * them. getErrorMessage walks the error's type and cause chain to pick the most specific message.
 * disableTextRenderers turns off text renderers and mirrors the resulting parameters into the
 * owner's player state. selectFallbackFormat points the failed video renderer at the best
 * remaining supported track. Both track methods use the trackSelector in the shared PlayerState
 * and do nothing when it or its mapped track info is missing.
 */
package app.player;

import watch.kino.R;
import android.content.Context;
import android.text.TextUtils;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import java.util.Objects;

import app.util.AppUtils;
import watch.kino.activity.PlayerActivity;
import watch.kino.player.CaptionSettings;

public final class PlaybackErrorHandler {
    public final PlayerActivity activity;
    public final PlayerState state;
    public final PlayerActivity owner;
    public int retryCount = 0;
    public long lastErrorTime = -9223372036854775807L;

    public PlaybackErrorHandler(PlayerActivity activity, PlayerState sessionHolder, PlayerActivity owner) {
        this.activity = activity;
        this.state = sessionHolder;
        this.owner = owner;
    }

    /**
     * Renderer types are read from state.player, so the player must be non-null whenever mapped
     * track info exists.
     */
    public final void disableTextRenderers() {
        MappingTrackSelector.MappedTrackInfo trackInfo;
        PlayerState sessionHolder_ = this.state;

        if (sessionHolder_.trackSelector == null) {
            trackInfo = null;
        } else {
            trackInfo = this.state.trackSelector.getCurrentMappedTrackInfo();
        }

        if (trackInfo != null) {
            DefaultTrackSelector.Parameters.Builder builder = this.state.trackSelector.buildUponParameters();
            for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                // Renderer type 3 is text.
                if (this.state.player.getRendererType(i) == 3) {
                    builder.setRendererDisabled(i, true);
                }
            }

            this.state.trackSelector.setParameters(builder);

            // The applied parameters are read back through the owner's controller, so the
            // trackParameters stored there reflect what its selector now holds.
            PlayerState ss = this.owner.playbackController.globals.playerState;

            if (ss.trackSelector != null) {
                ss.trackParameters = ss.trackSelector.getParameters();
            }
        }
    }

    /**
     * No network connection returns a fixed string before the error is examined, and a null error
     * gives the generic playback message.
     */
    public final String getErrorMessage(ExoPlaybackException error) {
        Context context = this.activity;

        if (!AppUtils.isNetworkConnected(context.getApplicationContext())) {
            return context.getString(R.string.error_querying_decoders);
        }
        if (error == null) {
            return context.getString(R.string.error_playback);
        }
        String message;
        Throwable cause;
        // Types 0, 1 and 2 are ExoPlaybackException's source, renderer and unexpected types. Any
        // other type goes straight to the fallback at the end.
        int type = error.type;
        if (type == 1) {
            Throwable exception = error.getRendererException();
            if (exception instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderError = (MediaCodecRenderer.DecoderInitializationException) exception;
                // Without codecInfo, no decoder was chosen: a failed decoder query gets its own
                // message, and otherwise the message names the MIME type and says whether a secure
                // decoder was required. With codecInfo, the decoder's diagnostic info is shown.
                if (decoderError.codecInfo == null) {
                    if (decoderError.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        return context.getString(R.string.error_instantiating_decoder);
                    }
                    return decoderError.secureDecoderRequired ? context.getString(R.string.error_no_secure_decoder, new Object[]{decoderError.mimeType}) : context.getString(R.string.error_no_decoder, new Object[]{decoderError.mimeType});
                }
                return context.getString(R.string.error_decoder_init, new Object[]{decoderError.diagnosticInfo});
            } else if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
                return exception.getMessage();
            }
        } else if (type == 0) {
            Throwable source = error.getSourceException();
            if (source != null) {
                // Walks the cause chain starting at the source exception. HTTP status errors,
                // other HTTP errors, unrecognised formats and behind-live-window errors each map
                // to a fixed message. Otherwise the first non-empty message in the chain wins,
                // checked on each throwable before moving to its cause.
                Throwable t = source;
                while (true) {
                    if (t == null) {
                        break;
                    }

                    // Checked before HttpDataSourceException because it is a subclass of it;
                    // reversing the order would hide the status code.
                    if (t instanceof HttpDataSource.InvalidResponseCodeException) {
                        return "Ошибка источника (HTTP " + ((HttpDataSource.InvalidResponseCodeException) t).responseCode + ")";
                    }

                    if (t instanceof HttpDataSource.HttpDataSourceException) {
                        return "Ошибка соединения с сервером видео";
                    }

                    if (t instanceof UnrecognizedInputFormatException) {
                        return context.getString(R.string.error_video_unsupported);
                    }

                    if (!(t instanceof BehindLiveWindowException)) {
                        if (!TextUtils.isEmpty(t.getMessage())) {
                            return t.getMessage();
                        }

                        t = t.getCause();

                    } else {
                        return "Трансляция устарела";
                    }
                }

                if (!TextUtils.isEmpty(source.getMessage())) return source.getMessage();
            }
        } else if (type == 2) {
            Throwable unexpected = error.getUnexpectedException();
            if (unexpected != null && !TextUtils.isEmpty(unexpected.getMessage())) {
                return unexpected.getMessage();
            }
        }

        // The fallback is the error's own message, or the generic one, followed by each cause on
        // its own line as its simple class name plus message. A cause is skipped when its text
        // already appears, so repeated causes show once; for example, message X with cause
        // SocketTimeoutException "timed out" yields X, a newline, then "SocketTimeoutException:
        // timed out".
        if (!TextUtils.isEmpty(error.getMessage())) {
            message = error.getMessage();
        } else {
            message = context.getString(R.string.error_playback);
        }
        StringBuilder sb = new StringBuilder(message);
        cause = error.getCause();
        while (cause != null) {
            String className = cause.getClass().getSimpleName();
            if (!TextUtils.isEmpty(cause.getMessage())) {
                className = className + ": " + cause.getMessage();
            }
            if (sb.indexOf(className) < 0) {
                sb.append("\n").append(className);
            }

            cause = cause.getCause();
        }

        return sb.toString();
    }

    /**
     * Returns true only after an override was applied to the failed renderer. It returns false for
     * a missing selector or failed format, a non-video format, no mapped info, a renderer index
     * out of range, or no usable alternative.
     */
    public final boolean selectFallbackFormat(ExoPlaybackException error) {
        Format bestFormat;
        int bestGroupIdx;
        int bestTrackIdx;
        PlayerState state = this.state;
        if (state.trackSelector != null && error.rendererFormat != null) {
            if (MimeTypes.isVideo(error.rendererFormat.sampleMimeType)) {
                MappingTrackSelector.MappedTrackInfo trackInfo = state.trackSelector.getCurrentMappedTrackInfo();
                if (trackInfo != null) {
                    int rendererIndex = error.rendererIndex;
                    if (rendererIndex >= 0) {
                        if (rendererIndex < trackInfo.getRendererCount()) {
                            // Only video renderers (type 2) are handled.
                            if (trackInfo.getRendererType(error.rendererIndex) != 2) return false;

                            TrackGroupArray trackGroups = trackInfo.getTrackGroups(error.rendererIndex);

                            bestFormat = null;
                            bestGroupIdx = -1;
                            bestTrackIdx = -1;

                            // Each group's formats and support levels are copied into parallel
                            // arrays indexed by track.
                            for (int i = 0; i < trackGroups.length; i++) {
                                TrackGroup group = trackGroups.get(i);
                                Format[] formats = new Format[group.length];
                                int[] supports = new int[group.length];

                                int j = 0;

                                while (true) {
                                    if (j >= group.length) {
                                        break;
                                    }
                                    formats[j] = group.getFormat(j);
                                    supports[j] = trackInfo.getTrackSupport(error.rendererIndex, i, j);
                                    ++j;
                                }

                                // Index of the best candidate track in this group, or -1 while
                                // none qualifies.
                                int level = -1;

                                for (int k = 0; k < formats.length; ++k) {
                                    // 4 means the format is fully supported.
                                    if (supports[k] == 4) {
                                        Format format = formats[k];
                                        if (error.rendererFormat != null) {
                                            // A format exactly equal to the failed one is never
                                            // chosen again.
                                            if (format.equals(error.rendererFormat)) {
                                                continue;
                                            }

                                            // Skip formats that match the one that failed.
                                            if (
                                                 ( 
                                                   (format.id != null && format.id.equals(error.rendererFormat.id))
                                                    &&
                                                   Objects.equals(format.sampleMimeType, error.rendererFormat.sampleMimeType)
                                                 )   
                                                   ||      
                                                 (  format.id == null 
                                                   && error.rendererFormat.id == null 
                                                   && format.width == error.rendererFormat.width 
                                                   && format.height == error.rendererFormat.height 
                                                   && Objects.equals(format.sampleMimeType, error.rendererFormat.sampleMimeType) 
                                                   && Objects.equals(format.codecs, error.rendererFormat.codecs)
                                                 )
                                               ) 
                                            {
                                                continue;
                                            }
                                        }

                                        // Among fully supported tracks that do not match the
                                        // failed one, the first candidate starts the comparison
                                        // and is replaced only by a track
                                        // CaptionSettings.isHigherResolution ranks above it.
                                        if (level == -1 || CaptionSettings.isHigherResolution(formats[k], formats[level])) {
                                            level = k;
                                        }
                                    }
                                }

                                // Group winners are compared the same way, and a later group
                                // replaces the best only if it ranks higher. Example: group 0
                                // holds the failed 1080p track at index 0 and a 720p track at
                                // index 1, and group 1 holds a 480p track. If 720p ranks above
                                // 480p, the override becomes group 0, track 1.
                                if (level != -1 && (bestFormat == null || CaptionSettings.isHigherResolution(formats[level], bestFormat))) {
                                    bestFormat = formats[level];
                                    bestGroupIdx = i;
                                    bestTrackIdx = level;
                                }
                            }

                            if (bestGroupIdx == -1) return false;

                            // Existing overrides on this renderer are cleared first, so only the
                            // new single-track selection applies.
                            state.trackSelector.setParameters(state.trackSelector.buildUponParameters().clearSelectionOverrides(error.rendererIndex).setSelectionOverride(error.rendererIndex, trackGroups, new DefaultTrackSelector.SelectionOverride(bestGroupIdx, bestTrackIdx)));

                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
