/*
 * Shows a landing page that sends the user either to the com.fentafen.blockmobile app, when its
 * launch intent resolves, or to a web login page in the browser, with a store button offered for
 * installing it. onCreate fixes the installed state once, sizes the container on tablets, picks
 * texts for the Amazon, installed and not-installed cases, and starts an asynchronous login URL
 * load whose callback fills verifiedUrl. A clickable span in the option text returns RESULT_OK
 * with reloadLoginPage or shouldSignOut, chosen by the TPRDWOPage extra, and finishes.
 */
package com.fentafen.athome

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.fentafen.AtHome.R
import app.binding.AbstractDdoBinding
import app.main.MainActivityViewModel
import app.network.ServerConfig
import com.fentafen.athome.util.AbsBaseActivity
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.ExternalLinkOpener
import com.zalbetia.dxa.builder.prod.DXA

class DDOLandingPageActivity : AbsBaseActivity() {
    /**
     * Read once from the TPRDWOPage extra; it overrides the description text and picks which extra
     * the option link returns.
     */
    private var tprdWoPage = false
    lateinit var binding: AbstractDdoBinding
    lateinit var viewModel: MainActivityViewModel
    override fun getScreenName(): String
        = "DDO LANDING PAGE"
    /**
     * Set once in onCreate and not refreshed on resume, so installing the app while this screen
     * stays open keeps the browser path in use.
     */
    private var myBlockInstalled = false
    private var verifiedUrl: String = ""

    private fun openMarketListing() {
        // Failures, such as no app able to handle the market URI, are only logged; the user gets
        // no message.
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.fentafen.blockmobile")
            )
            startActivity(intent)
        } catch (exception: Exception) {
            AnalyticsHelper.log("Exception ", exception.toString())
        }
    }

    /**
     * Landscape takes 70% of the screen width, e.g. 2000 px gives 1400 px; any other orientation
     * gets 600 dp in pixels, e.g. 1200 px at density 2.0. The params object is changed in place
     * and returned.
     */
    private fun adjustLayoutWidth(params: ConstraintLayout.LayoutParams,orientation:Int): ViewGroup.LayoutParams {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val widthPixels = displayMetrics. widthPixels
        if (orientation ==Configuration.ORIENTATION_LANDSCAPE)
            params. width = (widthPixels * 0.7 ).toInt()
        else
            params. width = (600 * resources. displayMetrics.density).toInt()
        return params

    }

    private fun onOpenMarketClick(view: View) {
        openMarketListing()
    }

    private fun onUrlVerified(verifiedUrl: String) {
        this.verifiedUrl = verifiedUrl
    }

    private fun onOpenAppClick(view: View) {
        openMyBlockOrWeb()
    }

    /**
     * With the app installed, it is launched. Otherwise, once the loadLoginUrl callback has stored a
     * verifiedUrl, the browser gets the last one stored.
     */
    private fun openMyBlockOrWeb() {
        if (myBlockInstalled) ExternalLinkOpener.launchApp(
            this,
            "com.fentafen.blockmobile"
        ) else if (verifiedUrl.isNotEmpty()) openInBrowser(verifiedUrl)
    }


    /**
     * A package counts as installed only when it has a launch intent; a null name fails the !!
     * check and, like any other exception, yields false.
     */
    private fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        val pm = context.packageManager
        return try {
            pm.getLaunchIntentForPackage(packageName!!) != null
        } catch (e: Exception) {
            false
        }
    }
    private fun openInBrowser(url: String) {
        // Every /login/ segment becomes /weblogin/, so a URL with the path /login/start opens as
        // /weblogin/start.
        val webURL = url.replace("/login/", "/weblogin/")
        try {
            val browse = Intent(Intent.ACTION_VIEW, Uri.parse(webURL))
            browse.addCategory(Intent.CATEGORY_BROWSABLE)
            startActivity(browse)
        } catch (e: ActivityNotFoundException) {
            // With no browser to handle the VIEW intent, the user sees a toast and the error is
            // logged under the screen name.
            Toast.makeText(
                applicationContext,
                "Exception: You don't have any browser to open web page",
                Toast.LENGTH_SHORT
            ).show()
            AnalyticsHelper.error(
                screenName, "Exception:"
                        + e
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(MainActivityViewModel::class.java)
        myBlockInstalled = isPackageInstalled(this, "com.fentafen.blockmobile")
        tprdWoPage = intent.getBooleanExtra("TPRDWOPage", false)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_ddo_landing_page)

        // Starts false and is turned on only in the installed branch below.
        binding.setSwitch(false)
        // Tablets may rotate freely; phones are locked to portrait.
        requestedOrientation =
            if (AppConfig.isTablet()) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val params = binding.mainContainer.layoutParams as ConstraintLayout.LayoutParams
        if (AppConfig.isTablet()) {
            binding.mainContainer.layoutParams= adjustLayoutWidth(params, this.resources.configuration.orientation)
        }
        // On Amazon devices the store button is hidden and the action button keeps its layout
        // text, while its tap still goes through openMyBlockOrWeb.
        if (MobileApplication.isAmazonDevice()){
            binding.title.text = getString(R.string.ddo_landing_page_title_amazon)
            binding.description.text = getString(R.string.ddo_landing_page_description_amazon)
            binding.openInMarket.visibility = View.GONE
        }else{
            try {
                if (myBlockInstalled) {
                    binding.setSwitch(true)
                    binding.openInMarket.visibility = View.GONE
                    binding.title.text = getString(R.string.ddo_landing_page_myblock_app_title)
                    binding.actionButton.text = getString(R.string.open_myBlock_app)
                    binding.description.text =
                        getString(R.string.ddo_landing_page_myblock_app_description)
                } else {
                    binding.actionButton.text = getString(R.string.open_in_browser)
                    binding.actionButton.visibility = View.VISIBLE
                    binding.openInMarket.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Runs after the device branches so this description wins in every case.
        if (tprdWoPage) {
            binding.description.text =  getString(R.string.ddo_landing_page_myblock_tpr_bwo_description)
        }

        // The span covers characters 33 to 40 of this string, so the resource text must be at
        // least 41 characters long or setSpan throws.
        val ss = SpannableString(getString(R.string.ddo_landing_page_options_text))
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent()
                if (tprdWoPage) {
                    intent.putExtra("reloadLoginPage", true)
                } else {
                    intent.putExtra("shouldSignOut", true)
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        // sets the click span
        ss.setSpan(clickableSpan, 33, 41, 33)
        binding.option.text = ss
        // Without LinkMovementMethod the span would not react to taps.
        binding.option.movementMethod = LinkMovementMethod.getInstance() //set movement method
        binding.openInMarket.setOnClickListener { view: View ->
            onOpenMarketClick(
                view
            )
        }
        // The callback only stores the URL; opening it waits for an action button tap.
        ServerConfig.loadLoginUrl({ verifiedUrl: String -> onUrlVerified(verifiedUrl) }, this)
        binding.actionButton.setOnClickListener { view: View ->
            onOpenAppClick(
                view
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Reports the screen to DXA on every resume, not only after creation.
        DXA.getInstance(this).startNewScreen(screenName)
    }

    /**
     * Back press is swallowed; the option link is how this screen hands a result back and closes
     * itself.
     */
    override fun onBackPressed() {}
}
