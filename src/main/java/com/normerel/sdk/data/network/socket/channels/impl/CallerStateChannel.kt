/*
 * Keeps each participant's caller state and turns its publications into listener callbacks. A
 * publication under the local cId acknowledges this client's own update and drives the microphone
 * start and stop callbacks. Publications for other participants are mapped to domain CallerState
 * and reported as changes. A local update builds a partial CallerStateDto, merges it onto the
 * stored local entry and sends it with set. It then suspends until the echoing publication resumes
 * it through the shared stateDelivered callback, or until the timeout ends the wait.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.mapper.Mapper
import com.normerel.sdk.data.network.socket.channels.Channel
import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.MapStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.dto.CallerStateDto
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.domain.usecase.session.model.CallerState
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.KSerializer
import org.json.JSONObject
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

/**
 * `CallerState` channel that handle the individual state of a participant (microphone, camera, laser pointer, etc.).
 *
 * @property listener A [SocketListener] used to notify the listener on caller state changings.
 * @property stateDelivered A callback triggered when the state is updated and delivered locally.
 */
internal class CallerStateChannel(
    transport: SocketTransport,
    val listener: SocketListener
) : MapStateChannel<CallerState, CallerStateDto>(ChannelFactory.Subject.CALLER_STATE.id, transport) {

    /**
     * Resume hook for the single pending local update; a later update replaces it, and it is
     * cleared on delivery or when the wait fails.
     */
    private var stateDelivered: (() -> Unit)? = null

    init {
        registerTransport()
        listen()
    }

    val cId: String get() = transport.cId

    override val mapper: Mapper<CallerState, CallerStateDto> get() = Mapper.ofCallerState()
    override val serializer: KSerializer<CallerStateDto> get() = CallerStateDto.serializer()

    private fun listen() {
        // Only a first argument that casts to a Publication of CallerStateDto is processed;
        // anything else is ignored.
        on("pub") { os ->
            (os[0] as? Channel.Publication<CallerStateDto>)?.let(::processPublication)
        }
    }

    private fun processPublication(publication: Channel.Publication<CallerStateDto>) {
        // A publication for the local cId is the echo of this client's own set call, so it
        // completes any pending update before the audio check.
        if (publication.key == cId) {
            // Notify the pending update that the local state was delivered.
            stateDelivered?.invoke()

            // Check if the state of microphone is updated.
            val audioEnabled = publication.newState.audioEnabled
            val old = publication.oldState

            // Callbacks fire only when both the old and new audioEnabled are known and differ. Old
            // false and new true reports a created local track, and old true and new false reports
            // the microphone stopped. A missing old state fires nothing.
            if (old?.audioEnabled != null && audioEnabled != null && old.audioEnabled != audioEnabled) {
                if (audioEnabled == true) {
                    listener.onLocalTrackCreated(null)
                } else {
                    listener.onLocalTrackStopped(AudioProfile.Micro.name)
                }
            }
        } else {
            // The participant key is copied into both mapped states so the listener can tell whose
            // state changed; oldState stays null for a first publication.
            val oldState = publication.oldState?.let { mapper.fromDto(it).copy(cId = publication.key) }
            val newState = mapper.fromDto(publication.newState).copy(cId = publication.key)
            listener.onCallerStateChanged(newState, oldState)
        }
    }

    /** Get a state of the caller by cId. */
    @Suppress("UNCHECKED_CAST")
    fun callerState(cId: String): CallerStateDto? = state[cId]

    /** Get a state of the current caller. */
    @Suppress("UNCHECKED_CAST")
    fun callerStateLocal(): CallerStateDto = state[cId] ?: CallerStateDto.defaultState()

    suspend fun emitScreenResolution(width: Int, height: Int): Boolean {
        return updateCallerState(sourceWidth = width, sourceHeight = height)
    }

    suspend fun updateCallerState(
        audioEnabled: Boolean? = null,
        videoEnabled: Boolean? = null,
        screenEnabled: Boolean? = null,
        screenAnnotationEnabled: Boolean? = null,
        sourceType: String? = null,
        sourceWidth: Int? = null,
        sourceHeight: Int? = null
    ): Boolean {
        return try {
            val dto = CallerStateDto(
                audioEnabled = audioEnabled,
                videoEnabled = videoEnabled,
                screenEnabled = screenEnabled,
                screenAnnotationEnabled = screenAnnotationEnabled,
                sourceType = sourceType,
                width = sourceWidth,
                height = sourceHeight,
                source = null,
                tracks = null
            )
            // With no stored local entry yet, the default state is the base for the merge, so the
            // sent value is built on a full state and not on the changed fields alone.
            val current = state[cId] ?: CallerStateDto.defaultState()
            val merged = mapper.merge(current, dto)
            updateCallerStateWithTimeout(merged)
        } catch (ex: CancellationException) {
            stateDelivered = null
            false
        }
    }

    /**
     * 30_000 * 10 gives 300,000 ms, so an unacknowledged update waits five minutes before failing.
     */
    private suspend fun updateCallerStateWithTimeout(dto: CallerStateDto): Boolean = withTimeout(30_000 * 10) {
        suspendCancellableCoroutine { cont ->
            stateDelivered = {
                cont.resume(true)
                stateDelivered = null
            }
            // The callback is installed before set, so even an immediate echo finds it; the
            // payload is keyed by the local cId.
            val json = JSONObject().put(cId, dto.toJSON())
            set(json)
        }
    }
}
