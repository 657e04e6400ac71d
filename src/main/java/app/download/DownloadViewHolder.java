/*
 * Bare RecyclerView holder that only wraps a download row's item view.
 */
package app.download;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DownloadViewHolder extends RecyclerView.ViewHolder {

    public DownloadViewHolder(View itemView) {
        super(itemView);
    }
}
