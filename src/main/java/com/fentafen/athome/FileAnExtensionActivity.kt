/*
 * Hosts a single fragment whose class is named by the "classname" intent extra and is built by
 * reflection.
 */
package com.fentafen.athome

import app.analytics.ErrorReporter
import androidx.fragment.app.Fragment
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.SinglePaneActivity

class FileAnExtensionActivity : SinglePaneActivity() {

    // The fragment class to show is passed by name in the intent
    override fun createRootFragment(): Fragment? {
        val className = intent.getStringExtra("classname")
        var fragment: Fragment? = null
        try {
            AnalyticsHelper.info(getScreenName(), "classname=$className")
            // The named class needs a public no-argument constructor and must be a Fragment. A
            // missing extra, an unknown class or a wrong type is reported through ErrorReporter.
            fragment = Class.forName(className).newInstance() as Fragment
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return fragment!!
    }

    /**
     * Exposes finish() as a plain public method for callers outside the activity.
     */
    fun finishActivity() {
        finish()
    }

    override fun getScreenName(): String {
        return "FileAnExtensionActivity"
    }

}
