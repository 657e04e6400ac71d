/*
 * Runs PreferredTrackSelector over two stereo AAC audio groups for a single audio renderer. The
 * selector's preferredAudioLabel field is set before each selectTracks call. When the label
 * matches a group, that group is chosen and fallbackAudioLanguage stays null. When no group
 * matches, the wanted label is recorded in fallbackAudioLanguage.
 */
package watch.kino.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectorResult;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Track choice: the audio track saved for a movie is chosen by name; a missing one is noted. */
@RunWith(RobolectricTestRunner.class)
public class PreferredTrackSelectorTest {

    /**
     * A renderer that reports every format as handled and supports no adaptation, so only the
     * selector's preference decides which group wins.
     */
    private static final RendererCapabilities AUDIO = new RendererCapabilities() {
        @Override public String getName() { return "audio"; }
        @Override public int getTrackType() { return C.TRACK_TYPE_AUDIO; }
        @Override public int supportsFormat(Format format) { return RendererCapabilities.create(C.FORMAT_HANDLED); }
        @Override public int supportsMixedMimeTypeAdaptation() { return RendererCapabilities.ADAPTIVE_NOT_SUPPORTED; }
    };

    /**
     * The id doubles as the group id and the format id. The formats set no label, so the label
     * text the selector looks for appears only in the id, after the colon.
     */
    private static TrackGroup audio(String id, String language) {
        return new TrackGroup(id, new Format.Builder().setId(id).setLanguage(language)
                .setSampleMimeType(MimeTypes.AUDIO_AAC).setChannelCount(2).setSampleRate(48000).build());
    }

    @Test
    public void picksTheSavedAudioTrackAndNotesAMissingOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // AdaptiveTrackSelection.Factory builds the selections, but with one track per group the
        // chosen group is the only thing the test checks.
        PreferredTrackSelector selector = new PreferredTrackSelector(context, new AdaptiveTrackSelection.Factory());
        // A track selector must be initialised with an invalidation listener and a bandwidth meter
        // before selectTracks is called; here the listener ignores invalidations.
        selector.init(() -> {}, new DefaultBandwidthMeter.Builder(context).build());
        TrackGroup english = audio("audio2:1. English", "en");
        TrackGroup russian = audio("audio6:2. Русский", "ru");
        TrackGroupArray groups = new TrackGroupArray(english, russian);
        // A period id with a fresh uid and an empty timeline are enough for selection, which looks
        // only at the groups.
        MediaSource.MediaPeriodId period = new MediaSource.MediaPeriodId(new Object());

        // "2. Русский" is the part of the Russian group's id after "audio6:", so that group should
        // be picked.
        selector.preferredAudioLabel = "2. Русский";
        TrackSelectorResult result = selector.selectTracks(new RendererCapabilities[] {AUDIO}, groups, period, Timeline.EMPTY);
        assertEquals(russian, result.selections[0].getTrackGroup());
        // The saved label was found, so no fallback language is recorded.
        assertNull(selector.fallbackAudioLanguage);

        // No group's id contains "Deutsch"; the selection still runs and the missing label is kept
        // for the caller.
        selector.preferredAudioLabel = "Deutsch";
        selector.selectTracks(new RendererCapabilities[] {AUDIO}, groups, period, Timeline.EMPTY);
        assertEquals("Deutsch", selector.fallbackAudioLanguage);
    }
}
