/*
 * Keeps a short recent history of HTTP requests for diagnostics in two newest-first deques: up to
 * 12 manifests and up to 8 segments. Data sources call startRequest to get an id, then call
 * setResponseCode, addBytes and finish with that id. Each of those calls looks up the record and
 * does nothing once the record is finished or evicted. Records are matched to playback by URL
 * hashes instead of raw URLs. A URL flagged with flagUrl has its host masked in display. Every
 * method that changes state, and snapshot, is synchronized on the tracker.
 */
package watch.kino.player;

import androidx.annotation.Nullable;

import text.TrackerSnapshot;
import common.FileNameUtil;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public final class RequestTracker {

    private static final int MANIFEST_CAP = 12;
    private static final int SEGMENT_CAP = 8;

    /**
     * SHA-256 hashes of flagged URLs; requests started later for these URLs get masked display
     * URLs.
     */
    public final HashSet<String> flaggedHashes = new HashSet<>();
    public final ArrayDeque<RequestRecord> manifests = new ArrayDeque<>();
    public final ArrayDeque<RequestRecord> segments = new ArrayDeque<>();

    public String url = "";
    /** Error code name of the last player error, cleared when playback is ready again. */
    public String lastError = "";
    /**
     * lastMatched is the latest record whose URL was flagged; lastRequest is the latest record
     * that ended neither done nor cancelled.
     */
    public @Nullable RequestRecord lastMatched;
    public @Nullable RequestRecord lastRequest;

    /**
     * Ids are pre-incremented, so they start at 1 and an id of 0 matches no record.
     */
    public long idCounter;
    public final com.google.gson.internal.a clock = new com.google.gson.internal.a(9);

    public final synchronized void setStreamUrl(String url) {
        this.url = url;
    }

    public final synchronized long startRequest(String dataSpecUrl, boolean isPlaylist) {
        // Times come from the monotonic nanoTime clock, converted to ms, so wall-clock changes do
        // not affect durations.
        RequestRecord record = new RequestRecord(++idCounter, System.nanoTime() / 1000000L, dataSpecUrl, isPlaylist);
        ArrayDeque<RequestRecord> target = isPlaylist ? manifests : segments;
        target.addFirst(record);
        // A flagged record stays reachable through lastMatched even after it is evicted from its
        // deque.
        if (flaggedHashes.contains(record.urlHash)) {
            record.displayUrl = shortenUrl(record.displayUrl);
            lastMatched = record;
        }
        while (target.size() > (isPlaylist ? MANIFEST_CAP : SEGMENT_CAP)) target.removeLast();
        return record.requestId;
    }

    public final synchronized void setResponseCode(@Nullable String parentUrl, int responseCode, long requestId) {
        RequestRecord record = findRecord(requestId);
        // Finished records are frozen, so late callbacks cannot change them.
        if (record == null || record.finished) return;
        record.statusCode = responseCode;
        if (parentUrl != null) record.parentHash = sha256Hex(parentUrl);
        record.eventType = RequestRecord.STATUS_RESPONDED;
    }

    public final synchronized void addBytes(int bytesRead, long requestId) {
        RequestRecord record = findRecord(requestId);
        if (record == null || record.finished || bytesRead <= 0) return;
        record.bytesTransferred += bytesRead;
    }

    public final synchronized void finish(int eventType, int responseCode, long requestId) {
        RequestRecord record = findRecord(requestId);
        if (record == null || record.finished) return;

        if (responseCode > 0) record.statusCode = responseCode;
        record.eventType = eventType;
        record.finished = true;
        record.endTimeMs = System.nanoTime() / 1000000L;

        // Only abnormal endings such as a timeout or HTTP error become lastRequest.
        if (eventType != RequestRecord.STATUS_DONE && eventType != RequestRecord.STATUS_CANCELLED) lastRequest = record;
    }

    public final synchronized void updateTiming(long positionMs, String manifestUrl, String parentUrl, long playbackStartUs, int trackIndex) {
        String targetHash = sha256Hex(manifestUrl);
        String parentHash = sha256Hex(parentUrl);
        // Segments are newest first, so only the newest record whose hash matches the manifest URL
        // or the parent URL, or whose stored parent hash matches, gets the timing.
        for (RequestRecord record : segments) {
            if (!record.urlHash.equals(targetHash) && !record.urlHash.equals(parentHash) && !(record.parentHash != null && record.parentHash.equals(parentHash)))
                continue;
            // Negative inputs clamp to 0.
            record.playbackStartMs = Math.max(0, playbackStartUs);
            record.playbackEndMs = Math.max(0, positionMs);
            record.trackIndex = trackIndex;
            break;
        }
    }

    public final synchronized void flagUrl(String rawUrl) {
        String hash = sha256Hex(rawUrl);
        flaggedHashes.add(hash);
        RequestRecord matched = null;
        // Only manifest records already present are masked here; a segment is masked only if it
        // starts after the flag is set. The first match found, the newest, becomes lastMatched.
        for (RequestRecord record : manifests) {
            if (!record.urlHash.equals(hash)) continue;
            record.displayUrl = shortenUrl(record.displayUrl);
            if (matched == null) matched = record;
        }
        if (matched != null) lastMatched = matched;
    }

    public final synchronized TrackerSnapshot snapshot() {
        long now = System.nanoTime() / 1000000L;
        return new TrackerSnapshot(toSnapshots(manifests, now), toSnapshots(segments, now), lastRequest == null ? null : new RequestSnapshot(lastRequest, now), url, lastMatched != null ? new RequestSnapshot(lastMatched, now) : null);
    }

    public final @Nullable RequestRecord findRecord(long requestId) {
        // Every caller in this class holds the lock. lastMatched is checked first because it may
        // already be gone from both deques.
        RequestRecord last = lastMatched;
        if (last != null && last.requestId == requestId) return last;
        for (RequestRecord record : manifests)
            if (record.requestId == requestId) return record;
        for (RequestRecord record : segments) if (record.requestId == requestId) return record;
        return null;
    }

    public static ArrayList<RequestSnapshot> toSnapshots(ArrayDeque<RequestRecord> queue, long now) {
        ArrayList<RequestSnapshot> list = new ArrayList<>(queue.size());
        for (RequestRecord record : queue) list.add(new RequestSnapshot(record, now));
        return list;
    }

    // Masks the host of a display URL, keeping only the last characters before the top-level domain
    public static String shortenUrl(String rawUrl) {
        // The first '/' ends the host part of a display URL such as host:port/…/name; with no
        // slash the whole value becomes an ellipsis.
        int schemeEnd = rawUrl.indexOf('/');
        if (schemeEnd < 0) return "\u2026";
        String port = "", host = rawUrl.substring(0, schemeEnd);
        int portStart = host.lastIndexOf(':');
        // A port is split off only when there is exactly one colon, so a host with several colons
        // keeps all of them.
        if (portStart >= 0 && host.indexOf(':') == portStart) {
            port = host.substring(portStart);
            host = host.substring(0, portStart);
        }

        String domainTail = "";
        int domainStart = host.lastIndexOf('.');
        // The last label must be two or more letters; then two characters before the dot are kept,
        // e.g. host video.example.com keeps le.com. Otherwise only the ellipsis and port remain.
        if (domainStart > 0 && host.substring(domainStart + 1).matches("[A-Za-z]{2,}")) {
            domainStart -= 2;
            domainTail = host.substring(Math.max(0, domainStart));
        }

        return FileNameUtil.concat("\u2026", domainTail, port) + rawUrl.substring(schemeEnd);
    }

    public static String sha256Hex(String value) {
        try {
            // The BigInteger hex form drops leading zeros, so a hash can be shorter than 64
            // digits; every comparison uses this same function, so matches stay consistent.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, hash)
                    .toString(16);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    public static boolean isPlaylistUrl(String url) {
        try {
            // Only the path is checked, ignoring case, so query strings do not matter:
            // /live/Index.M3U8?token=x counts as a playlist. A URL that does not parse counts as a
            // segment.
            String path = new URI(url).getPath();
            if (path == null) return false;
            path = path.toLowerCase(Locale.ROOT);

            return path.endsWith(".m3u8") || path.endsWith(".m3u") || path.endsWith(".mpd");
        } catch (Exception e) {
            return false;
        }
    }
}
