/*
 * Callbacks for video size changes, video being disabled and the first rendered frame.
 */
package app.video;

public interface VideoFrameListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onVideoDisabled();

    void onRenderedFirstFrame();
}
