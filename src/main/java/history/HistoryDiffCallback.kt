/*
 * Decides, for paging diffs, when two history entries are the same row and when that row needs
 * rebinding.
 */
package history

import androidx.recyclerview.widget.DiffUtil
import app.api.model.HistoryEntry

object HistoryDiffCallback : DiffUtil.ItemCallback<HistoryEntry>() {

    /**
     * A row is identified by media id plus season and episode numbers, so different episodes of
     * one media are separate rows.
     */
    override fun areItemsTheSame(oldItem: HistoryEntry, newItem: HistoryEntry): Boolean {
        return oldItem.media.id == newItem.media.id &&
                oldItem.media.snumber == newItem.media.snumber &&
                oldItem.media.number == newItem.media.number
    }

    /**
     * Beyond identity, only a change in lastSeen causes a row to be rebound.
     */
    override fun areContentsTheSame(oldItem: HistoryEntry, newItem: HistoryEntry): Boolean {
        return areItemsTheSame(oldItem, newItem) &&
                oldItem.lastSeen == newItem.lastSeen
    }
}
