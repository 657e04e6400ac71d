/*
 * Loads media in two stages. Stage 0, built by the MediaEntry constructor, reads an HLS playlist
 * from the cache or the network to parse a frame rate. It then hands a stage 1 copy of itself to
 * the UI thread with runOnUiThread. Stage 1 drops the work if the load request is stale or the
 * activity is gone. Otherwise it picks a refresh rate and either starts playback directly or asks
 * the StateHolder to switch the display rate first, resuming through DelayedRefreshCallback.
 */
package app.listeners;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.util.Pair;
import app.display.PlaybackCallback;
import app.kino.info.StateHolder;
import app.util.AppUtils;
import app.ui.CallbackHandler;
import app.util.CacheLookup;
import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.model.MediaEntry;

public final class PlayerLoadTask implements Runnable {
    public final int stage;
    public final LegacyPlayerActivity activity;
    /**
     * Stage 0 keeps the MediaEntry here; stage 1 keeps the Float that stage 0 held in startVolume,
     * which may be null.
     */
    public final Object source;
    public final int requestId;
    /**
     * In stage 1 this holds the frame rate parsed in stage 0, or null when none was found.
     */
    public final Float startVolume;
    public final boolean useDefaultVolume;
    public final int trackIndex;
    public final long position;
    public final StateHolder callback;
    public PlayerLoadTask(LegacyPlayerActivity activity, MediaEntry entry, int requestId, Float startVolume, boolean useDefaultVolume, int trackIndex, long position, StateHolder callback) {
        stage = 0;
        this.activity=activity;
        this.source=entry;
        this.requestId=requestId;
        this.startVolume=startVolume;
        this.useDefaultVolume=useDefaultVolume;
        this.trackIndex = trackIndex;
        this.position=position;
        this.callback=callback;
    }
    public PlayerLoadTask(LegacyPlayerActivity activity, int requestId, Float startVolume, Float minVolume, boolean useDefaultVolume, int trackIndex, long position, StateHolder callback) {
        stage = 1;
        this.activity=activity;
        this.requestId=requestId;
        this.startVolume=startVolume;
        this.source=minVolume;
        this.useDefaultVolume=useDefaultVolume;
        this.trackIndex = trackIndex;
        this.position=position;
        this.callback=callback;
    }
    @Override
    public void run() {
        switch (stage) {
            case 0 -> {
            LegacyPlayerActivity a=activity;
            MediaEntry ME=(MediaEntry) source;
            Float frameRate = null;
            String url = ME.getUrl();
            // Only URLs containing ".m3u8" are probed; for any other URL frameRate stays null.
            if (url != null && url.contains(".m3u8")) {
                HttpURLConnection connection = null;
                try {
                    // A cached copy of the playlist skips the network request entirely.
                    Pair<Uri, byte[]> cached = CacheLookup.find(a, Uri.parse(url));
                    if (cached != null) {
                        String content = new String(cached.second, StandardCharsets.UTF_8);
                        frameRate = LegacyPlayerActivity.parseFrameRate(content);
                    } else {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        // Ten-second connect and read timeouts bound how long this stage can wait
                        // on the server.
                        connection.setConnectTimeout(10_000);
                        connection.setReadTimeout(10_000);
                        String ua = AppUtils.buildUserAgent(a);
                        connection.setRequestProperty("User-Agent", ua);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buf = new byte[16 * 1024];
                            int n;

                            // Stops buffering once about 2 MiB of the playlist have been read
                            while ((n = in.read(buf)) != -1 && baos.size() < 2 * 1024 * 1024) {
                                // Size is checked only before each write, so the buffer can end up
                                // to one 16 KiB chunk beyond 2 MiB.
                                baos.write(buf, 0, n);
                            }
                        }
                        byte[] data = baos.toByteArray();
                        // The response is stored with both the requested URI and the connection's
                        // final URL, which can differ after redirects.
                        CacheLookup.store(a, Uri.parse(url), Uri.parse(connection.getURL().toString()), data);
                        frameRate = LegacyPlayerActivity.parseFrameRate(baos.toString("UTF-8"));
                    }
                } catch (Exception ignored) {
                    CallbackHandler.logInfo(new Object[0]);
                } finally {
                    // A connection exists only when the network path was taken, so a cache hit has
                    // nothing to disconnect.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            StateHolder callback = this.callback;
            // Argument order matters: frameRate fills the stage 1 startVolume slot, and this
            // stage's startVolume becomes the stage 1 source.
            a.runOnUiThread(new PlayerLoadTask(a, requestId, frameRate, startVolume, useDefaultVolume, trackIndex, position, callback));

                return;
            }
            default -> {
            LegacyPlayerActivity a=activity;
            // requestId must still equal loadRequestId; a newer load, a released player or a
            // finishing or destroyed activity makes this result stale, so it is dropped.
            if (requestId != a.loadRequestId
                    || a.player == null
                    || a.isFinishing()
                    || a.isDestroyed()) {
                return;
            }
            Float floatObj = null;
            // Priority is parsed frame rate, then the Float in source, then 50 when
            // useDefaultVolume is set. For example, with no playlist rate, a null source and
            // useDefaultVolume true, refreshRate becomes 50.0.
            if(startVolume !=null){
                floatObj= startVolume;
            } else if ((Float)source!=null) {
                floatObj= (Float) source;
            } else if (useDefaultVolume) {
                floatObj= 50.f;
            }
            int groupIndex = trackIndex;
            long pos = position;

            // With no rate at all, playback starts at once with no display change.
            if (floatObj==null) {
                a.startPlayback(trackIndex, pos);
                return;
            }
            float refreshRate=floatObj;
            PlaybackCallback callback=new DelayedRefreshCallback(a, requestId, groupIndex, pos);
            // Playback resumes later through DelayedRefreshCallback, which checks the request id
            // again before seeking.
            this.callback.applyFrameRate(refreshRate,  callback);

                return;
            }
            }
    }
}
