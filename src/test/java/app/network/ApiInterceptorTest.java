/*
 * Checks that ApiInterceptor puts an Authorization header on each outgoing request, built from the
 * token in the static ApiProvider.account, and leaves the header off when that token is blank. A
 * second interceptor behind it records the request as it leaves and answers 200 itself, so no
 * socket is opened.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import watch.kino.model.PlaybackSession;

/** The access token of the account goes on each API request as a Bearer header. */
public class ApiInterceptorTest {
    /**
     * Every request that reached the recording interceptor, in order; send() returns the last one.
     */
    private final List<Request> sent = new ArrayList<>();

    private Request send() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ApiInterceptor()).addInterceptor(chain -> {
            sent.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create("{}", null)).build();
        }).build();
        client.newCall(new Request.Builder().url("http://127.0.0.1:8080/v1/user").build()).execute().close();
        return sent.get(sent.size() - 1);
    }

    @After
    public void signOut() {
        // ApiProvider.account is static, so it is cleared after each test or a signed-in session
        // would carry into the next test.
        ApiProvider.account = null;
    }

    @Test
    public void bearerOfTheSignedInAccount() throws Exception {
        ApiProvider.account = new PlaybackSession("abc", "r", 0L);
        assertEquals("Bearer abc", send().header("Authorization"));
        // The token is blanked on the same session object, which is not reassigned, so the missing
        // header shows the interceptor reads the token again for each request.
        ApiProvider.account.setTitle("");
        assertNull(send().header("Authorization"));
    }
}
