/*
 * One View.OnClickListener class shared by several screens; it picks its behaviour from kind, and
 * target and payload are cast according to kind.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.offline.Download;

import watch.kino.download.DownloadsActivity;
import watch.kino.model.Season;

/**
 * Click listener whose action depends on kind: 9 plays a completed download of the shown item
 * offline, 19 picks a season tab.
 */
public final class ClickAction implements View.OnClickListener {
    public final Object target;
    public final Object payload;
    public final int kind;

    public ClickAction(Object target, Object payload, int kind) {
        this.target = target;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 9:
                // The view's context must be an AppCompatActivity and payload a Download, or the
                // cast throws ClassCastException.
                DownloadsActivity.openPlayer((AppCompatActivity) view.getContext(), (Download) payload);
                return;
            // Every kind other than 9 lands here, so target must implement SeasonCallbacks and
            // payload must be a Season.
            default:
                ((SeasonCallbacks) target).onSeasonClick((Season) payload);
        }
    }
}
