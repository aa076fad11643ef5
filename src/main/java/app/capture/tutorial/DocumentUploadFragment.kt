/*
 * Shows an animated waiting screen while a captured document file is sent for OCR, then opens the
 * next page on success or a retake dialog on failure. onResume starts a chain of four countdown
 * steps and, on a background thread, reads the file, Base64-encodes it and subscribes to the OCR
 * request. The request's completion, or any failure, posts timeoutRunnable to the main thread,
 * which moves the step index past the end so that advanceStep picks the result screen at once. If
 * no answer arrives, the countdowns simply run out and set readyToProceed. isWaiting, stepIndex
 * and ocrResults are shared by the timer, the request callbacks and the runnable.
 */
package app.capture.tutorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.fentafen.AtHome.R
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.KofaxCaptureActivity
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.api.model.request.PerformOCRData
import com.fentafen.athome.data.OCRTCXResults
import com.fentafen.athome.fragments.AbsBaseFragment
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences

import app.analytics.AnalyticsTracker
import app.analytics.ErrorReporter
import app.binding.FragmentOcrUploadBinding
import app.capture.upload.UploadEntryFragment
import app.dialog.RetakeDialogFragment
import app.remote.TaxApiClient

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream

class DocumentUploadFragment : AbsBaseFragment() {

    lateinit var binding: FragmentOcrUploadBinding

    private var fromDashboard = false
    private var fromMyForms = false
    /**
     * Set from the "file-descriptor" argument, which is used as a path, and stays null when that
     * argument is absent.
     */
    private var inputFile: File? = null
    /**
     * True from the first onResume until timeoutRunnable runs. It keeps onResume from starting a
     * second upload, and it tells advanceStep whether to keep waiting or to show the result.
     */
    private var isWaiting = false
    private var readyToProceed = false
    /**
     * Holds the answer delivered to onNext. finishWithFailure clears it, so advanceStep then shows
     * the failure dialog.
     */
    private var ocrResults: OCRTCXResults? = null

    /**
     * Kept so that showSuccess can still reach the activity when the fragment's own activity
     * reference is already null.
     */
    private var hostActivity: Activity? = null
    /**
     * Index of the next delay in stepDelays. Values 0 to 3 start a countdown, and 4 means every
     * step has been used.
     */
    private var stepIndex = 0

    /**
     * When true, startUpload sends nothing, so only the countdowns run.
     */
    private val ocrLoadTest = AppPreferences.getBoolean("prefEnableOcrLoadTest", false) // for flow without service call
    /**
     * Four steps that add up to 30000 ms (7000 + 7000 + 7000 + 9000) before advanceStep stops
     * starting timers.
     */
    private val stepDelays = intArrayOf(7000, 7000, 7000, 9000)
    private var countDownTimer: CountDownTimer? = null
    /**
     * Written on the upload thread and read in onDestroy on the main thread.
     */
    @Volatile
    private var ocrDisposable: Disposable? = null
    /**
     * Runs on the main thread once the OCR call ends, whether it succeeded or failed. Clearing
     * isWaiting and setting stepIndex to 4 makes advanceStep skip both the countdown branch and
     * the waiting branch, so the result shows at once. For example, an answer at stepIndex 2,
     * about 10 s in, does not wait for the remaining 20 s of delays.
     */
    private val timeoutRunnable = Runnable {
        hideProgressDialog()
        isWaiting = false
        readyToProceed = true
        stepIndex = 4 // jump past the last step
        advanceStep()
    }

    //from upload cta
    private var fromUpload: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            hostActivity = context
        }
    }

    /**
     * On tablets, recomputes the transition container's layout params for the new orientation. Any
     * exception, including one from a binding that is not yet inflated, is reported instead of
     * thrown.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            if (AppConfig.isTablet()) {
                binding.transitionContainer.layoutParams =
                    AppConfig.adjustLayoutParams(
                        binding.transitionContainer.layoutParams as ConstraintLayout.LayoutParams,
                        newConfig.orientation
                    )
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AnalyticsTracker.trackPageView("", "DocumentUploadFragment")
        AnalyticsTracker.trackDecibelPageView("")
        binding = FragmentOcrUploadBinding.inflate(inflater)
        val transitionParams = binding.transitionContainer.layoutParams as ConstraintLayout.LayoutParams
        // With no arguments, the flags stay false and inputFile stays null.
        if (arguments != null) {
            fromDashboard = requireArguments().getBoolean("from-dashboard", false)
            fromMyForms = requireArguments().getBoolean("from-my-forms", false)

            val descriptor = requireArguments().getString("file-descriptor")
            inputFile = if (descriptor != null) File(descriptor) else null
            fromUpload = requireArguments().getBoolean("from-upload", false)

        }

        // Hides the host activity's back button and toolbar. onDestroyView makes the toolbar
        // visible again.
        val nextButton = requireActivity().findViewById<View>(R.id.button_back)
        nextButton.visibility = View.GONE


        Glide.with(binding.root).asGif().load(R.drawable.upload).into(binding.gifImage)

        val actionBar = requireActivity().findViewById<View>(R.id.toolbar)
        actionBar.visibility = View.GONE
        if (AppConfig.isTablet()) {
            binding.transitionContainer.layoutParams =
                AppConfig.adjustLayoutParams(transitionParams, resources.configuration.orientation)
        }
        return binding.root
    }

    override fun onDestroyView() {
        val actionBar = requireActivity().findViewById<View>(R.id.toolbar)
        actionBar.visibility = View.VISIBLE
        // Stops the pending countdown so that its onFinish cannot call advanceStep after the view
        // is gone.
        cancelCountdown()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposing the request drops its callbacks, so a late answer does not post
        // timeoutRunnable.
        ocrDisposable?.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Starts the first countdown and the upload only once per wait, even if the fragment is
        // resumed several times.
        if(!isWaiting) {
            isWaiting = true
            advanceStep()
            submitIfFileExists()
        }
    }

    private fun startUpload() {
        if(!ocrLoadTest) {
            // The file is read off the main thread. The request subscribes on the io scheduler and
            // delivers its callbacks on the main thread.
            val uploadThread = Thread {
                try {
                    DataInputStream(FileInputStream(inputFile)).use { inputStream ->
                        var entryPoint = "Responsive"
                        // The first matching branch wins, so fromMyForms beats fromDashboard: with
                        // both true the result is "W-2 List". The initial "Responsive" is always
                        // replaced, because the third branch covers every remaining case.
                        when {
                            fromMyForms -> entryPoint = "W-2 List"
                            fromDashboard -> entryPoint = "Dashboard"
                            !fromMyForms && !fromDashboard -> entryPoint = "W-2 Responsive"
                        }
                        // Reads the whole file into memory. readFully throws if the stream yields
                        // fewer bytes than the file length, and the catch below handles that.
                        val b = ByteArray(inputFile!!.length().toInt())
                        inputStream.readFully(b)
                        inputStream.close()
                        val fileDataString = Base64.encodeToString(b, Base64.DEFAULT)
                        val params: String = buildOcrParams()
                        ocrDisposable = TaxApiClient
                            .performOCR(
                                PerformOCRData(fileDataString, false, "AndroidHybrid", params, entryPoint)
                            )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableObserver<OCRTCXResults>() {
                                // Only stores the answer. The decision waits until onComplete
                                // posts timeoutRunnable.
                                override fun onNext(ocrtcxResults: OCRTCXResults) {
                                    ocrResults = ocrtcxResults
                                }

                                override fun onComplete() {
                                    MobileApplication.postToMainThread(timeoutRunnable)
                                }

                                override fun onError(e: Throwable) {
                                    finishWithFailure()
                                }
                            })

                    }
                } catch (ex: Exception) {
                    // A read, encoding or request-setup error is reported and then ends the steps
                    // with the failure result.
                    ErrorReporter.report(ex)
                    finishWithFailure()
                }
            }
            uploadThread.start()
        }
    }

    /**
     * Captures that did not come from the upload button send the Base64 of a fixed word. Uploads
     * send a JSON string naming the engine, a W2 form hint and pdf content.
     */
    private fun buildOcrParams(): String {
        val params: String = if (!fromUpload) {
            val paramsBytes = "KOFAX".toByteArray(Charsets.UTF_8)
            Base64.encodeToString(paramsBytes, Base64.DEFAULT)
        } else {
            "{ \"EngineToUse\":\"kofax\", \"FormHint\":\"W2\", \"ContentType\":\"pdf\" }"
        }
        return params
    }

    /**
     * If the arguments carried no "file-descriptor", the null check throws here.
     */
    private fun submitIfFileExists() {
        // Throws if the arguments carried no "file-descriptor". A missing file shows a toast and
        // then the failure result.
        if (inputFile!!.exists()) {
            startUpload()
        } else {
            Toast.makeText(
                requireActivity().applicationContext,
                "Failed to process image.",
                Toast.LENGTH_SHORT
            ).show()
            finishWithFailure()
        }
    }

    /** Ends the steps with the failure result: no OCR answer, then timeoutRunnable. */
    private fun finishWithFailure() {
        ocrResults = null
        MobileApplication.postToMainThread(timeoutRunnable)
    }

    override fun handleBackPress(): Boolean {
        return true
    }

    override fun getLogTag(): String {
        return "DocumentUploadFragment"
    }

    /**
     * Runs the next countdown while steps remain. Once they are used up, it only marks
     * readyToProceed while the request is still pending. After timeoutRunnable has cleared
     * isWaiting, it chooses the result screen instead.
     */
    private fun advanceStep() {
        if (stepIndex < stepDelays.size) {
            startCountdown(stepDelays[stepIndex])
            stepIndex += 1
        } else if(isWaiting) {
            readyToProceed = true
        } else {
            // Stops whichever countdown is still running before the result screen opens.
            countDownTimer!!.cancel()
            // Shows the failure dialog when there is no answer, or when the answer's
            // isPerformOcrResult is false.
            if (ocrResults == null) {
                showSubmitFailure()
            } else if (ocrResults!!.isPerformOcrResult) {
                showSuccess()
            } else {
                showSubmitFailure()
            }
        }
    }

    /**
     * Replaces any running timer. Ticks every 200 ms are ignored, and only onFinish moves on to
     * the next step.
     */
    private fun startCountdown(durationMilliseconds: Int) {
        cancelCountdown()
        countDownTimer = object : CountDownTimer(durationMilliseconds.toLong(), 200) {
            override fun onTick(millisUntilFinished: Long) {
                // Do nothing with this countdown
            }

            override fun onFinish() {
                advanceStep()
            }
        }.start()
    }

    private fun cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    private fun showSuccess() {
        AnalyticsTracker.trackButtonClick("ocr photo kofax success", "submit check success", "b")
        AnalyticsTracker.trackDecibelButtonClick("ocr photo kofax success", "submit check success")
        val activity = this.activity ?: hostActivity
        // Posts to the activity's main looper, which broadcasts the page-next action and then
        // finishes the activity.
        Handler(activity!!.getMainLooper()).post {
            activity.sendBroadcast(Intent("com.fentafen.AtHome.pagenext"))
            activity.finish()
        }
    }

    private fun showSubmitFailure() {
        AnalyticsTracker.trackButtonClick("ocr photo kofax failure", "submit check fail", "b")
        AnalyticsTracker.trackDecibelButtonClick("ocr photo kofax failure", "submit check fail")
        try {
            var activity = getActivity()
            // The dialog cannot be cancelled, so the user has to choose either retry or dismiss.
            val failureFragment: DialogFragment =
                RetakeDialogFragment(fromUpload, object : RetakeDialogFragment.RetakeListener {
                    override fun onRetryRequested() {
                        AnalyticsTracker.trackButtonClick(
                            "ocr photo kofax failure",
                            "retake photo",
                            "b"
                        )
                        AnalyticsTracker.trackDecibelButtonClick(
                            "ocr photo kofax failure",
                            "retake photo"
                        )
                        // Retry reopens the capture activity with the same origin flags and then
                        // finishes the current activity.
                        var intent = Intent(
                            this@DocumentUploadFragment.activity,
                            KofaxCaptureActivity::class.java
                        )
                        intent.putExtra("from-dashboard", fromDashboard)
                        intent.putExtra("from-my-forms", fromMyForms)
                        intent.putExtra("uses-title", false)
                        requireActivity().startActivity(intent)
                        requireActivity().finish()
                    }

                    override fun onDismissRequested() {
                        // Dismiss opens the block activity hosting the upload entry screen when
                        // fromUpload is set, and the tutorial otherwise. from-dashboard is always
                        // sent as true.
                        val intent2 = Intent(
                            activity,
                            BlockActivity::class.java
                        )
                        intent2.putExtra(
                            "classname", if (fromUpload)
                                UploadEntryFragment::class.java.getName()
                            else OcrTutorialFragment::class.java.getName()
                        )
                        intent2.putExtra("uses-title", false)
                        intent2.putExtra("from-dashboard", true)
                        intent2.putExtra("isFromOcr", true)
                        startActivity(intent2)
                        activity?.finish()
                    }
                })
            failureFragment.setCancelable(false)
            // A null activity makes this line throw. The catch below logs it like any other
            // failure.
            failureFragment.show(activity?.getSupportFragmentManager()!!, "fragment_failure")
        } catch (e: Exception) {
            AnalyticsHelper.logException(getLogTag(), "Exception", e)
        }
    }
}
