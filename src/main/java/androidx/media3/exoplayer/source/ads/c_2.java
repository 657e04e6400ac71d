/*
 * Runnable that hands its stored AdsMediaSource and ComponentListener to one of two static
 * AdsMediaSource methods, chosen by the type fixed at construction.
 */
package androidx.media3.exoplayer.source.ads;

public final class c_2 implements Runnable {
    public final int type;
    public final AdsMediaSource source;
    public final AdsMediaSource.ComponentListener listener;

    public c_2(AdsMediaSource adsMediaSource, AdsMediaSource.ComponentListener componentListener, int i) {
        this.type = i;
        this.source = adsMediaSource;
        this.listener = componentListener;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                AdsMediaSource.b(this.source, this.listener);
                return;
            // Every type other than 0 calls AdsMediaSource.e.
            default:
                AdsMediaSource.e(this.source, this.listener);
                return;
        }
    }
}
