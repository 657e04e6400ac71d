/*
 * Main-thread handler for two player messages: what 3 applies the seek target stored in
 * PlaybackSettings.lastSeekTime, and what 4 hides the adjustment overlays. Any other code is
 * ignored. SeekGestureController creates it and stores it as playerState.sessionHelper.
 */
package app.controls;

import android.view.View;
import watch.kino.R;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import app.player.AppGlobals;
import app.player.PlaybackSettings;

import watch.kino.activity.PlayerActivity;

public final class PlayerMessageHandler
        extends Handler {
    public final AppGlobals holder;
    public final PlayerControls controls;
    public final PlayerActivity activity;

    public PlayerMessageHandler(Looper looper, AppGlobals appState, PlayerControls controls, PlayerActivity activity) {
        super(looper);
        this.holder = appState;
        this.controls = controls;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int what = msg.what;
        if (what == 3) {
            PlaybackSettings ps = holder.playbackSettings;
            // A negative lastSeekTime means no seek is pending; resetting it to -1 after seeking
            // makes a repeated message 3 do nothing.
            if (ps.lastSeekTime >= 0L) {
                controls.playerView.getPlayer().seekTo(ps.lastSeekTime);
                ps.lastSeekTime = -1L;
                return;
            }
            return;
        }
        if (what != 4) return;
        AppCompatActivity act = activity;
        act.findViewById(R.id.adjVolume).setVisibility(View.GONE);
        act.findViewById(R.id.adjBright).setVisibility(View.GONE);
        act.findViewById(R.id.adjSpeed).setVisibility(View.GONE);
        act.findViewById(R.id.adjTime).setVisibility(View.GONE);
    }
}
