/*
 * Packs a two-argument static call into a Runnable so it can run later. The constructor stores two
 * untyped values and a kind, and run casts both values to the types the chosen target expects
 * before calling it. Targets include ConnectedControllersManager, the browser builder, the legacy
 * controller, the controller stub, the legacy library and session stubs, MediaSessionImpl,
 * MediaSessionService, MediaBrowser and SessionToken. Nothing checks the values' types when they
 * are stored, so a mismatch between kind and arguments shows up only when run throws
 * ClassCastException.
 */
package androidx.media3.session;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.session.legacy.MediaSessionCompat;

import com.google.common.util.concurrent.J_2;
import com.google.common.util.concurrent.Q_2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import shared.PendingValue;

// Runs one of several two-argument tasks, selected by kind.
public final class DispatchRunnable implements Runnable {
    /**
     * Kinds 0 to 19 have their own cases. Any other value falls to the SessionToken completion,
     * which expects a Completer first and a PendingValue second.
     */
    public final int kind;
    /**
     * Its type is decided per kind. For example, kind 9 needs a MediaSessionImpl here and a Bundle
     * in second, while kind 18 needs a Consumer here and a MediaBrowser.Listener in second.
     */
    public final Object first;
    /**
     * Its meaning depends entirely on kind. Kinds 6 and 8 both expect an ArrayList, and kinds 7
     * and 16 both expect the J_2 type, each paired with a different first value.
     */
    public final Object second;

    public DispatchRunnable(final Object first, final Object second, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Each case number must stay paired with the argument types its creators pass. Renumbering
        // a case without changing those creators makes the casts below fail at run time.
        switch (this.kind) {
            case 0:
                ConnectedControllersManager.runAsyncCommand((AtomicReference)this.first, (ConnectedControllersManager.AsyncCommand)this.second);
                return;
            case 1:
                ConnectedControllersManager.runForControllerRecord((ConnectedControllersManager)this.first, (ConnectedControllersManager.ConnectedControllerRecord)this.second);
                return;
            case 2:
                MediaBrowser.Builder.attachBrowser((MediaControllerHolder)this.first, (MediaBrowser)this.second);
                return;
            case 3:
                MediaControllerImplLegacy.connectWithToken((MediaControllerImplLegacy)this.first, (MediaSessionCompat.Token)this.second);
                return;
            case 4:
                MediaControllerImplLegacy.applyControllerInfo((MediaControllerImplLegacy)this.first, (MediaControllerImplLegacy.ControllerInfo)this.second);
                return;
            case 5:
                MediaControllerStub.runControllerTask((MediaControllerImplBase)this.first, (MediaControllerStub.ControllerTask)this.second);
                return;
            case 6:
                MediaLibraryServiceLegacyStub.completeWithList((Q_2)this.first, (ArrayList)this.second);
                return;
            case 7:
                MediaLibraryServiceLegacyStub.completeFromFuture((Q_2)this.first, (J_2)this.second);
                return;
            case 8:
                MediaLibraryServiceLegacyStub.BrowserLegacyCb.deliverList((MediaLibraryServiceLegacyStub.BrowserLegacyCb)this.first, (ArrayList)this.second);
                return;
            case 9:
                MediaSessionImpl.runWithBundle((MediaSessionImpl)this.first, (Bundle)this.second);
                return;
            case 10:
                MediaSessionImpl.runWithPlayer((MediaSessionImpl)this.first, (Player)this.second);
                return;
            case 11:
                MediaSessionImpl.runWithPendingIntent((MediaSessionImpl)this.first, (PendingIntent)this.second);
                return;
            case 12:
                MediaSessionImpl.runWithSessionError((MediaSessionImpl)this.first, (SessionError)this.second);
                return;
            case 13:
                MediaSessionImpl.runWithPlaybackException((MediaSessionImpl)this.first, (PlaybackException)this.second);
                return;
            case 14:
                MediaSessionImpl.runWithPlayerWrapper((MediaSessionImpl)this.first, (PlayerWrapper)this.second);
                return;
            case 15:
                MediaSessionLegacyStub.runSessionTask((MediaSessionLegacyStub.SessionTask)this.first, (MediaSession.ControllerInfo)this.second);
                return;
            case 16:
                MediaSessionLegacyStub.sendResultWhenDone((J_2)this.first, (ResultReceiver)this.second);
                return;
            case 17:
                MediaSessionService.handleIntentForSession((MediaSessionImpl)this.first, (Intent)this.second);
                return;
            case 18:
                MediaBrowser.notifyListener((Consumer)this.first, (MediaBrowser.Listener)this.second);
                return;
            case 19:
                MediaSessionService.applyNotificationProvider((MediaSessionService)this.first, (MediaNotification.Provider)this.second);
                return;
            default:
                SessionToken.completeToken((CallbackToFutureAdapter.Completer)this.first, (PendingValue)this.second);
                return;
        }
    }
}
