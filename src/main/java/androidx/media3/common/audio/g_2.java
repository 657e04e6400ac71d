/*
 * Packs many small callbacks for media3, Material, work and Crashlytics interfaces into one class,
 * with an int kind choosing the behavior where an interface needs more than one. Each method hands
 * its work straight to a static helper or a constructor and keeps no state besides the kind.
 * Methods without a switch act the same for every kind. createExtractors(), apply(Object),
 * evaluate and getConstructor choose their target by kind, and the remaining ExtractorsFactory
 * methods pass this instance itself to c_2.
 */
package androidx.media3.common.audio;

import format.FormatSupportPredicate;

import android.net.Uri;
import android.text.Editable;

import androidx.arch.core.util.Function;
import androidx.media3.common.Format;
import androidx.media3.common.video.FrameWriter;
import androidx.media3.common.video.SurfaceHolderFrameWriter;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.exoplayer.hls.HlsDataSourceFactory;
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistTracker;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker;
import androidx.media3.exoplayer.source.chunk.BundledChunkExtractor;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.amr.AmrExtractor;
import androidx.media3.extractor.c_2;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.Ac3Extractor;
import androidx.media3.extractor.ts.Ac4Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.PsExtractor;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.wav.WavExtractor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.PreferenceUtils;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import androidx.media3.exoplayer.util.ReleasableExecutor;
import com.google.common.base.Supplier;

public final class g_2 implements DefaultGainProvider.FadeProvider, FrameWriter.Info, CacheKeyFactory, HlsPlaylistTracker.Factory, BundledChunkExtractor.ManifestFormatMerger, DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, ExtractorsFactory, Id3Decoder.FramePredicate, Function, ShapeAppearanceModel.CornerSizeUnaryOperator, TextInputLayout.LengthCounter, FormatSupportPredicate {
    // Selects which implementation the shared methods use.
    public final int m;

    /**
     * The kind is fixed at construction, so it decides every switch below for the life of the
     * instance.
     */
    public g_2(int kind) {
        this.m = kind;
    }

    @Override // com.google.android.material.shape.ShapeAppearanceModel.CornerSizeUnaryOperator
    public CornerSize apply(CornerSize cornerSize) {
        // Ignores the kind and hands the corner size to MaskableFrameLayout.a unchanged.
        return MaskableFrameLayout.a(cornerSize);
    }

    @Override // androidx.arch.core.util.Function
    public Object apply(Object obj) {
        // Kind 25 expects a List, kind 26 a Long, and every other kind a CrashlyticsReport; an
        // argument of the wrong type throws ClassCastException.
        switch (this.m) {
            case 25:
                return WorkSpec.a((List) obj);
            case 26:
                return PreferenceUtils.a((Long) obj);
            default:
                return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) obj);
        }
    }

    @Override // androidx.media3.datasource.cache.CacheKeyFactory
    public String buildCacheKey(DataSpec dataSpec) {
        // Cache keys come from androidx.media3.datasource.cache.a.a for every kind.
        return androidx.media3.datasource.cache.a.a(dataSpec);
    }

    @Override // com.google.android.material.textfield.TextInputLayout.LengthCounter
    public int countLength(Editable editable) {
        // Length counting goes to TextInputLayout.a for every kind.
        return TextInputLayout.a(editable);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public Extractor[] createExtractors() {
        // Kinds 7 to 23 each map to one extractor helper, except 11, 12 and 15. Those three share
        // the default with 24 and any unlisted kind and get WavExtractor.a(). For example, kind 14
        // yields Mp3Extractor.b() and kind 3 yields WavExtractor.a(). Every case returns, so the
        // default label's position among the cases does not matter.
        switch (this.m) {
            case 7:
                return c_2.f();
            case 8:
                return AmrExtractor.a();
            case 9:
                return FlacExtractor.a();
            case 10:
                return FlvExtractor.a();
            case 11:
            case 12:
            case 15:
            case 24:
            default:
                return WavExtractor.a();
            case 13:
                return MatroskaExtractor.b();
            case 14:
                return Mp3Extractor.b();
            case 16:
                return FragmentedMp4Extractor.b();
            case 17:
                return Mp4Extractor.e();
            case 18:
                return OggExtractor.a();
            case 19:
                return Ac3Extractor.a();
            case 20:
                return Ac4Extractor.a();
            case 21:
                return AdtsExtractor.a();
            case 22:
                return PsExtractor.a();
            case 23:
                return TsExtractor.a();
        }
    }

    @Override // androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker.Factory
    public HlsPlaylistTracker createTracker(HlsDataSourceFactory hlsDataSourceFactory, LoadErrorHandlingPolicy loadErrorHandlingPolicy, HlsPlaylistParserFactory hlsPlaylistParserFactory, CmcdConfiguration cmcdConfiguration, Supplier<ReleasableExecutor> options) {
        // Builds a new DefaultHlsPlaylistTracker on each call and passes all five arguments
        // through in order; the kind is not used.
        return new DefaultHlsPlaylistTracker(hlsDataSourceFactory, loadErrorHandlingPolicy, hlsPlaylistParserFactory, cmcdConfiguration, options);
    }

    @Override // androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate
    public boolean evaluate(int version, int id0, int id1, int id2, int id3) {
        // Kinds 11 and 12 use Id3Decoder's two helpers, and any other kind uses Mp3Extractor.c
        // with the same five arguments.
        switch (this.m) {
            case 11:
                return Id3Decoder.a(version, id0, id1, id2, id3);
            case 12:
                return Id3Decoder.b(version, id0, id1, id2, id3);
            default:
                return Mp3Extractor.c(version, id0, id1, id2, id3);
        }
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecFlags) {
        // This switch and the three like it below have a single path, so the kind never changes
        // which c_2 helper runs; each returns whatever that helper returns.
        switch (this.m) {
            case 0:
            default:
                return c_2.b(this, codecFlags);
        }
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) {
        switch (this.m) {
            case 0:
            default:
                return c_2.c(this, enabled);
        }
    }

    @Override // androidx.media3.extractor.DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier
    public Constructor getConstructor() {
        // Kind 5 takes DefaultExtractorsFactory.a(), and every other kind takes b().
        switch (this.m) {
            case 5:
                return DefaultExtractorsFactory.a();
            default:
                return DefaultExtractorsFactory.b();
        }
    }

    @Override // androidx.media3.common.audio.DefaultGainProvider.FadeProvider
    public float getGainFactorAt(long time, long duration) {
        // Gain factors come from DefaultGainProvider.a with time and duration unchanged, whatever
        // the kind.
        return DefaultGainProvider.a(time, duration);
    }

    @Override // format.FormatSupportPredicate
    public boolean isSupported(Format format, long timeUs) {
        // timeUs is passed before format to SurfaceHolderFrameWriter.b.
        return SurfaceHolderFrameWriter.b(timeUs, format);
    }

    @Override // androidx.media3.exoplayer.source.chunk.BundledChunkExtractor.ManifestFormatMerger
    public Format merge(Format format, Format format2) {
        // Both formats go to the merge helper in the order received, for every kind.
        return androidx.media3.exoplayer.source.chunk.a.a(format, format2);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory setParseHagcMetadata(boolean enabled) {
        switch (this.m) {
            case 0:
            default:
                return c_2.d(this, enabled);
        }
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        switch (this.m) {
            case 0:
            default:
                return c_2.e(this, factory);
        }
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public Extractor[] createExtractors(Uri uri, Map map) {
        switch (this.m) {
            case 0:
            default:
                // Passes this instance, the URI and the map to c_2.a, so the kind switch of the
                // no-argument createExtractors() does not run in this method.
                return c_2.a(this, uri, map);
        }
    }
}
