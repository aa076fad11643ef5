package json.values

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * Returns this decoder as a JsonDecoder; any other format throws IllegalStateException.
 */
internal fun Decoder.requireJsonDecoder(): JsonDecoder =
    this as? JsonDecoder ?: throw IllegalStateException("Only the Json format is supported, not ${this::class}")

/**
 * Returns this encoder as a JsonEncoder; any other format throws IllegalStateException.
 */
internal fun Encoder.requireJsonEncoder(): JsonEncoder =
    this as? JsonEncoder ?: throw IllegalStateException("Only the Json format is supported, not ${this::class}")
