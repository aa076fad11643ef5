/*
 * Shows a landing screen that sends the user to an account page, either in a browser, through an
 * installed companion app, or to that app's store listing. onCreateView picks the production or QA
 * account URL, sizes the card on tablets, sets the title by user type, and chooses button labels
 * from the device type and whether the companion package is installed. That installed flag is
 * stored and later read by openAccountPage, so the labels and the tap behaviour agree.
 * onConfigurationChanged repeats the tablet sizing for the new orientation.
 */
package com.fentafen.athome.fragments

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.binding.ActionButtonsBinding
import app.main.MainActivityViewModel
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.ExternalLinkOpener

class DdoRedirectFragment : AbsBaseFragment(){
    lateinit var  viewModel : MainActivityViewModel
    /**
     * Set once in onCreateView and not rechecked, so installing or removing the package while this
     * view exists goes unseen until the view is recreated.
     */
    private var blockAppInstalled = false
    lateinit var  binding : ActionButtonsBinding
    private var accountUrl =  ""

    /**
     * If no activity handles the store URI, startActivity throws and the exception is only logged,
     * leaving the screen unchanged.
     */
    private fun openBlockAppStore() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.fentafen.blockmobile")
                )
            )
        } catch (notFound: Exception) {
            //if market is not available in this device
            AnalyticsHelper.logException("Exception ", notFound.toString())
        }
    }

    /**
     * Landscape takes 70% of the display width, e.g. 2000 px gives 1400 px. Any other orientation
     * uses a fixed 600 dp converted by density, e.g. 1200 px at density 2.0. The params object is
     * changed in place and returned so the caller can reassign it to the view.
     */
    private fun adjustLayoutWidth(
        params: ConstraintLayout.LayoutParams,
        configuration: Int
    ): ViewGroup.LayoutParams {
        val displaymetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay
            .getMetrics(displaymetrics)
        val width: Int =
            displaymetrics.widthPixels
        if (configuration == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (width * 0.7).toInt()
        } else {
            params.width = (600 * resources.displayMetrics.density).toInt()
        }
        return params
    }

    private fun openAccountPage(url: String) {
        // Amazon devices always open the URL in a browser. Elsewhere the installed companion app
        // is launched instead, and the URL is opened only when the app is not installed.
        if (MobileApplication.isAmazonDevice()) {
            (startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
            ))
        } else {
            if (blockAppInstalled) {
                ExternalLinkOpener.launchApp(requireContext(), "com.fentafen.blockmobile")
            } else {
                (startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                ))
            }
        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)

    }

    /**
     * Relies on binding having been set in onCreateView. The width is recomputed only on tablets,
     * matching the initial sizing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AnalyticsHelper.logInfo(getLogTag(), "onConfigurationChanged")
        if (AppConfig.isTablet()) {
            val param = binding.container.layoutParams
            binding.container.layoutParams =
                adjustLayoutWidth(param as ConstraintLayout.LayoutParams, newConfig.orientation)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        viewModel = ViewModelProvider(this).get(MainActivityViewModel::class.java)
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_ddo_redirect,
            container,
            false
        )

        accountUrl = if (MobileApplication.isProdBuild()) "https://account.taxapp.example"
        else "https://account-qa.taxapp.example"

        val param = binding.container.layoutParams as ConstraintLayout.LayoutParams
        if (AppConfig.isTablet()) {
            binding.container.layoutParams =
                adjustLayoutWidth(param, resources.configuration.orientation)
        }
        // AOL users take precedence over TPR users; for neither, the layout's default title stays.
        if (AppConfig.isAolUser()){
            binding.title.text = getString(R.string.ddo_landing_page_myblock_aol_description)
            binding.icon.visibility =  View.VISIBLE
        }
        else if(AppConfig.isTprUser()){
            binding.title.text = getString(R.string.ddo_landing_page_myblock_tpr_description)
        }
        // On Amazon devices only the browser button remains, since openAccountPage ignores the
        // installed flag there.
        if (MobileApplication.isAmazonDevice()) {
            binding.downloadButton.text = getString(R.string.open_in_browser)
            binding.actionButton.visibility = View.GONE
        } else {
            // If the install check throws, blockAppInstalled stays false and the button texts keep
            // their layout defaults.
            try {
                blockAppInstalled = AppConfig.isAppInstalled(
                    requireContext(), "com.fentafen.blockmobile"
                )
                if (blockAppInstalled) {
                    binding.downloadButton.text = getString(R.string.open_myBlock)
                    binding.actionButton.visibility = View.GONE

                } else {
                    binding.downloadButton.text = getString(R.string.open_in_browser)
                    binding.downloadButton.visibility = View.VISIBLE
                    binding.actionButton.visibility = View.VISIBLE

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        binding.downloadButton.setOnClickListener { openAccountPage(accountUrl) }
        binding.actionButton.setOnClickListener { openBlockAppStore() }

        return binding.root
    }

    override fun getLogTag() = "DDO Fragment"


}
