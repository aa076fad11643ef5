package com.normerel.sdk.data.mapper

import com.normerel.sdk.data.network.socket.entity.dto.LaserPointerCommandDto
import com.normerel.sdk.domain.entity.LaserPointerCommand

/**
 * A payload with click=true is a click; anything else is a move to its coordinates (0, 0 when
 * they are missing), rounded down to whole pixels.
 */
internal class LaserPointerCommandMapper : Mapper<LaserPointerCommand, LaserPointerCommandDto> {

    override fun merge(old: LaserPointerCommandDto, new: LaserPointerCommandDto): LaserPointerCommandDto =
        new.copy(
            click = new.click ?: old.click,
            coords = new.coords ?: old.coords,
            from = new.from.ifEmpty { old.from }
        )

    override fun fromDto(dto: LaserPointerCommandDto): LaserPointerCommand =
        if (dto.click == true) {
            LaserPointerCommand.Click(click = true, from = dto.from)
        } else {
            val coords = dto.coords ?: LaserPointerCommandDto.Coords()
            LaserPointerCommand.Move(x = coords.x.toInt(), y = coords.y.toInt(), from = dto.from)
        }
}
