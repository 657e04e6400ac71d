/*
 * Defers a no-argument task on a legacy controller. run calls the first legacy task for kind 0 and
 * the second for any other kind, using the controller captured at construction.
 */
package androidx.media3.session;

public final class LegacyRunnable implements Runnable {
    public final int kind;
    public final MediaControllerImplLegacy controller;

    public LegacyRunnable(final MediaControllerImplLegacy controller, final int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaControllerImplLegacy.runFirstLegacyTask(this.controller);
                return;
            default:
                MediaControllerImplLegacy.runSecondLegacyTask(this.controller);
                return;
        }
    }
}
