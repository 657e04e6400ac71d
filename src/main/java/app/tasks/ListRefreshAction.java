/*
 * Bundles several callbacks in one object whose int kind, fixed at construction, decides how owner
 * and target are cast, so each method is only valid for the kinds that use it. The reload
 * callbacks all end in reloadItem, which passes target as a MediaItem3 to the activity's
 * stateHolder. The download callback reads the DownloadManager index on the thread that calls it
 * and posts the list through the activity's handler.
 */
package app.tasks;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadManager;

import java.io.IOException;
import java.util.ArrayList;

import app.callbacks.BooleanCallback;
import app.info.action.InfoScreenController;
import app.listeners.SubscribeCallback;
import app.logging.LogHolder;
import app.refresh.RefreshCallback;
import app.video.EventTask;
import executor.CancellableTask;
import executor.ResultListener;
import watch.kino.activity.InfoActivity;
import watch.kino.api2.DispatchRunnable;
import watch.kino.download.DownloadsActivity;
import watch.kino.model.MediaItem3;

import executor.FutureObserver;
import executor.TaskExecutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Action picked by kind. Kind 13 subscribes an Observable on a TaskExecutor's pool; disposing
 * cancels the pooled task. Kinds 2 (player result), 3 (subscribe confirmed) and 20 (bookmark
 * changed) reload the Info screen's item; kind 18 reads the download list for DownloadsActivity;
 * kind 21 is the Info toolbar's menu listener.
 */
public final class ListRefreshAction implements ObservableOnSubscribe, RefreshCallback, BooleanCallback,
        ResultListener, Runnable, Toolbar.OnMenuItemClickListener {

    /**
     * Cast per kind: TaskExecutor for 13, InfoActivity for 2, SubscribeCallback for 3,
     * InfoScreenController for 20 and DownloadsActivity for 18.
     */
    public final Object owner;
    public final Object target;
    public final int kind;

    public ListRefreshAction(Object owner, Object target, int kind) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        switch (kind) {
            case 13: {
                TaskExecutor executor = (TaskExecutor) owner;
                FutureObserver observer = new FutureObserver(executor, emitter);
                // The observer becomes the emitter's disposable before the task is submitted, and
                // the handle returned by submit is stored in observer.task afterwards.
                emitter.setDisposable(observer);
                observer.task = executor.submit(new EventTask(observer, (Observable) target, 13));
                return;
            }
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }

    /** Kind 2: the player result was handled. */
    @Override
    public void onFinished(boolean refresh) {
        reloadItem((InfoActivity) owner);
    }

    /** Kind 3: the subscribe toggle was confirmed; kind 20: an item was added to a folder. */
    @Override
    public void onResult(boolean ok) {
        if (!ok) return;
        // Any kind other than 3 falls through to run, which casts owner to InfoScreenController.
        if (kind == 3) reloadItem(((SubscribeCallback) owner).activity);
        else run();
    }

    /** Kind 20: a bookmark folder changed. */
    @Override
    public void run() {
        reloadItem((InfoActivity) ((InfoScreenController) owner).activity);
    }

    /** Kind 21: the Info toolbar inflates no menu, so no item is handled. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /** Kind 18: reads every download off the main thread and hands the list to DownloadsActivity. */
    @Override
    public void accept(CancellableTask task) {
        DownloadsActivity activity = (DownloadsActivity) owner;
        ArrayList<Download> downloads = new ArrayList<>();
        try (DownloadCursor cursor = ((DownloadManager) target).getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                downloads.add(cursor.getDownload());
            }
        } catch (IOException e) {
            // After an IOException the downloads read so far are still posted, so the list can be
            // partial or empty.
            LogHolder.logError(e.toString());
        }
        // The list reaches the activity through its handler, together with the same task.
        activity.handler.post(new DispatchRunnable(activity, task, downloads, 6));
    }

    private void reloadItem(InfoActivity activity) {
        // A finishing activity is skipped, so a result that arrives after the screen closes starts
        // no load.
        if (activity.isFinishing()) return;
        activity.stateHolder.loadItem((MediaItem3) target, false, null);
    }
}
