/*
 * Gives the OAuth client the first configured API base URL.
 */
package watch.kino.utility;

/**
 * Base URL of the OAuth client.
 */
public final class BaseUrlProvider {
    public static String getBaseUrl() {
        // Delegates to ServerUrls each call, so it reflects the settings at that moment.
        return ServerUrls.baseUrl();
    }
}
