/*
 * Describes one playable entry of a PlaybackQueue: show id, entry id, a title with optional
 * subtitle and suffix number, a stream URL, a position in milliseconds, season, episode or
 * sequence numbers, availability and pin flags, and media3 StreamKey selections. Unset numbers
 * default to -1 and strings to empty, and setSubtitle and setStreamKeys turn null into empty
 * values, so getSubtitle and getStreamKeys never return null.
 */
package watch.kino.model;

import androidx.annotation.OptIn;
import androidx.media3.common.StreamKey;
import androidx.media3.common.util.UnstableApi;

import java.util.Collections;
import java.util.List;

/**
 * The class-level opt-in covers the use of media3's StreamKey, which the library marks as unstable
 * API.
 */
@OptIn (markerClass = UnstableApi.class)
public class MediaEntry
{
    // Subtitles up to this many characters stay on the title line in getDisplayTitle; longer ones
    // move to a second line.
    static final int MAX_SUBTITLE_LENGTH = 24;
    private int showId = 0, durationMs = 0, season = -1, episode = -1, sequence = -1;
    private String title = "", url = "", id = "";
    private String subtitle = "";
    // Null or non-positive means getDisplayTitle adds no " (n)" suffix.
    private Integer suffixNumber;
    private boolean available, pinned = false;
    private List<StreamKey> streamKeys = Collections.emptyList();
    // Positions of the seek-preview frames stored with a download.
    private List<Long> thumbnails = Collections.emptyList();

    public MediaEntry() {}

    public int getShowId() { return showId; }

    public String getId() { return id; }

    public List<StreamKey> getStreamKeys() { return streamKeys; }

    public List<Long> getThumbnails() { return thumbnails; }

    public String getTitle() { return title; }

    // Puts the subtitle after the rest of the title, on the same line if it is short
    public String getDisplayTitle()
    {
        // Only a title ending with the non-empty subtitle is split. Example: title "DARK S1E2
        // Lies", subtitle "Lies", suffixNumber 2017 gives prefix "DARK S1E2" and, since 4 <= 24,
        // "DARK S1E2 · Lies (2017)"; a 30-character subtitle would give "DARK S1E2 (2017)" with
        // the subtitle on the next line.
        if (title == null || subtitle.isEmpty() || !title.endsWith(subtitle)) { return title; }

        String prefix = title.substring(0, title.length() - subtitle.length()).trim();
        // A title that is only the subtitle has nothing to put before it, so it is returned whole.
        if (prefix.isEmpty()) { return title; }

        String suffix = suffixNumber != null && suffixNumber > 0 ? " (" + suffixNumber + ")" : "";
        return subtitle.length() <= MAX_SUBTITLE_LENGTH
            ? prefix + " · " + subtitle + suffix
            : prefix + suffix + "\n" + subtitle;
    }

    public String getUrl() { return url; }

    public int getDurationMs() { return durationMs; }

    public int getSeason() { return season; }

    public int getEpisode() { return episode; }

    public String getSubtitle() { return subtitle; }

    public void setSubtitle (final String subtitle) { this.subtitle = subtitle != null ? subtitle : ""; }

    public int getSequence() { return sequence; }

    public boolean getAvailable() { return available; }

    public boolean getPinned() { return pinned; }

    public void setEpisode(final int episode) { this.episode = episode; }

    public void setShowId(final int showId) { this.showId = showId; }

    public void setAvailable (final boolean available) { this.available = available; }

    public void setDurationMs(final int durationMs) { this.durationMs = durationMs; }

    public void setId(final String id) { this.id = id; }

    public void setSeason(final int season) { this.season = season; }

    public void setStreamKeys (final List<StreamKey> streamKeys)
    {
        this.streamKeys = streamKeys != null ? streamKeys : Collections.emptyList();
    }

    public void setTitle(final String title) { this.title = title; }

    public void setPinned (final boolean pinned) { this.pinned = pinned; }

    public void setUrl(final String url) { this.url = url; }

    public void setSequence (final int sequence) { this.sequence = sequence; }

    public void setSuffixNumber (final Integer suffixNumber) { this.suffixNumber = suffixNumber; }
}
