/*
 * Carries one video size change (width, height, unapplied rotation in degrees and pixel
 * width-to-height ratio) and passes it to an EventDispatcher's listener when run.
 */
package app.video;

import playback.PlayerPatterns;

public final class VideoSizeTask implements Runnable {
    public final EventDispatcher videoSink;
    public final int width;
    public final int height;
    public final int unappliedRotationDegrees;
    public final float pixelWidthHeightRatio;

    public VideoSizeTask(EventDispatcher videoSink, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        this.videoSink = videoSink;
        this.width = width;
        this.height = height;
        this.unappliedRotationDegrees = unappliedRotationDegrees;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }

    @Override
    public final void run() {
        // The values were fixed at construction, so the listener gets the size as it was when the
        // task was made, on whichever thread runs the task.
        PlayerPatterns listener = this.videoSink.listener;
        int width = this.width;
        int height = this.height;
        int rotation = this.unappliedRotationDegrees;
        float ratio = this.pixelWidthHeightRatio;
        listener.onVideoSizeChanged(width, height, rotation, ratio);
    }
}
