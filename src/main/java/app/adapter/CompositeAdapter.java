package app.adapter;

import app.loader.LoadingHandler;
import app.kino.info.Country;
import app.messaging.Bookmark;
import app.text.ComponentContainer;
import app.ui.CallbackHandler;
import priority.Priorities;
import version.LibraryVersion;
import version.VersionRegistry;
import version.VersionReport;

import transport.Converter;
import transport.Listener;
import transport.Priority;

import processing.Processor;

import events.EventEntry;

import components.Callback;

import playback.PlaybackListener;
import playback.SpeedTracker;
import playback.TrackChangeListener;

import payload.Payload;

import tasks.Chainable;
import tasks.Task;
import tasks.Transformer;

import logging.LogHolder;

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

import callbacks.BooleanCallback;

import io.reactivex.exceptions.UndeliverableException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import audio.AudioTrack2;

import watch.kino.App;
import watch.kino.activity.InfoActivity;
import watch.kino.activity.SearchActivity;

import errors.ErrorHandler;

/**
 * One adapter class serves many callback interfaces. The mode chosen at construction decides which
 * branch each method takes, and unlisted modes fall through to the default branch.
 */
public final class CompositeAdapter implements ErrorHandler, Listener, CacheKeyFactory,
        AudioTrack2, BooleanCallback, Callback, Transformer, Processor, Converter, Chainable,
        SpeedTracker, Interpolator, DebugViewProvider, ListenerSet.Event,
        DefaultGainProvider.FadeProvider {
    public final int mode;

    public CompositeAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public void onVisibilityChanged(boolean arg) {
        int param = InfoActivity.DEFAULT_STATE;
    }

    @Override
    public void accept(final Object arg) {
        Throwable e = (Throwable) arg;

        App app = App.instance;
        // Unwrap the cause first, so the fatal check below sees the real error rather than its
        // wrapper.
        if (e instanceof UndeliverableException && e.getCause() != null) {
            e = e.getCause();
        }

        // Fatal errors are handed on rather than logged, so they are not swallowed here.
        if (e instanceof VirtualMachineError || e instanceof ThreadDeath || e instanceof LinkageError) {
            // Fatal errors go to the thread's uncaught exception handler
            Thread thread = Thread.currentThread();
            thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
        } else {
            // Non-fatal error, log it
            Object[] p = {};
            LogHolder.DebugLog.getClass();
            CallbackHandler.logInfo(p);
        }
    }

    @Override
    public Object apply(final Object arg) {
        // Mode 6 copies a text value, and mode 8 reads event rows. Every other mode encodes a
        // bookmark.
        switch (mode) {
            case 6: {
                CharSequence arg2 = (CharSequence) arg;

                int param = SearchActivity.requestCode;
                return new String(arg2.toString());
            }

            case 8: {
                final Cursor cursor = (Cursor) arg;

                ArrayList<EventEntry> result = new ArrayList<>();
                // Reads from the cursor's current position to the end. The cursor is not closed
                // here, so the caller keeps ownership of it.
                while (cursor.moveToNext()) {
                    String backendName = cursor.getString(1);
                    // A row with a null backend name aborts the whole read. Rows already collected
                    // are not returned.
                    if (backendName == null) {
                        throw new NullPointerException("Null backendName");
                    } else {
                        Priority priority = Priorities.fromValue(cursor.getInt(2));
                        String extra64Encoded = cursor.getString(3);
                        byte[] extra = null;
                        // A null extra column stays null rather than becoming an empty array.
                        if (extra64Encoded != null) {
                            extra = Base64.decode(extra64Encoded, 0);
                        }
                        result.add(
                                new EventEntry(backendName, extra, priority));
                    }
                }
                return result;
            }

            default: {
                final Bookmark bookmark = (Bookmark) arg;

                // Throws at once on a null bookmark before any encoding starts.
                bookmark.getClass();
                final LoadingHandler encoder = Country.encoder;
                // Fails fast if the shared encoder has not been set.
                encoder.getClass();
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    encoder.encodeObject(bookmark, baos);
                } catch (IOException e1) {
                    // Ignore
                }
                // If encoding failed, this holds only the bytes written before the failure,
                // possibly none.
                byte[] result = baos.toByteArray();
                return result;
            }
        }
    }

    @Override
    public void applyPlayerAction(final PlaybackListener arg) {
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
        App app = App.instance;
        // The prefix keeps these keys apart from keys that are just the bare URI string.
        return "seek-preview:" + dataSpec.uri;
    }

    @Override
    public Object createComponents(final ComponentContainer arg) {
        switch (mode) {
            case 0:
                return TransportRegistrar.a(arg);

            case 2:
                return FirebaseInstallationsRegistrar.a(arg);

            case 11:
                return FirebaseMessagingRegistrar.a(arg);

            case 13: {
                Set libraryVersions = arg.setOf(LibraryVersion.class);

                // Double-checked locking ensures only one registry is ever created, even when
                // threads race here. The second read inside the lock catches an instance made by
                // another thread.
                VersionRegistry instance = VersionRegistry.instance;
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
        // Every unlisted mode ends up here.
        return FirebaseSessionsRegistrar.a(arg);
    }

    @Override
    public void onError(final Exception arg) {
    }

    /**
     * Returns true for any string of one or more characters. A null argument throws.
     */
    public boolean isNonEmpty(final Object arg) {
        String key = (String) arg;

        int param = SearchActivity.requestCode;
        return key.length() >= 1;
    }

    @Override
    public SurfaceView getDebugPreviewSurfaceView(final int width, final int height) {
        return androidx.media3.common.c_2.a(width, height);
    }

    @Override
    public float getGainFactorAt(final long position, final long duration) {
        // Modes 27 and 28 pick their own curves, and every other mode uses the default curve.
        switch (mode) {
            case 27:
                return DefaultGainProvider.d(position, duration);

            case 28:
                return DefaultGainProvider.c(position, duration);
        }
        return DefaultGainProvider.b(position, duration);
    }

    @Override
    public float getInterpolation(final float arg) {
        // Modes 18 to 23 each map to their own curve, and every other mode uses the default curve.
        switch (mode) {
            case 18:
                return Transition.a(arg);

            case 19:
                return Transition.h(arg);

            case 20:
                return Transition.f(arg);

            case 21:
                return Transition.e(arg);

            case 22:
                return Transition.c(arg);

            case 23:
                return Transition.g(arg);
        }
        return Transition.b(arg);
    }

    @Override
    public void invoke(final Object arg) {
        Player.Listener listener = (Player.Listener) arg;

        listener.onRenderedFirstFrame();
    }

    @Override
    public Task then(final Object arg) {
        Payload params = (Payload) arg;

        return com.bumptech.glide.d_2.n(null);
    }

    /**
     * This constructor fixes the mode at 15, so applyPlayerAction reports a state change.
     */
    public CompositeAdapter(final TrackChangeListener arg) {
        mode = 15;
    }

    @Override
    public Object then(final Task arg) {
        // Always yields 403, whatever the task's outcome.
        return 403;
    }
}
