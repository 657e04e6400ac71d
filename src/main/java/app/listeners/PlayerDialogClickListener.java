/*
 * Handles choices made in player dialogs, with the case chosen by the code given at construction
 * and the onClick which argument giving the index of the clicked list item. Code 0 applies a speed
 * from playbackSpeeds, and 1 stores a controls timeout from timeoutOptions in default shared
 * preferences. Codes 2 and 4 clear resumeDialog, then either restart playback or continue from
 * where the player stands. Code 3 closes the player with reason user, and 5 or any other code
 * closes it with reason error.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import app.player.adaptive.PlaybackRate;
import app.prefs.ControlsPreferences;
import watch.kino.activity.LegacyPlayerActivity;

public final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The onClick parameter of the same name shadows this field, so the field is read as
     * this.which and the parameter is the clicked item index.
     */
    public final int which;
    public final LegacyPlayerActivity activity;

    public PlayerDialogClickListener(LegacyPlayerActivity activity, int i) {
        this.which = i;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        switch (this.which) {
            case 0:
                LegacyPlayerActivity activity = this.activity;
                // The clicked index doubles as the index into playbackSpeeds, so the dialog items
                // must follow the array's order; an index past its end throws.
                activity.speedIndex = which;
                ExoPlayer pb = activity.player;
                float f = LegacyPlayerActivity.playbackSpeeds[which];
                PlaybackParameters speed = new PlaybackParameters(f);
                // PlaybackRate.current mirrors the new rate.
                pb.setPlaybackParameters(speed);
                PlaybackRate.current = f;
                dialog.dismiss();
                return;
            case 1:
                ControlsPreferences settings = this.activity.playbackSettings;
                // The same ordering rule applies to timeoutOptions. apply updates the in-memory
                // preferences at once and writes to disk in the background.
                int timeout = ControlsPreferences.timeoutOptions[which];
                PreferenceManager.getDefaultSharedPreferences(settings.context).edit().putInt("controls_timeout_s", timeout).apply();
                dialog.dismiss();
                return;
            case 2:
                LegacyPlayerActivity activity2 = this.activity;
                // resumeDialog is cleared before playback resumes, which drops the activity's
                // reference to the dialog being answered.
                activity2.resumeDialog = null;
                activity2.startPlayback(3);
                return;
            case 3:
                float[] fArr = LegacyPlayerActivity.playbackSpeeds;
                this.activity.closePlayer("user");
                return;
            case 4:
                // Continue from the current item and position
                LegacyPlayerActivity activity3 = this.activity;
                activity3.resumeDialog = null;
                // Math.max turns any negative index or position into 0, so playFrom always gets a
                // non-negative start.
                int idx = Math.max(0, activity3.player.getCurrentMediaItemIndex());
                long pos = Math.max(0, activity3.player.getCurrentPosition());
                activity3.playFrom(idx, pos);
                // playWhenReady is set after playFrom, so playback starts from the new position at
                // once.
                activity3.player.setPlayWhenReady(true);
                return;
            // Code 5 and any unknown code share this path and close the player with reason error.
            case 5:
            default:
                float[] fArr2 = LegacyPlayerActivity.playbackSpeeds;
                this.activity.closePlayer("error");
                return;
        }
    }
}
