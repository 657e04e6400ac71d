package app.network;

import app.kino.info.StateHolder;
import com.google.gson.Gson;
import converter.GsonConverter;
import http.ClientBuilder;
import http.QualityStat;
import watch.kino.api.IntroDbClient;

/**
 * Клиент API intro-db: общий HTTP-клиент с перехватчиком кэша первым в цепочке.
 */
public abstract class IntroDbApiProvider {
    public static final IntroDbClient.Api api;

    static {
        ClientBuilder builder = NetworkHelper.createClient().newBuilder();
        // Index 0 puts the cache interceptor ahead of every interceptor copied from the shared
        // client.
        builder.interceptors.add(0, new CacheInterceptor(new CacheHolder()));
        QualityStat qualityStat1 = new QualityStat(builder);
        StateHolder stateHolder = new StateHolder(1);
        // Base URL comes from the metadata request builder with an empty path.
        stateHolder.checkBaseUrl(NetworkHelper.buildMetadataRequest(""));
        stateHolder.primary = qualityStat1;
        stateHolder.addElement(GsonConverter.create(new Gson()));
        api = (IntroDbClient.Api) stateHolder.buildRetrofit().create(IntroDbClient.Api.class);
    }
}
