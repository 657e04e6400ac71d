/*
 * Runs one small view action chosen by kind, either when posted or as an animation end action.
 * Kinds 0, 6, 8 and any kind not listed set elevation to 0. Kind 1 extends the view up under the
 * status bar. Kind 2 fades it to 0.2 alpha over 180 ms. Kinds 3 to 5 hide it, and kind 7 requests
 * a new layout.
 */
package app.kino.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class ViewRunnable implements Runnable {

    public final int kind;
    public final View view;
    public ViewRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                View view = this.view;
                view.setElevation(0F);
                return;
            }
            case 1 -> {
                View view = this.view;
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
                if (insets != null) {
                    // For example, a 24px status bar on a view 200px high gives topMargin -24 and
                    // height 224, so the bottom edge stays where it was. The view's params must be
                    // FrameLayout's. Null insets, as before the view is attached, leave it
                    // unchanged.
                    int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();

                    // Сдвигаем вверх на высоту статус бара
                    lp.topMargin = -top;
                    // Увеличиваем высоту на отступ статус бара
                    lp.height += top;
                    // Применяем обновлённые параметры
                    view.setLayoutParams(lp);
                }
                return;
            }
            case 2 -> {
                View view = this.view;
                // setStartDelay(0) clears any delay left on the view's animator by an earlier
                // animation.
                view.animate()
                        .alpha(0.2F)
                        .setStartDelay(0)
                        .setDuration(180)
                        .start();
                return;
            }
            case 3, 4, 5 -> {
                View view = this.view;
                view.setVisibility(View.GONE);
                return;
            }
            case 6 -> {
                View view = this.view;
                view.setElevation(0F);
                return;
            }
            case 7 -> {
                view.requestLayout();
                return;
            }
            case 8 -> {
                View view = this.view;
                view.setElevation(0F);
                return;
            }
            default -> {
                View view = this.view;
                view.setElevation(0F);
                return;
            }
        }
    }
}
