/*
 * Handles a click in a dialog for three kinds. Kind 0 passes the chosen MediaInfo from the list in
 * second to InfoActivity. Kind 1 stores the chosen controls timeout and applies it to the player
 * view. Any other kind only closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.media3.ui.TrackSelectionDialogBuilder;
import androidx.media3.ui.TrackSelectionView;
import androidx.preference.PreferenceManager;

import java.util.List;

import app.controls.TrackSettingsController;

import app.prefs.ControlsPreferences;

import watch.kino.activity.InfoActivity;

import watch.kino.model.MediaInfo;

public final class OptionClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    /**
     * first and second change type with kind: InfoActivity and a MediaInfo list for 0, and
     * TrackSettingsController and ControlsPreferences for 1.
     */
    public OptionClickListener(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.first;
        Object obj2 = this.second;
        switch (this.kind) {
            case 0:
                int defaultState = InfoActivity.DEFAULT_STATE;
                ((InfoActivity) obj).getClass();
                ((InfoActivity) obj).onMediaInfoSelected((MediaInfo) ((List) obj2).get(i));
                break;
            case 1:
                ((TrackSettingsController) obj).getClass();
                // The row indexes ControlsPreferences.timeoutOptions, so rows must follow that
                // array's order; the value is stored in seconds.
                PreferenceManager.getDefaultSharedPreferences(((ControlsPreferences) obj2).context).edit().putInt("controls_timeout_s", ControlsPreferences.timeoutOptions[i]).apply();
                ((TrackSettingsController) obj).controls.playerView.setControllerShowTimeoutMs(ControlsPreferences.timeoutOptions[i] * 1000);
                dialogInterface.dismiss();
                break;
            default:
                // Library kind (media3 TrackSelectionDialogBuilder's OK button, whose callback is
                // private there); no app code makes it, so it only closes the dialog.
                dialogInterface.dismiss();
                break;
        }
    }

    public final Object first;
    public final Object second;
}
