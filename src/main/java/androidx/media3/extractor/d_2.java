/*
 * Adapts several static metadata filters to the ObjectPredicate interface. The constructor stores
 * a selector, and apply casts its argument to the type the chosen filter expects and returns that
 * filter's boolean answer, so one class can stand in for seven different predicates.
 */
package androidx.media3.extractor;

import androidx.media3.common.Metadata;
import androidx.media3.container.MdtaMetadataEntry;
import androidx.media3.extractor.metadata.id3.CommentFrame;
import androidx.media3.extractor.metadata.id3.InternalFrame;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;

import functions.ObjectPredicate;

public final class d_2 implements ObjectPredicate {
    /**
     * Selector fixed at construction; 0 through 5 pick a specific filter, and every other value,
     * including negatives, falls to the default branch.
     */
    public final int m;

    public d_2(int i) {
        this.m = i;
    }

    @Override // functions.ObjectPredicate
    public final boolean apply(Object obj) {
        boolean result;
        // Each case casts obj before the call, so an object of the wrong type for the selector
        // throws ClassCastException; for example, m = 2 requires a TextInformationFrame.
        switch (this.m) {
            case 0:
                result = GaplessInfoHolder.a((CommentFrame) obj);
                break;
            case 1:
                result = GaplessInfoHolder.b((InternalFrame) obj);
                break;
            case 2:
                result = Mp3Extractor.a((TextInformationFrame) obj);
                break;
            case 3:
                result = Mp4Extractor.a((Metadata.Entry) obj);
                break;
            case 4:
                result = Mp4Extractor.g((MdtaMetadataEntry) obj);
                break;
            case 5:
                result = Mp4Extractor.b((MdtaMetadataEntry) obj);
                break;
            default:
                result = Mp4Extractor.f((MdtaMetadataEntry) obj);
                break;
        }
        return result;
    }
}
