/*
 * Runs one of many small UI and background actions picked by type, and each case casts target and
 * payload to the classes it expects. The cases cover the season view, a pixel explosion before a
 * screen switch, caption settings rows, poster size capture and prefetch, a deferred Rx
 * subscription, seek preview queueing and cleanup, toolbar focus, the drawer, the avatar, resuming
 * playback, the device name and resizing a track dialog. A type with no case falls out of the
 * switch and does nothing. Several cases act only if the object they were given is still the
 * current one.
 */
package app.video;

import app.util.AnimUpdateListener;
import app.util.ExplosionEndListener;
import app.util.AppUtils;
import app.util.PlaybackUtils;
import app.download.SeekPreviewCache;
import app.listeners.TextRowAdapter;
import app.kino.ui.PosterAdapter2;
import app.kino.ui.ViewHolder;
import app.navigation.SidebarController;
import app.navigation.NavigationMenuHelper;
import app.controls.ScrubListener;
import app.controls.StatsOverlay;
import app.controls.TrackSettingsController;
import app.tasks.SwitchRunnable;
import app.ui.CallbackHandler;
import executor.FutureObserver;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;
import app.options.OptionSpec;
import app.callbacks.BooleanCallback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadManager;


import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;


import watch.kino.App;
import watch.kino.activity.EpisodeActivity;
import watch.kino.activity.LaunchActivity;
import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.gui.catalog.CatalogGridView;
import watch.kino.model.Season;
import watch.kino.player.CaptionSettings;
import watch.kino.utility.PixelExplosionImageView;

public final class EventTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;

    public EventTask(Object target, Object payload, int i) {
        this.type = i;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Shared loop index for cases 5, 6 and 20; only one case runs per call, so starting at 0
        // is enough.
        int i = 0;
        switch (this.type) {
            case 4: {
                EpisodeActivity episodeActivity = (EpisodeActivity) this.target;
                episodeActivity.showSeason((Season) this.payload);
                return;
            }
            case 5: {
                LaunchActivity activity = (LaunchActivity) this.target;
                PixelExplosionImageView clear = (PixelExplosionImageView) this.payload;
                // The follow-up is run either at once or, through the end listener, after the
                // explosion.
                SwitchRunnable onDone = new SwitchRunnable(activity, 6);
                Drawable drawable = clear.getDrawable();
                // With no drawable, or a view that has not been laid out yet, there is nothing to
                // split, so the follow-up runs immediately and no animation starts.
                if (drawable == null || clear.getWidth() == 0 || clear.getHeight() == 0) {
                    onDone.run();
                    return;
                }
                // Intrinsic sizes are zero or negative for drawables without a size, and clamping
                // to 1 keeps createBitmap valid; for example, -1 becomes 1.
                int width = Math.max(1, drawable.getIntrinsicWidth());
                int height = Math.max(1, drawable.getIntrinsicHeight());
                // The drawable is drawn once into a new ARGB bitmap that is stored on the view,
                // and its bounds are set to the bitmap size first so that it fills the bitmap.
                clear.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Bitmap bitmap = clear.bitmap;
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                // These are three parallel arrays with one entry per fragment, so index i refers
                // to the same fragment in each; all three must keep the 576 length that the loop
                // walks.
                clear.offsetX = new float[576];
                clear.offsetY = new float[576];
                clear.startDelays = new float[576];
                // Fixed seed keeps the explosion pattern identical on every run.
                Random random = new Random(17);
                while (i < 576) {
                    // Each fragment gets a direction in [0, 2π) and a distance factor in [0.35,
                    // 1.5), scaled by the view size. In a 200×100 view, angle 0 with factor 1.0
                    // gives the offset (200, 0).
                    double angle = random.nextDouble() * 3.141592653589793d * 2.0d;
                    float distance = (random.nextFloat() * 1.15f) + 0.35f;
                    clear.offsetX[i] = ((float) Math.cos(angle)) * distance * ((float) clear.getWidth());
                    clear.offsetY[i] = ((float) Math.sin(angle)) * distance * ((float) clear.getHeight());
                    // A start delay in [0, 0.25) staggers the fragments.
                    clear.startDelays[i] = random.nextFloat() * 0.25f;
                    i++;
                }
                // The arrays and the flag are all set before the animator starts. The animator
                // runs a value from 0 to 1 over 350 ms, and the end listener is handed onDone.
                clear.exploding = true;
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(350L);
                animator.addUpdateListener(new AnimUpdateListener(clear, 1));
                animator.addListener(new ExplosionEndListener(clear, onDone));
                animator.start();
                return;
            }
            case 6: {
                LegacyPlayerActivity activity = (LegacyPlayerActivity) this.target;
                TextRowAdapter textRowAdapter = (TextRowAdapter) this.payload;
                // The list is rebuilt from scratch each time, so rows are never duplicated.
                textRowAdapter.clear();
                OptionSpec[] options = CaptionSettings.options;
                // Adds one row for each of the first 8 options, as the option title, a colon and
                // the entry at the stored index. The options array must have at least 8 elements,
                // and each entries field must be a String array.
                while (i < 8) {
                    OptionSpec optionSpec = options[i];
                    textRowAdapter.add(activity.getString(optionSpec.titleRes) + ": " + ((String[]) optionSpec.entries)[CaptionSettings.readOptionIndex(activity, optionSpec)]);
                    i++;
                }
                textRowAdapter.notifyDataSetChanged();
                // After the rows change, the subtitle view is restyled, and the settings window's
                // layout is updated only while that window exists.
                activity.applyCaptionStyle(activity.subtitleView);
                Window window = activity.settingsWindow;
                if (window != null) {
                    activity.updateWindowLayout(window);
                    return;
                }
                return;
            }
            case 7:
                ((ProgressBar) this.target).setVisibility(View.INVISIBLE);
                ((BooleanCallback) this.payload).onResult(false);
                return;
            case 11: {
                PosterAdapter2 posterAdapter = (PosterAdapter2) this.target;
                // The poster size is recorded once, from the first holder whose poster has been
                // measured. A zero width means layout has not happened yet, so the size is left
                // for a later run.
                if (posterAdapter.prefetchWidth <= 0) {
                    ViewHolder viewHolder = (ViewHolder) this.payload;
                    if (viewHolder.poster.getWidth() > 0) {
                        posterAdapter.prefetchWidth = viewHolder.poster.getWidth();
                        posterAdapter.prefetchHeight = viewHolder.poster.getHeight();
                        return;
                    }
                    return;
                }
                return;
            }
            case 12: {
                PosterAdapter2 posterAdapter = (PosterAdapter2) this.target;
                ViewGroup viewGroup = (ViewGroup) this.payload;
                // For a GridView, a zero or negative column count is raised to 1 before
                // prefetching from the last visible position. CatalogGridView's count is passed as
                // is, and other ViewGroups are ignored.
                if (viewGroup instanceof GridView) {
                    GridView gridView = (GridView) viewGroup;
                    posterAdapter.prefetchImages(viewGroup, gridView.getLastVisiblePosition(), Math.max(1, gridView.getNumColumns()));
                    return;
                } else if (viewGroup instanceof CatalogGridView) {
                    CatalogGridView catalogGridView = (CatalogGridView) viewGroup;
                    posterAdapter.prefetchImages(viewGroup, catalogGridView.getLastVisiblePosition(), catalogGridView.getNumColumns());
                    return;
                } else {
                    return;
                }
            }
            case 13: {
                FutureObserver futureObserver = (FutureObserver) this.target;
                ObservableSource resultList = (ObservableSource) this.payload;
                // A disposed observer is never subscribed.
                if (futureObserver.disposed) {
                    return;
                }
                // Errors thrown by subscribe go to the observer's onError, except fatal ones,
                // which Exceptions.throwIfFatal rethrows.
                try {
                    resultList.subscribe(futureObserver);
                    return;
                } catch (Throwable error) {
                    Exceptions.throwIfFatal(error);
                    futureObserver.onError(error);
                    return;
                }
            }
            case 18: {
                DownloadManager downloadManager = (DownloadManager) this.target;
                App app = (App) this.payload;
                try {
                    // Reads only the downloads in the index with state 3, and queues a seek
                    // preview for each one.
                    DownloadCursor downloads = downloadManager.getDownloadIndex().getDownloads(3);
                    try {
                        while (downloads.moveToNext()) {
                            SeekPreviewCache.queuePreview(app, downloads.getDownload());
                        }
                    } catch (Throwable error) {
                        if (downloads != null) {
                            try {
                                downloads.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }
                        throw error;
                    }
                    downloads.close();
                    return;
                } catch (IOException e) {
                    Object[] args = new Object[0];
                    CallbackHandler.logInfo(args);
                    return;
                }
            }
            case 19: {
                App app = (App) this.target;
                String id = (String) this.payload;
                File previewFile = SeekPreviewCache.getPreviewFile(app, id, ".uris");
                if (previewFile.exists()) {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(previewFile)));
                        while (true) {
                            try {
                                String line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                // Each line of the .uris file is parsed as a Uri, and the cache
                                // entry keyed by the prefix plus that text is removed. For
                                // example, the line a/b.jpg removes seek-preview:a/b.jpg.
                                app.getDownloadCache().removeResource("seek-preview:" + Uri.parse(line));
                            } catch (Throwable error) {
                                try {
                                    reader.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                                throw error;
                            }
                        }
                        reader.close();
                    } catch (IOException e) {
                        Object[] args = new Object[0];
                        CallbackHandler.logInfo(args);
                    }
                    // The list file is deleted even if reading it failed, and a failed delete is
                    // only logged.
                    if (!previewFile.delete()) {
                        Object[] args = new Object[0];
                        CallbackHandler.logWarning(args);
                    }
                }
                File doneFile = SeekPreviewCache.getPreviewFile(app, id, ".done");
                // A missing .done marker or a successful delete ends quietly; only a marker that
                // exists and cannot be deleted is logged.
                if (!doneFile.exists() || doneFile.delete()) {
                    return;
                }
                Object[] args = new Object[0];
                CallbackHandler.logWarning(args);
                return;
            }
            case 20:
                while (true) {
                    // Walks every menu item; an item with no matching view in the toolbar is
                    // skipped.
                    Menu menu = (Menu) this.target;
                    if (i >= menu.size()) {
                        return;
                    }
                    int itemId = menu.getItem(i).getItemId();
                    View view = ((Toolbar) this.payload).findViewById(itemId);
                    if (view != null) {
                        // The item becomes focusable for key navigation but not in touch mode, so
                        // a touch does not leave it focused; it is then given the focus zoom.
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(false);
                        PlaybackUtils.applyFocusZoom(view, -1.0F);
                    }
                    i++;
                }
            case 21: {
                SidebarController sidebarController = (SidebarController) this.target;
                sidebarController.updateAvatar((CircleImageView) this.payload);
                return;
            }
            case 22: {
                NavigationMenuHelper navigationMenuHelper = (NavigationMenuHelper) this.target;
                DrawerLayout drawerLayout = (DrawerLayout) this.payload;
                // The drawer is opened, and the checked item synced, only when the drawer is
                // closed; an already open drawer is left alone.
                if (!drawerLayout.isDrawerOpen(8388611)) {
                    drawerLayout.openDrawer(8388611);
                    navigationMenuHelper.syncCheckedItem();
                    return;
                }
                return;
            }
            case 23: {
                ScrubListener scrubListener = (ScrubListener) this.target;
                ExoPlayer exoPlayer = (ExoPlayer) this.payload;
                Player player = scrubListener.controls.playerState.playerState.player;
                // Playback resumes only if the controls still hold the same player instance that
                // was captured; after a player swap the task does nothing.
                if (player == exoPlayer && player != null) {
                    player.setPlayWhenReady(true);
                    return;
                }
                return;
            }
            case 24: {
                StatsOverlay statsOverlay = (StatsOverlay) this.target;
                Context context = (Context) this.payload;
                String marketingName = AppUtils.getMarketingName(context);
                // The marketing name replaces deviceName only when it is present and differs from
                // Build.MODEL; otherwise the earlier value stays.
                if (marketingName != null && !marketingName.equals(Build.MODEL)) {
                    statsOverlay.deviceName = marketingName;
                    return;
                }
                return;
            }
            case 25: {
                TrackSettingsController trackSettingsController = (TrackSettingsController) this.target;
                Window currentWindow = trackSettingsController.dialogWindow;
                Window window = (Window) this.payload;
                // Resizes only if the captured window is still the controller's dialog window, so
                // a window that has since been replaced is not touched.
                if (currentWindow == window) {
                    trackSettingsController.resizeWindow(window);
                    return;
                }
                return;
            }
        }
    }
}
