/*
 * Shows a tutorial screen before photo capture and sends the user on from it. The continue button
 * runs launchCapture. That call either asks for the camera permission or starts the capture
 * activity, passing the two origin flags that onCreateView read from the fragment arguments, and
 * then finishes the host activity. The link in the first instruction text, and its accessibility
 * click, swap this fragment for SeparateW2InstructionFragment inside a BlockActivity. The cancel
 * button finishes the host. On tablets the instruction container's layout params are refitted to
 * the orientation at creation and again on each configuration change.
 */
package app.capture.tutorial

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.databinding.DataBindingUtil
import app.analytics.AnalyticsTracker
import app.analytics.ErrorReporter
import app.binding.AbstractOcrInstructionsBinding
import app.permissions.PermissionCodes
import com.fentafen.AtHome.R
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.KofaxCaptureActivity
import com.fentafen.athome.fragments.AbsBaseFragment
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.ClickableTextSpan

/*
This class shows tutorial screen for ocr photo scanning.
*/
class OcrTutorialFragment : AbsBaseFragment() {

    /**
     * Origin flags copied from the arguments in onCreateView and forwarded as intent extras by
     * launchCapture; both stay false when there is no bundle or a key is absent.
     */
    private var fromDashboard = false
    private var fromMyForms = false
    override fun getLogTag(): String {
        return "OcrTutorialFragment"
    }

    /**
     * Assigned in onCreateView; onConfigurationChanged reads it inside a try, so a call before the
     * view exists is reported instead of thrown.
     */
    lateinit var binding: AbstractOcrInstructionsBinding

    // On click of info listener
    private val onInfoClicked = { openCamera() }
    /**
     * Despite its name, shows SeparateW2InstructionFragment rather than the camera, and only when
     * the host is a BlockActivity; with any other host nothing changes.
     */
    private fun openCamera() {
        val fragment = SeparateW2InstructionFragment()
        activity?.let {
            if (it is BlockActivity) {
                it.replaceFragment(fragment, "takeapic")
            }
        }
    }

    // When continue button is clicked we send users to camera screen to capture photos.
    private val onContinueClicked = { v: View ->
        v.isEnabled = false
        AnalyticsTracker.trackButtonClick("ocr photo tutorial", "continue", "b")
        AnalyticsTracker.trackDecibelButtonClick("ocr photo tutorial", "continue")
        launchCapture()
        v.isEnabled = true
    }

    /**
     * Makes accessibility services announce the take-picture button with the role "Button" and the
     * spoken label "Take a pic", replacing any label the view carries itself.
     */
    class ButtonRoleDelegate : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat,
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.roleDescription = "Button"
            info.contentDescription = "Take a pic"
        }
    }
    /**
     * Finishes the whole host activity, leaving the tutorial without starting capture.
     */
    private val onCloseClicked = {
        activity?.let {
            (it as BlockActivity).finish()
        }
    }

    /**
     * Runs on each continue tap; when the permission is missing, this call only sends the request
     * and starts nothing else.
     */
    private fun launchCapture() {
        // Request the camera permission first if it has not been granted.
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request goes through the activity, so its result arrives in the activity's
            // permission callback under PermissionCodes.CAMERA.
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(
                    Manifest.permission.CAMERA
                ),
                PermissionCodes.CAMERA
            )
        } else {
            try {
                val kofaxIntent = Intent(activity, KofaxCaptureActivity::class.java)
                // Extras reuse the argument keys read in onCreateView, so a value passed in as
                // "from-dashboard" reaches the capture screen under the same key; "uses-title" is
                // always false from here.
                kofaxIntent.putExtra("from-dashboard", fromDashboard)
                kofaxIntent.putExtra("from-my-forms", fromMyForms)
                kofaxIntent.putExtra("uses-title", false)
                requireActivity().startActivity(kofaxIntent)
                // Finishing after the start removes the tutorial's activity, so going back from
                // capture does not land on this screen.
                requireActivity().finish() // finish the current activity
            } catch (e: Exception) {
                // A failure in building or starting the intent, or in requireActivity when
                // detached, is reported and swallowed; finish is then skipped and the user stays
                // on the tutorial.
                ErrorReporter.report(e)
            }
        }
    }

    /**
     * Refits the instruction container to the new orientation on tablets only; phones keep the
     * layout from inflation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Catches a failed cast when the container's params are not ConstraintLayout ones, and
        // access to binding before onCreateView assigned it.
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
        // Logged on every view creation, so coming back here through a fragment replace logs the
        // page again.
        AnalyticsTracker.trackPageView(
            "ocr photo tutorial",
            "OcrTutorialFragment"
        )
        AnalyticsTracker.trackDecibelPageView("ocr photo tutorial")

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_take_a_pic_instructions,
            container,
            false
        )
        // The cast requires the container to sit in a ConstraintLayout; unlike in
        // onConfigurationChanged it is not caught, so another parent makes view creation fail.
        val params =
            binding.instructionContainer.layoutParams as ConstraintLayout.LayoutParams

        if (AppConfig.isTablet()) {
            binding.instructionContainer.layoutParams = AppConfig.adjustLayoutParams(
                params,
                resources.configuration.orientation
            )
        }

        // Guarded because requireArguments throws when no bundle was set, as with the instance
        // SeparateW2InstructionFragment creates.
        if (arguments != null) {
            fromDashboard = requireArguments().getBoolean("from-dashboard", false)
            fromMyForms = requireArguments().getBoolean("from-my-forms", false)
        }
        binding.run {
            takePictureButton.apply {
                // The delegate only changes how the button is announced; taps still go to
                // onContinueClicked.
                ViewCompat.setAccessibilityDelegate(this, ButtonRoleDelegate())
                setOnClickListener(onContinueClicked)
            }
            cancelButton.setOnClickListener { onCloseClicked() }
            // Make the text in parts clickable
            ClickableTextSpan.setClickableSpan(
                info1Text,
                getString(R.string.ocr_landing_instructions_what_does_this_mean),
                getColor(R.color.bds_green),
                16,
                object : ClickableTextSpan.ClickListener {
                    override fun onSpanClick() {
                        onInfoClicked()
                    }
                }
            )
            // The span reacts to touches on its text; this delegate exposes a click action on the
            // whole text view, so accessibility services reach the same onInfoClicked handler.
            info1Text.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfo
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
                }

                override fun performAccessibilityAction(
                    host: View,
                    action: Int,
                    args: Bundle?
                ): Boolean {
                    // Only the click action is taken over and reported as handled; every other
                    // action keeps the platform behaviour.
                    return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                        onInfoClicked()
                        true
                    } else {
                        super.performAccessibilityAction(host, action, args)
                    }
                }
            })
        }
        return binding.root
    }
}
