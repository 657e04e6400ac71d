/*
 * One Runnable class that holds many small deferred tasks, picked by an integer kind, each using
 * up to three captured objects whose roles depend on that kind. run switches on kind and casts
 * target, first and second to the types that case expects. A kind paired with the wrong objects
 * therefore fails with ClassCastException when run is called, not when the object is built. The
 * cases deliver call results, refresh activity lists and layouts, forward media3 player, audio and
 * DRM events to listeners, complete futures, pick a download storage location, and report
 * update-download outcomes. Several activity-facing cases first make sure the activity is neither
 * finishing nor destroyed.
 */
package watch.kino.api2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioTrackAudioOutput;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.KeyRequestInfo;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.room.QueryInterceptorDatabase;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkRequest;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerUpdater;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.messaging.EnhancedIntentService;
import com.google.firebase.crashlytics.internal.common.Utils;

import app.core.CachedList;
import app.compare.SwitchComparator;
import app.download.DownloadAdapter;
import app.download.DownloadEntry;
import app.download.SeekPreviewCache;
import app.download.StorageLocation;
import app.kino.info.StateHolder;
import app.kino.ui.EpisodeAdapter2;
import app.logging.DebugLog;
import app.network.CancelableCall;
import app.player.PlaybackController;
import app.player.PlayerEventListener;
import app.settings.SettingsFragment;
import app.settings.TaskRunnable;
import app.tasks.SwitchRunnable;
import callbacks.UpdateCallback;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpisodeDetailsController;
import app.util.RecentListCache;
import executor.CancellableTask;
import executor.JobTracker;
import executor.ResultListener;
import watch.kino.R;
import watch.kino.model.DeviceResponse;
import watch.kino.model.EpisodeList;
import watch.kino.model.ItemResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import watch.kino.App;
import watch.kino.activity.EpisodeActivity;
import watch.kino.activity.ISeeActivity;
import watch.kino.download.DownloadsActivity;

/** Runs one of several deferred actions, selected by {@code kind}, on up to three captured objects. */
public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 26 each have their own case in run, and any other value falls to the default
     * dialog-sizing case.
     */
    public final int kind;
    /**
     * The type held by target, first and second varies with kind, so each one is only read after
     * the matching cast.
     */
    public final Object target;
    public final Object first;
    public final Object second;

    /**
     * Arguments arrive as target, first, second and then kind, so kind comes last even though it
     * is stored first.
     */
    public DispatchRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
    }

    /**
     * Kind 7 caches a seek preview for the finished download's request URI under the key in first.
     * Any exception from caching is logged and swallowed, so run does not throw for a failed
     * preview.
     */
    private final void finishDownload() {
        App app = (App) this.target;
        String str = (String) this.first;
        Download download = (Download) this.second;
        try {
            try {
                SeekPreviewCache.cachePreview(app, str, download.request.uri);
            } catch (Exception e) {
                DebugLog.log(new Object[0]);
            }
        } finally {
            // The key is released whether caching succeeded or not.
            HashSet hashSet = SeekPreviewCache.cacheLock;
            // The key is removed while holding the set's own monitor.
            synchronized (hashSet) {
                hashSet.remove(str);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 report a call's outcome to the Callback in first, using the Call
                // read from field o of the object in target.
                Call executorCall = (Call) ((g1_2) this.target).o;
                // A call that was canceled before this task ran is reported to onFailure with
                // IOException("Canceled"), and the Response in second is dropped.
                if (executorCall.isCanceled()) {
                    ((Callback) this.first).onFailure(executorCall, new IOException("Canceled"));
                    return;
                } else {
                    ((Callback) this.first).onResponse(executorCall, (Response) this.second);
                    return;
                }
            // The Throwable in second goes to onFailure together with the same call.
            case 1:
                ((Callback) this.first).onFailure((Call) ((g1_2) this.target).o, (Throwable) this.second);
                return;
            case 2:
                int i2 = ISeeActivity.DEFAULT_POSITION;
                ISeeActivity iSeeActivity = (ISeeActivity) this.target;
                iSeeActivity.getClass();
                // The item id is in second. The request is added to the activity's
                // subscriptionScope before it is enqueued, and its reply is handled by a g1_2
                // built with code 15, the activity and the Context in first.
                int intValue = ((Integer) this.second).intValue();
                Call<ItemResponse> itemDetails = App.getApiService().getItemDetails(intValue);
                iSeeActivity.subscriptionScope.add(itemDetails);
                if (itemDetails != null) {
                    itemDetails.enqueue(new g1_2(15, iSeeActivity, (Context) this.first, false));
                    return;
                }
                return;
            case 3:
                Intent intent = (Intent) this.first;
                TaskCompletionSource completer = (TaskCompletionSource) this.second;
                EnhancedIntentService infoReceiver = (EnhancedIntentService) this.target;
                infoReceiver.getClass();
                // Because setResult(null) sits in finally, the TaskCompletionSource completes even
                // when handleIntent throws, and that exception still leaves run.
                try {
                    infoReceiver.handleIntent(intent);
                    return;
                } finally {
                    completer.setResult(null);
                }
            case 4:
                CancelableCall cancelableCall = (CancelableCall) this.target;
                androidx.media3.datasource.a typeSwitchAdapter = (androidx.media3.datasource.a) this.first;
                EpisodeList episodeList = (EpisodeList) this.second;
                // Stale results are dropped if the call was canceled, the controller was
                // stopped, or the activity is finishing or destroyed.
                if (!cancelableCall.canceled) {
                    Object obj = typeSwitchAdapter.n;
                    EpisodeDetailsController episodeDetailsController = (EpisodeDetailsController) obj;
                    if (!episodeDetailsController.flag) {
                        EpisodeActivity episodeActivity = episodeDetailsController.activity;
                        if (!episodeActivity.isFinishing() && !episodeActivity.isDestroyed()) {
                            EpisodeDetailsController episodeDetailsController2 = (EpisodeDetailsController) obj;
                            ((SwipeRefreshLayout) episodeDetailsController2.activity.findViewById(R.id.refresh_layout)).setRefreshing(false);
                            episodeDetailsController2.progressRepo = episodeList;
                            if (episodeList != null && !episodeList.episodes.isEmpty()) {
                                episodeDetailsController2.updateTitle();
                                if (episodeDetailsController2.adapter instanceof EpisodeAdapter2) {
                                    EpisodeAdapter2 episodeAdapter2 = (EpisodeAdapter2) episodeDetailsController2.adapter;
                                    episodeAdapter2.progress = episodeList;
                                    int episodeIndex = episodeAdapter2.episodeIndex;
                                    // The adapter's current episode is looked up again in the new
                                    // progress by its stored season and episode indices, and then
                                    // the whole list is redrawn.
                                    episodeAdapter2.currentEpisode = episodeList.findEpisode(episodeAdapter2.seasonIndex, episodeIndex);
                                    episodeAdapter2.notifyDataSetChanged();
                                }
                                // This runs after the adapter already holds the new progress, so
                                // the reload sees it.
                                episodeDetailsController2.loadSelectedItem();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 5:
                // The listener in second is given the task only if the task has not been closed in
                // the meantime.
                CancellableTask cancellableTask = (CancellableTask) this.first;
                ResultListener resultListener = (ResultListener) this.second;
                JobTracker jobTracker = (JobTracker) this.target;
                jobTracker.getClass();
                try {
                    if (!cancellableTask.isClosed()) {
                        resultListener.accept(cancellableTask);
                    }
                    return;
                } finally {
                    // Whether the listener ran, was skipped or threw, the task's closeable is
                    // released and the task leaves the tracker's jobs. The removal holds the
                    // tracker's lock.
                    cancellableTask.releaseCloseable();
                    synchronized (jobTracker) {
                        jobTracker.jobs.remove(cancellableTask);
                    }
                }
            case 6:
                CancellableTask cancellableTask2 = (CancellableTask) this.first;
                int i3 = DownloadsActivity.ZERO_FLAG;
                DownloadsActivity downloadsActivity = (DownloadsActivity) this.target;
                downloadsActivity.getClass();
                // The download list is rebuilt from the Download list in second. Nothing happens
                // if the task was closed or the activity is finishing or destroyed.
                if (!cancellableTask2.isClosed() && !downloadsActivity.isFinishing() && !downloadsActivity.isDestroyed()) {
                    DownloadAdapter downloadAdapter = downloadsActivity.adapter;
                    ArrayList arrayList2 = downloadAdapter.items;
                    arrayList2.clear();
                    // Downloads grouped by title, keeping first-seen order.
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    ArrayList arrayList = (ArrayList) this.second;
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        Download download = (Download) it.next();
                        DownloadRequest request = download.request;
                        byte[] bArr = request.data;
                        // The group key is the title parsed from the request's JSON data. An empty
                        // title becomes a space plus the request id, so an untitled download with
                        // id abc is keyed " abc" and is grouped only with downloads sharing that
                        // id.
                        String str3 = (String) StateHolder.fromJsonBytes(request.id, bArr).quaternary;
                        if (TextUtils.isEmpty(str3)) {
                            str3 = " " + download.request.id;
                        }
                        List list = (List) linkedHashMap.get(str3);
                        if (list == null) {
                            list = new ArrayList();
                            linkedHashMap.put(str3, list);
                        }
                        list.add(download);
                    }
                    Collection<List> values = linkedHashMap.values();
                    Iterator it2 = values.iterator();
                    while (it2.hasNext()) {
                        List list2 = (List) it2.next();
                        Collections.sort(list2, new SwitchComparator(4));
                        // A group of two or more gets a header entry, which holds a title but no
                        // download, ahead of its items. The header title comes from the group's
                        // first item after sorting. A lone download is added with no header.
                        if (list2.size() > 1) {
                            byte[] bArr2 = ((Download) list2.get(0)).request.data;
                            StateHolder fromJsonBytes = StateHolder.fromJsonBytes(((Download) list2.get(0)).request.id, bArr2);
                            arrayList2.add(new DownloadEntry((String) fromJsonBytes.quaternary, null));
                        }
                        Iterator it3 = list2.iterator();
                        while (it3.hasNext()) {
                            arrayList2.add(new DownloadEntry(null, (Download) it3.next()));
                        }
                    }
                    downloadAdapter.notifyDataSetChanged();
                    // 0 is View.VISIBLE and 8 is View.GONE, so the empty view shows only when the
                    // list in second has no downloads.
                    downloadsActivity.emptyView.setVisibility(arrayList.isEmpty() ? 0 : 8);
                    downloadsActivity.updateStorageInfo();
                    // refreshEnabled is cleared on the first non-empty load, so the follow-up
                    // SwitchRunnable is posted at most once per time the flag is set. Nothing is
                    // posted if recyclerView is null.
                    if (downloadsActivity.refreshEnabled && !arrayList.isEmpty()) {
                        downloadsActivity.refreshEnabled = false;
                        View view = downloadsActivity.recyclerView;
                        if (view != null) {
                            view.post(new SwitchRunnable(downloadsActivity, 10));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 7:
                finishDownload();
                return;
            case 8:
                // The view in second is sized to the height left in target after first. For
                // example, heights of 1200 and 300 give 900.
                int height = ((View) this.target).getHeight() - ((View) this.first).getHeight();
                if (height > 0) {
                    View view2 = (View) this.second;
                    // A zero or negative gap leaves the layout alone, and an unchanged height
                    // skips setLayoutParams, which would otherwise request a new layout.
                    if (view2.getLayoutParams().height != height) {
                        ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
                        layoutParams.height = height;
                        view2.setLayoutParams(layoutParams);
                        return;
                    }
                    return;
                }
                return;
            case 9:
                // media3 Util.postOrRunWithCompletion's private lambda, written out.
                com.google.common.util.concurrent.SettableFuture future = (com.google.common.util.concurrent.SettableFuture) this.target;
                try {
                    // If the future is already cancelled, the runnable is skipped. Otherwise the
                    // future gets the value in second after the runnable returns, and anything the
                    // runnable throws completes the future exceptionally instead of escaping run.
                    if (!future.isCancelled()) {
                        ((Runnable) this.first).run();
                        future.set(this.second);
                    }
                } catch (Throwable t) {
                    future.setException(t);
                }
                return;
            case 10:
                ((com.google.common.util.concurrent.SettableFuture) this.first).setFuture(Util.transformFutureAsync((ListenableFuture) this.target, (AsyncFunction) this.second));
                return;
            case 11:
                // The audio event dispatcher's posted task: hands the format change to its listener.
                ((AudioRendererEventListener) this.target).onAudioInputFormatChanged((Format) this.first, (DecoderReuseEvaluation) this.second);
                return;
            case 12:
                // AudioTrackAudioOutput's private release lambda: release, then flush the listeners on their thread.
                try {
                    ((AudioTrack) this.target).flush();
                    ((AudioTrack) this.target).release();
                } finally {
                    ((Handler) this.first).post(((ListenerSet) this.second)::flushEvents);
                }
                return;
            case 13:
                // Kinds 13 and 14 take the window index and media period id from the dispatcher in
                // target. They pass these, with the exception or key request info in second, to
                // the DRM listener in first.
                DrmSessionEventListener.EventDispatcher drmError = (DrmSessionEventListener.EventDispatcher) this.target;
                ((DrmSessionEventListener) this.first).onDrmSessionManagerError(drmError.windowIndex, drmError.mediaPeriodId, (Exception) this.second);
                return;
            case 14:
                DrmSessionEventListener.EventDispatcher drmKeys = (DrmSessionEventListener.EventDispatcher) this.target;
                ((DrmSessionEventListener) this.first).onDrmKeysLoaded(drmKeys.windowIndex, drmKeys.mediaPeriodId, (KeyRequestInfo) this.second);
                return;
            case 15:
                // Room's private query-callback lambda: no public member does it, and nothing builds this kind.
                throw new UnsupportedOperationException("QueryInterceptorDatabase query callback");
            case 16:
                // Room's private execSQL-callback lambda: no public member does it, and nothing builds this kind.
                throw new UnsupportedOperationException("QueryInterceptorDatabase execSQL callback");
            case 17:
                // WorkManager Processor's private startWork lambda: no public member does it, and nothing builds this kind.
                throw new UnsupportedOperationException("Processor startWork callback");
            case 18:
                ((SettableFuture) this.target).setFuture(WorkerUpdater.updateWorkImpl((WorkManagerImpl) this.first, (WorkRequest) this.second));
                return;
            case 19:
                DeviceResponse deviceResponse = SettingsFragment.settingsModel;
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                settingsFragment.getClass();
                Context context = (Context) this.first;
                // The location to preselect is the primary location whose absolute path equals the
                // saved download_storage preference, or else the first listed location.
                ArrayList listLocations = StorageLocation.listLocations(context, true);
                String string = PreferenceManager.getDefaultSharedPreferences(context).getString("download_storage", null);
                Iterator it4 = listLocations.iterator();
                StorageLocation selectedLocation;
                while (true) {
                    if (!it4.hasNext()) {
                        // This fallback assumes the list holds at least one location.
                        selectedLocation = (StorageLocation) listLocations.get(0);
                        break;
                    }
                    StorageLocation storageLocation = (StorageLocation) it4.next();
                    if (storageLocation.isPrimary && storageLocation.file.getAbsolutePath().equals(string)) {
                        selectedLocation = storageLocation;
                        break;
                    }
                }
                // The preference is read a second time for this check. A null preference never
                // counts as missing. A saved path such as /a, with /b as the only primary
                // location, sets storageMissing to true.
                String string2 = PreferenceManager.getDefaultSharedPreferences(context).getString("download_storage", null);
                // True when a storage path is saved but no available location matches it.
                boolean storageMissing = false;
                if (string2 != null) {
                    storageMissing = true;
                    Iterator it5 = listLocations.iterator();
                    while (true) {
                        if (!it5.hasNext()) {
                            break;
                        }
                        StorageLocation storageLocation2 = (StorageLocation) it5.next();
                        if (storageLocation2.isPrimary) {
                            if (storageLocation2.file.getAbsolutePath().equals(string2)) {
                                storageMissing = false;
                                break;
                            }
                        }
                    }
                }
                Activity activity = settingsFragment.activity;
                if (activity != null) {
                    // The preference UI is updated on the activity's UI thread through
                    // TaskRunnable with the locations, the selection and the missing flag. With no
                    // attached activity, the results are dropped.
                    activity.runOnUiThread(new TaskRunnable(settingsFragment, activity, (ListPreference) this.second, listLocations, selectedLocation, storageMissing, 0));
                    return;
                }
                return;
            case 20:
                Utils.e((Callable) this.target, (Executor) this.first, (TaskCompletionSource) this.second);
                return;
            case 21:
                // The malformed-container error, with code 3001, is reported only while the player
                // in first is still the controller's current player. Events from a player that has
                // since been replaced are ignored.
                if (((PlaybackController) this.target).globals.playerState.player == ((ExoPlayer) this.first)) {
                    ExoPlaybackException createForSource = ExoPlaybackException.createForSource(ParserException.createForMalformedContainer("Invalid NAL length", null), 3001);
                    PlayerEventListener playerEventListener = (PlayerEventListener) this.second;
                    playerEventListener.onPlayerError(createForSource);
                    return;
                }
                return;
            case 22:
                // media3 MediaSourceEventListener.EventDispatcher's downstreamFormatChanged lambda.
                MediaSourceEventListener.EventDispatcher mediaLoadCallback = (MediaSourceEventListener.EventDispatcher) this.target;
                ((MediaSourceEventListener) this.first).onDownstreamFormatChanged(mediaLoadCallback.windowIndex, mediaLoadCallback.mediaPeriodId, (MediaLoadData) this.second);
                return;
            case 23:
                // The progress dialog is dismissed before the activity check, so it closes even
                // when the install is skipped.
                DialogUtils.dismissDialog((ProgressDialog) this.target);
                Activity activity2 = (FragmentActivity) this.first;
                if (activity2.isFinishing() || activity2.isDestroyed()) {
                    return;
                }
                AppUtils.installUpdateApk(activity2, (File) this.second, true);
                return;
            case 24:
                // Kinds 24 and 25 report a failed update download to the UpdateCallback in first,
                // unless the activity is gone. Kind 24 builds its message from the HTTP status
                // code in second, and kind 25 from the IOException's error message.
                Activity activity3 = (FragmentActivity) this.target;
                if (activity3.isFinishing() || activity3.isDestroyed()) {
                    return;
                }
                ((UpdateCallback) this.first).refresh("Ошибка скачивания обновления: HTTP " + ((okhttp3.Response) this.second).code(), true);
                return;
            case 25:
                Activity activity4 = (FragmentActivity) this.target;
                if (activity4.isFinishing() || activity4.isDestroyed()) {
                    return;
                }
                ((UpdateCallback) this.first).refresh("Не удалось скачать обновление: " + AppUtils.getErrorMessage((IOException) this.second), true);
                return;
            case 26:
                // The list in second is written to the cache file whose name is built from the key
                // in first.
                RecentListCache.saveCache((Context) this.target, RecentListCache.listFileName((String) this.first), (CachedList) this.second);
                return;
            default:
                // Any other kind caps a showing dialog at 70% of the screen height when its
                // content view is taller. The window keeps its current width.
                if (((AlertDialog) this.target).isShowing()) {
                    View view3 = (View) this.first;
                    // For example, a 2000 px tall screen gives round(1400.0) = 1400, so a 1600 px
                    // view makes the window 1400 px high, while a 1300 px view leaves it alone.
                    int round = Math.round(view3.getResources().getDisplayMetrics().heightPixels * 0.7f);
                    if (view3.getHeight() > round) {
                        Window window = (Window) this.second;
                        window.setLayout(window.getAttributes().width, round);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
