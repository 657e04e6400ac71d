/*
 * Invisible view tied to a PlayerView. The constructor hooks a layout listener that redraws this
 * view and routes the controller's progress updates to the given listener. bind attaches a player
 * and redraws. release removes both hooks and drops the player, and must be called for the player
 * view to stop referring to this object.
 */
package watch.kino.player;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;

/**
 * Overlay bound to the player view: follows its layout and passes the controller's progress
 * updates to the listener until released.
 */
public final class PlayerBinder extends View {
    public final PlayerView playerView;
    public final PlayerControlView.ProgressUpdateListener progressListener;
    public final View.OnLayoutChangeListener layoutListener;
    @Nullable public Player player;

    public PlayerBinder(PlayerView playerView, PlayerControlView.ProgressUpdateListener progressListener) {
        super(playerView.getContext());
        this.playerView = playerView;
        this.progressListener = progressListener;
        // Neither focusable nor clickable, so remote keys and touches still reach the player view
        // underneath.
        setFocusable(false);
        setClickable(false);
        // Any layout pass of the player view redraws this view, so it tracks size changes.
        layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> invalidate();
        playerView.addOnLayoutChangeListener(layoutListener);
        // The controller is looked up by media3's own id; a player view without one simply gets no
        // progress listener.
        PlayerControlView controller = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        if (controller != null) controller.setProgressUpdateListener(progressListener);
    }

    /**
     * Null is allowed and just clears the player before the redraw.
     */
    public void bind(@Nullable Player player) {
        this.player = player;
        invalidate();
    }

    public void release() {
        // Undoes both registrations from the constructor, using the same stored listener instance
        // so removal matches.
        playerView.removeOnLayoutChangeListener(layoutListener);
        PlayerControlView controller = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        if (controller != null) controller.setProgressUpdateListener(null);
        player = null;
    }
}
