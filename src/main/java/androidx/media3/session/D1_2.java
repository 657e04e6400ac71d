/*
 * ObjectFunction that transforms a CommandButton through one of three static Controller2Cb helpers
 * chosen by the selector: b for 0, c for 1 and a for any other value. Each call passes the stored
 * callback as the first argument.
 */
package androidx.media3.session;

import functions.ObjectFunction;

public final class D1_2 implements ObjectFunction {
    public final int a;
    public final MediaSessionStub.Controller2Cb b;

    public D1_2(MediaSessionStub.Controller2Cb controller2Cb, int i) {
        this.a = i;
        this.b = controller2Cb;
    }

    @Override // functions.ObjectFunction
    public final Object apply(Object obj) {
        switch (this.a) {
            case 0:
                return MediaSessionStub.Controller2Cb.b(this.b, (CommandButton) obj);
            case 1:
                return MediaSessionStub.Controller2Cb.c(this.b, (CommandButton) obj);
            default:
                return MediaSessionStub.Controller2Cb.a(this.b, (CommandButton) obj);
        }
    }
}
