/*
 * Presents a full-screen dialog telling the user that a PDF cannot be opened without a viewer app,
 * with part of each message drawn bold in a heavier font. The host activity captured in onAttach
 * supplies the strings. It is also handed to ExternalLinkOpener together with this fragment, which
 * acts as the Callback whose execute() dismisses the dialog. The close and no-thanks buttons only
 * dismiss, while the find button starts an app store search.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.Callback
import com.fentafen.athome.util.CustomTypefaceSpan
import com.fentafen.athome.util.ExternalLinkOpener

class PdfViewerMissingDialog : DialogFragment(), Callback {

    /**
     * Set only when the attaching context is an Activity. onCreateView and onFindViewerClicked
     * read it, so with a non-Activity host it stays uninitialized and those reads throw.
     */
    private lateinit var activity: Activity

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Activity) {
            activity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_pdf_viewer_not_available, container, false)
        val txtCantOpen = view.findViewById<TextView>(R.id.txtCantOpen)
        val txtCantOpenWithoutPdfViewer = activity.resources.getString(R.string.cant_open_without_pdf_viewer)
        // Styles from index 29 up to, but not including, the last character, so the string must be
        // longer than 29 characters or setSpan throws.
        txtCantOpen.text = createStyledText(txtCantOpenWithoutPdfViewer, 29, txtCantOpenWithoutPdfViewer.length - 1, AppConfig.getTypeface(AppConfig.FontFamily.ROBOTO_BLACK))

        // Downloaded to your device.
        val txtDownloadedToDevice = view.findViewById<TextView>(R.id.txtDownloadedToDevice)
        val textDownloadToDevice = activity.resources.getString(R.string.cant_open_pdf_description)
        // Styles characters 3 through 22, so this string needs at least 23 characters.
        txtDownloadedToDevice.text = createStyledText(textDownloadToDevice, 3, 23, AppConfig.getTypeface(AppConfig.FontFamily.ROBOTO_BLACK))

        // Close X button
        view.findViewById<ImageView>(R.id.btn_close).setOnClickListener { v: View -> onCloseClicked(v) }

        // No thanks button
        view.findViewById<Button>(R.id.btnNoThanks).setOnClickListener { v: View -> onNoThanksClicked(v) }

        // Find PDF button
        val btnFindPdf = view.findViewById<Button>(R.id.btnFindPdfViewer)
        btnFindPdf.setOnClickListener { v: View -> onFindViewerClicked(v) }
        return view
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onNoThanksClicked(v: View) {
        dismiss()
    }

    private fun onFindViewerClicked(v: View) {
        // This fragment is passed as the Callback, so a call to its execute() closes the dialog.
        ExternalLinkOpener.showExternalLink("market://search?q=pdf viewer&c=apps", activity, this)
    }

    override fun onStart() {
        super.onStart()

        if (dialog != null) {
            val dialogWindow = dialog!!.window

            // Makes the window fill the screen once the dialog exists. The null checks skip this
            // when the fragment is not shown as a dialog.
            dialogWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Callback hook. Whichever caller invokes it, the result is the same dismissal as the two
     * close buttons.
     */
    override fun execute() {
        dismiss()
    }

    protected fun createStyledText(text: String, startIndex: Int, endIndex: Int, spanFont: Typeface?): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(text)
        val boldSpan = StyleSpan(Typeface.BOLD)
        // Both spans cover startIndex inclusive to endIndex exclusive. For example, text of length
        // 40 with 29 and 39 styles indices 29 to 38.
        ssb.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (spanFont != null) {
            val customFontSpan = CustomTypefaceSpan("", spanFont)
            // Exclusive-inclusive means text inserted right after endIndex would also take this
            // font, while the bold span would not grow to cover it.
            ssb.setSpan(customFontSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return ssb
    }
}
