/*
 * Reacts to a removed permission request according to the permission's status. A request still
 * pending is reported to listeners as a rejected feature request. A granted one has its
 * remote-assist UI disabled, and listeners are told the feature stopped. Other statuses are
 * ignored.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.Feature
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.util.Logger

internal suspend fun onPermissionRequestRemoved(permission: Permission, session: Session) {
    when (permission.status) {
        Permission.Status.REQUESTED -> {
            val feature = permission.toApiEntitlement()
            Logger.i("${feature?.name} UI request canceled")
            feature?.apply {
                session.listenersHolder.onFeatureRequestRejected(this)
            }
        }
        Permission.Status.GRANTED -> {
            val feature = permission.toApiEntitlement()
            val participant = feature?.let {
                permission.requestorCid?.let { cid ->
                    session.useCase.session().participant(cid)
                }
            }
            // The stopped event needs both the feature and the requestor's participant, so when
            // either lookup yields null only the UI is disabled.
            val featureState = if (feature != null && participant != null) {
                Feature(feature, participant)
            } else null
            Logger.i("${feature?.name} UI disabled")
            session.uiPresenter.disableRemoteAssist(
                permission.requestorCid ?: "",
                feature,
                PermissionRequestRemovedFailureHandler(feature, session, permission)
            )
            featureState?.apply {
                session.listenersHolder.onFeatureStopped(this)
            }
        }
        else -> {}
    }
}
