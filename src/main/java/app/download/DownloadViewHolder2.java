/*
 * Holds one download row's views, looked up once by id so DownloadAdapter can set them on each
 * bind without searching again; it also sets focus listeners on the row and its action button.
 */
package app.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import watch.kino.R;

public final class DownloadViewHolder2 extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView titleView;
    public final TextView statusView;
    public final ProgressBar progressBar;
    public final ImageButton actionButton;

    public DownloadViewHolder2(@NonNull View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.queue_thumbnail);
        titleView = itemView.findViewById(R.id.text_view_title);
        statusView = itemView.findViewById(R.id.text_view_status);

        progressBar = itemView.findViewById(R.id.progress_bar);
        actionButton = itemView.findViewById(R.id.button_action);

        // The row and its button get separate FocusAnimator instances, built with 0 and 1
        // respectively.
        itemView.setOnFocusChangeListener(new FocusAnimator(0));
        actionButton.setOnFocusChangeListener(new FocusAnimator(1));
    }
}
