/*
 * Fills the detail screen of one media item and keeps it in step with user actions. refresh reads
 * the item held in state.content, or an empty MediaItem3 when none is loaded. It writes titles,
 * meta lines, ratings, badges, tags and description into the DetailViewHolder views and wires
 * click listeners that carry the controller and the item. Helpers such as bindRating,
 * fixStartMargins, applyTint and setTextOrHide are shared with bindSecondaryRow, and most of them
 * branch on state.isTv. FocusDispatcher uses the expanded flag to collapse the description on
 * focus loss, and RefreshListener calls refresh again when the tags adapter reports back.
 */
package app.info.action;

import watch.kino.R;
import timber.log.Timber;

import watch.kino.api2.PlaybackSettings;

import app.kino.info.StateHolder;

import app.kino.ui.HdrProbeTask;
import components.ErrorConsumer;
import components.TagsAdapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.transition.TransitionManager;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.ImageViewCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.util.EpisodeUrlParser;
import app.util.HdrDetector;
import app.util.LoadingIndicators;
import app.util.PlaybackUtils;
import app.util.VotePresenter;
import app.util.WatchProgress;

import binding.ActivityState;

import content.ContentState;







import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import executor.ExecutorPools;

import watch.kino.activity.InfoActivity;
import watch.kino.model.Country;
import watch.kino.model.DescriptionFormatter;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaItem4;
import watch.kino.model.NamedItem;
import watch.kino.model.PlayerSettings;
import watch.kino.model.Season;
import watch.kino.model.ShowState;
import watch.kino.model.StringPair;
import watch.kino.model.Subtitle;
import watch.kino.model.Video;
import watch.kino.model.VideoStream;

public final class InfoScreenController {
    /**
     * Source of strings, resources, preferences and view lookups for every binding step.
     */
    public final InfoActivity activity;
    public final DetailViewHolder views;
    /**
     * Read only for its activityState, whose settings receive the built playback info, and its
     * stateHolder, which drives the HDR badge.
     */
    public final InfoActivity host;
    /**
     * Holds the shown content, the isTv switch, the vote presenter that is created once, and the
     * disposables that collect the HDR check.
     */
    public final PlaybackSettings state;
    /**
     * Last tag list handed to the tags adapter; refresh compares against it so the adapter is not
     * rebuilt when nothing changed.
     */
    public ArrayList tags = new ArrayList();
    /**
     * Whether the description shows all of its lines; it starts collapsed and only toggleExpanded
     * flips it.
     */
    public boolean expanded = false;

    public InfoScreenController(InfoActivity detailScreenManager, PlaybackSettings settings, DetailViewHolder viewHolder, InfoActivity adManager) {
        this.activity = detailScreenManager;
        this.state = settings;
        this.views = viewHolder;
        this.host = adManager;
    }

    /**
     * Hides the view and clears its text when text is null, empty or starts with '0'. For example,
     * the quality labels '0p' and '0p-1080p' are hidden, while '720p' is shown.
     */
    public static void setTextOrHide(TextView textView, String text) {
        boolean visible = true;
        if (TextUtils.isEmpty(text) || text.startsWith("0")) {
            visible = false;
        }
        textView.setText(visible ? text : "");
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Splits on commas, trims each piece and drops empty pieces: null gives an empty list, and 'a,
     * ,b ' gives [a, b].
     */
    public static ArrayList splitCommaList(String str) {
        ArrayList result = new ArrayList();
        if (str != null) {
            for (String part : str.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    result.add(trimmed);
                }
            }
        }
        return result;
    }

    /**
     * Callers pass the formatted score as title and the source label as rating, so a null score
     * hides the row. On TV only textView is used, showing for example '8.2 IMDb' with the icon at
     * the start. Elsewhere the two parts go to the row's rating_title and rating_value children,
     * and the whole row takes the click.
     */
    public final void bindRating(View view, TextView textView, String title, String rating, View.OnClickListener action, int iconResId) {
        if (this.state.isTv) {
            textView.setVisibility(title != null ? View.VISIBLE : View.GONE);
            textView.setOnClickListener(action);
            // A TV row takes focus only when it shows a score and has an action, so focus never
            // lands on an empty or inert row.
            textView.setFocusable(action != null && title != null);
            if (title != null) {
                Locale.getDefault();
                textView.setText(title + " " + rating);
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0);
                return;
            }
            return;
        }
        view.setVisibility(title != null ? View.VISIBLE : View.GONE);
        if (title == null) {
            return;
        }
        TextView valueView = (TextView) view.findViewById(R.id.rating_title);
        valueView.setText(title);
        valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0);
        ((TextView) view.findViewById(R.id.rating_value)).setText(rating);
        view.setOnClickListener(action);
        // Rows without a link stay non-clickable, so they give no click feedback.
        view.setClickable(action != null);
    }

    /**
     * Binds the extra rating row, then redoes the row margins, since that row's visibility may
     * have changed.
     */
    public final void bindSecondaryRow(MediaItem3 mediaItem3) {
        ContentState contentState = (ContentState) this.state.content;
        // Reference check: if another item has been loaded since the caller captured mediaItem3,
        // nothing happens, so old data never overwrites the item on screen.
        if (contentState == null || contentState.item != mediaItem3) {
            return;
        }
        DetailViewHolder detailViewHolder = this.views;
        bindRating(detailViewHolder.extraRatingRow, detailViewHolder.extraRatingText, mediaItem3.getExtraRating() != null ? mediaItem3.getExtraRating().toString() : null, this.activity.getString(R.string.rating_extra), new InfoClickListener(this, mediaItem3, 2), R.drawable.ic_rating_imdb);
        fixStartMargins(detailViewHolder.imdbRow, detailViewHolder.kpRow, detailViewHolder.extraRatingRow);
    }

    /**
     * Gives the first visible row no start margin and every later visible row a margin of 8dp,
     * skipping rows that are not visible. For example, with the IMDb row hidden, the КП row
     * becomes first and gets 0. Each view's layout params must be LinearLayout.LayoutParams or the
     * cast fails; TV layouts are left untouched.
     */
    public final void fixStartMargins(View... views) {
        if (this.state.isTv) {
            return;
        }
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so on a screen with density 2.0 this becomes
        // 16px.
        int margin = (int) TypedValue.applyDimension(1, 8.0f, this.activity.getResources().getDisplayMetrics());
        boolean isFirst = true;
        for (View view : views) {
            if (view.getVisibility() == 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.setMarginStart(isFirst ? 0 : margin);
                view.setLayoutParams(layoutParams);
                isFirst = false;
            }
        }
    }

    public final void setSectionEnabled(boolean enabled) {
        DetailViewHolder detailViewHolder = this.views;
        if (enabled) {
            LoadingIndicators.scheduleHide(detailViewHolder.loadingIndicator);
        } else {
            LoadingIndicators.hideIndicator(detailViewHolder.loadingIndicator);
        }
    }

    /**
     * MaterialButtons get the button tint on both icon and text, ImageViews get the icon tint as
     * their image tint list, and other view types are left as they are.
     */
    public final void applyTint(View v) {
        if (v instanceof MaterialButton) {
            ColorStateList tint = AppCompatResources.getColorStateList(this.activity, R.color.detail_button_tint);
            ((MaterialButton) v).setIconTint(tint);
            ((MaterialButton) v).setTextColor(tint);
        } else if (v instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) v, AppCompatResources.getColorStateList(this.activity, R.color.detail_icon_tint));
        }
    }

    /**
     * Only a MaterialButton shows the label as text, but every kind of mark view gets it as its
     * content description, so accessibility services still announce the state.
     */
    public final void setMarkLabel(boolean isActive) {
        int res = isActive ? R.string.info_mark_active : R.string.info_mark_inactive;
        DetailViewHolder detailViewHolder = this.views;
        View markButton = detailViewHolder.markButton;
        if (markButton instanceof MaterialButton) {
            ((MaterialButton) markButton).setText(res);
        }
        detailViewHolder.markButton.setContentDescription(this.activity.getString(res));
    }

    /**
     * Flips expanded and restyles the description: collapsed shows four lines ending in an
     * ellipsis, while expanded removes both limits. The change is animated when the description
     * has a ViewGroup parent.
     */
    public final void toggleExpanded() {
        this.expanded = !this.expanded;
        DetailViewHolder detailViewHolder = this.views;
        if (detailViewHolder.descriptionView.getParent() instanceof ViewGroup) {
            // A failure to start the animation is ignored, so the state change and the line limits
            // below are still applied.
            try {
                TransitionManager.beginDelayedTransition((ViewGroup) detailViewHolder.descriptionView.getParent());
            } catch (Exception exception) {
            }
        }
        if (this.state.isTv) {
            boolean expandedNow = this.expanded;
            InfoActivity infoActivity = this.activity;
            View resizable = infoActivity.findViewById(R.id.info_header_tv);
            View header = infoActivity.findViewById(R.id.info_scroll_anchor);
            View container = infoActivity.findViewById(R.id.scroll_view);
            // All three views must exist in the current layout; otherwise the header keeps its
            // size.
            if (resizable != null && header != null && container != null) {
                ViewGroup.LayoutParams layoutParams = resizable.getLayoutParams();
                if (expandedNow) {
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the header grows with the full
                    // text.
                    layoutParams.height = -2;
                    resizable.setLayoutParams(layoutParams);
                } else {
                    // Fill the space left below the header
                    int height = container.getHeight() - header.getHeight();
                    // Before layout both heights can be 0, which gives a non-positive result, and
                    // the old height is then kept. Example: a 1080px container and a 300px header
                    // set the height to 780px.
                    if (height > 0) {
                        layoutParams.height = height;
                        resizable.setLayoutParams(layoutParams);
                    }
                }
            }
        }
        detailViewHolder.descriptionView.setMaxLines(this.expanded ? Integer.MAX_VALUE : 4);
        detailViewHolder.descriptionView.setEllipsize(this.expanded ? null : TextUtils.TruncateAt.END);
        TextView toggle = detailViewHolder.expandToggle;
        // Some layouts have no expand toggle, so its label is updated only when the view is
        // present.
        if (toggle != null) {
            toggle.setText(this.expanded ? R.string.info_collapse : R.string.info_expand);
        }
    }

    /**
     * Binds every view again from the current content. It can be called repeatedly, because each
     * view is set from scratch and the tags adapter is rebuilt only when the tags change.
     * requestFocus moves TV focus to the play button.
     */
    public final void refresh(boolean requestFocus) {
        InfoActivity infoActivity = this.activity;
        // A finishing activity is left alone, so no views are touched during teardown.
        if (infoActivity.isFinishing()) {
            return;
        }
        DetailViewHolder detailViewHolder = this.views;
        detailViewHolder.root.setVisibility(View.VISIBLE);
        PlaybackSettings settings = this.state;
        ContentState contentState = (ContentState) settings.content;
        // With no content loaded, an empty MediaItem3 is bound, so the rest of the method runs
        // against an empty item instead of stopping.
        MediaItem3 currentMedia = contentState != null ? (MediaItem3) contentState.item : new MediaItem3();
        boolean isSeries = PlaybackUtils.isSerial(currentMedia);
        ActivityState activityState = this.host.activityState;
        ShowState showState = new ShowState();
        // These are the settings of the host's activity state, which may be a different object
        // from this.state; their urlParser supplies the season, episode and part for the playback
        // info.
        PlaybackSettings shownSettings = (PlaybackSettings) activityState.settings;
        EpisodeUrlParser episodeParser = (EpisodeUrlParser) shownSettings.urlParser;
        PlayerSettings playerSettings = showState.buildPlaybackInfo(currentMedia, episodeParser.season, episodeParser.episode, episodeParser.part, PreferenceManager.getDefaultSharedPreferences(((InfoActivity) activityState.owner).getBaseContext()));
        ((ShowState) shownSettings.showState).setSettings(playerSettings);
        boolean hasMultipleVideos = currentMedia.getVideos() != null && currentMedia.getVideos().size() > 1;
        // isMulti needs more than one video and the video mode 'multi'.
        boolean isMulti = hasMultipleVideos && currentMedia.getVideoMode() != null && currentMedia.getVideoMode().equals("multi");
        detailViewHolder.episodesButton.setVisibility(!isSeries && !hasMultipleVideos ? View.GONE : View.VISIBLE);
        boolean singleSeason = isSeries && currentMedia.getSeasons() != null && currentMedia.getSeasons().size() == 1;
        TextView episodesButton = detailViewHolder.episodesButton;
        // Label choice: several videos in 'multi' mode give info_episodes, several videos
        // otherwise give info_parts, a series with exactly one season gives info_episodes, and any
        // other series gives info_episodes_seasons.
        episodesButton.setText(hasMultipleVideos ? isMulti ? R.string.info_episodes : R.string.info_parts : singleSeason ? R.string.info_episodes : R.string.info_episodes_seasons);
        detailViewHolder.episodesButton.setOnClickListener(new InfoClickListener(this, currentMedia, 0));
        if (detailViewHolder.randomEpisodeButton != null) {
            // Shown only for series with at least one season, and only while the
            // 'random_episode_button' preference is on, which it is by default.
            boolean showRandom = (isSeries && currentMedia.getSeasons() != null && !currentMedia.getSeasons().isEmpty()) && PreferenceManager.getDefaultSharedPreferences(infoActivity).getBoolean("random_episode_button", true);
            detailViewHolder.randomEpisodeButton.setVisibility(showRandom ? View.VISIBLE : View.GONE);
            detailViewHolder.randomEpisodeButton.setOnClickListener(new InfoClickListener(this, currentMedia, 3));
        }
        // The getBufferSizeMb value is read as milliseconds throughout. A movie under one minute
        // long gets the plain play label.
        boolean hasDuration = !isSeries && TimeUnit.MILLISECONDS.toMinutes(playerSettings.getBufferSizeMb()) != 0;
        long totalSeconds = playerSettings.getBufferSizeMb() / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        // Example: 5,400,000 gives totalSeconds 5400, hours 1 and minutes 30, so '1 ч. 30 мин.';
        // 2,700,000 gives hours 0 and '45 мин.'.
        String formatted = hours != 0 ? String.format(Locale.getDefault(), "%d ч. %02d мин.", Long.valueOf(hours), Long.valueOf(minutes)) : String.format(Locale.getDefault(), "%02d мин.", Long.valueOf(minutes));
        // Series get the episode label built from getSpeed and getScale, and movies show their
        // duration when it is known.
        detailViewHolder.playButton.setText(isSeries ? infoActivity.getString(R.string.info_play_episode, Integer.valueOf(playerSettings.getSpeed()), Integer.valueOf(playerSettings.getScale())) : hasDuration ? infoActivity.getString(R.string.info_play_duration, formatted) : infoActivity.getString(R.string.info_play));
        detailViewHolder.playButton.setOnClickListener(new InfoClickListener(this, currentMedia, 4));
        // The link button appears only for a non-empty URL starting with 'http', which also admits
        // https URLs.
        boolean hasExternalLink = currentMedia.getExternalLink() != null && !TextUtils.isEmpty(currentMedia.getExternalLink().getUrl()) && currentMedia.getExternalLink().getUrl().startsWith("http");
        detailViewHolder.externalLinkButton.setVisibility(hasExternalLink ? View.VISIBLE : View.GONE);
        detailViewHolder.externalLinkButton.setOnClickListener(new InfoClickListener(this, currentMedia, 5));
        StringPair splitTitleParts = PlaybackUtils.splitTitleParts(currentMedia);
        detailViewHolder.title.setText(splitTitleParts.first);
        // The second title is shown only when it is present and differs from the first, so an item
        // whose two titles match shows a single line.
        boolean hasOriginalTitle = (TextUtils.isEmpty(splitTitleParts.second) || splitTitleParts.second.equals(splitTitleParts.first)) ? false : true;
        detailViewHolder.originalTitleView.setText(splitTitleParts.second);
        detailViewHolder.originalTitleView.setVisibility(hasOriginalTitle ? View.VISIBLE : View.GONE);
        CollapsingToolbarLayout collapsingToolbarLayout = detailViewHolder.collapsingToolbar;
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(splitTitleParts.first);
        }
        TextView metaView = detailViewHolder.metaView;
        ArrayList metaParts = new ArrayList();
        // A year of 0 or below counts as unknown and is left out.
        if (currentMedia.getYear() != null && currentMedia.getYear().intValue() > 0) {
            metaParts.add(Integer.toString(currentMedia.getYear().intValue()));
        }
        // The finished or ongoing status joins the meta line only on phones; statusView below is
        // set in both layouts when it exists.
        if (isSeries && !this.state.isTv) {
            metaParts.add(infoActivity.getString(Boolean.TRUE.equals(currentMedia.getFinished()) ? R.string.info_status_finished : R.string.info_status_ongoing));
        }
        if (currentMedia.getCountries() != null) {
            ArrayList countryNames = new ArrayList();
            for (Country country : currentMedia.getCountries()) {
                // Only the first two countries are kept, so three countries give 'A, B'; the loop
                // still runs over the rest without adding them.
                if (countryNames.size() < 2) {
                    countryNames.add(country.getName());
                }
            }
            if (!countryNames.isEmpty()) {
                metaParts.add(TextUtils.join(", ", countryNames));
            }
        }
        ArrayList extraParts = new ArrayList();
        if (isSeries && currentMedia.getSeasons() != null && !currentMedia.getSeasons().isEmpty()) {
            extraParts.add(infoActivity.getString(R.string.info_seasons_count, Integer.valueOf(currentMedia.getSeasons().size())));
        }
        int runtimeSeconds = 0;
        // Runtime in seconds: a movie in 'multi' mode sums the duration of every video, any other
        // movie takes its last video's duration, and a series rounds its runtime info total.
        // Missing values count as 0.
        if (!isSeries) {
            if (currentMedia.getVideos() != null && currentMedia.getVideos().size() > 0) {
                if (isMulti) {
                    for (Video video : currentMedia.getVideos()) {
                        runtimeSeconds += video.getDuration() != null ? video.getDuration().intValue() : 0;
                    }
                } else {
                    // Only the last video counts here, so earlier videos of a movie not in 'multi'
                    // mode add nothing to the runtime.
                    Integer lastDuration = currentMedia.getVideos().get(currentMedia.getVideos().size() - 1).getDuration();
                    runtimeSeconds = lastDuration != null ? lastDuration.intValue() : 0;
                }
            }
        } else if (currentMedia.getRuntimeInfo() != null && currentMedia.getRuntimeInfo().getTotalSeconds() != null) {
            runtimeSeconds = (int) Math.round(currentMedia.getRuntimeInfo().getTotalSeconds().doubleValue());
        }
        int runtimeMinutes = runtimeSeconds / 60;
        if (runtimeMinutes > 0) {
            // Example: 5430 seconds gives 90 minutes, passed as 1 hour and 30 minutes; anything
            // under 60 seconds adds no runtime part.
            extraParts.add(infoActivity.getString(R.string.info_runtime, Integer.valueOf(runtimeMinutes / 60), Integer.valueOf(runtimeMinutes % 60)));
        }
        String join = TextUtils.join(" · ", metaParts);
        // On TV everything goes into one line separated by ' · '. Phones keep the extra parts
        // apart from the first line, and join stays unchanged when there are no extra parts.
        if (this.state.isTv) {
            metaParts.addAll(extraParts);
            join = TextUtils.join(" · ", metaParts);
        } else if (!extraParts.isEmpty()) {
            join = androidx.concurrent.futures.a.r(join, "\n").append(TextUtils.join(" · ", extraParts)).toString();
        }
        metaView.setText(join);
        // The presenter is created once and stored on state, then bound to the current item on
        // every refresh.
        if (this.state.votePresenter == null) {
            this.state.votePresenter = new VotePresenter(infoActivity);
        }
        ((VotePresenter) this.state.votePresenter).bindVideo(currentMedia);
        // The like and dislike buttons are looked up on the activity instead of being held in
        // DetailViewHolder.
        infoActivity.findViewById(R.id.like).setOnClickListener(new InfoClickListener(this, currentMedia, 6));
        infoActivity.findViewById(R.id.dislike).setOnClickListener(new InfoClickListener(this, currentMedia, 7));
        detailViewHolder.typeLabel.setText(isSeries ? R.string.info_type_series : R.string.info_type_movie);
        View statusView = detailViewHolder.statusView;
        if (statusView != null) {
            statusView.setVisibility(isSeries ? View.VISIBLE : View.GONE);
            detailViewHolder.statusView.setText(Boolean.TRUE.equals(currentMedia.getFinished()) ? R.string.info_status_series_finished : R.string.info_status_series_ongoing);
        }
        // Any bookmark entry counts as bookmarked.
        boolean bookmarked = (currentMedia.getBookmarks() == null || currentMedia.getBookmarks().isEmpty()) ? false : true;
        applyTint(detailViewHolder.bookmarkButton);
        // A MaterialButton shows the state as checked; other views show it as selected.
        if (detailViewHolder.bookmarkButton instanceof MaterialButton) {
            ((MaterialButton) detailViewHolder.bookmarkButton).setChecked(bookmarked);
        } else {
            View bookmarkView = detailViewHolder.bookmarkButton;
            if (bookmarkView != null) {
                bookmarkView.setSelected(bookmarked);
            }
        }
        detailViewHolder.bookmarkButton.setOnClickListener(new InfoClickListener(this, currentMedia, 8));
        detailViewHolder.markButton.setOnClickListener(new DetailClickListener(this, 8));
        // A watched value of null or 0 counts as not watched.
        boolean watched = currentMedia.getWatched() != null && currentMedia.getWatched() > 0;
        int markIcon = isSeries ? R.drawable.ic_mark_series : R.drawable.ic_mark_movie;
        View markButton = detailViewHolder.markButton;
        if (markButton instanceof MaterialButton) {
            ((MaterialButton) markButton).setIconResource(markIcon);
        } else if (markButton instanceof ImageView) {
            ((ImageView) markButton).setImageResource(markIcon);
        }
        // Only series get the mark tint and the text label; the mark button of a movie is not
        // changed in either way here.
        if (isSeries) {
            applyTint(detailViewHolder.markButton);
        }
        View markView = detailViewHolder.markButton;
        // Series use the watched value, while movies use PlaybackUtils.allEpisodesSeen.
        boolean markChecked = isSeries ? watched : PlaybackUtils.allEpisodesSeen(currentMedia);
        if (markView instanceof MaterialButton) {
            ((MaterialButton) markView).setChecked(markChecked);
        } else if (markView != null) {
            markView.setSelected(markChecked);
        }
        if (isSeries) {
            setMarkLabel(watched);
        }
        TextView qualityLabel = detailViewHolder.qualityLabel;
        Pair episodeRange = PlaybackUtils.getEpisodeRange(currentMedia);
        int minQuality = ((Integer) episodeRange.first).intValue();
        int maxQuality = ((Integer) episodeRange.second).intValue();
        // Examples: 720 and 1080 give '720p-1080p', 2160 and 2160 give '4K', and 1080 and 1080
        // give '1080p'. A result starting with '0' is hidden by setTextOrHide.
        setTextOrHide(qualityLabel, minQuality != maxQuality ? minQuality + "p-" + maxQuality + "p" : maxQuality == 2160 ? "4K" : maxQuality + "p");
        View featureBadge = detailViewHolder.featureBadge;
        // A flag value of 1 means set; any other value counts as unset.
        boolean hasFeature = currentMedia.getFeatureFlag().intValue() == 1;
        // For series the flag may be set on any single episode
        if (!hasFeature && PlaybackUtils.isSerial(currentMedia)) {
            for (Season season : currentMedia.getSeasons() != null ? currentMedia.getSeasons() : java.util.Collections.<Season>emptyList()) {
                for (MediaItem4 episode : season.getEpisodes() != null ? season.getEpisodes() : java.util.Collections.<MediaItem4>emptyList()) {
                    if (episode.getFeatureFlag().intValue() == 1) {
                        hasFeature = true;
                        // Leaves the episode loop at the first flagged episode; the check below
                        // then leaves the season loop as well.
                        break;
                    }
                }
                if (hasFeature) {
                    break;
                }
            }
        }
        featureBadge.setVisibility(hasFeature ? View.VISIBLE : View.GONE);
        View subtitlesBadge = detailViewHolder.subtitlesBadge;
        String subtitlesCountText = currentMedia.getSubtitlesCount();
        int screenMode = InfoActivity.screenMode;
        // Only a numeric string counts: '3' gives 3, and '2.5' is truncated to 2. Null or text
        // such as 'n/a' gives 0, which starts the fallback below.
        int subtitleCount = (subtitlesCountText == null || !subtitlesCountText.matches("-?\\d+(\\.\\d+)?")) ? 0 : (int) Double.parseDouble(subtitlesCountText);
        if (subtitleCount == 0) {
            // Count the distinct subtitle languages of all videos or episodes
            HashSet hashSet = new HashSet();
            // Any exception during the scan is logged with the item id and leaves the count at 0,
            // because subtitleCount is assigned only after the loops finish.
            try {
                if (!PlaybackUtils.isSerial(currentMedia)) {
                    for (Video video : currentMedia.getVideos() != null ? currentMedia.getVideos() : java.util.Collections.<Video>emptyList()) {
                        for (Subtitle subtitle : video.getSubtitles() != null ? video.getSubtitles() : java.util.Collections.<Subtitle>emptyList()) {
                            // Empty language codes are skipped, so they never count as a language,
                            // and the HashSet removes repeats across videos.
                            if (!TextUtils.isEmpty(subtitle.getLanguage())) {
                                hashSet.add(subtitle.getLanguage());
                            }
                        }
                    }
                } else {
                    for (Season season : currentMedia.getSeasons() != null ? currentMedia.getSeasons() : java.util.Collections.<Season>emptyList()) {
                        for (MediaItem4 episode : season.getEpisodes() != null ? season.getEpisodes() : java.util.Collections.<MediaItem4>emptyList()) {
                            for (Subtitle subtitle : episode.getSubtitles() != null ? episode.getSubtitles() : java.util.Collections.<Subtitle>emptyList()) {
                                if (!TextUtils.isEmpty(subtitle.getLanguage())) {
                                    hashSet.add(subtitle.getLanguage());
                                }
                            }
                        }
                    }
                }
                subtitleCount = hashSet.size();
            } catch (Exception e) {
                Object[] logArgs = {currentMedia.getId()};
                Timber.d("refresh %s", java.util.Arrays.toString(logArgs));
            }
        }
        subtitlesBadge.setVisibility(subtitleCount > 0 ? View.VISIBLE : View.GONE);
        StateHolder stateHolder = this.host.stateHolder;
        InfoActivity badgeHost = (InfoActivity) stateHolder.tertiary;
        // The badge is hidden first, so a badge from the previously shown item never stays on
        // screen while the new result is pending.
        badgeHost.showHdrBadge(false);
        // The HDR badge comes from the cache or from a background check
        if (!isSeries && currentMedia.getId() != null) {
            // Only movies with an id are checked; series keep the badge hidden.
            int mediaId = currentMedia.getId();
            List<VideoStream> firstVideoUrl = currentMedia.getVideos() != null && !currentMedia.getVideos().isEmpty() ? currentMedia.getVideos().get(0).getFiles() : null;
            String mediaIdText = String.valueOf(mediaId);
            // The cache key combines the id with the first video's file list, so the same id with
            // different files gets its own entry.
            String cacheKey = HdrDetector.buildCacheKey(mediaIdText, firstVideoUrl);
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sharedPreferences = ((InfoActivity) stateHolder.primary).getSharedPreferences("hdr_cache", 0);
            // contains is checked first so that a stored false can be told apart from a missing
            // entry; null means the item has not been probed yet.
            Boolean cached = sharedPreferences.contains(cacheKey) ? sharedPreferences.getBoolean(cacheKey, false) : null;
            if (cached != null) {
                badgeHost.showHdrBadge(cached);
            } else {
                String playlistUrl;
                // A failed lookup is treated like a missing URL, so no probe starts and the badge
                // stays hidden.
                try {
                    playlistUrl = PlaybackUtils.getFirstVideoHlsUrl(currentMedia);
                } catch (RuntimeException e2) {
                    playlistUrl = null;
                }
                if (!TextUtils.isEmpty(playlistUrl)) {
                    PlaybackSettings hdrSettings = (PlaybackSettings) stateHolder.secondary;
                    HdrProbeTask duration = new HdrProbeTask(stateHolder, cacheKey, playlistUrl, 2);
                    // The check runs on the catalogue pool; its result comes back on the main thread.
                    Disposable observer = Single.fromCallable(duration)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.from(ExecutorPools.catalogPool.pool))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(hdr -> {
                                // Only the item still on screen gets the badge.
                                ContentState shown = (ContentState) hdrSettings.content;
                                // The comparison is by reference, so a result for an item that has
                                // since been replaced on screen is dropped even when it is true.
                                if (hdr && shown != null && shown.item == currentMedia) {
                                    badgeHost.showHdrBadge(true);
                                }
                            }, new ErrorConsumer(mediaId, 1));
                    ((CompositeDisposable) hdrSettings.disposables).add(observer);
                }
            }
        }
        double kpRating = currentMedia.getKpRating() != null ? currentMedia.getKpRating().doubleValue() : 0.0d;
        Double watchProgress = WatchProgress.getWatchProgress(currentMedia);
        // The IMDb row shows the value from WatchProgress.getWatchProgress. A null or 0 value
        // hides that row, just as a missing КП rating hides the КП row.
        double imdbRating = watchProgress != null ? watchProgress.doubleValue() : 0.0d;
        // An id of null or 0 means there is no link, so the row is shown without a click action.
        boolean hasImdbLink = (currentMedia.getImdbId() == null || currentMedia.getImdbId().intValue() == 0) ? false : true;
        boolean hasKpLink = (currentMedia.getKpId() == null || currentMedia.getKpId().intValue() == 0) ? false : true;
        // Locale.US keeps a decimal point whatever the device locale is; for example, 7.26 becomes
        // '7.3'.
        bindRating(detailViewHolder.imdbRow, detailViewHolder.imdbText, imdbRating > 0.0d ? String.format(Locale.US, "%.1f", Double.valueOf(imdbRating)) : null, "IMDb", hasImdbLink ? new InfoClickListener(this, currentMedia, 9) : null, R.drawable.ic_rating_imdb);
        bindRating(detailViewHolder.kpRow, detailViewHolder.kpText, kpRating > 0.0d ? String.format(Locale.US, "%.1f", Double.valueOf(kpRating)) : null, "КП", hasKpLink ? new InfoClickListener(this, currentMedia, 1) : null, R.drawable.ic_rating_kp);
        bindSecondaryRow(currentMedia);
        // bindSecondaryRow returns early when the content does not hold this item, so the margins
        // are also fixed here to cover that path.
        fixStartMargins(detailViewHolder.imdbRow, detailViewHolder.kpRow, detailViewHolder.extraRatingRow);
        ArrayList genres = new ArrayList();
        if (currentMedia.getGenres() != null) {
            for (NamedItem namedItem : currentMedia.getGenres()) {
                genres.add(namedItem.getName());
            }
        }
        TextView genresView = detailViewHolder.genresView;
        if (genresView != null) {
            genresView.setText(TextUtils.join(" · ", genres));
        }
        ArrayList directors = splitCommaList(currentMedia.getDirectors());
        detailViewHolder.directorsView.setText(TextUtils.join(", ", directors));
        String audioSummary = isSeries ? "" : PlaybackUtils.getAudioSummary(currentMedia);
        // Series never show the audio row; 8 is View.GONE and 0 is View.VISIBLE.
        detailViewHolder.audioRow.setVisibility(TextUtils.isEmpty(audioSummary) ? 8 : 0);
        detailViewHolder.audioView.setText(audioSummary);
        ArrayList tags = splitCommaList(currentMedia.getTags());
        // ArrayList.equals compares element by element, so an unchanged tag list keeps its
        // adapter; a new adapter is built only when the tags change or on the first bind.
        if (!tags.equals(this.tags) || detailViewHolder.tagsList.getAdapter() == null) {
            this.tags = tags;
            // The RefreshListener lets the adapter call refresh(false) on this controller.
            detailViewHolder.tagsList.setAdapter(new TagsAdapter(this.tags, null, this.state.isTv, new RefreshListener(this)));
        }
        detailViewHolder.tagsHeader.setVisibility(this.tags.isEmpty() ? 8 : 0);
        detailViewHolder.tagsList.setVisibility(this.tags.isEmpty() ? 8 : 0);
        detailViewHolder.primaryBadge.setVisibility(Boolean.TRUE.equals(currentMedia.getPrimaryFlag()) ? 0 : 8);
        detailViewHolder.secondaryBadge.setVisibility(Boolean.TRUE.equals(currentMedia.getSecondaryFlag()) ? 0 : 8);
        DescriptionFormatter format = new DescriptionFormatter(currentMedia).format();
        TextView descriptionView = detailViewHolder.descriptionView;
        String description = format.description;
        String highlight = format.label;
        int color = infoActivity.getResources().getColor(R.color.description_highlight);
        if (TextUtils.isEmpty(highlight)) {
            descriptionView.setText(description);
        } else {
            // The SPANNABLE buffer type is needed so that getText can be cast to Spannable below.
            descriptionView.setText(description, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) descriptionView.getText();
            int indexOf = description.indexOf(highlight);
            if (indexOf >= 0) {
                // Only the first occurrence of the label is colored. 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not take
                // on the color.
                spannable.setSpan(new ForegroundColorSpan(color), indexOf, highlight.length() + indexOf, 33);
            }
        }
        if (detailViewHolder.expandToggle != null) {
            // Posted instead of run now, so it runs from the description view's message queue
            // after this binding pass.
            detailViewHolder.descriptionView.post(new InfoFocusRunnable(this, 1));
        }
        if (requestFocus && this.state.isTv) {
            // Only TV moves focus, and only when the caller asks; RefreshListener passes false, so
            // tag updates do not take focus from the user.
            detailViewHolder.playButton.requestFocus();
        }
    }

}
