/*
 * Holds session event listeners by weak reference and passes each SDK event on to them. Every
 * public on* method is a suspend call that wraps the matching listener callback in a lambda and
 * gives it to notify. notify switches to the main dispatcher and runs the lambda for each listener
 * that is still reachable. The reference set is the only shared state: add and remove change it
 * without switching dispatcher, while notify reads and prunes it on the main thread. Because
 * references are weak, a listener that nothing else holds stops getting events even if remove is
 * never called.
 */
package com.normerel.sdk.util

import com.normerel.sdk.Entitlement
import com.normerel.sdk.Feature
import com.normerel.sdk.Participant
import com.normerel.sdk.NormeRel
import com.normerel.sdk.SessionEventListener
import com.normerel.sdk.VideoElement
import com.normerel.sdk.domain.entity.ChatMessage
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ListenersHolder {

    /**
     * WeakReference keeps identity equality, so adding the same listener twice stores two entries
     * and that listener gets every event twice; the private remove clears all matching entries in
     * one pass.
     */
    private val sessionEventListeners = mutableSetOf<WeakReference<SessionEventListener>>()

    // Calls every live listener on the main thread and drops references whose listener was collected
    private suspend fun notify(call: (SessionEventListener) -> Unit) =
        withContext(Dispatchers.Main) {
            // The toList snapshot lets the loop remove collected references from the set while it
            // walks the copy, so the live set is never changed under its own iterator.
            sessionEventListeners.toList().forEach { reference ->
                reference.get()?.let { call(it) }
                    ?: run { sessionEventListeners.remove(reference) }
            }
        }

    fun add(eventListener: SessionEventListener) {
        sessionEventListeners.add(WeakReference(eventListener))
    }

    suspend fun onActiveSpeakerChanged(participant: Participant, element: VideoElement) =
        notify { it.onActiveSpeakerChanged(participant, element) }

    suspend fun onChatMessage(message: ChatMessage) =
        notify { it.onChatMessage(message) }

    suspend fun onConnectionStateChanged(state: NormeRel.ConnectionState) =
        notify { it.onConnectionStateChanged(state) }

    /**
     * The same decisionHandler instance goes to each live listener, so with two listeners it is
     * handed out twice, and the listeners decide which of them answers.
     */
    suspend fun onFeatureRequest(feature: Feature, decisionHandler: (Boolean) -> Unit) =
        notify { it.onFeatureRequest(feature, decisionHandler) }

    suspend fun onFeatureRequestRejected(entitlement: Entitlement) =
        notify { it.onFeatureRequestRejected(entitlement) }

    suspend fun onFeatureStarted(feature: Feature) =
        notify { it.onFeatureStarted(feature) }

    suspend fun onFeatureStopped(feature: Feature) =
        notify { it.onFeatureStopped(feature) }

    suspend fun onLocalAudioCreated() =
        notify { it.onLocalAudioCreated() }

    suspend fun onLocalAudioStopped() =
        notify { it.onLocalAudioStopped() }

    suspend fun onLocalVideoCreated(source: NormeRel.VideoSource, element: VideoElement) =
        notify { it.onLocalVideoCreated(source, element) }

    suspend fun onLocalVideoStopped(source: NormeRel.VideoSource) =
        notify { it.onLocalVideoStopped(source) }

    suspend fun onParticipantAudioCreated(participant: Participant) =
        notify { it.onParticipantAudioCreated(participant) }

    suspend fun onParticipantAudioStopped(participant: Participant) =
        notify { it.onParticipantAudioStopped(participant) }

    suspend fun onParticipantJoined(participant: Participant) =
        notify { it.onParticipantJoined(participant) }

    suspend fun onParticipantLeft(participant: Participant) =
        notify { it.onParticipantLeft(participant) }

    suspend fun onParticipantVideoCreated(participant: Participant, element: VideoElement) =
        notify { it.onParticipantVideoCreated(participant, element) }

    suspend fun onParticipantVideoStopped(participant: Participant, source: NormeRel.VideoSource) =
        notify { it.onParticipantVideoStopped(participant, source) }

    fun remove(eventListener: SessionEventListener) = remove(eventListener, sessionEventListeners)

    /**
     * Compares with === so that only that exact instance is dropped. The same pass also prunes any
     * entry whose listener was collected; for example, entries [A, cleared, A] become empty after
     * remove(A).
     */
    private fun <T> remove(o: T, collection: MutableCollection<WeakReference<T>>) {
        val iterator = collection.iterator()
        while (iterator.hasNext()) {
            val current = iterator.next().get()
            if (current == null || current === o) {
                iterator.remove()
            }
        }
    }
}
