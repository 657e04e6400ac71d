/*
 * Runnable that casts its target and argument by type and passes them to one of three static
 * methods: type 0 to AdPrepareListener.b with a MediaPeriodId, type 1 to ComponentListener.a with
 * an AdPlaybackState, any other type to AdsMediaSource.c with a Timeline.
 */
package androidx.media3.exoplayer.source.ads;

import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

public final class e implements Runnable {
    public final int type;
    public final Object target;
    public final Object argument;

    public e(Object obj, Object obj2, int i) {
        this.type = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        // Fields that do not match the type fail their cast only when run executes.
        switch (this.type) {
            case 0:
                AdsMediaSource.AdPrepareListener.b((AdsMediaSource.AdPrepareListener) this.target, (MediaSource.MediaPeriodId) this.argument);
                return;
            case 1:
                AdsMediaSource.ComponentListener.a((AdsMediaSource.ComponentListener) this.target, (AdPlaybackState) this.argument);
                return;
            default:
                AdsMediaSource.c((AdsMediaSource) this.target, (Timeline) this.argument);
                return;
        }
    }
}
