/*
 * Application subclass that resets process-wide state in onCreate and lazily builds the shared
 * services. These are the API client on top of the persisted account, the show state, and the
 * media3 download manager with its caches. Account tokens travel through the PlaybackListener
 * callbacks to and from the "account" preferences. The download manager and its cache are tied to
 * the current storage folder and rebuilt when it changes, while the stream cache is a fixed LRU
 * cache under the app cache directory. The data-source factories pick one of the two caches.
 */
package watch.kino;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.media3.common.util.Util;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.work.Configuration;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import app.adapter.CompositeAdapter;
import app.download.StorageLocation;
import app.network.ApiProvider;
import io.reactivex.plugins.RxJavaPlugins;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import watch.kino.api.ApiInterface;
import watch.kino.model.PlaybackListener;
import watch.kino.model.PlaybackSession;
import watch.kino.model.ShowState;
import watch.kino.utility.ServerUrls;

/**
 * The Application: holds the API client, the account tokens, the shared show state and the
 * download and stream caches.
 */
public class App extends Application implements PlaybackListener, Configuration.Provider {
    /**
     * Keys are built by CompositeAdapter ("seek-preview:" + uri).
     */
    public static final CacheKeyFactory CACHE_KEY_FACTORY = new CompositeAdapter(0)::buildCacheKey;
    /**
     * Last failure message of each download, by request id.
     */
    public static final Map<String, String> cacheMap = new ConcurrentHashMap<>();
    /**
     * Set in onCreate; getApiService and getRepository hand it on, so they depend on onCreate
     * having run first.
     */
    public static App instance;
    public static Context context;
    /**
     * Stays empty until onCreate reads the package version, and remains empty if that lookup
     * fails; the update check compares server versions against it.
     */
    public static String versionName = "";
    public static ApiInterface apiService;
    /**
     * Push token of this device, sent with notification queries.
     */
    public static String sessionToken = "";
    private static PlaybackSession repository;
    private static ShowState session;

    /**
     * Handler bound to the main looper, for posting work to the UI thread from other threads.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StandaloneDatabaseProvider databaseProvider;
    private DownloadManager downloadManager;
    private SimpleCache downloadCache;
    private File downloadDir;
    private SimpleCache streamCache;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // The account and API client belong to this process's app: drop any left from an earlier one.
        repository = null;
        apiService = null;
        session = null;
        // versionName comes from the installed package info; the lookup of the app's own package
        // is not expected to fail, and its exception is ignored.
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionName = name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // RxJava errors that reach the global hook go to CompositeAdapter.accept instead of
        // RxJava's default handling.
        RxJavaPlugins.setErrorHandler(new CompositeAdapter(0)::accept);
        // The API domain (kino.api.url setting) that the update check and image proxy read back.
        RetrofitUrlManager.getInstance().setGlobalDomain(ServerUrls.baseUrl());
    }

    /**
     * WorkManager starts on demand with this configuration (the sync workers use it).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static ApiInterface getApiService() {
        // Created on first use and reused after that; the first call also creates the account
        // through getRepository.
        if (apiService == null) {
            apiService = ApiProvider.create(instance, getRepository(instance));
        }
        return apiService;
    }

    /**
     * The account: access token (title), refresh token (url) and expiry in epoch ms (position).
     */
    public static synchronized PlaybackSession getRepository(Context ctx) {
        // Created once per process. The listener is attached before start, so this App's onStart
        // and onStop callbacks are in place when the session starts.
        if (repository == null) {
            repository = new PlaybackSession();
            repository.setListener(instance);
            repository.start(ctx);
        }
        return repository;
    }

    /**
     * Synchronized lazy creation, so every caller shares one ShowState.
     */
    public static synchronized ShowState getSession() {
        if (session == null) {
            session = new ShowState();
        }
        return session;
    }

    public static DefaultBandwidthMeter getBandwidthMeter() {
        return DefaultBandwidthMeter.getSingletonInstance(instance);
    }

    private SharedPreferences accountPrefs() {
        return getSharedPreferences("account", MODE_PRIVATE);
    }

    @Override
    public void onStart(Context ctx, PlaybackSession account) {
        // Missing keys load as empty tokens and expiry 0, which is an account with no tokens.
        SharedPreferences prefs = accountPrefs();
        account.setTitle(prefs.getString("access_token", ""));
        account.setUrl(prefs.getString("refresh_token", ""));
        account.setPosition(prefs.getLong("expires", 0L));
    }

    @Override
    public void onStop(Context ctx, PlaybackSession account) {
        // All three values go into one edit; apply writes it to disk asynchronously.
        accountPrefs().edit()
                .putString("access_token", account.getTitle())
                .putString("refresh_token", account.getUrl())
                .putLong("expires", account.getPosition())
                .apply();
    }

    public StorageLocation getStorageInfo() {
        return StorageLocation.selectLocation(this);
    }

    /**
     * A single database provider is shared by both caches and the download manager's index.
     */
    private synchronized StandaloneDatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(this);
        }
        return databaseProvider;
    }

    /**
     * Rebuilt when the chosen download folder changes, so callers compare it with the one they hold.
     */
    public synchronized DownloadManager getDownloadManager() {
        // The folder is re-selected on every call, so a changed storage choice takes effect the
        // next time anyone asks for the manager.
        File dir = getStorageInfo().file;
        if (downloadManager == null || !dir.equals(downloadDir)) {
            if (downloadManager != null) {
                // The old manager and its cache are released before they are replaced. Callers
                // that still hold the previous manager keep a released one.
                downloadManager.release();
                downloadCache.release();
            }
            downloadDir = dir;
            // Downloads live under the chosen folder's "downloads" directory and are never
            // evicted, because NoOpCacheEvictor is used.
            downloadCache = new SimpleCache(new File(dir, "downloads"), new NoOpCacheEvictor(), getDatabaseProvider());
            // Up to three downloads run in parallel on the fixed pool, fetching through the HTTP
            // factory below.
            downloadManager = new DownloadManager(this, getDatabaseProvider(), downloadCache,
                    createHttpDataSourceFactory(), Executors.newFixedThreadPool(3));
            downloadManager.addListener(new DownloadManager.Listener() {
                @Override
                public void onDownloadChanged(DownloadManager manager, Download download, @Nullable Exception finalException) {
                    // Only terminal failures are recorded, because finalException is null for
                    // ordinary state changes. An exception without a message is stored as the text
                    // "null".
                    if (finalException != null) {
                        cacheMap.put(download.request.id, String.valueOf(finalException.getMessage()));
                    }
                }
            });
        }
        return downloadManager;
    }

    public synchronized Cache getDownloadCache() {
        // This call comes first so downloadCache matches the current folder. Both methods lock the
        // same App monitor, which Java allows to be re-entered.
        getDownloadManager();
        return downloadCache;
    }

    public synchronized Cache getStreamCache() {
        if (streamCache == null) {
            // The stream cache is capped at 512 MiB (512*1024*1024 = 536,870,912 bytes); once it
            // is full, the least recently used spans go first.
            streamCache = new SimpleCache(new File(getCacheDir(), "stream"),
                    new LeastRecentlyUsedCacheEvictor(512L * 1024 * 1024), getDatabaseProvider());
        }
        return streamCache;
    }

    public DefaultHttpDataSource.Factory createHttpDataSourceFactory() {
        // Redirects that switch between http and https are followed, which DefaultHttpDataSource
        // refuses by default.
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "KinoWatch"))
                .setAllowCrossProtocolRedirects(true);
    }

    /**
     * Online reads through the stream cache (HdrDetector probes playlists with it).
     */
    public CacheDataSource.Factory getDataSourceFactory() {
        return createCacheDataSourceFactory(false);
    }

    /**
     * Offline reads only the download cache; online reads the stream cache and fills it from HTTP.
     */
    public CacheDataSource.Factory createCacheDataSourceFactory(boolean offline) {
        // Cached spans are always read from disk with FileDataSource. The two branches differ only
        // in which cache they use and whether there is a network source.
        CacheDataSource.Factory factory = new CacheDataSource.Factory()
                .setCacheReadDataSourceFactory(new FileDataSource.Factory());
        if (offline) {
            // Offline reads have no upstream and a null write sink, so playback reads only what is
            // already downloaded and never writes to the cache.
            return factory.setCache(getDownloadCache()).setCacheWriteDataSinkFactory(null);
        }
        // FLAG_IGNORE_CACHE_ON_ERROR makes a failing cache read switch the rest of that request to
        // the network instead of failing.
        return factory.setCache(getStreamCache())
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(this, createHttpDataSourceFactory()))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }
}
