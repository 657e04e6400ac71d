/*
 * Tests MirrorInterceptor's failover through its shared companion state: the host list, the
 * current index, the host-selected flag, the loaded flag and an atomic failure counter. Requests
 * are sent to a placeholder host and the interceptor rewrites them to a mirror. The fake network
 * answers 502 for brokenHost and 200 for any other host, with the host name as the body, so the
 * body shows which mirror served the request. twoMirrors() installs two local mirrors, and
 * restore() puts the saved list back.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Mirror failover: a broken host is skipped within the call; a chosen host is left only after 3 failures. */
public class MirrorInterceptorTest {
    private final List<String> hostsTried = new ArrayList<>();
    private String brokenHost;
    private List<HttpUrl> saved;

    private OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(new MirrorInterceptor()).addInterceptor(chain -> {
            String host = chain.request().url().host();
            hostsTried.add(host);
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(host.equals(brokenHost) ? 502 : 200).message("")
                    .body(ResponseBody.create(host, null)).build();
        }).build();
    }

    private String get() throws Exception {
        try (Response response = client().newCall(new Request.Builder().url("http://api.invalid/v1/items").build()).execute()) {
            return response.body().string();
        }
    }

    @Before
    public void twoMirrors() {
        // getHosts() returns the live list, so it is copied before being cleared in order to be
        // restored afterwards.
        saved = new ArrayList<>(MirrorInterceptor.Companion.getHosts());
        MirrorInterceptor.Companion.getHosts().clear();
        MirrorInterceptor.Companion.getHosts().add(HttpUrl.get("http://127.0.0.1:8080/"));
        MirrorInterceptor.Companion.getHosts().add(HttpUrl.get("http://127.0.0.2:8080/"));
        // The index, the host-selected flag and the failure counter are reset so each test begins
        // with no mirror chosen and no failures counted.
        MirrorInterceptor.Companion.setIndex(0);
        MirrorInterceptor.Companion.setHostSelected(false);
        MirrorInterceptor.Companion.setLoaded(true);
        MirrorInterceptor.Companion.getFailCount().set(0);
    }

    @After
    public void restore() {
        MirrorInterceptor.Companion.getHosts().clear();
        MirrorInterceptor.Companion.getHosts().addAll(saved);
        MirrorInterceptor.Companion.setIndex(0);
        MirrorInterceptor.Companion.setHostSelected(false);
    }

    @Test
    public void firstWorkingMirrorIsChosenAtOnce() throws Exception {
        brokenHost = "127.0.0.1";
        // While no mirror has been chosen, the broken first mirror is skipped within the same call
        // and the index moves to 1 straight away.
        assertEquals("127.0.0.2", get());
        assertEquals(1, MirrorInterceptor.Companion.getIndex());
    }

    @Test
    public void aChosenMirrorIsLeftOnlyAfterThreeFailures() throws Exception {
        // The first successful call chooses mirror 0.
        assertEquals("127.0.0.1", get());
        brokenHost = "127.0.0.1";
        assertEquals("127.0.0.2", get());
        assertEquals("127.0.0.2", get());
        assertEquals(0, MirrorInterceptor.Companion.getIndex());
        assertEquals("127.0.0.2", get());
        assertEquals(1, MirrorInterceptor.Companion.getIndex());
        // After the switch, the reason for the last failure is kept as text.
        assertEquals("HTTP 502", MirrorInterceptor.Companion.getStickyError());
    }
}
