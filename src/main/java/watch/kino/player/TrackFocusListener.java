/*
 * Runs when the track dialog is shown and moves focus to the control matching the current
 * selection in the TrackSelectionView. A checked disable option wins first, then a checked default
 * option, then the first checked track. Failing those, focus goes to an enabled default or disable
 * option, and finally to the first track view present. Before that, it posts a window focus
 * notification to the track view. For audio and text renderers, it also clears
 * FLAG_ALT_FOCUSABLE_IM from the dialog window.
 */
package watch.kino.player;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

/**
 * Moves focus to the selected option of the track dialog once it is shown.
 */
public final class TrackFocusListener implements DialogInterface.OnShowListener {
    public final PreferredTrackSelector selector;
    public final int rendererIndex;
    public final AlertDialog dialog;
    public final TrackSelectionView trackView;

    public TrackFocusListener(PreferredTrackSelector selector, int rendererIndex,
            AlertDialog dialog, TrackSelectionView trackView) {
        this.selector = selector;
        this.rendererIndex = rendererIndex;
        this.dialog = dialog;
        this.trackView = trackView;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Without mapped track info the type stays unknown, so the flag step below is skipped.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = selector.getCurrentMappedTrackInfo();
        int renderType = mappedTrackInfo == null ? C.TRACK_TYPE_UNKNOWN :
                mappedTrackInfo.getRendererType(rendererIndex);
        Window window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Posted on the decor view so it runs after the current show pass finishes.
            decorView.post(() -> trackView.onWindowFocusChanged(true));
        }
        if (renderType == C.TRACK_TYPE_AUDIO || renderType == C.TRACK_TYPE_TEXT) {
            Window trackWindow = dialog.getWindow();
            if (trackWindow != null) {
                View decorView = trackWindow.getDecorView();
                // Posted as well, so the flag is cleared after the dialog has applied its own
                // window setup.
                decorView.post(() -> trackWindow.clearFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM));
            }
        }
        CheckedTextView disableOption = trackView.disableOption;
        if (disableOption.getVisibility() == View.VISIBLE &&
                disableOption.isEnabled() && disableOption.isChecked()) {
            disableOption.requestFocus();
        } else {
            CheckedTextView defaultOption = trackView.defaultOption;
            if (defaultOption.getVisibility() == View.VISIBLE &&
                    defaultOption.isEnabled() && defaultOption.isChecked()) {
                defaultOption.requestFocus();
            } else {
                // Groups and tracks are scanned in order, skipping null rows and cells. The first
                // checked view takes focus and returns, so the fallbacks below never override it.
                for (int groupIndex = 0; groupIndex < trackView.trackViews.length; groupIndex++) {
                    if (trackView.trackViews[groupIndex] == null) continue;
                    for (int trackIndex = 0; trackIndex < trackView.trackViews[groupIndex].length;
                            trackIndex++) {
                        if (trackView.trackViews[groupIndex][trackIndex] != null &&
                                trackView.trackViews[groupIndex][trackIndex].isChecked()) {
                            trackView.trackViews[groupIndex][trackIndex].requestFocus();
                            return;
                        }
                    }
                }
                // Nothing is checked, so focus falls back to whichever special option is visible
                // and enabled, default first.
                if (defaultOption.getVisibility() == View.VISIBLE &&
                        defaultOption.isEnabled()) {
                    defaultOption.requestFocus();
                } else if (disableOption.getVisibility() == View.VISIBLE &&
                        disableOption.isEnabled()) {
                    disableOption.requestFocus();
                } else {
                    // Last resort: the first existing track view, checked or not.
                    for (int groupIndex = 0; groupIndex < trackView.trackViews.length; groupIndex++) {
                        if (trackView.trackViews[groupIndex] == null) continue;
                        for (int trackIndex = 0; trackIndex < trackView.trackViews[groupIndex].length;
                                trackIndex++) {
                            View view = trackView.trackViews[groupIndex][trackIndex];
                            if (view != null) {
                                view.requestFocus();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
