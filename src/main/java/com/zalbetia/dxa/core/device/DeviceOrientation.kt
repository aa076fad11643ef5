/*
 * Tracks the device's physical orientation as a StateFlow of OrientationType. The init block seeds
 * the state from the display rotation. The sensor-driven listener then overwrites it with each
 * bucketed angle. listen and stopListen switch that listener and a background collector on and off
 * together.
 */
package com.zalbetia.dxa.core.device

import android.content.Context
import android.view.OrientationEventListener
import android.view.WindowManager
import com.zalbetia.dxa.common.enums.OrientationType
import com.zalbetia.dxa.common.extensions.isTablet
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.ext.toOrientationType
import com.zalbetia.dxa.core.log.LogService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import com.zalbetia.dxa.common.enums.DeviceOrientation as OrientationRange

internal class DeviceOrientation(private val coreSdk: DXASdkCore, private val logger: LogService) {

    private val appContext = coreSdk.appContext

    /**
     * Only init and the listener write this. StateFlow skips values equal to the current one, so
     * repeated readings in the same bucket emit nothing.
     */
    private val orientationState: MutableStateFlow<OrientationType>

    private val orientationFlow: StateFlow<OrientationType>

    private var collectJob: Job? = null

    val onOrientationChangedFlow: StateFlow<OrientationType>
        get() = orientationFlow

    init {
        // Falls back by device class when the window service is missing or the rotation converts
        // to null.
        val orientation = (appContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
            ?.defaultDisplay?.rotation?.toOrientationType()
            ?: if (appContext.isTablet()) OrientationType.HR2L else OrientationType.VT2B

        orientationState = MutableStateFlow(orientation)
        orientationFlow = orientationState
    }

    /**
     * Initialized after the init block in declaration order, so orientationState already exists
     * before the listener can be enabled.
     */
    private val orientationEventListener = object : OrientationEventListener(appContext) {
        override fun onOrientationChanged(orientation: Int) {
            // Ranges are tested in this order, so an angle in two ranges takes the first match.
            // Any angle in none, including the platform's -1 for unknown unless a range holds it,
            // becomes VT2B.
            val currentOrientation = when {
                OrientationRange.VT2B_FIRST.range.contains(orientation) -> OrientationType.VT2B
                OrientationRange.VT2B_SECOND.range.contains(orientation) -> OrientationType.VT2B
                OrientationRange.HL2R.range.contains(orientation) -> OrientationType.HL2R
                OrientationRange.VB2T.range.contains(orientation) -> OrientationType.VB2T
                OrientationRange.HR2L.range.contains(orientation) -> OrientationType.HR2L
                else -> OrientationType.VT2B
            }
            logger.logger.log("DeviceOrientation::onOrientationChanged -> ${currentOrientation.value}")
            orientationState.value = currentOrientation
        }
    }

    fun listen() {
        orientationEventListener.enable()
        // Cancelling first keeps repeated listen calls from stacking collectors. Each call builds
        // a fresh scope on the background dispatcher.
        collectJob?.cancel()
        collectJob = orientationFlow.launchIn(CoroutineScope(coreSdk.dispatchers.background))
    }

    fun stopListen() {
        orientationEventListener.disable()
        collectJob?.cancel()
        collectJob = null
    }
}
