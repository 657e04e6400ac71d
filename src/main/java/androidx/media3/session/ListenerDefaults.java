/*
 * Supplies fallback behavior for MediaController.Listener callbacks as static methods that take
 * the listener as their first argument. Notification methods do nothing. The two methods that must
 * answer a request return a future that is already complete.
 */
package androidx.media3.session;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

import com.google.common.util.concurrent.Futures;

public abstract class ListenerDefaults {
    public static void onAvailableCommandsChanged(MediaController.Listener listener, MediaController controller, SessionCommands commands) {
    }

    public static void onChildrenChanged(MediaController.Listener listener, MediaController controller, List list) {
    }

    /**
     * Resolves immediately to a SessionResult with code -6, so a caller waiting on the future
     * never blocks when no custom handling exists.
     */
    public static ListenableFuture onCustomCommand(MediaController.Listener listener, MediaController controller, SessionCommand customCommand, Bundle args) {
        return Futures.immediateFuture(new SessionResult(-6));
    }

    /**
     * Returns the same immediate result with code -6 as onCustomCommand; the passed list is not
     * read.
     */
    public static ListenableFuture onSetCustomLayout(MediaController.Listener listener, MediaController controller, List list) {
        return Futures.immediateFuture(new SessionResult(-6));
    }

    public static void onDisconnected(MediaController.Listener listener, MediaController controller) {
    }

    public static void onExtrasChanged(MediaController.Listener listener, MediaController controller, Bundle extras) {
    }

    public static void onPlaylistChanged(MediaController.Listener listener, MediaController controller, List list) {
    }

    public static void onPlayerError(MediaController.Listener listener, MediaController controller, SessionError error) {
    }

    public static void onSessionActivityChanged(MediaController.Listener listener, MediaController controller, PendingIntent sessionActivity) {
    }
}
