/*
 * An async command that does no work and returns the value of the static field G_2.n on each call.
 */
package androidx.media3.session;

public final class EmptyAsyncCommand implements ConnectedControllersManager.AsyncCommand {
    @Override
    public final com.google.common.util.concurrent.J_2 run() {
        return com.google.common.util.concurrent.G_2.n;
    }
}
