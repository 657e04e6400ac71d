/*
 * Reacts to two kinds of input from the history screen, picking the branch by the kind fixed at
 * construction. For load states, it waits until both refresh and append have finished. The first
 * time that happens it hides the shimmer, scrolls the list to the top and focuses it. After that
 * it reports at most one load error per call as a toast. For an entry, it builds a view URL from
 * the entry's media fields and starts InfoActivity with it.
 */
package history

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.facebook.shimmer.ShimmerFrameLayout
import app.api.model.HistoryEntry
import watch.kino.activity.InfoActivity
import watch.kino.history.HistoryActivity

// Kind 0 reacts to paging load states; any other kind opens the clicked history entry
class HistoryActionHandler(
    private val activity: HistoryActivity,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * The value's runtime type must match the kind, or the cast below throws ClassCastException.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val states = value as CombinedLoadStates
                if (states.refresh !is LoadState.Loading &&
                    states.append !is LoadState.Loading
                ) {
                    val shimmer = activity.binding.tertiary as ShimmerFrameLayout
                    // The shimmer is GONE after the first pass, so scrolling and focusing happen
                    // once rather than after every later load.
                    if (shimmer.visibility == View.VISIBLE) {
                        shimmer.stopShimmer()
                        shimmer.visibility = View.GONE
                        (activity.binding.secondary as RecyclerView).scrollToPosition(0)
                        (activity.binding.secondary as RecyclerView).requestFocus()
                    }
                    // An append error is chosen before a prepend error, and both before a refresh
                    // error.
                    val errorState = when {
                        states.append is LoadState.Error -> states.append as LoadState.Error
                        states.prepend is LoadState.Error -> states.prepend as LoadState.Error
                        states.refresh is LoadState.Error -> states.refresh as LoadState.Error
                        else -> null
                    }
                    errorState?.let {
                        Toast.makeText(activity, it.error.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            }
            else -> {
                // A null entry is accepted, and any missing field is written as "null" in the URL.
                // For example, id 42, season 1 and episode 3 give "/item/view/42/s1e3".
                val item = value as HistoryEntry?

                val mediaId = item?.item?.id
                val season = item?.media?.snumber
                val episode = item?.media?.number

                val intent = Intent(activity, InfoActivity::class.java).apply {
                    putExtra("action", "history")
                    data = Uri.parse(
                        String.format(
                            "https://media.example/item/view/%s/s%se%s",
                            mediaId,
                            season,
                            episode
                        )
                    )
                }
                activity.startActivity(intent)
            }
        }
    }
}
