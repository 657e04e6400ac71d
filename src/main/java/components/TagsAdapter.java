/*
 * Binds a list of strings to plain TextViews built in code, so no layout is inflated. highlighted
 * is the only mutable state. A click sets it to the tapped tag, rebinds every row so the bold
 * moves, and then notifies the listener.
 */
package components;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.callbacks.BooleanCallback;

/**
 * The tag row of the Info screen. The item's own tag is shown bold; picking a tag makes it the
 * highlighted one and tells the listener. On TV the tags take focus for the D-pad.
 */
public final class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagRow> {

    public final List<String> tags;
    /**
     * Compared with each tag by equals. When it is null, no tag is bold.
     */
    public String highlighted;
    public final boolean tvMode;
    public final BooleanCallback listener;

    public TagsAdapter(List<String> tags, String highlighted, boolean tvMode, BooleanCallback listener) {
        this.tags = tags;
        this.highlighted = highlighted;
        this.tvMode = tvMode;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @NonNull
    @Override
    public TagRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 6 dp in pixels, with half of it used vertically. At density 2 this gives 12 px at the
        // sides and 6 px at the top and bottom.
        int padding = Math.round(6 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setFocusable(tvMode);
        return new TagRow(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagRow row, int position) {
        String tag = tags.get(position);
        TextView view = (TextView) row.itemView;
        view.setText(tag);
        // Both branches set the style, because a recycled row would otherwise keep the previous
        // tag's weight.
        view.setTypeface(null, tag.equals(highlighted) ? Typeface.BOLD : Typeface.NORMAL);
        view.setOnClickListener(v -> {
            highlighted = tag;
            // Refreshes every row because the position of the row that was bold before is not
            // tracked.
            notifyDataSetChanged();
            // Always true. The tag itself is not passed, so the listener learns which tag it was
            // only from highlighted.
            listener.onResult(true);
        });
    }

    /** One tag. */
    public static final class TagRow extends RecyclerView.ViewHolder {
        public TagRow(TextView view) {
            super(view);
        }
    }
}
