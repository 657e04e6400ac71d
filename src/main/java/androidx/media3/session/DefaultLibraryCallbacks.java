/*
 * Static default behaviour for library session callbacks, each taking the callback and the session
 * explicitly. The lookup, browse and search defaults answer at once with an already-completed
 * future holding LibraryResult error code -6, while unsubscribe succeeds with a void result.
 * delegateGetItem runs the callback's own onGetItem future through a SessionResolver.
 * checkBrowsableResult turns an item lookup result into either a void success, which may notify
 * the browser, or an error result.
 */
package androidx.media3.session;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;

import com.google.common.util.concurrent.ListenableFuture;

import concurrent.Coroutines;

public abstract class DefaultLibraryCallbacks {

    public static ListenableFuture onGetLibraryRoot(MediaLibraryService.MediaLibrarySession.Callback callback, MediaLibraryService.MediaLibrarySession session, MediaSession.ControllerInfo browser, MediaLibraryService.LibraryParams params) {
        // The future is already complete, so callers never wait, and the same error code -6 is
        // returned by each of the next four defaults.
        return Coroutines.immediateFuture(LibraryResult.ofError(-6));
    }

    public static ListenableFuture onGetItem(MediaLibraryService.MediaLibrarySession.Callback callback, MediaLibraryService.MediaLibrarySession session, MediaSession.ControllerInfo browser, String mediaId) {
        return Coroutines.immediateFuture(LibraryResult.ofError(-6));
    }

    public static ListenableFuture onGetChildren(MediaLibraryService.MediaLibrarySession.Callback callback, MediaLibraryService.MediaLibrarySession session, MediaSession.ControllerInfo browser, String parentId, int page, int pageSize, MediaLibraryService.LibraryParams params) {
        return Coroutines.immediateFuture(LibraryResult.ofError(-6));
    }

    public static ListenableFuture onSearch(MediaLibraryService.MediaLibrarySession.Callback callback, MediaLibraryService.MediaLibrarySession session, MediaSession.ControllerInfo browser, String query, MediaLibraryService.LibraryParams params) {
        return Coroutines.immediateFuture(LibraryResult.ofError(-6));
    }

    public static ListenableFuture onGetSearchResult(MediaLibraryService.MediaLibrarySession.Callback callback, MediaLibraryService.MediaLibrarySession session, MediaSession.ControllerInfo browser, String query, int page, int pageSize, MediaLibraryService.LibraryParams params) {
        return Coroutines.immediateFuture(LibraryResult.ofError(-6));
    }

    public static ListenableFuture onUnsubscribe(MediaLibraryService.MediaLibrarySession.Callback callback, MediaLibraryService.MediaLibrarySession session, MediaSession.ControllerInfo browser, String parentId) {
        // Unlike the other defaults, unsubscribing succeeds with a void result.
        return Coroutines.immediateFuture(LibraryResult.ofVoid());
    }

    public static ListenableFuture delegateGetItem(MediaLibraryService.MediaLibrarySession.Callback callback, MediaLibraryService.MediaLibrarySession session, MediaSession.ControllerInfo browser, String mediaId, final MediaLibraryService.LibraryParams params) {
        // The session, browser, mediaId and params are captured in the SessionResolver so the
        // async step can use them once the item future completes.
        ListenableFuture onGetItem = callback.onGetItem(session, browser, mediaId);
        return Util.transformFutureAsync(onGetItem, new SessionResolver(session, browser, mediaId, params));
    }

    public static ListenableFuture checkBrowsableResult(MediaSession.ControllerInfo controller, final MediaLibraryService.MediaLibrarySession session, final String mediaId, final MediaLibraryService.LibraryParams params, LibraryResult result) {
        boolean isBrowsable;
        // An item counts as browsable only for result code 0 with a non-null value whose metadata
        // isBrowsable is true; a null flag counts as false.
        if (result.resultCode == 0 && result.value != null) {
            Object value = result.value;
            Boolean isBrowsable2 = ((MediaItem) value).mediaMetadata.isBrowsable;
            isBrowsable = (isBrowsable2 == null || !isBrowsable2.booleanValue()) ? false : true;
        } else {
            isBrowsable = false;
        }
        if (isBrowsable) {
            // Controllers reporting version 0 get no children-changed call but still receive the
            // void success; others are notified with Integer.MAX_VALUE as the count.
            if (controller.getControllerVersion() != 0) {
                session.notifyChildrenChanged(controller, mediaId, Integer.MAX_VALUE, params);
            }
            return Coroutines.immediateFuture(LibraryResult.ofVoid());
        } else {
            int resultCode = result.resultCode;
            if (resultCode == 0) {
                // Code 0 with a missing or non-browsable item becomes error -3, while a failing
                // code passes through. For example, -6 stays -6, and 0 with isBrowsable false
                // becomes -3.
                resultCode = -3;
            }
            return Coroutines.immediateFuture(LibraryResult.ofError(resultCode));
        }
    }
}
