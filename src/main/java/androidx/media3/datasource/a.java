package androidx.media3.datasource;

import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingBufferQueue;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.RandomTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.gson.Gson;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import common.ChunkListUtil;
import common.CueListTransformer;
import common.CueOutputHandler;
import common.MappingFunction;
import common.PairFunction;
import components.ComponentCreator;
import convert.CueConverter;
import functions.ValueConsumer;
import inject.LazyProvider;
import inject.ProviderListener;
import registry.ComponentLookup;
import rx.CompositeDisposable;
import rx.Disposable;
import app.settings.SettingsFragment;
import tasks.PendingTask;
import tasks.TaskContinuation;
import app.util.StreamWriter;

import watch.kino.model.DeviceResponse;
import watch.kino.model.MediaItem3;

/**
 * Adapter for many callback interfaces. Only methods that switch on type use it; the others always
 * cast target to one fixed class, so a wrong target throws ClassCastException when the callback
 * runs, not when the object is built.
 */
public final class a implements ByteArrayDataSource.UriResolver, DefaultTrackSelector.TrackInfo.Factory, TrackSelectionUtil.AdaptiveTrackSelectionFactory, BinarySearchSeeker.SeekTimestampConverter, ReorderingBufferQueue.OutputConsumer, Consumer, ValueConsumer, Preference.OnPreferenceChangeListener, AccessibilityViewCommand, CanvasCompat.CanvasOperation, ComponentCreator, ProviderListener, TaskContinuation, ObjectConstructor, PairFunction, StreamWriter {
    public final int type;
    public final Object target;

    public a(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onProviderReady(LazyProvider provider) {
        CrashlyticsNativeComponentDeferredProxy.b((CrashlyticsNativeComponentDeferredProxy) this.target, provider);
    }

    @Override
    public final void accept(Object obj) {
        // Type 5 hands cues to a CueOutputHandler. Any other type treats target as a
        // CompositeDisposable and obj as a Disposable.
        switch (this.type) {
            case 5:
                CuesWithTiming cuesWithTiming = (CuesWithTiming) obj;
                ((CueOutputHandler) this.target).onCues(cuesWithTiming);
                return;
            default:
                ((CompositeDisposable) this.target).add((Disposable) obj);
                return;
        }
    }

    @Override
    public final Object createComponent(ComponentLookup lookup) {
        // Any type but 10 returns the same target instance on every call, without using lookup.
        switch (this.type) {
            case 10:
                return CrashlyticsRegistrar.a((CrashlyticsRegistrar) this.target, lookup);
            default:
                return this.target;
        }
    }

    @Override
    public final Object construct() {
        // Type 14 expects target to be a Constructor. Every other type expects a Class.
        switch (this.type) {
            case 14:
                return ConstructorConstructor.e((Constructor) this.target);
            default:
                return ConstructorConstructor.a((Class) this.target);
        }
    }

    @Override
    public final void consume(long j, ParsableByteArray parsableByteArray) {
        FragmentedMp4Extractor.c((FragmentedMp4Extractor) this.target, j, parsableByteArray);
    }

    @Override
    public final List create(int i, TrackGroup trackGroup, int[] iArr) {
        return DefaultTrackSelector.b((DefaultTrackSelector.Parameters) this.target, i, trackGroup, iArr);
    }

    @Override
    public final ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
        return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory) this.target, definition);
    }

    @Override
    public final void write(OutputStreamWriter outputStreamWriter) {
        // Builds a new Gson on each call and serializes target with MediaItem3 as its declared
        // type.
        new Gson().toJson((MediaItem3) this.target, MediaItem3.class, outputStreamWriter);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // Reading the field makes sure SettingsFragment is initialized.
        DeviceResponse response = SettingsFragment.deviceResponse;
        // The new value must be one of the list's entry values, because its index selects the
        // entry text used as the summary. Returning true lets the change be stored.
        preference.setSummary(((ListPreference) this.target).getEntries()[((ListPreference) this.target).findIndexOfValue((String) obj)]);
        return true;
    }

    @Override
    public final Object combine(Object obj, Object obj2) {
        // obj2 must be a List, not just a Collection. obj goes to MappingFunction together with
        // the owner's converter.
        Collection collection = (Collection) obj2;
        CueListTransformer owner = (CueListTransformer) this.target;
        List cues = (List) collection;
        CueConverter converter = owner.converter;
        return ChunkListUtil.transform(cues, new MappingFunction(converter, obj));
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        return BottomSheetDragHandleView.a((BottomSheetDragHandleView) this.target, view, commandArguments);
    }

    @Override
    public final byte[] resolve(Uri uri) {
        return ByteArrayDataSource.a(uri, (byte[]) this.target);
    }

    @Override
    public final void run(Canvas canvas) {
        MaskableFrameLayout.b((MaskableFrameLayout) this.target, canvas);
    }

    @Override
    public final Object then(PendingTask it) {
        // Type 12 expects a SessionReportingCoordinator target. Every other type expects a
        // CountDownLatch.
        switch (this.type) {
            case 12:
                return SessionReportingCoordinator.b((SessionReportingCoordinator) this.target, it);
            default:
                CountDownLatch countDownLatch = (CountDownLatch) this.target;
                return Utils.b(countDownLatch, it);
        }
    }

    @Override
    public final long timeUsToTargetTime(long j) {
        // Converts microseconds to a FLAC sample number. For example, 2,000,000 us at 44,100 Hz
        // gives sample 88,200.
        return ((FlacStreamMetadata) this.target).getSampleNumber(j);
    }
}
