/*
 * Popup menu listener that starts one download when a stream is chosen, using the menu item's id
 * as the index into urls. It passes to DownloadDialogUtils.prepareDownload the url, a title built
 * from the item and quality, the poster url, and, for serials only, the series title. It also
 * passes a LoadingHandler built around a new DownloadHelper2.
 */
package androidx.media3.exoplayer.trackselection;

import android.app.Activity;
import android.view.MenuItem;
import androidx.appcompat.widget.PopupMenu;

import java.util.List;

import app.download.DownloadDialogUtils;
import app.loader.LoadingHandler;
import app.util.DownloadHelper2;
import app.util.PlaybackUtils;
import watch.kino.model.MediaItem3;

/** Stream menu of DownloadHelper2.startDownload: menu id i downloads urls.get(i). */
public final class c_2 implements PopupMenu.OnMenuItemClickListener {

    public final List<String> urls;
    public final MediaItem3 item;
    public final String quality;
    public final Activity activity;

    public c_2(List<String> urls, MediaItem3 item, String quality, Activity activity) {
        this.urls = urls;
        this.item = item;
        this.quality = quality;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Menu ids must run from 0 in list order. An id outside the list throws
        // IndexOutOfBoundsException.
        String url = urls.get(menuItem.getItemId());
        // The poster url is null when the item has no posters, and the series title is null for
        // anything that is not a serial. A new DownloadHelper2 is created on every click.
        DownloadDialogUtils.prepareDownload(activity, url, DownloadHelper2.buildTitle(item, quality), quality,
                item.getPosters() != null ? item.getPosters().getImageUrl() : null,
                PlaybackUtils.isSerial(item) ? item.getTitle() : null,
                new LoadingHandler(new DownloadHelper2(), activity, item), false);
        return true;
    }
}
