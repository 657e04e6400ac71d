/*
 * Defers a legacy browse request to one of three static handlers on MediaLibraryServiceLegacyStub.
 * It carries the request's extras, remote user info and media id, plus the
 * MediaBrowserServiceCompat.Result to answer. All five values are captured at construction and
 * passed unchanged, in the same order, to whichever handler the kind selects.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.session.legacy.MediaBrowserServiceCompat;

public final class LegacyBrowseRunnable implements Runnable {
    public final int kind;
    public final androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo info;
    public final String mediaId;
    public final MediaLibraryServiceLegacyStub stub;
    public final MediaBrowserServiceCompat.Result result;
    public final Bundle extras;

    /**
     * This constructor fixes kind at 2, so run always takes the default branch; here the extras
     * bundle comes first among the parameters.
     */
    public LegacyBrowseRunnable(Bundle bundle, MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, MediaBrowserServiceCompat.Result result, androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo remoteUserInfo, String str) {
        this.kind = 2;
        this.stub = mediaLibraryServiceLegacyStub;
        this.info = remoteUserInfo;
        this.result = result;
        this.extras = bundle;
        this.mediaId = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaLibraryServiceLegacyStub.runBrowseRequestKind0(this.extras, this.stub, this.result, this.info, this.mediaId);
                return;
            case 1:
                MediaLibraryServiceLegacyStub.runBrowseRequestKind1(this.extras, this.stub, this.result, this.info, this.mediaId);
                return;
            default:
                MediaLibraryServiceLegacyStub.runBrowseRequestDefaultKind(this.extras, this.stub, this.result, this.info, this.mediaId);
                return;
        }
    }

    /**
     * General form with an explicit kind: 0 and 1 pick dedicated handlers and any other value the
     * default one.
     */
    public LegacyBrowseRunnable(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo remoteUserInfo, MediaBrowserServiceCompat.Result result, String str, Bundle bundle, int i) {
        this.kind = i;
        this.stub = mediaLibraryServiceLegacyStub;
        this.info = remoteUserInfo;
        this.result = result;
        this.mediaId = str;
        this.extras = bundle;
    }
}
