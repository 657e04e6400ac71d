/*
 * One Runnable class for delayed work on several screens: kind picks the branch and target is cast
 * to that screen's type, so a mismatched pair throws ClassCastException when run. The repeating
 * kinds re-post this same instance, so a caller stops them by removing that instance from its
 * handler.
 */
package tasks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.controls.SkipButtonController;
import watch.kino.activity.CollectionsActivity;
import watch.kino.activity.ISeeActivity;
import watch.kino.activity.TVActivity;
import watch.kino.download.DownloadsActivity;
import watch.kino.screensaver.ScreensaverService;

/**
 * Kind 5: after CollectionsActivity scrolled its grid back to the top, selects and focuses the
 * first collection. Kind 6: failsafe run 6 s after ISeeActivity showed its cached copy; a request
 * still hanging by then is cancelled and the loading indicators stop. Kind 9: DownloadsActivity's
 * once-a-second tick while started.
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
            case 5: {
                CollectionsActivity activity = (CollectionsActivity) target;
                // The selection moves to position 0 before focus is requested, so focus lands on
                // the first cell.
                activity.gridView.setSelection(0);
                activity.gridView.requestFocus();
                return;
            }
            case 6: {
                ISeeActivity activity = (ISeeActivity) target;
                // Does nothing unless the cached copy is still on screen; ResultObserver clears
                // recentShown when the network list arrives.
                if (!activity.recentShown || activity.isFinishing()) {
                    return;
                }
                activity.cancelPendingRefresh();
                if (activity.historyLoader != null) {
                    // Raising generation makes any late reply of the cancelled load fail its
                    // generation check in ResultObserver or loadUntil.
                    activity.historyLoader.generation++;
                    // clear disposes the in-flight subscriptions but, unlike dispose, keeps the
                    // container usable for later loads.
                    activity.historyLoader.disposables.clear();
                }
                // Both the loading state and the swipe spinner are reset, since either may still
                // be showing for the cancelled request.
                activity.setLoading(false);
                ((SwipeRefreshLayout) activity.binding.swipeLayout).setRefreshing(false);
                return;
            }
            case 9: {
                DownloadsActivity activity = (DownloadsActivity) target;
                activity.refreshList();
                // Re-posts itself every 1000 ms and has no stop condition of its own; it ends only
                // when this instance is removed from the handler.
                activity.handler.postDelayed(this, 1000L);
                return;
            }
            case 7: {
                TVActivity activity = (TVActivity) target;
                activity.channelGrid.setSelection(0);
                activity.channelGrid.requestFocus();
                return;
            }
            case 10: {
                SkipButtonController controller = (SkipButtonController) target;
                // Stops re-posting as soon as userSeeking is false, so this loop ends by itself.
                if (!controller.userSeeking) return;
                controller.update();
                controller.handler.postDelayed(this, 1000L);
                return;
            }
            // Any unlisted kind, 19 included, is treated as the screensaver, so target must be a
            // ScreensaverService.
            default: {
                ScreensaverService service = (ScreensaverService) target;
                ScreensaverService.updateInfo(service);
                // Refreshes before re-posting, so the info updates at once and then every 60 s.
                service.handler.postDelayed(this, 60_000L);
            }
        }
    }
}
