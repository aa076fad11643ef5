/*
 * Looks up the rate-app row's title, its positive button and its negative text view once, when the
 * holder is built. Outside code can read them, but only this class can reassign them.
 */
package app.ui.refund

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentafen.AtHome.R

class RateAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var rateNegativeText: TextView = itemView.findViewById(R.id.btnRateNegative)
        private set
    var ratePositiveButton: Button = itemView.findViewById(R.id.btnRatePositive)
        private set
    var rateAppTitleText: TextView = itemView.findViewById(R.id.txtRateAppTitle)
        private set
}
