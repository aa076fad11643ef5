/*
 * Sends only remote control and laser pointer permission requests to handlePermissionRequest;
 * every other privilege type is ignored.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.Permission

internal suspend fun Session.dispatchPermissionRequest(permission: Permission) {
    when (permission.privilegeType) {
        Permission.Privilege.REMOTE_CONTROL,
        Permission.Privilege.LASER_POINTER -> handlePermissionRequest(permission)
        else -> Unit
    }
}
