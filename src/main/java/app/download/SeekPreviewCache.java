/*
 * Reads an HLS master playlist, chooses its smallest I-frame stream and reads every segment of
 * that stream through the app's cache data source, keeping marker files under files/seek_preview.
 * queuePreview hands each id to a single background thread. cacheLock both guards the two sets and
 * holds the ids already queued, so an id is not queued twice while it remains there. cachePreview
 * checks cachedIds between steps and stops as soon as the id appears. A ".uris" list is written
 * before the segments are read, and a ".done" marker only after all of them succeed; its existence
 * blocks further queuing.
 */
package app.download;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.util.UriUtil;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser;
import androidx.media3.exoplayer.offline.Download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import timber.log.Timber;

import watch.kino.App;
import watch.kino.api2.DispatchRunnable;
import watch.kino.player.ThumbnailScrubber;

public abstract class SeekPreviewCache {
    /**
     * With a single thread, previews are fetched one at a time in queue order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final java.util.HashSet<String> cacheLock = new java.util.HashSet<>();
    public static final java.util.HashSet<String> cachedIds = new java.util.HashSet<>();

    /**
     * The file name is a name-based UUID of the id's UTF-8 bytes, so one id always maps to the
     * same file for a given extension. Failure to create the directory is only logged.
     */
    public static File getPreviewFile(App app, String id, String ext) {
        File dir = new File(app.getFilesDir(), "seek_preview");
        if (!dir.exists() && !dir.mkdirs()) {
            Timber.w("seek preview");
        }
        String key = UUID.nameUUIDFromBytes(Util.getUtf8Bytes(id)).toString();
        return new File(dir, key + ext);
    }

    /**
     * Read under cacheLock because the set is shared between callers and the background thread.
     */
    public static boolean isCached(String id) {
        synchronized (cacheLock) {
            return cachedIds.contains(id);
        }
    }

    /**
     * Returns without a marker when there is no I-frame stream, no media playlist or no usable
     * segment; read errors and short segments surface as IOException.
     */
    public static void cachePreview(App app, String id, Uri url) throws IOException {
        if (isCached(id)) {
            return;
        }

        DataSource.Factory upFactory = app.createCacheDataSourceFactory(true);
        DataSpec spec1 = new DataSpec(url);
        Uri streamUri = null;
        long bestAreaScore = Long.MAX_VALUE;
        long bestBandwidth = Long.MAX_VALUE;
        try (DataSourceInputStream inputStream1 = new DataSourceInputStream(upFactory.createDataSource(), spec1);
             BufferedReader reader1 = new BufferedReader(new InputStreamReader(inputStream1))) {
            String line;
            while ((line = reader1.readLine()) != null) {
                if (!line.startsWith("#EXT-X-I-FRAME-STREAM-INF:")) {
                    continue;
                }

                String attributes = line.substring(line.indexOf(':') + 1);
                Matcher uriMatcher = ThumbnailScrubber.URI_ATTRIBUTE.matcher(attributes);
                if (!uriMatcher.find()) {
                    continue;
                }

                Matcher resolutionMatcher = ThumbnailScrubber.RESOLUTION_ATTRIBUTE.matcher(attributes);
                // A stream without RESOLUTION ranks as largest, and one without BANDWIDTH as
                // highest, so streams that state them are preferred.
                long areaScore = Long.MAX_VALUE;
                if (resolutionMatcher.find()) {
                    long width = Long.parseLong(resolutionMatcher.group(1));
                    long height = Long.parseLong(resolutionMatcher.group(2));
                    areaScore = width * height;
                }

                Matcher bandwidthMatcher = ThumbnailScrubber.BANDWIDTH_ATTRIBUTE.matcher(attributes);
                long bandwidth = Long.MAX_VALUE;
                if (bandwidthMatcher.find()) {
                    bandwidth = Long.parseLong(bandwidthMatcher.group(1));
                }

                // Prefer the smallest I-frame stream, then the lowest bandwidth
                if (streamUri == null || areaScore < bestAreaScore
                        || areaScore == bestAreaScore && bandwidth < bestBandwidth) {
                    // With 320x180 (area 57600) and 640x360 (area 230400), the first is kept; the
                    // URI is resolved against the master URL because it may be relative.
                    streamUri = UriUtil.resolveToUri(url.toString(), uriMatcher.group(1));
                    bestAreaScore = areaScore;
                    bestBandwidth = bandwidth;
                }
            }
        }

        // Checked again because reading the master playlist can take a while.
        if (streamUri == null || isCached(id)) {
            return;
        }

        HlsPlaylist playlist;
        DataSpec spec2 = new DataSpec(streamUri);
        try (DataSourceInputStream inputStream2 = new DataSourceInputStream(upFactory.createDataSource(), spec2)) {
            playlist = new HlsPlaylistParser().parse(streamUri, inputStream2);
        }

        if (!(playlist instanceof HlsMediaPlaylist)) {
            return;
        }

        LinkedHashMap<Uri, Long> segmentLengths = new LinkedHashMap<>();
        List<HlsMediaPlaylist.Segment> segments = ((HlsMediaPlaylist) playlist).segments;
        for (HlsMediaPlaylist.SegmentBase segment : segments) {
            // Segments with a gap tag carry no media, so they are skipped.
            if (segment.hasGapTag) {
                continue;
            }

            Uri resolvedUri = UriUtil.resolveToUri(playlist.baseUri, segment.url);
            long segmentLength;
            if (segment.byteRangeLength == C.LENGTH_UNSET) {
                segmentLength = C.LENGTH_UNSET;
            } else {
                // The end of the byte range, so a single read from offset 0 covers it: ranges
                // 0+1000 and 1000+1500 in one file merge to 2500.
                segmentLength = segment.byteRangeOffset + segment.byteRangeLength;
            }

            Long previousLength = segmentLengths.get(resolvedUri);
            if (previousLength == null) {
                segmentLengths.put(resolvedUri, segmentLength);
            } else if (previousLength == C.LENGTH_UNSET || segmentLength == C.LENGTH_UNSET) {
                segmentLengths.put(resolvedUri, (long) C.LENGTH_UNSET);
            } else {
                segmentLengths.put(resolvedUri, Math.max(previousLength, segmentLength));
            }
        }

        if (segmentLengths.isEmpty()) {
            return;
        }

        List<Uri> cacheUris = new ArrayList<>();
        cacheUris.add(url);
        cacheUris.add(streamUri);
        cacheUris.addAll(segmentLengths.keySet());
        File uriFile = getPreviewFile(app, id, ".uris");
        // Written before the reads, so the list exists even if fetching stops partway.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(uriFile))) {
            for (Uri cacheUri : cacheUris) {
                writer.write(cacheUri.toString());
                writer.write('\n');
            }
        }

        byte[] buffer = new byte[16 * 1024];
        for (Map.Entry<Uri, Long> entry : segmentLengths.entrySet()) {
            if (isCached(id)) {
                return;
            }

            // Each file is read once from its start, up to the merged length or to its end when
            // unset; bytes go into a scratch buffer and only their count is kept.
            DataSpec segmentSpec = new DataSpec(entry.getKey(), 0, entry.getValue(), null);
            long bytesRead = 0;
            try (DataSourceInputStream inputStream = new DataSourceInputStream(upFactory.createDataSource(), segmentSpec)) {
                int read;
                while ((read = inputStream.read(buffer)) != C.RESULT_END_OF_INPUT) {
                    bytesRead += read;
                    if (isCached(id)) {
                        return;
                    }
                }
            }

            // A file with a known length must deliver exactly that many bytes, or no ".done"
            // marker is written.
            if (entry.getValue() != C.LENGTH_UNSET && bytesRead != entry.getValue()) {
                throw new IOException("Incomplete I-frame segment: " + entry.getKey());
            }
        }

        if (isCached(id)) {
            return;
        }

        File doneFile = getPreviewFile(app, id, ".done");
        // createNewFile returns false when the marker already exists; that is only logged.
        if (!doneFile.createNewFile()) {
            Timber.w("seek preview");
        }
        Timber.v("seek preview %s", segmentLengths.size());
    }

    /**
     * Clears the id from cachedIds, then queues one task unless the ".done" marker exists or the
     * id is already in cacheLock; checking and adding under the same lock stops two callers from
     * queuing the same id.
     */
    public static void queuePreview(App app, Download download) {
        String id = download.request.id;
        synchronized (cacheLock) {
            cachedIds.remove(id);
            if (getPreviewFile(app, id, ".done").exists() || !cacheLock.add(id)) {
                return;
            }
        }

        executor.execute(new DispatchRunnable(app, id, download, 7));
    }
}
