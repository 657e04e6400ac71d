/*
 * Feeds a RequestTracker one finished manifest request, ten open segment requests and one failed
 * segment request, then flags the manifest URL. The snapshot separates manifests from segments,
 * lists newest first, keeps at most eight segments, shortens display URLs and remembers the last
 * error.
 */
package watch.kino.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import text.TrackerSnapshot;

/** Request log: newest first, capped, and the master playlist's host is masked once flagged. */
public class RequestTrackerTest {

    @Test
    public void keepsTheLastRequestsAndMasksTheFlaggedMaster() {
        RequestTracker tracker = new RequestTracker();
        // The second argument is true only here, which files this URL under manifests rather than
        // segments.
        long master = tracker.startRequest("http://127.0.0.1:8080/hls/master.m3u8", true);
        tracker.setResponseCode(null, 200, master);
        tracker.addBytes(512, master);
        tracker.finish(RequestRecord.STATUS_DONE, 200, master);
        // These ten requests are started and never finished, so they count toward the segment cap
        // without status codes.
        for (int i = 0; i < 10; i++) tracker.startRequest("http://127.0.0.1:8080/hls/seg" + i + ".ts", false);
        long failed = tracker.startRequest("http://127.0.0.1:8080/hls/seg10.ts", false);
        tracker.finish(RequestRecord.STATUS_HTTP_ERROR, 403, failed);
        tracker.flagUrl("http://127.0.0.1:8080/hls/master.m3u8");

        TrackerSnapshot snapshot = tracker.snapshot();
        assertEquals(1, snapshot.manifests.size());
        // Eleven segment requests were made (seg0 to seg9, plus seg10), but only eight are kept.
        assertEquals(8, snapshot.segments.size());
        // Newest first: seg10 leads, and its path between host and file name is shortened to an
        // ellipsis.
        assertEquals("127.0.0.1:8080/\u2026/seg10.ts", snapshot.segments.get(0).displayUrl);
        assertEquals(403, snapshot.lastError.statusCode);
        assertEquals(512, snapshot.manifests.get(0).bytes);
        // Once flagged, the manifest's display URL loses its host and begins with the ellipsis.
        assertTrue(snapshot.lastMatched.displayUrl.startsWith("\u2026"));
    }
}
