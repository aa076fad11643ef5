/*
 * Acts as a pass-through screen for app shortcuts: it checks which shortcut extra arrived, stores
 * that choice in StringHolder and reports it to two analytics trackers, then opens MainActivity
 * and finishes.
 */
package com.fentafen.athome

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.analytics.AnalyticsTracker
import com.fentafen.athome.util.StringHolder

class AppShortcutMangerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = Intent(this, MainActivity::class.java)
        if (getIntent().hasExtra("signin")) {
            StringHolder.setValue("signin")
            AnalyticsTracker.trackButtonClick("app_shortcut", "signin", "b")
            AnalyticsTracker.trackDecibelButtonClick("app_shortcut", "signin")
        }
        // Checked separately from signin, so if both extras arrive, both are tracked and this
        // setValue call runs last.
        if (getIntent().hasExtra("efile_quick_look")) {
            StringHolder.setValue("efile_quick_look")
            AnalyticsTracker.trackButtonClick("app_shortcut", "efilestatus", "b")
            AnalyticsTracker.trackDecibelButtonClick("app_shortcut", "efilestatus")
        }
        startActivity(intent)
        finish()
    }
}
