/*
 * Wraps a Track transformation as an ObjectFunction bound to one extractor: with selector 0 it
 * calls modifyTrack on a FragmentedMp4Extractor, and otherwise it passes the extractor and track
 * to Mp4Extractor.c.
 */
package androidx.media3.extractor.mp4;

import androidx.media3.extractor.Extractor;

import functions.ObjectFunction;

public final class a implements ObjectFunction {
    /**
     * The stored extractor must be of the type this selector casts to, or apply throws
     * ClassCastException.
     */
    public final int a;
    public final Extractor b;

    public a(Extractor extractor, int i) {
        this.a = i;
        this.b = extractor;
    }

    @Override // functions.ObjectFunction
    public final Object apply(Object obj) {
        switch (this.a) {
            case 0:
                return ((FragmentedMp4Extractor) this.b).modifyTrack((Track) obj);
            default:
                return Mp4Extractor.c((Mp4Extractor) this.b, (Track) obj);
        }
    }
}
