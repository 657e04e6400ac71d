/*
 * Stores a target and three extra values typed as Object, so that one Runnable can carry any of
 * thirteen deferred calls into the legacy library stub, the library session, the notification
 * manager, the session impl and the session stubs. run() casts target and each value to the types
 * that its chosen case expects. The values must therefore be constructed in exactly those types,
 * or the cast throws ClassCastException when the task runs, not when it is built.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.media3.common.Player;
import androidx.media3.common.util.ConditionVariable;
import androidx.media3.common.util.Consumer;
import androidx.media3.session.legacy.MediaBrowserServiceCompat;

import com.google.common.util.concurrent.Q_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredActionRunnable implements Runnable {
    // Selects which captured call run() performs.
    public final int kind;
    /**
     * The receiver of the deferred call. Every case casts it to the class that owns the static
     * method being called.
     */
    public final Object target;
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Shortcut for kind 3. The command is stored in third and the extras in second, which matches
     * the argument order that case 3 uses when it calls sendCommandToController.
     */
    public DeferredActionRunnable(MediaNotificationManager manager, MediaController controller, String command, Bundle extras) {
        this.kind = 3;
        this.target = manager;
        this.first = controller;
        this.third = command;
        this.second = extras;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        Object target = this.target;
        // Most cases pass first, second and third in that order. Cases 3, 10 and the default
        // reorder them, so the slot that a value must occupy depends on the kind.
        switch (kind) {
            case 0:
                MediaLibraryServiceLegacyStub.runRemoteUserRequest((MediaLibraryServiceLegacyStub) target, (androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo) first, (Bundle) second, (String) third);
                return;
            case 1:
                MediaLibraryServiceLegacyStub.sendResultToRemoteUser((MediaLibraryServiceLegacyStub) target, (androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo) first, (MediaBrowserServiceCompat.Result) second, (String) third);
                return;
            case 2:
                MediaLibrarySessionImpl.onFutureDoneForId((MediaLibrarySessionImpl) target, (com.google.common.util.concurrent.J_2) first, (MediaSession.ControllerInfo) second, (String) third);
                return;
            case 3:
                // Reads third before second. Because of this, the command string that the typed
                // constructor stored in third comes first.
                MediaNotificationManager.sendCommandToController((MediaNotificationManager) target, (MediaController) first, (String) third, (Bundle) second);
                return;
            case 4:
                MediaNotificationManager.onControllerFutureDone((MediaNotificationManager) target, (com.google.common.util.concurrent.J_2) first, (MediaNotificationManager.MediaControllerListener) second, (MediaSession) third);
                return;
            case 5:
                MediaSessionImpl.runTaskForController((MediaSessionImpl) target, (ResolvableFuture) first, (MediaSession.ControllerInfo) second, (MediaSessionImpl.RemoteControllerTask) third);
                return;
            case 6:
                MediaSessionImpl.applyAvailableCommands((MediaSessionImpl) target, (MediaSession.ControllerInfo) first, (SessionCommands) second, (Player.Commands) third);
                return;
            case 7:
                MediaSessionLegacyStub.ControllerLegacyCbForBroadcast.collectBroadcastItems((MediaSessionLegacyStub.ControllerLegacyCbForBroadcast) target, (AtomicInteger) first, (List) second, (ArrayList) third);
                return;
            case 8:
                MediaSessionServiceLegacyStub.connectControllerBlocking((MediaSessionServiceLegacyStub) target, (MediaSession.ControllerInfo) first, (AtomicReference) second, (ConditionVariable) third);
                return;
            case 9:
                MediaSessionServiceLegacyStub.onConnectionResult((MediaSessionServiceLegacyStub) target, (androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo) first, (MediaSession.ControllerInfo) second, (MediaSession.ConnectionResult) third);
                return;
            case 10:
                // Passes second (the controller) before first (the player task). A caller of the
                // generic constructor must still put the task in the second argument.
                MediaSessionStub.runMediaItemPlayerTask((MediaSessionImpl) target, (MediaSession.ControllerInfo) second, (MediaSessionStub.MediaItemPlayerTask) first, (List) third);
                return;
            case 11:
                MediaSessionStub.completeWhenReady((MediaSessionImpl) target, (Q_2) first, (Consumer) second, (com.google.common.util.concurrent.J_2) third);
                return;
            // Covers kind 12 and every value not listed above, including negative ones. The
            // controller comes from second and the session impl from first.
            default:
                MediaSessionStub.connectController((MediaSessionStub) target, (MediaSession.ControllerInfo) second, (MediaSessionImpl) first, (IMediaController) third);
                return;
        }
    }

    // The third argument is kept in second and the fourth in third.
    public DeferredActionRunnable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        // The kind is assigned before the values, but the order does not matter because every
        // field is final and run() reads them only after construction.
        this.kind = i;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
        this.third = obj4;
    }
}
