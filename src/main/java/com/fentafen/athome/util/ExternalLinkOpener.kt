/*
 * Builds and shows Android alert dialogs for confirming that the user leaves the app to open a
 * URL, for link, message, sign-out and device-info prompts, and launches other apps or store
 * pages. The shared currentDialog field holds the latest dialog from the leave-app, showAlert and
 * showAlertDialog paths. The first two dismiss a still-showing previous one before replacing it,
 * and dismissCurrentDialog can close it from outside. Every dialog is shown through
 * showDialogSafely, which logs instead of throwing. Most paths check Activity.isFinishing first
 * and fall back to the application context or to the current foreground activity. Button captions
 * are set to not all-caps only after the dialog is shown.
 */
package com.fentafen.athome.util

import app.analytics.ErrorReporter
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import dialogs.AlertDialogConfig
import app.repository.StateFlags
import app.repository.UserDataManager
import text.formatInfo
import java.util.concurrent.ExecutionException

object ExternalLinkOpener {
    /**
     * Only one dialog is tracked at a time, so assigning a new one drops the reference to the
     * previous one.
     */
    private var currentDialog: AlertDialog? = null
    /**
     * Rebuilt on every showLeaveAppDialog call, and only that method reads it.
     */
    private var customBuilder: AlertDialog.Builder? = null
    /**
     * Any exception from show() is logged as text and not rethrown, so callers go on to their
     * following lines even when nothing appeared.
     */
    private fun showDialogSafely(dialog: AlertDialog) {
        try {
            dialog.show()
        } catch (e: Exception) {
            AnalyticsHelper.log("Exception", e.toString())
        }
    }

    /**
     * With a live activity, the intent starts from it and the callback runs afterwards; with a
     * finishing activity, it starts from the application context and the callback is skipped. Both
     * branches assign FLAG_ACTIVITY_NEW_TASK, which replaces any flags already on the intent.
     * ActivityNotFoundException is left for the caller to catch.
     */
    private fun startActivitySafely(activity: Activity, callback: Callback?, intent: Intent) {
        if (!activity.isFinishing) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            if (callback != null) {
                callback.execute()
            }
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            MobileApplication.getAppContext().startActivity(intent)
        }
    }

    /**
     * When the activity is finishing, the application context is passed, so showAlertDialog falls
     * back to the foreground activity.
     */
    private fun showLoadError(activity: Activity) {
        showAlertDialog(
            activity.getString(R.string.error_text),
            activity.getString(R.string.error_loading_link_text),
            if (activity.isFinishing) MobileApplication.getAppContext() else activity, false, null
        )
    }

    /**
     * A null url or context does nothing; otherwise the leave-app flow decides whether the user is
     * asked first.
     */
    fun showExternalLink(url: String?, context: Context?, callback: Callback?) {
        if (url == null || context == null) {
            return
        }
        showLeaveAppDialog(url, context, callback)
    }

    /**
     * A null title only leaves the title unset, but a null message, url or context returns at
     * once. The dialog is not stored in currentDialog, and it is created but never shown unless
     * context is a live activity.
     */
    fun showLinkDialog(title: String?, message: String?, url: String?, context: Context?) {
        if (message == null || url == null || context == null) {
            return
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(
            R.string.ok_text,
            object : OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // Reached when no installed app handles the URL; the error alert uses a
                        // fixed title and the same context.
                        showAlertDialog(
                            "RESOLVE ISSUES",
                            context.getResources().getString(R.string.error_loading_link_text),
                            context as Activity, false, null
                        )
                    }
                    dialog.cancel()
                }
            })
        builder.setNegativeButton(R.string.cancel_text, object : OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.cancel()
            }
        })
        val dialog: AlertDialog = builder.create()
        if (context is Activity && !context.isFinishing) {
            showDialogSafely(dialog)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        }
    }

    /**
     * With a live activity, OK opens the URL through startActivitySafely and shows the load error
     * if no app handles it. Without a live activity, the URL opens at once through the application
     * context with no prompt, and the callback is not run.
     */
    private fun showLeaveAppDialog(url: String, context: Context, callback: Callback?) {
        val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context is Activity && !context.isFinishing()) {
            customBuilder = AlertDialog.Builder(context)
            customBuilder?.setTitle(context.getResources().getString(R.string.leave_application_text))
            customBuilder?.setMessage(context.getResources().getString(R.string.leave_application_message))
            customBuilder?.setPositiveButton(
                R.string.ok_text,
                object : OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        try {
                            startActivitySafely(context, callback, intent)
                        } catch (e: ActivityNotFoundException) {
                            showLoadError(context)
                        }
                        dialog.cancel()
                    }
                })
            customBuilder?.setNegativeButton(R.string.cancel_text, object : OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.cancel()
                }
            })
            // Closing the older dialog before the reference is overwritten keeps it from staying
            // on screen with nothing able to dismiss it later.
            val dialog = currentDialog
            if (dialog != null && dialog.isShowing()) {
                dismissSafely(currentDialog!!)
            }
            currentDialog = customBuilder?.create()
            // The activity may have begun finishing while the dialog was built, so the check is
            // repeated before showing.
            if (!context.isFinishing()) {
                showDialogSafely(currentDialog!!)
                currentDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
                currentDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
            }
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            MobileApplication.getAppContext().startActivity(intent)
        }
    }

    /**
     * A titleRes or messageRes of -1 leaves that part out, and the neutral button exists only when
     * neutralRes is non-null. Positive calls onThirdEvent, negative calls onFirstEvent and neutral
     * calls onSecondEvent. The negative handler calls the listener before cancelling, while the
     * others cancel first. The dialog is not cancelable, so only a button closes it.
     */
    fun showAlert(
        context: Context,
        alertDialogData: AlertDialogConfig, listner: Listener
    ) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        if (alertDialogData.titleRes != -1) builder.setTitle(context.getString(alertDialogData.titleRes))
        if (alertDialogData.messageRes != -1) builder.setMessage(context.getString(alertDialogData.messageRes))
        builder.setCancelable(false)
        builder.setPositiveButton(
            context.getString(alertDialogData.positiveRes),
            object : OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.cancel()
                    listner.onThirdEvent()
                }
            })
        builder.setNegativeButton(
            context.getString(alertDialogData.negativeRes),
            object : OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    listner.onFirstEvent()
                    dialog.cancel()
                }
            })
        if (alertDialogData.neutralRes != null) {
            builder.setNeutralButton(
                context.getString(alertDialogData.neutralRes!!),
                object : OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.cancel()
                        listner.onSecondEvent()
                    }
                })
        }

        if (currentDialog != null) {
            if (currentDialog!!.isShowing()) dismissSafely(currentDialog!!)
        }

        currentDialog = builder.create()
        if (context is Activity && !context.isFinishing()) {
            showDialogSafely(currentDialog!!)
            currentDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
            currentDialog!!.getButton(DialogInterface.BUTTON_NEUTRAL).isAllCaps = false
            currentDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        }
    }

    /**
     * The dialog is built on the given activity if it is live, otherwise on the current foreground
     * activity, and the method returns if neither is usable. useContext records which one was
     * used. In yes/no mode, Yes calls onFirstAction and No calls onSecondAction. Otherwise a
     * single neutral OK calls onFirstAction. Button labels are always read from the passed
     * context.
     */
    fun showMessageDialog(
        title: String?,
        msg: String,
        context: Context?,
        listener: ActionCallback,
        showYesNo: Boolean
    ) {
        val useContext: Boolean
        val builder: AlertDialog.Builder
        if (context is Activity && !context.isFinishing) {
            builder = AlertDialog.Builder(context)
            useContext = true
        } else {
            val activity: Activity? = AppConfig.getCurrentActivity()
            if (activity == null || activity.isFinishing()) {
                return
            }
            useContext = false
            builder = AlertDialog.Builder(activity)
        }
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(msg)
        builder.setCancelable(false)
        if (showYesNo) {
            builder.setPositiveButton(context?.getResources()?.getString(R.string.yes_text),
                object : OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.cancel()
                        listener.onFirstAction()
                    }
                })
            builder.setNegativeButton(context?.getResources()?.getString(R.string.no_text),
                object : OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.cancel()
                        listener.onSecondAction()
                    }
                })
        } else {
            builder.setNeutralButton(
                context?.getResources()?.getString(R.string.ok_text), object : OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.cancel()
                        listener.onFirstAction()
                    }
                })
        }
        val dialog: AlertDialog = builder.create()
        // The cast runs only when useContext is true, which means context was already found to be
        // an Activity. That activity is checked again for finishing, while the fallback activity
        // is shown without a second check.
        if (!useContext || !(context as Activity).isFinishing()) {
            showDialogSafely(dialog)
            if (showYesNo) {
                // Any failure while restyling the buttons is reported and does not stop the
                // method.
                try {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }

    /**
     * An empty msg or a null context shows nothing, and the listener is never called.
     */
    fun showMessageIfNotEmpty(
        title: String?, msg: String, context: Context?,
        listener: ActionCallback, showYesNo: Boolean
    ) {
        if (msg.isNotEmpty() && context != null) {
            showMessageDialog(title, msg, context, listener, showYesNo)
        }
    }

    /**
     * Yes writes a boolean preference flag and then runs onConfirm on a new thread, off the main
     * thread. Any exception from either step is reported. With a null onConfirm, Yes only closes
     * the dialog.
     */
    fun confirmSignOut(activity: Activity?, onConfirm: Runnable?) {
        if (activity == null || activity.isFinishing) return

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.resources.getString(R.string.signout_title))
        builder.setMessage(activity.resources.getString(R.string.sign_out_popup_text))
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.yes_text) { _, _ ->
            if (onConfirm != null) {
                try {
                    AppPreferences.putBoolean("welcomepodrotationdata", true)
                    Thread(onConfirm).start()
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
        builder.setNegativeButton(R.string.no_text) { dialog, _ -> dialog.cancel() }
        val dialog = builder.create()
        showDialogSafely(dialog)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
    }


    /**
     * Closes the tracked dialog only when it is showing, and keeps the reference afterwards.
     */
    fun dismissCurrentDialog() {
        currentDialog?.takeIf { it.isShowing }?.let {
            try {
                it.dismiss()
            } catch (exception: Exception) {
                AnalyticsHelper.log("Exception", exception.toString())
            }
        }
    }

    private fun dismissSafely(dialog: AlertDialog) {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            AnalyticsHelper.log("Exception", e.toString())
        }
    }

    /**
     * onDismiss takes precedence over finishOnOk. For example, finishOnOk = true together with a
     * non-null onDismiss runs the runnable and leaves the activity open. The dialog is cancelled
     * in every case.
     */
    private fun finishAfterDialog(
        dialog: DialogInterface,
        context: Context,
        finishOnOk: Boolean,
        onDismiss: Runnable?
    ) {
        if (onDismiss != null) {
            onDismiss.run()
        } else if (finishOnOk && context is Activity) {
            context.finish()
        }
        dialog.cancel()
    }

    /**
     * Returns true only when the package has a launch intent and startActivity returned normally.
     * A null packageName fails at the non-null assertion, and that exception, like every other
     * one, ends in false.
     */
    fun launchApp(context: Context, packageName: String?): Boolean {
        val packageManager = context.packageManager
        try {
            val intent = packageManager.getLaunchIntentForPackage(packageName!!)
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                context.startActivity(intent)
                return true
            }
        } catch (exception: Exception) {
            // Ignore
        }
        return false
    }

    /**
     * The store listing is opened only when the installed app could not be launched. If no store
     * app handles the intent, the failure is logged.
     */
    fun openAppOrStore(activity: Activity?) {
        if (activity == null || activity.isFinishing || launchApp(activity, "com.fentafen.blockmobile")) return
        try {
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fentafen.blockmobile"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            AnalyticsHelper.log("Exception", exception.toString())
        }
    }

    /**
     * The URL comes from UrlProvider for a fixed key. Only the start of the activity is guarded,
     * not the parsing.
     */
    fun openMyBlock(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlProvider.getLink("MyBlock")))
        try {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            AnalyticsHelper.log("Exception", exception.toString())
        }
    }

    /**
     * The builder uses the given activity if it is live, otherwise the foreground activity. The
     * method returns with nothing shown when neither is usable. The single OK button hands off to
     * finishAfterDialog.
     */
    fun showAlertDialog(
        title: CharSequence?,
        message: CharSequence?,
        context: Context?,
        finishOnOk: Boolean = false,
        onDismiss: Runnable? = null
    ) {
        if (message == null || context == null) return

        val isActivityContext = context is Activity
        val builder: AlertDialog.Builder = when {
            isActivityContext && !(context as Activity).isFinishing ->  AlertDialog.Builder(context)
            else -> {
                // Fall back to the current foreground activity
                val activity = AppConfig.getCurrentActivity() ?: return
                if (activity.isFinishing) return
                AlertDialog.Builder(activity)
            }
        }

        title?.let { builder.setTitle(it) }
        builder.setMessage(message)
        builder.setCancelable(false)

        // The label is read from the passed context, which may be the application context in the
        // fallback case.
        builder.setPositiveButton(context.getString(R.string.ok_text)) { dialog, _ ->
            finishAfterDialog(dialog, context, finishOnOk, onDismiss)
        }

        // The dialog is stored before it is shown, and any dialog tracked earlier is not dismissed
        // here.
        val dialog = builder.create().also { currentDialog = it }

        when {
            isActivityContext && !(context as Activity).isFinishing -> {
                showDialogSafely(dialog)
            }
            else -> {
                // The foreground activity is looked up again, and the dialog is shown only if that
                // activity is not finishing.
                AppConfig.getCurrentActivity()?.takeIf { !it.isFinishing }?.let {
                    showDialogSafely(dialog)
                }
            }
        }
   }

    /**
     * The title comes from the "header" query parameter and the message from "message"; for a
     * query of header=Hi&message=Sorry, the title is "Hi" and the message is "Sorry". Without a
     * message parameter, showAlertDialog returns without showing anything.
     */
    fun showUrlAlert(url: String, context: Context) {
        val uri = Uri.parse(url)
        showAlertDialog(
            title = uri.getQueryParameter("header"),
            message = uri.getQueryParameter("message"),
            context = context
        )
    }

    /**
     * Lines for model, OS release and app version are always included, and the user ID line only
     * when the sign-in flag is set. The version line is not passed through formatInfo. This dialog
     * stays cancelable and is not tracked in currentDialog.
     */
    @Throws(ExecutionException::class, InterruptedException::class)
    fun showDeviceInfo(activity: Activity?) {
        if (activity == null || activity.isFinishing) return

        val info = buildString {
            appendLine(formatInfo("Device Type: ${Build.MODEL}"))
            appendLine(formatInfo("Device OS: ${Build.VERSION.RELEASE}"))
            appendLine("App Version: ${MobileApplication.getVersionName()}")

            if (StateFlags.isSignedInWithoutPrompt) {
                appendLine(formatInfo("BlockCareID: ${UserDataManager.getUserGuid()}"))
            }
        }

        val dialog = AlertDialog.Builder(activity).apply {
            setTitle("Device and app info")
            setMessage(info)
            setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        }.create()
        showDialogSafely(dialog)
    }
}
