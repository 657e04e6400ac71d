/*
 * Single-method contract for renewing stored tokens; failures surface as IOException.
 */
package app.network;

import java.io.IOException;

/**
 * Renews the stored tokens; the 401 authenticator calls it under its lock.
 */
public interface TokenRefresher {
    void refreshSession() throws IOException;
}
