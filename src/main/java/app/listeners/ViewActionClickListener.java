/*
 * Dispatches clicks across many screens by an action code, with target and argument cast to
 * whatever that code expects, so a wrong pairing fails with ClassCastException only when clicked.
 * The cases cover player controls, info and episode screens, catalog selection, an avatar picker
 * dialog built in code, collection choice, comments, history rows, snackbar actions and expandable
 * button groups. Several cases save state to shared preferences before refreshing views. The
 * catalog case throttles repeated clicks through a timestamp kept on the sidebar controller.
 */
package app.listeners;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.offline.Download;

import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.controls.ControlsController;
import app.controls.SkipButtonController;
import app.controls.StatsOverlay;
import app.controls.TrackSettingsController;
import app.graphics.Backgrounds;
import history.HistoryListAdapter;
import history.HistoryViewHolder;
import app.info.action.DataController;
import app.info.action.InfoScreenController;
import app.tasks.AdapterRefreshTask;
import app.kino.ui.CastAdapter;
import app.kino.ui.EpisodeAdapter3;
import app.logging.DebugLog;
import app.navigation.CatalogAdapter;
import app.navigation.CatalogClickListener;
import app.navigation.CatalogItem;
import app.navigation.CatalogViewHolder;
import app.navigation.SidebarCatalogClickListener;
import app.navigation.SidebarController;
import app.player.AppGlobals;
import app.ui.CallbackHandler;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.video.EventTask;
import app.util.RecentListCache;
import watch.kino.App;
import watch.kino.activity.EpisodeActivity;
import watch.kino.activity.InfoActivity;
import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.activity.RootActivity;
import watch.kino.activity.SearchActivity;
import watch.kino.download.DownloadsActivity;
import watch.kino.model.MediaInfo;
import watch.kino.model.MediaItem3;
import watch.kino.model.Season;

public final class ViewActionClickListener implements View.OnClickListener {
    /**
     * Selects the case in onClick: codes 0 to 19 each have their own branch, and any other value
     * runs the default button-group toggle.
     */
    public final int action;
    /**
     * Its type depends on action, for example a LegacyPlayerActivity for codes 0 to 3 and a
     * SidebarController for code 8.
     */
    public final Object target;
    /**
     * Second input for the chosen case, such as a SharedPreferences, a Runnable, a URL string or a
     * list of views.
     */
    public final Object argument;

    public ViewActionClickListener(Object target, Object argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // Toggle elapsed/remaining time display
                LegacyPlayerActivity activity = (LegacyPlayerActivity) target;
                activity.showRemainingTime = !activity.showRemainingTime;
                ((SharedPreferences) argument).edit().putBoolean("player_remaining_time", activity.showRemainingTime).apply();
                // Progress is redrawn only when a player exists, while the preference is saved in
                // every case, so the choice persists even without playback.
                if (activity.player != null) activity.updateProgress();
                activity.showControls(null, false);
                break;
            case 1:
                float[] values = LegacyPlayerActivity.playbackSpeeds;
                LegacyPlayerActivity activity1 = (LegacyPlayerActivity) target;
                activity1.getClass();
                ((Runnable) argument).run();
                // The runnable runs first, and controls are shown again only if they were already
                // at visibility 0, so a hidden overlay stays hidden.
                if (activity1.controlsView.getVisibility() == 0) {
                    activity1.showControls(null, false);
                }
                break;
            case 2:
                // Opens URL link in external browser or shows it in a toast if it can't be opened
                String url = (String) argument;
                float[] values1 = LegacyPlayerActivity.playbackSpeeds;
                Context context = (LegacyPlayerActivity) target;
                context.getClass();
                try {
                    Uri uri = Uri.parse(url);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException | SecurityException e) {
                    Toast.makeText(context, url, Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                float[] values2 = LegacyPlayerActivity.playbackSpeeds;
                Context context2 = (LegacyPlayerActivity) target;
                context2.getClass();
                // apply updates the in-memory preferences at once, so the task that runs next
                // already reads the cleared subtitle_appearance values, which are all keys of that
                // file.
                context2.getApplicationContext().getSharedPreferences("subtitle_appearance", Context.MODE_PRIVATE).edit().clear().apply();
                ((EventTask) argument).run();
                break;
            // Opens search activity for the actor
            case 4:
                InfoScreenController screen = ((CastAdapter) target).holder.controller;
                screen.getClass();
                Context context3 = screen.activity;
                // The actor name travels as the string extra actor, and the search screen is
                // started from the info screen's activity.
                context3.startActivity(new Intent(context3, SearchActivity.class).putExtra("actor", (String) argument));
                break;
            // Opens info activity for the video
            case 5:
                ComponentActivity activity3 = ((EpisodeAdapter3) target).host.activity;
                MediaItem3 mediaItem = (MediaItem3) argument;
                Object[] args = {mediaItem.getId()};
                DebugLog.INSTANCE.getClass();
                CallbackHandler.logVerbose(args);
                // Started for a result with request code 0, so the hosting activity gets
                // onActivityResult when the info screen finishes.
                activity3.startActivityForResult(new Intent(activity3, InfoActivity.class).putExtra("video_id", mediaItem.getId()), 0);
                break;
            case 6:
                int[] selectedIndex = (int[]) target;
                // Resets a selection: the shared index becomes -1, and only the first view in the
                // list stays checked. Example: with three views, view 0 is checked and views 1 and
                // 2 are unchecked.
                selectedIndex[0] = -1;
                for (int i = 0; i < ((ArrayList) argument).size(); i++)
                    ((CheckedTextView) ((ArrayList) argument).get(i)).setChecked(i == 0);
                break;
            case 7:
                CatalogAdapter catalogAdapter = (CatalogAdapter) target;
                catalogAdapter.getClass();
                // The binding adapter position is -1 when the holder is no longer bound to an
                // item, so such a click is ignored.
                int pos = ((CatalogViewHolder) argument).getBindingAdapterPosition();
                if (pos != -1) {
                    long id = catalogAdapter.getItemId(pos);
                    // Position and item id are stored on the grid before any listener runs, so the
                    // selection listener sees the new values.
                    catalogAdapter.gridView.selectedPosition = pos;
                    catalogAdapter.gridView.lastItemId = id;
                    Runnable runnable = catalogAdapter.gridView.onSelectionChangedListener;
                    if (runnable != null) runnable.run();
                    catalogAdapter.getItemId(pos);
                    CatalogClickListener clickListener = catalogAdapter.gridView.onItemClickListener;
                    // The click listener is cast to SidebarCatalogClickListener, and its
                    // controller performs the opening.
                    if (clickListener != null && pos != -1) {
                        SidebarController sidebar = ((SidebarCatalogClickListener) clickListener).controller;
                        sidebar.getClass();
                        long now = System.currentTimeMillis();
                        // Ignores clicks that follow the previous one within 500 ms
                        if (now > sidebar.lastUpdate + 500L) {
                            CatalogAdapter adapter = (CatalogAdapter) sidebar.views.adapter;
                            MediaItem3 clicked;
                            // The position is checked against the sidebar's own adapter. A
                            // position outside it leaves clicked null and returns without updating
                            // lastUpdate.
                            if (adapter != null && pos >= 0 && pos < adapter.getItemCount()) {
                                clicked = ((CatalogItem) adapter.getItem(pos)).video;
                            } else {
                                clicked = null;
                            }
                            if (clicked == null) {
                                return;
                            }
                            // The item is saved to history before the info screen opens, passing
                            // the id as the video_id extra.
                            RecentListCache.saveHistoryItem(App.instance, clicked);
                            RootActivity rootActivity = sidebar.context;
                            Context baseContext = rootActivity.getBaseContext();
                            Intent intent = new Intent(baseContext, InfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("video_id", clicked.getId());
                            intent.putExtras(bundle);
                            rootActivity.startActivityForResult(intent, 0);
                        }
                        // lastUpdate is set on every click, including ignored ones. Example: taps
                        // at 0, 400 and 800 ms open only the first, because each later tap falls
                        // within 500 ms of the one before it.
                        sidebar.lastUpdate = now;
                    }
                }
                break;
            case 8:
                SidebarController controller = (SidebarController) target;
                controller.getClass();
                CircleImageView avatarView = (CircleImageView) argument;
                // One task, built from the controller and the avatar view, is shared by every
                // cell's click listener.
                EventTask onAvatarSelected = new EventTask(controller, avatarView, 21);
                RootActivity activity8 = controller.context;
                float density = activity8.getResources().getDisplayMetrics().density;
                DisplayMetrics displayMetrics = activity8.getResources().getDisplayMetrics();
                // Sizes are dp values scaled by density. Example at density 2.0 on a 1080 px wide
                // screen: spacing 12, padding 32, maxCell 152, gridWidth 993, contentWidth 929,
                // tileSize 185, and cell = min(152, 185 - 24 = 161) = 152.
                int spacing = Math.round(6.0F * density);
                int padding = Math.round(16.0F * density);
                int maxCell = Math.round(76.0F * density);
                int gridWidth = (int) (displayMetrics.widthPixels * 0.92F);
                int contentWidth = gridWidth - padding * 2;
                // Five tiles per row, matching the grid's column count. Each tile loses spacing on
                // both sides to the cell padding, which is why cell subtracts spacing twice.
                int tileSize = (int) (contentWidth / 5.0F);
                int cell = Math.min(maxCell, tileSize - spacing * 2);
                Dialog dialog = new Dialog(activity8);
                dialog.requestWindowFeature(1);

                LinearLayout panel = new LinearLayout(activity8);
                panel.setOrientation(1);
                panel.setPadding(padding, padding, padding, padding);

                GradientDrawable panelBg = new GradientDrawable();
                panelBg.setColor(-14802384);
                panelBg.setCornerRadius(12.0F * density);
                panel.setBackground(panelBg);

                TextView title = new TextView(activity8);
                title.setText("Выберите аватар");
                title.setTextColor(-1);
                title.setTextSize(18.0F);
                title.setGravity(17);
                title.setPadding(0, 0, 0, padding);
                panel.addView(title);

                GridLayout grid = new GridLayout(activity8);
                grid.setColumnCount(5);

                // A stored value outside 0 to 33 becomes -1, the first, non-sprite entry, so some
                // cell is always treated as current.
                int current = PreferenceManager.getDefaultSharedPreferences(activity8.getApplicationContext()).getInt("pixel_avatar", -1);
                if (current < 0 || current >= 34) {
                    current = -1;
                }

                View currentSelected = null;
                // Builds 35 cells, id -1 first and then sprite ids 0 to 33, filling five columns
                // row by row into seven rows.
                for (int id = -1; id < 34; id++) {
                    FrameLayout cellView = new FrameLayout(activity8);
                    cellView.setPadding(spacing, spacing, spacing, spacing);
                    cellView.setFocusable(true);
                    cellView.setClickable(true);
                    boolean isCurrent = id == current;
                    StateListDrawable cellBg = new StateListDrawable();
                    cellBg.addState(new int[]{16842908}, Backgrounds.rounded(density, -1));
                    cellBg.addState(new int[]{16842919}, Backgrounds.rounded(density, -1));
                    // Only the current cell gets a distinct default background, while the focused
                    // and pressed states look the same for every cell.
                    cellBg.addState(new int[0], Backgrounds.rounded(density, isCurrent ? -16121 : 0));
                    cellView.setBackground(cellBg);

                    ImageView image = new ImageView(activity8);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setAdjustViewBounds(false);

                    // Id -1 has no sprite, so it shows a solid colour with a text label laid over
                    // it at the same size.
                    if (id < 0) {
                        image.setImageDrawable(new ColorDrawable(-12959915));
                        TextView label = new TextView(activity8);
                        label.setText("мой");
                        label.setTextColor(-1);
                        label.setGravity(17);
                        cellView.addView(image, new FrameLayout.LayoutParams(cell, cell));
                        cellView.addView(label, new FrameLayout.LayoutParams(cell, cell));
                    } else {
                        // Sprites are rendered at exactly cell pixels and drawn without bitmap
                        // filtering, which keeps hard pixel edges when scaled.
                        Bitmap avatar = AppUtils.createAvatarBitmap(id, cell, 0);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(activity8.getResources(), avatar);
                        bitmapDrawable.setFilterBitmap(false);
                        image.setImageDrawable(bitmapDrawable);
                        cellView.addView(image, new FrameLayout.LayoutParams(cell, cell));
                        // avatarSprites needs at least 34 entries to match the loop bound, or this
                        // lookup throws.
                        cellView.setContentDescription((String) AppUtils.avatarSprites[id].label);
                    }

                    if (id < 0) {
                        cellView.setContentDescription("Аватар аккаунта");
                    }

                    cellView.setOnClickListener(new AvatarDialogClickListener(activity8, id, dialog, onAvatarSelected));
                    grid.addView(cellView);
                    // currentSelected starts as the first cell and is replaced by the cell whose
                    // id equals current, so focus lands on the chosen avatar.
                    if (currentSelected == null || id == current) {
                        currentSelected = cellView;
                    }
                }

                ScrollView scroll = new ScrollView(activity8);
                scroll.addView(grid);
                int cellWithGap = cell + spacing * 2;
                // The scroll area is at most seven rows or 62 percent of the screen height,
                // whichever is smaller. Example: cell 152 and spacing 12 give 176 px per row and
                // 1232 px in total, while a 2160 px screen caps at 1339, so the height is 1232.
                int maxHeight = Math.min(cellWithGap * 7, (int) (displayMetrics.heightPixels * 0.62F));
                panel.addView(scroll, new LinearLayout.LayoutParams(-2, maxHeight));

                dialog.setContentView(panel);
                if (dialog.getWindow() != null) {
                    // A transparent window background lets the panel's rounded background show as
                    // the dialog's shape.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                }

                dialog.show();
                if (dialog.getWindow() != null) {
                    // After show, the window is sized to wrap its content, so the dialog shrinks
                    // to the panel.
                    dialog.getWindow().setLayout(-2, -2);
                }
                if (currentSelected != null) {
                    // Focus is requested once the dialog is showing, starting on the current
                    // avatar's cell.
                    currentSelected.requestFocus();
                }
                break;
            case 9:
                InfoActivity activity9 = (InfoActivity) ((g1_2) target).n;
                // The download is opened in the player with the info activity as its context.
                DownloadsActivity.openPlayer(activity9, (Download) argument);
                break;
            case 10:
                DataController dataController = (DataController) target;
                InfoActivity infoActivity = dataController.infoActivity;
                List choices = (List) argument;
                // An empty list does nothing, a single collection opens directly, and two or more
                // show a chooser of titles in list order.
                if (!choices.isEmpty()) {
                    if (choices.size() == 1) {
                        infoActivity.openCollection((MediaInfo) choices.get(0));
                    } else {
                        String[] names = new String[choices.size()];
                        for (int i = 0; i < choices.size(); i++) {
                            names[i] = ((MediaInfo) choices.get(i)).getTitle();
                        }
                        new AlertDialog.Builder(infoActivity)
                                .setTitle("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043f\u043e\u0434\u0431\u043e\u0440\u043a\u0443")
                                .setItems(names, new OptionClickListener(infoActivity, choices, 0))
                                .show();
                    }
                }
                break;
            case 11:
                DataController controller11 = (DataController) target;
                controller11.infoActivity.openCollection((MediaInfo) argument);
                break;
            case 12:
                DataController controller12 = (DataController) target;
                MediaItem3 video = (MediaItem3) argument;
                Context context12 = controller12.context;
                // Any exception from starting the comments screen is caught, shown in an info
                // dialog and logged, so it does not escape the click.
                try {
                    android.content.Intent intent = new android.content.Intent(context12, watch.kino.activity.CommentsActivity.class);
                    intent.putExtra("id", video.getId());
                    context12.startActivity(intent);
                } catch (Exception ex) {
                    DialogUtils.showInfo(context12, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043a\u0430\u0437\u0430 \u043a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u0435\u0432!");
                    ex.getLocalizedMessage();
                    Object[] args12 = new Object[0];
                    DebugLog.INSTANCE.getClass();
                    CallbackHandler.logError(args12);
                }
                break;
            // Toggle between elapsed and remaining time display
            case 13:
                ControlsController controlsController = (ControlsController) target;
                controlsController.showRemainingTime = !controlsController.showRemainingTime;
                ((SharedPreferences) argument).edit().putBoolean("player_remaining_time", controlsController.showRemainingTime).apply();
                // Works like case 0 but for the controls controller. Both cases write the same
                // player_remaining_time key, so the setting is shared.
                controlsController.updateRemainingTime();
                break;
            case 14:
                SkipButtonController skipController = (SkipButtonController) target;
                skipController.update();
                Player skipPlayer = ((AppGlobals) argument).playerState.player;
                if (skipPlayer != null && skipController.skipButton.getVisibility() == View.VISIBLE) {
                    // When segmentsLoaded is true, the click moves to the next media item and
                    // returns early, leaving the button shown, if there is none. Otherwise it
                    // seeks to the end of the current segment and sets seekDone.
                    if (skipController.segmentsLoaded) {
                        if (!skipPlayer.hasNextMediaItem()) {
                            return;
                        }
                        skipPlayer.seekToNextMediaItem();
                    } else if (skipController.currentSegment != null) {
                        skipController.seekDone = true;
                        skipPlayer.seekTo(skipController.currentSegment.endMs);
                    }
                    skipController.hideSkipButton();
                }
                break;
            case 15:
                // Opens URL link in external browser or shows it in a toast if it can't be opened
                String url15 = (String) argument;
                // Same as case 2, with the stats overlay's activity as the context.
                Context context15 = ((StatsOverlay) target).activity;
                try {
                    Uri uri = Uri.parse(url15);
                    context15.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException | SecurityException e) {
                    Toast.makeText(context15, url15, Toast.LENGTH_LONG).show();
                }
                break;
            case 16:
                ((TrackSettingsController) target).activity.getApplicationContext().getSharedPreferences("subtitle_appearance", Context.MODE_PRIVATE).edit().clear().apply();
                ((AdapterRefreshTask) argument).run();
                break;
            case 17:
                HistoryViewHolder historyViewHolder = (HistoryViewHolder) target;
                int pos17 = historyViewHolder.getBindingAdapterPosition();
                // -1 means the holder is no longer bound, so stale clicks are dropped. Otherwise
                // the item at that position goes to the adapter's click callback.
                if (pos17 != -1) {
                    HistoryListAdapter historyAdapter = (HistoryListAdapter) argument;
                    historyAdapter.getItemClickHandler().getCallback().invoke(historyAdapter.getItem(pos17));
                }
                break;
            case 18:
                Snackbar snackbar = (Snackbar) target;
                View.OnClickListener onClickListener = (View.OnClickListener) argument;
                // The action listener gets the clicked view and runs before the snackbar is
                // dismissed.
                onClickListener.onClick(v);
                snackbar.dismiss();
                break;
            case 19:
                EpisodeDetailsCallback episodeDetailsCallback = (EpisodeDetailsCallback) target;
                EpisodeActivity episodeActivity = episodeDetailsCallback.activity;
                Season selectedEpisode = (Season) argument;
                // The seasons are compared by reference, so tapping the entry already shown does
                // nothing.
                if (selectedEpisode != episodeActivity.currentEpisode) {
                    episodeActivity.showEpisode(selectedEpisode);
                }
                break;
            default:
                View selectedButton = (LinearLayout) target;
                // Tapping a group at visibility 0 hides it. Tapping a hidden one shows it and
                // hides every other view in the list, so among the listed views only it stays
                // visible.
                if (selectedButton.getVisibility() == 0) {
                    selectedButton.setVisibility(View.GONE);
                } else {
                    Iterator iterator = ((ArrayList) argument).iterator();
                    while (iterator.hasNext()) {
                        View view = (LinearLayout) iterator.next();
                        view.setVisibility(view == selectedButton ? View.VISIBLE : View.GONE);
                    }
                }
        }
    }
}
