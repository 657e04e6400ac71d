package history

import androidx.recyclerview.widget.DiffUtil
import app.api.model.HistoryEntry

object HistoryDiffCallback : DiffUtil.ItemCallback<HistoryEntry>() {

    /**
     * Rows are identified by media id, season and episode together, so each episode of one media
     * is its own row.
     */
    override fun areItemsTheSame(oldItem: HistoryEntry, newItem: HistoryEntry): Boolean {
        return oldItem.media2.id == newItem.media2.id &&
                oldItem.media2.season == newItem.media2.season &&
                oldItem.media2.episode == newItem.media2.episode
    }

    /**
     * Beyond identity, only a change in lastSeen2 causes a row to be rebound.
     */
    override fun areContentsTheSame(oldItem: HistoryEntry, newItem: HistoryEntry): Boolean {
        return areItemsTheSame(oldItem, newItem) &&
                oldItem.lastSeen2 == newItem.lastSeen2
    }
}
