/*
 * Paints filled rectangles over a screenshot bitmap to hide parts of the current screen. Three
 * groups of rectangles are gathered and drawn. Automatic ones come from the activity's view tree,
 * filtered by the configured view types and by visibility, minus excluded views. Dialog ones are
 * the decor views of open dialog fragments. Manual ones are the views registered for the screen.
 * Screens are keyed by the activity's simple class name. Every view goes through
 * `getVisibleCoordinates`, and all rectangles are drawn with one paint on the caller's bitmap,
 * which is changed in place and returned.
 */
package com.zalbetia.dxa.core.features

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText

import androidx.core.view.descendants
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.zalbetia.dxa.common.enums.DXAConfigurationMask
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.data.models.MaskViewVisibleCoordinates
import com.zalbetia.dxa.core.ext.isImage
import com.zalbetia.dxa.core.ext.isInputText
import com.zalbetia.dxa.core.ext.isText
import com.zalbetia.dxa.core.ext.isWebView
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.screen.AutoMaskingDataSource
import com.zalbetia.dxa.core.screen.ScreenMaskedViewsDataSource

internal class FeatureMasking(
    private val autoMaskingDataSource: AutoMaskingDataSource,
    private val screenMaskedViewsDataSource: ScreenMaskedViewsDataSource,
    private val logService: LogService,
    private val configService: ConfigService,
) {
    fun mask(
        activity: Activity,
        bitmap: Bitmap,
    ): Bitmap {
        this.logService.logger.log("🎭 FeatureMasking::mask method called")

        val isAutomaticMasking = this.autoMaskingDataSource.getIsEnabled()
        this.logService.logger.log(
            "🎭 FeatureMasking::isAutoMaskingEnabled $isAutomaticMasking",
        )

        val maskTypes = this.autoMaskingDataSource.viewTypes
        this.logService.logger.log("🎭 FeatureMasking::autoMaskingViewTypes $maskTypes")

        // Manual masks and excluded views are both looked up with the same key,
        // `activity.javaClass.simpleName`.
        val manualMaskingViews =
            this.screenMaskedViewsDataSource.get(screenName = activity.javaClass.simpleName)
        this.logService.logger.log("🎭 FeatureMasking::manualMaskingViews $manualMaskingViews")

        val autoMaskingExcludedViews =
            this.autoMaskingDataSource.getExcludedViews(screenName = activity.javaClass.simpleName)
        this.logService.logger.log(
            "🎭 FeatureMasking::autoMaskingExcludedViews $autoMaskingExcludedViews",
        )

        // The decor view's root must be a `ViewGroup` or the cast throws. `descendants` flattens
        // the whole tree below it, not including the root itself.
        val rootView =
            (activity.window.decorView.rootView as ViewGroup).descendants.toList()
        this.logService.logger.log(
            "FeatureSessionReplay auto-masking rootView descendants $rootView ",
        )

        // Filter the views based on the mask types
        val autoMaskingViews = mutableListOf<View>()
        // A view matching several types is added once per match and painted more than once. Types
        // with no branch here, such as `DIALOG`, add nothing; dialogs are handled further down.
        maskTypes.forEach { maskType ->
            val filteredViews =
                when (maskType) {
                    DXAConfigurationMask.TEXT_VIEW -> rootView.filter { it.isText() }
                    DXAConfigurationMask.EDIT_TEXT -> rootView.filter { it.isInputText() }
                    DXAConfigurationMask.IMAGE_VIEW -> rootView.filter { it.isImage() }
                    DXAConfigurationMask.WEB_VIEW -> rootView.filter { it.isWebView() }
                    else -> emptyList()
                }
            autoMaskingViews.addAll(filteredViews)
        }

        // Filter out the views that are not visible
        val visibleAutoMaskingViews =
            autoMaskingViews.filter { it.visibility == View.VISIBLE && it.isShown }

        val autoMaskViewsCoordinates =
            visibleAutoMaskingViews.map {
                this.logService.logger.log("🎭 FeatureMasking auto-masking: added view $it to masking list")
                it.getVisibleCoordinates()
            }

        // Exclusion compares rectangles, not views. An auto rectangle is dropped only if it equals
        // the visible rectangle of a shown excluded view. The exclusion list is fetched again for
        // each rectangle.
        val autoMaskingFilteredCoordinates =
            autoMaskViewsCoordinates.filter {
                this.logService.logger.log(
                    "🎭 FeatureMasking auto-masking: filter coordinates $it",
                )
                val currentAutoMaskingRules =
                    this.autoMaskingDataSource.getExcludedViews(activity.javaClass.simpleName)
                val excludedViews = this.collectCoordinates(currentAutoMaskingRules)
                !excludedViews.contains(it)
            }

        // Get the current fragment manager if the current activity is a FragmentActivity
        val currentActivityMaskingList =
            if (activity is FragmentActivity &&
                maskTypes.contains(DXAConfigurationMask.DIALOG)
            ) {
                val currentActivityFragment =
                    activity.supportFragmentManager.fragments
                val currentDialogFragments =
                    currentActivityFragment.filterIsInstance<DialogFragment>()

                val dialogsViews = mutableListOf<View>()
                for (dialogFragment in currentDialogFragments) {
                    val dialog = dialogFragment.dialog
                    // A dialog fragment with no dialog or no window yet is skipped. Otherwise its
                    // whole decor view is masked, with no visibility or exclusion check.
                    val dialogView = dialog?.window?.decorView

                    // Add the dialog view to the list of views
                    if (dialogView != null) {
                        dialogsViews.add(dialogView)
                    }
                }

                val dialogViewsCoordinates =
                    dialogsViews.map {
                        this.logService.logger.log(
                            "FeatureMasking auto-masking dialog: added view $it to masking list",
                        )
                        it.getVisibleCoordinates()
                    }
                dialogViewsCoordinates
            } else {
                emptyList()
            }

        // Manual masking views -> add the manual masking views coordinates
        val manualMaskingViewsCoordinates = this.collectCoordinates(manualMaskingViews)

        // Apply the mask to the bitmap
        val maskPaint =
            Paint().apply {
                isAntiAlias = true
                // `mMaskingColor` is nullable; when it is absent, a mid grey is used.
                color = this@FeatureMasking.configService.currentConfig.mMaskingColor ?: Color.parseColor("#808080")
                style = Paint.Style.FILL
            }

        // Use the Canvas to paint the rectangle over the view location
        val canvas = Canvas(bitmap)

        val coordinatesList =
            autoMaskingFilteredCoordinates + currentActivityMaskingList + manualMaskingViewsCoordinates
        coordinatesList.forEach {
            this.logService.logger.log(
                "FeatureMasking::coordinates ${it.left} ${it.top} ${it.right} ${it.bottom}",
            )
            // Rectangles are drawn at their screen or window coordinates unchanged, so the bitmap
            // must share that origin and scale.
            canvas.drawRect(
                it.left.toFloat(),
                it.top.toFloat(),
                it.right.toFloat(),
                it.bottom.toFloat(),
                maskPaint,
            )
        }

        return bitmap
    }

    /**
     * Shared by the manual masks and the exclusion list. Hidden views are filtered out, so they
     * neither mask nor exclude anything.
     */
    private fun collectCoordinates(views: List<View>): MutableList<MaskViewVisibleCoordinates> {
        val visibleViews = views.filter { it.visibility == View.VISIBLE && it.isShown }

        return visibleViews
            .map {
                this.logService.logger.log("🎭 FeatureMasking manual-masking: added view $it to masking list")
                it.getVisibleCoordinates()
            }.toMutableList()
    }

    companion object {
        /**
         * Starts from the part of the view not clipped by its ancestors, in the view's own
         * coordinates. It then moves that rectangle using the view's position in the window or on
         * the screen.
         */
        private fun View.getVisibleCoordinates(): MaskViewVisibleCoordinates {
            var coordinates = Rect()

            // Get coordinates of the visible portion of the view within its ancestor classes
            this.getLocalVisibleRect(coordinates)
            val localPoint = IntArray(2)

            // WebView and EditText use getLocationInWindow instead of getLocationOnScreen
            if (this is WebView || this is EditText) {
                this.getLocationInWindow(localPoint)
                coordinates.offsetTo(localPoint[0], localPoint[1])
            } else {
                this.getLocationOnScreen(localPoint)
                coordinates.offset(localPoint[0], localPoint[1])
            }

            return MaskViewVisibleCoordinates(
                left = coordinates.left.toFloat(),
                top = coordinates.top.toFloat(),
                right = coordinates.right.toFloat(),
                bottom = coordinates.bottom.toFloat(),
            )
        }
    }
}
