/*
 * Handles clicks on the info screen's buttons. There is one instance per button, and the int
 * action picks the branch in onClick. Each branch reads the shared InfoScreenController:
 * state.content supplies the current MediaItem3, views supplies the director text, tags supplies
 * the actor names, and host opens searches, goes back and shows dialogs. The download branch
 * builds track options through PlaybackUtils. Depending on how many options there are and how they
 * split into seasons, it downloads at once, shows a season accordion or shows a flat multi-choice
 * list. The other branches toggle the description, start searches, or ask before changing
 * subscription or watched status.
 */
package app.info.action;

import app.listeners.SubscribeCallback;
import app.listeners.ViewActionClickListener;
import app.listeners.ItemClickHandler2;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.util.DownloadHelper2;
import app.util.DialogUtils;
import app.util.DialogActionListener;
import app.util.EpisodeToggleListener;
import app.util.PlaybackUtils;

import content.ContentState;
import cache.AppCache;

import watch.kino.R;
import watch.kino.activity.InfoActivity;
import watch.kino.model.MediaItem3;

/**
 * One listener per clickable control: presenter is the screen state that every branch reads, and
 * any action value other than 0 to 7 falls to the subscription or watched-status branch.
 */
public final class DetailClickListener implements View.OnClickListener {
    public final InfoScreenController presenter;
    public final int action;

    public DetailClickListener(InfoScreenController presenter, int action) {
        this.presenter = presenter;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        InfoScreenController callback = this.presenter;

        switch (action) {
            case 0: {
                // Download button
                ContentState cs = (ContentState) callback.state.content;
                // Nothing happens when no content is loaded, when its item is null, or when the
                // activity is null or finishing, so a click that arrives after leaving the screen
                // opens no dialog.
                if (cs != null) {
                    Object raw = cs.item;
                    MediaItem3 item = (MediaItem3) raw;
                    DownloadHelper2 helper = new DownloadHelper2();
                    if (item != null) {
                        InfoActivity activity = callback.activity;
                        if (activity != null && !activity.isFinishing()) {
                            // On API 33 and above, the notification permission is requested if it
                            // is missing. The request does not wait for an answer, so the download
                            // flow below continues either way.
                            if (Build.VERSION.SDK_INT >= 33) {
                                int granted = ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS");
                                if (granted != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1203);
                                }
                            }

                            ArrayList options = PlaybackUtils.buildTrackOptions(item);
                            // An empty option list means nothing can be downloaded yet, so only an
                            // info message is shown.
                            if (options.isEmpty()) {
                                DialogUtils.showInfo(activity, "Видео не обнаружено! Возможно, фильм находится в обработке.");
                            } else {
                                // Single non-serial entry: direct download
                                if (options.size() <= 1 && (!PlaybackUtils.isSerial(item) || options.size() < 1)) {
                                    helper.startDownload(item, PlaybackUtils.getQualityList(item, -1, -1, -1), true, "", activity, v);
                                } else {
                                    if (PlaybackUtils.isSerial(item)) {
                                        // Group episodes by season
                                        final LinkedHashMap seasonMap = new LinkedHashMap<>();
                                        for (Pair opt : (ArrayList<Pair>) options) {
                                            Pair<?, ?> data = (Pair<?, ?>) opt.second;
                                            Integer season = (Integer) data.first;
                                            List<Pair> seasonList = (List<Pair>) seasonMap.get(season);
                                            if (seasonList == null) {
                                                seasonList = new ArrayList<>();
                                                seasonMap.put(season, seasonList);
                                            }
                                            seasonList.add(opt);
                                        }

                                        // Only two or more seasons get the accordion. A serial
                                        // whose options all share one season, or a non-serial with
                                        // several options, falls through to the flat list below.
                                        if (seasonMap.size() > 1) {
                                            // Multi-season: show season-grouped accordion dialog
                                            // Flatten all options
                                            final ArrayList allOptions = new ArrayList<>();
                                            // The season lists are joined back into one list in
                                            // season order, so findDownloadedEpisodes sees every
                                            // option exactly once.
                                            for (List<Pair> seasonList : (Collection<List<Pair>>) seasonMap.values()) {
                                                allOptions.addAll(seasonList);
                                            }
                                            // Episodes already downloaded
                                            final HashSet alreadyDownloaded = DownloadHelper2.findDownloadedEpisodes(activity, item, allOptions);
                                            // Container with one section per season; only the first one is expanded
                                            LinearLayout container = new LinearLayout(activity);
                                            container.setOrientation(LinearLayout.VERTICAL);
                                            // This is 16 dp converted to pixels: at density 2.0 it
                                            // is 32 px, and half of it (16 px) pads the headers
                                            // and rows.
                                            int padding = (int)(16 * activity.getResources().getDisplayMetrics().density);
                                            container.setPadding(padding, padding, padding, padding);

                                            // Holds the dialog once it is created
                                            final AlertDialog[] dialogRef = new AlertDialog[1];
                                            // Selection state shared by the episode rows and the positive button
                                            final LinkedHashMap checkedState = new LinkedHashMap<>();
                                            // Every section is collected here, and the same list
                                            // goes to each header's click listener, so one
                                            // header's handler can reach all sections.
                                            final ArrayList<LinearLayout> sectionContainers = new ArrayList<>();

                                            int sIdx = 0;
                                            for (final Map.Entry entry : (Set<Map.Entry>) seasonMap.entrySet()) {
                                                final int seasonNum = (Integer) entry.getKey();
                                                final List<Pair> seasonOpts = (List<Pair>) entry.getValue();

                                                // Season header
                                                int seasonCheckedCount = 0;
                                                // Counts this season's options whose episodeKey is
                                                // in the downloaded set, for the header text. For
                                                // example, season 2 with 10 options of which 3 are
                                                // downloaded shows Сезон 2 (3/10).
                                                for (Pair opt : seasonOpts) {
                                                    if (alreadyDownloaded.contains(DownloadHelper2.episodeKey(opt))) {
                                                        seasonCheckedCount++;
                                                    }
                                                }

                                                TextView header = new TextView(activity);
                                                header.setText(String.format(Locale.getDefault(), "Сезон %s (%d/%d)", seasonNum, seasonCheckedCount, seasonOpts.size()));
                                                header.setTextColor(ContextCompat.getColorStateList(activity, R.color.white));
                                                header.setTextSize(14);
                                                int minHeight = Math.round(48 * activity.getResources().getDisplayMetrics().density);
                                                header.setMinHeight(minHeight);
                                                header.setTypeface(header.getTypeface(), Typeface.BOLD);
                                                header.setPadding(0, padding / 2, 0, padding / 2);
                                                header.setFocusable(true);
                                                header.setClickable(true);
                                                header.setBackgroundResource(R.drawable.focus_tint);

                                                // Section content container
                                                LinearLayout section = new LinearLayout(activity);
                                                section.setOrientation(LinearLayout.VERTICAL);
                                                // Only the section with index 0, the first season in
                                                // map order, starts visible; all later ones start
                                                // GONE.
                                                section.setVisibility(sIdx == 0 ? View.VISIBLE : View.GONE);
                                                sectionContainers.add(section);

                                                header.setOnClickListener(new ViewActionClickListener(section, sectionContainers, 20));

                                                container.addView(header);
                                                container.addView(section);

                                                // Episodes within section
                                                for (Pair opt : seasonOpts) {
                                                    TextView row = new TextView(activity);
                                                    row.setText((CharSequence) opt.first);
                                                    row.setTextColor(ContextCompat.getColorStateList(activity, R.color.white));
                                                    row.setTextSize(14);
                                                    minHeight = Math.round(48 * activity.getResources().getDisplayMetrics().density);
                                                    row.setMinHeight(minHeight);
                                                    row.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
                                                    row.setFocusable(true);
                                                    row.setFocusableInTouchMode(false);
                                                    row.setClickable(true);
                                                    row.setBackgroundResource(R.drawable.focus_tint);
                                                    // Rows already downloaded get a check icon at the
                                                    // end and half-padding before it; they get the same
                                                    // click listener as every other row.
                                                    if (alreadyDownloaded.contains(DownloadHelper2.episodeKey(opt))) {
                                                        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                                                        row.setCompoundDrawablePadding(padding / 2);
                                                    }
                                                    final String epName = (String) opt.first;
                                                    // All rows share checkedState and dialogRef.
                                                    // dialogRef is still empty at this point and is
                                                    // filled only after the dialog is created below.
                                                    row.setOnClickListener(new EpisodeToggleListener(opt, checkedState, row, epName, dialogRef));
                                                    section.addView(row);
                                                }

                                                sIdx++;
                                            }

                                            // The container is wrapped in a ScrollView so long
                                            // season lists stay reachable inside the dialog.
                                            ScrollView scrollView = new ScrollView(activity);
                                            scrollView.addView(container);

                                            // The positive button's listener gets seasonMap and
                                            // the same checkedState the rows write into, so it
                                            // reads the selection made in the rows; its last
                                            // argument is 2, while the flat list's listener gets
                                            // 1.
                                            AlertDialog dialog = new AlertDialog.Builder(activity)
                                                    .setTitle(R.string.download_title)
                                                    .setView(scrollView)
                                                    .setPositiveButton(R.string.download_start,
                                                            new DialogActionListener(helper, seasonMap, checkedState, item, activity, v, 2))
                                                    .setNegativeButton(android.R.string.cancel, null)
                                                    .create();
                                            // Set before show, so any row click, which can only
                                            // happen once the dialog is visible, finds the dialog
                                            // in dialogRef.
                                            dialogRef[0] = dialog;

                                            dialog.show();
                                            DownloadHelper2.updateDownloadButton(0, dialogRef[0]);
                                            // Returning here keeps the flat list below from also
                                            // being built and shown.
                                            return;
                                        }
                                    }
                                    // Movie or single season: flat checkbox list
                                    int size = options.size();
                                    String[] labels = new String[size];
                                    HashSet downloaded = DownloadHelper2.findDownloadedEpisodes(activity, item, options);
                                    boolean[] isDownloaded = new boolean[options.size()];
                                    for (int i = 0; i < options.size(); i++) {
                                        labels[i] = (String) ((Pair) options.get(i)).first;
                                        isDownloaded[i] = downloaded.contains(DownloadHelper2.episodeKey((Pair) options.get(i)));
                                    }
                                    // checked starts all false, so nothing is preselected. The
                                    // same array goes to the positive button's listener and to the
                                    // list click handler, which is how the user's picks reach the
                                    // download start.
                                    boolean[] checked = new boolean[options.size()];
                                    for (int i = 0; i < size; i++) {
                                        // Only entries marked as downloaded have their label
                                        // rebuilt with the arrow marker string.
                                        if (isDownloaded[i]) {
                                            labels[i] = androidx.concurrent.futures.a.o(new StringBuilder(), labels[i],
                                                    "  \u2b07");
                                        }
                                    }
                                    AlertDialog dialog = new AlertDialog.Builder(activity)
                                            .setTitle(R.string.download_title)
                                            .setMultiChoiceItems(labels, checked, null)
                                            .setPositiveButton(R.string.download_start,
                                                    new DialogActionListener(helper, checked, options, item, activity, v, 1))
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .create();
                                    // The list view's item click listener is replaced once the
                                    // dialog is created. Clicks then go through ItemClickHandler2
                                    // with the shared checked array instead of the null
                                    // multi-choice listener.
                                    dialog.getListView().setOnItemClickListener(new ItemClickHandler2(checked, dialog, 3));
                                    dialog.show();
                                    // As in the accordion branch, this runs after show with the
                                    // created dialog.
                                    DownloadHelper2.updateDownloadButton(0, dialog);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                // Toggle description expand
                callback.toggleExpanded();
                break;
            }
            case 2: {
                // Director search
                DetailViewHolder r = callback.views;
                // The search term is the whole text the directors view currently shows.
                String director = r.directorsView.getText().toString();
                callback.host.openSearch("Режиссера", "director", director);
                break;
            }
            case 3: {
                // Back button
                callback.host.onBackPressed();
                break;
            }
            case 4: {
                // Toggle description expand (duplicate)
                callback.toggleExpanded();
                break;
            }
            case 5: {
                // Toggle description expand (duplicate)
                callback.toggleExpanded();
                break;
            }
            case 6: {
                // Actor search
                String joined = TextUtils.join(",", callback.tags);
                callback.host.openSearch("Актера", "actor", joined);
                break;
            }
            case 7: {
                // Director search (duplicate)
                DetailViewHolder r = callback.views;
                String director = r.directorsView.getText().toString();
                callback.host.openSearch("Режиссера", "director", director);
                break;
            }
            // Any action other than 0 to 7 lands here. A MaterialButton is toggled first,
            // reversing the checked change its own click made, so the click alone does not change
            // its state.
            default: {
                // Subscription or watched-status change
                if (v instanceof MaterialButton) {
                    ((MaterialButton) v).toggle();
                }

                ContentState content = (ContentState) callback.state.content;
                // Without loaded content, nothing further happens.
                if (content != null) {
                    Object raw = content.item;
                    MediaItem3 item = (MediaItem3) raw;

                    InfoActivity act = callback.host;

                    // Serials get a subscription dialog and everything else gets a watched-status
                    // dialog; each callback receives the host and the item.
                    if (PlaybackUtils.isSerial(item)) {
                        Boolean subscribed = item.isSubscribed();
                        // A null isSubscribed counts as not subscribed, so the subscribe wording
                        // is shown.
                        boolean isSub = subscribed != null && subscribed;
                        String title = "Изменение статуса подписки";
                        String message = isSub
                            ? "Отписаться от новых серий и удалить сериал из раздела \n\"Я СМОТРЮ\"?"
                            : "Подписаться на новые серии и добавить сериал в раздел \n\"Я СМОТРЮ\"?";
                        String positive = "ДА";
                        String negative = "ОТМЕНИТЬ";
                        DialogUtils.showChoice(act, title, message, positive, negative, new AppCache(14, act, item, false));
                    } else {
                        String title = "Изменение статуса просмотра";
                        // The message offers to mark the item unwatched when allEpisodesSeen is
                        // true, and watched otherwise. The callback also receives the current time
                        // in milliseconds.
                        boolean allSeen = PlaybackUtils.allEpisodesSeen(item);
                        String message = allSeen ? "Отметить непросмотренным?" : "Отметить просмотренным?";
                        String positive = "Да";
                        String negative = "Нет";
                        DialogUtils.showChoice(act, title, message, positive, negative, new SubscribeCallback(act, System.currentTimeMillis(), item));
                    }
                }
                break;
            }
        }
    }
}
