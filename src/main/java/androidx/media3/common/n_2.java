/*
 * Scroll listener that ties a backdrop view's alpha and vertical offset to the scroll view's
 * vertical position.
 */
package androidx.media3.common;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * InfoActivity's scroll listener: the blurred backdrop fades out over the first offset pixels
 * scrolled and moves up at half the scroll speed.
 */
public final class n_2 implements NestedScrollView.OnScrollChangeListener {
    public final int offset;
    public final View backdrop;

    public n_2(int offset, View backdrop) {
        this.offset = offset;
        this.backdrop = backdrop;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // A missing view or an offset of zero or less turns the effect off, which also keeps the
        // division below from dividing by zero.
        if (backdrop == null || offset <= 0) {
            return;
        }
        // Example: with offset 400 and scrollY 100, alpha is 0.75 and translationY is -50. From
        // scrollY 400 on, alpha stays 0 because min caps the ratio at 1.
        backdrop.setAlpha(1f - Math.min(1f, scrollY / (float) offset));
        backdrop.setTranslationY(-scrollY / 2f);
    }
}
