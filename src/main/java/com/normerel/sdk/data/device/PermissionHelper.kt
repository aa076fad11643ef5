/*
 * Checks overlay, camera and microphone permissions and reports the result through a callback.
 * When a permission is already held, the callback runs at once with true. Otherwise a listener is
 * attached to PermissionDispatcher and ScreenShareActivity is started to ask the user. The
 * listener then forwards whichever permission result the activity emits.
 */
package com.normerel.sdk.data.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.normerel.sdk.util.Logger
import com.normerel.sdk.util.Permission
import com.normerel.sdk.util.PermissionDispatcher

internal object PermissionHelper {

    /**
     * Overlay access is checked through Settings.canDrawOverlays rather than a runtime permission
     * check, because it is granted on a settings screen.
     */
    fun canDrawOverlay(context: Context, permissionGranted: (Boolean) -> Unit) {
        if (checkOverlayPermission(context)) {
            permissionGranted(true)
        } else {
            askPermission(context, DRAW_OVER_REQUEST_CODE, permissionGranted)
        }
    }

    fun hasCameraPermission(context: Context, permissionGranted: (Boolean) -> Unit) {
        val cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            permissionGranted(true)
        } else {
            askPermission(context, CAMERA_REQUEST_CODE, permissionGranted)
        }
    }

    fun hasMicroPermission(context: Context, permissionGranted: (Boolean) -> Unit) {
        val microPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        if (microPermission == PackageManager.PERMISSION_GRANTED) {
            permissionGranted(true)
        } else {
            askPermission(context, MICRO_REQUEST_CODE, permissionGranted)
        }
    }

    fun checkOverlayPermission(context: Context): Boolean {
        return Settings.canDrawOverlays(context)
    }

    private fun askPermission(context: Context, requestCode: Int, permissionGranted: (Boolean) -> Unit) {
        // The listener is attached before the activity is launched, so it is already in place when
        // the activity emits its result.
        PermissionDispatcher.listen { permission ->
            Logger.w("User permission $requestCode granted: ${permission.granted} ")
            // Only a result of the requested kind passes its granted flag through; any other kind
            // reports false, so a Microphone result during a camera request (code 102) yields
            // false.
            when (permission) {
                is Permission.Overlay -> {
                    if (requestCode == DRAW_OVER_REQUEST_CODE) {
                        permissionGranted(permission.granted)
                    } else {
                        permissionGranted(false)
                    }
                }

                is Permission.Camera -> {
                    if (requestCode == CAMERA_REQUEST_CODE) {
                        permissionGranted(permission.granted)
                    } else {
                        permissionGranted(false)
                    }
                }

                is Permission.Microphone -> {
                    if (requestCode == MICRO_REQUEST_CODE) {
                        permissionGranted(permission.granted)
                    } else {
                        permissionGranted(false)
                    }
                }

                else -> permissionGranted(false)
            }
        }

        // Codes other than these three start no activity.
        when (requestCode) {
            DRAW_OVER_REQUEST_CODE -> {
                ScreenShareActivity.requestOverlay(context)
            }
            CAMERA_REQUEST_CODE -> {
                ScreenShareActivity.requestCamera(context)
            }
            MICRO_REQUEST_CODE -> {
                ScreenShareActivity.requestMicro(context)
            }
        }
    }
}
