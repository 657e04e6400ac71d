/*
 * View that draws an episode's watch progress as two rectangles filling the view: a full-width
 * track, then a fill scaled by progress. setProgress stores the ratio and redraws only when it
 * changes.
 */
package watch.kino.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar showing how much of an episode was watched: a track and a filled part. A negative
 * progress (-1) draws nothing.
 */
public class WatchProgressView extends View {
    /**
     * Starts at -1, so a new view draws nothing until a ratio is set.
     */
    public float progress = -1.0f;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, on for both paints.
     */
    public final Paint trackPaint = new Paint(1);
    public final Paint fillPaint = new Paint(1);

    public WatchProgressView(Context context) {
        this(context, null);
    }

    public WatchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The track colour has partial alpha, so the background shows through; the fill colour is
        // opaque.
        trackPaint.setColor(0x55FFFFFF);
        fillPaint.setColor(0xFFD32F2F);
    }

    public void setProgress(float ratio) {
        // Setting the same value again skips the redraw.
        if (ratio != progress) {
            progress = ratio;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 0.0f) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        // Ratios above 1 are clamped to a full bar; 0.25 on a 400-pixel view fills 100 pixels.
        canvas.drawRect(0, 0, width * Math.min(1.0f, progress), height, fillPaint);
    }
}
