/*
 * Lists the app's downloads with storage use and pause/resume controls, and opens a stored
 * download in the player. While started, the activity listens to the shared download manager, and
 * each change or removal calls refreshList, which hands a list load to the io pool through
 * eventDispatcher. A repeating refresh task is posted on the main handler at the same time. onStop
 * undoes all three, and onStart rebuilds the activity if the application's manager has been
 * replaced since onCreate.
 */
package watch.kino.download;

import watch.kino.R;
import tasks.RefreshTask;

import app.callback.ActivityCallback;

import app.tasks.ListRefreshAction;

import app.kino.info.StateHolder;

import executor.ExecutorPools;
import executor.JobTracker;

import app.download.DownloadAdapter;
import app.download.DownloadEntry;
import app.download.DownloadsActionClickListener;
import app.download.StorageLocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.OptIn;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.media3.common.C;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.intent.IntentExtras;

import app.util.AppUtils;

import watch.kino.App;
import watch.kino.activity.PlayerActivity;
import watch.kino.model.MediaEntry;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.PlayerSettings;
import watch.kino.model.ShowState;

@OptIn(markerClass = UnstableApi.class)
public class DownloadsActivity extends AppCompatActivity implements DownloadManager.Listener {
    public static final int ZERO_FLAG = 0;
    public DownloadAdapter adapter;
    /**
     * Tracks the background list loads; it is cleared before each new load and when the activity
     * stops.
     */
    public final JobTracker eventDispatcher = new JobTracker(1);
    public DownloadManager downloadManager;
    public View emptyView;
    public View footerView;
    /**
     * Main-looper handler that runs refreshRunnable, first posted one second after onStart.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Button pauseButton;
    public final RefreshTask refreshRunnable = new RefreshTask(this, 9);
    public boolean refreshEnabled = true;
    public RecyclerView recyclerView;
    public TextView storageText;

    /**
     * Builds a playable entry from the stored request, copying the URI, id and stream keys the
     * download was requested with. The title is the primary value StateHolder reads from the
     * request id and data, and it is also used as the audio track. The entry reaches
     * PlayerActivity as a one-item PlaybackQueue inside the ShowState extra.
     */
    public static void openPlayer(AppCompatActivity appCompatActivity, Download download) {
        DownloadRequest downloadRequest = download.request;
        StateHolder fromJsonBytes = StateHolder.fromJsonBytes(downloadRequest.id, downloadRequest.data);
        MediaEntry mediaEntry = new MediaEntry();
        String str = (String) fromJsonBytes.primary;
        mediaEntry.setTitle(str);
        mediaEntry.setUrl(download.request.uri.toString());
        mediaEntry.setId(download.request.id);
        mediaEntry.setStreamKeys(download.request.streamKeys);
        mediaEntry.setAvailable(true);
        mediaEntry.setDurationMs(ZERO_FLAG);
        PlayerSettings playerSettings = new PlayerSettings();
        playerSettings.setAudioTrack(str);
        playerSettings.setNetwork(new PlaybackQueue(mediaEntry));
        ShowState showState = new ShowState();
        showState.setSettings(playerSettings);
        Intent intent = new Intent(appCompatActivity, PlayerActivity.class);
        IntentExtras.put(intent, showState);
        if (!(appCompatActivity instanceof Activity)) {
            intent.addFlags(268435456);
        }
        appCompatActivity.startActivity(intent);
    }

    /**
     * Runs on every listener callback and in onStart, so a new refresh can be requested while an
     * earlier one is still tracked; cancelAll is called on the tracker before each submit.
     */
    public final void refreshList() {
        this.eventDispatcher.cancelAll();
        DownloadManager downloadManager = this.downloadManager;
        JobTracker jobTrackerrker = this.eventDispatcher;
        jobTrackerrker.submit(ExecutorPools.ioPool, new ListRefreshAction(this, downloadManager, 18));
    }

    public final void updateControls() {
        // The pause button follows the manager's current downloads, but the footer follows the
        // adapter's own count, so the two can differ until a list load catches up.
        boolean isPaused = this.downloadManager.getDownloadsPaused();
        boolean isEmpty = this.downloadManager.getCurrentDownloads().isEmpty();
        this.pauseButton.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
        this.footerView.setVisibility(this.adapter.countDownloads() > 0 ? 0 : 8);
        // The label names the action a tap would take: resume while paused, pause otherwise.
        this.pauseButton.setText(isPaused ? R.string.download_resume : R.string.download_pause);
    }

    public final void updateStorageInfo() {
        long j;
        updateControls();
        long j2 = 0L;
        // Sums entries with no key that are in state 3, using contentLength when known and bytes
        // downloaded otherwise; e.g. one 500 MB entry and one of unset length with 120 MB
        // downloaded total 620 MB.
        for (DownloadEntry downloadEntry : (ArrayList<DownloadEntry>) this.adapter.items) {
            if (downloadEntry.key == null) {
                Download download = downloadEntry.download;
                if (download.state == 3) {
                    long j3 = download.contentLength;
                    if (j3 == C.LENGTH_UNSET) {
                        j3 = download.getBytesDownloaded();
                    }
                    j2 += j3;
                }
            }
        }
        StorageLocation storageInfo = ((App) getApplication()).getStorageInfo();
        storageInfo.getClass();
        try {
            // StatFs throws IllegalArgumentException when it cannot stat the path, and free space
            // then shows as zero instead of failing the update.
            j = new StatFs(storageInfo.file.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException unused) {
            j = 0;
        }
        this.storageText.setText(getString(R.string.downloads_storage, Formatter.formatFileSize(this, j2), Formatter.formatFileSize(this, j)));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_downloads);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        AppUtils.setNavigationBarBlack(this);
        this.emptyView = findViewById(R.id.empty_view);
        this.storageText = (TextView) findViewById(R.id.storage_text);
        this.downloadManager = ((App) getApplication()).getDownloadManager();
        this.footerView = findViewById(R.id.downloads_footer);
        // Both buttons use DownloadsActionClickListener, told apart by the second argument: 0 on
        // the delete-selected view, 1 on the pause/resume button.
        findViewById(R.id.delete_selected).setOnClickListener(new DownloadsActionClickListener(this, 0));
        Button button = findViewById(R.id.pause_resume);
        this.pauseButton = button;
        button.setOnClickListener(new DownloadsActionClickListener(this, 1));
        DownloadAdapter downloadAdapter = new DownloadAdapter(this.downloadManager, new ActivityCallback(this, 24), new ActivityCallback(this, 24));
        this.adapter = downloadAdapter;
        RecyclerView recyclerView = findViewById(R.id.recycler_downloads);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public final void onDownloadChanged(DownloadManager downloadManager, Download download, Exception exc) {
        refreshList();
    }

    @Override
    public final void onDownloadRemoved(DownloadManager downloadManager, Download download) {
        refreshList();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // This item id is handled as a back press; every other item goes to the superclass.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The manager captured in onCreate may no longer be the application's; recreate() rebuilds
        // the activity, and returning here keeps the listener off the old manager.
        if (this.downloadManager != ((App) getApplication()).getDownloadManager()) {
            recreate();
            return;
        }
        this.downloadManager.addListener(this);
        refreshList();
        this.handler.postDelayed(this.refreshRunnable, 1000L);
    }

    @Override
    public final void onStop() {
        // Reverses onStart: pending loads are dropped, the repeating refresh is removed and the
        // listener is detached.
        this.eventDispatcher.cancelAll();
        this.handler.removeCallbacks(this.refreshRunnable);
        this.downloadManager.removeListener(this);
        super.onStop();
    }
}
