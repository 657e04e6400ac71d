/*
 * Dialog dismiss listener whose kind picks the cleanup. Kind 0 is used for the caption style
 * dialog: it clears the controller's stored dialog, its window and the subtitle preview, then
 * refreshes the player UI. Every other kind only refreshes the player UI.
 */
package app.controls;

import android.content.DialogInterface;

public final class DismissHandler implements DialogInterface.OnDismissListener {

    public final int kind;
    public final TrackSettingsController menu;

    public DismissHandler(TrackSettingsController menu, int kind) {
        this.kind = kind;
        this.menu = menu;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface di) {
        switch (this.kind) {
            case 0:
                // Cleared first so the controller no longer refers to the closed dialog when the
                // UI is redrawn.
                menu.dialogWindow = null;
                menu.dialog = null;
                menu.controls.statsHelper.setPreview(null);
                menu.refreshPlayerUi();
                break;
            case 1:
                menu.refreshPlayerUi();
                break;
            case 2:
                menu.refreshPlayerUi();
                break;
            case 3:
                menu.refreshPlayerUi();
                break;
            default:
                menu.refreshPlayerUi();
                break;
        }
    }
}
