/*
 * Wraps one of three AudioBecomingNoisyManager calls in a Runnable: kinds 0 and 1 pass the manager
 * to its static helpers a and b, and any other kind passes the receiver to its helper a.
 */
package androidx.media3.common.audio;

public final class a implements Runnable {
    // Selects which task run() performs.
    public final int m;
    // The object the selected task acts on.
    public final Object n;

    /**
     * Takes the target first and the kind second. A target whose type does not fit the kind throws
     * ClassCastException when run() is called.
     */
    public a(Object target, int kind) {
        this.m = kind;
        this.n = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.m) {
            case 0:
                AudioBecomingNoisyManager.a((AudioBecomingNoisyManager) this.n);
                break;
            case 1:
                AudioBecomingNoisyManager.b((AudioBecomingNoisyManager) this.n);
                break;
            default:
                AudioBecomingNoisyManager.AudioBecomingNoisyReceiver.a((AudioBecomingNoisyManager.AudioBecomingNoisyReceiver) this.n);
                break;
        }
    }
}
