/*
 * Packs five unrelated roles into one class, picked by the constructor and recorded in kind, with
 * the untyped fields offerOne, offerTwo, connectionPool and limiterTwo reinterpreted per role.
 * Kind 0 is an OkHttp Authenticator over a PlaybackSession, a ReentrantLock and a TokenRefresher.
 * Kind 1 carries an event's name, origin, Bundle and timestamp and converts to and from f1.r_2.
 * Kind 2 wraps an f1.b service and merges extra-parameter events into their main event. Kind 3
 * holds info-screen objects, and kind 4 owns a queue of RealConnection for reuse and leak pruning.
 * Each method casts fields to what its own kind stores, so calling it on another kind fails at a
 * cast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.network

import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import com.google.android.gms.internal.measurement.E0_2
import com.google.android.gms.internal.measurement.F0_2
import com.google.android.gms.internal.measurement.I0_2
import com.google.android.gms.internal.measurement.T1_2
import app.kino.util.L_2
import app.kino.util.c0_2
import app.kino.util.e1
import okhttp3.Address
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealCall
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.okHttpName
import okhttp3.internal.platform.Platform
import watch.kino.activity.InfoActivity
import watch.kino.api2.PlaybackSettings
import watch.kino.model.PlaybackSession
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Shared holder; [kind] tells which constructor built it and how the untyped fields are used.
 */
class ConnectionPool : Authenticator {
    /**
     * Set once by each constructor: 0 authenticator, 1 event record, 2 event-params processor, 3
     * info screen, 4 connection pool; only toString reads it.
     */
    val kind: Int
    /**
     * Holds the session (0), event name (1), cached main event (2), the activity (3) or the task
     * queue (4).
     */
    var offerOne: Any? = null
    /**
     * Holds the lock (0), origin (1), the cached main event's id (2), the PlaybackSettings
     * callback (3) or the value from B4.n_2 (4).
     */
    var offerTwo: Any? = null
    /**
     * Holds the TokenRefresher (0), the params Bundle (1), the f1.b service (2), the host activity
     * (3) or the RealConnection queue (4).
     */
    val connectionPool: Any?
    var limiterTwo: Long = 0
    // Kind 3 (the info screen): the activity and the host, under the names InfoClickListener uses.
    @JvmField
    var source: Any? = null
    @JvmField
    var holder: Any? = null
    @JvmField
    var lock: Any? = null
    @JvmField
    var timing: Long = 0

    /**
     * Kind 1; limiterTwo holds the event timestamp here.
     */
    constructor(limiterTwo: Long, params: Bundle?, name: String?, origin: String?) {
        kind = 1
        offerOne = name
        offerTwo = origin
        connectionPool = params
        this.limiterTwo = limiterTwo
    }

    companion object {
        @JvmStatic
        fun fromEventParcel(event: f1.r_2): ConnectionPool {
            val bundle = event.n.b()
            // The event's fields go into the kind-1 constructor in the order timestamp, params,
            // name, origin.
            return ConnectionPool(event.p, bundle, event.m, event.o)
        }
    }

    /**
     * Kind 4 only. Scans the queue in order and hands the first connection that passes the
     * multiplexing filter and isEligible to the call, returning true. Each check holds the
     * connection's monitor, so its state cannot change mid-check. With requireMultiplexed false
     * every connection is considered; an empty queue returns false.
     */
    fun acquirePooledConnection(
        address: Address,
        call: RealCall,
        routes: List<Route>?,
        requireMultiplexed: Boolean
    ): Boolean {
        val connections = connectionPool as ConcurrentLinkedQueue<RealConnection>
        for (connection in connections) {
            synchronized(connection) {
                if (!requireMultiplexed || connection.isMultiplexed) {
                    if (connection.isEligible(address, routes)) {
                        call.acquireConnectionNoEvents(connection)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Kind 0. Returns null to give up, or a copy of the request with a new Bearer header to retry
     * it.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        val session = offerOne as PlaybackSession
        val request = response.request
        var res: Response? = response.priorResponse
        // If any earlier response in the chain was already a 401, a retry has been tried and
        // failed, so this stops instead of looping.
        while (res != null) {
            if (res.code == 401) return null
            res = res.priorResponse
        }
        // Holding the lock serializes refreshes, so concurrent 401s cause one refresh and the
        // other callers pick up the new token.
        return (offerTwo as ReentrantLock).withLock {
            var currentToken: String? = session.title
            if (currentToken.isNullOrEmpty()) return null
            val requestToken = request.headers["Authorization"]
            // Only a request that carried the current token triggers a refresh; one sent with an
            // older token is retried with the current one directly. Refreshes happen at most once
            // per 4000 ms: with the last at 10000 and now 12500 the gap is 2500, so null is
            // returned.
            if ("Bearer $currentToken" == requestToken) {
                if (System.currentTimeMillis() - limiterTwo < 4000) return null
                (connectionPool as TokenRefresher).refreshSession()
                limiterTwo = System.currentTimeMillis()
                // Re-read after the refresh; if it is still empty or equal to the one sent, the
                // retry would fail the same way, so null is returned.
                currentToken = session.title
            }
            if (currentToken.isNullOrEmpty() || "Bearer $currentToken" == requestToken) {
                null
            } else {
                request.newBuilder().header("Authorization", "Bearer $currentToken").build()
            }
        }
    }

    /**
     * Kind 4. Drops call references whose referent has been collected, logs each as a leak, marks
     * the connection closed to new exchanges and returns how many live references remain. When the
     * last one goes, idleAtNs is moved back by the keep-alive in limiterTwo. The connection then
     * already counts as idle that long, can be evicted at once, and 0 is returned.
     */
    fun pruneLeakedConnections(connection: RealConnection, now: Long): Int {
        val references = connection.calls
        var i = 0
        // i advances only past live references, because removeAt shifts the next element into slot
        // i.
        while (i < references.size) {
            val reference = references[i]
            if (reference.get() != null) {
                i++
                continue
            }

            // A connection was leaked. Record any stack traces then keep searching.
            val callReference = reference as RealCall.CallReference
            val message = "A connection to " + connection.route().address.url +
                    " was leaked. Did you forget to close a response body?"
            Platform.get().logCloseableLeak(message, callReference.callStackTrace)

            references.removeAt(i)
            connection.noNewExchanges = true

            // If this was the last allocation, the connection is eligible for immediate eviction.
            if (references.isEmpty()) {
                connection.idleAtNs = now - limiterTwo
                return 0
            }
        }
        return references.size
    }

    /**
     * Kind 2. An event carrying "_eid" is either a main event or, when named "_ep", an
     * extra-params event tied to a stored main event by that id. The returned event has the
     * resolved name and merged params. Without "_eid" the event is rebuilt with its own name and
     * params. A null return drops the event.
     */
    fun processEventParams(
        event: F0_2,
        appId: String?
    ): F0_2? {
        var name: String? = event.w()
        var params = event.x() as List<I0_2>
        val service = connectionPool as f1.b
        service.n.N()
        val eventId = L_2.U0(event, "_eid") as Long?
        if (eventId != null) {
            val isExtraParams = name == "_ep"
            val scion = service.m as c0_2
            val manager = service.n
            if (isExtraParams) {
                manager.N()
                // The extra event's real name comes from its "_en" param; without one the event is
                // logged and dropped.
                name = L_2.U0(event, "_en") as String?
                if (TextUtils.isEmpty(name)) {
                    val logger = scion.u_2
                    c0_2.f(logger)
                    logger.s.c(eventId, "Extra parameter without an event name. eventId")
                    return null
                }
                // The main event in offerOne and its id in offerTwo are reused across consecutive
                // extra events. Only an event with a different id loads them from
                // main_event_params, together with how many extra events remain.
                if (offerOne == null || offerTwo == null || eventId != offerTwo as Long) {
                    val store = manager.o
                    e1.F(store)
                    val storeScion = store.m as c0_2
                    store.P0()
                    store.Q0()
                    var cursor: Cursor? = null
                    var pair: Pair<F0_2, Long>? = null
                    try {
                        cursor = store.h1().rawQuery(
                            "select main_event, children_to_process from main_event_params where app_id=? and event_id=?",
                            arrayOf(appId, eventId.toString())
                        )
                        // An empty result, a blob that fails to parse or a SQLite error all leave
                        // pair null, which is logged below and drops the event; the cursor is
                        // closed in every case.
                        if (!cursor.moveToFirst()) {
                            val logger = storeScion.u_2
                            c0_2.f(logger)
                            logger.z.b("Main event not found")
                        } else {
                            val blob = cursor.getBlob(0)
                            val childCount: Long = cursor.getLong(1)
                            try {
                                val mainEvent = (L_2.m1(F0_2.u(), blob) as E0_2).d() as F0_2
                                pair = Pair.create(mainEvent, childCount)
                            } catch (ex: IOException) {
                                val logger = storeScion.u_2
                                c0_2.f(logger)
                                logger.r.e(
                                    "Failed to merge main event. appId, eventId",
                                    f1.J_2.W0(appId), eventId, ex
                                )
                            }
                        }
                    } catch (ex: SQLiteException) {
                        val logger = storeScion.u_2
                        c0_2.f(logger)
                        logger.r.c(ex, "Error selecting main event")
                    } finally {
                        cursor?.close()
                    }
                    val first = pair?.first
                    if (pair == null || first == null) {
                        val logger = scion.u_2
                        c0_2.f(logger)
                        logger.s.d(name, "Extra parameter without existing main event. eventName, eventId", eventId)
                        return null
                    }
                    offerOne = first
                    limiterTwo = pair.second
                    manager.N()
                    // The cached id comes from the loaded event itself, so the next extra event
                    // with the same id skips the query.
                    offerTwo = L_2.U0(offerOne as F0_2, "_eid") as Long?
                }
                // Each extra event uses up one from the count. Example: a main event with "_epc" 2
                // stores 2. The first extra event brings it to 1 and passes that to X0; the second
                // brings it to 0 and deletes every main_event_params row of the app.
                limiterTwo -= 1L
                if (limiterTwo <= 0L) {
                    val store = manager.o
                    e1.F(store)
                    store.P0()
                    val storeScion = store.m as c0_2
                    val logger = storeScion.u_2
                    c0_2.f(logger)
                    logger.z.c(appId, "Clearing complex main event info. appId")
                    try {
                        store.h1().execSQL("delete from main_event_params where app_id=?", arrayOf(appId))
                    } catch (ex: SQLiteException) {
                        val errorLogger = storeScion.u_2
                        c0_2.f(errorLogger)
                        errorLogger.r.c(ex, "Error clearing complex main event")
                    }
                } else {
                    val store = manager.o
                    e1.F(store)
                    store.X0(appId, eventId, limiterTwo, offerOne as F0_2)
                }
                // Parameters of the main event that the extra event does not override.
                val uniqueParams = ArrayList<I0_2>()
                // Params are matched by v(), and the result puts the main event's remaining params
                // first, then this event's. Example: main a, b and extra b, c give a, b, c.
                for (param in (offerOne as F0_2).x() as List<I0_2>) {
                    manager.N()
                    if (L_2.T0(event, param.v()) == null) {
                        uniqueParams.add(param)
                    }
                }
                if (uniqueParams.isNotEmpty()) {
                    uniqueParams.addAll(params)
                    params = uniqueParams
                } else {
                    val logger = scion.u_2
                    c0_2.f(logger)
                    logger.s.c(name, "No unique parameters in main event. eventName")
                }
            } else {
                // A main event becomes the cached one, and its "_epc" value, defaulting to 0, sets
                // how many extra events to expect; only a positive count is passed with the event
                // to X0.
                offerTwo = eventId
                offerOne = event
                manager.N()
                val defaultCount: Serializable = 0L
                val count: Serializable? = L_2.U0(event, "_epc")
                limiterTwo = (count ?: defaultCount) as Long
                if (limiterTwo <= 0L) {
                    val logger = scion.u_2
                    c0_2.f(logger)
                    logger.s.c(name, "Complex event with zero extra param count. eventName")
                } else {
                    val store = manager.o
                    e1.F(store)
                    store.X0(appId, eventId, limiterTwo, event)
                }
            }
        }
        // The event is rebuilt through its builder so the resolved name and params replace the
        // originals.
        val builder: T1_2 = event.g() as E0_2
        builder.h()
        F0_2.D(builder.n as F0_2, name)
        builder.h()
        F0_2.B(builder.n as F0_2)
        builder.h()
        F0_2.A(builder.n as F0_2, params)
        return builder.d() as F0_2
    }

    /**
     * Kind 1 back to an f1.r_2; the params are copied into a new Bundle before wrapping, so the
     * record does not share the stored Bundle.
     */
    fun toEventRecord(): f1.r_2 {
        val params = connectionPool as Bundle?
        val bundle = Bundle(params)
        val wrapped = f1.q_2(bundle)
        val origin = offerTwo as String?
        val timestamp = limiterTwo
        val name = offerOne as String?
        return f1.r_2(name, wrapped, origin, timestamp)
    }

    override fun toString(): String {
        // Only kind 1 has a custom form; the other kinds fall back to the default Object text.
        return when (kind) {
            1 -> {
                val params = (connectionPool as Bundle).toString()
                "origin=${offerTwo as String?},name=${offerOne as String?},params=$params"
            }
            else -> super.toString()
        }
    }

    /**
     * Kind 2 keeps only the service; offerOne, offerTwo and limiterTwo start empty and fill as
     * events pass through processEventParams.
     */
    constructor(service: f1.b) {
        kind = 2
        connectionPool = service
    }

    /**
     * Kind 0; every authenticator over the same session needs the same lock for its refreshes to
     * be serialized.
     */
    constructor(session: PlaybackSession, lock: ReentrantLock, refresher: TokenRefresher) {
        kind = 0
        offerOne = session
        offerTwo = lock
        connectionPool = refresher
    }

    /**
     * Kind 3 stores the activity, callback and host twice, in the generic fields and in source,
     * holder and lock.
     */
    constructor(activity: InfoActivity, callback: PlaybackSettings, host: InfoActivity) {
        kind = 3
        limiterTwo = 0L
        offerOne = activity
        offerTwo = callback
        connectionPool = host
        source = activity
        holder = host
        lock = callback
    }

    /**
     * Kind 4: limiterTwo is a five-unit keep-alive in nanoseconds, so TimeUnit.MINUTES gives
     * 300,000,000,000; the connection queue starts empty.
     */
    constructor(taskRunner: TaskRunner, timeUnit: TimeUnit) {
        kind = 4
        limiterTwo = timeUnit.toNanos(5L)
        offerOne = taskRunner.newQueue()
        val taskName = "$okHttpName ConnectionPool"
        offerTwo = B4.n_2(this, taskName, 3)
        connectionPool = ConcurrentLinkedQueue<RealConnection>()
    }
}
