/*
 * Static list of API mirrors, taken from ServerUrls once.
 */
package watch.kino.utility;

import java.util.List;

/**
 * API mirrors that MirrorInterceptor rotates through, from the kino.api.url setting.
 */
public final class ApiConfig {
    /**
     * Computed once at class load; later changes to the property or variable are not seen unless
     * the field is reassigned.
     */
    public static List<String> urls = ServerUrls.urls();
}
