/*
 * Packs a three-argument static call into a Runnable. Three untyped values are stored, and run
 * casts them to the types the chosen kind needs. It then calls into ConnectedControllersManager,
 * the legacy library stub, MediaLibrarySessionImpl, MediaSessionImpl, its play-pause key handler
 * or MediaSessionStub. The field names don't fix argument positions: each case decides whether
 * source or target comes first in its call.
 */
package androidx.media3.session;

import android.app.PendingIntent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;

import com.google.common.util.concurrent.J_2;
import com.google.common.util.concurrent.Q_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

// Runs one of several three-argument tasks, selected by kind.
public final class MultiTaskRunnable implements Runnable {
    /**
     * Kinds 0 to 11 have their own cases. Any other value runs the media-items task, which needs a
     * MediaSessionImpl source, a MediaItemsWithStartPositionPlayerTask target and a
     * MediaItemsWithStartPosition argument.
     */
    public final int kind;
    /**
     * For kind 0, kinds 4 to 10 and the default case this must be a MediaSessionImpl. Kinds 1, 2,
     * 3 and 11 instead expect a RemoteUserInfo, the Q_2 type, a ControllerInfo and a
     * ControllerInfo respectively.
     */
    public final Object source;
    public final Object target;
    public final Object argument;

    /**
     * Java's overload rules pick this constructor whenever the first argument's compile-time type
     * is assignable to MediaSessionImpl, and it stores that argument as source. The other
     * constructor stores its first argument as target instead.
     */
    public MultiTaskRunnable(final MediaSessionImpl source, final Object target, final Object argument, final int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ConnectedControllersManager.handleRecordForSession((ConnectedControllersManager)this.target, (MediaSessionImpl)this.source, (ConnectedControllersManager.ConnectedControllerRecord)this.argument);
                return;
            case 1:
                MediaLibraryServiceLegacyStub.handleRequestForUser((MediaLibraryServiceLegacyStub)this.target, (androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo)this.source, (String)this.argument);
                return;
            case 2:
                MediaLibraryServiceLegacyStub.completeWithMediaItem((J_2)this.target, (Q_2)this.source, (MediaItem)this.argument);
                return;
            case 3:
                MediaLibrarySessionImpl.handleRequestForController((MediaLibrarySessionImpl)this.target, (MediaSession.ControllerInfo)this.source, (String)this.argument);
                return;
            case 4:
                // Here source is the session and target is the controller, unlike kinds 3 and 11.
                // Swapping them at construction fails with ClassCastException when run.
                MediaSessionImpl.applyPendingIntentForController((MediaSessionImpl)this.source, (MediaSession.ControllerInfo)this.target, (PendingIntent)this.argument);
                return;
            case 5:
                MediaSessionImpl.runSessionCommand((MediaSessionImpl)this.source, (SessionCommand)this.target, (Bundle)this.argument);
                return;
            case 6:
                MediaSessionImpl.sendErrorToController((MediaSessionImpl)this.source, (MediaSession.ControllerInfo)this.target, (SessionError)this.argument);
                return;
            case 7:
                MediaSessionImpl.runTaskForController((MediaSessionImpl)this.source, (MediaSession.ControllerInfo)this.target, (Runnable)this.argument);
                return;
            case 8:
                MediaSessionImpl.sendExtrasToController((MediaSessionImpl)this.source, (MediaSession.ControllerInfo)this.target, (Bundle)this.argument);
                return;
            case 9:
                MediaSessionImpl.sendPlaybackExceptionToController((MediaSessionImpl)this.source, (MediaSession.ControllerInfo)this.target, (PlaybackException)this.argument);
                return;
            case 10:
                MediaSessionImpl.runAndSignal((MediaSessionImpl)this.source, (AtomicBoolean)this.target, (CountDownLatch)this.argument);
                return;
            case 11:
                // Here target is the key handler and source is the controller, the reverse of the
                // controller's place in kinds 4, 6, 7, 8 and 9.
                MediaSessionImpl.MediaPlayPauseKeyHandler.handleKeyEvent((MediaSessionImpl.MediaPlayPauseKeyHandler)this.target, (MediaSession.ControllerInfo)this.source, (KeyEvent)this.argument);
                return;
            default:
                MediaSessionStub.runMediaItemsTask((MediaSessionImpl)this.source, (MediaSessionStub.MediaItemsWithStartPositionPlayerTask)this.target, (MediaSession.MediaItemsWithStartPosition)this.argument);
                return;
        }
    }

    /**
     * Takes target before source, so kind 1 is built with the legacy library stub first and the
     * RemoteUserInfo second. A first argument assignable to MediaSessionImpl selects the other
     * constructor and swaps these roles.
     */
    public MultiTaskRunnable(final Object target, final Object source, final Object argument, final int kind) {
        this.kind = kind;
        this.target = target;
        this.source = source;
        this.argument = argument;
    }
}
