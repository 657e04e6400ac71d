/*
 * Builds the real ApiInterface through Retrofit, with Gson and the RxJava 2 call adapter, over an
 * OkHttp client. The client's only interceptor records the request and answers 200 with the JSON
 * it was given. No server is involved, so each test checks both the URL Retrofit produced and the
 * models Gson filled from the body.
 */
package watch.kino.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import watch.kino.model.DeviceResponse;
import watch.kino.model.ListResponse;
import watch.kino.model.MediaItem3;

/** The catalogue API as the app calls it: the request it builds and the JSON models it reads. */
public class ApiInterfaceTest {
    private final List<Request> sent = new ArrayList<>();

    private ApiInterface api(String json) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            sent.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK")
                    .body(ResponseBody.create(json, MediaType.get("application/json"))).build();
        }).build();
        // The base URL ends with a slash, which Retrofit requires for relative endpoint paths.
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:8080/").client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ApiInterface.class);
    }

    @Test
    public void catalogPageIsRequestedAndRead() throws IOException {
        String json = "{\"status\":200,\"pagination\":{\"total\":7,\"current\":2,\"perpage\":20,\"total_items\":133},"
                + "\"items\":[{\"id\":42,\"type\":\"movie\",\"title\":\"Film / Film\",\"year\":2001,"
                + "\"genres\":[{\"id\":3,\"title\":\"Drama\"}],\"countries\":[{\"id\":1,\"title\":\"France\"}],"
                + "\"duration\":{\"average\":5400,\"total\":5400},\"imdb_rating\":7.5,"
                + "\"videos\":[{\"id\":9,\"number\":1,\"files\":[{\"quality\":\"1080p\",\"w\":1920,"
                + "\"url\":{\"hls4\":\"http://127.0.0.1:8080/hls/42.m3u8\"}}]}]}]}";
        // getItems with type, sort and page produces /v1/items, with perpage=20 added ahead of
        // those three parameters.
        ListResponse page = api(json).getItems("movies", "updated-", 2).execute().body();

        assertEquals("/v1/items?perpage=20&type=movies&sort=updated-&page=2",
                sent.get(0).url().encodedPath() + "?" + sent.get(0).url().encodedQuery());
        assertEquals(7, (int) page.getPagination().getTotal());
        MediaItem3 item = page.getItems().get(0);
        assertEquals(42, (int) item.getId());
        assertEquals("Drama", item.getGenres().get(0).getTitle());
        // The JSON names the country field title, but it is read back through getName, so the
        // model stores that field under a different name.
        assertEquals("France", item.getCountries().get(0).getName());
        // Both duration fields are 5400 in the JSON, so this checks only that getSeconds yields
        // 5400 from the duration object.
        assertEquals(5400, (int) item.getDuration().getSeconds());
        assertEquals(7.5, item.getImdbRating(), 0.0);
        assertEquals("http://127.0.0.1:8080/hls/42.m3u8", item.getVideos().get(0).getFiles().get(0).getUrl().getHls4());
    }

    @Test
    public void deviceSettingsArriveThroughRx() {
        String json = "{\"status\":200,\"device\":{\"id\":5,\"title\":\"TV\",\"settings\":{"
                + "\"support4k\":{\"label\":\"4K\",\"value\":1},\"supportHdr\":{\"label\":\"HDR\",\"value\":0}}}}";
        // blockingFirst waits for the first value of the Rx stream that the call adapter returns.
        DeviceResponse reply = api(json).getDeviceSettings().blockingFirst();

        assertEquals("/v1/device/info", sent.get(0).url().encodedPath());
        // The JSON keys support4k and supportHdr end up in getFourKSupport and getHdrSupport.
        assertEquals(1, (int) reply.getDevice().getSettings().getFourKSupport().getValue());
        assertEquals(0, (int) reply.getDevice().getSettings().getHdrSupport().getValue());
    }
}
