/*
 * Defers a SessionToken.b call until get() is invoked, keeping the context, string, legacy token
 * and legacy controller from construction. Each get() repeats the call with the same four values,
 * and nothing here caches the result.
 */
package androidx.media3.session;

import android.content.Context;

import androidx.media3.session.legacy.MediaControllerCompat;
import androidx.media3.session.legacy.MediaSessionCompat;

import functions.ObjectSupplier;

public final class E1_2 implements ObjectSupplier {
    public final Context m;
    public final String n;
    public final MediaSessionCompat.Token o;
    public final MediaControllerCompat p;

    public E1_2(Context context, String str, MediaSessionCompat.Token token, MediaControllerCompat mediaControllerCompat) {
        this.m = context;
        this.n = str;
        this.o = token;
        this.p = mediaControllerCompat;
    }

    @Override // functions.ObjectSupplier
    public final Object get() {
        return SessionToken.b(this.m, this.n, this.o, this.p);
    }
}
