/*
 * A function object attached as a row's long-click action; it removes duplicate requests per media
 * id through the activity's pendingItems set.
 */
package history

import androidx.lifecycle.lifecycleScope
import app.api.model.HistoryEntry
import kotlinx.coroutines.launch
import watch.kino.history.HistoryActivity

/**
 * Long click on a history row: clears the row's media from the history once; a second long click
 * while the first is pending does nothing.
 */
class HistoryActionHandler2(private val activity: HistoryActivity) : (HistoryEntry?) -> Unit {

    override fun invoke(entry: HistoryEntry?) {
        // Placeholder rows and entries without media or an id end here with no effect.
        val mediaId = entry?.media?.id ?: return
        // add returns false when the id is already in the set, so only the first long click
        // launches work; the coroutine is tied to the activity's lifecycle.
        if (activity.pendingItems.add(mediaId)) {
            activity.lifecycleScope.launch { markWatched(activity, mediaId) }
        }
    }
}
