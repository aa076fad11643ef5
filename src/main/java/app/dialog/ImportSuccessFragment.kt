/*
 * Shows a full-screen, non-cancelable dialog confirming a successful import. It logs a page view
 * when its view is built and a button click when the user continues. onCreateDialog supplies the
 * title-less window, and onCreateView inflates the content and keeps the container in
 * successContainer. onConfigurationChanged reuses that field to resize the container on tablets
 * when the orientation changes.
 */
package app.dialog

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.analytics.AnalyticsTracker
import app.analytics.ErrorReporter
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AppConfig
import java.util.Objects

class ImportSuccessFragment : DialogFragment() {

  private var contentView: View? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val mainContainer = ConstraintLayout(requireActivity())
    mainContainer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


    val dialog = Dialog(requireContext(), R.style.NewDialog)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    // Back presses and outside taps cannot close this dialog, so within this class the next
    // button's dismiss() is the way it closes.
    dialog.setCancelable(false)

    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    AnalyticsTracker.trackPageView("ocr photo kofax success", "ImportSuccessFragment")
    AnalyticsTracker.trackDecibelPageView("ocr photo kofax success")

    // requireNonNull throws if the fragment has no dialog, for example when it is used as an
    // embedded fragment rather than shown as a dialog.
    Objects.requireNonNull<android.app.Dialog>(dialog).requestWindowFeature(Window.FEATURE_NO_TITLE)
    contentView = inflater.inflate(R.layout.dialog_import_success, container)
    successContainer = contentView!!.findViewById(R.id.import_success_container)
    successContainer!!.contentDescription = getString(R.string.ada_import_success)
    // The params are read before any tablet adjustment, so adjustLayoutParams starts from the
    // inflated layout's values. The cast fails unless the container's parent is a
    // ConstraintLayout.
    val layoutParams = successContainer!!.layoutParams as ConstraintLayout.LayoutParams
    contentView!!.findViewById<View>(R.id.next).setOnClickListener { onContinueClicked(it) }

    if (AppConfig.isTablet()) {
      successContainer!!.layoutParams = AppConfig.adjustLayoutParams(layoutParams, resources.configuration.orientation)
    }

    // The root consumes taps on its empty areas itself.
    contentView!!.isClickable = true
    return contentView
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    // Failures here, such as successContainer still being null or params of another type, are
    // reported instead of crashing the rotation.
    try {
      if (AppConfig.isTablet()) {
        successContainer!!.run {
          layoutParams = AppConfig.adjustLayoutParams(
            layoutParams as ConstraintLayout.LayoutParams, newConfig.orientation
          )
        }
      }
    } catch (e: Exception) {
      ErrorReporter.logException(e)
    }
  }

  /**
   * Assigned in onCreateView and read again on configuration changes, so it must be set before a
   * rotation reaches this fragment.
   */
  private var successContainer: ConstraintLayout? = null

  private fun onContinueClicked(view: View) {
    AnalyticsTracker.trackButtonClick("ocr photo kofax success", "continue", "b")
    AnalyticsTracker.trackDecibelButtonClick("ocr photo kofax success", "continue")
    dismiss()
  }
}
