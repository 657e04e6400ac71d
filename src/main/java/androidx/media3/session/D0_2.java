/*
 * Requests a media-action PendingIntent for the session from the given factory, always passing the
 * fixed command value 3.
 */
package androidx.media3.session;

import android.app.PendingIntent;

public abstract class D0_2 {
    public static PendingIntent a(MediaNotification.ActionFactory actionFactory, MediaSession mediaSession) {
        return actionFactory.createMediaActionPendingIntent(mediaSession, 3);
    }
}
