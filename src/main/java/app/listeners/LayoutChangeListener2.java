/*
 * Adjusts layout after each global layout pass in one of two ways, chosen by the integer kind
 * given at construction, with target cast to the type that kind expects. Kind 0 keeps the player's
 * subtitle view above the second child of the controls view. It recomputes a bottom margin on each
 * pass, changes layout params only when that margin differs from the one cached on the activity,
 * and then repositions any open dialog window. Any other kind asks the sidebar host to clean the
 * navigation view's item views.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.material.navigation.NavigationView;

import app.navigation.SidebarController;
import watch.kino.activity.LegacyPlayerActivity;

public final class LayoutChangeListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Selects the branch in onGlobalLayout: 0 means target is a LegacyPlayerActivity, and any
     * other value means a SidebarController.
     */
    public final int kind;
    public final Object target;

    public LayoutChangeListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        switch (this.kind) {
            case 0:
                LegacyPlayerActivity activity = (LegacyPlayerActivity) this.target;
                // The margin stays 0 when the controls are not at visibility 0, are not a
                // ViewGroup, have fewer than two children, or the second child has no height yet.
                int h = 0;
                if (activity.controlsView.getVisibility() == 0 && (activity.controlsView instanceof ViewGroup)
                        && ((ViewGroup) activity.controlsView).getChildCount() > 1) {
                    View child = ((ViewGroup) activity.controlsView).getChildAt(1);
                    if (child.getHeight() > 0) {
                        // Example: a 120 px child at density 2.0 gives 120 + 16 = 136 px, and the
                        // cast truncates any fractional part of the 8 dp gap.
                        h = child.getHeight() + (int) (activity.getResources().getDisplayMetrics().density * 8);
                    }
                }
                // setLayoutParams requests another layout, which fires this listener again, so the
                // comparison with the cached margin is what stops the passes from repeating.
                if (h != activity.subtitleBottomMargin) {
                    activity.subtitleBottomMargin = h;
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) activity.subtitleView.getLayoutParams();
                    mlp.bottomMargin = h;
                    activity.subtitleView.setLayoutParams(mlp);
                    if (activity.dialogWindow != null) {
                        activity.positionDialogWindow(activity.dialogWindow);
                        return;
                    }
                    return;
                }
                return;
            default:
                SidebarController controller = (SidebarController) this.target;
                controller.host.cleanNavigationItemViews((NavigationView) controller.views.navigationView);
                return;
        }
    }
}
