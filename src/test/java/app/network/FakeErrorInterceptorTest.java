/*
 * Drives FakeErrorInterceptor through its static failureMode and callCounter. A counting
 * interceptor sits behind it and would answer 200 if a request got through. Each test sets a mode,
 * makes calls, and checks that the served count stays zero, which shows the emulated faults are
 * produced before the chain proceeds. Because the mode and the counter are static, off() restores
 * them after every test.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The settings' emulated network faults: they answer without reaching the server. */
public class FakeErrorInterceptorTest {
    /**
     * Counts the requests that passed FakeErrorInterceptor; it must stay 0 for any emulated fault.
     */
    private int served;

    private OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(new FakeErrorInterceptor()).addInterceptor(chain -> {
            served++;
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create("{}", MediaType.get("application/json"))).build();
        }).build();
    }

    @After
    public void off() {
        FakeErrorInterceptor.failureMode = "off";
        // The cycle position is kept in callCounter, so without zeroing it the next cycle test
        // would start partway through the sequence.
        FakeErrorInterceptor.callCounter.set(0);
    }

    @Test
    public void forbiddenIsAJsonReplyThatNeverReachesTheServer() throws Exception {
        FakeErrorInterceptor.failureMode = "403";
        try (Response response = client().newCall(new Request.Builder().url("http://127.0.0.1:8080/v1/items").build()).execute()) {
            assertEquals(403, response.code());
            assertTrue(response.body().contentType().toString().contains("json"));
            assertEquals("{\"error\":\"Emulated 403 Forbidden\"}", response.body().string());
        }
        assertEquals(0, served);
    }

    @Test
    public void cycleGoesTimeoutThenBadGatewayThenForbidden() throws Exception {
        // In cycle mode each call moves the shared counter on: the first call throws
        // SocketTimeoutException, the second gets 502 and the third gets 403.
        FakeErrorInterceptor.failureMode = "cycle";
        OkHttpClient client = client();
        Request request = new Request.Builder().url("http://127.0.0.1:8080/v1/items").build();
        try {
            client.newCall(request).execute();
            throw new AssertionError("no timeout");
        } catch (SocketTimeoutException expected) {
        }
        // Both responses are opened in one try so that both are closed, and the order of the two
        // calls decides which one is second and which is third.
        try (Response second = client.newCall(request).execute(); Response third = client.newCall(request).execute()) {
            assertEquals(502, second.code());
            assertEquals(403, third.code());
        }
        assertEquals(0, served);
    }
}
