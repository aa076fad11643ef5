/*
 * Tears down WebRTC after the socket drops, reports each active feature as stopped, then cancels
 * and disables all remote-assist UI.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.Feature

internal suspend fun onSocketDisconnected(session: Session) {
    session.useCase.webRtc().disconnect()
    val activeFeatures = session.uiPresenter.activeEntitlements
    activeFeatures.forEach { entry ->
        if (entry.value.isNotEmpty()) {
            // Features whose participant lookup fails get no stopped event.
            session.useCase.session().participant(entry.key)?.let {
                entry.value.forEach { feature ->
                    session.listenersHolder.onFeatureStopped(Feature(feature, it))
                }
            }
        }
    }
    session.uiPresenter.remoteAssistCanceled()
    session.uiPresenter.disableRemoteAssist("all")
}
