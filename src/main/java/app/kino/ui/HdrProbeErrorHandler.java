package app.kino.ui;

import io.reactivex.functions.Consumer;
import timber.log.Timber;

/**
 * Kind 0: a failed HDR probe of an episode is only logged; the row keeps its plain badge.
 */
public final class HdrProbeErrorHandler implements Consumer<Throwable> {
    public final Integer id;
    public final int kind;

    public HdrProbeErrorHandler(Integer id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        Timber.w(error, "HDR probe failed for video %s", id);
    }
}
