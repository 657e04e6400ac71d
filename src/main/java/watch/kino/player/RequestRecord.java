/*
 * Holds the mutable state of one tracked HTTP request: its id, start time, status, byte count,
 * playback range and track. It also keeps a shortened URL for display and a SHA-256 hex hash of
 * the full URL, which is used to match the request later. The constructor builds both.
 */
package watch.kino.player;

import androidx.annotation.Nullable;

import java.net.URI;

public final class RequestRecord {

    /**
     * Values stored in eventType: STARTED and RESPONDED mark a request in progress, and the others
     * are set by the tracker's finish together with finished.
     */
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_RESPONDED = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_HTTP_ERROR = 4;
    public static final int STATUS_TIMEOUT = 5;
    public static final int STATUS_DNS = 6;
    public static final int STATUS_SSL = 7;
    public static final int STATUS_FAILED = 8;
    public static final int STATUS_CANCELLED = 9;

    public final long requestId;
    public final long startTimeMs;
    public final boolean isManifest;
    public boolean finished;
    public int eventType = STATUS_STARTED, statusCode;
    public long endTimeMs, bytesTransferred;
    public long playbackStartMs, playbackEndMs;
    /**
     * Stays -1 until playback timing assigns a track.
     */
    public int trackIndex = -1;
    public @Nullable String parentHash;
    public String displayUrl;
    public final String urlHash;

    public RequestRecord(long requestId, long startTimeMs, String url, boolean isManifest) {
        this.requestId = requestId;
        this.startTimeMs = startTimeMs;
        // Short display form: host[:port]/…/file name, long parts elided
        String shortUrl = "\u2026";
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host != null) {
                // A host over 48 characters keeps 22 at each end, so a 60-character host becomes
                // 45 characters, counting the ellipsis.
                if (host.length() > 48) {
                    host = host.substring(0, 22) + "\u2026" + host.substring(host.length() - 22);
                }
                String rawPath = uri.getRawPath();
                String fileName = rawPath == null ? "" : rawPath.substring(rawPath.lastIndexOf('/') + 1);
                // A file name over 26 characters keeps its first 10 and last 12, so a 30-character
                // name shows as 23 characters, counting the ellipsis.
                String shortName = fileName.length() > 26
                        ? fileName.substring(0, 10) + "\u2026" + fileName.substring(fileName.length() - 12)
                        : fileName;
                // The port appears only when the URL gives one explicitly, since getPort returns
                // -1 otherwise; e.g. host:8080/…/name.
                shortUrl = host + (uri.getPort() >= 0 ? ":" + uri.getPort() : "") + "/\u2026/" + shortName;
            }
        } catch (Exception ignored) {
        }
        this.displayUrl = shortUrl;
        this.urlHash = RequestTracker.sha256Hex(url);
        this.isManifest = isManifest;
    }
}
