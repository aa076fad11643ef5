/*
 * Builds notification settings from an XML preference screen and ties two switches, found by keys
 * read from string resources, to topic subscriptions. Each change subscribes or unsubscribes
 * through AppConfig, logs an analytics event and a debug line, then returns true so the switch
 * keeps its new value. onCreate also sets the text and content description of the host activity's
 * single-pane header.
 */
package com.fentafen.athome.fragments

import android.os.Bundle
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig

class NotificationPreferencesFragment: PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.notification_preferences, rootKey)
    }

    private fun onEarlyFilingChanged(topic: String, preference: Preference, value: Any?):Boolean {
        // Only a new value of false unsubscribes; true, or any non-Boolean value, subscribes.
        val enabled = (value == false)
        //enabled means should unsubscribe
        if (enabled) {
            AppConfig.unsubscribeFromTopic(topic)
            AppConfig.getFirebaseAnalytics()?.logEvent("Setting_EarlyFiling_Unsubscribe", null)
        } else {
            AppConfig.subscribeToTopic(topic)
            AppConfig.getFirebaseAnalytics()?.logEvent("Setting_EarlyFiling_Subscribe", null)
        }
        AnalyticsHelper.logInfo("TOPIC", "$topic enabled: $value")
        // Returning true accepts the change, so the preference stores the new switch state.
        return true
    }

    private fun onDeadlineRemindersChanged(topic: String, preference: Preference, value: Any?): Boolean {
        // Same rule as onEarlyFilingChanged, but logging the deadline events.
        val enabled = (value == false)
        if (enabled) {
            AppConfig.unsubscribeFromTopic(topic)
            AppConfig.getFirebaseAnalytics()?.logEvent("Setting_Deadlines_Unsubscribe", null)
        } else {
            AppConfig.subscribeToTopic(topic)
            AppConfig.getFirebaseAnalytics()?.logEvent("Setting_Deadlines_Subscribe", null)
        }
        AnalyticsHelper.logInfo("TOPIC", "$topic enabled: $value")
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each string serves both as a preference key and as the topic name passed to AppConfig.
        val TOPIC_EARLY_FILING = getString(R.string.earlyFiling)
        val TOPIC_DEADLINE_REMINDERS = getString(R.string.deadlineReminders)
        // super.onCreate has already run onCreatePreferences, so the switches can be looked up
        // here. A missing key leaves that switch without a listener.
        var earlyFilingPreference = findPreference<SwitchPreferenceCompat>(TOPIC_EARLY_FILING)
        if (earlyFilingPreference != null) {
            earlyFilingPreference.setOnPreferenceChangeListener {
                preference, newValue -> onEarlyFilingChanged(TOPIC_EARLY_FILING, preference, newValue)
            }
        }

        var deadlinePreference = findPreference<SwitchPreferenceCompat>(TOPIC_DEADLINE_REMINDERS)
        if (deadlinePreference != null) {
            deadlinePreference.setOnPreferenceChangeListener {
                    preference, newValue -> onDeadlineRemindersChanged(TOPIC_DEADLINE_REMINDERS, preference, newValue)
            }
        }

        // Set the single pane Activity header name
        val headerTextView = requireActivity().findViewById<TextView>(R.id.txtSinglePaneHeader)
        // The header view belongs to the activity and may be absent, hence the safe calls. The
        // same string is used as its text and as its accessibility description.
        headerTextView?.text = getString(R.string.notification_header)
        headerTextView?.contentDescription = getString(R.string.notification_header)
    }
}
