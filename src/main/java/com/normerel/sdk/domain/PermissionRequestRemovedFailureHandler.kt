/*
 * Runs as a throwable callback when an entitlement's UI fails to start: it logs a warning and
 * revokes the permission's privilege from the session.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.Entitlement
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.util.Logger

internal class PermissionRequestRemovedFailureHandler(
    private val entitlement: Entitlement?,
    private val session: Session,
    private val permission: Permission
) : Function1<Throwable, Unit>
{
    override fun invoke(throwable: Throwable) {
        // A null entitlement appears as null in the message.
        Logger.w("${entitlement?.name} UI failed to start")
        session.useCase.session().revokePrivilege(permission.privilegeType)
    }
}
