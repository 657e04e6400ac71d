/*
 * A RecyclerView holder for a history row; it keeps the generated binding for later use.
 */
package history

import androidx.recyclerview.widget.RecyclerView
import databinding.ViewHolder

class HistoryViewHolder(val binding: ViewHolder) : RecyclerView.ViewHolder(binding.root)
