/*
 * Runs a document-photo capture screen on top of the ImageCaptureView and
 * DocumentCaptureExperience controls, then hands a processed TIFF to KofaxPreviewActivity.
 * onResume starts a session that builds capture criteria from stored thresholds, styles the
 * guidance messages and arms a 10-second timer that reveals a manual shutter, while onPause
 * detaches the camera listeners. A capture, whether automatic or forced by the shutter animation,
 * first gets a quick quality analysis. Only a KMC_SUCCESS status leads to full processing to a
 * file; any other status restarts capture. Portrait and landscape control sets are both wired and
 * changed together, with one shown per orientation and one flash state shared between them.
 */
package com.fentafen.athome

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import app.analytics.AnalyticsTracker
import app.analytics.ErrorReporter
import transition.ChildVisibilityHelper
import android.animation.AnimatorListenerAdapter
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.OcrLoadingDialogFragment
import com.fentafen.athome.util.SinglePaneActivity
import com.kofax.kmc.ken.engines.ImageProcessor
import com.kofax.kmc.ken.engines.data.DocumentDetectionSettings
import com.kofax.kmc.ken.engines.data.Image
import com.kofax.kmc.ken.engines.processing.ImageProcessorConfiguration
import com.kofax.kmc.kui.uicontrols.CameraInitializationEvent
import com.kofax.kmc.kui.uicontrols.CameraInitializationFailedEvent
import com.kofax.kmc.kui.uicontrols.CameraInitializationFailedListener
import com.kofax.kmc.kui.uicontrols.CameraInitializationListener
import com.kofax.kmc.kui.uicontrols.ImageCaptureView
import com.kofax.kmc.kui.uicontrols.ImageCapturedEvent
import com.kofax.kmc.kui.uicontrols.ImageCapturedListener
import com.kofax.kmc.kui.uicontrols.captureanimations.CaptureMessage
import com.kofax.kmc.kui.uicontrols.captureanimations.DocumentCaptureExperience
import com.kofax.kmc.kui.uicontrols.captureanimations.DocumentCaptureExperienceCriteriaHolder
import com.kofax.kmc.kui.uicontrols.data.Flash
import com.kofax.kmc.kut.utilities.error.ErrorInfo
import com.kofax.kmc.kut.utilities.error.KmcException
import com.zalbetia.dxa.builder.prod.DXA
import app.binding.ActivityCaptureKofaxBinding

import java.io.File

/**
 * Implements both camera-initialization listener interfaces itself: initCaptureSession registers
 * this activity and detachCameraListeners removes it, so each session adds and removes the same
 * listener object.
 */
class KofaxCaptureActivity : SinglePaneActivity(), CameraInitializationListener, CameraInitializationFailedListener {

    override fun getScreenName(): String = "KofaxCaptureActivity"
    override fun getLayoutResId(): Int = R.layout.activity_capture_kofax
    /**
     * Returns null because the screen's content is set directly through data binding in onCreate
     * rather than from a fragment.
     */
    override fun createRootFragment(): Fragment? = null

    /**
     * Assigned in onCreate, and every view reference below is read from it, so no method that
     * touches views may run before onCreate.
     */
    lateinit var binding: ActivityCaptureKofaxBinding
    private var orientation: Int = 0

    private var captureView: ImageCaptureView? = null
    private var portraitCancelButton: ImageView? = null
    private var landscapeCancelButton: ImageView? = null
    private var portraitShutterButton: View? = null
    private var landscapeShutterButton: View? = null
    private var portraitOverlay: FrameLayout? = null
    private var landscapeOverlay: FrameLayout? = null
    private var portraitFocusView: View? = null
    private var landscapeFocusView: View? = null
    /**
     * Loading dialog shown while the captured image is analysed and processed; null when none is
     * showing, which dismissPinDialog relies on.
     */
    private var pinDialog2: OcrLoadingDialogFragment? = null
    private var portraitFlashButton: ImageButton? = null
    private var landscapeFlashButton: ImageButton? = null
    /**
     * Shared by both flash buttons, so a toggle in one orientation flips the state the other sees.
     * It starts true to match the torch that updateFlashButtons turns on when the view supports
     * it.
     */
    private var flashOn = true

    /**
     * Set only from the processed output in handleImageProcessed and passed to the preview as the
     * "captured-image" extra.
     */
    private var capturedImage: Image? = null

    private var imageProcessor: ImageProcessor? = null
    private var captureExperience: DocumentCaptureExperience? = null
    /**
     * Message objects cached from the capture experience the first time configureMessages runs.
     * setMessagesHidden and showCaptureMessages dereference them with !!, so calling either before
     * configureMessages throws, and their catch blocks report it.
     */
    private var userInstructionMessage: CaptureMessage? = null
    private var zoomInMessage: CaptureMessage? = null
    private var zoomOutMessage: CaptureMessage? = null
    private var centerMessage: CaptureMessage? = null
    private var capturedMessage: CaptureMessage? = null
    private var holdSteadyMessage: CaptureMessage? = null
    private var holdParallelMessage: CaptureMessage? = null
    private var rotateMessage: CaptureMessage? = null
    /**
     * Texts assigned in initCaptureSession and applied to the matching messages in
     * configureMessages; instructionText is set to an empty string.
     */
    private var instructionText: String? = null
    private var moveCloserText: String? = null
    private var moveBackText: String? = null
    private var holdSteadyText: String? = null
    private var doneText: String? = null
    private var centerDocumentText: String? = null
    private var holdParallelText: String? = null
    /**
     * Read once when the activity is constructed, so a changed preference takes effect only on the
     * next launch of this screen. Pitch and roll default to 15, offset to 85 (0.85 once
     * buildDetectionSettings divides it by 100) and stability to 95.
     */
    private val pitchThreshold: Int = AppPreferences.getInt("prefPitchThreshold", 15)
    private val rollThreshold: Int = AppPreferences.getInt("prefRollThreshold", 15)
    private val offsetThreshold: Int = AppPreferences.getInt("prefOffsetThreshold", 85)
    private val stabilityThreshold: Int = AppPreferences.getInt("prefStabilityThreshold", 95)
    /**
     * captureTimeMillis names the debug output file, while processStartTime and analysisStartTime
     * are subtracted from the current time to log how long processing and quick analysis took.
     */
    private var captureTimeMillis: Long = 0
    private var processStartTime: Long = 0
    private var processorType: ProcessorType = ProcessorType.GPU
    private var outputFile: File? = null
    private var analysisStartTime: Long = 0
    /**
     * Set from the quick-analysis feedback in onAnalysisComplete and forwarded to the preview as
     * "isRetake"; it stays false when analysis never succeeds.
     */
    private var isRetake: Boolean = false

    /**
     * Copied from the launching intent in onCreate and forwarded unchanged to the preview
     * activity.
     */
    private var savedCount: Int = 0
    private var fromDashboard: Boolean = false
    private var fromMyForms: Boolean = false

    // Hides all guidance messages except the rotate hint
    private fun setMessagesHidden() {
        // A still-null message makes its !! throw. The catch reports it, and the messages after it
        // in this list keep their previous visibility because their calls are skipped.
        try {
            userInstructionMessage!!.setVisibility(false)
            zoomInMessage!!.setVisibility(false)
            holdSteadyMessage!!.setVisibility(false)
            centerMessage!!.setVisibility(false)
            capturedMessage!!.setVisibility(false)
            zoomOutMessage!!.setVisibility(false)
            holdParallelMessage!!.setVisibility(false)
            rotateMessage!!.setVisibility(true)
        } catch (ex: Exception) {
            ErrorReporter.report(ex)
        }
    }

    /**
     * Has a single value, so the ordinal read in buildDetectionSettings is always 0.
     */
    private enum class ProcessorType {
        GPU
    }

    /**
     * Builds the detection settings for buildCriteriaHolder. Both edge thresholds come from
     * offsetThreshold as a fraction, so the default 85 gives 0.85. The edge-detection mode is the
     * DocumentEdgeDetection entry at processorType's ordinal; with GPU, ordinal 0, that is the
     * first entry of that enum.
     */
    private fun buildDetectionSettings(): DocumentDetectionSettings {
        val settings = DocumentDetectionSettings()
        settings.setTargetFramePaddingPercent(9.0)
        settings.setMaxFillFraction(1.1)
        settings.setMaxSkewAngle(10.0)
        settings.setToleranceFraction(0.15)
        settings.setTargetFrameAspectRatio(0.0)
        settings.setMinFillFraction(0.0)
        settings.setShortEdgeThreshold(offsetThreshold / 100.0)
        settings.setLongEdgeThreshold(offsetThreshold / 100.0)
        settings.setEdgeDetection(DocumentDetectionSettings.DocumentEdgeDetection.values()[processorType.ordinal])
        return settings
    }

    /**
     * Destroys the capture experience and clears the field so createExperience builds a new one
     * next time. Only three cached messages are cleared here, and configureMessages fetches a
     * message again only when its field is null.
     */
    private fun releaseExperience() {
        try {
            userInstructionMessage = null
            zoomInMessage = null
            holdSteadyMessage = null
            captureExperience?.destroy()
            captureExperience = null
        } catch (ex: Exception) {
            ErrorReporter.report(ex)
        }
    }

    /**
     * Shows one of the two control layouts and hides the other. Both stay inflated and wired,
     * which is why click handlers and visibility changes elsewhere touch the portrait and
     * landscape views together.
     */
    private fun applyOrientationLayout(newOrientation: Int) {
        if (AppConfig.isLandscape(newOrientation)) {
            binding.kofaxControlLayout.root.visibility = View.GONE
            binding.kofaxControlLayoutLand.root.visibility = View.VISIBLE
        } else {
            binding.kofaxControlLayout.root.visibility = View.VISIBLE
            binding.kofaxControlLayoutLand.root.visibility = View.GONE
        }
    }

    /**
     * Cancels the pending timeoutTask first so restoreUi cannot run after the overlays are hidden.
     * It then stops and hides both overlays and clears focus from their hint views. Called from
     * detachCameraListeners and restoreUi.
     */
    private fun hideShutterOverlays() {
        MobileApplication.removeCallbacks(timeoutTask)
        val overlay = portraitOverlay!!
        overlay.clearAnimation()
        landscapeOverlay!!.clearAnimation()
        portraitOverlay!!.visibility = View.GONE
        landscapeOverlay!!.visibility = View.GONE
        portraitFocusView!!.clearFocus()
        landscapeFocusView!!.clearFocus()
    }

    /**
     * Combines the detection settings with the stability, pitch and roll limits read from
     * preferences, enabling each check along with its threshold. createExperience rebuilds this on
     * every session start.
     */
    private fun buildCriteriaHolder(): DocumentCaptureExperienceCriteriaHolder {
        val holder = DocumentCaptureExperienceCriteriaHolder()
        holder.setDetectionSettings(buildDetectionSettings())
        holder.setStabilityThresholdEnabled(true)
        holder.setStabilityThreshold(stabilityThreshold)
        holder.setPitchThresholdEnabled(true)
        holder.setPitchThreshold(pitchThreshold)
        holder.setRollThresholdEnabled(true)
        holder.setRollThreshold(rollThreshold)
        holder.setFocusEnabled(true)
        return holder
    }

    /**
     * Wires views and listeners once; capture itself starts in onResume. The image-captured
     * listener and the processor's analysis listener are added here, and the captured listener is
     * removed again in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_capture_kofax)
        orientation = resources.configuration.orientation
        // Window flag 128 is added here and cleared again in onDestroy.
        window.addFlags(128)
        // When the launching intent lacks these extras, the saved count defaults to 0 and both
        // source flags to false.
        savedCount = intent.getIntExtra("w2-saved-count", 0)
        fromDashboard = intent.getBooleanExtra("from-dashboard", false)
        fromMyForms = intent.getBooleanExtra("from-my-forms", false)
        captureView = binding.imageCaptureView
        // Uses the orientation read above so the right control set shows before any configuration
        // change arrives.
        applyOrientationLayout(orientation)
        portraitCancelButton = binding.kofaxControlLayout.cancelIcon
        landscapeCancelButton = binding.kofaxControlLayoutLand.cancelImage
        portraitCancelButton!!.setOnClickListener { view -> onPortraitCancel(this, view) }
        landscapeCancelButton!!.setOnClickListener { view -> onLandscapeCancel(this, view) }
        portraitCancelButton!!.contentDescription = resources.getString(R.string.cancel)
        landscapeCancelButton!!.contentDescription = resources.getString(R.string.cancel)
        portraitFlashButton = binding.kofaxControlLayout.torchButton
        landscapeFlashButton = binding.kofaxControlLayoutLand.torchButton
        portraitFlashButton!!.setOnClickListener { view -> onPortraitFlashClicked(this, view) }
        landscapeFlashButton!!.setOnClickListener { view -> onLandscapeFlashClicked(this, view) }
        portraitShutterButton = binding.kofaxControlLayout.takePhotoIcon
        landscapeShutterButton = binding.kofaxControlLayoutLand.takePhotoImage
        portraitShutterButton!!.contentDescription = resources.getString(R.string.take_photo)
        landscapeShutterButton!!.contentDescription = resources.getString(R.string.take_photo)
        portraitShutterButton!!.setOnClickListener { view -> onPortraitShutterClicked(this, view) }
        landscapeShutterButton!!.setOnClickListener { view -> onLandscapeShutterClicked(this, view) }
        portraitOverlay = binding.kofaxControlLayout.captureHintFrame
        landscapeOverlay = binding.kofaxControlLayoutLand.captureHint
        portraitFocusView = binding.kofaxControlLayout.captureHintText
        landscapeFocusView = binding.kofaxControlLayoutLand.captureHintText
        // Every capture from this view reaches handleImageCaptured through this listener.
        captureView!!.addOnImageCapturedListener(imageCapturedListener)
        // One processor serves the whole screen. Quick analysis reports to onAnalysisComplete, and
        // full processing reports through imageOutListener, which is attached only when processing
        // starts.
        imageProcessor = ImageProcessor()
        imageProcessor!!.addAnalysisCompleteEventListener { event -> onAnalysisComplete(this, event) }
    }

    /**
     * Each resume starts a new capture session, including on return from another screen.
     */
    override fun onResume() {
        super.onResume()
        DXA.getInstance(this).startNewScreen(getScreenName())
        resumeCaptureAsync()
    }

    /**
     * Detaches the camera listeners and cancels both timers so no delayed task changes the views
     * while paused; the experience itself is not destroyed here.
     */
    override fun onPause() {
        super.onPause()
        stopCaptureAsync()
    }

    /**
     * Cleanup runs after super.onDestroy. Any failure, including a null captureView, is reported
     * and skips the remaining steps inside the try.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            removeImageOutListener()
            val imageCaptureView = captureView!!
            imageCaptureView.removeOnImageCapturedListener(imageCapturedListener)
            cancelTimeout()
            window.clearFlags(128)
            releaseExperience()
        } catch (ex: Exception) {
            ErrorReporter.report(ex)
        }
    }

    /**
     * With force false it does nothing while the preview layout is visible, so a camera
     * re-initialising behind the preview leaves the flash alone. Otherwise both flash buttons show
     * and the torch turns on when the view supports TORCH; if not, both buttons hide.
     */
    private fun updateFlashButtons(force: Boolean) {
        if (!(force || binding.imagePreviewLayout.visibility != View.VISIBLE)) {
            return
        }
        val imageCaptureView = captureView
        if (imageCaptureView != null && imageCaptureView.isFlashSupported(Flash.TORCH)) {
            portraitFlashButton!!.visibility = 0
            landscapeFlashButton!!.visibility = 0
            captureView!!.setFlash(Flash.TORCH)
        } else {
            portraitFlashButton!!.visibility = View.INVISIBLE
            landscapeFlashButton!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Order matters here. The shutter buttons are hidden and made clickable again, since a
     * previous shutter press disabled one. The guidance texts are set before
     * startCaptureExperience reads them in configureMessages. scheduleTimeout runs last so the
     * 10-second timer starts with the session.
     */
    private fun initCaptureSession() {
        portraitShutterButton!!.visibility = View.INVISIBLE
        landscapeShutterButton!!.visibility = View.INVISIBLE
        portraitShutterButton!!.isClickable = true
        landscapeShutterButton!!.isClickable = true
        processorType = ProcessorType.GPU
        instructionText = ""
        moveCloserText = "Move Closer"
        moveBackText = "Move Back"
        centerDocumentText = "Center document"
        doneText = "Done!"
        holdSteadyText = "Hold Steady"
        holdParallelText = "Hold Parallel"
        captureView!!.addCameraInitializationListener(this)
        captureView!!.addCameraInitializationFailedListener(this)
        // An experience left over from an earlier session is put into continual capture before
        // startCaptureExperience reconfigures it.
        val localExperience = captureExperience
        if (localExperience != null) {
            localExperience.takePictureContinually()
        }
        startCaptureExperience()
        scheduleTimeout()
    }

    /**
     * Start and stop requests both go through runOnUiThread, so session setup and teardown touch
     * views on the main thread.
     */
    private fun resumeCaptureAsync() {
        runOnUiThread { resumeCaptureInternal(this) }
    }

    private fun stopCaptureInternal(activity: KofaxCaptureActivity) {
        activity.detachCameraListeners()
    }

    private fun stopCaptureAsync() {
        runOnUiThread { stopCaptureInternal(this) }
    }

    private fun resumeCaptureInternal(activity: KofaxCaptureActivity) {
        activity.initCaptureSession()
    }

    /**
     * Dismisses only when a dialog exists and the activity is not finishing, but clears the field
     * in both cases, so a second call does nothing.
     */
    override fun dismissPinDialog() {
        try {
            if (pinDialog2 != null && !isFinishing) {
                pinDialog2!!.dismiss()
            }
            pinDialog2 = null
        } catch (ex: Exception) {
            ErrorReporter.report(ex)
        }
    }

    /**
     * While the processed preview is on screen, Back returns to the camera instead of leaving;
     * returning true marks the event handled.
     */
    override fun onBackIntercepted(): Boolean {
        if (binding.imagePreviewLayout.visibility == View.VISIBLE) {
            retakePhoto()
            return true
        }
        return false
    }

    /**
     * Shared teardown for pause and for a finished capture. It cancels the show-controls timer,
     * stops the overlays (which also cancels the restore timer) and unregisters this activity's
     * camera listeners.
     */
    private fun detachCameraListeners() {
        cancelTimeout()
        hideShutterOverlays()
        if (captureView != null) {
            captureView!!.removeCameraInitializationListener(this)
            captureView!!.removeCameraInitializationFailedListener(this)
        }
    }

    /**
     * When AppConfig.isEmpty reports the cause message empty, the cameraunavailable string is
     * shown instead. The screen then closes because no capture is possible.
     */
    override fun onCameraInitializationFailed(event: CameraInitializationFailedEvent) {
        val msg = event.cause.message
        Toast.makeText(this, if (AppConfig.isEmpty(msg)) resources.getString(R.string.cameraunavailable) else msg, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Reacts only to the CAMERA_VIEW_CREATED status. Passing false leaves the flash unchanged
     * while the preview is shown.
     */
    override fun onCameraInitialized(event: CameraInitializationEvent) {
        if (event.cameraInitStatus != CameraInitializationEvent.CameraInitStatus.CAMERA_VIEW_CREATED) return
        updateFlashButtons(false)
        captureView!!.setUseVideoFrame(false)
    }

    /**
     * Pairs with the addImageOutEventListener call in processCapturedImage; called only from
     * onDestroy.
     */
    private fun removeImageOutListener() {
        imageProcessor!!.removeImageOutEventListener(imageOutListener)
    }

    /**
     * Each message is fetched from the current experience only when its field is null. It is then
     * given its text, orientation UNKNOWN, the green background and white text, and set back on
     * the experience. The instruction message gets only text and size 24, and the rotate message
     * is fetched but not styled. Finally every message is made visible. Requires captureExperience
     * to be non-null, which startCaptureExperience checks.
     */
    private fun configureMessages() {
        if (userInstructionMessage == null) {
            userInstructionMessage = captureExperience!!.userInstructionMessage
        }
        val localUserInstructionMessage = userInstructionMessage!!
        localUserInstructionMessage.setMessage(instructionText)
        localUserInstructionMessage.setTextSize(24)
        captureExperience!!.setUserInstructionMessage(localUserInstructionMessage)
        if (zoomInMessage == null) {
            zoomInMessage = captureExperience!!.zoomInMessage
        }
        val localZoomInMessage = zoomInMessage!!
        localZoomInMessage.setMessage(moveCloserText)
        localZoomInMessage.setOrientation(CaptureMessage.KUIMessageOrientation.UNKNOWN)
        localZoomInMessage.setBackgroundColor(resources.getColor(R.color.hrb_light_green, null))
        localZoomInMessage.setTextColor(Color.WHITE)
        captureExperience!!.setZoomInMessage(localZoomInMessage)
        if (holdSteadyMessage == null) {
            holdSteadyMessage = captureExperience!!.holdSteadyMessage
        }
        val localHoldSteadyMessage = holdSteadyMessage!!
        localHoldSteadyMessage.setMessage(holdSteadyText)
        localHoldSteadyMessage.setOrientation(CaptureMessage.KUIMessageOrientation.UNKNOWN)
        localHoldSteadyMessage.setBackgroundColor(resources.getColor(R.color.hrb_light_green, null))
        localHoldSteadyMessage.setTextColor(Color.WHITE)
        captureExperience!!.setHoldSteadyMessage(localHoldSteadyMessage)
        if (centerMessage == null) {
            centerMessage = captureExperience!!.centerMessage
        }
        val localCenterMessage = centerMessage!!
        localCenterMessage.setMessage(centerDocumentText)
        localCenterMessage.setOrientation(CaptureMessage.KUIMessageOrientation.UNKNOWN)
        localCenterMessage.setBackgroundColor(resources.getColor(R.color.hrb_light_green, null))
        localCenterMessage.setTextColor(Color.WHITE)
        captureExperience!!.setCenterMessage(localCenterMessage)
        if (capturedMessage == null) {
            capturedMessage = captureExperience!!.capturedMessage
        }
        val localCapturedMessage = capturedMessage!!
        localCapturedMessage.setMessage(doneText)
        localCapturedMessage.setOrientation(CaptureMessage.KUIMessageOrientation.UNKNOWN)
        localCapturedMessage.setBackgroundColor(resources.getColor(R.color.hrb_light_green, null))
        localCapturedMessage.setTextColor(Color.WHITE)
        captureExperience!!.setCapturedMessage(localCapturedMessage)
        if (zoomOutMessage == null) {
            zoomOutMessage = captureExperience!!.zoomOutMessage
        }
        val localZoomOutMessage = zoomOutMessage!!
        localZoomOutMessage.setMessage(moveBackText)
        localZoomOutMessage.setOrientation(CaptureMessage.KUIMessageOrientation.UNKNOWN)
        localZoomOutMessage.setBackgroundColor(resources.getColor(R.color.hrb_light_green, null))
        localZoomOutMessage.setTextColor(Color.WHITE)
        captureExperience!!.setZoomOutMessage(localZoomOutMessage)
        if (holdParallelMessage == null) {
            holdParallelMessage = captureExperience!!.holdParallelMessage
        }
        val localHoldParallelMessage = holdParallelMessage!!
        localHoldParallelMessage.setMessage(holdParallelText)
        localHoldParallelMessage.setOrientation(CaptureMessage.KUIMessageOrientation.UNKNOWN)
        localHoldParallelMessage.setBackgroundColor(resources.getColor(R.color.hrb_light_green, null))
        localHoldParallelMessage.setTextColor(Color.WHITE)
        captureExperience!!.setHoldParallelMessage(localHoldParallelMessage)
        if (rotateMessage == null) {
            rotateMessage = captureExperience!!.rotateMessage
        }
        showCaptureMessages()
    }

    /**
     * Reuses an existing experience and only refreshes its settings. A new one is bound to
     * captureView only after releaseExperience has cleared the field. The criteria are rebuilt on
     * every call from the stored thresholds.
     */
    private fun createExperience() {
        val localCaptureCriteria = buildCriteriaHolder()
        if (captureExperience == null) {
            captureExperience = DocumentCaptureExperience(captureView)
        }
        captureExperience!!.enableAnimationTutor(false)
        captureExperience!!.setGuidanceFrameColor(Color.WHITE)
        captureExperience!!.setCaptureCriteria(localCaptureCriteria)
    }

    /**
     * Builds or refreshes the experience, styles the messages and starts automatic capture with
     * takePicture. Any exception during setup shows a short toast with its message and is logged.
     * initCaptureSession still schedules the manual-shutter timer afterwards.
     */
    private fun startCaptureExperience() {
        AnalyticsHelper.debug("preview Height -- " + captureView!!.imagePreviewHeight, "preview Width -- " + captureView!!.imagePreviewWidth)
        createExperience()
        try {
            if (captureExperience != null) {
                configureMessages()
                captureExperience!!.takePicture()
            }
        } catch (ex: RuntimeException) {
            Toast.makeText(applicationContext, "Capture exception: " + ex.message, Toast.LENGTH_SHORT).show()
            AnalyticsHelper.debug(getScreenName(), "RuntimeException ::  " + ex.message)
        } catch (ex: Exception) {
            Toast.makeText(applicationContext, "Capture exception: " + ex.message, Toast.LENGTH_SHORT).show()
            AnalyticsHelper.debug(getScreenName(), "Exception occurred " + ex.message)
        }
    }

    /**
     * Uses the same order as setMessagesHidden, so a null message stops the run at that point and
     * the rest keep their state.
     */
    private fun showCaptureMessages() {
        try {
            userInstructionMessage!!.setVisibility(true)
            zoomInMessage!!.setVisibility(true)
            holdSteadyMessage!!.setVisibility(true)
            centerMessage!!.setVisibility(true)
            capturedMessage!!.setVisibility(true)
            zoomOutMessage!!.setVisibility(true)
            holdParallelMessage!!.setVisibility(true)
            rotateMessage!!.setVisibility(true)
        } catch (ex: Exception) {
            ErrorReporter.report(ex)
        }
    }

    /**
     * Only swaps which control set is shown; no capture state is rebuilt.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientationLayout(newConfig.orientation)
    }

    /**
     * Returns from the preview to live capture and starts a fresh session. Flash uses force true
     * because the preview layout is still visible at that moment and a false call would return
     * early. The preview layout is hidden last.
     */
    private fun retakePhoto() {
        AnalyticsTracker.trackButtonClick("ocr photo kofax success", "retake photo", "b")
        AnalyticsTracker.trackDecibelButtonClick("ocr photo kofax success", "retake photo")
        resumeCaptureAsync()
        updateFlashButtons(true)
        ChildVisibilityHelper.hideBackward(binding.imagePreviewLayout, null, 0)
    }

    /**
     * Run by showControlsTask. It shows both hint overlays with their animations, announces and
     * focuses the hint text for accessibility, and schedules timeoutTask to restore the guidance
     * after another 10000 ms.
     */
    private fun startAnimations() {
        orientation = resources.configuration.orientation
        val portraitAnimation = AnimationUtils.loadAnimation(this, R.anim.move)
        val landscapeAnimation = AnimationUtils.loadAnimation(this, R.anim.move_land)
        portraitOverlay!!.visibility = View.VISIBLE
        landscapeOverlay!!.visibility = View.VISIBLE
        portraitOverlay!!.startAnimation(portraitAnimation)
        landscapeOverlay!!.startAnimation(landscapeAnimation)
        portraitFocusView!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        landscapeFocusView!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        portraitFocusView!!.requestFocus()
        landscapeFocusView!!.requestFocus()
        MobileApplication.postDelayed(timeoutTask, 10000)
    }

    /**
     * Stored in pinDialog2 so dismissPinDialog can close it after processing, a processing error
     * or a failed analysis.
     */
    private fun showPinFragment() {
        try {
            val fm = supportFragmentManager
            pinDialog2 = OcrLoadingDialogFragment()
            pinDialog2!!.show(fm, "fragment_pin")
        } catch (ex: Exception) {
            ErrorReporter.report(ex)
        }
    }

    /**
     * Starts the manual-shutter timer. If no capture has torn down the session within 10000 ms,
     * showControlsTask reveals the shutter buttons; cancelTimeout removes it.
     */
    private fun scheduleTimeout() {
        MobileApplication.postDelayed(showControlsTask, 10000)
    }

    private fun cancelTimeout() {
        MobileApplication.removeCallbacks(showControlsTask)
    }

    /**
     * Runs full processing after a successful quick analysis. The result is written as TIFF to
     * outputFile and reported to handleImageProcessed through imageOutListener. On KmcException
     * the dialog is dismissed and capture restarts through retakePhoto.
     */
    private fun processCapturedImage(image: Image) {
        try {
            processStartTime = System.currentTimeMillis()
            imageProcessor!!.addImageOutEventListener(imageOutListener)
            imageProcessor!!.setProcessedImageMimeType(Image.ImageMimeType.MIMETYPE_TIFF)
            // The default is the reused kofax.tif in the external cache. Only a debug build with
            // prefSaveOcrImages set keeps each image in the Pictures directory, named
            // kofax-<captureTimeMillis>.tif.
            outputFile = if (!ErrorReporter.isDebugBuild() || !AppPreferences.getBoolean("prefSaveOcrImages", false)) {
                File(externalCacheDir, "kofax.tif")
            } else {
                File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "kofax-$captureTimeMillis.tif")
            }
            // An existing file is deleted first. The message is logged whenever nothing was
            // deleted, including when no file existed.
            val deleted = if (outputFile!!.exists()) {
                outputFile!!.delete()
            } else {
                false
            }
            if (!deleted) {
                AnalyticsHelper.info("ProcessImage", "Unable to delete")
            }
            imageProcessor!!.setProcessedImageRepresentation(Image.ImageRep.IMAGE_REP_BOTH)
            imageProcessor!!.setProcessedImageFilePath(outputFile!!.absolutePath)
            // Processing options are passed to the processor as one settings string; editing it
            // changes the image handed to the preview.
            val config = ImageProcessorConfiguration("_DoBackgroundSmoothing__DoSharpen_1_DeviceType_2_DoSkewCorrectionPage__DoCropCorrection__DoBinarization__DoScaleBWImageToDPI_300_Do90DegreeRotation_4_LoadInlineSetting_[CSkewDetect.correct_illumination.Bool=0]_UseLegacyProcessor")
            imageProcessor!!.processImage(image, config)
        } catch (ex: KmcException) {
            AnalyticsHelper.error(getScreenName(), "Exception", ex)
            Toast.makeText(this, "Unable to process the captured image", Toast.LENGTH_SHORT).show()
            dismissPinDialog()
            retakePhoto()
        }
    }

    /**
     * Animates both shutter icons through six aperture frames, 1 up to 6 and then 6 back to 1. The
     * set's 300 ms duration applies to each child animator, so the whole run takes about 600 ms.
     * Only when it ends does forceTakePicture capture an image, which then arrives at
     * handleImageCaptured.
     */
    private fun startShutterAnimation() {
        val shutter = binding.kofaxControlLayout.takePhotoIcon
        val shutterLand = binding.kofaxControlLayoutLand.takePhotoImage
        val animationUpwards = ValueAnimator.ofInt(1, 6)
        animationUpwards.addUpdateListener { animation ->
            var resourceId = 0
            when (animation.getAnimatedValue() as Int) {
                1 -> resourceId = R.drawable.ic_aperture_01
                2 -> resourceId = R.drawable.ic_aperture_02
                3 -> resourceId = R.drawable.ic_aperture_03
                4 -> resourceId = R.drawable.ic_aperture_04
                5 -> resourceId = R.drawable.ic_aperture_05
                6 -> resourceId = R.drawable.ic_aperture_06
                else -> AnalyticsHelper.info("AnimateShutter", "Invalid ID")
            }
            if (resourceId != 0) {
                shutter.setImageResource(resourceId)
                shutterLand.setImageResource(resourceId)
            }
        }
        val animationDownwards = ValueAnimator.ofInt(6, 1)
        animationDownwards.addUpdateListener { animation ->
            var resourceId = 0
            when (animation.getAnimatedValue() as Int) {
                1 -> resourceId = R.drawable.ic_aperture_01
                2 -> resourceId = R.drawable.ic_aperture_02
                3 -> resourceId = R.drawable.ic_aperture_03
                4 -> resourceId = R.drawable.ic_aperture_04
                5 -> resourceId = R.drawable.ic_aperture_05
                6 -> resourceId = R.drawable.ic_aperture_06
                else -> AnalyticsHelper.info("AnimationUpdate", "Invalid ID")
            }
            if (resourceId != 0) {
                shutter.setImageResource(resourceId)
                shutterLand.setImageResource(resourceId)
            }
        }
        val animationSet = AnimatorSet()
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                captureView!!.forceTakePicture()
            }
        })
        animationSet.duration = 300
        // Runs the upwards animator first and the downwards one after it.
        animationSet.play(animationDownwards).after(animationUpwards)
        animationSet.start()
    }

    /**
     * The delegating lambdas are kept in fields so the same instances can be passed to
     * removeOnImageCapturedListener and removeImageOutEventListener later.
     */
    private val imageCapturedListener: ImageCapturedListener = ImageCapturedListener { event -> handleImageCaptured(this, event) }

    private val imageOutListener: ImageProcessor.ImageOutListener = ImageProcessor.ImageOutListener { event -> handleImageProcessed(this, event) }

    /**
     * Both tasks are passed by reference to MobileApplication.postDelayed and removeCallbacks:
     * cancelTimeout removes showControlsTask and hideShutterOverlays removes timeoutTask.
     */
    private val showControlsTask = Runnable { showControls(this) }

    private val timeoutTask = Runnable { restoreUi(this) }

    /**
     * Runs 10000 ms after startAnimations. It brings all guidance messages back and hides the
     * overlays, while the shutter buttons stay visible.
     */
    private fun restoreUi(activity: KofaxCaptureActivity) {
        activity.showCaptureMessages()
        activity.hideShutterOverlays()
    }

    /**
     * Switches from automatic guidance to manual capture. It shows both shutter buttons and
     * exposes them to accessibility, hides every message but the rotate hint, then starts the
     * overlay hint animation.
     */
    private fun showControls(activity: KofaxCaptureActivity) {
        activity.portraitShutterButton!!.visibility = View.VISIBLE
        activity.landscapeShutterButton!!.visibility = View.VISIBLE
        activity.portraitShutterButton!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        activity.landscapeShutterButton!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        activity.setMessagesHidden()
        activity.startAnimations()
    }

    private fun onPortraitCancel(activity: KofaxCaptureActivity, view: View) {
        activity.finish()
    }

    private fun onLandscapeCancel(activity: KofaxCaptureActivity, view: View) {
        activity.finish()
    }

    /**
     * Toggles the shared flashOn flag and the torch; only the portrait button's icon and
     * description are updated.
     */
    private fun onPortraitFlashClicked(activity: KofaxCaptureActivity, view: View) {
        if (!activity.flashOn) {
            activity.flashOn = true
            activity.captureView!!.setFlash(Flash.TORCH)
            activity.portraitFlashButton!!.contentDescription = activity.resources.getString(R.string.flash_kofax)
            activity.portraitFlashButton!!.setImageResource(R.drawable.ic_flash_on_white_36dp)
        } else {
            activity.flashOn = false
            activity.captureView!!.setFlash(Flash.OFF)
            activity.portraitFlashButton!!.contentDescription = activity.resources.getString(R.string.flash_kofax_off)
            activity.portraitFlashButton!!.setImageResource(R.drawable.ic_flash_off_white_36dp)
        }
    }

    /**
     * Same toggle as the portrait handler, but it updates only the landscape button's icon and
     * description.
     */
    private fun onLandscapeFlashClicked(activity: KofaxCaptureActivity, view: View) {
        if (!activity.flashOn) {
            activity.flashOn = true
            activity.captureView!!.setFlash(Flash.TORCH)
            activity.landscapeFlashButton!!.contentDescription = activity.resources.getString(R.string.flash_kofax)
            activity.landscapeFlashButton!!.setImageResource(R.drawable.ic_flash_on_white_36dp)
        } else {
            activity.flashOn = false
            activity.captureView!!.setFlash(Flash.OFF)
            activity.landscapeFlashButton!!.contentDescription = activity.resources.getString(R.string.flash_kofax_off)
            activity.landscapeFlashButton!!.setImageResource(R.drawable.ic_flash_off_white_36dp)
        }
    }

    /**
     * Disables only the pressed button until initCaptureSession makes both clickable again; the
     * capture itself starts when the animation ends.
     */
    private fun onPortraitShutterClicked(activity: KofaxCaptureActivity, view: View) {
        activity.startShutterAnimation()
        activity.portraitShutterButton!!.isClickable = false
    }

    private fun onLandscapeShutterClicked(activity: KofaxCaptureActivity, view: View) {
        activity.startShutterAnimation()
        activity.landscapeShutterButton!!.isClickable = false
    }

    /**
     * Schedules the flash to turn off 500 ms later, starts quick analysis and shows the loading
     * dialog. It slides in the preview layout if it is not already shown, then tears down the
     * session on the UI thread so no further automatic capture or timer fires. An exception from
     * analysis is only logged, and the preview and teardown still happen.
     */
    private fun handleImageCaptured(activity: KofaxCaptureActivity, event: ImageCapturedEvent) {
        AnalyticsHelper.info(activity.getScreenName(), "mImageCapturedListener.onImageCaptured()")
        MobileApplication.postDelayed({ turnOffFlash(activity) }, 500)
        activity.captureTimeMillis = System.currentTimeMillis()
        try {
            activity.analysisStartTime = System.currentTimeMillis()
            // Processing does not start here. It starts in onAnalysisComplete, and only when the
            // quick analysis reports KMC_SUCCESS. On any other status the camera starts again.
            activity.imageProcessor!!.doQuickAnalysis(event.image, false)
            activity.showPinFragment()
        } catch (e: Exception) {
            AnalyticsHelper.logException(e)
        }
        if (activity.binding.imagePreviewLayout.visibility != View.VISIBLE) {
            ChildVisibilityHelper.showForward(activity.binding.imagePreviewLayout, null, 0)
        }
        activity.runOnUiThread { releaseCapture(activity) }
    }

    private fun turnOffFlash(activity: KofaxCaptureActivity) {
        activity.captureView!!.setFlash(Flash.OFF)
    }

    /**
     * Stops the timers and listeners, then destroys the experience so the next session builds a
     * new one.
     */
    private fun releaseCapture(activity: KofaxCaptureActivity) {
        activity.detachCameraListeners()
        activity.releaseExperience()
    }

    /**
     * Final step of a capture. It resets the shutter buttons' accessibility importance and logs
     * timing in debug builds. It then starts the preview with the original extras plus the
     * processed image, isRetake and the output path. The dialog is dismissed and this screen
     * finishes even if starting the preview throws.
     */
    private fun handleImageProcessed(activity: KofaxCaptureActivity, event: ImageProcessor.ImageOutEvent) {
        activity.binding.kofaxControlLayout.takePhotoIcon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        activity.binding.kofaxControlLayoutLand.takePhotoImage.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        if (ErrorReporter.isDebugBuild()) {
            val processingTime = System.currentTimeMillis() - activity.processStartTime
            AnalyticsHelper.debug(activity.getScreenName(), "processImage() tool $processingTime" + "ms")
            AnalyticsHelper.debug(activity.getScreenName(), "image dpi=" + event.image.imageDPI)
        }
        activity.releaseExperience()
        activity.capturedImage = event.image
        try {
            val previewIntent = Intent(activity, KofaxPreviewActivity::class.java)
                    .putExtra("isRetake", activity.isRetake)
                    .putExtra("w2-saved-count", activity.savedCount)
                    .putExtra("from-dashboard", activity.fromDashboard)
                    .putExtra("from-my-forms", activity.fromMyForms)
                    .putExtra("captured-image", activity.capturedImage)
                    .putExtra("file-descriptor", activity.outputFile!!.absolutePath)

            activity.startActivity(previewIntent)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        activity.dismissPinDialog()
        activity.finish()
    }

    /**
     * Logs how long the quick analysis took, measured from the analysisStartTime set in
     * handleImageCaptured.
     */
    private fun onAnalysisComplete(activity: KofaxCaptureActivity, event: ImageProcessor.AnalysisCompleteEvent) {
        val analysisTime = System.currentTimeMillis() - activity.analysisStartTime
        AnalyticsHelper.debug(activity.getScreenName(), "Quick Analysis took $analysisTime" + "ms")
        AnalyticsHelper.debug(activity.getScreenName(), "Analysis status = " + event.status)
        // Any status other than KMC_SUCCESS leaves isRetake unchanged, does not process the image
        // and starts the capture again.
        if (event.status == ErrorInfo.KMC_SUCCESS) {
            val feedback = event.image.imageQuickAnalysisFeedBack
            AnalyticsHelper.debug(activity.getScreenName(), "Analysis isBlurry         = " + feedback.isBlurry)
            AnalyticsHelper.debug(activity.getScreenName(), "Analysis isGlareDetected  = " + feedback.isGlareDetected)
            AnalyticsHelper.debug(activity.getScreenName(), "Analysis isOversaturated  = " + feedback.isOversaturated)
            AnalyticsHelper.debug(activity.getScreenName(), "Analysis isUndersaturated = " + feedback.isUndersaturated)
            // Any one quality problem marks the capture as a retake; for example, blurry false and
            // glare true gives true. The image is processed either way, and the flag only travels
            // to the preview.
            activity.isRetake = feedback.isBlurry ||
                    feedback.isGlareDetected ||
                    feedback.isOversaturated ||
                    feedback.isUndersaturated
            val image = event.image
            activity.processCapturedImage(image)
        } else {
            activity.dismissPinDialog()
            activity.retakePhoto()
        }
    }

    companion object

}
