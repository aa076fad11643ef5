/*
 * Receives session callbacks for connection state, local and participant audio and video, features
 * and chat. Every method has a default body, so an implementer overrides only the events it needs.
 * Most defaults do nothing, but feature requests and rejections are passed on the main dispatcher
 * to the UI presenter singleton, whose dialog result becomes a yes or no for the SDK.
 */
package com.normerel.sdk

import com.normerel.sdk.NormeRel.ConnectionState
import com.normerel.sdk.NormeRel.VideoSource
import com.normerel.sdk.domain.entity.ChatMessage
import com.normerel.sdk.domain.entity.DialogResult
import com.normerel.sdk.presentation.UIPresenterImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

interface SessionEventListener {

    fun onConnectionStateChanged(newState: ConnectionState) {
    }

    fun onLocalAudioCreated() {
    }

    fun onLocalAudioStopped() {
    }

    fun onParticipantJoined(participant: Participant) {
    }

    fun onParticipantLeft(participant: Participant) {
    }

    fun onActiveSpeakerChanged(participant: Participant, video: VideoElement) {
    }

    fun onLocalVideoCreated(source: VideoSource, video: VideoElement) {
    }

    fun onParticipantVideoCreated(participant: Participant, video: VideoElement) {
    }

    fun onLocalVideoStopped(source: VideoSource) {
    }

    fun onParticipantVideoStopped(participant: Participant, source: VideoSource) {
    }

    fun onParticipantAudioCreated(participant: Participant) {
    }

    fun onParticipantAudioStopped(participant: Participant) {
    }

    fun onFeatureStarted(feature: Feature) {
    }

    fun onFeatureStopped(feature: Feature) {
    }

    fun onChatMessage(chatMessage: ChatMessage) {
    }

    /**
     * Collects the presenter's dialog flow and maps Allowed to true and both Denied and Canceled
     * to false; if no presenter instance exists, decisionHandler is never called.
     */
    fun onFeatureRequest(feature: Feature, decisionHandler: (Boolean) -> Unit) {
        val participantName = feature.requestor.identity.name
        CoroutineScope(Dispatchers.Main).launch {

            UIPresenterImpl.instance?.askRemoteAssist(
                participantName,
                feature.entitlement
            )?.collect { value ->
                when (value) {
                    is DialogResult.Allowed -> decisionHandler(true)
                    is DialogResult.Denied -> decisionHandler(false)
                    is DialogResult.Canceled -> decisionHandler(false)
                }
            }
        }
    }

    /**
     * Tells the presenter, on the main dispatcher, that the request for this entitlement was
     * withdrawn; nothing happens when no presenter instance exists.
     */
    fun onFeatureRequestRejected(entitlement: Entitlement) {
        CoroutineScope(Dispatchers.Main).launch {
            UIPresenterImpl.instance?.remoteAssistCanceled(entitlement)
        }
    }
}
