/*
 * Holds the SDK's core object, which the companion stores as a single instance, and builds its
 * networking, storage and logging dependencies lazily from the given Params. Remote calls go
 * through dxaRemote, which is built on networkStack, which in turn uses okHttpBuilder with a
 * logging interceptor added. So the first remote call builds that whole chain, and realmRepository
 * is built separately on first use. The no-argument getInstance returns null until the
 * parameterized getInstance has run, and each later parameterized call replaces the stored
 * instance. Screenshot capture for session replay and the process lifecycle observers are also
 * routed through this core.
 */
package com.zalbetia.dxa.core

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.zalbetia.dxa.common.internal.logic.DXADispatchers
import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.logic.providers.ActivityProvider
import com.zalbetia.dxa.common.internal.models.Customer
import com.zalbetia.dxa.common.internal.models.Params
import com.zalbetia.dxa.common.internal.models.SessionInfoData
import com.zalbetia.dxa.common.typealiases.AppConfigDXAResponse
import com.zalbetia.dxa.common.typealiases.CreateVideoDXAResponse
import com.zalbetia.dxa.common.typealiases.SessionInfoDXAResponse
import com.zalbetia.dxa.common.typealiases.SessionInfoUploadDXAResponse
import com.zalbetia.dxa.core.data.models.api.VideoInfoDataBody
import com.zalbetia.dxa.core.data.repository.RealmRepository
import com.zalbetia.dxa.core.errors.ScreenHttpErrorsDataSource
import com.zalbetia.dxa.core.features.FeatureSessionReplay
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.networking.ApiService
import com.zalbetia.dxa.core.networking.DXALoggingInterceptor
import com.zalbetia.dxa.core.networking.DXARemote
import com.zalbetia.dxa.core.networking.DXARemoteImpl
import com.zalbetia.dxa.core.networking.NetworkStack
import com.zalbetia.dxa.core.observers.DXALifecycleObserver
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The contract the rest of the SDK uses to reach shared dependencies and remote operations; Impl
 * below is its only implementation here.
 */
internal interface DXASdkCore {
    val dispatchers: DXADispatchers
    val collectionApiBaseUrl: String
    val appContext: Context
    val okHttpBuilder: OkHttpClient.Builder
    val realmRepository: RealmRepository
    val logger: Logger
    val networkStack: NetworkStack
    val dxaRemote: DXARemote
    val lifecycleOwner: LifecycleOwner
    var running: Boolean

    companion object {
        /**
         * Null until the parameterized getInstance runs, and after that it holds the core that
         * call built most recently.
         */
        private var instance: Impl? = null

        /**
         * Returns null if the parameterized getInstance has not run yet, so callers must handle a
         * missing core.
         */
        fun getInstance(): DXASdkCore? {
            return instance
        }

        /**
         * Builds a new Impl on every call and stores it, so earlier references keep working but no
         * longer match what the no-argument getInstance returns.
         */
        fun getInstance(
            params: Params,
            sessionDataSource: SessionDataSource,
            screenInfoDataSource: ScreenInfoDataSource,
            screenHttpErrorsDataSource: ScreenHttpErrorsDataSource,
            logService: LogService,
        ): DXASdkCore {
            val sdkCore = Impl(
                params = params,
                sessionDataSource = sessionDataSource,
                screenInfoDataSource = screenInfoDataSource,
                screenHttpErrorsDataSource = screenHttpErrorsDataSource,
                logService = logService
            ).also { instance = it }
            return sdkCore
        }
    }


    suspend fun createVideo(videoInfo: VideoInfoDataBody): CreateVideoDXAResponse

    suspend fun detectViewChanges(
        screenId: Long,
        activity: Activity,
        view: View,
        featureSessionReplay: FeatureSessionReplay
    )

    suspend fun getAppConfig(customer: Customer): AppConfigDXAResponse

    suspend fun disableDxaLifecycleListener(listener: DXALifecycleObserver)

    suspend fun enableDxaLifecycleListener(listener: DXALifecycleObserver)

    suspend fun getSessionInformation(customer: Customer): SessionInfoDXAResponse

    suspend fun uploadSession(
        sessionInfo: SessionInfoData,
        postSamplingFlag: Int?
    ): SessionInfoUploadDXAResponse

    /**
     * The data sources are plain constructor arguments that only the lazy initializers capture, so
     * they are first used when networkStack or realmRepository is first read.
     */
    private class Impl(
        private val params: Params,
        sessionDataSource: SessionDataSource,
        screenInfoDataSource: ScreenInfoDataSource,
        screenHttpErrorsDataSource: ScreenHttpErrorsDataSource,
        private val logService: LogService
    ) : DXASdkCore {
        /**
         * Read from params on first access, and later changes to params have no effect.
         */
        override val appContext: Context by lazy { params.context }
        override val collectionApiBaseUrl: String by lazy { params.collectionApiBaseUrl }
        /**
         * Re-read from logService on every access, so a logger swapped inside logService is picked
         * up.
         */
        override val logger: Logger
            get() = logService.logger

        /**
         * Starts false, and nothing in this class sets it, so callers own this flag.
         */
        override var running: Boolean = false

        /**
         * addInterceptor returns the same builder taken from params, so this value is the caller's
         * builder with one more interceptor. The lazy block makes sure it is added only once per
         * core. BODY level logs headers and full bodies.
         */
        override val okHttpBuilder: OkHttpClient.Builder by lazy {
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }

            params.okHttpBuilder.addInterceptor(
                DXALoggingInterceptor(logService, loggingInterceptor)
            )
        }

        override val dispatchers: DXADispatchers by lazy {
            params.dispatchers
        }

        /**
         * The first access builds okHttpBuilder as well, and network work runs on
         * params.dispatchers.io.
         */
        override val networkStack: NetworkStack by lazy {

            NetworkStack.builder()
                .logService(logService)
                .collectionApiBaseUrl(params.collectionApiBaseUrl)
                .videoProxyBaseUrl(params.videoProxyBaseUrl)
                .networkContext(params.dispatchers.io)
                .apiService(ApiService::class.java)
                .okHttpClientBuilder(okHttpBuilder)
                .detectHttpErrors(screenInfoDataSource, screenHttpErrorsDataSource)
                .detectHttpErrors(screenInfoDataSource, screenHttpErrorsDataSource)
                .build()
        }

        /**
         * A one-thread pool backs the repository's dispatcher, so all its work runs one task at a
         * time on the same thread.
         */
        override val realmRepository: RealmRepository by lazy {
            RealmRepository.builder()
                .appContext(appContext)
                .realmContext(Executors.newFixedThreadPool(1).asCoroutineDispatcher())
                .sessionDataSource(sessionDataSource)
                .logService(logService)
                .build()
        }

        /**
         * The first access triggers networkStack and, through it, okHttpBuilder.
         */
        override val dxaRemote: DXARemote by lazy {
            DXARemoteImpl(
                context = appContext,
                networkStack = networkStack
            )
        }

        /**
         * The cast runs once on first access, so the owner stays whichever activity was current
         * then, even after the activity changes.
         */
        override val lifecycleOwner: LifecycleOwner by lazy {
            ActivityProvider.currentActivity as LifecycleOwner
        }

        override suspend fun createVideo(videoInfo: VideoInfoDataBody): CreateVideoDXAResponse {
            return dxaRemote.createVideo(videoInfo)
        }

        override suspend fun detectViewChanges(
            screenId: Long,
            activity: Activity,
            view: View,
            featureSessionReplay: FeatureSessionReplay
        ) {
            // Each screenshot the flow emits is saved under the activity's simple class name. A
            // thrown error is logged and ends collection. The buffering lets capture run ahead of
            // saving, and launchIn returns at once, so this function does not wait for any
            // screenshot.
            featureSessionReplay.onScreenshotReceived(
                screenId = screenId,
                screenName = activity.javaClass.simpleName,
                activity = activity,
                view = view
            ).onEach { bitmap ->
                logger.log("onSharedScreenshotReceived for view $view")
                // The nanoTime is taken as each bitmap arrives, not when collection starts.
                featureSessionReplay.saveScreenShot(
                    bitmap = bitmap,
                    screenId = screenId,
                    screenName = activity.javaClass.simpleName,
                    startFocusTime = System.nanoTime()
                )

            }.catch { throwable ->
                logger.log("onSharedScreenshotReceived for view exception $throwable")
            }.buffer(10)
                .buffer(10)
                .launchIn(CoroutineScope(Dispatchers.Main.immediate))
        }

        /**
         * Removes the observer from the app-wide process lifecycle rather than from any single
         * activity.
         */
        override suspend fun disableDxaLifecycleListener(listener: DXALifecycleObserver) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(listener)
        }

        /**
         * Adds the observer to the process lifecycle, so it sees the whole app move between
         * foreground and background.
         */
        override suspend fun enableDxaLifecycleListener(listener: DXALifecycleObserver) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(listener)
        }

        /**
         * Forwards to dxaRemote, which builds the network chain on first use.
         */
        override suspend fun getAppConfig(customer: Customer): AppConfigDXAResponse {
            return dxaRemote.getAppConfig(customer)
        }

        override suspend fun getSessionInformation(customer: Customer): SessionInfoDXAResponse {
            return dxaRemote.getSessionInformation(customer)
        }

        /**
         * postSamplingFlag is passed through as given, null included.
         */
        override suspend fun uploadSession(
            sessionInfo: SessionInfoData,
            postSamplingFlag: Int?
        ): SessionInfoUploadDXAResponse {
            return dxaRemote.uploadSession(sessionInfo, postSamplingFlag)
        }
    }

}
