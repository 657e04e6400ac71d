package app.kino.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of earlier search queries; a row click searches again, its button removes the query.
 */
public final class SearchHistoryAdapter extends RecyclerView.Adapter<FocusChangeListener> {
    public final Context context;
    public final List<String> items = new ArrayList<>();

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<String> queries) {
        items.clear();
        items.addAll(queries);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FocusChangeListener onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FocusChangeListener(this, parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull FocusChangeListener holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
