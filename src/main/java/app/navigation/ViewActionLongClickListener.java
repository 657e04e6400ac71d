/*
 * Long-click listener set on a history row: it looks up the holder's position when pressed rather
 * than at bind time, and passes the adapter's entry at that position to the adapter's long-click
 * callback.
 */
package app.navigation;

import android.view.View;

import history.HistoryListAdapter;
import history.HistoryViewHolder;

/**
 * Kind 1: a long click on a history row hands the row's entry to the adapter's long-click handler.
 * Twin of ViewActionClickListener kind 17.
 */
public final class ViewActionLongClickListener implements View.OnLongClickListener {
    public final HistoryViewHolder holder;
    public final HistoryListAdapter adapter;
    public final int kind;

    public ViewActionLongClickListener(HistoryViewHolder holder, HistoryListAdapter adapter, int kind) {
        this.holder = holder;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        // Read at click time, so moves and removals since binding are respected.
        int position = holder.getBindingAdapterPosition();
        // Long clicks on an unbound holder (NO_POSITION) are dropped.
        if (position != -1) {
            adapter.getItemLongClickHandler().getCallback().invoke(adapter.getItem(position));
        }
        // Always true, so the long press counts as handled and no click follows, even when it was
        // dropped.
        return true;
    }
}
