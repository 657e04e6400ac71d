/*
 * Handles D-pad keys in one of several ways, chosen by mode, with target cast to the screen it
 * serves. Episode and season lists wrap the selection at both ends. In tablet layout the episode
 * screen also uses left and right to step between episodes, up and down to select the neighbouring
 * episode, and up on the top row to move focus to the selected navigation entry. Other modes close
 * the navigation drawer on right, drive the screensaver, or wrap focus across a row of buttons.
 * The return value tells the view whether the key was consumed.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.kino.info.StateHolder;
import app.logging.DebugLog;
import app.navigation.SidebarController;

import watch.kino.R;
import watch.kino.activity.EpisodeActivity;
import watch.kino.activity.SeasonActivity;
import watch.kino.screensaver.ScreensaverService;

public final class KeyListener implements View.OnKeyListener {

    public final int mode;

    public final Object target;

    public KeyListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                final EpisodeActivity episodeActivity = (EpisodeActivity) target;
                final int maxIndex = episodeActivity.episodeAdapter.items.size() - 1;
                keyCode = event.getKeyCode();
                // Wrap the selection around at both ends of the list
                if (!episodeActivity.useTabletLayout && maxIndex > 1 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // With 5 episodes, maxIndex is 4: up or left on row 0 jumps to row 4, and down
                    // or right on row 4 jumps to row 0. Lists of two or fewer items never wrap,
                    // because maxIndex must be greater than 1.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && episodeActivity.listView.getSelectedItemPosition() == 0) {
                        episodeActivity.listView.setSelection(maxIndex);
                        return true;
                    }
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && episodeActivity.listView.getSelectedItemPosition() == maxIndex) {
                        episodeActivity.listView.setSelection(0);
                        return true;
                    }
                }
                // In phone layout the method stops here, and in either layout key-up events are
                // never consumed.
                if (!episodeActivity.useTabletLayout || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Up on the first row hands focus to the navigation row. If no entry is selected
                // or the selected entry refuses focus, the key falls through to the checks below.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && episodeActivity.listView.getSelectedItemPosition() == 0) {
                    final StateHolder navigator = episodeActivity.navigator;
                    if (navigator != null) {
                        // Move focus up to the currently selected navigation entry
                        final ViewGroup navItems = (LinearLayout) navigator.primary;
                        for (int index = 0; index < navItems.getChildCount(); index++) {
                            final View child = navItems.getChildAt(index);
                            if (child.isSelected()) {
                                if (child.requestFocus()) {
                                    return true;
                                }
                                break;
                            }
                        }
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    episodeActivity.moveEpisode(-1);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    episodeActivity.moveEpisode(1);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // The neighbouring row is selected in the playback controller, but the method
                    // still returns false, so the list's own key handling also runs. Out-of-range
                    // targets, such as -1 from row 0, are skipped.
                    final int selectedPosition = episodeActivity.listView.getSelectedItemPosition() + (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
                    if (selectedPosition >= 0 && selectedPosition < episodeActivity.episodeAdapter.items.size()) {
                        episodeActivity.playbackController.selectEpisode(selectedPosition);
                    }
                }
                return false;
            case 1:
                final SeasonActivity seasonActivity = (SeasonActivity) target;
                DebugLog.logVerbose(new Object[0]);
                // As with episodes, wrapping needs at least three seasons. Key-up events and all
                // other keys are left unconsumed.
                final int maxSeasonIndex = seasonActivity.state.getSelectedItem().getSeasons().size() - 1;
                keyCode = event.getKeyCode();
                if (maxSeasonIndex <= 1 || event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && seasonActivity.listView.getSelectedItemPosition() == 0) {
                    seasonActivity.listView.setSelection(maxSeasonIndex);
                    return true;
                }
                if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && seasonActivity.listView.getSelectedItemPosition() == maxSeasonIndex) {
                    seasonActivity.listView.setSelection(0);
                    return true;
                }
                return false;
            case 2:
                final SidebarController sidebarController = (SidebarController) target;
                // Right closes an open drawer and consumes the key. When the drawer is closed, the
                // key passes on.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    final DrawerLayout drawer = (DrawerLayout) sidebarController.context.findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                    return false;
                }
                return false;
            case 3:
                final ScreensaverService screensaverService = (ScreensaverService) target;
                // Every key event is consumed here, including key-ups. On key-down, right or next
                // advances, left or previous goes back, and any other key ends the screensaver.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            screensaverService.advance(1, false);
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            screensaverService.advance(-1, false);
                            break;
                        default:
                            screensaverService.finish();
                            break;
                    }
                }
                return true;
            default:
                final StateHolder favoritesHolder = (StateHolder) target;
                // Wraps focus across the row when it has at least two children: left on the first
                // child focuses the last one, and right on the last child focuses the first one.
                // The key counts as consumed only if that focus request succeeds.
                final ViewGroup viewGroup = (LinearLayout) favoritesHolder.primary;
                final int count = viewGroup.getChildCount();
                return event.getAction() == KeyEvent.ACTION_DOWN && count >= 2 &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && viewGroup.indexOfChild(view) == 0 && viewGroup.getChildAt(count - 1).requestFocus()) ||
                                (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && viewGroup.indexOfChild(view) == count - 1 && viewGroup.getChildAt(0).requestFocus()));
        }
    }
}
