/*
 * Routes clicks on player control views to the activity, choosing the behaviour by the action code
 * passed to the constructor. Action 0 handles the skip button and 1 closes the player. Actions 2,
 * 3 and any other value open a track dialog with track types 2, 1 and 3, then call showControls.
 */
package app.listeners;

import watch.kino.R;
import android.view.View;

import watch.kino.activity.LegacyPlayerActivity;

public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final LegacyPlayerActivity activity;

    public PlayerClickListener(LegacyPlayerActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        LegacyPlayerActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Nothing happens unless a player exists and the skip button is at visibility 0,
                // so a click on a hidden button is ignored.
                if (activity.player != null && activity.skipButton.getVisibility() == 0) {
                    // With skipToNextItem set, playback moves to the start of the next playlist
                    // entry. Otherwise it jumps to the end of the current skip segment and sets
                    // segmentSkipped.
                    if (activity.skipToNextItem) {
                        int cur = activity.player.getNextMediaItemIndex();
                        // The player returns -1 when there is no next item, for example on the
                        // last entry, so no seek happens but the button is still hidden.
                        if (cur != -1) {
                            activity.player.seekTo(cur, -9223372036854775807L);
                        }
                    } else if (activity.skipSegment != null) {
                        activity.segmentSkipped = true;
                        activity.player.seekTo(activity.skipSegment.endMs);
                    }
                    activity.skipButton.setVisibility(View.GONE);
                    return;
                }
                return;
            case 1:
                float[] fArr = LegacyPlayerActivity.playbackSpeeds;
                activity.closePlayer("user");
                return;
            case 2:
                float[] fArr2 = LegacyPlayerActivity.playbackSpeeds;
                activity.showTrackDialog(2, activity.getString(R.string.player_quality));
                activity.showControls(null, false);
                return;
            case 3:
                float[] fArr3 = LegacyPlayerActivity.playbackSpeeds;
                activity.showTrackDialog(1, "Звуковая дорожка");
                activity.showControls(null, false);
                return;
            // Any action value other than 0 to 3 ends up here, so this branch acts as the subtitle
            // case.
            default:
                float[] fArr4 = LegacyPlayerActivity.playbackSpeeds;
                activity.showTrackDialog(3, "Субтитры");
                activity.showControls(null, false);
                return;
        }
    }
}
