package com.tubitv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;

/**
 * Stands in for the third-party spinner com.tubitv.ui.TubiLoadingView: a spinning progress view.
 * The shrunk names stay: o is "animating", n the animation, m its duration in ms.
 */
public class TubiLoadingView extends ProgressBar {
    public boolean o;
    public final Animation n;
    public long m = 1000L;

    public TubiLoadingView(Context context) {
        this(context, null);
    }

    public TubiLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        n = rotate;
    }
}
