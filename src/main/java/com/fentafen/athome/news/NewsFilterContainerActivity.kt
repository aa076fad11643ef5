/*
 * Lets the user choose which news (tax, block or both) a home-screen app widget shows, and hosts
 * the NewsFilterSheet bottom sheet that holds the checkboxes and the set button. onCreate marks
 * the result as cancelled, reads the widget ID and shows the sheet; a delayed task then wires the
 * sheet's dialog, behaviour callback and views. The two checkbox listeners and restoreSelection
 * share the enabledCount counter that decides whether the set button is enabled. Saving stores the
 * chosen type in AppPreferences, starts a news fetch for the widget and returns RESULT_OK, while
 * collapsing, hiding or dismissing the sheet simply ends the task.
 */
package com.fentafen.athome.news

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences

import app.news.ui.NewsFilterSheet

class NewsFilterContainerActivity : AppCompatActivity() {
    private var setWidgetButton: AppCompatButton? = null
    private lateinit var modalBottomSheet: BottomSheetDialog
    private lateinit var modalBottomSheetBehavior: BottomSheetBehavior<FrameLayout>
    private lateinit var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback
    private var blockCheckBox: CheckBox? = null
    private var taxCheckBox: CheckBox? = null
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Counts the checked boxes, starting at 2 because both boxes are assumed checked when the
     * sheet opens; every check change adds or removes one, so unchecking both gives 2 - 1 - 1 = 0
     * and disables the set button.
     */
    private var enabledCount = 2

    val logTag: String = "NewsFilterContainerActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that leaving the screen any way other than saving reports a cancelled
        // configuration to the widget host, which then does not add the widget.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.activity_news_filter_container)
        appWidgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: 0

        // Lets the window extend past the screen's system-bar insets so the sheet can draw edge to
        // edge.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        showBottomSheet()
    }

    override fun onDestroy() {
        // The behaviour is only assigned in the delayed task, so if the activity dies within those
        // 100 ms the callback was never added and must not be removed.
        if (::modalBottomSheetBehavior.isInitialized) {
            modalBottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback)
        }
        super.onDestroy()
    }

    private fun showBottomSheet() {
        AnalyticsHelper.debug(logTag, "showBottomSheetDialog()")
        val bottomSheet = NewsFilterSheet()
        bottomSheet.show(supportFragmentManager, bottomSheet.tag)

        bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        AnalyticsHelper.debug(logTag, "STATE_DRAGGING")
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                        AnalyticsHelper.debug(logTag, "STATE_SETTLING")
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        AnalyticsHelper.debug(logTag, "STATE_EXPANDED")
                    }
                    // Collapsing or hiding the sheet by dragging ends the whole task, just as
                    // dismissing the dialog does.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        AnalyticsHelper.debug(logTag, "STATE_COLLAPSED")
                        finishAndRemoveTask()
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        AnalyticsHelper.debug(logTag, "STATE_HIDDEN")
                        finishAndRemoveTask()
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        AnalyticsHelper.debug(logTag, "STATE_HALF_EXPANDED")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        }

        // The dialog of the sheet is only available after it has been shown
        MobileApplication.postToMainThreadDelayed({
            modalBottomSheet = bottomSheet.dialog as BottomSheetDialog
            // Any dismissal, such as a tap outside or back, closes the activity and its task,
            // leaving the RESULT_CANCELED set in onCreate.
            modalBottomSheet.setOnDismissListener { _ ->
                AnalyticsHelper.debug(logTag, "setOnDismissListener")
                finishAndRemoveTask()
            }

            modalBottomSheetBehavior = modalBottomSheet.behavior
            modalBottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)

            setWidgetButton = modalBottomSheet.findViewById(R.id.setWidgetBtn)
            taxCheckBox = modalBottomSheet.findViewById(R.id.checkbox_tax)
            blockCheckBox = modalBottomSheet.findViewById(R.id.checkbox_block)

            setWidgetButton?.setOnClickListener { _: View? -> saveSelection() }

            // Runs before the checkbox listeners are attached, so its programmatic unchecking does
            // not fire them; it adjusts enabledCount itself with one explicit call instead of
            // being counted twice.
            restoreSelection()

            // Both boxes feed the same counter: checking adds one and unchecking subtracts one,
            // whichever box it is.
            taxCheckBox?.setOnCheckedChangeListener { _, isChecked -> updateSetButtonState(isChecked) }
            blockCheckBox?.setOnCheckedChangeListener { _, isChecked -> updateSetButtonState(isChecked) }

        }, 100)
    }

    // 0 = both, 1 = tax only, 2 = block only
    private fun getSelectedType(): Int {
        // Neither box checked falls through to 0, the same code as both; the double-bang calls
        // need the views found in the delayed task first.
        return if (taxCheckBox!!.isChecked && blockCheckBox!!.isChecked) 0
        else if (taxCheckBox!!.isChecked) 1
        else if (blockCheckBox!!.isChecked) 2
        else 0
    }

    private fun saveSelection() {
        AnalyticsHelper.debug(logTag, "onSetClicked(), ID: $appWidgetId")
        val type = getSelectedType()

        // Puts the widget into its loading state straight away, before the fetch for the chosen
        // type is queued.
        NewsAppWidget.showLoadingState(applicationContext, appWidgetId, type)

        NewsAppWidget.enqueueNewsFetch(applicationContext, type, appWidgetId)

        // Save map: appWidgetId -> type
        val updatedMap = AppPreferences.newsFilterMap
        // Records this widget's choice, replacing any earlier entry for the same ID.
        updatedMap[appWidgetId] = type

        val typeMap: MutableMap<Int, Int> = HashMap()
        for ((key) in updatedMap) {
            typeMap[key] = type
        }

        AnalyticsHelper.debug(logTag, "HASHMAP - type: $type")

        // Save back the entire updated map
        AppPreferences.setNewsFilterMap(typeMap)

        // Return result for this widget
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Handing back the widget ID with RESULT_OK tells the host that configuration succeeded
        // and the widget should be kept.
        setResult(RESULT_OK, resultValue)
        finishAndRemoveTask()
    }

    private fun restoreSelection() {
        val currentMap = AppPreferences.newsFilterMap
        if (currentMap.isNotEmpty()) {
            // Reducing while always keeping the second argument yields the final entry in the
            // map's iteration order; its value is used to preset the checkboxes.
            val lastEntry = currentMap.entries.stream().reduce { _, last -> last }.get()
            val value = lastEntry.value

            if (value == 0) {
                AnalyticsHelper.debug(logTag, "HASHMAP - Both selected")
                return
            }

            if (value == 1) {
                AnalyticsHelper.debug(logTag, "HASHMAP - TAX")
                blockCheckBox?.isChecked = false
                updateSetButtonState(false)
            } else if (value == 2) {
                AnalyticsHelper.debug(logTag, "HASHMAP - BLOCK")
                taxCheckBox?.isChecked = false
                updateSetButtonState(false)
            } else
                return
        } else {
            AnalyticsHelper.warn(logTag, "HASHMAP - Empty")
        }
    }

    /**
     * Called with true or false rather than a box identity, so enabledCount stays right only while
     * every change arrives through this method exactly once.
     */
    private fun updateSetButtonState(checked: Boolean) {
        if (checked)
            enabledCount += 1
        else
            enabledCount -= 1

        setWidgetButton?.isEnabled = enabledCount > 0
    }
}
