/*
 * Paging adapter for history rows. Each holder is built from the inflated row layout once all
 * required child views are found. On bind, the row shows the title and year, the episode label,
 * the last-seen time and a rounded poster. Rows whose media id is in watchedIds are dimmed. Clicks
 * and long clicks go to listener objects that receive the holder and this adapter. markWatched
 * adds ids to watchedIds and calls notifyItemChanged so matching rows rebind.
 */
package history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import app.api.model.HistoryEntry
import app.download.FocusAnimator
import app.listeners.ViewActionClickListener
import app.navigation.ViewActionLongClickListener
import handler.ItemClickHandler
import handler.ItemLongClickHandler
import databinding.ViewHolder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryListAdapter(
    val itemClickHandler: ItemClickHandler,
    val itemLongClickHandler: ItemLongClickHandler
) : PagingDataAdapter<HistoryEntry, RecyclerView.ViewHolder>(HistoryDiffCallback) {

    /**
     * Media ids marked watched from this screen, checked on every bind. add returns false for a
     * duplicate, which markWatched uses to skip a second refresh.
     */
    val watchedIds = LinkedHashSet<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(2131558490, parent, false)

        // Each required child is looked up in turn; the id of the first missing one is reported
        var missingId = 2131361959
        if (ViewBindings.findChildViewById<MaterialCardView>(view, 2131361959) != null) {
            missingId = 2131362036
            val overlay = ViewBindings.findChildViewById<View>(view, 2131362036)
            if (overlay != null) {
                missingId = 2131362197
                val posterView = ViewBindings.findChildViewById<ImageView>(view, 2131362197)
                if (posterView != null) {
                    missingId = 2131362198
                    val profileInitial = ViewBindings.findChildViewById<ImageView>(view, 2131362198)
                    if (profileInitial != null) {
                        missingId = 2131362384
                        val preset = ViewBindings.findChildViewById<TextView>(view, 2131362384)
                        if (preset != null) {
                            missingId = 2131362418
                            if (ViewBindings.findChildViewById<TextView>(view, 2131362418) != null) {
                                missingId = 2131362516
                                val postamble = ViewBindings.findChildViewById<TextView>(view, 2131362516)
                                if (postamble != null) {
                                    missingId = 2131362662
                                    val preamble = ViewBindings.findChildViewById<TextView>(view, 2131362662)
                                    if (preamble != null) {
                                        // The layout root must be a ConstraintLayout, or this cast
                                        // throws.
                                        val layout = view as ConstraintLayout
                                        return HistoryViewHolder(
                                            binding = ViewHolder(
                                                layout,
                                                overlay,
                                                posterView,
                                                profileInitial,
                                                preset,
                                                postamble,
                                                preamble
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup; missingId then holds the id that was not found, and
        // its resource name goes into the message.
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as HistoryViewHolder
        val item = getItem(position)
        val binding = viewHolder.binding

        val title = item?.item?.title
        // Only the text before the first " / " is shown, so "Title A / Title B" becomes "Title A".
        // A null title gives "". A null year prints as "Title A (null)".
        val firstTitle = title?.split(" / ")?.get(0) ?: ""

        (binding.preamble as TextView).text = String.format(
            Locale.getDefault(),
            "%s (%s)",
            firstTitle,
            item?.item?.year
        )

        val season = item?.media?.snumber
        val episode = item?.media?.number

        // Season 2, episode 5 gives "S2E5". Season 0 or a missing number leaves the label empty.
        val episodeLabel = if (
            season != null &&
            episode != null &&
            season != 0
        ) {
            "S$season" + "E$episode"
        } else {
            ""
        }

        (binding.preset as TextView).text = episodeLabel

        // lastSeen is taken as seconds and scaled to milliseconds as a Long. It is formatted in
        // the device time zone with a fixed English pattern.
        val formattedDate = item?.lastSeen?.let { timestamp ->
            SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH)
                .format(timestamp * 1000L)
        } ?: ""

        (binding.postamble as TextView).text = formattedDate

        val posterPath = item?.item?.posters?.medium

        // The poster is centre-cropped, then given rounded corners with a radius of 20 pixels.
        Glide.with((binding.root as ConstraintLayout).context)
            .load(posterPath)
            .centerCrop()
            .transform(RoundedCorners(20))
            .into(binding.posterView as ImageView)

        val mediaId = item?.media?.id
        // A null media id is not in the set, so such rows show as not watched.
        val isWatched = watchedIds.contains(mediaId)

        // Both branches set alpha and visibility, because recycled holders keep the state of their
        // previous item.
        if (isWatched) {
            (binding.posterView as ImageView).alpha = 0.3f
            (binding.profileInitial as ImageView).visibility = View.VISIBLE
        } else {
            (binding.posterView as ImageView).alpha = 1.0f
            (binding.profileInitial as ImageView).visibility = View.INVISIBLE
        }

        // Focus, click and long-click listeners are replaced on each bind, so a reused holder acts
        // for its current item.
        holder.itemView.onFocusChangeListener = FocusAnimator(3)

        holder.itemView.setOnClickListener(
            ViewActionClickListener(viewHolder, this, 17)
        )

        holder.itemView.setOnLongClickListener(
            ViewActionLongClickListener(viewHolder, this, 1)
        )

        holder.itemView.isLongClickable = true
    }
}
