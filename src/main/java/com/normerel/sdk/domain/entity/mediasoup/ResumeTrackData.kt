package com.normerel.sdk.domain.entity.mediasoup

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.SerialName

/**
 * Класс, представляющий данные для возобновления трека.
 *
 * @property kind Тип трека.
 * @property cId Идентификатор, связанный с треком; сериализуется под именем `_target_cid`.
 * @property producerKey Ключ продюсера.
 *
 * @see JsonSerializable
 */
@kotlinx.serialization.Serializable
data class ResumeTrackData(
    val kind: String,
    @SerialName("_target_cid")
    val cId: String,
    val producerKey: String
) : JsonSerializable()
