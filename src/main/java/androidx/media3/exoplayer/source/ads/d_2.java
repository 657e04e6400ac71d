/*
 * Runnable whose type decides how its three untyped fields are cast and which static method
 * receives them. Type 0 treats them as an AdPrepareListener, a MediaPeriodId and an IOException;
 * any other type as a ServerSideAdInsertionMediaSource, a Timeline and an AdInsertionState.
 */
package androidx.media3.exoplayer.source.ads;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.IOException;
import java.io.Serializable;

import common.AdInsertionState;

public final class d_2 implements Runnable {
    public final int type;
    public final Object target;
    public final Object argument;
    public final Serializable payload;

    public d_2(Object obj, Object obj2, Serializable serializable, int i) {
        this.type = i;
        this.target = obj;
        this.argument = obj2;
        this.payload = serializable;
    }

    @Override
    public final void run() {
        // Fields that do not match the type throw ClassCastException only when run executes, not
        // at construction.
        switch (this.type) {
            case 0:
                AdsMediaSource.AdPrepareListener.a((AdsMediaSource.AdPrepareListener) this.target, (MediaSource.MediaPeriodId) this.argument, (IOException) this.payload);
                return;
            default:
                ServerSideAdInsertionMediaSource.a((ServerSideAdInsertionMediaSource) this.target, (Timeline) this.argument, (AdInsertionState) this.payload);
                return;
        }
    }
}
