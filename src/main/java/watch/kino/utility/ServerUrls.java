package watch.kino.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The API base URL setting: system property kino.api.url, else environment variable
 * KINO_API_URL, else the catalogue server on this machine. It may list mirrors separated by
 * commas; the first one is the base URL.
 */
public final class ServerUrls {
    public static final String DEFAULT_URL = "http://127.0.0.1:8080/";

    public static List<String> urls() {
        String value = System.getProperty("kino.api.url");
        if (value == null || value.trim().isEmpty()) value = System.getenv("KINO_API_URL");
        if (value == null || value.trim().isEmpty()) value = DEFAULT_URL;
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
        return urls().get(0);
    }
}
