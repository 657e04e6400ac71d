/*
 * Builds one ViewBinding-shaped object that serves several unrelated screen tasks: four untyped
 * slots plus an integer kind. Each constructor sets kind and fills the slots with objects of
 * particular types, and each method casts the slots to the types its own constructor stored. A
 * method called on a holder built by a different constructor therefore fails with a
 * ClassCastException. The roles shown are: restoring cached item details and action buttons on the
 * info screen, and starting the item network requests; building and updating a strip of season
 * tabs; loading and saving a Bundle persisted as JSON in SharedPreferences; and choosing a display
 * mode to match content frame rate. The companion parses download request data into holders of
 * kind 9.
 */
package app.kino.info

import watch.kino.R
import timber.log.Timber

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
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
import app.network.NetworkHelper
import app.tasks.EventLogger
import app.tasks.MeasurementCore
import app.tasks.PersistedConfig
import app.util.AppUtils
import watch.kino.api2.PlaybackSettings
import app.util.RecentListCache
import app.util.ScrollChangeListener
import app.core.CachedList
import app.info.MovieInfoCallback
import app.info.BandwidthTracker
import checks.Require
import executor.SequenceGuard
import app.util.EpisodeUrlParser
import content.ContentState
import display.FrameRateController
import app.callbacks.BooleanCallback
import app.display.DisplayChangeListener
import app.display.ModeSwitcher
import app.receivers.ModeReceiver
import requests.ModeRequest
import app.display.DisplayMode
import app.display.PlaybackCallback
import listeners.ClickAction
import listeners.KeyAction
import listeners.SeasonCallbacks
import menus.LongClickAction
import retrofit2.Call
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import runnables.TaskRunnable
import ui.ActionButtons
import ui.ActionClickListener
import ui.FocusAction
import watch.kino.App
import watch.kino.activity.EpisodeActivity
import watch.kino.activity.InfoActivity
import watch.kino.model.MediaItem3
import watch.kino.model.MediaItem4
import watch.kino.model.ItemResponse
import watch.kino.model.ShowState
import watch.kino.model.PlayerSettings
import watch.kino.model.Season
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Holder whose four slots are used differently depending on [kind]. The library-only kinds of the
 * merged original are in StateHolderLibrary.
 */
class StateHolder : ViewBinding {

    /**
     * Records which constructor filled the slots, using the KIND_ values in the companion. No
     * shown method reads it, so the slot layout is known only from the constructor that was used.
     */
    @JvmField
    var kind: Int = 0

    /**
     * Holds the InfoActivity for kind 16, the AppCompatActivity for kind 13, the tab LinearLayout
     * for kind 17, the preferences key for kind 12, and the title for kind 9.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Holds the PlaybackSettings for kind 16, the player for kind 13, the HorizontalScrollView for
     * kind 17, the default Bundle for kind 12, and the resolution string for kind 9.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Holds the owner InfoActivity for kind 16, the FrameRateController for kind 13, the view
     * updateScrollIndicators treats as the start indicator for kind 17, the cached Bundle for kind
     * 12, and the poster string for kind 9.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Holds the last details Call for kind 16 (null until loadItem runs), SharedPreferences for
     * kind 13, the end-indicator view for kind 17, the PersistedConfig for kind 12, and the series
     * string for kind 9.
     */
    @JvmField
    var quaternary: Any? = null

    /**
     * Stores the values exactly as given. fromJsonBytes uses this constructor with kind 9.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, quaternary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.quaternary = quaternary
    }

    /**
     * Requires the kind 16 layout. Returns true only after an item has been bound to the screen.
     * Returns false when the activity is finishing, when the state has no content, when no
     * positive id can be found, or when no candidate item carries videos, a plot, or cached
     * details.
     */
    fun restoreOfflineCopy(item: MediaItem3?, animate: Boolean): Boolean {
        val activity = this.primary as InfoActivity
        if (!activity.isFinishing) {
            val state = this.secondary as PlaybackSettings
            if (state.content as ContentState? != null) {
                val itemId: Int
                // Takes the id from the argument when it is positive; otherwise falls back to the
                // id of the content's current item. For example, a null argument with a content
                // item id of 42 gives 42; with neither available the result is 0 and the method
                // returns false.
                if (item != null && item.id != null && item.id!! > 0) {
                    itemId = item.id!!
                } else {
                    val selected = (state.content as ContentState).item as MediaItem3?
                    if (selected != null && selected.id != null) {
                        itemId = ((state.content as ContentState).item as MediaItem3).id!!
                    } else {
                        itemId = 0
                    }
                }
                if (itemId <= 0) {
                    return false
                }
                val store = state.showState as ShowState
                var current = store.selectedItem
                // Cached details for the id take priority. The second read runs only when the
                // selected item already has the same id, so it reads the same id again.
                var saved = AppUtils.readCachedItemDetails(activity.applicationContext, itemId)
                if (saved == null && current != null && current.id != null && current.id == itemId) {
                    saved = AppUtils.readCachedItemDetails(activity.applicationContext, current.id!!)
                }
                // Order of choice is cached details, then the selected item if its id matches,
                // then the passed item, which may be null.
                if (saved != null) {
                    current = saved
                } else if (current == null || current.id == null || current.id != itemId) {
                    current = item
                }
                // A bare item with no videos and no plot is rejected unless it came from the
                // cache.
                if (current != null && (current.videos != null || current.plot != null || saved != null)) {
                    store.setSelectedItem(current)
                    (state.content as ContentState).item = current
                    val owner = this.tertiary as InfoActivity
                    val binder = owner.detailsBinder
                    binder.bindItem(current)
                    if (!TextUtils.isEmpty(current.plot)) {
                        binder.bindDetails(current)
                    }
                    owner.contentPanel.refresh(animate)
                    val isSeries: Int
                    // Only cached details can mark the item as a series: more than one video or a
                    // non-empty season list. Anything not from the cache is treated as a single
                    // title, and only single titles get a download lookup.
                    if (saved != null && (saved.videos != null && saved.videos.size > 1 || saved.seasons != null && !saved.seasons.isEmpty())) {
                        isSeries = 1
                    } else {
                        isSeries = 0
                    }
                    var download: Download? = null
                    if (isSeries == 0) {
                        try {
                            val itemStore = state.showState as ShowState
                            val settings = state.urlParser as EpisodeUrlParser
                            // The season, episode and part from the URL parser select which
                            // playback info is built for the item.
                            val link: PlayerSettings = itemStore.buildPlaybackInfo(
                                current, settings.season, settings.episode, settings.part,
                                PreferenceManager.getDefaultSharedPreferences(activity.baseContext)
                            )
                            val url = link.subtitleLanguage
                            var fileName = link.mxVariant
                            // Drops a trailing .mp4 in any letter case so the name matches stored
                            // titles, for example "Film.MP4" becomes "Film".
                            if (fileName != null && fileName.lowercase(Locale.ROOT).endsWith(".mp4")) {
                                fileName = fileName.substring(0, fileName.length - 4)
                            }
                            // Asks only for downloads in state 3, which Media3 defines as
                            // completed.
                            val downloads = (activity.applicationContext as App).downloadManager.downloadIndex
                                .getDownloads(3)
                            // use closes the cursor on every path. The first download wins if
                            // either its request URI equals the value read from subtitleLanguage,
                            // or the title decoded from its request data by fromJsonBytes equals
                            // the trimmed file name. fromJsonBytes falls back to the request id
                            // when no title is present.
                            download = downloads.use {
                                var match: Download? = null
                                while (downloads.moveToNext()) {
                                    val candidate = downloads.download
                                    if (url != null && candidate.request.uri.toString() == url) {
                                        match = candidate
                                        break
                                    }
                                    if (fileName != null) {
                                        val request = candidate.request
                                        val data = request.data
                                        if (fileName == fromJsonBytes(request.id, data).primary as String?) {
                                            match = candidate
                                            break
                                        }
                                    }
                                }
                                match
                            }
                        } catch (e: Exception) {
                            Timber.e("restoreOfflineCopy")
                        }
                    }
                    // The timestamp shown on the label comes from the details file's modification
                    // time. If that is missing, the recent-list cache time is used; if that is
                    // also missing, the current time is used.
                    val file = AppUtils.getItemDetailsFile(activity.applicationContext, current.id!!)
                    var lastModified: Long
                    if (file.exists()) {
                        lastModified = file.lastModified()
                    } else {
                        lastModified = 0L
                    }
                    if (lastModified <= 0L) {
                        val snapshot: CachedList? = RecentListCache.readCache(activity.applicationContext, "isee_recent.json")
                        if (snapshot != null) {
                            val timestamp = snapshot.time
                            if (timestamp > 0L) {
                                lastModified = timestamp
                            }
                        }
                    }
                    if (lastModified <= 0L) {
                        lastModified = System.currentTimeMillis()
                    }
                    // Every button gets the shared listener with code 0 and is dimmed to 0.45. For
                    // a series the download button is skipped, so it keeps whatever listener and
                    // alpha it had before.
                    val panel = owner.actionPanel
                    val clickListener = ActionClickListener(panel, 0)
                    val buttons = panel.o as ActionButtons
                    val views = arrayOf<View?>(
                        buttons.downloadButton, buttons.watchButton, buttons.detailsButton,
                        buttons.favoriteButton, buttons.seasonsButton, buttons.shareButton
                    )
                    for (index in 0 until 6) {
                        val view = views[index]
                        if (view != null && (view !== buttons.downloadButton || isSeries == 0)) {
                            view.setOnClickListener(clickListener)
                            view.alpha = 0.45f
                        }
                    }
                    // A completed download restores full opacity and wires code 9 with that
                    // download. Without one, the button stays dimmed and gets listener code 1.
                    if (isSeries == 0) {
                        if (download != null) {
                            buttons.downloadButton.alpha = 1.0f
                            buttons.downloadButton.setOnClickListener(ClickAction(panel, download, 9))
                        } else {
                            buttons.downloadButton.alpha = 0.45f
                            buttons.downloadButton.setOnClickListener(ActionClickListener(panel, 1))
                        }
                    }
                    if (buttons.offlineLabel != null) {
                        // The label text is a fixed prefix followed by the date as day.month
                        // hour:minute, for example 05.03 14:07. Visibility 0 makes the label
                        // visible, and text color -1 is opaque white.
                        val date = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())
                            .format(Date(lastModified))
                        buttons.offlineLabel.visibility = 0
                        buttons.offlineLabel.setBackgroundColor(Color.parseColor("#D32F2F"))
                        buttons.offlineLabel.setTextColor(-1)
                        val label: TextView = buttons.offlineLabel
                        Locale.getDefault()
                        label.text = "\u041a\u043e\u043f\u0438\u044f \u043e\u0442 " + date
                    }
                    return true
                }
            }
        }
        return false
    }

    // The name MovieInfoCallback calls it by.
    fun bindInfo(item: MediaItem3?, animate: Boolean): Boolean = restoreOfflineCopy(item, animate)

    /**
     * Requires the kind 17 layout. Visibility 0 is VISIBLE and 8 is GONE. Example: children
     * spanning 0 to 1200 inside an 800 wide scroller give maxScroll 400. At scrollX 0 only the end
     * indicator shows; at 400 only the start indicator shows. When the content fits, or there are
     * no tabs, both indicators are hidden.
     */
    fun updateScrollIndicators() {
        val container = this.primary as LinearLayout
        val width = container.width
        val scroller: View = this.secondary as HorizontalScrollView
        val scrollerWidth = scroller.width
        val endIndicator = this.quaternary as View
        val startIndicator = this.tertiary as View
        val hidden = 8
        if (width > scrollerWidth && container.childCount != 0) {
            val left = container.getChildAt(0).left
            val maxScroll = container.getChildAt(container.childCount - 1).right - scroller.width
            val scrollX = scroller.scrollX
            startIndicator.visibility = if (scrollX > left) 0 else 8
            endIndicator.visibility = if (scrollX < maxScroll) 0 else hidden
            return
        }
        startIndicator.visibility = 8
        endIndicator.visibility = 8
    }

    /**
     * Lazily loads the kind 12 Bundle and caches it in tertiary, so preferences are read at most
     * once until saveBundle replaces the cache. The stored value is a JSON array of objects with
     * name n, type t (s, d or l) and the value v as a string.
     */
    fun loadBundle(): Bundle {
        if (this.tertiary as Bundle? == null) {
            val config = this.quaternary as PersistedConfig
            val string = config.preferences().getString(this.primary as String, null)
            if (string != null) {
                try {
                    val bundle = Bundle()
                    val array = JSONArray(string)
                    for (i in 0 until array.length()) {
                        // A bad entry, whether an unknown type, a missing field or an unparsable
                        // number, is logged and dropped on its own without losing the other
                        // entries.
                        try {
                            val jsonObject = array.getJSONObject(i)
                            val name = jsonObject.getString("n")
                            val type = jsonObject.getString("t")
                            when (type) {
                                "s" -> bundle.putString(name, jsonObject.getString("v"))
                                "d" -> bundle.putDouble(name, jsonObject.getString("v").toDouble())
                                "l" -> bundle.putLong(name, jsonObject.getString("v").toLong())
                                else -> {
                                    val logger: EventLogger = (config.core as MeasurementCore).logger
                                    MeasurementCore.ensureInitialized(logger)
                                    logger.warnings.logValue(type, "Unrecognized persisted bundle type. Type")
                                }
                            }
                        } catch (e: JSONException) {
                            val logger: EventLogger = (config.core as MeasurementCore).logger
                            MeasurementCore.ensureInitialized(logger)
                            logger.warnings.log("Error reading value from SharedPreferences. Value dropped")
                        } catch (e: NumberFormatException) {
                            val logger: EventLogger = (config.core as MeasurementCore).logger
                            MeasurementCore.ensureInitialized(logger)
                            logger.warnings.log("Error reading value from SharedPreferences. Value dropped")
                        }
                    }
                    // Even an empty array gives an empty Bundle here, which prevents the default
                    // from being used.
                    this.tertiary = bundle
                } catch (e: JSONException) {
                    val logger: EventLogger = (config.core as MeasurementCore).logger
                    MeasurementCore.ensureInitialized(logger)
                    logger.warnings.log("Error loading bundle from SharedPreferences. Values will be lost")
                }
            }
            // Reached when nothing is stored or the whole array fails to parse. The default Bundle
            // object itself becomes the cache, so later changes to the returned Bundle also change
            // the default.
            if (this.tertiary as Bundle? == null) {
                this.tertiary = this.secondary as Bundle
            }
        }
        return this.tertiary as Bundle
    }

    /**
     * Null is saved as an empty Bundle, and an empty Bundle removes the key. Otherwise only
     * String, Long and Double values are written; null values are skipped without a log, and other
     * types, including Int, are logged and skipped. Example: a = "x", b = 5L is stored as
     * [{"n":"a","v":"x","t":"s"},{"n":"b","v":"5","t":"l"}].
     */
    fun saveBundle(bundle: Bundle?) {
        var values = bundle
        if (values == null) {
            values = Bundle()
        }
        val config = this.quaternary as PersistedConfig
        val editor = config.preferences().edit()
        val size = values.size()
        val key = this.primary as String
        if (size == 0) {
            editor.remove(key)
        } else {
            val array = JSONArray()
            for (name in values.keySet()) {
                val value = values.get(name)
                if (value != null) {
                    try {
                        val json = JSONObject()
                        json.put("n", name)
                        json.put("v", value.toString())
                        if (value is String) {
                            json.put("t", "s")
                        } else if (value is Long) {
                            json.put("t", "l")
                        } else {
                            if (value !is Double) {
                                val logger: EventLogger = (config.core as MeasurementCore).logger
                                MeasurementCore.ensureInitialized(logger)
                                logger.warnings.logValue(value.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                                continue
                            }
                            json.put("t", "d")
                        }
                        array.put(json)
                    } catch (e: JSONException) {
                        val logger: EventLogger = (config.core as MeasurementCore).logger
                        MeasurementCore.ensureInitialized(logger)
                        logger.warnings.logValue(e, "Cannot serialize bundle value to SharedPreferences")
                    }
                }
            }
            editor.putString(key, array.toString())
        }
        // apply writes asynchronously. The in-memory cache is replaced right away with the full
        // Bundle, including values that were not persisted, so loadBundle returns those values
        // until the process restarts.
        editor.apply()
        this.tertiary = values
    }

    /**
     * Requires the kind 13 layout. With the afr preference off, which it is not by default, the
     * listener gets false at once. The listener is stored on the controller and passed into the
     * pending mode request. On the switching paths below it is not called here directly; only the
     * no-target and already-current paths call it with false.
     */
    fun applyFrameRate(frameRate: Float, listener: PlaybackCallback) {
        if (!(this.quaternary as SharedPreferences).getBoolean("afr", true)) {
            Timber.d("applyFrameRate")
            listener.onRefreshRateApplied(false)
            return
        }
        val controller = this.tertiary as FrameRateController
        controller.resultCallback = listener
        Timber.d("applyFrameRate %s", frameRate)
        val window = (this.primary as AppCompatActivity).window
        // Creates the mode switcher on first use and reuses it afterwards.
        if (controller.modeSwitcher as ModeSwitcher? == null) {
            controller.modeSwitcher = ModeSwitcher(controller.activity as AppCompatActivity)
        }
        val modes = (controller.modeSwitcher as ModeSwitcher).supportedModes
        Timber.d("applyFrameRate")
        for (mode in modes) {
            mode.toString()
            Timber.d("applyFrameRate")
        }
        ArrayList<Any?>()
        Timber.i("applyFrameRate %s", false)
        val currentMode = (controller.modeSwitcher as ModeSwitcher).currentMode
        val candidates: List<DisplayMode>
        // Only modes with the current resolution are considered, so a switch changes the refresh
        // rate but never the size. When the current mode is unknown there are no candidates.
        if (currentMode == null) {
            candidates = Collections.emptyList()
        } else {
            val sameSize = ArrayList<DisplayMode>()
            for (mode in modes) {
                if (mode != null && mode.height == currentMode.height && mode.width == currentMode.width) {
                    sameSize.add(mode)
                }
            }
            candidates = sameSize
        }
        // Refresh rates (x100) to try, in order, for each content frame rate (x100).
        val fallbacks = HashMap<Int, IntArray>()
        fallbacks[1500] = intArrayOf(3000, 6000)
        var rate = 2397
        fallbacks[2397] = intArrayOf(2397, 2400, 3000, 6000)
        fallbacks[2400] = intArrayOf(2400, 3000, 6000)
        fallbacks[2500] = intArrayOf(2500, 5000)
        fallbacks[2997] = intArrayOf(2997, 3000, 6000)
        fallbacks[3000] = intArrayOf(3000, 6000)
        fallbacks[5000] = intArrayOf(5000, 2500)
        fallbacks[5994] = intArrayOf(5994, 6000, 3000)
        fallbacks[6000] = intArrayOf(6000, 3000)
        // Every content rate from 23.00 to 23.99 maps to the 2397 entry. For example, 23.5 gives
        // 2350, which is treated as 2397, while 24.0 gives 2400 and keeps its own entry. A rate
        // with no entry, such as 48 (4800), finds no target.
        val scaled = (frameRate * 100.0f).toInt()
        if (scaled < 2300 || scaled > 2399) {
            rate = scaled
        }
        var target: DisplayMode? = null
        if (fallbacks.containsKey(rate)) {
            val byRate = HashMap<Int, DisplayMode>()
            for (mode in candidates) {
                // Mode refresh rates are scaled and truncated the same way. A later mode with the
                // same scaled rate replaces an earlier one.
                byRate[(mode.refreshRate * 100.0f).toInt()] = mode
            }
            // The first listed rate the display offers wins. For example, 25 fps content on a
            // display offering 50 and 60 Hz but not 25 Hz picks 50 Hz.
            for (candidateRate in fallbacks[rate]!!) {
                if (byRate.containsKey(candidateRate)) {
                    target = byRate[candidateRate]
                    break
                }
            }
        }
        if (target == null) {
            Timber.i("applyFrameRate")
        } else {
            Timber.i("applyFrameRate")
            Timber.i("applyFrameRate %s", currentMode)
            // A target equal to the current mode skips switching and falls through to the false
            // callback.
            if (target != currentMode) {
                val modeId = target.modeId
                controller.modeId = modeId
                val switcher = controller.modeSwitcher as ModeSwitcher
                // A mode id of 0 returns with no callback and no switch.
                if (modeId == 0) {
                    return
                }
                val model = Build.MODEL
                val handler = switcher.handler
                // The request is stored before the busy check, so a busy switcher still holds the
                // newest request when message 3 is handled.
                handler.pendingRequest = ModeRequest(switcher, modeId, controller.resultCallback)
                val manufacturer = Build.MANUFACTURER
                // Set to 1 only when the model prefix and the manufacturer name both match the
                // values checked here.
                val isFireTv = if (model.startsWith("AFT") && "Amazon".equals(manufacturer, ignoreCase = true)) 1 else 0
                val switching = switcher.handlerBusy
                if (switching.get()) {
                    Timber.tag("e")
                    Timber.w("applyFrameRate")
                    handler.sendMessage(handler.obtainMessage(3, null))
                    return
                }
                val activeMode = switcher.currentMode
                // The target must still be among the supported modes. If it is not, message 3 with
                // arguments 1, 1 is sent and nothing is registered.
                if (activeMode != null && activeMode.modeId != modeId) {
                    val supported = switcher.supportedModes
                    var isUhd = 0
                    var found = 0
                    for (mode in supported) {
                        if (mode.modeId == modeId) {
                            isUhd = if (mode.height >= 2160) 1 else 0
                            found = 1
                            break
                        }
                    }
                    if (found == 0) {
                        Timber.tag("e")
                        Timber.w("applyFrameRate")
                        handler.sendMessage(handler.obtainMessage(3, 1, 1, null))
                        return
                    }
                    // Marks the switcher busy and attaches both the broadcast receiver and a
                    // display listener that runs on the handler before any change is requested.
                    // registered records that these need detaching later.
                    switching.set(true)
                    handler.targetModeId = modeId
                    val filter = IntentFilter("com.amazon.tv.notification.modeswitch_overlay.action.STATE_CHANGED")
                    val receiver: ModeReceiver = switcher.receiver
                    val context: Context = switcher.activity
                    ContextCompat.registerReceiver(context, receiver, filter, 2)
                    val displayListener = DisplayChangeListener(switcher)
                    switcher.displayListener = displayListener
                    switcher.displayManager.registerDisplayListener(displayListener, handler)
                    switcher.registered = true
                    switcher.window = window
                    // The deferred path is taken only for that matching device with a target mode
                    // at least 2160 pixels high.
                    switcher.pendingState = if (isFireTv != 0 && isUhd != 0) 1 else 0
                    val attributesClass = window.attributes.javaClass
                    val declaredField: Field
                    try {
                        // The mode is applied through the preferredDisplayModeId field found by
                        // reflection on the window attributes. If the lookup fails, message 3 is
                        // sent, but busy and the registrations are left set.
                        declaredField = attributesClass.getDeclaredField("preferredDisplayModeId")
                    } catch (e: Exception) {
                        Timber.tag("e")
                        Timber.v("applyFrameRate")
                        handler.sendMessage(handler.obtainMessage(3, 1, 1, null))
                        return
                    }
                    // On the deferred path the overlay enable broadcast is sent, and message 5
                    // follows after 2000 ms instead of the mode being set now.
                    if (switcher.pendingState != 0) {
                        switcher.switchInProgress = false
                        context.sendBroadcast(Intent("com.amazon.tv.notification.modeswitch_overlay.action.ENABLE"))
                        Timber.tag("e")
                        Timber.i("applyFrameRate")
                        handler.sendMessageDelayed(handler.obtainMessage(5), 2000L)
                        return
                    }
                    switcher.setPreferredMode(declaredField, modeId)
                    return
                }
                // Reached when the active mode is unknown or already has the target id. Message 3
                // carries that active mode.
                Timber.tag("e")
                Timber.i("applyFrameRate")
                handler.sendMessage(handler.obtainMessage(3, 1, 1, activeMode))
                return
            }
            Timber.i("applyFrameRate")
        }
        listener.onRefreshRateApplied(false)
    }

    /**
     * Casts primary to CoordinatorLayout, so it works only for a holder built with one in primary.
     * Every specific-kind constructor shown here stores a different type there.
     */
    override fun getRoot(): View {
        return this.primary as CoordinatorLayout
    }

    /**
     * Requires the kind 16 layout. The sequence guard is bumped under its own lock, and the new
     * value goes to MovieInfoCallback together with the item id. The previous details call is
     * cancelled first. item.id!! throws outside the try when the id is null.
     */
    fun loadItem(item: MediaItem3, animate: Boolean, listener: BooleanCallback?) {
        val counter = (this.secondary as PlaybackSettings).requestGuard as SequenceGuard
        val requestId = synchronized(counter) {
            counter.expected += 1L
            counter.expected
        }
        val pending = this.quaternary as Call<*>?
        if (pending != null) {
            pending.cancel()
        }
        val itemId: Int = item.id!!
        try {
            System.currentTimeMillis()
            val startedAt = System.currentTimeMillis()
            // Starts two requests: a basic item request, timed by BandwidthTracker from startedAt,
            // and a details request. Both are added to the pending call list. Only the details
            // call is kept in quaternary, so only it is cancelled by the next loadItem.
            val call: Call<ItemResponse> = NetworkHelper.getApiService().getItem(itemId)
            ((this.secondary as PlaybackSettings).pendingCalls as ArrayList<Any?>).add(call)
            call.enqueue(BandwidthTracker(this, startedAt, item))
            if (item.id != null) {
                val detailsCall: Call<ItemResponse> = App.getApiService().getItemDetails(itemId)
                ((this.secondary as PlaybackSettings).pendingCalls as ArrayList<Any?>).add(detailsCall)
                this.quaternary = detailsCall
                detailsCall.enqueue(MovieInfoCallback(this, requestId, itemId, listener, animate, item))
            }
        } catch (e: Exception) {
            Timber.e("loadItem")
            AppUtils.showToast(
                this.primary as InfoActivity,
                "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0438\u043d\u0444\u043e\u0440\u0430\u0446\u0438\u0438 \u043e \u0444\u0438\u043b\u044c\u043c\u0435!"
            )
        }
    }

    /**
     * Relabels every tab whose tag equals the season number. The label is the title, or the
     * formatted season number when the title is empty, followed by a watched or unwatched mark
     * from isSeasonWatched.
     */
    fun updateSeasonTab(season: Season) {
        var i = 0
        while (true) {
            val container: ViewGroup = this.primary as LinearLayout
            if (i >= container.childCount) {
                return
            }
            val childAt = container.getChildAt(i) as TextView
            if (season.number == childAt.tag) {
                val label = if (TextUtils.isEmpty(season.title)) childAt.context.getString(R.string.season_number, season.number) else season.title
                Locale.getDefault()
                childAt.text = label + (if (isSeasonWatched(season)) " \u2713" else " \u25cb")
            }
            i++
        }
    }

    /**
     * Selects only tabs whose tag equals the number; null deselects all tabs. Both posts run after
     * the next layout pass: the first only when a tab matched, the second always, with code 4.
     */
    fun selectSeason(number: Int?) {
        var selected: View? = null
        var i = 0
        while (true) {
            val container: ViewGroup = this.primary as LinearLayout
            if (i >= container.childCount) {
                break
            }
            val childAt = container.getChildAt(i)
            val isSelected: Boolean
            if (number != null && number == childAt.tag) {
                isSelected = true
            } else {
                isSelected = false
            }
            childAt.isSelected = isSelected
            if (isSelected) {
                selected = childAt
            }
            i++
        }
        val scroller: View = this.secondary as HorizontalScrollView
        if (selected != null) {
            scroller.post(androidx.media3.common.audio.e(this, selected, 27))
        }
        scroller.post(TaskRunnable(this, 4))
    }

    /**
     * Kind 12: the preferences key is fixed, the default is an empty Bundle, and the cache starts
     * null so the first loadBundle reads preferences.
     */
    constructor(config: PersistedConfig) {
        kind = KIND_12
        this.quaternary = config
        Require.notEmpty("default_event_parameters")
        primary = "default_event_parameters"
        secondary = Bundle()
    }

    /**
     * Kind 13: the controller is created here, and default shared preferences supply the afr
     * switch read by applyFrameRate.
     */
    constructor(activity: AppCompatActivity, player: Any) {
        kind = KIND_13
        this.primary = activity
        this.secondary = player
        tertiary = FrameRateController(activity)
        quaternary = PreferenceManager.getDefaultSharedPreferences(activity)
    }

    /**
     * Kind 17: the slots are filled from the seasons view before any check, so
     * updateScrollIndicators and selectSeason work even when the view is hidden. With no seasons
     * the view is set to GONE and no tabs or listeners are added.
     */
    constructor(activity: EpisodeActivity, view: View, item: MediaItem3, season: Season, callbacks: SeasonCallbacks) {
        kind = KIND_17
        val group: ViewGroup = view.findViewById<LinearLayout>(R.id.seasons_tabs)!!
        primary = group
        secondary = view.findViewById<HorizontalScrollView>(R.id.seasons_scroll)
        tertiary = view.findViewById<View>(R.id.seasons_empty)
        quaternary = view.findViewById<View>(R.id.seasons_loading)
        val seasons = item.seasons
        if (seasons != null && !seasons.isEmpty()) {
            view.visibility = 0
            group.removeAllViews()
            val inflater = LayoutInflater.from(activity)
            for (entry in seasons) {
                // Each tab's tag holds the season number, which selectSeason and updateSeasonTab
                // match against.
                val tab = inflater.inflate(R.layout.item_season_tab, primary as LinearLayout, false) as TextView
                val label = if (TextUtils.isEmpty(entry.title)) activity.getString(R.string.season_number, entry.number) else entry.title
                Locale.getDefault()
                tab.text = label + (if (isSeasonWatched(entry)) " \u2713" else " \u25cb")
                tab.tag = entry.number
                tab.onFocusChangeListener = FocusAction(this, 2)
                // On devices that are not TVs, tabs get at least 48 dp of touch height; for
                // example, density 2.0 gives 96 pixels.
                if (!AppUtils.isTelevision(activity)) {
                    tab.minHeight = Math.round(activity.resources.displayMetrics.density * 48.0f)
                }
                tab.setOnKeyListener(KeyAction(this, 4))
                tab.setOnClickListener(ClickAction(callbacks, entry, 19))
                tab.setOnLongClickListener(LongClickAction(callbacks, entry, 2))
                (primary as LinearLayout).addView(tab)
            }
            // The initial selection and the indicator update are both posted, so they use measured
            // widths.
            selectSeason(season.number)
            (secondary as HorizontalScrollView).setOnScrollChangeListener(ScrollChangeListener(this))
            (secondary as HorizontalScrollView).post(TaskRunnable(this, 4))
        } else {
            view.visibility = 8
        }
    }

    /**
     * Kind 16: quaternary stays null until loadItem stores the first details call.
     */
    constructor(activity: InfoActivity, state: PlaybackSettings, owner: InfoActivity) {
        kind = KIND_16
        this.primary = activity
        this.secondary = state
        tertiary = owner
    }

    /**
     * Kind codes recorded in kind; this class sets 9, 12, 13, 16 and 17.
     */
    companion object {
        private const val KIND_1 = 1
        private const val KIND_2 = 2
        private const val KIND_4 = 4
        private const val KIND_5 = 5
        private const val KIND_6 = 6
        private const val KIND_9 = 9
        private const val KIND_10 = 10
        private const val KIND_11 = 11
        private const val KIND_12 = 12
        private const val KIND_13 = 13
        private const val KIND_14 = 14
        private const val KIND_16 = 16
        private const val KIND_17 = 17
        private const val KIND_18 = 18
        private const val KIND_19 = 19
        private const val KIND_20 = 20

        @JvmField
        var instance: StateHolder? = null

        @JvmStatic
        fun fromJsonBytes(defaultTitle: String?, jsonBytes: ByteArray): StateHolder {
            if (jsonBytes.size == 0) {
                return StateHolder(defaultTitle, null, null, null, KIND_9)
            }
            val jsonString = Util.fromUtf8Bytes(jsonBytes)
            try {
                val json = JSONObject(jsonString)
                val holder: StateHolder
                holder = StateHolder(
                    json.optString("title", defaultTitle),
                    if (json.has("resolution")) json.optString("resolution") else null,
                    if (json.has("poster")) json.optString("poster") else null,
                    if (json.has("series")) json.optString("series") else null,
                    KIND_9
                )
                return holder
            } catch (e: JSONException) {
                return StateHolder(jsonString, null, null, null, KIND_9)
            }
        }

        @JvmStatic
        fun isSeasonWatched(season: Season): Boolean {
            val episodes: List<MediaItem4>? = season.episodes
            if (episodes != null && !episodes.isEmpty()) {
                for (episode in episodes) {
                    if (episode.watching != null && 1 == episode.watching.status) {
                        continue
                    }
                    return false
                }
                return true
            }
            return false
        }
    }
}
