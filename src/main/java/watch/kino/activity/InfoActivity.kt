/*
 * Shows the detail screen for one media item: it takes the item id from the launching intent,
 * paints a backdrop from cached colors or a blurred poster, and starts background requests for
 * similar items, comments, notification status and collection membership. A single
 * PlaybackSettings object is built with the activity and handed to every helper
 * (InfoScreenController, DataController, ArtworkLoader, ConnectionPool, StateHolder), so all of
 * them read and write the same content and show state. onCreate binds the layout's views into the
 * screen controller and wires the listeners, and only then calls handleIntent. onDestroy disposes
 * subscriptions, cancels calls collected in the settings, and clears the image loads and content.
 */
package watch.kino.activity

import app.tasks.ListRefreshAction
import app.adapter.CompositeAdapter
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowCompat
import androidx.core.widget.NestedScrollView
import androidx.media3.common.util.UnstableApi
import androidx.preference.PreferenceManager
import artwork.ArtworkLoader
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import content.ContentState
import app.info.action.BackPressedListener
import app.info.action.DataController
import app.info.action.DetailClickListener
import app.info.action.DetailViewHolder
import app.info.action.FocusDispatcher
import app.info.action.ImageTarget
import app.info.action.InfoFocusRunnable
import app.info.action.InfoScreenController
import io.reactivex.disposables.CompositeDisposable
import executor.ExecutorPools
import app.intent.IntentExtras
import app.logging.DebugLog
import app.info.InfoResponseHandler
import java.util.ArrayList
import java.util.Locale
import app.listeners.FocusHintListener
import app.listeners.InfoCallback
import app.listeners.MenuClickListener
import app.logging.LogHolder
import app.network.ConnectionPool
import app.network.NetworkHelper
import retrofit2.Call
import watch.kino.api2.DispatchRunnable
import watch.kino.api2.PlaybackSettings
import app.kino.ui.ViewRunnable
import app.scheduler.Schedulers
import app.kino.info.StateHolder
import app.kino.util.TaskHolder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import app.tv.ChannelUtils
import app.util.AppUtils
import app.util.BlurTransformation
import app.util.DialogUtils
import app.util.EpisodeUrlParser
import app.util.QualityStat
import app.util.LoadingIndicators
import app.util.PlaybackUtils
import app.util.TopCropTransformation
import app.util.VotePresenter
import binding.ActivityState
import watch.kino.App
import watch.kino.R
import watch.kino.model.MediaInfo
import watch.kino.model.MediaItem3
import watch.kino.model.ShowState

/**
 * Opting in to media3's UnstableApi marker lets this class use APIs carrying that marker. The
 * BackPressedListener interface lets helpers that receive the activity treat it as their
 * back-press target.
 */
@OptIn(markerClass = [UnstableApi::class])
class InfoActivity : AppCompatActivity(), BackPressedListener {

    /**
     * The one settings object every helper below receives. It is initialized before the init block
     * runs, so the init block can attach content to it before any helper is constructed.
     */
    @JvmField
    val settings = PlaybackSettings()
    /**
     * These vals have no initializers and are each assigned exactly once in the init block. The
     * alias properties declared after the init block read them, so those declarations must stay
     * below it.
     */
    @JvmField
    val screen: InfoScreenController
    @JvmField
    val dataController: DataController
    @JvmField
    val artworkLoader: ArtworkLoader
    @JvmField
    val connectionPool: ConnectionPool
    @JvmField
    val stateHolder: StateHolder

    init {
        // The same DetailViewHolder goes to the screen controller, the data controller and the
        // artwork loader, so a view one of them stores there is visible to the others.
        val detailHolder = DetailViewHolder()
        // start with an empty item until the intent supplies an id
        val contentState = ContentState(1)
        contentState.item = MediaItem3()
        contentState.fetched = false
        // Content is attached before the helpers are built, so settings already carries it when
        // each helper receives settings.
        settings.content = contentState
        screen = InfoScreenController(this, settings, detailHolder, this)
        dataController = DataController(this, settings, detailHolder, this)
        // The loader is configured through fields rather than a constructor. handleIntent and
        // onDestroy later read activity, settings and holder back from it with casts, so all four
        // fields must be set here.
        val loader = ArtworkLoader()
        loader.activity = this
        loader.settings = settings
        loader.holder = detailHolder
        loader.listener = this
        artworkLoader = loader
        connectionPool = ConnectionPool(this, settings, this)
        stateHolder = StateHolder(this, settings, this)
    }

    // The names the listeners use for the screen controller and the shown state.
    @JvmField
    val controller: InfoScreenController = screen
    @JvmField
    val infoView: InfoScreenController = screen
    @JvmField
    val presenter: InfoScreenController = screen
    @JvmField
    val headerBinder: ArtworkLoader = artworkLoader
    /**
     * Built after settings, so it wraps the same shared state the helpers use.
     */
    @JvmField
    val activityState = ActivityState(settings, this)

    // StateHolder's names for the parts of this screen.
    val detailsBinder get() = artworkLoader
    val contentPanel get() = screen
    /**
     * Each read reassigns the button fields of the data controller's button set from its current
     * views, so the result reflects whatever views are bound at the moment of the read.
     */
    val actionPanel: DataController
        get() {
            val views = dataController.views
            val buttons = dataController.o
            // On a saved copy the play button opens the finished download.
            buttons.downloadButton = views.playButton
            buttons.watchButton = views.buttonWatch
            buttons.detailsButton = views.moreButton
            buttons.favoriteButton = views.bookmarkButton
            buttons.seasonsButton = views.episodesButton
            buttons.shareButton = views.externalLinkButton
            return dataController
        }

    fun refreshLayout() = screen.refresh(false)

    // MovieInfoCallback's name for setLoading.
    fun showLoading(loading: Boolean) = setLoading(loading)

    /**
     * The indicator is bound in onCreate, so calls before setContentView have no view to show or
     * hide.
     */
    fun setLoading(loading: Boolean) {
        val indicator = screen.views.loadingIndicator
        if (loading) indicator.show() else indicator.hide()
    }

    fun onMediaInfoSelected(info: MediaInfo) = openCollection(info)

    fun openSearch(title: String, key: String, value: String) = showListDialog(title, key, value)

    /** The layouts without an HDR badge show nothing. */
    fun showHdrBadge(visible: Boolean) {
        findViewById<View>(R.id.hdrBadge)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The target screen receives only the collection's id and title as extras.
     */
    fun openCollection(info: MediaInfo) {
        val intent = Intent(this, CollectionActivity::class.java)
        intent.putExtra("id", info.id)
        intent.putExtra("title", info.title)
        startActivity(intent)
    }

    companion object {
        /**
         * handleIntent finishes the activity when the resolved item's id equals this value.
         */
        const val DEFAULT_ID = 0
        const val DEFAULT_STATE = 0

        /**
         * A process-wide value shared by every instance of this activity.
         */
        @JvmField
        var screenMode = 0

        @JvmStatic
        fun keepToggleState(view: View) {
            if (view is MaterialButton) {
                view.toggle()
            }
        }
    }

    /**
     * Any exception from building or starting the VIEW intent is caught. This includes the case
     * where no app handles the link. The user then sees an error dialog, and the failure is logged
     * instead of crashing the screen.
     */
    fun openUrl(url: String) {
        try {
            val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            DialogUtils.showInfo(this, "Ошибка просмотра ссылки!")
            LogHolder.log.e("InfoActivity")
            DebugLog.logError()
        }
    }

    fun handleIntent(intent: Intent) {
        val data = intent.data
        // A missing scheme becomes an empty string, which never starts with "http", so the scheme
        // test below needs no null check.
        val scheme = if (data != null && data.scheme != null) data.scheme!! else ""
        val playback = settings
        if (intent.action != null && intent.action == "GLOBALSEARCH") {
            if (data != null && data.lastPathSegment != null) {
                // The last path segment must be numeric. Otherwise toInt throws
                // NumberFormatException.
                val id = data.lastPathSegment!!.toInt()
                (playback.content as ContentState).setId(id)
                (playback.content as ContentState).fetched = false
                DebugLog.logVerbose(id)
                // When the screen was waiting for an intent, returnToRoot makes onBackPressed open
                // RootActivity in a fresh task instead of doing a normal back.
                if (playback.awaitingIntent) {
                    playback.returnToRoot = true
                    playback.awaitingIntent = false
                }
            }
        } else if (intent.action != null && "android.intent.action.VIEW" == intent.action && !scheme.startsWith("http")) {
            if (data != null && data.lastPathSegment != null) {
                DebugLog.logVerbose(data)
                val id = data.lastPathSegment!!.toInt()
                (playback.content as ContentState).setId(id)
                (playback.content as ContentState).fetched = false
            }
        } else if (intent.action != null && "android.intent.action.VIEW" == intent.action || intent.getIntExtra("event_id", -1) >= 0) {
            // A missing extras bundle gives -1, which skips the notification cancel below.
            val notificationId = if (intent.extras != null) intent.extras!!.getInt("event_id", -1) else -1
            if (data != null) {
                DebugLog.logVerbose(data)
                val parser = EpisodeUrlParser(data)
                playback.urlParser = parser
                val urlId = parser.itemId
                // An id of 0 from the parser leaves the previously set id in place.
                if (urlId != 0) {
                    (playback.content as ContentState).setId(urlId)
                    (playback.content as ContentState).fetched = false
                }
                if (playback.awaitingIntent) {
                    playback.returnToRoot = true
                    playback.awaitingIntent = false
                }
            }
            // Opening the screen from a notification removes that notification, using the event_id
            // as the notification id.
            if (notificationId >= 0) {
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                if (manager != null) {
                    DebugLog.logVerbose(notificationId)
                    manager.cancel(notificationId)
                }
            }
        } else if (intent.getStringExtra("action") != null && intent.getStringExtra("action") == "history") {
            if (data != null) {
                DebugLog.logVerbose(data)
                val parser = EpisodeUrlParser(data)
                playback.urlParser = parser
                val urlId = parser.itemId
                if (urlId != 0) {
                    (playback.content as ContentState).setId(urlId)
                    (playback.content as ContentState).fetched = false
                }
            }
        } else if (intent.extras != null) {
            // Bundle.getInt returns 0 when video_id is absent.
            val id = intent.extras!!.getInt("video_id")
            (playback.content as ContentState).setId(id)
        }
        val content = (playback.content as ContentState).item as MediaItem3?
        val latestItem = (playback.showState as ShowState).selectedItem

        // With no item, or an item still at DEFAULT_ID, nothing is loaded and the activity
        // finishes in the else branch.
        if (content != null && content.id.toInt() != DEFAULT_ID) {
            val loader = artworkLoader
            loader.prepare(content)

            val contentId = content.id
            // The cached color array is looked up by item id. It is null when the id is null or
            // not cached, and buildBackdrop gets that null as well. A null gradient sends control
            // to the low-resolution poster path below.
            val colors = if (contentId == null) null else QualityStat.colorCache.get(contentId) as FloatArray?
            val gradient = QualityStat.buildBackdrop(this, colors)
            val holder = loader.holder as DetailViewHolder
            // A gradient is both shown at once and kept as the loader's placeholder.
            if (gradient != null) {
                loader.placeholder = gradient
                holder.backdrop.setImageDrawable(gradient)
            }

            val activity = loader.activity as InfoActivity
            val finishing = activity.isFinishing
            val loaderSettings = loader.settings as PlaybackSettings
            // The blurred poster load runs only when the activity is not finishing, the backdrop
            // exists, the content is not yet marked fetched, and a medium poster URL is present.
            // The thumbnail request uses the same URL and the same top-crop and blur
            // transformations.
            if (!finishing && holder.backdrop != null) {
                val state = loaderSettings.content as ContentState?
                if (state != null && !state.fetched && content.posters != null && !TextUtils.isEmpty(content.posters.mediumUrl)) {
                    val posterUrl = content.posters.mediumUrl
                    loader.glide().load(posterUrl).apply(loader.requestOptions()).transform(
                        TopCropTransformation(),
                        BlurTransformation()
                    ).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(
                        loader.glide().load(posterUrl).apply(loader.requestOptions()).transform(
                            TopCropTransformation(),
                            BlurTransformation()
                        ).transition(DrawableTransitionOptions.withCrossFade())
                    ).into(holder.backdrop)
                }
            }

            // Without a gradient, a tiny 24×36 bitmap of the same poster is decoded and passed to
            // ImageTarget together with the loader.
            if (gradient == null && !activity.isFinishing && holder.backdrop != null) {
                val state = loaderSettings.content as ContentState?
                if (state != null && !state.fetched && content.posters != null && !TextUtils.isEmpty(content.posters.mediumUrl)) {
                    val posterUrl = content.posters.mediumUrl
                    loader.glide().asBitmap().load(posterUrl).override(24, 36).into(ImageTarget(loader))
                }
            }

            // If the show state's selected item is this item and has a big poster, it is bound
            // straight away and marked fetched. This happens after the poster loads above have
            // already checked fetched, so those loads still start.
            if (latestItem != null && content.id == latestItem.id && latestItem.posters != null && latestItem.posters.bigUrl != null) {
                loader.bindItem(latestItem)
                (playback.content as ContentState).fetched = true
            }

            val holderState = stateHolder
            // Requests the full item data through StateHolder before the side requests below.
            holderState.loadItem(content, true, null)

            // Each side request is turned into an observable on the I/O pool and delivered on the
            // main thread. Its subscription is added to the CompositeDisposable held in the
            // StateHolder's secondary settings, so all of them can be disposed together.
            val similarItems = App.getApiService().getSimilarItems(content.id)
            val similarSource = ExecutorPools.ioPool.asObservable(similarItems).observeOn(Schedulers.mainThread())
            val stateSettings = holderState.secondary as PlaybackSettings
            val similarDisposables = stateSettings.disposables as CompositeDisposable
            similarSource.doOnSubscribe { similarDisposables.add(it) }
                .subscribe(InfoResponseHandler(holderState))

            // The start time and the content go to TaskHolder together with the comments reply.
            val startTime = System.currentTimeMillis()
            val comments = App.getApiService().getComments(content.id)
            val commentsSource = ExecutorPools.ioPool.asObservable(comments).observeOn(Schedulers.mainThread())
            val commentsDisposables = stateSettings.disposables as CompositeDisposable
            commentsSource.doOnSubscribe { commentsDisposables.add(it) }
                .subscribe(TaskHolder(holderState, startTime, content))

            // The notification-status request is made only on non-TV devices and carries the
            // current session token.
            if (!AppUtils.isTelevision(holderState.primary as InfoActivity)) {
                val notificationTime = System.currentTimeMillis()
                val token = App.sessionToken
                val notificationStatus = NetworkHelper.getApiService().checkNotificationStatus(content.id, token)
                val notificationSource = ExecutorPools.ioPool.asObservable(notificationStatus).observeOn(Schedulers.mainThread())
                val notificationDisposables = stateSettings.disposables as CompositeDisposable
                notificationSource.doOnSubscribe { notificationDisposables.add(it) }
                    .subscribe(InfoResponseHandler(holderState, notificationTime, 1))
            }

            val collectionTime = System.currentTimeMillis()
            val inCollections = NetworkHelper.getApiService().getInCollections(content.id)
            val collectionsSource = ExecutorPools.ioPool.asObservable(inCollections).observeOn(Schedulers.mainThread())
            val collectionsDisposables = stateSettings.disposables as CompositeDisposable
            collectionsSource.doOnSubscribe { collectionsDisposables.add(it) }
                .subscribe(InfoResponseHandler(holderState, collectionTime, 2))
        } else {
            finish()
        }
    }

    fun setChipVisible(visible: Boolean) {
        screen.views.chip3.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSectionsEnabled(enabled: Boolean) {
        screen.setSectionEnabled(enabled)
    }

    /**
     * Splits value on commas and drops blank parts. For example, "Drama, Comedy, " gives ["Drama",
     * "Comedy"] and opens a picker dialog. "Drama" alone opens SearchActivity directly with extra
     * key = "Drama". An empty or all-blank value does nothing.
     */
    fun showListDialog(title: String, key: String, value: String) {
        val items = ArrayList<String>()
        val split = value.split(",")

        for (part in split) {
            val trimmed = part.trim()
            if (!trimmed.isEmpty()) {
                items.add(trimmed)
            }
        }

        if (items.isEmpty()) return

        if (items.size == 1) {
            val intent = Intent(this, SearchActivity::class.java)
            intent.putExtra(key, items[0])
            startActivity(intent)
            return
        }

        // The dialog title prefixes the lower-cased title using the default locale. The chosen
        // entry is handled by MenuClickListener with the same key and list.
        AlertDialog.Builder(this)
            .setTitle("Выберите ${title.lowercase(Locale.getDefault())}")
            .setItems(items.toTypedArray(), MenuClickListener(this, key, items, 0))
            .show()
    }

    /**
     * extraRow is bound only in onCreate's TV branch. On TV, leftSection and rightSection are the
     * left and right text views themselves, so the row is shown exactly when either text is
     * visible.
     */
    fun toggleExtraRow() {
        val views = screen.views
        if (views.extraRow != null) {
            val hasVisible = views.leftSection!!.visibility == View.VISIBLE || views.rightSection!!.visibility == View.VISIBLE
            views.extraRow!!.visibility = if (hasVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Request code 1002 reloads the current item with an InfoCallback. Any other result first
     * copies the current item into the show state when it has a positive id and the selected item
     * has none. The result then goes to PlaybackUtils.onPlayerResult, and the item is reloaded
     * only if that call returns false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PreferenceManager.getDefaultSharedPreferences(
            getApplicationContext()
        ).getBoolean("next_episode", false)
        val playback = settings
        val item = (playback.content as ContentState).item as MediaItem3?
        val stateHolder = stateHolder
        if (requestCode == 1002) {
            stateHolder.loadItem(item!!, false, InfoCallback(this, 0))
        } else {
            if (item != null && item.id != null && item.id!!.toInt() > 0) {
                val showState = playback.showState as ShowState
                if (showState.selectedItem.id == null || showState.selectedItem.id!!.toInt() <= 0) {
                    showState.selectedItem = item
                }
            }
            if (!PlaybackUtils.onPlayerResult(this, requestCode, resultCode, data, ListRefreshAction(this, item, 2))) {
                stateHolder.loadItem(item!!, false, CompositeAdapter(5))
            }
        }
    }

    /**
     * With returnToRoot set, RootActivity starts with NEW_TASK | CLEAR_TASK, which replaces the
     * whole task, so back never lands on an earlier copy of this screen. On TV a runnable is also
     * queued on the main thread. Otherwise the result is set to RESULT_CANCELED and the default
     * back handling runs.
     */
    override fun onBackPressed() {
        if (settings.returnToRoot) {
            val intent = Intent(this, RootActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            if (AppUtils.isTelevision(App.instance)) {
                DebugLog.logVerbose()
                val context = getApplicationContext().applicationContext
                ChannelUtils.runOnMainThread(androidx.profileinstaller.c_2(context, 2))
            }
            finish()
        } else {
            setResult(RESULT_CANCELED)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        val playback = settings
        // Extras are copied into the show state before anything reads it. handleIntent later reads
        // the selected item from it.
        IntentExtras.applyFrom(intent, playback.showState as ShowState)
        playback.isTv = AppUtils.isTelevision(this)

        if (!playback.isTv) {
            // On phones the content draws behind the system bars.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        // The TV layout and the phone layout share most ids. The ids specific to each are looked
        // up only in the matching branch below.
        setContentView(if (playback.isTv) R.layout.activity_info_tv else R.layout.activity_info)

        val controller = screen
        val activity = controller.activity

        val views = controller.views
        views.loadingIndicator = activity.findViewById(R.id.info_loading)
        views.title = activity.findViewById(R.id.info_title)
        views.root = activity.findViewById(R.id.content_header)
        views.backdrop = activity.findViewById(R.id.info_backdrop)
        // The placeholder stays until handleIntent sets a gradient or a poster loads.
        views.backdrop.setImageResource(R.drawable.backdrop_placeholder)
        views.poster = activity.findViewById(R.id.info_poster)
        views.ratingText = activity.findViewById(R.id.tv_rating)
        views.votesText = activity.findViewById(R.id.tv_votes)
        views.viewsText = activity.findViewById(R.id.tv_views)
        views.playButton = activity.findViewById(R.id.tv_play)
        views.bookmarkButton = activity.findViewById(R.id.tv_bookmark)
        views.kpRow = activity.findViewById(R.id.rating_row)
        views.durationText = activity.findViewById(R.id.tv_duration)
        views.createdDate = activity.findViewById(R.id.tv_created)
        views.chip1 = activity.findViewById(R.id.chip1)
        views.chip2 = activity.findViewById(R.id.chip2)
        views.chip3 = activity.findViewById(R.id.chip3)
        views.chip4 = activity.findViewById(R.id.chip4)
        views.chip5 = activity.findViewById(R.id.chip5)
        views.studioText = activity.findViewById(R.id.user_name)
        views.voiceText = activity.findViewById(R.id.info_voice)
        views.label1 = activity.findViewById(R.id.button_label1)
        views.label2 = activity.findViewById(R.id.button_label2)
        views.titleLabel = activity.findViewById(R.id.button_title_label)
        // onResume checks this view before it posts the focus request that focusTarget receives.
        views.focusTarget = views.titleLabel
        views.buttonWatch = activity.findViewById(R.id.button_watch)
        views.buttonBookmark = activity.findViewById(R.id.button_bookmark)
        views.buttonSubscribe = activity.findViewById(R.id.button_subscribe)
        views.buttonMore = activity.findViewById(R.id.button_more)
        views.similarTitle = activity.findViewById(R.id.header_similar)
        views.tagsHeader = activity.findViewById(R.id.header_cast)
        views.similarList = activity.findViewById(R.id.rv_similar)
        views.tagsList = activity.findViewById(R.id.rv_cast)
        // The cast header and list begin hidden.
        views.tagsHeader.visibility = View.GONE
        views.tagsList.visibility = View.GONE
        // The views InfoScreenController and the list replies fill (layout info_details).
        views.originalTitleView = activity.findViewById(R.id.info_original_title)
        views.typeLabel = activity.findViewById(R.id.info_type)
        views.metaView = activity.findViewById(R.id.info_meta)
        views.ageRating = activity.findViewById(R.id.info_age)
        views.qualityLabel = activity.findViewById(R.id.info_quality)
        views.featureBadge = activity.findViewById(R.id.badge_feature)
        views.subtitlesBadge = activity.findViewById(R.id.badge_subtitles)
        views.primaryBadge = activity.findViewById(R.id.badge_primary)
        views.secondaryBadge = activity.findViewById(R.id.badge_secondary)
        views.imdbRow = activity.findViewById(R.id.imdb_row)
        views.extraRatingRow = activity.findViewById(R.id.extra_rating_row)
        views.imdbText = activity.findViewById(R.id.info_imdb)
        views.kpText = activity.findViewById(R.id.info_kp)
        views.extraRatingText = activity.findViewById(R.id.info_extra_rating)
        views.directorsView = activity.findViewById(R.id.info_directors)
        views.audioRow = activity.findViewById(R.id.info_audio_row)
        views.audioView = activity.findViewById(R.id.info_audio)
        views.descriptionView = activity.findViewById(R.id.info_description)
        views.episodesButton = activity.findViewById(R.id.button_episodes)
        // The subscribe button is the one SubscribeCallback reads as buttonSubscribe.
        views.markButton = views.buttonSubscribe
        views.externalLinkButton = activity.findViewById(R.id.button_external)
        views.container = activity.findViewById(R.id.info_comments)
        views.countText = activity.findViewById(R.id.info_comments_count)
        views.chipsSection = activity.findViewById(R.id.info_collections)
        views.chipGroup = activity.findViewById(R.id.info_collection_chips)

        if (controller.state.isTv) {
            views.durationLabel = activity.findViewById(R.id.tv_duration_label)
            views.genresView = activity.findViewById(R.id.tv_genres)
            views.votesLabel = activity.findViewById(R.id.tv_votes_label)
            views.viewsLabel = activity.findViewById(R.id.tv_views_label)
            views.createdLabel = activity.findViewById(R.id.tv_created_label)
            views.extraRow = activity.findViewById(R.id.extra_row)
            views.leftText = activity.findViewById(R.id.button_left_text)
            // On TV the section fields alias the text views, so toggleExtraRow tests the texts'
            // own visibility.
            views.leftSection = views.leftText
            views.rightText = activity.findViewById(R.id.button_right_text)
            views.rightSection = views.rightText
            views.playButton.setOnClickListener(DetailClickListener(controller, 1))
            views.playButton.onFocusChangeListener = FocusDispatcher(controller, 0)
            val header = activity.findViewById<View>(R.id.info_header_tv)
            val button = activity.findViewById<View>(R.id.info_scroll_anchor)
            val scrollContainer = activity.findViewById<View>(R.id.scroll_view)

            if (header != null && button != null) {
                // Posting delays the runnable until after the next layout pass, when the views
                // have their sizes.
                button.post(DispatchRunnable(scrollContainer, button, header, 8))
            }

            val hintTextView = activity.findViewById<TextView>(R.id.tv_focus_hint)
            val items = arrayOf(views.buttonSubscribe, views.buttonWatch, views.buttonBookmark, views.buttonMore)

            // Every one of the four buttons gets its own FocusHintListener, which shares the hint
            // view and the full button array.
            for (index in 0 until 4) {
                val menuItem = items[index]
                val listener = FocusHintListener(hintTextView, menuItem, items, 3)
                menuItem.onFocusChangeListener = listener
            }

            val scrollView = activity.findViewById<NestedScrollView>(R.id.scroll_view)
            val imageView = views.backdrop
            // 360 dp converted to pixels. For example, at a density of 2.0 this is 720 px, passed
            // to the scroll listener along with the backdrop.
            val offset = Math.round(activity.resources.displayMetrics.density * 360.0f)
            scrollView!!.setOnScrollChangeListener(androidx.media3.common.n_2(offset, imageView))
            activity.findViewById<View>(R.id.info_focus_target)!!.setOnClickListener(DetailClickListener(controller, 2))
        } else {
            // On phones the toolbar's navigation tap and menu items are routed to the controller.
            val toolbar: Toolbar = activity.findViewById<MaterialToolbar>(R.id.toolbar)!!
            toolbar.setNavigationOnClickListener(DetailClickListener(controller, 3))
            toolbar.setOnMenuItemClickListener(ListRefreshAction(controller, toolbar, 21))
            views.collapsingToolbar = activity.findViewById(R.id.collapsing_toolbar)
            val titleView = activity.findViewById<View>(R.id.toolbar_title)!!
            titleView.post(ViewRunnable(titleView, 1))
            views.infoRow1 = activity.findViewById(R.id.info_row1)
            views.infoRow2 = activity.findViewById(R.id.info_row2)
            views.infoRow3 = activity.findViewById(R.id.info_row3)
            views.leftSection = activity.findViewById(R.id.left_section)
            views.leftText = activity.findViewById(R.id.tv_left_text)
            views.rightSection = activity.findViewById(R.id.right_section)
            views.genreChips = activity.findViewById(R.id.chip_group_genres)
            views.genresView = activity.findViewById(R.id.tv_genres)
            views.trailerButton = activity.findViewById(R.id.tv_trailer)
            // The trailer button starts hidden.
            views.trailerButton.visibility = View.GONE
            views.trailerButton.setOnClickListener(DetailClickListener(controller, 4))
            views.playButton.setOnClickListener(DetailClickListener(controller, 5))
            activity.findViewById<View>(R.id.button_description)!!.setOnClickListener(DetailClickListener(controller, 6))
            views.bookmarkButton.setOnClickListener(DetailClickListener(controller, 7))
        }

        // The watch button is wired for both layouts.
        views.buttonWatch.setOnClickListener(DetailClickListener(controller, 0))
        playback.mobileBaseUrl = PlaybackUtils.getMobileBaseUrl()
        val indicator = views.loadingIndicator
        LoadingIndicators.applyRandomStyle(controller.activity, indicator)
        controller.setSectionEnabled(true)
        // Runs last, after every view and listener is in place.
        handleIntent(getIntent())
    }

    /**
     * Detaching the vote presenter first, before its call is cancelled and its dialog dismissed,
     * lets it see that the screen is gone.
     */
    override fun onDestroy() {
        val playback = settings
        val presenter = playback.votePresenter as VotePresenter?
        if (presenter != null) {
            presenter.detached = true
            presenter.voteCall?.cancel()
            val dialog = presenter.dialog
            dialog?.dismiss()
        }
        DebugLog.logVerbose()
        (playback.disposables as CompositeDisposable).dispose()

        // Every queued Retrofit call is cancelled, and the list is emptied so no reference to them
        // is kept.
        val pendingCalls = playback.pendingCalls as ArrayList<Call<*>>
        for (call in pendingCalls) {
            call.cancel()
        }
        pendingCalls.clear()
        val loader = artworkLoader
        // Glide requests are cleared only when a request manager exists. Animations on the
        // backdrop are cancelled before its request is cleared.
        if (loader.requestManager != null) {
            val holder = loader.holder as DetailViewHolder
            val backdrop = holder.backdrop
            if (backdrop != null) {
                backdrop.animate().cancel()
                loader.glide().clear(holder.backdrop)
            }
            if (holder.poster != null) {
                loader.glide().clear(holder.poster)
            }
        }
        super.onDestroy()
        // Content is dropped after super.onDestroy. The backdrop is then reset to transparent so
        // it no longer holds the last image.
        playback.content = null
        val backdrop = screen.views.backdrop
        if (backdrop != null) {
            backdrop.setImageResource(android.R.color.transparent)
        }
    }

    /**
     * A new intent delivered to an existing instance goes through the same id resolution and
     * loading as the first one.
     */
    override fun onNewIntent(intent: Intent) {
        DebugLog.logVerbose()
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * The pending focus flag is consumed once, and it is cleared even when the title label is
     * hidden. The focus request is posted only when that label is visible, so it runs after the
     * current frame.
     */
    override fun onResume() {
        super.onResume()
        val playback = settings
        if (playback.focusPending) {
            playback.focusPending = false
            val controller = screen
            val views = controller.views
            val detailTitle = views.titleLabel
            if (detailTitle != null && detailTitle.visibility == View.VISIBLE) {
                views.titleLabel.post(InfoFocusRunnable(controller, 0))
            }
        }
    }
}
