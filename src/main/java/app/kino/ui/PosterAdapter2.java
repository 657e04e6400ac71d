/*
 * Feeds poster cards to a grid or list. getView reuses or inflates a card and resets its focus
 * state unless it is focused. It then either blanks the card while scrolling or binds the title,
 * year, ratings, new-episode badge and poster. The poster loads from the proxied URL first, with
 * the direct URL as Glide's error fallback. Each bind posts an EventTask on the parent that
 * replaces the one posted before it. prefetchImages then submits posters for rows ahead of the
 * visible ones at the recorded card size. cancelPrefetch removes the queued task and clears the
 * pending targets.
 */
package app.kino.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.logging.DebugLog;
import app.util.LoadingSpinnerDrawable;
import app.util.PlaybackUtils;
import app.util.TitleTextUtils;
import app.util.WatchProgress;
import app.video.EventTask;
import watch.kino.R;
import watch.kino.model.MediaItem3;
import watch.kino.utility.PixabayImageView;
import watch.kino.utility.PosterTitleTextView;

public final class PosterAdapter2 extends BaseAdapter {

    public final Context context;
    /**
     * Read once from the "proxy_images" preference when the adapter is built. Only "yes" turns it
     * on, and a later change needs a new adapter.
     */
    public final boolean proxyImages;
    public final String baseUrl;
    /**
     * 12dp in pixels, e.g. 24 at density 2.0. The card outline and the poster's RoundedCorners
     * both use it.
     */
    public final int cornerRadius;
    public List items;
    public final LayoutInflater inflater;
    /**
     * While true, getView blanks cards instead of binding them, turns off outline clipping, and
     * focus gain skips the scale animation.
     */
    public boolean scrolling;
    /**
     * The highest index already submitted for prefetch. -1 means none, so the first batch starts
     * just after the first visible row. The value only ever grows.
     */
    public int prefetchedUpTo = -1;
    /**
     * Zero means the card size is not known yet. prefetchImages does nothing while either
     * dimension is not positive.
     */
    public int prefetchWidth = 0;
    public int prefetchHeight = 0;
    /**
     * FutureTargets of the latest prefetch batch. They are cleared from Glide before the next
     * batch and in cancelPrefetch.
     */
    public final ArrayList pendingTargets = new ArrayList();
    /**
     * The view the pending task was posted to, kept so that task can be removed from the same
     * view.
     */
    public ViewGroup prefetchParent;
    public EventTask pendingPrefetch;

    public PosterAdapter2(Context context, List<?> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("proxy_images", "no");
        this.proxyImages = value.equals("yes");
        String baseUrl = PlaybackUtils.getMobileBaseUrl();
        this.baseUrl = baseUrl;
        this.cornerRadius = Math.round(12 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Draws the highlight overlay on the card, or on the view itself if there is no cardContainer.
     * On focus it raises elevation and scales about the centre to 1.08 over 180 ms. On focus loss
     * it scales back, and ViewRunnable kind 0 sets elevation to 0 once the animation ends.
     * Cancelling first keeps quick focus changes from stacking animations.
     */
    public static void animateFocus(View view, boolean hasFocus) {
        View cardView = view.findViewById(R.id.cardContainer);
        if (cardView == null) {
            cardView = view;
        }

        PlaybackUtils.setHighlightOverlay(cardView, 12.0f, 3.0f, hasFocus);

        view.setPivotX((float) view.getWidth() / 2.0f);
        view.setPivotY((float) view.getHeight() / 2.0f);

        ViewPropertyAnimator animator = view.animate();
        animator.cancel();
        if (hasFocus) {
            view.setElevation(8.0f);
            animator.scaleX(1.08f)
                    .scaleY(1.08f)
                    .translationZ(8.0f)
                    .setDuration(180L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        } else {
            animator.scaleX(1.0f)
                    .scaleY(1.0f)
                    .translationZ(0.0f)
                    .setDuration(180L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new ViewRunnable(view, 0))
                    .start();
        }
    }

    /**
     * Snaps scale, translationZ and elevation back without animation. It also removes any spinner
     * drawable stored in the card's tag from its overlay, stopping its animation first.
     */
    public static void resetFocus(View view) {
        View cardView = view.findViewById(R.id.cardContainer);
        if (cardView == null) {
            cardView = view;
        }

        Object tag = cardView.getTag(R.id.tag_spinner_overlay);
        if (tag instanceof Drawable) {
            if (tag instanceof LoadingSpinnerDrawable) {
                ((LoadingSpinnerDrawable) tag).stopAnimation();
            }
            cardView.getOverlay().remove((Drawable) tag);
            cardView.setTag(R.id.tag_spinner_overlay, null);
            cardView.invalidate();
        }

        view.animate().cancel();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationZ(0.0f);
        view.setElevation(0.0f);
    }

    /**
     * Builds a card clipped to the kind 0 rounded outline and attaches the kind 0 focus listener.
     * It stores the holder as the tag, which getView checks before reusing a view.
     */
    public View inflateItem(ViewGroup parentView) {
        View inflater = this.inflater.inflate(R.layout.poster, parentView, false);
        ViewHolder holder = new ViewHolder();

        holder.container = (RelativeLayout) inflater.findViewById(R.id.cardContainer);
        holder.container.setClipToOutline(true);
        holder.container.setOutlineProvider(new OutlineProvider(this, 0));

        holder.poster = (PixabayImageView) inflater.findViewById(R.id.poster);
        holder.poster.setRoundClip(false);

        holder.title = (TextView) inflater.findViewById(R.id.posterTitle);
        holder.details = (TextView) inflater.findViewById(R.id.details);
        holder.badge = (TextView) inflater.findViewById(R.id.badge);

        TextView logoText = inflater.findViewById(R.id.logoText);
        inflater.setOnFocusChangeListener(new FocusListener(this, holder, 0));

        inflater.setTag(holder);
        return inflater;
    }

    public void bindItem(View view, MediaItem3 item, int offset, ViewGroup parentView) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bound = true;

        String type = item.getType();
        // This value is shown as the IMDB rating when it is above 1.
        Double rating = WatchProgress.getWatchProgress(item);

        String title = PlaybackUtils.splitTitleParts(item).first;
        String year = "";
        if (item.getYear() != null) {
            int y = item.getYear();
            // Years of 1900 or earlier are left blank.
            if (y > 1900) {
                year = Integer.toString(y);
            }
        }

        String imdb = "";
        if (rating > 1.0D) {
            imdb = " IMDB: " + rating;
        }

        String kp = "";
        if (item.getKinopoiskRating() != null && item.getKinopoiskRating() > 1.0D) {
            // BigDecimal keeps the double's exact value and then rounds it half up to one decimal,
            // e.g. 7.25 becomes 7.3.
            BigDecimal bd = new BigDecimal(item.getKinopoiskRating()).setScale(1, RoundingMode.HALF_UP);
            kp = " КП: " + bd.doubleValue();
        }

        TextView titleView = holder.title;
        if (titleView != null) {
            if (titleView instanceof PosterTitleTextView) {
                ((PosterTitleTextView) titleView).setPosterFocused(false);
            }
            if (title == null) {
                title = "";
            }
            LruCache cache = TitleTextUtils.TITLE_CACHE;
            // The cache is keyed by the raw title, so a title seen before skips the rewrite loop.
            String text = (String) cache.get(title);
            if (text == null) {
                // Use non-breaking hyphens and apply the pattern until the text stops changing
                String current = title.replace('-', '\u2011');
                while (true) {
                    String next = TitleTextUtils.SHORT_WORD_PATTERN.matcher(current).replaceAll("$1$2\u00a0");
                    // Once a pass changes nothing, WORD_JOINER_PATTERN matches become U+2060 and
                    // the result is cached.
                    if (next.equals(current)) {
                        text = TitleTextUtils.WORD_JOINER_PATTERN.matcher(next).replaceAll("\u2060");
                        cache.put(title, text);
                        break;
                    }
                    current = next;
                }
            }
            // Titles without a non-breaking hyphen are laid out off the UI thread on EXECUTOR when
            // the view is an AppCompatTextView. Other titles are set directly, and a title with a
            // hyphen also posts a runnable to the view with that text.
            if (text.indexOf('\u2011') < 0 && titleView instanceof AppCompatTextView) {
                AppCompatTextView compatView = (AppCompatTextView) titleView;
                compatView.setTextFuture(PrecomputedTextCompat.getTextFuture(text, compatView.getTextMetricsParamsCompat(), TitleTextUtils.EXECUTOR));
            } else {
                titleView.setText(text);
                if (text.indexOf('\u2011') >= 0) {
                    titleView.post(new androidx.media3.common.audio.e(titleView, text, 25));
                }
            }
        }
        // Gives the title its focused look when the card itself has focus, or when it is the
        // selected position of a focused AdapterView.
        if (view.isFocused() || (parentView instanceof AdapterView) && parentView.hasFocus() && ((AdapterView) parentView).getSelectedItemPosition() == offset) {
            TitleTextUtils.setViewFocused(holder.title, true);
        }

        Locale locale = Locale.getDefault();
        // The parts join without extra spaces, e.g. "2010" + " IMDB: 7.8" + " КП: 7.3". An item
        // with none of them gets an empty line.
        holder.details.setText(year + imdb + kp);

        boolean showBadge = false;
        // The badge needs a type, a positive new-episode count and isSerial to be true. Otherwise
        // it is made INVISIBLE, so it keeps its space.
        if (type != null && item.getNewEpisodes() != null && item.getNewEpisodes() > 0) {
            showBadge = PlaybackUtils.isSerial(item);
        }

        if (showBadge) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(String.format(Locale.getDefault(), "%d", item.getNewEpisodes()));
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }

        ViewHolder cardHolder = (ViewHolder) view.getTag();
        if (item.getPosters() != null && !TextUtils.isEmpty(item.getPosters().getUrl())) {
            String posterUrl = item.getPosters().getUrl();

            String posterThumbUrlString2 = this.proxyImages ? PlaybackUtils.replaceHost(posterUrl, this.baseUrl) : posterUrl;

            RequestBuilder<Drawable> thumb = Glide.with(cardHolder.poster).load(posterUrl).placeholder(R.drawable.ic_glide_misc_file)
                    .dontAnimate()
                    .transform(new CenterCrop(), new RoundedCorners(this.cornerRadius));

            RequestBuilder<Drawable> proxiedPoster = Glide.with(cardHolder.poster).load(posterThumbUrlString2)
                    .placeholder(R.drawable.ic_glide_misc_file)
                    .dontAnimate()
                    .transform(new CenterCrop(), new RoundedCorners(this.cornerRadius));

            // Both requests share the placeholder and transforms. With the proxy off the two URLs
            // are the same, so the fallback repeats the same load.
            proxiedPoster.error(thumb).into(cardHolder.poster);

            if (this.prefetchWidth <= 0) {
                EventTask task = new EventTask(this, cardHolder, 11);
                cardHolder.poster.post(task);
            }

            // Removes the previously queued prefetch before posting a new one, so a burst of binds
            // leaves only the last task queued.
            ViewGroup oldParent = this.prefetchParent;
            if (oldParent != null && this.pendingPrefetch != null) {
                oldParent.removeCallbacks(this.pendingPrefetch);
            }

            this.prefetchParent = parentView;
            EventTask prefetchTask = new EventTask(this, parentView, 12);
            this.pendingPrefetch = prefetchTask;
            parentView.post(prefetchTask);

        } else {
            ViewHolder emptyHolder = (ViewHolder) view.getTag();
            emptyHolder.poster.setImageResource(R.drawable.ic_glide_misc_file);
        }

    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public Object getItem(int offset) {
        return offset >= 0 && offset < items.size() ? items.get(offset) : null;
    }

    public long getItemId(int offset) {
        return offset;
    }

    public void prefetchImages(ViewGroup gridView, int firstVisible, int visibleCount) {
        Context ctx = gridView.getContext();
        // Walks the ContextWrapper chain to the Activity and stops if it is finishing or
        // destroyed. If no Activity is found, the prefetch goes on.
        while ((ctx instanceof ContextWrapper)) {
            if ((ctx instanceof Activity)) {
                Activity activity = (Activity) ctx;
                if ((activity.isFinishing()) || (activity.isDestroyed())) {
                    return;
                }
                break;
            }

            ctx = ((ContextWrapper) ctx).getBaseContext();
        }

        if ((this.prefetchWidth <= 0) || (this.prefetchHeight <= 0) || (this.items == null)) {
            return;
        }

        if (firstVisible < 0) {
            return;
        }

        // Starts after whatever was already prefetched and covers two screens past the first
        // visible row. For example, with prefetchedUpTo -1, firstVisible 10 and visibleCount 6,
        // indices 11 to 22 are submitted and prefetchedUpTo becomes 22. A next call with
        // firstVisible 14 then covers only 23 to 26.
        int startIndex = Math.max(this.prefetchedUpTo + 1, firstVisible + 1);
        int endIndex = Math.min(this.items.size(), firstVisible + 1 + 2 * visibleCount);

        if (startIndex < endIndex) {
            DebugLog.log(new Object[]{startIndex, endIndex - 1, firstVisible, visibleCount});
        }
        if (startIndex >= endIndex) {
            return;
        }

        // The previous batch is cleared from Glide before the new one is submitted.
        for (Object oldTarget : this.pendingTargets) {
            FutureTarget<?> target = (FutureTarget<?>) oldTarget;
            Glide.with(this.context.getApplicationContext()).clear(target);
        }

        this.pendingTargets.clear();

        for (int i = startIndex; i < endIndex; i++) {
            MediaItem3 item = (MediaItem3) this.items.get(i);
            if (item.getPosters() != null && !TextUtils.isEmpty(item.getPosters().getUrl())) {

                String posterUrl = item.getPosters().getUrl();

                String posterThumbUrlString2 = this.proxyImages ? PlaybackUtils.replaceHost(posterUrl, this.baseUrl) : posterUrl;

                RequestBuilder<Drawable> thumb = Glide.with(gridView).load(posterThumbUrlString2).dontAnimate()
                        .transform(new CenterCrop(), new RoundedCorners(this.cornerRadius));

                // Submits at the recorded card size with the same transforms as bindItem, but only
                // for the proxied URL.
                FutureTarget<Drawable> target = thumb.submit(this.prefetchWidth, this.prefetchHeight);
                this.pendingTargets.add(target);
            }
        }

        this.prefetchedUpTo = Math.max(this.prefetchedUpTo, endIndex - 1);
    }

    public View getView(int position, View convertView, ViewGroup parentView) {
        // Positions outside items get an empty placeholder View.
        if (position < 0 || position >= items.size()) {
            return new View(this.context);
        }
        View view;
        if (convertView != null && convertView.getTag() != null) {
            view = convertView;
        } else {
            view = this.inflateItem(parentView);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // Outline clipping is off while scrolling and is only set when it differs from the current
        // value.
        boolean enableShadow = !(this.scrolling);
        View cardView = view.findViewById(R.id.cardContainer);
        if (cardView != null) {
            boolean currentShadow = cardView.getClipToOutline();
            if (currentShadow != enableShadow) {
                cardView.setClipToOutline(enableShadow);
            }
        }

        if (!view.isFocused()) {
            resetFocus(view);
            TitleTextUtils.setViewFocused(holder.title, false);
        }

        MediaItem3 item = (MediaItem3) getItem(position);
        if (this.scrolling) {
            // Marks the card as unbound and blanks it. The length checks skip setText when a field
            // is already empty.
            holder.bound = false;
            if (holder.title.length() > 0) {
                holder.title.setText("");
            }
            if (holder.details.length() > 0) {
                holder.details.setText("");
            }
            holder.badge.setVisibility(View.INVISIBLE);
            holder.poster.setImageResource(R.drawable.ic_glide_misc_file);
        } else {
            this.bindItem(view, item, position, parentView);
        }

        return view;
    }

    /**
     * Removes the queued prefetch task, forgets its parent and clears every pending Glide target.
     * Calling it twice does no harm.
     */
    public void cancelPrefetch() {
        if ((this.prefetchParent != null) && (this.pendingPrefetch != null)) {
            this.prefetchParent.removeCallbacks(this.pendingPrefetch);
        }
        this.pendingPrefetch = null;
        this.prefetchParent = null;

        for (Object oldTarget : this.pendingTargets) {
            FutureTarget<?> target = (FutureTarget<?>) oldTarget;
            Glide.with(this.context.getApplicationContext()).clear(target);
        }
        this.pendingTargets.clear();
    }
}
