/*
 * Shows an instruction page that hides the activity toolbar while it is visible. On close or "got
 * it" it swaps back to a fresh OcrTutorialFragment and shows the toolbar again. Both buttons share
 * dismissTutorial, and the host remembered in onAttach decides whether the swap happens: it only
 * does inside a BlockActivity. Tablet layout params follow the orientation in the same way as the
 * OCR tutorial.
 */
package app.capture.tutorial

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.analytics.ErrorReporter
import app.binding.AbstractSeparateW2Binding
import com.fentafen.AtHome.R
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.fragments.AbsBaseFragment
import com.fentafen.athome.util.AppConfig

class SeparateW2InstructionFragment : AbsBaseFragment() {

    override fun getLogTag(): String {
        return "SeparateW2InstructionFragment"
    }
    lateinit var binding: AbstractSeparateW2Binding

    /**
     * Set only when the attaching context is an Activity; otherwise it stays null and
     * dismissTutorial does nothing.
     */
    private var hostActivity: Activity? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            hostActivity = context
        }
    }

    // The close button and the got-it button both dismiss this screen.
    private val onCloseClicked = {
        dismissTutorial()
    }

    private val onGotItClicked = {
        dismissTutorial()
    }

    /**
     * Announces the close image as a button that takes a single tap: the long-click action is
     * removed and the node is marked clickable but not long-clickable.
     */
    class CloseButtonDelegate : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat,
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.roleDescription = "Button"
            info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK)
            info.isClickable = true
            info.isLongClickable = false
        }
    }

    /**
     * Replaces this fragment first, then restores the toolbar hidden in onCreateView; with any
     * other host both buttons leave the screen and the toolbar as they are.
     */
    fun dismissTutorial() {
        // Only a BlockActivity host can switch back to the OCR tutorial and show the toolbar again
        if (hostActivity is BlockActivity) {
            openCameraFragment()
            requireActivity().findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
        }
    }

    private fun openCameraFragment() {
        // Created without arguments, so its fromDashboard and fromMyForms flags start out false.
        val fragment = OcrTutorialFragment()
        hostActivity?.let {
            if (it is BlockActivity) {
                // Uses the same "takeapic" tag that OcrTutorialFragment uses when it opens this
                // screen.
                it.replaceFragment(fragment, "takeapic")
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reports a failed cast, or access to binding before onCreateView, instead of crashing.
        try {
            if (AppConfig.isTablet()) {
                binding.instructionContainer.layoutParams = AppConfig.adjustLayoutParams(
                    binding.instructionContainer.layoutParams as ConstraintLayout.LayoutParams,
                    newConfig.orientation
                )
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater and no parent; the inflater and
        // container passed in are not used.
        binding = AbstractSeparateW2Binding.inflate(layoutInflater)
        // Hidden on every view creation; only dismissTutorial shows it again.
        requireActivity().findViewById<View>(R.id.toolbar).visibility = View.GONE
        val foundW2Button = binding.btnGotIt1
        val closeImage = binding.buttonClose
        closeImage.setOnClickListener { onCloseClicked() }

        foundW2Button.setOnClickListener { onGotItClicked() }
        val params =
            binding.instructionContainer.layoutParams as ConstraintLayout.LayoutParams
        // Same tablet adjustment as in onConfigurationChanged, applied once for the orientation at
        // creation.
        if (AppConfig.isTablet()) {
            binding.instructionContainer.layoutParams = AppConfig.adjustLayoutParams(
                params,
                resources.configuration.orientation
            )
        }
        ViewCompat.setAccessibilityDelegate(closeImage, CloseButtonDelegate())
        return binding.root
    }
}
