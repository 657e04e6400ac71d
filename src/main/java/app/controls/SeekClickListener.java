/*
 * Button handler for the delay dialog: kind 0 subtracts 500,000 µs (0.5 s) from the current stream
 * offset, kind 1 adds it and any other kind resets it to zero. Each result goes through
 * setAudioDelay together with the owning dialog.
 */
package app.controls;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import watch.kino.player.CustomRenderersFactory;

public final class SeekClickListener implements View.OnClickListener {

    public final int kind;
    public final TrackSettingsController menu;
    public final AlertDialog dialog;

    public SeekClickListener(TrackSettingsController menu, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.menu = menu;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                // Example: an offset of 1,000,000 µs becomes 500,000.
                menu.setAudioDelay(dialog, CustomRenderersFactory.streamOffsetUs - 500_000);
                break;
            case 1:
                menu.setAudioDelay(dialog, CustomRenderersFactory.streamOffsetUs + 500_000);
                break;
            default:
                menu.setAudioDelay(dialog, 0);
                break;
        }
    }
}
