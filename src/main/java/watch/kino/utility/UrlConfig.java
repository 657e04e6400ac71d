/*
 * Exposes the API base URL for deriving the image proxy host.
 */
package watch.kino.utility;

/**
 * Base URL that the image proxy host is derived from when no global domain is set.
 */
public final class UrlConfig {
    public static String getBaseUrl() {
        // Recomputed from ServerUrls on every call.
        return ServerUrls.baseUrl();
    }
}
