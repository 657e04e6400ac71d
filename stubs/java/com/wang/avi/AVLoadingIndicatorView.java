// Stands in for com.wang.avi:library's AVLoadingIndicatorView (not served): a running indicator
// with the members the app calls.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    private String indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    /**
     * Name of the animation style; this view draws one indeterminate spinner for every style.
     */
    public void setIndicator(String indicatorName) {
        this.indicator = indicatorName;
    }

    public String getIndicator() {
        return indicator;
    }

    /**
     * Shows at once; the library's show() waits a short delay first, and its hide() keeps the
     * spinner up a minimum time.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void smoothToShow() {
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200L).start();
    }

    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0f).setDuration(200L).withEndAction(() -> {
            setVisibility(GONE);
            setAlpha(1f);
        }).start();
    }
}
