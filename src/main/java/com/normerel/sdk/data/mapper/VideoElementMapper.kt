/*
 * Video-element entries stay in their wire form for listeners, so this mapper only defines how a
 * partial update is merged into the stored entry.
 */
package com.normerel.sdk.data.mapper

import com.normerel.sdk.data.network.socket.entity.dto.VideoElementDto

/**
 * Video elements are used in their wire form; merging keeps stored fields the update leaves null.
 */
internal class VideoElementMapper : Mapper<VideoElementDto, VideoElementDto> {

    /**
     * A null in the update means unchanged, so a merge never clears a field; an update carrying
     * only width and height resizes the element while its id, cId and track stay.
     */
    override fun merge(old: VideoElementDto, new: VideoElementDto): VideoElementDto = VideoElementDto(
        id = new.id ?: old.id,
        producerKey = new.producerKey ?: old.producerKey,
        cId = new.cId ?: old.cId,
        userName = new.userName ?: old.userName,
        autofocus = new.autofocus ?: old.autofocus,
        trackId = new.trackId ?: old.trackId,
        transportId = new.transportId ?: old.transportId,
        protocol = new.protocol ?: old.protocol,
        sourceType = new.sourceType ?: old.sourceType,
        profile = new.profile ?: old.profile,
        width = new.width ?: old.width,
        height = new.height ?: old.height,
        priority = new.priority ?: old.priority,
        multiStream = new.multiStream ?: old.multiStream
    )

    override fun fromDto(dto: VideoElementDto): VideoElementDto = dto
}
