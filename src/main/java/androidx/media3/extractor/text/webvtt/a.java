/*
 * Comparator that, depending on a selector set at construction, orders WebVTT cue-parser elements
 * (0) or WebvttCueInfo values (any other value) by delegating to a static comparison method.
 */
package androidx.media3.extractor.text.webvtt;

import java.util.Comparator;

public final class a implements Comparator {
    public final int m;

    public a(int i) {
        this.m = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int result;
        switch (this.m) {
            case 0:
                result = WebvttCueParser.Element.a((WebvttCueParser.Element) obj, (WebvttCueParser.Element) obj2);
                break;
            default:
                result = WebvttSubtitle.a((WebvttCueInfo) obj, (WebvttCueInfo) obj2);
                break;
        }
        return result;
    }
}
