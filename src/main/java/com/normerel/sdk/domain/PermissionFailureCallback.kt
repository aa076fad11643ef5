/*
 * Failure handler for the remote assist UI. It logs which entitlement's UI failed, then revokes
 * the permission's privilege type on the session. The throwable itself is not used.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.Entitlement
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.util.Logger

internal class PermissionFailureCallback(
    private val entitlement: Entitlement?,
    private val session: Session,
    private val permission: Permission
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        Logger.w("${entitlement?.name} UI failed to start")
        session.useCase.session().revokePrivilege(permission.privilegeType)
    }
}
