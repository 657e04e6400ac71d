package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Views of one history row (layout 2131558490): poster, watched marker, SxEy label, date and title.
 */
class ViewHolder(
    val root: ConstraintLayout,
    val overlay: View,
    val posterView: ImageView,
    val profileInitial: ImageView,
    val preset: TextView,
    val postamble: TextView,
    val preamble: TextView
)
