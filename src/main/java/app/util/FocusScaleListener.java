/*
 * Focus listener that applies the PlaybackUtils highlight overlay with its scale and a fixed 2.5
 * argument, then forwards the focus event to an optional delegate.
 */
package app.util;

import android.view.View;

public final class FocusScaleListener implements View.OnFocusChangeListener {

    public final float scale;
    public final View.OnFocusChangeListener delegate;

    public FocusScaleListener(float scale, View.OnFocusChangeListener delegate) {
        this.scale = scale;
        this.delegate = delegate;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        PlaybackUtils.setHighlightOverlay(v, scale, 2.5f, hasFocus);

        // A null delegate just skips the forwarding.
        if (delegate != null) {
            delegate.onFocusChange(v, hasFocus);
        }
    }
}
