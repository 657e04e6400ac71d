/*
 * Combines navigation item selection with a hook that resets the item views under a parent.
 */
package app.navigation;

import android.view.View;

import com.google.android.material.navigation.NavigationView;

/**
 * Callbacks from the navigation views
 */
public interface NavigationCallbacks extends NavigationView.OnNavigationItemSelectedListener {

    void cleanNavigationItemViews(View parent);
}
