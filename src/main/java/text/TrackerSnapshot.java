/*
 * Immutable holder that pairs the manifest and segment request lists with the last failed request,
 * the last matched request and a URL. The constructor stores each reference as passed, so the
 * lists are shared with whoever built them and are not copied.
 */
package text;

import java.util.List;

import watch.kino.player.RequestSnapshot;

/**
 * A RequestTracker's requests at one moment, newest first, for the request log.
 */
public final class TrackerSnapshot {
    public final List<RequestSnapshot> manifests;
    public final List<RequestSnapshot> segments;
    public final RequestSnapshot lastError;
    public final String url;
    public final RequestSnapshot lastMatched;

    public TrackerSnapshot(List<RequestSnapshot> manifests, List<RequestSnapshot> segments, RequestSnapshot lastError, String url, RequestSnapshot lastMatched) {
        this.manifests = manifests;
        this.segments = segments;
        this.lastError = lastError;
        this.url = url;
        this.lastMatched = lastMatched;
    }
}
