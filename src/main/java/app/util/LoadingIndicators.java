/*
 * Coordinates loading indicators. scheduleHide hides an indicator immediately and posts a ViewTask
 * for 3 s later; hideIndicator cancels that task and hides the indicator and its placeholder. When
 * the screen's GridView is empty, a PosterBackdropView placeholder is shown behind the indicator.
 * Per-indicator state is kept in three WeakHashMaps, so entries don't keep views alive. The two
 * synchronized methods lock the class, so their read-and-update of the pending and shown maps
 * happen as one step.
 */
package app.util;

import watch.kino.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.preference.PreferenceManager;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.Random;
import java.util.WeakHashMap;

import ui.ViewTask;
import watch.kino.utility.PosterBackdropView;

public abstract class LoadingIndicators {
    /**
     * Pending tasks posted by scheduleHide, removed and cancelled by hideIndicator.
     */
    public static final WeakHashMap<AVLoadingIndicatorView, Runnable> delayedHides = new WeakHashMap<>();
    public static final WeakHashMap<AVLoadingIndicatorView, Runnable> shownIndicators = new WeakHashMap<>();
    /**
     * Each indicator's placeholder, created once by showPlaceholder and reused afterwards.
     */
    public static final WeakHashMap<AVLoadingIndicatorView, PosterBackdropView> placeholders = new WeakHashMap<>();

    /**
     * Depth-first search in child order that returns the first GridView found, the view itself if
     * it is one, or null.
     */
    public static GridView findGridView(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGridView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static synchronized void hideIndicator(AVLoadingIndicatorView indicator) {
        if (indicator == null) {
            return;
        }
        PosterBackdropView placeholder = placeholders.get(indicator);
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
        Runnable pending = delayedHides.remove(indicator);
        if (pending != null) {
            indicator.removeCallbacks(pending);
        }
        // an indicator whose delayed show was still pending was never displayed
        if (shownIndicators.remove(indicator) != null || pending == null) {
            indicator.smoothToHide();
        }
    }

    public static void applyRandomStyle(Context context, AVLoadingIndicatorView view) {
        String style = PreferenceManager.getDefaultSharedPreferences(context).getString("indicator", "random");
        if (style.equals("random")) {
            String[] styles = context.getResources().getStringArray(R.array.loading_indicator_styles);
            // Index 0 is never chosen. With 5 styles, nextInt(4)+1 yields 1 to 4, and the array
            // needs at least two entries because nextInt(0) throws.
            style = styles[new Random().nextInt(styles.length - 1) + 1];
        }
        view.setIndicator(style);
    }

    public static void showPlaceholder(AVLoadingIndicatorView indicator) {
        if (!(indicator.getParent() instanceof ViewGroup)) {
            return;
        }
        // The search starts from the root view, so any GridView in the window counts, not just the
        // indicator's siblings.
        GridView gridView = findGridView(indicator.getRootView());
        if (gridView != null) {
            if (gridView.getAdapter() == null || gridView.getAdapter().getCount() <= 0) {
                PosterBackdropView posterView = placeholders.get(indicator);
                if (posterView == null) {
                    ViewGroup parentGroup = (ViewGroup) indicator.getParent();
                    posterView = new PosterBackdropView(indicator.getContext());
                    posterView.setClickable(false);
                    posterView.setFocusable(false);
                    // Inserting at index 0 with MATCH_PARENT (-1) places the placeholder below its
                    // siblings, filling the parent.
                    parentGroup.addView(posterView, 0, new ViewGroup.LayoutParams(-1, -1));
                    placeholders.put(indicator, posterView);
                }
                posterView.setPlaceholders(true);
                posterView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static synchronized void scheduleHide(AVLoadingIndicatorView indicator) {
        // Repeated calls while a task is pending or the indicator is shown do nothing, so tasks
        // never stack.
        if (indicator != null && !delayedHides.containsKey(indicator) && !shownIndicators.containsKey(indicator)) {
            showPlaceholder(indicator);
            indicator.setVisibility(View.GONE);
            ViewTask runnable = new ViewTask(indicator, 2);
            delayedHides.put(indicator, runnable);
            indicator.postDelayed(runnable, 3000L);
        }
    }
}
