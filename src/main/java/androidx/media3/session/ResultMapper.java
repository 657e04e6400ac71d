/*
 * Maps a result through one of two static converters. caseId 0 casts the input to List for
 * MediaSessionManager, and any other id casts it to Void for MediaSessionService.
 */
package androidx.media3.session;

import java.util.List;

import functions.Mapper;

public final class ResultMapper implements Mapper {

    public final int caseId;

    public ResultMapper(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.caseId) {
            case 0:
                return MediaSessionManager.convertList((List) obj);
            default:
                return MediaSessionService.mapVoidResult((Void) obj);
        }
    }
}
