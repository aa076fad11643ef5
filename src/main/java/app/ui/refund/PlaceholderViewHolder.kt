package app.ui.refund

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A blank row for an item type the dashboard does not show.
 */
class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
