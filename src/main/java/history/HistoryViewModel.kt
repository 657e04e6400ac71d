/*
 * Supplies the paged history stream and the call that removes a media from history. The pager
 * loads 40 items first and then 20 per page, uses placeholders and keeps at most 500 items.
 * Because the flow is cached in viewModelScope, later collectors share the loaded pages.
 */
package history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.Flow
import retrofit2.HttpException
import app.api.model.HistoryEntry
import resource.ActionResult
import resource.ResultStatus
import watch.kino.api.ApiInterface
import java.util.concurrent.CancellationException

class HistoryViewModel(
    val apiInterface: ApiInterface
) : ViewModel() {

    val pagingFlow: Flow<PagingData<HistoryEntry>> = Pager(
        config = PagingConfig(
            pageSize = 20,
            prefetchDistance = 30,
            enablePlaceholders = true,
            initialLoadSize = 40,
            maxSize = 500
        ),
        pagingSourceFactory = HistoryPagingSourceFactory(this, 2)
    ).flow.cachedIn(viewModelScope)

    suspend fun removeFromHistory(mediaId: Int): ActionResult<Unit> {
        return try {
            // A non-positive id makes require throw IllegalArgumentException. That is caught below
            // and returned as an ERROR result carrying its message.
            require(mediaId > 0) {
                "Invalid history media ID"
            }

            val response = apiInterface.clearMediaHistory(mediaId)

            // A non-2xx response becomes an HttpException, which is also reported as ERROR.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            ActionResult(ResultStatus.SUCCESS, Unit, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ActionResult(
                ResultStatus.ERROR,
                null,
                e.message ?: "Error Occurred!"
            )
        }
    }
}
