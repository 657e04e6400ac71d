/*
 * Shows the user's watch history as a paged list. onCreate inflates the layout and checks each
 * required view in turn. Only when all four are found does it set up the toolbar, a view model
 * built around the shared API service, and a paging adapter whose click, long-click and load-state
 * callbacks go to history handlers. The view model's paging flow is then collected in the
 * lifecycle scope and fed into the adapter.
 */
package watch.kino.history

import watch.kino.R
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.kino.info.StateHolder
import com.facebook.shimmer.ShimmerFrameLayout
import history.HistoryActionHandler
import history.HistoryActionHandler2
import history.HistoryListAdapter
import history.HistoryViewModel
import history.HistoryViewModelFactory
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import handler.ItemClickHandler
import handler.ItemLongClickHandler
import app.util.AppUtils
import watch.kino.App

class HistoryActivity : AppCompatActivity() {

    val pendingItems = mutableSetOf<Any>()

    /**
     * Holds the root, list, shimmer and toolbar views. It is assigned only after every lookup
     * succeeds, and reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: StateHolder
    lateinit var historyListAdapter: HistoryListAdapter
    lateinit var viewModel: HistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_history, null, false)

        // Resolve the layout's views; the id of the first missing one is reported
        var missingId = R.id.history_root
        // Each level sets missingId before looking up the next view, so a failed lookup reports
        // exactly that view. For example, if the recycler is absent, missingId is recycler_history
        // when the throw runs.
        if (ViewBindings.findChildViewById<RelativeLayout>(view, R.id.history_root) != null) {
            missingId = R.id.recycler_history
            val recyclerView: RecyclerView? = ViewBindings.findChildViewById(view, R.id.recycler_history)
            if (recyclerView != null) {
                missingId = R.id.shimmer_history
                val shimmerLayout: ShimmerFrameLayout? = ViewBindings.findChildViewById(view, R.id.shimmer_history)
                if (shimmerLayout != null) {
                    missingId = R.id.toolbar
                    val toolbar: Toolbar? = ViewBindings.findChildViewById(view, R.id.toolbar)
                    if (toolbar != null) {
                        val root = view as CoordinatorLayout
                        binding = StateHolder(root, recyclerView, shimmerLayout, toolbar, 8)
                        setContentView(root)
                        // quaternary holds the fourth view passed to StateHolder, which is the
                        // toolbar, so the cast matches what was stored.
                        setSupportActionBar(binding.quaternary as Toolbar)

                        supportActionBar?.setDisplayShowTitleEnabled(false)
                        supportActionBar?.setDisplayHomeAsUpEnabled(true)

                        AppUtils.setNavigationBarBlack(this)

                        // The factory supplies the API service. ViewModelProvider returns the same
                        // view model across configuration changes instead of building a new one.
                        viewModel = ViewModelProvider(
                            this,
                            HistoryViewModelFactory(
                                apiInterface = App.getApiService(),
                            )
                        )[HistoryViewModel::class.java]

                        // The same HistoryActionHandler class is also used as the load-state
                        // listener below, there with 0 as its second argument instead of 1.
                        historyListAdapter = HistoryListAdapter(
                            itemClickHandler = ItemClickHandler(HistoryActionHandler(this, 1)),
                            itemLongClickHandler = ItemLongClickHandler(HistoryActionHandler2(this)),
                        )

                        with(binding.secondary as RecyclerView) {
                            layoutManager = LinearLayoutManager(context)
                            setHasFixedSize(true)
                            adapter = historyListAdapter
                        }

                        // collectLatest cancels a submitData still in progress when newer paging
                        // data arrives. lifecycleScope stops collection when the activity is
                        // destroyed.
                        lifecycleScope.launch { viewModel.pagingFlow.collectLatest { pagingData -> historyListAdapter.submitData(pagingData) } }

                        historyListAdapter.addLoadStateListener(HistoryActionHandler(this, 0))
                        return
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null; getResourceName turns missingId into
        // its readable resource name.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    companion object {
        const val DEFAULT_TAB = 0
    }
}
