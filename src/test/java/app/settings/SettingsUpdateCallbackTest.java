/*
 * Calls SettingsUpdateCallback.onNext directly with an empty DeviceResponse. It then checks that
 * the five values given to the constructor were copied into the ServerCapabilities the callback
 * holds. Every setting object is created first, so the callback has a holder to write each value
 * into.
 */
package app.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import watch.kino.model.DeviceResponse;
import watch.kino.model.SelectOption;
import watch.kino.model.ServerCapabilities;
import watch.kino.model.ValueLabelChoice;
import watch.kino.model.ValueLabelOption;

/** A settings change the server accepted is written back into the cached device settings. */
public class SettingsUpdateCallbackTest {

    @Test
    public void acceptedValuesLandInSslHevcHdr4kMixedOrder() {
        ServerCapabilities caps = new ServerCapabilities();
        caps.setSslSupport(new ValueLabelChoice());
        caps.setHevcSupport(new ValueLabelOption());
        caps.setHdrSupport(new ValueLabelOption());
        caps.setFourKSupport(new ValueLabelOption());
        caps.setMixedPlaylist(new SelectOption());

        // The last five arguments go to SSL, HEVC, HDR, 4K and mixed playlist in that order, with
        // the values 1, 0, 1, 1 and 0.
        new SettingsUpdateCallback(0L, caps, 1, 0, 1, 1, 0).onNext(new DeviceResponse());

        assertEquals(Integer.valueOf(1), caps.getSslSupport().getValue());
        assertEquals(Integer.valueOf(0), caps.getHevcSupport().getValue());
        assertEquals(Integer.valueOf(1), caps.getHdrSupport().getValue());
        assertEquals(Integer.valueOf(1), caps.getFourKSupport().getValue());
        assertEquals(Integer.valueOf(0), caps.getMixedPlaylist().getValue());
    }
}
