/*
 * A Paging 3 source for the watch history. The factory builds a fresh HistoryPagingSource each
 * time the pager asks, and load turns one API page into a page result with neighbour keys.
 */
package history

import androidx.paging.PagingSource
import app.api.model.HistoryEntry
import retrofit2.HttpException
import java.io.IOException

/**
 * Makes the paging source of the watch history (kind 2): pages of GET v1/history, numbered from 1.
 */
class HistoryPagingSourceFactory(
    val viewModel: HistoryViewModel,
    val kind: Int
) : () -> PagingSource<Int, HistoryEntry> {

    /**
     * A new instance per call is needed because Paging invalidates a used source and then asks for
     * another.
     */
    override fun invoke(): PagingSource<Int, HistoryEntry> = HistoryPagingSource(viewModel)
}

class HistoryPagingSource(val viewModel: HistoryViewModel) : PagingSource<Int, HistoryEntry>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, HistoryEntry> {
        // The first load has no key, so it starts at page 1.
        val page = params.key ?: 1
        return try {
            val response = viewModel.apiInterface.getListData(page)
            if (!response.isSuccessful) {
                // A non-2xx reply becomes an HttpException, so the catch below reports it as a
                // load error.
                throw HttpException(response)
            }
            val body = response.body()
            val entries = body?.history ?: emptyList()
            // The server's page count ends the list; without it an empty page does.
            val total = body?.pagination?.total
            // Example: with total 3, page 3 gives no next key; with total unknown, a page 2
            // holding entries gives next key 3.
            val nextKey = if (entries.isEmpty() || (total != null && page >= total)) null else page + 1
            // The previous key is page - 1 only above page 1, so page 1 never loads backward.
            LoadResult.Page(entries, if (page > 1) page - 1 else null, nextKey)
        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }
}
