/*
 * Captures an offset, a length and a fade provider, so that each Pair this Mapper receives is
 * handed along with them to DefaultGainProvider.Builder.a.
 */
package androidx.media3.common.audio;

import android.util.Pair;

import common.Mapper;

public final class h_2 implements Mapper {
    public final long a;
    public final DefaultGainProvider.FadeProvider b;
    public final long c;

    public h_2(long offset, long length, DefaultGainProvider.FadeProvider fadeProvider) {
        this.a = offset;
        this.b = fadeProvider;
        this.c = length;
    }

    @Override // common.Mapper
    public final Object apply(Object obj) {
        // The fields go in as offset, fade provider, length, which differs from the constructor's
        // argument order.
        return DefaultGainProvider.Builder.a(this.a, this.b, this.c, (Pair) obj);
    }
}
