/*
 * Acts on a permission update for the session. A requested permission is offered to listeners as a
 * feature when its entitlement and requestor participant both resolve; otherwise it is denied. The
 * listener's answer returns through PermissionGrantCallback. A granted permission enables remote
 * assist in the UI, with PermissionFailureCallback attached for when the UI fails. Listeners are
 * then told the feature started.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.Entitlement
import com.normerel.sdk.Feature
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.util.Logger

internal suspend fun Session.handlePermissionRequest(permission: Permission) {

    if (permission.status == Permission.Status.REQUESTED) {
        var feature: Feature? = null
        val entitlement = permission.toApiEntitlement()
        permission.requestorCid?.let { cid ->
            entitlement?.let { entitlement ->
                useCase.session().participant(cid)?.let { rep ->
                    feature = Feature(entitlement, rep)
                }
            }
        }
        // If requestorCid, the entitlement or the participant lookup is null, feature stays null.
        // The request is then denied without asking listeners.
        feature?.let { feature ->
            listenersHolder.onFeatureRequest(feature, PermissionGrantCallback(this, permission))
        } ?:
        useCase.session().denyPermission(permission)
    } else if (permission.status == Permission.Status.GRANTED) {
        val entitlement = permission.toApiEntitlement()
        val cid = permission.requestorCid ?: ""
        var feature: Feature? = null
        useCase.session().participant(cid)?.let { rep ->
            entitlement?.let { ent ->
                feature = Feature(ent, rep)
            }
        }
        // Only REMOTE_CONTROL passes true; any other entitlement, including null, passes false.
        val isRemoteControl = entitlement == Entitlement.REMOTE_CONTROL
        uiPresenter.enableRemoteAssist(cid, isRemoteControl, PermissionFailureCallback(entitlement, this, permission))
        Logger.i("${entitlement?.name} Remote Control UI enabled")
        // The UI is enabled either way, but listeners hear of the start only when the participant
        // and entitlement both resolved.
        feature?.let { listenersHolder.onFeatureStarted(it) }
    }
}
