/*
 * Maps one object under a fixed selector: 0 passes a CuesWithTiming to CuesWithTimingSubtitle.a,
 * and any other value turns a Cue into its serializable bundle through toSerializableBundle.
 */
package androidx.media3.extractor.text;

import androidx.media3.common.text.Cue;

import functions.ObjectFunction;

public final class a implements ObjectFunction {
    public final int a;

    public a(int i) {
        this.a = i;
    }

    @Override // functions.ObjectFunction
    public final Object apply(Object obj) {
        switch (this.a) {
            case 0:
                return CuesWithTimingSubtitle.a((CuesWithTiming) obj);
            default:
                return ((Cue) obj).toSerializableBundle();
        }
    }
}
