package com.normerel.sdk.data.mapper

import com.normerel.sdk.data.network.socket.entity.dto.CallerStateDto
import com.normerel.sdk.domain.usecase.session.model.CallerState

/**
 * Unknown (null) flags map to false. The participant id is not part of the entry; the channel
 * copies its key into cId.
 */
internal class CallerStateMapper : Mapper<CallerState, CallerStateDto> {

    /**
     * Fields the new entry leaves null keep their stored value.
     */
    override fun merge(old: CallerStateDto, new: CallerStateDto): CallerStateDto = CallerStateDto(
        talking = new.talking ?: old.talking,
        videoEnabled = new.videoEnabled ?: old.videoEnabled,
        screenEnabled = new.screenEnabled ?: old.screenEnabled,
        screenAnnotationEnabled = new.screenAnnotationEnabled ?: old.screenAnnotationEnabled,
        audioEnabled = new.audioEnabled ?: old.audioEnabled,
        outputEnabled = new.outputEnabled ?: old.outputEnabled,
        sourceType = new.sourceType ?: old.sourceType,
        width = new.width ?: old.width,
        height = new.height ?: old.height,
        source = new.source ?: old.source,
        tracks = new.tracks ?: old.tracks
    )

    override fun fromDto(dto: CallerStateDto): CallerState = CallerState(
        cId = "",
        talking = dto.talking ?: false,
        videoEnabled = dto.videoEnabled ?: false,
        audioEnabled = dto.audioEnabled ?: false,
        outputEnabled = dto.outputEnabled ?: false,
        screenAnnotationEnabled = dto.screenAnnotationEnabled ?: false,
        sourceType = dto.sourceType ?: "none",
        screenEnabled = dto.screenEnabled ?: false,
        width = dto.width ?: 0,
        height = dto.height ?: 0
    )
}
