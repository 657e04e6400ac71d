/*
 * A comparator that sorts channel lists by last-watched timestamps kept in preferences, reading
 * them again on every comparison.
 */
package listeners;

import android.content.SharedPreferences;

import java.util.Comparator;

import watch.kino.model.VideoSource;

/**
 * Orders TV channels by the time each was last watched (prefs "tv_channels_watched", key ch_<id>),
 * newest first; never-watched channels keep their order at the end.
 */
public final class ChannelComparator implements Comparator<VideoSource> {
    public final SharedPreferences prefs;
    public final int kind;

    public ChannelComparator(SharedPreferences prefs, int kind) {
        this.prefs = prefs;
        this.kind = kind;
    }

    private long watchedAt(VideoSource channel) {
        // A null id and a missing key both count as 0, the lowest time, so such channels sort
        // after every watched one.
        return channel.getId() == null ? 0L : prefs.getLong("ch_" + channel.getId(), 0L);
    }

    @Override
    public int compare(VideoSource a, VideoSource b) {
        // The arguments are swapped to get descending order; ties compare equal, so a stable sort
        // leaves them in input order.
        return Long.compare(watchedAt(b), watchedAt(a));
    }
}
