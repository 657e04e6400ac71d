package tasks;

import app.controls.SkipButtonController;
import watch.kino.activity.TVActivity;
import watch.kino.screensaver.ScreensaverService;

/**
 * Kind 7: after TVActivity scrolled its grid back to the top, selects and focuses the first
 * channel. Kind 10: the player's skip button is updated every second while the controller asks
 * for it. Kind 19: the screensaver's info line is refreshed every 60 s while it dreams.
 */
public final class RefreshTask implements Runnable {
    public final Object target;
    public final int kind;

    public RefreshTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                TVActivity activity = (TVActivity) target;
                activity.channelGrid.setSelection(0);
                activity.channelGrid.requestFocus();
                return;
            }
            case 10: {
                SkipButtonController controller = (SkipButtonController) target;
                if (!controller.userSeeking) return;
                controller.update();
                controller.handler.postDelayed(this, 1000L);
                return;
            }
            default: {
                ScreensaverService service = (ScreensaverService) target;
                ScreensaverService.updateInfo(service);
                service.handler.postDelayed(this, 60_000L);
            }
        }
    }
}
