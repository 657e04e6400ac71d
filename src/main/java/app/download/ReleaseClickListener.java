/*
 * Handles a dialog button click according to kind: kind 0 releases a DownloadHelper target, and
 * any other kind makes a TrackSelectionView target call updateParameters.
 */
package app.download;

import android.content.DialogInterface;

import androidx.media3.exoplayer.offline.DownloadHelper;

import watch.kino.player.TrackSelectionView;

public final class ReleaseClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object target;


    public ReleaseClickListener(Object object, int kind) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int index) {
        // The clicked index is ignored; only kind decides the action, and target must be of the
        // type that kind expects, or the cast throws.
        switch (this.kind) {
            case 0:
                ((DownloadHelper) target).release();
                return;
            default:
                TrackSelectionView tracksView = (TrackSelectionView) target;
                int i = TrackSelectionView.NO_INDEX;
                tracksView.updateParameters();
                return;
        }
    }
}
