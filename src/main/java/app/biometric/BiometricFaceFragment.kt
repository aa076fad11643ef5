/*
 * Shows a biometric setup prompt and reports the user's choice to the parent through the fragment
 * result API under "biometricRequestKey". The enable and skip buttons each go through a click
 * handler to a method that posts a bundle with "biometricStatusKey" set to "-ENABLED" or
 * "-SKIPPED". When AppConfig reports that fingerprint auth is not in use, the icon and texts
 * switch to the face variant. If AppConfig allows it, the container's ConstraintLayout params are
 * adjusted for orientation when the view is created and again on each configuration change.
 */
package app.biometric

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.setFragmentResult
import app.analytics.ErrorReporter
import app.binding.AbstractBiometricBinding
import com.fentafen.AtHome.R
import com.fentafen.athome.fragments.AbsBaseFragment
import com.fentafen.athome.util.AppConfig

class BiometricFaceFragment : AbsBaseFragment() {

    override fun getLogTag() = BiometricFaceFragment::class.java.name


    /**
     * Assigned in onCreateView, and reading this lateinit property before then throws.
     */
    lateinit var binding: AbstractBiometricBinding


    /**
     * The result key and the status key must match what the listening parent reads; only the
     * status value differs between the two outcomes.
     */
    private fun postSkippedResult() {
        setFragmentResult("biometricRequestKey", bundleOf("biometricStatusKey" to "-SKIPPED"))
    }

    private fun postEnabledResult() {
        setFragmentResult("biometricRequestKey", bundleOf("biometricStatusKey" to "-ENABLED"))
    }

    private fun onEnableClick(v: View?) {
        postEnabledResult()
    }

    private fun onSkipClick(v: View?) {
        postSkippedResult()
    }


    /**
     * The cast to ConstraintLayout.LayoutParams and the lateinit binding can both throw here, and
     * the catch sends such failures to ErrorReporter instead of crashing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            if (AppConfig.shouldAdjustForOrientation()) {
                binding.biometricContainer.layoutParams = AppConfig.adjustLayoutParams(
                    binding.biometricContainer.layoutParams as ConstraintLayout.LayoutParams,
                    newConfig.orientation
                )
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_biometric, container, false)
        // The cast requires the container's parent in fragment_biometric to be a ConstraintLayout;
        // these params are reused below for the orientation adjustment.
        val layoutParams = binding.biometricContainer.layoutParams as ConstraintLayout.LayoutParams
        // Switch icon and texts to the face variant when fingerprint is not used
        if (!AppConfig.isFingerprintAuth()) {
            // The drawable is only loaded while a context is available; otherwise the let yields
            // null.
            binding.biometricIcon.setImageDrawable(getContext()?.let {
            ContextCompat.getDrawable(
                    it, R.drawable.ic_faces
                )
            })
            binding.biometricTitle.text = getText(R.string.face_text)
            binding.turnOnButton.text = getText(R.string.face_button)
            binding.biometricContent.text = getText(R.string.face_desc)
        }
        binding.turnOnButton.setOnClickListener { onEnableClick(it) }
        binding.touchSkip.setOnClickListener { onSkipClick(it) }
        // Uses the current orientation at creation so the layout is correct before any
        // configuration change arrives.
        if (AppConfig.shouldAdjustForOrientation()) {
            binding.biometricContainer.layoutParams = AppConfig.adjustLayoutParams(
                layoutParams,
                resources.configuration.orientation
            )
        }
        return binding.root
    }
}
