/*
 * Click handler for a legacy player dialog. It shifts the offset held in
 * CustomRenderersFactory.streamOffsetUs by a fixed step, earlier or later, or resets it to zero.
 * In each case the dialog is passed to setStreamOffset along with the new value.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.player.CustomRenderersFactory;

public final class SeekClickListener implements View.OnClickListener {
    public final LegacyPlayerActivity activity;
    /**
     * 0 steps back, 1 steps forward, and any other value resets the offset to zero.
     */
    public final int kind;
    public final AlertDialog dialog;

    public SeekClickListener(LegacyPlayerActivity activity, AlertDialog alertDialog, int value) {
        this.kind = value;
        this.activity = activity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LegacyPlayerActivity legacyPlayerActivity = this.activity;
                AlertDialog alertDialog = this.dialog;
                float[] speeds = LegacyPlayerActivity.playbackSpeeds;
                // The step is 500000 in the units of streamOffsetUs. From 200000 this gives
                // -300000, so the offset can go below zero.
                legacyPlayerActivity.setStreamOffset(alertDialog, CustomRenderersFactory.streamOffsetUs - 500000);
                return;

            case 1:
                LegacyPlayerActivity legacyPlayerActivity2 = this.activity;
                AlertDialog alertDialog2 = this.dialog;
                float[] speeds2 = LegacyPlayerActivity.playbackSpeeds;
                // The same step in the other direction: 200000 becomes 700000.
                legacyPlayerActivity2.setStreamOffset(alertDialog2, CustomRenderersFactory.streamOffsetUs + 500000);
                return;

            default:
                float[] speeds3 = LegacyPlayerActivity.playbackSpeeds;
                this.activity.setStreamOffset(this.dialog, 0);
                return;
        }
    }
}
