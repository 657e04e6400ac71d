/*
 * Holds four values, with no caseId, and serves four unrelated roles, each reading the fields with
 * its own casts. The roles are a future step that checks a browsable library result, a listener
 * notification with items, a resolver that bridges SessionToken.resolveToken into a
 * CallbackToFutureAdapter future, and a remote custom command send with a progress listener. Only
 * the method the caller invokes decides the role. The constructor used must therefore lay out the
 * fields the way that method reads them.
 */
package androidx.media3.session;

import android.os.Bundle;
import android.os.Handler;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.util.Consumer;
import androidx.media3.session.legacy.MediaControllerCompat;
import androidx.media3.session.legacy.MediaSessionCompat;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public final class SessionResolver implements AsyncFunction, CallbackToFutureAdapter.Resolver, MediaControllerImplBase.RemoteSessionTask, Consumer {

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    /**
     * Positional constructor for the accept, attachCompleter and run roles, which read first to
     * fourth in argument order.
     */
    public SessionResolver(Object obj, Object obj2, Object obj3, Object obj4) {
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object obj) {
        // Reads second as the String and third as the session. This is the layout that the
        // four-typed constructor below produces.
        return DefaultLibraryCallbacks.checkBrowsableResult((MediaSession.ControllerInfo) this.first, (MediaLibraryService.MediaLibrarySession) this.third, (String) this.second, (MediaLibraryService.LibraryParams) this.fourth, (LibraryResult) obj);
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        MediaBrowserImplLegacy.SubscribeCallback.notifyWithItems((MediaBrowserImplLegacy.SubscribeCallback) this.first, (String) this.second, (List) this.third, (MediaLibraryService.LibraryParams) this.fourth, (MediaBrowser.Listener) obj);
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        return SessionToken.resolveToken((Handler) this.first, (SessionTokenSupplier) this.second, (MediaControllerCompat) this.third, (MediaSessionCompat.Token) this.fourth, completer);
    }

    /**
     * Swaps the middle two values, putting the session in third and the String in second, so that
     * apply's casts line up.
     */
    public SessionResolver(MediaLibraryService.MediaLibrarySession mediaLibrarySession, MediaSession.ControllerInfo controllerInfo, String str, MediaLibraryService.LibraryParams libraryParams) {
        this.first = controllerInfo;
        this.third = mediaLibrarySession;
        this.second = str;
        this.fourth = libraryParams;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        MediaControllerImplBase.sendCustomCommandWithProgress((MediaControllerImplBase) this.first, (MediaController.ProgressListener) this.second, (SessionCommand) this.third, (Bundle) this.fourth, iMediaSession, i);
    }
}
