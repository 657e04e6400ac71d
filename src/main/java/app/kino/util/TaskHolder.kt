/*
 * Acts as a single listener for several kinds of async result: RxJava Observer events, Retrofit
 * responses and a dialog confirmation, with type choosing what onNext and onError do. The fields
 * first and second carry whatever each role needs, and every handler casts them to the type it
 * expects, so a holder built with the wrong pair throws ClassCastException when its callback
 * fires. Paged lists are merged and handed to a list adapter, while comment lists are filtered,
 * cached and shown in InfoActivity. Update confirmation opens a progress dialog and starts the
 * version fetch, and a static helper writes a 4-byte big-endian value to a stream.
 */
package app.kino.util

import android.app.ProgressDialog
import android.util.LruCache
import android.view.View
import androidx.fragment.app.FragmentActivity
import cache.AppCache
import app.callbacks.BooleanCallback
import callbacks.UpdateCallback
import io.reactivex.disposables.Disposable
import app.kino.info.StateHolder
import app.listeners.ViewActionClickListener
import app.ui.CallbackHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import io.reactivex.Observer
import app.util.AppUtils
import app.util.DialogCallback
import watch.kino.R
import watch.kino.activity.InfoActivity
import watch.kino.model.Comment
import watch.kino.model.CommentsResponse
import watch.kino.model.ListPair
import watch.kino.model.MediaItem3
import watch.kino.model.PagedResponse
import watch.kino.model.Video
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.Serializable

/**
 * One object serves many callbacks. type selects the behaviour, and first and second hold state
 * whose meaning depends on type. The library-only roles of the merged original are in
 * TaskHolderLibrary.
 */
class TaskHolder(
    val type: Int,
    var first: Any?,
    var second: Any?,
    force: Boolean
) : Observer<Any?>,
    DialogCallback,
    Callback<Any?> {

    // secondary constructor 1 — delegates to primary
    constructor(first: Serializable, type: Int) : this(type, first, null as Any?, false)

    // secondary constructor 2
    constructor(first: Any?, second: Any?, type: Int) : this(type, second, first, false)

    // secondary constructor 3
    constructor(informationManager: StateHolder, videoId: Long, mediaItem: MediaItem3) : this(
        7,
        mediaItem,
        informationManager,
        false
    )

    // secondary constructor 6 — delegates to primary
    constructor(type: Int) : this(type, null as Any?, null as Any?, false) {
        // Types 5 and 18 get ready-made containers: for 5, second wraps the byte buffer in first,
        // so anything written through second, for example by writeIntBigEndian, ends up in first.
        when (type) {
            5 -> {
                val stream = ByteArrayOutputStream(512)
                first = stream
                second = DataOutputStream(stream)
            }
            18 -> {
                first = ArrayList<String>()
                second = HashMap<String, List<Any>>()
            }
        }
    }

    private fun reset() {}

    private fun prepare() {}

    private fun onFailure(th: Throwable) {}

    private fun onSuccessInternal(disposable: Disposable) {}

    private fun onCancelInternal(disposable: Disposable) {}

    /**
     * Type 4 expects a ListPair, with first holding a PagedResponse and second a ListAdapter;
     * every other type is treated as a comment result, with first holding a MediaItem3 and second
     * a StateHolder.
     */
    override fun onNext(obj: Any) {
        when (type) {
            4 -> {
                val listPair = obj as ListPair
                val combined = ArrayList<Any?>()
                // A null items list counts as empty, so one side can be missing without failing
                // the merge.
                val secondList = listPair.first.items ?: ArrayList<Any?>()
                val firstList = listPair.second.items ?: ArrayList<Any?>()
                // Items from listPair.second come first: with 2 items there and 3 in
                // listPair.first, the adapter gets 5 items, the 2 from second leading.
                combined.addAll(firstList)
                combined.addAll(secondList)
                val state = first as PagedResponse
                @Suppress("UNCHECKED_CAST")
                state.items = combined as List<MediaItem3>
                val adapter = second as androidx.recyclerview.widget.ListAdapter<MediaItem3, *>
                adapter.submitList(state.items)
            }
            else -> {
                val response = obj as CommentsResponse?
                val currentTime = System.currentTimeMillis()
                CallbackHandler.logVerbose(*arrayOf<Any>())
                // Nothing happens unless the status is exactly 200 and a comment list is present;
                // a null response is ignored too.
                if (response != null && response.status != null && response.status == 200 && response.comments != null) {
                    // Only comments that are not deleted are shown
                    val filtered = ArrayList<Comment>()
                    for (comment in response.comments) {
                        // A comment whose deleted flag is null is kept, because only an explicit
                        // true drops it.
                        if (comment.deleted != true) {
                            filtered.add(comment)
                        }
                    }
                    CallbackHandler.logVerbose(
                        arrayOf<Any>(
                            response.comments.size,
                            filtered.size
                        )
                    )
                    val stateHolder = second as StateHolder
                    val activity = stateHolder.primary as InfoActivity
                    activity.applicationContext
                    val cpLruCache = AppCache.instance().cache as LruCache<Any?, Any?>
                    val mediaItem = first as MediaItem3
                    val videoId = mediaItem.id
                    // The filtered list is stored in the shared LruCache under the item's id,
                    // replacing any earlier entry for that id.
                    cpLruCache.put(videoId, filtered)
                    val infoActivity = stateHolder.tertiary as InfoActivity
                    val dataController = infoActivity.dataController
                    val detailViewHolder = dataController.views
                    // The comments block is hidden when no comments remain after filtering.
                    detailViewHolder.container.visibility =
                        if (filtered.isEmpty()) View.GONE else View.VISIBLE
                    dataController.refresher.refreshLayout()
                    val countText = detailViewHolder.countText
                    // The button text is built from the filtered count, so deleted comments are
                    // never counted.
                    val text = dataController.context.getString(
                        R.string.content_desc_screen_info_button_reviews,
                        filtered.size
                    )
                    countText.text = text
                    detailViewHolder.countText.setOnClickListener(
                        ViewActionClickListener(dataController, mediaItem, 12)
                    )
                }
            }
        }
    }

    override fun onSubscribe(disposable: Disposable) {
        when (type) {
            else -> {}
        }
    }

    override fun onComplete() {
        when (type) {
            else -> {}
        }
    }

    /**
     * Always calls refresh on first, so first has to be an UpdateCallback whatever type was
     * chosen.
     */
    override fun onCancelled() {
        val callback = first as UpdateCallback
        callback.refresh("", true)
    }

    override fun onError(th: Throwable) {
        // Only type 4 logs errors; for any other type an error is dropped without a trace.
        when (type) {
            4 -> {
                CallbackHandler.logError(th.toString())
            }
            else -> {}
        }
    }

    override fun onFailure(call: Call<Any?>, t: Throwable) {
        CallbackHandler.logError(arrayOf<Any>(t.toString()))
    }

    /**
     * Reports true to the BooleanCallback in second whatever the HTTP status; a null body only
     * becomes the text "null" and does not throw.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        val mediaItem = first as Video
        mediaItem.number
        response.body().toString()
        CallbackHandler.logVerbose(*arrayOf<Any>())
        val callback = second as BooleanCallback
        callback.onResult(true)
    }

    override fun onConfirmed() {
        val activity = second as FragmentActivity
        // A finishing or destroyed activity can no longer show a dialog, so the update is skipped.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val progressDialog = ProgressDialog(activity)
        progressDialog.setTitle("Обновление")
        progressDialog.setMessage("Скачивание новой версии...")
        // Style 1 is the horizontal bar; it is set to indeterminate because no size is known when
        // the download starts.
        progressDialog.setProgressStyle(1)
        progressDialog.setIndeterminate(true)
        // The dialog cannot be cancelled by the user, so closing it is left to the fetch that
        // receives it.
        progressDialog.setCancelable(false)
        progressDialog.show()
        AppUtils.fetchVersionInfo(
            activity,
            first as UpdateCallback,
            progressDialog
        )
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun writeIntBigEndian(out: DataOutputStream, `val`: Long) {
            out.writeByte(((`val` ushr 24) and 0xFF).toInt())
            out.writeByte(((`val` ushr 16) and 0xFF).toInt())
            out.writeByte(((`val` ushr 8) and 0xFF).toInt())
            out.writeByte((`val` and 0xFF).toInt())
        }
    }
}
