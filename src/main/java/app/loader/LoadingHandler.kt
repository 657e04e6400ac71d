/*
 * Bundles many unrelated callback and helper roles into one class: the constructor that is used
 * sets kind and fills the three untyped slots primary, secondary and tertiary, and each method
 * casts those slots to the types its own role stored there. The roles include download start and
 * error callbacks, an OkHttp callback that can switch once to AppUtils.fallbackUrl, Retrofit item
 * callbacks, forwarding of media load events through a dispatcher it rebuilds, image type
 * detection and bitmap decoding, QR segment planning with version fitting, binary section parsing,
 * a weak-reference resource map, a buffered line reader and a settings URL builder. A method
 * called on a handler built for a different role fails at its first cast, so each method must be
 * paired with the constructor whose slot layout it expects. get, toString, decodeBitmap,
 * getImageType and the Retrofit callbacks also branch on kind to choose among layouts.
 */
package app.loader

import watch.kino.R
import G0.j_2
import G0.n_2
import G1.f_2
import K.t_2
import Q.m_2
import app.callbacks.BooleanCallback
import app.listeners.SearchResultCallback
import app.qrencoder.VisualNode
import com.google.zxing.qrcode.decoder.Mode
import com.google.zxing.qrcode.decoder.Version
import app.download.DownloadChoiceListener
import app.logging.DebugLog
import app.util.DialogUtils
import app.util.DownloadHelper2
import app.util.LoadingIndicators
import app.util.AppUtils
import app.util.PlaybackUtils
import app.download.DownloadDialogUtils
import callbacks.UpdateCallback
import executor.ExecutorPools
import timber.log.Timber
import watch.kino.model.ShowState
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import android.view.View
import com.google.android.gms.internal.measurement.h1
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.encoders.EncodingException
import com.wang.avi.AVLoadingIndicatorView
import app.kino.util.W0_2
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.lang.reflect.Method
import java.net.MalformedURLException
import java.net.URL
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import javax.inject.Provider
import k.B_2
import k.a as ThreadFactoryK
import k.b as ResourceRefK
import r.w_2 as BufferedStreamR
import k.q_2
import k.v_2
import k.w_2
import app.media.o_2
import app.media.s
import app.media.x_2
import app.media.y
import watch.kino.activity.RootActivity
import watch.kino.model.MediaItem3
import watch.kino.api2.DispatchRunnable
import watch.kino.model.ItemResponse

class LoadingHandler : M.b, j1.c_2, k0.d_2, y, okhttp3.Callback, retrofit2.Callback<ItemResponse>, DownloadChoiceListener {

    /**
     * Set once by every constructor; get, toString, decodeBitmap, getImageType, onFailure and
     * onResponse branch on it to decide how the slots are read.
     */
    @JvmField
    val kind: Int
    /**
     * Untyped slot whose meaning depends on kind, e.g. the activity for kinds 25 and 27, the
     * segment list for kind 10, the reader for kind 28 and the resource map for the cache role.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Second untyped slot; for kind 20 it holds the current D2.a dispatcher, which
     * updateDispatcher replaces whenever the window index or period id changes.
     */
    @JvmField
    var secondary: Any? = null
    /**
     * Third untyped slot; for kind 28 it is the one-line lookahead used by hasNext, for kind 19
     * the lazily created n_2 timestamp adjuster.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Lets the caller pick kind and all three slots directly, for roles such as kind 21, which no
     * other constructor here creates.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * Kind 19 prepares a byte reader and a bit reader for e(); any other kind becomes the resource
     * cache used by activate and cleanupReference, with a map from key to reference, a
     * ReferenceQueue, and a task built from this that runs on a new single-thread executor.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            19 -> {
                this.primary = E.b()
                this.secondary = j_2(0)
            }
            else -> {
                val executor: Executor = Executors.newSingleThreadExecutor(ThreadFactoryK())
                this.primary = HashMap<v_2, k.b>()
                this.secondary = ReferenceQueue<w_2>()
                executor.execute(F0.t_2(this, 17))
            }
        }
    }

    /**
     * Only records kind; all three slots stay null until assigned from outside.
     */
    constructor(kind: Int, z: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 4 keeps an unmodifiable copy of scopes in primary, empty when scopes is null, with tag
     * in secondary and g1.a.a in tertiary.
     */
    constructor(name: String?, scopes: Set<*>?, tag: String?) {
        this.kind = 4
        val options = g1.a.a
        val required: Set<*> = if (scopes == null) Collections.emptySet<Any>() else Collections.unmodifiableSet(scopes)
        val extras: Map<Any, Any> = Collections.emptyMap()
        this.secondary = tag
        this.tertiary = options
        val all = HashSet<Any?>(required)
        val iterator = extras.values.iterator()
        if (iterator.hasNext()) {
            iterator.next().javaClass
            throw ClassCastException()
        }
        this.primary = Collections.unmodifiableSet(all)
    }

    /**
     * Kind 7 stores the host in tertiary; settingsUrl reads it together with the W1.b in primary.
     */
    constructor(appInfo: W1.b, dispatcher: j4.v_2) {
        this.kind = 7
        this.primary = appInfo
        this.secondary = dispatcher
        this.tertiary = "firebase-settings.crashlytics.com"
    }

    /**
     * Kind 18 pairs owner and source with a fresh ConcurrentHashMap in tertiary.
     */
    constructor(owner: y3.d_2, source: m3.b) {
        this.kind = 18
        this.primary = owner
        this.secondary = source
        this.tertiary = ConcurrentHashMap<Any, Any>()
    }

    /**
     * Stores name, an unmodifiable view of originalValues (an empty list when null) and the raw
     * bytes.
     */
    constructor(kind: Int, name: String?, originalValues: ArrayList<*>?, bytes: ByteArray?) {
        this.kind = 11
        this.primary = name
        this.secondary = if (originalValues == null) {
            Collections.emptyList<Any>()
        } else {
            Collections.unmodifiableList(originalValues)
        }
        this.tertiary = bytes
    }

    /**
     * Kind 8 holds argumentRange, the method array and one selected method.
     */
    constructor(argumentRange: Y2.d_2, methods: Array<Method>?, method: Method?) {
        this.kind = 8
        this.primary = argumentRange
        this.secondary = methods
        this.tertiary = method
    }

    /**
     * Kind 12 keeps the outer handler in tertiary, so handlers of this kind can form a chain.
     */
    constructor(classifierDescriptor: h3.h_2, arguments: List<*>, outer: LoadingHandler?) {
        this.kind = 12
        this.primary = classifierDescriptor
        this.secondary = arguments
        this.tertiary = outer
    }

    /**
     * Kind 25 is the Retrofit item callback whose onResponse prepares a download; the time
     * argument is not stored.
     */
    constructor(time: Long, activity: RootActivity, model: ShowState, item: MediaItem3) {
        this.kind = 25
        this.primary = activity
        this.secondary = model
        this.tertiary = item
    }

    /**
     * Builds a processing chain two longer than processors: the given ones keep their order and a
     * new X.v_2 and X.x_2 are appended, also kept in secondary and tertiary for direct access.
     */
    constructor(processors: Array<X.f_2>) {
        this.kind = 6
        // With three processors the chain has five slots: indices 0 to 2 hold them, 3 the X.v_2
        // and 4 the X.x_2.
        val chain = arrayOfNulls<X.f_2>(processors.size + 2)
        this.primary = chain
        System.arraycopy(processors, 0, chain, 0, processors.size)

        this.secondary = X.v_2().apply {
            this.i = G0.p_2.f
            this.j = this.i
        }
        val x = X.x_2().apply {
            this.d = 1.0f
            this.e = 1.0f
            this.b = -1
            this.c = -1
            this.f = -1
            val buffer = X.f_2.a
            this.j = buffer
            this.k = buffer.asShortBuffer()
            this.l = buffer
            this.g = -1
        }
        this.tertiary = x

        chain[processors.size] = this.secondary as X.v_2
        chain[processors.size + 1] = this.tertiary as X.x_2
    }

    /**
     * Kind 17 uses one h4.f_2 node as both head (secondary) and tail (tertiary); toString walks
     * from the head's o link.
     */
    constructor(name: String?) {
        this.kind = 17
        val h: h4.f_2 = h4.f_2(1)
        this.tertiary = h
        this.secondary = h
        this.primary = name
    }

    /**
     * Kind 16 stores the listener, options and factory in reverse slot order.
     */
    constructor(listener: q_2, options: A.i_2, factory: k.u) {
        this.kind = 16
        this.tertiary = listener
        this.secondary = options
        this.primary = factory
    }

    /**
     * Kind 20 starts with a dispatcher for index 0 and no period id, sharing the listener list of
     * source; updateDispatcher replaces it later.
     */
    constructor(source: q0.n_2, holder: q0.l_2) {
        this.kind = 20
        this.tertiary = source
        this.secondary = D2.a(
            0,
            source.b_2.p as CopyOnWriteArrayList<*>,
            7,
            null
        )
        this.primary = holder
    }

    /**
     * Kind 22 wraps source and pool into a glide data rewinder in primary; pool and parsers each
     * pass through E.h_2.c with a not-null message first.
     */
    constructor(source: E.m_2, parsers: ArrayList<*>?, pool: l.f_2?) {
        this.kind = 22
        E.h_2.c(pool, "Argument must not be null")
        this.secondary = pool
        E.h_2.c(parsers, "Argument must not be null")
        this.tertiary = parsers
        this.primary = com.bumptech.glide.load.data.i_2(source, pool)
    }

    /**
     * Kind 23 uses a different slot order from kind 22: pool in primary, parsers in secondary, and
     * the descriptor wrapper in tertiary, which the else branches of decodeBitmap and getImageType
     * rely on.
     */
    constructor(descriptor: ParcelFileDescriptor, parsers: ArrayList<*>?, pool: l.f_2?) {
        this.kind = 23
        E.h_2.c(pool, "Argument must not be null")
        this.primary = pool
        E.h_2.c(parsers, "Argument must not be null")
        this.secondary = parsers
        this.tertiary = com.bumptech.glide.load.data.i_2(descriptor)
    }

    /**
     * Kind 10 turns the linked chain of VisualNode objects ending at m_ into segments, then
     * searches for a QR version from n that fits them.
     */
    constructor(p: SearchResultCallback, n: Version, m_: VisualNode?) {
        this.kind = 10
        this.tertiary = p
        val results = ArrayList<f2.e>()
        this.primary = results
        var current: VisualNode? = m_
        var length = 0
        var containsEci = false
        // Walks backwards through previous links, so each new segment is inserted at index 0 and
        // the final list ends up in forward order.
        while (current != null) {
            length += current.length
            val mode = current.mode
            val charsetIndex = current.encoderIndex
            val previous = current.previous
            // A node needs an ECI marker when it is the first node, in BYTE mode with a nonzero
            // charset index, or when its charset index differs from the node before it.
            val needsEci = mode == Mode.BYTE && previous == null && charsetIndex != 0 ||
                    previous != null && charsetIndex != previous.encoderIndex
            if (needsEci) {
                containsEci = true
            }
            // A segment closes at the first node, at a mode change or at a charset switch; length
            // accumulates over nodes of the same run and resets to 0 once the segment is emitted.
            if (previous == null || previous.mode != mode || needsEci) {
                results.add(0, f2.e(this, mode, current.fromPosition, charsetIndex, length))
                length = 0
            }
            if (needsEci) {
                results.add(0, f2.e(this, Mode.ECI, current.fromPosition, current.encoderIndex, 0))
            }
            current = previous
        }
        // When p.flag is set, an ECI segment is put in front if any charset switch was seen and
        // the list does not already start with ECI, and FNC1_FIRST_POSITION goes right after a
        // leading ECI or at the very front otherwise.
        if (p.flag) {
            val first: f2.e? = results[0]
            if (first != null && first.a_2 != Mode.ECI && containsEci) {
                results.add(0, f2.e(this, Mode.ECI, 0, 0, 0))
            }
            val head = results[0]
            results.add(if (head.a_2 == Mode.ECI) 1 else 0, f2.e(this, Mode.FNC1_FIRST_POSITION, 0, 0, 0))
        }
        // The starting version picks a group, 1 for 1 to 9, 2 for 10 to 26 and 3 above; the group
        // passes through h_2.c and a result of 0, 1 or anything else selects the bounds 1 to 9, 10
        // to 26 or 27 to 40.
        var a2 = n.versionNumber

        val versionInt: Int = com.bumptech.glide.h_2.c(
            if (a2 <= 9) {
                1
            } else if (a2 <= 26) {
                2
            } else {
                3
            }
        )
        val minVersion = when (versionInt) {
            0 -> 1
            1 -> 10
            else -> 27
        }
        val maxVersion = when (versionInt) {
            0 -> 9
            1 -> 26
            else -> 40
        }

        val bits = totalBits(n)
        val level = p.page
        // Grows the version until f2.b.c accepts the total bits at this level or the group maximum
        // is reached, then shrinks while the next lower version is also accepted, ending at the
        // smallest accepted version within the group.
        while (a2 < maxVersion && !f2.b.c(bits, Version.getVersionForNumber(a2), level)) {
            a2++
        }
        while (a2 > minVersion && f2.b.c(bits, Version.getVersionForNumber(a2 - 1), level)) {
            a2--
        }
        this.secondary = Version.getVersionForNumber(a2)
    }

    /**
     * Kind 27 is the download start listener: activity in primary, the item in secondary and the
     * helper in tertiary.
     */
    constructor(helper: DownloadHelper2, activity: Activity, item: MediaItem3) {
        this.kind = 27
        this.tertiary = helper
        this.primary = activity
        this.secondary = item
    }

    /**
     * Kind 28 reads lines through hasNext, draining the queue in secondary before reading from the
     * reader in primary.
     */
    constructor(queue: ArrayDeque<*>, reader: BufferedReader) {
        kind = 28
        secondary = queue
        primary = reader
    }

    /**
     * Kind 27 error path; shows an info dialog on the activity held in primary.
     */
    override fun onError() {
        DialogUtils.showInfo(primary as Activity, "Ошибка скачивания!")
    }

    /**
     * Every media event method first lets updateDispatcher map the period and refresh the
     * dispatcher; a false result drops the event.
     */
    override fun b(index: Int, periodId: s?, data: x_2) {
        if (updateDispatcher(index, periodId)) {
            (secondary as D2.a).g(adjustLoadData(data))
        }
    }

    /**
     * Forwarded without load data once the dispatcher is current.
     */
    override fun c(index: Int, periodId: s?) {
        if (updateDispatcher(index, periodId)) {
            (secondary as D2.a).p()
        }
    }

    /**
     * Same guard as the other event methods, then calls t on the refreshed dispatcher.
     */
    override fun d(index: Int, periodId: s?) {
        if (updateDispatcher(index, periodId)) {
            (secondary as D2.a).t()
        }
    }

    /**
     * Kind 19 section parser; tertiary must hold the adjuster from earlier calls or null, and
     * primary and secondary the readers set up by the constructor.
     */
    override fun e(input: k0.f_2): k0.c_2 {
        // A new adjuster is built from input.p when none exists or its c() no longer equals
        // input.r, then a receives p minus r.
        val adjuster = tertiary as n_2?
        if (adjuster == null || input.r != adjuster.c()) {
            val created = n_2(input.p)
            this.tertiary = created
            created.a(input.p - input.r)
        }
        val buffer = input.o
        val bytes: ByteArray = buffer.array()
        val limit: Int = buffer.limit()
        val reader: E.b = primary as E.b
        // The byte reader and bit reader get the same bytes; the bit reader parses header fields
        // and the byte reader the body.
        reader.u(bytes, limit)
        val bits: j_2 = secondary as j_2
        bits.m(bytes, limit)
        // Header layout as read: 39 bits skipped, a 1-bit and a 32-bit part joined into a 33-bit
        // adjustment, 20 bits skipped, a 12-bit length and an 8-bit command type, 112 bits in all,
        // which is why the byte reader then skips exactly 14 bytes.
        bits.q(39)
        val timeAdjustment = (bits.h(1).toLong() shl 32) or bits.h(32).toLong()
        bits.q(20)
        val sectionLength = bits.h(12)
        val commandType = bits.h(8)
        reader.x(14)
        // Each recognised command type builds its own o0 object; any other type yields null and an
        // empty result.
        val command: o0.b? = when (commandType) {
            0 -> o0.e()
            255 -> {
                val identifier = reader.n()
                // The private payload is sectionLength minus 4 bytes, e.g. 16 bytes for a length
                // of 20.
                val length = sectionLength - 4
                val privateBytes = ByteArray(length)
                reader.b(privateBytes, 0, length)
                o0.a(identifier, privateBytes, timeAdjustment)
            }
            4 -> {
                val count = reader.m()
                val events = ArrayList<o0.g_2>(count)
                // Each event has an id and a flag byte whose top bit, when set, means the
                // remaining fields are absent and their defaults are kept.
                for (eventIndex in 0 until count) {
                    val eventId = reader.n()
                    val skipDetails = (reader.m() and 0x80) != 0
                    var components = ArrayList<o0.f_2>()
                    var highFlag = false
                    var singleTime = false
                    var extraFlag = false
                    // -9223372036854775807 is the value left in the time fields whenever no time
                    // is read.
                    var time = -9223372036854775807L
                    var extraTimeUs = -9223372036854775807L
                    var shortValue = 0
                    var trailingFirst = 0
                    var trailingSecond = 0
                    if (!skipDetails) {
                        val flags = reader.m()
                        highFlag = (flags and 0x80) != 0
                        singleTime = (flags and 0x40) != 0
                        val hasExtraTime = (flags and 0x20) != 0
                        time = if (singleTime) reader.n() else -9223372036854775807L
                        if (!singleTime) {
                            val componentCount = reader.m()
                            components = ArrayList(componentCount)
                            for (componentIndex in 0 until componentCount) {
                                val tag = reader.m()
                                val componentTime = reader.n()
                                components.add(o0.f_2(tag, componentTime))
                            }
                        }
                        if (hasExtraTime) {
                            val extraFlags = reader.m().toLong()
                            extraFlag = (extraFlags and 0x80L) != 0L
                            // Joins the low flag bit with the next value and scales it by 1000/90,
                            // e.g. a raw value of 90000 becomes 1000000; multiplying first keeps
                            // precision in integer math.
                            extraTimeUs = (((extraFlags and 1L) shl 32) or reader.n()) * 1000L / 90L
                        }
                        shortValue = reader.r()
                        trailingFirst = reader.m()
                        trailingSecond = reader.m()
                    }
                    events.add(
                        o0.g_2(
                            eventId, skipDetails, highFlag, singleTime, components, time,
                            extraFlag, extraTimeUs, shortValue, trailingFirst, trailingSecond
                        )
                    )
                }
                o0.h_2(events)
            }
            // Like type 4 but for a single event; times go through o0.i_2.a with the header
            // adjustment and are also mapped by the adjuster via b.
            5 -> {
                val timestamps = tertiary as n_2
                val eventId = reader.n()
                val skipDetails = (reader.m() and 0x80) != 0
                var components: List<o0.c_2> = Collections.emptyList()
                var highFlag = false
                var singleTime = false
                var noTimes = false
                var extraFlag = false
                var time = -9223372036854775807L
                var extraTimeUs = -9223372036854775807L
                var shortValue = 0
                var trailingFirst = 0
                var trailingSecond = 0
                if (!skipDetails) {
                    val flags = reader.m()
                    highFlag = (flags and 0x80) != 0
                    singleTime = (flags and 0x40) != 0
                    val hasExtraTime = (flags and 0x20) != 0
                    // Bit 0x10 suppresses time reading, so with it set both the single time and
                    // each component time keep the default.
                    noTimes = (flags and 0x10) != 0
                    time = if (singleTime && !noTimes) o0.i_2.a(reader, timeAdjustment) else -9223372036854775807L
                    if (!singleTime) {
                        val componentCount = reader.m()
                        val list = ArrayList<o0.c_2>(componentCount)
                        for (componentIndex in 0 until componentCount) {
                            val tag = reader.m()
                            val componentTime = if (!noTimes) {
                                o0.i_2.a(reader, timeAdjustment)
                            } else {
                                -9223372036854775807L
                            }
                            list.add(o0.c_2(tag, componentTime, timestamps.b(componentTime)))
                        }
                        components = list
                    }
                    if (hasExtraTime) {
                        val extraFlags = reader.m().toLong()
                        extraFlag = (extraFlags and 0x80L) != 0L
                        extraTimeUs = (((extraFlags and 1L) shl 32) or reader.n()) * 1000L / 90L
                    }
                    shortValue = reader.r()
                    trailingFirst = reader.m()
                    trailingSecond = reader.m()
                }
                o0.d_2(
                    eventId, skipDetails, highFlag, singleTime, noTimes, time, timestamps.b(time),
                    components, extraFlag, extraTimeUs, shortValue, trailingFirst, trailingSecond
                )
            }
            // Reads one adjusted time and stores it with the adjuster's mapping of it.
            6 -> {
                val timestamps = tertiary as n_2
                val time = o0.i_2.a(reader, timeAdjustment)
                val position = timestamps.b(time)
                o0.i_2(time, position)
            }
            else -> null
        }
        // An unrecognised type produces an empty result instead of a null return.
        return if (command == null) k0.c_2() else k0.c_2(command)
    }

    /**
     * Synchronized with cleanupReference so map updates and removals do not interleave.
     */
    @Synchronized
    fun activate(key: v_2, resource: w_2) {
        // Wraps resource in a reference registered with the queue, so the queue receives it once
        // the resource becomes unreachable.
        val reference = ResourceRefK(
            key,
            resource,
            secondary as ReferenceQueue<in w_2>
        )
        val previous = (primary as HashMap<v_2, k.b>).put(key, reference)
        // A replaced reference has its c field nulled and is cleared, so it no longer points at
        // its resource.
        if (previous != null) {
            previous.c = null
            previous.clear()
        }
    }

    /**
     * Kind 1 resolves five dependencies through their providers and builds a t_2; every other kind
     * builds a Q.c_2 from a context and two provided objects.
     */
    override fun get(): Any {
        when (kind) {
            1 -> {
                val timeout = K4.d_2(6)
                val options = I1.f_2(6)
                val dialog = (primary as B0.h_2).get() as P.d_2
                val batchYield = (secondary as J.l_2).get() as Q.k_2
                val rxDispatch = (tertiary as R1.s).get() as m_2
                return t_2(
                    timeout,
                    options, dialog, batchYield, rxDispatch
                )
            }
            else -> {
                val context = (primary as F1.c_2).n as Context
                val store = (secondary as Provider<*>).get() as R.d_2
                val settings = (tertiary as K4.d_2).get() as Q.a
                return Q.c_2(context, store, settings)
            }
        }
    }

    /**
     * Removes the reference's key under the lock; when its b flag is set, the c field is taken out
     * and handed to the q_2 in tertiary outside the lock, wrapped in a new w_2.
     */
    fun cleanupReference(reference: k.b) {
        var resource: B_2? = null
        synchronized(this) {
            (primary as HashMap<v_2?, k.b?>).remove(reference.a)
            if (reference.b) {
                resource = reference.c
            } else {
                return
            }
        }
        resource?.let {
            val RLC_Engine = w_2(
                it, true, false, reference.a,
                tertiary as q_2
            )
            (tertiary as q_2).f(
                reference.a, RLC_Engine
            )
        }
    }

    /**
     * Kind 21 decodes from the ByteBuffer passed through E.c_2.c, kind 22 from the rewinder's
     * stream, and others from the file descriptor wrapper in tertiary.
     */
    fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        return when (kind) {
            21 -> {
                val buffer = E.c_2.c(primary as ByteBuffer)
                BitmapFactory.decodeStream(E.a(buffer), null, options)
            }
            22 -> {
                val stream: r.w_2 = (primary as com.bumptech.glide.load.data.i_2).n as r.w_2
                // Resets the buffered stream so decoding starts from the first byte even after
                // getImageType has read the header.
                stream.reset()
                BitmapFactory.decodeStream(stream, null, options)
            }
            else -> BitmapFactory.decodeFileDescriptor(
                (tertiary as com.bumptech.glide.load.data.i_2).e().fileDescriptor, null, options
            )
        }
    }

    /**
     * Forwards to q after the same period mapping and index shift.
     */
    override fun j(index: Int, periodId: s?) {
        if (updateDispatcher(index, periodId)) {
            (secondary as D2.a).q()
        }
    }

    /**
     * The error event passes the exception and cancel flag through unchanged; only data goes
     * through adjustLoadData.
     */
    override fun k(index: Int, periodId: s?, w0_: W0_2, data: x_2, e1: IOException, wasCanceled: Boolean) {
        if (updateDispatcher(index, periodId)) {
            (secondary as D2.a).m(
                w0_,
                adjustLoadData(data),
                e1,
                wasCanceled
            )
        }
    }

    /**
     * Kind 27 success path: shows a notice, then logs a Download analytics event carrying the item
     * id.
     */
    override fun onSuccess() {
        tertiary as DownloadHelper2
        var integer = 4
        try {
            // Takes the text before the first dot of the release string, e.g. "12.1" gives 12 and
            // "13" gives 13; unparsable text keeps the default 4.
            val major = Build.VERSION.RELEASE.split("\\.".toRegex()).toTypedArray()[0]
            integer = major.toInt()
        } catch (ignored: Exception) {
        }

        // The notification hint is added only for a major version of 13 or higher.
        val suffix =
            (if (integer >= 13) "\n (разрешите уведомления, чтобы видеть прогресс)" else "")
        val message = "Скачивание начато, перейдите в раздел Загрузки$suffix"
        i2.a.a
        val activity = primary as Activity
        val drawable = ContextCompat.getDrawable(activity, R.drawable.download_started_icon)
        val option = i2.a.b
        i2.a.a(activity, message, drawable, D4.m_2.i(option, option), option).show()
        val bundle = Bundle().apply {
            putInt("id", (secondary as MediaItem3).id)
        }
        FirebaseAnalytics.getInstance(activity).logEvent("Download", bundle)
    }

    /**
     * Looks up an encoder by the exact runtime class of value in primary, so a subclass without
     * its own entry throws EncodingException; a null value writes nothing.
     */
    @Throws(IOException::class)
    fun encode(value: Any?, stream: ByteArrayOutputStream) {
        f_2.f
        val encoders = primary as HashMap<Any?, Any?>
        val context = f_2(
            stream,
            encoders,
            secondary as HashMap<*, *>, tertiary
                    as F1.a
        )
        if (value != null) {
            val encoder: D1.b? = encoders[value.javaClass] as D1.d_2?
            if (encoder == null) {
                throw EncodingException("No encoder for " + value.javaClass.toString())
            }
            encoder.encode(value, context)
        }
    }

    @Throws(IOException::class)
    fun getImageType(): ImageType {
        return when (kind) {
            21 -> {
                val buffer = E.c_2.c(primary as ByteBuffer)
                h1.l(secondary as ArrayList<ImageHeaderParser>, buffer)
            }
            22 -> {
                val stream: r.w_2 = (primary as com.bumptech.glide.load.data.i_2).n as r.w_2
                stream.reset()
                h1.k(
                    tertiary as ArrayList<ImageHeaderParser>,
                    stream, secondary as l.f_2
                )
            }
            else -> {
                val source = tertiary as com.bumptech.glide.load.data.i_2
                val pool = primary as l.f_2
                val list = secondary as ArrayList<*>
                val size: Int = list.size
                // Returns the first type that is not UNKNOWN; an empty parser list or all UNKNOWN
                // answers give UNKNOWN.
                for (index in 0 until size) {
                    val parser = list[index] as ImageHeaderParser
                    var stream: r.w_2? = null
                    val type: ImageType = try {
                        val opened = BufferedStreamR(
                            FileInputStream(source.e().fileDescriptor),
                            pool
                        )
                        stream = opened
                        parser.getType(opened)
                    } catch (th: Throwable) {
                        stream?.b()
                        source.e()
                        throw th
                    }
                    stream!!.b()
                    source.e()
                    if (type != ImageType.UNKNOWN) {
                        return type
                    }
                }
                ImageType.UNKNOWN
            }
        }
    }

    /**
     * Forwards to k with adjusted load data once the dispatcher is current.
     */
    override fun o(index: Int, periodId: s?, w0_: W0_2, data: x_2) {
        if (updateDispatcher(index, periodId)) {
            (secondary as D2.a).k(w0_, adjustLoadData(data))
        }
    }

    override fun onFailure(call: okhttp3.Call, e1: IOException) {
        Timber
        val sameUrl =
            AppUtils.baseUrl == AppUtils.fallbackUrl
        val progressDialog = tertiary as ProgressDialog
        val newHandler = secondary as UpdateCallback
        val activity = primary as FragmentActivity
        // Falls back once to AppUtils.fallbackUrl when it differs and starts with http. Copying it into baseUrl
        // first makes the next failure take the else branch instead of retrying again.
        if (!sameUrl && AppUtils.fallbackUrl.startsWith("http")) {
            AppUtils.baseUrl = AppUtils.fallbackUrl
            AppUtils.fetchVersionInfo(activity, newHandler, progressDialog)
        } else {
            DialogUtils.dismissDialog(progressDialog)
            activity.runOnUiThread(DispatchRunnable(activity, newHandler, e1, 25))
        }
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        val successful = response.isSuccessful
        val progressDialog = tertiary as ProgressDialog
        val newHandler = secondary as UpdateCallback
        // A successful response with a body is handed to the io pool and returns without being closed
        // here. Every other path closes the response before retrying or reporting.
        if (successful) {
            val body: okhttp3.ResponseBody? = response.body
            if (body != null) {
                ExecutorPools.ioPool.submit {
                    AppUtils.downloadUpdate(
                        primary as FragmentActivity,
                        newHandler, progressDialog, body
                    )
                }
                return
            }
        }
        response.close()
        val sameUrl =
            AppUtils.baseUrl == AppUtils.fallbackUrl
        val activity = primary as FragmentActivity
        if (!sameUrl && AppUtils.fallbackUrl.startsWith("http")) {
            AppUtils.baseUrl = AppUtils.fallbackUrl
            AppUtils.fetchVersionInfo(activity, newHandler, progressDialog)
            return
        }
        DialogUtils.dismissDialog(progressDialog)
        // The failed response itself goes to the UI thread runnable, while onFailure passes the
        // exception instead.
        activity.runOnUiThread(DispatchRunnable(activity, newHandler, response, 24))
    }

    /**
     * Forwards to o with adjusted load data once the dispatcher is current.
     */
    override fun p(index: Int, periodId: s?, w0_: W0_2, data: x_2) {
        if (updateDispatcher(index, periodId)) {
            (secondary as D2.a).o(w0_, adjustLoadData(data))
        }
    }

    // Sums the encoded size of every segment for the given version
    fun totalBits(version: Version): Int {
        // Each segment costs 4 mode bits plus the count bits for this version; by ZXing's Mode
        // order, ordinal 1 is NUMERIC, e.g. 5 digits add 10 + 7 = 17 bits, ordinal 2 is
        // ALPHANUMERIC, where 3 characters add 11 + 6 = 17, ordinal 4 is BYTE at 8 bits per byte,
        // ordinal 5 is ECI and ordinal 6 is KANJI.
        var total = 0
        for (segment in primary as ArrayList<f2.e>) {
            val mode = segment.a_2
            val countBits = mode.getCharacterCountBits(version)
            var size = countBits + 4
            val count = segment.d
            when (mode.ordinal) {
                1 -> size += count / 3 * 10 + when (count % 3) {
                    1 -> 4
                    2 -> 7
                    else -> 0
                }
                2 -> size += count / 2 * 11 + if (count % 2 == 1) 6 else 0
                4 -> size += segment.a() * 8
                // This case assigns rather than adds, so the 4 mode bits are replaced by a flat 12
                // on top of the count bits.
                5 -> size = countBits + 12
                6 -> size += count * 13
            }
            total += size
        }
        return total
    }

    /**
     * Removes the key from the owner's map under the map's own lock, then cancels the scheduled
     * future without interrupting a run in progress.
     */
    override fun r(g_: j1.g_2) {
        val owner = primary as K0.a
        val str: String = secondary as String
        val future = tertiary as ScheduledFuture<*>
        synchronized(owner.a_2) { owner.a_2.remove(str) }
        future.cancel(false)
    }

    /**
     * Kind 25 only logs; other kinds hide the loading indicator, log the error and show a long
     * snackbar on the activity's content view.
     */
    override fun onFailure(e1: retrofit2.Call<ItemResponse>, throwable: Throwable) {
        when (kind) {
            25 -> {
                throwable.toString()
                val args = arrayOf<Any?>()
                Objects.requireNonNull(Timber)
                DebugLog.logError(*args)
            }
            else -> {
                LoadingIndicators.hideIndicator(primary as AVLoadingIndicatorView)
                val args = arrayOf<Any?>(throwable.toString())
                Objects.requireNonNull(Timber)
                DebugLog.logError(*args)
                Snackbar.make(
                    (tertiary as AppCompatActivity).requireViewById<View>(
                        android.R.id.content
                    ),
                    "addBookmarkItem error! " + throwable.localizedMessage,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * tertiary holds a pending line, so repeated calls without consuming it return true without
     * reading; queued lines come first, then the reader.
     */
    @Throws(IOException::class)
    fun hasNext(): Boolean {
        @Suppress("UNCHECKED_CAST")
        return if (tertiary as String? != null) {
            true
        } else if (!(secondary as ArrayDeque<String?>).isEmpty()) {
            tertiary = (secondary as ArrayDeque<String?>).poll()
            true
        } else {
            // Lines are trimmed of characters up to space, including control characters, and blank
            // lines are skipped, so "   " followed by " abc " leaves "abc" pending; end of input
            // returns false.
            do {
                tertiary = (primary as BufferedReader).readLine()
                if (tertiary == null) {
                    return false
                }
                tertiary = (tertiary as String).trim { it <= ' ' }
            } while ((tertiary as String).isEmpty())
            true
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 10 joins the segments with commas and no spaces.
            10 -> {
                val builder = StringBuilder()
                var previous: f2.e? = null
                for (segment in primary as ArrayList<f2.e>) {
                    if (previous != null) {
                        builder.append(",")
                    }
                    builder.append(segment.toString())
                    previous = segment
                }
                builder.toString()
            }
            17 -> {
                val sb = StringBuilder(32)
                sb.append(primary as String?)
                sb.append('{')
                var entry: h4.f_2? = (secondary as h4.f_2).o as h4.f_2?
                var separator = ""
                while (entry != null) {
                    val value = entry.n
                    sb.append(separator)
                    // Arrays are printed by deep-printing a one-element wrapper and dropping its
                    // outer brackets, e.g. an int array of 1 and 2 prints as [1, 2].
                    if (value != null && value.javaClass.isArray) {
                        val deepToString = Arrays.deepToString(arrayOf<Any?>(value))
                        sb.append(deepToString, 1, deepToString.length - 1)
                    } else {
                        sb.append(value)
                    }
                    entry = entry.o as h4.f_2?
                    separator = ", "
                }
                sb.append('}')
                sb.toString()
            }
            else -> super.toString()
        }
    }

    /**
     * A non-null periodId must match a holder entry by d, or the event is rejected; a null
     * periodId is accepted with no resolved id.
     */
    fun updateDispatcher(index: Int, periodId: s?): Boolean {
        val holder = primary as q0.l_2
        val source: q0.a = tertiary as q0.n_2
        var resolvedId: s? = null
        if (periodId != null) {
            var position = 0
            while (position < holder.o.size) {
                if ((holder.o[position] as o_2).n.d != periodId.d) {
                    position++
                    continue
                }
                val uid = periodId.a
                // A uid equal to holder.p.c is replaced by q0.h_2.d before being paired with
                // holder.n to build the resolved id.
                val mapped = if (holder.p.c == uid) q0.h_2.d else uid
                resolvedId = periodId.a(Pair.create(holder.n, mapped))
                break
            }
            if (resolvedId == null) {
                return false
            }
        }
        // The window index is offset by holder.r, e.g. index 2 with r 5 becomes 7.
        val shifted = index + holder.r
        val dispatcher = secondary as D2.a
        // The dispatcher is rebuilt only when the shifted index or resolved id differ from the
        // current one, so repeated events for the same period reuse it.
        if (dispatcher.n != shifted || !G0.p_2.a(dispatcher.o as s?, resolvedId)) {
            secondary = D2.a(
                shifted,
                source.b_2.p as CopyOnWriteArrayList<*>,
                7,
                resolvedId
            )
        }
        return true
    }

    fun adjustLoadData(data: x_2): x_2 {
        tertiary as q0.n_2
        val start = data.f
        val adjustedStart = data.f
        val end = data.g
        // Returning the same instance avoids allocating a copy when the bounds are unchanged.
        if (adjustedStart == start && end == end) {
            return data
        }
        return x_2(
            data.a,
            data.b,
            data.c,
            data.d,
            data.e,
            adjustedStart,
            end
        )
    }

    /**
     * Kind 25 builds playback info for the returned item and starts a download with its fields;
     * other kinds log the body, hide the indicator and report true, whatever the status or body.
     */
    override fun onResponse(e1: retrofit2.Call<ItemResponse>, u_: retrofit2.Response<ItemResponse>) {
        when (kind) {
            25 -> {
                val obj = u_.body() as ItemResponse?
                if (obj != null && obj.item != null) {
                    obj.status
                    System.currentTimeMillis()
                    val args = arrayOf<Any?>()
                    Objects.requireNonNull(Timber)
                    DebugLog.log(*args)

                    val activity = primary as RootActivity
                    // buildPlaybackInfo gets the fixed arguments 0, 0 and -1 together with the
                    // default shared preferences.
                    val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
                    val item = obj.item
                    val of = (secondary as ShowState)
                        .buildPlaybackInfo(
                            item, 0, 0, -1, defaultSharedPreferences
                        )

                    val title = of.audioTrack
                    val europeUrl = of.cookie
                    val plotSummary = of.userAgent
                    val cult = of.headers

                    val current = tertiary as MediaItem3
                    // The last-but-one argument is current.title only when current is a serial,
                    // otherwise null.
                    DownloadDialogUtils.prepareDownload(
                        activity,
                        europeUrl,
                        title,
                        plotSummary,
                        cult,
                        if (PlaybackUtils.isSerial(current)) current.title else null,
                        null, false
                    )
                }
            }
            else -> {
                val args = arrayOf<Any?>(u_.body())
                Objects.requireNonNull(Timber)
                DebugLog.log(*args)
                LoadingIndicators.hideIndicator(primary as AVLoadingIndicatorView)
                (secondary as BooleanCallback).onResult(true)
            }
        }
    }

    /**
     * Forwards to i with adjusted load data once the dispatcher is current.
     */
    override fun y(index: Int, periodId: s?, w0_: W0_2, data: x_2) {
        if (updateDispatcher(index, periodId)) {
            (secondary as D2.a).i(w0_, adjustLoadData(data))
        }
    }

    companion object {
        @JvmStatic
        @Throws(MalformedURLException::class)
        fun settingsUrl(handler: LoadingHandler): URL {
            // Expects a kind 7 handler: the host comes from tertiary, and the app id and both
            // version query values from the W1.b in primary, under the fixed path segments before
            // settings.
            val appendPath = Uri.Builder().scheme("https")
                .authority(handler.tertiary as String).appendPath("spi")
                .appendPath("v2")
                .appendPath("platforms").appendPath("android").appendPath("gmp")
            val info = handler.primary as W1.b
            val build =
                appendPath.appendPath(info.a_2).appendPath("settings")
                    .appendQueryParameter(
                        "build_version", info.d.c
                    )
                    .appendQueryParameter(
                        "display_version",
                        info.d.b
                    ).build()
            return URL(build.toString())
        }
    }
}
