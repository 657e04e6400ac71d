/*
 * Routes network and async replies to screens of a streaming app, choosing the behaviour by the
 * integer kind fixed at construction and casting the target to whatever that kind expects.
 * Retrofit replies drive a device-code activation flow (kind 16), bookmark and folder refreshes
 * (18 to 20), a collection list (21), a server reachability check (23) and, for any other kind,
 * the TV channel grid. The same object also serves as an RxJava adapter for kind 5, turning
 * Retrofit responses and errors into Result values for a wrapped observer. A speed-test single, a
 * Play Services task that stores the API server and a set of Timber logging helpers complete it.
 * The target must match the kind, or the first cast fails with ClassCastException.
 */
package app.ui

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
import com.google.android.gms.internal.measurement.h1
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.WriterException
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.adapter.rxjava2.Result
import timber.log.Timber
import javax.inject.Provider
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.Optional
import javax.net.ssl.SSLHandshakeException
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
import watch.kino.model.TrackListResponse
import watch.kino.model.CollectionResponse
import watch.kino.model.DeviceCodeResponse
import app.listeners.DelayedTask
import app.listeners.DeviceCodePoller
import app.util.AppUtils
import android.graphics.drawable.BitmapDrawable
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import watch.kino.model.SpeedtestResponse
import watch.kino.model.FolderResponse
import watch.kino.model.ChannelsResponse
import adapters.ChannelAdapter
import listeners.ChannelComparator
import app.util.LoadingIndicators

/**
 * Kind-switched callbacks of the app (Retrofit replies of the activation, bookmarks, collection,
 * server check and TV screens, the speed-test list, the api_server task) and the log helpers. The
 * library-only roles of the merged original are in CallbackHandlerLibrary.
 */
// T lets Java pass a raw CallbackHandler to any typed Call.enqueue.
class CallbackHandler<T> : Provider<Any?>, Converter<Any?, Any?>, Observer<Any?>, OnCompleteListener<Any?>,
    retrofit2.Callback<T>, SingleObserver<Any?> {
    /**
     * Selects the branch in onResponse, onFailure, onSubscribe and onError; it cannot change after
     * construction, so one instance serves one purpose.
     */
    @JvmField
    val kind: Int

    /**
     * The object each kind casts to, such as an activity, a poller, a Handler, a delegate
     * converter or an observer; get() hands it out unchanged.
     */
    @JvmField
    var target: Any? = null

    /**
     * The target stays null here, so only roles that never read it can use an instance built this
     * way.
     */
    constructor(kind: Int, willRenderOverrider: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * The activity becomes the target; the time argument is not stored.
     */
    constructor(activity: AppCompatActivity, time: Long, kind: Int) {
        this.kind = kind
        target = activity
    }

    /**
     * With only a kind, the target is a fresh container: a ThreadLocal for kind 10 and a Stack for
     * any other kind, which get() then returns as the Provider value.
     */
    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            10 -> {
                ThreadLocal<Any>()
            }

            else -> {
                java.util.Stack<Any>()
            }
        }
    }

    override fun get(): Any? {
        return target
    }

    /**
     * Needs a Handler target; the message carries only the what code.
     */
    fun sendMessage(what: Int) {
        (target as Handler).sendEmptyMessage(what)
    }

    /**
     * Delegates to the Converter held in target and wraps its result in Optional.ofNullable, so a
     * null conversion comes back as an empty Optional rather than null.
     */
    @Throws(IOException::class)
    override fun convert(value: Any?): Any? {
        val body = value as ResponseBody
        @Suppress("UNCHECKED_CAST")
        return Optional.ofNullable((target as Converter<ResponseBody, Any?>).convert(body))
    }

    /**
     * Only kind 5 forwards the subscription; for other kinds it is dropped, so a downstream
     * observer would never receive a Disposable.
     */
    override fun onSubscribe(disposable: Disposable) {
        when (kind) {
            5 -> (target as Observer<Any?>).onSubscribe(disposable)
            else -> return
        }
    }

    /**
     * A null response throws at once. Otherwise the observer gets the response wrapped as a
     * Result.
     */
    override fun onNext(value: Any) {
        if (value == null) {
            throw NullPointerException("response == null")
        }
        // For example, an HTTP 404 Response still arrives through onNext as Result.response, not
        // as an error, so the observer inspects the status itself.
        val result = Result.response(value as retrofit2.Response<Any?>)
        (target as Observer<Any?>).onNext(result)
    }

    override fun onComplete() {
        (target as Observer<Any?>).onComplete()
    }

    /**
     * Only kind 5 reacts. A non-null error is turned into a normal Result.error value followed by
     * completion. A null error, or a failure while delivering, goes to observer.onError instead.
     */
    override fun onError(error: Throwable) {
        when (kind) {
            5 -> {
                val observer = target as Observer<Any?>
                try {
                    if (error == null) {
                        throw NullPointerException("error == null")
                    }
                    observer.onNext(Result.error<Any?>(error))
                } catch (failure: Throwable) {
                    try {
                        observer.onError(failure)
                    } catch (inner: Throwable) {
                        // If onError itself throws, both throwables go together as a
                        // CompositeException to RxJavaPlugins.onError, and completion is never
                        // signalled.
                        Exceptions.throwIfFatal(inner)
                        RxJavaPlugins.onError(CompositeException(failure, inner))
                    }
                    return
                }
                // Completion runs only after onNext delivered without throwing.
                observer.onComplete()
            }

            else -> return
        }
    }

    private fun ignoreError(error: Throwable) {}

    private fun ignoreSubscription(disposable: Disposable) {}

    /**
     * Fills the speed-test screen with server names once the reply has code 200 and a speedtest
     * section.
     */
    override fun onSuccess(value: Any) {
        val result = value as SpeedtestResponse?
        System.currentTimeMillis()
        logVerbose()
        // Each getter is checked in turn because any missing level would throw before the loop; a
        // reply failing any test leaves the labels untouched.
        if (result != null && result.getCode() != null && result.getCode() == 200 && result.getData() != null && result.getData().getSpeedtest() != null) {
            for (server in result.getData().getSpeedtest().getResult().getServers()) {
                // проверка принадлежит ли станция текущему серверу
                val suffix = if (server.getCurrent() == 1) " (ТЕКУЩИЙ СЕРВЕР)" else ""
                // Type 1 servers go to the first label and every other type to the second, so with
                // two servers of the same type the later one overwrites the earlier.
                val type = server.getType()
                val activity: AppCompatActivity = target as SpeedtestActivity
                val speedtest =
                    if (type == 1) activity.findViewById<TextView>(R.id.speeddata1)!!
                    else activity.findViewById<TextView>(R.id.speeddata2)!!
                Locale.getDefault()
                // A current server named "msk" shows as "MSK (ТЕКУЩИЙ СЕРВЕР)"; other names are
                // just upper-cased in the default locale.
                speedtest.text = "${server.getName().uppercase(Locale.getDefault())}$suffix"
            }
        }
    }

    /**
     * Closes the activation screen held as target.
     */
    fun j() {
        (target as ActivateActivity).finish()
    }

    /**
     * Asks the activation screen held as target to begin activation again.
     */
    fun z() {
        (target as ActivateActivity).startActivation()
    }

    /**
     * Dispatches a finished HTTP call by kind; every branch runs on the callback thread Retrofit
     * uses, where the view updates below expect to be.
     */
    override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
        when (kind) {
            // Device-code request: a successful body with a user code starts the activation flow,
            // otherwise the HTTP status decides between back-off, silent retry and an error
            // dialog.
            16 -> {
                val deviceCode = response.body() as DeviceCodeResponse?
                if (response.isSuccessful && deviceCode != null && deviceCode.getUserCode() != null) {
                    val activity = (target as DeviceCodePoller).activity
                    // A successful reply resets polling to 7000 ms and clears any pending back-off
                    // time set by an earlier 429.
                    activity.pollInterval = 7000L // каждые 7 сек.
                    activity.nextPollAt = 0L
                    logVerbose(deviceCode)
                    val userCode = deviceCode.getUserCode()
                    // The flow only proceeds when the user code holds neither "0" nor "O"; a code
                    // with either character leaves dialog and poller as they are.
                    if (!userCode.contains("0") && !userCode.contains("O")) {
                        // Dismissing a dialog of a finishing activity can throw, hence the
                        // isFinishing check before it.
                        if (!(target as DeviceCodePoller).activity.isFinishing && (target as DeviceCodePoller).dialog.isShowing) {
                            (target as DeviceCodePoller).dialog.dismiss()
                        }
                        (target as DeviceCodePoller).cancel()
                        val activateActivity = (target as DeviceCodePoller).activity
                        // An empty user code skips all the screen updates, the service start and
                        // the countdown, though the poller was already cancelled above.
                        if (!deviceCode.getUserCode().isEmpty()) {
                            activateActivity.findViewById<View>(R.id.activate_code)!!.visibility = View.VISIBLE
                            activateActivity.findViewById<View>(R.id.activate_code_label)!!.visibility = View.VISIBLE
                            activateActivity.findViewById<View>(R.id.activate_url_label)!!.visibility = View.VISIBLE
                            activateActivity.findViewById<View>(R.id.activate_url)!!.visibility = View.VISIBLE
                            activateActivity.findViewById<View>(R.id.user_name)!!.visibility = View.VISIBLE
                            // Read before starting the service so the name travels in the intent;
                            // absent, it is the empty default.
                            val userName = PreferenceManager.getDefaultSharedPreferences(activateActivity)
                                .getString("user_name", "")
                            activateActivity.userCode = deviceCode.getUserCode()
                            val url = deviceCode.getVerificationUri() + "?code=" + activateActivity.userCode
                            activateActivity.verificationUrl = url
                            val qrView = activateActivity.findViewById<ImageView>(R.id.qr_code)
                            // The QR image is drawn only on television devices and only when the
                            // layout has the view.
                            if (qrView != null && AppUtils.isTelevision(activateActivity)) {
                                // Draw the activation URL as a QR code
                                try {
                                    // A requested size of 0 by 0 makes the matrix exactly as large
                                    // as the symbol plus its two-module margin, so one bitmap
                                    // pixel stands for one module.
                                    val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 0, 0, Collections.singletonMap(EncodeHintType.MARGIN, 2))
                                    val size = matrix.width
                                    val pixels = IntArray(size * size)
                                    for (row in 0 until size) {
                                        for (column in 0 until size) {
                                            // Pixels are stored row by row, so index
                                            // row*size+column; the matrix takes x (column) first,
                                            // then y (row).
                                            pixels[row * size + column] = if (matrix.get(column, row)) Color.BLACK else Color.WHITE
                                        }
                                    }
                                    // The bitmap is created from the pixel array at one pixel per
                                    // module; BitmapDrawable scales it to fill the view.
                                    val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
                                    qrView.setImageDrawable(BitmapDrawable(activateActivity.resources, bitmap))
                                    qrView.visibility = View.VISIBLE
                                } catch (ignored: WriterException) {
                                    logInfo()
                                } catch (ignored: RuntimeException) {
                                    logInfo()
                                }
                            }
                            // The text views show the bare verification URI and the code, not the
                            // combined URL that the QR image encodes.
                            activateActivity.urlView.text = deviceCode.getVerificationUri()
                            activateActivity.codeView.text = deviceCode.getUserCode()
                            activateActivity.application as App
                            val code = deviceCode.getCode()
                            // Expiry and interval come as numbers from the reply and are passed on
                            // as longs for the service to read as extras.
                            val expires = deviceCode.getExpiresIn().toLong()
                            val interval = deviceCode.getInterval().toLong()
                            // The shared service state is set before the start call so it already
                            // reads 2 when the service begins.
                            ActivationService.state = 2
                            // startForegroundService is required on newer Android versions for a
                            // service started while the app may leave the foreground.
                            ContextCompat.startForegroundService(
                                activateActivity,
                                Intent(activateActivity, ActivationService::class.java).putExtra("code", code)
                                    .putExtra("user", userName).putExtra("expires", expires)
                                    .putExtra("interval", interval)
                            )
                            // expiresIn is in seconds; 600 puts the end 600000 ms after now, which
                            // the countdown task uses as its deadline.
                            val endTime = System.currentTimeMillis() + deviceCode.getExpiresIn() * 1000
                            activateActivity.stopped = false
                            // The task is kept on the activity so it can be reached later, and
                            // run() starts it at once.
                            val countdown = DelayedTask(activateActivity, endTime, 0)
                            activateActivity.countdown = countdown
                            countdown.run()
                        }
                    }
                } else {
                    // The raw OkHttp response is used because the header and status are needed
                    // even when no body was parsed.
                    val raw = response.raw()
                    val code = raw.code
                    // HTTP 429: the next poll waits for Retry-After when it is a positive whole
                    // number of seconds, else for the current interval.
                    if (code == 429) {
                        var retry: Long
                        try {
                            val after = raw.header("Retry-After")
                            retry = if (after != null) {
                                // "30" gives 30000 ms; a missing header or a value such as a date
                                // fails to parse and falls back to -1.
                                after.trim().toLong() * 1000L // сек -> мс
                            } else {
                                -1L
                            }
                        } catch (ignored: NumberFormatException) {
                            retry = -1L
                        }
                        (target as DeviceCodePoller).activity.nextPollAt =
                            System.currentTimeMillis() + if (retry <= 0L) (target as DeviceCodePoller).activity.pollInterval else retry
                        // The interval doubles after each 429 up to 56000 ms: 7000, 14000, 28000,
                        // 56000, then stays there; nextPollAt was computed with the value before
                        // doubling.
                        val activity = (target as DeviceCodePoller).activity
                        activity.pollInterval = Math.min(activity.pollInterval * 2L, 56000L)
                        logWarning((target as DeviceCodePoller).activity.nextPollAt)
                    } else if (code != 504) {
                        (target as DeviceCodePoller).activity.stopped = true
                        // Any status other than 429 and 504 stops polling and shows the status
                        // code; a 504 changes nothing, so the poller keeps its schedule.
                        val errorMsg = "Код ошибки сервиса: " + response.code()
                        (target as DeviceCodePoller).activity.showError(errorMsg, target as DeviceCodePoller)
                    }
                }
            }

            // Bookmark change: whatever the status, cached items and page numbers are cleared and
            // the list reloads from page 1.
            18 -> {
                logVerbose(response.raw().toString())
                (target as BookmarkActivity).showState.getPlaylistItems().clear()
                val activity = target as BookmarkActivity
                activity.showState.getPageNumbers().clear()
                activity.load(1)
            }

            // Folder change: the bookmarks list reloads only when the body parses and reports
            // status 200.
            19 -> {
                logVerbose(response.raw().toString())
                // A body that failed to parse is null here, which skips the reload.
                val status = response.body() as FolderResponse?
                if (status != null && status.getStatus() == 200) {
                    val activity = target as BookmarksActivity
                    activity.reload()
                }
            }

            // Bookmark list fetch: categories are rebuilt from the reply, or from an empty list
            // when there is no body or no items.
            20 -> {
                val body = response.body()
                Objects.toString(body)
                System.currentTimeMillis()
                logVerbose()
                val bookmarks = body as TrackListResponse?
                val bookmarksActivity = target as BookmarksActivity
                // Only a reply with items installs a new adapter and restores the saved selection;
                // the empty case updates the state but keeps the old adapter.
                if (bookmarks != null && bookmarks.getItems() != null) {
                    bookmarksActivity.state.applyCategories(bookmarks)
                    val adapter = app.kino.ui.ModeListAdapter(bookmarksActivity.baseContext, bookmarksActivity.state.getCategories(), 0)
                    bookmarksActivity.listView.adapter = adapter
                    bookmarksActivity.listView.requestFocus()
                    bookmarksActivity.listView.setSelection(bookmarksActivity.selectedPosition)
                } else {
                    val empty = TrackListResponse()
                    empty.setItems(ArrayList())
                    bookmarksActivity.state.applyCategories(empty)
                }
                // Indicator and pull-to-refresh are cleared in both branches so the screen does
                // not stay busy.
                LoadingIndicators.hideIndicator(bookmarksActivity.progressView)
                bookmarksActivity.refreshLayout.isRefreshing = false
            }

            // Collection fetch: on success the poster grid is rebuilt; on failure with an empty
            // stored title the user is sent to activation.
            21 -> {
                val successful = response.isSuccessful
                val collectionActivity = target as CollectionActivity
                if (successful) {
                    System.currentTimeMillis()
                    logVerbose()
                    LoadingIndicators.hideIndicator(collectionActivity.progressView)
                    // A missing body or item list becomes an empty list, so the title then reads
                    // "(0 ФИЛЬМОВ)".
                    val collection = response.body() as CollectionResponse?
                    collectionActivity.items =
                        if (collection != null && collection.getItems() != null) collection.getItems() else ArrayList()
                    // The title joins the collection name and item count, for example "Drama (12
                    // ФИЛЬМОВ)".
                    collectionActivity.titleView.text = String.format(
                        Locale.getDefault(),
                        "%s (%d ФИЛЬМОВ)",
                        collectionActivity.collectionName,
                        collectionActivity.items.size
                    )
                    collectionActivity.listView.visibility = View.VISIBLE
                    collectionActivity.adapter = app.kino.ui.PosterAdapter2(
                        collectionActivity.baseContext, collectionActivity.items
                    )
                    collectionActivity.listView.adapter = collectionActivity.adapter
                    collectionActivity.listView.requestFocus()
                    collectionActivity.adapter.notifyDataSetChanged()
                    collectionActivity.swipeRefresh.isRefreshing = false
                } else if (App.getRepository(collectionActivity.applicationContext).getTitle().isEmpty()) {
                    // CLEAR_TOP with SINGLE_TOP reuses an existing activation screen in the back
                    // stack instead of stacking a new one; a failure with a non-empty title does
                    // nothing here.
                    collectionActivity.finish()
                    collectionActivity.startActivity(
                        Intent(
                            collectionActivity.applicationContext, ActivateActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    )
                }
            }

            // Server reachability check for the start screen; nothing happens once the activity is
            // finishing.
            23 -> {
                if (!(target as ISeeActivity).isFinishing) {
                    val successful = response.isSuccessful
                    val activity = target as ISeeActivity
                    if (successful) {
                        // The activity is told first, and the green status banner is shown only if
                        // its view binding exists.
                        activity.onServerAvailable()
                        val binding = activity.binding
                        if (binding != null) {
                            (binding.statusText as TextView).visibility = View.VISIBLE
                            (activity.binding.statusText as TextView).setBackgroundColor(Color.parseColor("#2E7D32"))
                            (activity.binding.statusText as TextView).setTextColor(Color.WHITE)
                            (activity.binding.statusText as TextView).text = "Сервер доступен."
                            (activity.binding.statusText as TextView).setOnClickListener(app.listeners.ActionClickListener(activity, 0))
                        }
                    } else {
                        // An unsuccessful status schedules the same check again after 6 seconds on
                        // the activity's handler, so checks repeat until one succeeds or the
                        // screen finishes.
                        activity.handler.postDelayed(activity.serverCheck, 6000L)
                    }
                }
            }

            else -> {
                // Any other kind is the TV channel list and expects a TVActivity target.
                val successful = response.isSuccessful
                val activity = target as TVActivity
                if (successful) {
                    System.currentTimeMillis()
                    logVerbose()
                    LoadingIndicators.hideIndicator(activity.loadingIndicator)
                    // A missing body or channel list leaves the indicator hidden but the grid and
                    // refresh state untouched.
                    val channels = response.body() as ChannelsResponse?
                    if (channels != null && channels.getChannels() != null) {
                        // The channels are copied into a new list so sorting does not reorder the
                        // response's own list.
                        val tvItemsList = ArrayList(channels.getChannels())
                        val settings =
                            activity.getSharedPreferences("tv_channels_watched", Context.MODE_PRIVATE)
                        // Ordering uses the stored watch data in the "tv_channels_watched"
                        // preferences through ChannelComparator.
                        Collections.sort(tvItemsList, ChannelComparator(settings, 0))
                        // The sorted list is stored as the filter source, and the adapter is then
                        // built from what getFilters returns.
                        activity.channelList.setFilters(tvItemsList) // заполнить данными с сервера
                        activity.channelGrid.visibility = View.VISIBLE
                        activity.adapter = ChannelAdapter(
                            activity.baseContext, activity.channelList.getFilters()
                        )
                        activity.channelGrid.adapter = activity.adapter
                        activity.channelGrid.requestFocus()
                        activity.adapter.notifyDataSetChanged()
                        activity.swipeRefresh.isRefreshing = false
                    }
                } else if (App.getRepository(activity.applicationContext).getTitle().isEmpty()) {
                    // As for collections, a failure with an empty stored title sends the user to
                    // activation with the same flags.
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
     * Play Services task callback: a successful non-empty string result is saved as "api_server";
     * a failed task, a null or an empty string keeps the old value.
     */
    override fun onComplete(task: Task<Any?>) {
        // The cast fails if the task returned something other than a string.
        val server = if (task.isSuccessful) task.result as String? else null
        logVerbose(server)
        // TextUtils.isEmpty covers both null and "", so neither overwrites the stored server.
        if (!TextUtils.isEmpty(server)) {
            PreferenceManager.getDefaultSharedPreferences((target as Context).applicationContext)
                .edit().putString(
                    "api_server",
                    server
                ).apply()
        }
    }

    /**
     * Transport-level failures (no HTTP reply at all) arrive here, dispatched by the same kinds as
     * onResponse.
     */
    override fun onFailure(call: retrofit2.Call<T>, error: Throwable) {
        when (kind) {
            // Device-code failure: polling is stopped, the countdown cancelled and cleared, the
            // progress dialog closed, and an error dialog shown.
            16 -> {
                val callback = target as DeviceCodePoller
                val activity = callback.activity
                activity.stopped = true
                // The timer is nulled after cancelling so later code can tell that no countdown is
                // running.
                if (activity.countDownTimer != null) {
                    activity.countDownTimer.cancel()
                    activity.countDownTimer = null
                }
                if (!activity.isFinishing) {
                    if (callback.dialog.isShowing) callback.dialog.dismiss()
                }

                // The message starts generic and is replaced by the exception type; these
                // exception types are distinct classes, so at most one replacement applies.
                var text = "Ошибка"
                if (error is SocketTimeoutException) text = "Время подключения превышено:"
                if (error is UnknownHostException) text = "API сервер недоступен"
                // The TLS case shows the device's current date and time, for example "05.03.2024
                // 14:30", so the user can compare it with the real one.
                if (error is SSLHandshakeException) {
                    val currentDateTime = Date(System.currentTimeMillis())
                    val dateFormat =
                        SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault())
                    text =
                        "\nПроблема SSL соединения!\n\nВозможно, причина в неверной дате вашего устройства:\n\n" + dateFormat.format(
                            currentDateTime
                        )
                }
                // The poller is passed along so the error dialog can act on it.
                activity.showError(text, callback)
            }

            // Bookmark and folder change failures are only logged; the list is not reloaded.
            18 -> {
                logError(error.toString())
            }

            19 -> {
                logError(error.toString())
            }

            // Bookmark list failure hides the indicator and shows a long Snackbar on the content
            // root; pull-to-refresh is not reset here.
            20 -> {
                val bookmarksActivity = target as BookmarksActivity
                LoadingIndicators.hideIndicator(bookmarksActivity.progressView)
                logError(error.toString())
                Snackbar.make(
                    bookmarksActivity.findViewById<View>(android.R.id.content)!!,
                    "getBookmarks error",
                    Snackbar.LENGTH_LONG
                ).show()
            }

            // Collection failure only logs and shows a Snackbar; the loading indicator is left as
            // it is.
            21 -> {
                logError()
                Snackbar.make(
                    (target as CollectionActivity).findViewById<View>(android.R.id.content)!!,
                    "getCollectionItems error!",
                    Snackbar.LENGTH_LONG
                ).show()
            }

            // A network failure of the server check retries after 6 seconds, just like an
            // unsuccessful HTTP status.
            23 -> {
                if (!(target as ISeeActivity).isFinishing) {
                    val activity = target as ISeeActivity
                    // Posting the same Runnable keeps a single retry loop going as long as the
                    // activity is alive.
                    activity.handler.postDelayed(activity.serverCheck, 6000L)
                }
            }

            else -> {
                // TV list failure logs the message and shows a long Snackbar on the content root.
                logError(error.localizedMessage)
                Snackbar.make(
                    (target as TVActivity).findViewById<View>(android.R.id.content)!!,
                    "getTV error!",
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Each helper hands its arguments to every planted Timber tree; the shrinker stripped the
     * messages.
     */
    companion object {
        /**
         * Arguments are joined as an array string, so logDebug("a", 5) logs "[a, 5]" and a call
         * with no arguments logs "[]".
         */
        @JvmStatic
        fun logDebug(vararg args: Any?) {
            for (tree in Timber.forest()) {
                tree.d(args.contentToString())
            }
        }

        /**
         * Used above with the next poll time, which therefore appears as one bracketed number such
         * as "[1700000000000]".
         */
        @JvmStatic
        fun logWarning(vararg args: Any?) {
            for (tree in Timber.forest()) {
                tree.w(args.contentToString())
            }
        }

        @JvmStatic
        fun logInfo(vararg args: Any?) {
            for (tree in Timber.forest()) {
                tree.i(args.contentToString())
            }
        }

        @JvmStatic
        fun logVerbose(vararg args: Any?) {
            for (tree in Timber.forest()) {
                tree.v(args.contentToString())
            }
        }

        /**
         * Same verbose level and formatting as logVerbose.
         */
        @JvmStatic
        fun logTrace(vararg args: Any?) {
            for (tree in Timber.forest()) {
                tree.v(args.contentToString())
            }
        }

        /**
         * Logs an empty message at debug level, unlike logDebug(), which would log "[]".
         */
        @JvmStatic
        fun logNoArgs() {
            for (tree in Timber.forest()) {
                tree.d("")
            }
        }

        /**
         * Error level, used by the failure branches with an exception's text or no argument.
         */
        @JvmStatic
        fun logError(vararg args: Any?) {
            for (tree in Timber.forest()) {
                tree.e(args.contentToString())
            }
        }

        /**
         * Same info level and formatting as logInfo.
         */
        @JvmStatic
        fun logEvent(vararg args: Any?) {
            for (tree in Timber.forest()) {
                tree.i(args.contentToString())
            }
        }
    }
}
