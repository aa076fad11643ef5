/*
 * Shows a quick-access panel whose biometric section appears only when the stored
 * isBiometricAvailable flag is true. onCreate binds the layout, sets the labels, seeds the toggle
 * from AppPreferences.biometricStatus and wires the listeners. Toggling writes a new
 * BiometricState back to AppPreferences, so that stored value is the state this screen shares with
 * any other reader. On tablets the content layout params are adjusted to the orientation both at
 * creation and on each configuration change.
 */
package com.fentafen.athome

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.AppConfig
import com.zalbetia.dxa.builder.prod.DXA
import app.analytics.ErrorReporter
import app.binding.QuickAccessBinding
import login.BiometricLoginManager.BiometricState

class QuickAccessActivity : AppCompatActivity() {

    /**
     * Assigned at the start of onCreate; onConfigurationChanged also depends on it, so it must
     * stay assigned before any other callback uses it.
     */
    lateinit var binding: QuickAccessBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_quick_access)
        // Captured before any change, so the tablet adjustment below starts from the params the
        // layout itself defined.
        val params = binding.content.layoutParams as ConstraintLayout.LayoutParams
        val isToShow = AppPreferences.getBoolean("isBiometricAvailable", false)
        val biometricValue = AppPreferences.biometricStatus
        binding.headerLayout.setOnClickListener {
            onCloseClicked(it)
        }
        if (isToShow) {
            binding.biometricLayout.visibility = View.VISIBLE
            if (!AppConfig.isFaceIdOnly()) {
                binding.infoTitle.text = getString(R.string.face_text)
                binding.biometricText.text = getString(R.string.face_button)
                binding.heading.text = getString(R.string.face_desc)
            }
            // Both ENABLED and NOTREGISTERED count as on, so the NOTREGISTERED value written by
            // onBiometricToggled still shows as checked when the screen is reopened; DISABLED or
            // any other state leaves the toggle off.
            binding.toggle.isChecked =
                (biometricValue == BiometricState.ENABLED) || (biometricValue == BiometricState.NOTREGISTERED)
            // The listener is attached after isChecked is seeded, so setting the initial value
            // does not run onBiometricToggled.
            binding.toggle.setOnCheckedChangeListener { buttonView, isChecked ->
                onBiometricToggled(buttonView, isChecked)
            }
        } else {
            binding.infoTitle.text = getString(R.string.biometric_text)
        }


        if (AppConfig.isTablet()) {
            binding.content.layoutParams = AppConfig.adjustLayoutParams(
                params,
                resources.configuration.orientation
            )
        }

    }

    /**
     * Switching on stores NOTREGISTERED rather than ENABLED. Switching off stores DISABLED and
     * overwrites the refresh-token entry with an empty string.
     */
    private fun onBiometricToggled(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            AppPreferences.biometricStatus = BiometricState.NOTREGISTERED
        } else {
            AppPreferences.biometricStatus = BiometricState.DISABLED
            AppPreferences.putString("refresh-token", "")
        }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * startNewScreen is called again with "QuickAccess" on each change. On tablets the params are
     * re-adjusted for the new orientation; any exception here, such as a failed cast, is reported
     * and not rethrown.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DXA.getInstance(this@QuickAccessActivity).startNewScreen("QuickAccess")
        try {
            if (AppConfig.isTablet()) {
                binding.content.layoutParams = AppConfig.adjustLayoutParams(
                    binding.content.layoutParams as ConstraintLayout.LayoutParams,
                    newConfig.orientation
                )

            }
        } catch (ex: Exception) {
            ErrorReporter.report(ex)
        }

    }

    override fun onResume() {
        super.onResume()
        DXA.getInstance(this@QuickAccessActivity).startNewScreen("QuickAccess")
    }
}
