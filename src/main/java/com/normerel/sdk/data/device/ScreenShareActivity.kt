/*
 * Runs a single permission request in a short-lived activity and hands the outcome to
 * PermissionDispatcher. Callers use the companion functions, which start this activity in a new
 * task with a task code. onCreate dispatches on that code to a camera, microphone or overlay flow.
 * Each flow emits its result and then finishes the activity.
 */
package com.normerel.sdk.data.device

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.normerel.sdk.util.Logger
import com.normerel.sdk.util.PermissionDispatcher

internal class ScreenShareActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra reads as -1, which matches no code and finishes the activity
        // immediately.
        val task = intent.getIntExtra(TASK_KEY, -1)

        when (task) {
            DRAW_OVER_REQUEST_CODE -> {
                requestOverlay()
            }
            CAMERA_REQUEST_CODE -> {
                requestCamera()
            }
            MICRO_REQUEST_CODE -> {
                requestMicro()
            }
            else -> finish()
        }
    }

    private fun requestCamera() {
        // Registration happens in onCreate because result launchers must be registered before the
        // activity reaches STARTED.
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            Logger.d("Camera permission granted $isGranted")
            PermissionDispatcher.emit(
                camera = isGranted
            )
            finish()
        }.launch(Manifest.permission.CAMERA)
    }

    private fun requestMicro() {
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            Logger.d("Microphone permission granted $isGranted")
            PermissionDispatcher.emit(
                microphone = isGranted
            )
            finish()
        }.launch(Manifest.permission.RECORD_AUDIO)
    }

    @TargetApi(23)
    private fun requestOverlay() {
        // Opens the system overlay settings page for this package; the user toggles access there
        // rather than in a permission dialog.
        val intent =
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The settings screen returns no grant flag, so the permission is checked again after
            // the user comes back.
            val allowed = PermissionHelper.checkOverlayPermission(this)
            Logger.d("Draw overlay permission granted $allowed")

            PermissionDispatcher.emit(
                overlay = allowed
            )
            finish()
        }.launch(intent)
    }

    companion object {
        private const val TASK_KEY = "task"

        fun requestOverlay(context: Context) {
            launchRequest(context, DRAW_OVER_REQUEST_CODE)
        }

        fun requestCamera(context: Context) {
            launchRequest(context, CAMERA_REQUEST_CODE)
        }

        fun requestMicro(context: Context) {
            launchRequest(context, MICRO_REQUEST_CODE)
        }

        private fun launchRequest(context: Context, task: Int) {
            val intent = Intent(context, ScreenShareActivity::class.java)
            intent.putExtra(TASK_KEY, task)
            // Needed because callers may pass a non-activity context such as the application
            // context, which cannot start an activity without a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
