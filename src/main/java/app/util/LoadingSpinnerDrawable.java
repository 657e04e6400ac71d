/*
 * Draws a rotating sweep-gradient outline around its host view, visible only during the last
 * second of each six-second cycle. startAnimation runs a repeating linear ValueAnimator, and its
 * mode 0 AnimUpdateListener writes the cycle time into elapsed and invalidates this drawable, the
 * host and the host's parent. draw then derives the rotation angle and the fade alpha from
 * elapsed. The host view's size, not bounds set from outside, decides the drawn shape.
 */
package app.util;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

public final class LoadingSpinnerDrawable extends Drawable {
    /**
     * The first and last colours are the same at positions 0 and 1, so the sweep shows no seam
     * where the gradient wraps around.
     */
    public    static final  int[]           SWEEP_COLORS        = {0xFF4285F4, 0xFFEA4335, 0xFFFBBC05, 0xFF34A853, 0xFF4285F4};
    public    static final  float[]         SWEEP_POSITIONS     = {0f, 0.25f, 0.5f, 0.75f, 1f};
              public final  Paint           paint               = new Paint(Paint.ANTI_ALIAS_FLAG);
              public final  RectF           arcBounds;
              public final  View            view;
              public final  float           strokeWidth;
              /**
               * A negative radius gives a pill shape whose radius is half the shorter side of the
               * inset rectangle.
               */
              public final  float           cornerRadius;
              public final  Matrix          matrix              = new Matrix();
              public        ValueAnimator   animator;
              public        SweepGradient   gradient;
              /**
               * NaN is unequal to every centre, so no centre matches these values until a gradient
               * has been built for it.
               */
              public        float           lastCenterX         = Float.NaN;
              public        float           lastCenterY         = Float.NaN;
              /**
               * Cycle time from 0 to 6000, written by the update listener; pastDelay records
               * whether the previous frame was at or past 5000.
               */
              public        long            elapsed             = 0;
              public        boolean         pastDelay           = false;

    public  LoadingSpinnerDrawable(View view, float cornerRadiusPx, float strokeWidth) {
        this.arcBounds = new RectF();
        this.view = view;
        this.cornerRadius = cornerRadiusPx;
        this.strokeWidth = strokeWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public  void    startAnimation() {
        // An animator that is already running is kept, so repeated calls neither stack listeners
        // nor restart the cycle.
        if(animator != null && animator.isRunning()) return;

        // The value range equals the duration, so elapsed reads as milliseconds into the cycle.
        animator = ValueAnimator.ofFloat(0, 6000f);
        animator.setDuration(6000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new AnimUpdateListener(this, 0));
        animator.start();
    }

    /** Same as startAnimation / stopAnimation (PlaybackUtils' names). */
    public void start() { startAnimation(); }

    public void stop() { stopAnimation(); }

    public  void    stopAnimation() {
        if(animator != null) {
            animator.cancel();
            animator = null;
        }
        // With elapsed back below 5000, draw returns before painting, so the invalidations below
        // make the outline disappear.
        elapsed = 0;
        invalidateSelf();
        final View host = view;
        if(host != null) {
            host.invalidate();
            if(host.getParent() instanceof View)
            ((View) host.getParent()).invalidate();
        }
    }

    @Override
    public  void    draw(@NonNull Canvas canvas) {
        final View host = view;
        if(host == null) return;

        final int hostWidth = host.getWidth();
        final int hostHeight = host.getHeight();
        if(hostWidth <= 0 || hostHeight <= 0) return;

        Rect bounds = getBounds();
        // Bounds are forced to the host's size on every draw, so the outline follows the view
        // after layout changes.
        if(bounds.width() != hostWidth || bounds.height() != hostHeight) {
            setBounds(0, 0, hostWidth, hostHeight);
            bounds = getBounds();
        }

        if(elapsed < 5000) return;
        final int alpha;
        {
            final float t = elapsed - 5000;
            // Example: elapsed 5500 gives t 500, a rotation of 180 degrees and full alpha; t 60
            // gives alpha 127 while fading in, and t 940 gives 127 while fading out.
            final float progress = Math.max(0f, Math.min(1f, t / 1000f)) * 360f;
            alpha = Math.max(0, Math.min(255, t < 120 ?
                (int)(255f * (t / 120f))
                :
                t > 880 ?
                (int)(255f * ((1000 - t) / 120f))
                : 255));

            if(alpha <= 0) return;
            final float cx = bounds.exactCenterX();
            final float cy = bounds.exactCenterY();

            if(gradient == null || cx != lastCenterX || cy != lastCenterY) {
                // градиент пересоздаётся только при смене центра
                gradient = new SweepGradient(cx, cy, SWEEP_COLORS, SWEEP_POSITIONS);
                lastCenterX = cx;
                lastCenterY = cy;
            }

            // поворачиваем градиент на текущий угол
            final Matrix m = this.matrix;
            m.setRotate(progress, cx, cy);
            gradient.setLocalMatrix(m);
            paint.setShader(gradient);
            paint.setAlpha(alpha);

            // рисуем скруглённый прямоугольник по границам view (учитывая stroke)
            final float inset = strokeWidth / 2f;
            final RectF r = arcBounds;
            r.set(
                bounds.left + inset,
                bounds.top + inset,
                bounds.right - inset,
                bounds.bottom - inset);
            // Если cornerRadius < 0 — используем автоматический радиус: minDimension/2 (pill)
            final float rx = cornerRadius < 0 ? Math.min(r.width(), r.height()) / 2f : cornerRadius;
            final float ry = rx;
            canvas.drawRoundRect(r, rx, ry, paint);
        }
    }

    @Override public void   setAlpha(int alpha) { paint.setAlpha(alpha); }
    @Override public void   setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); }
    @Override public int    getOpacity() { return PixelFormat.TRANSLUCENT; }
}
