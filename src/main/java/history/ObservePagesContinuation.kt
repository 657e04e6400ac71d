/*
 * Collects the activity's paging stream; collectLatest cancels an older submission when new
 * PagingData arrives.
 */
package history

import kotlinx.coroutines.flow.collectLatest
import watch.kino.history.HistoryActivity

suspend fun observePages(activity: HistoryActivity) {
    activity.viewModel.pagingFlow.collectLatest { pagingData ->
        submitPages(activity, pagingData)
    }
}
