/*
 * Shows a preference screen where each of five switches (earlyFiling, dateReminder, stateFiling,
 * formsAvailability, marketing) maps to a messaging topic of the same name. The activity inflates
 * its layout and places the fragment in the settings container. The fragment inflates
 * root_preferences and then attaches a change listener to each switch. Each listener subscribes or
 * unsubscribes through AppConfig according to the new value, logs the change, and returns true so
 * the switch keeps its new state.
 */
package com.fentafen.athome

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig

class NotificationSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // Only a first creation adds the fragment; after recreation the fragment manager has
        // already restored it, and replacing it here would throw away its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.settings, NotificationSettingsFragment())
                    .commit()
        }
        // The up arrow is shown only when the theme provides an action bar; otherwise
        // supportActionBar is null and the call is skipped.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    class NotificationSettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
        }

        /**
         * Listeners are attached after super.onCreate, which runs onCreatePreferences, so the
         * findPreference lookups see the inflated hierarchy; a key missing from root_preferences
         * yields null and that switch gets no listener.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The new value arrives as Any, and only a value equal to false unsubscribes, so true
            // or any other value subscribes; the log reads, e.g., "earlyFiling enabled: false",
            // and returning true lets the change persist.
            findPreference<SwitchPreferenceCompat>("earlyFiling")?.setOnPreferenceChangeListener { _, any ->
                if (any == false) {
                    AppConfig.unsubscribeFromTopic("earlyFiling")
                } else {
                    AppConfig.subscribeToTopic("earlyFiling")
                }
                AnalyticsHelper.log("TOPIC", "earlyFiling enabled: $any")
                true
            }
            findPreference<SwitchPreferenceCompat>("dateReminder")?.setOnPreferenceChangeListener { _, any ->
                if (any == false) {
                    AppConfig.unsubscribeFromTopic("dateReminder")
                } else {
                    AppConfig.subscribeToTopic("dateReminder")
                }
                AnalyticsHelper.log("TOPIC", "dateReminder enabled: $any")
                true
            }
            findPreference<SwitchPreferenceCompat>("stateFiling")?.setOnPreferenceChangeListener { _, any ->
                if (any == false) {
                    AppConfig.unsubscribeFromTopic("stateFiling")
                } else {
                    AppConfig.subscribeToTopic("stateFiling")
                }
                AnalyticsHelper.log("TOPIC", "stateFiling enabled: $any")
                true
            }

            findPreference<SwitchPreferenceCompat>("formsAvailability")?.setOnPreferenceChangeListener { _, any ->
                if (any == false) {
                    AppConfig.unsubscribeFromTopic("formsAvailability")
                } else {
                    AppConfig.subscribeToTopic("formsAvailability")
                }
                AnalyticsHelper.log("TOPIC", "formsAvailability enabled: $any")
                true
            }
            // Like the others, the key, topic name and log text here are the same literal, so
            // renaming one switch means changing all three strings.
            findPreference<SwitchPreferenceCompat>("marketing")?.setOnPreferenceChangeListener { _, any ->
                if (any == false) {
                    AppConfig.unsubscribeFromTopic("marketing")
                } else {
                    AppConfig.subscribeToTopic("marketing")
                }
                AnalyticsHelper.log("TOPIC", "marketing enabled: $any")
                true
            }
        }
    }
}
