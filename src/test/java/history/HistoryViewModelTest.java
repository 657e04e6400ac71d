/*
 * Runs a JDK HttpServer on a free local port. It records the query of each request to
 * /v1/history/clear-for-media and answers 200 with no body. Retrofit builds the real ApiInterface
 * against that server. HistoryViewModel's suspend removeFromHistory is driven from Java through
 * runBlocking, passing the continuation by hand. An id of 0 is refused with an error result, and
 * id 7 reaches the server as id=7.
 */
package history;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import resource.ActionResult;
import resource.ResultStatus;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import watch.kino.api.ApiInterface;

/** A long click on a history row clears that media from the history on the server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryViewModelTest {

    @Test
    public void refusesBadIdsAndClearsGoodOnes() throws Exception {
        AtomicReference<String> query = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back later with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/history/clear-for-media", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            // A length of -1 tells the server the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ApiInterface api = new Retrofit.Builder()
                    .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(ApiInterface.class);
            HistoryViewModel model = new HistoryViewModel(api);

            ActionResult<?> refused = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> model.removeFromHistory(0, continuation));
            assertEquals(ResultStatus.ERROR, refused.getStatus());
            assertEquals("Invalid history media ID", refused.getMessage());

            ActionResult<?> cleared = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> model.removeFromHistory(7, continuation));
            assertEquals(ResultStatus.SUCCESS, cleared.getStatus());
            assertEquals("id=7", query.get());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }
}
