/*
 * Shows a second screen whose layout holds a hint text and two buttons. It keeps the stored flag
 * "prefIsFileAnExtensionSecondScreenShown" true from view creation until the view is destroyed or
 * either button is pressed. Both buttons hand navigation to MainActivity: one continues to
 * showFileAnExtension and the other calls resumeTaxes. On tablets the container's percent width
 * follows orientation; it is set in onCreateView and again on each configuration change, through
 * the container kept in a field. A restart broadcast is claimed here and reopens
 * showFileAnExtension on the host activity two seconds later.
 */
package com.fentafen.athome.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fentafen.AtHome.R
import com.fentafen.athome.MainActivity
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import app.analytics.ErrorReporter

class FileAnExtensionFragment2 : AbsBaseFragment() {

    /**
     * Set in onAttach so getHostActivity still has an activity when getActivity() returns null, as
     * in a callback that runs after detach.
     */
    private var activity: Activity? = null
    /**
     * Assigned in onCreateView. Before that, the !! in onConfigurationChanged throws, and the
     * exception is caught and reported rather than crashing.
     */
    private var extensionContainer: View? = null

    /**
     * A null tag is what shouldSkipCloseBroadcast passes to AnalyticsHelper.logDebug.
     */
    override fun getLogTag(): String? {
        return null
    }

    private fun onContinueClicked(v: View?) {
        // Cleared before navigating, so the flag no longer reports this screen as shown once the
        // user has left it through this button.
        AppPreferences.putBoolean("prefIsFileAnExtensionSecondScreenShown", false);
        (activity as MainActivity?)!!.showFileAnExtension()
    }

    private fun onResumeTaxesClicked(v: View?) {
        // Same clearing as the continue path, done before resumeTaxes takes over.
        AppPreferences.putBoolean("prefIsFileAnExtensionSecondScreenShown", false);
        (activity as MainActivity?)!!.resumeTaxes();
    }

    /**
     * Returns normalText followed by a copy of boldText that carries optional spans, and the
     * indices refer to boldText alone. A color of 0 skips colouring, and a boldEndPosition of 0
     * makes the colour run from boldStartPosition to one before the last character. Bold covers
     * boldStartPosition to boldEndPosition. For onCreateView's call ("", text, 0, 48, 64, false),
     * color is 0 and isBold is false, so no span is set and the result is the plain string.
     */
    private fun buildStyledText(
        normalText: String,
        boldText: String?,
        color: Int,
        boldStartPosition: Int,
        boldEndPosition: Int,
        isBold: Boolean
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        builder.append(normalText)
        var startStyledText: SpannableString? = null
        if (boldText != null) {
            startStyledText = SpannableString(boldText)
        }
        if (startStyledText != null) {
            if (color != 0) { //set color
                if (boldEndPosition == 0) {
                    startStyledText.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                requireActivity(),
                                color
                            )
                        ),
                        boldStartPosition,
                        startStyledText.length - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    startStyledText.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                requireActivity(),
                                color
                            )
                        ),
                        boldStartPosition,
                        boldEndPosition,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

            }
            if (isBold) { //set bold
                startStyledText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    boldStartPosition,
                    boldEndPosition,
                    0
                )
            }
        }

        return builder.append(startStyledText)
    }

    /**
     * Prefers the live getActivity() and falls back to the activity stored in onAttach when that
     * is null.
     */
    protected fun getHostActivity(): Activity? {
        val activity: Activity? = getActivity()
        return if (activity != null) activity else this.activity
    }

    /**
     * Mutates the given params and returns the same object. Landscape sets the percent width to
     * 0.7 of the constrained width, and any other orientation sets it to 1.0.
     */
    fun adjustLayoutForOrientation(
        params: ConstraintLayout.LayoutParams,
        orientation: Int
    ): ViewGroup.LayoutParams? {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.matchConstraintPercentWidth = 0.7f
        } else {
            val scale = resources.displayMetrics.density
            params.matchConstraintPercentWidth = 1.0f
        }

        return params

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps the flag true only while this view exists, even when the user leaves
        // by back navigation instead of a button.
        AppPreferences.putBoolean("prefIsFileAnExtensionSecondScreenShown", false);
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = context as Activity
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // Only tablets adjust; phones keep the layout's own width after rotation.
            if (AppConfig.isTablet()) {
                // Reassigning layoutParams, not just mutating them, makes the view request a new
                // layout with the changed percent.
                extensionContainer!!.layoutParams = adjustLayoutForOrientation(
                    extensionContainer!!.layoutParams as ConstraintLayout.LayoutParams,
                    newConfig.orientation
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
        val view = inflater.inflate(
            R.layout.fragment_file_an_extension_second,
            container, false
        )
        // Set as soon as the view is inflated, and paired with the clears in onDestroyView and in
        // both click handlers.
        AppPreferences.putBoolean("prefIsFileAnExtensionSecondScreenShown", true);
        val txtFileAnExtensionScrollToBottom =
            view.findViewById<TextView>(R.id.txtFileAnExtensionScrollToBottom)
        // SPANNABLE keeps any spans produced by buildStyledText in the stored text.
        txtFileAnExtensionScrollToBottom.setText(
            buildStyledText(
                "",
                requireActivity().resources
                    .getString(R.string.file_an_extension_scroll_to_bottom_nxt_screen),
                0,
                48, 64, false
            )
            , TextView.BufferType.SPANNABLE
        )
        val btnFileAnExtensionView =
            view.findViewById<Button>(R.id.btnFileAnExtensionView)
        val btnResumeTaxes =
            view.findViewById<Button>(R.id.btnResumeTaxes)
        btnFileAnExtensionView.setOnClickListener { v -> onContinueClicked(v) }
        // Kept for onConfigurationChanged; the !! fails at once if the layout lacks the container.
        val extensionView = view.findViewById<View>(R.id.extension_container)!!
        extensionContainer = extensionView
        val params = extensionView.getLayoutParams() as ConstraintLayout.LayoutParams
        // Applies the current orientation at creation, because onConfigurationChanged fires only
        // on later changes.
        if (AppConfig.isTablet()) {
            extensionView.setLayoutParams(
                adjustLayoutForOrientation(
                    params,
                    getResources().getConfiguration().orientation
                )
            )
        }
        btnResumeTaxes.setOnClickListener { v -> onResumeTaxesClicked(v) }

        return view
    }

    override fun shouldSkipCloseBroadcast(intent: Intent): Boolean {
        // Returning true claims the restart action; any other action returns false.
        val action: String? = intent!!.action
        if (action == "com.fentafen.AtHome.restart") {
            AnalyticsHelper.logDebug(getLogTag(), "onHandledIntentAction, ACTION_RESTART")
            // Runs after 2000 ms on the main thread. getHostActivity is used because the fragment
            // may be detached by then, in which case the activity stored in onAttach is reused.
            MobileApplication.postToMainThreadDelayed(object : Runnable {
                override fun run() {
                    val activity = getHostActivity() as MainActivity?
                    activity!!.showFileAnExtension()
                }
            }, 2000)
            return true
        }
        return false
    }
}
