package app.download;

import androidx.media3.exoplayer.offline.Download;

/**
 * Pairs a {@link Download} with its key.
 */
public final class DownloadEntry {

    /**
     * Both fields are final, so a changed download needs a new entry.
     */
    public final String key;
    public final Download download;

    public DownloadEntry(String key, Download download) {
        this.key = key;
        this.download = download;
    }
}
