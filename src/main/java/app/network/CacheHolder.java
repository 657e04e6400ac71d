package app.network;

import com.google.android.gms.internal.measurement.g1_2;

/**
 * Холдер дискового кэша для {@link CacheInterceptor}; volatile — для видимости между потоками.
 */
public final class CacheHolder {
    /**
     * Stays null until something assigns it; the constructor sets nothing.
     */
    public volatile g1_2 store;

    public CacheHolder() {
    }
}
