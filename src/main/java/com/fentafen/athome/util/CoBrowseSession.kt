package com.fentafen.athome.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.widget.EditText
import android.widget.Toast
import com.fentafen.AtHome.R
import com.fentafen.athome.MainActivity
import com.fentafen.athome.MobileApplication
import com.normerel.sdk.CompletionError
import com.normerel.sdk.CompletionHandler
import com.normerel.sdk.NormeRel
import com.normerel.sdk.Participant
import com.normerel.sdk.SessionEventListener

/**
 * The app's co-browse session, through the NormeRel SDK: set up with the application (the
 * WebView client and the main screen ask the SDK for its state and disconnect it), started with
 * the code the customer enters when a page asks for it, in LaunchDarklyManager's SDK co-browse mode
 * only. Once connected the app's screen is shared, the main WebView masked in it as confidential;
 * the SDK's own dialogs ask before an agent's remote control or pointer starts.
 */
object CoBrowseSession : SessionEventListener {

    @JvmStatic
    fun init(application: Application) {
        NormeRel.init(application, NormeRel.Configuration(application.getString(R.string.cobrowse_organization_key)))
        application.registerActivityLifecycleCallbacks(NormeRel.activityLifecycleCallback())
        NormeRel.registerEventListener(this)
    }

    /** Asks the customer for the session code the agent gave, and joins that session. */
    @JvmStatic
    fun askCodeAndConnect(activity: Activity) {
        if (LaunchDarklyManager.getCobrowseMode() != LaunchDarklyManager.CobrowseMode.COBROWSE_SDK) {
            return
        }
        val code = EditText(activity)
        AlertDialog.Builder(activity)
            .setTitle(R.string.cobrowse_code_title)
            .setView(code)
            .setPositiveButton(R.string.cobrowse_connect) { _, _ -> connect(code.text.toString().trim()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun connect(code: String) {
        if (code.isEmpty()) {
            return
        }
        NormeRel.connect(code, object : CompletionHandler {
            override fun onSuccess() = Unit

            override fun onFailure(error: CompletionError) {
                if (error !is CompletionError.WaitingForKnock) {
                    show(R.string.cobrowse_failed)
                }
            }
        })
    }

    override fun onConnectionStateChanged(newState: NormeRel.ConnectionState) {
        if (newState is NormeRel.ConnectionState.Connected) {
            (MobileApplication.getCurrentActivity() as? MainActivity)?.homeFragment?.applyConfidentialMode(true)
            NormeRel.shareScreen()
        }
    }

    override fun onParticipantJoined(participant: Participant) {
        show(R.string.cobrowse_participant_joined, participant.identity.name)
    }

    override fun onParticipantLeft(participant: Participant) {
        show(R.string.cobrowse_participant_left, participant.identity.name)
    }

    private fun show(message: Int, vararg args: Any) {
        val context = MobileApplication.getAppContext()
        Toast.makeText(context, context.getString(message, *args), Toast.LENGTH_LONG).show()
    }
}
