/*
 * Detects whether an HLS master playlist offers an HDR variant and caches definite answers in the
 * private "hdr_cache" SharedPreferences under a caller-supplied key. buildCacheKey forms that key
 * from the playlist URL and a lowercased stream label. probeHdrPlaylist reads the playlist line by
 * line and stops at the first HDR variant.
 */
package app.util;

import android.net.Uri;

import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import common.FileNameUtil;
import watch.kino.App;
import watch.kino.model.VideoStream;

public abstract class HdrDetector {

    public static String buildCacheKey(String playlistUrl, List<VideoStream> streams) {
        String stream = "";
        // With a null or empty list, or a null label, the stream part stays "" and the key depends
        // only on the URL.
        if (streams != null && !streams.isEmpty()) {
            VideoStream videoStream = (VideoStream) FileNameUtil.getFromEnd(1, streams);
            if (videoStream != null && videoStream.getLabel() != null) {
                stream = videoStream.getLabel().toLowerCase(Locale.ROOT);
            }
        }
        return FileNameUtil.concat(playlistUrl, "_", stream);
    }

    /**
     * Matches VIDEO-RANGE=PQ or VIDEO-RANGE=HLG as a whole word; SDR does not match.
     */
    public static final Pattern hdrRangePattern =
            java.util.regex.Pattern.compile("VIDEO-RANGE=(PQ|HLG)\\b");

    public static Boolean probeHdrPlaylist(App app, String cacheKey, String playlistUrl) throws IOException {
        String line;
        boolean foundVariantWithoutHdr;
        Boolean hdr = null;
        // try-with-resources closes both streams even when reading fails. An IOException
        // propagates, and nothing is cached.
        try (DataSourceInputStream ins = new DataSourceInputStream(app.getDataSourceFactory().createDataSource(), new DataSpec(Uri.parse(playlistUrl))); BufferedReader reader = new BufferedReader(new InputStreamReader(ins, StandardCharsets.UTF_8))) {
            line = reader.readLine();
            foundVariantWithoutHdr = false;
            while (line != null) {
                // Only variant entries (#EXT-X-STREAM-INF lines) are inspected, so a playlist with
                // none leaves the answer undecided.
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    if (hdrRangePattern.matcher(line).find() || dolbyVisionPattern.matcher(line).find()) {
                        hdr = true;
                        break;
                    }
                    foundVariantWithoutHdr = true;
                }
                line = reader.readLine();
            }
        }
        // The result has three values: true if any variant is HDR, false if variants exist but
        // none is HDR, and null if there are no variant lines. Only true or false is written to
        // the cache.
        if (hdr == null && foundVariantWithoutHdr) {
            hdr = false;
        }

        // сохраняем только определённый результат
        if (hdr != null) {
            android.content.SharedPreferences prefs = app.getSharedPreferences("hdr_cache", android.content.Context.MODE_PRIVATE);
            prefs.edit().putBoolean(cacheKey, hdr) .apply();
        }
        return hdr;
    }

    /**
     * Matches a CODECS attribute containing a Dolby Vision codec beginning dvh1., dvhe., dvav. or
     * dva1.; for example, CODECS="avc1.640028,dvh1.05.06" matches.
     */
    public static final Pattern dolbyVisionPattern = java.util.regex.Pattern.compile("CODECS=\"[^\"]*\\bdv(h1|he|av|a1)\\.");
}
