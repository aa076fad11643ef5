/*
 * Captures app state when the main thread crashes and saves it before passing the crash on.
 * initialize installs this object as the main looper thread's handler. On a crash,
 * uncaughtException stamps a focus time onto the recordings of the active screen and its children,
 * then gathers their screenshots and touch events. It builds a Crash whose time is epoch seconds
 * rounded up, so 1234.5 s becomes 1235, and saves everything through the Realm repository on the
 * io dispatcher. The default handler runs last, inside that coroutine, or straight away when no
 * screen info exists.
 */
package com.zalbetia.dxa.core.errors

import android.content.Context
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.Crash
import com.zalbetia.dxa.core.event.TouchEventDataSource
import com.zalbetia.dxa.core.screen.ScreenIndexDataSource
import com.zalbetia.dxa.core.screen.ScreenRecordingDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DXACrashReporter(
    private val context: Context,
    private val coreSdk: DXASdkCore,
    private val sdkSession: CoroutineScope,
    private val screenInfoDataSource: ScreenInfoDataSource,
    private val screenRecordingDataSource: ScreenRecordingDataSource,
    private val screenIndexDataSource: ScreenIndexDataSource,
    private val touchEventDataSource: TouchEventDataSource,
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
) : Thread.UncaughtExceptionHandler {

    /**
     * True between initialize and stop; only those two methods change it.
     */
    var isInitialized = false
        private set

    fun initialize() {
        // Only the main looper's thread is covered; crashes on other threads are not routed here
        // by this call.
        context.applicationContext.mainLooper.thread.uncaughtExceptionHandler = this
        isInitialized = true
    }

    fun stop() {
        // With a null handler, the main thread falls back to the usual Java chain that ends in the
        // default handler.
        context.applicationContext.mainLooper.thread.uncaughtExceptionHandler = null
        isInitialized = false
    }

    /**
     * Returns as soon as the save coroutine is launched. The default handler, which normally ends
     * the process, is called from that coroutine only after the four saves finish, so persistence
     * comes first.
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            coreSdk.logger.log("🐞FeatureErrorAnalytics -> Localized_Message: ${throwable.localizedMessage}")
            coreSdk.logger.log("🐞FeatureErrorAnalytics -> stack trace error", throwable)
            coreSdk.logger.log("🐞FeatureErrorAnalytics -> extractStackTraceInfo " + getStackTraceInfo(throwable))
            coreSdk.logger.log("🐞FeatureErrorAnalytics -> extractStackTraceInfo " + getStackTraceInfo(throwable))
            // reset screen index on app crash
            screenIndexDataSource.reset()

            // For example, nanoTime 5_000_000_000 gives 6_000_000_000. This one value is passed to
            // updateLast for every recorded screen in the group.
            val minFocusTimeElapsedNanos = MIN_FOCUS_DURATION + System.nanoTime()
            // Update focus time and store all remaining data
            val screenInfo = screenInfoDataSource.get().values.lastOrNull()
            // When no screen info exists, nothing is saved and defaultHandler is called directly.
            screenInfo?.also { activeScreen ->
                // apply focus time to the last screenshot of the active screen and its children
                val screenWthChildren =  screenInfoDataSource.getWithChildren(activeScreen.id)
                // If getWithChildren returns nothing, the loop is skipped, but the empty id list
                // still flows into the saves below and the crash itself is still stored.
                if (screenWthChildren.isNotEmpty()) {
                    screenWthChildren.forEach { screen ->
                        coreSdk.logger.log("🐞 FeatureErrorAnalytics screenId ${screen.id} screenName ${screen.name}")
                        // Screens with no recording data are skipped and keep their timing
                        // unchanged.
                        val screenRecordingData = screenRecordingDataSource.get(screen.id)
                        if (screenRecordingData != null) {
                            coreSdk.logger.log("🐞 FeatureErrorAnalytics lastScreenshotFocusTime $minFocusTimeElapsedNanos")
                            coreSdk.logger.log("🐞 FeatureErrorAnalytics screenRecordingData before $screenRecordingData")
                            screenRecordingDataSource.updateLast(screen.id, minFocusTimeElapsedNanos)
                            coreSdk.logger.log("🐞 FeatureErrorAnalytics screenRecordingData after $screenRecordingData")
                        }
                    }
                }

                // generate result screen ids
                val resultScreenIds = screenWthChildren.map { it.id }

                // gather screenshot list
                val screenshots = screenRecordingDataSource.get()
                    .filterKeys {
                        resultScreenIds.contains(it)
                    }.values
                    .toList()

                // gather TouchEvents per screen id
                val touchEvents = resultScreenIds.associateBy(
                    keySelector = { it },
                    valueTransform = {
                        touchEventDataSource.get(it)
                    }
                )

                // Create Crash object
                val crash = Crash(
                    symbols = listOf(throwable.stackTraceToString()),
                    time = kotlin.math.ceil((System.currentTimeMillis() / 1000.0)).toLong(),
                    desc = throwable.localizedMessage
                )

                // Persist data
                sdkSession.launch(coreSdk.dispatchers.io) {
                    // store to Realm DB
                    coreSdk.realmRepository.saveScreenshots(screenWthChildren, screenshots)

                    // store to Realm DB
                    coreSdk.realmRepository.saveCollections(resultScreenIds, touchEvents)

                    // Append Crash details in last screeninfo and save to DB
                    coreSdk.realmRepository.saveCollection(activeScreen.id, crash)

                    // save crash screen info to DB
                    coreSdk.realmRepository.saveEndScreen(activeScreen.id, activeScreen.name)

                    // keep default handler to do its job
                    defaultHandler?.uncaughtException(thread, throwable)
                }
            } ?: defaultHandler?.uncaughtException(thread, throwable)

        } finally {
            // Only logs. It neither swallows exceptions from the try block nor calls the default
            // handler.
            coreSdk.logger.log("🐞 FeatureErrorAnalytics finally uncaughtException")
        }
    }

    companion object {
        /**
         * Concatenates every frame's file, method and line number with no separator between
         * frames. A frame without a file name contributes the text null.
         */
        fun getStackTraceInfo(e: Throwable): String {
            val stackTrace = e.stackTrace
            val builder = StringBuilder()

            for (element in stackTrace) {
                builder.append("file: : ", element.fileName)
                builder.append("  method: : ", element.methodName)
                builder.append("  lineNumber: : ", element.lineNumber.toString())
            }

            return builder.toString()
        }
    }
}
