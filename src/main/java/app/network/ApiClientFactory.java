package app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import app.kino.info.StateHolder;
import app.util.AppUtils;
import converter.GsonConverter;
import interceptor.RequestInterceptor;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import http.ClientBuilder;
import http.QualityStat;

import watch.kino.App;
import watch.kino.api.OathInterface;

/**
 * Ленивый синглтон {@link OathInterface} поверх HTTP-клиента с набором перехватчиков.
 */
public abstract class ApiClientFactory {
    public static final String baseUrl = watch.kino.utility.BaseUrlProvider.getBaseUrl();
    /**
     * Built on the first getApi call and reused afterwards; the null check takes no lock.
     */
    public static OathInterface api = null;

    public static OathInterface getApi() {
        if (api == null) {
            // RetrofitUrlManager wraps the builder so the base URL can be switched at runtime.
            ClientBuilder mClient = RetrofitUrlManager.getInstance().with(new ClientBuilder());
            mClient.readTimeout(30, TimeUnit.SECONDS);
            mClient.connectTimeout(30, TimeUnit.SECONDS);
            // Interceptors run in the order they are added here.
            mClient.addInterceptor(new ApiInterceptor(2));
            mClient.addInterceptor(new ApiTimingInterceptor());
            mClient.addInterceptor(new MirrorInterceptor());
            mClient.addInterceptor(new UserAgentInterceptor(AppUtils.buildUserAgent(App.instance)));
            mClient.addInterceptor(new RequestInterceptor());
            // Trust setup is applied to the builder before it is wrapped and built.
            ClockSync.installTrustManager(mClient);

            ClientBuilder mClient2 = new QualityStat(mClient).newBuilder();
            QualityStat qs = new QualityStat(mClient2);
            // Lenient Gson accepts server JSON that strict parsing would reject.
            Gson gson = new GsonBuilder().setLenient().create();
            StateHolder stateHolder = new StateHolder(1);
            stateHolder.setBaseUrl(baseUrl);
            stateHolder.addElement(GsonConverter.create(gson));
            stateHolder.primary = qs;
            api = (OathInterface) stateHolder.buildRetrofit().create(OathInterface.class);
        }
        return api;
    }
}
