/*
 * Parses a device-code JSON response with Gson and checks that each snake_case field reaches its
 * getter, and that a field missing from the JSON comes back as null.
 */
package watch.kino.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device sign-in starts from the device code that the API sends as JSON. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCodeResponseTest {

    @Test
    public void readsTheDeviceCodeJson() {
        // The JSON has code, user_code, verification_uri and expires_in but no interval, so the
        // test covers a present field and an absent one.
        DeviceCodeResponse r = new Gson().fromJson("{\"code\":\"c1\",\"user_code\":\"AB12CD\","
                + "\"verification_uri\":\"http://127.0.0.1/device\",\"expires_in\":600}", DeviceCodeResponse.class);
        assertEquals("c1", r.getCode());
        assertEquals("AB12CD", r.getUserCode());
        assertEquals("http://127.0.0.1/device", r.getVerificationUri());
        // expires_in is read as an Integer object, so the expected value is boxed; 600 from the
        // JSON stays 600.
        assertEquals(Integer.valueOf(600), r.getExpiresIn());
        // No interval key in the JSON leaves the field null rather than zero.
        assertNull(r.getInterval());
    }
}
