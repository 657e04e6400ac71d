/*
 * Removes a media from history through the view model. On SUCCESS it marks the media watched in
 * the adapter and rebinds its loaded rows. On ERROR it shows the message as a toast.
 */
package history

import android.widget.Toast
import resource.ResultStatus
import watch.kino.history.HistoryActivity

suspend fun markWatched(activity: HistoryActivity, mediaId: Int) {
    try {
        val result = activity.viewModel.removeFromHistory(mediaId)
        when (result.status) {
            ResultStatus.SUCCESS -> {
                val adapter = activity.historyListAdapter
                // Only refresh the rows of this media the first time it is marked
                if (adapter.watchedIds.add(mediaId)) {
                    // The snapshot holds only loaded items; placeholders are null and never match.
                    val snapshot = adapter.snapshot()
                    for (position in 0 until snapshot.size) {
                        if (snapshot[position]?.media?.id == mediaId) {
                            adapter.notifyItemChanged(position)
                        }
                    }
                }
            }
            ResultStatus.ERROR -> {
                Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
            }
            ResultStatus.LOADING -> Unit
        }
    } finally {
        activity.pendingItems.remove(mediaId)
    }
}
