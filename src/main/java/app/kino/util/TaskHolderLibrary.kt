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
 * The library-only roles of the merged TaskHolder, moved here unchanged so that the app's roles
 * compile: Glide's SourceGenerator callbacks (d, g), BitmapDrawableEncoder and
 * ResourceDecoderRegistry (listFor, findAssignable), ExoPlayer's FilteringHlsPlaylistParserFactory
 * and ProgressiveMediaPeriod.ExtractorHolder (sniffStream), kotlin-reflect's signature builder and
 * class resolution, and unidentified library defaults (type 10). They use obfuscated library
 * internals that no served library provides, and no app code reaches them, so this file is left
 * out of the build (see README).
 */
class TaskHolderLibrary(val type: Int, var first: Any?, var second: Any?) : com.bumptech.glide.load.data.d_2,
    CaptionView, PlaylistParserFactory, Resolver {

    // secondary constructor 4
    constructor(defaultStrings: StringTable, defaultCsc: CscTable) : this(10, defaultStrings, defaultCsc) {
        val getDefaults: Defaults = Defaults.INSTANCE
        val getFallback: Fallback = Fallback.INSTANCE
    }

    // secondary constructor 5
    constructor(filteredUrl: TaggedWrapper, className: String) : this(
        16,
        className,
        filteredUrl
    )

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

    fun getMap(): Map<*, *> {
        return second as HashMap<*, *>
    }
}
