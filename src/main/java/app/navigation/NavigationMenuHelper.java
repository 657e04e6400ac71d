/*
 * Static helpers for walking a navigation drawer's view tree, plus one instance method that keeps
 * the checked menu item in step with the list state. setupFocusable prepares views recursively for
 * D-pad focus, and findMenuItemView and isDescendant search the tree. requestFocusDeep and
 * focusView move focus with fallbacks, and focusView also highlights the view it focused. The
 * instance holds the activity, list state and views, and a focusLocked flag that the package's
 * FocusRunnable clears.
 */
package app.navigation;


import watch.kino.R;
import app.download.FocusAnimator;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;

import app.compat.FocusCompat;
import app.content.ListState;
import app.util.PlaybackUtils;
import app.views.ViewHolder;
import watch.kino.activity.RootActivity;

public final class NavigationMenuHelper {
    public final RootActivity activity;
    public final ListState filters;
    public final RootActivity host;
    public final ViewHolder views;
    public boolean focusLocked = false;

    public NavigationMenuHelper(RootActivity activity, ListState filters, ViewHolder views, RootActivity host) {
        this.activity = activity;
        this.filters = filters;
        this.views = views;
        this.host = host;
    }

    public static void setupFocusable(View view) {
        if (view == null) {
            return;
        }
        // FocusCompat is applied only on API 26 and later; older devices get the rest of the setup
        // without it.
        if (Build.VERSION.SDK_INT >= 26) {
            FocusCompat.prepareFocus(view);
        }
        if (view instanceof NavigationMenuItemView) {
            // The default foreground is removed, so focus feedback comes only from the
            // FocusAnimator attached below.
            view.setForeground(null);
            // The tag marks views that already have the focus listener
            if (view.getTag(R.id.tag_focus_listener) == null) {
                view.setTag(R.id.tag_focus_listener, Boolean.TRUE);
                view.setOnFocusChangeListener(new FocusAnimator(2));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Matched by simple class name. Turning off both clips lets focused children draw
            // beyond their own bounds and the list's padding.
            if ("NavigationMenuView".equals(viewGroup.getClass().getSimpleName())) {
                viewGroup.setClipChildren(false);
                // Runs on every global layout, and RecyclerView lays out again on each call.
                if (viewGroup.getClipToPadding()) viewGroup.setClipToPadding(false);
            }
            // Recursion reaches every descendant; the tag and clip checks make repeated passes
            // over the same tree do little extra work.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setupFocusable(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * item view whose menu item has the id, or null.
     */
    public static View findMenuItemView(int itemId, View view) {
        if (view instanceof MenuView.ItemView) {
            MenuItemImpl itemData = ((MenuView.ItemView) view).getItemData();
            if (itemData != null && itemData.getItemId() == itemId) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View menuItemView = findMenuItemView(itemId, viewGroup.getChildAt(i));
                if (menuItemView != null) {
                    return menuItemView;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns false for null. Because the pass recurses, the preference for a selected, activated
     * or checked child applies again at each level, and the view itself is the last resort even
     * when it is a group.
     */
    public static boolean requestFocusDeep(View view) {
        ViewGroup viewGroup;
        if (view == null) {
            return false;
        }
        if (view instanceof ViewGroup) {
            viewGroup = (ViewGroup) view;
            // Prefer a selected or checked child, then any descendant, then any focusable child
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if ((childAt.isSelected() || childAt.isActivated() || ((childAt instanceof Checkable) && ((Checkable) childAt).isChecked())) && childAt.requestFocus()) {
                    return true;
                }
            }
            for (int i2 = 0; i2 < viewGroup.getChildCount(); i2++) {
                if (requestFocusDeep(viewGroup.getChildAt(i2))) {
                    return true;
                }
            }
            for (int i3 = 0; i3 < viewGroup.getChildCount(); i3++) {
                View childAt2 = viewGroup.getChildAt(i3);
                if (childAt2.isFocusable() && childAt2.requestFocus()) {
                    return true;
                }
            }
        }
        return view.isFocusable() && view.requestFocus();
    }

    /**
     * Visibility 0 is VISIBLE. Focusability is forced on, including in touch mode, before the
     * request; the highlight overlay is added only when focus is actually taken.
     */
    public static boolean focusView(View view) {
        if (view != null && view.getVisibility() == 0) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            boolean requestFocus = view.requestFocus();
            if (requestFocus) {
                PlaybackUtils.setHighlightOverlay(view, 8.0f, 2.5f, true);
            }
            return requestFocus;
        }
        return false;
    }

    /**
     * The walk starts at the parent, so a view is not its own descendant, and null for either
     * argument gives false.
     */
    public static boolean isDescendant(View view, View ancestor) {
        if (view != null && ancestor != null) {
            for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
                if (parent == ancestor) return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when there is no navigation view. The posted task runs after the current
     * message, so it sees the newly checked item.
     */
    public final void syncCheckedItem() {
        ViewHolder viewHolder = this.views;
        NavigationView navigationView = (NavigationView) viewHolder.navigationView;
        if (navigationView == null) {
            return;
        }
        navigationView.setCheckedItem(this.filters.selectedMenuId);
        ((NavigationView) viewHolder.navigationView).post(new app.listeners.FocusRunnable(this, 1));
    }
}
