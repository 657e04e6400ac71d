/*
 * Sorts three channels with ChannelComparator, which reads last-watched times from the
 * tv_channels_watched preferences under keys of the form ch_<id>. Channel 3, at 300, comes before
 * channel 2, at 100. Channel 1 has no entry and comes last.
 */
package listeners;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import watch.kino.model.VideoSource;

/** TV channels are listed by when they were last watched, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ChannelComparatorTest {

    private static VideoSource channel(int id) {
        VideoSource source = new VideoSource();
        source.setId(id);
        return source;
    }

    @Test
    public void lastWatchedChannelComesFirst() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("tv_channels_watched", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once, so the comparator sees the values
        // without waiting for the disk write.
        prefs.edit().putLong("ch_2", 100L).putLong("ch_3", 300L).apply();
        List<VideoSource> channels = new ArrayList<>();
        channels.add(channel(1));
        channels.add(channel(2));
        channels.add(channel(3));
        Collections.sort(channels, new ChannelComparator(prefs, 0));
        assertEquals(Integer.valueOf(3), channels.get(0).getId());
        assertEquals(Integer.valueOf(2), channels.get(1).getId());
        assertEquals(Integer.valueOf(1), channels.get(2).getId());
    }
}
