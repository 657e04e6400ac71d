/*
 * Supplies the player with data sources that read only from the application's download cache. Each
 * createDataSource call builds a fresh cache-backed source and wraps it in a CacheReadSource.
 */
package app.listeners;

import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;

import com.google.android.exoplayer2.upstream.DataSource;
import app.player.adaptive.CacheReadSource;
import watch.kino.App;
import watch.kino.activity.LegacyPlayerActivity;

public final class CachingDataSourceFactory implements DataSource.Factory {
public final LegacyPlayerActivity activity;
public CachingDataSourceFactory(LegacyPlayerActivity activity){
    this.activity=activity;
}
@Override
public final DataSource createDataSource() {
    LegacyPlayerActivity a=activity;
    App app = (App) a.getApplication();
    Cache cache = app.getDownloadCache();
    // With a null upstream factory and a null write sink there is no network source to fall back
    // on and nothing is written to the cache, so reads can only be served from data already
    // cached.
    CacheDataSource cachingDataSource = new CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(null)
            .setCacheReadDataSourceFactory(new FileDataSource.Factory())
            .setCacheWriteDataSinkFactory(null)
            .setFlags(0)
            .createDataSource();

    return new CacheReadSource(cachingDataSource);
}
}
