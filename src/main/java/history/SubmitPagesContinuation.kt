/*
 * Hands one PagingData to the history adapter; submitData suspends until that data is replaced.
 */
package history

import androidx.paging.PagingData
import app.api.model.HistoryEntry
import watch.kino.history.HistoryActivity

suspend fun submitPages(activity: HistoryActivity, data: PagingData<HistoryEntry>) {
    activity.historyListAdapter.submitData(data)
}
