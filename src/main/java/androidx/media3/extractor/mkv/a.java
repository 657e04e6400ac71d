/*
 * Implements ExtractorsFactory for three container formats chosen by a selector fixed at
 * construction. createExtractors() builds a Matroska, fragmented MP4 or MP4 extractor array from
 * the stored subtitle parser factory. The remaining interface methods pass this instance and their
 * argument to static helpers in c_2 and return what those give back, so those helpers decide
 * whether a new factory is made or a setting changes.
 */
package androidx.media3.extractor.mkv;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.c_2;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

public final class a implements ExtractorsFactory {
    /**
     * Selector: 0 picks Matroska, 1 picks fragmented MP4, and any other value picks plain MP4.
     */
    public final int m;
    /**
     * Subtitle parser factory handed to whichever static creator runs; the field is final, so
     * every array built by this instance uses the same factory.
     */
    public final SubtitleParser.Factory n;

    public a(SubtitleParser.Factory factory, int i) {
        this.m = i;
        this.n = factory;
    }

    /**
     * Each call asks the static creator for a new array, and the result is not cached here.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        switch (this.m) {
            case 0:
                return MatroskaExtractor.a(this.n);
            case 1:
                return FragmentedMp4Extractor.a(this.n);
            default:
                return Mp4Extractor.d(this.n);
        }
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int i) {
        int i2 = this.m;
        return c_2.b(this, i);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
        int i = this.m;
        return c_2.c(this, z);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory setParseHagcMetadata(boolean z) {
        int i = this.m;
        return c_2.d(this, z);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        int i = this.m;
        return c_2.e(this, factory);
    }

    /**
     * The Uri and map are not examined here; they go to c_2.a together with this factory.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors(Uri uri, Map map) {
        int i = this.m;
        return c_2.a(this, uri, map);
    }
}
