/*
 * Shows each actor name as a focusable TextView built in code rather than inflated, with padding
 * and text size scaled for the display. Each bound row gets its own ViewActionClickListener
 * carrying this adapter and the row's name.
 */
package app.kino.ui;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.ViewActionClickListener;
import watch.kino.activity.InfoActivity;

/**
 * Actors of the Info screen. A click searches for the actor (ViewActionClickListener kind 4).
 */
public final class CastAdapter extends RecyclerView.Adapter<CastAdapter.ActorRow> {

    public final List<String> actors;
    public final InfoActivity holder;

    public CastAdapter(List<String> actors, InfoActivity holder) {
        this.actors = actors;
        this.holder = holder;
    }

    @Override
    public int getItemCount() {
        return actors.size();
    }

    @NonNull
    @Override
    public ActorRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Horizontal padding is 8 dp and vertical padding half of that: at density 2.0 that gives
        // 16 px and 8 px.
        int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setFocusable(true);
        return new ActorRow(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActorRow row, int position) {
        String actor = actors.get(position);
        ((TextView) row.itemView).setText(actor);
        // A new listener on every bind keeps a recycled row pointing at the actor it now shows.
        row.itemView.setOnClickListener(new ViewActionClickListener(this, actor, 4));
    }

    /** One actor. */
    public static final class ActorRow extends RecyclerView.ViewHolder {
        public ActorRow(TextView view) {
            super(view);
        }
    }
}
