package app.ui

import G3.y
import H2.n_2
import H3.q_2
import Q4.A0_2
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.internal.measurement.g1_2
import com.google.android.gms.internal.measurement.h1
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.WriterException
import h3.D_2
import h3.H_2
import h3.t_2
import h3.v_2
import io.reactivex.exceptions.CompositeException
import java.io.IOException
import java.io.StringWriter
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.Optional
import java.util.Stack
import javax.net.ssl.SSLHandshakeException
import k3.A_2
import k3.C_2
import k3.G_2
import k3.I_2
import k3.J_2
import k3.K_2
import k3.S_2
import k3.i_2
import k3.z_2
import watch.kino.App
import watch.kino.R
import watch.kino.activation.ActivationService
import watch.kino.activity.ActivateActivity
import watch.kino.activity.BookmarkActivity
import watch.kino.activity.BookmarksActivity
import watch.kino.activity.CollectionActivity
import watch.kino.activity.ISeeActivity
import watch.kino.activity.SpeedtestActivity
import watch.kino.activity.TVActivity
import watch.kino.model.BookmarksResponse
import watch.kino.model.CollectionResponse
import watch.kino.model.DeviceCode
import watch.kino.model.SpeedtestResponse
import watch.kino.model.StatusResponse
import watch.kino.model.TvResponse

class CallbackHandler : D1.a<Any?>, h3.l_2<Any?, Any?>, J4.o_2<Any?, Any?>, n2.f_2<Any?>, M.b, O0.d_2, O0.b,
    O0.c_2, j1.c_2<Any?>, J4.h_2<Any?>, app.util.V_2, e5.d_2, n2.m_2<Any?>, S3.e {
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    /**
     * willRenderOverrider is ignored and target stays null until assigned.
     */
    constructor(kind: Int, willRenderOverrider: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * time is not kept, only the activity.
     */
    constructor(activity: AppCompatActivity, time: Long, kind: Int) {
        this.kind = kind
        target = activity
    }

    /**
     * Kind 10 gets a ThreadLocal and every other kind a Stack. pushRopeNode casts target to Stack,
     * so it must not run on a kind 10 instance.
     */
    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            10 -> {
                ThreadLocal<Any>()
            }

            else -> {
                Stack<Any>()
            }
        }
    }

    override fun get(): Any? {
        return target
    }

    /**
     * Pushes a byte string onto the rope stack in target, splitting y nodes down to their leaves.
     * Only works when target is a Stack, which means kind was not 10.
     */
    fun pushRopeNode(byteString: G3.d_2) {
        if (byteString.j()) {
            val size = byteString.size()
            val depthTable = y.t
            // Arrays.binarySearch requires y.t sorted ascending. A miss returns -(insertionPoint)
            // - 1, and this line turns it into the index of the largest entry not above size. For
            // example, a size between y.t[3] and y.t[4] gives -5, which becomes 3.
            var index = Arrays.binarySearch(depthTable, size)
            if (index < 0) {
                index = -(index + 1) - 1
            }
            // y.t must hold an entry larger than any size pushed here, or index + 1 runs past its
            // end.
            val minLength = depthTable[index + 1]
            @Suppress("UNCHECKED_CAST")
            val stack = target as Stack<G3.d_2>
            // A leaf is pushed as is when the stack is empty or the top is already at least
            // minLength long. Otherwise it is merged into the stack first.
            if (!stack.isEmpty() && stack.peek().size() < minLength) {
                val depth = depthTable[index]
                var newTop: G3.d_2 = stack.pop()

                // Concatenate the next-to-top as long as it is too short.
                while (!stack.isEmpty() && stack.peek().size() < depth) {
                    val left = stack.pop()
                    newTop = y(left, newTop)
                }

                // Concatenate the new node: it becomes the new "top" node.
                var newTree = y(newTop, byteString)

                // See if we can attach the new tree to an even bigger existing one.
                while (!stack.isEmpty()) {
                    // The bucket is looked up again from the merged tree's n, because every merge
                    // grows it.
                    var treeIndex = Arrays.binarySearch(y.t, newTree.n)
                    if (treeIndex < 0) {
                        treeIndex = -(treeIndex + 1) - 1
                    }
                    val nextMinLength = y.t[treeIndex + 1]
                    // Merging stops once the top is long enough for the merged tree's own bucket.
                    // Sizes down the stack therefore stay in separate depth buckets.
                    if (stack.peek().size() >= nextMinLength) {
                        break
                    }
                    val left = stack.pop()
                    newTree = y(left, newTree)
                }
                stack.push(newTree)
                return
            }
            stack.push(byteString)
        } else {
            // Only y nodes have children. Any other non-leaf type is rejected rather than silently
            // dropped.
            if (byteString !is y) {
                throw IllegalArgumentException("Has a new type of ByteString been created? Found " + byteString.javaClass)
            }
            // Left goes before right so that bytes keep their order in the rope.
            pushRopeNode(byteString.o)
            pushRopeNode(byteString.p)
        }
    }

    fun sendMessage(what: Int) {
        (target as Handler).sendEmptyMessage(what)
    }

    /**
     * A null result from the wrapped converter becomes Optional.empty instead of null.
     */
    @Throws(IOException::class)
    override fun convert(value: Any?): Any? {
        val body = value as u4.S_2
        @Suppress("UNCHECKED_CAST")
        return Optional.ofNullable((target as J4.o_2<u4.S_2, Any?>).convert(body))
    }

    override fun c(result: L0.b) {
        (target as M0.d_2).c(result)
    }

    override fun d(cause: Int) {
        (target as M0.c_2).d(cause)
    }

    override fun onConnected() {
        (target as M0.c_2).onConnected()
    }

    /**
     * A zero n calls client.f with null and client.r(). Any other result goes to the listener, and
     * is lost when p is null.
     */
    override fun g(result: L0.b) {
        val client = target as O0.e
        if (result.n == 0) {
            client.f(null, client.r())
            return
        }
        val listener = client.p
        listener?.c(result)
    }

    /**
     * Only kind 5 forwards the disposable; every other kind drops it.
     */
    override fun a(disposable: q2.b) {
        when (kind) {
            5 -> (target as n2.f_2<Any?>).a(disposable)
            else -> return
        }
    }

    /**
     * A null response throws at once. Otherwise the observer gets a new K4.d_2(0), not value
     * itself.
     */
    override fun J(value: Any?) {
        if (value == null) {
            throw NullPointerException("response == null")
        }
        val result = K4.d_2(0)
        (target as n2.f_2<Any?>).J(result)
    }

    override fun b() {
        (target as n2.f_2<Any?>).b()
    }

    /**
     * Only kind 5 reacts. A non-null error is turned into a normal K4.d_2(0) value followed by
     * completion. A null error, or a failure while delivering, goes to observer.onError instead.
     */
    override fun onError(error: Throwable?) {
        when (kind) {
            5 -> {
                val observer = target as n2.f_2<Any?>
                try {
                    if (error == null) {
                        throw NullPointerException("error == null")
                    }
                    observer.J(K4.d_2(0))
                } catch (failure: Throwable) {
                    try {
                        observer.onError(failure)
                    } catch (inner: Throwable) {
                        // If onError itself throws, both throwables go together as a
                        // CompositeException to I2.K_2.w, and completion is never signalled.
                        I2.s.E(inner)
                        I2.K_2.w(CompositeException(failure, inner))
                    }
                    return
                }
                // Completion runs only after J delivered without throwing.
                observer.b()
            }

            else -> return
        }
    }

    private fun ignoreError(error: Throwable) {}

    private fun ignoreSubscription(disposable: q2.b) {}

    override fun onSuccess(value: Any?) {
        val result = value as SpeedtestResponse?
        System.currentTimeMillis()
        logVerbose()
        // Rows are updated only for code 200 with data and speedtest present.
        if (result != null && result.getCode() != null && result.getCode() == 200 && result.getData() != null && result.getData().getSpeedtest() != null) {
            for (server in result.getData().getSpeedtest().getResult().getServers()) {
                // проверка принадлежит ли станция текущему серверу
                val suffix = if (server.getCurrent() == 1) " (ТЕКУЩИЙ СЕРВЕР)" else ""
                val type = server.getType()
                val activity: AppCompatActivity = target as SpeedtestActivity
                // Type 1 writes speeddata1 and every other type writes speeddata2. A later server
                // of the same type overwrites the earlier one.
                val speedtest =
                    if (type == 1) activity.findViewById<TextView>(R.id.speeddata1)
                    else activity.findViewById<TextView>(R.id.speeddata2)
                Locale.getDefault()
                speedtest.text = "${server.getName().uppercase(Locale.getDefault())}$suffix"
            }
        }
    }

    /**
     * checked is ignored, and the state is refreshed from the player.
     */
    override fun l(checked: Boolean) {
        val activity = target as ISeeActivity
        activity.updateState(activity.player.getState())
    }

    /**
     * An IOException is swallowed, and whatever was written before it is returned, possibly
     * incomplete.
     */
    fun serialize(value: Any?): String {
        val writer = StringWriter()
        try {
            val config = target as F1.e
            val jsonWriter = F1.f_2(writer, config.a, config.b, config.c, config.d)
            jsonWriter.h(value)
            jsonWriter.j()
            jsonWriter.b.flush()
        } catch (ignored: IOException) {
        }
        return writer.toString()
    }

    /**
     * A nested class is found through its outer class's scope by simple name, recursing outward. A
     * top-level class is found through the package fragment of its parent name. Null is returned
     * when nothing resolves to an h3.e.
     */
    fun resolveClass(javaClass: n3.n_2): h3.e? {
        val fqName = javaClass.c()
        val jClass = javaClass.a
        val declaringClass = jClass.declaringClass
        var result: h3.e? = null
        val outer = if (declaringClass != null) n3.n_2(declaringClass) else null
        if (outer != null) {
            val outerClass = resolveClass(outer)
            val scope = outerClass?.l0()
            val classifier = scope?.a(F3.f_2.e(jClass.simpleName), p3.b.FROM_JAVA_LOADER)
            // A classifier that is not an h3.e, or an unresolved outer class, yields null.
            return if (classifier is h3.e) classifier else result
        }
        val parent = fqName.e()
        val packageFragment = I2.r_2.d0((target as t3.d_2).a(parent)) as u3.p_2?
        if (packageFragment != null) {
            result = packageFragment.v.d.v(F3.f_2.e(jClass.simpleName), javaClass)
        }
        return result
    }

    override fun j() {
        (target as ActivateActivity).finish()
    }

    override fun z() {
        (target as ActivateActivity).startActivation()
    }

    override fun x(call: J4.e<Any?>, response: J4.U_2<Any?>) {
        when (kind) {
            16 -> {
                val deviceCode = response.b as DeviceCode?
                if (response.a.c() && deviceCode != null && deviceCode.getUserCode() != null) {
                    val activity = (target as Q4.f_2).b
                    // A good code resets the 7000 ms interval, undoing any doubling left by
                    // earlier 429 replies, and clears nextPollAt.
                    activity.pollInterval = 7000L // каждые 7 сек.
                    activity.nextPollAt = 0L
                    logVerbose(deviceCode)
                    val userCode = deviceCode.getUserCode()
                    // A user code containing "0" or "O" is ignored entirely. The dialog stays
                    // open, nothing is shown and no service is started.
                    if (!userCode.contains("0") && !userCode.contains("O")) {
                        // The dialog is dismissed only while the activity is not finishing and the
                        // dialog is showing.
                        if (!(target as Q4.f_2).b.isFinishing && (target as Q4.f_2).a_2.isShowing) {
                            (target as Q4.f_2).a_2.dismiss()
                        }
                        (target as Q4.f_2).cancel()
                        val activateActivity = (target as Q4.f_2).b
                        if (!deviceCode.getUserCode().isEmpty()) {
                            activateActivity.findViewById<View>(2131362294).visibility = View.VISIBLE
                            activateActivity.findViewById<View>(2131362295).visibility = View.VISIBLE
                            activateActivity.findViewById<View>(2131362650).visibility = View.VISIBLE
                            activateActivity.findViewById<View>(2131362649).visibility = View.VISIBLE
                            activateActivity.findViewById<View>(2131362732).visibility = View.VISIBLE
                            val userName = PreferenceManager.getDefaultSharedPreferences(activateActivity)
                                .getString("user_name", "")
                            activateActivity.userCode = deviceCode.getUserCode()
                            val url = deviceCode.getVerificationUrl() + "?code=" + activateActivity.userCode
                            activateActivity.verificationUrl = url
                            val qrView = activateActivity.findViewById<ImageView>(2131362410)
                            if (qrView != null && t5.c_2.D(activateActivity)) {
                                // Draw the activation URL as a QR code
                                try {
                                    // matrix.m serves as both width and height, so the matrix is
                                    // taken as square. MARGIN 2 sets the quiet zone width.
                                    val matrix = h1.f(url, Collections.singletonMap(a2.a.MARGIN, 2))
                                    val size = matrix.m
                                    val pixels = IntArray(size * size)
                                    for (row in 0 until size) {
                                        for (column in 0 until size) {
                                            // Pixels are row-major and matrix.a takes the column
                                            // first. For size 25 the array holds 625 pixels, and
                                            // row 2, column 3 lands at index 2 * 25 + 3 = 53.
                                            pixels[row * size + column] = if (matrix.a(column, row)) Color.BLACK else Color.WHITE
                                        }
                                    }
                                    val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
                                    qrView.setImageDrawable(Q4.c_2(activateActivity.resources, bitmap))
                                    qrView.visibility = View.VISIBLE
                                } catch (ignored: WriterException) {
                                    logInfo()
                                } catch (ignored: RuntimeException) {
                                    logInfo()
                                }
                            }
                            activateActivity.urlView.text = deviceCode.getVerificationUrl()
                            activateActivity.codeView.text = deviceCode.getUserCode()
                            activateActivity.application as App
                            val code = deviceCode.getDeviceCode()
                            val expires = deviceCode.getExpiresIn().toLong()
                            val interval = deviceCode.getInterval().toLong()
                            ActivationService.state = 2
                            // On Android 8 and later, a service started this way must call
                            // startForeground soon or the system stops it. expires and interval
                            // are passed exactly as the server sent them.
                            ContextCompat.startForegroundService(
                                activateActivity,
                                Intent(activateActivity, ActivationService::class.java).putExtra("code", code)
                                    .putExtra("user", userName).putExtra("expires", expires)
                                    .putExtra("interval", interval)
                            )
                            // expiresIn is taken as seconds. For example, 900 gives an end time
                            // 900000 ms from now, and the countdown ticks toward it.
                            val endTime = System.currentTimeMillis() + deviceCode.getExpiresIn() * 1000
                            activateActivity.stopped = false
                            val countdown = Q4.d_2(activateActivity, endTime, 0)
                            activateActivity.countdown = countdown
                            countdown.run()
                        }
                    }
                } else {
                    val raw = response.a
                    val code = raw.p
                    // 429 backoff. Retry-After is read as whole seconds. A missing header, or one
                    // in HTTP-date form that fails to parse, becomes -1, and the current
                    // pollInterval is used instead.
                    if (code == 429) {
                        var retry: Long
                        try {
                            val after = raw.r.c("Retry-After")
                            retry = if (after != null) {
                                after.trim().toLong() * 1000L // сек -> мс
                            } else {
                                -1L
                            }
                        } catch (ignored: NumberFormatException) {
                            retry = -1L
                        }
                        (target as Q4.f_2).b.nextPollAt =
                            System.currentTimeMillis() + if (retry <= 0L) (target as Q4.f_2).b.pollInterval else retry
                        val activity = (target as Q4.f_2).b
                        // Doubling is capped, so the interval runs 7000, 14000, 28000, 56000, then
                        // stays at 56000 ms.
                        activity.pollInterval = Math.min(activity.pollInterval * 2L, 56000L)
                        logWarning((target as Q4.f_2).b.nextPollAt)
                    } else if (code != 504) {
                        (target as Q4.f_2).b.stopped = true
                        val errorMsg = "Код ошибки сервиса: " + response.a.p
                        (target as Q4.f_2).b.showError(errorMsg, Q4.e(this, 0))
                    }
                }
            }

            18 -> {
                logVerbose(response.a.toString())
                val callback = target as k5.b
                (callback.o as BookmarkActivity).state.getItems().clear()
                val activity = callback.o as BookmarkActivity
                activity.state.getInfo().setTotal(activity.state.getInfo().getTotal() - 1)
                activity.load(1)
            }

            19 -> {
                logVerbose(response.a.toString())
                val status = response.b as StatusResponse?
                if (status != null && status.getCode() == 200) {
                    val activity = (target as g1_2).o as BookmarksActivity
                    activity.reload()
                }
            }

            20 -> {
                val body = response.b
                Objects.toString(body)
                System.currentTimeMillis()
                logVerbose()
                val bookmarks = body as BookmarksResponse?
                val bookmarksActivity = target as BookmarksActivity
                // A null body or a null item list stores an empty response. The list keeps its
                // current adapter, while progress and refresh are cleared either way.
                if (bookmarks != null && bookmarks.getItems() != null) {
                    bookmarksActivity.bookmarks.setResponse(bookmarks)
                    val adapter = R4.b(bookmarksActivity.baseContext, bookmarksActivity.bookmarks.getItems(), 0)
                    bookmarksActivity.listView.adapter = adapter
                    bookmarksActivity.listView.requestFocus()
                    bookmarksActivity.listView.setSelection(bookmarksActivity.selectedPosition)
                } else {
                    val empty = BookmarksResponse()
                    empty.setItems(ArrayList())
                    bookmarksActivity.bookmarks.setResponse(empty)
                }
                t5.u.b(bookmarksActivity.progressView)
                bookmarksActivity.swipeRefresh.isRefreshing = false
            }

            21 -> {
                val successful = response.a.c()
                val collectionActivity = target as CollectionActivity
                if (successful) {
                    System.currentTimeMillis()
                    logVerbose()
                    t5.u.b(collectionActivity.progressView)
                    val collection = response.b as CollectionResponse?
                    collectionActivity.items =
                        if (collection != null && collection.getItems() != null) collection.getItems() else ArrayList()
                    collectionActivity.titleView.text = String.format(
                        Locale.getDefault(),
                        "%s (%d ФИЛЬМОВ)",
                        collectionActivity.collectionName,
                        collectionActivity.items.size
                    )
                    collectionActivity.listView.visibility = View.VISIBLE
                    collectionActivity.adapter = R4.o_2(
                        collectionActivity.baseContext, collectionActivity.items
                    )
                    collectionActivity.listView.adapter = collectionActivity.adapter
                    collectionActivity.listView.requestFocus()
                    collectionActivity.adapter.notifyDataSetChanged()
                    collectionActivity.swipeRefresh.isRefreshing = false
                } else if (App.getAccount(collectionActivity.applicationContext).getToken().isEmpty()) {
                    collectionActivity.finish()
                    collectionActivity.startActivity(
                        Intent(
                            collectionActivity.applicationContext, ActivateActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    )
                }
            }

            23 -> {
                val callback = target as F0.t_2
                // Nothing is touched once the activity is finishing.
                if (!(callback.n as ISeeActivity).isFinishing) {
                    val successful = response.a.c()
                    val activity = callback.n as ISeeActivity
                    if (successful) {
                        activity.onServerAvailable()
                        val binding = activity.binding
                        if (binding != null) {
                            (binding.r as TextView).visibility = View.VISIBLE
                            (activity.binding.r as TextView).setBackgroundColor(Color.parseColor("#2E7D32"))
                            (activity.binding.r as TextView).setTextColor(Color.WHITE)
                            (activity.binding.r as TextView).text = "Сервер доступен."
                            (activity.binding.r as TextView).setOnClickListener(Q4.x_2(activity, 0))
                        }
                    } else {
                        // An unsuccessful check is retried after 6 s. The failure path in s does
                        // the same.
                        activity.handler.postDelayed(activity.serverCheck, 6000L)
                    }
                }
            }

            else -> {
                val successful = response.a.c()
                val activity = target as TVActivity
                if (successful) {
                    System.currentTimeMillis()
                    logVerbose()
                    t5.u.b(activity.progressView)
                    val channels = response.b as TvResponse?
                    if (channels != null && channels.getChannels() != null) {
                        val tvItemsList = ArrayList(channels.getChannels())
                        val settings =
                            activity.getSharedPreferences("tv_channels_watched", Context.MODE_PRIVATE)
                        // Channels are ordered by a comparator over the "tv_channels_watched"
                        // preferences before the list is stored.
                        Collections.sort(tvItemsList, A0_2(settings, 0))
                        activity.channels.setItems(tvItemsList) // заполнить данными с сервера
                        activity.listView.visibility = View.VISIBLE
                        activity.adapter = R4.w_2(
                            activity.baseContext, activity.channels.getItems()
                        )
                        activity.listView.adapter = activity.adapter
                        activity.listView.requestFocus()
                        activity.adapter.notifyDataSetChanged()
                        activity.swipeRefresh.isRefreshing = false
                    }
                } else if (App.getAccount(activity.applicationContext).getToken().isEmpty()) {
                    activity.finish()
                    activity.startActivity(
                        Intent(
                            activity.applicationContext, ActivateActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    )
                }
            }
        }
    }

    /**
     * Renders a class descriptor into the StringBuilder passed as data. A T() of 4 skips
     * visibility, type parameters, the constructor and supertypes.
     */
    override fun i(descriptor: z_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        val isExternal = descriptor.T() == 4
        if (!renderer.p()) {
            renderer.w(builder, descriptor, null)
            val contextReceivers = descriptor.s0()
            renderer.A(builder, contextReceivers)
            if (!isExternal) {
                renderer.f0(descriptor.getVisibility(), builder)
            }
            // Modality is left out for T() 2 with c() 4, and for a T() accepted by a.a with c() 1.
            if ((descriptor.T() != 2 || descriptor.c() != 4) &&
                (!androidx.concurrent.futures.a.a(descriptor.T()) || descriptor.c() != 1)
            ) {
                val modality = descriptor.c()
                renderer.J(builder, modality, H3.h_2.t(descriptor))
            }
            renderer.I(descriptor, builder)
            renderer.L(builder, renderer.o().contains(H3.i_2.INNER) && descriptor.A(), "inner")
            renderer.L(builder, renderer.o().contains(H3.i_2.DATA) && descriptor.u0(), "data")
            renderer.L(builder, renderer.o().contains(H3.i_2.INLINE) && descriptor.isInline(), "inline")
            renderer.L(builder, renderer.o().contains(H3.i_2.VALUE) && descriptor.y(), "value")
            renderer.L(builder, renderer.o().contains(H3.i_2.FUN) && descriptor.q(), "fun")
            // The companion flag takes priority over the kind keyword chosen from the ordinal of
            // T().
            val kind: String = if (descriptor.l()) {
                "companion object"
            } else {
                when (com.bumptech.glide.h_2.c(descriptor.T())) {
                    0 -> "class"
                    1 -> "interface"
                    2 -> "enum class"
                    3 -> "enum entry"
                    4 -> "annotation class"
                    5 -> "object"
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            builder.append(renderer.G(kind))
        }
        val noName = I3.e.l(descriptor)
        val options = renderer.a_2
        if (!noName) {
            if (!renderer.p()) {
                H3.h_2.V(builder)
            }
            renderer.N(descriptor, builder, true)
        } else {
            // With option 30 set, a descriptor that has no name is written as "companion object
            // of" followed by the containing declaration's name.
            if (options.F.getValue(options, H3.l_2.W[30]) as Boolean) {
                if (renderer.p()) {
                    builder.append("companion object")
                }
                H3.h_2.V(builder)
                val containingDeclaration = descriptor.e_3()
                if (containingDeclaration != null) {
                    builder.append("of ")
                    val name = containingDeclaration.getName()
                    builder.append(renderer.M(name, false))
                }
            }
            // The name itself is printed only when s() is true or the name differs from F3.h_2.b.
            if (renderer.s() || descriptor.getName() != F3.h_2.b) {
                if (!renderer.p()) {
                    H3.h_2.V(builder)
                }
                val name = descriptor.getName()
                builder.append(renderer.M(name, true))
            }
        }
        if (!isExternal) {
            val typeParameters = descriptor.i()
            renderer.b0(builder, typeParameters, false)
            renderer.y(descriptor, builder)
            if (!androidx.concurrent.futures.a.a(descriptor.T())) {
                if (options.i.getValue(options, H3.l_2.W[7]) as Boolean) {
                    val constructor = descriptor.E()
                    if (constructor != null) {
                        builder.append(" ")
                        renderer.w(builder, constructor, null)
                        val primaryConstructor = constructor as k3.u
                        val visibility = primaryConstructor.getVisibility()
                        renderer.f0(visibility, builder)
                        builder.append(renderer.G("constructor"))
                        val valueParameters = primaryConstructor.K()
                        renderer.e0(builder, valueParameters, constructor.u())
                    }
                }
            }
            if (!(options.w.getValue(options, H3.l_2.W[21]) as Boolean) && !e3.g_2.E(descriptor.h())) {
                val supertypes = descriptor.k().f()
                // The supertype list is left out when it is empty or holds only one supertype
                // accepted by e3.g_2.x.
                if (!supertypes.isEmpty() && (supertypes.size != 1 || !e3.g_2.x(
                        supertypes.iterator().next() as W3.x_2
                    ))
                ) {
                    H3.h_2.V(builder)
                    builder.append(": ")
                    I2.r_2.g0(supertypes, builder, ", ", null, null, H3.f_2(renderer, 2), 60)
                }
            }
            renderer.g0(builder, typeParameters)
        }
        // Every visitor method returns n_2.a, because its output goes into the builder.
        return n_2.a
    }

    override fun k(descriptor: k3.v_2, data: Any?): Any? {
        val builder = data as StringBuilder
        builder.append(descriptor.getName())
        return n_2.a
    }

    override fun h(descriptor: I_2, data: Any?): Any? {
        val builder = data as StringBuilder
        H3.h_2.l(target as H3.h_2, descriptor, builder)
        return n_2.a
    }

    override fun e(descriptor: k3.x_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        // With l() on, the context the package is viewed from is appended after it.
        renderer.R(descriptor.p, "package", builder)
        if (renderer.a_2.l()) {
            val contextBuilder = builder.append(" in context of ")
            renderer.N(descriptor.o, contextBuilder, false)
        }
        return n_2.a
    }

    override fun v(descriptor: t_2, data: Any?): Any? {
        renderFunction(descriptor, data as StringBuilder)
        return n_2.a
    }

    override fun K(descriptor: C_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        renderer.R(descriptor.q, "package-fragment", builder)
        if (renderer.a_2.l()) {
            val containerBuilder = builder.append(" in ")
            renderer.N(descriptor.e_3(), containerBuilder, false)
        }
        return n_2.a
    }

    override fun w(descriptor: A_2, data: Any?): Any? {
        val builder = data as StringBuilder
        (target as H3.h_2).N(descriptor, builder, true)
        return n_2.a
    }

    override fun u(descriptor: U3.w_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        renderer.w(builder, descriptor, null)
        val visibility = descriptor.q
        renderer.f0(visibility, builder)
        renderer.I(descriptor, builder)
        builder.append(renderer.G("typealias"))
        builder.append(" ")
        renderer.N(descriptor, builder, true)
        renderer.b0(builder, descriptor.i(), false)
        renderer.y(descriptor, builder)
        builder.append(" = ").append(renderer.W(descriptor.U0()))
        return n_2.a
    }

    override fun q(descriptor: k3.j_2, data: Any?): Any? {
        val builder = data as StringBuilder
        val renderer = target as H3.h_2
        renderer.w(builder, descriptor, null)
        val options = renderer.a_2
        val properties = H3.l_2.W
        var containsVisibility = false
        // Visibility is written when option 13 is on or p().c() is not 2. Its result then decides
        // whether the keyword must appear.
        if (options.o.getValue(options, properties[13]) as Boolean || descriptor.p().c() != 2) {
            val visibility = descriptor.getVisibility()
            containsVisibility = renderer.f0(visibility, builder)
        }
        renderer.H(descriptor, builder)
        val isDeclared = options.O.getValue(options, properties[39]) as Boolean
        val isPrimary = descriptor.P
        // The "constructor" keyword is forced when option 39 is on, for a non-primary constructor,
        // or when visibility was written.
        val canDisplay = isDeclared || !isPrimary || containsVisibility
        if (canDisplay) {
            builder.append(renderer.G("constructor"))
        }
        val classDescriptor = descriptor.e()
        if (options.z.getValue(options, properties[24]) as Boolean) {
            if (canDisplay) {
                builder.append(" ")
            }
            renderer.N(classDescriptor, builder, true)
            renderer.b0(builder, descriptor.getTypeParameters(), false)
        }
        val valueParameters = descriptor.K()
        renderer.e0(builder, valueParameters, descriptor.u())
        // A secondary constructor gets ": this(...)" listing the primary parameters, except those
        // where T0() is true or v is set.
        if (options.q.getValue(options, properties[15]) as Boolean && !isPrimary) {
            val primaryConstructor = classDescriptor.E()
            if (primaryConstructor != null) {
                val primaryParameters = (primaryConstructor as k3.u).K()
                val thisTypeName = primaryParameters.filterNot { parameter ->
                    val valueParameter = parameter as S_2
                    valueParameter.T0() || valueParameter.v != null
                }
                if (thisTypeName.isNotEmpty()) {
                    builder.append(" : ")
                    builder.append(renderer.G("this"))
                    builder.append(I2.r_2.h0(thisTypeName, ", ", "(", ")", H3.d_2.x, 24))
                }
            }
        }
        if (options.z.getValue(options, H3.l_2.W[24]) as Boolean) {
            renderer.g0(builder, descriptor.getTypeParameters())
        }
        return n_2.a
    }

    override fun G(descriptor: S_2, data: Any?): Any? {
        val builder = data as StringBuilder
        (target as H3.h_2).d0(descriptor, true, builder, true)
        return n_2.a
    }

    override fun B(descriptor: J_2, data: Any?): Any? {
        renderAccessor(descriptor, data as StringBuilder, "getter")
        return n_2.a
    }

    override fun C(descriptor: i_2, data: Any?): Any? {
        val builder = data as StringBuilder
        (target as H3.h_2).Z(descriptor, builder, true)
        return n_2.a
    }

    override fun L(descriptor: K_2, data: Any?): Any? {
        renderAccessor(descriptor, data as StringBuilder, "setter")
        return n_2.a
    }

    fun renderFunction(function: t_2, builder: StringBuilder) {
        val renderer = target as H3.h_2
        // When p() is true, modifiers, "fun" and the leading type parameters are skipped, and
        // output starts at the name.
        val startFromName = renderer.p()
        val options = renderer.a_2
        val properties = H3.l_2.W
        if (!startFromName) {
            if (!(options.g.getValue(options, properties[5]) as Boolean)) {
                renderer.w(builder, function, null)
                val contextReceivers = function.d0()
                renderer.A(builder, contextReceivers)
                val visibility = function.getVisibility()
                renderer.f0(visibility, builder)
                renderer.K(function, builder)
                if (options.R.getValue(options, properties[42]) as Boolean) {
                    renderer.I(function, builder)
                }
                renderer.Q(function, builder)
                if (options.R.getValue(options, properties[42]) as Boolean) {
                    // operator and infix are shown only when no overridden function already has
                    // them, unless option 38 is on.
                    val isOperator = function.isOperator() && (function.f()
                        .none { overridden -> (overridden as t_2).isOperator() } ||
                            options.N.getValue(options, H3.l_2.W[38]) as Boolean)
                    val isInfix = function.isInfix() && (function.f()
                        .none { overridden -> (overridden as t_2).isInfix() } ||
                            options.N.getValue(options, H3.l_2.W[38]) as Boolean)
                    renderer.L(builder, function.D(), "tailrec")
                    renderer.L(builder, function.isSuspend(), "suspend")
                    renderer.L(builder, function.isInline(), "inline")
                    renderer.L(builder, isInfix, "infix")
                    renderer.L(builder, isOperator, "operator")
                } else {
                    renderer.L(builder, function.isSuspend(), "suspend")
                }
                renderer.H(function, builder)
                if (renderer.s()) {
                    if (function.i0()) {
                        builder.append("/*isHiddenToOvercomeSignatureClash*/ ")
                    }
                    if (function.o0()) {
                        builder.append("/*isHiddenForResolutionEverywhereBesideSupercalls*/ ")
                    }
                }
            }
            builder.append(renderer.G("fun"))
            builder.append(" ")
            val typeParameters = function.getTypeParameters()
            renderer.b0(builder, typeParameters, true)
            renderer.T(function, builder)
        }
        renderer.N(function, builder, true)
        val valueParameters = function.K()
        renderer.e0(builder, valueParameters, function.u())
        renderer.U(function, builder)
        val returnType = function.getReturnType()
        // Option 10 hides the return type. Without option 9 it is shown only if non-null and not
        // matching e3.l_2.d. With option 9 it is always shown, as "[NULL]" when missing.
        if (!(options.l.getValue(options, properties[10]) as Boolean)) {
            if (!(options.k.getValue(options, properties[9]) as Boolean) && returnType != null) {
                if (!e3.g_2.D(returnType, e3.l_2.d)) {
                    builder.append(": ")
                    builder.append(renderer.W(returnType))
                }
            } else {
                builder.append(": ")
                builder.append(if (returnType == null) "[NULL]" else renderer.W(returnType))
            }
        }
        val typeParameters = function.getTypeParameters()
        renderer.g0(builder, typeParameters)
    }

    fun renderAccessor(accessor: h3.K_2, builder: StringBuilder, accessorKind: String) {
        val renderer = target as H3.h_2
        val options = renderer.a_2
        // Ordinal 0 writes "getter for"/"setter for" plus the property, ordinal 1 renders the
        // accessor as a function, and any other ordinal writes nothing.
        val ordinal = (options.G.getValue(options, H3.l_2.W[31]) as q_2).ordinal
        if (ordinal != 0) {
            if (ordinal == 1) {
                renderFunction(accessor, builder)
            }
        } else {
            renderer.I(accessor, builder)
            builder.append("$accessorKind for ")
            val property = (accessor as G_2).S0()
            H3.h_2.l(renderer, property, builder)
        }
    }

    override fun r(task: j1.g_2<Any?>) {
        val config = target as O4.f_2
        val server = config.a_2.a()
        logVerbose(server)
        // TextUtils.isEmpty covers null too, so an empty answer keeps the previously saved
        // "api_server".
        if (!TextUtils.isEmpty(server)) {
            PreferenceManager.getDefaultSharedPreferences(config.b.applicationContext)
                .edit().putString(
                    "api_server",
                    server
                ).apply()
        }
    }

    override fun s(call: J4.e<Any?>, error: Throwable) {
        when (kind) {
            16 -> {
                val callback = target as Q4.f_2
                val activity = callback.b
                // A transport failure stops polling and cancels the countdown. The timer is nulled
                // so it is not cancelled twice.
                activity.stopped = true
                if (activity.countDownTimer != null) {
                    activity.countDownTimer.cancel()
                    activity.countDownTimer = null
                }
                if (!activity.isFinishing) {
                    if (callback.a_2.isShowing) callback.a_2.dismiss()
                }

                // The exception types are distinct, so at most one of the overrides applies. Any
                // other error keeps the generic text.
                var text = "Ошибка"
                if (error is SocketTimeoutException) text = "Время подключения превышено:"
                if (error is UnknownHostException) text = "API сервер недоступен"
                // The device's current date and time are shown so a wrong clock can be spotted.
                if (error is SSLHandshakeException) {
                    val currentDateTime = Date(System.currentTimeMillis())
                    val dateFormat =
                        SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault())
                    text =
                        "\nПроблема SSL соединения!\n\nВозможно, причина в неверной дате вашего устройства:\n\n" + dateFormat.format(
                            currentDateTime
                        )
                }
                activity.showError(text, Q4.e(this, 1))
            }

            18 -> {
                logError(error.toString())
            }

            19 -> {
                logError(error.toString())
            }

            20 -> {
                val bookmarksActivity = target as BookmarksActivity
                t5.u.b(bookmarksActivity.progressView)
                logError(error.toString())
                Snackbar.make(
                    bookmarksActivity.findViewById(android.R.id.content),
                    "getBookmarks error",
                    Snackbar.LENGTH_LONG
                ).show()
            }

            21 -> {
                logError()
                Snackbar.make(
                    (target as CollectionActivity).findViewById(android.R.id.content),
                    "getCollectionItems error!",
                    Snackbar.LENGTH_LONG
                ).show()
            }

            23 -> {
                val callback = target as F0.t_2
                if (!(callback.n as ISeeActivity).isFinishing) {
                    val activity = callback.n as ISeeActivity
                    activity.handler.postDelayed(activity.serverCheck, 6000L)
                }
            }

            else -> {
                logError(error.localizedMessage)
                Snackbar.make(
                    (target as TVActivity).findViewById(android.R.id.content),
                    "getTV error!",
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * The first T3.c_2 fragment that resolves the id wins. Fragments of other types are skipped,
     * and null means none matched.
     */
    override fun f(classId: F3.b): S3.d_2? {
        val packageFqName = classId.g()
        @Suppress("UNCHECKED_CAST")
        for (fragment in v_2.i(target as H_2, packageFqName) as ArrayList<D_2>) {
            if (fragment is T3.c_2) {
                val result = fragment.u.f(classId)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }

    companion object {
        @JvmStatic
        fun logDebug(vararg args: Any?) {
            for (tree in N4.a.b) {
                logDebug(*args)
            }
        }

        @JvmStatic
        fun logWarning(vararg args: Any?) {
            for (tree in N4.a.b) {
                logWarning(*args)
            }
        }

        @JvmStatic
        fun logInfo(vararg args: Any?) {
            for (tree in N4.a.b) {
                logInfo(*args)
            }
        }

        @JvmStatic
        fun logVerbose(vararg args: Any?) {
            for (tree in N4.a.b) {
                logVerbose(*args)
            }
        }

        @JvmStatic
        fun logTrace(vararg args: Any?) {
            for (tree in N4.a.b) {
                logTrace(*args)
            }
        }

        @JvmStatic
        fun logNoArgs() {
            for (tree in N4.a.b) {
                logNoArgs()
            }
        }

        @JvmStatic
        fun logError(vararg args: Any?) {
            for (tree in N4.a.b) {
                logError(*args)
            }
        }

        @JvmStatic
        fun logEvent(vararg args: Any?) {
            for (tree in N4.a.b) {
                logEvent(*args)
            }
        }
    }
}
