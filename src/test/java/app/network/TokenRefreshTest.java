/*
 * Tests ConnectionPool as a 401 handler: it is built from a session, a lock and a refresh action,
 * and authenticate(route, response) returns either a retry request or null to give up.
 * unauthorized() builds a 401 whose request carries the failing token and an optional prior
 * response. The refresh lambda counts its calls and writes the new token into the session. The
 * tests check that overlapping 401s share one refresh, that the new token failing again soon ends
 * the retries, and that repeated 401s in one chain and unchanged tokens are not retried.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import watch.kino.model.PlaybackSession;

/** The 401 authenticator: one refresh per 4 s for the token that failed, then a retry with the new one. */
public class TokenRefreshTest {
    /**
     * The session starts with the token "old"; the refresh action replaces it.
     */
    private final PlaybackSession session = new PlaybackSession("old", "refresh-1", 0L);
    private int refreshes;

    private ConnectionPool authenticator(String newToken) {
        return new ConnectionPool(session, new ReentrantLock(), () -> {
            refreshes++;
            // setTitle stores the token that the retry's Bearer header is then built from.
            session.setTitle(newToken);
        });
    }

    private static Response unauthorized(String token, Response prior) {
        Request request = new Request.Builder().url("http://127.0.0.1:8080/v1/user")
                .header("Authorization", "Bearer " + token).build();
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized")
                .priorResponse(prior).build();
    }

    @Test
    public void refreshesOnceThenRetriesWithTheNewToken() throws Exception {
        ConnectionPool pool = authenticator("new");
        // The 401 carries the token the session still holds, so a refresh runs and the retry is
        // sent with the new token.
        Request retry = pool.authenticate(null, unauthorized("old", null));
        assertEquals("Bearer new", retry.header("Authorization"));
        // A call that was still out with the old token just retries with the new one.
        assertEquals("Bearer new", pool.authenticate(null, unauthorized("old", null)).header("Authorization"));
        // The second 401 named the old token, which had already been replaced, so it reused the
        // new token and no second refresh ran.
        assertEquals(1, refreshes);
    }

    @Test
    public void theNewTokenFailingAgainWithin4SecondsGivesUp() throws Exception {
        ConnectionPool pool = authenticator("new");
        pool.authenticate(null, unauthorized("old", null));
        // The fresh token failing straight after its own refresh returns null instead of starting
        // another refresh.
        assertNull(pool.authenticate(null, unauthorized("new", null)));
        assertEquals(1, refreshes);
    }

    @Test
    public void aSecond401InTheSameChainIsNotRetried() throws Exception {
        // The prior response marks this as a repeated 401 in one call chain, so the handler gives
        // up before any refresh runs.
        assertNull(authenticator("new").authenticate(null, unauthorized("old", unauthorized("old", null))));
        assertEquals(0, refreshes);
    }

    @Test
    public void aRefreshThatKeepsTheTokenIsNotRetried() throws Exception {
        // The refresh ran but left the token as "old", and a retry with the same token would fail
        // the same way, so null is returned.
        assertNull(authenticator("old").authenticate(null, unauthorized("old", null)));
        assertEquals(1, refreshes);
    }
}
