/*
 * Combines several unrelated roles in one class: the `kind` field records which constructor built
 * the holder, and the four untyped slots `primary` to `quaternary` mean something different for
 * each kind. Every method casts the slots to the types its role expects, so a method called on a
 * holder of the wrong kind fails with a ClassCastException or NullPointerException. The roles are
 * chained name scopes with parent links (kind 11, created in sets by kind 10), annotation and
 * array argument visitors that gather values into lists and publish them in `visitEnd` (kinds 18
 * to 20), and a playback clock that prefers a renderer clock over a standalone one (kind 6). The
 * others are a class-data finder keyed by class id (kind 4), a service builder (kind 1) that needs
 * `baseUrl` before `build`, a scheduler provider, and permission checks cached in slots.
 * `getInstance` lazily creates one shared kind-0 holder.
 */
package app.kino.info

import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.Download
import androidx.preference.PreferenceManager
import androidx.viewbinding.ViewBinding
import annotated.AnnotationDesc
import annotations.BinaryAnnotationReader
import app.network.NetworkHelper
import app.tasks.EventLogger
import app.tasks.MeasurementCore
import app.tasks.PersistedConfig
import app.util.AppUtils
import watch.kino.api2.PlaybackSettings
import app.util.RecentListCache
import app.util.ScrollChangeListener
import app.core.CachedList
import backends.BackendLookup
import caching.AnnotationStore
import app.info.MovieInfoCallback
import app.info.BandwidthTracker
import checks.Require
import clock.PlaybackClock
import clock.StandaloneClock
import collections.Checks
import collections.ListAccess
import collections.MapCapacity
import collections.NameLookup
import collections.Sizes
import com.google.android.gms.internal.measurement.A4_2
import com.google.android.gms.internal.measurement.Y0_2
import com.google.android.gms.internal.measurement.d0_2
import com.google.android.gms.internal.measurement.g1_2
import com.google.android.gms.internal.measurement.g_2
import com.google.android.gms.internal.measurement.k2
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.p_2
import constants.AnnotationConstant
import constants.ClassConstant
import constants.ClassRefValue
import constants.ClassReference
import constants.EnumConstant
import constants.TypedArrayConstant
import counters.RequestCounter
import descriptors.ClassInfo
import descriptors.ClassRequest
import descriptors.ModuleRef
import descriptors.NotFoundFunction
import descriptors.Sources
import descriptorsimpl.DeserializedClass
import descriptorsimpl.EnumEntryFunction
import descriptorsimpl.ScopeDescriptor
import deserialization.ClassDataRecord
import deserialization.ClassDataSource
import deserialization.ComponentsBundle
import display.FrameRateController
import app.callbacks.BooleanCallback
import app.display.DisplayChangeListener
import app.display.ModeSwitcher
import app.receivers.ModeReceiver
import requests.ModeRequest
import app.display.DisplayMode
import app.display.PlaybackCallback
import functions.ClassSourceProvider
import hooks.PendingHook
import httpclient.AddressBuilder
import httpclient.BaseAddress
import httpclient.CallClient
import impl.ValueParamImpl
import inject.ProviderFactory
import injection.LazyProvider
import lambdas.ReflectFunction
import listeners.ClickAction
import listeners.KeyAction
import listeners.SeasonCallbacks
import loader.AnnotationArgumentsCollector
import media.PlaybackRate
import media.PlayerInternal
import media.RendererSource
import menus.LongClickAction
import metadata.MetadataVersionInfo
import namelookup.NameTable
import names.ClassIdentifier
import names.SimpleName
import retrofit2.Call
import net.BuiltInConverter
import net.InfoState
import net.PlatformDefaults
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import persistence.EventStorage
import proto.ClassMessage
import proto.EnumEntryMessage
import proto.FragmentMessage
import reflect.ParameterLookup
import resolver.IndexResolver
import rest.ServiceFactory
import runnables.TaskRunnable
import scheduling.TransportScheduler
import scheduling.UploadScheduler
import source.BinarySource
import state.ItemHolder
import storage.LazyCell
import storage.LockBasedStorage
import storage.MemoFunction
import storage.StorageManagerApi
import ui.ActionButtons
import ui.ActionClickListener
import ui.FocusAction
import utils.CompactLists
import visitors.ArgumentVisitor
import visitors.ArrayVisitor
import visitors.MemberKey
import watch.kino.App
import watch.kino.activity.EpisodeActivity
import watch.kino.activity.InfoActivity
import watch.kino.model.CatalogItem
import watch.kino.model.Episode
import watch.kino.model.ItemDetails
import watch.kino.model.ItemStore
import watch.kino.model.PlaybackLink
import watch.kino.model.Season
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Executor
import javax.inject.Provider

/**
 * The library-only roles of the merged StateHolder, moved here unchanged so that the app's roles
 * compile: kotlin-reflect's class-data finder (kind 4), enum-entry descriptors (5), NotFoundClasses
 * (14) and annotation-argument visitors (18-20); ExoPlayer 2's DefaultMediaClock (6); the
 * gms-measurement interpreter scope (10, 11); FirebaseMessaging's ServiceStarter (0); the Dagger
 * factory of datatransport's DefaultScheduler (get); and Retrofit.Builder (1), whose callers now
 * use retrofit2.Retrofit.Builder. They use obfuscated library internals that no served library
 * provides, and no app code reaches them, so this file is left out of the build (see README).
 */
class StateHolderLibrary : ProviderFactory, ClassDataSource, PlaybackClock, ArgumentVisitor, ArrayVisitor {

    /**
     * Set once by the constructor that built the holder; `visitEnd` branches on it, and it decides
     * how each slot below must be read.
     */
    @JvmField
    var kind: Int = 0

    /**
     * Holds, by kind, the parent scope, the interpreter, the index resolver, the standalone clock,
     * a member key, an element list or a wrapped collector.
     */
    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    @JvmField
    var quaternary: Any? = null

    /**
     * Kind-18 role, so `primary` must be a MemberKey and `quaternary` an AnnotationStore. The
     * parameter key is the member signature plus "@" and the index: signature "foo(I)V" with index
     * 1 gives "foo(I)V@1". The list is created and stored on first use, so later visits for the
     * same parameter append to the same list through the returned collector.
     */
    fun visitParameterAnnotation(index: Int, classId: ClassIdentifier, source: BinarySource): AnnotationArgumentsCollector {
        val key = this.primary as MemberKey
        val parameterKey = MemberKey(key.signature + "@" + index)
        val store = this.quaternary as AnnotationStore
        var list = (store.memberAnnotations as HashMap<Any?, Any?>)[parameterKey] as MutableList<Any?>?
        if (list == null) {
            list = ArrayList()
            (store.memberAnnotations as HashMap<Any?, Any?>)[parameterKey] = list
        }
        return (store.loader as BinaryAnnotationReader).visitorFor(classId, source, list)
    }

    /**
     * The child shares this holder's interpreter and keeps this holder as its parent, so `lookup`
     * and `has` in the child fall back to every name visible here.
     */
    fun createChild(): StateHolder {
        return StateHolder(this, this.secondary as g1_2)
    }

    /**
     * Kind-10 role, where `primary` is the interpreter and `tertiary` the root scope. Each
     * statement is converted by `d_2.D`; results of type p_2 or n_2 are passed once more to the
     * interpreter's T0 with the given scope. Only the last statement's result is returned, and no
     * statements returns o_2.a_2.
     */
    fun evaluateAll(scope: StateHolder, vararg statements: Y0_2): o_2 {
        var result: o_2 = o_2.a_2
        for (statement in statements) {
            result = com.bumptech.glide.d_2.D(statement)
            Checks.verify(this.tertiary as StateHolder)
            if (result is p_2 || result is n_2) {
                result = (this.primary as g1_2).T0(scope, result)
            }
        }
        return result
    }

    /**
     * Kind-11 scopes pass themselves as the scope argument, so names the statement reads or writes
     * resolve through this holder's chain.
     */
    fun evaluate(statement: o_2): o_2 {
        return (this.secondary as g1_2).T0(this, statement)
    }

    /**
     * Indices come from `block.t()` and each statement is fetched with `r`. The loop stops at the
     * first result of type g_2 and returns that result; otherwise the last result is returned, and
     * an empty block returns o_2.a_2.
     */
    fun evaluateBlock(block: com.google.android.gms.internal.measurement.e): o_2 {
        var result: o_2 = o_2.a_2
        val iterator = block.t()
        while (iterator.hasNext()) {
            val statement = block.r(iterator.next() as Int)
            result = (this.secondary as g1_2).T0(this, statement)
            if (result is g_2) {
                break
            }
        }
        return result
    }

    /**
     * Kind-20 array element: the raw value is converted through the reader with the array's name
     * in `tertiary` and buffered in `primary` until `visitEnd` turns the list into one array
     * argument.
     */
    override fun visitElement(value: Any?) {
        (this.primary as ArrayList<Any?>).add(
            BinaryAnnotationReader.constantValue(this.secondary as BinaryAnnotationReader, this.tertiary as SimpleName?, value)
        )
    }

    /**
     * Looks in this scope first and then up the parent chain, so the nearest scope shadows outer
     * ones. If no scope in the chain holds the name, it throws IllegalArgumentException whose
     * message is the name followed by " is not defined".
     */
    fun lookup(name: String): o_2 {
        val values = this.tertiary as HashMap<String, o_2>
        if (values.containsKey(name)) {
            return values[name] as o_2
        }
        val parent = this.primary as StateHolder?
        if (parent == null) {
            throw IllegalArgumentException(text.TextJoin.concat(name, " is not defined"))
        }
        return parent.lookup(name)
    }

    /**
     * Writes only to this scope and never to a parent. A name present in `quaternary` is left
     * untouched with no error, and a null value removes the local entry instead of storing null.
     */
    fun setLocal(name: String, value: o_2?) {
        if ((this.quaternary as HashMap<*, *>).containsKey(name)) {
            return
        }
        val values = this.tertiary as HashMap<String, o_2>
        if (value == null) {
            values.remove(name)
            return
        }
        values[name] = value
    }

    /**
     * If the name is not local but some ancestor has it, the write goes to the nearest such
     * ancestor through recursion, and that ancestor applies its own `quaternary` check. Otherwise
     * the name is written locally, which creates it here. For example, when the root holds "x" and
     * the child does not, `assign` on the child changes the root's "x".
     */
    fun assign(name: String, value: o_2?) {
        val values = this.tertiary as HashMap<String, o_2>
        if (!values.containsKey(name)) {
            val parent = this.primary as StateHolder?
            if (parent != null && parent.has(name)) {
                parent.assign(name, value)
                return
            }
        }
        if ((this.quaternary as HashMap<*, *>).containsKey(name)) {
            return
        }
        if (value == null) {
            values.remove(name)
            return
        }
        values[name] = value
    }

    /**
     * Class literal inside an array argument, wrapped so that it sits in the same element list as
     * the other constants.
     */
    override fun visitClassElement(value: ClassReference) {
        (this.primary as ArrayList<Any?>).add(ClassConstant(ClassRefValue(value)))
    }

    /**
     * Consults only the value maps along the chain; names listed in `quaternary` do not count as
     * present.
     */
    fun has(name: String): Boolean {
        if ((this.tertiary as HashMap<*, *>).containsKey(name)) {
            return true
        }
        val parent = this.primary as StateHolder?
        if (parent != null) {
            return parent.has(name)
        }
        return false
    }

    /**
     * Nested annotation inside an array. It gets a fresh list and a collector with no source, and
     * the returned kind-19 holder has this holder as its parent, so its `visitEnd` appends the
     * finished annotation to this holder's element list.
     */
    override fun visitAnnotationElement(classId: ClassIdentifier): ArgumentVisitor? {
        val list = ArrayList<Any?>()
        val source = Sources.NO_SOURCE
        val collector = (this.secondary as BinaryAnnotationReader).argumentsVisitorFor(classId, source, list)
        return StateHolder(collector, this, list)
    }

    /**
     * Appends to the list in `tertiary`; in a kind-1 holder that is the list `build` places after
     * BuiltInConverter and before the platform defaults.
     */
    fun addHook(hook: PendingHook) {
        (this.tertiary as ArrayList<Any?>).add(hook)
    }

    /**
     * A renderer clock in `quaternary` may replace the requested parameters, and the value it
     * returns is what the standalone clock stores, what is posted as message 17 to the player's
     * handler, and what the caller gets back, so both clocks hold the same parameters.
     */
    override fun setPlaybackParameters(parameters: PlaybackRate): PlaybackRate {
        var result = parameters
        val rendererClock = this.quaternary as PlaybackClock?
        if (rendererClock != null) {
            result = rendererClock.setPlaybackParameters(result)
        }
        (this.primary as StandaloneClock).setPlaybackParameters(result)
        ((this.secondary as PlayerInternal).handlerWrapper.handler as Handler).obtainMessage(17, result).sendToTarget()
        return result
    }

    /**
     * A null argument throws NullPointerException with "baseUrl == null" before parsing; the
     * parsed address is then checked by the overload below.
     */
    fun baseUrl(baseUrl: String?) {
        Objects.requireNonNull(baseUrl, "baseUrl == null")
        val builder = AddressBuilder()
        builder.parse(null, baseUrl)
        baseUrl(builder.build())
    }

    /**
     * The last path segment must equal the empty string, otherwise an IllegalArgumentException
     * names the address; only an accepted address is stored in `secondary`, where `build` requires
     * it.
     */
    fun baseUrl(address: BaseAddress) {
        val segments = address.pathSegments as ArrayList<*>
        if ("" != segments[segments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $address")
        }
        this.secondary = address
    }

    /**
     * Kind-4 role. An id missing from the map built in the constructor returns null without
     * calling the class source. A known id calls the class source with the id, ignoring its
     * result, and then returns a record with no source element.
     */
    override fun findClassData(classId: ClassIdentifier): ClassDataRecord? {
        val classProto = (this.quaternary as LinkedHashMap<*, *>)[classId] as ClassMessage?
        if (classProto == null) {
            return null
        }
        (this.tertiary as ClassSourceProvider).invoke(classId)
        val source = Sources.NO_SOURCE
        val resolver = this.primary as IndexResolver
        val version = this.secondary as MetadataVersionInfo
        return ClassDataRecord(resolver, classProto, version, source)
    }

    /**
     * Publishes what the visitor gathered, with a different target for each kind.
     */
    override fun visitEnd() {
        when (kind) {
            // An empty list is not stored, so members with no annotations leave no entry in the
            // store.
            KIND_18 -> {
                val values = this.secondary as ArrayList<Any?>
                if (!values.isEmpty()) {
                    ((this.tertiary as AnnotationStore).memberAnnotations as HashMap<Any?, Any?>)[this.primary as MemberKey] = values
                }
                return
            }
            // The nested collector must finish first so that its result list holds the annotation;
            // `singleOf` takes that list's single element, and the wrapped constant goes into the
            // parent array's element list.
            KIND_19 -> {
                (this.secondary as AnnotationArgumentsCollector).visitEnd()
                ((this.tertiary as StateHolder).primary as ArrayList<Any?>).add(
                    AnnotationConstant(ListAccess.singleOf(this.quaternary as ArrayList<*>) as AnnotationDesc)
                )
                return
            }
            else -> {
                val elements = this.primary as ArrayList<Any?>
                val collector = this.quaternary as AnnotationArgumentsCollector
                val name = this.tertiary as SimpleName?
                if (name != null) {
                    val parameter = ParameterLookup.find(name, collector.annotationClass as ClassInfo)
                    if (parameter != null) {
                        val arguments = collector.arguments as HashMap<Any?, Any?>
                        val list = CompactLists.compact(elements)
                        val type = (parameter as ValueParamImpl).type
                        arguments[name] = TypedArrayConstant(list, type)
                    } else if ((collector.loader as BinaryAnnotationReader).isContainerAnnotation(collector.annotationClassId as ClassIdentifier) && name.asText() == "value") {
                        val list = ArrayList<AnnotationConstant>()
                        for (element in elements) {
                            if (element is AnnotationConstant) {
                                list.add(element)
                            }
                        }
                        for (constant in list) {
                            val annotation = constant.value as AnnotationDesc
                            (collector.result as MutableList<Any?>).add(annotation)
                        }
                    }
                }
                return
            }
        }
    }

    /**
     * Each call resolves all four providers again and returns a new TransportScheduler; `tertiary`
     * is read through LazyProvider while the others are Provider instances.
     */
    override fun get(): Any {
        val executor = (this.primary as Provider<*>).get() as Executor
        val backends = (this.secondary as Provider<*>).get() as BackendLookup
        val uploadScheduler = (this.tertiary as LazyProvider).get() as UploadScheduler
        val eventStorage = (this.quaternary as Provider<*>).get() as EventStorage
        return TransportScheduler(executor, backends, uploadScheduler, eventStorage)
    }

    /**
     * Presence of a renderer clock alone decides here, unlike `getPositionUs`, which also asks
     * `useRendererClock` about the renderer's state.
     */
    override fun getPlaybackParameters(): PlaybackRate {
        val rendererClock = this.quaternary as PlaybackClock?
        return if (rendererClock != null) rendererClock.playbackParameters else (this.primary as StandaloneClock).parameters
    }

    override fun getPositionUs(): Long {
        if (useRendererClock()) {
            return (this.quaternary as PlaybackClock).positionUs
        }
        return (this.primary as StandaloneClock).positionUs
    }

    /**
     * Kind-19 holders keep the collector in `primary`, and the visit calls up to
     * `visitAnnotationValue` pass straight through to it, so the nested annotation's arguments are
     * gathered by that collector.
     */
    override fun visitValue(name: SimpleName?, value: Any?) {
        (this.primary as AnnotationArgumentsCollector).visitValue(name, value)
    }

    override fun visitEnumValue(name: SimpleName?, enumClassId: ClassIdentifier, entryName: SimpleName) {
        (this.primary as AnnotationArgumentsCollector).visitEnumValue(name, enumClassId, entryName)
    }

    override fun visitClassValue(name: SimpleName?, value: ClassReference) {
        (this.primary as AnnotationArgumentsCollector).visitClassValue(name, value)
    }

    override fun visitArrayValue(name: SimpleName?): ArrayVisitor? {
        return (this.primary as AnnotationArgumentsCollector).visitArrayValue(name)
    }

    /**
     * A null `secondary` means `baseUrl` was never called, and it throws IllegalStateException. A
     * null `primary` gives a new default CallClient.
     */
    fun build(): ServiceFactory {
        if (this.secondary as BaseAddress? == null) {
            throw IllegalStateException("Base URL required.")
        }
        val client = this.primary as CallClient?
        val callFactory = if (client == null) CallClient() else client
        val callbackExecutor = PlatformDefaults.callbackExecutor
        val platform = PlatformDefaults.support
        // Call adapters keep the caller's factories first, followed by the platform defaults for
        // the callback executor.
        val adapterFactories = this.quaternary as ArrayList<Any?>
        val callAdapters = ArrayList<Any?>(adapterFactories)
        val defaultAdapters = platform.defaultCallAdapters(callbackExecutor)
        callAdapters.addAll(defaultAdapters)
        val defaultConverters = platform.defaultConverters()
        val size = defaultConverters.size
        val converterFactories = this.tertiary as ArrayList<Any?>
        // One extra slot for the built-in converter: 2 caller factories and 3 defaults give a
        // capacity of 6, in the order built-in, caller, defaults.
        val capacity = converterFactories.size + 1 + size
        val converters = ArrayList<Any?>(capacity)
        converters.add(BuiltInConverter(0))
        converters.addAll(converterFactories)
        converters.addAll(defaultConverters)
        val address = this.secondary as BaseAddress
        // Both lists are fresh copies wrapped read-only, so later changes to the holder's factory
        // lists do not reach a factory that was already built.
        val converterList = Collections.unmodifiableList(converters)
        val adapterList = Collections.unmodifiableList(callAdapters)
        defaultAdapters.size
        return ServiceFactory(callFactory, address, converterList, adapterList, callbackExecutor)
    }

    override fun visitAnnotationValue(classId: ClassIdentifier, name: SimpleName?): ArgumentVisitor? {
        return (this.primary as AnnotationArgumentsCollector).visitAnnotationValue(classId, name)
    }

    /**
     * Copies the renderer clock's position into the standalone clock. Its parameters are copied
     * and posted as message 17 only when they differ from the standalone clock's, so unchanged
     * parameters post nothing.
     */
    fun syncClocks() {
        val positionUs = (this.quaternary as PlaybackClock).positionUs
        val standalone = this.primary as StandaloneClock
        standalone.resetPosition(positionUs)
        val playbackParameters = (this.quaternary as PlaybackClock).playbackParameters
        if (playbackParameters != standalone.parameters) {
            standalone.setPlaybackParameters(playbackParameters)
            ((this.secondary as PlayerInternal).handlerWrapper.handler as Handler).obtainMessage(17, playbackParameters).sendToTarget()
        }
    }

    /**
     * Kind-14 role: `quaternary` holds the function built with `storage.memoized` in the
     * constructor, called with the class id and type-parameter counts packed into one request.
     */
    fun getOrCreateClass(classId: ClassIdentifier, typeParameterCounts: List<*>): ClassInfo {
        val request = ClassRequest(classId, typeParameterCounts)
        return (this.quaternary as MemoFunction).invoke(request) as ClassInfo
    }

    /**
     * The result of the first check is cached in `tertiary` and never checked again. A result of 0
     * means granted. When denied, the debug message is logged on every call, but only if debug
     * logging is enabled for the tag.
     */
    fun hasNetworkStatePermission(context: Context): Boolean {
        if (this.tertiary as Boolean? == null) {
            this.tertiary = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0
        }
        if (!(this.tertiary as Boolean) && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return this.tertiary as Boolean
    }

    /**
     * Same caching and logging as the network-state check, kept in `secondary` for the wake-lock
     * permission.
     */
    fun hasWakeLockPermission(context: Context): Boolean {
        if (this.secondary as Boolean? == null) {
            this.secondary = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0
        }
        if (!(this.secondary as Boolean) && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return this.secondary as Boolean
    }

    /**
     * True when this holder's `secondary` equals the descriptor or any ancestor holder contains
     * it; the search reaches the root and returns false only there.
     */
    fun containsDescriptor(descriptor: ScopeDescriptor): Boolean {
        if (this.secondary as ScopeDescriptor? != descriptor) {
            val found = false
            val parent = this.primary as StateHolder?
            if (if (parent != null) !parent.containsDescriptor(descriptor) else true) {
                return found
            }
        }
        return true
    }

    /**
     * The renderer clock is used only while its renderer exists and has not ended, and it is
     * either ready or still has stream data left to read.
     */
    fun useRendererClock(): Boolean {
        val renderer = this.tertiary as RendererSource?
        return renderer != null && !renderer.isEnded &&
            ((this.tertiary as RendererSource).isReady || !(this.tertiary as RendererSource).hasReadStreamToEnd())
    }

    override fun visitEnumElement(enumClassId: ClassIdentifier, entryName: SimpleName) {
        (this.primary as ArrayList<Any?>).add(EnumConstant(enumClassId, entryName))
    }

    /**
     * Both maps start empty; `tertiary` holds this scope's values, and names in `quaternary` are
     * never overwritten by `setLocal` or `assign`.
     */
    constructor(parent: StateHolder?, interpreter: g1_2) {
        kind = KIND_11
        tertiary = HashMap<String, o_2>()
        quaternary = HashMap<String, o_2>()
        this.primary = parent
        this.secondary = interpreter
    }

    /**
     * Two memoized functions are built from NotFoundFunction with selectors 1 and 0;
     * `getOrCreateClass` uses the one in `quaternary`.
     */
    constructor(storageManager: StorageManagerApi, module: ModuleRef) {
        kind = KIND_14
        this.primary = storageManager
        this.secondary = module
        val factory = NotFoundFunction(this, 1)
        val storage = storageManager as LockBasedStorage
        tertiary = storage.memoized(factory)
        quaternary = storage.memoized(NotFoundFunction(this, 0))
    }

    constructor(fragment: FragmentMessage, resolver: IndexResolver, version: MetadataVersionInfo, classSource: ClassSourceProvider) {
        kind = KIND_4
        this.primary = resolver
        this.secondary = version
        tertiary = classSource
        val classList = fragment.classList as Iterable<*>
        // The map starts at a capacity of at least 16. It keeps fragment order, and a class id
        // that appears twice keeps the later proto.
        val size = MapCapacity.forSize(Sizes.collectionSize(classList))
        val capacity = if (size < 16) 16 else size
        val map = LinkedHashMap<Any?, Any?>(capacity)
        for (element in classList) {
            val classProto = element as ClassMessage
            map[NameLookup.classId(this.primary as IndexResolver, classProto.fqNameIndex)] = element
        }
        quaternary = map
    }

    /**
     * Renderer slots stay null at first, so position and parameters come from the standalone
     * clock, which starts at the default rate.
     */
    constructor(player: PlayerInternal) {
        kind = KIND_6
        this.secondary = player
        val clock = StandaloneClock()
        clock.parameters = PlaybackRate.DEFAULT
        primary = clock
    }

    /**
     * The store sits in both `tertiary` and `quaternary` because `visitEnd` reads the former and
     * `visitParameterAnnotation` reads the latter.
     */
    constructor(store: AnnotationStore, key: MemberKey) {
        kind = KIND_18
        quaternary = store
        kind = KIND_18
        tertiary = store
        this.primary = key
        secondary = ArrayList<Any?>()
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Empty lists for converter and adapter factories, filled before `build` copies them.
            KIND_1 -> {
                tertiary = ArrayList<Any?>()
                quaternary = ArrayList<Any?>()
            }
            KIND_2 -> {
            }
            // The root scope goes in `tertiary` and a child of it in `secondary`, so the child
            // sees "require" and "runtime.counter", which are assigned into the root because the
            // root has no parent.
            KIND_10 -> {
                val interpreter = g1_2(27)
                primary = interpreter
                val scope = StateHolder(null, interpreter)
                tertiary = scope
                this.secondary = scope.createChild()
                val commands = k2(3)
                quaternary = commands
                scope.assign("require", A4_2(commands))
                val platform = d0_2.m
                (commands.n as HashMap<Any?, Any?>)["internal.platform"] = platform
                scope.assign("runtime.counter", com.google.android.gms.internal.measurement.h_2(0.0))
            }
            else -> {
                // Every other kind, including the kind 0 used by `getInstance`, starts with only
                // an empty deque in `quaternary`.
                primary = null
                this.secondary = null
                tertiary = null
                quaternary = ArrayDeque<Any?>()
            }
        }
    }

    constructor(loader: BinaryAnnotationReader, name: SimpleName?, collector: AnnotationArgumentsCollector) {
        kind = KIND_20
        this.secondary = loader
        tertiary = name
        this.quaternary = collector
        // Element list filled by the element visits and read once by `visitEnd`.
        primary = ArrayList<Any?>()
    }

    constructor(collector: AnnotationArgumentsCollector, parent: StateHolder, values: ArrayList<Any?>) {
        kind = KIND_19
        this.secondary = collector
        tertiary = parent
        this.quaternary = values
        // The collector is stored twice: `primary` for the forwarding visits and `secondary` for
        // `visitEnd`.
        primary = collector
    }

    constructor(descriptor: DeserializedClass) {
        kind = KIND_5
        this.quaternary = descriptor
        val entries = descriptor.classProto.enumEntries as Iterable<*>
        val size = MapCapacity.forSize(Sizes.collectionSize(entries))
        val capacity = if (size < 16) 16 else size
        // Enum entries are keyed by their resolved names with a capacity of at least 16; a
        // repeated name keeps the later entry.
        val map = LinkedHashMap<Any?, Any?>(capacity)
        for (element in entries) {
            val entry = element as EnumEntryMessage
            map[NameLookup.name(descriptor.context.nameResolver as NameTable, entry.nameIndex)] = element
        }
        primary = map
        val owner = this.quaternary as DeserializedClass
        val storageManager = (owner.context.components as ComponentsBundle).storageManager
        val entryFactory = EnumEntryFunction(this, owner, 0)
        // Entry descriptors are memoized through the class's storage manager and may be null;
        // `tertiary` holds a lazily computed cell from the same storage.
        this.secondary = (storageManager as LockBasedStorage).memoizedNullable(entryFactory)
        val storageManager2 = ((this.quaternary as DeserializedClass).context.components as ComponentsBundle).storageManager
        val computation = ReflectFunction(this, 8)
        val lockBased = storageManager2 as LockBasedStorage
        tertiary = LazyCell(lockBased, computation, 0)
    }

    companion object {
        private var instance: StateHolder? = null

        /**
         * Synchronized so that concurrent first calls still create only one shared holder.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): StateHolder {
            if (instance == null) {
                instance = StateHolder(0)
            }
            return instance!!
        }
    }
}
