/*
 * Fragment shown inside FileAnExtensionActivity that explains filing an extension and lets the
 * user confirm or cancel. onAttach stores the host. onCreateView inflates the data-binding layout,
 * restyles the host's single-pane header when the title argument names a file extension, and fills
 * the description with the extension percentage and the deadline from formatSettingsDate. It also
 * wires both buttons to finish the host. On tablets the container width follows orientation
 * through adjustLayoutParams, both at creation and on later configuration changes.
 */
package com.fentafen.athome.fragments

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import app.binding.FileAnExtensionBinding
import com.fentafen.AtHome.R
import com.fentafen.athome.FileAnExtensionActivity
import com.fentafen.athome.data.TaxPrepMobileObjects
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class FileAnExtensionFragment : AbsBaseFragment() {
    private var title: String? = null
    /**
     * Assigned in onCreateView; onConfigurationChanged reads it, so that handler must not run
     * before the view exists.
     */
    lateinit var binding: FileAnExtensionBinding
    private var hostActivity: Activity? = null
    /**
     * Returns null, so the base class logs with a null tag for this fragment.
     */
    override fun getLogTag(): String? =
            null

    /**
     * Parses settings.extensionLastDay as MM/dd/yyyy and returns it with the full month name, a
     * two-digit day and the year. Returns an empty string when settings or the field is null or
     * parsing fails.
     */
    private fun formatSettingsDate(): String {
        TaxPrepMobileObjects.getInstance().settings?.let {
            it.extensionLastDay?.let { lastDay ->
                try {
                    val inputFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
                    val outputFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.US)
                    val date = inputFormat.parse(lastDay)
                    return outputFormat.format(date)
                } catch (e: ParseException) {
                    AnalyticsHelper.logException(e)
                }
            }
        }
        return ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the context is not an Activity; the button handlers further
        // cast it to FileAnExtensionActivity.
        hostActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_file_an_extension, container, false
        )

        // requireArguments throws if the fragment was created without arguments; a missing title
        // key yields null and skips the header change.
        val titleFromArgs = requireArguments().getString("title")
        title = titleFromArgs

        if (titleFromArgs != null) {
            if (titleFromArgs.contains(getString(R.string.file_extension))) {
                // The header lives in the host layout, not in this fragment's binding, so it is
                // looked up on the activity.
                val fileExtensionText = requireActivity().findViewById<TextView>(R.id.txtSinglePaneHeader)
                // At a font scale of 1.99 or more the base size shrinks: at scale 2.0, 12sp
                // renders like 24sp at scale 1.0, close to the 20sp used otherwise.
                if (requireActivity().resources.configuration.fontScale >= 1.99f) {
                    fileExtensionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                } else {
                    fileExtensionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                }
                fileExtensionText.text = title
            }
        }

        // Both controls finish through the host, but only btnFileAnExtensionNext first records that the
        // extension was selected.
        binding.btnFileAnExtensionNext.setOnClickListener {
            AppPreferences.setFileAnExtensionSelected(true)
            (hostActivity as FileAnExtensionActivity?)!!.finishActivity()
        }
        binding.btnFileAnExtensionCancel.setOnClickListener {
            (hostActivity as FileAnExtensionActivity?)!!.finishActivity()
        }

        val secondText = binding.txtFileAnExtension
        if (AppConfig.isTprEnabled()) {
            secondText.text = getString(R.string.file_an_extension_header_tpr)
        } else {
            secondText.text = getString(R.string.file_an_extension_header_without_tpr)
        }

        // The cast runs on every device, so extensionFileContainer must sit inside a ConstraintLayout.
        val layoutParams = binding.extensionFileContainer.layoutParams as ConstraintLayout.LayoutParams
        if (AppConfig.isTablet()) {
            // Only tablets get this adjustment; phones keep the layout's own constraints.
            binding.extensionFileContainer.layoutParams = adjustLayoutParams(layoutParams, resources.configuration.orientation)
        }

        // When formatSettingsDate returns an empty string, the description is still formatted,
        // with the date slot left empty.
        binding.txtFileAnExtensionDescription.text = resources.getString(R.string.file_an_extension_description, resources.getString(R.string.extension_percentage), formatSettingsDate())
        return binding.root
    }

    /**
     * Mutates the given params in place and returns the same object, so assigning it back to the
     * view triggers a new layout pass.
     */
    fun adjustLayoutParams(layoutParams: ConstraintLayout.LayoutParams, orientation: Int): ViewGroup.LayoutParams {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape tablets use 70% of the constrained width; portrait uses the full width.
            layoutParams.matchConstraintPercentWidth = 0.7f
        } else {
            val scaleFactor = resources.displayMetrics.density
            layoutParams.matchConstraintPercentWidth = 1.0f
        }

        return layoutParams
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppConfig.isTablet()) {
            // Runs only when the host activity handles the change itself instead of being
            // recreated; the current params are reused and rescaled for the new orientation.
            binding.extensionFileContainer.layoutParams = adjustLayoutParams(binding.extensionFileContainer.layoutParams as ConstraintLayout.LayoutParams, newConfig.orientation)
        }
    }
}
