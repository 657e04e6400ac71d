/*
 * One class implements many single-method callback interfaces from RxJava, Media3,
 * ConstraintLayout, Firebase components and the data transport library. The final mode field,
 * picked at construction, decides which branch several of those methods run. Methods such as
 * apply, create, applyPlayerAction, getGainFactorAt and getInterpolation switch on mode, each with
 * a default branch for unlisted values, while the others ignore mode entirely. Since mode never
 * changes, a caller has to construct each instance with the mode that matches the interface it
 * will be used through.
 */
package app.adapter;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import version.LibraryVersion;
import version.VersionRegistry;
import version.VersionReport;

import playback.PlaybackListener;
import playback.SpeedTracker;
import playback.TrackChangeListener;

import timber.log.Timber;

import android.database.Cursor;
import android.util.Base64;
import android.view.SurfaceView;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.Player;
import androidx.media3.common.audio.DefaultGainProvider;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;

import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import app.callbacks.BooleanCallback;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import watch.kino.App;

public final class CompositeAdapter implements Consumer, TransportScheduleCallback, CacheKeyFactory,
        Function, BooleanCallback, ComponentFactory, Continuation, com.google.android.datatransport.Transformer, SuccessContinuation,
        SpeedTracker, Interpolator, DebugViewProvider, ListenerSet.Event,
        DefaultGainProvider.FadeProvider {
    /**
     * Chosen once per instance; apply, applyPlayerAction, create, getGainFactorAt and
     * getInterpolation branch on it, and any value a method does not list falls to that method's
     * default branch.
     */
    public final int mode;

    public CompositeAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public void onResult(boolean arg) {
    }

    @Override
    public void accept(final Object arg) {
        Throwable e = (Throwable) arg;

        App app = App.instance;
        // RxJava wraps errors it cannot deliver in UndeliverableException; unwrapping the cause
        // lets the fatal-error check below see the real error.
        if (e instanceof UndeliverableException && e.getCause() != null) {
            e = e.getCause();
        }

        // VirtualMachineError, ThreadDeath and LinkageError go to the current thread's handler
        // instead of being logged, so conditions such as OutOfMemoryError are not swallowed here.
        if (e instanceof VirtualMachineError || e instanceof ThreadDeath || e instanceof LinkageError) {
            // Fatal errors go to the thread's uncaught exception handler
            Thread thread = Thread.currentThread();
            thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
        } else {
            // Non-fatal error, log it
            Timber.i(e, "undeliverable Rx error");
        }
    }

    @Override
    public Object apply(final Object arg) {
        switch (mode) {
            case 6: {
                // Copies the characters into a new String, so a mutable CharSequence such as a
                // StringBuilder can change later without affecting the result.
                CharSequence arg2 = (CharSequence) arg;

                return new String(arg2.toString());
            }

            case 8: {
                // Reads every row from the cursor's current position on: column 1 is the backend
                // name, column 2 a priority number turned into Priority by PriorityMapping, and
                // column 3 optional Base64 extras; an empty cursor yields an empty list.
                final Cursor cursor = (Cursor) arg;

                ArrayList<TransportContext> result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String backendName = cursor.getString(1);
                    // A null backend name aborts the whole read with NullPointerException, and
                    // rows already collected are discarded.
                    if (backendName == null) {
                        throw new NullPointerException("Null backendName");
                    } else {
                        Priority priority = PriorityMapping.valueOf(cursor.getInt(2));
                        String extra64Encoded = cursor.getString(3);
                        byte[] extra = null;
                        if (extra64Encoded != null) {
                            // Flag 0 is Base64.DEFAULT; a null column leaves the extras null
                            // rather than an empty array.
                            extra = Base64.decode(extra64Encoded, 0);
                        }
                        result.add(
                                TransportContext.builder().setBackendName(backendName).setExtras(extra).setPriority(priority).build());
                    }
                }
                return result;
            }

            default: {
                // Every mode other than 6 and 8 treats the argument as a
                // MessagingClientEventExtension and returns its serialized bytes.
                final MessagingClientEventExtension bookmark = (MessagingClientEventExtension) arg;

                // getClass throws NullPointerException on a null argument before any work is done.
                bookmark.getClass();
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    // An IOException is ignored, so the method then returns whatever bytes were
                    // written before the failure.
                    bookmark.writeTo(baos);
                } catch (IOException e1) {
                    // Ignore
                }
                byte[] result = baos.toByteArray();
                return result;
            }
        }
    }

    @Override
    public void applyPlayerAction(final PlaybackListener arg) {
        // Mode 15, set by the TrackChangeListener constructor, reports a state change; every other
        // mode reports a position discontinuity with the argument 1.
        switch (mode) {
            case 15:
                arg.onStateChanged();
                break;

            default:
                arg.onPositionDiscontinuity(1);
                break;
        }
    }

    @Override
    public String buildCacheKey(final DataSpec dataSpec) {
        // The key depends only on the URI, so DataSpecs for different positions or lengths of the
        // same URI share one cache entry.
        return "seek-preview:" + dataSpec.uri;
    }

    @Override
    public Object create(final ComponentContainer arg) {
        switch (mode) {
            // Modes 0, 2 and 11 reuse the factory of the first component each registrar declares;
            // any mode not listed falls through to the sessions registrar at the end.
            case 0:
                return new TransportRegistrar().getComponents().get(0).getFactory().create(arg);

            case 2:
                return new FirebaseInstallationsRegistrar().getComponents().get(0).getFactory().create(arg);

            case 11:
                return new FirebaseMessagingRegistrar().getComponents().get(0).getFactory().create(arg);

            case 13: {
                // Collects every LibraryVersion registered in the container for the report.
                Set libraryVersions = arg.setOf(LibraryVersion.class);

                VersionRegistry instance = VersionRegistry.instance;
                // Double-checked locking: the unsynchronized check skips the lock once the
                // registry exists, and the second check inside the lock catches a registry created
                // by another thread while this one waited.
                if (instance == null) {
                    synchronized (VersionRegistry.class) {
                        instance = VersionRegistry.instance;
                        if (instance == null) {
                            instance = new VersionRegistry(0);
                            VersionRegistry.instance = instance;
                        }
                    }
                }
                return new VersionReport(libraryVersions, instance);
            }
        }
        return new FirebaseSessionsRegistrar().getComponents().get(0).getFactory().create(arg);
    }

    @Override
    public void onSchedule(final Exception arg) {
    }

    public boolean isNonEmpty(final Object arg) {
        // Throws ClassCastException for non-String input and NullPointerException for null;
        // returns true for any string of at least one character, whitespace included.
        String key = (String) arg;

        return key.length() >= 1;
    }

    @Override
    public SurfaceView getDebugPreviewSurfaceView(final int width, final int height) {
        // Delegates to DebugViewProvider.NONE whatever the mode.
        return DebugViewProvider.NONE.getDebugPreviewSurfaceView(width, height);
    }

    @Override
    public float getGainFactorAt(final long position, final long duration) {
        // Modes 27 and 28 pick the equal-power fade-out and fade-in curves; every other mode uses
        // the linear fade-out.
        switch (mode) {
            case 27:
                return DefaultGainProvider.FADE_OUT_EQUAL_POWER.getGainFactorAt(position, duration);

            case 28:
                return DefaultGainProvider.FADE_IN_EQUAL_POWER.getGainFactorAt(position, duration);
        }
        return DefaultGainProvider.FADE_OUT_LINEAR.getGainFactorAt(position, duration);
    }

    @Override
    public float getInterpolation(final float arg) {
        // Each mode from 18 to 23 maps to a fixed interpolator index in Transition, and every
        // other mode uses index 1; for example, mode 20 evaluates index 4 at arg.
        switch (mode) {
            case 18:
                return Transition.getInterpolator(0, null).getInterpolation(arg);

            case 19:
                return Transition.getInterpolator(6, null).getInterpolation(arg);

            case 20:
                return Transition.getInterpolator(4, null).getInterpolation(arg);

            case 21:
                return Transition.getInterpolator(3, null).getInterpolation(arg);

            case 22:
                return Transition.getInterpolator(2, null).getInterpolation(arg);

            case 23:
                return Transition.getInterpolator(5, null).getInterpolation(arg);
        }
        return Transition.getInterpolator(1, null).getInterpolation(arg);
    }

    @Override
    public void invoke(final Object arg) {
        // Used as a ListenerSet event, it tells each listener it is applied to that the first
        // frame was rendered.
        Player.Listener listener = (Player.Listener) arg;

        listener.onRenderedFirstFrame();
    }

    @Override
    public Task then(final Object arg) {
        // Ignores its input and returns an already completed Task with a null result, so the next
        // step in a chain sees success.
        return Tasks.forResult(null);
    }

    public CompositeAdapter(final TrackChangeListener arg) {
        // Sets mode 15 so that applyPlayerAction reports state changes.
        mode = 15;
    }

    @Override
    public Object then(final Task arg) {
        // Returns the boxed Integer 403 without reading the task, whatever its outcome.
        return 403;
    }
}
