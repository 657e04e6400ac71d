/*
 * Adapts the Mapper interface to one of two static MediaControllerStub methods, chosen by caseId.
 * Each method receives the held stub and the input cast to Bundle.
 */
package androidx.media3.session;

import android.os.Bundle;

import functions.Mapper;

public final class BundleMapperTask implements Mapper {

    public final int caseId;

    public final MediaControllerStub stub;

    public BundleMapperTask(MediaControllerStub mediaControllerStub, int caseId) {
        this.caseId = caseId;
        this.stub = mediaControllerStub;
    }

    @Override
    public final Object apply(Object obj) {
        // caseId 0 selects parseBundle. Every other value, not only 1, falls through to
        // readBundle.
        switch (this.caseId) {
            case 0:
                return MediaControllerStub.parseBundle(this.stub, (Bundle) obj);
            default:
                return MediaControllerStub.readBundle(this.stub, (Bundle) obj);
        }
    }
}
