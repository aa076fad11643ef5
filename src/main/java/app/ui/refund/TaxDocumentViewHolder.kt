/*
 * Looks up a tax-document row's text views and section layouts once, in the init block, so later
 * binds reuse them instead of searching the view tree again. The file-extension text, the
 * amendment text and the layout properties can be read from outside but reassigned only inside the
 * class. The paid PDF and receipt text views are private.
 */
package app.ui.refund

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fentafen.AtHome.R

class TaxDocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var fileExtensionText: TextView
        private set
    var amendmentText: TextView
        private set
    private var paidPdfText: TextView
    private var viewReceiptText: TextView
    var fileExtensionLayout: ConstraintLayout
        private set
    var amendmentLayout: ConstraintLayout
        private set
    var paidPdfLayout: ConstraintLayout
        private set
    var viewReceiptLayout: ConstraintLayout
        private set
    var previousTaxesLayout: ConstraintLayout
        private set

    /**
     * These properties are declared without initializers, so each one must be assigned here, or
     * the class does not compile.
     */
    init {
        fileExtensionText = itemView.findViewById(R.id.txtFileExtension)
        amendmentText = itemView.findViewById(R.id.txtFileAmendment)
        paidPdfText = itemView.findViewById(R.id.txtPaidPDF)
        viewReceiptText = itemView.findViewById(R.id.txtViewReceipt)
        fileExtensionLayout = itemView.findViewById(R.id.lnrFileExtension)
        amendmentLayout = itemView.findViewById(R.id.lnrFileAmendment)
        paidPdfLayout = itemView.findViewById(R.id.lnrpaidPDF)
        viewReceiptLayout = itemView.findViewById(R.id.lnrViewReceipt)
        previousTaxesLayout = itemView.findViewById(R.id.lnrPreviousTaxes)
    }
}
