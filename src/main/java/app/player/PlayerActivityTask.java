/*
 * Runnable that makes the error handler's owner activity stop playback and then retry it. The
 * index given at construction picks a switch branch, but every branch, the default included, makes
 * the same two calls in the same order, so any index gives the same result.
 */
package app.player;

import watch.kino.activity.PlayerActivity;

public final class PlayerActivityTask implements Runnable {
    public final int index;
    public final PlaybackErrorHandler owner;

    public PlayerActivityTask(PlaybackErrorHandler owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = this.index;
        PlaybackErrorHandler instance = this.owner;
        // Only the handler's owner activity is used; none of the handler's other fields are read
        // or changed.
        switch (i) {
            case 0:
                PlayerActivity playerActivity = instance.owner;
                playerActivity.stopPlayback();
                playerActivity.retryPlayback();
                return;
            case 1:
                PlayerActivity playerActivity2 = instance.owner;
                playerActivity2.stopPlayback();
                playerActivity2.retryPlayback();
                return;
            case 2:
                PlayerActivity playerActivity3 = instance.owner;
                playerActivity3.stopPlayback();
                playerActivity3.retryPlayback();
                return;
            case 3:
                PlayerActivity playerActivity4 = instance.owner;
                playerActivity4.stopPlayback();
                playerActivity4.retryPlayback();
                return;
            case 4:
                PlayerActivity playerActivity5 = instance.owner;
                playerActivity5.stopPlayback();
                playerActivity5.retryPlayback();
                return;
            case 5:
                PlayerActivity playerActivity6 = instance.owner;
                playerActivity6.stopPlayback();
                playerActivity6.retryPlayback();
                return;
            default:
                PlayerActivity playerActivity7 = instance.owner;
                playerActivity7.stopPlayback();
                playerActivity7.retryPlayback();
                return;
        }
    }
}
