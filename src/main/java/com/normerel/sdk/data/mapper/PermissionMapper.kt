/*
 * Converts a permission entry between its wire form and the Permission value handed to listeners,
 * and folds a partial update into the stored wire entry; merge and fromDto share no state.
 */
package com.normerel.sdk.data.mapper

import com.normerel.sdk.data.network.socket.entity.dto.PermissionDto
import com.normerel.sdk.domain.entity.Permission

/**
 * Copies a permission entry field by field; the enums match by constant name.
 */
internal class PermissionMapper : Mapper<Permission, PermissionDto> {

    /**
     * The update's value wins unless it is null, so a merge can set a field but never clear it
     * back to null; e.g. a stored status with a null status in the update keeps the stored status.
     */
    override fun merge(old: PermissionDto, new: PermissionDto): PermissionDto = PermissionDto(
        status = new.status ?: old.status,
        requestorCid = new.requestorCid ?: old.requestorCid,
        grantorCid = new.grantorCid ?: old.grantorCid,
        privilege = new.privilege ?: old.privilege,
        uniqueRequestor = new.uniqueRequestor ?: old.uniqueRequestor,
        uniqueGrantor = new.uniqueGrantor ?: old.uniqueGrantor,
        onDupe = new.onDupe ?: old.onDupe,
        global = new.global ?: old.global,
        requestId = new.requestId ?: old.requestId,
        timeCreated = new.timeCreated ?: old.timeCreated,
        deviceGrantId = new.deviceGrantId ?: old.deviceGrantId
    )

    /**
     * Nulls pass through unchanged, with no defaults, and valueOf throws IllegalArgumentException
     * if a wire constant has no same-named Permission constant.
     */
    override fun fromDto(dto: PermissionDto): Permission = Permission(
        status = dto.status?.let { Permission.Status.valueOf(it.name) },
        requestorCid = dto.requestorCid,
        grantorCid = dto.grantorCid,
        privilege = dto.privilege,
        uniqueRequestor = dto.uniqueRequestor,
        uniqueGrantor = dto.uniqueGrantor,
        onDupe = dto.onDupe?.let { Permission.OnDupe.valueOf(it.name) },
        global = dto.global,
        requestId = dto.requestId,
        timeCreated = dto.timeCreated,
        deviceGrantId = dto.deviceGrantId
    )
}
