/*
 * Connects remote-assist sessions to the app's UI. It asks the local user for consent in an
 * AlertDialog on the current activity and records which entitlements each remote participant
 * holds. It also forwards pointer and input commands to RemoteControlManager. Consent comes back
 * as a Flow that emits one DialogResult and then closes, and open dialogs are tracked per
 * entitlement so a remote cancel can close them. Enabling and disabling entitlements toggles the
 * pointer so that it shows while a participant holds LASER_POINTER without REMOTE_CONTROL. The
 * init collector hides all pointers while no activity exists and restores them when one returns.
 */
package com.normerel.sdk.presentation

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import com.normerel.sdk.Entitlement
import com.normerel.sdk.R
import com.normerel.sdk.context.ContextWatcher
import com.normerel.sdk.domain.UIPresenter
import com.normerel.sdk.domain.entity.DialogResult
import com.normerel.sdk.domain.entity.RemoteControlCommand
import com.normerel.sdk.presentation.remotecontrol.RemoteControlManager
import com.normerel.sdk.util.getPackageInfoCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal class UIPresenterImpl(
    coroutineScope: CoroutineScope,
    private val contextWatcher: ContextWatcher,
    private val remoteControlManager: RemoteControlManager
) : UIPresenter {

    companion object {
        /**
         * Set in init, so it points at the most recently constructed instance; a later
         * construction replaces it.
         */
        internal var instance: UIPresenterImpl? = null
    }

    /**
     * Only enableRemoteAssist assigns this, so pointers restored by the activity collector before
     * any enable call get a null error handler.
     */
    var onError: ((Throwable) -> Unit)? = null

    /**
     * Insertion order is kept, so the cancel-all branch of remoteAssistCanceled cancels dialogs
     * oldest first.
     */
    private val dialogsDisplayed = linkedMapOf<Entitlement, AlertDialog>()
    /**
     * When an id's last entitlement is disabled one at a time, the id stays here with an empty
     * set. Only the null-entitlement disable removes entries.
     */
    override val activeEntitlements = mutableMapOf<Id, MutableSet<Entitlement>>()

    init {
        instance = this
        // Hide pointers while no activity is shown and restore laser pointers once one is back.
        coroutineScope.launch {
            contextWatcher.activity.collect { activity ->
                if (activity == null) {
                    activeEntitlements.forEach { (identifier, _) ->
                        remoteControlManager.hidePointer(identifier)
                    }
                } else {
                    // Only laser-only participants get their pointer back; a participant that also
                    // holds REMOTE_CONTROL stays hidden, matching enableRemoteAssist.
                    activeEntitlements.forEach { (identifier, entitlements) ->
                        if (
                            !entitlements.contains(Entitlement.REMOTE_CONTROL) &&
                            entitlements.contains(Entitlement.LASER_POINTER)
                        ) {
                            remoteControlManager.showPointer(identifier, false, onError = onError)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only NameNotFoundException is caught, which leaves the default name in place; any other
     * exception propagates to the caller.
     */
    private fun getAppLabel(context: Context): String {
        var applicationName = context.getString(R.string.remote_control_dialog_default_app_name)
        val pm: PackageManager = context.packageManager
        try {
            val packageName = context.applicationInfo.packageName
            val info = pm.getPackageInfoCompat(packageName)
            applicationName = pm.getApplicationLabel(info.applicationInfo!!).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return applicationName
    }

    /**
     * Emits Allowed for OK, Denied for the negative button or a missing activity, and Canceled for
     * a back press, a touch outside or remoteAssistCanceled, since dialog.cancel fires the cancel
     * listener. Each path then closes the channel.
     */
    override fun askRemoteAssist(participantName: String, entitlement: Entitlement): Flow<DialogResult> = callbackFlow {
        val activity = contextWatcher.activity.value
        if (activity == null) {
            trySend(DialogResult.Denied)
            close()
            return@callbackFlow
        }

        val appLabel = getAppLabel(activity)
        // A blank name such as "  " falls back to the app_name string.
        val authUserName = participantName.ifBlank { activity.getString(R.string.app_name) }
        val requestedPermission = when (entitlement) {
            Entitlement.REMOTE_CONTROL -> activity.getString(R.string.entitlement_remote_control)
            Entitlement.LASER_POINTER -> activity.getString(R.string.entitlement_laser_pointer)
        }

        // If the localized template does not accept these three arguments, formatting throws, and
        // the raw template is shown instead.
        val text = try {
            activity.getString(
                R.string.remote_control_dialog_text,
                authUserName, requestedPermission, appLabel
            )
        } catch (t: Throwable) {
            activity.getString(R.string.remote_control_dialog_text)
        }

        val mBuilder = AlertDialog.Builder(activity, R.style.RoundedCornersDialog)
        mBuilder.setTitle(R.string.remote_control_dialog_tittle)
        mBuilder.setMessage(text)
        mBuilder.setPositiveButton(R.string.ok) { _, _ ->
            trySend(DialogResult.Allowed)
            close()
        }
        mBuilder.setNegativeButton(R.string.cancel) { _, _ ->
            trySend(DialogResult.Denied)
            close()
        }
        mBuilder.setOnCancelListener {
            trySend(DialogResult.Canceled)
            close()
        }

        val dialog = mBuilder.create()
        // Keyed by entitlement, so a second request for the same entitlement replaces the earlier
        // dialog, which then can no longer be cancelled remotely. Entries are removed when the
        // flow closes or by remoteAssistCanceled.
        dialogsDisplayed[entitlement] = dialog
        dialog.show()

        // Runs both after a user answer and when the collector cancels early, so the dialog is
        // dismissed in either case. The identity check leaves a newer dialog for the same
        // entitlement tracked.
        awaitClose {
            if (dialogsDisplayed[entitlement] === dialog) {
                dialogsDisplayed.remove(entitlement)
            }
            dialog.dismiss()
        }
    }

    /**
     * Example: a participant holding {LASER_POINTER} is granted remoteControl=true, so the pointer
     * is hidden and the set becomes {LASER_POINTER, REMOTE_CONTROL}. An unknown participant
     * granted the laser pointer gets its pointer shown.
     */
    override suspend fun enableRemoteAssist(
        identifier: Id,
        remoteControl: Boolean,
        onError: (Throwable) -> Unit
    ) {
        this.onError = onError

        val entitlement =
            if (remoteControl) Entitlement.REMOTE_CONTROL else Entitlement.LASER_POINTER
        // A fresh set is created for a new id and is stored by the assignment below.
        val entitlements = activeEntitlements[identifier] ?: mutableSetOf()
        if (entitlements.contains(Entitlement.LASER_POINTER) && remoteControl) {
            remoteControlManager.hidePointer(identifier)
        } else if (!entitlements.contains(Entitlement.REMOTE_CONTROL) || remoteControl) {
            if (!remoteControl) {
                remoteControlManager.showPointer(identifier, false, onError = onError)
            }
        }
        entitlements.add(entitlement)
        activeEntitlements[identifier] = entitlements
    }

    /**
     * A null entitlement revokes everything: every pointer is hidden and the map is cleared.
     * Example: revoking REMOTE_CONTROL from {LASER_POINTER, REMOTE_CONTROL} shows the pointer
     * again and leaves {LASER_POINTER}.
     */
    override fun disableRemoteAssist(
        identifier: Id,
        entitlement: Entitlement?,
        onError: ((Throwable) -> Unit)?
    ) {
        if (entitlement != null) {
            val entitlements = activeEntitlements[identifier] ?: mutableSetOf()
            if (entitlement == Entitlement.REMOTE_CONTROL) {
                // Checking for another entitlement to change an active state of Laser Pointer.
                if (entitlements.contains(Entitlement.LASER_POINTER)) {
                    remoteControlManager.showPointer(identifier, false, onError = onError)
                }
            } else {
                // Cleanup if there are not anymore active entitlements.
                if (!entitlements.contains(Entitlement.REMOTE_CONTROL)) {
                    remoteControlManager.hidePointer(identifier)
                }
            }
            entitlements.remove(entitlement)
            activeEntitlements[identifier] = entitlements
        } else {
            for ((id, _) in activeEntitlements) {
                remoteControlManager.hidePointer(id)
            }
            activeEntitlements.clear()
        }
    }

    /**
     * Moves the pointer by showing it again at x and y, with no error handler.
     */
    override fun laserPointerUpdatePosition(identifier: Id, x: Int, y: Int) {
        remoteControlManager.showPointer(identifier, false, x, y)
    }

    override fun laserPointerClick(identifier: Id) {
        remoteControlManager.pointerClick(identifier)
    }

    override fun mouseCommand(command: RemoteControlCommand.Mouse) {
        remoteControlManager.mouseCommand(command)
    }

    override fun touchCommand(command: RemoteControlCommand.Touch) {
        remoteControlManager.touchCommand(command)
    }

    override fun keyboardCommand(command: RemoteControlCommand.Keyboard) {
        remoteControlManager.keyboardCommand(command)
    }

    /**
     * Cancelling fires the dialog's cancel listener, so the waiting flow emits Canceled and
     * closes.
     */
    override fun remoteAssistCanceled(entitlement: Entitlement?) {
        if (entitlement != null) {
            val dialog = dialogsDisplayed[entitlement]
            if (dialog != null) {
                dialog.cancel()
                dialogsDisplayed.remove(entitlement)
            }
        } else {
            // Iterating a copy keeps the loop valid even if closing a flow removes entries from
            // the map.
            for ((_, dialog) in dialogsDisplayed.toList()) {
                dialog.cancel()
            }
            dialogsDisplayed.clear()
        }
    }
}
