package com.normerel.sdk.data.mapper

import com.normerel.sdk.data.network.socket.entity.dto.CallerStateDto
import com.normerel.sdk.data.network.socket.entity.dto.PermissionDto
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.domain.usecase.session.model.CallerState

/**
 * Turns a channel's wire object [T] into the value [V] handed to listeners, and merges a partial
 * publication into the stored object.
 */
internal interface Mapper<V, T> {

    /**
     * Combines the stored object with a publication sent with merge=true.
     */
    fun merge(old: T, new: T): T

    fun fromDto(dto: T): V

    companion object {
        fun <T> ofEmpty(): DoNothingMapper<T> = DoNothingMapper()

        fun ofCallerState(): Mapper<CallerState, CallerStateDto> = CallerStateMapper()

        fun ofLaserPointerCommand(): LaserPointerCommandMapper = LaserPointerCommandMapper()

        fun ofVideoElement(): VideoElementMapper = VideoElementMapper()

        fun ofPermission(): Mapper<Permission, PermissionDto> = PermissionMapper()
    }
}
