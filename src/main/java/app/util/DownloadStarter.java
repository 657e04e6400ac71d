package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CallbackHandler;
import watch.kino.R;
import watch.kino.download.HlsDownloadService;

public abstract class DownloadStarter {

    /**
     * Queues an HLS download of the given stream, or shows an error dialog
     * when no stream URL is given.
     *
     * @param context     Context used to start the download service or show the dialog.
     * @param title       Title of the item; a trailing ".mp4" is stripped for the stored metadata.
     * @param streamUrl   URL of the stream to download.
     * @param resolution  Resolution label stored with the download (may be empty).
     * @param posterUrl   Poster URL stored with the download (may be empty).
     * @param seriesTitle Series title stored with the download (may be empty).
     * @param keys        Stream keys to download (may be {@code null}).
     */
    public static void startDownload(
            Context context,
            String title,
            String streamUrl,
            String resolution,
            String posterUrl,
            String seriesTitle,
            List keys) {

        // A null or empty URL only shows the dialog; nothing is queued.
        if (TextUtils.isEmpty(streamUrl)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.download_no_url_title)
                    .setMessage(R.string.download_no_url_message)
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        // The same title with different URLs gets distinct ids, and the same title and URL always
        // map to the same id. A null title becomes "null-<hash>".
        final String itemId    = title + "-" + Integer.toHexString(streamUrl.hashCode());
        // The suffix check ignores case, so "Film.MP4" becomes "Film". The id still uses the raw
        // title.
        final String cleanTitle = title == null ? null :
                (title.toLowerCase(Locale.ROOT).endsWith(".mp4") ? title.substring(0, title.length() - 4) : title);
        final DownloadRequest.Builder requestBuilder = new DownloadRequest.Builder(itemId, Uri.parse(streamUrl))
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .setStreamKeys(keys != null ? keys : Collections.emptyList());

        final JSONObject meta = new JSONObject();
        try {
            // org.json removes the mapping for a null value, so a null title leaves no "title"
            // key.
            meta.put("title", cleanTitle);
            if (resolution != null && !resolution.isEmpty())
                meta.put("resolution", resolution);
            if (posterUrl != null && !posterUrl.isEmpty())
                meta.put("poster", posterUrl);
            if (seriesTitle != null && !seriesTitle.isEmpty())
                meta.put("series", seriesTitle);
        } catch (JSONException ignored) {}

        // The metadata travels with the request as UTF-8 JSON bytes.
        final DownloadRequest download = requestBuilder.setData(Util.getUtf8Bytes(meta.toString())).build();

        final Object[] args = new Object[3];
        args[0] = title;
        args[1] = streamUrl;
        args[2] = keys;
        timber.log.Timber.Forest.getClass();
        CallbackHandler.logVerbose(args);
        DownloadService.sendAddDownload(context, HlsDownloadService.class, download, true);
    }
}
