/*
 * Fetches an HLS master playlist to find a frame rate and hands the result back for the controller
 * to apply. A kind 0 task downloads the playlist through the upstream data source, stores the
 * bytes for the media source and the cache lookup, parses them and posts a kind 1 task to the UI
 * thread. The kind 1 task calls applyFrameRate only if the request is still current. Both kinds
 * share the cancel signal and request id, which is how a stale or cancelled load is dropped.
 */
package app.player;

import app.logging.DebugLog;
import android.app.Activity;
import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import app.util.CacheLookup;
import executor.CancellableTask;
import watch.kino.player.CachedResource;

public final class PlaylistLoadTask implements Runnable {
    public final PlaybackController owner;
    public final CancellableTask cancelSignal;
    public final int requestId;
    public final Float defaultFrameRate;
    public final boolean enabled;
    /**
     * Kind 0 holds the playlist Uri here. Kind 1 holds the second frame rate, which the posting
     * code fills with the original default rate.
     */
    public final Comparable value;
    public final int kind;
    
    public PlaylistLoadTask(PlaybackController owner, Uri value, CancellableTask cancelSignal, int requestId, Float defaultFrameRate, boolean enabled) {
        kind = 0;
        this.owner = owner;
        this.value = value;
        this.cancelSignal = cancelSignal;
        this.requestId = requestId;
        this.defaultFrameRate = defaultFrameRate;
        this.enabled = enabled;
    }

    /**
     * frameRate is stored in defaultFrameRate and otherFrameRate in value. At the call below, this
     * puts the detected rate in defaultFrameRate and the original default in value.
     */
    public PlaylistLoadTask(PlaybackController owner, CancellableTask cancelSignal, int requestId, Float frameRate, Float otherFrameRate, boolean enabled) {
        kind = 1;
        this.owner = owner;
        this.cancelSignal = cancelSignal;
        this.requestId = requestId;
        defaultFrameRate = frameRate;
        this.value = otherFrameRate;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        final Comparable v = this.value;
        int k = this.kind;

        // Kind 1 runs on the UI thread and applies the result of the playlist load.
        if (k != 0) {
            PlaybackController playbackController = this.owner;
            // The result is applied only if the task is not cancelled, no newer request has
            // changed requestCounter, the activity is not finishing and a player exists; otherwise
            // it is dropped silently.
            if (!this.cancelSignal.isClosed() && this.requestId == playbackController.requestCounter && !playbackController.activity.isFinishing() && playbackController.globals.playerState.player != null) {
                Float frameRate = defaultFrameRate;
                Float otherFrameRate = (Float) v;
                DebugLog.logVerbose(frameRate, otherFrameRate);
                playbackController.applyFrameRate(frameRate, otherFrameRate, enabled);
            }

            return;
        }

        // Kind 0 loads the master playlist and looks for a variant frame rate.
        PlaybackController owner = this.owner;

        final CancellableTask ct = this.cancelSignal;
        Activity activity = owner.activity;
        PlayerState sessionHolder_ = owner.globals.playerState;
        sessionHolder_.eventLogger.flagUrl(((Uri) v).toString());

        DataSource ds = null;

        Float frameRate = null;

        try {
            load: {
                DataSource dataSource = sessionHolder_.mediaSource.upstreamFactory.createDataSource();
                ds = dataSource;

                // The close action is registered with the signal so that cancelling can close the
                // source; if registration fails, the load is abandoned.
                if (!ct.trySetCloseable(() -> dataSource.close())) break load;
                if (ct.isClosed()) break load;

                // Flag 1 is DataSpec's allow-gzip flag. Opening may take a while, so cancellation
                // is checked again afterwards.
                long total = ds.open(new DataSpec.Builder().setUri((Uri) v).setFlags(1).build());
                if (ct.isClosed()) break load;

                // An unknown (-1) or non-positive length starts the buffer at 16 KiB; otherwise
                // the reported length is used, capped at 1 MiB. For example, 300000 bytes gives
                // 300000, and 5000000 gives 1048576.
                int initialCapacity = (total == -1 || total <= 0) ? 16384 : (int) Math.min(total, 1048576);

                ByteArrayOutputStream baos = new ByteArrayOutputStream(initialCapacity);
                byte[] buffer = new byte[16384];

                int read;

                while ((read = ds.read(buffer, 0, 16384)) != -1) {
                    if (!ct.isClosed() && !Thread.currentThread().isInterrupted()) {
                        // Going past 2 MiB throws, and the catch below only logs it, so a result
                        // is still posted with no detected rate.
                        if (baos.size() + read > 2097152) throw new IOException("Master playlist exceeds 2 MiB");
                        baos.write(buffer, 0, read);
                    } else break load;
                }

                if (ct.isClosed()) break load;

                byte[] data = baos.toByteArray();
                Uri uri = (Uri) v;
                // After redirects the source may report a different Uri. It is used as the cache
                // key and as the parser's base, so relative variant URIs resolve against the final
                // location.
                Uri actualUri = ds.getUri();
                Uri cacheUri = actualUri != null ? actualUri : (Uri) v;

                sessionHolder_.mediaSource.pendingResource.set(new CachedResource(uri, cacheUri, data));

                CacheLookup.store(activity, (Uri) v, actualUri, data);

                HlsPlaylistParser parser = new HlsPlaylistParser();
                Uri parseUri = actualUri != null ? actualUri : (Uri) v;
                InputStream byteStream = new ByteArrayInputStream(data);
                HlsPlaylist playlist = parser.parse(parseUri, byteStream);

                if (playlist instanceof HlsMultivariantPlaylist master) {
                    for (Iterator<HlsMultivariantPlaylist.Variant> iterator = master.variants.iterator(); iterator.hasNext(); ) {
                        HlsMultivariantPlaylist.Variant variant = iterator.next();
                        // Only the first variant with a positive frame rate counts; later variants
                        // are not compared.
                        if (variant.format != null && variant.format.frameRate > 0) {
                            frameRate = Float.valueOf(variant.format.frameRate);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.info();

        } finally {
            // The closeable is released first, then the source is closed whether the load
            // finished, broke out or threw; a failure to close is ignored.
            ct.releaseCloseable();
            if (ds != null) {
                try {
                    ds.close();
                } catch (IOException ignored) {
                }
            }
        }

        Float detectedFrameRate = frameRate;
        Float fallbackFrameRate = this.defaultFrameRate;
        boolean enabled = this.enabled;
        // Posted even after a cancel, a break or an exception. The UI step's checks then decide
        // whether anything is applied, and the detected rate is null when none was found.
        activity.runOnUiThread(new PlaylistLoadTask(owner, ct, this.requestId, detectedFrameRate, fallbackFrameRate, enabled));
    }
}
