/*
 * An Rx error consumer that logs the failure's text against the media id. kind is stored but not
 * read.
 */
package components;

import app.logging.LogHolder;
import io.reactivex.functions.Consumer;

/**
 * Logs a failed HDR check of an item (kind 1); the badge simply stays hidden.
 */
public final class ErrorConsumer implements Consumer<Throwable> {

    public final int mediaId;
    public final int kind;

    public ErrorConsumer(int mediaId, int kind) {
        this.mediaId = mediaId;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        // Only toString is logged, so no stack trace is kept.
        LogHolder.logError(mediaId, error.toString());
    }
}
