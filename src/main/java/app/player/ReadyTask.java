/*
 * Delayed runnable that asks the host to rebuild its track menu, provided the shared player still
 * exists.
 */
package app.player;

/**
 * Runs 500 ms after the player last became ready: the track buttons are refreshed once the played
 * formats are known.
 */
public final class ReadyTask implements Runnable {
    public final PlaybackController controller;
    public final AppGlobals globals;

    public ReadyTask(PlaybackController controller, AppGlobals globals) {
        this.controller = controller;
        this.globals = globals;
    }

    @Override
    public void run() {
        // The player may have been released during the delay; then nothing is done.
        if (globals.playerState.player == null) return;
        controller.host.prepareTrackMenu();
    }
}
