/*
 * Builds a media data source in one of two ways chosen by kind, casting the two Object fields to
 * different types in each branch. Kind 0 wraps a fresh HTTP source in a MonitoredHttpSource that
 * reports to the controller's event logger. Any other kind creates a cache source and attaches the
 * throughput listener to it.
 */
package app.player;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;

import watch.kino.player.MonitoredHttpSource;
import watch.kino.player.ThroughputTransferListener;

public final class DataSourceFactory implements DataSource.Factory {
    public final int kind;
    public final Object source;
    public final Object listener;

    public DataSourceFactory(Object delegate, Object listener, int kind) {
        this.kind = kind;
        this.source = delegate;
        this.listener = listener;
    }

    @Override
    public final DataSource createDataSource() {
        // If the fields do not hold the types this branch expects, the casts throw
        // ClassCastException when the source is created, not when the factory is built.
        switch (this.kind) {
            case 0:
                PlaybackController controller = (PlaybackController) source;
                return new MonitoredHttpSource(((DefaultHttpDataSource.Factory) this.listener).createDataSource(), controller.globals.playerState.eventLogger);
            default:
                CacheDataSource cache = ((CacheDataSource.Factory) source).createDataSource();
                cache.addTransferListener((ThroughputTransferListener) this.listener);
                return cache;
        }
    }
}
