/*
 * Runnable that calls one of two Decoder.Callback notifications, chosen by the type fixed at
 * construction.
 */
package androidx.media3.decoder;

public final class b implements Runnable {
    public final int type;
    public final Decoder.Callback callback;

    public b(Decoder.Callback callback, int i) {
        this.type = i;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.callback.onOutputBufferAvailable();
                return;
            // Every type other than 0 reports an input buffer as available.
            default:
                this.callback.onInputBufferAvailable();
                return;
        }
    }
}
