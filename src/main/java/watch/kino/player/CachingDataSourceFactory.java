/*
 * Creates CachingDataSource instances that share this factory's pendingResource slot, application
 * context and upstream factory. A resource placed in pendingResource is therefore served by
 * whichever created source first opens its URI for a full read.
 */
package watch.kino.player;

import android.content.Context;

import androidx.media3.datasource.DataSource;

import java.util.concurrent.atomic.AtomicReference;

import app.player.DataSourceFactory;
import watch.kino.activity.PlayerActivity;

public final class CachingDataSourceFactory implements DataSource.Factory {
  public final DataSourceFactory upstreamFactory;
  public final AtomicReference<CachedResource> pendingResource;
  public final Context context;

  public CachingDataSourceFactory(PlayerActivity activity, DataSourceFactory factory) {
    pendingResource = new AtomicReference<>();
    context = activity.getApplicationContext();
    upstreamFactory = factory;
  }

  @Override
  public DataSource createDataSource() {
    return new CachingDataSource(this);
  }
}
