package app.player.adaptive;

import F0.v_2;

import android.net.Uri;

import androidx.media3.common.StreamKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Playlist parser that restricts a multivariant HLS playlist to the
 * renditions named by the given stream keys, matching them by URI rather
 * than by index.
 */
public final class HlsStreamKeyFilterParser implements v_2 {

    public final List<StreamKey> streamKeys;

    public HlsStreamKeyFilterParser(List<StreamKey> streamKeys) {
        this.streamKeys = streamKeys;
    }

    @Override
    public final u0.h_2 a(Uri uri, F0.h_2 reader) throws IOException {
        // Read all bytes from the reader
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole playlist is buffered so the same bytes can be parsed twice; reading stops only
        // when read returns -1.
        byte[] buf = new byte[8192];
        int read;
        while ((read = reader.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, read);
        }
        byte[] bytes = baos.toByteArray();

        // Parse the raw bytes with the default playlist parser.
        u0.h_2 parsed = new u0.i_2().c(
                uri, new ByteArrayInputStream(bytes));

        // Only multivariant playlists are filtered; anything else passes
        // through untouched.
        if (!(parsed instanceof u0.e)) return parsed;
        // An empty key list leaves the playlist unfiltered.
        if (this.streamKeys.isEmpty()) return parsed;
        u0.e masterPlaylist = (u0.e) parsed;

        // Re-parse raw to get the typed HlsMultivariantPlaylist structure
        androidx.media3.exoplayer.hls.playlist.HlsPlaylist rawPlaylist =
                new androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser()
                        .parse(uri, new ByteArrayInputStream(bytes));

        if (!(rawPlaylist instanceof androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist)) {
            return parsed;
        }
        androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist multiPlaylist =
                (androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist) rawPlaylist;

        // Build lookup sets from URIs paired with StreamKey indices
        java.util.HashSet<android.net.Uri> selectedVariantUris = new java.util.HashSet<>();
        java.util.HashSet<android.net.Uri> selectedAudioUris = new java.util.HashSet<>();
        java.util.HashSet<android.net.Uri> selectedSubtitleUris = new java.util.HashSet<>();

        for (androidx.media3.common.StreamKey key : this.streamKeys) {
            int idx = key.streamIndex;
            // Group 0 selects variants, 1 audio and 2 subtitles; other groups and indices past the
            // list end are ignored.
            if (key.groupIndex == 0 && idx < multiPlaylist.variants.size()) {
                selectedVariantUris.add(multiPlaylist.variants.get(idx).url);
            } else if (key.groupIndex == 1 && idx < multiPlaylist.audios.size()) {
                android.net.Uri url = multiPlaylist.audios.get(idx).url;
                // Renditions without a URI cannot be matched, so they are skipped.
                if (url != null) selectedAudioUris.add(url);
            } else if (key.groupIndex == 2 && idx < multiPlaylist.subtitles.size()) {
                android.net.Uri url = multiPlaylist.subtitles.get(idx).url;
                if (url != null) selectedSubtitleUris.add(url);
            }
        }

        // Collect keys of the parsed playlist's entries whose URIs were selected
        ArrayList<p0.a> filteredKeys = new ArrayList<>();

        // Positions are matched by URI, not index, so an entry can sit at a different index here;
        // every entry sharing a selected URI is kept.
        for (int i = 0; i < masterPlaylist.e.size(); i++) {
            u0.d_2 variant = (u0.d_2) masterPlaylist.e.get(i);
            if (selectedVariantUris.contains(variant.a)) {
                filteredKeys.add(new p0.a(0, i));
            }
        }
        for (int i = 0; i < masterPlaylist.g.size(); i++) {
            u0.c_2 audio = (u0.c_2) masterPlaylist.g.get(i);
            if (selectedAudioUris.contains(audio.a)) {
                filteredKeys.add(new p0.a(1, i));
            }
        }
        for (int i = 0; i < masterPlaylist.h.size(); i++) {
            u0.c_2 sub = (u0.c_2) masterPlaylist.h.get(i);
            if (selectedSubtitleUris.contains(sub.a)) {
                filteredKeys.add(new p0.a(2, i));
            }
        }

        // If no tracks matched, pass through unfiltered
        if (filteredKeys.isEmpty()) return masterPlaylist;

        // Keys are ordered variants first, then audio, then subtitles.
        return masterPlaylist.a(filteredKeys);
    }
}
