/*
 * Interstitial screen that offers to cancel or to join a chat queue, reporting each choice to two
 * analytics trackers before finishing the host activity. onCreateView inflates the data-binding
 * layout, lets AppConfig.adjustLayoutParams size the container on tablets, and wires the buttons.
 * onConfigurationChanged repeats that sizing for the new orientation. Only the join button sets a
 * result: RESULT_OK with InterstitialPage set to true, so the caller can tell the two exits apart.
 */
package com.fentafen.athome.fragments

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsTracker
import app.analytics.ErrorReporter
import app.binding.AbstractInterstitialBinding
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AppConfig

class InterstitialPageFragment : Fragment() {

    lateinit var binding: AbstractInterstitialBinding

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The try covers a binding not yet inflated or a container whose params are not
        // ConstraintLayout ones; errors are reported, not thrown.
        try {
            if (AppConfig.isTablet()) {
                binding.interstitialContainer.setLayoutParams(
                    AppConfig.adjustLayoutParams(
                        binding.interstitialContainer.layoutParams as ConstraintLayout.LayoutParams,
                        newConfig.orientation
                    )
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
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_interstitial_page,
            container,
            false
        )
        if (AppConfig.isTablet()) {
            binding.interstitialContainer.layoutParams = AppConfig.adjustLayoutParams(binding.interstitialContainer.layoutParams as ConstraintLayout.LayoutParams, resources.configuration.orientation)
        }
        setupClickListeners()
        return binding.root
    }

    private fun setupClickListeners() {
        binding.cancelButton.setOnClickListener {
            AnalyticsTracker.trackButtonClick("taxes", "cancel interstitial", "b")
            AnalyticsTracker.trackDecibelButtonClick("taxes", "cancel interstitial")
            // No result is set here, so the caller receives the activity's default,
            // RESULT_CANCELED, unless a result was set earlier.
            activity?.finish()
        }

        binding.joinQueueButton.setOnClickListener {
            AnalyticsTracker.trackButtonClick("taxes", "chat after interstitial", "b")
            AnalyticsTracker.trackDecibelButtonClick("taxes", "chat after interstitial")
            val resultIntent = Intent().apply {
                putExtra("InterstitialPage", true)
            }
            // setResult must come before finish for the caller to receive it; with no activity
            // attached, both calls are skipped.
            activity?.setResult(Activity.RESULT_OK, resultIntent)
            activity?.finish()
        }
    }
}
