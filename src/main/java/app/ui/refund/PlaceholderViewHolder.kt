/*
 * Wraps an item view for rows that need no lookups or binding.
 */
package app.ui.refund

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
