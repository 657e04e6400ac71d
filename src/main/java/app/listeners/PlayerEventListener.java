/*
 * Sends video size changes from the player to the legacy player activity, resizing the surface and
 * letterbox view and recomputing the display aspect ratio. The letterbox bars are laid out again
 * when the first frame renders.
 */
package app.listeners;

import app.player.adaptive.LetterboxView;
import app.video.VideoFrameListener;

import watch.kino.activity.LegacyPlayerActivity;

public final class PlayerEventListener implements VideoFrameListener {

    public final LegacyPlayerActivity activity;

    public PlayerEventListener(LegacyPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVideoSizeChanged(int videoWidth, int videoHeight, int unappliedRotationDegrees, float pixelAspectRatio) {
        activity.videoSurface.setVideoSize(videoWidth, videoHeight);
        final LetterboxView letterboxView = activity.letterboxView;
        letterboxView.viewWidth = videoWidth;
        letterboxView.viewHeight = videoHeight;
        letterboxView.updateBarLayout();
        // Width is scaled by the pixel aspect, so 1440x1080 at 4/3 gives 1920 / 1080 ≈ 1.78. A
        // height of 0 yields 0 instead of Infinity or NaN.
        activity.aspectRatio = videoHeight == 0 ? 0 : (videoWidth * pixelAspectRatio) / videoHeight;
        activity.applyAspectRatio();
    }

    @Override
    public final void onVideoDisabled() {
    }

    @Override
    public final void onRenderedFirstFrame() {
        activity.letterboxView.updateBarLayout();
    }
}
