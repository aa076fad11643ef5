/*
 * Shows a full-screen, non-cancelable failure dialog that lets the user retake or retry, postpone,
 * or leave the screen, reporting choices through RetakeListener. The secondary constructor stores
 * the retry flag and listener in fields. onCreateView inflates the binding and wires the buttons,
 * and onConfigurationChanged reuses that binding to resize the container on tablets. Retake and
 * later notify the listener before the dialog is dismissed, while both close buttons finish the
 * host activity instead.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.analytics.ErrorReporter
import app.binding.AbstractImportFailureBinding
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AppConfig

class RetakeDialogFragment() : DialogFragment() {

    private var lastOrientation: Int? = null
    private var showRetry = false
    lateinit var binding: AbstractImportFailureBinding
    private var listener: RetakeListener? = null

    @SuppressLint("ValidFragment")
    constructor(showRetry: Boolean, listener: RetakeListener?) : this() {
        this.showRetry = showRetry
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mainContainer = RelativeLayout(activity)
        mainContainer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background means only the inflated layout is drawn, not the default
        // dialog background.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        return dialog
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Errors are reported instead of thrown. binding is lateinit, so a change arriving before
        // onCreateView, or params that are not ConstraintLayout params, would otherwise crash.
        try {
            if (AppConfig.isTablet()) {
                binding.dialogContainer.run {
                    layoutParams = AppConfig.adjustLayoutParams(
                        layoutParams as ConstraintLayout.LayoutParams,
                        newConfig.orientation
                    )
                }
            }
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent. The binding is kept in a field so onConfigurationChanged can
        // reach dialogContainer later.
        binding = AbstractImportFailureBinding.inflate(inflater)
        val layoutParams = binding.dialogContainer.layoutParams as ConstraintLayout.LayoutParams

        binding.importFailureContainer.contentDescription = getString(R.string.ada_import_failure)
        binding.btnClose.setOnClickListener { onCloseClicked(it) }
        binding.btnCloseFailed.setOnClickListener { onDismissClicked(it) }
        binding.retakeButton.setOnClickListener { onRetakeClicked(it) }

        // When showRetry is true, only the retake button's label changes. Its click handler is the
        // same either way.
        if(showRetry){
            binding.retakeButton.setText("Retry")
        }

        binding.btnLater.setOnClickListener { onLaterClicked(it) }

        if (AppConfig.isTablet()) {
            lastOrientation = resources.configuration.orientation
            binding.dialogContainer.layoutParams =
                AppConfig.adjustLayoutParams(
                    layoutParams,
                    resources.configuration.orientation
                )
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun dismissIfVisible() {
        if (isVisible()) {
            dismiss()
        }
    }

    private fun onCloseClicked(view: View) {
        // Closes the whole host activity, not just this dialog. onDismissClicked does the same for
        // the other close button.
        requireActivity().finish()
    }

    private fun onDismissClicked(view: View) {
        requireActivity().finish()
    }

    private fun onLaterClicked(view: View) {
        // The listener call and the dismissal run synchronously, so the button is re-enabled
        // before this handler returns. The isVisible check skips dismiss() when the dialog is not
        // on screen.
        view.isEnabled = false
        if (listener != null) {
            listener!!.onDismissRequested()
        }
        if (isVisible()) {
            dismiss()
        }
        view.isEnabled = true
    }

    private fun onRetakeClicked(view: View) {
        // The button stays disabled for about one second. The listener is told first, then the
        // delayed runnable dismisses the dialog only if it is still visible and re-enables the
        // button, so repeated taps in that window are ignored.
        view.isEnabled = false
        if (listener != null) {
            listener!!.onRetryRequested()
        }
        MobileApplication.postToMainThreadDelayed(Runnable {
            dismissIfVisible()
            view.isEnabled = true
        }, 1000)
    }

    /**
     * Implemented by the host. onRetryRequested fires from the retake button and
     * onDismissRequested from the later button, each before this dialog is dismissed.
     */
    interface RetakeListener {
        fun onRetryRequested()
        fun onDismissRequested()
    }
}
