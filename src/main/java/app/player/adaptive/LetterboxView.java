/*
 * Draws an opaque black band along one edge of a video SurfaceView, sized as a fraction of the
 * surface. updateBarLayout reads the player's video format and this view's size, derives rendered
 * dimensions and rotation, and when any of them or the media key changes it recomputes the band
 * edge and fraction through CaptionSettings. onDraw then paints the band, and resetBars clears it.
 * The view is neither focusable nor clickable and is hidden from accessibility services.
 */
package app.player.adaptive;

import app.listeners.CachingDataSourceFactory;
import app.listeners.LayoutChangeListener;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import timber.log.Timber;

import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.player.CaptionSettings;

/**
 * Overlay that paints a black band along one edge of the video surface. The
 * band's size is a fraction of the surface and its edge follows the video
 * rotation.
 */
public final class LetterboxView extends View {

    public final SurfaceView surfaceView;
    public final CachingDataSourceFactory controller;
    public final Paint paint = new Paint();
    /**
     * Scratch arrays reused on every draw to hold window locations.
     */
    public final int[] surfaceLocation = new int[2];
    public final int[] viewLocation = new int[2];

    /**
     * Set outside this class; updateBarLayout does nothing while either is zero or negative.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Last computed rendered size and rotation, compared on each update to detect a change;
     * resetBars zeroes the size.
     */
    public int renderedWidth;
    public int renderedHeight;
    public int rotation;
    public int gravityMode;
    public int barPixels;
    public boolean isWideScreen;
    /**
     * Zero means no band; onDraw multiplies it by the surface width or height to get the band
     * thickness.
     */
    public float barFraction;
    /**
     * Starts as "", the same value a null key from the controller is normalised to, so a null key
     * alone doesn't trigger a recompute.
     */
    public String mediaKey = "";
    /**
     * While null, updateBarLayout returns at once.
     */
    public com.google.android.exoplayer2.ExoPlayer playbackInfo;

    // gravityMode: 0 = bottom, 1 = left, 2 = top, 3 = right
    // derived from rotation, selects the onDraw branch

    public LetterboxView(LegacyPlayerActivity activity, SurfaceView video, CachingDataSourceFactory controller) {
        super(activity);
        new Handler(Looper.getMainLooper());
        this.surfaceView = video;
        this.controller = controller;
        paint.setColor(0xFF000000);
        setFocusable(false);
        setClickable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        video.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));
    }
    public final void updateBarLayout() {
        com.google.android.exoplayer2.ExoPlayer info = this.playbackInfo;
        if (info == null) return;

        com.google.android.exoplayer2.Format fmt = info.getVideoFormat();
        if (fmt == null) return;

        int videoW = fmt.width;
        if (videoW <= 0) return;

        int viewW = this.viewWidth;
        if (viewW <= 0) return;

        int viewH = this.viewHeight;
        if (viewH <= 0) return;

        // normalise rotation to 0/90/180/270
        int rot = fmt.rotationDegrees;
        // Brings negative and large angles into 0..359: -90 becomes 270 and 450 becomes 90.
        rot = (rot % 360 + 360) % 360;
        // A quarter turn swaps the axes, so the view width takes the place of the height.
        int effectiveH = (rot == 90 || rot == 270) ? viewW : viewH;

        // derive rendered (content) dimensions from format + surface
        int renderW;
        if (videoW <= 0) {
            renderW = Math.max(0, effectiveH);
        } else if (effectiveH > 0) {
            // With the guards above both values are positive here, so the rendered width is the
            // smaller one. Example: video width 1920 in a 1080x2340 view gives 1920x2340 at
            // rotation 0 and 1080x1080 at rotation 90.
            renderW = Math.min(videoW, effectiveH);
        } else {
            renderW = videoW;
        }
        int renderH = effectiveH;

        String mediaKey = this.controller.activity.mediaKey;
        if (mediaKey == null) mediaKey = "";

        // recompute when dimensions, rotation or key changed
        if (this.renderedWidth != renderW || this.renderedHeight != renderH || rotation != rot || !this.mediaKey.equals(mediaKey)) {
            // Clearing first drops the band of the previous video, so a stale fraction is never
            // drawn for new dimensions or a new key.
            resetBars();
            this.renderedWidth = renderW;
            this.renderedHeight = renderH;
            this.rotation = rot;
            this.mediaKey = mediaKey;

            // map rotation -> band edge (left/top/right/bottom)
            int normRot = (rot % 360 + 360) % 360;
            if (normRot == 180) normRot = 180;
            else if (normRot == 270) normRot = 270;
            else if (normRot == 90) normRot = 90;
            else normRot = 0;
            int bar;
            switch (normRot) {
                case 90:
                    bar = 1;
                    break;
                case 180:
                    bar = 2;
                    break;
                case 270:
                    bar = 3;
                    break;
                default:
                    bar = 0;
                    break;
            }
            this.gravityMode = bar;

            // padding for the rendered width, and a high-resolution flag
            this.barPixels = CaptionSettings.getWidthPadding(renderW);
            int maxDim = Math.max(fmt.height, videoW);
            int minDim = Math.min(fmt.height, videoW);
            // Example: 3840x2160 is flagged since 3840 reaches 3000, while 2560x1440 is not, as
            // neither limit is reached.
            boolean wide = maxDim >= 3000 || minDim >= 2000;
            this.isWideScreen = wide;

            // equal dimensions: ask whether alignment applies for this key
            boolean renderedEqualsCodecated;
            if (this.renderedHeight == this.renderedWidth) {
                renderedEqualsCodecated = CaptionSettings.needsHevcAlignment(this.renderedWidth, mediaKey);
            } else {
                renderedEqualsCodecated = false;
            }

            // set the band fraction when the height exceeds the width by exactly
            // the padding, or when alignment applies
            int rh = this.renderedHeight;
            int rw = this.renderedWidth;
            int alignExtra = CaptionSettings.getWidthPadding(rw);
            // The padding here is computed from the same rendered width as barPixels. Example: if
            // it were 8 for width 1080, a rendered height of 1088 matches and gives a fraction of
            // 8/1088, about 0.0074.
            if ((alignExtra > 0 && rh == alignExtra + rw) || renderedEqualsCodecated) {
                this.barFraction = (float) this.barPixels / (float) this.renderedHeight;
                Object[] args = new Object[]{
                    this.barPixels, this.renderedWidth,
                    this.renderedHeight, mediaKey, renderedEqualsCodecated};
                Timber.d("letterbox %s", args);
                invalidate();
            }
        }

        // high-resolution fallback when no band was derived above
        if (this.isWideScreen && this.barFraction == 0.0f) {
            int h = CaptionSettings.hevcCodecLevel(mediaKey);
            if (h > 0) {
                this.barFraction = (float) CaptionSettings.hevcCodecLevel(mediaKey) / 2160.0f;
                Object[] args = new Object[]{CaptionSettings.hevcCodecLevel(mediaKey), mediaKey};
                Timber.d("letterbox %s", args);
                invalidate();
            }
        }
    }

    /** Clears the band and the cached dimensions. */
    public final void resetBars() {
        this.barPixels = 0;
        this.renderedHeight = 0;
        this.renderedWidth = 0;
        this.isWideScreen = false;
        this.barFraction = 0.0f;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Fill a band along one edge of the surface, in this view's coordinates.
        super.onDraw(canvas);
        if (this.barFraction <= 0.0f) return;

        // The difference of the two window locations turns the surface's position into this view's
        // own coordinates.
        this.surfaceView.getLocationInWindow(this.surfaceLocation);
        this.getLocationInWindow(this.viewLocation);

        float left = this.surfaceLocation[0] - this.viewLocation[0];
        float top = this.surfaceLocation[1] - this.viewLocation[1];
        float right = left + this.surfaceView.getWidth();
        float bottom = top + this.surfaceView.getHeight();

        switch (this.gravityMode) {
            case 1: // left edge
                // Rounding up gives at least one pixel for any positive fraction. Example: a
                // 1080-pixel surface with fraction 0.0074 gives ceil(7.99) = 8 pixels.
                float addW = (float) Math.ceil(this.surfaceView.getWidth() * this.barFraction);
                right = left + addW;
                break;
            case 2: // top edge
                float addH = (float) Math.ceil(this.surfaceView.getHeight() * this.barFraction);
                bottom = top + addH;
                break;
            case 3: // right edge
                float subW = (float) Math.ceil(this.surfaceView.getWidth() * this.barFraction);
                left = right - subW;
                break;
            default: // bottom edge
                float subH = (float) Math.ceil(this.surfaceView.getHeight() * this.barFraction);
                top = bottom - subH;
                break;
        }
        canvas.drawRect(left, top, right, bottom, this.paint);
    }
}
