/*
 * Handles the info screen's playback, rating, bookmark and external-link buttons; action picks the
 * branch and item is the MediaItem3 the button was bound to. Most branches reach shared playback
 * state through the host's ConnectionPool. Its lock holds a PlaybackSettings whose ShowState and
 * EpisodeUrlParser carry the selected item and position, source and holder are InfoActivity
 * instances, and timing throttles repeated play taps. Screens are started with the ShowState
 * attached through IntentExtras. Votes go through the controller's VotePresenter with an
 * ItemRunnable that rebinds the secondary row, and bookmarks are requested through the API
 * service.
 */
package app.info.action;

import watch.kino.R;
import watch.kino.api2.PlaybackSettings;

import app.listeners.MenuClickListener;

import app.network.ConnectionPool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.util.PlayerPatterns;
import app.util.DialogUtils;
import app.util.VotePresenter;
import app.util.PlaybackUtils;
import app.util.LoadingIndicators;
import app.util.EpisodeUrlParser;
import app.tasks.ListRefreshAction;

import app.logging.DebugLog;
import content.ContentState;
import app.intent.IntentExtras;

import watch.kino.App;
import watch.kino.activity.EpisodeActivity;
import watch.kino.activity.InfoActivity;
import watch.kino.activity.PlayerActivity;
import watch.kino.activity.VideoActivity;
import watch.kino.api.ApiInterface;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlayerSettings;
import watch.kino.model.ShowState;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.MediaEntry;
import watch.kino.model.Season;
import watch.kino.model.MediaItem4;

/**
 * Unlike DetailClickListener, each instance keeps its own item, so most branches act on the item
 * captured when the listener was made rather than on the current content.
 */
public final class InfoClickListener implements View.OnClickListener {
    public final InfoScreenController presenter;
    public final MediaItem3 item;
    public final int action;

    public InfoClickListener(InfoScreenController presenter, MediaItem3 item, int action) {
        this.presenter = presenter;
        this.action = action;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        MediaItem3 itemRef = this.item;
        InfoScreenController callback = this.presenter;

        switch (action) {
            case 0: {
                // Video play button
                ConnectionPool pool = callback.host.connectionPool;
                boolean isSerial = PlaybackUtils.isSerial(itemRef);

                // The selected item is stored in the shared ShowState before either screen starts,
                // because the ShowState is what travels in the intent.
                PlaybackSettings pb = (PlaybackSettings) pool.lock;
                ShowState showState = (ShowState) pb.showState;
                showState.setSelectedItem(itemRef);

                InfoActivity ctx = (InfoActivity) pool.source;
                if (isSerial) {
                    // A serial opens the episode screen with a new empty Season as the selected
                    // season, and other items open the video screen; both use request code 0.
                    Season placeholder = new Season();
                    showState.setSelectedSeason(placeholder);

                    Intent i = new Intent(ctx, EpisodeActivity.class);
                    IntentExtras.put(i, showState);
                    ctx.startActivityForResult(i, 0);
                } else {
                    Intent i = new Intent(ctx, VideoActivity.class);
                    IntentExtras.put(i, showState);
                    ctx.startActivityForResult(i, 0);
                }
                break;
            }
            case 1: {
                // Open Kinopoisk
                String kinopoiskUrl = "http://kinopoisk.ru/film/" + itemRef.getKinopoisk();
                callback.host.openUrl(kinopoiskUrl);
                break;
            }
            case 2: {
                // Vote dialog
                VotePresenter vp = (VotePresenter) callback.state.votePresenter;
                ItemRunnable refresh = new ItemRunnable(callback, itemRef, 2);
                // Voting needs an attached presenter and a positive item id. After bindVideo, an
                // existing vote or a running voteCall only produces a toast. A new dialog appears
                // only when none is already showing, so repeated taps do not stack dialogs.
                if (!vp.detached && itemRef.getId() != null && itemRef.getId().intValue() > 0) {
                    vp.bindVideo(itemRef);
                    if (vp.vote != 0) {
                        vp.showToast(R.string.vote_already);
                    } else if (vp.voteCall != null) {
                        vp.showToast(R.string.vote_in_progress);
                    } else {
                        Dialog current = vp.dialog;
                        if (current == null || !current.isShowing()) {
                            Context context = vp.activity;
                            // The two items are like and dislike. MenuClickListener also receives
                            // the refresh runnable, so the row can be rebound after the choice.
                            vp.dialog = new AlertDialog.Builder(context).setTitle(R.string.vote_title)
                                    .setItems(new String[]{context.getString(R.string.vote_like), context.getString(R.string.vote_dislike)},
                                            new MenuClickListener(vp, itemRef, refresh, 3))
                                    .setNegativeButton(android.R.string.cancel, null).show();
                        }
                    }
                }
                break;
            }
            case 3: {
                // Random episode
                ConnectionPool pool = callback.host.connectionPool;
                List<int[]> episodes = new ArrayList<>();
                MediaItem3 m = this.item;

                // Every episode of every season becomes one [season number, episode number] pair,
                // and seasons with a null episode list are skipped. For example, season 1 with 2
                // episodes and season 2 with 1 episode give [1,1], [1,2], [2,1].
                if (m.getSeasons() != null) {
                    for (Season s : m.getSeasons()) {
                        if (s.getEpisodes() == null) continue;
                        for (MediaItem4 ep : s.getEpisodes()) {
                            episodes.add(new int[]{s.getNumber(), ep.getNumber()});
                        }
                    }
                }

                if (episodes.isEmpty()) {
                    DialogUtils.showInfo(
                        ((InfoActivity) pool.holder).presenter.activity,
                        "Эпизоды не обнаружены! Возможно, сериал находится в обработке."
                    );
                } else {
                    // pool.timing is overwritten on every tap, including ignored ones, so a tap
                    // plays only if at least 1000 ms passed since the previous tap. For example,
                    // after a long pause, taps at 0, 500 and 1200 ms play once: the second comes
                    // 500 ms after the first and the third 700 ms after the second.
                    long now = System.currentTimeMillis();
                    long cooldown = now - pool.timing;
                    pool.timing = System.currentTimeMillis();
                    if (cooldown >= 1000L) {
                        Random rng = new Random();
                        // Each pair is equally likely. The chosen season and episode go to
                        // startPlayer with -1 for the remaining position argument and true as the
                        // flag.
                        int[] pick = episodes.get(rng.nextInt(episodes.size()));
                        PlaybackSettings pb = (PlaybackSettings) pool.lock;
                        ((ShowState) pb.showState).setSelectedItem(m);
                        InfoActivity act = (InfoActivity) pool.source;
                        PlaybackUtils.startPlayer(act, m, pick[0], pick[1], -1, true);
                    }
                }
                break;
            }
            case 4: {
                // Play video
                ConnectionPool pool = callback.host.connectionPool;
                // This uses the same throttle as the random-episode branch: timing is overwritten
                // before the check, so rapid taps keep blocking each other, and a throttled tap
                // only logs its interval.
                long now = System.currentTimeMillis();
                long cooldown = now - pool.timing;
                pool.timing = System.currentTimeMillis();
                long last = pool.timing;

                if (cooldown < 1000L || last == 0L) {
                    Object[] logArgs = {cooldown};
                    DebugLog.log(logArgs);
                    break;
                }
                MediaItem3 m = this.item;
                int videoSize = m.getVideos().size();

                InfoActivity act = (InfoActivity) pool.holder;
                InfoScreenController ctrl = act.presenter;

                // An item with no videos and no seasons is reported as still processing instead of
                // being played.
                if (videoSize == 0 && m.getSeasons().size() == 0) {
                    DialogUtils.showInfo(ctrl.activity,
                        "Видео не обнаружено! Возможно, фильм находится в обработке.");
                } else {
                    PlaybackSettings pb = (PlaybackSettings) pool.lock;
                    EpisodeUrlParser parser = (EpisodeUrlParser) pb.urlParser;
                    // Season, episode and part come from the shared EpisodeUrlParser, so playback
                    // uses whatever position it currently holds. The default shared preferences
                    // also feed buildPlaybackInfo.
                    int season = parser.season;
                    int episode = parser.episode;
                    int quality = parser.part;

                    InfoActivity act2 = (InfoActivity) pool.source;
                    SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(act2.getBaseContext());

                    ShowState ss = (ShowState) pb.showState;
                    PlayerSettings ps = ss.buildPlaybackInfo(m, season, episode, quality, prefs);

                    // An empty getSubtitleLanguage result gets the empty-link message and nothing
                    // starts. Otherwise the settings and item are stored in ShowState, and the
                    // player starts at the parser's position.
                    if (TextUtils.isEmpty(ps.getSubtitleLanguage())) {
                        DialogUtils.showInfo(ctrl.activity,
                            "Получена пустая ссылка на видео. Возможно, фильм находится в обработке или временно недоступен.");
                    } else {
                        ShowState ss2 = (ShowState) pb.showState;
                        ss2.setSettings(ps);
                        ss2.setSelectedItem(m);
                        PlaybackSettings pb2 = pb;
                        EpisodeUrlParser parser2 = (EpisodeUrlParser) pb2.urlParser;
                        int s2 = parser2.season;
                        int e2 = parser2.episode;
                        int p2 = parser2.part;
                        PlaybackUtils.startPlayer(act2, m, s2, e2, p2, false);
                    }
                }
                break;
            }
            case 5: {
                // Watch trailer
                ConnectionPool pool = callback.host.connectionPool;
                InfoActivity ctx = (InfoActivity) pool.holder;
                ctx.setLoading(true);

                // The trailer URL comes from the bound item, while the playback settings below are
                // built from the current content item.
                String trailerUrl = itemRef.getTrailer().getUrl();
                Object[] logArgs = {trailerUrl};
                DebugLog.log(logArgs);
                ctx.setLoading(false);

                PlaybackSettings pb = (PlaybackSettings) pool.lock;
                ContentState content = (ContentState) pb.content;
                // Without loaded content, nothing is started.
                if (content != null) {
                    MediaItem3 item = (MediaItem3) content.item;

                    ShowState ss2 = (ShowState) pb.showState;
                    // The settings are built with -1 position values and no preferences, then
                    // marked to remember position.
                    PlayerSettings ps = ss2.buildPlaybackInfo(item, -1, -1, -1, null);
                    ps.setRememberPosition(true);
                    ss2 = (ShowState) pb.showState;
                    ss2.setSettings(ps);

                    // The queue holds a single pinned entry; its URL and title are filled in
                    // below, before the player starts.
                    MediaEntry entry = new MediaEntry();
                    entry.setPinned(true);
                    PlaybackQueue queue = new PlaybackQueue(entry);
                    ps.setNetwork(queue);

                    String pClass = ps.getPlayerClass();
                    // The title is the fixed prefix followed by the settings' player class value.
                    String title = "Трейлер " + pClass;
                    Bundle b = new Bundle();
                    // The Trailer analytics event carries the content item's id, unboxed to int
                    // here.
                    b.putInt("id", item.getId());
                    Bundle extras = b;

                    InfoActivity ctx2 = (InfoActivity) pool.source;
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ctx2);
                    analytics.logEvent("Trailer", extras);

                    entry.setUrl(trailerUrl);
                    entry.setTitle(title);

                    // The trailer flag on the shared settings is set before the player screen
                    // starts with is_trailer and request code 1002.
                    pb.trailerActive = true;

                    Intent i = new Intent(ctx2, PlayerActivity.class);
                    i.putExtra("is_trailer", true);
                    IntentExtras.put(i, ss2);
                    ctx2.startActivityForResult(i, 1002);

                    ctx.setLoading(false);
                }
                break;
            }
            case 6: {
                // Vote with positive flag
                VotePresenter vp = (VotePresenter) callback.state.votePresenter;
                ItemRunnable refresh = new ItemRunnable(callback, itemRef, 1);
                // Submits a positive vote; the ItemRunnable rebinds the secondary row whatever its
                // action value.
                vp.submitVote(itemRef, true, refresh);
                break;
            }
            case 7: {
                // Vote with negative flag
                VotePresenter vp = (VotePresenter) callback.state.votePresenter;
                ItemRunnable refresh = new ItemRunnable(callback, itemRef, 0);
                // Submits a negative vote with the same rebinding runnable.
                vp.submitVote(itemRef, false, refresh);
                break;
            }
            case 8: {
                // Bookmarks
                if (v instanceof MaterialButton) {
                    ((MaterialButton) v).toggle();
                }

                DetailViewHolder views = callback.views;
                AVLoadingIndicatorView loadingView = views.loadingIndicator;
                MediaItem3 bookmarkItem = this.item;

                // The bookmark request is enqueued after the indicator's hide is scheduled. Its
                // callback gets the request start time, the ShowState read from the activity's
                // intent, the indicator, the item, the refresh action and the API.
                ListRefreshAction refresh = new ListRefreshAction(callback, bookmarkItem, 20);
                LoadingIndicators.scheduleHide(loadingView);

                long now = System.currentTimeMillis();

                ApiInterface api = App.getApiService();

                InfoActivity act3 = callback.activity;
                Intent intent = act3.getIntent();
                ShowState ss = IntentExtras.get(intent);

                api.getBookmarks().enqueue(new PlayerPatterns(now, ss, loadingView, act3, bookmarkItem, refresh, api));
                break;
            }
            // Any action other than 0 to 8 opens IMDb. The id is zero-padded to seven digits, so
            // 12345 becomes tt0012345.
            default: {
                // Open IMDb page
                String imdbUrl = "http://www.imdb.com/title/tt"
                    + String.format(Locale.ROOT, "%07d", itemRef.getImdb());
                callback.host.openUrl(imdbUrl);
                break;
            }
        }
    }
}
