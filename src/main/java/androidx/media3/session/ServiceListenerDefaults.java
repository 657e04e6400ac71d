/*
 * No-op default for service state changes on MediaSessionService.Listener, taking the listener as
 * an argument.
 */
package androidx.media3.session;

public abstract class ServiceListenerDefaults {
    public static void onServiceStateChanged(MediaSessionService.Listener listener) {
    }
}
