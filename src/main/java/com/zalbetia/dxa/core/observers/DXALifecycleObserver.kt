/*
 * Manages session continuity from the lifecycle owner it observes, using background and foreground
 * timestamps kept in the session time data source. onStop stores the background time and onStart
 * stores the foreground time, then decides whether the configured timeout has passed. When it has,
 * the screen index is reset, a new session is created from the stored session's customer and
 * platform, and config is refreshed. onResume counts the launch and, on the io dispatcher, uploads
 * previous sessions and then cleans stored files by their time to live, so onStop must have run
 * earlier for the timeout check to measure a real background period.
 */
package com.zalbetia.dxa.core.observers

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalbetia.dxa.common.internal.models.Customer
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.features.FeatureLifecycle
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.screen.ScreenIndexDataSource
import com.zalbetia.dxa.core.service.DataIntegrityService
import com.zalbetia.dxa.core.session.CreateSession
import com.zalbetia.dxa.core.session.SessionTimeDataSource
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.TimeUnit

internal class DXALifecycleObserver(
    private val logService: LogService,
    private val coreSdk: DXASdkCore,
    private val coroutineScope: CoroutineScope,
    private val sessionTimeDataSource: SessionTimeDataSource,
    private val sessionDataSource: SessionDataSource,
    private val screenIndexDataSource: ScreenIndexDataSource,
    private val createSession: CreateSession,
    private val uploadPreviousSessions: UploadPreviousSessions,
    private val dataIntegrityService: DataIntegrityService,
    private val configService: ConfigService,
) :
    DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        logService.logger.log("♻️ DxaLifecycleObserver -> onCreate method called.")
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Stored before the timeout check below, which reads the time data source after this
        // update.
        sessionTimeDataSource.putForeground(Date())
        // The configured timeout is in minutes and is compared in seconds, e.g. a value of 30
        // becomes 1800 seconds, the same unit as the idle time in the log line.
        val sessionTimeoutSeconds = TimeUnit.MINUTES.toSeconds(configService.currentConfig.daSessionTimeout.toLong())

        logService.logger.log("♻️ DxaLifecycleObserver -> onStart method called. idleTime: ${sessionTimeDataSource.get().getIdleTime()} seconds sessionTimeout: ${sessionTimeDataSource.sessionTimeout(sessionTimeoutSeconds)}")

        if (sessionTimeDataSource.sessionTimeout(sessionTimeoutSeconds)) {
            // resetting screen index
            screenIndexDataSource.reset()
            // The new session keeps the stored account, property and platform, so only the session
            // itself changes and the customer identity carries over.
            val localSession = sessionDataSource.get()
            createSession.invoke(
                customer = Customer(accountId = localSession.accountId, propertyId = localSession.propertyId),
                platform = localSession.platform,
            )

            // Only reached on timeout, so a short trip to the background keeps the current config.
            configService.refreshConfig()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // The logged count is the value before the increment below.
        logService.logger.log("♻️ DxaLifecycleObserver -> onResume method called | appLaunches: ${FeatureLifecycle.appLaunches}")

        // Counted on every resume, so returning from the background counts as a launch too, not
        // only the first start.
        FeatureLifecycle.incrementAppLaunches()

        // Upload and cleanup run off the main thread; cleanup starts only after the upload call
        // returns, since both run in order inside one coroutine.
        coroutineScope.launch(coreSdk.dispatchers.io) {
            val localSession = sessionDataSource.get()

            uploadPreviousSessions.invoke(localSession.localSessionId, localSession.propertyId)

            // Cleaning stored files by their time to live
            dataIntegrityService.cleanFilesByTTL()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        logService.logger.log("♻️ DxaLifecycleObserver -> onPause method called.")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        logService.logger.log("♻️ DxaLifecycleObserver -> onStop method called.")

        // This background timestamp is what the next onStart measures the idle time against when
        // deciding on a new session.
        sessionTimeDataSource.putBackground(Date())
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        logService.logger.log("♻️ DxaLifecycleObserver -> onDestroy method called.")
    }
}
