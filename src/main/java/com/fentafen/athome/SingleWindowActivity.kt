/*
 * Hosts a landing fragment in one container and swaps in a quick-look screen on request. The
 * activity is its own QuickLookListener: the landing fragment receives it at construction, and
 * onQuickLookRequested and onQuickLookDismissed change the toolbar title as the screens switch.
 * The quick-look screen goes on the back stack, so the back chevron, which calls onBackPressed,
 * pops it and returns to the landing fragment.
 */
package com.fentafen.athome

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fentafen.AtHome.R
import com.fentafen.athome.fragments.EfileQuickLookLandingFragment
import com.fentafen.athome.util.AppConfig
import com.zalbetia.dxa.builder.prod.DXA
import quicklook.ClickHandler

class SingleWindowActivity : AppCompatActivity(), EfileQuickLookLandingFragment.QuickLookListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (AppConfig.isTablet())
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_single)
        findViewById<ImageView>(R.id.chevron_left).setOnClickListener {
            onBackClicked(it)
        }
        // Only a fresh start adds the landing fragment; a recreated activity keeps the restored one.
        if (savedInstanceState == null) {
            showFragment()
        }
    }

    /**
     * Uses replace, so the container holds only the landing fragment, which is built with this
     * activity as its listener.
     */
    private fun showFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.container,
                EfileQuickLookLandingFragment(this)
            )
            .commit()
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    override fun onQuickLookRequested() {
        findViewById<TextView>(R.id.toolbar_title).text =
            resources.getString(R.string.EfileHeader)
        // The ClickHandler also gets this activity as its listener, and the "E-File Quicklook"
        // entry is the name a pop by name would need to match.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, ClickHandler().apply {
                setListener(
                    this@SingleWindowActivity
                )
            })
            .addToBackStack("E-File Quicklook")
            .commit()
    }

    /**
     * Only restores the toolbar title; popping the fragment is left to the back stack.
     */
    override fun onQuickLookDismissed() {
        findViewById<TextView>(R.id.toolbar_title).text =
            resources.getString(R.string.efile_status)
    }

    override fun onResume() {
        super.onResume()
        DXA.getInstance(this@SingleWindowActivity).startNewScreen("SingleWindow")
    }
}
