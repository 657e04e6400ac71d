/*
 * Immutable copy of a RequestRecord taken at a given moment, with its duration worked out against
 * that moment.
 */
package watch.kino.player;

public final class RequestSnapshot {
    public final long requestId;
    public final long durationMs;
    public final long bytes;
    public final String displayUrl;
    public final long playbackStartMs;
    public final long playbackEndMs;
    public final int statusCode;
    public final boolean isManifest;
    public final int eventType, trackIndex;

    public RequestSnapshot(RequestRecord r, long now) {
        this.requestId = r.requestId;
        this.displayUrl = r.displayUrl;
        this.isManifest = r.isManifest;
        this.eventType = r.eventType;
        this.statusCode = r.statusCode;
        // An unfinished request is measured up to now: started at 1000 with now at 1600 gives 600.
        // Negative spans clamp to 0.
        this.durationMs = Math.max(0, (r.finished ? r.endTimeMs : now) - r.startTimeMs);
        this.bytes = r.bytesTransferred;
        this.playbackStartMs = r.playbackStartMs;
        this.playbackEndMs = r.playbackEndMs;
        this.trackIndex = r.trackIndex;
    }
}
