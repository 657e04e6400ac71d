/*
 * Keeps a record of the player's media periods and forwards player, renderer and load callbacks to
 * the registered listeners. Period callbacks change the shared PlaylistState: c adds entries, d
 * sets the current one, j removes them, and A remaps them against a new timeline. Most callbacks
 * then rebuild event data through notifyCurrentEntry, updateCurrentEntry, notifyPlaybackEvent or
 * seekToPlaylistEntry, which all end in notifyPositionUpdate, before looping over the listeners.
 * The load-completed callback o also estimates bandwidth, records per-format load statistics and
 * passes load details to each listener's activity. The load callback p caches load timing by key,
 * and the decoder callbacks store decoder names on each listener's activity.
 */
package analytics;

import H0.l_2;
import H0.s;

import I1.f_2;

import V.E_2;
import V.F_2;
import V.d_2;
import V.o_2;
import V.u;

import X.i_2;

import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;

import app.kino.util.W0_2;

import stats.BandwidthEstimate;
import stats.FormatStats;
import stats.LoadInfo;
import stats.LoadInfoCache;

import ui.PlayerStatsListener;

import watch.kino.player.BandwidthListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import k0.g_2;

import app.media.x_2;
import app.media.y;

/* Tracks the player's media periods and forwards player, renderer and load events to the registered listeners. */
public final class PlayerAnalytics implements u, g_2, i_2, s, y, l_2 {
    /**
     * A CopyOnWriteArraySet lets every callback loop iterate over a snapshot, so adding or
     * removing a listener during a callback does not throw.
     */
    public final CopyOnWriteArraySet<PlayerStatsListener> listeners = new CopyOnWriteArraySet<>();
    public final V.i_2 player;
    /**
     * Scratch object that notifyPositionUpdate fills through timeline.m; it is reused on every
     * call.
     */
    public final E_2 periodWindow = new E_2();
    /**
     * Shared mutable state that is read and written by nearly every callback below.
     */
    public final PlaylistState playlist = new PlaylistState();

    /** Constructs PlayerAnalytics for the given player. */
    public PlayerAnalytics(V.i_2 player) {
        this.player = player;
    }

    /** Synchronizes the playlist entries with the new timeline and notifies listeners. */
    @Override
    public final void A(F_2 timeline) {
        // An entry whose period id is found by timeline.b (result not -1) is rebuilt with the new
        // timeline and the window index from timeline.f; otherwise the old entry stays. The map is
        // written again for both cases, so lookups by period return the same object the list
        // holds.
        for (int i = 0; i < playlist.entries.size(); i++) {
            PlaylistEntry entry = playlist.entries.get(i);
            int periodIndex = timeline.b(entry.mediaPeriodId.a);
            if (periodIndex != -1) {
                int windowIndex = timeline.f(periodIndex, playlist.periodWindow, false).b_2;
                entry = new PlaylistEntry(windowIndex, timeline, entry.mediaPeriodId);
            }
            playlist.entries.set(i, entry);
            playlist.entriesByPeriod.put(entry.mediaPeriodId, entry);
        }

        // currentEntry still points at a pre-remap object, so it is remapped separately by the
        // same rule.
        if (playlist.currentEntry != null) {
            int windowIndex;
            q0.s mediaPeriodId = playlist.currentEntry.mediaPeriodId;
            int periodIndex = timeline.b(mediaPeriodId.a);
            PlaylistEntry currentEntry = playlist.currentEntry;
            if (periodIndex != -1) {
                windowIndex = timeline.f(periodIndex, playlist.periodWindow, false).b_2;
                currentEntry = new PlaylistEntry(windowIndex, timeline, mediaPeriodId);
            }
            playlist.currentEntry = currentEntry;
        }

        // The timeline is stored before updateCurrentEntry runs, because that method reads
        // playlist.timeline.
        playlist.timeline = timeline;
        playlist.selectFirstEntry();
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    /** Refreshes the event data for the current entry and notifies listeners. */
    @Override
    public final void B(o_2 format) {
        notifyCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    /** Builds the event data for the given window, timeline and media period. */
    public final f_2 notifyPositionUpdate(int windowIndex, F_2 timeline, q0.s mediaPeriodId) {
        // When timeline.o() returns true, the period id is dropped, so the non-period branch below
        // runs.
        if (timeline.o()) {
            mediaPeriodId = null;
        }
        SystemClock.elapsedRealtime();
        V.i_2 player = this.player;
        // Holds only when the timeline is the same instance as player.C.a (a reference comparison)
        // and the window index equals player.C0().
        boolean equals = (timeline == player.C.a) && (windowIndex == player.C0());
        if (mediaPeriodId == null || !mediaPeriodId.b()) {
            if (equals) {
                player.Q0();
            } else if (!timeline.o()) {
                long windowStart = timeline.m(windowIndex, periodWindow, 0L).e;
                UUID uuid = d_2.a;
            }
        } else {
            // When U0() is false, both indexes become -1, so they match the period only if its own
            // b and c are also -1.
            if (equals) {
                boolean curAdGroup = player.U0();
                int adGroupIndex = curAdGroup ? player.C.c.b : -1;
                boolean curAdGroup2 = player.U0();
                int adIndex = curAdGroup2 ? player.C.c.c : -1;
                if (adGroupIndex == mediaPeriodId.b && adIndex == mediaPeriodId.c) {
                    player.R0();
                }
            }
        }
        // These two calls run on every path. The returned value is built from the constant 7
        // alone, whatever branch ran.
        player.R0();
        d_2.b(player.C.l);
        return new f_2(7);
    }

    /** Builds the event data for the given entry, or for the single entry of the current window when none is given. */
    public final f_2 seekToPlaylistEntry(PlaylistEntry playlistEntry) {
        V.i_2 player = this.player;
        player.getClass();
        // With no entry given, the code scans for entries whose period maps to the player's
        // current window. It uses exactly one match; a second match clears the candidate and stops
        // the scan, which sends the call to the fallback below.
        if (playlistEntry == null) {
            int c0 = player.C0();
            PlaylistEntry playlistEntry2 = null;
            for (int i = 0; i < playlist.entries.size(); i++) {
                PlaylistEntry playlistEntry3 = playlist.entries.get(i);
                int b = playlist.timeline.b(playlistEntry3.mediaPeriodId.a);
                if (b != -1 && playlist.timeline.f(b, playlist.periodWindow, false).b_2 == c0) {
                    if (playlistEntry2 != null) {
                        playlistEntry2 = null;
                        break;
                    }
                    playlistEntry2 = playlistEntry3;
                }
            }
            // Fallback with no period: the player's timeline is used unless C0() is at or beyond
            // its n(), in which case F_2.a_2 is used instead.
            if (playlistEntry2 == null) {
                F_2 tracksInfo = player.C.a;
                if (c0 >= tracksInfo.n()) {
                    tracksInfo = F_2.a_2;
                }
                return notifyPositionUpdate(c0, tracksInfo, null);
            }
            playlistEntry = playlistEntry2;
        }
        // The entry's stored timeline is used, not the player's current one, so A must run first
        // for it to be up to date.
        q0.s mediaPeriodId = playlistEntry.mediaPeriodId;
        F_2 tracksInfo2 = playlistEntry.timeline;
        return notifyPositionUpdate(playlistEntry.windowIndex, tracksInfo2, mediaPeriodId);
    }

    /** Builds the event data for a media period, using its tracked entry when there is one. */
    public final void notifyPlaybackEvent(int windowIndex, q0.s mediaPeriodId) {
        V.i_2 player = this.player;
        player.getClass();
        // A tracked period uses its entry's stored window and timeline. An untracked one gets
        // F_2.a_2 together with the given period id.
        if (mediaPeriodId != null) {
            PlaylistEntry playlistEntry = playlist.entriesByPeriod.get(mediaPeriodId);
            if (playlistEntry != null) {
                seekToPlaylistEntry(playlistEntry);
                return;
            } else {
                notifyPositionUpdate(windowIndex, F_2.a_2, mediaPeriodId);
                return;
            }
        }
        // Without a period, the same bounds rule as in seekToPlaylistEntry picks between the
        // player's timeline and F_2.a_2.
        F_2 tracksInfo = player.C.a;
        if (windowIndex >= tracksInfo.n()) {
            tracksInfo = F_2.a_2;
        }
        notifyPositionUpdate(windowIndex, tracksInfo, null);
    }

    /** Builds the event data for the first entry, unless the timeline is empty or ignored. */
    public final void updateCurrentEntry() {
        // Passes entries.get(0), not firstEntry. A null here, from an empty list, an o() timeline
        // or ignoreTimeline, falls into seekToPlaylistEntry's window scan.
        PlaylistEntry playlistEntry = (!playlist.entries.isEmpty() && !playlist.timeline.o() && !playlist.ignoreTimeline) ? playlist.entries.get(0) : null;
        seekToPlaylistEntry(playlistEntry);
    }

    /** Builds the event data for the current playlist entry. */
    public final f_2 notifyCurrentEntry() {
        return seekToPlaylistEntry(playlist.currentEntry);
    }

    /** Releases all playlist entries. */
    public final void rebuildEntries() {
        // The copy is needed because j removes from playlist.entries. Iterating the live ArrayList
        // while removing would throw ConcurrentModificationException.
        ArrayList<PlaylistEntry> entries = new ArrayList<>(playlist.entries);
        for (PlaylistEntry entry : entries) {
            j(entry.windowIndex, entry.mediaPeriodId);
        }
    }

    @Override
    public final void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        notifyCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void b(int windowIndex, q0.s mediaPeriodId, x_2 e2) {
        notifyPlaybackEvent(windowIndex, mediaPeriodId);
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void c(int windowIndex, q0.s mediaPeriodId) {
        F_2 tracksInfo;
        // The entry keeps the playlist timeline only if that timeline contains the period.
        // Otherwise it gets F_2.a_2 and is remapped later by A.
        boolean equals = playlist.timeline.b(mediaPeriodId.a) != -1;
        if (equals) {
            tracksInfo = playlist.timeline;
        } else {
            tracksInfo = F_2.a_2;
        }
        PlaylistEntry playlistEntry = new PlaylistEntry(windowIndex, tracksInfo, mediaPeriodId);
        // A duplicate period id adds a second list entry, while the map keeps only the newest one.
        playlist.entries.add(playlistEntry);
        playlist.entriesByPeriod.put(mediaPeriodId, playlistEntry);
        // firstEntry is set only for the first entry added, and only when timeline.o() is false.
        if (playlist.entries.size() == 1 && !playlist.timeline.o()) {
            playlist.selectFirstEntry();
        }
        notifyPlaybackEvent(windowIndex, mediaPeriodId);
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void d(int windowIndex, q0.s mediaPeriodId) {
        // Becomes null when the period was never added through c.
        playlist.currentEntry = playlist.entriesByPeriod.get(mediaPeriodId);
        notifyPlaybackEvent(windowIndex, mediaPeriodId);
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void e() {
        notifyCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void f(ExoPlaybackException error) {
        // When error.m is 0, an entry taken from the list by the helper call is used, or null for
        // an empty list. Any other value goes through updateCurrentEntry.
        if (error.m == 0) {
            ArrayList<PlaylistEntry> entries = playlist.entries;
            PlaylistEntry playlistEntry = entries.isEmpty() ? null : (PlaylistEntry) androidx.concurrent.futures.a.e(entries, 1);
            seekToPlaylistEntry(playlistEntry);
        } else {
            updateCurrentEntry();
        }
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void g() {
        // Does anything only while ignoreTimeline is set. Clearing it lets updateCurrentEntry use
        // the entries list again.
        if (playlist.ignoreTimeline) {
            playlist.ignoreTimeline = false;
            playlist.selectFirstEntry();
            updateCurrentEntry();
            for (PlayerStatsListener obj : listeners) {
                obj.getClass();
            }
        }
    }

    @Override
    public final void h(int playbackState) {
        notifyCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void i(Surface surface) {
        notifyCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void j(int windowIndex, q0.s mediaPeriodId) {
        // Event data is built before removal, so notifyPlaybackEvent still finds the tracked
        // entry.
        notifyPlaybackEvent(windowIndex, mediaPeriodId);
        PlaylistEntry playlistEntry;
        PlaylistEntry remove = playlist.entriesByPeriod.remove(mediaPeriodId);
        if (remove != null) {
            playlist.entries.remove(remove);
            // When the removed period was current, current moves to the new head of the list, or
            // to null when the list is empty. Listeners are looped over only when something was
            // removed.
            if (playlist.currentEntry != null && mediaPeriodId.equals(playlist.currentEntry.mediaPeriodId)) {
                ArrayList<PlaylistEntry> arrayList = playlist.entries;
                if (arrayList.isEmpty()) {
                    playlistEntry = null;
                } else {
                    playlistEntry = arrayList.get(0);
                }
                playlist.currentEntry = playlistEntry;
            }
            for (PlayerStatsListener obj : listeners) {
                obj.getClass();
            }
        }
    }

    @Override
    public final void k(int windowIndex, q0.s mediaPeriodId, W0_2 loadData, x_2 eventTime, IOException error, boolean wasCanceled) {
        notifyPlaybackEvent(windowIndex, mediaPeriodId);
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void l(E0.o_2 trs) {
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void m() {
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void n(B0.a decoderCounters) {
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void o(int windowIndex, q0.s mediaPeriodId, W0_2 loadData, x_2 loadInfo) {
        notifyPlaybackEvent(windowIndex, mediaPeriodId);
        for (PlayerStatsListener holder : listeners) {
            holder.getClass();
            // Only loads with a equal to 1 are processed. This runs inside the listener loop, so
            // with two listeners FormatStats.recordLoad and the bandwidth update run twice for one
            // load.
            if (loadInfo.a == 1) {
                long start = loadInfo.f;
                long end = loadInfo.g;
                // If either timestamp equals the sentinel -9223372036854775807, duration is 0. For
                // example, f=1000 and g=1400 give 400.
                long duration = (start != -9223372036854775807L && end != -9223372036854775807L) ? end - start : 0L;

                // The bandwidth and format statistics run only when b is 2. The load report below
                // runs for any b.
                if (loadInfo.b == 2) {
                    o_2 format = loadInfo.c;
                    long bytes = loadData.b;
                    long ms = loadData.a;
                    WeakReference reference = FormatStats.playerRef;

                    // Bandwidth estimation in bits per second
                    BandwidthEstimate bm = BandwidthEstimate.instance;
                    if (bm != null && bytes > 0 && ms > 0) {
                        // loadData.a is the divisor here. For example, 500000 bytes over 1000
                        // gives 500000*8000/1000 = 4000000.
                        bm.bitrate = (bytes * 8000) / ms;
                        BandwidthListener.onBandwidthEstimate(bm.getEstimate());
                    }

                    // A measured bitrate of four times the declared one or more is not recorded
                    if (format != null) {
                        int cachedBitrate = format.q;
                        // If the declared bitrate q, the duration or the byte count is not
                        // positive, the load is recorded without the ratio check.
                        if (cachedBitrate > 0 && duration > 0 && bytes > 0) {
                            // Uses the timestamp duration, not loadData.a. For example, 1000000
                            // bytes over 1000 gives 8000000; against q=1000000 the ratio is 8, so
                            // the load is skipped.
                            double actualBitrate = (bytes * 8000.0) / duration;
                            if (!(actualBitrate / cachedBitrate >= 4.0)) {
                                FormatStats.recordLoad(format, duration, bytes);
                            }
                        } else {
                            FormatStats.recordLoad(format, duration, bytes);
                        }
                    } else {
                        FormatStats.recordLoad(format, duration, bytes);
                    }
                }

                // loadData.c and loadData.d are cast to F0.i_2 and Uri; an object of another type
                // throws ClassCastException. The duration passed may be the fallback 0.
                holder.activity.loadStats.onLoadCompleted(
                        loadData.b,
                        ((F0.i_2) loadData.c).a_2.toString(),
                        ((Uri) loadData.d).toString(),
                        duration,
                        loadInfo.b
                );
            }
        }
    }

    @Override
    public final void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        notifyCurrentEntry();
        for (PlayerStatsListener holder : listeners) {
            // Each listener's activity is overwritten with the latest name; there is no history of
            // names.
            holder.activity.audioDecoderName = decoderName;
        }
    }

    @Override
    public final void onDroppedFrames(int count, long elapsedMs) {
        // firstEntry may be null before any entry was added, which sends the call into
        // seekToPlaylistEntry's window scan.
        seekToPlaylistEntry(playlist.firstEntry);
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean z, int playbackState) {
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
        // firstEntry is taken again from the list head before the event data is rebuilt.
        playlist.selectFirstEntry();
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        notifyCurrentEntry();
        for (PlayerStatsListener holder : listeners) {
            holder.activity.videoDecoderName = decoderName;
        }
    }

    @Override
    public final void p(int windowIndex, q0.s mediaPeriodId, W0_2 loadData, x_2 loadInfo) {
        notifyPlaybackEvent(windowIndex, mediaPeriodId);
        for (PlayerStatsListener holder : listeners) {
            // The URL is reported for every load, before and regardless of the a and timestamp
            // checks below.
            holder.activity.loadListener.onUrlLoaded(((Uri) loadData.d).toString());
            
            // Timing is cached only for loads with a equal to 1 that have both timestamps set.
            // Otherwise nothing is cached.
            if (loadInfo.a == 1 && loadInfo.f != -9223372036854775807L && loadInfo.g != -9223372036854775807L) {
                String key = ((F0.i_2) loadData.c).a_2.toString();
                long duration = loadInfo.g - loadInfo.f;
                ConcurrentHashMap cache = LoadInfoCache.entries;
                // The cache is emptied once it holds more than 64 entries
                if (cache.size() > 64) {
                    // LoadInfoCache.entries is static, so the limit counts entries from all
                    // listeners. At 65 entries, the next put first clears the map and leaves only
                    // the new entry.
                    cache.clear();
                }
                // A repeated key overwrites the earlier LoadInfo.
                cache.put(key, new LoadInfo(loadInfo.b, loadInfo.c, duration));
            }
        }
    }

    @Override
    public final void q(B0.a decoderCounters) {
        // Like onDroppedFrames, this uses firstEntry rather than currentEntry.
        seekToPlaylistEntry(playlist.firstEntry);
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void r() {
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void s(k0.c_2 audioTrack) {
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void t() {
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void u(B0.a decoderCounters) {
        // Uses firstEntry as well, with the same null fallback.
        seekToPlaylistEntry(playlist.firstEntry);
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void v(int bufferSize, long bitrateEstimate, long totalBytesLoaded) {
        notifyCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void w(o_2 format) {
        notifyCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void x(B0.a decoderCounters) {
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void y(int windowIndex, q0.s mediaPeriodId, W0_2 loadData, x_2 eventTime) {
        notifyPlaybackEvent(windowIndex, mediaPeriodId);
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }

    @Override
    public final void z() {
        updateCurrentEntry();
        for (PlayerStatsListener obj : listeners) {
            obj.getClass();
        }
    }
}
