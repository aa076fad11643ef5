/*
 * Looks up the header text and the learn-how button once, when the holder is built. Outside code
 * can read both, but only this class can reassign them.
 */
package app.ui.refund

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentafen.AtHome.R

class AtpHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var learnHowButton: Button = itemView.findViewById(R.id.btnLearnHow)
        private set
    var atpHeaderText: TextView = itemView.findViewById(R.id.txtAtpHeader)
        private set
}
