/*
 * Single Runnable that switches on an integer kind to one of many unrelated actions. Each action
 * casts target and payload to the types that kind expects. run() performs one action and returns,
 * and any kind without a case falls to the default branch. Kind 16 delegates to
 * logPersonalization, which reads config metadata and logs two analytics events. The other kinds
 * are one-line forwards or small try blocks that route results and exceptions. Building a task
 * whose target or payload types do not match its kind fails at the casts with ClassCastException.
 */
package app.video;

import playback.TrackFormat;
import playback.QueuedMessage;
import playback.ListenerHolder;
import playback.ListenerEvent;
import completion.CompletionSource;
import sync.ResultSupplier;
import config.PersonalizationLogger;
import remote.ConfigContainer;
import inject.Provider;
import analytics.AnalyticsConnector;
import analytics.AnalyticsConnectorImpl;
import startup.IntentDispatcher;
import startup.ActivityTask;
import storage.TimestampStore;
import com.google.android.gms.internal.measurement.g1_2;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.DispatchQueue;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.common.util.concurrent.J_2;
import com.google.firebase.messaging.FirebaseMessaging;


import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import watch.kino.App;

/**
 * The library-only kinds of the merged EventTask, moved here unchanged so that the app's kinds
 * compile: ExoPlayer 2's video EventDispatcher (0, 1, 17), firebase transport's
 * JobInfoSchedulerService (3), firebase-messaging's intent dispatch and task completions (8, 9,
 * 10), ExoPlayer 2's listener set and message queue (14, 15), firebase-config personalization
 * logging (16), constraintlayout, core and lifecycle internals (26, 27, 28) and media3's
 * SimpleBasePlayer (default). Kind 2 (a launch check on three stored timestamps) is started by
 * nothing and names classes nothing else has. They use obfuscated library internals that no served
 * library provides, so this file is left out of the build (see README).
 */
public final class EventTaskLibrary implements Runnable {
    /**
     * Selects the branch in run(); a value with no case takes the default branch.
     */
    public final int type;
    /**
     * Receiver of the action; its required type depends on type, and some kinds ignore it.
     */
    public final Object target;
    /**
     * Argument of the action, also typed by kind; for kind 8 it is the only object used.
     */
    public final Object payload;

    public EventTaskLibrary(Object target, Object payload, int i) {
        this.type = i;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Logs only when a connector exists, both JSON objects are non-empty, and "api_server" has a
     * non-empty choiceId that differs from the last one logged.
     */
    private void logPersonalization() {
        // Both casts assume the task was built with kind 16.
        PersonalizationLogger personalization = (PersonalizationLogger) this.target;
        ConfigContainer container = (ConfigContainer) this.payload;
        g1_2 tracker = personalization.tracker;
        AnalyticsConnector connector = (AnalyticsConnector) ((Provider) tracker.n).get();
        if (connector != null) {
            JSONObject metadata = container.personalizationMetadata;
            if (metadata.length() >= 1) {
                JSONObject configs = container.configs;
                if (configs.length() >= 1) {
                    // Only the "api_server" entry is read; other keys in the metadata are ignored.
                    JSONObject armMetadata = metadata.optJSONObject("api_server");
                    if (armMetadata != null) {
                        // A missing choiceId reads as empty and stops the method here.
                        String choiceId = armMetadata.optString("choiceId");
                        if (!choiceId.isEmpty()) {
                            Map map = (Map) tracker.o;
                            // The compare and the store share one lock, so two runs with the same
                            // choiceId log it only once.
                            synchronized (map) {
                                if (choiceId.equals(((Map) tracker.o).get("api_server"))) {
                                    return;
                                }
                                ((Map) tracker.o).put("api_server", choiceId);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("arm_key", "api_server");
                            // arm_value is read from configs, not from the metadata, so it carries
                            // the configured value for the key.
                            bundle.putString("arm_value", configs.optString("api_server"));
                            // A missing personalizationId or group is logged as an empty string.
                            bundle.putString("personalization_id", armMetadata.optString("personalizationId"));
                            // A missing armIndex is logged as -1.
                            bundle.putInt("arm_index", armMetadata.optInt("armIndex", -1));
                            bundle.putString("group", armMetadata.optString("group"));
                            AnalyticsConnectorImpl analytics = (AnalyticsConnectorImpl) connector;
                            // Two events go out in order: first the assignment with all fields,
                            // then one that carries only the choiceId.
                            analytics.logEvent("fp", "personalization_assignment", bundle);
                            Bundle idBundle = new Bundle();
                            idBundle.putString("_fpid", choiceId);
                            analytics.logEvent("fp", "_fpc", idBundle);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        int i = 0;
        switch (this.type) {
            // Kinds 0, 1 and 17 each forward the payload to the listener held by the
            // EventDispatcher target.
            case 0:
                ((EventDispatcher) this.target).listener.setVideoSurface((Surface) this.payload);
                return;
            case 1:
                ((EventDispatcher) this.target).listener.onFormatChanged((TrackFormat) this.payload);
                return;
            case 2: {
                // Kind 2 expects the App as target and an Activity as payload.
                App app = (App) this.target;
                Context context = app.getApplicationContext();
                // Slots are read in the order 3, 2, 1, and the first value that is not -1 wins.
                // With all three at -1, app.ready is left unchanged and nothing is posted.
                long lastวันที่ = TimestampStore.read(context, 3);
                if (lastวันที่ == -1) {
                    lastวันที่ = TimestampStore.read(context, 2);
                    if (lastวันที่ == -1) {
                        lastวันที่ = TimestampStore.read(context, 1);
                    }
                }
                if (lastวันที่ != -1) {
                    // ready is set before ActivityTask is handed to the UI thread, so it is
                    // already true when that task starts.
                    app.ready = true;
                    Activity activity = (Activity) this.payload;
                    // The follow-up work runs on the activity's UI thread, not on the thread
                    // running this task.
                    activity.runOnUiThread(new ActivityTask(app, lastวันที่, activity, 0));
                    return;
                }
                return;
            }
            case 3: {
                // Kind 3 only reports the job finished; it does no work of its own.
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.payload;
                // Passing false tells the scheduler the job does not need to be rescheduled.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            }
            case 8: {
                Intent intent = (Intent) this.payload;
                // Kind 8 uses only the payload; target is not read.
                IntentDispatcher.dispatch(intent);
                return;
            }
            case 9: {
                CompletionSource source = (CompletionSource) this.payload;
                try {
                    // Both the result and any exception go to the source's task, so nothing
                    // escapes run().
                    source.setResult(((FirebaseMessaging) this.target).a());
                    return;
                } catch (Exception e) {
                    source.task.setException(e);
                    return;
                }
            }
            case 10: {
                CompletionSource source = (CompletionSource) this.payload;
                try {
                    // Same result-or-exception routing as kind 9, with a ResultSupplier computing
                    // the value.
                    source.setResult(((ResultSupplier) this.target).compute());
                    return;
                } catch (Exception e) {
                    source.task.setException(e);
                    return;
                }
            }
            case 14: {
                ListenerEvent event = (ListenerEvent) this.payload;
                // Iteration works on a snapshot, so listeners added or removed during dispatch do
                // not affect this pass.
                for (ListenerHolder listenerHolder : (CopyOnWriteArrayList<ListenerHolder>) this.target) {
                    // Every holder's listener receives the same event object, in list order.
                    event.invoke(listenerHolder.listener);
                }
                return;
            }
            case 15: {
                QueuedMessage message = (QueuedMessage) this.payload;
                try {
                    // Taking the message's monitor waits for any thread that holds it before the
                    // message is handled.
                    synchronized (message) {
                    }
                    try {
                        // The message's own target receives its type and payload and decides what
                        // they mean.
                        message.target.handleMessage(message.type, message.payload);
                    } finally {
                        // The message is marked processed even when handleMessage throws, so
                        // anything waiting on it is released.
                        message.markAsProcessed(true);
                    }
                    return;
                } catch (ExoPlaybackException e) {
                    // Only ExoPlaybackException is caught here; other runtime exceptions from
                    // handleMessage pass through unchanged after the finally block.
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    // After logging, the failure is rethrown unchecked on the thread running this
                    // task.
                    throw new RuntimeException(e);
                }
            }
            case 16:
                logPersonalization();
                return;
            case 17:
                ((EventDispatcher) this.target).listener.onInputFormatChanged((TrackFormat) this.payload);
                return;
            case 26:
                // Kinds 26, 27 and 28 each pass target and payload to a static helper of the
                // target's class.
                ViewTransition.a((ViewTransition) this.target, (View[]) this.payload);
                return;
            case 27:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) this.target, (Typeface) this.payload);
                return;
            case 28:
                DispatchQueue.a((DispatchQueue) this.target, (Runnable) this.payload);
                return;
            // Every type not listed above lands here, so the target must be a SimpleBasePlayer.
            default:
                SimpleBasePlayer.g0((SimpleBasePlayer) this.target, (J_2) this.payload);
                return;
        }
    }
}
