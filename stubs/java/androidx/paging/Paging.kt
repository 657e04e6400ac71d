// Stands in for androidx.paging 3 (paging-common/paging-runtime, not served): Pager, PagingConfig,
// PagingSource, PagingData, cachedIn, PagingDataAdapter and the load states, with the members the
// app calls. Pages are appended as the adapter reads items near the end of what is loaded.
package androidx.paging

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn

/**
 * Nothing here checks the arguments, and maxSize is never applied. Real PagingConfig throws in
 * some cases, for example when placeholders are off and prefetchDistance is 0, and real paging
 * drops pages beyond maxSize.
 */
class PagingConfig @JvmOverloads constructor(
    @JvmField val pageSize: Int,
    @JvmField val prefetchDistance: Int = pageSize,
    @JvmField val enablePlaceholders: Boolean = true,
    @JvmField val initialLoadSize: Int = pageSize * 3,
    @JvmField val maxSize: Int = Int.MAX_VALUE
)

abstract class PagingSource<Key : Any, Value : Any> {
    sealed class LoadParams<Key : Any>(val key: Key?, val loadSize: Int) {
        class Refresh<Key : Any>(key: Key?, loadSize: Int) : LoadParams<Key>(key, loadSize)
        class Append<Key : Any>(key: Key, loadSize: Int) : LoadParams<Key>(key, loadSize)
    }

    sealed class LoadResult<Key : Any, Value : Any> {
        data class Page<Key : Any, Value : Any>(
            val data: List<Value>,
            val prevKey: Key?,
            val nextKey: Key?
        ) : LoadResult<Key, Value>()

        data class Error<Key : Any, Value : Any>(val throwable: Throwable) : LoadResult<Key, Value>()
    }

    abstract suspend fun load(params: LoadParams<Key>): LoadResult<Key, Value>
}

sealed class LoadState(val endOfPaginationReached: Boolean) {
    class NotLoading(endOfPaginationReached: Boolean) : LoadState(endOfPaginationReached)
    object Loading : LoadState(false)
    class Error(val error: Throwable) : LoadState(false)
}

class CombinedLoadStates(val refresh: LoadState, val prepend: LoadState, val append: LoadState)

/**
 * Loads the pages of one PagingSource in order and keeps what was loaded, so the same PagingData
 * shown again (cachedIn) does not load it twice.
 */
internal class PageFetcher<Key : Any, Value : Any>(
    val config: PagingConfig,
    val initialKey: Key?,
    val source: PagingSource<Key, Value>
) {
    val items = ArrayList<Value>()
    var nextKey: Key? = null
    var started = false
    var refresh: LoadState = LoadState.NotLoading(false)
    var append: LoadState = LoadState.NotLoading(false)

    val states: CombinedLoadStates
        get() = CombinedLoadStates(refresh, LoadState.NotLoading(true), append)

    val endReached: Boolean
        get() = started && nextKey == null && refresh !is LoadState.Error

    /** Loads the first page, or the next one; returns false when nothing was loaded. */
    suspend fun loadNext(onState: () -> Unit): Boolean {
        val first = !started || refresh is LoadState.Error
        if (!first && nextKey == null) return false
        val params: PagingSource.LoadParams<Key> = if (first) {
            refresh = LoadState.Loading
            PagingSource.LoadParams.Refresh(initialKey, config.initialLoadSize)
        } else {
            append = LoadState.Loading
            PagingSource.LoadParams.Append(nextKey!!, config.pageSize)
        }
        onState()
        val result = try {
            source.load(params)
        } catch (e: CancellationException) {
            if (first) refresh = LoadState.NotLoading(false) else append = LoadState.NotLoading(false)
            throw e
        }
        return when (result) {
            is PagingSource.LoadResult.Page -> {
                started = true
                items.addAll(result.data)
                nextKey = result.nextKey
                if (first) refresh = LoadState.NotLoading(false)
                append = LoadState.NotLoading(nextKey == null)
                onState()
                result.data.isNotEmpty()
            }
            is PagingSource.LoadResult.Error -> {
                if (first) refresh = LoadState.Error(result.throwable) else append = LoadState.Error(result.throwable)
                onState()
                false
            }
        }
    }
}

class PagingData<T : Any> internal constructor(internal val fetcher: PageFetcher<*, T>?) {
    companion object {
        @JvmStatic
        fun <T : Any> empty(): PagingData<T> = PagingData(null)
    }
}

class Pager<Key : Any, Value : Any> @JvmOverloads constructor(
    config: PagingConfig,
    initialKey: Key? = null,
    pagingSourceFactory: () -> PagingSource<Key, Value>
) {
    val flow: Flow<PagingData<Value>> = flow {
        // Emits one PagingData and then ends, whereas a real Pager emits a new one from a fresh
        // source each time the source is invalidated.
        emit(PagingData(PageFetcher(config, initialKey, pagingSourceFactory())))
    }
}

/** Shares the latest PagingData with every collector while scope lives. */
fun <T : Any> Flow<PagingData<T>>.cachedIn(scope: CoroutineScope): Flow<PagingData<T>> =
    shareIn(scope, SharingStarted.Lazily, 1)

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    @Suppress("unused") private val diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {
    private var fetcher: PageFetcher<*, T>? = null
    private val requests = Channel<Unit>(Channel.CONFLATED)
    private val listeners = ArrayList<(CombinedLoadStates) -> Unit>()

    override fun getItemCount(): Int = fetcher?.items?.size ?: 0

    /** The item at position; reading near the end of the loaded items asks for the next page. */
    fun getItem(position: Int): T? {
        val current = fetcher ?: return null
        if (position >= current.items.size - current.config.prefetchDistance && !current.endReached) {
            requests.trySend(Unit)
        }
        return current.items.getOrNull(position)
    }

    fun snapshot(): List<T?> = ArrayList<T?>(fetcher?.items ?: emptyList())

    fun addLoadStateListener(listener: (CombinedLoadStates) -> Unit) {
        listeners.add(listener)
        fetcher?.let { listener(it.states) }
    }

    private fun dispatchStates() {
        val current = fetcher ?: return
        val states = current.states
        for (listener in ArrayList(listeners)) listener(states)
    }

    /** Shows data and loads its pages on request; returns only when cancelled. */
    suspend fun submitData(pagingData: PagingData<T>) {
        val current = pagingData.fetcher
        fetcher = current
        // The diff callback goes unused and the whole list is redrawn, whereas a real
        // PagingDataAdapter diffs old and new items with it.
        notifyDataSetChanged()
        dispatchStates()
        if (current == null) return
        if (!current.started) requests.trySend(Unit)
        for (request in requests) {
            if (fetcher !== current) return
            val before = current.items.size
            val loaded = current.loadNext { dispatchStates() }
            if (loaded) notifyItemRangeInserted(before, current.items.size - before)
        }
    }
}
