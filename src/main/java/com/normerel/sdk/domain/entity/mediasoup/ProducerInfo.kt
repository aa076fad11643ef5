package com.normerel.sdk.domain.entity.mediasoup

import com.normerel.sdk.data.network.socket.entity.dto.VideoElementDto
import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.json.JsonElement

/**
 * Класс, который представляет информацию о производителе.
 *
 * @property transportId Идентификатор транспорта.
 * @property kind Тип передаваемых данных.
 * @property rtpParameters Параметры RTP для настройки медиа потока.
 * @property paused Флаг, указывающий на то, является ли производитель приостановленным.
 * @property appData Дополнительные данные, связанные с производителем.
 *
 * @see JsonSerializable
 */
@kotlinx.serialization.Serializable
data class ProducerInfo(
    val transportId: String = "",
    val kind: String = "",
    val rtpParameters: JsonElement?,
    val paused: Boolean = false,
    val appData: VideoElementDto?
) : JsonSerializable()
