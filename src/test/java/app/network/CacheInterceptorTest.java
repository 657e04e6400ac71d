/*
 * Runs CacheInterceptor against a disk store of type g1_2 kept in a JUnit temporary folder. The
 * second interceptor stands in for the network: it counts calls, throws IOException while offline
 * is set, and otherwise returns a fixed JSON body. get() gives the X-Disk-Cache header, or "net"
 * when that header is absent, followed by the body. Each assertion therefore shows both where the
 * answer came from and what it was.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.internal.measurement.g1_2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Intro segments are kept on disk: a fresh copy answers offline, a stale one only when the network fails. */
public class CacheInterceptorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Plain instance fields are enough, because JUnit builds a new test object for each test
     * method and both start at zero and false.
     */
    private int networkCalls;
    private boolean offline;

    private String get(CacheHolder holder) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CacheInterceptor(holder)).addInterceptor(chain -> {
            networkCalls++;
            if (offline) throw new IOException("offline");
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create("{\"no_intro\":true}", null)).build();
        }).build();
        Request request = new Request.Builder()
                .url("http://127.0.0.1:8080/api2/introdb/segments?imdb_id=tt0000042&season=1&episode=2").build();
        try (Response response = client.newCall(request).execute()) {
            return response.header("X-Disk-Cache", "net") + " " + response.body().string();
        }
    }

    private CacheHolder holder() throws IOException {
        CacheHolder holder = new CacheHolder();
        // Each holder gets a new folder, so no test sees entries written by another.
        holder.store = new g1_2(folder.newFolder("metadata"));
        return holder;
    }

    @Test
    public void aFreshCopyAnswersWithoutTheNetwork() throws IOException {
        CacheHolder holder = holder();
        assertEquals("net {\"no_intro\":true}", get(holder));
        assertEquals("hit {\"no_intro\":true}", get(holder));
        assertEquals(1, networkCalls);
    }

    @Test
    public void aStaleCopyIsUsedOnlyWhenTheNetworkFails() throws IOException {
        CacheHolder holder = holder();
        // Seeds the entry under the key the interceptor looks up for this request's imdb_id,
        // season and episode, with arguments chosen to make the copy stale. If the key did not
        // match, the offline call would find nothing and fail instead of answering "stale".
        holder.store.O0("introdb:tt0000042:1:2", "{\"old\":1}", 0L, 60_000L);
        offline = true;
        assertEquals("stale {\"old\":1}", get(holder));
        offline = false;
        assertEquals("net {\"no_intro\":true}", get(holder));
        // Two network calls: one failed while offline and was answered from the stale copy, and
        // one succeeded. The stale copy did not stop the second request from going to the network.
        assertEquals(2, networkCalls);
    }
}
