/*
 * Builds and wires the SDK's component graph on demand. Each dependency is a lazy property, so it
 * is created on first access and then reused for the life of this factory. Reading session pulls
 * in the use cases, the repository, the API and WebRTC clients, and the media controller and
 * factory. It also pulls in the UI presenter and, through it, the remote-control chain. Most
 * components share one IO-backed coroutineScope, one configurationWatcher and one contextWatcher.
 * Remote control is the exception: it gets its own single-thread scope.
 */
package com.normerel.sdk.util

import android.content.Context
import com.normerel.sdk.NormeRel
import com.normerel.sdk.context.ContextWatcher
import com.normerel.sdk.data.SessionRepositoryImpl
import com.normerel.sdk.data.device.ConfigurationWatcher
import com.normerel.sdk.data.network.rest.ApiProvider
import com.normerel.sdk.data.webrtc.MediaTrackController
import com.normerel.sdk.data.webrtc.MediaTrackFactory
import com.normerel.sdk.data.webrtc.WebRtcClient
import com.normerel.sdk.data.webrtc.capture.appcapture.ViewRootDrawer
import com.normerel.sdk.data.webrtc.capture.appcapture.ViewRootExtractor
import com.normerel.sdk.domain.Session
import com.normerel.sdk.domain.usecase.UseCaseProvider
import com.normerel.sdk.domain.usecase.session.model.ConnectionPolicy
import com.normerel.sdk.presentation.UIPresenterImpl
import com.normerel.sdk.presentation.remotecontrol.EventDispatcher
import com.normerel.sdk.presentation.remotecontrol.RemoteControlManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.Executors

internal class ComponentFactory(appContext: Context, val configuration: NormeRel.Configuration) {

    // Holder
    val listenersHolder: ListenersHolder by lazy { ListenersHolder() }
    /**
     * The same instance is handed to viewRootDrawer, so views or rectangles marked here are what
     * the capture path sees.
     */
    val confidentialViewBuffer: ConfidentialViewBuffer by lazy { ConfidentialViewBuffer() }

    // Context
    val contextWatcher: ContextWatcher by lazy { ContextWatcher(appContext) }
    /**
     * A scope on the IO dispatcher, passed to the session, presenter, media controller, drawer,
     * repository and event dispatcher, so their coroutines all live in this one scope.
     */
    internal val coroutineScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }

    // Facade
    val session: Session by lazy { Session(coroutineScope, useCase, uiPresenter, listenersHolder) }
    private val useCase by lazy { UseCaseProvider(repo) }
    private val uiPresenter by lazy { UIPresenterImpl(coroutineScope, contextWatcher, remoteControlManager) }

    // Media
    internal val mediaTrackFactory: MediaTrackFactory by lazy {
        MediaTrackFactory(
            context = appContext,
            viewRootDrawer = viewRootDrawer
        )
    }
    val mediaTrackController: MediaTrackController by lazy {
        MediaTrackController(
            context = appContext,
            coroutineScope = coroutineScope,
            configurationWatcher = configurationWatcher,
            mediaFactory = mediaTrackFactory
        )
    }

    // Capture
    private val viewRootExtractor by lazy { ViewRootExtractor(contextWatcher) }
    /**
     * It reads views through the same viewRootExtractor that eventDispatcher uses, so capture and
     * remote input resolve the same view roots.
     */
    internal val viewRootDrawer by lazy {
        ViewRootDrawer(
            coroutineScope,
            viewRootExtractor,
            configurationWatcher,
            confidentialViewBuffer
        )
    }

    // Repository
    private val connectionPolicy: ConnectionPolicy by lazy { ConnectionPolicy(configuration) }
    /**
     * One watcher is shared by the media controller, drawer, repository and remote-control
     * manager, so they all observe the same configuration state.
     */
    internal val configurationWatcher: ConfigurationWatcher by lazy { ConfigurationWatcher(contextWatcher) }
    private val webRtcClient: WebRtcClient by lazy { WebRtcClient(appContext, mediaTrackController) }
    private val apiProvider: ApiProvider by lazy { ApiProvider(connectionPolicy) }
    private val repo by lazy {
        SessionRepositoryImpl(
            coroutineScope,
            apiProvider,
            webRtcClient,
            configurationWatcher
        )
    }

    // Remote Control
    private val eventDispatcher by lazy {
        EventDispatcher(
            coroutineScope,
            viewRootExtractor
        )
    }
    /**
     * A one-thread executor makes remote-control coroutines run one at a time in submission order;
     * the executor is created only when remoteControlManager is first built.
     */
    private val singleThreadScope: CoroutineScope by lazy { CoroutineScope(Executors.newSingleThreadScheduledExecutor().asCoroutineDispatcher()) }
    private val remoteControlManager by lazy {
        RemoteControlManager(
            contextWatcher,
            singleThreadScope,
            eventDispatcher,
            configurationWatcher
        )
    }
}
