/*
 * Talks to TVmaze through URLs from NetworkHelper.buildMetadataRequest. lookupShowId finds a show
 * id by IMDb number or by exact title plus premiere year, buildEpisodesUrl addresses that show's
 * episode list, and fetchJson performs each GET. fetchJson registers the live call on the
 * CancelableCall before executing it and returns null on 404, so callers treat a missing show as
 * empty. The static cache, main-thread handler and TTL constants are shared with EpisodeFetchTask.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import watch.kino.model.EpisodeList;

/**
 * Клиент TVmaze: поиск шоу по IMDb-id или по названию и году, загрузка списка эпизодов,
 * кэш в памяти и сроки хранения для дискового кэша.
 */
public abstract class TvmazeClient {
    public static final OkHttpClient client = NetworkHelper.createClient();
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Кэш в памяти по ключу шоу: до 64 записей, LRU в порядке доступа.
     */
    public static final BytesLruCache cache =
            new BytesLruCache(64, 0.75f, true, 0);
    /**
     * ttlShort (60 minutes) is used for found lists and ttlMedium (6 hours) for empty results;
     * ttlLong (7 days) accompanies both in EpisodeFetchTask.
     */
    public static final long ttlShort = TimeUnit.MINUTES.toMillis(60);
    public static final long ttlMedium = TimeUnit.HOURS.toMillis(6);
    public static final long ttlLong = TimeUnit.DAYS.toMillis(7);

    /**
     * Ищет id шоу: по IMDb-id, иначе по точному названию и году премьеры. При нескольких совпадениях — 0.
     */
    public static int lookupShowId(CancelableCall request, int imdbId, String title, int year) throws IOException {
        JsonElement showElement;
        if (imdbId > 0) {
            HttpUrl.Builder urlB = NetworkHelper.buildMetadataRequest("tvmaze/lookup/shows").newBuilder();
            // IMDb ids are zero-padded to seven digits: 1234 becomes tt0001234.
            urlB.addQueryParameter("imdb", String.format(Locale.ROOT, "tt%07d", imdbId));
            showElement = fetchJson(request, urlB.build().toString());
            if (showElement == null) {
                return 0;
            }
            if (showElement.isJsonObject()) {
                return showElement.getAsJsonObject().get("id").getAsInt();
            }
            return 0;
        }
        // Without an IMDb id, both a title and a positive year are needed; otherwise no request is
        // made.
        if (title.isEmpty() || year <= 0) {
            return 0;
        }
        HttpUrl.Builder urlB2 = NetworkHelper.buildMetadataRequest("tvmaze/search/shows").newBuilder();
        urlB2.addQueryParameter("q", title);
        JsonElement searchResult = fetchJson(request, urlB2.build().toString());
        if (searchResult == null) {
            return 0;
        }
        if (searchResult.isJsonArray()) {
            int foundId = 0;
            Iterator it = searchResult.getAsJsonArray().iterator();
            while (it.hasNext()) {
                JsonObject show = ((JsonElement) it.next()).getAsJsonObject().getAsJsonObject("show");
                String premiered = EpisodeList.getStringOrEmpty(show, "premiered");
                if (title.equalsIgnoreCase(EpisodeList.getStringOrEmpty(show, "name"))) {
                    // Year 2008 matches a premiered value such as 2008-01-20, and the name must
                    // match ignoring case.
                    if (premiered.startsWith(year + "-")) {
                        // A second matching show makes the result ambiguous, so 0 is returned
                        // instead of picking one.
                        if (foundId != 0) {
                            return 0;
                        }
                        foundId = show.get("id").getAsInt();
                    }
                }
            }
            return foundId;
        }
        return 0;
    }

    public static HttpUrl buildEpisodesUrl(int showId) {
        return NetworkHelper.buildMetadataRequest("tvmaze/shows/" + showId + "/episodes");
    }

    public static EpisodeList parseCached(CachedValue entry) {
        // Negative entries and unparsable payloads both yield null, which callers treat the same
        // as no list.
        if (entry.negative) {
            return null;
        }
        try {
            JsonObject obj = JsonParser.parseString((String) entry.value).getAsJsonObject();
            return new EpisodeList(obj.get("id").getAsInt(), obj.getAsJsonArray("episodes"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * GET-запрос к TVmaze за JSON. Ответ 404 даёт {@code null}, прочие неуспешные ответы — IOException.
     */
    public static JsonElement fetchJson(CancelableCall request, String url) throws IOException {
        Request.Builder requestB = new Request.Builder();
        requestB.url(url);
        requestB.header("Accept", "application/json");
        Request requestMake = requestB.build();
        Call callB;
        // canceled is checked and the new call is stored on request in one synchronized block, so
        // the two steps cannot interleave with other code that holds the same lock. A canceled
        // request throws before any network traffic.
        synchronized (request) {
            if (request.canceled) {
                throw new IOException("Cancelled");
            }
            callB = client.newCall(requestMake);
            request.call = callB;
        }
        try (Response response = callB.execute()) {
            // 404 is checked before success, so a missing show or list returns null instead of an
            // IOException.
            if (response.code() == 404) {
                return null;
            }
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("TVmaze HTTP " + response.code());
            }
            // Reads the whole body. Malformed JSON throws JsonSyntaxException, a RuntimeException
            // that EpisodeFetchTask catches alongside IOException.
            return JsonParser.parseString(body.string());
        }
    }
}
