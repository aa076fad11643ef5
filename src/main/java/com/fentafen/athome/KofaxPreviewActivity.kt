/*
 * Shows the outcome of a document capture and sends the user onward. onCreate reads the capture
 * result and the forwarding flags from the intent and lays out one of two screens. When isRetake
 * is set it shows a failure screen offering retake or cancel; otherwise it previews the captured
 * image, offering retake or use photo. Using the photo starts BlockActivity hosting
 * DocumentUploadFragment with the counts, flags and file descriptor passed on. Every retake path
 * goes through retakePhoto to KofaxCaptureActivity, and both paths finish this activity. The
 * screen stays on until onDestroy, and a copy of the image can be written to disk on a background
 * thread.
 */
package com.fentafen.athome

import app.analytics.AnalyticsTracker
import app.analytics.ErrorReporter
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.capture.tutorial.DocumentUploadFragment
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.SinglePaneActivity
import com.kofax.kmc.ken.engines.data.Image
import com.zalbetia.dxa.builder.prod.DXA
import app.binding.AbstractDetailBinding
import java.io.File
import java.io.FileOutputStream

class KofaxPreviewActivity : SinglePaneActivity() {
    /**
     * Assigned in onCreate; every view used below comes from it, so nothing may touch it earlier.
     */
    lateinit var binding: AbstractDetailBinding
    /**
     * Read once from the intent. It chooses the failure layout and makes the shared
     * secondary-button listener retake instead of submit.
     */
    private var isRetake = false
    /**
     * Only forwarded, unchanged, to the upload screen.
     */
    private var w2SavedCount = 0
    /**
     * Both origin flags go to the upload screen, and also to the capture screen on a retake.
     */
    private var fromDashboard = false
    private var fromMyForms = false
    private var previewImage: ImageView? = null
    /**
     * Released by clearPreview once the preview has been shown, so it is null after a retake or
     * after onDestroy.
     */
    private var capturedImage: Image? = null
    private lateinit var container: ConstraintLayout
    private var mHeading: TextView? = null
    private var mSubheading: TextView? = null
    private lateinit var previewLayout: RelativeLayout
    /**
     * Forwarded only to the upload screen; openCaptureScreen does not pass it on.
     */
    private var fileDescriptor: String? = null
    /**
     * Set in onCreate and used as the suffix of the saved image's file name, for example
     * kofax-12345.jpg. Every save from one activity instance therefore uses the same name.
     */
    private var startTimeMillis: Long = 0

    override fun getLayoutResId(): Int =
        R.layout.activity_kofax_preview

    /**
     * No root fragment; the screen is the data-bound layout set in onCreate.
     */
    override fun createRootFragment(): Fragment? {
        return null
    }

    /**
     * Returning true consumes back: while the preview content is visible, back retakes the photo
     * instead of leaving. Returning false lets the back press through.
     */
    override fun onBackIntercepted(): Boolean {
        if (previewLayout.visibility == View.VISIBLE) {
            retakePhoto()
            return true
        }
        return false
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated, so
     * the alignment must be recomputed for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DXA.getInstance(this).startNewScreen(getScreenName())
        updateTextAlignment(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_kofax_preview)
        // Cleared again in onDestroy.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isRetake = intent.getBooleanExtra("isRetake", false)
        w2SavedCount = intent.getIntExtra("w2-saved-count", 0)
        fromDashboard = intent.getBooleanExtra("from-dashboard", false)
        fromMyForms = intent.getBooleanExtra("from-my-forms", false)
        fileDescriptor = intent.getStringExtra("file-descriptor")

        // The typed overload exists from API 33. Older versions use the untyped call with a safe
        // cast, so a missing or mistyped extra becomes null there.
        capturedImage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("captured-image", Image::class.java)
        } else {
            intent.getSerializableExtra("captured-image") as? Image
        }
        previewImage = binding.rightIcon
       previewImage?.let { DXA.getInstance(this).mask(this, listOf(it)) }
        mHeading = binding.titleText
        container = binding.headerLayout
        mSubheading = binding.captionText
        val configuration = resources.configuration
        // Must follow the assignments of mHeading and mSubheading. If called earlier, the !!
        // inside would throw, and the error would be reported without the alignment being set.
        updateTextAlignment(configuration)
        val footerLayout: View = binding.footerLayout
        val leftIcon: ImageView = binding.leftIcon
        val primaryButton: Button = binding.primaryButton
        val secondaryButton: Button = binding.secondaryButton
        previewLayout = binding.contentLayout

        // Tapping the image also retakes.
        binding.iconImage.setOnClickListener(View.OnClickListener { view -> onPreviewRetakeClick(view) })
        startTimeMillis = System.currentTimeMillis()
        // The secondary button gets one listener for both layouts, and that listener checks
        // isRetake itself when clicked.
        bindSubmitButton()
        ViewCompat.setAccessibilityDelegate(
            binding.secondaryButton,
            ButtonRoleDelegate()
        )
        primaryButton.setOnClickListener(View.OnClickListener { view ->
            onRetakeButtonClick(
                view
            )
        })

        AnalyticsHelper.debug(getScreenName(), "mForceRetake: $isRetake")
        // Failure layout: footer hidden and left icon shown. The secondary button retakes through
        // bindSubmitButton's listener, and the primary button cancels.
        if (this.isRetake) {
            container.setContentDescription(resources.getString(R.string.ocr_failure_description))
            footerLayout.visibility = View.GONE
            leftIcon.visibility = View.VISIBLE
            mHeading!!.visibility = View.VISIBLE
            mHeading!!.setText(R.string.ocr_failure_description)
            mSubheading!!.setText(R.string.ocr_failure_sub_description)
            mSubheading!!.visibility = View.VISIBLE
            mHeading!!.setContentDescription(getResources().getString(R.string.ocr_failure_description) + "Heading")
            secondaryButton.setText(R.string.ocr_retake_photo)
            secondaryButton.visibility = View.VISIBLE
            secondaryButton.setContentDescription(resources.getString(R.string.ocr_retake_photo))
            primaryButton.setText(R.string.cancel)
            primaryButton.setContentDescription(resources.getString(R.string.cancel))
            primaryButton.visibility = View.VISIBLE
            primaryButton.setOnClickListener(View.OnClickListener { view ->
                onCancelClick(view)
            })
            AnalyticsTracker.trackPageView(
                "ocr photo kofax failure",
                getScreenName()
            )
            AnalyticsTracker.trackDecibelPageView("ocr photo kofax failure")
        } else {

            // Success layout: the preview is shown, the primary button retakes and the secondary
            // button submits the photo.
            showPreview(capturedImage)
            container.setContentDescription(getResources().getString(R.string.ocr_success_description))
            primaryButton.setVisibility(View.VISIBLE)
            footerLayout.setVisibility(View.VISIBLE)
            leftIcon.setVisibility(View.GONE)
            mHeading!!.setText(R.string.ocr_success_description)
            mSubheading!!.setVisibility(View.VISIBLE)
            mHeading!!.setVisibility(View.VISIBLE)
            mHeading!!.setContentDescription(getResources().getString(R.string.ocr_success_description) + "Heading")
            mSubheading!!.setText(R.string.ocr_success_sub_description)
            primaryButton.setText(R.string.ocr_retake_photo)
            primaryButton.setContentDescription(getResources().getString(R.string.ocr_retake_photo))
            secondaryButton.setVisibility(View.VISIBLE)
            primaryButton.setVisibility(View.VISIBLE)
            secondaryButton.setText(R.string.ocr_use_photo)
            secondaryButton.setContentDescription(getResources().getString(R.string.ocr_use_photo))
            primaryButton.setOnClickListener(View.OnClickListener { view -> onSuccessRetakeClick(view) })
            AnalyticsTracker.trackPageView(
                "ocr photo kofax success",
                getScreenName()
            )
            AnalyticsTracker.trackDecibelPageView("ocr photo kofax success")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clearPreview does nothing when retakePhoto has already cleared the image; errors here
        // are reported rather than thrown.
        try {
            clearPreview()
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

    }

    public override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        DXA.getInstance(this).startNewScreen(getScreenName())
    }

    public override fun getScreenName(): String {
        return "KofaxPreviewActivity"
    }

    /**
     * Shared by every retake path (back, image tap, either button). It drops the preview and the
     * image reference, then replaces this screen with the capture screen.
     */
    private fun retakePhoto() {
        AnalyticsTracker.trackButtonClick("ocr photo kofax success", "retake photo", "b")
        AnalyticsTracker.trackDecibelButtonClick("ocr photo kofax success", "retake photo")
        clearPreview()
        openCaptureScreen()
    }

    // Lets accessibility services announce the view as a button
    internal class ButtonRoleDelegate() :
        AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.setClassName(Button::class.java.name)
        }
    }

    private fun onRetakeButtonClick(view: View) {
        if (!isRetake) retakePhoto()
    }

    private fun onCancelClick(view: View) {
        this.finish()
    }

    private fun onSuccessRetakeClick(view: View) {
        retakePhoto()
    }

    private fun onPreviewRetakeClick(view: View) {
        retakePhoto()
    }

    private fun bindSubmitButton() {

        // Submits when the success layout is showing and retakes on the failure layout. The
        // isFinishing check makes a second tap after finish() do nothing.
        binding.secondaryButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    if (!isFinishing && !isRetake) {
                        // Read, increment, write of a running count: a stored 4 becomes 5, and a
                        // missing value starts from 0.
                        AppPreferences.putInt(
                            "ocr_upload_count",
                            AppPreferences.getInt("ocr_upload_count", 0) + 1
                        )
                        AnalyticsTracker.trackButtonClick(
                            "ocr photo kofax success",
                            "sdk w2 submit",
                            "b"
                        )
                        AnalyticsTracker.trackDecibelButtonClick(
                            "ocr photo kofax success",
                            "sdk w2 submit"
                        )
                        // The upload screen receives the same forwarding values this screen got,
                        // plus the name of the fragment class it should host.
                        startActivity(
                            Intent(
                                this@KofaxPreviewActivity,
                                BlockActivity::class.java
                            )
                                .putExtra(
                                "classname",
                                DocumentUploadFragment::class.java.name
                            )
                                .putExtra(
                                    "w2-saved-count",
                                    w2SavedCount
                                )
                                .putExtra(
                                    "from-dashboard",
                                    fromDashboard
                                )
                                .putExtra(
                                    "from-my-forms",
                                    fromMyForms
                                )
                                .putExtra(
                                    "file-descriptor",
                                    fileDescriptor
                                )
                        )
                        // Finishing removes this preview, so back from the upload screen does not
                        // return here.
                        finish()
                    } else if (!isFinishing) {
                        retakePhoto()
                    }
                } catch (th: Throwable) {
                    // Catches Throwable rather than Exception, so errors from starting the next
                    // screen are reported instead of escaping the click handler.
                    ErrorReporter.report(th)
                }
            }
        })
    }

    /**
     * Clears any earlier image first. A null image makes the !! throw, which is reported and
     * leaves the preview empty.
     */
    private fun showPreview(image: Image?) {
        try {
            clearPreview()
            AnalyticsHelper.info(getScreenName(), "reviewImage()")
            previewImage!!.setImageDrawable(
                BitmapDrawable(
                    this.resources, image!!
                        .imageBitmap
                )
            )
            // Saving needs both the reporter to be enabled and the preference to be on.
            if (ErrorReporter.isEnabled() && AppPreferences.getBoolean(
                    "prefSaveOcrImages",
                    false
                )
            ) {
                // JPEG compression blocks, so it runs on its own thread. The thread receives the
                // image argument, so clearPreview setting capturedImage to null later does not
                // affect the save.
                Thread { saveImageToFile(image, this) }.start()
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

    }

    /**
     * Passes only the two origin flags and uses-title set to false; w2SavedCount and
     * fileDescriptor are not carried into the new capture.
     */
    private fun openCaptureScreen() {
        try {
            val intent = Intent(this, KofaxCaptureActivity::class.java)
            intent.putExtra("from-dashboard", fromDashboard)
            intent.putExtra("from-my-forms", fromMyForms)
            intent.putExtra("uses-title", false)
            startActivity(intent)
            // finish() removes this preview, so back from the capture screen does not come back to
            // it.
            finish()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

    }

    /**
     * Acts only while an image is shown, so a second call (retake, then onDestroy) does nothing.
     * capturedImage is released only together with the drawable.
     */
    private fun clearPreview() {
        previewImage?.let { imageView ->
            if (imageView.drawable != null) {
                imageView.setImageDrawable(null)
                capturedImage = null
            }
        }
    }



    /**
     * Text is centered only on a tablet in landscape. Every other case aligns to the text start;
     * for example, a phone in landscape stays start-aligned.
     */
    private fun updateTextAlignment(config: Configuration) {
        try {
            if (AppConfig.isTablet() && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mHeading!!.textAlignment = View.TEXT_ALIGNMENT_CENTER
                mSubheading!!.textAlignment = View.TEXT_ALIGNMENT_CENTER
            } else {
                mHeading!!.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                mSubheading!!.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

    }

    companion object {
        /**
         * Writes to the app's external Pictures folder as kofax-<startTimeMillis>.jpg at JPEG
         * quality 100, overwriting an earlier save from the same instance.
         */
        private fun saveImageToFile(image: Image?, context: KofaxPreviewActivity) {
            try {
                val bitmap = image!!.imageBitmap
                val file = File(
                    context.applicationContext.getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES
                    ),
                    "kofax-" + context.startTimeMillis + ".jpg"
                )
                // A failed write deletes the partial file and rethrows, so the outer catch only
                // logs it.
                try {
                    FileOutputStream(file).use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        stream.flush()
                    }
                } catch (e: Throwable) {
                    file.delete()
                    throw e
                }
            } catch (e: Throwable) {
                AnalyticsHelper.error(e)
            }
        }
    }
}
