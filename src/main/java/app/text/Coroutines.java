/*
 * Builds the request log as plain text from one TrackerSnapshot: a heading and one line per
 * manifest request, a heading and one line per segment request, then an optional last-error block.
 * Only manifest lines can carry the star marker, because segments are listed with no flagged
 * entry.
 */
package app.text;

import android.content.Context;

import java.util.List;
import java.util.Locale;

import text.TrackerSnapshot;
import watch.kino.player.RequestRecord;
import watch.kino.player.RequestSnapshot;

/**
 * Text of the request log shown in statistics mode 7.
 */
public final class Coroutines {

    private Coroutines() {
    }

    /** Manifest requests, then segment requests, one line each, then the last failure. */
    public static String formatEntries(Context context, TrackerSnapshot snapshot) {
        StringBuilder out = new StringBuilder();
        out.append("Manifests\n");
        appendAll(out, snapshot.manifests, snapshot.lastMatched);
        out.append("Segments\n");
        appendAll(out, snapshot.segments, null);
        if (snapshot.lastError != null) {
            out.append("Last error\n");
            appendLine(out, snapshot.lastError, false);
        }
        return out.toString();
    }

    private static void appendAll(StringBuilder out, List<RequestSnapshot> entries, RequestSnapshot flagged) {
        for (RequestSnapshot entry : entries) {
            // Entries are matched by requestId, so a separate copy of the matched request still
            // gets the star.
            appendLine(out, entry, flagged != null && flagged.requestId == entry.requestId);
        }
    }

    private static void appendLine(StringBuilder out, RequestSnapshot entry, boolean flagged) {
        // Columns are fixed: a one-character marker, the status left-aligned in 7, the size
        // right-aligned in 8, the duration in 6, then the URL. Locale.ROOT keeps the number format
        // the same on every device.
        out.append(String.format(Locale.ROOT, "%s%-7s %8s %6d ms  %s",
                flagged ? "*" : " ", status(entry), bytes(entry.bytes), entry.durationMs, entry.displayUrl));
        // A segment matched to playback shows its track.
        if (!entry.isManifest && entry.trackIndex >= 0) out.append("  [").append(entry.trackIndex).append(']');
        out.append('\n');
    }

    private static String status(RequestSnapshot entry) {
        switch (entry.eventType) {
            case RequestRecord.STATUS_STARTED:
                return "...";
            case RequestRecord.STATUS_TIMEOUT:
                return "timeout";
            case RequestRecord.STATUS_DNS:
                return "dns";
            case RequestRecord.STATUS_SSL:
                return "ssl";
            case RequestRecord.STATUS_FAILED:
                return "failed";
            case RequestRecord.STATUS_CANCELLED:
                return "cancel";
            default:
                // Any other event type prints statusCode as a number.
                return String.valueOf(entry.statusCode);
        }
    }

    private static String bytes(long bytes) {
        // Units step by 1024: 1536 bytes gives 1.5 KB, 1048576 gives 1.0 MB, and 1023 stays 1023
        // B.
        if (bytes >= 1048576) return String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0);
        if (bytes >= 1024) return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
        return bytes + " B";
    }
}
