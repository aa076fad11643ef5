/*
 * Looks up a refund status text, a federal-only amount text, a lock image and a container from one
 * list item view when the holder is built. It exposes three of them through non-null getters.
 */
package app.ui.refund

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fentafen.AtHome.R

class RefundStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each cast throws if itemView lacks the id, so every layout used with this holder needs all
     * four views.
     */
    private val refundStatus: TextView = itemView.findViewById<View>(R.id.txtRefundStatus) as TextView
    private val federalOnlyAmount: TextView = itemView.findViewById<View>(R.id.txtFederalOnlyAmount) as TextView
    private val refundLock: ImageView = itemView.findViewById<View>(R.id.imgRefundLock) as ImageView
    private val refundContainer: ConstraintLayout = itemView.findViewById<View>(R.id.cnsRefundContainer) as ConstraintLayout

    fun getRefundContainer(): ConstraintLayout {
        return refundContainer
    }

    fun getRefundLock(): ImageView {
        return refundLock
    }

    fun getFederalOnlyAmount(): TextView {
        return federalOnlyAmount
    }
}
