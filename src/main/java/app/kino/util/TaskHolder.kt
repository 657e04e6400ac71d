package app.kino.util

import android.app.ProgressDialog
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache
import android.view.View
import androidx.fragment.app.FragmentActivity
import bitmap.BitmapEncoder
import bitmap.BitmapResource
import cache.AppCache
import app.callbacks.BooleanCallback
import callbacks.UpdateCallback
import collections.JoinUtils
import collections.Utils
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException
import descriptors.ModuleDescriptor
import descriptors.TypeMapper
import io.reactivex.disposables.Disposable
import encoding.CaptionView
import encoding.EncodeStrategy
import engine.DataRef
import engine.LoadState
import extractors.Extractor
import extractors.ExtractorInput
import fetching.LoadAttempt
import finders.ClassFinder
import function.Function1
import hls.PlaylistParserFactory
import hls.VariantPlaylist
import app.kino.info.StateHolder
import app.listeners.ViewActionClickListener
import log.LogHolder
import app.ui.CallbackHandler
import lookup.LookupLocation
import app.misc.TaggedWrapper
import names.ClassId
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import io.reactivex.Observer
import outputs.ExtractorOutput
import parsing.Parser
import platform.PlatformInfo
import pool.Options
import reflection.ClassIds
import registry.Binding
import resolution.ClassDescriptor
import app.model.Resolver
import signatures.Collector
import signatures.MethodInfo
import signatures.TypeInfo
import tables.CscTable
import tables.Defaults
import tables.Fallback
import tables.StringTable
import tuples.TypedName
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
import wrappers.CacheLookupResult
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.Serializable

/**
 * One object serves many callbacks. type selects the behaviour, and first and second hold state
 * whose meaning depends on type.
 */
class TaskHolder(
    val type: Int,
    var first: Any?,
    var second: Any?,
    force: Boolean
) : com.bumptech.glide.load.data.d_2,
    Observer<Any?>,
    CaptionView,
    DialogCallback,
    Callback<Any?>,
    PlaylistParserFactory,
    Resolver {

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

    // secondary constructor 4
    constructor(defaultStrings: StringTable, defaultCsc: CscTable) : this(10, defaultStrings, defaultCsc, false) {
        val getDefaults: Defaults = Defaults.INSTANCE
        val getFallback: Fallback = Fallback.INSTANCE
    }

    // secondary constructor 5
    constructor(filteredUrl: TaggedWrapper, className: String) : this(
        16,
        className,
        filteredUrl,
        false
    )

    // secondary constructor 6 — delegates to primary
    constructor(type: Int) : this(type, null as Any?, null as Any?, false) {
        // Type 5 pairs a byte buffer with a DataOutputStream writing into it. Type 18 sets up the
        // alias order and alias map used by listFor and findAssignable.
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

    override fun onNext(obj: Any?) {
        when (type) {
            4 -> {
                val listPair = obj as ListPair
                val combined = ArrayList<Any?>()
                val secondList = listPair.first.items ?: ArrayList<Any?>()
                val firstList = listPair.second.items ?: ArrayList<Any?>()
                // Items of listPair.second come before those of listPair.first, and a null item
                // list counts as empty.
                combined.addAll(firstList)
                combined.addAll(secondList)
                val state = first as PagedResponse
                state.items = combined
                val adapter = second as androidx.media3.exoplayer.trackselection.d_2
                adapter.a(state.items)
            }
            else -> {
                val response = obj as CommentsResponse?
                val currentTime = System.currentTimeMillis()
                CallbackHandler.logVerbose(arrayOf())
                // Anything other than a status of 200 with a comment list leaves the cache and the
                // screen untouched.
                if (response != null && response.status != null && response.status == 200 && response.comments != null) {
                    // Only comments that are not deleted are shown
                    val filtered = ArrayList<Comment>()
                    for (comment in response.comments) {
                        if (!comment.isDeleted) {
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
                    // Cached under the media id, so later reads see only non-deleted comments.
                    cpLruCache.put(videoId, filtered)
                    val infoActivity = stateHolder.tertiary as InfoActivity
                    val dataController = infoActivity.dataController
                    val detailViewHolder = dataController.views
                    // The reviews block is hidden when no comments remain after filtering.
                    detailViewHolder.container.visibility =
                        if (filtered.isEmpty()) View.GONE else View.VISIBLE
                    dataController.refresher.refreshLayout()
                    val countText = detailViewHolder.countText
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
     * Both parser factories wrap the base parser the same way and should stay in step.
     */
    override fun wrapPlaylistParser(variantData: VariantPlaylist): Parser {
        val cachedParser = first as PlaylistParserFactory
        val baseParser = cachedParser.wrapPlaylistParser(variantData)
        return CacheLookupResult(baseParser, second as List<*>, 5)
    }

    override fun createPlaylistParser(): Parser {
        val cachedParser = first as PlaylistParserFactory
        val baseParser = cachedParser.createPlaylistParser()
        return CacheLookupResult(baseParser, second as List<*>, 5)
    }

    override fun d(exception: Exception) {
        val loadAttempt = first as LoadAttempt
        val loadState = second as LoadState
        val activeAttempt = loadState.active
        // Ignore results of a load that is no longer the current one
        if (activeAttempt == null || activeAttempt !== loadAttempt) {
            return
        }
        val state = second as LoadState
        val attempt = first as LoadAttempt
        val delegate = state.delegate
        val key = state.cacheKey
        // The fetcher value is read again on each failure rather than cached here.
        val residentBoost = attempt.fetcher.c()
        delegate.fail(key, exception, attempt.fetcher, residentBoost)
    }

    // Registers the signature under "<class>.<name>(<params>)<ret>"
    fun recordMethod(desc: String, collector: Function1<Collector, Unit>) {
        val taggedWrapper = second as TaggedWrapper
        val innerMap = taggedWrapper.delegate as LinkedHashMap<String, MethodInfo>
        val c = Collector(this, desc)
        collector.invoke(c)
        val params = c.params as ArrayList<TypedName>
        val paramTypes = ArrayList<Any?>(Utils.copy(params))
        for (entry in params) {
            paramTypes.add(entry.name as String?)
        }
        val retType = c.ret.name as String
        val owner = c.owner
        val paramSuffix = JoinUtils.join(
            paramTypes,
            "",
            null as CharSequence?,
            null as CharSequence?,
            TypeMapper.TRANSFORM,
            30
        )
        val sb = StringBuilder()
        sb.append(owner)
        sb.append('(')
        sb.append(paramSuffix)
        sb.append(')')
        // Return types longer than one character are treated as class names and wrapped, e.g.
        // "java/lang/String" becomes "Ljava/lang/String;", while a one-character descriptor such
        // as "V" is appended unchanged.
        val compared = retType.length > 1
        val retDescriptor = if (compared) "L${retType};" else retType
        sb.append(retDescriptor)
        val fullDesc = sb.toString()
        // Example key: "Foo.bar(I)V" when first is "Foo" and the collected owner is "bar".
        val methodKey = "${first}.$fullDesc"
        val returnInfo = c.ret.type as TypeInfo
        val paramInfos = ArrayList<TypeInfo>(Utils.copy(params))
        for (entry in params) {
            paramInfos.add(entry.type as TypeInfo)
        }
        val mi = MethodInfo(returnInfo, paramInfos)
        // A second registration with the same key replaces the earlier MethodInfo.
        innerMap.put(methodKey, mi)
    }

    override fun resolve(classId: ClassId): ClassDescriptor? {
        val moduleDescriptor = second as ModuleDescriptor
        moduleDescriptor.getContainer().packageRef
        // Returns null when the finder has no class for this id.
        val found = com.bumptech.glide.d_2.k(first as ClassFinder, classId, LookupLocation.FROM_BACKEND) ?: return null
        ClassIds.toClassId(found.source).equals(classId)
        return moduleDescriptor.resolveDescriptor(found)
    }

    override fun g(data: Any?) {
        val loadAttempt = first as LoadAttempt
        val state = second as LoadState
        val active = state.active
        // Same identity check as in d: results of an attempt that is no longer the active one are
        // dropped.
        if (active == null || active !== loadAttempt) {
            return
        }
        val state2 = second as LoadState
        val attempt = first as LoadAttempt
        val policy = state2.config.policy
        // Non-null data the policy accepts for this fetcher is parked as pending; everything else,
        // including null data, is delivered at once.
        if (data != null && policy.accepts(attempt.fetcher.c())) {
            state2.pending = data
            state2.delegate.notifyState(2)
            return
        }
        val delegate = state2.delegate
        val key = attempt.key
        val residentBoost2 = attempt.fetcher.c()
        val cacheKey = state2.cacheKey
        delegate.deliver(key, data, attempt.fetcher, residentBoost2, cacheKey)
    }

    /**
     * Aliases keep their first-use order in first and are never duplicated. The returned list is
     * the one stored in the map, so callers add to it directly.
     */
    @Synchronized
    fun listFor(alias: String): List<Any> {
        val keys = first as ArrayList<String>
        if (!keys.contains(alias)) {
            keys.add(alias)
        }
        val map = second as HashMap<String, List<Any>>
        val existing = map.get(alias)
        if (existing == null) {
            val newList = ArrayList<Any>()
            map.put(alias, newList)
            return newList
        }
        return existing
    }

    /**
     * Results follow alias order, then binding order within an alias, with each resource class
     * listed once. A binding matches when its data class accepts from and its resource class is a
     * subtype of to.
     */
    @Synchronized
    fun findAssignable(from: Class<*>, to: Class<*>): ArrayList<Class<*>> {
        val result = ArrayList<Class<*>>()
        val aliases = first as ArrayList<String>
        for (alias in aliases) {
            // Lists filled through listFor must hold only Binding objects for this cast to hold.
            val bindingMap = second as HashMap<String, List<Binding>>
            val bindings = bindingMap.get(alias) ?: continue
            for (binding in bindings) {
                val fromMatch = binding.dataClass.isAssignableFrom(from)
                if (fromMatch) {
                    val toMatch = to.isAssignableFrom(binding.resourceClass)
                    if (toMatch && !result.contains(binding.resourceClass)) {
                        result.add(binding.resourceClass)
                    }
                }
            }
        }
        return result
    }

    override fun onCancelled() {
        val callback = first as UpdateCallback
        callback.refresh("", true)
    }

    /**
     * first holds the Options, which may be null, and second holds the encoder.
     */
    override fun encodeBitmap(obj: Any?, file: File, encodeStrategy: EncodeStrategy): Boolean {
        val ref = obj as DataRef
        val drawable = ref.get() as BitmapDrawable
        val bitmap = drawable.bitmap
        val bitmapResource = BitmapResource(bitmap, first as Options?)
        val encoder = second as BitmapEncoder
        return encoder.encode(bitmapResource, file, encodeStrategy)
    }

    /**
     * Always 2, whatever options are passed.
     */
    override fun getEncodeStrategy(options: EncodeStrategy): Int {
        return 2
    }

    override fun onError(th: Throwable) {
        when (type) {
            4 -> {
                LogHolder.dump()
            }
            else -> {}
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    fun sniffStream(input: ExtractorInput, output: ExtractorOutput): Extractor {
        // The chosen extractor is kept in second, so later calls return it without sniffing again.
        val existing = second as Extractor?
        if (existing != null) {
            return existing
        }
        val candidates = first as Array<Extractor>
        // With one candidate there is nothing to choose between, so it is initialized without
        // sniffing.
        if (candidates.size == 1) {
            val single = candidates[0]
            second = single
            single.initialize(output)
            return second as Extractor
        }
        // The first extractor that recognizes the stream is kept; the input is rewound after each probe
        for (candidate in candidates) {
            try {
                val matched = candidate.sniff(input)
                if (matched) {
                    second = candidate
                    break
                }
            } catch (ignored: EOFException) {
            } finally {
                // The position is rewound after every probe, including after a match or an
                // EOFException, so the chosen extractor starts reading from byte 0.
                input.position = 0
            }
        }
        // Lists every candidate, e.g. "None of the available extractors (A, B) could read the
        // stream."
        if (second == null) {
            val header = StringBuilder()
            header.append("None of the available extractors (")
            val level = PlatformInfo.LEVEL
            val names = StringBuilder()
            var index = 0
            while (index < candidates.size) {
                names.append(candidates[index].javaClass.simpleName)
                if (index < candidates.size - 1) {
                    names.append(", ")
                }
                index++
            }
            header.append(names.toString())
            header.append(") could read the stream.")
            throw UnrecognizedInputFormatException(header.toString())
        }
        val selected = second as Extractor
        selected.initialize(output)
        return second as Extractor
    }

    override fun onFailure(call: Call<Any?>, t: Throwable) {
        CallbackHandler.logError(arrayOf<Any>(t.toString()))
    }

    fun getMap(): Map<*, *> {
        return second as HashMap<*, *>
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        val mediaItem = first as Video
        mediaItem.number
        response.body().toString()
        CallbackHandler.logVerbose(arrayOf())
        val callback = second as BooleanCallback
        // Reports true for any response that reaches this callback.
        callback.onResult(true)
    }

    override fun onConfirmed() {
        val activity = second as FragmentActivity
        // A dialog cannot be shown on a finishing or destroyed activity, so the update is skipped.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val progressDialog = ProgressDialog(activity)
        progressDialog.setTitle("Обновление")
        progressDialog.setMessage("Скачивание новой версии...")
        // 1 is ProgressDialog.STYLE_HORIZONTAL. The dialog cannot be cancelled by the user, and
        // this method never dismisses it.
        progressDialog.setProgressStyle(1)
        progressDialog.setIndeterminate(true)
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
