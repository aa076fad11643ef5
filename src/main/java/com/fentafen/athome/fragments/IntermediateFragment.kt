/*
 * Shows a notification opt-in screen and sends the user onward after they allow, deny, continue or
 * skip. onCreateView picks the body text, bold spans and button action by SDK level, and reads the
 * "isFromPIScreen" argument, which is used only to name the analytics event after a grant. The
 * continue button, the skip text and back press each record "is_skipped" with a timestamp in the
 * "skippedNotificationScreen" preferences and log a Firebase event. The StateFlags signed-out flag
 * picks the key and the next step. onAttach must run before onCreateView, because the listener is
 * used there, and the host must be a MainActivity that implements IntermediateCallback.
 */
package com.fentafen.athome.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import app.analytics.ErrorReporter
import app.binding.FragmentIntermediateScreenBinding
import app.home.HomePageFragment
import app.repository.StateFlags
import com.google.firebase.analytics.FirebaseAnalytics
import com.fentafen.AtHome.R
import com.fentafen.athome.MainActivity
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AbsBaseActivity
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import app.callback.IntermediateCallback

/**
 * Notification opt-in screen. On API 33+ the button asks for POST_NOTIFICATIONS at runtime; on API
 * 32 and below it opens the app's notification settings. Signed-out users follow the app-launch
 * flow (timestamp key "skippedTime", then home opens); otherwise the PI flow runs
 * ("skippedTimeFromSummary", and mainFragment is told instead).
 */
class IntermediateFragment : AbsBaseFragment() {
    private lateinit var binding: FragmentIntermediateScreenBinding
    /**
     * Host activity cast to the callback in onAttach; onCreateView uses it to disable navigation
     * while this screen shows.
     */
    private lateinit var listener: IntermediateCallback
    private lateinit var activity: Activity
    /**
     * Stays null when the fragment has no arguments, and null is treated like false because only
     * "== true" is tested.
     */
    private var fromPIScreen: Boolean? = null
    private lateinit var skippedPreferences: SharedPreferences
    /**
     * Assigned in onCreateView, so every click handler and the permission result can use it.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun getLogTag(): String =
            "IntermediateFragment"

    /**
     * Registered during property initialisation because the Activity Result API requires
     * registration before the fragment is started; each answer goes to
     * onNotificationPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { isGranted ->
        onNotificationPermissionResult(isGranted)
    }

    /**
     * Sets the logo's top margin from the full display height, for example 2400 px high gives 240
     * px.
     */
    private fun applyTopMargin() {
        val wm: WindowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = wm.defaultDisplay
        val size = android.graphics.Point()
        display.getSize(size)
        val height: Double = size.y.toDouble()
        try {
            // Top margin is 10% of the screen height
            val topMargin = (height * 0.1).toInt()
            val params = binding.logoImage.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = topMargin
            binding.logoImage.layoutParams = params
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            activity = context
        }
        // Throws ClassCastException if the host does not implement IntermediateCallback.
        listener = context as IntermediateCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentIntermediateScreenBinding.inflate(layoutInflater)

        listener.setNavigationEnabled(false)

        skippedPreferences =
            requireActivity().getSharedPreferences("skippedNotificationScreen", Context.MODE_PRIVATE)
        binding.skipNotificationText.setOnClickListener {
            skipIntermediateScreen()
        }

        when {
            // The two SDK conditions together cover every level, so exactly one of these branches
            // runs.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                val content = getString(R.string.intermediate_content_13)
                val spannableString = SpannableString(content)
                // Make the word "Account" bold
                val start = content.indexOf("Account")
                // The span length 7 is the length of "Account", measured from where that word is
                // found in the string resource.
                spannableString.setSpan(StyleSpan(Typeface.BOLD), start, start + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.contentText.text = spannableString

                binding.continueButton.text = getString(R.string.in_button)
                binding.continueButton.setOnClickListener {
                    requestNotificationPermission()
                }
            }
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 -> {
                val content = getString(R.string.intermediate_content_12)
                val spannableString = SpannableString(content)
                val continueStart = content.indexOf("\'Continue\'")
                // The length 10 covers 'Continue' including both quote marks.
                spannableString.setSpan(StyleSpan(Typeface.BOLD), continueStart, continueStart + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val accountStart = content.indexOf("Account")
                spannableString.setSpan(StyleSpan(Typeface.BOLD), accountStart, accountStart + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.contentText.text = spannableString

                binding.continueButton.text = getString(R.string.continue_button)
                binding.continueButton.setOnClickListener {
                    openNotificationSettings()
                }
            }
        }
        // The margin is applied only when both AppConfig checks pass; otherwise the layout keeps
        // its own margin.
        if (AppConfig.shouldShowIntermediateScreen() && AppConfig.isTopMarginRequired(requireContext())) {
            applyTopMargin()
        }

        val args = arguments
        // Gives false when arguments exist without the key and null when there are no arguments.
        fromPIScreen = args?.getBoolean("isFromPIScreen", false)

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        return binding.root
    }

    /**
     * Returning true consumes the back press, which counts as a skip with the same prefs write and
     * event.
     */
    override fun handleBackPress(): Boolean {
        handleBackSkip()
        return true
    }

    /**
     * Hides navigation and calls the activity's handleBack before adding the home page under the
     * tag "homePageFragment".
     */
    private fun navigateToHome() {
        // Open HomePage
        val fragment = HomePageFragment()
        val bundle = Bundle()
        // The home page receives "clearcache" set to true.
        bundle.putBoolean("clearcache", true)
        fragment.arguments = bundle

        val activity: MainActivity = activity as MainActivity
        activity.setNavigationVisible(false)
        activity.handleBack()

        (activity as AbsBaseActivity).addFragment(fragment, "homePageFragment")
    }

    /**
     * Both grant and denial go home after 500 ms, but only a grant logs an "allow" event. A null
     * or false fromPIScreen gives "Applaunch_notification_allow".
     */
    private fun onNotificationPermissionResult(isGranted: Boolean) {
        AnalyticsHelper.log(
            getLogTag(),
            "notificationPermission - isGranted: $isGranted",
        )
        if (isGranted) {
            val log = if (fromPIScreen == true) {
                AnalyticsHelper.log(
                    getLogTag(),
                    "notificationPermission - isFromPIScreen: $fromPIScreen",
                )
                "PersonalInfo_notification_allow"
            } else {
                AnalyticsHelper.log(
                    getLogTag(),
                    "notificationPermission - isFromPIScreen: $fromPIScreen",
                )
                "Applaunch_notification_allow"
            }
            firebaseAnalytics.logEvent(
                log,
                null,
            )
            MobileApplication.postToMainThreadDelayed({
                navigateToHome()
            }, 500)
        } else {
            MobileApplication.postToMainThreadDelayed({
                navigateToHome()
            }, 500)
        }
    }

    private fun handleBackSkip() {
        skipIntermediateScreen()
    }

    /**
     * Used on API 32 and lower, where there is no runtime permission. The prefs are written as
     * soon as the settings activity is started, whatever the user then changes there.
     */
    private fun openNotificationSettings() {
        if (StateFlags.instance.isSignedOut) {
            AnalyticsHelper.log(
                getLogTag(),
                "openNotificationSettings: LAUNCH",
            )
            firebaseAnalytics.logEvent(
                "Applaunch_notification_signup",
                null,
            )

            // Opens the system notification page for this app's package.
            val intent = Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            }
            startActivity(intent)
            // Intermediate screen logic
            skippedPreferences.edit()
                .putBoolean(
                    "is_skipped",
                    true,
                )
                .putLong("skippedTime", System.currentTimeMillis())
                .apply()

            // Signed-out users go straight to home; the other branch hands off to mainFragment
            // without navigating here.
            navigateToHome()
        } else {
            AnalyticsHelper.log(
                getLogTag(),
                "openNotificationSettings: PI",
            )
            firebaseAnalytics.logEvent(
                "PersonalInfo_notification_signup",
                null,
            )

            val intent = Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            }
            startActivity(intent)
            // Intermediate screen logic
            skippedPreferences.edit()
                .putBoolean(
                    "is_skipped",
                    true,
                )
                .putLong("skippedTimeFromSummary", System.currentTimeMillis())
                .apply()

            (activity as MainActivity).mainFragment?.onNotificationSkipped()
        }
    }

    /**
     * Does nothing below API 33 or when notifications are already enabled, so the tap then has no
     * visible effect. Otherwise the navigation to home comes later, from
     * onNotificationPermissionResult.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                if (StateFlags.instance.isSignedOut) {
                    AnalyticsHelper.log(
                        getLogTag(),
                        "requestNotificationPermission: LAUNCH",
                    )
                    firebaseAnalytics.logEvent(
                        "Applaunch_notification_signup",
                        null,
                    )

                    // The launch returns right away and the dialog answer arrives later, so the
                    // skip below is written before the user answers.
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    // Intermediate Screen Logic
                    // Clicking continue is recorded as a skip
                    skippedPreferences.edit()
                        .putBoolean(
                            "is_skipped",
                            true,
                        )
                        .putLong("skippedTime", System.currentTimeMillis())
                        .apply()
                } else {
                    AnalyticsHelper.log(
                        getLogTag(),
                        "requestNotificationPermission: PI",
                    )
                    firebaseAnalytics.logEvent(
                        "PersonalInfo_notification_signup",
                        null,
                    )
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)

                    // In this branch the skip timestamp is written only when a mainFragment
                    // exists; mainFragment is also told right away, before the permission answer.
                    if ((activity as MainActivity).mainFragment != null) {
                        (activity as MainActivity).mainFragment?.onNotificationSkipped()
                        skippedPreferences.edit()
                            .putBoolean(
                                "is_skipped",
                                true,
                            )
                            .putLong("skippedTimeFromSummary", System.currentTimeMillis())
                            .apply()
                    }
                }
            }
        }
    }

    /**
     * Shared by the skip text and back press. apply() writes the prefs in the background, so
     * navigation does not wait for the write.
     */
    private fun skipIntermediateScreen() {
        if (StateFlags.instance.isSignedOut) {
            AnalyticsHelper.log(
                getLogTag(),
                "skipIntermediateScreen: LAUNCH",
            )
            firebaseAnalytics.logEvent(
                "Applaunch_notification_skip",
                null,
            )
            // Intermediate Screen Logic
            skippedPreferences.edit()
                .putBoolean("is_skipped", true)
                .putLong("skippedTime", System.currentTimeMillis())
                .apply()

            navigateToHome()
        } else {
            AnalyticsHelper.log(
                getLogTag(),
                "skipIntermediateScreen: PI",
            )
            firebaseAnalytics.logEvent(
                "PersonalInfo_notification_skip",
                null,
            )
            // Intermediate Screen Logic
            skippedPreferences.edit()
                .putBoolean(
                    "is_skipped",
                    true,
                )
                .putLong("skippedTimeFromSummary", System.currentTimeMillis())
                .apply()

            (activity as MainActivity).mainFragment?.onNotificationSkipped()
        }
    }
}
