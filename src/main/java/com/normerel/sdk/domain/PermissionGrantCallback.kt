/*
 * Forwards a listener's answer to a feature request to the session, granting the permission on
 * true and denying it on false.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.Permission

internal class PermissionGrantCallback(
    private val session: Session,
    private val permission: Permission
) : (Boolean) -> Unit {

    override fun invoke(granted: Boolean) = if (granted)
        session.useCase.session().grantPermission(permission)
    else
        session.useCase.session().denyPermission(permission)
}
