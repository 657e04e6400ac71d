/*
 * Overrides two of the parent's methods taking the error count: a chunk abort gets fixed values of
 * its own, an HTTP 429 response gets a value growing with the error count from one of them, and
 * every other error falls through to the parent's rules.
 */
package app.player.adaptive;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

import watch.kino.player.legacy.ChunkAbortDataSource;

public final class LoadErrorPolicy extends K4.d_2
{
    @Override
    public final long m( int dataType, long loadDurationMs, IOException exception, int errorCount )
    {
        if ( exception instanceof ChunkAbortDataSource.ChunkAbortedException )
            return 0L;
        if ( exception instanceof HttpDataSource.InvalidResponseCodeException && ((HttpDataSource.InvalidResponseCodeException) exception).responseCode == 429 )
            return Math.min( errorCount * 1000L, 5000L );
        return super.m( dataType, loadDurationMs, exception, errorCount );
    }

    @Override
    public final long k( int dataType, long loadDurationMs, IOException exception, int errorCount )
    {
        if ( exception instanceof ChunkAbortDataSource.ChunkAbortedException )
            return 30000L;
        return super.k( dataType, loadDurationMs, exception, errorCount );
    }

    public LoadErrorPolicy( int minimumRetryCount )
    {
        super( minimumRetryCount );
    }
}
