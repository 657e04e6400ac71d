/*
 * Reads server addresses from system properties, then environment variables, then built-in
 * defaults. setting picks one value, urls splits it into normalised mirrors, and baseUrl takes the
 * first mirror. speedTestUrl and feedUrl format their template with a node or feed id, falling
 * back to paths under baseUrl. Nothing is cached, so every call reads the settings again.
 */
package watch.kino.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The server address settings. The API base URL: system property kino.api.url, else environment
 * variable KINO_API_URL, else the catalogue server on this machine; it may list mirrors separated
 * by commas, and the first one is the base URL. The speed-test address: kino.speedtest.url, else
 * KINO_SPEEDTEST_URL, "%s" standing for the stream node; else the API server's speedtest/%s/.
 * The screensaver's feed address: kino.feed.url, else KINO_FEED_URL, "%s" standing for the feed id;
 * else the API server's feeds/%s.
 */
public final class ServerUrls {
    public static final String DEFAULT_URL = "http://127.0.0.1:8080/";

    /**
     * A property that is missing or only whitespace falls through to the variable, and a blank
     * variable falls through to the fallback; the chosen value is trimmed.
     */
    private static String setting(String property, String variable, String fallback) {
        String value = System.getProperty(property);
        if (value == null || value.trim().isEmpty()) value = System.getenv(variable);
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    public static List<String> urls() {
        String value = setting("kino.api.url", "KINO_API_URL", DEFAULT_URL);
        List<String> urls = new ArrayList<>();
        for (String url : value.split(",")) {
            url = url.trim();
            if (url.isEmpty()) continue;
            // Retrofit needs a base URL that ends in "/".
            urls.add(url.endsWith("/") ? url : url + "/");
        }
        return urls;
    }

    public static String baseUrl() {
        // Expects at least one non-empty entry; a value made only of commas leaves the list empty
        // and get(0) throws IndexOutOfBoundsException.
        return urls().get(0);
    }

    public static String speedTestUrl(String node) {
        // With no setting, node "ams" gives baseUrl() + "speedtest/ams/"; a template without %s is
        // used as is, since String.format ignores the extra argument.
        return String.format(setting("kino.speedtest.url", "KINO_SPEEDTEST_URL", baseUrl() + "speedtest/%s/"), node);
    }

    public static String feedUrl(String feed) {
        // Same scheme as speedTestUrl; feed "x" with no setting gives baseUrl() + "feeds/x".
        return String.format(setting("kino.feed.url", "KINO_FEED_URL", baseUrl() + "feeds/%s"), feed);
    }
}
