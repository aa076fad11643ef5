/*
 * Exposes the SDK as one process-wide static facade over a Session and a ComponentFactory that
 * init builds and stores in a private singleton. Most public calls first run checkInitialized,
 * then forward to the session or to a component such as the context watcher, listener holder,
 * confidential view buffer or media track controller. The singleton therefore has to be set up by
 * init before any other call, and calling init again swaps in a fresh instance with new
 * components. The nested types describe video and audio sources, each participant's media state,
 * and the connection state with its disconnect reason. They also include a chainable configuration
 * whose setters replace negative input with defaults.
 */
package com.normerel.sdk

import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import com.normerel.sdk.domain.Session
import com.normerel.sdk.domain.entity.ChatMessage
import com.normerel.sdk.util.ComponentFactory
import com.normerel.sdk.util.Logger
import org.webrtc.AudioTrack
import org.webrtc.EglBase

class NormeRel {
    sealed class VideoSource {
        object None: VideoSource()
        object BackCamera: VideoSource()
        object FrontCamera: VideoSource()
        class CustomCamera(val cameraId: String): VideoSource()
        object Screen: VideoSource()
        object Annotation: VideoSource()
    }
    sealed class AudioSource {
        object Microphone: AudioSource()
    }
    data class VideoState(val sources: Map<VideoSource, VideoElement>) {
        /**
         * Only the first key in the map's iteration order is checked. For example, {None → e}
         * gives false, while {Screen → e1, None → e2} gives true because Screen comes first. A
         * later None key does not change the result.
         */
        fun isVideoSharing(): Boolean = sources.isNotEmpty() && sources.keys.first() != VideoSource.None
        /**
         * CustomCamera counts as camera sharing here. Screen and Annotation do not.
         */
        fun isCameraSharing(): Boolean = sources.keys.any { it is VideoSource.BackCamera || it is VideoSource.FrontCamera || it is VideoSource.CustomCamera }
        fun isFrontCameraSharing(): Boolean = sources.keys.any { it is VideoSource.FrontCamera }
        fun isBackCameraSharing(): Boolean = sources.keys.any { it is VideoSource.BackCamera }
        fun isScreenSharing(): Boolean = sources.keys.any { it is VideoSource.Screen }
        fun isScreenAnnotationEnabled(): Boolean = sources.keys.any { it is VideoSource.Annotation }
    }

    /**
     * isAudioSharing is stored on its own rather than derived from sources, so the two can
     * disagree if a caller builds them that way.
     */
    data class AudioState(val sources: Map<AudioSource, AudioTrack>, val isAudioSharing: Boolean)
    sealed class ConnectionState {
        /**
         * The reason is nullable, so callers matching on it must handle a Disconnected with no
         * reason.
         */
        class Disconnected(val reason: Reason?): ConnectionState() {
            sealed class Reason {
                object KnockDenied: Reason()
                object LeftCall: Reason()
                object CallEnded: Reason()
                object CallNotStarted: Reason()
                object NetworkError: Reason()
            }
        }

        object Connecting: ConnectionState()
        object Reconnecting: ConnectionState()
        object Connected: ConnectionState()
    }

    class Configuration(val organizationKey: String) {
        private val defaultHttpTimeout = 30_000L
        private val defaultRetryNum = 5
        private val defaultSocketConnectionTimeout = 20_000L
        private val defaultSocketReconnectNum = -1
        private val defaultWebRtcTimeout = 60_000L

        enum class LogLevel { VERBOSE, DEBUG, INFO, ERROR }

        @JvmField var collectMetrics: Boolean = false
        /**
         * The only writer in this file is the connect overload that takes a name. Otherwise the
         * field keeps its initial value.
         */
        internal var localUserName: String = ""
        @JvmField var logLevel: LogLevel = LogLevel.INFO
        @JvmField var httpNumRetry: Int = defaultRetryNum
        @JvmField var httpTimeout: Long = defaultHttpTimeout
        @JvmField var socketConnectionNumRetries: Int = defaultRetryNum
        @JvmField var socketConnectionTimeout: Long = defaultSocketConnectionTimeout
        @JvmField var socketReconnectDelay: Long = 0L
        @JvmField var socketReconnectNum: Int = defaultSocketReconnectNum
        @JvmField var webRtcNumRetries: Int = defaultRetryNum
        @JvmField var webRtcTimeout: Long = defaultWebRtcTimeout

        fun collectMetrics(collectMetrics: Boolean) = apply { this.collectMetrics = collectMetrics }
        fun httpNumRetry(httpNumRetry: Int) = apply { this.httpNumRetry = if (httpNumRetry < 0) defaultRetryNum else httpNumRetry }
        fun httpTimeout(httpTimeout: Long) = apply { this.httpTimeout = if (httpTimeout < 0) defaultHttpTimeout else httpTimeout }
        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }
        fun socketConnectionNumRetries(socketConnectionNumRetries: Int) = apply { this.socketConnectionNumRetries = if (socketConnectionNumRetries < 0) defaultRetryNum else socketConnectionNumRetries }
        fun socketConnectionTimeout(socketConnectionTimeout: Long) = apply { this.socketConnectionTimeout = if (socketConnectionTimeout < 0)  defaultSocketConnectionTimeout else socketConnectionTimeout }
        /**
         * Unlike the other setters, a negative delay falls back to 0 rather than to a named
         * default.
         */
        fun socketReconnectDelay(socketReconnectDelay: Long) = apply { this.socketReconnectDelay = if (socketReconnectDelay < 0) 0 else socketReconnectDelay }
        fun socketReconnectNum(socketReconnectNum: Int) = apply { this.socketReconnectNum = if(socketReconnectNum < 0) defaultSocketReconnectNum else socketReconnectNum }
        fun webRtcNumRetries(webRtcNumRetries: Int) = apply { this.webRtcNumRetries = if (webRtcNumRetries < 0) defaultRetryNum else webRtcNumRetries }
        fun webRtcTimeout(webRtcTimeout: Long) = apply { this.webRtcTimeout = if (webRtcTimeout < 0) defaultWebRtcTimeout else webRtcTimeout }
    }

    /**
     * Assigned only in init, copied from components.session, so it always refers to the session of
     * the current factory.
     */
    private lateinit var session: Session

    companion object {
        /**
         * Uses Kotlin's check, which throws IllegalStateException with this message while the
         * lateinit instance has not yet been assigned by init.
         */
        @Throws(IllegalStateException::class)
        private fun checkInitialized() = check(::instance.isInitialized) {
            "NormeRel instance is not initialized. Call NormeRel.init(Context appContext, Configuration configuration) method within your Application"
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun activeFeatures(): List<Feature>  {
            checkInitialized()
            return instance.session.activeFeatures()
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun activityLifecycleCallback(): Application.ActivityLifecycleCallbacks {
            checkInitialized()
            // Returns the lifecycle callbacks owned by the current factory's context watcher.
            // After a second init, a different watcher supplies them.
            return instance.components.contextWatcher.lifecycleCallback()
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun connect(code: String, completion: CompletionHandler) {
            checkInitialized()
            // This overload leaves localUserName untouched, so a name stored by an earlier named
            // connect is still on the configuration.
            instance.session.verifyCodeAndConnect(code, false, completion)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun connect(code: String, localUserName: String, completion: CompletionHandler) {
            checkInitialized()
            // The name is written onto the factory's configuration before the connect call, and it
            // remains there for later connects that pass no name.
            instance.components.configuration.localUserName = localUserName
            instance.session.verifyCodeAndConnect(code, false, completion)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun connectionState() : ConnectionState {
            checkInitialized()
            return instance.session.connectionState
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun currentActiveSpeaker(): VideoElement? {
            checkInitialized()
            return instance.session.activeSpeaker()
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun disconnect() {
            checkInitialized()
            instance.session.disconnect()
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun getChatMessages(): List<ChatMessage> {
            checkInitialized()
            return instance.session.getChatMessages()
        }

        @JvmStatic
        fun getEglContext(): EglBase.Context? {
            // No checkInitialized call here, so before init the lateinit read throws
            // UninitializedPropertyAccessException instead of the guidance message. The result is
            // null when the controller has no eglBase.
            return instance.components.mediaTrackController.eglBase?.eglBaseContext
        }

        /**
         * It is needed to initialize NormeRel SDK before use it.
         */
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun init(appContext: Context, configuration: Configuration) {
            // The log level is applied first, before the factory is built.
            Logger.logLevel(configuration.logLevel)

            // Calling init again builds a new NormeRel and ComponentFactory, and every later
            // call goes through the new instance only.
            instance = NormeRel()
            // components must be assigned before the next line, because the session is taken from
            // the new factory.
            instance.components = ComponentFactory(appContext, configuration)
            instance.session = instance.components.session
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun localParticipant(): Participant {
            checkInitialized()
            return instance.session.localParticipant()
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun participants(): List<Participant> {
            checkInitialized()
            return instance.session.getParticipants()
        }

        @JvmStatic
        fun registerEventListener(eventListener: SessionEventListener) {
            // Adds the listener to the current factory's holder, so listeners registered before a
            // later init stay with the old holder.
            checkInitialized()
            instance.components.listenersHolder.add(eventListener)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun sendChatMessage(text: String) {
            checkInitialized()
            // The text is trimmed before the blank check. For example, "  hi " is sent as "hi",
            // while "   " is dropped silently with no error or callback.
            val message = text.trim()
            if (message.isNotBlank()) {
                instance.session.sendChatMessage(message)
            }
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun setConfidential(view: View) {
            checkInitialized()
            // The three setConfidential overloads mark a View, an id with its Rect, or a WebView
            // with a cleanDom flag in the shared confidential view buffer. Unmarking by id needs
            // no Rect.
            instance.components.confidentialViewBuffer.setConfidential(view)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun setConfidential(id: String, rect: Rect) {
            checkInitialized()
            instance.components.confidentialViewBuffer.setConfidential(id, rect)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun setConfidential(webView: WebView, cleanDom: Boolean) {
            checkInitialized()
            instance.components.confidentialViewBuffer.setConfidential(webView, cleanDom)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun setFlutterDelegate(delegate: FlutterDelegate) {
            checkInitialized()
            // The delegate is stored on the confidential view buffer and replaces any delegate set
            // earlier.
            instance.components.confidentialViewBuffer.flutterDelegate = delegate
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun shareAudio() {
            checkInitialized()
            instance.session.startAudioSharing()
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun shareCamera(front: Boolean) {
            checkInitialized()
            // front selects between the two built-in cameras; shareCamera(deviceName) names a
            // device instead.
            instance.session.camera(front)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun shareCamera(deviceName: String) {
            checkInitialized()
            instance.session.camera(deviceName)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun shareScreen() {
            checkInitialized()
            instance.session.screen()
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun stopAudioSharing() {
            checkInitialized()
            instance.session.stopAudioSharing()
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun stopFeature(feature: Feature) {
            checkInitialized()
            instance.session.stopFeature(feature)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun stopVideoSharing(source: VideoSource? = null) {
            checkInitialized()
            // The default null is passed straight to the session. Callers from Java see this
            // default only if an overload is generated, which @JvmStatic alone does not do.
            instance.session.stopVideoSharing(source)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun uiVideos(includeLocal: Boolean = false): List<VideoElement> {
            // participants() performs the init check. With includeLocal set, the local participant
            // is appended after the remote ones.
            val participants = participants()
                .let { if (includeLocal) it + localParticipant() else it }
            // A new list is built on each call, in participant order and then map order within
            // each participant. For example, two remotes with one and two sources plus a local
            // with one give four elements. An entry keyed by None still contributes its element.
            return mutableListOf<VideoElement>().apply {
                participants.forEach {
                    addAll(it.mediaState.videoState.sources.values)
                }
            }
        }

        @JvmStatic
        fun unregisterEventListener(eventListener: SessionEventListener) {
            checkInitialized()
            // Removes the listener only from the current factory's holder.
            instance.components.listenersHolder.remove(eventListener)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun unsetConfidential(view: View) {
            checkInitialized()
            instance.components.confidentialViewBuffer.unsetConfidential(view)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun unsetConfidential(id: String) {
            checkInitialized()
            instance.components.confidentialViewBuffer.unsetConfidential(id)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun unsetConfidential(webView: WebView, cleanDom: Boolean) {
            checkInitialized()
            instance.components.confidentialViewBuffer.unsetConfidential(webView, cleanDom)
        }

        /**
         * A single instance lives in the companion and is replaced wholesale by each init call.
         */
        private lateinit var instance: NormeRel
    }

    /**
     * Built only by init. Every component reached through the facade comes from this factory.
     */
    private lateinit var components: ComponentFactory
}
